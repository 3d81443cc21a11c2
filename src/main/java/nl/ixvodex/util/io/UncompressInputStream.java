package nl.ixvodex.util.io;

import org.apache.commons.compress.compressors.z.ZCompressorInputStream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream written by the Unix compress command (.Z files, LZW) as the uncompressed bytes.
 */
public class UncompressInputStream extends FilterInputStream {

    public UncompressInputStream(InputStream in) throws IOException {
        super(new ZCompressorInputStream(in));
    }
}
