/*
 * Mutable pixel box; Area widens it node by node through the setters and reads its width and
 * height.
 */
package ai.grid.common;

/**
 * Axis-aligned rectangle of pixels. Bounds are inclusive, so the width is maxX - minX + 1.
 */
public class Rectangle {
	private int maxX;
	private int minX;
	private int maxY;
	private int minY;

	/**
	 * The argument order is maxX, minX, maxY, minY, with max before min on each axis.
	 */
	public Rectangle(int maxX, int minX, int maxY, int minY) {
		this.maxX = maxX;
		this.minX = minX;
		this.maxY = maxY;
		this.minY = minY;
	}

	public Rectangle(Rectangle rect) {
		this(rect.maxX, rect.minX, rect.maxY, rect.minY);
	}

	/**
	 * Whether the two rectangles share at least one pixel.
	 */
	public static boolean isIntersect(Rectangle r1, Rectangle r2) {
		// Touching counts: x ranges 0..3 and 3..5 share column 3.
		return r1.minX <= r2.maxX && r2.minX <= r1.maxX && r1.minY <= r2.maxY
				&& r2.minY <= r1.maxY;
	}

	public int getWidth() {
		// minX 2 and maxX 4 give 3; nothing stops the box from being inverted.
		return maxX - minX + 1;
	}

	public int getHeight() {
		return maxY - minY + 1;
	}

	public int getMaxX() {
		return maxX;
	}

	public void setMaxX(int maxX) {
		this.maxX = maxX;
	}

	public int getMinX() {
		return minX;
	}

	public void setMinX(int minX) {
		this.minX = minX;
	}

	public int getMaxY() {
		return maxY;
	}

	public void setMaxY(int maxY) {
		this.maxY = maxY;
	}

	public int getMinY() {
		return minY;
	}

	public void setMinY(int minY) {
		this.minY = minY;
	}
}
