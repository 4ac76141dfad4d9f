/*
 * Sorts int-array indexes by value, largest first, through a double copy made at construction, so
 * later changes to the int array don't affect the order.
 */
package ai.filter.misc;

import java.util.Arrays;

/**
 * ArrayIndexComparator2 over an int array: indexes ordered by value, largest first.
 */
public class ArrayIndexComparator extends ArrayIndexComparator2 {

	public ArrayIndexComparator(int[] array) {
		super(Arrays.stream(array).asDoubleStream().toArray());
	}
}
