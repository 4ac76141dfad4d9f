/*
 * Produces a high-pass image by subtracting a Gaussian blur, from the inherited
 * filterGaussianBlur, from each value, adding 128 and clamping to 0..255. Flat regions therefore
 * come out mid-grey, and edges move away from 128. The 2D overload flattens the array with
 * ImageArrayUtils, runs the 1D path and reshapes the result to the same w by h. main runs both
 * paths on one image with radius 70.
 */
package ai.filter.pass;

import ai.filter.fuzzy.GaussianFilter;
import ai.utils.image.ImageArrayUtils;
import ai.utils.image.ImageIOUtils;

import java.awt.image.BufferedImage;

/**
 * 图像高通滤波
 */
public class HighPassFilter extends GaussianFilter {
	public HighPassFilter(int radius) {
		super(radius);
	}

	public HighPassFilter(int radius, double sigma) {
		super(radius, sigma);
	}

	/**
	 * 图像高通滤波：原图减去高斯模糊结果，再加 128 偏移
	 */
	public int[] filterHighPass(int[] input, int w, int h) {

		int[] gaussianBlur = filterGaussianBlur(input, w, h);
		int[] output = new int[input.length];

		for (int i = 0; i < output.length; i++) {
			// The 128 offset keeps negative differences visible: input 200 over blur 150 gives
			// 178, while input 10 over blur 200 gives -62, which is clamped to 0.
			output[i] = clamp((input[i] - gaussianBlur[i] + 128));
		}

		return output;
	}

	public int[][] filterHighPass(int[][] input) {
		int h = input.length;
		int w = input[0].length;
		int[] input1d = ImageArrayUtils.arrayTo1D(input);

		return ImageArrayUtils.arrayTo2D(filterHighPass(input1d, w, h), w, h);
	}

	private int clamp(int c) {
		return (c < 0) ? 0 : ((c > 255) ? 255 : c);
	}

	public static void main(String[] args) {
		int radius = 70;
		String orgImage = "F:\\Temp\\Original-Part\\000183744-20141027-US-1-8.tif";
		String dstImage = "F:/Temp/HighPass/output1.jpg";

		HighPassFilter filter = new HighPassFilter(radius);
		BufferedImage bi = ImageIOUtils.readImage(orgImage);
		int[] input1 = ImageArrayUtils.imageToArray1D(bi);
		int[] output1 = filter.filterHighPass(input1, bi.getWidth(),
				bi.getHeight());
		ImageIOUtils.writeImage(dstImage, "jpg", output1, bi.getWidth());

		dstImage = "F:/Temp/HighPass/output2.jpg";
		int[][] input2 = ImageArrayUtils.imageToArray2D(bi);
		int[][] output2 = filter.filterHighPass(input2);

		ImageIOUtils.writeImage(dstImage, "jpg", output2);

		System.out.println("Test Done!");
	}

}
