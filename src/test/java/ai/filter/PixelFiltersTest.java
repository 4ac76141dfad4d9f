/*
 * Runs the single-image pixel filters of this package and of its edge, fuzzy and pass subpackages
 * on tiny synthetic images whose expected output can be worked out by hand. Most tests build an
 * int array with block, run one filter and check a few pixels: a flat region, the centre of a dot
 * or square, and points on either side of an edge. Each test makes its own filter instances, so no
 * filter state carries from one test to the next.
 */
package ai.filter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.filter.edge.SobelEdgeFilter;
import ai.filter.fuzzy.GaussianFilter;
import ai.filter.fuzzy.MedianFilter;
import ai.filter.fuzzy.SoftLightFilter;
import ai.filter.pass.HighPassFilter;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class PixelFiltersTest {

	/** A w x h image of value bg with value fg at rows r0..r1 and columns c0..c1. */
	static int[] block(int w, int h, int bg, int fg, int r0, int r1, int c0, int c1) {
		// Row-major layout: pixel (x, y) sits at y * w + x, the same indexing the tests use when
		// they read out[row * w + column]; the fg band includes both its first and its last row
		// and column.
		int[] img = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img[y * w + x] = (y >= r0 && y <= r1 && x >= c0 && x <= c1) ? fg : bg;
		return img;
	}

	@Test
	void pictureFilterTurnsYellowBlackAndTheRestWhite() {
		BufferedImage src = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		src.setRGB(0, 0, 0xFFC800); // yellow
		src.setRGB(1, 0, 0x0000FF); // blue
		BufferedImage out = new PictureFilter().filter(src, null);
		// getRGB returns packed ARGB with alpha in the top byte, so the mask compares only the
		// colour bits.
		assertEquals(0x000000, out.getRGB(0, 0) & 0xFFFFFF);
		assertEquals(0xFFFFFF, out.getRGB(1, 0) & 0xFFFFFF);
	}

	@Test
	void blendKeepsTargetAndSoftLightCombines() {
		int[] a = { 200, 200, 100 };
		int[] b = { 0, 255, 64 };
		// The plain blend is expected to hand back the first array's values, while the soft-light
		// blend maps the pairs (200, 0), (200, 255) and (100, 64) to 0, 255 and 25.
		assertArrayEquals(a, new BlendFilter().blend(a, b));
		assertArrayEquals(new int[] { 0, 255, 25 }, new SimpleSoftLightFilter().blend(a, b));
	}

	@Test
	void softLightBlendsBothBranchesAndChecksSizes() {
		SoftLightFilter filter = new SoftLightFilter();
		// b (from the first image) below 128, then at or above it
		assertArrayEquals(new int[] { 69, 133 },
				filter.filterBlend(new int[] { 64, 200 }, new int[] { 100, 100 }, 2, 1, 2, 1));
		assertArrayEquals(new int[][] { { 69 } }, filter.filterBlend(new int[][] { { 64 } }, new int[][] { { 100 } }));
		// Each call gives the four size arguments so that they do not agree with each other or
		// with the two-element arrays, and that must throw IllegalArgumentException rather than
		// produce a blend.
		assertThrows(IllegalArgumentException.class,
				() -> filter.filterBlend(new int[2], new int[2], 2, 1, 1, 2));
		assertThrows(IllegalArgumentException.class,
				() -> filter.filterBlend(new int[2], new int[2], 1, 2, 1, 1));
	}

	@Test
	void exposureRaisesAndClampsThroughItsTable() {
		ExposureFilter filter = new ExposureFilter(0, 0.3, 1);
		assertArrayEquals(new int[] { 136, 255 }, filter.filterExposure(new int[] { 0, 255 }));
		filter.setOffset(0);
		// With the offset set to 0, black is expected to stay black, unlike the 136 that the first
		// call gave.
		assertArrayEquals(new int[][] { { 0 } }, filter.filterExposure(new int[][] { { 0 } }));
	}

	@Test
	void laplacianOfGaussianIsZeroOnFlatAndNegativeOnABrightDot() {
		int[] img = block(9, 9, 10, 110, 4, 4, 4, 4);
		int[] out = new LOGFilter().filt(img, 9, 5, 1.0);
		// The corner is four pixels from the dot and sees only flat background, where the
		// Laplacian of Gaussian is zero; at the bright dot itself the response turns negative.
		assertEquals(0, out[0]);
		assertTrue(out[4 * 9 + 4] < 0);
	}

	@Test
	void gaussianBlurSpreadsAPointEvenly() {
		int[] img = block(9, 9, 0, 255, 4, 4, 4, 4);
		int[] out = new GaussianFilter(5).filterGaussianBlur(img, 9, 9);
		int centre = out[4 * 9 + 4];
		assertTrue(centre > 0 && centre < 255);
		assertTrue(out[4 * 9 + 5] > 0);
		// Neighbours on opposite sides of the dot may differ by 1 through rounding, and the
		// corner, four rows and four columns away, gets nothing from the spread.
		assertEquals(out[4 * 9 + 5], out[4 * 9 + 3], 1);
		assertEquals(out[3 * 9 + 4], out[5 * 9 + 4], 1);
		assertEquals(0, out[0]);
	}

	@Test
	void highPassCentresFlatOnMidGrayAndKeepsEdges() {
		int[] img = block(10, 10, 50, 200, 0, 9, 5, 9);
		int[][] out = new HighPassFilter(3).filterHighPass(ai.utils.ShapeUtils.to2D(img, 10));
		// out is indexed [row][column]: column 1 lies in the flat dark half and is expected near
		// mid gray 128, while columns 5 and 4 are the bright and dark sides of the edge, pushed
		// above 140 and below 116.
		assertEquals(128, out[5][1], 1);
		assertTrue(out[5][5] > 140);
		assertTrue(out[5][4] < 116);
	}

	@Test
	void medianRemovesAnOutlierAndKeepsTheBorder() {
		int[] img = block(5, 5, 10, 255, 2, 2, 2, 2);
		img[0] = 99;
		int[] out = new MedianFilter(3).filterMedian(img, 5, 5);
		assertEquals(10, out[2 * 5 + 2]);
		// The corner keeps its odd value 99 instead of a median, which shows the window is not
		// applied on the border, while the lone 255 in the middle is replaced by the surrounding
		// 10.
		assertEquals(99, out[0]);
	}

	@Test
	void sobelMarksTheBorderOfADarkSquare() {
		int[] img = block(12, 12, 200, 20, 3, 8, 3, 8);
		// The filter built with -1 is expected to give graded magnitudes: zero inside the square
		// at (6, 6) and outside it at (1, 10), above 100 on the top edge at row 3 and on the right
		// edge at column 8.
		int[] mag = new SobelEdgeFilter(-1).filterSobelEdge(img, 12, 12);
		assertEquals(0, mag[6 * 12 + 6]);
		assertEquals(0, mag[1 * 12 + 10]);
		assertTrue(mag[3 * 12 + 5] > 100);
		assertTrue(mag[5 * 12 + 8] > 100);

		int[][] bin = new SobelEdgeFilter(128).filterSobelEdge(ai.utils.ShapeUtils.to2D(img, 12));
		// The filter built with 128 must return only 0 or 255, with the top edge on and the inside
		// off.
		for (int[] row : bin)
			for (int v : row)
				assertTrue(v == 0 || v == 255);
		assertEquals(255, bin[3][5]);
		assertEquals(0, bin[6][6]);
	}
}
