/*
 * Prepares a Delft3D flow run, or a flexible-mesh run when the second constructor gets a non-empty
 * helper directory. It lists the template files to fill, builds key/value substitutions for their
 * placeholders, writes map-stack field files and copies state files into the work directory. State
 * passes between the calls on one instance. getInputFiles fills the addNumberofRecords flags that
 * getSubstitutions reads alongside the same input array. getSubstitutions sets refTime and
 * mapFiles, which prepareOtherFiles later uses, so the calls must run in that order. Most failures
 * are recorded through setErrorMessage instead of being thrown.
 */
package nl.ixvodex.fews.adapter.delft3d;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import nl.ixvodex.fews.pi.PiMapStackUtils;
import nl.ixvodex.fews.pi.PiMapStacksReader;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameter;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroup;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroups;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameters;
import nl.ixvodex.fews.pi.modelparameters.PiModelParametersReader;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.addElem;
import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.addLine;
import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.addSub;
import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.getErrorMessage;
import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.getTimeOffset;
import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.getTimeSeriesByName;
import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.hydDateTime;
import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.isError;
import static nl.ixvodex.fews.adapter.delft3d.Delft3DUtils.setErrorMessage;
import static nl.ixvodex.util.FileUtils.containsWildcard;

public final class Delft3DFlowPreAdapter implements Delft3DModulePreAdapter {
    private static final Logger log = LogManager.getLogger();

    private final Delft3DModuleAdapterConfiguration config;
    /**
     * One flag per entry of the array returned by getInputFiles, kept at the same index; true
     * makes the generated time series table start with a "records-in-table N" line.
     */
    private boolean[] addNumberofRecords;
    /**
     * Map stack names as written in the templates, including any text after a comma; null until
     * addMapstacks finds one, and convertFieldFiles does nothing while it is null.
     */
    private String[] mapFiles;
    /**
     * Reference instant in milliseconds, local zone offset included; it is 0 until
     * getSubstitutions runs and is the zero point for every minute and hour value written.
     */
    private long refTime;
    /**
     * Set by getRefTime to the date pattern of the current template kind and reused there for
     * parsing.
     */
    private FastDateFormat dateFormat = null;
    /**
     * Chooses between the two file kinds: .mdu instead of .mdf, a compact date pattern, map stack
     * values without '#' delimiters, ext-file handling and the state file extension from the
     * configuration.
     */
    private boolean isFlexMesh;

    /**
     * Divisor from milliseconds to minutes, for example 5,400,000 ms / 60000 = 90.0 minutes.
     */
    private static final double MINUTE = 60000; //milliseconds

    /**
     * An empty helper directory keeps isFlexMesh false, so this constructor gives the classic .mdf
     * mode.
     */
    public Delft3DFlowPreAdapter(final Delft3DModuleAdapterConfiguration config) {
        this(config, "");
    }

    public Delft3DFlowPreAdapter(final Delft3DModuleAdapterConfiguration config,
                                 final String helper_dir) {
        this.config = config;

        // If variable helper_dir is not empty then we should add the time series of the
        // boundary conditions etc to the list of files to copy explicitly.
        isFlexMesh = false;

        // Only the emptiness of helper_dir is used and the value itself is not kept; it must be
        // non-null, or isEmpty throws.
        if (!helper_dir.isEmpty()) {
            isFlexMesh = true;
        }
    }

    @Override
    public String[] getInputFiles() {
        // Both arrays start null and grow in lockstep through addElem, so every element added to
        // inputFiles must be matched by one flag in addNumberofRecords.
        String[] inputFiles = null;
        // -- template file names
        addNumberofRecords = null;
        inputFiles = addElem(inputFiles, config.getRunId() + ".mdf");
        addNumberofRecords = addElem(addNumberofRecords, false);

        inputFiles = addElem(inputFiles, config.getRunId() + ".mdu");
        addNumberofRecords = addElem(addNumberofRecords, false);

        // The six boundary and discharge templates (.bcc, .bct, .dis, .bcb, .bcr, .bc0) get the
        // records-in-table header; all other entries are flagged false.
        inputFiles = addElem(inputFiles, config.getRunId() + ".bcc");
        addNumberofRecords = addElem(addNumberofRecords, true);

        inputFiles = addElem(inputFiles, config.getRunId() + ".bct");
        addNumberofRecords = addElem(addNumberofRecords, true);

        inputFiles = addElem(inputFiles, config.getRunId() + ".dis");
        addNumberofRecords = addElem(addNumberofRecords, true);

        inputFiles = addElem(inputFiles, config.getRunId() + ".bcb");
        addNumberofRecords = addElem(addNumberofRecords, true);

        inputFiles = addElem(inputFiles, config.getRunId() + ".bcr");
        addNumberofRecords = addElem(addNumberofRecords, true);

        inputFiles = addElem(inputFiles, config.getRunId() + ".bc0");
        addNumberofRecords = addElem(addNumberofRecords, true);

        inputFiles = addElem(inputFiles, config.getRunId() + ".eva");
        addNumberofRecords = addElem(addNumberofRecords, false);

        inputFiles = addElem(inputFiles, config.getRunId() + ".tem");
        addNumberofRecords = addElem(addNumberofRecords, false);

        inputFiles = addElem(inputFiles, config.getRunId() + ".wnd");
        addNumberofRecords = addElem(addNumberofRecords, false);

        // Wildcard entries are later matched by extension across the whole model directory tree
        // instead of by exact name.
        inputFiles = addElem(inputFiles, "*.tim");
        addNumberofRecords = addElem(addNumberofRecords, false);

        inputFiles = addElem(inputFiles, "*.ext");
        addNumberofRecords = addElem(addNumberofRecords, false);

        inputFiles = addElem(inputFiles, "*.hyd");
        addNumberofRecords = addElem(addNumberofRecords, false);

        inputFiles = addElem(inputFiles, "counplnef.inp");
        addNumberofRecords = addElem(addNumberofRecords, false);

        inputFiles = addElem(inputFiles, "*.fou");
        addNumberofRecords = addElem(addNumberofRecords, false);

        // For flexible mesh, the forcing files named in the external forcing file are appended,
        // each flagged false.
        if (isFlexMesh){

            inputFiles = addTimeSeriesFiles(inputFiles);
        }

        return inputFiles;
    }

    @Override
    public String[] getSubstitutions(String[] inputFiles, Period period, TimeSeriesArrays timeSeriesArrays) {
        // The result is built by appending key/value pairs with addSub, starting from an empty
        // array.
        String[] substitutions = Clasz.strings.emptyArray();
        File MDFfile;

        // The template that holds the reference date and the map stack placeholders depends on the
        // mode.
        if (!isFlexMesh) {
            MDFfile = new File(config.getModelDir(), config.getRunId() + ".mdf");
        } else {
            MDFfile = new File(config.getModelDir(), config.getRunId() + ".mdu");
        }

        // refTime must be set here, before any time series table is filled and before
        // prepareOtherFiles writes field files, because both subtract it.
        refTime = getRefTime(MDFfile);
        // The run length in minutes, for example a two-day period gives 172,800,000 / 60000 =
        // 2880.0, written as "2880.0" for FLOW_TIME_RST.
        double simDuration = (period.getEndTime() - period.getStartTime()) / MINUTE;
        String flowTimeStart = Delft3DUtils.flowTime(refTime, period.getStartTime());
        String flowTimeStop = Delft3DUtils.flowTime(refTime, period.getEndTime());
        String coupTimeStart = Delft3DUtils.coupTime(refTime, period.getStartTime());
        String coupTimeStop = Delft3DUtils.coupTime(refTime, period.getEndTime());
        String simRst = Double.toString(simDuration);


        // ------------------------------
        // -- Configurable model paramteres
        // -- provide with default value
        // ------------------------------

        String stanton = Double.toString(0.0013);
        // Defaults stay in force when params.xml is missing, has no Delft3D_Parameters group, or
        // fails to read.
        String dalton = Double.toString(0.0013);
        String secchi = Double.toString(2.0);
        // params.xml is looked for in the same directory as the scalar input file.
        final File modelParamFile = new File(config.getScalarInputFile().getParent(), "params.xml");
        if (modelParamFile.exists()) {
            try {
                final PiModelParametersReader paramReader = new PiModelParametersReader(modelParamFile, config.getDefaultTimeZone());
                final PiModelParameterGroups modelGroups = paramReader.getModelParameterGroups();
                for (int i = 0; i < modelGroups.size(); ++i) {
                    PiModelParameterGroup group = modelGroups.get(i);
                    // Only the group with this exact id is read; if an id appears more than once,
                    // the last value found wins.
                    if (TextUtils.equals(group.getId(), "Delft3D_Parameters")) {
                        PiModelParameters params = group.getParameters();
                        final int nParams = params.size();
                        for (int n = 0; n < nParams; ++n) {
                            final PiModelParameter param = params.get(n);
                            final String paramId = param.getId();
                            if (TextUtils.equals(paramId, "STANTON"))
                                stanton = Double.toString(param.getDblValue());
                            if (TextUtils.equals(paramId, "DALTON"))
                                dalton = Double.toString(param.getDblValue());
                            if (TextUtils.equals(paramId, "SECCHI"))
                                secchi = Double.toString(param.getDblValue());
                        }
                    }
                }

            } catch (Exception e) {
                // A read failure records an error but does not stop the run: values read before
                // the failure are kept and the rest stay at their defaults.
                setErrorMessage("Error reading parameters file:" + ExceptionUtils.getMessage(e));
            }
        }

        // -- replace general substitutions
        substitutions = addSub(substitutions, "FLOW_TIME_START", flowTimeStart);
        substitutions = addSub(substitutions, "FLOW_TIME_STOP", flowTimeStop);
        substitutions = addSub(substitutions, "FLOW_TIME_RST", simRst);
        substitutions = addSub(substitutions, "COUP_TIME_START", coupTimeStart);
        substitutions = addSub(substitutions, "COUP_TIME_STOP", coupTimeStop);
        // Both HYD times use the display name of the default time zone and an offset argument of
        // 0.
        substitutions = addSub(substitutions, "HYD_TIME_START",
                hydDateTime(config.getDefaultTimeZone().getDisplayName(), period.getStartTime(), 0));
        substitutions = addSub(substitutions, "HYD_TIME_STOP",
                hydDateTime(config.getDefaultTimeZone().getDisplayName(), period.getEndTime(), 0));
        substitutions = addSub(substitutions, "FLOW_PARAM_STANTON", stanton);
        substitutions = addSub(substitutions, "FLOW_PARAM_DALTON", dalton);
        substitutions = addSub(substitutions, "FLOW_PARAM_SECCHI", secchi);


        // -- substitute mapstacks from the template file
        mapFiles = null;
        substitutions = addMapstacks(substitutions, MDFfile);

        if (isFlexMesh) {

            // Only the first *.ext file returned by the directory search is scanned, so with
            // several ext files the search order decides which one is used.
            File[] extfile = FileUtils.searchDirectoryStructure(config.getModelDir(), FileUtils
                    .getExtFilter(FileUtils.getFileExt("*.ext")));
            if (extfile.length > 0) {    // take the first ext file found
                substitutions = addMapstacks(substitutions, extfile[0]);
            }

        }

        // -- substitute TimeSeries
        if (inputFiles != null) {

            substitutions = fromTimeSeriesFiles(
                    substitutions, inputFiles, addNumberofRecords, "FLOW_TIMESERIES", period, timeSeriesArrays);
        } else {

            // -- replace time series conditional substitutions in template files
            substitutions = fromTimeSeriesFiles(substitutions, period, timeSeriesArrays);

        }

        return substitutions;
    }

    @Override
    public void prepareOtherFiles(Period period, TimeSeriesArrays timeSeriesArrays, File[] stateFiles) {

        // -- check  for field files which need to be changed into an
        // appropriate format
        convertFieldFiles();

        // -- copy the initial state file(s) to the work directory
        if (stateFiles == null) {
            return;
        }
        copyStateFiles(stateFiles);

        if (config.hasOnlineMorphology()) {
            copyOnlineMorphologyDepFiles(config.getInputStateDir(), config.getWorkDir());
        }
    }

    /**
     * Fixed list of run-id templates; the record-count flags match those set in getInputFiles for
     * the same extensions, and .tim files are filled without the header.
     */
    private String[] fromTimeSeriesFiles(String[] substitutions, Period period, TimeSeriesArrays timeSeriesArrays) {
        // -- replace TimeSeries in the template files of the run
        substitutions =
                fromAttributeFile(substitutions, ".bcc", "FLOW_TIMESERIES", period, timeSeriesArrays, true);
        substitutions =
                fromAttributeFile(substitutions, ".bct", "FLOW_TIMESERIES", period, timeSeriesArrays, true);
        substitutions =
                fromAttributeFile(substitutions, ".dis", "FLOW_TIMESERIES", period, timeSeriesArrays, true);
        substitutions =
                fromAttributeFile(substitutions, ".bcb", "FLOW_TIMESERIES", period, timeSeriesArrays, true);
        substitutions =
                fromAttributeFile(substitutions, ".bcr", "FLOW_TIMESERIES", period, timeSeriesArrays, true);
        substitutions =
                fromAttributeFile(substitutions, ".bc0", "FLOW_TIMESERIES", period, timeSeriesArrays, true);
        substitutions =
                fromAttributeFile(substitutions, ".eva", "FLOW_TIMESERIES", period, timeSeriesArrays, false);
        substitutions =
                fromAttributeFile(substitutions, ".tem", "FLOW_TIMESERIES", period, timeSeriesArrays, false);
        substitutions =
                fromAttributeFile(substitutions, ".wnd", "FLOW_TIMESERIES", period, timeSeriesArrays, false);

        // -- replace observation TIM files
        substitutions =
                fromAttributeFile(substitutions, ".tim", "FLOW_TIMESERIES", period, timeSeriesArrays, false);
        return substitutions;
    }

    /**
     * Collects the map stack placeholders from one template and maps each to the name of the .dat
     * field file written later. For example, "$(FLOW_MAPSTACK: wind)" gives the value "#wind.dat#"
     * in mdf mode or "wind.dat" in flexible-mesh mode, and "wind" is added to mapFiles.
     */
    private String[] addMapstacks(String[] substitutions, File templateFile) {

        // -- collect the mapstacks referenced in the template file
        try {
            String line;
            BufferedReader tin = new BufferedReader(new FileReader(templateFile));
            try {
                while ((line = tin.readLine()) != null) {
                    // Matching is case-insensitive on the trimmed line, and only the first
                    // placeholder on a line is read.
                    if (line.trim().toUpperCase().indexOf("$(FLOW_MAPSTACK") >= 0) {
                        // The name is the text between the first ':' and the first ')', so a ':'
                        // must come before the first ')'; for example 'wind, "Wind speed"' is
                        // taken whole.
                        String fullname = line.substring(line.indexOf(':') + 1, line.indexOf(')')).trim();
                        String outname = fullname;
                        // Any text after a comma is a description; only the part before the comma
                        // names the output file.
                        if (fullname.indexOf(',') >= 0) {
                            outname = fullname.substring(0, fullname.indexOf(','));
                        }
                                       

                        if (!isFlexMesh) {
                            substitutions = addSub(substitutions, "$(FLOW_MAPSTACK: *" + fullname + " *)",
                                    "#" + outname + ".dat#");

                        } else {
                            substitutions = addSub(substitutions, "$(FLOW_MAPSTACK: *" + fullname + " *)",
                                    outname + ".dat");

                        }
                        // The full text, description included, is stored; writeFieldFileOldFormat
                        // splits it again.
                        mapFiles = addElem(mapFiles, fullname);
                    }
                }
            } finally {
                tin.close();
            }
        } catch (IOException e) {
            setErrorMessage("Error reading template MDF file:" + ExceptionUtils.getMessage(e));
        }

        return substitutions;
    }

    /**
     * Fills every time series placeholder in the template <modelDir>/<runId><ext>; a missing
     * template is skipped without any message.
     */
    private String[] fromAttributeFile(String[] substitutions, String ext, String key, Period period,
                                       TimeSeriesArrays timeSeriesArrays, boolean addNumberofRecords) {
        if (new File(config.getModelDir() + "/" + config.getRunId() + ext).exists()) {
            String line;
            BufferedReader tin;
            try {
                tin = new BufferedReader(new FileReader(config.getModelDir() + "/" + config.getRunId() + ext));
                try {
                    while ((line = tin.readLine()) != null) {
                        // The key is the whole untrimmed line, so the pair replaces exactly that
                        // line in the template.
                        if (line.trim().toUpperCase().startsWith("$(" + key) == true) {
                            substitutions = addSub(substitutions, line,
                                    filledInTimeSeries(line, period, refTime, timeSeriesArrays, addNumberofRecords));
                        }
                    }
                } finally {
                    tin.close();
                }
            } catch (IOException e) {
                setErrorMessage("Error reading template file for timeseries:" + ExceptionUtils.getMessage(e));
            }
        }
        return substitutions;
    }

    /**
     * Scans every file that matches each input entry and fills its time series placeholders using
     * that entry's record-count flag, so all files found for one wildcard share one flag.
     */
    private String[] fromTimeSeriesFiles(
            String[] substitutions, String[] inputFiles, boolean[] addNumberofRecords, String key, Period period,
            TimeSeriesArrays timeSeriesArrays) {
        String line;
        BufferedReader tin;
        // This check runs only when assertions are enabled; otherwise a shorter flag array fails
        // with an index error inside the loop.
        assert (inputFiles.length == addNumberofRecords.length);
        for (int i = 0; i < inputFiles.length; i++) {
            File[] dls = null;
            // A wildcard entry such as "*.tim" matches by extension anywhere under the model
            // directory, while other entries match by file name.
            if (containsWildcard(inputFiles[i]) == true)
                dls = FileUtils.searchDirectoryStructure(config.getModelDir(),
                        FileUtils.getExtFilter(FileUtils.getFileExt(inputFiles[i])));
            else
                dls = FileUtils.searchDirectoryStructure(config.getModelDir(),
                        FileUtils.getNameWithExtFilter(inputFiles[i]));

            for (int it = 0; it < dls.length; it++) {
                if (dls[it].exists()) {
                    try {
                        tin = new BufferedReader(new FileReader(dls[it]));
                        try {
                            while ((line = tin.readLine()) != null) {
                                if (line.trim().toUpperCase().startsWith("$(" + key) == true) {
                                    substitutions = addSub(substitutions, line,
                                            filledInTimeSeries(
                                                    line, period, refTime, timeSeriesArrays, addNumberofRecords[i]));
                                }
                            }
                        } finally {
                            tin.close();
                        }
                    } catch (IOException e) {
                        setErrorMessage("Error reading template file for timeseries:" + ExceptionUtils.getMessage(e));
                    }
                }
            }
        }
        return substitutions;
    }

    /**
     * Builds the replacement table for one placeholder line: one row per time step of the first
     * series, holding the time in minutes since refTime followed by the value of each matched
     * series. Null is returned, with an error recorded, when the lookup fails.
     */
    private static String filledInTimeSeries(
            String template, Period period, long refTime, TimeSeriesArrays timeSeriesArrays,
            boolean addNumberofRecords) {
        TimeSeriesArray[] tsa = getTimeSeriesByName(template, timeSeriesArrays);
        // When isError reports an error after the lookup, the template line is appended to that
        // message so the failing placeholder can be identified.
        if (isError()) {
            setErrorMessage(getErrorMessage() + template);
            return null;
        }
        if (tsa == null) {
            setErrorMessage("No TimeSeries Available for : " + template);
            return null;
        }

        String newSubs = null;
        if (addNumberofRecords)
            newSubs = addLine(newSubs, "records-in-table " + tsa[0].size());
        // The time offset is added to each series time before refTime is subtracted, in line with
        // the zone offset already included in refTime.
        long localOffSet = getTimeOffset();

        String timeLine;
        // Every series is indexed by the time steps of the first one, so each must have at least
        // tsa[0].size() values. With offset 0, a step one hour after refTime holding 1.5 and 2.25
        // gives "60.0 1.5 2.25".
        for (int it = 0; it < tsa[0].size(); it++) {
            timeLine = Double.toString(((tsa[0].getTime(it) + localOffSet) - refTime) / MINUTE);
            for (int its = 0; its < tsa.length; its++)
                timeLine += " " + Float.toString(tsa[its].getValue(it));
            newSubs = addLine(newSubs, timeLine);
        }

        return newSubs;
    }

    /**
     * Writes one field file per collected map stack, with the writer chosen by the configured
     * format. A format that matches none of the cases writes nothing.
     */
    private void convertFieldFiles() {

        if (mapFiles == null)
            return;

        String fieldFileFormat = config.getFieldFileFormat();
        // The old format, which is also used when no format is set, needs the auxiliary grid file
        // in its header, so without it no map stack is converted.
        if ((config.getAuxiliaryGridFile() == null) && ((fieldFileFormat == null) || ("old".equalsIgnoreCase(fieldFileFormat)))) {
            setErrorMessage("Name of the auxiliary grid file required - check the configuration");
            return;
        }

        for (int it = 0; it < mapFiles.length; it++) {
            if (fieldFileFormat == null || "old".equalsIgnoreCase(fieldFileFormat)) {
                this.writeFieldFileOldFormat(mapFiles[it]);
            } else if (fieldFileFormat.toUpperCase().contains("CURVILINEAR") || "new".equalsIgnoreCase(fieldFileFormat)) {
                Delft3DUtils.curvilineargrid_Writer(mapFiles[it], config, refTime);
            } else if (fieldFileFormat.toUpperCase().contains("EQUIDISTANT")) {
                // The equidistant writer needs the XML configuration; with any other configuration
                // this throws instead of recording an error message.
                if (!(config instanceof Delft3DAdapterXmlConfiguration)) {
                    throw new UnsupportedOperationException("fieldFileFormat 'EQUIDISTANT' not supported when using netcdf run info file.");
                }
                Delft3DUtils.equidistantgrid_Writer(mapFiles[it], (Delft3DAdapterXmlConfiguration) config, refTime);
            }

        }
    }

    /**
     * Reads the model reference date and returns it in milliseconds with the local zone offset
     * added. The default is the date literal below if no matching line is found or the file cannot
     * be read.
     */
    private long getRefTime(File file) {
        String DATE = "2000-01-01";
        if (!isFlexMesh) {
            dateFormat = FastDateFormat.getInstance("yyyy-MM-dd", config.getDefaultTimeZone(), Locale.US, dateFormat);

        } else {
            DATE = "20000101";
            dateFormat = FastDateFormat.getInstance("yyyyMMdd", config.getDefaultTimeZone(), Locale.US, dateFormat);

        }

        try {
            BufferedReader tin = new BufferedReader(new FileReader(file));
            try {
                String line;
                while ((line = tin.readLine()) != null) {
                    // The first matching line ends the scan in both modes.
                    if (!isFlexMesh) {
                        // mdf
                        if (line.trim().toUpperCase().startsWith("ITDATE")) {
                            // The date is the text between the first and second '#', as in "Itdate
                            // = #yyyy-MM-dd#"; a line without '#' throws, and the default date is
                            // kept.
                            DATE = line.split("#", 0)[1];
                            break;
                        }
                    } else {
                        // mdu
                        if (line.trim().toUpperCase().startsWith("REFDAT")) {
                            // The mdu value is everything after the first '=', trimmed, in
                            // yyyyMMdd form.
                            DATE = line.split("=", 0)[1].trim();
                            break;
                        }
                    }
                }
            } finally {
                tin.close();
            }
        } catch (Exception e) {
            // fall back to the default reference date
        }

        // If parsing fails, the instant stays 0 and only the zone offset is added to it.
        long xyz = 0;
        try {
            xyz = dateFormat.parseToMillis(DATE);
        } catch (Exception e) {
            // an unparsable date is taken as 0
        }
        // add local datum
        xyz += config.getDefaultTimeZone().getOffset(xyz);

        return xyz;
    }

    /**
     * Writes <name>.dat in the work directory by concatenating every grid of the map stack
     * described by map_<name>.xml. A fixed header comes first, then, for each time, a TIME line
     * followed by that grid's file with its first six lines removed.
     */
    private void writeFieldFileOldFormat(String execFile) {
        long timesToCopy[];        // -- times of the map stack
        String mapStackName;

        String outputFile = execFile;
        String descriptionLine = null;
        // An entry with a comma must also contain a double-quoted description, for example 'wind,
        // "Wind speed"' gives "wind" and "Wind speed"; without quotes the split has no element 1.
        if (outputFile.indexOf(',') > 0) {
            outputFile = outputFile.substring(0, outputFile.indexOf(',')); // -- cut string at ','
            String[] tline = execFile.split("\\\"");
            descriptionLine = tline[1];
        }

        // Milliseconds per hour, for example 5,400,000 ms after refTime gives a TIME line of 1.5
        // hours.
        double hoursDiv = 3600000;

        PiMapStacksReader mReader;
        final FastDateFormat df = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss",
                config.getDefaultTimeZone(), Locale.US, null);
        try {
            mReader = new PiMapStacksReader(new File(config.getMapInputDir(), "map_" + outputFile + ".xml"));
            try {
                // Only the first map stack in the description file is read.
                mReader.next();
                timesToCopy = mReader.getTimes();
                mapStackName = mReader.getFileName();
            } finally {
                mReader.close();
            }

        } catch (IOException e) {
            setErrorMessage(
                    "Could not read description of mapstacks for " + outputFile + ": " + ExceptionUtils.getMessage(e));
            return;
        }

        // The name matches the "#name.dat#" or "name.dat" value that addMapstacks put into the
        // template.
        File outFile = new File(config.getWorkDir(), outputFile + ".dat");

        try {

            BufferedWriter fi = new BufferedWriter(new FileWriter(outFile));
            try {

                if ((descriptionLine != null))
                    fi.write("/*" + descriptionLine + "\n");

                fi.write("/* gridfile = " + config.getAuxiliaryGridFile());
                fi.newLine();
                fi.write("/* firstrow = nmax");
                fi.newLine();
                fi.write("/* lastrow = 1");
                fi.newLine();
                fi.write("/* firstcol = 1");
                fi.newLine();
                fi.write("/* lastcol = mmax");
                fi.newLine();
                fi.write("NODATA_value  -999.0");
                fi.newLine();

                // Each stack time gets the same offset used for time series tables before refTime
                // is subtracted; the time in brackets is formatted from the time without that
                // offset.
                long localOffSet = getTimeOffset();
                for (int count = 0; count < timesToCopy.length; count++) {
                    File fileToCopy = new File(config.getMapInputDir(),
                            PiMapStackUtils.replacePattern(mapStackName, count, timesToCopy.length));
                    char[] buffer;

                    BufferedReader fo = new BufferedReader(new FileReader(fileToCopy));
                    try {
                        // The buffer size is the byte length of the file, and the file is read
                        // with a single read call.
                        buffer = new char[(int) fileToCopy.length()];
                        fo.read(buffer);
                    } finally {
                        fo.close();
                    }

                    fi.write(
                            "/* TIME (HRS) " + Double.toString(((timesToCopy[count] + localOffSet) - refTime)
                                    / hoursDiv) + " (" + df.format(timesToCopy[count]) + ")");
                    fi.newLine();

                    // Each grid file needs at least six lines; otherwise endOfHeader returns -1
                    // and the write below fails with an index error that is not an IOException.
                    int startAt = endOfHeader(buffer);

                    fi.write(buffer, startAt, buffer.length - startAt);
                }

            } finally {
                // Errors on closing are ignored so they do not hide an earlier write error.
                try {
                    fi.close();
                } catch (IOException e) {
                }
            }
        } catch (IOException e) {
            setErrorMessage(
                    "Error opening/writing file (" + outFile.getPath() + "): " + ExceptionUtils.getMessage(e));
        }

    }


    /**
     * Returns the index just after the sixth newline, or -1 if there are fewer than six. For
     * example, "a\nb\nc\nd\ne\nf\nrows" gives 12, the position of "rows".
     */
    private static int endOfHeader(char[] s) {
        int avoid = 0;
        for (int i = 0; i < s.length; i++) {
            if (s[i] == '\n') avoid++;
            if (avoid == 6) return i + 1;
        }
        return -1;
    }

    /**
     * Every file ending in dep under fileDir, subdirectories included, is copied flat into workDir
     * under its own name, so files with the same name overwrite each other. Each failed copy is
     * logged, and the loop goes on with the next file.
     */
    private static void copyOnlineMorphologyDepFiles(final File fileDir, final File workDir) {
        // -- find all dep files in the given directory
        for (File f : FileUtils.searchDirectoryStructure(fileDir.getAbsolutePath(), FileUtils.getExtFilter("dep"))) {
            // -- copy all files into the work directory
            try {
                FileUtils.copy(f, new File(workDir, f.getName()));
            } catch (IOException e) {
                log.error("Error copying output dep file: " + ExceptionUtils.getMessage(e), e);
            }
        }
    }

    /**
     * Copies the initial state into the work directory under the restart names the model reads,
     * with a different naming rule for one state file than for several.
     */
    private void copyStateFiles(final File[] stateFiles) {
        // -- copy files from the states directory to the work directory
        File destFile;
        String stateFileExt = ".rst";

        // In flexible-mesh mode the extension comes from the configuration, and a missing value
        // records an error.
        if (isFlexMesh) {
            if (this.config.getRstNcFileSubcript() == null) {
                setErrorMessage("Provide RstNcFileSubcript in Delft3D Config File.");
            }
            stateFileExt = this.config.getRstNcFileSubcript();
        }

        // A single state is named after the initial conditions id if it is set, otherwise after
        // the run id, for example run id "run1" with ".rst" gives "tri-rst.run1.rst".
        if (stateFiles.length == 1) {
            if (config.getInitialConditionsId() != null) {
                destFile = new File(config.getWorkDir(), "tri-rst." + config.getInitialConditionsId() + stateFileExt);
            } else {
                destFile = new File(config.getWorkDir(), "tri-rst." + config.getRunId() + stateFileExt);
            }
            try {
                FileUtils.copy(stateFiles[0], destFile);

                // -- copy the state file to the output state file
                final File[] outputFiles = config.getOutputStateFiles();

                // The copy to the first output state file is skipped when it is the same path as
                // the source, so a file is not copied onto itself.
                if (!stateFiles[0].equals(outputFiles[0])) {
                    FileUtils.copy(stateFiles[0], outputFiles[0]);
                }
            } catch (IOException e) {
                setErrorMessage("Error copying state file:" + ExceptionUtils.getMessage(e));
            }
        } else {
            // With several states, each is named after its own base name, for example "a.rst"
            // becomes "tri-rst.a.rst" and also "a.rst" in the work directory.
            for (int i = 0; i < stateFiles.length; i++) {
                String id = FileUtils.getNameWithoutExt(stateFiles[i]);
                destFile = new File(config.getWorkDir(), "tri-rst." + id + stateFileExt);
                final File outputFile = new File(config.getWorkDir(), id + stateFileExt);
                try {
                    FileUtils.copy(stateFiles[i], destFile);
                    FileUtils.copy(stateFiles[i], outputFile);
                } catch (IOException e) {
                    setErrorMessage("Error copying state file:" + ExceptionUtils.getMessage(e));
                }
            }
        }
    }

    /**
     * Appends the forcing files listed in the external forcing file to the input list, each with a
     * false record-count flag so the two arrays stay the same length. On failure the list is
     * returned unchanged.
     */
    private String[] addTimeSeriesFiles(String[] inputFiles) {
        // add time series files to copy to the work directory
        String outputFile, extension;
        extension = "";

        File extFile = getExtFile();
        if (extFile == null)
            return inputFiles;

        try {
            String line;
            BufferedReader tin = new BufferedReader(new FileReader(extFile));
            while ((line = tin.readLine()) != null) {
                extension = "";
                // Prefixes are matched case-sensitively at the very start of the untrimmed line.
                if (line.startsWith("FILENAME")) //dflwfm
                    extension = ".tim";
                if (line.startsWith("forcingfile")) //dimr
                    extension = ".bc";
                // Other lines leave the extension empty and are skipped.
                if (!extension.equals("")) {

                    line = line.split("=", 0)[1].trim();
                    // The value after the first '=' loses its last extension and gets the new one,
                    // for example "FILENAME=boundary.pli" gives "boundary.tim".
                    outputFile = line.substring(0, line.lastIndexOf("."));
                    inputFiles = addElem(inputFiles, outputFile + extension);
                    addNumberofRecords = addElem(addNumberofRecords, false);
                }
            }
            tin.close();

        } catch (IOException e) {
            setErrorMessage("Error reading ext file:" + ExceptionUtils.getMessage(e));
        }

        return inputFiles;
    }

    /**
     * Finds the external forcing file named in <runId>.mdu in the work directory and returns it as
     * a file in that directory, or null if none is named or the .mdu cannot be read.
     */
    private File getExtFile() {
        try {
            String line;
            BufferedReader tin = new BufferedReader(new FileReader(
                    new File(this.config.getWorkDir(), this.config.getRunId() + ".mdu")));
            try {
            while ((line = tin.readLine()) != null) {
                // "ExtForceFile" is also a prefix of "ExtForceFileNew", so the first line starting
                // with either one that has a non-empty value decides.
                if (line.startsWith("ExtForceFileNew") || line.startsWith("ExtForceFile")) {
                    line = line.split("=", 0)[1].trim();
                    // Anything after the first space, such as a trailing remark, is dropped; an
                    // empty value keeps the scan going.
                    if (line.indexOf(" ") > 0) // -- cut string at ' '
                        line = line.substring(0, line.indexOf(" "));
                    if (!line.equals("")) {
                        return new File(this.config.getWorkDir(), line);

                    }

                }

            }
            } finally {
                tin.close();
            }


        } catch (IOException e) {
            setErrorMessage("Error reading mdu file:" + ExceptionUtils.getMessage(e));
        }
        return null;
    }

}
