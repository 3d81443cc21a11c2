package nl.ixvodex.util.text;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import nl.ixvodex.util.FileUtils;

/**
 * Copies text line by line and passes every fragment found between a start and an end tag to
 * {@link #parseTag(String, PrintWriter)}.
 */
public abstract class AbstractStreamParser {

    private final String startTag;
    private final String endTag;

    /**
     * Creates a parser for the given tags.
     *
     * @param aStartTag start tag to be replaced by implementing subclass.
     * @param aEndTag end tag to be replaced by implementing subclass.
     */
    public AbstractStreamParser(String aStartTag, String aEndTag) {
        startTag = aStartTag;
        endTag = aEndTag;
    }

    /**
     * When input and output are the same path, the input is first copied to a temp file. Opening
     * the output truncates it, which would otherwise destroy the data before it is read. A failed
     * copy becomes an unchecked RuntimeException with the IOException as cause. The temp file is
     * deleted afterwards.
     */
    public void parse(File anInputFile, File anOutputFile) throws IOException {

        // if input==output, use different temp file
        File tmpFile = null;
        if (anInputFile.getAbsolutePath().equals(anOutputFile.getAbsolutePath())) {
            try {
                tmpFile = File.createTempFile("tmp", null);
                FileUtils.copy(anInputFile, tmpFile);
                anInputFile = tmpFile;
            } catch (IOException e) {
                e.printStackTrace();
                if (tmpFile != null)
                    tmpFile.delete();
                throw new RuntimeException(e.getMessage(), e);
            }
        }

        // open input file
        FileInputStream inputStream = new FileInputStream(anInputFile);
        try {
            // open output file
            FileOutputStream outputStream = new FileOutputStream(anOutputFile);
            try {
                this.parse(inputStream, outputStream);
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
            if (tmpFile != null)
                tmpFile.delete();
        }
    }

    /**
     * Uses the platform default charset. The writer is flushed but not closed, so closing the
     * streams is left to the caller.
     */
    public void parse(InputStream anInputStream, OutputStream anOutputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(anInputStream));
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(anOutputStream)));
        try {
            this.parse(reader, writer);
        } finally {

            writer.flush();
        }
    }

    public void parse(BufferedReader aReader, PrintWriter aWriter) throws IOException {
        String line;
        while ((line = aReader.readLine()) != null) {
            this.parseLine(line, aWriter);
        }
    }

    /**
     * With start tag "{" and end tag "}", the line "a{b}c" prints "a", passes "b" to parseTag,
     * then prints "c". The fragment starts one character after the start position, and scanning
     * resumes one past the end position. A start tag without a closing tag on the same line throws
     * IllegalArgumentException.
     */
    private void parseLine(String aLine, PrintWriter anWriter) throws IOException {
        int pos = 0;
        int startMarkPos;
        int endMarkPos;

        while ((startMarkPos = aLine.indexOf(this.startTag, pos)) != -1) {
            endMarkPos = aLine.indexOf(this.endTag, startMarkPos + 1);
            if (endMarkPos == -1) {
                throw new IllegalArgumentException("closing " + this.endTag + " is missing\n" + aLine);
            }

            String tag = aLine.substring(startMarkPos + 1, endMarkPos); // substring between tags, excluding tag
            // chars (= javadoc tag, for example)

            anWriter.print(aLine.substring(pos, startMarkPos));
            this.parseTag(tag, anWriter);

            pos = endMarkPos + 1;
        }
        anWriter.print(aLine.substring(pos));
        // Every input line yields exactly one output line, whether or not it held tags.
        anWriter.println();
    }

    protected abstract void parseTag(String aTag, PrintWriter aWriter) throws IOException;

}
