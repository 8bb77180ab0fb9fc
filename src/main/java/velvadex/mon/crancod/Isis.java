package velvadex.mon.crancod;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class to implement an inventory simulator. It extracts stand replications
 * from a 2-dimensional spatial marked point pattern. The focal class is for
 * running multiple replications (simulations) and investigates whether the
 * inventory method applied is suitable to reliably characterise the distribution of species or
 * species groups. It creates samples or plots, which can be of circular or
 * rectangular shape. Alternatively, an angle count sample can be performed.
 * A minimum distance and a buffer width can be defined.
 * It calls the classes Numeric, Area2D (for sample plots) or derived,
 * and tree lists in order to fill the lists and execute
 * the calculations and output of results.
 */

public class Isis {
	iObservable observable;
        private double maxRadius;
         
	private int numberTrees;
	private int max;
	private int min;
	private int ortmax;
	private int ortmin;
	private LinkedList<Point2D> polygon;
	private double securityDistance;
	private boolean realNeighbours;
        private double grid;
	private double angle;
	private boolean angleFixed;
	private int sampleSize;
	private boolean cycle;
	private double cycleInterval;
	private double DBHmax;
	private RectangularPlot population;
	private ArrayList<Point2D> samplePoints;
	private Parameters param;
	private SamplingParameters samParam;

	/**
	 * Constructor that initialises the sampling simulator with an existing
	 * object representing the spatial pattern. All parameters not directly
	 * related to the sampling simulation are passed in a <code>Parameters</code>
	 * object.
	 *
	 * @param plot rectangular plot with tree objects (model of the stand)
	 * 			that can be sampled
	 * @param xparam <code>Parameters</code> object
	 * @param maxDBH maximum diameter at breast height either for summary defined in the
	 * 			model of stand or determined while reading the input data
	 */
	public Isis(RectangularPlot plot, Parameters xparam, double maxDBH) {
		observable = new cObservable(this);
		// Stays null until readSamplingParametersXML runs; a minimum distance of 0 asks initialise
		// to derive one.
		samParam = null;
		this.population = plot;
		this.securityDistance = 0.0;
		this.param = xparam;
		this.DBHmax = maxDBH;
	}

	/**
	 * Sets whether the sampled stand is to be reconstructed.
	 *
	 * @param reco boolean variable telling whether reconstruction is to be performed
	 *
	 */
	public void setReconstruction(boolean reco) {
		samParam.setReconstruction(reco);
	}

	/**
	 * Assigns the inventory method, and the respective geometry to the object
	 * <code>SamplingParameters</code>.
	 *
	 * @param e a XML document element with the section on inventory method and geometry
	 *
	 * @return success of the information taken from the document element
	 *
	 */

	private boolean setMethodSettings(Element e) {
		boolean successful = false;
		try {
			// The first child must itself be an element; any other node, a missing child or an
			// unparsable number makes the method return false.
			Element pElement = (Element) e.getFirstChild();
			if (pElement.getTagName().equals("rectangularSamplePlots")) {
				samParam.setSamplingMethod(0);
			} else {
				if (pElement.getTagName().equals("circularSamplePlots")) {
					samParam.setSamplingMethod(1);
				} else {
					samParam.setSamplingMethod(2);
				}
			}
			Element qElement;
			String qString;

			// Method codes used throughout: 0 rectangular plots, 1 circular plots, 2 angle count.
			switch (samParam.getSamplingMethod()) {
			case 0:
				qElement = (Element) pElement.getFirstChild();
				qString = Util.getTextValue(qElement).trim();
				samParam.setSampleXmax(Double.parseDouble(qString));
				Element rElement = (Element) qElement.getNextSibling();
				qString = Util.getTextValue(rElement).trim();
				samParam.setSampleYmax(Double.parseDouble(qString));
				break;
			case 1:
				qElement = (Element) pElement.getFirstChild();
				qString = Util.getTextValue(qElement).trim();
				// A circular plot takes either a radius or a fixed number of trees, never both;
				// only the one given is set.
				if (qElement.getTagName().equals("radius")) {
					samParam.setRadius(Double.parseDouble(qString));
				} else
					numberTrees = Integer.parseInt(qString);
				break;
			case 2:
				qElement = (Element) pElement.getFirstChild();
				qString = Util.getTextValue(qElement).trim();
				samParam.setBAF(Double.parseDouble(qString));
				break;
			default:
				break;
			}
			successful = true;
		} catch (Exception ex) {
			successful = false;
		}
		return successful;
	}

	/**
	 * Takes the main settings of the sampling simulations and assigns these values to the simulator
	 * and the <code>SamplingParameters</code> object
	 *
	 * @param e a XML document element with the section on settings
	 *
	 * @return success of the information taken from the document element
	 *
	 */
	private boolean setGeneralSettings(Element e) {
		boolean successful = false;
		try {
		// minDistance is optional: a failure here prints a message and leaves securityDistance as
		// it was. All later tags are mandatory.
		try {
			NodeList l = e.getElementsByTagName("minDistance");
			if (l != null){
			Node test = l.item(0);
			String pString = Util.getTextValue(test).trim();
			securityDistance = Double.parseDouble(pString);
			} else securityDistance = 0.0;
		}
		catch (Exception ex) {System.out.println("Kein minDistance.");}
		NodeList l = e.getElementsByTagName("realNeighbours");
		Node test = l.item(0);
		String pString = Util.getTextValue(test).trim();
		realNeighbours = Util.parseBoolean(pString);

		l = e.getElementsByTagName("grid");
		test = l.item(0);
		pString = Util.getTextValue(test).trim();
		grid = Double.parseDouble(pString);

		l = e.getElementsByTagName("replications");
		test = l.item(0);
		pString = Util.getTextValue(test).trim();
		samParam.setReplications(Integer.parseInt(pString));

		l = e.getElementsByTagName("cycle");
		test = l.item(0);
		// Under cycle, the first child is the flag and its next sibling the interval.
		Element tElement = (Element) test.getFirstChild();
		pString = Util.getTextValue(tElement).trim();
		cycle = Util.parseBoolean(pString);
		Element pElement = (Element) tElement.getNextSibling();
		pString = Util.getTextValue(pElement).trim();
		// The interval is parsed as an integer, so a value such as 2.5 makes the whole method
		// return false.
		cycleInterval = (double) Integer.parseInt(pString);

		successful = true;
		}catch (Exception ex) { successful = false;}
		return successful;
	}


	/**
	 * Reads the XML-file that describes the sampling settings
	 * and assigns the information to the data
	 *
	 * @return success of the information taken from the document element
	 *
	 */
	public boolean readSamplingParametersXML() throws Exception {
		String filename = param.getPathName() + "Inv.xml";
		boolean s1 = false;
		boolean s2 = false;

		try {
			Document doc = param.getDocument(filename);
			Element root = doc.getDocumentElement();
			// Each read replaces the sampling parameters; setReconstruction may only be called
			// after this point.
			samParam = new SamplingParameters();
			samParam.setMaxNeighbour(param.getMaxNeighbour());
			samParam.setNeighboursCFG(param.getNeighbourPosition(), param.getNeighbourSpecies(),
			param.getNeighbourDimension(),param.getNeighbourTdThD());
			NodeList l = root.getElementsByTagName("reconstruction");
			Node test = l.item(0);
			Element xreconstruction =  (Element) test;
			String variable = Util.getTextValue(xreconstruction).trim();
			samParam.setReconstruction(Util.parseBoolean(variable));

			l = root.getElementsByTagName("method");
			test = l.item(0);
			Element method = (Element) test;
			s1 = setMethodSettings(method);

			l = root.getElementsByTagName("settings");
			test = l.item(0);
			Element settings = (Element) test;
			s2 = setGeneralSettings(settings);
		}
		catch (Exception ex) {
			// Parser errors are reported to the observers and yield false instead of propagating.
			notifyObservers("XML-Parser: " + ex.getMessage() + "." + "\n", true);
		}
		if (s1 == true && s2 == true) return true;
		else	{ return false;}
	}


	/* Writes the settings of the sampling simulation to the protocol
	 *
	 */

	public void writeSamplingParameters () {
		String tab = ", ";
		String Text = "";
		String Parameter;
		// Fixed to a decimal point regardless of the user's locale; "#.00" gives 12.5 as "12.50"
		// and 0.5 as ".50".
        DecimalFormat number = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "UK"));
		number.applyPattern("#.00");
		Locale locale =param.getLocale();
		try {
			Parameter = "Parameter30";
			// A missing resource key throws, and the catch below then drops all remaining lines.
			Text =  ResourceBundle.getBundle("MyResource",locale).getString(Parameter) + " ";
			Text = Text + Integer.toString(samParam.getSamplingMethod());
			Text = Text + ".\n";
			notifyObservers(Text,false);
			if (samParam.getSamplingMethod() == 1) {
				if (samParam.getRadius() > 0.0) {
					Parameter = "Parameter31";
					Text =  ResourceBundle.getBundle("MyResource",locale).getString(Parameter) + " ";
					Text = Text + Double.toString(samParam.getRadius());
				}
				else
				{
					Parameter = "Parameter40";
					Text =  ResourceBundle.getBundle("MyResource", locale).getString(Parameter) + " ";
					Text = Text + Integer.toString(numberTrees);
				}
				Text = Text + ".\n";
				notifyObservers(Text,false);
			}
			if (samParam.getSamplingMethod() == 0) {
				Parameter = "Parameter32";
				Text =  ResourceBundle.getBundle("MyResource", locale).getString(Parameter) + " ";
				Text = Text + Double.toString(samParam.getSampleXmax()) + tab + Double.toString(samParam.getSampleYmax());
				Text = Text + ".\n";
				notifyObservers(Text,false);
			}
			if (samParam.getSamplingMethod() == 2) {
				Parameter = "Parameter33";
				Text =  ResourceBundle.getBundle("MyResource", locale).getString(Parameter) + " ";
				Text = Text + Double.toString(samParam.getBAF());
				Text = Text + ".\n";
				notifyObservers(Text,false);
			}
			Parameter = "Parameter34";
			Text =  ResourceBundle.getBundle("MyResource", locale).getString(Parameter) + " ";
			Text = Text + number.format(securityDistance);
			Text = Text + ".\n";
			notifyObservers(Text,false);
			
			Parameter = "Parameter39";
			Text =  ResourceBundle.getBundle("MyResource", locale).getString(Parameter) + " ";
			Text = Text + Integer.toString(Util.BoolToInt(realNeighbours));
			Text = Text + ".\n";
			notifyObservers(Text,false);

			Parameter = "Parameter35";
			Text =  ResourceBundle.getBundle("MyResource", locale).getString(Parameter) + " ";
			Text = Text + Double.toString(grid);
			Text = Text + ".\n";
			notifyObservers(Text,false);
			Parameter = "Parameter36";
			Text =  ResourceBundle.getBundle("MyResource", locale).getString(Parameter) + " ";
			Text = Text + Integer.toString(samParam.getReplications());
			Text = Text + ".\n";
			notifyObservers(Text,false);
			Parameter = "Parameter37";
			Text =  ResourceBundle.getBundle("MyResource", locale).getString(Parameter) + " ";
			Text = Text + Integer.toString(Util.BoolToInt(cycle));
			Text = Text + ".\n";
			notifyObservers(Text,false);
			Parameter = "Parameter38";
			Text =  ResourceBundle.getBundle("MyResource", locale).getString(Parameter) + " ";
			Text = Text + Double.toString(cycleInterval);
			Text = Text + ".\n";
			notifyObservers(Text,false);
			Parameter = "Parameter20";
			Text =  ResourceBundle.getBundle("MyResource", locale).getString(Parameter) + " ";
			Text = Text + Boolean.toString(samParam.getReconstruction());
			Text = Text + ".\n";
			notifyObservers(Text,false);

		}
		catch (Exception e) {System.out.println(e);}
	}

	/**
	 * Initialises the sampling simulator: Reads in the settings and parameters,
	 * derives the minimum distance if none is given, and writes general and
	 * specific information on parameter settings to the protocol
	 *
	 * @return the sampling parameters read in
	 *
	 */
	public SamplingParameters initialise() {
		boolean successful = true;
		try {
			successful = readSamplingParametersXML();
		}
		catch (Exception e) {notifyObservers("XML-Parser: " + e.getMessage() + "." + "\n", true);}
		// On failure nothing is derived or logged, and the returned parameters can be null or only
		// partly filled.
		if (successful) {
			// A minimum distance of zero or less is derived from the geometry: half the longer
			// side for rectangles (20 x 30 gives 15), the radius for circles, the largest n-th
			// neighbour distance for a fixed number of trees, and the relascope distance for angle
			// counts.
			if (securityDistance <= 0.0) {
				if (samParam.getSamplingMethod() == 0)
					securityDistance = Math.max(samParam.getSampleXmax(), samParam.getSampleYmax()) / 2.0;
				else {
					if (samParam.getSamplingMethod() == 1)
					{
						if (samParam.getRadius() <= 0.0 && numberTrees > 0)
							securityDistance = calcCriticalDistanceFixedNumberTrees();
						else
							securityDistance = samParam.getRadius();
					}
					else
					{
						securityDistance = Numeric.criticalDistanceRelascope(DBHmax, samParam.getBAF());
					}
				}
			}
			sampleSize = 0;
			angleFixed = false;
			angle = 45.0;
			Locale locale =param.getLocale();
			String Text =
				ResourceBundle.getBundle("MyResource", locale).getString("SamplingSimulator");
			Text = Util.writeHeadingProtocolFile(Text);

			notifyObservers(Text,false);

			writeSamplingParameters();

		}
        return samParam;
	}

	/**
	 * Calculates the largest distance of any tree to its n-th nearest
	 * neighbour, where n is the fixed number of trees per plot
	 *
	 * @return critical distance
	 */
	public double calcCriticalDistanceFixedNumberTrees () {
		double maxDistance = 0;
		for (int i = 0; i < population.getTreeListSize(); i++) {
			SpatialTree treei = (SpatialTree) population.getTree(i);
			double hardCore = 0.0;
			// Each pass looks for the nearest tree beyond the previous distance, so after
			// numberTrees passes hardCore is the distance to the n-th nearest. Each tree scans the
			// whole list numberTrees times. With no trees or numberTrees 0 the result is 0.
			for (int j = 0; j < numberTrees; j++) {
				int index = Util.nearestTreeToXY(population.getTreeList(), treei.getX(), treei.getY(), hardCore);
				SpatialTree treej = (SpatialTree) population.getTree(index);
				hardCore = Numeric.euklid(treei.getX(), treei.getY(), treej.getX(), treej.getY());
			}
			maxDistance = Math.max(hardCore, maxDistance);
		}
		return maxDistance;
	}
	/**
	 * Calculates the grid points in the population based on intercepts with borders of polygon.
	 * min and max give the s.c. SCAN coordinates of polygon corners in grid
	 * coordinates
	 *
	 * @param xrandom x-coordinate of first grid point
	 * @param yrandom y-coordinate of first grid point
	 * @param xdirect grid distances in x-direction
	 * @param ydirect grid distances in y-direction
	 * @param grid grid constant
	 */
	public void deriveGridfromPolygon(double xrandom, double yrandom, double xdirect, double ydirect, double grid) {
		double xsecurityDistance = 0.0;
		int numberCorners = 4;
		// Sentinels for the running min and max of the projected corner indices; each corner
		// replaces them.
		max = -32000;
		min = 32000;
		ortmax = -32000;
		ortmin = 32000;
		// The orthogonal axis is the grid vector turned by 90 degrees, so both axes have length
		// grid.
		double xdirectort = -ydirect;
		double ydirectort = xdirect;
		polygon = new LinkedList<Point2D>();
		polygon.clear();
		for (int i = 0; i < numberCorners; i++) {
			Point2D point = new Point2D();
			switch (i) {
				case 0:
					point.setX(xsecurityDistance);
					point.setY(xsecurityDistance);
					break;
				case 1:
					point.setX(xsecurityDistance);
					point.setY(population.getYmax() - xsecurityDistance);
					break;
				case 2:
					point.setX(population.getXmax() - xsecurityDistance);
					point.setY(population.getYmax() - xsecurityDistance);
					break;
				case 3:
					point.setX(population.getXmax() - xsecurityDistance);
					point.setY(xsecurityDistance);

			}
			polygon.add(point);
			// Projects each corner onto the grid direction. Dividing by grid squared gives
			// grid-step units because the direction vector has length grid, e.g. grid 25, angle 0,
			// corner x 100, xrandom 10: 90 * 25 / 625 = 3.6, floored to 3. Flooring both ends
			// makes the index range cover the rectangle; surplus nodes are dropped by
			// samplePointinPolygon.
			int dummy = (int) Math.round(Math.floor(((point.getX() - xrandom) * xdirect +
			 (point.getY() - yrandom) * ydirect) / (grid * grid)));
			int dummyort = (int) Math.round(Math.floor(((point.getX() - xrandom) * xdirectort +
			 (point.getY() - yrandom) * ydirectort) / (grid * grid)));
			max = Math.max(dummy, max);
			min = Math.min(dummy, min);
			ortmax = Math.max(dummyort, ortmax);
			ortmin = Math.min(dummyort, ortmin);
		}
	}


	/**
	 * Checks whether a specific point x,y is inside the polygon.
	 * If a buffer is defined, the point must not be in the border area
	 * i.e. the point must be located inside an polygon which is defined
	 * by the outer polygon reduced by the security distance and the
	 * buffer width.
	 *
	 * @param x x-coordinate of point
	 * @param y y-coordinate of point
	 * @return true or false depending on whether the point x,y is inside the polygon or not
	 */
	public boolean samplePointinPolygon (double x, double y) {
		boolean inPolygon = false;
		// The plot is inset on all sides by the minimum distance plus the buffer width, bounds
		// inclusive, e.g. 100 x 100 with 10 and 5 accepts 15 to 85 on both axes. An inset over
		// half a side leaves no valid point.
		double xsecurityDistance = securityDistance + param.getBufferWidth();
		if (x >= xsecurityDistance && x <= population.getXmax() - xsecurityDistance
		  && y >= xsecurityDistance && y <= population.getYmax() - xsecurityDistance)
			inPolygon = true;
		return inPolygon;
	}

	/**
	 * Creates the sample locations by creating grid vectors and a grid corresponding
	 * to the grid vectors. The grid vectors define the mesh intervals in x- and
	 * y-direction. Each sample location (point in grid network) is checked by a
	 * call to <code>samplePointinPolygon</code> if it is a valid sample location.
	 * Then,
	 * the point is added to the list of sample points.
	 */

	public void createSamplePoints() {
		double xsecurityDistance = 0.0;
		double angleRad = 0.0;
		if (angleFixed) angleRad = angle / 180.0 * Math.PI;
		else angleRad = Numeric.prandom(param) * Math.PI / 2.0;
		// A positive sampleSize fixes the number of points and derives the mesh, e.g. a 100 x 100
		// plot with 16 points gives grid 25. Otherwise the mesh gives the size, truncated, with 25
		// as the default mesh. createSamplePlots resets sampleSize to 0 before each call, so there
		// the grid field decides.
		if (sampleSize > 0) {
			grid = Math.sqrt(population.getXmax() * population.getYmax() / (double)sampleSize);
		}
		else
			if (grid > 0.0) {
				sampleSize = (int) (population.getXmax() * population.getYmax() / (grid * grid));
			}
			else {
				grid = 25.0;
				sampleSize = (int) (population.getXmax() * population.getYmax() / (grid * grid));
			}
		double xdirect = grid * Math.cos(angleRad);
		double ydirect = grid * Math.sin(angleRad);
		double xdirectort = -ydirect;
		double ydirectort = xdirect;
		// Two random fractions of one mesh along each axis shift the grid origin, so replications
		// differ in position as well as angle.
		double random1 = Numeric.prandom(param);
		double random2 = Numeric.prandom(param);
		double xrandom = -xsecurityDistance + random1 * xdirect + random2 * xdirectort;
		double yrandom = -xsecurityDistance + random1 * ydirect + random2 * ydirectort;
		deriveGridfromPolygon(xrandom, yrandom, xdirect, ydirect, grid);
		samplePoints = new ArrayList<Point2D>();
		samplePoints.clear();
		// Both index ranges are inclusive of max and ortmax.
		for (int i = 0; i + min < max + 1; i++) {
			for (int j = 0; j + ortmin < ortmax + 1; j++) {
				int m = i + min;
				int n = j + ortmin;
				double xKnot = xrandom + m * xdirect + n * xdirectort;
				double yKnot = yrandom + m * ydirect + n * ydirectort;
				if (samplePointinPolygon(xKnot, yKnot)) {
					Point2D point = new Point2D();
					point.setX(xKnot);
					point.setY(yKnot);
					samplePoints.add(point);
				}
			}
		}
	}

	/**
	 * Obtains all trees from two-dimensional tree pattern that are located
	 * in in one sample plot. Then, distance, polar angle and mingling of these
	 * trees is calculated by calling <code>transformCarteseantoPolar()</code>.
	 * At the end, sampling geometry etc. is set by calling <code>setGeometry()</code>.
	 *
	 * @param i Index of sample location in the list of sample points
	 * @param block Class <code>Stratum</code> to collect the sample plots
	 * @return Class <code>Area2D</code> with trees of current sample plot
	 */

	public Area2D identifySampleTrees(int i, Stratum block) {
		Point2D point = samplePoints.get(i);
		Area2D plot = block.createArea2D(samParam.getSamplingMethod());
		plot.setNumber(i+1);
		plot.initialiseTreeList(true, false);
		double radiusTemp = 0.0;
		double dbh = 0.0;
		// Fixed number of trees: the radius reaches the n-th nearest tree to the sample point
		if (samParam.getSamplingMethod() == 1 && samParam.getRadius() <= 0.0 && numberTrees > 0) {
			double hardCore = 0.0;
			for (int j = 0; j < numberTrees; j++) {
				int index = Util.nearestTreeToXY(population.getTreeList(), point.getX(), point.getY(), hardCore);
				SpatialTree tree = (SpatialTree) population.getTree(index);
 				hardCore = Numeric.euklid(point.getX(), point.getY(), tree.getX(), tree.getY());
				dbh = tree.getDBH();
			}
			radiusTemp = samParam.getRadius();
		    samParam.setRadius(hardCore + dbh/200.0);
			maxRadius = Math.max(maxRadius, samParam.getRadius());
		}

		for (int j = 0; j < population.getTreeListSize(); j++) {
			SpatialTree tree = (SpatialTree) population.getTree(j);
			if (Numeric.checkTree(samParam, tree, point)) {
				// The plot holds copies, and plot numbers and polar coordinates are set on those
				// copies.
				SpatialTree xtree = tree.copy();
			  plot.add(xtree);
			}
		}
		for (int j = 0; j < plot.getTreeListSize(); j++) {
			SpatialTree tree = (SpatialTree) plot.getTree(j);
			tree.setPlotNumber(plot.getNumber());
			// Circular and angle count plots store tree positions relative to the sample point;
			// rectangular plots keep Cartesian coordinates.
			if (samParam.getSamplingMethod() > 0)
				tree = Numeric.transformCarteseantoPolar(tree, point);
		}
 		plot = setGeometry(plot);
		// Restores the radius saved before the fixed-count branch. A plot keeps its own radius
		// through setGeometry, so the restore only affects the shared parameters.
		if (samParam.getSamplingMethod() == 1 && numberTrees > 0) {
	    samParam.setRadius(radiusTemp);
		}
		plot.setCentreX(point.getX());
		plot.setCentreY(point.getY());

		return plot;
	}

	/**
	 * Sets the sampling geometry of the plot according to the sampling method.
	 *
	 * @param plot sample plot
	 * @return sample plot with sampling geometry etc.
	 */
	public Area2D setGeometry(Area2D plot) {
		switch (samParam.getSamplingMethod()) {
			// The cast requires createArea2D to have built a RectangularPlot for method 0 and a
			// CircularPlot for methods 1 and 2.
			case 0 : RectangularPlot plotx = (RectangularPlot) plot;
			         plotx.setXmax(samParam.getSampleXmax());
			         plotx.setYmax(samParam.getSampleYmax());
			         plot = (Area2D) plotx;
			         break;

			case 1 : CircularPlot plotx1 = (CircularPlot) plot;
		 					 plotx1.setRadius(samParam.getRadius());

			         plot = (Area2D) plotx1;
			         break;

			case 2 : CircularPlot plotx2 = (CircularPlot) plot;
			         plotx2.setBAF(samParam.getBAF());
			         plot = (Area2D) plotx2;
			         break;

			 default : break;
		}
		return plot;
	}

	/* Sets the radius of a circular plot from a distance and a diameter. */

	public Area2D setGeometry(Area2D plot, double hardCore, double DBH) {
		// The radius is the distance plus half the diameter, e.g. 4.0 and 0.3 give 4.3.
		double xradius = hardCore + DBH/2.0;
		CircularPlot plotx1 = (CircularPlot) plot;
		plotx1.setRadius(xradius);
		plot = (Area2D) plotx1;
		return plot;
	}


		/**
	 * Gets the constant value depending on sampling method (larger side length
	 * for rectangular plots, radius for circular plots, basal area factor for
	 * angle count)
	 *
		 * @return value of stand factor
	 */
	public double getFactor() {
		// An unknown method yields 0.
		double ateb = 0.0;
		switch (samParam.getSamplingMethod()) {
			case 0: ateb = Math.max(samParam.getSampleXmax(), samParam.getSampleYmax());
						  	break;
			case 1: ateb = samParam.getRadius();
						  	break;
			case 2: ateb = samParam.getBAF();
						  	break;
			default : 	 break;
		}
		return ateb;
	}

 	/******** KONSTRUKTIONEN FÜR DIE AUSGABE *********/

	/**
	 * Passes parameter codes and values to protocol window in order to write the result
	 * at the bottom of the Protocol
	 *
	 * @param code code of parameter
	 * @param value value of parameter
	 */

	public void notifyResult(int code, double value) {
		Locale locale = param.getLocale();
		// The message key is built from the code, e.g. 41 becomes "Parameter41"; four decimals,
		// e.g. 3.14159 prints as "3.1416".
		String Parameter = "Parameter" + Integer.toString(code);
		String Text =  ResourceBundle.getBundle("MyResource",locale).getString(Parameter) + " ";
        DecimalFormat number = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "UK"));
		number.applyPattern("#.0000");
		Text = Text + number.format(value);
		Text = Text + ".\n";
		notifyObservers(Text, false);
	}

	/**
	 * Transfers the population statistics from the block (<code>Stratum</code>),
	 * then for each cycle and replication creates the sample points and plots and
	 * analyses them. If reconstruction is to be performed (parameter from the
	 * <code>SamplingParameters</code> Object), a corresponding reconstruction object will
	 * be launched for each replication. Finally, the results are summarised and written out.
	 *
	 * @param org block with statistics delivered from the two dimensional simulator
	 * @param protocol protocol frame
	 */

	public void createSamplePlots(Stratum org, ProtocolInternalFrame protocol) {
	Reconstruction reconstruction = null;
	maxRadius = 0.0;
	SpatialTree tree = null;
	Area2D plot = null;
	int cycleCounter = 0;
	int numberSpecies = param.getSpeciesForCorrSize() + 1;
	int[] SpeciesList = new int[numberSpecies];
	// Slot 0 holds 0, followed by the correlation species codes; the length matches numberSpecies
	// passed to processReplicationValues.
	SpeciesList[0] = 0;
	for (int i = 0; i < param.getSpeciesForCorrSize(); i++) SpeciesList[i+1] = param.getSpeciesForCorr(i);
	int numberSteps = param.getNumberSteps();
	Statistics samplingStatistics = new Statistics(samParam, SpeciesList);
	Statistics recoStatistics = null;
	Statistics dummyRecoStatistics = null;
	Statistics totStatistics = null;
	if (samParam.getReconstruction()) {
		recoStatistics = new Statistics(samParam, SpeciesList);
		dummyRecoStatistics = new Statistics(samParam, SpeciesList);
		totStatistics = new Statistics(samParam, SpeciesList);
	}
	samplingStatistics.transferPopulationStatistics(org,param);
	if (samParam.getReconstruction()) {
		recoStatistics.transferPopulationStatistics(org,param);
		recoStatistics.initialiseEstimators();
		dummyRecoStatistics.transferPopulationStatistics(org,param);
		dummyRecoStatistics.initialiseEstimators();
		totStatistics.transferPopulationStatistics(org,param);
		totStatistics.initialiseEstimators();
		totStatistics.initialiseCorrelationFunctions(param);
		totStatistics.initialiseDijFunctions(param);
	}
	// Empties the caller's stratum plot list once its statistics have been transferred.
	org.clearPlotList();
	org = null;
	if (param.getWriteProtocol()) {
		samplingStatistics.registerObserver(protocol);
		if (samParam.getReconstruction()) {
			recoStatistics.registerObserver(protocol);
			dummyRecoStatistics.registerObserver(protocol);
			totStatistics.registerObserver(protocol);
		}
	}
	boolean xcontinue = true;
	double meanNumberTrees = 0.0;
	double meanBAF = 0.0;
	int numberCycles = 0;

	int number = samParam.getReplications();
	while (xcontinue) {
		numberCycles = numberCycles + 1;
		double t = 0.0;
		sampleSize = 0;
		// Sampling estimators restart every cycle, while the reconstruction estimators are set up
		// once for the whole run.
		samplingStatistics.initialiseEstimators();
		for (int i = 0; i < number; i++) {
			System.out.println("Replikation: "+i+" von "+number+" Grid: "+grid);
			sampleSize = 0;
			createSamplePoints();
			if (samplePoints.size() > 0) {
				Stratum block = Stratum.getInstance(true, false);
				block.initialiseStratum(true, false);
				// Resets population trees to plot 0; sampled trees get plot numbers from 1 on
				// their copies.
				for (int j = 0; j < population.getTreeListSize(); j++) {
					tree = (SpatialTree) population.getTree(j);
					tree.setPlotNumber(0);
				}
				cycleCounter = cycleCounter + 1;
				for (int j = 0; j < samplePoints.size(); j++) {
					plot = identifySampleTrees(j, block);
					// Adds the mean number of trees per plot of this replication.
					meanNumberTrees = meanNumberTrees + (double) plot.getTreeListSize() / ((double) samplePoints.size());
					block.add(plot);
				}
				param.setOrigin(samParam.getSamplingMethod());
				// The edge-correction setting stays on the shared parameters until the run ends.
				if (realNeighbours) param.setEdgeCorrection(0);
				// The analysis of a replication runs with zero steps; the configured count is
				// restored afterwards.
				param.setNumberSteps(0);
				block.analyseReplicationsForIsis(param, realNeighbours, protocol,
				population.getSpeciesList());
				if (samParam.getSamplingMethod() < 2) {
					double baf = Math.pow(block.getBasalArea(0), 2) / block.getSPH(0);
					meanBAF = meanBAF + baf;
				}
				param.setNumberSteps(numberSteps);

				samplingStatistics.processReplicationValues(block.getSpatialAnalyser(),
					block.getNonSpatialAnalyser(), numberSpecies);
				samplingStatistics.assessDistributions(block.getSpatialAnalyser(), block.getNonSpatialAnalyser());
				// t sums sample points over the replications of one cycle, and is then divided
				// into the mean sample size.
				t = t + (double) samplePoints.size();
				if (samParam.getReconstruction()) {
					reconstruction = new Reconstruction(param, protocol);
					reconstruction.initialiseTreeList(true, true);

					if (reconstruction.initialise()) {
						if (param.getWriteProtocol()) {
							reconstruction.registerObserver(protocol);
							reconstruction.registerSpatialAnalyser(protocol);
							reconstruction.registerCorrAnalyser(protocol);
						}
						recoStatistics.transferPopulationStatistics(block, param);
						dummyRecoStatistics.transferPopulationStatistics(block, param);
						dummyRecoStatistics.initialiseEstimators();
						reconstruction.performSimulatedAnnealing(i, block.getPlotList(), dummyRecoStatistics);
						recoStatistics.processReplicationValues(reconstruction.getSpatialAnalyser(),
							reconstruction.getNonSpatialAnalyser(), param.getSpeciesForCorrSize()+1);
						recoStatistics.assessDistributions(reconstruction.getSpatialAnalyser(), reconstruction.getNonSpatialAnalyser());
						totStatistics.processReplicationValues(reconstruction.getSpatialAnalyser(),
							reconstruction.getNonSpatialAnalyser(), param.getSpeciesForCorrSize()+1);
						totStatistics.assessDistributions(reconstruction.getSpatialAnalyser(), reconstruction.getNonSpatialAnalyser());
						totStatistics.calculateMinMaxCorrelationFunctions(param, reconstruction.getCorrAnalyser());
						totStatistics.calculateMinMaxDijFunctions(param, reconstruction.getCorrAnalyser());

					}
					else {
						// A single failed reconstruction switches it off for the rest of the run,
						// including the final reconstruction outputs of earlier replications.
						setReconstruction(false);
					}
					reconstruction.clearTreeList();
					reconstruction.deleteAnalysers();
					reconstruction = null;
				}
				block.clearPlotList();
        block.deleteAnalysers();
		samplePoints.clear();
		samplePoints = null;
		System.gc();
	} // End for (Replikationen)
}
t = t / ((double) samParam.getReplications());
samplingStatistics.calcFinalStatsAndWriteOutputs(param, t, grid, 1, "_inv");
if (samParam.getReconstruction()) {
	recoStatistics.swapTrueValuesWithMeans(samplingStatistics);
	recoStatistics.calcFinalStatsAndWriteOutputs(param, t, grid, 1, "_rec");
	totStatistics.calcFinalStatsAndWriteOutputs(param, t, grid, 1, "_tot");
	for (int u = 0; u < 2; u++) {
	    totStatistics.writeCorrelationFunctions(param, "_rec", u);
	    totStatistics.writeDijFunctions(param, "_rec", u);
	}    
  }
if (cycle) {
  // Each cycle refines the mesh by cycleInterval until it is no larger than twice the minimum
  // distance, e.g. grid 50, interval 10 and distance 12 run cycles at 50, 40 and 30. The loop ends
  // only through this test, so it relies on cycleInterval being positive. Without cycling there is
  // exactly one pass.
  grid = grid - cycleInterval;
  double dist = 0.0;
  dist = securityDistance * 2.0;
  if (grid > dist) xcontinue = true;
  else { xcontinue = false;}
 } else xcontinue = cycle;

} // End while (Zyklen)

// The largest adaptive radius is reported only in fixed-count mode.
if (samParam.getSamplingMethod() == 1 && samParam.getRadius() <= 0.0 && numberTrees > 0)
	notifyResult(41, maxRadius);

// cycleCounter counts only replications with at least one sample point; if none had any, 0.0 / 0
// gives NaN.
meanNumberTrees = meanNumberTrees / cycleCounter;
notifyResult(42, meanNumberTrees);

} // End Method

/**
 * Passes the message to the observer (<code>Dispatcher</code>) which is either
 * the protocol or the output window, together with an indication about the
 * importance.
 *
 * @param n string containing the message
 * @param red flag whether error or error message
 * 
 */

public void notifyObservers(String text, boolean red) {
	observable.notifyObservers(text, red);
}

/**
 * Register observer (<code>Dispatcher</code>) for the messages.
 *
 * @param o Dispatcher object for both output and protocol window
 * 
 */

public void registerObserver(Observer o) {
	observable.registerObserver(o);
}
}
