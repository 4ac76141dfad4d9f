/*
 * Brightens or darkens 8-bit samples through a 256-entry lookup table: each level scaled to 0..1
 * is multiplied by 1.37^exposure and 6^-offset, shifted by 2/(1+e^(-4·offset))-1, raised to
 * 1/gamma and scaled back to 0..255. The table is rebuilt on every filterExposure call, so setter
 * changes take effect on the next call.
 */
package ai.filter;

import ai.utils.image.ImageArrayUtils;
import ai.utils.image.ImageIOUtils;

import java.awt.image.BufferedImage;

public class ExposureFilter {
	private double exposure;
	private double offset;
	private double gamma;

	public ExposureFilter(double exposure, double offset, double gamma) {
		this.exposure = exposure;
		this.offset = offset;
		this.gamma = gamma;
	}

	/**
	 * Each input value is used as a table index, so it must lie in 0..255, or
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public int[] filterExposure(int[] input) {
		int[] table = makeTable();
		int[] output = new int[input.length];
		for (int i = 0; i < input.length; i++) {
			output[i] = table[input[i]];
		}
		return output;
	}

	public int[][] filterExposure(int[][] input) {
		// Width is read from the first row, so the array must be non-empty; the mapped result is
		// reshaped to the same width and height.
		int h = input.length, w = input[0].length;
		int[] input1d = ImageArrayUtils.arrayTo1D(input);
		return ImageArrayUtils.arrayTo2D(filterExposure(input1d), w, h);

	}

	private int[] makeTable() {
		int[] table = new int[256];
		for (int i = 0; i < 256; i++) {
			// factor1: 255*(x/255)^(1/gamma)
			// factor2: (2/(1+exp(-4*offset)) -1
			// factor3: 6^(-offset)
			table[i] = clamp((int) (255 * transferFunction(i / 255.0f)));
		}
		return table;
	}

	/**
	 * limit the value to [0,255]
	 */
	private int clamp(int pixel) {
		pixel = pixel > 255 ? 255 : pixel;
		pixel = pixel < 0 ? 0 : pixel;
		return pixel;
	}

	/**
	 * With main's values (exposure 0, offset 0.3, gamma 1), a is about 0.584 and b about 0.537, so
	 * level 0 maps to about 136 and level 255 to about 286, which clamp cuts to 255. A negative
	 * base with a fractional power gives NaN, which the int cast turns into 0.
	 */
	private double transferFunction(double input) {
		double exposure = Math.pow(1.37, this.exposure);
		double a = Math.pow(6.0, -offset);
		double b = 2.0 / (1 + Math.exp(-4 * offset)) - 1.0;
		return Math.pow(a * exposure * input + b, 1 / gamma);
	}

	public void setExposure(double exposure) {
		this.exposure = exposure;
	}

	public void setOffset(double offset) {
		this.offset = offset;
	}

	public void setGamma(double gamma) {
		this.gamma = gamma;
	}
	public double getExposure() {
		return this.exposure;
	}
	public double getOffset() {
		return this.offset;
	}
	public double getGamma() {
		return this.gamma;
	}

	public static void main(String[] args) {
		String orgImage = "F:\\Temp\\Original-Part\\000183744-20141027-US-1-8.tif";
		String dstImage = "F:/Temp/Exposure/output-1.jpg";
		ExposureFilter ef = new ExposureFilter(0, 0.3, 1);
		BufferedImage bi = ImageIOUtils.readImage(orgImage);
		int[] input1 = ImageArrayUtils.imageToArray1D(bi);
		int[] output1 = ef.filterExposure(input1);
		ImageIOUtils.writeImage(dstImage, "jpg", output1, bi.getWidth());
	}
}
