/*
 * Imports model warm states written by a general adapter run into the warm state store, packing
 * the state files of each state time into one zip stream. The constructor fixes one of two
 * configurations: a state descriptor file whose locations name the files or single directory to
 * pack, or a file group that either lists files explicitly or matches files in a directory tree by
 * date/time patterns. run chooses the path. The listed-file and pattern paths end in
 * runUsingStateFiles, and the descriptor path in its own retry loop. Each path zips into a stream
 * from WarmStates.createOutputStream and then registers that stream through addWarmState with a
 * state time and an expiry time. Configuration fields are fixed at construction, while
 * transient-state and loop-state values are read from the adapter each time run is called.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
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
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;
import nl.ixvodex.util.io.IORecoverableException;
import nl.ixvodex.util.io.UncloseableOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Import warm state from a file (or all files matching a pattern in a directory) into the FEWS database with given content time.
 */
public final class ImportStateActivity extends ImportActivity {

    private static final Logger log = LogManager.getLogger();

    /**
     * Set only when the activity reads a state descriptor file; after construction exactly one of
     * this field and importStateFileGroup is non-null.
     */
    private final String stateDescriptorFileName;
    /**
     * Set only for the file group configuration; run, toString and isRunEnsembleMemberLoopRequired
     * throw IllegalStateException if both this and stateDescriptorFileName are null.
     */
    private final ImportStateFileGroup importStateFileGroup;
    // Long.MAX_VALUE when no expiry time is configured.
    private final long expiryTimeSpanMillis;

    /**
     * True only when states go to the warm states blob directory and the task run is not
     * temporary; it also decides whether addWarmState flushes the store.
     */
    private final boolean useBlobDir;

    /**
     * Passed unchanged to WarmStates.add for every imported state.
     */
    private final int synchLevel;

    public ImportStateActivity(ImportStateActivityComplexType config, GeneralAdapter generalAdapter) throws Exception {
        super(config.getDescription(), generalAdapter);

        // The choice is checked in order, so a stateConfigFile wins over a file group; with
        // neither set the activity cannot be built.
        ImportStateActivityComplexTypeChoice importChoice = config.getImportStateActivityComplexTypeChoice();
        if (importChoice.getStateConfigFile() != null) {
            stateDescriptorFileName = importChoice.getStateConfigFile();
            importStateFileGroup = null;
        } else if (importChoice.getImportStateFileGroup() != null) {
            stateDescriptorFileName = null;
            importStateFileGroup = importChoice.getImportStateFileGroup();
        } else {
            throw new IllegalArgumentException("Invalid choice in importStateActivity in generalAdapter config.");
        }

        final CalendarTimeSpanComplexType expiryTime = config.getExpiryTime();
        if (expiryTime != null) {
            // The maximum millisecond length of the calendar span is taken and then clipped, so no
            // configured span can exceed 100 maximum-length years.
            long expiryTimeSpanMillis = CastorUtils.getMaximumMillisCastorCalendarTimeSpan(expiryTime, generalAdapter.getConfigFile());
            // maximum transient time is limited to 100 years.
            this.expiryTimeSpanMillis = Math.min(expiryTimeSpanMillis, 100 * TimeUnit.YEAR.getMaximumMillis());
        } else {
            expiryTimeSpanMillis = Long.MAX_VALUE;
        }

        this.synchLevel = config.getSynchLevel();

        // Fails at construction rather than at run time when directory storage is requested but
        // the data store has no blob directory.
        if (config.getCompressedStateLocation() == WarmStateLocation.DIRECTORY &&
            generalAdapter.getDataStore().getRuns().getWarmStates().getBlobDir() == null) {
            throw generalAdapter.getConfigFile().error(
                "When you configure the compressed state location to directory you also have to configure the warmStatesDirectory in the clientConfig.xml"
            );
        }

        // Temporary task runs never use the blob directory, even when the directory location is
        // configured.
        useBlobDir = config.getCompressedStateLocation() == WarmStateLocation.DIRECTORY &&
                     !generalAdapter.getTaskRunDescriptor().getSystemActivityDescriptor().isTemporary();
    }

    public void run() throws Exception {
        GeneralAdapter generalAdapter = getGeneralAdapter();
        WarmStates warmStates = generalAdapter.getDataStore().getRuns().getWarmStates();

        TaskRunDescriptor taskRunDescriptor = generalAdapter.getTaskRunDescriptor();
        ModuleInstanceDescriptor moduleInstanceDescriptor = generalAdapter.getModuleInstanceDescriptor();
        Ensemble ensemble = generalAdapter.getActiveEnsemble();

        // An activity expiry and a transient-state expiry from the adapter are mutually exclusive;
        // Long.MAX_VALUE on either side means not set.
        if (expiryTimeSpanMillis != Long.MAX_VALUE && (generalAdapter.getNextImportedStateExpiryTimeMillis() != Long.MAX_VALUE)) {
            throw generalAdapter.getConfigFile().error(
                "State expiry time in import state activity can not be used in combination with transient states"
            );
        }
        // With at most one of the two set, min yields whichever is set, or Long.MAX_VALUE when
        // neither is; e.g. min(Long.MAX_VALUE, 3600000) gives 3600000.
        long expiryTime = Math.min(generalAdapter.getNextImportedStateExpiryTimeMillis(), expiryTimeSpanMillis);

        if (stateDescriptorFileName != null) {
            File importFile = getImportFile();
            assert importFile != null;
            runUsingStateDescriptionFile(importFile, generalAdapter, warmStates, taskRunDescriptor, moduleInstanceDescriptor, ensemble, expiryTime);
        } else {
            // Explicitly listed state files take precedence over pattern sequences. Entry names
            // come from each file's relativeExportFile after tag resolution, in the same order in
            // which getImportStateFiles resolves the files, so index i of both arrays belongs
            // together.
            if (importStateFileGroup != null && importStateFileGroup.getImportStateFileGroupChoice().getStateFileCount() > 0) {
                File[] importFiles = getImportStateFiles();
                ImportStateFileGroupChoice importStateFileGroupChoice = importStateFileGroup.getImportStateFileGroupChoice();
                String[] entryNames = new String[importStateFileGroupChoice.getStateFileCount()];
                for (int i = 0; i < entryNames.length; i++) {
                    entryNames[i] = generalAdapter.resolveTags(importStateFileGroupChoice.getStateFile(i).getRelativeExportFile());
                }
                runUsingStateFiles(importFiles, entryNames, generalAdapter, warmStates, taskRunDescriptor, moduleInstanceDescriptor, ensemble, expiryTime, getStateTime(generalAdapter));
            } else if (importStateFileGroup != null &&
                importStateFileGroup.getImportStateFileGroupChoice().getImportStateFileGroupChoiceSequence() != null) {
                // Pattern matching derives its own state times from the file names and stores one
                // warm state per distinct time.
                importMultipleStatesByPattern();
            } else {
                throw new IllegalStateException("this.stateDescriptorFileName or this.importStateFileGroup not initialized.");
            }
        }
    }

    /**
     * Imports every state found under the state import directory. Each pattern pairs a date/time
     * format for file names with an entry name template, matching files are grouped by parsed
     * time, and each group is stored as one warm state with that time.
     */
    private void importMultipleStatesByPattern() throws Exception {
        GeneralAdapter generalAdapter = getGeneralAdapter();

        File stateImportDir = getStateImportDir();

        ImportStateFileGroupChoice importStateFileGroupChoice = importStateFileGroup.getImportStateFileGroupChoice();
        int patternCount = importStateFileGroupChoice.getImportStateFileGroupChoiceSequenceCount();

        FastDateFormat[] fastDateFormats = new FastDateFormat[patternCount];
        String[] entryNamePatterns = new String[patternCount];
        getFormatsAndEntryNames(generalAdapter, importStateFileGroupChoice, patternCount, fastDateFormats, entryNamePatterns);

        // An empty map means no file name parsed under any pattern, which is reported as a missing
        // import file.
        Map<Long, Box<ArrayBuilder<File>, ArrayBuilder<String>>> stateFiles = getStateFiles(stateImportDir, fastDateFormats, entryNamePatterns);
        if (stateFiles.isEmpty()) {
            throw new GeneralAdapterException("GA.Import.State: Import state file does not exist in : " + stateImportDir);
        }

        // Only the activity's own expiry span is passed on this path, Long.MAX_VALUE when none is
        // configured.
        long expiryTime = expiryTimeSpanMillis;
        // stateFiles is a HashMap, so the state times are not imported in any set order.
        CollectionUtils.forEach(stateFiles, (stateTime, fileGroup) -> {
            File[] importFiles = fileGroup.getObject0().build();
            String[] entryNames = fileGroup.getObject1().build();
            runUsingStateFiles(importFiles, entryNames, generalAdapter, generalAdapter.getDataStore().getRuns().getWarmStates(),
                    generalAdapter.getTaskRunDescriptor(), generalAdapter.getModuleInstanceDescriptor(),
                    generalAdapter.getActiveEnsemble(), expiryTime, stateTime);
        });
    }

    /**
     * Fills both arrays in place at index i from the i-th sequence item, so each array must hold
     * at least patternCount slots. Formats use the adapter time zone and the US locale, and any
     * failure to build one becomes a config error naming the pattern.
     */
    private void getFormatsAndEntryNames(GeneralAdapter generalAdapter, ImportStateFileGroupChoice importStateFileGroupChoice, int patternCount, FastDateFormat[] fastDateFormats, String[] entryNamePatterns) throws Exception {
        for (int i = 0; i < patternCount; i++) {
            ImportStateFileGroupChoiceSequenceItem importSchedule = importStateFileGroupChoice.getImportStateFileGroupChoiceSequence(i).getImportStateFileGroupChoiceSequenceItem();
            entryNamePatterns[i] = generalAdapter.resolveTags(importSchedule.getRelativeExportFile());
            String pattern = importSchedule.getStateFileDateTimePattern();
            try {
                fastDateFormats[i] = FastDateFormat.getInstance(pattern, getGeneralAdapter().getTimeZone(), Locale.US, null);
            } catch (Exception e) {
                throw generalAdapter.getConfigFile().error("Invalid date time pattern %s", pattern);
            }
        }
    }

    /**
     * Walks the whole directory tree once and tries every file against every pattern. A file name
     * that fails to parse is skipped, and a file matching several patterns contributes one entry
     * per pattern.
     */
    private Map<Long, Box<ArrayBuilder<File>, ArrayBuilder<String>>> getStateFiles(
        File stateImportDir, FastDateFormat[] fastDateFormats, String[] patterns
    ) throws Exception {
        File[] stateImportFiles = FileUtils.searchDirectoryStructure(stateImportDir);
        Map<Long, Box<ArrayBuilder<File>, ArrayBuilder<String>>> stateFiles =  new HashMap<>();
        for (int i = 0; i < fastDateFormats.length; i++) {
            FastDateFormat fastDateFormat = fastDateFormats[i];
            String pattern = patterns[i];
            Set<Box<Long, String>> timeFormats = new HashSet<>();
            for (File stateImportFile : stateImportFiles) {
                try {
                    long dateTime = fastDateFormat.parseToMillis(stateImportFile.getName());
                    String relativeZipEntry = getReplaceQuestionMarks(pattern, stateImportFile, fastDateFormat);
                    // Within one pattern, two files with the same parsed time and the same
                    // resulting entry name throw, because they would land on the same entry of the
                    // same state. The set is rebuilt for each pattern, so this check does not
                    // compare across patterns.
                    if (!timeFormats.add(new Box<>(dateTime, relativeZipEntry))) {
                        throw new Exception("Two states files for same date/time and format found " + stateImportFile + " " +
                                            fastDateFormat.toPattern());
                    }
                    // Files from all patterns with an equal parsed time share one group, and each
                    // file and its entry name sit at the same index in the two builders.
                    Box<ArrayBuilder<File>, ArrayBuilder<String>> fileGroup = stateFiles.computeIfAbsent(
                        dateTime, key -> new Box<>(Clasz.files.newArrayBuilder(), Clasz.strings.newArrayBuilder())
                    );
                    fileGroup.getObject0().add(stateImportFile);
                    fileGroup.getObject1().add(relativeZipEntry);
                } catch (ParseException e) {
                    log.debug("Skip %s", stateImportFile);
                }
            }
        }
        return stateFiles;
    }

    /**
     * Reads the descriptor, checks its time against a pending loop state time, and zips its
     * locations into a new warm state, retrying on recoverable IO failures.
     */
    private void runUsingStateDescriptionFile(File importFile, GeneralAdapter generalAdapter, WarmStates warmStates, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, long expiryTime) throws Exception {
        PiStateDescriptor stateDescriptor;
        try (FastBufferedInputStream inputStream = generalAdapter.getImportStream(importFile)) {
            stateDescriptor = PiStateDescriptor.readFrom(inputStream, generalAdapter.getTimeZone());
        }

        // A descriptor without locations imports nothing and stores no state.
        if (stateDescriptor.getLocationCount() == 0) {
            return;
        }
        // Descriptor times are in shifted model time, and subtracting the external shift converts
        // them back; e.g. 12:00 with a one-hour shift is stored as 11:00.
        long stateTime = stateDescriptor.getTime() - generalAdapter.getExternalTimeShift();

        // With a state loop or intermediate state writing, the model must have written its state
        // exactly at the expected loop time, and any other time aborts the import.
        if (generalAdapter.getNextImportedLoopStateTime() != Long.MAX_VALUE &&
            stateTime != generalAdapter.getNextImportedLoopStateTime()) {
            throw new GeneralAdapterException(
                "GA.Import.State: When state loop or write intermediate state enabled the model should write a state at the end. " +
                "Don't configure relative view periods in export time series activities, " +
                "Found state time " + new Date(stateTime) + ", expected state time " +
                new Date(generalAdapter.getNextImportedLoopStateTime()) + "\n" + importFile
            );
        }

        // A recoverable IO failure repeats the whole step with a new output stream and a fresh
        // zip. retryCount reaches 11 before the check throws, so at most 12 attempts are made.
        int retryCount = 0;
        do {
            try {
                try (OutputStream stateOutputStream = warmStates.createOutputStream(taskRunDescriptor, moduleInstanceDescriptor, ensemble, useBlobDir)) {
                    // The wrapper is what the zip step closes when it finishes the archive;
                    // stateOutputStream itself is closed only by this try, after addWarmState has
                    // received it.
                    zipStateLocations(stateDescriptor, new UncloseableOutputStream(stateOutputStream));
                    addWarmState(warmStates, generalAdapter, ensemble, stateTime, stateOutputStream, expiryTime);
                }
                // Apart from an exception, this return is the only way out of the loop.
                return;
            } catch (IORecoverableException e) {
                if (retryCount++ > 10) {
                    throw e;
                }
                log.info("Retry import state due " + e.getMessage());
            }
        } while (true);
    }

    private void runUsingStateFiles(File[] importFiles, String[] relativeZipEntries, GeneralAdapter generalAdapter, WarmStates warmStates, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, long expiryTime, long stateTime) throws Exception {

        // Every file is checked before the output stream is created, so a missing file or a
        // directory fails the import before any state stream exists.
        for (File importFile : importFiles) {
            if (!generalAdapter.isImportFileWritten(importFile)) {
                throw new GeneralAdapterException(
                    "GA.Import.State: Configured import file does not exist: " + importFile
                );
            }

            // With in-memory transfer the files need not exist on disk, so the directory check is
            // skipped.
            if (!generalAdapter.isInMemoryFileTransfer() && !importFile.isFile()) {
                throw new GeneralAdapterException(
                    "GA.Import.State: Configured import file is a directory instead "
                    + "of a file, please change the configuration: " + importFile
                );
            }
        }

        // Same wrapper arrangement as in the descriptor path, but recoverable IO failures are not
        // retried here.
        try (OutputStream stateOutputStream = warmStates.createOutputStream(taskRunDescriptor, moduleInstanceDescriptor, ensemble, useBlobDir)) {
            zipFiles(importFiles, relativeZipEntries, new UncloseableOutputStream(stateOutputStream));

            addWarmState(warmStates, generalAdapter, ensemble, stateTime, stateOutputStream, expiryTime);
        }
    }

    /**
     * Registers the zipped stream as a warm state for the adapter's task run and module instance;
     * the returned WarmState supplies the ensemble member and expiry shown in the debug message.
     */
    private void addWarmState(WarmStates warmStates, GeneralAdapter generalAdapter, Ensemble ensemble, long stateTime, OutputStream stateOutputStream, long expiryTime) throws DataStoreException, IORecoverableException {
        log.debug("State time is: %tc", stateTime);
        WarmState warmState = warmStates.add(generalAdapter.getTaskRunDescriptor(),
                                generalAdapter.getModuleInstanceDescriptor(),
                                ensemble,
                                stateTime,
                                stateOutputStream,
                                expiryTime,
                synchLevel
        );
        // The store is flushed after each add only when the blob directory is used.
        if (useBlobDir) {
            warmStates.flush();
        }

        if (log.isDebugEnabled()) {
            // The transient label follows the same test as in run, namely whether the adapter's
            // transient expiry is set.
            String s = generalAdapter.getNextImportedStateExpiryTimeMillis() != Long.MAX_VALUE ? "transient" : "";
            log.debug(
                "GA.Import.State.Finished: Import of " + s + " state for module "
                + " " + generalAdapter.getModuleInstanceDescriptor().getId()
                + " finished successfully for time " + new Date(stateTime)
                + " ensemble member " + warmState.getEnsembleMember()
                + " with expiry time " + new Date(warmState.getExpiryTime())
            );
        }
    }

    /**
     * Only the type of the first location decides between packing one directory and packing
     * individual files. A directory location must be the only location, and if the first location
     * is not a directory, every location is packed as a file.
     */
    private void zipStateLocations(PiStateDescriptor stateDescriptor, OutputStream outputStream) throws Exception {

        // At least one location exists here, because runUsingStateDescriptionFile returns early
        // when there are none.
        StateLocation onlyLocation = stateDescriptor.getLocation(0);
        boolean zipDirectory = onlyLocation.getType().equalsIgnoreCase("directory");
        if (zipDirectory) {
            if (stateDescriptor.getLocationCount() > 1) {
                throw new GeneralAdapterException("State stored in multiple directories cannot be imported.");
            }

            zipDirectory(resolveStateLocation(onlyLocation.getWriteLocation()), outputStream);
        }

        if (!zipDirectory) {
            // Each entry holds the content of the write location under the bare file name of the
            // read location; e.g. write location out/new.bin with read location in/state.bin gives
            // entry state.bin containing out/new.bin.
            File[] stateFiles = new File[stateDescriptor.getLocationCount()];
            String[] statEntryNames = new String[stateDescriptor.getLocationCount()];
            for (int i = 0; i < stateFiles.length; i++) {
                StateLocation stateLocation = stateDescriptor.getLocation(i);
                stateFiles[i] = resolveStateLocation(stateLocation.getWriteLocation());
                statEntryNames[i] = resolveStateLocation(stateLocation.getReadLocation()).getName();
            }

            zipFiles(stateFiles, statEntryNames, outputStream);
        }
    }

    /**
     * Entries are named relative to stateDir, and closing the zip stream finishes the archive; an
     * IOException becomes a GeneralAdapterException naming the directory.
     */
    private static void zipDirectory(File stateDir, OutputStream outputStream) throws GeneralAdapterException {
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(FastBufferedOutputStream.create(outputStream))) {
            ZipUtils.zipFiles(stateDir.listFiles(), stateDir, zipOutputStream);
        } catch (IOException e) {
            throw new GeneralAdapterException("Cannot zip state in directory " + stateDir + ": " + ExceptionUtils.getMessage(e), e);
        }
    }

    private void zipFiles(File[] stateFiles, String[] relativeZipEntries, OutputStream outputStream) throws Exception {
        // Closing the zip stream writes the archive's central directory, so an IOException from it
        // or from any entry becomes a GeneralAdapterException.
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(FastBufferedOutputStream.create(outputStream))) {
            zipAndRenameFiles(stateFiles, relativeZipEntries, zipOutputStream);
        } catch (IOException e) {
            throw new GeneralAdapterException("Can not zip state: " + ExceptionUtils.getMessage(e), e);
        }
    }

    private File resolveStateLocation(File locationFile) throws Exception {
        // Relative locations resolve against the adapter work directory.
        return getGeneralAdapter().resolveFile(getGeneralAdapter().getWorkDir(), locationFile.getPath());
    }

    /**
     * Writes the entries in array order, naming each file by the entry name at the same index.
     */
    private void zipAndRenameFiles(File[] stateFiles, String[] statEntryNames, ZipOutputStream zipOutputStream) throws Exception {
        GeneralAdapter generalAdapter = getGeneralAdapter();
        for (int i = 0; i < stateFiles.length; i++) {
            File stateFile = stateFiles[i];
            // already compressed files are stored without further compression
            zipOutputStream.setLevel(
                FileUtils.isCompressed(stateFile) ? Deflater.NO_COMPRESSION : Deflater.DEFAULT_COMPRESSION
            );
            // The level set just before putNextEntry applies to this entry only, so compressed and
            // uncompressed files can be mixed in one archive.
            ZipEntry zipEntry = new ZipEntry(statEntryNames[i]);
            zipOutputStream.putNextEntry(zipEntry);
            // A directory on disk becomes an empty entry, while with in-memory transfer the stream
            // is read regardless.
            if (generalAdapter.isInMemoryFileTransfer() || !stateFile.isDirectory()) {
                try (FastBufferedInputStream inputStream = generalAdapter.getImportStream(stateFile)) {
                    inputStream.transferTo(zipOutputStream);
                }
            }
        }
    }

    /**
     * Builds the entry name for a matched file by copying file-name characters into the '?' places
     * of the template: the n-th '?' takes the file-name character at the n-th position reported by
     * the date format. With positions {6}, file name state_B.nc and template model/?.bin the
     * result is model/B.bin. More '?' than positions is a config error, while fewer leaves the
     * extra positions unused.
     */
    private String getReplaceQuestionMarks(String pattern, File stateImportFile, FastDateFormat fastDateFormat) throws Exception {

        // A template without '?' is returned as is, so every file of that pattern gets the same
        // entry name.
        if (!pattern.contains("?")) {
            return pattern;
        }
        int[] questionMarks = fastDateFormat.getQuestionMarkPositions();
        int questionMarksIdx = 0;
        char[] chars0 = stateImportFile.getName().toCharArray();
        char[] chars1 = pattern.toCharArray();
        for (int i = 0; i < chars1.length; i++) {
            if (chars1[i] == '?') {
                if (questionMarksIdx == questionMarks.length) {
                    throw getGeneralAdapter().getConfigFile().error(
                        "Number of question marks in pattern (%s) should be the same as in relativeExportFile (%s)",
                        fastDateFormat.toPattern(), pattern
                    );
                }
                chars1[i] = chars0[questionMarks[questionMarksIdx++]];
            }
        }
        return new String(chars1);
    }

    /**
     * When loop or intermediate state writing is used state time should equal last date to load
     * otherwise state time is set to the date to simulate
     */
    private static long getStateTime(GeneralAdapter generalAdapter) throws GeneralAdapterException {
        // Long.MAX_VALUE means no loop state time is pending.
        long time = generalAdapter.getNextImportedLoopStateTime();
        if (time != Long.MAX_VALUE) {
            return time;
        }
        return getEndTime(generalAdapter) - generalAdapter.getExternalTimeShift();
    }

    /**
     * The run period is determined for the task run's time zero in shifted model time, and
     * getStateTime removes the shift from its end time.
     */
    private static long getEndTime(GeneralAdapter generalAdapter) throws GeneralAdapterException {
        return GeneralAdapterUtils.determineRunPeriod(generalAdapter, generalAdapter.getTaskRunDescriptor().getTime0() +
                                                  generalAdapter.getExternalTimeShift()
        ).getEndTime();
    }

    @Override
    public File getImportFile() {
        // Null in the file group configuration; run takes the descriptor path only when the name
        // is set.
        return stateDescriptorFileName == null ? null : getGeneralAdapter().resolveImportFile(stateDescriptorFileName);
    }

    /**
     * An unset or empty directory yields null, which callers then pass on as the parent when
     * resolving state files.
     */
    private File getStateImportDir() {
        if (importStateFileGroup == null) {
            throw new IllegalStateException("this.importStateFileGroup not initialized.");
        }

        String stateImportDir0 = importStateFileGroup.getStateImportDir();
        if (stateImportDir0 == null || stateImportDir0.isEmpty()) {
            return null;
        } else {
            return getGeneralAdapter().resolveImportFile(stateImportDir0);
        }
    }

    /**
     * Resolves each listed importFile against the state import directory, in config order,
     * matching the entry names that run builds.
     */
    public File[] getImportStateFiles() {
        if (importStateFileGroup == null) {
            throw new IllegalStateException("this.importStateFileGroup not initialized.");
        }

        GeneralAdapter generalAdapter = getGeneralAdapter();
        File stateImportDir = getStateImportDir();
        ImportStateFileGroupChoice importStateFileGroupChoice = importStateFileGroup.getImportStateFileGroupChoice();
        File[] importFiles = new File[importStateFileGroupChoice.getStateFileCount()];
        for (int i = 0; i < importFiles.length; i++) {
            importFiles[i] = generalAdapter.resolveFile(stateImportDir, importStateFileGroupChoice.getStateFile(i).getImportFile());
        }
        return importFiles;
    }

    public FileType getImportFileType() {
        return FileType.STATE;
    }

    public boolean getExportPlaceholder() {
        return false;
    }

    /**
     * True when any configured directory, import file or entry name carries an ensemble member
     * index tag.
     */
    public boolean isRunEnsembleMemberLoopRequired() {
        GeneralAdapter generalAdapter = getGeneralAdapter();
        if (stateDescriptorFileName != null) {
            return generalAdapter.importFileContainsEnsembleMemberIndexTag(stateDescriptorFileName);
        } else if (importStateFileGroup != null) {
            String stateImportDir0 = importStateFileGroup.getStateImportDir();
            // The directory is tested with the import-file check, and the individual names with
            // the plain tag check.
            if (stateImportDir0 != null && !stateImportDir0.isEmpty() && generalAdapter.importFileContainsEnsembleMemberIndexTag(stateImportDir0)) {
                return true;
            }
            ImportStateFileGroupChoice importStateFileGroupChoice = importStateFileGroup.getImportStateFileGroupChoice();
            int N = importStateFileGroupChoice.getStateFileCount();
            for (int i = 0; i < N; i++) {
                ImportStateFileComplexType f = importStateFileGroupChoice.getStateFile(i);
                if (generalAdapter.containsEnsembleMemberIndexTag(f.getImportFile()) ||
                    generalAdapter.containsEnsembleMemberIndexTag(f.getRelativeExportFile())) {
                    return true;
                }
            }
            return false;
        } else {
            throw new IllegalStateException("this.stateDescriptorFileName or this.importStateFileGroup not initialized.");
        }
    }

    /**
     * Lists the resolved import file or files followed by the superclass text, joined by spaces.
     */
    public String toString() {
        List<Object> list = new ArrayList<>(3);
        list.add("ImportStateActivity:");
        if (stateDescriptorFileName != null)
            list.add(getImportFile());
        else if (importStateFileGroup != null) {
            Collections.addAll(list, getImportStateFiles());
        } else {
            throw new IllegalStateException("this.stateDescriptorFileName or this.importStateFileGroup not initialized.");
        }
        list.add(super.toString());
        return TextUtils.join(list.toArray(), ' ');
    }
}
