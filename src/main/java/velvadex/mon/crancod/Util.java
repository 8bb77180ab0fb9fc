/*
 * Stateless static helpers shared by the program. They cover parsing space-separated input lines,
 * rounding, and binning TD values, distances, DBH and MPI into integer classes. Other helpers look
 * up species and plots, find the tree nearest a point, and build HTML fragments for protocol
 * output. The rest read XML text nodes, place Swing components on a GridBag panel, and compute
 * start, end and clamped indices for neighbour loops.
 */
package velvadex.mon.crancod;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.w3c.dom.Node;

public class Util {

	// Static helper class, not instantiable
	private Util() {}

	// Method to parse input line into its individual elements
	public static String[] returnVariables(String Line) {
		// Replaces double spaces until replaceAll returns the same string, strips one leading
		// space, then turns spaces into tabs and splits. Example: "  3 12.5" becomes " 3 12.5",
		// then "3 12.5", giving ["3","12.5"]. An empty line throws at charAt(0).
		String Line2 = "";
		while( Line != (Line2 = (Line.replaceAll("  ", " ")))) Line = Line2;
		if( Line.charAt(0) == ' ' ) Line = Line.substring( 1, Line.length());
		Line = Line.replaceAll( " ", "\t");
		return Line.split("\t");
	}

	public static double round(double dValue, int iDigits) {	
		// Example: round(3.14159, 2) scales to 314.159, rounds to 314 and divides back to 3.14;
		// negative digits round to tens or hundreds, e.g. (1234, -2) gives 1200.
		double dFactor = Math.pow(10,iDigits);
		dValue = dValue * dFactor;
		return Math.round(dValue) / dFactor;
	}

	/**
	 * Trees at distance hardCore or closer are skipped. Index 0 is returned both for an empty list
	 * and when no tree lies beyond hardCore, and also when tree 0 is the nearest.
	 */
	public static int nearestTreeToXY(ArrayList Trees, double x, double y, double hardCore) {
		int index = 0;
		SpatialTree tree;
		double actualDistance;
		double minDistance = 1e20;
		for (int i=0; i<Trees.size(); i++) {
			tree = (SpatialTree)Trees.get(i);
			actualDistance = Numeric.euklid( x, y, tree.getX(), tree.getY() );
			if( actualDistance < minDistance && actualDistance > hardCore ) {
				minDistance = actualDistance;
				index = i;	
			}
		}
		return index;
	}	

	// Wraps a single plot into a list
	public static ArrayList wrapPlot(Area2D plot) {
		ArrayList<Area2D> help = new ArrayList<Area2D>();
		help.add(plot);
		
		return help;
	}

	/**
	 * Example: 0.33 with 6 neighbours gives round(1.98) = 2.
	 */
	public static int NormToClass(double value, int neighbours) {
		return (int)java.lang.Math.round(value * neighbours);
	}

	public static int TDtoClass4(double td) {
		int xclass = 0;
		// The small offset lifts values a hair below a boundary into the upper class. Example:
		// 0.2999999999 becomes class 1, 0.45 is class 1 and 0.5 is class 2.
		td += 0.00000001;
		if      ( td < 0.30 ) xclass = 0;
		else if ( td >= 0.3 && td < 0.5 ) xclass = 1;
		else if ( td >= 0.5 && td < 0.7 ) xclass = 2;
		else xclass = 3;
		return xclass;
	}

	/**
	 * Matches the four classes 0 to 3 produced by TDtoClass4.
	 */
	public static int getTDclassSize() { return 4; }

	// Distance classes of 0.5 width
	public static int DistancetoClass(double distance) {
		// Example: 1.2 gives round(2.4 + 0.4) - 1 = 2. Both 0.5 (round 1.4 = 1) and 0.3 give class
		// 0, and distance 0 gives -1, which is clamped to 0.
		int xclass = (int)java.lang.Math.round( distance / 0.5 + 0.4 ) - 1;
		if( xclass < 0 ) xclass = 0;
		return xclass;
	}
	
	// Returns the position of ExtSpecies in SpeciesList, or -1 if it is not listed
	public static int ExtSpeciesToIntSpecies( int ExtSpecies, int[] SpeciesList ) {
		// Returns the first matching position when SpeciesList holds duplicates.
		int IntSpecies = -1;
		boolean found = false;
		for (int i=0; !found && i < SpeciesList.length; i++) {
			if (ExtSpecies == SpeciesList[i]) {
				found = true;
				IntSpecies = i;
			}
		}

		return IntSpecies;
	}

	/**
	 * Class boundaries sit at minDBH + i*width + width/2. Example: minDBH 7, width 5 and dbh 20
	 * step through the boundaries 9.5, 14.5, 19.5 and 24.5, ending with i = 3. A dbh at or below
	 * minDBH skips the loop and is clamped from -1 to 0. width must be positive for the loop to
	 * end when dbh exceeds minDBH.
	 */
	public static int DBHtoClass(double minDBH, double dbh, double width) {
		int i = -1;

		double classx = minDBH;
		while (classx < dbh) {
			i++;
			classx = minDBH + i * width + 0.5 * width;
		}

      if (i < 0) {
			i=0;
		}

		return i;
	}

	public static double ClasstoDBH(double minDBH, int dbhclass, double width) {
		// For classes from 1 upward this is the centre of DBHtoClass's interval: class 3 with
		// minDBH 7 and width 5 gives 22, the centre of (19.5, 24.5]. Class 0 gives minDBH itself.
		return minDBH + dbhclass * width;
	}

	public static int MPItoClass(double MPI) {
		// Rounds half up via Math.round, so 2.5 becomes class 3.
		return (int)round(MPI, 0);
	}

	public static boolean IntToBool( int n ) {
		// Only 1 maps to true; every other value, 2 or -1 included, gives false.
		switch( n ) {
		case 0 : return false;
		case 1 : return true;
		}
		return false;
	}

	public static int BoolToInt(boolean n) {
		if( n == true ) return 1;
		return 0;
	}
	
	public static Area2D getExistingPlot(ArrayList PlotList, int plotnr) {

		Area2D plot = null;
		boolean exists = false;
		// The loop stops on the first match, so plot still holds it afterwards; without a match
		// null is returned, not the last plot visited.
		for (int i=0; i<PlotList.size() && !exists; i++) {
			plot = (Area2D) PlotList.get(i);
			if (plot.getNumber() == plotnr) {
				exists = true;
			}
		}
		return exists ? plot : null;
	}
	
	public static String writeHeadingProtocolFile( String Text ) {
		Text = "<br><br><table width=100%><tr bgcolor=#CCCCCC><td align=center><b>" + Text + "</b></td></tr></table>" + "\n";		
		return Text;
	}
	
	public static String createHTMLdocument(String title, String body) {

		String Text;
		Text = "";
		Text += "<!doctype html public -//IETF//DTD HTML//EN>\n";
		Text += "<html>\n";
		Text += "<head>\n";
		Text += "<title>" + title + "</title>" + "\n";
		Text += "</head>\n";
		Text += "<body bgcolor=#ffffff text=#000000>\n";
		Text += "<table width=100%><tr bgcolor=#CCCCCC><td align=center><h1>" + title + "</h1></td></tr></table>" + "\n";
		Text += body;
		Text += "\n";
		
		Text += "<br><br><hr size=1 width=100%><div align=right><i>&copy Crancod 1.4. Diolch am ddefnyddio Crancod.</i></div>\n";
		Text += "</body>\n";
		Text += "</html>\n";
		return Text;
	}

	public static String returnHTMLColour(String colour, String statement) {
		String Text = "";
		// Names other than red, blue or green fall back to black.
		if( colour == "red" ) {
			Text += "<font color=#ff0000>" + statement + "</font>";
		}
		else if( colour == "blue" ) {
			Text += "<font color=#0000ff>" + statement + "</font>";
		}
		else if( colour == "green" ) {
			Text += "<font color=#008000>" + statement + "</font>";
		}
		else {
			Text += "<font color=#000000>" + statement + "</font>";		
		}
		return Text;		
	}
	
	public static String forceLineBreak(String statement, String dummy, boolean red, int br) {
		// The first character is read before any colouring, so a red statement still gets breaks
		// and a prefix. An empty statement throws. Example: br 2, dummy "*" and statement "Done"
		// give "<br><br>* &nbsp;Done".
		char character  = statement.charAt(0);
		
		if( red == true ) {
			statement = returnHTMLColour("red", statement);
			
		}
		if( character != '<' )  {
			if( statement != "\n" && statement != "" ) {
				statement = dummy + " " + "&nbsp;" + statement;
			}
			for (int i=0; i<br; i++) {
				statement = "<br>" + statement;
			}
			return statement;
		} else {
			// statement already starts with a tag, no break added
			return statement;
		}
	}
	
	public static String createTable(String caption, String body) {
		String Text;
		Text = "";
		Text += "<br><table border=3 cellspacing=1>\n";
		Text += "<caption align=left>" + caption + "</caption>" + "\n";
		Text += body;
		Text += "</table>\n";
		return Text;
	}
	
	public static String writeTableHeaderElement(String Text) {
		Text = "<th bgcolor=#cccccc align=left>" + Text + "</th>";
		return Text;
	}

	public static String writeTableHeaderElement(String Text, String align) {
		Text = "<th bgcolor=#cccccc align=" + align + ">" + Text + "</th>";
		return Text;
	}

	public static String writeTableDataElement(String Text) {
		Text = "<td bgcolor=#ffff80 align=right>" + Text + "</td>";
		return Text;
	}

	public static String writeTableRow(String Text) {
		Text = "<tr>" + Text + "</tr>" + "\n";
		return Text;
	}
	
	public static String getTextValue(Node n) {
		// Returns the value of the first child only, such as the text node of an element like
		// <x>5</x>.
		return n.getFirstChild().getNodeValue();
	}
	
	public static boolean parseBoolean(String s) {
		boolean ateb = false;
		// Case-insensitive, so "TRUE" or "True" give true; anything else gives false, and null
		// throws.
		if (s.compareToIgnoreCase("true") == 0) {
			ateb = true;
		}
		else {
			ateb = false;
		}
		return ateb;
	}
	
	
	
	// Helpers for the neighbourhood index calculations.
	public static int getIndex(int maxNeighbour, int j, int subtrahend) {
		// Example: maxNeighbour 4, j 2 and subtrahend 1 give 1; j 0 gives -1, which is clamped to
		// 0; maxNeighbour 0 or less always gives 0.
		int index = 0;
		if (maxNeighbour > 0) {
			index = j - subtrahend;
			if (index < 0) {
				index = 0;
			}
		} else {
			index = 0;
		}
		return index;
	}
	public static int convertMaxNeighbour(int maxNeighbour, int subtrahend) {
		// Never returns less than 1. Example: 3 - 5 = -2 becomes 1.
		int index = maxNeighbour - subtrahend;
		if (index <= 0) {
			index = 1;
		}
		return index;
	}
	/**
	 * Pairs with getLoopStart. With a positive maxNeighbour the loop runs from minNeighbour up to
	 * the larger of the two bounds; otherwise both start and end equal neighbourCFG.
	 */
	public static int getMaxClass(int maxNeighbour, int minNeighbour, int neighbourCFG) {
		int maxClass = 0;
		if (maxNeighbour > 0) {
			maxClass = Math.max(maxNeighbour, minNeighbour);
		} else {
			maxClass = neighbourCFG;
		}
		return maxClass;
	}
	public static int getLoopStart(int maxNeighbour, int minNeighbour, int neighbourCFG) {
		int loopStart = 0;
		if (maxNeighbour > 0) {
			loopStart = minNeighbour;
		} else {
			loopStart = neighbourCFG;
		}
		return loopStart;
	}
	
	public static double initialiseMinMax(int index) {
		double value = 0.0;
		// Index 0 (or below) starts at 1e20, the same large start nearestTreeToXY uses for a
		// minimum; other indices start at 0.0.
		if (index < 1) {
			value = 1e20;
		}
		return value;
	}
	
	public static void addItem(JPanel p, JComponent c, int x, int y, int width, int height, int align) {
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = x;
		gc.gridy = y;
		gc.gridwidth = width;
		gc.gridheight = height;
		// Equal weights share spare space among cells, and fill NONE keeps the component's
		// preferred size inside its cell.
		gc.weightx = 100;
		gc.weighty = 100;
		gc.insets = new Insets(5, 5, 5, 5);
		gc.anchor = align;
		gc.fill = GridBagConstraints.NONE;
		p.add(c, gc);
	}
	
	public static boolean findSpecies(int externalSpecies, Parameters param) {
		boolean found = false;
		int i = 0;
		// Species 0 matches any species: the result is true whenever the parameter list is
		// non-empty.
		if (externalSpecies == 0) {
			found = (param.getSpeciesForCorrSize() > 0);
		}
		else {
			while (i<param.getSpeciesForCorrSize() && !found) {
				if (param.getSpeciesForCorr(i) == externalSpecies) {
					found = true;
				}
				i++;
			}
		}
		return found;
	}
}
