/*
 * Models a circular sample plot centred at the origin, with its radius in metres. readTree turns
 * one row (plot, tree, species, azimuth, distance, DBH, height) into a tree; in spatial mode it
 * converts polar position to x/y in metres. The other overrides give the shared analysis its plot
 * geometry: sampling area per tree (fixed radius, or DBH and BAF when the relascope toggle is
 * set), distance to the circular edge, edge-correction weights and map extent. saveDatFile and
 * saveGeoFile write trees and plot data as tab-separated text and report the result to observers.
 */
package velvadex.mon.crancod;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class CircularPlot extends Area2D {
	
	private double radius;
	private double BAF;
	/**
	 * Chooses the calcAreaM2 branch: false uses the fixed radius, true the DBH-dependent area from
	 * BAF.
	 */
	private boolean toggleRelascope;

	public CircularPlot(boolean toggle){
		setCentreX(0.0);
		setCentreY(0.0);
		toggleRelascope = toggle;
	}
	
	public void setRadius(double newRadius) { radius = newRadius; }
	
	public double getRadius() { return radius; }
	
	public void setBAF(double newBAF) { BAF = newBAF; }
	
	public double getBAF() { return BAF; }
	
	@Override
	public void readTree(Parameters param, String[] Words, int dimension){
		// Only analysis mode 1 builds a SpatialTree and reads azimuth and distance.
		boolean spatial = param.getAnalysisMode() == 1;
		
		iTree tree;
        if (spatial)
			tree = (SpatialTree) createTree(dimension, param.getDefNeighbourSpec()+1); // n pairwise distance classes, index numbers from 0 to n.
        else
			tree = (NonSpatialTree) createTree();
        /*
		0	Plotnumber
		1	Treenumber
		2	Species
		3	Azimuth
		4	Distance
		5	DBH
		6   Height (original)
		*/
		tree.setPlotNumber(Integer.parseInt(Words[0]));
		tree.setTreeNumber(Integer.parseInt(Words[1]));
		tree.setSpecies(Integer.parseInt(Words[2]));
		if (spatial) {
			SpatialTree stree = (SpatialTree) tree;
	        double azimuth = Double.parseDouble(Words[3]);
	        double poldistance = Double.parseDouble(Words[4])*100; //(m->cm)
	        stree.setAzimuth(azimuth);
	        stree.setPolDistance(poldistance);
			// Azimuth in degrees clockwise from north: sin gives the x (east) and cos the y
			// (north) offset, so azimuth 90 at 5 m gives x 5, y about 0.
			stree.setX(poldistance * Math.sin(azimuth * Math.PI/180) / 100); // (cm->m)
			stree.setY(poldistance * Math.cos(azimuth * Math.PI/180) / 100); // (cm->m)
			stree.setTrans(0);
		}
        // Words needs at least seven fields, because index 6 is read in both modes.
        tree.setDBH(Double.parseDouble(Words[5]));
		tree.setHeightOrg(Double.parseDouble(Words[6]));
		add(tree);
		// No variables for crown openess here yet for circular plots!
	}

	@Override
	public double calcRepFactor(SpatialTree tree, int nn, int edgeCorr, int nnDef){ // Berechnet den Repräsentationsfaktor des i-ten Individuums
		double distance = 0.0;
		double ci = 0.0;
		// Distance to neighbour nn, counting all trees when nnDef is 0 and only the same species
		// otherwise.
		if (nnDef == 0) {		//PlotDefinition.wholeTree
			distance = tree.getDistance(nn); //Distanz zum nächsten Nachbarn.
		} else {				//PlotDefinition.sameSpecies
			distance = tree.getDistanceSameSpecies(nn);
		}
		// Only edge correction 4 shrinks the radius by that distance. With radius 10 m and
		// distance 2 m, the area is π·64/10000 ≈ 0.0201 ha, giving a factor of about 49.7 if
		// neighbourEdgeOk passes and 0 if not.
		if (edgeCorr == 4){ // 4: edge correction toroidal
			ci = distance;// first nearest neighbour = distance to nearest neighbour
		}
		// plot area in ha, reduced by ci, weighted by whether the neighbour lies inside the plot
		double xradius = radius - ci;
		double plotareaha = (Math.PI * xradius*xradius) / 10000;
		return (neighbourEdgeOk(distance, tree)) * 1 / plotareaha;
	}
	
	@Override
	public double calcAreaM2(double dbh){
		double areaM2 = 0.0;
		if (!toggleRelascope)
			areaM2 = Math.PI * radius * radius;
		else
			areaM2 = Math.PI * Math.pow(dbh/200.0, 2.0) / this.BAF * 10000;
		return areaM2;
	}
	
	@Override
	public double calcGirthM(){
		return 2 * Math.PI * radius;
	}
	
	@Override
	public int neighbourEdgeOk(double ci, SpatialTree tree){
		int ok;
		double distxy_edge = distanceEdge(tree);
		// 1 only when the tree is strictly farther from the edge than ci, so its neighbourhood
		// fits inside the plot.
		if (distxy_edge > ci)
			ok = 1;
		else
			ok = 0;
		return ok;
	}
	
	@Override
	public double distanceEdge(SpatialTree tree){
		// Radius in metres minus the polar distance stored in cm; the result is negative for a
		// tree outside the circle.
		return this.radius - (tree.getPolDistance()/100);
	}
	
	@Override
	public void initialisePlotForScreenMap(){
		// Square bounding box of the circle around the origin.
		setEastingStart(-radius);
		setEastingEnd(radius);
		setNorthingStart(-radius);
		setNorthingEnd(radius);
		setDeltaEasting(radius * 2);
		setDeltaNorthing(radius * 2);
	}

	@Override
	public double calcEdgeCorrectionSecondOrder(double cx, double cy){
		double t = Math.sqrt(cx*cx + cy*cy);
		// Overlap area of two circles of the plot radius whose centres are t apart, which is the
		// plot overlapping itself shifted by (cx, cy); the weight is its reciprocal. When t is
		// above twice the radius, Math.acos returns NaN.
		double Atr = 2.0 * getRadius()*getRadius() * Math.acos(t / (2.0 * getRadius()) ) - t/2.0 * Math.pow(4.0 * getRadius()*getRadius() -t*t, 0.5);
		return 1.0 / Atr;
	}

	@Override
	public double calcEdgeCorrectionDij(double aij){
		double result = 0.0;
		// Inverse area of the plot shrunk by aij, or 0 once aij reaches the radius (radius 10, aij
		// 10 gives 0).
		if (getRadius() > aij){
			result = 1 / (Math.PI * Math.pow(getRadius() - aij, 2)); 
		}
    	return result; 
	}

	@Override
	public double calculateD0(double d0, double xi, double yi) {
		// The result is the smallest of d0, yi, radius−xi and radius−yi.
		if (yi < d0) //Im Kreis
			d0 = yi;
		if (getRadius() - xi < d0)
			d0 = getRadius() - xi;
		if (getRadius() - yi < d0)
			d0 = getRadius() - yi;
		return d0;
	}
	
	
	// wrapped numeric functions
	@Override
	public double euklid(int mode, double x1, double y1, double x2, double y2){
		// mode is ignored; plain Euclidean distance.
		return Numeric.euklid(x1, y1, x2, y2);	
	}
	@Override
	public double translateX(double x1, double y1, double x2, double y2){
		// Points are not translated here; the second point is returned unchanged.
		return x2;
	}
	@Override
	public double translateY(double x1, double y1, double x2, double y2){
		return y2;
	}
	
	@Override
	public void saveDatFile(Parameters param, String suffix){
		char tab = '\t';
		String filename = param.getPathName() + suffix + ".dat";
		Locale locale = param.getLocale();
		String dummy = "";

		DecimalFormat number = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "UK"));
	 		  number.applyPattern("#.00000");
		
		try (BufferedWriter os = new BufferedWriter(new FileWriter(filename))) {
	
			for(int i = 0; i < getTreeListSize(); i++)	{
				// Every tree is cast to SpatialTree, so the list must hold only spatial trees.
				SpatialTree treei = (SpatialTree) getTree(i);
				// The one formatter is shared, so its fraction digits are reset per group: none
				// for numbers, two for measurements.
				number.setMaximumFractionDigits(0);
				number.setMinimumFractionDigits(0);
				os.write(number.format((treei.getPlotNumber())) + tab);
				number.setMaximumFractionDigits(0);
				number.setMinimumFractionDigits(0);
				os.write( number.format((treei.getTreeNumber())) + tab +  number.format((treei.getSpecies())));
							
				number.setMaximumFractionDigits(2);
				number.setMinimumFractionDigits(2);
				// Polar distance is written in cm as stored, not in the metres it was read in.
				os.write(tab + number.format(treei.getAzimuth()) + tab + number.format(treei.getPolDistance()) + tab + number.format(treei.getDBH()) + tab+number.format(treei.getHeightOrg()));
	
				os.newLine();
			} // for i < getTreeListSize()
			os.close();
	
			dummy = ResourceBundle.getBundle("MyResource", locale).getString("Geo_file_saved") + " ";
			// The boolean is true only in the catch branch, marking a failure for observers.
			notifyObservers(dummy + filename + "." + "\n",false);
		} // try
		catch (Exception e) {
			dummy = ResourceBundle.getBundle("MyResource", locale).getString("Problem_with_geo_file") + " ";
			notifyObservers(dummy + "\n", true);
		}
		
	}

	@Override
	public void saveGeoFile(Parameters param, String suffix){
		char tab = '\t';
		String filename = param.getPathName() + suffix + ".geo";
		Locale locale = param.getLocale();
		String dummy = "";

		DecimalFormat number = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "UK"));
	 		  number.applyPattern("#.00000");
		
		try (BufferedWriter os = new BufferedWriter(new FileWriter(filename))) {
	      
			number.setMaximumFractionDigits(0);
			// Plot number without decimals, then radius and centre with two, on one line with no
			// trailing newline.
			os.write(number.format(getNumber()) + tab);
			number.setMaximumFractionDigits(2);
			number.setMinimumFractionDigits(2);
			os.write(number.format(getRadius()) + tab);
			os.write(number.format(getCentreX()) + tab +  number.format(getCentreY()) + tab);
			
			os.close();
	
			dummy = ResourceBundle.getBundle("MyResource", locale).getString("Dat_file_saved") + " ";
			notifyObservers(dummy + filename + "." + "\n",false);
		} // try
		catch (Exception e) {
			dummy = ResourceBundle.getBundle("MyResource", locale).getString("Problem_with_dat_file") + " ";
			notifyObservers(dummy + "\n", true);
		}
	
	}

}
