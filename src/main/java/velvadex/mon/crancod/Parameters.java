package velvadex.mon.crancod;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
*
* Handles the parameters.
* Reads the settings from the config file and reports them to the observers.
*
*/
public class Parameters
{
   iObservable observable;

   private String pathname = "";
   /**
    * Not read from the cfg file; it stays 0 until setMaxNeighbour is called.
    */
   private int maxNeighbour = 0;
   private int language;
   private int origin;
   private int analysisMode;
   private int heightCurve;     // 1: all 2: without lower 20% 3: without lower 30% 4: without lower 40% 5: without lower 50%
   private boolean heightVariation;
   private int neighbour_position;
     // neighbours are irrespective of their position within or outside the plot
   private int neighbour_species;
     // all neighbour species: 0, this species: 1; other species: 2
   private int neighbour_dimension;    // 1: dbh other tree; 0: dbh subject tree
   private int neighbour_TdThD;        // 1: independent of tree heights; 0: only if neighbour is higher
   private int[] speciesForCorr;
   private int[] simpsonDef;
   private int numberSteps;
   private double stepWidth;
   private double kernelWidth;
   /**
    * With lowestMidDbh 5.0 and a width of 10.0, classes 1, 2 and 3 have midpoints 5, 15 and 25.
    */
   private double dbhClassWidth;    // for histograms; class midpoints: "lowestMidDbh + (i*<width>)" (i = <no.> - 1)
   private double lowestMidDbh;     // midpoint of first dbh class
   private double distClassWidth;   // for histograms; class midpoints: "lowestMidDistance + (i*<width>)"
   private double lowestMidDistance;// midpoint of first distance class
   private double standard_angle;
   private double tol;
   private int edge_cor;
   private double buffer_width;
   private boolean javarandom;
   private boolean write_protocol;
   private double dimensionVisX;
   private double dimensionVisY;
   private int dominance;
   private int defNeighbourSpec;
   private int kernel;

   
   public Parameters()
   {
      // Each instance owns its observable; notifyObservers and registerObserver only forward to
      // it.
      observable = new cObservable(this);
   }

   /** Creates a copy of the parameters. */
   public Parameters copy()
   {
      // The copy gets its own observable from the constructor, so observers registered on this
      // object are not carried over.
      Parameters copy = new Parameters();
      copy.pathname = pathname;
      copy.maxNeighbour = maxNeighbour;
      copy.defNeighbourSpec = defNeighbourSpec;
      copy.language = language;
      copy.origin = origin;
      copy.dominance = dominance;
      copy.analysisMode = analysisMode;
      copy.heightCurve = heightCurve;
      copy.heightVariation = heightVariation;
      copy.neighbour_position = neighbour_position;
      copy.neighbour_species = neighbour_species;
      copy.neighbour_dimension = neighbour_dimension;
      copy.neighbour_TdThD = neighbour_TdThD;
      copy.dbhClassWidth = dbhClassWidth;
      copy.lowestMidDbh = lowestMidDbh;
      copy.distClassWidth = distClassWidth;
      copy.lowestMidDistance = lowestMidDistance;
      copy.standard_angle = standard_angle;
      copy.tol = tol;
      // The arrays are cloned so the copy can be changed without touching this object. Both stay
      // null until ReadCFGfile has reached them, so copying an instance that was never read throws
      // NullPointerException.
      copy.speciesForCorr = speciesForCorr.clone();
      copy.simpsonDef = simpsonDef.clone();
      copy.numberSteps = numberSteps;
      copy.stepWidth = stepWidth;
      copy.kernelWidth = kernelWidth;
      copy.edge_cor = edge_cor;
      copy.kernel = kernel;
      copy.buffer_width = buffer_width;
      copy.write_protocol = write_protocol;
      copy.dimensionVisX = dimensionVisX;
      copy.dimensionVisY = dimensionVisY;
      copy.javarandom = javarandom;
      return copy;
   }

   /** Set the <i>location of the cancod data file</i>. */
   public final void setPathName(String name)
   {
       pathname = name;
   }
   
   /** Returns the <i>location of the cancod data file</i>. */
   public final String getPathName()
   {
       return pathname;
   }
   
   /** Sets <i>language</i>. */
   public final void setLanguage( int n )
   {
       language = n;
   }

   /** Returns <i>language</i>. */
   public final int getLanguage()
   {
       return language;
   }
   
   /** Returns locale. */
   public final Locale getLocale()
   {
       // 1 selects Welsh and 2 German; any other value, including 0, falls back to British
       // English.
       Locale locale = null;
       if (language == 1)
       {
           locale = new Locale( "cy", "CY" );  // Kymreig
       }
       else if (language == 2)
       {
           locale = new Locale( "de", "DE" );  // Deutsch
       }
       else
       {
           locale = new Locale( "en", "GB" );  // Englisch
       }
       return locale;
   }
   
   /** Sets <i>origin</i>. */
   public final void setOrigin( int n )
   {
       origin = n;
   }

   /** Returns <i>origin</i>. */
   public final int getOrigin()
   {
       return origin;
   }
   
   /** Sets <i>dominance</i>. */
   public final void setDominance( int n )
   {
       dominance = n;
   }

   public final int getDefNeighbourSpec()
   {
      return defNeighbourSpec;
   }
   
   public final void setDefNeighbourSpec( int n )
   {
      defNeighbourSpec = n;
   }
   
   /** Returns <i>dominance</i>. */
   public final int getDominance()
   {
       return dominance;
   }
   
   /** Sets <i>analysisMode</i>. */
   public final void setAnalysisMode( int n )
   {
       analysisMode = n;
   }

   /** Returns <i>analysisMode</i>. */
   public final int getAnalysisMode()
   {
       return analysisMode;
   }
   
   /** Sets <i>heightCurve</i>. */
   public final void setHeightCurve( int n )
   {
       heightCurve = n;
   }

   /** Returns <i>heightCurve</i>. */
   public final int getHeightCurve()
   {
       return heightCurve;
   }
   
   /** Sets <i>heightVariation</i>. */
   public final void setHeightVariation( boolean n )
   {
       heightVariation = n;
   }

   /** Returns <i>heightVariation</i>. */
   public final boolean getHeightVariation()
   {
       return heightVariation;
   }
   
   /** Sets <i>neighbour_position</i>. */
   public final void setNeighbourPosition( int n )
   {
       neighbour_position = n;
   }

   /** Returns <i>neighbour_position</i>. */
   public final int getNeighbourPosition()
   {
       return neighbour_position;
   }
   
   /** Sets <i>neighbour_species</i>. */
   public final void setNeighbourSpecies( int n )
   {
       neighbour_species = n;
   }

   /** Returns <i>neighbour_species</i>. */
   public final int getNeighbourSpecies()
   {
       return neighbour_species;
   }
   
   /**Sets <i>neighbour_dimension</i>. */
   public final void setNeighbourDimension( int n )
   {
       neighbour_dimension = n;
   }

   /** Returns <i>neighbour_dimension</i>. */
   public final int getNeighbourDimension()
   {
       return neighbour_dimension;
   }
   
   /** Sets <i>neighbour_TdThD</i>. */
   public final void setNeighbourTdThD( int n )
   {
      neighbour_TdThD = n;
   }

   /** Returns <i>neighbour_TdThD</i>. */
   public final int getNeighbourTdThD()
   {
      return neighbour_TdThD;
   }
   
   
   public final int getMaxNeighbour()
   {
      return maxNeighbour;
   }
   
   public final void setMaxNeighbour( int n )
   {
      maxNeighbour = n;
   }
   
   /** Sets <i>speciesForCorr</i>. */
   public final void setSpeciesForCorr( int i, int s )
   {
       // The index must lie within the array allocated by ReadCFGfile. Before a read the array is
       // null, and this throws NullPointerException.
       this.speciesForCorr[i] = s;
   }

   /** Returns <i>speciesForCorr</i>. */
   public final int getSpeciesForCorr( int i )
   {
       return speciesForCorr[i];
   }
   
   /** Returns <i>speciesForCorr</i>. */
   public final int[] getSpeciesForCorrList()
   {
       // Returns the internal array, not a copy, so changes made through it alter these
       // parameters.
       return speciesForCorr;
   }
   
   /** Returns the number of array elements in speciesForCorr[]. */
   public int getSpeciesForCorrSize()
   {
       // Throws NullPointerException until ReadCFGfile has allocated the array.
       return speciesForCorr.length;
   }
   
   /** Sets <i>simpsonDef</i>. */
   public final void setSimpsonDef( int i, int l )
   {
       this.simpsonDef[i] = l;
   }

   /** Returns <i>simpsonDef</i>. */
   public final int getSimpsonDef( int i )
   {
       return simpsonDef[i];
   }
   
   /** Sets <i>numberSteps</i>. */
   public final void setNumberSteps( int n )
   {
       numberSteps = n;
   }

   /** Returns<i>numberSteps</i>. */
   public final int getNumberSteps()
   {
       return numberSteps;
   }
   
   /** Sets <i>stepWidth</i>. */
   public final void setStepWidth( double n )
   {
       stepWidth = n;
   }

   /** Returns <i>stepWidth</i>. */
   public final double getStepWidth()
   {
       return stepWidth;
   }
   
   /** Sets <i>kernelWidth</i>. */
   public final void setKernelWidth( double n )
   {
       kernelWidth = n;
   }

   /** Returns <i>kernelWidth</i>. */
   public final double getKernelWidth()
   {
       return kernelWidth;
   }
   
   /** Sets <i>dbhClassWidth</i>. */
   public final void setDbhClassWidth( double n )
   {
       dbhClassWidth = n;
   }

   /** Returns <i>dbhClassWidth</i>. */
   public final double getDbhClassWidth()
   {
       return dbhClassWidth;
   }
   
   /** Sets <i>lowestMidDbh</i>. */
   public final void setLowestMidDbh( double n )
   {
       lowestMidDbh = n;
   }

   /** Returns <i>lowestMidDbh</i>. */
   public final double getLowestMidDbh()
   {
       return lowestMidDbh;
   }
   
   /** Sets <i>distClassWidth</i>. */
   public final void setDistClassWidth( double n )
   {
       distClassWidth = n;
   }

   /** Returns <i>distClassWidth</i>. */
   public final double getDistClassWidth()
   {
       return distClassWidth;
   }
   
   /** Sets <i>lowestMidDistance</i>. */
   public final void setLowestMidDistance( double n )
   {
       lowestMidDistance = n;
   }

   /** Returns <i>lowestMidDistance</i>. */
   public final double getLowestMidDistance()
   {
       return lowestMidDistance;
   }
   
   /** Sets <i>standard_angle</i>. */
   public final void setStandardAngle( double n )
   {
       standard_angle = n;
   }

   /** Returns <i>standard_angle</i>. */
   public final double getStandardAngle()
   {
       return standard_angle;
   }
   
   /** Sets <i>tol</i>. */
   public final void setTolerance( double n )
   {
       tol = n;
   }

   /** Returns <i>tol</i>. */
   public final double getTolerance()
   {
       return tol;
   }
   
   /** Sets <i>edge_cor</i>. */
   public final void setEdgeCorrection( int n )
   {
       edge_cor = n;
   }

   /** Returns <i>edge_cor</i>. */
   public final int getEdgeCorrection()
   {
       return edge_cor;
   }
   
   /** Sets <i>dimensionVisX</i>. */
   public final void setDimensionVisX( double x )
   {
       dimensionVisX = x;
   }

   /** Returns <i>dimensionVisY</i>. */
   public final double getDimensionVisY()
   {
       return dimensionVisY;
   }
   
   /** Sets <i>dimensionVisY</i>. */
   public final void setDimensionVisY( double y )
   {
       dimensionVisY = y;
   }

   /** Returns <i>dimensionVisX</i>. */
   public final double getDimensionVisX()
   {
       return dimensionVisX;
   }
   
   /** Sets <i>buffer width</i>. */
   public final void setBufferWidth( double n )
   {
       buffer_width = n;
   }

   /** Returns <i>buffer width</i>. */
   public final double getBufferWidth()
   {
       return buffer_width;
   }
   
   /** Sets <i>javarandom</i>. */
   public final void setJavaRandom( boolean n )
   {
       javarandom = n;
   }

   /** Returns <i>javarandom</i>. */
   public final boolean getJavaRandom()
   {
       return javarandom;
   }
   
   /** Sets <i>write_protocol</i>. */
   public final void setWriteProtocol( boolean n )
   {
       write_protocol = n;
   }

   /** Returns <i>write_protocol</i>. */
   public final boolean getWriteProtocol()
   {
       return write_protocol;
   }
   
   /** Sets <i>kernel</i>. */
   public final void setKernel( int n )
   {
       kernel = n;
   }

   /** Returns <i>kernel</i>. */
   public final int getKernel()
   {
       return kernel;
   }
   
   /**
    * Read a cfg-file.
    * @param filename a filename.
    * @return a boolean indicates whether the cfg-file can read.
    */
   public final boolean ReadCFGfile(String filename)
   {
      boolean successful = false;
      // The file is a fixed sequence of heading/value line pairs read strictly in order, so
      // adding, removing or swapping an entry shifts every later value. writeCFGfile reports the
      // values in the same order.
      try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(filename))))
      {
	 String line = "";
         String words[];	
	 
	 // The first line is read and discarded.
	 line = in.readLine();     // Beginn of txt-File
	 
         // The second line is skipped as well; the third line carries the data-file path as its
         // first value.
         line = in.readLine();     // Nur um ersten Satz zu ueberspringen
	 line = in.readLine();
	 words = Util.returnVariables(line);	

	 setPathName(words[0]);

	 line = in.readLine();     // Sprache
         line = in.readLine();     // Parameter: Sprache
	 words = Util.returnVariables(line);
	 setLanguage( Integer.parseInt(words[0]) );

	 line = in.readLine();     // First / Second sample
	 line = in.readLine();     // Parameter: First / Second sample
	 words = Util.returnVariables(line);
	 setOrigin( Integer.parseInt(words[0]) );

	 line = in.readLine();     // Analyse-Modus
	 line = in.readLine();     // Parameter: Analyse-Modus
         words = Util.returnVariables(line);
	 setAnalysisMode( Integer.parseInt(words[0]) );
		 
	 line = in.readLine();     
	 line = in.readLine(); 
	 words = Util.returnVariables(line);
	 setHeightCurve( Integer.parseInt(words[0]) );
	 
	 line = in.readLine();     
	 line = in.readLine(); 
	 words = Util.returnVariables(line);
	 setHeightVariation(Util.IntToBool(Integer.parseInt(words[0])));
	 
	 line = in.readLine();     
         line = in.readLine(); 
	 words = Util.returnVariables(line);
	 setNeighbourPosition( Integer.parseInt(words[0]) );
	 // The four neighbour settings share one line, in the order position, species, dimension,
	 // TdThD. writeCFGfile reports them in the same order.
	 setNeighbourSpecies(Integer.parseInt(words[1]));
	 setNeighbourDimension(Integer.parseInt(words[2]));
	 setNeighbourTdThD(Integer.parseInt(words[3]));

	 line = in.readLine();     // First class mid of DBHs / Class width for DBH
	 line = in.readLine();     // Parameter: First class mid of DBHs / Class width for DBH
	 words = Util.returnVariables(line);
	 // The first value on the line is the lowest class midpoint and the second is the class width;
	 // the variable is reused for both.
	 double dbhClass = Double.parseDouble(words[0]);
	 setLowestMidDbh(dbhClass);
	 dbhClass = Double.parseDouble(words[1]);
	 setDbhClassWidth(dbhClass);
	 
	 line = in.readLine();     // First class mid of distances / Class width of distances
	 line = in.readLine();     // Parameter: First class mid of distances / Class width of distances
	 words = Util.returnVariables(line);
	 double distanceClass = Double.parseDouble(words[0]);
	 setLowestMidDistance(distanceClass);
	 distanceClass = Double.parseDouble(words[1]);
	 setDistClassWidth(distanceClass);
	 
	 line = in.readLine();     // Species with max. and min. value for Analysis of Diversity
	 // The array has to exist before setSimpsonDef is called, since that method only writes into
	 // it. Index 0 takes the first value on the line and index 1 the second.
	 simpsonDef = new int[2];
	 line = in.readLine();
         int value;
         words = Util.returnVariables(line);
         value = Integer.parseInt(words[0]);
         setSimpsonDef(0, value);
         value = Integer.parseInt(words[1]);
         setSimpsonDef(1, value);

	 line = in.readLine();     // Standard angle / Angular tolerance
	 line = in.readLine();     // Parameter: Standard angle / Angular tolerance
         words = Util.returnVariables(line);
	 setStandardAngle( Double.parseDouble(words[0]) );
	 setTolerance( Double.parseDouble(words[1]) );
	 
         line = in.readLine();     
         line = in.readLine();    
	 words = Util.returnVariables(line);
	 setDominance( Integer.parseInt(words[0]) );
	 	 
	 line = in.readLine();     // Species used for Analysis of the Spatial Relation to Height
	 line = in.readLine();
	 words = Util.returnVariables(line);
	 int j = 0;
    	 // The first pass counts the positive entries so the array can be allocated at its exact
    	 // size. Zero and negative entries are dropped; for example "3, 0, 5, -1" gives a length
    	 // of 2. If no entry is positive, the array has length 0.
    	 for ( int i = 0; i < words.length; i++ )
    	 {
            if ( Integer.parseInt( words[i] ) > 0 )
            {
               j++;
            }
    	 }
    	 speciesForCorr = new int[j];
         j = 0;
    	 // The second pass must apply the same "> 0" test as the first, or j would run past the
    	 // array. With "3, 0, 5, -1" the result is {3, 5}. A non-numeric entry throws
    	 // NumberFormatException, and the whole read returns false.
    	 for ( int i = 0; i < words.length; i++ )
    	 {    			
        	 if ( Integer.parseInt(words[i]) > 0 )
        	 {
                    setSpeciesForCorr( j, Integer.parseInt(words[i]) );
                    j++;
                 }
            }
            
         line = in.readLine();     // Defined species for the neighbourship function
	 line = in.readLine();     
	 words = Util.returnVariables(line);
	 setDefNeighbourSpec(Integer.parseInt(words[0]));

         line = in.readLine();     // Number of Steps, Step Width and Kernel Width for Estimation of Distribution
	 line = in.readLine();
	 words = Util.returnVariables(line);
	 // Four values share one line: step count, step width, kernel width and kernel type. Fewer
	 // than four makes the read fail.
	 setNumberSteps( Integer.parseInt(words[0]) );
	 setStepWidth( Double.parseDouble(words[1]) );
	 setKernelWidth( Double.parseDouble(words[2]) );	
	 setKernel( Integer.parseInt(words[3]) );
     		 
         line = in.readLine();     	// Type of Edge Correction
	 line = in.readLine();
	 words = Util.returnVariables(line);
	 setEdgeCorrection( Integer.parseInt(words[0]) );
	 // This line is the heading of the buffer-zone entry, read ahead of the origin check; the
	 // value line follows after it.
	 line = in.readLine();
	 // When origin is 1, an edge correction of type 1 is replaced by type 2; every other type
	 // passes through unchanged. This check must come after both origin and edge correction have
	 // been read. It writes the field directly, so setEdgeCorrection is not called for the
	 // replacement.
	 if( origin == 1 )
	 {
    	    if( edge_cor == 1 )
	    {
               edge_cor = 2;	    
	    }	
         }

	 // This is the value line of the buffer-zone entry; its heading was read above the origin
	 // check.
	 line = in.readLine();     // Buffer zone width at the study plot boundaries 
	 words = Util.returnVariables(line);
         setBufferWidth( Double.parseDouble(words[0]) );

	 line = in.readLine();     	 		
	 line = in.readLine();	 
	 words = Util.returnVariables(line);
	 setJavaRandom(Util.IntToBool(Integer.parseInt(words[0])));
	 
	 line = in.readLine();     	// Write protocol?
	 line = in.readLine();
	 words = Util.returnVariables(line);
	 setWriteProtocol(Util.IntToBool(Integer.parseInt(words[0])));
	 
	 line = in.readLine();     	// Plot size
	 line = in.readLine();
	 words = Util.returnVariables(line);
	 setDimensionVisX(Double.parseDouble(words[0]));
	 setDimensionVisY(Double.parseDouble(words[1]));
	 
	 // The trailing line after the plot size is read and ignored.
	 line = in.readLine();     	 	
         in.close();
	 successful = true;
      }
      catch ( Exception e )
      {
         System.out.println( e );
         successful = false;
      } 
      return successful;
   }
   
   /** Reports the variables to the observers in cfg-file order. */
   public final void writeCFGfile()
   {
      String tab = ", ";
      String s = "";          
      NumberFormat number = NumberFormat.getInstance( new Locale ("en", "UK") );
      number.setMaximumFractionDigits( 4 );
      number.setMinimumFractionDigits( 4 );
      
      Locale locale = getLocale();
      String groupName;

      // Each entry is one localized label followed by its values and ".\n", sent to observers with
      // red set to false. Any exception stops all later entries and is only printed to standard
      // output, for example a missing resource key or arrays not yet read.
      try
      {
         //1: General settings
         groupName = ResourceBundle.getBundle("MyResource", locale).getString("GeneralSettings");
         s = Util.writeHeadingProtocolFile(s + groupName);
	  	 notifyObservers( s, false );
	  	 
         //1.1: Location of Cancod data file
         s = ResourceBundle.getBundle("MyResource", locale).getString("Parameter1") + " ";
         s += pathname;
         s += ".\n";
	  	 notifyObservers( s, false );
	  	 
         //1.2: Language
         s = ResourceBundle.getBundle("MyResource", locale).getString("Parameter2") + " ";
         s += Integer.toString( language );
         s += ".\n";
	  	 notifyObservers( s, false );

         //1.3: First/Second Sample
         s = ResourceBundle.getBundle("MyResource", locale).getString("Parameter3") + " ";
         s += Integer.toString( origin );
         s += ".\n";
	  	 notifyObservers( s, false );
         
         //1.4: Analysis mode
         s = ResourceBundle.getBundle("MyResource", locale).getString("Parameter4") + " ";
         s += Integer.toString( analysisMode );
         s += ".\n";
	  	 notifyObservers( s, false );
		 
		 //1.5: Height in the reference population
         s = ResourceBundle.getBundle("MyResource", locale).getString("Parameter14") + " ";
         s += Integer.toString( heightCurve );
         s += ".\n";
	  	 notifyObservers( s, false );
		 
		 //1.6: Height variations in the two populations
         s = ResourceBundle.getBundle("MyResource", locale).getString("Parameter44") + " ";
         // Booleans are written as integers, matching how ReadCFGfile reads them back.
         s += Integer.toString( Util.BoolToInt(heightVariation) );
         s += ".\n";
	  	 notifyObservers( s, false );

         //1.7: Neighbourship function
         s = ResourceBundle.getBundle("MyResource", locale).getString("Parameter5") + " ";
         s += Integer.toString( neighbour_position )
            + tab + Integer.toString( neighbour_species )
            + tab + Integer.toString( neighbour_dimension )
            + tab + Integer.toString( getNeighbourTdThD() );
         s += ".\n";
	  	 notifyObservers( s, false );
         
         //1.8: First mid / Width (dbhClass)
         s = ResourceBundle.getBundle("MyResource", locale).getString("Parameter6") + " ";
         // Decimal values are written with Double.toString, so 10 appears as 10.0 whatever locale
         // is selected.
         s += Double.toString( lowestMidDbh ) + tab;
         s += Double.toString( dbhClassWidth );
         s += ".\n";
	  	 notifyObservers( s, false );
		 
		 //1.9: First mid / Width (distClass)
         s = ResourceBundle.getBundle("MyResource", locale).getString("Parameter45") + " ";
         s += Double.toString( getLowestMidDistance() ) + tab;
         s += Double.toString( getDistClassWidth() );
         s += ".\n";
	  	 notifyObservers( s, false );
         
         //1.10: Simpson's Spezies
         s = ResourceBundle.getBundle("MyResource", locale).getString("Parameter46") + " ";
         s += Integer.toString( getSimpsonDef(0)) + tab;
         s += Integer.toString( getSimpsonDef(1) );
         s += ".\n";
	  	 notifyObservers( s, false );
                            
         //1.11: Standard angle / Tolerance
         s = ResourceBundle.getBundle("MyResource", locale).getString("Parameter7") + " ";
         s += Double.toString( standard_angle ) + tab;
         s += Double.toString( tol );
         s += ".\n";
	  	 notifyObservers( s, false );
         
		 
		 //1.12: Dominance
         s = ResourceBundle.getBundle("MyResource", locale).getString("Parameter29") + " ";
         s += Integer.toString( dominance );
         s += ".\n";
	  	 notifyObservers( s, false );
		 
		 //1.13: Species for the Analysis of Spatial Relation to Height
         s = ResourceBundle.getBundle("MyResource", locale).getString("Parameter27") + " ";
	 // An empty species list is written as "-" so the entry still carries a value.
	 if (getSpeciesForCorrSize() < 1)
	 {
            s += "-";
         }
         for( int i = 0; i < getSpeciesForCorrSize(); i++ )
         {
            s += Integer.toString( getSpeciesForCorr(i) );
            // The separator goes only between entries, so {3, 5} gives "3, 5.".
            if ( i < getSpeciesForCorrSize() - 1 )
            {
               s = s + tab;
            }
         }
         s += ".\n";
	  	 notifyObservers( s, false );         
         
               
	 //1.14: Defined Species for Neighboursh function
         s = ResourceBundle.getBundle("MyResource", locale).getString("Parameter25") + " ";
         s += Integer.toString( defNeighbourSpec );
	 s += ".\n";
	  	 notifyObservers( s, false );
                 
         //1.15: Number of Steps / Width of one step / Kernel parameter
         s = ResourceBundle.getBundle("MyResource", locale).getString("Parameter28") + " ";
         s += Integer.toString( getNumberSteps() ) + tab;
         s += Double.toString( getStepWidth() ) + tab;
         s += Double.toString( getKernelWidth() ) + tab;
         s += Integer.toString( getKernel() );
         s += ".\n";
	  	 notifyObservers( s, false );

         //1.16: Type of Edge Correction
         s = ResourceBundle.getBundle("MyResource", locale).getString("Parameter9") + " ";
         s +=  Integer.toString( edge_cor );
         s += ".\n";
         notifyObservers( s, false );
         
         //1.17: Buffer zone width at the plot boundaries
         s = ResourceBundle.getBundle("MyResource", locale).getString("Parameter10") + " ";
         s +=  Double.toString( buffer_width );
         s += ".\n";
         notifyObservers( s, false );

         //1.18: Random numbers via Java implementation?
         s = ResourceBundle.getBundle("MyResource", locale).getString("Parameter11") + " ";
         s += Integer.toString( Util.BoolToInt( javarandom) );
         s += ".\n";
         notifyObservers( s, false );
         
         //1.19: Will write protocol
         s = ResourceBundle.getBundle("MyResource", locale).getString("Parameter12") + " ";
         s +=  Integer.toString( Util.BoolToInt( write_protocol) );
         s += ".\n";
         notifyObservers( s, false );
         
                 
         //1.20: Plot size
         s = ResourceBundle.getBundle("MyResource", locale).getString("Parameter18") + " ";
         s += Double.toString( dimensionVisX ) + tab;
         s += Double.toString( dimensionVisY );
         s += ".\n";
	 	 notifyObservers( s, false );
	 	 
      }
      catch( Exception e )
      {
	  	 System.out.println( e );
      }       
   }
   
   /** Parses the XML document at the given location; returns null if parsing fails. */
   public Document getDocument( String name ) throws ParserConfigurationException, SAXException, IOException
   {
      DocumentBuilderFactory factory;
      DocumentBuilder builder;
      Document document;

      // The outer catch handles failures while setting up the parser, such as an unsupported
      // feature. In both catches the error is sent to observers with red set to true, and null is
      // returned rather than an exception thrown.
      try
      {
         // Create Parser
         factory = DocumentBuilderFactory.newInstance();
         factory.setIgnoringComments( true );
         factory.setIgnoringElementContentWhitespace( true );
         // With validation on, the document is checked against the DTD it declares.
         factory.setValidating( true );
         // Do not resolve external entities
         factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
         factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
         builder = factory.newDocumentBuilder();
      
         // The name is used as a system identifier, that is a URI or file path, not as XML text.
         // Parse and I/O errors are caught here and yield null.
         try
         {
            // Create DOM Tree
            document = builder.parse( new InputSource( name ) );
         }
         catch( Exception e )
         {
            System.out.println("Parameters: Ja, ich bin in der 1. Exception!");
            notifyObservers( "XML-Parser: " + e.getMessage() + "." + "\n", true );
            notifyObservers( "XML-Parser: " + e.getCause() + "." + "\n", true );
            document = null;
         }
      }
      catch( Exception e )
      {
         System.out.println("Parameters: Ja, ich bin in der 2. Exception!");
         notifyObservers( "XML-Parser: " + e.getMessage() + "." + "\n", true );
         notifyObservers( "XML-Parser: " + e.getCause() + "." + "\n", true );
         document = null;
      }
      return document;
   }

   /**
    * red is passed through unchanged; in this class it is true only for XML parser errors.
    */
   public void notifyObservers( String text, boolean red )
   {
      observable.notifyObservers( text, red );
  	}
  
   public void registerObserver( Observer o )
   {
      observable.registerObserver( o );
   }
}
