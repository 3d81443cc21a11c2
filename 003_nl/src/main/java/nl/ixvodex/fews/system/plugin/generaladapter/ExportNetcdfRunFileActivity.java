/*
 * Writes a NetCDF run file that tells an external model what to do: the reference time, the run
 * start and end times, the current log level, the work directory, and the paths of the files the
 * adapter's export activities write and its import activities expect back, plus configured
 * properties as attributes. The constructor reads the configuration and looks up location
 * attributes at the task run's time0. run() follows NetCDF's two phases: the add and create
 * helpers first define dimensions, variables and attributes, file.create() closes define mode, and
 * the write helpers then fill in the data. The path lists returned by the add helpers carry the
 * values from the first phase to the second.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import nl.ixvodex.fews.castor.ExportNetcdfRunFileActivityComplexType;
import nl.ixvodex.fews.castor.LocationAttributePropertyComplexType;
import nl.ixvodex.fews.castor.PropertiesWithLocationAttributesComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.netcdf.NetcdfUtils;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ucar.ma2.ArrayChar;
import ucar.ma2.ArrayDouble;
import ucar.ma2.ArrayObject;
import ucar.ma2.DataType;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.units.DateUnit;

/**
 * Export activity whose output is the run file itself; the files of the adapter's other activities
 * appear in it as paths relative to the run file's own directory.
 */
public class ExportNetcdfRunFileActivity extends ExportActivity {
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
     * Fixed character width shared by work_dir and every file-list variable, so each path is
     * stored in a row of this many chars.
     */
    private static final int PATH_LENGTH_DIMENSION_SIZE = 255;

    private static final String LOG_LEVEL_CHAR_LENGTH_DIMENSION_NAME = "log_level_char_length";
    /**
     * Wide enough for the standard log level names, the longest of which have five characters,
     * such as DEBUG or ERROR.
     */
    private static final int LOG_LEVEL_CHAR_LENGTH_DIMENSION_SIZE = 5;

    private final String exportFileName;
    private final Properties properties;
    private final LocationAttributePropertyComplexType[] locationAttributeProperties;
    /**
     * Stays null when no location attributes are configured; otherwise indexed in parallel with
     * locationAttributeProperties and attributeDefs.
     */
    private Attributes[] attributes = null;
    private AttributeDef[] attributeDefs;

    /**
     * Location attribute values and their definitions are resolved here, once, at the task run's
     * time0, so an unknown attribute id fails with a configuration error before any run file is
     * written.
     */
    public ExportNetcdfRunFileActivity(final ExportNetcdfRunFileActivityComplexType activityConfig,
            final GeneralAdapter generalAdapter) throws Exception {
        super(activityConfig.getDescription(), generalAdapter);
        this.exportFileName = activityConfig.getExportFile();
        final PropertiesWithLocationAttributesComplexType propertiesCastor = activityConfig.getProperties();
        // Without a properties element the activity writes no properties, and no location
        // attributes either.
        if (propertiesCastor == null) {
            this.properties = Properties.NONE;
            this.locationAttributeProperties = null;
        } else {
            // Properties.NONE serves as the default set, and Function.identity() leaves the parsed
            // values unchanged.
            this.properties = CastorUtils.createPropertiesFromCastor(propertiesCastor.getPropertiesChoice(),
                    Properties.NONE, generalAdapter.getConfigFile(), Function.identity());
            this.locationAttributeProperties = propertiesCastor.getLocationAttribute();
            if (locationAttributeProperties == null) return;
            attributeDefs = new AttributeDef[locationAttributeProperties.length];
            this.attributes = new Attributes[locationAttributeProperties.length];
            for (int i = 0; i < locationAttributeProperties.length; i++) {
                this.attributes[i] = generalAdapter.getRegionConfig().getLocations()
                        .get(locationAttributeProperties[i].getLocationId())
                        .getAttributes(generalAdapter.getTaskRunDescriptor().getTime0());
                final String attributeId = locationAttributeProperties[i].getAttributeId();
                attributeDefs[i] = generalAdapter.getRegionConfig().getAttributeDefs().get(attributeId);
                // A missing definition is reported against the configuration file.
                if (attributeDefs[i] == null)
                    throw generalAdapter.getConfigFile().error("No attribute found with id %s", attributeId);
            }
        }
    }

    @Override
    public void run() throws Exception {
        final GeneralAdapter generalAdapter = getGeneralAdapter();
        final File exportFile = getExportFile();
        // Every path in the run file is made relative to this directory, so a model that reads the
        // file can resolve the paths from the file's own location.
        final Path baseDirectory = exportFile.getParentFile().toPath();
        generalAdapter.ensureDirExists(exportFile.getParentFile());
        NetcdfUtils.validateNetcdfFileLength(exportFile.getCanonicalPath());
        // Java closes resources in reverse order, so the NetCDF file is closed before the write
        // lock is released.
        try (AutoLock lock = NetcdfUtils.NC4_WRITE_LOCK.lock();
                NetcdfFileWriteable file = NetcdfFileWriteable.createNew(exportFile.getPath(), false)) {
            // Receives the run file's own path, which is what the history attribute records.
            addGlobalAttributes(generalAdapter, file, exportFile.toPath());

            // The external time shift moves time0 into the model's time frame; the unit string is
            // built from this same shifted time0 that writeTime later stores.
            final long time0 = getGeneralAdapter().getTaskRunDescriptor().getTime0()
                    + getGeneralAdapter().getExternalTimeShift();
            final String reftimeTimeUnitStr = NetcdfUtils.createTimeUnitString(getGeneralAdapter().getTimeZone(), time0);
            NetcdfUtils.createScalarTimeVariable(file, reftimeTimeUnitStr, TIME0_VARIABLE_NAME);

            // The run period comes from the unshifted time0, and the shift is then applied to both
            // ends so they match the shifted time0.
            final Period period = GeneralAdapterUtils.determineRunPeriod(getGeneralAdapter(),
                    getGeneralAdapter().getTaskRunDescriptor().getTime0());
            final long startTime = period.getStartTime() + getGeneralAdapter().getExternalTimeShift();
            final long endTime = period.getEndTime() + getGeneralAdapter().getExternalTimeShift();

            // Start and end share a single unit derived from the shifted start time, so the two
            // values are directly comparable.
            final String timeUnitStr = NetcdfUtils.createTimeUnitString(getGeneralAdapter().getTimeZone(), startTime);
            NetcdfUtils.createScalarTimeVariable(file, timeUnitStr, START_TIME_VARIABLE_NAME);
            NetcdfUtils.createScalarTimeVariable(file, timeUnitStr, END_TIME_VARIABLE_NAME);

            createLogLevelVariable(file);
            // Created once and passed to every path helper, so all path variables share one
            // path_length dimension.
            final Dimension pathCharLength = file.addDimension(PATH_LENGTH_DIMENSION_NAME, PATH_LENGTH_DIMENSION_SIZE);

            addWorkDir(file, pathCharLength);
            // Each helper adds its count dimension and variable only when it finds at least one
            // file, and it always returns its list so the matching writeFilePaths call below can
            // fill the variable after create().
            final List<String> inputNetcdfFiles = addExportNetcdfFiles(file, pathCharLength, baseDirectory);
            final List<String> inputTimeSeriesXmlFiles = addExportTimeSeriesXmlFiles(file, pathCharLength,
                    baseDirectory);
            final List<String> inputStateFiles = addExportStateFiles(file, pathCharLength, getGeneralAdapter(),
                    baseDirectory);
            final List<String> outputStateFiles = addImportStateFiles(file, pathCharLength, getGeneralAdapter(),
                    baseDirectory);
            final List<String> outputNetcdfFiles = addImportNetcdfFiles(file, pathCharLength, baseDirectory);

            addProperties(file);

            // Ends define mode: every dimension, variable and attribute must be added before this
            // call, and all data is written after it.
            file.create();

            // Parsed from the same unit strings given to the time variables, so the stored numbers
            // agree with the units the variables declare.
            final DateUnit dateUnit = new DateUnit(timeUnitStr);
            writeTime(file, START_TIME_VARIABLE_NAME, startTime, dateUnit);
            writeTime(file, END_TIME_VARIABLE_NAME, endTime, dateUnit);
            final DateUnit refTimeUnit = new DateUnit(reftimeTimeUnitStr);
            writeTime(file, TIME0_VARIABLE_NAME, time0, refTimeUnit);
            // Stores the level of this class's logger, which lets the model follow the adapter's
            // current verbosity.
            writeLogLevel(file, log.getLevel());
            writeWorkDir(file, generalAdapter.getWorkDir(), baseDirectory);
            writeFilePaths(file, INPUT_NETCDF_FILES_VARIABLE_NAME, inputNetcdfFiles);
            writeFilePaths(file, INPUT_TIME_SERIES_XML_FILES_VARIABLE_NAME, inputTimeSeriesXmlFiles);
            writeFilePaths(file, INPUT_STATE_FILES_VARIABLE_NAME, inputStateFiles);
            writeFilePaths(file, OUTPUT_STATE_FILES_VARIABLE_NAME, outputStateFiles);
            writeFilePaths(file, OUTPUT_NETCDF_FILES_VARIABLE_NAME, outputNetcdfFiles);
            writeProperties(file);
        }
    }

    /**
     * Stores the level's name in a fixed-width char array sized by the log_level_char_length
     * dimension.
     */
    private static void writeLogLevel(final NetcdfFileWriteable file, final Level level)
            throws IOException, InvalidRangeException {
        final ArrayChar.D1 logLevel = new ArrayChar.D1(LOG_LEVEL_CHAR_LENGTH_DIMENSION_SIZE);
        logLevel.setString(level.toString());
        file.write(LOG_LEVEL_VARIABLE_NAME, logLevel);
    }

    /**
     * Defines log_level as a one-dimensional char variable over its own length dimension; it has
     * to exist before create() so that writeLogLevel can fill it.
     */
    private static void createLogLevelVariable(final NetcdfFileWriteable file) {
        final Dimension charLength = file.addDimension(LOG_LEVEL_CHAR_LENGTH_DIMENSION_NAME,
                LOG_LEVEL_CHAR_LENGTH_DIMENSION_SIZE);
        final ArrayList<Dimension> dims = new ArrayList<>();
        dims.add(charLength);
        file.addVariable(LOG_LEVEL_VARIABLE_NAME, DataType.CHAR, dims);
    }

    /**
     * Defines work_dir as a single row of path_length chars; writeWorkDir fills it after create().
     */
    private static void addWorkDir(final NetcdfFileWriteable file, final Dimension pathCharLength) {
        final List<Dimension> dims = new ArrayList<>();
        dims.add(pathCharLength);
        file.addVariable(WORK_DIR_VARIABLE_NAME, DataType.CHAR, dims);
    }

    /**
     * The history attribute joins a UTC timestamp in the pattern below with the absolute path of
     * the run file being written.
     */
    private static void addGlobalAttributes(final GeneralAdapter generalAdapter, final NetcdfFileWriteable file,
            final Path basePath) {
        //add the global attributes information
        final String pattern = "yyyy-MM-dd HH:mm:ss z";
        FastDateFormat timestampDateFormat = FastDateFormat.getInstance(pattern, TimeZoneUtils.GMT, Locale.US, null);
        String dateFormattedUtc = timestampDateFormat.format(System.currentTimeMillis());

        file.addGlobalAttribute("title", "Run file");
        file.addGlobalAttribute("institution", "Example Institute");
        file.addGlobalAttribute("source", "Run file from Delft-FEWS");
        file.addGlobalAttribute("history", dateFormattedUtc + ": exported from Delft-FEWS to " + basePath.toAbsolutePath());
        file.addGlobalAttribute("references", "http://www.hydro-runs.example");
        NetcdfUtils.addFEWSVersionInfoAttributes(file);
    }

    /**
     * Properties have no data of their own here; each one becomes an attribute on a scalar char
     * variable named properties. String values first go through the adapter's tag resolution,
     * integer, float and double values keep their numeric type, booleans are stored as the text
     * true or false, and a date-time property aborts the export. Configured location attributes
     * are then added as string attributes under their configured keys.
     */
    private void addProperties(final NetcdfFileWriteable file) {
        final GeneralAdapter generalAdapter = getGeneralAdapter();
        final ArrayList<Dimension> emptyDims = new ArrayList<>();
        // An empty dimension list makes this a scalar variable, so it only carries attributes.
        file.addVariable(PROPERTIES_VARIABLE_NAME, DataType.CHAR, emptyDims);
        final int size = this.properties.size();
        for (int i = 0; i < size; i++) {
            final String key = this.properties.getKey(i);
            switch (this.properties.getType(i)) {
            case STRING:
                file.addVariableAttribute(PROPERTIES_VARIABLE_NAME, key, generalAdapter.resolveTags(this.properties.getString(i)));
                break;
            case DATE_TIME:
                throw new UnsupportedOperationException("Date time property not supported for ExportNetcdfRunFileActivity");
            case INT:
                file.addVariableAttribute(PROPERTIES_VARIABLE_NAME, key, this.properties.getInt(i));
                break;
            case FLOAT:
                file.addVariableAttribute(PROPERTIES_VARIABLE_NAME, key, this.properties.getFloat(i));
                break;
            case DOUBLE:
                file.addVariableAttribute(PROPERTIES_VARIABLE_NAME, key, this.properties.getDouble(i));
                break;
            case BOOLEAN:
                file.addVariableAttribute(PROPERTIES_VARIABLE_NAME, key, Boolean.toString(this.properties.getBool(i)));
                break;
            default:
                throw new RuntimeException("unknown switch");
            }
        }
        if (this.locationAttributeProperties == null) return;
        for (int i = 0; i < locationAttributeProperties.length; i++) {
            if (this.locationAttributeProperties[i] == null) return;
            // Reads the value resolved in the constructor as text for the current task run; a null
            // value adds no attribute.
            final String value = attributes[i].getText(getGeneralAdapter().getTaskRunDescriptor(), attributeDefs[i]);
            if (value != null) {
                file.addVariableAttribute(PROPERTIES_VARIABLE_NAME, locationAttributeProperties[i].getKey(), value);
            }
        }
    }

    /**
     * Writes one space into the scalar properties variable, since the useful content is in its
     * attributes.
     */
    private static void writeProperties(NetcdfFileWriteable file) throws IOException, InvalidRangeException {
        final ArrayChar.D0 data = new ArrayChar.D0();
        data.set(' ');
        file.write(PROPERTIES_VARIABLE_NAME, data);
    }

    /**
     * Stores the work directory relative to the run file's directory. For example, with base /a/b,
     * the work dir /a/b/work becomes "work" and /a becomes "..". When both are the same,
     * relativize returns an empty string, which is replaced by "." so the value still names a
     * directory.
     */
    private static void writeWorkDir(final NetcdfFileWriteable file, final File workDir, final Path basePath)
            throws IOException, InvalidRangeException {
        final Path workDirPath = workDir.toPath();
        final String relativisedPath = basePath.relativize(workDirPath).toString();
        ArrayChar.D1 array;

        if (relativisedPath.isEmpty()) {
            array = new ArrayChar.D1(PATH_LENGTH_DIMENSION_SIZE);
            array.setString(".");
            log.debug("working dir empty, setting to '.'");
        } else {
            array = new ArrayChar.D1(PATH_LENGTH_DIMENSION_SIZE);
            array.setString(relativisedPath);
            log.debug("working dir {}", relativisedPath);
        }
        file.write(WORK_DIR_VARIABLE_NAME, array);
    }

    /**
     * DateUnit.makeValue turns epoch milliseconds into a number in the given unit; for a unit of
     * hours since some reference, a time six hours after that reference is stored as 6.0.
     */
    private static void writeTime(final NetcdfFileWriteable file, final String timeVariableName, final long startTime, DateUnit timeUnit)
            throws Exception {
        final double startValue = timeUnit.makeValue(new Date(startTime));
        ArrayDouble.D0 arrayStartValue = new ArrayDouble.D0();
        arrayStartValue.set(startValue);
        file.write(timeVariableName, arrayStartValue);
    }

    /**
     * The early return for an empty list is needed because the add helpers define no variable in
     * that case. Otherwise the strings are written into the char variable shaped count by
     * path_length, one path per row, in list order.
     */
    private static void writeFilePaths(final NetcdfFileWriteable file,
            final String outputFilesVariableName, final List<String> fileList) throws IOException, InvalidRangeException {
        if(fileList.isEmpty()) return;
        final ArrayObject.D1 outputFilesArray = new ArrayObject.D1(String.class, fileList.size());
        for (int i = 0; i < fileList.size(); i++) {
            outputFilesArray.setObject(i, fileList.get(i));
        }
        file.writeStringData(outputFilesVariableName, outputFilesArray);
    }

    /**
     * Collects the files the model is expected to produce, taken from the import activities that
     * are ImportNetcdfActivity instances. Each path is relativized, and an empty result, meaning
     * the import path equals the base directory, is stored as ".". The count dimension and
     * variable are added only if at least one path was found.
     */
    private List<String> addImportNetcdfFiles(final NetcdfFileWriteable file, final Dimension pathCharLength,
            final Path basePath) {
        final List<ImportActivity> importActivities = getGeneralAdapter().getImportActivities();

        final List<String> outputNetcdfFiles = new ArrayList<>();
        if (importActivities.isEmpty()) {
            return outputNetcdfFiles;
        }

        for (int i = 0, size = importActivities.size(); i < size; i++) {
            final ImportActivity activity = importActivities.get(i);
            if (activity instanceof ImportNetcdfActivity) {
                final Path importFilePath = basePath.relativize(activity.getImportFile().toPath());
                final String relativeImportFilePath = importFilePath.toString();
                if (relativeImportFilePath.isEmpty()) {
                    outputNetcdfFiles.add(".");
                } else {
                    outputNetcdfFiles.add(relativeImportFilePath);
                }
            }
        }
        if (outputNetcdfFiles.isEmpty()) {
            return outputNetcdfFiles;
        }
        final Dimension importNetcdfFileCount = file.addDimension(OUTPUT_NETCDF_FILE_COUNT_DIMENSION_NAME,
                outputNetcdfFiles.size());

        final List<Dimension> dims = new ArrayList<>();
        dims.add(importNetcdfFileCount);
        dims.add(pathCharLength);
        file.addVariable(OUTPUT_NETCDF_FILES_VARIABLE_NAME, DataType.CHAR, dims);
        return outputNetcdfFiles;
    }

    /**
     * Collects the NetCDF files written by ExportNetcdfActivity instances as model inputs,
     * relativized against the run file's directory, and defines the count dimension and variable
     * only when the list is non-empty.
     */
    private List<String> addExportNetcdfFiles(final NetcdfFileWriteable file, final Dimension pathCharLength,
            final Path basePath) {
        final List<ExportActivity> exportActivities = getGeneralAdapter().getExportActivities();
        final List<String> inputFiles = new ArrayList<>();
        if (exportActivities.isEmpty()) {
            return inputFiles;
        }
        for (int i = 0, exportActivitiesSize = exportActivities.size(); i < exportActivitiesSize; i++) {
            final ExportActivity activity = exportActivities.get(i);
            if (activity instanceof ExportNetcdfActivity) {
                inputFiles.add(basePath.relativize(activity.getExportFile().toPath()).toString());
            }
        }
        if (inputFiles.isEmpty()) {
            return inputFiles;
        }
        final Dimension fileCountDimension = file.addDimension(INPUT_NETCDF_FILE_COUNT_DIMENSION_NAME,
                inputFiles.size());

        final List<Dimension> dims = new ArrayList<>();
        dims.add(fileCountDimension);
        dims.add(pathCharLength);
        file.addVariable(INPUT_NETCDF_FILES_VARIABLE_NAME, DataType.CHAR, dims);
        return inputFiles;
    }

    /**
     * Does the same as addExportNetcdfFiles, but for the XML time series files written by
     * ExportTimeSeriesActivity instances.
     */
    private List<String> addExportTimeSeriesXmlFiles(final NetcdfFileWriteable file, final Dimension pathCharLength,
            final Path basePath) {
        final List<ExportActivity> exportActivities = getGeneralAdapter().getExportActivities();
        final List<String> inputFiles = new ArrayList<>();
        if (exportActivities.isEmpty()) {
            return inputFiles;
        }
        for (int i = 0, exportActivitiesSize = exportActivities.size(); i < exportActivitiesSize; i++) {
            final ExportActivity activity = exportActivities.get(i);
            if (activity instanceof ExportTimeSeriesActivity) {
                inputFiles.add(basePath.relativize(activity.getExportFile().toPath()).toString());
            }
        }
        if (inputFiles.isEmpty()) {
            return inputFiles;
        }

        final Dimension fileCountDimension = file
                .addDimension(INPUT_TIME_SERIES_XML_FILE_COUNT_DIMENSION_NAME, inputFiles.size());
        final List<Dimension> dims = new ArrayList<>();
        dims.add(fileCountDimension);
        dims.add(pathCharLength);
        file.addVariable(INPUT_TIME_SERIES_XML_FILES_VARIABLE_NAME, DataType.CHAR, dims);
        return inputFiles;
    }

    /**
     * An ExportStateActivity can supply several state files; all of them are listed, grouped by
     * activity in the order the activities are configured.
     */
    private static List<String> addExportStateFiles(final NetcdfFileWriteable file, final Dimension pathCharLength,
            final GeneralAdapter generalAdapter, final Path basePath) {
        final List<String> relativisedPaths = new ArrayList<>();
        for (GeneralAdapterRunnable activity : generalAdapter.getExportActivities()) {
            if(!(activity instanceof ExportStateActivity)) continue;
            final File[] exportStateFiles =((ExportStateActivity) activity).getExportStateFiles();
            for (final File stateFile : exportStateFiles) {
                final String relativePath = basePath.relativize(stateFile.toPath()).toString();
                relativisedPaths.add(relativePath);
            }
        }
        if (relativisedPaths.isEmpty()){return relativisedPaths;}
        final Dimension stateCountDimension = file.addDimension(INPUT_STATE_FILE_COUNT_DIMENSION_NAME, relativisedPaths.size());
        final List<Dimension> dims = new ArrayList<>();
        dims.add(stateCountDimension);
        dims.add(pathCharLength);
        file.addVariable(INPUT_STATE_FILES_VARIABLE_NAME, DataType.CHAR, dims);
        return relativisedPaths;
    }

    /**
     * Lists the state files the model should write back. Import state activities that have an
     * import file set are skipped, so only those without one contribute their state files.
     */
    private static List<String> addImportStateFiles(final NetcdfFileWriteable file, final Dimension pathCharLength,
            final GeneralAdapter generalAdapter, final Path basePath) throws Exception {
        final List<String> relativisedPaths = new ArrayList<>();
        for (GeneralAdapterRunnable activity : generalAdapter.getImportActivities()) {
            if(!(activity instanceof ImportStateActivity)) continue;
            if(((ImportStateActivity) activity).getImportFile() != null) continue;
            final File[] importStateFiles =((ImportStateActivity) activity).getImportStateFiles();
            for (final File stateFile : importStateFiles) {
                final String relativePath = basePath.relativize(stateFile.toPath()).toString();
                relativisedPaths.add(relativePath);
            }
        }
        if (relativisedPaths.isEmpty()){return relativisedPaths;}
        final Dimension stateCountDimension = file.addDimension(OUTPUT_STATE_FILE_COUNT_DIMENSION_NAME, relativisedPaths.size());
        final List<Dimension> dims = new ArrayList<>();
        dims.add(stateCountDimension);
        dims.add(pathCharLength);
        file.addVariable(OUTPUT_STATE_FILES_VARIABLE_NAME, DataType.CHAR, dims);
        return relativisedPaths;
    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        return getGeneralAdapter().exportFileContainsEnsembleMemberIndexTag(this.exportFileName);
    }

    @Override
    public File getExportFile() {
        return getGeneralAdapter().resolveExportFile(this.exportFileName);
    }

    @Override
    public FileType getExportFileType() {
        return FileType.RUN_FILE;
    }

    /**
     * StringJoiner.newSkipMissing leaves out parts that are missing, so the result stays readable
     * without them.
     */
    @Override public String toString() {
        return StringJoiner.newSkipMissing(" ")
            .add("ExportNetcdfRunFileActivity:")
            .add(getExportFile())
            .add(super.toString())
            .toString();
    }
}
