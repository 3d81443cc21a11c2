/*
 * Imports model state files from an external run into the warm state store, packing each state
 * into one zip written to a store-provided output stream. The configuration picks one of three
 * modes: a state descriptor file that lists locations (a single directory or several files), a
 * fixed list of state files each stored under a configured entry name, or a directory scan where
 * every file whose name parses as a date-time becomes its own state. Each mode opens a stream from
 * WarmStates, writes the zip through a non-closing wrapper, registers the warm state with its
 * state time and expiry time, and only then closes the stream. The state time comes from the
 * descriptor minus the external time shift, from the state loop time, or from the run period end.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.castor.CalendarTimeSpanComplexType;
import nl.ixvodex.fews.castor.ImportStateActivityComplexType;
import nl.ixvodex.fews.castor.ImportStateActivityComplexTypeChoice;
import nl.ixvodex.fews.castor.ImportStateFileComplexType;
import nl.ixvodex.fews.castor.ImportStateFileGroup;
import nl.ixvodex.fews.castor.ImportStateFileGroupChoice;
import nl.ixvodex.fews.castor.ImportStateFileGroupChoiceSequence;
import nl.ixvodex.fews.castor.types.WarmStateLocation;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WarmState;
import nl.ixvodex.fews.system.data.runs.WarmStates;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.AsynchronousOutputStream;
import nl.ixvodex.util.io.IORecoverableException;
import nl.ixvodex.util.io.UncloseableOutputStream;

import org.apache.log4j.Logger;

/**
 * After construction exactly one of stateDescriptorFileName and importStateFileGroup is non-null,
 * and every field is final, so the chosen mode cannot change between runs.
 */
public class ImportStateActivity extends ImportActivity
{
	private static final Logger log = Logger.getLogger(ImportStateActivity.class);

	private final String stateDescriptorFileName;
	private final ImportStateFileGroup importStateFileGroup;
	/**
	 * Long.MAX_VALUE means no expiry was configured; run() and importMultipleStatesByPattern rely
	 * on this sentinel.
	 */
	private final long expiryTimeSpanMillis;
	/**
	 * True only when the compressed location is DIRECTORY and the task run is not temporary;
	 * addWarmState then flushes the store after each add.
	 */
	private final boolean useBlobDir;
	/**
	 * Passed unchanged to WarmStates.add for every imported state.
	 */
	private final int synchLevel;

	/**
	 * Throws IllegalArgumentException when neither stateConfigFile nor importStateFileGroup is set
	 * in the choice.
	 */
	public ImportStateActivity(final ImportStateActivityComplexType type, final GeneralAdapter generalAdapter) throws Exception
	{
		super(type.getDescription(), generalAdapter);
		final ImportStateActivityComplexTypeChoice choice = type.getImportStateActivityComplexTypeChoice();
		if (choice.getStateConfigFile() != null)
		{
			this.stateDescriptorFileName = choice.getStateConfigFile();
			this.importStateFileGroup = null;
		}
		else if (choice.getImportStateFileGroup() != null)
		{
			this.stateDescriptorFileName = null;
			this.importStateFileGroup = choice.getImportStateFileGroup();
		}
		else
		{
			throw new IllegalArgumentException("Invalid choice in importStateActivity in generalAdapter config.");
		}
		final CalendarTimeSpanComplexType expiryTimeComplexType = type.getExpiryTime();
		if (expiryTimeComplexType != null)
		{
			long expiryTimeSpanMillis = CastorUtils.getMaximumMillisCastorCalendarTimeSpan(expiryTimeComplexType);
			// The cap also keeps a configured value below Long.MAX_VALUE, so any configured
			// expiry, however long, is still treated as set rather than as the no-expiry sentinel.
			this.expiryTimeSpanMillis = Math.min(expiryTimeSpanMillis, 100L * TimeUnit.YEAR.getMaximumMillis());// reduce the biggest expiry time to 100 years.
		}
		else
		{
			expiryTimeSpanMillis = Long.MAX_VALUE;
		}
		synchLevel = type.getSynchLevel();
		// Checked even for temporary runs, although useBlobDir is false for them, so a DIRECTORY
		// configuration without a blob dir always fails at construction.
		if (type.getCompressedStateLocation() == WarmStateLocation.DIRECTORY && generalAdapter.getDataStore().getRuns().getWarmStates().getBlobDir() == null)
			throw new Exception("Config.Error: When you configure the compressed state location to directory you also have to configure the warmStatesDirectory in the clientConfig.xml");
		this.useBlobDir = type.getCompressedStateLocation() == WarmStateLocation.DIRECTORY && !generalAdapter.getTaskRunDescriptor().getSystemActivityDescriptor().isTemporary();
	}

	/**
	 * Dispatches on the configured mode; a non-empty stateFile list takes priority over a
	 * date-time pattern sequence in the same group.
	 */
	@Override
	public void run() throws Exception
	{
		final GeneralAdapter generalAdapter = getGeneralAdapter();
		final WarmStates states = generalAdapter.getDataStore().getRuns().getWarmStates();
		final TaskRunDescriptor taskRun = generalAdapter.getTaskRunDescriptor();
		final ModuleInstanceDescriptor moduleInstanceDescriptor = generalAdapter.getModuleInstanceDescriptor();
		final Ensemble ensemble = generalAdapter.getActiveEnsemble();
		if (generalAdapter.getTaskRunDescriptor().getSystemActivityDescriptor().isPartitionedRun())
		{
			throw new GeneralAdapterException("Config.Error: Ensemble runs splitted over multiple FS are not allowed to import states");
		}
		// At most one of the configured expiry and the transient-state expiry may differ from
		// Long.MAX_VALUE; both set is rejected here.
		if (expiryTimeSpanMillis != Long.MAX_VALUE && generalAdapter.getNextImportedStateExpiryTimeMillis() != Long.MAX_VALUE)
		{
			throw new GeneralAdapterException("State expiry time in import state activity can not be used in combination with transient states");
		}
		// The min picks whichever expiry is set; when neither is set the result stays
		// Long.MAX_VALUE.
		final long expiryTime = Math.min(generalAdapter.getNextImportedStateExpiryTimeMillis(), expiryTimeSpanMillis);

		if (stateDescriptorFileName != null)
		{
			runUsingStateDescriptionFile(getImportFile(), generalAdapter, states, taskRun, moduleInstanceDescriptor, ensemble, expiryTime);
		}
		else if ((importStateFileGroup != null) && (importStateFileGroup.getImportStateFileGroupChoice().getStateFileCount() > 0))
		{
			// Import files and entry names are paired by index: the i-th configured stateFile
			// gives both its resolved import path and its tag-resolved relativeExportFile.
			final File[] importFiles = getImportStateFiles();
			final ImportStateFileGroupChoice importStateFileGroupChoice = importStateFileGroup.getImportStateFileGroupChoice();
			final String[] exportFiles = new String[importStateFileGroupChoice.getStateFileCount()];
			for (int i = 0; i < exportFiles.length; i++)
			{
				exportFiles[i] = generalAdapter.resolveTags(importStateFileGroupChoice.getStateFile(i).getRelativeExportFile());
			}
			// All files go into one zip and one warm state whose time comes from getStateTime.
			runUsingStateFiles(importFiles, exportFiles, generalAdapter, states, taskRun, moduleInstanceDescriptor, ensemble, expiryTime, getStateTime(generalAdapter));
		}
		else if (importStateFileGroup != null && importStateFileGroup.getImportStateFileGroupChoice().getImportStateFileGroupChoiceSequence() != null)
		{
			importMultipleStatesByPattern();
		}
		else
		{
			// Reached when a file group has neither stateFile entries nor a pattern sequence.
			throw new IllegalStateException("this.stateDescriptorFileName or this.importStateFileGroup not initialized.");
		}
	}

	/**
	 * Each file found under the import dir whose whole name parses with the configured pattern is
	 * stored as a separate warm state, all using the same entry name. Files that do not parse are
	 * skipped; a duplicate time aborts the loop, by which point earlier files have already been
	 * added to the store.
	 */
	private void importMultipleStatesByPattern() throws Exception
	{
		final GeneralAdapter generalAdapter = getGeneralAdapter();
		final ImportStateFileGroupChoiceSequence importStateFileGroupChoiceSequence = importStateFileGroup.getImportStateFileGroupChoice()
			.getImportStateFileGroupChoiceSequence();
		final String dateTimePattern = importStateFileGroupChoiceSequence.getStateFileDateTimePattern();
		final FastDateFormat df;
		try
		{
			// The pattern is read in the adapter time zone with Locale.US; any failure to build
			// the format is rethrown as a config error.
			df = FastDateFormat.getInstance(dateTimePattern, getGeneralAdapter().getTimeZone(), Locale.US, null);
		}
		catch (final Exception e)
		{
			throw new Exception("Config.Error: Invalid date time pattern " + dateTimePattern);
		}
		final File importDir = getStateImportDir();
		final File[] importFiles = FileUtils.searchDirectoryStructure(importDir);
		final String localExportFile = generalAdapter.resolveTags(importStateFileGroupChoiceSequence.getRelativeExportFile());
		boolean importedOne = false;
		final TimeSet importedTimes = new TimeSet();
		for (final File importFile : importFiles)
		{
			try
			{
				// A name that does not match the pattern throws ParseException, which is caught
				// below so the file is only logged and skipped.
				final long stateTime = df.parseToMillis(importFile.getName());
				// TimeSet.add returning false means this time was already seen, so two files that
				// parse to the same instant are rejected.
				if (!importedTimes.add(stateTime))
				{
					throw new Exception("Two states files for same date/time found " + importFile);
				}
				// The expiry is derived exactly as in run(), whose mutual-exclusion check has
				// already passed by this point.
				runUsingStateFiles(new File[] { importFile }, new String[] { localExportFile }, generalAdapter, generalAdapter.getDataStore().getRuns().getWarmStates(),
					generalAdapter.getTaskRunDescriptor(), generalAdapter.getModuleInstanceDescriptor(), generalAdapter.getActiveEnsemble(), Math.min(generalAdapter.getNextImportedStateExpiryTimeMillis(), expiryTimeSpanMillis), stateTime);
				importedOne = true;
			}
			catch (final ParseException e)
			{
				if (log.isDebugEnabled())
					log.debug("Skip " + importFile);
			}
		}
		// Only fails when no file name parsed; an empty or unmatched directory gives this error.
		if (!importedOne)
			throw new GeneralAdapterException("GA.Import.State: Import state file does not exist in : " + importDir);
	}

	/**
	 * A descriptor with zero locations returns without storing anything, so no warm state is added
	 * for this run.
	 */
	private void runUsingStateDescriptionFile(final File importFile, final GeneralAdapter generalAdapter, final WarmStates states, final TaskRunDescriptor taskRun,
		final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble, final long expiryTime) throws Exception
	{
		if (!importFile.exists())
			throw new GeneralAdapterException("GA.Import.State: Import file does not exist: " + importFile);
		final PiStateDescriptor importStateDescriptor = PiStateDescriptor.readFrom(importFile, generalAdapter.getTimeZone());
		if (importStateDescriptor.getLocationCount() == 0)
			return;
		// Convert state time to engine time.
		final long stateTime = importStateDescriptor.getTime() - generalAdapter.getExternalTimeShift();
		// With a state loop active, the model must have written its state exactly at the expected
		// loop time; any other time aborts the import.
		if (generalAdapter.getNextImportedLoopStateTime() != Long.MAX_VALUE && stateTime != generalAdapter.getNextImportedLoopStateTime())
			throw new GeneralAdapterException("GA.Import.State: When state loop or write intermediate state enabled the model should write a state at the end. " + "Don't configure relative view periods in export time series activities, " + "Found state time " + new Date(stateTime) + ", expected state time "
				+ new Date(generalAdapter.getNextImportedLoopStateTime()) + "\n" + importFile);
		// On IORecoverableException the whole zip is rewritten into a fresh stream. The check
		// retryCount++ > 10 lets failures at counts 0 through 10 retry, so the twelfth failure is
		// rethrown.
		int retryCount = 0;
		while (true)
		{
			try
			{
				try (final OutputStream stateOutputStream = states.createOutputStream(taskRun, moduleInstanceDescriptor, ensemble, useBlobDir))
				{
					// The wrapper lets closing the ZipOutputStream finish the zip without closing
					// the store stream, which add still needs; the try block closes it afterwards.
					zipStateLocations(importStateDescriptor, new UncloseableOutputStream(stateOutputStream));
					addWarmState(states, generalAdapter, ensemble, stateTime, stateOutputStream, expiryTime);
				}
				break;
			}
			catch (final IORecoverableException e)
			{
				if (retryCount++ > 10)
				{
					throw e;
				}
				log.info("Retry import state due " + e.getMessage());
			}
		}

	}

	/**
	 * Every import file is checked to exist and be a regular file before any store stream is
	 * opened, so a bad path fails with nothing written. Unlike the descriptor path, this path does
	 * not retry on IORecoverableException.
	 */
	private void runUsingStateFiles(final File[] importFiles, final String[] exportFiles, final GeneralAdapter generalAdapter, final WarmStates states, final TaskRunDescriptor taskRun,
		final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble, final long expiryTime, final long stateTime) throws Exception
	{
		for (final File importFile : importFiles)
		{
			if (!importFile.exists())
			{
				throw new GeneralAdapterException("GA.Import.State: Configured import file does not exist: " + importFile);
			}
			if (!importFile.isFile())
			{
				throw new GeneralAdapterException("GA.Import.State: Configured import file is a directory instead of a file, please change the configuration: " + importFile);
			}
		}
		try (final OutputStream stateOutputStream = states.createOutputStream(taskRun, moduleInstanceDescriptor, ensemble, useBlobDir))
		{
			zipFiles(importFiles, exportFiles, new UncloseableOutputStream(stateOutputStream));
			addWarmState(states, generalAdapter, ensemble, stateTime, stateOutputStream, expiryTime);
		}
	}

	/**
	 * Registers the zipped content as a warm state for the adapter's task run and module instance;
	 * with a blob dir the store is flushed right after the add.
	 */
	private void addWarmState(WarmStates states, GeneralAdapter generalAdapter, Ensemble ensemble, long stateTime, OutputStream stateOutputStream, long expiryTime) throws DataStoreException, IORecoverableException
	{
		if (log.isDebugEnabled())
			log.debug("State time is: " + new Date(stateTime));
		final WarmState warmState = states.add(generalAdapter.getTaskRunDescriptor(), generalAdapter.getModuleInstanceDescriptor(), ensemble, stateTime, stateOutputStream, expiryTime,
			synchLevel);
		if (useBlobDir)
			states.flush();
		if (log.isDebugEnabled())
		{
			// The state is labelled transient when the adapter supplies an expiry for the next
			// imported state.
			final String transientStateMsg = generalAdapter.getNextImportedStateExpiryTimeMillis() != Long.MAX_VALUE ? "transient" : "";
			log.debug("GA.Import.State.Finished: Import of " + transientStateMsg + " state for module  " + generalAdapter.getModuleInstanceDescriptor().getId() + " finished successfully" + " for time "
				+ new Date(stateTime) + " ensemble member " + warmState.getEnsembleMember() + " with expiry time " + new Date(warmState.getExpiryTime()));
		}
	}

	/**
	 * The first location's type decides the layout for the whole descriptor: "directory" (any
	 * case) means one directory zipped whole, and more than one location is then rejected.
	 * Otherwise every location is treated as a file, stored under the bare file name of its read
	 * location. Example: write location out/state.bin with read location in/init.bin gives the
	 * entry init.bin.
	 */
	private void zipStateLocations(final PiStateDescriptor stateDescriptor, final OutputStream zipFile) throws Exception
	{
		final StateLocation firstLocation = stateDescriptor.getLocation(0);
		final boolean directoryLocation = firstLocation.getType().equalsIgnoreCase("directory");
		if (directoryLocation)
		{
			if (stateDescriptor.getLocationCount() > 1)
				throw new GeneralAdapterException("State stored in multiple directories cannot be imported.");
			// Write locations are resolved against the adapter work dir through
			// resolveStateLocation.
			final File locationDirectory = resolveStateLocation(firstLocation.getWriteLocation());
			zipDirectory(locationDirectory, zipFile);
		}
		if (!directoryLocation)
		{
			final File[] stateFiles = new File[stateDescriptor.getLocationCount()];
			final String[] entryNames = new String[stateDescriptor.getLocationCount()];
			for (int i = 0; i < stateFiles.length; i++)
			{
				final StateLocation loc = stateDescriptor.getLocation(i);
				stateFiles[i] = resolveStateLocation(loc.getWriteLocation());
				entryNames[i] = resolveStateLocation(loc.getReadLocation()).getName();
			}
			zipFiles(stateFiles, entryNames, zipFile);
		}
	}

	/**
	 * The directory's listed children are zipped by ZipUtils with the directory as base; the zip
	 * stream closes before the asynchronous stream that wraps the caller's stream.
	 */
	private static void zipDirectory(final File stateImportDirectory, final OutputStream zipFile) throws GeneralAdapterException
	{
		try (AsynchronousOutputStream asynchronousOutputStream = new AsynchronousOutputStream(zipFile))
		{
			try (ZipOutputStream out = new ZipOutputStream(asynchronousOutputStream))
			{
				ZipUtils.zipFiles(stateImportDirectory.listFiles(), stateImportDirectory, out);
			}
		}
		catch (final IOException e)
		{
			// IOExceptions from zipping or closing are wrapped with the directory path for the
			// error message.
			throw new GeneralAdapterException("Cannot zip state in directory " + stateImportDirectory + ": " + ExceptionUtils.getMessage(e), e);
		}
	}

	/**
	 * Closing the ZipOutputStream writes the zip trailer; callers pass an uncloseable wrapper so
	 * the underlying store stream stays open.
	 */
	private static void zipFiles(final File[] importFiles, final String[] exportFiles, final OutputStream zipFile) throws GeneralAdapterException
	{
		try (ZipOutputStream out = new ZipOutputStream(zipFile))
		{
			zipAndRenameFiles(importFiles, exportFiles, out);
		}
		catch (final IOException e)
		{
			throw new GeneralAdapterException("Can not zip state: " + ExceptionUtils.getMessage(e), e);
		}
	}

	/**
	 * Relative paths resolve against the adapter work dir, the same base for both read and write
	 * locations.
	 */
	private File resolveStateLocation(final File location) throws Exception
	{
		final GeneralAdapter generalAdapter = getGeneralAdapter();
		return generalAdapter.resolveFile(generalAdapter.getWorkDir(), location.getPath());
	}

	/**
	 * importFiles[i] is stored under exportFiles[i], so exportFiles must be at least as long as
	 * importFiles. The level is set before each putNextEntry, so files that FileUtils reports as
	 * already compressed are stored without deflation. A directory gets an empty entry under its
	 * name, and the buffer is reused for every file.
	 */
	private static void zipAndRenameFiles(final File[] importFiles, final String[] exportFiles, final ZipOutputStream out) throws IOException
	{
		final byte[] buffer = new byte[2048];
		for (int i = 0; i < importFiles.length; i++)
		{
			final File currentFile = importFiles[i];
			final boolean compressed = FileUtils.isCompressed(currentFile);
			out.setLevel(compressed ? Deflater.NO_COMPRESSION : Deflater.DEFAULT_COMPRESSION);
			final ZipEntry entry = new ZipEntry(exportFiles[i]);
			out.putNextEntry(entry);
			if (!currentFile.isDirectory())
			{
				try (InputStream in = FileUtils.newInputStream(currentFile))
				{
					IOUtils.copy(in, out, buffer);
				}
			}
		}
	}

	/**
	 * A pending state loop time wins; otherwise the end of the run period, moved back by the
	 * external shift. Example: with a one-hour shift and time0 00:00, the period is determined
	 * from 01:00, and a period end of 07:00 gives a state time of 06:00.
	 */
	private static long getStateTime(final GeneralAdapter generalAdapter) throws GeneralAdapterException
	{
		long loopTime = generalAdapter.getNextImportedLoopStateTime();
		if (loopTime != Long.MAX_VALUE) // state loop time is set
			return loopTime;
		final long endTime = getEndTime(generalAdapter);
		return endTime - generalAdapter.getExternalTimeShift();
	}

	private static long getEndTime(final GeneralAdapter generalAdapter) throws GeneralAdapterException
	{
		// time0 is moved into external time before the run period is determined, so the period end
		// is also in external time.
		final long importTime0 = generalAdapter.getTaskRunDescriptor().getTime0() + generalAdapter.getExternalTimeShift();
		return GeneralAdapterUtils.determineRunPeriod(generalAdapter, importTime0).getEndTime();
	}

	/**
	 * Returns null in file-group mode; otherwise resolves the descriptor name through the adapter
	 * on each call.
	 */
	public File getImportFile()
	{
		if (stateDescriptorFileName == null)
		{
			return null;
		}
		else
		{
			return getGeneralAdapter().resolveImportFile(stateDescriptorFileName);
		}
	}

	/**
	 * Returns null when stateImportDir is absent or empty.
	 */
	private File getStateImportDir()
	{
		if (importStateFileGroup == null)
		{
			throw new IllegalStateException("this.importStateFileGroup not initialized.");
		}
		final String stateImportDirString = importStateFileGroup.getStateImportDir();
		if (stateImportDirString != null && !stateImportDirString.isEmpty())
		{
			return getGeneralAdapter().resolveImportFile(stateImportDirString);
		}
		else
		{
			return null;
		}
	}

	/**
	 * @return a non-null array containing the import files of the importStateFileGroup.
	 * @throws IllegalStateException if this ImportStateActivity is not configured using an importStateFileGroup or the ImportStateActivity is not yet initialized.
	 */
	public File[] getImportStateFiles()
	{
		if (importStateFileGroup != null)
		{
			final GeneralAdapter generalAdapter = getGeneralAdapter();
			final File importDir = getStateImportDir();
			final ImportStateFileGroupChoice importStateFileGroupChoice = importStateFileGroup.getImportStateFileGroupChoice();
			final File[] result = new File[importStateFileGroupChoice.getStateFileCount()];

			for (int i = 0; i < result.length; i++)
			{
				// Each configured import file is resolved relative to the state import dir; in
				// pattern-only configurations the count is zero and an empty array is returned.
				result[i] = generalAdapter.resolveFile(importDir, importStateFileGroupChoice.getStateFile(i).getImportFile());
			}
			return result;
		}
		else
		{
			throw new IllegalStateException("this.importStateFileGroup not initialized.");
		}
	}

	@Override
	public FileType getImportFileType()
	{
		// Marks this activity's imports as state files for callers that branch on the file type.
		return FileType.STATE;
	}

	@Override
	public boolean getExportPlaceholder()
	{
		return false;
	}

	/**
	 * Returns true as soon as any configured path carries the ensemble member index tag: the
	 * descriptor name, the import dir, or any stateFile's import or export name. The descriptor
	 * and the dir are checked with importFileContainsEnsembleMemberIndexTag, the per-file names
	 * with containsEnsembleMemberIndexTag.
	 */
	@Override
	public boolean isRunEnsembleMemberLoopRequired()
	{
		final GeneralAdapter generalAdapter = getGeneralAdapter();

		if (stateDescriptorFileName != null)
		{
			return generalAdapter.importFileContainsEnsembleMemberIndexTag(stateDescriptorFileName);
		}
		else if (importStateFileGroup != null)
		{
			final String stateImportDir = importStateFileGroup.getStateImportDir();
			if (stateImportDir != null && !stateImportDir.isEmpty())
			{
				if (generalAdapter.importFileContainsEnsembleMemberIndexTag(stateImportDir)) { return true; }
			}

			// Quit if one file containsEnsembleMemberIndexTag
			final ImportStateFileGroupChoice importStateFileGroupChoice = importStateFileGroup.getImportStateFileGroupChoice();
			final int stateFileCount = importStateFileGroupChoice.getStateFileCount();

			for (int i = 0; i < stateFileCount; i++)
			{
				final ImportStateFileComplexType importStateFile = importStateFileGroupChoice.getStateFile(i);

				if (generalAdapter.containsEnsembleMemberIndexTag(importStateFile.getImportFile())) { return true; }
				if (generalAdapter.containsEnsembleMemberIndexTag(importStateFile.getRelativeExportFile())) { return true; }
			}

			// No ensembleMemberIndexTag in any of the importStateFiles
			return false;
		}
		else
		{
			// Both stateConfigFile and importStateFileGroup are not set.
			throw new IllegalStateException("this.stateDescriptorFileName or this.importStateFileGroup not initialized.");
		}

	}

	/**
	 * Resolves the import paths for the description, so it throws IllegalStateException in the
	 * same unconfigured case as run().
	 */
	@Override
	public String toString()
	{
		final List<Object> list = new ArrayList<Object>(3);
		list.add("ImportStateActivity:");

		if (stateDescriptorFileName != null)
		{
			list.add(getImportFile());
		}
		else if (importStateFileGroup != null)
		{
			Collections.addAll(list, getImportStateFiles());
		}
		else
		{
			throw new IllegalStateException("this.stateDescriptorFileName or this.importStateFileGroup not initialized.");
		}

		list.add(super.toString());
		return TextUtils.join(list.toArray(), ' ');
	}
}
