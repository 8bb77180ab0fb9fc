/*
 * Reads whitespace-separated columns from a text file, computes a kernel estimate on an evenly
 * spaced grid through NumericKernel, and writes the grid and the estimate as a two-column table.
 * main prompts for file paths and parameters on standard input, reading every answer through the
 * one shared reader. It then calls computeValues once.
 */
package velvadex.mon.KernelEstimator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.Locale;

public final class Kernel {
	
	/** One reader for all answers, so that lines it has read ahead are not lost. */
	private final BufferedReader din = new BufferedReader(new InputStreamReader(System.in));

	/**
	 * Column 0 holds x. With yValue > 0, column 1 holds y and a kernel-weighted mean of y is
	 * computed instead of a density. Grid points are start + l*dd for l = 0..m-1. Returns false,
	 * and writes nothing, when the input file cannot be read.
	 */
	public final boolean computeValues(String ein, String erg, double dd, double h, int m, double start, int yValue){
		// Fixed capacity of the read buffers. A row beyond 20000 throws an index exception, which
		// the generic catch prints, so only the first 20000 rows are used.
		int mmm = 20000;
		char tab = '\t';
		int n = 0;
    	double[] xx = new double[mmm];
		double[] yy = null;
		if (yValue > 0) yy = new double[mmm];
	   	String sLine = "";
	   	String sLine2 = "";
	   	String[] sWords;
	   	
		// English separators and exactly six decimals, whatever the default locale; 1234.5 prints
		// as 1,234.500000.
		NumberFormat number = NumberFormat.getInstance(new Locale("en", "UK"));
		number.setMaximumFractionDigits(6);
		number.setMinimumFractionDigits(6);
	
		
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(ein)))) {
		
			int i = 0;
			// read first line
			sLine = in.readLine();
			// Replaces double spaces with single ones until nothing changes, so split sees one
			// separator between fields.
			while(sLine != sLine2){
				sLine2 = sLine;
				sLine = sLine2.replaceAll("  ", " ");
			}
			// Drops one leading space so that field 0 is the first value and not an empty string;
			// an empty line makes charAt throw.
			if (sLine.charAt(0)==' ') sLine = sLine.substring(1,sLine.length());
			sLine = sLine.replaceAll(" ", "\t");
			// The first line is a header. Its fields are split but not kept, and data starts on
			// the second line.
			sWords = sLine.split("\t");
			while((sLine = in.readLine()) != null){
				while(sLine != sLine2){
					sLine2 = sLine;
					sLine = sLine2.replaceAll("  ", " ");
				}
				if (sLine.charAt(0)==' ') sLine = sLine.substring(1,sLine.length());
				sLine = sLine.replaceAll(" ", "\t");
				sWords = sLine.split("\t");
				// Column 0 is always x; column 1 is parsed only in weighted-mean mode.
				xx[i] = Double.parseDouble(sWords[0]);
				if (yValue > 0) yy[i] = Double.parseDouble(sWords[1]);
				// n follows the rows parsed so far, so if a later row fails, the rows before it
				// are still used.
				i++;n=i;
			} // read rest of lines
		}
		catch (IOException e) {
			System.out.println(e);
			return false;
		}
		catch (Exception e) {
			// Parse errors and other non-IO exceptions are only printed, and processing goes on
			// with the n rows already stored.
			System.out.println(e);
    	}
		// Trimmed to n rows because NumericKernel divides by x.length.
		double[] x = new double[n];
		double[] y = null;
		if (yValue > 0) y = new double[n];
    	for(int i=0;i< n;i++){
			x[i] = xx[i];
			if (yValue > 0) y[i] = yy[i];
		}
		// Density when yValue <= 0, weighted mean otherwise; g holds one value per grid point.
		double[] g = 
			(yValue > 0) ? 
				(NumericKernel.estimateDensityFunction(start,m,dd,h,x,y)):
				(NumericKernel.estimateDensityFunction(start,m,dd,h,x));
		double rz;
		try {
			String sText = "";
			BufferedWriter os =
				   new BufferedWriter(
						new FileWriter(erg));
			os.write("x" + tab + "y"); os.newLine();
			// This newline is written before the first row, leaving an empty line after the
			// header.
			sText = sText + "\n";
			for(int l=0; l<m; l++){
				rz = start;
				// Grid point l: start 0, dd 0.5 and l 2 give 1.000000.
				rz = rz + l*dd;
				sText = sText + number.format(rz) + tab;
				sText = sText + number.format(g[l]) + tab;
				sText = sText + "\n";
				os.write(sText);
				sText = "";
			} // for l
		os.close();
		}
		catch (Exception e) {
			System.out.println(e);
		}
		// Also reached when writing failed; only an unreadable input file yields false.
		return true;
	} // computeValues
	
	
	/**
	 * Reads one line and parses it. On IOException it prints a fixed message and returns 0; a
	 * malformed number throws NumberFormatException to the caller.
	 */
	public double darllenDwbl() {
		double x = 0;
		try  {
			String s = din.readLine();
			x = Double.parseDouble(s);
		} 
		catch (IOException e) {System.out.println("Camgymeriad wrth ddarllen.");}

		return x;
	}

	public int darllenCyfanrif() {
		int x = 0;
		try  {String s = din.readLine();
			x = Integer.parseInt(s);
		} 
		catch (IOException e) {System.out.println("Camgymeriad wrth ddarllen.");}

		return x;
	}
	/**
	 * readLine gives null at end of input, and that null is returned.
	 */
	public String darllenString() {
		String s = "";
		try {
			s = din.readLine();
			}
		 catch (IOException e) {System.out.println("Camgymeriad wrth ddarllen.");}
		return s;
	}
	
	/**
	 * Answers must come one per line, in the order of the prompts.
	 */
	public static void main(String[] args){
		String ein = "";
		String erg = "";
		Kernel xKernel = new Kernel();
		System.out.print("Input file path:               ");ein = xKernel.darllenString();
		System.out.print("Output file path:              ");erg = xKernel.darllenString();
		double dd = 0;
		double h = 0;
		int m = 0;
		double start = 0;
		int yValue = 0;
		System.out.print("Step width (dd)                ");dd = xKernel.darllenDwbl();
		System.out.print("Kernel width (h)               ");h = xKernel.darllenDwbl();
		System.out.print("Number of steps (m)            ");m = xKernel.darllenCyfanrif();
		System.out.print("Start                          ");start = xKernel.darllenDwbl();
		System.out.print("y-Values [0: false, 1: true]?  ");yValue = xKernel.darllenCyfanrif();
		if (xKernel.computeValues(ein,erg,dd,h,m,start,yValue)) System.out.println("Finished.");
		} // main()
	
}
