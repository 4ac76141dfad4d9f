/*
 * Exercises RegionGrowing and WandFilter, which both spread from a seed pixel to connected
 * neighbours that are close in value, in their 2D and flat-array forms. ramp gives 16 rows of 8
 * columns whose left four columns step by 2 and then jump to 200 at column 4, so a tolerance of 3
 * reaches the whole left half but never crosses into the right. The growing test also paints a
 * region into a JPEG in a temporary directory and reads it back.
 */
package ai.filter.grow;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ai.graph.Tuple;
import ai.utils.image.ImageArrayUtils;
import ai.utils.image.ImageIOUtils;

import java.awt.Point;
import java.io.File;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RegionToolsTest {

	/** A ramp 10, 12, 14 ... on the left four columns, 200 on the right four. */
	static int[][] ramp() {
		// Arrays are [row][column] while seeds are Point(x, y), so Point(7, 0) is the top right
		// pixel.
		int[][] img = new int[16][8];
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 8; x++)
				img[y][x] = x < 4 ? 10 + 2 * x : 200;
		return img;
	}

	@Test
	void regionGrowsAlongSmallStepsAndPaintsItsValues(@TempDir Path dir) {
		RegionGrowing rg = new RegionGrowing();
		int[][] grown = rg.regionGrow(ramp(), new Point(0, 0), 3);
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 8; x++)
				assertEquals(x < 4 ? 255 : 0, grown[y][x]);
		// The flat form, seeded in the right half, marks that half instead.
		int[] flat = rg.regionGrow(ImageArrayUtils.arrayTo1D(ramp()), 8, 16, new Point(7, 0), 3);
		assertEquals(255, flat[7]);
		assertEquals(0, flat[3]);

		Set<Tuple<Integer>> region = rg.getRegion(ramp(), new Point(7, 15), 1);
		// With tolerance 1, the region from the lower right corner is the right half, 4 columns by
		// 16 rows = 64 tuples, each carrying the pixel value 200 as its type.
		assertEquals(64, region.size());
		for (Tuple<Integer> t : region)
			assertEquals(200, (int) t.getType());

		String path = new File(dir.toFile(), "region.jpg").getPath();
		rg.paint(rg.getRegion(ImageArrayUtils.arrayTo1D(ramp()), 8, 16, new Point(7, 0), 1), 8, 16, path);
		int[][] painted = ImageIOUtils.readImage(path) == null ? null
				: ImageArrayUtils.imageToArray2D(ImageIOUtils.readImage(path));
		// JPEG is lossy, hence the tolerance of 8: region pixels come back near their own value
		// 200 and pixels outside the region near 255.
		assertEquals(200, painted[8][6], 8);
		assertEquals(255, painted[8][1], 8);
	}

	@Test
	void wandFillsTheSeedColourAndOutlinesIt() {
		int[][] img = new int[6][8];
		for (int[] row : img)
			java.util.Arrays.fill(row, 200);
		// The block values 52..55 differ by 1 between neighbours, well inside the wand's tolerance
		// of 10, and by far more from the 200 around them, so the fill from a seed inside the
		// block covers exactly the block.
		for (int y = 1; y <= 3; y++)
			for (int x = 2; x <= 5; x++)
				img[y][x] = 50 + x;
		WandFilter wand = new WandFilter(10);
		int[][] filled = wand.filterWand(img, 3, 2);
		for (int y = 0; y < 6; y++)
			for (int x = 0; x < 8; x++)
				assertEquals(img[y][x] < 100 ? 1 : 0, filled[y][x]);

		// a differing pixel stops the fill, and the fill goes on above the seed
		assertArrayEquals(new int[][] { { 0, 0, 1, 1, 0, 0 } }, wand.filterWand(new int[][] { { 1, 99, 1, 1, 99, 1 } }, 2, 0));
		assertArrayEquals(new int[][] { { 0, 1, 0 }, { 0, 1, 0 } },
				wand.filterWand(new int[][] { { 99, 1, 99 }, { 99, 1, 99 } }, 1, 1));

		int[][] outline = wand.markOutline(filled);
		// The block's corners (1, 2) and (3, 5) are outline pixels, while the middle pixel (2, 3)
		// and the background stay 0.
		assertEquals(255, outline[1][2]);
		assertEquals(255, outline[3][5]);
		assertEquals(0, outline[2][3]);
		assertEquals(0, outline[0][0]);

		int[] base = ImageArrayUtils.arrayTo1D(img);
		int[] drawn = wand.drawOutline(base, ImageArrayUtils.arrayTo1D(filled), 8, 6);
		// Outline pixels are drawn opaque red and every other pixel keeps its base value; the 2D
		// form must agree with the flat one reshaped to 8 x 6.
		assertEquals(0xFFFF0000, drawn[1 * 8 + 2]);
		assertEquals(img[2][3], drawn[2 * 8 + 3]);
		assertArrayEquals(ImageArrayUtils.arrayTo2D(drawn, 8, 6), wand.drawOutline(img, filled));
	}
}
