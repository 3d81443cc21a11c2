/*
 * Decodes backslash escapes in a byte stream. A doubled backslash yields one backslash, a
 * backslash with three digits yields the byte they form in octal, and other bytes pass through.
 * first and second hold up to two bytes already read by the caller, replayed before the wrapped
 * stream, with -1 marking an empty slot.
 */
package nl.ixvodex.sql.postgresql;

import java.io.IOException;
import java.io.InputStream;

public class PostgresqlOctalEscapedInputStream extends InputStream {
    private int first;
    private int second;
    private final InputStream in;

    public PostgresqlOctalEscapedInputStream(int first, int second, InputStream in) {
        this.first = first;
        this.second = second;
        this.in = in;
    }

    @Override
    public int read() throws IOException {
        int b0 = inRead();
        if (b0 == -1)
            return -1;
        if (b0 != '\\')
            return b0;
        int b1 = inRead();
        if (b1 == -1)
            throw new IOException("Illegal escape");
        if (b1 == '\\')
            return b0;
        int b2 = inRead();
        if (b2 == -1)
            throw new IOException("Illegal escape");
        int b3 = inRead();
        if (b3 == -1)
            throw new IOException("Illegal escape");
        // Example: backslash followed by 101 gives 1*64 + 0*8 + 1 = 65.
        return (b1 - '0') * 64 + (b2 - '0') * 8 + b3 - '0';
    }

    private int inRead() throws IOException {
        if (first != -1) {
            int first = this.first;
            this.first = -1;
            return first;
        }
        if (second != -1) {
            int second = this.second;
            this.second = -1;
            return second;
        }
        return in.read();
    }
}
