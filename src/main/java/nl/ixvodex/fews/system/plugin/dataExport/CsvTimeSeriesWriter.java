/*
 * Writes time series to one CSV file as one block per parameter. write hands the input to
 * writeTimeSeriesArrays. That method first groups the series by parameter in
 * orderArraysPerParameter. For each group it opens the same file, calls writeHeader for three
 * label rows and then writeTimeSeries for one row per time. The shared dateFormat and missingValue
 * fields hold the settings made through setTimeZone and setMissingValue, so those setters must be
 * called before write to take effect.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class CsvTimeSeriesWriter implements TimeSeriesWriter {
    private static final Logger log = Logger.getLogger(CsvTimeSeriesWriter.class);
    public static final String readerType = "CSV";

    private boolean logSystemEvent = true;
    private File file;
    /**
     * Text written in place of any NaN value; it is emitted verbatim, so it need not be numeric.
     */
    private String missingValue = "-999";
    private TimeZone timeZone = DateUtils.GMT;
    /**
     * Formats row timestamps to the second on a 24-hour clock; the constructor and setTimeZone
     * keep its zone equal to the timeZone field.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Always gives at least one integer digit and exactly three decimals, with a dot separator
     * whatever the default locale, e.g. 1.5f becomes "1.500" and 0.12345f becomes "0.123".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#0.000", new DecimalFormatSymbols(Locale.US));

    /**
     * A null file is rejected here, so getFilename and writeTimeSeriesArrays can use the field
     * without checks; output starts in GMT until setTimeZone is called.
     */
    public CsvTimeSeriesWriter(File file) {
        if (file == null)
            throw new IllegalArgumentException("Argument 'file' is null");

        this.file = file;
        dateFormat.setTimeZone(this.timeZone);
    }

    @Override
    public void setTimeZone(final TimeZone timeZone) {
        // Null is rejected so the formatter's zone and the timeZone field never disagree.
        if (timeZone == null)
            throw new IllegalArgumentException("Argument 'timeZone' is null");
        this.timeZone = timeZone;
        dateFormat.setTimeZone(this.timeZone);
    }

    @Override
    public void setMissingValue(Object missingValue) {
        // A Float becomes its String.valueOf text, so -999f is written as "-999.0"; a String is
        // used as-is; any other type, including null, keeps the previous value.
        if (missingValue instanceof Float) {
            this.missingValue = String.valueOf((float)missingValue);
        } else if (missingValue instanceof String) {
            this.missingValue = (String) missingValue;
        }
    }

    @Override
    public void setValidate(boolean validate) {

    }

    @Override
    public void write(final TimeSeriesArrays timeSeriesArrays) throws TimeSeriesExportException {
        if (timeSeriesArrays == null)
            throw new IllegalArgumentException("Argument 'timeSeriesArrays' is null");
        writeTimeSeriesArrays(timeSeriesArrays);
    }

    @Override
    public String getFilename() {
        return file.getAbsolutePath();
    }

    @Override
    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * Every group goes to the same file. The first stream that opens truncates the file, and each
     * later group is appended below it. append becomes true only after a stream opens, so if
     * opening fails for one group the next group still truncates. Blocks follow HashMap iteration
     * order, which need not match the input order.
     */
    private void writeTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays) throws TimeSeriesExportException {
        // Prepare the output
        // First put all time series of the struct into a map of new TimeSeriesArrays,
        // in which each TimeSeriesArrays contains TimeSeriesArray of the same Parameter
        HashMap parameterArraysMap = orderArraysPerParameter(timeSeriesArrays);

        Iterator iterator = parameterArraysMap.keySet().iterator();
        boolean append = false;
        // For each parameter write the output file
        while (iterator.hasNext()) {
            String parameter = (String) iterator.next();
            TimeSeriesArrays parameterArrays = (TimeSeriesArrays) parameterArraysMap.get(parameter);

            // An empty group is skipped without touching the file or the append flag.
            if (parameterArrays.isEmpty()) continue;

            File outputFile = new File(file.getAbsolutePath());

            PrintStream printStream;
            try {
                printStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(outputFile, append)));
                append = true;
                try {
                    writeHeader(printStream, parameter, parameterArrays);
                    writeTimeSeries(printStream, parameterArrays);
                } finally {
                    // Closing in finally flushes the buffered output even if a write throws.
                    // PrintStream reports no IOException, so only a failure to open the file is
                    // caught and logged; after that the loop moves on to the next parameter.
                    printStream.close();
                }
            } catch (FileNotFoundException e) {
                log.error("Cannot create output file for parameter " + parameter + ": " + outputFile.getAbsolutePath() + "\n" + ExceptionUtils.getMessage(e), e);
            }
        }

    }

    // Order TimeSeriesArrays of the struct per Parameter in the header
    // Insert them in a map with key the Parameter
    private HashMap orderArraysPerParameter(TimeSeriesArrays timeSeriesArrays) {
        // Each series is added to the group keyed by its descriptor's parameter, keeping input
        // order within a group. Every header must be a TimeSeriesDescriptor, or the cast fails.
        HashMap parameterArraysMap = new HashMap();

        int n = timeSeriesArrays.size();
        for (int i = 0; i < n; i++) {
            // Get the next time series
            TimeSeriesArray array = timeSeriesArrays.get(i);
            TimeSeriesDescriptor descriptor = (TimeSeriesDescriptor) array.getHeader();
            String parameter = descriptor.getParameter();

            if (parameterArraysMap.containsKey(parameter)) {
                // A TimeSeriesArrays (for this parameter) is already present in the map - add this TimeSeriesArray to it
                TimeSeriesArrays parameterArrays = (TimeSeriesArrays) parameterArraysMap.get(parameter);
                parameterArrays.add(array);
            } else {
                // A TimeSeriesArrays for this parameter is not present yet in the map - create a new one and add it
                TimeSeriesArrays parameterArrays = new TimeSeriesArrays(array);
                parameterArraysMap.put(parameter, parameterArrays);
            }
        }
        return parameterArraysMap;
    }

    // Write CSV Header Record
    private void writeHeader(PrintStream printStream, String parameter, TimeSeriesArrays arrays) {

        // Concatenate all location name into a row
        StringBuffer rowline = new StringBuffer("Location Name:");
        // Each series is one column; for stations A and B this row reads "Location Name:,A,B".
        // Names are appended without quoting.
        for (int i = 0; i < arrays.size(); i++) {
            TimeSeriesDescriptor descriptor = (TimeSeriesDescriptor)arrays.get(i).getHeader();
            String buffer = descriptor.getStationsName();
            rowline.append("," + buffer);
        }
        printStream.println(rowline);

        // Concatenate all location ID in a row
        rowline = new StringBuffer("Location Id:");
        for (int i = 0; i < arrays.size(); i++) {
            TimeSeriesDescriptor descriptor = (TimeSeriesDescriptor)arrays.get(i).getHeader();
            String buffer = descriptor.getStationReference();
            rowline.append("," + buffer);
        }
        printStream.println(rowline);

        // Concatenate all parameter ID in a row
        rowline = new StringBuffer("Time");
        // "Time" labels the timestamp column of the data rows; the cells after it repeat the
        // group's parameter once per series.
        for (int i = 0; i < arrays.size(); i++) {
            TimeSeriesDescriptor descriptor = (TimeSeriesDescriptor)arrays.get(i).getHeader();
            String buffer = descriptor.getParameter();
            rowline.append("," + buffer);
        }
        printStream.println(rowline);

    }

    private void writeTimeSeries(PrintStream printStream, TimeSeriesArrays arrays) {
        // The group's combined time list drives the rows. For row iTime, each column reads index
        // iTime of its own array.
        long[] times = arrays.toAllTimesArray();
        for (int iTime = 0; iTime < times.length; iTime++) {

            StringBuffer rowline = new StringBuffer(dateFormat.format(new Date(times[iTime])));
            for (int i= 0; i < arrays.size(); i++) {
                TimeSeriesArray array = arrays.get(i);
                float value = array.getValue(iTime);
                rowline.append(",");
                // A NaN value prints missingValue instead of a number, so a row may read
                // "<timestamp>,1.500,-999".
                if (Float.isNaN(value)) {
                    rowline.append(missingValue);
                } else {
                    rowline.append(decimalFormat.format(value));
                }
            }
            printStream.println(rowline);

        }
    }


}
