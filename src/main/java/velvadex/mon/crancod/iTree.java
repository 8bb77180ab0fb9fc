/*
 * Declares a tree record: plot and tree numbers, species, DBH, and original and estimated heights
 * besides getHeight. It also has repetition factors read by index and neighbour definition, a
 * reference-tree flag, and a compareTo that takes a String key and is not Comparable's method.
 */
package velvadex.mon.crancod;

public interface iTree {

	public void setPlotNumber(int pn);

	public int getPlotNumber();

	public void setTreeNumber(int tn);

	public int getTreeNumber();

	public void setRepFactor(int i, int neighbourDef, double value);

	public double getRepFactor(int i, int neighbourDef);

	public void setSpecies(int species);

	public int getSpecies();

	public void setDBH(double dbh);

	public double getDBH();

	public void setHeightOrg(double value);

	public double getHeightOrg();

	public void setHeightEst(double value);

	public double getHeightEst();

	public int compareTo(Object o, String s);

	public double getHeight();

	public double getDiffValue (String suffix);
	
	public void setReferenceTree (boolean flag);
	
	public boolean getReferenceTree();
	
}
