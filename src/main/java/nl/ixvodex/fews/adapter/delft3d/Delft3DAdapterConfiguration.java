/*
 * Reads the Delft3D adapter's XML configuration with Castor and turns it into the paths and
 * settings the adapter asks for. The constructor runs three steps in a fixed order. First,
 * unmarshal copies the general, preadapter and postadapter settings into fields. Next,
 * initDirectories resolves a fixed layout of folders and files under the root directory, which
 * needs the general section. Last, for a preadapter run, initState reads the input state
 * descriptor that the layout located. The output header getters turn the postadapter's map and
 * time series lists into parallel model-side and Fews-side header arrays.
 */
package nl.ixvodex.fews.adapter.delft3d;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.castor.Delft3DGeneralComplexType;
import nl.ixvodex.fews.castor.Delft3DMapStackComplexType;
import nl.ixvodex.fews.castor.Delft3DMapStackOutputComplexType;
import nl.ixvodex.fews.castor.Delft3DModelComplexType;
import nl.ixvodex.fews.castor.Delft3DPostAdapterComplexType;
import nl.ixvodex.fews.castor.Delft3DPreAdapterComplexType;
import nl.ixvodex.fews.castor.Delft3DTimeSeriesComplexType;
import nl.ixvodex.fews.castor.Delft3DTimeSeriesOutputComplexType;
import nl.ixvodex.fews.castor.types.OnlineType;
import nl.ixvodex.fews.pi.PiStateDescriptorReader;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class Delft3DAdapterConfiguration extends Delft3DModuleAdapterConfiguration {

  /**
   * Absolute form of the root; every relative path below is resolved against it.
   */
  private File rootDir;
  private String description;
  private Delft3DGeneralComplexType general;
  private Delft3DPreAdapterComplexType preadapter;
  private Delft3DPostAdapterComplexType postadapter;

  /**
   * Set by initDirectories; those tied to the preadapter or postadapter section stay null when
   * that section is absent.
   */
  private File workDir = null;
  private File modelDir = null;

  private File inputStateDir = null;
  private File inputStateDescriptionFile = null;
  private File scalarInputFile = null;
  private File mapInputDir = null;

  private File outputStateDir = null;
  private File outputStateDescriptionFile = null;
  private File scalarOutputFile = null;
  private File mapOutputDir = null;
  
  private File diagnosticsDir = null;
  private File preDiagnosticsFile = null;
  private File postDiagnosticsFile = null;

  private String runId = null;
  private String initialConditionsId = null;
  private String stateFileId = null;
  private boolean useWaqMapFilesForInitialConditions = false;
  private boolean invertTimeStamp = false;
  private boolean onlineMorphology = false;
  private String rstNcFileSubcript = null;
  private boolean warnAboutUnusedSeries = false;
  private String[] postAdapterRunCommands = null;
  private String module = null;
  private String steeringTimeSeries = null;
  private String auxiliaryGridFile = null;
  /**
   * Stays "old" unless the general section names a format.
   */
  private String fieldFileFormat = "old";
  private boolean outputTimeSeriesInOneFile = false;

  /**
   * Always WGS 1984; unmarshal sets it to the same value again.
   */
  private GeoDatum defaultGeoDatum = GeoDatum.WGS_1984;
  private TimeZone defaultTimeZone = DateUtils.GMT;

  private File stateFile = null;
  /**
   * Set by initState from the input state descriptor; stays 0 when the configuration has no
   * preadapter section.
   */
  private long stateTime = 0;

  private Delft3DTimeSeriesOutputComplexType exportSeries = null;
  private Delft3DMapStackOutputComplexType exportMaps = null;

  private File[] inputStateFiles;
  private File[] outputStateFiles;

  /**
   * Rejects null arguments with IllegalArgumentException and a missing root with AdapterException
   * before any parsing. A missing required directory or file, or a missing input state file, also
   * fails construction.
   */
  public Delft3DAdapterConfiguration(File rootDir, File configFile) throws AdapterException {
    if (rootDir == null) throw new IllegalArgumentException("Argument 'rootDirectory' missing");
    if (configFile == null) throw new IllegalArgumentException("Argument configurationFile missing");

    if (!rootDir.exists())
      throw new AdapterException("Root directory does not exist" + rootDir.getPath());

    this.rootDir = rootDir.getAbsoluteFile();
    unmarshal(configFile);

    initDirectories();
    if (preadapter!=null) {
      initState();
    }
  }

  /**
   * Parses the configuration into Castor-generated types and copies their values into fields. The
   * three checked exceptions are wrapped in AdapterException, and the reader is closed in every
   * case.
   */
  private void unmarshal(File configurationFile) throws AdapterException {
    if (configurationFile == null) return;

    Reader reader = null;
    try {
      Unmarshaller unmarshaller = new Unmarshaller(Delft3DModelComplexType.class);
      reader = new BufferedReader(new FileReader(configurationFile));
      InputSource is = new InputSource(reader);

      // The system id lets the parser resolve relative references, such as a schema location,
      // against the configuration file's path.
      is.setSystemId(configurationFile.toString());
      Delft3DModelComplexType delft3dModelComplexType = (Delft3DModelComplexType) unmarshaller.unmarshal(is);
      description = delft3dModelComplexType.getDescription();
      general = delft3dModelComplexType.getGeneral();
      preadapter = delft3dModelComplexType.getPreAdapter();
      postadapter = delft3dModelComplexType.getPostAdapter();

      defaultGeoDatum = GeoDatum.WGS_1984;
      // A time zone name wins over an offset, and an offset such as "+01:00" becomes the ID
      // "GMT+01:00". TimeZone.getTimeZone returns GMT for an ID it cannot parse. If the element
      // has neither a name nor an offset, the field keeps its GMT default.
      if (general.getTimeZone() != null) {
        if (general.getTimeZone().getTimeZoneName() != null) {
          defaultTimeZone = TimeZone.getTimeZone(general.getTimeZone().getTimeZoneName());
        } else if (general.getTimeZone().getTimeZoneOffset() != null) {
          String timeZoneOffset = "GMT" + general.getTimeZone().getTimeZoneOffset();
          defaultTimeZone = TimeZone.getTimeZone(timeZoneOffset);
        }

      } else {
        defaultTimeZone = TimeZone.getTimeZone("GMT");
      }

      runId = general.getRunId();
      stateFileId = general.getStateFileId();
      module = general.getModule().toString();
      if (general.getAuxiliaryGridFile() != null) {
        auxiliaryGridFile = general.getAuxiliaryGridFile().toString();
      } else {
        auxiliaryGridFile = null;
      }

      if (general.getFieldFileFormat() != null) {
        fieldFileFormat = general.getFieldFileFormat();
      } else {
        fieldFileFormat = "old";
      }

      outputTimeSeriesInOneFile = general.getOutputTimeSeriesInOneFile();
      rstNcFileSubcript = general.getRstNcFileSubcript();
      warnAboutUnusedSeries = general.getWarnAboutUnusedSeries();
      // Only the MORPHOLOGY online value enables online morphology; any other value, or none,
      // leaves it false.
      onlineMorphology = OnlineType.MORPHOLOGY.equals(general.getOnline());

      // Each section's settings are read only when that section exists, so its fields otherwise
      // keep their defaults.
      if (preadapter!=null) {
        steeringTimeSeries = preadapter.getSteeringTimeSeriesName();
        initialConditionsId = preadapter.getInitialConditionsId();
        useWaqMapFilesForInitialConditions = preadapter.getUseWaqMapFilesForInitialConditions();
      }
      if (postadapter!=null) {
        postAdapterRunCommands = postadapter.getRunCommand();
        invertTimeStamp = postadapter.getInvertTimeStamp();
      }
    } catch (MarshalException e) {
      throw new AdapterException(e.getMessage(), e);
    } catch (ValidationException e) {
      throw new AdapterException(e.getMessage(), e);
    } catch (FileNotFoundException e) {
      throw new AdapterException(e.getMessage(), e);
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          // nothing left to do when closing fails
        }
      }
    }
  }

  /**
   * Resolves the fixed layout under the root: existingDir and existingFile fail when the target is
   * missing, and anyFile does no check. Work and diagnostics directories are required for every
   * run. When both sections exist, the postadapter block runs second and overwrites the shared
   * fields, so stateFile ends up as the output descriptor.
   */
  private void initDirectories() throws AdapterException {
    workDir = existingDir(general.getWorkDir(), "Work directory");
    diagnosticsDir = existingDir("diagnostics", "Directory for diagnostics files");
    if (preadapter!=null) {
      modelDir = existingDir(general.getModelDir(), "Directory for model files");
      // Both diagnostics fields point at the same diagnostics/diagnostics.xml path.
      preDiagnosticsFile = anyFile("diagnostics/diagnostics.xml", "Preadapter diagnostics file");
      inputStateDir = existingDir("stateInput", "Directory with initial conditions files");
      mapInputDir = existingDir("input", "Directory with map stack files");
      scalarInputFile = existingFile("input/timeseries.xml", "File with information on timeseries");
      inputStateDescriptionFile = existingFile("stateInput/export_states.xml", "File with information on initial state");
      stateFile = inputStateDescriptionFile;
      outputStateDescriptionFile = anyFile("stateOutput/import_states.xml", "File with information on resulting state");
      outputStateDir = existingDir("stateOutput", "Directory to write restart files to");
    }
    if (postadapter!=null) {
      postDiagnosticsFile = anyFile("diagnostics/diagnostics.xml", "Postadapter diagnostics file");
      mapOutputDir = existingDir("output", "Directory with map stack files");
      scalarOutputFile = anyFile("output/timeseries.xml", "File with information on scalar results");
      inputStateDescriptionFile = existingFile("stateInput/export_states.xml", "File with information on initial state");
      outputStateDescriptionFile = anyFile("stateOutput/import_states.xml", "File with information on resulting state");
      stateFile = outputStateDescriptionFile;
      outputStateDir = existingDir("stateOutput", "Directory to write restart files to");
    }
  }

  /**
   * Runs only for a preadapter configuration, after initDirectories has set
   * inputStateDescriptionFile. It takes the state time and resolves the read and write locations
   * of each state, in descriptor order. Read locations must exist; write locations are not
   * checked. An IOException from the descriptor reader is wrapped in AdapterException.
   */
  private void initState() throws AdapterException {
    File stateXmlFile = inputStateDescriptionFile;

    if (!stateXmlFile.exists()) {
      throw new AdapterException("State XML file/folder does not exist: " + stateXmlFile.getPath());
    }

    try {
      PiStateDescriptorReader stateReader = new PiStateDescriptorReader(stateXmlFile);
      try {
        stateTime = stateReader.getStateTime().getTime();
        List stateLocations = stateReader.getStateLocations();
        this.inputStateFiles = this.readStateFileLocations(stateLocations);
        this.outputStateFiles = this.readOutputStateFileLocations(stateLocations);
      }
      finally {
        // Closed even when a missing input state file makes readStateFileLocations throw.
        stateReader.close();
      }
    } catch (IOException e) {
      throw new AdapterException(e.getMessage(), e);
    }
  }

  /**
   * Index i holds the read location of the i-th state, so the result lines up with
   * readOutputStateFileLocations; fails at the first missing file.
   */
  private File[] readStateFileLocations(List stateLocations) throws AdapterException {
    File[] inputStateFiles = new File[stateLocations.size()];

    int i = 0;

    for (Iterator iterator = stateLocations.iterator(); iterator.hasNext(); ++i) {
      StateLocation stateLocation = (StateLocation) iterator.next();
      inputStateFiles[i] = stateLocation.getReadLocation();
      if (!inputStateFiles[i].exists()) {
        throw new AdapterException("Input state file does not exist: " + inputStateFiles[i].getAbsolutePath());
      }
    }

    return inputStateFiles;
  }

  /**
   * Takes each state's write location without checking that it exists, in the same order as the
   * read locations.
   */
  private File[] readOutputStateFileLocations(List stateLocations) throws AdapterException {
    File[] outputStateFiles = new File[stateLocations.size()];

    int i = 0;

    for (Iterator iterator = stateLocations.iterator(); iterator.hasNext(); ++i) {
      StateLocation stateLocation = (StateLocation) iterator.next();
      outputStateFiles[i] = stateLocation.getWriteLocation();
    }

    return outputStateFiles;
  }

  private File existingFile(String name, String text) throws AdapterException {
    File f = new File(rootDir, name);
    if (!f.exists())
      throw new AdapterException("File does not exist (" + text + "):" + f.getPath());
    return f;
  }

  /**
   * Resolves the name against the root without any existence check, so the file may be absent.
   */
  private File anyFile(String name, String text) throws AdapterException {
    File f = new File(rootDir, name);
    return f;
  }

  /**
   * Fails separately for a missing path and for a path that is a plain file, putting the purpose
   * text in the message.
   */
  private File existingDir(String name, String text) throws AdapterException {
    File d = new File(rootDir, name);
    if (!d.exists())
      throw new AdapterException("Directory does not exist (" + text + "):" + d.getPath());
    if (!d.isDirectory())
      throw new AdapterException("This should be a directory, not a file (" + text + "):" + d.getPath());
    return d;
  }

  public Delft3DPreAdapterComplexType getPreadapter() {
    return preadapter;
  }

  public Delft3DPostAdapterComplexType getPostadapter() {
    return postadapter;
  }

  public File getRootDir() {
    return rootDir;
  }

  public String getDescription() {
    return description;
  }

  public File getDiagnosticsDir() {
    return diagnosticsDir;
  }

  public File getWorkDir() {
    return workDir;
  }

  public File getModelDir() {
    return modelDir;
  }

  public String getAuxiliaryGridFile() {
    return auxiliaryGridFile;
  }

  public String getFieldFileFormat() {
    return fieldFileFormat;
  }

  public boolean getOutputTimeSeriesInOneFile() {
    return outputTimeSeriesInOneFile;
  }

  /**
   * Returns the preadapter file, else the postadapter file, else null when neither section exists;
   * both hold the same path.
   */
  public File getDiagnosticsFile() {
  	if (preDiagnosticsFile!=null)
  		return preDiagnosticsFile;
  	if (postDiagnosticsFile!=null)
  		return postDiagnosticsFile;
    return null;
  }
  
  public File getPreDiagnosticsFile() {
  		return preDiagnosticsFile;
  }
  
  public File getPostDiagnosticsFile() {
  		return postDiagnosticsFile;
  }
  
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

  public File[] getInputStateFiles() {
    return this.inputStateFiles;
  }

  public File getOutputStateDir() {
    return outputStateDir;
  }

  public File getOutputStateDescriptionFile() {
    return outputStateDescriptionFile;
  }

  public File[] getOutputStateFiles() {
    return this.outputStateFiles;
  }

  public File getScalarInputFile() {
    return scalarInputFile;
  }

  public File getScalarOutputFile() {
    return scalarOutputFile;
  }

  public String getRunId() {
    return runId;
  }

  public String getInitialConditionsId() {
    return initialConditionsId;
  }

  public String getModule() {
    return module;
  }

  public String getSteeringTimeSeries() {
    return steeringTimeSeries;
  }

  public long getStateTime() {
    return this.stateTime;
  }

  public TimeZone getDefaultTimeZone() {
    return defaultTimeZone;
  }

  public GeoDatum getDefaultGeoDatum() {
    return defaultGeoDatum;
  }

  public boolean hasPreadapterStep() {
    return preadapter != null;
  }

  public boolean hasPostadapterStep() {
    return postadapter != null;
  }

  /**
   * Null when there is no postadapter section; the header getters below then return null as well.
   */
  public Delft3DMapStackOutputComplexType getMapStacks() {
    if (postadapter!=null)
      return postadapter.getMapOutput();
    else
      return null;
  }

  public Delft3DTimeSeriesOutputComplexType getTimeSeriesOutput() {
    if (postadapter!=null)
      return postadapter.getTimeSeriesOutput();
    else
      return null;
  }
  /**
   * Returns the period from stateTime to the end of the first series whose parameterId/locationId
   * equals the steering name, such as "H/Gauge1". Unlike the adapter's variant it throws when
   * nothing matches. It also throws when no preadapter supplied a steering name, and the message
   * then ends in null.
   */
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
   * Never null; an absent postadapter section yields an empty array.
   */
  public String[] getPostAdapterRunCommands() {
    return postAdapterRunCommands != null
        ? Clasz.strings.copyOfArray(postAdapterRunCommands)
        : Clasz.strings.emptyArray();
  }

  @Override
  public String getStateFileId() {
    return stateFileId;
  }

  /**
   * Model-side headers carry the map parameter and the layer as the only qualifier, so layer 3
   * gives qualifier "3". Entry i matches entry i of getMapOutputFewsHeaders, since both walk the
   * same map list in order. Null when there is no postadapter or no map output section.
   */
  @Override
  public DefaultTimeSeriesHeader[] getMapOutputModelHeaders() {
    Delft3DMapStackOutputComplexType mapStacks = getMapStacks();
    if (mapStacks == null) return null;

    Delft3DMapStackComplexType[] maps = mapStacks.getMap();
    DefaultTimeSeriesHeader[] headers = new DefaultTimeSeriesHeader[maps.length];
    for (int i = 0; i < maps.length; i++) {
      Delft3DMapStackComplexType map = maps[i];
      DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
      header.setParameterId(map.getParameter());
      header.setQualifierIds(new String[]{String.valueOf(map.getLayer())});
      headers[i] = header;
    }
    return headers;
  }

  /**
   * Fews-side counterpart of getMapOutputModelHeaders, with location and parameter only and no
   * qualifiers.
   */
  @Override
  public DefaultTimeSeriesHeader[] getMapOutputFewsHeaders() {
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

  /**
   * Model-side series headers carry location, parameter and the layer as the single qualifier.
   * Index i matches index i of getTimeSeriesOutputFewsHeaders.
   */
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

  /**
   * Fews-side counterpart with location and parameter only; null under the same conditions as the
   * model-side headers.
   */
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

  /**
   * Package-private; true only when the general online value is MORPHOLOGY.
   */
  @Override
  boolean hasOnlineMorphology() {
    return onlineMorphology;
  }

  @Override
  public String getRstNcFileSubcript() {
    return rstNcFileSubcript;
  }

  /**
   * Preadapter setting; false when that section is absent.
   */
  @Override
  public boolean getUseWaqMapFilesForInitialConditions() {
    return useWaqMapFilesForInitialConditions;
  }

  /**
   * Postadapter setting; false when that section is absent.
   */
  @Override
  public boolean getInvertTimeStamp() {
    return invertTimeStamp;
  }

  @Override
  public boolean getWarnAboutUnusedSeries() {
    return warnAboutUnusedSeries;
  }
}
