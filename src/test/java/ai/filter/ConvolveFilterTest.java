/*
 * Tests ConvolveFilter and FCV: 1-D convolution, separable against square kernels, the padding
 * modes, and the int, double and Integer array forms. Most cases use the 3x3 image of 1 to 9.
 */
package ai.filter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ai.calc.filter.FCV;

import org.junit.jupiter.api.Test;

class ConvolveFilterTest {
	private final ConvolveFilter cf = new ConvolveFilter();
	/**
	 * A row-major 3x3 image of width 3, with rows 1 2 3, 4 5 6 and 7 8 9.
	 */
	private final int[] img = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };

	@Test
	void conv1dIsATrueConvolutionOfTheSameLength() {
		// a kernel that shifts by one sample: y[i] = x[i - 1]
		double[] y = FCV.conv1d(new double[] { 1, 2, 3, 4, 5 }, new double[] { 0, 0, 1 }, FCV.CONSTANT);
		// An unflipped kernel would shift the other way and give 2, 3, 4, 5, 0, so this checks a
		// true convolution.
		assertArrayEquals(new double[] { 0, 1, 2, 3, 4 }, y, 1e-9);
		assertArrayEquals(new double[] { 1, 2, 3 }, FCV.conv1d(new double[] { 1, 2, 3 }, new double[] { 1 }, FCV.CONSTANT), 1e-9);
		double[] box = FCV.conv1d(new int[] { 3, 3, 3, 3 }, new double[] { 1, 1, 1 }, FCV.MIRROR);
		// MIRROR fills each end with 3 as well, so every 3-wide window sums to 9.
		assertArrayEquals(new double[] { 9, 9, 9, 9 }, box, 1e-9);
		// NEAREST repeats the edge sample into the pad
		assertArrayEquals(new double[] { 1, 1, 2 }, FCV.conv1d(new double[] { 1, 2, 3 }, new double[] { 0, 0, 1 }, FCV.NEAREST), 1e-9);
	}

	@Test
	void separableAndSquareKernelsAgree() {
		double[] k = { 0, 0, 1 };
		double[] pixels = ai.utils.ShapeUtils.toDouble(img);
		// shifted down and right by one, zeros entering
		double[] sep = cf.conv2(pixels, 3, k, k, ConvolveFilter.CONSTANT);
		assertArrayEquals(new double[] { 0, 0, 0, 0, 1, 2, 0, 4, 5 }, sep, 1e-9);
		// The outer product of k with k: a single 1 at the bottom-right.
		double[][] square = { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 1 } };
		assertArrayEquals(sep, cf.conv2(pixels, 3, square, ConvolveFilter.CONSTANT), 1e-9);
		// the int forms truncate the same values
		int[] isep = cf.conv2(img, 3, k, k, ConvolveFilter.CONSTANT);
		int[] isquare = cf.conv2(img, 3, square, ConvolveFilter.CONSTANT);
		for (int i = 0; i < sep.length; i++) {
			assertEquals(sep[i], isep[i], 1);
			assertEquals(sep[i], isquare[i], 1);
		}
	}

	@Test
	void constantPaddingKeepsTheLastRows() {
		double[][] identity = { { 0, 0, 0 }, { 0, 1, 0 }, { 0, 0, 0 } };
		// An identity kernel must return the image unchanged.
		assertArrayEquals(img, cf.conv2(img, 3, identity, ConvolveFilter.CONSTANT));
		// A pad of 1 before and 2 after on each axis makes a 6x6 array. Row 3 is the original last
		// row, shifted right by one.
		int[][] padded = cf.pad(img, 3, 1, 2, ConvolveFilter.CONSTANT);
		assertArrayEquals(new int[] { 0, 7, 8, 9, 0, 0 }, padded[3]);
		// Row 5, the last, lies wholly in the lower pad.
		assertArrayEquals(new int[6], padded[5]);
		double[][] dpadded = cf.pad(ai.utils.ShapeUtils.toDouble(img), 3, 1, 2, ConvolveFilter.CONSTANT);
		assertArrayEquals(new double[] { 0, 7, 8, 9, 0, 0 }, dpadded[3], 0);
	}

	@Test
	void padModesFillTheBorderTheirOwnWay() {
		// middle row 4 5 6: REFLECT keeps the edge sample, MIRROR skips it, NEAREST repeats it
		assertArrayEquals(new int[] { 5, 4, 4, 5, 6, 6, 5 }, cf.pad(img, 3, 2, 2, ConvolveFilter.REFLECT)[3]);
		assertArrayEquals(new int[] { 6, 5, 4, 5, 6, 5, 4 }, cf.pad(img, 3, 2, 2, ConvolveFilter.MIRROR)[3]);
		assertArrayEquals(new int[] { 4, 4, 4, 5, 6, 6, 6 }, cf.pad(img, 3, 2, 2, ConvolveFilter.NEAREST)[3]);
		int[][] reflect = cf.pad(img, 3, 1, 1, ConvolveFilter.REFLECT);
		// Row 4 is the lower pad; REFLECT repeats the edge row 7 8 9, corners included.
		assertArrayEquals(new int[] { 7, 7, 8, 9, 9 }, reflect[4]);
		int[][] mirror = cf.pad(img, 3, 1, 1, ConvolveFilter.MIRROR);
		// MIRROR pads both above and below with the middle row, skipping the edge rows.
		assertArrayEquals(new int[] { 4, 5, 6 }, java.util.Arrays.copyOfRange(mirror[0], 1, 4));
		assertArrayEquals(new int[] { 4, 5, 6 }, java.util.Arrays.copyOfRange(mirror[4], 1, 4));
		// With mode 9 the test expects 0 at [2][2], where the original centre value 5 sits after a
		// pad of 1.
		assertEquals(0, cf.pad(img, 3, 1, 1, 9)[2][2]);
		// the 1-D pads agree with the 2-D ones
		assertArrayEquals(new int[] { 4, 4, 4, 5, 6, 6, 6 }, cf.pad1d(new int[] { 4, 5, 6 }, 2, 2, ConvolveFilter.NEAREST));
		assertArrayEquals(new double[] { 6, 5, 4, 5, 6, 5, 4 }, cf.pad1d(new double[] { 4, 5, 6 }, 2, 2, ConvolveFilter.MIRROR), 0);
	}

	@Test
	void twoDimensionalFormsUseTheModeAskedFor() {
		int[][] rows = { { 1, 2, 3 }, { 4, 5, 6 }, { 7, 8, 9 } };
		double[] k = { 1, 1, 1 };
		double[] constant = cf.conv2(ai.utils.ShapeUtils.toDouble(img), 3, k, k, ConvolveFilter.CONSTANT);
		assertArrayEquals(constant, cf.conv2(rows, k, k, ConvolveFilter.CONSTANT), 1e-9);
		// With zero padding, the top-left box sum is 1 + 2 + 4 + 5 = 12.
		assertEquals(12, constant[0], 1e-9);
		Integer[][] boxed = { { 1, 2, 3 }, { 4, 5, 6 }, { 7, 8, 9 } };
		// Boxed Integer input must give the same result.
		assertArrayEquals(constant, cf.conv2(boxed, k, k, ConvolveFilter.CONSTANT), 1e-9);
	}
}
