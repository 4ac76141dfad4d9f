/*
 * Crops the border around an image. filter scans sliding windows outward from the centre to the
 * left, right, top and bottom, and takes crop edges from positions where SlideWindow.isFrame
 * reports a frame for the threshold. It then copies the pixels inside those edges to a new array.
 * The crop size is kept in frameWidth and frameHeight, so the getters and the 2D filterFrame,
 * which reshapes with them, are meaningful only after filter has run.
 */
package ai.filter.tailor;

import ai.filter.AiGlobalFilter;
import ai.grid.common.Rectangle;
import ai.utils.SlideWindow;
import ai.utils.image.ImageArrayUtils;
import ai.utils.image.ImageIOUtils;

import java.awt.image.BufferedImage;

public class FrameFilter {
	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	static {
		if (AiGlobalFilter._DEBUG_LEVEL >= 2) {
			_DEBUG_2 = true;
		}
		if (AiGlobalFilter._DEBUG_LEVEL >= 1) {
			_DEBUG_1 = true;
		}
	}
	/**
	 * Both filterFrame overloads pass this value to filter as its threshold argument.
	 */
	private int window;
	/**
	 * Holds the size of the last crop, written at the end of filter; it stays 0 until a filter
	 * call gets that far.
	 */
	private int frameWidth;
	private int frameHeight;

	public FrameFilter(int window) {
		this.window = window;
	}

	/**
	 * 去掉边框
	 */
	public int[] filterFrame(int[] input, int w, int h) {
		Rectangle rect = new Rectangle(w - 1, 0, h - 1, 0);
		int[] gradient = filter(input, rect, this.window, new SlideWindow(
				AiGlobalFilter.FRAME_SLIDE_THICK, AiGlobalFilter.FRAME_SLIDE_RATIO));
		return gradient;
	}

	public int[][] filterFrame(int[][] input) {
		int w = input[0].length;
		int h = input.length;
		Rectangle rect = new Rectangle(w - 1, 0, h - 1, 0);
		int[] gradient = filter(ImageArrayUtils.arrayTo1D(input), rect, this.window,
				new SlideWindow(AiGlobalFilter.FRAME_SLIDE_THICK, AiGlobalFilter.FRAME_SLIDE_RATIO));
		// Reshapes with the crop size that filter just stored, not with w and h, because the
		// output is smaller than the input when a border is cut.
		return ImageArrayUtils.arrayTo2D(gradient, this.frameWidth, this.frameHeight);
	}

	public int getFrameWidth() {
		return this.frameWidth;
	}

	public int getFrameHeight() {
		return this.frameHeight;
	}

	/**
	 * 切除X-Ray边框
	 * 
	 * @param input
	 *            加灰后原始图片
	 * @param rect
	 *            要检测X-Ray的范围(长方形)
	 * @param threshold
	 *            灰度阀值，低于阀值的为窗外色
	 * @param window
	 *            检测窗口信息
	 * @return 去掉窗外色后的图像数据
	 */
	public int[] filter(int[] input, Rectangle rect, int threshold,
			SlideWindow window) {
		int orgHeight = rect.getMaxY() - rect.getMinY() + 1;
		int orgWidth = rect.getMaxX() - rect.getMinX() + 1;
		// With no window the input comes back uncropped, and rect and the frame fields are left as
		// they were.
		if (window == null) {
			return input;
		}
		int middleX = orgWidth / 2;
		int middleY = orgHeight / 2;

		int _X1 = 0;
		int _X2 = orgWidth - 1;
		int _Y1 = 0;
		int _Y2 = orgHeight - 1;

		SlideWindow[] windows = new SlideWindow[2];

		windows[0] = new SlideWindow(window, SlideWindow.LAYOUT_HORIZON);
		windows[0].setArray(input, orgWidth);
		windows[1] = new SlideWindow(window, SlideWindow.LAYOUT_VERTICAL);
		windows[1].setArray(input, orgWidth);

		// The vertical window for the left and right scans is getThick columns wide and
		// getLenRatio of the height tall. The top and bottom scans use the horizontal window with
		// these roles swapped.
		int wdWidth = windows[1].getThick();
		int wdHeight = (int) (windows[1].getLenRatio() * orgHeight);

		// For each column moving left from the centre, the window slides down the rows, and an
		// isFrame hit sets _X1 to x - 1. The scan stops only once _X1 is at or left of
		// FRAME_LEFT_RATIO of the width; a hit nearer the centre is overwritten by later columns.
		// With no hit, _X1 stays 0.
		for (int x = middleX; x > wdWidth; x--) {
			for (int y = 0; y < orgHeight - wdHeight - 1; y++) {
				windows[1].setMinX(x - wdWidth);
				windows[1].setMaxX(x - 1);
				windows[1].setMinY(y + 1);
				windows[1].setMaxY(y + wdHeight);

				if (windows[1].isFrame(threshold)) {
					_X1 = x - 1;
					break;
				}
			}

			if ((_X1 > 0) && (!(_X1 > AiGlobalFilter.FRAME_LEFT_RATIO * orgWidth)))
				break;
		}

		// Mirrors the left scan: a hit sets _X2 to x + 1, and the scan stops once _X2 reaches
		// FRAME_RIGHT_RATIO of the width. With no hit, _X2 stays at the last column.
		for (int x = middleX; x < orgWidth - wdWidth - 1; x++) {
			for (int y = 0; y < orgHeight - wdHeight - 1; y++) {
				windows[1].setMinX(x + 1);
				windows[1].setMaxX(x + wdWidth);
				windows[1].setMinY(y + 1);
				windows[1].setMaxY(y + wdHeight);

				if (windows[1].isFrame(threshold)) {
					_X2 = x + 1;
					break;
				}
			}

			if ((_X2 < orgWidth - 1) && (!(_X2 < AiGlobalFilter.FRAME_RIGHT_RATIO * orgWidth)))
				break;
		}

		wdWidth = (int) (windows[0].getLenRatio() * orgWidth);
		wdHeight = windows[0].getThick();

		// The top and bottom scans work the same way on rows, checking against FRAME_UP_RATIO and
		// FRAME_DOWN_RATIO of the height.
		for (int y = middleY; y > wdHeight; y--) {
			for (int x = 0; x < orgWidth - wdWidth - 1; x++) {
				windows[0].setMinX(x + 1);
				windows[0].setMaxX(x + wdWidth);
				windows[0].setMaxY(y - 1);
				windows[0].setMinY(y - wdHeight);

				if (windows[0].isFrame(threshold)) {
					_Y1 = y - 1;
					break;
				}
			}

			if ((_Y1 > 0) && (!(_Y1 > AiGlobalFilter.FRAME_UP_RATIO * orgHeight)))
				break;
		}

		for (int y = middleY; y < orgHeight - wdHeight - 1; y++) {
			for (int x = 0; x < orgWidth - wdWidth; x++) {
				windows[0].setMinX(x + 1);
				windows[0].setMaxX(x + wdWidth);
				windows[0].setMinY(y + 1);
				windows[0].setMaxY(y + wdHeight);

				if (windows[0].isFrame(threshold)) {
					_Y2 = y + 1;
					break;
				}
			}

			if ((_Y2 < orgHeight - 1) && (!(_Y2 < AiGlobalFilter.FRAME_DOWN_RATIO * orgHeight)))
				break;
		}

		// rect is updated in place, so the caller can read the crop bounds from it.
		rect.setMaxX(_X2);
		rect.setMinX(_X1);
		rect.setMaxY(_Y2);
		rect.setMinY(_Y1);

		this.frameHeight = (rect.getMaxY() - rect.getMinY() + 1);
		this.frameWidth = (rect.getMaxX() - rect.getMinX() + 1);
		int dstSize = this.frameHeight * this.frameWidth;
		int[] output = new int[dstSize];
		// With _X1 = 10 and _X2 = 989 the frame is 980 wide, and pixel (x, y) lands at (y - _Y1) *
		// 980 + (x - 10).
		for (int y = _Y1; y <= _Y2; y++) {
			for (int x = _X1; x <= _X2; x++) {
				int ny = y - _Y1;
				int nx = x - _X1;
				output[(ny * this.frameWidth + nx)] = input[(y * orgWidth + x)];
			}
		}

		return output;
	}

	public static void main(String[] args) {
		String orgImage = "F:\\Temp\\Original-Part\\000183744-20141027-US-1-8.tif";
		String dstImage = "F:/Temp/Frame/output-1.jpg";

		FrameFilter filter = new FrameFilter(1);

		BufferedImage bi = ImageIOUtils.readImage(orgImage);
		int[] input1 = ImageArrayUtils.imageToArray1D(bi);
		int[] output1 = filter.filterFrame(input1, bi.getWidth(), bi
				.getHeight());
		int frameWidth = filter.getFrameWidth();
		ImageIOUtils.writeImage(dstImage, "jpg", output1, frameWidth);

		dstImage = "F:/Temp/Frame/output-2.jpg";
		int[][] input2 = ImageArrayUtils.imageToArray2D(bi);
		int[][] output2 = filter.filterFrame(input2);

		ImageIOUtils.writeImage(dstImage, "jpg", output2);

		System.out.println("Test Done!");
	}
}
