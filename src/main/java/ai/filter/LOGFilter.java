/*
 * Builds square Laplacian-of-Gaussian kernels and convolves int images with them through the
 * inherited conv2.
 */
package ai.filter;

/**
 * Implementation of Laplacian of Gaussian filter
 */
public class LOGFilter extends ConvolveFilter {

	/**
	 * Generate laplacian of gaussian kernel.
	 */
	public double[][] laplacianOfGaussian(int n, double sigma) {
		/*
		 * a gaussian kernel from matlab with default sigma
		 */
		double sigmaX = sigma > 0 ? sigma : ((n - 1) * 0.5 - 1) * 0.3 + 0.8;
		double sigma2 = sigmaX * sigmaX;
		double sigma4 = sigma2 * sigma2;
		double[][] kernel = new double[n][n];
		double sum1 = 0, sum = 0;
		double[][] tmp = new double[n][n];

		// This first pass sums the unnormalised Gaussian so that the second pass can scale it to a
		// total of 1.
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				double x = i - (n - 1) * 0.5;
				double y = j - (n - 1) * 0.5;
				double t = Math.exp(-(x * x + y * y) / sigma2 / 2);
				tmp[i][j] = t;
				sum1 += t;
			}
		}

		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				double x = i - (n - 1) * 0.5;
				double y = j - (n - 1) * 0.5;
				// Each weight is (r² − 2σ²)/σ⁴ times the normalised Gaussian, which is negative
				// near the centre and positive beyond r = σ√2.
				double t = (x * x + y * y - 2 * sigma2) / sigma4 * tmp[i][j]
						/ sum1;
				kernel[i][j] = t;
				sum += t;
			}
		}

		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				// Subtracting the mean weight makes the kernel sum to zero, so flat regions give
				// zero response.
				kernel[i][j] -= sum / n / n;
			}
		}
		return kernel;
	}

	public int[] filt(int[] image, int width, int radius, double sigma) {
		// radius is passed on as the kernel side length n; borders are reflected.
		double[][] kernel = laplacianOfGaussian(radius, sigma);
		return conv2(image, width, kernel, REFLECT);
	}
}
