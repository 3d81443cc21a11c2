package nl.ixvodex.fews.adapter.delft3d;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.fews.pi.PiMapStackUtils;
import nl.ixvodex.fews.pi.PiMapStacksReader;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

/**
 * Pre-Adapter for Delft 3D FLOW (D3DFlow).
 * <p/>
 * Fills in time series substitutions in the template files and writes field files for map stacks.<br>
 */
public final class Delft3DFlowPreAdapter implements Delft3DModulePreAdapter {

    private static final Logger log = Logger.getLogger(Delft3DFlowPreAdapter.class);
    /**
     * Milliseconds per minute, as a double so spans divide into fractional minutes; e.g. 90000 ms
     * gives 1.5.
     */
    private static final double MINUTE = 60000.;
    private boolean isFlexMesh;
    private long refTime; // nominal time of template file
    private String[] mapFiles;
    private FastDateFormat dateFormat = null;
    private final Delft3DModuleAdapterConfiguration config;
    /**
     * Parallel to the names from getInputFiles: true where a records-in-table line precedes the
     * values.
     */
    private boolean[] addNumberofRecords;

    /**
     * Construct Pre-Adapter for structured grid FLOW runs.
     *
     * @param cfg FEWS configuration object.
     */
    public Delft3DFlowPreAdapter(final Delft3DModuleAdapterConfiguration cfg) {
        this(cfg,"");
    }

    /**
     * Construct Pre-Adapter for FLOW runs; a non-empty FM selects flexible mesh.
     *
     * @param cfg FEWS configuration object.
     * @param FM string defining if grid reader method is old or of flexibleMesh type
     */
    public Delft3DFlowPreAdapter(final Delft3DModuleAdapterConfiguration cfg,String FM) {
        this.config = cfg;
        isFlexMesh = false;
        // Any non-empty FM selects flexible mesh; a null FM throws NullPointerException.
        if (!FM.isEmpty()) {
            isFlexMesh = true;
        }
    }

    public String[] getInputFiles() {
        // Reset so every call rebuilds the flags from empty, keeping them index-aligned with the
        // returned names.
        addNumberofRecords = null;
        String[] files = null;
        files = Delft3DUtils.addElem(files, config.getRunId() + ".mdf"); //index 0
        addNumberofRecords = Delft3DUtils.addElem(addNumberofRecords, false);
        files = Delft3DUtils.addElem(files, config.getRunId() + ".mdu"); //index 1
        addNumberofRecords = Delft3DUtils.addElem(addNumberofRecords, false);
        files = Delft3DUtils.addElem(files, config.getRunId() + ".bcc"); //index 2
        // Indices 2 to 7 (.bcc to .bc0) are true. This matches the fixed-extension path in
        // fromTimeSeriesFiles, which also writes a records-in-table line only for these six.
        addNumberofRecords = Delft3DUtils.addElem(addNumberofRecords, true);
        files = Delft3DUtils.addElem(files, config.getRunId() + ".bct"); //index 3
        addNumberofRecords = Delft3DUtils.addElem(addNumberofRecords, true);
        files = Delft3DUtils.addElem(files, config.getRunId() + ".dis"); //index 4
        addNumberofRecords = Delft3DUtils.addElem(addNumberofRecords, true);
        files = Delft3DUtils.addElem(files, config.getRunId() + ".bcb"); //index 5
        addNumberofRecords = Delft3DUtils.addElem(addNumberofRecords, true);
        files = Delft3DUtils.addElem(files, config.getRunId() + ".bcr"); //index 6
        addNumberofRecords = Delft3DUtils.addElem(addNumberofRecords, true);
        files = Delft3DUtils.addElem(files, config.getRunId() + ".bc0"); //index 7
        addNumberofRecords = Delft3DUtils.addElem(addNumberofRecords, true);
        files = Delft3DUtils.addElem(files, config.getRunId() + ".eva"); //index 8
        addNumberofRecords = Delft3DUtils.addElem(addNumberofRecords, false);
        files = Delft3DUtils.addElem(files, config.getRunId() + ".tem"); //index 9
        addNumberofRecords = Delft3DUtils.addElem(addNumberofRecords, false);
        files = Delft3DUtils.addElem(files, config.getRunId() + ".wnd"); //index 10
        addNumberofRecords = Delft3DUtils.addElem(addNumberofRecords, false);
        files = Delft3DUtils.addElem(files, "*.tim"); //index 11
        addNumberofRecords = Delft3DUtils.addElem(addNumberofRecords, false);
        files = Delft3DUtils.addElem(files, "*.ext"); //index 12
        addNumberofRecords = Delft3DUtils.addElem(addNumberofRecords, false);
        files = Delft3DUtils.addElem(files, "*.hyd"); //index 13
        addNumberofRecords = Delft3DUtils.addElem(addNumberofRecords, false);
        files = Delft3DUtils.addElem(files, "counplnef.inp"); //index 14
        addNumberofRecords = Delft3DUtils.addElem(addNumberofRecords, false);
        files = Delft3DUtils.addElem(files, "*.fou"); //index 15
        addNumberofRecords = Delft3DUtils.addElem(addNumberofRecords, false);

        return files;
    }

    /**
     * Must run before prepareOtherFiles, because it sets refTime from the template's ITDATE and
     * fills mapFiles, and both are used when field files are written. With non-null inputFiles,
     * getInputFiles must have been called first on this instance so the record flags exist and
     * line up with the names.
     */
    public String[] getSubstitutions(final String[] inputFiles, final Period period, final TimeSeriesArrays arrays) {
        String[] substitutions = {};
        final File tplFile;
        // Both ITDATE and the map stacks are read from this template: .mdf for structured grids,
        // .mdu for flexible mesh.
        if(!isFlexMesh)
          tplFile = new File(config.getModelDir(), config.getRunId() + ".mdf");
        else
          tplFile = new File(config.getModelDir(), config.getRunId() + ".mdu");
        // Set before any time series is filled in, since filledInTimeSeries reads this field.
        refTime = getRefTime(tplFile);
        // Run length in minutes, reused as the restart interval; e.g. a 6-hour period gives
        // 21600000 ms / 60000 = 360.0.
        final double interval = (period.getEndTime() - period.getStartTime()) / MINUTE;
        String startTime = Delft3DUtils.flowTime(refTime, period.getStartTime()); // Flow start time
        String stopTime = Delft3DUtils.flowTime(refTime, period.getEndTime());    // Flow stop time
        String coupStartTime = Delft3DUtils.coupTime(refTime, period.getStartTime()); // Coupling start time
        String coupStopTime = Delft3DUtils.coupTime(refTime, period.getEndTime());    // Coupling stop time
        final String restartInterval = Double.toString(interval);                 // Flow restart/MAP interval
        substitutions = Delft3DUtils.addSub(substitutions, "FLOW_TIME_START", startTime);
        substitutions = Delft3DUtils.addSub(substitutions, "FLOW_TIME_STOP", stopTime);
        substitutions = Delft3DUtils.addSub(substitutions, "FLOW_TIME_RST", restartInterval);
        substitutions = Delft3DUtils.addSub(substitutions, "COUP_TIME_START", coupStartTime);
        substitutions = Delft3DUtils.addSub(substitutions, "COUP_TIME_STOP", coupStopTime);
        substitutions = Delft3DUtils.addSub(substitutions, "HYD_TIME_START", Delft3DUtils.hydDateTime(config.getDefaultTimeZone().getDisplayName(), period.getStartTime(), 0L));
        substitutions = Delft3DUtils.addSub(substitutions, "HYD_TIME_STOP", Delft3DUtils.hydDateTime(config.getDefaultTimeZone().getDisplayName(), period.getEndTime(), 0L));
        // Map stacks from the template and the .ext file are collected together.
        mapFiles = null;
        substitutions = addMapstacks(substitutions, tplFile);
        if(isFlexMesh){
           // Only the first .ext file found is scanned.
           final File[] extFile = FileUtils.searchDirectoryStructure(config.getModelDir(),
                     FileUtils.getExtFilter(FileUtils.getFileExt("*.ext")));
           // substitutions for the map stacks in the flexible mesh .ext file
           if ( extFile.length > 0 ){
               substitutions = addMapstacks(substitutions, extFile[0]);
           }
        }
        // Given names are searched through the whole model directory tree, each with its own flag.
        // Without them, only runId plus a fixed extension in the model directory is read.
        if (inputFiles != null) {
            substitutions = fromTimeSeriesFiles(substitutions, inputFiles, addNumberofRecords, "FLOW_TIMESERIES", period, arrays);
        } else {
            substitutions = fromTimeSeriesFiles(substitutions, period, arrays);
        }
        return substitutions;
    }

    /**
     * Field files are written on every call. State files and online-morphology .dep files are
     * copied only when stateFiles is non-null.
     */
    public void prepareOtherFiles(final Period period, final TimeSeriesArrays arrays, final File[] stateFiles) {
        // Field Files
        convertFieldFiles();
        // handle state files
        if (stateFiles == null) {
            return;
        }
        copyStateFiles(stateFiles);

        // Copy previous .dep files for online-morphology
        if (config.hasOnlineMorphology()) {
            copyOnlineMorphologyDepFiles(config.getInputStateDir(), config.getWorkDir());
        }

    }

    /**
     * Retrieve time series from the template files of the run with the fixed set of extensions.
     *
     * @param substitutions substitution values so far
     * @param period        <code>Period</code> for which time series data should be read.
     * @param arrays        <code>TimeSeriesArray</code> of time series data.
     * @return modified substitutions array
     */
    private String[] fromTimeSeriesFiles(String[] substitutions, final Period period, final TimeSeriesArrays arrays) {
        substitutions = fromAttributeFile(substitutions, ".bcc", "FLOW_TIMESERIES", period, arrays, true);
        substitutions = fromAttributeFile(substitutions, ".bct", "FLOW_TIMESERIES", period, arrays, true);
        substitutions = fromAttributeFile(substitutions, ".dis", "FLOW_TIMESERIES", period, arrays, true);
        substitutions = fromAttributeFile(substitutions, ".bcb", "FLOW_TIMESERIES", period, arrays, true);
        substitutions = fromAttributeFile(substitutions, ".bcr", "FLOW_TIMESERIES", period, arrays, true);
        substitutions = fromAttributeFile(substitutions, ".bc0", "FLOW_TIMESERIES", period, arrays, true);
        substitutions = fromAttributeFile(substitutions, ".eva", "FLOW_TIMESERIES", period, arrays, false);
        substitutions = fromAttributeFile(substitutions, ".tem", "FLOW_TIMESERIES", period, arrays, false);
        substitutions = fromAttributeFile(substitutions, ".wnd", "FLOW_TIMESERIES", period, arrays, false);
        substitutions = fromAttributeFile(substitutions, ".tim", "FLOW_TIMESERIES", period, arrays, false);
        return substitutions;
    }

    /**
     * Retrieve time series for file of given extension.
     *
     * @param substitutions substitution values because of the TimeSeries events in D3DFlow template file
     * @param extension     extension of template file
     * @param keyword       keyword for fills in for D3DFlow
     * @param period        <code>Period</code> for which time series data should be read.
     * @param arrays        <code>TimeSeriesArray</code> of time series data.
     * @param addNumberRecord whether a records-in-table line is written before the values
     * @return modified substitutions array
     */
    private String[] fromAttributeFile(String[] substitutions, String extension, String keyword, final Period period, final TimeSeriesArrays arrays, boolean addNumberRecord) {
        BufferedReader reader;
        final File attributeFile = new File(config.getModelDir() + "/" + config.getRunId() + extension);
        // A missing template is skipped silently. A read error is recorded and the substitutions
        // collected so far are returned.
        if (attributeFile.exists()) {
            try {
                reader = new BufferedReader(new FileReader(config.getModelDir() + "/" + config.getRunId() + extension));
                try {
                    // Go through each line of template to find all substitution indicators indicated by keyword
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // The match ignores leading blanks and case, but the untrimmed line,
                        // exactly as read, is stored as the substitution key.
                        if (line.trim().toUpperCase().startsWith("$(" + keyword)) {
                            substitutions = Delft3DUtils.addSub(substitutions, line, filledInTimeSeries(line, period, refTime, arrays,addNumberRecord));
                        }
                    }
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                Delft3DUtils.setErrorMessage("Error reading template file for timeseries:" + ExceptionUtils.getMessage(e));
            }
        }
        return substitutions;
    }

    /**
     * Retrieve time series from all files in the model directory structure matching the input files.
     *
     * @param substitutions substitution values so far
     * @param inputFiles    Filenames with timeseries substitution parameter
     * @param addNumberRecords per input file, whether a records-in-table line is written before the values
     * @param keyword       keyword for fills in for D3DFlow
     * @param period        <code>Period</code> for which time series data should be read.
     * @param arrays        <code>TimeSeriesArray</code> of time series data.
     * @return modified substitutions array
     */
    private String[] fromTimeSeriesFiles(String[] substitutions, final String[] inputFiles,final boolean[] addNumberRecords,final String keyword, final Period period, final TimeSeriesArrays arrays) {
        BufferedReader reader;
        // Checked only with assertions enabled; otherwise a shorter flags array fails with
        // ArrayIndexOutOfBoundsException.
        assert (inputFiles.length == addNumberRecords.length);
        for (int i = 0; i < inputFiles.length; i++) {
            File[] files = null;
            // A wildcard name such as "*.tim" matches by extension, a plain name by exact name.
            // Every match in the tree is scanned.
            if (FileUtils.containsWildcard(inputFiles[i])){
                 files = FileUtils.searchDirectoryStructure(config.getModelDir(),
                     FileUtils.getExtFilter(FileUtils.getFileExt(inputFiles[i])));
            }
            else{
                 files = FileUtils.searchDirectoryStructure(config.getModelDir(),
                     FileUtils.getNameWithExtFilter(inputFiles[i]));
            }
            for (int iFile = 0; iFile < files.length; iFile++){
                if (files[iFile].exists()) {
                    try {
                        reader = new BufferedReader(new FileReader(files[iFile]));
                        try {
                            String line;
                            while ((line = reader.readLine()) != null) {
                                if (line.trim().toUpperCase().startsWith("$(" + keyword)) {
                                    substitutions = Delft3DUtils.addSub(substitutions, line, filledInTimeSeries(line, period, refTime, arrays,addNumberRecords[i]));
                                }
                            }
                        } finally {
                            reader.close();
                        }
                    } 
                    catch (IOException e) {
                        Delft3DUtils.setErrorMessage("Error reading template file for timeseries:" + ExceptionUtils.getMessage(e));
                    }
                }
            }
        }
        return substitutions;
    }

    /**
     * Retrieve filled-in time series from timeseries file.
     * @param keyline   line with $(KEYWORD) in the template file.
     * @param period    <code>Period</code> for which time series data should be read.
     * @param refTime   nominal time of template file
     * @param arrays    <code>TimeSeriesArray</code> of time series data.
     * @param addNumberRecords whether a records-in-table line is written before the values
     * @return          generated filled-in time series for $(KEYWORD)
     */
    private static String filledInTimeSeries(final String keyline, final Period period, final long refTime, final TimeSeriesArrays arrays,boolean addNumberRecords) {
        final TimeSeriesArray[] timeSeriesArray = Delft3DUtils.getTimeSeriesByName(keyline, arrays);
        // Checked before the null test. On either failure the keyline is added to the error
        // message and null becomes the substitution value.
        if (Delft3DUtils.isError()) {
            Delft3DUtils.setErrorMessage(Delft3DUtils.getErrorMessage() + keyline);
            return null;
        }
        if (timeSeriesArray == null) {
            Delft3DUtils.setErrorMessage("No TimeSeries Available for : " + keyline);
            return null;
        }
        String series = null;
        if(addNumberRecords)series = Delft3DUtils.addLine(series, "records-in-table " + timeSeriesArray[0].size());
        long timeOffset = Delft3DUtils.getTimeOffset();
        // Count and times come from the first series only. Every other series is read at the same
        // indices, so each must hold at least as many values.
        for (int indexOfTime = 0; indexOfTime < timeSeriesArray[0].size(); indexOfTime++) {
            final long time = timeSeriesArray[0].getTime(indexOfTime);
            // Minutes since refTime. refTime already includes the time offset, so the offset
            // cancels as long as getTimeOffset is unchanged between the calls; a value 6 hours
            // after ITDATE gives 360.0.
            String data = Double.toString((time + timeOffset - refTime) / MINUTE);
            for (int i = 0; i < timeSeriesArray.length; i++) {
                data += " " + Float.toString(timeSeriesArray[i].getValue(indexOfTime));
            }
            series = Delft3DUtils.addLine(series, data);
        }
        return series;
    }

    private void convertFieldFiles() {
        if (mapFiles != null) {
            final String fieldFileFormat = config.getFieldFileFormat();
            // The old format, also chosen when no format is set, needs an auxiliary grid file;
            // without one no field file is written at all.
            if (config.getAuxiliaryGridFile() == null && (fieldFileFormat == null || "old".equalsIgnoreCase(fieldFileFormat))) {
                Delft3DUtils.setErrorMessage("Name of the auxiliary grid file required - check the configuration");
                return;
            }
            for (int i = 0; i < mapFiles.length; ++i) {
                // "new" or any value containing CURVILINEAR selects the curvilinear writer. A
                // value matching none of the branches writes nothing.
                if (fieldFileFormat == null || "old".equalsIgnoreCase(fieldFileFormat)) {
                    writeFieldFileOldFormat(mapFiles[i]);
                } else if (fieldFileFormat.toUpperCase().contains("CURVILINEAR") | "new".equalsIgnoreCase(fieldFileFormat)) {
                    Delft3DUtils.curvilineargrid_Writer(mapFiles[i], config, refTime);
                } else if (fieldFileFormat.toUpperCase().contains("EQUIDISTANT")) {
                    if (!(config instanceof Delft3DAdapterXmlConfiguration)) {
                        throw new UnsupportedOperationException("fieldFileFormat 'EQUIDISTANT' not supported when using netcdf run info file.");
                    }
                    Delft3DUtils.equidistantgrid_Writer(mapFiles[i], (Delft3DAdapterXmlConfiguration) config, refTime);
                }
            }
        }
    }

    /**
     * Retrieve nominal time from template file.
     *
     * @param tplFile template FLOW file for which time series data should be read.
     * @return ITDATE extracted from the template file in milliseconds plus the time offset. Default is 2000-01-01 in the default time zone
     */
    private long getRefTime(File tplFile) {
        dateFormat = FastDateFormat.getInstance("yyyy-MM-dd", config.getDefaultTimeZone(), Locale.US, dateFormat);
        String itdate = "2000-01-01"; // default: 2000-01-01 in the default time zone
        try {
            final BufferedReader reader = new BufferedReader(new FileReader(tplFile));
            try {
                // Go through each line of D3DFlow template to find substitution indicators for ITDATE
                String line;
                while ((line = reader.readLine()) != null) {
                    // The first ITDATE line wins, matched case-insensitively. Its date is the text
                    // between the first two '#', e.g. "Itdate = #2005-03-01#" gives "2005-03-01".
                    // A line without '#' throws on parts[1] and keeps the default, as does an
                    // unreadable file.
                    if (line.trim().toUpperCase().startsWith("ITDATE")) {
                        String [] parts = line.split("#",0);
                        itdate = parts[1];
                        break;
                    }
                }
            } catch (Exception e) {
                // keep the default date
            } finally {
                reader.close();
            }
        } catch (IOException e) {
        }
        long refMillis = 0L;
        // An unparsable date gives 0 ms, the epoch, not the default date.
        try {
            refMillis = dateFormat.parseToMillis(itdate);
        } catch (Exception e) {
            refMillis = 0L;
        }
        // The offset is included here so that it cancels against the offset added to each series
        // time.
        return refMillis + Delft3DUtils.getTimeOffset();
    }

    private void writeFieldFileOldFormat(final String parameterInfo) {
        String parameter = parameterInfo;
        String extraLine = null;

        final int commaIndex = parameter.indexOf(',');
        if (commaIndex > 0) {
            parameter = parameter.substring(0, commaIndex);
            final String[] pieces = parameterInfo.split("\\\"");
            extraLine = pieces[1];
        }
        // Times are written as hours since refTime; e.g. 90 minutes gives 1.5.
        final double HOUR = 3600000;
        
        final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", config.getDefaultTimeZone(), Locale.US, null);
        final Date dateBuffer = new Date(0);

        long[] times;
        String fname;
        try {
            final PiMapStacksReader mpfile = new PiMapStacksReader(new File(config.getMapInputDir(), "map_" + parameter + ".xml"));
            try {
                // Only the first map stack in the description is used.
                mpfile.next();
                times = mpfile.getTimes();
                fname = mpfile.getFileName();
            } finally {
                mpfile.close();
            }
        } catch (IOException e) {
            Delft3DUtils.setErrorMessage("Could not read description of mapstacks for " + parameter + ": " + ExceptionUtils.getMessage(e));
            return;
        }

        final File output = new File(config.getWorkDir(), parameter + ".dat");
        try {
            final BufferedWriter writer = new BufferedWriter(new FileWriter(output));
            try {
                if (extraLine != null) {
                    writer.write("/*" + extraLine + "\n");
                }

                writer.write("/* gridfile = " + config.getAuxiliaryGridFile());
                writer.newLine();
                writer.write("/* firstrow = nmax");
                writer.newLine();
                writer.write("/* lastrow = 1");
                writer.newLine();
                writer.write("/* firstcol = 1");
                writer.newLine();
                writer.write("/* lastcol = mmax");
                writer.newLine();
                writer.write("NODATA_value  -999.0");
                writer.newLine();
                final long timeOffset = Delft3DUtils.getTimeOffset();
                //  find the start and end of the data part
                for (int i = 0; i < times.length; ++i) {
                    final File mapFile = new File(config.getMapInputDir(), PiMapStackUtils.replacePattern(fname, i, times.length));
                    char[] contents;
                    final BufferedReader reader = new BufferedReader(new FileReader(mapFile));
                    try {
                        contents = new char[(int) mapFile.length()];
                        reader.read(contents);
                    } finally {
                        reader.close();
                    }
                    final String line1 = Double.toString((times[i] + timeOffset - refTime) / HOUR);
                    // The date shown is the series time without the offset, while the hours
                    // include it.
                    dateBuffer.setTime(times[i]);
                    writer.write("/* TIME (HRS) " + line1 + " (" + dateFormat.format(dateBuffer) + ")");
                    writer.newLine();
                    // Drops each map file's first six lines and appends only the rest under the
                    // time header.
                    final int begin = endOfHeader(contents);
                    final int length = contents.length - begin;
                    writer.write(contents, begin, length);
                }
            } finally {
                // A failing close is ignored so it cannot replace an exception thrown by the
                // writes.
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }

        } catch (IOException e) {
            Delft3DUtils.setErrorMessage("Error opening/writing file (" + output.getPath() + "): " + ExceptionUtils.getMessage(e));
        }
    }

    /**
     * Returns the index just after the sixth newline; e.g. six lines "a\n" give 12. Returns -1
     * when there are fewer than six newlines.
     */
    private static int endOfHeader(final char[] contents) {
        int count = 0;
        for (int i = 0; i < contents.length; ++i) {
            if (contents[i] == '\n') ++count;
            if (count == 6) return i + 1;
        }
        return -1;
    }

    /**
     * All .dep files in the input state tree land flat in workDir by name, so equal names
     * overwrite each other. A failed copy is logged and the rest continue.
     */
    private static void copyOnlineMorphologyDepFiles(final File inputStateDir, final File workDir) {
        final File[] fileList = FileUtils.searchDirectoryStructure(inputStateDir.getAbsolutePath(),
                FileUtils.getExtFilter("dep"));
        for (final File file : fileList) {
            try {
                FileUtils.copy(file, new File(workDir, file.getName()));
            } catch (IOException e) {
                log.error("Error copying output dep file: " + ExceptionUtils.getMessage(e), e);
            }
        }
    }

    /**
     * Copy state input files to work directory, also as output statefiles.
     * In the flexible mesh case the extension of the restart file is taken from the RstNcFileSubcript configuration entry.
     *      <entry><string>RstNcFileSubcript</string><string>{anything!!!}.rst.nc</string></entry>
     * @param stateFiles Statefiles in the statefile directory
     */
    private void copyStateFiles(final File[] stateFiles) {
        final String destFileExt;
        if (!isFlexMesh) {
            destFileExt = ".rst";
        } else {
            if ( null == config.getRstNcFileSubcript() ) {
                Delft3DUtils.setErrorMessage("Provide RstNcFileSubcript in Delft3D Config File.");
                return;
            }
            destFileExt = config.getRstNcFileSubcript();
        }
        // A single state file goes to tri-rst.<initialConditionsId or runId><ext>, e.g.
        // "tri-rst.run1.rst", and is also copied to the first output state file. With several,
        // each is named after its own base name and none is copied to output.
        if (stateFiles.length == 1) {
            String initialConditionsId = config.getInitialConditionsId();
            if (initialConditionsId == null) {
                initialConditionsId = config.getRunId();
            }
            final File destFile = new File(config.getWorkDir(), "tri-rst." + initialConditionsId + destFileExt);
            try {
                FileUtils.copy(stateFiles[0], destFile);

                // COPY THE FILE FOR OUPUT STATE
                final File[] outfiles = config.getOutputStateFiles();
                final File source = stateFiles[0];
                final File destination = outfiles[0];
                // Avoids copying a file onto itself when input and output state file are the same.
                if (!source.equals(destination)) {
                    FileUtils.copy(source, destination);
                }
            } catch (IOException e) {
                Delft3DUtils.setErrorMessage("Error copying state file:" + ExceptionUtils.getMessage(e));
            }
        } else {
            for (int i = 0; i < stateFiles.length; i++) {
                final String fileName = FileUtils.getNameWithoutExt(stateFiles[i]);
                final File destFile = new File(config.getWorkDir(), "tri-rst." + fileName + destFileExt);
                try {
                    FileUtils.copy(stateFiles[i], destFile);
                } catch (IOException e) {
                    Delft3DUtils.setErrorMessage("Error copying state file:" + ExceptionUtils.getMessage(e));
                }
            }
        }
    }

    /**
     * Adds a substitution for every $(FLOW_MAPSTACK:...) token in tplFile, matched
     * case-insensitively anywhere in a line.
     */
    private String[] addMapstacks(String[] substitutions, final File tplFile) {
        // Appends to the stacks found by earlier calls; getSubstitutions resets them first.
        BufferedReader reader;
        try {
            reader = new BufferedReader(new FileReader(tplFile));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().toUpperCase().indexOf("$(FLOW_MAPSTACK") >= 0) {
                        // Takes the text between the line's first ':' and first ')'. E.g.
                        // $(FLOW_MAPSTACK: wind,"rotated") gives wind,"rotated", whose name part
                        // wind becomes "#wind.dat#" for structured grids and "wind.dat" for
                        // flexible mesh.
                        final String nameVarFull = line.substring(line.indexOf(':') + 1, line.indexOf(')')).trim();
                        String nameVar = nameVarFull;
                        if (nameVarFull.indexOf(',') >= 0 ){
                            nameVar = nameVarFull.substring(0,nameVarFull.indexOf(','));
                        }
                        if(!isFlexMesh){
                           substitutions = Delft3DUtils.addSub(substitutions, "$(FLOW_MAPSTACK: *" + nameVarFull + " *)", "#" + nameVar + ".dat#");
                        }
                        else{
                           substitutions = Delft3DUtils.addSub(substitutions, "$(FLOW_MAPSTACK: *" + nameVarFull + " *)", nameVar + ".dat");
                        }
                        // The full text, quoted part included, is kept for
                        // writeFieldFileOldFormat.
                        mapFiles = Delft3DUtils.addElem(mapFiles, nameVarFull);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            Delft3DUtils.setErrorMessage("Error reading template MDF file:" + ExceptionUtils.getMessage(e));
        }
        return substitutions;
     }
}
