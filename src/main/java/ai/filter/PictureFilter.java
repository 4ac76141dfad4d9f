package ai.filter;

import com.jhlabs.image.AbstractBufferedImageOp;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Thresholds every pixel into black (inside the colour window) or white (outside), keeping alpha.
 * pixelCount is only ever incremented, so it sums matches over all calls on one instance.
 */
public class PictureFilter extends AbstractBufferedImageOp {

	public static final int YELLOW_MODEL = 1;
	public static final int RED_MODEL = 2;
	private int pixelCount = 0;

	/**
	 * Turns pixels in the selected colour range black and all others white,
	 * counting the matching pixels.
	 */
	public BufferedImage filter(BufferedImage src, BufferedImage dest) {
		int width = src.getWidth();
		int height = src.getHeight();
		
		// With no destination given, one compatible with src is created, so the result always
		// matches src in size.
		if ( dest == null )
			dest = createCompatibleDestImage( src, null );

		//the Pixels
		int[] inPixels = new int[width*height];
		int[] outPixels = new int[width*height];
		getRGB( src, 0, 0, width, height, inPixels );
		int index = 0;
		//filter every pixel for judge yellow
		for(int row=0; row<height; row++) {
			int ta = 0, tr = 0, tg = 0, tb = 0;
			for(int col=0; col<width; col++) {
				index = row * width + col;
				// Alpha is read but never changed, so transparency passes through unchanged.
				ta = (inPixels[index] >> 24) & 0xff;
				tr = (inPixels[index] >> 16) & 0xff;
				tg = (inPixels[index] >> 8) & 0xff;
				tb = inPixels[index] & 0xff;
				// here to judge the every pixel
				switch (YELLOW_MODEL) {
					// The switch key is the constant YELLOW_MODEL, so this branch is the one that
					// runs.
					case YELLOW_MODEL:
						// Yellow window: little blue, strong red, green above 115.
						if( tb < 50 && tr > 165 && tg > 115 && tg < 285 ){
							// yellow pixels turn black
							tb = 0;
							tg = 0;
							tr = 0;
							pixelCount++;
						} else {
							tb = 255;
							tg = 255;
							tr = 255;
						}
						break;
					case RED_MODEL:
						// Red window: red in 191..249, with blue and green both non-zero.
						if( tb > 0 && tb < 250 && tr > 190 && tr < 250 && tg > 0 && tg < 200 ){
							// red pixels turn black
							tb = 0;
							tg = 0;
							tr = 0;
							pixelCount++;
						} else {
							tb = 255;
							tg = 255;
							tr = 255;
						}
						break;
					default:break;
				}
				//send to the outPixels 
				outPixels[index] = (ta << 24) | (tr << 16) | (tg << 8) | tb;
			}
		}
		
		//send the data to dest
		setRGB( dest, 0, 0, width, height, outPixels );
		return dest;
	}
	
	public static void main(String[] args) throws IOException {

		PictureFilter pf = new PictureFilter();
		BufferedImage src = ImageIO.read(new File("C:/Users/demo/Desktop/red/test03.jpg"));
		BufferedImage bf = new BufferedImage(
				src.getWidth(), src.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
		
		// filter the src picture rgb value
		BufferedImage des = pf.filter(src, bf);
		
		
		BufferedImage sf = new BufferedImage(120, 90, BufferedImage.TYPE_3BYTE_BGR);
		
		int[] sfPixels = new int[sf.getWidth() * sf.getHeight()];
		
		System.out.println(pf.pixelCount);
		ImageIO.write(des, "jpg", new File("C:/Users/demo/Desktop/red/test04.jpg"));

	}

	
}
