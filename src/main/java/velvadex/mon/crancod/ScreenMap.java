/*
 * Draws a forest plot on a Swing component: each tree is a circle sized by DBH and coloured by
 * species, with optional grid labels, lines from a selected tree to its neighbours, and the plot
 * border. paintComponent works out the metres-to-pixels scale, the centring borders and the zoom
 * centre, and stores them in fields. The coordinate transforms, findNearestTree and saveImage all
 * read those fields, so they are only meaningful after a paint at the current size. Setters store
 * a display option and call repaint. Text builders format plot and tree statistics for display.
 */
package velvadex.mon.crancod;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JComponent;

public final class ScreenMap extends JComponent {
    private static final long serialVersionUID = 1L;
    /**
     * Maps a species code, as a String, to a Vector whose element 1 is printed as the species name
     * and whose elements 3 to 5 are parsed as RGB. It must be set before the first paint or tree
     * output, because both call get on it without a null check.
     */
    private TreeMap mapSpeciesCodings;
    private boolean bShowGrid;
    private double dGridInterval;
    private int iWidth;
    private int iHeight;
    private double dScaleWidth;
    private double dScaleHeight;
    private double dScale;
    private Area2D plot;
    private ArrayList alTreeData;
    private SpatialTree tree;
    private double dEasting;
    private double dNorthing;
    private double dEastingStart;
    private double dNorthingStart;
    private double dDeltaEasting;
    private double dDeltaNorthing;
    private double dCenterEast;
    private double dCenterNorth;
    private int iX;
    private int iY;
    private double dDiameter;
    private int iDiameter;
    /**
     * Margin in metres added to both plot extents when the scale is computed, so the plot never
     * fills the whole component.
     */
    private static int iBorder = 10;
    private int iBorderHorizontal;
    private int iBorderVertical;
    /**
     * Multiplier applied to each tree's diameter in metres before drawing, so small stems stay
     * visible.
     */
    private double dDBHScale = 2.0;
    /**
     * Zoom factor about the component centre. At 1.0 there is no zoom.
     */
    private double dZoom = 1.0;
    private boolean bShowTreeOfInterest = false;
    /**
     * Index into alTreeData of the highlighted tree. -1 disables the highlight; any other value
     * must be a valid index when painting.
     */
    private int iShowTree = 0;
    private AffineTransform affineTransform;
    private Graphics2D g2D;
    private BasicStroke basicStroke;
    /**
     * Accumulated pan offset in pixels, applied after the zoom-centre shift.
     */
    private double dtX = 0.0;
    private double dtY = 0.0;
    private Point2D borderpoint;
    private Polygon borderline;
    public ArrayList<Point2D> alBorderline;

    public ScreenMap(Area2D plot) {
        this.plot = plot;
        initialise();
    }

    public void initialise() {
        // These plot extents and the tree list are cached here and nowhere else, so setPlot alone
        // leaves them describing the previous plot.
        dDeltaEasting = plot.getDeltaEasting();
        dDeltaNorthing = plot.getDeltaNorthing();
        dNorthingStart = plot.getNorthingStart();
        dEastingStart = plot.getEastingStart();
        alTreeData = plot.getTreeList();
        alBorderline = new ArrayList<Point2D>();
    }

    public void setPlot(Area2D area) {
        // Replaces only the plot reference. Call initialise afterwards to refresh the cached
        // extents and the tree list.
        this.plot = area;
    }

    public void setSpeciesCodings(TreeMap codings) {
        this.mapSpeciesCodings = codings;
    }

    public void setMouseXY(int x, int y) {
        // The mouse position is stored in the same iX and iY fields that paintComponent uses as
        // scratch, so set it just before findNearestTree.
        this.iX = x;
        this.iY = y;
    }

    /**
     * Maps the last mouse position back to plot coordinates and returns the index from
     * Util.nearestTreeToXY. Relies on the scale, borders, zoom centre and pan left by the last
     * paintComponent, and overwrites iX and iY in place.
     */
    public int findNearestTree() {
        // With zoom zero the inverse would divide by zero, so the raw position is used.
        if (this.dZoom != 0) {
            // Inverts the paint transform x' = c(1-z) + dtX + z*x. Example: centre 300, zoom 2, no
            // pan, click at 400 gives (400 + 300) / 2 = 350, and forward 300 - 600 + 700 = 400.
            this.iX = (int) Math.round((iX - dCenterEast * (1 - dZoom) - dtX) / dZoom);
            this.iY = (int) Math.round((iY - dCenterNorth * (1 - dZoom) - dtY) / dZoom);
        }

        this.iX = iX - this.iBorderHorizontal;
        this.dEasting = iX / dScale;
        this.dEasting = dEasting + this.dEastingStart;
        this.iY = iY - this.iBorderVertical;
        this.dNorthing = iY / dScale;
        // Canvas y grows downward while northing grows upward, so the offset is measured back from
        // the top edge. Example: extent 50 m, scale 10, iY 100 gives 10 m below the top, so
        // northing 40 above the start.
        this.dNorthing = dDeltaNorthing - dNorthing;
        this.dNorthing = dNorthing + this.dNorthingStart;
        int index = Util.nearestTreeToXY(this.plot.getTreeList(),
                this.dEasting, this.dNorthing, 0.0);

        return index;
    }

    public String preparePlotOutput() {
        // important: put decimalpoint instead of decimalcomma!
        DecimalFormat number = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "UK"));
        // Always two decimals and no forced integer digit, so 0.5 prints as ".50". Example: 2500
        // m² divided by 10000 prints as ".25".
        number.applyPattern("#.00");

        String sText = new StringBuilder("Plot#:              ").append(
                String.valueOf(this.plot.getNumber())).append("\n").toString();
        sText = new StringBuilder(String.valueOf(sText)).append(
                "Area [ha]:          ").append(
                String.valueOf(number.format(this.plot.calcAreaM2(0.0) / 10000)))
                .append("\n").toString();
        // Only circular plots carry a radius line, so the output has one more line for them.
        if (this.plot instanceof CircularPlot) {
            CircularPlot sp = (CircularPlot) this.plot;
            double radius = sp.getRadius();
            sText = new StringBuilder(String.valueOf(sText)).append(
                    "Radius [m]:         ").append(
                    String.valueOf(number.format(radius))).append("\n")
                    .toString();
        }
        sText = new StringBuilder(String.valueOf(sText)).append(
                "SPH:                ").append(
                String.valueOf(number.format(this.plot.getSPH(0)))).append(
                "\n").toString();
        sText = new StringBuilder(String.valueOf(sText)).append(
                "Basal area [m\u00b2/ha]: ").append(
                String.valueOf(number.format(this.plot.getBasalArea(0))))
                .append("\n").toString();
        sText = new StringBuilder(String.valueOf(sText)).append(
                "dg [cm]:            ").append(
                String.valueOf(number.format(this.plot.getDg(0)))).append("\n")
                .toString();
        sText = new StringBuilder(String.valueOf(sText)).append(
                "Shannon (SPH):      ").append(
                String.valueOf(number.format(this.plot.getShannonSPH())))
                .append("\n").toString();
        sText = new StringBuilder(String.valueOf(sText)).append(
                "Simpson (SPH):      ").append(
                String.valueOf(number.format(this.plot.getSimpsonSPH())))
                .append("\n").toString();
        sText = new StringBuilder(String.valueOf(sText)).append(
                "Clark & Evans:      ").append(
                String.valueOf(number.format(this.plot.getClarkEvans(0))))
                .append("\n").toString();
        sText = new StringBuilder(String.valueOf(sText)).append(
                "Pielou:             ").append(
                String.valueOf(number.format(this.plot.getPielou(0)))).append(
                "\n").toString();

        return sText;
    }

    public String prepareTreeOutput(int index, Parameters param) {
        // important: put decimalpoint instead of decimalcomma!
        DecimalFormat number = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "UK"));
        number.applyPattern("#.00");

        // index must be a valid position in the tree list cached by initialise, for example the
        // result of findNearestTree.
        SpatialTree tree = (SpatialTree) this.alTreeData.get(index);
        String sText = new StringBuilder("Tree#:      ").append(
                String.valueOf(tree.getTreeNumber())).append("\n").toString();
        String sTreeSpecies = String.valueOf(tree.getSpecies());
        Vector vTreeSpecies = (Vector) this.mapSpeciesCodings
                .get(sTreeSpecies);
        // Unknown species codes fall back to printing just the code. Known ones print the name
        // followed by the code in brackets.
        if (vTreeSpecies != null) {
            sTreeSpecies = (String) vTreeSpecies.get(1);
            sText = new StringBuilder(String.valueOf(sText)).append(
                    "Species:    ").append(sTreeSpecies).append(" (").append(
                    String.valueOf(String.valueOf(tree.getSpecies()))).append(
                    ")").append("\n").toString();
        } else {
            sText = new StringBuilder(String.valueOf(sText)).append(
                    "Species:    ").append(
                    String.valueOf(String.valueOf(tree.getSpecies()))).append(
                    "\n").toString();
        }

        sText = new StringBuilder(String.valueOf(sText)).append(
                "X [m]:      ").append(
                String.valueOf(number.format(tree.getX()))).append("\n")
                .toString();
        sText = new StringBuilder(String.valueOf(sText)).append(
                "Y [m]:      ").append(
                String.valueOf(number.format(tree.getY()))).append("\n")
                .toString();
        sText = new StringBuilder(String.valueOf(sText)).append(
                "DBH [cm]:   ").append(
                String.valueOf(number.format(tree.getDBH()))).append("\n")
                .toString();

        sText = new StringBuilder(String.valueOf(sText)).append(
                "Mingling:   ").append(
                String.valueOf(number.format(tree.getMing1(0)))).append("\n")
                .toString();
        sText = new StringBuilder(String.valueOf(sText)).append(
                "UAI:        ").append(
                String.valueOf(number.format(tree.getUAI(0)))).append("\n")
                .toString();
        sText = new StringBuilder(String.valueOf(sText)).append(
                "MDI:        ").append(
                String.valueOf(number.format(tree.getMDI(0, 0)))).append("\n")
                .toString();
        // One distance line per neighbour, numbered from 1, followed by one line per neighbour
        // giving that neighbour's tree number, which is looked up through its list index.
        for (int i = 0; i < tree.getNeighbourSize(); ++i) {
            sText = new StringBuilder(String.valueOf(sText)).append("D").append(
                    Integer.toString(i + 1)).append(" [m]:     ").append(
                    String.valueOf(number.format(tree.getDistance(i)))).append(
                    "\n").toString();
        }
        for (int i = 0; i < tree.getNeighbourSize(); ++i) {
            int neighbourindex = tree.getNeighbour(i);
            iTree treej = (iTree) this.alTreeData.get(neighbourindex);
            sText = new StringBuilder(String.valueOf(sText)).append(
                    "Neighbour").append(Integer.toString(i + 1)).append(": ")
                    .append(String.valueOf(treej.getTreeNumber())).append("\n")
                    .toString();
        }

        // getNeighbourTdThD is taken as a 1-based position in the neighbour list. A value of 1
        // reads the nearest entry, getNeighbour(0).
        int neighbourindex = tree.getNeighbour(param.getNeighbourTdThD() - 1);
        iTree treej = (iTree) this.alTreeData.get(neighbourindex);
        sText = new StringBuilder(String.valueOf(sText)).append("DBH").append(
                Integer.toString(param.getNeighbourTdThD())).append(" [cm]:  ")
                .append(String.valueOf(number.format(treej.getDBH()))).append(
                        "\n").toString();
        sText = new StringBuilder(String.valueOf(sText)).append("TD").append(
                Integer.toString(param.getNeighbourTdThD())).append(":        ")
                .append(String.valueOf(number.format(tree.getTD(0, 0))))
                .append("\n").toString();
        sText = new StringBuilder(String.valueOf(sText)).append(
                "TD-mean:    ").append(
                String.valueOf(number.format(tree.getTDmean(0, 0)))).append(
                "\n").toString();
        sText = new StringBuilder(String.valueOf(sText)).append(
                "DOM1:       ").append(
                String.valueOf(number.format(tree.getDOM(0, 0)))).append("\n")
                .toString();

        return sText;
    }

    public void addBorderPoint(Point2D point) {
        this.alBorderline.add(point);
    }

    /**
     * True when no border points are stored. paintComponent skips the border polygon in that case.
     */
    public boolean BorderlineIsEmpty() {
        if (this.alBorderline.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the left edge of a circle's bounding box, not its centre. Example: x 12, start 0,
     * scale 10, border 50 and transDBH 0.4 m give a centre at 170 and a diameter of 4, so 168.
     */
    public int transformRealXToCanvasXOffset(double x, double transDBH) {
        int iDiameter = (int) Util.round(transDBH * dScale, 0);
        double dEasting = x - dEastingStart;
        int iX = (int) Util.round(dEasting * dScale, 0) + this.iBorderHorizontal;
        iX = iX - iDiameter / 2;
        return iX;
    }

    /**
     * Top edge of the bounding box, with the same flip as transformRealYToCanvasY. Example: extent
     * 50, y 10, start 0, scale 10 give 400 plus the border, minus half the diameter.
     */
    public int transformRealYToCanvasYOffset(double y, double transDBH) {
        int iDiameter = (int) Util.round(transDBH * dScale, 0);
        double dNorthing = dDeltaNorthing - (y - dNorthingStart);
        int iY = (int) Util.round(dNorthing * dScale, 0) + this.iBorderVertical;
        iY = iY - iDiameter / 2;
        return iY;
    }

    public int transformRealXToCanvasX(double x) {
        double dEasting = x - dEastingStart;
        return (int) Util.round(dEasting * dScale, 0) + this.iBorderHorizontal;
    }

    public int transformRealYToCanvasY(double y) {
        // Flips the axis so that the northing start lands at the bottom of the drawn extent and
        // start plus dDeltaNorthing lands at the top.
        double dNorthing = dDeltaNorthing - (y - dNorthingStart);
        return (int) Util.round(dNorthing * dScale, 0) + this.iBorderVertical;
    }

    /**
     * Renders the component at its current size into an RGB image and writes it as JPEG; quality
     * is the JPEGEncodeParam quality from 0.0 to 1.0. Write failures are printed to the console.
     */
    public void saveImage(String Filename, float quality) {
        final int imgWidth = getSize().width;
        final int imgHeight = getSize().height;

        BufferedImage img = new BufferedImage(imgWidth, imgHeight,
                BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        // paintComponent does not clear its background, so the image is filled white first.
        // Otherwise the unpainted areas would stay black.
        g.setColor(Color.white);
        g.fillRect(0, 0, imgWidth, imgHeight);
        // Painting into the image also rewrites the scale, border and centre fields, but from the
        // same component size, so later transforms still match the screen.
        paintComponent(g);

        try (FileOutputStream out = new FileOutputStream(new File(Filename))) {
            JPEGImageEncoder enc = JPEGCodec.createJPEGEncoder(out);
            JPEGEncodeParam param = enc.getDefaultJPEGEncodeParam(img);
            param.setQuality(quality, true);
            enc.encode(img, param);
            out.close();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    protected void paintComponent(Graphics g) {
        this.iWidth = getSize().width;
        this.dCenterEast = (iWidth / 2.0);
        this.iHeight = getSize().height;
        this.dCenterNorth = (iHeight / 2.0);

        // Pixels per metre for each axis with iBorder metres of margin added. Example: width 600
        // and dDeltaEasting 50 give 10 px/m. The smaller of the two scales is used, so the plot
        // fits both axes.
        this.dScaleWidth = (iWidth / (dDeltaEasting + iBorder));
        this.dScaleHeight = (iHeight / (dDeltaNorthing + iBorder));

        if (dScaleHeight < dScaleWidth) {
            this.dScale = dScaleHeight;
        } else {
            this.dScale = dScaleWidth;
        }
        this.g2D = ((Graphics2D) g);
        // The Graphics may already be translated, for example by a parent container. Subtracting
        // its translation puts the zoom centre in this component's own coordinates.
        this.affineTransform = this.g2D.getTransform();
        this.dCenterEast = (this.dCenterEast - this.affineTransform
                .getTranslateX());
        this.dCenterNorth = (this.dCenterNorth - this.affineTransform
                .getTranslateY());
        // The translate and scale map x to c - c*z + dtX + z*x, so the centre pixel c stays at c
        // plus the pan whatever the zoom. findNearestTree inverts exactly this mapping.
        this.g2D.translate(-(dCenterEast * dZoom - dCenterEast), -(dCenterNorth
                * dZoom - dCenterNorth));
        this.g2D.translate(dtX, dtY);
        this.g2D.scale(dZoom, dZoom);
        this.basicStroke = new BasicStroke(0.25F);
        this.g2D.setStroke(this.basicStroke);
        // Centring offset in pixels. Example: 600x400 with 50 m extents gives scales 10 and 6.67,
        // and the smaller is used. round(50 * 6.67) = 333, so the horizontal border is (600 - 333)
        // / 2 = 133 and the vertical border is (400 - 333) / 2 = 33.
        this.iBorderHorizontal = (iWidth - (int) Util.round(dDeltaEasting
                * dScale, 0));
        this.iBorderHorizontal /= 2;
        this.iBorderVertical = (iHeight - (int) Util.round(dDeltaNorthing
                * dScale, 0));
        this.iBorderVertical /= 2;

        if (this.bShowGrid) {
            // Shifting by the start modulo the interval puts labels at whole multiples of
            // dGridInterval in plot coordinates. iGridInterval is at least one pixel, or the do-while
            // loops below would never end.
            int iGridInterval = Math.max(1, (int) Util.round(dGridInterval * dScale, 0));
            int iShiftEasting = (int) Util.round(dEastingStart % dGridInterval
                    * dScale, 0);
            int iShiftNorthing = (int) Util.round(dNorthingStart
                    % dGridInterval * dScale, 0);
            // Local copies that shadow the fields, so the tree transforms below still use the
            // unshifted borders.
            int iBorderHorizontal = this.iBorderHorizontal - iShiftEasting;
            int iBorderVertical = this.iBorderVertical - iShiftNorthing;
            // Steps the first grid position back by whole intervals until it is at or left of the
            // left edge. Example: start 133, interval 50 steps 83, 33, -17 and stops at -17. The
            // do-while always takes at least one step.
            do {
                iBorderHorizontal -= iGridInterval;
            } while (iBorderHorizontal > 0);
            do {
                iBorderVertical -= iGridInterval;
            } while (iBorderVertical > 0);
            // Label value is labelOffset times the rounded interval, and it rises by one interval
            // per column. Circular plots start one step lower.
            int labelOffset = -1;
            if (this.plot instanceof CircularPlot) {
                labelOffset = -2;
            }
            int i = iBorderHorizontal;
            while (i <= iWidth) {
                Font font = new Font("TimesRoman", Font.BOLD, 20);
                this.g2D.setFont(font);
                this.g2D.drawString(Integer
                        .toString(labelOffset
                                * (int) Util.round(dGridInterval, 0)), i,
                        iHeight - 5);
                i += iGridInterval;
                ++labelOffset;
            }
            labelOffset = -2;
            if (this.plot instanceof CircularPlot) {
                labelOffset = -3;
            }
            // Rows start one interval further back. Each label is drawn at x 0 with height
            // flipped, iHeight - i + 15, and uses a 5-point font against 20 for the column labels.
            i = iBorderVertical - iGridInterval;
            while (i <= iHeight) {
                Font font = new Font("TimesRoman", Font.BOLD, 5);
                this.g2D.setFont(font);
                this.g2D.drawString(Integer
                        .toString(labelOffset
                                * (int) Util.round(dGridInterval, 0)), 0,
                        iHeight - i + 15);
                i += iGridInterval;
                ++labelOffset;
            }
        }

        // Neighbour lines are drawn before the trees so the circles cover the line ends at each
        // stem centre.
        if (this.iShowTree > -1) {
            this.tree = (SpatialTree) this.alTreeData.get(this.iShowTree);
            for (int i = 0; i < this.tree.getNeighbourSize(); ++i) {
                int indexNeighbour = this.tree.getNeighbour(i);
                SpatialTree treej = (SpatialTree) this.alTreeData
                        .get(indexNeighbour);
                // The subject tree's position does not change inside the loop, but it is
                // recomputed for each neighbour.
                int iX = transformRealXToCanvasX(this.tree.getX());
                int iY = transformRealYToCanvasY(this.tree.getY());
                int jX = transformRealXToCanvasX(treej.getX());
                int jY = transformRealYToCanvasY(treej.getY());
                this.basicStroke = new BasicStroke(0.25F);
                this.g2D.setColor(Color.black);
                this.g2D.setStroke(this.basicStroke);
                this.g2D.drawLine(iX, iY, jX, jY);
            }
        }

        this.basicStroke = new BasicStroke(0.25F);

        this.g2D.setStroke(this.basicStroke);
        Iterator it = this.alTreeData.iterator();
        int iTreeIndex = -1;
        // These hold the last parsed colour. They are only used when the current tree's species is
        // found, and unknown species are filled white.
        int iRed = 0;
        int iGreen = 0;
        int iBlue = 0;
        while (it.hasNext()) {
            ++iTreeIndex;
            this.tree = (SpatialTree) it.next();
            // DBH in cm becomes metres, then dDBHScale is applied. Example: 40 cm at scale 2 gives
            // 0.8 m, which is 8 px at 10 px/m.
            this.dDiameter = this.tree.getDBH() / 100 * this.dDBHScale;
            this.iDiameter = (int) Util.round(this.dDiameter * this.dScale, 0);
            this.iX = transformRealXToCanvasXOffset(this.tree.getX(),
                    this.dDiameter);
            this.iY = transformRealYToCanvasYOffset(this.tree.getY(),
                    this.dDiameter);
            String sTreeSpecies = String.valueOf(this.tree.getSpecies());
            Vector vTreeSpecies = (Vector) this.mapSpeciesCodings
                    .get(sTreeSpecies);
            if (vTreeSpecies != null) {
                iRed = Integer.parseInt((String) vTreeSpecies.get(3));
                iGreen = Integer.parseInt((String) vTreeSpecies.get(4));
                iBlue = Integer.parseInt((String) vTreeSpecies.get(5));
            }
            // The highlight is a white disc with a red ring, 4 px larger on every side, drawn
            // before the tree so the tree sits on top of it.
            if (this.iShowTree == iTreeIndex) {
                this.basicStroke = new BasicStroke(0.25F);
                this.g2D.setStroke(this.basicStroke);
                this.g2D.setColor(Color.white);
                this.g2D.fillOval(this.iX - 4, this.iY - 4,
                        this.iDiameter + 8, this.iDiameter + 8);
                this.g2D.setColor(Color.red);
                this.g2D.drawOval(this.iX - 4, this.iY - 4,
                        this.iDiameter + 8, this.iDiameter + 8);
            }
            this.basicStroke = new BasicStroke(0.25F);
            this.g2D.setStroke(this.basicStroke);
            Ellipse2D.Float circle = new Ellipse2D.Float(this.iX, this.iY,
                    this.iDiameter, this.iDiameter);

            if (vTreeSpecies != null) {
                Color color = new Color(iRed, iGreen, iBlue);
                this.g2D.setColor(color);
            } else {
                this.g2D.setColor(Color.white);
            }
            this.g2D.fill(circle);
            this.g2D.setColor(Color.black);
            this.g2D.draw(circle);
        }

        if (this.bShowTreeOfInterest) {
            if (this.plot instanceof RectangularPlot) {
                // Sets the four corners anew on every paint; the polygon is built from every point
                // in alBorderline.
                createBorderPoints();
                if (!BorderlineIsEmpty()) {
                    this.borderline = new Polygon();
                    Iterator itBorderline = this.alBorderline.iterator();
                    while (itBorderline.hasNext()) {
                        this.borderpoint = (Point2D) itBorderline.next();
                        // Same mapping as transformRealXToCanvasX and transformRealYToCanvasY,
                        // written out here and stored in the shared iX and iY fields.
                        this.dEasting = this.borderpoint.getX()
                                - this.dEastingStart;
                        this.dNorthing = this.dDeltaNorthing
                                - (this.borderpoint.getY() - this.dNorthingStart);
                        this.iX = (int) Util.round(dEasting * this.dScale, 0)
                                + this.iBorderHorizontal;
                        this.iY = (int) Util.round(dNorthing * this.dScale, 0)
                                + this.iBorderVertical;
                        this.g2D.setColor(Color.black);
                        this.g2D.fillOval(this.iX - 1, this.iY - 1, 2, 2);
                        this.borderline.addPoint(this.iX, this.iY);
                    }
                    this.g2D.drawPolygon(this.borderline);
                }
            } else {
                // Any plot that is not a RectangularPlot is cast to CircularPlot here, so a third
                // plot type would throw ClassCastException.
                CircularPlot sp = (CircularPlot) this.plot;
                double radius = sp.getRadius();
                // This is the circle's width and height in pixels, 2 * radius * scale. Passing 2 *
                // radius to the offset transforms centres the bounding box on plot origin (0, 0).
                int iRadius = (int) Util.round(radius * 2.0 * this.dScale, 0);
                this.iX = transformRealXToCanvasXOffset(0.0, radius * 2.0);
                this.iY = transformRealYToCanvasYOffset(0.0, radius * 2.0);
                Ellipse2D.Float circle = new Ellipse2D.Float(this.iX, this.iY,
                        iRadius, iRadius);
                this.g2D.setColor(Color.black);
                this.g2D.draw(circle);
            }
        }
    }

    public final void setGrid(boolean bShowGrid, double dGridInterval) {
        this.bShowGrid = bShowGrid;
        this.dGridInterval = dGridInterval;
        repaint();
    }

    public final void setDBHScale(boolean bDBHScale, double dDBHScale) {
        // When the scale is off, trees are drawn at their true diameter, 1.0.
        if (bDBHScale) {
            this.dDBHScale = dDBHScale;
        } else {
            this.dDBHScale = 1.0;
        }
        repaint();
    }

    public final void refresh() {
        repaint();
    }

    public final void showTree(int iIndexTreeDataList) {
        this.iShowTree = iIndexTreeDataList;
        repaint();
    }

    public final void showTreeOfInterest(boolean bShowTreeOfInterest) {
        this.bShowTreeOfInterest = bShowTreeOfInterest;
        repaint();
    }

    public final void setZoom(double dZoom) {
        this.dZoom = dZoom;
        repaint();
    }

    /**
     * Adds the drag vector in screen pixels, so successive drags accumulate into the pan.
     */
    public final void translate(int iXPressed, int iYPressed, int iXReleased,
                                int iYReleased) {
        this.dtX += iXReleased - iXPressed;
        this.dtY += iYReleased - iYPressed;
        repaint();
    }

    /**
     * Only true resets the pan. false changes nothing and does not repaint.
     */
    public final void translate(boolean bReset) {
        if (bReset) {
            this.dtX = 0.0;
            this.dtY = 0.0;
            repaint();
        }
    }

    /**
     * Builds the corners (0,0), (Xmax,0), (Xmax,Ymax), (0,Ymax) in that order, so the polygon
     * closes back to the origin. Clearing first keeps repeated paints from piling up points. The
     * plot must be a RectangularPlot, or the cast throws.
     */
    public final void createBorderPoints() {
        this.alBorderline.clear();
        double x = 0.0;
        double y = 0.0;
        Point2D point = new Point2D();
        point.setX(x);
        point.setY(y);
        addBorderPoint(point);
        RectangularPlot pl = (RectangularPlot) this.plot;
        x = pl.getXmax();

        y = 0.0;
        point = new Point2D();
        point.setX(x);
        point.setY(y);
        addBorderPoint(point);

        x = pl.getXmax();
        y = pl.getYmax();
        point = new Point2D();
        point.setX(x);
        point.setY(y);
        addBorderPoint(point);

        x = 0.0;
        y = pl.getYmax();
        point = new Point2D();
        point.setX(x);
        point.setY(y);
        addBorderPoint(point);
    }

    /**
     * Only repaints. Whether the border appears depends on bShowTreeOfInterest, and paintComponent
     * rebuilds the corner points on each paint.
     */
    public final void deleteBorder() {
        this.repaint();
    }
}
