/*
 * Round-trips text and image files through TextUtils and ImageIOUtils in a JUnit temporary
 * directory, and checks that ImgType names the format of encoded image bytes. Numbers are written
 * with five decimals and separated by commas, a string is appended directly after the existing
 * text, and missing files read as null. An image written from gray values and a packed colour
 * keeps the colour, while the array readers reduce every pixel to one gray value.
 */
package ai.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ai.utils.image.ImageArrayUtils;
import ai.utils.image.ImageIOUtils;
import ai.utils.image.ImgType;
import ai.utils.text.TextUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilesTest {

	@Test
	void textFilesAreWrittenAndReadBack(@TempDir Path dir) {
		String path = new File(dir.toFile(), "data.txt").getPath();
		TextUtils.writeTextFile(new double[] { 1.5, 2.25, 3 }, path, false);
		assertEquals("1.50000,2.25000,3.00000", TextUtils.ReadTextFile(path));
		// readTextFile(path, 1, 1) returns only the second value, 2.25, while (0, 0) on lines.txt
		// returns all three values.
		assertArrayEquals(new double[] { 2.25 }, TextUtils.readTextFile(path, 1, 1), 0);
		String lines = new File(dir.toFile(), "lines.txt").getPath();
		TextUtils.writeTextFile(new double[] { 1, 2 }, lines, false);
		TextUtils.writeTextFile(new double[] { 3 }, lines, true);
		assertArrayEquals(new double[] { 1, 2, 3 }, TextUtils.readTextFile(lines, 0, 0), 0);
		TextUtils.writeTextFile("a;b", path, true);
		// The appended string follows the last number with no separator, and reading with ";"
		// splits the text only at that semicolon.
		assertArrayEquals(new String[] { "1.50000,2.25000,3.00000a", "b" }, TextUtils.ReadTextFile(path, ";"));
		// readText takes its values from a comma-separated string rather than a file, here the
		// second and third.
		assertArrayEquals(new double[] { 2, 3 }, TextUtils.readText("1,2,3,4,5", 1, 2), 0);
		assertEquals("a", TextUtils.dynamicReplaceStr("{Name=(a,)", Pattern.compile("[a-zA-Z]{1,}"), null));
		assertNull(TextUtils.readTextFile(new File(dir.toFile(), "missing.txt").getPath(), 0, 0));
	}

	@Test
	void imgTypeNamesTheFormatOfTheBytes() throws Exception {
		BufferedImage bi = new BufferedImage(4, 4, BufferedImage.TYPE_BYTE_GRAY);
		String[][] formats = { { "png", ".png" }, { "jpg", ".jpg" }, { "gif", ".gif" }, { "bmp", ".bmp" },
				{ "tif", ".tif" }, { "pnm", ".pnm" }, { "wbmp", ".wbmp" } };
		for (String[] f : formats) {
			// The ImageIO WBMP writer accepts only bilevel images, so that format gets a binary
			// image instead of the gray one.
			BufferedImage img = f[0].equals("wbmp") ? new BufferedImage(4, 4, BufferedImage.TYPE_BYTE_BINARY) : bi;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, f[0], out);
			assertEquals(f[1], ImgType.getImageType(out.toByteArray()), f[0]);
		}
		assertEquals("", ImgType.getImageType(new byte[] { 1, 2, 3 }));
	}

	@Test
	void imagesAreWrittenAndReadBackAsGrayAndColour(@TempDir Path dir) {
		String path = new File(dir.toFile(), "img.png").getPath();
		// The 2 is the width, so the four values form a 2 x 2 image and the packed red lands at
		// (1, 1).
		ImageIOUtils.writeImage(path, "png", new int[] { 0, 128, 255, 0xFFFF0000 }, 2);
		BufferedImage bi = ImageIOUtils.readImage(path);
		// The file keeps the colour, yet imageToArray1D gives one gray value per pixel, 76 for
		// that red.
		assertArrayEquals(new int[] { 0, 128, 255, 76 }, ImageArrayUtils.imageToArray1D(bi));
		assertEquals(0xFF0000, bi.getRGB(1, 1) & 0xFFFFFF);
		ImageIOUtils.writeImage(path, "png", new int[][] { { 7, 8 } });
		assertArrayEquals(new int[][] { { 7, 8 } }, ImageArrayUtils.imageToArray2D(ImageIOUtils.readImage(path)));
		// A file that does not exist reads as null rather than throwing.
		assertNull(ImageIOUtils.readImage(new File(dir.toFile(), "none.png").getPath()));
	}
}
