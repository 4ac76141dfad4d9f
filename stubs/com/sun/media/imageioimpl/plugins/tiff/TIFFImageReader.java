/*
 * Stand-in for JAI Image I/O's TIFF reader, which no registry serves: it is jai-imageio-core's
 * TIFF reader under the class name that ai.utils.image.ImgType checks.
 */
package com.sun.media.imageioimpl.plugins.tiff;

import javax.imageio.spi.ImageReaderSpi;

public class TIFFImageReader extends com.github.jaiimageio.impl.plugins.tiff.TIFFImageReader {

	public TIFFImageReader(ImageReaderSpi originatingProvider) {
		super(originatingProvider);
	}
}
