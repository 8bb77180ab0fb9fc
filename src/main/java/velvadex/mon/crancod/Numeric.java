package velvadex.mon.crancod;

import java.util.ArrayList;

// ##################################
//// Class Numeric

public class Numeric {

	/**
	 * Generator state is static, so all callers share one ran3 sequence. setIdum with a negative
	 * value reseeds it on the next call.
	 */
	private static int idum;
	private static int inext;
	private static int inextp;
	private static long ma[] = new long[56]; /* range ma[1..55] */
	private static int iff;
	/* Gasdev.... */
	private static int GasdevIset;
	private static double GasdevGset;
	/* Poidev.... */
	private static double PoidevOldm = -1;
	private static double PoidevG;
	private static double PoidevSq;
	private static double PoidevAlxm;

	public static void setIdum(int idum) {
		Numeric.idum = idum;
	}

	public static void setPoidevOldm(double PoidevOldm) {
		Numeric.PoidevOldm = PoidevOldm;
	}

	public static void setGasdevIset(int GasdevIset) {
		Numeric.GasdevIset = GasdevIset;
	}

	/**
	 * Returns a uniform deviate in [0, 1): mj stays in [0, MBIG) and is scaled by 1e-9. ma[0] is
	 * never used.
	 */
	public static double ran3() {

		long MBIG = 1000000000;
		long MSEED = 161803398;
		long MZ = 0;
		double FAC = 1e-9;

		long mj;
		long mk;
		int i, ii, k;

		if (Numeric.idum < 0 || Numeric.iff == 0) { /* Initialization */
			Numeric.iff = 1;
			/* Initialize ma[55] using the seed idum and the large number MSEED. */
			mj = MSEED - (Numeric.idum < 0 ? -Numeric.idum : Numeric.idum);
			mj %= MBIG;
			Numeric.ma[55] = mj;
			mk = 1;
			/* Now initialize the rest of the table,*/
			for (i = 1; i <= 54; i++) {
				/* in a slightly random order, with numbers
				 * that are not especially random.
				 */
				ii = (21 * i) % 55;
				Numeric.ma[ii] = mk;
				mk = mj - mk;
				if (mk < 0) {
					mk += MBIG;
				}
				mj = Numeric.ma[ii];
			}
			/* We randomize them by "warming up the generator." */
			for (k = 1; k <= 4; k++) {
				for (i = 1; i <= 55; i++) {
					Numeric.ma[i] -= Numeric.ma[1 + (i + 30) % 55];
					if (Numeric.ma[i] < 0) {
						Numeric.ma[i] += MBIG;
					}
				}
			}
			Numeric.inext = 0; /* Prepare indices for our first generated number. */
			// The two indices start 31 apart and wrap through 1..55 together, so that lag between
			// them is kept on every call.
			Numeric.inextp = 31;
			// Resetting idum to a positive value stops later calls from reseeding. The iff flag
			// keeps the first call from skipping initialisation.
			Numeric.idum = 1;
		}

		/* Here is where we start, except on initialization. Increment Numeric.inext,   */ /* wrapping around 56 to 1.   */
		if (++Numeric.inext == 56) {
			Numeric.inext = 1;
		}
		if (++Numeric.inextp == 56) { /* Ditto for Numeric.inextp. */
			Numeric.inextp = 1;
		}
		mj = Numeric.ma[inext] - Numeric.ma[inextp]; /* Now generate a new random number subtractively. */
		if (mj < 0) {
			mj += MBIG; /* Be sure that it is in range. */
		}
		Numeric.ma[inext] = mj; /* Store it,*/
		return mj * FAC; /* and output the derived uniform deviate. */
	}

	/**
	 * Returns ln(Gamma(xx)) for xx > 0 from a six-term series; stp is sqrt(2*pi). poidev uses
	 * gammln(em + 1) as ln(em!).
	 */
	private static double gammln(double xx) {
		double x, tmp, ser;
		double stp = 2.50662827465;
		double cof[] = { 76.18009173, -86.50532033, 24.01409822, -1.231739516, 0.120858003E-2, -0.536382E-5 };
		int j;

		x = xx - 1.0;
		tmp = x + 5.5;
		tmp = (x + 0.5) * Math.log(tmp) - tmp;
		ser = 1.0;
		for (j = 0; j <= 5; j++) {
			x += 1.0;
			ser += cof[j] / x;
		}
		return tmp + Math.log(stp * ser);
	}

	/**
	 * PoidevG, PoidevSq and PoidevAlxm are cached statically and recomputed only when xm differs
	 * from PoidevOldm. setPoidevOldm changes that key.
	 */
	public static double poidev(double xm, Parameters param) {
		/* Returns as a floating number an integer value that is a random deviate drawn from a Poisson distribution of mean xm. */

		double em, t, y;

		if (xm < 12) /* Use direct method. */
		{
			// In this branch PoidevG holds exp(-xm). em counts the uniforms whose running product
			// stays above it, minus one.
			if (xm != PoidevOldm) {
				PoidevOldm = xm;
				PoidevG = Math.exp(-xm); /* If xm is new,compute the exponential. */
			}
			em = -1;
			t = 1.0;
			do /* Instead of adding exponential deviates it is */
			{
				++em; /* equivalent to multiply uniform deviates. We never */
				t *= Numeric.prandom(param);
			} /* actually have to take the log; merely compare to the */
			while (t > PoidevG); /* pre-computed exponential. */
		} else { /* Use rejection method. */
			if (xm != PoidevOldm) {
				PoidevOldm = xm; /* If xm has changed since the last call, then precompute some functions that occur below. */
				PoidevSq = Math.sqrt(2.0 * xm);
				PoidevAlxm = Math.log(xm);
				PoidevG = xm * PoidevAlxm - Numeric.gammln(xm + 1.0);
			}
			do {
				do /* y is a deviate from a Lorentzian comparison function. */
				{ /* angle of inclination*/
					y = Math.tan(Math.PI * Numeric.prandom(param));
					em = PoidevSq * y + xm; /* em is y,shifted and scaled. */
				} while (em < 0.0); /* Reject if in regime of zero probability. */
				em = Math.floor(em); /* The trick for integer-valued distribution. */
				t = 0.9 * (1.0 + y * y) * Math.exp(em * PoidevAlxm - Numeric.gammln(em + 1.0) - PoidevG); /* The ratio of the desired*/
			} /* distribution to the comparison function. We accept/reject by comparing to a uniform random number. */
			while (Numeric.prandom(param) > t);
		}

		return em;
	}

	/**
	 * Draws uniforms and multiplies them until the product falls below exp(-m). The result is the
	 * number of draws minus one.
	 */
	public static int poidevStoyan1(double m, Parameters param) {
		int n = 0;
		double p = 1.0;
		double z, t;

		t = Math.exp(-m);
		while (p >= t) {
			z = Numeric.prandom(param);
			p *= z;
			n++;
		}

		return n - 1;
	}

	/**
	 * Normal approximation: cos(2*pi*v1)*sqrt(-2 ln v2) is a standard normal deviate, scaled to
	 * mean m and standard deviation sqrt(m).
	 */
	public static int poidevStoyan2(double m, Parameters param) {
		double v1 = 0.0;
		double v2 = 0.0;
		double a, t;

		v1 = Numeric.prandom(param);
		a = 2.0 * Math.PI * v1;

		v2 = Numeric.prandom(param);
		t = -Math.log(v2);
		t = Math.sqrt(2.0 * t);

		t = t * Math.cos(a);
		t = m + Math.sqrt(m) * t;
		// The int cast truncates toward zero, so for example -0.7 becomes 0 and 4.9 becomes 4.
		return (int) t;
	}

	/**
	 * Only ran3 can be replayed through setIdum. Math.random seeds itself.
	 */
	public static double prandom(Parameters param) {
		if (param.getJavaRandom()) {
			return Math.random();
		}
		return ran3();
	}

	/**
	 * The flag and the spare deviate are static. setGasdevIset(0) drops a cached deviate so the
	 * next call draws a fresh pair.
	 */
	public static double gasdev(Parameters param) {
		double fac = 0.0;
		double r = 0.0;
		double v1 = 0.0;
		double v2 = 0.0;
		final double RND_XBOX = 1.0;
		double xgasdev = 0.0;

		if (Numeric.GasdevIset == 0) { /* We don't have an extra deviate handy, so */

			// r starts at 0, so the loop runs at least once. It rejects r = 0, where log(r) fails,
			// and points on or outside the unit circle.
			while (r >= RND_XBOX || r <= 0.0) { /* Pick two uniform numbers in the square ex- */
				v1 = 2.0 * Numeric.prandom(param) - 1.0; /* tending from -1 to +1in each direction, see if they */
				v2 = 2.0 * Numeric.prandom(param) - 1.0;
				r = v1 * v1 + v2 * v2;
			} /* are in the circle, if not try again.     */
			fac = Math.sqrt(-2.0 * Math.log(r) / r); /* Make Box-Muller transformation to get two normal */
			Numeric.GasdevGset = v1 * fac; /* deviates. */
			xgasdev = v2 * fac; /* deviates; return one and    */
			Numeric.GasdevIset = 1; /* saves the other for next call.*/
			return xgasdev;
		} /* We have an extra deviate handy,  so      */
		Numeric.GasdevIset = 0; /* unset the flag again, and     */
		xgasdev = Numeric.GasdevGset; /* return the stored deviate.     */

		return xgasdev;
	}

	public static int[] randomPermutation(int n, Parameters param) {

		int j = n;
		int[] d = new int[j];
		double zufallszahl;
		int k;
		int dummy;

		// Identity permutation
		for (int i = 0; i < j; i++) {
			d[i] = i;
		}

		// Shuffle
		for (int i = j - 1; i > 0; i--) { /* Swap i randomly selected elements*/
			zufallszahl = Numeric.prandom(param);
			k = (int) (zufallszahl * (i + 1));
			dummy = d[i];
			d[i] = d[k];
			d[k] = dummy;
		}

		return d;
	}

	/**
	 * Alle baumbezogenen Attribute wurden random getauscht. x->x'.
	 */
	public static ArrayList permutateTreeAttributes(Parameters param, ArrayList<iTree> trees) {

		int dimension;
		dimension = param.getNeighbourPosition();
		// Neighbour arrays are sized for the largest of the three neighbour settings.
		dimension = Math.max(dimension, param.getNeighbourSpecies());
		dimension = Math.max(dimension, param.getNeighbourDimension());
		int[] d = Numeric.randomPermutation(trees.size(), param);
		ArrayList<SpatialTree> treesSim = new ArrayList<>();
		treesSim.clear();
		SpatialTree treesim;
		SpatialTree treeorg;

		for (int i = 0; i < trees.size(); i++) {
			treesim = new SpatialTree(dimension, param.getDefNeighbourSpec() + 1);

			treeorg = (SpatialTree) trees.get(i);
			treesim.setX(treeorg.getX());
			treesim.setY(treeorg.getY());

			treeorg = (SpatialTree) trees.get(d[i]);
			treesim.setSpecies(treeorg.getSpecies());
			treesim.setDBH(treeorg.getDBH());
			treesim.setHeightEst(treeorg.getHeightEst());
			treesim.setTreeNumber(i + 1);
			treesim.setPlotNumber(treeorg.getPlotNumber());

			// Every row k gets the donor's factor from row 0 at column getDefNeighbourSpec().
			for (int k = 0; k < treeorg.getRepFactorLength(); k++) {
				treesim.setRepFactor(k, param.getDefNeighbourSpec(), treeorg.getRepFactor(0, param.getDefNeighbourSpec()));
			}

			treesim.setTrans(0);

			treesSim.add(treesim);
		}
		return treesSim;
	}

	/**
	 * Built as a running product of ratios rather than from factorials, so intermediate values
	 * stay small.
	 */
	public static double hyper(int NG, int N, int n, int nb) {
		/* Calculates the probability of a hypergeometric distribution with parameters NG,N,n and nb. */

		double hilf = 1;
		int i;
		for (i = 1; i < nb + 1 - n; i++) {
			hilf *= (double) (N - i) / (nb + 1 - n - i);
		}
		for (i = 1; i < n + 1; i++) {
			hilf *= (double) (NG - N + 1 - i) / i;
		}
		double dd = 0.0;
		for (i = 1; i < nb + 1; i++) {
			dd = (double) i / (NG - i);
			hilf *= dd;
		}
		return hilf;
	}

	/** Calculate polar coordinates of Plot Tree with respect to central point. */
	public static SpatialTree transformCarteseantoPolar(SpatialTree tree, Point2D point) {
		double x_ = tree.getX() - point.getX();
		double y_ = tree.getY() - point.getY();

		double delta = 0.00000001;
		double angle = 0.0;
		// Within 1e-8 of the vertical axis, atan(y_/x_) is avoided. There y_ > 0 gives 0, and
		// anything else, including the centre itself, gives 180.
		if (x_ > delta) {
			angle = Math.atan(y_ / x_) * 180 / Math.PI;
			angle = 90 - angle;
		} else if (x_ < -delta) {
			angle = Math.atan(y_ / x_) * 180 / Math.PI;
			angle = 270 - angle;
		} else {
			if (y_ > 0) {
				angle = 0;
			} else {
				angle = 180;
			}
		}
		tree.setAzimuth(angle);
		tree.setPolDistance(Math.sqrt(x_ * x_ + y_ * y_));
		return tree;
	}

	public static double euklid(double x1, double y1, double x2, double y2) {
		/* Calculate the distance in the plane between two points. */

		double dx = Math.abs(x1 - x2);
		double dy = Math.abs(y1 - y2);
		double dz = dx * dx + dy * dy;

		return Math.sqrt(dz);
	}

	public static double euklidSquared(double x1, double y1, double x2, double y2) {
		/* Calculate the squared distance in the plane between two points. */

		double dx = Math.abs(x1 - x2);
		double dy = Math.abs(y1 - y2);
		double dz = dx * dx + dy * dy;

		return dz;
	}

	/**
	 * Stops at n <= 1, so non-integers work too: factorial(3.5) = 3.5*2.5*1.5 = 13.125. Recursion
	 * depth grows with n.
	 */
	public static double factorial(double n) {
		/* Calculates the factorial of a floating number. */

		if (n > 1) {
			return n * factorial(n - 1);
		}
		return 1;
	}

	/**
	 * Erzeugt einen zufälligen Brusthöhendurchmesser aus einer artspezifischen Durchmesserverteilung mit unterer Grenze dlow
	 * und Mitteldurchmesser dg.
	 */
	public static double generateDBH(Parameters param, int art, double dlow, double dg) {

		double b, c, d2, x;

		double b0 = -2.492;
		double b1 = 1.104;
		double c0 = 3.418;
		double c1 = 0.353;
		double c2 = -0.192;
		double d0 = 12.312;
		double d1 = 1.3205;

		// Species 1 and 2 have their own coefficients; every other code uses the defaults above.
		switch (art) {
		case 1:
			b0 = -1.937;
			b1 = 1.082;
			c0 = 4.669;
			c1 = 0.366;
			c2 = -0.234;
			d0 = 3.325;
			d1 = 1.3682;
			break;
		case 2:
			b0 = -4.282;
			b1 = 1.132;
			c0 = 4.518;
			c1 = 0.317;
			c2 = -0.200;
			d0 = 8.395;
			d1 = 1.4989;
			break;
		default:
			break;
		}

		b = b0 + b1 * dg;
		d2 = d0 + d1 * dg;
		// d2 enters only through c. With the defaults and dg = 30: b = 30.628, d2 = 51.927, c =
		// 4.038.
		c = c0 + c1 * dg + c2 * d2;
		x = Numeric.prandom(param);

		return b * Math.pow((Math.pow(dlow / b, c) - Math.log(1.0 - x)), (1.0 / c));
	}

	public static boolean checkTreeforCircularSamplePlot(SamplingParameters sampParam, SpatialTree tree, Point2D point) {
		boolean ateb = false;

		double radius = sampParam.getRadius();
		double sqrradius = radius * radius;

		// Comparing squared distances avoids a sqrt. Trees exactly on the circle are excluded.
		if (Numeric.euklidSquared(tree.getX(), tree.getY(), point.getX(), point.getY()) < sqrradius) {
			ateb = true;
		}

		return ateb;
	}

	public static boolean checkTreeforRectangularSamplePlot(SamplingParameters sampParam, SpatialTree tree, Point2D point) {
		boolean ateb = false;

		double sampleXmax = sampParam.getSampleXmax();
		double sampleYmax = sampParam.getSampleYmax();
		// The rectangle is centred on point with full side lengths sampleXmax and sampleYmax.
		// Bounds are open, so trees on an edge are excluded.
		double xmin = point.getX() - sampleXmax * 0.5;
		double xmax = point.getX() + sampleXmax * 0.5;
		double ymin = point.getY() - sampleYmax * 0.5;
		double ymax = point.getY() + sampleYmax * 0.5;

		if (tree.getX() > xmin && tree.getX() < xmax) {
			if (tree.getY() > ymin && tree.getY() < ymax) {
				ateb = true;
			}
		}

		return ateb;
	}

	/**
	 * Diese Funktion liefert eine kritische Distanz für gegebenen Brusthöhendurchmesser und gegebenen BAF.
	 */
	public static double criticalDistanceRelascope(double DBH, double BAF) {
		// DBH = 30 and BAF = 4 give c = 25 and a critical distance of 0.3 * 25 = 7.5.
		double c = 50 / Math.sqrt(BAF);

		return (DBH / 100) * c;
	}

	/**
	 * True, wenn der Abstand zwischen Plot_Koordinaten_x/y und Baum_Koordinaten_x/y kleiner als die kritische Distanz aus BAF
	 * und BHD ist.
	 */
	public static boolean checkTreeforRelascope(SamplingParameters sampParam, SpatialTree tree, Point2D point) {
		boolean ateb = false;

		double critDist = criticalDistanceRelascope(tree.getDBH(), sampParam.getBAF());

		if (Math.sqrt(Math.pow((tree.getX() - point.getX()), 2) + Math.pow((tree.getY() - point.getY()), 2)) < critDist) {
			ateb = true;
		}

		return ateb;
	}

	/**
	 * True, wenn der Abstand zwischen treeI und treeJ kleiner als die kritische Distanz aus BAF und BHD von treeJ ist.
	 */
	public static boolean checkTreeforRelascope(double BAF, SpatialTree treeJ, SpatialTree treeI) {
		boolean ateb = false;

		// The critical distance comes from treeJ's DBH, so swapping the two tree arguments can
		// change the result.
		double critDist = criticalDistanceRelascope(treeJ.getDBH(), BAF);

		if (Math.sqrt(Math.pow((treeJ.getX() - treeI.getX()), 2) + Math.pow((treeJ.getY() - treeI.getY()), 2)) < critDist) {
			ateb = true;
		}

		return ateb;
	}

	public static boolean checkTree(SamplingParameters sampParam, SpatialTree tree, Point2D point) {
		boolean ateb = false;

		// 0: rectangular plot, 1: circular plot, 2: relascope
		switch (sampParam.getSamplingMethod()) {
		case 1:
			ateb = Numeric.checkTreeforCircularSamplePlot(sampParam, tree, point);
			break;
		case 2:
			ateb = Numeric.checkTreeforRelascope(sampParam, tree, point);
			break;
		case 0:
			ateb = Numeric.checkTreeforRectangularSamplePlot(sampParam, tree, point);
			break;
		default:
			// Any other method code leaves ateb false, so no tree is selected.
			break;
		}
		return ateb;
	}

}
