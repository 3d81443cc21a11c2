/*
 * Copies text line by line from input to output, replacing each span between the start and end
 * tags with whatever the subclass's parseTag prints for the text inside. The File overload opens
 * the streams, the stream overload wraps them in a reader and writer, and the reader overload
 * passes each line to parseLine, which finds the tags and calls parseTag.
 */
package nl.ixvodex.fews.adapter.wavewatch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import nl.ixvodex.util.FileUtils;

/**
 * A simple stream (string) oriented template parser
 */
@Deprecated
abstract public class AbstractStreamParser
{
    private final String startTag;
    private final String endTag;

    public AbstractStreamParser(String startTag, String endTag)
    {
        this.startTag = startTag;
        this.endTag = endTag;
    }

    /**
     * When input and output are the same file, the input is first copied to a temp file, because
     * opening the output would truncate it before it is read. The temp file is deleted afterwards,
     * also on failure.
     */
    public void parse(File inputFile, File outputFile) throws IOException
    {
        File tmpFile = null;
        if (inputFile.getAbsolutePath().equals(outputFile.getAbsolutePath()))
        {
            try
            {
                tmpFile = File.createTempFile("tmp", null);
                FileUtils.copy(inputFile, tmpFile);
                inputFile = tmpFile;
            }
            catch (IOException ioe)
            {
                if (tmpFile != null)
                    tmpFile.delete();
                throw new RuntimeException(ioe.getMessage(), ioe);
            }
        }
        try (InputStream is = FileUtils.newInputStream(inputFile); OutputStream os = FileUtils.newOutputStream(outputFile))
        {
            parse(is, os);
        }
        finally
        {
            if (tmpFile != null)
                tmpFile.delete();
        }

    }

    /**
     * Uses the platform default charset for reading and writing, and only flushes, so the caller
     * must close the streams.
     */
    public void parse(InputStream is, OutputStream os) throws IOException
    {
        BufferedReader input = new BufferedReader(new InputStreamReader(is));
        PrintWriter output = new PrintWriter(new BufferedWriter(new OutputStreamWriter(os)));
        try
        {
            parse(input, output);
        }
        finally
        {
            output.flush();
        }
    }

    public void parse(BufferedReader input, PrintWriter output) throws IOException
    {
        String line;
        while ((line = input.readLine()) != null)
            parseLine(line, output);
    }

    /**
     * With '%' tags, "a %X% b" gives i1=2, i2=4 and variable "X": "a " is printed, then the
     * parseTag output, then i0=5 and the remaining " b". A start tag with no end tag on the same
     * line throws IllegalArgumentException, and each output line ends with the platform line
     * separator.
     */
    private void parseLine(String line, PrintWriter output) throws IOException
    {
        int i0 = 0, i1, i2;
        while ((i1 = line.indexOf(startTag, i0)) != -1)
        {
            i2 = line.indexOf(endTag, i1 + 1);
            if (i2 == -1)
                throw new IllegalArgumentException("closing " + endTag + " is missing\n" + line);
            String variable = line.substring(i1 + 1, i2);
            output.print(line.substring(i0, i1));
            parseTag(variable, output);
            i0 = i2 + 1;
        }

        output.print(line.substring(i0));
        output.println();
    }

    protected abstract void parseTag(String tag, PrintWriter output) throws IOException;
}
