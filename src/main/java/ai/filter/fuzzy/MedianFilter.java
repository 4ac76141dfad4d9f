/*
 * Median-filters a packed-pixel image: each pixel at least radius away from every edge becomes the
 * median of the diameter-by-diameter window around it, and border pixels are copied unchanged. The
 * 2D overload flattens the rows, runs the 1D version and reshapes the result. The median compares
 * whole int pixel values, not separate channels.
 */
package ai.filter.fuzzy;

import ai.utils.image.ImageArrayUtils;
import ai.utils.image.ImageIOUtils;

import java.awt.image.BufferedImage;
import java.util.Arrays;

/**
 * The Median Filter
 */
public class MedianFilter {
	// The diameter of the median window
	private int diameter;

	public MedianFilter(int window) {
		super();
		this.diameter = window;
	}

	public int getWindow() {
		return diameter;
	}

	public void setWindow(int window) {
		this.diameter = window;
	}

	public int[] filterMedian(int[] image, int w, int h) {
		// A diameter of zero or less returns the input array itself rather than a new one.
		if (diameter <= 0)
			return image;
		int size = diameter * diameter;
		// Example: diameter 9 gives radius 4 and size 81, so the median is temp[40]. With an even
		// diameter such as 4, the shifts run from -2 to 1, so the window is off-centre.
		int radius = diameter / 2;
		int[] newPix = new int[w * h];
		// temp is reused for every pixel; all size slots are overwritten before each sort.
		int[] temp = new int[size];
		int xShift, yShift, i, j, y, x, r;
		for (y = 0; y < h; y++) {
			for (x = 0; x < w; x++) {
				if (x < radius || (x >= w - radius) || y < radius
						|| (y >= h - radius)) {
					// The non-edited parts still retain their original values
					r = image[y * w + x];
				} else {
					// Take the median of the surrounding pixels
					for (i = 0; i < diameter; i++) {
						for (j = 0; j < diameter; j++) {
							// i drives the x offset and j the y offset; the fill order is
							// irrelevant because temp is sorted.
							xShift = i - radius;
							yShift = j - radius;
							// Get surrounding pixels
							temp[i * diameter + j] = image[(y + yShift) * w + x + xShift];
						}
					}
					// Median
					Arrays.sort(temp);
					// For an odd size this is the exact middle; for an even size it is the upper
					// of the two middle values.
					r = temp[size / 2];
				}
				newPix[y * w + x] = r;
			}
		}
		return newPix;
	}

	public int[][] filterMedian(int[][] image) {
		int h = image.length;
		int w = image[0].length;
		int[] data = ImageArrayUtils.arrayTo1D(image);
		return ImageArrayUtils.arrayTo2D(filterMedian(data, w, h), w, h);
	}

	public static void main(String[] args) {
		int window = 9;
		String orgImage = "F:\\Temp\\Original-Part\\000183744-20141027-US-1-8.tif";
		String dstImage = "F:/Temp/Median/output-1.jpg";

		MedianFilter filter = new MedianFilter(window);
		/*********** 1D Array ************/
		BufferedImage bi = ImageIOUtils.readImage(orgImage);
		int[] input1 = ImageArrayUtils.imageToArray1D(bi);
		int[] output1 = filter.filterMedian(input1, bi.getWidth(), bi.getHeight());
		ImageIOUtils.writeImage(dstImage, "jpg", output1, bi.getWidth());

		/*********** 2D Array ************/
		dstImage = "F:/Temp/Median/output-2.jpg";
		int[][] input2 = ImageArrayUtils.imageToArray2D(bi);
		int[][] output2 = filter.filterMedian(input2);
		ImageIOUtils.writeImage(dstImage, "jpg", output2);

		System.out.println("Test Done!");
	}
}
