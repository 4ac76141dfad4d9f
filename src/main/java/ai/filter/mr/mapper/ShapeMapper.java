package ai.filter.mr.mapper;

import ai.filter.AiGlobalFilter;
import ai.graph.Area;
import ai.mr.IMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * ShapeMapper : filtering by Shape (Aspect Ratio) parameters.<br>
 * Normally, we want to check the shape of area as Oval, Square or near to that.
 *
 * @param <T> The type of Target Data Model.
 * @see ai.filter.grid.AreaFilter#isOval(Area)
 */
public class ShapeMapper<T> extends FilterMapper<T> implements IMapper {

    /**
     * To check {@link ai.filter.grid.AreaFilter#isOval} and create TreeMap for extra analysis (optional).
     *
     */
    public List<?> myMapping() {
        List<?> result = new ArrayList<Object>();
        bindFilter("AREA_FILTER").bindTarget("AREA_LIST");

        Area<T> area = (Area<T>) getParameters().get("AREA");
        int level = (Integer) getParameters().get("LEVEL");
        ConcurrentSkipListMap<Double, Area<T>> mTree = (ConcurrentSkipListMap<Double, Area<T>>) getParameters().get(AiGlobalFilter.M_TREE);
        List<Boolean> resultList = (List<Boolean>) getParameters().get("RESULT");
        double oval = aFilter.isOval(area);
        // Every area is recorded before the check, keyed by its ratio; an area with an equal ratio
        // replaces the earlier entry.
        mTree.put(oval, area);

        // LEVEL must index both ratio arrays. Ratios equal to a bound are kept; only values
        // strictly outside the range are rejected.
        if (oval < AiGlobalFilter.OVAL_RATIO_MIN[level] || oval > AiGlobalFilter.OVAL_RATIO_MAX[level]) {
            aList.add(area);
            resultList.set(0, true);
        }
        return result;
    }

}
