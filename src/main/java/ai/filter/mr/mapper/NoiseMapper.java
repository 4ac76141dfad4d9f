package ai.filter.mr.mapper;

import ai.filter.AiGlobalFilter;
import ai.graph.Area;
import ai.mr.IMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * NoiseMapper : filtering by Noise parameters.<br>
 * It will filter out the area which smaller than expectation in size <or> narrowness.<br>
 * Example of Noise area like <i>Ceiling lights</i>, <i>Sterling Light spot</i>, etc.
 *
 * @param <T> The type of Target Data Model.
 * @see ai.filter.grid.AreaFilter
 */
public class NoiseMapper<T> extends FilterMapper<T> implements IMapper {

    public List<?> myMapping() {
        List<?> result = new ArrayList<Object>();
        bindFilter("AREA_FILTER").bindTarget("AREA_LIST");

        Area<T> area = (Area<T>) getParameters().get("AREA");
        List<Boolean> resultList = (List<Boolean>) getParameters().get("RESULT");

        // A noise area goes into the shared AREA_LIST and flags RESULT[0], which must already
        // exist; the flag is never reset here.
        if (aFilter.isNoise(area, 8,
                AiGlobalFilter.AREA_MIN_SIZE, AiGlobalFilter.AREA_MIN_NARROW)) {
            aList.add(area);
            resultList.set(0, true);
        }

        return result;
    }

}
