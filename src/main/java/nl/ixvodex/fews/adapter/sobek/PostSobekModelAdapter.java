/*
 * Post-processes a finished Sobek model run inside the adapter framework of SobekAdapter. The run
 * method first checks the model's return file, then reads every HIS result file into time series
 * and writes one PI XML file per source HIS file to the export folder. If any series were read, it
 * also updates the state file with the end time of the whole read period. Last, it turns the map
 * file into longitudinal profile XML when a branch file is configured. Any AdapterException or
 * other exception stops the remaining steps and makes run return 1.
 */
package nl.ixvodex.fews.adapter.sobek;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.adapter.floodmap.FloodMapLongitudinalProfileWriter;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesWriter;
import nl.ixvodex.lib.delftio.HisFile;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class PostSobekModelAdapter extends SobekAdapter {

	public static void main(String[] args) throws Exception {
		if (new PostSobekModelAdapter().run(args) != 0)
			throw new Exception("PostSobekModelAdapter failed");
	}

	public int run(String[] args) {

		setDebugLevel(2);

		// A non-zero status from initialize is passed straight to close, so none of the processing
		// steps run.
		int status = super.initialize(this.getClass().getCanonicalName(), args);
		if (status != 0)
			return close(status);

		try {

			writeMsg("INFO\tStarted Sobek Adapter Postprocessor run " + new Date());

			// Checked first so that a failed model run throws before any output file is written.
			readReturnFile();

			// read timeseries from HIS files and write as PITimeseries XML
			TimeSeriesArrays timeSeriesArrays = readTimeSeriesFromHisFiles();
			if (timeSeriesArrays.size() > 0){
				writeTimeSeriesFiles(timeSeriesArrays);
                // The state file gets the end time of the period covering all series read from all
                // HIS files.
                updateStateFile(timeSeriesArrays.getPeriod().getEndTime());
			}

			// read longitudinal profiles from MAP file and write as FloodMap XML.
			writeLongitudinalProfiles();
			
			writeMsg("INFO\tCompleted Sobek Adapter Postprocessor run " + new Date());

		} catch (Exception e) {
			// Only the exception message is logged, and the status becomes 1; close still runs on
			// both paths.
			writeError(e.getMessage());
			status = 1;
		}

		return close(status);
	}

	protected void deleteFiles(final ModuleAdapterConfiguration moduleAdapterConfiguration) {
		//By default not
	}

	private void readReturnFile() throws AdapterException {
		
		// No configured return file means the return-code check is skipped entirely.
		String fileName = getConfig().getModelFiles().getReturnFile();
		if (fileName == null) return;
		
		File file = new File(getConfig().getWorkDir(), fileName);

		if (!file.exists()) throw new AdapterException("Return file does not exist: " + file.getPath());
		
		// Defaults to "0", so an empty or whitespace-only return file counts as a successful run.
		String firstLine = "0";
		try {
			// read first non-empty row of return file with result code.
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
			    String line;
			    while ((line = reader.readLine()) != null) {
			      // Blank lines are skipped; the first line with text is taken as the result code
			      // and the rest of the file is ignored.
			      if (line.trim().length() > 0) {
			    	  firstLine = line.trim();
			    	  break;
			      }
			    }			    
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			throw new AdapterException(e.getMessage(), e);
		}
		
		// Comparison is on the trimmed text, so " 0 " passes but "00" or "0.0" throws.
		if (firstLine.equals("0")) writeInfo("Sobek run completed with return code 0.");
		else throw new AdapterException("Sobek run failed with return code " + firstLine);
	}
	
	protected void writeLongitudinalProfiles() throws AdapterException{
		
		String branchFileName = getConfig().getAdapterFiles().getBranchFile();
		// Profiles are written only when a branch file is configured; the map file is then
		// mandatory.
		if (branchFileName == null) return;
		
		// The branch file comes from the config folder, while the map file is read from the work
		// folder.
		File branchFile = new File(getConfig().getConfigDir(), branchFileName);
		if (!branchFile.exists()) throw new AdapterException("Branch file does not exist: " + branchFile.getPath());
		
		String mapFileName = getConfig().getModelFiles().getMapFile();
		if (mapFileName == null) 
			throw new AdapterException("Branch file is defined but not the Map file containing longitudinal profiles.");
		
		File mapFile = new File(getConfig().getWorkDir(), mapFileName);

		if (!mapFile.exists()) throw new AdapterException("Map file does not exist: " + mapFile.getPath());
		
		// The output goes to the export folder, named after the map file with an xml extension.
		File xmlFile = FileUtils.getFileWithOtherExtension(new File(getConfig().getExportDir(), mapFileName), "xml");
	
		try {			
			FloodMapLongitudinalProfileWriter longitudinalProfileWriter = new FloodMapLongitudinalProfileWriter(branchFile, xmlFile);
			longitudinalProfileWriter.writeFromHisFile(mapFile);
		} catch (IOException e) {
			throw new AdapterException(e.getMessage(), e);
		}

	}	
	
	protected void writeTimeSeriesFiles(TimeSeriesArrays timeSeriesArrays) throws AdapterException {
		//group by filename
		Map<String ,TimeSeriesArrays> groupedTimeSeriesArraysPerFileName = new HashMap<String, TimeSeriesArrays>();
		for (int i = 0; i < timeSeriesArrays.size(); i++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			PiTimeSeriesHeader timeSeriesHeader = (PiTimeSeriesHeader) timeSeriesArray.getHeader();
			// The file description was set in readHisFile to the HIS file's name with an xml
			// extension, so grouping on it gives one output file per source HIS file.
			String fileDescription = timeSeriesHeader.getFileDescription();
			
			TimeSeriesArrays loopTimeSeriesArrays = groupedTimeSeriesArraysPerFileName .get(fileDescription);
			
			if (loopTimeSeriesArrays != null) {
				loopTimeSeriesArrays.add(timeSeriesArray);
			} else {
				// The first series seen for a file name creates its group; later ones are
				// appended, keeping their read order within the group.
				groupedTimeSeriesArraysPerFileName.put(fileDescription, new TimeSeriesArrays(timeSeriesArray));
			}
		}
		
		// HashMap key order is unspecified, so the order in which output files are written is not
		// fixed.
		String[] fileNames = groupedTimeSeriesArraysPerFileName.keySet().toArray(new String[groupedTimeSeriesArraysPerFileName.size()]);
		
		//iterate files and write xml
		for (int j = 0; j < fileNames.length; j++) {
			File file = new File(getConfig().getExportDir(), fileNames[j]);
			writeXmlTimeSeriesFile(file, groupedTimeSeriesArraysPerFileName.get(fileNames[j]));
		}
		
	}
	
	
	protected void writeXmlTimeSeriesFile(File file, TimeSeriesArrays timeSeriesArrays) throws AdapterException {

		try {
			
	        PiTimeSeriesWriter piTimeSeriesWriter = new PiTimeSeriesWriter(file);
	        // Missing values are written as NaN.
	        piTimeSeriesWriter.setMissingValue(Float.NaN);
	        try {
	        	piTimeSeriesWriter.write(timeSeriesArrays);
	        }
	        finally {
	        	piTimeSeriesWriter.close();
	        }
		} catch (IOException e) {
			throw new AdapterException(e.getMessage(), e);
		}
	}	
	
	
	protected TimeSeriesArrays readTimeSeriesFromHisFiles() throws AdapterException {
		File[] files = getHisFiles(getConfig().getWorkDir());

		// Capacity is only an initial size; each file can add many series.
		TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, files.length);
		
		for (int i = 0; i < files.length; i++) {
			//add time series of file
			timeSeriesArrays.addAll(readHisFile(files[i]));
		}
		
		return timeSeriesArrays;
	}
	
	private TimeSeriesArrays readHisFile(File file) throws AdapterException {
	
		if (!file.exists()) throw new AdapterException("File does not exist: " + file.getPath());
		
		try {
			// Times in the HIS file are interpreted in GMT.
			HisFile hisFile = new HisFile(file, TimeZoneUtils.GMT);
			 
			try {
				String[] locNames = hisFile.getLocNames();
				String[] parNames = hisFile.getParNames();
				long[] times = hisFile.getTimes();
				float[] values = hisFile.getAllValues();
			
				TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, locNames.length * parNames.length);
				
			    // A file with no time steps gives an empty collection, so it adds no series and no
			    // output file.
			    if (times.length == 0) return timeSeriesArrays;

			    long firstTime = times[0];
			    long secondTime = firstTime;
			    if (times.length > 1) secondTime = times[1];
			    
			    long lastTime = times[times.length-1];
				
				LongArrayUtils.indicesOf(times, times);
				
			    TimeStep timeStep;
			    // The step is taken from the first two times only; for example times 0 and 3600000
			    // ms give a one-hour equidistant step starting at 0. A single time gives an
			    // irregular step.
			    if (times.length == 1) timeStep = IrregularTimeStep.INSTANCE;
			    else timeStep = SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(secondTime - firstTime , firstTime);

				File hisXmlFile = FileUtils.getFileWithOtherExtension(file, "xml");				
				
				// One series is built for each parameter and location pair, parameters in the
				// outer loop, so the output is grouped per parameter.
				for (int par = 0; par < parNames.length; par++) {
					for (int loc = 0; loc < locNames.length; loc++) {
					
						float[] selectedValues = getSelectionFloats(hisFile, par, loc, values);

						PiTimeSeriesHeader timeSeriesHeader = new PiTimeSeriesHeader();												
						timeSeriesHeader.setParameterType(ParameterType.INSTANTANEOUS);
						timeSeriesHeader.setLocationId(locNames[loc]);
						timeSeriesHeader.setParameterId(parNames[par]);
						timeSeriesHeader.setTimeStep(timeStep);
						timeSeriesHeader.setFileDescription(hisXmlFile.getName());
						
						TimeSeriesArray timeSeriesArray = new TimeSeriesArray(timeSeriesHeader, timeStep, selectedValues.length);
						
						//add original values
						for (int k = 0; k < selectedValues.length; k++)
							timeSeriesArray.putOriginal(times[k], selectedValues[k]);
						
						timeSeriesArrays.add(timeSeriesArray);
					}			
				}
				return timeSeriesArrays;
			} finally {
				// Closed in finally so the file is released even when building the series fails.
				hisFile.close();
			}
		} catch (IOException e) {
			throw new AdapterException(e.getMessage(), e);
		}

	}	
	
	// values are stored per time step, location by location, with the parameters of a location adjacent
	private float[] getSelectionFloats(HisFile hisFile, int par, int loc, float[] values) {
		// The result holds one value per time step, taken from the flat array of all values.
		float[] selectedValues = new float[hisFile.getTimes().length];
		// The index is par + loc * nPars + i * nLocs * nPars; for example with 2 parameters and 3
		// locations, par 1 and loc 2 start at 5 and step by 6, so time step 1 reads index 11.
		int startPos = (par + loc * hisFile.getNPars());
		int restIncr = hisFile.getNLocs() * hisFile.getNPars();
		
		for (int i = 0; i < hisFile.getNTimes(); i++) {
			selectedValues[i] = values[startPos + restIncr * i];
		}
		return selectedValues;
	}
    
	private File[] getHisFiles(File workDir) {
		File[] hisFiles;
		// Configured HIS file names take precedence; missing ones only give a warning and are
		// skipped rather than failing the run.
		if (getConfig().getModelFiles().getHisFileCount() > 0) {
			String[] strings = getConfig().getModelFiles().getHisFile();
			ArrayList<File> files = new ArrayList<File>();
			for (int i = 0; i < strings.length; i++) {
				File candidate = new File(workDir, strings[i]);
				if (!candidate.exists()) writeWarn("Could not find timeseries input file: " + candidate.getPath());
				else files.add(candidate);
			}
			hisFiles = files.toArray(new File[files.size()]);
		} else {
			// Without configured names, every file with the his extension in the work folder is
			// used, and an empty result only gives a warning.
			hisFiles = workDir.listFiles(FileUtils.getExtFilter("his"));
			if (hisFiles.length == 0) writeWarn("No HIS timeseries files found in the work folder: " + workDir.getPath());
		}
		return hisFiles;
	}		

	protected void cleanFolders() {
	}
    
    /**
     * Writes the state file.
     *
     * @throws AdapterException if an error occurs
     * @throws java.io.IOException if an I/O error occurred
     */
    protected void updateStateFile(long endTime) throws AdapterException, IOException {
        writeDebug("Started writing State xml file to output folder");
        String stateFileName = getConfig().getAdapterFiles().getStateFile();
        // No configured state file means this step is skipped.
        if (stateFileName == null) {
            writeDebug("No State file configured");
            return;
        }

        // The state file is read from the import folder and written under the same name to the
        // export folder.
        final File importFile = new File(getConfig().getImportDir(), stateFileName);
        final File outputFile = new File(getConfig().getExportDir(), stateFileName);

        try {
            writeStateFile(importFile, outputFile, endTime);
        } catch (IOException e) {
            // I/O failures are wrapped so run reports them like other adapter errors.
            throw new AdapterException(e.getMessage(), e);
        }
        writeDebug("Finished writing State xml file to output folder");
    }
}
