package nl.ixvodex.util.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIPOutputStream with a chosen compression level (0 to 9, see java.util.zip.Deflater); a low
 * level trades size for speed.
 */
public class ExtendedGZIPOutputStream extends GZIPOutputStream {

    public ExtendedGZIPOutputStream(OutputStream out, int bufferSize, int level) throws IOException {
        super(out, bufferSize);
        def.setLevel(level);
    }
}
