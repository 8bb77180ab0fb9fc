package velvadex.mon.crancod;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Every species-indexed array built here has row 0 for all trees and rows 1 to n for the species
 * codes returned by param.getSpeciesForCorr, in that order. A tree adds to its species row only
 * when Util.findSpecies accepts its code.
 */
public class cSpatialAnalyser implements iSpatialAnalyser
{
	/**
	 * Receives every status and error message. It is created once in the constructor, with this
	 * analyser passed to it, and notifyObservers and registerObserver both go through it.
	 */
	iObservable observable;
	/**
	 * Filled by calcTDistribution when its attribute is "d". Each cell, per row and neighbour
	 * offset, first holds a rep-factor-weighted sum of tree values and is then divided by that
	 * cell's summed weight.
	 */
	private double[][] TDmean; // species, neighbour
	/**
	 * Set by calcDiffExpectationValues when the suffix is "d", with one value per row; that method
	 * traces the calculation with numbers.
	 */
	private double[] TDmeanExp; // expectation values
	/**
	 * Computed only at the neighbour count param.getNeighbourTdThD(). -999 marks a row whose
	 * summed weight is not above 1.
	 */
	private double[] SDTDmean;
	private double[] THmean; 
	private double[] THmeanExp; 
	/**
	 * Each class cell holds a rep-factor sum divided by the number of plots, so it is an average
	 * per plot. The writer divides it by the matching SPHStruct value, which gives the share of
	 * weighted trees in that class.
	 */
	private double[][][] TDDistribution; // species, neighbour, xclass
	private double[][] THDistribution; // species, xclass
	private double[][][] DistDistribution; // species, neighbour, xclass
	private double[][] DistanceMean;
	private double[] SDDistanceMean;
	/**
	 * Filled by calcTDMeanDistribution when its attribute is "d". It uses the same weighted-mean
	 * scheme as TDmean, but over each tree's getTDmean values and with the SPHStructD weights.
	 */
	private double[][] TDMeanofMeans; // species, neighbour
	private double[] SDTDMeanofMeans;
	private double[] THMeanofMeans; 
	private double[][][] TDMeanDistribution; // species, neighbour, xclass
	private double[][] THMeanDistribution; // species, xclass
	/**
	 * The class axis length is set on each call from the largest MPd ratio found, so it can change
	 * from one calcMPIDistribution run to the next.
	 */
	private double[][][] MPIdistribution; // species, neighbour, xclass
	private double[][] MPImean;
	private double[] SDMPImean;
	/**
	 * calcUAIDistribution sizes it with param.getNeighbourPosition()+1 classes. It has no
	 * neighbour axis, because UAI is read for one neighbour count only.
	 */
	private double[][] UAIdistribution; // species, xclass
	private double[] UAImean;
	private double[] SDUAImean;
	/**
	 * The class index is the tree's MDI rounded to the nearest integer rather than a normalised
	 * class. Values must therefore lie between 0 and the end of the class axis.
	 */
	private double[][][] MDIdistribution; // species, neighbour, xclass
	private double[][] MDImean;
	private double[] SDMDImean;
	/**
	 * Weighted means of getMing1 per row and neighbour offset. Row 0 and the species rows both use
	 * rep factor slot 3 with neighbour definition 0.
	 */
	private double[][] Ming1Mean; // species, neighbour
	private double[] Ming1MeanExp; // expectation value
	private double[] SDMing1Mean;
	private double[][][] Ming1Distribution; // species, neighbour, xclass
	/**
	 * Holds the Numeric.hyper values for classes 0 to param.getNeighbourSpecies(). Row 0 is the
	 * species values averaged by each species' share of trees.
	 */
	private double[][] Ming1DistributionExp; // species, xclass, expectation values
	private double[][] DomMean; // species, neighbour
	private double[] SDDomMean;
	private double[][][] DomDistribution; // species, neighbour, xclass
	private double[] HDomMean; 
	private double[][] HDomDistribution; // species, xclass
	/**
	 * No method here computes Clark-Evans or Pielou values. They arrive only through the setters,
	 * after the initialise methods have allocated the arrays with one slot per row.
	 */
	private double[] ClarkEvans; // species,
	private double[] SDClarkEvans; // species,
	private double[] Pielou; // species,
	private double[] SDPielou; // species,
	/**
	 * Joint counts of mingling class and DBH dominance class per row, averaged per plot and filled
	 * by calcMinglingDominance.
	 */
	private double[][][] Ming1Domdistribution; // species, mingling class, dominance class
	/**
	 * Number of trees whose rep factor is positive. The SPH counterpart holds the summed rep
	 * factor divided by the plot count, and the same pair layout repeats for the P, S, D, TdThD
	 * and SD arrays below.
	 */
	private int[] TreeStruct1; // species
	private double[] SPHStruct1; // species
	/**
	 * Reallocated by calcUAIDistribution with one column and by calcMDIDistribution with one
	 * column per neighbour offset. Whichever of the two runs later decides what the writer reads.
	 */
	private int[][] TreeStructP; // species, neighbour
	private double[][] SPHStructP; // species, neighbour
	private int[][] TreeStructS; // species, neighbour
	private double[][] SPHStructS; // species, neighbour
	/**
	 * Reallocated and refilled by calcDomDistribution, calcTDMeanDistribution and
	 * calcMPIDistribution, each in its own pass over rep factor slot 4. Only the counts from the
	 * latest call survive.
	 */
	private int[][] TreeStructD; // species, neighbour
	private double[][] SPHStructD; // species, neighbour
	/**
	 * Shared by calcTDistribution and calcDistanceDistribution. Both fill it from rep factor slot
	 * 5, and the values from the latest call remain.
	 */
	private int[][] TreeStructTdThD; // species, neighbour
	private double[][] SPHStructTdThD; // species, neighbour
	private int[] TreeStructSD; // species
	private double[] SPHStructSD; // species
	/**
	 * The largest neighbour distance seen per neighbour slot over all trees.
	 * calcDistanceDistribution sets it, and the writer uses it again to size the distance classes.
	 */
	private double[] maxDistance; // neighbour
	/**
	 * Set by calcMPIDistribution and read by the writer as the highest MPI class to print.
	 */
	private int maxMPIclass = 0;
	/**
	 * Each slot starts at 1e6 so that the first tree's distance replaces it through Math.min.
	 */
	private double[] minDistance; // neighbour
	/**
	 * Species codes in which index 0 stands for all species. Species loops here start at 1, and
	 * the parallel SpeciesFreq array uses index 0 as the total tree count.
	 */
	private int[] SpeciesList; // species position (is included)
	private int[] SpeciesFreq; // frequency of species (number of trees)

	public cSpatialAnalyser()
	{
		observable = new cObservable(this);
	}

	@Override
	public void setSpeciesList(int[] speciesList)
	{
		// Stores a copy, so later changes to the caller's array do not reach this analyser.
		this.SpeciesList = speciesList.clone();
	}

	@Override
	public void setSpeciesFreq(int[] speciesFreq)
	{
		this.SpeciesFreq = speciesFreq.clone();
	}

	@Override
	public double getClarkEvans(int i)
	{
		return this.ClarkEvans[i];
	}

	@Override
	public void setClarkEvans(int i, double value)
	{
		this.ClarkEvans[i] = value;
	}

	@Override
	public double getDistanceMean(int species, int neighbour)
	{
		return this.DistanceMean[species][neighbour];
	}

	@Override
	public double getDomMean(int species, int neighbour)
	{
		return this.DomMean[species][neighbour];
	}

	@Override
	public double getMPImean(int species, int neighbour)
	{
		return this.MPImean[species][neighbour];
	}

	@Override
	public double getMing1Mean(int species, int neighbour)
	{
		return this.Ming1Mean[species][neighbour];
	}

	@Override
	public double getTDmean(int species, int neighbour)
	{
		return this.TDmean[species][neighbour];
	}

	@Override
	public double getTDMeanofMeans(int species, int neighbour)
	{
		return this.TDMeanofMeans[species][neighbour];
	}

	@Override
	public double getUAImean(int species)
	{
		return this.UAImean[species];
	}

	@Override
	public double getMDImean(int species, int neighbour)
	{
		return this.MDImean[species][neighbour];
	}

	@Override
	public double getMaxDistance(int neighbour)
	{
		return this.maxDistance[neighbour];
	}

	@Override
	public double getMinDistance(int neighbour)
	{
		return this.minDistance[neighbour];
	}

	@Override
	public double getPielou(int i)
	{
		return this.Pielou[i];
	}

	@Override
	public void setPielou(int i, double value)
	{
		this.Pielou[i] = value;
	}

	@Override
	public void setSDClarkEvans(int i, double value)
	{
		this.SDClarkEvans[i] = value;
	}

	@Override
	public void setSDPielou(int i, double value)
	{
		this.SDPielou[i] = value;
	}

	@Override
	public double[][][] cloneTDDistribution()
	{
		// Array clone copies only the outer level. The inner arrays returned are the same objects
		// this analyser keeps, so writing through the result changes the stored distribution. The
		// other clone methods behave the same way.
		return this.TDDistribution.clone();
	}

	@Override
	public double[][][] cloneDistDistribution()
	{
		return this.DistDistribution.clone();
	}

	@Override
	public double[][][] cloneTDMeanDistribution()
	{
		return this.TDMeanDistribution.clone();
	}

	@Override
	public double[][] cloneUAIdistribution()
	{
		return this.UAIdistribution.clone();
	}

	@Override
	public double[][][] cloneMDIdistribution()
	{
		return this.MDIdistribution.clone();
	}

	@Override
	public double[][][] cloneMing1Distribution()
	{
		return this.Ming1Distribution.clone();
	}

	@Override
	public double[][][] cloneDomDistribution()
	{
		return this.DomDistribution.clone();
	}

	@Override
	public double[][][] cloneMPIdistribution()
	{
		return this.MPIdistribution.clone();
	}

	@Override
	public double getSPHStructP(int species, int neighbour)
	{
		return this.SPHStructP[species][neighbour];
	}

	@Override
	public double getSPHStructS(int species, int neighbour)
	{
		return this.SPHStructS[species][neighbour];
	}

	@Override
	public double getSPHStructTdThD(int species, int neighbour)
	{
		return this.SPHStructTdThD[species][neighbour];
	}

	@Override
	public double getSPHStructD(int species, int neighbour)
	{
		return this.SPHStructD[species][neighbour];
	}

	@Override
	public double getTDmeanDistributionValue(int species, int neighbour, int xclass)
	{
		return this.TDMeanDistribution[species][neighbour][xclass];
	}

	@Override
	public double[][][] cloneMing1Domdistribution()
	{
		return this.Ming1Domdistribution.clone();
	}

	@Override
	public double getTDDistributionValue(int species, int neighbour, int xclass)
	{
		return this.TDDistribution[species][neighbour][xclass];
	}

	@Override
	public void initialiseClarkEvansIndex(int numberSpecies)
	{
		this.ClarkEvans = new double[numberSpecies];
		for (int i = 0; i < numberSpecies; i++)
		{
			this.ClarkEvans[i] = 0.0;
		}
	}

	@Override
	public void initialiseSDClarkEvansIndex(int numberSpecies)
	{
		this.SDClarkEvans = new double[numberSpecies];
		for (int i = 0; i < numberSpecies; i++)
		{
			this.SDClarkEvans[i] = 0.0;
		}
	}

	@Override
	public void initialisePielouIndex(int numberSpecies)
	{
		this.Pielou = new double[numberSpecies];
		for (int i = 0; i < numberSpecies; i++)
		{
			this.Pielou[i] = 0.0;
		}
	}

	@Override
	public void initialiseSDPielouIndex(int numberSpecies)
	{
		this.SDPielou = new double[numberSpecies];
		for (int i = 0; i < numberSpecies; i++)
		{
			this.SDPielou[i] = 0.0;
		}
	}

	@Override
	public double getDistDistributionValue(int species, int neighbour, int xclass)
	{
		return this.DistDistribution[species][neighbour][xclass];
	}

	@Override
	public double getDomDistributionValue(int species, int neighbour, int xclass)
	{
		return this.DomDistribution[species][neighbour][xclass];
	}

	@Override
	public int getDomDistributionSize()
	{
		// Reads the class count from row 0 at neighbour offset 0. Every row and offset from one
		// call share that length. calcDomDistribution must have built the array first.
		return this.DomDistribution[0][0].length;
	}

	@Override
	public int getDistDistributionSize(int maxNeighbour)
	{
		// if no plots are loaded
		int test = this.SpeciesList.length;
		// With an empty species list the method returns that list's length, 0, without touching
		// DistDistribution, which may not exist yet.
		if (this.SpeciesList.length > 0)
		{
			// maxNeighbour - 1 is used as a neighbour offset. maxNeighbour must therefore be at
			// least 1 and no larger than the offsets calcDistanceDistribution allocated.
			test = this.DistDistribution[0][maxNeighbour - 1].length;
		}
		return test;
	}

	@Override
	public int getMPIdistributionSize()
	{
		return this.MPIdistribution[0][0].length;
	}

	@Override
	public double getMPIdistributionValue(int species, int neighbour, int xclass)
	{
		return this.MPIdistribution[species][neighbour][xclass];
	}

	@Override
	public double getMinglingDistributionValue(int species, int neighbour, int xclass)
	{
		return this.Ming1Distribution[species][neighbour][xclass];
	}

	@Override
	public int getMinglingDistributionSize()
	{
		return this.Ming1Distribution[0][0].length;
	}

	@Override
	public double getMDIdistributionValue(int species, int neighbour, int xclass)
	{
		return this.MDIdistribution[species][neighbour][xclass];
	}

	@Override
	public int getMDIdistributionSize()
	{
		return this.MDIdistribution[0][0].length;
	}

	@Override
	public double getUAIdistributionValue(int species, int xclass)
	{
		return this.UAIdistribution[species][xclass];
	}

	@Override
	public void checkMinusSamplingNeighbourDependent(ArrayList plots, int neighbour, int diversity, int edgeCorrection, int neighbourDef)
	{
		// Casts each list element to Area2D and asks it to redo its edge-tree selection for the
		// given neighbour count and diversity code. The calc methods call this before each pass
		// over the trees when edge correction is 4 or 5.
		for (int i = 0; i < plots.size(); i++)
		{
			Area2D plot = (Area2D) plots.get(i);
			plot.selectEdgeTrees45(neighbour, diversity, edgeCorrection, neighbourDef);
		}
	}

	@Override
	public void calcMinglingDistribution(ArrayList plots, Parameters param)
	{
		// Plot count used to turn rep-factor sums into per-plot averages. It stays 1 for an empty
		// list, so the later divisions never divide by zero.
		int counter = 1;
		// if no plots are loaded
		if (plots.size() > 0)
		{
			counter = plots.size();
		}

		int maxNeighbour = param.getMaxNeighbour();
		int minNeighbour = 3;
		// include reference for position/central tree
		int convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour, 2);

		int xccls = 0;
		int minneigh = 0;
		// Util supplies the highest neighbour count to loop to and the first one. That first count
		// becomes minNeighbour, so the offset neighbour - minNeighbour is 0 on the first pass.
		xccls = Util.getMaxClass(maxNeighbour, minNeighbour, param.getNeighbourSpecies());
		minneigh = Util.getLoopStart(maxNeighbour, minNeighbour, param.getNeighbourSpecies());
		minNeighbour = minneigh;
		int maxClass = xccls;

		// number of species required: 1 + number of species
		int numberSpecies = param.getSpeciesForCorrSize() + 1;
		// Maps rows to species: slot 0 holds 0 for the all-species row, and slot k holds the k-th
		// species chosen in the parameters. Util.ExtSpeciesToIntSpecies looks a tree's code up in
		// this list.
		int[] xSpeciesList = new int[numberSpecies];
		xSpeciesList[0] = 0; // all species are first
		for (int i = 0; i < param.getSpeciesForCorrSize(); i++)
		{
			xSpeciesList[i + 1] = param.getSpeciesForCorr(i);
		}
		// The class axis has xccls+1 slots, one for each class from 0 up to the largest neighbour
		// count the loop reaches.
		this.Ming1Distribution = new double[numberSpecies][convertedMaxNeighbour][maxClass + 1];
		this.Ming1Mean = new double[numberSpecies][convertedMaxNeighbour];
		this.SDMing1Mean = new double[numberSpecies];
		this.SPHStructS = new double[numberSpecies][convertedMaxNeighbour];
		this.TreeStructS = new int[numberSpecies][convertedMaxNeighbour];

		// set all values to zero
		for (int i = 0; i < numberSpecies; i++)
		{
			for (int j = 0; j < convertedMaxNeighbour; j++)
			{
				this.Ming1Mean[i][j] = 0.0;
				this.TreeStructS[i][j] = 0;
				this.SPHStructS[i][j] = 0.0;
				for (int k = 0; k < maxClass + 1; k++)
				{
					this.Ming1Distribution[i][j][k] = 0.0;
				}
			}
			this.SDMing1Mean[i] = 0.0;
		}

		// Mingling reads rep factors and values with definition 0 for the species rows as well.
		// The other calc methods use param.getDefNeighbourSpec() for those rows instead.
		int nnDef = 0; // not from "from center trees"
		// Makes one full pass over all trees for each neighbour count. Edge selection is redone
		// first, because it takes that count as its argument.
		for (int neighbour = minneigh; neighbour < xccls + 1; neighbour++)
		{
			if (param.getEdgeCorrection() == 4 || param.getEdgeCorrection() == 5)
			{
				checkMinusSamplingNeighbourDependent(plots, neighbour, 2, param.getEdgeCorrection(), nnDef);
			}
			// A fresh iterator is needed on every pass, since the previous one is exhausted.
			CompositeIterator it = new CompositeIterator(plots.iterator());
			while (it.hasNext())
			{
				myIterator analysable = (myIterator) it.next();
				if (analysable instanceof iTree)
				{
					SpatialTree tree = (SpatialTree) analysable;
					boolean speciesAllowed = Util.findSpecies(tree.getSpecies(), param);
					int species = Util.ExtSpeciesToIntSpecies(tree.getSpecies(), xSpeciesList);
					// select always common repfactor0
					if (tree.getRepFactor(3, nnDef) > 0)
					{
						// Tree counts and weight sums are gathered at every neighbour offset, but
						// the squared sums for the standard error only at
						// param.getNeighbourSpecies().
						this.TreeStructS[0][neighbour - minNeighbour]++;
					}
					this.SPHStructS[0][neighbour - minNeighbour] = this.SPHStructS[0][neighbour - minNeighbour] + tree.getRepFactor(3, nnDef);
					this.Ming1Mean[0][neighbour - minNeighbour] = this.Ming1Mean[0][neighbour - minNeighbour]
							+ tree.getMing1(neighbour - minNeighbour) * tree.getRepFactor(3, nnDef);
					// Squared weighted values feed the standard error: for a tree with weight w
					// and value x, the sum grows by (x*w)^2.
					if (neighbour == param.getNeighbourSpecies())
					{
						if (speciesAllowed)
						{
							this.SDMing1Mean[species] = this.SDMing1Mean[species] + Math.pow(tree.getMing1(neighbour - minNeighbour) * tree.getRepFactor(3, nnDef), 2);
						}
						this.SDMing1Mean[0] = this.SDMing1Mean[0] + Math.pow(tree.getMing1(neighbour - minNeighbour) * tree.getRepFactor(3, nnDef), 2);
					}

					// distribution Mingling
					int classx = Util.NormToClass(tree.getMing1(neighbour - minNeighbour), neighbour);
					// Divides by the plot count as it goes, so after the pass each class holds
					// weight per plot. With 4 plots, a tree with rep factor 2 adds 0.5.
					this.Ming1Distribution[0][neighbour - minNeighbour][classx] = this.Ming1Distribution[0][neighbour - minNeighbour][classx] + tree.getRepFactor(3, nnDef) / counter;
					if (speciesAllowed)
					{
						if (tree.getRepFactor(3, nnDef) > 0)
						{
							this.TreeStructS[species][neighbour - minNeighbour]++;
						}
						this.SPHStructS[species][neighbour - minNeighbour] = this.SPHStructS[species][neighbour - minNeighbour] + tree.getRepFactor(3, nnDef);
						this.Ming1Mean[species][neighbour - minNeighbour] = this.Ming1Mean[species][neighbour - minNeighbour]
								+ tree.getMing1(neighbour - minNeighbour) * tree.getRepFactor(3, nnDef);
						this.Ming1Distribution[species][neighbour - minNeighbour][classx] = this.Ming1Distribution[species][neighbour - minNeighbour][classx]
								+ tree.getRepFactor(3, nnDef) / counter;
					}
				}
			}
			// Finishes each row for this neighbour offset in a fixed order. The standard error
			// comes first because it needs the mean while it is still a weighted sum; then comes
			// the mean, and last the weight divided by the plot count.
			for (int i = 0; i < numberSpecies; i++)
			{
				if (this.SPHStructS[i][neighbour - minNeighbour] > 0)
				{
					if (neighbour == param.getNeighbourSpecies())
					{
						// With summed weight W, weighted sum S and squared sum Q, the result is
						// sqrt((Q - S^2/W) / (W(W-1))). Two trees of weight 1 with values 0 and 1
						// give Q=1, S=1 and W=2, so sqrt(0.5/2)=0.5, and the mean is 0.5.
						if (this.SPHStructS[i][neighbour - minNeighbour] > 1)
						{
							this.SDMing1Mean[i] = Math.sqrt((this.SDMing1Mean[i] - Math.pow(this.Ming1Mean[i][neighbour - minNeighbour], 2)
									/ this.SPHStructS[i][neighbour - minNeighbour])
									/ (this.SPHStructS[i][neighbour - minNeighbour] * (this.SPHStructS[i][neighbour - minNeighbour] - 1)));
						}
						else
						{
							// Reached when the summed weight is above 0 but not above 1, where
							// W(W-1) is not positive.
							this.SDMing1Mean[i] = -999.0; // missing values
						}
					}
					this.Ming1Mean[i][neighbour - minNeighbour] = this.Ming1Mean[i][neighbour - minNeighbour] / this.SPHStructS[i][neighbour - minNeighbour];
				}
				// Runs for every row, even one with no weight, so SPHStructS always ends as the
				// per-plot average that the writer divides the class counts by.
				this.SPHStructS[i][neighbour - minNeighbour] = this.SPHStructS[i][neighbour - minNeighbour] / counter;
			}
		}

	}

	@Override
	public void calcMinglingExpectationValues(Parameters param)
	{
		// number of species required: 1 + number of species
		int numberSpecies = param.getSpeciesForCorrSize() + 1;
		// setSpeciesList and setSpeciesFreq must have run before this method, since the loop below
		// reads both arrays.
		int[] xSpeciesList = new int[numberSpecies];
		xSpeciesList[0] = 0; // all species are first
		for (int i = 0; i < param.getSpeciesForCorrSize(); i++)
		{
			xSpeciesList[i + 1] = param.getSpeciesForCorr(i);
		}
		// The class axis covers 0 to param.getNeighbourSpecies(), the same classes the writer
		// labels j/n.
		this.Ming1DistributionExp = new double[numberSpecies][param.getNeighbourSpecies() + 1];
		this.Ming1MeanExp = new double[numberSpecies];
		for (int i = 0; i < numberSpecies; i++)
		{
			for (int j = 0; j < param.getNeighbourSpecies() + 1; j++)
			{
				this.Ming1DistributionExp[i][j] = 0.0;
			}
		}

		double valueSpeciesSpecific;

		// loop through all species
		for (int i = 1; i < this.SpeciesList.length; i++)
		{
			// Every species in SpeciesList adds to row 0, but only species accepted by
			// Util.findSpecies get their own row filled.
			boolean wanted = Util.findSpecies(this.SpeciesList[i], param);
			int speciesX = Util.ExtSpeciesToIntSpecies(this.SpeciesList[i], xSpeciesList);

			if (wanted)
			{
				// Rows of species that are not wanted keep the 0 they were created with.
				this.Ming1MeanExp[speciesX] = 0.0;
			}
			for (int j = 0; j < param.getNeighbourSpecies() + 1; j++)
			{
				// The arguments are the total tree count, this species' count, the class j and the
				// neighbour count. The returned value is stored as the expectation for class j.
				valueSpeciesSpecific = Numeric.hyper(this.SpeciesFreq[0], this.SpeciesFreq[i], j, param.getNeighbourSpecies());
				if (wanted)
				{
					this.Ming1DistributionExp[speciesX][j] = valueSpeciesSpecific;
					// The mean is the sum of j/n weighted by each class value. With n=4, a value
					// of 0.5 in class 2 adds 0.5*0.5=0.25.
					this.Ming1MeanExp[speciesX] = this.Ming1MeanExp[speciesX] + (double) j / param.getNeighbourSpecies() * this.Ming1DistributionExp[speciesX][j];
				}
				// Row 0 mixes the species values by their share of trees. A species with 30 of 100
				// trees adds 0.3 times its value to each class.
				this.Ming1DistributionExp[0][j] = this.Ming1DistributionExp[0][j] + valueSpeciesSpecific * (this.SpeciesFreq[i]) / (this.SpeciesFreq[0]);
			}
		}
		// Row 0's mean is built only after every species has added to its distribution, using the
		// same j/n weighting.
		this.Ming1MeanExp[0] = 0.0;
		for (int j = 0; j < param.getNeighbourSpecies() + 1; j++)
		{
			this.Ming1MeanExp[0] = this.Ming1MeanExp[0] + (double) j / param.getNeighbourSpecies() * this.Ming1DistributionExp[0][j];
		}

	}

	@Override
	public void calcDomDistribution(ArrayList plots, Parameters param, String attribute)
	{
		// attribute d: DOM
		// attribute h: Hdom
		int counter = 1;
		// if no plots are loaded
		if (plots.size() > 0)
		{
			counter = plots.size();
		}

		int maxNeighbour = param.getMaxNeighbour();
		int minNeighbour = 3;
		int convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour, 2);
		int xccls = 0;
		int minneigh = 0;
		// The loop bounds come from the dimension neighbour count, not from the species count that
		// mingling uses.
		xccls = Util.getMaxClass(maxNeighbour, minNeighbour, param.getNeighbourDimension());
		minneigh = Util.getLoopStart(maxNeighbour, minNeighbour, param.getNeighbourDimension());
		minNeighbour = minneigh;
		int maxClass = xccls;

		// number of species required: 1 + number of species
		int numberSpecies = param.getSpeciesForCorrSize() + 1;
		int[] xSpeciesList = new int[numberSpecies];
		xSpeciesList[0] = 0; // all species are first
		for (int i = 0; i < param.getSpeciesForCorrSize(); i++)
		{
			xSpeciesList[i + 1] = param.getSpeciesForCorr(i);
		}

		// Attribute "d" rebuilds the DBH dominance arrays, and any other value rebuilds the height
		// arrays. The set not chosen keeps whatever the previous call left.
		if (attribute == "d")
		{
			this.DomDistribution = new double[numberSpecies][convertedMaxNeighbour][maxClass + 1];
			this.DomMean = new double[numberSpecies][convertedMaxNeighbour];
			this.SDDomMean = new double[numberSpecies];
			// set all values to zero
			for (int i = 0; i < numberSpecies; i++)
			{
				for (int j = 0; j < convertedMaxNeighbour; j++)
				{
					this.DomMean[i][j] = 0.0;
					for (int k = 0; k < maxClass + 1; k++)
					{
						this.DomDistribution[i][j][k] = 0.0;
					}
				}
			}
		}
		else
		{
			// attribute h: HDOM
			this.HDomDistribution = new double[numberSpecies][param.getNeighbourDimension() + 1];
			// The height arrays have no neighbour axis; their classes run from 0 to
			// param.getNeighbourDimension().
			this.HDomMean = new double[numberSpecies];
			// set all values to zero
			for (int i = 0; i < numberSpecies; i++)
			{
				this.HDomMean[i] = 0.0;
				for (int j = 0; j < param.getNeighbourDimension() + 1; j++)
				{
					this.HDomDistribution[i][j] = 0.0;
				}
			}
		}
		// Rebuilt on every call, replacing whatever calcTDMeanDistribution or calcMPIDistribution
		// stored.
		this.SPHStructD = new double[numberSpecies][convertedMaxNeighbour];
		this.TreeStructD = new int[numberSpecies][convertedMaxNeighbour];
		// set all values to zero
		for (int i = 0; i < numberSpecies; i++)
		{

			for (int j = 0; j < convertedMaxNeighbour; j++)
			{
				this.SPHStructD[i][j] = 0.0;
				this.TreeStructD[i][j] = 0;
			}
		}

		// Neighbour definition used for the species rows. Row 0 always reads values and rep
		// factors with definition 0.
		int nnDef = param.getDefNeighbourSpec();
		for (int neighbour = minneigh; neighbour < xccls + 1; neighbour++)
		{
			if (param.getEdgeCorrection() == 4 || param.getEdgeCorrection() == 5)
			{
				checkMinusSamplingNeighbourDependent(plots, neighbour, 3, param.getEdgeCorrection(), nnDef);
			}
			CompositeIterator it = new CompositeIterator(plots.iterator());
			while (it.hasNext())
			{
				myIterator analysable = (myIterator) it.next();
				if (analysable instanceof iTree)
				{
					SpatialTree tree = (SpatialTree) analysable;
					boolean speciesAllowed = Util.findSpecies(tree.getSpecies(), param);
					// retrieve species position in list
					int species = Util.ExtSpeciesToIntSpecies(tree.getSpecies(), xSpeciesList);
					// select always common repfactor0
					if (tree.getRepFactor(4, 0) > 0)
					{
						// Row 0 takes its counts and weights from rep factor slot 4 with
						// definition 0, and the species rows from slot 4 with nnDef, so the two
						// can cover different trees.
						this.TreeStructD[0][neighbour - minNeighbour]++;
					}
					this.SPHStructD[0][neighbour - minNeighbour] = this.SPHStructD[0][neighbour - minNeighbour] + tree.getRepFactor(4, 0);
					if (speciesAllowed)
					{
						this.SPHStructD[species][neighbour - minNeighbour] = this.SPHStructD[species][neighbour - minNeighbour] + tree.getRepFactor(4, nnDef);
						if (tree.getRepFactor(4, nnDef) > 0)
						{
							this.TreeStructD[species][neighbour - minNeighbour]++;
						}
					}
					if (attribute == "d")
					{
						// Mean sums run at every neighbour offset, but standard-error sums only at
						// param.getNeighbourDimension().
						this.DomMean[0][neighbour - minNeighbour] = this.DomMean[0][neighbour - minNeighbour] + tree.getDOM(neighbour - minNeighbour, 0) * tree.getRepFactor(4, 0);
						if (neighbour == param.getNeighbourDimension())
						{
							this.SDDomMean[0] = this.SDDomMean[0] + Math.pow(tree.getDOM(neighbour - minNeighbour, 0) * tree.getRepFactor(4, 0), 2);
							if (speciesAllowed)
							{
								this.SDDomMean[species] = this.SDDomMean[species] + Math.pow(tree.getDOM(neighbour - minNeighbour, nnDef) * tree.getRepFactor(4, nnDef), 2);
							}
						}

						// distribution DBH dominance (NeighbourX)
						int classx = Util.NormToClass(tree.getDOM(neighbour - minNeighbour, 0), neighbour);
						this.DomDistribution[0][neighbour - minNeighbour][classx] = this.DomDistribution[0][neighbour - minNeighbour][classx] + tree.getRepFactor(4, 0) / counter;
						if (speciesAllowed)
						{
							this.DomMean[species][neighbour - minNeighbour] = this.DomMean[species][neighbour - minNeighbour] + tree.getDOM(neighbour - minNeighbour, nnDef)
									* tree.getRepFactor(4, nnDef);

							// The species row is classified separately from row 0, because its
							// dominance is read with nnDef and can fall into another class.
							classx = Util.NormToClass(tree.getDOM(neighbour - minNeighbour, nnDef), neighbour);
							this.DomDistribution[species][neighbour - minNeighbour][classx] = this.DomDistribution[species][neighbour - minNeighbour][classx]
									+ tree.getRepFactor(4, nnDef) / counter;
						}
					}
					else
					{
						// Height dominance is gathered only once, at the configured dimension
						// neighbour count, since its arrays have no neighbour axis.
						if (neighbour == param.getNeighbourDimension())
						{
							this.HDomMean[0] = this.HDomMean[0] + tree.getHdom(0) * tree.getRepFactor(4, 0);
							int classx = Util.NormToClass(tree.getHdom(0), param.getNeighbourDimension());
							this.HDomDistribution[0][classx] = this.HDomDistribution[0][classx] + tree.getRepFactor(4, 0) / counter;
							if (speciesAllowed)
							{
								this.HDomMean[species] = this.HDomMean[species] + tree.getHdom(nnDef) * tree.getRepFactor(4, nnDef);
								classx = Util.NormToClass(tree.getHdom(nnDef), param.getNeighbourDimension());
								this.HDomDistribution[species][classx] = this.HDomDistribution[species][classx] + tree.getRepFactor(4, nnDef) / counter;
							}
						}
					}

				}
			}
			for (int i = 0; i < numberSpecies; i++)
			{
				if (this.SPHStructD[i][neighbour - minNeighbour] > 0)
				{
					if (attribute == "d")
					{
						if (neighbour == param.getNeighbourDimension())
						{
							// Uses the same standard-error formula as calcMinglingDistribution,
							// applied to the dominance sums.
							if (this.SPHStructD[i][neighbour - minNeighbour] > 1)
							{ // calculation of sd for at least 2 trees
								this.SDDomMean[i] = Math.sqrt((this.SDDomMean[i] - Math.pow(this.DomMean[i][neighbour - minNeighbour], 2) / this.SPHStructD[i][neighbour - minNeighbour])
										/ (this.SPHStructD[i][neighbour - minNeighbour] * (this.SPHStructD[i][neighbour - minNeighbour] - 1)));
							}
							else
							{
								this.SDDomMean[i] = -999.0; // missing values
							}
						}
						this.DomMean[i][neighbour - minNeighbour] = this.DomMean[i][neighbour - minNeighbour] / this.SPHStructD[i][neighbour - minNeighbour];
					}
					else
					{
						if (neighbour == param.getNeighbourDimension())
						{
							// The height mean is divided by the weight of this same neighbour
							// offset, the only one at which its sum was built.
							this.HDomMean[i] = this.HDomMean[i] / this.SPHStructD[i][neighbour - minNeighbour];
						}
					}
				}

				// Runs for every row and for both attributes, so SPHStructD ends as the per-plot
				// weight from this call's last pass.
				this.SPHStructD[i][neighbour - minNeighbour] = this.SPHStructD[i][neighbour - minNeighbour] / counter;
			}
		}
	}

	@Override
	public void calcTDMeanDistribution(ArrayList plots, Parameters param, String attribute)
	{
		int counter = 1;
		// if no plots are loaded
		if (plots.size() > 0)
		{
			counter = plots.size();
		}

		int maxNeighbour = param.getMaxNeighbour();
		// Here the loop bounds start from 2 and Util.convertMaxNeighbour gets 1, where the
		// dominance and mingling methods use 3 and 2.
		int minNeighbour = 2;
		int convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour, 1);
		// number of species required: 1 + number of species
		int numberSpecies = param.getSpeciesForCorrSize() + 1;
		int[] xSpeciesList = new int[numberSpecies];
		xSpeciesList[0] = 0; // all species are first
		for (int i = 0; i < param.getSpeciesForCorrSize(); i++)
		{
			xSpeciesList[i + 1] = param.getSpeciesForCorr(i);
		}

		if (attribute == "d")
		{
			// The class axis length comes from Util.getTDclassSize() and does not change with the
			// neighbour count. The writer prints classes 0 to 3.
			this.TDMeanDistribution = new double[numberSpecies][convertedMaxNeighbour][Util.getTDclassSize()];
			this.TDMeanofMeans = new double[numberSpecies][convertedMaxNeighbour];
			this.SDTDMeanofMeans = new double[numberSpecies];
			// set all values to zero
			for (int i = 0; i < numberSpecies; i++)
			{
				this.SDTDMeanofMeans[i] = 0.0;
				for (int j = 0; j < convertedMaxNeighbour; j++)
				{
					this.TDMeanofMeans[i][j] = 0.0;
					for (int k = 0; k < Util.getTDclassSize(); k++)
					{
						this.TDMeanDistribution[i][j][k] = 0.0;
					}
				}
			}
		}
		else
		{
			// As with the height dominance arrays, these height arrays are read only at the
			// configured dimension neighbour.
			this.THMeanDistribution = new double[numberSpecies][Util.getTDclassSize()];
			this.THMeanofMeans = new double[numberSpecies];
			// set all values to zero
			for (int i = 0; i < numberSpecies; i++)
			{
				this.THMeanofMeans[i] = 0.0;
				for (int j = 0; j < Util.getTDclassSize(); j++)
				{
					this.THMeanDistribution[i][j] = 0.0;
				}
			}
		}
		this.SPHStructD = new double[numberSpecies][convertedMaxNeighbour];
		this.TreeStructD = new int[numberSpecies][convertedMaxNeighbour];
		// set all values to zero
		for (int i = 0; i < numberSpecies; i++)
		{

			for (int j = 0; j < convertedMaxNeighbour; j++)
			{
				this.SPHStructD[i][j] = 0.0;
				this.TreeStructD[i][j] = 0;
			}
		}
		int nnDef = param.getDefNeighbourSpec();
		int xccls = 0;
		int minneigh = 0;
		xccls = Util.getMaxClass(maxNeighbour, minNeighbour, param.getNeighbourDimension());
		minneigh = Util.getLoopStart(maxNeighbour, minNeighbour, param.getNeighbourDimension());
		minNeighbour = minneigh;
		for (int neighbour = minneigh; neighbour < xccls + 1; neighbour++)
		{
			// Same edge-selection call as in calcDomDistribution, with diversity code 3.
			if (param.getEdgeCorrection() == 4 || param.getEdgeCorrection() == 5)
			{
				// adoption for neighbours==dimension
				checkMinusSamplingNeighbourDependent(plots, neighbour, 3, param.getEdgeCorrection(), nnDef);
			}
			CompositeIterator it = new CompositeIterator(plots.iterator());
			while (it.hasNext())
			{
				myIterator analysable = (myIterator) it.next();
				if (analysable instanceof iTree)
				{
					SpatialTree tree = (SpatialTree) analysable;
					boolean speciesAllowed = Util.findSpecies(tree.getSpecies(), param);
					// retrieve species position in list
					int species = Util.ExtSpeciesToIntSpecies(tree.getSpecies(), xSpeciesList);
					// select always common repfactor4
					if (tree.getRepFactor(4, 0) > 0)
					{
						this.TreeStructD[0][neighbour - minNeighbour]++;
					}
					this.SPHStructD[0][neighbour - minNeighbour] = this.SPHStructD[0][neighbour - minNeighbour] + tree.getRepFactor(4, 0);

					if (speciesAllowed)
					{
						if (tree.getRepFactor(4, nnDef) > 0)
						{
							this.TreeStructD[species][neighbour - minNeighbour]++;
						}
						this.SPHStructD[species][neighbour - minNeighbour] = this.SPHStructD[species][neighbour - minNeighbour] + tree.getRepFactor(4, nnDef);
					}
					if (attribute == "d")
					{
						// Reads each tree's getTDmean at the current offset: row 0 with definition
						// 0 here, and the species rows with nnDef further down.
						this.TDMeanofMeans[0][neighbour - minNeighbour] = this.TDMeanofMeans[0][neighbour - minNeighbour] + tree.getTDmean(neighbour - minNeighbour, 0)
								* tree.getRepFactor(4, 0);
						if (neighbour == param.getNeighbourDimension())
						{
							this.SDTDMeanofMeans[0] = this.SDTDMeanofMeans[0] + Math.pow(tree.getTDmean(neighbour - minNeighbour, 0) * tree.getRepFactor(4, 0), 2);
							if (speciesAllowed)
							{
								this.SDTDMeanofMeans[species] = this.SDTDMeanofMeans[species] + Math.pow(tree.getTDmean(neighbour - minNeighbour, nnDef) * tree.getRepFactor(4, nnDef), 2);
							}
						}

						// distribution DBH differentiation (NeighbourX)
						int classx = Util.TDtoClass4(tree.getTDmean(neighbour - minNeighbour, 0));
						// Util.TDtoClass4 maps the value to a class index, once for row 0 and
						// separately for the species row.
						this.TDMeanDistribution[0][neighbour - minNeighbour][classx] = this.TDMeanDistribution[0][neighbour - minNeighbour][classx] + tree.getRepFactor(4, 0)
								/ counter;
						if (speciesAllowed)
						{
							this.TDMeanofMeans[species][neighbour - minNeighbour] = this.TDMeanofMeans[species][neighbour - minNeighbour] + tree.getTDmean(neighbour
									- minNeighbour, nnDef) * tree.getRepFactor(4, nnDef);
							classx = Util.TDtoClass4(tree.getTDmean(neighbour - minNeighbour, nnDef));

							this.TDMeanDistribution[species][neighbour - minNeighbour][classx] = this.TDMeanDistribution[species][neighbour - minNeighbour][classx]
									+ tree.getRepFactor(4, nnDef) / counter;
						}
					}
					else
					{
						if (neighbour == param.getNeighbourDimension())
						{
							this.THMeanofMeans[0] = this.THMeanofMeans[0] + tree.getTHmean(0) * tree.getRepFactor(4, 0);
							int classx = Util.TDtoClass4(tree.getTHmean(0));
							this.THMeanDistribution[0][classx] = this.THMeanDistribution[0][classx] + tree.getRepFactor(4, 0) / counter;
							if (speciesAllowed)
							{
								this.THMeanofMeans[species] = this.THMeanofMeans[species] + tree.getTHmean(nnDef) * tree.getRepFactor(4, nnDef);
								classx = Util.TDtoClass4(tree.getTHmean(nnDef));
								this.THMeanDistribution[species][classx] = this.THMeanDistribution[species][classx] + tree.getRepFactor(4, nnDef) / counter;
							}
						}
					}
				}
			}
			for (int i = 0; i < numberSpecies; i++)
			{
				if (this.SPHStructD[i][neighbour - minNeighbour] > 0)
				{
					if (attribute == "d")
					{
						if (neighbour == param.getNeighbourDimension())
						{
							if (this.SPHStructD[i][neighbour - minNeighbour] > 1)
							{ // calculation of sd for at least 2 trees
								this.SDTDMeanofMeans[i] = Math.sqrt((this.SDTDMeanofMeans[i] - Math.pow(this.TDMeanofMeans[i][neighbour - minNeighbour], 2)
										/ this.SPHStructD[i][neighbour - minNeighbour])
										/ (this.SPHStructD[i][neighbour - minNeighbour] * (this.SPHStructD[i][neighbour - minNeighbour] - 1)));
							}
							else
							{
								this.SDTDMeanofMeans[i] = -999.0; // missing values
							}
						}
						// The mean is divided at every offset where the row has weight, but the
						// standard error is taken only at the configured dimension neighbour.
						this.TDMeanofMeans[i][neighbour - minNeighbour] = this.TDMeanofMeans[i][neighbour - minNeighbour] / this.SPHStructD[i][neighbour - minNeighbour];
					}
					else
					{
						if (neighbour == param.getNeighbourDimension())
						{
							this.THMeanofMeans[i] = this.THMeanofMeans[i] / this.SPHStructD[i][neighbour - minNeighbour];
						}
					}

				}
				this.SPHStructD[i][neighbour - minNeighbour] = this.SPHStructD[i][neighbour - minNeighbour] / counter;
			}
		}
	}

	@Override
	public void calcMPIDistribution(ArrayList plots, Parameters param)
	{
		// calculate SPH with expected values for quadratic mean diameters
		int counter = 1;
		// if no plots are loaded
		if (plots.size() > 0)
		{
			counter = plots.size();
		}
		int maxNeighbour = param.getMaxNeighbour();
		int minNeighbour = 1;
		int convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour, 0);

		// number of species required: 1 + number of species
		int numberSpecies = param.getSpeciesForCorrSize() + 1;
		int[] xSpeciesList = new int[numberSpecies];
		xSpeciesList[0] = 0; // all species are first
		for (int i = 0; i < param.getSpeciesForCorrSize(); i++)
		{
			xSpeciesList[i + 1] = param.getSpeciesForCorr(i);
		}

		// First pass: computes the rep-factor-weighted mean DBH per row, using slot 0 with
		// definition 0 for every row.
		CompositeIterator it = new CompositeIterator(plots.iterator());

		// adjust MPI values for squared mean of dbhs
		double[] sqrDBHmean = new double[numberSpecies];
		double[] DBHmean = new double[numberSpecies];
		double[] SPH = new double[numberSpecies];
		for (int i = 0; i < numberSpecies; i++)
		{
			sqrDBHmean[i] = 0.0;
			DBHmean[i] = 0.0;
			SPH[i] = 0.0;
		}

		while (it.hasNext())
		{
			myIterator analysable = (myIterator) it.next();
			if (analysable instanceof iTree)
			{
				iTree tree = (iTree) analysable;
				int species = Util.ExtSpeciesToIntSpecies(tree.getSpecies(), xSpeciesList);
				// Species rows here are chosen by ExtSpeciesToIntSpecies alone, without
				// Util.findSpecies. A result of -1 adds the tree to row 0 only.
				DBHmean[0] = DBHmean[0] + tree.getDBH() * tree.getRepFactor(0, 0);
				SPH[0] = SPH[0] + tree.getRepFactor(0, 0);
				if (species > -1)
				{
					DBHmean[species] = DBHmean[species] + tree.getDBH() * tree.getRepFactor(0, 0);
					SPH[species] = SPH[species] + tree.getRepFactor(0, 0);
				}
			}
		}
		for (int i = 0; i < numberSpecies; i++)
		{
			if (SPH[i] > 0)
			{
				// A row with no weight keeps a mean of 0, and so a squared mean of 0.
				DBHmean[i] = DBHmean[i] / SPH[i];
			}
			// The divisor for MPI is the square of the mean DBH, not the mean of squared DBHs.
			// Trees of 10 and 30 give 400 rather than 500.
			sqrDBHmean[i] = DBHmean[i] * DBHmean[i];
		}

		int nnDef = param.getDefNeighbourSpec();
		int xccls = 0;
		int minneigh = 0;
		xccls = Util.getMaxClass(maxNeighbour, minNeighbour, param.getNeighbourDimension());
		minneigh = Util.getLoopStart(maxNeighbour, minNeighbour, param.getNeighbourDimension());
		minNeighbour = minneigh;
		// Second pass: scans every tree at every neighbour offset for the largest MPd, under both
		// definition 0 and nnDef, to size the class axis.
		double maxMPI = 0;
		for (int neighbour = minneigh; neighbour < xccls + 1; neighbour++)
		{
			it = new CompositeIterator(plots.iterator());
			while (it.hasNext())
			{
				myIterator analysable = (myIterator) it.next();
				if (analysable instanceof iTree)
				{
					SpatialTree tree = (SpatialTree) analysable;
					maxMPI = Math.max(maxMPI, tree.getMPd(neighbour - minNeighbour, 0));
					maxMPI = Math.max(maxMPI, tree.getMPd(neighbour - minNeighbour, nnDef));
				}
			}
		}
		// The smallest squared mean DBH of a group with trees gives the largest possible ratio
		// MPd / squared mean. Sizing the class axis from it leaves room for the class of every
		// group row.
		double minDBH2 = 1e60;
		for (int i = 0; i < numberSpecies; i++)
		{
			if (sqrDBHmean[i] > 0)
			{
				minDBH2 = Math.min(minDBH2, sqrDBHmean[i]);
			}
		}
		// maxMPIclass keeps this highest class for the writer, which loops up to it instead of the
		// array length.
		int maxClass = Util.MPItoClass(maxMPI / minDBH2);

		this.maxMPIclass = maxClass;
		// Every row shares this class axis of maxClass+1 slots.
		this.MPIdistribution = new double[numberSpecies][convertedMaxNeighbour][maxClass + 1];
		this.MPImean = new double[numberSpecies][convertedMaxNeighbour];
		this.SDMPImean = new double[numberSpecies];
		for (int i = 0; i < numberSpecies; i++)
		{
			this.SDMPImean[i] = 0.0;
			for (int j = 0; j < convertedMaxNeighbour; j++)
			{
				this.MPImean[i][j] = 0.0;
				for (int k = 0; k < maxClass + 1; k++)
				{
					this.MPIdistribution[i][j][k] = 0.0;
				}
			}
		}
		// SPHStructD and TreeStructD are rebuilt here, replacing the values left by
		// calcDomDistribution or calcTDMeanDistribution.
		this.SPHStructD = new double[numberSpecies][convertedMaxNeighbour];
		this.TreeStructD = new int[numberSpecies][convertedMaxNeighbour];
		// set all values to zero
		for (int i = 0; i < numberSpecies; i++)
		{

			for (int j = 0; j < convertedMaxNeighbour; j++)
			{
				this.SPHStructD[i][j] = 0.0;
				this.TreeStructD[i][j] = 0;
			}
		}

		for (int neighbour = minneigh; neighbour < xccls + 1; neighbour++)
		{
			if (param.getEdgeCorrection() == 4 || param.getEdgeCorrection() == 5)
			{
				// adoption for neighbours==dimension
				checkMinusSamplingNeighbourDependent(plots, neighbour, 3, param.getEdgeCorrection(), nnDef);
			}
			it = new CompositeIterator(plots.iterator());
			while (it.hasNext())
			{
				myIterator analysable = (myIterator) it.next();
				if (analysable instanceof iTree)
				{
					SpatialTree tree = (SpatialTree) analysable;
					boolean speciesAllowed = Util.findSpecies(tree.getSpecies(), param);
					// retrieve species position in list
					int species = Util.ExtSpeciesToIntSpecies(tree.getSpecies(), xSpeciesList);
					// select always common repfactor4
					if (tree.getRepFactor(4, 0) > 0)
					{
						this.TreeStructD[0][neighbour - minNeighbour]++;
					}
					this.SPHStructD[0][neighbour - minNeighbour] = this.SPHStructD[0][neighbour - minNeighbour] + tree.getRepFactor(4, 0);
					// Each tree's MPd is divided by its row's squared mean DBH before weighting;
					// for row 0 that is the mean over all trees. An MPd of 800 with a squared mean
					// of 400 adds 2 times the rep factor.
					this.MPImean[0][neighbour - minNeighbour] = this.MPImean[0][neighbour - minNeighbour] + tree.getMPd(neighbour - minNeighbour, 0) * tree.getRepFactor(4, 0)
							/ sqrDBHmean[0];
					if (neighbour == param.getNeighbourDimension())
					{
						// Squared sums for the standard error are taken only at
						// param.getNeighbourDimension(), from the same ratio.
						this.SDMPImean[0] = this.SDMPImean[0] + Math.pow(tree.getMPd(neighbour - minNeighbour, 0) * tree.getRepFactor(4, 0) / sqrDBHmean[0], 2);
						if (speciesAllowed)
						{
							this.SDMPImean[species] = this.SDMPImean[species] + Math.pow(tree.getMPd(neighbour - minNeighbour, nnDef) * tree.getRepFactor(4, nnDef)
									/ sqrDBHmean[species], 2);
						}
					}
					// distribution MPI (NeighbourX)
					int classx = Util.MPItoClass(tree.getMPd(neighbour - minNeighbour, 0) / sqrDBHmean[0]);
					// Classifies the ratio in the same units that the second pass used to size the
					// axis.
					this.MPIdistribution[0][neighbour - minNeighbour][classx] = this.MPIdistribution[0][neighbour - minNeighbour][classx] + tree.getRepFactor(4, 0) / counter;
					if (speciesAllowed)
					{
						this.MPImean[species][neighbour - minNeighbour] = this.MPImean[species][neighbour - minNeighbour] + tree.getMPd(neighbour - minNeighbour, nnDef)
								* tree.getRepFactor(4, nnDef) / sqrDBHmean[species];
						this.SPHStructD[species][neighbour - minNeighbour] = this.SPHStructD[species][neighbour - minNeighbour] + tree.getRepFactor(4, nnDef);
						if (tree.getRepFactor(4, nnDef) > 0)
						{
							this.TreeStructD[species][neighbour - minNeighbour]++;
						}
						// The species row classifies its own ratio, read with nnDef and divided by
						// that species' squared mean DBH.
						classx = Util.MPItoClass(tree.getMPd(neighbour - minNeighbour, nnDef) / sqrDBHmean[species]);
						this.MPIdistribution[species][neighbour - minNeighbour][classx] = this.MPIdistribution[species][neighbour - minNeighbour][classx] + tree.getRepFactor(4,
								nnDef)
								/ counter;
					}
				}
			}
			for (int i = 0; i < numberSpecies; i++)
			{
				// Here both the standard error and the mean are finished only at the configured
				// dimension neighbour. The other offsets keep their weighted MPI sums.
				if (this.SPHStructD[i][neighbour - minNeighbour] > 0 && neighbour == param.getNeighbourDimension())
				{
					if (this.SPHStructD[i][neighbour - minNeighbour] > 1)
					{ // calculation of sd for at least 2 trees
						this.SDMPImean[i] = Math.sqrt((this.SDMPImean[i] - Math.pow(this.MPImean[i][neighbour - minNeighbour], 2) / this.SPHStructD[i][neighbour - minNeighbour])
								/ (this.SPHStructD[i][neighbour - minNeighbour] * (this.SPHStructD[i][neighbour - minNeighbour] - 1)));
					}
					else
					{
						this.SDMPImean[i] = -999.0; // missing values
					}
					this.MPImean[i][neighbour - minNeighbour] = this.MPImean[i][neighbour - minNeighbour] / this.SPHStructD[i][neighbour - minNeighbour];
				}
				// The weight is still turned into a per-plot average at every offset.
				this.SPHStructD[i][neighbour - minNeighbour] = this.SPHStructD[i][neighbour - minNeighbour] / counter;
			}
		}
	}

	@Override
	public void calcTDistribution(ArrayList plots, Parameters param, String attribute)
	{
		int counter = 1;
		// if no plots are loaded
		if (plots.size() > 0)
		{
			counter = plots.size();
		}
		int maxNeighbour = param.getMaxNeighbour();
		// The loop bounds come from param.getNeighbourTdThD(), which the distance method and the
		// writer's TD and TH columns also use.
		int minNeighbour = 1;
		int convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour, 0);
		// number of species required: 1 + number of species
		int numberSpecies = param.getSpeciesForCorrSize() + 1;
		int[] xSpeciesList = new int[numberSpecies];
		xSpeciesList[0] = 0; // all species are first
		for (int i = 0; i < param.getSpeciesForCorrSize(); i++)
		{
			xSpeciesList[i + 1] = param.getSpeciesForCorr(i);
		}

		if (attribute == "d")
		{
			this.TDmean = new double[numberSpecies][convertedMaxNeighbour];
			this.SDTDmean = new double[numberSpecies];
			this.TDDistribution = new double[numberSpecies][convertedMaxNeighbour][Util.getTDclassSize()];
			// set all values to zero
			for (int i = 0; i < numberSpecies; i++)
			{

				for (int j = 0; j < convertedMaxNeighbour; j++)
				{
					this.TDmean[i][j] = 0.0;
					for (int k = 0; k < Util.getTDclassSize(); k++)
					{
						this.TDDistribution[i][j][k] = 0.0;
					}
				}
			}
		}
		else
		{
			this.THmean = new double[numberSpecies];
			this.THDistribution = new double[numberSpecies][Util.getTDclassSize()];
			// set all values to zero
			for (int i = 0; i < numberSpecies; i++)
			{
				for (int j = 0; j < Util.getTDclassSize(); j++)
				{
					this.THDistribution[i][j] = 0.0;
				}
			}
		}

		// Rebuilt here and in calcDistanceDistribution. The later of the two leaves the weights
		// the writer uses for both the TD and distance tables.
		this.SPHStructTdThD = new double[numberSpecies][convertedMaxNeighbour];
		this.TreeStructTdThD = new int[numberSpecies][convertedMaxNeighbour];
		// set all values to zero
		for (int i = 0; i < numberSpecies; i++)
		{

			for (int j = 0; j < convertedMaxNeighbour; j++)
			{
				SPHStructTdThD[i][j] = 0.0;
				this.TreeStructTdThD[i][j] = 0;
			}
		}
		int nnDef = param.getDefNeighbourSpec();

		int xccls = 0;
		int minneigh = 0;
		xccls = Util.getMaxClass(maxNeighbour, minNeighbour, param.getNeighbourTdThD());
		minneigh = Util.getLoopStart(maxNeighbour, minNeighbour, param.getNeighbourTdThD());
		minNeighbour = minneigh;

		for (int neighbour = minneigh; neighbour < xccls + 1; neighbour++)
		{
			if (param.getEdgeCorrection() == 4 || param.getEdgeCorrection() == 5)
			{
				// adoption for neighbours==dimension
				checkMinusSamplingNeighbourDependent(plots, neighbour, 4, param.getEdgeCorrection(), nnDef);
			}
			CompositeIterator it = new CompositeIterator(plots.iterator());
			while (it.hasNext())
			{
				myIterator analysable = (myIterator) it.next();
				if (analysable instanceof iTree)
				{
					SpatialTree tree = (SpatialTree) analysable;
					boolean speciesAllowed = Util.findSpecies(tree.getSpecies(), param);
					// retrieve species position in list
					int species = Util.ExtSpeciesToIntSpecies(tree.getSpecies(), xSpeciesList);
					// select always common repfactor5
					if (tree.getRepFactor(5, 0) > 0)
					{
						// This method weights by rep factor slot 5: definition 0 for row 0 and
						// nnDef for the species rows.
						this.TreeStructTdThD[0][neighbour - minNeighbour]++;
					}
					// select always common repfactor5
					this.SPHStructTdThD[0][neighbour - minNeighbour] = this.SPHStructTdThD[0][neighbour - minNeighbour] + tree.getRepFactor(5, 0);
					if (speciesAllowed)
					{
						this.SPHStructTdThD[species][neighbour - minNeighbour] = this.SPHStructTdThD[species][neighbour - minNeighbour] + tree.getRepFactor(5, nnDef);
						if (tree.getRepFactor(5, nnDef) > 0)
						{
							this.TreeStructTdThD[species][neighbour - minNeighbour]++;
						}
					}

					if (attribute == "d")
					{
						// getTD is indexed by neighbour - 1, while results are stored at neighbour
						// - minNeighbour. The two coincide only when the loop starts at 1; with a
						// start of 3, the first pass reads getTD(2) and stores it at offset 0.
						this.TDmean[0][neighbour - minNeighbour] = this.TDmean[0][neighbour - minNeighbour] + tree.getTD(neighbour - 1, 0) * tree.getRepFactor(5, 0);
						if (neighbour == param.getNeighbourTdThD())
						{
							this.SDTDmean[0] = this.SDTDmean[0] + Math.pow(tree.getTD(neighbour - 1, 0) * tree.getRepFactor(5, 0), 2);
							if (speciesAllowed)
							{
								this.SDTDmean[species] = this.SDTDmean[species] + Math.pow(tree.getTD(neighbour - 1, nnDef) * tree.getRepFactor(5, nnDef), 2);
							}
						}

						// distribution DBH differentiation (NeighbourX)
						int classx = Util.TDtoClass4(tree.getTD(neighbour - 1, 0));

						this.TDDistribution[0][neighbour - minNeighbour][classx] = this.TDDistribution[0][neighbour - minNeighbour][classx] + tree.getRepFactor(5, 0) / counter;
						if (speciesAllowed)
						{
							this.TDmean[species][neighbour - minNeighbour] = this.TDmean[species][neighbour - minNeighbour] + tree.getTD(neighbour - 1, nnDef)
									* tree.getRepFactor(5, nnDef);

							classx = Util.TDtoClass4(tree.getTD(neighbour - 1, nnDef));
							this.TDDistribution[species][neighbour - minNeighbour][classx] = this.TDDistribution[species][neighbour - minNeighbour][classx]
									+ tree.getRepFactor(5, nnDef) / counter;
						}
					}
					else
					{
						// Height differentiation is read through getTH, and only at the configured
						// TdThD neighbour.
						if (neighbour == param.getNeighbourTdThD())
						{
							this.THmean[0] = this.THmean[0] + tree.getTH(0) * tree.getRepFactor(5, 0);

							int classx = Util.TDtoClass4(tree.getTH(0));
							this.THDistribution[0][classx] = this.THDistribution[0][classx] + tree.getRepFactor(5, 0) / counter;
							if (speciesAllowed)
							{
								this.THmean[species] = this.THmean[species] + tree.getTH(nnDef) * tree.getRepFactor(5, nnDef);
								classx = Util.TDtoClass4(tree.getTH(nnDef));
								this.THDistribution[species][classx] = this.THDistribution[species][classx] + tree.getRepFactor(5, nnDef) / counter;
							}
						}
					}
				}
			}
			for (int i = 0; i < numberSpecies; i++)
			{
				if (this.SPHStructTdThD[i][neighbour - minNeighbour] > 0)
				{
					if (attribute == "d")
					{
						if (neighbour == param.getNeighbourTdThD())
						{
							if (this.SPHStructTdThD[i][neighbour - minNeighbour] > 1)
							{ // calculation of sd for at least 2 trees
								this.SDTDmean[i] = Math.sqrt((this.SDTDmean[i] - Math.pow(this.TDmean[i][neighbour - minNeighbour], 2) / this.SPHStructTdThD[i][neighbour - minNeighbour])
										/ (this.SPHStructTdThD[i][neighbour - minNeighbour] * (this.SPHStructTdThD[i][neighbour - minNeighbour] - 1)));
							}
							else
							{
								this.SDTDmean[i] = -999.0; // missing values
							}
						}
						this.TDmean[i][neighbour - minNeighbour] = this.TDmean[i][neighbour - minNeighbour] / SPHStructTdThD[i][neighbour - minNeighbour];
					}
					else
					{
						if (neighbour == param.getNeighbourTdThD())
						{
							this.THmean[i] = this.THmean[i] / SPHStructTdThD[i][neighbour - minNeighbour];
						}
					}
				}
				this.SPHStructTdThD[i][neighbour - minNeighbour] = this.SPHStructTdThD[i][neighbour - minNeighbour] / counter;
			}
		}
	}

	@Override
	public void calcDiffExpectationValues(ArrayList plots, String suffix, Parameters param)
	{
		// load all trees in an arraylist and sort them accordingly
		ArrayList<iTree> DBHList = new ArrayList<iTree>();

		// Collects every tree of every plot, with no species filter and no rep-factor weighting.
		CompositeIterator it = new CompositeIterator(plots.iterator());
		int i = 0;
		while (it.hasNext())
		{
			myIterator analysable = (myIterator) it.next();
			if (analysable instanceof iTree)
			{
				iTree tree = (iTree) analysable;
				DBHList.add(tree);
			}
		}
		// sort DBH list
		class TreeComparator implements Comparator
		{
			private String suffix;

			public TreeComparator(String xsuffix)
			{
				this.suffix = xsuffix;
			}

			/**
			 * Orders trees by ascending getDiffValue(suffix). Equal values compare as 0; their
			 * order does not change the sums below, because their ratio is 1 either way.
			 */
			@Override
			public int compare(Object firstObject, Object secondObject)
			{
				int compareValue;
				iTree first = (iTree) firstObject;
				iTree second = (iTree) secondObject;
				if (first.getDiffValue(this.suffix) > second.getDiffValue(this.suffix))
				{
					compareValue = 1;
				}
				else
				{
					if (first.getDiffValue(this.suffix) == second.getDiffValue(this.suffix))
					{
						compareValue = 0;
					}
					else
					{
						compareValue = -1;
					}
				}
				return compareValue;
			}
		}
		Comparator<iTree> comp = new TreeComparator(suffix);
		Collections.sort(DBHList, comp);
		// endLoop is the tree count N. With no trees the arrays are empty, and the next assignment
		// throws ArrayIndexOutOfBoundsException.
		int endLoop = DBHList.size();
		double[] help_r = new double[endLoop];
		double[] help_s = new double[endLoop];

		help_r[0] = 0.0;
		help_s[endLoop - 1] = 0.0;

		// help_r[i] is the sum of the values of all trees sorted before tree i. help_r[i]/v_i is
		// therefore the sum of the smaller/larger ratios of tree i against every smaller tree.
		for (i = 1; i < endLoop; i++)
		{
			iTree tree = DBHList.get(i - 1);
			help_r[i] = help_r[i - 1] + tree.getDiffValue(suffix);
		}
		// help_s[i] is the sum of 1/v over all trees sorted after tree i. help_s[i]*v_i is
		// therefore the sum of the smaller/larger ratios of tree i against every larger tree.
		for (i = 0; i < endLoop - 1; i++)
		{
			iTree tree = DBHList.get(endLoop - 1 - i);
			help_s[endLoop - 2 - i] = help_s[endLoop - 1 - i] + 1.0 / tree.getDiffValue(suffix);
		}

		// number of species required: 1 + number of species
		int numberSpecies = param.getSpeciesForCorrSize() + 1;
		int[] xSpeciesList = new int[numberSpecies];
		xSpeciesList[0] = 0; // all species are first
		for (i = 0; i < param.getSpeciesForCorrSize(); i++)
		{
			xSpeciesList[i + 1] = param.getSpeciesForCorr(i);
		}
		if (suffix == "d")
		{
			// TD
			this.TDmeanExp = new double[numberSpecies];
		}
		else
		{
			// TH
			this.THmeanExp = new double[numberSpecies];
		}

		for (i = 0; i < numberSpecies; i++)
		{
			if (suffix == "d")
			{
				// TD
				this.TDmeanExp[i] = 0.0;
			}
			else
			{
				// TH
				this.THmeanExp[i] = 0.0;
			}
		}
		double dummy = 0.0;
		// Worked case with values 10, 20 and 40: help_r is 0, 10, 30 and help_s is 0.075, 0.025,
		// 0. Then dummy is 0, 0.5, 0.75 and dummy2 is 0.75, 0.5, 0.
		for (i = 0; i < endLoop; i++)
		{ // run of all trees
			iTree tree = DBHList.get(i);
			dummy = help_r[i] / tree.getDiffValue(suffix);
			double dummy2 = help_s[i] * tree.getDiffValue(suffix);
			if (suffix == "d")
			{
				// Row 0 adds each tree's ratios to smaller trees twice, which counts every ordered
				// pair once. In the worked case the total is 2*(0+0.5+0.75)=2.5.
				this.TDmeanExp[0] = this.TDmeanExp[0] + 2.0 * dummy;
			}
			else
			{
				this.THmeanExp[0] = this.THmeanExp[0] + 2.0 * dummy;
			}
			boolean speciesAllowed = Util.findSpecies(tree.getSpecies(), param);

			if (speciesAllowed)
			{
				// retrieve species position in list
				int species = Util.ExtSpeciesToIntSpecies(tree.getSpecies(), xSpeciesList);
				if (suffix == "d")
				{
					// A species row adds both directions for its own trees, so it holds the ratios
					// of each of its trees against all N-1 others.
					this.TDmeanExp[species] = this.TDmeanExp[species] + dummy + dummy2;
				}
				else
				{
					this.THmeanExp[species] = this.THmeanExp[species] + dummy + dummy2;
				}
			}
		}
		// Turns each wanted species row into 1 minus its average ratio, dividing by N-1 times that
		// species' frequency from SpeciesFreq.
		for (i = 1; i < this.SpeciesList.length; i++)
		{
			boolean wanted = Util.findSpecies(this.SpeciesList[i], param);
			int xspecies = Util.ExtSpeciesToIntSpecies(this.SpeciesList[i], xSpeciesList);

			if (wanted)
			{
				if (suffix == "d")
				{
					this.TDmeanExp[xspecies] = 1 - 1.0 / ((endLoop - 1.0) * this.SpeciesFreq[i]) * this.TDmeanExp[xspecies];
				}
				else
				{
					this.THmeanExp[xspecies] = 1 - 1.0 / ((endLoop - 1.0) * this.SpeciesFreq[i]) * this.THmeanExp[xspecies];
				}
			}
		}
		if (suffix == "d")
		{
			// Row 0 divides by (N-1) times SpeciesFreq[0]. In the worked case, with N and
			// SpeciesFreq[0] both 3, the result is 1 - 2.5/6 = 0.58333, the same as 1 minus the
			// mean of the pair ratios 0.5, 0.25 and 0.5.
			this.TDmeanExp[0] = 1 - 1.0 / ((endLoop - 1.0) * this.SpeciesFreq[0]) * this.TDmeanExp[0];
		}
		else
		{
			this.THmeanExp[0] = 1 - 1.0 / ((endLoop - 1.0) * this.SpeciesFreq[0]) * this.THmeanExp[0];
		}
	}

	@Override
	public void calcUAIDistribution(ArrayList plots, Parameters param)
	{
		int counter = 1;
		// if no plots are loaded
		if (plots.size() > 0)
		{
			counter = plots.size();
		}

		// Only one neighbour count is used, so the structure arrays get a single column and index
		// stays 0 throughout.
		int mdiNeighbours = 1;

		// number of species required: 1 + number of species
		int numberSpecies = param.getSpeciesForCorrSize() + 1;
		int[] xSpeciesList = new int[numberSpecies];
		xSpeciesList[0] = 0; // all species are first
		for (int i = 0; i < param.getSpeciesForCorrSize(); i++)
		{
			xSpeciesList[i + 1] = param.getSpeciesForCorr(i);
		}
		this.UAIdistribution = new double[numberSpecies][param.getNeighbourPosition() + 1];
		this.UAImean = new double[numberSpecies];
		this.SDUAImean = new double[numberSpecies];
		// SPHStructP and TreeStructP are reallocated with one column. A later calcMDIDistribution
		// call replaces them with its own per-offset arrays.
		this.SPHStructP = new double[numberSpecies][mdiNeighbours];
		this.TreeStructP = new int[numberSpecies][mdiNeighbours];

		// set all values to zero
		for (int i = 0; i < numberSpecies; i++)
		{
			this.UAImean[i] = 0.0;
			this.SDUAImean[i] = 0.0;
			for (int j = 0; j < mdiNeighbours; j++)
			{
				this.SPHStructP[i][j] = 0.0;
				this.TreeStructP[i][j] = 0;
			}
			for (int j = 0; j < param.getNeighbourPosition() + 1; j++)
			{
				this.UAIdistribution[i][j] = 0.0;
			}
		}

		int nnDef = param.getDefNeighbourSpec();
		CompositeIterator it = new CompositeIterator(plots.iterator());
		int index = 0;
		// Edge selection runs once, for param.getNeighbourPosition() with diversity code 1, before
		// the single pass.
		if (param.getEdgeCorrection() == 4 || param.getEdgeCorrection() == 5)
		{
			// adoption for neighbours==position
			checkMinusSamplingNeighbourDependent(plots, param.getNeighbourPosition(), 1, param.getEdgeCorrection(), nnDef);
		}

		while (it.hasNext())
		{
			myIterator analysable = (myIterator) it.next();
			if (analysable instanceof iTree)
			{
				SpatialTree tree = (SpatialTree) analysable;
				boolean speciesAllowed = Util.findSpecies(tree.getSpecies(), param);
				// retrieve species position in list
				int species = Util.ExtSpeciesToIntSpecies(tree.getSpecies(), xSpeciesList);
				// select always common repfactor2
				if (tree.getRepFactor(2, 0) > 0)
				{
					// Row 0 uses rep factor slot 2 with definition 0, and the species rows use
					// slot 2 with nnDef.
					this.TreeStructP[0][index]++;
				}
				this.SPHStructP[0][index] = this.SPHStructP[0][index] + tree.getRepFactor(2, 0);
				this.UAImean[0] = this.UAImean[0] + tree.getUAI(0) * tree.getRepFactor(2, 0);
				// Standard-error sums are kept for every tree, since there is no neighbour loop to
				// restrict them to.
				this.SDUAImean[0] = this.SDUAImean[0] + Math.pow((tree.getUAI(0) * tree.getRepFactor(2, 0)), 2);
				// distribution UAI
				int classx = Util.NormToClass(tree.getUAI(0), param.getNeighbourPosition());
				// Util.NormToClass maps the UAI onto the neighbourPosition+1 classes used by this
				// array and by the writer.
				this.UAIdistribution[0][classx] = this.UAIdistribution[0][classx] + tree.getRepFactor(2, 0) / counter;
				if (speciesAllowed)
				{
					this.SDUAImean[species] = this.SDUAImean[species] + Math.pow((tree.getUAI(nnDef) * tree.getRepFactor(2, nnDef)), 2);
					this.UAImean[species] = this.UAImean[species] + tree.getUAI(nnDef) * tree.getRepFactor(2, nnDef);
					this.SPHStructP[species][index] = this.SPHStructP[species][index] + tree.getRepFactor(2, nnDef);
					if (tree.getRepFactor(2, nnDef) > 0)
					{
						this.TreeStructP[species][index]++;
					}

					classx = Util.NormToClass(tree.getUAI(nnDef), param.getNeighbourPosition());
					this.UAIdistribution[species][classx] = this.UAIdistribution[species][classx] + tree.getRepFactor(2, nnDef) / counter;
				}
			}
		}
		for (int i = 0; i < numberSpecies; i++)
		{
			if (this.SPHStructP[i][index] > 0)
			{
				if (this.SPHStructP[i][index] > 1)
				{
					// Uses the same standard-error formula as the other calc methods, applied to
					// the single column.
					this.SDUAImean[i] = Math.sqrt((this.SDUAImean[i] - Math.pow(this.UAImean[i], 2) / this.SPHStructP[i][index]) / (this.SPHStructP[i][index] * (this.SPHStructP[i][index] - 1)));
				}
				else
				{
					this.SDUAImean[i] = -999.0; // missing values
				}
				this.UAImean[i] = this.UAImean[i] / this.SPHStructP[i][index];
			}
			this.SPHStructP[i][index] = this.SPHStructP[i][index] / counter;
		}
	}

	@Override
	public void calcMDIDistribution(ArrayList plots, Parameters param)
	{
		int counter = 1;
		// if no plots are loaded
		if (plots.size() > 0)
		{
			counter = plots.size();
		}

		int maxNeighbour = param.getMaxNeighbour();
		// Like mingling and dominance, this starts from 3 and passes 2 to
		// Util.convertMaxNeighbour, but it takes its bounds from param.getNeighbourPosition().
		int minNeighbour = 3;
		int convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour, 2);

		int xccls = 0;
		int minneigh = 0;
		xccls = Util.getMaxClass(maxNeighbour, minNeighbour, param.getNeighbourPosition());
		minneigh = Util.getLoopStart(maxNeighbour, minNeighbour, param.getNeighbourPosition());
		minNeighbour = minneigh;
		int maxClass = (xccls);
		// number of species required: 1 + number of species
		int numberSpecies = param.getSpeciesForCorrSize() + 1;
		int[] xSpeciesList = new int[numberSpecies];
		xSpeciesList[0] = 0; // all species are first
		for (int i = 0; i < param.getSpeciesForCorrSize(); i++)
		{
			xSpeciesList[i + 1] = param.getSpeciesForCorr(i);
		}
		this.MDIdistribution = new double[numberSpecies][convertedMaxNeighbour][maxClass + 1];
		this.MDImean = new double[numberSpecies][convertedMaxNeighbour];
		this.SDMDImean = new double[numberSpecies];
		// Replaces the one-column arrays calcUAIDistribution built. The writer's UAI and MDI
		// tables then both divide by column 0 of these arrays.
		this.SPHStructP = new double[numberSpecies][convertedMaxNeighbour];
		this.TreeStructP = new int[numberSpecies][convertedMaxNeighbour];

		// set all values to zero
		for (int i = 0; i < numberSpecies; i++)
		{
			for (int j = 0; j < convertedMaxNeighbour; j++)
			{
				this.MDImean[i][j] = 0.0;
				this.SPHStructP[i][j] = 0.0;
				this.TreeStructP[i][j] = 0;
				for (int k = 0; k < maxClass + 1; k++)
				{
					this.MDIdistribution[i][j][k] = 0.0;
				}
			}
			this.SDMDImean[i] = 0.0;
		}

		int nnDef = param.getDefNeighbourSpec();
		for (int neighbour = minneigh; neighbour < xccls + 1; neighbour++)
		{
			// Edge selection uses diversity code 1 for every neighbour count, the same code as the
			// UAI pass.
			if (param.getEdgeCorrection() == 4 || param.getEdgeCorrection() == 5)
			{
				// use always position index
				checkMinusSamplingNeighbourDependent(plots, neighbour, 1, param.getEdgeCorrection(), nnDef);
			}
			CompositeIterator it = new CompositeIterator(plots.iterator());
			while (it.hasNext())
			{
				myIterator analysable = (myIterator) it.next();
				if (analysable instanceof iTree)
				{
					SpatialTree tree = (SpatialTree) analysable;
					boolean speciesAllowed = Util.findSpecies(tree.getSpecies(), param);
					// retrieve species position in list
					int species = Util.ExtSpeciesToIntSpecies(tree.getSpecies(), xSpeciesList);
					// use always normal repfactor2
					if (tree.getRepFactor(2, 0) > 0)
					{
						this.TreeStructP[0][neighbour - minNeighbour]++;
					}
					this.SPHStructP[0][neighbour - minNeighbour] = this.SPHStructP[0][neighbour - minNeighbour] + tree.getRepFactor(2, 0);
					this.MDImean[0][neighbour - minNeighbour] = this.MDImean[0][neighbour - minNeighbour] + tree.getMDI(neighbour - minNeighbour, 0) * tree.getRepFactor(2, 0);

					if (speciesAllowed)
					{
						this.SPHStructP[species][neighbour - minNeighbour] = this.SPHStructP[species][neighbour - minNeighbour] + tree.getRepFactor(2, nnDef);
						if (tree.getRepFactor(2, nnDef) > 0)
						{
							this.TreeStructP[species][neighbour - minNeighbour]++;
						}
						this.MDImean[species][neighbour - minNeighbour] = this.MDImean[species][neighbour - minNeighbour] + tree.getMDI(neighbour - minNeighbour, nnDef)
								* tree.getRepFactor(2, nnDef);
					}
					// Standard-error sums are taken only at param.getNeighbourPosition().
					if (neighbour == param.getNeighbourPosition())
					{
						this.SDMDImean[0] = this.SDMDImean[0] + Math.pow(tree.getMDI(neighbour - minNeighbour, 0) * tree.getRepFactor(2, 0), 2);
						if (speciesAllowed)
						{
							this.SDMDImean[species] = this.SDMDImean[species] + Math.pow(tree.getMDI(neighbour - minNeighbour, nnDef) * tree.getRepFactor(2, nnDef), 2);
						}

					}

					// distribution MDI
					int classx = (int) Math.round(tree.getMDI(neighbour - minNeighbour, 0));
					// The rounded MDI indexes the class axis directly: 2.4 lands in class 2 and
					// 2.5 in class 3, because Math.round rounds halves up.
					this.MDIdistribution[0][neighbour - minNeighbour][classx] = this.MDIdistribution[0][neighbour - minNeighbour][classx] + tree.getRepFactor(2, 0) / counter;
					if (speciesAllowed)
					{
						classx = (int) Math.round(tree.getMDI(neighbour - minNeighbour, nnDef));
						this.MDIdistribution[species][neighbour - minNeighbour][classx] = this.MDIdistribution[species][neighbour - minNeighbour][classx] + tree.getRepFactor(2, nnDef)
								/ counter;
					}
				}
			}
			for (int i = 0; i < numberSpecies; i++)
			{
				if (this.SPHStructP[i][neighbour - minNeighbour] > 0)
				{
					if (neighbour == param.getNeighbourPosition())
					{
						if (this.SPHStructP[i][neighbour - minNeighbour] > 1)
						{
							this.SDMDImean[i] = Math.sqrt((this.SDMDImean[i] - Math.pow(this.MDImean[i][neighbour - minNeighbour], 2) / this.SPHStructP[i][neighbour - minNeighbour])
									/ (this.SPHStructP[i][neighbour - minNeighbour] * (this.SPHStructP[i][neighbour - minNeighbour] - 1)));
						}
						else
						{
							this.SDMDImean[i] = -999.0; // missing values
						}
					}
					// mean MDI
					this.MDImean[i][neighbour - minNeighbour] = this.MDImean[i][neighbour - minNeighbour] / this.SPHStructP[i][neighbour - minNeighbour];
				}
				this.SPHStructP[i][neighbour - minNeighbour] = this.SPHStructP[i][neighbour - minNeighbour] / counter;
			}
		}

	}

	@Override
	public void calcDistanceDistribution(ArrayList plots, Parameters param)
	{
		int counter = 1;
		// if no plots are loaded
		if (plots.size() > 0)
		{
			counter = plots.size();
		}

		int maxNeighbour = param.getMaxNeighbour();
		int minNeighbour = 1;
		int convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour, 0);
		CompositeIterator it = new CompositeIterator(plots.iterator());
		int xccls = 0;
		int minneigh = 0;
		// The bounds come from param.getNeighbourTdThD(), as in calcTDistribution.
		xccls = Util.getMaxClass(maxNeighbour, minNeighbour, param.getNeighbourTdThD());
		minneigh = Util.getLoopStart(maxNeighbour, minNeighbour, param.getNeighbourTdThD());
		minNeighbour = minneigh;

		// First pass: finds, for each neighbour slot, the largest and smallest distance over all
		// trees. The largest one sizes the class axis.
		this.maxDistance = new double[convertedMaxNeighbour];
		this.minDistance = new double[convertedMaxNeighbour];
		for (int i = 0; i < convertedMaxNeighbour; i++)
		{
			this.maxDistance[i] = 0.0;
			this.minDistance[i] = 1e6;
		}

		while (it.hasNext())
		{
			myIterator analysable = (myIterator) it.next();
			if (analysable instanceof iTree)
			{
				SpatialTree tree = (SpatialTree) analysable;
				for (int i = 0; i < convertedMaxNeighbour; i++)
				{
					// With a positive maxNeighbour, each slot i reads getDistance(i). Otherwise
					// every slot reads the single value getDistance(minneigh - 1).
					if (maxNeighbour > 0)
					{
						this.maxDistance[i] = Math.max(this.maxDistance[i], tree.getDistance(i));
						// When the species rows use a nonzero definition, same-species distances
						// also widen the range, so species classes fit on the same axis.
						if (param.getDefNeighbourSpec() > 0)
						{
							this.maxDistance[i] = Math.max(this.maxDistance[i], tree.getDistanceSameSpecies(i));
						}

						this.minDistance[i] = Math.min(this.minDistance[i], tree.getDistance(i));
						if (param.getDefNeighbourSpec() > 0)
						{
							this.minDistance[i] = Math.min(this.minDistance[i], tree.getDistanceSameSpecies(i));
						}
					}
					else
					{
						this.maxDistance[i] = Math.max(this.maxDistance[i], tree.getDistance(minneigh - 1));
						if (param.getDefNeighbourSpec() > 0)
						{
							this.maxDistance[i] = Math.max(this.maxDistance[i], tree.getDistanceSameSpecies(minneigh - 1));
						}

						this.minDistance[i] = Math.min(this.minDistance[i], tree.getDistance(minneigh - 1));
						if (param.getDefNeighbourSpec() > 0)
						{
							this.minDistance[i] = Math.min(this.minDistance[i], tree.getDistanceSameSpecies(minneigh - 1));
						}
					}
				}
			}
		}
		int index = 0;
		// The axis is sized from the slot of the last looped neighbour count, xccls - 1, or from
		// slot 0 when maxNeighbour is not positive.
		if (maxNeighbour > 0)
		{
			index = xccls - 1;
		}
		// Util.DBHtoClass turns the largest distance into the highest class index, using
		// param.getLowestMidDistance() and param.getDistClassWidth().
		int maxClass = Util.DBHtoClass(param.getLowestMidDistance(), this.maxDistance[index], param.getDistClassWidth());
		// number of species required: 1 + number of species
		int numberSpecies = param.getSpeciesForCorrSize() + 1;
		int[] xSpeciesList = new int[numberSpecies];
		xSpeciesList[0] = 0; // all species are first
		for (int i = 0; i < param.getSpeciesForCorrSize(); i++)
		{
			xSpeciesList[i + 1] = param.getSpeciesForCorr(i);
		}
		this.DistDistribution = new double[numberSpecies][convertedMaxNeighbour][maxClass + 1];
		this.DistanceMean = new double[numberSpecies][convertedMaxNeighbour];
		this.SDDistanceMean = new double[numberSpecies];
		// These arrays are shared with calcTDistribution and are replaced here.
		this.SPHStructTdThD = new double[numberSpecies][convertedMaxNeighbour];
		this.TreeStructTdThD = new int[numberSpecies][convertedMaxNeighbour];

		// set all values to zero
		for (int i = 0; i < numberSpecies; i++)
		{
			for (int j = 0; j < convertedMaxNeighbour; j++)
			{
				this.SPHStructTdThD[i][j] = 0.0;
				this.TreeStructTdThD[i][j] = 0;
				this.DistanceMean[i][j] = 0.0;
				for (int k = 0; k < maxClass + 1; k++)
				{
					this.DistDistribution[i][j][k] = 0.0;
				}
			}
			this.SDDistanceMean[i] = 0.0;
		}

		int nnDef = param.getDefNeighbourSpec();
		for (int neighbour = minneigh; neighbour < xccls + 1; neighbour++)
		{
			if (param.getEdgeCorrection() == 4 || param.getEdgeCorrection() == 5)
			{
				checkMinusSamplingNeighbourDependent(plots, neighbour, 4, param.getEdgeCorrection(), nnDef);
			}
			it = new CompositeIterator(plots.iterator());
			while (it.hasNext())
			{
				myIterator analysable = (myIterator) it.next();
				if (analysable instanceof iTree)
				{
					SpatialTree tree = (SpatialTree) analysable;
					boolean speciesAllowed = Util.findSpecies(tree.getSpecies(), param);
					// retrieve species position in list
					int species = Util.ExtSpeciesToIntSpecies(tree.getSpecies(), xSpeciesList);
					// select always common repfactor5
					if (tree.getRepFactor(5, 0) > 0)
					{
						this.TreeStructTdThD[0][neighbour - minNeighbour]++;
					}
					this.SPHStructTdThD[0][neighbour - minNeighbour] = this.SPHStructTdThD[0][neighbour - minNeighbour] + tree.getRepFactor(5, 0);
					// getDistance is read at neighbour - 1 and stored at neighbour - minNeighbour,
					// the same pairing as in calcTDistribution.
					this.DistanceMean[0][neighbour - minNeighbour] = this.DistanceMean[0][neighbour - minNeighbour] + tree.getDistance(-1 + neighbour) * tree.getRepFactor(5, 0);
					if (speciesAllowed)
					{
						this.SPHStructTdThD[species][neighbour - minNeighbour] = this.SPHStructTdThD[species][neighbour - minNeighbour] + tree.getRepFactor(5, nnDef);
						if (tree.getRepFactor(5, nnDef) > 0)
						{
							this.TreeStructTdThD[species][neighbour - minNeighbour]++;
						}
						// With nnDef equal to 1, the species mean uses distances to same-species
						// neighbours. Any other definition uses the common distance.
						if (nnDef == 1)
						{
							this.DistanceMean[species][neighbour - minNeighbour] = this.DistanceMean[species][neighbour - minNeighbour]
									+ tree.getDistanceSameSpecies(-1 + neighbour) * tree.getRepFactor(5, nnDef);
						}
						else
						{
							this.DistanceMean[species][neighbour - minNeighbour] = this.DistanceMean[species][neighbour - minNeighbour] + tree.getDistance(-1 + neighbour)
									* tree.getRepFactor(5, nnDef);
						}
					}
					if (neighbour == param.getNeighbourTdThD())
					{
						this.SDDistanceMean[0] = this.SDDistanceMean[0] + Math.pow(tree.getDistance(-1 + neighbour) * tree.getRepFactor(5, 0), 2);
						if (speciesAllowed)
						{
							if (nnDef == 1)
							{
								this.SDDistanceMean[species] = this.SDDistanceMean[species] + Math.pow(tree.getDistanceSameSpecies(-1 + neighbour) * tree.getRepFactor(5, nnDef), 2);
							}
							else
							{
								this.SDDistanceMean[species] = this.SDDistanceMean[species] + Math.pow(tree.getDistance(-1 + neighbour) * tree.getRepFactor(5, nnDef), 2);
							}
						}
					}

					// distribution Neighbour Distance
					int classx = Util.DBHtoClass(param.getLowestMidDistance(), tree.getDistance(neighbour - 1), param.getDistClassWidth());
					this.DistDistribution[0][neighbour - minNeighbour][classx] = this.DistDistribution[0][neighbour - minNeighbour][classx] + tree.getRepFactor(5, 0) / counter;
					if (speciesAllowed)
					{
						// The species row reuses row 0's class unless the definition is 1, in
						// which case its same-species distance is classified instead.
						if (param.getDefNeighbourSpec() == 1)
						{
							classx = Util.DBHtoClass(param.getLowestMidDistance(), tree.getDistanceSameSpecies(neighbour - 1), param.getDistClassWidth());
						}
						this.DistDistribution[species][neighbour - minNeighbour][classx] = this.DistDistribution[species][neighbour - minNeighbour][classx] + tree.getRepFactor(5, nnDef)
								/ counter;
					}
				}
			}
			for (int i = 0; i < numberSpecies; i++)
			{
				if (this.SPHStructTdThD[i][neighbour - minNeighbour] > 0)
				{
					if (neighbour == param.getNeighbourTdThD())
					{
						if (this.SPHStructTdThD[i][neighbour - minNeighbour] > 1)
						{ // calculation of sd for at least 2 trees
							this.SDDistanceMean[i] = Math.sqrt((this.SDDistanceMean[i] - Math.pow(this.DistanceMean[i][neighbour - minNeighbour], 2) / this.SPHStructTdThD[i][neighbour
									- minNeighbour])
									/ (this.SPHStructTdThD[i][neighbour - minNeighbour] * (this.SPHStructTdThD[i][neighbour - minNeighbour] - 1)));
						}
						else
						{
							this.SDDistanceMean[i] = -999.0; // missing values
						}
					}
					this.DistanceMean[i][neighbour - minNeighbour] = this.DistanceMean[i][neighbour - minNeighbour] / this.SPHStructTdThD[i][neighbour - minNeighbour];
				}
				this.SPHStructTdThD[i][neighbour - minNeighbour] = this.SPHStructTdThD[i][neighbour - minNeighbour] / counter;

			}
		}
	}

	@Override
	public void calcTreeStruct1(ArrayList plots, Parameters param)
	{
		int counter = 1;
		// if no plots are loaded
		if (plots.size() > 0)
		{
			counter = plots.size();
		}

		// number of species required: 1 + number of species
		int numberSpecies = param.getSpeciesForCorrSize() + 1;
		int[] xSpeciesList = new int[numberSpecies];
		xSpeciesList[0] = 0; // all species are first
		for (int i = 0; i < param.getSpeciesForCorrSize(); i++)
		{
			xSpeciesList[i + 1] = param.getSpeciesForCorr(i);
		}
		this.SPHStruct1 = new double[numberSpecies];
		this.TreeStruct1 = new int[numberSpecies];
		for (int i = 0; i < numberSpecies; i++)
		{
			this.TreeStruct1[i] = 0;
			this.SPHStruct1[i] = 0.0;
		}

		// Gathers only counts and weights for rep factor slot 1; no values are averaged.
		int nnDef = param.getDefNeighbourSpec();
		CompositeIterator it = new CompositeIterator(plots.iterator());
		while (it.hasNext())
		{
			myIterator analysable = (myIterator) it.next();
			if (analysable instanceof iTree)
			{
				SpatialTree tree = (SpatialTree) analysable;
				boolean speciesAllowed = Util.findSpecies(tree.getSpecies(), param);
				// retrieve species position in list
				int species = Util.ExtSpeciesToIntSpecies(tree.getSpecies(), xSpeciesList);
				// select always common repfactor1
				if (tree.getRepFactor(1, 0) > 0)
				{
					this.TreeStruct1[0]++;
				}
				this.SPHStruct1[0] = this.SPHStruct1[0] + tree.getRepFactor(1, 0);
				if (speciesAllowed)
				{
					if (tree.getRepFactor(1, nnDef) > 0)
					{
						this.TreeStruct1[species]++;
					}
					this.SPHStruct1[species] = this.SPHStruct1[species] + tree.getRepFactor(1, nnDef);
				}
			}
		}
		for (int i = 0; i < numberSpecies; i++)
		{
			this.SPHStruct1[i] = this.SPHStruct1[i] / counter;
		}
	}

	@Override
	public void calcMinglingDominance(ArrayList plots, Parameters param)
	{
		int counter = 1;
		// if no plots are loaded
		if (plots.size() > 0)
		{
			counter = plots.size();
		}

		// number of species required: 1 + number of species
		int numberSpecies = param.getSpeciesForCorrSize() + 1;
		int[] xSpeciesList = new int[numberSpecies];
		xSpeciesList[0] = 0; // all species are first
		for (int i = 0; i < param.getSpeciesForCorrSize(); i++)
		{
			xSpeciesList[i + 1] = param.getSpeciesForCorr(i);
		}
		// Joint axis of mingling classes 0 to neighbourSpecies by dominance classes 0 to
		// neighbourDimension, with no neighbour axis.
		this.Ming1Domdistribution = new double[numberSpecies][param.getNeighbourSpecies() + 1][param.getNeighbourDimension() + 1];
		this.TreeStructSD = new int[numberSpecies];
		this.SPHStructSD = new double[numberSpecies];
		int neighbourSpecies = param.getNeighbourSpecies();
		int neighbourDimension = param.getNeighbourDimension();
		for (int i = 0; i < numberSpecies; i++)
		{
			this.TreeStructSD[i] = 0;
			this.SPHStructSD[i] = 0.0;
			for (int j = 0; j < neighbourSpecies + 1; j++)
			{
				for (int k = 0; k < neighbourDimension + 1; k++)
				{
					this.Ming1Domdistribution[i][j][k] = 0.0;
				}
			}
		}

		int nnDef = param.getDefNeighbourSpec();
		CompositeIterator it = new CompositeIterator(plots.iterator());
		// Edge selection runs for both neighbour counts, species first and then dimension, before
		// the single pass.
		if (param.getEdgeCorrection() == 4 || param.getEdgeCorrection() == 5)
		{
			checkMinusSamplingNeighbourDependent(plots, neighbourSpecies, 2, param.getEdgeCorrection(), nnDef);
			checkMinusSamplingNeighbourDependent(plots, neighbourDimension, 3, param.getEdgeCorrection(), nnDef);
		}
		while (it.hasNext())
		{
			myIterator analysable = (myIterator) it.next();
			if (analysable instanceof iTree)
			{
				SpatialTree tree = (SpatialTree) analysable;
				boolean speciesAllowed = Util.findSpecies(tree.getSpecies(), param);
				// retrieve species position in list
				int species = Util.ExtSpeciesToIntSpecies(tree.getSpecies(), xSpeciesList);

				// select always common RepFactor0
				double RepFactor0 = Math.max(tree.getRepFactor(3, 0), tree.getRepFactor(4, 0));
				// A tree's weight is the larger of its slot 3 and slot 4 rep factors, but it is
				// counted as a tree only when both are positive.
				double RepFactorS = Math.max(tree.getRepFactor(3, nnDef), tree.getRepFactor(4, nnDef));
				if (tree.getRepFactor(3, 0) > 0 && tree.getRepFactor(4, 0) > 0)
				{
					this.TreeStructSD[0]++;
				}
				this.SPHStructSD[0] = this.SPHStructSD[0] + RepFactor0;
				// simultaneous distribution mingling - DBH dominance
				int classx = Util.NormToClass(tree.getMing1(0), neighbourSpecies);
				// Both classes use the tree's values at offset 0. The species row keeps row 0's
				// mingling class but reclassifies dominance as read with nnDef.
				int classy = Util.NormToClass(tree.getDOM(0, 0), neighbourDimension);
				this.Ming1Domdistribution[0][classx][classy] = this.Ming1Domdistribution[0][classx][classy] + RepFactor0 / counter;
				if (speciesAllowed)
				{
					this.SPHStructSD[species] = this.SPHStructSD[species] + RepFactorS;
					if (tree.getRepFactor(3, nnDef) > 0 && tree.getRepFactor(4, nnDef) > 0)
					{
						this.TreeStructSD[species]++;
					}
					classy = Util.NormToClass(tree.getDOM(0, nnDef), neighbourDimension);
					this.Ming1Domdistribution[species][classx][classy] = this.Ming1Domdistribution[species][classx][classy] + RepFactorS / counter;
				}

			}
		}
		for (int i = 0; i < numberSpecies; i++)
		{
			this.SPHStructSD[i] = this.SPHStructSD[i] / counter;
		}
	}

	@Override
	public void saveIndividualTreeFile(ArrayList plots, Parameters param, boolean height_analysis, String suffix)
	{
		// writes an output file for single tree information
		char tab = '\t';
		int dimension = 0;
		// The output file is the parameters' path name followed by _tree_, the suffix and .out.
		String filename = param.getPathName() + "_tree_" + suffix + ".out";
		// A fixed English locale keeps a dot as the decimal separator whatever the default locale
		// is. The pattern gives five decimals, so 12.3 prints as 12.30000 and 0.5 as .50000.
		DecimalFormat number = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "UK"));
		number.applyPattern("#.00000");
		try
		{
			BufferedWriter os = new BufferedWriter(new FileWriter(filename));
			// write all the headers of the data columns
			dimension = Math.max(param.getNeighbourPosition(), param.getNeighbourSpecies());
			// There is one neighbour-number column per neighbour, up to the largest of the four
			// configured neighbour counts, so every index can list its trees.
			dimension = Math.max(dimension, param.getNeighbourDimension());
			dimension = Math.max(dimension, param.getNeighbourTdThD());
			os.write("Plot#" + tab + "Tree#" + tab + "Species" + tab);
			for (int u = 0; u < dimension; u++)
			{
				os.write("Neighbour" + Integer.toString(u + 1) + tab);
			}

			os.write("x" + tab + "y" + tab);
			os.write("DBH0" + tab);
			if (height_analysis)
			{
				os.write("Height_Org" + tab + "Height_Est" + tab);
			}
			// The header's column groups must follow the same order and conditions as the row
			// writes below, or the columns shift.
			for (int u = 1; u < param.getNeighbourDimension() + 1; u++)
			{
				os.write("DBH" + Integer.toString(u) + tab);
			}
			os.write("Mingling" + tab + "UAI" + tab + "MDI" + tab);
			for (int u = 0; u < param.getNeighbourPosition(); u++)
			{
				os.write("D" + Integer.toString(u + 1) + tab);
			}
			os.write("TD" + Integer.toString(param.getNeighbourTdThD()) + tab);
			if (height_analysis)
			{
				os.write("TH" + Integer.toString(param.getNeighbourTdThD()) + tab);
			}
			os.write("TD_mean" + tab);
			if (height_analysis)
			{
				os.write("TH_mean" + tab);
			}
			os.write("DBH_Dominance" + tab);
			if (height_analysis)
			{
				os.write("Height_Dominance1" + tab);
			}
			os.write("MKI" + tab);
			// Rep factor slot 0 is written first, under Rep_Factor_NS. The five names that follow
			// match slots 1 to 5, so they line up when getRepFactorLength() is 6.
			os.write("Rep_Factor_NS" + tab);
			os.write("Rep_Factor_1" + tab + "Rep_Factor_Position" + tab + "Rep_Factor_Species" + tab + "Rep_Factor_Dimension" + tab + "Rep_Factor_TdThD" + tab);
			os.newLine();
			param.getDefNeighbourSpec();

			// go through each plot
			for (int i = 0; i < plots.size(); i++)
			{
				// Plots are cast to Area2D. The neighbour indices a tree returns are positions in
				// that same plot's tree list.
				Area2D plot = (Area2D) plots.get(i);
				// go through each tree
				for (int j = 0; j < plot.getTreeListSize(); j++)
				{
					SpatialTree treei = (SpatialTree) plot.getTree(j);
					// only export non-marked trees
					if (treei.getTrans() == 0)
					{
						os.write(number.format(treei.getPlotNumber()) + tab + number.format(treei.getTreeNumber()) + tab + number.format(treei.getSpecies()) + tab);
						for (int u = 0; u < dimension; u++)
						{
							// Every tree written must have at least dimension neighbours stored,
							// because this loop asks for each one.
							int neighbourindex = treei.getNeighbour(u);
							SpatialTree treej = (SpatialTree) plot.getTree(neighbourindex);
							os.write(number.format(treej.getTreeNumber()) + tab);
						}
						os.write(number.format(treei.getX()) + tab + number.format(treei.getY()) + tab + number.format(treei.getDBH()) + tab);
						if (height_analysis)
						{
							os.write(number.format(treei.getHeightOrg()) + tab + number.format(treei.getHeightEst()) + tab);
						}
						for (int u = 0; u < param.getNeighbourDimension(); u++)
						{
							int neighbourindex = treei.getNeighbour(u);
							SpatialTree treej = (SpatialTree) plot.getTree(neighbourindex);
							os.write(number.format(treej.getDBH()) + tab);
						}
						os.write(number.format(treei.getMing1(0)) + tab);
						os.write(number.format(treei.getUAI(0)) + tab);
						os.write(number.format(treei.getMDI(0, 0)) + tab);
						for (int u = 0; u < param.getNeighbourPosition(); u++)
						{
							os.write(number.format(treei.getDistance(u)) + tab);
						}
						// TD is read at param.getNeighbourTdThD() - 1, while the later index
						// columns are read at offset 0.
						os.write(number.format(treei.getTD(param.getNeighbourTdThD() - 1, 0)) + tab);
						if (height_analysis)
						{
							os.write(number.format(treei.getTH(0)) + tab);
						}
						os.write(number.format(treei.getTDmean(0, 0)) + tab);
						if (height_analysis)
						{
							os.write(number.format(treei.getTHmean(0)) + tab);
						}	
						os.write(number.format(treei.getDOM(0, 0)) + tab);
						if (height_analysis)
						{
							os.write(number.format(treei.getHdom(0)) + tab);
						}	
						os.write(number.format(treei.getMPd(0, 0)) + tab);
						// Slot 0 comes first, then slots 1 to getRepFactorLength()-1, matching the
						// header order.
						os.write(number.format(treei.getRepFactor(0, 0)) + tab);
						for (int u = 1; u < treei.getRepFactorLength(); u++)
						{
							os.write(number.format(treei.getRepFactor(u, 0)) + tab);
						}
						os.newLine();
					}
				}
			}
			// The file is closed before the observers are told it was written.
			os.close();
			Locale locale = param.getLocale();
			String dummy1 = "";
			dummy1 = ResourceBundle.getBundle("MyResource", locale).getString("Tree_output_file") + " ";
			this.notifyObservers(dummy1 + filename + "." + "\n", false);
		}
		catch (Exception e)
		{
			// Any exception, from opening the file to a failed cast, stops the output at that
			// point and sends the problem message with the red flag set.
			Locale locale = param.getLocale();
			String dummy1 = "";
			dummy1 = dummy1 + ResourceBundle.getBundle("MyResource", locale).getString("Problem_tree_output_file") + " ";
			this.notifyObservers(dummy1 + "\n", true);
		}
	}

	@Override
	public void saveGeoFile(ArrayList plots, Parameters param, String suffix)
	{
		// writes a geo file with information about the plots
		char tab = '\t';
		// The name is the path name, the suffix and .geo, with no separator added between them.
		String filename = param.getPathName() + suffix + ".geo";
		Locale locale = param.getLocale();
		String dummy1 = "";
		DecimalFormat number = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "UK"));
		number.applyPattern("#.00000");
		// try-with-resources closes the writer even when a write fails.
		try (BufferedWriter os = new BufferedWriter(new FileWriter(filename)))
		{
			for (int i = 0; i < plots.size(); i++)
			{
				Area2D plot = (Area2D) plots.get(i);
				// The fraction-digit setters override the pattern's five decimals. With both set
				// to 0 the plot number 3 prints as 3, and with both set to 2, 12.5 prints as
				// 12.50.
				number.setMaximumFractionDigits(0);
				number.setMinimumFractionDigits(0);
				os.write(number.format(i + 1) + tab);
				number.setMaximumFractionDigits(2);
				number.setMinimumFractionDigits(2);
				// Circular plots write one size column, the radius. Every other plot is cast to
				// RectangularPlot and writes two, so rows in a mixed list differ in length, and a
				// plot of neither type ends in the problem message.
				if (plot instanceof CircularPlot)
				{
					CircularPlot xplot = (CircularPlot) plot;
					os.write(number.format(xplot.getRadius()) + tab);
				}
				else
				{
					RectangularPlot xplot = (RectangularPlot) plot;
					os.write(number.format(xplot.getXmax()) + tab);
					os.write(number.format(xplot.getYmax()) + tab);
				}
				number.setMaximumFractionDigits(2);
				number.setMinimumFractionDigits(2);
				os.write(number.format(plot.getCentreX()) + tab);
				os.write(number.format(plot.getCentreY()));
				os.newLine();
			}
			os.close();

			dummy1 = ResourceBundle.getBundle("MyResource", locale).getString("Geo_file_saved") + " ";
			this.notifyObservers(dummy1 + filename + "." + "\n", false);
		}
		catch (Exception e)
		{
			dummy1 = ResourceBundle.getBundle("MyResource", locale).getString("Problem_with_geo_file") + " ";
			this.notifyObservers(dummy1 + "\n", true);
		}

	}

	@Override
	public void saveDatFile(ArrayList plots, Parameters param, int choice, String suffix)
	{
		char tab = '\t';
		// Writes one row per tree over all plots, with no filter: plot, tree and species as whole
		// numbers, then x, y, DBH and original height with two decimals.
		String filename = param.getPathName() + suffix + ".dat";
		Locale locale = param.getLocale();
		String dummy1 = "";
		DecimalFormat number = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "UK"));
		number.applyPattern("#.00000");
		try
		{
			BufferedWriter os = new BufferedWriter(new FileWriter(filename));
			CompositeIterator it = new CompositeIterator(plots.iterator());

			while (it.hasNext())
			{
				myIterator analysable = (myIterator) it.next();
				if (analysable instanceof iTree)
				{
					SpatialTree treei = (SpatialTree) analysable;

					number.setMaximumFractionDigits(0);
					number.setMinimumFractionDigits(0);
					os.write(number.format(treei.getPlotNumber()) + tab);
					number.setMaximumFractionDigits(0);
					number.setMinimumFractionDigits(0);
					os.write(number.format(treei.getTreeNumber()) + tab + number.format(treei.getSpecies()));

					number.setMaximumFractionDigits(2);
					number.setMinimumFractionDigits(2);
					if (choice == 0)
					{
						os.write(tab + number.format(treei.getX()) + tab + number.format(treei.getY()) + tab);
					}
					else
					{
						os.write(tab + number.format(treei.getX()) + tab + number.format(treei.getY()) + tab);
					}
					os.write(number.format(treei.getDBH()) + tab);
					os.write(number.format(treei.getHeightOrg()));
					os.newLine();
				}
			}
			os.close();

			dummy1 = ResourceBundle.getBundle("MyResource", locale).getString("Dat_file_saved") + " ";
			this.notifyObservers(dummy1 + filename + "." + "\n", false);
		}
		catch (Exception e)
		{
			dummy1 = ResourceBundle.getBundle("MyResource", locale).getString("Problem_with_dat_file") + " ";
			this.notifyObservers(dummy1 + "\n", true);
		}
	}

	// choice==0 RCK file
	// choice==1 PKR file
	// choice==2 WZP file

	@Override
	public void saveEZNfile(ArrayList plots, Parameters param, double factor, int choice, String suffix)
	{
		char tab = '\t';
		// Writes all trees of all plots, including those saveIndividualTreeFile skips because
		// getTrans() is nonzero.
		String filename = param.getPathName() + suffix + ".ezn";
		Locale locale = param.getLocale();
		String dummy1 = "";
		DecimalFormat number = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "UK"));
		number.applyPattern("#.00000");
		String tag = "";

		// The choice picks the tag written on the header line; any other value leaves it empty.
		switch (choice)
		{
			case 0:
				tag = "RCK";
				break;
			case 1:
				tag = "PKR";
				break;
			case 2:
				tag = "WZP";
				break;
			default:
				break;
		}

		try
		{
			BufferedWriter os = new BufferedWriter(new FileWriter(filename));
			// EZN file header
			os.write(tag + tab);
			// After the tag, the header holds the factor followed by fixed values written as they
			// stand.
			os.write(number.format(factor) + tab + "2" + tab + number.format(0) + tab + number.format(103.68) + tab + number.format(0) + tab + number.format(102));
			os.newLine();
			// EZN file datasets
			// header
			os.write("sim#" + tab + "point" + tab + "m" + tab + "x-point" + tab + "y-point" + tab + "tree#" + tab + "x" + tab + "y" + tab + "species" + tab + "DBH");
			os.newLine();
			// Each row holds a fixed 1 and a fixed 0 around the plot number, then the plot centre,
			// tree number, coordinates, species and DBH. The fraction digits are reset before each
			// group of columns.
			for (int i = 0; i < plots.size(); i++)
			{
				Area2D plot = (Area2D) plots.get(i);
				for (int j = 0; j < plot.getTreeListSize(); j++)
				{
					SpatialTree treei = (SpatialTree) plot.getTree(j);
					number.setMaximumFractionDigits(0);
					number.setMinimumFractionDigits(0);
					os.write(number.format(1) + tab);
					os.write(number.format(treei.getPlotNumber()) + tab);
					os.write(number.format(0) + tab);
					number.setMaximumFractionDigits(2);
					number.setMinimumFractionDigits(2);
					os.write(number.format(plot.getCentreX()) + tab + number.format(plot.getCentreY()) + tab);
					number.setMaximumFractionDigits(0);
					number.setMinimumFractionDigits(0);
					os.write(number.format(treei.getTreeNumber()));
					number.setMaximumFractionDigits(2);
					number.setMinimumFractionDigits(2);
					if (choice == 0)
					{
						os.write(tab + number.format(treei.getX()) + tab + number.format(treei.getY()) + tab);
					}
					else
					{
						os.write(tab + number.format(treei.getX()) + tab + number.format(treei.getY()) + tab);
					}
					number.setMaximumFractionDigits(0);
					number.setMinimumFractionDigits(0);
					os.write(number.format(treei.getSpecies()) + tab);
					number.setMaximumFractionDigits(2);
					number.setMinimumFractionDigits(2);
					os.write(number.format(treei.getDBH()));
					os.newLine();
				}
			}
			os.close();
			// Success and failure reuse the same message keys as saveDatFile.
			dummy1 = ResourceBundle.getBundle("MyResource", locale).getString("Dat_file_saved") + " ";
			this.notifyObservers(dummy1 + filename + "." + "\n", false);
		}
		catch (Exception e)
		{
			dummy1 = ResourceBundle.getBundle("MyResource", locale).getString("Problem_with_dat_file") + " ";
			this.notifyObservers(dummy1 + "\n", true);
		}
	}

	@Override
	public void saveStratumFiles(ArrayList plots, Parameters param, boolean withheights, String suffix, TreeMap mapTreeSpecies, int number_plots)
	{
		// Opens the file, writes all the stratum tables and closes it. The analyser's fields must
		// already hold every calc result the writer reads.
		BufferedWriter os = this.openStratumFiles(param, "_Spatials_" + suffix + ".out");
		// If the open failed, os is null. The write and the close then each fail inside their own
		// try blocks, and each sends the same problem message.
		this.writeSpatialsTree(param, os, withheights, mapTreeSpecies, number_plots);
		this.closeStratumFiles(param, os, "_Spatials_" + suffix + ".out");
	}

	/**
	 * Returns null after notifying observers when the file cannot be created; callers receive no
	 * exception.
	 */
	public BufferedWriter openStratumFiles(Parameters param, String suffix)
	{
		String filename = param.getPathName() + suffix;
		String dummy = "";
		Locale locale = param.getLocale();
		BufferedWriter os = null;
		try
		{
			os = new BufferedWriter(new FileWriter(filename));
		}
		catch (Exception e)
		{
			dummy = ResourceBundle.getBundle("MyResource", locale).getString("Problem_with_stand_output_file") + " ";
			this.notifyObservers(dummy + "\n", true);
		}
		return os;
	}

	/**
	 * Closes the writer and reports the saved file name. A failing or null writer sends the
	 * problem message instead.
	 */
	public void closeStratumFiles(Parameters param, BufferedWriter os, String suffix)
	{
		String filename = param.getPathName() + suffix;
		String dummy = "";
		Locale locale = param.getLocale();
		try
		{
			os.close();
			dummy = ResourceBundle.getBundle("MyResource", locale).getString("Stand_output_file_saved") + " ";

			this.notifyObservers(dummy + filename + "." + "\n", false);
		}
		catch (Exception e)
		{
			dummy = ResourceBundle.getBundle("MyResource", locale).getString("Problem_with_stand_output_file") + " ";
			this.notifyObservers(dummy + "\n", true);
		}
	}

	/**
	 * Writes one block per row: tree counts before and after edge correction, then each index as a
	 * class distribution and a mean. With more than one plot, each mean gets SE, CV and StE
	 * columns. CV is SE divided by the mean, or -999 when the mean is not positive, and StE is SE
	 * divided by the square root of the row's per-plot weight; SE 0.2, mean 0.5 and weight 16 give
	 * CV 0.4 and StE 0.05.
	 */
	@Override
	public void writeSpatialsTree(Parameters param, BufferedWriter os, boolean height_analysis, TreeMap mapTreeSpecies, int number_plots)
	{
		char tab = '\t';
		String dummy = "";
		// Uses the same fixed locale and five-decimal pattern as the other writers. The fraction
		// digits are reset between the sections below.
		DecimalFormat number = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "UK"));
		number.applyPattern("#.00000");
		// write the summary elements
		// number of species required: 1 + number of species
		int numberSpecies = param.getSpeciesForCorrSize() + 1;
		int[] xSpeciesList = new int[numberSpecies];
		xSpeciesList[0] = 0; // all species are first
		for (int i = 0; i < param.getSpeciesForCorrSize(); i++)
		{
			xSpeciesList[i + 1] = param.getSpeciesForCorr(i);
		}

		try
		{
			os.write("Stratum Assessment - Spatial Information (Indices)");
			os.newLine();
			os.newLine();
			// Rows follow xSpeciesList, so their order matches the species rows the calc methods
			// filled.
			for (int i = 0; i < numberSpecies; i++)
			{
				number.setMaximumFractionDigits(0);
				number.setMinimumFractionDigits(0);
				if (i == 0)
				{
					dummy = "Species: " + Integer.toString(xSpeciesList[i]) + " (All species)";
				}
				else
				{
					if (mapTreeSpecies != null)
					{
						// The species map is keyed by the code as a string. The second element of
						// its value vector is printed as the species name, and a missing entry
						// falls back to the bare code.
						String sTreeSpecies = String.valueOf(xSpeciesList[i]);
						Vector vTreeSpecies = (Vector) mapTreeSpecies.get(sTreeSpecies);
						if (vTreeSpecies != null)
						{
							sTreeSpecies = (String) vTreeSpecies.get(1);
							dummy = "Species: " + sTreeSpecies + " (" + Integer.toString(xSpeciesList[i]) + ", species specific)";
						}
						else
						{
							dummy = "Species: " + Integer.toString(xSpeciesList[i]) + " (species specific)";
						}
					}
					else
					{
						dummy = "Species: " + Integer.toString(xSpeciesList[i]) + " (species specific)";
					}
				}
				os.write(dummy);
				os.newLine();
				dummy = "Total number of trees before edge correction";
				os.write(dummy + tab);
				// Maps the output row's species code to its position in SpeciesList, since
				// SpeciesFreq is parallel to SpeciesList, not to the output rows. A selected
				// species without trees has no position and counts 0.
				int speciesConvert = Util.ExtSpeciesToIntSpecies(xSpeciesList[i], this.SpeciesList);
				os.write(number.format(speciesConvert > -1 ? this.SpeciesFreq[speciesConvert] : 0));
				os.newLine();
				os.newLine();
				dummy = "Total number of trees after edge correction";
				// From here on, counts print with two decimals, so a tree count of 12 appears as
				// 12.00.
				number.setMaximumFractionDigits(2);
				number.setMinimumFractionDigits(2);
				os.write(dummy);
				os.newLine();
				// Each line prints a tree count and the per-plot weight from the matching calc
				// method.
				os.write("1st neighbour:" + tab + number.format(this.TreeStruct1[i]) + tab + number.format(this.SPHStruct1[i]));
				os.newLine();
				// Column 0 is the only column printed from each per-neighbour array; it is the
				// first offset of each method's neighbour loop.
				int index = 0;
				os.write("Position (" + number.format(param.getNeighbourPosition()) + "):" + tab + number.format(this.TreeStructP[i][index]) + tab + number.format(this.SPHStructP[i][index]));
				os.newLine();
				os.write("Species (" + number.format(param.getNeighbourSpecies()) + "):" + tab + number.format(this.TreeStructS[i][index]) + tab + number.format(this.SPHStructS[i][index]));
				os.newLine();
				os.write("Dimension (" + number.format(param.getNeighbourDimension()) + "):" + tab + number.format(this.TreeStructD[i][index]) + tab + number.format(this.SPHStructD[i][index]));
				os.newLine();
				os.write("TD,TH,D (" + number.format(param.getNeighbourTdThD()) + "):" + tab + number.format(this.TreeStructTdThD[i][index]) + tab + number.format(this.SPHStructTdThD[i][index]));
				os.newLine();
				os.newLine();
				// pielou index
				number.setMaximumFractionDigits(5);
				number.setMinimumFractionDigits(5);
				dummy = "Pielou segregation index";
				os.write(dummy + tab);
				// A single plot prints only the value; the SE, CV and StE columns appear only with
				// more than one plot.
				if (number_plots == 1)
				{
					os.write(number.format(this.Pielou[i]));
				}
				else
				{
					os.write(number.format(this.Pielou[i]) + tab + "SE" + tab + number.format(this.SDPielou[i]) + tab + "CV" + tab);
					if (this.Pielou[i] > 0)
					{
						os.write(number.format(this.SDPielou[i] / Math.abs(this.Pielou[i])) + tab);
					}
					else
					{
						os.write(number.format(-999) + tab);
					}
					if (this.SPHStruct1[i] > 0)
					{
						os.write("StE" + tab + number.format(this.SDPielou[i] / Math.sqrt(this.SPHStruct1[i])));
					}
					else
					{
						os.write("StE" + tab + number.format(-999));
					}
				}
				os.newLine();
				os.newLine();

				// clark-evans index
				dummy = "Clark & Evans aggregation index";
				os.write(dummy + tab);
				if (number_plots == 1)
				{
					os.write(number.format(this.ClarkEvans[i]));
				}
				else
				{
					os.write(number.format(this.ClarkEvans[i]) + tab + "SE" + tab + number.format(this.SDClarkEvans[i]) + tab + "CV" + tab);
					if (this.ClarkEvans[i] > 0)
					{
						os.write(number.format(this.SDClarkEvans[i] / this.ClarkEvans[i]) + tab);
					}
					else
					{
						os.write(number.format(-999) + tab);
					}
					if (this.SPHStruct1[i] > 0)
					{
						os.write("StE" + tab + number.format(this.SDClarkEvans[i] / Math.sqrt(this.SPHStruct1[i])));
					}
					else
					{
						os.write("StE" + tab + number.format(-999));
					}
				}
				os.newLine();
				os.newLine();

				// mingling
				dummy = "Mingling tree attribute - distribution" + tab + tab + tab + tab + "Expectation";
				os.write(dummy);
				os.newLine();
				// One line per mingling class j: its label j/n, the per-plot count, its share of
				// the row's per-plot weight, and then the expectation. With n=4 the labels run
				// .00000, .25000 up to 1.00000, and a count of 3 over a weight of 12 gives a share
				// of .25000.
				for (int j = 0; j < param.getNeighbourSpecies() + 1; j++)
				{
					os.write(number.format((double) j / param.getNeighbourSpecies()) + tab);
					os.write(number.format(this.Ming1Distribution[i][index][j]) + tab);
					if (this.SPHStructS[i][index] > 0)
					{
						os.write(number.format(this.Ming1Distribution[i][index][j] / this.SPHStructS[i][index]) + tab + tab);
					}
					else
					{
						os.write(number.format(0) + tab + tab);
					}
					// calcMinglingExpectationValues must have filled the expectation array before
					// this is written.
					os.write(number.format(this.Ming1DistributionExp[i][j]));
					os.newLine();
				}
				os.newLine();

				dummy = "Mingling tree attribute - mean value";
				os.write(dummy + tab);
				if (number_plots == 1)
				{
					os.write(number.format(this.Ming1Mean[i][index]) + tab + tab + tab + number.format(this.Ming1MeanExp[i]));
				}
				else
				{
					os.write(number.format(this.Ming1Mean[i][index]) + tab + tab + tab + number.format(this.Ming1MeanExp[i]) + tab + "SE" + tab + number.format(this.SDMing1Mean[i])
							+ tab + "CV" + tab);
					if (this.Ming1Mean[i][index] > 0)
					{
						os.write(number.format(this.SDMing1Mean[i] / this.Ming1Mean[i][index]) + tab);
					}
					else
					{
						os.write(number.format(-999) + tab);
					}
					if (this.SPHStructS[i][index] > 0)
					{
						os.write("StE" + tab + number.format(this.SDMing1Mean[i] / Math.sqrt(this.SPHStructS[i][index])));
					}
					else
					{
						os.write("StE" + tab + number.format(-999));
					}
				}
				os.newLine();
				os.newLine();

				// DBH differentiation
				dummy = "DBH differentiation tree attribute - distribution";
				os.write(dummy);
				os.newLine();
				dummy = "Differentiation TD" + Integer.toString(param.getNeighbourTdThD());
				os.write(dummy);
				os.newLine();
				// Exactly four TD classes are printed, labelled by the intervals below, whatever
				// the size of the class axis.
				for (int j = 0; j < 4; j++)
				{
					String tdclasses = "";
					switch (j)
					{
						case 0:
							tdclasses = "[0.0-0.3)";
							break;
						case 1:
							tdclasses = "[0.3-0.5)";
							break;
						case 2:
							tdclasses = "[0.5-0.7)";
							break;
						case 3:
							tdclasses = "[0.7-1.0]";
							break;
						default:
							tdclasses = "[0.0-0.3)";
							break;
					}
					os.write(tdclasses + tab);
					os.write(number.format(this.TDDistribution[i][index][j]) + tab);
					if (this.SPHStructTdThD[i][index] > 0)
					{
						os.write(number.format(this.TDDistribution[i][index][j] / this.SPHStructTdThD[i][index]));
					}
					else
					{
						os.write(number.format(0));
					}
					os.newLine();
				}
				os.newLine();

				// For species rows, the expectation column is left out when
				// param.getDefNeighbourSpec() is nonzero. Row 0 always has it.
				if ((param.getDefNeighbourSpec() != 0) && (i != 0))
				{
					dummy = "DBH differentiation tree attribute - mean value";
				}
				else
				{
					dummy = "DBH differentiation tree attribute - mean value" + tab + tab + tab + tab + "Expectation";
				}
				os.write(dummy);
				os.newLine();
				os.write("Neighbour " + Integer.toString(param.getNeighbourTdThD()) + tab);
				if (number_plots == 1)
				{
					if ((param.getDefNeighbourSpec() != 0) && (i != 0))
					{
						dummy = number.format(this.TDmean[i][index]);
					}
					else
					{
						dummy = number.format(this.TDmean[i][index]) + tab + tab + tab + number.format(this.TDmeanExp[i]);
					}
					os.write(dummy);
				}
				else
				{
					os.write(number.format(this.TDmean[i][index]));
					if ((param.getDefNeighbourSpec() != 0) && (i != 0))
					{
						os.write("" + tab + tab + tab + "SE" + tab + number.format(this.SDTDmean[i]) + tab + "CV" + tab);
					}
					else
					{
						os.write("" + tab + tab + tab + number.format(this.TDmeanExp[i]) + tab + "SE" + tab + number.format(this.SDTDmean[i]) + tab + "CV" + tab);
					}
					if (this.TDmean[i][index] > 0)
					{
						os.write(number.format(this.SDTDmean[i] / this.TDmean[i][index]) + tab);
					}
					else
					{
						os.write(number.format(-999) + tab);
					}
					if (this.SPHStructTdThD[i][index] > 0)
					{
						os.write("StE" + tab + number.format(this.SDTDmean[i] / Math.sqrt(this.SPHStructTdThD[i][index])));
					}
					else
					{
						os.write("StE" + tab + number.format(-999));
					}
				}
				os.newLine();
				os.newLine();

				dummy = "DBH differentiation mean of neighbours - distribution";
				os.write(dummy);
				os.newLine();
				for (int k = 0; k < 4; k++)
				{
					String tdclasses = "";
					switch (k)
					{
						case 0:
							tdclasses = "[0.0-0.3)";
							break;
						case 1:
							tdclasses = "[0.3-0.5)";
							break;
						case 2:
							tdclasses = "[0.5-0.7)";
							break;
						case 3:
							tdclasses = "[0.7-1.0]";
							break;
						default:
							tdclasses = "[0.0-0.3)";
							break;
					}
					os.write(tdclasses + tab);
					os.write(number.format(this.TDMeanDistribution[i][index][k]) + tab);
					// Shares are taken over SPHStructD, which holds the weights from whichever of
					// the dominance, TD-mean and MPI methods ran last.
					if (this.SPHStructD[i][index] > 0)
					{
						os.write(number.format(this.TDMeanDistribution[i][index][k] / this.SPHStructD[i][index]));
					}
					else
					{
						os.write(number.format(0));
					}
					os.newLine();
				}
				os.newLine();
				dummy = "DBH differentiation mean of neighbours - mean value";
				os.write(dummy + tab);
				if (number_plots == 1)
				{
					os.write(number.format(this.TDMeanofMeans[i][index]));
				}
				else
				{
					os.write(number.format(this.TDMeanofMeans[i][index]) + tab + "SE" + tab + number.format(this.SDTDMeanofMeans[i]) + tab + "CV" + tab);
					if (this.TDMeanofMeans[i][index] > 0)
					{
						os.write(number.format(this.SDTDMeanofMeans[i] / this.TDMeanofMeans[i][index]) + tab);
					}
					else
					{
						os.write(number.format(-999) + tab);
					}
					if (this.SPHStructD[i][index] > 0)
					{
						os.write("StE" + tab + number.format(this.SDTDMeanofMeans[i] / Math.sqrt(this.SPHStructD[i][index])));
					}
					else
					{
						os.write("StE" + tab + number.format(-999));
					}
				}
				os.newLine();
				os.newLine();

				// Height sections print only when height analysis is on, and their means have no
				// SE columns even with several plots.
				if (height_analysis)
				{
					dummy = "Height differentiation tree attribute - distribution";
					os.write(dummy);
					os.newLine();
					dummy = "Differentiation TH" + Integer.toString(param.getNeighbourTdThD());
					os.write(dummy);
					os.newLine();
					for (int k = 0; k < 4; k++)
					{
						String tdclasses = "";
						switch (k)
						{
							case 0:
								tdclasses = "[0.0-0.3)";
								break;
							case 1:
								tdclasses = "[0.3-0.5)";
								break;
							case 2:
								tdclasses = "[0.5-0.7)";
								break;
							case 3:
								tdclasses = "[0.7-1.0]";
								break;
							default:
								tdclasses = "[0.0-0.3)";
								break;
						}
						os.write(tdclasses + tab);
						os.write(number.format(this.THDistribution[i][k]) + tab);
						if (this.SPHStructTdThD[i][index] > 0)
						{
							os.write(number.format(this.THDistribution[i][k] / this.SPHStructTdThD[i][index]));
						}
						else
						{
							os.write(number.format(0));
						}
						os.newLine();
					}
					os.newLine();
					dummy = "Height differentiation tree attribute - mean value" + tab + tab + tab + tab + "Expectation";
					os.write(dummy);
					os.newLine();
					os.write("Neighbour " + Integer.toString(param.getNeighbourTdThD()) + tab);
					// calcDiffExpectationValues must have run with a suffix other than "d", which
					// fills THmeanExp.
					os.write(number.format(this.THmean[i]) + tab + tab + tab + number.format(this.THmeanExp[i]));
					os.newLine();
					os.newLine();

					dummy = "Height differentiation mean of neighbours - distribution";
					os.write(dummy);
					os.newLine();
					for (int k = 0; k < 4; k++)
					{
						String tdclasses = "";
						switch (k)
						{
							case 0:
								tdclasses = "[0.0-0.3)";
								break;
							case 1:
								tdclasses = "[0.3-0.5)";
								break;
							case 2:
								tdclasses = "[0.5-0.7)";
								break;
							case 3:
								tdclasses = "[0.7-1.0]";
								break;
							default:
								tdclasses = "[0.0-0.3)";
								break;
						}
						os.write(tdclasses + tab);
						os.write(number.format(this.THMeanDistribution[i][k]) + tab);
						if (this.SPHStructD[i][index] > 0)
						{
							os.write(number.format(this.THMeanDistribution[i][k] / this.SPHStructD[i][index]));
						}
						else
						{
							os.write(number.format(0));
						}
						os.newLine();
					}
					os.newLine();
					dummy = "Height differentiation mean of neighbours - mean value";
					os.write(dummy + tab);
					os.write(number.format(this.THMeanofMeans[i]));
					os.newLine();
					os.newLine();
				}
				// DBH dominance
				dummy = "DBH dominance tree attribute - distribution";
				String cromfach = " ";
				// The dominance headings get a reference label chosen by param.getDominance(): one
				// label for 0 and another for any other value.
				if (param.getDominance() == 0)
				{
					cromfach = cromfach + "(Hui et al., 1998)";
				}
				else
				{
					cromfach = cromfach + "(Aguirre et al., 2003)";
				}
				dummy = dummy + cromfach;
				os.write(dummy);
				os.newLine();
				for (int j = 0; j < param.getNeighbourDimension() + 1; j++)
				{
					// Dominance classes are labelled j/n, with n equal to
					// param.getNeighbourDimension().
					os.write(number.format((double) j / param.getNeighbourDimension()) + tab);
					os.write(number.format(this.DomDistribution[i][index][j]) + tab);
					if (this.SPHStructD[i][index] > 0)
					{
						os.write(number.format(this.DomDistribution[i][index][j] / this.SPHStructD[i][index]));
					}
					else
					{
						os.write(number.format(0));
					}
					os.newLine();
				}
				os.newLine();
				dummy = "DBH dominance tree attribute - mean value";
				dummy = dummy + cromfach;

				os.write(dummy + tab);
				if (number_plots == 1)
				{
					os.write(number.format(this.DomMean[i][index]));
				}
				else
				{
					os.write(number.format(this.DomMean[i][index]) + tab + "SE" + tab + number.format(this.SDDomMean[i]) + tab);
					if (this.DomMean[i][index] > 0)
					{
						os.write("CV" + tab + number.format(this.SDDomMean[i] / this.DomMean[i][index]) + tab);
					}
					else
					{
						os.write("CV" + tab + number.format(-999) + tab);
					}
					if (this.SPHStructD[i][index] > 0)
					{
						os.write("StE" + tab + number.format(this.SDDomMean[i] / Math.sqrt(this.SPHStructD[i][index])));
					}
					else
					{
						os.write("StE" + tab + number.format(-999));
					}
				}
				os.newLine();
				os.newLine();

				if (height_analysis)
				{
					dummy = "Height dominance tree attribute - distribution";
					dummy = dummy + cromfach;
					os.write(dummy);
					os.newLine();
					for (int j = 0; j < param.getNeighbourDimension() + 1; j++)
					{
						os.write(number.format((double) j / param.getNeighbourDimension()) + tab);
						os.write(number.format(this.HDomDistribution[i][j]) + tab);
						if (this.SPHStructD[i][index] > 0)
						{
							os.write(number.format(this.HDomDistribution[i][j] / this.SPHStructD[i][index]));
						}
						else
						{
							os.write(number.format(0));
						}
						os.newLine();
					}
					os.newLine();
					dummy = "Height dominance tree attribute - mean value";
					dummy = dummy + cromfach;
					os.write(dummy + tab);
					os.write(number.format(this.HDomMean[i]));
					os.newLine();
					os.newLine();
				}

				dummy = "Diameter correlation index - distribution";
				os.write(dummy);
				os.newLine();
				// Prints classes 0 to maxMPIclass from the last calcMPIDistribution run.
				for (int k = 0; k <= this.maxMPIclass; k++)
				{
					os.write(number.format((double) k) + tab);
					os.write(number.format(this.MPIdistribution[i][index][k]) + tab);
					if (this.SPHStructD[i][index] > 0)
					{
						os.write(number.format(this.MPIdistribution[i][index][k] / this.SPHStructD[i][index]));
					}
					else
					{
						os.write(number.format(0));
					}
					os.newLine();
				}
				os.newLine();
				dummy = "Diameter correlation index - mean";
				os.write(dummy + tab);
				if (number_plots == 1)
				{
					os.write(number.format(this.MPImean[i][index]));
				}
				else
				{
					os.write(number.format(this.MPImean[i][index]) + tab + "SE" + tab + number.format(this.SDMPImean[i]) + tab + "CV" + tab);
					if (this.MPImean[i][index] > 0)
					{
						os.write(number.format(this.SDMPImean[i] / this.MPImean[i][index]) + tab);
					}
					else
					{
						os.write(number.format(-999) + tab);
					}
					if (this.SPHStructD[i][index] > 0)
					{
						os.write("StE" + tab + number.format(this.SDMPImean[i] / Math.sqrt(this.SPHStructD[i][index])));
					}
					else
					{
						os.write("StE" + tab + number.format(-999));
					}
				}
				os.newLine();
				os.newLine();

				dummy = "Uniform angle index - distribution";
				os.write(dummy);
				os.newLine();
				// UAI uses neighbourPosition+1 classes labelled j/n and divides by column 0 of
				// SPHStructP.
				for (int j = 0; j < param.getNeighbourPosition() + 1; j++)
				{
					os.write(number.format((double) j / param.getNeighbourPosition()) + tab);
					os.write(number.format(this.UAIdistribution[i][j]) + tab);
					if (this.SPHStructP[i][index] > 0)
					{
						os.write(number.format(this.UAIdistribution[i][j] / this.SPHStructP[i][index]));
					}
					else
					{
						os.write(number.format(0));
					}
					os.newLine();
				}
				os.newLine();
				dummy = "Uniform angle index - mean value";
				os.write(dummy + tab);
				if (number_plots == 1)
				{
					os.write(number.format(this.UAImean[i]));
				}
				else
				{
					os.write(number.format(this.UAImean[i]) + tab + "SE" + tab + number.format(this.SDUAImean[i]) + tab + "CV" + tab);
					if (this.UAImean[i] > 0)
					{
						os.write(number.format(this.SDUAImean[i] / this.UAImean[i]) + tab);
					}
					else
					{
						os.write(number.format(-999) + tab);
					}
					if (this.SPHStructP[i][index] > 0)
					{
						os.write("StE" + tab + number.format(this.SDUAImean[i] / Math.sqrt(this.SPHStructP[i][index])));
					}
					else
					{
						os.write("StE" + tab + number.format(-999));
					}
				}
				os.newLine();
				os.newLine();

				dummy = "Mean directional index - distribution";
				os.write(dummy);
				os.newLine();
				// MDI classes are labelled by their integer index from 0 to neighbourPosition,
				// matching the rounding in calcMDIDistribution.
				for (int j = 0; j < param.getNeighbourPosition() + 1; j++)
				{
					os.write(number.format((double) j) + tab);
					os.write(number.format(this.MDIdistribution[i][index][j]) + tab);
					if (this.SPHStructP[i][index] > 0)
					{
						os.write(number.format(this.MDIdistribution[i][index][j] / this.SPHStructP[i][index]));
					}
					else
					{
						os.write(number.format(0));
					}
					os.newLine();
				}
				os.newLine();
				dummy = "Mean directional index - mean value";
				os.write(dummy + tab);
				if (number_plots == 1)
				{
					os.write(number.format(this.MDImean[i][index]));
				}
				else
				{
					os.write(number.format(this.MDImean[i][index]) + tab + "SE" + tab + number.format(this.SDMDImean[i]) + tab + "CV" + tab);
					if (this.MDImean[i][index] > 0)
					{
						os.write(number.format(this.SDMDImean[i] / this.MDImean[i][index]) + tab);
					}
					else
					{
						os.write(number.format(-999) + tab);
					}
					if (this.SPHStructP[i][index] > 0)
					{
						os.write("StE" + tab + number.format(this.SDMDImean[i] / Math.sqrt(this.SPHStructP[i][index])));
					}
					else
					{
						os.write("StE" + tab + number.format(-999));
					}
				}
				os.newLine();
				os.newLine();

				dummy = "Distance distribution (Neighbour " + Integer.toString(param.getNeighbourTdThD()) + ")";
				os.write(dummy);
				os.newLine();
				// The class count is recomputed here from slot 0 of maxDistance, using the same
				// Util.DBHtoClass call.
				int maxClass = Util.DBHtoClass(param.getLowestMidDistance(), this.maxDistance[index], param.getDistClassWidth());
				for (int k = 0; k < maxClass + 1; k++)
				{
					int z = k + 1;
					// Each label is a half-open interval one class width wide: with width 0.5,
					// class 2 prints as (1.0,1.5].
					String tdclasses = "(" + Double.toString((z - 1) * param.getDistClassWidth()) + "," + Double.toString(z * param.getDistClassWidth()) + "]";
					os.write(tdclasses + tab);
					os.write(number.format(this.DistDistribution[i][index][k]) + tab);
					if (this.SPHStructTdThD[i][index] > 0)
					{
						os.write(number.format(this.DistDistribution[i][index][k] / this.SPHStructTdThD[i][index]));
					}
					else
					{
						os.write(number.format(0));
					}
					os.newLine();
				}
				os.newLine();
				os.newLine();
				dummy = "Mean distance (Neighbour " + Integer.toString(param.getNeighbourTdThD()) + ")";
				os.write(dummy + tab);
				if (number_plots == 1)
				{
					os.write(number.format(this.DistanceMean[i][index]));
				}
				else
				{
					os.write(number.format(this.DistanceMean[i][index]) + tab + "SE" + tab + number.format(this.SDDistanceMean[i]) + tab + "CV" + tab);
					if (this.DistanceMean[i][index] > 0)
					{
						os.write(number.format(this.SDDistanceMean[i] / this.DistanceMean[i][index]) + tab);
					}
					else
					{
						os.write(number.format(-999) + tab);
					}
					if (this.SPHStructTdThD[i][index] > 0)
					{
						os.write("StE" + tab + number.format(this.SDDistanceMean[i] / Math.sqrt(this.SPHStructTdThD[i][index])));
					}
					else
					{
						os.write("StE" + tab + number.format(-999));
					}
				}
				os.newLine();
				os.newLine();

				// simultaneous distribution for Mingling and DBH dominance
				if ((param.getNeighbourSpecies() == param.getNeighbourDimension()) || (param.getEdgeCorrection() != 4))
				{
					// Printed only when the species and dimension neighbour counts are equal or
					// edge correction is not 4.
					dummy = "Simultaneous distribution Mingling (tree) - DBH dominance";
					dummy = dummy + cromfach;
					os.write(dummy);
					os.newLine();
					os.write(tab);
					for (int j = 0; j < param.getNeighbourDimension() + 1; j++)
					{
						os.write(number.format((double) j / param.getNeighbourDimension()) + tab + tab);
					}
					os.newLine();
					// Rows are mingling classes labelled k/neighbourSpecies. Each cell prints the
					// per-plot count and its share of SPHStructSD.
					for (int k = 0; k < param.getNeighbourSpecies() + 1; k++)
					{
						os.write(number.format((double) k / param.getNeighbourSpecies()) + tab);
						for (int j = 0; j < param.getNeighbourDimension() + 1; j++)
						{
							os.write(number.format(this.Ming1Domdistribution[i][k][j]) + tab);
							if (this.SPHStructSD[i] > 0)
							{
								os.write(number.format(this.Ming1Domdistribution[i][k][j] / this.SPHStructSD[i]) + tab);
							}
							else
							{
								os.write(number.format(0) + tab);
							}

						}
						os.newLine();
					}
					os.newLine();
				}
			}
		}
		catch (Exception e)
		{
			// Any exception, including an array missing because a calc method has not run yet or a
			// null writer, stops the tables at that point and sends the problem message.
			Locale locale = param.getLocale();
			dummy = ResourceBundle.getBundle("MyResource", locale).getString("Problem_with_stand_output_file") + " ";
			this.notifyObservers(dummy + "\n", true);
		}
	}

	@Override
	public void notifyObservers(String text, boolean red)
	{
		// In this class the boolean is always true for problem messages and false for success
		// messages.
		this.observable.notifyObservers(text, red);
	}

	@Override
	public void registerObserver(Observer o)
	{
		this.observable.registerObserver(o);
	}
}
