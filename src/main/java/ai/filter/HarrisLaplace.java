/*
 * Detects Harris corners at twelve scales (sigma 1.5·1.2^i, about 1.5 to 11.1) and can link them
 * across scales with a Laplacian-of-Gaussian test. Each harris call builds gradients with
 * ConvolveFilter, forms the Harris response, keeps local maxima through findLocalMaxima and cuts
 * them at a fraction of the strongest. group chains corners lying within 4 pixels of each other
 * across scales into runs. The laplace methods score one position at every scale with σ²-scaled
 * kernels from LOGFilter. Positions are row-major 1D indices throughout and are split into
 * coordinates with width.
 */
package ai.filter;

import Jama.Matrix;

import ai.filter.misc.ArrayIndexComparator;
import ai.filter.misc.OrdFilt;
import ai.utils.ShapeUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class HarrisLaplace {
	public static boolean DEBUG1 = false;
	public static boolean DEBUG2 = false;
	public static boolean DEBUG3 = false;

	public static void main(String args[]) throws IOException {
		String source = "/home/user/test/filter/b.jpg";
		String dest = "/home/user/test/filter/b.txt";
		int[] img = ShapeUtils.readImg(source);
		int width = ImageIO.read(new File(source)).getWidth();

		int[][] keyPoints = harrisLaplacian(img, width);
		int sum = 0;
		for (int i = 0; i < keyPoints.length; i++) {
			for (int j = 0; j < keyPoints[i].length; j++) {
				sum++;
			}
		}
		// One row per corner: row (integer division by width), column, and a size of 6·sigmaD+1
		// for its scale, e.g. 7.3 at scale 0 where sigmaD is 1.05.
		double[][] pos = new double[sum][3];
		int idx = 0;
		for (int i = 0; i < keyPoints.length; i++) {
			for (int j = 0; j < keyPoints[i].length; j++) {
				pos[idx][0] = keyPoints[i][j] / width;
				pos[idx][1] = keyPoints[i][j] % width;
				pos[idx++][2] = 1.5 * 0.7*Math.pow(1.2, i)*3*2+1;
			}
		}
		ShapeUtils.write(dest,pos);
	}

	/**
	 * Runs the same twelve-scale detection as harrisLaplacian, without a block mask, and returns
	 * the grouped runs instead of the per-scale corners.
	 */
	public static List<int[]> harrisGroups(int[] img, int width) {
		double sigma = 1.5, sigma_grow = 1.2;
		int sigma_num = 12;
		double[] sigmaArr = new double[sigma_num];
		for (int i = 0; i < sigma_num; i++)
			sigmaArr[i] = sigma * Math.pow(sigma_grow, i);
		int[][] keypoints = new int[sigma_num][];
		long startTime = 0, endTime = 0;
		for (int i = 0; i < sigma_num; i++) {
			startTime = System.currentTimeMillis();
			int[] keyPoints = harris(img, width, sigmaArr[i], 0.1);
			keypoints[i] = keyPoints;
			endTime = System.currentTimeMillis();
			if (DEBUG1) {
				DecimalFormat df = new DecimalFormat("#.00");
				System.out.println(" harris corner（simga　" + df.format(sigmaArr[i]) + "）:　" + (endTime - startTime)
						+ "ms");
			}
		}

		List<int[]> groups = group(keypoints, width);

		return groups;
	}

	public static int[][] harrisLaplacian(int[] img, int width) {
		// A null block skips the block masking step inside harris.
		return harrisLaplacian(img, width, null);
	}

	public static int[][] harrisLaplacian(int[] img, int width, int[][] block) {
		double sigma = 1.5, sigma_grow = 1.2;
		int sigma_num = 12;
		double[] sigmaArr = new double[sigma_num];
		for (int i = 0; i < sigma_num; i++)
			sigmaArr[i] = sigma * Math.pow(sigma_grow, i);
		int[][] keypoints = new int[sigma_num][];
		long startTime = 0, endTime = 0;
		for (int i = 0; i < sigma_num; i++) {
			startTime = System.currentTimeMillis();
			int[] keyPoints = harris(img, width, sigmaArr[i], 0.1, block);
			keypoints[i] = keyPoints;
			endTime = System.currentTimeMillis();
			if (DEBUG1) {
				DecimalFormat df = new DecimalFormat("#.00");
				System.out.println(" harris corner（simga　" + df.format(sigmaArr[i]) + "）:　" + (endTime - startTime)
						+ "ms");
			}
		}

		List<int[]> groups = group(keypoints, width);
		// With method fixed at 3, the per-scale corner arrays are returned as they are; values 1
		// and 2 select one scale per group instead.
		int method = 3;

		// Branch 1 runs the LoG check on the group's member at every scale and files the member
		// under the last scale whose check passes; a result of scale 0 is not filed because the
		// test is > 0.
		if (method == 1) {
			List<List<Integer>> selected = new ArrayList<>();
			for (int i = 0; i < keypoints.length; i++) {
				selected.add(new ArrayList<Integer>());
			}
			for (int[] g : groups) {
				int[][] tmp = new int[keypoints.length][1];
				if (g.length < 2) {
					continue;
				}
				for (int i = 0; i < keypoints.length; i++) {
					tmp[i][0] = g[i];
				}
				int[][] mask = laplace(img, width, tmp, sigmaArr);
				int largestScale = -1;
				for (int i = 0; i < keypoints.length; i++) {
					if (mask[i][0] > 0) {
						largestScale = i;
					}
				}
				if (largestScale > 0) {
					List<Integer> lst = selected.get(largestScale);
					lst.add(g[largestScale]);
					selected.set(largestScale, lst);
				}
			}
			return ShapeUtils.toArr2D(selected);
		} else if (method == 2) {
			List<List<Integer>> selected = new ArrayList<>();
			for (int i = 0; i < keypoints.length; i++) {
				selected.add(new ArrayList<Integer>());
			}

			// Branch 2 averages the group's non-zero 1D positions into one index, scores it at
			// every scale and files it under the first scale whose score is a strict local
			// maximum; a group with no such scale is dropped.
			for (int[] g : groups) {
				int centriod = 0;
				int count = 0;
				for (int pos : g) {
					if (pos != 0) {
						centriod += pos;
						count++;
					}
				}
				centriod /= count;
				double[] score = laplace(img, width, centriod, sigmaArr);
				for (int i = 1; i < score.length - 1; i++) {
					if (score[i - 1] < score[i] && score[i] > score[i + 1]) {
						selected.get(i).add(centriod);
						break;
					}
				}
			}
			return ShapeUtils.toArr2D(selected);
		} else {
			return keypoints;
		}

	}

	/**
	 * Each keypoint not yet matched seeds a group: at every scale, the nearest keypoint closer
	 * than 4 pixels is taken (min starts at 4, which is tighter than minDist 10), or -1 is stored
	 * when none is found. The seed matches itself at its own scale. A matched point is marked so
	 * it never seeds a later group, but another seed can still match it.
	 */
	private static List<int[]> group(int[][] keypoints, int width) {
		int[][] mask = new int[keypoints.length][];
		for (int i = 0; i < keypoints.length; i++) {
			mask[i] = new int[keypoints[i].length];
		}
		int minDist = 10;
		List<int[]> lst = new ArrayList<>();
		for (int i = 0; i < keypoints.length; i++) {
			for (int j = 0; j < keypoints[i].length; j++) {
				if (mask[i][j] != 1) {
					int[] g = new int[keypoints.length];
					for (int k = 0; k < keypoints.length; k++) {
						double min = 4.0;
						int minPos = -1;
						for (int l = 0; l < keypoints[k].length; l++) {
							double d = distance(keypoints[i][j], keypoints[k][l], width);
							if (d < min && d < minDist) {
								min = d;
								minPos = l;
							}
						}
						if (minPos != -1) {
							mask[k][minPos] = 1;
							g[k] = keypoints[k][minPos];
						} else {
							g[k] = -1;
						}
					}

					// split the matches into runs of consecutive scales
					int[] tmp = new int[keypoints.length];
					boolean hasEle = false;
					// Example: matches [p, q, -1, r, -1, …] give two arrays, [p, q, 0, …] and [0,
					// 0, 0, r, 0, …]; scales outside a run stay 0.
					for (int k = 0; k < keypoints.length; k++) {
						if (g[k] == -1 && hasEle) {
							lst.add(tmp);
							tmp = new int[keypoints.length];
							hasEle = false;
						} else if (g[k] != -1) {
							hasEle = true;
							tmp[k] = g[k];
						}
					}

					// adding last segment
					if (hasEle) {
						lst.add(tmp);
					}
				}
			}

		}
		return lst;
	}

	/**
	 * Harris corner detection
	 * 
	 * @param img
	 *            y * x array
	 * @param width
	 *            image plane width
	 * @param sigmaI
	 *            integral scale
	 * @param thres
	 *            the percent of the strongest corner response
	 * @param block
	 *            1 means the region is block(no corner) and 0 means ok, no
	 *            block by default
	 * @return the corners position in 1D
	 */
	public static int[] harris(int[] img, int width, double sigmaI, double thres, int[][] block) {
		// The derivative kernel has odd length (int)(3·sigmaD)·2+1 and is centred on zero; for
		// sigmaI 1.5, sigmaD is 1.05, giving 7 taps at x = -3..3.
		double sigmaD = 0.7 * sigmaI;
		/*
		 * gaussian filed from matlab 1 / (sig*sqrt(2*pi)) * exp(-x^2/2/sig^2)
		 */
		int size = (int) (3 * sigmaD) * 2 + 1;
		double[] derivative = new double[size];
		for (int i = 0; i < size; i++) {
			double x = i - (size - 1) * 0.5;
			derivative[i] = x / sigmaD / sigmaD * (1.0 / Math.sqrt(2 * Math.PI) / sigmaD)
					* Math.exp(-(x * x) / 2 / sigmaD / sigmaD);
		}
		ConvolveFilter cf = new ConvolveFilter();
		// Row and column passes of the same kernel give the horizontal and vertical gradients,
		// with constant border handling.
		double[] Ix = cf.conv_row(ShapeUtils.toDouble(img), width, derivative, ConvolveFilter.CONSTANT);
		double[] Iy = cf.conv_col(ShapeUtils.toDouble(img), width, derivative, ConvolveFilter.CONSTANT);

		// The integration window spans about six sigmaI (10 taps for sigmaI 1.5) and is applied in
		// both directions to each gradient product.
		double[] kernel = gaussianKernel((int) (6 * sigmaI) + 1, sigmaI);

		double[] Ix2 = cf.conv2(ShapeUtils.elementWiseMulti(Ix, Ix), width, kernel, kernel, ConvolveFilter.CONSTANT);
		double[] Iy2 = cf.conv2(ShapeUtils.elementWiseMulti(Iy, Iy), width, kernel, kernel, ConvolveFilter.CONSTANT);
		double[] Ixy = cf.conv2(ShapeUtils.elementWiseMulti(Ix, Iy), width, kernel, kernel, ConvolveFilter.CONSTANT);

		double[] tmp = ShapeUtils.elementWiseAdd(Ix2, Iy2);

		// Harris response det(M) − 0.06·trace(M)², where M holds the smoothed Ix², Iy² and Ix·Iy
		// at each pixel.
		double[] score = ShapeUtils.elementWiseMinus(
				ShapeUtils.elementWiseMinus(ShapeUtils.elementWiseMulti(Ix2, Iy2), ShapeUtils.elementWiseMulti(Ixy, Ixy)),
				ShapeUtils.mutli(ShapeUtils.elementWisePower2(tmp), 0.06));
		long startTime = 0, endTime = 0;
		startTime = System.currentTimeMillis();
		int[][] maxima = findLocalMaxima(score, width, (int) (6 * sigmaI));
		endTime = System.currentTimeMillis();
		if (DEBUG2) {
			DecimalFormat df = new DecimalFormat("#.00");
			System.out.println(" local maximima (simga " + df.format(sigmaI) + "): " + (endTime - startTime) + "ms");
		}

		// A block cell is matched to a maximum by the row-major index i·block[0].length+j, so
		// block must share the image layout. A matched maximum has its response set to 0, which
		// drops it unless the cutoff is 0 or below.
		if (block != null) {
			for (int i = 0; i < block.length; i++) {
				for (int j = 0; j < block[i].length; j++) {
					if (block[i][j] == 1) {
						for (int k = 0; k < maxima[1].length; k++) {
							if (maxima[1][k] == i * block[0].length + j) {
								maxima[0][k] = 0;
							}
						}
					}
				}
			}
		}
		ArrayIndexComparator comparator = new ArrayIndexComparator(maxima[0]);
		Integer[] indexes = comparator.createIndexArray();
		Arrays.sort(indexes, comparator);// descending order
		// No local maximum gives no corners. The count loop stops at the first response under
		// the threshold, so it relies on descending order. For example, with a strongest response
		// of 1000 and thres 0.1, responses of 100 or more are kept.
		double max = indexes.length == 0 ? 0 : maxima[0][indexes[0]] * thres;
		int keypoint_size = 0;
		for (int i = 0; i < maxima[0].length && maxima[0][indexes[i]] >= max; i++) {
			keypoint_size++;
		}

		// Holds 1D positions ordered by descending response.
		int[] result = new int[keypoint_size];
		for (int i = 0; i < keypoint_size; i++) {
			result[i] = maxima[1][indexes[i]];
		}
		return result;
	}

	/**
	 * Find corner point using Harris method
	 */
	public static int[] harris(int[] img, int width, double sigmaI, double thres) {
		// Runs the same pipeline as the five-argument harris, without block masking or timing, and
		// prints the derivative kernel size under DEBUG1.
		double sigmaD = 0.7 * sigmaI;
		/*
		 * gaussian filed from matlab 1 / (sig*sqrt(2*pi)) * exp(-x^2/2/sig^2)
		 */
		int size = (int) (3 * sigmaD) * 2 + 1;
		double[] derivative = new double[size];
		if (DEBUG1) {
			System.out.println("the gaussian kernel size :" + size);
		}
		for (int i = 0; i < size; i++) {
			double x = i - (size - 1) * 0.5;
			derivative[i] = x / sigmaD / sigmaD * (1.0 / Math.sqrt(2 * Math.PI) / sigmaD)
					* Math.exp(-(x * x) / 2 / sigmaD / sigmaD);
		}
		ConvolveFilter cf = new ConvolveFilter();
		double[] Ix = cf.conv_row(ShapeUtils.toDouble(img), width, derivative, ConvolveFilter.CONSTANT);
		double[] Iy = cf.conv_col(ShapeUtils.toDouble(img), width, derivative, ConvolveFilter.CONSTANT);

		double[] kernel = gaussianKernel((int) (6 * sigmaI) + 1, sigmaI);

		double[] Ix2 = cf.conv2(ShapeUtils.elementWiseMulti(Ix, Ix), width, kernel, kernel, ConvolveFilter.CONSTANT);
		double[] Iy2 = cf.conv2(ShapeUtils.elementWiseMulti(Iy, Iy), width, kernel, kernel, ConvolveFilter.CONSTANT);
		double[] Ixy = cf.conv2(ShapeUtils.elementWiseMulti(Ix, Iy), width, kernel, kernel, ConvolveFilter.CONSTANT);

		double[] tmp = ShapeUtils.elementWiseAdd(Ix2, Iy2);

		double[] score = ShapeUtils.elementWiseMinus(
				ShapeUtils.elementWiseMinus(ShapeUtils.elementWiseMulti(Ix2, Iy2), ShapeUtils.elementWiseMulti(Ixy, Ixy)),
				ShapeUtils.mutli(ShapeUtils.elementWisePower2(tmp), 0.06));

		int[][] maxima = findLocalMaxima(score, width, (int) (6 * sigmaI));

		ArrayIndexComparator comparator = new ArrayIndexComparator(maxima[0]);
		Integer[] indexes = comparator.createIndexArray();
		Arrays.sort(indexes, comparator);// descending order
		double max = indexes.length == 0 ? 0 : maxima[0][indexes[0]] * thres;
		int keypoint_size = 0;
		for (int i = 0; i < maxima[0].length && maxima[0][indexes[i]] >= max; i++) {
			keypoint_size++;
		}

		int[] result = new int[keypoint_size];
		for (int i = 0; i < keypoint_size; i++) {
			result[i] = maxima[1][indexes[i]];
		}
		return result;
	}

	/**
	 * Each positive position is scored with σ²-scaled LoG at every scale and marked 1 when the
	 * first turning point of those scores (see peak) falls on the keypoint's own row index, so row
	 * i must correspond to sigmaArray[i]. Positions of 0 or below stay 0.
	 */
	public static int[][] laplace(int[] input, int width, int[][] keypoints, double[] sigmaArray) {
		int range = sigmaArray.length;
		double[][][] log = new double[range][][];
		LOGFilter logf = new LOGFilter();
		// The kernels are built once and shared by all positions; their side is floor(6σ+1), e.g.
		// 10 for σ 1.5.
		for (int i = 0; i < range; i++) {
			log[i] = logf.laplacianOfGaussian((int) (Math.floor(6 * sigmaArray[i] + 1)), sigmaArray[i]);
		}
		int[][] mask = new int[keypoints.length][];

		if(keypoints[0][0]==93998){
			System.out.println();
		}
		for (int i = 0; i < keypoints.length; i++) {
			mask[i] = new int[keypoints[i].length];
			for (int j = 0; j < keypoints[i].length; j++) {
				if (keypoints[i][j] > 0) {
					double[] logVal = laplaceWithKernel(input, width, keypoints[i][j], sigmaArray, log);
					int scaleIdx = peak(logVal);
					if (scaleIdx == i) {
						mask[i][j] = 1;
					}
				}

			}
		}
		if (DEBUG3) {
			new Matrix(ShapeUtils.toDouble(keypoints)).transpose().print(2, 0);
			new Matrix(ShapeUtils.toDouble(mask)).transpose().print(2, 2);
		}
		return mask;
	}

	/**
	 * Returns the first interior index that is a local maximum or minimum, ties allowed, or -1
	 * when there is none or fewer than three values. For [1, 3, 2] it returns 1; for [5, 4, 3] it
	 * returns -1.
	 */
	public static int peak(double[] vals) {
		for (int i = 1; i < vals.length - 1; i++) {
			if (vals[i] >= vals[i - 1] && vals[i] >= vals[i + 1]) {
				return i;
			} else if (vals[i] <= vals[i - 1] && vals[i] <= vals[i + 1]) {
				return i;
			}
		}
		return -1;
	}

	public static double[] laplaceWithKernel(int[] img, int width, int position, double[] sigmaArr,
			double[][][] kernel) {
		// kernel[i] must be the LoG kernel for sigmaArr[i]. Each score correlates that kernel at
		// one position with nearest-edge borders and multiplies by σ², so scores can be compared
		// across scales.
		int range = sigmaArr.length;
		double[] result = new double[range];
		ConvolveFilter cf = new ConvolveFilter();

		for (int i = 0; i < range; i++) {
			double val = sigmaArr[i] * sigmaArr[i]
					* cf.correlateAtPoint(img, width, position, kernel[i], ConvolveFilter.NEAREST);
			result[i] = val;
		}

		return result;
	}

	/**
	 * Apply laplace of gaussian
	 */
	public static double[] laplace(int[] img, int width, int position, double[] sigmaArr) {
		// Same scoring as laplaceWithKernel, but the kernels are rebuilt on every call.
		int range = sigmaArr.length;
		double[][][] log = new double[range][][];
		double[] result = new double[range];

		ConvolveFilter cf = new ConvolveFilter();
		LOGFilter logf = new LOGFilter();

		for (int i = 0; i < range; i++) {
			log[i] = logf.laplacianOfGaussian((int) (Math.floor(6 * sigmaArr[i] + 1)), sigmaArr[i]);
		}

		for (int i = 0; i < range; i++) {
			double val = sigmaArr[i] * sigmaArr[i]
					* cf.correlateAtPoint(img, width, position, log[i], ConvolveFilter.NEAREST);
			result[i] = val;
		}

		return result;
	}

	/**
	 * A pixel is kept where its value equals the rank-0 ordfilt output over a len window and
	 * differs from the rank-1 output. Responses are truncated to int when stored, so 0.9 becomes
	 * 0. Row 0 holds the responses and row 1 their 1D indices, in scan order.
	 */
	public static int[][] findLocalMaxima(double[] val, int width, int len) {
		double[] highest = OrdFilt.ordfilt(val, width, 0, len);
		double[] second_highest = OrdFilt.ordfilt(val, width, 1, len);
		List<Integer> lst = new ArrayList<>();
		List<Integer> idx = new ArrayList<>();

		for (int i = 0; i < val.length; i++) {
			if (highest[i] == val[i] && highest[i] != second_highest[i]) {
				lst.add((int) val[i]);
				idx.add(i);
			}
		}
		int[][] result = new int[2][lst.size()];
		for (int i = 0; i < result[0].length; i++) {
			result[0][i] = lst.get(i);
			result[1][i] = idx.get(i);
		}
		return result;
	}

	/**
	 * From width first to length first
	 */
	public static int[] reorder(int[] points, int height, int width) {
		// Walks the columns left to right and each column top to bottom, copying every point at
		// that pixel, so duplicates are kept. Points outside width·height are never copied and
		// leave trailing zeros. The cost grows with width·height·points.length.
		int[] newOrder = new int[points.length];
		int idx = 0;
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				for (int i = 0; i < points.length; i++) {
					if (points[i] == x + y * width) {
						newOrder[idx++] = points[i];
					}
				}
			}
		}
		return newOrder;
	}

	public static double distance(int a, int b, int width) {
		// Example with width 10: a = 23 is (3, 2) and b = 5 is (5, 0), so the distance is √8 ≈
		// 2.83.
		int xa = a % width, ya = a / width;
		int xb = b % width, yb = b / width;
		return Math.sqrt((xa - xb) * (xa - xb) + (ya - yb) * (ya - yb));
	}

	public static double[] gaussianKernel(int n, double sigma) {
		// A sigma of 0 or below is derived from n, e.g. n = 7 gives (3−1)·0.3+0.8 = 1.4. The
		// weights are divided by their sum, so the kernel totals 1.
		double sigmaX = sigma > 0 ? sigma : ((n - 1) * 0.5 - 1) * 0.3 + 0.8;
		double scale2X = -0.5 / (sigmaX * sigmaX);
		double sum = 0;

		double[] kernel = new double[n];
		for (int i = 0; i < n; i++) {
			double x = i - (n - 1) * 0.5;
			double t = Math.exp(scale2X * x * x);
			kernel[i] = t;
			sum += t;
		}
		for (int i = 0; i < n; i++)
			kernel[i] /= sum;
		return kernel;
	}

}
