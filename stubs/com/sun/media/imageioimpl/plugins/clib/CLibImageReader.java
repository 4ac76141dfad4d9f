/*
 * Stand-in for JAI Image I/O's native-codec reader base class, whose native codecs can't be had:
 * a plain abstract reader, so that ai.utils.image.ImgType compiles; no reader is ever one.
 */
package com.sun.media.imageioimpl.plugins.clib;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;

public abstract class CLibImageReader extends ImageReader {

	protected CLibImageReader(ImageReaderSpi originatingProvider) {
		super(originatingProvider);
	}
}
