package velvadex.mon.crancod;

/** class for sampling parameters of trees in random plots
 * within a study area
 */
public class SamplingParameters {

    /**
     * No range check; zero or negative values are stored as given.
     */
    private int replications; //number of random plots

    private double sampleXmax; //x length of sampling plots
    private double sampleYmax; //y length of sampling plots
    private double BAF;          //basal area factor used to sample the plots
    private double radius;       //fixed radius plot used to sample the plot
    private int samplingMethod;//code of the sampling method
    private boolean reconstruction;    //reconstruction method flag

    private int maxNeighbour;//maximum number of trees to examine
    /**
     * Null until setNeighboursCFG is called, so getNeighboursCFG before that throws
     * NullPointerException.
     */
    private int[] neighboursCFG;    //configuration for neighbourhood
    //0 = pos, 1 = spec, 2 = size, 3 = tdthd

    public SamplingParameters() {
    }

    /** set the number of random plots
     */
    public void setReplications(int xreplications) {
        this.replications = xreplications;
    }

    /** get the number of random plots
     */
    public int getReplications() {
        return this.replications;
    }

    /** set the x length of sampling plots within study area
     */
    public void setSampleXmax(double xsampleXmax) {
        this.sampleXmax = xsampleXmax;
    }

    /** get the x length of sampling plots within study area
     */
    public double getSampleXmax() {
        return this.sampleXmax;
    }

    /** set the y length of sampling plots within study area
     */
    public void setSampleYmax(double xsampleYmax) {
        this.sampleYmax = xsampleYmax;
    }

    /** get the y length of sampling plots within study area
     */
    public double getSampleYmax() {
        return this.sampleYmax;
    }

    /** set the BAF used to sample the plots within study area
     */
    public void setBAF(double xBAF) {
        this.BAF = xBAF;
    }

    /** get the BAF used to sample the plots within study area
     */
    public double getBAF() {
        return this.BAF;
    }

    /** set the radius of circular plots within study area
     */
    public void setRadius(double xradius) {
        this.radius = xradius;
    }

    /** get the radius of circular plots within study area
     */
    public double getRadius() {
        return this.radius;
    }

    /** set the method used for sampling
     */
    public void setSamplingMethod(int xsamplingMethod) {
        this.samplingMethod = xsamplingMethod;
    }

    /** get the method used for sampling
     */
    public int getSamplingMethod() {
        return this.samplingMethod;
    }

    /** set the method used for reconstruction
     */
    public void setReconstruction(boolean xreconstruction) {
        this.reconstruction = xreconstruction;
    }

    /** get the method used for reconstruction
     */
    public boolean getReconstruction() {
        return this.reconstruction;
    }

    /** get the maximum number of neighbours to examine */
    public final int getMaxNeighbour() {
        return this.maxNeighbour;
    }

    /** set a maximum number of neighbours to examine */
    public final void setMaxNeighbour(int value) {
        this.maxNeighbour = value;
    }

    /** set the configuration for neighbour selection */
    public final void setNeighboursCFG(
            int position, int species, int dimension, int tDtHd) {
        // Every call replaces the whole array, so all four values are always set together in the
        // order given in the field comment.
        this.neighboursCFG = new int[4];
        this.neighboursCFG[0] = position;
        this.neighboursCFG[1] = species;
        this.neighboursCFG[2] = dimension;
        this.neighboursCFG[3] = tDtHd;

    }

    /** get the configuration for neighbour selection */
    public final int getNeighboursCFG(int index) {
        // Index must be 0 to 3; other values throw ArrayIndexOutOfBoundsException.
        return this.neighboursCFG[index];
    }
}
