package ai.filter.mr.mapper;

import ai.filter.AiGlobalFilter;
import ai.graph.Area;
import ai.mr.IMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * FrameMapper : filtering by FRAME layer.<br>
 * It will filter out the area matched frame's pattern.
 *
 * @param <T> The type of Target Data Model.
 * @see ai.filter.grid.AreaFilter
 */
public class FrameMapper<T> extends FilterMapper<T> implements IMapper {

    public List<?> myMapping() {
        List<?> result = new ArrayList<Object>();
        bindFilter("AREA_FILTER").bindTarget("AREA_LIST");

        Area<T> area = (Area<T>) getParameters().get("AREA");

        int bgWidth = (Integer) getParameters().get(AiGlobalFilter.BG_WIDTH);
        int bgHeight = (Integer) getParameters().get(AiGlobalFilter.BG_HEIGHT);

        // RESULT must already hold an element at index 0; it is only ever set to true here, so
        // resetting it is up to the caller.
        List<Boolean> resultList = (List<Boolean>) getParameters().get("RESULT");

        if (aFilter.isFrame(area, bgWidth, bgHeight)) {
            aList.add(area);
            resultList.set(0, true);
        }
        return result;
    }
}
