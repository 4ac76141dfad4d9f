/*
 * Blends two equal-sized packed-pixel images with a soft-light formula applied to each whole int
 * pixel value. filterBlend rejects mismatched widths or heights, then blend pairs pixel i of both
 * arrays. The 2D overload flattens both inputs, blends them and reshapes the result using the
 * first image's size.
 */
package ai.filter.fuzzy;

import ai.utils.image.ImageArrayUtils;
import ai.utils.image.ImageIOUtils;

import java.awt.image.BufferedImage;

/**
 * The Soft Light Blend Filter
 * 
 * F(A, B) = if(B<128) R=(2*A*B+A*A*(1-2*B/255))/255
		     if(B>=128) R=2*A*(1-B/255)+sqrt(A/255)*(2*B-255)
 */
public class SoftLightFilter {
	private int[] blend(int[] image1, int[] image2) {
		int length = image1.length;
		int[] burned = new int[length];
		for (int i = 0; i < length; i++) {
			// The second image supplies a (the base) and the first supplies b (the blend value),
			// so swapping the inputs changes the result.
			burned[i] = combine(image2[i], image1[i]);
		}
		return burned;
	}

	public int[] filterBlend(int[] input1, int[] input2, int w1, int h1, int w2, int h2) {
		// Only the stated dimensions are compared; blend loops over image1.length.
		if (w1 != w2) {
			throw new IllegalArgumentException("widths not equal");
		}
		if (h1 != h2) {
			throw new IllegalArgumentException("heights not equal");
		}
		return blend(input1, input2);
	}

	public int[][] filterBlend(int[][] input1, int[][] input2) {
		// Width comes from row 0, so the rows are taken to be equal in length.
		int w1 = input1[0].length;
		int h1 = input1.length;
		int w2 = input2[0].length;
		int h2 = input2.length;
		int[] image1 = ImageArrayUtils.arrayTo1D(input1);
		int[] image2 = ImageArrayUtils.arrayTo1D(input2);
		int[] blend = filterBlend(image1, image2, w1, h1, w2, h2);
		return ImageArrayUtils.arrayTo2D(blend, w1, h1);
	}

	/**
	 * Example with b below 128: a=100, b=64 gives (12800 + 10000*0.498)/255 = 69.7, which
	 * truncates to 69. Neither branch clamps its result.
	 */
	private int combine(double a, double b) {
		return b < 128 ? (int) ((2 * a * b + a * a * (1 - 2 * b / 255)) / 255)
				: (int) (2 * a * (1 - b / 255) + Math.sqrt(a / 255)
						* (2 * b - 255));
	}

	public static void main(String[] args) {
		String orgImage1 = "F:\\Temp\\Original-Part\\000021001-20130228-US-1-28.jpg";
		String orgImage2 = "images/src/soft.jpg";
		String dstImage = "F:/Temp/SoftLight/output1.jpg";
		/*********** 1D Array ************/
		BufferedImage bi1 = ImageIOUtils.readImage(orgImage1);
		BufferedImage bi2 = ImageIOUtils.readImage(orgImage2);

		int[] input1 = ImageArrayUtils.imageToArray1D(bi1);
		int w1 = bi1.getWidth();
		int h1 = bi1.getHeight();

		int[] input2 = ImageArrayUtils.imageToArray1D(bi2);
		int w2 = bi2.getWidth();
		int h2 = bi2.getHeight();
		SoftLightFilter filter = new SoftLightFilter();
		int[] output = filter.filterBlend(input1, input2, w1, h1, w2, h2);
		ImageIOUtils.writeImage(dstImage, "jpg", output, w1);

		/*********** 2D Array ************/
		dstImage = "F:/Temp/SoftLight/output2.jpg";
		int[][] input2d1 = ImageArrayUtils.imageToArray2D(bi1);
		int[][] input2d2 = ImageArrayUtils.imageToArray2D(bi2);
		int[][] output2 = filter.filterBlend(input2d1, input2d2);
		ImageIOUtils.writeImage(dstImage, "jpg", output2);

		System.out.println("Test Done!");
	}
}
