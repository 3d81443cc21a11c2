/*
 * Imports a model's saved state into the warm state store as one zip archive, stamped with a state
 * time and an expiry time. The constructor fixes one of two modes. In the first, a state
 * descriptor file lists the locations to zip. In the second, a file group supplies either an
 * explicit list of state files or date-time patterns that match files in an import directory. run
 * picks the path. Each path zips its files into a stream from WarmStates and then registers that
 * stream through addWarmState, so the zip must be complete before the add.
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
import nl.ixvodex.util.CollectionUtils;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Import activity of file type STATE. It never asks for an export placeholder, and it reports
 * whether ensemble member tags call for one run per member.
 */
public class ImportStateActivity extends ImportActivity {

    private static final Logger log = LogManager.getLogger();
    /**
     * Shared zero-length array passed to List.toArray when a list of matched files is turned into
     * the File[] that runUsingStateFiles takes.
     */
    public static final File[] EMPTY_FILE_ARRAY = new File[0];

    /**
     * Exactly one of this field and importStateFileGroup is non-null after construction, because
     * the constructor throws when the config choice sets neither.
     */
    private final String stateDescriptorFileName;  //optional, mutual exclusive with importStateFileGroup
    private final ImportStateFileGroup importStateFileGroup;  //optional, mutual exclusive with stateDescriptorFileName
    /**
     * Long.MAX_VALUE means no expiry time was configured. Otherwise it holds the configured span,
     * capped at 100 maximum-length years so that very long spans stay bounded.
     */
    private final long expiryTimeSpanMillis;
    /**
     * True only when compressed states go to the warm states directory and the task run is not
     * temporary. Temporary runs therefore keep their states out of that directory.
     */
    private final boolean useBlobDir;
    /**
     * Passed unchanged to WarmStates.add for every state this activity stores.
     */
    private final int synchLevel;

    public ImportStateActivity(ImportStateActivityComplexType importStateActivityConfig, GeneralAdapter generalAdapter) throws Exception {
        super(importStateActivityConfig.getDescription(), generalAdapter);
        final ImportStateActivityComplexTypeChoice choice = importStateActivityConfig.getImportStateActivityComplexTypeChoice();
        if (choice.getStateConfigFile() != null) {
            stateDescriptorFileName = choice.getStateConfigFile();
            importStateFileGroup = null;
        } else if (choice.getImportStateFileGroup() != null) {
            stateDescriptorFileName = null;
            importStateFileGroup = choice.getImportStateFileGroup();
        } else {
            throw new IllegalArgumentException("Invalid choice in importStateActivity in generalAdapter config.");
        }
        final CalendarTimeSpanComplexType expiryTimeSpan = importStateActivityConfig.getExpiryTime();
        // For example, a configured span of 200 years is cut to 100 *
        // TimeUnit.YEAR.getMaximumMillis(), while a missing expiry element leaves the
        // Long.MAX_VALUE sentinel that run tests against.
        expiryTimeSpanMillis = expiryTimeSpan != null ? Math.min(CastorUtils.getMaximumMillisCastorCalendarTimeSpan(expiryTimeSpan), 100L * TimeUnit.YEAR.getMaximumMillis()) : Long.MAX_VALUE;
        synchLevel = importStateActivityConfig.getSynchLevel();
        // This check ignores whether the run is temporary, so a DIRECTORY setting needs a
        // configured blob directory even in runs where useBlobDir ends up false.
        if (importStateActivityConfig.getCompressedStateLocation() == WarmStateLocation.DIRECTORY &&
                generalAdapter.getDataStore().getRuns().getWarmStates().getBlobDir() == null) {
            throw new Exception("Config.Error: When you configure the compressed state location to directory you also have to configure the warmStatesDirectory in the clientConfig.xml");
        }

        this.useBlobDir = importStateActivityConfig.getCompressedStateLocation() == WarmStateLocation.DIRECTORY &&
                !generalAdapter.getTaskRunDescriptor().getSystemActivityDescriptor().isTemporary();
    }

    /**
     * Validates the run context, works out the expiry once, and sends control to one of three
     * import paths. An explicit state file list takes precedence over a pattern sequence.
     */
    public void run() throws Exception {
        final GeneralAdapter generalAdapter = getGeneralAdapter();
        final WarmStates warmStates = generalAdapter.getDataStore().getRuns().getWarmStates();
        final TaskRunDescriptor taskRunDescriptor = generalAdapter.getTaskRunDescriptor();
        final ModuleInstanceDescriptor moduleInstanceDescriptor = generalAdapter.getModuleInstanceDescriptor();
        final Ensemble activeEnsemble = generalAdapter.getActiveEnsemble();
        // A partitioned run splits ensemble members over several systems, and such runs are
        // refused before any file is read.
        if (generalAdapter.getTaskRunDescriptor().getSystemActivityDescriptor().isPartitionedRun()) {
            throw new GeneralAdapterException("Config.Error: Ensemble runs splitted over multiple FS are not allowed to import states");
        }
        // A transient state expiry from the adapter and a configured expiry cannot both apply, so
        // having both set is a configuration error.
        if (expiryTimeSpanMillis != Long.MAX_VALUE && generalAdapter.getNextImportedStateExpiryTimeMillis() != Long.MAX_VALUE) {
            throw new GeneralAdapterException("State expiry time in import state activity can not be used in combination with transient states");
        }
        // At most one of the two values is below Long.MAX_VALUE here, so min simply picks
        // whichever is set, or Long.MAX_VALUE when neither is.
        final long stateExpiryTimeMillis = Math.min(generalAdapter.getNextImportedStateExpiryTimeMillis(), expiryTimeSpanMillis);

        if (stateDescriptorFileName != null) {
            runUsingStateDescriptionFile(getImportFile(), generalAdapter, warmStates, taskRunDescriptor, moduleInstanceDescriptor, activeEnsemble, stateExpiryTimeMillis);
        } else if (importStateFileGroup != null && importStateFileGroup.getImportStateFileGroupChoice().getStateFileCount() > 0) {
            final File[] importFiles = getImportStateFiles();
            final ImportStateFileGroupChoice fileGroupChoice = importStateFileGroup.getImportStateFileGroupChoice();
            // Entry names are the tag-resolved relative export paths, index-aligned with the
            // import files, so the file at position i is stored in the zip under entryNames[i].
            final String[] entryNames = new String[fileGroupChoice.getStateFileCount()];
            for (int i = 0; i < entryNames.length; i++) {
                entryNames[i] = generalAdapter.resolveTags(fileGroupChoice.getStateFile(i).getRelativeExportFile());
            }
            runUsingStateFiles(importFiles, entryNames, generalAdapter, warmStates, taskRunDescriptor, moduleInstanceDescriptor, activeEnsemble, stateExpiryTimeMillis, getStateTime(generalAdapter));
        } else if (importStateFileGroup != null && importStateFileGroup.getImportStateFileGroupChoice().getImportStateFileGroupChoiceSequence() != null) {
            importMultipleStatesByPattern();
        } else {
            throw new IllegalStateException("this.stateDescriptorFileName or this.importStateFileGroup not initialized.");
        }
    }

    /**
     * Finds every file under the import directory whose name parses with one of the configured
     * date-time patterns. It groups the files by parsed time and stores one warm state per
     * distinct time, using that time as the state time.
     */
    private void importMultipleStatesByPattern() throws Exception {
        GeneralAdapter generalAdapter = getGeneralAdapter();

        final File stateImportDir = getStateImportDir();
        final ImportStateFileGroupChoice fileGroupChoice = importStateFileGroup.getImportStateFileGroupChoice();
        final int sequenceCount = fileGroupChoice.getImportStateFileGroupChoiceSequenceCount();
        final FastDateFormat[] formats = new FastDateFormat[sequenceCount];
        final String[] entryNames = new String[sequenceCount];
        getFormatsAndEntryNames(generalAdapter, fileGroupChoice, sequenceCount, formats, entryNames);
        final Map<Long, List<File>> stateFiles = getStateFiles(stateImportDir, formats);

        // A directory with no matching file names is an error, not a silent no-op.
        if (stateFiles.isEmpty()) {
            throw new GeneralAdapterException("GA.Import.State: Import state file does not exist in : " + stateImportDir);
        }

        // The map is a HashMap, so states are stored in no particular time order. Expiry and the
        // other adapter values are fetched afresh for each time.
        CollectionUtils.forEach(stateFiles, (time, files) -> runUsingStateFiles(files.toArray(EMPTY_FILE_ARRAY), entryNames, generalAdapter, generalAdapter.getDataStore().getRuns().getWarmStates(), generalAdapter.getTaskRunDescriptor(), generalAdapter.getModuleInstanceDescriptor(), generalAdapter.getActiveEnsemble(), Math.min(generalAdapter.getNextImportedStateExpiryTimeMillis(), expiryTimeSpanMillis), time));
    }

    /**
     * Fills the two caller-supplied arrays in place, index by index, from the configured sequence
     * items. A pattern that FastDateFormat rejects becomes a config error naming that pattern.
     */
    private void getFormatsAndEntryNames(GeneralAdapter generalAdapter, ImportStateFileGroupChoice fileGroupChoice, int sequenceCount, FastDateFormat[] formats, String[] entryNames) throws Exception {
        for (int i = 0; i < sequenceCount; i++) {
            final ImportStateFileGroupChoiceSequenceItem sequence = fileGroupChoice.getImportStateFileGroupChoiceSequence(i).getImportStateFileGroupChoiceSequenceItem();
            entryNames[i] = generalAdapter.resolveTags(sequence.getRelativeExportFile());
            final String stateFileDateTimePattern = sequence.getStateFileDateTimePattern();

            try {
                // Patterns are read in the adapter's time zone with Locale.US, so parsed times in
                // file names follow that zone and English month names.
                formats[i] = FastDateFormat.getInstance(stateFileDateTimePattern, getGeneralAdapter().getTimeZone(), Locale.US, null);
            } catch (Exception e) {
                throw new Exception("Config.Error: Invalid date time pattern " + stateFileDateTimePattern);
            }
        }
    }

    /**
     * Returns parsed time mapped to the files whose names parse to that time. Names that fail to
     * parse with a format are logged at debug level and skipped for that format only.
     */
    private static Map<Long,List<File>> getStateFiles(File stateImportDir, FastDateFormat[] formats) throws Exception {
        final File[] files = FileUtils.searchDirectoryStructure(stateImportDir);
        final Map<Long,List<File>> results = new HashMap<>();
        for (final FastDateFormat format : formats) {
            // The TimeSet is new for each format, so two files with the same time are only
            // rejected when the same pattern matched both. Matches from different patterns are
            // allowed.
            final TimeSet timeSet = new TimeSet();
            for (final File file : files) {
                try {
                    final long fileTime = format.parseToMillis(file.getName());
                    if (!timeSet.add(fileTime)) {
                        throw new Exception("Two states files for same date/time and format found " + file + " " + format.toPattern());
                    } else {
                        // Files from different formats with the same time share one list. They are
                        // appended in the order of the formats array, because the outer loop runs
                        // over formats.
                        results.putIfAbsent(fileTime, new ArrayList<>());
                        results.get(fileTime).add(file);
                    }
                } catch (ParseException e) {
                    if (log.isDebugEnabled()) log.debug("Skip " + file);
                }
            }
        }
        return results;
    }

    /**
     * Reads the descriptor and checks its time against the state loop. It then zips the described
     * locations into a new warm state stream and registers it, retrying the whole stream on
     * recoverable IO failures.
     */
    private void runUsingStateDescriptionFile(File importFile, GeneralAdapter generalAdapter, WarmStates warmStates, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble activeEnsemble, long stateExpiryTimeMillis) throws Exception {
        if (!importFile.exists()) {
            throw new GeneralAdapterException("GA.Import.State: Import file does not exist: " + importFile);
        }

        final PiStateDescriptor importStateDescriptor = PiStateDescriptor.readFrom(importFile, generalAdapter.getTimeZone());
        final int importStateLocationCount = importStateDescriptor.getLocationCount();
        // A descriptor with no locations ends the import without storing any state, and no error
        // is raised.
        if (importStateLocationCount == 0) {
            return;
        }
        // The descriptor time is in the model's external time base. Subtracting the shift converts
        // it to internal time, so a descriptor time of T with a one-hour shift gives T minus one
        // hour.
        final long importStateTime = importStateDescriptor.getTime() - generalAdapter.getExternalTimeShift();
        if (generalAdapter.getNextImportedLoopStateTime() != Long.MAX_VALUE) {
            //State loop enabled, when state loop is enabled this is the state time that the model should write at end of each loop
            if (importStateTime != generalAdapter.getNextImportedLoopStateTime()) {
                throw new GeneralAdapterException("GA.Import.State: When state loop or write intermediate state enabled the model should write a state at the end." +
                        " Don't configure relative view periods in export time series activities, Found state time " + new Date(importStateTime) + ", expected state time " + new Date(generalAdapter.getNextImportedLoopStateTime()) +
                        "\n" + importFile);
            }
        }
        // The retry count is tested before it is incremented. Failures seen at counts 0 to 10 are
        // retried and the next one is rethrown, giving at most 12 attempts, each with a fresh
        // output stream.
        int retryCount = 0;
        while (true) {
            try (final OutputStream outputStream = warmStates.createOutputStream(taskRunDescriptor, moduleInstanceDescriptor, activeEnsemble, useBlobDir)) {
                // zipFiles and zipDirectory close the stream they are handed when their
                // ZipOutputStream closes. This wrapper stands between that close and outputStream,
                // which addWarmState still uses afterwards and this try block closes.
                zipStateLocations(importStateDescriptor, new UncloseableOutputStream(outputStream));
                addWarmState(warmStates, generalAdapter, activeEnsemble, importStateTime, outputStream, stateExpiryTimeMillis);
                return;
            } catch (IORecoverableException e) {
                if (retryCount++ > 10) {
                    throw e;
                } else {
                    log.info("Retry import state due " + e.getMessage());
                }
            }
        }
    }

    /**
     * Checks every file up front so that a missing file or a directory fails before any output
     * stream is created. It then zips all files into one warm state stamped with stateTimeMillis,
     * with no retry.
     */
    private void runUsingStateFiles(File[] importFiles, String[] entryNames, GeneralAdapter generalAdapter, WarmStates warmStates, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble activeEnsemble, long stateExpiryTimeMillis, long stateTimeMillis) throws Exception {
        for (final File importFile : importFiles) {
            if (!importFile.exists()) {
                throw new GeneralAdapterException("GA.Import.State: Configured import file does not exist: " + importFile);
            } else if (!importFile.isFile()) {
                throw new GeneralAdapterException("GA.Import.State: Configured import file is a directory instead of a file, please change the configuration: " + importFile);
            }
        }

        try (final OutputStream outputStream = warmStates.createOutputStream(taskRunDescriptor, moduleInstanceDescriptor, activeEnsemble, useBlobDir)) {
            zipFiles(importFiles, entryNames, new UncloseableOutputStream(outputStream));
            addWarmState(warmStates, generalAdapter, activeEnsemble, stateTimeMillis, outputStream, stateExpiryTimeMillis);
        }
    }

    /**
     * Registers the finished zip stream as a warm state for the current task run, module instance
     * and ensemble. The warm state store is flushed at once when the blob directory is in use.
     */
    private void addWarmState(WarmStates warmStates, GeneralAdapter generalAdapter, Ensemble activeEnsemble, long importStateTime, OutputStream outputStream, long stateExpiryTimeMillis) throws DataStoreException, IORecoverableException {
        if (log.isDebugEnabled()) log.debug("State time is: " + new Date(importStateTime));
        final WarmState warmState = warmStates.add(generalAdapter.getTaskRunDescriptor(), generalAdapter.getModuleInstanceDescriptor(), activeEnsemble,importStateTime, outputStream, stateExpiryTimeMillis, synchLevel);
        if (useBlobDir) {
            warmStates.flush();
        }
        if (log.isDebugEnabled()) {
            String transient1 = generalAdapter.getNextImportedStateExpiryTimeMillis() != Long.MAX_VALUE ? "transient" : "";
            log.debug("GA.Import.State.Finished: Import of " + transient1 + " state for module  " + generalAdapter.getModuleInstanceDescriptor().getId() + " finished successfully for time " + new Date(importStateTime) + " ensemble member " + warmState.getEnsembleMember() + " with expiry time " + new Date(warmState.getExpiryTime()));
        }
    }

    /**
     * Zips the state locations of the descriptor to the output stream.
     * <ul>
     * <li>When the location type is a directory, the single write location directory is zipped.</li>
     * <li>Otherwise every write location file is zipped under the name of its read location.</li>
     * </ul>
     */
    private void zipStateLocations(PiStateDescriptor descriptor, OutputStream outputStream) throws Exception {
        // The first location's type decides the mode for the whole descriptor. A directory type
        // means only that one directory is zipped, and a descriptor with more locations is
        // refused.
        final StateLocation l0 = descriptor.getLocation(0);
        final boolean isDirectoryName = l0.getType().equalsIgnoreCase("directory");
        if (isDirectoryName) {
            if (descriptor.getLocationCount() > 1) {
                throw new GeneralAdapterException("State stored in multiple directories cannot be imported.");
            }
            final File directory = resolveStateLocation(l0.getWriteLocation());
            zipDirectory(directory, outputStream);
        }
        if (!isDirectoryName) {
            File[] files = new File[descriptor.getLocationCount()];
            String[] entryNames = new String[descriptor.getLocationCount()];
            for (int i = 0; i < files.length; i++) {
                final StateLocation l = descriptor.getLocation(i);
                files[i] = resolveStateLocation(l.getWriteLocation());
                // Only the file name of the read location is kept, so entries land flat at the zip
                // root. The write location is where the data is read from.
                entryNames[i] = resolveStateLocation(l.getReadLocation()).getName();
            }
            zipFiles(files, entryNames, outputStream);
        }
    }

    /**
     * Zips the directory's listed children relative to the directory itself. The ZipOutputStream
     * is built over an AsynchronousOutputStream, and the try block closes them in reverse order,
     * so the zip is finished before the buffer stream is closed.
     */
    private static void zipDirectory(File directory, OutputStream outputStream) throws GeneralAdapterException {
        try (final AsynchronousOutputStream bos = new AsynchronousOutputStream(outputStream); final ZipOutputStream zos = new ZipOutputStream(bos)) {
            ZipUtils.zipFiles(directory.listFiles(), directory, zos);
        } catch (IOException e) {
            throw new GeneralAdapterException("Cannot zip state in directory " + directory + ": " + ExceptionUtils.getMessage(e), e);
        }
    }

    private static void zipFiles(File[] files, String[] entryNames, OutputStream outputStream) throws GeneralAdapterException {
        try (final ZipOutputStream zos = new ZipOutputStream((outputStream))) {
            zipAndRenameFiles(files, entryNames, zos);
        } catch (IOException e) {
            throw new GeneralAdapterException("Can not zip state: " + ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * Write and read locations from the descriptor are resolved against the adapter's work
     * directory.
     */
    private File resolveStateLocation(File writeLocation) throws Exception {
        String writeLocationPath = writeLocation.getPath();
        return getGeneralAdapter().resolveFile(getGeneralAdapter().getWorkDir(), writeLocationPath);
    }

    /**
     * Writes files[i] under entryNames[i], so the two arrays must be index-aligned, with
     * entryNames at least as long as files. One 2048-byte buffer is reused for every copy.
     */
    private static void zipAndRenameFiles(File[] files, String[] entryNames, ZipOutputStream os) throws IOException {
        final byte[] buffer = new byte[2048];
        for (int i = 0; i < files.length; i++) {
            final File file = files[i];
            // Files that FileUtils reports as already compressed get level ZipOutputStream.STORED,
            // whose value 0 is the no-compression level, so zipping them again is skipped. All
            // other files use the default deflate level.
            final int compressionMethod = FileUtils.isCompressed(file) ? ZipOutputStream.STORED : Deflater.DEFAULT_COMPRESSION;
            os.setLevel(compressionMethod);
            final ZipEntry zipEntry = new ZipEntry(entryNames[i]);
            os.putNextEntry(zipEntry);
            // A directory still gets an entry under its given name, but no content is copied into
            // it.
            if (!file.isDirectory()) {
                try (InputStream is = FileUtils.newInputStream(file)) {
                    IOUtils.copy(is, os, buffer);
                }
            }
            //os.closeEntry is automatically called
        }
    }

    /**
     * A state loop time, when set, is used as is. Otherwise the run period is taken at time0 plus
     * the external shift, and its end time is shifted back, so an end of E with a shift of one
     * hour gives E minus one hour.
     */
    private static long getStateTime(GeneralAdapter generalAdapter) throws GeneralAdapterException {
        final long nextLoopStateTime = generalAdapter.getNextImportedLoopStateTime();
        return nextLoopStateTime != Long.MAX_VALUE ? nextLoopStateTime :
                getEndTime(generalAdapter) - generalAdapter.getExternalTimeShift();
    }

    private static long getEndTime(GeneralAdapter generalAdapter) throws GeneralAdapterException {
        return GeneralAdapterUtils.determineRunPeriod(generalAdapter, generalAdapter.getTaskRunDescriptor().getTime0() + generalAdapter.getExternalTimeShift()).getEndTime();
    }

    public File getImportFile() {
        // Returns null in file group mode. run only calls it in descriptor mode, where it resolves
        // the configured name as an import file.
        return stateDescriptorFileName == null ? null : getGeneralAdapter().resolveImportFile(stateDescriptorFileName);
    }

    private File getStateImportDir() {
        if (importStateFileGroup == null) {
            throw new IllegalStateException("this.importStateFileGroup not initialized.");
        } else {
            String importDir = importStateFileGroup.getStateImportDir();
            // A missing or empty import directory setting yields null rather than an exception.
            return importDir == null || importDir.isEmpty() ? null : getGeneralAdapter().resolveImportFile(importDir);
        }
    }

    /**
     * Resolves each configured import file against the state import directory, in configured
     * order. The result is index-aligned with the entry names built in run.
     */
    public File[] getImportStateFiles() {
        if (importStateFileGroup == null) {
            throw new IllegalStateException("this.importStateFileGroup not initialized.");
        } else {
            final GeneralAdapter generalAdapter = getGeneralAdapter();
            final File stateImportDir = getStateImportDir();
            final ImportStateFileGroupChoice stateFiles = importStateFileGroup.getImportStateFileGroupChoice();
            File[] importFiles = new File[stateFiles.getStateFileCount()];

            for (int i = 0; i < importFiles.length; i++) {
                final ImportStateFileComplexType stateFile = stateFiles.getStateFile(i);
                importFiles[i] = generalAdapter.resolveFile(stateImportDir, stateFile.getImportFile());
            }

            return importFiles;
        }
    }

    public FileType getImportFileType() {
        return FileType.STATE;
    }

    public boolean getExportPlaceholder() {
        return false;
    }

    /**
     * An ensemble member loop is needed when the descriptor name, the import directory, or any
     * listed file's import or export path contains the ensemble member index tag. The first match
     * returns true.
     */
    public boolean isRunEnsembleMemberLoopRequired() {
        final GeneralAdapter generalAdapter = getGeneralAdapter();
        if (stateDescriptorFileName != null) {
            return generalAdapter.importFileContainsEnsembleMemberIndexTag(stateDescriptorFileName);
        } else if (importStateFileGroup != null) {
            String importDir = importStateFileGroup.getStateImportDir();
            if (importDir != null && !importDir.isEmpty() && generalAdapter.importFileContainsEnsembleMemberIndexTag(importDir)) {
                return true;
            } else {
                final ImportStateFileGroupChoice stateFiles = importStateFileGroup.getImportStateFileGroupChoice();
                final int stateFileCount = stateFiles.getStateFileCount();

                for (int i = 0; i < stateFileCount; ++i) {
                    final ImportStateFileComplexType stateFile = stateFiles.getStateFile(i);
                    if (generalAdapter.containsEnsembleMemberIndexTag(stateFile.getImportFile()) || generalAdapter.containsEnsembleMemberIndexTag(stateFile.getRelativeExportFile())) {
                        return true;
                    }
                }
                return false;
            }
        } else {
            throw new IllegalStateException("this.stateDescriptorFileName or this.importStateFileGroup not initialized.");
        }

    }

    /**
     * Lists the resolved import file or files, then the superclass text, joined with single
     * spaces. It throws when neither mode is set, as run does.
     */
    public String toString() {
        final List<Object> strings = new ArrayList<>(3);
        strings.add("ImportStateActivity:");
        if (stateDescriptorFileName != null) {
            strings.add(getImportFile());
        } else if (importStateFileGroup != null) {
            Collections.addAll(strings, getImportStateFiles());
        } else {
            throw new IllegalStateException("this.stateDescriptorFileName or this.importStateFileGroup not initialized.");
        }
        strings.add(super.toString());
        return TextUtils.join(strings.toArray(), ' ');
    }
}
