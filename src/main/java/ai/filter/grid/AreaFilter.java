/*
 * Filters image areas by tests against thresholds that AiGlobalFilter stores per filter level. The
 * tests cover node-count and stroke-width noise, size relative to the background, fill ratio,
 * contact with the frame edges, and distance to the weighted centroid of all areas. The thresholds
 * for the last test come from grids interpolated bilinearly over size and complexity, or from a
 * thin-plate spline fitted over distance and size. The constructor copies one level's thresholds
 * into fields that the later tests read, and each test records its phase in FILTER_PHASE.
 */
package ai.filter.grid;

import Jama.Matrix;

import ai.filter.AiGlobalFilter;
import ai.graph.Area;
import ai.graph.Tuple;
import ai.grid.common.Rectangle;
import ai.shape.Complexity;

import java.util.Collection;
import java.util.List;

/**
 * Filter for {@link Area}.
 */

public class AreaFilter<T> extends AreaSorter<T> {
	
	/**
	 * Each flag is turned on by the static block when AiGlobalFilter._DEBUG_LEVEL reaches its
	 * number, so level 3 enables flags 1, 2 and 3.
	 */
	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;
	private static boolean _DEBUG_4 = false;
	static {
		if (AiGlobalFilter._DEBUG_LEVEL >= 4) {
			_DEBUG_4 = true;
		}
		if (AiGlobalFilter._DEBUG_LEVEL >= 3) {
			_DEBUG_3 = true;
		}
		if (AiGlobalFilter._DEBUG_LEVEL >= 2) {
			_DEBUG_2 = true;
		}
		if (AiGlobalFilter._DEBUG_LEVEL >= 1) {
			_DEBUG_1 = true;
		}
	}

	/**
	 * Field initializers run before the constructor body, so these first hold the default level's
	 * values, and AreaFilter(int) then overwrites them.
	 */
	private int level = AiGlobalFilter.FILTERS_LEVEL_DEFAULT;
	private double _OVAL_RATIO_MIN = AiGlobalFilter.OVAL_RATIO_MIN[level];
	private double _OVAL_RATIO_MAX = AiGlobalFilter.OVAL_RATIO_MAX[level];
	private double _WIDTH_RATIO_MIN = AiGlobalFilter.WIDTH_RATIO_MIN[level];
	private double _WIDTH_RATIO_MAX = AiGlobalFilter.WIDTH_RATIO_MAX[level];
	private double _HEIGHT_RATIO_MIN = AiGlobalFilter.HEIGHT_RATIO_MIN[level];
	private double _HEIGHT_RATIO_MAX = AiGlobalFilter.HEIGHT_RATIO_MAX[level];
	private double _SHAPE_COMPLEXITY_MAX = AiGlobalFilter.SHAPE_COMPLEXITY_MAX[level];
	private int _FRAME_COUNT_THRESHOLD = AiGlobalFilter.FRAME_COUNT_THRESHOLD[level];
	
	public AreaFilter() {
		this(AiGlobalFilter.FILTERS_LEVEL_DEFAULT);
	}
	
	/**
	 * fb indexes every threshold array, so a level outside their bounds throws
	 * ArrayIndexOutOfBoundsException here.
	 */
	public AreaFilter(int fb) {
		level = fb;
		_OVAL_RATIO_MIN = AiGlobalFilter.OVAL_RATIO_MIN[level];
		_OVAL_RATIO_MAX = AiGlobalFilter.OVAL_RATIO_MAX[level];
		_WIDTH_RATIO_MIN = AiGlobalFilter.WIDTH_RATIO_MIN[level];
		_WIDTH_RATIO_MAX = AiGlobalFilter.WIDTH_RATIO_MAX[level];
		_HEIGHT_RATIO_MIN = AiGlobalFilter.HEIGHT_RATIO_MIN[level];
		_HEIGHT_RATIO_MAX = AiGlobalFilter.HEIGHT_RATIO_MAX[level];
		_SHAPE_COMPLEXITY_MAX = AiGlobalFilter.SHAPE_COMPLEXITY_MAX[level];
		_FRAME_COUNT_THRESHOLD = AiGlobalFilter.FRAME_COUNT_THRESHOLD[level];
	}

	/**
	 * Returns the narrow (stroke width) of the area, taken from its depth.
	 */
	public int getNarrow(Area<T> area) {
		int rows = area.getRows();
		int cols = area.getCols();
		
		if (_DEBUG_4) {
			System.out.println("In calcNarrow rows: " + rows
					+ " cols: " + cols);
		}
		
		// rows and cols only feed the debug output, and the result is the area's depth alone.
		int result = area.getDepth(false);
		return result;
	}

	/**
	 * sizes holds ascending node-count breakpoints and narrows holds widths, both read at indices
	 * 0 to steps. With steps 2, sizes {10,50,200} and narrows {2,4,6}, a 30-node area of 20x3
	 * falls in band 1 and is compared with narrows[0]=2 by box and then by depth. A count equal to
	 * a breakpoint, such as 50, matches the lower band first.
	 */
	public boolean isNoise(Area<T> area, int steps, int[] sizes, int[] narrows) {
		FILTER_PHASE = 8;
		boolean result = false;
		int rows = area.getRows();
		int cols = area.getCols();
		int narrow = 0;
		// With steps of zero or less, no area counts as noise.
		if (steps > 0) {
			int nodeCount = area.getChilds().size();
			if (_DEBUG_4) {
				System.out.println("In isNoise rows: " + rows + " cols: "
						+ cols + " size: " + nodeCount);
			}
			if (nodeCount <= sizes[0]) {
				result = true;
			}
			else if (nodeCount < sizes[steps]) {
				for (int z = 1; z <= steps; z++) {
					if (nodeCount <= sizes[z] && nodeCount >= sizes[z - 1]) {
						if (rows <= narrows[z - 1] || cols <= narrows[z - 1]) {
							result = true;
							break;
						}
						else {
							// Depth is computed only when the bounding box passes, since the box
							// test is the cheaper one.
							narrow = getNarrow(area);
							if (narrow <= narrows[z - 1]) {
								result = true;
								break;
							}
						}
					}
				} // for z
			}
			else {
				// At or above the largest breakpoint only the bounding box is checked, against the
				// last width.
				if (rows <= narrows[steps] || cols <= narrows[steps]) {
					result = true;
				}
			}
		}
		else {
			result = false;
		}

		return result;
	}

	/**
	 * Returns 10.0 as a marker when width and height both lie in their ranges, where minima are
	 * exclusive and maxima inclusive. Otherwise it returns the fraction of the background the
	 * bounding box covers, so a 20x30 area on a 100x100 background gives 0.06.
	 */
	public double isWithinSize(Area<T> area, int bgWidth,
			int bgHeight) {
		FILTER_PHASE = 8;
		double result = 0.0d;
		double wmax = bgWidth * _WIDTH_RATIO_MAX;
		double wmin = bgWidth * _WIDTH_RATIO_MIN;
		double hmax = bgHeight * _HEIGHT_RATIO_MAX;
		double hmin = bgHeight * _HEIGHT_RATIO_MIN;
		
		int ftWidth = area.getCols();
		int ftHeight = area.getRows();
		
		if (ftWidth <= wmax && ftWidth > wmin && ftHeight <= hmax
				&& ftHeight > hmin) {
			result = 10.0d;
		}
		else {
			result = (1.0d * (ftWidth * ftHeight))
					/ (bgWidth * bgHeight);
		}

		return result;
	}

	/**
	 * Returns the share of bounding-box cells the area's nodes fill: a full rectangle gives 1.0,
	 * and a filled disk gives about 0.785.
	 */
	public double isOval(Area<T> area) {
		FILTER_PHASE = 9;
		double result = 0.0d;

		int rows = area.getRows();
		int cols = area.getCols();
		if (_DEBUG_4) {
			System.out.println("In isOval rows: " + rows + " cols: "
					+ cols);
		}
		
		int nodeCount = area.getChilds().size();
		int maxxCount = rows * cols;
		double ovalize = (1.0d * nodeCount) / maxxCount;
		
		result = ovalize;

		return result;
	}

	/**
	 * Counts how many sides of the bounding rectangle reach the background border, with min sides
	 * matched exactly and max sides within one pixel. An area spanning the full width along the
	 * top scores 3 and is a frame whenever the level's threshold is 3 or less.
	 */
	public boolean isFrame(Area<T> area, int bgWidth, int bgHeight) {
		FILTER_PHASE = 10;
		boolean result = false;
		int count = 0;
		Rectangle m_Rect = area.getExternalRectangle();
		
		int minX = 0;
		int minY = 0;
		int maxY = bgHeight - 1;
		int maxX = bgWidth - 1;
		
		if (m_Rect.getMinX() == minX) {
			count++;
		}
		if (m_Rect.getMinY() == minY) {
			count++;
		}
		if (Math.abs(m_Rect.getMaxX() - maxX) <= 1) {
			count++;
		}
		if (Math.abs(m_Rect.getMaxY() - maxY) <= 1) {
			count++;
		}
		
		if (_DEBUG_3) {
			System.out.println("Bg Width: " + bgWidth + " Bg Height: "
					+ bgHeight);
			System.out.println("Rect minX: " + m_Rect.getMinX() + " minY: "
					+ m_Rect.getMinY() + " maxX: " + m_Rect.getMaxX()
					+ " maxY: " + m_Rect.getMaxY());
		}
		
		if (count >= _FRAME_COUNT_THRESHOLD) {
			result = true;
		}

		return result;
	}

	@Deprecated
	public boolean isWithinComplexity(Area<T> area, double dist, double[] distHist) {
		// The complexity is compared below with the height of a spline surface over (distance,
		// size).
		double sc = Complexity.compute(area);
		
		double[][] complexityThreshold = AiGlobalFilter.FILTERS_COMPLEXITY_THRESHOLD;
		double[] areaSize = AiGlobalFilter.FILTERS_AREA_SIZE;
		
		// Histogram bins from index 1 pair with complexityThreshold rows, so depth is bounded by
		// both lengths.
		int depth = Math.min(complexityThreshold.length, distHist.length - 1);
		double[][] landmark = new double[areaSize.length * depth][2];
		double[] aptitude = new double[areaSize.length * depth];
		int idx = 0;
		for (int i = 0; i < depth; i++) {
			for (int j = 0; j < areaSize.length; j++) {
				landmark[idx][0] = distHist[i + 1];
				landmark[idx][1] = areaSize[j];
				aptitude[idx] = complexityThreshold[i][j];
				idx++;
			}
		}
		// A lambda of 0.1 added to the kernel diagonal smooths the surface instead of forcing it
		// through every landmark.
		double[] arg = mktps(landmark, aptitude, 0.1d);
		int size = area.getChilds().size();
		double onSurfVal = tpsPredict(landmark, arg, new double[] { dist, size });
		
		// Areas more complex than the surface at their (distance, node count) point are rejected.
		if (sc > onSurfVal) {
			return false;
		}
		return true;
	}

	public double[] getPorposeHist(double[] dist) {
		// bestHist receives a copy, so the caller's array is not passed on.
		double[] copy = new double[dist.length];
		for (int i = 0; i < dist.length; i++) {
			copy[i] = dist[i];
		}
		
		// Hist Histogram best bin
		double[] distHist = Complexity.bestHist(copy);
		
		return distHist;
	}
	
	/**
	 * Returns, per area in list order, the Euclidean distance from the centroid of its inner edges
	 * to the node-count-weighted centroid of all areas.
	 */
	public double[] getDist2Centriod(List<Area<T>> areas) {
		// Centriod of graph
		double[] graphCentriod = calculateCentriod(areas);
		
		// Centriod of each area
		double[][] areaCentriods = new double[areas.size()][];
		
		double[] dist = new double[areas.size()];
		
		for (int idx = 0; idx < areas.size(); idx++) {
			areaCentriods[idx] = centriod(areas.get(idx));
		}
		
		for (int idx = 0; idx < areas.size(); idx++) {
			dist[idx] = Math.sqrt((areaCentriods[idx][0] - graphCentriod[0])
					* (areaCentriods[idx][0] - graphCentriod[0])
					+ (areaCentriods[idx][1] - graphCentriod[1])
					* (areaCentriods[idx][1] - graphCentriod[1]));	
		}
		
		return dist;
	}
	
	public double[] centriod(Area<T> area){

		double[] areaCentriod = Complexity.centriod(area.getInnerEdge().getEdges());
		return areaCentriod;
	}
	
	public double[] centriod(List<Tuple<T>> tuples){

		double[] areaCentriod = Complexity.centriod(tuples);
		return areaCentriod;
	}
			
	/**
	 * Weights each area's node centroid by its node count. Areas of 10 and 30 nodes centred at
	 * (0,0) and (4,8) give (3,6). An empty collection returns (0,0) because the averaging loop
	 * does not run.
	 */
	public double[] calculateCentriod(Collection<Area<T>> orgList){
		double[][] centriods;
		double[] weight;
		double sum = 0; 

		// Centroid of each slice
		int N = orgList.size();
		centriods = new double[N][2];
		weight = new double[N];


		int idx = 0;
		for (Area<T> area : orgList) {
			double[] areaCentriod = Complexity.centriod(area.getChilds());
			centriods[idx] = areaCentriod;
			weight[idx] = area.getChilds().size();
			sum += weight[idx];
			idx++;
		}

		// Weight average of centroid for all slices
		double[] centroid = new double[2];
		for(int i = 0; i < N; i++){
			centroid[0] += weight[i] * centriods[i][0] / sum;
			centroid[1] += weight[i] * centriods[i][1] / sum;
		}
		
		return centroid;
	}

	/**
	 * Builds the thin-plate spline system [K+lambda*I, P; P', 0][w; a] = [v; 0]. P holds a 1, x
	 * and y per landmark, and the lower-right 3x3 block stays zero from allocation.
	 */
	public static double[] mktps(double[][] origin, double[] aptitude,
			double lambda) {
		
		// A length mismatch is only reported on stderr, and the method carries on with origin's
		// length.
		if (origin.length != aptitude.length) {
			System.err.println("number of landmarks must be equal");
		}
		
		int N = origin.length;

		// handle origin matrix
		double[][] K = dist(origin);

		double[][] L = new double[N + 3][N + 3];

		double[][] V = new double[N + 3][1];
		// transform matrix into L
		for (int i = 0; i < N; i++) {
			for (int j = i; j < N; j++) {
				L[i][j] = K[i][j];
				L[j][i] = L[i][j];
			}
		}

		for (int i = 0; i < N; i++) {

			L[i][i] += lambda;
			L[i][N] = 1;
			L[i][N + 1] = origin[i][0];
			L[i][N + 2] = origin[i][1];

			L[N][i] = 1;
			L[N + 1][i] = origin[i][0];
			L[N + 2][i] = origin[i][1];
		}

		for (int i = 0; i < N; i++) {
			V[i][0] = aptitude[i];
		} // aptitude for landmarks

		// Linear System caculations, LC[k]=V, C=inv(L)*V
		// The result holds N landmark weights followed by the constant, x and y coefficients, in
		// the order tpsPredict reads them. A singular L makes Jama's inverse throw a
		// RuntimeException.
		double[][] c = new Matrix(L).inverse().times(new Matrix(V)).transpose().getArray();

		return c[0];
	}

	// get dist
	public static double[][] dist(double[][] X) {

		int size = X.length;
		double[][] dist = new double[size][size];
		for (int i = 0; i < size; i++) {
			for (int j = i; j < size; j++) {

				dist[i][j] = pdist(X[i], X[j]);

				dist[j][i] = dist[i][j];

			}
		}
		// Keeps the diagonal at zero, the kernel value of a point with itself.
		for (int i = 0; i < size; i++) {
			dist[i][i] = 0d;
		}

		return dist;
	}

	/**
	 * tmp is the squared distance r², and the result is r² ln(r²), the thin-plate kernel. The 1E-7
	 * avoids log(0) when points coincide, giving 0 there, and points 2 apart give 4 ln 4, about
	 * 5.545.
	 */
	public static double pdist(double[] a, double[] b) {

		double tmp = (Math.pow(a[0] - b[0], 2) + Math.pow(a[1] - b[1], 2));
		return tmp * Math.log(tmp + 1E-7d);
	}
	
	/**
	 * arg must hold one weight per landmark followed by the constant, x and y terms in mktps's
	 * order. The affine part is evaluated first, and then each landmark's kernel term is added.
	 */
	private static double tpsPredict(double[][] landmark, double[] arg,
			double[] ds) {
		double f = arg[arg.length - 3] + arg[arg.length - 2] * ds[0]
				+ arg[arg.length - 1] * ds[1];
		for (int i = 0; i < landmark.length; i++) {
			double dist = pdist(landmark[i], ds) ;
			f += (dist * arg[i]);
		}
		return f;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// ///////////////// 2-D Bilinear model of filter Boundary ////////////////
	// ////////////////////////////////////////////////////////////////////////////

	/**
	 * Filter according to centriod, using bilinear planes over size and
	 * complexity as boundaries.
	 * @param dist
	 *            The distance of source area to the centriod.
	 * @param area
	 *            The source area.
	 * @param level
	 *            0 tests outside the maximum/minimum planes, 1 tests between
	 *            the back-minimum and minimum planes.
	 * @return true if the area matches the test of the given level, else false.
	 */
	public boolean isWithinCentriod(double dist, Area<Integer> area, int level) {
		// This level parameter hides the field of the same name, so only the argument decides
		// which test runs.
		double[] size = AiGlobalFilter.FILTERS_SIZE;
		double[] complexity = AiGlobalFilter.FILTERS_COMPLEXITY;

		double[][] centriodMaximumThreshold = AiGlobalFilter.CENTRIOD_MAX_THRSHOLD;
		double[][] centriodBackMinThreshold = AiGlobalFilter.CENTRIOD_BACK_MIN_THRSHOLD;
		double[][] centriodMinimumThreshold = AiGlobalFilter.CENTRIOD_MIN_THRSHOLD;

		if (_DEBUG_4) {
			System.out.println("[DEBUG-4]4.3.2 size's size:" + size.length
					+ "<-->" + "complexity's size:" + complexity.length);
		}

		double sc = Complexity.compute(area);
		if (_DEBUG_4) {
			System.out.println("[DEBUG-4]4.3.3 compute():" + sc);
		}

		int s = area.getChilds().size();
		double onSurfVal1 = predictOnBilinearPlane(s, sc, size, complexity,
				centriodMaximumThreshold);
		double onSurfVal2 = predictOnBilinearPlane(s, sc, size, complexity,
				centriodMinimumThreshold);
		double onSurfVal3 = predictOnBilinearPlane(s, sc, size, complexity,
				centriodBackMinThreshold);

		if (_DEBUG_4) {
			System.out.println("[DEBUG-4]4.3.4 " + dist + "  " + s + " " + sc
					+ " " + onSurfVal1 + " " + onSurfVal2 + " " + onSurfVal3);
		}

		// Front level passes distances below the maximum plane or above the minimum plane.
		// Background level passes distances strictly between the back-minimum and minimum planes,
		// and any other level returns false.
		if (level == AiGlobalFilter.FILTERS_LEVEL_FRONT) {
			if (dist < onSurfVal1 || dist > onSurfVal2) {
				return true;
			}
		}
		else if (level == AiGlobalFilter.FILTERS_LEVEL_BACKGROUND) {
			if (dist > onSurfVal3 && dist < onSurfVal2) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Predict value according to the bilinear plane.
	 * 
	 * @param tx
	 *            Value of point x.
	 * @param ty
	 *            Value of point y.
	 * @param x
	 *            Coordinates of samples on dimension x.
	 * @param y
	 *            Coordinates of samples on dimension y.
	 * @param ap
	 *            The sample values on the grid.
	 * @return The predict value.
	 */

	public static double predictOnBilinearPlane(double tx, double ty,
			double[] x, double[] y, double[][] ap) {

		// x and y must be ascending, and ap is indexed [x][y]. Each search finds the cell holding
		// the target. A target below the first sample or at or past the last one sets both indices
		// to that end.
		int xLo = 0, xHi = 0, yLo = 0, yHi = 0;
		for (; xLo < x.length - 1; xLo++) {
			if (tx < x[xLo + 1] && tx >= x[xLo]) {
				xHi = xLo + 1;
				break;
			}
		}
		if (tx >= x[x.length - 1]) {
			xHi = xLo;
		}
		else if (tx < x[0]) {
			xHi = xLo = 0;
		}

		for (; yLo < y.length - 1; yLo++) {
			if (ty < y[yLo + 1] && ty >= y[yLo]) {
				yHi = yLo + 1;
				break;
			}
		}
		if (ty >= y[y.length - 1]) {
			yHi = yLo;
		}
		else if (ty < y[0]) {
			yHi = yLo = 0;
		}

		// The weight is the share that goes to the low sample. With x {0,10} and tx 2.5 it is
		// (2.5-10)/(0-10) = 0.75, so ap[0] contributes three quarters along x.
		double xWeight = (x[xLo] == x[xHi]) ? x[xLo]
				: (tx - x[xHi]) / (x[xLo] - x[xHi]);
		double yWeight = (y[yLo] == y[yHi]) ? y[yLo]
				: (ty - y[yHi]) / (y[yLo] - y[yHi]);
		return xWeight * yWeight * ap[xLo][yLo] + (1 - xWeight) * yWeight
				* ap[xHi][yLo] + (1 - yWeight) * xWeight * ap[xLo][yHi]
				+ (1 - yWeight) * (1 - xWeight) * ap[xHi][yHi];
	}
	
	/**
	 * Prints the maximum-plane and minimum-plane thresholds for one fixed size and complexity, as
	 * a quick check of the interpolation.
	 */
	public static void main(String[] args) {
		double[] size = AiGlobalFilter.FILTERS_SIZE;
		double[] complexity = AiGlobalFilter.FILTERS_COMPLEXITY;
		double[][] centriodMaximumThreshold = AiGlobalFilter.CENTRIOD_MAX_THRSHOLD;
		double[][] centriodMinimumThreshold = AiGlobalFilter.CENTRIOD_MIN_THRSHOLD;
		
		double sc = 0.14357528304058872;
		int s = 27610;
		double onSurfVal = predictOnBilinearPlane(s, sc, size, complexity, centriodMaximumThreshold);
		double onSurfVal2 = predictOnBilinearPlane(s, sc, size, complexity, centriodMinimumThreshold);
		
		System.out.println(onSurfVal + " " + onSurfVal2);
	}
}
