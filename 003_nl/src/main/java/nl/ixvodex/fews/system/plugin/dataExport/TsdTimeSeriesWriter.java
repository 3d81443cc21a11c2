/*
 * Writes grouped time series to one tab-separated text file, with one block per parameter. write
 * checks its input and calls writeTimeSeriesArrays, which groups arrays by the parameter of their
 * TimeSeriesDescriptor header. Each group gets a header naming the parameter, time zero and
 * station columns, then one row per time across the group. The first block truncates the file and
 * later blocks append, while the time zone and missing-value text set earlier shape every date and
 * gap.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TsdTimeSeriesWriter implements TimeSeriesWriter {
    private static final Logger log = LogManager.getLogger();

    public final static String readerType = "TSD";

    private File file;
    private long timeZero;
    /**
     * Text written where an array has no value at a row time or holds NaN.
     */
    private String missingValue = "-999";
    private TimeZone timeZone = TimeZoneUtils.GMT;
    private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
    /**
     * Three decimals with a '.' separator whatever the platform locale, e.g. 2.5f is written as
     * '2.500'.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#0.000", new DecimalFormatSymbols(Locale.US));

    public TsdTimeSeriesWriter(final File file, final long timeZero) {
        if (file == null) throw new IllegalArgumentException("Argument 'file' is null");

        this.file = file;
        // Keeps the date format in step with the timeZone field, which starts as GMT.
        dateFormat.setTimeZone(timeZone);
        this.timeZero = timeZero;
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        if (timeZone == null) throw new IllegalArgumentException("Argument 'timeZone' is null");

        this.timeZone = timeZone;
        dateFormat.setTimeZone(timeZone);
    }

    @Override
    public void setMissingValue(Object value) {
        // Only a Float replaces the text, e.g. -1.0f gives '-1.0'; any other type, including null,
        // leaves the previous missing value in place.
        if (value instanceof Float) this.missingValue = String.valueOf(value);
    }

    @Override
    public void setValidate(boolean validate) {}

    @Override
    public void write(TimeSeriesArrays arrays) throws TimeSeriesExportException {
        if (arrays == null) throw new IllegalArgumentException("Argument 'timeSeriesArrays' is null");

        writeTimeSeriesArrays(arrays);
    }

    @Override
    public String getFilename() {
        return this.file.getAbsolutePath();
    }

    @Override
    public TimeZone getTimeZone() {
        return this.timeZone;
    }

    private void writeTimeSeriesArrays(TimeSeriesArrays arrays) {
        // False until the stream for the first written group opens, so that group replaces any
        // existing file and each later group is appended after it.
        boolean append = false;
        for (Map.Entry<String, TimeSeriesArrays> entry : orderArraysPerParameter(arrays).entrySet()) {
            String parameter = entry.getKey();
            TimeSeriesArrays currentArrays = entry.getValue();

            if (currentArrays.isEmpty()) continue;

            File outputFile = new File(file.getAbsolutePath());
            try (PrintStream printStream = new PrintStream(append ? new BufferedOutputStream(new FileOutputStream(outputFile, true)) : FileUtils.newBufferedOutputStream(outputFile))) {
                // Set right after opening succeeds; if opening fails, append stays false and the
                // next group again tries to create a new file.
                append = true;
                writeHeader(printStream, parameter, currentArrays);
                writeTimeSeries(printStream, currentArrays);
            } catch (IOException e) {
                // Errors are logged per parameter and the loop moves on, so write does not throw
                // TimeSeriesExportException for these I/O failures.
                log.error("Cannot create output file for parameter {}: {}\n{}", parameter, outputFile, e);
            }
        }
    }

    /**
     * Headers must be TimeSeriesDescriptor instances or the cast throws ClassCastException. Blocks
     * follow HashMap iteration order, not input order, while arrays within a block keep their
     * input order.
     */
    private HashMap<String, TimeSeriesArrays> orderArraysPerParameter(TimeSeriesArrays arrays) {
        HashMap<String, TimeSeriesArrays> parameterMap = new HashMap<String, TimeSeriesArrays>();
        for (int i = 0; i < arrays.size(); i++) {
            TimeSeriesArray tsArray = arrays.get(i);
            String paramRef = ((TimeSeriesDescriptor) tsArray.getHeader()).getParameter();

            if (parameterMap.containsKey(paramRef)) parameterMap.get(paramRef).add(tsArray);
            else parameterMap.put(paramRef, new TimeSeriesArrays(tsArray));
        }
        return parameterMap;
    }

    private void writeHeader(PrintStream printStream, String parameter, TimeSeriesArrays arrays) {
        StringBuffer sb = new StringBuffer("# TSD File for parameter <").append(parameter).append(">  <TO:").append(dateFormat.format(timeZero)).append(">");
        printStream.println(sb);

        // Padding to 19 characters matches the width of a 'yyyy-MM-dd HH:mm:ss' date, so the
        // station names line up over their columns.
        sb = new StringBuffer(TextUtils.padRight("# Time", 19));
        for (int i = 0; i < arrays.size(); i++) {
            TimeSeriesArray array = arrays.get(i);
            String locationRef = ((TimeSeriesDescriptor) array.getHeader()).getStationReference();
            sb.append("\t").append(locationRef);
        }
        printStream.println(sb);
    }

    private void writeTimeSeries(PrintStream printStream, TimeSeriesArrays arrays) {
        final long[] times = arrays.toAllTimesArray();
        for (int i = 0; i < times.length; i++) {
            StringBuffer sb = new StringBuffer(dateFormat.format(new Date(times[i])));
            for (int j = 0; j < arrays.size(); j++) {
                // A time absent from an array gives a negative index, and that cell gets the
                // missing-value text.
                int index = arrays.get(j).indexOfTime(times[i]);
                float value = index < 0 ? Float.NaN : arrays.get(j).getValue(index);
                sb.append("\t");
                if (!Float.isNaN(value)) sb.append(decimalFormat.format(value));
                else sb.append(missingValue);
            }
            printStream.println(sb);
        }
    }
}
