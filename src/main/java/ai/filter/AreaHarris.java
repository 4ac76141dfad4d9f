/*
 * Matches the nodes of two areas through image features. Each area becomes an [x][y] grey snapshot
 * (255 where no node sits) and a mask. Harris-Laplace key points are found with that mask, SIFT
 * descriptors are computed at them, and descriptors are paired by a Hungarian assignment on a
 * brute-force distance matrix. Pairs outside the homography inliers are dropped, and the rest are
 * turned back into absolute coordinates to look up nodes. Static debug flags set from
 * AiGlobalFilter._DEBUG_LEVEL control timing output and file dumps.
 */
package ai.filter;

import ai.calc.graph.Hungarian;
import ai.filter.misc.BFMatcher;
import ai.filter.misc.Homograph;
import ai.filter.misc.SIFTDescriptor;
import ai.graph.Area;
import ai.graph.Node;
import ai.grid.common.Rectangle;
import ai.utils.AreaUtils;
import ai.utils.ShapeUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaHarris {
	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;
	private static boolean _DEBUG_4 = false;
	private static boolean _DEBUG_5 = false;

	static {
		// Levels are cumulative: level n turns on _DEBUG_1 through _DEBUG_n.
		if (AiGlobalFilter._DEBUG_LEVEL >= 5) {
			_DEBUG_5 = true;
		}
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
	
	public static String DEBUG2_PATH = "/home/user/test/filter/";

	public Map<Node<Integer>, Node<Integer>> match(Area<Integer> a1,
			Area<Integer> a2) {

		int[][] img2d0 = getSnap(a1);
		int[][] img2d1 = getSnap(a2);
		int[][] block0 = getBlock(a1);
		int[][] block1 = getBlock(a2);

		// width0 is the inner length of the [x][y] snapshot, i.e. the box height. detect divides
		// flat indices by it, so with to1D joining the inner arrays in order, a point's [0] is its
		// x offset and [1] its y offset.
		int width0 = img2d0[0].length;
		int width1 = img2d1[0].length;

		int[] img0 = ShapeUtils.to1D(img2d0);
		int[] img1 = ShapeUtils.to1D(img2d1);

		// detecting points.
		long startTime = 0;
		long endTime = 0;
		startTime = System.currentTimeMillis();
		double[][] keyPoints0 = detect(img0, width0, block0);
		double[][] keyPoints1 = detect(img1, width1, block1);
		endTime = System.currentTimeMillis();

		if (_DEBUG_2) {
			try {
				ShapeUtils.write(DEBUG2_PATH + "block1.txt", block0);
				ShapeUtils.write(DEBUG2_PATH + "block2.txt", block1);
				ShapeUtils.write(DEBUG2_PATH + "position1.txt", keyPoints0);
				ShapeUtils.write(DEBUG2_PATH + "position2.txt", keyPoints1);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (_DEBUG_1)
			System.out.println("finding corners: " + (endTime - startTime)
					+ "ms");

		// computing key point's features: sift.
		startTime = System.currentTimeMillis();
		double[][] feats0 = compute(img0, width0, keyPoints0);
		double[][] feats1 = compute(img1, width1, keyPoints1);
		endTime = System.currentTimeMillis();

		if (_DEBUG_1)
			System.out.println("compute features: " + (endTime - startTime)
					+ "ms");

		// matching features: Hungarian.
		startTime = System.currentTimeMillis();
		// match holds {index in keyPoints0, index in keyPoints1} rows; findInliner keeps the rows
		// the homography accepts, in the same layout.
		int[][] match = match(feats0, feats1);
		int[][] inlineMatch = findInliner(feats0, feats1, match);
		endTime = System.currentTimeMillis();

		if (_DEBUG_1)
			System.out.println("hungrain match :" + (endTime - startTime)
					+ "ms");

		if (_DEBUG_2) {
			AreaUtils.writeMatch(DEBUG2_PATH + "match.txt", keyPoints0,
					keyPoints1, match);
		}

		// get match nodes by the coordinates.
		Map<String, Node<Integer>> map1 = new HashMap<String, Node<Integer>>();
		Map<String, Node<Integer>> map2 = new HashMap<String, Node<Integer>>();
		// Nodes are keyed by the text of their absolute coordinates, e.g. "[12, 7]"; a later node
		// at the same coordinates replaces an earlier one.
		for (Node<Integer> node : a1.getChilds()) {
			map1.put(
					Arrays.toString(new int[] { node.getAbsolute_x(),
							node.getAbsolute_y() }), node);
		}
		for (Node<Integer> node : a2.getChilds()) {
			map2.put(
					Arrays.toString(new int[] { node.getAbsolute_x(),
							node.getAbsolute_y() }), node);
		}
		Rectangle rect1 = a1.getExternalRectangle();
		int minX1 = rect1.getMinX();
		int minY1 = rect1.getMinY();
		Rectangle rect2 = a2.getExternalRectangle();
		int minX2 = rect2.getMinX();
		int minY2 = rect2.getMinY();

		Map<Node<Integer>, Node<Integer>> result = new HashMap<Node<Integer>, Node<Integer>>();

		for (int[] m : inlineMatch) {
			double[] pt1 = keyPoints0[m[0]];
			double[] pt2 = keyPoints1[m[1]];
			// Offsets come from integer division in detect, so the casts are exact. Adding the box
			// minimum gives absolute coordinates, e.g. offset (3, 5) in a box starting at (10, 20)
			// becomes "[13, 25]".
			int[] p1 = new int[] { (int) pt1[0] + minX1, (int) pt1[1] + minY1 };
			int[] p2 = new int[] { (int) pt2[0] + minX2, (int) pt2[1] + minY2 };
			Node<Integer> key1 = map1.get(Arrays.toString(p1));
			Node<Integer> key2 = map2.get(Arrays.toString(p2));
			// A key point on a cell without a node makes get return null, which HashMap stores as
			// a key or value; a node matched twice keeps only its last partner.
			result.put(key1, key2);
		}

		return result;
	}

	public static int[][] getSnap(Area<Integer> area) {
		List<Node<Integer>> lst = area.getChilds();
		Rectangle rect = area.getExternalRectangle();
		int height = rect.getHeight();
		int width = rect.getWidth();
		int minX = rect.getMinX();
		int minY = rect.getMinY();
		// Indexed [x][y], so the outer length is the box width; cells without a node stay 255.
		int[][] snap = new int[width][height];
		for (int i = 0; i < width; i++)
			for (int j = 0; j < height; j++) {
				snap[i][j] = 255;
			}

		for (Node<Integer> node : lst) {
			snap[node.getAbsolute_x() - minX][node.getAbsolute_y() - minY] = node
					.getData().getValue();
		}

		return snap;
	}

	public static int[][] getBlock(Area<Integer> area) {
		List<Node<Integer>> lst = area.getChilds();
		Rectangle rect = area.getExternalRectangle();
		int height = rect.getHeight();
		int width = rect.getWidth();
		int minX = rect.getMinX();
		int minY = rect.getMinY();
		int[][] block = new int[width][height];
		for (int i = 0; i < width; i++)
			for (int j = 0; j < height; j++) {
				block[i][j] = 1;
			}

		for (Node<Integer> node : lst) {
			block[node.getAbsolute_x() - minX][node.getAbsolute_y() - minY] = 0;
		}
		try {
			// The mask is written out on every call before widening; an IOException is only
			// printed.
			ShapeUtils.write("/home/user/bbb.txt", block);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// block zere point.
		ConvolveFilter cf = new ConvolveFilter(); 
		// Sums the mask over 14 cells along each axis with reflected edges; the loop below reads
		// the flat result in i-outer, j-inner order.
		double[] tmp = cf.conv2(
				block,
				new double[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
				new double[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
				ConvolveFilter.REFLECT);
		int idx = 0;
		for (int i = 0; i < width; i++)
			for (int j = 0; j < height; j++) {
				// Mask values are 0 or 1 and the kernels are all ones, so a nonzero sum means a
				// non-node cell lies in the window. Only node cells whose whole window holds node
				// cells stay 0; the 1e-6 tolerance treats rounding residue as zero.
				if (Math.abs(tmp[idx++] - 0.0) > 1e-6) {
					block[i][j] = 1;
				}
			}

		return block;
	}

	public static int[][] findInliner(double[][] points0, double[][] points1,
			int[][] match) {
		Homograph homo = new Homograph();
		homo.getTransform(points0, points1, match, 0.8, 5);

		List<Integer> inliner = homo.getInliner();

		// The inlier list holds row indexes into match, copied out in list order.
		int[][] inlineMatch = new int[inliner.size()][];
		for (int i = 0; i < inliner.size(); i++) {
			inlineMatch[i] = match[inliner.get(i)];
		}

		return inlineMatch;
	}

	public static int[][] match(double[][] feats0, double[][] feats1) {
		// distMat goes to Hungarian.assign, while distMat2, computed the same way, is the matrix
		// tested below. A pair i -> assign[i] is kept only if its distance is not
		// Double.MAX_VALUE.
		double[][] distMat = BFMatcher.preprocessAndComputeDist(feats0, feats1);
		double[][] distMat2 = BFMatcher
				.preprocessAndComputeDist(feats0, feats1);
		int[] assign = Hungarian.assign(distMat);

		int[][] tmp = new int[assign.length][];
		int count = 0;

		for (int i = 0; i < assign.length; i++) {
			if (distMat2[i][assign[i]] != Double.MAX_VALUE) {
				tmp[count++] = new int[] { i, assign[i] };
			}
		}

		// tmp has a row for every feature, so the kept pairs are copied into an array of exactly
		// count rows.
		int[][] match = new int[count][];
		for (int i = 0; i < count; i++)
			match[i] = tmp[i];

		return match;
	}

	public static double[][] compute(int[] img, int width, double[][] keyPoints) {
		double[][] feats = new double[keyPoints.length][];
		double[][] base = SIFTDescriptor.createInitialImage(
				ShapeUtils.to2D(img, width), 1.6);		
		for (int i = 0; i < keyPoints.length; i++) {
			// The y offset keyPoints[i][1] is passed before the x offset [0], with half the key
			// point's scale.
			SIFTDescriptor.calcOrientationHist(base, (int) keyPoints[i][1],
					(int) keyPoints[i][0], keyPoints[i][2] / 2);
			feats[i] = SIFTDescriptor.calcSIFTDescriptor(base,
					(int) keyPoints[i][1], (int) keyPoints[i][0], 0,
					keyPoints[i][2] / 2);
		}

		return feats;
	}

	public static double[][] detect(int[] img, int width) {
		int[][] keyPoints = HarrisLaplace.harrisLaplacian(img, width);
		int sum = 0;
		for (int i = 0; i < keyPoints.length; i++)
			for (int j = 0; j < keyPoints[i].length; j++)
				sum++;

		double[][] pos = new double[sum][3];
		int idx = 0;
		for (int i = 0; i < keyPoints.length; i++)
			for (int j = 0; j < keyPoints[i].length; j++) {
				// Flat index divided by width gives the outer offset and the remainder the inner
				// one, e.g. width 40 and index 125 give (3, 5).
				pos[idx][0] = keyPoints[i][j] / width;
				pos[idx][1] = keyPoints[i][j] % width;
				// Scale grows by 1.2 per level i of harrisLaplacian's output: 4.5 at level 0, 5.4
				// at level 1.
				pos[idx++][2] = 1.5 * Math.pow(1.2, i) * 3;
			}

		return pos;
	}

	public static double[][] detect(int[] img, int width, int[][] block) {
		int[][] keyPoints = HarrisLaplace.harrisLaplacian(img, width, block);

		int sum = 0;
		for (int i = 0; i < keyPoints.length; i++)
			for (int j = 0; j < keyPoints[i].length; j++)
				sum++;

		double[][] pos = new double[sum][3];
		int idx = 0;
		for (int i = 0; i < keyPoints.length; i++)
			for (int j = 0; j < keyPoints[i].length; j++) {
				pos[idx][0] = keyPoints[i][j] / width;
				pos[idx][1] = keyPoints[i][j] % width;
				pos[idx++][2] = 1.5 * Math.pow(1.2, i) * 3;
			}

		return pos;
	}

}
