package ai.filter.mr.mapper;

import ai.filter.AiGlobalFilter;
import ai.graph.Area;
import ai.mr.IMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * SizeMapper : filtering by Size(Relativity) parameters.<br>
 * it will apply the evaluation of size for Area which compare to its level of layer (its scale).<br>
 *
 * @param <T> The type of Target Data Model.
 * @see ai.filter.grid.AreaFilter#isWithinSize
 */
public class SizeMapper<T> extends FilterMapper<T> implements IMapper {

    public List<?> myMapping() {
        List<?> result = new ArrayList<Object>();
        bindFilter("AREA_FILTER").bindTarget("AREA_LIST");
        Area<T> area = (Area<T>) getParameters().get("AREA");
        int bgWidth = (Integer) getParameters().get(AiGlobalFilter.BG_WIDTH);
        int bgHeight = (Integer) getParameters().get(AiGlobalFilter.BG_HEIGHT);
        ConcurrentSkipListMap<Double, Area<T>> mTree = (ConcurrentSkipListMap<Double, Area<T>>) getParameters().get(AiGlobalFilter.M_TREE);
        List<Boolean> resultList = (List<Boolean>) getParameters().get("RESULT");
        double withinSize = aFilter.isWithinSize(area, bgWidth, bgHeight);
        // Every area is recorded, rejected or not; an equal score replaces the earlier entry in
        // the map.
        mTree.put(withinSize, area); // better to find out a filter and threshold for checking.
        // Same as withinSize < 9.5: a score of 9.4 is rejected, 9.5 is kept. Rejected areas go to
        // AREA_LIST and set RESULT[0].
        if (withinSize - 10 < -0.5) {
            aList.add(area);
            resultList.set(0, true);
        }
        return result;
    }
}
