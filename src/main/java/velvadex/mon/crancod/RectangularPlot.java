/*
 * Models a rectangular plot spanning x from 0 to Xmax and y from 0 to Ymax, with its centre set to
 * the origin. readTree parses whitespace-split tree records into spatial or non-spatial trees and
 * adds them to the plot. Area, girth, edge-distance and edge-correction methods supply weights for
 * neighbourhood analyses. euklid, translateX and translateY give periodic (wrap-around) distances.
 * constructReflection and constructTranslation append eight mirrored or shifted copies of every
 * tree, marked with trans 1, and removeReflection deletes trees with that mark. saveDatFile and
 * saveGeoFile write trees and geometry as tab-separated text and report the outcome to observers.
 */
package velvadex.mon.crancod;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class RectangularPlot extends Area2D {

    /**
     * Plot extent along x and y; the edge, area and copy methods all treat the plot as the box
     * from (0,0) to (Xmax,Ymax).
     */
    private double Xmax;
    private double Ymax;

    /** Creates new rectangular plot */
    public RectangularPlot() {
        // The centre stays at the origin and is written to the geo file as 0.00 0.00 unless
        // changed later.
        setCentreX(0.0);
        setCentreY(0.0);
    }

    /** get Xmax (width of rectangular plot) */
    public double getXmax() {
        return this.Xmax;
    }

    /** set Xmax (width of rectangular plot) */
    public void setXmax(double xXmax) {
        this.Xmax = xXmax;
    }

    /** get Ymax (height of rectangular plot) */
    public double getYmax() {
        return this.Ymax;
    }

    /** set Ymax (height of rectangular plot) */
    public void setYmax(double xYmax) {
        this.Ymax = xYmax;
    }

    /** gets a String[] text line
     * and turns it into a tree of the plot
     */
    @Override
    public void readTree(Parameters parameters, String[] words, int dimension) {

        // Analysis mode 1 selects spatial trees carrying coordinates; any other mode builds
        // non-spatial trees and ignores columns 3 and 4.
        boolean spatial = parameters.getAnalysisMode() == 1;
        iTree tree;

        if (spatial) {
            // The neighbour arrays are sized one larger than the default neighbour count, matching
            // the copy loops in constructReflection and constructTranslation.
            tree = (SpatialTree) createTree(dimension, parameters.getDefNeighbourSpec() + 1);
        } else {
            tree = (NonSpatialTree) createTree();
        }

        // Columns are plot, tree, species, x, y, dbh and height. At least seven words are needed
        // even in non-spatial mode, or an ArrayIndexOutOfBoundsException is thrown; a non-numeric
        // field throws NumberFormatException.
        tree.setPlotNumber(Integer.parseInt(words[0]));
        tree.setTreeNumber(Integer.parseInt(words[1]));
        tree.setSpecies(Integer.parseInt(words[2]));
        if (spatial) {
            SpatialTree stree = (SpatialTree) tree;
            stree.setX(Double.parseDouble(words[3]));
            stree.setY(Double.parseDouble(words[4]));
            // Trans 0 marks a measured tree, so removeReflection keeps it.
            stree.setTrans(0);
        }
        tree.setDBH(Double.parseDouble(words[5]));
        tree.setHeightOrg(Double.parseDouble(words[6]));
        this.add(tree);
    }

    /** calculates the area of the plot in m2 */
    @Override
    public double calcAreaM2(double r) {
        // Example: a 100 x 50 plot gives 5000 m2.
        return getXmax() * getYmax();
    }

    /** calculates the girth of the plot in m */
    @Override
    public double calcGirthM() {
        // Example: a 100 x 50 plot gives 2*100 + 2*50 = 300 m.
        return (2.0 * getXmax()) + (2.0 * getYmax());
    }

    /** returns 1 if the distance of the tree to the plot edge
     * exceeds ci, otherwise 0
     */
    @Override
    public int neighbourEdgeOk(double ci, SpatialTree tree) {

        double distxy_edge; //distance in the rectangle to its edge

        //find the closest side
        distxy_edge = distanceEdge(tree);

        //check if within plot boundaries
        if (distxy_edge > ci) {
            // The test is strict, so a tree exactly ci from the nearest edge returns 0.
            return 1;
        } else {
            return 0;
        }

    }

    /** calculate representation factor for nearest neighour
     * edgeCorr = 4 (donut)
     * nnDef = 0 (all species)
     * otherwise (same species)
     */
    @Override
    public double calcRepFactor(SpatialTree tree, int nn, int edgeCorr, int nnDef) {
        double plotareaha;
        double distance = 0.0;
        double ci = 0.0;

        // nnDef 0 uses the nn-th neighbour of any species; any other value uses the nn-th
        // neighbour of the same species.
        if (nnDef == 0) {
            distance = tree.getDistance(nn);
        } else {
            distance = tree.getDistanceSameSpecies(nn);
        }
        // Only with edgeCorr 4 is the plot shrunk by the neighbour distance on every side;
        // otherwise ci stays 0 and the full area is used.
        if (edgeCorr == 4) {
            ci = distance;
        }
        // Divided by 10000 to convert m2 to ha. Example: 100 x 50 with edgeCorr 4 and distance 5
        // gives (90 * 40) / 10000 = 0.36 ha.
        plotareaha = ((getXmax() - (2.0 * ci)) * (getYmax() - (2.0 * ci))) / 10000.0;

        // The result is 1/plotareaha when the tree lies farther than its neighbour distance from
        // every edge, otherwise 0. In the example above that is about 2.78. The edge test uses
        // distance even when ci is 0, so without edgeCorr 4 the result is 0 or 1/0.5 = 2.
        return neighbourEdgeOk(distance, tree) * (1 / plotareaha);
    }

    /**
     * Returns the smallest of the distances to x=Xmax, y=Ymax, x=0 and y=0; the value is negative
     * for a point outside the plot. Example: tree (10,45) in 100 x 50 gives min(90,5) = 5 and
     * min(10,45) = 10, so 5.
     */
    @Override
    public double distanceEdge(SpatialTree tree) {
        double distxy_edge1;
        double distxy_edge2;
        double distxy_edge;

        //find the closest side
        distxy_edge1 = Math.min((getXmax() - tree.getX()), getYmax() - tree.getY());
        distxy_edge2 = Math.min((tree.getX() - (0.0)), tree.getY() - (0.0));
        distxy_edge = Math.min(distxy_edge1, distxy_edge2);
        return distxy_edge;
    }

    /**
     * Sets the map window to the plot box, so the easting and northing spans equal Xmax and Ymax.
     */
    @Override
    public void initialisePlotForScreenMap() {
        setEastingStart(0.0);
        setEastingEnd(getXmax());
        setNorthingStart(0.0);
        setNorthingEnd(getYmax());
        setDeltaEasting(getEastingEnd() - getEastingStart());
        setDeltaNorthing(getNorthingEnd() - getNorthingStart());
    }

    /**
     * Example: 100 x 50 with cx 10 and cy 5 gives 1/(90*45) = 1/4050. When cx equals Xmax, the
     * double division yields infinity rather than throwing.
     */
    @Override
    public double calcEdgeCorrectionSecondOrder(double cx, double cy) {
        return 1 / ((getXmax() - cx) * (getYmax() - cy));
    }

    @Override
    public double calcEdgeCorrectionDij(double aij) {
        double result = 0.0;
        // Returns 0 unless aij is below half of both sides; e.g. 100 x 50 with aij 10 gives
        // 1 / (80 * 30) = 1/2400.
        if ((getXmax() > 2.0 * aij) && (getYmax() > 2.0 * aij)) {
            result = 1 / ((getXmax() - (2.0 * aij)) * (getYmax() - (2.0 * aij)));
        }
        return result;
    }

    /**
     * Lowers d0 to the distance to y=0, x=Xmax or y=Ymax when one is shorter. Example: d0 10 at
     * (95,20) in 100 x 50 keeps 10 after the y test, drops to 5 at the right edge and stays 5.
     */
    @Override
    public double calculateD0(double d0, double xi, double yi) {
        if (yi < d0) {
            d0 = yi;
        }
        if ((getXmax() - xi) < d0) {
            d0 = (getXmax() - xi);
        }
        if ((getYmax() - yi) < d0) {
            d0 = (getYmax() - yi);
        }
        return d0;
    }

    /**
     * Any mode other than 1 gives the plain straight-line distance.
     */
    @Override
    public double euklid(int mode, double x1, double y1, double x2, double y2) {

        double xx2 = x2;
        double yy2 = y2;

        //in mode 1 the second point is translated
        //to its closest periodic copy
        if (mode == 1) {
            // The axes are translated independently. Example with Xmax 100: x1 5 and x2 95 give dx
            // 90 > 50, so x2 becomes -5 and the distance along x is 10 instead of 90.
            xx2 = translateX(x1, y1, x2, y2);
            yy2 = translateY(x1, y1, x2, y2);
        }

        double dx = xx2 - x1;
        double dy = yy2 - y1;
        double dz = (dx * dx) + (dy * dy);
        return Math.sqrt(dz);
    }

    @Override
    public double translateX(double x1, double y1, double x2, double y2) {

        double dx = x2 - x1;
        double dy = y2 - y1;
        double r;
        double w;
        double xx2 = x2;
        r = Math.pow(dx, 2) + Math.pow(dy, 2);
        // A copy one plot width away is considered only when the gap exceeds half the width. It is
        // taken only if strictly shorter, so a tie keeps the original x2.
        if (dx > (getXmax() * 0.5)) {
            w = Math.pow((dx - getXmax()), 2);
            if (w + Math.pow(dy, 2) < r) {
                xx2 = x2 - getXmax();
            }
        }
        if (dx < (-getXmax() * 0.5)) {
            w = Math.pow((dx + getXmax()), 2);
            if (w + Math.pow(dy, 2) < r) {
                xx2 = x2 + getXmax();
            }
        }
        return xx2;
    }

    @Override
    public double translateY(double x1, double y1, double x2, double y2) {

        double dx = x2 - x1;
        double dy = y2 - y1;
        double r, w;
        double yy2 = y2;
        r = Math.pow(dx, 2) + Math.pow(dy, 2);
        // Mirrors translateX along y, using Ymax as the period.
        if (dy > (getYmax() * 0.5)) {
            w = Math.pow((dy - getYmax()), 2);
            if (w + Math.pow(dx, 2) < r) {
                yy2 = y2 - getYmax();
            }
        }
        if (dy < (-getYmax() * 0.5)) {
            w = Math.pow((dy + getYmax()), 2);
            if (w + Math.pow(dx, 2) < r) {
                yy2 = y2 + getYmax();
            }
        }
        return yy2;
    }

    /** removes all reflected trees */
    public void removeReflection() {

        // The loop runs from the end of the list so that removing an entry does not shift the
        // indices still to be visited.
        int newsize = this.getTreeListSize();
        //remove all trees marked as constructed copies
        for (int i = newsize - 1; i > 0; i--) {
            SpatialTree tree = (SpatialTree) this.getTree(i);
            if (tree.getTrans() == 1) {
                this.removeTree(i);
            }
        }
    }

    /* construct the reflection of the plot
     * adds a mirrored copy of every tree in each
     * of the eight neighbouring positions
     * 0    1    2
     * 3    x    4
     * 5    6    7
     */
    public void constructReflection(Parameters parameters) {
        int index = 0;
        int orgsize = 0;
        // The neighbour-array size is the largest of the four configured neighbour counts, so
        // copies can hold any of those neighbour lists.
        int dimension = Math.max(parameters.getNeighbourPosition(), parameters.getNeighbourSpecies());
        dimension = Math.max(dimension, parameters.getNeighbourDimension());
        dimension = Math.max(dimension, parameters.getNeighbourTdThD());

        // The size is captured before copying so new copies are not copied again; the list ends
        // with nine times orgsize entries.
        orgsize = this.getTreeListSize();
        for (int i = 0; i < orgsize; i++) {
            for (int j = 0; j < 8; j++) {
                SpatialTree tree = (SpatialTree) this.getTree(i);
                SpatialTree treenew = new SpatialTree(dimension, parameters.getDefNeighbourSpec() + 1);

                index = tree.getTreeNumber();
                treenew.setTreeNumber(index);
                treenew.setPlotNumber(tree.getPlotNumber());
                treenew.setSpecies(tree.getSpecies());
                treenew.setDBH(tree.getDBH());
                treenew.setHeightOrg(tree.getHeightOrg());
                treenew.setHeightEst(tree.getHeightEst());
                // Representation factors are copied for every row and for each of the
                // defNeighbourSpec+1 columns, so copies carry the original weights.
                for (int k = 0; k < treenew.getRepFactorLength(); k++) {
                    for (int m = 0; m < parameters.getDefNeighbourSpec() + 1; m++) {
                        treenew.setRepFactor(k, m, tree.getRepFactor(k, m));
                    }
                }
                // Trans 1 marks the tree as a constructed copy for removeReflection.
                treenew.setTrans(1);
                // Each case mirrors across the nearest edge or corner, using -x for the left side
                // and 2*Xmax - x for the right. Example: tree (10,45) in 100 x 50 gives (190,55)
                // for case 2 and (-10,-45) for case 5.
                switch (j) {
                    case 0:
                        treenew.setX(-tree.getX());
                        treenew.setY(2 * this.getYmax() - tree.getY());
                        break;
                    case 1:
                        treenew.setX(tree.getX());
                        treenew.setY(2 * this.getYmax() - tree.getY());
                        break;
                    case 2:
                        treenew.setX(2 * this.getXmax() - tree.getX());
                        treenew.setY(2 * this.getYmax() - tree.getY());
                        break;
                    case 3:
                        treenew.setX(-tree.getX());
                        treenew.setY(tree.getY());
                        break;
                    case 4:
                        treenew.setX(2 * this.getXmax() - tree.getX());
                        treenew.setY(tree.getY());
                        break;
                    case 5:
                        treenew.setX(-tree.getX());
                        treenew.setY(-tree.getY());
                        break;
                    case 6:
                        treenew.setX(tree.getX());
                        treenew.setY(-tree.getY());
                        break;
                    case 7:
                        treenew.setX(2 * this.getXmax() - tree.getX());
                        treenew.setY(-tree.getY());
                        break;
                }

                this.add(treenew);
            }
        }
        int newsize = this.getTreeListSize();

        // Prints the before and after sizes to standard output as a check of the nine-fold growth.
        System.out.println("orgsize: " + orgsize + " newsize: " + newsize);
    }

    /* construct the translation of the plot
     * adds a shifted copy of every tree in each
     * of the eight neighbouring positions
     * 0    1    2
     * 3    x    4
     * 5    6    7
     */
    public void constructTranslation(Parameters parameters) {
        int index = 0;
        int orgsize = 0;
        int dimension = Math.max(parameters.getNeighbourPosition(), parameters.getNeighbourSpecies());
        dimension = Math.max(dimension, parameters.getNeighbourDimension());
        dimension = Math.max(dimension, parameters.getNeighbourTdThD());

        // As in constructReflection, only the original entries are copied, so the list grows to
        // nine times orgsize.
        orgsize = this.getTreeListSize();
        for (int i = 0; i < orgsize; i++) {
            for (int j = 0; j < 8; j++) {
                SpatialTree tree = (SpatialTree) this.getTree(i);
                SpatialTree treenew = new SpatialTree(dimension, parameters.getDefNeighbourSpec() + 1);

                index = tree.getTreeNumber();
                treenew.setTreeNumber(index);
                treenew.setPlotNumber(tree.getPlotNumber());
                treenew.setSpecies(tree.getSpecies());
                treenew.setDBH(tree.getDBH());
                treenew.setHeightOrg(tree.getHeightOrg());
                treenew.setHeightEst(tree.getHeightEst());
                for (int k = 0; k < treenew.getRepFactorLength(); k++) {
                    for (int m = 0; m < parameters.getDefNeighbourSpec() + 1; m++) {
                        treenew.setRepFactor(k, m, tree.getRepFactor(k, m));
                    }
                }
                treenew.setTrans(1);
                // Copies are shifted by whole plot lengths, giving a periodic tiling. Example:
                // tree (10,45) in 100 x 50 gives (110,95) for case 2 and (-90,-5) for case 5.
                switch (j) {
                    case 0:
                        treenew.setX(tree.getX() - this.getXmax());
                        treenew.setY(tree.getY() + this.getYmax());
                        break;
                    case 1:
                        treenew.setX(tree.getX());
                        treenew.setY(tree.getY() + this.getYmax());
                        break;
                    case 2:
                        treenew.setX(tree.getX() + this.getXmax());
                        treenew.setY(tree.getY() + this.getYmax());
                        break;
                    case 3:
                        treenew.setX(tree.getX() - this.getXmax());
                        treenew.setY(tree.getY());
                        break;
                    case 4:
                        treenew.setX(tree.getX() + this.getXmax());
                        treenew.setY(tree.getY());
                        break;
                    case 5:
                        treenew.setX(tree.getX() - this.getXmax());
                        treenew.setY(tree.getY() - this.getYmax());
                        break;
                    case 6:
                        treenew.setX(tree.getX());
                        treenew.setY(tree.getY() - this.getYmax());
                        break;
                    case 7:
                        treenew.setX(tree.getX() + this.getXmax());
                        treenew.setY(tree.getY() - this.getYmax());
                        break;
                }

                this.add(treenew);
            }
        }
    }

    @Override
    public void saveDatFile(Parameters parameters, String suffix) {
        char tab = '\t';

        //save the trees to the dat file
        String filename = parameters.getPathName() + suffix + ".dat";
        //select locale
        Locale locale = parameters.getLocale();
        String message = "";
        // A fixed English locale keeps the decimal point a full stop whatever the user's locale;
        // parameters' locale only chooses the message texts.
        DecimalFormat number = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "UK"));
        number.applyPattern("#.00000");
        try (BufferedWriter os = new BufferedWriter(new FileWriter(filename))) {
            // Writes one tab-separated line per tree: plot, tree, species, x, y, dbh and height.
            // Constructed copies are included when present.
            for (int i = 0; i < this.getTreeListSize(); i++) {//for each tree i

                SpatialTree treei = (SpatialTree) (this.getTree(i));
                number.setMaximumFractionDigits(0);
                number.setMinimumFractionDigits(0);

                os.write(number.format(treei.getPlotNumber()) + tab);
                number.setMaximumFractionDigits(0);
                number.setMinimumFractionDigits(0);
                os.write(number.format((treei.getTreeNumber())) + tab);
                os.write(number.format((treei.getSpecies())));

                // Coordinates, dbh and height use exactly two decimals. Example: 12.3456 is
                // written as 12.35.
                number.setMaximumFractionDigits(2);
                number.setMinimumFractionDigits(2);

                os.write(tab + number.format(treei.getX()) + tab +
                        number.format(treei.getY()) + tab +
                        number.format(treei.getDBH()) + tab);
                os.write(number.format((treei.getHeightOrg())));
                os.newLine();
            } // end for each tree i
            os.close();
            message = ResourceBundle.getBundle("MyResource", locale).getString("Dat_file_saved") + " ";
            this.notifyObservers(message + filename + "." + "\n", false);
        } catch (Exception e) {
            message = ResourceBundle.getBundle("MyResource", locale).getString("Problem_with_dat_file") + " ";
            this.notifyObservers(message + "\n", true);
        }

    }

    @Override
    public void saveGeoFile(Parameters parameters, String suffix) {
        char tab = '\t';

        //save the plot geometry to the geo file
        String filename = parameters.getPathName() + suffix + ".geo";
        //select locale
        Locale locale = parameters.getLocale();
        String message = "";
        DecimalFormat number = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "UK"));
        number.applyPattern("#.00000");
        // Writes one line: plot number, Xmax, Ymax, centreX and centreY, with two decimals for the
        // measurements.
        try (BufferedWriter os = new BufferedWriter(new FileWriter(filename))) {

            // Lowering the maximum below the pattern's five-digit minimum also lowers the minimum,
            // so the plot number is written without decimals.
            number.setMaximumFractionDigits(0);

            os.write(number.format(this.getNumber()) + tab);
            number.setMaximumFractionDigits(2);
            number.setMinimumFractionDigits(2);
            os.write(number.format(this.getXmax()) + tab +
                    number.format(this.getYmax()) + tab);

            os.write(number.format(this.getCentreX()) + tab +
                    number.format(this.getCentreY()) + tab);
            os.close();
            message = ResourceBundle.getBundle("MyResource", locale).getString("Geo_file_saved") + " ";
            this.notifyObservers(message + filename + "." + "\n", false);
        } catch (Exception e) {
            message = ResourceBundle.getBundle("MyResource", locale).getString("Problem_with_geo_file") + " ";
            this.notifyObservers(message + "\n", true);
        }

    }
}
