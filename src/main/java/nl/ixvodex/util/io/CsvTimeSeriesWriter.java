/*
 * Writes one or more TimeSeriesArray objects as delimited text rows through a PrintStream, with
 * the first array's time steps defining the rows. Each row can start with a line number, a date
 * and a time column. These are followed, for each array, by its value at that time, optional flag
 * columns and an optional prefix and suffix. Setters change the layout only for later write or
 * writeInverted calls, and close releases the stream. PrintStream hides I/O errors, so each write
 * method and close calls checkError afterwards and throws IOException.
 */
package nl.ixvodex.util.io;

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
 * This class can write TimeSeriesArrays to comma seperated files.
 * It also supports a number of options to change the structure of the csv files.
 * <br>
 * <br>
 * Options:
 *
 * <br>
 * lineNumberPrinted: Prints the line number at the beginning of every row. (default false)
 * <br>
 * datePrinted: Prints the date part of the timestamp. default:"yyyy.MM.dd.HH.mm.ss" (default false)
 * <br>
 * timePrinted: Prints the time part of the timestamp. default:"HH.mm.ss" (default false)
 * <br>
 * flagAsIntPrinted: Prints a number encoding the flag value, printed after the value. (default false)
 * <br>
 * flagAsStringPrinted: Prints a text encoding of the flag value, printed after the value. (default false)
 * <br>
 * dateFormat: The format used to write dates.
 * <br>
 * columnSeparatorChar: The char that seperates collumn values. (default ,)
 * <br>
 * valuePreFix: A string printed before the value.
 * <br>
 * valuePostFix: A string printed after the value.
 */
@Deprecated
public class CsvTimeSeriesWriter
{

    private PrintStream ps;

    private boolean lineNumberPrinted = false;

    private boolean datePrinted = false;

    private boolean timePrinted = false;

    private boolean flagAsIntPrinted = false;

    private boolean flagAsStringPrinted = false;

    /**
     * When set, write prints the date one second earlier, so with the default pattern a step at
     * 00.00.00 appears as 23.59.59 of the previous day. The time column is never shifted, and
     * writeInverted ignores this flag.
     */
    private boolean correctDatetoPrint1To24Format = false;

    /**
     * Becomes true only through setNumberFormat; until then numberFormat is unused and values
     * print via Float.toString.
     */
    private boolean isNumberFormat = false;

    private NumberFormat numberFormat = NumberFormat.getInstance();

    /**
     * Formats in GMT with the US locale; both write methods use this instance.
     */
    private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy.MM.dd.HH.mm.ss", TimeZoneUtils.GMT, Locale.US, null);

    private FastDateFormat timeFormat = FastDateFormat.getInstance("HH.mm.ss", TimeZoneUtils.GMT, Locale.US, null);

    /**
     * Printed for every value that is missing at a row's time, flagged unreliable, or NaN.
     */
    private String missingValueText = "-999"; //NaN

    private String commentLinePrefix = "#";

    private char columnSeparatorChar = ',';

    private String valuePreFix = null;

    private String valuePostFix = null;


    /**
     * The PrintStream is created without autoflush, so close must be called for all rows to reach
     * the file.
     */
    public CsvTimeSeriesWriter(File file) throws IOException
    {
        if (file == null) throw new NullPointerException("argument file");
        open(FileUtils.newBufferedOutputStream(file));
    }

    public CsvTimeSeriesWriter(String fileName) throws IOException
    {
        this(new File(fileName));
    }

    /**
     * The writer takes over the stream: close also closes it.
     */
    public CsvTimeSeriesWriter(OutputStream out)
    {
        if (out == null) throw new NullPointerException("argument out");
        open(out);
    }

    /**
     * PrintStream(OutputStream) swallows IOExceptions; they surface only through checkError in
     * write, writeInverted and close.
     */
    private void open(OutputStream out)
    {
        // TODO CHECK AUTOFLUSH ON PRINTSTREAM
        ps = new PrintStream(out);
    }

    public void println()
    {
        ps.println();
    }

    /**
     * Plain lines such as a header go to the stream as given, with no separator or comment prefix
     * added and no error check.
     */
    public void println(String str)
    {
        ps.println(str);
    }

    public void write(TimeSeriesArray array) throws IOException
    {
        if (array == null) throw new NullPointerException("argument array");

        // Wrapped in a one-element array, so the single series produces one value column.
        write(new TimeSeriesArray[] { array });
    }

    public void write(TimeSeriesArray[] arrays) throws IOException
    {
        if (arrays == null) throw new NullPointerException("argument arrays");

        // At least one array is needed. The first array's size and times fix the number and order
        // of rows, and times found only in the other arrays are never written.
        TimeSeriesArray firstArray = arrays[0];

        int size = firstArray.size();

        for (int i = 0; i < size; i++)
        {
            long time = firstArray.getTime(i);

            // Line numbers are 1-based: index 0 prints as 1.
            if (lineNumberPrinted)
            {
                ps.print(i + 1);
                ps.print(columnSeparatorChar);
            }

            if (datePrinted)
            {
                if (correctDatetoPrint1To24Format)
                    ps.print(dateFormat.format(time - 1000));
                else
                    ps.print(dateFormat.format(time));
                ps.print(columnSeparatorChar);
            }

            if (timePrinted)
            {
                ps.print(timeFormat.format(time));
                ps.print(columnSeparatorChar);
            }

            for (int a = 0; a < arrays.length; a++)
            {
                TimeSeriesArray array = arrays[a];

                // Arrays are matched by timestamp, not by index, so they may differ in length or
                // have gaps; no match gives idx -1 and a missing value.
                int idx = array.indexOfTime(time);
                float value = Float.NaN;
                if (idx != -1)
                {
                    // Unreliable values print as missingValueText like missing ones, but their
                    // flags are still printed below.
                    if (!array.isValueUnreliable(idx))
                    {
                        value = array.getValue(idx);
                    }

                }

                if (valuePreFix != null)
                {
                    ps.print(valuePreFix);
                }

                // The NaN test comes first, so a missing value prints missingValueText even when a
                // NumberFormat is set.
                if (Float.isNaN(value))
                {
                    ps.print(missingValueText);
                }
                else if (isNumberFormat)
                {
                    ps.print(numberFormat.format(value));
                }
                else
                {
                    ps.print(Float.toString(value));
                }

                // The separator is printed even when idx is -1, leaving an empty cell so every row
                // has the same column count. With two arrays and int flags, where the second has
                // no value at this time, the row reads "1.5,0,-999,".
                if (flagAsIntPrinted)
                {
                    ps.print(columnSeparatorChar);
                    if (idx != -1)
                        ps.print(array.getFlag(idx));
                }

                if (flagAsStringPrinted)
                {
                    ps.print(columnSeparatorChar);
                    if (idx != -1)
                        ps.print(array.getFlagString(idx));
                }

                // The postfix follows any flag columns, so the flags sit between prefix and
                // postfix.
                if (valuePostFix != null)
                {
                    ps.print(valuePostFix);
                }

                // Separators go only between arrays, so no separator follows the last column
                // group.
                if (a < arrays.length - 1)
                {
                    ps.print(columnSeparatorChar);
                }
            }

            ps.println();
        }

        // checkError also flushes the stream, so an error from writing buffered rows is reported
        // here.
        if (ps.checkError())
        {
            throw new IOException();
        }

    }

    public void writeInverted(TimeSeriesArray[] arrays) throws IOException
    {
        if (arrays == null) throw new NullPointerException("argument arrays");

        TimeSeriesArray firstArray = arrays[0];

        int size = firstArray.size();

        // Rows come out latest first. Line numbers keep the original index, so three steps are
        // numbered 3, 2, 1.
        for (int i = size - 1; i >= 0; i--)
        {
            long time = firstArray.getTime(i);

            if (lineNumberPrinted)
            {
                ps.print(i + 1);
                ps.print(columnSeparatorChar);
            }

            if (datePrinted)
            {
                // Unlike write, no one-second correction is applied here.
                ps.print(dateFormat.format(time));
                ps.print(columnSeparatorChar);
            }

            if (timePrinted)
            {
                ps.print(timeFormat.format(time));
                ps.print(columnSeparatorChar);
            }

            for (int a = 0; a < arrays.length; a++)
            {
                TimeSeriesArray array = arrays[a];

                // Same lookup by time and same cell layout as in write.
                int idx = array.indexOfTime(time);
                float value = Float.NaN;
                if (idx != -1)
                {
                    if (!array.isValueUnreliable(idx))
                    {
                        value = array.getValue(idx);
                    }

                }

                if (valuePreFix != null)
                {
                    ps.print(valuePreFix);
                }

                if (Float.isNaN(value))
                {
                    ps.print(missingValueText);
                }
                else if (isNumberFormat)
                {
                    ps.print(numberFormat.format(value));
                }
                else
                {
                    ps.print(Float.toString(value));
                }

                if (flagAsIntPrinted)
                {
                    ps.print(columnSeparatorChar);
                    if (idx != -1)
                        ps.print(array.getFlag(idx));
                }

                if (flagAsStringPrinted)
                {
                    ps.print(columnSeparatorChar);
                    if (idx != -1)
                        ps.print(array.getFlagString(idx));
                }

                if (valuePostFix != null)
                {
                    ps.print(valuePostFix);
                }

                if (a < arrays.length - 1)
                {
                    ps.print(columnSeparatorChar);
                }
            }

            ps.println();
        }

        if (ps.checkError())
        {
            throw new IOException();
        }

    }

    public void close() throws IOException
    {
        // Closing the PrintStream also closes the underlying stream; checkError then reports any
        // failure from the final flush or close.
        ps.close();
        if (ps.checkError())
        {
            throw new IOException("Can not close");
        }

    }

    public String getMissingValueText()
    {
        return missingValueText;
    }

    public void setMissingValueText(String missingValueText)
    {
        // Null is refused here and in the other object setters, so these fields never become null
        // through a setter.
        if (missingValueText == null) throw new NullPointerException("argument missingValueText");
        this.missingValueText = missingValueText;
    }

    public DateFormat getDateFormat()
    {
        return dateFormat;
    }

    public void setDateFormat(FastDateFormat dateFormat)
    {
        if (dateFormat == null) throw new NullPointerException("argument dateFormat");
        this.dateFormat = dateFormat;
    }

    public String getCommentLinePrefix()
    {
        return commentLinePrefix;
    }

    public void setCommentLinePrefix(String commentLinePrefix)
    {
        if (commentLinePrefix == null) throw new NullPointerException("argument commentLinePrefix");
        this.commentLinePrefix = commentLinePrefix;
    }

    public char getColumnSeparatorChar()
    {
        return columnSeparatorChar;
    }

    public void setColumnSeparatorChar(char columnSeparatorChar)
    {
        // Used before every flag column and after each leading column as well as between arrays.
        this.columnSeparatorChar = columnSeparatorChar;
    }

    public String getValuePreFix()
    {
        return valuePreFix;
    }

    public void setValuePreFix(String valuePreFix)
    {
        if (valuePreFix == null) throw new NullPointerException("argument valuePreFix");
        this.valuePreFix = valuePreFix;
    }

    public String getValuePostFix()
    {
        return valuePostFix;
    }

    public void setValuePostFix(String valuePostFix)
    {
        if (valuePostFix == null) throw new NullPointerException("argument valuePostFix");
        this.valuePostFix = valuePostFix;
    }

    public DateFormat getTimeFormat()
    {
        return timeFormat;
    }

    public void setTimeFormat(FastDateFormat timeFormat)
    {
        if (timeFormat == null) throw new NullPointerException("argument timeFormat");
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

    public void setNumberFormat(NumberFormat nf)
    {
        // Every later write uses nf for non-missing values; no setter switches back to
        // Float.toString.
        isNumberFormat = true;
        this.numberFormat = nf;
    }

    public void setCorrectDatetoPrint1To24Format(boolean correctDatetoPrint1To24Format)
    {
        this.correctDatetoPrint1To24Format = correctDatetoPrint1To24Format;
    }

    public boolean isCorrectDatetoPrint1To24Format()
    {
        return correctDatetoPrint1To24Format;
    }

}
