/*
 * Thin wrappers over ImageArrayUtils and ImageIOUtils, plus reshaping of row-major arrays, text
 * matrix I/O and element-wise arithmetic. write and loadMatrix form a round trip through
 * space-separated text.
 */
package ai.utils;

import ai.utils.image.ImageArrayUtils;
import ai.utils.image.ImageIOUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleBinaryOperator;

import javax.imageio.ImageIO;

/**
 * Array helpers for row-major images and matrices.
 */
public class ShapeUtils {

	/**
	 * Gray values of the image file, row-major.
	 */
	public static int[] readImg(String path) throws IOException {
		return ImageArrayUtils.imageToArray1D(ImageIO.read(new File(path)));
	}

	/**
	 * Writes a gray row-major array; the format is the file's extension.
	 */
	public static void writeImg(String path, int[] gray, int width) {
		// The format is the text after the last dot: out/a.png gives png, and a path with no dot
		// becomes the format as a whole.
		String format = path.substring(path.lastIndexOf('.') + 1);
		ImageIOUtils.writeImage(path, format, gray, width);
	}

	/**
	 * The top-left width x height part of an image srcWidth wide.
	 */
	public static int[] cut(int[] img, int srcWidth, int width, int height) {
		// Result row y starts at y * width and is copied from y * srcWidth. A 2x2 cut from a
		// 4-wide image takes indexes 0, 1, 4 and 5, and width must not exceed srcWidth.
		int[] result = new int[width * height];
		for (int y = 0; y < height; y++) {
			System.arraycopy(img, y * srcWidth, result, y * width, width);
		}
		return result;
	}

	public static void write(String path, int[][] data) throws IOException {
		// Ints go through doubles, so 3 is written as 3.0.
		write(path, toDouble(data));
	}

	/**
	 * One row a line, values separated by spaces.
	 */
	public static void write(String path, double[][] data) throws IOException {
		List<String> lines = new ArrayList<>();
		for (double[] row : data) {
			StringBuilder sb = new StringBuilder();
			for (double v : row) {
				// A space goes before every value except the first of a row.
				sb.append(sb.length() == 0 ? "" : " ").append(v);
			}
			lines.add(sb.toString());
		}
		// Creates the file or replaces its contents.
		Files.write(Paths.get(path), lines);
	}

	/**
	 * Reads a matrix written by write: one row a line.
	 */
	public static double[][] loadMatrix(String path) throws IOException {
		List<double[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(path))) {
			if (!line.trim().isEmpty()) {
				// Spaces, tabs and commas all separate fields, so 1,2 3 reads as three values.
				// Rows may differ in length, and blank lines are skipped.
				String[] fields = line.trim().split("[\\s,]+");
				double[] row = new double[fields.length];
				for (int i = 0; i < fields.length; i++) {
					// A field that is not a number throws NumberFormatException.
					row[i] = Double.parseDouble(fields[i]);
				}
				rows.add(row);
			}
		}
		return rows.toArray(new double[0][]);
	}

	public static int[] to1D(int[][] data) {
		return ImageArrayUtils.arrayTo1D(data);
	}

	public static double[] to1D(double[][] data) {
		// Every row is taken at row 0's width, and a shorter row throws.
		int w = data[0].length;
		double[] result = new double[data.length * w];
		for (int y = 0; y < data.length; y++) {
			System.arraycopy(data[y], 0, result, y * w, w);
		}
		return result;
	}

	public static int[][] to2D(int[] data, int width) {
		// The height is data.length / width, so a remainder is dropped: 10 values at width 3 give
		// 3 rows.
		return ImageArrayUtils.arrayTo2D(data, width, data.length / width);
	}

	public static double[][] to2D(double[] data, int width) {
		// As in the int form, trailing values that don't fill a whole row are dropped.
		double[][] result = new double[data.length / width][width];
		for (int y = 0; y < result.length; y++) {
			System.arraycopy(data, y * width, result[y], 0, width);
		}
		return result;
	}

	public static double[] toDouble(int[] data) {
		double[] result = new double[data.length];
		for (int i = 0; i < data.length; i++) {
			result[i] = data[i];
		}
		return result;
	}

	public static double[][] toDouble(int[][] data) {
		double[][] result = new double[data.length][];
		for (int i = 0; i < data.length; i++) {
			result[i] = toDouble(data[i]);
		}
		return result;
	}

	/**
	 * Rows keep their own lengths.
	 */
	public static int[][] toArr2D(List<List<Integer>> data) {
		int[][] result = new int[data.size()][];
		for (int i = 0; i < result.length; i++) {
			// Each row is unboxed into its own array.
			result[i] = data.get(i).stream().mapToInt(Integer::intValue).toArray();
		}
		return result;
	}

	public static double[] elementWiseMulti(double[] a, double[] b) {
		return elementWise(a, b, (x, y) -> x * y);
	}

	public static double[] elementWiseAdd(double[] a, double[] b) {
		return elementWise(a, b, (x, y) -> x + y);
	}

	public static double[] elementWiseMinus(double[] a, double[] b) {
		return elementWise(a, b, (x, y) -> x - y);
	}

	public static double[] elementWisePower2(double[] a) {
		// Passes a as both operands, squaring each entry.
		return elementWise(a, a, (x, y) -> x * y);
	}

	public static double[] mutli(double[] a, double factor) {
		// The second operand is ignored; a is passed only to fill its place.
		return elementWise(a, a, (x, y) -> x * factor);
	}

	private static double[] elementWise(double[] a, double[] b, DoubleBinaryOperator op) {
		// The result length follows a, so b must be at least as long.
		double[] result = new double[a.length];
		for (int i = 0; i < a.length; i++) {
			result[i] = op.applyAsDouble(a[i], b[i]);
		}
		return result;
	}

	/**
	 * A gray image of a row-major array of 0..255.
	 */
	public static BufferedImage createImage(int[] gray, int width) {
		// The height is gray.length / width.
		return ImageArrayUtils.array1dToImage(gray, width, gray.length / width);
	}
}
