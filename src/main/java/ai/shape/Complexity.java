/*
 * Shape measures of an area: the share of nodes on its edge, the centroid and histogram bin edges.
 */
package ai.shape;

import ai.graph.Area;
import ai.graph.Tuple;

import java.util.List;

public class Complexity {

	/**
	 * Shape complexity: the share of the area's nodes that lie on its inner edge, 1 for a bar one
	 * node wide and lower the more compact the area is.
	 */
	public static <T> double compute(Area<T> area) {
		// A 3x3 square has 8 of its 9 nodes on the side-neighbour edge, giving about 0.89; an
		// empty area gives NaN.
		return (double) area.getInnerEdge().getEdges().size() / area.getChilds().size();
	}

	/**
	 * The mean position {x, y} of the points, the nodes of an area or the tuples of its edge.
	 */
	public static double[] centriod(List<? extends Tuple<?>> points) {
		double[] centriod = new double[2];
		for (Tuple<?> point : points) {
			centriod[0] += point.getX();
			centriod[1] += point.getY();
		}
		// An empty list gives NaN in both coordinates.
		centriod[0] /= points.size();
		centriod[1] /= points.size();
		return centriod;
	}

	/**
	 * The bin edges, min to max, of a histogram of the values with Sturges' ceil(log2 n) + 1 bins:
	 * eight values 0..7 give four bins and the edges 0, 1.75, 3.5, 5.25, 7.
	 */
	public static double[] bestHist(double[] values) {
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		for (double v : values) {
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		// One value gives a single bin whose two edges are that value, and equal values give edges
		// that are all equal.
		int bins = (int) Math.ceil(Math.log(values.length) / Math.log(2)) + 1;
		double[] edges = new double[bins + 1];
		for (int i = 0; i <= bins; i++) {
			edges[i] = min + i * (max - min) / bins;
		}
		return edges;
	}
}
