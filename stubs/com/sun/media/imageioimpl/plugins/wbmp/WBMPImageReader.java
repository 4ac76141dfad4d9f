/*
 * Stand-in for JAI Image I/O's WBMP reader, which no registry serves: it is jai-imageio-core's
 * WBMP reader under the class name that ai.utils.image.ImgType checks.
 */
package com.sun.media.imageioimpl.plugins.wbmp;

import javax.imageio.spi.ImageReaderSpi;

public class WBMPImageReader extends com.github.jaiimageio.impl.plugins.wbmp.WBMPImageReader {

	public WBMPImageReader(ImageReaderSpi originatingProvider) {
		super(originatingProvider);
	}
}
