/*
 * Checks that FrameFilter(50) crops a dark border off an image, using a 4-pixel frame of 0 around
 * a 200 interior and verifying the crop's size and the pixel positions inside it.
 */
package ai.filter.tailor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FrameFilterTest {

	@Test
	void cropsADarkFrameDownToItsInnerEdge() {
		// a 4-pixel dark frame round a bright 40 x 30 image
		int[][] img = new int[30][40];
		for (int y = 0; y < 30; y++)
			for (int x = 0; x < 40; x++)
				img[y][x] = (x < 4 || x > 35 || y < 4 || y > 25) ? 0 : 200;
		FrameFilter filter = new FrameFilter(50);
		int[][] out = filter.filterFrame(img);
		// the crop starts on the frame's innermost line
		assertEquals(34, filter.getFrameWidth());
		assertEquals(24, filter.getFrameHeight());
		// The kept columns 3 to 36 and rows 3 to 26 give 34 x 24, one dark line on each side
		// around the 32 x 22 bright core, as out[0][5] and out[23][33] show.
		assertEquals(24, out.length);
		assertEquals(0, out[0][5]);
		assertEquals(200, out[1][1]);
		assertEquals(200, out[22][32]);
		assertEquals(0, out[23][33]);
	}
}
