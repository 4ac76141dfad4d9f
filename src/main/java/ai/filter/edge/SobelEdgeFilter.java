package ai.filter.edge;

import ai.filter.ConvolveFilter;
import ai.utils.ShapeUtils;
import ai.utils.image.ImageArrayUtils;
import ai.utils.image.ImageIOUtils;

import java.awt.image.BufferedImage;

/**
 * Sobel Edge Detection
 * 
 * <pre>
 * -1  0  1       1  2  1
 * -2  0  2       0  0  0
 * -1  0  1      -1  -2 -1
 * Gx(Horizontal)   Gy(Vertical)
 * 
 * L = sqrt(Gx^2 + Gy^2)
 * </pre>
 * 
 * 
 */
public class SobelEdgeFilter extends ConvolveFilter {
	/**
	 * These fields are overwritten on every filter or calcGradient call, so an instance holds only
	 * the last image's state.
	 */
	public int width;
	public int height;
	public int[] grayData;
	public int size;
	/**
	 * Negative means output the scaled magnitude. Zero or more means binarize against this value
	 * on the 0..255 scale.
	 */
	public int gradientThreshold = -1;

	public SobelEdgeFilter(int threshold) {
		this.gradientThreshold = threshold;
	}

	/**
	 * Separable factors of the Sobel Y kernel: difference {1,0,-1} and smoothing {1,2,1}.
	 */
	public double[][] sobelYKernel() {
		return new double[][] { { 1, 0, -1 }, { 1, 2, 1 } };
	}

	/**
	 * Separable factors of the Sobel X kernel: smoothing {1,2,1} and difference {-1,0,1}.
	 */
	public double[][] sobelXKernel() {
		return new double[][] { { 1, 2, 1 }, { -1, 0, 1 } };
	}

	public double[] gradient(int[] img, int width) {
		double[][] kx = sobelXKernel();
		double[][] ky = sobelYKernel();
		// Element [1] and then element [0] of each kernel pair go to conv2, in the same order for
		// X and Y.
		int[] gradientx = conv2(img, width, kx[1], kx[0], REFLECT);
		int[] gradienty = conv2(img, width, ky[1], ky[0], REFLECT);
		double[] mag = new double[img.length];
		for (int i = 0; i < img.length; i++) {
			// The sign of each component drops out here, so flipping a kernel's sign leaves the
			// magnitude unchanged.
			mag[i] = Math.sqrt(gradientx[i] * gradientx[i]
					+ gradienty[i] * gradienty[i]);
		}
		return mag;
	}

	public int[] filterSobelEdge(int[] image, int w, int h) {
		BufferedImage bi = ImageArrayUtils.array1dToImage(image, w, h);
		BufferedImage output = filter(bi);
		return ImageArrayUtils.imageToArray1D(output);
	}

	public int[][] filterSobelEdge(int[][] image) {
		BufferedImage bi = ImageArrayUtils.array2dToImage(image);
		BufferedImage output = filter(bi);
		return ImageArrayUtils.imageToArray2D(output);
	}

	private BufferedImage filter(BufferedImage bi) {
		height = bi.getHeight();
		width = bi.getWidth();
		size = width * height;
		int[] gradient = calcGradient(ImageArrayUtils.imageToArray1D(bi), height, width,
				gradientThreshold);
		return ShapeUtils.createImage(gradient, width);
	}

	public int[] calcGradient(int[] data, int height, int width, int threshold) {
		this.grayData = data;
		this.size = width * height;
		this.height = height;
		this.width = width;

		int[] result = new int[data.length];
		double[] gradient = gradient(data, width);
		// In order to display the image, traverse all pixel values, get the maximum pixel value
		double maxGradient = gradient[0];
		for (int i = 1; i < gradient.length; i++) {
			if (gradient[i] > maxGradient)
				maxGradient = gradient[i];
		}
		// scale as factor to map the value to 0~255
		double scaleFactor = 255.0f / maxGradient;

		if (threshold >= 0) {
			// Here we override the gradient strength `gradient[y * width + x]`
			// use binarized image
			for (int y = 1; y < height - 1; y++) {
				for (int x = 1; x < width - 1; x++) {
					// The threshold is compared against the scaled value, not the raw magnitude.
					if (Math.round(scaleFactor * gradient[y * width + x]) >= threshold) {
						// white area
						gradient[y * width + x] = 255.0f;
					} else {
						// black area
						gradient[y * width + x] = 0;
					}
					result[y * width + x] = (int) gradient[y * width + x];
				}
			}
			return result;
		}

		// Here, the scaled gradient value becomes the output pixel
		for (int y = 1; y < height - 1; y++) {
			for (int x = 1; x < width - 1; x++) {
				gradient[y * width + x] = (float) (gradient[y * width + x]
						* scaleFactor);
				result[y * width + x] = (int) gradient[y * width + x];
			}
		}
		return result;
	}

	public static void main(String[] args) {
		String orgImage = "./c.jpg";
		String dstImage1 = "./output1.jpg";
		String dstImage2 = "./output2.jpg";

		// filtered threshold default to -1 as no threshold 
		// which means not to use just black and white pixels for the mask
		// if a value zero or a positive number, then it use this threshold
		SobelEdgeFilter filter = new SobelEdgeFilter(-1);

		/*********** 1D Array ************/
		BufferedImage bi = ImageIOUtils.readImage(orgImage);
		int[] data1 = ImageArrayUtils.imageToArray1D(bi);
		int[] output1 = filter.filterSobelEdge(data1, bi.getWidth(), bi.getHeight());
		ImageIOUtils.writeImage(dstImage1, "jpg", output1, bi.getWidth());

		/******************************/

		/*********** 2D Array ************/
		int[][] data2 = ImageArrayUtils.imageToArray2D(bi);
		int[][] output2 = filter.filterSobelEdge(data2);
		ImageIOUtils.writeImage(dstImage2, "jpg", output2);
		System.out.println("Test done!!");
	}

	/**
	 * Calculate the gradient
	 */
	private static class GradientM {
		private int[] grayData;
		private int width;
		private int height;
		private int size;

		public GradientM(int[] grayData, int width, int height) {
			this.grayData = grayData;
			this.width = width;
			this.height = height;
			this.size = width * height;
		}

		public int getGrayPoint(int x, int y) {
			return grayData[y * width + x];
		}

		/**
		 * Calculate the Magnitude(size) of gray at each point
		 */
		protected float[] gradientM() {
			float[] mag = new float[size];
			// x and y start at 1 and stop one short of the edge, so every neighbour read stays in
			// range. Border entries stay 0.
			for (int y = 1; y < height - 1; y++) {
				for (int x = 1; x < width - 1; x++) {
					int gx = GradientX(x, y);
					int gy = GradientY(x, y);
					mag[y * width + x] = (float) Math.sqrt(gx * gx + gy * gy);
				}
			}
			return mag;
		}

		/**
		 * Calculate gradient at x (horizontal direction) 
		 * <pre>
		 * 1 0 -1
		 * 2 0 -2
		 * 1 0 -1
		 * </pre>
		 */
		protected final int GradientX(int x, int y) {
			// Left column minus right column, the opposite sign of the class header. Magnitude is
			// unaffected.
			return this.getGrayPoint(x - 1, y - 1) + 2
					* getGrayPoint(x - 1, y) + getGrayPoint(x - 1, y + 1)
					- getGrayPoint(x + 1, y - 1) - 2 * getGrayPoint(x + 1, y)
					- getGrayPoint(x + 1, y + 1);
		}

		/**
		 * Calculate gradient at y (vertical direction)
		 * <pre>
		 *  1  2  1
		 *  0  0  0
		 * -1 -2 -1
		 * </pre>
		 */
		protected final int GradientY(int x, int y) {
			return this.getGrayPoint(x - 1, y - 1) + 2
					* getGrayPoint(x, y - 1) + getGrayPoint(x + 1, y - 1)
					- getGrayPoint(x - 1, y + 1) - 2 * getGrayPoint(x, y + 1)
					- getGrayPoint(x + 1, y + 1);
		}

		/**
		 * Calculate gradient at x
		 * 
		 * <pre>
		 *  1,  0
		 *  0, -1
		 * </pre>
		 */
		protected final int GradientXX(int x, int y) {
			// Diagonal difference. It reads x+1 and y+1, so the caller must keep x < width-1 and y
			// < height-1.
			return this.getGrayPoint(x, y) - getGrayPoint(x + 1, y + 1);
		}

		/**
		 * Calculate gradient at y
		 * 
		 * <pre>
		 *  0,  1
		 * -1,  0
		 * </pre>
		 */
		protected final int GradientYY(int x, int y) {
			return this.getGrayPoint(x + 1, y) - getGrayPoint(x, y + 1);
		}

		public final int clamp(int value) {
			// Limits to 0..255, e.g. -3 becomes 0 and 300 becomes 255.
			return (value < 0) ? 0 : ((value > 0xff) ? 0xff : value);
		}
	}

}
