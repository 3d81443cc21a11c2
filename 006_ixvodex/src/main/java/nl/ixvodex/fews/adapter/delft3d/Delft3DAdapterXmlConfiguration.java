/*
 * Reads a Delft3D adapter model configuration from XML with Castor and turns it into absolute
 * files, directories, identifiers and flags, exposed through the getters of the abstract base
 * class. All of this is resolved once in the constructor. Which paths are resolved and checked
 * depends on whether the pre-adapter and post-adapter sections are present. With a pre-adapter,
 * the initial state description is also read, giving the state time and the output state file
 * locations. getSimulationPeriod later pairs that state time with the end of the configured
 * steering time series.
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

public final class Delft3DAdapterXmlConfiguration extends Delft3DModuleAdapterConfiguration {

  private final File rootDir;
  private final Delft3DPostAdapterComplexType postadapter;
  private final File workDir;
  private final File modelDir;
  private final File inputStateDir;
  private final File inputStateDescriptionFile;
  private final File scalarInputFile;
  private final File mapInputDir;
  private final File outputStateDir;
  private final File outputStateDescriptionFile;
  private final File mapOutputDir;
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
   * Time from the state description read in the constructor; it stays 0 when there is no
   * pre-adapter section, and it becomes the start of the simulation period.
   */
  private final long stateTime;
  /**
   * Null unless a pre-adapter section is present.
   */
  private final File[] outputStateFiles;
  private final boolean onlineMorphology;

  private final String[] preAdapterRunCommands;
  private final String[] postAdapterRunCommands;
  private final String rstNcFileSubcript;

  /**
   * Null unless the general section's choice holds a grid definition and no geo datum.
   */
  private RegularGridGeometry geometry;
  private boolean warnAboutUnusedSeries;

  /**
   * Throws IllegalArgumentException for null arguments, a missing root directory, a missing
   * general section or an unknown geo datum. Throws AdapterException when parsing fails or a
   * required file or directory is absent.
   */
  public Delft3DAdapterXmlConfiguration(File rootDirectory, File configurationFile) throws AdapterException {
    if (rootDirectory == null) throw new IllegalArgumentException("Argument 'rootDirectory' missing");
    if (configurationFile == null) throw new IllegalArgumentException("Argument configurationFile missing");
    if (!rootDirectory.exists()) throw new IllegalArgumentException("Root directory does not exist" + rootDirectory.getPath());

    // Made absolute so every relative path below is resolved against one fixed location, whatever
    // the process working directory is.
    rootDir = rootDirectory.getAbsoluteFile();
    Delft3DModelComplexType model = unmarshal(configurationFile);
    Delft3DGeneralComplexType general = model != null ? model.getGeneral() : null;

    // The general section is the only one required; preadapter and postadapter may each be null,
    // and most fields below are null or false then.
    if (general == null) throw new IllegalArgumentException("Config.Error general section missing");

    Delft3DPreAdapterComplexType preadapter = model != null ? model.getPreAdapter() : null;
    Delft3DPostAdapterComplexType postadapter = model != null ? model.getPostAdapter() : null;
    this.postadapter = postadapter;

    // Kept null when the section is absent; the run-command getters turn that into an empty array.
    preAdapterRunCommands = preadapter != null ? preadapter.getRunCommand() : null;
    postAdapterRunCommands = postadapter != null ? postadapter.getRunCommand() : null;

    defaultTimeZone = getDefaultTimeZone(general);
    runId = general.getRunId();
    stateFileId = general.getStateFileId();
    module = general.getModule().toString();
    auxiliaryGridFile = general.getAuxiliaryGridFile() != null ? general.getAuxiliaryGridFile() : null;
    // Falls back to "old" when the configuration gives no field file format.
    fieldFileFormat = general.getFieldFileFormat() != null ? general.getFieldFileFormat() : "old";

    Delft3DGeneralComplexTypeChoice delft3DGeneralComplexTypeChoice = general.getDelft3DGeneralComplexTypeChoice();

    // a geometry is only built from a grid definition, not from a plain geo datum choice
    if (delft3DGeneralComplexTypeChoice != null && delft3DGeneralComplexTypeChoice.getGeoDatum() == null
        && delft3DGeneralComplexTypeChoice.getGridDefinition() != null) {
      GridDefinitionComplexType gridDefinition = delft3DGeneralComplexTypeChoice.getGridDefinition();
      GeoDatum datum = GeoDatum.get(gridDefinition.getGeoDatum());
      // The grid definition names its datum as a string; a name GeoDatum.get does not resolve
      // stops construction here.
      if (datum == null) throw new IllegalArgumentException("Unknown geo-datum type: " + gridDefinition.getGeoDatum());
      GeoPointComplexType upperLeftCorner = gridDefinition.getUpperLeftCorner();
      float cellwidth = gridDefinition.getCellwidth();
      float cellheight = gridDefinition.getCellheight();
      // The origin passed is the centre of the upper-left cell, half a cell right of and below the
      // corner: a corner at (100, 500) with cells 10 wide and 20 high gives (105, 490).
      geometry = RegularGridGeometry.create(
          datum,
          datum.createXYZ(
              upperLeftCorner.getX() + cellwidth / 2f,
              upperLeftCorner.getY() - cellheight / 2f,
              upperLeftCorner.getZ()),
          cellwidth,
          cellheight,
          gridDefinition.getRows(),
          gridDefinition.getColumns());
    }

    rstNcFileSubcript = general.getRstNcFileSubcript();

    warnAboutUnusedSeries = general.getWarnAboutUnusedSeries();

    outputTimeSeriesInOneFile = general.getOutputTimeSeriesInOneFile();

    // True only when the online setting equals MORPHOLOGY; an absent setting gives false.
    onlineMorphology = OnlineType.MORPHOLOGY.equals(general.getOnline());

    steeringTimeSeries = preadapter != null ? preadapter.getSteeringTimeSeriesName() : null;
    initialConditionsId = preadapter != null ? preadapter.getInitialConditionsId() : null;
    useWaqMapFilesForInitialConditions = preadapter != null ? preadapter.getUseWaqMapFilesForInitialConditions() : false;


    // The work directory is needed in every mode, so it is checked even when neither adapter
    // section is present.
    workDir = existingDir(general.getWorkDir(), "Work directory");
    modelDir = preadapter != null ? existingDir(general.getModelDir(), "Directory for model files") : null;

    // The paths in this block are fixed names relative to the root directory; only the work and
    // model directories come from the configuration.
    inputStateDir = preadapter != null ? existingDir("stateInput", "Directory with initial conditions files") : null;
    // Only a path with no existence check, so the diagnostics file can be written during the run.
    preDiagnosticsFile = preadapter != null ? anyFile("diagnostics/diagnostics.xml", "Preadapter diagnostics file") : null;
    mapInputDir = preadapter != null ? existingDir("input", "Directory with map stack files") : null;
    scalarInputFile = preadapter != null ? existingFile("input/timeseries.xml", "File with information on timeseries") : null;
    // Required and checked whenever either adapter section is present.
    inputStateDescriptionFile = preadapter != null || postadapter != null ? existingFile("stateInput/export_states.xml", "File with information on initial state") : null;

    // Not checked for existence, since this description of the resulting state is produced later.
    // The state output directory, by contrast, must already exist.
    outputStateDescriptionFile = preadapter != null || postadapter != null ? anyFile("stateOutput/import_states.xml", "File with information on resulting state") : null;
    outputStateDir = preadapter != null || postadapter != null ? existingDir("stateOutput", "Directory to write restart files to") : null;

    // Same relative path as the pre-adapter diagnostics file; getDiagnosticsFile returns whichever
    // one is set.
    postDiagnosticsFile = postadapter != null ? anyFile("diagnostics/diagnostics.xml", "Postadapter diagnostics file") : null;
    mapOutputDir = postadapter != null ? existingDir("output", "Directory with map stack files") : null;
    invertTimeStamp = postadapter != null ? postadapter.getInvertTimeStamp() : false;

    // Locals let the final fields be assigned exactly once after the try block, with defaults when
    // there is no pre-adapter.
    long stateTime = 0;
    File[] outputStateFiles = null;
    if (preadapter != null) {
      File stateXmlFile = inputStateDescriptionFile;
      if (!stateXmlFile.exists()) {
        throw new AdapterException("State XML file/folder does not exist: " + stateXmlFile.getPath());
      }
      try {
        // The state descriptor is parsed with GMT as its time zone, regardless of the configured
        // default time zone.
        PiStateDescriptor stateDescriptor = PiStateDescriptor.readFrom(stateXmlFile, TimeZoneUtils.GMT);
        stateTime = stateDescriptor.getTime();
        outputStateFiles = Delft3DUtils.readOutputStateFileLocations(stateDescriptor);
      } catch (Exception e) {
        // Any failure while reading the state or locating its files is rethrown as
        // AdapterException with the original cause.
        throw new AdapterException(e.getMessage(), e);
      }
    }

    this.stateTime = stateTime;
    this.outputStateFiles = outputStateFiles;
  }

  /**
   * A time zone name wins over an offset. An offset such as "+01:00" is prefixed to give
   * "GMT+01:00". With neither, GMT is used; TimeZone.getTimeZone also yields GMT for an ID it does
   * not recognise.
   */
  private static TimeZone getDefaultTimeZone(Delft3DGeneralComplexType general) {
    if (general.getTimeZone() != null) {
      TimeZoneComplexType timeZone = general.getTimeZone();
      if (timeZone.getTimeZoneName() != null) return TimeZone.getTimeZone(timeZone.getTimeZoneName());
      if (timeZone.getTimeZoneOffset() != null) return TimeZone.getTimeZone("GMT" + timeZone.getTimeZoneOffset());
    }
    return TimeZone.getTimeZone("GMT");
  }

  /**
   * The reader is closed in the finally block even when unmarshalling fails. The system ID set
   * below lets the SAX parser report the file in errors and resolve relative references. Castor
   * marshal and validation errors, like I/O errors, are wrapped in AdapterException.
   */
  private static Delft3DModelComplexType unmarshal(File file) throws AdapterException {
    try {
      Unmarshaller unmarshaller = new Unmarshaller(Delft3DModelComplexType.class);
      Reader reader = new BufferedReader(new FileReader(file));
      try {
        InputSource inputSource = new InputSource(reader);
        inputSource.setSystemId(file.toString());
        return (Delft3DModelComplexType) unmarshaller.unmarshal(inputSource);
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
   * Resolves a path against the root directory and requires it to exist; the description only
   * serves the error message.
   */
  private File existingFile(String file, String description) throws AdapterException {
    File f = new File(rootDir, file);
    if (!f.exists()) throw new AdapterException("File does not exist (" + description + "):" + f.getPath());
    return f;
  }

  /**
   * Resolves a path against the root directory without any existence check.
   */
  private File anyFile(String file, String description) {
    File f = new File(rootDir, file);
    return f;
  }

  /**
   * Requires the path to exist and to be a directory, with a separate message for each failure.
   */
  private File existingDir(String dir, String description) throws AdapterException {
    File f = new File(rootDir, dir);
    if (!f.exists()) throw new AdapterException("Directory does not exist (" + description + "):" + f.getPath());
    if (!f.isDirectory())
      throw new AdapterException("This should be a directory, not a file (" + description + "):" + f.getPath());
    return f;
  }

  @Override
  public Period getSimulationPeriod(TimeSeriesArrays timeSeriesSets) throws Exception {
    String steeringTimeSeries = this.steeringTimeSeries;
    if (steeringTimeSeries != null) {
      for (int i = 0; i < timeSeriesSets.size(); i++) {
        TimeSeriesArray timeSeriesSet = timeSeriesSets.get(i);
        TimeSeriesHeader header = timeSeriesSet.getHeader();
        String id = header.getParameterId() + "/" + header.getLocationId();
        if (steeringTimeSeries.equals(id)) {
          return new Period(stateTime, timeSeriesSet.getPeriod().getEndTime());
        }
      }
    }
    throw new Exception("Steering timeseries not found. Expected: " + steeringTimeSeries);
  }

  /**
   * Falls back to an empty array when the pre-adapter section or its run commands are absent.
   */
  public String[] getPreAdapterRunCommands() {
    return preAdapterRunCommands != null
        ? Clasz.strings.copyOfArray(preAdapterRunCommands)
        : Clasz.strings.emptyArray();
  }

  public String[] getPostAdapterRunCommands() {
    return postAdapterRunCommands != null
        ? Clasz.strings.copyOfArray(postAdapterRunCommands)
        : Clasz.strings.emptyArray();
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

  @Override
  public boolean getOutputTimeSeriesInOneFile() {
    return outputTimeSeriesInOneFile;
  }

  @Override
  public File getDiagnosticsFile() {
    // With both sections present the two fields hold the same path; null is returned only when
    // neither section is configured.
    if (preDiagnosticsFile != null) return preDiagnosticsFile;
    if (postDiagnosticsFile != null) return postDiagnosticsFile;
    return null;
  }

  @Override
  public File getMapInputDir() {
    return mapInputDir;
  }

  @Override
  public File getMapOutputDir() {
    return mapOutputDir;
  }

  @Override
  public File getInputStateDir() {
    return inputStateDir;
  }

  @Override
  public File getInputStateDescriptionFile() {
    return inputStateDescriptionFile;
  }

  @Override
  public File getOutputStateDir() {
    return outputStateDir;
  }

  @Override
  public File getOutputStateDescriptionFile() {
    return outputStateDescriptionFile;
  }

  @Override
  public File[] getOutputStateFiles() {
    return outputStateFiles;
  }

  @Override
  public File getScalarInputFile() {
    return scalarInputFile;
  }

  @Override
  public String getRunId() {
    return runId;
  }

  @Override
  public String getInitialConditionsId() {
    return initialConditionsId;
  }

  @Override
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

  @Override
  public DefaultTimeSeriesHeader[] getMapOutputModelHeaders() {
    // Returns null when there is no post-adapter or no map output. Entry i describes the same map
    // stack as entry i of getMapOutputFewsHeaders, so the two arrays pair by index.
    Delft3DMapStackOutputComplexType mapStacks = getMapStacks();
    if (mapStacks == null) return null;

    Delft3DMapStackComplexType[] maps = mapStacks.getMap();
    DefaultTimeSeriesHeader[] headers = new DefaultTimeSeriesHeader[maps.length];
    for (int i = 0; i < maps.length; i++) {
      Delft3DMapStackComplexType map = maps[i];
      DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
      header.setParameterId(map.getParameter());
      // The layer number becomes the single qualifier, so layer 3 gives qualifier "3".
      header.setQualifierIds(new String[]{String.valueOf(map.getLayer())});
      headers[i] = header;
    }
    return headers;
  }

  @Override
  public DefaultTimeSeriesHeader[] getMapOutputFewsHeaders() {
    // Carries the FEWS location and parameter of each map stack, in the same order as the model
    // headers.
    Delft3DMapStackOutputComplexType mapStacks = getMapStacks();
    if (mapStacks == null) return null;

    Delft3DMapStackComplexType[] maps = mapStacks.getMap();
    DefaultTimeSeriesHeader[] headers = new DefaultTimeSeriesHeader[maps.length];
    for (int i = 0; i < maps.length; i++) {
      Delft3DMapStackComplexType map = maps[i];
      DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
      header.setLocationId(map.getFewsLocation());
      header.setParameterId(map.getFewsParameter());
      headers[i] = header;
    }
    return headers;
  }

  private Delft3DMapStackOutputComplexType getMapStacks() {
    return postadapter != null ? postadapter.getMapOutput() : null;
  }

  @Override
  public DefaultTimeSeriesHeader[] getTimeSeriesOutputModelHeaders() {
    Delft3DTimeSeriesOutputComplexType timeSeriesOutput = getTimeSeriesOutput();
    if (timeSeriesOutput == null) return null;

    Delft3DTimeSeriesComplexType[] timeSeries = timeSeriesOutput.getTimeSeries();
    DefaultTimeSeriesHeader[] headers = new DefaultTimeSeriesHeader[timeSeries.length];
    for (int i = 0; i < timeSeries.length; i++) {
      Delft3DTimeSeriesComplexType ts = timeSeries[i];
      DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
      header.setLocationId(ts.getLocation());
      header.setParameterId(ts.getParameter());
      header.setQualifierIds(new String[]{String.valueOf(ts.getLayer())});
      headers[i] = header;
    }
    return headers;
  }

  @Override
  public DefaultTimeSeriesHeader[] getTimeSeriesOutputFewsHeaders() {
    Delft3DTimeSeriesOutputComplexType timeSeriesOutput = getTimeSeriesOutput();
    if (timeSeriesOutput == null) return null;

    Delft3DTimeSeriesComplexType[] timeSeries = timeSeriesOutput.getTimeSeries();
    DefaultTimeSeriesHeader[] headers = new DefaultTimeSeriesHeader[timeSeries.length];
    for (int i = 0; i < timeSeries.length; i++) {
      Delft3DTimeSeriesComplexType ts = timeSeries[i];
      DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
      header.setLocationId(ts.getFewsLocation());
      header.setParameterId(ts.getFewsParameter());
      headers[i] = header;
    }
    return headers;
  }

  private Delft3DTimeSeriesOutputComplexType getTimeSeriesOutput() {
    return postadapter != null ? postadapter.getTimeSeriesOutput() : null;
  }

  @Override
  boolean hasOnlineMorphology() {
    return onlineMorphology;
  }

  /**
   * Returns null unless a grid definition was configured; no geo datum choice ever produces a
   * geometry.
   */
  public RegularGridGeometry getGeometry() {
    return geometry;
  }

  @Override
  public String getRstNcFileSubcript() {
    return rstNcFileSubcript;
  }

  @Override
  public boolean getUseWaqMapFilesForInitialConditions() {
    return useWaqMapFilesForInitialConditions;
  }

  @Override
  public boolean getInvertTimeStamp() {
    return invertTimeStamp;
  }

  @Override
  public boolean getWarnAboutUnusedSeries() {
    return warnAboutUnusedSeries;
  }
}
