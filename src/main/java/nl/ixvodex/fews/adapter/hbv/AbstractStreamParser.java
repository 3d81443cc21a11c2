/*
 * Copies text line by line from input to output, and hands each span between a start marker and an
 * end marker to the subclass's parseTag, which writes the replacement in its place. The File
 * overload opens the streams, the stream overload wraps them in a reader and writer, and the
 * reader overload drives parseLine for each line.
 */
package nl.ixvodex.fews.adapter.hbv;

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

public abstract class AbstractStreamParser
{
	private final String startTag;
	private final String endTag;

	public AbstractStreamParser(String aStartTag, String aEndTag)
	{
		startTag = aStartTag;
		endTag = aEndTag;
	}

	public void parse(File anInputFile, File anOutputFile) throws IOException
	{
		File tmpFile = null;
		// Opening the output file would empty an input file at the same path, so the input is
		// copied to a temporary file first and read from there.
		if (anInputFile.getAbsolutePath().equals(anOutputFile.getAbsolutePath()))
		{
			try
			{
				tmpFile = File.createTempFile("tmp", null);
				FileUtils.copy(anInputFile, tmpFile);
				anInputFile = tmpFile;
			} catch (IOException e)
			{
				if (tmpFile != null)
					tmpFile.delete();
				throw new RuntimeException(e.getMessage(), e);
			}
		}
		try (InputStream inputStream = FileUtils.newInputStream(anInputFile); OutputStream outputStream = FileUtils
				.newOutputStream(anOutputFile))
		{
			parse(inputStream, outputStream);
		} finally
		{
			if (tmpFile != null)
				tmpFile.delete();
		}
	}

	/**
	 * Uses the platform default charset in both directions and only flushes, so closing the
	 * streams is left to the caller.
	 */
	public void parse(InputStream anInputStream, OutputStream anOutputStream) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(anInputStream));
		PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(anOutputStream)));
		try
		{
			parse(reader, writer);
		} finally
		{
			writer.flush();
		}
	}

	/**
	 * readLine drops line terminators, and parseLine ends every line with println, so output uses
	 * the platform line separator.
	 */
	public void parse(BufferedReader aReader, PrintWriter aWriter) throws IOException
	{
		String line;
		while ((line = aReader.readLine()) != null)
			parseLine(line, aWriter);
	}

	private void parseLine(String aLine, PrintWriter anWriter) throws IOException
	{
		int pos = 0;
		int startMarkPos, endMarkPos;
		while ((startMarkPos = aLine.indexOf(startTag, pos)) != -1)
		{
			// Marker positions are stepped over by one character on each side. For "a $X$ b" with
			// "$" as both markers, startMarkPos is 2 and endMarkPos is 4, so the tag is "X". The
			// text "a " is printed before it, and scanning resumes at 5.
			endMarkPos = aLine.indexOf(endTag, startMarkPos + 1);
			if (endMarkPos == -1)
				throw new IllegalArgumentException("closing " + endTag + " is missing\n" + aLine);
			String tag = aLine.substring(startMarkPos + 1, endMarkPos);
			anWriter.print(aLine.substring(pos, startMarkPos));
			parseTag(tag, anWriter);
			pos = endMarkPos + 1;
		}
		anWriter.print(aLine.substring(pos));
		anWriter.println();
	}

	protected abstract void parseTag(String tag, PrintWriter writer) throws IOException;
}
