/*
 * Stand-in for JAI Image I/O's PNM reader provider: jai-imageio-core's provider, handing out the
 * stand-in reader so that ImageIO offers it for PNM bytes.
 */
package com.sun.media.imageioimpl.plugins.pnm;

import javax.imageio.ImageReader;

public class PNMImageReaderSpi extends com.github.jaiimageio.impl.plugins.pnm.PNMImageReaderSpi {

	@Override
	public ImageReader createReaderInstance(Object extension) {
		return new PNMImageReader(this);
	}
}
