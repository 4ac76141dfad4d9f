/*
 * segments() visits every 2x2 cell, and crossing() interpolates where a cell side passes the
 * threshold. getContourPath draws those segments as they are. getAllContours smooths the grid
 * first and groups the segments into point sets by their shared end points. mainDirection then
 * gives the principal axis of such a point set.
 */
package ai.calc.grow;

import ai.filter.ConvolveFilter;
import ai.utils.image.ImageArrayUtils;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Marching squares on a gray int[h][w], x being the column and y the row. A pixel at or above the
 * threshold is inside.
 */
public class ContourCalc {

	/**
	 * The iso-line at threshold: each cell's segment or segments, with end points interpolated
	 * linearly along the cell's sides.
	 */
	public GeneralPath getContourPath(int[][] data, int threshold) {
		// Each segment is its own subpath, and shared end points are not joined.
		GeneralPath path = new GeneralPath();
		for (double[] s : segments(data, threshold)) {
			path.moveTo(s[0], s[1]);
			path.lineTo(s[2], s[3]);
		}
		return path;
	}

	/**
	 * Smooths img along rows and columns by kernel, normalised to sum 1, then joins the contours
	 * at each threshold from their segments. The points of every contour of at least minLength
	 * points come back as rows {x, y}.
	 */
	public double[][] getAllContours(int[][] img, int[] thresholds, double[] kernel, int minLength) {
		int h = img.length;
		int w = img[0].length;
		double sum = 0;
		for (double k : kernel) {
			sum += k;
		}
		// A kernel summing to 1 leaves flat regions at their value, so an area of 100 stays 100
		// and a threshold means the same before and after smoothing.
		double[] k = new double[kernel.length];
		for (int i = 0; i < k.length; i++) {
			k[i] = kernel[i] / sum;
		}
		// The same kernel runs along rows and along columns, with REFLECT padding at the borders.
		int[] smooth = new ConvolveFilter().conv2(ImageArrayUtils.arrayTo1D(img), w, k, k,
				ConvolveFilter.REFLECT);
		int[][] data = ImageArrayUtils.arrayTo2D(smooth, w, h);

		List<double[]> points = new ArrayList<>();
		for (int threshold : thresholds) {
			// segments that share an end point belong to one contour
			Map<Point2D, List<Point2D>> links = new HashMap<>();
			for (double[] s : segments(data, threshold)) {
				Point2D a = new Point2D.Double(s[0], s[1]);
				Point2D b = new Point2D.Double(s[2], s[3]);
				// Links go both ways, so a contour can be walked from any of its points.
				links.computeIfAbsent(a, p -> new ArrayList<>()).add(b);
				links.computeIfAbsent(b, p -> new ArrayList<>()).add(a);
			}
			Set<Point2D> seen = new HashSet<>();
			// HashMap order makes the order of the contours arbitrary.
			for (Point2D start : links.keySet()) {
				if (!seen.add(start)) {
					continue;
				}
				List<Point2D> contour = new ArrayList<>();
				Deque<Point2D> todo = new ArrayDeque<>();
				todo.push(start);
				// Depth-first walk: a contour's points come out in stack order, not necessarily
				// one after another along the line.
				while (!todo.isEmpty()) {
					Point2D p = todo.pop();
					contour.add(p);
					for (Point2D q : links.get(p)) {
						if (seen.add(q)) {
							todo.push(q);
						}
					}
				}
				// Contours shorter than minLength are dropped. The kept ones, across all
				// thresholds, are appended with no separator between them.
				if (contour.size() >= minLength) {
					for (Point2D p : contour) {
						points.add(new double[] { p.getX(), p.getY() });
					}
				}
			}
		}
		return points.toArray(new double[0][]);
	}

	/**
	 * The angle in degrees, in [0, 180), of the points' principal axis, measured from the x axis
	 * towards the y axis.
	 */
	public double mainDirection(double[][] points) {
		double mx = 0, my = 0;
		for (double[] p : points) {
			mx += p[0];
			my += p[1];
		}
		// An empty array makes the means NaN, and so the result.
		mx /= points.length;
		my /= points.length;
		double sxx = 0, syy = 0, sxy = 0;
		for (double[] p : points) {
			sxx += (p[0] - mx) * (p[0] - mx);
			syy += (p[1] - my) * (p[1] - my);
			sxy += (p[0] - mx) * (p[1] - my);
		}
		// Points (0,0), (1,1), (2,2) give sxx = syy = sxy = 2, and atan2(4, 0) = 90 degrees,
		// halved to 45.
		double angle = Math.toDegrees(0.5 * Math.atan2(2 * sxy, sxx - syy));
		// atan2 lies in (-180, 180], so half of it lies in (-90, 90], and adding 180 to negatives
		// shifts them up. Points along a column give atan2(0, -syy) = 180, hence 90.
		return angle < 0 ? angle + 180 : angle;
	}

	/**
	 * The segments {x1, y1, x2, y2} of the iso-line, cell by cell.
	 */
	private static List<double[]> segments(int[][] data, int threshold) {
		List<double[]> segments = new ArrayList<>();
		// The loops stop one short of the last row and column, because each cell reads its right
		// and lower neighbours.
		for (int y = 0; y + 1 < data.length; y++) {
			for (int x = 0; x + 1 < data[0].length; x++) {
				// crossings on the top, right, bottom and left sides, in that order
				List<double[]> cross = new ArrayList<>();
				crossing(cross, data, threshold, y, x, y, x + 1);
				crossing(cross, data, threshold, y, x + 1, y + 1, x + 1);
				crossing(cross, data, threshold, y + 1, x, y + 1, x + 1);
				crossing(cross, data, threshold, y, x, y + 1, x);
				// Inside/outside changes around a cell come in pairs, so the count is 0, 2 or 4.
				if (cross.size() == 2) {
					segments.add(segment(cross.get(0), cross.get(1)));
				} else if (cross.size() == 4) {
					// a saddle: the mean of the corners tells which corners are joined
					double centre = (data[y][x] + data[y][x + 1] + data[y + 1][x] + data[y + 1][x + 1]) / 4.0;
					// Example: corners 10, 0 on top and 0, 10 below, with threshold 5. The centre,
					// 5, is inside like the top-left, so the segments cut off the top-right and
					// bottom-left corners.
					if ((data[y][x] >= threshold) == (centre >= threshold)) {
						segments.add(segment(cross.get(0), cross.get(1)));
						segments.add(segment(cross.get(2), cross.get(3)));
					} else {
						segments.add(segment(cross.get(0), cross.get(3)));
						segments.add(segment(cross.get(1), cross.get(2)));
					}
				}
			}
		}
		return segments;
	}

	/**
	 * Adds where the threshold is crossed between (y0, x0) and (y1, x1), if it is. Both cells
	 * beside a side call this with the same arguments, so they share the point exactly.
	 */
	private static void crossing(List<double[]> cross, int[][] data, int threshold, int y0, int x0,
			int y1, int x1) {
		int a = data[y0][x0];
		int b = data[y1][x1];
		if ((a >= threshold) != (b >= threshold)) {
			// b - a is never 0 here, because exactly one end is inside. a = 2, b = 10 and
			// threshold 6 give t = 0.5, and a corner equal to the threshold gets the point itself.
			double t = (threshold - a) / (double) (b - a);
			// The point is stored as {x, y}, though the arguments come row first.
			cross.add(new double[] { x0 + t * (x1 - x0), y0 + t * (y1 - y0) });
		}
	}

	private static double[] segment(double[] p, double[] q) {
		return new double[] { p[0], p[1], q[0], q[1] };
	}
}
