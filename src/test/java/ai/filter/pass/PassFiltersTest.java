/*
 * Tests CurveFilter's trimming, scaling and search for peaks and valleys, and FFTFilter's
 * high-pass and band-pass on sums of sines. sines adds unit sines sampled at rate fs, so with 256
 * samples at 128 Hz each FFT bin is 0.5 Hz wide and whole or half-hertz frequencies fall exactly
 * on bins. That is why the filtered output can match a pure sine within 1e-6.
 */
package ai.filter.pass;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PassFiltersTest {

	static double[] sines(int n, double fs, double... freqs) {
		double[] data = new double[n];
		for (int i = 0; i < n; i++)
			for (double f : freqs)
				data[i] += Math.sin(2 * Math.PI * f * i / fs);
		return data;
	}

	@Test
	void curveTrimAndScale() {
		// trim(data, 2, 3) drops 2 values from the front and 3 from the end, leaving 10 - 5 = 5.
		assertArrayEquals(new double[] { 2, 3, 4, 5, 6 },
				CurveFilter.trim(new double[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }, 2, 3), 0);
		double[] data = { 2, 4, 6 };
		// Min-max scaling to 0..1 maps 2, 4, 6 and -6, -4, -2 alike to 0, 0.5, 1.
		assertArrayEquals(new double[] { 0, 0.5, 1 }, CurveFilter.scale(data, 0, 1), 1e-12);
		assertArrayEquals(new double[] { 0, 0.5, 1 }, CurveFilter.scale(new double[] { -6, -4, -2 }, 0, 1), 1e-12);
		// data is passed again after the first call, so these checks also rely on scale leaving
		// its input as 2, 4, 6.
		assertArrayEquals(new double[] { 1, 2, 3 }, CurveFilter.scale(data, 1), 1e-12);
		assertArrayEquals(new double[] { 1, 2, 3 }, CurveFilter.scale(data, 2, 4, 2.0), 1e-12);
		assertArrayEquals(new double[] { 0, 0.25, 0.5 }, CurveFilter.scale(data, 1, 2, new double[] { 0, 1 }), 1e-12);
		assertArrayEquals(new double[] { 0, 0.5, 1 }, CurveFilter.scale(data, new double[] { 0, 1 }), 1e-12);
	}

	@Test
	void curvePeaksAndValleysFollowTheWave() {
		// period 20: peaks at 5, 25, 45 ..., valleys at 15, 35, 55 ...
		double[] wave = sines(100, 20, 1);
		Integer[] peaks = CurveFilter.peakPoints(wave, 3, 5);
		Integer[] valleys = CurveFilter.valleyPoints(wave, 3, 5);
		assertTrue(peaks.length >= 3 && valleys.length >= 3);
		for (int p : peaks)
			assertTrue(wave[p] > 0.9, "peak at " + p);
		for (int v : valleys)
			assertTrue(wave[v] < -0.9, "valley at " + v);
		Integer[][] pairs = CurveFilter.pointsPeakValley(wave, 3, 5);
		// Each pair is a peak followed by a later valley.
		for (Integer[] pair : pairs) {
			assertTrue(wave[pair[0]] > 0.9 && wave[pair[1]] < -0.9);
			assertTrue(pair[0] < pair[1]);
		}
		// the same wave below zero
		double[] low = wave.clone();
		for (int i = 0; i < low.length; i++)
			low[i] -= 5;
		// Shifting the whole wave down by 5 must not move any peak, valley or pair, so detection
		// does not depend on the sign of the values.
		assertArrayEquals(peaks, CurveFilter.peakPoints(low, 3, 5));
		assertArrayEquals(valleys, CurveFilter.valleyPoints(low, 3, 5));
		assertArrayEquals(pairs, CurveFilter.pointsPeakValley(low, 3, 5));
		// the mid level takes the lowest value from the last sample
		double[] spiky = wave.clone();
		spiky[99] = -3;
		spiky[5] = 3;
		assertArrayEquals(peaks, CurveFilter.peakPoints(spiky, 3, 5));
		// too few mid-level crossings give no pairs
		assertEquals(0, CurveFilter.pointsPeakValley(new double[] { 1, 1, 1 }, 3, 5).length);
	}

	@Test
	void fftHighPassKeepsTheFastSine() {
		double[] data = sines(256, 128, 2, 40);
		double[] fast = sines(256, 128, 40);
		// 2 Hz lies below the 20 Hz cutoff and is removed, while 40 Hz passes unchanged.
		double[] out = new FFTFilter().fftFilter(data, 128, 20);
		for (int i = 0; i < 256; i++)
			assertEquals(fast[i], out[i], 1e-6);
		// 257 samples are cut to 256
		assertEquals(256, new FFTFilter().fftFilter(sines(257, 128, 2), 128, 20).length);
	}

	@Test
	void fftBandPassKeepsTheMiddleSineAndRejectsBadBands() {
		// 30.5 Hz is the first bin above the band
		double[] data = sines(256, 128, 2, 20, 30.5, 50);
		double[] mid = sines(256, 128, 20);
		FFTFilter filter = new FFTFilter();
		// The band 10..30 keeps only the 20 Hz sine and drops 2, 30.5 and 50 Hz.
		double[] out = filter.fftFilter(data, 128, 10, 30);
		for (int i = 0; i < 256; i++)
			assertEquals(mid[i], out[i], 1e-6);
		// A reversed band or a negative sample rate returns the very same input array, not a
		// filtered copy.
		assertSame(data, filter.fftFilter(data, 128, 30, 10));
		assertSame(data, filter.fftFilter(data, -1, 10, 30));
	}
}
