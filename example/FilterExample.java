/*
 * Turns one image into a row-major gray array and runs three filters on it. Each filter reads that
 * same original array, not the result of the one before. The width w goes to every writer so it
 * can work out the height.
 */
import ai.filter.edge.SobelEdgeFilter;
import ai.filter.fuzzy.GaussianFilter;
import ai.filter.fuzzy.MedianFilter;
import ai.utils.image.ImageArrayUtils;
import ai.utils.image.ImageIOUtils;

import java.awt.image.BufferedImage;

/**
 * Reads the image named on the command line and writes its Gaussian blur, Sobel edges and median
 * next to it, as NAME-gaussian.png, NAME-sobel.png and NAME-median.png.
 */
public class FilterExample {

	public static void main(String[] args) {
		// args[0] must be present. readImage prints its own message and returns null on failure,
		// so exit code 1 is the only other signal.
		BufferedImage bi = ImageIOUtils.readImage(args[0]);
		if (bi == null) {
			System.exit(1);
		}
		int w = bi.getWidth();
		int h = bi.getHeight();
		int[] gray = ImageArrayUtils.imageToArray1D(bi);
		// Strips only the last extension: photo.jpg gives photo and a.tar.gz gives a.tar, while a
		// dot that comes before the last slash is left alone.
		String base = args[0].replaceFirst("\\.[^./]*$", "");

		int[] blur = new GaussianFilter(5).filterGaussianBlur(gray, w, h);
		ImageIOUtils.writeImage(base + "-gaussian.png", "png", blur, w);
		int[] edges = new SobelEdgeFilter(-1).filterSobelEdge(gray, w, h);
		ImageIOUtils.writeImage(base + "-sobel.png", "png", edges, w);
		int[] median = new MedianFilter(3).filterMedian(gray, w, h);
		ImageIOUtils.writeImage(base + "-median.png", "png", median, w);
		System.out.println("Wrote " + base + "-gaussian.png, -sobel.png and -median.png");
	}
}
