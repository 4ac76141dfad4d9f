package ai.filter.pass;

import ai.filter.AiGlobalFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static helpers for 1D curves: trimming, rescaling, and finding peaks and valleys around
 * crossings of the curve's mid level.
 */
public class CurveFilter {

	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;
	private static boolean _DEBUG_4 = false;

	static {
		// Levels are cumulative: level 4 turns on all four flags, level 1 only _DEBUG_1. The flags
		// are fixed when the class loads.
		if (AiGlobalFilter._DEBUG_LEVEL >= 4) {
			_DEBUG_4 = true;
		}
		if (AiGlobalFilter._DEBUG_LEVEL >= 3) {
			_DEBUG_3 = true;
		}

		if (AiGlobalFilter._DEBUG_LEVEL >= 2) {
			_DEBUG_2 = true;
		}

		if (AiGlobalFilter._DEBUG_LEVEL >= 1) {
			_DEBUG_1 = true;
		}
	}

	// scaling factor -- setting the base-height pulse
	private static final int _BASE_HIGH = 1, _BASE_LOW = 0;

	// flag to switch different approach for "Scale"
	private static int _APPROACH_SCALE = AiGlobalFilter.SCALE_DEFAULT;

	/**
	 * Trim the curve (first N items + last N items).
	 *
	 * @param data   Raw curve data (1D array)
	 * @param leftN  Number of N in 1st items
	 * @param rightN Number of N in last items
	 * @return The 1D double array as result.
	 */
	public static double[] trim(double[] data, int leftN, int rightN) {
		double[] result = null;

		// Keeps indices leftN to length-rightN-1: length 10, leftN 2, rightN 3 gives the 5 items
		// at 2..6. If leftN+rightN exceeds the length, copyOfRange throws
		// IllegalArgumentException.
		int from = leftN;
		int to = data.length - rightN;
		result = Arrays.copyOfRange(data, from, to);

		return result;
	}
	/**
	 * Rescale the curve by (minR, maxR).<br>
	 * Which are Base-Low (i.e. 0.1 sec), Base-Height (i.e. 1-2 Amp).
	 *
	 * @param data     Raw curve data (1D array)
	 * @param minR     Base-low Pulse
	 * @param maxR     Base-high Pulse
	 * @return The 1D double[] as result.
	 */
	public static double[] scale(double[] data, double minR, double maxR) {
		int len = data.length;
		double[] result = new double[len];
		double max_pulse = -Double.MAX_VALUE;
		double min_pulse = Double.MAX_VALUE;
		// step 1: define the MAX, MIN
		for (int k = 0; k < len; k++) {
			if (data[k] > max_pulse) {
				max_pulse = data[k];
			}
			if (data[k] < min_pulse) {
				min_pulse = data[k];
			}
		}
		// step 2: apply the scale
		double factor = (maxR - minR) * 1.0 / (max_pulse - min_pulse);
		// Maps the minimum onto minR and the maximum onto maxR: {2, 4, 6} with minR 0 and maxR 1
		// gives factor 0.25 and {0, 0.5, 1}. Needs two distinct values, or the divisor is zero.
		for (int k = 0; k < len; k++) {
			result[k] = (data[k] - min_pulse) * factor + minR;
		}
		return result;
	}
	/**
	 * Rescale the curve by (curREF/baseREF, basePulses) .<br>
	 * Which are Curve-Low/High (i.e. 733/816 Mhz) + Base-Low/Height (i.e. 0.9-1 Amp)
	 *
	 * @param data        Raw curve data (1D array)
	 * @param curREF      Curve-Low Value
	 * @param baseREF     Curve-High Value
	 * @param basePulses  Set of Base-low Pulse + Base-High Pulse
	 * @return The 1D double[] as result.
	 */
	public static double[] scale(double[] data, double curREF, double baseREF, double[] basePulses) {
		int len = data.length;
		double[] result = null;
		if (_DEBUG_4) System.out.println("[DEBUG-4]" + "curREF/baseREF @" + "scale()" + " as " + curREF + "/" + baseREF + "with data length : " + len);
		// Any _APPROACH_SCALE other than SCALE_AS_BOTTOM or SCALE_AS_RANGE returns null.
		switch (_APPROACH_SCALE) {
			case AiGlobalFilter.SCALE_AS_BOTTOM:
				result = scale(data, curREF, baseREF, basePulses[0]);
				break;
			case AiGlobalFilter.SCALE_AS_RANGE:
				// Maps into [basePulses[0], basePulses[1]], then multiplies by curREF/baseREF:
				// with range 0..1, curREF 1 and baseREF 2, the top value becomes 0.5.
				double factor = (curREF) / (baseREF);
				result = scale(data, basePulses[0], basePulses[1]);
				for (int k = 0; k < len; k++) {
					result[k] = result[k] * factor;
				}
		}
		return result;
	}
	/**
	 * Rescale the curve by (curREF/baseREF, basePulse) .<br>
	 * Which are Curve-Low/High (i.e. 733/816 Mhz) + base-height(i.e. 1-2 Amp)
	 *
	 * @param data       Raw curve data (1D array)
	 * @param curREF     Curve-Low Value
	 * @param baseREF    Curve-High Value
	 * @param basePulse  Base-height Pulse
	 * @return The 1D double[] as result.
	 */
	public static double[] scale(double[] data, double curREF, double baseREF, double basePulse) {
		int len = data.length;
		double[] result = new double[len];
		double downPulseREF = curREF / baseREF * basePulse;
		double max_pulse = Double.MIN_VALUE;
		double min_pulse = Double.MAX_VALUE;
		// step 1: define the MAX, MIN
		for (int k = 0; k < len; k++) {
			if (data[k] > max_pulse) {
				max_pulse = data[k];
			}
			if (data[k] < min_pulse) {
				min_pulse = data[k];
			}
		}
		//step 2: apply the scale (while keep base-height as 1 or 2 Amp)
		for (int k = 0; k < len; k++) {
			// Divides by the curve minimum, so the minimum lands on downPulseREF: curREF 2,
			// baseREF 4, basePulse 2 give 1, and {2, 4} becomes {1, 2}.
			result[k] = data[k] / min_pulse * downPulseREF;
		}
		return result;
	}
	/**
	 * Rescale the curve by a set of parameters.<br>
	 * It may be (minR, maxR), (bottomPulse), based on approach settings.
	 *
	 * @param data        Raw curve data (1D array)
	 * @param basePulses  Set of Base-low Pulse + Base-High Pulse
	 * @return The 1D double[] as result.
	 */
	public static double[] scale(double[] data, double[] basePulses) {
		int len = data.length;
		double[] result = null;
		if (_DEBUG_4) System.out.println("[DEBUG-4]" + "simple @" + "scale()" + " with data length : " + len);

		switch (_APPROACH_SCALE) {
			case AiGlobalFilter.SCALE_AS_BOTTOM:
				// SCALE_AS_BOTTOM reads only basePulses[0]; SCALE_AS_RANGE needs both elements.
				result = scale(data, basePulses[0]);
				break;
			case AiGlobalFilter.SCALE_AS_RANGE:
				result = scale(data, basePulses[0], basePulses[1]);
		}
		return result;
	}
	/**
	 * Rescale the curve by (bottomPulse)<br>
	 * Which is Base-height (i.e. 1-2 Amp)<br>
	 * Do not move the caution line.
	 *
	 * @param data         Raw curve data (1D array)
	 * @param bottomPulse  Base-height Pulse
	 * @return The 1D double[] as result.
	 */
	public static double[] scale(double[] data, double bottomPulse) {
		int len = data.length;
		double[] result = new double[len];
		double max_pulse = Double.MIN_VALUE;
		double min_pulse = Double.MAX_VALUE;
		// step 1: define the MAX, MIN
		for (int k = 0; k < len; k++) {
			if (data[k] > max_pulse) {
				max_pulse = data[k];
			}
			if (data[k] < min_pulse) {
				min_pulse = data[k];
			}
		}
		//step 2: apply the scale
		for (int k = 0; k < len; k++) {
			// Ratios between samples are kept and the minimum becomes bottomPulse: {2, 4, 6} with
			// bottomPulse 1 gives {1, 2, 3}.
			result[k] = data[k] / min_pulse * bottomPulse;
		}
		return result;
	}
	/**
	 * Find the key points (a-b) in the trends.
	 *
	 * @param data     Raw curve data (1D array)
	 * @return a set of key points in an 1D array.
	 */
	private static Integer[] medianPoints(double[] data) {
		int len = data.length;
		List<Integer> resultList = new ArrayList<Integer>();
		double max = -Double.MAX_VALUE;
		double min = Double.MAX_VALUE;
		//calculate the median
		for (int k = 0; k < len; k++) {
			if (data[k] > max) max = data[k];
			if (data[k] < min) min = data[k];
		}
		// The midpoint of the observed max and min, not a statistical median.
		double median = (max + min) / 2.0;
		//calculate the median-point no 2
		for (int k = 0; k < len - 1; k++) {
			// Index k is recorded when data[k] is within 0.001 of the midpoint, or when the step
			// from k to k+1 crosses it; a crossing is reported at the sample before it.
			if (Math.abs(data[k] - median) < 0.001) resultList.add(k);
			else if (data[k] > median && data[k + 1] < median) {
				resultList.add(k);
			} else if (data[k] < median && data[k + 1] > median) {
				resultList.add(k);
			}
		}
		//expose the result
		Integer[] result = resultList.toArray(new Integer[resultList.size()]);
		return result;

	}
	/**
	 * Find the peak points (a-b) in the trends.<br>
	 *
	 * @param data     Raw curve data (1D array)
	 * @param window   Window width to counts
	 * @param minStep  Minimum Step to compare
	 * @return a set of peak points in an 1D array.
	 */
	public static Integer[] peakPoints(double[] data, int window, int minStep) {
		int len = data.length;
		int radius = window / 2;
		List<Integer> resultList = new ArrayList<Integer>();
		Integer[] medians = medianPoints(data);
		// Crossings two apart span one rise and fall, so each pass covers one cycle and the next
		// starts at its end crossing. Fewer than three crossings give no points.
		for (int k = 0, Kshift = 0; k < medians.length - 2; k += Kshift + 2) {
			int step = medians[k + 2] - medians[k];
			// widen the step until it reaches minStep
			for (Kshift = 0; step < minStep; ) {
				Kshift++;
				int newk = Kshift + k + 2;
				if (newk >= medians.length) {
					Kshift = Kshift - 1;
					break;
				} else step = medians[newk] - medians[k];
			}

			double sumMax = -Double.MAX_VALUE;
			double sumMin = Double.MAX_VALUE;
			boolean isNewMaxFound = false; // finding a larger value than previous.
			boolean isMaxPassed = false;    // new-max has been found but sum-Of-Pulses has not. So it is under decreasing step..(Peak is passed ... and reduced)
			boolean isNewMinFound = false; // finding a smaller value than previous.
			boolean isMinPassed = false;    // a new-min has been found but sum of pulses not
			//base: medians[k] + shift : Ishift
			int pos = medians[k];
			int IshiftMax = 0;
			int IshiftMin = 0;
			while (!isMaxPassed || !isMinPassed) {
				for (int i = 0; i < step; i++) {
					double sum = 0.0; // reset the sum for every scan
					// Sums window samples around pos+i, repeating the first or last sample past
					// either end. Window 5 covers pos+i-2 to pos+i+2; window 4 covers pos+i-2 to
					// pos+i+1.
					for (int j = 0; j < window; j++) {
						int Jshift = j - radius;
						int index = pos + i + Jshift;
						if (index >= len) {
							sum += data[len - 1];
						} else if (index < 0) {
							sum += data[0];
						} else sum += data[index];
					}
					// isNewMaxFound needs an improvement on a max already recorded at a shift
					// above 0; a later sum that fails to beat it sets isMaxPassed. The min works
					// the same way.
					if (sum > sumMax) {
						if (IshiftMax > 0) isNewMaxFound = true;
						sumMax = sum; // record the new Max
						IshiftMax = i;
					} else if (isNewMaxFound) isMaxPassed = true;
					if (sum < sumMin) {
						if (IshiftMin > 0) isNewMinFound = true;
						sumMin = sum; //record the new Min
						IshiftMin = i;
					} else if (isNewMinFound) isMinPassed = true;
				}
				// With both passed the while condition fails, so continue ends the loop; the
				// reported index is pos plus the recorded shift.
				if (isMaxPassed && isMinPassed) {
					resultList.add(pos + IshiftMax);
					continue;
				} else {
					//reset
					pos = medians[Kshift + k + 2];
					Kshift++;
					if (Kshift + k + 2 >= medians.length) {
						Kshift = Kshift - 1;
						break;
					} else step = medians[Kshift + k + 2] - pos;

				}
			} //End-of-Big-While
		}
		Integer[] result = resultList.toArray(new Integer[resultList.size()]);
		return result;
	}
	/**
	 * Find the valley points (a|v|b) in the trends.<br>
	 *
	 * @param data     Raw curve data (1D array)
	 * @param window   Window width to counts
	 * @param minStep  Minimum Step to compare
	 * @return a set of valley points in an 1D array.
	 */
	public static Integer[] valleyPoints(double[] data, int window, int minStep) {
		int len = data.length;
		int radius = window / 2;
		List<Integer> resultList = new ArrayList<Integer>();
		Integer[] medians = medianPoints(data);
		// Same scan as peakPoints; only the reported index differs.
		for (int k = 0, Kshift = 0; k < medians.length - 2; k += Kshift + 2) {
			int step = medians[k + 2] - medians[k];
			// widen the step until it reaches minStep
			for (Kshift = 0; step < minStep; ) {
				Kshift++;
				int newk = Kshift + k + 2;
				if (newk >= medians.length) {
					Kshift = Kshift - 1;
					break;
				} else step = medians[newk] - medians[k];
			}

			double sumMax = -Double.MAX_VALUE;
			double sumMin = Double.MAX_VALUE;
			boolean isNewMaxFound = false; // finding a larger value than previous.
			boolean isMaxPassed = false;    // new-max has been found but sum-Of-Pulses has not. So it is under decreasing step..(Peak is passed ... and reduced)
			boolean isNewMinFound = false; // finding a smaller value than previous.
			boolean isMinPassed = false;    // a new-min has been found but sum of pulses not
			//base: medians[k] + shift : Ishift
			int pos = medians[k];
			int IshiftMax = 0;
			int IshiftMin = 0;
			while (!isMaxPassed || !isMinPassed) {
				for (int i = 0; i < step; i++) {
					double sum = 0.0; // reset the sum for every scan
					for (int j = 0; j < window; j++) {
						int Jshift = j - radius;
						int index = pos + i + Jshift;
						if (index >= len) {
							sum += data[len - 1];
						} else if (index < 0) {
							sum += data[0];
						} else sum += data[index];
					}
					if (sum > sumMax) {
						if (IshiftMax > 0) isNewMaxFound = true;
						sumMax = sum; // record the new Max
						IshiftMax = i;
					} else if (isNewMaxFound) isMaxPassed = true;

					if (sum < sumMin) {
						if (IshiftMin > 0) isNewMinFound = true;
						sumMin = sum; //record the new Min
						IshiftMin = i;
					} else if (isNewMinFound) isMinPassed = true;
				}
				if (isMaxPassed && isMinPassed) {
					// Reports the position of the smallest window sum.
					resultList.add(pos + IshiftMin);
					continue;
				} else {
					//reset
					pos = medians[Kshift + k + 2];
					Kshift++;
					if (Kshift + k + 2 >= medians.length) {
						Kshift = Kshift - 1;
						break;
					} else step = medians[Kshift + k + 2] - pos;
				}
			} //End-of-Big-While
		}
		Integer[] result = resultList.toArray(new Integer[resultList.size()]);
		return result;
	}
	/**
	 * Find Peak-point and Valley-point at same time (as A-B co-relationship).<br>
	 * Note: it will (force to) remove the Valley at the head of both peak&valley list.<br>
	 * So the better result should start from "Peak-point" (even through is not exactly same).
	 *
	 * @param data     Raw curve data (1D array)
	 * @param window   Window width to counts
	 * @param minStep  Minimum Step to compare
	 * @return a set of paired points in an 2D array [points][2]
	 */
	public static Integer[][] pointsPeakValley(double[] data, int window, int minStep) {
		int len = data.length;
		int radius = window / 2;
		List<Integer> resultListP = new ArrayList<Integer>();
		List<Integer> resultListV = new ArrayList<Integer>();
		Integer[] medians = medianPoints(data);
		// Same scan as peakPoints, adding the peak and the valley of each pass together, so both
		// lists always have equal length.
		for (int k = 0, Kshift = 0; k < medians.length - 2; k += Kshift + 2) {
			int step = medians[k + 2] - medians[k];
			// widen the step until it reaches minStep
			for (Kshift = 0; step < minStep; ) {
				Kshift++;
				int newk = Kshift + k + 2;
				if (newk >= medians.length) {
					Kshift = Kshift - 1;
					break;
				} else step = medians[newk] - medians[k];
			}

			double sumMax = -Double.MAX_VALUE;
			double sumMin = Double.MAX_VALUE;
			boolean isNewMaxFound = false; // finding a larger value than previous.
			boolean isMaxPassed = false;    // new-max has been found but sum-Of-Pulses has not. So it is under decreasing step..(Peak is passed ... and reduced)
			boolean isNewMinFound = false; // finding a smaller value than previous.
			boolean isMinPassed = false;    // a new-min has been found but sum of pulses not
			//base: medians[k] + shift : Ishift
			int pos = medians[k];
			int IshiftMax = 0;
			int IshiftMin = 0;
			while (!isMaxPassed || !isMinPassed) {
				for (int i = 0; i < step; i++) {
					double sum = 0.0; // reset the sum for every scan
					for (int j = 0; j < window; j++) {
						int Jshift = j - radius;
						int index = pos + i + Jshift;
						if (index >= len) {
							sum += data[len - 1];
						} else if (index < 0) {
							sum += data[0];
						} else sum += data[index];
					}
					if (sum > sumMax) {
						if (IshiftMax > 0) isNewMaxFound = true;
						sumMax = sum; // record the new Max
						IshiftMax = i;
					} else if (isNewMaxFound) isMaxPassed = true;

					if (sum < sumMin) {
						if (IshiftMin > 0) isNewMinFound = true;
						sumMin = sum; //record the new Min
						IshiftMin = i;
					} else if (isNewMinFound) isMinPassed = true;
				}
				if (isMaxPassed && isMinPassed) {
					resultListV.add(pos + IshiftMin);
					resultListP.add(pos + IshiftMax);
					continue;
				} else {
					//reset
					pos = medians[Kshift + k + 2];
					Kshift++;
					if (Kshift + k + 2 >= medians.length) {
						Kshift = Kshift - 1;
						break;
					} else step = medians[Kshift + k + 2] - pos;
				}
			} //End-of-Big-While
		}
		//Also repair the shift (adjust shift-point : both max and min)
		// No pass producing a point leaves both lists empty, and the result is empty too.
		int firstP = resultListP.isEmpty() ? 0 : resultListP.get(0);
		int firstV = resultListV.isEmpty() ? 0 : resultListV.get(0);
		//remove first valley is start with peak even it's smaller value
		if (firstP > firstV) resultListV.remove(0);

		//convert to an array
		int sizeP =  resultListP.size();
		int sizeV = resultListV.size();

		// Dropping the leading valley leaves one extra peak, removed here so each row pairs a peak
		// (column 0) with the next recorded valley (column 1).
		if (sizeP > sizeV) {
			resultListP.remove(sizeP - 1);
			sizeP--;
		}

		Integer[][] result = new Integer[sizeP][2];
		for (int n = 0; n < sizeP; n++) {
			result[n][AiGlobalFilter.POINT_PEAK] = resultListP.get(n);
			result[n][AiGlobalFilter.POINT_VALLEY] = resultListV.get(n);
		}

		return result;
	}

}
