/*
 * Stand-in for JAI Image I/O's WBMP reader provider: jai-imageio-core's provider, handing out the
 * stand-in reader so that ImageIO offers it for WBMP bytes.
 */
package com.sun.media.imageioimpl.plugins.wbmp;

import com.github.jaiimageio.impl.common.ImageUtil;

import java.io.IOException;

import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class WBMPImageReaderSpi extends com.github.jaiimageio.impl.plugins.wbmp.WBMPImageReaderSpi {

	@Override
	public ImageReader createReaderInstance(Object extension) {
		return new WBMPImageReader(this);
	}

	/**
	 * jai-imageio-core's check compares the data left with the stream length; a stream of unknown
	 * length, such as a memory-cached one, is judged by its header alone: type 0, fixed header 0,
	 * then a positive width and height.
	 */
	@Override
	public boolean canDecodeInput(Object source) throws IOException {
		if (!(source instanceof ImageInputStream) || ((ImageInputStream) source).length() >= 0) {
			return super.canDecodeInput(source);
		}
		ImageInputStream stream = (ImageInputStream) source;
		// The reset in finally returns the stream to its start, as ImageIO requires, even when a
		// read throws at end.
		stream.mark();
		try {
			return stream.readByte() == 0 && stream.readByte() == 0
					&& ImageUtil.readMultiByteInteger(stream) > 0
					&& ImageUtil.readMultiByteInteger(stream) > 0;
		} finally {
			stream.reset();
		}
	}
}
