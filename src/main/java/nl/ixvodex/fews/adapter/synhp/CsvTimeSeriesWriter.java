package nl.ixvodex.fews.adapter.synhp;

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
 * CsvTimeSeriesWriter class.
 *
 * Writer for csv timeseries format.
 */
@Deprecated
class CsvTimeSeriesWriter {
    /**
     * Wrapped PrintStream for writing the data.
     */
    private PrintStream printStream;

    private boolean lineNumberPrinted = false;
    private boolean datePrinted = false;
    private boolean timePrinted = false;
    private boolean flagAsIntPrinted = false;
    private boolean flagAsStringPrinted = false;
    /**
     * When set, write subtracts one second before formatting the date. writeInverted ignores this
     * flag.
     */
    private boolean correctDatetoPrint1To24Format = false;
    /**
     * Stays false until setNumberFormat is called. Until then values are written with
     * Float.toString.
     */
    private boolean isNumberFormat = false;
    private NumberFormat numberFormat = NumberFormat.getInstance();

    /**
     * Format used for formating date and GMT time.
     */
    private FastDateFormat dateFormat = FastDateFormat.getInstance(
            "yyyy.MM.dd.HH.mm.ss", TimeZoneUtils.GMT, Locale.US, null);
    /**
     * Both default formats use GMT and Locale US, so output does not vary with the host's time
     * zone or locale.
     */
    private FastDateFormat timeFormat = FastDateFormat.getInstance(
            "HH.mm.ss", TimeZoneUtils.GMT, Locale.US, null);
    /**
     * The text used for missing value.
     */
    private String missingValueText = "-999";
    /**
     * The comment prefix preceding each comment line.
     */
    private String commentLinePrefix = "#";
    /**
     * CSV files use the comma to separate fields within one line.
     */
    private char columnSeparatorChar = ',';
    /**
     * The prefix preceding the time series value.
     */
    private String valuePreFix = null;
    /**
     * The postfix following the time series value.
     */
    private String valuePostFix = null;

    /**
     * Constructs an CsvTimeSeriesWriter.
     * <p/>
     *
     * @param file the File to write to
     * @throws java.io.IOException if an I/O error occured while writing
     * @throws NullPointerException if file is null
     */
    public CsvTimeSeriesWriter(File file) throws IOException {
        super();
        if (file == null)
            throw new NullPointerException("argument file");
        // The stream opened here is owned by this writer and is closed by close().
        open(FileUtils.newBufferedOutputStream(file));
    }

    /**
     * Constructs an CsvTimeSeriesWriter.
     * <p/>
     *
     * @param fileName the name of the file to write to
     * @throws java.io.IOException if an I/O error occured while opening the file
     */
    public CsvTimeSeriesWriter(String fileName) throws IOException {
        this(new File(fileName));
    }

    /**
     * Constructs an CsvTimeSeriesWriter.
     * <p/>
     *
     * @param out the OutputStream to write to
     * @throws NullPointerException if out is null
     */
    public CsvTimeSeriesWriter(OutputStream out) {
        super();
        if (out == null)
            throw new NullPointerException("argument out");
        // The caller's stream is wrapped, so close() closes it as well.
        open(out);
    }

    /**
     * Wraps the OutputStream with a PrintStream.
     */
    private void open(OutputStream out) {
        // PrintStream never throws IOException. Errors surface only through checkError, which
        // write, writeInverted and close consult.
        printStream = new PrintStream(out);
    }

    public void println() {
        printStream.println();
    }

    public void println(String line) {
        printStream.println(line);
    }

    /**
     * Writes the time series array in time series format.
     * <p/>
     *
     * @param array the time series array to write
     * @throws java.io.IOException if an I/O error occurred.
     */
    public void write(TimeSeriesArray array) throws IOException {
        if (array == null)
            throw new NullPointerException("argument array");

        // Wrapping the single array lets both overloads share one row format.
        write(new TimeSeriesArray[]{array});
    }

    /**
     * Writes the time series arrays in time series format, one column per array.
     * <p/>
     *
     * @param arrays the time series arrays to write
     * @throws java.io.IOException if an I/O error occurred.
     */
    public void write(TimeSeriesArray[] arrays) throws IOException {
        if (arrays == null)
            throw new NullPointerException("argument arrays");

        // arrays must hold at least one element, otherwise this fails with an index exception. The
        // first array's times drive the rows, so a time present only in another array is never
        // written.
        TimeSeriesArray array1st = arrays[0];

        // Use the first array as time pattern.
        int numValues = array1st.size();

        for (int i = 0; i < numValues; i++) {
            long time = array1st.getTime(i);

            // Write line number if desired
            if (lineNumberPrinted) {
                // Line numbers are 1-based: the first row prints 1.
                printStream.print(i + 1);
                printStream.print(columnSeparatorChar);
            }

            // Write date if desired
            if (datePrinted) {
                if (correctDatetoPrint1To24Format) {
                    // Example: 2000-01-02 00:00:00 GMT is formatted as 2000-01-01 23:59:59 GMT, so
                    // midnight reads as the end of the previous day.
                    printStream.print(dateFormat.format(time - 1000));
                } else {
                    printStream.print(dateFormat.format(time));
                }
                printStream.print(columnSeparatorChar);
            }

            // Write time if desired
            if (timePrinted) {
                // The time field always uses the unshifted time, even when the date is shifted.
                printStream.print(timeFormat.format(time));
                printStream.print(columnSeparatorChar);
            }

            // Print all values in the columns
            for (int col = 0; col < arrays.length; col++) {
                TimeSeriesArray arrayN = arrays[col];
                // search for time
                int index = arrayN.indexOfTime(time);

                // Set value to NaN if there isn't one found and/or the value is unreliable.
                float value = Float.NaN;
                // Absent and unreliable values both become NaN and are written as
                // missingValueText, so the output cannot tell them apart. A stored NaN is written
                // the same way.
                if (index != -1 && !arrayN.isValueUnreliable(index)) {
                    value = arrayN.getValue(index);
                }

                // The prefix and postfix wrap the value together with any flag fields, so enabled
                // flags end up between them.
                if (valuePreFix != null)
                    printStream.print(valuePreFix);
                if (Float.isNaN(value)) {
                    printStream.print(missingValueText);
                } else {
                    if (isNumberFormat) {
                        // The supplied format decides the decimal and grouping characters.
                        // Float.toString below always uses '.' and no grouping.
                        printStream.print(numberFormat.format(value));
                    } else {
                        printStream.print(Float.toString(value));
                    }
                }

                // Each enabled flag adds its own field after the value, so one column spans one to
                // three fields.
                if (flagAsIntPrinted) {
                    printStream.print(columnSeparatorChar);
                    if (index != -1)
                        printStream.print(arrayN.getFlag(index));
                }

                if (flagAsStringPrinted) {
                    printStream.print(columnSeparatorChar);
                    if (index != -1)
                        printStream.print(arrayN.getFlagString(index));
                }

                if (valuePostFix != null)
                    printStream.print(valuePostFix);

                // There is no separator after the last column, whereas the line number, date and
                // time fields always end with one.
                if (col < arrays.length - 1)
                    printStream.print(columnSeparatorChar);
            }
            // Errors are only checked after all rows, so a failed write can still leave partial
            // output behind.
            printStream.println();
        }

        // Check for IO errors, since PrintStream does not throw IOExceptions.
        if (printStream.checkError())
            throw new IOException();
    }

    /**
     * Writes the time series arrays in time series format, in reverse time order.
     * <p/>
     *
     * @param arrays the time series arrays to write
     * @throws java.io.IOException if an I/O error occurred.
     */
    public void writeInverted(TimeSeriesArray[] arrays) throws IOException {
        if (arrays == null)
            throw new NullPointerException("argument arrays");

        TimeSeriesArray array1st = arrays[0];

        // Use the first array as time pattern.
        int numValues = array1st.size();

        // Rows run from the last index down to 0, and line numbers keep the index. For example,
        // with 3 values they print 3, 2, 1.
        for (int i = numValues - 1; i >= 0; i--) {
            long time = array1st.getTime(i);

            // Write line number if desired
            if (lineNumberPrinted) {
                printStream.print(i + 1);
                printStream.print(columnSeparatorChar);
            }

            // Write date if desired
            if (datePrinted) {
                // The date is never shifted here, whatever correctDatetoPrint1To24Format says.
                printStream.print(dateFormat.format(time));
                printStream.print(columnSeparatorChar);
            }

            // Write time if desired
            if (timePrinted) {
                printStream.print(timeFormat.format(time));
                printStream.print(columnSeparatorChar);
            }

            // Print all values in the columns
            for (int col = 0; col < arrays.length; col++) {
                // Column handling matches write, including exact time matching against the first
                // array's times.
                TimeSeriesArray arrayN = arrays[col];
                // search for time
                int index = arrayN.indexOfTime(time);

                // Set value to NaN if there isn't one found and/or the value is unreliable.
                float value = Float.NaN;
                if (index != -1 && !arrayN.isValueUnreliable(index)) {
                    value = arrayN.getValue(index);
                }

                if (valuePreFix != null)
                    printStream.print(valuePreFix);
                if (Float.isNaN(value)) {
                    printStream.print(missingValueText);
                } else {
                    if (isNumberFormat) {
                        printStream.print(numberFormat.format(value));
                    } else {
                        printStream.print(Float.toString(value));
                    }
                }

                if (flagAsIntPrinted) {
                    printStream.print(columnSeparatorChar);
                    if (index != -1)
                        printStream.print(arrayN.getFlag(index));
                }

                if (flagAsStringPrinted) {
                    printStream.print(columnSeparatorChar);
                    if (index != -1)
                        printStream.print(arrayN.getFlagString(index));
                }

                if (valuePostFix != null)
                    printStream.print(valuePostFix);

                if (col < arrays.length - 1)
                    printStream.print(columnSeparatorChar);
            }
            printStream.println();
        }

        // Check for IO errors, since PrintStream does not throw IOExceptions.
        if (printStream.checkError())
            throw new IOException();
    }

    /**
     * Closes the writer for futher operations.
     *
     * @throws java.io.IOException if an I/O error occurred
     */
    public void close() throws IOException {
        // Closing also closes the wrapped stream. checkError afterwards reports any failure from
        // the final flush or close.
        printStream.close();
        if (printStream.checkError())
            throw new IOException("Can not close");
    }

    /**
     * Returns the text used for missing value.
     * <p/>
     *
     * @return the text used for missing value
     */
    public String getMissingValueText() {
        return missingValueText;
    }

    /**
     * Sets the text used for missing value.
     * <p/>
     * The default is "-999".
     *
     * @param missingValueText the text used for missing value
     * @throws NullPointerException if missingValueText is null
     */
    public void setMissingValueText(String missingValueText) {
        if (missingValueText == null)
            throw new NullPointerException("argument missingValueText");
        // This text is also written for unreliable values, not only for absent ones.
        this.missingValueText = missingValueText;
    }

    /**
     * Returns the date format used for formatting date and GMT time.
     * <p/>
     *
     * @return the date format used for formatting date and GMT time
     */
    public DateFormat getDateFormat() {
        return dateFormat;
    }

    /**
     * Sets the date format used for formatting date and GMT time.
     * <p/>
     * The default is "yyyy.MM.dd.HH.mm.ss".
     *
     * @param dateFormat the date format used for formatting date and GMT time
     * @throws NullPointerException if dateFormat is null
     */
    public void setDateFormat(FastDateFormat dateFormat) {
        if (dateFormat == null)
            throw new NullPointerException("argument dateFormat");
        // The given format's own time zone and locale replace the GMT/US defaults.
        this.dateFormat = dateFormat;
    }

    /**
     * Returns the comment line prefix marking comment lines.
     * <p/>
     *
     * @return the comment line prefix marking comment lines
     */
    public String getCommentLinePrefix() {
        return commentLinePrefix;
    }

    /**
     * Sets the comment line prefix marking comment lines.
     * <p/>
     * The default is "#".
     *
     * @param commentLinePrefix the comment line prefix marking comment lines
     * @throws NullPointerException if commentLinePrefix is null
     */
    public void setCommentLinePrefix(String commentLinePrefix) {
        if (commentLinePrefix == null)
            throw new NullPointerException("argument commentLinePrefix");
        this.commentLinePrefix = commentLinePrefix;
    }

    /**
     * Returns the column separator character used to split the data in columns.
     * <p/>
     *
     * @return the column separator character
     */
    public char getColumnSeparatorChar() {
        return columnSeparatorChar;
    }

    /**
     * Sets the column separator character used to split the data in columns.
     * <p/>
     * The default is ','.
     *
     * @param columnSeparatorChar the column separator character to set
     */
    public void setColumnSeparatorChar(char columnSeparatorChar) {
        // Not validated. The same char separates line number, date, time, value and flag fields.
        this.columnSeparatorChar = columnSeparatorChar;
    }

    /**
     * Returns the value prefix, like '"'.
     * <p/>
     *
     * @return the value prefix, or null if not set
     */
    public String getValuePreFix() {
        return valuePreFix;
    }

    /**
     * Sets the value prefix, like '"'.
     * <p/>
     * By default no prefix is used.
     *
     * @param valuePreFix the value prefix to set
     * @throws NullPointerException if valuePreFix is null
     */
    public void setValuePreFix(String valuePreFix) {
        if (valuePreFix == null)
            throw new NullPointerException("argument valuePreFix");
        // Once set, the prefix cannot be cleared back to null. An empty string gives the same
        // output.
        this.valuePreFix = valuePreFix;
    }

    /**
     * Returns the value postfix, like '"'.
     * <p/>
     *
     * @return the value postfix, or null if not set
     */
    public String getValuePostFix() {
        return valuePostFix;
    }

    /**
     * Sets the value postfix, like '"'.
     * <p/>
     * By default no postfix is used.
     *
     * @param valuePostFix the value postfix to set
     * @throws NullPointerException if valuePostFix is null
     */
    public void setValuePostFix(String valuePostFix) {
        if (valuePostFix == null)
            throw new NullPointerException("argument valuePostFix");
        // Once set, the postfix cannot be cleared back to null. An empty string gives the same
        // output.
        this.valuePostFix = valuePostFix;
    }

    /**
     * Returns the time format used for formatting GMT time only.
     * <p/>
     *
     * @return the time format used for formatting GMT time only.
     */
    public DateFormat getTimeFormat() {
        return timeFormat;
    }

    /**
     * Sets the time format to use.
     * <p/>
     * The default is "HH.mm.ss".
     *
     * @param timeFormat the time format to set
     * @throws NullPointerException if timeFormat is null
     */
    public void setTimeFormat(FastDateFormat timeFormat) {
        if (timeFormat == null)
            throw new NullPointerException("argument timeFormat");
        // The given format's own time zone and locale replace the GMT/US defaults.
        this.timeFormat = timeFormat;
    }

    /**
     * Returns true if line number is printed.
     *
     * @return true if line number is printed
     */
    public boolean isLineNumberPrinted() {
        return lineNumberPrinted;
    }

    /**
     * Sets whether to print line number.
     * <p/>
     * The default is false.
     *
     * @param lineNumberPrinted true if line number is printed.
     */
    public void setLineNumberPrinted(boolean lineNumberPrinted) {
        this.lineNumberPrinted = lineNumberPrinted;
    }

    /**
     * Returns true if date is printed.
     *
     * @return true if date is printed
     */
    public boolean isDatePrinted() {
        return datePrinted;
    }

    /**
     * Sets whether to print date.
     * <p/>
     * The default is false.
     *
     * @param datePrinted true if date is printed
     */
    public void setDatePrinted(boolean datePrinted) {
        this.datePrinted = datePrinted;
    }

    /**
     * Returns true if time is printed.
     *
     * @return true if time is printed
     */
    public boolean isTimePrinted() {
        return timePrinted;
    }

    /**
     * Sets whether to print time.
     * <p/>
     * The default is false.
     *
     * @param timePrinted true if time is printed
     */
    public void setTimePrinted(boolean timePrinted) {
        this.timePrinted = timePrinted;
    }

    /**
     * Returns true if flag is printed as integer.
     *
     * @return true if flag is printed as integer
     */
    public boolean isFlagAsIntPrinted() {
        return flagAsIntPrinted;
    }

    /**
     * Sets whether to print flag as an integer.
     * <p/>
     * The default is false.
     *
     * @param flagAsIntPrinted true if flags should be written as integers.
     */
    public void setFlagAsIntPrinted(boolean flagAsIntPrinted) {
        this.flagAsIntPrinted = flagAsIntPrinted;
    }

    /**
     * Returns true if flag is printed as string.
     *
     * @return true if flag is printed as string
     */
    public boolean isFlagAsStringPrinted() {
        return flagAsStringPrinted;
    }

    /**
     * Sets whether to print flag as a string.
     * <p/>
     * The default is false.
     *
     * @param flagAsStringPrinted true if flags are written as strings.
     */
    public void setFlagAsStringPrinted(boolean flagAsStringPrinted) {
        this.flagAsStringPrinted = flagAsStringPrinted;
    }

    /**
     * Sets the number format to be used for outputting the data.
     *
     * @param numberFormat the number format to change to
     */
    public void setNumberFormat(NumberFormat numberFormat) {
        // isNumberFormat is never reset, so once this is called Float.toString is no longer used.
        this.isNumberFormat = true;
        this.numberFormat = numberFormat;
    }

    /**
     * Sets whether the printed date is shifted back by one second, so that a time
     * at the start of a day is printed as belonging to the previous day.
     * Only applies to {@link #write(TimeSeriesArray[])}.
     *
     * @param correctDatetoPrint1To24Format true to shift the printed date
     */
    public void setCorrectDatetoPrint1To24Format(boolean correctDatetoPrint1To24Format) {
        this.correctDatetoPrint1To24Format = correctDatetoPrint1To24Format;
    }

    public boolean isCorrectDatetoPrint1To24Format() {
        return correctDatetoPrint1To24Format;
    }
}
