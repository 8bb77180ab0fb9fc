/*
 * Checks sampling estimators against a fully known stand. Population values for each species and
 * neighbour rank are loaded once from a Stratum. Each sampled replication then adds its estimates,
 * its squared errors against those values and its normalised class distributions into running
 * sums, and assessDistributions scores the distribution shapes with three deviation measures.
 * calcFinalStatsAndWriteOutputs turns sums into means, biases and mean squared errors and writes
 * two tab-separated reports. The calls must come in this order: transferPopulationStatistics,
 * initialiseEstimators, then processReplicationValues and assessDistributions for each
 * replication, then the final step, because estimator arrays take their class counts from the
 * population arrays. Min/max envelopes of correlation and Dij functions are kept and written
 * separately, and every status message goes to registered observers.
 */
package velvadex.mon.crancod;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Per-species arrays are indexed by position in SpeciesList, not by species code. Where a second
 * index exists it is the neighbour rank counted from zero, and a third index is a distribution
 * class or deviation measure. The correlation and Dij envelopes use their own [step][min or max]
 * layout.
 */
public class Statistics
{
  /**
   * Receives every status message sent through notifyObservers. It is built in the constructor
   * around this object, so observers can be registered as soon as the object exists.
   */
  iObservable           observable;
  /**
   * Smallest neighbour distance for each neighbour rank, copied from the population's spatial
   * analyser in transferPopulationStatistics. It stays null until that call, so getMinDistance
   * fails before it.
   */
  private double[]      minDistance;
  /**
   * Length of every deviation vector and bound of every loop that copies one. It must stay equal
   * to the three entries that compare2Distributions returns, or those loops read past the returned
   * array.
   */
  private int numberDeviationMeasures = 3;

  /**
   * Species codes in report order. A species' position here is the first index of every
   * per-species array, and the codes themselves appear only in the Species column of the output
   * files. The arrays keep the length this list had when they were allocated.
   */
  private int[]         SpeciesList;

  /**
   * Population values per species and neighbour rank. They are filled by
   * transferPopulationStatistics or overwritten with estimator means by swapTrueValuesWithMeans,
   * and serve as the reference for bias, squared errors and relative columns.
   */
  private double[][] trueDistanceMean,
                     trueTD1mean,
                     trueTDMeanofMeans,
                     trueMDImean,
                     trueMing1Mean,
                     trueDomMean;

  /**
   * Population values with one entry per species and no neighbour dimension; Clark-Evans and
   * Pielou come from the Stratum by list position, the rest by the Stratum's own species index.
   */
  private double[]      trueClarkEvans,
                        truePielou,
                        trueBasalArea,
                        trueSPH,
                        trueDg;

  /**
   * Stand-level diversity values of the population, not split by species, read from the
   * non-spatial analyser and compared with the diversity sums kept below.
   */
  private double        trueShannonBA,
                        trueSimpsonBA,
                        trueShannonSPH,
                        trueSimpsonSPH; 				 

  /**
   * Running sum, per species, of the three deviation measures between each replication's DBH
   * distribution and the population's; calcMeans divides it by replications[0].
   */
  private double[][] devDbhDist;

  // Variables for the statistics of estimators of population parameters
  private double[]      estNumberTreesMean;
  
  /**
   * Before calcMeans every est array holds a sum over replications; after it, a mean. Reading one
   * in between gives a sum.
   */
  private double[][]     estDistanceMean;
  private double[][]     estTD1mean;
  /**
   * Deviation sums laid out as [species][rank][measure]; the assess methods add one replication's
   * measures each call and calcMeans turns them into averages.
   */
  private double[][][]   devDistanceDist,
                         devTD1Dist;

  /**
   * Sum, then mean, of the TD means of means, sized by the mode 1 neighbour count.
   */
  private double[][]     estTDMeanofMeans;
  private double[][][]   devTDMeanDist;
  /**
   * MDI deviation sums over the mode 2 ranks, added by assessMDIDistribution.
   */
  private double[][][]   devMDIdist;
  private double[][]     estMDImean;
  private double[][]     estMing1Mean;
  /**
   * Mingling deviation sums over the mode 2 ranks, added by assessMinglingDistribution.
   */
  private double[][][]   devMing1Dist;
  private double[][]     estDomMean;
  /**
   * Dom deviation sums, allocated with the mode 2 width in initialiseEstimators and added by
   * assessDomDistribution.
   */
  private double[][][]   devDomDist;
  
  /**
   * Per-species estimator sums with no rank dimension, divided by each species' own replication
   * count in calcMeans.
   */
  private double[]       estClarkEvans,
                         estPielou,
                         estBasalArea,
                         estSPH,
                         estDg;
                  
  /**
   * Diversity sums that grow on every processReplicationValues call and are divided by
   * replications[0] in calcMeans.
   */
  private double         estShannonBA,
                         estSimpsonBA,
                         estShannonSPH,
                         estSimpsonSPH;
  
  /**
   * Bias arrays hold mean estimate minus population value and are written only by calcBias; they
   * stay zero until then.
   */
  private double[][]     biasDistanceMean;
  private double[][]     biasTD1mean;  
  private double[][]     biasTDMeanofMeans;
  private double[][]     biasMDImean;
  private double[][]     biasMing1Mean;
  private double[][]     biasDomMean;
  
  /**
   * Per-species bias values, estimate mean minus population value, filled by calcBias.
   */
  private double[]       biasClarkEvans, 
                         biasPielou,
                         biasBasalArea,
                         biasSPH,
                         biasDg;
  
  /**
   * Stand-level diversity biases, filled by calcBias from the diversity means and population
   * values.
   */
  private double         biasShannonBA,
                         biasSimpsonBA,
                         biasShannonSPH,
                         biasSimpsonSPH;
  
  /**
   * Running sum of squared differences between each replication's estimate and the population
   * value, not the estimator mean. calcMSE divides it by replications minus one, so before that
   * call it is a sum and after it a mean squared error.
   */
  private double[][]     mse1DistanceMean;
  private double[][]     mse1TD1mean;  
  private double[][]     mse1TDMeanofMeans;
  private double[][]     mse1MDImean;
  private double[][]     mse1Ming1Mean;
  private double[][]     mse1DomMean;
  
  /**
   * Per-species squared-error sums, divided by that species' replication count minus one in
   * calcMSE.
   */
  private double[]       mse1ClarkEvans, 
                         mse1Pielou,
                         mse1BasalArea,
                         mse1SPH,
                         mse1Dg;
  
  /**
   * Diversity squared-error sums, divided by replications[0] minus one in calcMSE.
   */
  private double         mse1ShannonBA,
                         mse1SimpsonBA,
                         mse1ShannonSPH,
                         mse1SimpsonSPH;

  /**
   * Population class distributions. Each class value is divided by the matching structural total
   * reported by the analyser for that species and rank, so a row describes shares, not counts.
   * They are allocated in transferPopulationStatistics and their lengths decide the estimator
   * array lengths.
   */
  private double[][]      trueDbh_distribution;
  private double[][][]    trueTDDistribution;
  private double[][][]    trueDistDistribution;
  private double[][][]    trueTDMeanDistribution;
  private double[][][]    trueMDIdistribution;
  private double[][][]    trueMing1Distribution;
  private double[][][]    trueDomDistribution;

  /**
   * Sums of each replication's normalised distributions, then means after calcMeans. Their class
   * counts are copied from the population arrays in initialiseEstimators.
   */
  private double[][]      estDbh_distribution;
  private double[][][]    estTDDistribution;
  private double[][][]    estDistDistribution;
  private double[][][]    estTDMeanDistribution;
  private double[][][]    estMDIdistribution;
  private double[][][]    estMing1Distribution;
  private double[][][]    estDomDistribution;

  /**
   * Source of maxNeighbour and of the neighbour configuration used to size, loop over and label
   * every neighbour dimension.
   */
  private SamplingParameters samParam;
  /**
   * Number of replications in which each species was found in the block; it is the divisor for
   * that species' means. Counts only rise, in processReplicationValues, and are reset by
   * initialiseEstimators.
   */
  private int[]         replications;

  /**
   * Correlation-function envelopes as [step][0] for the minimum and [step][1] for the maximum seen
   * over replications.
   */
  private double[][]     g;
  private double[][]     xk;
  private double[][]     xl;
  private double[][]     xm;
  private double[][]     xv;
  /**
   * Species-pair envelopes exist only when enough species are configured for correlation: 11 needs
   * one species, 12 and 22 need two, 13, 23 and 33 need three. Otherwise they stay null.
   */
  private double[][]     x11;
  private double[][]     x12;
  private double[][]     x22;
  private double[][]     x13;
  private double[][]     x23;
  private double[][]     x33;
  /**
   * Envelopes of the paired g functions, created under the same species-count rules as the
   * matching x arrays.
   */
  private double[][]     g11;
  private double[][]     g12;
  private double[][]     g22;
  private double[][]     g13;
  private double[][]     g23;
  private double[][]     g33;

  /**
   * Dij envelopes in the same [step][min or max] layout. d12 and d21 are kept apart, as are 13 and
   * 31, and 23 and 32, so each order of a species pair has its own envelope.
   */
  private double[][]     d11;
  private double[][]     d12;
  private double[][]     d21;
  private double[][]     d22;
  private double[][]     d13;
  private double[][]     d31;
  private double[][]     d23;
  private double[][]     d32;
  private double[][]     d33;
  
  public double getTrueShannonBA() {
    return trueShannonBA;    
  }

  public double getEstShannonBA() {
    return estShannonBA;    
  }

  public double getTrueShannonSPH() {
    return trueShannonSPH;    
  }

  public double getEstShannonSPH() {
    return estShannonSPH;    
  }
  
    public double getTrueSimpsonBA() {
    return trueSimpsonBA;    
  }

  public double getEstSimpsonBA() {
    return estSimpsonBA;    
  }

  public double getTrueSimpsonSPH() {
    return trueSimpsonSPH;    
  }

  public double getEstSimpsonSPH() {
    return estSimpsonSPH;    
  }

  /**
   * The population getters return the value last stored, either from the Stratum or from a swap
   * with estimator means.
   */
  public double getTrueSPH(int spc) {
    return trueSPH[spc];
  }
  
  public double getEstSPH(int spc) {
    return estSPH[spc];
  }

  public double getEstBasalArea(int spc) {
    return estBasalArea[spc];
  }

  public double getEstDg(int spc) {
    return estDg[spc];
  }

  /**
   * Estimator getters return sums before calcMeans and means after it;
   * swapTrueValuesWithMeans(Statistics) relies on them being means.
   */
  public double getEstDistanceMean(int spc, int nbr) {
    return estDistanceMean[spc][nbr];
  }

  public double getEstDomMean(int spc, int nbr) {
    return estDomMean[spc][nbr];
  }

  public double getEstMDImean(int spc, int nbr) {
    return estMDImean[spc][nbr];
  }

  public double getEstMing1Mean(int spc, int nbr) {
    return estMing1Mean[spc][nbr];
  }

  public double getEstTD1mean(int spc, int nbr) {
    return estTD1mean[spc][nbr];
  }
  
  public double getEstTDMeanofMeans(int spc, int nbr) {
    return estTDMeanofMeans[spc][nbr];
  }

  public double getEstClarkEvans(int spc) {
    return estClarkEvans[spc];
  }

  public double getEstPielou(int spc) {
    return estPielou[spc];
  }

  public double getEstDbh_distribution(int spc, int sze) {
    return estDbh_distribution[spc][sze];
  }

  /**
   * Class count of the DBH distribution, read from row 0. All rows share one length, but
   * SpeciesList must be non-empty.
   */
  public int getEstDbh_distributionSize() {
    return estDbh_distribution[0].length;
  }

  public double getEstDistDistribution(int spc, int nbr, int sze) {
    return estDistDistribution[spc][nbr][sze];
  }

  /**
   * Takes a neighbour count, not an index, and reads row maxNeighbour-1, the last rank; every rank
   * was allocated with the same length, so the result holds for all.
   */
  public int getEstDistDistributionSize(int maxNeighbour) {
    return estDistDistribution[0][maxNeighbour-1].length;
  }

  public double getEstDomDistribution(int spc, int nbr, int sze) {
    return estDomDistribution[spc][nbr][sze];
  }

  /**
   * All Dom rows were allocated with one length, so row [0][0] stands for every species and rank.
   */
  public int getEstDomDistributionSize() {
    return estDomDistribution[0][0].length;
  }

  public double getEstMDIdistribution(int spc, int nbr, int sze) {
    return estMDIdistribution[spc][nbr][sze];
  }

  public int getEstMDIdistributionSize() {
    return estMDIdistribution[0][0].length;
  }

  public double getEstMing1Distribution(int spc, int nbr, int sze) {
    return estMing1Distribution[spc][nbr][sze];
  }

  public int getEstMing1DistributionSize() {
    return estMing1Distribution[0][0].length;
  }

  public double getEstTDDistribution(int spc, int nbr, int sze) {
    return estTDDistribution[spc][nbr][sze];
  }

  public double getEstTDMeanDistribution(int spc, int nbr, int sze) {
    return estTDMeanDistribution[spc][nbr][sze];
  }

  /**
   * Sizes only the population mean and per-species arrays. Estimator, bias, MSE and deviation
   * arrays come from initialiseEstimators, and the population distributions from
   * transferPopulationStatistics.
   */
  public Statistics(SamplingParameters xsamParam, int[] xSpeciesList) {
    samParam = xsamParam;
    SpeciesList = xSpeciesList;
	// Array sizes are fixed by the list length now; a later setSpeciesList with a different length
	// leaves them unchanged.
	int NumberSpecies = SpeciesList.length; 
	int maxNeighbour = samParam.getMaxNeighbour(); 
    
    // Three neighbour widths recur throughout: mode 0 for distance and TD means, mode 1 for TD
    // means of means, and mode 2 for MDI, mingling and Dom. Each comes from
    // Util.convertMaxNeighbour with the same maxNeighbour.
    int convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour,0);
	trueDistanceMean  = new double[NumberSpecies][convertedMaxNeighbour];
	trueTD1mean       = new double[NumberSpecies][convertedMaxNeighbour]; 
	trueDomMean       = new double[NumberSpecies][convertedMaxNeighbour];

	convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour,1);
	trueTDMeanofMeans = new double[NumberSpecies][convertedMaxNeighbour];
    
	// trueDomMean is assigned again here, so its final width is the mode 2 count, the same bound
	// used by every loop that fills or reads it.
	convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour,2);
	trueMDImean       = new double[NumberSpecies][convertedMaxNeighbour];
	trueMing1Mean     = new double[NumberSpecies][convertedMaxNeighbour];
	trueDomMean       = new double[NumberSpecies][convertedMaxNeighbour];
       
    // One entry per species for indices that have no neighbour rank.
    trueClarkEvans    = new double[NumberSpecies];
    truePielou        = new double[NumberSpecies];
    trueBasalArea     = new double[NumberSpecies];
    trueSPH           = new double[NumberSpecies];
    trueDg            = new double[NumberSpecies];
        
    // cObservable is handed this object; notifyObservers and registerObserver only delegate to it.
    observable = new cObservable(this);


  }
  
  /**
   * Allocates and zeroes every estimator, bias, MSE and deviation accumulator and the replication
   * counters. It reads class counts from trueDbh_distribution and the population Dist, Dom, MDI
   * and mingling distributions, so transferPopulationStatistics must have run first. Calling it
   * again discards every sum gathered so far, which is how a fresh series of replications starts.
   */
  public final void initialiseEstimators() {
	int maxNeighbour = samParam.getMaxNeighbour(); 
    replications = new int[SpeciesList.length];
	estNumberTreesMean = new double[SpeciesList.length];
	
	int distSize;
	int convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour,0);
	estDistanceMean   = new double[SpeciesList.length][convertedMaxNeighbour];
	mse1DomMean       = new double[SpeciesList.length][convertedMaxNeighbour];
	biasDomMean       = new double[SpeciesList.length][convertedMaxNeighbour];
	estDomMean        = new double[SpeciesList.length][convertedMaxNeighbour];
	devDomDist        = new double[SpeciesList.length][convertedMaxNeighbour][numberDeviationMeasures];
	// Class count taken from the population's last mode 0 rank; every rank was allocated with that
	// same length.
	estDomDistribution =
		   new double[SpeciesList.length][convertedMaxNeighbour][trueDomDistribution[0][convertedMaxNeighbour-1].length];
    estTD1mean        = new double[SpeciesList.length][convertedMaxNeighbour];
    biasDistanceMean  = new double[SpeciesList.length][convertedMaxNeighbour];
    biasTD1mean       = new double[SpeciesList.length][convertedMaxNeighbour];
    mse1DistanceMean  = new double[SpeciesList.length][convertedMaxNeighbour];
    mse1TD1mean       = new double[SpeciesList.length][convertedMaxNeighbour];
    devTD1Dist        = new double[SpeciesList.length][convertedMaxNeighbour][numberDeviationMeasures];
	devDistanceDist   = new double[SpeciesList.length][convertedMaxNeighbour][numberDeviationMeasures];
	estTDDistribution = new double[SpeciesList.length][convertedMaxNeighbour][Util.getTDclassSize()];
	// The distance class count likewise comes from the population array, so a block reporting more
	// classes contributes only the first ones in processReplicationValues.
	estDistDistribution = new double[SpeciesList.length][convertedMaxNeighbour][trueDistDistribution[0][convertedMaxNeighbour-1].length];
    
    // Mode 1 width for the TD means of means and their distribution.
    convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour,1);
    estTDMeanofMeans  = new double[SpeciesList.length][convertedMaxNeighbour];
    biasTDMeanofMeans = new double[SpeciesList.length][convertedMaxNeighbour];
    mse1TDMeanofMeans = new double[SpeciesList.length][convertedMaxNeighbour];
    devTDMeanDist     = new double[SpeciesList.length][convertedMaxNeighbour][numberDeviationMeasures];
	estTDMeanDistribution = new double[SpeciesList.length][convertedMaxNeighbour][Util.getTDclassSize()];

	// estDomMean, biasDomMean, mse1DomMean, devDomDist and estDomDistribution are assigned again
	// below, so they end up with the mode 2 width that every later loop uses for Dom values.
	convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour,2);
	estMDImean        = new double[SpeciesList.length][convertedMaxNeighbour];
	estMing1Mean      = new double[SpeciesList.length][convertedMaxNeighbour];
	estDomMean        = new double[SpeciesList.length][convertedMaxNeighbour];
	biasMDImean       = new double[SpeciesList.length][convertedMaxNeighbour];
	biasMing1Mean     = new double[SpeciesList.length][convertedMaxNeighbour];
	biasDomMean       = new double[SpeciesList.length][convertedMaxNeighbour];
	mse1MDImean       = new double[SpeciesList.length][convertedMaxNeighbour];
	mse1Ming1Mean     = new double[SpeciesList.length][convertedMaxNeighbour];
	mse1DomMean       = new double[SpeciesList.length][convertedMaxNeighbour];
    devMing1Dist      = new double[SpeciesList.length][convertedMaxNeighbour][numberDeviationMeasures];
	devMDIdist        = new double[SpeciesList.length][convertedMaxNeighbour][numberDeviationMeasures];
    devDomDist        = new double[SpeciesList.length][convertedMaxNeighbour][numberDeviationMeasures];
	// MDI and mingling class counts come from the population arrays at the last mode 2 rank.
	estMDIdistribution = 
	   new double[SpeciesList.length][convertedMaxNeighbour][trueMDIdistribution[0][convertedMaxNeighbour-1].length];
	estMing1Distribution = 
	   new double[SpeciesList.length][convertedMaxNeighbour][trueMing1Distribution[0][convertedMaxNeighbour-1].length];
	estDomDistribution = 
	   new double[SpeciesList.length][convertedMaxNeighbour][trueDomDistribution[0][convertedMaxNeighbour-1].length];

    estClarkEvans     = new double[SpeciesList.length];
    estPielou         = new double[SpeciesList.length];
    biasClarkEvans    = new double[SpeciesList.length];
    biasPielou        = new double[SpeciesList.length];
    mse1ClarkEvans    = new double[SpeciesList.length];
    mse1Pielou        = new double[SpeciesList.length];
    estBasalArea      = new double[SpeciesList.length];
    estSPH            = new double[SpeciesList.length];
    estDg             = new double[SpeciesList.length];
    biasBasalArea     = new double[SpeciesList.length];
    biasSPH           = new double[SpeciesList.length];
    biasDg            = new double[SpeciesList.length];
    mse1BasalArea     = new double[SpeciesList.length];
    mse1SPH           = new double[SpeciesList.length];
    mse1Dg            = new double[SpeciesList.length];
    
	// DBH deviation sums have no rank dimension: one triple per species.
	devDbhDist = new double[SpeciesList.length][numberDeviationMeasures];
	estDbh_distribution = new double[SpeciesList.length][trueDbh_distribution[0].length];


    // Widths recomputed for the zeroing loops below. z runs to the mode 0 count, and mode 1 and
    // mode 2 arrays are touched only while z is below their own count.
    convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour,0);
    int convertedMaxNeighbour1 = Util.convertMaxNeighbour(maxNeighbour,1);

    int convertedMaxNeighbour2 = Util.convertMaxNeighbour(maxNeighbour,2);
    // Diversity sums and their bias and squared-error sums start from zero;
    // processReplicationValues adds to them.
    estShannonBA = 0.0D;
    biasShannonBA = 0.0D;
    mse1ShannonBA = 0.0D;
    estSimpsonBA = 0.0D;
    biasSimpsonBA = 0.0D;
    mse1SimpsonBA = 0.0D;

    estShannonSPH = 0.0D;
    biasShannonSPH = 0.0D;
    mse1ShannonSPH = 0.0D;
    estSimpsonSPH = 0.0D;
    biasSimpsonSPH = 0.0D;
    mse1SimpsonSPH = 0.0D;

    for (int i = 0; i < SpeciesList.length; i++) {
      estNumberTreesMean[i] = 0.0D;
      estBasalArea[i] = 0.0D;
      estSPH[i] = 0.0D;
      estDg[i] = 0.0D;

      biasBasalArea[i] = 0.0D;
      biasSPH[i] = 0.0D;
      biasDg[i] = 0.0D;

      mse1BasalArea[i] = 0.0D;
      mse1SPH[i] = 0.0D;
      mse1Dg[i] = 0.0D;

      // The replication counter starts at zero for each species; only processReplicationValues
      // raises it.
      replications[i] = 0;
      for (int j = 0; j < numberDeviationMeasures; j++)
      {
        devDbhDist[i][j] = 0.0D;        
      }

      // Row 0 length stands for every species, since all rows were allocated with one length.
      distSize = trueDbh_distribution[0].length;
      for (int k = 0; k < distSize; k++)
      {
        estDbh_distribution[i][k] = 0.0D;
      }
      // Any rank at or beyond the mode 0 count is outside this loop.
      for (int z = 0; z < convertedMaxNeighbour; z++)
      {
        if (z < convertedMaxNeighbour1) {
          estTDMeanofMeans[i][z] = 0.0D;
          biasTDMeanofMeans[i][z] = 0.0D;
          mse1TDMeanofMeans[i][z] = 0.0D;
        }

        if (z < convertedMaxNeighbour2) {
          estMDImean[i][z] = 0.0D;
          estMing1Mean[i][z] = 0.0D;
          estDomMean[i][z] = 0.0D;
          biasMDImean[i][z] = 0.0D;
          biasMing1Mean[i][z] = 0.0D;
          biasDomMean[i][z] = 0.0D;
          mse1MDImean[i][z] = 0.0D;
          mse1Ming1Mean[i][z] = 0.0D;
          mse1DomMean[i][z] = 0.0D;
        }
        estDistanceMean[i][z] = 0.0D;
        estTD1mean[i][z] = 0.0D;
        biasDistanceMean[i][z] = 0.0D;
        biasTD1mean[i][z] = 0.0D;
        mse1DistanceMean[i][z] = 0.0D;
        mse1TD1mean[i][z] = 0.0D;
        for (int j = 0; j < numberDeviationMeasures; j++)
        {
          devTD1Dist[i][z][j] = 0.0D;
          devDistanceDist[i][z][j] = 0.0D;
          if (z < convertedMaxNeighbour1) {
            devTDMeanDist[i][z][j] = 0.0D;
          }
          if (z < convertedMaxNeighbour2) {
            devMing1Dist[i][z][j] = 0.0D;
            devDomDist[i][z][j] = 0.0D;
            devMDIdist[i][z][j] = 0.0D;
          }
        }
        // TD and TD mean distributions use the fixed class count from Util.getTDclassSize.
        distSize = Util.getTDclassSize();
        for (int k = 0; k < distSize; k++) {
          estTDDistribution[i][z][k] = 0.0D;
        }

        if (z < convertedMaxNeighbour1) {
          for (int k = 0; k < distSize; k++) {
            estTDMeanDistribution[i][z][k] = 0.0D;
          }
        }
        // Distance classes use the length of the population's last mode 0 rank, equal to the
        // estimator row length.
        distSize = trueDistDistribution[0][(convertedMaxNeighbour - 1)].length;
        for (int k = 0; k < distSize; k++) {
          estDistDistribution[i][z][k] = 0.0D;
        }

        if (z < convertedMaxNeighbour2)
        {
          // Uses the last mode 2 rank's length, which equals the length at every rank.
          distSize = trueMDIdistribution[0][(convertedMaxNeighbour2 - 1)].length;
          for (int k = 0; k < distSize; k++) {
            estMDIdistribution[i][z][k] = 0.0D;
          }
          distSize = trueMing1Distribution[0][(convertedMaxNeighbour2 - 1)].length;
          for (int k = 0; k < distSize; k++) {
            estMing1Distribution[i][z][k] = 0.0D;
          }
          distSize = trueDomDistribution[0][(convertedMaxNeighbour2 - 1)].length;
          for (int k = 0; k < distSize; k++)
            estDomDistribution[i][z][k] = 0.0D;
        }
      }
    }
  }
  
  /**
   * Setters write one cell with no checks of their own; an index outside the arrays built in the
   * constructor throws ArrayIndexOutOfBoundsException.
   */
  public final void setTrueTD1mean(int spc, int nbr, double val) {
    trueTD1mean[spc][nbr] = val;    
  }

  public final void setTrueDistanceMean(int spc, int nbr, double val) {
    trueDistanceMean[spc][nbr] = val;    
  }

  public final void setTrueTDMeanofMeans(int spc, int nbr, double val) {
      trueTDMeanofMeans[spc][nbr] = val;    
  }

  public final void setTrueMDImean(int spc, int nbr, double val) {
    trueMDImean[spc][nbr] = val;    
  }

  public final void setTrueMing1Mean(int spc, int nbr, double val) {
    trueMing1Mean[spc][nbr] = val;    
  }

  public final void setTrueDomMean(int spc, int nbr, double val) {
    trueDomMean[spc][nbr] = val;    
  }

  public final void setTrueClarkEvans(int spc, double val) {
    trueClarkEvans[spc] = val;    
  }

  public final void setTruePielou(int spc, double val) {
    truePielou[spc] = val;    
  }

  public final void setTrueBasalArea(int spc, double val) {
    trueBasalArea[spc] = val;    
  }
  
   public final void setTrueSPH(int spc, double val) {
    trueSPH[spc] = val;    
  }
  
  public final void setTrueDg(int spc, double val) {
    trueDg[spc] = val;    
  }

  /**
   * Diversity setters replace the stand-level population value used by calcBias and the squared
   * errors.
   */
  public final void setTrueShannonBA(double val) {
    trueShannonBA = val;    
  }
  
  public final void setTrueSimpsonBA(double val) {
    trueSimpsonBA = val;  
  }
  
  public final void setTrueShannonSPH(double val) {
    trueShannonSPH = val;
  }
  
  public final void setTrueSimpsonSPH(double val) {
    trueSimpsonSPH = val; 
  }

  
  /**
   * Stores a copy, so later changes to the caller's array do not reach this object. Existing
   * arrays are not resized, so the new list must keep the old length.
   */
  public final void setSpeciesList(int[] xSpeciesList) {
    SpeciesList = xSpeciesList.clone();
  }

  public SamplingParameters getSamplingParameters() {
    return samParam;
  }

  /**
   * Loads the population. It allocates the population distribution arrays with class counts from
   * the Stratum's analysers, stores the normalised class distributions, the four diversity values,
   * the minimum distances and the per-species means. Every species in SpeciesList that the plot
   * lacks gets zeros throughout. The param argument is not read.
   */
  public void transferPopulationStatistics(Stratum OrgPlot, Parameters param) {
	int maxNeighbour = samParam.getMaxNeighbour(); 
    int convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour,0);
    iSpatialAnalyser   spatialAnalyser   = OrgPlot.getSpatialAnalyser();
    iNonSpatialAnalyser nonSpatialAnalyser = OrgPlot.getNonSpatialAnalyser();
    // DBH class count comes from getDBHdistributionSize(0) and is the same for every species row.
    trueDbh_distribution = new double[SpeciesList.length][nonSpatialAnalyser.getDBHdistributionSize(0)];

    // Distance class count depends on the neighbour count passed to getDistDistributionSize.
    trueTDDistribution = new double[SpeciesList.length][convertedMaxNeighbour][Util.getTDclassSize()];
    trueDistDistribution = 
       new double[SpeciesList.length][convertedMaxNeighbour][spatialAnalyser.getDistDistributionSize(convertedMaxNeighbour)];
    // trueDomDistribution is sized here with the mode 0 rank count, while its values are filled
    // only for the mode 2 ranks below.
    trueDomDistribution = 
       new double[SpeciesList.length][convertedMaxNeighbour][spatialAnalyser.getDomDistributionSize()];

    // Mode 1 width for the TD mean distribution.
    convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour,1);
	trueTDMeanDistribution = new double[SpeciesList.length][convertedMaxNeighbour][Util.getTDclassSize()];

    // Diversity values are stand-level, so they are read once and not per species.
    trueShannonBA = nonSpatialAnalyser.getShannonBA();
    trueSimpsonBA = nonSpatialAnalyser.getSimpsonBA();
    trueShannonSPH = nonSpatialAnalyser.getShannonSPH();
    trueSimpsonSPH = nonSpatialAnalyser.getSimpsonSPH();

    convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour,2);
	trueMDIdistribution = 
      new double[SpeciesList.length][convertedMaxNeighbour][spatialAnalyser.getMDIdistributionSize()];
    trueMing1Distribution = 
      new double[SpeciesList.length][convertedMaxNeighbour][spatialAnalyser.getMinglingDistributionSize()];
	
    // minDistance covers the mode 0 ranks only.
    convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour,0);
    minDistance =  new double[convertedMaxNeighbour];
	for (int nbr = 0; nbr < convertedMaxNeighbour; nbr++) {
      minDistance[nbr] = spatialAnalyser.getMinDistance(nbr);
	}

    int convertedMaxNeighbour1 = Util.convertMaxNeighbour(maxNeighbour,1);
    int convertedMaxNeighbour2 = Util.convertMaxNeighbour(maxNeighbour,2);
    
    for (int spIndex=0; spIndex<SpeciesList.length; spIndex++) {
      // spc is the species' index in the analyser's own list, or -1 when the plot lacks it. Every
      // distribution is written at spIndex, the position in SpeciesList.
      int spc = Util.ExtSpeciesToIntSpecies(SpeciesList[spIndex], nonSpatialAnalyser.getSpeciesList());
      int distSize = nonSpatialAnalyser.getDBHdistributionSize(0);
      for (int index = 0; index < distSize; index++) {
         if (spc > -1) {
           // A zero SPH would leave the share undefined, so the row is set to zero instead.
           // Example: a class value of 40 with SPH 200 stores 0.2.
           if (nonSpatialAnalyser.getSPH(spc) > 0) {
             trueDbh_distribution[spIndex][index] = 
                nonSpatialAnalyser.getDBHdistributionValue(spIndex, index)/nonSpatialAnalyser.getSPH(spc);  
           }
           else {
             trueDbh_distribution[spIndex][index] = 0.0D;
           }
         }
         else {
           trueDbh_distribution[spIndex][index] = 0.0D;
         }
      }

      for (int nbr = 0; nbr < convertedMaxNeighbour; nbr++) {
        distSize = Util.getTDclassSize();
        for (int td = 0; td < distSize; td++) {
          if (spc > -1) {
            // TD and distance classes are both divided by getSPHStructTdThD for this species
            // position and rank; a zero total stores zero.
            if (spatialAnalyser.getSPHStructTdThD(spIndex, nbr) > 0) {
              trueTDDistribution[spIndex][nbr][td] = 
                 spatialAnalyser.getTDDistributionValue(spIndex, nbr, td)/spatialAnalyser.getSPHStructTdThD(spIndex, nbr);
            }
            else {
              trueTDDistribution[spIndex][nbr][td] = 0.0D;
            }
          }
          else {
            trueTDDistribution[spIndex][nbr][td] = 0.0D;
          }
        }
        // The distance class count is the same for every rank, since it depends only on the mode 0
        // neighbour count.
        distSize = spatialAnalyser.getDistDistributionSize(convertedMaxNeighbour);
        for (int dist = 0; dist < distSize; dist++) {
          if (spc > -1) {
            if (spatialAnalyser.getSPHStructTdThD(spIndex, nbr) > 0) {
              trueDistDistribution[spIndex][nbr][dist] = 
                 spatialAnalyser.getDistDistributionValue(spIndex, nbr, dist)/spatialAnalyser.getSPHStructTdThD(spIndex, nbr);
            }
            else {
              trueDistDistribution[spIndex][nbr][dist] = 0.0D;
            }
          }
          else {
            trueDistDistribution[spIndex][nbr][dist] = 0.0D;
          }
        }
      }

      distSize = Util.getTDclassSize();
      for (int nbr = 0; nbr < convertedMaxNeighbour1; nbr++) { 
        for (int td = 0; td < distSize; td++) {
          if (spc > -1) {
            // TD mean classes are divided by getSPHStructD, like the Dom classes further on.
            if (spatialAnalyser.getSPHStructD(spIndex, nbr) > 0) {
              trueTDMeanDistribution[spIndex][nbr][td] = 
                 spatialAnalyser.getTDmeanDistributionValue(spIndex, nbr, td)/spatialAnalyser.getSPHStructD(spIndex, nbr);
            }
            else {
              trueTDMeanDistribution[spIndex][nbr][td] = 0.0D;
            }
          }
          else {
            trueTDMeanDistribution[spIndex][nbr][td] = 0.0D;
          }
        }
      }
      
      for (int nbr = 0; nbr < convertedMaxNeighbour2; nbr++) {
        distSize = spatialAnalyser.getMDIdistributionSize();
        for (int mdi = 0; mdi < distSize; mdi++) {
          if (spc > -1) {
            // MDI classes are divided by getSPHStructP and mingling classes by getSPHStructS, each
            // for the same species position and rank.
            if (spatialAnalyser.getSPHStructP(spIndex, nbr) > 0) {
              trueMDIdistribution[spIndex][nbr][mdi] = 
                 spatialAnalyser.getMDIdistributionValue(spIndex, nbr, mdi)/spatialAnalyser.getSPHStructP(spIndex, nbr);
            }
            else {
            trueMDIdistribution[spIndex][nbr][mdi] = 0.0D;
            }
          }
          else {
            trueMDIdistribution[spIndex][nbr][mdi] = 0.0D;
          }
        }
        
        distSize = spatialAnalyser.getMinglingDistributionSize();
        for (int ming = 0; ming < distSize; ming++) {
          if (spc > -1) {
            if (spatialAnalyser.getSPHStructS(spIndex, nbr) > 0) {
              trueMing1Distribution[spIndex][nbr][ming] = 
                 spatialAnalyser.getMinglingDistributionValue(spIndex, nbr, ming)/spatialAnalyser.getSPHStructS(spIndex, nbr);
            }
            else {
              trueMing1Distribution[spIndex][nbr][ming] = 0.0D;
            }
          }
          else {
            trueMing1Distribution[spIndex][nbr][ming] = 0.0D;
          }
        }
        
        distSize = spatialAnalyser.getDomDistributionSize();
        for (int dom = 0; dom < distSize; dom++) {
          if (spc>-1) {
            if (spatialAnalyser.getSPHStructD(spIndex, nbr) > 0) {
              trueDomDistribution[spIndex][nbr][dom] = 
                 spatialAnalyser.getDomDistributionValue(spIndex, nbr, dom)/spatialAnalyser.getSPHStructD(spIndex, nbr);
            }
            else {
              trueDomDistribution[spIndex][nbr][dom] = 0.0D;
            }
          }
          else {
            trueDomDistribution[spIndex][nbr][dom] = 0.0D;
          }
        }
      }
    }
	// This second pass maps each code through the Stratum's own species list, which may differ
	// from the analyser's.
	for (int spIndex=0; spIndex<SpeciesList.length; spIndex++) {
      int spc = Util.ExtSpeciesToIntSpecies(SpeciesList[spIndex], OrgPlot.getSpeciesList());
      if (spc > -1) {
        // Basal area, SPH and dg are read by the mapped index spc, while Clark-Evans, Pielou and
        // the neighbour means are read by the list position spIndex.
        setTrueBasalArea(spIndex, OrgPlot.getBasalArea(spc));
        setTrueSPH(spIndex, OrgPlot.getSPH(spc));
        setTrueDg(spIndex, OrgPlot.getDg(spc));
        setTrueClarkEvans(spIndex, OrgPlot.getClarkEvans(spIndex));
        setTruePielou(spIndex, OrgPlot.getPielou(spIndex));
        for (int nbr = 0; nbr < convertedMaxNeighbour; nbr++) {
        	setTrueDistanceMean(spIndex, nbr, OrgPlot.getDistanceMean(spIndex, nbr));
            setTrueTD1mean(spIndex, nbr, OrgPlot.getTDmean(spIndex, nbr));
        }
        for (int nbr = 0; nbr < convertedMaxNeighbour1; nbr++) {
          setTrueTDMeanofMeans(spIndex, nbr, OrgPlot.getTDMeanofMeans(spIndex, nbr));
        }
        for (int nbr = 0; nbr < convertedMaxNeighbour2; nbr++) {
          setTrueMDImean(spIndex, nbr, OrgPlot.getMDImean(spIndex, nbr));
          setTrueMing1Mean(spIndex, nbr, OrgPlot.getMing1Mean(spIndex, nbr));
          setTrueDomMean(spIndex, nbr, OrgPlot.getDomMean(spIndex, nbr));
        }
      } 
      else {
        // Absent species get zero population values, so the relative columns of writeOutput1 for
        // them divide by zero and print as non-finite values.
        setTrueBasalArea(spIndex, 0.0);
        setTrueSPH(spIndex, 0.0);
        setTrueDg(spIndex, 0.0);
        setTrueClarkEvans(spIndex, 0.0);
        setTruePielou(spIndex, 0.0);
        for (int nbr = 0; nbr < convertedMaxNeighbour; nbr++) {
          setTrueDistanceMean(spIndex, nbr, 0.0);
	      setTrueTD1mean(spIndex, nbr, 0.0);
        }
        for (int nbr = 0; nbr < convertedMaxNeighbour1; nbr++) {
          setTrueTDMeanofMeans(spIndex, nbr, 0.0);
        }
        for (int nbr = 0; nbr < convertedMaxNeighbour2; nbr++) {
          setTrueMDImean(spIndex, nbr, 0.0);
          setTrueMing1Mean(spIndex, nbr, 0.0);
          setTrueDomMean(spIndex, nbr, 0.0);
        }
      }
    }
  }

  /**
   * Divides every accumulated sum by its replication count to give means. Run it exactly once,
   * after the last processReplicationValues and before calcBias; a second call divides again. With
   * zero replications a zero sum becomes NaN, as 0.0/0 gives in double arithmetic, and no
   * exception is thrown.
   */
  public void calcMeans()
  {
    int maxNeighbour = samParam.getMaxNeighbour();
    int convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour, 0);
    int convertedMaxNeighbour1 = Util.convertMaxNeighbour(maxNeighbour, 1);
    int convertedMaxNeighbour2 = Util.convertMaxNeighbour(maxNeighbour, 2);
    // Diversity sums use replications[0], the count for the first species in SpeciesList, as their
    // divisor.
    estShannonBA /= replications[0];
    estSimpsonBA /= replications[0];
    estShannonSPH /= replications[0];
    estSimpsonSPH /= replications[0];
    for (int spc = 0; spc < SpeciesList.length; spc++) {
      // Example: an SPH sum of 600 over 3 replications gives a mean of 200.
      estNumberTreesMean[spc] /= replications[spc];
      estBasalArea[spc] /= replications[spc];
      estSPH[spc] /= replications[spc];
      estDg[spc] /= replications[spc];

      estClarkEvans[spc] /= replications[spc];
      estPielou[spc] /= replications[spc];
      for (int j = 0; j < numberDeviationMeasures; j++)
      {
        // Deviation sums, including the DBH ones, are divided by replications[0] rather than by
        // their own species' count.
        devDbhDist[spc][j] /= replications[0];
      }
      for (int nbr = 0; nbr < convertedMaxNeighbour; nbr++)
      {
        // Each narrower-width array is divided only for ranks below its own count, matching the
        // allocation widths.
        if (nbr < convertedMaxNeighbour1)
        {
          estTDMeanofMeans[spc][nbr] /= replications[spc];
        }
        if (nbr < convertedMaxNeighbour2)
        {
          estMDImean[spc][nbr] /= replications[spc];
          estMing1Mean[spc][nbr] /= replications[spc];
          estDomMean[spc][nbr] /= replications[spc];
      
        }
        estDistanceMean[spc][nbr] /= replications[spc];

        estTD1mean[spc][nbr] /= replications[spc];
        for (int j = 0; j < numberDeviationMeasures; j++)
        {
          if (nbr < convertedMaxNeighbour2) {
            devMing1Dist[spc][nbr][j] /= replications[0];
            devDomDist[spc][nbr][j] /= replications[0];
            devMDIdist[spc][nbr][j] /= replications[0];
          }
          if (nbr < convertedMaxNeighbour1) {
            devTDMeanDist[spc][nbr][j] /= replications[0];
          }
          devTD1Dist[spc][nbr][j] /= replications[0];
          devDistanceDist[spc][nbr][j] /= replications[0];
        }
      }
    }
    for (int spc = 0; spc < SpeciesList.length; spc++)
    {
      // Class loops run to row lengths that match the estimator arrays; the MDI, mingling and Dom
      // lengths come from the population arrays' row [0][0], equal to the estimator lengths set in
      // initialiseEstimators.
      int classx = estDbh_distribution[0].length;
      for (int dbh = 0; dbh < classx; dbh++)
      {
        estDbh_distribution[spc][dbh] /= replications[spc];
      }

      classx = Util.getTDclassSize();
      for (int td = 0; td < classx; td++)
      {
        for (int nbr = 0; nbr < convertedMaxNeighbour; nbr++)
        {
          estTDDistribution[spc][nbr][td] /= replications[spc];
        }
      }

      for (int td = 0; td < classx; td++)
      {
        for (int nbr = 0; nbr < convertedMaxNeighbour1; nbr++)
        {
          estTDMeanDistribution[spc][nbr][td] /= replications[spc];
        }
      }

      classx = estDistDistribution[0][(convertedMaxNeighbour - 1)].length;
      for (int dist = 0; dist < classx; dist++)
      {
        for (int nbr = 0; nbr < convertedMaxNeighbour; nbr++)
        {
          estDistDistribution[spc][nbr][dist] /= replications[spc];
        }
      }

      classx = trueMDIdistribution[0][0].length;
      for (int mdi = 0; mdi < classx; mdi++)
      {
        for (int nbr = 0; nbr < convertedMaxNeighbour2; nbr++)
        {
          estMDIdistribution[spc][nbr][mdi] /= replications[spc];
        }
      }

      classx = trueMing1Distribution[0][0].length;
      for (int ming = 0; ming < classx; ming++)
      {
        for (int nbr = 0; nbr < convertedMaxNeighbour2; nbr++)
        {
          estMing1Distribution[spc][nbr][ming] /= replications[spc];
        }
      }

      classx = trueDomDistribution[0][0].length;
      for (int dom = 0; dom < classx; dom++)
      {
        for (int nbr = 0; nbr < convertedMaxNeighbour2; nbr++)
          estDomDistribution[spc][nbr][dom] /= replications[spc];
      }
    }
  }

  /**
   * Bias is mean estimate minus population value, so calcMeans must have run first; a positive
   * value means the estimator came out high. Example: a mean of 10.333 against a population value
   * of 10 gives 0.333.
   */
  public void calcBias() {
	int maxNeighbour = samParam.getMaxNeighbour(); 
    int convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour,0);
    int convertedMaxNeighbour1 = Util.convertMaxNeighbour(maxNeighbour,1);
    int convertedMaxNeighbour2 = Util.convertMaxNeighbour(maxNeighbour,2);
    biasShannonBA = (estShannonBA - trueShannonBA);
    biasShannonSPH = (estShannonSPH - trueShannonSPH);
    biasSimpsonBA = (estSimpsonBA - trueSimpsonBA);
    biasSimpsonSPH = (estSimpsonSPH - trueSimpsonSPH);

    // The rank loop follows the mode 0 count, and the mode 1 and mode 2 biases are set only below
    // their own counts.
    for (int spc = 0; spc < SpeciesList.length; spc++) {
      for (int nbr = 0; nbr < convertedMaxNeighbour; nbr++) {
        if (nbr < convertedMaxNeighbour2) {
          biasMDImean[spc][nbr] = (estMDImean[spc][nbr] - trueMDImean[spc][nbr]);
          biasMing1Mean[spc][nbr] = (estMing1Mean[spc][nbr] - trueMing1Mean[spc][nbr]);
          biasDomMean[spc][nbr] = (estDomMean[spc][nbr] - trueDomMean[spc][nbr]);
        }
        biasDistanceMean[spc][nbr] = (estDistanceMean[spc][nbr] - trueDistanceMean[spc][nbr]);
        biasTD1mean[spc][nbr] = (estTD1mean[spc][nbr] - trueTD1mean[spc][nbr]);
        if (nbr < convertedMaxNeighbour1)
        {
          biasTDMeanofMeans[spc][nbr] = (estTDMeanofMeans[spc][nbr] - trueTDMeanofMeans[spc][nbr]);
        }
      }
      biasBasalArea[spc] = (estBasalArea[spc] - trueBasalArea[spc]);
      biasSPH[spc] = (estSPH[spc] - trueSPH[spc]);
      biasDg[spc] = (estDg[spc] - trueDg[spc]);
      
      biasClarkEvans[spc] = (estClarkEvans[spc] - trueClarkEvans[spc]);
      biasPielou[spc] = (estPielou[spc] - truePielou[spc]);
    }
  }

  /**
   * Turns squared-error sums into mean squared errors by dividing by replications minus one. The
   * sums were taken against the population value, not against the mean estimate. Example:
   * population 10 and estimates 9, 12 and 10 give squares 1, 4 and 0, a sum of 5, divided by 2
   * gives 2.5. With one replication the divisor is zero, giving Infinity for a non-zero sum or NaN
   * for zero.
   */
  public void calcMSE() {
	int maxNeighbour = samParam.getMaxNeighbour(); 
    int convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour,0);
    int convertedMaxNeighbour1 = Util.convertMaxNeighbour(maxNeighbour,1);
    int convertedMaxNeighbour2 = Util.convertMaxNeighbour(maxNeighbour,2);
    // Diversity MSEs use replications[0] minus one, matching the divisor calcMeans uses for the
    // diversity means.
    mse1ShannonBA = (mse1ShannonBA / (replications[0] - 1));
    mse1ShannonSPH = (mse1ShannonSPH / (replications[0] - 1));
    mse1SimpsonBA = (mse1SimpsonBA / (replications[0] - 1));
    mse1SimpsonSPH = (mse1SimpsonSPH / (replications[0] - 1));

    for (int spc = 0; spc < SpeciesList.length; spc++) {
      for (int nbr = 0; nbr < convertedMaxNeighbour; nbr++) {
        mse1DistanceMean[spc][nbr] = (mse1DistanceMean[spc][nbr] / (replications[spc] - 1));
        mse1TD1mean[spc][nbr] = (mse1TD1mean[spc][nbr] / (replications[spc] - 1));
        if (nbr < convertedMaxNeighbour1) {
          mse1TDMeanofMeans[spc][nbr] = (mse1TDMeanofMeans[spc][nbr] / (replications[spc] - 1));
        }
        if (nbr < convertedMaxNeighbour2) {
          mse1MDImean[spc][nbr] = (mse1MDImean[spc][nbr] / (replications[spc] - 1));
          mse1Ming1Mean[spc][nbr] = (mse1Ming1Mean[spc][nbr] / (replications[spc] - 1));
          mse1DomMean[spc][nbr] = (mse1DomMean[spc][nbr] / (replications[spc] - 1));
        }
      }
      mse1BasalArea[spc] = (mse1BasalArea[spc] / (replications[spc] - 1));
      mse1SPH[spc] = (mse1SPH[spc] / (replications[spc] - 1));
      mse1Dg[spc] = (mse1Dg[spc] / (replications[spc] - 1));
      mse1ClarkEvans[spc] = (mse1ClarkEvans[spc] / (replications[spc] - 1));
      mse1Pielou[spc] = (mse1Pielou[spc] / (replications[spc] - 1));
    }
  }

  /**
   * Scores one replication's mingling distribution against the population. The block's class
   * values are rearranged into SpeciesList order, divided by getSPHStructS and compared rank by
   * rank. The three measures are returned for this replication and also added to devMing1Dist.
   */
  public double[][][] assessMinglingDistribution(iSpatialAnalyser block, iNonSpatialAnalyser xblock) {
    double[] deviation;
	int maxNeighbour = samParam.getMaxNeighbour(); 
    int convertedMaxNeighbour2 = Util.convertMaxNeighbour(maxNeighbour,2);
    // Class count of the population distribution; the block's rows are read up to this many
    // classes.
    int classx = trueMing1Distribution[0][0].length;
    double[][][] xDevMing1Dist = new double[SpeciesList.length][convertedMaxNeighbour2][numberDeviationMeasures];
    
    for (int spc = 0; spc < SpeciesList.length; spc++) {
      for (int nbr = 0; nbr < convertedMaxNeighbour2; nbr++) {
        for (int dev = 0; dev < numberDeviationMeasures; dev++)
        {
          xDevMing1Dist[spc][nbr][dev] = 0.0D;
        }
      }
    }

    // orgLength and actualLength are both classx here, so the block must hold at least that many
    // classes per rank.
    double[][][] testDistr = transformExternalToInternalDistribution(block.cloneMing1Distribution(), convertedMaxNeighbour2, classx, classx, xblock.getSpeciesList());
    // clone copies only the outer array; the inner rows are the population arrays themselves,
    // which this method only reads.
    double[][][] orgDistr = trueMing1Distribution.clone();
    
    for (int spc = 0; spc < SpeciesList.length; spc++) {
      int spcIndex = Util.ExtSpeciesToIntSpecies(SpeciesList[spc], xblock.getSpeciesList());
      // Only species found in the block are normalised, with the divisor read by list position
      // spc; species not found keep the zero rows set by the transform.
      if (spcIndex > -1) {
        for (int ming = 0; ming < classx; ming++) {
          for (int nbr = 0; nbr < convertedMaxNeighbour2; nbr++) {
            if (block.getSPHStructS(spc, nbr) > 0) {
              testDistr[spc][nbr][ming] /= block.getSPHStructS(spc, nbr);
            } else {
              testDistr[spc][nbr][ming] = 0.0D;
            }
          }
        }
      }
    }

    for (int spc = 0; spc < SpeciesList.length; spc++) {
      for (int nbr = 0; nbr < convertedMaxNeighbour2; nbr++) {
        // Each rank is compared on its own, so a shift of trees between ranks does not offset
        // within one comparison.
        deviation = compare2Distributions(orgDistr[spc][nbr], testDistr[spc][nbr]);

        for (int dev = 0; dev < numberDeviationMeasures; dev++) {
          xDevMing1Dist[spc][nbr][dev] = deviation[dev];

          // Summed across calls; calcMeans later divides the sum by replications[0].
          devMing1Dist[spc][nbr][dev] += deviation[dev];
        }
      }
    }

    // The returned array holds only this replication's measures, not the running sums.
    return xDevMing1Dist;
  }

  /**
   * Follows the same steps as the mingling assessment, with MDI classes over the mode 2 ranks
   * divided by getSPHStructP and summed into devMDIdist.
   */
  public double[][][] assessMDIDistribution(iSpatialAnalyser block, iNonSpatialAnalyser xblock) {
    double[] deviation;
	int maxNeighbour = samParam.getMaxNeighbour(); 
    int convertedMaxNeighbour2 = Util.convertMaxNeighbour(maxNeighbour,2);
    int classx = trueMDIdistribution[0][0].length;
    double[][][] xDevMDIdist = new double[SpeciesList.length][convertedMaxNeighbour2][numberDeviationMeasures];
    
    for (int spc = 0; spc < SpeciesList.length; spc++) {
      for (int nbr = 0; nbr < convertedMaxNeighbour2; nbr++) {
        for (int dev = 0; dev < numberDeviationMeasures; dev++)
        {
          xDevMDIdist[spc][nbr][dev] = 0.0D;
        }
      }
    }

    // Same rule as for mingling: the block must supply at least classx MDI classes per rank.
    double[][][] testDistr = transformExternalToInternalDistribution(block.cloneMDIdistribution(), convertedMaxNeighbour2, classx, classx, xblock.getSpeciesList());
    double[][][] orgDistr = trueMDIdistribution.clone();
    for (int spc = 0; spc < SpeciesList.length; spc++) {
      int spcIndex = Util.ExtSpeciesToIntSpecies(SpeciesList[spc], xblock.getSpeciesList());
      if (spcIndex > -1)
      {
        for (int mdi = 0; mdi < classx; mdi++) {
          for (int nbr = 0; nbr < convertedMaxNeighbour2; nbr++) {
            if (block.getSPHStructP(spc, nbr) > 0) {
              testDistr[spc][nbr][mdi] /= block.getSPHStructP(spc, nbr);
            } else {
              testDistr[spc][nbr][mdi] = 0.0D;
            }
          }
        }
      }
    }

    for (int spc = 0; spc < SpeciesList.length; spc++) {
      for (int nbr = 0; nbr < convertedMaxNeighbour2; nbr++) {
        deviation = compare2Distributions(orgDistr[spc][nbr], testDistr[spc][nbr]);

        for (int dev = 0; dev < numberDeviationMeasures; dev++) {
          xDevMDIdist[spc][nbr][dev] = deviation[dev];

          devMDIdist[spc][nbr][dev] += deviation[dev];
        }
      }
    }

    return xDevMDIdist;
  }

  /**
   * Follows the same steps for TD classes over the mode 0 ranks, dividing by getSPHStructTdThD and
   * summing into devTD1Dist. Both sides use Util.getTDclassSize classes, so their lengths always
   * match.
   */
  public double[][][] assessTD1Distribution(iSpatialAnalyser block, iNonSpatialAnalyser xblock) {
    double[] deviation;
	int maxNeighbour = samParam.getMaxNeighbour(); 
    int convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour,0);
    double[][][] testDistr = transformExternalToInternalDistribution(block.cloneTDDistribution(), convertedMaxNeighbour, Util.getTDclassSize(), Util.getTDclassSize(), xblock.getSpeciesList());
    double[][][] orgDistr = trueTDDistribution.clone();
    double[][][] xDevTD1Dist = new double[SpeciesList.length][convertedMaxNeighbour][numberDeviationMeasures];
    
    for (int spc = 0; spc < SpeciesList.length; spc++) {
      for (int nbr = 0; nbr < convertedMaxNeighbour; nbr++) {
        for (int dev = 0; dev < numberDeviationMeasures; dev++)
        {
          xDevTD1Dist[spc][nbr][dev] = 0.0D;
        }
      }
    }
    for (int spc = 0; spc < SpeciesList.length; spc++) {
      int spcIndex = Util.ExtSpeciesToIntSpecies(SpeciesList[spc], xblock.getSpeciesList());
      if (spcIndex > -1) {
        int classx = Util.getTDclassSize();
        for (int td = 0; td < classx; td++) {
          for (int nbr = 0; nbr < convertedMaxNeighbour; nbr++) {
            // A zero structural total for this species and rank yields a zero row, which is then
            // compared in full against the population row.
            if (block.getSPHStructTdThD(spc, nbr) > 0) {
              testDistr[spc][nbr][td] /= block.getSPHStructTdThD(spc, nbr);
            } else {
              testDistr[spc][nbr][td] = 0.0D;
            }
          }
        }
      }
    }

    for (int spc = 0; spc < SpeciesList.length; spc++) {
      for (int nbr = 0; nbr < convertedMaxNeighbour; nbr++) {
        deviation = compare2Distributions(orgDistr[spc][nbr], testDistr[spc][nbr]);

        for (int dev = 0; dev < numberDeviationMeasures; dev++) {
          xDevTD1Dist[spc][nbr][dev] = deviation[dev];

          devTD1Dist[spc][nbr][dev] += deviation[dev];
        }
      }
    }
    return xDevTD1Dist;
  }

  /**
   * Follows the same steps for Dom classes over the mode 2 ranks, dividing by getSPHStructD and
   * summing into devDomDist. trueDomDistribution was built with the mode 0 rank count, so only its
   * first convertedMaxNeighbour2 ranks take part.
   */
  public double[][][] assessDomDistribution(iSpatialAnalyser block, iNonSpatialAnalyser xblock) {
    double[] deviation;
	int maxNeighbour = samParam.getMaxNeighbour(); 
    int convertedMaxNeighbour2 = Util.convertMaxNeighbour(maxNeighbour,2);
    int classx = trueDomDistribution[0][0].length;
    double[][][] testDistr = transformExternalToInternalDistribution(block.cloneDomDistribution(), convertedMaxNeighbour2, classx, classx, xblock.getSpeciesList());
    double[][][] orgDistr = trueDomDistribution.clone();
    double[][][] xDevDomDist = new double[SpeciesList.length][convertedMaxNeighbour2][numberDeviationMeasures];
    
    for (int spc = 0; spc < SpeciesList.length; spc++) {
      for (int nbr = 0; nbr < convertedMaxNeighbour2; nbr++) {
        for (int dev = 0; dev < numberDeviationMeasures; dev++)
        {
          xDevDomDist[spc][nbr][dev] = 0.0D;
        }
      }
    }

    for (int spc = 0; spc < SpeciesList.length; spc++) {
      int spcIndex = Util.ExtSpeciesToIntSpecies(SpeciesList[spc], xblock.getSpeciesList());
      if (spcIndex > -1)
      {
        for (int dom = 0; dom < classx; dom++) {
          for (int nbr = 0; nbr < convertedMaxNeighbour2; nbr++) {
            if (block.getSPHStructD(spc, nbr) > 0) {
              testDistr[spc][nbr][dom] /= block.getSPHStructD(spc, nbr);
            } else {
              testDistr[spc][nbr][dom] = 0.0D;
            }
          }
        }
      }
    }

    for (int spc = 0; spc < SpeciesList.length; spc++) {
      for (int nbr = 0; nbr < convertedMaxNeighbour2; nbr++) {
        deviation = compare2Distributions(orgDistr[spc][nbr], testDistr[spc][nbr]);

        for (int dev = 0; dev < numberDeviationMeasures; dev++) {
          xDevDomDist[spc][nbr][dev] = deviation[dev];

          devDomDist[spc][nbr][dev] += deviation[dev];
        }
      }
    }

    return xDevDomDist;
  }

  /**
   * Follows the same steps for the TD mean distribution over the mode 1 ranks, dividing by
   * getSPHStructD and summing into devTDMeanDist.
   */
  public double[][][] assessTDMeanDistribution(iSpatialAnalyser block, iNonSpatialAnalyser xblock) {
    double[] deviation;
	int maxNeighbour = samParam.getMaxNeighbour(); 
    int convertedMaxNeighbour1 = Util.convertMaxNeighbour(maxNeighbour,1);
    double[][][] testDistr = transformExternalToInternalDistribution(block.cloneTDMeanDistribution(), convertedMaxNeighbour1, Util.getTDclassSize(), Util.getTDclassSize(), xblock.getSpeciesList());
    double[][][] orgDistr = trueTDMeanDistribution.clone();
    double[][][] xDevTDMeanDist = new double[SpeciesList.length][convertedMaxNeighbour1][numberDeviationMeasures];
    
    for (int spc = 0; spc < SpeciesList.length; spc++) {
      for (int nbr = 0; nbr < convertedMaxNeighbour1; nbr++) {
        for (int dev = 0; dev < numberDeviationMeasures; dev++)
        {
          xDevTDMeanDist[spc][nbr][dev] = 0.0D;
        }
      }
    }

    for (int spc = 0; spc < SpeciesList.length; spc++) {
      int spcIndex = Util.ExtSpeciesToIntSpecies(SpeciesList[spc], xblock.getSpeciesList());
      if (spcIndex > -1) {
        int classx = Util.getTDclassSize();
        for (int td = 0; td < classx; td++) {
          for (int nbr = 0; nbr < convertedMaxNeighbour1; nbr++) {
            if (block.getSPHStructD(spc, nbr) > 0) {
              testDistr[spc][nbr][td] /= block.getSPHStructD(spc, nbr);
            } else {
              testDistr[spc][nbr][td] = 0.0D;
            }
          }
        }
      }
    }

    for (int spc = 0; spc < SpeciesList.length; spc++) {
      for (int nbr = 0; nbr < convertedMaxNeighbour1; nbr++) {
        deviation = compare2Distributions(orgDistr[spc][nbr], testDistr[spc][nbr]);

        for (int dev = 0; dev < numberDeviationMeasures; dev++) {
          xDevTDMeanDist[spc][nbr][dev] = deviation[dev];

          devTDMeanDist[spc][nbr][dev] += deviation[dev];
        }
      }
    }

    return xDevTDMeanDist;
  }
  
  /**
   * Follows the same steps for the distance distribution, but the two lengths passed to the
   * transform differ. The population's class count at the last rank sets the output length and the
   * block's own count sets how many are read. Extra block classes are dropped and missing ones
   * stay zero, so both sides compared here have equal length.
   */
  public double[][][] assessDistDistribution(iSpatialAnalyser block, iNonSpatialAnalyser xblock) {
    double[] deviation;

	int maxNeighbour = samParam.getMaxNeighbour(); 
    int convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour,0);
    // Example: 12 population classes and 9 block classes copy classes 0 to 8 and leave 9 to 11 at
    // zero.
    double[][][] testDistr = transformExternalToInternalDistribution(block.cloneDistDistribution(), convertedMaxNeighbour, trueDistDistribution[0][(convertedMaxNeighbour - 1)].length, block.getDistDistributionSize(convertedMaxNeighbour),xblock.getSpeciesList());        
    double[][][] orgDistr = trueDistDistribution.clone();
    double[][][] xDevDistanceDist = new double[SpeciesList.length][convertedMaxNeighbour][numberDeviationMeasures];        
    
    for (int spc = 0; spc < SpeciesList.length; spc++) {
      for (int nbr = 0; nbr < convertedMaxNeighbour; nbr++) {
        for (int dev = 0; dev < numberDeviationMeasures; dev++)
        {
          xDevDistanceDist[spc][nbr][dev] = 0.0D;
        }
      }
    }

    for (int spc = 0; spc < SpeciesList.length; spc++) {
      int spcIndex = Util.ExtSpeciesToIntSpecies(SpeciesList[spc], xblock.getSpeciesList());
      if (spcIndex > -1) {
        int classx = trueDistDistribution[0][(convertedMaxNeighbour - 1)].length;
        for (int dist = 0; dist < classx; dist++) {
          for (int nbr = 0; nbr < convertedMaxNeighbour; nbr++) {
            if (block.getSPHStructTdThD(spc, nbr) > 0) {
              testDistr[spc][nbr][dist] /= block.getSPHStructTdThD(spc, nbr);
            } else {
              testDistr[spc][nbr][dist] = 0.0D;
            }
          }
        }
      }
    }

    for (int spc = 0; spc < SpeciesList.length; spc++) {
      for (int nbr = 0; nbr < convertedMaxNeighbour; nbr++) {
        deviation = compare2Distributions(orgDistr[spc][nbr], testDistr[spc][nbr]);

        for (int dev = 0; dev < numberDeviationMeasures; dev++) {
          xDevDistanceDist[spc][nbr][dev] = deviation[dev];

          devDistanceDist[spc][nbr][dev] += deviation[dev];
        }
      }
    }

    return xDevDistanceDist;
  }
  
  /**
   * Compares the block's DBH distribution with the population for each species. It returns nothing
   * and only adds to devDbhDist. Rows are divided by block.getSPH at the block's own species
   * index.
   */
  public void assessDbhDistribution(iNonSpatialAnalyser block) {
    double[] deviation;

    // The output row length is the population class count and the read length is the block's, with
    // the same copy and zero-fill rules as the three-dimensional transform.
    double[][] testDistr = transformExternalToInternalDistribution(block.cloneDBH_distribution(), trueDbh_distribution[0].length, block.getDBHdistributionSize(0), block.getSpeciesList());
    double[][] orgDistr = trueDbh_distribution.clone();
    
    for (int spc = 0; spc < SpeciesList.length; spc++) {
      int spcIndex = Util.ExtSpeciesToIntSpecies(SpeciesList[spc], block.getSpeciesList());
      if (spcIndex > -1) {
        int classx = trueDbh_distribution[0].length;
        for (int sze = 0; sze < classx; sze++) {
          if (block.getSPH(spcIndex) > 0)
          {
            testDistr[spc][sze] /= block.getSPH(spcIndex);
          } else
          {
            testDistr[spc][sze] = 0.0D;
          }
        }
      }
	}
    // A species not found in the block compares a zero row against the population row, so its full
    // population distribution counts as deviation.
    for (int spc = 0; spc < SpeciesList.length; spc++) {
      deviation = compare2Distributions(orgDistr[spc], testDistr[spc]);

      for (int dev = 0; dev < numberDeviationMeasures; dev++) {
        devDbhDist[spc][dev] += deviation[dev];
      }
    }
  }

  /**
   * Builds an array in SpeciesList order from a block's distribution. For species present in
   * extSpeciesList the first min(orgLength, actualLength) classes are copied and the rest stay
   * zero; absent species get a zero row. The external array is read at the SpeciesList position
   * spc, not at the mapped index. Example: orgLength 5 and actualLength 3 copy classes 0 to 2 and
   * leave 3 and 4 at zero.
   */
  public double[][][] transformExternalToInternalDistribution(double[][][] externalDistribution, int maxNeighbour, int orgLength, int actualLength, int[] extSpeciesList) {
    double[][][] internalDistibution = new double[SpeciesList.length][maxNeighbour][orgLength];
    for (int spc = 0; spc < SpeciesList.length; spc++) {
      int spcIndex = Util.ExtSpeciesToIntSpecies(SpeciesList[spc], extSpeciesList);
      if (spcIndex > -1) {
        for (int nbr = 0; nbr < maxNeighbour; nbr++) {
          for (int size = 0; size < orgLength; size++)
          {
            // Classes at or past actualLength are never read, so the block array is indexed only
            // up to the count the caller passes.
            if (size < actualLength) {
              internalDistibution[spc][nbr][size] = externalDistribution[spc][nbr][size];
            }
          }
        }
      }
      else
      {
        for (int nbr = 0; nbr < maxNeighbour; nbr++) {
          for (int size = 0; size < orgLength; size++) {
            internalDistibution[spc][nbr][size] = 0.0D;
          }
        }
      }
    }
    return internalDistibution;
  }

  /**
   * Two-dimensional form used for the DBH distribution, with the same copy, truncate and zero-fill
   * rules and no rank dimension.
   */
  public double[][] transformExternalToInternalDistribution(double[][] externalDistribution, int orgLength, int actualLength, int[] extSpeciesList) {
    double[][] internalDistibution = new double[SpeciesList.length][orgLength];
    for (int spc = 0; spc < SpeciesList.length; spc++) {
      int spcIndex = Util.ExtSpeciesToIntSpecies(SpeciesList[spc], extSpeciesList);
      if (spcIndex > -1) {
        for (int size = 0; size < orgLength; size++)  {
          if (size < actualLength) {
            internalDistibution[spc][size] = externalDistribution[spc][size];
          }
        }
      }
      else {
        for (int size = 0; size < orgLength; size++) {
          internalDistibution[spc][size] = 0.0D;
        }
      }
    }
    return internalDistibution;
  }
  
  /**
   * Runs all seven assessments for one replication. The per-replication arrays they return are
   * discarded; only their additions to the deviation sums remain. calcMeans divides those sums by
   * replications[0], so the result is an average per call only when this runs once for each
   * replication counted there.
   */
  public void assessDistributions(iSpatialAnalyser block, iNonSpatialAnalyser xblock) {
    assessMinglingDistribution(block, xblock);
	
    assessMDIDistribution(block, xblock);

    assessTD1Distribution(block, xblock);

    assessTDMeanDistribution(block, xblock);

    assessDomDistribution(block, xblock);

    assessDistDistribution(block, xblock);

    assessDbhDistribution(xblock);
  }  
  
  // Sum of squared differences, half the sum of absolute differences and the largest absolute difference
  public double[] compare2Distributions(double[] OrgDistribution, double[] TestDistribution) {
    // Entry 0 collects squares, entry 1 absolute values and entry 2 the running maximum; the three
    // entries fix numberDeviationMeasures at three.
    double[] deviation = {0.0D, 0.0D, 0.0D};

    // Loops to the longer length, so a class present on one side only counts in full.
    int endLoop = Math.max(OrgDistribution.length, TestDistribution.length);
    for (int i = 0; i < endLoop; i++) {
      if ((i < OrgDistribution.length) && (i < TestDistribution.length))
      {
        deviation[0] += Math.pow(OrgDistribution[i] - TestDistribution[i], 2.0D);
        deviation[1] += Math.abs(OrgDistribution[i] - TestDistribution[i]);

        deviation[2] = Math.max(Math.abs(OrgDistribution[i] - TestDistribution[i]), deviation[2]);
      }
      else
      {
        // A class missing from one side is compared with zero; its sign does not matter, since
        // only its square and absolute value are used.
        double diff = 0.0D;
        if (i < OrgDistribution.length)
          diff = OrgDistribution[i];
        else
          diff = -TestDistribution[i];
        deviation[0] += diff * diff;
        deviation[1] += Math.abs(diff);

        deviation[2] = Math.max(Math.abs(diff), deviation[2]);
      }
    }

    // For two non-negative distributions that each sum to one, the halved absolute sum lies
    // between 0 and 1. Example: {0.5, 0.5} against {0.2, 0.6, 0.2} gives squares 0.09 + 0.01 +
    // 0.04 = 0.14, an absolute sum of 0.6 halved to 0.3, and a maximum of 0.3.
    deviation[1] *= 0.5D;
    return deviation;
  }
  
  /**
   * Writes one tab-separated row per index: population value, mean estimate, bias, absolute bias,
   * MSE, RMSE, the last three relative to the population value, then replications, est, window and
   * the mean tree count. Run it after calcMeans, calcBias and calcMSE. choice 0 adds est to the
   * file name and labels the last columns Estimator and Window; any other value labels them Plot
   * Numbers and Grid.
   */
  public void writeOutput1(Parameters param, String suffix, double est,double window, int choice) {
    char tab = '\t';
    String filename = "";
    
    if (choice == 0) {
      // Example: path name run, window 20.4, est 3.6 and suffix _x_Statistics1.out give
      // run_20_4_x_Statistics1.out, since both numbers are rounded to whole numbers.
      filename = param.getPathName() + "_" + Integer.toString((int)Math.round(window)) + "_" + Integer.toString((int)Math.round(est)) + suffix;
    }
    else {
      filename = param.getPathName() + "_" + Integer.toString((int)Math.round(window)) + suffix;
    }
    // The locale is used only to look up message text; the numbers in the file never depend on it.
    Locale locale = param.getLocale();

    // try-with-resources closes the writer even when a write fails; any exception is reported
    // through notifyObservers with red set, and nothing is rethrown.
    try (BufferedWriter os = new BufferedWriter(new FileWriter(filename))) {
      if (choice == 0) {
        os.write("Index" + 
          tab + "Species" + 
          tab + "Neighbour" + 
          tab + "True Index" + 
          tab + "Est. Index" + 
          tab + "Bias" + 
          tab + "Abs. Bias" + 
          tab + "MSE" + 
          tab + "RMSE" + 
          tab + "r. Bias" + 
          tab + "r. Abs. Bias" + 
          tab + "r. RMSE" + 
          tab + "Rep." + 
          tab + "Estimator" + 
          tab + "Window" + 
          tab + "Tree Numbers");
      }
      else {
        os.write("Index" + 
          tab + "Species" + 
          tab + "Neighbour" + 
          tab + "True Index" + 
          tab + "Est. Index" + 
          tab + "Bias" + 
          tab + "Abs. Bias" + 
          tab + "MSE" + 
          tab + "RMSE" + 
          tab + "r. Bias" + 
          tab + "r. Abs. Bias" + 
          tab + "r. RMSE" + 
          tab + "Rep." + 
          tab + "Plot Numbers" + 
          tab + "Grid" + 
          tab + "Tree Numbers");
      }
      os.newLine();
      // en/UK symbols give a dot as decimal separator whatever the user's locale. The pattern
      // prints seven decimals and no leading zero, so 0.25 appears as .2500000.
      DecimalFormat number = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "UK"));
      number.applyPattern("#.0000000");
      
	  int maxNeighbour = samParam.getMaxNeighbour(); 
      int convertedMaxNeighbour  = Util.convertMaxNeighbour(maxNeighbour,0);
      int convertedMaxNeighbour1 = Util.convertMaxNeighbour(maxNeighbour,1);
      int convertedMaxNeighbour2 = Util.convertMaxNeighbour(maxNeighbour,2);

      int minNeighbour = 0;
      
      // Diversity rows have no species or rank, so both are written as 0, and they take their
      // replication count and tree count from species position 0.
      os.write("Shannon (BA)" + 
        tab + Integer.toString(0) + 
        tab + Integer.toString(0) + 
        tab + number.format(trueShannonBA) + 
        tab + number.format(estShannonBA) + 
        tab + number.format(biasShannonBA) + 
        tab + number.format(Math.abs(biasShannonBA)) + 
        tab + number.format(mse1ShannonBA) + 
        tab + number.format(Math.sqrt(mse1ShannonBA)) + 
        tab + number.format(biasShannonBA / trueShannonBA) + 
        tab + number.format(Math.abs(biasShannonBA) / trueShannonBA) + 
        tab + number.format(Math.sqrt(mse1ShannonBA) / trueShannonBA) + 
        tab + number.format(replications[0]) + 
        tab + number.format(est) + 
        tab + number.format(window) + 
        tab + number.format(estNumberTreesMean[0]));

      os.newLine();

      os.write("Shannon (SPH)" + 
        tab + Integer.toString(0) + 
        tab + Integer.toString(0) + 
        tab + number.format(trueShannonSPH) + 
        tab + number.format(estShannonSPH) + 
        tab + number.format(biasShannonSPH) + 
        tab + number.format(Math.abs(biasShannonSPH)) + 
        tab + number.format(mse1ShannonSPH) + 
        tab + number.format(Math.sqrt(mse1ShannonSPH)) + 
        tab + number.format(biasShannonSPH / trueShannonSPH) + 
        tab + number.format(Math.abs(biasShannonSPH) / trueShannonSPH) + 
        tab + number.format(Math.sqrt(mse1ShannonSPH) / trueShannonSPH) + 
        tab + number.format(replications[0]) + 
        tab + number.format(est) + 
        tab + number.format(window) + 
        tab + number.format(estNumberTreesMean[0]));
      os.newLine();

      os.write("Simpson (BA)" + 
        tab + Integer.toString(0) + 
        tab + Integer.toString(0) + 
        tab + number.format(trueSimpsonBA) + 
        tab + number.format(estSimpsonBA) + 
        tab + number.format(biasSimpsonBA) + 
        tab + number.format(Math.abs(biasSimpsonBA)) + 
        tab + number.format(mse1SimpsonBA) + 
        tab + number.format(Math.sqrt(mse1SimpsonBA)) + 
        tab + number.format(biasSimpsonBA / trueSimpsonBA) + 
        tab + number.format(Math.abs(biasSimpsonBA) / trueSimpsonBA) + 
        tab + number.format(Math.sqrt(mse1SimpsonBA) / trueSimpsonBA) + 
        tab + number.format(replications[0]) + 
        tab + number.format(est) + 
        tab + number.format(window) + 
        tab + number.format(estNumberTreesMean[0]));

      os.newLine();

      os.write("Simpson (SPH)" + 
        tab + Integer.toString(0) + 
        tab + Integer.toString(0) + 
        tab + number.format(trueSimpsonSPH) + 
        tab + number.format(estSimpsonSPH) + 
        tab + number.format(biasSimpsonSPH) + 
        tab + number.format(Math.abs(biasSimpsonSPH)) + 
        tab + number.format(mse1SimpsonSPH) + 
        tab + number.format(Math.sqrt(mse1SimpsonSPH)) + 
        tab + number.format(biasSimpsonSPH / trueSimpsonSPH) + 
        tab + number.format(Math.abs(biasSimpsonSPH) / trueSimpsonSPH) + 
        tab + number.format(Math.sqrt(mse1SimpsonSPH) / trueSimpsonSPH) + 
        tab + number.format(replications[0]) + 
        tab + number.format(est) + 
        tab + number.format(window) + 
        tab + number.format(estNumberTreesMean[0]));
      
      os.newLine();
      
      for (int spc = 0; spc < SpeciesList.length; spc++) {
        for (int nbr = 0; nbr < convertedMaxNeighbour; nbr++) {
          // Distance mean and TD rows label the rank as nbr+1.
          minNeighbour = Util.getLoopStart(maxNeighbour,1,samParam.getNeighboursCFG(3));
          // A population value of zero turns the three relative columns into Infinity or NaN,
          // which the formatter prints with its own symbols instead of failing.
          os.write("Distance mean" + 
            tab + Integer.toString(SpeciesList[spc]) + 
            tab + Integer.toString(nbr + 1) + 
            tab + number.format(trueDistanceMean[spc][nbr]) + 
            tab + number.format(estDistanceMean[spc][nbr]) + 
            tab + number.format(biasDistanceMean[spc][nbr]) + 
            tab + number.format(Math.abs(biasDistanceMean[spc][nbr])) + 
            tab + number.format(mse1DistanceMean[spc][nbr]) + 
            tab + number.format(Math.sqrt(mse1DistanceMean[spc][nbr])) + 
            tab + number.format(biasDistanceMean[spc][nbr] / trueDistanceMean[spc][nbr]) + 
            tab + number.format(Math.abs(biasDistanceMean[spc][nbr]) / trueDistanceMean[spc][nbr]) + 
            tab + number.format(Math.sqrt(mse1DistanceMean[spc][nbr]) / trueDistanceMean[spc][nbr]) + 
            tab + number.format(replications[spc]) + 
            tab + number.format(est) + 
            tab + number.format(window) + 
            tab + number.format(estNumberTreesMean[spc]));

          os.newLine();
          
          os.write("TD" + 
            tab + Integer.toString(SpeciesList[spc]) + 
            tab + Integer.toString(nbr + 1) + 
            tab + number.format(trueTD1mean[spc][nbr]) + 
            tab + number.format(estTD1mean[spc][nbr]) + 
            tab + number.format(biasTD1mean[spc][nbr]) + 
            tab + number.format(Math.abs(biasTD1mean[spc][nbr])) + 
            tab + number.format(mse1TD1mean[spc][nbr]) + 
            tab + number.format(Math.sqrt(mse1TD1mean[spc][nbr])) + 
            tab + number.format(biasTD1mean[spc][nbr] / trueTD1mean[spc][nbr]) + 
            tab + number.format(Math.abs(biasTD1mean[spc][nbr]) / trueTD1mean[spc][nbr]) + 
            tab + number.format(Math.sqrt(mse1TD1mean[spc][nbr]) / trueTD1mean[spc][nbr]) + 
            tab + number.format(replications[spc]) + 
            tab + number.format(est) + 
            tab + number.format(window) + 
            tab + number.format(estNumberTreesMean[spc]));

          os.newLine();
          if (nbr < convertedMaxNeighbour1) {
            // TDmean, MDI, mingling and Dom rows label the rank as the loop start that
            // Util.getLoopStart reports for their neighbour configuration, plus nbr.
            minNeighbour = Util.getLoopStart(maxNeighbour,2,samParam.getNeighboursCFG(2)); 
            os.write("TDmean" + 
              tab + Integer.toString(SpeciesList[spc]) + 
              tab + Integer.toString(minNeighbour + nbr) + 
              tab + number.format(trueTDMeanofMeans[spc][nbr]) + 
              tab + number.format(estTDMeanofMeans[spc][nbr]) + 
              tab + number.format(biasTDMeanofMeans[spc][nbr]) + 
              tab + number.format(Math.abs(biasTDMeanofMeans[spc][nbr])) + 
              tab + number.format(mse1TDMeanofMeans[spc][nbr]) + 
              tab + number.format(Math.sqrt(mse1TDMeanofMeans[spc][nbr])) + 
              tab + number.format(biasTDMeanofMeans[spc][nbr] / trueTDMeanofMeans[spc][nbr]) + 
              tab + number.format(Math.abs(biasTDMeanofMeans[spc][nbr]) / trueTDMeanofMeans[spc][nbr]) + 
              tab + number.format(Math.sqrt(mse1TDMeanofMeans[spc][nbr]) / trueTDMeanofMeans[spc][nbr]) + 
              tab + number.format(replications[spc]) + 
              tab + number.format(est) + 
              tab + number.format(window) + 
              tab + number.format(estNumberTreesMean[spc]));
            os.newLine();
          }
          if (nbr < convertedMaxNeighbour2) {
            minNeighbour = Util.getLoopStart(maxNeighbour,3,samParam.getNeighboursCFG(0));
          
            os.write("MDI" + 
              tab + Integer.toString(SpeciesList[spc]) + 
              tab + Integer.toString(minNeighbour + nbr) + 
              tab + number.format(trueMDImean[spc][nbr]) + 
              tab + number.format(estMDImean[spc][nbr]) + 
              tab + number.format(biasMDImean[spc][nbr]) + 
              tab + number.format(Math.abs(biasMDImean[spc][nbr])) + 
              tab + number.format(mse1MDImean[spc][nbr]) + 
              tab + number.format(Math.sqrt(mse1MDImean[spc][nbr])) + 
              tab + number.format(biasMDImean[spc][nbr] / trueMDImean[spc][nbr]) + 
              tab + number.format(Math.abs(biasMDImean[spc][nbr]) / trueMDImean[spc][nbr]) + 
              tab + number.format(Math.sqrt(mse1MDImean[spc][nbr]) / trueMDImean[spc][nbr]) + 
              tab + number.format(replications[spc]) + 
              tab + number.format(est) + 
              tab + number.format(window) + 
              tab + number.format(estNumberTreesMean[spc]));

            os.newLine();

            minNeighbour = Util.getLoopStart(maxNeighbour,3,samParam.getNeighboursCFG(1));
                    
            os.write("Mingling" + 
              tab + Integer.toString(SpeciesList[spc]) + 
              tab + Integer.toString(minNeighbour + nbr) + 
              tab + number.format(trueMing1Mean[spc][nbr]) + 
              tab + number.format(estMing1Mean[spc][nbr]) + 
              tab + number.format(biasMing1Mean[spc][nbr]) + 
              tab + number.format(Math.abs(biasMing1Mean[spc][nbr])) + 
              tab + number.format(mse1Ming1Mean[spc][nbr]) + 
              tab + number.format(Math.sqrt(mse1Ming1Mean[spc][nbr])) + 
              tab + number.format(biasMing1Mean[spc][nbr] / trueMing1Mean[spc][nbr]) + 
              tab + number.format(Math.abs(biasMing1Mean[spc][nbr]) / trueMing1Mean[spc][nbr]) + 
              tab + number.format(Math.sqrt(mse1Ming1Mean[spc][nbr]) / trueMing1Mean[spc][nbr]) + 
              tab + number.format(replications[spc]) + 
              tab + number.format(est) + 
              tab + number.format(window) + 
              tab + number.format(estNumberTreesMean[spc]));

            os.newLine();

            minNeighbour = Util.getLoopStart(maxNeighbour,3,samParam.getNeighboursCFG(2));
          
            os.write("DOM" + 
              tab + Integer.toString(SpeciesList[spc]) + 
              tab + Integer.toString(minNeighbour + nbr) + 
              tab + number.format(trueDomMean[spc][nbr]) + 
              tab + number.format(estDomMean[spc][nbr]) + 
              tab + number.format(biasDomMean[spc][nbr]) + 
              tab + number.format(Math.abs(biasDomMean[spc][nbr])) + 
              tab + number.format(mse1DomMean[spc][nbr]) + 
              tab + number.format(Math.sqrt(mse1DomMean[spc][nbr])) + 
              tab + number.format(biasDomMean[spc][nbr] / trueDomMean[spc][nbr]) + 
              tab + number.format(Math.abs(biasDomMean[spc][nbr]) / trueDomMean[spc][nbr]) + 
              tab + number.format(Math.sqrt(mse1DomMean[spc][nbr]) / trueDomMean[spc][nbr]) + 
              tab + number.format(replications[spc]) + 
              tab + number.format(est) + 
              tab + number.format(window) + 
              tab + number.format(estNumberTreesMean[spc]));

            os.newLine();
          }
        }
        // Per-species indices without a rank follow all ranks of that species and are written with
        // neighbour 0.
        os.write("Clark & Evans" + 
          tab + Integer.toString(SpeciesList[spc]) + 
          tab + Integer.toString(0) + 
          tab + number.format(trueClarkEvans[spc]) + 
          tab + number.format(estClarkEvans[spc]) + 
          tab + number.format(biasClarkEvans[spc]) + 
          tab + number.format(Math.abs(biasClarkEvans[spc])) + 
          tab + number.format(mse1ClarkEvans[spc]) + 
          tab + number.format(Math.sqrt(mse1ClarkEvans[spc])) + 
          tab + number.format(biasClarkEvans[spc] / trueClarkEvans[spc]) + 
          tab + number.format(Math.abs(biasClarkEvans[spc]) / trueClarkEvans[spc]) + 
          tab + number.format(Math.sqrt(mse1ClarkEvans[spc]) / trueClarkEvans[spc]) + 
          tab + number.format(replications[spc]) + 
          tab + number.format(est) + 
          tab + number.format(window) + 
          tab + number.format(estNumberTreesMean[spc]));

        os.newLine();

        os.write("Pielou" + 
          tab + Integer.toString(SpeciesList[spc]) + 
          tab + Integer.toString(0) + 
          tab + number.format(truePielou[spc]) + 
          tab + number.format(estPielou[spc]) + 
          tab + number.format(biasPielou[spc]) + 
          tab + number.format(Math.abs(biasPielou[spc])) + 
          tab + number.format(mse1Pielou[spc]) + 
          tab + number.format(Math.sqrt(mse1Pielou[spc])) + 
          tab + number.format(biasPielou[spc] / truePielou[spc]) + 
          tab + number.format(Math.abs(biasPielou[spc]) / truePielou[spc]) + 
          tab + number.format(Math.sqrt(mse1Pielou[spc]) / truePielou[spc]) + 
          tab + number.format(replications[spc]) + 
          tab + number.format(est) + 
          tab + number.format(window) + 
          tab + number.format(estNumberTreesMean[spc]));

        os.newLine();

        os.write("Basal area" + 
          tab + Integer.toString(SpeciesList[spc]) + 
          tab + Integer.toString(0) + 
          tab + number.format(trueBasalArea[spc]) + 
          tab + number.format(estBasalArea[spc]) + 
          tab + number.format(biasBasalArea[spc]) + 
          tab + number.format(Math.abs(biasBasalArea[spc])) + 
          tab + number.format(mse1BasalArea[spc]) + 
          tab + number.format(Math.sqrt(mse1BasalArea[spc])) + 
          tab + number.format(biasBasalArea[spc] / trueBasalArea[spc]) + 
          tab + number.format(Math.abs(biasBasalArea[spc]) / trueBasalArea[spc]) + 
          tab + number.format(Math.sqrt(mse1BasalArea[spc]) / trueBasalArea[spc]) + 
          tab + number.format(replications[spc]) + 
          tab + number.format(est) + 
          tab + number.format(window) + 
          tab + number.format(estNumberTreesMean[spc]));

        os.newLine();

        os.write("SPH" + 
          tab + Integer.toString(SpeciesList[spc]) + 
          tab + Integer.toString(0) + 
          tab + number.format(trueSPH[spc]) + 
          tab + number.format(estSPH[spc]) + 
          tab + number.format(biasSPH[spc]) + 
          tab + number.format(Math.abs(biasSPH[spc])) + 
          tab + number.format(mse1SPH[spc]) + 
          tab + number.format(Math.sqrt(mse1SPH[spc])) + 
          tab + number.format(biasSPH[spc] / trueSPH[spc]) + 
          tab + number.format(Math.abs(biasSPH[spc]) / trueSPH[spc]) + 
          tab + number.format(Math.sqrt(mse1SPH[spc]) / trueSPH[spc]) + 
          tab + number.format(replications[spc]) + 
          tab + number.format(est) + 
          tab + number.format(window) + 
          tab + number.format(estNumberTreesMean[spc]));

        os.newLine();

        os.write("dg" + 
          tab + Integer.toString(SpeciesList[spc]) + 
          tab + Integer.toString(0) + 
          tab + number.format(trueDg[spc]) + 
          tab + number.format(estDg[spc]) + 
          tab + number.format(biasDg[spc]) + 
          tab + number.format(Math.abs(biasDg[spc])) + 
          tab + number.format(mse1Dg[spc]) + 
          tab + number.format(Math.sqrt(mse1Dg[spc])) + 
          tab + number.format(biasDg[spc] / trueDg[spc]) + 
          tab + number.format(Math.abs(biasDg[spc]) / trueDg[spc]) + 
          tab + number.format(Math.sqrt(mse1Dg[spc]) / trueDg[spc]) + 
          tab + number.format(replications[spc]) + 
          tab + number.format(est) + 
          tab + number.format(window) + 
          tab + number.format(estNumberTreesMean[spc]));

        os.newLine();
      }
      // Closing here flushes before the success message is sent; the later close by
      // try-with-resources has no further effect on a closed BufferedWriter.
      os.close();
      String Line = ResourceBundle.getBundle("MyResource", locale).getString("StatOutputSaved") + " ";
      // The success message names the file written, and red false marks it as ordinary status
      // text.
      notifyObservers(Line + filename + "." + "\n", false);
    }
    catch (Exception e) {
      String Line = ResourceBundle.getBundle("MyResource", locale).getString("ProblemStatFile") + " ";

      notifyObservers(Line + filename + "." + "\n", true);
    }
  }
  
  /**
   * Writes the averaged deviation measures, one row per species, rank and distribution type. The
   * three measures from compare2Distributions appear under the headers Energy, AD and maxAbsDiff,
   * in that order. It reads the deviation sums after calcMeans has averaged them, and the file
   * name never contains est.
   */
  public void writeOutput2(Parameters param, String suffix, double est,double window) {
    char tab = '\t';
    String filename = "";

    filename = param.getPathName() + "_" + Integer.toString((int)Math.round(window)) + suffix;
    Locale locale = param.getLocale();
    try (BufferedWriter os = new BufferedWriter(new FileWriter(filename))) {
      os.write("Distribution" + 
        tab + "Species" + 
        tab + "Neighbour" + 
        tab + "Energy" + 
        tab + "AD" + 
        tab + "maxAbsDiff" + 
        tab + "Rep." + 
        tab + "Plot Numbers" + 
        tab + "Grid" + 
        tab + "Tree Numbers");
	  os.newLine();
      // Same number format as writeOutput1: dot separator, seven decimals, no leading zero.
      DecimalFormat number = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "UK"));
      number.applyPattern("#.0000000");
      int maxNeighbour = samParam.getMaxNeighbour(); 
      int convertedMaxNeighbour  = Util.convertMaxNeighbour(maxNeighbour,0);
      int convertedMaxNeighbour1 = Util.convertMaxNeighbour(maxNeighbour,1);
      int convertedMaxNeighbour2 = Util.convertMaxNeighbour(maxNeighbour,2);

      int minNeighbour = 0;
      for (int spc = 0; spc < SpeciesList.length; spc++) {		
        for (int nbr = 0; nbr < convertedMaxNeighbour; nbr++) {
          // Row order per rank: mingling, MDI and Dom while nbr is below the mode 2 count, then TD
          // mean below the mode 1 count, then TD and the distance distribution.
          if (nbr < convertedMaxNeighbour2) {
            minNeighbour = Util.getLoopStart(maxNeighbour,3,samParam.getNeighboursCFG(1));
            os.write("Mingling" + tab + Integer.toString(SpeciesList[spc]) + 
              tab + Integer.toString(minNeighbour + nbr) + tab);
            // Each measure is followed by a tab, so the replication column comes right after the
            // third measure.
            for (int dev = 0; dev < numberDeviationMeasures; dev++)
            {
              os.write(number.format(devMing1Dist[spc][nbr][dev]) + tab);
            }
            os.write(number.format(replications[spc]) + 
              tab + number.format(est) + 
              tab + number.format(window) + 
              tab + number.format(estNumberTreesMean[spc]));
            os.newLine();

            minNeighbour = Util.getLoopStart(maxNeighbour,3,samParam.getNeighboursCFG(0));
            os.write("MDI" + tab + Integer.toString(SpeciesList[spc]) + 
              tab + Integer.toString(minNeighbour + nbr) + tab);
            for (int dev = 0; dev < numberDeviationMeasures; dev++)
            {
              os.write(number.format(devMDIdist[spc][nbr][dev]) + tab);
            }
            os.write(number.format(replications[spc]) + 
              tab + number.format(est) + 
              tab + number.format(window) + 
              tab + number.format(estNumberTreesMean[spc]));
            os.newLine();

            minNeighbour = Util.getLoopStart(maxNeighbour,3,samParam.getNeighboursCFG(2));
            os.write("DOM" + tab + Integer.toString(SpeciesList[spc]) + tab +
              Integer.toString(minNeighbour + nbr) + tab);
            for (int dev = 0; dev < numberDeviationMeasures; dev++)
            {
              os.write(number.format(devDomDist[spc][nbr][dev]) + tab);
            }
            os.write(number.format(replications[spc]) + 
              tab + number.format(est) + 
              tab + number.format(window) + 
              tab + number.format(estNumberTreesMean[spc]));
            os.newLine();
          }

          if (nbr < convertedMaxNeighbour1)
          {
            minNeighbour = Util.getLoopStart(maxNeighbour,2,samParam.getNeighboursCFG(2));
            os.write("TD mean" + tab + Integer.toString(SpeciesList[spc]) + 
              tab + Integer.toString(minNeighbour + nbr) + tab);
            for (int dev = 0; dev < numberDeviationMeasures; dev++)
            {
              os.write(number.format(devTDMeanDist[spc][nbr][dev]) + tab);
            }
            os.write(number.format(replications[spc]) + 
              tab + number.format(est) + 
              tab + number.format(window) + 
              tab + number.format(estNumberTreesMean[spc]));
            os.newLine();
          }
          minNeighbour = Util.getLoopStart(maxNeighbour,1,samParam.getNeighboursCFG(3));
          // TD and distance distribution rows label the rank as nbr+1, like writeOutput1.
          os.write("TD" + tab + Integer.toString(SpeciesList[spc]) + 
            tab + Integer.toString(nbr + 1) + tab);
          for (int dev = 0; dev < numberDeviationMeasures; dev++) {
            os.write(number.format(devTD1Dist[spc][nbr][dev]) + tab);
          }
          os.write(number.format(replications[spc]) + 
            tab + number.format(est) + 
            tab + number.format(window) + 
            tab + number.format(estNumberTreesMean[spc]));
          os.newLine();
          os.write("Distance distribution" + 
            tab + Integer.toString(SpeciesList[spc]) + 
            tab + Integer.toString(nbr + 1) + tab);
          for (int dev = 0; dev < numberDeviationMeasures; dev++)
          {
            os.write(number.format(devDistanceDist[spc][nbr][dev]) + tab);
          }
          os.write(number.format(replications[spc]) + 
            tab + number.format(est) + 
            tab + number.format(window) + 
            tab + number.format(estNumberTreesMean[spc]));
          os.newLine();
        }
        // One DBH row per species, with neighbour 0, written after all its ranks.
        os.write("DBH distribution" + tab + Integer.toString(SpeciesList[spc]) + 
          tab + Integer.toString(0) + tab);
        for (int dev = 0; dev < numberDeviationMeasures; dev++)
        {
          os.write(number.format(devDbhDist[spc][dev]) + tab);
        }
        os.write(number.format(replications[spc]) + 
          tab + number.format(est) + 
          tab + number.format(window) + 
          tab + number.format(estNumberTreesMean[spc]));
        os.newLine();
      }
      os.close();
      // Success and failure are reported as in writeOutput1, with the file name in both messages.
      String Line = ResourceBundle.getBundle("MyResource", locale).getString("StatOutputSaved") + " ";
      notifyObservers(Line + filename + "." + "\n", false);
    }
    catch (Exception e) {
      String Line = ResourceBundle.getBundle("MyResource", locale).getString("ProblemStatFile") + " ";
      notifyObservers(Line + filename + "." + "\n", true);
    }
  }
  
  /**
   * Replaces the population values with this object's own estimator means, so later squared errors
   * and deviations are measured against those means. Run it after calcMeans, or the est arrays
   * still hold sums. Only the population side changes; the estimator sums stay until
   * initialiseEstimators resets them.
   */
  public final void swapTrueValuesWithMeans() {
    int maxNeighbour = samParam.getMaxNeighbour();    
    int convertedMaxNeighbour  = Util.convertMaxNeighbour(maxNeighbour,0);
    int convertedMaxNeighbour1 = Util.convertMaxNeighbour(maxNeighbour,1);
    int convertedMaxNeighbour2 = Util.convertMaxNeighbour(maxNeighbour,2);
    // Diversity means become the new population diversity values.
    setTrueShannonBA(estShannonBA);
    setTrueShannonSPH(estShannonSPH);
    setTrueSimpsonBA(estSimpsonBA);
    setTrueSimpsonSPH(estSimpsonSPH); 
    int classx = 0;
    
    for (int spc = 0; spc < SpeciesList.length; spc++) {			
      for (int nbr = 0; nbr < convertedMaxNeighbour; nbr++) {
        setTrueTD1mean(spc, nbr, estTD1mean[spc][nbr]);
        classx = Util.getTDclassSize();
        // TD classes share the fixed class count, so they are copied one to one.
        for (int td = 0; td < classx; td++) {
          trueTDDistribution[spc][nbr][td] = estTDDistribution[spc][nbr][td];
        }
	    setTrueDistanceMean(spc, nbr, estDistanceMean[spc][nbr]);
        // If the estimated distance distribution has more classes, the whole array is reallocated
        // at the larger size. This can happen only on the first pass, at spc 0 and nbr 0, because
        // afterwards both lengths are equal, so no row copied here is lost.
        if (estDistDistribution[0][(convertedMaxNeighbour - 1)].length > trueDistDistribution[0][(convertedMaxNeighbour - 1)].length) {
          classx = estDistDistribution[0][(convertedMaxNeighbour - 1)].length;
          trueDistDistribution = new double[SpeciesList.length][convertedMaxNeighbour][classx];
        } 
		else {
          classx = trueDistDistribution[0][(convertedMaxNeighbour - 1)].length;
        }
        // The whole row is cleared first, so classes beyond the estimated length end as zero
        // instead of keeping old population values.
        for (int dist = 0; dist < classx; dist++) {
          trueDistDistribution[spc][nbr][dist] = 0.0D;
        }
        for (int dist = 0; dist < classx; dist++) {
          if (dist < estDistDistribution[0][(convertedMaxNeighbour - 1)].length) {
            trueDistDistribution[spc][nbr][dist] = estDistDistribution[spc][nbr][dist];
          }                                                  
        }    

        if (nbr < convertedMaxNeighbour1) {
          setTrueTDMeanofMeans(spc, nbr, estTDMeanofMeans[spc][nbr]);
          classx = Util.getTDclassSize();

          for (int td = 0; td < classx; td++) {
            trueTDMeanDistribution[spc][nbr][td] = estTDMeanDistribution[spc][nbr][td];
          }
        }

        if (nbr < convertedMaxNeighbour2) {
          setTrueMDImean(spc, nbr, estMDImean[spc][nbr]);

          // Copies as many classes as the estimate holds; the population rows must be at least
          // that long.
          classx = estMDIdistribution[0][0].length;
          int k = 0;
          while (k < classx) {
            trueMDIdistribution[spc][nbr][k] = estMDIdistribution[spc][nbr][k];
            k++;
          }

          setTrueMing1Mean(spc, nbr, estMing1Mean[spc][nbr]);

          classx = estMing1Distribution[0][0].length;
          int k1 = 0;
          while (k1 < classx) {
            trueMing1Distribution[spc][nbr][k1] = estMing1Distribution[spc][nbr][k1];
            k1++;
          }

          setTrueDomMean(spc, nbr, estDomMean[spc][nbr]);

          classx = estDomDistribution[0][0].length;

          k1 = 0;
          while (k1 < classx) {
            trueDomDistribution[spc][nbr][k1] = estDomDistribution[spc][nbr][k1];
            k1++;
          }
        }
      }
      // Per-species means replace the population values used by calcBias and the squared errors.
      setTrueBasalArea(spc, estBasalArea[spc]);
      setTrueSPH(spc, estSPH[spc]);
      setTrueDg(spc, estDg[spc]);
      setTrueClarkEvans(spc, estClarkEvans[spc]);
      setTruePielou(spc, estPielou[spc]);
      // The DBH array is reallocated on the same terms as the distance array, which can happen
      // only for the first species.
      if (estDbh_distribution[0].length > trueDbh_distribution[0].length) {
        classx = estDbh_distribution[0].length;
        trueDbh_distribution = new double[SpeciesList.length][classx];
      } else {
        classx = trueDbh_distribution[0].length;
      }
      for (int k = 0; k < classx; k++) {
        trueDbh_distribution[spc][k] = 0.0D;
      }
      for (int k = 0; k < classx; k++) {
        if (k < estDbh_distribution[0].length) {
          trueDbh_distribution[spc][k] = estDbh_distribution[spc][k];
        }
      }
    }
  }

  /**
   * Performs the same replacement, but with the means of another Statistics object read through
   * its getters. Both objects must share the SpeciesList order and neighbour settings, because
   * every getter is indexed by this object's positions and counts. The other object's calcMeans
   * must have run for the copied values to be means.
   */
  public final void swapTrueValuesWithMeans(Statistics xstatistics) {
    int maxNeighbour = samParam.getMaxNeighbour();    
    int convertedMaxNeighbour  = Util.convertMaxNeighbour(maxNeighbour,0);
    int convertedMaxNeighbour1 = Util.convertMaxNeighbour(maxNeighbour,1);
    int convertedMaxNeighbour2 = Util.convertMaxNeighbour(maxNeighbour,2);
    setTrueShannonBA(xstatistics.getEstShannonBA());
    setTrueShannonSPH(xstatistics.getEstShannonSPH());
    setTrueSimpsonBA(xstatistics.getEstSimpsonBA());
    setTrueSimpsonSPH(xstatistics.getEstSimpsonSPH());
    int classx = 0;
    
    for (int spc = 0; spc < SpeciesList.length; spc++) {			
      for (int nbr = 0; nbr < convertedMaxNeighbour; nbr++) {
        setTrueTD1mean(spc, nbr, xstatistics.getEstTD1mean(spc, nbr));
        classx = Util.getTDclassSize();
        for (int td = 0; td < classx; td++) {
          trueTDDistribution[spc][nbr][td] = xstatistics.getEstTDDistribution(spc, nbr, td);
        }
	    setTrueDistanceMean(spc, nbr, xstatistics.getEstDistanceMean(spc, nbr));
        // Growing the distance array follows the same first-pass rule as the self-swap, using the
        // other object's class count for the mode 0 neighbour count.
        if (xstatistics.getEstDistDistributionSize(convertedMaxNeighbour) > trueDistDistribution[0][(convertedMaxNeighbour - 1)].length) {
          classx = xstatistics.getEstDistDistributionSize(convertedMaxNeighbour);
          trueDistDistribution = new double[SpeciesList.length][convertedMaxNeighbour][classx];
        } 
		else {
          classx = trueDistDistribution[0][(convertedMaxNeighbour - 1)].length;
        }
        for (int dist = 0; dist < classx; dist++) {
          trueDistDistribution[spc][nbr][dist] = 0.0D;
        }
        for (int dist = 0; dist < classx; dist++) {
          if (dist < xstatistics.getEstDistDistributionSize(convertedMaxNeighbour)) {
            trueDistDistribution[spc][nbr][dist] = xstatistics.getEstDistDistribution(spc, nbr, dist);
          }                                                  
        }                                                 
        if (nbr < convertedMaxNeighbour1) {
          classx = Util.getTDclassSize();
          setTrueTDMeanofMeans(spc, nbr, xstatistics.getEstTDMeanofMeans(spc, nbr));
          for (int td = 0; td < classx; td++) {
            trueTDMeanDistribution[spc][nbr][td] = xstatistics.getEstTDMeanDistribution(spc, nbr, td);
          }
        }
        if (nbr < convertedMaxNeighbour2) {
          setTrueMDImean(spc, nbr, xstatistics.getEstMDImean(spc, nbr));
          // MDI, mingling and Dom class counts come from the other object, and this object's rows
          // must be at least that long.
          classx = xstatistics.getEstMDIdistributionSize();
          for (int mdi = 0; mdi < classx; mdi++) {
            trueMDIdistribution[spc][nbr][mdi] = xstatistics.getEstMDIdistribution(spc, nbr, mdi);
          }
          
          setTrueMing1Mean(spc, nbr, xstatistics.getEstMing1Mean(spc, nbr));
          classx = xstatistics.getEstMing1DistributionSize();
          
          for (int ming = 0; ming < classx; ming++) {
            trueMing1Distribution[spc][nbr][ming] = xstatistics.getEstMing1Distribution(spc, nbr, ming);
          }
          
          setTrueDomMean(spc, nbr, xstatistics.getEstDomMean(spc, nbr));
          classx = xstatistics.getEstDomDistributionSize();
                 
          for (int dom = 0; dom < classx; dom++) {
            trueDomDistribution[spc][nbr][dom] = xstatistics.getEstDomDistribution(spc, nbr, dom);
          }
        }
      }
      
      setTrueBasalArea(spc, xstatistics.getEstBasalArea(spc));
      setTrueSPH(spc, xstatistics.getEstSPH(spc));
      setTrueDg(spc, xstatistics.getEstDg(spc));
      
      setTrueClarkEvans(spc, xstatistics.getEstClarkEvans(spc));
      setTruePielou(spc, xstatistics.getEstPielou(spc));
      // DBH rows are grown, cleared and copied as in the self-swap, using the other object's class
      // count.
      if (xstatistics.getEstDbh_distributionSize() > trueDbh_distribution[0].length) {
        classx = xstatistics.getEstDbh_distributionSize();
        trueDbh_distribution = new double[SpeciesList.length][classx];
      } 
	  else {
        classx = trueDbh_distribution[0].length;
      }
      for (int k = 0; k < classx; k++) {
        trueDbh_distribution[spc][k] = 0D;
      }
      for (int k = 0; k < classx; k++) {
        if (k < xstatistics.getEstDbh_distributionSize()) {
          trueDbh_distribution[spc][k] = xstatistics.getEstDbh_distribution(spc, k);
        }
      }
    }
  }
  
  /**
   * Adds one sampled replication. block supplies spatial indices and distributions by SpeciesList
   * position, and xblock supplies the non-spatial values and its species list. For each species
   * found in xblock the replication count rises by one, each estimate is added to its sum, and its
   * squared difference from the population value is added to its MSE sum. Normalised class
   * distributions are added class by class. Population values must already be set, and
   * numberspecies must not exceed the SpeciesList length.
   */
  public void processReplicationValues( iSpatialAnalyser block, iNonSpatialAnalyser xblock, int numberspecies) {
       
    int maxNeighbour = samParam.getMaxNeighbour();    
    int convertedMaxNeighbour  = Util.convertMaxNeighbour(maxNeighbour,0);
    int convertedMaxNeighbour1 = Util.convertMaxNeighbour(maxNeighbour,1);
    int convertedMaxNeighbour2 = Util.convertMaxNeighbour(maxNeighbour,2);
    // Diversity sums and their squared errors grow on every call, whichever species are present.
    estShannonBA = (estShannonBA + xblock.getShannonBA());
    estShannonSPH = (estShannonSPH + xblock.getShannonSPH());
    estSimpsonBA = (estSimpsonBA + xblock.getSimpsonBA());
    estSimpsonSPH = (estSimpsonSPH + xblock.getSimpsonSPH());
    mse1ShannonBA = (mse1ShannonBA + Math.pow(xblock.getShannonBA() - trueShannonBA, 2.0D));
    mse1ShannonSPH = (mse1ShannonSPH + Math.pow(xblock.getShannonSPH() - trueShannonSPH, 2.0D));
    mse1SimpsonBA = (mse1SimpsonBA + Math.pow(xblock.getSimpsonBA() - trueSimpsonBA, 2.0D));
    mse1SimpsonSPH = (mse1SimpsonSPH + Math.pow(xblock.getSimpsonSPH() - trueSimpsonSPH, 2.0D));
    
    for (int spIndex = 0; spIndex < numberspecies; spIndex++) {
      int spc = Util.ExtSpeciesToIntSpecies(SpeciesList[spIndex], xblock.getSpeciesList());
      // A species missing from the block is skipped entirely, so its means use fewer replications
      // than those of other species.
      if (spc > -1) {
        replications[spIndex] += 1;
        for (int nbr = 0; nbr < convertedMaxNeighbour; nbr++) {
          estDistanceMean[spIndex][nbr] = 
             (estDistanceMean[spIndex][nbr] + block.getDistanceMean(spIndex, nbr));
          mse1DistanceMean[spIndex][nbr] = 
              (mse1DistanceMean[spIndex][nbr] + Math.pow(block.getDistanceMean(spIndex, nbr) - trueDistanceMean[spIndex][nbr], 2.0D));
          
          // Only classes present in both the population array and the block are added. Example: 12
          // population classes and 9 block classes add classes 0 to 8.
          int distSizeOrg = trueDistDistribution[0][(convertedMaxNeighbour - 1)].length;
          int distSizeRep = block.getDistDistributionSize(convertedMaxNeighbour);
          for (int dist = 0; dist < distSizeOrg; dist++)
          {
            if (dist < distSizeRep)
            {
              // When the block has no structural total for this species and rank nothing is added,
              // yet the replication still counts, which pulls the mean distribution toward zero.
              if (block.getSPHStructTdThD(spIndex, nbr) > 0)
              {
                estDistDistribution[spIndex][nbr][dist] += block.getDistDistributionValue(spIndex, nbr,dist)/block.getSPHStructTdThD(spIndex, nbr);
              }
              else
              {
                estDistDistribution[spIndex][nbr][dist] += 0.0D;
              }
            }
          }

          // TD means are summed with their squared errors for every mode 0 rank, and their class
          // shares are added below.
          estTD1mean[spIndex][nbr] = (estTD1mean[spIndex][nbr] + block.getTDmean(spIndex, nbr));
          mse1TD1mean[spIndex][nbr] = (mse1TD1mean[spIndex][nbr] + Math.pow(block.getTDmean(spIndex, nbr) - trueTD1mean[spIndex][nbr], 2.0D));

          distSizeOrg = Util.getTDclassSize();
          for (int td = 0; td < distSizeOrg; td++) {
            if (block.getSPHStructTdThD(spIndex, nbr) > 0) {
              estTDDistribution[spIndex][nbr][td] += block.getTDDistributionValue(spIndex, nbr, td)/block.getSPHStructTdThD(spIndex, nbr);
            } else {
              estTDDistribution[spIndex][nbr][td] += 0.0D;
            }
          }

          // Mode 1 values are added only for ranks below their own count.
          if (nbr < convertedMaxNeighbour1) {
            estTDMeanofMeans[spIndex][nbr] = (estTDMeanofMeans[spIndex][nbr] + block.getTDMeanofMeans(spIndex, nbr));
            mse1TDMeanofMeans[spIndex][nbr] = (mse1TDMeanofMeans[spIndex][nbr] + Math.pow(block.getTDMeanofMeans(spIndex, nbr) - trueTDMeanofMeans[spIndex][nbr], 2.0D));

            distSizeOrg = Util.getTDclassSize();
            for (int td = 0; td < distSizeOrg; td++) {
              if (block.getSPHStructD(spIndex, nbr) > 0) {
                estTDMeanDistribution[spIndex][nbr][td] += block.getTDmeanDistributionValue(spIndex, nbr, td)/block.getSPHStructD(spIndex, nbr);
              } else {
                estTDMeanDistribution[spIndex][nbr][td] += 0.0D;
              }
            }
          }

          if (nbr < convertedMaxNeighbour2) {
            estDomMean[spIndex][nbr] = (estDomMean[spIndex][nbr] + block.getDomMean(spIndex, nbr));
            mse1DomMean[spIndex][nbr] = (mse1DomMean[spIndex][nbr] + Math.pow(block.getDomMean(spIndex, nbr) - trueDomMean[spIndex][nbr], 2.0D));
            
            // Dom, mingling and MDI loops run to the block's class counts, which must not exceed
            // the lengths set in initialiseEstimators.
            distSizeOrg = block.getDomDistributionSize();
            for (int dom = 0; dom < distSizeOrg; dom++) {
              if (block.getSPHStructD(spIndex, nbr) > 0) {
                estDomDistribution[spIndex][nbr][dom] += block.getDomDistributionValue(spIndex, nbr, dom)/block.getSPHStructD(spIndex, nbr);
              } else {
                estDomDistribution[spIndex][nbr][dom] += 0.0D;
              }
            }

            estMing1Mean[spIndex][nbr] = (estMing1Mean[spIndex][nbr] + block.getMing1Mean(spIndex, nbr));
            mse1Ming1Mean[spIndex][nbr] = (mse1Ming1Mean[spIndex][nbr] + Math.pow(block.getMing1Mean(spIndex, nbr) - trueMing1Mean[spIndex][nbr], 2.0D));

            distSizeOrg = block.getMinglingDistributionSize();
            for (int ming = 0; ming < distSizeOrg; ming++) {
              if (block.getSPHStructS(spIndex, nbr) > 0) {
                estMing1Distribution[spIndex][nbr][ming] += block.getMinglingDistributionValue(spIndex, nbr, ming)/block.getSPHStructS(spIndex, nbr);
              } else {
                estMing1Distribution[spIndex][nbr][ming] += 0.0D;
              }
            }

            estMDImean[spIndex][nbr] = (estMDImean[spIndex][nbr] + block.getMDImean(spIndex, nbr));
            mse1MDImean[spIndex][nbr] = (mse1MDImean[spIndex][nbr] + Math.pow(block.getMDImean(spIndex, nbr) - trueMDImean[spIndex][nbr], 2.0D));

            distSizeOrg = block.getMDIdistributionSize();
            for (int mdi = 0; mdi < distSizeOrg; mdi++) {
              if (block.getSPHStructP(spIndex, nbr) > 0) {
                estMDIdistribution[spIndex][nbr][mdi] += block.getMDIdistributionValue(spIndex, nbr, mdi)/block.getSPHStructP(spIndex, nbr);
              } else {
                estMDIdistribution[spIndex][nbr][mdi] += 0.0D;
              }
            }
          }
        }

        // Non-spatial values are read at the block's own index spc, and spatial ones such as
        // Clark-Evans and Pielou at the list position spIndex.
        estNumberTreesMean[spIndex] += xblock.getSpeciesFreq(spc);
        estBasalArea[spIndex] += xblock.getBasalArea(spc);
        mse1BasalArea[spIndex] = (mse1BasalArea[spIndex] + Math.pow(xblock.getBasalArea(spc) - trueBasalArea[spIndex], 2.0D));
        estSPH[spIndex] += xblock.getSPH(spc);
        mse1SPH[spIndex] = (mse1SPH[spIndex] + Math.pow(xblock.getSPH(spc) - trueSPH[spIndex], 2.0D));
        estDg[spIndex] += xblock.getDg(spc);
        mse1Dg[spIndex] = (mse1Dg[spIndex] + Math.pow(xblock.getDg(spc) - trueDg[spIndex], 2.0D));
        estClarkEvans[spIndex] += block.getClarkEvans(spIndex);
        estPielou[spIndex] += block.getPielou(spIndex);
        mse1ClarkEvans[spIndex] = (mse1ClarkEvans[spIndex] + Math.pow(block.getClarkEvans(spIndex) - trueClarkEvans[spIndex], 2.0D));
        mse1Pielou[spIndex] = (mse1Pielou[spIndex] + Math.pow(block.getPielou(spIndex) - truePielou[spIndex], 2.0D));

        // Adds DBH shares for classes within both lengths, each divided by the species' SPH in the
        // block; a zero SPH adds nothing.
        for (int k = 0; k < estDbh_distribution[0].length; k++) {
          if (k < xblock.getDBHdistributionSize(0)) {
            if (xblock.getSPH(spc) > 0)
            {
              estDbh_distribution[spIndex][k] += xblock.getDBHdistributionValue(spIndex, k)/xblock.getSPH(spc);
            }
            else {
              estDbh_distribution[spIndex][k] += 0.0D;
            }
          }
        }
      }
    }
  }
  
  /**
   * Finishes a run. Means come first, because bias uses them; then calcMSE divides its own sums,
   * and both files are written with name placed before the fixed suffixes. Call it only once,
   * since each step divides or overwrites in place.
   */
  public void calcFinalStatsAndWriteOutputs(Parameters param, double est,double window, int choice, String name) {
	calcMeans();
    calcBias();
    calcMSE();
    writeOutput1(param, name + "_Statistics1.out", est, window, choice);
    writeOutput2(param, name + "_Statistics2.out", est,window);
  }
  
  /**
   * Creates min/max envelopes with one row per distance step. Column 0 collects minima and column
   * 1 maxima, and each starts at the value Util.initialiseMinMax returns for that column. Pair
   * arrays are created only for the number of species chosen for correlation, up to three.
   */
  public void initialiseCorrelationFunctions(Parameters param) {  	 
    int m = param.getNumberSteps();
 	
    g = new double[m][2];
    xk = new double[m][2];
    xm = new double[m][2];
    xv = new double[m][2];
    xl = new double[m][2];
    if (param.getSpeciesForCorrSize() > 0) {
      x11 = new double[m][2];
      g11 = new double[m][2];
    }
     if (param.getSpeciesForCorrSize() > 1) {
      x12 = new double[m][2];
      x22 = new double[m][2];
      g12 = new double[m][2];
      g22 = new double[m][2];
    }
    if (param.getSpeciesForCorrSize() > 2) {
      x13 = new double[m][2];
      x23 = new double[m][2];
      x33 = new double[m][2];
      g13 = new double[m][2];
      g23 = new double[m][2];
      g33 = new double[m][2];
    }
    for (int k = 0; k < m; k++) {
      for (int j = 0; j < 2; j++) {
        // One start value per column, shared by every array.
        double value = Util.initialiseMinMax(j);
        g[k][j] = value;
        xk[k][j] = value;
        xm[k][j] = value;
        xv[k][j] = value;
        xl[k][j] = value;
        if (param.getSpeciesForCorrSize() > 0) {
          x11[k][j] = value;
          g11[k][j] = value;
        }
        if (param.getSpeciesForCorrSize() > 1) {
          x12[k][j] = value;
          x22[k][j] = value;
          g12[k][j] = value;
          g22[k][j] = value;
        }
        if (param.getSpeciesForCorrSize() > 2) {
          x13[k][j] = value;
          x23[k][j] = value;
          x33[k][j] = value;
          g13[k][j] = value;
          g23[k][j] = value;
          g33[k][j] = value;
        }
      }
    }
  }
  
   /**
    * Widens each envelope step by step with one replication's functions. A negative value is
    * skipped and leaves the envelope unchanged at that step. It must follow
    * initialiseCorrelationFunctions with the same param, because the pair arrays exist only for
    * the configured species count.
    */
   public void calculateMinMaxCorrelationFunctions(Parameters param, iCorrelationFunctionsAnalyser corrAnalyser) {
	int m = param.getNumberSteps();

    for (int j = 0; j < m; j++) {
      if (corrAnalyser.getG(j) >= 0.0D) {
        g[j][0] = Math.min(corrAnalyser.getG(j),g[j][0]); 
        g[j][1] = Math.max(corrAnalyser.getG(j),g[j][1]);
      }
      if (corrAnalyser.getXk(j) >= 0.0D) {
        xk[j][0] = Math.min(corrAnalyser.getXk(j),xk[j][0]);
        xk[j][1] = Math.max(corrAnalyser.getXk(j),xk[j][1]);
      }
      if (corrAnalyser.getXm(j) >= 0.0D) {
        xm[j][0] = Math.min(corrAnalyser.getXm(j),xm[j][0]);
        xm[j][1] = Math.max(corrAnalyser.getXm(j),xm[j][1]);
      }
      if (corrAnalyser.getXv(j) >= 0.0D) {
        xv[j][0] = Math.min(corrAnalyser.getXv(j),xv[j][0]);
        xv[j][1] = Math.max(corrAnalyser.getXv(j),xv[j][1]);
      }
      if (corrAnalyser.getXl(j) >= 0.0D) {
        xl[j][0] = Math.min(corrAnalyser.getXl(j),xl[j][0]);
        xl[j][1] = Math.max(corrAnalyser.getXl(j),xl[j][1]);
      }
      // The G11 envelope is widened under the check on X11, so a negative G11 value still enters
      // it; the pairs below follow the same rule.
      if ((param.getSpeciesForCorrSize() > 0) && (corrAnalyser.getX11(j) >= 0.0D)) {
        x11[j][0] = Math.min(corrAnalyser.getX11(j), x11[j][0]);
          
        g11[j][0] = Math.min(corrAnalyser.getG11(j), g11[j][0]);
        x11[j][1] = Math.max(corrAnalyser.getX11(j), x11[j][1]);
        g11[j][1] = Math.max(corrAnalyser.getG11(j), g11[j][1]);
      }
      
      if (param.getSpeciesForCorrSize() > 1) {
        if (corrAnalyser.getX12(j) >= 0.0D) {
          x12[j][0] = Math.min(corrAnalyser.getX12(j),x12[j][0]);
          g12[j][0] = Math.min(corrAnalyser.getG12(j),g12[j][0]);
          x12[j][1] = Math.max(corrAnalyser.getX12(j),x12[j][1]);
          g12[j][1] = Math.max(corrAnalyser.getG12(j),g12[j][1]);	
        }
        if (corrAnalyser.getX22(j) >= 0.0D) {
          x22[j][0] = Math.min(corrAnalyser.getX22(j),x22[j][0]);
          g22[j][0] = Math.min(corrAnalyser.getG22(j),g22[j][0]);
          x22[j][1] = Math.max(corrAnalyser.getX22(j),x22[j][1]);
          g22[j][1] = Math.max(corrAnalyser.getG22(j),g22[j][1]);
        }
      }

      if (param.getSpeciesForCorrSize() > 2) {
        if (corrAnalyser.getX13(j) >= 0.0D) {
          x13[j][0] = Math.min(corrAnalyser.getX13(j),x13[j][0]);
          g13[j][0] = Math.min(corrAnalyser.getG13(j),g13[j][0]);
          x13[j][1] = Math.max(corrAnalyser.getX13(j),x13[j][1]);
          g13[j][1] = Math.max(corrAnalyser.getG13(j),g13[j][1]);
        }
        if (corrAnalyser.getX23(j) >= 0.0D) {
          x23[j][0] = Math.min(corrAnalyser.getX23(j),x23[j][0]);
          g23[j][0] = Math.min(corrAnalyser.getG23(j),g23[j][0]);
          x23[j][1] = Math.max(corrAnalyser.getX23(j),x23[j][1]);
          g23[j][1] = Math.max(corrAnalyser.getG23(j),g23[j][1]);
        }
        if (corrAnalyser.getX33(j) >= 0.0D) {
          x33[j][0] = Math.min(corrAnalyser.getX33(j),x33[j][0]);
          g33[j][0] = Math.min(corrAnalyser.getG33(j),g33[j][0]);
          x33[j][1] = Math.max(corrAnalyser.getX33(j),x33[j][1]);
          g33[j][1] = Math.max(corrAnalyser.getG33(j),g33[j][1]);
        }
      }
    }
  }

  /**
   * Writes one side of the envelopes as a tab-separated table with one row per step: index 0
   * writes minima and index 1 writes maxima. The file name is the path name plus _corr, the
   * suffix, _min or _max, and .out.
   */
  public void writeCorrelationFunctions(Parameters param,String suffix, int index) {
    int m = param.getNumberSteps();
    double dd = param.getStepWidth();
    char tab = '\t';


    if (index == 0) {
      suffix = suffix + "_min";
    }
    else
      suffix = suffix + "_max";
    // Example: path name run and suffix _A with index 1 give run_corr_A_max.out.
    String filename = param.getPathName() + "_corr" + suffix + ".out";
    String dummy1 = "";

    Locale locale = param.getLocale();
    // Six fixed decimals with a dot separator; 0.5 is written as .500000.
    DecimalFormat number = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "UK"));
    number.applyPattern("#.000000");
    number.setMaximumFractionDigits(6);
    number.setMinimumFractionDigits(6);
        
    // A pair column appears only when each of its species is configured and
    // Util.ExtSpeciesToIntSpecies returns a value above zero for it in SpeciesList.
    boolean n1 = (param.getSpeciesForCorrSize() > 0) && (Util.ExtSpeciesToIntSpecies(param.getSpeciesForCorr(0), SpeciesList) > 0);
    boolean n2 = (param.getSpeciesForCorrSize() > 1) && (Util.ExtSpeciesToIntSpecies(param.getSpeciesForCorr(1), SpeciesList) > 0);
    boolean n3 = (param.getSpeciesForCorrSize() > 2) && (Util.ExtSpeciesToIntSpecies(param.getSpeciesForCorr(2), SpeciesList) > 0);
       
    try (BufferedWriter os = new BufferedWriter(new FileWriter(filename))) {
      os.write("r" + tab);

      os.write("g(r)" + tab);
      os.write("L(r)" + tab);
      os.write("k(r)" + tab);
      os.write("ga(r)" + tab);
      os.write("Lmm(r)" + tab);

      // Column order: five stand columns, then the p columns 11, 12, 22, 13, 23 and 33 as
      // available, then the g columns in that order. Names join the two species codes, so codes 3
      // and 7 give p37(r), and the data loop writes values under the same conditions in the same
      // order.
      if (n1) {
        os.write("p" + param.getSpeciesForCorr(0) + param.getSpeciesForCorr(0) + "(r)" + tab);
      }
      if (n1 && n2) {
        os.write("p" + param.getSpeciesForCorr(0) + param.getSpeciesForCorr(1) + "(r)" + tab);
      }
      if (n2) {
        os.write("p" + param.getSpeciesForCorr(1) + param.getSpeciesForCorr(1) + "(r)" + tab);
      }
      if (n1 && n3) {
        os.write("p" + param.getSpeciesForCorr(0) + param.getSpeciesForCorr(2) + "(r)" + tab);
      }
      if (n2 && n3) {
        os.write("p" + param.getSpeciesForCorr(1) + param.getSpeciesForCorr(2) + "(r)" + tab);
      }
      if (n3) {
        os.write("p" + param.getSpeciesForCorr(2) + param.getSpeciesForCorr(2) + "(r)" + tab);
      }
      
      if (n1) {
        os.write("g" + param.getSpeciesForCorr(0) + param.getSpeciesForCorr(0) + "(r)" + tab);
      }
      if (n1 && n2) {
        os.write("g" + param.getSpeciesForCorr(0) + param.getSpeciesForCorr(1) + "(r)" + tab);
      }
      if (n2) {
        os.write("g" + param.getSpeciesForCorr(1) + param.getSpeciesForCorr(1) + "(r)" + tab);
      }
      if (n1 && n3) {
        os.write("g" + param.getSpeciesForCorr(0) + param.getSpeciesForCorr(2) + "(r)" + tab);
      }
      if (n2 && n3) {
        os.write("g" + param.getSpeciesForCorr(1) + param.getSpeciesForCorr(2) + "(r)" + tab);
      }
      if (n3) {
        // The g33 header and value carry no trailing tab, while every other header and value ends
        // with one.
        os.write("g" + param.getSpeciesForCorr(2) + param.getSpeciesForCorr(2) + "(r)");
      }
      
      os.newLine();
      
      for (int k = 0; k < m; k++) {
        // The distance of step k is k+1 times the step width; with width 0.5 the rows start at
        // 0.5, 1.0 and 1.5.
        double r = (k + 1) * dd;
        os.write(number.format(r) + tab);
        os.write(number.format(g[k][index]) + tab);
        
        os.write(number.format(xk[k][index]) + tab);
        os.write(number.format(xm[k][index]) + tab);
        os.write(number.format(xv[k][index]) + tab);
        os.write(number.format(xl[k][index]) + tab);

        if (n1) {
          os.write(number.format(x11[k][index]) + tab);
        }
        if (n1 && n2) {
          os.write(number.format(x12[k][index]) + tab);
        }
        if (n2) {
          os.write(number.format(x22[k][index]) + tab);
        }
        if (n1 && n3) {
          os.write(number.format(x13[k][index]) + tab);
        }
        if (n2 && n3) {
          os.write(number.format(x23[k][index]) + tab);
        }
        if (n3) {
          os.write(number.format(x33[k][index]) + tab);
        }
        if (n1) {
          os.write(number.format(g11[k][index]) + tab);
        }
        if (n1 && n2) {
          os.write(number.format(g12[k][index]) + tab);
        }
        if (n2) {
          os.write(number.format(g22[k][index]) + tab);
        }
        if (n1 && n3) {
          os.write(number.format(g13[k][index]) + tab);
        }
        if (n2 && n3) {
          os.write(number.format(g23[k][index]) + tab);
        }
        if (n3) {
          os.write(number.format(g33[k][index]));
        }
        os.newLine();
      }
      os.close();
      dummy1 = ResourceBundle.getBundle("MyResource", locale).getString("Corr_output_saved") + " ";
      notifyObservers(dummy1 + filename + "." + "\n", false);
    }
    catch (Exception e) {
      // The exception is printed to standard output, and the observer message does not name the
      // file.
      System.out.println(e);
      dummy1 = ResourceBundle.getBundle("MyResource", locale).getString("Problem_with_corr_file") + " ";
      notifyObservers(dummy1 + "\n", true);
    }
  }
  
   /**
    * Uses the envelope layout of the correlation functions for the Dij arrays, where d12 and d21
    * hold the two orders of the same species pair.
    */
   public void initialiseDijFunctions(Parameters param) {  	 
    int m = param.getNumberSteps();
 	
    if (param.getSpeciesForCorrSize() > 0) {
      d11 = new double[m][2];
    }
     if (param.getSpeciesForCorrSize() > 1) {
      d12 = new double[m][2];
	  d21 = new double[m][2];
      d22 = new double[m][2];
	}
    if (param.getSpeciesForCorrSize() > 2) {
      d13 = new double[m][2];
      d31 = new double[m][2];
      d23 = new double[m][2];
      d32 = new double[m][2];
      d33 = new double[m][2];
    }
    for (int k = 0; k < m; k++) {
      for (int j = 0; j < 2; j++) {
        double value = Util.initialiseMinMax(j);
        if (param.getSpeciesForCorrSize() > 0) {
          d11[k][j] = value;
        }
        if (param.getSpeciesForCorrSize() > 1) {
          d12[k][j] = value;
          d21[k][j] = value;
          d22[k][j] = value;
        }
        if (param.getSpeciesForCorrSize() > 2) {
          d13[k][j] = value;
          d31[k][j] = value;
          d23[k][j] = value;
          d32[k][j] = value;
          d33[k][j] = value;
        }
      }
    }
  }
  
   /**
    * Each Dij array is widened only when its own value is non-negative; it must follow
    * initialiseDijFunctions with the same param.
    */
   public void calculateMinMaxDijFunctions(Parameters param, iCorrelationFunctionsAnalyser corrAnalyser) {
	int m = param.getNumberSteps();

    for (int j = 0; j < m; j++) {
      if ((param.getSpeciesForCorrSize() > 0) && (corrAnalyser.getD11(j) >= 0.0D)) {
        d11[j][0] = Math.min(corrAnalyser.getD11(j),d11[j][0]); 
        d11[j][1] = Math.max(corrAnalyser.getD11(j),d11[j][1]);
      }
      
      if (param.getSpeciesForCorrSize() > 1) {
        if (corrAnalyser.getD12(j) >= 0.0D) {
          d12[j][0] = Math.min(corrAnalyser.getD12(j),d12[j][0]);
          d12[j][1] = Math.max(corrAnalyser.getD12(j),d12[j][1]);
        }
        if (corrAnalyser.getD21(j) >= 0.0D) {
          d21[j][0] = Math.min(corrAnalyser.getD21(j),d21[j][0]);
          d21[j][1] = Math.max(corrAnalyser.getD21(j),d21[j][1]);
        }
        if (corrAnalyser.getD22(j) >= 0.0D) {
          d22[j][0] = Math.min(corrAnalyser.getD22(j),d22[j][0]);
          d22[j][1] = Math.max(corrAnalyser.getD22(j),d22[j][1]);
        }
      }

      if (param.getSpeciesForCorrSize() > 2) {
        if (corrAnalyser.getD13(j) >= 0.0D) {
          d13[j][0] = Math.min(corrAnalyser.getD13(j),d13[j][0]);
          d13[j][1] = Math.max(corrAnalyser.getD13(j),d13[j][1]);
        }
        if (corrAnalyser.getD31(j) >= 0.0D) {
          d31[j][0] = Math.min(corrAnalyser.getD31(j),d31[j][0]);
          d31[j][1] = Math.max(corrAnalyser.getD31(j),d31[j][1]);
        }
        if (corrAnalyser.getD23(j) >= 0.0D) {
          d23[j][0] = Math.min(corrAnalyser.getD23(j),d23[j][0]);
          d23[j][1] = Math.max(corrAnalyser.getD23(j),d23[j][1]);
        }
        if (corrAnalyser.getD32(j) >= 0.0D) {
          d32[j][0] = Math.min(corrAnalyser.getD32(j),d32[j][0]);
          d32[j][1] = Math.max(corrAnalyser.getD32(j),d32[j][1]);
	    }
	    if (corrAnalyser.getD33(j) >= 0.0D) {
          d33[j][0] = Math.min(corrAnalyser.getD33(j),d33[j][0]);
          d33[j][1] = Math.max(corrAnalyser.getD33(j),d33[j][1]);
        }  
      }
    }
  }

  /**
   * Uses the layout of writeCorrelationFunctions with _dij in the file name; for each pair the ab
   * column comes before the ba column.
   */
  public void writeDijFunctions(Parameters param,String suffix, int index) {
    int m = param.getNumberSteps();
    double dd = param.getStepWidth();
    char tab = '\t';


    if (index == 0) {
      suffix = suffix + "_min";
	}
    else {
      suffix = suffix + "_max";
    }
	String filename = param.getPathName() + "_dij" + suffix + ".out";
    String dummy1 = "";

    Locale locale = param.getLocale();
    DecimalFormat number = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "UK"));
    number.applyPattern("#.000000");
    number.setMaximumFractionDigits(6);
    number.setMinimumFractionDigits(6);
        
    // Column flags follow the same rule as in writeCorrelationFunctions.
    boolean n1 = (param.getSpeciesForCorrSize() > 0) && (Util.ExtSpeciesToIntSpecies(param.getSpeciesForCorr(0), SpeciesList) > 0);
    boolean n2 = (param.getSpeciesForCorrSize() > 1) && (Util.ExtSpeciesToIntSpecies(param.getSpeciesForCorr(1), SpeciesList) > 0);
    boolean n3 = (param.getSpeciesForCorrSize() > 2) && (Util.ExtSpeciesToIntSpecies(param.getSpeciesForCorr(2), SpeciesList) > 0);
    
    try (BufferedWriter os = new BufferedWriter(new FileWriter(filename))) {
      os.write("r" + tab);
      if (n1) {
        os.write("D" + param.getSpeciesForCorr(0) + param.getSpeciesForCorr(0) + "(r)" + tab);
      } 
	  if (n1 && n2) {
        os.write("D" + param.getSpeciesForCorr(0) + param.getSpeciesForCorr(1) + "(r)" + tab);
        os.write("D" + param.getSpeciesForCorr(1) + param.getSpeciesForCorr(0) + "(r)" + tab);
      }
      if (n2) {
        os.write("D" + param.getSpeciesForCorr(1) + param.getSpeciesForCorr(1) + "(r)" + tab);
      }
      if (n1 && n3) {
        os.write("D" + param.getSpeciesForCorr(0) + param.getSpeciesForCorr(2) + "(r)" + tab);
        os.write("D" + param.getSpeciesForCorr(2) + param.getSpeciesForCorr(0) + "(r)" + tab);
      }
      if (n2 && n3) {
        os.write("D" + param.getSpeciesForCorr(1) + param.getSpeciesForCorr(2) + "(r)" + tab);
        os.write("D" + param.getSpeciesForCorr(2) + param.getSpeciesForCorr(1) + "(r)" + tab);
      }
      if (n3) {
        os.write("D" + param.getSpeciesForCorr(2) + param.getSpeciesForCorr(2) + "(r)" + tab);
      }
      os.newLine();
      
      for (int k = 0; k < m; k++) {
        // Step distances are computed as in writeCorrelationFunctions, so rows in both files line
        // up by step.
        double r = (k + 1) * dd;
        os.write(number.format(r) + tab);

        if (n1) {
          os.write(number.format(d11[k][index]) + tab);
        }
        if (n1 && n2) {
          os.write(number.format(d12[k][index]) + tab);
          os.write(number.format(d21[k][index]) + tab);
        }
        if (n2) {
          os.write(number.format(d22[k][index]) + tab);
        }
        if (n1 && n3) {
          os.write(number.format(d13[k][index]) + tab);
          os.write(number.format(d31[k][index]) + tab);
        }
        if (n2 && n3) {
          os.write(number.format(d23[k][index]) + tab);
          os.write(number.format(d32[k][index]) + tab);
        }
        if (n3) {
          os.write(number.format(d33[k][index]) + tab);
        }
        os.newLine();
      }
      os.close();
          
      dummy1 = ResourceBundle.getBundle("MyResource", locale).getString("Dij_output_saved") + " ";
      notifyObservers(dummy1 + filename + "." + "\n", false);
    }
    catch (Exception e) {
      System.out.println(e);
      dummy1 = ResourceBundle.getBundle("MyResource", locale).getString("Problem_with_dij_file") + " ";
      notifyObservers(dummy1 + "\n", true);
    }
  }

  /**
   * Valid only after transferPopulationStatistics, and only for ranks below the mode 0 count.
   */
  public double getMinDistance(int i) {
    return minDistance[i];
  }

  /**
   * red marks error messages, as the failure branches of the write methods use it.
   */
  public void notifyObservers(String text, boolean red) {
    observable.notifyObservers(text, red);
  }

  /**
   * Observers added here receive every later status message from the write methods.
   */
  public void registerObserver(Observer o) {
    observable.registerObserver(o);
  }  
}
