package ai.filter.grid;

/**
 * Base of the area filters.
 */
public abstract class AreaSorter<T> {
	/**
	 * The rule a filter applied last; each rule sets its own number.
	 */
	protected int FILTER_PHASE = 0;
}
