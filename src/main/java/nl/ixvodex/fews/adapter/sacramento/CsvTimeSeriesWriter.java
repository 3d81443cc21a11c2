package nl.ixvodex.fews.adapter.sacramento;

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
 * Write csv time series file using the {@link TimeSeriesArray} structure.
 */
@Deprecated
class CsvTimeSeriesWriter
{
	// Instance data
	private PrintStream printStream;
	
	private boolean lineNumberPrinted = false;	
	private boolean datePrinted	= false;
	private boolean timePrinted = false;
	private boolean flagAsIntPrinted = false;
	private boolean flagAsStringPrinted = false;
	/**
	 * Only write applies this shift; writeInverted always prints the plain date.
	 */
	private boolean correctDatetoPrint1To24Format = false;// when set, dates are printed one second earlier
	private boolean isNumberFormat				= false;
	/**
	 * Used only after setNumberFormat; until then values are printed with Float.toString.
	 */
	private NumberFormat numberFormat			= NumberFormat.getInstance();
	
	/**
	 * Dates and times are formatted in GMT.
	 */
	private FastDateFormat dateFormat			= FastDateFormat.getInstance("yyyy.MM.dd.HH.mm.ss", TimeZoneUtils.GMT, Locale.US, null);
	private FastDateFormat timeFormat			= FastDateFormat.getInstance("HH.mm.ss", TimeZoneUtils.GMT, Locale.US, null);
	private String missingValueText				= "-999";
	private String commentLinePrefix			= "#";
	private char columnSeparatorChar			= ',';
	private String valuePreFix					= null;
	private String valuePostFix					= null;

	/**
	 * Constructs a new CsvTimeSeriesWriter to write to the given file.
	 * 
	 * @param file File to write to. Is not allowed to be null
	 * @throws IOException
	 */
	public CsvTimeSeriesWriter(final File file) throws IOException
	{
		if(file == null) throw new NullPointerException("argument file");
		open(FileUtils.newBufferedOutputStream(file));
	}

	/**
	 * Constructs a new CsvTimeSeriesWriter to write to the file with the given
	 * file name.
	 * 
	 * @param fileName Name of the file to write to. Is not allowed to be null
	 * @throws IOException
	 */
	public CsvTimeSeriesWriter(final String fileName) throws IOException
	{
		this(new File(fileName));
	}

	/**
	 * Constructs a new CsvTimeSeriesWriter using the given stream.
	 * 
	 * @param out Output stream to write to. Is not allowed to be null
	 */
	public CsvTimeSeriesWriter(final OutputStream out)
	{
		if(out == null) throw new NullPointerException("argument out");
		open(out);
	}

	private void open(final OutputStream out)
	{
		printStream = new PrintStream(out);
	}
	
	/**
	 * Print an empty line.
	 */
	public void println()
	{
		printStream.println();
	}

	/**
	 * Print a line of output and add newline character at end.
	 * 
	 * @param line Line to write.
	 */
	public void println(final String line)
	{
		printStream.println(line);
	}


	/**
	 * Write the contents of the given time series array.
	 * @param array Time series array to write. Is not allowed to be null
	 * @throws IOException
	 */
	public void write(final TimeSeriesArray array) throws IOException
	{
		if(array == null) throw new NullPointerException("argument array");
		write(new TimeSeriesArray[] {array});
	}

	/**
	 * Write the contents of the given time series arrays.
	 * @param arrays Time series arrays to write. Is not allowed to be null
	 * @throws IOException
	 */
	public void write(final TimeSeriesArray[] arrays) throws IOException
	{
		if(arrays == null) throw new NullPointerException("argument arrays");
		// The first array is the reference: its times alone define the rows, so times found only
		// in other arrays are not written. An empty arrays argument throws
		// ArrayIndexOutOfBoundsException.
		final TimeSeriesArray reference = arrays[0];
		final int size = reference.size();
		for (int i=0; i < size; i++)
		{
			final long time = reference.getTime(i);
			// Line numbers start at 1.
			if(lineNumberPrinted) {printStream.print(i + 1); printStream.print(columnSeparatorChar);}
			if(datePrinted)
			{
				// correct the time so the end of a day is printed as 24:00 hrs
				if(correctDatetoPrint1To24Format)
					printStream.print(dateFormat.format(time - 1000));
				else
					printStream.print(dateFormat.format(time));
				printStream.print(columnSeparatorChar);
			}
			if(timePrinted) {printStream.print(timeFormat.format(time)); printStream.print(columnSeparatorChar);}
			for(int j = 0; j < arrays.length; j++)
			{
				final TimeSeriesArray array = arrays[j];
				
				final int timeIndex = array.indexOfTime(time);
				float value = Float.NaN;
				// A time missing from this array, or an unreliable value, is written as
				// missingValueText.
				if(timeIndex == -1 || array.isValueUnreliable(timeIndex))
				{
					value = Float.NaN;
				}
				else
				{
					value = array.getValue(timeIndex);
				}
				
				// Prefix and postfix enclose the value together with any flag columns.
				if(valuePreFix != null)	printStream.print(valuePreFix);

				if(Float.isNaN(value))
					printStream.print(missingValueText);
				else
					if (isNumberFormat)
						printStream.print(numberFormat.format(value));
					else
						printStream.print(Float.toString(value));
				if(flagAsIntPrinted) {printStream.print(columnSeparatorChar); if(timeIndex != -1) printStream.print(array.getFlag(timeIndex));}
				if(flagAsStringPrinted) {printStream.print(columnSeparatorChar); if(timeIndex != -1) printStream.print(array.getFlagString(timeIndex));}
	
				if(valuePostFix != null) printStream.print(valuePostFix);
				
				// No separator is written after the last array.
				if(j < arrays.length - 1) printStream.print(columnSeparatorChar);
			}
			printStream.println();
		}
		// PrintStream never throws IOExceptions itself; checkError flushes and reports whether any
		// write failed so far.
		if(printStream.checkError())
		{
			throw new IOException();
		}
	}

	/**
	 * Write the contents of the given time series arrays in reverse time order.
	 * @param arrays Time series arrays to write. Is not allowed to be null
	 * @throws IOException
	 */
	public void writeInverted(final TimeSeriesArray[] arrays) throws IOException
	{
		if(arrays == null) throw new NullPointerException("argument arrays");
		final TimeSeriesArray reference = arrays[0];
		// Rows go from last to first, and line numbers keep the original index: with 3 rows they
		// read 3, 2, 1.
		for (int i=reference.size() -1; i > -1  ; i--)
		{
			final long time = reference.getTime(i);
			if(lineNumberPrinted) {printStream.print(i + 1); printStream.print(columnSeparatorChar);}
			if(datePrinted)
			{
				printStream.print(dateFormat.format(time));
				printStream.print(columnSeparatorChar);
			}
			if(timePrinted) {printStream.print(timeFormat.format(time)); printStream.print(columnSeparatorChar);}
			for(int j = 0; j < arrays.length; j++)
			{
				final TimeSeriesArray array = arrays[j];
				
				final int timeIndex = array.indexOfTime(time);
				float value = Float.NaN;
				if(timeIndex == -1 || array.isValueUnreliable(timeIndex))
				{
					value = Float.NaN;
				}
				else
				{
					value = array.getValue(timeIndex);
				}
				
				if(valuePreFix != null)	printStream.print(valuePreFix);

				if(Float.isNaN(value))
					printStream.print(missingValueText);
				else
					if (isNumberFormat)
						printStream.print(numberFormat.format(value));
					else
						printStream.print(Float.toString(value));
				if(flagAsIntPrinted) {printStream.print(columnSeparatorChar); if(timeIndex != -1) printStream.print(array.getFlag(timeIndex));}
				if(flagAsStringPrinted) {printStream.print(columnSeparatorChar); if(timeIndex != -1) printStream.print(array.getFlagString(timeIndex));}
	
				if(valuePostFix != null) printStream.print(valuePostFix);
				
				if(j < arrays.length - 1) printStream.print(columnSeparatorChar);
			}
			printStream.println();
		}
		if(printStream.checkError())
		{
			throw new IOException();
		}
	}
	
	/**
	 * 
	 * Close the writer. The underlying stream will also be closed. It is not allowed to do any other I/O using the same
	 * stream.
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException
	{
		printStream.close();
		// Checked after closing, so a failure during the final flush is reported too.
		if(printStream.checkError())
		{
			throw new IOException("Can not close");
		}
	}

	/**
	 * Get missing value text.
	 * @return Missing value text.
	 */
	public String getMissingValueText() {return missingValueText;}

	/**
	 * Set missing value text. This text will be used to indicate missing values in the csv output.
	 * @param missingValueText Text to use to indicate missing values.
	 */
	public void setMissingValueText(final String missingValueText)
	{
		if(missingValueText == null) throw new NullPointerException("argument missingValueText");
		this.missingValueText = missingValueText;
	}

	/**
	 * Get date format.
	 * @return Date format.
	 */
	public DateFormat getDateFormat() {return dateFormat;}

	/**
	 * Set the date format to use to write date values.
	 * 
	 * @param dateFormat Date format to use to format date values. Is not allowed to be null
	 */
	public void setDateFormat(final FastDateFormat dateFormat)
	{
		if(dateFormat == null) throw new NullPointerException("argument dateFormat");
		this.dateFormat = dateFormat;
	}

	/**
	 * Get comment line prefix.
	 * 
	 * @return Comment line prefix.
	 */
	public String getCommentLinePrefix() {return commentLinePrefix;}

	/**
	 * Set comment line prefix. A comment line prefix can be used to enable writing
	 * lines that start with character(s) provided by the prefix.
	 * 
	 * @param commentLinePrefix comment line prefix. Is not allowed to be null
	 */
	public void setCommentLinePrefix(final String commentLinePrefix)
	{
		if(commentLinePrefix == null) throw new NullPointerException("argument commentLinePrefix");
		this.commentLinePrefix = commentLinePrefix;
	}

	/**
	 * Get the column separator character.
	 * 
	 * @return Column separator character.
	 */
	public char getColumnSeparatorChar() {return columnSeparatorChar;}

	/**
	 * Set the column separator character the writer will use to separate columns.
	 * 
	 * @param columnSeparatorChar Column separator character.
	 */
	public void setColumnSeparatorChar(final char columnSeparatorChar) {this.columnSeparatorChar = columnSeparatorChar;}

	/**
	 * Get the prefix for the values. Returns null unless set.
	 * 
	 * @return prefix. Default: null
	 */
	public String getValuePreFix() {return valuePreFix;}

	/**
	 * Set the prefix for the values.
	 * 
	 * @param valuePreFix Prefix to use. Is not allowed to be null
	 */
	public void setValuePreFix(final String valuePreFix)
	{
		if(valuePreFix == null) throw new NullPointerException("argument valuePreFix");
		this.valuePreFix = valuePreFix;
	}

	/**
	 * Get the postfix for the values. Returns null unless set.
	 * 
	 * @return postfix. Default: null
	 */
	public String getValuePostFix() {return valuePostFix;}

	/**
	 * Set the postfix for the values.
	 * 
	 * @param valuePostFix Postfix to use. Is not allowed to be null
	 */
	public void setValuePostFix(final String valuePostFix)
	{
		if(valuePostFix == null) throw new NullPointerException("argument valuePostFix");
		this.valuePostFix = valuePostFix;
	}

	/**
	 * Get time format.
	 * @return Time format.
	 */
	public DateFormat getTimeFormat() {return timeFormat;}

	/**
	 * Set the time format to use to write time values.
	 * 
	 * @param timeFormat Use format to format time values. Is not allowed to be null
	 */
	public void setTimeFormat(final FastDateFormat timeFormat)
	{
		if(timeFormat == null) throw new NullPointerException("argument timeFormat");
		this.timeFormat = timeFormat;
	}

	/**
	 * Get flag if line number is to be printed.
	 * 
	 * @return true if line number is printed, false if not.
	 */
	public boolean isLineNumberPrinted()
	{
		return lineNumberPrinted;
	}

	/**
	 * Set flag if line number needs to be printed or not.
	 * 
	 * @param lineNumberPrinted true if line number needs to be printed, false if not.
	 */
	public void setLineNumberPrinted(final boolean lineNumberPrinted)
	{
		this.lineNumberPrinted = lineNumberPrinted;
	}

	/**
	 * Get flag if date is to be printed.
	 * 
	 * @return Flag if date is printed
	 */
	public boolean isDatePrinted()
	{
		return datePrinted;
	}

	/**
	 * Set flag if date needs to be printed.
	 * @param datePrinted Flag indicating if date needs to be printed
	 */
	public void setDatePrinted(final boolean datePrinted)
	{
		this.datePrinted = datePrinted;
	}

	/**
	 * Get flag if time is to be printed.
	 * 
	 * @return Flag indicating if time is printed.
	 */
	public boolean isTimePrinted()
	{
		return timePrinted;
	}

	/**
	 * Set flag if time needs to be printed.
	 * @param timePrinted Flag indicating if time needs to be printed.
	 */
	public void setTimePrinted(final boolean timePrinted)
	{
		this.timePrinted = timePrinted;
	}

	/**
	 * Get flag if flag as integer is printed.
	 * 
	 * @return Flag indicating if flag as integer is printed
	 */
	public boolean isFlagAsIntPrinted()
	{
		return flagAsIntPrinted;
	}

	/**
	 * Set flag if flag as integer needs to be printed.
	 * @param flagAsIntPrinted Flag indicating if flag as integer needs to be printed
	 */
	public void setFlagAsIntPrinted(final boolean flagAsIntPrinted)
	{
		this.flagAsIntPrinted = flagAsIntPrinted;
	}

	/**
	 * Get flag if flag as string is printed.
	 * 
	 * @return Flag indicating if flag as string is printed
	 */
	public boolean isFlagAsStringPrinted()
	{
		return flagAsStringPrinted;
	}

	/**
	 * Set flag if flag as string needs to be printed.
	 * @param flagAsStringPrinted Flag indicating if flag as string needs to be printed
	 */
	public void setFlagAsStringPrinted(final boolean flagAsStringPrinted)
	{
		this.flagAsStringPrinted = flagAsStringPrinted;
	}

	/**
	 * Change format used to print time series values.
	 * 
	 * @param numberFormat
	 */
	public void setNumberFormat(final NumberFormat numberFormat)
	{
		// Once set, values are formatted with this format for the rest of this writer's life.
		this.isNumberFormat = true;
		this.numberFormat = numberFormat;
	}

	public void setCorrectDatetoPrint1To24Format(final boolean correctDatetoPrint1To24Format){
		this.correctDatetoPrint1To24Format = correctDatetoPrint1To24Format;
	}

	public boolean isCorrectDatetoPrint1To24Format(){
		return this.correctDatetoPrint1To24Format;
	}

}
