/*
 * Convolves a 1-D signal with a kernel through the FFT. conv1d pads the signal at both ends with
 * pad1d in the chosen edge mode, then zero-extends signal and kernel to a power-of-two length m.
 * It multiplies their spectra, transforms again and reads back one value per input sample. pad1d's
 * CONSTANT mode fills with the shared static CONSTANT_VAL, and conv1d uses that mode for the
 * zero-extension too.
 */
package ai.calc.filter;

import ai.utils.ShapeUtils;

import java.util.Arrays;

/**
 * only for 1d situation.
 */
public class FCV {
	public static final int REFLECT = 1;
	public static final int CONSTANT = 2;
	public static final int NEAREST = 3;
	public static final int MIRROR = 4;
	/**
	 * Shared, writable fill value. conv1d also uses CONSTANT to extend both arrays to length m, so
	 * a nonzero value here changes those extensions as well.
	 */
	public static float CONSTANT_VAL = 0.0f;

	public static void main(String[] args) {
		double[] convolved = conv1d(new double[] { 1.0, 1.0, 1.0, 1.0, 1.0 },
				new double[] { 1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0 }, 2);
		System.out.println(Arrays.toString(convolved));
	}

	public static double[] conv1d(double[] x, double[] h, int mode) {
		// For kernel length k the left pad is ceil(k/2) - 1 and the right pad floor(k/2), e.g. 3
		// and 4 for k = 8, so the padded signal has length x.length + k - 1 (12 in main).
		int x_pad_size_left = (h.length / 2 + h.length % 2) - 1;
		int x_pad_size_right = h.length / 2;
		double[] x_padded = pad1d(x, x_pad_size_left, x_pad_size_right, mode);
		// m is the power of two strictly above the padded length: 12 gives 16, and an exact power
		// such as 16 gives 32. This keeps m from falling below either array length in the two
		// extensions below.
		int m = Integer.highestOneBit(x_padded.length) * 2;

		x_padded = pad1d(x_padded, 0, m - x_padded.length, CONSTANT);
		double[] h_padded = pad1d(h, 0, m - h.length, CONSTANT);
		double[] x_i_part = new double[m];
		double[] h_i_part = new double[m];

		FFT fft = new FFT(m);
		fft.fft(x_padded, x_i_part);
		fft.fft(h_padded, h_i_part);

		for (int i = 0; i < m; i++) {
			// complex multiplication of the two spectra.
			double temp = x_padded[i] * h_padded[i] - x_i_part[i] * h_i_part[i];
			// The new imaginary part still needs the old real part of x, so the new real part is
			// held in temp and stored only after this line.
			x_i_part[i] = x_i_part[i] * h_padded[i] + x_padded[i] * h_i_part[i];
			x_padded[i] = temp;
		}
		fft.fft(x_padded, x_i_part);
		double[] result = new double[x.length];
		for (int i = 0; i < x.length; i++) {
			// Walks the transformed array backwards from m + 1 - h.length (a 1-tap kernel starts at
			// m, which wraps to 0); with the main example
			// (m = 16, h.length 8), result[0] reads index 9 and result[4] reads index 5. Dividing
			// by m scales the second transform.
			result[i] = x_padded[(m - i + 1 - h.length) % m] / m;
		}
		return result;
	}

	/**
	 * Runs the same steps as the double overload once x is converted to double.
	 */
	public static double[] conv1d(int[] x, double[] h, int mode) {
		int x_pad_size_left = (h.length / 2 + h.length % 2) - 1;
		int x_pad_size_right = h.length / 2;
		double[] x_padded = pad1d(ShapeUtils.toDouble(x), x_pad_size_left,
				x_pad_size_right, mode);
		int m = Integer.highestOneBit(x_padded.length) * 2;

		x_padded = pad1d(x_padded, 0, m - x_padded.length, CONSTANT);
		double[] h_padded = pad1d(h, 0, m - h.length, CONSTANT);
		double[] x_i_part = new double[m];
		double[] h_i_part = new double[m];

		FFT fft = new FFT(m);
		fft.fft(x_padded, x_i_part);
		fft.fft(h_padded, h_i_part);

		for (int i = 0; i < m; i++) {
			// complex multiplication of the two spectra.
			double temp = x_padded[i] * h_padded[i] - x_i_part[i] * h_i_part[i];
			x_i_part[i] = x_i_part[i] * h_padded[i] + x_padded[i] * h_i_part[i];
			x_padded[i] = temp;
		}
		fft.fft(x_padded, x_i_part);
		double[] result = new double[x.length];
		for (int i = 0; i < x.length; i++) {
			result[i] = x_padded[(m - i + 1 - h.length) % m] / m;
		}
		return result;
	}

	public static double[] pad1d(double[] pixels, int pad_size1, int pad_size2,
			int mode) {
		double[] padded = new double[pixels.length + pad_size1 + pad_size2];
		int idx = 0;
		if (mode == REFLECT) {
			for (int i = 0; i < pad_size1; i++) {
				// REFLECT repeats the edge sample: with pad 2 the left side is pixels[1],
				// pixels[0], and the right side starts at the last sample. Pads larger than
				// pixels.length go out of range.
				padded[idx++] = pixels[pad_size1 - i - 1];
			}
			System.arraycopy(pixels, 0, padded, pad_size1, pixels.length);
			idx += pixels.length;
			for (int i = 0; i < pad_size2; i++) {
				padded[idx++] = pixels[pixels.length - 1 - i];
			}
			return padded;
		} else if (mode == CONSTANT) {
			for (int i = 0; i < pad_size1; i++) {
				padded[idx++] = CONSTANT_VAL;
			}
			System.arraycopy(pixels, 0, padded, pad_size1, pixels.length);
			idx += pixels.length;
			for (int i = 0; i < pad_size2; i++) {
				padded[idx++] = CONSTANT_VAL;
			}
			return padded;
		} else if (mode == MIRROR) {
			for (int i = 0; i < pad_size1; i++) {
				// MIRROR skips the edge sample: with pad 2 the left side is pixels[2], pixels[1],
				// and the right side starts at pixels[length - 2]. Pads must be below
				// pixels.length.
				padded[idx++] = pixels[pad_size1 - i];
			}
			System.arraycopy(pixels, 0, padded, pad_size1, pixels.length);
			idx += pixels.length;
			for (int i = 0; i < pad_size2; i++) {
				padded[idx++] = pixels[pixels.length - 2 - i];
			}
			return padded;
		} else if (mode == NEAREST) {
			for (int i = 0; i < pad_size1; i++) {
				padded[idx++] = pixels[0];
			}
			System.arraycopy(pixels, 0, padded, pad_size1, pixels.length);
			idx += pixels.length;
			for (int i = 0; i < pad_size2; i++) {
				padded[idx++] = pixels[pixels.length - 1];
			}
			return padded;
		}
		// Any other mode returns the new array as allocated, all zeros, without the input copied
		// in.
		return padded;
	}
}
