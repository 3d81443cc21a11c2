/*
 * Loads the Delft3D adapter's XML configuration with Castor and resolves every file and directory
 * it needs against one root directory. All of the work happens in the constructor. It checks the
 * arguments, unmarshals the model, and reads the general section, the time zone and an optional
 * regular grid. It then resolves paths according to which of the preadapter and postadapter
 * sections are present, and with a preadapter it reads the input state descriptor. Afterwards most
 * getters return fixed values, while the header methods build new arrays from the postadapter
 * section on every call.
 */
package nl.ixvodex.fews.adapter.delft3d;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.Delft3DGeneralComplexType;
import nl.ixvodex.fews.castor.Delft3DGeneralComplexTypeChoice;
import nl.ixvodex.fews.castor.Delft3DMapStackComplexType;
import nl.ixvodex.fews.castor.Delft3DMapStackOutputComplexType;
import nl.ixvodex.fews.castor.Delft3DModelComplexType;
import nl.ixvodex.fews.castor.Delft3DPostAdapterComplexType;
import nl.ixvodex.fews.castor.Delft3DPreAdapterComplexType;
import nl.ixvodex.fews.castor.Delft3DTimeSeriesComplexType;
import nl.ixvodex.fews.castor.Delft3DTimeSeriesOutputComplexType;
import nl.ixvodex.fews.castor.GeoPointComplexType;
import nl.ixvodex.fews.castor.GridDefinitionComplexType;
import nl.ixvodex.fews.castor.TimeZoneComplexType;
import nl.ixvodex.fews.castor.types.OnlineType;
import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * Immutable after construction apart from geometry and warnAboutUnusedSeries, which are written
 * only in the constructor. A path field is null when the adapter section that needs it is absent.
 */
public final class Delft3DAdapterXmlConfiguration extends Delft3DModuleAdapterConfiguration {

    /**
     * Absolute form of the root directory; existingFile, anyFile and existingDir resolve every
     * relative path against it.
     */
    private final File rootDir;

    private final File workDir;
    private final File modelDir;
    private final File inputStateDir;
    private final File inputStateDescriptionFile;

    private final File scalarInputFile;
    private final File mapInputDir;

    private final File outputStateDir;

    private final File outputStateDescriptionFile;

    private final File mapOutputDir;

    /**
     * Both diagnostics fields point at the same relative path, diagnostics/diagnostics.xml; which
     * one is set depends on the preadapter and postadapter sections.
     */
    private final File preDiagnosticsFile;
    private final File postDiagnosticsFile;

    private final String runId;
    private final String initialConditionsId;
    private final boolean useWaqMapFilesForInitialConditions;
    private final boolean invertTimeStamp;
    private final String stateFileId;
    private final String module;


    private final String steeringTimeSeries;

    private final String auxiliaryGridFile;
    private final String fieldFileFormat;

    private final boolean outputTimeSeriesInOneFile;

    private final TimeZone defaultTimeZone;

    /**
     * Time read from the input state descriptor, or 0 without a preadapter; getSimulationPeriod
     * uses it as the start of the period.
     */
    private final long stateTime;

    private final Delft3DPostAdapterComplexType postadapter;
    /**
     * Restart file locations taken from the state descriptor; null when there is no preadapter.
     */
    private final File[] outputStateFiles;

    private final boolean onlineMorphology;

    /**
     * Null when the matching adapter section is absent; the public getters turn null into an empty
     * array and otherwise hand out a copy.
     */
    private final String[] preAdapterRunCommands;
    private final String[] postAdapterRunCommands;
    
    private final String rstNcFileSubcript;
    /**
     * Stays null unless the general choice holds a grid definition rather than a geo datum.
     */
    private RegularGridGeometry geometry;

    private boolean warnAboutUnusedSeries;

    public Delft3DAdapterXmlConfiguration(File rootDirectory, File configurationFile) throws AdapterException {

        if (rootDirectory == null)
            throw new IllegalArgumentException("Argument 'rootDirectory' missing");
        if (configurationFile == null)
            throw new IllegalArgumentException("Argument configurationFile missing");
        if (!rootDirectory.exists())
            throw new IllegalArgumentException("Root directory does not exist" + rootDirectory.getPath());

        // Making the root absolute means every path derived from it is absolute too.
        this.rootDir = rootDirectory.getAbsoluteFile();

        // read and process model configuration file
        final Delft3DModelComplexType model = unmarshal(configurationFile);

        // A null model and a model without a general section both end in the same
        // IllegalArgumentException.
        final Delft3DGeneralComplexType generalComplexType = model != null ? model.getGeneral() : null;
        if (generalComplexType == null)
            throw new IllegalArgumentException("Config.Error general section missing");

        // handling preadapter and postadapter
        final Delft3DPreAdapterComplexType preAdapter = model != null ? model.getPreAdapter() : null;
        final Delft3DPostAdapterComplexType postAdapter = model != null ? model.getPostAdapter() : null;
        postadapter = postAdapter;

        // The run commands come straight from the parsed sections and are copied only on the way
        // out.
        preAdapterRunCommands = preAdapter != null ? preAdapter.getRunCommand() : null;
        postAdapterRunCommands = postAdapter != null ? postAdapter.getRunCommand() : null;

        // Resolved once here, so getDefaultTimeZone always returns the same instance.
        defaultTimeZone = getDefaultTimeZone(generalComplexType);

        runId = generalComplexType.getRunId();
        stateFileId = generalComplexType.getStateFileId();
        module = generalComplexType.getModule().toString();

        auxiliaryGridFile = generalComplexType.getAuxiliaryGridFile() != null ? generalComplexType.getAuxiliaryGridFile() : null;
        // Falls back to the string "old" when no field file format is configured.
        fieldFileFormat = generalComplexType.getFieldFileFormat() != null ? generalComplexType.getFieldFileFormat() : "old";

        // When the choice element is absent, geometry also stays null; only the grid definition
        // branch below assigns it.
        final Delft3DGeneralComplexTypeChoice generalChoice = generalComplexType.getDelft3DGeneralComplexTypeChoice();
        // a grid definition is only used when no geo datum is configured
        if ((generalChoice != null && generalChoice.getGeoDatum() != null) || generalChoice == null)
            ;
        else if (generalChoice.getGridDefinition() != null) {
            GridDefinitionComplexType gridDefinition = generalChoice.getGridDefinition();
            GeoDatum datum = GeoDatum.get(gridDefinition.getGeoDatum());
            if (datum == null)
                throw new IllegalArgumentException("Unknown geo-datum type: " + gridDefinition.getGeoDatum());

            GeoPointComplexType upperLeftCorner = gridDefinition.getUpperLeftCorner();
            float cellwidth = gridDefinition.getCellwidth();
            float cellheight = gridDefinition.getCellheight();

            // The grid is anchored at the centre of the upper-left cell: with a corner at x=100,
            // y=500, cell width 10 and cell height 20, the first centre is (105, 490), half a cell
            // right and half a cell down.
            geometry = RegularGridGeometry.create(datum, datum.createXYZ(
                            upperLeftCorner.getX() + cellwidth/2,
                            upperLeftCorner.getY()- cellheight/2,
                            upperLeftCorner.getZ()),
                    cellwidth,
                    cellheight,
                    gridDefinition.getRows(),
                    gridDefinition.getColumns());
        }

        rstNcFileSubcript = generalComplexType.getRstNcFileSubcript();
        warnAboutUnusedSeries = generalComplexType.getWarnAboutUnusedSeries();

        outputTimeSeriesInOneFile = generalComplexType.getOutputTimeSeriesInOneFile();
        // True only when the online setting equals MORPHOLOGY; an absent setting gives false.
        onlineMorphology = OnlineType.MORPHOLOGY.equals(generalComplexType.getOnline());
        // Expected in the form parameterId/locationId, which is the key that getSimulationPeriod
        // builds for each series.
        steeringTimeSeries = preAdapter != null ? preAdapter.getSteeringTimeSeriesName() : null;

        initialConditionsId = preAdapter != null ? preAdapter.getInitialConditionsId() : null;
        useWaqMapFilesForInitialConditions = preAdapter != null ? preAdapter.getUseWaqMapFilesForInitialConditions() : false;

        // The work directory is required in every case; existingDir throws an AdapterException
        // when it is missing or is a plain file.
        workDir = existingDir(generalComplexType.getWorkDir(), "Work directory");
        // The model, state input and map input directories and the scalar input file are checked
        // only when a preadapter section exists, so a postadapter-only configuration does not need
        // them.
        modelDir = preAdapter != null ? existingDir(generalComplexType.getModelDir(), "Directory for model files") : null;
        inputStateDir = preAdapter != null ? existingDir("stateInput", "Directory with initial conditions files") : null;
        // anyFile does not check existence, so the diagnostics file need not exist yet.
        preDiagnosticsFile = preAdapter != null ? anyFile("diagnostics/diagnostics.xml", "Preadapter diagnostics file") : null;
        mapInputDir = preAdapter != null ? existingDir("input", "Directory with map stack files") : null;
        scalarInputFile = preAdapter != null ? existingFile("input/timeseries.xml", "File with information on timeseries") : null;
        // The input state description must exist whenever either adapter section is present,
        // whereas the output description below is only resolved and need not exist.
        inputStateDescriptionFile = preAdapter != null || postAdapter != null ? existingFile("stateInput/export_states.xml", "File with information on initial state") : null;

        outputStateDescriptionFile = preAdapter != null || postAdapter != null ? anyFile("stateOutput/import_states.xml", "File with information on resulting state") : null;
        // The stateOutput directory must exist whenever either adapter section is present.
        outputStateDir = preAdapter != null || postAdapter != null ? existingDir("stateOutput", "Directory to write restart files to") : null;

        postDiagnosticsFile = postAdapter != null ? anyFile("diagnostics/diagnostics.xml", "Postadapter diagnostics file") : null;
        mapOutputDir = postAdapter != null ? existingDir("output", "Directory with map stack files") : null;
        // Defaults to false without a postadapter section.
        invertTimeStamp = postAdapter != null ? postAdapter.getInvertTimeStamp() : false;

        // These defaults, 0 and null, remain when there is no preadapter.
        long startTime = 0L;
        File[] outputStateFiles = null;
        if (preAdapter != null) {
            // With a preadapter this is the file already resolved by existingFile above, so it is
            // not null here.
            File file = getInputStateDescriptionFile();
            if (!file.exists())
                throw new AdapterException("State XML file/folder does not exist: " + file.getPath());
            try {
                // The descriptor is read in GMT, so the stored state time does not depend on the
                // configured default time zone.
                PiStateDescriptor descriptor = PiStateDescriptor.readFrom(file, TimeZoneUtils.GMT);
                startTime = descriptor.getTime();

                outputStateFiles = Delft3DUtils.readOutputStateFileLocations(descriptor);
            } catch (Exception e) {
                // Any failure while reading the descriptor or the restart locations becomes an
                // AdapterException that keeps the original message and cause.
                throw new AdapterException(e.getMessage(), e);
            }
        }
        this.stateTime = startTime;
        this.outputStateFiles = outputStateFiles;
    }


    /**
     * A time zone name takes precedence over an offset, and the offset is prefixed with GMT, so an
     * offset of +01:00 becomes GMT+01:00. With neither set, or with no time zone element at all,
     * GMT is used. TimeZone.getTimeZone itself returns GMT for an ID it does not recognise.
     */
    private static TimeZone getDefaultTimeZone(Delft3DGeneralComplexType generalComplexType) {
        final TimeZone timeZone;
        if (generalComplexType.getTimeZone() != null) {
            final TimeZoneComplexType timeZoneComplexType = generalComplexType.getTimeZone();
            if (timeZoneComplexType.getTimeZoneName() != null) {
                timeZone = TimeZone.getTimeZone(timeZoneComplexType.getTimeZoneName());
            } else if (timeZoneComplexType.getTimeZoneOffset() != null) {
                timeZone = TimeZone.getTimeZone("GMT" + timeZoneComplexType.getTimeZoneOffset());
            } else {
                timeZone = TimeZone.getTimeZone("GMT");
            }
        } else {
            timeZone = TimeZone.getTimeZone("GMT");
        }
        return timeZone;
    }


    /**
     * Parses the file into the Castor model class. The reader is closed in finally whether or not
     * parsing succeeds, and I/O, marshalling and validation errors are each rethrown as an
     * AdapterException with the same message.
     */
    private static Delft3DModelComplexType unmarshal(File configurationFile) throws AdapterException {
        try {
            Unmarshaller unmarshaller = new Unmarshaller(Delft3DModelComplexType.class);

            Reader reader = new BufferedReader(new FileReader(configurationFile));
            try {
                InputSource stream = new InputSource(reader);
                // The system id gives the parser the file's location, so relative references in
                // the document are resolved against that path.
                stream.setSystemId(configurationFile.toString());
                return (Delft3DModelComplexType) unmarshaller.unmarshal(stream);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new AdapterException(e.getMessage(), e);
        } catch (MarshalException e) {
            throw new AdapterException(e.getMessage(), e);
        } catch (ValidationException e) {
            throw new AdapterException(e.getMessage(), e);
        }
    }

    /**
     * Resolves the path against rootDir and throws an AdapterException naming the purpose when
     * nothing exists there; it does not check whether the path is a file or a directory.
     */
    private File existingFile(String path, String message) throws AdapterException {
        File file = new File(rootDir, path);
        if (!file.exists())
            throw new AdapterException("File does not exist (" + message + "):" + file.getPath());
        return file;
    }

    /**
     * Resolves the path without any check; the message argument is not used.
     */
    private File anyFile(String path, String message) {
        File file = new File(rootDir, path);
        return file;
    }

    /**
     * Checks existence first and then that the path is a directory, so each case gets its own
     * error message.
     */
    private File existingDir(String path, String message) throws AdapterException {
        File dir = new File(rootDir, path);
        if (!dir.exists())
            throw new AdapterException("Directory does not exist (" + message + "):" + dir.getPath()
                    );
        if (!dir.isDirectory())
            throw new AdapterException("This should be a directory, not a file (" + message + "):" + dir.getPath());
        return dir;
    }
    
    /**
     * Returns the period from stateTime to the end of the first series whose
     * parameterId/locationId matches the steering name; with steering name H/loc1, a header with
     * parameter H and location loc1 matches. If no steering name is configured, or no series
     * matches, it throws, and the message then shows the expected name, or null.
     */
    public Period getSimulationPeriod(TimeSeriesArrays series) throws Exception {
        String steeringTimeSeries = this.steeringTimeSeries;
        if (steeringTimeSeries != null) {
            for (int i = 0; i < series.size(); i++) {
                TimeSeriesArray serie = series.get(i);
                TimeSeriesHeader header = serie.getHeader();
                if (steeringTimeSeries.equals(header.getParameterId()+"/"+header.getLocationId()))
                    return new Period(stateTime, serie.getPeriod().getEndTime());
            }
        }
        throw new Exception("Steering timeseries not found. Expected: "+steeringTimeSeries);
    }

    public String[] getPreAdapterRunCommands() {
        // Each call returns a fresh array, so callers cannot change the stored commands.
        return preAdapterRunCommands != null ? (String[]) Clasz.strings.copyOfArray(preAdapterRunCommands) : (String[]) Clasz.strings.emptyArray();
    }

    public String[] getPostAdapterRunCommands() {
        return postAdapterRunCommands != null ? (String[]) Clasz.strings.copyOfArray(postAdapterRunCommands) : (String[]) Clasz.strings.emptyArray();
    }

    @Override
    public File getWorkDir() {
        return workDir;
    }


    @Override
    public File getModelDir() {
        return modelDir;
    }


    @Override
    public String getAuxiliaryGridFile() {
        return auxiliaryGridFile;
    }

    @Override
    public String getFieldFileFormat() {
        return fieldFileFormat;
    }

    public boolean getOutputTimeSeriesInOneFile() {
        return outputTimeSeriesInOneFile;
    }

    /**
     * Prefers the preadapter file when it is set; both resolve to the same path, and the result is
     * null when neither adapter section is present.
     */
    public File getDiagnosticsFile() {
        if (preDiagnosticsFile != null)
            return preDiagnosticsFile;
        if (postDiagnosticsFile != null)
            return postDiagnosticsFile;
        return null;
    }

    @Override
    public File getMapInputDir() {
        return mapInputDir;
    }


    public File getMapOutputDir() {
        return mapOutputDir;
    }

    public File getInputStateDir() {
        return inputStateDir;
    }


    public File getInputStateDescriptionFile() {
        return inputStateDescriptionFile;
    }

    public File getOutputStateDir() {
        return outputStateDir;
    }

    public File getOutputStateDescriptionFile() {
        return outputStateDescriptionFile;
    }

    public File[] getOutputStateFiles() {
        return outputStateFiles;
    }

    public File getScalarInputFile() {
        return scalarInputFile;
    }

    @Override
    public String getRunId() {
        return runId;
    }

    public String getInitialConditionsId() {
        return initialConditionsId;
    }

    public String getStateFileId() {
        return stateFileId;
    }

    @Override
    public String getModule() {
        return module;
    }

    @Override
    public TimeZone getDefaultTimeZone() {
        return defaultTimeZone;
    }

    /**
     * Builds one header per configured map stack, holding the model parameter and the layer as its
     * only qualifier. It returns null when there is no postadapter or no map output. Index i lines
     * up with getMapOutputFewsHeaders, so the two arrays pair model identifiers with FEWS
     * identifiers.
     */
    public DefaultTimeSeriesHeader[] getMapOutputModelHeaders() {
        Delft3DMapStackOutputComplexType mapOutputComplexType = getMapStacks();
        if (mapOutputComplexType == null)
            return null;

        Delft3DMapStackComplexType[] configurations = mapOutputComplexType.getMap();

        DefaultTimeSeriesHeader[] headers = new DefaultTimeSeriesHeader[configurations.length];
        for (int i = 0; i < configurations.length; i++) {
            Delft3DMapStackComplexType configuration = configurations[i];
            DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
            header.setParameterId(configuration.getParameter());
            header.setQualifierIds(new String[]{String.valueOf(configuration.getLayer())});
            headers[i] = header;
        }

        return headers;
    }

    /**
     * Same order and length as getMapOutputModelHeaders, but each header holds the FEWS location
     * and parameter and has no qualifier.
     */
    public DefaultTimeSeriesHeader[] getMapOutputFewsHeaders() {
        Delft3DMapStackOutputComplexType mapOutputComplexType = getMapStacks();
        if (mapOutputComplexType == null)
            return null;

        Delft3DMapStackComplexType[] configurations = mapOutputComplexType.getMap();

        DefaultTimeSeriesHeader[] headers = new DefaultTimeSeriesHeader[configurations.length];
        for (int i = 0; i < configurations.length; i++) {
            Delft3DMapStackComplexType configuration = configurations[i];
            DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
            header.setLocationId(configuration.getFewsLocation());
            header.setParameterId(configuration.getFewsParameter());
            headers[i] = header;
        }

        return headers;
    }

    
    /**
     * Null when there is no postadapter section, or when that section has no map output.
     */
    public Delft3DMapStackOutputComplexType getMapStacks() {
        Delft3DPostAdapterComplexType postAdapterComplexType = postadapter;
        if (postAdapterComplexType != null)
            return postAdapterComplexType.getMapOutput();
        return null;
    }

    /**
     * One header per configured output series, holding model location, parameter and layer as the
     * single qualifier. It returns null without a postadapter or a time series output. Entries
     * pair by index with getTimeSeriesOutputFewsHeaders.
     */
    public DefaultTimeSeriesHeader[] getTimeSeriesOutputModelHeaders() {
        Delft3DTimeSeriesOutputComplexType timeseriesOutputComplexType = getTimeSeriesOutput();
        if (timeseriesOutputComplexType == null)
            return null;

        Delft3DTimeSeriesComplexType[] configurations = timeseriesOutputComplexType.getTimeSeries();

        DefaultTimeSeriesHeader[] headers = new DefaultTimeSeriesHeader[configurations.length];
        for (int i = 0; i < configurations.length; i++) {
            Delft3DTimeSeriesComplexType configuration = configurations[i];
            DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
            header.setLocationId(configuration.getLocation());
            header.setParameterId(configuration.getParameter());
            header.setQualifierIds(new String[]{String.valueOf(configuration.getLayer())});
            headers[i] = header;
        }

        return headers;
    }

    /**
     * Same order and length as getTimeSeriesOutputModelHeaders, holding the FEWS location and
     * parameter of each configured series.
     */
    public DefaultTimeSeriesHeader[] getTimeSeriesOutputFewsHeaders() {
        Delft3DTimeSeriesOutputComplexType timeseriesOutputComplexType = getTimeSeriesOutput();
        if (timeseriesOutputComplexType == null)
            return null;

        Delft3DTimeSeriesComplexType[] configurations = timeseriesOutputComplexType.getTimeSeries();

        DefaultTimeSeriesHeader[] headers = new DefaultTimeSeriesHeader[configurations.length];
        for (int i = 0; i < configurations.length; i++) {
            Delft3DTimeSeriesComplexType configuration = configurations[i];
            DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
            header.setLocationId(configuration.getFewsLocation());
            header.setParameterId(configuration.getFewsParameter());
            headers[i] = header;
        }

        return headers;
    }

    private Delft3DTimeSeriesOutputComplexType getTimeSeriesOutput() {
        Delft3DPostAdapterComplexType postAdapterComplexType = postadapter;
        if (postAdapterComplexType != null)
            return postAdapterComplexType.getTimeSeriesOutput();
        return null;
    }


    /**
     * Package-private, so only code in this package can ask whether the online setting was
     * MORPHOLOGY.
     */
    boolean hasOnlineMorphology() {
        return onlineMorphology;
    }

    /**
     * Null unless a grid definition was configured.
     */
    public RegularGridGeometry getGeometry() {
        return geometry;
    }


    public String getRstNcFileSubcript() {
        return rstNcFileSubcript;
    }

    public boolean getUseWaqMapFilesForInitialConditions() {
        return useWaqMapFilesForInitialConditions;
    }

    public boolean getInvertTimeStamp() {
        return invertTimeStamp;
    }

    public boolean getWarnAboutUnusedSeries() {
        return warnAboutUnusedSeries;
    }

}
