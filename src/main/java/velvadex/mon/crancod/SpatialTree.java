/*
 * Represents one tree placed on a plot: position and neighbour bookkeeping come from
 * MarkedPoint2D, while tree number, species, DBH, heights, plot number and the reference flag live
 * in an inner NonSpatialTree and are reached through delegating accessors. The remaining state is
 * a set of zeroed double tables, each indexed by a neighbour (row) and a neighbour definition
 * (column). Their row counts come from getNumberNeighbours(0), (1) or (2), so the parent must be
 * initialised before they are allocated. copy() builds a fresh tree and then replaces every table
 * with a row-by-row clone, and compareTo/getDiffValue switch between DBH and height by a suffix
 * string.
 */
package velvadex.mon.crancod;

import java.util.Arrays;
import java.util.Iterator;

public final class SpatialTree extends MarkedPoint2D implements iTree, myIterator {

	/*------------------------
	|						 |
	|	Central Variables	 |
	|						 |
	------------------------ */
	
	iTree nonSpatialTree;
	/**
	 * Fixes the row count of RepFactor; setRepFactor accepts row indices 0 to 5 only.
	 */
	private int numberRepFactor = 6;
	/**
	 * RepFactor rows by neighbour definitions; filled only through setRepFactor.
	 */
	private double[][] RepFactor;

	/*------------------------
	|						 |
	|	 Indices			 |
	|						 |
	------------------------ */
	
	private double[][] td;				// neighbour x d
	/**
	 * One entry per neighbour definition; td has getNumberNeighbours(0) rows of the same width.
	 */
	private double[]   th;				// d
	/**
	 * dom, hdom and ming1 are sized by getNumberNeighbours(2), unlike td and mpd.
	 */
	private double[][] dom;
	private double[]   hdom;
	private double[] ming1;				// neighbour
	
	/**
	 * Row count comes from getNumberNeighbours(1), so valid row indices differ from those of td.
	 */
	private double[][] td_mean;			// neighbour class x d
	private double[]   th_mean;
	
	private double[][] mpd;				// neighbour x d
	private double[]   mph;				// d
		
	private int trans;
	private int speciesFirstNeighbour;
	
	// Constructor											
	public SpatialTree(int maxNeighbour, int neighbourDef) {
		// Every attribute accessor below forwards to this object, so the spatial tree keeps no
		// copy of those values.
		nonSpatialTree = new NonSpatialTree();
				
		// Must run before the allocations below, which read their row counts from
		// getNumberNeighbours.
		this.initialisePoint2D(maxNeighbour, neighbourDef);
		
		td = new double[this.getNumberNeighbours(0)][neighbourDef];
		mpd = new double[this.getNumberNeighbours(0)][neighbourDef];
		td_mean = new double[this.getNumberNeighbours(1)][neighbourDef];
		th_mean = new double[neighbourDef];
		for (int i=0; i<this.getNumberNeighbours(0); i++) {
			for (int j=0; j<neighbourDef; j++) {
				this.td[i][j] = 0.0;
				this.mpd[i][j] = 0.0;
				
				// td_mean rows are zeroed inside the td loop; the guard keeps i below td_mean's
				// own row count.
				if (i < this.getNumberNeighbours(1)) {
					this.td_mean[i][j] = 0.0;
				}
			}
		}
		th = new double[neighbourDef];
		mph = new double[neighbourDef];
		for (int i=0; i<neighbourDef; i++) {
			this.th[i] = 0.0;
			this.mph[i] = 0.0;
			this.th_mean[i] = 0.0;
         }
		dom = new double[this.getNumberNeighbours(2)][neighbourDef];
		hdom = new double[neighbourDef];
		ming1 = new double[this.getNumberNeighbours(2)];
		for (int i=0; i<this.getNumberNeighbours(2); i++) {
			this.ming1[i] = 0.0;
			for (int j=0; j<neighbourDef; j++) {
				this.dom[i][j] = 0.0;
            }
		}
		RepFactor = new double[numberRepFactor][neighbourDef];
		for (int i=0; i<numberRepFactor; i++) {
			for (int j=0; j<neighbourDef; j++) {
				this.RepFactor[i][j] = 0.0;
            }
		}
		this.trans = 0;
		this.speciesFirstNeighbour = 0;
	}
	
	/**
	 * The new tree takes getNumberNeighbours(0) as its maximum and mph.length as the definition
	 * count. The constructor's zeroed tables are then overwritten, so the copy's values match this
	 * tree's.
	 */
	public SpatialTree copy() {
		int neighbourDef = this.mph.length;
		
		SpatialTree help = new SpatialTree(this.getNumberNeighbours(0), neighbourDef);

		// non spatial tree
		help.setTreeNumber(this.nonSpatialTree.getTreeNumber());
		help.setSpecies(this.nonSpatialTree.getSpecies());
		help.setDBH(this.nonSpatialTree.getDBH());
		help.setHeightOrg(this.nonSpatialTree.getHeightOrg());
		help.setHeightEst(this.nonSpatialTree.getHeightEst());
		help.setPlotNumber(this.nonSpatialTree.getPlotNumber());
		
		// Each row is cloned separately so the copy does not share inner arrays with this tree;
		// cloning only the outer array would leave writes to one visible in the other.
		help.dom = Arrays.stream(this.dom).map(double[]::clone).toArray(double[][]::new);
		help.hdom = this.hdom.clone();
		help.ming1 = this.ming1.clone();
		help.RepFactor = Arrays.stream(this.RepFactor).map(double[]::clone).toArray(double[][]::new);
		help.td = Arrays.stream(this.td).map(double[]::clone).toArray(double[][]::new);
		help.th = this.th.clone();
		help.mpd = Arrays.stream(this.mpd).map(double[]::clone).toArray(double[][]::new);
		help.mph = this.mph.clone();
		help.td_mean = Arrays.stream(this.td_mean).map(double[]::clone).toArray(double[][]::new);
		help.th_mean = this.th_mean.clone();
		help.trans = this.trans;
		
		// Neighbour lists and distances go through the parent's setters, each passed a clone() of
		// the current value.
		help.setAllNeighbours(this.getAllNeighbours().clone());
		help.setAllNeighbourOf(this.getAllNeighbourOf().clone());
		help.setAllDistances(this.getAllDistances().clone());
		help.setAllNeighboursSameSpecies(this.getAllNeighboursSameSpecies().clone());
		help.setAllDistancesSameSpecies(this.getAllDistancesSameSpecies().clone());
		for (int i=0; i<neighbourDef; i++) {
			help.setUAI(i, this.getUAI(i));
		}
		// MDI is copied over getNumberNeighbours(2) rows, the same row count used for dom.
		for (int i=0; i<this.getNumberNeighbours(2); i++) {
			for (int j=0; j<neighbourDef; j++) {
				help.setMDI(i, j, this.getMDI(i, j));
			}
		}
		
		help.setX(this.getX());
		help.setY(this.getY());
		help.setAzimuth(this.getAzimuth());
		help.setPolDistance(this.getPolDistance());
		
		help.setSimulated(this.getSimulated());
		help.setReferenceTree(this.nonSpatialTree.getReferenceTree());
		help.setNeighbourPoint(this.getNeighbourPoint());
		
		help.speciesFirstNeighbour = this.speciesFirstNeighbour;
		
		return help;
	}

	/*------------------
	|	Write Methods  |
	------------------*/
	

	// Read and write methods delegating to the non-spatial tree
	public final void setPlotNumber(int number) {
		nonSpatialTree.setPlotNumber(number);
	}
	public final int getPlotNumber() {
		return nonSpatialTree.getPlotNumber();
	}
			
	
	public final void setSpeciesFirstNeighbour(int species) {
		speciesFirstNeighbour = species;
	}
	public final int getSpeciesFirstNeighbour() {
		return speciesFirstNeighbour;
	}
	
	/**
	 * Row i must be below numberRepFactor (6) and the column below the definition count, else the
	 * array access throws ArrayIndexOutOfBoundsException.
	 */
	public final void setRepFactor(int i, int neighbourDef, double factor) {
		RepFactor[i][neighbourDef] = factor;
	}
	public final double getRepFactor(int i, int neighbourDef) {
		return RepFactor[i][neighbourDef];
	}
	public int getRepFactorLength() { 
		return RepFactor.length; 
	}
		
	// Tree attributes, accessed through the non-spatial tree
	public final void setTreeNumber(int number) {
		nonSpatialTree.setTreeNumber(number);
	}
	public final int getTreeNumber() {
		return nonSpatialTree.getTreeNumber();
	}
	public final void setSpecies(int species) {
		nonSpatialTree.setSpecies(species);
	}
	public final int getSpecies() {
		return nonSpatialTree.getSpecies();
	}
	public final void setDBH(double xdbh) {
		nonSpatialTree.setDBH(xdbh);
	}
	public final double getDBH() {
		return nonSpatialTree.getDBH();
	}
	public final void setHeightOrg(double h) {
		nonSpatialTree.setHeightOrg(h);
	}
	public final double getHeightOrg() {
		return nonSpatialTree.getHeightOrg();
	}
	public final void setHeightEst(double h) {
		nonSpatialTree.setHeightEst(h);
	}
	public final double getHeightEst() {
		return nonSpatialTree.getHeightEst();
	}
	
	/**
	 * neighbour must be below getNumberNeighbours(2).
	 */
	public final void setMing1 (int neighbour, double a) {
		ming1[neighbour] = a;
	}
	public final double getMing1 (int neighbour) {
		return ming1[neighbour];
	}
	
	/**
	 * neighbour must be below getNumberNeighbours(0) and defneighbour below the definition count.
	 */
	public final void setTD(int neighbour, int defneighbour, double a) {
		td[neighbour][defneighbour] = a;
	}
	public final double getTD(int neighbour, int defneighbour) {
		return td[neighbour][defneighbour];
	}

	public final void setTH(int defneighbour, double a) {
		th[defneighbour] = a;
	}
	public final double getTH(int defneighbour) {
		return th[defneighbour];
	}

	public final void setMPd(int neighbour, int defneighbour, double a) {
		mpd[neighbour][defneighbour] = a;
	}
	public final double getMPd(int neighbour, int defneighbour) {
		return mpd[neighbour][defneighbour];
	}

	public final void setMPh(int defneighbour, double a) {
		mph[defneighbour] = a;
	}
	public final double getMPh(int defneighbour) {
		return mph[defneighbour];
	}

	/**
	 * neighbour must be below getNumberNeighbours(1).
	 */
	public final void setTDmean(int neighbour, int defneighbour, double a) {
		td_mean[neighbour][defneighbour] = a;
	}
	public final double getTDmean(int neighbour, int defneighbour) {
		return td_mean[neighbour][defneighbour];
	}

	public final void setTHmean(int defneighbour, double a) {
		th_mean[defneighbour] = a;
	}
	public final double getTHmean(int defneighbour) {
		return th_mean[defneighbour];
	}
	
	public final void setDOM(int neighbour, int defneighbour, double a) {
		dom[neighbour][defneighbour] = a;
	}
	public final double getDOM(int neighbour, int defneighbour) {
			return dom[neighbour][defneighbour];
	}
	
	public final void setHdom(int defneighbour, double a) {
		hdom[defneighbour] = a;
	}
	public final double getHdom(int defneighbour) {
			return hdom[defneighbour];
	}
	
	public final void setTrans(int a) {
		trans = a;
	}
	public final int getTrans() {	
		return trans;
	}
	
	public int compareTo(Object otherTree, String suffix) {
		// Throws ClassCastException when otherTree is not a SpatialTree. Only the suffix "d"
		// compares DBH; any other suffix, null included, compares getHeight(). Example: DBH 30
		// against 25 gives 1. A NaN value fails both tests and yields 1.
		SpatialTree other = (SpatialTree)otherTree;
		int ateb = 0;
		if ("d".equals(suffix)) {
			if (this.getDBH() < other.getDBH()) {
				ateb = -1;
			} 
			else if (this.getDBH() == other.getDBH()) {
				ateb = 0;
			}
			else {
				ateb = 1;
			}
		}
		else {
			if (this.getHeight() < other.getHeight()) {
				ateb = -1;
			} 
			else if (this.getHeight() == other.getHeight()) {
				ateb = 0;
			}
			else {
				ateb = 1;
			}
		}
		return ateb;
	}
	
	public double getHeight() {
		double ateb = 0.0;
		// A measured height under 1e-8 counts as missing, so zero or negative values fall back to
		// the estimate. Example: HeightOrg 0 and HeightEst 21.4 return 21.4.
		if (nonSpatialTree.getHeightOrg() < 0.00000001) {
			ateb = nonSpatialTree.getHeightEst();
		}
		else {
			ateb = nonSpatialTree.getHeightOrg();
		}
		return ateb;
	}
	
	/**
	 * Uses the same suffix rule as compareTo, so "d" gives DBH and anything else gives height.
	 */
	public double getDiffValue(String suffix) {
		double ateb = 0.0;
		if ("d".equals(suffix)) {
			ateb = nonSpatialTree.getDBH();
		}
		else {
			ateb = this.getHeight();
		}
		return ateb;
	}
	
	public boolean getReferenceTree() {
		return nonSpatialTree.getReferenceTree();
	}
	public void setReferenceTree(boolean x) {
		nonSpatialTree.setReferenceTree(x);
	}
	
	public Iterator createIterator() {
		return new NullIterator();
	}
	
}
