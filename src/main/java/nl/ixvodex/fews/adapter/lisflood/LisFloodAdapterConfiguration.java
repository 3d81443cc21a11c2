/*
 * Loads an adapter configuration XML with Castor and turns it into the directories, files and time
 * settings a model run needs. The constructor fixes the order of work: unmarshal fills the
 * directory, adapter-file and model-file sections, initDirectories resolves them into File
 * objects, one of two adapter-file setups reads the state descriptor, output entries, parameter
 * file and input map stacks, and initModelFiles checks the script. In ensemble mode each
 * per-member file sits in a sub folder named by the member index, built by insertEnsembleFolder,
 * which also creates that folder. After a run, updateStates rewrites the state descriptor with the
 * end of the period.
 */
package nl.ixvodex.fews.adapter.lisflood;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.castor.LisFloodAdapterFilesComplexType;
import nl.ixvodex.fews.castor.LisFloodComplexType;
import nl.ixvodex.fews.castor.LisFloodDirectoriesCompexType;
import nl.ixvodex.fews.castor.LisFloodModelFilesComplexType;
import nl.ixvodex.fews.castor.pi.MapStackComplexType;
import nl.ixvodex.fews.castor.pi.MapStacksComplexType;
import nl.ixvodex.fews.castor.types.LisFloodOutputFileTypeEnumStringType;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.pi.PiParametersReader;
import nl.ixvodex.fews.pi.PiStateDescriptorReader;
import nl.ixvodex.fews.pi.PiStateDescriptorWriter;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class LisFloodAdapterConfiguration {

  /**
   * Absolute form of the constructor argument; every configured directory name is resolved against
   * it.
   */
  private File rootDir;
  private String description;
  private LisFloodDirectoriesCompexType directories;
  private LisFloodModelFilesComplexType modelFiles;
  private LisFloodAdapterFilesComplexType adapterFiles;
  /**
   * Stays null when no diagnostic file is configured, which makes both getDiagnostics methods
   * return null.
   */
  private File diagnosticFile = null;
  private File  workingDir;
  private File inputDir;
  private File outputDir;
  private File settingsDir;
  private File stateDir;
  private File longTermAverageInputDir = null;
  private File lisFloodScriptFile;
  /**
   * Raw list of LisFloodOutputFile entries; stays null when no output file is configured, which
   * the index getters check for.
   */
  private ArrayList lisFloodOutputFiles;
  /**
   * Assigned inside the if condition of both adapter-file setups, so it holds the configured count
   * even when that count is zero.
   */
  private int nrLisFloodOutputFiles;
  private TimeStep timeStep;
  private Period period;
  /**
   * Null unless a parameter file is configured and read successfully.
   */
  PiParameters piParameters = null;
  /**
   * Both state files come from the first state location of the state descriptor and stay null when
   * no state file is configured.
   */
  private File readStateFile = null;
  private File writeStateFile = null;
  /**
   * One entry per time step of the period, built by timeStep.createTimesArray; its length bounds
   * the grid-file check.
   */
  private long[] times;
  private GeoDatum geoDatum;
  /**
   * Zero selects the single-run setup; only a positive count selects the ensemble setup, so a
   * negative count also means a single run.
   */
  private int nrEnsembleMembers;

  public  LisFloodAdapterConfiguration
          (
                    final File rootDir,
                    final File configFile,
                    final int ensembleMembers)
                    throws AdapterException
  {
    // Null arguments raise IllegalArgumentException, while a root directory missing on disk raises
    // AdapterException.
    if(rootDir==null) throw new IllegalArgumentException("Argument 'rootDirectory' missing");
    if(configFile==null) throw new IllegalArgumentException("Argument configurationFile missing");
    if(!rootDir.exists()) throw new AdapterException("Root directory does not exist" + rootDir.getPath());
    this.rootDir = rootDir.getAbsoluteFile();
    this.nrEnsembleMembers  = ensembleMembers;
    // The order of these calls matters: initDirectories reads the sections filled by unmarshal,
    // and both adapter-file setups need workingDir, inputDir and outputDir from initDirectories.
    unmarshal(configFile);

    initDirectories();
    if (getEnsembleCount() > 0)
      initEnsembleAdapterFiles();
    else
      initAdapterFiles();

    initModelFiles();
  }
  
  public int getEnsembleCount() {
    return this.nrEnsembleMembers;
  }
  /**
   * Delegates with zero ensemble members, so objects built this way always take the single-run
   * setup.
   */
  public LisFloodAdapterConfiguration
          (
                    final File rootDir,
                    final File configFile)
                    throws AdapterException
  {
    this(rootDir,configFile,0);
  }


  /**
   * Single-run setup, run in this order: read the state descriptor, build output entries, read the
   * parameter file, derive time settings from the input map stacks, and clear the diagnostics
   * file.
   */
  private void initAdapterFiles
          ()
          throws AdapterException {

    // The state file name is resolved against workingDir and must exist when named.
    if(adapterFiles.getStateFile()!=null) {
      final File stateXMLFile = new File(workingDir,adapterFiles.getStateFile());
      if(!stateXMLFile.exists()) throw new AdapterException("State XML File does not exist" + stateXMLFile.getPath());
      readStateXmlFile(stateXMLFile);
    }


    //Read output file configurations
    if((nrLisFloodOutputFiles=adapterFiles.getOutputFileCount())>0) {
      // Output, xml and conversion paths are resolved against outputDir.
      lisFloodOutputFiles = new ArrayList(nrLisFloodOutputFiles);
      for(int iFile=0;iFile<nrLisFloodOutputFiles;iFile++) {
        final int fileType = adapterFiles.getOutputFile(iFile).getFileType().getType();
        final File outputFile = new File(outputDir,adapterFiles.getOutputFile(iFile).getFile());
        final File xmlFile = new File(outputDir,adapterFiles.getOutputFile(iFile).getXmlFile());
        try {
          // Any xml file already at that path is removed before the run; an IOException from the
          // delete aborts the configuration.
          FileUtils.deleteIfExists(xmlFile);
        } catch (IOException e) {
          throw new AdapterException(e.getMessage(), e);
        }

        File conversionFile = null ;
        // The conversion file is optional, but when it is named it must already exist.
        if (adapterFiles.getOutputFile(iFile).getConversionFile() != null) {
          conversionFile = new File(outputDir, adapterFiles.getOutputFile(iFile).getConversionFile());
          if(!conversionFile.exists()) throw new AdapterException("Location Parameter file  " + conversionFile.getPath() + " does not exist");
        }

        String parameterID = null;
        if (adapterFiles.getOutputFile(iFile).getParameterID() != null) {
          parameterID = adapterFiles.getOutputFile(iFile).getParameterID();
        }

        String locationId = null;
        if (adapterFiles.getOutputFile(iFile).getLocationID() != null) {
          locationId = adapterFiles.getOutputFile(iFile).getLocationID();
        }

        String locationIdPrefix = null;
        if (adapterFiles.getOutputFile(iFile).getLocationIdPrefix() != null) {
          locationIdPrefix = adapterFiles.getOutputFile(iFile).getLocationIdPrefix();
        }


        // The file type is stored as the enum's int code, which isTMSFile and isMapStackFile
        // compare against.
        lisFloodOutputFiles.add(new LisFloodOutputFile(fileType, outputFile, xmlFile, conversionFile,parameterID,
                locationId, locationIdPrefix));
      }
    }

    // get parameter file
    if(adapterFiles.getParameterFile()!=null) {
      // The parameter file is resolved against workingDir; the finally block closes the reader
      // even when read fails.
      final File piParametersFile = new File(workingDir,adapterFiles.getParameterFile());
      if(!piParametersFile.exists()) throw new AdapterException("Parameters File  " + piParametersFile.getPath() + " does not exist");
      try {
        PiParametersReader  piParametersReader = new PiParametersReader("LisFlood", piParametersFile);
        try {
          this.piParameters = piParametersReader.read();
        } finally {
          piParametersReader.close();
        }
      } catch (IOException e) {
        throw new AdapterException("Problem reading Parameter file " + piParametersFile.getPath());
      }
    }

    // get the mapstack File to extract: time settings & input filenames
    if(adapterFiles.getInputMapStackFileCount()>0)
    for(int iFile=0;iFile<adapterFiles.getInputMapStackFileCount();iFile++) {
      // Map-stack names are resolved against inputDir. Each file overwrites geoDatum, timeStep,
      // period and times, so with several files the values of the last one remain.
      final String filename = adapterFiles.getInputMapStackFile(iFile);
      final File inputMapStackFile = new File(inputDir,filename);
      if(!inputMapStackFile.exists()) throw new AdapterException("Input Mapstack file does not exit: " + inputMapStackFile.getAbsolutePath());
      try {
        final MapStacksComplexType mapStacksComplexType = unmarshalPiMapStack(inputMapStackFile);
        if (mapStacksComplexType.getMapStackCount() > 0) {
          // Only the first map stack of a file is read; a file with no map stack is rejected as
          // invalid.
          final MapStackComplexType mapStackComplexType = mapStacksComplexType.getMapStack(0);
          geoDatum       = GeoDatum.get(mapStacksComplexType.getGeoDatum());
          assert geoDatum!=null;
          // Start and end are read as GMT, and the time step at 184 is anchored at that start.
          final long start = PiCastorUtils.getDateTime(mapStackComplexType.getStartDate(), TimeZone.getTimeZone("GMT"));
          final long end   = PiCastorUtils.getDateTime(mapStackComplexType.getEndDate(), TimeZone.getTimeZone("GMT"));
          timeStep = PiCastorUtils.createTimeStepFromPiCastorAndStartTime(mapStacksComplexType.getMapStack(0).getTimeStep(), start, TimeZoneUtils.GMT );
          period    = new Period(start,end);
          times = timeStep.createTimesArray(period);
          // Looks for numbered grid files for each time step in the same directory as the
          // map-stack file; see checkPcrGridFiles.
          checkPcrGridFiles(inputMapStackFile.getParentFile(),mapStackComplexType.getFile().getPcrgrid().getFile(),times.length);
        } else {
          throw new AdapterException("Mapstack file  " + inputMapStackFile.getPath() + " is invalid ");
        }
      } catch (ValidationException e) {
        throw new AdapterException("Problem reading Mapstack file " + inputMapStackFile.getPath() + ": " + ExceptionUtils.getMessage(e), e);
      } catch (IOException e) {
        throw new AdapterException("Problem reading Mapstack file " + inputMapStackFile.getPath() + ": " + ExceptionUtils.getMessage(e), e);
      }
    }


    if(adapterFiles.getDiagnosticFile()!=null) {
      diagnosticFile = new File(workingDir,adapterFiles.getDiagnosticFile());
      // An existing diagnostics file is removed before the run.
      if(diagnosticFile.exists()) diagnosticFile.delete();
    }

  }
  /**
   * Ensemble setup with the same steps as initAdapterFiles, but output xml files, conversion
   * files, input map stacks and diagnostics are handled in member folders 0 to count minus one.
   * The state descriptor and parameter file are shared and read directly from workingDir.
   */
  private void initEnsembleAdapterFiles
          ()
          throws AdapterException {

    if(adapterFiles.getStateFile()!=null) {
      final File stateXMLFile = new File(workingDir,adapterFiles.getStateFile());
      if(!stateXMLFile.exists()) throw new AdapterException("State XML File does not exist" + stateXMLFile.getPath());
      readStateXmlFile(stateXMLFile);
    }


    //Read output file configurations
    if((nrLisFloodOutputFiles=adapterFiles.getOutputFileCount())>0) {
      lisFloodOutputFiles = new ArrayList(nrLisFloodOutputFiles);
      for(int iFile=0;iFile<nrLisFloodOutputFiles;iFile++) {
        final int fileType = adapterFiles.getOutputFile(iFile).getFileType().getType();
        final File outputFile = new File(outputDir,adapterFiles.getOutputFile(iFile).getFile());
        final File xmlFile = new File(outputDir,adapterFiles.getOutputFile(iFile).getXmlFile());
        // Example: output/out.xml with three members gives output/0/out.xml, output/1/out.xml and
        // output/2/out.xml; since insertEnsembleFolder creates missing folders, this loop also
        // creates the member folders under outputDir.
        for (int i = 0; i < getEnsembleCount(); i++) {
          File file = insertEnsembleFolder(xmlFile, String.valueOf(i));
          try {
            FileUtils.deleteIfExists(file);
          } catch (IOException e) {
            throw new AdapterException(e.getMessage(), e);
          }
        }
        File conversionFile = null ;
        if (adapterFiles.getOutputFile(iFile).getConversionFile() != null) {
          conversionFile = new File(outputDir, adapterFiles.getOutputFile(iFile).getConversionFile());
          // The conversion file must exist in every member folder, yet conversionFile itself keeps
          // the path without a member folder.
          for (int i = 0; i < getEnsembleCount(); i++) {
            File file = insertEnsembleFolder(conversionFile, String.valueOf(i));
            if (!file.exists())
              throw new AdapterException("Location Parameter file  " + file.getPath() + " does not exist");
        }
        }

        String parameterID = null;
        if (adapterFiles.getOutputFile(iFile).getParameterID() != null) {
          parameterID = adapterFiles.getOutputFile(iFile).getParameterID();
        }

        String locationId = null;
        if (adapterFiles.getOutputFile(iFile).getLocationID() != null) {
          locationId = adapterFiles.getOutputFile(iFile).getLocationID();
        }

        String locationIdPrefix = null;
        if (adapterFiles.getOutputFile(iFile).getLocationIdPrefix() != null) {
          locationIdPrefix = adapterFiles.getOutputFile(iFile).getLocationIdPrefix();
        }

        // Stored entries keep paths without a member folder; getLisFloodOutputFiles(index,
        // ensembleId) inserts the folder when asked.
        lisFloodOutputFiles.add(new LisFloodOutputFile(fileType, outputFile, xmlFile, conversionFile,parameterID,
                locationId, locationIdPrefix));
      }
    }

    // get parameter file
    if(adapterFiles.getParameterFile()!=null) {
      final File piParametersFile = new File(workingDir,adapterFiles.getParameterFile());
      if(!piParametersFile.exists()) throw new AdapterException("Parameters File  " + piParametersFile.getPath() + " does not exist");
      try {
        PiParametersReader  piParametersReader = new PiParametersReader("LisFlood", piParametersFile);
        try {
          this.piParameters = piParametersReader.read();
        } finally {
          piParametersReader.close();
        }
      } catch (IOException e) {
        throw new AdapterException("Problem reading Parameter file " + piParametersFile.getPath());
      }
    }

    // get the mapstack File to extract: time settings & input filenames
    if(adapterFiles.getInputMapStackFileCount()>0)
      for(int iFile=0;iFile<adapterFiles.getInputMapStackFileCount();iFile++) {
        final String filename = adapterFiles.getInputMapStackFile(iFile);
        final File inputMapStackFile = new File(inputDir,filename);
        // Every member's copy of each map-stack file must exist and hold at least one map stack.
        for (int i = 0; i < getEnsembleCount(); i++) {
          File mapstack = insertEnsembleFolder(inputMapStackFile, String.valueOf(i));
          if(!mapstack.exists()) throw new AdapterException("Input Mapstack file does not exist: " + mapstack.getAbsolutePath());
          try {
            final MapStacksComplexType mapStacksComplexType = unmarshalPiMapStack(mapstack);
            if (mapStacksComplexType.getMapStackCount() > 0) {
              // Time settings and geo datum are taken only while geoDatum is still null, that is
              // from member 0 of the first map-stack file; later files and members are only
              // checked for existence and content.
              if (geoDatum == null) {
                final MapStackComplexType mapStackComplexType = mapStacksComplexType.getMapStack(0);
                geoDatum = GeoDatum.get(mapStacksComplexType.getGeoDatum());
                assert geoDatum != null;
                final long start = PiCastorUtils.getDateTime(mapStackComplexType.getStartDate(), TimeZone.getTimeZone("GMT"));
                final long end = PiCastorUtils.getDateTime(mapStackComplexType.getEndDate(), TimeZone.getTimeZone("GMT"));
                timeStep = PiCastorUtils.createTimeStepFromPiCastorAndStartTime(mapStacksComplexType.getMapStack(0).getTimeStep(), start, TimeZoneUtils.GMT);
                period = new Period(start, end);
                times = timeStep.createTimesArray(period);
                // Grid files are looked up beside member 0's map-stack file only.
                checkPcrGridFiles(mapstack.getParentFile(), mapStackComplexType.getFile().getPcrgrid().getFile(), times.length);
              }
            } else {
              throw new AdapterException("Mapstack file  " + mapstack.getPath() + " is invalid ");
            }
          } catch (ValidationException e) {
            throw new AdapterException("Problem reading Mapstack file " + mapstack.getPath() + ": " + ExceptionUtils.getMessage(e), e);
          } catch (IOException e) {
            throw new AdapterException("Problem reading Mapstack file " + mapstack.getPath() + ": " + ExceptionUtils.getMessage(e), e);
          }
        }
      }

    if(adapterFiles.getDiagnosticFile()!=null) {
      diagnosticFile = new File(workingDir,adapterFiles.getDiagnosticFile());
      // The field keeps the path without a member folder; getDiagnostics(int) inserts it, and this
      // loop removes the old file in each member folder.
      for (int i = 0; i < getEnsembleCount(); i++) {
        File diagnostics = insertEnsembleFolder(diagnosticFile, String.valueOf(i));
        if (diagnostics.exists()) diagnostics.delete();
      }
    }

  }

  private void initModelFiles() throws AdapterException {
    // The model-files section is optional; when present, a named script is resolved against
    // workingDir and must exist.
    if(modelFiles==null) return;
    if((modelFiles.getLisFloodModFile())!=null) {
      lisFloodScriptFile = new File(workingDir,modelFiles.getLisFloodModFile());
      if(!lisFloodScriptFile.exists()) throw new AdapterException("LisFlood script file " + lisFloodScriptFile.getPath() + " does not exist");
    }
  }    

  private void initDirectories() throws AdapterException {
    workingDir = rootDir;
    // The working directory defaults to rootDir. Every configured directory name is resolved
    // against rootDir, not against the working directory, and must exist.
    if(directories.getWorkDir()!=null) workingDir = new  File(rootDir,directories.getWorkDir());
    if(!workingDir.exists()) throw new AdapterException("Working directory does not exist" + workingDir.getPath());
    if(directories.getInputDir()!=null) inputDir = new  File(rootDir,directories.getInputDir());
    if(!inputDir.exists()) throw new AdapterException("InputDir directory does not exist" + inputDir.getPath());
    if(directories.getOutputDir()!=null) outputDir = new  File(rootDir,directories.getOutputDir());
    if(!outputDir.exists()) throw new AdapterException("Output directory does not exist" + outputDir.getPath());

    // If there is a stateDir then it should exists, otherwise it's equal to the rootDir.
    stateDir = rootDir;
    // Unlike input and output, the state directory falls back to rootDir when not configured.
    if(directories.getStateDir()!=null) stateDir = new  File(rootDir,directories.getStateDir());
    if(!stateDir.exists()) throw new AdapterException("State directory does not exist" + stateDir.getPath());
    // settings dir is inside the working directory
    settingsDir = new  File(workingDir,"settings");
    // The settings folder is created with a single mkdir when missing, so workingDir must already
    // exist, which the check at 331 ensures.
    if(!settingsDir.exists()) settingsDir.mkdir();
  }



  //  unmarshal source mapstack xml file
  private MapStacksComplexType unmarshalPiMapStack(final File configFile) throws IOException {
    // Castor's MarshalException and ValidationException are rethrown as IOException, and a null
    // result is also an IOException, so callers see one checked type; try-with-resources closes
    // the reader in all cases.
    try {
      try (FileReader reader = new FileReader(configFile)) {
        final InputSource is = new InputSource(new BufferedReader(reader));
        final Unmarshaller unmarshaller = new Unmarshaller(MapStacksComplexType.class);
        final Object o = unmarshaller.unmarshal(is);
        if (o == null) throw new IOException("Could not unmarshal mapstacks file: " + configFile.getPath());
        else return (MapStacksComplexType) o;
      }
    } catch (MarshalException e) {
      throw new IOException(e.getMessage(), e);
    } catch (ValidationException e) {
      throw new IOException(e.getMessage(), e);
    }
  }


  //  unmarshal LisFlood adapter configuration xml file
  private void unmarshal(final File configurationFile)  throws AdapterException {

    // A null file leaves description, directories, adapterFiles and modelFiles unset; the
    // constructor already rejects a null file before this call.
    if(configurationFile==null) return;
    try {
      try (Reader reader = new BufferedReader(new FileReader(configurationFile))) {
        final Unmarshaller unmarshaller = new Unmarshaller(nl.ixvodex.fews.castor.LisFloodComplexType.class);
        final InputSource is = new InputSource(reader);
        // The system id gives the parser the file location, against which relative references
        // inside the XML are resolved.
        is.setSystemId(configurationFile.toString());
        LisFloodComplexType lisFloodComplexType = (LisFloodComplexType) unmarshaller.unmarshal(is);
        description = lisFloodComplexType.getDescription();
        directories = lisFloodComplexType.getDirectories();
        adapterFiles = lisFloodComplexType.getAdapterfiles();
        modelFiles = lisFloodComplexType.getModelFiles();
      }
    } catch (Exception e) {
      throw new AdapterException(e.getMessage(), e);
    }

  }
  /**
   * Only the first state location of the descriptor is used; the reader is closed in finally even
   * when reading fails.
   */
  private void readStateXmlFile(File stateXMLFile) throws AdapterException {
    try {
      PiStateDescriptorReader piStateDescriptorReader = new PiStateDescriptorReader(stateXMLFile);
      try {
        StateLocation stateLocation = (StateLocation) piStateDescriptorReader.getStateLocations().get(0);
        readStateFile  = stateLocation.getReadLocation();
        writeStateFile  = stateLocation.getWriteLocation();
      } finally {
        piStateDescriptorReader.close();
      }
    } catch (IOException e) {
      throw new AdapterException(e.getMessage(), e);
    }
  }

  /**
   * Needs period, which is only set after an input map-stack file was read, so it must be called
   * on a configuration with at least one input map stack.
   */
  public void updateStates() throws AdapterException {
    if(adapterFiles.getStateFile()!=null) {
      final File stateXMLFile = new File(workingDir,adapterFiles.getStateFile());
      if(!stateXMLFile.exists()) throw new AdapterException("State XML File does not exist" + stateXMLFile.getPath());
      writeStateXmlFile(stateXMLFile,period.getEndDate());
    }
  }

  /**
   * Rewrites the descriptor in place, keeping its id and first state location but setting the
   * state time to endDate. Id and location are read before the writer opens the same file, and the
   * writer is closed before the reader.
   */
  private void writeStateXmlFile(File stateXMLFile, Date endDate ) throws AdapterException {
    try {
      PiStateDescriptorReader piStateDescriptorReader = new PiStateDescriptorReader(stateXMLFile);
      try {
        String id = piStateDescriptorReader.getStateId();
        piStateDescriptorReader.getStateTime();
        StateLocation stateLocation = (StateLocation) piStateDescriptorReader.getStateLocations().get(0);
        PiStateDescriptorWriter piStateDescriptorWriter = new PiStateDescriptorWriter(stateXMLFile);
        try {
          piStateDescriptorWriter.writeId(id);
          piStateDescriptorWriter.writeDateTime(endDate.getTime() );
          piStateDescriptorWriter.writeStateLocation(stateLocation);
        } finally {
          piStateDescriptorWriter.close();
        }
      } finally {
        piStateDescriptorReader.close();
      }
    } catch (IOException e) {
      throw new AdapterException(e.getMessage(), e);
    }
  }


  /**
   * Only the base name of filename is used, with every '?' turned into '0'. For i from 1 to
   * nrTimes minus one it builds the numbered name with getGridName and returns i minus one at the
   * first missing file, or nrTimes when all exist. Example: "pr??????.???" with nrTimes 3 checks
   * pr000000.001 and pr000000.002; if only the latter is missing it returns 1. Index 0 is never
   * checked. A null or missing directory raises IOException.
   */
  private int checkPcrGridFiles(final File gridDir, final String filename, final int nrTimes) throws IOException {
    final File file = new File(filename);
    String name = file.getName();
    if (gridDir == null || !gridDir.exists()) {

      throw new IOException("MapStack input directory does not exist: " + (gridDir == null ? "null" : gridDir.getPath()));
    } else {
      name = name.replace('?', '0');
      for (int i = 1; i < nrTimes; i++) {
        File gridfile = new File(gridDir, getGridName(name, i));
        if (!gridfile.exists()) {
          return i - 1;
        }
      }
    }
    return nrTimes;
  }

  /**
   * Overwrites the last digits of the name with i, keeping the prefix. For example "pr000000.000"
   * with i = 12 gives "pr000000.012". The digits run on across the dot, so i = 1000 gives
   * "pr000001.000". The name must be at least as long as the formatted number.
   */
  private String getGridName(String uri, int i) {
    NumberFormat format = NumberFormat.getIntegerInstance();
    // Without grouping, 1000 formats as "1000" rather than with a locale separator, which would
    // otherwise be copied into the name.
    format.setGroupingUsed(false);
    String n = format.format(i);
    char[] chars = uri.toCharArray();
    for (int c = chars.length - 1, d = n.length() - 1; d >= 0; c--) {
      if (chars[c] != '.') chars[c] = n.charAt(d--);
    }
    return new String(chars);
  }


  public File getRootDir() {
    return rootDir;
  }

  public File getWorkingDir() {
    return workingDir;
  }

  public File getOutputDir() {
    return outputDir;
  }

  public File getInputDir() {
    return inputDir;
  }

  public File getSettingsDir() {
    return settingsDir;
  }

  public File getLongTermAverageInputDir() {
    return longTermAverageInputDir;
  }

  public String getDescription() {
    return description;
  }

  public File getLisFloodScriptFile() {
    return lisFloodScriptFile;
  }

  /**
   * Returns a new entry with the member folder inserted into each path, creating those folders as
   * a side effect; a null conversion file stays null, and an unknown index gives null.
   */
  public LisFloodOutputFile getLisFloodOutputFiles(int index, int ensembleId) {
    LisFloodOutputFile lisFloodOutputFiles = getLisFloodOutputFiles(index);
    if (lisFloodOutputFiles != null) {
      String subDir = String.valueOf(ensembleId);
      return new LisFloodOutputFile(lisFloodOutputFiles.fileType,
              insertEnsembleFolder(lisFloodOutputFiles.getFileName(), subDir),
              insertEnsembleFolder(lisFloodOutputFiles.getXmlFileName(), subDir),
              insertEnsembleFolder(lisFloodOutputFiles.getConversionFile(), subDir),
              lisFloodOutputFiles.getParameterId(),
              lisFloodOutputFiles.getLocationId(),
              lisFloodOutputFiles.getLocationIdPrefix());
    }
    return null;
  }

  public LisFloodOutputFile getLisFloodOutputFiles(int index) {
    // A negative index passes the size test, and ArrayList.get then throws
    // IndexOutOfBoundsException.
    if (lisFloodOutputFiles != null && index < lisFloodOutputFiles.size())
      return (LisFloodOutputFile) lisFloodOutputFiles.get(index);
    else
      return null;
  }

  public int getNrLisFloodOutputFiles() {
    return nrLisFloodOutputFiles;
  }

  public TimeStep getTimeStep() {
    return timeStep;
  }

  public Period getPeriod() {
    return period;
  }

  public long[] getTimes() {
    return times;
  }

  public GeoDatum getGeoDatum() {
    return geoDatum;
  }

  public PiParameters getPiParameters() {
    return piParameters;
  }

  public File getReadStateFile() {
    return readStateFile;
  }

  /**
   * Null when no state file is configured; otherwise the member folder beside the write-state file
   * is created if missing.
   */
  public File getWriteStateFile(int ensemble) {
    return insertEnsembleFolder(writeStateFile, String.valueOf(ensemble));
  }

  public File getWriteStateFile() {
    return writeStateFile;
  }

  public File getStateDir() {
    return stateDir;
  }

  public PiDiagnostics getDiagnostics() throws AdapterException {
    if (diagnosticFile != null) {
      try {
        // Each call builds a new PiDiagnostics on the same file.
        return new PiDiagnostics(diagnosticFile);
      } catch (IOException e) {
        throw new AdapterException(e.getMessage(), e);
      }
    } else
      return null;
  }

  public PiDiagnostics getDiagnostics(int ensemble) throws AdapterException {
    if (diagnosticFile != null) {
      try {
        // Same as getDiagnostics(), but on the copy in the member's folder, which is created if
        // missing.
        return new PiDiagnostics(insertEnsembleFolder(diagnosticFile, String.valueOf(ensemble)));
      } catch (IOException e) {
        throw new AdapterException(e.getMessage(), e);
      }
    } else
      return null;
  }

  // places the file in a sub folder named after the ensemble member, creating that folder when missing
  private File insertEnsembleFolder(final File file, String subDir) {
    // A null file gives null and a null folder name returns the file unchanged. Example:
    // /run/output/out.xml with "2" gives /run/output/2/out.xml. Only one folder level is created,
    // so the parent directory must already exist.
    if (file == null)
      return null;
    if (subDir == null)
      return file;

    File parentFile = file.getParentFile();
    parentFile = new File(parentFile, "/" + subDir + "/");
    if (!parentFile.exists())
      parentFile.mkdir();
    String name = file.getName();
    return new File(parentFile, name);
  }

  /**
   * One configured output file: its type code, resolved data, xml and conversion paths, and
   * optional parameter and location ids. It is an inner class, so every instance belongs to a
   * configuration object.
   */
  protected class LisFloodOutputFile {

    private int fileType;
    private File fileName;
    private File xmlFileName;
    private File conversionFile;
    private String parameterId;
    private String locationIdPrefix;
    private String locationId;


    public LisFloodOutputFile(int fileType, File fileName, File xmlFileName, File conversionFile, String parameterId,
                              String locationId, String locationIdPrefix) {
      this.fileType = fileType;
      this.fileName = fileName;
      this.xmlFileName = xmlFileName;
      this.parameterId = parameterId;
      this.conversionFile = conversionFile;
      this.locationIdPrefix = locationIdPrefix;
      this.locationId = locationId;
    }

    public File getFileName() {
      return fileName;
    }

    public File getXmlFileName() {
      return xmlFileName;
    }

    public File getConversionFile() {
      return conversionFile;
    }

    public String getParameterId() {
      return parameterId;
    }

    public String getLocationIdPrefix() {
      return locationIdPrefix;
    }

    public String getLocationId() {
      return locationId;
    }

    /**
     * A type code other than the two enum values makes both isTMSFile and isMapStackFile return
     * false.
     */
    public boolean isTMSFile() {
      return fileType == LisFloodOutputFileTypeEnumStringType.PCRASTERTIMESERIES.getType();
    }

    public boolean isMapStackFile() {
      return fileType == LisFloodOutputFileTypeEnumStringType.PCRASTERMAPSTACK.getType();
    }


  }

}
