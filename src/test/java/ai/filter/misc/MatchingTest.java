/*
 * Covers the pieces of the feature-matching pipeline: Harris-Laplace key points, ordfilt's window
 * maximum, SIFT descriptors, Hungarian assignment, the brute-force matcher's distance matrix,
 * homography estimation with RANSAC and affine warping. Each test feeds synthetic data with a
 * known answer, such as a square's four corners, a shifted or turned patch, or points moved by a
 * fixed translation. In the cost matrices, Double.MAX_VALUE stands for a rejected pair, both in
 * what BFMatcher produces and in what Hungarian.assign is given. Flat images use row-major
 * indexing, row * width + column.
 */
package ai.filter.misc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.calc.graph.Hungarian;
import ai.filter.HarrisLaplace;
import ai.utils.ShapeUtils;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class MatchingTest {

	/** A 48 x 48 dark image with a square at rows and columns 14..33, brighter to the lower right. */
	static int[] square() {
		int[] img = new int[48 * 48];
		for (int y = 14; y <= 33; y++)
			for (int x = 14; x <= 33; x++)
				img[y * 48 + x] = 100 + 3 * x + 2 * y;
		return img;
	}

	@Test
	void harrisFindsTheCornersOfASquare() {
		int[][] keyPoints = HarrisLaplace.harrisLaplacian(square(), 48);
		// harrisLaplacian returns one array of key points per scale, 12 here, and only the first
		// scale is checked; each point is a flat index, row * 48 + column, which is how the
		// corners are encoded below.
		assertEquals(12, keyPoints.length);
		int[][] corners = { { 14, 14 }, { 14, 33 }, { 33, 14 }, { 33, 33 } };
		for (int[] c : corners) {
			boolean found = false;
			for (int p : keyPoints[0])
				found |= HarrisLaplace.distance(p, c[0] * 48 + c[1], 48) <= 3;
			assertTrue(found, Arrays.toString(c));
		}
		// Every point on that scale must also lie within 3 of some corner, so no edge or interior
		// point may be reported.
		for (int p : keyPoints[0]) {
			double nearest = Double.MAX_VALUE;
			for (int[] c : corners)
				nearest = Math.min(nearest, HarrisLaplace.distance(p, c[0] * 48 + c[1], 48));
			assertTrue(nearest <= 3, "not a corner: " + p);
		}
		// a flat image has no corners
		assertEquals(0, HarrisLaplace.harris(new int[256], 16, 1.5, 0.1).length);
		for (int[] level : HarrisLaplace.harrisLaplacian(new int[256], 16))
			assertEquals(0, level.length);
		// column by column on a 2 x 4 image: (1,0), (0,1), (1,1), (3,0)
		assertArrayEquals(new int[] { 4, 1, 5, 3 }, HarrisLaplace.reorder(new int[] { 1, 3, 4, 5 }, 2, 4));
	}

	@Test
	void ordfiltTakesTheWindowMaximumUpToTheLastRow() throws Exception {
		int[] img = new int[25];
		img[4 * 5 + 2] = 9; // last row
		int[] max = OrdFilt.ordfilt(img, 5, 0, 3);
		// A 3 x 3 maximum spreads the 9 to every pixel whose window covers row 4, column 2, that
		// is rows 3 and 4 and columns 1 to 3; the bottom row is included, so the window is clipped
		// at the edge rather than skipped.
		int[] expected = new int[25];
		for (int y = 3; y <= 4; y++)
			for (int x = 1; x <= 3; x++)
				expected[y * 5 + x] = 9;
		assertArrayEquals(expected, max);
		double[] dmax = OrdFilt.ordfilt(ShapeUtils.toDouble(img), 5, 0, 3);
		assertArrayEquals(ShapeUtils.toDouble(expected), dmax, 0);
	}

	@Test
	void siftDescriptorFollowsThePatchNotItsPlace() {
		int[][] a = new int[40][40];
		int[][] b = new int[40][40];
		for (int y = 0; y < 40; y++)
			for (int x = 0; x < 40; x++) {
				a[y][x] = (x * 7 + y * y * 3) % 255;
				// b is a moved 3 columns right and 2 rows down; adding 255 * 255 keeps the sum
				// non-negative for x < 3 without changing its remainder mod 255, so the point (18,
				// 18) of a sits at x 21, y 20 in b.
				b[y][x] = ((x - 3) * 7 + (y - 2) * (y - 2) * 3 + 255 * 255) % 255;
			}
		double[][] baseA = SIFTDescriptor.createInitialImage(a, 1.6);
		double[][] baseB = SIFTDescriptor.createInitialImage(b, 1.6);
		double[] da = SIFTDescriptor.calcSIFTDescriptor(baseA, 18, 18, 0, 1.6);
		double[] db = SIFTDescriptor.calcSIFTDescriptor(baseB, 21, 20, 0, 1.6);
		assertEquals(128, da.length);
		double norm = Math.sqrt(Arrays.stream(da).map(v -> v * v).sum());
		// The descriptor is expected to be scaled to a length of about 512, and to match at
		// corresponding points within 1 per entry.
		assertEquals(512, norm, 10);
		assertArrayEquals(da, db, 1);
		// a turned by 90 degrees, read at 90 degrees, gives the same descriptor
		int[][] turned = new int[40][40];
		for (int y = 0; y < 40; y++)
			for (int x = 0; x < 40; x++)
				turned[y][x] = a[x][39 - y];
		double[] dt = SIFTDescriptor.calcSIFTDescriptor(SIFTDescriptor.createInitialImage(turned, 1.6), 18, 21, 90, 1.6);
		assertArrayEquals(da, dt, 1);
		// calcOrientationHist gives the same value at corresponding points of a and its shifted
		// copy.
		assertEquals(SIFTDescriptor.calcOrientationHist(baseA, 18, 18, 1.6),
				SIFTDescriptor.calcOrientationHist(baseB, 21, 20, 1.6), 1e-6);
	}

	@Test
	void hungarianFindsTheLeastCostAssignment() {
		double[][] cost = { { 4, 1, 3 }, { 2, 0, 5 }, { 3, 2, 2 } };
		// Row i is assigned column result[i]: 1 + 2 + 2 = 5 is the least total, against 6 for
		// either the diagonal or the assignment 2, 1, 0.
		assertArrayEquals(new int[] { 1, 0, 2 }, Hungarian.assign(cost));
		double m = Double.MAX_VALUE;
		// rejected pairs, a whole rejected row and column among them
		assertArrayEquals(new int[] { 1, 0, 2 }, Hungarian.assign(new double[][] { { m, 1, m }, { 1, m, m }, { m, m, m } }));
		// Avoiding the rejected pairs leaves 1 + 1 + 1 = 3 as the cheapest choice.
		assertArrayEquals(new int[] { 2, 0, 1 }, Hungarian.assign(new double[][] { { 5, m, 1 }, { 1, 9, m }, { m, 1, 2 } }));
	}

	@Test
	void bruteForceMatcherPairsEqualFeatures() {
		double[][] feats0 = { { 0, 0, 10 }, { 50, 0, 0 }, { 0, 90, 0 } };
		double[][] feats1 = { { 1, 90, 0 }, { 0, 1, 10 } };
		double[][] dist = BFMatcher.preprocessAndComputeDist(feats0, feats1);
		// A second, identical matrix is computed so that distances can be read after the
		// assignment from an array that the assignment was never given.
		double[][] check = BFMatcher.preprocessAndComputeDist(feats0, feats1);
		int[] assign = Hungarian.assign(dist);
		assertEquals(1, assign[0]);
		assertEquals(0, assign[2]);
		// the third feature has no partner: its pair is a rejected one
		assertEquals(Double.MAX_VALUE, check[1][assign[1]]);
		// row 0 masks its far column, which must not mask that column's close second best
		double[][] close = BFMatcher.preprocessAndComputeDist(new double[][] { { 0 }, { 90 }, { 111 } },
				new double[][] { { 0 }, { 100 } });
		// 11 is the plain distance from 111 to 100, left unmasked.
		assertEquals(11, close[2][1], 1e-9);
	}

	@Test
	void homographRecoversAKnownTransform() {
		double[][] x = { { 0, 0 }, { 10, 0 }, { 0, 10 }, { 10, 10 } };
		double[][] y = new double[4][];
		for (int i = 0; i < 4; i++)
			y[i] = new double[] { 2 * x[i][0] + 3, 2 * x[i][1] + 5 };
		double[][] h = Homograph.computeTransform(x, y);
		// Scaling by 2 and moving by (3, 5) must come back as that affine matrix, with the
		// projective row 0, 0, 1.
		assertArrayEquals(new double[] { 2, 0, 3 }, h[0], 1e-6);
		assertArrayEquals(new double[] { 0, 2, 5 }, h[1], 1e-6);
		assertArrayEquals(new double[] { 0, 0, 1 }, h[2], 1e-6);

		// RANSAC over matched pairs with two outliers
		double[][] pts0 = new double[12][];
		double[][] pts1 = new double[12][];
		int[][] match = new int[12][];
		for (int i = 0; i < 12; i++) {
			pts0[i] = new double[] { i * 3 % 17, i * i % 13 };
			pts1[11 - i] = new double[] { pts0[i][0] + 4, pts0[i][1] - 2 };
			match[i] = new int[] { i, 11 - i };
		}
		// pts1[0] and pts1[1] are the partners of pts0[11] and pts0[10], so matches 11 and 10
		// become the outliers that the inlier set must leave out.
		pts1[0] = new double[] { 100, 100 };
		pts1[1] = new double[] { -50, 30 };
		Homograph homo = new Homograph();
		homo.getTransform(pts0, pts1, match, 0.8, 1);
		assertEquals(10, homo.getInliner().size());
		assertTrue(!homo.getInliner().contains(10) && !homo.getInliner().contains(11));
		// transform returns homogeneous coordinates, so the shift by (4, -2) moves (5, 5) to (9,
		// 3) with 1 appended.
		double[] moved = homo.transform(homo.getH(), new double[][] { { 5, 5 } })[0];
		assertArrayEquals(new double[] { 9, 3, 1 }, moved, 1e-6);
	}

	@Test
	void warpAffineTranslatesAndInvertsTheMatrix() throws Exception {
		int[] img = new int[36];
		for (int i = 0; i < 36; i++)
			img[i] = i * 7;
		double[] m = { 1, 0, 2, 0, 1, 1 };
		// m moves each pixel 2 to the right and 1 down, so dst at (y, x) holds img at (y - 1, x -
		// 2), and pixels with no source, such as dst[0], stay 0.
		int[] dst = WarpAffine.transform(img, 6, 6, 6, m);
		for (int y = 1; y < 6; y++)
			for (int x = 2; x < 6; x++)
				if (y - 1 < 5 && x - 2 < 5)
					assertEquals(img[(y - 1) * 6 + x - 2], dst[y * 6 + x]);
		assertEquals(0, dst[0]);
		// transform overwrites m with the inverse mapping, the translation (-2, -1), so a caller
		// that reuses the array gets the inverse back.
		assertArrayEquals(new double[] { 1, 0, -2, 0, 1, -1 }, m, 1e-9);
	}
}
