package nl.ixvodex.overtopping;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Writes the comma separated file format holding one or more time series.
 * 
 */
@Deprecated
class CsvTimeSeriesWriter {

	private PrintStream printStream;
	private boolean lineNumberPrinted = false;
	private boolean datePrinted = false;
	private boolean timePrinted = false;
	private boolean flagAsIntPrinted = false;
	private boolean flagAsStringPrinted = false;
	private boolean correctDatetoPrint1To24Format = false;

	private boolean isNumberFormat = false;
	private NumberFormat numberFormat = NumberFormat.getInstance();

	/**
	 * The default date and time formats use GMT, with dots between all fields.
	 */
	private FastDateFormat dateFormat = 
		FastDateFormat.getInstance("yyyy.MM.dd.HH.mm.ss", TimeZoneUtils.GMT, Locale.US, null);

	private FastDateFormat timeFormat = 
		FastDateFormat.getInstance("HH.mm.ss", TimeZoneUtils.GMT, Locale.US, null);
	
	private String missingValueText = "-999";
	private String commentLinePrefix = "#";
	private char columnSeparatorChar = ',';
	/**
	 * Null means nothing is printed. The setter rejects null, so once a prefix or postfix is set
	 * it can only be blanked with an empty string.
	 */
	private String valuePreFix = null;
	private String valuePostFix = null;

	/**
	 * Initializes new instance of {@link CsvTimeSeriesWriter} using specified file as output.
	 * 
	 * @param file the output file.
	 * @throws IOException on I/O error.
	 */
	public CsvTimeSeriesWriter(File file) throws IOException {
		if (file == null) {
			throw new NullPointerException("argument file");
		}
		open(FileUtils.newBufferedOutputStream(file));
	}

	/**
	 * Initializes new instance of {@link CsvTimeSeriesWriter} using specified file as output.
	 * 
	 * @param fileName the output file name.
	 * @throws IOException on I/O error.
	 */
	public CsvTimeSeriesWriter(String fileName) throws IOException {
		this(new File(fileName));
	}

	/**
	 * Initializes new instance of {@link CsvTimeSeriesWriter} using specified stream as output.
	 * 
	 * @param out the output stream.
	 */
	public CsvTimeSeriesWriter(OutputStream out) {
		if (out == null) {
			throw new NullPointerException("argument out");
		}
		open(out);
	}


	private void open(OutputStream out) {
		// No autoflush; output reaches the target only on buffer fill, checkError or close.
		printStream = new PrintStream(out);		
	}


	/**
	 * Terminates the current line (appends system specific line separator).
	 */
	public void println() {
		printStream.println();
	}

	/**
	 * Writes a line of text followed by a line separator.
	 * 
	 * @param line the line to write.
	 */
	public void println(String line) {
		printStream.println(line);
	}

	/**
	 * Writes a time series array.
	 * 
	 * @param array the time series array to write.
	 * @throws IOException on I/O error.
	 */
	public void write(TimeSeriesArray array) throws IOException {
		if (array == null) {
			throw new NullPointerException("argument array");
		}
		write(new TimeSeriesArray[] {array});
	}

	/**
	 * Writes multiple time series arrays.
	 * 
	 * @param arrays the time series arrays to write (the first array determines the times at which values will be
	 *        searched in subsequent arrays, see {@link TimeSeriesArray#indexOfTime(long)}).
	 * @throws IOException on I/O error.
	 * @throws NullPointerException if {@code arrays} argument is <code>null</code>.
	 */
	public void write(TimeSeriesArray[] arrays) throws IOException {
		if (arrays == null) {
			throw new NullPointerException("argument arrays");
		}
		// TODO Take different time frames of time arrays into
		// account.
		int index;
		// The first array alone decides which rows are written and their order. Every other array
		// is only searched for the first array's times.
		TimeSeriesArray array = arrays[0];
		int size = array.size();
		for (int i = 0; i < size; i++) {
			long time = array.getTime(i);

			if (lineNumberPrinted) {
				// Line numbers are 1-based positions in the first array.
				printStream.print(i + 1);
				printStream.print(columnSeparatorChar);
			}

			if (datePrinted) {
				// Every date is shifted back one second, not only midnight. For example,
				// 2000-01-02 00:00:00 prints as 2000.01.01.23.59.59, and 12:00:00 prints as
				// 11:59:59. The time column below still uses the unshifted time.
				if (correctDatetoPrint1To24Format) {
					// shift back one second so that midnight is printed as the end of the previous day
					printStream.print(dateFormat.format(time - 1000L));
				} else {
					printStream.print(dateFormat.format(time));
				}
				printStream.print(columnSeparatorChar);
			}

			if (timePrinted) {
				printStream.print(timeFormat.format(time));
				printStream.print(columnSeparatorChar);
			}

			for (int q = 0; q < arrays.length; q++) {
				TimeSeriesArray seriesArray = arrays[q];
				index = seriesArray.indexOfTime(time);
				float value = Float.NaN;
				// An index of -1 (time not present) and an unreliable value both leave NaN, so
				// both print as missingValueText. A stored NaN value prints the same way.
				if (index != -1 && !seriesArray.isValueUnreliable(index)) {
					value = seriesArray.getValue(index);
				}

				if (valuePreFix != null) {
					printStream.print(valuePreFix);
				}

				if (Float.isNaN(value)) {
					printStream.print(missingValueText);
				} else if (isNumberFormat) {
					// The NumberFormat is locale dependent. Float.toString always uses a dot and
					// may use exponent notation, for example 1.0E-4.
					printStream.print(numberFormat.format(value));
				} else {
					printStream.print(Float.toString(value));
				}

				if (flagAsIntPrinted) {
					printStream.print(columnSeparatorChar);
					if (index != -1)
						printStream.print(seriesArray.getFlag(index));
				}

				if (flagAsStringPrinted) {
					printStream.print(columnSeparatorChar);
					if (index != -1)
						printStream.print(seriesArray.getFlagString(index));
				}

				if (valuePostFix != null) {
					printStream.print(valuePostFix);
				}

				// The separator goes only between series, so a row has no trailing separator. Flag
				// columns sit inside a series block, after its value and before its postfix.
				if (q < arrays.length - 1) {
					printStream.print(columnSeparatorChar);
				}
			}
			printStream.println();
		}

		// PrintStream never throws on write failure; it only records an error state. checkError
		// flushes and reports that state, so a failure anywhere in the loop surfaces here once,
		// after all rows have been attempted.
		if (printStream.checkError()) {
			throw new IOException();
		}
	}
	
	/**
	 * Writes multiple time series arrays in reverse time order.
	 * 
	 * @param arrays the time series arrays to write (the first array determines the times at which values will be
	 *        searched in subsequent arrays, see {@link TimeSeriesArray#indexOfTime(long)}).
	 * @throws IOException on I/O error.
	 * @throws NullPointerException if {@code arrays} argument is <code>null</code>.
	 */
	public void writeInverted(TimeSeriesArray[] arrays) throws IOException {
		if (arrays == null) {
			throw new NullPointerException("argument arrays");
		}
		// TODO Take different time frames of time arrays into
		// account.
		int index;
		TimeSeriesArray array = arrays[0];
		for (int i = array.size()-1; i >= 0; i--) {
			long time = array.getTime(i);

			if (lineNumberPrinted) {
				// Numbers count down from size to 1, so each time keeps the same line number it
				// gets from write.
				printStream.print(i + 1);
				printStream.print(columnSeparatorChar);
			}

			if (datePrinted) {
				// Here the date is always printed from the unshifted time;
				// correctDatetoPrint1To24Format is not consulted.
				printStream.print(dateFormat.format(time));
				printStream.print(columnSeparatorChar);
			}

			if (timePrinted) {
				printStream.print(timeFormat.format(time));
				printStream.print(columnSeparatorChar);
			}

			for (int q = 0; q < arrays.length; q++) {
				TimeSeriesArray seriesArray = arrays[q];
				index = seriesArray.indexOfTime(time);
				float value = Float.NaN;
				if (index != -1 && !seriesArray.isValueUnreliable(index)) {
					value = seriesArray.getValue(index);
				}

				if (valuePreFix != null) {
					printStream.print(valuePreFix);
				}

				if (Float.isNaN(value)) {
					printStream.print(missingValueText);
				} else if (isNumberFormat) {
					printStream.print(numberFormat.format(value));
				} else {
					printStream.print(Float.toString(value));
				}

				if (flagAsIntPrinted) {
					printStream.print(columnSeparatorChar);
					if (index != -1)
						printStream.print(seriesArray.getFlag(index));
				}

				if (flagAsStringPrinted) {
					printStream.print(columnSeparatorChar);
					if (index != -1)
						printStream.print(seriesArray.getFlagString(index));
				}

				if (valuePostFix != null) {
					printStream.print(valuePostFix);
				}

				if (q < arrays.length - 1) {
					printStream.print(columnSeparatorChar);
				}
			}
			printStream.println();
		}

		if (printStream.checkError()) {
			throw new IOException();
		}
	}

	/**
	 * Closes writer.
	 * 
	 * @throws IOException on I/O error.
	 */
	public void close() throws IOException {
		// This also closes the underlying stream, including one handed to the OutputStream
		// constructor.
		printStream.close();
		if (printStream.checkError()) {
			throw new IOException("Can not close");
		}
	}

	/**
	 * Returns text that is written for time entries with no data.
	 * 
	 * @return the text that is written for time entries with no data.
	 */
	public String getMissingValueText() {
		return missingValueText;
	}

	/**
	 * Sets text that is written for time entries with no data.
	 * 
	 * @param missingValueText the text that is written for time entries with no data.
	 */
	public void setMissingValueText(String missingValueText) {
		if (missingValueText == null) {
			throw new NullPointerException("argument missingValueText");
		}
		this.missingValueText = missingValueText;
	}

	/**
	 * Gets the date format to use for printing date time.
	 * 
	 * @return the date format to use for printing date time.
	 */
	public DateFormat getDateFormat() {
		return dateFormat;
	}

	/**
	 * Sets the date format to use for printing date time.
	 * 
	 * @param dateFormat the date format to use for printing date time.
	 */
	public void setDateFormat(FastDateFormat dateFormat) {
		if (dateFormat == null) {
			throw new NullPointerException("argument dateFormat");
		}
		this.dateFormat = dateFormat;
	}

	/**
	 * Gets the prefix to use for comment lines.
	 * 
	 * @return the prefix to use for comment lines.
	 */
	public String getCommentLinePrefix() {
		return commentLinePrefix;
	}

	/**
	 * Sets the prefix to use for comment lines.
	 * 
	 * @param commentLinePrefix the prefix to use for comment lines.
	 */
	public void setCommentLinePrefix(String commentLinePrefix) {
		if (commentLinePrefix == null) {
			throw new NullPointerException("argument commentLinePrefix");
		}
		this.commentLinePrefix = commentLinePrefix;
	}

	/**
	 * Gets the column separator character.
	 * 
	 * @return the column separator character.
	 */
	public char getColumnSeparatorChar() {
		return columnSeparatorChar;
	}

	public void setColumnSeparatorChar(char columnSeparatorChar) {
		this.columnSeparatorChar = columnSeparatorChar;
	}

	public String getValuePreFix() {
		return valuePreFix;
	}

	public void setValuePreFix(String valuePreFix) {
		if (valuePreFix == null) {
			throw new NullPointerException("argument valuePreFix");
		}
		this.valuePreFix = valuePreFix;
	}

	public String getValuePostFix() {
		return valuePostFix;
	}

	public void setValuePostFix(String valuePostFix) {
		if (valuePostFix == null) {
			throw new NullPointerException("argument valuePostFix");
		}
		this.valuePostFix = valuePostFix;
	}

	public DateFormat getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(FastDateFormat timeFormat) {
		if (timeFormat == null) {
			throw new NullPointerException("argument timeFormat");
		}
		this.timeFormat = timeFormat;
	}

	public boolean isLineNumberPrinted() {
		return lineNumberPrinted;
	}

	public void setLineNumberPrinted(boolean lineNumberPrinted) {
		this.lineNumberPrinted = lineNumberPrinted;
	}

	public boolean isDatePrinted() {
		return datePrinted;
	}

	public void setDatePrinted(boolean datePrinted) {
		this.datePrinted = datePrinted;
	}

	public boolean isTimePrinted() {
		return timePrinted;
	}

	public void setTimePrinted(boolean timePrinted) {
		this.timePrinted = timePrinted;
	}

	public boolean isFlagAsIntPrinted() {
		return flagAsIntPrinted;
	}

	public void setFlagAsIntPrinted(boolean flagAsIntPrinted) {
		this.flagAsIntPrinted = flagAsIntPrinted;
	}

	public boolean isFlagAsStringPrinted() {
		return flagAsStringPrinted;
	}

	public void setFlagAsStringPrinted(boolean flagAsStringPrinted) {
		this.flagAsStringPrinted = flagAsStringPrinted;
	}
	
	/**
	 * Once a number format has been set, isNumberFormat stays true for the writer's lifetime;
	 * there is no way back to Float.toString.
	 */
	public void setNumberFormat(NumberFormat numberFormat) {
		this.isNumberFormat = true;
		this.numberFormat = numberFormat;
	}

	public void setCorrectDatetoPrint1To24Format(boolean correctDatetoPrint1To24Format) {
		this.correctDatetoPrint1To24Format = correctDatetoPrint1To24Format;
	}
	
	public boolean isCorrectDatetoPrint1To24Format(){
		return correctDatetoPrint1To24Format;
	}

}
