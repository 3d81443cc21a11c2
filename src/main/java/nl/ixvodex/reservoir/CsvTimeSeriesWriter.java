/*
 * Formats one or more time series as delimited text rows, one row per time of the first array, in
 * ascending order through write or descending through writeInverted. Each row may start with a
 * line number, a formatted date and a formatted time, then gives for each array the value at that
 * time or the missing-value text, with optional flag columns and optional text before and after
 * each value. All layout choices are instance fields set through the setters and read on every
 * write call, so they take effect only for writes made after they are set. println adds free text
 * lines between writes, and close ends the stream. PrintStream does not throw on output errors, so
 * each pass checks for them afterwards and reports them as IOException.
 */
package nl.ixvodex.reservoir;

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
 * Writes time series data to a text file.
 */
@Deprecated
class CsvTimeSeriesWriter
{
    /**
     * Every write goes through this stream; because PrintStream records errors instead of
     * throwing, the write methods and close call checkError.
     */
    private PrintStream printStream;
    /**
     * Switches for the optional leading columns and flag columns; all are off by default, so a
     * default row holds only values and separators.
     */
    private boolean lineNumberPrinted = false;
    private boolean datePrinted = false;
    private boolean timePrinted = false;
    private boolean flagAsIntPrinted = false;
    private boolean flagAsStringPrinted = false;
    /**
     * When set, write prints the date one second before each time, so a time of exactly 00:00:00
     * prints as 23:59:59 of the day before; the time column and writeInverted are not shifted.
     */
    private boolean correctDatetoPrint1To24Format = false;

    /**
     * True only after setNumberFormat; until then values are printed with Float.toString and
     * numberFormat is never used.
     */
    private boolean isNumberFormat = false;
    private NumberFormat numberFormat = NumberFormat.getInstance();
    /**
     * Default patterns are in GMT, and their parts are separated by dots, so a date or time stays
     * in one field under the default comma separator.
     */
    private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy.MM.dd.HH.mm.ss", TimeZoneUtils.GMT, Locale.US, null);
    private FastDateFormat timeFormat = FastDateFormat.getInstance("HH.mm.ss", TimeZoneUtils.GMT, Locale.US, null);
    /**
     * Printed in place of any value that is NaN, absent at that time, or marked unreliable.
     */
    private String missingValueText = "-999";
    private String commentLinePrefix = "#";
    private char columnSeparatorChar = ',';
    /**
     * Null means nothing is printed around values; the setters refuse null, so once set these can
     * only be replaced, not cleared.
     */
    private String valuePreFix = null;
    private String valuePostFix = null;

    public CsvTimeSeriesWriter(File file) throws IOException
    {
        if (file == null) throw new NullPointerException("argument file");
        // The opened stream belongs to this writer and is released by close.
        open(FileUtils.newBufferedOutputStream(file));
    }

    public CsvTimeSeriesWriter(String fileName) throws IOException
    {
        this(new File(fileName));
    }

    /**
     * The given stream is wrapped, so close also closes it.
     */
    public CsvTimeSeriesWriter(OutputStream out)
    {
        if (out == null) throw new NullPointerException("argument out");
        open(out);
    }

    private void open(OutputStream out)
    {
        printStream = new PrintStream(out);
    }

    public void println()
    {
        printStream.println();
    }

    public void println(String line)
    {
        printStream.println(line);
    }

    /**
     * A single array is written as a table with one value column.
     */
    public void write(TimeSeriesArray timeSeriesArray) throws IOException
    {
        // Argument null check.
        if (timeSeriesArray == null) throw new NullPointerException("argument array");

        // Write the rows.
        write(new TimeSeriesArray[]{timeSeriesArray});
    }

    public void write(TimeSeriesArray[] timeSeriesArrays) throws IOException
    {
        // Argument null check.
        if (timeSeriesArrays == null) throw new NullPointerException("argument arrays");

        // Rows follow the first array's times; the other arrays are looked up by time, so they
        // need not share its length or times, and a time they lack prints as missing. An empty
        // arrays argument fails here on index 0.
        TimeSeriesArray firstTimeSeriesArray = timeSeriesArrays[0];
        // Write the rows.
        int timeSeriesSize = firstTimeSeriesArray.size();
        for (int row = 0; row < timeSeriesSize; row++)
        {
            long time = firstTimeSeriesArray.getTime(row);

            // Line numbers come from the row position and start at 1, e.g. row 0 prints "1,".
            if (lineNumberPrinted)
            {
                printStream.print(row + 1);
                printStream.print(columnSeparatorChar);
            }
            if (datePrinted)
            {
                if (correctDatetoPrint1To24Format)
                    printStream.print(dateFormat.format(time - 1000));
                else
                    printStream.print(dateFormat.format(time));
                printStream.print(columnSeparatorChar);
            }
            if (timePrinted)
            {
                printStream.print(timeFormat.format(time));
                printStream.print(columnSeparatorChar);
            }
            // Write the value to the file.
            for (int column = 0; column < timeSeriesArrays.length; column++)
            {
                TimeSeriesArray timeSeriesArray = timeSeriesArrays[column];
                // indexOfTime gives -1 when the time is absent; the value then stays NaN and the
                // flag columns below print empty but keep their separators, so every row has the
                // same column count.
                int index = timeSeriesArray.indexOfTime(time);
                float value = Float.NaN;
                if (index != -1)
                {
                    // An unreliable value prints as the missing text, but its flags still print
                    // because the index is valid.
                    if (!timeSeriesArray.isValueUnreliable(index))
                    {
                        value = timeSeriesArray.getValue(index);
                    }
                }

                if (valuePreFix != null)
                {
                    printStream.print(valuePreFix);
                }

                if (Float.isNaN(value))
                {
                    printStream.print(missingValueText);
                }
                else
                {
                    if (isNumberFormat)
                        printStream.print(numberFormat.format(value));
                    else
                        printStream.print(Float.toString(value));
                }
                // Each flag gets its own column after the value and before the postfix, e.g. with
                // both flags on, one series becomes value,flag,flagString.
                if (flagAsIntPrinted)
                {
                    printStream.print(columnSeparatorChar);
                    if (index != -1)
                        printStream.print(timeSeriesArray.getFlag(index));
                }
                if (flagAsStringPrinted)
                {
                    printStream.print(columnSeparatorChar);
                    if (index != -1)
                        printStream.print(timeSeriesArray.getFlagString(index));
                }
                if (valuePostFix != null)
                {
                    printStream.print(valuePostFix);
                }
                // Separators go only between series, so no line ends with a separator, while each
                // leading column is always followed by one.
                if (column < timeSeriesArrays.length - 1)
                {
                    printStream.print(columnSeparatorChar);
                }
            }

            // Write the line separator.
            printStream.println();

        }
        // Throw exception.
        if (printStream.checkError()) throw new IOException();
    }


    /**
     * Uses the same row layout as write but runs from the last row to the first, so line numbers
     * count down, e.g. 3, 2, 1 for three rows; the one-second date correction is not applied here.
     */
    public void writeInverted(TimeSeriesArray[] timeSeriesArrays) throws IOException
    {
        // Argument null check.
        if (timeSeriesArrays == null) throw new NullPointerException("argument arrays");

        TimeSeriesArray firstTimeSeriesArray = timeSeriesArrays[0];
        // Write the rows.
        int timeSeriesSize = firstTimeSeriesArray.size();
        for (int row = timeSeriesSize - 1; row >= 0; row--)
        {
            long time = firstTimeSeriesArray.getTime(row);

            if (lineNumberPrinted)
            {
                printStream.print(row + 1);
                printStream.print(columnSeparatorChar);
            }
            if (datePrinted)
            {
                printStream.print(dateFormat.format(time));
                printStream.print(columnSeparatorChar);
            }
            if (timePrinted)
            {
                printStream.print(timeFormat.format(time));
                printStream.print(columnSeparatorChar);
            }
            // Write the value to the file.
            for (int column = 0; column < timeSeriesArrays.length; column++)
            {
                TimeSeriesArray timeSeriesArray = timeSeriesArrays[column];
                int index = timeSeriesArray.indexOfTime(time);
                float value = Float.NaN;
                if (index != -1)
                {
                    if (!timeSeriesArray.isValueUnreliable(index))
                    {
                        value = timeSeriesArray.getValue(index);
                    }
                }

                if (valuePreFix != null)
                {
                    printStream.print(valuePreFix);
                }

                if (Float.isNaN(value))
                {
                    printStream.print(missingValueText);
                }
                else
                {
                    if (isNumberFormat)
                        printStream.print(numberFormat.format(value));
                    else
                        printStream.print(Float.toString(value));
                }
                if (flagAsIntPrinted)
                {
                    printStream.print(columnSeparatorChar);
                    if (index != -1)
                        printStream.print(timeSeriesArray.getFlag(index));
                }
                if (flagAsStringPrinted)
                {
                    printStream.print(columnSeparatorChar);
                    if (index != -1)
                        printStream.print(timeSeriesArray.getFlagString(index));
                }
                if (valuePostFix != null)
                {
                    printStream.print(valuePostFix);
                }
                if (column < timeSeriesArrays.length - 1)
                {
                    printStream.print(columnSeparatorChar);
                }
            }

            // Write the line separator.
            printStream.println();
        }
        // Throw exception.
        if (printStream.checkError()) throw new IOException();
    }

    /**
     * Closing flushes and closes the wrapped stream; the check afterwards reports any error from
     * that flush or from earlier prints.
     */
    public void close() throws IOException
    {
        // Close the print stream.
        printStream.close();
        // Throw exception.
        if (printStream.checkError()) throw new IOException("Can not close");
    }

    public String getMissingValueText()
    {
        return missingValueText;
    }

    /**
     * The text is printed unquoted, so text holding the separator would split into extra columns.
     */
    public void setMissingValueText(String missingValue)
    {
        // Argument null check.
        if (missingValue == null) throw new NullPointerException("argument missingValueText");

        // Set the missing value.
        this.missingValueText = missingValue;
    }

    public DateFormat getDateFormat()
    {
        return dateFormat;
    }

    public void setDateFormat(FastDateFormat dateFormat)
    {
        // Argument null check.
        if (dateFormat == null) throw new NullPointerException("argument dateFormat");

        // Set the date format.
        this.dateFormat = dateFormat;
    }

    public String getCommentLinePrefix()
    {
        return commentLinePrefix;
    }

    public void setCommentLinePrefix(String commentLinePrefix)
    {
        // Argument null check.
        if (commentLinePrefix == null) throw new NullPointerException("argument commentLinePrefix");

        // Set the comment line prefix.
        this.commentLinePrefix = commentLinePrefix;
    }

    public char getColumnSeparatorChar()
    {
        return columnSeparatorChar;
    }

    /**
     * Used at every column boundary: after each leading column, before each flag column, and
     * between series.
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
        // Argument null check.
        if (valuePreFix == null) throw new NullPointerException("argument valuePreFix");

        // Set the value prefix.
        this.valuePreFix = valuePreFix;
    }

    public String getValuePostFix()
    {
        return valuePostFix;
    }

    public void setValuePostFix(String valuePostFix)
    {
        // Argument null check.
        if (valuePostFix == null) throw new NullPointerException("argument valuePostFix");

        // Set the value postfix.
        this.valuePostFix = valuePostFix;
    }

    public DateFormat getTimeFormat()
    {
        return timeFormat;
    }

    public void setTimeFormat(FastDateFormat timeFormat)
    {
        // Argument null check.
        if (timeFormat == null) throw new NullPointerException("argument timeFormat");

        // Set the time format.
        this.timeFormat = timeFormat;
    }

    public boolean isLineNumberPrinted()
    {
        return lineNumberPrinted;
    }

    public void setLineNumberPrinted(boolean lineNumberPrinted)
    {
        this.lineNumberPrinted = lineNumberPrinted;
    }

    public boolean isDatePrinted()
    {
        return datePrinted;
    }

    public void setDatePrinted(boolean datePrinted)
    {
        this.datePrinted = datePrinted;
    }

    public boolean isTimePrinted()
    {
        return timePrinted;
    }

    public void setTimePrinted(boolean timePrinted)
    {
        this.timePrinted = timePrinted;
    }

    public boolean isFlagAsIntPrinted()
    {
        return flagAsIntPrinted;
    }

    public void setFlagAsIntPrinted(boolean flagAsIntPrinted)
    {
        this.flagAsIntPrinted = flagAsIntPrinted;
    }

    public boolean isFlagAsStringPrinted()
    {
        return flagAsStringPrinted;
    }

    public void setFlagAsStringPrinted(boolean flagAsStringPrinted)
    {
        this.flagAsStringPrinted = flagAsStringPrinted;
    }

    /**
     * Switches value output to this format for good; the field is not checked for null, so a null
     * format makes the first non-missing value throw NullPointerException.
     */
    public void setNumberFormat(NumberFormat numberFormat)
    {
        this.isNumberFormat = true;
        this.numberFormat = numberFormat;
    }

    /**
     * Read only by write, not by writeInverted.
     */
    public void setCorrectDatetoPrint1To24Format(boolean correctDatetoPrint1To24Format)
    {
        this.correctDatetoPrint1To24Format = correctDatetoPrint1To24Format;
    }

    public boolean isCorrectDatetoPrint1To24Format()
    {
        return correctDatetoPrint1To24Format;
    }
}
