package nl.ixvodex.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reader that picks the character set from a byte order mark at the start of the stream (UTF-8,
 * UTF-16 big or little endian) and skips the mark. Without a mark the default character set is
 * used.
 */
public class AutoCharsetStreamReader extends Reader {
    private final Reader reader;

    public AutoCharsetStreamReader(InputStream inputStream, Charset defaultCharset) throws IOException {
        PushbackInputStream in = new PushbackInputStream(inputStream, 3);
        byte[] bom = new byte[3];
        int n = in.read(bom, 0, 3);
        if (n < 0) n = 0;
        Charset charset = defaultCharset;
        int skip = 0;
        if (n >= 3 && (bom[0] & 0xff) == 0xEF && (bom[1] & 0xff) == 0xBB && (bom[2] & 0xff) == 0xBF) {
            charset = StandardCharsets.UTF_8;
            skip = 3;
        } else if (n >= 2 && (bom[0] & 0xff) == 0xFE && (bom[1] & 0xff) == 0xFF) {
            charset = StandardCharsets.UTF_16BE;
            skip = 2;
        } else if (n >= 2 && (bom[0] & 0xff) == 0xFF && (bom[1] & 0xff) == 0xFE) {
            charset = StandardCharsets.UTF_16LE;
            skip = 2;
        }
        if (n > skip) in.unread(bom, skip, n - skip);
        reader = new InputStreamReader(in, charset);
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        return reader.read(cbuf, off, len);
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
