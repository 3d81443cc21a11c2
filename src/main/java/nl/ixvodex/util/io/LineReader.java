package nl.ixvodex.util.io;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.nio.charset.Charset;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.output.IntegerOutput;

public class LineReader extends LineNumberReader {
    private final String virtualFileName;
    private boolean skipEmptyLines = true;
    private String currentLine = null;
    private String tooLongLine = null;
    private char commentLinePrefix = '\0'; // by default no comment
    // lines
    // are
    // removed

    public LineReader(final String path) throws FileNotFoundException {
        this(new File(path));
    }

    public LineReader(final String path, final Charset charset) throws FileNotFoundException {
        this(new File(path), charset);
    }

    public LineReader(final File file) throws FileNotFoundException {
        super(new BufferedReader(new FileReader(file)));
        this.virtualFileName = file.getPath();
    }

    public LineReader(final File file, final Charset charset) throws FileNotFoundException {
        super(new BufferedReader(new InputStreamReader(new FileInputStream(file), charset)));
        this.virtualFileName = file.getPath();
    }

    /** Reads the text itself, not a file; virtualFileName names it in messages. */
    public LineReader(final String text, final String virtualFileName) {
        this(new java.io.StringReader(text), virtualFileName);
    }

    public LineReader(final Reader in, final String virtualFileName) {
        super(in);
        this.virtualFileName = virtualFileName;
    }

    public LineReader(final InputStream in, final String virtualFileName){
        super(new InputStreamReader(in));
        this.virtualFileName = virtualFileName;
    }

    public LineReader(final InputStream in, final java.nio.charset.Charset charset) {
        this(in, charset, in.toString());
    }

    public LineReader(final InputStream in, final java.nio.charset.Charset charset, final String virtualFileName) {
        super(new InputStreamReader(in, charset));
        this.virtualFileName = virtualFileName;
    }

    public boolean isSkipEmptyLines() {
        return skipEmptyLines;
    }

    public void setSkipEmptyLines(final boolean skipEmptyLines) {
        this.skipEmptyLines = skipEmptyLines;
    }

    public char getCommentLinePrefix() {
        return commentLinePrefix;
    }

    public void setCommentLinePrefix(final char commentLinePrefix) {
        this.commentLinePrefix = commentLinePrefix;
    }

    /**
     * The rest of the text: the remaining lines (as readLine gives them) joined with '\n'.
     */
    public String readAll() throws IOException {
        final StringBuilder sb = new StringBuilder();
        String line;
        while ((line = readLine()) != null) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(line);
        }
        return sb.toString();
    }

    public String readLine() throws IOException {
        while (true) {
            final String res = super.readLine();
            if (res == null) return null;
            if (skipEmptyLines && res.trim().length() == 0) continue;
            if (commentLinePrefix != '\0' && res.length() > 0) {
                char ch = res.charAt(0);
                if (commentLinePrefix != ' ' && ch == ' ') {
                    final int n = res.length();
                    for (int i = 1; i < n; i++) {
                        ch = res.charAt(i);
                        if (ch != ' ') break;
                    }
                }
                if (ch == commentLinePrefix) continue;
            }
            currentLine = res;
            return res;
        }
    }

    /**
     * Reads the next line, skipped lines as for readLine(), into buffer. Returns its length, -1 at
     * the end of the input, or -2 when the line does not fit in buffer; that line is then
     * returned again by the next call.
     */
    public int readLine(final char[] buffer) throws IOException {
        final String line = tooLongLine != null ? tooLongLine : readLine();
        tooLongLine = null;
        if (line == null) return -1;
        if (line.length() > buffer.length) {
            tooLongLine = line;
            return -2;
        }
        line.getChars(0, line.length(), buffer, 0);
        return line.length();
    }

    public String getCurrentLine() {
        return currentLine;
    }

    public String getVirtualFileName() {
        return virtualFileName;
    }

    public String getFileAndLineNumber() {
        if (virtualFileName == null) return "line: " + getLineNumber();
        return "file: " + virtualFileName + " at line: " + getLineNumber();
    }

    public int skipLines(final int count) throws IOException {
        for (int i = 0; i < count; i++) {
            final String line = readLine();
            if (line == null) return i;
        }
        return count;
    }

    public void reset() throws IOException {
        super.reset();
        currentLine = null;
    }

    public String[] readLine(final char columnSeparatorChar, final char quoteChar) throws IOException {
        final String s = readLine();
        if (s == null) return null;
        return TextUtils.split(s, columnSeparatorChar, '\0', quoteChar, columnSeparatorChar == ' ');
    }

    public String[] readLine(final char columnSeparatorChar) throws IOException {
        final String s = readLine();
        if (s == null) return null;
        return TextUtils.split(s, columnSeparatorChar, '\0', '"', columnSeparatorChar == ' ');
    }

    public int readLine(final char columnSeparatorChar, final String[] buffer) throws IOException {
        final String s = readLine();
        if (s == null) return -1;
        return TextUtils.split(s, columnSeparatorChar, columnSeparatorChar == ' ', buffer);
    }

    public int readLine(final char columnSeparatorChar, final char quoteChar, final String[] buffer)
            throws IOException {
        final String s = readLine();
        if (s == null) return -1;
        return TextUtils.split(s, columnSeparatorChar, '\0', quoteChar, columnSeparatorChar == ' ', buffer);
    }

    @Override
    public String toString() {
        return virtualFileName;
    }

    /** S5b (SwissRadarTimeSeriesParser): gives every further line to consumer, until the end. */
    public <E extends Exception> void forEachLine(nl.ixvodex.util.function.Consumer<String, E> consumer) throws IOException, E {
        for (String line = readLine(); line != null; line = readLine()) {
            consumer.accept(line);
        }
    }

    /** S5b (MswTimeSeriesParser): gives every further line, split at columnSeparatorChar, to consumer. */
    public <E extends Exception> void forEachLine(char columnSeparatorChar, nl.ixvodex.util.function.Consumer<String[], E> consumer) throws IOException, E {
        for (String[] line = readLine(columnSeparatorChar); line != null; line = readLine(columnSeparatorChar)) {
            consumer.accept(line);
        }
    }

    /** (used by MessageResourceBundle): the stream of LineReader(InputStream), for the byte reads; null otherwise. */
    private BufferedInputStream byteInput = null;
    private byte[] byteLine = null;

    /**
     * (used by MessageResourceBundle): reads in the platform charset like LineReader(in, null); besides,
     * readLine(quoteChar, startOffset, length) reads its lines as bytes. Use one of the two forms.
     */
    public LineReader(final InputStream in) {
        this(new BufferedInputStream(in), true);
    }

    private LineReader(final BufferedInputStream in, final boolean byteReads) {
        super(new InputStreamReader(in));
        this.virtualFileName = null;
        this.byteInput = in;
    }

    /**
     * (used by MessageResourceBundle): reads the next line as bytes, skipping the lines readLine()
     * skips. A line break between two quoteChar bytes stays in the line. Returns a buffer holding
     * the line from startOffset for length bytes, reused by the next call, or null at the end.
     */
    public byte[] readLine(final char quoteChar, final IntegerOutput startOffset, final IntegerOutput length) throws IOException {
        if (byteInput == null) throw new IllegalStateException("byte lines need LineReader(InputStream)");
        if (byteLine == null) byteLine = new byte[256];
        while (true) {
            int b = byteInput.read();
            if (b == -1) return null;
            int n = 0;
            boolean quoted = false;
            for (; b != -1; b = byteInput.read()) {
                if (quoteChar != '\0' && b == quoteChar) {
                    quoted = !quoted;
                } else if (!quoted && (b == '\n' || b == '\r')) {
                    if (b == '\r') {
                        byteInput.mark(1);
                        if (byteInput.read() != '\n') byteInput.reset();
                    }
                    break;
                }
                if (n == byteLine.length) byteLine = java.util.Arrays.copyOf(byteLine, n * 2);
                byteLine[n++] = (byte) b;
            }
            setLineNumber(getLineNumber() + 1);
            if (isSkipped(byteLine, n)) continue;
            startOffset.set(0);
            length.set(n);
            return byteLine;
        }
    }

    /** The test of readLine() for empty and comment lines, on bytes. */
    private boolean isSkipped(final byte[] line, final int length) {
        if (skipEmptyLines) {
            int i = 0;
            while (i < length && (line[i] & 0xff) <= ' ') i++;
            if (i == length) return true;
        }
        if (commentLinePrefix == '\0' || length == 0) return false;
        char ch = (char) (line[0] & 0xff);
        if (commentLinePrefix != ' ' && ch == ' ') {
            for (int i = 1; i < length; i++) {
                ch = (char) (line[i] & 0xff);
                if (ch != ' ') break;
            }
        }
        return ch == commentLinePrefix;
    }
}
