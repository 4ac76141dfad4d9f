package ai.filter.mr.mapper;

import ai.filter.grid.AreaFilter;
import ai.graph.Area;
import ai.mr.mapper.BaseMapper;

import java.util.Set;

/**
 * This is extended class from Base Mapper to support Filters.<br>
 * It will use 'bind' method to lock on Parameters which maps to Actions.
 *
 * @param <T> The type of Target Data Model.
 * @see ai.mr.mapper.BaseMapper
 */
public abstract class FilterMapper<T> extends BaseMapper {
    /**
     * Both fields stay null until the bind methods fill them.
     */
    protected AreaFilter<T> aFilter = null;
    protected Set<Area<T>> aList = null;

    /**
     * Get and hold a reference of the selected Filter.
     *
     * @param loc Parameter key to identify the Filter.
     * @return enhanced FilterMapper
     */
    public FilterMapper<T> bindFilter(String loc) {
        // Returns this so the two binds can be chained; each call rereads the parameters and
        // replaces the earlier binding.
        aFilter  = (AreaFilter) getParameters().get(loc);
        return this;
    }

    /**
     * Get and hold a reference of the selected area List.<br>
     * This list will be changed when under applied Filters, so it can be reference by other Filter.
     *
     * @param loc Parameter key to identify the List.
     * @return enhanced FilterMapper
     */
    public FilterMapper<T> bindTarget(String loc) {
        // The same set object is held, so areas added by one mapper are seen by every other holder
        // of this parameter.
        aList = (Set<Area<T>>) getParameters().get(loc);
        return this;
    }
}
