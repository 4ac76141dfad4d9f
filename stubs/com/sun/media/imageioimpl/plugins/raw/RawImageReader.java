/*
 * Stand-in for JAI Image I/O's raw reader, which no registry serves: jai-imageio-core's raw reader
 * under the class name that ai.utils.image.ImgType checks. It has no provider, since a raw reader
 * reads only a RawImageInputStream, never plain bytes.
 */
package com.sun.media.imageioimpl.plugins.raw;

import javax.imageio.spi.ImageReaderSpi;

public class RawImageReader extends com.github.jaiimageio.impl.plugins.raw.RawImageReader {

	public RawImageReader(ImageReaderSpi originatingProvider) {
		super(originatingProvider);
	}
}
