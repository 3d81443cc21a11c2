/*
 * Reads delimited text rows through a LineReader and stores the values of chosen columns into one
 * or more TimeSeriesArray objects, one array per column. The time of each row comes from parsing
 * the date-time column when dateTimeColumnIndex is set, and otherwise from startTime advanced by
 * timeStepMillis for each row. Each value is trimmed, checked against the missing-value texts,
 * stripped of the configured prefix and postfix by length, and parsed as a float, with the missing
 * value turned into NaN. Settings are read during read, so they must be set before it is called.
 * The readLine, readCSVLine and skipLines methods move the same reader position that read
 * continues from.
 */
package nl.ixvodex.util.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class CsvTimeSeriesReader {
    protected LineReader reader;
    /**
     * Every constructor makes this default lenient and setDateTimeFormat refuses non-lenient
     * formats, so parsing is always lenient; open sets GMT only on this default, so a replacement
     * format keeps its own time zone.
     */
    private DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private DateFormat timeFormat = null;
    private Set missingValueTextSet = new HashSet();
    /**
     * A parsed value exactly equal to this becomes NaN.
     */
    private float missingValue = -999f;
    private String commentLinePrefix = "#";
    protected char columnSeparatorChar = ',';
    protected char quoteChar = '"';
    private String valuePreFix = null;
    private String valuePostFix = null;
    private boolean ignoreDateTimesOutsidePeriod = false;
    private int dateTimeColumnIndex = -1;
    private int timeColumnIndex = -1;
    /**
     * Number of text lines per parsed row: after each parsed row, rowStep - 1 further lines are
     * read and discarded.
     */
    private int rowStep = 1;

    /**
     * Used only when no date-time column is set: the first row then gets this time.
     */
    private long startTime = Long.MIN_VALUE;
    private long timeStepMillis = TimeUnit.HOUR.getMillis();

    public CsvTimeSeriesReader(File file) throws FileNotFoundException {
        if (file == null) throw new NullPointerException("argument file");
        dateTimeFormat.setLenient(true);
        open(new LineReader(file));
    }

    public CsvTimeSeriesReader(String path) throws FileNotFoundException {
        if (path == null) throw new NullPointerException("argument path");
        dateTimeFormat.setLenient(true);
        open(new LineReader(path));
    }

    public CsvTimeSeriesReader(InputStream in) {
        if (in == null) throw new NullPointerException("argument in");
        dateTimeFormat.setLenient(true);
        open(new LineReader(in, (String) null));
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getTimeStepMillis() {
        return timeStepMillis;
    }

    public void setTimeStepMillis(long timeStepMillis) {
        // A zero step would give every row the same time.
        if (timeStepMillis == 0)
            throw new IllegalArgumentException("timeStepMillis == 0");
        this.timeStepMillis = timeStepMillis;
    }

    public char getQuoteChar() {
        return quoteChar;
    }

    public void setQuoteChar(char quoteChar) {
        this.quoteChar = quoteChar;
    }

    public int getRowStep() {
        return rowStep;
    }

    public void setRowStep(int rowStep) {
        this.rowStep = rowStep;
    }

    /**
     * Called by every constructor; the reader takes only the first character of the comment
     * prefix.
     */
    private void open(LineReader reader) {
        dateTimeFormat.setTimeZone(DateUtils.GMT);
        this.reader = reader;
        this.reader.setCommentLinePrefix(commentLinePrefix.charAt(0));
    }

    public void read(TimeSeriesArray timeSeriesArray, int valueColumn) throws IOException, ParseException {
        if (timeSeriesArray == null) throw new NullPointerException("argument timeSeriesArray");
        TimeSeriesArray[] arrays = new TimeSeriesArray[]{timeSeriesArray};
        read(arrays, valueColumn);
    }

    public void read(TimeSeriesArray[] timeSeriesArrays, int firstValueColumn) throws IOException, ParseException {
        if (timeSeriesArrays == null) throw new NullPointerException("argument timeSeriesArrays");
        int[] columnIndices = new int[timeSeriesArrays.length];
        // Example: three arrays and firstValueColumn 2 give columns 2, 3 and 4.
        for (int i = 0; i < columnIndices.length; i++) columnIndices[i] = i + firstValueColumn;
        read(timeSeriesArrays, columnIndices);
    }

    public void read(TimeSeriesArray[] timeSeriesArrays, int[] columnIndices) throws IOException, ParseException {
        if (timeSeriesArrays == null) throw new NullPointerException("argument timeSeriesArrays");
        if (columnIndices == null) throw new NullPointerException("argument columnIndices");
        // Highest column index any row must have; with dateTimeColumnIndex -1 only the value
        // columns count, and a shorter row stops the read with an IOException.
        int maxCol = Math.max(IntArrayUtils.max(columnIndices), dateTimeColumnIndex);
        String[] rowItems;
        // Starts one step early so the first increment lands on startTime, e.g. startTime 0 and a
        // one-hour step give rows at 0, 3600000, 7200000.
        long time = startTime - timeStepMillis;
        try {
            while ((rowItems = reader.readLine(columnSeparatorChar, quoteChar)) != null) {
                // Trimming here lets padded cells match missing-value texts and parse as dates and
                // numbers.
                for (int i = 0; i < rowItems.length; i++) rowItems[i] = rowItems[i].trim();
                if (maxCol >= rowItems.length)
                    throw new IOException((maxCol + 1) + " columns required\n" + rowItems.length + " columns found\n" + reader.getFileAndLineNumber());
                if (dateTimeColumnIndex != -1) {
                    String dateTimeText = rowItems[dateTimeColumnIndex];
                    time = dateTimeFormat.parse(dateTimeText).getTime();
                } else {
                    time += timeStepMillis;
                }

                for (int i = 0; i < timeSeriesArrays.length; i++) {
                    TimeSeriesArray array = timeSeriesArrays[i];
                    String valueText = rowItems[columnIndices[i]];
                    // All arrays receive the same time for this row.
                    array.putOriginal(time, parseValue(valueText));
                }

                if (rowStep > 1) {
                    for (int i = 2; i <= rowStep; i++) {
                        // Skipped lines are read without splitting, so their column count is never
                        // checked.
                        reader.readLine();
                    }
                }
            }
        } catch (ParseException e) {
            // The parse error is rethrown with the file and line number appended; IOException
            // passes through unchanged.
            throw new ParseException(e.getMessage() + '\n' + reader.getFileAndLineNumber(), e.getErrorOffset());
        } catch (NumberFormatException e) {
            throw new NumberFormatException(e.getMessage() + '\n' + reader.getFileAndLineNumber());
        }
    }

    /**
     * Example: prefix "v=", postfix " m", text "v=1.5 m" gives begin 2, end 7 - 2 = 5 and parses
     * "1.5"; the prefix and postfix are cut by length only, without checking that the text really
     * holds them.
     */
    protected float parseValue(String valueText) {
        int beginIndex = 0;
        int endIndex = valueText.length();
        // The lookup uses the whole trimmed text, before prefix and postfix are removed.
        if (missingValueTextSet.contains(valueText))
            return Float.NaN;

        if (valuePreFix != null) {
            beginIndex = valuePreFix.length();
        }
        if (valuePostFix != null) {
            endIndex = valueText.length() - valuePostFix.length();
        }

        valueText = valueText.substring(beginIndex, endIndex);
        float value = Float.parseFloat(valueText);
        // Exact float equality, so only a value that parses to exactly missingValue is treated as
        // missing.
        if (value == missingValue) return Float.NaN;
        return value;
    }

    public String readLine() throws IOException {
        return reader.readLine();
    }

    public String[] readCSVLine() throws IOException {
        return reader.readLine(columnSeparatorChar, quoteChar);
    }

    public int skipLines(int count) throws IOException {
        return reader.skipLines(count);
    }

    /**
     * Each call adds another text; earlier texts stay in the set.
     */
    public void setMissingValueText(String missingValueText) {
        if (missingValueText == null) throw new NullPointerException("argument missingValueText");
        missingValueTextSet.add(missingValueText);
    }

    public String getValuePostFix() {
        return valuePostFix;
    }

    public void setValuePostFix(String valuePostFix) {
        this.valuePostFix = valuePostFix;
    }

    public DateFormat getDateTimeFormat() {
        return dateTimeFormat;
    }

    public void setDateTimeFormat(DateFormat dateTimeFormat) {
        if (dateTimeFormat == null) throw new NullPointerException("argument dateTimeFormat");
        if (!dateTimeFormat.isLenient())
            throw new IllegalArgumentException("It is not allowed to pass a none lenient format\n" + "call dateFormate.setLenient(true)");
        this.dateTimeFormat = dateTimeFormat;
    }

    public DateFormat getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(DateFormat timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setMissingValue(float missingValue) {
        this.missingValue = missingValue;
    }

    public String getCommentLinePrefix() {
        return commentLinePrefix;
    }

    public void setCommentLinePrefix(String commentLinePrefix) {
        if (commentLinePrefix == null) throw new NullPointerException("argument commentLinePrefix");
        // The new prefix is stored even when empty, but then the reader keeps its previous comment
        // character.
        this.commentLinePrefix = commentLinePrefix;
        if (commentLinePrefix.length() > 0) this.reader.setCommentLinePrefix(commentLinePrefix.charAt(0));
    }

    public char getColumnSeparatorChar() {
        return columnSeparatorChar;
    }

    public void setColumnSeparatorChar(char columnSeparatorChar) {
        this.columnSeparatorChar = columnSeparatorChar;
    }

    public boolean isIgnoreDateTimesOutsidePeriod() {
        return ignoreDateTimesOutsidePeriod;
    }

    public void setIgnoreDateTimesOutsidePeriod(boolean ignoreDateTimesOutsidePeriod) {
        this.ignoreDateTimesOutsidePeriod = ignoreDateTimesOutsidePeriod;
    }

    public int getDateTimeColumnIndex() {
        return dateTimeColumnIndex;
    }

    public void setDateTimeColumnIndex(int dateTimeColumnIndex) {
        this.dateTimeColumnIndex = dateTimeColumnIndex;
    }

    public int getTimeColumnIndex() {
        return timeColumnIndex;
    }

    public void setTimeColumnIndex(int timeColumnIndex) {
        this.timeColumnIndex = timeColumnIndex;
    }

    public String getValuePreFix() {
        return valuePreFix;
    }

    public void setValuePreFix(String valuePreFix) {
        if (valuePreFix == null) throw new NullPointerException("argument valuePreFix");
        this.valuePreFix = valuePreFix;
    }

    /**
     * Closes the underlying LineReader; read cannot be used afterwards.
     */
    public void close() throws IOException {
        reader.close();
    }

    protected LineReader getCsvReader() {
        return reader;
    }
}
