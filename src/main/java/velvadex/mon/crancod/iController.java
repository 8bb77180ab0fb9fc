/*
 * Declares what the interface calls on the controller: creating or reading parameters, running
 * analyses, simulations and reconstruction, and reading the current Stratum and settings. In
 * cController, calcTrueValues must precede calcReplications for true values to take effect.
 */
package velvadex.mon.crancod;

import java.util.Locale;

public interface iController {

	void createParameters();
	
	Parameters getParameters();
	
	void analyse();
	
	void calcTrueValues(int choice);
	
	void calcReplications(int choice);
	
	void startSimuAnneal();
	
	void simulateSamples();
	
	void loadConfiguation();

	void refreshLanguage( Parameters param);

	void initialiseRandomNumberGenerator();
	
	String getPathName();

	Locale getLocale();

	boolean checkParameterState();

	boolean readConfigurationFile();

	void registerParameterObservers( ProtocolInternalFrame protocol);

	void writeConfigurationFile();

	void setParameterNull();

	Stratum getStratum();
	
	double getDimensionVisX();

	double getDimensionVisY();
	
	double getAnalysisMode();

	void destroyStratum();

	int getPlotListSize();

	boolean checkForRectangle();
}
