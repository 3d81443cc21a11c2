/*
 * Reads separated rows into time series arrays, extending the CSV reader so that one date/time
 * value can span several adjacent columns. This happens when a SimpleDateFormat pattern contains
 * the column separator. Before any row is read, read() works out that span and shifts the
 * requested value column indices past it. For each row it then checks the row width, gets the time
 * either by parsing the joined time columns or by stepping from the start time, and stores one
 * value per series. After each row it skips rowStep - 1 lines.
 */
package nl.ixvodex.fews.adapter.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.io.CsvTimeSeriesReader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class CommonReader extends CsvTimeSeriesReader {

    /**
     * Both are -1 until initTimeIndices runs, which only happens when a date/time column is
     * configured.
     */
    private int startTimeColumn = -1;
    private int endTimeColumn = -1;

    public CommonReader(File file) throws IOException {
        super(file);
    }

    public CommonReader(String fileName) throws IOException {
        super(fileName);
    }

    public CommonReader(InputStream stream) throws IOException {
        super(stream);
    }

    @Override
    public void read(TimeSeriesArray[] timeSeriesArray, int[] columnIndices) throws IOException, ParseException {
        if (timeSeriesArray == null) {
            throw new NullPointerException("argument timeSeriesArrays");
        }
        if (columnIndices == null) {
            throw new NullPointerException("argument columnIndices");
        }

        if (super.getDateTimeColumnIndex() != -1) {
            //This will change the columnindex if there is time in more than one column
            initTimeIndices();
            // The caller's columnIndices array is changed in place.
            updateColumnIndices(columnIndices);
        }

        // This is the highest column index needed, used to reject rows that are too short.
        int maxColumnIndices = IntArrayUtils.max(columnIndices);
        // The time starts one step early so that the first increment lands on the start time. For
        // example, with start 0 and a step of 3600000, the first row gets time 0.
        long time = super.getStartTime() - super.getTimeStepMillis();
        try {
            for (String[] fields; (fields = reader.readLine(columnSeparatorChar, quoteChar)) != null; ) {

                // For example, a maximum index of 4 needs at least 5 fields, so a row with 4
                // fields fails and the message names the file and line.
                if (maxColumnIndices >= fields.length) {
                    throw new IOException((maxColumnIndices + 1) + " columns required\n" +
                            fields.length + " columns found\n" +
                            reader.getFileAndLineNumber());
                }
                if (super.getDateTimeColumnIndex() != -1) {
                    time = getTime(fields);
                } else {
                    time += super.getTimeStepMillis();
                }
                for (int i = 0; i < timeSeriesArray.length; i++) {
                    // The series at position i takes the value in column columnIndices[i], so the
                    // two arrays must have matching lengths and order.
                    timeSeriesArray[i].putOriginal(time, super.parseValue(fields[columnIndices[i]]));
                }

                // For example, a rowStep of 3 reads and discards two lines after each row that is
                // used.
                if (super.getRowStep() > 1) {
                    for (int i = 2; i <= super.getRowStep(); i++) {
                        reader.readLine(); // do nothing with these lines
                    }
                }
            }
        } catch (ParseException e) {
            // Parse and number errors are thrown again with the file and line appended, and the
            // original error offset is kept.
            throw new ParseException(e.getMessage() + '\n' + reader.getFileAndLineNumber(), e.getErrorOffset());
        } catch (NumberFormatException e) {
            throw new NumberFormatException(e.getMessage() + '\n' + reader.getFileAndLineNumber());
        }
    }

    private void updateColumnIndices(int[] columnIndices) {
        // For example, the pattern "yyyy-MM-dd HH:mm" with a space separator gives start 2, end 3
        // and diff 1. Every index of 2 or more then moves up by one, including an index equal to
        // the start column.
        int diff = endTimeColumn - startTimeColumn;
        for (int i = 0; i < columnIndices.length; i++) {
            if (columnIndices[i] >= startTimeColumn) {
                columnIndices[i] = columnIndices[i] + diff;
            }
        }
    }


    /*
    * If SimpleFormat is used then the number of time columns depends on the pattern. So for instance when the
    * pattern contains the column separator twice then the time spans 3 columns.
    */
    private void initTimeIndices() {
        startTimeColumn = super.getDateTimeColumnIndex();
        if (super.getDateTimeFormat() instanceof SimpleDateFormat) {
            String pattern = ((SimpleDateFormat) super.getDateTimeFormat()).toPattern();
            // Each separator in the pattern adds one column, so pattern pieces map one to one onto
            // columns.
            String[] date = pattern.split(String.valueOf(super.getColumnSeparatorChar()));
            endTimeColumn = startTimeColumn + date.length - 1;
        } else {
            // Formats other than SimpleDateFormat are taken to fill exactly one column.
            endTimeColumn = startTimeColumn;
        }
    }

    private long getTime(String[] fields) throws ParseException {
        StringBuffer sb = new StringBuffer();
        // The time columns are joined again with the separator so that the parsed text has the
        // same shape as the pattern.
        for (int i = startTimeColumn; i < endTimeColumn + 1; i++) {
            sb.append(fields[i]);
            if (i != endTimeColumn) {
                sb.append(super.getColumnSeparatorChar());
            }
        }
        return super.getDateTimeFormat().parse(sb.toString()).getTime();
    }

}
