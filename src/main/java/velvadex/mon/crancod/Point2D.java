package velvadex.mon.crancod;

/** <p>This is the standard implementation of iPoint2D, which stores the data values double x and double y</p>.
 */

public class Point2D implements iPoint2D{
    
    private double x = 0;
    private double y = 0;
  /**
   * Azimuth and polar distance are stored apart from x and y; no setter here updates one pair from
   * the other.
   */
  private double azimuth = 0;
  private double poldistance = 0;
    
    /**
     * Stays false unless setSimulated is called.
     */
    private boolean simulated = false;

    public final void setX(double new_x)
    {
        x = new_x;
    }
    
    public final double getX()
    {
        return x;
    }
    
    public final void setY(double new_y)
    {
        y = new_y;
    }
    
    public final double getY()
    {
        return y;
    }

  public final void setAzimuth(double _azimuth)
  {
    this.azimuth = _azimuth;
  }
  public final double getAzimuth()
  {
    return azimuth;
  }

  public final void setPolDistance(double _poldist)
  {
    this.poldistance = _poldist;
  }
  public final double getPolDistance()
  {
    return poldistance;
  }
  
    
   public final void setSimulated (boolean x)
    {
        this.simulated=x;
    }
    
    /** true iff this point stems from a computer simulation
     */
    public final boolean getSimulated ()
    {
        return simulated;
    }
}
