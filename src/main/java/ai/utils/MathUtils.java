/*
 * Vector helpers.
 */
package ai.utils;

public class MathUtils {

	/**
	 * Euclidean distance of two vectors of the same length.
	 */
	public static double distance(double[] a, double[] b) {
		double sum = 0;
		// Loops over a's length, so (0, 0) and (3, 4) give 5.
		for (int i = 0; i < a.length; i++) {
			sum += (a[i] - b[i]) * (a[i] - b[i]);
		}
		return Math.sqrt(sum);
	}
}
