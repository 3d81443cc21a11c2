/*
 * Prepares the working files for a catchment model run from exported time series, a state
 * descriptor and a configuration file, and records progress in a diagnostics file. run loads the
 * configuration, empties the export and work folders, and opens diagnostics. It then copies the
 * parameter file, converts the hindcast and forecast series to CSV, locates and optionally updates
 * the input state, and writes the structure and data property files. The steps share results
 * through instance fields, so they must run in the order run uses. Failures become a return code
 * of 1 rather than an exception.
 */
package nl.ixvodex.fews.nffs.adapter.mcrm;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import nl.ixvodex.fews.castor.McrmInputForecastParametersComplexType;
import nl.ixvodex.fews.castor.McrmInputHindcastParametersComplexType;
import nl.ixvodex.fews.castor.McrmStateParametersComplexType;
import nl.ixvodex.fews.castor.MidlandsVariablesComplexType;
import nl.ixvodex.fews.nffs.adapter.dodo.DodoParameters;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsConfiguration;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsCsvTimeSeriesWriter;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsDataWriter;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsException;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsParameters;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsParametersWriter;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsStateWriter;
import nl.ixvodex.fews.nffs.adapter.midlandsCommon.MidlandsStructuresWriter;
import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.pi.PiParametersReader;
import nl.ixvodex.fews.pi.PiStateDescriptorReader;
import nl.ixvodex.fews.pi.PiTimeSeriesReader;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Holds per-run state filled in step by step by run; an instance is meant for a single invocation
 * because the fields are never reset.
 */
public class PreMcrmModuleAdapter {

   /**
    * Base directory from the first argument; relative paths written to the property files and the
    * fallback text log are resolved against it.
    */
   private File rootDir;
   /**
    * Stays null until initDiagnosticFile succeeds, which is why earlier failures are reported
    * through writeTextLog instead.
    */
   private PiDiagnostics diagnostics;
   private MidlandsConfiguration mcrmConfiguration;
   /**
    * Set by getStateFiles from the state descriptor and later written into the data file; after a
    * successful getStateFiles it is non-null and exists.
    */
   private File inputStateFile;
   private File outputStateFile;
   /**
    * Number of hindcast time steps, taken from the first hindcast series by
    * writeHindcastTimeSeriesFile.
    */
   private int backsteps;
   /**
    * Number of forecast time steps, taken from the first forecast series by
    * writeForecastTimeSeriesFile.
    */
   private int forecaststeps;
   /**
    * End time of the first hindcast series period, which becomes time 0 in the data file.
    */
   private long time0;
   /**
    * Location of the first hindcast series, used as the catchment name in the structure file.
    */
   private String locationId;

   /**
    * Turns a non-zero result from run into an exception so a calling process sees the failure.
    */
   public static void main(String[] args) throws Exception {
      if(new PreMcrmModuleAdapter().run(args) != 0) {
         throw new Exception("PreMcrmModuleAdapter failed");
      }
   }

   /**
    * Returns 0 on success and 1 on any handled failure; an InterruptedException from the reading
    * steps is not caught and reaches the caller.
    */
   public int run(String[] args) throws InterruptedException {

      if(args == null) throw new IllegalArgumentException("Arguments missing");
      if(args.length < 2) throw new IllegalArgumentException("Incorrect number of arguments, expected two");
      if(args[0] == null) throw new IllegalArgumentException("Argument root directory missing");
      if(args[1] == null) throw new IllegalArgumentException("Argument configuration file missing");

      // Diagnostics are created only after cleanFolders, because the diagnostic file lives in the
      // export folder that cleanFolders empties.
      try {
         initConfigurationFile(args);
         cleanFolders();
         initDiagnosticFile();
      }
      catch(Exception e) {
         writeTextLog(ExceptionUtils.getMessage(e));
         return 1;
      }

      int result = 0;
      // Order matters: copyFiles must precede updateParameterProperties, which rewrites the copied
      // work file. The hindcast step must come before the catchment and data files, which read
      // locationId, backsteps and time0. getStateFiles must come before the data file, which needs
      // the state paths.
      try {
         copyFiles();
         updateParameterProperties();
         getStateFiles();
         writeHindcastTimeSeriesFile();
         writeForecastTimeSeriesFile();
         writeCatchmentPropertiesFile();
         writeDataPropertiesFile();
      }
      catch(MidlandsException e) {
         diagnostics.error(e);
         result = 1;
      }
      catch(IOException e) {
         diagnostics.error(e);
         result = 1;
      }

      // The diagnostics file is written even after a failed step, so the errors recorded above are
      // kept.
      try {
         diagnostics.write();
      }
      catch(IOException e) {
         writeTextLog(ExceptionUtils.getMessage(e));
         result = 1;
      }

      return result;
   }

   /**
    * Optional step that rewrites the work-folder parameter file from a parameters file in the
    * import folder. Every problem here is logged as info or warn and the method returns without
    * failing the run.
    */
   private void updateParameterProperties() {

      String parameterFile = mcrmConfiguration.getModuleFileNames().getParameterFile();
      if(parameterFile == null) return;
      File file = new File(mcrmConfiguration.getWorkDir(), parameterFile);

      String updateParameterFile = mcrmConfiguration.getAdapterFileNames().getParameterFile();
      if(updateParameterFile == null) return;
      File updateFile = new File(mcrmConfiguration.getImportDir(), updateParameterFile);

      if(!updateFile.exists()) {
         diagnostics.info("Can not update parameter properties. Update file does not exist: " + updateFile.getAbsolutePath());
         return;
      }

      PiParameters parameters;
      try {
         PiParametersReader reader = new PiParametersReader("parameters", updateFile);
         try {
            parameters = reader.read();
         }
         finally {
            reader.close();
         }
      }
      catch(IOException e) {
         diagnostics.warn("Can not update parameter properties: " + ExceptionUtils.getMessage(e));
         return;
      }

      try {
         MidlandsParametersWriter writer = null;
         try {
            writer = new MidlandsParametersWriter(file);
            diagnostics.info("Updating parameters file: " + file.getPath());
            writer.writePiParameters(parameters);
         }
         finally {
            if(writer != null) writer.close();
         }
      }
      catch(MidlandsException e) {
         diagnostics.warn("Can not update parameter properties: " + ExceptionUtils.getMessage(e));
         return;
      }
   }

   /**
    * Writes the data property file, which holds the step counts, time 0 and paths. Each configured
    * module file is required and resolved under the work folder, then made relative to rootDir.
    * The state files are written as stored. The writer is closed even when a missing name throws
    * midway.
    */
   private void writeDataPropertiesFile() throws MidlandsException {
      String dataFile = mcrmConfiguration.getModuleFileNames().getDataFile();
      if(dataFile == null) throw new MidlandsException("No 'data' file defind in configuration");		
      File file = new File(mcrmConfiguration.getWorkDir(), dataFile);
      MidlandsDataWriter writer = new MidlandsDataWriter(file);
      try {
         writer.writeBackTimesteps(backsteps);
         writer.writeForecastTimesteps(forecaststeps);
         writer.writeTime_0(time0);
         {
            String logFile = mcrmConfiguration.getModuleFileNames().getLogFile();
            if(logFile == null) throw new MidlandsException("No 'log' file defind in configuration");
            writer.writeLogFile(FileUtils.getRelativeFile(new File(mcrmConfiguration.getWorkDir(), logFile), rootDir));
         }
         {
            String inputHindcastFile = mcrmConfiguration.getModuleFileNames().getInputHindcastFile();
            if(inputHindcastFile == null) throw new MidlandsException("No 'input hindcast' file defind in configuration");
            writer.writeInputHindcastFile(FileUtils.getRelativeFile(new File(mcrmConfiguration.getWorkDir(), inputHindcastFile), rootDir));
         }
         {
            String inputForecastFile = mcrmConfiguration.getModuleFileNames().getInputForecastFile();
            if(inputForecastFile == null) throw new MidlandsException("No 'input forecast' file defind in configuration");
            writer.writeInputForecastFile(FileUtils.getRelativeFile(new File(mcrmConfiguration.getWorkDir(), inputForecastFile), rootDir));
         }
         {
            String outputHindcastFile = mcrmConfiguration.getModuleFileNames().getOutputHindcastFile();
            if(outputHindcastFile == null) throw new MidlandsException("No 'output hindcast' file defind in configuration");
            writer.writeOutputHindcastFile(FileUtils.getRelativeFile(new File(mcrmConfiguration.getWorkDir(), outputHindcastFile), rootDir));
         }
         {
            String outputForecastFile = mcrmConfiguration.getModuleFileNames().getOutputForecastFile();
            if(outputForecastFile == null) throw new MidlandsException("No 'output forecast' file defind in configuration");
            writer.writeOutputForecastFile(FileUtils.getRelativeFile(new File(mcrmConfiguration.getWorkDir(), outputForecastFile), rootDir));
         }
         writer.writeInputStateFile(inputStateFile);
         writer.writeOutputStateFile(outputStateFile);
      }
      finally {
         writer.close();
      }
   }

   /**
    * Writes the structure property file from locationId, the configured variables and the
    * parameter file path relative to rootDir; locationId is only set once the hindcast step has
    * run.
    */
   private void writeCatchmentPropertiesFile() throws MidlandsException {
      String structureFile = mcrmConfiguration.getModuleFileNames().getStructureFile();
      if(structureFile == null) throw new MidlandsException("No 'structure' file defind in configuration");		
      File file = new File(mcrmConfiguration.getWorkDir(), structureFile);
      MidlandsStructuresWriter writer = new MidlandsStructuresWriter(file);
      try {
         MidlandsVariablesComplexType variables = mcrmConfiguration.getVariables();
         writer.writeName(locationId);
         writer.writeReservoir(variables.getReservoir());
         writer.writeArea(variables.getArea());
         writer.writeUseError(variables.getUseError());
         {
            String parameterFile = mcrmConfiguration.getModuleFileNames().getParameterFile();
            if(parameterFile == null) throw new MidlandsException("No 'parameter' file defind in configuration");
            writer.writeParameterFile(FileUtils.getRelativeFile(new File(mcrmConfiguration.getWorkDir(), parameterFile), rootDir));
         }
      }
      finally {
         writer.close();
      }
   }

   /**
    * Reads the forecast input series for precipitation, temperature and evaporation, writes them
    * as CSV into the work folder, and takes forecaststeps from the first of them, the
    * precipitation series.
    */
   private void writeForecastTimeSeriesFile() throws MidlandsException, IOException, InterruptedException {
      {
         String inputForecastFile = mcrmConfiguration.getAdapterFileNames().getInputForecastFile();
         if(inputForecastFile == null) throw new MidlandsException("No 'input forecast' file defind in configuration"); 
         File file = new File(mcrmConfiguration.getImportDir(), inputForecastFile);
         if(!file.exists()) throw new MidlandsException("Time series hindcast file does not exit: " + file.getAbsolutePath());		
         {
            String moduleInputForecastFile = mcrmConfiguration.getModuleFileNames().getInputForecastFile();
            if(moduleInputForecastFile == null) throw new MidlandsException("No 'input forecast' file defind in configuration");
            File outputFile = new File(mcrmConfiguration.getWorkDir(), moduleInputForecastFile);
            TimeSeriesArray[] arrays = initTimeSeries(file, initForecastParameters());
            writeTimeSeriesFile(arrays, outputFile);
            // initTimeSeries either fills every slot or throws, so arrays[0] is always present
            // here.
            forecaststeps = arrays[0].size();
         }
      }
   }

   /**
    * Same conversion for the hindcast input. The first series is discharge, and it supplies
    * backsteps, time0 (its period end time) and locationId.
    */
   private void writeHindcastTimeSeriesFile() throws MidlandsException, IOException, InterruptedException {  
      {
         String inputHindcastFile = mcrmConfiguration.getAdapterFileNames().getInputHindcastFile();
         if(inputHindcastFile == null) throw new MidlandsException("No 'input hindcast' file defind in configuration"); 
         File file = new File(mcrmConfiguration.getImportDir(), inputHindcastFile);
         if(!file.exists()) throw new MidlandsException("Time series hindcast file does not exit: " + file.getAbsolutePath());
         {
            String moduleInputHindcastFile = mcrmConfiguration.getModuleFileNames().getInputHindcastFile();
            if(moduleInputHindcastFile == null) throw new MidlandsException("No 'input hindcast' file defind in configuration");
            File outputFile = new File(mcrmConfiguration.getWorkDir(), moduleInputHindcastFile);
            TimeSeriesArray[] arrays = initTimeSeries(file, initHindcastParameters());
            writeTimeSeriesFile(arrays, outputFile);
            backsteps = arrays[0].size();
            time0 = arrays[0].getPeriod().getEndTime();
            locationId = arrays[0].getHeader().getLocationId();
         }
      }
   }

   /**
    * Reads all series in the file, then picks one per requested parameter ID in the same order.
    * The result has the same length as parameterIds, and the method throws if any ID has no
    * matching series.
    */
   private TimeSeriesArray[] initTimeSeries(File file, String[] parameterIds) throws IOException, MidlandsException, InterruptedException {
      PiTimeSeriesReader reader = new PiTimeSeriesReader(file);
      try {
         TimeSeriesArrays arrays = reader.read();
         if(arrays == null) throw new MidlandsException("No time series read from input XML file: " + file.getAbsolutePath());
         TimeSeriesArray[] result = new TimeSeriesArray[parameterIds.length];
         for(int i = 0; i < parameterIds.length; i++) {
            result[i] = getTimeSeries(arrays, parameterIds[i]);
         }
         return result;
      }
      finally {
         reader.close();
      }
   }

   /**
    * Returns the first series whose header matches parameterId; a later series with the same ID is
    * ignored. A match that is a coverage is rejected.
    */
   private TimeSeriesArray getTimeSeries(TimeSeriesArrays arrays, String parameterId) throws MidlandsException {
      TimeSeriesArray array = null;
      for(int i = 0; i < arrays.size(); i++) {
         if(arrays.get(i).getHeader().parameterIdEquals(parameterId)) {
            array = arrays.get(i);
            break;
         }
      }
      if(array == null) throw new MidlandsException("Can not find time series array for parameter: " + parameterId);
      if(array.isCoverage()) throw new MidlandsException("Not instance of TimeSeriesFloatArray: " + parameterId);
      return array;
   }

   /**
    * Builds the hindcast parameter IDs in a fixed order that becomes the CSV column order:
    * discharge, precipitation, temperature, evaporation, plus reservoir level when the reservoir
    * flag is set. For example, reservoir true gives 5 columns and false gives 4.
    */
   private String[] initHindcastParameters() throws MidlandsException {    
      if(mcrmConfiguration.getParameters() instanceof DodoParameters) { 
         throw new MidlandsException("Configuration file contains DODO parameters instead of MCRM parameters");
      }

      // The cast assumes the configured parameters are MCRM ones once the DODO case is excluded
      // above.
      McrmInputHindcastParametersComplexType hindcastParameters = ((McrmParameters)mcrmConfiguration.getParameters()).getParameters().getInputParameters().getHindcastParameters();

      String[] parameterIds;
      if(mcrmConfiguration.getVariables().getReservoir()) {
         parameterIds = new String[5];
      }
      else {
         parameterIds = new String[4];
      }

      for(int i = 0; i < parameterIds.length; i++) {
         switch(i) {
         case 0: parameterIds[i] = hindcastParameters.getDischarge();
         break;
         case 1: parameterIds[i] = hindcastParameters.getPrecipitation();
         break;
         case 2: parameterIds[i] = hindcastParameters.getTemperature();
         break;
         case 3: parameterIds[i] = hindcastParameters.getEvaporation();
         break;
         // Only the reservoir level is checked for null here; a null among the first four IDs
         // surfaces later as a failed lookup in getTimeSeries.
         case 4: if(hindcastParameters.getReservoirLevel() == null) throw new MidlandsException("Parameter ID for hindcast Reservoir-level missing");
         parameterIds[i] = hindcastParameters.getReservoirLevel();
         break;
         default:
         }
      }
      return parameterIds;
   }

   /**
    * Forecast columns are always precipitation, temperature and evaporation, in that order.
    */
   private String[] initForecastParameters() throws MidlandsException {

      if(mcrmConfiguration.getParameters() instanceof DodoParameters) {
         throw new MidlandsException("Configuration file contains DODO parameters instead of MCRM parameters");
      }

      McrmInputForecastParametersComplexType forecastParameters = ((McrmParameters)mcrmConfiguration.getParameters()).getParameters().getInputParameters().getForecastParameters();

      String[] parameterIds = new String[3];
      for(int i = 0; i < parameterIds.length; i++) {
         switch(i) {
         case 0: parameterIds[i] = forecastParameters.getPrecipitation();
         break;
         case 1: parameterIds[i] = forecastParameters.getTemperature();
         break;
         case 2: parameterIds[i] = forecastParameters.getEvaporation();
         break;
         default:
         }
      }
      return parameterIds;
   }

   /**
    * Writes a comment header of the parameter IDs, then the data. For IDs P, T and E the header is
    * "# P,T,E,", with a trailing comma after the last ID.
    */
   private void writeTimeSeriesFile(TimeSeriesArray[] arrays, File file) throws MidlandsException {
      diagnostics.info("Started writing time series to file: " + file.getAbsolutePath());
      MidlandsCsvTimeSeriesWriter writer = new MidlandsCsvTimeSeriesWriter(file);
      try {
         {
            StringBuffer buffer = new StringBuffer("# ");
            for(int i = 0; i < arrays.length; i++) {
               buffer.append(arrays[i].getHeader().getParameterId());
               buffer.append(",");
            }
            writer.println(buffer.toString());
         }
         writer.write(arrays);
      }
      finally {
         writer.close();
      }
      diagnostics.info("Finished writing time series input to file");
   }

   /**
    * Reads the state descriptor from the import folder. It takes the read and write locations of
    * the first state location, checks the read location exists, and, if a state time is given,
    * updates state variables for that time.
    */
   private void getStateFiles() throws MidlandsException, IOException, InterruptedException {
      File importDir = mcrmConfiguration.getImportDir();
      {
         String stateFile = mcrmConfiguration.getAdapterFileNames().getStateFile();
         if(stateFile == null) throw new MidlandsException("No 'state' file defind in configuration");
         File file = new File(importDir, stateFile);
         if(!file.exists()) throw new MidlandsException("State XML file/folder does not exist: " + file.getAbsolutePath());
         PiStateDescriptorReader reader = new PiStateDescriptorReader(file);
         try {
            for(Iterator iterator = reader.getStateLocations().iterator(); iterator.hasNext();) {
               StateLocation location = (StateLocation) iterator.next();
               inputStateFile = location.getReadLocation();
               outputStateFile = location.getWriteLocation();
               // Extra state locations are reported and ignored by breaking after the first one.
               if(iterator.hasNext()) {
                  diagnostics.info("Incorrect number of state files/folders defined (expected 1)");
                  break;
               }
            }
            // An empty location list leaves inputStateFile null, which is caught here.
            if(inputStateFile == null) throw new MidlandsException("No state files/folders defined in state XML file: " + file.getAbsolutePath());
            if(!inputStateFile.exists()) {
               throw new MidlandsException("Input state file does not exist: " + inputStateFile.getAbsolutePath());
            }
            {
               Date stateTime = reader.getStateTime();
               // A missing state time is reported as fatal in diagnostics, but processing
               // continues without updating the state file.
               if(stateTime == null) {
                  diagnostics.fatal("No start date defined in the state xml file");
               }
               else {
                  updateStateVariables(inputStateFile, stateTime.getTime());
               }
            }
            diagnostics.info("State files retrieved");   
         }
         finally {
            reader.close();
         }
      }
   }

   /**
    * Overwrites selected values in the input state file with values from a state time series file.
    * Each skip condition returns early with a message rather than failing: no state parameters, a
    * write-protected file, no configured series file, or a missing series file.
    */
   private void updateStateVariables(File file, long time) throws MidlandsException, InterruptedException {
      String[] parameterIds = initStateParameters();
      if(parameterIds == null) return;
      diagnostics.info("Started updating state variables: " + file.getAbsolutePath());
      if(!file.canWrite()) {
         diagnostics.warn("Can not update state variables. File is write protected: " + file.getAbsolutePath());
         return;
      }
      {
         String stateTimeSeriesFile = mcrmConfiguration.getAdapterFileNames().getStateTimeSeriesFile();
         if(stateTimeSeriesFile == null) {
            diagnostics.warn("No state time series file defined in configuration file.");
            return;
         }
         File stateTimeSeriesFileObj = new File(mcrmConfiguration.getImportDir(), stateTimeSeriesFile);
         if(!stateTimeSeriesFileObj.exists()) {
            diagnostics.warn("State time series file does not exist: " + stateTimeSeriesFileObj.getAbsolutePath());
            return;
         }
         // The stateValues index matches the initStateParameters order, so slot i maps to case i
         // of the switch below.
         float[] stateValues = getStateValues(initStateTimeSeries(stateTimeSeriesFileObj, parameterIds), time);
         MidlandsStateWriter writer = new MidlandsStateWriter(file);
         try {
            for(int i = 0 ; i < stateValues.length; i++) {
               float value = stateValues[i];
               // NaN marks a variable with no configured series or no reliable value, and its
               // entry in the state file is left untouched.
               if(!Float.isNaN(value)) {
                  switch(i) {
                  case 0: writer.writeSnowpackWaterEquivalent(value);
                  break;
                  case 1: writer.writeSnowpackDensity(value);
                  break;
                  case 2: writer.writeSnowpackDepth(value);
                  break;
                  case 3: writer.writeInterceptionStorage(value);
                  break;
                  case 4: writer.writeSoilMoistureDeficit(value);
                  break;
                  case 5: writer.writeGroundWaterStorage(value);
                  break;
                  case 6: writer.writeReservoirStorage(value);
                  break;
                  case 7: writer.writeReservoirRelease(value);
                  break;
                  case 8: writer.writeChannelStorage(value);
                  break;
                  case 9: writer.writeFloodPlainStorage(value);
                  break;
                  default:
                  }
               }
            }
         }
         finally {
            writer.close();
         }
      }
      diagnostics.info("Finished updating state variables: " + file.getAbsolutePath());
   }

   /**
    * Like initTimeSeries but tolerant of null IDs: those slots stay null, and I/O errors are
    * rewrapped as MidlandsException.
    */
   private TimeSeriesArray[] initStateTimeSeries(File file, String[] parameterIds) throws MidlandsException, InterruptedException {
      try {
         PiTimeSeriesReader reader = new PiTimeSeriesReader(file);
         try {
            TimeSeriesArrays arrays = reader.read();
            if(arrays == null) throw new MidlandsException("No time series read from input XML file: " + file.getPath());
            TimeSeriesArray[] result = new TimeSeriesArray[parameterIds.length];
            for(int i = 0; i < parameterIds.length; i++) {
               if(parameterIds[i] != null) {
                  result[i] = getTimeSeries(arrays, parameterIds[i]);
               }
            }
            return result;
         }
         finally {
            reader.close();
         }
      }
      catch(IOException e) {
         throw new MidlandsException(e.getMessage(), e);
      }
   }

   /**
    * Picks, per series, the reliable value nearest to time, assuming ascending times so the scan
    * can stop once the distance stops shrinking. For times 0, 6 and 12 and a target of 7, the
    * distances are 7 and then 1, and at 5 the scan stops, giving the value at 6. Ties keep the
    * earlier value.
    */
   private float[] getStateValues(TimeSeriesArray[] arrays, long time) {

      float[] values = new float[arrays.length];
      // Entries stay NaN for null series and for series with no reliable value.
      Arrays.fill(values, Float.NaN);

      for(int i = 0; i < arrays.length; i++) {
         TimeSeriesArray array = arrays[i];
         if(array != null) {
            long minAbsDiff = Long.MAX_VALUE;
            for(int j = 0; j < array.size(); j++) {
               if(!array.isValueUnreliable(j)) {
                  long abs = Math.abs(array.getTime(j) - time);
                  // Unreliable points are skipped without updating minAbsDiff, so they never end
                  // the scan.
                  if(abs >= minAbsDiff) {
                     break;
                  }
                  minAbsDiff = abs;
                  values[i] = array.getValue(j);
               }
            }
         }
      }
      return values;
   }

   /**
    * Returns the ten state parameter IDs in writer order, or null when no state parameters are
    * configured. The loop stops at the first non-null ID, so null is returned only when every one
    * of the ten IDs is null; individual null IDs are kept and skipped later.
    */
   private String[] initStateParameters() {
      MidlandsParameters stateParameters = mcrmConfiguration.getStateParameters();
      if(stateParameters == null) {
         diagnostics.info("No state parameters defined in configuration file. State file not updated.");
         return null;
      }

      McrmStateParametersComplexType parameters = ((McrmStateParameters)stateParameters).getParameters();

      String[] parameterIds = new String[10];
      parameterIds[0] = parameters.getSnowpackWaterEquivalent();
      parameterIds[1] = parameters.getSnowpackDensity();
      parameterIds[2] = parameters.getSnowpackDepth();
      parameterIds[3] = parameters.getInterceptionStorage();
      parameterIds[4] = parameters.getSoilMoistureDeficit();
      parameterIds[5] = parameters.getGroundWaterStorage();
      parameterIds[6] = parameters.getReservoirStorage();
      parameterIds[7] = parameters.getReservoirRelease();
      parameterIds[8] = parameters.getChannelStorage();
      parameterIds[9] = parameters.getFloodplainStorage();

      boolean missing = false;
      for(int index = 0; index < parameterIds.length; index++) {
         missing = parameterIds[index] == null; 
         if(!missing) break;
      }
      if(missing) return null;

      return parameterIds;
   }

   /**
    * A parameter file in the import folder first replaces the copy in the config folder. The
    * config-folder copy, whether just refreshed or already there, is then copied into the work
    * folder. If neither exists the run fails.
    */
   private void copyFiles() throws MidlandsException {
      try {
         String parameterFile = mcrmConfiguration.getModuleFileNames().getParameterFile();
         if(parameterFile == null) throw new MidlandsException("No 'parameter' file defind in configuration");
         File file = new File(mcrmConfiguration.getImportDir(), parameterFile);
         File configFile = new File(mcrmConfiguration.getConfigDir(), parameterFile);
         if(file.exists()) FileUtils.copy(file, configFile);
         if(!configFile.exists()) {
            throw new MidlandsException("Parameters file does not exist: " + configFile.getAbsolutePath());
         }
         FileUtils.copy(configFile, new File(mcrmConfiguration.getWorkDir(), parameterFile));
      }
      catch(IOException e) {
         throw new MidlandsException(e.getMessage(), e);
      }
      diagnostics.info("MCRM files copied to work folder");
   }

   /**
    * Creates the diagnostics sink in the export folder; any failure here is reported only through
    * the text log.
    */
   private void initDiagnosticFile() throws MidlandsException {
      String diagnosticFile = mcrmConfiguration.getAdapterFileNames().getDiagnosticFile();
      if(diagnosticFile == null) {
         throw new MidlandsException("No 'diagnostic' file defind in configuration");
      }
      File file = new File(mcrmConfiguration.getExportDir(), diagnosticFile);
      try {
         diagnostics = new PiDiagnostics(file);
      }
      catch(IOException e) {
         throw new MidlandsException(e.getMessage(), e);
      }
   }

   /**
    * A missing export or work folder is not an error; only other I/O failures abort the run.
    */
   private void cleanFolders() throws IOException {
      try {
         FileUtils.cleanDir(mcrmConfiguration.getExportDir());
      }
      catch(FileNotFoundException e) {}

      try {
         FileUtils.cleanDir(mcrmConfiguration.getWorkDir());
      }
      catch(FileNotFoundException e) {}
   }

   /**
    * The configuration file path is resolved relative to the root directory given as the first
    * argument.
    */
   private void initConfigurationFile(String[] args) throws MidlandsException  {
      rootDir = new File(args[0]);
      String configurationFile = args[1];
      File file = new File(rootDir, configurationFile);
      if(!file.exists()) {
         throw new MidlandsException("Configuration file does not exist:" + file.getAbsolutePath());
      }
      mcrmConfiguration = new MidlandsConfiguration(rootDir, file);
   }

   /**
    * Fallback log used when diagnostics are unavailable. FileWriter truncates, so only the last
    * message is kept, and write errors are swallowed so run can still return its code.
    */
   private void writeTextLog(String message) {
      File file = new File(rootDir, "PreMcrmModuleAdapter.log");
      try {
         BufferedWriter writer = new BufferedWriter(new FileWriter(file));
         try {
            writer.write(message);
         }
         finally {
            writer.close();
         }
      }
      catch(IOException e) {
         // ignore
      }
   }
}
