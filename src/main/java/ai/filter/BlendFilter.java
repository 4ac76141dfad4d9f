/*
 * Blends two pixel arrays index by index through combine, which subclasses can override. The base
 * combine returns the first image's pixel, so blend alone yields a copy of img1.
 */
package ai.filter;

import ai.utils.ShapeUtils;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class BlendFilter {

	/**
	 * img2 must be at least as long as img1, since it is indexed up to img1.length.
	 */
	public int[] blend(int[] img1, int[] img2) {

		// TODO: resize img2 as img1.
		final int length = img1.length;

		int burned[] = new int[img1.length];
		for (int i = 0; i < length; i++) {
			burned[i] = combine(img1[i], img2[i]);
		}

		return burned;
	}

	protected int combine(int target, int blend) {
		return target;
	}

	public static void main(String[] args) throws IOException {
		int[] img1 = ShapeUtils.readImg("/home/user/h.jpg");

		int width = ImageIO.read(new File("/home/user/h.jpg")).getWidth();
		int height = img1.length / width;

		int[] img2 = ShapeUtils.readImg("/home/user/d.jpg");
		int width1 = ImageIO.read(new File("/home/user/d.jpg")).getWidth();
		// Cuts img2 to the first image's width and height so the two arrays line up index by
		// index.
		img2 = ShapeUtils.cut(img2, width1, width, height);

		SimpleSoftLightFilter slf = new SimpleSoftLightFilter();

		int[] img = slf.blend(img2, img1);

		ShapeUtils.writeImg("/home/user/b11.jpg", img, width);
	}

}
