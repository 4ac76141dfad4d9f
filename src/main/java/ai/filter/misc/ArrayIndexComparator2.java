/*
 * Sorts index arrays by the values they refer to: createIndexArray gives 0..n-1, and this
 * comparator orders them.
 */
package ai.filter.misc;

import java.util.Comparator;

/**
 * Orders indexes of an array by the values they point at, largest first. The array is kept by
 * reference, so it must not change during a sort.
 */
public class ArrayIndexComparator2 implements Comparator<Integer> {
	private final double[] array;

	public ArrayIndexComparator2(double[] array) {
		this.array = array;
	}

	/**
	 * The indexes 0 to n-1, to be sorted with this comparator.
	 */
	public Integer[] createIndexArray() {
		Integer[] indexes = new Integer[array.length];
		for (int i = 0; i < array.length; i++) {
			indexes[i] = i;
		}
		return indexes;
	}

	@Override
	public int compare(Integer index1, Integer index2) {
		// The arguments are swapped for descending order, so {3, 7, 5} sorts to indexes 1, 2, 0.
		// NaN counts as the largest, and equal values compare 0, so a stable sort keeps their
		// index order.
		return Double.compare(array[index2], array[index1]);
	}
}
