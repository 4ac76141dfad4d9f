/*
 * Runs each FilterMapper over one area, with the parameters it reads supplied by hand, and checks
 * whether it rejects the area. A mapper reads its inputs from the map that getParameters returns:
 * the AreaFilter, the area, a 100 x 100 background, the filter level and the collections it writes
 * into. rejects then calls myMapping and expects it to emit nothing, since a rejection shows up
 * only as the area added to AREA_LIST and as true in the first slot of RESULT; the helper checks
 * that these two agree. The centroid mapper differs, adding areas to the set given as RESULT.
 */
package ai.filter.mr.mapper;

import static ai.graph.TestAreas.rect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.filter.AiGlobalFilter;
import ai.filter.grid.AreaFilter;
import ai.graph.Area;
import ai.mr.IMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

import org.junit.jupiter.api.Test;

class MappersTest {

	/** Runs the mapper on the area and tells whether it rejected it into AREA_LIST and RESULT. */
	static boolean rejects(FilterMapper<Integer> mapper, Area<Integer> area) {
		Map<String, Object> params = mapper.getParameters();
		Set<Area<Integer>> areas = new HashSet<>();
		// RESULT is a mutable one-element list starting at false, through which the mapper reports
		// its verdict.
		List<Boolean> result = new ArrayList<>(Arrays.asList(false));
		params.put("AREA_FILTER", new AreaFilter<Integer>());
		params.put("AREA_LIST", areas);
		params.put("AREA", area);
		params.put("RESULT", result);
		params.put(AiGlobalFilter.BG_WIDTH, 100);
		params.put(AiGlobalFilter.BG_HEIGHT, 100);
		params.put(AiGlobalFilter.M_TREE, new ConcurrentSkipListMap<Double, Area<Integer>>());
		params.put("LEVEL", AiGlobalFilter.FILTERS_LEVEL_FRONT);
		assertEquals(0, ((IMapper) mapper).myMapping().size());
		assertEquals(areas.contains(area), result.get(0));
		return result.get(0);
	}

	@Test
	void frameMapperRejectsAreasOnTheBorder() {
		// A 99 x 5 strip at the origin touches the top, left and right borders of the background,
		// while the inner 20 x 20 square touches none.
		assertTrue(rejects(new FrameMapper<>(), rect(0, 0, 99, 5)));
		assertFalse(rejects(new FrameMapper<>(), rect(10, 10, 20, 20)));
	}

	@Test
	void noiseMapperRejectsSmallAreas() {
		// A 3 x 3 area of 9 nodes is below the smallest size, and 20 x 20 is not.
		assertTrue(rejects(new NoiseMapper<>(), rect(10, 10, 3, 3)));
		assertFalse(rejects(new NoiseMapper<>(), rect(10, 10, 20, 20)));
	}

	@Test
	void shapeMapperRejectsSparseAreasAndRecordsEach() {
		Area<Integer> cross = rect(10, 14, 9, 1);
		cross.getChilds().addAll(rect(14, 10, 1, 4).getChilds());
		cross.getChilds().addAll(rect(14, 15, 1, 4).getChilds());
		ShapeMapper<Integer> mapper = new ShapeMapper<>();
		assertTrue(rejects(mapper, cross));
		// The cross has 9 + 4 + 4 = 17 nodes in a 9 x 9 bounding box, and the mapper files it in
		// M_TREE under that fill ratio, 17/81.
		assertEquals(cross, ((ConcurrentSkipListMap<?, ?>) mapper.getParameters().get("M_TREE")).get(17.0 / 81));
		assertFalse(rejects(new ShapeMapper<>(), rect(10, 10, 20, 20)));
	}

	@Test
	void sizeMapperRejectsAreasOutOfProportion() {
		// A 90 x 10 area, 0.09 of the background by isWithinSize, is out of proportion, while a 50
		// x 50 square is not.
		assertTrue(rejects(new SizeMapper<>(), rect(0, 0, 90, 10)));
		assertFalse(rejects(new SizeMapper<>(), rect(10, 10, 50, 50)));
	}

	@Test
	void centriodMapperCollectsAreasBetweenThePlanes() {
		Area<Integer> area = rect(0, 0, 5, 5);
		// outside is shared by both rounds, so the order 2 then 5 matters: the area must be absent
		// after the first round and present after the second.
		Set<Area<Integer>> outside = new HashSet<>();
		for (double dist : new double[] { 2, 5 }) {
			CentriodMapper<Integer> mapper = new CentriodMapper<>();
			Map<String, Object> params = mapper.getParameters();
			params.put("AREA_FILTER", new AreaFilter<Integer>());
			params.put("AREA_LIST", new HashSet<Area<Integer>>());
			params.put("AREA", area);
			params.put("RESULT", outside);
			// Against MAX_DISTANCE 10, the distances give the ratios 0.2 and 0.5 that
			// AreaFilterTest checks directly with this same 25-node area at level 0.
			params.put("DISTANCE", dist);
			params.put("MAX_DISTANCE", 10.0);
			params.put("LEVEL", 0);
			mapper.myMapping();
			// 0.2 lies outside the planes and passes; 0.5 lies between them and is collected
			assertEquals(dist == 5, outside.contains(area));
		}
	}
}
