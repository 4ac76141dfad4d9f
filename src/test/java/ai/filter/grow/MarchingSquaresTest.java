/*
 * Checks contour tracing on filled discs and a turned bar: the set of contour points, the longer
 * contours that getAllContours keeps, and the main direction of a contour's points. disc sets
 * every pixel within the radius to 200 on a zero background, so each threshold used here, 50 or
 * 100, lies between the two levels.
 */
package ai.filter.grow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.utils.image.ImageArrayUtils;

import java.awt.Point;
import java.util.Set;

import org.junit.jupiter.api.Test;

class MarchingSquaresTest {
	private final MarchingSquares ms = new MarchingSquares();

	/** A w x h image, 200 within radius r of (cx, cy), else 0. */
	static void disc(int[][] img, double cx, double cy, double r) {
		for (int y = 0; y < img.length; y++)
			for (int x = 0; x < img[0].length; x++)
				if (Math.hypot(x - cx, y - cy) <= r)
					img[y][x] = 200;
	}

	@Test
	void contourPointsRingADisc() {
		int[][] img = new int[21][21];
		disc(img, 10, 10, 6);
		Set<Point> rim = ms.getContourPointSet(img, 100);
		// The disc of radius 6 is traced by more than 30 points, each within 1.5 of the true
		// radius; neither the centre nor the far corners belong to the rim.
		assertTrue(rim.size() > 30);
		for (Point p : rim)
			assertEquals(6, Math.hypot(p.x - 10, p.y - 10), 1.5, p.toString());
		assertFalse(rim.contains(new Point(10, 10)));
		assertFalse(rim.contains(new Point(0, 0)) || rim.contains(new Point(20, 20)));
		// The flat overload, given the same pixels row by row with width and height 21, must find
		// the identical point set.
		assertEquals(rim, ms.getContourPointSet(ImageArrayUtils.arrayTo1D(img), 21, 21, 100));
	}

	@Test
	void allContoursKeepOnlyTheLongOnes() {
		int[][] img = new int[40][40];
		disc(img, 15, 15, 10);
		for (int y = 33; y <= 34; y++)
			for (int x = 33; x <= 34; x++)
				img[y][x] = 200;
		// The 2 x 2 blob has only a short contour and is expected to be dropped, so every point
		// that remains lies on the rim of the disc, radius 10 within 2.
		double[][] points = ms.getAllContours(img, new int[] { 50 }, new double[] { 1, 1, 1 }, 20);
		assertTrue(points.length > 40);
		for (double[] p : points)
			assertEquals(10, Math.hypot(p[0] - 15, p[1] - 15), 2);
	}

	@Test
	void mainDirectionOfABarAt30Degrees() {
		int[][] img = new int[60][60];
		double c = Math.cos(Math.toRadians(30));
		double s = Math.sin(Math.toRadians(30));
		for (int y = 0; y < 60; y++)
			for (int x = 0; x < 60; x++) {
				// along and across are the pixel's coordinates in axes turned by 30 degrees about
				// (30, 30), so the pixels kept form a bar about 51 long and 5 wide that points at
				// 30 degrees.
				double along = (x - 30) * c + (y - 30) * s;
				double across = -(x - 30) * s + (y - 30) * c;
				if (Math.abs(along) <= 25 && Math.abs(across) <= 2)
					img[y][x] = 200;
			}
		double[][] points = ms.getAllContours(img, new int[] { 100 }, new double[] { 1 }, 10);
		assertEquals(30, ms.mainDirection(points), 1.5);
	}
}
