/*
 * Snaps a value to the nearest entry of a given sequence.
 */
package ai.bp.utils;

public class IDGraph {

	/**
	 * The entry of the ascending sequence nearest to value; of two equally near, the smaller.
	 * With the powers of two, 257 gives 256 and 200 gives 256.
	 */
	public static int idlize(int value, int[] sequence) {
		// An empty sequence throws here.
		int result = sequence[0];
		for (int entry : sequence) {
			// Long arithmetic keeps the difference from overflowing, and the strict < keeps the
			// earlier entry on a tie.
			if (Math.abs((long) entry - value) < Math.abs((long) result - value)) {
				result = entry;
			}
		}
		return result;
	}
}
