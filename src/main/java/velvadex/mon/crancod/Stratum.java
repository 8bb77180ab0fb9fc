/*
 * Holds the single stratum of forest plots and drives its analysis: it reads tree records, plot
 * geometry and species codings from files named after the parameter path, builds the plot list,
 * and runs non-spatial, spatial and correlation analyses over it. Most analysis steps loop over
 * the plots, let each plot compute its own values, then pool them into one of three analyser
 * objects as sums, means and standard errors. The analysers and the plot list are shared state.
 * The analysers must exist for the mode used, files must be read and species lists set up before
 * indices are computed, and the getters return what the last analysis stored.
 */
package velvadex.mon.crancod;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.Vector;

/**
 *
 * This class accumulates and analyses the collection of plots,
 * i.e. the forest stratum
 *
 * It implements the 'Singleton design pattern', i.e. there can be only one
 * instance of this class under all circumstances.
 *
 */
public class Stratum {

    // Composition with objects for spatial, non-spatial
    // and correlation analyses
    iSpatialAnalyser spatialAnalyser;
    /**
     * Created unconditionally by the constructor and by initialiseStratum, and used by the file
     * readers to report progress and problems to observers; every non-spatial delegate below fails
     * once deleteAnalysers has set it to null.
     */
    iNonSpatialAnalyser nonSpatialAnalyser;
    /**
     * Exists only when the stratum was built or reset with both spatial and corr true;
     * calculateCorrelationFunctions, calculateDijFunctions and analyseReplications call it without
     * a check, so those paths need that setting.
     */
    iCorrelationFunctionsAnalyser corrAnalyser;



    // Map containing information about species,
    // i.e. coding, names and colour

    private TreeMap<String, Vector<Comparable>> mapSpeciesCodings;

    // PlotList contains all forest plots of a stratum,
    // which can be rectangular or circular
    private ArrayList<Area2D> PlotList = new ArrayList<Area2D>();

    // Singleton pattern

    private static volatile Stratum uniqueInstance;

    /**
     * Builds the analysers according to the flags: non-spatial always, spatial only when spatial
     * is true, and correlation only when spatial and corr are both true, so corr has no effect for
     * a non-spatial stratum.
     */
    private Stratum(boolean spatial, boolean corr) {
        PlotList.clear();
        if(spatial) {
            spatialAnalyser = new cSpatialAnalyser();
            if(corr) corrAnalyser = new cCorrelationFunctionsAnalyser();
        }
        nonSpatialAnalyser = new cNonSpatialAnalyser();
    }

    // Method to be called to get an instance of this class
    public static Stratum getInstance(boolean spatial, boolean corr) {
        // Double-checked locking: the unsynchronised test avoids taking the lock once the instance
        // exists, and the volatile field makes the fully built instance visible to other threads.
        // The flags matter only on the first call; later calls return the existing instance
        // unchanged, so switching analysis mode has to go through initialiseStratum.
        if (uniqueInstance == null) {
            synchronized (Stratum.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new Stratum(spatial, corr);
                }
            }
        }
        return uniqueInstance;
    }

    // Reset for re-use of uniqueInstance in new analyses
    public void initialiseStratum(boolean spatial, boolean corr) {
        // Replaces the plot list with a fresh one and rebuilds analysers under the same flag rules
        // as the constructor. An analyser not selected by the flags is not reassigned, so one
        // created by an earlier call keeps its reference; the species map is also left as it was.
        PlotList = new ArrayList<Area2D>();
        PlotList.clear();
        if(spatial) {
            spatialAnalyser = new cSpatialAnalyser();
            if(corr) corrAnalyser = new cCorrelationFunctionsAnalyser();
        }
        nonSpatialAnalyser = new cNonSpatialAnalyser();
    }

    // Some methods to interact with NonSpatialAnalyser

    public int[] getSpeciesList() {
        // Non-spatial delegates return what the non-spatial analyser holds from the last analysis
        // run through this stratum; after deleteAnalysers they fail because the field is null.
        return nonSpatialAnalyser.getSpeciesList();
    }

    public int getSpeciesListSize() {
        return nonSpatialAnalyser.getSpeciesListSize();
    }

    public int getSpecies(int i) {
        return nonSpatialAnalyser.getSpecies(i);
    }

    public double getSPH(int i) {
        return nonSpatialAnalyser.getSPH(i);
    }

    // Some methods to interact with SpatialAnalyser

    public double getSPHStructS(int i, int j) {
        // Spatial delegates need a stratum set up with spatial true, since spatialAnalyser is
        // otherwise null.
        return spatialAnalyser.getSPHStructS(i, j);
    }

    public double getSPHStructP(int i, int j) {
        return spatialAnalyser.getSPHStructP(i, j);
    }

    public double getSPHStructTdThD(int i, int j) {
        return spatialAnalyser.getSPHStructTdThD(i, j);
    }

    public double getSPHStructD(int i, int j) {
        return spatialAnalyser.getSPHStructD(i, j);
    }

    public double getDg(int i) {
        return nonSpatialAnalyser.getDg(i);
    }

    public double getMaxDBH() {
        return nonSpatialAnalyser.getMaxDBH();
    }

    // Return the value for a DBH class

    public double getDBHdistributionValue(int i, int j) {
        return nonSpatialAnalyser.getDBHdistributionValue(i, j);
    }

    // Some methods related to the PlotList

    // Remove all plots
    public void clearPlotList() {
        // Empties the list but keeps the analysers and the species map, so the next readInputFile
        // starts from no plots; the garbage-collection request is only a hint to the JVM.
        PlotList.clear();
        System.gc();
    }

    // Remove the Analysers to free up memory
    public void deleteAnalysers() {
        // Drops all three analysers while leaving the plot list intact; any delegate or analysis
        // call after this fails on the null fields until initialiseStratum builds new ones.
        spatialAnalyser = null;
        nonSpatialAnalyser = null;
        corrAnalyser = null;
        System.gc();
    }

    // Return a shallow clone of the PlotList;
    // the individual plots are not cloned.
    public ArrayList clonePlotList() {
        // Callers can reorder or remove entries in the returned list without affecting the
        // stratum, but changes to a plot object show through both lists because the plot objects
        // are shared.
        return (ArrayList) PlotList.clone();
    }

    // Return the size of the PlotList
    public int getPlotListSize() {
        return PlotList.size();
    }

    // Return the PlotList (i.e. not a clone!)

    public ArrayList getPlotList() {
        // Every analysis loop and every save method iterates this same list, so a caller that adds
        // or removes elements here changes what the next analysis sees.
        return PlotList;
    }

    // Return the map containing the species information

    public TreeMap getMapSpeciesCodings() {
        // Null until readSpecies has run; keys are the number codes as strings and each value is
        // the six-slot vector that readSpecies fills.
        return mapSpeciesCodings;
    }

    // Return a reference to an individual plot

    public Area2D getPlot(int i) {
        // Index i follows insertion order, which for readInputFile is the order in which plot
        // numbers first appear in the .dat file.
        return PlotList.get(i);
    }

    // Add another plot to the PlotList

    public void add(Area2D plot) {
        // Appends without the plot-number check that readInputFile performs, so two plots with the
        // same number can end up in the list.
        PlotList.add(plot);
    }

    // Clone arrays

    public double[][] cloneDBH_distribution() {
        return nonSpatialAnalyser.cloneDBH_distribution();
    }

    public double[][][] cloneTDDistribution() {
        return spatialAnalyser.cloneTDDistribution();
    }

    public double[][][] cloneDistDistribution() {
        return spatialAnalyser.cloneDistDistribution();
    }

    public double[][][] cloneTDMeanDistribution() {
        return spatialAnalyser.cloneTDMeanDistribution();
    }

    public double[][] cloneUAIdistribution() {
        return spatialAnalyser.cloneUAIdistribution();
    }

    public double[][][] cloneMDIdistribution() {
        return spatialAnalyser.cloneMDIdistribution();
    }

    public double[][][] cloneMing1Distribution() {
        return spatialAnalyser.cloneMing1Distribution();
    }

    public double[][][] cloneDomDistribution() {
        return spatialAnalyser.cloneDomDistribution();
    }

    public double[][][] cloneMPIdistribution() {
        return spatialAnalyser.cloneMPIdistribution();
    }

    public double[][][] cloneMing1Domdistribution() {
        return spatialAnalyser.cloneMing1Domdistribution();
    }

    // Just pass on request for maximum distance
    // to SpatialAnalyser
    public double getMaxDistance(int i) {
        return spatialAnalyser.getMaxDistance(i);
    }

    // Just pass on request for SPH values
    // to NonSpatialAnalyser
    public double[] cloneSPH() {
        return nonSpatialAnalyser.cloneSPH();
    }

    // Routines returning values of spatial indices

    public double getClarkEvans(int i) {
        // Index i follows the layout built in calcClarkEvans: 0 for all species together, then the
        // correlation species in parameter order.
        return spatialAnalyser.getClarkEvans(i);
    }

    public double getDistanceMean(int i, int j) {
        return spatialAnalyser.getDistanceMean(i, j);
    }

    public double getDomMean(int i, int j) {
        return spatialAnalyser.getDomMean(i, j);
    }

    public double getMPImean(int i, int j) {
        return spatialAnalyser.getMPImean(i, j);
    }

    public double getMing1Mean(int i, int j) {
        return spatialAnalyser.getMing1Mean(i, j);
    }

    public double getTDmean(int i, int j) {
        return spatialAnalyser.getTDmean(i, j);
    }

    public double getTDMeanofMeans(int i, int j) {
        return spatialAnalyser.getTDMeanofMeans(i, j);
    }

    public double getUAImean(int i) {
        return spatialAnalyser.getUAImean(i);
    }

    public double getMDImean(int i, int j) {
        return spatialAnalyser.getMDImean(i, j);
    }

    /**
     * Pielou values use the same index layout as Clark-Evans and are set by calcPielou.
     */
    public double getPielou(int i) {
        return spatialAnalyser.getPielou(i);
    }

    // Some functions to make (some) variables from
    // the analysers accessible from non-spatial classes
    public double getBasalArea(int i) {
        return nonSpatialAnalyser.getBasalArea(i);
    }

    public double getSpeciesFreq(int i) {
        return nonSpatialAnalyser.getSpeciesFreq(i);
    }

    public iSpatialAnalyser getSpatialAnalyser() {
        // Gives callers direct access to the analyser, for example to register observers or read
        // results that Stratum does not forward.
        return spatialAnalyser;
    }

    public iNonSpatialAnalyser getNonSpatialAnalyser() {
        return nonSpatialAnalyser;
    }

    // Factory method for the Area2D class
    // The method constructs plots of type RectangularPlot
    // if the parameter type equals 0, a CircularPlot for 1 and 2
    // (with the flag set for 2), otherwise null.
    public Area2D createArea2D(int type) {
        if (type == 0) {
            return new RectangularPlot();
        } else if (type == 1) {
            return new CircularPlot(false);
        } else if (type == 2) {
            return new CircularPlot(true);
        } else {
            return null;
        }
    }

    // Read a CRANCOD input file into the stratum
    // This methods reads the data file line by line,
    // creates new plots and appends them to the plot list.
    public boolean readInputFile(Parameters param, int dimension) {
        // Each line holds one tree, with the plot number in the first column. Lines of the same
        // plot need not be adjacent, because existing plots are looked up by number. The list is
        // appended to, not reset, so reading again without clearPlotList merges the new trees into
        // plots with matching numbers. dimension carries the largest neighbour count needed and is
        // passed unchanged to readTree.
        boolean successful = false;
        // Any analysis mode other than 0 counts as spatial; the flag is passed to
        // initialiseTreeList for each new plot.
        boolean spatial = param.getAnalysisMode() != 0;

        String Line = "";
        Locale locale = param.getLocale();
        // The tree file name is the parameter path name plus ".dat"; a path name ending in
        // "stand1" is read from "stand1.dat".
        String filename = param.getPathName() + ".dat";

        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(filename)))) {

            while ((Line = in.readLine()) != null) {

                String[] Words = Util.returnVariables(Line);
                // The first field returned by Util.returnVariables must parse as an integer; a
                // line where it does not throws and ends the whole read through the catch below.
                int plotnr = Integer.parseInt(Words[0]);

                // Plot lookup is a linear scan of the list for every line, so a file of n trees
                // over p plots costs up to n times p comparisons.
                boolean exists = checkPlotExists(plotnr);
                Area2D plot;

                if (!exists) {
                    // The origin setting picks the plot shape through createArea2D; a value other
                    // than 0, 1 or 2 gives null, the following call throws, and the read is
                    // reported as failed.
                    plot = createArea2D(param.getOrigin());
                    // Spatial plots always get a correlation analyser: analyseReplications
                    // calculates correlation functions even with zero steps.
                    plot.initialiseTreeList(spatial, true);
                    plot.setNumber(plotnr);
                } else {
                    plot = Util.getExistingPlot(PlotList, plotnr);
                }
                // The tree is read into the plot before a new plot is added, so a line that fails
                // in readTree leaves its new plot out of the list, while plots completed from
                // earlier lines stay in it.
                plot.readTree(param, Words, dimension);
                if (!exists) {
                    PlotList.add(plot);
                }
            }
            in.close();
            // Messages are looked up in the MyResource bundle for the configured locale and sent
            // to observers of the non-spatial analyser, with false here and true on the failure
            // paths.
            Line = ResourceBundle.getBundle("MyResource", locale).getString("Input_file_read") + " ";
            nonSpatialAnalyser.notifyObservers(Line + filename + "." + "\n", false);

            successful = true;
        } catch (Exception e) {
            // Any exception, from a missing file to a malformed number, lands here; the method
            // then returns false, but the plots already added remain in the list.
            Line = ResourceBundle.getBundle("MyResource", locale).getString("Problem_input_file") + " ";
            nonSpatialAnalyser.notifyObservers(Line + "\n", true);
            successful = false;
        }
        return successful;
    }

    // Read the species file, named by appending
    // the extension ".species" to the path name.

    public void readSpeciesFile(Parameters param) {
        // readSpecies reports its own failures to observers, so the empty catch only keeps
        // exceptions from reaching analyse, which then goes on with whatever species map exists.
        try {
            String filename = param.getPathName() + ".species";
            readSpecies(filename, param);
        } catch (Exception e) {
        }
    }

    public void saveGeoFile(Parameters param, String suffix) {
        // The save methods pass the live plot list to the spatial analyser, so they need a spatial
        // stratum and write whatever the list holds at the time of the call.
        spatialAnalyser.saveGeoFile(PlotList, param, suffix);
    }


    public void saveDatFile(Parameters param, int origin, String suffix) {
        spatialAnalyser.saveDatFile(PlotList, param, origin, suffix);
    }


    public void saveEZNfile(Parameters param, double xshift, int origin, String suffix) {
        spatialAnalyser.saveEZNfile(PlotList, param, xshift, origin, suffix);
    }


    /**
     * Adds plot geometry to plots already read from the .dat file, so it has to run after
     * readInputFile; a line whose plot number is not in the list is skipped without notice.
     */
    public boolean readGeoFile(Parameters param) {
        boolean successful = false;

        String Line = "";
        Locale locale = param.getLocale();
        String filename = param.getPathName() + ".geo";

        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(filename)))) {

            while ((Line = in.readLine()) != null) {

                String[] Words = Util.returnVariables(Line);

                int plotnr = Integer.parseInt(Words[0]);

                boolean exists = checkPlotExists(plotnr);

                if (exists) {
                    Area2D plot = Util.getExistingPlot(PlotList, plotnr);
                    // Origin 0 means rectangular plots, whose geo line holds xmax, ymax and the
                    // centre coordinates; every other origin is read as circular with radius and
                    // centre. A plot whose class does not match the cast throws
                    // ClassCastException, which ends the read in the catch.
                    if (param.getOrigin() == 0) {
                        RectangularPlot xplot = (RectangularPlot) plot;
                        xplot.setXmax(Double.parseDouble(Words[1]));
                        xplot.setYmax(Double.parseDouble(Words[2]));
                        xplot.setCentreX(Double.parseDouble(Words[3]));
                        xplot.setCentreY(Double.parseDouble(Words[4]));
                        plot = xplot;
                    } else {
                        CircularPlot xplot = (CircularPlot) plot;
                        xplot.setRadius(Double.parseDouble(Words[1]));
                        xplot.setCentreX(Double.parseDouble(Words[2]));
                        xplot.setCentreY(Double.parseDouble(Words[3]));
                        plot = xplot;
                    }
                }
            }
            in.close();
            Line = ResourceBundle.getBundle("MyResource", locale).getString("Geo_file_read") + " ";
            nonSpatialAnalyser.notifyObservers(Line + filename + "." + "\n", false);

            successful = true;
        } catch (Exception e) {
            // Parse errors and short lines end the read here; plots updated before the failing
            // line keep their new geometry.
            Line = ResourceBundle.getBundle("MyResource", locale).getString("Problem_with_geo_in_file") + " ";
            nonSpatialAnalyser.notifyObservers(Line + "\n", true);
            successful = false;
        }
        return successful;
    }

    // For each plot in the PlotList,
    // initialise the representation factors
    public void initialiseRepFactors(Parameters param) {

        // Runs on every plot with the current parameters; analyse calls it right after reading,
        // before it tests whether the reads succeeded.
        for (int i = 0; i < PlotList.size(); i++) {
            Area2D plot = PlotList.get(i);
            plot.initialiseRepFactors(param);
        }
    }

    // Pass the PlotList on to the NonSpatialAnalyser
    public void analyseInputData() {
        // Same call that analyse makes directly; analyseReplications and
        // analyseReplicationsForIsis use this wrapper.
        nonSpatialAnalyser.analyseInputData(PlotList);
    }

    public void characteriseInputData(Parameters param) {
        // mapSpeciesCodings is null if readSpecies never ran, and after a failed read it is the
        // empty or partial map that readSpecies started.
        nonSpatialAnalyser.characteriseInputData(param, mapSpeciesCodings);
    }


    // Check whether a plot number already exists
    // during input of stand data
    public boolean checkPlotExists(int plotnr) {
        // The loop condition stops at the first match; with no plots the loop does not run and
        // false is returned.
        boolean exists = false;
        for (int i = 0; i < PlotList.size() && !exists; i++) {
            Area2D plot = PlotList.get(i);
            if (plot.getNumber() == plotnr) {
                exists = true;
            }
        }
        return exists;
    }

    public void calcPlotAreas() {
        // Stores in each plot the area it computes for itself; this needs the dimensions that
        // readGeoFile sets.
        for (int i = 0; i < PlotList.size(); i++) {
            Area2D plot = PlotList.get(i);
            plot.setArea(plot.calcAreaM2(0.0));
        }
    }

    // Compute simple means of species profiles, basal area,
    // standing-tree densities and species diversity
    // by looping through the plot list

    public void calcNonSpatialsPlotIndividually(Parameters param, boolean correlation) {
        // Sums and sums of squares of each plot-level index are accumulated here; the SD variables
        // start as sums of squares and are overwritten with the standard error of the mean once
        // all plots are seen.
        double xShannonSPH = 0.0;
        double xSDShannonSPH = 0.0;
        double xSpeciesProfile = 0.0;
        double xSDSpeciesProfile = 0.0;
        double xShannonBA = 0.0;
        double xSDShannonBA = 0.0;
        double xSimpsonSPH = 0.0;
        double xSDSimpsonSPH = 0.0;
        double xSimpsonBA = 0.0;
        double xSDSimpsonBA = 0.0;

        // Per-species accumulators are sized by the stratum species list, so index j matches
        // nonSpatialAnalyser.getSpecies(j).
        double[] xBA = new double[nonSpatialAnalyser.getSpeciesListSize()];
        double[] xSDBA = new double[nonSpatialAnalyser.getSpeciesListSize()];
        double[] xSPH = new double[nonSpatialAnalyser.getSpeciesListSize()];
        double[] xSDSPH = new double[nonSpatialAnalyser.getSpeciesListSize()];

        for (int i = 0; i < nonSpatialAnalyser.getSpeciesListSize(); i++) {
            xBA[i] = 0.0;
            xSDBA[i] = 0.0;
            xSPH[i] = 0.0;
            xSDSPH[i] = 0.0;
        }

        for (int i = 0; i < PlotList.size(); i++) {
            Area2D plot = PlotList.get(i);
            // Each plot first takes the stratum-wide height results, then computes its DBH
            // distribution against the stratum maximum DBH, then its own non-spatial indices,
            // which the getters below read.
            plot.updateHeightTreesAndR2(nonSpatialAnalyser.getHeightTreesEnBloc(), nonSpatialAnalyser.getR2EnBloc());
            plot.calcDBHdistribution(param, nonSpatialAnalyser.getMaxDBH());
            plot.calcNonSpatials(param, correlation);
            xShannonSPH += plot.getShannonSPH();
            xSDShannonSPH += Math.pow(plot.getShannonSPH(), 2);
            xSpeciesProfile += plot.getSpeciesProfile();
            xSDSpeciesProfile += Math.pow(plot.getSpeciesProfile(), 2);
            xShannonBA += plot.getShannonBA();
            xSDShannonBA += Math.pow(plot.getShannonBA(), 2);
            xSimpsonSPH += plot.getSimpsonSPH();
            xSDSimpsonSPH += Math.pow(plot.getSimpsonSPH(), 2);
            xSimpsonBA += plot.getSimpsonBA();
            xSDSimpsonBA += Math.pow(plot.getSimpsonBA(), 2);
            for (int j = 0; j < nonSpatialAnalyser.getSpeciesListSize(); j++) {
                // A plot lacking species j adds nothing to that species' sums, so its absence is
                // not counted as a zero.
                if (plot.findSpecies(nonSpatialAnalyser.getSpecies(j))) {
                    xBA[j] += plot.getBasalArea(j);
                    xSDBA[j] += Math.pow(plot.getBasalArea(j), 2);
                    xSPH[j] += plot.getSPH(j);
                    xSDSPH[j] += Math.pow(plot.getSPH(j), 2);
                }
            }
        }

        // Standard error of the mean from sums: sqrt((Σx² − (Σx)²/n) / (n(n−1))). For two plots
        // with values 2 and 4, Σx² = 20 and (Σx)²/n = 18, so 2/(2·1) = 1 and the result is 1. With
        // one plot the marker -999 is stored instead.
        if (PlotList.size() > 1) {
            xSDShannonSPH = Math.sqrt((xSDShannonSPH - Math.pow(xShannonSPH, 2) / (double) PlotList.size()) /
                    ((double) (PlotList.size() * (PlotList.size() - 1))));
        } else {
            xSDShannonSPH = -999;
        }
        nonSpatialAnalyser.setSDShannonSPH(xSDShannonSPH);

        if (PlotList.size() > 1) {
            xSDSpeciesProfile = Math.sqrt((xSDSpeciesProfile - Math.pow(xSpeciesProfile, 2) / (double) PlotList.size()) /
                    ((double) (PlotList.size() * (PlotList.size() - 1))));
        } else {
            xSDSpeciesProfile = -999;
        }
        nonSpatialAnalyser.setSDSpeciesProfile(xSDSpeciesProfile);

        if (PlotList.size() > 1) {
            xSDShannonBA = Math.sqrt((xSDShannonBA - Math.pow(xShannonBA, 2) / (double) PlotList.size()) /
                    ((double) (PlotList.size() * (PlotList.size() - 1))));
        } else {
            xSDShannonBA = -999;
        }
        nonSpatialAnalyser.setSDShannonBA(xSDShannonBA);

        if (PlotList.size() > 1) {
            xSDSimpsonSPH = Math.sqrt((xSDSimpsonSPH - Math.pow(xSimpsonSPH, 2) / (double) PlotList.size()) /
                    ((double) (PlotList.size() * (PlotList.size() - 1))));
        } else {
            xSDSimpsonSPH = -999;
        }
        nonSpatialAnalyser.setSDSimpsonSPH(xSDSimpsonSPH);

        if (PlotList.size() > 1) {
            xSDSimpsonBA = Math.sqrt((xSDSimpsonBA - Math.pow(xSimpsonBA, 2) / (double) PlotList.size()) /
                    ((double) (PlotList.size() * (PlotList.size() - 1))));
        } else {
            xSDSimpsonBA = -999;
        }
        nonSpatialAnalyser.setSDSimpsonBA(xSDSimpsonBA);

        // Per-species errors take n from getSpeciesPlotFreq, the number of plots holding the
        // species, matching the sums that skip plots without it; a species found on a single plot
        // gets -999.
        for (int i = 0; i < nonSpatialAnalyser.getSpeciesListSize(); i++) {
            if (PlotList.size() > 0) {
                if (nonSpatialAnalyser.getSpeciesPlotFreq(i) > 1) {
                    xSDBA[i] = Math.sqrt((xSDBA[i] - Math.pow(xBA[i], 2) / (double) nonSpatialAnalyser.getSpeciesPlotFreq(i)) /
                            ((double) (nonSpatialAnalyser.getSpeciesPlotFreq(i) * (nonSpatialAnalyser.getSpeciesPlotFreq(i) - 1))));
                } else {
                    xSDBA[i] = -999;
                }
                if (nonSpatialAnalyser.getSpeciesPlotFreq(i) > 1) {
                    xSDSPH[i] = Math.sqrt((xSDSPH[i] - Math.pow(xSPH[i], 2) / (double) nonSpatialAnalyser.getSpeciesPlotFreq(i)) /
                            ((double) (nonSpatialAnalyser.getSpeciesPlotFreq(i) * (nonSpatialAnalyser.getSpeciesPlotFreq(i) - 1))));
                } else {
                    xSDSPH[i] = -999;
                }
                nonSpatialAnalyser.setSDBA(i, xSDBA[i]);
                nonSpatialAnalyser.setSDSPH(i, xSDSPH[i]);
            }
        }
    }

    // Update height estimates for all trees in the stratum
    // after regression is completed
    public void updateHeightValues(Parameters param) {

        // Make sure species list is the same:
        // first entry 0 = all species, subsequent species according to correlation
        // functions
        int numberSpecies = param.getSpeciesForCorrSize() + 1;
        // Index 0 stands for all species pooled, followed by the correlation species; e.g.
        // correlation species 12 and 7 give the list {0, 12, 7}, and speciesX below indexes this
        // layout.
        int[] xSpeciesList = new int[numberSpecies];

        xSpeciesList[0] = 0;

        for (int i = 0; i < param.getSpeciesForCorrSize(); i++) {
            xSpeciesList[i + 1] = param.getSpeciesForCorr(i);
        }

        // The composite iterator walks the plots and the elements below them; only elements that
        // are iTree instances get a height.
        CompositeIterator it = new CompositeIterator(PlotList.iterator());

        int choice = param.getHeightCurve();

        boolean variation = param.getHeightVariation();

        // Standard errors are computed before the loop because the variation branch reads
        // getStandardError for each tree.
        nonSpatialAnalyser.calcStandardErrorHeightRegression(PlotList, param);

        while (it.hasNext()) {
            myIterator analysable = (myIterator) it.next();
            if (analysable instanceof iTree) {
                iTree tree = (iTree) analysable;
                Util.ExtSpeciesToIntSpecies(tree.getSpecies(), nonSpatialAnalyser.getSpeciesList());
                // A result of -1 means the tree's species is not in the correlation list, so the
                // pooled regression at index 0 is used.
                int speciesX = Util.ExtSpeciesToIntSpecies(tree.getSpecies(), xSpeciesList);

                int xspecies = 0;

                double height = 0.0;

                if (speciesX > -1) {

                    // A species-specific curve is used only with more than 4 height trees and R²
                    // above 0.4; e.g. exactly 4 trees, or R² of 0.35, falls back to index 0.
                    if(nonSpatialAnalyser.getHeightTrees(speciesX)>4 && nonSpatialAnalyser.getR2(speciesX) > 0.4) {
                        xspecies = speciesX;
                    } else {
                        xspecies = 0;
                    }

                } else {
                    xspecies = 0;
                }

                // With variation on, a deviate from Numeric.gasdev scaled by the regression's
                // standard error is added, so repeated runs can give different heights.
                if (variation) {
                    height = nonSpatialAnalyser.calcHeight(choice, xspecies, tree.getDBH()) +
                            nonSpatialAnalyser.getStandardError(xspecies) * Numeric.gasdev(param);
                } else {
                    height = nonSpatialAnalyser.calcHeight(choice, xspecies, tree.getDBH());
                }

                // Estimates of 1.0 or less are stored as 0.0; a curve value of 0.8 for a small
                // tree becomes 0.0.
                if (height > 1.0) {
                    tree.setHeightEst(height);
                } else {
                    tree.setHeightEst(0.0);
                }
            }
        }
    }

    // The method reads the species information from a tab-separated file
    // into species maps.
    // The map allows some flexibility in the ordering of columns inside the file,
    // but the headings have to be spelled exactly as follows.
    // An unknown heading is reported to the observers as a problem with the species file.

    // Species file column headings:
    // NC (Number Code): number code, related to tree list in .DAT
    // LC (Letter Code): letter code
    // CN (Common Name): common name
    // BN (Botanical Name): botanical name
    // C (Colour): colour definition in RGB format separated with '-'

    public final void readSpecies(String sFilename, Parameters param) throws Exception {

        int iRow = 1;

        // Column positions come from the header row; a heading absent from the file leaves its
        // index at this starting value.
        int iNC = 5;
        int iLC = 5;
        int iCN = 5;
        int iBN = 5;
        int iC = 5;

        // The map is replaced before the file is opened, so a failed read leaves an empty or
        // partial map rather than the previous one.
        mapSpeciesCodings = new TreeMap<String, Vector<Comparable>>();
        try (BufferedReader f = new BufferedReader(new InputStreamReader(new FileInputStream(sFilename)))) {

            // An empty file makes readLine return null and the split throws, which the general
            // catch reports as a species-file problem.
            String sRow = f.readLine();
            String[] sWords = sRow.split("\t");
            int iWordsLength = sWords.length;
            // Both the short and the long heading are accepted; a header "NC\tCN\tC" sets iNC 0,
            // iCN 1 and iC 2. Any other text, including an empty heading between two tabs, aborts
            // through the IOException before any row is read.
            for (int i = 0; i < iWordsLength; i++) {
                if (sWords[i].equals("NC") || sWords[i].equals("Number Code")) {
                    iNC = i;
                } else if (sWords[i].equals("LC") || sWords[i].equals("Letter Code")) {
                    iLC = i;
                } else if (sWords[i].equals("CN") || sWords[i].equals("Common Name")) {
                    iCN = i;
                } else if (sWords[i].equals("BN") || sWords[i].equals("Botanical Name")) {
                    iBN = i;
                } else if (sWords[i].equals("C") || sWords[i].equals("Colour")) {
                    iC = i;
                } else {
                    throw new IOException();
                }
            }

            while ((sRow = f.readLine()) != null) {
                // Each row yields six slots: 0 letter code, 1 common name, 2 botanical name, 3 to
                // 5 the red, green and blue parts; slots start as empty strings so columns not in
                // the file stay empty.
                Vector<Comparable> vSpeciesCodings = new Vector<Comparable>(6);
                for (int i = 0; i < 6; i++) {
                    vSpeciesCodings.add(i, "");
                }
                sWords = sRow.split("\t");
                // Presence is tested against the header's column count, not the row's, so a row
                // shorter than the header throws and ends reading, keeping the rows stored so far.
                if (iLC < iWordsLength) {
                    vSpeciesCodings.set(0, sWords[iLC]);
                }
                if (iCN < iWordsLength) {
                    vSpeciesCodings.set(1, sWords[iCN]);
                }
                if (iBN < iWordsLength) {
                    vSpeciesCodings.set(2, sWords[iBN]);
                }
                if (iC < iWordsLength) {
                    // The colour cell is split on '-', so "120-200-80" gives "120", "200" and
                    // "80", stored as strings; fewer than three parts throws.
                    String[] sRGB = sWords[iC].split("-");
                    vSpeciesCodings.set(3, sRGB[0]);
                    vSpeciesCodings.set(4, sRGB[1]);
                    vSpeciesCodings.set(5, sRGB[2]);
                } else {
                    // Without a colour column the RGB slots hold Integer zeros instead of strings,
                    // so readers of the map see either type depending on the file.
                    vSpeciesCodings.set(3, new Integer(0));
                    vSpeciesCodings.set(4, new Integer(0));
                    vSpeciesCodings.set(5, new Integer(0));
                }
                iRow++;
                // The number code string is the key: a repeated code replaces the earlier row, and
                // ordering is by string, so "10" sorts before "2".
                mapSpeciesCodings.put(sWords[iNC], vSpeciesCodings);
            }
            f.close();
            Locale locale = param.getLocale();
            String Line = ResourceBundle.getBundle("MyResource", locale).getString("Species_file_read") + " ";
            nonSpatialAnalyser.notifyObservers(Line + sFilename + "." + "\n", false);
        } catch (IOException e) {
            Locale locale = param.getLocale();
            String dummy = ResourceBundle.getBundle("MyResource", locale).getString("Problem_with_species_file") + " ";
            nonSpatialAnalyser.notifyObservers(dummy + "\n", true);
        } catch (Exception e) {
            Locale locale = param.getLocale();
            String dummy = ResourceBundle.getBundle("MyResource", locale).getString("Problem_with_species_file") + " ";
            nonSpatialAnalyser.notifyObservers(dummy + "\n", true);
        }
    }

    // Calculate correlation functions averaged over all plots

    public void calculateCorrelationFunctions(Parameters param) {

        // m is the number of distance steps; every per-step array below has this length, and with
        // m = 0 only the scalar values are pooled.
        int m = param.getNumberSteps();

        int restrSpeciesListLength = param.getSpeciesForCorrSize();
        // At most three restricted species are handled, giving the pairs 11, 12, 22, 13, 23 and
        // 33; five correlation species still only fill pairs among the first three.
        if (restrSpeciesListLength > 3) {
            restrSpeciesListLength = 3;
        }

        int[] counterG = new int[m];
        int[] counterXk = new int[m];
        int[] counterXm = new int[m];
        int[] counterXv = new int[m];
        int[] counterXl = new int[m];
        int[] counter11 = new int[m];
        int[] counter12 = new int[m];
        int[] counter22 = new int[m];
        int[] counter13 = new int[m];
        int[] counter23 = new int[m];
        int[] counter33 = new int[m];

        for (int i = 0; i < m; i++) {
            counterG[i] = 0;
            counterXk[i] = 0;
            counterXm[i] = 0;
            counterXv[i] = 0;
            counterXl[i] = 0;
            if (restrSpeciesListLength > 0) {
                counter11[i] = 0;
            }
            if (restrSpeciesListLength > 1) {
                counter12[i] = 0;
                counter22[i] = 0;
            }
            if (restrSpeciesListLength > 2) {
                counter13[i] = 0;
                counter23[i] = 0;
                counter33[i] = 0;
            }
        }

        // Scalar sums are reset before accumulation so values from an earlier call on the same
        // analyser are not added to.
        corrAnalyser.setDm11(0.0);
        corrAnalyser.setDm12(0.0);
        corrAnalyser.setDm22(0.0);
        corrAnalyser.setDm13(0.0);
        corrAnalyser.setDm23(0.0);
        corrAnalyser.setDm33(0.0);
        corrAnalyser.setZm(0.0);
        corrAnalyser.setSS(0.0);
        corrAnalyser.setTau(0.0);
        corrAnalyser.setTauRipley(0.0);

        corrAnalyser.initialiseCorrelationFunctions(param);

        for (int i = 0; i < PlotList.size(); i++) {

            Area2D plot = PlotList.get(i);

            // Each plot computes its own functions first; the stratum then adds them up.
            plot.calculateCorrelationFunctions(param);

            if (restrSpeciesListLength > 0) {
                corrAnalyser.setDm11(corrAnalyser.getDm11() + plot.getDm11());
            }
            if (restrSpeciesListLength > 1) {
                corrAnalyser.setDm12(corrAnalyser.getDm12() + plot.getDm12());
                corrAnalyser.setDm22(corrAnalyser.getDm22() + plot.getDm22());
            }
            if (restrSpeciesListLength > 2) {
                corrAnalyser.setDm13(corrAnalyser.getDm13() + plot.getDm13());
                corrAnalyser.setDm23(corrAnalyser.getDm23() + plot.getDm23());
                corrAnalyser.setDm33(corrAnalyser.getDm33() + plot.getDm33());
            }
            // Zm, SS, Tau and TauRipley are summed over every plot and later divided by the plot
            // count, unlike the per-step functions.
            corrAnalyser.setZm(corrAnalyser.getZm() + plot.getZm());
            corrAnalyser.setSS(corrAnalyser.getSS() + plot.getSS());
            corrAnalyser.setTau(corrAnalyser.getTau() + plot.getTau());
            corrAnalyser.setTauRipley(corrAnalyser.getTauRipley() + plot.getTauRipley());

            for (int j = 0; j < m; j++) {
                // A negative value at step j is left out of both sum and count; G values 1.2, -1.0
                // and 0.8 from three plots give sum 2.0, count 2 and mean 1.0.
                if (plot.getG(j) >= 0.0) {
                    corrAnalyser.setG(j, corrAnalyser.getG(j) + plot.getG(j));
                    counterG[j]++;
                }
                if (plot.getXk(j) >= 0.0) {
                    corrAnalyser.setXk(j, corrAnalyser.getXk(j) + plot.getXk(j));
                    counterXk[j]++;
                }
                if (plot.getXm(j) >= 0.0) {
                    corrAnalyser.setXm(j, corrAnalyser.getXm(j) + plot.getXm(j));
                    counterXm[j]++;
                }
                if (plot.getXv(j) >= 0.0) {
                    corrAnalyser.setXv(j, corrAnalyser.getXv(j) + plot.getXv(j));
                    counterXv[j]++;
                }
                if (plot.getXl(j) >= 0.0) {
                    corrAnalyser.setXl(j, corrAnalyser.getXl(j) + plot.getXl(j));
                    counterXl[j]++;
                }
                if (restrSpeciesListLength > 0) {
                    // For species pairs the G term is added under the X test, so X and G share one
                    // counter per step.
                    if (plot.getX11(j) >= 0.0) {
                        corrAnalyser.setX11(j, corrAnalyser.getX11(j) + plot.getX11(j));
                        corrAnalyser.setG11(j, corrAnalyser.getG11(j) + plot.getG11(j));
                        counter11[j]++;
                    }
                }
                if (restrSpeciesListLength > 1) {
                    if (plot.getX12(j) >= 0.0) {
                        corrAnalyser.setX12(j, corrAnalyser.getX12(j) + plot.getX12(j));
                        corrAnalyser.setG12(j, corrAnalyser.getG12(j) + plot.getG12(j));
                        counter12[j]++;
                    }
                    if (plot.getX22(j) >= 0.0) {
                        corrAnalyser.setX22(j, corrAnalyser.getX22(j) + plot.getX22(j));
                        corrAnalyser.setG22(j, corrAnalyser.getG22(j) + plot.getG22(j));
                        counter22[j]++;
                    }
                }
                if (restrSpeciesListLength > 2) {
                    if (plot.getX13(j) >= 0.0) {
                        corrAnalyser.setX13(j, corrAnalyser.getX13(j) + plot.getX13(j));
                        corrAnalyser.setG13(j, corrAnalyser.getG13(j) + plot.getG13(j));
                        counter13[j]++;
                    }
                    if (plot.getX23(j) >= 0.0) {
                        corrAnalyser.setX23(j, corrAnalyser.getX23(j) + plot.getX23(j));
                        corrAnalyser.setG23(j, corrAnalyser.getG23(j) + plot.getG23(j));
                        counter23[j]++;
                    }
                    if (plot.getX33(j) >= 0.0) {
                        corrAnalyser.setX33(j, corrAnalyser.getX33(j) + plot.getX33(j));
                        corrAnalyser.setG33(j, corrAnalyser.getG33(j) + plot.getG33(j));
                        counter33[j]++;
                    }
                }
            }
        }

        // Averaging and rescaling

        for (int i = 0; i < m; i++) {
            // Each step's sum is divided by the number of plots that contributed to that step,
            // turning the totals into means.
            corrAnalyser.setG(i, corrAnalyser.getG(i) / counterG[i]);
            corrAnalyser.setXk(i, corrAnalyser.getXk(i) / counterXk[i]);
            corrAnalyser.setXm(i, corrAnalyser.getXm(i) / counterXm[i]);
            corrAnalyser.setXv(i, corrAnalyser.getXv(i) / counterXv[i]);
            corrAnalyser.setXl(i, corrAnalyser.getXl(i) / counterXl[i]);
            if (restrSpeciesListLength > 0) {
                corrAnalyser.setX11(i, corrAnalyser.getX11(i) / counter11[i]);
                corrAnalyser.setG11(i, corrAnalyser.getG11(i) / counter11[i]);
            }
            if (restrSpeciesListLength > 1) {
                corrAnalyser.setX12(i, corrAnalyser.getX12(i) / counter12[i]);
                corrAnalyser.setX22(i, corrAnalyser.getX22(i) / counter22[i]);
                corrAnalyser.setG12(i, corrAnalyser.getG12(i) / counter12[i]);
                corrAnalyser.setG22(i, corrAnalyser.getG22(i) / counter22[i]);
            }
            if (restrSpeciesListLength > 2) {
                corrAnalyser.setX13(i, corrAnalyser.getX13(i) / counter13[i]);
                corrAnalyser.setX23(i, corrAnalyser.getX23(i) / counter23[i]);
                corrAnalyser.setX33(i, corrAnalyser.getX33(i) / counter33[i]);
                corrAnalyser.setG13(i, corrAnalyser.getG13(i) / counter13[i]);
                corrAnalyser.setG23(i, corrAnalyser.getG23(i) / counter23[i]);
                corrAnalyser.setG33(i, corrAnalyser.getG33(i) / counter33[i]);
            }
        }
        if (restrSpeciesListLength > 0) {
            corrAnalyser.setDm11(corrAnalyser.getDm11() / PlotList.size());
        }
        if (restrSpeciesListLength > 1) {
            corrAnalyser.setDm12(corrAnalyser.getDm12() / PlotList.size());
            corrAnalyser.setDm22(corrAnalyser.getDm22() / PlotList.size());
        }
        if (restrSpeciesListLength > 2) {
            corrAnalyser.setDm13(corrAnalyser.getDm13() / PlotList.size());
            corrAnalyser.setDm23(corrAnalyser.getDm23() / PlotList.size());
            corrAnalyser.setDm33(corrAnalyser.getDm33() / PlotList.size());
        }
        // Scalars are divided by the full plot count, including plots whose per-step values were
        // skipped.
        corrAnalyser.setZm(corrAnalyser.getZm() / PlotList.size());
        corrAnalyser.setSS(corrAnalyser.getSS() / PlotList.size());
        corrAnalyser.setTau(corrAnalyser.getTau() / PlotList.size());
        corrAnalyser.setTauRipley(corrAnalyser.getTauRipley() / PlotList.size());
    }

    // Calculate Dij functions averaged over all plots
    public void calculateDijFunctions(Parameters param) {

        // Same pooling scheme as calculateCorrelationFunctions, but for nine ordered species
        // pairs: 12 and 21, 13 and 31, 23 and 32 are kept apart, alongside 11, 22 and 33.
        int m = param.getNumberSteps();

        int restrSpeciesListLength = param.getSpeciesForCorrSize();
        if (restrSpeciesListLength > 3) {
            restrSpeciesListLength = 3;
        }

        int[] counter11 = new int[m];
        int[] counter12 = new int[m];
        int[] counter21 = new int[m];
        int[] counter22 = new int[m];
        int[] counter13 = new int[m];
        int[] counter31 = new int[m];
        int[] counter23 = new int[m];
        int[] counter32 = new int[m];
        int[] counter33 = new int[m];

        for (int i = 0; i < m; i++) {
            if (restrSpeciesListLength > 0) {
                counter11[i] = 0;
            }
            if (restrSpeciesListLength > 1) {
                counter12[i] = 0;
                counter21[i] = 0;
                counter22[i] = 0;
            }
            if (restrSpeciesListLength > 2) {
                counter13[i] = 0;
                counter31[i] = 0;
                counter23[i] = 0;
                counter32[i] = 0;
                counter33[i] = 0;
            }
        }

        // The M values are one number per plot; they are summed here and divided by the plot count
        // at the end.
        corrAnalyser.setM11(0.0);
        corrAnalyser.setM12(0.0);
        corrAnalyser.setM21(0.0);
        corrAnalyser.setM22(0.0);
        corrAnalyser.setM13(0.0);
        corrAnalyser.setM31(0.0);
        corrAnalyser.setM23(0.0);
        corrAnalyser.setM32(0.0);
        corrAnalyser.setM33(0.0);

        corrAnalyser.initialiseDijFunctions(param);

        for (int i = 0; i < PlotList.size(); i++) {

            Area2D plot = PlotList.get(i);

            plot.calculateDijFunctions(param);

            if (restrSpeciesListLength > 0) {
                corrAnalyser.setM11(corrAnalyser.getM11() + plot.getM11());
            }
            if (restrSpeciesListLength > 1) {
                corrAnalyser.setM12(corrAnalyser.getM12() + plot.getM12());
                corrAnalyser.setM21(corrAnalyser.getM21() + plot.getM21());
                corrAnalyser.setM22(corrAnalyser.getM22() + plot.getM22());
            }
            if (restrSpeciesListLength > 2) {
                corrAnalyser.setM13(corrAnalyser.getM13() + plot.getM13());
                corrAnalyser.setM31(corrAnalyser.getM31() + plot.getM31());
                corrAnalyser.setM23(corrAnalyser.getM23() + plot.getM23());
                corrAnalyser.setM32(corrAnalyser.getM32() + plot.getM32());
                corrAnalyser.setM33(corrAnalyser.getM33() + plot.getM33());
            }
            for (int j = 0; j < m; j++) {
                if (restrSpeciesListLength > 0) {
                    // Only non-negative D values count toward the per-step mean, as for the
                    // correlation functions.
                    if (plot.getD11(j) >= 0.0) {
                        corrAnalyser.setD11(j, corrAnalyser.getD11(j) + plot.getD11(j));
                        counter11[j]++;
                    }
                }
                if (restrSpeciesListLength > 1) {
                    if (plot.getD12(j) >= 0.0) {
                        corrAnalyser.setD12(j, corrAnalyser.getD12(j) + plot.getD12(j));
                        counter12[j]++;
                    }
                    if (plot.getD21(j) >= 0.0) {
                        corrAnalyser.setD21(j, corrAnalyser.getD21(j) + plot.getD21(j));
                        counter21[j]++;
                    }
                    if (plot.getD22(j) >= 0.0) {
                        corrAnalyser.setD22(j, corrAnalyser.getD22(j) + plot.getD22(j));
                        counter22[j]++;
                    }
                }
                if (restrSpeciesListLength > 2) {
                    if (plot.getD13(j) >= 0.0) {
                        corrAnalyser.setD13(j, corrAnalyser.getD13(j) + plot.getD13(j));
                        counter13[j]++;
                    }
                    if (plot.getD31(j) >= 0.0) {
                        corrAnalyser.setD31(j, corrAnalyser.getD31(j) + plot.getD31(j));
                        counter31[j]++;
                    }
                    if (plot.getD23(j) >= 0.0) {
                        corrAnalyser.setD23(j, corrAnalyser.getD23(j) + plot.getD23(j));
                        counter23[j]++;
                    }
                    if (plot.getD32(j) >= 0.0) {
                        corrAnalyser.setD32(j, corrAnalyser.getD32(j) + plot.getD32(j));
                        counter32[j]++;
                    }
                    if (plot.getD33(j) >= 0.0) {
                        corrAnalyser.setD33(j, corrAnalyser.getD33(j) + plot.getD33(j));
                        counter33[j]++;
                    }
                }
            }
        }

        // Averaging and rescaling

        for (int i = 0; i < m; i++) {
            if (restrSpeciesListLength > 0) {
                corrAnalyser.setD11(i, corrAnalyser.getD11(i) / counter11[i]);
            }
            if (restrSpeciesListLength > 1) {
                corrAnalyser.setD12(i, corrAnalyser.getD12(i) / counter12[i]);
                corrAnalyser.setD22(i, corrAnalyser.getD22(i) / counter22[i]);
                corrAnalyser.setD21(i, corrAnalyser.getD21(i) / counter21[i]);
            }
            if (restrSpeciesListLength > 2) {
                corrAnalyser.setD13(i, corrAnalyser.getD13(i) / counter13[i]);
                corrAnalyser.setD23(i, corrAnalyser.getD23(i) / counter23[i]);
                corrAnalyser.setD33(i, corrAnalyser.getD33(i) / counter33[i]);
                corrAnalyser.setD31(i, corrAnalyser.getD31(i) / counter31[i]);
                corrAnalyser.setD32(i, corrAnalyser.getD32(i) / counter32[i]);
            }
        }
        if (restrSpeciesListLength > 0) {
            // M values are averaged over all plots, regardless of how many plots contributed at
            // each step.
            corrAnalyser.setM11(corrAnalyser.getM11() / PlotList.size());
        }
        if (restrSpeciesListLength > 1) {
            corrAnalyser.setM12(corrAnalyser.getM12() / PlotList.size());
            corrAnalyser.setM21(corrAnalyser.getM21() / PlotList.size());
            corrAnalyser.setM22(corrAnalyser.getM22() / PlotList.size());
        }
        if (restrSpeciesListLength > 2) {
            corrAnalyser.setM13(corrAnalyser.getM13() / PlotList.size());
            corrAnalyser.setM31(corrAnalyser.getM31() / PlotList.size());
            corrAnalyser.setM23(corrAnalyser.getM23() / PlotList.size());
            corrAnalyser.setM32(corrAnalyser.getM32() / PlotList.size());
            corrAnalyser.setM33(corrAnalyser.getM33() / PlotList.size());
        }

    }


    /**
     * Undoes the reflected copies that calcIndividualDistances builds; it acts only for edge
     * correction 2 with origin 0 and casts every plot, relying on createArea2D producing
     * rectangular plots for origin 0.
     */
    public void removeReflection(Parameters param) {
// Remove the reflection of rectangular plots
// if reflection edge correction is used

        if (param.getEdgeCorrection() == 2 && param.getOrigin() == 0) {
            for (int i = 0; i < PlotList.size(); i++) {
                Area2D plot = PlotList.get(i);
                RectangularPlot pl = (RectangularPlot) plot;
                pl.removeReflection();
                plot = pl;
            }
        }

    }


    /**
     * Runs a full analysis of one stratum: read files, set up species and heights, compute
     * non-spatial results, then in spatial mode structural indices and, when enabled, correlation
     * functions, saving results along the way. Each step depends on the state left by the one
     * before, so the order below matters.
     */
    public void analyse(Parameters param, ProtocolInternalFrame protocol) {

        // Correlation functions run only with a positive number of steps, step width and kernel
        // width; 20 steps with a kernel width of 0.0 disables them.
        boolean corr = param.getNumberSteps() > 0 && param.getStepWidth() > 0.0 && param.getKernelWidth() > 0.0;

        // Register the protocol observer if protocol writing is enabled
        if(param.getWriteProtocol()) {
            // Observers are registered only for analysers that this run uses, and only when
            // protocol writing is on.
            nonSpatialAnalyser.registerObserver(protocol);
            if (param.getAnalysisMode() != 0) {
                spatialAnalyser.registerObserver(protocol);
                if (corr) {
                    corrAnalyser.registerObserver(protocol);
                }
            }
        }

        // The screen map is wanted when both visualisation dimensions are positive and the mode is
        // spatial; it forces the per-plot statistics below even for a single plot.
        boolean visualisation = param.getDimensionVisX() > 0.0 &&
                param.getDimensionVisY() > 0.0 && param.getAnalysisMode() != 0;

        // Neighbour arrays are sized for the largest neighbour count any index needs; settings 4,
        // 3, 4, 6 and 8 give dimension 8.
        int dimension = Math.max(param.getNeighbourPosition(), param.getNeighbourSpecies());
        dimension = Math.max(dimension, param.getNeighbourTdThD());
        dimension = Math.max(dimension, param.getNeighbourDimension());
        dimension = Math.max(dimension, param.getMaxNeighbour());

        Locale locale = param.getLocale();
        String Text = ResourceBundle.getBundle("MyResource", locale).getString("Analysis");
        Text = Util.writeHeadingProtocolFile(Text);
        nonSpatialAnalyser.notifyObservers(Text, false);

        // Both readers run even when the first fails, so both report to the protocol; the analysis
        // itself proceeds only if both succeeded.
        boolean readSuccessful = readInputFile(param, dimension);
        boolean xreadSuccessful = readGeoFile(param);
        readSuccessful = readSuccessful && xreadSuccessful;

        // Representation factors are set before the success test, so even after a failed read the
        // plots in the list are initialised.
        initialiseRepFactors(param);

        if (readSuccessful) {
            // A failed species file is reported but does not stop the analysis; later steps
            // receive a null, empty or partial map.
            readSpeciesFile(param);

            // Runs before initialiseSpeciesList, which hands the analyser's species list to each
            // plot.
            nonSpatialAnalyser.analyseInputData(PlotList);
            nonSpatialAnalyser.characteriseInputData(param, mapSpeciesCodings);

            // Areas are computed after readGeoFile has stored the plot dimensions.
            calcPlotAreas();

            initialiseSpeciesList(param);

            nonSpatialAnalyser.getHeightRegressionStarted(param);

            // The quality check's result replaces the regression's return value, so heights are
            // updated, and the height pass of the structural indices enabled, only when the fit
            // passes that check.
            boolean successful = nonSpatialAnalyser.calcHeightRegression(PlotList, param);
            successful = nonSpatialAnalyser.evaluateHeightRegressionQuality();
            if (successful) {
                updateHeightValues(param);
            }

            initialisePlotsForScreenMap(param);

            nonSpatialAnalyser.calcDBHdistribution(PlotList, param);

            nonSpatialAnalyser.calcNonSpatials(PlotList, param, successful);

            // Spatial results need the species list and frequencies from the non-spatial analysis,
            // so they are copied across first.
            if (param.getAnalysisMode() != 0) {

                spatialAnalyser.setSpeciesList(nonSpatialAnalyser.getSpeciesList());
                spatialAnalyser.setSpeciesFreq(nonSpatialAnalyser.getTotalSpeciesFreq());

                calcAllStructuralIndices(param, successful, protocol);
                // Runs after calcAllStructuralIndices has restored the neighbour definition on
                // param, which the buffer case reads.
                resetRepFactorstoParam(param);

                spatialAnalyser.calcTreeStruct1(PlotList, param);

                spatialAnalyser.saveStratumFiles(PlotList, param, successful, "org", mapSpeciesCodings, PlotList.size());

                // Per-tree output is not written under reflection edge correction (2).
                if (param.getEdgeCorrection() != 2) {
                    spatialAnalyser.saveIndividualTreeFile(PlotList, param, successful, "org");
                }
            }

            nonSpatialAnalyser.calcStemLeaf(PlotList, param);

            // Per-plot statistics and their standard errors are computed only with more than one
            // plot or when the screen map is wanted.
            if (PlotList.size() > 1 || visualisation) {
                calcNonSpatialsPlotIndividually(param, successful);
            }

            nonSpatialAnalyser.saveStratumFiles(PlotList, param, successful, "org", mapSpeciesCodings, PlotList.size());

            if (param.getAnalysisMode() != 0) {
                // corrAnalyser exists only if the stratum was set up with corr true, which has to
                // agree with the corr flag computed above.
                if (corr) {

                    // Calculate correlation functions

                    corrAnalyser.setSpeciesList(nonSpatialAnalyser.getSpeciesList());
                    corrAnalyser.setSpeciesFreq(nonSpatialAnalyser.getTotalSpeciesFreq());

                    calculateCorrelationFunctions(param);

                    corrAnalyser.writeCorrelationFunctions(param, "org");

                }
            }
        }
    }

    /**
     * Computes per-tree structural indices on every plot, then pools them into stratum
     * distributions in the spatial analyser. Neighbours are found first, and reflections are
     * removed only after all per-tree indices, which are computed with the reflected plots in
     * place.
     */
    public void calcAllStructuralIndices(Parameters param, boolean successful, ProtocolInternalFrame protocol) {

        calcIndividualDistances(param, protocol);
        calcIndividualMinglingIndices(param);

        // Calculation of differentiation, dominance and product indices
        // accepting all species or individuals of the same species.

        int end = 1;
        // end is 2 only when heights are usable, adding an "h" pass on heights after the "d" pass
        // on diameters.
        if(successful) end = 2;
        // The neighbour definition is run for 0 and, if set to 1 or more, also for 1; a setting of
        // 0 gives one pass, while 1 or 3 give two.
        int loop = param.getDefNeighbourSpec() + 1;
        if(loop > 2)loop = 2;
        // The caller's setting is saved because the loop overwrites it on param.
        int cofioSpeciesDef = param.getDefNeighbourSpec();

        for(int i = 0; i < loop; i++) {

            // Set the parameter for same species neighbour definition
            param.setDefNeighbourSpec(i);

            for(int j = 0; j < end; j++) {

                String suffix = "d";

                if(j == 1) suffix = "h";

                calcIndividualDominanceIndices(param, suffix);

                calcIndividualDiffGroupIndices(param, suffix);

                calcIndividualDifferentiationIndices(param, suffix);

                calcIndividualMarkProductIndex(param, suffix);
            }

            // UAI and MDI take no attribute, so they run once per neighbour definition rather than
            // once per attribute.
            calcIndividualUAIIndices(param);

            calcIndividualMDIIndices(param);

            // Calculation of mingling and dominance indices
            // if the survey and dimension neighbours agree
            // or the edge correction differs from 4
            if(param.getNeighbourSpecies() == param.getNeighbourDimension() ||
                    param.getEdgeCorrection() != 4) {
                calcIndividualMinglingDominanceIndices(param);
            }

            // Edge corrections above 3 run the minus-sampling check for each neighbour definition
            // i.
            if(param.getEdgeCorrection() > 3)
                spatialAnalyser.checkMinusSamplingNeighbourDependent(PlotList, 1, 0, param.getEdgeCorrection(), i);
        }

        // Restored so that later steps and the caller see the original neighbour definition.
        param.setDefNeighbourSpec(cofioSpeciesDef);

        calcClarkEvans(param);

        calcPielou(param);

        removeReflection(param);

        // Stratum distributions are built after reflections are gone, from the per-tree values
        // stored on each plot.
        spatialAnalyser.calcDistanceDistribution(PlotList, param);

        spatialAnalyser.calcMinglingDistribution(PlotList, param);

        spatialAnalyser.calcMinglingExpectationValues(param);

        // Distributions of dominance and differentiation,
        // for diameter ("d") and, if available, height ("h")

        for(int j = 0; j < end; j++) {

            String suffix = "d";
            if(j == 1) suffix = "h";

            spatialAnalyser.calcDomDistribution(PlotList, param, suffix);

            spatialAnalyser.calcTDMeanDistribution(PlotList, param, suffix);

            spatialAnalyser.calcTDistribution(PlotList, param, suffix);

            spatialAnalyser.calcDiffExpectationValues(PlotList, suffix, param);

        }

        spatialAnalyser.calcUAIDistribution(PlotList, param);

        spatialAnalyser.calcMDIDistribution(PlotList, param);

        spatialAnalyser.calcMPIDistribution(PlotList, param);

        // Calculation of mean mingling and dominance values
        // under the same condition as above

        if(param.getNeighbourSpecies() == param.getNeighbourDimension() ||
                param.getEdgeCorrection() != 4) {
            spatialAnalyser.calcMinglingDominance(PlotList, param);
        }

    }


    // This method is a simplified version of calcAllStructuralIndices
    // used for edge-bias analyses (diameter-based indices only).

    public void calcAllStructuralIndicesforEdgeBias(Parameters param, boolean successful, ProtocolInternalFrame protocol) {

        // Compared with calcAllStructuralIndices, this version uses diameter only and omits
        // per-tree MDI and mingling-dominance, as well as expectation values. The successful flag
        // is not read.
        calcIndividualDistances(param, protocol);
        calcIndividualMinglingIndices(param);

        // Calculation of differentiation, dominance and product indices

        int loop = param.getDefNeighbourSpec() + 1;
        // Same neighbour-definition loop as calcAllStructuralIndices: one pass for a setting of 0,
        // two for any higher setting.
        if(loop > 2)loop = 2;
        int cofioSpeciesDef = param.getDefNeighbourSpec();

        for(int i = 0; i < loop; i++) {

            // Set the parameter for same species neighbour definition
            param.setDefNeighbourSpec(i);

            calcIndividualDominanceIndices(param, "d");

            calcIndividualDiffGroupIndices(param, "d");

            calcIndividualDifferentiationIndices(param, "d");

            calcIndividualMarkProductIndex(param, "d");

            calcIndividualUAIIndices(param);

            if(param.getEdgeCorrection() > 3)
                spatialAnalyser.checkMinusSamplingNeighbourDependent(PlotList, 1, 0, param.getEdgeCorrection(), i);
        }

        param.setDefNeighbourSpec(cofioSpeciesDef);

        calcClarkEvans(param);

        calcPielou(param);

        removeReflection(param);

        spatialAnalyser.calcDistanceDistribution(PlotList, param);

        spatialAnalyser.calcMinglingDistribution(PlotList, param);

        spatialAnalyser.calcDomDistribution(PlotList, param, "d");

        spatialAnalyser.calcTDMeanDistribution(PlotList, param, "d");

        spatialAnalyser.calcTDistribution(PlotList, param, "d");

        spatialAnalyser.calcUAIDistribution(PlotList, param);

        spatialAnalyser.calcMDIDistribution(PlotList, param);

        spatialAnalyser.calcMPIDistribution(PlotList, param);

    }


    // Calculate spatial indices for Isis plots


    public void calcAllStructuralIndicesforIsis(Parameters param, boolean realNeighbours, ProtocolInternalFrame protocol) {

        // Saved before the branch and restored after it in both cases, so param ends with its
        // original definition.
        int cofioSpeciesDef = param.getDefNeighbourSpec();

        // With real neighbours, the neighbour search and per-tree indices are skipped and the
        // values already on the trees are pooled; reflections are not removed in this routine.
        if(!realNeighbours) {


            calcIndividualDistances(param, protocol);
            calcIndividualMinglingIndices(param);

            // Calculation of differentiation, dominance and product indices
            // accepting all species or individuals of the same species.

            int loop = param.getDefNeighbourSpec() + 1;
            if(loop > 2)loop = 2;

            for(int i = 0; i < loop; i++) {

                // Set the parameter for same species neighbour definition
                param.setDefNeighbourSpec(i);

                calcIndividualDominanceIndices(param, "d");

                calcIndividualDiffGroupIndices(param, "d");

                calcIndividualDifferentiationIndices(param, "d");

                calcIndividualMarkProductIndex(param, "d");

                calcIndividualMDIIndices(param);

                if(param.getEdgeCorrection() > 3)
                    spatialAnalyser.checkMinusSamplingNeighbourDependent(PlotList, 1, 0, param.getEdgeCorrection(), i);
            }

        }

        param.setDefNeighbourSpec(cofioSpeciesDef);

        calcClarkEvans(param);

        calcPielou(param);

        spatialAnalyser.calcDistanceDistribution(PlotList, param);

        spatialAnalyser.calcMinglingDistribution(PlotList, param);

        spatialAnalyser.calcDomDistribution(PlotList, param, "d");

        spatialAnalyser.calcTDMeanDistribution(PlotList, param, "d");

        spatialAnalyser.calcTDistribution(PlotList, param, "d");

        spatialAnalyser.calcMDIDistribution(PlotList, param);

    }



    /**
     * Lets each plot compute its Clark-Evans index per species entry, then stores the mean over
     * plots and its standard error in the spatial analyser; entry 0 is all species, then the
     * correlation species.
     */
    public void calcClarkEvans(Parameters param) {

        // Make sure species list is the same:
        // first entry 0 = all species, subsequent species according to correlation
        // functions
        int numberSpecies = param.getSpeciesForCorrSize() + 1;
        int[] xSpeciesList = new int[numberSpecies];

        xSpeciesList[0] = 0;

        for (int i = 0; i < param.getSpeciesForCorrSize(); i++) {
            xSpeciesList[i + 1] = param.getSpeciesForCorr(i);
        }

        double[] xClarkEvans = new double[numberSpecies];
        double[] xSDClarkEvans = new double[numberSpecies];
        int[] counter = new int[numberSpecies];

        for (int i = 0; i < numberSpecies; i++) {
            xClarkEvans[i] = 0.0;
            xSDClarkEvans[i] = 0.0;
            counter[i] = 0;
        }

        // The analyser arrays are sized to the same entry count as the local ones before any value
        // is set.
        spatialAnalyser.initialiseClarkEvansIndex(numberSpecies);
        spatialAnalyser.initialiseSDClarkEvansIndex(numberSpecies);

        for (int i = 0; i < PlotList.size(); i++) {
            Area2D plot = PlotList.get(i);
            plot.calcClarkEvansIndex(param);

            for (int j = 0; j < numberSpecies; j++) {
                double xCE = plot.getClarkEvans(j);
                // Only values above -2.0 count, so a plot without such a value for an entry
                // changes neither the sum nor n.
                if (xCE > -2.0) {
                    counter[j]++;
                    xClarkEvans[j] += xCE;
                    if (PlotList.size() > 1) xSDClarkEvans[j] += Math.pow(xCE, 2.0);
                }
            }
        }

        for (int i = 0; i < numberSpecies; i++) {
            // Standard error as in calcNonSpatialsPlotIndividually, with n the number of counted
            // plots; values 1.1 and 1.3 give Σx² 2.90 and (Σx)²/n 2.88, so 0.02/2 = 0.01 and the
            // result is 0.1. One counted plot, or a one-plot stratum, yields -999.
            if (PlotList.size() > 1 && counter[i] > 1) {
                xSDClarkEvans[i] = Math.sqrt((xSDClarkEvans[i] -
                        (Math.pow(xClarkEvans[i], 2.0) / counter[i])) / (counter[i] * (counter[i] - 1)));
            } else {
                xSDClarkEvans[i] = -999;
            }
            // The mean is taken after the error because the error formula needs the raw sum.
            xClarkEvans[i] /= (double) counter[i];
            spatialAnalyser.setClarkEvans(i, xClarkEvans[i]);
            spatialAnalyser.setSDClarkEvans(i, xSDClarkEvans[i]);
        }
    }

    /**
     * Same pooling as calcClarkEvans, applied to each plot's Pielou index, with the same -2.0
     * cut-off and -999 marker.
     */
    public void calcPielou(Parameters param) {

        // Make sure species list is the same:
        // first entry 0 = all species, subsequent species according to correlation
        // functions
        int numberSpecies = param.getSpeciesForCorrSize() + 1;
        int[] xSpeciesList = new int[numberSpecies];

        xSpeciesList[0] = 0;

        for (int i = 0; i < param.getSpeciesForCorrSize(); i++) {
            xSpeciesList[i + 1] = param.getSpeciesForCorr(i);
        }

        double[] xPielou = new double[numberSpecies];
        double[] xSDPielou = new double[numberSpecies];
        int[] counter = new int[numberSpecies];

        for (int i = 0; i < numberSpecies; i++) {
            xPielou[i] = 0.0;
            xSDPielou[i] = 0.0;
            counter[i] = 0;
        }

        spatialAnalyser.initialisePielouIndex(numberSpecies);
        spatialAnalyser.initialiseSDPielouIndex(numberSpecies);

        for (int i = 0; i < PlotList.size(); i++) {
            Area2D plot = PlotList.get(i);
            plot.calcPielouIndex(param);

            for (int j = 0; j < numberSpecies; j++) {
                double xPI = plot.getPielou(j);
                if (xPI > -2.0) {
                    counter[j]++;
                    xPielou[j] += xPI;
                    if (PlotList.size() > 1) xSDPielou[j] += Math.pow(xPI, 2.0);
                }
            }
        }

        for (int i = 0; i < numberSpecies; i++) {
            if (PlotList.size() > 1 && counter[i] > 1) {
                xSDPielou[i] = Math.sqrt((xSDPielou[i] -
                        (Math.pow(xPielou[i], 2.0) / counter[i])) / (counter[i] * (counter[i] - 1)));
            } else {
                xSDPielou[i] = -999;
            }
            xPielou[i] /= (double) counter[i];
            spatialAnalyser.setPielou(i, xPielou[i]);
            spatialAnalyser.setSDPielou(i, xSDPielou[i]);
        }
    }


    // For each plot in the PlotList
    // prepare the plot for the screen map

    public void initialisePlotsForScreenMap(Parameters param) {
        // Prepares each plot for drawing; analyse runs it after height values are final.
        for (int i = 0; i < PlotList.size(); i++) {
            Area2D plot = PlotList.get(i);
            plot.initialisePlotForScreenMap();
        }

    }

    // For each plot in the PlotList
    // initialise the species list

    public void initialiseSpeciesList(Parameters param) {
        // Hands each plot the stratum species list from the non-spatial analyser, so it must run
        // after that list exists.
        for (int i = 0; i < PlotList.size(); i++) {
            Area2D plot = PlotList.get(i);
            plot.initialiseSpeciesList(param, nonSpatialAnalyser.getSpeciesList());
        }
    }

    // For each plot in the PlotList
    // determine the neighbours of individual trees

    public void calcIndividualDistances(Parameters param, ProtocolInternalFrame protocol) {
        for (int i = 0; i < PlotList.size(); i++) {
            Area2D plot = PlotList.get(i);
            // Reflections are built only for rectangular plots under edge correction 2 in spatial
            // mode, before the neighbour search so reflected trees can be found as neighbours.
            if (param.getAnalysisMode() != 0 && param.getEdgeCorrection() == 2 &&
                    plot instanceof RectangularPlot) {
                RectangularPlot pl = (RectangularPlot) plot;
                pl.constructReflection(param);
                plot = pl;
            }
            plot.findNeighbours(param, protocol);

            // Same-species neighbour lists are searched only when the definition is exactly 1.
            if (param.getDefNeighbourSpec() == 1) {
                plot.findNeighboursSameSpecies(param, protocol);
            }

            // Buffer mode (3) builds one buffer per neighbour-definition pass: 0 and, for settings
            // of 1 or more, also 1.
            if (param.getEdgeCorrection() == 3) {
                int loop = param.getDefNeighbourSpec() + 1;
                if(loop > 2)loop = 2;
                for(int j = 0; j < loop; j++) {
                    plot.constructBuffer(param.getBufferWidth(), j);
                }
            }
        }
    }

    public void resetRepFactorstoParam(Parameters param) {

        // Edge corrections 0 to 2 reset the representation factors, 3 rebuilds the buffer for the
        // current definition, 4 and 5 re-check edge effects; any other value leaves the plots as
        // they are.
        int edge = param.getEdgeCorrection();
        for (int i = 0; i < PlotList.size(); i++) {
            Area2D plot = PlotList.get(i);
            switch (edge) {
                case 0:
                {
                    plot.initialiseRepFactors(param);
                    break;
                }
                case 1:
                {
                    plot.initialiseRepFactors(param);
                    break;
                }
                case 2: // reflection
                {
                    plot.initialiseRepFactors(param);
                    break;
                }
                case 3: // buffer
                {
                    plot.constructBuffer(param.getBufferWidth(), param.getDefNeighbourSpec());
                    break;
                }
                case 4:
                {
                    plot.checkEdgeEffects(param);
                    break;
                }
                case 5:
                {
                    plot.checkEdgeEffects(param);
                    break;
                }
            }
        }
    }


    // For each plot in the PlotList
    // determine UAI

    public void calcIndividualUAIIndices(Parameters param) {
        for (int i = 0; i < PlotList.size(); i++) {
            Area2D plot = PlotList.get(i);
            plot.calcUAI(param);
        }
    }


    // For each plot in the PlotList
    // determine MDI

    public void calcIndividualMDIIndices(Parameters param) {
        for (int i = 0; i < PlotList.size(); i++) {
            Area2D plot = PlotList.get(i);
            plot.calcMDI(param);
        }
    }


    // For each plot in the PlotList
    // calculate the mingling indices

    public void calcIndividualMinglingIndices(Parameters param) {
        for (int i = 0; i < PlotList.size(); i++) {
            Area2D plot = PlotList.get(i);
            plot.calcMinglingTree(param);
        }
    }

    // For each plot in the PlotList
    // determine Dominance indices

    public void calcIndividualDominanceIndices(Parameters param, String attribute) {
        for (int i = 0; i < PlotList.size(); i++) {
            Area2D plot = PlotList.get(i);
            // Dominance setting 0 selects calcDom1Tree; every other value selects calcDom2Tree.
            if(param.getDominance() == 0)
                plot.calcDom1Tree(param, attribute);
            else
                plot.calcDom2Tree(param, attribute);
        }
    }


    // For each plot in the PlotList
    // Calculate the Hegyi spatial indicator (all species)

    public void calcIndividualHegyiIndices(Parameters param) {
        for (int i = 0; i < PlotList.size(); i++) {
            Area2D plot = PlotList.get(i);
            plot.calcHegyiDaniels(param);
        }
    }


    // For each plot in the PlotList
    // calculate the mingling and dominance indices

    public void calcIndividualMinglingDominanceIndices(Parameters param) {
        // Recomputes mingling and diameter-based dominance for each plot; calcAllStructuralIndices
        // calls it only when survey and dimension neighbour counts agree or the edge correction is
        // not 4.
        for (int i = 0; i < PlotList.size(); i++) {
            Area2D plot = PlotList.get(i);
            plot.calcMinglingTree(param);
            if(param.getDominance() == 0)
                plot.calcDom1Tree(param, "d");
            else
                plot.calcDom2Tree(param, "d");
        }
    }


    // For each plot in the PlotList
    // determine differentiation groups

    public void calcIndividualDiffGroupIndices(Parameters param, String attribute) {
        for (int i = 0; i < PlotList.size(); i++) {
            Area2D plot = PlotList.get(i);
            plot.calcDiffGroup(param, attribute);
        }
    }

    // For each plot in the PlotList
    // calculate differentiation indices


    public void calcIndividualDifferentiationIndices(Parameters param, String attribute) {
        for (int i = 0; i < PlotList.size(); i++) {
            Area2D plot = PlotList.get(i);
            plot.calcDiffTree(param, attribute);
        }
    }


    public void calcIndividualMarkProductIndex(Parameters param, String attribute) {
        for (int i = 0; i < PlotList.size(); i++) {
            Area2D plot = PlotList.get(i);
            plot.calcMarkProductIndex(param, attribute);
        }
    }


    // Analyse all structural features of replications

    public void analyseReplications(Parameters param, ProtocolInternalFrame protocol) {

        // Same dimension rule as analyse; the maximum is taken in a different order, which gives
        // the same result.
        int dimension = Math.max(param.getNeighbourPosition(), param.getNeighbourSpecies());
        dimension = Math.max(dimension, param.getNeighbourDimension());
        dimension = Math.max(dimension, param.getNeighbourTdThD());
        dimension = Math.max(dimension, param.getMaxNeighbour());

        // Return values are not checked, so the analysis continues on whatever plots were read;
        // the correlation and Dij steps need a stratum built with corr true.
        readInputFile(param, dimension);
        readGeoFile(param);
        initialiseRepFactors(param);
        analyseInputData();

        spatialAnalyser.setSpeciesList(nonSpatialAnalyser.getSpeciesList());
        spatialAnalyser.setSpeciesFreq(nonSpatialAnalyser.getTotalSpeciesFreq());
        calcPlotAreas();

        initialiseSpeciesList(param);

        // false makes the Isis routine run the full neighbour search and per-tree indices.
        calcAllStructuralIndicesforIsis(param, false, protocol);

        spatialAnalyser.calcTreeStruct1(PlotList, param);

        nonSpatialAnalyser.calcDBHdistribution(PlotList, param);

        nonSpatialAnalyser.calcNonSpatials(PlotList, param, false);

        // Calculate correlation functions

        corrAnalyser.setSpeciesList(nonSpatialAnalyser.getSpeciesList());
        corrAnalyser.setSpeciesFreq(nonSpatialAnalyser.getTotalSpeciesFreq());

        calculateCorrelationFunctions(param);

        corrAnalyser.writeCorrelationFunctions(param, "org");

        calculateDijFunctions(param);

        corrAnalyser.writeDijFunctions(param, "org");

    }

    // Analyse all structural features of replications for Isis

    public void analyseReplicationsForIsis(Parameters param, boolean realNeighbours,
                                           ProtocolInternalFrame protocol, int[] orgSpeciesList) {

        // Works on plots already in the list: no file is read and plot areas are not recomputed.
        initialiseRepFactors(param);

        analyseInputData();
        // Ensure same species list
        nonSpatialAnalyser.setSpeciesList(orgSpeciesList);

        // The species list passed in has just replaced the one derived from these plots, so
        // species indices match the original analysis.
        spatialAnalyser.setSpeciesList(nonSpatialAnalyser.getSpeciesList());
        spatialAnalyser.setSpeciesFreq(nonSpatialAnalyser.getTotalSpeciesFreq());

        initialiseSpeciesList(param);

        calcAllStructuralIndicesforIsis(param, realNeighbours, protocol);

        spatialAnalyser.calcTreeStruct1(PlotList, param);

        nonSpatialAnalyser.calcDBHdistribution(PlotList, param);

        nonSpatialAnalyser.calcNonSpatials(PlotList, param, false);

    }

    // Analyse all structural features of big plots for
    // edge bias correction

    public void analyseBigPlots(Parameters param, ProtocolInternalFrame protocol) {

        // Relies on the species list and frequencies left in the non-spatial analyser by an
        // earlier analysis, since no input data are analysed here.
        spatialAnalyser.setSpeciesList(nonSpatialAnalyser.getSpeciesList());
        spatialAnalyser.setSpeciesFreq(nonSpatialAnalyser.getTotalSpeciesFreq());

        calcPlotAreas();

        initialiseSpeciesList(param);

        // The edge-bias variant computes diameter-based indices only and does not read the false
        // flag.
        calcAllStructuralIndicesforEdgeBias(param, false, protocol);

        spatialAnalyser.calcTreeStruct1(PlotList, param);

        nonSpatialAnalyser.calcDBHdistribution(PlotList, param);

        nonSpatialAnalyser.calcNonSpatials(PlotList, param, false);

    }


    // Analyse all structural features of permutations

    public void analysePermutations(Parameters param, ProtocolInternalFrame protocol) {

        // Same setup as analyseBigPlots, but stops after the tree-level structure step, without
        // DBH or non-spatial results.
        spatialAnalyser.setSpeciesList(nonSpatialAnalyser.getSpeciesList());
        spatialAnalyser.setSpeciesFreq(nonSpatialAnalyser.getTotalSpeciesFreq());

        calcPlotAreas();

        initialiseSpeciesList(param);

        calcAllStructuralIndicesforEdgeBias(param, false, protocol);

        spatialAnalyser.calcTreeStruct1(PlotList, param);

    }

}
