/*
 * A pixel node: Tuple's position under absolute-coordinate names, plus a Data view of its value.
 */
package ai.graph;

/**
 * One pixel of an area: its absolute position in the image and the value it carries.
 */
public class Node<T> extends Tuple<T> {

	public Node(int absolute_x, int absolute_y, T value) {
		super(absolute_x, absolute_y, value);
	}

	public int getAbsolute_x() {
		return getX();
	}

	public int getAbsolute_y() {
		return getY();
	}

	/**
	 * Builds a new Data wrapper on every call; the value itself is not copied.
	 */
	public Data<T> getData() {
		return new Data<>(getType());
	}

	/**
	 * What a node carries: its pixel value.
	 */
	public static class Data<T> {
		private final T value;

		public Data(T value) {
			this.value = value;
		}

		public T getValue() {
			return value;
		}
	}
}
