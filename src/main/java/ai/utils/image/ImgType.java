/*
 * Guesses a file extension for raw image bytes by asking ImageIO which registered readers can
 * decode them, then mapping each reader class to a name with a leading dot. The reader classes
 * checked come from the JDK's internal plugins and from the Java Advanced Imaging Image I/O
 * plugins, so both must be on the classpath for this class to load.
 */
package ai.utils.image;

import com.sun.imageio.plugins.bmp.BMPImageReader;
import com.sun.imageio.plugins.gif.GIFImageReader;
import com.sun.imageio.plugins.jpeg.JPEGImageReader;
import com.sun.imageio.plugins.png.PNGImageReader;
import com.sun.media.imageioimpl.plugins.clib.CLibImageReader;
import com.sun.media.imageioimpl.plugins.pnm.PNMImageReader;
import com.sun.media.imageioimpl.plugins.raw.RawImageReader;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageReader;
import com.sun.media.imageioimpl.plugins.wbmp.WBMPImageReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

public class ImgType {

    public static String getImageType(byte[] mapObj) throws IOException {
    	String type = "";
        ByteArrayInputStream bais = null;
        MemoryCacheImageInputStream mcis = null;
        bais = new ByteArrayInputStream(mapObj);
        mcis = new MemoryCacheImageInputStream(bais);
        // Every reader is visited and each match overwrites type, so when several readers accept
        // the data the last one in iteration order wins. If no accepting reader is one of the
        // listed classes, an empty string is returned.
        Iterator<ImageReader> itr = ImageIO.getImageReaders(mcis);
        while (itr.hasNext()) {
            ImageReader reader = itr.next();
            if (reader instanceof GIFImageReader) {
                type = ".gif";
            } else if (reader instanceof JPEGImageReader) {
                type = ".jpg";
            } else if (reader instanceof PNGImageReader) {
                type = ".png";
            } else if (reader instanceof BMPImageReader) {
                type = ".bmp";
            } else if (reader instanceof TIFFImageReader) {
                type = ".tif";
            } else if (reader instanceof RawImageReader) {
                type = ".raw";
            } else if (reader instanceof WBMPImageReader) {
                type = ".wbmp";
            } else if (reader instanceof PNMImageReader) {
                type = ".pnm";
            } else if (reader instanceof CLibImageReader) {
                type = ".clib";
            }
        }
        return type;
    }
}
