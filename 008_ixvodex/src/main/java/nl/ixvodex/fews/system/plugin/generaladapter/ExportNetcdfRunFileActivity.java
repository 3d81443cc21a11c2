/*
 * Writes a NetCDF run file that tells an external model what to do: time0, the run period start
 * and end, the log level, the working directory, the files the other adapter activities write or
 * read, and configured properties. run follows the two-phase NetcdfFileWriteable protocol, which
 * imposes the order of calls: every dimension and variable is defined first, create() switches the
 * file to data mode, and only then are values written. The add helpers return the path lists they
 * defined variables for, and run passes those same lists to writeFilePaths, so a variable is
 * written only when it was defined. All paths are stored relative to the export file's directory.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.ixvodex.fews.castor.ExportNetcdfRunFileActivityComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.netcdf.NetcdfUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.ArrayChar;
import ucar.ma2.ArrayDouble;
import ucar.ma2.ArrayObject;
import ucar.ma2.DataType;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.units.DateUnit;

public class ExportNetcdfRunFileActivity
extends ExportActivity {
    private static final Logger log = LogManager.getLogger();
    private static final String START_TIME_VARIABLE_NAME = "start_time";
    private static final String END_TIME_VARIABLE_NAME = "end_time";
    private static final String TIME0_VARIABLE_NAME = "time0";
    private static final String WORK_DIR_VARIABLE_NAME = "work_dir";
    private static final String INPUT_TIME_SERIES_XML_FILES_VARIABLE_NAME = "input_time_series_xml_files";
    private static final String INPUT_NETCDF_FILES_VARIABLE_NAME = "input_netcdf_files";
    private static final String OUTPUT_NETCDF_FILES_VARIABLE_NAME = "output_netcdf_files";
    private static final String INPUT_STATE_FILES_VARIABLE_NAME = "input_state_files";
    private static final String OUTPUT_STATE_FILES_VARIABLE_NAME = "output_state_files";
    private static final String PROPERTIES_VARIABLE_NAME = "properties";
    private static final String LOG_LEVEL_VARIABLE_NAME = "log_level";
    private static final String OUTPUT_NETCDF_FILE_COUNT_DIMENSION_NAME = "output_netcdf_file_count";
    private static final String INPUT_NETCDF_FILE_COUNT_DIMENSION_NAME = "input_netcdf_file_count";
    private static final String INPUT_TIME_SERIES_XML_FILE_COUNT_DIMENSION_NAME = "input_time_series_xml_file_count";
    private static final String OUTPUT_STATE_FILE_COUNT_DIMENSION_NAME = "output_state_file_count";
    private static final String INPUT_STATE_FILE_COUNT_DIMENSION_NAME = "input_state_file_count";
    private static final String PATH_LENGTH_DIMENSION_NAME = "path_length";
    /**
     * Width of every path character variable; all path lists and work_dir share this one
     * dimension.
     */
    private static final int PATH_LENGTH_DIMENSION_SIZE = 255;
    private static final String LOG_LEVEL_CHAR_LENGTH_DIMENSION_NAME = "log_level_char_length";
    /**
     * Width of the log_level character variable, filled from the name of the logger's level.
     */
    private static final int LOG_LEVEL_CHAR_LENGTH_DIMENSION_SIZE = 5;
    private final String exportFileName;
    /**
     * Read from configuration once; addProperties turns each entry into an attribute of the
     * properties variable.
     */
    private final Properties properties;

    public ExportNetcdfRunFileActivity(final ExportNetcdfRunFileActivityComplexType c,
                                       final GeneralAdapter generalAdapter)
        throws Exception {
        super(c.getDescription(),
            generalAdapter);

        this.exportFileName = c.getExportFile();
        this.properties = CastorUtils.createPropertiesFromCastor(c.getProperties(),
            generalAdapter.getConfigFile().getShortUrl());
    }

    /**
     * Definitions must all come before netcdf.create() and all writes after it; adding a dimension
     * or variable after create, or writing before it, breaks this order.
     */
    public void run()
        throws Exception {
        final GeneralAdapter generalAdapter = getGeneralAdapter();
        final File exportFile = getExportFile();
        final Path workingDir = exportFile.getParentFile().toPath();

        generalAdapter.ensureDirExists(exportFile.getParentFile());
        NetcdfUtils.validateNetcdfFileLength(exportFile.getCanonicalPath());
        // The false argument turns off prefilling variables with fill values, since every defined
        // variable is written below.
        final NetcdfFileWriteable netcdf = NetcdfFileWriteable.createNew(exportFile.getPath(),
            false);
        try {
            addGlobalAttributes(generalAdapter,
                netcdf,
                exportFile.toPath());

            // time0 is shifted by the external time shift; with a shift of one hour a time0 of
            // 12:00 is written as 13:00.
            final long time0InMillis = getGeneralAdapter().getTaskRunDescriptor().getTime0()
                + getGeneralAdapter().getExternalTimeShift();
            final String times0Unit = NetcdfUtils.createTimeUnitString(getGeneralAdapter().getTimeZone(),
                time0InMillis);

            NetcdfUtils.createScalarTimeVariable(netcdf,
                times0Unit,
                TIME0_VARIABLE_NAME);

            // The run period is in unshifted times, like the unshifted time0 it falls back on, and
            // the external time shift is added to its start and end.
            final Period runPeriod = GeneralAdapterUtils.determineRunPeriod(getGeneralAdapter(),
                getGeneralAdapter().getTaskRunDescriptor().getTime0());
            final long startTimeInMillis = runPeriod.getStartTime() + getGeneralAdapter().getExternalTimeShift();
            final long endTimeInMillis = runPeriod.getEndTime() + getGeneralAdapter().getExternalTimeShift();

            // One unit string, built from the shifted start time, serves both start_time and
            // end_time, so both values share the same reference.
            final String timesUnit = NetcdfUtils.createTimeUnitString(getGeneralAdapter().getTimeZone(),
                startTimeInMillis);

            NetcdfUtils.createScalarTimeVariable(netcdf,
                timesUnit,
                START_TIME_VARIABLE_NAME);
            NetcdfUtils.createScalarTimeVariable(netcdf,
                timesUnit,
                END_TIME_VARIABLE_NAME);
            createLogLevelVariable(netcdf);

            // Defined once and passed to every helper that adds a path variable, so all path
            // variables have the same width.
            final Dimension pathLengthDimension = netcdf.addDimension(PATH_LENGTH_DIMENSION_NAME,
                PATH_LENGTH_DIMENSION_SIZE);
            addWorkDir(netcdf,
                pathLengthDimension);

            // Each helper scans the adapter's activities and defines a count dimension and
            // variable only for a non-empty list.
            final List<String> netCdfFiles = addExportNetcdfFiles(netcdf,
                pathLengthDimension,
                workingDir);
            final List<String> timeSeriesXmlFiles = addExportTimeSeriesXmlFiles(netcdf,
                pathLengthDimension,
                workingDir);
            // Files written by export state activities end up under input_state_files, and state
            // files read by import state activities under output_state_files; the NetCDF files of
            // import activities likewise go under output_netcdf_files.
            final List<String> stateFilesWritten = addExportStateFiles(netcdf,
                pathLengthDimension,
                getGeneralAdapter(),
                workingDir);
            final List<String> stateFilesRead = addImportStateFiles(netcdf,
                pathLengthDimension,
                getGeneralAdapter(),
                workingDir);
            final List<String> netCdfInputFiles = addImportNetcdfFiles(netcdf,
                pathLengthDimension,
                workingDir);

            addProperties(netcdf);

            // Leaves define mode; from here on only data can be written.
            netcdf.create();

            final DateUnit startTimeUnit = new DateUnit(timesUnit);
            writeTime(netcdf,
                START_TIME_VARIABLE_NAME,
                startTimeInMillis,
                startTimeUnit);
            writeTime(netcdf,
                END_TIME_VARIABLE_NAME,
                endTimeInMillis,
                startTimeUnit);
            writeTime(netcdf,
                TIME0_VARIABLE_NAME,
                time0InMillis,
                new DateUnit(times0Unit));
            // The level written is that of this class's own logger, not a configured value.
            writeLogLevel(netcdf,
                ExportNetcdfRunFileActivity.log.getLevel());
            writeWorkDir(netcdf,
                generalAdapter.getWorkDir(),
                workingDir);
            // writeFilePaths returns at once on an empty list, matching the helpers that then
            // defined no variable for it.
            writeFilePaths(netcdf,
                INPUT_NETCDF_FILES_VARIABLE_NAME,
                netCdfFiles);
            writeFilePaths(netcdf,
                INPUT_TIME_SERIES_XML_FILES_VARIABLE_NAME,
                timeSeriesXmlFiles);
            writeFilePaths(netcdf,
                INPUT_STATE_FILES_VARIABLE_NAME,
                stateFilesWritten);
            writeFilePaths(netcdf,
                OUTPUT_STATE_FILES_VARIABLE_NAME,
                stateFilesRead);
            writeFilePaths(netcdf,
                OUTPUT_NETCDF_FILES_VARIABLE_NAME,
                netCdfInputFiles);

            writeProperties(netcdf);
        } finally {
            // Closing in finally releases the file even when a definition or write throws.
            netcdf.close();
        }
    }

    /**
     * Stores the level name in the fixed-width log_level character variable defined by
     * createLogLevelVariable.
     */
    private static void writeLogLevel(final NetcdfFileWriteable file,
                                      final Level logLevel)
        throws IOException, InvalidRangeException {
        final ArrayChar.D1 logLevelArr = new ArrayChar.D1(LOG_LEVEL_CHAR_LENGTH_DIMENSION_SIZE);
        logLevelArr.setString(logLevel.toString());
        file.write(LOG_LEVEL_VARIABLE_NAME,
            logLevelArr);
    }

    /**
     * Defines log_level as a one-dimensional char variable over its own dimension of width 5.
     */
    private static void createLogLevelVariable(final NetcdfFileWriteable netcdf) {
        final Dimension logLevelCharLength = netcdf.addDimension(LOG_LEVEL_CHAR_LENGTH_DIMENSION_NAME,
            LOG_LEVEL_CHAR_LENGTH_DIMENSION_SIZE);
        final List<Dimension> filesDimensions = new ArrayList<>();
        filesDimensions.add(logLevelCharLength);

        netcdf.addVariable(LOG_LEVEL_VARIABLE_NAME,
            DataType.CHAR,
            filesDimensions);
    }

    /**
     * Defines work_dir over the shared path-length dimension; writeWorkDir fills it after create.
     */
    private static void addWorkDir(final NetcdfFileWriteable netcdf,
                                   final Dimension pathLengthDimension) {
        final List<Dimension> workDirDimensions = new ArrayList<>();
        workDirDimensions.add(pathLengthDimension);

        netcdf.addVariable(WORK_DIR_VARIABLE_NAME,
            DataType.CHAR,
            workDirDimensions);
    }

    /**
     * The history attribute records the current time, formatted in the adapter's time zone, and
     * the absolute export path; FEWS version attributes are added after the fixed ones.
     */
    private static void addGlobalAttributes(final GeneralAdapter generalAdapter,
                                            final NetcdfFileWriteable netcdf,
                                            final Path exportPath) {
        final SimpleDateFormat historyDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        historyDateFormat.setTimeZone(generalAdapter.getTimeZone());
        final String creationTimeInfo = historyDateFormat.format(new Date(System.currentTimeMillis()));

        netcdf.addGlobalAttribute("title",
            "Run file");
        netcdf.addGlobalAttribute("institution",
            "Example Institute");
        netcdf.addGlobalAttribute("source",
            "Run file from Delft-FEWS");
        netcdf.addGlobalAttribute("history",
            creationTimeInfo + ": exported from Delft-FEWS to " + exportPath.toAbsolutePath());
        netcdf.addGlobalAttribute("references",
            "http://www.hydro-forecast.example");

        NetcdfUtils.addFEWSVersionInfoAttributes(netcdf);
    }


    /**
     * Defines properties as a scalar char variable (empty dimension list) whose attributes carry
     * the configured key/value pairs; this happens in define mode, since attributes cannot be
     * added after create.
     */
    private void addProperties(final NetcdfFileWriteable netcdf) {
        final GeneralAdapter generalAdapter = getGeneralAdapter();

        final List<Dimension> propertiesDimensions = new ArrayList<>();
        netcdf.addVariable(PROPERTIES_VARIABLE_NAME,
            DataType.CHAR,
            propertiesDimensions);

        for (int i = 0, size = properties.size(); i < size; i++) {
            final String key = properties.getKey(i);
            // Strings have their tags resolved first and booleans are stored as the strings true
            // or false; a date-time property aborts the whole run with an exception.
            switch (properties.getType(i)) {
                case STRING:
                    netcdf.addVariableAttribute(PROPERTIES_VARIABLE_NAME,
                        key,
                        generalAdapter.resolveTags(properties.getString(i)));
                    break;
                case INT:
                    netcdf.addVariableAttribute(PROPERTIES_VARIABLE_NAME,
                        key,
                        properties.getInt(i));
                    break;
                case FLOAT:
                    netcdf.addVariableAttribute(PROPERTIES_VARIABLE_NAME,
                        key,
                        properties.getFloat(i));
                    break;
                case DOUBLE:
                    netcdf.addVariableAttribute(PROPERTIES_VARIABLE_NAME,
                        key,
                        properties.getDouble(i));
                    break;
                case BOOLEAN:
                    netcdf.addVariableAttribute(PROPERTIES_VARIABLE_NAME,
                        key,
                        Boolean.toString(properties.getBool(i)));
                    break;
                case DATE_TIME:
                    throw new UnsupportedOperationException("Date time property not supported for ExportNetcdfRunFileActivity");
                default:
                    throw new RuntimeException("unknown switch");
            }
        }
    }

    /**
     * The scalar properties variable only carries attributes, so a single space is written to give
     * it a value.
     */
    private static void writeProperties(final NetcdfFileWriteable netcdf)
        throws IOException, InvalidRangeException {
        final ArrayChar.D0 properties = new ArrayChar.D0();
        properties.set(' ');
        netcdf.write(PROPERTIES_VARIABLE_NAME,
            properties);
    }

    /**
     * Writes the adapter's work directory relative to the export directory; for an export
     * directory /run/model and work directory /run the stored value is "..", and when both are the
     * same the empty relative path is replaced by ".".
     */
    private static void writeWorkDir(final NetcdfFileWriteable netcdf,
                                     final File workDir,
                                     final Path exportPath)
        throws IOException, InvalidRangeException {
        final String netcdfWorkDir = exportPath.relativize(workDir.toPath()).toString();
        Array dataToWrite;
        if (netcdfWorkDir.isEmpty()) {
            ArrayChar.D1 workingArray = new ArrayChar.D1(PATH_LENGTH_DIMENSION_SIZE);
            workingArray.setString(".");
            dataToWrite = workingArray;
            if (log.isDebugEnabled()) {
                log.debug("working dir empty, setting to '.'");
            }
        } else {
            ArrayChar.D1 workingArray = new ArrayChar.D1(PATH_LENGTH_DIMENSION_SIZE);
            workingArray.setString(netcdfWorkDir);
            dataToWrite = workingArray;
            if (log.isDebugEnabled()) {
                log.debug("working dir " + netcdfWorkDir);
            }
        }
        netcdf.write(WORK_DIR_VARIABLE_NAME,
            dataToWrite);
    }

    /**
     * makeValue expresses the instant as a number in the given unit, and that number is stored in
     * the scalar double variable.
     */
    private static void writeTime(final NetcdfFileWriteable netcdf,
                                  final String timeVariableName,
                                  final long time,
                                  final DateUnit timeUnit)
        throws Exception {
        final double timeValue = timeUnit.makeValue(new Date(time));

        ArrayDouble.D0 timeArr = new ArrayDouble.D0();
        timeArr.set(timeValue);
        netcdf.write(timeVariableName,
            timeArr);
    }

    /**
     * Writes the paths as string data into the two-dimensional char variable defined for them; the
     * list order is the order of the activities that produced it.
     */
    private static void writeFilePaths(final NetcdfFileWriteable netcdf,
                                       final String filesVariableName,
                                       final List<String> filesList)
        throws IOException, InvalidRangeException {
        if (filesList.isEmpty()) {
            return;
        }

        ArrayObject.D1 stateFilesArr = new ArrayObject.D1(String.class,
            filesList.size());
        for (int i = 0; i < filesList.size(); i++) {
            final String stateFileName = filesList.get(i);
            stateFilesArr.setObject(i,
                stateFileName);
        }
        netcdf.writeStringData(filesVariableName,
            stateFilesArr);
    }

    /**
     * Collects the import files of ImportNetcdfActivity instances relative to the export
     * directory; when at least one is found, a count dimension of that size and the
     * output_netcdf_files variable are defined.
     */
    private List<String> addImportNetcdfFiles(final NetcdfFileWriteable netcdf,
                                                final Dimension pathLengthDimension,
                                                final Path exportPath) {
        final List<ImportActivity> importActivities = getGeneralAdapter().getImportActivities();
        final List<String> netcdfImportFiles = new ArrayList<>();
        if (importActivities.isEmpty()) {
            return netcdfImportFiles;
        }
        final int nrActivities = importActivities.size();
        for (int i = 0; i < nrActivities; i++) {
            final ImportActivity importActivity = importActivities.get(i);
            if (importActivity instanceof ImportNetcdfActivity) {
                String filePathString = exportPath.relativize(importActivity.getImportFile().toPath()).toString();
                // An import file in the export directory itself relativizes to an empty string,
                // which is stored as ".".
                if (filePathString.isEmpty()) {
                    filePathString = ".";
                    netcdfImportFiles.add(filePathString);
                } else {
                    netcdfImportFiles.add(filePathString);
                }
            }
        }

        // No dimension or variable is defined for an empty list, and run then skips writing it.
        if (netcdfImportFiles.isEmpty()) {
            return netcdfImportFiles;
        }


        final List<Dimension> filesDimensions = new ArrayList<>();
        final Dimension filesCountDimension = netcdf.addDimension(ExportNetcdfRunFileActivity.OUTPUT_NETCDF_FILE_COUNT_DIMENSION_NAME,
            netcdfImportFiles.size());
        filesDimensions.add(filesCountDimension);
        filesDimensions.add(pathLengthDimension);
        netcdf.addVariable(OUTPUT_NETCDF_FILES_VARIABLE_NAME,
            DataType.CHAR,
            filesDimensions);


        return netcdfImportFiles;
    }

    /**
     * Collects the export files of ExportNetcdfActivity instances, this run-file activity excluded
     * by type, and defines input_netcdf_files over a count dimension of that size.
     */
    private List<String> addExportNetcdfFiles(final NetcdfFileWriteable netcdf,
                                              final Dimension pathLengthDimension,
                                              final Path exportPath) {
        final List<ExportActivity> exportActivities = getGeneralAdapter().getExportActivities();
        final List<String> netcdfExportFiles = new ArrayList<>();
        if (exportActivities.isEmpty()) {
            return netcdfExportFiles;
        }
        final int nrActivities = exportActivities.size();
        for (int i = 0; i < nrActivities; i++) {
            final ExportActivity exportActivity = exportActivities.get(i);
            if (exportActivity instanceof ExportNetcdfActivity) {
                netcdfExportFiles.add(exportPath.relativize(exportActivity.getExportFile().toPath()).toString());
            }
        }

        if (netcdfExportFiles.isEmpty()) {
            return netcdfExportFiles;
        }


        final List<Dimension> filesDimensions = new ArrayList<>();
        final Dimension filesCountDimension = netcdf.addDimension(ExportNetcdfRunFileActivity.INPUT_NETCDF_FILE_COUNT_DIMENSION_NAME,
            netcdfExportFiles.size());
        filesDimensions.add(filesCountDimension);
        filesDimensions.add(pathLengthDimension);
        netcdf.addVariable(INPUT_NETCDF_FILES_VARIABLE_NAME,
            DataType.CHAR,
            filesDimensions);


        return netcdfExportFiles;
    }

    /**
     * Same scan for ExportTimeSeriesActivity instances, defining input_time_series_xml_files when
     * any are found.
     */
    private List<String> addExportTimeSeriesXmlFiles(final NetcdfFileWriteable netcdf,
                                                     final Dimension pathLengthDimension,
                                                     final Path exportPath) {
        final List<ExportActivity> exportActivities = getGeneralAdapter().getExportActivities();
        final List<String> timeSeriesXmlExportFiles = new ArrayList<>();
        if (exportActivities.isEmpty()) {
            return timeSeriesXmlExportFiles;
        }
        final int nrActivities = exportActivities.size();
        for (int i = 0; i < nrActivities; i++) {
            final ExportActivity exportActivity = exportActivities.get(i);
            if (exportActivity instanceof ExportTimeSeriesActivity) {
                timeSeriesXmlExportFiles.add(exportPath.relativize(exportActivity.getExportFile().toPath()).toString());
            }
        }

        if (timeSeriesXmlExportFiles.isEmpty()) {
            return timeSeriesXmlExportFiles;
        }


        final List<Dimension> filesDimensions = new ArrayList<>();
        final Dimension filesCountDimension = netcdf.addDimension(ExportNetcdfRunFileActivity.INPUT_TIME_SERIES_XML_FILE_COUNT_DIMENSION_NAME,
            timeSeriesXmlExportFiles.size());
        filesDimensions.add(filesCountDimension);
        filesDimensions.add(pathLengthDimension);
        netcdf.addVariable(INPUT_TIME_SERIES_XML_FILES_VARIABLE_NAME,
            DataType.CHAR,
            filesDimensions);


        return timeSeriesXmlExportFiles;
    }

    /**
     * Lists every state file of each ExportStateActivity, so one activity can add several entries;
     * count dimension and variable exist only when the list is non-empty.
     */
    private static List<String> addExportStateFiles(final NetcdfFileWriteable netcdf,
                                                    final Dimension pathLengthDimension,
                                                    final GeneralAdapter generalAdapter,
                                                    final Path exportPath) {
        final List<String> inputStatesList = new ArrayList<>();
        for (GeneralAdapterRunnable runnable : generalAdapter.getExportActivities()) {
            if (runnable instanceof ExportStateActivity) {
                final File[] stateFiles = ((ExportStateActivity)runnable).getExportStateFiles();
                for (File stateFile : stateFiles) {
                    inputStatesList.add(exportPath.relativize(stateFile.toPath()).toString());
                }
            }
        }
        if (!inputStatesList.isEmpty()) {
            final List<Dimension> stateFilesDimensions = new ArrayList<>();
            final Dimension fileCountDimension = netcdf.addDimension(INPUT_STATE_FILE_COUNT_DIMENSION_NAME,
                inputStatesList.size());
            stateFilesDimensions.add(fileCountDimension);
            stateFilesDimensions.add(pathLengthDimension);
            netcdf.addVariable(INPUT_STATE_FILES_VARIABLE_NAME,
                DataType.CHAR,
                stateFilesDimensions);
        }
        return inputStatesList;
    }

    /**
     * Only ImportStateActivity instances contribute, and each may add several state files.
     */
    private static List<String> addImportStateFiles(final NetcdfFileWriteable netcdf,
                                                    final Dimension pathLengthDimension,
                                                    final GeneralAdapter generalAdapter,
                                                    final Path exportPath)
        throws Exception {
        final List<String> outputStatesList = new ArrayList<>();
        for (GeneralAdapterRunnable runnable : generalAdapter.getImportActivities()) {
            if (!(runnable instanceof ImportStateActivity)) continue;
            // Activities that have an import file set add nothing; only those without one have
            // their state files listed.
            if (((ImportStateActivity)runnable).getImportFile() == null) {
                final File[] stateFiles = ((ImportStateActivity)runnable).getImportStateFiles();
                for (File stateFile : stateFiles) {
                    outputStatesList.add(exportPath.relativize(stateFile.toPath()).toString());
                }
            }
        }
        if (!outputStatesList.isEmpty()) {
            final List<Dimension> stateFilesDimensions = new ArrayList<>();
            final Dimension fileCountDimension = netcdf.addDimension(OUTPUT_STATE_FILE_COUNT_DIMENSION_NAME,
                outputStatesList.size());
            stateFilesDimensions.add(fileCountDimension);
            stateFilesDimensions.add(pathLengthDimension);
            netcdf.addVariable(OUTPUT_STATE_FILES_VARIABLE_NAME,
                DataType.CHAR,
                stateFilesDimensions);
        }
        return outputStatesList;
    }


    /**
     * True when the configured file name contains the ensemble member index tag, so each member
     * gets its own run file.
     */
    public boolean isRunEnsembleMemberLoopRequired() {
        return getGeneralAdapter().exportFileContainsEnsembleMemberIndexTag(exportFileName);
    }

    @Override
    public File getExportFile() {
        return getGeneralAdapter().resolveExportFile(exportFileName);
    }

    public FileType getExportFileType() {
        return FileType.RUN_FILE;
    }

    @Override
    public String toString() {
        List<Object> buf = new ArrayList<Object>(4);
        buf.add("ExportNetcdfRunFileActivity:");
        buf.add(getExportFile());
        buf.add(super.toString());
        return TextUtils.join(buf,
            ' ');
    }
}
