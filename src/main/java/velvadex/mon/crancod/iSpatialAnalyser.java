/*
 * Declares the spatial neighbourhood analysis. Per-species indices such as Clark-Evans and Pielou
 * take one index, with setters for their standard deviations. Pairwise means take two indices.
 * Distributions are returned as arrays or read as single values by species, neighbour and class.
 * Calculation and saving methods take a plot's tree list with Parameters. Through iObservable it
 * can send messages to registered observers.
 */
package velvadex.mon.crancod;

import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.TreeMap;

public interface iSpatialAnalyser extends iObservable {

	/**
	 * The Clark-Evans and Pielou values, and their standard deviations, each have an initialise
	 * method taking a size.
	 */
	public double getClarkEvans(int i);

	public void setClarkEvans(int i, double value);

	/**
	 * These means take two indices, while UAImean, the maximum and minimum distance and Pielou
	 * take one.
	 */
	public double getDistanceMean(int i, int j);

	public double getDomMean(int i, int j);

	public double getMPImean(int i, int j);

	public double getMing1Mean(int i, int j);
	
	public double getTDmean(int i, int j);

	public double getTDMeanofMeans(int i, int j);

	public double getUAImean(int i);

	public double getMDImean(int i, int j);

	public double getMaxDistance(int i);
	
	public double getMinDistance(int i);

	public double getPielou(int i);

	/**
	 * Four SPHStruct variants, S, P, TdThD and D, each read by two indices.
	 */
	public double getSPHStructS(int i, int j);
	
	public double getSPHStructP(int i, int j);
	
	public double getSPHStructTdThD(int i, int j);
	
	public double getSPHStructD(int i, int j);

	public void setPielou(int i, double value);
	
	public void setSDClarkEvans (int i, double value);

	public void setSDPielou(int i, double value);

	/**
	 * Every clone method returns a three-level array except the UAI one, which has two levels. In
	 * the same way, getUAIdistributionValue takes species and class with no neighbour, while the
	 * other value getters take species, neighbour and class.
	 */
	public double[][][] cloneTDDistribution();

	public double[][][] cloneDistDistribution();

	public double[][][] cloneTDMeanDistribution();

	public double[][] cloneUAIdistribution();

	public double[][][] cloneMDIdistribution();

	public double[][][] cloneMing1Distribution();

	public double[][][] cloneDomDistribution();

	public double[][][] cloneMPIdistribution();

	public double[][][] cloneMing1Domdistribution();


	/**
	 * Only the distance distribution size depends on a maximum neighbour argument; the other size
	 * getters take none.
	 */
	public int getDistDistributionSize (int maxNeighbour);
	

    public double getTDmeanDistributionValue (int species,int neighbour, int xclass);
    

	public void initialiseClarkEvansIndex(int size);
	
	public void initialiseSDClarkEvansIndex(int size);

	public void initialisePielouIndex(int size);

	public void initialiseSDPielouIndex(int size);

	
	/**
	 * The calculations take the plot's tree list and Parameters, and the Dom, TD-mean and TD ones
	 * also take an ext string.
	 */
	public void calcMinglingDistribution (ArrayList<?> plotTrees, Parameters param);

	public void calcMinglingDominance (ArrayList<?> plotTrees, Parameters param);

	
	public void calcDomDistribution (ArrayList<?> plotTrees, Parameters param, String ext);
	
	public void calcTDMeanDistribution(ArrayList<?> plotTrees, Parameters param, String ext);

	public void calcTDistribution (ArrayList<?> plotTrees, Parameters param, String ext);

	
	public void calcUAIDistribution(ArrayList<?> plotTrees, Parameters param);
	
	public void calcMDIDistribution(ArrayList<?> plotTrees, Parameters param);
	
	
    public void calcDistanceDistribution (ArrayList<?> plotTrees, Parameters param);
  
    
    public void calcMPIDistribution (ArrayList<?> plotTrees, Parameters param);
    
   /**
    * The savers write individual-tree, stratum, geo, dat and EZN output. saveStratumFiles has the
    * same signature as in iNonSpatialAnalyser.
    */
   public void saveIndividualTreeFile (ArrayList<?> plotTrees, Parameters param, boolean withheights, String ext);

   public void saveStratumFiles (ArrayList<?> plotTrees, Parameters param, boolean withheights, String ext, TreeMap<?, ?> mapTreeSpecies, int number_plots);
   
   public void writeSpatialsTree (Parameters param, BufferedWriter out, boolean withheights, TreeMap<?, ?> mapTreeSpecies, int number_plots);
 
    public int getDomDistributionSize();

    public double getDomDistributionValue (int species,int neighbour, int xclass);

	public double getDistDistributionValue (int species,int neighbour, int xclass);
    

    public double getMinglingDistributionValue(int species,int neighbour, int xclass);
    
    
	public int getMinglingDistributionSize ();
    
    
    public double getMDIdistributionValue (int species,int neighbour, int xclass);
    
    
    public int getMDIdistributionSize();
    
	
    public double getUAIdistributionValue(int species,int xclass);
    
    public int getMPIdistributionSize();
    
    public double getMPIdistributionValue (int species,int neighbour, int xclass);

   
    /**
     * The edge correction here is an int code, the same kind cController sets from 0 to 5,
     * alongside neighbour, diversity and neighbour-definition ints.
     */
    public void checkMinusSamplingNeighbourDependent(ArrayList<?> plotTrees, int neighbour,int diversity, int edgeCorrection, int neighbourDef);
    
	
	public double getTDDistributionValue (int species,int neighbour, int xclass);
    
	
	public void calcTreeStruct1 (ArrayList<?> plotTrees, Parameters param);

	public void setSpeciesList(int[] speciesList);

	public void setSpeciesFreq(int[] speciesFreq);
	
	public void saveGeoFile (ArrayList<?> plotTrees, Parameters param, String ext);
	
    public void saveDatFile (ArrayList<?> plotTrees, Parameters param, int choice, String ext);
	
    public void saveEZNfile (ArrayList<?> plotTrees, Parameters param, double factor, int choice, String ext);

 
	/**
	 * Mingling expectations need only Parameters, while the difference expectations also take the
	 * tree list and an ext string.
	 */
	public void calcMinglingExpectationValues(Parameters param);
	
	
	 public void calcDiffExpectationValues (ArrayList<?> plotTrees, String ext, Parameters param);
	    
}
