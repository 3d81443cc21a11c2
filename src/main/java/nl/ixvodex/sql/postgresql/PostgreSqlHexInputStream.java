/*
 * Decodes a stream of hex digit characters into bytes; the array read loops over the single-byte
 * read, so both share the same pairing and errors, and close closes the wrapped stream.
 */
package nl.ixvodex.sql.postgresql;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes PostgreSQL's hex bytea format after its "\x" prefix: every two hex digits yield one
 * byte, so "4142" gives 'A', 'B'.
 */
public class PostgreSqlHexInputStream extends InputStream {
    private final InputStream in;

    public PostgreSqlHexInputStream(InputStream in) {
        this.in = in;
    }

    @Override
    public int read() throws IOException {
        int c0 = in.read();
        if (c0 == -1)
            return -1;
        int c1 = in.read();
        // A lone trailing digit is an error rather than a half byte.
        if (c1 == -1)
            throw new IOException("Odd number of hex digits");
        // The first digit is the high nibble: "4F" gives 4 << 4 | 15 = 79.
        return digit(c0) << 4 | digit(c1);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = 0;
        while (n < len) {
            int value = read();
            // End of stream gives -1 only when nothing was read; otherwise the short count is
            // returned.
            if (value == -1)
                return n == 0 ? -1 : n;
            b[off + n++] = (byte) value;
        }
        return n;
    }

    private static int digit(int c) throws IOException {
        if (c >= '0' && c <= '9') return c - '0';
        if (c >= 'a' && c <= 'f') return c - 'a' + 10;
        if (c >= 'A' && c <= 'F') return c - 'A' + 10;
        throw new IOException("Illegal hex digit " + (char) c);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
