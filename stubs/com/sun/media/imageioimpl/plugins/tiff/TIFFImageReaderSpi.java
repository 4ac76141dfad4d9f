/*
 * Stand-in for JAI Image I/O's TIFF reader provider: jai-imageio-core's provider, handing out the
 * stand-in reader so that ImageIO offers it for TIFF bytes.
 */
package com.sun.media.imageioimpl.plugins.tiff;

import javax.imageio.ImageReader;

public class TIFFImageReaderSpi extends com.github.jaiimageio.impl.plugins.tiff.TIFFImageReaderSpi {

	@Override
	public ImageReader createReaderInstance(Object extension) {
		return new TIFFImageReader(this);
	}
}
