package velvadex.mon.crancod;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Collects correlation and distance functions per distance step for up to three chosen species,
 * and writes them as tab-separated text files. The per-step arrays are created by the initialise
 * methods. Until then the indexed getters and setters throw NullPointerException.
 */
public class cCorrelationFunctionsAnalyser implements iCorrelationFunctionsAnalyser {

/**
 * Notifies the registered observers about the output status.
 */
iObservable observable;

/**
 * The observable is bound to this analyser, so observers registered here receive the save and
 * failure messages of both write methods.
 */
public cCorrelationFunctionsAnalyser()
{
	this.observable = new cObservable(this);
}

/**
 * Every array here has one slot per distance step, param.getNumberSteps() long. The overall arrays
 * always exist after initialiseCorrelationFunctions. The pair arrays exist only for the species
 * slots chosen: x11 and g11 from one species, x12, x22, g12 and g22 from two, and the 13, 23 and
 * 33 arrays from three.
 */
private double g[];
private double xk[];
private double xl[];
private double xm[];
private double xv[];
private double x11[];
private double x12[];
private double x22[];
private double x13[];
private double x23[];
private double x33[];
private double g11[];
private double g12[];
private double g22[];
private double g13[];
private double g23[];
private double g33[];
private double dm11;
private double dm12;
private double dm22;
private double dm13;
private double dm23;
private double dm33;
private double zm;
private double ss;
/**
 * Directional pairs are kept apart, so d12 and d21 are separate arrays. initialiseDijFunctions
 * allocates them under the same one-, two- and three-species rule as the correlation arrays.
 */
private double d11[];
private double d12[];
private double d21[];
private double d22[];
private double d13[];
private double d31[];
private double d23[];
private double d32[];
private double d33[];
private double m11;
private double m12;
private double m21;
private double m22;
private double m13;
private double m31;
private double m23;
private double m32;
private double m33;
private double tau;
private double tauRipley;

/**
 * SpeciesList maps external species codes to internal indices through Util.ExtSpeciesToIntSpecies.
 * SpeciesFreq is read by internal index, with SpeciesFreq[0] as the divisor for the relative
 * frequencies. Both must be set before either write method runs.
 */
private int[] SpeciesList;
private int[] SpeciesFreq;

/**
 * Sets the species list.
 *
 * @param value the species list. 
 */
public void setSpeciesList( int value[] )
{
	// Stores a copy, so later changes to the caller's array do not reach this analyser. A null
	// argument throws NullPointerException here.
	SpeciesList = value.clone();
}

/**
 * Sets the species frequencies.
 *
 * @param value the species frequencies.
 */
public void setSpeciesFreq(  int value[] )
{
	// Stores a copy under the same rule as setSpeciesList.
	SpeciesFreq = value.clone();
}

/**
 * Gets the spatial statistics.
 *
 * @param i the index of the given distance.
 * @return the spatial statistic for the given distance.
 */
public double getG(int i ) 
{
	return( g[i] );
}

/**
 * Sets the spatial statistics.
 *
 * @param i the index of the given distance.
 * @param value the spatial statistic.
 */
public void setG(int i, double value) 
{
	g[i] = value;
}

/**
 * Gets Ripley's k for all species.
 *
 * @param i the index of the given distance.
 * @return Ripley's k for the given distance.
 */
public double getXk( int i ) 
{
	return( xk[i] );
}

/**
 * Sets Ripley's k for all species.
 *
 * @param i the index of the given distance.
 * @param value Ripley's k.
 */
public void setXk(int i, double value) 
{
	xk[i] = value;
}

/**
 * Gets the L-function for the given distance.
 *
 * @param i the index of the given distance.
 * @return the L-function for the given distance.
 */
public double getXl( int i ) 
{
	return( xl[i] );
}

/**
 * Sets the L-function for the given distance.
 *
 * @param i the index of the given distance.
 * @param value the L-function.
 */

public void setXl(int i, double value) 
{
	xl[i] = value;
}

/**
 * Gets the mean quantitative mark function for the given distance.
 *
 * @param i the index of the given distance.
 * @return the mean quantitative mark function for the given distance
 */
public double getXm(  int i ) 
{
	return( xm[i] );
}

/**
 * Sets the mean quantitative mark function for the given distance.
 *
 * @param i the index of the given distance.
 * @param value the mean quantitative mark function.
 */
public void setXm(  int i, double value) 
{
	xm[i] = value;
}

/**
 * Gets the mark variogram function for the given distance.
 *
 * @param i the index of the given distance.
 * @return the mark variogram function for the given distance.
 */
public double getXv( int i ) 
{
	return( xv[i] );
}

/**
 * Sets the mark variogram function for the given distance.
 *
 * @param i the index of the given distance.
 * @param value the mark variogram function.
 */
public void setXv(int i, double value) 
{
	xv[i] = value;
}

/**
 * Gets Ripley's k for the first species number.
 *
 * @param i the index of the given distance.
 * @return Ripley's k for the first species number.
 */
public double getX11( int i ) 
{
	return( x11[i] );
}

/**
 * Sets Ripley's k for the first species number.
 *
 * @param i the index of the given distance.
 * @param value Ripley's k.
 */
public void setX11( int i, double value) 
{
	x11[i] = value;
}

/**
 * Gets Ripley's k for the first and second number.
 *
 * @param i the index of the given distance.
 * @return Ripley's k for the first and second number.
 */
public double getX12( int i ) 
{
	return( x12[i] );
}

/**
 * Sets Ripley's k for the first and second number.
 *
 * @param i the index of the given distance.
 * @param value Ripley's k.
 */
public void setX12( int i, double value) 
{
	x12[i] = value;
}

/**
 * Gets Ripley's k for the second species number.
 *
 * @param i the index of the given distance.
 * @return Ripley's k for the second species number.
 */
public double getX22( int i ) 
{
	return( x22[i] );
}

/**
 * Sets Ripley's k for the second species number.
 *
 * @param i the index of the given distance.
 * @param value Ripley's k.
 */
public void setX22( int i, double value) 
{
	x22[i] = value;
}

/**
 * Gets Ripley's k for the first and third species number.
 *
 * @param i the index of the given distance.
 * @return Ripley's k for the first and third species number.
 */
public double getX13( int i ) 
{
	return( x13[i] );
}

/**
 * Sets Ripley's k for the first and third species number.
 *
 * @param i the index of the given distance.
 * @param value Ripley's k.
 */
public void setX13( int i, double value ) 
{
	x13[i] = value;
}

/**
 * Gets Ripley's k for the second and third species number.
 *
 * @param i the index of the given distance.
 * @return Ripley's k for the second and third species number.
 */
public double getX23( int i ) 
{
	return( x23[i] );
}

/**
 * Sets Ripley's k for the second and third species number.
 *
 * @param i the index of the given distance.
 * @param value Ripley's k.
 */
public void setX23( int i, double value) 
{
	x23[i] = value;
}

/**
 * Gets Ripley's k for the third species number.
 *
 * @param i the index of the given distance.
 * @return Ripley's k for the third species number.
 */
public double getX33( int i ) 
{
	return( x33[i] );
}

/**
 * Sets Ripley's k for the third species number.
 *
 * @param i the index of the given distance.
 * @param value the Ripley's k.
 */
public void setX33(int i, double value) 
{
	x33[i] = value;
}

/**
 * Gets the spatial statistics for the first species number.
 *
 * @param i the index of the given distance.
 * @return the spatial statistic for the first species number.
 */
public double getG11( int i ) 
{
	return( g11[i] );
}

/**
 * Sets the spatial statistics for the first species number.
 *
 * @param i the index of the given distance.
 * @param value the spatial statistic.
 */
public void setG11( int i, double value) 
{
	g11[i] = value;
}

/**
 * Gets the spatial statistics for the first and second species number.
 *
 * @param i the index of the given distance.
 * @return the spatial statistic for the first and second species number.
 */
public double getG12( int i ) 
{
	return( g12[i] );
}

/**
 * Sets the spatial statistics for the first and second species number.
 *
 * @param i the index of the given distance.
 * @param value the spatial statistic.
 */
public void setG12( int i, double value) 
{
	g12[i] = value;
}

/**
 * Gets the spatial statistics for the second species number.
 *
 * @param i the index of the given distance.
 * @return the spatial statistic for the second species number.
 */
public double getG22( int i ) 
{
	return( g22[i] );
}

/**
 * Sets the spatial statistics for the second species number.
 *
 * @param i the index of the given distance.
 * @param value the spatial statistic.
 */
public void setG22( int i, double value) 
{
	g22[i] = value;
}

/**
 * Gets the spatial statistics for the first and third species number.
 *
 * @param i the index of the given distance.
 * @return the spatial statistic for the first and third species number.
 */
public double getG13( int i ) 
{
	return( g13[i] );
}

/**
 * Sets the spatial statistics for the first and third species number.
 *
 * @param i the index of the given distance.
 * @param value the spatial statistic.
 */
public void setG13( int i, double value) 
{
	g13[i] = value;
}

/**
 * Gets the spatial statistics for the second and third species number.
 *
 * @param i the index of the given distance.
 * @return the spatial statistic for the second and third species number.
 */
public double getG23( int i ) 
{
	return( g23[i] );
}

/**
 * Sets the spatial statistics for the second and third species number.
 *
 * @param i the index of the given distance.
 * @param value the spatial statistic.
 */
public void setG23( int i, double value) 
{
	g23[i] = value;
}

/**
 * Gets the spatial statistics for the third species number.
 *
 * @param i the index of the given distance.
 * @return the spatial statistic for the third species number.
 */
public double getG33( int i ) 
{
	return( g33[i] );
}

/**
 * Sets the spatial statistics for the third species number.
 *
 * @param i the index of the given distance.
 * @param value the spatial statistic.
 */
public void setG33( int i, double value) 
{
	g33[i] = value;
}

/**
 * Gets the distance function for the first species number.
 *
 * @param i the index of the given distance.
 * @return the distance function for the first species number.
 */
public double getD11( int i ) 
{
	return( d11[i] );
}

/**
 * Sets the distance function for the first species number.
 *
 * @param i the index of the given distance.
 * @param value the distance function.
 */
public void setD11( int i, double value ) 
{
	d11[i] = value;
}

/**
 * Gets the distance function for the 1/2 species number.
 *
 * @param i the index of the given distance.
 * @return the distance function for the 1/2 species number.
 */
public double getD12( int i ) 
{
	return( d12[i] );
}

/**
 * Sets the distance function for the first to second species number.
 *
 * @param i the index of the given distance.
 * @param value the distance function.
 */
public void setD12( int i, double value ) 
{
	d12[i] = value;
}

/**
 * Gets the distance function for the 2/1 species number.
 *
 * @param i the index of the given distance.
 * @return the distance function for the 2/1 species number.
 */
public double getD21( int i ) 
{
	return( d21[i] );
}

/**
 * Sets the distance function for the second to first species number.
 *
 * @param i the index of the given distance.
 * @param value the distance function.
 */
public void setD21(int i, double value) 
{
	d21[i] = value;
}


/**
 * Gets the distance function for the second species number.
 *
 * @param i the index of the given distance.
 * @return the distance function for the second species number.
 */
public double getD22( int i ) 
{
	return( d22[i] );
}

/**
 * Sets the distance function for the second species number.
 *
 * @param i the index of the given distance.
 * @param value the distance function.
 */
public void setD22( int i, double value ) 
{
	d22[i] = value;
}

/**
 * Gets the distance function for the first to third species number.
 *
 * @param i the index of the given distance.
 * @return the distance function for the first to third species number.
 */
public double getD13( int i ) 
{
	return( d13[i] );
}

/**
 * Sets the distance function for the first to third species number.
 *
 * @param i the index of the given distance.
 * @param value the distance function.
 */
public void setD13( int i, double value ) 
{
	d13[i] = value;
}

/**
 * Gets the distance function for the third to first species number.
 *
 * @param i the index of the given distance.
 * @return the distance function for the third to first species number.
 */
public double getD31( int i ) 
{
	return( d31[i] );
}

/**
 * Sets the distance function for the third to first species number.
 *
 * @param i the index of the given distance.
 * @param value the distance function.
 */
public void setD31(int i, double value) 
{
	d31[i] = value;
}

/**
 * Gets the distance function for the second to third species number.
 *
 * @param i the index of the given distance.
 * @return the distance function for the second to third species number.
 */
public double getD23( int i ) 
{
	return( d23[i] );
}

/**
 * Sets the distance function for the second to third species number.
 *
 * @param i the index of the given distance.
 * @param value the distance function.
 */
public void setD23( int i, double value ) 
{
	d23[i] = value;
}

/**
 * Gets the distance function for the third to second species number.
 *
 * @param i the index of the given distance.
 * @return the distance function for the third to second species number.
 */
public double getD32( int i ) 
{
	return( d32[i] );
}

/**
 * Sets the distance function for the third to second species number.
 *
 * @param i the index of the given distance.
 * @param value the distance function.
 */
public void setD32(int i, double value) 
{
	d32[i] = value;
}

/**
 * Gets the distance function for the third species number.
 *
 * @param i the index of the given distance.
 * @return the distance function for the third species number.
 */
public double getD33( int i ) 
{
	return( d33[i] );
}

/**
 * Sets the distance function for the third species number.
 *
 * @param i the index of the given distance.
 * @param value the distance function.
 */
public void setD33( int i, double value ) 
{
	d33[i] = value;
}

/**
 * Gets the minimum distance within the first species
 *
 * @return the minimum distance within the first species.
 */
public final double getDm11() 
{
  return( dm11 );
}

/**
 * Sets the minimum distance within the first species
 *
 * @param value the minimum distance within the first species.
 */
public final void setDm11(double value) 
{
	dm11 = value;
}

/**
 * Gets the minimum distance between the first and second species
 *
 * @return the minimum distance between the first and second species.
 */
public final double getDm12() 
{
  return( dm12 );
}

/**
 * Sets the minimum distance between the first and second species
 *
 * @param value the minimum distance between the first and second species.
 */
public final void setDm12(double value) 
{
	dm12 = value;
}

/**
 * Gets the minimum distance within the second species
 *
 * @return the minimum distance within the second species.
 */
public final double getDm22() 
{
  return( dm22 );
}

/**
 * Sets the minimum distance within the second species
 *
 * @param value the minimum distance within the second species.
 */
public final void setDm22(double value) 
{
	dm22 = value;
}

/**
 * Gets the minimum distance between the first and third species
 *
 * @return the minimum distance between the first and third species.
 */
public final double getDm13() 
{
  return( dm13 );
}

/**
 * Sets the minimum distance between the first and third species
 *
 * @param value the minimum distance between the first and third species.
 */
public final void setDm13(double value) 
{
	dm13 = value;
}

/**
 * Gets the minimum distance between the second and third species
 *
 * @return the minimum distance between the second and third species.
 */
public final double getDm23() 
{
  return( dm23 );
}

/**
 * Sets the minimum distance between the second and third species
 *
 * @param value the minimum distance between the second and third species.
 */
public final void setDm23(double value) 
{
	dm23 = value;
}

/**
 * Gets the minimum distance within the third species
 *
 * @return the minimum distance within the third species.
 */
public final double getDm33() 
{
  return( dm33 );
}

/**
 * Sets the minimum distance within the third species
 *
 * @param value the minimum distance within the third species.
 */
public final void setDm33(double value) 
{
	dm33 = value;
}

/**
 * Gets the mean quantitative mark.
 *
 * @return the mean quantitative mark.
 */
public final double getZm() 
{
  return( zm );
}

/**
 * Sets the mean quantitative mark.
 *
 * @param value the mean quantitative mark.
 */
public final void setZm(double value) 
{
	zm = value;
}

/**
 * Gets the standard deviation of the marks.
 *
 * @return the standard deviation of the marks.
 */
public final double getSS() 
{
  return( ss );
}

/**
 * Sets the standard deviation of the marks.
 *
 * @param value the standard deviation of the marks.
 */
public final void setSS(double value) 
{
	ss = value;
}

/**
 * Gets the mean distance within the first species
 *
 * @return the mean distance within the first species.
 */
public final double getM11() 
{
  return( m11 );
}

/**
 * Sets the mean distance within the first species
 *
 * @param value the mean distance within the first species.
 */
public final void setM11(double value) 
{
	m11 = value;
}

/**
 * Gets the mean distance from the first to the second species
 *
 * @return the mean distance from the first to the second species.
 */
public final double getM12() 
{
  return( m12 );
}

/**
 * Sets the mean distance from the first to the second species
 *
 * @param value the mean distance from the first to the second species.
 */
public final void setM12(double value) 
{
	m12 = value;
}

/**
 * Gets the mean distance from the second to the first species
 *
 * @return the mean distance from the second to the first species.
 */
public final double getM21() 
{
  return( m21 );
}

/**
 * Sets the mean distance from the second to the first species
 *
 * @param value the mean distance from the second to the first species.
 */
public final void setM21(double value) 
{
	m21 = value;
}

/**
 * Gets the mean distance within the second species
 *
 * @return the mean distance within the second species.
 */
public final double getM22() 
{
  return( m22 );
}

/**
 * Sets the mean distance within the second species
 *
 * @param value the mean distance within the second species.
 */
public final void setM22(double value) 
{
	m22 = value;
}

/**
 * Gets the mean distance from the first to the third species
 *
 * @return the mean distance from the first to the third species.
 */
public final double getM13() 
{
  return( m13 );
}

/**
 * Sets the mean distance from the first to the third species
 *
 * @param value the mean distance from the first to the third species.
 */
public final void setM13(double value) 
{
	m13 = value;
}

/**
 * Gets the mean distance from the third to the first species
 *
 * @return the mean distance from the third to the first species.
 */
public final double getM31() 
{
  return( m31 );
}

/**
 * Sets the mean distance from the third to the first species
 *
 * @param value the mean distance from the third to the first species.
 */
public final void setM31(double value) 
{
	m31 = value;
}

/**
 * Gets the mean distance from the second to the third species
 *
 * @return the mean distance from the second to the third species.
 */
public final double getM23() 
{
  return( m23 );
}

/**
 * Sets the mean distance from the second to the third species
 *
 * @param value the mean distance from the second to the third species.
 */
public final void setM23(double value) 
{
	m23 = value;
}

/**
 * Gets the mean distance from the third to the second species
 *
 * @return the mean distance from the third to the second species.
 */
public final double getM32() 
{
  return( m32 );
}

/**
 * Sets the mean distance from the third to the second species
 *
 * @param value the mean distance from the third to the second species.
 */
public final void setM32(double value) 
{
	m32 = value;
}

/**
 * Gets the mean distance within the third species
 *
 * @return the mean distance within the third species.
 */
public final double getM33() 
{
  return( m33 );
}

/**
 * Sets the mean distance within the third species
 *
 * @param value the mean distance within the third species.
 */
public final void setM33(double value) 
{
	m33 = value;
}

/**
 * Sets the L-Test statistic
 *
 * @param value the L-Test statistic.
 */
public final void setTau(double value) 
{
	tau = value;
}

/**
 * Gets the L-Test statistic.
 *
 * @return the L-Test statistic.
 */
public final double getTau() 
{
  return( tau );
}

/**
 * Sets the L-Test critical difference.
 *
 * @param value the L-Test critical difference.
 */
public final void setTauRipley( double value) 
{
	tauRipley = value;
}

/**
 * Gets the L-Test critical difference.
 *
 * @return the L-Test critical difference.
 */
public final double getTauRipley() 
{
  return( tauRipley );
}


/**
 * Initialises the arrays of the spatial statistics.
 *
 * @param param the input parameter object.
 */
public void initialiseCorrelationFunctions(Parameters param) {
	int restrSpeciesListLength;
	// The write methods must see the same step count. Writing with more steps than were
	// initialised indexes past the arrays.
	int m = param.getNumberSteps();
	restrSpeciesListLength = param.getSpeciesForCorrSize();
	// Only three species slots have fields, so a longer list is cut to three, here and in both
	// write methods. A size of 0 or less leaves every pair array unallocated.
	if ( restrSpeciesListLength > 3 ) 
		restrSpeciesListLength = 3;

	// Each call replaces the arrays, so values from an earlier run are not carried over. The five
	// overall functions are allocated whatever the species count.
	g = new double[m];
	xk = new double[m];
	xm = new double[m];
	xv = new double[m];
	xl = new double[m];
	if ( restrSpeciesListLength > 0 ) {
		x11 = new double[m];
		g11 = new double[m];
	}
	if ( restrSpeciesListLength > 1 ) {
		x12 = new double[m];
		x22 = new double[m];
		g12 = new double[m];
		g22 = new double[m];
	}
	if ( restrSpeciesListLength > 2 ) {
		x13 = new double[m];
		x23 = new double[m];
		x33 = new double[m];
		g13 = new double[m];
		g23 = new double[m];
		g33 = new double[m];
	}
	// Each branch touches only arrays allocated above under the same condition, so no unallocated
	// array is reached.
	for ( int i=0; i < m; i++ ) 
	{
		g[i] = 0.0;
		xk[i] = 0.0;
		xm[i] = 0.0;
		xv[i] = 0.0;
		xl[i] = 0.0;
		if ( restrSpeciesListLength > 0 ) {
			x11[i] = 0.0;
			g11[i] = 0.0;
		}
		if ( restrSpeciesListLength > 1 ) {
			x12[i] = 0.0;
			x22[i] = 0.0;
			g12[i] = 0.0;
			g22[i] = 0.0;
		}
		if ( restrSpeciesListLength > 2 ) {
			x13[i] = 0.0;
			x23[i] = 0.0;
			x33[i] = 0.0;
			g13[i] = 0.0;
			g23[i] = 0.0;
			g33[i] = 0.0;
		}
	} /* end of for i */
}

/**
 * Initialises the arrays of the distance functions.
 *
 * @param param the input parameter object.
 */
public void initialiseDijFunctions( Parameters param ) 
{
	int i;
	int restrSpeciesListLength;
	int m = param.getNumberSteps();
	restrSpeciesListLength = param.getSpeciesForCorrSize();
	if ( restrSpeciesListLength > 3 ) 
		restrSpeciesListLength = 3;

	// Same allocation rule as initialiseCorrelationFunctions. With no chosen species no distance
	// array is allocated.
	if ( restrSpeciesListLength > 0 ) 
		d11 = new double[m];
	if ( restrSpeciesListLength > 1 ) {
		d12 = new double[m];
		d21 = new double[m];
		d22 = new double[m];
	}
	if ( restrSpeciesListLength > 2 ) {
		d13 = new double[m];
		d31 = new double[m];
		d23 = new double[m];
		d32 = new double[m];
		d33 = new double[m];
	}
	for ( i=0; i < m; i++ ) {
		if ( restrSpeciesListLength > 0 ) 
			d11[i] = 0.0;
		if ( restrSpeciesListLength > 1 ) {
			d12[i] = 0.0;
			d21[i] = 0.0;
			d22[i] = 0.0;
		}
		if ( restrSpeciesListLength > 2 ) {
			d13[i] = 0.0;
			d31[i] = 0.0;
			d23[i] = 0.0;
			d32[i] = 0.0;
			d33[i] = 0.0;
		}
	} /*end of for i */

	// Only the mean distances are reset here. The minimum distances dm11 to dm33 are not touched
	// by this method.
	m11 = m12 = m21 = m22 = 0.0;
	m13 = m31 = m23 = m32 = m33 = 0.0;
}


/**
 * Writes the spatial statistics to a file.
 *
 * @param param the input parameter object.
 * @param suffix the file name suffix.
 */
public void writeCorrelationFunctions( Parameters param, String suffix ) 
{
	int i, l, restrSpeciesListLength;
	double r;
	int m = param.getNumberSteps();
	restrSpeciesListLength = param.getSpeciesForCorrSize();
	if ( restrSpeciesListLength > 3 ) 
		restrSpeciesListLength = 3;
	// dd is the step between rows, and the distance column is derived from it below.
	double dd = param.getStepWidth();
	double p11, p22;
	double h = param.getKernelWidth();
	char tab = '\t';
	// An existing file of the same name is overwritten. For example, path name "run1" and suffix
	// "a" give "run1_corr_a.out".
	String filename = param.getPathName() + "_corr_" + suffix + ".out";
	String dummy1 = "";
	Locale locale = param.getLocale();
	// Numbers always use '.' as the decimal separator, whatever param.getLocale() returns. That
	// locale only selects the resource messages. The cast relies on NumberFormat.getInstance
	// returning a DecimalFormat.
	DecimalFormat number = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "UK"));
	// Values get exactly six fraction digits and no grouping. With "#" the integer part may be
	// empty, so 0.25 prints as ".250000" and 12.5 as "12.500000".
	number.applyPattern("#.000000");
	number.setMaximumFractionDigits(6);
	number.setMinimumFractionDigits(6);

	// A species slot counts only when it was chosen and its mapped internal index is above 0. The
	// length test comes first, so getSpeciesForCorr is never asked for a slot beyond the list. A
	// pair column needs both of its slots, so the 12 column appears only when n1 and n2 both hold.
	boolean n1 = (restrSpeciesListLength>0 && 
		Util.ExtSpeciesToIntSpecies( param.getSpeciesForCorr(0), SpeciesList) > 0);
	boolean n2 = (restrSpeciesListLength>1 && 
		Util.ExtSpeciesToIntSpecies( param.getSpeciesForCorr(1), SpeciesList) > 0);
	boolean n3 = (restrSpeciesListLength>2 && 
		Util.ExtSpeciesToIntSpecies( param.getSpeciesForCorr(2), SpeciesList) > 0);

	try (BufferedWriter os = new BufferedWriter(new FileWriter(filename))) {
		// When n1 is false but n2 is true, the first line starts with ", Mark 2".
		if (n1)
			os.write("Mark 1 = " + param.getSpeciesForCorr(0) );
		if (n2)
			os.write(", Mark 2 = " + param.getSpeciesForCorr(1) );
		if (n3)
			os.write(", Mark 3 = " + param.getSpeciesForCorr(2) );
		os.newLine();
		// Columns are positional. Each header label must stay in the same order, and under the
		// same n1 to n3 conditions, as the values written in the row loop below. Otherwise labels
		// and numbers drift apart.
		os.write("r" + tab );
		os.write("g(r)" + tab );
		os.write("L(r)" + tab );
		os.write("k(r)" + tab );
		os.write("ga(r)" + tab );
		os.write("Lmm(r)" + tab );
		if (n1)
			os.write("p" + param.getSpeciesForCorr(0) + param.getSpeciesForCorr(0) + 
				"(r)" + tab);
		if (n1 && n2)
			os.write("p" + param.getSpeciesForCorr(0) + param.getSpeciesForCorr(1) + 
				"(r)" + tab);
		if (n2)
			os.write("p" + param.getSpeciesForCorr(1) + param.getSpeciesForCorr(1) + 
				"(r)" + tab);
		if (n1 && n3)
			os.write("p" + param.getSpeciesForCorr(0) + param.getSpeciesForCorr(2) + 
				"(r)" + tab);
		if (n2 && n3)
			os.write("p" + param.getSpeciesForCorr(1) + param.getSpeciesForCorr(2) + 
				"(r)" + tab);
		if (n3)
			os.write("p" + param.getSpeciesForCorr(2) + param.getSpeciesForCorr(2) + 
				"(r)" + tab);
		if (n1)
			os.write("g" + param.getSpeciesForCorr(0) + param.getSpeciesForCorr(0) + 
				"(r)" + tab);
		if (n1 && n2)
			os.write("g" + param.getSpeciesForCorr(0) + param.getSpeciesForCorr(1) + 
				"(r)" + tab);
		if (n2)
			os.write("g" + param.getSpeciesForCorr(1) + param.getSpeciesForCorr(1) + 
				"(r)" + tab);
		if (n1 && n3)
			os.write("g" + param.getSpeciesForCorr(0) + param.getSpeciesForCorr(2) + 
				"(r)" + tab);
		if (n2 && n3)
			os.write("g" + param.getSpeciesForCorr(1) + param.getSpeciesForCorr(2) + 
				"(r)" + tab);
		if (n3)
			os.write("g" + param.getSpeciesForCorr(2) + param.getSpeciesForCorr(2) + 
				"(r)");
		os.newLine();
		for ( l=0; l < m; l++ ) {
			// Row l covers distance (l+1)*dd, so the first row is one step out, not at zero. For
			// example, dd = 0.5 and m = 4 give rows at 0.5, 1.0, 1.5 and 2.0.
			r = (l+1) * dd;
			os.write(number.format(r) + tab );
			os.write(number.format(g[l]) + tab );
			os.write(number.format(xk[l]) + tab );
			os.write(number.format(xm[l]) + tab );
			os.write(number.format(xv[l]) + tab );
			os.write(number.format(xl[l]) + tab );
			if (n1)
				os.write(number.format(x11[l]) + tab );
			if (n1 && n2)
				os.write(number.format(x12[l]) + tab );
			if (n2)
				os.write(number.format(x22[l]) + tab );
			if (n1 && n3)
				os.write(number.format(x13[l]) + tab );
			if (n2 && n3)
				os.write(number.format(x23[l]) + tab );
			if (n3)
				os.write(number.format(x33[l]) + tab );
			if (n1)
				os.write(number.format(g11[l]) + tab );
			if (n1 && n2)
				os.write(number.format(g12[l]) + tab );
			if (n2)
				os.write(number.format(g22[l]) + tab );
			if (n1 && n3)
				os.write(number.format(g13[l]) + tab );
			if (n2 && n3)
				os.write(number.format(g23[l]) + tab );
			// The final g33 value has no trailing tab, matching its header. When n3 is false,
			// every line ends in a tab.
			if (n3)
				os.write(number.format(g33[l]) );
			os.newLine();
		}

		// This runs even when no species slot is active. If SpeciesFreq is unset or empty it
		// throws, and the whole write is reported as a problem. A zero divisor gives infinity in
		// double arithmetic, not an exception.
		p11 = 1.0/(double)SpeciesFreq[0];
		if (n1) {
	  	    // i is above 0 here because n1 required it. With SpeciesFreq[0] = 200 and
	  	    // SpeciesFreq[i] = 50, the line shows .250000.
	  	    i = Util.ExtSpeciesToIntSpecies( param.getSpeciesForCorr(0), SpeciesList);
			p22 = (double)SpeciesFreq[i];
			os.write("Rel. Frequ. of Mark 1:" + tab + number.format(p11*p22));
			os.newLine();
		}
		if (n2) {
	  	    i = Util.ExtSpeciesToIntSpecies( param.getSpeciesForCorr(1), SpeciesList);
			p22 = (double)SpeciesFreq[i];
			os.write("Rel. Frequ. of Mark 2:" + tab + number.format(p11*p22));
			os.newLine();
		}
		if (n3) {
	  	    i = Util.ExtSpeciesToIntSpecies( param.getSpeciesForCorr(2), SpeciesList);
			p22 = (double)SpeciesFreq[i];
			os.write("Rel. Frequ. of Mark 3:" + tab + number.format(p11*p22));
			os.newLine();
		}
		// The kernel width line is written whatever the species count.
		os.write("Kernel Width:" + tab + number.format(h) );
		os.newLine();
		if (n1) {
			os.write(
				"Minimum distance " + param.getSpeciesForCorr(0) + 
				param.getSpeciesForCorr(0) + ":" + tab + number.format(dm11) );
			os.newLine();
		}
		if (n1 && n2) {
			os.write(
				"Minimum distance " + param.getSpeciesForCorr(0) + 
				param.getSpeciesForCorr(1) + ":" + tab + number.format(dm12) );
			os.newLine();
		}
		if (n2) {
			os.write(
				"Minimum distance " + param.getSpeciesForCorr(1) + 
				param.getSpeciesForCorr(1) + ":" + tab + number.format(dm22) );
			os.newLine();
		}
		if (n1 && n3) {
			os.write(
				"Minimum distance " + param.getSpeciesForCorr(0) + 
				param.getSpeciesForCorr(2) + ":" + tab + number.format(dm13) );
			os.newLine();
		}
		if (n2 && n3) {
			os.write(
				"Minimum distance " + param.getSpeciesForCorr(1) + 
				param.getSpeciesForCorr(2) + ":" + tab + number.format(dm23) );
			os.newLine();
		}
		if (n3) {
			os.write(
				"Minimum distance " + param.getSpeciesForCorr(2) + 
				param.getSpeciesForCorr(2) + ":" + tab + number.format(dm33) );
			os.newLine();
		}
		
		os.write("Mean quantitative mark:" + tab + number.format(zm) );
		os.newLine();
		os.write("Standard deviation of quantitative marks:" + tab + number.format(ss) );
		os.newLine();
		// tau is followed in brackets by tauRipley scaled by 1.45 and by 1.68. For example,
		// tauRipley = 0.1 gives "(.145000, .168000)".
		os.write("L-Test test statistic:" + tab + 
			number.format(tau) + " (" + number.format(1.45*tauRipley) + 
				", " + number.format(1.68*tauRipley) + ")" );
		os.newLine();
		// Closing flushes the buffer, so the success message is sent only after the file is
		// complete.
		os.close();
		dummy1 = java.util.ResourceBundle.getBundle("MyResource", locale).getString("Corr_output_saved") + " ";
		// The success message carries the full file name, followed by a period and a newline.
		notifyObservers(dummy1 + filename + "."+"\n", false);
	} catch (Exception e)
	{
		// Any exception in the try lands here: an I/O error, a null array for a function that was
		// never initialised, or a missing SpeciesFreq. Observers get the problem message with the
		// red flag set and without the file name. The exception itself goes only to standard
		// output.
		System.out.println(e);
		dummy1 = java.util.ResourceBundle.getBundle("MyResource", locale).getString("Problem_with_corr_file") + " ";
		notifyObservers(dummy1  + "\n", true);
	} 
}
/**
 * Writes the distance functions to a file.
 *
 * @param param the input parameter object.
 * @param suffix the file name suffix.
 */
public void writeDijFunctions( Parameters param, String suffix ) 
{
	int i, restrSpeciesListLength;

	restrSpeciesListLength = param.getSpeciesForCorrSize();
	if ( restrSpeciesListLength > 3 ) 
		restrSpeciesListLength = 3;

	int m = param.getNumberSteps();
	double dd = param.getStepWidth();
	double r;
	char tab = '\t';
	// Same naming and overwrite rule as the correlation file, with "_dij_" in place of "_corr_".
	String filename = param.getPathName() + "_dij_" + suffix + ".out";
	String dummy1 = "";
	Locale locale = param.getLocale();
	DecimalFormat number = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "UK"));
	number.applyPattern("#.000000");
	number.setMaximumFractionDigits(6);
	number.setMinimumFractionDigits(6);

	// Same slot rule as in writeCorrelationFunctions: the length is checked first, and the mapped
	// index must be above 0.
	boolean n1 = (restrSpeciesListLength>0 && 
		Util.ExtSpeciesToIntSpecies( param.getSpeciesForCorr(0), SpeciesList) > 0);
	boolean n2 = (restrSpeciesListLength>1 && 
		Util.ExtSpeciesToIntSpecies( param.getSpeciesForCorr(1), SpeciesList) > 0);
	boolean n3 = (restrSpeciesListLength>2 && 
		Util.ExtSpeciesToIntSpecies( param.getSpeciesForCorr(2), SpeciesList) > 0);

	// Output
	try (BufferedWriter os = new BufferedWriter(new FileWriter(filename))) {
		if (n1)
			os.write("Mark 1 = " + param.getSpeciesForCorr(0) );
		if (n2)
			os.write(", Mark 2 = " + param.getSpeciesForCorr(1) );
		if (n3)
			os.write(", Mark 3 = " + param.getSpeciesForCorr(2) );
		os.newLine();
		os.write("r" + tab );
		if (n1)
			os.write("D" + param.getSpeciesForCorr(0) +
				param.getSpeciesForCorr(0) + "(r)" + tab);
		// For mixed pairs both directions are written side by side, 12 before 21. The header, the
		// rows and the mean lines must keep this order.
		if (n1 && n2) {
			os.write("D" + param.getSpeciesForCorr(0) +
				param.getSpeciesForCorr(1) + "(r)" + tab);
			os.write("D" + param.getSpeciesForCorr(1) +
				param.getSpeciesForCorr(0) + "(r)" + tab);
		}
		if (n2)
			os.write("D" + param.getSpeciesForCorr(1) +
				param.getSpeciesForCorr(1) + "(r)" + tab);
		if (n1 && n3) {
			os.write("D" + param.getSpeciesForCorr(0) +
				param.getSpeciesForCorr(2) + "(r)" + tab);
			os.write("D" + param.getSpeciesForCorr(2) +
				param.getSpeciesForCorr(0) + "(r)" + tab);
		}
		if (n2 && n3) {
			os.write("D" + param.getSpeciesForCorr(1) +
				param.getSpeciesForCorr(2) + "(r)" + tab);
			os.write("D" + param.getSpeciesForCorr(2) +
				param.getSpeciesForCorr(1) + "(r)" + tab);
		}
		if (n3)
			os.write("D" + param.getSpeciesForCorr(2) +
				param.getSpeciesForCorr(2) + "(r)" + tab);
		os.newLine();
		// The distance column is the same as in the correlation file, (i+1)*dd. Unlike that file,
		// every value here, including the last, is followed by a tab.
		for ( i=0; i < m; i++ ) {
			r = (i+1) * dd;
			os.write(number.format(r) + tab );
			if (n1)
				os.write(number.format(d11[i]) + tab );
			if (n1 && n2) {
				os.write(number.format(d12[i]) + tab );
				os.write(number.format(d21[i]) + tab );
			}
			if (n2)
				os.write(number.format(d22[i]) + tab );
			if (n1 && n3) {
				os.write(number.format(d13[i]) + tab );
				os.write(number.format(d31[i]) + tab );
			}
			if (n2 && n3) {
				os.write(number.format(d23[i]) + tab );
				os.write(number.format(d32[i]) + tab );
			}
			if (n3)
				os.write(number.format(d33[i]) + tab );
			os.newLine();
		}
		// The mean distance lines follow the same pair order and conditions as the columns above.
		if (n1) {
			os.write(
				"Mean distance " + param.getSpeciesForCorr(0) + 
				param.getSpeciesForCorr(0) + ":" + tab + number.format(m11) );
			os.newLine();
		}
		if (n1 && n2) {
		  os.write(
			"Mean distance " + param.getSpeciesForCorr(0) + 
			param.getSpeciesForCorr(1) + ":" + tab + number.format(m12) );
			os.newLine();
		  os.write(
			"Mean distance " + param.getSpeciesForCorr(1) + 
			param.getSpeciesForCorr(0) + ":" + tab + number.format(m21) );
			os.newLine();
		}
		if (n2) {
			os.write(
				"Mean distance " + param.getSpeciesForCorr(1) + 
				param.getSpeciesForCorr(1) + ":" + tab + number.format(m22) );
			os.newLine();
		}
		if (n1 && n3) {
			os.write(
				"Mean distance " + param.getSpeciesForCorr(0) + 
				param.getSpeciesForCorr(2) + ":" + tab + number.format(m13) );
			os.newLine();
		  os.write(
			"Mean distance " + param.getSpeciesForCorr(2) + 
			param.getSpeciesForCorr(0) + ":" + tab + number.format(m31) );
			os.newLine();
		}
		if (n2 && n3) {
			os.write(
				"Mean distance " + param.getSpeciesForCorr(1) + 
				param.getSpeciesForCorr(2) + ":" + tab + number.format(m23) );
			os.newLine();
		  os.write(
			"Mean distance " + param.getSpeciesForCorr(2) + 
			param.getSpeciesForCorr(1) + ":" + tab + number.format(m32) );
			os.newLine();
		}
		if (n3) {
			os.write(
				"Mean distance " + param.getSpeciesForCorr(2) + 
				param.getSpeciesForCorr(2) + ":" + tab + number.format(m33) );
			os.newLine();
		}
		os.close();
		dummy1 = java.util.ResourceBundle.getBundle("MyResource", locale).getString("Dij_output_saved") + " ";
		notifyObservers(dummy1 + filename + "."+"\n", false);
	} catch (Exception e) {
		System.out.println(e);
		dummy1 = java.util.ResourceBundle.getBundle("MyResource", locale).getString("Problem_with_dij_file") + " ";
		notifyObservers(dummy1  + "\n", true);
	} 
}
public void notifyObservers(String text, boolean red)
{
	// The red flag is true only for the failure messages of the write methods.
	observable.notifyObservers(text, red);
}
public void registerObserver(Observer o) { 
        observable.registerObserver(o);
}
}
