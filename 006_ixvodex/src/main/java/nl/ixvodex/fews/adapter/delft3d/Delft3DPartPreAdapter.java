/*
 * Builds the substitution table for a Delft3D-PART run by scanning the template <runId>.inp in the
 * model directory one line at a time. A line whose marker names a PART time series, D3D or TEKAL
 * values, a TEKAL file, a mapstack, the T0 reference time or a PART_TIME becomes a key/value pair
 * through addSub. Some markers also write a side file: the filled-in TEKAL file in the work
 * directory, or grid files for a mapstack. The T0 line sets the refTime field that every later
 * relative time uses, so it must come before the lines that depend on it. Start, stop and run-id
 * keys are appended at the end, even when reading the template failed.
 */
package nl.ixvodex.fews.adapter.delft3d;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.addElem;
import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.addLine;
import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.addSub;
import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.curvilineargrid_Writer;
import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.equidistantgrid_Writer;
import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.getTimeSeriesByName;
import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.partDateTime;
import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.setError;
import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.setErrorMessage;
import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.substitute;

public final class Delft3DPartPreAdapter implements Delft3DModulePreAdapter {

    /**
     * Epoch milliseconds of the template's T0 line; it stays 0 until that line is read, so
     * relative times before it are measured from the epoch.
     */
    private long refTime;
    private Delft3DModuleAdapterConfiguration config;

    public Delft3DPartPreAdapter(final Delft3DModuleAdapterConfiguration config) {
        this.config = config;
    }

    @Override
    public String[] getInputFiles() {
        String[] result = null;
        // addElem is started from null, so the returned array holds exactly these two names, in
        // this order.
        result = addElem(result, config.getRunId() + ".inp");
        result = addElem(result, "filename.dat");
        return result;
    }

    private String[] getSubstitutions(
            final Period period,
            final TimeSeriesArrays arrays) {
        String[] result = Clasz.strings.emptyArray();

        String tekalFileName = null;
        try {
            BufferedReader reader =
                    new BufferedReader(new FileReader(new File(config.getModelDir(), config.getRunId() + ".inp")));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // skip empty lines
                    if (line.trim().length() == 0) continue;
                    // Markers are matched after dropping the first character of the trimmed line,
                    // so any one lead character such as $ or ^ is accepted. The empty-line skip
                    // above also keeps substring(1) from failing on a blank line.
                    if (line.trim().toUpperCase().substring(1).startsWith("(PART_TIMESERIES:")) {
                        result = addSub(result, line, filledInTimeSeries(line, period, arrays));
                    }

                    if (line.trim().toUpperCase().substring(1).indexOf("(D3D_VALUES:") >= 0) {
                        // The index is found in the line without its first character, so
                        // line.substring(index) starts one character before "(D3D_VALUES:" and
                        // takes in its lead character. Anything before that on the line is left
                        // out of the key.
                        final int index = line.toUpperCase().substring(1).indexOf("(D3D_VALUES:");
                        final String value = filledInValues(line.substring(index), arrays, false);
                        result = addSub(result, line.substring(index), value);
                    }
                    if (line.trim().toUpperCase().substring(1).startsWith("(TEKAL_FILE:")) {
                        // Only the file name is remembered here. A TEKAL_VALUES line is filled
                        // into that file, so a TEKAL_FILE line must come before it.
                        tekalFileName = getFileName(line);
                        result = addSub(result, line, "");
                    }

                    if (line.trim().toUpperCase().substring(1).startsWith("(TEKAL_VALUES:")) {
                        final String value = filledInValues(line, arrays, true);
                        final String[] newSub = addSub(Clasz.strings.emptyArray(), "$(TEKAL_VALUES)", value);
                        // The TEKAL template is read from the model directory and written to the
                        // work directory with its $(TEKAL_VALUES) placeholder filled in; the .inp
                        // line itself is then replaced by an empty string.
                        substitute(new File(config.getModelDir(), tekalFileName), new File(config.getWorkDir(), tekalFileName), newSub);
                        result = addSub(result, line, "");
                    }

                    if (line.trim().toUpperCase().substring(1).startsWith("(PART_MAPSTACK:")) {
                        convertMapstack(line);
                        result = addSub(result, line, "");
                    }

                    if (line.trim().toUpperCase().trim().startsWith("'T0:")) {
                        final DateFormat dateFormat = (DateFormat) FastDateFormat.getInstance("yyyy.MM.dd HH:mm:ss",
                                config.getDefaultTimeZone(),
                                Locale.US, null);
                        // The date is taken from character 5 of the untrimmed line, so the line
                        // must begin exactly with 'T0: followed by one separator character.
                        final Date startDate = dateFormat.parse(line.substring(5));
                        refTime = startDate.getTime();
                    }

                    if (line.trim().toUpperCase().trim().startsWith("^(PART_TIME:")) {
                        final DateFormat dateFormat = (DateFormat) FastDateFormat.getInstance("yyyy.MM.dd HH:mm",
                                config.getDefaultTimeZone(),
                                Locale.US, null);
                        // The date is read after the first ':' of the line at minute precision. Any
                        // trailing ")" is ignored by parse. The key is the trimmed line.
                        final Date thisDate = dateFormat.parse(line.substring(line.indexOf(':') + 1).trim());
                        final long thisTime = thisDate.getTime();
                        final String newSub = partDateTime(refTime, thisTime);
                        // Because the key is the trimmed line, leading or trailing blanks in the
                        // template line do not stop the match.
                        result = addSub(result, line.trim(), newSub);
                    }


                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // Errors are only recorded in Delft3DUtils; the method still returns what it gathered,
            // plus the keys below.
            setErrorMessage("Error reading template input file:" + ExceptionUtils.getMessage(e));
        } catch (ParseException e) {
            setErrorMessage(
                    "Error reading template input file (reference time - T0 or PART_TIME):" +
                            ExceptionUtils.getMessage(e));
        }
        // Each value is stored under a bare key and under a ^( )-wrapped key, so templates may use
        // either form.
        result = addSub(result, "PART_TIME_START", partDateTime(refTime, period.getStartTime()));
        result = addSub(result, "^(PART_TIME_START)", partDateTime(refTime, period.getStartTime()));

        result = addSub(result, "PART_TIME_STOP", partDateTime(refTime, period.getEndTime()));
        result = addSub(result, "^(PART_TIME_STOP)", partDateTime(refTime, period.getEndTime()));

        result = addSub(result, "PART_RUNID", config.getRunId());
        result = addSub(result, "^(PART_RUNID)", config.getRunId());

        return result;
    }

    @Override
    public String[] getSubstitutions(
            final String[] inputFiles,
            final Period period,
            final TimeSeriesArrays arrays) {
        // The file list is not used, because the only template parsed here is always <runId>.inp.
        return getSubstitutions(period, arrays);
    }

    /**
     * Returns the trimmed text between the first ':' and the first ')', so "$(TEKAL_FILE:
     * out.tek)" gives "out.tek".
     */
    private String getFileName(final String line) {
        final int index1 = line.indexOf(":");
        final int index2 = line.indexOf(")");
        final String fileName = line.substring(index1 + 1, index2).trim();

        return fileName;
    }

    /**
     * Builds one line per time step: the time relative to refTime, then the value of each matched
     * series at that step. With two series a row looks like "<time> 1.0 2.5". Every series must
     * have at least as many steps as the first one. The result is null when no series matches or
     * the first series is empty.
     */
    private String filledInTimeSeries(
            final String line,
            final Period period,
            final TimeSeriesArrays timeSeriesArrays) {

        String s = null;
        final TimeSeriesArray[] series = getTimeSeriesByName(line, timeSeriesArrays);
        if (series == null) return null;

        for (int i = 0; i < series[0].size(); i++) {
            String newString = partDateTime(refTime, series[0].getTime(i));
            for (int j = 0; j < series.length; j++) {
                newString += " " + Float.toString(series[j].getValue(i));
            }
            s = addLine(s, newString);
        }

        return s;
    }

    private String filledInValues(
            final String line,
            final TimeSeriesArrays timeSeriesArrays,
            final boolean withHeader) {

        String s = null;
        final TimeSeriesArray[] series = getTimeSeriesByName(line, timeSeriesArrays);
        if (series == null) return null;
        // The header gives the row count and then the column count, so 24 steps of 3 series give
        // "24 3".
        if (withHeader) {
            s = addLine(s, series[0].size() + " " + series.length);
        }

        for (int i = 0; i < series[0].size(); i++) {
            String newString = "";
            for (int j = 0; j < series.length; j++) {
                newString += " " + Float.toString(series[j].getValue(i));
            }
            s = addLine(s, newString);
        }

        // If the list of values is empty, write a single line with -1.0 records (as many as series.length)
        if (series[0].size() == 0) {
            String newString = "";
            for (int i = 0; i < series.length; i++) {
                newString += " -1.0";
            }
            s = addLine(s, newString);
        }

        return s;
    }

    /**
     * Takes the name between the first ':' and the first ')' and cuts it at the first comma, so
     * "$(PART_MAPSTACK: wind.xml, x)" gives "wind.xml". The grid writers use refTime, so T0 must
     * come earlier in the template.
     */
    private void convertMapstack(final String line) {
        final int index1 = line.indexOf(':');
        final int index2 = line.indexOf(')');
        String fileName = line.substring(index1 + 1, index2).trim();

        final int i = fileName.indexOf(',');
        if (i >= 0) {
            fileName = fileName.substring(0, i);
        }

        // With a netcdf run file configuration, only an error message is set; the error flag is
        // not raised here.
        if (config instanceof Delft3DAdapterNetcdfRunFileConfiguration) {
            setErrorMessage(
                    "Error in configuration: " + getClass().getSimpleName() +
                            ".convertMapstack not supported when using netcdf run info file.");
        } else if (((Delft3DAdapterXmlConfiguration) config).getGeometry() != null) {
            final String fileFormat = config.getFieldFileFormat();
            if (fileFormat == null || "old".equalsIgnoreCase(fileFormat)) {
                setErrorMessage("Error in configuration: " +
                        "\"old\" format for mapstack files not supported in Delft3D-PART applications");
                setError(true);
            } else if (fileFormat.toUpperCase().contains("CURVILINEAR") || "new".equalsIgnoreCase(fileFormat)) {
                curvilineargrid_Writer(fileName, config, refTime);
            } else if (fileFormat.toUpperCase().contains("EQUIDISTANT")) {
                equidistantgrid_Writer(fileName, (Delft3DAdapterXmlConfiguration) config, refTime);
            }
        } else {
            setErrorMessage("Error in configuration: no geometry defined - to be used with mapstacks");
            setError(true);
        }
    }

    /**
     * PART needs no files beyond the substituted ones, so this does nothing.
     */
    @Override
    public void prepareOtherFiles(Period period, TimeSeriesArrays timeSeriesArrays, File[] stateXmlFiles) {
    }
}
