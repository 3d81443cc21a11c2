/*
 * Writes time series as delimited text rows through a PrintStream, one row per time of the first
 * array, with optional line number, date and time columns and then one value group per array. Each
 * group is the value matched by time in its array, then optional integer and string flag columns,
 * wrapped in an optional prefix and postfix. Output options are plain fields set through the
 * setters before write or writeInverted is called; the constructors open the stream and close ends
 * it. PrintStream swallows I/O failures, so each write and close checks its error flag afterwards
 * and turns it into an IOException.
 */
package nl.ixvodex.fews.nffs.adapter.midlandsCommon;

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
 * CsvTimeSeriesWriter is a class for writing one or more TimeSeriesArray objects
 * to an underlying PrintStream.
 * <p/>
 * It has options to enable printing of line numbers, dates, times, value and flag.
 * It also has option of setting value pre and post fix.
 * <p/>
 */
@Deprecated
class CsvTimeSeriesWriter
{
    /**
     * Created once by open from each constructor; every print, the error checks and close go
     * through it.
     */
    private PrintStream printStream;
    private boolean lineNumberPrinted = false;
    private boolean datePrinted = false;
    private boolean timePrinted = false;

    private boolean flagAsIntPrinted = false;
    private boolean flagAsStringPrinted = false;

    /**
     * When true, write prints the date column for one second before each time, so a time at
     * 00.00.00 prints with the previous day's date and 23.59.59; the time column and writeInverted
     * are not shifted.
     */
    private boolean correctDatetoPrint1To24Format=false;
    /**
     * Switched on only by setNumberFormat and never back off; until then values are printed with
     * Float.toString.
     */
    private boolean isNumberFormat = false;
    private NumberFormat numberFormat = NumberFormat.getInstance();

    /**
     * Default date column format, evaluated in GMT with US locale, so a time at half past one in
     * the afternoon ends in .13.30.00 after the year, month and day.
     */
    private FastDateFormat dateFormat =
            FastDateFormat.getInstance("yyyy.MM.dd.HH.mm.ss", TimeZoneUtils.GMT, Locale.US, null);
    private FastDateFormat timeFormat =
            FastDateFormat.getInstance("HH.mm.ss", TimeZoneUtils.GMT, Locale.US, null);
    /**
     * Printed instead of a value that is NaN, has no matching time in its array, or is marked
     * unreliable.
     */
    private String missingValueText = "-999";
    private String commentLinePrefix = "#";
    private char columnSeparatorChar = ',';
    /**
     * Null means nothing is printed; the setters reject null, so once set a prefix or postfix can
     * be changed but not removed.
     */
    private String valuePreFix = null;

    private String valuePostFix = null;

    /**
     * Initialize this writer to write to the specified file.
     */
    public CsvTimeSeriesWriter(File file) throws IOException
    {
        if (file == null)
        {
            throw new NullPointerException("argument file");
        }

        // The buffered stream is wrapped by open and is closed together with the PrintStream in
        // close.
        open(FileUtils.newBufferedOutputStream(file));
    }

    /**
     * Initialize this writer to write to the specified file name.
     */
    public CsvTimeSeriesWriter(String fileName) throws IOException
    {
        // A null name fails in new File before the file constructor's own null check runs.
        this(new File(fileName));
    }

    /**
     * Initialize this writer to write to the specified output stream.
     */
    public CsvTimeSeriesWriter(OutputStream stream)
    {
        if (stream == null)
        {
            throw new NullPointerException("argument out");
        }

        open(stream);
    }

    /**
     * Open the writer.
     *
     * @param stream
     */
    private void open(OutputStream stream)
    {
        // The PrintStream has no autoflush, so bytes reach the stream as its buffer fills, on
        // close, or when checkError flushes it.
        printStream = new PrintStream(stream);
    }

    /**
     * Terminate the current line by writing the line separator string.
     */
    public void println()
    {
        printStream.println();
    }

    /**
     * Print the string value and then terminate the line.
     */
    public void println(String commentLine)
    {
        // Writes the text verbatim and ends the line, so any comment prefix must already be part
        // of the text.
        printStream.println(commentLine);
    }

    /**
     * Write one TimeSeriesArray to the underlying stream.
     */
    public void write(TimeSeriesArray array) throws IOException
    {
        if (array == null)
        {
            throw new NullPointerException("argument array");
        }

        // Wraps the single array so it takes the same path and column layout as several.
        write(new TimeSeriesArray[]{array});
    }

    /**
     * Write multiple TimeSeriesArray objects to the underlying stream.
     */
    public void write(TimeSeriesArray[] arrays) throws IOException
    {
        // A null argument is rejected here, but an empty array still fails with
        // ArrayIndexOutOfBoundsException when arrays[0] is read below.
        if (arrays == null)
        {
            throw new NullPointerException("argument arrays");
        }

        // First array is used as period defining array
        TimeSeriesArray baseArray = arrays[0];

        // Iterate through values
        for (int rowIndex = 0; rowIndex < baseArray.size(); rowIndex++)
        {
            // Every array, including the base one, is looked up by this time, so arrays[0] alone
            // decides the number and order of rows.
            long time = baseArray.getTime(rowIndex);
            long timeCopy=time;
            // Print line number, date and time
            if(lineNumberPrinted)
            {
                // Line numbers are one-based positions in the base array, so the first row prints
                // 1.
                printStream.print(rowIndex + 1);
                printStream.print(columnSeparatorChar);
            }
            if(datePrinted){
                if(correctDatetoPrint1To24Format)
                {
                    // Subtracting 1000 ms moves a midnight time into the previous day: 00.00.00
                    // prints with the previous date and 23.59.59.
                    printStream.print(dateFormat.format(timeCopy-1000));
                }
                else
                    printStream.print(dateFormat.format(timeCopy));
                printStream.print(columnSeparatorChar);
            }
            if(timePrinted)
            {
                printStream.print(timeFormat.format(timeCopy));
                printStream.print(columnSeparatorChar);
            }

            // Print all other data
            for (int arrayIndex = 0; arrayIndex < arrays.length; arrayIndex++)
            {
                TimeSeriesArray array = arrays[arrayIndex];
                // When the array has no entry at this time the index is -1 and the value stays
                // NaN.
                int rowIndex1 = array.indexOfTime(time);
                float value = Float.NaN;

                // Unreliable values are written as missing, while their flags below are still
                // printed.
                if (rowIndex1 != -1 && !array.isValueUnreliable(rowIndex1))
                {
                    value = array.getValue(rowIndex1);
                }
                if(valuePreFix!=null)
                {
                    printStream.print(valuePreFix);
                }
                // NaN covers absent, unreliable and stored NaN values alike, all written as
                // missingValueText.
                if (Float.isNaN(value))
                {
                    printStream.print(missingValueText);
                } else
                {
                    // Without a NumberFormat, Float.toString gives for example 1.5 for 1.5f and
                    // 1.0E-4 for 0.0001f.
                    if(isNumberFormat)
                        printStream.print(numberFormat.format(value));
                    else
                        printStream.print(Float.toString(value));
                }
                if(flagAsIntPrinted)
                {
                    // The separator is printed even when the time is absent, leaving an empty flag
                    // field so each group keeps the same number of columns.
                    printStream.print(columnSeparatorChar);
                    if (rowIndex1 != -1)
                        printStream.print(array.getFlag(rowIndex1));
                }
                if(flagAsStringPrinted)
                {
                    printStream.print(columnSeparatorChar);
                    if (rowIndex1 != -1)
                        printStream.print(array.getFlagString(rowIndex1));
                }
                // The postfix comes after the flag columns, so with prefix and postfix both a
                // double quote and integer flags on, value 1.5 with flag 0 prints as "1.5,0"
                // including the quotes.
                if(valuePostFix!=null)
                {
                    printStream.print(valuePostFix);
                }
                // Separators go between array groups only, not after the last group.
                if (arrayIndex < (arrays.length - 1))
                {
                    printStream.print(columnSeparatorChar);
                }
            }
            printStream.println();
        }

        // Error occurred when writing to the stream
        if (printStream.checkError())
        {
            // checkError flushes and reports any failure from this or an earlier call; the flag
            // stays set, so later writes on the same writer throw as well.
            throw new IOException();
        }
    }

    /**
     * Same row layout as write, but rows run from the last base time to the first, line numbers
     * count down from the base size to 1, and the date column is never shifted by the 1-to-24
     * option.
     */
    public void writeInverted(TimeSeriesArray[] arrays) throws IOException
    {
        if (arrays == null)
        {
            throw new NullPointerException("argument arrays");
        }

        // First array is used as period defining array
        TimeSeriesArray baseArray = arrays[0];

        // Iterate through values
        for (int rowIndex = baseArray.size() - 1; rowIndex >= 0; rowIndex--)
        {
            long time = baseArray.getTime(rowIndex);

            // Print line number, date and time
            if(lineNumberPrinted)
            {
                printStream.print(rowIndex + 1);
                printStream.print(columnSeparatorChar);
            }
            if(datePrinted)
            {
                printStream.print(dateFormat.format(time));
                printStream.print(columnSeparatorChar);
            }
            if(timePrinted)
            {
                printStream.print(timeFormat.format(time));
                printStream.print(columnSeparatorChar);
            }

            // Print all other data
            for (int arrayIndex = 0; arrayIndex < arrays.length; arrayIndex++)
            {
                TimeSeriesArray array = arrays[arrayIndex];
                // A time missing from this array gives -1, which leaves the value NaN and the flag
                // fields empty.
                int timeIndex = array.indexOfTime(time);

                float value = Float.NaN;

                if (timeIndex != -1 && !array.isValueUnreliable(timeIndex))
                {
                    value = array.getValue(timeIndex);
                }
                if(valuePreFix!=null)
                {
                    printStream.print(valuePreFix);
                }
                if (Float.isNaN(value))
                {
                    printStream.print(missingValueText);
                } else
                {
                    if(isNumberFormat)
                        printStream.print(numberFormat.format(value));
                    else
                        printStream.print(Float.toString(value));
                }
                if(flagAsIntPrinted)
                {
                    printStream.print(columnSeparatorChar);
                    if (timeIndex != -1)
                        printStream.print(array.getFlag(timeIndex));
                }
                if(flagAsStringPrinted)
                {
                    printStream.print(columnSeparatorChar);
                    if (timeIndex != -1)
                        printStream.print(array.getFlagString(timeIndex));
                }
                if(valuePostFix!=null)
                {
                    printStream.print(valuePostFix);
                }

                if (arrayIndex < (arrays.length - 1))
                {
                    printStream.print(columnSeparatorChar);
                }
            }
            printStream.println();
        }

        // Error occurred when writing to the stream
        if (printStream.checkError())
        {
            throw new IOException();
        }
    }

    /**
     * Close underlying stream.
     */
    public void close() throws
            IOException
    {
        // Closing the PrintStream also closes the wrapped stream, including the file opened by a
        // constructor; a failing close is seen only through checkError.
        printStream.close();

        // All errors are propagated to the client by using a boolean internal error state
        if (printStream.checkError())
        {
            throw new IOException("Can not close");
        }
    }

    // Accessor methods

    public String getMissingValueText()
    {
        return missingValueText;
    }

    public void setMissingValueText(String missingValueText)
    {
        // Rejecting null keeps missing values from being printed as the text null, which
        // PrintStream writes for a null string.
        if (missingValueText == null)
        {
            throw new NullPointerException("argument missingValueText");
        }

        this.missingValueText = missingValueText;
    }

    public DateFormat getDateFormat()
    {
        return dateFormat;
    }

    public void setDateFormat(FastDateFormat dateFormat)
    {
        if (dateFormat == null)
        {
            throw new NullPointerException("argument dateFormat");
        }

        this.dateFormat = dateFormat;
    }

    public String getCommentLinePrefix()
    {
        return commentLinePrefix;
    }

    public void setCommentLinePrefix(String commentLinePrefix)
    {
        if (commentLinePrefix == null)
        {
            throw new NullPointerException("argument commentLinePrefix");
        }

        this.commentLinePrefix = commentLinePrefix;
    }

    public char getColumnSeparatorChar()
    {
        return columnSeparatorChar;
    }

    /**
     * The same separator is used after the line number, date, time and flag columns as well as
     * between array groups.
     */
    public void setColumnSeparatorChar(char columnSeparatorChar)
    {
        this.columnSeparatorChar = columnSeparatorChar;
    }

    public String getValuePreFix()
    {
        return valuePreFix;
    }

    public void setValuePreFix(String valuePreFix)
    {
        if (valuePreFix == null)
        {
            throw new NullPointerException("argument valuePreFix");
        }
        this.valuePreFix = valuePreFix;
    }

    public String getValuePostFix()
    {
        return valuePostFix;
    }

    public void setValuePostFix(String valuePostFix)
    {
        if (valuePostFix == null)
        {
            throw new NullPointerException("argument valuePostFix");
        }
        this.valuePostFix = valuePostFix;
    }

    public DateFormat getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(FastDateFormat timeFormat)
    {
        if (timeFormat == null)
        {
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
     * Turns number formatting on permanently; a later call only replaces the format.
     */
    public void setNumberFormat(NumberFormat numberFormat) {
        isNumberFormat=true;
        this.numberFormat = numberFormat;
    }

    /**
     * Affects write only; writeInverted always prints the unshifted date.
     */
    public void setCorrectDatetoPrint1To24Format(boolean correctDatetoPrint1To24Format) {
        this.correctDatetoPrint1To24Format = correctDatetoPrint1To24Format;
    }

    public boolean isCorrectDatetoPrint1To24Format() {
        return correctDatetoPrint1To24Format;
    }
}
