/*
 * Keeps the in-memory set of reports for task runs, filled from storage by refresh and by add. New
 * and re-read reports are queued until flush writes them to storage in batches under writeLock,
 * after the module run descriptors are flushed. Temporary reports get Long.MIN_VALUE as expiry and
 * do not mark their task run as having a local report, and they can be removed per task run or per
 * selection of temporary runs. saveIfdRun re-reads the reports of a temporary IFD run into the
 * queue and then deletes the temporary run from storage. The two export methods pick the reports
 * of the given task runs and fall back to a selection dialog when there are none, then write files
 * on a background thread.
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
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipInputStream;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.swing.ListDialog;

import org.apache.log4j.Logger;

public final class Reports implements ExtendedIterable<Report>, CollectionMemorySizeProvider {
    public static final Clasz<Reports> clasz = Clasz.get(Reports[]::new);
    private static final Logger log = Logger.getLogger(Reports.class);

    private final TaskRunDescriptors taskRunDescriptors;
    private final ModuleRunDescriptors moduleRunDescriptors;
    private final ReportsStorage storage;
    private final AutoLock writeLock = new AutoLock();
    private final long expiryTimeSpanMillis;
    private final ConcurrentEntrySet<Report> set = new ConcurrentEntrySet<>();
    /**
     * Reports waiting to be written. The deleting methods remove entries from it while holding its
     * monitor.
     */
    private final ConcurrentLinkedQueue<Report> unsavedReports = new ConcurrentLinkedQueue<>();
    /**
     * Running total of the unsaved blob lengths in the queue, one of the two triggers for an early
     * flush.
     */
    private final AtomicLong unsavedBytes = new AtomicLong(0);
    /**
     * Next report id, read and incremented only inside the synchronized newId().
     */
    private int newId = 0;

    public Reports(
            ReportsStorage storage, TaskRunDescriptors taskRunDescriptors, ModuleRunDescriptors moduleRunDescriptors,
            long expiryTimeSpanMillis) {
        Arguments.require
                .notNull(storage)
                .notNull(taskRunDescriptors)
                .notNull(moduleRunDescriptors);
        this.storage = storage;
        this.taskRunDescriptors = taskRunDescriptors;
        this.moduleRunDescriptors = moduleRunDescriptors;
        this.expiryTimeSpanMillis = expiryTimeSpanMillis;
    }

    /**
     * Each report's task run is marked before the report is inserted. The set is grown once to the
     * batch length first.
     */
    void refresh(long scanStart, boolean isPendingTaskRunsOutsideCurrentBlock) throws Exception {
        Report[] reports = storage.continueScan(taskRunDescriptors, moduleRunDescriptors, scanStart, isPendingTaskRunsOutsideCurrentBlock);
        set.ensureCapacity(reports.length);
        for (Report report : reports) {
            TaskRunDescriptor taskRunDescriptor = report.getTaskRunDescriptor();
            // register right away that the task run has a locally available report
            taskRunDescriptor.markReportLocallyAvailable();
            set.add(report);
        }
    }

    public int size() {
        return set.size();
    }

    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    /**
     * Rejects a null task run, module instance or blob, and rejects partitioned or SSD activities.
     * The module run descriptor is registered with the ensemble ONLY_MAIN and the temporary flag
     * passed through. The report then goes into the set and the queue, where a triggered flush may
     * throw after the set already holds it.
     */
    public Report add(TaskRunDescriptor taskRun, ModuleInstanceDescriptor moduleInstanceDescriptor, boolean temporary, byte[] blob)
            throws DataStoreException {
        Arguments.require.notNull(taskRun)
                .notNull(moduleInstanceDescriptor)
                .notNull(blob)
                .not(taskRun.getSystemActivityDescriptor().isPartitionedRun())
                .notSame(SystemActivityType.SSD, taskRun.getSystemActivityDescriptor().getType());
        if (!temporary) { //avoid registering that we have report if it is not persisted
            taskRun.markReportLocallyAvailable();
        }
        moduleRunDescriptors.addIfAbsent(taskRun, moduleInstanceDescriptor, Ensemble.ONLY_MAIN, null, temporary);
        // temporary reports get no expiry time
        long expiryTime = temporary ? Long.MIN_VALUE : taskRun.getRunTime().getDefaultExpiryTime(true);
        // The id comes from the synchronized counter, so concurrent adds get distinct ids.
        Report report = new Report(taskRun, moduleInstanceDescriptor, newId(), expiryTime, storage, blob);
        set.extend(report);
        addToUnsaved(report);
        return report;
    }

    private void addToUnsaved(Report report) throws DataStoreException {
        // to prevent out of memory
        if (unsavedReports.size() > 100 || unsavedBytes.get() > 2 * 1024 * 1024L) {
            flush();
        }
        unsavedReports.offer(report);
        unsavedBytes.addAndGet(report.getUnsavedBlob().length);
    }

    /**
     * Synchronized on this instance because the plain int field is not atomic.
     */
    private synchronized int newId() {
        return newId++;
    }

    /**
     * Unlike ModuleRunTables.flush there is no empty check, so the module run descriptors are
     * flushed on every call. The saved reports are removed from the queue, their bytes taken off
     * the count and the reports marked saved only after storage.addAll returns.
     */
    public void flush() throws DataStoreException {
        // the module run descriptors are flushed before the unsaved reports
        moduleRunDescriptors.flush();
        writeLock.lockInterruptibly(() ->
                RunUtils.flush(unsavedReports, Report::getTaskRunDescriptor, Report.clasz, unsaved -> {
                    storage.addAll(unsaved);
                    // Removes just the written batch from the queue by equality. Reports not in
                    // the batch stay queued for a later flush.
                    unsavedReports.removeAll(Arrays.asList(unsaved));
                    ObjectArrayUtils.forEach(unsaved, r -> unsavedBytes.addAndGet(-r.getUnsavedBlob().length));
                    ObjectArrayUtils.forEach(unsaved, Report::markSaved);
                }));
    }

    @Override
    public Iterator<Report> iterator() {
        return set.iterator();
    }

    /**
     * Finds the bucket from the hash of task run, file id and module instance, then confirms each
     * candidate with appliesTo.
     */
    public Report get(TaskRunDescriptor taskRunDescriptor, int fileId, ModuleInstanceDescriptor moduleInstanceDescriptor) {
        return set.get(Report.calculateHashCode(taskRunDescriptor, fileId, moduleInstanceDescriptor),
                r -> r.appliesTo(taskRunDescriptor, fileId, moduleInstanceDescriptor));
    }

    /**
     * The hash set makes each report's check a single lookup by TaskRunDescriptor equality instead
     * of a scan of the array.
     */
    private Report[] getReports(TaskRunDescriptor[] taskRunDescriptors) {
        Set<TaskRunDescriptor> taskRunDescriptorSet = new HashSet<>(Arrays.asList(taskRunDescriptors));
        return toArrayWhere(r -> taskRunDescriptorSet.contains(r.getTaskRunDescriptor()));
    }

    /**
     * Drops reports whose task run is marked deleted. Only the in-memory set changes here; the
     * queue and storage are left as they are.
     */
    void removeOrphansFromMemory() {
        Iterator<Report> it = set.iterator();
        while (it.hasNext()) {
            Report report = it.next();
            if (!report.getTaskRunDescriptor().isDeleted()) {
                continue;
            }
            it.remove();
        }
    }

    public void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long expiryTime) throws DataStoreException {
        try {
            storage.updateExpiryTime(taskRunDescriptor, expiryTime);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public void deleteTemporaryReports(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        // Removes from the queue while holding its monitor, as delete and deleteTemporaryRuns do,
        // so these removals do not interleave.
        synchronized (unsavedReports) {
            removeTemporary(unsavedReports, taskRunDescriptor);
        }
        removeTemporary(set, taskRunDescriptor);
        try {
            storage.deleteTemporary(taskRunDescriptor);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Removes only reports that are temporary and whose task run is this exact descriptor
     * instance, compared by identity.
     */
    private static void removeTemporary(Iterable<Report> reports, TaskRunDescriptor taskRunDescriptor) {
        Iterator<Report> it = reports.iterator();
        while (it.hasNext()) {
            Report report = it.next();
            if (report.getTaskRunDescriptor() == taskRunDescriptor && report.isTemporary()) {
                it.remove();
            }
        }
    }

    /**
     * Every selected run must be temporary. Runs are deleted from storage one at a time, and the
     * first failure stops the loop after all of them are already gone from memory.
     */
    public void deleteTemporaryRuns(TaskRunDescriptorSelection selection) throws DataStoreException {
        Arguments.require.notNull(selection)
                .isTrueForEach(TaskRunDescriptor::isTemporary, selection);
        synchronized (unsavedReports) {
            TaskRunDescriptor.removeTaskRuns(unsavedReports, selection);
        }
        TaskRunDescriptor.removeTaskRuns(set, selection);
        for (TaskRunDescriptor d : selection) {
            try {
                storage.deleteTemporaryRun(d);
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        }
    }

    /**
     * Removes the given reports from the queue, then from the set, then from storage. The memory
     * removals stay in effect even if storage.delete fails.
     */
    public void delete(Report[] reports) throws DataStoreException {
        List<Report> l = Arrays.asList(reports);
        synchronized (unsavedReports) {
            unsavedReports.removeAll(l); //remove from unsaved if they are there
        }
        set.removeAll(l);
        try {
            storage.delete(reports);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    @Override
    public long getMemorySize() {
        long memorySize = clasz.getShallowMemorySize() + this.set.getShallowMemUsage();
        for (Report report : set) {
            memorySize += report.getMemorySize();
        }
        return memorySize;
    }

    /**
     * When none of the given task runs has a report, all known task runs sorted by id are offered
     * in a list dialog on the main window. The reports of the chosen runs are returned, and this
     * array can still be empty.
     */
    private Report[] getAndAskReports(TaskRunDescriptor[] taskRunDescriptors) {
        Report[] reports = getReports(taskRunDescriptors);
        if (reports.length == 0) {
            TaskRunDescriptor[] taskRunDescriptorArray = this.taskRunDescriptors.toArray();
            Arrays.sort(taskRunDescriptorArray, Comparator.comparing(TaskRunDescriptor::getId));
            taskRunDescriptors = ListDialog.showListDialog(App.getMainWindow(), "Select TaskRuns", "Select TaskRun",
                    "Cancel", "Select TaskRun(s)", taskRunDescriptorArray, null,
                    2, TaskRunDescriptor.class);
            reports = getReports(taskRunDescriptors);
        }
        return reports;
    }

    /**
     * Checks that outputDir exists and is a directory, then collects the reports on the calling
     * thread, where the dialog may appear. On a new thread each report's bytes are written to its
     * own zip file. A failing report is logged and the remaining ones are still written.
     */
    public void exportAllReportsAsZip(TaskRunDescriptor[] taskRunDescriptors, File outputDir) throws IOException {
        if (!outputDir.exists()) {
            throw new IOException("Directory already exists " + outputDir);
        }
        if (!outputDir.isDirectory()) {
            throw new IOException("!outputDir.isDirectory()" + outputDir);
        }
        Report[] reports = getAndAskReports(taskRunDescriptors);
        new Thread(() -> {
            log.info("Started writing " + reports.length + " zip-reports");
            int i = 0;
            for (Report report : reports) {
                String fileName = report.getTaskRunDescriptor().getId() + '_' + report.getModuleInstanceId()
                        + '_' + report.getId() + ".zip";
                // Characters not allowed in file names are replaced by '_' before the file is
                // created inside outputDir.
                File file = new File(outputDir, FileUtils.replaceInvalidFileNameChars(fileName, '_'));
                try {
                    report.consume(given -> FileUtils.writeBytes(file, given));
                    log.info("Written " + i++ + ' ' + file);
                } catch (DataStoreException | IOException e) {
                    log.error("Could not write " + fileName + ' ' + e.getMessage(), e);
                }
            }
            log.info("Finished writing " + reports.length + " reports");
        }).start();
    }

    /**
     * Uses the same checks and selection as the zip export. Each report's stream is unpacked with
     * ZipUtils.unzipFiles into a target named like the zip file instead of being written as a zip.
     */
    public void exportAndExtractAllReports(TaskRunDescriptor[] taskRunDescriptors, File outputDir) throws IOException {
        if (!outputDir.exists()) {
            throw new IOException("Directory already exists " + outputDir);
        }
        if (!outputDir.isDirectory()) {
            throw new IOException("!outputDir.isDirectory()" + outputDir);
        }
        Report[] reports = getAndAskReports(taskRunDescriptors);
        new Thread(() -> {
            log.info("Started writing " + reports.length + " reports");
            for (Report report : reports) {
                String fileName = report.getTaskRunDescriptor().getId() + '_' + report.getModuleInstanceId()
                        + '_' + report.getId() + ".zip";
                File file = new File(outputDir, FileUtils.replaceInvalidFileNameChars(fileName, '_'));
                try {
                    report.consume(given -> {
                        // Try-with-resources closes the buffered zip stream after unpacking, also
                        // when unzipping throws.
                        try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(given))) {
                            ZipUtils.unzipFiles(zipInputStream, file);
                        }
                    });
                } catch (DataStoreException | IOException e) {
                    log.error("Could not write " + fileName + ' ' + e.getMessage(), e);
                }
            }
            log.info("Finished writing " + reports.length + " reports");
        }).start();
    }

    /**
     * Accepts only a non-null IFD task run. Every report found for it is read into memory with the
     * activity flagged temporary and then queued, and afterwards the temporary run is deleted from
     * storage.
     */
    public void saveIfdRun(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        Arguments.require.notNull(taskRunDescriptor)
                .same(SystemActivityType.IFD, taskRunDescriptor.getSystemActivityDescriptor().getType());

        Report[] reports;
        SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
        systemActivityDescriptor.setTemporary(true);
        try {
            reports = getReports(new TaskRunDescriptor[]{taskRunDescriptor});
        } finally {
            systemActivityDescriptor.setTemporary(false);
        }

        for (Report report : reports) {
            assert report.getExpiryTime() != Long.MIN_VALUE; //this is a real report
            systemActivityDescriptor.setTemporary(true);
            try {
                // The whole report content becomes the report's unsaved bytes. An IOException from
                // the read is wrapped in DataStoreException, and finally resets the flag.
                report.consume(given -> report.setUnsavedBytes(IOUtils.readBytes(given)));
            } catch (IOException e) {
                throw new DataStoreException(e);
            } finally {
                systemActivityDescriptor.setTemporary(false);
            }
            addToUnsaved(report);
        }

        // remove the temporary run from storage
        systemActivityDescriptor.setTemporary(true);
        try {
            // The flag is set again just around this delete and reset in finally, even when
            // storage throws and convert rethrows.
            storage.deleteTemporaryRun(taskRunDescriptor);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            systemActivityDescriptor.setTemporary(false);
        }
    }

    /**
     * Closes the underlying storage; the in-memory set and the queue are left as they are.
     */
    void close() {
        storage.close();
    }

    public Clasz<Report> getElementClasz() {
        return Report.clasz;
    }
}
