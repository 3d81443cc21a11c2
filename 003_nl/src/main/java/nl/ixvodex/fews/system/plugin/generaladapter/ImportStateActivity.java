/*
 * Imports a model's saved state into the warm-state store after a general-adapter run. The files
 * come from a state descriptor file, from a fixed list of state files, or from directory files
 * whose names hold a date/time pattern. Each way zips the state into one output stream, then
 * registers it through addWarmState with a state time, an expiry time and the sync level. The
 * constructor fixes which way is used: exactly one of stateDescriptorFileName and
 * importStateFileGroup is non-null. run then branches on that. isRunEnsembleMemberLoopRequired and
 * toString branch on the same choice.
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.castor.CalendarTimeSpanComplexType;
import nl.ixvodex.fews.castor.ImportStateActivityComplexType;
import nl.ixvodex.fews.castor.ImportStateActivityComplexTypeChoice;
import nl.ixvodex.fews.castor.ImportStateFileComplexType;
import nl.ixvodex.fews.castor.ImportStateFileGroup;
import nl.ixvodex.fews.castor.ImportStateFileGroupChoice;
import nl.ixvodex.fews.castor.ImportStateFileGroupChoiceSequenceItem;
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
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.FastBufferedOutputStream;
import nl.ixvodex.util.io.IORecoverableException;
import nl.ixvodex.util.io.UncloseableOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds either a descriptor file name or a file group, never both; every method that branches on
 * them throws IllegalStateException when both are null.
 */
public class ImportStateActivity extends ImportActivity {
	private static final Logger log = LogManager.getLogger();
	private final String stateDescriptorFileName;
	/**
	 * Long.MAX_VALUE marks that no expiry time was configured; run relies on that marker to detect
	 * a clash with transient states.
	 */
	private final long expiryTimeSpanMillis;
	private final boolean useBlobDir;
	/**
	 * Passed unchanged to WarmStates.add for each imported state.
	 */
	private final int synchLevel;
	private final ImportStateFileGroup importStateFileGroup;

	public ImportStateActivity(final ImportStateActivityComplexType importStateActivityComplexType, final GeneralAdapter generalAdapter) throws Exception {
		super(importStateActivityComplexType.getDescription(), generalAdapter);
		ImportStateActivityComplexTypeChoice choice = importStateActivityComplexType.getImportStateActivityComplexTypeChoice();
		// A configured state config file wins over a file group when the choice somehow carries
		// both.
		if(choice.getStateConfigFile() != null){
			this.stateDescriptorFileName = choice.getStateConfigFile();
			this.importStateFileGroup=null;
		}else if(choice.getImportStateFileGroup()!=null) {
			this.stateDescriptorFileName = null;
			this.importStateFileGroup=choice.getImportStateFileGroup();
		} else {
			throw new IllegalArgumentException("Invalid choice in importStateActivity in generalAdapter config.");
		}

		CalendarTimeSpanComplexType expiryTime = importStateActivityComplexType.getExpiryTime();
		if(expiryTime != null) {
			// The span is capped at 100 maximum-length years, so a huge configured span still
			// stays below the Long.MAX_VALUE marker.
			this.expiryTimeSpanMillis = Math.min(CastorUtils.getMaximumMillisCastorCalendarTimeSpan(expiryTime, generalAdapter.getConfigFile()), 100L * TimeUnit.YEAR.getMaximumMillis());
		}else {
			this.expiryTimeSpanMillis = Long.MAX_VALUE;
		}
		this.synchLevel = importStateActivityComplexType.getSynchLevel();
		// The DIRECTORY location needs a blob directory in the warm-state store, so this is
		// checked once at construction rather than on every run.
		if (importStateActivityComplexType.getCompressedStateLocation() == WarmStateLocation.DIRECTORY && generalAdapter.getDataStore().getRuns().getWarmStates().getBlobDir() == null)
			throw generalAdapter.getConfigFile().error("When you configure the compressed state location to directory you also have to configure the warmStatesDirectory in the clientConfig.xml");

		// Temporary task runs never use the blob directory, even when DIRECTORY is configured; the
		// state then goes wherever createOutputStream's default leads.
		useBlobDir = importStateActivityComplexType.getCompressedStateLocation() == WarmStateLocation.DIRECTORY
				&& !generalAdapter.getTaskRunDescriptor().getSystemActivityDescriptor().isTemporary();
	}

	/**
	 * Checks the run mode and expiry settings, then takes the import path fixed by the
	 * constructor. A file group with explicit state files takes precedence over its pattern
	 * sequence.
	 */
	@Override
	public void run() throws Exception {
		GeneralAdapter generalAdapter = getGeneralAdapter();
		WarmStates warmStates = generalAdapter.getDataStore().getRuns().getWarmStates();
		TaskRunDescriptor taskRunDescriptor = generalAdapter.getTaskRunDescriptor();
		ModuleInstanceDescriptor moduleInstanceDescriptor = generalAdapter.getModuleInstanceDescriptor();
		Ensemble ensemble = generalAdapter.getActiveEnsemble();

		if(generalAdapter.getTaskRunDescriptor().getSystemActivityDescriptor().isPartitionedRun())
			throw generalAdapter.getConfigFile().error("Ensemble runs splitted over multiple FS are not allowed to import states");

		// Both sides use Long.MAX_VALUE for unset, so this fails only when a configured expiry and
		// a transient-state expiry are both present.
		if(expiryTimeSpanMillis != Long.MAX_VALUE && generalAdapter.getNextImportedStateExpiryTimeMillis() != Long.MAX_VALUE)
			throw generalAdapter.getConfigFile().error("State expiry time in import state activity can not be used in combination with transient states");
		// At most one side is set here, so min simply picks the set one, or leaves Long.MAX_VALUE
		// when neither is.
		long expiryTimeMillis = Math.min(generalAdapter.getNextImportedStateExpiryTimeMillis() , expiryTimeSpanMillis);

		if(this.stateDescriptorFileName != null){
			File importFile = getImportFile();
			runUsingStateDescriptionFile(importFile, generalAdapter, warmStates, taskRunDescriptor, moduleInstanceDescriptor, ensemble, expiryTimeMillis);
		}else if(this.importStateFileGroup != null && importStateFileGroup.getImportStateFileGroupChoice().getStateFileCount()>0){
			File[] files=getImportStateFiles();
			ImportStateFileGroupChoice choice = importStateFileGroup.getImportStateFileGroupChoice();
			String[] names = new String[choice.getStateFileCount()];
			for (int i = 0; i < names.length; i++) {
				// Tags are resolved so each zip entry name matches what the model expects, and
				// names[i] pairs with files[i] by index.
				names[i] = generalAdapter.resolveTags(choice.getStateFile(i).getRelativeExportFile());
			}
			// For a fixed list of state files, the state time comes from the loop state time or
			// from the run period end, not from the files.
			runUsingStateFiles(files, names, generalAdapter, warmStates, taskRunDescriptor, moduleInstanceDescriptor, ensemble, expiryTimeMillis,getStateTime(generalAdapter));
		} else if (this.importStateFileGroup!=null && importStateFileGroup.getImportStateFileGroupChoice().getImportStateFileGroupChoiceSequence()!=null ){
			importMultipleStatesByPattern();
		} else {
			throw new IllegalStateException("this.stateDescriptorFileName or this.importStateFileGroup not initialized.");
		}
	}

	/**
	 * Groups the directory's files by the time parsed from their names. Each distinct time becomes
	 * its own warm state, with a state time equal to that parsed time.
	 */
	private void importMultipleStatesByPattern() throws Exception {
		GeneralAdapter generalAdapter = getGeneralAdapter();
		File stateImportDir=getStateImportDir();
		ImportStateFileGroupChoice choice = importStateFileGroup.getImportStateFileGroupChoice();
		int numberOfGroups=choice.getImportStateFileGroupChoiceSequenceCount();
		FastDateFormat[] formats = new FastDateFormat[numberOfGroups];
		String[] exportRelativeFiles=new String[numberOfGroups];
		// Fills both arrays in place, index-aligned with the pattern sequence items, so format i
		// and entry name i describe the same kind of file.
		getFormatsAndEntryNames(generalAdapter, choice, numberOfGroups, formats, exportRelativeFiles);
		Map<Long, List<File>> importFiles = getStateFiles(stateImportDir,formats);
		// Computed in the same way as in run; run has already rejected the case where both
		// expiries are set.
		long expiryTimeMillis = Math.min(generalAdapter.getNextImportedStateExpiryTimeMillis(), expiryTimeSpanMillis);
		// Having no file that matches any pattern is an error, not a silent no-op.
		if(importFiles.isEmpty()){
			throw new GeneralAdapterException("GA.Import.State: Import state file does not exist in : "+stateImportDir);
		}
		// Each map entry is one state time; the list slot i holds the file matched by format i, or
		// null.
		CollectionUtils.forEach(importFiles, (stateTime0Millis, files) -> {
					List<File> presentFiles = new ArrayList<>();
					List<String> presentNames = new ArrayList<>();
					// Null slots are dropped together with their entry name, so a time that has
					// files for only some patterns still imports. For example [a, null, c] zips a
					// and c under exportRelativeFiles[0] and [2].
					for (int i = 0; i < files.size(); i++) {
						if (files.get(i) == null) continue;
						presentFiles.add(files.get(i));
						presentNames.add(exportRelativeFiles[i]);
					}
					runUsingStateFiles(presentFiles.toArray(Clasz.files.emptyArray()), presentNames.toArray(new String[0]), generalAdapter,generalAdapter.getDataStore().getRuns().getWarmStates(),
							generalAdapter.getTaskRunDescriptor(),generalAdapter.getModuleInstanceDescriptor(),
							generalAdapter.getActiveEnsemble(),expiryTimeMillis,stateTime0Millis);
				});
	}

	/**
	 * Constructs an array of FastDateFormat instances and entry names from the given configuration.
	 *
	 * @param choice                        the ImportStateFileGroupChoice containing the configuration of the state file group
	 * @param numberOfGroups                the number of import state file group choice sequences
	 * @param importStateFileGroupFormats   an array to hold the FastDateFormat instances for each state file
	 * @param entryNames                    an array to hold the entry names (relative export files) for each state file
	 */
	private void getFormatsAndEntryNames(GeneralAdapter generalAdapter, ImportStateFileGroupChoice choice, int numberOfGroups, FastDateFormat[] importStateFileGroupFormats,
										 String[] entryNames) throws Exception {
		// An empty pattern sequence leaves both arrays empty, which later yields an empty file map
		// and the does-not-exist error.
		for (int i = 0; i < numberOfGroups; i++) {
			ImportStateFileGroupChoiceSequenceItem sequenceItem = choice.getImportStateFileGroupChoiceSequence(i).getImportStateFileGroupChoiceSequenceItem();
			entryNames[i]=generalAdapter.resolveTags(sequenceItem.getRelativeExportFile());
			String pattern = sequenceItem.getStateFileDateTimePattern();
			try {
				// Parsing uses the adapter's time zone and Locale.US, so month and day names in
				// file names are read as English.
				FastDateFormat dateFormat = FastDateFormat.getInstance(pattern, getGeneralAdapter().getTimeZone(), Locale.US, null);
				importStateFileGroupFormats[i] = dateFormat;
			} catch (Exception e) {
				// Any failure to build the format, whatever its cause, is reported as a config
				// error that names the pattern.
				throw generalAdapter.getConfigFile().error("Invalid date time pattern %s",pattern);
			}
		}
	}

	/**
	 * Each format maps a file name to a time, and names that do not parse are skipped. Within one
	 * format, two files for the same time are an error. Across formats, files with equal times
	 * share one list indexed by format, with null where a format has no file for that time.
	 * Returns an empty map when nothing matches.
	 */
	private static Map<Long,List<File>> getStateFiles(File importDir, FastDateFormat[] formats) throws Exception {
		// The whole tree below importDir is searched, so files in subdirectories can match too;
		// only the file name, not its path, is parsed.
		File [] importStateFiles = FileUtils.searchDirectoryStructure(importDir);
		Map<Long,List<File>> files = new HashMap<>();
		for(int i = 0; i < formats.length; i++) {
			FastDateFormat format = formats[i];
			// A new TimeSet for each format means a duplicate is only reported within one pattern;
			// the same time under two patterns is expected and shared.
			TimeSet times = new TimeSet();
			for(File file: importStateFiles) {
				try {
					long time = format.parseToMillis(file.getName());
					if (times.add(time)) {
						// The list is created with one null slot per format the first time any
						// format yields this time. For example, with 2 formats and files matched
						// only by format 1, the list becomes [null, file].
						files.putIfAbsent(time, new ArrayList<>(Collections.nCopies(formats.length, (File) null)));
						files.get(time).set(i, file);
					}else{
						// This plain Exception is not caught by the ParseException handler below,
						// so it ends the whole import.
						throw new Exception("Two states files for same date/time and format found "+file+" "+format.toPattern());
					}
				} catch (ParseException ex) {
					log.debug("Skip %s", file);
					//skip other files
				}
			}
		}
		return files;
	}

	/**
	 * Reads the PI state descriptor, checks the state time, then zips the listed locations into a
	 * new warm-state stream, retrying on recoverable IO failures.
	 */
	private void runUsingStateDescriptionFile(File file, GeneralAdapter generalAdapter, WarmStates warmStates, TaskRunDescriptor taskRunDescriptor,
											  ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, long expiryTimeMillis) throws Exception {
		if(!file.exists()){
			throw new GeneralAdapterException("GA.Import.State: Import file does not exist: "+file);
		}else {
			PiStateDescriptor piStateDescriptor = PiStateDescriptor.readFrom(file  , generalAdapter.getTimeZone());
			// A descriptor with no locations imports nothing and raises no error; it also keeps
			// getLocation(0) in zipStateLocations from being reached without a location.
			if(piStateDescriptor.getLocationCount() == 0)
				return;

			// The descriptor's time is in the model's shifted clock, so the external time shift is
			// removed to get system time.
			long stateTime = piStateDescriptor.getTime() - generalAdapter.getExternalTimeShift();

			// When a loop state time is expected, the model must have written its state exactly at
			// that time, or the import is refused.
			if(generalAdapter.getNextImportedLoopStateTime() != Long.MAX_VALUE && stateTime != generalAdapter.getNextImportedLoopStateTime())
				throw new GeneralAdapterException("GA.Import.State: When state loop or write intermediate state enabled the model should write "
						+ "a state at the end. Don't configure relative view periods in export time series activities, "
						+ "Found state time " + new Date(stateTime) + ", expected state time " + new Date(generalAdapter.getNextImportedLoopStateTime())+"\n"+file);
			// Each retry opens a fresh output stream and zips again. tryCount is compared before
			// the increment, so a failure is rethrown only on the 12th attempt; attempts 1 to 11
			// are retried.
			int tryCount=0;
			while (true) {
				try (OutputStream outputStream = warmStates.createOutputStream(taskRunDescriptor, moduleInstanceDescriptor, ensemble,useBlobDir)) {
					// The zip writer is closed inside the zip methods by their try blocks; the
					// wrapper sits between it and outputStream, which addWarmState still receives
					// afterwards.
					zipStateLocations(piStateDescriptor, new UncloseableOutputStream(outputStream));
					addWarmState(warmStates, generalAdapter, ensemble, stateTime, outputStream, expiryTimeMillis);
					break;
				}catch (IORecoverableException ex){
					if(tryCount++>10){
						throw ex;
					}
					log.info("Retry import state due "+ex.getMessage());
				}
			}

		}
	}

	/**
	 * Every file is checked before the stream is opened, so a missing or directory entry fails
	 * before anything is written; unlike the descriptor path, there is no retry here.
	 */
	private void runUsingStateFiles(File[] file, String[] exportRelativeFile, GeneralAdapter generalAdapter, WarmStates warmStates, TaskRunDescriptor taskRunDescriptor,
									ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, long expiryTimeMillis, long stateTime0Millis) throws Exception {
		for(File importStateFile:file) {
			if (!importStateFile.exists()) {
				throw new GeneralAdapterException("GA.Import.State: Configured import file does not exist: "+importStateFile);
			} else if (!importStateFile.isFile()) {
				throw new GeneralAdapterException(
						"GA.Import.State: Configured import file is a directory instead of a file, please change the configuration: " + importStateFile);
			}
		}
		// file[i] is stored under exportRelativeFile[i], so both arrays must have the same length
		// and order.
		try (OutputStream outputStream = warmStates.createOutputStream(taskRunDescriptor, moduleInstanceDescriptor, ensemble,useBlobDir)) {
			zipFiles(file, exportRelativeFile, new UncloseableOutputStream(outputStream));
			addWarmState(warmStates, generalAdapter, ensemble, stateTime0Millis, outputStream, expiryTimeMillis);
		}
	}

	/**
	 * Registers the zipped stream as a warm state for the current task run, module instance and
	 * ensemble. The returned member and expiry are used only for logging.
	 */
	private void addWarmState(WarmStates warmStates, GeneralAdapter generalAdapter, Ensemble ensemble, long stateTime,
							  OutputStream outputStream, long expiryTimeMillis) throws DataStoreException, IORecoverableException {
		log.debug("State time is: %tc", stateTime);
		WarmState warmSate = warmStates.add(generalAdapter.getTaskRunDescriptor(), generalAdapter.getModuleInstanceDescriptor(), ensemble, stateTime, outputStream, expiryTimeMillis, synchLevel);
		// With the blob directory the store is flushed right after each add.
		if(useBlobDir)
			warmStates.flush();
		if (log.isDebugEnabled()) {
			// The state is labelled transient only when the adapter supplies its own next expiry
			// time.
			String expiredStr = (generalAdapter.getNextImportedStateExpiryTimeMillis() != Long.MAX_VALUE ? "transient" : "");
			log.debug("GA.Import.State.Finished: Import of " + expiredStr + " state for module  " +
					generalAdapter.getModuleInstanceDescriptor().getId() + " finished successfully for time " + new Date(stateTime) + " ensemble member " + warmSate.getEnsembleMember() + " with expiry time " + new Date(warmSate.getExpiryTime()));
		}
	}

	/**
	 * The first location's type decides the layout for the whole descriptor: one directory, or a
	 * list of files.
	 */
	private void zipStateLocations(final PiStateDescriptor piStateDescriptor, final OutputStream outputStream) throws Exception {
		StateLocation firstStateLocation = piStateDescriptor.getLocation(0);
		boolean directory = firstStateLocation.getType().equalsIgnoreCase("directory");
		if (directory) {
			// Only a single directory location can be zipped; more than one directory is rejected
			// rather than merged.
			if(piStateDescriptor.getLocationCount() > 1)
				throw new GeneralAdapterException("State stored in multiple directories cannot be imported.");

			zipDirectory(resolveStateLocation(firstStateLocation.getWriteLocation()), outputStream);
		}
		if (!directory) {
			File[] files  = new File[piStateDescriptor.getLocationCount()];
			String[] entryNames = new String[piStateDescriptor.getLocationCount()];
			for (int i = 0; i < files.length; i++) {
				StateLocation stateLocation = piStateDescriptor.getLocation(i);
				// Bytes are read from the write location, but each entry is named after the read
				// location's file name. Both are resolved against the adapter work dir.
				files[i] = resolveStateLocation(stateLocation.getWriteLocation());
				entryNames[i] = resolveStateLocation(stateLocation.getReadLocation()).getName();
			}
			zipFiles(files, entryNames, outputStream);
		}
	}

	/**
	 * Zips the directory's direct children through ZipUtils with the directory as base, so entry
	 * paths are relative to stateDirectory.
	 */
	private static void zipDirectory(final File stateDirectory, final OutputStream outputStream) throws GeneralAdapterException {
		try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FastBufferedOutputStream(outputStream))) {
			// listFiles returns null when the path is not a readable directory.
			ZipUtils.zipFiles(stateDirectory.listFiles(), stateDirectory, zipOutputStream);
		} catch (IOException e) {
			// IO failures are wrapped with the directory in the message so the adapter reports
			// which state could not be packed.
			throw new GeneralAdapterException("Cannot zip state in directory " + stateDirectory + ": " + ExceptionUtils.getMessage(e), e);
		}
	}

	private static void zipFiles(final File[] stateFiles,String[] exportRelativeFiles, final OutputStream outputStream) throws GeneralAdapterException {
		// Closing the zip stream here writes the zip end record before the caller registers the
		// stream.
		try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FastBufferedOutputStream(outputStream))) {
			zipAndRenameFiles(stateFiles, exportRelativeFiles, zipOutputStream);
		} catch (IOException e) {
			throw new GeneralAdapterException("Can not zip state: " + ExceptionUtils.getMessage(e), e);
		}
	}


	/**
	 * Relative paths from the descriptor are taken relative to the adapter work directory.
	 */
	private File resolveStateLocation(final File stateFile) throws Exception {
		GeneralAdapter generalAdapter = getGeneralAdapter();
		return generalAdapter.resolveFile(generalAdapter.getWorkDir(), stateFile.getPath());
	}

	/**
	 * Writes one zip entry per file, named by the matching export path. The 2048-byte buffer is
	 * reused across all copies.
	 */
	private static void zipAndRenameFiles(final File[] stateFiles, String[] exportRelativeFile, final ZipOutputStream outputStream) throws IOException {
		byte[] buffer = new byte[2048];
		for (int i = 0; i < stateFiles.length; i++) {
			File stateFile = stateFiles[i];
			// The level is set per entry; files that are already compressed are stored with no
			// compression to avoid wasted work.
			outputStream.setLevel(FileUtils.isCompressed(stateFile) ? Deflater.NO_COMPRESSION : Deflater.DEFAULT_COMPRESSION);
			outputStream.putNextEntry(new ZipEntry(exportRelativeFile[i]));

			// A directory still gets an entry with its export name, but no content is copied for
			// it.
			if (!stateFile.isDirectory()) {
				try (InputStream inputStream = FileUtils.newBufferedInputStream(stateFile)) {
					IOUtils.copy(inputStream, outputStream, buffer);
				}
			}
		}
	}

	/**
	 * The loop state time, when set, wins; otherwise the run period end, shifted back to system
	 * time, is used.
	 */
	private static long getStateTime(GeneralAdapter generalAdapter) throws GeneralAdapterException {
		long time = generalAdapter.getNextImportedLoopStateTime();
		if (time != Long.MAX_VALUE)
			return time;
		// getEndTime added the shift to time0, and it is removed again here. For example, with
		// shift 1h and a period end at 12:00 shifted, the state time is 11:00.
		return getEndTime(generalAdapter) - generalAdapter.getExternalTimeShift();
	}

	private static long getEndTime(GeneralAdapter generalAdapter) throws GeneralAdapterException {
		TaskRunDescriptor taskRunDescriptor = generalAdapter.getTaskRunDescriptor();
		// time0 is moved into the model's clock before the run period is determined.
		long runPeriodTime = taskRunDescriptor.getTime0() + generalAdapter.getExternalTimeShift();
		return GeneralAdapterUtils.determineRunPeriod(generalAdapter, runPeriodTime).getEndTime();
	}

	@Override
	public File getImportFile() {
		// Null for file-group configurations, which have no single import file.
		return this.stateDescriptorFileName == null ? null : getGeneralAdapter().resolveImportFile(stateDescriptorFileName);
	}

	private File getStateImportDir() {
		if(this.importStateFileGroup == null)
			throw new IllegalStateException("this.importStateFileGroup not initialized.");
		String importDir = importStateFileGroup.getStateImportDir();
		// An unset or empty import dir returns null, and the file names are then resolved without
		// a base directory.
		return (importDir == null || importDir.isEmpty()) ? null : getGeneralAdapter().resolveImportFile(importDir);
	}

	public File[] getImportStateFiles() {
		if(this.importStateFileGroup == null) {
			throw new IllegalStateException("this.importStateFileGroup not initialized.");
		}
		GeneralAdapter generalAdapter = getGeneralAdapter();
		File importDir=getStateImportDir();
		ImportStateFileGroupChoice choice = importStateFileGroup.getImportStateFileGroupChoice();
		// Only the explicit state file list is used; for pattern-based groups it has no entries,
		// so the array is empty.
		File[] files= new File[choice.getStateFileCount()];
		for (int i = 0; i < files.length; i++) {
			ImportStateFileComplexType stateFile=choice.getStateFile(i);
			files[i] = generalAdapter.resolveFile(importDir, stateFile.getImportFile());
		}
		return files;
	}

	@Override
	public FileType getImportFileType() {
		return FileType.STATE;
	}

	@Override
	public boolean getExportPlaceholder() {
		return false;
	}


	/**
	 * Reports whether any configured import path carries an ensemble member index tag, meaning
	 * each member needs its own run of this activity.
	 */
	@Override
	public boolean isRunEnsembleMemberLoopRequired(){
		GeneralAdapter generalAdapter = getGeneralAdapter();
		if(this.stateDescriptorFileName!=null) {
			return generalAdapter.importFileContainsEnsembleMemberIndexTag(stateDescriptorFileName);
		}else if(this.importStateFileGroup != null){
			String importDir=importStateFileGroup.getStateImportDir();
			if(importDir!=null && !importDir.isEmpty()) {
				// A tag in the import directory alone is enough to require the member loop.
				if(generalAdapter.importFileContainsEnsembleMemberIndexTag(importDir)) return true;
			}
			ImportStateFileGroupChoice choice = importStateFileGroup.getImportStateFileGroupChoice();
			for(int i=0,j=choice.getStateFileCount();i<j;i++){
				ImportStateFileComplexType stateFileComplexType = choice.getStateFile(i);
				// Both the import name and the export name are checked; either one carrying the
				// tag requires the loop.
				if(generalAdapter.containsEnsembleMemberIndexTag(stateFileComplexType.getImportFile())){
					return true;
				}
				if(generalAdapter.containsEnsembleMemberIndexTag(stateFileComplexType.getRelativeExportFile())){
					return true;
				}

			}
			return false;
		}else {
			throw new IllegalStateException("this.stateDescriptorFileName or this.importStateFileGroup not initialized.");
		}
	}

	/**
	 * Lists the import file or the state files, then the parent's text, joined by spaces; it
	 * throws when neither configuration is set.
	 */
	@Override
	public String toString(){
		List<Object> objects = new ArrayList<>(3);
		objects.add("ImportStateActivity:");
		if(this.stateDescriptorFileName != null) {
			objects.add(getImportFile());
		}else if(this.importStateFileGroup != null){
			Collections.addAll(objects, getImportStateFiles());
		}else {
			throw new IllegalStateException("this.stateDescriptorFileName or this.importStateFileGroup not initialized.");
		}
		objects.add(super.toString());
		return TextUtils.join(objects.toArray(), ' ');
	}
}
