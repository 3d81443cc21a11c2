/*
 * Prepares a wave module run from its .mdw template: it collects the input files the template
 * names, scans them for placeholder lines, and turns the supplied time series and run period into
 * text substitutions. It then writes auxiliary files and copies state files into place.
 * getInputFiles must run before getSubstitutions, because the latter walks the inputFiles array
 * the former fills. getSubstitutions in turn fills mapFiles and referenceDate, which
 * prepareOtherFiles later reads. Most failures are reported through Delft3DUtils.setErrorMessage
 * and processing goes on; the netcdf spectra conversion instead throws.
 */
package nl.ixvodex.fews.adapter.delft3d;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.netcdf.NetcdfSpectrumTimeSeriesParser;
import nl.ixvodex.timeseriesserializers.SwanSpectrumTimeSeriesSerializer;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Delft3DWavePreAdapter implements Delft3DModulePreAdapter {
    private static final Logger log = LogManager.getLogger();
    /**
     * Kept as a double so that dividing a millisecond span by it keeps fractions; 90,000 ms
     * becomes 1.5 minutes.
     */
    private static final double MINUTE = 60. * 1000.;

    /**
     * Names taken from WAVE_MAPSTACK placeholders during getSubstitutions; it stays null when none
     * are found, and prepareOtherFiles then writes no grid files.
     */
    private String[] mapFiles = null;
    private String[] inputFiles = null;
    /**
     * Milliseconds of the last REFERENCEDATE line parsed; placeholders read before such a line use
     * 0 or an earlier value, so the date must precede the lines that depend on it.
     */
    private long referenceDate = 0L;
    private final Delft3DModuleAdapterConfiguration config;
    private final boolean skipFirstTimeStep;


    public Delft3DWavePreAdapter(Delft3DModuleAdapterConfiguration configuration, String[] args) {
        this.config = configuration;
        // Read only by filledInTimeFrame, where it makes the time frame start one interval after
        // the period start.
        skipFirstTimeStep = Delft3DUtils.containsIgnoreCase(args, "-skipFirstTimeStep");
    }

    @Override
    public String[] getInputFiles() {
        // The list is rebuilt on every call, with the .mdw template itself as the first entry.
        inputFiles = Delft3DUtils.addElem(null, config.getRunId() + ".mdw");

        try {
            BufferedReader reader = new BufferedReader(new FileReader(new File(config.getModelDir(), config.getRunId() + ".mdw")));
            try {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Matching on "SPECTRUM " or "SPECTRUM=" accepts a space or '=' after the key
                    // but rejects longer keys that merely begin with SPECTRUM.
                    if (line.trim().toUpperCase().startsWith("SPECTRUM ") || line.trim().toUpperCase().startsWith("SPECTRUM=")) {
                        // The value is the trimmed text between the first and second '=', so
                        // "Spectrum = bound.sp2" gives "bound.sp2".
                        String filestring = line.split("=",0)[1].trim();
                        inputFiles = Delft3DUtils.addElem(inputFiles, filestring);
                    }
                    if (line.trim().toUpperCase().startsWith("TSERIESFILE ") || line.trim().toUpperCase().startsWith("TSERIESFILE=")) {
                        String filestring = line.split("=",0)[1].trim();
                        inputFiles = Delft3DUtils.addElem(inputFiles, filestring);
                    }
                }
            } catch (IOException e) {
                Delft3DUtils.setErrorMessage("Error reading template input file:" + ExceptionUtils.getMessage(e));
            } finally {
                // A failure while closing is caught by the outer handler and reported as an
                // opening error.
                reader.close();
            }
        } catch (IOException e) {
            Delft3DUtils.setErrorMessage("Error opening template input to file:" + ExceptionUtils.getMessage(e));
        }
        return inputFiles;
    }

    /**
     * Builds (pattern, replacement) pairs by reading every collected input file line by line. Each
     * recognised placeholder line appends one pair, and SPECTRUM lines pull in pairs from the
     * named spectrum file as well.
     */
    private String[] getSubstitutions(Period period, TimeSeriesArrays timeSeriesArrays) {
        String[] substitutions = Clasz.strings.emptyArray();

        for (int i = 0; i < inputFiles.length; ++i) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(new File(config.getModelDir(), inputFiles[i])));
                try {
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        if (line.trim().toUpperCase().startsWith("REFERENCEDATE")) {
                            DateFormat df = FastDateFormat.getInstance("yyyy-MM-dd", config.getDefaultTimeZone(), Locale.US, null);
                            // The date is parsed in the configured default time zone from the text
                            // after '=', and the result stays in the field for later lines and
                            // files.
                            referenceDate=df.parse(line.split("=")[1]).getTime();
                        }
                        if (line.trim().toUpperCase().startsWith("$(WAVE_TIMESERIES:")) {
                            // Gives a table whose rows start with a calendar time stamp.
                            String tabledata = filledInTimeSeries(line, period, timeSeriesArrays, config.getDefaultTimeZone());
                            substitutions = Delft3DUtils.addSub(substitutions, line, tabledata);
                        }
                        if (line.trim().toUpperCase().startsWith("$(WAVEFLOW_TIMESERIES:")) {
                            // Gives a table whose rows start with minutes since referenceDate.
                            String tabledata = filledInTimeSeries(line, period, timeSeriesArrays, config.getDefaultTimeZone(), referenceDate);
                            substitutions = Delft3DUtils.addSub(substitutions, line, tabledata);
                        }
                        // indexOf is used instead of startsWith, so this placeholder is found
                        // anywhere in a line and not only at its start.
                        if (line.trim().toUpperCase().indexOf("$(WAVE_MAPSTACK:", 0) >= 0) {
                            // Takes the text between the first ':' and the first ')', so
                            // "$(WAVE_MAPSTACK: depth, x)" yields "depth, x" and, further on, the
                            // file name "depth".
                            String mapname = line.substring(line.indexOf(":") + 1, line.indexOf(")")).trim();
                            String filename = mapname;
                            if (mapname.indexOf(",") >= 0) {
                                filename = mapname.substring(0, mapname.indexOf(","));
                            }

                            // The placeholder is replaced by the name before any comma plus
                            // ".dat", so the example above becomes "depth.dat".
                            substitutions = Delft3DUtils.addSub(substitutions, "$(WAVE_MAPSTACK: *" + mapname + " *)", filename + ".dat");
                            // The full text, including anything after the comma, is what
                            // curvilineargrid_Writer later receives.
                            mapFiles = Delft3DUtils.addElem(mapFiles, mapname);
                        }
                        if (line.trim().toUpperCase().startsWith("$(WAVE_TIMEFRAME:")) {
                            String tabledata = filledInTimeFrame(line, period, referenceDate);
                            substitutions = Delft3DUtils.addSub(substitutions, line, tabledata);
                        }
                        if (line.trim().toUpperCase().startsWith("SPECTRUM ") || line.trim().toUpperCase().startsWith("SPECTRUM=")) {
                            String filestring = line.split("=",0)[1].trim();
                            // The nested scan handles only WAVE_TIMESERIES lines and appends to
                            // the pairs gathered so far.
                            substitutions = getSubstitutions(substitutions, filestring, period, timeSeriesArrays);
                        }
                    }
                } catch (IOException e) {
                    Delft3DUtils.setErrorMessage("Error reading template input file:" + ExceptionUtils.getMessage(e));
                } catch (ParseException e) {
                    // A bad date ends the reading of this file only; the loop goes on to the next
                    // input file.
                    Delft3DUtils.setErrorMessage("Error reading reference date:" + ExceptionUtils.getMessage(e));
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                Delft3DUtils.setErrorMessage("Error opening template input to file:" + ExceptionUtils.getMessage(e));
            }

        }
        return substitutions;
    }

    @Override
    public String[] getSubstitutions(String[] substitutions, Period period, TimeSeriesArrays timeSeriesArrays) {
        // The passed-in substitutions are ignored; a fresh list is built from the input files.
        return getSubstitutions(period, timeSeriesArrays);
    }

    /**
     * Returns the given pairs extended with one pair for each WAVE_TIMESERIES line in the named
     * file, which is resolved against the model directory.
     */
    private String[] getSubstitutions(String[] substitutions, String filename, Period period, TimeSeriesArrays timeSeriesArrays) {
        String[] substitutions_local = substitutions;

        try {
            BufferedReader reader = new BufferedReader(new FileReader(new File(config.getModelDir(), filename)));
            try {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().toUpperCase().startsWith("$(WAVE_TIMESERIES:")) {
                        String tabledata = filledInTimeSeries(line, period, timeSeriesArrays, config.getDefaultTimeZone());
                        substitutions_local = Delft3DUtils.addSub(substitutions_local, line, tabledata);
                    }
                    if (line.trim().toUpperCase().startsWith("$(WAVE_MAPSTACK:")) {
                        continue;
                    }
                }
            } catch (IOException e) {
                Delft3DUtils.setErrorMessage("Error reading template input file:" + ExceptionUtils.getMessage(e));
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            Delft3DUtils.setErrorMessage("Error opening template input to file:" + ExceptionUtils.getMessage(e));
        }
        return substitutions_local;
    }

    @Override
    public void prepareOtherFiles(Period period, TimeSeriesArrays timeSeriesArrays, File[] stateFiles) throws Exception {
        // The netcdf to SWAN spectra conversion happens only when the configuration is the netcdf
        // run-file kind.
        if (config instanceof Delft3DAdapterNetcdfRunFileConfiguration) {
            Delft3DAdapterNetcdfRunFileConfiguration netcdfRunFileConfiguration = (Delft3DAdapterNetcdfRunFileConfiguration) config;
            File[] netcdfSpectraInputFiles = netcdfRunFileConfiguration.getInputSpectraNetcdfFiles();
            convertNetcdfToSp2(netcdfSpectraInputFiles, config.getDefaultTimeZone(), ((Delft3DAdapterNetcdfRunFileConfiguration) config).getOverrulingGeoDatum());
        }

        if (mapFiles != null) {
            // Without an auxiliary grid file this returns early, which also skips the state-file
            // copy below.
            if (config.getAuxiliaryGridFile() == null) {
                Delft3DUtils.setErrorMessage("Name of the auxiliary grid file required - check the configuration");
                return;
            }
            for (String file : mapFiles) {
                // Each map name is written using the reference date found during getSubstitutions.
                Delft3DUtils.curvilineargrid_Writer(file, config, referenceDate);
            }
        }
        copyStateFiles(stateFiles);
    }

    /**
     * Produces one row per time step of the first matched series: the time formatted as
     * yyyyMMdd.HHmm, then the value of every matched series at that index, separated by spaces. It
     * returns null when no series matches the line.
     */
    private String filledInTimeSeries(String inputline, Period period, TimeSeriesArrays timeSeriesArrays, TimeZone timeZone) {
        String returntable = null;
        DateFormat df = FastDateFormat.getInstance("yyyyMMdd.HHmm", config.getDefaultTimeZone(), Locale.US, null);

        TimeSeriesArray[] tsArray = Delft3DUtils.getTimeSeriesByName(inputline, timeSeriesArrays);
        if (tsArray == null) {
            return null;
        }

        // The first series sets the row count, so every other series must have at least as many
        // steps.
        for (int i = 0; i < tsArray[0].size(); i++) {
            String tableline = df.format(tsArray[0].getTime(i));
            for (TimeSeriesArray array : tsArray) {
                tableline += " " + Float.toString(array.getValue(i));
            }
            returntable = Delft3DUtils.addLine(returntable, tableline);
        }
        return returntable;
    }

    /**
     * Works like the dated variant, except that each row starts with the minutes since the
     * reference.
     */
    private String filledInTimeSeries(String inputline, Period period, TimeSeriesArrays timeSeriesArrays, TimeZone timeZone, long reference) {
        String returntable = null;

        TimeSeriesArray[] tsArray = Delft3DUtils.getTimeSeriesByName(inputline, timeSeriesArrays);
        if (tsArray == null) {
            return null;
        }

        long timeOffset = Delft3DUtils.getTimeOffset();

        for (int i = 0; i < tsArray[0].size(); i++) {
            // With a zero offset, a time 5,400,000 ms after the reference gives (5,400,000) /
            // 60,000 = "90.0".
            String tableline = Double.toString((tsArray[0].getTime(i) + timeOffset - reference) / MINUTE);
            for (TimeSeriesArray array : tsArray) {
                tableline += " " + Float.toString(array.getValue(i));
            }
            returntable = Delft3DUtils.addLine(returntable, tableline);
        }
        return returntable;
    }

    /**
     * Writes one [TimePoint] block per interval from the period start up to and including its end.
     * Each block has its time in whole minutes since the reference, plus zero water level and
     * velocity lines unless flags say these come from the flow model.
     */
    private String filledInTimeFrame(String inputline, Period period, long reference) {
        String returntable = "";

        // Splitting on ':', ')' and ',' turns "$(WAVE_TIMEFRAME: 30, USE_CURRENTS_FLOW)" into
        // ["$(WAVE_TIMEFRAME", " 30", " USE_CURRENTS_FLOW"]; Fields[1] is the interval in minutes.
        String[] Fields = inputline.split("[:),]");

        // A non-numeric interval throws NumberFormatException, which the readers' catch blocks do
        // not handle; 30 minutes becomes 1,800,000 ms.
        long timeInterval = 60_000L * Integer.parseInt(Fields[1].trim());

        final long startTime = period.getStartTime();
        long currentTime = startTime;
        final long endTime = period.getEndTime();

        // These defaults write fixed 0.0 values; each flag found after the interval blanks its
        // block so that the value comes from the flow model.
        String Waterlevel = "\nWaterlevel = 0.0";
        String Velocity = "\nXVeloc = 0.0\nYVeloc = 0.0";
        for (int i = 2; i < Fields.length; i++) {
            if (Fields[i].contains("USE_WATERLEVEL_FLOW")) {
                Waterlevel = "";
            }
            if (Fields[i].contains("USE_CURRENTS_FLOW")) {
                Velocity = "";
            }
        }
        String Vars = Waterlevel + Velocity + "\n";

        if (skipFirstTimeStep) {
            currentTime += timeInterval;
        }

        // The end time is inclusive: a 60-minute period with a 30-minute interval and the
        // reference at its start gives Times 0, 30 and 60, or 30 and 60 when skipFirstTimeStep is
        // set.
        while (currentTime <= endTime) {
            // Integer division truncates to whole minutes, so 90,000 ms after the reference prints
            // as 1.
            returntable += "[TimePoint]\nTime = " + Long.toString((currentTime - reference) / 60_000L) + Vars;
            currentTime += timeInterval;
        }

        return returntable;
    }

    /**
     * Places state files in the work directory. A single file is copied under a fixed name and to
     * the first output state file; several files are each copied with a .000 extension.
     */
    private void copyStateFiles(File[] existingStateFiles) {
        if (existingStateFiles == null) {
            return;
        }

        // Keep only existing state files whose name starts with the stateFileId
        final String stateFileId = config.getStateFileId();
        final File[] stateFiles;
        if (stateFileId != null) {
            ArrayList<File> list = new ArrayList<>();
            for (int i = 0; i < existingStateFiles.length; i++) {
                File stateFile = existingStateFiles[i];
                String name = stateFile.getName();
                if (name.startsWith(stateFileId)) {
                    list.add(stateFile);
                }
            }
            stateFiles = list.toArray(new File[list.size()]);
        } else {
            stateFiles = existingStateFiles;
        }

        // Nothing is copied when filtering by stateFileId leaves no files.
        if (stateFiles.length == 0)
            return;

        if (stateFiles.length == 1) {
            // Reached only when no id was configured and exactly one state file was supplied,
            // because the fixed target name needs the id.
            if (stateFileId == null) {
                log.error("No stateFileId specified in delft3d general section");
                Delft3DUtils.setErrorMessage("No stateFileId specified in delft3d general section");
                return;
            }
            // Copy the single state file to <stateFileId>_00000000.000000 in the work dir and to the output state file
            File to = new File(config.getWorkDir(), stateFileId + "_00000000.000000");
            try {
                FileUtils.copy(stateFiles[0], to);
                File[] states = config.getOutputStateFiles();
                File from = stateFiles[0];
                File state = states[0];
                // The second copy is skipped when the input state file already is the first output
                // state file.
                if (!from.equals(state))
                    FileUtils.copy(from, state);
            } catch (IOException e) {
                Delft3DUtils.setErrorMessage("Error copying state file:" + ExceptionUtils.getMessage(e));
            }
        } else {
            for (int i = 0; i < stateFiles.length; i++) {
                // Copy the latest state files with .000 extensions
                String filename = FileUtils.getNameWithoutExt(stateFiles[i]);
                // The target is the name FileUtils.getNameWithoutExt returns, plus ".000".
                File to = new File(config.getWorkDir(), filename + ".000");
                try {
                    FileUtils.copy(stateFiles[i], to);
                } catch (IOException e) {
                    // A failed copy is reported and the loop goes on with the remaining files.
                    Delft3DUtils.setErrorMessage("Error copying state file:" + ExceptionUtils.getMessage(e));
                }
            }
        }
    }

    /**
     * Converts each netcdf spectra file into a SWAN ascii file of the same name with extension BND
     * in the same folder. A missing file or a directory throws and stops the conversion of any
     * files after it.
     */
    private static void convertNetcdfToSp2(File[] netcdfSpectraFiles, TimeZone timeZone, GeoDatum overruleGeoDatum) throws Exception {
        if (netcdfSpectraFiles == null || netcdfSpectraFiles.length == 0) {
            return;
        }

        for (int i = 0; i < netcdfSpectraFiles.length; i++) {
            File netcdfFile = netcdfSpectraFiles[i];
            if (!netcdfFile.exists()) {
                throw new FileNotFoundException("Cannot find input spectra file " + netcdfFile.getAbsolutePath());
            }
            if (!netcdfFile.isFile()) {
                throw new Exception("Specified input spectra file is a directory: " + netcdfFile.getAbsolutePath());
            }

            File swanAsciiFile = FileUtils.getFileWithOtherExtension(netcdfFile, "BND");
            if (log.isInfoEnabled()) {
                log.info("Converting netcdf spectra file " + netcdfFile.getAbsolutePath() + " to SWAN ascii spectra file " + swanAsciiFile.getAbsolutePath());
            }
            TimeSeriesArrays timeSeriesArrays = readNetcdfSpectraTimeSeries(netcdfFile, timeZone);
            writeSwanAsciiSpectraTimeSeries(swanAsciiFile, timeSeriesArrays, timeZone, overruleGeoDatum);
        }
    }

    private static TimeSeriesArrays readNetcdfSpectraTimeSeries(File netcdfFile, TimeZone timeZone) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Reading netcdf spectra file " + netcdfFile.getAbsolutePath());
        }
        NetcdfSpectrumTimeSeriesParser parser = new NetcdfSpectrumTimeSeriesParser();
        // ANY_TIME makes the parser keep every time step in the file instead of clipping to the
        // run period.
        parser.setPeriod(Period.ANY_TIME);

        return TimeSeriesUtils.read(
                netcdfFile,
                parser,
                TimeSeriesArray.Type.SCALAR_MAP,
                timeZone);
    }

    private static void writeSwanAsciiSpectraTimeSeries(File outputFile, TimeSeriesArrays timeSeriesArrays, TimeZone timeZone, GeoDatum overruleGeoDatum) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Writing SWAN ascii spectra file " + outputFile.getAbsolutePath());
        }
        SwanSpectrumTimeSeriesSerializer serializer = new SwanSpectrumTimeSeriesSerializer();
        // The datum override is applied to the headers before serializing, so the written
        // locations use the overruling datum.
        if (overruleGeoDatum != null) {
            overruleGeoDatum(timeSeriesArrays, overruleGeoDatum);
        }
        SimpleTimeSeriesContent content = new SimpleTimeSeriesContent(timeSeriesArrays);
        content.setDefaultTimeZone(timeZone);
        FileUtils.write(outputFile,
                content,
                serializer);
    }

    /**
     * Replaces each point location with the point the overruling datum creates from it; series
     * whose header is not a DefaultTimeSeriesHeader or whose geometry is not a GeoPoint keep their
     * location.
     */
    private static void overruleGeoDatum(TimeSeriesArrays timeSeriesArrays, GeoDatum overruleDatum) {
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            TimeSeriesHeader header = array.getHeader();
            Geometry location = header.getGeometry();
            if (location instanceof GeoPoint && header instanceof DefaultTimeSeriesHeader) {
                GeoPoint containedGeoPoint = (GeoPoint) location;
                GeoPoint overruledGeoPoint = overruleDatum.create(containedGeoPoint);
                ((DefaultTimeSeriesHeader) header).setGeometry(overruledGeoPoint);
            }
        }
    }
}
