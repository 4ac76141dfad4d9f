/*
 * Immutable pair of a position and a value; getType returns the value given to the constructor,
 * and Node and Area build on it.
 */
package ai.graph;

/**
 * A pixel position (x = column, y = row) with a value of type T.
 */
public class Tuple<T> {
	private final int x;
	private final int y;
	private final T type;

	public Tuple(int x, int y, T type) {
		this.x = x;
		this.y = y;
		this.type = type;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public T getType() {
		return type;
	}
}
