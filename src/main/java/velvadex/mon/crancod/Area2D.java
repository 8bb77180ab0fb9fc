/*
 * Keeps the trees of one plot in a list and derives neighbour-based indices for each tree,
 * plot-wide spatial statistics, and correlation and nearest-neighbour distribution functions,
 * while subclasses supply the plot geometry through abstract distance, edge, translation and area
 * methods. initialiseTreeList must run first, because it creates the list and the analyser
 * objects, and many methods here only forward to those analysers or store their results in them.
 * The usual path fills the list through add or readTree and sets each tree's rep factor table with
 * initialiseRepFactors, checkEdgeEffects, selectEdgeTrees45 or constructBuffer. It then builds
 * each tree's sorted neighbour slots with findNeighbours and findNeighboursSameSpecies, and the
 * per-tree calc methods read those slots as positions in the list, so adding, removing or
 * reordering trees means rebuilding the slots before any index is computed again.
 */
package velvadex.mon.crancod;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

import velvadex.mon.KernelEstimator.NumericKernel;

public abstract class Area2D implements myIterator {
	/**
	 * Package-visible analyser objects used by the forwarding methods below. All three stay null
	 * until initialiseTreeList runs; spatialAnalyser is created only when its spatial flag is true
	 * and corrAnalyser only when both flags are true, so any method that reaches a missing
	 * analyser throws NullPointerException. deleteAnalysers sets all three back to null.
	 */
	iSpatialAnalyser spatialAnalyser;
	iNonSpatialAnalyser nonSpatialAnalyser;
	iCorrelationFunctionsAnalyser corrAnalyser;
	/**
	 * Plot Number
	 */
	private int number;
	/**
	 * Trees of the plot in insertion order. The neighbour slots stored inside each SpatialTree
	 * hold positions in this list, so the order is part of the state that the neighbour-based
	 * methods read. simulatePermutations replaces the list object entirely.
	 */
	private ArrayList<iTree> TreeList;

	/**
	 * the area of the plot in m^2
	 */
	private double area;
	private double centreX;
	private double centreY;

	/**
	 * rectangular coordinates of plot in local coord. system
	 */
	private double dEastingStart = Double.MAX_VALUE;
	/**
	 * The start bounds begin at Double.MAX_VALUE and the end bounds at Double.MIN_VALUE; nothing
	 * in this class changes them except the setters further down.
	 */
	private double dEastingEnd = Double.MIN_VALUE;
	private double dNorthingStart = Double.MAX_VALUE;
	private double dNorthingEnd = Double.MIN_VALUE;

	/**
	 * Set and read only through their setters and getters; no method here derives them from the
	 * bounds.
	 */
	private double dDeltaEasting;
	private double dDeltaNorthing;

	/**
	 * Creates a new empty tree list and new analysers, so a second call drops all earlier trees
	 * and every result held by the old analysers. spatial decides whether the spatial analyser
	 * exists, corr is honoured only together with spatial, and the non-spatial analyser is created
	 * in every case.
	 */
	public void initialiseTreeList(boolean spatial, boolean corr) {
		TreeList = new ArrayList<iTree>();
		// The list was just created, so this call only triggers the System.gc request inside
		// clearTreeList.
		clearTreeList();
		if (spatial) {
			spatialAnalyser = new cSpatialAnalyser();
			if (corr)
				corrAnalyser = new cCorrelationFunctionsAnalyser();
		}
		nonSpatialAnalyser = new cNonSpatialAnalyser();
	}

	/**
	 * Messages and observers go through the non-spatial analyser, the one analyser that
	 * initialiseTreeList creates regardless of its flags.
	 */
	public void notifyObservers(String text, boolean red) {
		nonSpatialAnalyser.notifyObservers(text, red);
	}

	public void registerObserver(Observer o) {
		nonSpatialAnalyser.registerObserver(o);
	}

	/**
	 * Needs the spatial analyser, which exists only after initialiseTreeList(true, ...);
	 * findNeighbours and findNeighboursSameSpecies call this before sending their warning.
	 */
	public void registerSpatialAnalyser(Observer o) {
		spatialAnalyser.registerObserver(o);
	}
	/**
	 * Needs corrAnalyser, which is created only when initialiseTreeList received true for both
	 * flags.
	 */
	public void registerCorrAnalyser(Observer o) {
		corrAnalyser.registerObserver(o);
	}
	
	public final void setCentreX(double wert) {
	    centreX = wert;
	}
	
	public final double getCentreX() {
		return centreX;
	}
	
	public final void setCentreY(double wert) {
	    centreY = wert;
	}
	
	public final double getCentreY() {
		return centreY;
	}
	
	// Aufrufe für Korrelationsfunktionen
	public double getG(int i) {
		// This accessor and the correlation accessors after it forward straight to corrAnalyser.
		// calculateCorrelationFunctions and calculateDijFunctions write the indexed values at
		// positions 0 to param.getNumberSteps() - 1.
		return corrAnalyser.getG(i);
	}

	public void setG(int i, double wert) {
		corrAnalyser.setG(i,wert);
	}

	public double getXk(int i) {
		return corrAnalyser.getXk(i);
	}

	public void setXk(int i, double wert) {
		corrAnalyser.setXk(i,wert);
	}

	public double getXl(int i) {
		return corrAnalyser.getXl(i);
	}

	public void setXl(int i, double wert) {
		corrAnalyser.setXl(i,wert);
	}

	public double getXm(int i) {
		return corrAnalyser.getXm(i);
	}

	public void setXm(int i, double wert) {
		corrAnalyser.setXm(i,wert);
	}

	public double getXv(int i) {
		return corrAnalyser.getXv(i);
	}

	public void setXv(int i, double wert) {
		corrAnalyser.setXv(i,wert);
	}

	public double getX11(int i) {
		return corrAnalyser.getX11(i);
	}

	public void setX11(int i, double wert) {
		corrAnalyser.setX11(i,wert);
	}

	public double getX12(int i) {
		return corrAnalyser.getX12(i);
	}

	public void setX12(int i, double wert) {
		corrAnalyser.setX12(i,wert);
	}

	public double getX22(int i) {
		return corrAnalyser.getX22(i);
	}

	public void setX22(int i, double wert) {
		corrAnalyser.setX22(i,wert);
	}

	public double getX13(int i) {
		return corrAnalyser.getX13(i);
	}

	public void setX13(int i, double wert) {
		corrAnalyser.setX13(i,wert);
	}

	public double getX23(int i) {
		return corrAnalyser.getX23(i);
	}

	public void setX23(int i, double wert) {
		corrAnalyser.setX23(i,wert);
	}

	public double getX33(int i) {
		return corrAnalyser.getX33(i);
	}

	public void setX33(int i, double wert) {
		corrAnalyser.setX33(i,wert);
	}

	public double getG11(int i) {
		return corrAnalyser.getG11(i);
	}

	public void setG11(int i, double wert) {
		corrAnalyser.setG11(i,wert);
	}

	public double getG12(int i) {
		return corrAnalyser.getG12(i);
	}

	public void setG12(int i, double wert) {
		corrAnalyser.setG12(i,wert);
	}

	public double getG22(int i) {
		return corrAnalyser.getG22(i);
	}

	public void setG22(int i, double wert) {
		corrAnalyser.setG22(i,wert);
	}

	public double getG13(int i) {
		return corrAnalyser.getG13(i);
	}

	public void setG13(int i, double wert) {
		corrAnalyser.setG13(i,wert);
	}

	public double getG23(int i) {
		return corrAnalyser.getG23(i);
	}

	public void setG23(int i, double wert) {
		corrAnalyser.setG23(i,wert);
	}

	public double getG33(int i) {
		return corrAnalyser.getG33(i);
	}

	public void setG33(int i, double wert) {
		corrAnalyser.setG33(i,wert);
	}
	
	public double getD11(int i) {
		return corrAnalyser.getD11(i);
	}

	public void setD11(int i, double wert) {
		corrAnalyser.setD11(i,wert);
	}

	public double getD12(int i) {
		return corrAnalyser.getD12(i);
	}

	public void setD12(int i, double wert) {
		corrAnalyser.setD12(i,wert);
	}

	public double getD21(int i) {
		return corrAnalyser.getD21(i);
	}

	public void setD21(int i, double wert) {
		corrAnalyser.setD21(i,wert);
	}

	public double getD22(int i) {
		return corrAnalyser.getD22(i);
	}

	public void setD22(int i, double wert) {
		corrAnalyser.setD22(i,wert);
	}

	public double getD13(int i) {
		return corrAnalyser.getD13(i);
	}

	public void setD13(int i, double wert) {
		corrAnalyser.setD13(i,wert);
	}

	public double getD31(int i) {
		return corrAnalyser.getD31(i);
	}

	public void setD31(int i, double wert) {
		corrAnalyser.setD31(i,wert);
	}

	public double getD23(int i) {
		return corrAnalyser.getD23(i);
	}

	public void setD23(int i, double wert) {
		corrAnalyser.setD23(i,wert);
	}

	public double getD32(int i) {
		return corrAnalyser.getD32(i);
	}

	public void setD32(int i, double wert) {
		corrAnalyser.setD32(i,wert);
	}

	public double getD33(int i) {
		return corrAnalyser.getD33(i);
	}

	public void setD33(int i, double wert) {
		corrAnalyser.setD33(i,wert);
	}
	
	/**
	 * calculateCorrelationFunctions stores here, for each pair of the chosen species, the smallest
	 * distance between two trees of that pair. A pair that never occurs keeps the start value
	 * 10000.
	 */
	public final double getDm11() {
		return corrAnalyser.getDm11();
	}
	
	public final void setDm11(double wert) {
		corrAnalyser.setDm11(wert);
	}
	
	public final double getDm12() {
		return corrAnalyser.getDm12();
	}
	
	public final void setDm12(double wert) {
		corrAnalyser.setDm12(wert);
	}
	
	public final double getDm22() {
		return corrAnalyser.getDm22();
	}
	
	public final void setDm22(double wert) {
		corrAnalyser.setDm22(wert);
	}
	
	public final double getDm13() {
		return corrAnalyser.getDm13();
	}
	
	public final void setDm13(double wert) {
		corrAnalyser.setDm13(wert);
	}
	
	public final double getDm23() {
		return corrAnalyser.getDm23();
	}
	
	public final void setDm23(double wert) {
		corrAnalyser.setDm23(wert);
	}
	
	public final double getDm33() {
		return corrAnalyser.getDm33();
	}
	
	public final void setDm33(double wert) {
		corrAnalyser.setDm33(wert);
	}
	
	/**
	 * Zm and SS receive the mean and the sample variance of getDBH over all trees from
	 * calculateCorrelationFunctions.
	 */
	public final double getZm() {
		return corrAnalyser.getZm();
	}
	
	public final void setZm(double wert) {
		corrAnalyser.setZm(wert);
	}

	public final double getSS() {
		return corrAnalyser.getSS();
	}
	
	public final void setSS(double wert) {
		corrAnalyser.setSS(wert);
	}

	/**
	 * calculateDijFunctions fills these with the weight-averaged nearest distance for each ordered
	 * species pair, or 0 when no tree of the pair passed its d0 limit.
	 */
	public final double getM11() {
		return corrAnalyser.getM11();
	}
	
	public final void setM11(double wert) {
		corrAnalyser.setM11(wert);
	}
	
	public final double getM12() {
		return corrAnalyser.getM12();
	}
	
	public final void setM12(double wert) {
		corrAnalyser.setM12(wert);
	}
	
	public final double getM21() {
		return corrAnalyser.getM21();
	}
	
	public final void setM21(double wert) {
		corrAnalyser.setM21(wert);
	}
	
	public final double getM22() {
		return corrAnalyser.getM22();
	}
	
	public final void setM22(double wert) {
		corrAnalyser.setM22(wert);
	}
	
	public final double getM13() {
		return corrAnalyser.getM13();
	}
	
	public final void setM13(double wert) {
		corrAnalyser.setM13(wert);
	}
	
	public final double getM31() {
		return corrAnalyser.getM31();
	}
	
	public final void setM31(double wert) {
		corrAnalyser.setM31(wert);
	}
	
	public final double getM23() {
		return corrAnalyser.getM23();
	}
	
	public final void setM23(double wert) {
		corrAnalyser.setM23(wert);
	}
	
	public final double getM32() {
		return corrAnalyser.getM32();
	}
	
	public final void setM32(double wert) {
		corrAnalyser.setM32(wert);
	}
	
	public final double getM33() {
		return corrAnalyser.getM33();
	}
	
	public final void setM33(double wert) {
		corrAnalyser.setM33(wert);
	}
	
	/**
	 * Tau is the largest gap, over all steps, between the transformed Xk value and its step
	 * radius. TauRipley is the square root of calcAreaM2(0.0) divided by the tree count.
	 * calculateCorrelationFunctions writes both.
	 */
	public final double getTau() {
		return corrAnalyser.getTau();
	}
	
	public final void setTau(double wert) {
		corrAnalyser.setTau(wert);
	}
	
	public final void setTauRipley(double wert) {
		corrAnalyser.setTauRipley(wert);
	}

	public final double getTauRipley() {
		return corrAnalyser.getTauRipley();
	}
	
	
	/**
	 * Passes the list to the non-spatial analyser only; initialiseSpeciesList also passes it to
	 * the spatial and correlation analysers.
	 */
	public void setSpeciesList(int[] x) {
		nonSpatialAnalyser.setSpeciesList(x);
	}

	
	public final double getEastingStart() {
	    return dEastingStart;
	}
	public final double getEastingEnd() {
	    return dEastingEnd;
	}
	public final double getNorthingStart() {
	    return dNorthingStart; 
	}
	public final double getNorthingEnd() {
	    return dNorthingEnd;
	}
	public final double getDeltaEasting() {
	    return dDeltaEasting;
	}
	public final double getDeltaNorthing() {
	    return dDeltaNorthing;
	}
	
	/**
	 * The setters store the values as given; none of them checks that a start lies below its end.
	 */
	public final void setEastingStart(double dEastingStart) {
	    this.dEastingStart = dEastingStart;
	}
	public final void setEastingEnd(double dEastingEnd) {
	    this.dEastingEnd = dEastingEnd;
	}	
	public final void setNorthingStart(double dNorthingStart) {
	    this.dNorthingStart = dNorthingStart;
	}
	public final void setNorthingEnd(double dNorthingEnd) {
	    this.dNorthingEnd = dNorthingEnd;
	}
	public final void setDeltaEasting(double dDeltaEasting) {
	    this.dDeltaEasting = dDeltaEasting;
	}
	public final void setDeltaNorthing(double dDeltaNorthing) {
	    this.dDeltaNorthing = dDeltaNorthing;
	}
	
	/**
	 * @return int returns the number
	 */
	public int getNumber() {
		return number;
	}
	/**
	 * @param number Setzt number
	 */
	public void setNumber(int number) {
		this.number = number;
	}
	/**
	 * @return the area
	 */
	public double getArea() {
		return area;
	}

	public double getSPH(int i) {
		return nonSpatialAnalyser.getSPH(i);
	}

	public double getDg(int i) {
		return nonSpatialAnalyser.getDg(i);
	}
	/**
	 * @param area Setzt area
	 */
	public void setArea(double area) {
		this.area = area;
	}

	/**
	 * add new tree
	 * 
	 * @param tree
	 */
	public void add(iTree tree) {
		// Appends at the end, so existing positions and the neighbour indices that refer to them
		// stay valid. The new tree has no neighbour slots filled until a neighbour search runs
		// again.
		TreeList.add(tree);
	}

	public int getTreeListSize() {
		return TreeList.size();
	}

	/**
	 * @return tree list
	 */
	public final ArrayList<iTree> getTreeList() {
		// Returns the field itself, so changes made through the returned list act on this plot,
		// including on the positions that neighbour slots refer to.
		return TreeList;
	}

	public void clearTreeList() {
		// Empties the list object in place; System.gc only asks the JVM to collect.
		TreeList.clear();
		System.gc();
	}

	/*
	 * (non-Java-doc) Set all used analysers to null
	 * 
	 */

	public void deleteAnalysers() {
		// After this call every forwarding method throws NullPointerException until
		// initialiseTreeList creates the analysers again.
		spatialAnalyser = null;
		nonSpatialAnalyser = null;
		corrAnalyser = null;
		System.gc();
	}
	
	/**
	 * calcPielouIndex reads this list to size its frequency matrix.
	 */
	public int[] getSpeciesList() {
		return nonSpatialAnalyser.getSpeciesList();
	}
	/**
	 * calcClarkEvansIndex and calcPielouIndex store these values in the spatial analyser; index 0
	 * holds the value for all species together.
	 */
	public double getClarkEvans(int i) {
		return spatialAnalyser.getClarkEvans(i);
	}
	public void setClarkEvans(int i, double wert) {
		spatialAnalyser.setClarkEvans(i, wert);
	}
	public double getPielou(int i) {
		return spatialAnalyser.getPielou(i);
	}
	public void setPielou(int i, double wert) {
		spatialAnalyser.setPielou(i, wert);
	}
	/**
	 * @return the shannon
	 */
	public double getShannonSPH() {
		return nonSpatialAnalyser.getShannonSPH();
	}
    /**
     * @return the species profile
     */
    public double getSpeciesProfile() {
        return nonSpatialAnalyser.getSpeciesProfile();
    }
	/**
	 * @return the shannon
	 */
	public double getShannonBA() {
		return nonSpatialAnalyser.getShannonBA();
	}
	/**
	 * @return the simpsonSPH
	 */
	public double getSimpsonSPH() {
		return nonSpatialAnalyser.getSimpsonSPH();
	}

	/**
	 * @return the simpsonBA
	 */
	public double getSimpsonBA() {
		return nonSpatialAnalyser.getSimpsonBA();
	}

	/**
	 * @return the dBasalArea
	 */
	public double getBasalArea(int i) {
		return nonSpatialAnalyser.getBasalArea(i);
	}

	public iTree getTree(int i) {
		// Position i in the list, which is the same index the neighbour slots store.
		return TreeList.get(i);
	}

	public void removeTree(int i) {
		// Removal shifts every later tree down one position, so neighbour slots that pointed past
		// i name a different tree until findNeighbours runs again.
		TreeList.remove(i);
	}

	/**
	 * read an iTree from a tree file and initialise this tree
	 */

	public abstract void readTree(Parameters param, String[] tokens, int i);

	public iSpatialAnalyser getSpatialAnalyser() {
		return spatialAnalyser;
	}
	
	public iNonSpatialAnalyser getNonSpatialAnalyser() {
		return nonSpatialAnalyser;
	}
	
	public iCorrelationFunctionsAnalyser getCorrAnalyser() {
		return corrAnalyser;
	}
	
	/**
	 * Gives each tree a rep factor from its own getDBH through calcRepFactor(double). Analysis
	 * mode 1 means spatial trees: it fills every row of the factor table in columns 0 to
	 * getDefNeighbourSpec(). Any other mode expects non-spatial trees and fills only cell (0, 0).
	 * A tree of the other kind makes the cast throw ClassCastException.
	 */
	public void initialiseRepFactors(Parameters param) {
		for (int i = 0; i < getTreeListSize(); i++) {
			iTree tree;
			boolean spatial = param.getAnalysisMode() == 1;
			if (spatial)
				tree = (SpatialTree) getTree(i);
			else
				tree = (NonSpatialTree) getTree(i);

			double rep = calcRepFactor(tree.getDBH());
			if (spatial) {
				SpatialTree stree = (SpatialTree) tree;
				for (int j = 0; j < stree.getRepFactorLength(); j++) {
					for (int k = 0; k < param.getDefNeighbourSpec() + 1; k++) {
						stree.setRepFactor(j, k, rep);
					}
				}
			} else {
				tree.setRepFactor(0, 0, rep);
			}
		}
	}

	/**
	 * Spatial trees get their array sizes from the caller; the overload without arguments creates
	 * a non-spatial tree.
	 */
	public iTree createTree(int maxST, int maxB) {
		return new SpatialTree(maxST, maxB);
	}

	public iTree createTree() {
		return new NonSpatialTree();
	}
	
	/**
	 * Distance from a tree to the plot boundary; constructBuffer compares it with the buffer
	 * radius.
	 */
	public abstract double distanceEdge(SpatialTree tree1);
	
	public abstract int neighbourEdgeOk(double distanceEdge, SpatialTree tree1);


	/**
	 * Recomputes rows 1 to getRepFactorLength() - 1 of every tree's rep factor table through the
	 * subclass calcRepFactor and leaves row 0 unchanged. Each row is tied to one neighbour count
	 * from the parameters, turned into a 0-based rank, and every column k from 0 to
	 * getDefNeighbourSpec() gets its own value. All trees must be SpatialTree.
	 */
	public void checkEdgeEffects(Parameters param) {
		for (int i = 0; i < TreeList.size(); i++) {
			SpatialTree tree1 = (SpatialTree) TreeList.get(i);
			int neighbour = 0;

			// The switch covers rows 1 to 5. A table with more rows reaches the later rows with
			// the rank of the previous row, because neighbour is not reset between rows.
			for (int j = 1; j < tree1.getRepFactorLength(); j++) {
				switch (j) {
				case 1:
					// Row 1 always uses the nearest neighbour, rank 0.
					neighbour = 0;
					break;
				case 2:
					// The parameters count neighbours from 1, so subtracting 1 gives the 0-based
					// rank that calcRepFactor expects; a count of 4 becomes rank 3.
					neighbour = param.getNeighbourPosition() - 1;
					break;
				case 3:
					neighbour = param.getNeighbourSpecies() - 1;
					break;
				case 4:
					neighbour = param.getNeighbourDimension() - 1;
					break;
				case 5:
					neighbour = param.getNeighbourTdThD() - 1;
					break;
				}
				for (int k = 0; k < param.getDefNeighbourSpec() + 1; k++) {
					double rep = calcRepFactor(tree1, neighbour, param.getEdgeCorrection(), k);
					tree1.setRepFactor(j, k, rep);
				}
			}
		}
	}

	/**
	 * Fills a single row, index + 1, of every tree's factor table for one neighbour count.
	 * Example: neighbour 4 and index 2 call calcRepFactor with rank 3 and write row 3 in every
	 * column from 0 to defNeighbourSpec.
	 */
	public void selectEdgeTrees45(int neighbour, int index, int edgeCorrection, int defNeighbourSpec) {
		// populate Repfactor for a given datarow
		neighbour--;

		for (int k = 0; k < defNeighbourSpec + 1; k++) {
			for (int i = 0; i < TreeList.size(); i++) {
				SpatialTree tree1 = (SpatialTree) TreeList.get(i);
				double rep = calcRepFactor(tree1, neighbour, edgeCorrection, k);
				tree1.setRepFactor(index + 1, k, rep);
			}
		}
	}

	/**
	 * Zeroes column defNeighbourSpec of rows 1 and up for every tree whose distanceEdge is at most
	 * radius. Sums weighted by those cells, such as the row-1 sums in calcClarkEvansIndex and
	 * calcPielouIndex, then leave such trees out, while row 0 stays as it was. Example: with
	 * radius 5, a tree 3 from the edge gets zeros and one 5.5 away keeps its factors.
	 */
	public void constructBuffer(double radius, int defNeighbourSpec) {
		for (int i = 0; i < TreeList.size(); i++) {
			SpatialTree tree1 = (SpatialTree) TreeList.get(i);
			double distanceEdge = distanceEdge(tree1);

			if (distanceEdge <= radius) {
				for (int j = 1; j < tree1.getRepFactorLength(); j++) {
					tree1.setRepFactor(j, defNeighbourSpec, 0.0);
				}
			}
		}
	}

	/**
	 * Return coordinates that calcMDI and calcUAI use for the second point, in place of its stored
	 * ones, when getEdgeCorrection() is 1; x1, y1 is the tree and x2, y2 its neighbour.
	 */
	public abstract double translateX(double x1, double y1, double x2, double y2);

	public abstract double translateY(double x1, double y1, double x2, double y2);

	/**
	 * @param edgeCorrection
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return
	 */
	public abstract double euklid(int edgeCorrection, double x1, double y1, double x2, double y2);

	/**
	 * Fills each tree's distance and neighbour slots 0 to dimension - 1 with its nearest other
	 * trees in ascending distance, measured by euklid under the edge-correction mode, and finally
	 * records the species of each tree's nearest neighbour. Each unordered pair is measured once
	 * and offered to both trees, so the work grows with the square of the tree count times
	 * dimension. protocol receives the warning about too few trees.
	 */
	public void findNeighbours(Parameters param, ProtocolInternalFrame protocol) {
		double d = 0;
		int dimension = 0;
		int k = 0;

		// dimension is the largest neighbour count that any later index asks for; for example,
		// counts 4, 3, 2 and 1 with getMaxNeighbour() 0 give 4 slots.
		dimension = Math.max(param.getNeighbourPosition(), param.getNeighbourSpecies());
		dimension = Math.max(dimension, param.getNeighbourDimension());
		dimension = Math.max(dimension, param.getNeighbourTdThD());
		dimension = Math.max(dimension, param.getMaxNeighbour());

		// A tree can have at most size - 1 neighbours, so with dimension >= size some slots keep
		// the start values set below. The warning goes to the spatial analyser's observers and to
		// standard output, and the search still runs.
		if (dimension >= TreeList.size()) {
			Locale locale = param.getLocale();
			String Line = ResourceBundle.getBundle("MyResource", locale).getString("WarningNeighbours") + " ";
			Line += Integer.toString(getNumber()) + "!";
			registerSpatialAnalyser(protocol);
			spatialAnalyser.notifyObservers(Line + "\n", true);
			System.out.println(Line);
		}

		for (int i = 0; i < TreeList.size(); i++) {
			for (int z = 0; z < dimension; z++) {
				SpatialTree treei = (SpatialTree) TreeList.get(i);
				// 1.7E+20 is larger than any distance met here, so the first pairs always enter
				// the slots. Slots that never fill keep this value with neighbour index 0.
				treei.setDistance(1.7E+20, z);
				treei.setNeighbour(0, z);
			}
		}

		// j starts at i + 1, so each pair is handled once and both trees are updated from the same
		// d.
		for (int i = 0; i < TreeList.size() - 1; i++) {
			for (int j = i + 1; j < TreeList.size(); j++) {
				SpatialTree treei = (SpatialTree) TreeList.get(i);
				SpatialTree treej = (SpatialTree) TreeList.get(j);
				d = euklid(param.getEdgeCorrection(), treei.getX(), treei.getY(), treej.getX(), treej.getY());

				boolean abort = false;

				// Walks from the farthest slot toward the nearest while d is strictly smaller. It
				// ends on the last slot whose distance is at most d, or at -1 when d beats them
				// all, so a distance equal to a stored one goes behind it.
				k = dimension - 1;
				while (!abort) {
					if (k == -1) {
						abort = true;
					} else if (d < treei.getDistance(k)) {
						k--;
					} else {
						abort = true;
					}
				}

				// k == dimension - 1 means d is not closer than the current farthest neighbour, and d
				// is discarded. Otherwise the slots after k shift one place back, dropping the
				// farthest, and d goes into slot k + 1. Example: distances 2, 5, 9 and d = 4 give
				// k = 0 and the list 2, 4, 5.
				if (k < (dimension - 1)) {
					for (int z = dimension - 1; z > k + 1; z--) {
						treei.setDistance(treei.getDistance(z - 1), z);
						treei.setNeighbour(treei.getNeighbour(z - 1), z);
					}
					treei.setDistance(d, k + 1);
					treei.setNeighbour(j, k + 1);
				}

				// Same insertion for treej, which records i as its neighbour.
				abort = false;
				k = dimension - 1;
				while (!abort) {
					if (k == -1) {
						abort = true;
					} else if (d < treej.getDistance(k)) {
						k--;
					} else {
						abort = true;
					}
				}

				if (k < (dimension - 1)) {
					for (int z = dimension - 1; z > k + 1; z--) {
						treej.setDistance(treej.getDistance(z - 1), z);
						treej.setNeighbour(treej.getNeighbour(z - 1), z);
					}
					treej.setDistance(d, k + 1);
					treej.setNeighbour(i, k + 1);
				}
			}
		}

		// Slot 0 holds the nearest tree, and calcPielouIndex reads the species stored here. A plot
		// with a single tree leaves slot 0 at index 0, so that tree records its own species.
		for (int i = 0; i < TreeList.size(); i++) {
			SpatialTree treei = (SpatialTree) TreeList.get(i);
			int neighbourindex = treei.getNeighbour(0);
			SpatialTree treej = (SpatialTree) TreeList.get(neighbourindex);
			treei.setSpeciesFirstNeighbour(treej.getSpecies());
		}
	}

	/**
	 * Fills the separate same-species distance and neighbour slots. Unlike findNeighbours, it
	 * fills slot z by scanning all other trees of the same species for the smallest distance
	 * strictly above slot z - 1. Each distance is therefore computed once per slot, and the work
	 * grows with the square of the tree count times dimension.
	 */
	public void findNeighboursSameSpecies(Parameters param, ProtocolInternalFrame protocol) {
		double d = 0;
		int dimension = 0;

		dimension = Math.max(param.getNeighbourPosition(), param.getNeighbourSpecies());
		dimension = Math.max(dimension, param.getNeighbourDimension());
		dimension = Math.max(dimension, param.getNeighbourTdThD());
		dimension = Math.max(dimension, param.getMaxNeighbour());

		if (dimension >= TreeList.size()) {
			Locale locale = param.getLocale();
			String Line = ResourceBundle.getBundle("MyResource", locale).getString("WarningNeighbours") + " ";
			Line += Integer.toString(getNumber()) + "!";
			registerSpatialAnalyser(protocol);
			spatialAnalyser.notifyObservers(Line + "\n", true);
			System.out.println(Line);
		}

		for (int i = 0; i < TreeList.size(); i++) {
			for (int z = 0; z < dimension; z++) {
				SpatialTree treei = (SpatialTree) TreeList.get(i);
				treei.setDistanceSameSpecies(1.7E+20, z);
				treei.setNeighbourSameSpecies(0, z);
			}
		}

		// z runs outside j, so slot z - 1 is final before slot z is searched.
		for (int i = 0; i < TreeList.size(); i++) {
			for (int z = 0; z < dimension; z++) {
				for (int j = 0; j < TreeList.size(); j++) {
					SpatialTree treei = (SpatialTree) TreeList.get(i);
					SpatialTree treej = (SpatialTree) TreeList.get(j);
					if (treei.getSpecies() == treej.getSpecies() && i != j) {
						d = euklid(param.getEdgeCorrection(), treei.getX(), treei.getY(), treej.getX(), treej
								.getY());

						double prevD = 0;
						if(z > 0) {
							prevD = treei.getDistanceSameSpecies(z-1);
						}
						// The strict lower bound skips repeats of a distance already used.
						// Same-species neighbours at 3, 3 and 7 give slots 3 and 7, and a partner
						// at distance 0 never enters slot 0.
						if (d < treei.getDistanceSameSpecies(z)  && d > prevD) {
							treei.setDistanceSameSpecies(d, z);
							treei.setNeighbourSameSpecies(j, z);
						}
					}
				}
			}
		}
		
		// Slots with no partner are reset from the sentinel to distance 0 while their neighbour
		// index stays 0, so index methods that use getNeighbourSameSpecies read tree 0 for them.
		for (int i = 0; i < TreeList.size(); i++) {
			for (int z = 0; z < dimension; z++) {
				SpatialTree treei = (SpatialTree) TreeList.get(i);
				if(treei.getDistanceSameSpecies(z) >= 1.7E+20) {
					treei.setDistanceSameSpecies(0, z);
				}
			}

		}
	}

	/**
	 * Rebuilds the same distance and neighbour slots as findNeighbours, for the first neighbours
	 * slots. It returns the smallest distance to the neighbours-th nearest neighbour over all trees;
	 * for example, neighbours = 1 yields the shortest nearest-neighbour distance in the plot. It
	 * overwrites the slots findNeighbours filled, so findNeighbours must run again before any index
	 * that reads them.
	 */
	public double calcHardcoreDistance(int neighbours, int edgeCorrection) {
		double d = 0;
		int k = 0;
		
		for (int i = 0; i < TreeList.size(); i++) {
			for (int z = 0; z < neighbours; z++) {
				SpatialTree treei = (SpatialTree) TreeList.get(i);
				treei.setDistance(1.7E+20, z);
				treei.setNeighbour(0, z);
			}
		}

		// Same pairwise insertion as findNeighbours, limited to neighbours slots and using the
		// edge-correction mode passed in.
		for (int i = 0; i < TreeList.size() - 1; i++) {
			for (int j = i + 1; j < TreeList.size(); j++) {
				SpatialTree treei = (SpatialTree) TreeList.get(i);
				SpatialTree treej = (SpatialTree) TreeList.get(j);
				d = euklid(edgeCorrection, treei.getX(), treei.getY(), treej.getX(), treej.getY());

				boolean abort = false;

				k = neighbours - 1;
				while (!abort) {
					if (k == -1) {
						abort = true;
					} else if (d < treei.getDistance(k)) {
						k--;
					} else {
						abort = true;
					}
				}

				if (k < (neighbours - 1)) {
					for (int z = neighbours - 1; z > k + 1; z--) {
						treei.setDistance(treei.getDistance(z - 1), z);
						treei.setNeighbour(treei.getNeighbour(z - 1), z);
					}
					treei.setDistance(d, k + 1);
					treei.setNeighbour(j, k + 1);
				}

				abort = false;
				k = neighbours - 1;
				while (!abort) {
					if (k == -1) {
						abort = true;
					} else if (d < treej.getDistance(k)) {
						k--;
					} else {
						abort = true;
					}
				}

				if (k < (neighbours - 1)) {
					for (int z = neighbours - 1; z > k + 1; z--) {
						treej.setDistance(treej.getDistance(z - 1), z);
						treej.setNeighbour(treej.getNeighbour(z - 1), z);
					}
					treej.setDistance(d, k + 1);
					treej.setNeighbour(i, k + 1);
				}
			}
		}

		// An empty plot, or one where no tree has a neighbours-th neighbour, returns the sentinel
		// 1.7E+20.
		double minDist = 1.7E+20;
		for (int i = 0; i < TreeList.size(); i++) {
			SpatialTree treei = (SpatialTree) TreeList.get(i);
		    // Slot neighbours - 1 holds each tree's neighbours-th nearest distance, or the
		    // sentinel if the tree has fewer partners.
		    minDist = Math.min(treei.getDistance(neighbours-1), minDist); 
		}
		return minDist;
	}

	/**
	 * Calculate Mingling of trees
	 * 
	 * @param param
	 */

	public void calcMinglingTree(Parameters param) {
		// For each tree, counts how many of its first loopEnd neighbours from findNeighbours
		// belong to another species, grouping neighbour ranks into classes through Util.getIndex.
		// With getMaxNeighbour() above 3, the class counts become running totals and class m is
		// divided by m + 3, so counts 2, 1, 0 become totals 2, 3, 3 and give 0.667, 0.75 and 0.6.
		// With 1 to 3 only class 0 is written, divided by 3. Otherwise the divisor is
		// getNeighbourSpecies(), so 1 other-species neighbour out of 4 gives 0.25.
		int maxNeighbour = param.getMaxNeighbour();
		int defNeighbourMin = 3;
		int convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour, 2);
		// Allocated once and zeroed for every tree before counting.
		int[] ming = new int[convertedMaxNeighbour];

		for (int i = 0; i < TreeList.size(); i++) {
			SpatialTree treei = (SpatialTree) TreeList.get(i);

			for (int m = 0; m < convertedMaxNeighbour; m++) {
				ming[m] = 0;
			}

			int loopEnd = Util.getMaxClass(maxNeighbour, defNeighbourMin, param.getNeighbourSpecies());

			for (int z = 0; z < loopEnd; z++) {
				int neighbourindex = treei.getNeighbour(z);
				SpatialTree treej = (SpatialTree) TreeList.get(neighbourindex);
				if (treej.getSpecies() != treei.getSpecies()) {
					// Only the slots from findNeighbours are read here, whatever
					// getDefNeighbourSpec() says.
					ming[Util.getIndex(maxNeighbour, z, 2)]++;
				}
			}
			// calculate real ming for each mingclass
			if (maxNeighbour > defNeighbourMin) {
				for (int m = 1; m < convertedMaxNeighbour; m++) {
					ming[m] += ming[m - 1];
				}

				for (int m = 0; m < convertedMaxNeighbour; m++) {
					treei.setMing1(m, (double) ming[m] / (m + defNeighbourMin));
				}
			} else if (maxNeighbour > 0) {
				treei.setMing1(0, (double) ming[0] / defNeighbourMin);
			} else {
				treei.setMing1(0, (double) ming[0] / param.getNeighbourSpecies());
			}
		}
	}

	/**
	 * Calculate Mean Diameter Index (MDI)
	 * 
	 * @param param
	 */

	public final void calcMDI(Parameters param) {
		// For each tree, sums the unit vectors pointing from each of its first loopEnd neighbours
		// to the tree and stores the length of the sum at column getDefNeighbourSpec(). Neighbours
		// spread evenly around the tree cancel out: one due east and one due west give 0, while
		// two due east give 2. With getMaxNeighbour() above 3, the per-class sums become running
		// totals before their lengths are taken.
		int maxNeighbour = param.getMaxNeighbour();
		int defNeighbourMin = 3;
		int convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour, 2);

		for (int i = 0; i < TreeList.size(); i++) {
			SpatialTree treei = (SpatialTree) TreeList.get(i);
			double[] ex = new double[convertedMaxNeighbour];
			double[] ey = new double[convertedMaxNeighbour];

			for (int z = 0; z < convertedMaxNeighbour; z++) {
				ex[z] = 0;
				ey[z] = 0;
			}

			int loopEnd = Util.getMaxClass(maxNeighbour, defNeighbourMin, param.getNeighbourPosition());

			for (int j = 0; j < loopEnd; j++) {
				int neighbourindex = 0;
				// Value 1 selects the same-species slots from findNeighboursSameSpecies; any other
				// value selects the slots from findNeighbours.
				if (param.getDefNeighbourSpec() == 1) {
					neighbourindex = treei.getNeighbourSameSpecies(j);
				} else {
					neighbourindex = treei.getNeighbour(j);
				}
				SpatialTree treej = (SpatialTree) TreeList.get(neighbourindex);
				double xx2 = treej.getX();
				double yy2 = treej.getY();

				if (param.getEdgeCorrection() == 1) {
					xx2 = translateX(treei.getX(), treei.getY(), treej.getX(), treej.getY());
					yy2 = translateY(treei.getX(), treei.getY(), treej.getX(), treej.getY());
				}
				double exx = treei.getX() - xx2;
				double eyy = treei.getY() - yy2;
				// A neighbour at the tree's own position gives e = 0, and the division below then
				// yields NaN.
				double e = Math.sqrt(Math.pow(exx, 2) + Math.pow(eyy, 2));

				ex[Util.getIndex(maxNeighbour, j, 2)] += exx / e;
				ey[Util.getIndex(maxNeighbour, j, 2)] += eyy / e;

			}
			// Unlike calcMinglingTree, the totals are not divided by a neighbour count, and for
			// getMaxNeighbour() of 3 or less class 0 is stored as it stands.
			if (maxNeighbour > defNeighbourMin) {
				for (int m = 1; m < convertedMaxNeighbour; m++) {
					ex[m] += ex[m - 1];
					ey[m] += ey[m - 1];
				}

				for (int m = 0; m < convertedMaxNeighbour; m++) {
					treei.setMDI(m, param.getDefNeighbourSpec(), Math.sqrt(Math.pow(ex[m], 2)
							+ Math.pow(ey[m], 2)));
				}
			} else {
				treei.setMDI(0, param.getDefNeighbourSpec(), Math.sqrt(Math.pow(ex[0], 2)
						+ Math.pow(ey[0], 2)));
			}
		}
	}

	/**
	 * Calculate Uniform Angle Index (UAI)
	 * 
	 * @param param
	 */

	public final void calcUAI(Parameters param) {
		// For each tree, takes the direction to each of its first getNeighbourPosition()
		// neighbours as an angle from determineAngle, hands the set to finishUAI and stores the
		// result at column getDefNeighbourSpec(). The three arrays are allocated once and reused
		// for every tree.
		double[] delta_x = new double[param.getNeighbourPosition()];
		double[] delta_y = new double[param.getNeighbourPosition()];
		double[] angle = new double[param.getNeighbourPosition()];

		for (int i = 0; i < TreeList.size(); i++) {
			SpatialTree treei = (SpatialTree) TreeList.get(i);
			for (int z = 0; z < param.getNeighbourPosition(); z++) {
				delta_x[z] = 0;
				delta_y[z] = 0;
				angle[z] = 0;
			}

			for (int j = 0; j < param.getNeighbourPosition(); j++) {
				int neighbourindex = 0;
				if (param.getDefNeighbourSpec() == 1) {
					neighbourindex = treei.getNeighbourSameSpecies(j);
				} else {
					neighbourindex = treei.getNeighbour(j);
				}
				SpatialTree treej = (SpatialTree) TreeList.get(neighbourindex);
				double xx2 = treej.getX();
				double yy2 = treej.getY();

				if (param.getEdgeCorrection() == 1) {
					xx2 = translateX(treei.getX(), treei.getY(), treej.getX(), treej.getY());
					yy2 = translateY(treei.getX(), treei.getY(), treej.getX(), treej.getY());
				}

				delta_y[j] = yy2 - treei.getY();
				delta_x[j] = xx2 - treei.getX();
				// finishUAI sorts this array in place; it is refilled for the next tree.
				angle[j] = determineAngle(delta_x[j], delta_y[j]);
			}
			treei.setUAI(param.getDefNeighbourSpec(), finishUAI(angle, param));
		}
	}

	/**
	 * Converts a direction to an angle in gon, 400 to the full turn, counted clockwise from the
	 * positive y axis: (1, 1) gives 50, (1, -1) gives 150 and (-1, 1) gives 350. A zero delta_y
	 * maps straight to 100 or 300, which avoids dividing by zero, and identical points count as
	 * 100.
	 */
	private final double determineAngle(double delta_x, double delta_y) {
		double a = 0;
		if (delta_y == 0) {
			if (delta_x >= 0) {
				a = 100;
			} else {
				a = 300;
			}
		} else if (delta_y < 0) {
			// Below the x axis, the atan of dx/dy lies between -100 and 100 gon, and adding 200
			// places the result between 100 and 300.
			a = 200 + Math.atan(delta_x / delta_y) * 200 / Math.PI;
		} else if (delta_x >= 0) {
			a = Math.atan(delta_x / delta_y) * 200 / Math.PI;
		} else {
			// Upper left quadrant: atan is negative here, so adding 400 gives a value between 300
			// and 400.
			a = 400 + Math.atan(delta_x / delta_y) * 200 / Math.PI;
		}

		return a;
	}

	/**
	 * Sorts the angles, measures the gaps between angularly adjacent neighbours and returns the
	 * share of gaps smaller than the standard angle minus the tolerance. Of the two matrices, only
	 * the entries just above the diagonal and entry [0][n - 1] are used.
	 */
	private final double finishUAI(double[] angle, Parameters param) {
		double[][] wi = new double[param.getNeighbourPosition()][param.getNeighbourPosition()];
		double[][] w = new double[param.getNeighbourPosition()][param.getNeighbourPosition()];
		double wm = 0;
		boolean swapped = true;
		double standardAngle = 0;

		// Bubble sort, repeated until a pass swaps nothing; it sorts the caller's array in place.
		while (swapped == true) {
			swapped = false;
			for (int k = 0; k < param.getNeighbourPosition() - 1; k++) {
				if (angle[k] > angle[k + 1]) {
					double sort_k = angle[k + 1];
					angle[k + 1] = angle[k];
					angle[k] = sort_k;
					swapped = true;
				}
			}
		}

		// A gap above 200 gon is replaced by the way round the other side when the later angle is
		// at least 200: angles 10 and 350 give 340, which becomes 400 - 350 + 10 = 60.
		for (int i = 0; i < param.getNeighbourPosition() - 1; i++) {
			int k = i + 1;
			wi[i][k] = angle[k] - angle[i];
			if (wi[i][k] > 200) {
				if (angle[i] >= 200) {
					wi[i][k] = 400 - angle[i] + angle[k];
				}
				if (angle[k] >= 200) {
					wi[i][k] = 400 - angle[k] + angle[i];
				}
			}
		}

		// Closing gap between the smallest and the largest angle, adjusted the same way.
		wi[0][param.getNeighbourPosition() - 1] = angle[param.getNeighbourPosition() - 1] - angle[0];

		if (wi[0][param.getNeighbourPosition() - 1] > 200) {
			if (angle[0] >= 200)
				wi[0][param.getNeighbourPosition() - 1] = 400 - angle[0]
						+ angle[param.getNeighbourPosition() - 1];
			if (angle[param.getNeighbourPosition() - 1] >= 200)
				wi[0][param.getNeighbourPosition() - 1] = 400 - angle[param.getNeighbourPosition() - 1]
						+ angle[0];
		}

		if (param.getStandardAngle() > 0) {
			standardAngle = param.getStandardAngle();
		} else {
			// Both operands are int, so the quotient is truncated: 4 neighbours give 80, and 6
			// give 57 rather than 57.14.
			standardAngle = 400 / (param.getNeighbourPosition() + 1);
		}

		// The tolerance parameter is scaled by 100 over the standard angle: tolerance 5 with
		// standard angle 80 gives 6.25, so gaps below 73.75 count.
		double tolerance = (param.getTolerance() / standardAngle) * 100;

		for (int i = 0; i < param.getNeighbourPosition() - 1; i++) {
			int k = i + 1;
			if (wi[i][k] >= standardAngle - tolerance) {
				w[i][k] = 0.0;
			} else {
				w[i][k] = 1.0;
			}
			wm += w[i][k];
		}

		if (wi[0][param.getNeighbourPosition() - 1] >= standardAngle - tolerance) {
			w[0][param.getNeighbourPosition() - 1] = 0.0;
		} else {
			w[0][param.getNeighbourPosition() - 1] = 1.0;
		}

		wm += w[0][param.getNeighbourPosition() - 1];
		// Divides by the neighbour count, which equals the number of gaps checked. Example with 4
		// neighbours at 0, 100, 200 and 300: every gap is 100 after adjustment, none is below
		// 73.75, and the result is 0.
		wm = wm / param.getNeighbourPosition();

		return wm;
	}

	/**
	 * Returns 1 minus the ratio of the smaller value to the larger: 20 and 30 give 1 - 0.667 =
	 * 0.333 in either order. A zero paired with a non-zero value gives 1, and two zeros give 0.
	 */
	public double calcDiffComparison(double value1, double value2) {
		double td = 0;

		if (value2 != 0)
			td = value1 / value2;
		if (td > 1) {
			td = 1 / td;
		}
		if (value1 == 0 && value2 == 0) {
			td = 1;
		}
		return (1 - td);
	}

	/**
	 * Compares the two trees on the mark that getDiffValue returns for rule.
	 */
	public double calcDiffValue(iTree treei, iTree treej, String rule) {
		double td = 0.0;
		td = calcDiffComparison(treei.getDiffValue(rule), treej.getDiffValue(rule));
		return td;
	}

	/**
	 * Calculate Differentiation of trees - aufgrund d bzw. h
	 * 
	 * @param param
	 */
	public final void calcDiffTree(Parameters param, String rule) {
		// For each tree, compares its mark with each of its first loopEnd neighbours through
		// calcDiffValue. For rule "d" every rank j is stored with setTD. For any other rule only
		// rank getNeighbourTdThD() - 1 is kept, through setTH.
		int maxNeighbour = param.getMaxNeighbour();
		int defNeighbourMin = 1;

		for (int i = 0; i < TreeList.size(); i++) {
			SpatialTree treei = (SpatialTree) TreeList.get(i);

			int loopEnd = Util.getMaxClass(maxNeighbour, defNeighbourMin, param.getNeighbourTdThD());

			for (int j = 0; j < loopEnd; j++) {
				int neighbourindex = 0;

				if (param.getDefNeighbourSpec() == 1) {
					neighbourindex = treei.getNeighbourSameSpecies(j);
				} else {
					neighbourindex = treei.getNeighbour(j);
				}
				SpatialTree treej = (SpatialTree) TreeList.get(neighbourindex);

				double td = calcDiffValue(treei, treej, rule);

				if (rule == "d") {
					treei.setTD(j, param.getDefNeighbourSpec(), td);
				} else {
					if (j == param.getNeighbourTdThD() - 1) {
						treei.setTH(param.getDefNeighbourSpec(), td);
					}
				}
			}
		}
	}

	/**
	 * Calculate Differentiation of group
	 * 
	 * @param param
	 */
	public final void calcDiffGroup(Parameters param, String rule) {
		// Sums the differences to the first loopEnd neighbours per class from Util.getIndex. With
		// getMaxNeighbour() above 2, the sums become running totals and class m is divided by m +
		// 2; with 1 or 2, class 0 is divided by 2. Otherwise the divisor is
		// getNeighbourDimension(), and rules other than "d" are written with setTHmean. Example
		// for that last case: differences 0.2, 0.4 and 0.3 with 3 neighbours give 0.3.
		int maxNeighbour = param.getMaxNeighbour();
		int defNeighbourMin = 2;
		int convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour, 1);

		// Allocated once and zeroed for each tree.
		double[] td_mit = new double[convertedMaxNeighbour];

		for (int i = 0; i < TreeList.size(); i++) {
			SpatialTree treei = (SpatialTree) TreeList.get(i);

			for (int z = 0; z < convertedMaxNeighbour; z++) {
				td_mit[z] = 0.0;
			}

			int loopEnd = Util.getMaxClass(maxNeighbour, defNeighbourMin, param.getNeighbourDimension());

			for (int j = 0; j < loopEnd; j++) {
				int neighbourindex = 0;
				if (param.getDefNeighbourSpec() == 1) {
					neighbourindex = treei.getNeighbourSameSpecies(j);
				} else {
					neighbourindex = treei.getNeighbour(j);
				}

				SpatialTree treej = (SpatialTree) TreeList.get(neighbourindex);
				double td = calcDiffValue(treei, treej, rule);

				td_mit[Util.getIndex(maxNeighbour, j, 1)] += td;
			}

			// calculate real means for each group
			if (maxNeighbour > defNeighbourMin) {
				for (int m = 1; m < convertedMaxNeighbour; m++) {
					td_mit[m] += td_mit[m - 1];
				}
				for (int m = 0; m < convertedMaxNeighbour; m++) {
					treei.setTDmean(m, param.getDefNeighbourSpec(), td_mit[m] / (m + defNeighbourMin));
				}
			} else if (maxNeighbour > 0) {
				treei.setTDmean(0, param.getDefNeighbourSpec(), td_mit[0] / defNeighbourMin);
			} else {
				if (rule == "d") {
					treei
							.setTDmean(0, param.getDefNeighbourSpec(), td_mit[0] / param
									.getNeighbourDimension());
				} else {
					treei.setTHmean(param.getDefNeighbourSpec(), td_mit[0] / param
							.getNeighbourDimension());
				}
			}
		}
	}

	/**
	 * Calculate mark product
	 * 
	 * @param param
	 */

	public final void calcMarkProductIndex(Parameters param, String rule) {
		// Sums the neighbours' marks per class and turns them into running totals when
		// getMaxNeighbour() is above 1. Each total is multiplied by the tree's own mark and
		// divided by the neighbour count m + 1. Example with getMaxNeighbour() 0 and
		// getNeighbourDimension() 2: a tree with mark 30 and neighbours 20 and 40 gets (20 + 40) *
		// 30 / 2 = 900.
		int maxNeighbour = param.getMaxNeighbour();
		int defNeighbourMin = 1;
		int convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour, 0);

		double[] mp = new double[convertedMaxNeighbour];

		// loopEnd does not depend on the tree, so it is computed once here.
		int loopEnd = Util.getMaxClass(maxNeighbour, defNeighbourMin, param.getNeighbourDimension());

		for (int i = 0; i < TreeList.size(); i++) {
			SpatialTree treei = (SpatialTree) TreeList.get(i);
			for (int m = 0; m < convertedMaxNeighbour; m++) {
				mp[m] = 0.0;
			}

			for (int j = 0; j < loopEnd; j++) {
				int neighbourindex = 0;
				if (param.getDefNeighbourSpec() == 1) {
					neighbourindex = treei.getNeighbourSameSpecies(j);
				} else {
					neighbourindex = treei.getNeighbour(j);
				}

				SpatialTree treej = (SpatialTree) TreeList.get(neighbourindex);

				mp[Util.getIndex(maxNeighbour, j, 0)] += treej.getDiffValue(rule);
			}

			// calculate real means for each group
			if (maxNeighbour > defNeighbourMin) {
				for (int m = 1; m < convertedMaxNeighbour; m++) {
					mp[m] += mp[m - 1];
				}

				for (int m = 0; m < convertedMaxNeighbour; m++) {
					mp[m] *= treei.getDiffValue(rule);
					treei.setMPd(m, param.getDefNeighbourSpec(), mp[m] / (m + defNeighbourMin));
				}
			} else {
				mp[0] *= treei.getDiffValue(rule);
				if (maxNeighbour > 0) {
					// formula for first value in structural stands
					treei.setMPd(0, param.getDefNeighbourSpec(), mp[0] / defNeighbourMin);
				} else {
					// formula in Simulation mode for first value
					if (rule == "d") {
						treei.setMPd(0, param.getDefNeighbourSpec(), mp[0] / param.getNeighbourDimension());
					} else {
						treei.setMPh(param.getDefNeighbourSpec(), mp[0] / param.getNeighbourDimension());
					}
				}

			}
		}
	}

	/**
	 * Counts, per class, the neighbours whose mark exceeds the tree's own. The divisor follows
	 * calcMinglingTree, with 3 as the minimum and getNeighbourDimension() in the last case.
	 * Example with getMaxNeighbour() 0 and 3 neighbours: mark 30 against 20, 40 and 50 gives 2 /
	 * 3, and equal marks never count. calcDom2Tree writes the same setDOM and setHdom cells, so
	 * whichever method is called last decides the stored value.
	 */
	public final void calcDom1Tree(Parameters param, String rule) {
		int maxNeighbour = param.getMaxNeighbour();
		int defNeighbourMin = 3;
		int convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour, 2);

		// used for determining Dominance 1
		int[] dom1 = new int[convertedMaxNeighbour];

		for (int i = 0; i < TreeList.size(); i++) {
			SpatialTree treei = (SpatialTree) TreeList.get(i);
			for (int z = 0; z < convertedMaxNeighbour; z++) {
				dom1[z] = 0;
			}

			int loopEnd = Util.getMaxClass(maxNeighbour, defNeighbourMin, param.getNeighbourDimension());

			for (int j = 0; j < loopEnd; j++) {
				int neighbourindex = 0;

				if (param.getDefNeighbourSpec() == 1) {
					neighbourindex = treei.getNeighbourSameSpecies(j);
				} else {
					neighbourindex = treei.getNeighbour(j);
				}

				SpatialTree treej = (SpatialTree) TreeList.get(neighbourindex);
				if (treej.getDiffValue(rule) > treei.getDiffValue(rule)) {
					dom1[Util.getIndex(maxNeighbour, j, 2)]++;
				}
			}

			// calculate real means for each group
			if (maxNeighbour > defNeighbourMin) {
				for (int m = 1; m < convertedMaxNeighbour; m++) {
					dom1[m] += dom1[m - 1];
				}

				for (int m = 0; m < convertedMaxNeighbour; m++) {
					treei.setDOM(m, param.getDefNeighbourSpec(), (double) dom1[m] / (m + defNeighbourMin));
				}
			} else if (maxNeighbour > 0) {
				// formula for first value in structural stands
				treei.setDOM(0, param.getDefNeighbourSpec(), (double) dom1[0] / defNeighbourMin);
			} else {
				// formula in Simulation mode for first value
				if (rule == "d") {
					treei.setDOM(0, param.getDefNeighbourSpec(), (double) dom1[0]
							/ param.getNeighbourDimension());
				} else {
					treei.setHdom(param.getDefNeighbourSpec(), (double) dom1[0] / param
							.getNeighbourDimension());
				}
			}
		}
	}

	/**
	 * Mirror of calcDom1Tree that counts neighbours with a smaller mark; the example there gives 1
	 * / 3 here.
	 */
	public final void calcDom2Tree(Parameters param, String rule) {
		int maxNeighbour = param.getMaxNeighbour();
		int defNeighbourMin = 3;
		int convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour, 2);

		// used for determining Dominance 2
		int[] dom2 = new int[convertedMaxNeighbour];

		for (int i = 0; i < TreeList.size(); i++) {
			SpatialTree treei = (SpatialTree) TreeList.get(i);

			for (int z = 0; z < convertedMaxNeighbour; z++) {
				dom2[z] = 0;
			}

			int loopEnd = Util.getMaxClass(maxNeighbour, defNeighbourMin, param.getNeighbourDimension());

			for (int j = 0; j < loopEnd; j++) {
				int neighbourindex = 0;
				if (param.getDefNeighbourSpec() == 1) {
					neighbourindex = treei.getNeighbourSameSpecies(j);
				} else {
					neighbourindex = treei.getNeighbour(j);
				}

				SpatialTree treej = (SpatialTree) TreeList.get(neighbourindex);

				if (treei.getDiffValue(rule) > treej.getDiffValue(rule)) {
					dom2[Util.getIndex(maxNeighbour, j, 2)]++;
				}
			}

			// calculate real means for each group
			if (maxNeighbour > defNeighbourMin) {
				for (int m = 1; m < convertedMaxNeighbour; m++) {
					dom2[m] += dom2[m - 1];
				}
				for (int m = 0; m < convertedMaxNeighbour; m++) {
					treei.setDOM(m, param.getDefNeighbourSpec(), (double) dom2[m] / (m + defNeighbourMin));
				}
			} else if (maxNeighbour > 0) {
				// formula for first value in structural stands
				treei.setDOM(0, param.getDefNeighbourSpec(), (double) dom2[0] / defNeighbourMin);
			} else {
				// formula in Simulation mode for first value
				if (rule == "d") {
					treei.setDOM(0, param.getDefNeighbourSpec(), (double) dom2[0]
							/ param.getNeighbourDimension());
				} else {
					treei.setHdom(param.getDefNeighbourSpec(), (double) dom2[0] / param
							.getNeighbourDimension());
				}
			}
		}
	}

	public final void calcHegyiDaniels(Parameters param) {
		double index = 0;
		for (int i = 0; i < TreeList.size(); i++) {
			SpatialTree treei = (SpatialTree) TreeList.get(i);

			int loopEnd = param.getNeighbourDimension();
			int zaehl = 0;
			for (int j = 0; j < loopEnd; j++) {

				int neighbourindex = 0;
				if (param.getDefNeighbourSpec() == 1) {
					neighbourindex = treei.getNeighbourSameSpecies(j);
				} else {
					neighbourindex = treei.getNeighbour(j);
				}
				SpatialTree treej = (SpatialTree) TreeList.get(neighbourindex);

				if (Numeric.checkTreeforRelascope(1.0, treej, treei)) {

					double help = treei.getDBH() / treej.getDBH();
					help /= treei.getDistance(j);
					index += help;
					zaehl++;
					if (zaehl == 4) {
						j = loopEnd;
					}
				}
			}
			index = 0;

			if (zaehl < 4) {
				System.out.println("Warnung! zaehl = " + zaehl);
			}
		}
	}

	public void initialiseSpeciesList(Parameters param, int[] xSpeciesList) {
		// corrAnalyser receives the list only when steps, step width and kernel width are all
		// positive, and then it must exist or the call throws NullPointerException. Any analysis
		// mode other than 0 needs the spatial analyser.
		boolean corr = ((param.getNumberSteps() > 0) && (param.getStepWidth() > 0) && (param.getKernelWidth() > 0));

		nonSpatialAnalyser.setSpeciesList(xSpeciesList);
		if (param.getAnalysisMode() != 0) {
			spatialAnalyser.setSpeciesList(xSpeciesList);
			if (corr)
				corrAnalyser.setSpeciesList(xSpeciesList);
		}

	}

	/**
	 * Compares, for all species together and for each species from getSpeciesForCorr, the weighted
	 * mean nearest-neighbour distance with 0.5 times the square root of 10000 over the summed
	 * row-0 factors, and stores their ratio in the spatial analyser. Position 0 of every array
	 * stands for all species, and position s + 1 for the s-th chosen species. Example: summed
	 * factors of 400 give 0.5 * sqrt(25) = 2.5, and an observed mean of 3 gives 1.2.
	 */
	public void calcClarkEvansIndex(Parameters param) {
		/*****************************************************************************
		 * Calculate the Clark & Evans Index (structured randomness)
		 *****************************************************************************/
		int baumZaehler = 0;
		// These counters feed only the diagnostic print below.
		int baumZaehlerS = 0;

		int numberSpecies = param.getSpeciesForCorrSize() + 1;

		int[] xSpeciesList = new int[numberSpecies];

		xSpeciesList[0] = 0;

		for (int i = 0; i < param.getSpeciesForCorrSize(); i++) {

			xSpeciesList[i + 1] = param.getSpeciesForCorr(i);
		}

		spatialAnalyser.initialiseClarkEvansIndex(numberSpecies);

		double dist1_observed = 0;
		double dist1_poisson = 0;
		double[] sum_dist1 = new double[numberSpecies];
		for (int i = 0; i < numberSpecies; i++)
			sum_dist1[i] = 0;

		double xarea = 10000;

		double[] xSPHStruct = new double[numberSpecies];
		double[] xSPH = new double[numberSpecies];
		for (int i = 0; i < numberSpecies; i++) {
			xSPHStruct[i] = 0;
			xSPH[i] = 0;
		}

		int nnDef = param.getDefNeighbourSpec();
		for (int i = 0; i < TreeList.size(); i++) {
			SpatialTree treei = (SpatialTree) TreeList.get(i);
			boolean speciesAllowed = Util.findSpecies(treei.getSpecies(), param);
			// Position of the tree's species in xSpeciesList; it is used only when speciesAllowed
			// is true.
			int species = Util.ExtSpeciesToIntSpecies(treei.getSpecies(), xSpeciesList);

			/* Summe der auf ha bezogenen HW-Faktoren */
			if (treei.getTrans() < 1) {
			    // Only trees with getTrans() below 1 add to the row-0 sums that set the expected
			    // distance; the observed sums below include every tree.
			    xSPH[0] += treei.getRepFactor(0, 0);
			    if (speciesAllowed) {
			    	xSPH[species] += treei.getRepFactor(0, nnDef);
			    }
			}

			if (treei.getRepFactor(3, 0) > 0)
				baumZaehlerS++;
			if (treei.getRepFactor(1, 0) > 0)
				baumZaehler++;

			// Observed distances are weighted by row 1, the row that checkEdgeEffects ties to the
			// nearest neighbour and that constructBuffer can zero, so excluded trees drop out of
			// both the sum and its weight.
			sum_dist1[0] += treei.getDistance(0) * treei.getRepFactor(1, 0);
			xSPHStruct[0] += treei.getRepFactor(1, 0);

			if (speciesAllowed) {
				if (nnDef == 1) {
					// With the same-species setting, the species value uses the distance to the
					// nearest tree of the tree's own species.
					sum_dist1[species] += treei.getDistanceSameSpecies(0) * treei.getRepFactor(1, nnDef);
				} else {
					sum_dist1[species] += treei.getDistance(0) * treei.getRepFactor(1, nnDef);
				}
				xSPHStruct[species] += treei.getRepFactor(1, nnDef);
			}

		}

		for (int i = 0; i < numberSpecies; i++) {
			if (xSPHStruct[i] > 0) {
				dist1_observed = sum_dist1[i] / xSPHStruct[i];
			} else {
				dist1_observed = 0;
			}
			if (xSPH[i] > 0) {
				dist1_poisson = 0.5 * Math.sqrt(xarea / xSPH[i]);
			} else {
				dist1_poisson = 0;
			}
			if (dist1_poisson > 0) {
				spatialAnalyser.setClarkEvans(i, dist1_observed / dist1_poisson);
			} else {
				// -999 marks a group without row-0 factors, where no expected distance exists; an
				// observed sum with zero weight gives 0 and then a ratio of 0.
				spatialAnalyser.setClarkEvans(i, -999);
			}

			// Prints details when the all-species value falls outside (0, 3), a range that also
			// excludes the -999 marker.
			if (i == 0) {
				if ((spatialAnalyser.getClarkEvans(i) <= 0) || (spatialAnalyser.getClarkEvans(i) >= 3)) {
					System.out
							.println("i: " + i + " ClarkEvans[i]: " + spatialAnalyser.getClarkEvans(i) + " Baumzähler: " + baumZaehler
									+ " xSPHStruct[i]: " + xSPHStruct[i] + " BaumzählerS: "
									+ baumZaehlerS);
				}
			}
		}
	}

	/**
	 * Builds a weighted table of tree species against the species of each tree's nearest
	 * neighbour, read from getSpeciesFirstNeighbour as set by findNeighbours. From it the method
	 * derives 1 minus observed over expected mixed pairs, per species and for all species
	 * together. Row and column 0 collect the margins, and the loops over species start at 1.
	 * Results go to the spatial analyser at the species' position in xSpeciesList.
	 */
	public void calcPielouIndex(Parameters param) {
		int[] xxSpeciesList = nonSpatialAnalyser.getSpeciesList();
		int xxNumberSpecies = xxSpeciesList.length;
		int numberSpecies = param.getSpeciesForCorrSize() + 1;
		int[] xSpeciesList = new int[numberSpecies];
		xSpeciesList[0] = 0;
		int s;
		for (int i = 0; i < param.getSpeciesForCorrSize(); i++) {
			xSpeciesList[i + 1] = param.getSpeciesForCorr(i);
		}
		spatialAnalyser.initialisePielouIndex(numberSpecies);

		/**
		 * Pielou Index - f matrix Species 1 - ALL - Species 2 : 0 - 0, 0 - 1, 0 - 2 1 - 0, 1 - 1, 1 - 2 2 - 0, 2 - 1,
		 * 2 - 2 etc.
		 */
		double[][] freq_matrix = new double[xxNumberSpecies][xxNumberSpecies];

		for (int i = 0; i < xxNumberSpecies; i++) {
			for (int j = 0; j < xxNumberSpecies; j++) {
				freq_matrix[i][j] = 0.0;
			}
		}
		int nnDef = param.getDefNeighbourSpec();
		for (int i = 0; i < TreeList.size(); i++) {
			SpatialTree treei = (SpatialTree) TreeList.get(i);

			int speciesi = Util.ExtSpeciesToIntSpecies(treei.getSpecies(), xxSpeciesList);

			int speciesj;
			speciesj = Util.ExtSpeciesToIntSpecies(treei.getSpeciesFirstNeighbour(), xxSpeciesList);
			if ((speciesi == -1) || (speciesj == -1)) {
				System.out.println("Species i: " + treei.getSpecies() + " Species j: " + treei.getSpeciesFirstNeighbour());
				System.out.println("Species i: " + speciesi + " Species j: " + speciesj);
			}
			// Row 1 of the factor table at column getDefNeighbourSpec() weights the species cells
			// and margins, but column 0 weights the grand total at [0][0].
			freq_matrix[speciesi][speciesj] += treei.getRepFactor(1, nnDef);
			freq_matrix[speciesi][0] += treei.getRepFactor(1, nnDef);
			freq_matrix[0][speciesj] += treei.getRepFactor(1, nnDef);
			freq_matrix[0][0] += treei.getRepFactor(1, 0);
		}
		/* Betrachtung der Häufigkeit einzelner Arten */
		for (int i = 1; i < xxNumberSpecies; i++) {
			// s is the species' position in xSpeciesList, where 0 stands for all species.
			s = Util.ExtSpeciesToIntSpecies(xxSpeciesList[i], xSpeciesList);
			if (freq_matrix[i][0] > 0) {
				// calculate observed frequency
				double f_observed = 0;
				// Observed count for species i: pairs in which i has a neighbour of another
				// species, plus pairs in which another species has i as its neighbour.
				for (int j = 1; j < xxNumberSpecies; j++) {
					if (i != j) {
						f_observed += freq_matrix[i][j];
					}
					if (i != j) {
						f_observed += freq_matrix[j][i];
					}
				}
				// calculate expected frequency
				double other_column = 0;
				double other_line = 0;
				double f_expected = 0;
				for (int j = 1; j < xxNumberSpecies; j++) {
					if (i != j) {
						other_column += freq_matrix[j][0];
					}
					if (i != j) {
						other_line += freq_matrix[0][j];
					}
				}
				// Expected count from the margins: species i as neighbour of the other species,
				// plus the other species as neighbours of i, each scaled by the grand total.
				f_expected += freq_matrix[0][i] * other_column / freq_matrix[0][0];
				f_expected += other_line * freq_matrix[i][0] / freq_matrix[0][0];
				// Only species allowed by the parameters are stored; when nothing is expected, the
				// value is 1.
				if (Util.findSpecies(xxSpeciesList[i], param)) {
					if (f_expected > 0) {
						spatialAnalyser.setPielou(s, 1.0D - f_observed / f_expected);
					} else {
						spatialAnalyser.setPielou(s, 1.0D);
					}
				}
			}
		}
		/* Betrachtung des Mingling innerhalb der einzelnen Artengruppen */
		double f_observed = 0;
		// All-species value: every off-diagonal cell counts as observed, and every product of a
		// column margin and a different row margin over the grand total counts as expected.
		// Example with two species of 10 trees each and weight 1: the expected count is 10 * 10 /
		// 20 twice, which is 10, so 4 mixed pairs give 1 - 0.4 = 0.6.
		if (freq_matrix[0][0] > 0) {
			for (int j = 1; j < xxNumberSpecies; j++) {
				for (int k = 1; k < xxNumberSpecies; k++) {
					if (j != k)
						f_observed += freq_matrix[j][k];
				}
			}

			double f_expected = 0;
			for (int j = 1; j < xxNumberSpecies; j++) {
				for (int k = 1; k < xxNumberSpecies; k++) {
					if (j != k)
						f_expected += freq_matrix[0][j] * freq_matrix[k][0] / freq_matrix[0][0];
				}
			}

			if (f_expected > 0) {
				spatialAnalyser.setPielou(0, 1.0 - f_observed / f_expected);
			} else {
				spatialAnalyser.setPielou(0, 1.0D);
			}
		} else {
			// -999 marks a plot whose weighted total is zero.
			spatialAnalyser.setPielou(0, -999);
		}
	}

	public void updateHeightTreesAndR2(int[] heighttrees, double[] r2) {
		nonSpatialAnalyser.copyHeightTreesAndR2(heighttrees, r2);
	}

	/**
	 * Check, if there is at least one tree of a requested species in the plot
	 * 
	 * @param species
	 *            species to search for
	 * @return true, if there is at least one tree of this species, false otherwise
	 */

	public boolean findSpecies(int species) {
		// Species 0 asks for any tree, so the answer is whether the list is non-empty; otherwise
		// the search stops at the first match.
		boolean found = false;
		int i = 0;

		if (species == 0) {
			found = TreeList.size() > 0;
		} else {
			while ((i < TreeList.size()) && !found) {
				iTree tree = TreeList.get(i);
				if (tree.getSpecies() == species) {
					found = true;
				} else {
					i++;
				}
			}
		}
		return found;
	}

	public void calcNonSpatials(Parameters param, boolean g) {
		// The analyser works on a list of plots, so Util.wrapPlot wraps this plot into one.
		ArrayList<?> PlotList = Util.wrapPlot(this);
		nonSpatialAnalyser.calcNonSpatials(PlotList, param, g);
	}

	public void calcDBHdistribution(Parameters param, double dGrenzdurchmesser) {
		ArrayList<?> PlotList = Util.wrapPlot(this);
		// The limit is handed to the analyser first, because the distribution call takes only the
		// plot list and the parameters.
		nonSpatialAnalyser.setMaxDBH(dGrenzdurchmesser);
		nonSpatialAnalyser.calcDBHdistribution(PlotList, param);
	}

	/**
	 * checkEdgeEffects and selectEdgeTrees45 call this with a 0-based neighbour rank and a column
	 * from 0 to getDefNeighbourSpec().
	 */
	public abstract double calcRepFactor(SpatialTree tree1, int neighbour, int edgeCorrection, int defNeighbourSpec);

	/**
	 * Divides 1 by the area from calcAreaM2 scaled down by 10000: an area of 500 gives 0.05 and a
	 * factor of 20.
	 */
	public double calcRepFactor(double brusthoehendurchmesser) {
		double area = calcAreaM2(brusthoehendurchmesser) / 10000;
		return 1 / area;
	}

	/**
	 * Berechnet die Flaeche eines Baumes
	 * 
	 * @param x
	 *            Brusthoehendurchmesser in cm
	 * @return Baumflaeche in m^2, wird anhand des BHD berechnet
	 */

	public abstract double calcAreaM2(double x);

	public abstract double calcGirthM();

	public abstract void initialisePlotForScreenMap();

	public abstract void saveDatFile(Parameters param, String suffix);

	public abstract void saveGeoFile(Parameters param, String suffix);
	
	/**
	 * calculateCorrelationFunctions calls this with the absolute x and y differences of a tree
	 * pair; the result weights every contribution of that pair.
	 */
	public abstract double calcEdgeCorrectionSecondOrder(double cx, double cy);
	
	/**
	 * calculateDijFunctions calls this with a nearest distance; the result is the weight of that
	 * distance in the sums and histograms.
	 */
	public abstract double calcEdgeCorrectionDij(double rx);
	
	/**
	 * Estimates, for step radii r = dd, 2 dd, ..., m dd, cumulative pair counts and
	 * kernel-smoothed pair densities over all trees and for up to three chosen species and their
	 * pairs, normalises them and stores everything in corrAnalyser. It also records the smallest
	 * distance for each species pair and the mean and sample variance of getDBH. corrAnalyser must
	 * exist, and calcAreaM2(0.0) serves as the plot area throughout.
	 */
	public void calculateCorrelationFunctions(Parameters param) {
		/*****************************************************************************
		 * Calculate the auto and cross correlation functions
		 *****************************************************************************/

		double l = 10000;
		double h = 0.0;
		int m = 0;
		double dd = 0.0;

		m = param.getNumberSteps();
		dd = param.getStepWidth();
		h = param.getKernelWidth();

		// Refreshes the analyser's species list and totals, which supply the density of each
		// chosen species below.
		nonSpatialAnalyser.analyseInputData(Util.wrapPlot(this));
		int[] SpeciesList = nonSpatialAnalyser.getSpeciesList();
		int[] SpeciesFreq = nonSpatialAnalyser.getTotalSpeciesFreq();

		// Overall density is the tree count over the plot area; qq, its square, scales the pair
		// sums.
		double la = getTreeListSize() / calcAreaM2(0.0);

		// Only the first three chosen species enter the species-specific values.
		int restrSpeciesListLength = param.getSpeciesForCorrSize();
		if (restrSpeciesListLength > 3)
			restrSpeciesListLength = 3;

		double[] ll = new double[restrSpeciesListLength];

		for (int i = 0; i < restrSpeciesListLength; i++) {
			ll[i] = 0.0;
			// A species absent from the plot keeps density 0, which later turns its values into
			// -1.
			if (findSpecies(param.getSpeciesForCorr(i))) {
				ll[i] = SpeciesFreq[Util.ExtSpeciesToIntSpecies(param.getSpeciesForCorr(i), SpeciesList)]
						/ calcAreaM2(0.0);
			}
		}

		corrAnalyser.initialiseCorrelationFunctions(param);

		double qq = 0.0;
		double dm11 = 0.0;
		double dm12 = 0.0;
		double dm22 = 0.0;
		double dm13 = 0.0;
		double dm23 = 0.0;
		double dm33 = 0.0;
		double zm = 0.0;
		double ss = 0.0;
		double rz = 0.0;
		double tt = 0.0;
		double cx = 0.0;
		double cy = 0.0;
		double tz = 0.0;
		double xx = 0.0;
		double yy = 0.0;
		double r = 0.0;
		double rh = 0.0;
		double zz = 0.0;
		double cr = 0.0;
		double ttt = 0.0;
		double tauRipley = 0.0;
		SpatialTree treei;
		SpatialTree treej;

		qq = Math.pow(la, 2);
		// Squared minimum distances start at 10000 squared, so a species pair that never occurs
		// ends at 10000 after the square root.
		dm11 = l;
		dm11 = Math.pow(dm11, 2);
		dm12 = dm11;
		dm22 = dm11;
		dm13 = dm11;
		dm23 = dm11;
		dm33 = dm11;
		for (int i = 0; i < getTreeListSize(); i++) {
			treei = (SpatialTree) getTree(i);

			zm += treei.getDBH();
			ss += Math.pow(treei.getDBH(), 2);

			// j < i visits each unordered pair once, and the symmetric checks below fold both
			// orders into the same cross-species minimum.
			for (int j = 0; j < i; j++) {
				treej = (SpatialTree) getTree(j);
				xx = Math.pow(treei.getX() - treej.getX(), 2) + Math.pow(treei.getY() - treej.getY(), 2);

				if (restrSpeciesListLength > 0) {
					if ((treei.getSpecies() == param.getSpeciesForCorr(0))
							&& (treej.getSpecies() == param.getSpeciesForCorr(0)) && (xx < dm11)) {
						dm11 = xx;
					}
				}

				if (restrSpeciesListLength > 1) {
					if ((treei.getSpecies() == param.getSpeciesForCorr(0))
							&& (treej.getSpecies() == param.getSpeciesForCorr(1)))
						if (xx < dm12)
							dm12 = xx;
					if ((treei.getSpecies() == param.getSpeciesForCorr(1))
							&& (treej.getSpecies() == param.getSpeciesForCorr(0)))
						if (xx < dm12)
							dm12 = xx;
					if ((treei.getSpecies() == param.getSpeciesForCorr(1))
							&& (treej.getSpecies() == param.getSpeciesForCorr(1)))
						if (xx < dm22)
							dm22 = xx;
				}

				if (restrSpeciesListLength > 2) {
					if ((treei.getSpecies() == param.getSpeciesForCorr(2))
							&& (treej.getSpecies() == param.getSpeciesForCorr(2)))
						if (xx < dm33)
							dm33 = xx;
					if ((treei.getSpecies() == param.getSpeciesForCorr(0))
							&& (treej.getSpecies() == param.getSpeciesForCorr(2)))
						if (xx < dm13)
							dm13 = xx;
					if ((treei.getSpecies() == param.getSpeciesForCorr(2))
							&& (treej.getSpecies() == param.getSpeciesForCorr(0)))
						if (xx < dm13)
							dm13 = xx;
					if ((treei.getSpecies() == param.getSpeciesForCorr(1))
							&& (treej.getSpecies() == param.getSpeciesForCorr(2)))
						if (xx < dm23)
							dm23 = xx;
					if ((treei.getSpecies() == param.getSpeciesForCorr(2))
							&& (treej.getSpecies() == param.getSpeciesForCorr(1)))
						if (xx < dm23)
							dm23 = xx;
				}
			}
		}

		dm11 = Math.sqrt(dm11);
		dm12 = Math.sqrt(dm12);
		dm22 = Math.sqrt(dm22);
		dm13 = Math.sqrt(dm13);
		dm23 = Math.sqrt(dm23);
		dm33 = Math.sqrt(dm33);
		zm = zm / getTreeListSize();
		// Sample variance from the two sums; it needs at least two trees to be finite.
		ss = (ss - getTreeListSize() * Math.pow(zm, 2)) / (getTreeListSize() - 1);
		// Largest distance at which a pair can contribute: the last step radius plus the kernel
		// width. Example: 10 steps of 1 with width 0.5 give 10.5.
		rz = (m * dd) + h;

		for (int i = 1; i < getTreeListSize(); i++) {
			treei = (SpatialTree) getTree(i);
			xx = treei.getX();
			yy = treei.getY();
			zz = treei.getDBH();
			for (int j = 0; j < i; j++) {
				treej = (SpatialTree) getTree(j);

				// The x and y differences are checked before the root is taken, so far pairs are
				// skipped cheaply.
				cx = Math.abs(xx - treej.getX());
				if (cx < rz) {
					cy = Math.abs(yy - treej.getY());
					if (cy < rz) {
						tz = Math.sqrt(Math.pow(cx, 2) + Math.pow(cy, 2));
						if (tz < rz) {
							double cc = calcEdgeCorrectionSecondOrder(cx, cy);
							for (int l1 = 0; l1 < m; l1++) {
								r = (l1 + 1) * dd;
								// Cumulative count: with step width 1, a pair at distance 2.3 adds
								// to steps l1 = 2 and above, that is from r = 3 onward. The factor
								// 2 counts the pair in both orders.
								if (tz <= r) {
									corrAnalyser.setXk(l1, corrAnalyser.getXk(l1) + (2 * cc));
									corrAnalyser.setXl(l1, corrAnalyser.getXl(l1) + (2 * cc * zz * treej.getDBH()));
								}
								// Kernel term: only radii within h of the pair distance receive
								// weight, divided by pi r; with h 0.5, the pair at 2.3 adds only
								// at r = 2.
								double t = Math.abs(r - tz);
								if (t <= h) {
									rh = NumericKernel.calcKernel(param.getKernel(), t, h);
									cr = Math.PI * r;
									rh = rh * cc / cr;
									corrAnalyser.setG(l1, corrAnalyser.getG(l1) + rh);
									// Mark sums hold the product of both getDBH values and half
									// their squared difference, weighted like the density term.
									corrAnalyser.setXm(l1, corrAnalyser.getXm(l1) + (rh * zz * treej.getDBH()));
									corrAnalyser.setXv(l1, corrAnalyser.getXv(l1)
											+ (rh * Math.pow(zz - treej.getDBH(), 2) * 0.5));

									// Same-species pairs go to X11, X22 and X33, and mixed pairs
									// in either order to X12, X13 and X23.
									if (restrSpeciesListLength > 0) {
										if ((treei.getSpecies() == param.getSpeciesForCorr(0))
												&& (treej.getSpecies() == param.getSpeciesForCorr(0))) {
											corrAnalyser.setX11(l1, corrAnalyser.getX11(l1) + rh);
										}
									}

									if (restrSpeciesListLength > 1) {
										if (((treei.getSpecies() == param.getSpeciesForCorr(0)) && (treej
												.getSpecies() == param.getSpeciesForCorr(1)))
												|| ((treei.getSpecies() == param.getSpeciesForCorr(1)) && (treej
														.getSpecies() == param.getSpeciesForCorr(0))))
											corrAnalyser.setX12(l1, corrAnalyser.getX12(l1) + rh);
										if ((treei.getSpecies() == param.getSpeciesForCorr(1))
												&& (treej.getSpecies() == param.getSpeciesForCorr(1)))
											corrAnalyser.setX22(l1, corrAnalyser.getX22(l1) + rh);
									}

									if (restrSpeciesListLength > 2) {
										if ((treei.getSpecies() == param.getSpeciesForCorr(2))
												&& (treej.getSpecies() == param.getSpeciesForCorr(2)))
											corrAnalyser.setX33(l1, corrAnalyser.getX33(l1) + rh);

										if (((treei.getSpecies() == param.getSpeciesForCorr(0)) && (treej
												.getSpecies() == param.getSpeciesForCorr(2)))
												|| ((treei.getSpecies() == param.getSpeciesForCorr(2)) && (treej
														.getSpecies() == param.getSpeciesForCorr(0))))
											corrAnalyser.setX13(l1, corrAnalyser.getX13(l1) + rh);

										if (((treei.getSpecies() == param.getSpeciesForCorr(1)) && (treej
												.getSpecies() == param.getSpeciesForCorr(2)))
												|| ((treei.getSpecies() == param.getSpeciesForCorr(2)) && (treej
														.getSpecies() == param.getSpeciesForCorr(1))))
											corrAnalyser.setX23(l1, corrAnalyser.getX23(l1) + rh);
									}
								}
							}
						}
					}
				}
			}
		}

		tt = 0.0;

		// Normalisation for each step. Every quotient that divides by getG uses the raw kernel
		// sum, so the setG call that divides by qq must stay last in the else branch.
		for (int l1 = 0; l1 < m; l1++) {
			tz = corrAnalyser.getXk(l1);
			// Turns the cumulative count into a distance: the square root of the weighted count
			// over pi times the squared density. tt keeps the largest gap between that value and
			// the step radius.
			corrAnalyser.setXk(l1, Math.sqrt(tz / (Math.PI * qq)));
			ttt = Math.abs(corrAnalyser.getXk(l1) - (l1 + 1) * dd);
			tt = Math.max(ttt, tt);

			tz = corrAnalyser.getXl(l1);
			// Same transformation, also divided by the squared mean mark.
			corrAnalyser.setXl(l1, Math.sqrt(tz / (Math.PI * qq * zm * zm)));

			// A step with no kernel weight gives no basis for any ratio, so every value of the
			// step is set to -1, except Xk, which is already transformed.
			if (corrAnalyser.getG(l1) < 1e-20) {
				corrAnalyser.setG(l1, -1);
				corrAnalyser.setXm(l1, -1);
				corrAnalyser.setXv(l1, -1);
				corrAnalyser.setXl(l1, -1);

				if (restrSpeciesListLength > 0) {
					corrAnalyser.setX11(l1, -1);
					corrAnalyser.setG11(l1, -1);
				}

				if (restrSpeciesListLength > 1) {
					corrAnalyser.setX12(l1, -1);
					corrAnalyser.setX22(l1, -1);
					corrAnalyser.setG12(l1, -1);
					corrAnalyser.setG22(l1, -1);
				}

				if (restrSpeciesListLength > 2) {
					corrAnalyser.setX13(l1, -1);
					corrAnalyser.setX23(l1, -1);
					corrAnalyser.setX33(l1, -1);
					corrAnalyser.setG13(l1, -1);
					corrAnalyser.setG23(l1, -1);
					corrAnalyser.setG33(l1, -1);
				}
			} else {
				if (restrSpeciesListLength > 0) {
					if (ll[0] > 0) {
						// The density for the species pair comes first, then the same sum as a
						// share of all pairs at this step. Cross pairs divide by 2 times both
						// densities, since both orders were summed together.
						corrAnalyser.setG11(l1, corrAnalyser.getX11(l1) / Math.pow(ll[0], 2));
						corrAnalyser.setX11(l1, corrAnalyser.getX11(l1) / corrAnalyser.getG(l1));
					} else {
						corrAnalyser.setG11(l1, -1);
						corrAnalyser.setX11(l1, -1);
					}
				}
				if (restrSpeciesListLength > 1) {

					if ((ll[0] > 0) && (ll[1] > 0)) {
						corrAnalyser.setG12(l1, corrAnalyser.getX12(l1) / (2 * ll[0] * ll[1]));
						corrAnalyser.setX12(l1, corrAnalyser.getX12(l1) / corrAnalyser.getG(l1));
					} else {
						corrAnalyser.setG12(l1, -1);
						corrAnalyser.setX12(l1, -1);
					}

					if (ll[1] > 0) {
						corrAnalyser.setG22(l1, corrAnalyser.getX22(l1) / Math.pow(ll[1], 2));
						corrAnalyser.setX22(l1, corrAnalyser.getX22(l1) / corrAnalyser.getG(l1));
					} else {
						corrAnalyser.setG22(l1, -1);
						corrAnalyser.setX22(l1, -1);
					}
				}
				if (restrSpeciesListLength > 2) {

					if ((ll[0] > 0) && (ll[2] > 0)) {
						corrAnalyser.setG13(l1, corrAnalyser.getX13(l1) / (2 * ll[0] * ll[2]));
						corrAnalyser.setX13(l1, corrAnalyser.getX13(l1) / corrAnalyser.getG(l1));
					} else {
						corrAnalyser.setG13(l1, -1);
						corrAnalyser.setX13(l1, -1);
					}

					if ((ll[1] > 0) && (ll[2] > 0)) {
						corrAnalyser.setG23(l1, corrAnalyser.getX23(l1) / (2 * ll[1] * ll[2]));
						corrAnalyser.setX23(l1, corrAnalyser.getX23(l1) / corrAnalyser.getG(l1));
					} else {
						corrAnalyser.setG23(l1, -1);
						corrAnalyser.setX23(l1, -1);
					}

					if (ll[2] > 0) {
						corrAnalyser.setG33(l1, corrAnalyser.getX33(l1) / Math.pow(ll[2], 2));
						corrAnalyser.setX33(l1, corrAnalyser.getX33(l1) / corrAnalyser.getG(l1));
					} else {
						corrAnalyser.setG33(l1, -1);
						corrAnalyser.setX33(l1, -1);
					}
				}

				// Mark values become ratios to all pairs, and Xm is also scaled by the squared
				// mean mark.
				corrAnalyser.setXm(l1, corrAnalyser.getXm(l1) / (corrAnalyser.getG(l1) * zm * zm));
				corrAnalyser.setXv(l1, (corrAnalyser.getXv(l1) / corrAnalyser.getG(l1)));
				corrAnalyser.setG(l1, corrAnalyser.getG(l1) / qq);
			}
		}

		// Square root of the plot area over the tree count.
		tauRipley = Math.sqrt(calcAreaM2(0.0)) / getTreeListSize();

		corrAnalyser.setDm11(dm11);
		corrAnalyser.setDm12(dm12);
		corrAnalyser.setDm22(dm22);
		corrAnalyser.setDm13(dm13);
		corrAnalyser.setDm23(dm23);
		corrAnalyser.setDm33(dm33);

		corrAnalyser.setZm(zm);
		corrAnalyser.setSS(ss);
		corrAnalyser.setTau(tt);
		corrAnalyser.setTauRipley(tauRipley);

	}

	public void writeCorrelationFunctions(Parameters param, String suffix) {
		corrAnalyser.writeCorrelationFunctions(param, suffix);
	}

	public abstract double calculateD0(double d0, double x, double y);
	
	/**
	 * For each tree of a chosen species, finds the distance to the nearest other tree of each
	 * chosen species. If that distance is within the tree's limit from calculateD0, the edge
	 * weight from calcEdgeCorrectionDij is added to a total, a weighted distance sum and a
	 * histogram bin of width dd. The histograms are then made cumulative and divided by their
	 * totals, giving distribution values between 0 and 1 per step, and the weighted sums become
	 * mean distances. Pair 12 means trees of the first species measured to the nearest tree of the
	 * second.
	 */
	public void calculateDijFunctions(Parameters param) {
		/*****************************************************************************
		 * Calculate the Dij functions
		 *****************************************************************************/

		int m = param.getNumberSteps();
		double dd = param.getStepWidth();

		double l11 = 0.0;
		double l12 = 0.0;
		double l21 = 0.0;
		double l22 = 0.0;
		double l13 = 0.0;
		double l31 = 0.0;
		double l23 = 0.0;
		double l32 = 0.0;
		double l33 = 0.0;
		double m11 = 0.0;
		double m12 = 0.0;
		double m21 = 0.0;
		double m22 = 0.0;
		double m13 = 0.0;
		double m31 = 0.0;
		double m23 = 0.0;
		double m32 = 0.0;
		double m33 = 0.0;

		corrAnalyser.initialiseDijFunctions(param);

		int restrSpeciesListLength = param.getSpeciesForCorrSize();
		if (restrSpeciesListLength > 3)
			restrSpeciesListLength = 3;

		for (int i = 0; i < getTreeListSize(); i++) {
			SpatialTree treei = (SpatialTree) getTree(i);

			// d0 starts as the tree's x coordinate and is passed to the subclass with both
			// coordinates; the result is the largest distance counted for this tree.
			double d0 = treei.getX();
			double xi = treei.getX();
			double yi = treei.getY();
			d0 = calculateD0(d0, treei.getX(), treei.getY());

			// squared distances to the nearest neighbour of each species pair
			double a11, a12, a13, a21, a22, a23, a31, a32, a33, aa;
			// Squared minima start at 10000 squared, so a tree without a partner of some species
			// ends with 10000 after the root, which counts only if d0 is at least that large.
			a11 = 10000;
			a11 = Math.pow(a11, 2);
			a12 = a11;
			a21 = a11;
			a22 = a11;
			a13 = a11;
			a31 = a11;
			a23 = a11;
			a32 = a11;
			a33 = a11;
			
			// Every ordered pair is visited so that each tree gets its own minima; the work grows
			// with the square of the tree count.
			for (int j = 0; j < getTreeListSize(); j++) {

				if (i != j) {
					SpatialTree treej = (SpatialTree) getTree(j);

					aa = Math.pow(xi - treej.getX(), 2) + Math.pow(yi - treej.getY(), 2);

					if (restrSpeciesListLength > 0) {
						if ((treei.getSpecies() == param.getSpeciesForCorr(0)) && (treej.getSpecies() == param.getSpeciesForCorr(0))) {
							if (aa < a11) {
								a11 = aa;
							}
						}
					}

					if (restrSpeciesListLength > 1) {
						if ((treei.getSpecies() == param.getSpeciesForCorr(0)) && (treej.getSpecies() == param.getSpeciesForCorr(1))) {
							if (aa < a12) {
								a12 = aa;
							}
						}
						if ((treei.getSpecies() == param.getSpeciesForCorr(1)) && (treej.getSpecies() == param.getSpeciesForCorr(0))) {
							if (aa < a21) {
								a21 = aa;
							}
						}
						if ((treei.getSpecies() == param.getSpeciesForCorr(1)) && (treej.getSpecies() == param.getSpeciesForCorr(1))) {
							if (aa < a22) {
								a22 = aa;
							}
						}
					}

					if (restrSpeciesListLength > 2) {
						if ((treei.getSpecies() == param.getSpeciesForCorr(2)) && (treej.getSpecies() == param.getSpeciesForCorr(2))) {
							if (aa < a33) {
								a33 = aa;
							}
						}
						if ((treei.getSpecies() == param.getSpeciesForCorr(0)) && (treej.getSpecies() == param.getSpeciesForCorr(2))) {
							if (aa < a13) {
								a13 = aa;
							}
						}
						if ((treei.getSpecies() == param.getSpeciesForCorr(2)) && (treej.getSpecies() == param.getSpeciesForCorr(0))) {
							if (aa < a31) {
								a31 = aa;
							}
						}
						if ((treei.getSpecies() == param.getSpeciesForCorr(1)) && (treej.getSpecies() == param.getSpeciesForCorr(2))) {
							if (aa < a23) {
								a23 = aa;
							}
						}
						if ((treei.getSpecies() == param.getSpeciesForCorr(2)) && (treej.getSpecies() == param.getSpeciesForCorr(1))) {
							if (aa < a32) {
								a32 = aa;
							}
						}
					}
				}
			}
			
			if (restrSpeciesListLength > 0) {
				if (treei.getSpecies() == param.getSpeciesForCorr(0)) {
					a11 = Math.sqrt(a11);
					if (a11 <= d0) {
						double k11 = calcEdgeCorrectionDij(a11);
						l11 += k11;
						m11 += a11 * k11;
						// Verteilungsfunktion
						int ji = (int) Math.floor(a11 / dd);
						// The bin is floor(a / dd): with dd 1, a distance of 2.6 goes to bin 2.
						// Distances from m * dd on fall outside the bins and enter only the
						// totals.
						if (ji < m) {
							corrAnalyser.setD11(ji, corrAnalyser.getD11(ji) + k11);
						}
					}

				}
			}

			if (restrSpeciesListLength > 1) {
				if (treei.getSpecies() == param.getSpeciesForCorr(0)) {
					a12 = Math.sqrt(a12);
					if (a12 <= d0) {
						double k12 = calcEdgeCorrectionDij(a12);
						l12 += k12;
						m12 += a12 * k12;
						// Verteilungsfunktion
						int ji = (int) Math.floor(a12 / dd);
						if (ji < m) {
							corrAnalyser.setD12(ji, corrAnalyser.getD12(ji) + k12);
						}
					}
				}
				if (treei.getSpecies() == param.getSpeciesForCorr(1)) {
					a21 = Math.sqrt(a21);
					if (a21 <= d0) {
						double k21 = calcEdgeCorrectionDij(a21);
						l21 += k21;
						m21 += a21 * k21;
						// Verteilungsfunktion
						int ji = (int) Math.floor(a21 / dd);
						if (ji < m) {
							corrAnalyser.setD21(ji, corrAnalyser.getD21(ji) + k21);
						}
					}
					a22 = Math.sqrt(a22);
					if (a22 <= d0) {
						double k22 = calcEdgeCorrectionDij(a22);
						l22 += k22;
						m22 += a22 * k22;
						// Verteilungsfunktion
						int ji = (int) Math.floor(a22 / dd);
						if (ji < m) {
							corrAnalyser.setD22(ji, corrAnalyser.getD22(ji) + k22);
						}
					}
				}
			}
			if (restrSpeciesListLength > 2) {
				if (treei.getSpecies() == param.getSpeciesForCorr(0)) {
					a13 = Math.sqrt(a13);
					if (a13 <= d0) {
						double k13 = calcEdgeCorrectionDij(a13);
						l13 += k13;
						m13 += a13 * k13;
						// Verteilungsfunktion
						int ji = (int) Math.floor(a13 / dd);
						if (ji < m) {
							corrAnalyser.setD13(ji, corrAnalyser.getD13(ji) + k13);
						}
					}
				}
				if (treei.getSpecies() == param.getSpeciesForCorr(1)) {
					a23 = Math.sqrt(a23);
					if (a23 <= d0) {
						double k23 = calcEdgeCorrectionDij(a23);
						l23 += k23;
						m23 += a23 * k23;
						// Verteilungsfunktion
						int ji = (int) Math.floor(a23 / dd);
						if (ji < m) {
							corrAnalyser.setD23(ji, corrAnalyser.getD23(ji) + k23);
						}
					}
				}
				if (treei.getSpecies() == param.getSpeciesForCorr(2)) {
					a31 = Math.sqrt(a31);
					if (a31 <= d0) {
						double k31 = calcEdgeCorrectionDij(a31);
						l31 += k31;
						m31 += a31 * k31;
						// Verteilungsfunktion
						int ji = (int) Math.floor(a31 / dd);
						if (ji < m) {
							corrAnalyser.setD31(ji, corrAnalyser.getD31(ji) + k31);
						}
					}
					a32 = Math.sqrt(a32);
					if (a32 <= d0) {
						double k32 = calcEdgeCorrectionDij(a32);
						l32 += k32;
						m32 += a32 * k32;
						// Verteilungsfunktion
						int ji = (int) Math.floor(a32 / dd);
						if (ji < m) {
							corrAnalyser.setD32(ji, corrAnalyser.getD32(ji) + k32);
						}
					}
					a33 = Math.sqrt(a33);
					if (a33 <= d0) {
						double k33 = calcEdgeCorrectionDij(a33);
						l33 += k33;
						m33 += a33 * k33;
						// Verteilungsfunktion
						int ji = (int) Math.floor(a33 / dd);
						if (ji < m) {
							corrAnalyser.setD33(ji, corrAnalyser.getD33(ji) + k33);
						}
					}
				}
			}
		}
		
		// 1. Korrektur der Summenwerte (kumulierte Verteilungsfunktionen)
		for (int i = 1; i < m; i++) {
			// Running sums turn the bin weights into cumulative ones, so bin i then holds the
			// weight of all counted distances below (i + 1) * dd.
			if (restrSpeciesListLength > 0) {
				corrAnalyser.setD11(i, corrAnalyser.getD11(i) + corrAnalyser.getD11(i - 1));

			}
			if (restrSpeciesListLength > 1) {
				corrAnalyser.setD12(i, corrAnalyser.getD12(i) + corrAnalyser.getD12(i - 1));
				corrAnalyser.setD21(i, corrAnalyser.getD21(i) + corrAnalyser.getD21(i - 1));
				corrAnalyser.setD22(i, corrAnalyser.getD22(i) + corrAnalyser.getD22(i - 1));
			}
			if (restrSpeciesListLength > 2) {
				corrAnalyser.setD13(i, corrAnalyser.getD13(i) + corrAnalyser.getD13(i - 1));
				corrAnalyser.setD31(i, corrAnalyser.getD31(i) + corrAnalyser.getD31(i - 1));
				corrAnalyser.setD23(i, corrAnalyser.getD23(i) + corrAnalyser.getD23(i - 1));
				corrAnalyser.setD32(i, corrAnalyser.getD32(i) + corrAnalyser.getD32(i - 1));
				corrAnalyser.setD33(i, corrAnalyser.getD33(i) + corrAnalyser.getD33(i - 1));
			}
		}

		// 2. Division der Verteilungsfunktionen durch die Summe der Korrekturgewichte

		for (int i = 0; i < m; i++) {
			// Division by the total weight gives the share; a species pair with no counted
			// distance gets -1 at every step.
			if (restrSpeciesListLength > 0) {
				if (l11 > 0) {
					corrAnalyser.setD11(i, corrAnalyser.getD11(i) / l11);
				} else {
					corrAnalyser.setD11(i, -1);
				}
			}
			if (restrSpeciesListLength > 1) {
				if (l12 > 0) {
					corrAnalyser.setD12(i, corrAnalyser.getD12(i) / l12);
				} else {
					corrAnalyser.setD12(i, -1);
				}

				if (l21 > 0) {
					corrAnalyser.setD21(i, corrAnalyser.getD21(i) / l21);
				} else {
					corrAnalyser.setD21(i, -1);
				}

				if (l22 > 0) {
					corrAnalyser.setD22(i, corrAnalyser.getD22(i) / l22);
				} else {
					corrAnalyser.setD22(i, -1);
				}
			}
			if (restrSpeciesListLength > 2) {
				if (l13 > 0) {
					corrAnalyser.setD13(i, corrAnalyser.getD13(i) / l13);
				} else {
					corrAnalyser.setD13(i, -1);
				}

				if (l31 > 0) {
					corrAnalyser.setD31(i, corrAnalyser.getD31(i) / l31);
				} else {
					corrAnalyser.setD31(i, -1);
				}

				if (l23 > 0) {
					corrAnalyser.setD23(i, corrAnalyser.getD23(i) / l23);
				} else {
					corrAnalyser.setD23(i, -1);
				}

				if (l32 > 0) {
					corrAnalyser.setD32(i, corrAnalyser.getD32(i) / l32);
				} else {
					corrAnalyser.setD32(i, -1);
				}

				if (l33 > 0) {
					corrAnalyser.setD33(i, corrAnalyser.getD33(i) / l33);
				} else {
					corrAnalyser.setD33(i, -1);
				}

			}
		}

		// The weighted sum over the total weight gives the mean nearest distance; with no weight,
		// the sum stays 0.
		if (restrSpeciesListLength > 0) {
			if (l11 > 0)
				m11 = m11 / l11;
		}
		if (restrSpeciesListLength > 1) {
			if (l12 > 0)
				m12 = m12 / l12;
			if (l21 > 0)
				m21 = m21 / l21;
			if (l22 > 0)
				m22 = m22 / l22;
		}
		if (restrSpeciesListLength > 2) {
			if (l13 > 0)
				m13 = m13 / l13;
			if (l31 > 0)
				m31 = m31 / l31;
			if (l23 > 0)
				m23 = m23 / l23;
			if (l32 > 0)
				m32 = m32 / l32;
			if (l33 > 0)
				m33 = m33 / l33;
		}

		corrAnalyser.setM11(m11);
		corrAnalyser.setM12(m12);
		corrAnalyser.setM21(m21);
		corrAnalyser.setM22(m22);
		corrAnalyser.setM13(m13);
		corrAnalyser.setM31(m31);
		corrAnalyser.setM23(m23);
		corrAnalyser.setM32(m32);
		corrAnalyser.setM33(m33);
	}

	public void writeDijFunctions(Parameters param, String suffix) {
		corrAnalyser.writeDijFunctions(param, suffix);
	}

	
	public void simulatePermutations(Parameters param, ArrayList<iTree> orgTrees) {
		// Empties the current list first, so orgTrees must be a different list object from the one
		// getTreeList returns. Neighbour slots must be rebuilt for the new list.
		clearTreeList();
		TreeList = Numeric.permutateTreeAttributes(param, orgTrees);
	}

	@Override
	public Iterator<?> createIterator() {
		// Iterates over the list held at the time of the call; simulatePermutations later replaces
		// the field, not the list this iterator walks.
		return new CompositeIterator(TreeList.iterator());
	}

}
