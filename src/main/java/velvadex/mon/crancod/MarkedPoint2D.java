/*
 * Holds one point's planar position, its polar position, per-neighbour arrays (neighbour indices,
 * the points each is neighbour of, distances, same-species variants), uniform angle index values
 * and a two-dimensional mdi table, for subclasses and callers to fill. Call initialisePoint2D
 * before any indexed accessor, because only that method creates the arrays. The setAll methods
 * store the given array reference itself and the getAll methods return the stored reference, so
 * caller and point share one array.
 */
package velvadex.mon.crancod;

public abstract class MarkedPoint2D implements iPoint2D {

	private int maxNeighbour;
	/** Coordinates */
	private double x;
	private double y;

	private double azimuth; // degrees, north oriented
	private double poldistance;

	private int[] neighbour;
	private int[] neighbourSameSpecies;
	private int[] neighbour_of;
	private double[] distance;
	private double[] distanceSameSpecies;
	private double[] winkelmass; // uniform angle index
	private double[][] mdi;
	private boolean simulated;
	private boolean neighbourPoint;

	/**
	 * Make one iPoint2D.
	 */
	public void initialisePoint2D(int xmaxNeighbour, int neighbourDef) {
		int numberNeighbours1;
		int numberNeighbours2;

		// Must be stored before the two getNumberNeighbours calls below, since both sizes are
		// derived from it through Util.convertMaxNeighbour.
		maxNeighbour = xmaxNeighbour;
		numberNeighbours1 = getNumberNeighbours(0);
		// Sub value 0 sizes the five per-neighbour arrays, while sub value 2 sizes only the first
		// dimension of mdi, so the two sizes can differ.
		numberNeighbours2 = getNumberNeighbours(2);

		/* spatial attributes */
		x = 0.0;
		y = 0.0;
		azimuth = 0.0;
		poldistance = 0.0;

		/* neighbouring profile */
		neighbour = new int[numberNeighbours1];
		neighbourSameSpecies = new int[numberNeighbours1];
		neighbour_of = new int[numberNeighbours1];
		distance = new double[numberNeighbours1];
		distanceSameSpecies = new double[numberNeighbours1];

		for (int i = 0; i < numberNeighbours1; i++) {
			this.neighbour[i] = 0;
			this.neighbourSameSpecies[i] = 0;
			this.neighbour_of[i] = 0;
			this.distance[i] = 0.0;
			this.distanceSameSpecies[i] = 0.0;
		}

		/* Spatial indices */
		this.winkelmass = new double[neighbourDef];
		for (int i = 0; i < neighbourDef; i++) {
			winkelmass[i] = 0.0;
		}

		// Rows follow the sub-2 neighbour count and columns follow neighbourDef, so getMDI(i, j)
		// needs i below the first and j below the second.
		this.mdi = new double[numberNeighbours2][neighbourDef];
		for (int i = 0; i < numberNeighbours2; i++) {
			for (int j = 0; j < neighbourDef; j++) {
				mdi[i][j] = 0.0;
			}
		}

		/* simulation,distribution */
		simulated = false;

		// A freshly initialised point counts as a neighbour point and as not simulated until the
		// setters change that.
		neighbourPoint = true;
	}

	@Override
	public final void setX(double x) {
		this.x = x;
	}

	@Override
	public final double getX() {
		return this.x;
	}

	@Override
	public final void setY(double y) {
		this.y = y;
	}

	@Override
	public final double getY() {
		return this.y;
	}

	@Override
	public final void setAzimuth(double azimuth) {
		this.azimuth = azimuth;
	}

	@Override
	public final double getAzimuth() {
		return this.azimuth;
	}

	@Override
	public final void setPolDistance(double dist) {
		this.poldistance = dist;
	}

	@Override
	public final double getPolDistance() {
		return this.poldistance;
	}

	public final void setDistance(double dist, int i) {
		this.distance[i] = dist;
	}

	public final double getDistance(int i) {
		return this.distance[i];
	}

	public final void setDistanceSameSpecies(double dist, int i) {
		this.distanceSameSpecies[i] = dist;
	}

	public final double getDistanceSameSpecies(int i) {
		return this.distanceSameSpecies[i];
	}

	/**
	 * After this call the point's distance array is the caller's array, so its length replaces the
	 * size set by initialisePoint2D and later setDistance calls write into it.
	 */
	public void setAllDistances(double[] dist) {
		this.distance = dist;
	}

	public double[] getAllDistances() {
		return this.distance;
	}

	public void setAllDistancesSameSpecies(double[] dist) {
		this.distanceSameSpecies = dist;
	}

	public double[] getAllDistancesSameSpecies() {
		return this.distanceSameSpecies;
	}

	public final void setNeighbour(int x, int i) {
		this.neighbour[i] = x;
	}

	public void setAllNeighbours(int[] x) {
		this.neighbour = x;
	}

	public void setAllNeighboursSameSpecies(int[] x) {
		this.neighbourSameSpecies = x;
	}

	public final void setNeighbourSameSpecies(int x, int i) {
		this.neighbourSameSpecies[i] = x;
	}

	public final int getNeighbourSameSpecies(int i) {
		return this.neighbourSameSpecies[i];
	}

	public int[] getAllNeighbours() {
		return this.neighbour;
	}

	public int[] getAllNeighboursSameSpecies() {
		return this.neighbourSameSpecies;
	}

	public final int getNeighbour(int i) {
		return this.neighbour[i];
	}

	/**
	 * Reports the current neighbour array's length, which changes whenever setAllNeighbours
	 * installs an array of another length.
	 */
	public final int getNeighbourSize() {
		return this.neighbour.length;
	}

	public void setAllNeighbourOf(int[] x) {
		this.neighbour_of = x;
	}

	public int[] getAllNeighbourOf() {
		return this.neighbour_of;
	}

	/* Spatial indices */
	public final void setUAI(int i, double x) {
		this.winkelmass[i] = x;
	}

	public final double getUAI(int i) {
		return this.winkelmass[i];
	}

	public final void setMDI(int i, int j, double x) {
		this.mdi[i][j] = x;
	}

	public final double getMDI(int i, int j) {
		return this.mdi[i][j];
	}

	@Override
	public final void setSimulated(boolean x) {
		simulated = x;
	}

	@Override
	public final boolean getSimulated() {
		return simulated;
	}

	public final void setNeighbourPoint(boolean x) {
		neighbourPoint = x;
	}

	public final boolean getNeighbourPoint() {
		return neighbourPoint;
	}

	/**
	 * Forwards the stored maxNeighbour, so calling it before initialisePoint2D passes zero to the
	 * conversion.
	 */
	public int getNumberNeighbours(int sub) {
		return Util.convertMaxNeighbour(maxNeighbour, sub);
	}
}
