package ai.filter.pass;

import ai.bp.utils.IDGraph;
import ai.calc.filter.FFT;
import ai.filter.AiGlobalFilter;

import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

public class FFTFilter {
	/**
	 * The debug flags are set once, at class load, from AiGlobalFilter._DEBUG_LEVEL. Level 1
	 * writes spectrum dumps; level 2 also lets main write the filtered data.
	 */
	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	static {
		if (AiGlobalFilter._DEBUG_LEVEL >= 2) {
			_DEBUG_2 = true;
		}
		if (AiGlobalFilter._DEBUG_LEVEL >= 1) {
			_DEBUG_1 = true;
		}
	}
	private static String _DEBUG_DIR = "D:/Test/debug";
	private static String _DEBUG_FREQ = "tmp_freq";
	private static String _DEBUG_DATA = "tmp_inverse";
	/**
	 * This counter is static and shared by all instances. It numbers the spectrum dump files, one
	 * file per high-pass call while debugging.
	 */
	private static int totalCount = 1;

	private double sampleFreq = 125.0;
	private double threshold = 50.0;
	private double thresholdH;

	/**
	 * FFT 高通滤波
	 * 
	 * @param data
	 *            原始数据
	 * @param sample
	 *            原始数据的采样频率
	 * @param filter
	 *            截止频率
	 * @return 滤低频后的数据
	 */
	public double[] fftFilter(double[] data, double sample, double filter) {
		// A negative argument keeps the previous value, starting at 125 Hz and 50 Hz. An accepted
		// value is stored and persists for later calls.
		if (sample >= 0.0D) {
			this.sampleFreq = sample;
		}
		if (filter >= 0.0D) {
			this.threshold = filter;
		}
		int N = idlize(data.length);// 真正的采样数量
		double Fs = this.sampleFreq;// 原始数据采样频率

		// copyOfRange pads with zeros when N is larger than data.length.
		double[] input = Arrays.copyOfRange(data, 0, N);
		double[] result = new double[N];

		FFT fft = new FFT(input.length);
		Complex[] resultFreq = fft.transform(input, TransformType.FORWARD);
		if (_DEBUG_1) {
			double[] tmpAbs = new double[resultFreq.length];
			for (int n = 0; n < tmpAbs.length; n++) {
				tmpAbs[n] = resultFreq[n].abs();
			}
			String freqDataName = _DEBUG_DIR + "/" + _DEBUG_FREQ + "_"
					+ (totalCount++) + ".txt";
			writeTextFile(tmpAbs, freqDataName);
		}
		// Bin n holds n * Fs / N Hz, so bin 0, the mean, is cleared too. With Fs=200 and N=256, a
		// 50 Hz cutoff clears bins 0 to 63, so pos=63.
		int pos = 0;
		for (int n = 0; n < N; n++) {
			double Fn = n * Fs / N;
			if (Fn < this.threshold) {
				resultFreq[n] = resultFreq[n].multiply(0);
				pos = n;
			}
		}

		// This clears the mirror bins N-1 down to N-pos (255 to 193 in the example above), so the
		// spectrum stays symmetric.
		for (int n = 0; n < pos; n++) {
			resultFreq[(N - 1 - n)] = resultFreq[(N - 1 - n)].multiply(0);
		}

		Complex[] resultInverse = fft.transform(resultFreq,
				TransformType.INVERSE);
		// The spectrum is symmetric, so the inverse is real and keeps the sign of the data.
		for (int n = 0; n < result.length; n++)
			result[n] = resultInverse[n].getReal();
		return result;
	}

	/**
	 * FFT 带通滤波
	 * 
	 * @param data
	 *            原始数据
	 * @param sample
	 *            原始数据的采样频率
	 * @param low
	 *            下截止频率
	 * @param high
	 *            上截止频率
	 * @return 滤波后的数据
	 */
	public double[] fftFilter(double[] data, double sample, double low,
			double high) {
		// Invalid arguments return the input array itself, unfiltered. Fields already set by the
		// earlier checks stay changed.
		if (sample < 0.0D) {
			return data;
		}
		this.sampleFreq = sample;
		if (low < 0.0D) {
			return data;
		}
		this.threshold = low;
		if (high < 0.0D) {
			return data;
		}
		this.thresholdH = high;
		if (low > high) {
			return data;
		}
		int N = idlize(data.length);// 真正的采样数量
		double Fs = this.sampleFreq;// 原始数据采样频率

		double[] input = Arrays.copyOfRange(data, 0, N);
		double[] result = new double[N];

		// STANDARD normalisation scales the inverse by 1/N. This transformer rejects lengths that
		// are not a power of two.
		FastFourierTransformer fft = new FastFourierTransformer(
				DftNormalization.STANDARD);
		Complex[] resultFreq = fft.transform(input, TransformType.FORWARD);

		int pos = 0;
		int posH = -1;
		// Only the lower half of the spectrum is scanned here; its upper-half mirrors are cleared
		// below.
		for (int n = 0; n < N / 2; n++) {
			double Fn = n * Fs / N;
			if (Fn < this.threshold) {
				resultFreq[n] = resultFreq[n].multiply(0);
				pos = n;
			}
			if (Fn > this.thresholdH) {
				resultFreq[n] = resultFreq[n].multiply(0);
				if (posH < 0) {
					posH = n;
				}
			}
		}

		for (int n = 0; n < pos; n++) {
			resultFreq[(N - 1 - n)] = resultFreq[(N - 1 - n)].multiply(0);
		}

		// 没有高于上截止频率的分量时无需清除镜像部分
		if (posH >= 0) {
			// This clears the upper-half indices N/2 through N-posH.
			for (int n = N / 2; n >= posH; n--) {
				resultFreq[(N - n)] = resultFreq[(N - n)].multiply(0);
			}
		}

		Complex[] resultInverse = fft.transform(resultFreq,
				TransformType.INVERSE);
		for (int n = 0; n < result.length; n++)
			result[n] = resultInverse[n].getReal();
		return result;
	}

	private double[] generateDummy() {
		int N = 256;
		// The last element stays zero. 314.159 is 100π and 471.239 is 150π, multiplied by t.
		double[] data = new double[N + 1];
		for (int n = 0; n < N; n++) {
			double t = 1.0D * n / N;
			double a = 314.1592653589793D * t - 3.141592653589793D / 6.0D;
			double b = 471.23889803846896D * t + 3.141592653589793D / 2.0D;
			data[n] = (2.0D + 3.0D * Math.cos(a) + 1.5D * Math.cos(b));
		}
		return data;
	}

	private int idlize(int value) {
		return IDGraph.idlize(value, AiGlobalFilter.POWER_2_SEQUENCE);
	}

	private void writeTextFile(double[] data, String fileurl) {
		DecimalFormat df = new DecimalFormat("#####0.00000");// 格式化小数

		// An empty array throws here. An IOException is only printed, not rethrown.
		String textStr = df.format(data[0]);
		for (int n = 1; n < data.length; n++) {
			textStr = textStr + "," + df.format(data[n]);
		}

		try (FileWriter writer = new FileWriter(fileurl)) {
			writer.write(textStr);
			writer.write("\n");// 换行
			writer.flush();
		} catch (IOException e) {
			System.out.println("FileWriter IOException!");
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws Exception {
		double _SAMPLE_FEQURENCE = 200.0D;
		FFTFilter fft = new FFTFilter();
		double[] inData = fft.generateDummy();
		// Sample run with 200 Hz sampling and a 50 Hz cutoff.
		double[] outData = fft.fftFilter(inData, _SAMPLE_FEQURENCE, 50.0D);
		if (_DEBUG_2) {
			String destDataName = _DEBUG_DIR + "/" + _DEBUG_DATA + ".txt";
			fft.writeTextFile(outData, destDataName);
		}
	}

}
