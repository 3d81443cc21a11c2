/*
 * Writes one or more time series as delimited text rows to a PrintStream opened on a file or on a
 * caller's stream. The times of each row come from the first series, and every series adds a value
 * cell at that time, found by time lookup, with optional flag cells around it. Optional line
 * number, date and time columns can lead each row. The setters change the column layout,
 * missing-value text and formats, and must be called before write for the change to show.
 * PrintStream does not throw on I/O errors, so write, writeInverted and close ask it with
 * checkError and turn a reported error into an IOException.
 */
package nl.ixvodex.fews.nffs.adapter.stf;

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

@Deprecated
class CsvTimeSeriesWriter {

    /**
     * Wraps the stream given at construction; close closes it, so later writes are lost and
     * checkError reports them.
     */
    private PrintStream printStream;

    /**
     * Column switches read on every row by write and writeInverted; all start off, so a default
     * row holds only the value cells.
     */
    private boolean lineNumberPrinted = false;
    private boolean datePrinted = false;
    private boolean timePrinted = false;
    private boolean flagAsIntPrinted = false;
    private boolean flagAsStringPrinted = false;
    private boolean correctDatetoPrint1To24Format = false;
    /**
     * Set only by setNumberFormat; while false, values are printed with Float.toString.
     */
    private boolean isNumberFormat = false;

    /**
     * Locale-default formatter, used only once isNumberFormat is true.
     */
    private NumberFormat numberFormat = NumberFormat.getInstance();
    /**
     * Dates and times are rendered in GMT, so the same instant prints the same text whatever the
     * machine's zone.
     */
    private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy.MM.dd.HH.mm.ss", TimeZoneUtils.GMT, Locale.US, null);
    private FastDateFormat timeFormat = FastDateFormat.getInstance("HH.mm.ss", TimeZoneUtils.GMT, Locale.US, null);

    /**
     * Printed in place of any value that is NaN, absent at the row's time, or marked unreliable.
     */
    private String missingValueText = "-999";
    private String commentLinePrefix = "#";
    private char columnSeparatorChar = ',';

    /**
     * Null means no prefix or postfix text; the setters reject null, so once set a prefix or
     * postfix can be replaced but not removed.
     */
    private String valuePreFix = null;
    private String valuePostFix = null;

    /**
     * The output stream is created by FileUtils and is owned and closed by this writer.
     */
    public CsvTimeSeriesWriter(File file) throws IOException {
        if (file == null) {
            throw new NullPointerException("argument file");
        }
        open(FileUtils.newBufferedOutputStream(file));
    }

    public CsvTimeSeriesWriter(String file) throws IOException {
        this(new File(file));
    }

    /**
     * The caller's stream is wrapped directly; close will close it as well.
     */
    public CsvTimeSeriesWriter(OutputStream out) {
        if (out == null) {
            throw new NullPointerException("argument out");
        }
        open(out);
    }

    private void open(OutputStream out) {
        printStream = new PrintStream(out);

    }

    /**
     * Passes text straight to the stream, for lines written around the series rows; no comment
     * prefix is added.
     */
    public void println() {
        printStream.println();
    }

    public void println(String str) {
        printStream.println(str);
    }

    /**
     * Wraps the single series so it goes through the multi-series path as a one-column table.
     */
    public void write(TimeSeriesArray array) throws IOException {
        if (array == null) {
            throw new NullPointerException("argument array");
        }
        TimeSeriesArray[] tsArray = {array};
        write(tsArray);
    }

    /**
     * Writes one row per time of arrays[0] in index order, and looks up every series, including
     * the first, at that time. With the line number and date on and two series, a row reads as
     * line number, date, first value, second value, with the separator between cells and none at
     * the end.
     */
    public void write(TimeSeriesArray[] arrays) throws IOException {
        if (arrays == null) {
            throw new NullPointerException("argument arrays");
        }
        // The array must hold at least one series; the first one decides how many rows there are
        // and which times they carry.
        TimeSeriesArray array = arrays[0];
        int size = array.size();
        int index;

        float valueToReplace;
        long currentTime;
        for (int i = 0; i < size; i++) {
            currentTime = array.getTime(i);
            if (lineNumberPrinted) {
                // Line numbers start at 1 and follow the index of the time in the first series.
                printStream.print(i + 1);
                printStream.print(columnSeparatorChar);
            }
            if (datePrinted) {
                if (correctDatetoPrint1To24Format)
                {
                    // Shifting back by one second makes a step stamped exactly at midnight print
                    // as the previous day with time 23.59.59 under the default pattern, so a day's
                    // last value shows on that day. Only the date column is shifted; the time
                    // column prints the unshifted time.
                    printStream.print(this.dateFormat.format(currentTime - 1000));
                } else {
                    printStream.print(this.dateFormat.format(currentTime));
                }
                printStream.print(columnSeparatorChar);
            }
            if (timePrinted) {
                printStream.print(this.timeFormat.format(currentTime));
                printStream.print(columnSeparatorChar);
            }
            for (int arrayIndex = 0; arrayIndex < arrays.length; arrayIndex++) {
                TimeSeriesArray currentArray = arrays[arrayIndex];
                // Gives -1 when this series has no step at the row's time, for example when series
                // have different time steps.
                index = currentArray.indexOfTime(currentTime);
                valueToReplace = Float.NaN;
                // Absent and unreliable values both become NaN here, so both end up as the
                // missing-value text.
                if ((index != -1) && (!currentArray.isValueUnreliable(index))) {
                    valueToReplace = currentArray.getValue(index);
                }
                if (this.valuePreFix != null) {
                    this.printStream.print(this.valuePreFix);
                }

                if (Float.isNaN(valueToReplace)) {
                    this.printStream.print(missingValueText);
                } else {
                    if (this.isNumberFormat) {
                        this.printStream.print(numberFormat.format(valueToReplace));
                    } else {
                        this.printStream.print(Float.toString(valueToReplace));
                    }
                }
                if (this.flagAsIntPrinted) {
                    this.printStream.print(columnSeparatorChar);
                    // The separator is always printed while the flag column is on, so every row
                    // keeps the same number of cells; the cell stays empty when the time was not
                    // found.
                    if (index != -1)
                        this.printStream.print(currentArray.getFlag(index));
                }
                if (this.flagAsStringPrinted) {
                    this.printStream.print(columnSeparatorChar);
                    if (index != -1)
                        this.printStream.print(currentArray.getFlagString(index));
                }
                if (this.valuePostFix != null) {
                    this.printStream.print(this.valuePostFix);
                }
                // Separators go only between series, so the row ends with no trailing separator.
                if (arrayIndex < arrays.length - 1) {
                    this.printStream.print(columnSeparatorChar);
                }

            }
            printStream.println();
        }
        // checkError flushes the stream and reports any error since it was opened, not just errors
        // from this call.
        boolean checkError = printStream.checkError();
        if (checkError) {
            throw new IOException();
        }
    }

    /**
     * Same row layout as write, but rows go from the latest time to the earliest. Line numbers
     * count down from the size of the first series to 1, so each row keeps the number of its
     * index.
     */
    public void writeInverted(TimeSeriesArray[] arrays) throws IOException {
        if (arrays == null) {
            throw new NullPointerException("argument arrays");
        }
        TimeSeriesArray array = arrays[0];
        int size = array.size();
        int index;
        float valueToReplace;
        long currentTime;

        for (int i = size - 1; i >= 0; i--) {
            currentTime = array.getTime(i);
            if (lineNumberPrinted) {
                printStream.print(i+1);
                printStream.print(columnSeparatorChar);
            }
            if (datePrinted) {
                printStream.print(this.dateFormat.format(currentTime));
                printStream.print(columnSeparatorChar);
            }
            if (timePrinted) {
                printStream.print(this.timeFormat.format(currentTime));
                printStream.print(columnSeparatorChar);
            }
            for (int arrayIndex = 0; arrayIndex < arrays.length; arrayIndex++) {
                TimeSeriesArray currentArray = arrays[arrayIndex];
                index = currentArray.indexOfTime(currentTime);

                valueToReplace = Float.NaN;
                if ((index != -1) && (!currentArray.isValueUnreliable(index))) {
                    valueToReplace = currentArray.getValue(index);
                }

                if (this.valuePreFix != null) {
                    this.printStream.print(this.valuePreFix);
                }

                if (Float.isNaN(valueToReplace)) {
                    this.printStream.print(missingValueText);
                } else {
                    if (this.isNumberFormat) {
                        this.printStream.print(numberFormat.format(valueToReplace));
                    } else {
                        this.printStream.print(Float.toString(valueToReplace));
                    }
                }
                if (this.flagAsIntPrinted) {
                    this.printStream.print(columnSeparatorChar);
                    if (index != -1)
                        this.printStream.print(currentArray.getFlag(index));
                }
                if (this.flagAsStringPrinted) {
                    this.printStream.print(columnSeparatorChar);
                    if (index != -1)
                        this.printStream.print(currentArray.getFlagString(index));
                }
                if (this.valuePostFix != null) {
                    this.printStream.print(this.valuePostFix);
                }
                if (arrayIndex < arrays.length - 1) {
                    this.printStream.print(columnSeparatorChar);
                }


            }
            printStream.println();
        }
        boolean checkError = printStream.checkError();
        if (checkError) {
            throw new IOException();
        }
    }

    public void close() throws IOException {
        // PrintStream.close does not throw; an error closing the underlying stream is only visible
        // through checkError.
        this.printStream.close();
        if (printStream.checkError()) {
            throw new IOException("Can not close");
        }
    }

    public String getMissingValueText() {
        return this.missingValueText;
    }

    public void setMissingValueText(String missingValueText) {
        if (missingValueText == null) {
            throw new NullPointerException("argument missingValueText");
        }
        this.missingValueText = missingValueText;
    }

    public DateFormat getDateFormat() {
        return this.dateFormat;
    }

    public void setDateFormat(FastDateFormat dateFormat) {
        if (dateFormat == null) {
            throw new NullPointerException("argument dateFormat");
        }
        this.dateFormat = dateFormat;
    }

    public String getCommentLinePrefix() {
        return this.commentLinePrefix;
    }

    public void setCommentLinePrefix(String commentLinePrefix) {
        if (commentLinePrefix == null) {
            throw new NullPointerException("argument commentLinePrefix");
        }
        this.commentLinePrefix = commentLinePrefix;
    }

    public char getColumnSeparatorChar() {
        return this.columnSeparatorChar;
    }

    public void setColumnSeparatorChar(char columnSeparatorChar) {
        this.columnSeparatorChar = columnSeparatorChar;
    }

    public String getValuePreFix() {
        return this.valuePreFix;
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
     * Once called, values are formatted by this formatter for all later rows; there is no setter
     * that goes back to Float.toString.
     */
    public void setNumberFormat(NumberFormat numberFormat) {
        this.isNumberFormat = true;
        this.numberFormat = numberFormat;
    }

    /**
     * When on, only write shifts the date column back by one second, as described at the date
     * formatting step.
     */
    public void setCorrectDatetoPrint1To24Format(boolean correctDatetoPrint1To24Format) {
        this.correctDatetoPrint1To24Format = correctDatetoPrint1To24Format;
    }

    public boolean isCorrectDatetoPrint1To24Format() {
        return correctDatetoPrint1To24Format;
    }
}
