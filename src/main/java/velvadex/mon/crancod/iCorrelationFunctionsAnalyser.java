/*
 * Declares an analyser whose correlation results are indexed series and single values, each with a
 * getter and setter. Initialise and write methods are driven by Parameters, and species lists and
 * frequencies are supplied from outside. Through iObservable it can send messages to registered
 * observers.
 */
package velvadex.mon.crancod;

public interface iCorrelationFunctionsAnalyser extends iObservable
{
	/**
	 * Two single values, tauRipley and tau, each with its own getter and setter.
	 */
	public void setTauRipley (double value);
	
	public double getTauRipley();
	
	public void  setTau(double value);
	
	public double getTau();

	/**
	 * From here to the D series, each getter takes an index i and each setter takes i and a value.
	 */
	public double getG (int i);

	public void setG (int i, double value);

	public double getXk (int i);

	public void setXk (int i, double value);

	public double getXl (int i);

	public void setXl (int i, double value);

	public double getXm (int i);

	public void setXm (int i, double value);

	public double getXv (int i);

	public void setXv (int i, double value);

	/**
	 * The X and G pair series list only one order of each pair: 12, 13 and 23, never 21, 31 or 32.
	 */
	public double getX11 (int i);

	public void setX11 (int i, double value);

	public double getX12 (int i);

	public void setX12 (int i, double value);

	public double getX22 (int i);

	public void setX22 (int i, double value);

	public double getX13 (int i);

	public void setX13 (int i, double value);

	public double getX23 (int i);

	public void setX23 (int i, double value);

	public double getX33 (int i);

	public void setX33 (int i, double value);
	
	
	public double getG11 (int i);

	public void setG11 (int i, double value);
	
	public double getG12 (int i);

	public void setG12 (int i, double value);
	
	public double getG22 (int i);

	public void setG22 (int i, double value);
	
	public double getG13 (int i);

	public void setG13 (int i, double value);
	
	public double getG23 (int i);

	public void setG23 (int i, double value);
	
	public double getG33 (int i);

	public void setG33 (int i, double value);
	
	
	/**
	 * Unlike the X and G series, the D series has both orders of each off-diagonal pair: 12 and
	 * 21, 13 and 31, 23 and 32.
	 */
	public double getD11 (int i);

	public void setD11 (int i, double value);
	
	public double getD12 (int i);

	public void setD12 (int i, double value);
	
	public double getD21 (int i);

	public void setD21 (int i, double value);
	
	public double getD22 (int i);

	public void setD22 (int i, double value);
	
	public double getD13 (int i);

	public void setD13 (int i, double value);
	
	public double getD31 (int i);

	public void setD31 (int i, double value);
	
	public double getD23 (int i);

	public void setD23 (int i, double value);
	
	public double getD32 (int i);

	public void setD32 (int i, double value);
	
	public double getD33 (int i);

	public void setD33 (int i, double value);
	
	
	/**
	 * The Dm values take no index and, like G, list only one order of each pair.
	 */
	public double getDm11 ();

	public void setDm11 (double value);
	
	public double getDm12 ();

	public void setDm12 (double value);
	
	public double getDm22 ();

	public void setDm22 (double value);
	
	public double getDm13 ();

	public void setDm13 (double value);
	
	public double getDm23 ();

	public void setDm23 (double value);
	
	public double getDm33 ();

	public void setDm33 (double value);
	
	
	/**
	 * Zm and SS are single values without an index.
	 */
	public double getZm ();

	public void setZm (double value);
	
	
	public double getSS ();

	public void setSS (double value);
	

	/**
	 * The M values take no index but, like D, have both orders of each off-diagonal pair.
	 */
	public double getM11 ();

	public void setM11 (double value);
	
	public double getM12 ();

	public void setM12 (double value);
	
	public double getM21 ();

	public void setM21 (double value);
	
	public double getM22 ();

	public void setM22 (double value);
	
	public double getM13 ();

	public void setM13 (double value);
	
	public double getM31 ();

	public void setM31 (double value);
	
	public double getM23 ();

	public void setM23 (double value);
	
	public double getM32 ();

	public void setM32 (double value);
	
	public double getM33 ();

	public void setM33 (double value);


	/**
	 * Correlation functions and Dij functions each have an initialise and a write method, and both
	 * write methods also take a suffix string.
	 */
	public void initialiseCorrelationFunctions (Parameters param);

	public void initialiseDijFunctions (Parameters param);

	public void writeCorrelationFunctions (Parameters param, String suffix);

	public void writeDijFunctions (Parameters param, String suffix);

	/**
	 * The same two setters appear in iSpatialAnalyser, so one species list can be given to both
	 * analysers.
	 */
	public void setSpeciesList (int[] speciesList);
	
	public void setSpeciesFreq (int[] speciesFreq);
}
