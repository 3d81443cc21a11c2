/*
 * Writes text lines to a character stream, ending each line with the base writer's newLine();
 * column arrays are first joined into one line by TextUtils, with or without a quote character.
 * Every constructor ends in one of the two that take a Writer and a virtual file name. The file
 * constructors wrap the stream from FileUtils.newOutputStream in an OutputStreamWriter with the
 * given charset. The virtual file name is only kept for getVirtualFileName and toString.
 */
package nl.ixvodex.util.io;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;

public class LineWriter extends FastBufferedWriter {
    private final String virtualFileName;

    public LineWriter(final Writer out, final String virtualFileName) {
        super(out);
        this.virtualFileName = virtualFileName;
    }

    /**
     * Writes the file in the given charset; the file only replaces an existing one when the
     * transaction is committed.
     */
    public LineWriter(final File file, final Charset charset, final Transaction transaction) throws IOException {
        // The file's path becomes the virtual file name, and the transaction is handed on to
        // FileUtils.newOutputStream.
        this(new OutputStreamWriter(FileUtils.newOutputStream(file, transaction), charset), file.getPath());
    }

    public LineWriter(final File file, final Charset charset) throws IOException {
        this(file, charset, null);
    }

    public LineWriter(final java.io.OutputStream out, final Charset charset) {
        // With no name given, the stream's own toString() stands in as the virtual file name.
        this(new java.io.OutputStreamWriter(out, charset), out.toString());
    }

    public LineWriter(final Writer out, final int sz, final String virtualFileName) {
        // The sz value is passed unchanged to the base writer's two-argument constructor.
        super(out, sz);
        this.virtualFileName = virtualFileName;
    }

    public void writeLine(final CharSequence charSequence) throws IOException {
        // Any CharSequence is turned into a String so that the String form of write is used.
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
        // The bytes go to the base writer's byte write, and only the line break is added here.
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
