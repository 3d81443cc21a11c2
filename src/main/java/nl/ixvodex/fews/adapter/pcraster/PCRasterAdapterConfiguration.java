/*
 * Reads an XML adapter configuration with a Castor unmarshaller and turns it into checked
 * directories, input and output file descriptors, a state read and write location, optional PI
 * parameters, and a time step and period taken from input map stacks. The constructor fixes the
 * order: unmarshal fills the raw directory, adapter-file and model-file sections, initDirectories
 * resolves them against the root directory, and initAdapterVariables and initModelVariables then
 * build paths from those directories. Along the way it deletes existing files at configured data
 * and XML paths, fills gaps in map stacks from long-term-average grids, and removes an old
 * diagnostics file. Callers then read results through getters, may override time settings through
 * the setDefault methods, get per-ensemble copies of paths under a numbered subfolder, and call
 * updateStates to stamp the state descriptor with the period end.
 */
package nl.ixvodex.fews.adapter.pcraster;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.adapter.ModuleAdapterConfiguration;
import nl.ixvodex.fews.castor.PCRasterAdapterFilesComplexType;
import nl.ixvodex.fews.castor.PCRasterComplexType;
import nl.ixvodex.fews.castor.PCRasterDirectoriesCompexType;
import nl.ixvodex.fews.castor.PCRasterFileComplexType;
import nl.ixvodex.fews.castor.PCRasterModelFilesComplexType;
import nl.ixvodex.fews.castor.pi.MapStackComplexType;
import nl.ixvodex.fews.castor.pi.MapStacksComplexType;
import nl.ixvodex.fews.castor.types.PCRasterFileTypeEnumStringType;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.pi.PiParametersReader;
import nl.ixvodex.fews.pi.PiStateDescriptorReader;
import nl.ixvodex.fews.pi.PiStateDescriptorWriter;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * This class is used to read and hold the configuration settings for the interface of a PCRaster Model
 * with the Delft-FEWS PI adapter. The PCRaster configuration file describes which directories, input and
 * output files and model files are needed for the model run; PI map stack, parameter and state files
 * referenced from it are read as well.
 */
public class PCRasterAdapterConfiguration extends ModuleAdapterConfiguration {
// ------------------------------------------------------------------------------
// Fields
// ------------------------------------------------------------------------------

    private File rootDir;
    /**
     * Starts as "PCRasterRun" in initVariables and is then replaced by the configuration's
     * description, which unmarshal assigns even when it is null.
     */
    private String description;
    /**
     * Raw Castor sections filled by unmarshal; the init methods and updateStates call into them
     * without null checks, so they must be set before any of those run.
     */
    private PCRasterDirectoriesCompexType directories;
    private PCRasterModelFilesComplexType modelFiles;
    private PCRasterAdapterFilesComplexType adapterFiles;
    /**
     * Resolved against the working directory when configured; any existing file there is deleted
     * during construction. Stays null when not configured, and then both getDiagnostics overloads
     * return null.
     */
    private File diagnosticsFile;

    /**
     * workingDir and stateDir fall back to rootDir, while inputDir, outputDir and
     * longTermAverageInputDir are only assigned when the configuration names them.
     */
    private File workingDir;
    private File inputDir;
    private File outputDir;
    private File stateDir;
    private File longTermAverageInputDir;
    private File pcRasterScriptFile;

    /**
     * Holds one descriptor per configured output entry, in configuration order, so index i here
     * matches output entry i of the adapter files section.
     */
    private ArrayList<PCRasterFile> pcRasterOutputFiles;
    private int nrPCRasterOutputFiles;
    /**
     * Set from the last configured input map stack, whose first map stack supplies start, end and
     * step, or through setDefaultTimeStep and setDefaultPeriod; getTimeStep and getPeriod throw
     * while these are still null.
     */
    private TimeStep timeStep;
    private Period period;
    /**
     * Only ever set through setDefaultTimeZone; getTimeZone falls back to GMT when it is null.
     */
    private TimeZone timeZone;
    private GeoDatum geoDatum;
    private PiParameters piParameters;
    /**
     * Both come from the first state location of the state descriptor file and are null when no
     * state file is configured.
     */
    private File readStateFile;
    private File writeStateFile;
    /**
     * timeShiftMonth is zero-based, the configured month minus one, while timeShiftDay is the
     * one-based day of month; the defaults 0 and 1 stand for January 1.
     */
    private int timeShiftMonth;
    private int timeShiftDay;

    private int nrPCRasterInputFiles;
    private ArrayList<PCRasterFile> pcRasterInputFiles;
    /**
     * True when the model-files choice carries no mod file, so the XML script name was used
     * instead.
     */
    private boolean isScriptXML;

// ------------------------------------------------------------------------------
// Constructor
// ------------------------------------------------------------------------------

    /**
     * Constructs an instance based on the specified configuration file in the specified PCRaster adapter
     * configuration directory.
     *
     * @param rootDir           the PCRaster adapter root directory.
     * @param configFile  xml file with configuration settings
     * @throws AdapterException if something goes wrong reading the configuration file.
     */
    public PCRasterAdapterConfiguration(final File rootDir,
        final File configFile)
        throws AdapterException {
        super();

        if (rootDir == null) {
            throw new IllegalArgumentException("Argument 'rootDirectory' missing");
        }
        if (configFile == null) {
            throw new IllegalArgumentException("Argument configurationFile missing");
        }

        // Existence is checked on the path as given, before it is made absolute.
        if (!rootDir.exists()) {
            throw new AdapterException("Root directory does not exist" + rootDir.getPath());
        }

        // Storing the absolute form makes every directory later derived from rootDir absolute as
        // well.
        this.rootDir = rootDir.getAbsoluteFile();

        // Puts every field into its known default before the configuration overwrites some of
        // them.
        initVariables();

        // read configuration files
        unmarshal(configFile);
        // The order matters: initDirectories reads the sections unmarshal just filled, and the two
        // init calls after it build file paths from workingDir, inputDir and outputDir.
        initDirectories();
        initAdapterVariables();
        initModelVariables();
    }

    /**
     * Resets every field except rootDir, timeZone, geoDatum and the input-file list and count; the
     * remaining fields keep Java's defaults until the init methods assign them.
     */
    private void initVariables() {
        description = "PCRasterRun";
        directories = null;
        modelFiles = null;
        adapterFiles = null;
        diagnosticsFile = null;
        workingDir = null;
        inputDir = null;
        outputDir = null;
        stateDir = null;
        longTermAverageInputDir = null;
        pcRasterScriptFile = null;
        isScriptXML = false;
        pcRasterOutputFiles = null;
        nrPCRasterOutputFiles = 0;
        timeStep = null;
        period = null;
        piParameters = null;
        readStateFile = null;
        writeStateFile = null;
        timeShiftMonth = 0;
        timeShiftDay = 1;
    }

// ------------------------------------------------------------------------------
// Initialise member variables
// ------------------------------------------------------------------------------

    private void initAdapterVariables() throws AdapterException {
        // The state descriptor is optional; when named it is resolved against workingDir and must
        // already exist.
        if (adapterFiles.getStateFile() != null) {
            // check if state files entry in configFile exists
            final File stateXMLFile = new File(workingDir, adapterFiles.getStateFile());
            if (!stateXMLFile.exists()) {
                throw new AdapterException("State XML File does not exist" + stateXMLFile.getPath());
            }

            // read the state files
            readStateXmlFile(stateXMLFile);
        }

        // Builds one input descriptor per configured input entry, with the data file, XML file and
        // conversion file all resolved against inputDir.
        nrPCRasterInputFiles = adapterFiles.getInputFileCount();
        pcRasterInputFiles = new ArrayList<>(nrPCRasterOutputFiles);
        for (int iFile = 0; iFile < nrPCRasterInputFiles; iFile++) {
            final PCRasterFileComplexType inputFileComplexType = adapterFiles.getInputFile(iFile);
            // The enum value is kept as its string form, which the is... methods of PCRasterFile
            // compare against the enum constants.
            final String fileType = inputFileComplexType.getFileType().toString();

            // pcrFile paths
            final File outputFile = new File(inputDir, inputFileComplexType.getFile());
            final File xmlFile = new File(inputDir, inputFileComplexType.getXmlFile());
            try {
                // Deletes whatever already sits at the data path of each input entry while
                // configuring; the XML file beside it is left in place.
                FileUtils.deleteIfExists(outputFile);
            }
            catch (IOException e) {
                throw new AdapterException(e.getMessage(), e);
            }
            final File conversionFile;
            // A conversion file is optional, but when one is named it must exist at configuration
            // time, otherwise construction fails.
            if (inputFileComplexType.getConversionFile() != null) {
                conversionFile = new File(inputDir, inputFileComplexType.getConversionFile());
                if (!conversionFile.exists()) {
                    throw new AdapterException(
                        "Location Parameter file  " + conversionFile.getPath() + " does not exist");
                }
            }
            else {
                conversionFile = null;
            }

            // Parameter and location ids stay null when absent from the entry, and later code
            // receives them unchanged through the descriptor.
            String parameterID = null;
            if (inputFileComplexType.getParameterID() != null) {
                parameterID = inputFileComplexType.getParameterID();
            }

            String locationIdPrefix = null;
            if (inputFileComplexType.getLocationIdPrefix() != null) {
                locationIdPrefix = inputFileComplexType.getLocationIdPrefix();
            }

            String locationId = null;
            if (inputFileComplexType.getLocationID() != null) {
                locationId = inputFileComplexType.getLocationID();
            }

            pcRasterInputFiles.add(
                new PCRasterFile(fileType, outputFile, xmlFile, conversionFile, parameterID, locationId,
                    locationIdPrefix));
        }

        // Output entries mirror the input loop but resolve against outputDir and delete the XML
        // file rather than the data file.
        nrPCRasterOutputFiles = adapterFiles.getOutputFileCount();
        pcRasterOutputFiles = new ArrayList<>(nrPCRasterOutputFiles);

        for (int iFile = 0; iFile < nrPCRasterOutputFiles; iFile++) {
            final PCRasterFileComplexType outputFileComplexType = adapterFiles.getOutputFile(iFile);
            final String fileType = outputFileComplexType.getFileType().toString();

            // pcrFile paths
            final File outputFile = new File(outputDir, outputFileComplexType.getFile());
            final File xmlFile = new File(outputDir, outputFileComplexType.getXmlFile());
            try {
                FileUtils.deleteIfExists(xmlFile);
            }
            catch (IOException e) {
                throw new AdapterException(e.getMessage(), e);
            }
            final File conversionFile;
            if (outputFileComplexType.getConversionFile() != null) {
                conversionFile = new File(outputDir, outputFileComplexType.getConversionFile());
                if (!conversionFile.exists()) {
                    throw new AdapterException(
                        "Location Parameter file  " + conversionFile.getPath() + " does not exist");
                }
            }
            else {
                conversionFile = null;
            }

            String parameterID = null;
            if (outputFileComplexType.getParameterID() != null) {
                parameterID = outputFileComplexType.getParameterID();
            }

            String locationIdPrefix = null;
            if (outputFileComplexType.getLocationIdPrefix() != null) {
                locationIdPrefix = outputFileComplexType.getLocationIdPrefix();
            }

            String locationId = null;
            if (outputFileComplexType.getLocationID() != null) {
                locationId = outputFileComplexType.getLocationID();
            }

            pcRasterOutputFiles.add(
                new PCRasterFile(fileType, outputFile, xmlFile, conversionFile, parameterID, locationId,
                    locationIdPrefix));
        }

        // The PI parameters file is optional; when named it must exist, and the reader is closed
        // in the finally block even if reading fails.
        if (adapterFiles.getParameterFile() != null) {
            final File piParametersFile = new File(workingDir, adapterFiles.getParameterFile());
            if (!piParametersFile.exists()) {
                throw new AdapterException("Parameters File  " + piParametersFile.getPath() + " does not exist");
            }
            try {
                PiParametersReader piParametersReader = new PiParametersReader("PCRaster", piParametersFile);
                try {
                    piParameters = piParametersReader.read();
                }
                finally {
                    piParametersReader.close();
                }
            }
            catch (IOException e) {
                throw new AdapterException("Problem reading Parameter file " + piParametersFile.getPath());
            }
        }

        // Each listed map stack file overwrites timeStep and period, so with several files the
        // last one decides the run's time axis.
        for (int iFile = 0; iFile < adapterFiles.getInputMapStackFileCount(); iFile++) {
            final String filename = adapterFiles.getInputMapStackFile(iFile);
            final File inputMapStackFile = new File(inputDir, filename);

            if (!inputMapStackFile.exists()) {
                throw new AdapterException("Mapstack file  " + inputMapStackFile.getPath() + " does not exist");
            }
            try {
                final MapStacksComplexType mapStacksComplexType = unmarshalPiMapStack(inputMapStackFile);
                // Every exception in this block, including this AdapterException, reaches the
                // catch below and is reported as the generic "Problem reading Mapstack file"
                // error.
                if (mapStacksComplexType.getMapStackCount() <= 0) {
                    throw new AdapterException("Mapstack file  " + inputMapStackFile.getPath() + " is invalid ");
                }

                // Only the first map stack in the file is used; start and end dates are read as
                // GMT and the time step is anchored at the start time.
                final MapStackComplexType mapStackComplexType = mapStacksComplexType.getMapStack(0);
                final long startTime = PiCastorUtils.getDateTime(mapStackComplexType.getStartDate(),
                    java.util.TimeZone.getTimeZone("GMT"));
                final long endTime = PiCastorUtils.getDateTime(mapStackComplexType.getEndDate(),
                    TimeZone.getTimeZone("GMT"));
                timeStep = PiCastorUtils.createTimeStepFromPiCastorAndStartTime(
                    mapStacksComplexType.getMapStack(0).getTimeStep(), startTime, TimeZoneUtils.GMT);

                period = new Period(startTime, endTime);

                // One entry per step of the period; its length is the number of grids the map
                // stack should provide.
                final long[] times = timeStep.createTimesArray(period);

                // Grids are looked up in the directory that holds the map stack XML, using only
                // the file-name part of the configured grid pattern.
                final int totalFiles = checkPcrGridFiles(inputMapStackFile.getParentFile(),
                    mapStackComplexType.getFile().getPcrgrid().getFile(), times.length);

                // When some grids are missing, the gap is filled from long-term-average grids,
                // which requires a longTermAverageInputDir.
                if (totalFiles < times.length) {
                    getExtraLongTermAverageFiles(totalFiles, times, inputMapStackFile);
                }
            }
            catch (Exception e) {
                throw new AdapterException("Problem reading Mapstack file " + inputMapStackFile.getPath());
            }
        }

        // Any earlier diagnostics file is removed so the run starts with none; the result of
        // delete is not checked.
        if (adapterFiles.getDiagnosticFile() != null) {
            diagnosticsFile = new File(workingDir, adapterFiles.getDiagnosticFile());
            if (diagnosticsFile.exists()) {
                diagnosticsFile.delete();
            }
        }

    }

    private void initModelVariables() throws AdapterException {
        // PCRaster script file: either a mod file or an xml file
        final String pcrasterModFile = modelFiles.getPCRasterModelFilesComplexTypeChoice().getPcrasterModFile();

        // The model section is a choice: a mod file name when present, otherwise the XML script
        // name; either must exist under workingDir.
        if (pcrasterModFile != null) {
            pcRasterScriptFile = new File(workingDir, pcrasterModFile);
            if (!pcRasterScriptFile.exists()) {
                throw new AdapterException("PCRaster script file " + pcRasterScriptFile.getPath() + " does not exist");
            }
        }
        else {
            final String pcrasterXMLFile = modelFiles.getPCRasterModelFilesComplexTypeChoice().getPcrasterXMLFile();

            pcRasterScriptFile = new File(workingDir, pcrasterXMLFile);
            if (!pcRasterScriptFile.exists()) {
                throw new AdapterException("PCRaster script file " + pcRasterScriptFile.getPath() + " does not exist");
            }

            isScriptXML = true;
        }

        if (modelFiles.getTimeShiftFromMonthDay() != null) {
            // Example: a configured month of 4 and day of 15 give timeShiftMonth 3 and
            // timeShiftDay 15, matching the zero-based months of Calendar.
            timeShiftMonth = modelFiles.getTimeShiftFromMonthDay().getMonth() - 1;
            timeShiftDay = modelFiles.getTimeShiftFromMonthDay().getDay();
        }

    }

// ------------------------------------------------------------------------------
// Initialise directories and configuration file
// ------------------------------------------------------------------------------

    /**
     * get all directories needed to write and read model applications.
     *
     * @throws AdapterException if unsuccessful
     */
    private void initDirectories() throws AdapterException {
        // All directories below are resolved against rootDir, not workingDir, so a configured
        // workDir does not move the input, output or state directories.
        workingDir = rootDir;
        if (directories.getWorkDir() != null) {
            workingDir = new File(rootDir, directories.getWorkDir());
        }

        if (!workingDir.exists()) {
            throw new AdapterException("Working directory does not exist" + workingDir.getPath());
        }

        if (directories.getInputDir() != null) {
            inputDir = new File(rootDir, directories.getInputDir());
        }
        if (!inputDir.exists()) {
            throw new AdapterException("InputDir directory does not exist" + inputDir.getPath());
        }

        if (directories.getOutputDir() != null) {
            outputDir = new File(rootDir, directories.getOutputDir());
        }
        if (!outputDir.exists()) {
            throw new AdapterException("Output directory does not exist" + outputDir.getPath());
        }

        // State directory defaults to rootDir and, like the working directory, must exist.
        stateDir = rootDir; // default state directory
        if (directories.getStateDir() != null) {
            stateDir = new File(rootDir, directories.getStateDir());
        }
        if (!stateDir.exists()) {
            throw new AdapterException("State directory does not exist" + stateDir.getPath());
        }

        // Optional; when absent, any map stack with missing grids fails in
        // getExtraLongTermAverageFiles instead of being filled.
        if (directories.getLongTermAverageInputDir() != null) {
            longTermAverageInputDir = new File(rootDir, directories.getLongTermAverageInputDir());
            if (!longTermAverageInputDir.exists()) {
                throw new AdapterException(
                    "Long Term Average Input directory does not exist" + longTermAverageInputDir.getPath());
            }
        }
    }

    /**
     * Parses a PI map stacks XML file; the try-with-resources closes the reader, Castor marshal
     * and validation errors become IOExceptions with their cause kept, and a null result is
     * treated as an error.
     */
    private MapStacksComplexType unmarshalPiMapStack(final File configFile) throws IOException {
        try {
            try (BufferedReader reader = new BufferedReader(new FileReader(configFile))) {
                InputSource is = new InputSource(reader);
                Unmarshaller unmarshaller = new Unmarshaller(MapStacksComplexType.class);
                Object o = unmarshaller.unmarshal(is);
                if (o == null) {
                    throw new IOException("Could not unmarshal mapstacks file: " + configFile.getPath());
                }
                return (MapStacksComplexType) o;
            }
        }
        catch (MarshalException e) {
            throw new IOException(e.getMessage(), e);
        }
        catch (ValidationException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Reads configuration information from the specified file.
     *
     * @param configurationFile the XML file to get the needed file names and properties from.
     * @throws AdapterException if an I/O error occurs parsing the XML file.
     */
    private void unmarshal(final File configurationFile)
        throws AdapterException {
        // The constructor already rejects a null file, so this return only matters for other
        // callers.
        if (configurationFile == null) {
            return;
        }

        try {
            final Unmarshaller unmarshaller = new Unmarshaller(PCRasterComplexType.class);
            final Reader reader = new BufferedReader(new FileReader(configurationFile));
            try {
                final InputSource is = new InputSource(reader);
                // The system id gives the SAX parser a base for relative references and names the
                // file in parser error messages.
                is.setSystemId(configurationFile.toString());
                PCRasterComplexType pcRasterComplexType = (PCRasterComplexType) unmarshaller.unmarshal(is);

                // These four sections are copied straight from the parsed document; nothing is
                // validated here.
                description = pcRasterComplexType.getDescription();
                directories = pcRasterComplexType.getDirectories();
                adapterFiles = pcRasterComplexType.getAdapterfiles();
                modelFiles = pcRasterComplexType.getModelFiles();
            }
            finally {
                reader.close();
            }
        }
        catch (Exception e) {
            // Any failure, including a wrong root element type that fails the cast, is wrapped in
            // an AdapterException with the original as cause.
            throw new AdapterException(e.getMessage(), e);
        }
    }

    /**
     * Takes only the first state location of the descriptor and requires that the parent
     * directories of both the read and write files already exist.
     */
    private void readStateXmlFile(final File stateXMLFile) throws AdapterException {
        try {
            final PiStateDescriptorReader piStateDescriptorReader = new PiStateDescriptorReader(stateXMLFile);
            try {
                final StateLocation stateLocation = (StateLocation) piStateDescriptorReader.getStateLocations().get(0);
                readStateFile = stateLocation.getReadLocation();
                if (!readStateFile.getParentFile().exists()) {
                    throw new AdapterException(
                        "State Directory " + readStateFile.getParent() + " does not exit ");
                }
                writeStateFile = stateLocation.getWriteLocation();
                if (!writeStateFile.getParentFile().exists()) {
                    throw new AdapterException(
                        "State Directory " + writeStateFile.getParent() + " does not exit ");
                }
            }
            finally {
                piStateDescriptorReader.close();
            }
        }
        catch (IOException e) {
            throw new AdapterException(e.getMessage(), e);
        }
    }

    /**
     * Meant for after a run: period must already be set, from a map stack or setDefaultPeriod,
     * because its end date becomes the state time. Nothing happens when no state file is
     * configured.
     */
    public void updateStates() throws AdapterException {
        if (adapterFiles.getStateFile() != null) {

            // check if state files entry in configFile exists
            final File stateXMLFile = new File(workingDir, adapterFiles.getStateFile());
            if (!stateXMLFile.exists()) {
                throw new AdapterException("State XML File does not exist" + stateXMLFile.getPath());
            }

            // rewrite the state file with the end date of the period
            writeStateXmlFile(stateXMLFile, period.getEndDate());
        }
    }

    /**
     * The id and first location are taken from the reader before a writer is opened on the same
     * file; the rewritten descriptor holds only the id, the new date time and that one location.
     */
    private void writeStateXmlFile(final File stateXMLFile, final Date endDate) throws AdapterException {
        try {
            final PiStateDescriptorReader piStateDescriptorReader = new PiStateDescriptorReader(stateXMLFile);
            try {
                final String id = piStateDescriptorReader.getStateId();
                final StateLocation stateLocation = (StateLocation) piStateDescriptorReader.getStateLocations().get(0);
                final PiStateDescriptorWriter piStateDescriptorWriter = new PiStateDescriptorWriter(stateXMLFile);
                try {
                    piStateDescriptorWriter.writeId(id);
                    piStateDescriptorWriter.writeDateTime(endDate.getTime());
                    piStateDescriptorWriter.writeStateLocation(stateLocation);
                }
                finally {
                    piStateDescriptorWriter.close();
                }
            }
            finally {
                piStateDescriptorReader.close();
            }
        }
        catch (IOException e) {
            throw new AdapterException(e.getMessage(), e);
        }
    }

    /**
     * Requires both a long-term-average directory and at least one input map stack, otherwise the
     * map stack is reported invalid. For each long-term entry it copies one grid per missing
     * index, choosing the source by day of year.
     */
    private void getExtraLongTermAverageFiles(int totalFiles, final long[] times, final File inputMapStackFile)
        throws IOException, AdapterException {
        if ((longTermAverageInputDir != null) && (adapterFiles.getInputMapStackFileCount() > 0)) {
            final int longTermAverageInputFileCount = adapterFiles.getLongTermAverageInputFileCount();
            for (int iLongTermFile = 0; iLongTermFile < longTermAverageInputFileCount; iLongTermFile++) {
                final String inputFilename =
                    adapterFiles.getLongTermAverageInputFile(iLongTermFile).getInputFile();

                final String outputFilename =
                    adapterFiles.getLongTermAverageInputFile(iLongTermFile).getOutputFile();

                // Starts at the first missing index reported by checkPcrGridFiles: if .001 and
                // .002 exist but .003 does not, totalFiles is 2 and filling starts at index 3.
                for (int i = totalFiles + 1; i < times.length; i++) {
                    // Example: an output name "rain0000" and i = 5 give target "rain0000.005" in
                    // inputDir.
                    File outputFile = new File(inputDir, getGridName(outputFilename + ".000", i));
                    // GMT matches the time zone used to parse the map stack dates, so the day of
                    // year agrees with the step's date.
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    calendar.setTimeInMillis(times[i]);
                    int iTime = calendar.get(Calendar.DAY_OF_YEAR);

                    // Example: if times[5] falls on February 3, the day of year is 34 and an input
                    // name "lta00000" gives source "lta00000.034".
                    File inputFile = new File(longTermAverageInputDir, getGridName(inputFilename + ".000", iTime));
                    FileUtils.copy(inputFile, outputFile);
                }
            }
        }
        else {
            throw new AdapterException("Mapstack file  " + inputMapStackFile.getPath() + " is invalid ");
        }
    }

    /**
     * Counts consecutive grids from index 1 upward in gridDir, after replacing each '?' in the
     * pattern with '0'. It returns the index just before the first gap, or nrTimes when every
     * index up to nrTimes - 1 exists; index 0 is never checked.
     */
    private int checkPcrGridFiles(final File gridDir, final String filename, final int nrTimes) throws IOException {
        final File file = new File(filename);
        String name = file.getName();

        if (gridDir == null) {
            throw new IOException("MapStack input directory is null ");
        }
        else if (!gridDir.exists()) {
            throw new IOException("MapStack input directory does not exit: " + gridDir.getPath());
        }

        // A pattern such as "rain????.???" becomes "rain0000.000", which getGridName then
        // overwrites with each index.
        name = name.replace('?', '0');
        for (int i = 1; i < nrTimes; i++) {

            final File gridFile = new File(gridDir, getGridName(name, i));
            if (!gridFile.exists()) {
                // Example: with nrTimes 10 and "rain0000.004" missing, the loop stops at i = 4 and
                // returns 3.
                return i - 1;
            }
        }
        return nrTimes;
    }

    /**
     * Writes the index i over the last characters of uri, as many as the formatted number has, so
     * uri must be at least that long. For "rain0000.000" and i = 12 the result is "rain0000.012";
     * for i = 7 it is "rain0000.007". The digits run on across the dot, so i = 1000 gives
     * "rain0001.000". The digits follow the default locale's integer format, without grouping.
     */
    private String getGridName(final String uri, final int i) {
        NumberFormat format = NumberFormat.getIntegerInstance();
        format.setGroupingUsed(false);
        final String n = format.format(i);
        final char[] chars = uri.toCharArray();
        // c walks backwards through the name; d moves to the next digit only when one is written,
        // so dots are skipped but still count against the name's length.
        for (int c = chars.length - 1, d = n.length() - 1; d >= 0; c--) {
            if (chars[c] != '.') chars[c] = n.charAt(d--);
        }
        return new String(chars);
    }

// ------------------------------------------------------------------------------
// Accessors
// ------------------------------------------------------------------------------

    /**
     * Returns a new PiDiagnostics instance for this configuration.
     * If no diagnosticsFile was specified in the configuration it returns null.
     *
     * @return a PiDiagnostics instance.
     * @throws AdapterException if something goes wrong creating PiDiagnostics for the adapter
     * configuration specified diagnostic file.
     * @see PiDiagnostics
     */
    public PiDiagnostics getDiagnostics()
        throws AdapterException {
        // Each call builds a new PiDiagnostics on the same file.
        if (diagnosticsFile != null) {
            try {
                return new PiDiagnostics(diagnosticsFile);
            }
            catch (IOException e) {
                throw new AdapterException(e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Returns a new PiDiagnostics instance for this configuration.
     * If no diagnosticsFile was specified in the configuration it returns null.
     *
     * @param ensemble ensemble number
     * @return a PiDiagnostics instance.
     * @throws AdapterException if something goes wrong creating PiDiagnostics for the adapter
     * configuration specified diagnostic file.
     * @see PiDiagnostics
     */
    public PiDiagnostics getDiagnostics(final int ensemble)
        throws AdapterException {
        if (diagnosticsFile != null) {
            try {
                // The diagnostics file is placed in a subfolder named after the ensemble number,
                // which insertEnsembleFolder creates when missing.
                return new PiDiagnostics(insertEnsembleFolder(diagnosticsFile, String.valueOf(ensemble)));
            }
            catch (IOException e) {
                throw new AdapterException(e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Returns the rootDirectory.
     *
     * @return the rootDirectory
     */
    public File getRootDir() {
        return rootDir;
    }

    /**
     * @return workingDir
     */
    public File getWorkingDir() {
        return workingDir;
    }

    /**
     * @return outputDir
     */
    public File getOutputDir() {
        return outputDir;
    }

    /**
     * @return inputDir
     */
    public File getInputDir() {
        return inputDir;
    }

    /**
     * @return longTermAverageInputDir
     */
    public File getLongTermAverageInputDir() {
        return longTermAverageInputDir;
    }

    /**
     * Returns the description.
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return PCRaster script file
     */
    public File getPcRasterScriptFile() {
        return pcRasterScriptFile;
    }

    /**
     * @return boolean
     */
    public boolean isScriptXML() {
        return isScriptXML;
    }

    /**
     * @param index PCRasterFile index in list
     * @return PCRasterFile object
     */
    public PCRasterFile getPcRasterOutputFiles(final int index) {
        // An index at or past the list size returns null instead of throwing.
        if (index < pcRasterOutputFiles.size()) {
            return pcRasterOutputFiles.get(index);
        }
        return null;
    }

    /**
     * Returns a new descriptor whose paths sit in the ensemble's subfolder; creating it may create
     * that folder on disk.
     */
    public PCRasterFile getPcRasterOutputFiles(final int index, final int ensembleId) {
        PCRasterFile pcRasterFile = getPcRasterOutputFiles(index);
        if (pcRasterFile != null) {
            return getEnsembleFile(ensembleId, pcRasterFile);
        }
        return null;
    }

    /**
     * @return nrPCRasterOutputFiles
     */
    public int getNrPCRasterOutputFiles() {
        return nrPCRasterOutputFiles;
    }

    /**
     * @return timeStep
     */
    public TimeStep getTimeStep()
        throws AdapterException {
        // Throws when neither a map stack nor setDefaultTimeStep supplied a time step.
        if (timeStep != null) {
            return timeStep;
        }
        throw new AdapterException("timeStep not initialised");
    }

    /**
     * @return period
     */
    public Period getPeriod() throws AdapterException {
        if (period != null) {
            return period;
        }
        throw new AdapterException("period not initialised");
    }

    /**
     * @return piParameters
     */
    public PiParameters getPiParameters() {
        return piParameters;
    }

    /**
     * @return readStateFile
     */
    public File getReadStateFile() {
        return readStateFile;
    }

    /**
     * @return writeStateFile inside the folder of the given ensemble
     */
    public File getWriteStateFile(int ensemble) {
        // Has the side effect of creating the ensemble subfolder beside the write state file when
        // it is missing; returns null when no state file is configured.
        return insertEnsembleFolder(writeStateFile, String.valueOf(ensemble));
    }

    public File getWriteStateFile() {
        return writeStateFile;
    }

    /**
     * @return stateDir
     */
    public File getStateDir() {
        return stateDir;
    }

    /**
     * @return timeShiftMonth
     */
    public int getTimeShiftMonth() {
        return timeShiftMonth;
    }

    /**
     * @return timeShiftDayofMonth
     */
    public int getTimeShiftDayofMonth() {
        return timeShiftDay;
    }

    /**
     * @return nrPCRasterInputFiles
     */
    public int getNrPCRasterInputFiles() {
        return nrPCRasterInputFiles;
    }

    /**
     * @return the input PCRasterFile at the given index, or null
     */
    public PCRasterFile getPcRasterInputFiles(final int index) {
        if (index < pcRasterInputFiles.size()) {
            return pcRasterInputFiles.get(index);
        }
        return null;
    }

    public PCRasterFile getPcRasterInputFiles(final int index, final int ensembleId) {
        PCRasterFile pcRasterFile = getPcRasterInputFiles(index);
        if (pcRasterFile != null) {
            return getEnsembleFile(ensembleId, pcRasterFile);
        }
        return null;
    }

    /**
     * @return timeZone
     */
    public TimeZone getTimeZone() throws AdapterException {
        // Unlike getTimeStep and getPeriod, this never throws, falling back to GMT when no default
        // was set.
        if (timeZone != null) {
            return timeZone;
        }
        return TimeZone.getTimeZone("GMT");
    }

    /**
     * @return geoDatum
     */
    public GeoDatum getGeoDatum() {
        return geoDatum;
    }

    /**
     * Moves the data, XML and conversion paths into the ensemble subfolder and keeps type and ids;
     * a null conversion file stays null.
     */
    private PCRasterFile getEnsembleFile(int ensembleId, PCRasterFile pcRasterFile) {
        final String subDir = String.valueOf(ensembleId);
        return new PCRasterFile
            (pcRasterFile.fileType,
             insertEnsembleFolder(pcRasterFile.getFileName(), subDir),
             insertEnsembleFolder(pcRasterFile.getXmlFileName(), subDir),
             insertEnsembleFolder(pcRasterFile.getConversionFile(), subDir),
             pcRasterFile.getParameterId(),
             pcRasterFile.getLocationId(),
             pcRasterFile.getLocationIdPrefix());
    }

// ------------------------------------------------------------------------------
// Methods needed that will use standard value for the field if field not set in config file.
// ------------------------------------------------------------------------------

    public void setDefaultGeoDatum(final GeoDatum defaultGeoDatum) {
        // These setters assign unconditionally, so calling setDefaultTimeStep or setDefaultPeriod
        // after construction replaces values taken from the map stacks.
        geoDatum = defaultGeoDatum;
    }

    public void setDefaultTimeZone(final TimeZone defaultTimeZone) {
        timeZone = defaultTimeZone;
    }

    public void setDefaultTimeStep(final TimeStep timeStep) {
        this.timeStep = timeStep;
    }

    public void setDefaultPeriod(final Period period) {
        this.period = period;
    }


// ------------------------------------------------------------------------------
// Wrapper classes
// ------------------------------------------------------------------------------

    /**
     * This class holds all information of a PCraster I/O file.
     */
    protected class PCRasterFile {

        /**
         * Holds the string form of the configured file type; the is... methods compare it to the
         * enum constants' strings.
         */
        private String fileType;
        private File fileName;
        private File xmlFileName;
        private File conversionFile;
        private String parameterId;
        private String locationIdPrefix;
        private String locationId;

        /**
         * Construct a PCRaster file object
         *
         * @param fileType       FileType, to process the file
         * @param fileName       pcRaster file
         * @param xmlFileName    corresponding XML file
         * @param conversionFile conversion file
         * @param parameterID    parameterID that has to be assigned to the timeseries
         * @param locationId     locationId that has to be assigned to the timeseries
         * @param locationIdPrefix prefix that should be added to all location ids of the timeseries
         */
        public PCRasterFile(final String fileType, final File fileName, final File xmlFileName,
            final File conversionFile, final String parameterID, final String locationId,
            final String locationIdPrefix) {
            this.fileType = fileType;
            this.fileName = fileName;
            this.xmlFileName = xmlFileName;
            this.parameterId = parameterID;
            this.conversionFile = conversionFile;
            this.locationId = locationId;
            this.locationIdPrefix = locationIdPrefix;
        }

        /**
         * @return fileType
         */
        public String getFileType() {
            return fileType;
        }

        /**
         * @return pcRaster file
         */
        public File getFileName() {
            return fileName;
        }

        /**
         * @return corresponding XML file
         */
        public File getXmlFileName() {
            return xmlFileName;
        }

        /**
         * @return conversionFile
         */
        public File getConversionFile() {
            return conversionFile;
        }

        /**
         * @return parameterID
         */
        public String getParameterId() {
            return parameterId;
        }

        /**
         * @return locationIdPrefix
         */
        public String getLocationIdPrefix() {
            return locationIdPrefix;
        }

        /**
         * @return locationId
         */
        public String getLocationId() {
            return locationId;
        }

        /**
         * @return boolean
         */
        public boolean isPCRasterTimeSeriesFile() {
            return fileType.equals(PCRasterFileTypeEnumStringType.PCRASTERTIMESERIES.toString());
        }

        /**
         * @return boolean
         */
        public boolean isPIMapStackFile() {
            return fileType.equals(PCRasterFileTypeEnumStringType.PIMAPSTACK.toString());
        }

        /**
         * @return boolean
         */
        public boolean isPCRasterMapFile() {
            return fileType.equals(PCRasterFileTypeEnumStringType.PCRASTERMAPS.toString());
        }

        /**
         * @return boolean
         */
        public boolean isPITimeSeriesFile() {
            // True for both the plain and the skip-first PI time series types, so callers that
            // must tell them apart also need isSkipFirstTimeStepPITimeSeriesFile.
            return fileType.equals(PCRasterFileTypeEnumStringType.PITIMESERIES.toString())
                || fileType.equals(PCRasterFileTypeEnumStringType.PITIMESERIESSKIPFIRSTTIMESTEP.toString());
        }

        public boolean isSkipFirstTimeStepPITimeSeriesFile() {
            return fileType.equals(PCRasterFileTypeEnumStringType.PITIMESERIESSKIPFIRSTTIMESTEP.toString());
        }

    }

    /**
     * Pairs a long-term-average source grid with the path it is copied to.
     */
    protected class PCRasterLongTermAverageInputFile {

        File inputFile;
        File outputFile;

        public PCRasterLongTermAverageInputFile(final File inputFile,
            final File outputFile) {
            this.inputFile = inputFile;
            this.outputFile = outputFile;
        }

        public File getInputFile() {
            return inputFile;
        }

        public File getOutputFile() {
            return outputFile;
        }

    }

    /**
     * Example: "/run/output/rain.xml" with subDir "3" gives "/run/output/3/rain.xml"; mkdir
     * creates only that last folder level. A null file yields null and a null subDir returns the
     * file unchanged.
     */
    private File insertEnsembleFolder(File file, String subDir) {
        if (file == null) {
            return null;
        }
        if (subDir == null) {
            return file;
        }
        File parentFile = file.getParentFile();

        parentFile = new File(parentFile,  "/" + subDir + "/");
        if (!parentFile.exists()) {
            parentFile.mkdir();
        }
        final String name = file.getName();
        return new File(parentFile, name);
    }

    /**
     * Null when the configuration names no diagnostics file.
     */
    @Override
    public File getDiagnosticsFile() {
        return diagnosticsFile;
    }
}
