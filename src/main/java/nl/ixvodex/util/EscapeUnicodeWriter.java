/*
 * Writes each char as one byte, escaping chars above 0xFF as a backslash, a u and four hex digits.
 */
package nl.ixvodex.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Writes text as ISO-8859-1 bytes, with every character above 0xFF written as a \\uXXXX escape,
 * the form Properties.load(InputStream) reads.
 */
public class EscapeUnicodeWriter extends Writer {
    private final OutputStream out;

    public EscapeUnicodeWriter(OutputStream out) {
        this.out = out;
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        for (int i = off, end = off + len; i < end; i++) {
            char c = cbuf[i];
            if (c <= 0xff) {
                // For a char up to 0xFF, the low byte that write(int) keeps is its ISO-8859-1
                // code.
                out.write(c);
            } else {
                String hex = Integer.toHexString(c);
                out.write('\\');
                out.write('u');
                // Pads with leading zeros up to four digits; for example, 0x3A9 becomes backslash,
                // u, 03a9. Surrogate pairs are escaped as two units.
                for (int j = hex.length(); j < 4; j++) out.write('0');
                for (int j = 0; j < hex.length(); j++) out.write(hex.charAt(j));
            }
        }
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
