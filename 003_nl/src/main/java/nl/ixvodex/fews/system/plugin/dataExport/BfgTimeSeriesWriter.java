/*
 * Writes time series arrays to a BFG-style text file, with one block per parameter. write groups
 * the arrays by the parameter of their descriptor. For each non-empty group it opens the file,
 * truncating it for the first block and appending for later ones, and writes a parameter line, a
 * header line, and one row per time. The shared dateFormat and missingValue fields are set through
 * the setters and must be configured before write. An IOException for one block is logged and the
 * remaining parameters are still written.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BfgTimeSeriesWriter implements TimeSeriesWriter {

    private static final Logger log = LogManager.getLogger();
    public static final String readerType = "BFG";

    private File file;
    private String missingValue = "-1";
    /**
     * Starts as GMT. setTimeZone updates both this field and dateFormat, so rows use the
     * configured zone.
     */
    private TimeZone timeZone = TimeZoneUtils.GMT;
    private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy MM dd HH mm", TimeZoneUtils.GMT, Locale.US, null);
    private DecimalFormat decimalFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));

    public BfgTimeSeriesWriter(File file) {
        if (file == null)
            throw new IllegalArgumentException("Argument 'file' is null");
        this.file = file;
        dateFormat.setTimeZone(timeZone);
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        if (timeZone == null) {
            throw new IllegalArgumentException("Argument 'timeZone' is null");
        }
        this.timeZone = timeZone;
        dateFormat.setTimeZone(timeZone);
    }

    @Override
    public void setMissingValue(Object missingValue) {
        // Only Float values are accepted, e.g. -1f becomes "-1.0". Other types leave the current
        // marker, which starts as "-1".
        if (missingValue instanceof Float)
            this.missingValue = String.valueOf((Float) missingValue);
    }

    @Override
    public void setValidate(boolean validate) {
        // ignore
    }

    @Override
    public void write(TimeSeriesArrays timeSeriesArrays) throws TimeSeriesExportException {
        if (timeSeriesArrays == null) {
            throw new IllegalArgumentException("Argument 'timeSeriesArrays' is null");
        }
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

    private void writeTimeSeriesArrays(TimeSeriesArrays arrays) throws TimeSeriesExportException {
        // Groups are kept in a HashMap, so the order of parameter blocks in the file follows the
        // map's iteration order, not the input order.
        HashMap arraysPerParameter = orderArraysPerParameter(arrays);

        boolean append = false;
        for (String parameter : (Set<String>) arraysPerParameter.keySet()) {
            TimeSeriesArrays arraysForParameter = (TimeSeriesArrays) arraysPerParameter.get(parameter);
            if (arraysForParameter.isEmpty())
                continue;
            File currentFile = new File(file.getAbsolutePath());
            // The first opened block overwrites the file. append becomes true only after a stream
            // has opened, so every later block is added to the end.
            try (PrintStream output = new PrintStream(new BufferedOutputStream(new FileOutputStream(currentFile, append)))) {
                append = true;
                writeHeader(output, parameter, arraysForParameter);
                writeTimeSeries(output, arraysForParameter);
            } catch (IOException e) {
                log.error("Cannot create output file for parameter {}: {} {}", parameter, currentFile, e);
            }
        }
    }

    private HashMap orderArraysPerParameter(TimeSeriesArrays arrays) {
        HashMap sets = new HashMap();
        for (int i = 0; i < arrays.size(); i++) {
            TimeSeriesArray array = arrays.get(i);
            String parameterId = ((TimeSeriesDescriptor) array.getHeader()).getParameter();
            if (sets.containsKey(parameterId)) {
                ((TimeSeriesArrays) sets.get(parameterId)).add(array);
            } else {
                sets.put(parameterId, new TimeSeriesArrays(array));
            }
        }
        return sets;
    }

    private void writeHeader(PrintStream output, String parameterKeyWord, TimeSeriesArrays arrays) {
        output.println(parameterKeyWord);
        long start;
        Period arrayPeriod = arrays.getPeriod();
        // When the group has no period, the header date falls back to the current clock time.
        if (arrayPeriod != Period.NEVER)
            start = arrayPeriod.getStartTime();
        else
            start = System.currentTimeMillis();
        StringBuffer buffer = new StringBuffer(dateFormat.format(start) + " ");
        for (int i = 0; i < arrays.size(); i++) {
            // Each station reference is left-padded to 9 characters, matching the width of the
            // value columns below.
            buffer.append(TextUtils.padLeft(((TimeSeriesDescriptor) arrays.get(i).getHeader()).getStationReference(), 9));
        }
        output.println(buffer);
    }

    private void writeTimeSeries(PrintStream output, TimeSeriesArrays arrays) {
        // Rows follow the union of all times in the group. NaN values are written as the missing
        // marker, right-aligned in 9 characters.
        long[] times = arrays.toAllTimesArray();
        for (int i = 0; i < times.length; i++) {
            StringBuffer buffer = new StringBuffer(dateFormat.format(times[i]) + " ");
            for (int j = 0; j < arrays.size(); j++) {
                float value = arrays.get(j).getValue(i);
                if (Float.isNaN(value))
                    buffer.append(TextUtils.padLeft(missingValue, 9));
                else
                    buffer.append(getFormattedNumber("         ", value));
            }
            output.println(buffer);
        }
    }

    /**
     * Right-aligns the number in a field as wide as numberBase: "12.35" gets 4 leading spaces in
     * 9. Output longer than the base is written after a single space ("1000000.00" is 10
     * characters).
     */
    private String getFormattedNumber(String numberBase, float number) {
        String formattedNumber = decimalFormat.format(number);
        if (formattedNumber.length() > numberBase.length())
            return " " + formattedNumber;
        return numberBase.substring(0, numberBase.length() - formattedNumber.length()) + formattedNumber;
    }
}
