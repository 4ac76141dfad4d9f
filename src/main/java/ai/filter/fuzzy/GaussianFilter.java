package ai.filter.fuzzy;

import ai.filter.ConvolveFilter;
import ai.utils.ShapeUtils;
import ai.utils.image.ImageArrayUtils;
import ai.utils.image.ImageIOUtils;

import java.awt.image.BufferedImage;

/**
 * The Gaussian filter
 */
public class GaussianFilter extends ConvolveFilter {
	protected int n;
	protected double sigma;

	public GaussianFilter(int size) {
		this.n = size;
		// Integer division: size 5 gives sigma 2.0. Size 1 gives 0, which makes gaussianKernel use
		// its fallback sigma.
		this.sigma = size / 2;
	}

	public GaussianFilter(int size, double sigma) {
		this.n = size;
		this.sigma = sigma;
	}

	/*** 
	 * Calculate Gaussian kernel 
	 *  
	 * The 3-sigma rule 
	 * 1 sigma = 68.27%  2 sigma = 95.45%  3 sigma = 99.73%
	 *  
	 * Since Gaussian curve distribution in 3 sigma covering 99% of the information, 
	 * So the general size Z array 3 sigma + 1,
	 * But in practice generally only need to consider 3 sigma width of the entire domain. 
	 * In three sigma outside of domain and power is small to ignore. 
	 * For even size Z arrays, disregard the population points. 
	 * Such as sigma = 1.0 Z array size should be an odd number >= 3 * sigma + 1 
	 */
	public double[] gaussianKernel() {
		int i;
		// Fallback for sigma of 0 or less. For n=5 it gives ((4*0.5)-1)*0.3+0.8 = 1.1.
		double sigmaX = sigma > 0 ? sigma : ((n - 1) * 0.5 - 1) * 0.3 + 0.8;
		double scale2X = -0.5 / (sigmaX * sigmaX);
		double x, t, sum = 0;
		double[] kernel = new double[n];
		// First, compute every value of normal distribution and save to array
		for (i = 0; i < n; i++) {
			// Centres the kernel: n=5 gives x from -2 to 2. An even n gives half offsets such as
			// -1.5..1.5.
			x = i - (n - 1) * 0.5;
			t = Math.exp(scale2X * x * x);
			kernel[i] = t;
			sum += t;
		}
		// After calculating the original data, it is necessary to normalize
		for (i = 0; i < n; i++)
			kernel[i] /= sum;

		return kernel;
	}

	public int[] filterGaussianBlur(int[] image, int w, int h) {
		// Y Kernel if equals to X, then filtered image will be blur
		double[] kernel = gaussianKernel();
		// The same 1D kernel is used for both directions, giving a symmetric 2D blur.
		return conv2(image, w, kernel, kernel, REFLECT);
	}

	public double[] filterGaussianBlur(double[] image, int w, int h) {
		// Y Kernel if equals to X, then filtered image will be blur
		double[] kernel = gaussianKernel();
		return conv2(image, w, kernel, kernel, REFLECT);
	}

	public int[][] filterGaussianBlur(int[][] image) {
		int h = image.length;
		// Requires at least one row. Width is taken from the first row.
		int w = image[0].length;
		int[] blur = ImageArrayUtils.arrayTo1D(image);
		return ImageArrayUtils.arrayTo2D(filterGaussianBlur(blur, w, h), w, h);
	}

	public double[][] filterGaussianBlur(double[][] image) {
		int h = image.length;
		int w = image[0].length;
		double[] blur = ShapeUtils.to1D(image);
		return ShapeUtils.to2D(filterGaussianBlur(blur, w, h), w);
	}

	public static void main(String[] args) {
		// Passed as the kernel length n, not a true radius: 5 gives 5 taps.
		int radius = 5;
		String orgImage = "./c.jpg";
		String dstImage = "./d.jpg";

		GaussianFilter filter = new GaussianFilter(radius);
		/*********** 1D Array ************/
		BufferedImage bi = ImageIOUtils.readImage(orgImage);
		int[] input1 = ImageArrayUtils.imageToArray1D(bi);
		int[] output1 = filter.filterGaussianBlur(input1, bi.getWidth(), bi.getHeight());
		ImageIOUtils.writeImage(dstImage, "jpg", output1, bi.getWidth());
		/******************************/

		/*********** 2D Array ************/
		dstImage = "./e.jpg";
		int[][] input2 = ImageArrayUtils.imageToArray2D(bi);
		int[][] output2 = filter.filterGaussianBlur(input2);
		ImageIOUtils.writeImage(dstImage, "jpg", output2);
		/******************************/

		System.out.println("Test Done!");
	}
}
