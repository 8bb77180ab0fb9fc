package velvadex.mon.crancod;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds a tree pattern and moves simulated trees by simulated annealing until the weighted
 * deviation from the target statistics reaches energyAim.
 */
public class Reconstruction extends RectangularPlot {
  
  //the class-intern references
  private Parameters param;
  private TreeMap mapSpeciesCodings;  //to be assigned to the read import-file
  private Statistics statistics;      //empirical summary statistics for evaluation of energy
  private double E0,E1,T;             //initial energy, energy in the loop, and temperature
  private ProtocolInternalFrame protocol; 	//writes the reconstruction protocol 
 
  //Parameters read from XML
  private int replication;                //number of reconstruction replications
  private double [] distributions;        //distribution weights
  private double dimensionX,dimensionY;   //simulation area
  private double initTemperature;         //initial temperature
  private int maxSimSteps;                //maximum number of iterations
  private double energyAim;                //target energy
  private double coolingFactor;           //cooling factor
  private boolean speciesSpecific;        //true = species-specific, false = species-mixed
  private boolean conditional;            //yes = conditional, no = unconditional

  /** Reconstruction
   * The constructor, nothing more
   */
  public Reconstruction(Parameters para,ProtocolInternalFrame proto) {
    param = para;
    protocol = proto;
  }


  /** initialise
   * Initialises the SA coolingschedule
   */
  public boolean initialise() {
    boolean successful;

    //First delete previous possible simulation
    clearTreeList();

    successful = false;
    try {
      successful = readReconstructionParametersXML();
      if (successful) {
        E0 = 0.0;
        E1 = 0.0;
        // T is reset here because annealing lowers it in place. E0, E1 and T change only when
        // parsing succeeds.
        T = initTemperature;
      }
    } catch (Exception e) {
      notifyObservers("Initialise reconstruction: " + e.getMessage() + "." + "\n", true);
    }
    return successful;
  }


  /** getReplications
   * returns number of reconstruction replications
   */
  public int getReplications() {
    return replication;
  }


  /** readReconstructionParametersXML
   * assigns the parameters from the XML file to the reconstructions
   */
  public boolean readReconstructionParametersXML() throws Exception {
    NodeList nodes;
    Node node;
    Element xreplications, xconditional;
    Element dimensions, dimensionsy, initTemp, maxSteps, xenergyAim, xcoolingFactor, xspeciesSpecific;
    Element d,uai,mdi,m,td,tdmean,dom; //Distributions
    String text;

    String filename = param.getPathName() + "Rec.xml";
    boolean success = false;

    
    // Any missing or malformed element ends parsing with false. Fields read before that point keep
    // their new values.
    try {
      // Load and parse the XML file
      Document doc = param.getDocument(filename);
      Element root = doc.getDocumentElement();

      //replications
      nodes = root.getElementsByTagName("replications");
      node = nodes.item(0);
      xreplications = (Element) node;
      text = Util.getTextValue(xreplications).trim();
      replication = Integer.parseInt(text);

      //conditional
      nodes = root.getElementsByTagName("conditional");
      node = nodes.item(0);
      xconditional = (Element) node;
      text = Util.getTextValue(xconditional).trim();
      conditional = Util.parseBoolean(text);

      //dimension
      nodes = root.getElementsByTagName("dimensions");
      node = nodes.item(0);
      // Elements are read by position through getFirstChild/getNextSibling and cast to Element.
      // Any whitespace text between them makes the cast fail, and parsing then ends with false.
      dimensions = (Element) node.getFirstChild();
      text = Util.getTextValue(dimensions);
      dimensionX = Double.parseDouble(text);
      setXmax(dimensionX);

      dimensionsy = (Element) dimensions.getNextSibling();
      text = Util.getTextValue(dimensionsy).trim();
      dimensionY = Double.parseDouble(text);
      setYmax(dimensionY);

      // sa
      nodes = root.getElementsByTagName("sa");
      node = nodes.item(0);
      initTemp = (Element) node.getFirstChild();
      text = Util.getTextValue(initTemp);
      // Integer.parseInt is used, so the initial temperature must be written without a fraction.
      initTemperature = Integer.parseInt(text);

      maxSteps = (Element) initTemp.getNextSibling();
      text = Util.getTextValue(maxSteps);
      maxSimSteps = Integer.parseInt(text);

      xenergyAim = (Element) maxSteps.getNextSibling();
      text = Util.getTextValue(xenergyAim);
      energyAim = Double.parseDouble(text);

      xcoolingFactor = (Element) xenergyAim.getNextSibling();
      text = Util.getTextValue(xcoolingFactor);
      coolingFactor = Double.parseDouble(text);

      xspeciesSpecific = (Element) xcoolingFactor.getNextSibling();
      text = Util.getTextValue(xspeciesSpecific);
      speciesSpecific = Util.parseBoolean(text);

      //weights distributions
      distributions = new double[7];
      for (int i=0; i<7; i++)
        distributions[i] = 0.0;
      nodes = root.getElementsByTagName("weights");  //Tag's name
      node = nodes.item(0);
      d = (Element) node.getFirstChild();
      text = Util.getTextValue(d).trim();
      distributions[0] = Double.parseDouble(text);

      uai = (Element) d.getNextSibling();
      text = Util.getTextValue(uai).trim();
      distributions[1] = Double.parseDouble(text);

      mdi = (Element) uai.getNextSibling();
      text = Util.getTextValue(mdi).trim();
      distributions[2] = Double.parseDouble(text);

      m = (Element) mdi.getNextSibling();
      text = Util.getTextValue(m).trim();
      distributions[3] = Double.parseDouble(text);

      td = (Element) m.getNextSibling();
      text = Util.getTextValue(td).trim();
      distributions[4] = Double.parseDouble(text);

      tdmean = (Element) td.getNextSibling();
      text = Util.getTextValue(tdmean).trim();
      distributions[5] = Double.parseDouble(text);

      dom = (Element) tdmean.getNextSibling();
      text = Util.getTextValue(dom).trim();
      distributions[6] = Double.parseDouble(text);

      success =true;
    }catch (Exception ex) {
         notifyObservers("XML-Parser: " + ex.getMessage() + "." + "\n", true);
     }
    return success;
  }


  /** writeReconstructionParameters
   * writes parameters of reconstruction to protocol
   */
  public final void writeReconstructionParameters() {
    String tab = ", ";
    String Text = "";
    NumberFormat number = NumberFormat.getInstance(new Locale("en", "UK"));
    number.setMaximumFractionDigits(4);
    number.setMinimumFractionDigits(4);
    Locale locale = param.getLocale();
    try {
      Text = ResourceBundle.getBundle("MyResource", locale).getString("Parameter23") + " ";
      Text += Integer.toString(replication);
      Text += ".\n";
      notifyObservers(Text, false);

      Text = ResourceBundle.getBundle("MyResource", locale).getString("Parameter13") + " ";
      Text += Double.toString(dimensionX) + tab + Double.toString(dimensionY);
      Text += ".\n";
      notifyObservers(Text, false);

      Text = ResourceBundle.getBundle("MyResource", locale).getString("Parameter17") + " ";
      // speciesSpecific is written as 0/1, while conditional is written as true/false.
      Text += Integer.toString(Util.BoolToInt(speciesSpecific));
      Text += ".\n";
      notifyObservers(Text, false);

      Text = ResourceBundle.getBundle("MyResource", locale).getString("Parameter19") + " ";
      for (int i=0; i<distributions.length; i++) {
        Text += Double.toString(distributions[i]);
        if (i<distributions.length-1) Text += tab;
      }
      Text += ".\n";
      notifyObservers(Text, false);

      Text = ResourceBundle.getBundle("MyResource", locale).getString("Parameter15") + " ";
      Text += Double.toString(initTemperature);
      Text += ".\n";
      notifyObservers(Text, false);

      Text = ResourceBundle.getBundle("MyResource", locale).getString("Parameter16") + " ";
      Text += Integer.toString(maxSimSteps);
      Text += ".\n";
      notifyObservers(Text, false);

      Text = ResourceBundle.getBundle("MyResource", locale).getString("Parameter21") + " ";
      Text += Double.toString(energyAim);
      Text += ".\n";
      notifyObservers(Text, false);

      Text = ResourceBundle.getBundle("MyResource", locale).getString("Parameter22") + " ";
      Text += Double.toString(coolingFactor);
      Text += ".\n";
      notifyObservers(Text, false);

      Text = ResourceBundle.getBundle("MyResource", locale).getString("Parameter24") + " ";
      Text += Boolean.toString(conditional);
      Text += ".\n";
      notifyObservers(Text, false);

    }
    catch (Exception e) { System.out.println(e); }
  }


  /** checkStructuralIslands
   * checks whether a simulated tree is not within an island
   */
  public boolean checkStructuralIslands(ArrayList PlotList, SpatialTree treesim) {
  	Point2D point; 
  	Area2D plot;
  	// statistics is set in performSimulatedAnnealing, so this must not run before it.
  	SamplingParameters samParam = statistics.getSamplingParameters(); 
  	int i;
  	boolean accepted;
  	
  	i = 0;
  	accepted = true;
  	// Stops at the first plot centre for which Numeric.checkTree reports the tree, so one hit
  	// rejects the position.
  	while ((i<PlotList.size()) && (accepted)) {
  		  plot = (Area2D) PlotList.get(i);    
  		  point = new Point2D(); 
  		  point.setX(plot.getCentreX());
  		  point.setY(plot.getCentreY());
  		  if (Numeric.checkTree(samParam,treesim,point)) accepted = false;
        i++;
  	}
  	return accepted;  	
  }
  
  
  /** placeSampleTrees
   * places tree-list and returns list of OrgTrees 
   */
  public ArrayList placeSampleTrees(int repNr, ArrayList PlotList) {
  	SpatialTree tree, treesim;
  	CompositeIterator it  = new CompositeIterator(PlotList.iterator());
  	myIterator analysable; 
    int i = 1;
    double rep;
    int j,k;
    ArrayList<SpatialTree> OrgTreeList = new ArrayList<SpatialTree>();
    OrgTreeList.clear();

    while( it.hasNext() ) {
    	analysable = (myIterator) it.next();
      if(analysable instanceof iTree) {
        tree = (SpatialTree) analysable; 	  
        // Only in conditional mode are the sample trees added to the plot, numbered from 1 and
        // marked as not simulated. Copies are always returned as templates for the simulated
        // trees.
        if (conditional) {
    			//create empty tree-list mit samples
          treesim = tree.copy();  //all tree properties from dbhsim
          treesim.setTreeNumber(i);
          treesim.setPlotNumber(repNr);
          treesim.setSimulated(false);
          // adjust representative factor 
          rep = calcRepFactor(treesim.getDBH());	
          // The same representative factor fills every row and the DefNeighbourSpec+1 columns.
          for (j=0;j<treesim.getRepFactorLength();j++) {
            for (k=0;k<param.getDefNeighbourSpec()+1;k++) {
              treesim.setRepFactor(j,k,rep);
            } 
          }
          treesim.setTrans(0); 
          // add tree-sample
          add(treesim);
          i++;  	
       }	 
       OrgTreeList.add(tree.copy());
      }	
    } 
    return OrgTreeList;
  }	
  

   /** establishPointPatternPoisson
   * establishes a "starting condition" from a poisson process
   */
  public int establishPointPatternPoisson(int repNr,ArrayList OrgPlotList) {
    //number individuals from target SPH
    double dnumberTrees = statistics.getTrueSPH(0) * calcAreaM2(0.0) / 10000.0;
    // Stems per hectare times area in m² divided by 10000 gives the count. Example: 400/ha on 2500
    // m² gives 100 trees.
    int i, numberTrees = (int) Math.round(dnumberTrees);
    ArrayList OrgTreeList;
    int index, alreadyPlaced = 0;
    SpatialTree tree, treesim;
    double rep;
    int j,k;
    boolean notInStructuralIslands;
    int numberOrgTrees;
    
    // place dataset-trees if conditional
    OrgTreeList = placeSampleTrees(repNr,OrgPlotList);

    //determine the number of additional trees to be placed 
    alreadyPlaced = getTreeListSize();
    // Sample trees already placed count toward the target. A negative remainder places nothing.
    numberTrees = numberTrees - alreadyPlaced;
    //create Simulated trees
    for (i=0;i<numberTrees;i++) {
      // select an original tree by random   
      index = (int) (Numeric.prandom(param) * (double)OrgTreeList.size()); 
      tree = (SpatialTree) OrgTreeList.get(index);
      treesim = tree.copy();  //all tree properties from dbhsim
      // adjust tree parameter
      treesim.setTreeNumber(alreadyPlaced+1+i); 
      treesim.setPlotNumber(repNr);
      treesim.setSimulated(true);

      //create a random x, y coordinate 
      notInStructuralIslands = false;
      // Positions are redrawn with no attempt limit until checkStructuralIslands accepts them.
      while (!notInStructuralIslands) {
        treesim.setX(getXmax() * Numeric.prandom(param));
        treesim.setY(getYmax() * Numeric.prandom(param));
        if (conditional) notInStructuralIslands = checkStructuralIslands(OrgPlotList, treesim);
          else notInStructuralIslands = true;
      }

      // adjust representative factor 
      rep = calcRepFactor(treesim.getDBH());	
      for (j=0;j<treesim.getRepFactorLength();j++) {
        for (k=0;k<param.getDefNeighbourSpec()+1;k++) {
          treesim.setRepFactor(j,k,rep);
        } 
      }         
      treesim.setTrans(0); 
      // add tree
      add(treesim);
    }			
    // Representative factors are initialised once all trees are in the list.
    initialiseRepFactors(param);
    
    // The caller uses this count to know how many sample trees lead the tree list.
    numberOrgTrees = OrgTreeList.size();
    OrgTreeList.clear();
    OrgTreeList = null;
    
    return numberOrgTrees;
  } 
  
  
 /** establishPointPatternHardCore
 * establishes a "starting condition" from a "Hard-core" process
 */
public int establishPointPatternHardCore(int repNr, ArrayList OrgPlotList) {
  int i, alreadyPlaced = 0;
  SpatialTree tree, treesim, treetest;
  ArrayList OrgTreeList;
  double lo2, hardcore, l, dnumberTrees, hxi, hyi, hai, rep;
  int numberTrees, j, k, index, numberOrgTrees;
  double[] hx, hy, ha, hb;
  boolean notInStructuralIslands;


  hardcore = statistics.getMinDistance(0); 
  dnumberTrees = statistics.getTrueSPH(0) / 10000.0;

  System.out.println("Anzahl Bäume Soll: "+ (int) Math.round(statistics.getTrueSPH(0) * calcAreaM2(0.0) / 10000.0)+" Hard-core Soll: "+hardcore);
  
  lo2 = Math.PI*hardcore*hardcore;
  l = lo2;
  // The count comes from inverting the hard-core thinning: l = -ln(1 - πr²λ)/(πr²) per m², so that
  // thinning is expected to leave about the target density. Example: r = 2 m, 400 stems/ha (λ =
  // 0.04/m²) gives πr²λ ≈ 0.503 and l ≈ 0.0556/m², so about 556/ha are drawn. The log is only
  // defined while πr²λ < 1; otherwise l keeps the value πr² before scaling by the area, which is
  // widened by the hard-core distance on every side as the candidates below are.
  if(lo2*dnumberTrees<1.0)
    l =-Math.log( 1-lo2*dnumberTrees)/lo2;
  else    // l*la>=1: intensity is kept at the hard-core area
  {
    System.out.print("Warnung: Hardcore-Prozess l*la>=1!");
  }

  l*=(getXmax()+2*hardcore)*(getYmax()+2*hardcore);
  numberTrees = (int) Math.round(l);

  // place dataset-trees if conditional
  OrgTreeList = placeSampleTrees(repNr, OrgPlotList);

  //determine the number of additional trees to be placed 
  alreadyPlaced = getTreeListSize();

  // Werte initialisieren
  hx = new double[numberTrees];
  hy = new double[numberTrees];
  ha = new double[numberTrees];
  hb = new double[numberTrees];		
     							
  for(i=0;i<alreadyPlaced;i++) {
    tree = (SpatialTree) this.getTree(i);
    hx[i]=tree.getX();
    hy[i]=tree.getY();
    ha[i]=0.0;                       
    hb[i]=1;                         //1 for permanent bleibend
  }

  for(i=alreadyPlaced;i< numberTrees;i++) {
    notInStructuralIslands = false;
    while (!notInStructuralIslands) {
      // Candidates are drawn over the area widened by the hard-core distance on every side, so
      // that points just outside the border can still remove points inside it. Points in this
      // strip are dropped when trees are placed.
      hx[i]=(getXmax()+2*hardcore)*Numeric.prandom(param)-hardcore;
      hy[i]=(getYmax()+2*hardcore)*Numeric.prandom(param)-hardcore;
      ha[i]=Numeric.prandom(param);                 // Tü-Werte
      hb[i]=1.0;                        //bleibend
      // A temporary tree is used only to test the candidate position against the sample plots.
      treetest = (SpatialTree) createTree(4, param.getDefNeighbourSpec() + 1);
      treetest.setX(hx[i]);
      treetest.setY(hy[i]);
      if (conditional) notInStructuralIslands = checkStructuralIslands(OrgPlotList, treetest);
        else notInStructuralIslands = true;
      treetest = null;
    }  
  }

  // Markieren der zu tötenden Punkte
  for(i=0;i<numberTrees;i++) {
    hxi=hx[i];hyi=hy[i];hai=ha[i];                  
    // j starts at alreadyPlaced, so sample trees are never removed. Because their mark is 0.0,
    // they remove almost every close new point.
    for(j=alreadyPlaced;j<numberTrees;j++) {
      if(i != j) {
        // A new point j is removed when a point i within the hard-core distance has a smaller
        // mark. Points already marked for removal still remove others, so each close pair is
        // judged by marks alone.
        if((Math.pow((hxi-hx[j]),2)+Math.pow((hyi-hy[j]),2))<hardcore*hardcore) {
          // j toten                   
          if (hai <ha[j]) hb[j]=0.0;
          else {                     //Punkte existieren hier eigentlich nur ein Mal so dass beide Situationen hai==ha[j] nicht eintreten
            if(i>=alreadyPlaced) hb[i]=0.0; else hb[j]=0.0; // töten des neuen
          }
        }
      }
    }
  }

  // place trees
  for(i=alreadyPlaced;i<numberTrees;i++)
  {
    // hb holds 1.0 to keep a point and 0.0 to remove it.
    if(hb[i] >0.5)
    {  if( hx[i]>=0 && hx[i] <= getXmax() && hy[i]>=0 && hy[i] <=getYmax() ) 
      {
        // falls nötig in Plot platzieren
        index = (int) (Numeric.prandom(param) * (double)OrgTreeList.size()); 
        tree = (SpatialTree) OrgTreeList.get(index);   
        treesim = tree.copy(); //all tree properties from dbhsim
                
        // adjust tree parameter
        treesim.setTreeNumber(i+1); 
        treesim.setPlotNumber(repNr);
        treesim.setSimulated(true);
        // adjust image coordinates 
        treesim.setX(hx[i]);
        treesim.setY(hy[i]);
        // adjust representative factor 
        rep = calcRepFactor(treesim.getDBH());	
        for (j=0;j<treesim.getRepFactorLength();j++) {
          for (k=0;k<param.getDefNeighbourSpec()+1;k++) {
            treesim.setRepFactor(j,k,rep);
          } 
        }  
        treesim.setTrans(0); 
        // add tree
        add(treesim);
      }
    }
  }

      
  initialiseRepFactors(param);

  numberOrgTrees = OrgTreeList.size();
  OrgTreeList.clear();
  OrgTreeList = null;
  System.out.println(" Ist: "+getTreeListSize());

  return numberOrgTrees;
} 


  /** calcEnergySA
   *  Calculates deviation (energy) from the distributions
  */
  public double calcEnergySA(boolean speciesSpecific) {
    double energy = 0.0;
    double deviation;
    int convertedMaxNeighbour,convertedMaxNeighbour1,convertedMaxNeighbour2;
    int maxNeighbour, numberSpecies;
    double [][][] dev;
    int j,k;

    numberSpecies = 1;
    // Species-mixed energy uses only row 0 of each deviation array. Species-specific energy sums
    // getSpeciesForCorrSize()+1 rows.
    if(speciesSpecific) numberSpecies = param.getSpeciesForCorrSize()+1;

    maxNeighbour = param.getMaxNeighbour();
    convertedMaxNeighbour = Util.convertMaxNeighbour(maxNeighbour,0);
    convertedMaxNeighbour1 = Util.convertMaxNeighbour(maxNeighbour,1);
    convertedMaxNeighbour2 = Util.convertMaxNeighbour(maxNeighbour,2);

    //Distance
    if (distributions[0] > 0.0) {
      dev = statistics.assessDistDistribution(spatialAnalyser, nonSpatialAnalyser);
      deviation = 0.0;
      for (j=0;j<numberSpecies;j++) {
        for (k=0;k<convertedMaxNeighbour;k++) {
          // Only component 0 of each deviation entry is summed.
          deviation += dev[j][k][0];		
        }
      }
      energy += deviation * distributions[0];
    }

    // MDI
    if (distributions[2]>0.0) {
      dev = statistics.assessMDIDistribution(spatialAnalyser, nonSpatialAnalyser);
      deviation = 0.0;
      for (j=0;j<numberSpecies;j++) {
        for (k=0;k<convertedMaxNeighbour2;k++) {
          deviation += dev[j][k][0];
        }
      }
      energy += deviation * distributions[2];
    }

    // Mingling
    if (distributions[3] > 0.0) {
      dev = statistics.assessMinglingDistribution(spatialAnalyser,nonSpatialAnalyser);
      deviation = 0.0;
      for (j=0;j<numberSpecies;j++) {
        for (k=0;k<convertedMaxNeighbour2;k++) {
          deviation += dev[j][k][0];	 
        }
      }
      energy += deviation * distributions[3];
    }

    // Differentiation
    if (distributions[4]>0.0) {
      dev = statistics.assessTD1Distribution(spatialAnalyser,nonSpatialAnalyser);
      deviation = 0.0;
      for (j=0;j<numberSpecies;j++) {
        for (k=0;k<convertedMaxNeighbour;k++) {
          deviation += dev[j][k][0];
        }
      }
      energy += deviation * distributions[4];
    }

    // Mean differentiation
    if (distributions[5]>0.0) {
      dev = statistics.assessTDMeanDistribution(spatialAnalyser,nonSpatialAnalyser);
      deviation = 0.0;
      for (j=0;j<numberSpecies;j++) {
        for (k=0;k<convertedMaxNeighbour1;k++) {
          deviation += dev[j][k][0];
        }
      }
      energy += deviation * distributions[5];
    }

    // Dominance
    if (distributions[6]>0.0) {
  		dev = statistics.assessDomDistribution(spatialAnalyser,nonSpatialAnalyser);
      deviation = 0.0;
      for (j=0;j<numberSpecies;j++) {
        for (k=0;k<convertedMaxNeighbour;k++) {
          deviation += dev[j][k][0];	 
        }
      }
      energy += deviation * distributions[6];
    }

    return energy;

  }


  /** updateSpatials
   *  updates Null-model for spatial analysis
   */
  public void updateSpatials() {
  	// Species lists are copied from the non-spatial analysis before the indices are recomputed on
  	// the current positions.
  	spatialAnalyser.setSpeciesList(nonSpatialAnalyser.getSpeciesList());
    spatialAnalyser.setSpeciesFreq(nonSpatialAnalyser.getTotalSpeciesFreq());
    initialiseSpeciesList(param, nonSpatialAnalyser.getSpeciesList());
    calcAllStructuralIndices(false);
  }  


  /** calcAllStructuralIndices
    *  Calculates the weighted structural indices and their distributions
    */
  public void calcAllStructuralIndices(boolean successful) {
    //calculate morphologic and size differentiation
    findNeighbours(param,protocol);
    String suffix;

    if(distributions[3] > 0.0) calcMinglingTree(param);

    suffix = "d";
    if(distributions[6]>0.0) {
      // Dominance 0 is relative to the mean dbh; any other value is relative to the biggest tree.
      if(param.getDominance() == 0) //dominance relative to dbh_mean
        calcDom1Tree(param, suffix);
      else {  //dominance relative to biggest tree
        calcDom2Tree(param, suffix);
      }
    }

    if (distributions[5]>0.0)  calcDiffGroup(param, suffix);
    if (distributions[4]>0.0)  calcDiffTree(param, suffix);
    if (distributions[1]>0.0)  calcUAI(param);
    if (distributions[2]>0.0)  calcMDI(param);

    // Distributions are built only after the per-tree indices they summarise. The distance
    // distribution also gives the minimum distance of the hard-core check, so it is always built.
    spatialAnalyser.calcDistanceDistribution(Util.wrapPlot(this), param);
    if (distributions[3]>0.0)  spatialAnalyser.calcMinglingDistribution(Util.wrapPlot(this), param);
    if (distributions[6]>0.0)  spatialAnalyser.calcDomDistribution(Util.wrapPlot(this), param,suffix);
    if (distributions[5]>0.0)  spatialAnalyser.calcTDMeanDistribution(Util.wrapPlot(this), param,suffix);
    if (distributions[4]>0.0)  spatialAnalyser.calcTDistribution(Util.wrapPlot(this), param,suffix);
    if (distributions[1]>0.0)  spatialAnalyser.calcUAIDistribution(Util.wrapPlot(this), param);
    if (distributions[2]>0.0)  spatialAnalyser.calcMDIDistribution(Util.wrapPlot(this), param);

  }


  /** performSimulatedAnnealing
   *  main simulatedannealing
   */
    public void performSimulatedAnnealing(int sampleRep, ArrayList OrgPlotList, Statistics xstatistics) {
    SpatialTree tree;
    int ex;
    DecimalFormat number;
    double cofioX, cofioY, u, p;
    int simulatedTrees, h, k, j;
    Locale locale;
    String dummy;
    char tab;
    double testHardcore, hardcore;
    int OrgTreeListSize;
    boolean notInStructuralIslands;
    
    statistics = xstatistics;
    
    hardcore = statistics.getMinDistance(0);
    
    // establish a point pattern depending on the eventual conditioning of trees
    // place dataset-trees if conditional
    OrgTreeListSize = establishPointPatternHardCore(sampleRep, OrgPlotList);
  
    //----------------------------------------------------------------------------
    //relevant statistics for the energy function
    //Distances, SPH, DBH, Distributions...
    nonSpatialAnalyser.analyseInputData(Util.wrapPlot(this));
    nonSpatialAnalyser.characteriseInputData(param, mapSpeciesCodings);
    nonSpatialAnalyser.calcDBHdistribution(Util.wrapPlot(this), param);
    nonSpatialAnalyser.calcNonSpatials(Util.wrapPlot(this), param,false);
    //Classification and Distributions
    param.setEdgeCorrection(1);  //better minimum und maximum for distances between 0.0 und 1.0 
    updateSpatials();  //Classifies spatial indices for spatial lists
    spatialAnalyser.calcTreeStruct1(Util.wrapPlot(this),param);
    //calculate the initial energy
    E0 = calcEnergySA(speciesSpecific);  //only const Energy
    simulatedTrees = getTreeListSize();
    // In unconditional mode no sample trees are in the list, so every tree can be moved.
    if (conditional) simulatedTrees = simulatedTrees - OrgTreeListSize;
    System.out.println("Einstieg: Replikation: " +sampleRep + " E0: "+E0);

    //SA for E1
    for (j=0;((E0>energyAim) && (j<maxSimSteps));j++) {
      tree = null;
      //Perturbation: select a random tree
      ex = (int) (Numeric.prandom(param) * (double) (simulatedTrees));
      // Only simulated trees are moved. In conditional mode the sample trees occupy indices
      // 0..OrgTreeListSize-1, because placeSampleTrees adds them before any simulated tree.
      if (conditional) ex += OrgTreeListSize;    // skip the conditioning sample trees
      tree = (SpatialTree) this.getTree(ex);
      //keep old position of the tree
      cofioX = tree.getX();
      cofioY = tree.getY();
      //adjust the tree to new position
      notInStructuralIslands = false;
      while (!notInStructuralIslands) {
        tree.setX(getXmax() * Numeric.prandom(param));
        tree.setY(getYmax() * Numeric.prandom(param));
        if (conditional) notInStructuralIslands = checkStructuralIslands(OrgPlotList, tree);
          else notInStructuralIslands = true;
      }
  	
    //calculate the criteria similar to the start
      updateSpatials();
      spatialAnalyser.calcTreeStruct1(Util.wrapPlot(this), param);    
      E1 = calcEnergySA(speciesSpecific);     // only const Energy

      //calculate the minimum distance
      testHardcore = spatialAnalyser.getMinDistance(0);
      // fault criteria if distance to other trees or the aim of the fuction E0 are too small
      if (E1 > E0) {
        // Metropolis step. A worse energy is accepted with probability exp((E0-E1)/T), and only if
        // the minimum distance still meets the hard-core distance. Example: E0 = 10, E1 = 12, T =
        // 4 gives p = e^-0.5 ≈ 0.61.
        if (T > 0.0) { //the feasibility of a tree position, based on the probability p=exp((E0-E1)/T)
           u = Numeric.prandom(param);
           p = Math.exp((E0 - E1) / T); //Attention: (E0-E1)
           if ((u < p) && (testHardcore >= hardcore)) E0 = E1;
           else { //reset position
              tree.setX(cofioX);
              tree.setY(cofioY);
           }
        } else { //input T must not be 0 or negative
          tree.setX(cofioX);
          tree.setY(cofioY);
        }
      } else if (testHardcore >= hardcore)  E0 = E1;
        else {
            // resetting if Hardcore not met
            tree.setX(cofioX);
            tree.setY(cofioY);
        }
    
       // lower the new temperature and set the new energy
      T = T * coolingFactor;
    
        //optically monitor the simulation process
      System.out.println("Replikation: " + sampleRep + " Iteration: " + (j + 1) + " Baum#: " + tree.getTreeNumber() + " E0: " + E0+" T: "+T+" Hard-Core: "+testHardcore+"("+hardcore+")");

  // General protocol
  number = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "UK"));
  // The pattern gives five decimals with an optional integer part, for example 0.5 becomes
  // ".50000".
  number.applyPattern("#.00000");

  locale = param.getLocale();
  dummy = "";  
  tab = '\t';
  dummy = dummy + ResourceBundle.getBundle("MyResource", locale).getString("Optimisation") + " (SA):" + tab;
  dummy = dummy + ResourceBundle.getBundle("MyResource", locale).getString("Replication") + ":" + tab;
  k = sampleRep; 
  dummy = dummy + Integer.toString(k);
  h = j + 1;
  dummy = dummy + tab + ResourceBundle.getBundle("MyResource", locale).getString("SimulationRun") + ":" + tab;
  dummy = dummy + Integer.toString(h);
  dummy = dummy + tab + ResourceBundle.getBundle("MyResource", locale).getString("Tree") + "#:" + tab;
  dummy = dummy + Integer.toString(tree.getTreeNumber());
  dummy = dummy + tab + "E0:" + tab + number.format(E0);
  dummy = dummy + tab + "T:" + tab + number.format(T);
  notifyObservers(dummy + "\n", false);
  }  //while ((E0>energyAim)...

  // calculate all indices
  updateSpatials(); 
  spatialAnalyser.calcTreeStruct1(Util.wrapPlot(this), param);
  calcClarkEvansIndex(param);
  calcPielouIndex(param);

  //Save the outputs
  corrAnalyser.setSpeciesList(nonSpatialAnalyser.getSpeciesList());
  corrAnalyser.setSpeciesFreq(nonSpatialAnalyser.getTotalSpeciesFreq());
  calculateCorrelationFunctions(param);
  calculateDijFunctions(param);
  
  // Output files are numbered from 1 while replications are counted from 0.
  corrAnalyser.writeCorrelationFunctions(param,"rec_"+Integer.toString(sampleRep+1));
  corrAnalyser.writeDijFunctions(param,"rec_"+Integer.toString(sampleRep+1));
  saveDatFile(param, "_sim" + Integer.toString(sampleRep+1));
}

}  //class Reconstruction
