/*
 * Writes matched keypoint pairs as text and paints contour points into an image.
 */
package ai.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class AreaUtils {

	/**
	 * Writes one line "x0 y0 x1 y1" a match, each match row being {index into kp0, index into
	 * kp1}. An IOException is printed, not thrown.
	 */
	public static void writeMatch(String path, double[][] kp0, double[][] kp1, int[][] match) {
		List<String> lines = new ArrayList<>();
		for (int[] m : match) {
			// Each coordinate prints through Double.toString, as in 3.0, and the file is replaced
			// if it already exists.
			lines.add(kp0[m[0]][0] + " " + kp0[m[0]][1] + " " + kp1[m[1]][0] + " " + kp1[m[1]][1]);
		}
		try {
			Files.write(Paths.get(path), lines);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A rows x cols image, 255 at each contour point (rows {x, y}) and 0 elsewhere.
	 */
	public static int[][] toImg(int rows, int cols, List<double[][]> contours) {
		int[][] img = new int[rows][cols];
		for (double[][] contour : contours) {
			for (double[] p : contour) {
				// p[1] is the row, so the point {2.6, 0.4} rounds to row 0, column 3. A point
				// outside the grid throws.
				img[(int) Math.round(p[1])][(int) Math.round(p[0])] = 255;
			}
		}
		return img;
	}
}
