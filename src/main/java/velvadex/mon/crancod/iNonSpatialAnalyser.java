/*
 * Declares the non-spatial stand analysis. Per-species values are indexed by species: mean DBH,
 * SPH, basal area and DBH distributions. Diversity indices come with setters for their standard
 * deviations. Height regression is fitted per index. Calculation and saving methods take a plot's
 * tree list or plot map together with Parameters. Through iObservable it can send messages to
 * registered observers.
 */
package velvadex.mon.crancod;

import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.TreeMap;

public interface iNonSpatialAnalyser extends iObservable {

	public double getDBHmean(int species);

	/**
	 * Whole-array forms sit beside the indexed getters: getDBHmeanAll, cloneSPH and
	 * cloneDBH_distribution.
	 */
	public double[] getDBHmeanAll();
	

	public double getSPH(int s);

	public double[] cloneSPH();

	public void setSPH(int s, double value);

	public double getBasalArea(int s);

	public void setBasalArea(int s, double value);

	public double getShannonSPH();

	public double getSpeciesProfile();

	public double getShannonBA();

	/**
	 * The diversity indices and the per-species SPH and basal area each have a setter for a
	 * standard deviation but no getter for it here.
	 */
	public void setSDShannonSPH(double standardDeviation);
	
	
    public int getDBHdistributionSize (int species);
    

    public double getDBHdistributionValue (int species, int dbhClass);
    
	
	public void setSDSpeciesProfile(double standardDeviation);

	public void setSDShannonBA(double standardDeviation);

	public void setSDSimpsonSPH(double standardDeviation);

	public void setSDSimpsonBA(double standardDeviation);

	public void setSDBA(int s, double standardDeviation);

	public void setSDSPH(int s, double standardDeviation);

	public double getSimpsonBA();

	public double getSimpsonSPH();

	/**
	 * The regression results alpha0, alpha1 and R2 are read by index. getR2EnBloc and
	 * getHeightTreesEnBloc return whole arrays of the same kinds that copyHeightTreesAndR2 takes.
	 */
	public double getAlpha0(int i);

	public double getAlpha1(int i);

	public double getR2(int i);

	public double[] getR2EnBloc();

	public int getHeightTrees(int i);

	public int[] getHeightTreesEnBloc();

	public int[] getSpeciesList();

	public int getSpeciesListSize();

	public int getSpecies(int i);

	public int getSpeciesPlotFreq(int i);

	public int getSpeciesFreq(int i);

	public int[] getTotalSpeciesFreq();

	public double getMaxHeight(int i);

	public void setMaxHeight(int species, double value);

	public double[][] cloneDBH_distribution();

	public void copyHeightTreesAndR2(int[] heightTrees, double[] r2);

	public double getDg(int s);

	public double getMaxDBH();
	
	public void setMaxDBH(double value);
	
	/**
	 * Raw input is given as a tree ArrayList, while characterisation and the species protocol take
	 * the plot TreeMap.
	 */
	public void analyseInputData (ArrayList<?> plotTrees); 

	public void determinSpecies(boolean[] speciesTemp, int speciesCounter);

	public void characteriseInputData(Parameters param, TreeMap<?, ?> plotList);

	public void writeInputSpeciesToProtokol (Parameters param, TreeMap<?, ?> plotList);

	public void setSpeciesList(int[] speciesList);

	public void calcDBHdistribution (ArrayList<?> plotTrees, Parameters param);

	/**
	 * Initialising and zeroing both take a withheights flag that decides whether height values are
	 * included.
	 */
	public void initialiseNonSpatials(Parameters param, boolean withheights);

	public void setNonSpatialsToZero(Parameters param, boolean withheights);

	public void calcNonSpatials (ArrayList<?> plotTrees, Parameters param, boolean withheights);

	public void initialiseHeightParameters(int size);

	public void setHeightParametersToZero(int size);

	/**
	 * The regression steps return booleans where they can fail: calcHeightRegression and
	 * evaluateHeightRegressionQuality. calcHeight then takes a choice, a species and a DBH.
	 */
	public void getHeightRegressionStarted(Parameters param);

	public boolean calcHeightRegression (ArrayList<?> plotTrees, Parameters param);

	public double calcHeight(int choice, int species, double dbh);

	public void saveStratumFiles (ArrayList<?> plotTrees, Parameters param, boolean withheights, String ext, TreeMap<?, ?> mapTreeSpecies, int number_plots);

	/**
	 * Unlike saveStratumFiles, this writer takes raw ArrayList and TreeMap types and an already
	 * open BufferedWriter.
	 */
	public void writeNonSpatials(ArrayList plotTrees, Parameters param, BufferedWriter out, boolean withheights, TreeMap mapTreeSpecies, int number_plots);

	public boolean evaluateHeightRegressionQuality();

	public void calcStandardErrorHeightRegression (ArrayList plotTrees, Parameters param);

	public double getStandardError(int i);

	public void calcStemLeaf (ArrayList<?> plotTrees, Parameters param);
}
