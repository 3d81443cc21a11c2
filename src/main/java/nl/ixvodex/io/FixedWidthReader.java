/*
 * Reads line-oriented text, drops empty lines and lines whose trimmed text starts with a
 * configurable comment prefix, and cuts each remaining line into fields by fixed column widths
 * through TextUtils. Every read variant goes through the overridden readLine, so lineNumber counts
 * each physical line consumed, skipped ones included. That lets getFileAndLineNumber point at the
 * line just returned. The file is known only when the reader is built from a path or a File.
 */
package nl.ixvodex.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import nl.ixvodex.util.TextUtils;

public class FixedWidthReader extends BufferedReader {
	/**
	 * Setting this to null turns comment skipping off; empty lines are still skipped.
	 */
	private String commentLinePrefix = "#";
	private int lineNumber = 0;
	private File file;

	public FixedWidthReader(String aPath) throws FileNotFoundException {
		this(new File(aPath));
	}

	public FixedWidthReader(File aFile) throws FileNotFoundException {
		this(new FileReader(aFile));
		file = aFile;
	}

	public FixedWidthReader(Reader in) {
		super(in);
	}

	public FixedWidthReader(InputStream in) {
		super(new InputStreamReader(in));
	}

	public String getCommentLinePrefix() {
		return commentLinePrefix;
	}

	public void setCommentLinePrefix(String aCommentLinePrefix) {
		commentLinePrefix = aCommentLinePrefix;
	}

	public String[] readLineTrimElements(int columnWidth) throws IOException {
		String[] res = readLine(columnWidth);
		TextUtils.trimElements(res);
		return res;
	}

	// Skips empty lines and comment lines; every physical line read is counted.
	@Override
	public String readLine() throws IOException {
		while (true) {
			String res = super.readLine();
			if (res == null)
				return null;
			lineNumber += 1;
			if (res.length() == 0)
				continue;
			if (commentLinePrefix == null)
				return res;
			// Only the test uses trimmed text, so "  # note" is skipped, while a returned line
			// keeps its whitespace, which the column positions depend on; a line of only spaces
			// passes and is returned.
			if (res.trim().startsWith(commentLinePrefix))
				continue;
			return res;
		}
	}

	public String[] readLine(int columnWidth) throws IOException {
		// Holding the Reader lock across both reading and splitting keeps another thread's read
		// from coming in between.
		synchronized (lock) {
			String s = readLine();
			if (s == null)
				return null;
			return TextUtils.splitString(s, columnWidth);
		}
	}

	public String[] readLineTrimeElements(int columnWidths[]) throws IOException {
		String[] res = readLine(columnWidths);
		TextUtils.trimElements(res);
		return res;
	}

	public String[] readLine(int[] columnWidths) throws IOException {
		synchronized (lock) {
			String s = readLine();
			if (s == null)
				return null;
			return TextUtils.splitString(s, columnWidths);
		}
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public File getFile() {
		return file;
	}

	public String getFileAndLineNumber() {
		return file == null ? "line: " + lineNumber : "file:" + file + " at line: " + lineNumber;
	}

	/**
	 * Counts lines as readLine returns them, so skipped empty and comment lines are not counted;
	 * the result is how many lines were skipped before the input ended.
	 */
	public int skipLines(int count) throws IOException {
		for (int i = 0; i < count; i++) {
			String line = readLine();
			if (line == null)
				return i;
		}
		return count;
	}

	/** S5b (SynopTimeSeriesParser, MosmTimeSeriesParser, TtrrTimeSeriesParser): the next line cut at the column widths, trimmed; null at the end. */
	public String[] readLineTrimElements(int[] columnWidths) throws IOException {
		String[] res = readLine(columnWidths);
		if (res != null) TextUtils.trimElements(res);
		return res;
	}
}
