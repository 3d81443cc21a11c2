// Stands in for ByteArraySeekableStream of Java Advanced Imaging (JAI, not served by a registry): a
// stream over the bytes of an encoded image.
package com.sun.media.jai.codec;

import java.io.ByteArrayInputStream;

public class ByteArraySeekableStream extends ByteArrayInputStream {

    public ByteArraySeekableStream(byte[] src) {
        super(src);
    }
}
