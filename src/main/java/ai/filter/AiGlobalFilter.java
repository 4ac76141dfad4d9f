package ai.filter;

import ai.bp.AiGlobalBP;

public interface AiGlobalFilter extends AiGlobalBP {
	public static final int IMAGE_MAX_SIZE = 1280;

	public static final int POINT_PEAK = 0;
	public static final int POINT_VALLEY = 1;

	// frame extract params.
	int FRAME_SLIDE_SIZE = 5;
	/**
	 * Interface fields without modifiers are still public static final constants.
	 */
	int FRAME_SLIDE_THICK = 3;
	double FRAME_SLIDE_RATIO = 0.8;
	double FRAME_MIN_AREA_RATIO = 0.4;
	double FRAME_LEFT_RATIO = 0.3;
	double FRAME_RIGHT_RATIO = 0.8;
	double FRAME_UP_RATIO = 0.2;
	double FRAME_DOWN_RATIO = 0.75;

	// matching tag.
	public static final String M_TREE = "M_TREE";
	public static final String BG_WIDTH = "BG_WIDTH";
	public static final String BG_HEIGHT = "BG_HEIGHT";

	// scale params.
	int SCALE_AS_BOTTOM = 1;
	int SCALE_AS_RANGE = 2;
	/**
	 * Defaults alias other constants, so editing SCALE_AS_RANGE moves the default with it; the
	 * same holds for FILTERS_LEVEL_DEFAULT and MARK_OPTION.
	 */
	int SCALE_DEFAULT = SCALE_AS_RANGE;

	// distance params.
	public static final String DISTANCE = "DISTANCE";
	public static final String MAX_DISTANCE = "MAX_DISTANCE";

	// various background image level. 
	public static final int FILTERS_LEVEL_FRONT = 0;
	public static final int FILTERS_LEVEL_BACKGROUND = 1;
	public static final int FILTERS_LEVEL_DEFAULT = FILTERS_LEVEL_FRONT;

	// area filter params: arrays of two are indexed by level, front then background.
	// bounding-box fill ratio (isOval).
	double[] OVAL_RATIO_MIN = { 0.6, 0.5 };
	double[] OVAL_RATIO_MAX = { 1.0, 1.0 };
	// size as fractions of the background (isWithinSize).
	double[] WIDTH_RATIO_MIN = { 0.05, 0.02 };
	double[] WIDTH_RATIO_MAX = { 0.8, 0.9 };
	double[] HEIGHT_RATIO_MIN = { 0.05, 0.02 };
	double[] HEIGHT_RATIO_MAX = { 0.8, 0.9 };
	double[] SHAPE_COMPLEXITY_MAX = { 0.6, 0.8 };
	// sides of the bounding box on the background border, 0 to 4 (isFrame).
	int[] FRAME_COUNT_THRESHOLD = { 3, 2 };
	// node-count bands and the narrowness each needs (isNoise with 8 steps).
	int[] AREA_MIN_SIZE = { 20, 50, 100, 200, 400, 800, 1600, 3200, 6400 };
	int[] AREA_MIN_NARROW = { 1, 2, 2, 3, 3, 4, 4, 5, 5 };
	// grid axes of node count and complexity, with distance-to-centroid ratios on them indexed
	// [size][complexity] (isWithinCentriod).
	double[] FILTERS_SIZE = { 100, 1000, 10000 };
	double[] FILTERS_COMPLEXITY = { 0.1, 0.3, 0.6 };
	double[][] CENTRIOD_MAX_THRSHOLD = { { 0.3, 0.3, 0.3 }, { 0.2, 0.2, 0.2 }, { 0.1, 0.1, 0.1 } };
	double[][] CENTRIOD_MIN_THRSHOLD = { { 0.7, 0.7, 0.7 }, { 0.8, 0.8, 0.8 }, { 0.9, 0.9, 0.9 } };
	double[][] CENTRIOD_BACK_MIN_THRSHOLD = { { 0.5, 0.5, 0.5 }, { 0.6, 0.6, 0.6 }, { 0.7, 0.7, 0.7 } };
	// largest complexity by area size, indexed [histogram bin][area size] (isWithinComplexity).
	double[] FILTERS_AREA_SIZE = { 100, 1000, 10000 };
	double[][] FILTERS_COMPLEXITY_THRESHOLD = { { 0.6, 0.4, 0.2 }, { 0.7, 0.5, 0.3 }, { 0.8, 0.6, 0.4 } };

	// marking type
	public static final int MARK_SAM = 1;
	public static final int MARK_WAND = 2;
	public static final int MARK_OPTION = MARK_SAM;

	public static final String SAM_URL = "http://203.0.113.10:8110/get_masks";

	/**
	 * Fixed when the interface initialises; AreaHarris compares it against 1 to 5 to set its debug
	 * flags.
	 */
	public static final int _DEBUG_LEVEL = _DEBUG_LEVELS[2];
}
