package velvadex.mon.KernelEstimator;

public class NumericKernel {

	/**
	 * Kernel density on the grid start + j*dd: each point within h of a grid point adds K(t)/n
	 * there. With n = 0 all values stay 0.
	 */
	public static double[] estimateDensityFunction(double start, int m, double dd, double h, double[] x){
		double[] g = new double[m];
		for(int i=0;i < m;i++){ // für jedes m
			g[i] = 0.0;
		}
		// Points at or beyond start + m*dd + h lie more than h past every grid point, so skipping
		// them changes no result.
		double rz = start; rz = rz + m * dd + h;
		int n = x.length;
		for(int i=0;i< n;i++){ // für jedes x
			if(x[i] < rz){
					for(int j=0; j<m; j++){ // for each x, for each m
						double r = start; r = r + j * dd;
						double t = Math.abs(r - x[i]);
						if(t <= h){ // in bald sphere
							double rh = calcKernel(0, t, h);
							g[j] = g[j] + rh / n;
						} // if(t <= h)
					} //for(int j=0; j<m; j++)
			} // if(x[i] < rz)
		} // for(int i=0;i< n;i++)
		return g;
	} // estimateDensityFunction()

	/**
	 * Kernel-weighted mean of y per grid point; y needs at least x.length entries. Grid points
	 * with no x within h keep 0.
	 */
	public static double[] estimateDensityFunction(double start, int m, double dd, double h, double[] x, double[] y){
		double[] g = new double[m];
		double[] k = new double[m];
		for(int i=0;i < m;i++){ // für jedes m
			g[i] = 0.0;
			k[i] = 0.0;
		}
		double rz = start; rz = rz + m * dd + h;
		int n = x.length;
		for(int i=0;i< n;i++){ // für jedes x
			if(x[i] < rz){
					for(int j=0; j<m; j++){ // for each x, for each m
						double r = start; r = r + j * dd;
						double t = Math.abs(r - x[i]);
						if(t <= h){ // in bald sphere
							double rh = calcKernel(0, t, h);
							g[j] = g[j] + rh * y[i];
							k[j] = k[j] + rh;
						} // if(t <= h)
					} //for(int j=0; j<m; j++)
			} // if(x[i] < rz)
		} // for(int i=0;i< n;i++)
	
		for(int i=0;i < m ;i++) if(k[i] > 0)	g[i] = g[i] / k[i];
		return g;
	} // estimateDensityFunction()
	
	public static double calcKernel(int choice, double t, double h){
		double rh = 0.0;
		// Both kernels integrate to 1 over [-h, h]; h must be positive. E.g. h 2, t 1: 0.75 * (1 -
		// 0.25) / 2 = 0.28125; at t = h the value is 0.
		if(choice == 0) rh = (1.0 - Math.pow(t / h, 2.0)) * 0.75 / h;	// Epanechnikov
		else rh = 0.5 / h;																// Uniform
		return rh;
	}

}
