/*
 * Solves the assignment problem with row and column potentials. It adds one row at a time along a
 * shortest augmenting path, after replacing rejected pairs by one large finite cost.
 */
package ai.calc.graph;

import java.util.Arrays;

/**
 * Hungarian method for the assignment problem on a square cost matrix.
 */
public class Hungarian {

	/**
	 * Row i goes to column assign[i], one-to-one, at the least total cost. Double.MAX_VALUE marks a
	 * rejected pair; such entries are overwritten in cost with a finite value larger than any
	 * whole assignment of the other entries, so sums stay finite.
	 */
	public static int[] assign(double[][] cost) {
		int n = cost.length;
		double lo = 0, hi = 0;
		for (double[] row : cost) {
			for (double c : row) {
				if (c != Double.MAX_VALUE) {
					lo = Math.min(lo, c);
					hi = Math.max(hi, c);
				}
			}
		}
		// lo and hi start at 0, so the span always includes 0. Costs in [-2, 5] with n = 3 give (5
		// + 2 + 1) * 4 + 5 = 37, and if every entry is rejected the value is n + 1.
		double rejected = (hi - lo + 1) * (n + 1) + hi;
		for (double[] row : cost) {
			for (int j = 0; j < n; j++) {
				if (row[j] == Double.MAX_VALUE) {
					row[j] = rejected;
				}
			}
		}

		// Potentials u (rows) and v (columns), 1-based; p[j] is the row holding column j.
		double[] u = new double[n + 1];
		double[] v = new double[n + 1];
		int[] p = new int[n + 1];
		int[] way = new int[n + 1];
		for (int i = 1; i <= n; i++) {
			// Column 0 is a virtual column that holds the new row i until the search reaches a
			// free column.
			p[0] = i;
			int j0 = 0;
			// minv[j] is the least reduced cost from any row reached so far to column j, and
			// way[j] is the column it was reached from.
			double[] minv = new double[n + 1];
			boolean[] used = new boolean[n + 1];
			Arrays.fill(minv, Double.POSITIVE_INFINITY);
			do {
				used[j0] = true;
				int i0 = p[j0], j1 = 0;
				double delta = Double.POSITIVE_INFINITY;
				for (int j = 1; j <= n; j++) {
					if (!used[j]) {
						double cur = cost[i0 - 1][j - 1] - u[i0] - v[j];
						if (cur < minv[j]) {
							minv[j] = cur;
							way[j] = j0;
						}
						if (minv[j] < delta) {
							delta = minv[j];
							j1 = j;
						}
					}
				}
				// Shifting by delta keeps the tight edges already found at zero reduced cost and
				// makes the edge to j1 tight.
				for (int j = 0; j <= n; j++) {
					if (used[j]) {
						u[p[j]] += delta;
						v[j] -= delta;
					} else {
						minv[j] -= delta;
					}
				}
				// The search stops once it reaches a column that has no row yet.
				j0 = j1;
			} while (p[j0] != 0);
			// augment along the alternating path
			do {
				// Each column on the path takes the row of the column before it, which ends with
				// row i placed.
				int j1 = way[j0];
				p[j0] = p[j1];
				j0 = j1;
			} while (j0 != 0);
		}

		int[] assign = new int[n];
		for (int j = 1; j <= n; j++) {
			// p is 1-based and maps column to row; this inverts it to a 0-based row-to-column map.
			assign[p[j] - 1] = j - 1;
		}
		return assign;
	}
}
