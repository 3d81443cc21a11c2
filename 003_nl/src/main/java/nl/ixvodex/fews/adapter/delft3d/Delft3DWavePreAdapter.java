/*
 * Prepares a wave module run from a template named runId + ".mdw" in the model directory.
 * getInputFiles lists the template and the spectrum and time-series files it names.
 * getSubstitutions scans those files for placeholder lines and pairs each one with text built from
 * the supplied time series and run period; getInputFiles must run first because getSubstitutions
 * iterates the inputFiles field it fills. While scanning, getSubstitutions also sets referenceDate
 * and mapFiles, which prepareOtherFiles later uses to write grid files, along with converting
 * NetCDF spectra and copying state files. Template and state-copy I/O errors go to
 * Delft3DUtils.setErrorMessage rather than being thrown, while NetCDF conversion errors propagate.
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
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.system.plugin.dataImport.NetcdfSpectrumTimeSeriesParser;
import nl.ixvodex.timeseriesserializers.SwanSpectrumTimeSeriesSerializer;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.log4j.Logger;

public final class Delft3DWavePreAdapter implements Delft3DModulePreAdapter {
    private static final Logger log = Logger.getLogger(Delft3DWavePreAdapter.class);
    /**
     * Kept as a double so relative times divide into fractional minutes, e.g. 90,000 ms gives 1.5.
     */
    private static final double MINUTE = 60000;

    private String[] mapFiles;
    private String[] inputFiles;
    /**
     * Stays 0 until a REFERENCEDATE line is parsed, and only lines read after that line see the
     * parsed value; prepareOtherFiles passes the last value on to the grid writer.
     */
    private long referenceDate = 0;
    private final Delft3DModuleAdapterConfiguration config;
    /**
     * Set when "-skipFirstTimeStep" appears among the arguments (checked through
     * Delft3DUtils.containsIgnoreCase); it moves the generated time frame forward by one step.
     */
    private final boolean skipFirstTimeStep;

    public Delft3DWavePreAdapter(Delft3DModuleAdapterConfiguration config, String[] args) {
        this.config = config;
        this.skipFirstTimeStep = Delft3DUtils.containsIgnoreCase(args, "-skipFirstTimeStep");
    }

    public String[] getInputFiles() {
        // The list is rebuilt on every call and starts with the template itself, so the template
        // is also scanned for placeholders.
        inputFiles = Delft3DUtils.addElem(null, config.getRunId() + ".mdw");
        try {
            BufferedReader reader = new BufferedReader(new FileReader(new File(config.getModelDir(), config.getRunId() + ".mdw")));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Keys are matched after trimming and upper-casing and need a space or '='
                    // after the keyword, so a longer word that merely begins with SPECTRUM is not
                    // picked up. The file name is the trimmed text after the first '=', e.g.
                    // "Spectrum = bound.sp2" gives "bound.sp2".
                    if (line.trim().toUpperCase().startsWith("SPECTRUM ") ||
                            line.trim().toUpperCase().startsWith("SPECTRUM=")) {
                        String[] parts = line.split("=", 0);
                        if (parts.length > 1) {
                            String fileName = parts[1].trim();
                            inputFiles = Delft3DUtils.addElem(inputFiles, fileName);
                        }
                    } else if (line.trim().toUpperCase().startsWith("TSERIESFILE ") ||
                            line.trim().toUpperCase().startsWith("TSERIESFILE=")) {
                        String[] parts = line.split("=", 0);
                        if (parts.length > 1) {
                            String fileName = parts[1].trim();
                            inputFiles = Delft3DUtils.addElem(inputFiles, fileName);
                        }
                    }
                }
            } catch (IOException e) {
                Delft3DUtils.setErrorMessage("Error reading template input file:" + ExceptionUtils.getMessage(e));
            } finally {
                // Closing in finally releases the reader even after a read error; a failure while
                // closing is caught by the outer handler.
                reader.close();
            }
        } catch (IOException e) {
            Delft3DUtils.setErrorMessage("Error opening template input to file:" + ExceptionUtils.getMessage(e));
        }
        // If the template cannot be opened, the array holds only the template name.
        return inputFiles;
    }

    private String[] getSubstitutions(Period period, TimeSeriesArrays arrays) {
        String line;
        String[] substitutions = new String[0];
        for (int i = 0; i < inputFiles.length; i++) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(new File(config.getModelDir(), inputFiles[i])));
                try {
                    while ((line = reader.readLine()) != null) {
                        if (line.trim().toUpperCase().startsWith("REFERENCEDATE")) {
                            // Parsed with pattern yyyy-MM-dd in the configured default time zone,
                            // so the reference instant is midnight of that day in that zone.
                            DateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd", config.getDefaultTimeZone(), Locale.US, null);
                            String[] parts = line.split("=");
                            referenceDate = dateFormat.parse(parts[1]).getTime();
                        }
                        // The whole raw line is the substitution key, so the filled-in series
                        // stands for that exact line text.
                        if (line.trim().toUpperCase().startsWith("$(WAVE_TIMESERIES:")) {
                            String series = filledInTimeSeries(line, period, arrays, config.getDefaultTimeZone());
                            substitutions = Delft3DUtils.addSub(substitutions, line, series);
                        }
                        if (line.trim().toUpperCase().startsWith("$(WAVEFLOW_TIMESERIES:")) {
                            // Flow-coupled series write each time as minutes since referenceDate
                            // instead of a calendar stamp.
                            String series = filledInTimeSeries(line, period, arrays, config.getDefaultTimeZone(), referenceDate);
                            substitutions = Delft3DUtils.addSub(substitutions, line, series);
                        }
                        // Unlike the other keys, this placeholder is found anywhere in the line.
                        // The text between the first ':' and the first ')' is the full name, and
                        // anything after a comma is dropped for the file name: "$(WAVE_MAPSTACK:
                        // hs,2)" gives "hs,2" and is replaced by "hs.dat".
                        if (line.trim().toUpperCase().indexOf("$(WAVE_MAPSTACK:", 0) >= 0) {
                            String nameVarFull = line.substring(line.indexOf(":") + 1, line.indexOf(")")).trim();
                            String nameVar = nameVarFull;
                            if (nameVarFull.indexOf(",") >= 0) {
                                nameVar = nameVarFull.substring(0, nameVarFull.indexOf(","));
                            }
                            substitutions = Delft3DUtils.addSub(substitutions, "$(WAVE_MAPSTACK: *" + nameVarFull + " *)", nameVar + ".dat");
                            // The full name, including the part after the comma, is kept so
                            // prepareOtherFiles can write one grid file per entry.
                            mapFiles= Delft3DUtils.addElem(mapFiles, nameVarFull);
                        }
                        if (line.trim().toUpperCase().startsWith("$(WAVE_TIMEFRAME:")) {
                            String timeFrame = filledInTimeFrame(line, period, referenceDate);
                            substitutions = Delft3DUtils.addSub(substitutions, line, timeFrame);
                        }
                        if (line.trim().toUpperCase().startsWith("SPECTRUM ") ||
                                line.trim().toUpperCase().startsWith("SPECTRUM=")) {
                            String[] parts = line.split("=", 0);
                            String fileName = parts[1].trim();
                            // Spectrum files named here are scanned by the four-argument overload,
                            // which adds only WAVE_TIMESERIES substitutions to the list built so
                            // far.
                            substitutions = getSubstitutions(substitutions, fileName, period, arrays);
                        }
                    }
                } catch (IOException e) {
                    Delft3DUtils.setErrorMessage("Error reading template input file:" + ExceptionUtils.getMessage(e));
                } catch (ParseException pe) {
                    Delft3DUtils.setErrorMessage("Error reading reference date:" + ExceptionUtils.getMessage(pe));
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                Delft3DUtils.setErrorMessage("Error opening template input to file:" + ExceptionUtils.getMessage(e));
            }
        }
        return substitutions;
    }

    /**
     * The inputFiles parameter is not read; the private overload iterates the field filled by
     * getInputFiles, which is null until that method has run.
     */
    public String[] getSubstitutions(String[] inputFiles, Period period, TimeSeriesArrays arrays) {
        return getSubstitutions(period, arrays);
    }

    /**
     * Starts from the substitutions collected so far and returns them with this file's time-series
     * entries appended.
     */
    private String[] getSubstitutions(String[] oldSubstitutions, String fileName, Period period, TimeSeriesArrays arrays) {
        String line;
        String[] substitutions = oldSubstitutions;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(new File(config.getModelDir(), fileName)));
            try {
                while ((line = reader.readLine()) != null) {
                    if (line.trim().toUpperCase().startsWith("$(WAVE_TIMESERIES:")) {
                        String series = filledInTimeSeries(line, period, arrays, config.getDefaultTimeZone());
                        substitutions = Delft3DUtils.addSub(substitutions, line, series);
                    }
                    if (line.trim().toUpperCase().startsWith("$(WAVE_MAPSTACK:")) {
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
        return substitutions;
    }

    /**
     * Steps run in order: NetCDF spectra conversion, grid files for map stacks, then state files.
     * A missing auxiliary grid file returns early, so no state files are copied in that case.
     */
    public void prepareOtherFiles(Period period, TimeSeriesArrays arrays, File[] stateFiles) throws Exception {
        if (config instanceof Delft3DAdapterNetcdfRunFileConfiguration) {
            convertNetcdfToSp2(((Delft3DAdapterNetcdfRunFileConfiguration) config).getInputSpectraNetcdfFiles(), config.getDefaultTimeZone());
        }
        if (mapFiles != null) {
            if (config.getAuxiliaryGridFile() == null) {
                Delft3DUtils.setErrorMessage("Name of the auxiliary grid file required - check the configuration");
                return;
            }
            for (String mapFile : mapFiles) {
                Delft3DUtils.curvilineargrid_Writer(mapFile, config, referenceDate);
            }
        }
        copyStateFiles(stateFiles);
    }

    /**
     * Builds one line per time index of the first matched array: the time formatted as
     * yyyyMMdd.HHmm in the default time zone, then a space and the value of each matched array at
     * that index. Returns null when no series matches the key line.
     */
    private String filledInTimeSeries(String keyline, Period period, TimeSeriesArrays arrays, TimeZone timeZone) {
        String series = null;
        DateFormat dateFormat = FastDateFormat.getInstance("yyyyMMdd.HHmm", config.getDefaultTimeZone(), Locale.US, null);
        Date dateBuffer = new Date(0);
        TimeSeriesArray[] timeSeriesArrays = Delft3DUtils.getTimeSeriesByName(keyline, arrays);
        if (timeSeriesArrays == null) return null;
        for (int i = 0; i < timeSeriesArrays[0].size(); i++) {
            dateBuffer.setTime(timeSeriesArrays[0].getTime(i));
            String data = dateFormat.format(dateBuffer);
            for (TimeSeriesArray tmsArray : timeSeriesArrays) {
                data += " " + Float.toString(tmsArray.getValue(i));
            }
            series = Delft3DUtils.addLine(series, data);
        }
        return series;
    }

    /**
     * Each line starts with (time + offset - refTime) / 60000. For example, a time 3,600,000 ms
     * after refTime with zero offset gives "60.0", followed by the value of each matched array.
     */
    private String filledInTimeSeries(String keyline, Period period, TimeSeriesArrays arrays, TimeZone timeZone, long refTime) {
        String series = null;
        TimeSeriesArray[] timeSeriesArrays = Delft3DUtils.getTimeSeriesByName(keyline, arrays);
        if (timeSeriesArrays == null) return null;
        long timeOffset = Delft3DUtils.getTimeOffset();
        for (int i = 0; i < timeSeriesArrays[0].size(); i++) {
            long time = timeSeriesArrays[0].getTime(i);
            String data =  Double.toString(((double)(time + timeOffset - refTime))/MINUTE);
            for (TimeSeriesArray tmsArray : timeSeriesArrays) {
                data += " " + Float.toString(tmsArray.getValue(i));
            }
            series = Delft3DUtils.addLine(series, data);
        }
        return series;
    }

    private String filledInTimeFrame(String keyline, Period period, long referenceDate) {
        String timeFrame = "";
        // Splitting on ':', ')' and ',' gives the step in minutes as parts[1] and flags after it.
        // For example, "$(WAVE_TIMEFRAME: 30, USE_WATERLEVEL_FLOW)" gives a 30-minute step
        // (1,800,000 ms) and one flag.
        String[] parts = keyline.split("[:),]");
        long timeStep = 60000*Integer.parseInt(parts[1].trim());
        long startTime = period.getStartTime();
        long endTime = period.getEndTime();
        // By default every time point gets a zero water level and zero currents; each flag removes
        // its lines so that value is not fixed here.
        String constantWaterlevel = "\nWaterlevel = 0.0";
        String constantCurrent = "\nXVeloc = 0.0\nYVeloc = 0.0";
        for (int i = 2; i < parts.length; i++) {
            if (parts[i].contains("USE_WATERLEVEL_FLOW")) constantWaterlevel = "";
            if (parts[i].contains("USE_CURRENTS_FLOW")) constantCurrent = "";
        }
        String fixedParameters = constantWaterlevel + constantCurrent +"\n";
        if(skipFirstTimeStep){
            startTime += timeStep;
        }
        // The end time is included. With start equal to the reference date, end one hour later and
        // a 30-minute step, blocks get Time = 0, 30 and 60; with skipFirstTimeStep, only 30 and
        // 60.
        for (long time = startTime; time <= endTime; time += timeStep) {
            // Integer division truncates, so leftover seconds are dropped from the minute count.
            String timeString = Long.toString((time - referenceDate) / 60000L);
            timeFrame += "[TimePoint]\nTime = " + timeString + fixedParameters;
        }
        return timeFrame;
    }

    private void copyStateFiles(File[] allStateFiles) {
        File[] stateFiles;
        if (allStateFiles == null) {
            return;
        }

        // With a stateFileId configured, only files whose names start with it are used; otherwise
        // all given files are.
        final String stateId = config.getStateFileId();
        if (stateId != null) {
            ArrayList<File> selectedStateFiles = new ArrayList<File>();
            for (int n = 0; n < allStateFiles.length; n++) {
                File stateFile = allStateFiles[n];
                if (stateFile.getName().startsWith(stateId)) {
                    selectedStateFiles.add(stateFile);
                }
            }
            stateFiles = selectedStateFiles.toArray(new File[selectedStateFiles.size()]);
        }
        else {
            stateFiles = allStateFiles;
        }

        if (stateFiles.length == 0) {
            return;
        }
        else if (stateFiles.length == 1) {
            // The missing id is only logged, and copying still goes ahead with a destination name
            // built from stateId.
            if (stateId == null) {
                log.error("No stateFileId specified in delft3d general section");
            }
            // A single state file is copied into the work directory under stateId +
            // "_00000000.000000", and also to the first configured output state file unless that
            // is the same file.
            File destFile = new File(config.getWorkDir(), stateId + "_00000000.000000");
            try {
                FileUtils.copy(stateFiles[0], destFile);
                File[] outfiles = config.getOutputStateFiles();
                File source = stateFiles[0];
                File destination = outfiles[0];
                if (!source.equals(destination)) {
                    FileUtils.copy(source, destination);
                }
            } catch (IOException e) {
                Delft3DUtils.setErrorMessage("Error copying state file:" + ExceptionUtils.getMessage(e));
            }
        }
        else {
            // With several state files, each is copied to the work directory with its extension
            // replaced by ".000"; a failed copy is reported and the loop goes on to the next file.
            for (int i = 0; i < stateFiles.length; i++) {
                String fileName = FileUtils.getNameWithoutExt(stateFiles[i]);
                File destFile = new File(config.getWorkDir(), fileName + ".000");
                try {
                    FileUtils.copy(stateFiles[i], destFile);
                } catch (IOException e) {
                    Delft3DUtils.setErrorMessage("Error copying state file:" + ExceptionUtils.getMessage(e));
                }
            }
        }
    }

    private static void convertNetcdfToSp2(File[] inputSpectraNetcdfFiles, TimeZone modelTimeZone) throws Exception {
        // A null or empty array means no conversion.
        if (inputSpectraNetcdfFiles != null && inputSpectraNetcdfFiles.length != 0) {
            for (int i = 0; i < inputSpectraNetcdfFiles.length; ++i) {
                File inputSpectraNetcdfFile = inputSpectraNetcdfFiles[i];
                if (!inputSpectraNetcdfFile.exists()) {
                    throw new FileNotFoundException("Cannot find input spectra file " + inputSpectraNetcdfFile.getAbsolutePath());
                }
                if (!inputSpectraNetcdfFile.isFile()) {
                    throw new Exception("Specified input spectra file is a directory: " + inputSpectraNetcdfFile.getAbsolutePath());
                }
                // Each ASCII spectra file is written beside its NetCDF source with the extension
                // changed to BND, overwriting any file already there.
                File inputSpectraSwanAsciiFile = FileUtils.getFileWithOtherExtension(inputSpectraNetcdfFile, "BND");

                if (log.isInfoEnabled()) {
                    log.info("Converting netcdf spectra file " + inputSpectraNetcdfFile.getAbsolutePath() + " to SWAN ascii spectra file " + inputSpectraSwanAsciiFile.getAbsolutePath());
                }
                TimeSeriesArrays timeSeriesArrays = readNetcdfSpectraTimeSeries(inputSpectraNetcdfFile, modelTimeZone);
                writeSwanAsciiSpectraTimeSeries(inputSpectraSwanAsciiFile, timeSeriesArrays, modelTimeZone);
            }
        }
    }

    private static TimeSeriesArrays readNetcdfSpectraTimeSeries(File file, TimeZone modelTimeZone) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Reading netcdf spectra file " + file.getAbsolutePath());
        }
        NetcdfSpectrumTimeSeriesParser parser = new NetcdfSpectrumTimeSeriesParser();
        // ANY_TIME makes the parser read the whole file, not only the run period.
        parser.setPeriod(Period.ANY_TIME);
        return TimeSeriesUtils.read(file, (Parser) parser, TimeSeriesArray.Type.SCALAR_MAP, modelTimeZone);
    }

    private static void writeSwanAsciiSpectraTimeSeries(File file, TimeSeriesArrays timeSeriesArrays, TimeZone modelTimeZone) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Writing SWAN ascii spectra file " + file.getAbsolutePath());
        }
        SwanSpectrumTimeSeriesSerializer serializer = new SwanSpectrumTimeSeriesSerializer();
        SimpleTimeSeriesContent content = new SimpleTimeSeriesContent(timeSeriesArrays);
        // The model time zone is set on the content so the serializer writes times in that zone.
        content.setDefaultTimeZone(modelTimeZone);
        FileUtils.write(file, content, (Serializer) serializer);
    }
}
