/*
 * Checks that AreaHarris.match, given two areas that carry the same texture at different places,
 * pairs only nodes at the same texture spot.
 */
package ai.filter;

import static ai.graph.TestAreas.rect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import ai.graph.Area;
import ai.graph.Node;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AreaHarrisTest {

	/** Darker nodes with bright blocks of uneven brightness, relative to the area's corner. */
	static int texture(int x, int y) {
		// Blocks 8 wide and 6 tall repeat every 16 by 12. Inside one block, (0, 0) is 120 and (7,
		// 5) is 139, so the blocks are not flat.
		return (x % 16 < 8 && y % 12 < 6) ? 120 + 2 * x + y : 40;
	}

	@Test
	void matchPairsTheNodesOfAShiftedCopy(@TempDir Path dir) {
		// Points the AreaHarris debug path at the temporary folder.
		AreaHarris.DEBUG2_PATH = dir.toString() + "/";
		Area<Integer> a1 = rect(5, 7, 48, 40, (x, y) -> texture(x - 5, y - 7));
		Area<Integer> a2 = rect(25, 3, 48, 40, (x, y) -> texture(x - 25, y - 3));
		Map<Node<Integer>, Node<Integer>> pairs = new AreaHarris().match(a1, a2);
		assertFalse(pairs.isEmpty());
		for (Map.Entry<Node<Integer>, Node<Integer>> pair : pairs.entrySet()) {
			// The pattern sits at (5, 7) in a1 and at (25, 3) in a2, so a correct pair is shifted
			// by +20 in x and -4 in y.
			assertEquals(pair.getKey().getAbsolute_x() + 20, pair.getValue().getAbsolute_x());
			assertEquals(pair.getKey().getAbsolute_y() - 4, pair.getValue().getAbsolute_y());
		}
	}
}
