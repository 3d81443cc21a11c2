/*
 * Runs a PCRaster model script between Delft-FEWS PI exchange files. run() reads an optional time
 * zero from the third argument and initializes the base adapter. It then takes either the single
 * run or the per-ensemble loop. Each pass unzips the state archive into the input directory and
 * converts PI XML time series into PCRaster text time series. It then fills the placeholders of
 * the script template, runs the script through a native library, and converts the outputs back
 * into PI time series or PI map stack files. Finally it moves end states into init states and zips
 * them. The field time0, set in run(), feeds runPcrscript; copyPiTimeSeriesToTxtTimeSeries also
 * stores default geodatum, time zone, time step and period on the shared configuration.
 */
package nl.ixvodex.fews.adapter.pcraster;

import com.sun.jna.Pointer;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.fews.pi.PiGridFileType;
import nl.ixvodex.fews.pi.PiMapStackWriter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.pi.PiTimeSeriesWriter;
import nl.ixvodex.lib.pcraster.PCRasterCalcLib;
import nl.ixvodex.lib.pcraster.PCRasterScriptLib;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Run ModuleAdapter for PCRaster
 */
@SuppressWarnings({"ProhibitedExceptionCaught"})
public class PCRasterAdapter extends ModuleAdapter {

    // Number of ensemble members returned by getEnsembleCount; when it is above zero, run() takes
    // the per-member path instead of the single run.
    private int ensembles = 0;

    // Locale.US symbols keep '.' as the decimal separator whatever the default locale is, so a
    // value of 1.5 is written as "1.500" and the -999 fill as "-999.000".
    private final DecimalFormat decimalFormat = new DecimalFormat("#0.000", new DecimalFormatSymbols(Locale.US));
    // Formats the 1-based step number that starts each data row of a written PCRaster time series,
    // e.g. step index 2 becomes "3".
    private final DecimalFormat integerFormat = new DecimalFormat("#0", new DecimalFormatSymbols(Locale.US));

    public final static int PCRASTERMAPFILETYPE = 1;

    // Length of the argument array built in runPcrscript; indices 0 to 16 each map to one
    // placeholder that updateScriptFile substitutes, so a new placeholder needs this count raised.
    private int NOARGS = 17;
    // Formatter for the "yyyyMMddHHmm" time-zero argument in GMT; it is created in run() only when
    // a third argument is given.
    private FastDateFormat dateFormat = null;
    // Time zero in epoch milliseconds, or Long.MIN_VALUE when no valid third argument was given;
    // runPcrscript fills the $timezero placeholders only when it differs from that sentinel.
    private long time0;

    // Turns a non-zero return code into a thrown exception, so a caller of main sees a failure as
    // an exception rather than as a return value.
    public static void main(String[] args) throws Exception {
        if (new PCRasterAdapter().run(args) != 0) {
            throw new Exception("PCRasterAdapter failed");
        }
    }

    @Override
    public int run(String[] args) {
        setDebugLevel(2);
        int returnCode = 0;

        // Reset to the sentinel on each call so a time zero parsed by an earlier run is not
        // carried over.
        time0 = Long.MIN_VALUE;
        // The parse runs before initialize, but its failure only ends the run after initialize has
        // succeeded, because the init code is checked first.
        if (args.length > 2) {
            try {
                dateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", TimeZoneUtils.GMT, Locale.US, dateFormat);
                time0 = dateFormat.parseToMillis(args[2]);
            } catch (ParseException ex) {
                writeError(ExceptionUtils.getMessage(ex));
                returnCode = 1;
            }
        }
        // A non-zero code from the base initialize closes the adapter at once, before any state,
        // input or script work.
        final int initCode = super.initialize(getClass().getCanonicalName(), args);
        if (initCode != 0) {
            return close(initCode);
        }
        if (returnCode != 0) {
            return close(returnCode);
        }

        try {
            // Any exception from either path, including runtime ones, is caught below, logged and
            // turned into return code 1; close is called with the final code on every path after
            // initialization.
            if (getEnsembleCount() > 0) {
                runEnsembles();
            } else {
                run();
            }
            returnCode = 0;
            writeMsg("INFO\tCompleted PCRaster Adapter run " + new Date());
        } catch (Exception e) {
            writeError(ExceptionUtils.getMessage(e));
            returnCode = 1;
        }
        return close(returnCode);
    }

    /**
     * @return new ModuleAdapterConfiguration
     * @throws AdapterException
     */
    @Override
    protected ModuleAdapterConfiguration initConfigurationFile(final File configFileName) throws AdapterException {
        // Returns the PCRaster-specific configuration, which getConfig casts back to its own type.
        return new PCRasterAdapterConfiguration(getRootDir(), configFileName);
    }


    /**
     * @return the moduleAdapter configuration
     */
    @Override
    public PCRasterAdapterConfiguration getConfig() {
        // The cast holds because initConfigurationFile creates a PCRasterAdapterConfiguration.
        return (PCRasterAdapterConfiguration) super.getConfig();
    }

    // States are unzipped once before the loop. Member i then uses the member-specific input and
    // output entries and a working subdirectory named i, and zips its end states into the archive
    // for index i. updateStates is called after each member.
    private void runEnsembles() throws AdapterException, InterruptedException {
        copyStatesToInputDir();
        final int ensembleCount = getEnsembleCount();
        for (int i = 0; i < ensembleCount; i++) {
            writeMsg("INFO\tRunning PCRaster Adapter for Ensemble Member: " + i);
            writeInputFiles(getConfig().getNrPCRasterInputFiles(), i);
            boolean xml = getConfig().isScriptXML();
            runPcrscript(getConfig().getPcRasterScriptFile(), xml, String.valueOf(i));
            writeOutputFiles(getConfig().getNrPCRasterOutputFiles(), i);
            copyStatesFromOutputDir(i);
            getConfig().updateStates();
        }
    }

    // Single-run order: restore states, convert inputs, run the script, convert outputs, archive
    // end states, then update the states in the configuration; each step depends on files written
    // by the one before.
    private void run() throws AdapterException, InterruptedException {
        writeMsg("INFO\tStarted PCRaster Adapter run " + new Date());
        copyStatesToInputDir();
        writeInputFiles(getConfig().getNrPCRasterInputFiles());
        boolean xml = getConfig().isScriptXML();
        runPcrscript(getConfig().getPcRasterScriptFile(), xml, null);
        writeOutputFiles(getConfig().getNrPCRasterOutputFiles());
        copyStatesFromOutputDir();
        getConfig().updateStates();
    }

    // Without a configured read-state archive there is nothing to restore; otherwise the archive
    // contents are extracted into the input directory, where the script reads them.
    private void copyStatesToInputDir() throws AdapterException {
        if (getConfig().getReadStateFile() == null)
            return;

        try {
            ZipUtils.unzipFiles(getConfig().getReadStateFile(), getConfig().getInputDir());
        } catch (IOException e) {
            throw new AdapterException(e.getMessage(), e);
        }
    }

    // Looks for end states in outputDir/<ensembleIndex>/endstates and returns without writing an
    // archive when that directory does not exist.
    private void copyStatesFromOutputDir(final int ensembleIndex) throws AdapterException {
        if (getConfig().getWriteStateFile() == null)
            return;

        final File ensembleDir = new File(getConfig().getOutputDir(), String.valueOf(ensembleIndex));
        final File endStatesDir = new File(ensembleDir, "endstates");

        if (!endStatesDir.exists())
            return;

        final File[] endStateFiles = FileUtils.searchDirectoryStructure(endStatesDir);

        writeInfo(" Writing States for ensemble " + ensembleIndex + "to " + endStatesDir.getAbsolutePath());
        File[] initStateFiles = new File[endStateFiles.length];
        for (int i = 0; i < endStateFiles.length; i++) {
            final File endStateFile = endStateFiles[i];
            // Each end state is moved to stateDir/initstates under its name with the extension
            // removed and ".000" appended, so the zipped files carry init-state names relative to
            // stateDir.
            initStateFiles[i] = new File(getConfig().getStateDir(), "initstates/" + FileUtils.getNameWithoutExt(endStateFile.getName()) + ".000");
            endStateFile.renameTo(initStateFiles[i]);
        }

        // An existing but empty endstates directory leaves the member archive untouched and only
        // writes an info message.
        if (initStateFiles.length < 1) {
            writeInfo(" No states found in " + new File(getConfig().getOutputDir(), "endstates").getAbsolutePath() + " archive " + getConfig().getWriteStateFile().getAbsolutePath() + " will not be updated or created.");
        } else {
            try {
                ZipUtils.zipFiles(initStateFiles, getConfig().getStateDir(), getConfig().getWriteStateFile(ensembleIndex));
            } catch (IOException e) {
                throw new AdapterException(e.getMessage(), e);
            }
        }
    }

    // Single-run variant: it reads end states from outputDir/endstates and zips them into the one
    // write-state archive.
    private void copyStatesFromOutputDir() throws AdapterException {
        if (getConfig().getWriteStateFile() == null)
            return;

        writeInfo(" Writing States to " + getConfig().getOutputDir().getAbsolutePath());

        File endStatesDir = new File(getConfig().getOutputDir(), "endstates");
        File[] endStateFiles = FileUtils.searchDirectoryStructure(endStatesDir);

        File[] initStateFiles = new File[endStateFiles.length];
        for (int i = 0; i < endStateFiles.length; i++) {
            File endStateFile = endStateFiles[i];
            // The same rename into initstates/<name>.000 as the ensemble variant, so both paths
            // produce archives with the same layout.
            initStateFiles[i] = new File(getConfig().getStateDir(), "initstates/" + FileUtils.getNameWithoutExt(endStateFile.getName()) + ".000");
            endStateFile.renameTo(initStateFiles[i]);
        }

        if (initStateFiles.length < 1) {
            writeInfo(" No states found in " + new File(getConfig().getOutputDir(), "endstates").getAbsolutePath() + " archive " + getConfig().getWriteStateFile().getAbsolutePath() + " will not be updated or created.");
        } else {
            try {
                ZipUtils.zipFiles(initStateFiles, getConfig().getStateDir(), getConfig().getWriteStateFile());
            } catch (IOException e) {
                throw new AdapterException(e.getMessage(), e);
            }
        }
    }

    // Converts every configured input file in configuration order; the ensemble overload below
    // asks the configuration for the member-specific entry instead.
    private void writeInputFiles(final int nrPCRasterInputFiles) throws AdapterException, InterruptedException {
        for (int i = 0; i < nrPCRasterInputFiles; i++) {
            final PCRasterAdapterConfiguration.PCRasterFile inputFile = getConfig().getPcRasterInputFiles(i);
            writeInputFile(inputFile);
        }
    }

    private void writeInputFiles(final int nrPCRasterInputFiles, final int ensembleIndex) throws AdapterException, InterruptedException {
        for (int i = 0; i < nrPCRasterInputFiles; i++) {
            final PCRasterAdapterConfiguration.PCRasterFile inputFile = getConfig().getPcRasterInputFiles(i, ensembleIndex);
            writeInputFile(inputFile);
        }
    }

    // Only PCRaster and PI time-series inputs are converted. Any other type is reported through
    // writeError and skipped, and the run goes on.
    private void writeInputFile(final PCRasterAdapterConfiguration.PCRasterFile inputFile) throws AdapterException, InterruptedException {
        if (inputFile.isPCRasterTimeSeriesFile() || inputFile.isPITimeSeriesFile()) {
            copyPiTimeSeriesToTxtTimeSeries(
                    inputFile.getXmlFileName(), inputFile.getFileName(), inputFile.getConversionFile(),
                    inputFile.getParameterId(), inputFile.getLocationId(), inputFile.getLocationIdPrefix());
        } else {
            writeError(inputFile.getFileType() + " not supported for file " + inputFile.getFileName());
        }
    }

    private void writeOutputFiles(final int nrPCRasterOutputFiles) throws AdapterException {
        for (int i = 0; i < nrPCRasterOutputFiles; i++) {
            final PCRasterAdapterConfiguration.PCRasterFile outputFile = getConfig().getPcRasterOutputFiles(i);
            writeOutputFile(outputFile);
        }
    }

    private void writeOutputFiles(final int nrPCRasterOutputFiles, final int ensembleIndex) throws AdapterException {
        for (int i = 0; i < nrPCRasterOutputFiles; i++) {
            final PCRasterAdapterConfiguration.PCRasterFile outputFile = getConfig().getPcRasterOutputFiles(i, ensembleIndex);
            writeOutputFile(outputFile);
        }
    }

    // Time-series outputs are parsed from the PCRaster text file into PI XML. Map outputs only get
    // a PI map stack file that points at the PCRaster grid. Other types are reported and skipped
    // without stopping the run.
    private void writeOutputFile(final PCRasterAdapterConfiguration.PCRasterFile outputFile) throws AdapterException {
        if (outputFile.isPCRasterTimeSeriesFile() || outputFile.isPITimeSeriesFile()) {
            copyTxtTimeSeriesToPITimeSeries(
                    outputFile.getFileName(), outputFile.getXmlFileName(), outputFile.getConversionFile(),
                    outputFile.getParameterId(), outputFile.getLocationIdPrefix(), outputFile.isSkipFirstTimeStepPITimeSeriesFile());
        } else if (outputFile.isPCRasterMapFile() || outputFile.isPIMapStackFile()) {
            writeMapStackFile(
                    outputFile.getFileName(), outputFile.getXmlFileName(), outputFile.getConversionFile(),
                    outputFile.getParameterId(), outputFile.getLocationId());
        } else {
            writeError(outputFile.getFileType() + " not supported for file " + outputFile.getFileName());
        }
    }

    // Does not read the raster itself; it writes one map stack entry that refers to the grid file
    // by name, as PCRGRID, with the configured geodatum, time zone and time step.
    private void writeMapStackFile(final File pcRasterFile, final File piXmlFile, final File conversionFile,
                                          final String parameterId, final String locationId) throws AdapterException {
        writeInfo(" Writing PI MapStack file" + piXmlFile.getAbsoluteFile());
        try {
            PiMapStackWriter piMapStackWriter = new PiMapStackWriter(piXmlFile);
            try {
                piMapStackWriter.setGeoDatum(getConfig().getGeoDatum());
                piMapStackWriter.setTimeZone(getConfig().getTimeZone());
                final TimeStep timeStep = getConfig().getTimeStep();
                // One entry per time step across the whole configured period, start included, so
                // the map stack lists every time the model is expected to write a map for.
                final long[] allTimesArray = timeStep.createTimesArray(getConfig().getPeriod());
                DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
                header.setParameterId(parameterId);
                header.setLocationId(locationId);
                header.setTimeStep(timeStep);
                piMapStackWriter.addMap(pcRasterFile.getName(), PiGridFileType.PCRGRID, header, getConfig().getPeriod(), allTimesArray);
            } finally {
                // Closed in finally so the XML writer is released even when addMap fails; the
                // IOException is then wrapped as an AdapterException.
                piMapStackWriter.close();
            }
        } catch (IOException e) {
            throw new AdapterException(e.getMessage(), e);
        }
    }

    // Values are placed by index, not by time, so a regular time step is required. Location ids
    // come from the file header and values from its data rows. With a conversion file, each
    // column's location and parameter are taken from the id at the same position instead.
    private void copyTxtTimeSeriesToPITimeSeries(final File pcRasterTsFile, final File piXmlFile, final File conversionFile,
                                          final String parameterId, final String locationIdPrefix,
                                          final boolean skipFirstTimeStep) throws AdapterException {
        writeInfo(" Writing PI TimeSeries file" + piXmlFile.getAbsoluteFile());
        String[] ids = null;
        if (conversionFile != null) {
            ids = getSeriesIds(conversionFile);
        }

        // Checked before the file is read, so an irregular step fails without touching the output
        // file.
        if(!getConfig().getTimeStep().isRegular())
            throw new AdapterException("TimeStep is not regular");

        String[] locationIds;
        float[][] timeSeriesArrays;

        String[] lines;
        try {
            lines = FileUtils.readAllLines(pcRasterTsFile);
        } catch (IOException e) {
            throw new AdapterException(e.getMessage(), e);
        }
        locationIds = readLocations(lines);
        // With hourly steps over a 24-hour period, nrTimesInPeriod is 25 (start and end both
        // count), so 24 rows are expected: the start time itself is not among PCRaster's output
        // rows.
        final int nrTimesInPeriod = getConfig().getTimeStep().getNrOfTimesInPeriod(getConfig().getPeriod());
        timeSeriesArrays = readTimeSeries(lines, nrTimesInPeriod - 1);

        TimeSeriesArrays timeSeries = new TimeSeriesArrays(PiTimeSeriesHeader.class, 10);
        for (int i = 0; i < timeSeriesArrays.length; i++) {
            float[] values = timeSeriesArrays[i];
            String locationId = locationIds[i];
            String param = parameterId;
            // The prefix is prepended to the location read from the file; a conversion file, when
            // given, overrides the result below.
            if (locationIdPrefix != null) {
                locationId = locationIdPrefix + locationId;
            }
            if (ids != null) {
                // The id is split at its last '-': "A-B-Q" gives location "A-B" and parameter "Q",
                // so a parameter id can hold no hyphen.
                locationId = ids[i].substring(0, ids[i].lastIndexOf("-"));
                param = ids[i].substring(ids[i].lastIndexOf("-") + 1);
            }

            PiTimeSeriesHeader header = new PiTimeSeriesHeader();
            header.setParameterType(ParameterType.INSTANTANEOUS);
            header.setLocationId(locationId);
            header.setParameterId(param);
            header.setTimeStep(getConfig().getTimeStep());
            TimeSeriesArray timeSeriesArray = new TimeSeriesArray(header, getConfig().getTimeStep(), values.length);
            int timeoffset = 1;
            Period newPeriod = getConfig().getPeriod();

            // Without skipping, the series covers the full period. Index 0 (the start time) holds
            // the -999 missing value and file values shift one place, e.g. three values go to
            // indices 1, 2 and 3.
            if (!skipFirstTimeStep) {
                timeSeriesArray.ensurePeriod(newPeriod);
                timeSeriesArray.setValue(0, -999.0F);
            } else {
                // With skipping, the series starts one step after the period start and file value
                // j lands at index j.
                timeoffset = 0;
                long startTime = getConfig().getTimeStep().nextTime(newPeriod.getStartTime());
                timeSeriesArray.ensurePeriod(new Period(startTime, newPeriod.getEndTime()));
            }
            for (int j = 0; j < values.length; j++) {
                timeSeriesArray.setValue(j + timeoffset, values[j]);
            }
            timeSeries.add(timeSeriesArray);
        }
        try {
            PiTimeSeriesWriter piTimeSeriesWriter = new PiTimeSeriesWriter(piXmlFile);
            // -999 is declared the PI missing value, matching the fill used at the start time here
            // and for NaN in writeTimeSeries.
            piTimeSeriesWriter.setMissingValue(-999.0F);
            try {
                piTimeSeriesWriter.write(timeSeries);
            } finally {
                piTimeSeriesWriter.close();
            }
        } catch (IOException e) {
            throw new AdapterException(e.getMessage(), e);
        }
    }

    // Parses the PI XML file and picks the series to export: from the conversion file if given,
    // else from every series whose header passes the filters. It stores defaults derived from the
    // parsed file on the configuration and writes the PCRaster text file. The step order matters:
    // the defaults come from the parse, and getDefaultPeriod-style readers of the configuration
    // see them only after this call.
    protected void copyPiTimeSeriesToTxtTimeSeries(
            final File piXmlFile,
            final File pcRasterTsFile,
            final File conversionFile,
            final String parameterFilter,
            final String locationFilter,
            final String locationPrefix)
            throws AdapterException, InterruptedException {
        String[] ids = null;
        if (conversionFile != null) {
            ids = getSeriesIds(conversionFile);
        }
        writeInfo(" Writing PCRaster TimeSeries file" + pcRasterTsFile.getAbsoluteFile());
        SimpleTimeSeriesContentHandler timeSeriesHandler = new SimpleTimeSeriesContentHandler();
        try {
            FileUtils.parse(piXmlFile, new PiTimeSeriesParser(), timeSeriesHandler);
        } catch (IOException e) {
            throw new AdapterException(e.getMessage(), e);
        }
        final TimeSeriesArrays timeSeriesArrays = timeSeriesHandler.getTimeSeriesArrays();
        if (ids == null) {
            final ArrayList<String> idList = new ArrayList<>();
            for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
                final TimeSeriesHeader header = timeSeriesArrays.get(i).getHeader();
                final String locationId = header.getLocationId();
                final String parameterId = header.getParameterId();
                // A series is kept only when every non-null filter passes. The prefix match is
                // case-sensitive; the location and parameter filters compare ignoring case.
                if (locationPrefix != null && !locationId.startsWith(locationPrefix))
                    continue;

                if (locationFilter != null && !locationId.equalsIgnoreCase(locationFilter))
                    continue;

                if (parameterFilter != null && !parameterId.equalsIgnoreCase(parameterFilter))
                    continue;

                // Ids use "location-parameter", which writeHeader and writeTimeSeries split again
                // at the last '-'.
                idList.add(locationId + "-" + parameterId);
            }
            ids = idList.toArray(new String[idList.size()]);
        }

        // extract info required to write header from time series
        getConfig().setDefaultGeoDatum(timeSeriesHandler.getDefaultGeoDatum());
        getConfig().setDefaultTimeZone(timeSeriesHandler.getDefaultTimeZone());
        getConfig().setDefaultTimeStep(IrregularTimeStep.INSTANCE);
        // The default period is taken from the first parsed series, so the PI file must hold at
        // least one series; the irregular default time step means no regularity is assumed for
        // inputs.
        getConfig().setDefaultPeriod(timeSeriesArrays.get(0).getPeriod());

        // write time series in pcraster format
        try {
            // try-with-resources closes the stream even when writing fails; the IOException is
            // wrapped with context.
            try (PrintStream pr = new PrintStream(FileUtils.newBufferedOutputStream(pcRasterTsFile))) {
                writeTimeSeries(pr, ids, timeSeriesArrays);
            }
        } catch (IOException e) {
            throw new AdapterException("Writing PCRaster TimeSeries file" + ExceptionUtils.getMessage(e), e);
        }
    }

    // Builds the filled script in the working directory, or in a subdirectory named after the
    // ensemble member (created when missing), as pcrscript.mod or, for XML scripts, with an xml
    // extension. It then fills the placeholder values, writes the script and runs it through the
    // matching native library.
    private void runPcrscript(final File pcRasterScriptFile, final boolean xml, final String nEnsemble) throws AdapterException {
        final String[] args = new String[NOARGS];
        File scriptFile;
        if (nEnsemble != null) {
            final File workingDir = new File(getConfig().getWorkingDir(), nEnsemble);
            if (!workingDir.exists())
                workingDir.mkdir();
            scriptFile = new File(workingDir, "pcrscript.mod");
        } else
            scriptFile = new File(getConfig().getWorkingDir(), "pcrscript.mod");

        if (xml)
            scriptFile = FileUtils.getFileWithOtherExtension(scriptFile, "xml");

        try {
            // Removes a script from an earlier run first; a failure here escapes as a
            // RuntimeException, which run() still catches and reports as code 1.
            FileUtils.deleteIfExists(scriptFile);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Slot 0 is the filled script to write, slot 1 the template to read, slot 2 the working
        // directory substituted for $path.
        args[0] = scriptFile.getAbsolutePath();
        args[1] = pcRasterScriptFile.getAbsolutePath();
        args[2] = getConfig().getWorkingDir().getAbsolutePath();
        TimeStep timeStep = getConfig().getTimeStep();
        Period period = getConfig().getPeriod();

        // Slots 3 to 6 ($endtime, $tendayrep, $monthrep, $timeshift) are only computed for a
        // regular time step; otherwise they stay null.
        if (timeStep != null && timeStep.isRegular()) {
            final int nrOfTimesInPeriod = timeStep.getNrOfTimesInPeriod(period);
            // $endtime is the number of steps after the start, e.g. 25 hourly times in a 24-hour
            // period give "24".
            args[3] = String.valueOf(nrOfTimesInPeriod - 1);
            args[4] = getDaysPerDecade(period, timeStep);
            args[5] = getDaysPerMonth(period, timeStep);
            args[6] = getTimeShift(period, timeStep);
        }

        // Null in a single run; in ensemble runs it is the member index as text.
        args[7] = nEnsemble;

        // Dates are split in GMT; Calendar.MONTH is zero-based, hence the +1 for the month slots.
        final FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(TimeZoneUtils.GMT, Locale.US, null);
        calendar.setTimeInMillis(period.getStartTime());
        args[8] = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        args[9] = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        args[10] = String.valueOf(calendar.get(Calendar.YEAR));

        calendar.setTimeInMillis(period.getEndTime());
        args[11] = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        args[12] = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        args[13] = String.valueOf(calendar.get(Calendar.YEAR));

        // Slots 14 to 16 stay null when no time zero was parsed in run().
        if (time0 != Long.MIN_VALUE) {
            calendar.setTimeInMillis(time0);
            args[14] = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            args[15] = String.valueOf(calendar.get(Calendar.MONTH) + 1);
            args[16] = String.valueOf(calendar.get(Calendar.YEAR));
        }
        try {
            updateScriptFile(scriptFile, args, getConfig().getPiParameters());
        } catch (IOException e) {
            throw new AdapterException("Error whil updating Script File " + ExceptionUtils.getMessage(e), e);
        }
        writeInfo("Running PCRaster Script " + scriptFile.getAbsolutePath());

        if (!xml) {
            // A native handle whose value is zero or negative is treated as a failed create,
            // before any other call uses it.
            Pointer scriptMemory = PCRasterCalcLib.createScript(scriptFile.getPath());
            String errorMsg = "";
            if (Pointer.nativeValue(scriptMemory) <= 0) {
                errorMsg = "error in creating PC Raster Script";
            }
            if (!errorMsg.equalsIgnoreCase("")) {
                throw new AdapterException(errorMsg);
            }
            try {
                // The library error text is checked both before and after execution; any non-empty
                // message becomes an AdapterException.
                errorMsg = PCRasterCalcLib.scriptErrorMsg(scriptMemory);
                if (!errorMsg.equalsIgnoreCase("")) {
                    throw new AdapterException(errorMsg);
                }
                PCRasterCalcLib.scriptExecute(scriptMemory);
                errorMsg = PCRasterCalcLib.scriptErrorMsg(scriptMemory);
                if (!errorMsg.equalsIgnoreCase("")) {
                    throw new AdapterException(errorMsg);
                }
            } finally {
                // Runs in finally so the native script memory is released on success and on every
                // error thrown above.
                PCRasterCalcLib.detroyScript(scriptMemory);
            }
        } else {
            // XML scripts run one initial step and then one next-time-step call, both with empty
            // pointer arrays; the error text is checked after each call, and the script is
            // destroyed in finally.
            Pointer script = PCRasterScriptLib.createScriptFromXMLFile(scriptFile.getAbsolutePath());
            try {
                String errorMsg = PCRasterScriptLib.scriptErrorMessage(script);
                if (!errorMsg.equalsIgnoreCase("")) {
                    throw new AdapterException(errorMsg);
                }
                PCRasterScriptLib.scriptExecuteInitialStepMemory(script, new Pointer[]{});
                errorMsg = PCRasterScriptLib.scriptErrorMessage(script);
                if (!errorMsg.equalsIgnoreCase("")) {
                    throw new AdapterException(errorMsg);
                }
                PCRasterScriptLib.scriptExecuteNextTimeStepMemory(script, new Pointer[]{});
                errorMsg = PCRasterScriptLib.scriptErrorMessage(script);
                if (!errorMsg.equalsIgnoreCase("")) {
                    throw new AdapterException(errorMsg);
                }
            } finally {
                PCRasterScriptLib.destroyScript(script);
            }
        }
    }

    // Counts steps from the configured anchor (month index and day of month at midnight GMT) in
    // the start year, or in the year before when the start lies before it, up to the period start.
    // It returns that count minus one. E.g. a start 10 daily steps after the anchor spans 11 times
    // and gives "10"; a start on the anchor gives "0".
    private String getTimeShift(final Period period, final TimeStep timeStep) {
        final FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(TimeZoneUtils.GMT, Locale.US, null);
        calendar.setTimeInMillis(period.getStartTime());
        // getTimeShiftMonth is passed straight to Calendar.MONTH, so it is read as a zero-based
        // month index.
        calendar.set(Calendar.MONTH, getConfig().getTimeShiftMonth());
        calendar.set(Calendar.DAY_OF_MONTH, getConfig().getTimeShiftDayofMonth());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (period.getStartTime() < calendar.getTimeInMillis())
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
        final int times = timeStep.getNrOfTimesInPeriod(new Period(calendar.getTimeInMillis(), period.getStartTime()));
        return String.valueOf(times - 1);
    }

    // Walks the steps from the first one after the start, counting them cumulatively. At the first
    // step of each new month it records how many steps came before, and it closes with the total
    // plus one. E.g. steps t1 to t3 in one month, t4 in the next and end at t5 give "3, 5".
    private String getDaysPerMonth(final Period period, final TimeStep timeStep) {
        final FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(TimeZoneUtils.GMT, Locale.US, null);
        calendar.setTimeInMillis(timeStep.nextTime(period.getStartTime()));
        int day = 0;
        int month = calendar.get(Calendar.MONTH);
        StringBuffer buffer = new StringBuffer();
        do {
            int month2 = calendar.get(Calendar.MONTH);
            day++;
            // The calendar advances before the month comparison, but month2 was read before the
            // advance, so each step is classified by its own month.
            calendar.setTimeInMillis(timeStep.nextTime(calendar.getTimeInMillis()));

            if (month != month2) {
                month = month2;
                if (buffer.length() > 0) buffer.append(", " + String.valueOf(day - 1));
                if (buffer.length() == 0) buffer.append(String.valueOf(day - 1));
            }
        } while (calendar.getTime().before(period.getEndDate()));

        if (buffer.length() > 0) buffer.append(", ");
        buffer.append(String.valueOf(day + 1));
        return buffer.toString();
    }

    // Works like getDaysPerMonth, but also records a boundary at day 10 and day 20 of a month. The
    // decade value is 0 modulo 10 only at those days, since days above 20 map to 1. Those
    // boundaries record the cumulative count including that step, e.g. "10" for daily steps that
    // start on day 1.
    private String getDaysPerDecade(final Period period, final TimeStep timeStep) {
        final FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(TimeZoneUtils.GMT, Locale.US, null);
        calendar.setTimeInMillis(timeStep.nextTime(period.getStartTime()));
        int decade;
        int day = 0;
        int month = calendar.get(Calendar.MONTH);
        StringBuffer b = new StringBuffer();
        do {
            int dayofMonth = calendar.get(Calendar.DAY_OF_MONTH);
            int month2 = calendar.get(Calendar.MONTH);
            day++;
            if (dayofMonth > 20)
                decade = 1;
            else if (dayofMonth > 10)
                decade = dayofMonth - 10;
            else
                decade = dayofMonth;

            calendar.setTimeInMillis(timeStep.nextTime(calendar.getTimeInMillis()));
            if (decade % 10 == 0 || month != month2) {
                int d = day;
                // A month change records the count before the current step, because that step
                // already belongs to the new month.
                if (month != month2)
                    d = d - 1;

                month = month2;
                if (b.length() > 0) b.append(", " + String.valueOf(d));
                if (b.length() == 0) b.append(String.valueOf(d));
            }
        } while (calendar.getTime().before(period.getEndDate()));

        if (b.length() > 0) b.append(", ");
        b.append(String.valueOf(day + 1));
        return b.toString();
    }


    // Reads the template named in args[1] and replaces the placeholders one after another, $path
    // first, then in slot order. Later replacements also scan text inserted by earlier ones, so
    // inserted values containing a placeholder name would be rewritten.
    private void updateScriptFile(final File scriptFile, final String[] args, final PiParameters parameters) throws IOException {
        String script = FileUtils.readText(new File(args[1]));
        String path = args[2];
        if (!SystemUtils.IS_MS_WINDOWS)
            path = TextUtils.replaceAll(path, "/", "\\");
        FileUtils.writeText(scriptFile,
                TextUtils.replaceAll(
                        TextUtils.replaceAll(
                                TextUtils.replaceAll(
                                        TextUtils.replaceAll(
                                                TextUtils.replaceAll(
                                                        TextUtils.replaceAll(
                                                                TextUtils.replaceAll(
                                                                        TextUtils.replaceAll(
                                                                                TextUtils.replaceAll(
                                                                                        TextUtils.replaceAll(
                                                                                                TextUtils.replaceAll(
                                                                                                        TextUtils.replaceAll(
                                                                                                                TextUtils.replaceAll(
                                                                                                                        TextUtils.replaceAll(
                                                                                                                                TextUtils.replaceAll(script, "$path", path),
                                                                                                                                "$endtime", args[3]),
                                                                                                                        "$tendayrep", args[4]),
                                                                                                                "$monthrep", args[5]),
                                                                                                        "$timeshift", args[6]),
                                                                                                "$ensembleid", args[7]),
                                                                                        "$bday", args[8]), "$bmonth", args[9]), "$byear", args[10]), "$eday", args[11]), "$emonth", args[12]), "$eyear", args[13]), "$timezeroday", args[14]), "$timezeromonth", args[15]), "$timezeroyear", args[16])
        );
    }

    private String[] readLocations(String[] lines) {
        String[] locationIds = null;
        int nrTs = 0;
        int nrLocations = 0;
        int currentLocation = 0;
        for (int i = 0; i < lines.length; i++) {
            if (i == 0) {
                // version string, not used
            } else if (i == 1) {
                nrTs = Integer.parseInt(lines[i]);
                nrLocations = nrTs - 1;
                locationIds = new String[nrLocations];
            } else if (i == 2) {
                // first record is always timestep, not used
            } else if (i >= 2 + nrTs) {
                break;
            } else {
                locationIds[currentLocation] = lines[i];
                currentLocation++;
            }
        }
        return locationIds;
    }

    // Writes the PCRaster header, with plain indices 0 to nrTs-2 as column names. Ids with no
    // matching parsed series are left out of the count, the same ids writeTimeSeries writes no
    // value for, so the header and the rows stay the same width. E.g. 3 ids with one missing give
    // count 3 and columns "0" and "1".
    private void writeHeader(PrintStream pr, String[] ids, TimeSeriesArrays timeSeriesArrays) {
        pr.println("timeseries scalar");

        // change nrOfRecords when series are requested that are not available,
        // like values that are requested, but that are not computed because
        // one of the input series is missing completely
        int nrTs = ids.length + 1;
        for (int i = 0; i < ids.length; i++) {
            String locationId = ids[i].substring(0, ids[i].lastIndexOf("-"));
            String parameterId = ids[i].substring(ids[i].lastIndexOf("-") + 1);
            boolean found = false;
            for (int j = 0, size = timeSeriesArrays.size(); j < size; j++) {
                TimeSeriesArray series = timeSeriesArrays.get(j);
                String locId = series.getHeader().getLocationId();
                String paramId = series.getHeader().getParameterId();
                if (locId.equals(locationId) && paramId.equals(parameterId)) {
                    found = true;
                    break;
                }
            }
            if (!found)
                nrTs--;
        }

        pr.println(nrTs);
        pr.println("timestep");
        for (int i = 0; i < nrTs - 1; i++) {
            pr.println(i);
        }
    }

    // Skips the header lines through index nrTs+1. Each later line is split into words: word 0 is
    // the time step, and words 1 to nrTs-1 go to series j-1 at the current row. The array holds
    // nrTimesInPeriod rows per series.
    private float[][] readTimeSeries(String[] lines, int nrTimesInPeriod) {
        float[][] timeSeriesArrays = null;
        int nrTs = 0;
        int nrLocations = 0;
        int currentLine = 0;
        for (int i = 0; i < lines.length; i++) {
            if (i == 0) {
                // version string, not used
            } else if (i == 1) {
                nrTs = Integer.parseInt(lines[i]);
                nrLocations = nrTs - 1;
                timeSeriesArrays = new float[nrLocations][nrTimesInPeriod];
            } else if (i < nrTs + 2) {
                continue;
            } else {
                String[] data = TextUtils.splitToWords(lines[i]);
                for (int j = 1; j < nrTs; j++) {
                    timeSeriesArrays[j - 1][currentLine] = TextUtils.parseFloat(data[j]);
                }
                currentLine++;
            }
        }
        return timeSeriesArrays;
    }

    // One output row per time in the union of all series times, starting with the 1-based step
    // number. It then holds one value per id in ids order, taken by row index t from the matching
    // series, with NaN written as -999.
    private void writeTimeSeries(PrintStream pr, String[] ids, TimeSeriesArrays timeSeriesArrays) {
        writeHeader(pr, ids, timeSeriesArrays);

        long[] times = timeSeriesArrays.toAllTimesArray();
        int nrTimes = times.length;
        for (int t = 0; t < nrTimes; t++) {
            StringBuffer b = new StringBuffer(t);
            b.append(" " + integerFormat.format(t + 1));
            for (int j = 0; j < ids.length; j++) {
                String locationId = ids[j].substring(0, ids[j].lastIndexOf("-"));
                String parameterId = ids[j].substring(ids[j].lastIndexOf("-") + 1);
                for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
                    TimeSeriesArray series = timeSeriesArrays.get(i);
                    String locId = series.getHeader().getLocationId();
                    String paramId = series.getHeader().getParameterId();
                    if (locId.equals(locationId) && paramId.equals(parameterId)) {
                        float value = series.getValue(t);
                        if (Float.isNaN(value))
                            value = -999.0F;
                        // Ids with no matching series add no column, which keeps the rows in line
                        // with the reduced count in writeHeader.
                        b.append(" " + decimalFormat.format(value));
                        break;
                    }
                }
            }
            pr.println(b);
        }
    }

    @SuppressWarnings({"HardcodedLineSeparator"})
    protected String[] getSeriesIds(final File conversionFile) {
        final ArrayList<String> ids = new ArrayList<>();
        try {
            final LineReader lr = new LineReader(conversionFile, Charset.defaultCharset());
            try {
                lr.setCommentLinePrefix('#');
                final String[] hds = new String[1];
                while (lr.readLine(',', '\'', hds) != -1) {
                    ids.add(hds[0]);
                }
            } finally {
                lr.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        return ids.toArray(new String[ids.size()]);
    }

    // Decides in run() between runEnsembles and the single run.
    public int getEnsembleCount() {
        return ensembles;
    }
}
