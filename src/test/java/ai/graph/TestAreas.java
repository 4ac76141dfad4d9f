/*
 * Builds rectangular Area fixtures for the filter tests, one Node per grid position, with each
 * node's value either computed from its position or fixed at 100.
 */
package ai.graph;

import java.util.function.IntBinaryOperator;

/** Areas built for tests. */
public class TestAreas {

	/** A w x h rectangle of nodes from (x0, y0), each valued value(x, y). */
	public static Area<Integer> rect(int x0, int y0, int w, int h, IntBinaryOperator value) {
		Area<Integer> area = new Area<>();
		// Nodes are added row by row from (x0, y0); a width or height of 0 or less gives an empty
		// area.
		for (int y = y0; y < y0 + h; y++)
			for (int x = x0; x < x0 + w; x++)
				area.getChilds().add(new Node<>(x, y, value.applyAsInt(x, y)));
		return area;
	}

	public static Area<Integer> rect(int x0, int y0, int w, int h) {
		return rect(x0, y0, w, h, (x, y) -> 100);
	}
}
