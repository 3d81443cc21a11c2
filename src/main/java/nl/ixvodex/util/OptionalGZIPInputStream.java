package nl.ixvodex.util;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads a stream that may or may not be gzipped: the gzip magic bytes at the start decide.
 */
public class OptionalGZIPInputStream extends FilterInputStream {
    public OptionalGZIPInputStream(InputStream in) throws IOException {
        super(unzipIfGzipped(in));
    }

    private static InputStream unzipIfGzipped(InputStream in) throws IOException {
        InputStream markable = in.markSupported() ? in : new BufferedInputStream(in);
        markable.mark(2);
        int b0 = markable.read();
        int b1 = markable.read();
        markable.reset();
        if (b0 == (GZIPInputStream.GZIP_MAGIC & 0xff) && b1 == (GZIPInputStream.GZIP_MAGIC >>> 8))
            return new GZIPInputStream(markable);
        return markable;
    }
}
