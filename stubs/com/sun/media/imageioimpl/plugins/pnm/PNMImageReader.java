/*
 * Stand-in for JAI Image I/O's PNM reader, which no registry serves: it is jai-imageio-core's
 * PNM reader under the class name that ai.utils.image.ImgType checks.
 */
package com.sun.media.imageioimpl.plugins.pnm;

import javax.imageio.spi.ImageReaderSpi;

public class PNMImageReader extends com.github.jaiimageio.impl.plugins.pnm.PNMImageReader {

	public PNMImageReader(ImageReaderSpi originatingProvider) {
		super(originatingProvider);
	}
}
