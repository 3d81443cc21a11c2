/*
 * Keeps an in-memory, concurrent set of task-run reports and keeps it in step with ReportsStorage.
 * New reports go into the set and into a queue of unsaved reports. The queue is written to storage
 * on an explicit flush, or just before a new report is queued once it holds more than 100 reports
 * or more than 2 MiB of blobs. refresh pulls more reports from a storage scan. detectDeleted marks
 * reports that storage no longer has, and removeDeletedFromMemory later sweeps them out of the
 * set. The delete methods clear the queue, then the set, then storage, and the export methods
 * write report contents to disk on a background thread.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipInputStream;

import javax.swing.ListSelectionModel;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.swing.ListDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Collection of reports. Cached in memory and stored/loaded in/from database.
 */
public final class Reports implements ExtendedIterable<Report>, CollectionMemorySizeProvider {
    /**
     * Supplies this collection's own shallow size to getMemorySize.
     */
    public static final Clasz<Reports> clasz = Clasz.get(Reports.class);
    private static final Logger log = LogManager.getLogger();

//-------------------------------------------------------------------------------------------------

    private final TaskRunDescriptors taskRunDescriptors;
    /**
     * Passed to the storage scan in refresh and used by add to register the run and module pair.
     * It is also flushed ahead of the queued reports on every flush.
     */
    private final ModuleRunDescriptors moduleRunDescriptors;
    /**
     * Handed to every Report that add creates, and used for scans, saves, expiry updates and
     * deletes.
     */
    private final ReportsStorage storage;

    /**
     * Held around each RunUtils.flush call, so only one batch of queued reports is written to
     * storage at a time.
     */
    private final AutoLock writeLock = new AutoLock();

    /**
     * Added to the current time to get a non-temporary report's expiry, but the run's default
     * expiry caps the result.
     */
    private final long expiryTimeSpanMillis;
    /**
     * Lookups pass a hash computed by Report.calculateHashCode plus a predicate, so reports whose
     * hashes collide are still told apart.
     */
    private final ConcurrentEntrySet<Report> set = new ConcurrentEntrySet<>(Report.clasz);
    /**
     * Reports waiting to be written by flush. The paths that remove entries by iterator or in bulk
     * first synchronize on this queue.
     */
    private final ConcurrentLinkedQueue<Report> unsavedReports = new ConcurrentLinkedQueue<>();
    /**
     * Running total of the unsaved blob lengths of queued reports. It goes up in addToUnsaved and
     * down only after storage has accepted a batch.
     */
    private final AtomicLong unsavedBytes = new AtomicLong(0);

    /**
     * Lets only one detectDeleted pass run at a time, so the availability marks of two passes
     * cannot interleave.
     */
    private final AutoLock detectDeletedLock = new AutoLock();
    /**
     * Set when a detectDeleted pass marks at least one report deleted. removeDeletedFromMemory
     * clears it, so the sweep of the set is skipped when nothing was marked.
     */
    private final AtomicBoolean deletionsPending = new AtomicBoolean(false);

    
    /**
     * Report id counter for this instance, starting at 0. It is only advanced through the
     * synchronized newId().
     */
    private int newId = 0;

//-------------------------------------------------------------------------------------------------

    /**
     * Creates new collection.
     * @param storage  database storage of reports
     */
    public Reports(
            ReportsStorage storage,
            ModuleRunDescriptors moduleRunDescriptors,
            long expiryTimeSpanMillis) {

        // storage and moduleRunDescriptors are checked for null. The expiry span is taken as
        // given, without checks.
        Arguments.require.notNull(storage)
               .notNull(moduleRunDescriptors);
        this.storage = storage;

        // The run list shown in the selection dialog of getAndAskReports, and passed to storage
        // during detectDeleted.
        taskRunDescriptors = moduleRunDescriptors.getTaskRunDescriptors();
        this.moduleRunDescriptors = moduleRunDescriptors;
        this.expiryTimeSpanMillis = expiryTimeSpanMillis;
    }

//-------------------------------------------------------------------------------------------------

    void refresh(long startTime, boolean skipInaccessible) throws Exception {
        // Continues the storage scan from startTime. Each returned report marks its task run as
        // locally available before it goes into the set, and the set's capacity is grown once for
        // the whole batch.
        Report[] reports = storage.continueScan(moduleRunDescriptors, startTime, skipInaccessible);
        set.ensureCapacity(reports.length);
        for (Report report : reports) {
            report.getTaskRunDescriptor().markReportLocallyAvailable();
            set.add(report);
        }
    }

    public int size() {
        return set.size();
    }

    /**
     * Reports how full the fullest hash bucket of the underlying set is.
     */
    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    public Report add(
            TaskRunDescriptor taskRunDescriptor,
            ModuleInstanceDescriptor moduleInstanceDescriptor,
            boolean temporary,
            byte[] zipBytes) throws DataStoreException {

        // Partitioned runs and SSD activity runs are rejected before anything changes, so neither
        // is ever stored through this method.
        Arguments.require.notNull(taskRunDescriptor)
               .notNull(moduleInstanceDescriptor)
               .notNull(zipBytes)
               .not(taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun())
               .notSame(SystemActivityType.SSD, taskRunDescriptor.getSystemActivityDescriptor().getType());

        // A temporary report leaves the run's local-availability flag untouched.
        if (!temporary) taskRunDescriptor.markReportLocallyAvailable();

        // Registers the module run for the main ensemble only, and only when it is not already
        // registered.
        moduleRunDescriptors.addIfAbsent(taskRunDescriptor, moduleInstanceDescriptor, Ensemble.ONLY_MAIN, null, temporary);

        // Temporary reports get Long.MIN_VALUE as their expiry. For example, with a 7-day span and
        // a run whose default expiry is 3 days from now, the stored expiry is the 3-day value.
        long expiryTime = temporary
                ? Long.MIN_VALUE
                : Math.min(System.currentTimeMillis() + expiryTimeSpanMillis,
                taskRunDescriptor.getRunTime().getDefaultExpiryTime(true));

        // Each report gets a fresh id from newId(), so two reports added concurrently never share
        // an id.
        Report report = new Report(taskRunDescriptor, moduleInstanceDescriptor, newId(), expiryTime, storage, zipBytes);

        set.extend(report);
        // The report is visible in the set before it is queued, so lookups find it even while it
        // is still unsaved.
        addToUnsaved(report);
        return report;
    }

    private void addToUnsaved(Report report) throws DataStoreException {
        // The limits are checked before the new report is queued. For example, at 100 queued
        // reports nothing is flushed and the queue grows to 101. The next call sees 101 > 100 and
        // flushes first. The byte limit is 2,097,152.
        if (unsavedReports.size() > 100 || unsavedBytes.get() > 2 * 1024 * 1024L) flush();
        unsavedReports.offer(report);
        unsavedBytes.addAndGet(report.getUnsavedBlob().length);
    }

    /**
     * synchronized because concurrent add calls would otherwise race on the increment.
     */
    private synchronized int newId() {
        return newId++;
    }

    /**
     * Update storage with all report extracts that were added since last flush
     */
    public void flush() throws DataStoreException {
        // Module run descriptors are written before any of the queued reports in this flush.
        moduleRunDescriptors.flush();
        writeLock.lockInterruptibly(() -> RunUtils.flush(unsavedReports, Report::getTaskRunDescriptor, Report.clasz, (Report[] array) -> {
            // The saved reports and their bytes are taken off the queue and byte count only after
            // storage.addAll returns. If it throws, the queued reports stay queued for the next flush.
            storage.addAll(array);
            long savedBytes = 0;
            for (Report saved : array) savedBytes += saved.getUnsavedBlob().length;
            unsavedReports.removeAll(Arrays.asList(array));
            unsavedBytes.addAndGet(-savedBytes);
            // Reports are marked saved only after they leave the queue. detectDeleted considers
            // only saved reports when marking them unavailable.
            ObjectArrayUtils.forEach(array, Report::markSaved);
        }));
    }

    @Override
    public Iterator<Report> iterator() {
        return set.iterator();
    }

    /**
     * Looks up a report by task run, report id and module instance descriptor. The hash picks the
     * bucket and appliesTo picks the matching entry.
     */
    public Report get(TaskRunDescriptor taskRunDescriptor, int id, ModuleInstanceDescriptor miDescriptor) {
        return set.get(Report.calculateHashCode(taskRunDescriptor, id, miDescriptor), reference -> reference.appliesTo(taskRunDescriptor, id, miDescriptor));
    }

    /**
     * Same lookup as the overload above, for callers that hold only the module instance id string.
     */
    public Report get(TaskRunDescriptor taskRunDescriptor, int id, String moduleInstanceId) {
        return set.get(Report.calculateHashCode(taskRunDescriptor, id, moduleInstanceId), reference -> reference.appliesTo(taskRunDescriptor, id, moduleInstanceId));
    }

    /**
     * Scans every report in memory and keeps those whose task run is in the given array. The local
     * set shadows the field and gives constant-time membership tests.
     */
    private Report[] getReports(TaskRunDescriptor[] taskRunDescriptors) {
        Set<TaskRunDescriptor> set = new HashSet<>(Arrays.asList(taskRunDescriptors));
        return toArrayWhere(r -> set.contains(r.getTaskRunDescriptor()));
    }

    /**
     * Changes only the stored expiry. Report objects already in memory keep their current expiry
     * value.
     */
    public void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long newExpiryTime) throws DataStoreException {
        try {
            storage.updateExpiryTime(taskRunDescriptor, newExpiryTime);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Clears matching temporary reports from the unsaved queue, so a later flush cannot write
     * them, then from the set, then from storage.
     */
    public void deleteTemporaryReports(TaskRunDescriptor descriptor) throws DataStoreException {
        synchronized (unsavedReports) {
            removeTemporary(unsavedReports, descriptor);
        }
        removeTemporary(set, descriptor);
        try {
            storage.deleteTemporary(descriptor);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Runs are compared by identity, so only the exact descriptor instance matches, not an equal
     * copy.
     */
    private static void removeTemporary(Iterable<Report> collection, TaskRunDescriptor descriptor) {
        Iterator<Report> iterator = collection.iterator();
        while (iterator.hasNext()) {
            Report report = iterator.next();
            if (report.getTaskRunDescriptor() == descriptor && report.isTemporary()) iterator.remove();
        }
    }

    public void deleteTemporaryRuns(TaskRunDescriptorSelection selection) throws DataStoreException {
        // Every run in the selection must be temporary. Otherwise the argument check throws before
        // anything is removed.
        Arguments.require.notNull(selection).isTrueForEach(TaskRunDescriptor::isTemporary, selection);
        synchronized (unsavedReports) {
            TaskRunDescriptor.removeTaskRuns(unsavedReports, selection);
        }
        TaskRunDescriptor.removeTaskRuns(set, selection);
        // Storage deletes one run at a time, and the first failure is converted and thrown, ending
        // the loop.
        for (TaskRunDescriptor run : selection) {
            try {
                storage.deleteTemporaryRun(run);
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        }
    }

    /**
     * Removing the reports from the queue first stops a later flush from writing reports that are
     * being deleted.
     */
    public void delete(Report[] reports) throws DataStoreException {
        List<Report> arrayList = Arrays.asList(reports);
        synchronized (unsavedReports) {
            unsavedReports.removeAll(arrayList);
        }
        set.removeAll(arrayList);
        try {
            storage.delete(reports);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

//-------------------------------------------------------------------------------------------------

    public long getMemorySize() {
        // Walks every report in the set, so the cost grows with the collection size.
        long memorySize = clasz.getShallowMemorySize() + set.getShallowMemUsage();
        for (Report report : set) {
            memorySize += report.getMemorySize();
        }
        return memorySize;
    }

//-------------------------------------------------------------------------------------------------

    private Report[] getAndAskReports(TaskRunDescriptor[] taskRunDescriptors) {
        // When none of the given runs has a report, the user picks runs from a multi-selection
        // dialog listing every task run sorted by id. The reports of the chosen runs are returned.
        Report[] reports = getReports(taskRunDescriptors);
        if (reports.length == 0) {
            // open selector
            TaskRunDescriptor[] selected = this.taskRunDescriptors.toArray();
            Arrays.sort(selected, Comparator.comparing(TaskRunDescriptor::getId));
            selected = ListDialog.showListDialog(App.getMainWindow(),
                    "Select TaskRuns",
                    "Select TaskRun",
                    "Cancel",
                    "Select TaskRun(s)",
                    selected,
                    null,
                    ListSelectionModel.MULTIPLE_INTERVAL_SELECTION,
                    TaskRunDescriptor.class);
            reports = getReports(selected);
        }
        return reports;
    }

    /**
     * Exports reports into given directory as zip files.
     *
     * @param taskRunDescriptors task run descriptors to export to files
     * @param outputDir directory to write files to
     * @throws IOException if output directory does not exist or is not a directory
     */
    public void exportAllReportsAsZip(TaskRunDescriptor[] taskRunDescriptors, File outputDir) throws IOException {
        // Both directory checks run on the calling thread, so they reach the caller as
        // IOException. Anything that goes wrong later is only logged.
        if (!outputDir.exists()) throw new IOException(String.format("Directory already exists %s", outputDir));
        if (!outputDir.isDirectory()) throw new IOException(String.format("!outputDir.isDirectory()%s", outputDir));

        // The run selection, which may involve a dialog, happens before the thread starts. The
        // method returns while files are still being written.
        final Report[] reports = getAndAskReports(taskRunDescriptors);

        ThreadUtils.newThread("_exportAllReportsAsZip", () -> {
            log.info("Started writing %d zip-reports", reports.length);
            int i = 0;
            for (Report report : reports) {
                // Names follow taskRunId_moduleInstanceId_reportId.zip, with characters not
                // allowed in file names replaced by '_'. For example, run "R1", module "Import"
                // and id 5 give "R1_Import_5.zip".
                String fileName = String.format("%s_%s_%d.zip", report.getTaskRunDescriptor().getId(), report.getModuleInstanceId(), report.getId());
                File target = new File(outputDir, FileUtils.replaceInvalidFileNameChars(fileName, '_'));
                try {
                    // A failed report is logged and skipped, and the loop goes on to the next
                    // report.
                    report.consume(s -> FileUtils.writeBytes(target, s));
                    log.info("Written %d %s", i++, target);
                } catch (DataStoreException | IOException e) {
                    log.error("Could not write %s %s", fileName, e);
                }
            }
            log.info("Finished writing %d reports", reports.length);
        }).start();
    }

    /**
     * Exports reports into given directory and extracts their zipped content.
     *
     * @param taskRunDescriptors task run descriptors to export
     * @param outputDir directory to write files to
     * @throws IOException if output directory does not exist or is not a directory
     */
    public void exportAndExtractAllReports(TaskRunDescriptor[] taskRunDescriptors, File outputDir) throws IOException {
        // As in the zip export, only the directory checks can throw to the caller.
        if (!outputDir.exists()) throw new IOException(String.format("Directory already exists %s", outputDir));
        if (!outputDir.isDirectory()) throw new IOException(String.format("!outputDir.isDirectory()%s", outputDir));

        Report[] reports = getAndAskReports(taskRunDescriptors);

        ThreadUtils.newThread("_exportAndExtractAllReports", () -> {
            log.info("Started writing %d reports", reports.length);
            for (Report report : reports) {
                // The same name pattern as the zip export is used as the extraction target for
                // each report.
                String fileName = String.format("%s_%s_%d.zip", report.getTaskRunDescriptor().getId(), report.getModuleInstanceId(), report.getId());
                File target = new File(outputDir, FileUtils.replaceInvalidFileNameChars(fileName, '_'));
            
                try {
                    report.consume(inputStream -> {
                        // Try-with-resources closes the zip stream after extraction, including
                        // when unzipping throws.
                        try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream))) {
                            ZipUtils.unzipFiles(zipInputStream, target);
                        }
                    });
                } catch (DataStoreException | IOException e) {
                    // A report that fails to extract is logged, and the remaining reports are
                    // still processed.
                    log.error("Could not write %s %s", fileName, e);
                }
            }
            log.info("Finished writing %d reports", reports.length);
        }).start();
    }

    //-------------------------------------------------------------------------------------------------

    public void saveIfdRun(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        // Accepts only IFD runs. The activity descriptor is set to temporary just around each step
        // that reads or deletes the run's temporary data, and each finally block resets it, even
        // when a step throws.
        Arguments.require.notNull(taskRunDescriptor)
                .same(SystemActivityType.IFD, taskRunDescriptor.getSystemActivityDescriptor().getType());

        SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
        systemActivityDescriptor.setTemporary(true);
        final Report[] reports;
        try {
            reports = getReports(new TaskRunDescriptor[] { taskRunDescriptor });
        } finally {
            systemActivityDescriptor.setTemporary(false);
        }

        for (Report report : reports) {
            // These reports must not carry the Long.MIN_VALUE expiry that add gives temporary
            // reports.
            assert report.getExpiryTime() != Long.MIN_VALUE;
            systemActivityDescriptor.setTemporary(true);
            try {
                // The whole zip stream is read into memory as the report's unsaved bytes.
                // addToUnsaved then counts these bytes toward the 2 MiB flush limit.
                report.consume(zis -> report.setUnsavedBytes(IOUtils.readBytes(zis)));
            } catch (IOException e) {
                throw new DataStoreException(e);
            } finally {
                systemActivityDescriptor.setTemporary(false);
            }
            // Queuing can itself trigger a flush if the queue or byte limit is already exceeded.
            addToUnsaved(report); // queued for saving to storage
        }

        systemActivityDescriptor.setTemporary(true);
        try {
            // The temporary copy in storage is deleted after the reports are queued, whether or
            // not a flush has written them yet.
            storage.deleteTemporaryRun(taskRunDescriptor);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            systemActivityDescriptor.setTemporary(false);
        }
    }

//-------------------------------------------------------------------------------------------------

    public boolean detectDeleted(boolean detectAll, boolean filter) throws DataStoreException {
        // Mark-and-sweep pass. The boolean returned is storage's report of whether its scan was
        // complete.
        try (AutoLock ignored = detectDeletedLock.lockInterruptibly()) {
            // First step: mark saved, non-temporary reports in memory as unavailable
            CollectionUtils.forEachWhere(set, r -> r.isSaved() && !r.getTaskRunDescriptor().getSystemActivityDescriptor().isTemporary(), Report::markUnavailable);
            // Second step: mark all reports in storage as availability confirmed
            boolean completeScan = storage.forEach(this, taskRunDescriptors, Report::markAvailable, detectAll, filter);
            // Third step: mark reports not found in storage as deleted
            if (CollectionUtils.forEachNot(this, Report::isAvailable, Report::markDeleted)) {
                // Records that a later removeDeletedFromMemory has work to do.
                deletionsPending.set(true);
            }
            return completeScan;
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    void removeDeletedFromMemory() {
        // getAndSet reads and clears the flag in one step, so a pass that sets it during the sweep
        // is not lost.
        if (!deletionsPending.getAndSet(false)) return;
        set.removeIf(Report::isDeleted);
    }

//-------------------------------------------------------------------------------------------------

    void close() {
        // Closing is delegated to storage only. The in-memory set and the unsaved queue are left
        // as they are.
        storage.close();
    }

    /**
     * Tells generic collection helpers which element type this collection holds.
     */
    @Override
    public Clasz<Report> getElementClasz() {
        return Report.clasz;
    }


}
