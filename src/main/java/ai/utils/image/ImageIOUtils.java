/*
 * File I/O for images; the other image helpers read and write through these methods.
 */
package ai.utils.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Reads and writes image files; failures are printed, not thrown.
 */
public class ImageIOUtils {

	/**
	 * The image at path, or null when it can't be read.
	 */
	public static BufferedImage readImage(String path) {
		try {
			BufferedImage bi = ImageIO.read(new File(path));
			// ImageIO.read returns null, rather than throwing, when no reader fits the file.
			if (bi == null) {
				System.out.println("No image reader for " + path);
			}
			return bi;
		} catch (IOException e) {
			System.out.println("Cannot read " + path + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Writes a row-major array as an image of the given format. Values 0..255 are gray; any other
	 * value is taken as a 0xRRGGBB colour (0xFFFF0000 is red).
	 */
	public static void writeImage(String path, String format, int[] data, int width) {
		// Values past the last whole row are ignored.
		int height = data.length / width;
		int[] rgb = new int[width * height];
		for (int i = 0; i < rgb.length; i++) {
			int v = data[i];
			// A value in 0..255 is copied into R, G and B. So a colour whose packed value is
			// 0..255, such as pure blue 0x0000FF, comes out gray, and -1 becomes white.
			rgb[i] = (v >= 0 && v <= 255) ? (v << 16 | v << 8 | v) : (v & 0xFFFFFF);
		}
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		bi.setRGB(0, 0, width, height, rgb, 0, width);
		try {
			// ImageIO.write returns false when no writer handles the format.
			if (!ImageIO.write(bi, format, new File(path))) {
				System.out.println("No image writer for " + format);
			}
		} catch (IOException e) {
			System.out.println("Cannot write " + path + ": " + e.getMessage());
		}
	}

	public static void writeImage(String path, String format, int[][] data) {
		writeImage(path, format, ImageArrayUtils.arrayTo1D(data), data[0].length);
	}
}
