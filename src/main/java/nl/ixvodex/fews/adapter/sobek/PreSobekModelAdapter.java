/*
 * Prepares a SOBEK model run from imported data: it copies the mda and mdf model files, every tbl
 * table and an optional parsen.seq from the module dir into the work dir, reads PI XML time series
 * from the import dir and writes them into the work-dir mda copy, then fills year placeholders in
 * def templates and stamps the start date into the rda state file. The useNefis4 flag chooses
 * between the MdaFile/RdaFile classes and the MdaFile4/RdaFile4 classes at both write points. run
 * fixes the order: the copies must come before the mda write, and the start date of the combined
 * series period feeds both the templates and the rda timestamp. An exception inside run is logged
 * and becomes status 1, which main turns into an exception.
 */
package nl.ixvodex.fews.adapter.sobek;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import nl.ixvodex.fews.castor.SobekAdapterFilesComplexType;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesReader;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * PreSobekModelAdapter module class.
 */
public class PreSobekModelAdapter extends SobekAdapter {
	/**
	 * Static, so every adapter instance in this JVM shares one lock object.
	 */
	private static final AutoLock LOCK = new AutoLock();
	/**
	 * Main run method
	 * 
	 * @param args Command line arguments
	 * @throws java.lang.Exception When failing
	 */
	public static void main(String[] args) throws Exception {
		// The AutoLock returned by lock() is closed when the block exits, including when run or
		// the throw below raises.
		try (AutoLock lock = LOCK.lock()) {
			// A non-zero status from run is turned into an exception, so a caller of main sees
			// failure without reading a return code.
			if (new PreSobekModelAdapter().run(args) != 0)
				throw new Exception("PreSobekModelAdapter failed");
		}
	}
	
	@Override
	public int run(String[] args) {
		setDebugLevel(2);
		// If initialization fails, close is still called with that status and no file work is
		// attempted.
		int istat = super.initialize(getClass().getCanonicalName(), args);
		if (istat != 0) 
			return close(istat);

		try {
			writeMsg("INFO\tStarted Sobek Adapter Preprocessor run " + new Date());

			ModuleAdapterConfiguration config = getConfig();
			// The mda copy must exist in the work dir before writeTimeSeriesToMda opens it there;
			// the module-dir original is never written.
			copyMdaFile();
			copyTblFiles();
			copySeqFile();
			// Throws if the import dir yields no series, which ends the run with status 1 before
			// any mda write.
			TimeSeriesArrays timeSeries = readTimeSeries();
			if(((SobekAdapterConfiguration)config).useNefis4())
				writeTimeSeriesToMda4(timeSeries);
			else
				writeTimeSeriesToMda(timeSeries);

			// The start of the period spanning all loaded series, used for both the def-template
			// year and the rda timestamp.
			Date startDate = timeSeries.getPeriod().getStartDate();
			
			// Fill in the year of the start date in the def templates
			replaceDefTemplates(startDate);
			
			// The rda file is located next to the first of these files, see writeTimeStampToRda.
			File[] rdaXmlFiles = readStateXml(((SobekAdapterConfiguration)config).getImportDir());
			if(((SobekAdapterConfiguration)config).useNefis4())
				writeTimeStampToRda4(rdaXmlFiles, startDate);
			else
				writeTimeStampToRda(rdaXmlFiles, startDate);

			writeMsg("INFO\tCompleted Sobek Adapter Preprocessor run " + new Date());
		} catch (Exception e) {
			// Any failure in the steps above lands here; steps before it have already changed the
			// work dir and are not undone.
			writeError(ExceptionUtils.getMessage(e));
			return close(1);
		}
		
		return close(0);
	}
	
	private void replaceDefTemplates(Date startDate) throws IOException {
		GregorianCalendar gCal = new GregorianCalendar(TimeZoneUtils.GMT);
		gCal.setTime(startDate);
		// The year is taken in GMT, so a start of 00:30 on 1 January in a zone one hour ahead of
		// GMT gives the previous year.
		String year = String.valueOf(gCal.get(Calendar.YEAR));
		
		final SobekAdapterConfiguration config = getConfig();
		final SobekAdapterFilesComplexType adapterFiles = config.getAdapterFiles();
		final File workDir = config.getWorkDir();
		
		//controls.def template
		final String controlsTemplateFileName = adapterFiles.getControlsDefTemplateFile();
		// Each template is optional; a null name skips it, but a configured name whose file is
		// missing throws.
		if(controlsTemplateFileName != null) { 
			File controlsTemplateFile = new File(workDir, controlsTemplateFileName);
			
			if (!controlsTemplateFile.exists()) {
				throw new RuntimeException("Template file for controls.def does not exist: " + controlsTemplateFile);
			}
			
			String controlsTemplateString = FileUtils.readText(controlsTemplateFile);
			// Every occurrence of @YYYY@ is replaced; the pattern has no regex metacharacters and
			// the year is plain digits.
			controlsTemplateString = controlsTemplateString.replaceAll("@YYYY@", year);
			
			File controlsFile = new File(workDir, "controls.def");
			// The output name is fixed to controls.def in the work dir and overwrites any existing
			// file.
			FileUtils.writeText(controlsFile, controlsTemplateString);
		}
		
		final String triggersTemplateFileName = adapterFiles.getTriggersDefTemplateFile();
		if(triggersTemplateFileName != null) {
			File triggersTemplateFile = new File(workDir, triggersTemplateFileName);
			
			if (!triggersTemplateFile.exists()) {
				throw new RuntimeException("Template file for triggers.def does not exist: " + triggersTemplateFile);
			}
			
			String triggersTemplateString = FileUtils.readText(triggersTemplateFile);
			triggersTemplateString = triggersTemplateString.replaceAll("@YYYY@", year);
			
			File triggersFile = new File(workDir, "triggers.def");
			// Written as triggers.def in the work dir, independently of whether controls.def was
			// produced.
			FileUtils.writeText(triggersFile, triggersTemplateString);
		}
	}
	
	/**
	 * Only the diagnostics file is removed; work, import and export files are left in place.
	 */
	@Override
	protected void deleteFiles(ModuleAdapterConfiguration config) {
		if (config == null) 
			return;
		
		if (config.getDiagnosticsFile() != null && config.getDiagnosticsFile().exists())
			config.getDiagnosticsFile().delete();
	}


	/**
	 * Writes each series into the mda copy in the work dir, choosing the target from the parameter
	 * id. A series with an unknown parameter is logged and skipped, and the loop continues. Any
	 * exception ends the loop and is rethrown as an AdapterException. The file is closed in every case.
	 */
	protected void writeTimeSeriesToMda(TimeSeriesArrays timeSeries) throws AdapterException {
		// Opens the work-dir copy produced by copyMdaFile, not the module-dir original.
		File mdaFile = new File(getConfig().getWorkDir(), getConfig().getModelFiles().getMdaFile());
	    MdaFile mdaFileObj = new MdaFile(mdaFile);
		try {
			// Time parameters are set before any series is stored, taken from the first non-S
			// series.
			setTimeParameters(timeSeries, mdaFileObj);
			
			for (int i = 0; i < timeSeries.size(); i++) {
				final TimeSeriesArray timeSeriesArray = timeSeries.get(i);
				final TimeSeriesHeader header = timeSeriesArray.getHeader();

				// Missing values only raise a warning; the series is still written unchanged.
				if (timeSeriesArray.indexOfMissing(0) >= 0) {
					writeWarn(String.format("Timeseries array %s contains missing values!",header.toString()));
				}

				// Upper-casing makes matching case-insensitive, so "h" and "crest level" map like
				// "H" and "CREST LEVEL".
				String type = header.getParameterId().toUpperCase();
				
				if (type.equals("H"))
					mdaFileObj.setHBoundaryTimeSeries(header.getLocationId(), timeSeriesArray);
				else if (type.equals("Q"))
					mdaFileObj.setQBoundaryTimeSeries(header.getLocationId(), timeSeriesArray);
                // L is QLateral
                else if (type.equals("L"))
                	mdaFileObj.setQLateralTimeSeries(header.getLocationId(), timeSeriesArray);
                else if (type.equals("S"))
                	mdaFileObj.setSBoundaryTimeSeries(header.getLocationId(), timeSeriesArray);
                else if (type.equals("GATE HEIGHT"))
                	mdaFileObj.setControllerTimeSeries(header.getLocationId(), timeSeriesArray);
                else if (type.equals("CREST WIDTH"))
                	mdaFileObj.setControllerTimeSeries(header.getLocationId(), timeSeriesArray);
                else if (type.equals("CREST LEVEL"))
                	mdaFileObj.setControllerTimeSeries(header.getLocationId(), timeSeriesArray);
                else if (type.equals("SETPOINT"))
    				mdaFileObj.setControllerTimeSeries(header.getLocationId(), timeSeriesArray);
                else if (type.equals("WIND DIRECTION"))
                	mdaFileObj.setWindVelocityDirectionTimeSeries("Wind direction", 0, timeSeriesArray);
                else if (type.equals("WIND VELOCITY"))
                	mdaFileObj.setWindVelocityDirectionTimeSeries( "Wind velocity", 1, timeSeriesArray);
               else if (type.equals("TRIGGER"))
                    mdaFileObj.setTriggerTimeSeries(header.getLocationId(), timeSeriesArray);
               else if (type.equals("S")) {
                    int sampleNumber = getConfig().getSampleIndex(header.getLocationId());
                    if (sampleNumber < 0) 
                        writeError("Unknown sample index for location id: " + header.getLocationId());
                    else
                    	mdaFileObj.setSampleTimeSeries(sampleNumber, timeSeriesArray);
                }
				else {
					// An unmatched type is logged as an error, but the loop continues and the run
					// can still succeed.
					writeError("Unknown parameter type: " + type);
				}

			}
		} catch (Exception e) {
            // The exception reaches run, so the run returns 1.
            throw new AdapterException("SOBEK model: " + ExceptionUtils.getDeepestCause(e).getMessage(), e);
        } finally {
        	// Closed even when a write throws, so the NEFIS handle is released before the
        	// exception reaches run.
        	mdaFileObj.close();
        }
	}


	
	/**
	 * Same dispatch as writeTimeSeriesToMda but on an MdaFile4; it gives no missing-value warning,
	 * and errors carry the ExceptionUtils message instead of the deepest cause.
	 */
	protected void writeTimeSeriesToMda4(TimeSeriesArrays timeSeries) throws AdapterException {
		File mdaFile = new File(getConfig().getWorkDir(), getConfig().getModelFiles().getMdaFile());
	    MdaFile4 mdaFileObj = new MdaFile4(mdaFile);
		try {
			setTimeParameters(timeSeries, mdaFileObj);
			
			for (int i = 0; i < timeSeries.size(); i++) {
				final TimeSeriesArray timeSeriesArray = timeSeries.get(i);
				TimeSeriesHeader header = timeSeriesArray.getHeader();
				String type = header.getParameterId().toUpperCase();
				
				if (type.equals("H"))
					mdaFileObj.setHBoundaryTimeSeries(header.getLocationId(), timeSeriesArray);
				else if (type.equals("Q"))
					mdaFileObj.setQBoundaryTimeSeries(header.getLocationId(), timeSeriesArray);
                else if (type.equals("S"))
                	mdaFileObj.setSBoundaryTimeSeries(header.getLocationId(), timeSeriesArray);
                else if (type.equals("GATE HEIGHT"))
                	mdaFileObj.setControllerTimeSeries(header.getLocationId(), timeSeriesArray);
                else if (type.equals("CREST WIDTH"))
                	mdaFileObj.setControllerTimeSeries(header.getLocationId(), timeSeriesArray);
                else if (type.equals("CREST LEVEL"))
                	mdaFileObj.setControllerTimeSeries(header.getLocationId(), timeSeriesArray);
                else if (type.equals("L"))
// L is QLateral
                	mdaFileObj.setQLateralTimeSeries(header.getLocationId(), timeSeriesArray);
                else if (type.equals("WIND DIRECTION"))
                	mdaFileObj.setWindVelocityDirectionTimeSeries("Wind direction", 0, timeSeriesArray);
                else if (type.equals("WIND VELOCITY"))
                	mdaFileObj.setWindVelocityDirectionTimeSeries( "Wind velocity", 1, timeSeriesArray);
               else if (type.equals("TRIGGER"))
                    mdaFileObj.setTriggerTimeSeries(header.getLocationId(), timeSeriesArray);
               else if (type.equals("S")) {
                    int sampleNumber = getConfig().getSampleIndex(header.getLocationId());
                    if (sampleNumber < 0) 
                        writeError("Unknown sample index for location id: " + header.getLocationId());
                    else
                    	mdaFileObj.setSampleTimeSeries(sampleNumber, timeSeriesArray);
                }
				else {
					writeError("Unknown parameter type: " + type);
				}

			}
		} catch (Exception e) {
            // Wrapped so run logs one message and returns status 1; the finally below still closes
            // the file.
            throw new AdapterException("SOBEK model: " + ExceptionUtils.getMessage(e), e);
        } finally {
        	mdaFileObj.close();
        }
	}

	/**
	 * Derives the run length from the first series whose parameter is not S; if every series is S,
	 * no time parameters are written.
	 */
	private void setTimeParameters(TimeSeriesArrays timeSeries, MdaFile4 mdaFileObj) throws AdapterException {
		Period period = timeSeries.getPeriod();
			
		int seconds;
		int nrTimeStep;

		for (int i = 0; i < timeSeries.size(); i++) {
			TimeSeriesHeader header = timeSeries.get(i).getHeader();
			if (header.getParameterId().toUpperCase().equals("S"))
				continue;
			// Only a fixed millisecond step lets seconds times steps give a duration, so other
			// steps stop the run.
			if (!header.getTimeStep().isEquidistantMillis())
				throw new AdapterException ("Timeseries step size is not equidistant millis.");
			TimeStep step = header.getTimeStep(); 
			seconds = (int) (step.getStepMillis()/1000);
			nrTimeStep = step.getNrOfTimesInPeriod(period); 		
			nrTimeStep--; // always 1 timestep less than the number of times
			// The duration in seconds: for an hourly step where getNrOfTimesInPeriod returns 25,
			// this is 24 * 3600 = 86400.
			mdaFileObj.setTimePars(period.getStartDate(), nrTimeStep*seconds);
			break;		// only 1 timeparamrecord	
		}
	}

	/**
	 * Same logic as the MdaFile4 overload above, kept separate because the two mda classes share
	 * no shown supertype.
	 */
	private void setTimeParameters(TimeSeriesArrays timeSeries, MdaFile mdaFileObj) throws AdapterException {
		Period period = timeSeries.getPeriod();
			
		int seconds;
		int nrTimeStep;

		for (int i = 0; i < timeSeries.size(); i++) {
			TimeSeriesHeader header = timeSeries.get(i).getHeader();
			if (header.getParameterId().toUpperCase().equals("S"))
				continue;
			if (!header.getTimeStep().isEquidistantMillis())
				throw new AdapterException ("Timeseries step size is not equidistant millis.");
			TimeStep step = header.getTimeStep(); 
			seconds = (int) (step.getStepMillis()/1000);
			nrTimeStep = step.getNrOfTimesInPeriod(period); 		
			nrTimeStep--; // always 1 timestep less than the number of times
			mdaFileObj.setTimePars(period.getStartDate(), nrTimeStep*seconds);
			break;		// only 1 timeparamrecord	
		}
	}

	/**
	 * No-argument variant with no effect; cleanup in this class goes through
	 * deleteFiles(ModuleAdapterConfiguration).
	 */
	protected void deleteFiles() {

	}

	private void copyTblFiles() throws AdapterException {
		File source;
		File dest;		
		// listFiles returns null when the module dir is not a readable directory, which would fail
		// the loop below.
		File[] sourceFiles = getConfig().getModuleDir().listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Matches ".tbl" anywhere in the name, ignoring case, so "a.TBL" and "a.tbl.bak"
				// are both copied.
				if (name.toLowerCase().indexOf(".tbl") > -1) {
					return true;
				}
				return false;
			}
		});
		
		for (File sourceFile : sourceFiles) {
			source = sourceFile;
			String name = source.getName();
			// Keeps the file name and overwrites any file of that name in the work dir.
			dest = new File(getConfig().getWorkDir(), name);
			try {
				FileUtils.copy(source, dest);
			} catch (IOException e) {
				// The first failed copy stops the loop; tables already copied stay in the work
				// dir.
				throw new AdapterException(e.getMessage(), e);
			}
		}
	}
	
	private void copySeqFile() throws AdapterException {
		File source = new File(getConfig().getModuleDir(), "parsen.seq");
		File dest = new File(getConfig().getWorkDir(), "parsen.seq");
		
		// The sequence file is optional; when absent nothing is copied and no message is written.
		if(source.exists())
			try {
				FileUtils.copy(source, dest);
			} catch (IOException e) {
				throw new AdapterException(e.getMessage(), e);
			}
	}
    
	protected void copyMdaFile() throws AdapterException {
		String mdaFileName = getConfig().getModelFiles().getMdaFile();
		File source = new File(getConfig().getModuleDir(), mdaFileName);
		
		// The mda file is required, unlike the seq and tbl files, because the time series are
		// written into its copy.
		if (!source.exists()) 
			throw new AdapterException("Mda file does not exist in model directory: " + source.getPath());
		
		File dest = new File(getConfig().getWorkDir(), mdaFileName);
		try {
			FileUtils.copy(source, dest);
		} catch (IOException e) {
			throw new AdapterException(e.getMessage(), e);
		}
		// also copy the mdf file
		source = FileUtils.getFileWithOtherExtension(source, "mdf");
		dest = FileUtils.getFileWithOtherExtension(dest, "mdf");
		try {
			FileUtils.copy(source, dest);
		} catch (IOException e) {
			throw new AdapterException(e.getMessage(), e);
		}
	}

	/**
	 * A directory that does not exist counts as already clean; other IO failures become an
	 * AdapterException.
	 */
	protected void cleanFolders() throws AdapterException {
		try {
			if (getConfig().isPurgeWorkDir())
				try { FileUtils.cleanDir(getConfig().getWorkDir()); }
				catch (FileNotFoundException ignored) {}
			if (getConfig().isPurgeExportDir())
				try { FileUtils.cleanDir(getConfig().getExportDir()); }
				catch (FileNotFoundException ignored) {}
		} catch (IOException e) {
			throw new AdapterException(e.getMessage(), e);
		}
	}
	

    private TimeSeriesArrays readTimeSeries() throws AdapterException, InterruptedException {

        // Starts empty; headers are read as PiTimeSeriesHeader.
        TimeSeriesArrays timeSeries = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);
        File[] xmlTimeSeriesFiles = getConfig().getImportDir().listFiles(FileUtils.XML_FILE_FILTER);

		// Null means the import dir could not be listed; an existing dir without XML files passes
		// here and fails at the size check below.
		if (xmlTimeSeriesFiles == null) {
			throw new AdapterException("No time series files in import directory.");
		}

		for (int i = 0; i < xmlTimeSeriesFiles.length; i++) {
			try {
				File file = xmlTimeSeriesFiles[i];
				PiTimeSeriesReader reader = new PiTimeSeriesReader(file);
				try {
					// Every series from every readable file goes into one collection, so the
					// period and time-parameter logic see them together.
					timeSeries.addAll(reader.read());
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				// A file that fails with an IOException is skipped with a warning and the
				// remaining files are still read.
				writeWarn(ExceptionUtils.getMessage(e));
			}
		}

		// Also reached when every file was skipped, so at least one series is needed to continue.
		if (timeSeries.size() == 0) {
			throw new AdapterException("No TimeSeries to load");
		}

		return timeSeries;
	}

	private void writeTimeStampToRda(File[] rdaXmlFiles, Date startDate) throws AdapterException {

		// The rda file is looked up in the directory of the first state XML file under the
		// configured data file name; an empty array throws here and ends the run with status 1.
		File rdaFile = new File(rdaXmlFiles[0].getParentFile(), getConfig().getModelFiles().getDataFile());
		RdaFile rdaFileObj = new RdaFile(rdaFile);
		try {
			rdaFileObj.writeTimeStamp(startDate);
		} finally {
			// Closed even if writing the timestamp throws.
			rdaFileObj.close();
		}
	}
	
	private void writeTimeStampToRda4(File[] rdaXmlFiles, Date startDate) throws AdapterException {

		// Same lookup as writeTimeStampToRda, but the file is opened with RdaFile4.
		File rdaFile = new File(rdaXmlFiles[0].getParentFile(), getConfig().getModelFiles().getDataFile());
		RdaFile4 rdaFileObj = new RdaFile4(rdaFile);
		try {
			rdaFileObj.writeTimeStamp(startDate);
		} finally {
			rdaFileObj.close();
		}
	}



}
