/*
 * Summarises the tree inventory of a stratum without using tree positions. It collects the species
 * present, tree and plot counts and the largest DBH, and builds per-plot DBH class distributions.
 * It fits a height–diameter curve and derives stand values: stems and basal area per hectare,
 * quadratic and arithmetic mean DBH, d100, and Shannon, Simpson and species profile indices.
 * Results live in shared arrays indexed in two frames, the full SpeciesList and a short list of
 * selected species, and slot 0 stands for all species in both. Later steps read what earlier ones
 * stored: SpeciesList and maxDBH come from analyseInputData, dbh_distribution from
 * calcDBHdistribution, and heighttrees and r2 from the regression step. The report methods send
 * HTML tables to the observers and write a text file.
 */
package velvadex.mon.crancod;

import static java.lang.Math.*;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Every result is kept as mutable instance state, so one instance describes one stratum at a time,
 * and each calc method overwrites what an earlier call stored in the fields it touches.
 */
public class cNonSpatialAnalyser implements iNonSpatialAnalyser
{
    /**
     * Orders trees by getDBH, smallest first. Both arguments are cast to iTree, so any other
     * object passed in raises ClassCastException. Equal DBH values return 0, and because
     * Collections.sort is stable, such trees keep their insertion order.
     */
    class TreeComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            iTree t1 = (iTree) o1;
            iTree t2 = (iTree) o2;

            if (t1.getDBH() < t2.getDBH())
            {
                return -1;
            }
            else if (t1.getDBH() == t2.getDBH())
            {
                return 0;
            }
            else
            {
                return 1;
            }
        }
    }

    /**
     * Receives every message the report methods produce, both HTML tables and protocol lines, and
     * forwards them to the registered observers.
     */
    iObservable observable = new cObservable(this);

    /**
     * Set by analyseInputData. It fixes the number of DBH classes in calcDBHdistribution,
     * calcNonSpatials and writeNonSpatials, and the last stem of the stem-leaf plot.
     */
    private double maxDBH;                  // Maximum DBH of all trees
    /**
     * SpeciesList frame: slot 0 counts all trees and slot k counts the trees of SpeciesList[k].
     * analyseInputData fills it, and calcNonSpatials reallocates it and fills it again in the same
     * way.
     */
    private int[] SpeciesFreq;              // Number of trees per species
    private int[] SpeciesPlotFreq;          // Number of plots per species
    /**
     * Slot 0 always holds 0 and stands for the sum over species. Slots 1 and up hold the external
     * codes present, in ascending order, as determinSpecies builds them.
     */
    private int[] SpeciesList;              // List of all existing species (numbers)
    /**
     * alpha0, alpha1, r2, StandardError and heighttrees use the selected-species frame: slot 0 is
     * the regression over all trees, and slot k belongs to the k-th code from
     * param.getSpeciesForCorr.
     */
    private double alpha0[];                // Regression parameter
    private double alpha1[];                // Regression parameter
    /**
     * Set to -999 when calcHeightRegression skips the fit for a species because it has too few
     * trees or degenerate sums.
     */
    private double r2[];                    // R²
    private double StandardError[];         // Standard error of the height regression
    private int heighttrees[];              // Number of trees used for the regression analysis
    /**
     * SpeciesList frame. It is allocated only when height analysis is active, so reading it
     * otherwise depends on an earlier allocation.
     */
    private double maxheight[];             // Tallest tree per species
    /**
     * Rows use the selected-species frame, with row 0 for all trees, and columns are DBH classes.
     * Each cell is the summed representation factor divided by the number of plots.
     */
    private double[][] dbh_distribution;    // Distribution of DBH [species], [dbhClass]
    /**
     * Holds the summed basal area during the tree loop of calcNonSpatials and is converted to a
     * diameter in cm in its final loop.
     */
    private double dg[];                    // Quadratic mean of DBH per hectare
    /**
     * DBHmean, DBHcv and d100 use the selected-species frame, unlike dg, basalarea and SPH, which
     * use the SpeciesList frame.
     */
    private double DBHmean[];               // Arithmetic mean DBH
    private double DBHcv[];                 // Coefficient of variation of DBH
    private double d100[];                  // Quadratic mean DBH based on the 100 thickest trees per ha
    /**
     * Square metres per plot average. Each tree adds PI*(DBH/200)^2, its cross-section in m² for a
     * DBH in cm, weighted by its representation factor.
     */
    private double basalarea[];             // Basalarea per hectare
    private double SPH[];                   // Stems per hectare
    /**
     * SpeciesList frame. SDdg first collects sums of squared weighted DBH and is turned into a
     * spread in calcNonSpatials. SDbasalarea and SDSPH are filled only through setSDBA and
     * setSDSPH.
     */
    private double SDdg[], SDbasalarea[], SDSPH[];
    private double ShannonDBH_SPH[];        // Shannon index of DBH based on SPH
    private double ShannonDBH_BA[];         // Shannon index of DBH based on BA
    private double ShannonSPH;              // Shannon index of species diversity based on SPH
    private double ShannonBA;               // Shannon index of species diversity based on BA
    /**
     * Shannon-type entropy over species and three height zones relative to the tallest tree. It is
     * computed only when height analysis is active.
     */
    private double SpeciesProfile;          // Species profile index
    private double SDSpeciesProfile;
    private double SimpsonDBH_SPH[];        // Simpson index of DBH based on SPH
    private double SimpsonDBH_BA[];         // Simpson index of DBH based on BA
    private double SimpsonSPH;              // Simpson index of species diversity based on SPH
    private double SimpsonBA;               // Simpson index of species diversity based on BA
    private double SDShannonSPH;
    private double SDShannonBA;
    private double SDSimpsonSPH;
    private double SDSimpsonBA;

    // Methods:

    public double getSPH (int species)
    {
        return SPH[species];
    }
    
    /**
     * Returns a copy, so callers may change it without touching this object's SPH.
     */
    public double[] cloneSPH ()
    {
        return SPH.clone();
    }
    
    public void setSPH (int species, double value)
    {
        SPH[species]=value;
    }

    public double getBasalArea (int species)
    {
        return basalarea[species];
    }

    public void setBasalArea (int species, double value)
    {
        basalarea[species]=value;
    }

    public double getShannonSPH ()
    {
        return ShannonSPH;
    }

    public double getSpeciesProfile ()
    {
        return SpeciesProfile;
    }
    
    public double getShannonBA ()
    {
        return ShannonBA;
    }

    public void setSDShannonSPH (double value)
    {
        SDShannonSPH=value;
    }

    public int getDBHdistributionSize(int species)
    {
        return dbh_distribution[species].length;
    }

    public double getDBHdistributionValue(int species, int dbhClass)
    {
        return dbh_distribution[species][dbhClass];
    }

    public void setSDSpeciesProfile (double value)
    {
        SDSpeciesProfile=value;
    }

    public void setSDShannonBA (double value)
    {
        SDShannonBA=value;
    }

    public void setSDSimpsonSPH (double value)
    {
        SDSimpsonSPH=value;
    }

    public void setSDSimpsonBA (double value)
    {
        SDSimpsonBA=value;
    }

    public void setSDBA (int species, double value)
    {
        SDbasalarea[species]=value;
    }

    public void setSDSPH (int species, double value)
    {
        SDSPH[species]=value;
    }

    public double getSimpsonBA ()
    {
        return SimpsonBA;
    }

    public double getSimpsonSPH ()
    {
        return SimpsonSPH;
    }

    public double getAlpha0 (int species)
    {
        return alpha0[species];
    }

    public double getAlpha1 (int species)
    {
        return alpha1[species];
    }

    public double getR2 (int species)
    {
        return r2[species];
    }

    /**
     * Returns the live array, so changes made by the caller are seen by later reports and standard
     * error calculations.
     */
    public double[] getR2EnBloc()
    {
        return r2;
    }

    public int getHeightTrees(int species)
    {
        return heighttrees[species];
    }

    public double getStandardError(int species)
    {
        return StandardError[species];
    }

    /**
     * Returns the live array. copyHeightTreesAndR2 can hand it to another analyser, which then
     * clones it.
     */
    public int[] getHeightTreesEnBloc()
    {
        return heighttrees;
    }

    public int[] getSpeciesList()
    {
        return SpeciesList;
    }

    /**
     * Includes the sum slot 0, so the number of species present is one less.
     */
    public int getSpeciesListSize()
    {
        return SpeciesList.length;
    }
    
    public int getSpecies (int number)
    {
        return SpeciesList[number];
    }

    public int getSpeciesPlotFreq (int number)
    {
        return SpeciesPlotFreq[number];
    }

    public int getSpeciesFreq (int number)
    {
        return SpeciesFreq[number];
    }


    public int[] getTotalSpeciesFreq()
    {
        return SpeciesFreq;
    }

    public double getMaxHeight(int species)
    {
        return maxheight[species];
    }

    public void setMaxHeight(int species, double maximum)
    {
        maxheight[species]=maximum;
    }
    
    /**
     * Only the outer array is copied; the per-species rows are still shared with this object.
     */
    public double[][] cloneDBH_distribution()
    {
        return dbh_distribution.clone();
    }

    /**
     * Keeps a private copy, so later changes to the caller's array do not reach this object.
     */
    public void setSpeciesList(int[] speciesList)
    {
        SpeciesList=speciesList.clone();
    }

    public double getDg (int species)
    {
        return dg[species];
    }

    public double getDBHmean (int species)
    {
        return DBHmean[species];
    }

    public double[] getDBHmeanAll()
    {
        return DBHmean;
    }
    
    public double getMaxDBH ()
    {
        return maxDBH;
    }

    public void setMaxDBH(double maximum)
    {
        maxDBH=maximum;
    }

    /**
     * Makes two passes over all trees of the plots. The first records which codes occur and the
     * largest DBH; the second counts trees per species. A final loop counts, for each species, the
     * plots that report it.
     */
    public void analyseInputData(ArrayList plots)
    {
        // Counts trees in both passes; the per-species totals are kept in SpeciesFreq.
        int counter = 0;                // Number of trees
        int speciesCounter = 0;         // Number of species existing in the stratum
        // Species codes index this array directly, so codes must lie from 0 to 2999.
        boolean[] speciesTemp = new boolean[3000];  // Temporarily stored species list
        myIterator analysable;          // selected tree/plot
        iTree tree;                     // A tree from the tree data
        double DBHx = 0;                // Maximum DBH of all trees

        for (int i=0;i<3000;i++)
        {
            speciesTemp[i]=false;
        }
        
        // Determine the maximum DBH and species of all trees:
        // -----------------------------------------------------------------------------------------------
        
        CompositeIterator it = new CompositeIterator(plots.iterator());
        // The iterator yields plots and trees alike; only iTree instances are counted, so plot
        // objects are passed over.
        while (it.hasNext())
        {
            analysable = (myIterator) it.next();

            if (analysable instanceof iTree)
            {
                tree = (iTree) analysable;
                counter++;
                speciesTemp[tree.getSpecies()]=true;
                // Starts from 0, so an empty stratum leaves maxDBH at 0.
                DBHx=max(DBHx, tree.getDBH());
            }
        }

        // SpeciesList must exist before the frequency arrays below are sized from it.
        determinSpecies(speciesTemp, speciesCounter);
        maxDBH=DBHx;
        
        // Sized like SpeciesList so that slot 0 can hold the total over all species.
        SpeciesFreq = new int[SpeciesList.length];
        SpeciesPlotFreq = new int[SpeciesList.length];

        for (int i=0;i<SpeciesList.length;i++)
        {
            SpeciesFreq[i]=0;
            SpeciesPlotFreq[i]=0;
        }

        // Determine which species from which plots
        // -----------------------------------------------------------------------------------------------

        counter = 0;

        it = new CompositeIterator(plots.iterator());
        while (it.hasNext())
        {
            analysable = (myIterator) it.next();

            if (analysable instanceof iTree)
            {
                tree = (iTree) analysable;
                counter++;

                // SpeciesList was built from the codes of these same trees, so each tree's code
                // appears in it.
                int species = Util.ExtSpeciesToIntSpecies(tree.getSpecies(), SpeciesList);  // Absolute position in SpeciesList

                // Each tree adds to the total in slot 0 and to its own species slot.
                SpeciesFreq[0]++;
                SpeciesFreq[species]++;
            }
        }

        // Species frequency per plot:
        // -----------------------------------------------------------------------------------------------

        for (int i=0;i<SpeciesList.length;i++)
        {
            // Each element of plots is cast to Area2D, so the list must hold only plots. A plot
            // adds one to a species when findSpecies reports that code in it.
            for (int j=0;j<plots.size();j++)
            {
                Area2D plot = (Area2D) plots.get(j);

                if (plot.findSpecies(SpeciesList[i]))
                {
                    SpeciesPlotFreq[i]++;
                }
            }
        }
    }

    /**
     * Turns the presence flags into SpeciesList. Example: flags set at codes 7 and 12 give a count
     * of 2, plus 1 for the sum slot, so SpeciesList becomes {0, 7, 12}.
     */
    public void determinSpecies(boolean[] speciesTemp, int speciesCounter)
    {
        for (int i=0;i<speciesTemp.length;i++)
        {
            if (speciesTemp[i])
            {
                // The passed speciesCounter is the starting value; analyseInputData passes 0.
                speciesCounter++;
            }
        }

        if (speciesCounter > 0)
        {
            speciesCounter++;   // Allows to use SpeciesList[0] later (means to describe the sum of all species)
        }
        
        // When no species is present, the count stays 0 and SpeciesList is empty.
        SpeciesList = new int[speciesCounter];

        for (int i=0;i<SpeciesList.length;i++)
        {
            SpeciesList[i]=0;
        }

        int z = 0;
        
        for (int i=0;i<speciesTemp.length;i++)
        {
            if (speciesTemp[i])
            {
                z++;
                // z is raised before storing, so the first code found lands in slot 1 and slot 0
                // keeps 0.
                SpeciesList[z]=i;        // Add the list of species
            }
        }
    }

    /**
     * Sends the species table and then a line with the largest DBH to the observers. The labels
     * come from the MyResource bundle in the parameter's locale.
     */
    public void characteriseInputData(Parameters param, TreeMap mapSpeciesCodings)
    {
        char tab = '\t';
        String dummy = "";
        notifyObservers("\n",false);
        Locale locale = param.getLocale();

        // Needs SpeciesFreq and SpeciesPlotFreq from analyseInputData.
        writeInputSpeciesToProtokol(param, mapSpeciesCodings);

        dummy=ResourceBundle.getBundle("MyResource", locale).getString("Maximum_DBH") + " ";
        dummy=dummy+tab+Double.toString(maxDBH);
        notifyObservers(dummy+"."+"\n",false);
    }
    
    /**
     * Builds an HTML table with one row per species, giving its name, code, tree count and plot
     * count, and ends with the sum row.
     */
    public void writeInputSpeciesToProtokol(Parameters param, TreeMap mapSpeciesCodings)
    {
        String dummy = "";
        String row = "";
        Locale locale = param.getLocale();

        String sTreeSpecies = "-";

        TreeMap mapTreeSpecies = mapSpeciesCodings;

        row  = row  +Util.writeTableHeaderElement(ResourceBundle.getBundle("MyResource", locale).getString("Species"), "center");
        row  = row  +Util.writeTableHeaderElement(ResourceBundle.getBundle("MyResource", locale).getString("Code"), "center");
        row  = row  +Util.writeTableHeaderElement(ResourceBundle.getBundle("MyResource", locale).getString("Number"), "center");
        row  = row  +Util.writeTableHeaderElement(ResourceBundle.getBundle("MyResource", locale).getString("Plots"), "center");
        dummy = dummy+Util.writeTableRow(row);
            
        for (int i=0;i<SpeciesList.length;i++)
        {
            row="";
            sTreeSpecies="-";
            // Shifts the index by one and wraps to 0, so species rows come first and the sum row
            // comes last. For a list of length 3, j runs 1, 2, 0.
            int j=i+1;
            if (j >= SpeciesList.length)
            {
                j=0;
            }

            if (mapTreeSpecies != null)
            {
                String species = String.valueOf(SpeciesList[j]);
                // The map is keyed by the code as a string. Element 1 of the stored Vector is
                // taken as the display name, and a missing entry leaves the dash.
                Vector vTreeSpecies = (Vector) mapTreeSpecies.get(species);

                if (vTreeSpecies != null)
                {
                    sTreeSpecies = (String) vTreeSpecies.get(1);
                    row = row+Util.writeTableHeaderElement(sTreeSpecies);
                }
                else
                {
                    row = row+Util.writeTableHeaderElement(sTreeSpecies, "center");
                }
            }
            else
            {
                row = row+Util.writeTableHeaderElement(sTreeSpecies, "center");
            }

            row = row+Util.writeTableDataElement(Integer.toString(SpeciesList[j]));  // Species Code (external)
            row = row+Util.writeTableDataElement(Integer.toString(SpeciesFreq[j])); // Freq
            row = row+Util.writeTableDataElement(Integer.toString(SpeciesPlotFreq[j])); // Plot freq
            dummy = dummy+Util.writeTableRow(row);
        }

        // The whole table is sent as one message once all rows are built.
        dummy = Util.createTable("Tab. 1. "+ResourceBundle.getBundle("MyResource", locale).getString("Species_in_stand"), dummy);
        notifyObservers(dummy,false);
    }

    /**
     * Averages over plots: each tree's representation factor is added to its DBH class, for all
     * trees in row 0 and for a selected species in its own row. It also sets SPH.
     */
    public void calcDBHdistribution (ArrayList plots, Parameters param)
    // =================================================================================
    // Analyses and saves the DBH distribution per plot
    // -------------------------------------------------------------------------------------
    {
        myIterator analysable;              // selected tree/plot
        iTree tree;                         // A tree from the tree data

        // Defaults to 1, so an empty plot list does not divide by zero. Otherwise every sum is
        // divided by the number of plots, which turns it into a plot average.
        int counter=1;
        
        if (plots.size() > 0)
        {
            counter=plots.size(); // If one of the object was a plot
        }
        
        // Uses maxDBH from analyseInputData, so that method must run first, or the class count is
        // taken from a stale maximum.
        int maxDbhclass=Util.DBHtoClass(param.getLowestMidDbh(), maxDBH, param.getDbhClassWidth());

        // Builds the selected-species frame: slot 0 holds code 0 for all trees, and slots 1 and up
        // hold the codes from param.getSpeciesForCorr.
        int numberSpecies=param.getSpeciesForCorrSize() + 1;
        int [] xSpeciesList=new int[numberSpecies];

        xSpeciesList[0]=0;
        for (int i=0;i<param.getSpeciesForCorrSize();i++)
        {
            xSpeciesList[i+1]=param.getSpeciesForCorr(i);
        }

        // Rows follow the selected-species frame, while SPH follows SpeciesList.
        dbh_distribution=new double[numberSpecies][maxDbhclass+1];
        SPH=new double [SpeciesList.length];

        // Initialise DBH distribution (absolute numbers)
        // ------------------------------------------------------------------------------------------

        for (int i=0;i<SpeciesList.length;i++)
        {
            SPH[i]=0.0;
            // A species that is not among the selected ones gives -1 and has no row to clear.
            int speciesX = Util.ExtSpeciesToIntSpecies(SpeciesList[i], xSpeciesList);
            if (speciesX > -1)
            {
                for (int j=0;j<maxDbhclass+1;j++)
                {
                    dbh_distribution[speciesX][j]=0.0;
                }
            }
        }

        // Transfer the trees from the plots:
        // ------------------------------------------------------------------------------------------
        
        CompositeIterator it = new CompositeIterator(plots.iterator());
        while (it.hasNext())
        {
            analysable = (myIterator) it.next();

            if (analysable instanceof iTree)
            {
                tree = (iTree) analysable;
                // Position in SpeciesList, used for SPH; the position in the selected frame, used
                // for distribution rows, follows below.
                int species = Util.ExtSpeciesToIntSpecies(tree.getSpecies(), SpeciesList);     // Absolute position in SpeciesList
                int classx = Util.DBHtoClass(param.getLowestMidDbh(), tree.getDBH(), param.getDbhClassWidth());  // absolute position in DBH class
                // Row 0 takes every tree, whatever its species.
                dbh_distribution[0][classx]=dbh_distribution[0][classx]+tree.getRepFactor(0,0)/counter;
                int speciesX = Util.ExtSpeciesToIntSpecies(tree.getSpecies(), xSpeciesList);     // Absolute position in SpeciesList
                if (speciesX > -1)
                {
                    dbh_distribution[speciesX][classx]=dbh_distribution[speciesX][classx]+tree.getRepFactor(0,0)/counter;
                }
                // Raw sums of representation factors; they become plot averages in the loop below.
                SPH[0]=SPH[0]+tree.getRepFactor(0,0);
                SPH[species]=SPH[species]+tree.getRepFactor(0,0);
            }
        }

        for (int i=0;i<SpeciesList.length;i++)
        {
            // Example: stems summing to 900 over 3 plots give SPH 300.
            SPH[i]=SPH[i]/(double) counter;
        }
    }
    
    /**
     * Builds an HTML stem-leaf display with one line per whole-centimetre stem from the smallest
     * to the largest DBH. Each tree contributes the first decimal digit of its DBH as a leaf, and
     * leaves are sorted within each stem.
     */
    public void calcStemLeaf (ArrayList plots, Parameters param)
    // ===============================================================================
    // Calculate a stem-leaf plot and send it as HTML to the observers
    // -------------------------------------------------------------------------------
    {
        Locale locale = param.getLocale(); 

        myIterator analysable;              // selected tree/plot
        iTree tree;                         // A tree from the tree data

        CompositeIterator it = new CompositeIterator(plots.iterator());

        ArrayList<iTree> treeList=new ArrayList<iTree>();
        treeList.clear();

        // Colouring applies only when at least two species are selected; the first two get red and
        // blue.
        boolean speciesSpecific=param.getSpeciesForCorrSize() > 1;
        // Starting value above any expected DBH, so the first tree sets the minimum.
        double minDbh = 2000;
        
        while (it.hasNext())
        {
            analysable = (myIterator) it.next();
            if (analysable instanceof iTree)
            {
                tree = (iTree) analysable;
                minDbh=min(minDbh,tree.getDBH());
                treeList.add(tree);
            }
        }

        // The first stem is the whole part of the smallest DBH.
        int minDbhclass = (int) floor(minDbh);
        // Uses class width 1 from the first stem up to maxDBH, so analyseInputData must have set
        // maxDBH.
        int maxDbhclass = Util.DBHtoClass(minDbhclass, maxDBH, 1);

        ArrayList<NonSpatialTree> classList=new ArrayList<NonSpatialTree>();
        
        String Text="<br><br>Tab. 2. "+ResourceBundle.getBundle("MyResource", locale).getString("Tab2");

        if (speciesSpecific)
        {
              Text=Text+", species "+"<font color=#ff0000>"+Integer.toString(param.getSpeciesForCorr(0))+"</font>"+", "+
                                     "<font color=#0000ff>"+Integer.toString(param.getSpeciesForCorr(1))+"</font>"+").";
        }
        else
        {
            Text=Text+").";
        }

        Text=Text+"<br>";

        for (int i=0;i<maxDbhclass+1;i++)
        {
            classList.clear();

            for (int j=0;j<treeList.size();j++)
            {
                tree=treeList.get(j);
                // A tree belongs to the current stem when its whole-centimetre part equals
                // minDbhclass+i.
                int classx = (int) floor(tree.getDBH());

                if (classx == i+minDbhclass)
                {
                    double dbh=tree.getDBH();
                    NonSpatialTree xtree=new NonSpatialTree();
                    xtree.setSpecies(tree.getSpecies());
                    // Keeps only the fractional part and adds 1E-10 before taking the first
                    // decimal. For 12.7, the fraction 0.6999999999999993 times 10 would floor to
                    // 6; with the offset it floors to 7.
                    dbh=dbh-(double) ((int) floor(dbh));
                    dbh=dbh+1E-10;
                    int dec=(int) floor(dbh*10);
                    // The DBH field of the helper tree now carries the leaf digit, so the
                    // comparator sorts leaves.
                    xtree.setDBH(dec);
                    classList.add(xtree);
                }
            }

            Comparator<NonSpatialTree> comp = new TreeComparator();
            // Sorts the leaves of this stem into ascending order.
            Collections.sort(classList, comp);

            // Stems below 10 get a leading zero so the bars line up, for example 07 next to 12.
            if (minDbhclass+i >= 10)
            {
                Text=Text+"<br>&nbsp;&nbsp;"+Integer.toString(minDbhclass+i)+"&nbsp;"+"|";
            }
            else
            {
                Text=Text+"<br>&nbsp;&nbsp;0"+Integer.toString(minDbhclass+i)+"&nbsp;"+"|";
            }

            Text=Text+"&nbsp;&nbsp;&nbsp;";

            for (int j=0;j<classList.size();j++)
            {
                NonSpatialTree ytree = classList.get(j);

                // Leaves of species other than the first two selected codes stay uncoloured.
                if (speciesSpecific)
                {
                    if (ytree.getSpecies()==param.getSpeciesForCorr(0))
                    {
                        Text=Text+"<font color=#ff0000>"+Integer.toString((int) ytree.getDBH())+"</font>"+"&nbsp;";
                    }
                    else if (ytree.getSpecies()==param.getSpeciesForCorr(1))
                    {
                        Text=Text+"<font color=#0000ff>"+Integer.toString((int) ytree.getDBH())+"</font>"+"&nbsp;";
                    }
                    else
                    {
                        Text=Text+Integer.toString((int) ytree.getDBH())+"&nbsp;";
                    }
                }
                else
                {
                    Text=Text+Integer.toString((int) ytree.getDBH())+"&nbsp;";
                }
            }

            Text=Text+"\n";
        }

        notifyObservers(Text, false);
    }
    
    /**
     * Allocates the result arrays in their two frames. SpeciesList must already exist, and param
     * must give the same selected species as in calcDBHdistribution.
     */
    public final void initialiseNonSpatials(Parameters param, boolean withheights)
    {
        int numberSpecies=param.getSpeciesForCorrSize() + 1;
        boolean height_analysis = withheights;

        dg= new double [SpeciesList.length];
        DBHmean= new double [numberSpecies];
        DBHcv= new double [numberSpecies];
        d100= new double [numberSpecies];
        basalarea= new double [SpeciesList.length];
        // Replaces the SPH array that calcDBHdistribution filled; calcNonSpatials then fills it
        // again from the trees.
        SPH= new double [SpeciesList.length];
        SDdg = new double [SpeciesList.length];
        SDbasalarea = new double [SpeciesList.length];
        SDSPH = new double [SpeciesList.length];
        SpeciesFreq=new int[SpeciesList.length];
        ShannonDBH_SPH = new double [numberSpecies];
        SimpsonDBH_SPH = new double [numberSpecies];
        ShannonDBH_BA = new double [numberSpecies];
        SimpsonDBH_BA = new double [numberSpecies];

        // maxheight is allocated only when heights are used, matching the guards in
        // setNonSpatialsToZero and calcNonSpatials.
        if (height_analysis)
        {
            maxheight=new double[SpeciesList.length];
        }

    }

    /**
     * Clears the scalar indices and the arrays that initialiseNonSpatials allocated, so a repeated
     * calcNonSpatials starts from empty sums.
     */
    public final void setNonSpatialsToZero(Parameters param, boolean withheights)
    {
        int numberSpecies=param.getSpeciesForCorrSize() + 1;
        boolean height_analysis = withheights;
        
        ShannonSPH=0;
        ShannonBA=0;
        // The species profile index is left untouched when heights are not analysed.
        if (height_analysis)
        {
            SpeciesProfile=0; // Species profile index
        }
        SimpsonSPH=0;
        SimpsonBA=0;
        
        SDShannonSPH=0;
        SDShannonBA=0;
        SDSimpsonSPH=0;
        SDSimpsonBA=0;

        for (int i=0;i<SpeciesList.length;i++)
        {
            dg[i]=0.0;
            basalarea[i]=0.0;
            SPH[i]=0.0;
            SpeciesFreq[i]=0;
            SDdg[i]=0.0;
            SDbasalarea[i]=0.0;
            SDSPH[i]=0.0;

            if (height_analysis)
            {
                maxheight[i]=0;
            }
        }

        for (int i=0;i<numberSpecies;i++)
        {
            DBHmean[i]=0.0;
            DBHcv[i]=0.0;
            d100[i]=0.0;
            ShannonDBH_SPH[i]=0.0;
            SimpsonDBH_SPH[i]=0.0;
            ShannonDBH_BA[i]=0.0;
            SimpsonDBH_BA[i]=0.0;
        }
    }

    /**
     * Returns one species' or one class's term of a Simpson sum. Choice 0 gives the squared share,
     * so Nm=30 and N=100 give 0.09. Choice 1 gives Nm*(Nm-rep1)/(N*(N-rep0)), the form that
     * removes one unit of the given weights from each count. Other choices behave like 0.
     */
    public double calcSimpsonIndex1(int choice, double Nm, double N, double rep0, double rep1)
    {
        double Simpson=0.0;
        switch (choice)
        {
            case 0:            Simpson=Nm/N;
                               Simpson=Simpson*(Nm/N);
                               break;
            case 1:            Simpson=Nm*(Nm-rep1);
                               Simpson=Simpson/(N*(N-rep0));
                               break;
            default:           Simpson=Nm/N;
                               Simpson=Simpson*(Nm/N);
                               break;
        }
        return Simpson;
    }

    /**
     * Finishes a Simpson sum: choice 0 gives 1-sum and choice 1 gives the reciprocal. A sum of 0.5
     * gives 0.5 or 2.0. Other choices behave like 0.
     */
    public double calcSimpsonIndex2(int choice, double sum)
    {
        double Simpson=0.0;
        switch (choice)
        {
            case 0:            Simpson=1.0-sum;
                               break;
            case 1:            Simpson=1.0/sum;
                               break;
            default:           Simpson=1.0-sum;
                               break;
        }
        return Simpson;
    }
    
    /**
     * Runs one pass to find the tallest tree and a second to sum basal area, stems, mean DBH and
     * height zone shares per species. It then sorts trees by DBH for d100, and a final loop per
     * species turns the sums into means, plot averages and diversity indices.
     */
    public void calcNonSpatials(ArrayList plots, Parameters param, boolean withheights)         // Some properties of the trees are calculated
    // =========================================================================================
    {
        // Determines dg, mean DBH, basal area/ha, SPH, Shannon index, Simpson index,
        // species profile index and d100

        int numberSpecies=param.getSpeciesForCorrSize() + 1;
        // Selected-species frame, built the same way as in calcDBHdistribution, so the rows of
        // dbh_distribution line up with it.
        int [] xSpeciesList=new int[numberSpecies];

        xSpeciesList[0]=0;
        for (int i=0;i<param.getSpeciesForCorrSize();i++)
        {
            xSpeciesList[i+1]=param.getSpeciesForCorr(i);
        }

        myIterator analysable;              // selected tree/plot
        iTree tree;                         // A tree from the tree data

        // After the tree loop, rf holds the representation factor of the last tree visited, and
        // that single value is used in the Simpson terms below.
        double rf=0.0;

        // Divides by the number of plots, or by 1 when the list is empty.
        int counter=1;

        if (plots.size() > 0)
        {
            counter=plots.size(); // If one of the object was a plot
        }

        boolean height_analysis=false;

        // Uses the same limits, more than 4 trees and R² above 0.1, as the return of
        // calcHeightRegression and evaluateHeightRegressionQuality. heighttrees and r2 must
        // therefore already exist.
        if (withheights)
        {
            if ((heighttrees[0] > 4) && (r2[0] > 0.1))
            {
                height_analysis=true;
            }
        }

        // Stem sums per height zone, with rows for the three zones and columns in the SpeciesList
        // frame.
        double w_ij[][] = new double[3][SpeciesList.length];
        // Zone j covers heights above maxheight[0]*c[j+1] up to maxheight[0]*c[j]. For a tallest
        // tree of 30 m, the zones are 24–45 m, 15–24 m and -3–15 m, so every height from 0 to 30
        // falls in exactly one zone.
        double speciesProfileClass[] = { 1.5 , 0.8 , 0.5 , -0.1 };

        for (int i=0;i<3;i++)
        {
            for (int j=0;j<SpeciesList.length;j++)
            {
                w_ij[i][j]=0.0;
            }
        }
        
        // The arrays must be allocated before they are cleared, and both must happen before the
        // sums below.
        initialiseNonSpatials(param, height_analysis); // e.g. dg= new double [SpeciesList.length];
        setNonSpatialsToZero(param, height_analysis);  // e.g. dg[i]=0.0;
        
        if (height_analysis)
        {
            // Find the tallest tree for each species

            for (int i=0;i<SpeciesList.length;i++)
            {
                setMaxHeight(i, 0.0);
            }
            setMaxHeight(0, 0.0);

        }

        ArrayList<iTree> DBHList=new ArrayList<iTree>();

        CompositeIterator it = new CompositeIterator(plots.iterator());
        while (it.hasNext())
        {
            analysable = (myIterator) it.next();

            if (analysable instanceof iTree)
            {
                tree = (iTree) analysable;
                int species = Util.ExtSpeciesToIntSpecies(tree.getSpecies(), SpeciesList);     // Absolute position in SpeciesList

                if (height_analysis)
                {
                    // Slot 0 tracks the tallest tree overall, which sets the height zones; each
                    // species slot tracks its own tallest tree.
                    setMaxHeight(0, max(tree.getHeight(),getMaxHeight(0)) );
                    
                    setMaxHeight(species, max(tree.getHeight(),getMaxHeight(species)) );
                }
            }
        }

        double treeheight;

        // Calculation of quadratic mean DBH (dg), Basal area, SPH, species profile index:
        // ----------------------------------------------------------------------------------------------

        it = new CompositeIterator(plots.iterator());
        while (it.hasNext())
        {
            analysable = (myIterator) it.next();

            if (analysable instanceof iTree)
            {
                tree = (iTree) analysable;
                DBHList.add(tree);
                int species = Util.ExtSpeciesToIntSpecies(tree.getSpecies(), SpeciesList);   // Absolute position in SpeciesList
                int speciesX = Util.ExtSpeciesToIntSpecies(tree.getSpecies(), xSpeciesList);   // Absolute position in SpeciesList
                rf = tree.getRepFactor(0,0);
                // A tree with DBH 40 cm adds PI*0.2² = 0.12566 m² times its representation factor.
                basalarea[0]=basalarea[0]+PI*pow((tree.getDBH()/200.0), 2.0) * tree.getRepFactor(0,0);
                basalarea[species]=basalarea[species]+PI*pow((tree.getDBH()/200.0), 2.0) * tree.getRepFactor(0,0);
                SPH[0]=SPH[0]+tree.getRepFactor(0,0);
                SPH[species]=SPH[species]+tree.getRepFactor(0,0);
                
                if (height_analysis)
                {
                    treeheight=0.0;

                    treeheight = tree.getHeight();

                    for (int j=0;j<3;j++)
                    {
                        // Both bounds scale with the overall tallest tree, so zone boundaries are
                        // the same for every species.
                        if ( (treeheight <= maxheight[0]*speciesProfileClass[j]) && (treeheight > maxheight[0]*speciesProfileClass[j+1]) )
                        {
                             w_ij[j] [species]=w_ij[j] [species]+tree.getRepFactor(0,0);
                        }
                    }
                }

                SpeciesFreq[0]++;
                SpeciesFreq[species]++;

                // The same weighted cross-sections as basal area, kept apart because dg is
                // converted to a diameter in the final loop while basalarea becomes a plot
                // average.
                dg[0]=dg[0]+PI*pow((tree.getDBH()/200.0), 2.0) * tree.getRepFactor(0,0); // to calculate dg and later hg, g=basalarea
                dg[species]=dg[species]+PI*pow((tree.getDBH()/200.0), 2.0) * tree.getRepFactor(0,0); // to calculate dg and later hg, g=basalarea
                // Weighted DBH sum. Only slot 0 and selected species get one; the division by
                // stems follows in the final loop.
                DBHmean[0]=DBHmean[0]+tree.getDBH()*tree.getRepFactor(0,0); // Total DBH
                if (speciesX > -1)
                {
                    DBHmean[speciesX]=DBHmean[speciesX]+tree.getDBH()*tree.getRepFactor(0,0);
                }
                SDdg[0]=SDdg[0]+pow(tree.getDBH()*tree.getRepFactor(0,0), 2);  // Summe (Dbh*weight)^2
                SDdg[species]=SDdg[species]+pow(tree.getDBH()*tree.getRepFactor(0,0), 2);  // Summe (Dbh*weight)^2
            }
        }

        // d100: Determine the 100 thickest trees per ha
        // ---------------------------------------------------------------------------------------------

        Comparator<iTree> comp = new TreeComparator();          // Herstellen des "Tree-Comparators" mit dem die DBH der Bäume
        // Sorts ascending by DBH so the loop below can take the thickest trees from the end.
        Collections.sort(DBHList, comp);                        // der DBH-Liste der Grösse nach sortiert werden

        double[] d100Counter=new double[numberSpecies];

        for (int i=0;i<numberSpecies;i++)
        {
            d100Counter[i]=0.0;
        }

        // Walks from the thickest tree down, adding weighted cross-sections until the
        // representation factors reach 100 for all trees and for each selected species.
        for (int z=DBHList.size();z-->0;)
        {
            tree=DBHList.get(z);
            int species = Util.ExtSpeciesToIntSpecies(tree.getSpecies(), xSpeciesList);   // Absolute position in SpeciesList
            double rep = 0.0;
            if (d100Counter[0] < 100)
            {
                rep = tree.getRepFactor(0,0);
                // Caps the last tree's share: with 80 already counted and a factor of 30, only 20
                // is used, so the total stays exactly 100.
                if (d100Counter[0]+rep>100)
                {
                    rep=100-d100Counter[0];
                }
                d100[0]=d100[0]+PI*pow(tree.getDBH()/200.0, 2)*rep;
                d100Counter[0]=d100Counter[0]+rep;
            }

            if (species > -1)
            {
                if (d100Counter[species] < 100)
                {
                    rep = tree.getRepFactor(0,0);
                    if (d100Counter[species]+rep>100)
                    {
                        rep=100-d100Counter[species];
                    }
                    d100[species]=d100[species]+PI*pow(tree.getDBH()/200.0, 2)*rep;
                    d100Counter[species]=d100Counter[species]+rep;
                }
            }
        }

        // Slot 0 comes first, so SPH[0] and basalarea[0] are already plot averages when the
        // species shares below divide by them. Species with zero stems get no SPH-based values.
        for (int i=0;i < SpeciesList.length;i++) // Speciesweise: i=0 => Summary over all Species
        {
            int speciesX = Util.ExtSpeciesToIntSpecies(SpeciesList[i], xSpeciesList);   // Absolute position in SpeciesList

            if (SPH[i] > 0)
            {
                if (SPH[i] > 1)
                {
                    if (speciesX > -1)
                    {
                        // Mixes frames: SDdg and SpeciesFreq use position i, while the weighted
                        // DBH sum comes from the selected frame. A species outside the selection
                        // gets -999.
                        SDdg[i]=sqrt((SpeciesFreq[i]*SDdg[i]-pow(DBHmean[speciesX], 2.0))/(SPH[i]*(SPH[i]-1.0)));
                    }
                    else
                    {
                        SDdg[i]=-999;
                    }
                }

                if (speciesX > -1)
                {
                    // Divides by the raw stem sum before SPH is averaged over plots, which gives a
                    // stem-weighted mean DBH.
                    DBHmean[speciesX]=DBHmean[speciesX]/SPH[i]; // Arithmetic mean DBH
                    if (DBHmean[speciesX] > 0)
                    {
                        // DBHcv is -999 when the mean is not positive.
                        DBHcv[speciesX]=SDdg[i]/DBHmean[speciesX]; // Coefficient of variation DBH
                    }
                    else
                    {
                        DBHcv[speciesX]=-999;
                    }
                }
                // Reverses the cross-section formula on the mean basal area per stem. One tree of
                // 40 cm gives 0.12566/1/PI = 0.04, and its square root 0.2 times 200 gives 40 cm.
                dg[i]=200.0*sqrt((dg[i]/SPH[i])/PI); // quadratic mean diameter
                // These two divisions must come after dg and DBHmean, which use the raw stem sums.
                basalarea[i]=basalarea[i]/(double) counter;
                SPH[i]=SPH[i]/(double) counter;
                if (i != 0)
                { // if i = 0 it is the sum over all species
                    // Adds -p*ln(p) for the species share p of stems and of basal area. A share of
                    // 0.5 adds 0.3466.
                    ShannonSPH=ShannonSPH+SPH[i]/SPH[0]*-Math.log(SPH[i]/SPH[0]);
                    ShannonBA=ShannonBA+basalarea[i]/basalarea[0]*-Math.log(basalarea[i]/basalarea[0]);
                    if (height_analysis)
                    {
                        for (int j=0;j<3;j++)
                        {
                            // Converts zone sums to plot averages so they share the scale of
                            // SPH[0].
                            w_ij[j][i]=w_ij[j][i]/(double) counter;
                            
                            // Empty zones are skipped, which keeps log(0) out of the sum.
                            if (w_ij[j][i] > 0.00000001)
                            {
                                SpeciesProfile=SpeciesProfile+(-w_ij[j][i]/SPH[0]*Math.log(w_ij[j][i]/SPH[0]));
                            }
                        }
                    }
                    // The basal area term passes mean basal area per stem, overall and for the
                    // species, as the weights for choice 1.
                    SimpsonSPH=SimpsonSPH+calcSimpsonIndex1(param.getSimpsonDef(0), SPH[i], SPH[0], rf, rf);
                    SimpsonBA=SimpsonBA+calcSimpsonIndex1(param.getSimpsonDef(0), basalarea[i], basalarea[0], basalarea[0]/SPH[0], basalarea[i]/SPH[i]);
                }
            }

            // DBH distribution, Shannon index, Simpson-index, d100;
            // ----------------------------------------------------------------------------------------------------

            int maxDbhclass=Util.DBHtoClass(param.getLowestMidDbh(), maxDBH, param.getDbhClassWidth());

            // Distribution indices exist only for species in the selected frame and use row
            // speciesX of dbh_distribution with stems SPH[i].
            for (int j=0;j<maxDbhclass+1;j++)
            {
                if (speciesX > -1)
                {
                    // Empty classes are skipped so the logarithms below stay finite.
                    if (dbh_distribution[speciesX][j] > 0)
                    {
                        ShannonDBH_SPH[speciesX]=ShannonDBH_SPH[speciesX]+dbh_distribution[speciesX][j]/SPH[i]*-Math.log(dbh_distribution[speciesX][j]/SPH[i]);
                        SimpsonDBH_SPH[speciesX]=SimpsonDBH_SPH[speciesX]+calcSimpsonIndex1(param.getSimpsonDef(0), dbh_distribution[speciesX][j], SPH[i], rf, rf);
                        
                        // Mid-class DBH of class j; the class basal area is this cross-section
                        // times the stems in the class.
                        double dClass=Util.ClasstoDBH(param.getLowestMidDbh(), j, param.getDbhClassWidth());
                        // Share of this class in the species' basal area, computed from the class
                        // mid DBH rather than the trees' own DBH values.
                        double relBA=PI*pow(dClass/200.0, 2)*dbh_distribution[speciesX][j]/basalarea[i];
                        ShannonDBH_BA[speciesX]=ShannonDBH_BA[speciesX]+relBA*-log(relBA);
                        SimpsonDBH_BA[speciesX]=SimpsonDBH_BA[speciesX]+calcSimpsonIndex1(param.getSimpsonDef(0), PI*pow(dClass/200.0, 2)*dbh_distribution[speciesX][j], basalarea[i], basalarea[0]/SPH[0], PI*pow(dClass/200.0, 2));
                    }
                }
            }

            // Calculate Simpson index depending on the definition (param.getSimpsonDef)
            // --------------------------------------------------------------------------------------------
            
            if (speciesX > -1)
            {
                // Simpson sums are finished here, once every class of the species has been added.
                SimpsonDBH_SPH[speciesX] = calcSimpsonIndex2((param.getSimpsonDef(1)), SimpsonDBH_SPH[speciesX]);
                SimpsonDBH_BA[speciesX] = calcSimpsonIndex2((param.getSimpsonDef(1)), SimpsonDBH_BA[speciesX]);
                if (d100Counter[speciesX]>0)
                {
                    // Mean cross-section of the d100 trees turned back into a diameter, in the
                    // same way as dg.
                    d100[speciesX]=200.0*sqrt((d100[speciesX]/d100Counter[speciesX])/PI);
                }
            }
        }

        // Finishes the species Simpson sums after every species has been added.
        SimpsonSPH = calcSimpsonIndex2((param.getSimpsonDef(1)), SimpsonSPH);
        SimpsonBA = calcSimpsonIndex2((param.getSimpsonDef(1)), SimpsonBA);
    }

    // =========================================================================================
    // Calculate and save the tree height based on Michailov's and Oliveira's regression models
    // -----------------------------------------------------------------------------------------------------------------------------------------
    
    public final void initialiseHeightParameters(int numberSpecies)
    {
        // All five arrays use the selected-species frame, with slot 0 for the regression over all
        // trees.
        alpha0=new double[numberSpecies];       // Regression parameters
        alpha1=new double[numberSpecies];       // Regression parameters
        r2=new double[numberSpecies];           // R²
        heighttrees=new int[numberSpecies];     // Number of trees used for the regression analysis
        StandardError=new double[numberSpecies];    // Standard error of the height regression
    }

    public final void setHeightParametersToZero(int numberSpecies)
    {
        for (int i=0;i<numberSpecies;i++)
        {
            alpha0[i]=0.0;
            alpha1[i]=0.0;
            r2[i]=0.0;
            heighttrees[i]=0;
            StandardError[i]=0.0;
        }
    }
    
    /**
     * Allocates and clears the regression arrays. It must come before calcHeightRegression, which
     * writes heighttrees without allocating it.
     */
    public void getHeightRegressionStarted(Parameters param)
    {
        int numberSpecies=param.getSpeciesForCorrSize() + 1;
        initialiseHeightParameters(numberSpecies);
        setHeightParametersToZero(numberSpecies);
    }

    /**
     * Evaluates the chosen curve at a DBH. For choice 0 with alpha0 3.5 and alpha1 -10 at DBH 20,
     * it gives exp(3.5-0.5) = 20.09. With both parameters 0, choice 0 gives exactly 1.
     */
    public double calcHeight(int choice, int species, double DBH)
    {
        double result = 0;
        switch (choice)
        {
            case 0: result = exp(getAlpha0(species) + getAlpha1(species) * (1.0 / DBH));               // Oliveira
                    break;

            // alpha0 is stored untransformed for this curve, so its logarithm is taken here;
            // calcAlpha0 exponentiates it in turn.
            case 1: result = exp(log(getAlpha0(species)) + getAlpha1(species) * (1.0 / DBH))+1.3;      // Michailov
                    break;

            // Inverts the linear form of returnYi choice 2 by raising to -3, then adds back the
            // 1.3 offset.
            case 2: result = pow((getAlpha0(species) + getAlpha1(species) * (1.0 / DBH)), -3)+1.3;     // Petterson
                    break;

            default: result = exp(getAlpha0(species) + getAlpha1(species) * (1.0 / DBH));               // Oliveira
                    break;

        }
        return result;
    }

    // =========================================================================================
    // Functions for return Xi (DBH) (to calculate the Alphas), Yi (Height) and alpha0
    // -----------------------------------------------------------------------------------------------------------------------------------------

    public double returnXi (int choice, double DBH)
    {
        // Every curve regresses on 1/DBH, so all choices give the same value; a DBH of 25 gives
        // 0.04.
        double result = 0.0;
        switch (choice)
        {
            case 0: result=(1.0/DBH);    // Define the symbols; OLIVEIRA
                    break;
            case 1: result=(1.0/DBH);   // MICHAILOV
                    break;
            case 2: result=(1.0/DBH);    // PETTERSON
                    break;
            default: result=(1.0/DBH);    // Define the symbols; OLIVEIRA
                    break;
        }
        return result;
    }

    public double returnYi (int choice, double height)
    {
        // Returns the height in the form each curve makes linear in 1/DBH: ln(height) for 0,
        // ln(height-1.3) for 1 and (height-1.3)^(-1/3) for 2.
        double result = 0.0;
        switch (choice)
        {
            case 0: result=Math.log(height);    // Define the symbols; OLIVEIRA
                    break;
            case 1: result=Math.log(height-1.3);   // MICHAILOV
                    break;
            case 2: {
                        double exponent=1.0/3.0;
                        result=Math.pow(height-1.3, -exponent);    // PETTERSON
                    }
                    break;
            default: result=Math.log(height);    // Define the symbols; OLIVEIRA
                    break;
        }
        return result;
    }
    
    public double calcAlpha0 (int choice, double y, double xalpha1, double kx, double SuitableValues)
    {
        // Intercept of the least-squares line, mean y minus slope times mean x. For choice 1 it is
        // exponentiated, to match how calcHeight reads it.
        double result = 0.0;
        switch (choice)
        {
            case 0: result=(y-xalpha1*kx)/SuitableValues;    // Define the symbols; OLIVEIRA
                    break;
            case 1: result=exp((y-xalpha1*kx)/SuitableValues);   // MICHAILOV
                    break;
            case 2: result=(y-xalpha1*kx)/SuitableValues;    // PETTERSON
                    break;
            default: result=(y-xalpha1*kx)/SuitableValues;    // Define the symbols; OLIVEIRA
                    break;
        }
        return result;
    }
    
    /**
     * Adds the squared residuals between measured heights and the fitted curve, and turns them
     * into a standard error per selected species. It needs alpha0, alpha1, r2 and heighttrees from
     * calcHeightRegression.
     */
    public void calcStandardErrorHeightRegression(ArrayList plots, Parameters param)
    // =============================================================================
    // Calculates the Standard Error (SE) of the heights calculated based on the
    // moving means
    // -----------------------------------------------------------------------------
    {
        int choice=param.getHeightCurve();
        int numberSpecies=param.getSpeciesForCorrSize() + 1;
        int [] xSpeciesList=new int[numberSpecies];

        xSpeciesList[0]=0;
        for (int i=0;i<param.getSpeciesForCorrSize();i++)
        {
            xSpeciesList[i+1]=param.getSpeciesForCorr(i);
        }

        myIterator analysable;              // selected tree/plot
        iTree tree;                         // A tree from the tree data

        CompositeIterator it = new CompositeIterator(plots.iterator());

        while (it.hasNext())
        {
            analysable = (myIterator) it.next();

            if (analysable instanceof iTree)
            {
                tree = (iTree) analysable;

                // Only trees with a measured height and a positive DBH are used, the same filter
                // as in the regression.
                if ((tree.getHeightOrg() > 0) && (tree.getDBH() > 0) )
                {
                    int species = Util.ExtSpeciesToIntSpecies(tree.getSpecies(), xSpeciesList);
                    // Species outside the selection, and species whose own fit is weak, are
                    // evaluated with the curve over all trees.
                    int xspecies=0;     // If species-specific regression fails, Species 0 will be used !!!!

                    if (species > -1) // -1 = Species nicht von Interesse
                    {
                        // A species-specific curve needs more than 4 trees and R² above 0.4, a
                        // stricter limit than the 0.1 used for the overall curve.
                        if ((heighttrees[species] <= 4) || (r2[species] <= 0.4))
                        {
                            xspecies=0;
                        }
                        else
                        {
                            xspecies=species;
                        }
                    }

                    // Each residual goes into slot 0 and, for a selected species, into its own
                    // slot.
                    double value=pow((tree.getHeightOrg() - calcHeight(choice,xspecies,tree.getDBH())), 2);
                    StandardError[0] = StandardError[0] + value;
                    if (species > -1) // -1 = Species nicht von Interesse
                    {
                        StandardError[species] = StandardError[species] + value;
                    }
                }
            }
        }

        // Saved before the loop because slot 0 is finished at i=0, while later species that fall
        // back still need its raw sum.
        double SE0 = StandardError[0];

        for (int i=0;i<numberSpecies;i++)
        {
            int htrees=0;

            // A species without a valid own fit reports the error of the overall curve, with the
            // overall tree count.
            if ((heighttrees[i] > 4) && (r2[i] > 0.4))
            {
                htrees=heighttrees[i];
            }
            else
            {
                StandardError[i]=SE0; // Use the squared residuals of the total regression (species independent)
                htrees=heighttrees[0];
            }
            switch (choice)
            {
                case 0: StandardError[i]=StandardError[i]/(double) (htrees-2);   // Define the symbols; OLIVEIRA
                        break;
                case 1: StandardError[i]=StandardError[i]/(double) (htrees-2);   // MICHAILOV
                        break;
                // The divisor subtracts the number of fitted terms, 2 for choices 0 and 1 and 3
                // for choice 2.
                case 2: StandardError[i]=StandardError[i]/(double) (htrees-3);   // PETTERSON
                        break;
                default: StandardError[i]=StandardError[0]/(double) (heighttrees[0]-2);   // Define the symbols; OLIVEIRA
                        break;
            }
            StandardError[i]=sqrt(StandardError[i]);
            // Example: a squared sum of 50 over 27 trees with choice 0 gives 50/25 = 2, whose root
            // 1.414 divided by sqrt(27) gives 0.272.
            StandardError[i]=StandardError[i]/sqrt(htrees);
        }
    }
    
    /**
     * Fits y = alpha0 + alpha1*x by least squares on the linearised heights of returnYi and
     * returnXi. The fit covers all measured trees in slot 0 and each selected species in its own
     * slot. It returns whether the overall curve is usable, that is more than 4 trees and R² above
     * 0.1.
     */
    public boolean calcHeightRegression (ArrayList plots, Parameters param)
    // =============================================================================
    // Calculates the regression parameters (Oliveira's and Michailov's methods) to
    // determine the moving means for the stem profile calculation. It also determines
    // the Coefficient of determination R²
    // -----------------------------------------------------------------------------
    {
        int choice=param.getHeightCurve();
        int numberSpecies=param.getSpeciesForCorrSize() + 1;
        int [] xSpeciesList=new int[numberSpecies];

        xSpeciesList[0]=0;
        for (int i=0;i<param.getSpeciesForCorrSize();i++)
        {
            xSpeciesList[i+1]=param.getSpeciesForCorr(i);
        }

        double y[] = new double[numberSpecies];      // Regressions parameter (y=alpha0+alpha1(DBH))
        double kx[] = new double[numberSpecies];
        double kx2[] = new double[numberSpecies];
        double ky2[] = new double[numberSpecies];
        double ykx[] = new double[numberSpecies];
        // alpha0, alpha1 and r2 are reallocated here, but heighttrees is only written, so it must
        // already exist.
        alpha0=new double[numberSpecies];
        alpha1=new double[numberSpecies];
        r2=new double[numberSpecies];
        int[] SuitableValues = new int [numberSpecies];

        for (int i=0;i<numberSpecies;i++)
        {
            alpha0[i]=0.0;
            alpha1[i]=0.0;
            r2[i]=0.0;
            y[i]=0.0;
            kx[i]=0.0;
            kx2[i]=0.0;
            ky2[i]=0.0;
            ykx[i]=0.0;
            SuitableValues[i]=0;
        }

        myIterator analysable;              // selected tree/plot
        iTree tree;                         // A tree from the tree data

        CompositeIterator it = new CompositeIterator(plots.iterator());

        while (it.hasNext())
        {
            analysable = (myIterator) it.next();

            if (analysable instanceof iTree)
            {
                tree = (iTree) analysable;

                if ((tree.getHeightOrg() > 0) && (tree.getDBH() > 0) )
                {
                    int species = Util.ExtSpeciesToIntSpecies(tree.getSpecies(), xSpeciesList);

                    // Every measured tree adds to slot 0; a selected species adds to its own slot
                    // as well.
                    SuitableValues[0]=SuitableValues[0]+1;
                    y [0] = y [0] + returnYi (choice, tree.getHeightOrg());
                    kx[0] = kx[0] + returnXi (choice, tree.getDBH());
                    kx2[0] = kx2[0] + pow(returnXi (choice, tree.getDBH()), 2);
                    ykx[0] = ykx[0] + (returnYi (choice, tree.getHeightOrg()) * returnXi (choice, tree.getDBH()));
                    ky2[0] = ky2[0] + pow(returnYi (choice, tree.getHeightOrg()), 2);

                    if (species > -1) // -1 = Species nicht von Interesse
                    {
                        SuitableValues[species]=SuitableValues[species]+1;
                        y [species] = y [species] + returnYi (choice, tree.getHeightOrg());
                        kx[species] = kx[species] + returnXi (choice, tree.getDBH());
                        kx2[species] = kx2[species] + pow(returnXi (choice, tree.getDBH()), 2);
                        ykx[species] = ykx[species] + (returnYi (choice, tree.getHeightOrg()) * returnXi (choice, tree.getDBH()));
                        ky2[species] = ky2[species] + pow(returnYi (choice, tree.getHeightOrg()), 2);
                    }
                }
            }
        }

        for (int i=0;i<numberSpecies;i++)
        {
            // The denominator (Σx)² - nΣx² is zero when all x are equal. The fit is therefore
            // skipped when it is below 0.0001 in size or when there are 4 or fewer trees, and both
            // parameters are set to 0.
            if ( (abs((pow(kx[i], 2) - SuitableValues[i] * kx2[i])) >= 0.0001) && (SuitableValues[i] > 4) )
            {
                // Standard least-squares slope written with sums. Multiplying numerator and
                // denominator by -1 gives (nΣxy - ΣxΣy)/(nΣx² - (Σx)²).
                alpha1[i]=(y[i]*kx[i] - SuitableValues[i]*ykx[i])/(pow(kx[i], 2) - SuitableValues[i] * kx2[i]);
                alpha0[i]=calcAlpha0 (choice, y[i], alpha1[i], kx[i], SuitableValues[i]);
            }
            else
            {
                alpha1[i]=0.0;
                alpha0[i]=0.0;
            }

            if ( (abs((pow(y[i], 2) - SuitableValues[i] * ky2[i])*(pow(kx[i], 2) - SuitableValues[i] * kx2[i])) >= 0.0001) && (SuitableValues[i] > 4) )
            {
                // Pearson correlation written with the same sums. The numerator matches the
                // slope's, and the root takes the product of the y and x spread terms, which are
                // both negative, so the product is positive.
                double r = (y[i]*kx[i] - SuitableValues[i]*ykx[i]) / sqrt((pow(y[i], 2) - SuitableValues[i] * ky2[i]) * (pow(kx[i], 2) - SuitableValues[i]*kx2[i]));
                r2[i]=pow(r, 2);
            }
            else
            {
                // -999 marks a skipped fit and fails every R² check in this code.
                r2[i]=-999;
            }

            // Records the number of trees used per slot; later checks read it together with r2.
            heighttrees[i]=SuitableValues[i];
        }

        // Diagnostic output to standard output, separate from the observers.
        System.out.println("SuitableValues[0]: "+ SuitableValues[0] + " r2[0]: " + r2[0]);

        if ( (SuitableValues[0] > 4) && (r2[0] > 0.1) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Takes over the counts and R² from another analysis, so quality checks and calcNonSpatials
     * can run without refitting. Both arrays are copied.
     */
    public void copyHeightTreesAndR2 (int [] xheighttrees, double [] xr2)
    {
        heighttrees=xheighttrees.clone(); // Number of trees used for the regression analysis
        r2=xr2.clone();           // R²
    }

    /**
     * Same limits as the return value of calcHeightRegression: more than 4 trees and R² above 0.1
     * for the overall curve.
     */
    public boolean evaluateHeightRegressionQuality()
    {
        boolean ateb = false;
        
        if ( (heighttrees[0] > 4) && (r2[0] > 0.1) )
        {
            ateb=true;
        }
        return ateb;
    }
    
    /**
     * Opens, writes and closes one text file whose name is the parameter path plus _NonSpatials_,
     * the suffix and .out.
     */
    public void saveStratumFiles(ArrayList plots, Parameters param, boolean withheights, String suffix, TreeMap mapTreeSpecies, int number_plots)
    // ==============================================================================================
    // Saves the stand information in a text-file
    // ----------------------------------------------------------------------------------------------
    {
        BufferedWriter os = openStratumFiles(param,"_NonSpatials_"+suffix+".out");
        writeNonSpatials (plots,param, os, withheights, mapTreeSpecies, number_plots);
        closeStratumFiles(param, os, "_NonSpatials_"+suffix+".out");
    }

    /**
     * Returns null when the file cannot be created, after sending a red error message.
     */
    public BufferedWriter openStratumFiles(Parameters param, String suffix)
    {
        String filename = param.getPathName() + suffix;
        String dummy = "";
        Locale locale = param.getLocale();
        BufferedWriter os = null;

        try
        {
            os = new BufferedWriter( new FileWriter (filename));

        }
        catch (Exception e)
        {
            dummy=ResourceBundle.getBundle("MyResource", locale).getString("Problem_with_stand_output_file") + " ";
            notifyObservers(dummy+ "\n",true);
        }
        // If opening failed, the null writer makes the write and close calls throw; their catch
        // blocks then report the problem instead of the saved message.
        return os;                
    }

    /**
     * Closing flushes the buffered text to the file, and only then is the saved message sent.
     */
    public void closeStratumFiles(Parameters param, BufferedWriter os, String suffix)
    {
        String filename = param.getPathName() + suffix;
        String dummy = "";
        Locale locale = param.getLocale();

        try
        {
            os.close();
            dummy=ResourceBundle.getBundle("MyResource", locale).getString("Stand_output_file_saved") + " ";
            notifyObservers(dummy + filename+"."+"\n", false);
        }
        catch (Exception e)
        {
            dummy=ResourceBundle.getBundle("MyResource", locale).getString("Problem_with_stand_output_file") + " ";
            notifyObservers(dummy+ "\n",true);
        }
    }
    
    /**
     * Builds the text of the fitted curve for one selected species, with R² and the standard
     * error, in a fixed English number format.
     */
    public String returnHeightRegressionEquation(int choice, int species)
    {
        String line ="";
        char tab = '\t';
        DecimalFormat number = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "UK")); // Always use "en" for the formatting so that "." is the decimal separator
        // The # before the point drops a leading zero, so 0.5 prints as .50000.
        number.applyPattern("#.00000");
          
        switch (choice)
        {
            case 0: line="Regression equation:"+tab+tab+"ln(height)="+number.format(alpha0[species]);         // Oliveira
                    // The sign is written on its own and the slope as an absolute value. alpha0
                    // 3.5 and alpha1 -10 print as ln(height)=3.50000-10.00000/DBH, not +-10.
                    if( alpha1[species] < 0.0 )
                    {
                        line=line+"-";
                    }
                    else
                    {
                        line=line+"+";
                    }
                    line=line+number.format(abs(alpha1[species]))+"/DBH"+tab+tab+tab+tab+"R²="+number.format(r2[species])+tab+tab;
                    break;

            case 1: line="Regression equation:"+tab+tab+"ln(height-1.3)=ln("+number.format(alpha0[species])+")";  // Michailov
                    if( alpha1[species] < 0.0 )
                    {
                        line=line+"-";
                    }
                    else
                    {
                        line=line+"+";
                    }
                    line=line+number.format(abs(alpha1[species]))+"/DBH"+tab+tab+tab+tab+"R²="+number.format(r2[species])+tab+tab;
                    break;

            case 2: line="Regression equation:"+tab+tab+"(height-1.3)^-1/3="+number.format(alpha0[species]);    // PETTERSON
                    if( alpha1[species] < 0.0 )
                    {
                        line=line+"-";
                    }
                    else
                    {
                        line=line+"+";
                    }
                    line=line+number.format(abs(alpha1[species]))+"/DBH"+tab+tab+tab+tab+"R²="+number.format(r2[species])+tab+tab;
                    break;

            default: line="Regression equation:"+tab+tab+"ln(height)="+number.format(alpha0[species]);         // Oliveira
                    if( alpha1[species] < 0.0 )
                    {
                        line=line+"-";
                    }
                    else
                    {
                        line=line+"+";
                    }
                    line=line+number.format(abs(alpha1[species]))+"/DBH"+tab+tab+tab+tab+"R²="+number.format(r2[species])+tab+tab;
                    break;

        }

        // Needs StandardError from calcStandardErrorHeightRegression; otherwise the value left by
        // the last initialisation is printed.
        line = line + "StE"+tab+number.format(StandardError[species]);
        return line;
    }

    /**
     * Label of the height curve, used in the file heading and in the observer message.
     */
    public String returnHeightCurveLabel(int choice)
    {
        String line ="";
        switch (choice)
        {
            case 0: line="(Oliveira)";         // Oliveira
                    break;

            case 1: line="(Michailov)";         // Michailov
                    break;

            case 2: line="(Petterson)";    // PETTERSON
                    break;

            default: line="(Oliveira)";         // Oliveira
                    break;
        }
        return line;
    }
    
    /**
     * Writes one block per selected species, with slot 0 for all species, covering stand values,
     * optional height values, indices and the DBH distribution. It then writes a table of species
     * shares and the plot areas, and sends both tables to the observers as HTML.
     */
    public void writeNonSpatials(ArrayList plots, Parameters param, BufferedWriter os, boolean withheights, TreeMap mapTreeSpecies, int number_plots)
    // ======================================================================================================
    {
        // Writes SPH, basal area/ha, mean DBHs and heights, Shannon index, Simpson index
        // and the DBH distribution to the stratum file
        // ---------------------------------------------------------------------------------------------------

        char tab = '\t';
        // Reused across rows, so it must be reset before each lookup.
        String sTreeSpecies = "-";
        // A single formatter whose pattern changes along the way, so the order of applyPattern
        // calls decides the decimals of each value.
        DecimalFormat number = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "UK")); // Always use "en" for the formatting so that "." is the decimal separator

        number.applyPattern("#.00000");

        boolean height_analysis=false;

        Locale locale = param.getLocale(); 

        // Heights are reported only under the same limits that calcNonSpatials used.
        if (withheights)
        {
            if ((heighttrees[0] > 4) && (r2[0] > 0.1))
            {
                height_analysis=true;
            }
        }

        int numberSpecies=param.getSpeciesForCorrSize() + 1;
        int [] xSpeciesList=new int[numberSpecies];

        xSpeciesList[0]=0;
        for (int i=0;i<param.getSpeciesForCorrSize();i++)
        {
            xSpeciesList[i+1]=param.getSpeciesForCorr(i);
        }

        try
        {
            os.write("Stratum Assessment - Non Spatial Information");
            os.newLine();
            os.newLine();

            for (int i=0;i<numberSpecies;i++)
            {
                String line;

                // Slot 0 holds code 0, so the first block is labelled as all species.
                if (i == 0)
                {
                    line = "Species: "+Integer.toString(xSpeciesList[i])+" (All species)";
                }
                else
                {
                    if (mapTreeSpecies != null)
                    {
                        String species = String.valueOf(xSpeciesList[i]);
                        Vector vTreeSpecies = (Vector) mapTreeSpecies.get(species);

                        if (vTreeSpecies != null)
                        {
                            sTreeSpecies = (String) vTreeSpecies.get(1);
                            line = "Species: "+sTreeSpecies+" ("+Integer.toString(xSpeciesList[i])+", species specific)";
                        }
                        else
                        {
                            line = "Species: "+Integer.toString(xSpeciesList[i])+" (species specific)";
                        }
                    }
                    else
                    {
                        line = "Species: "+Integer.toString(xSpeciesList[i])+" (species specific)";
                    }
                }

                // SPH, basalarea, dg, the SD arrays and SpeciesFreq use speciesX; DBHmean, d100,
                // the DBH indices and dbh_distribution use i. A selected species without trees in
                // the stratum has no block.
                int speciesX = Util.ExtSpeciesToIntSpecies(xSpeciesList[i], SpeciesList);
                if (speciesX < 0)
                {
                    continue;
                }

                os.write(line);
                os.newLine();

                line = "SPH";

                os.write(line+tab);
                // With one plot, only the value is written; otherwise the value is followed by SE,
                // CV (SE over value) and StE (SE over the square root of SPH).
                if (number_plots==1)
                {
                    os.write(number.format(SPH[speciesX]));
                }
                else
                {
                    os.write(number.format(SPH[speciesX])+tab+"SE"+tab+number.format(SDSPH[speciesX])+tab+"CV"+tab+number.format(SDSPH[speciesX]/SPH[speciesX])+tab+"StE"+tab+number.format(SDSPH[speciesX]/sqrt(SPH[speciesX])));
                }
                os.newLine();
                os.newLine();

                line="Basal area per hectare";

                os.write(line+tab);
                if (number_plots==1)
                {
                    os.write(number.format(basalarea[speciesX]));
                }
                else
                {
                    os.write(number.format(basalarea[speciesX])+tab+"SE"+tab+number.format(SDbasalarea[speciesX])+tab+"CV"+tab+number.format(SDbasalarea[speciesX]/basalarea[speciesX])+tab+"StE"+tab+number.format(SDbasalarea[speciesX]/sqrt(SPH[speciesX])));
                }
                os.newLine();
                os.newLine();

                line="Quadratic mean DBH (dg)";
                os.write(line+tab);
                if (number_plots==1)
                {
                    os.write(number.format(dg[speciesX]));
                }
                else
                {
                    os.write(number.format(dg[speciesX])+tab+"SE"+tab+number.format(SDdg[speciesX])+tab+"CV"+tab+number.format(SDdg[speciesX]/DBHmean[i])+tab+"StE"+tab+number.format(SDdg[speciesX]/sqrt(SPH[speciesX])));
                }
                os.newLine();
                os.newLine();

                if (height_analysis)
                {
                    line="Mean height (hg)";
                    os.write(line+tab);

                    double hg;
                    
                    // The species curve is used when it has trees and R² above 0.4; otherwise the
                    // overall curve is used.
                    if ((heighttrees[i] > 0) && (r2[i] > 0.4))
                    {
                        hg = calcHeight (param.getHeightCurve(), i, dg[speciesX]); // Response = alpha0+alpha1(1/DBH)
                    }
                    else
                    {
                        hg = calcHeight (param.getHeightCurve(), 0, dg[speciesX]); // Response = alpha0+alpha1(1/DBH)
                    }
                    // An unfitted choice 0 curve evaluates to exactly 1 (exp of 0), and that value
                    // is reported as 0.
                    if (hg == 1)
                    {
                        hg = 0.0;
                    }

                    os.write(number.format(hg));
                    os.newLine();
                    os.newLine();

                    line="hg/dg ratio";
                    os.write(line+tab);
                    // dg is in cm, so dividing by 100 gives metres. A height of 25 m at dg 30 cm
                    // gives 25/0.3 = 83.33.
                    os.write(number.format(hg/(dg[speciesX]/100.0)));
                    os.newLine();
                    os.newLine();
                }

                line="Arithmetic mean DBH (dm)";

                os.write(line+tab);
                if (number_plots==1)
                {
                    os.write(number.format(DBHmean[i]));
                }
                else
                {
                    os.write(number.format(DBHmean[i])+tab+"SE"+tab+number.format(SDdg[speciesX])+tab+"CV"+tab+number.format(SDdg[speciesX]/DBHmean[i])+tab+"StE"+tab+number.format(SDdg[speciesX]/sqrt(SPH[speciesX])));
                }
                os.newLine();
                os.newLine();

                if (height_analysis)
                {
                    line="Mean height (hm)";
                    os.write(line+tab);

                    double hm;

                    if ((heighttrees[i] > 0) && (r2[i] > 0.4) && (withheights))
                    {
                        hm = calcHeight (param.getHeightCurve(), i, DBHmean[i]); // Response = alpha0+alpha1(1/DBH)
                    }
                    else
                    {
                        hm = calcHeight (param.getHeightCurve(), 0, DBHmean[i]); // Response = alpha0+alpha1(1/DBH)
                    }
                    if (hm == 1)
                    {
                        hm = 0.0;
                    }
                    os.write(number.format(hm));
                    os.newLine();
                    os.newLine();

                    line="hm/dm ratio";
                    os.write(line+tab);
                    os.write(number.format(hm/(DBHmean[i]/100)));
                    os.newLine();
                    os.newLine();
                }

                line="Top height diameter (d100)";
                os.write(line+tab);
                // d100 uses the selected frame, so index i matches its slot.
                os.write(number.format(d100[i]));
                os.newLine();
                os.newLine();

                if (height_analysis)
                {
                    line="Top height (h100)";
                    os.write(line+tab);

                    double h100;
                    if ((heighttrees[i] > 0) && (r2[i] > 0.4))
                    {
                        h100 = calcHeight (param.getHeightCurve(), i, d100[i]);
                    }
                    else
                    {
                        h100 = calcHeight (param.getHeightCurve(), 0, d100[i]);
                    }
                    if (h100 == 1)
                    {
                        h100 = 0.0;
                    }

                    os.write(number.format(h100));
                    os.newLine();
                    os.newLine();

                    line="h100/d100 ratio";
                    os.write(line+tab);
                    os.write(number.format(h100/(d100[i]/100)));
                    os.newLine();
                    os.newLine();
                }

                line="Total number of trees";
                os.write(line+tab);
                // Raw tree count, written with the five-decimal pattern.
                os.write(number.format(SpeciesFreq[speciesX]));
                os.newLine();
                os.newLine();

                if (height_analysis)
                {
                    line="Stand height curve "+returnHeightCurveLabel(param.getHeightCurve());
                    os.write(line); 
                    os.newLine();

                    // Uses alpha0, alpha1, r2 and StandardError of slot i.
                    line=returnHeightRegressionEquation(param.getHeightCurve(), i);
                    os.write(line);
                    os.newLine();

                    if (i == 0)
                    {
                        // Drops the leading text Regression equation:, which is 20 characters,
                        // before the equation is sent to the observers.
                        line = line.substring(20);
                        String label=ResourceBundle.getBundle("MyResource", locale).getString("HeightModel") + " ";
                        line=Util.forceLineBreak(line, label+returnHeightCurveLabel(param.getHeightCurve())+":", false, 2);
                        notifyObservers(line+".",false);
                    }

                    // Switches to whole numbers for the tree counts; the pattern is restored right
                    // after this block.
                    number.applyPattern("#");

                    line=number.format(heighttrees[i])+" of "+number.format(SpeciesFreq[speciesX])+" trees available.";
                    os.write(line);
                    os.newLine();
                    os.newLine();
                }

                number.applyPattern("#.00000");

                if (i == 0)
                {
                    line="Shannon index (species, SPH)";
                    os.write(line+tab);
                    if (number_plots==1)
                    {
                        // The maximum ln of the number of species excludes the sum slot. With 4
                        // species it is ln 4 = 1.386.
                        os.write(number.format(ShannonSPH)+tab+"out of"+tab+number.format(Math.log(SpeciesList.length-1)));
                    }
                    else
                    {
                        os.write(number.format(ShannonSPH)+tab+"out of"+tab+number.format(Math.log(SpeciesList.length-1))+tab+"SE"+tab+number.format(SDShannonSPH)+tab+"CV"+tab+number.format(SDShannonSPH/abs(ShannonSPH))+tab+"StE"+tab+number.format(SDShannonSPH/sqrt(SPH[speciesX])));
                    }
                    os.newLine();
                    os.newLine();

                    line="Shannon index (species, BA)";
                    os.write(line+tab);
                    if (number_plots==1)
                    {
                        os.write(number.format(ShannonBA));
                    }
                    else
                    {
                        os.write(number.format(ShannonBA)+tab+"SE"+tab+number.format(SDShannonBA)+tab+"CV"+tab+number.format(SDShannonBA/abs(ShannonBA))+tab+"StE"+tab+number.format(SDShannonBA/sqrt(SPH[speciesX])));
                    }
                    os.newLine();
                    os.newLine();

                    if (height_analysis)
                    {
                        line="Species profile index";
                        os.write(line+tab);
                        if (number_plots==1)
                        {
                            // Maximum for the species profile: ln of three height zones times the
                            // number of species.
                            os.write(number.format(SpeciesProfile)+tab+"out of"+tab+number.format(Math.log((SpeciesList.length-1)*3)));
                        }
                        else
                        {
                            os.write(number.format(SpeciesProfile)+tab+"out of"+tab+number.format(Math.log((SpeciesList.length-1)*3))+tab+"SE"+tab+number.format(SDSpeciesProfile)+tab+"CV"+tab+number.format(SDSpeciesProfile/abs(SpeciesProfile))+tab+"StE"+tab+number.format(SDSpeciesProfile/sqrt(SPH[speciesX])));
                        }
                        os.newLine();
                        os.newLine();
                    }

                    line="Simpson index (species, SPH)";
                    os.write(line+tab);
                    if (number_plots==1)
                    {
                        // The Simpson maximum printed here is the number of species.
                        os.write(number.format(SimpsonSPH)+tab+"out of"+tab+number.format(SpeciesList.length-1));
                    }
                    else
                    {
                        os.write(number.format(SimpsonSPH)+tab+"out of"+tab+number.format(SpeciesList.length-1)+tab+"SE"+tab+number.format(SDSimpsonSPH)+tab+"CV"+tab+number.format(SDSimpsonSPH/abs(SimpsonSPH))+tab+"StE"+tab+number.format(SDSimpsonSPH/sqrt(SPH[speciesX])));
                    }
                    os.newLine();
                    os.newLine();
                    
                    line="Simpson index (species, BA)";
                    os.write(line+tab);
                    if (number_plots==1)
                    {
                        os.write(number.format(SimpsonBA));
                    }
                    else
                    {
                        os.write(number.format(SimpsonBA)+tab+"SE"+tab+number.format(SDSimpsonBA)+tab+"CV"+tab+number.format(SDSimpsonBA/abs(SimpsonBA))+tab+"StE"+tab+number.format(SDSimpsonBA/sqrt(SPH[speciesX])));
                    }
                    os.newLine();
                    os.newLine();
                }

                line="DBH distribution";
                // Six decimals for the distribution and the indices after it.
                number.applyPattern("#.000000");

                os.write(line);
                os.newLine();
                int countx=0; // count the number of classes

                // Same class count as calcDBHdistribution, so the rows cover exactly the allocated
                // columns.
                int maxDbhclass=Util.DBHtoClass(param.getLowestMidDbh(), maxDBH, param.getDbhClassWidth());
                for (int j=0;j<maxDbhclass+1;j++)
                {
                    double classx=Util.ClasstoDBH(param.getLowestMidDbh(), j, param.getDbhClassWidth());
                    os.write(number.format(classx)+tab);
                    // The first value is the mean count per plot; the second divides it by the
                    // species SPH, giving its share of stems.
                    os.write(number.format(dbh_distribution[i][j])+tab+number.format(dbh_distribution[i][j]/SPH[speciesX])); // Absolute numbers, relative numbers
                    // The number of occupied classes gives the maximum of the DBH Shannon and
                    // Simpson indices.
                    if (dbh_distribution[i][j] > 0)
                    {
                        countx++;
                    }
                    os.newLine();
                }

                os.newLine();
                line="Shannon index (DBH, SPH)";
                os.write(line+tab);
                os.write(number.format(ShannonDBH_SPH[i])+tab+"out of"+tab+number.format(log(countx)));
                os.newLine();

                line="Simpson index (DBH, SPH)";
                os.write(line+tab);
                os.write(number.format(SimpsonDBH_SPH[i])+tab+"out of"+tab+number.format(countx));
                os.newLine();

                line="Shannon index (DBH, BA)";
                os.write(line+tab);
                os.write(number.format(ShannonDBH_BA[i]));
                os.newLine();

                line="Simpson index (DBH, BA)";
                os.write(line+tab);
                os.write(number.format(SimpsonDBH_BA[i]));
                os.newLine();

                line="Coeff of variation (DBH)";
                os.write(line+tab);
                os.write(number.format(DBHcv[i]));
                os.newLine();
                os.newLine();
            }

            // From here the report switches to the SpeciesList frame, covering every species
            // present, not only the selected ones.
            String line="Relative SPH & basal area";
            os.write(line);
            os.newLine();
            line="Species"+tab+"SPH"+tab+"rel. SPH"+tab+"BA"+tab+"rel. BA"+tab+"dg"+tab+"Number of plots";
            os.write(line);
            os.newLine();

            String row="";
            String text="";
            row = row + Util.writeTableHeaderElement(ResourceBundle.getBundle("MyResource", locale).getString("Species"), "center");
            row = row + Util.writeTableHeaderElement(ResourceBundle.getBundle("MyResource", locale).getString("Code"), "center");
            row = row + Util.writeTableHeaderElement(ResourceBundle.getBundle("MyResource", locale).getString("SPH"), "center");
            row = row + Util.writeTableHeaderElement(ResourceBundle.getBundle("MyResource", locale).getString("SPH")+" [%]", "center");
            row = row + Util.writeTableHeaderElement(ResourceBundle.getBundle("MyResource", locale).getString("BA")+" [m²]", "center");
            row = row + Util.writeTableHeaderElement(ResourceBundle.getBundle("MyResource", locale).getString("BA")+" [%]", "center");
            row = row + Util.writeTableHeaderElement("dg [cm]", "center");

            text=text+Util.writeTableRow(row);

            for (int i=0;i < SpeciesList.length;i++) // Speciesweise: i=0 => Summary over all Species
            {
                row="";
                sTreeSpecies="-";

                // Same rotation as writeInputSpeciesToProtokol: species rows first, the sum row
                // last.
                int z=i+1;
                if (z >= SpeciesList.length)
                {
                    z=0;
                }

                // Code 0 exists only in the sum slot, so it is labelled Sum.
                if (SpeciesList[z] > 0)
                {
                    os.write(number.format(SpeciesList[z])+tab); // Species number
                }
                else
                {
                    os.write("Sum"+tab);
                }

                if (mapTreeSpecies != null)
                {
                    String species = String.valueOf(SpeciesList[z]);
                    Vector vTreeSpecies = (Vector) mapTreeSpecies.get(species);

                    if (vTreeSpecies != null)
                    {
                        sTreeSpecies = (String) vTreeSpecies.get(1);
                        row = row+Util.writeTableHeaderElement(sTreeSpecies);
                    }
                    else
                    {
                        row = row+Util.writeTableHeaderElement(sTreeSpecies, "center");
                    }
                }
                else
                {
                    row = row+Util.writeTableHeaderElement(sTreeSpecies, "center");
                }

                row = row+Util.writeTableDataElement(Integer.toString(SpeciesList[z]));  // Species Code (external)

                // Two decimals for the HTML table and six for the file, set before each use.
                number.applyPattern("#.00");
                row = row+Util.writeTableDataElement(number.format(SPH[z])); // SPH
                row = row+Util.writeTableDataElement(number.format(SPH[z]/SPH[0])); // rel. SPH
                row = row+Util.writeTableDataElement(number.format(basalarea[z]));   // BA
                row = row+Util.writeTableDataElement(number.format(basalarea[z]/basalarea[0]));   // rel. BA
                row = row+Util.writeTableDataElement(number.format(dg[z]));   // dg

                text=text+Util.writeTableRow(row);

                number.applyPattern("#.000000");
                os.write(number.format(SPH[z])+tab); // SPH
                os.write(number.format(SPH[z]/SPH[0])+tab); // rel. SPH
                os.write(number.format(basalarea[z])+tab);   // BA
                os.write(number.format(basalarea[z]/basalarea[0])+tab);   // rel. BA
                os.write(number.format(dg[z])+tab);   // dg
                os.write(number.format(SpeciesPlotFreq[z]));
                os.newLine();
            }

            text = Util.createTable("<br>Tab. 3. "+ResourceBundle.getBundle("MyResource", locale).getString("Tab3"), text);
            notifyObservers(text,false);

            os.newLine();
            line="Plot area(s) [ha]";
            os.write(line+tab);

            row = Util.writeTableHeaderElement(ResourceBundle.getBundle("MyResource", locale).getString("Plot"), "center");
                    
            // Every element of plots is cast to Area2D, and the first table row lists the plot
            // numbers.
            for (int i=0;i<plots.size();i++)
            {
                Area2D plot = (Area2D) plots.get(i);
                row=row+Util.writeTableHeaderElement(Integer.toString(plot.getNumber()), "center");
            }
            text = Util.writeTableRow(row);

            row = Util.writeTableHeaderElement(ResourceBundle.getBundle("MyResource", locale).getString("Area"), "center");

            for (int i=0;i<plots.size();i++)
            {
                Area2D plot = (Area2D) plots.get(i);
                // Plot area is divided by 10000, square metres to hectares: 500 m² becomes 0.05
                // ha, shown as .05 in the table.
                os.write(number.format(plot.getArea()/10000.0)+tab); // Area in ha
                number.applyPattern("#.00");
                row=row+Util.writeTableDataElement(number.format(plot.getArea()/10000.0));
                number.applyPattern("#.000000");
            }

            text = text+Util.writeTableRow(row);
            text = Util.createTable("Tab. 4. "+ResourceBundle.getBundle("MyResource", locale).getString("Tab4"), text);
            notifyObservers(text,false);

            os.newLine();
            os.newLine();
        }

        catch (Exception e)
        {
            // Any failure while writing ends the report at that point and sends a red error
            // message.
            String dummy=ResourceBundle.getBundle("MyResource", locale).getString("Problem_with_stand_output_file") + " ";
            notifyObservers(dummy+ "\n",true);
        }
        
    }

    /**
     * Registered observers receive every later message from this analyser.
     */
    public void registerObserver(Observer observer)
    {
        observable.registerObserver(observer);
    }

    /**
     * The red flag is true for error messages and false for results and protocol lines.
     */
    public void notifyObservers(String message, boolean red)
    {
        observable.notifyObservers(message, red);
    }
}
