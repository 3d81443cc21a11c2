package nl.ixvodex.io;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes ASCII text from byte arrays and strings, one byte per character, through a buffer.
 * Lines end with the platform line separator.
 */
public class BufferedAsciiWriter {
    private static final byte[] LINE_SEPARATOR = System.getProperty("line.separator").getBytes();

    private final OutputStream out;

    public BufferedAsciiWriter(OutputStream out, int bufferSize) {
        this.out = new BufferedOutputStream(out, bufferSize);
    }

    public void write(byte[] chars, int offset, int length) throws IOException {
        out.write(chars, offset, length);
    }

    /**
     * Writes the low byte of each character.
     */
    public void write(String text) throws IOException {
        for (int i = 0, n = text.length(); i < n; i++) {
            out.write((byte) text.charAt(i));
        }
    }

    public void newLine() throws IOException {
        out.write(LINE_SEPARATOR);
    }

    public void close() throws IOException {
        out.close();
    }
}
