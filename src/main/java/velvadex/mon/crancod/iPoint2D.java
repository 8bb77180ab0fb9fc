/*
 * Declares a planar point with accessors for x, y, azimuth and polar distance, and a flag that
 * marks simulated points.
 */
package velvadex.mon.crancod;

public interface iPoint2D {

	public void setX(double x);

	public double getX();
	
	public void setY(double y);

	public double getY();
	
	public void setAzimuth(double azimuth);

	public double getAzimuth();
	
	public void setPolDistance(double polarDistance);

	public double getPolDistance();
	
	public void setSimulated(boolean yes);

	public boolean getSimulated();
	
	
}
