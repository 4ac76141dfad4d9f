/*
 * Converts between images and row-major gray arrays. ImageIOUtils and ShapeUtils build on these
 * methods, and writeImageFromArray marks pixels by colour.
 */
package ai.utils.image;

import java.awt.image.BufferedImage;

/**
 * Conversions between images and row-major gray arrays of 0..255.
 */
public class ImageArrayUtils {

	/**
	 * Gray values of the image, row-major. A TYPE_BYTE_GRAY image gives its stored samples, so an
	 * array made into an image and read back is unchanged; any other image gives the luminance of
	 * its colours.
	 */
	public static int[] imageToArray1D(BufferedImage bi) {
		int w = bi.getWidth();
		int h = bi.getHeight();
		if (bi.getType() == BufferedImage.TYPE_BYTE_GRAY) {
			// getSamples with a null array allocates a new one, and reads band 0 only.
			return bi.getRaster().getSamples(0, 0, w, h, 0, (int[]) null);
		}
		// getRGB gives packed ARGB; the alpha is masked off below.
		int[] rgb = bi.getRGB(0, 0, w, h, null, 0, w);
		int[] gray = new int[rgb.length];
		for (int i = 0; i < rgb.length; i++) {
			int r = (rgb[i] >> 16) & 0xff;
			int g = (rgb[i] >> 8) & 0xff;
			int b = rgb[i] & 0xff;
			// Integer luminance rounded to the nearest value: white gives (255000 + 500) / 1000 =
			// 255, and pure red gives (76245 + 500) / 1000 = 76.
			gray[i] = (r * 299 + g * 587 + b * 114 + 500) / 1000;
		}
		return gray;
	}

	public static int[][] imageToArray2D(BufferedImage bi) {
		return arrayTo2D(imageToArray1D(bi), bi.getWidth(), bi.getHeight());
	}

	public static int[] arrayTo1D(int[][] data) {
		// Every row is copied at row 0's width.
		int w = data[0].length;
		int[] result = new int[data.length * w];
		for (int y = 0; y < data.length; y++) {
			System.arraycopy(data[y], 0, result, y * w, w);
		}
		return result;
	}

	/**
	 * A row-major array of w*h values as [h][w].
	 */
	public static int[][] arrayTo2D(int[] data, int w, int h) {
		int[][] result = new int[h][w];
		for (int y = 0; y < h; y++) {
			System.arraycopy(data, y * w, result[y], 0, w);
		}
		return result;
	}

	public static BufferedImage array1dToImage(int[] gray, int w, int h) {
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		// Each int becomes one sample of the single band.
		bi.getRaster().setSamples(0, 0, w, h, 0, gray);
		return bi;
	}

	public static BufferedImage array2dToImage(int[][] gray) {
		return array1dToImage(arrayTo1D(gray), gray[0].length, gray.length);
	}

	/**
	 * Writes the gray image with every non-zero cell of mark painted red.
	 */
	public static void writeImageFromArray(String path, String format, int[][] gray,
			int[][] mark) {
		int[][] image = new int[gray.length][];
		for (int y = 0; y < gray.length; y++) {
			// Rows are cloned, so gray itself is left unchanged.
			image[y] = gray[y].clone();
			for (int x = 0; x < image[y].length; x++) {
				if (mark[y][x] != 0) {
					// 0xFF0000 is above 255, so writeImage paints it as a colour rather than gray.
					// mark must cover every cell of gray.
					image[y][x] = 0xFF0000;
				}
			}
		}
		ImageIOUtils.writeImage(path, format, image);
	}
}
