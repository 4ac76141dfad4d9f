/*
 * Holds the nodes of one pixel area and works out its geometry on demand. The bounding box comes
 * from the node positions, and a boolean grid of occupied cells is built inside that box. The
 * inner edge and the peeling depth are both read from that grid. Nothing is cached, so every call
 * rescans all nodes.
 */
package ai.graph;

import ai.grid.common.Rectangle;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of nodes, the pixels of one area of an image. A caller builds it by adding nodes to
 * getChilds(); the bounding box, depth and inner edge are worked out from them on each call.
 */
public class Area<T> {
	private final List<Node<T>> childs = new ArrayList<>();

	public List<Node<T>> getChilds() {
		return childs;
	}

	/**
	 * The nodes' bounding box, bounds inclusive.
	 */
	public Rectangle getExternalRectangle() {
		// The arguments are maxX, minX, maxY, minY. The box starts inverted so the first node sets
		// every bound; with no nodes it stays inverted.
		Rectangle rect = new Rectangle(Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE,
				Integer.MAX_VALUE);
		for (Node<T> node : childs) {
			rect.setMaxX(Math.max(rect.getMaxX(), node.getAbsolute_x()));
			rect.setMinX(Math.min(rect.getMinX(), node.getAbsolute_x()));
			rect.setMaxY(Math.max(rect.getMaxY(), node.getAbsolute_y()));
			rect.setMinY(Math.min(rect.getMinY(), node.getAbsolute_y()));
		}
		return rect;
	}

	public int getRows() {
		return getExternalRectangle().getHeight();
	}

	public int getCols() {
		return getExternalRectangle().getWidth();
	}

	/**
	 * How many rounds of peeling off the nodes that touch a cell outside the area it takes to
	 * empty it; with diagonal, diagonal neighbours count as touching too. A bar 1 or 2 nodes wide
	 * has depth 1, one 3 or 4 wide depth 2.
	 */
	public int getDepth(boolean diagonal) {
		Rectangle rect = getExternalRectangle();
		boolean[][] cells = cells(rect);
		List<Node<T>> left = new ArrayList<>(childs);
		int depth = 0;
		// Each round removes at least the topmost node left, whose upper neighbour is outside the
		// box or already cleared, so the loop ends. No nodes give depth 0.
		while (!left.isEmpty()) {
			List<Node<T>> peeled = new ArrayList<>();
			// Every test of a round runs before any cell is cleared, so the nodes peeled this
			// round don't expose their neighbours until the next round.
			for (Node<T> node : left) {
				if (touchesOutside(cells, node, rect, diagonal)) {
					peeled.add(node);
				}
			}
			for (Node<T> node : peeled) {
				cells[node.getAbsolute_y() - rect.getMinY()][node.getAbsolute_x() - rect.getMinX()] = false;
			}
			left.removeAll(peeled);
			depth++;
		}
		return depth;
	}

	/**
	 * The nodes that touch, side by side, a cell outside the area.
	 */
	public InnerEdge<T> getInnerEdge() {
		Rectangle rect = getExternalRectangle();
		boolean[][] cells = cells(rect);
		List<Tuple<T>> edges = new ArrayList<>();
		for (Node<T> node : childs) {
			// Only side neighbours count here, so a 3x3 square gives its 8 outer nodes.
			if (touchesOutside(cells, node, rect, false)) {
				edges.add(node);
			}
		}
		return new InnerEdge<>(edges);
	}

	private boolean[][] cells(Rectangle rect) {
		// Offsets by the box minimum so the top-left node sits at [0][0]; duplicate positions
		// share a cell.
		boolean[][] cells = new boolean[rect.getHeight()][rect.getWidth()];
		for (Node<T> node : childs) {
			cells[node.getAbsolute_y() - rect.getMinY()][node.getAbsolute_x() - rect.getMinX()] = true;
		}
		return cells;
	}

	private static boolean touchesOutside(boolean[][] cells, Tuple<?> node, Rectangle rect,
			boolean diagonal) {
		int y = node.getY() - rect.getMinY();
		int x = node.getX() - rect.getMinX();
		for (int dy = -1; dy <= 1; dy++) {
			for (int dx = -1; dx <= 1; dx++) {
				if ((dx != 0 && dy != 0 && !diagonal) || (dx == 0 && dy == 0)) {
					continue;
				}
				int ny = y + dy;
				int nx = x + dx;
				// Cells beyond the box count as outside, so every node on the box border is on the
				// edge.
				if (ny < 0 || nx < 0 || ny >= cells.length || nx >= cells[0].length || !cells[ny][nx]) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The inner edge of an area: its nodes that touch an outside cell.
	 */
	public static class InnerEdge<T> {
		private final List<Tuple<T>> edges;

		public InnerEdge(List<Tuple<T>> edges) {
			// The list is kept by reference, not copied.
			this.edges = edges;
		}

		public List<Tuple<T>> getEdges() {
			return edges;
		}
	}
}
