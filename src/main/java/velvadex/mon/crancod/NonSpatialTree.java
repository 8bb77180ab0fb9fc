package velvadex.mon.crancod;

import java.util.Arrays;
import java.util.Iterator;

// ##################################
//// Class NonSpatialTree
////
//// Properties: Index, Species, DBH, Height_Org, Height_est

public class NonSpatialTree implements iTree, myIterator {

	/** Plot number */
	private int PlotNumber;
	/** Representativeness factors. */
	private double[][] RepFactor;
	/**
	 * Index.
	 */
	private int index = 0;
	/** Diameter at breast height. */
	private double dbh = 0.0;
	/** Original height of the tree. */
	private double heightorg = 0.0;
	/** Estimated height of the tree. */
	private double heightest = 0.0;
	/** Species code. */
	private int species = 0;

	/**
	 * Marks the tree as reference tree or non reference tree.
	 */
	private boolean referenceTree;

	public NonSpatialTree() {

		// With a 1x1 table, setRepFactor and getRepFactor accept only i = 0 and h = 0; other
		// indices throw ArrayIndexOutOfBoundsException.
		this.RepFactor = new double[1][1];
		this.RepFactor[0][0] = 0.0;

		// New trees are reference trees unless setReferenceTree(false) is called.
		this.referenceTree = true;
	}

	// Creates a copy of this tree.
	public NonSpatialTree copy() {

		NonSpatialTree copy = new NonSpatialTree();

		copy.index = this.index;
		copy.species = this.species;
		copy.dbh = this.dbh;
		copy.heightorg = this.heightorg;
		copy.heightest = this.heightest;

		copy.PlotNumber = this.PlotNumber;
		copy.RepFactor = Arrays.stream(this.RepFactor).map(double[]::clone).toArray(double[][]::new);

		copy.referenceTree = this.referenceTree;

		return copy;
	}

	/** Set Plot number. */
	@Override
	public final void setPlotNumber(int i) {
		this.PlotNumber = i;
	}

	@Override
	public final int getPlotNumber() {
		return this.PlotNumber;
	}

	@Override
	public final void setRepFactor(int i, int h, double df) {
		this.RepFactor[i][h] = df;
	}

	@Override
	public final double getRepFactor(int i, int h) {
		return this.RepFactor[i][h];
	}

	@Override
	public final void setTreeNumber(int i) {
		this.index = i;
	}

	@Override
	public final int getTreeNumber() {
		return this.index;
	}

	@Override
	public final void setSpecies(int s) {
		this.species = s;
	}

	@Override
	public final int getSpecies() {
		return this.species;
	}

	@Override
	public final void setDBH(double xdbh) {
		this.dbh = xdbh;
	}

	@Override
	public final double getDBH() {
		return this.dbh;
	}

	@Override
	public final void setHeightOrg(double h) {
		this.heightorg = h;
	}

	@Override
	public final double getHeightOrg() {
		return this.heightorg;
	}

	@Override
	public final void setHeightEst(double h) {
		this.heightest = h;
	}

	@Override
	public final double getHeightEst() {
		return this.heightest;
	}

	/**
	 * Orders by DBH ascending. Passing anything other than a NonSpatialTree throws
	 * ClassCastException.
	 */
	public int compareTo(Object obj) {
		NonSpatialTree tree = (NonSpatialTree) obj;
		if (this.dbh < tree.dbh) {
			return -1;
		}
		if (this.dbh == tree.dbh) {
			return 0;
		}
		return 1;

	}

	/**
	 * Returns the height of a tree. The measured height is preferred; if it is missing (near zero), the estimated height is
	 * taken.
	 */
	@Override
	public double getHeight() {

		// Any measured height below 1e-8 counts as missing, so the default 0.0, or a negative
		// value, falls back to the estimate.
		if (this.heightorg < 1.0E-8) {
			return this.heightest;
		}
		return this.heightorg;
	}

	// Return a NullIterator
	@Override
	public Iterator createIterator() {
		return new NullIterator();
	}

	/**
	 * Height comparisons go through getHeight(), so a tree with no measured height is ranked by
	 * its estimated height.
	 */
	@Override
	public int compareTo(Object obj, String s) {
		NonSpatialTree tree = (NonSpatialTree) obj;
		if ("d".equals(s)) {
			if (this.getDBH() < tree.getDBH()) {
				return -1;
			}
			if (this.getDBH() == tree.getDBH()) {
				return 0;
			}
		} else {
			if (this.getHeight() < tree.getHeight()) {
				return -1;
			}
			if (this.getHeight() == tree.getHeight()) {
				return 0;
			}
		}
		return 1;

	}

	/**
	 * The returned value is the same key compareTo(obj, s) uses for the same s.
	 */
	@Override
	public double getDiffValue(String s) {
		if ("d".equals(s)) {
			return this.getDBH();
		}

		return this.getHeight();

	}

	@Override
	public void setReferenceTree(boolean x) {
		this.referenceTree = x;
	}

	@Override
	public boolean getReferenceTree() {
		return this.referenceTree;
	}
}
