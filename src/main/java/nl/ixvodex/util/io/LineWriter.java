package nl.ixvodex.util.io;

import java.io.IOException;
import java.io.Writer;

import nl.ixvodex.util.TextUtils;

public class LineWriter extends FastBufferedWriter {
    private final String virtualFileName;

    public LineWriter(final Writer out, final String virtualFileName) {
        super(out);
        this.virtualFileName = virtualFileName;
    }

    public LineWriter(final Writer out, final int sz, final String virtualFileName) {
        super(out, sz);
        this.virtualFileName = virtualFileName;
    }

    public void writeLine(final CharSequence charSequence) throws IOException {
        write(charSequence.toString());
        newLine();
    }

    public void writeLine(final String[] line, final char columnSeparator) throws IOException {
        write(TextUtils.join(line, columnSeparator));
        newLine();
    }

    public void writeLine(final String[] line, final char columnSeparator, final char quoteChar) throws IOException {
        write(TextUtils.join(line, columnSeparator, quoteChar));
        newLine();
    }

    public void writeLine(byte[] bytes, int off, int len) throws IOException {
        write(bytes, off, len);
        newLine();
    }

    public String getVirtualFileName() {
        return virtualFileName;
    }

    @Override
    public String toString() {
        return virtualFileName;
    }
}
