/*
 * Checks one area against the bound area filter's centroid test and adds it to the shared RESULT
 * set when the test fails; the returned list is always empty.
 */
package ai.filter.mr.mapper;

import ai.filter.AiGlobalFilter;
import ai.graph.Area;
import ai.mr.IMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * CentroidMapper : filtering by Centroid.<br>
 */
public class CentriodMapper<T> extends FilterMapper<T> implements IMapper {

    public List<?> myMapping() {
        List<?> result = new ArrayList<Object>();
        // This binding must run first, because aFilter is read by the centroid check below.
        bindFilter("AREA_FILTER").bindTarget("AREA_LIST");

        Area<Integer> area = (Area<Integer>) getParameters().get("AREA");
        Set<Area<Integer>> centroidList = (Set<Area<Integer>>) getParameters().get("RESULT");

        Double dist = (Double) getParameters().get(AiGlobalFilter.DISTANCE);
        Double max = (Double) getParameters().get(AiGlobalFilter.MAX_DISTANCE);
        Integer level = (Integer) getParameters().get("LEVEL");

        // The ratio is unboxed double division: a zero max gives Infinity or NaN, and a null
        // parameter throws.
        if (!aFilter.isWithinCentriod(dist / max, area, level)) {
            centroidList.add(area);
        }
        return result;
    }

}
