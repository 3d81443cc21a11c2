package nl.ixvodex.io;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import nl.ixvodex.util.TextUtils;

/**
 * Reads a text file line by line and splits lines into columns on the column separator; a column
 * between quote chars may hold the separator. Lines that start with the comment prefix and blank
 * lines are skipped when columns are read.
 */
public class CsvReader implements Closeable {
    private final BufferedReader reader;
    private final String fileName;
    private int lineNumber = 0;
    private char columnSeparatorChar = ',';
    private char quoteChar = '"';
    private String commentLinePrefix = null;
    private boolean skipEmptyLines = true;

    public CsvReader(File file) throws FileNotFoundException {
        this(new FileInputStream(file), file.getPath());
    }

    public CsvReader(String path) throws FileNotFoundException {
        this(new File(path));
    }

    public CsvReader(InputStream in) {
        this(in, null);
    }

    private CsvReader(InputStream in, String fileName) {
        this.reader = new BufferedReader(new InputStreamReader(in, Charset.defaultCharset()));
        this.fileName = fileName;
    }

    /**
     * (used by dataImport text parsers): reads the characters of reader; getFile is null then.
     */
    public CsvReader(java.io.Reader reader) {
        this.reader = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
        this.fileName = null;
    }

    /**
     * The file read, or null when the reader was given characters.
     */
    public File getFile() {
        return fileName == null ? null : new File(fileName);
    }

    /**
     * The number of lines read so far, so the number of the last line read.
     */
    public int getLineNumber() {
        return lineNumber;
    }

    /**
     * False: readCSVLine gives blank lines too, as one empty column.
     */
    public void setSkipEmptyLines(boolean skipEmptyLines) {
        this.skipEmptyLines = skipEmptyLines;
    }

    public void setColumnSeparatorChar(char columnSeparatorChar) {
        this.columnSeparatorChar = columnSeparatorChar;
    }

    public void setQuoteChar(char quoteChar) {
        this.quoteChar = quoteChar;
    }

    /**
     * Null or empty: no comment lines.
     */
    public void setCommentLinePrefix(String commentLinePrefix) {
        this.commentLinePrefix = commentLinePrefix;
    }

    /**
     * The next line as it is, comment lines included; null at the end of the file.
     */
    public String readLine() throws IOException {
        String line = reader.readLine();
        if (line != null) lineNumber++;
        return line;
    }

    /**
     * The columns of the next line that is neither blank nor a comment; null at the end of the file.
     */
    public String[] readCSVLine() throws IOException {
        return readLine(columnSeparatorChar, quoteChar);
    }

    /**
     * The columns of the next line that is neither blank nor a comment, split on the given
     * separator and quote chars; null at the end of the file.
     */
    public String[] readLine(char columnSeparatorChar, char quoteChar) throws IOException {
        for (String line = readLine(); line != null; line = readLine()) {
            if (skipEmptyLines && line.trim().isEmpty()) continue;
            if (commentLinePrefix != null && !commentLinePrefix.isEmpty() && line.startsWith(commentLinePrefix)) continue;
            return TextUtils.split(line, columnSeparatorChar, '\0', quoteChar, false);
        }
        return null;
    }

    public String[] readCSVLineTrimElements() throws IOException {
        String[] res = readCSVLine();
        if (res == null) return null;
        for (int i = 0; i < res.length; i++) res[i] = res[i].trim();
        return res;
    }

    /**
     * Returns the number of lines skipped, less than count when the file ends first.
     */
    public int skipLines(int count) throws IOException {
        for (int i = 0; i < count; i++) {
            if (readLine() == null) return i;
        }
        return count;
    }

    /**
     * For error messages, e.g. "file: data.csv line: 12".
     */
    public String getFileAndLineNumber() {
        return (fileName == null ? "" : "file: " + fileName + ' ') + "line: " + lineNumber;
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
