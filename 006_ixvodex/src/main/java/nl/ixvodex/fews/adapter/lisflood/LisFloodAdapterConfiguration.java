/*
 * Loads a LisFlood adapter's XML configuration, resolves its directories against a root directory,
 * and prepares the files a model run needs. The constructor unmarshals the configuration, resolves
 * and checks the directories, then sets up output, parameter, state, mapstack and diagnostic
 * files, in either single-run or ensemble mode. Ensemble mode keeps the configured paths and
 * derives each member's path by inserting a folder named after the member index, for example
 * out/q.xml becoming out/2/q.xml. Later calls read the derived time axis, output file descriptors
 * and state locations, and updateStates rewrites the state descriptor after a run.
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
import nl.ixvodex.fews.pi.PiStateDescriptor;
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

public class LisFloodAdapterConfiguration
{
	/**
	 * Always absolute; workingDir, inputDir, outputDir and stateDir are all resolved against it.
	 */
	private File rootDir;
	private String description;
	/**
	 * Configuration sections copied by unmarshal; the init methods read them, so they must be set
	 * before any init method runs.
	 */
	private LisFloodDirectoriesCompexType directories;
	private LisFloodModelFilesComplexType modelFiles;
	private LisFloodAdapterFilesComplexType adapterFiles;
	/**
	 * Stays null when no diagnostic file is configured, in which case both getDiagnostics
	 * overloads return null.
	 */
	private File diagnosticFile = null;

	//from directories
	private File workingDir;
	/**
	 * Resolved against rootDir, not workingDir.
	 */
	private File inputDir;
	private File outputDir;
	private File settingsDir;
	/**
	 * Defaults to rootDir when the configuration names no state directory.
	 */
	private File stateDir;
	private File longTermAverageInputDir = null;

	//from modelfiles
	private File lisFloodScriptFile;

	//from adapterfiles
	private ArrayList lisFloodOutputFiles;
	/**
	 * Taken from the configuration; when it is zero the output file list is never created.
	 */
	private int nrLisFloodOutputFiles;

	//from Mapstack
	private TimeStep timeStep;
	/**
	 * Period, timeStep, times and geoDatum are all taken from an input mapstack's first entry,
	 * with times in GMT.
	 */
	private Period period;
	PiParameters piParameters = null;

	// from States
	private File readStateFile = null;
	private File writeStateFile = null;

	/**
	 * One timestamp per step of timeStep within period.
	 */
	private long[] times;
	private GeoDatum geoDatum;
	/**
	 * Greater than zero selects ensemble mode; zero or less selects the single-run setup.
	 */
	private int nrEnsembleMembers;

	/**
	 * Steps run in a fixed order: unmarshal fills directories, adapterFiles and modelFiles,
	 * initDirectories then fills workingDir, inputDir and outputDir, and only then can the file
	 * setup resolve paths against them.
	 */
	public LisFloodAdapterConfiguration(final File rootDirectory, final File configurationFile, final int nrEnsembleMembers) throws AdapterException
	{
		if (rootDirectory == null) throw new IllegalArgumentException("Argument 'rootDirectory' missing");
		if (configurationFile == null) throw new IllegalArgumentException("Argument configurationFile missing");
		if (!rootDirectory.exists()) throw new AdapterException("Root directory does not exist" + rootDirectory.getPath());
		this.rootDir = rootDirectory.getAbsoluteFile();

		this.nrEnsembleMembers = nrEnsembleMembers;
		this.unmarshal(configurationFile);
		this.initDirectories();

		// Ensemble mode checks and cleans per-member folders instead of the configured paths
		// themselves.
		if(this.getEnsembleCount() > 0) {
			this.initEnsembleAdapterFiles();
		} else {
			this.initAdapterFiles();
		}

		this.initModelFiles();
	}

	public int getEnsembleCount() {
		return nrEnsembleMembers;
	}

	/**
	 * Zero ensemble members, so the single-run file setup is used.
	 */
	public LisFloodAdapterConfiguration(final File rootDirectory, final File configurationFile) throws AdapterException
	{
		this(rootDirectory, configurationFile, 0);
	}

	/**
	 * Single-run setup: reads the state descriptor, clears old XML output, reads the PI parameter
	 * file and input mapstacks, and clears the diagnostic file; a missing required file raises
	 * AdapterException.
	 */
	private void initAdapterFiles() throws AdapterException
	{
		// State File
		if (adapterFiles.getStateFile() != null)
		{
			// The state descriptor, parameter file and diagnostic file are resolved against
			// workingDir; output files against outputDir and mapstacks against inputDir.
			final File xmlFile = new File(workingDir, adapterFiles.getStateFile());
			if (!xmlFile.exists())
				throw new AdapterException("State XML File does not exist" + xmlFile.getPath());
			readStateXmlFile(xmlFile);
		}

		// empty outputfiles in output dir
		nrLisFloodOutputFiles = adapterFiles.getOutputFileCount();
		// When the count is zero the list stays null.
		if (nrLisFloodOutputFiles > 0)
		{
			lisFloodOutputFiles = new ArrayList(nrLisFloodOutputFiles);
			for (int i = 0; i < nrLisFloodOutputFiles; i++)
			{
				final int fileType = adapterFiles.getOutputFile(i).getFileType().getType();
				final File fileName = new File(outputDir, adapterFiles.getOutputFile(i).getFile());
				final File xmlFileName = new File(outputDir, adapterFiles.getOutputFile(i).getXmlFile());

				try
				{
					// Deletes the previous XML output so nothing from an earlier run remains at
					// that path.
					FileUtils.deleteIfExists(xmlFileName);
				}
				catch (IOException e)
				{
					throw new AdapterException(e.getMessage(), e);
				}

				File conversionFile = null;
				// A conversion file is optional, but when named it must already exist in
				// outputDir.
				if (adapterFiles.getOutputFile(i).getConversionFile() != null)
				{
					conversionFile = new File(outputDir, adapterFiles.getOutputFile(i).getConversionFile());
					if (!conversionFile.exists())
						throw new AdapterException("Location Parameter file  " + conversionFile.getPath() + " does not exist");
				}

				String parameterId = null;
				if (adapterFiles.getOutputFile(i).getParameterID() != null)
					parameterId = adapterFiles.getOutputFile(i).getParameterID();

				String locationId = null;
				if (adapterFiles.getOutputFile(i).getLocationID() != null)
					locationId = adapterFiles.getOutputFile(i).getLocationID();

				String locationIdPrefix = null;
				if (adapterFiles.getOutputFile(i).getLocationIdPrefix() != null)
					locationIdPrefix = adapterFiles.getOutputFile(i).getLocationIdPrefix();

				lisFloodOutputFiles.add(new LisFloodOutputFile(fileType, fileName, xmlFileName, conversionFile, parameterId, locationId, locationIdPrefix));
			}
		}

		// PI Parameter File
		if (adapterFiles.getParameterFile() != null)
		{
			final File paramFile = new File(workingDir, adapterFiles.getParameterFile());
			if (!paramFile.exists())
				throw new AdapterException("Parameters File  " + paramFile.getPath() + " does not exist");
			else
			try
			{
				// The reader is closed in the finally block whether or not read succeeds.
				final PiParametersReader piParametersReader = new PiParametersReader("LisFlood", paramFile);
				try
				{
					piParameters = piParametersReader.read();
				}
				finally
				{
					piParametersReader.close();
				}
			}
			catch (IOException e)
			{
				throw new AdapterException("Problem reading Parameter file " + paramFile.getPath());
			}
		}

		// read mapstacks
		if (adapterFiles.getInputMapStackFileCount() > 0)
		{
			// Each listed mapstack overwrites geoDatum, timeStep, period and times, so the last
			// file in the list determines the time axis.
			for (int i = 0; i < adapterFiles.getInputMapStackFileCount(); i++)
			{
				final String s = adapterFiles.getInputMapStackFile(i);
				final File mapStackFile = new File(inputDir, s);
				if (!mapStackFile.exists())
					throw new AdapterException("Input Mapstack file does not exit: " + mapStackFile.getAbsolutePath());

				//Mapstack files
				try
				{
					final MapStacksComplexType mapStacks = unmarshalPiMapStack(mapStackFile);
					if (mapStacks.getMapStackCount() > 0)
					{
						// Only the first map stack entry in the file is used; a file with none is
						// rejected as invalid.
						final MapStackComplexType ms = mapStacks.getMapStack(0);
						geoDatum = GeoDatum.get(mapStacks.getGeoDatum());
						assert (geoDatum != null);

						// Both start and end dates are converted to milliseconds in GMT.
						final long firstTime = PiCastorUtils.getDateTime(ms.getStartDate(), TimeZone.getTimeZone("GMT"));
						final long nextTime = PiCastorUtils.getDateTime(ms.getEndDate(), TimeZone.getTimeZone("GMT"));

						// The time step is anchored at the mapstack start time so createTimesArray
						// produces steps aligned to it.
						timeStep = PiCastorUtils.createTimeStepFromPiCastorAndStartTime(mapStacks.getMapStack(0).getTimeStep(), firstTime, TimeZoneUtils.GMT);

						period = new Period(firstTime, nextTime);
						times = timeStep.createTimesArray(period);

						// Throws IOException when the mapstack's directory is absent, which the
						// catch below turns into AdapterException.
						checkPcrGridFiles(mapStackFile.getParentFile(), ms.getFile().getPcrgrid().getFile(), times.length);
					}
					else
						throw new AdapterException("Mapstack file  " + mapStackFile.getPath() + " is invalid ");

				}
				catch (ValidationException e)
				{
					throw new AdapterException("Problem reading Mapstack file " + mapStackFile.getPath() + ": " + ExceptionUtils.getMessage(e), e);
				}
				catch (IOException e)
				{
					throw new AdapterException("Problem reading Mapstack file " + mapStackFile.getPath() + ": " + ExceptionUtils.getMessage(e), e);
				}
			}
		}

		if (adapterFiles.getDiagnosticFile() != null)
		{
			diagnosticFile = new File(workingDir, adapterFiles.getDiagnosticFile());
			// Removing an old diagnostic file lets the coming run start its diagnostics afresh.
			if (diagnosticFile.exists())
				diagnosticFile.delete();
		}
	}

	/**
	 * Ensemble setup: the same steps as initAdapterFiles, but every existence check and deletion
	 * is applied to each member folder 0 to nrEnsembleMembers-1, and insertEnsembleFolder creates
	 * those folders when absent.
	 */
	private void initEnsembleAdapterFiles() throws AdapterException
	{
		// State File
		if (adapterFiles.getStateFile() != null)
		{
			final File xmlFile = new File(workingDir, adapterFiles.getStateFile());
			if (!xmlFile.exists())
				throw new AdapterException("State XML File does not exist" + xmlFile.getPath());
			readStateXmlFile(xmlFile);
		}

		// empty outputfiles in output dir
		nrLisFloodOutputFiles = adapterFiles.getOutputFileCount();
		if (nrLisFloodOutputFiles > 0)
		{
			lisFloodOutputFiles = new ArrayList(nrLisFloodOutputFiles);
			for (int i = 0; i < nrLisFloodOutputFiles; i++)
			{
				final int fileType = adapterFiles.getOutputFile(i).getFileType().getType();
				final File fileName = new File(outputDir, adapterFiles.getOutputFile(i).getFile());
				final File xmlFileName = new File(outputDir, adapterFiles.getOutputFile(i).getXmlFile());

				for(int ensembleIndex = 0; ensembleIndex <  this.getEnsembleCount(); ensembleIndex ++) {
					// For three members, out/q.xml becomes out/0/q.xml, out/1/q.xml and
					// out/2/q.xml in turn.
					File xmlEnsembleFileName = this.insertEnsembleFolder(xmlFileName, String.valueOf(ensembleIndex));
					try {
						FileUtils.deleteIfExists(xmlEnsembleFileName);
					} catch (IOException e)
					{
						throw new AdapterException(e.getMessage(), e);
					}
				}

				File conversionFile = null;
				if (adapterFiles.getOutputFile(i).getConversionFile() != null)
				{
					conversionFile = new File(outputDir, adapterFiles.getOutputFile(i).getConversionFile());
					for(int ensembleIndex = 0; ensembleIndex <  this.getEnsembleCount(); ensembleIndex ++)
					{
						// Every member's copy of the conversion file must exist, not just one.
						File convEnsembleFileName = this.insertEnsembleFolder(conversionFile, String.valueOf(ensembleIndex));
						if (!convEnsembleFileName.exists()) {
							throw new AdapterException("Location Parameter file  " + convEnsembleFileName.getPath() + " does not exist");
						}
					}
				}

				String parameterId = null;
				if (adapterFiles.getOutputFile(i).getParameterID() != null)
					parameterId = adapterFiles.getOutputFile(i).getParameterID();

				String locationId = null;
				if (adapterFiles.getOutputFile(i).getLocationID() != null)
					locationId = adapterFiles.getOutputFile(i).getLocationID();

				String locationIdPrefix = null;
				if (adapterFiles.getOutputFile(i).getLocationIdPrefix() != null)
					locationIdPrefix = adapterFiles.getOutputFile(i).getLocationIdPrefix();

				// Stored with the configured paths; getLisFloodOutputFiles(i, member) derives a
				// member's paths from this entry.
				lisFloodOutputFiles.add(new LisFloodOutputFile(fileType, fileName, xmlFileName, conversionFile, parameterId, locationId, locationIdPrefix));
			}
		}

		// PI Parameter File
		if (adapterFiles.getParameterFile() != null)
		{
			final File paramFile = new File(workingDir, adapterFiles.getParameterFile());
			if (!paramFile.exists())
				throw new AdapterException("Parameters File  " + paramFile.getPath() + " does not exist");
			else
				try
				{
					final PiParametersReader piParametersReader = new PiParametersReader("LisFlood", paramFile);
					try
					{
						piParameters = piParametersReader.read();
					}
					finally
					{
						piParametersReader.close();
					}
				}
				catch (IOException e)
				{
					throw new AdapterException("Problem reading Parameter file " + paramFile.getPath());
				}
		}

		// read mapstacks
		if (adapterFiles.getInputMapStackFileCount() > 0)
		{
			for (int i = 0; i < adapterFiles.getInputMapStackFileCount(); i++)
			{
				final String s = adapterFiles.getInputMapStackFile(i);
				final File inputMapStackFile = new File(inputDir, s);

				for(int ensembleIndex = 0; ensembleIndex <  this.getEnsembleCount(); ensembleIndex ++) {
					File ensembleInputMapStackFile = this.insertEnsembleFolder(inputMapStackFile, String.valueOf(ensembleIndex));

					// Every member must supply every listed mapstack file.
					if (!ensembleInputMapStackFile.exists())
						throw new AdapterException("Input Mapstack file does not exist: " + ensembleInputMapStackFile.getAbsolutePath());

					//Mapstack files
					try
					{
						final MapStacksComplexType mapStacks = unmarshalPiMapStack(ensembleInputMapStackFile);
						if (mapStacks.getMapStackCount() > 0)
						{
							// Because geoDatum is set here, only the first member of the first
							// listed mapstack fixes geoDatum, timeStep, period and times; later
							// files are only checked for existence and a non-empty map stack list.
							if(geoDatum == null) {
								final MapStackComplexType ms = mapStacks.getMapStack(0);
								geoDatum = GeoDatum.get(mapStacks.getGeoDatum());
								assert (geoDatum != null);

								final long firstTime = PiCastorUtils.getDateTime(ms.getStartDate(), TimeZone.getTimeZone("GMT"));
								final long nextTime = PiCastorUtils.getDateTime(ms.getEndDate(), TimeZone.getTimeZone("GMT"));

								timeStep = PiCastorUtils.createTimeStepFromPiCastorAndStartTime(mapStacks.getMapStack(0).getTimeStep(), firstTime, TimeZoneUtils.GMT);

								period = new Period(firstTime, nextTime);
								times = timeStep.createTimesArray(period);

								checkPcrGridFiles(ensembleInputMapStackFile.getParentFile(), ms.getFile().getPcrgrid().getFile(), times.length);
							}
						}
						else
							throw new AdapterException("Mapstack file  " + ensembleInputMapStackFile.getPath() + " is invalid ");

					}
					catch (ValidationException e)
					{
						throw new AdapterException("Problem reading Mapstack file " + ensembleInputMapStackFile.getPath() + ": " + ExceptionUtils.getMessage(e), e);
					}
					catch (IOException e)
					{
						throw new AdapterException("Problem reading Mapstack file " + ensembleInputMapStackFile.getPath() + ": " + ExceptionUtils.getMessage(e), e);
					}
				}
			}
		}

		if (adapterFiles.getDiagnosticFile() != null)
		{
			// The field keeps the unmodified path; getDiagnostics(member) inserts the member
			// folder on each call.
			diagnosticFile = new File(workingDir, adapterFiles.getDiagnosticFile());
			for(int ensembleIndex = 0; ensembleIndex <  this.getEnsembleCount(); ensembleIndex ++) {
				File diagnosticEnsembleFile = this.insertEnsembleFolder(diagnosticFile, String.valueOf(ensembleIndex));
				if (diagnosticEnsembleFile.exists()) {
					diagnosticEnsembleFile.delete();
				}
			}
		}
	}


	/**
	 * Model files are optional; when a LisFlood script is named it is resolved against workingDir
	 * and must exist.
	 */
	private void initModelFiles() throws AdapterException
	{
		if (this.modelFiles == null)
			return;

		// lisflood Script file
		if (this.modelFiles.getLisFloodModFile() != null)
		{
			lisFloodScriptFile = new File(workingDir, modelFiles.getLisFloodModFile());
			if(!lisFloodScriptFile.exists()) throw new AdapterException("LisFlood script file " + lisFloodScriptFile.getPath() + " does not exist");
		}
	}


	/**
	 * Resolves the configured directories and checks that each exists; workingDir and stateDir
	 * fall back to rootDir when not configured.
	 */
	private void initDirectories() throws AdapterException
	{
		// working dir - optional, defaults to the root dir
		workingDir = rootDir;
		if (directories.getWorkDir() != null)
			workingDir = new File(rootDir, directories.getWorkDir());

		if (!workingDir.exists())
			throw new AdapterException("Working directory does not exist" + workingDir.getPath());

		if (directories.getInputDir() != null)
			inputDir = new File(rootDir, directories.getInputDir());
		if (!inputDir.exists())
			throw new AdapterException("InputDir directory does not exist" + inputDir.getPath());

		if (directories.getOutputDir() != null)
			outputDir = new File(rootDir, directories.getOutputDir());
		if (!outputDir.exists())
			throw new AdapterException("Output directory does not exist" + outputDir.getPath());

		stateDir = rootDir;
		if (directories.getStateDir() != null)
			stateDir = new File(rootDir, directories.getStateDir());
		if (!stateDir.exists())
			throw new AdapterException("State directory does not exist" + stateDir.getPath());

		// The settings folder is created under workingDir if missing, not verified like the
		// others.
		settingsDir = new File(workingDir, "settings");
		if (!settingsDir.exists())
			settingsDir.mkdir();
	}

	/**
	 * Parses a PI mapstacks XML file; Castor marshal and validation errors, and a null result, are
	 * all reported as IOException, and try-with-resources closes the reader.
	 */
	private MapStacksComplexType unmarshalPiMapStack(final File mapStackFile) throws IOException {
		try {
			MapStacksComplexType result;
			try (FileReader fileReader = new FileReader(mapStackFile)) {
				BufferedReader bufferedReader = new BufferedReader(fileReader);
				InputSource inputSource = new InputSource(bufferedReader);
				Unmarshaller unmarshaller = new Unmarshaller(MapStacksComplexType.class);
				result = (MapStacksComplexType) unmarshaller.unmarshal(inputSource);
				if (result == null) throw new IOException("Could not unmarshal mapstacks file: " + mapStackFile.getPath());
			}
			return result;
		} catch (MarshalException e) {
			throw new IOException(e.getMessage(), e);
		} catch (ValidationException e) {
			throw new IOException(e.getMessage(), e);
		}
	}


	/**
	 * Parses the LisFlood configuration and copies its description and sections into fields; any
	 * failure, including a missing file, becomes an AdapterException.
	 */
	private void unmarshal(final File configurationFile) throws AdapterException
	{
		if (configurationFile == null) return;
		try
		{
			LisFloodComplexType config;
			try (Reader reader = new BufferedReader(new FileReader(configurationFile)))
			{
				final Unmarshaller unmarshaller = new Unmarshaller(LisFloodComplexType.class);
				final InputSource inputSource = new InputSource(reader);
				// The system id lets the SAX parser resolve relative references and report errors
				// against the configuration file's location.
				inputSource.setSystemId(configurationFile.toString());
				config = (LisFloodComplexType)unmarshaller.unmarshal(inputSource);
				description = config.getDescription();
				directories = config.getDirectories();
				adapterFiles = config.getAdapterfiles();
				modelFiles = config.getModelFiles();
			}
		}
		catch (Exception e)
		{
			throw new AdapterException(e.getMessage(), e);
		}
	}

	/**
	 * Only the first location of the descriptor is read; its read and write paths become
	 * readStateFile and writeStateFile.
	 */
	private void readStateXmlFile(final File stateXmlFile) throws AdapterException
	{
        try {
        	PiStateDescriptor sd = PiStateDescriptor.readFrom(stateXmlFile, TimeZoneUtils.GMT);
            StateLocation location = sd.getLocation(0);
            readStateFile = location.getReadLocation();
            writeStateFile = location.getWriteLocation();
        } catch (IOException e)
        {
            throw new AdapterException(e.getMessage(), e);
        }
    }

	/**
	 * Rewrites the configured state descriptor with the end of the run period as its time; period
	 * must already have been set from an input mapstack.
	 */
	public void updateStates() throws AdapterException
	{
		if (adapterFiles.getStateFile() != null)
		{
			File xmlFile = new File(workingDir, adapterFiles.getStateFile());
			if (!xmlFile.exists())
				throw new AdapterException("State XML File does not exist" + xmlFile.getPath());
			writeStateXmlFile(xmlFile, period.getEndDate());
		}
	}

	/**
	 * Builds a new descriptor keeping the existing id and first location but replacing the time,
	 * then writes it over the same file, so any further locations are not carried over.
	 */
	private void writeStateXmlFile(final File stateXmlFile, final Date forecastDate) throws AdapterException
	{
		try {
			PiStateDescriptor sd = PiStateDescriptor.readFrom(stateXmlFile, TimeZoneUtils.GMT);

			String id =  sd.getId();
			StateLocation location = sd.getLocation(0);
			PiStateDescriptor newSd = new PiStateDescriptor.Builder()
					.setId(id)
					.setTime(forecastDate.getTime())
					.addLocation(location)
					.build();

			newSd.writeTo(stateXmlFile, TimeZoneUtils.GMT);
		} catch (IOException e) {
			throw new AdapterException(e.getMessage(), e);
		}
	}

	/**
	 * Counts how many consecutively numbered grid files exist, with '?' in the pattern replaced by
	 * zeros; for nrFiles 5 and the file numbered 3 missing, the loop stops at i = 3 and returns 2.
	 */
	private int checkPcrGridFiles(final File baseDirectory, final String filePath, final int nrFiles) throws IOException
	{
		File dir = baseDirectory;
		String s = new File(filePath).getName();
		if (dir == null || !dir.exists())
			throw new IOException("MapStack input directory does not exist: " + (dir == null ? "null" : dir.getPath()));

		final String base = s.replace('?', '0');
		// Numbering starts at 1, so the unnumbered base name itself is never checked.
		for (int i = 1; i < nrFiles; i++)
            if (!new File(dir, getGridName(base, i)).exists()) return (i-1);
        return nrFiles;
	}

	/**
	 * Overwrites the tail of baseName with the number's digits; for base pr000000.000 and number
	 * 12 the digits 12 replace the last two characters, giving pr000000.012.
	 */
	private String getGridName(final String baseName, final int number)
	{
		final NumberFormat format = NumberFormat.getIntegerInstance();
		// Grouping is turned off so that, for example, 1000 formats as 1000 and not with a
		// separator.
		format.setGroupingUsed(false);
		final String s = format.format(number);
		return baseName.substring(0, baseName.length() - s.length()) + s;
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
     * Builds a new descriptor for one ensemble member by inserting the member folder into the
     * data, XML and conversion paths; a null conversion file stays null, and missing member
     * folders are created as a side effect.
     */
    public LisFloodOutputFile getLisFloodOutputFiles(int i, int ensembleMember) {
		LisFloodOutputFile original = this.getLisFloodOutputFiles(i);
		if(original != null) {
			String ensembleFolder = String.valueOf(ensembleMember);
			return new LisFloodOutputFile(
					original.fileType,
					this.insertEnsembleFolder(original.getFileName(), ensembleFolder),
					this.insertEnsembleFolder(original.getXmlFileName(), ensembleFolder),
					this.insertEnsembleFolder(original.getConversionFile(), ensembleFolder),
					original.getParameterId(),
					original.getLocationId(),
					original.getLocationIdPrefix());
		}

		return null;
    }

	public LisFloodOutputFile getLisFloodOutputFiles(int i) {
		// Indexes at or past the list size give null.
		if (i < lisFloodOutputFiles.size()) {
			final LisFloodOutputFile lisFloodOutputFile = (LisFloodOutputFile) lisFloodOutputFiles.get(i);
			return lisFloodOutputFile;
		} else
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
     * Derives the member's write path, creating the member folder if it does not exist.
     */
    public File getWriteStateFile(int ensemble_member) {
		return this.insertEnsembleFolder(writeStateFile, String.valueOf(ensemble_member));
    }

	public File getWriteStateFile() {
		return writeStateFile;
	}

    public File getStateDir() {
        return stateDir;
    }

    /**
     * Returns a new PiDiagnostics for the configured file on each call, or null when none is
     * configured.
     */
    public PiDiagnostics getDiagnostics() throws AdapterException {
        if (diagnosticFile != null) {
            try {
                return new PiDiagnostics(diagnosticFile);
            } catch (IOException e) {
                throw new AdapterException(e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Same as getDiagnostics but for the member folder, which is created if missing.
     */
    public PiDiagnostics getDiagnostics(int ensemble_member) throws AdapterException {
        if (diagnosticFile != null) {
            try {
                return new PiDiagnostics(this.insertEnsembleFolder(diagnosticFile, String.valueOf(ensemble_member)));
            } catch (IOException e) {
                throw new AdapterException(e.getMessage(), e);
            }
        }
        return null;
    }

	/**
	 * Places file inside a subfolder named folder next to it, creating that subfolder when absent;
	 * a null file gives null and a null folder returns the file unchanged.
	 */
	private File insertEnsembleFolder(File file, String folder) {
		if(file == null) { return null; }
		if(folder == null) { return file; }

		File basePath =  file.getParentFile();
		// The leading and trailing slashes are dropped when java.io.File normalises the path, so
		// the result is basePath/folder.
		File mewParent = new File(basePath, "/" + folder + "/");
		if (!mewParent.exists()) {
			mewParent.mkdir();
		}

		String fileName = file.getName();
		return new File(mewParent, fileName);
	}

    /**
     * Per-output descriptor: fileType holds the value of a LisFloodOutputFileTypeEnumStringType,
     * and the two is methods compare against it.
     */
    protected class LisFloodOutputFile
    {
        private int fileType;
        private File fileName;
        private File xmlFileName;
        private File conversionFile;
        private String parameterId;
        private String locationIdPrefix;
		private String locationId;

        public LisFloodOutputFile(int type, File fName, File xmlFName, File conversionFName, String parameterId, String locationId, String locationIdPrefix)
        {
            fileType = type;
            fileName = fName;
            xmlFileName = xmlFName;
            this.parameterId = parameterId;
            conversionFile = conversionFName;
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
		 * True only for the PCRaster time series type; isMapStackFile likewise tests the PCRaster
		 * mapstack type, and any other type satisfies neither.
		 */
		public boolean isTMSFile() {
            return (fileType == LisFloodOutputFileTypeEnumStringType.PCRASTERTIMESERIES.getType());
        }

        public boolean isMapStackFile() {
            return (fileType == LisFloodOutputFileTypeEnumStringType.PCRASTERMAPSTACK.getType());
        }
    }
}
