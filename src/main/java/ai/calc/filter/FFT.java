/*
 * Wraps the commons-math Fourier transformer so that a caller can transform a pair of real and
 * imaginary arrays in place.
 */
package ai.calc.filter;

import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

/**
 * Fast Fourier transform of a power-of-two length, with STANDARD normalisation: the forward
 * transform is unscaled and the inverse divides by the length.
 */
public class FFT extends FastFourierTransformer {
	private static final long serialVersionUID = 1L;

	/**
	 * @param n
	 *            the transform length, a power of two; the arrays given carry it.
	 */
	public FFT(int n) {
		super(DftNormalization.STANDARD);
	}

	/**
	 * In-place forward DFT, unnormalised: re and im hold the signal and receive its spectrum.
	 */
	public void fft(double[] re, double[] im) {
		// The two arrays go in by reference, so the spectrum lands in the caller's re and im. They
		// must have the same power-of-two length, or the library throws.
		transformInPlace(new double[][] { re, im }, DftNormalization.STANDARD,
				TransformType.FORWARD);
	}
}
