/*
 * Checks the geometric rules AreaFilter applies to an Area of nodes: noise by size and narrowness,
 * proportion to the background, roundness, contact with the frame, centroids, complexity measured
 * with a thin-plate spline, and the bilinear centroid planes. Areas come from TestAreas.rect,
 * which fills w x h grids of nodes, or from hand-built node sets such as the disc. The thresholds
 * for size and narrowness are the shared tables AiGlobalFilter.AREA_MIN_SIZE and AREA_MIN_NARROW.
 * One AreaFilter instance serves every test in the class.
 */
package ai.filter.grid;

import static ai.graph.TestAreas.rect;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.filter.AiGlobalFilter;
import ai.graph.Area;
import ai.graph.Node;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class AreaFilterTest {
	private final AreaFilter<Integer> filter = new AreaFilter<>();
	private final int[] sizes = AiGlobalFilter.AREA_MIN_SIZE;
	private final int[] narrows = AiGlobalFilter.AREA_MIN_NARROW;

	@Test
	void noiseIsTooSmallOrTooNarrowForItsSize() {
		assertTrue(filter.isNoise(rect(0, 0, 4, 4), 8, sizes, narrows));
		assertFalse(filter.isNoise(rect(0, 0, 10, 10), 8, sizes, narrows));
		// 120 nodes only 2 rows high
		assertTrue(filter.isNoise(rect(0, 0, 60, 2), 8, sizes, narrows));
		// 160 nodes 4 rows high: the depth, 2, is too narrow
		assertTrue(filter.isNoise(rect(0, 0, 40, 4), 8, sizes, narrows));
		assertEquals(2, filter.getNarrow(rect(0, 0, 40, 4)));
		assertFalse(filter.isNoise(rect(0, 0, 100, 70), 8, sizes, narrows));
		// 1700 x 4 nodes is far larger than the other cases, yet it is still noise, because its
		// narrowness stays below what its size demands.
		assertTrue(filter.isNoise(rect(0, 0, 1700, 4), 8, sizes, narrows));
		// The second argument changes the verdict: with 0 in place of 8, the 16-node square that
		// counted as noise above is kept.
		assertFalse(filter.isNoise(rect(0, 0, 4, 4), 0, sizes, narrows));
	}

	@Test
	void sizeShapeAndFrameRules() {
		assertEquals(10.0, filter.isWithinSize(rect(10, 10, 50, 50), 100, 100), 0);
		// 0.09 equals the 900 nodes of the 90 x 10 area over the 10000 pixels of the background;
		// the 50 x 50 square yields 10.0 instead.
		assertEquals(0.09, filter.isWithinSize(rect(0, 0, 90, 10), 100, 100), 1e-12);
		assertEquals(1.0, filter.isOval(rect(0, 0, 10, 10)), 0);
		// The disc of radius 5 holds 81 lattice nodes inside an 11 x 11 bounding box, and isOval
		// is expected to give exactly that ratio, 81/121, while a full square gives 1.
		Area<Integer> disc = new Area<>();
		for (int y = -5; y <= 5; y++)
			for (int x = -5; x <= 5; x++)
				if (x * x + y * y <= 25)
					disc.getChilds().add(new Node<>(x, y, 1));
		assertEquals(81.0 / 121, filter.isOval(disc), 1e-12);
		// top, left and right sides on the border of a 100 x 100 background
		assertTrue(filter.isFrame(rect(0, 0, 99, 5), 100, 100));
		// rect(0, 0, 50, 50) touches only the top and left borders, too few sides for the default
		// level.
		assertFalse(filter.isFrame(rect(0, 0, 50, 50), 100, 100));
		// the background level needs two sides
		assertTrue(new AreaFilter<Integer>(AiGlobalFilter.FILTERS_LEVEL_BACKGROUND).isFrame(rect(0, 0, 50, 50), 100, 100));
	}

	@Test
	void centroidsAndDistancesToThem() {
		Area<Integer> small = rect(-1, -1, 3, 3); // 9 nodes round (0, 0)
		Area<Integer> large = rect(2, 6, 5, 5); // 25 nodes round (4, 8)
		List<Area<Integer>> areas = Arrays.asList(small, large);
		// calculateCentriod weights each area by its node count: (9 * 0 + 25 * 4) / 34 = 100/34
		// and (9 * 0 + 25 * 8) / 34 = 200/34.
		double[] centre = filter.calculateCentriod(areas);
		assertArrayEquals(new double[] { 100.0 / 34, 200.0 / 34 }, centre, 1e-12);
		// Each entry is the distance from one area's own centroid to that combined centroid.
		double[] dist = filter.getDist2Centriod(areas);
		assertEquals(Math.hypot(100.0 / 34, 200.0 / 34), dist[0], 1e-12);
		assertEquals(Math.hypot(4 - 100.0 / 34, 8 - 200.0 / 34), dist[1], 1e-12);
		assertArrayEquals(new double[] { 0, 0 }, filter.centriod(small), 1e-12);

		double[] values = { 7, 1, 2, 3, 4, 5, 6, 0 };
		// The result splits the range 0..7 into four equal steps of 1.75, and the check on
		// values[0] shows that the input array keeps its order.
		assertArrayEquals(new double[] { 0, 1.75, 3.5, 5.25, 7 }, filter.getPorposeHist(values), 1e-12);
		assertEquals(7, values[0]);
	}

	@Test
	void complexityIsJudgedOnAThinPlateSpline() {
		// four landmarks on the plane z = 1 + 2x + 3y: no bending, only the affine part
		double[] arg = AreaFilter.mktps(new double[][] { { 0, 0 }, { 1, 0 }, { 0, 1 }, { 1, 1 } },
				new double[] { 1, 3, 4, 6 }, 0);
		// The first four entries are the per-landmark bending weights, all zero on a plane, and
		// the last three are the coefficients 1, 2, 3 of z = 1 + 2x + 3y.
		assertArrayEquals(new double[] { 0, 0, 0, 0, 1, 2, 3 }, arg, 1e-9);

		double[] hist = { 0, 1, 2, 3 };
		// a bar one node wide is all edge, complexity 1; a 30 x 30 square about 0.13
		assertFalse(filter.isWithinComplexity(rect(0, 0, 200, 1), 2, hist));
		assertTrue(filter.isWithinComplexity(rect(0, 0, 30, 30), 2, hist));
	}

	@Test
	void centroidRulesOnTheBilinearPlanes() {
		double[] x = { 0, 10 };
		double[] y = { 0, 10 };
		double[][] ap = { { 0, 10 }, { 20, 30 } };
		// Inside the grid the plane is 2x + y, with ap indexed [x][y], so (2.5, 5) gives 10;
		// points outside are clamped to the nearest edge, so (20, 0) reads as (10, 0) = 20 and
		// (-5, 10) as (0, 10) = 10.
		assertEquals(10, AreaFilter.predictOnBilinearPlane(2.5, 5, x, y, ap), 1e-12);
		assertEquals(20, AreaFilter.predictOnBilinearPlane(20, 0, x, y, ap), 1e-12);
		assertEquals(10, AreaFilter.predictOnBilinearPlane(-5, 10, x, y, ap), 1e-12);

		// 25 nodes: below the first size, so the limits are 0.3 (max), 0.7 (min) and 0.5 (back)
		Area<Integer> area = rect(0, 0, 5, 5);
		// At level 0 a value passes only outside the band 0.3..0.7.
		assertTrue(filter.isWithinCentriod(0.2, area, 0));
		assertTrue(filter.isWithinCentriod(0.8, area, 0));
		assertFalse(filter.isWithinCentriod(0.5, area, 0));
		// Level 1 passes 0.6 but not 0.4, and level 2 rejects that same 0.6.
		assertTrue(filter.isWithinCentriod(0.6, area, 1));
		assertFalse(filter.isWithinCentriod(0.4, area, 1));
		assertFalse(filter.isWithinCentriod(0.6, area, 2));
	}
}
