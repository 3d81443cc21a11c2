/*
 * Keeps an in-memory, hash-bucketed set of run reports in step with a ReportsStorage backend. New
 * reports from add join the set at once and wait in a pending queue, with a running byte count,
 * until flush writes them in batches; refresh pulls reports found by a storage scan into the set.
 * Deletion detection has two phases: detectDeleted marks reports the storage no longer has, and
 * removeDeletedFromMemory later drops them from the set. Deletes touch the pending queue, then the
 * set, then storage. Export methods copy report blobs to files on a background thread.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipInputStream;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.util.ListDialog;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.ZipUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Reports implements ExtendedIterable<Report>, CollectionMemorySizeProvider {

	private static final Clasz<Reports> clasz = Clasz.get(Reports.class);
	private static final Logger log = LogManager.getLogger();

	// Pending reports are flushed before more than this many reports or bytes pile up
	private static final int FLUSH_MAX_COUNT = 100;
	/**
	 * 2097152 is 2 * 1024 * 1024, so the byte limit is 2 MiB of pending blob data.
	 */
	private static final long FLUSH_MAX_BYTES = 2097152L;

	private final TaskRunDescriptors taskRunDescriptors;
	private final ModuleRunDescriptors moduleRunDescriptors;
	private final ReportsStorage storage;
	private final AutoLock writeLock = new AutoLock("reportWrite");
	private final long expiryTimeSpanMillis;

	/**
	 * Holds every known report, saved or not; lookups go through the report's own hash code.
	 */
	private final ConcurrentEntrySet<Report> set = new ConcurrentEntrySet<>(Report.clasz);
	/**
	 * Reports created or re-queued but not yet written to storage, in arrival order; unsavedBytes
	 * tracks the total length of their blobs.
	 */
	private final ConcurrentLinkedQueue<Report> unsavedReports = new ConcurrentLinkedQueue<>();
	private final AtomicLong unsavedBytes = new AtomicLong(0);
	private final AutoLock detectDeletedLock = new AutoLock("detectDeleted");
	/**
	 * Set by detectDeleted when it marks any report deleted, so removeDeletedFromMemory can skip
	 * scanning the set otherwise.
	 */
	private final AtomicBoolean deletionsPending = new AtomicBoolean(false);

	/**
	 * Next report id, handed out only through the synchronized newId, so ids are unique within
	 * this instance and start at 0.
	 */
	private int newId = 0;

	public Reports(ReportsStorage storage, ModuleRunDescriptors moduleRunDescriptors, long expiryTimeSpanMillis) {
		Arguments.require.notNull(storage).notNull(moduleRunDescriptors);
		this.storage = storage;
		this.taskRunDescriptors = moduleRunDescriptors.getTaskRunDescriptors();
		this.moduleRunDescriptors = moduleRunDescriptors;
		this.expiryTimeSpanMillis = expiryTimeSpanMillis;
	}

	/**
	 * Adds the reports that the storage scan returns and flags each report's task run as having a
	 * report available locally; capacity is grown once for the whole batch.
	 */
	void refresh(long scanTime, boolean fullScan) throws Exception {
		Report[] reports = storage.continueScan(taskRunDescriptors, scanTime, fullScan);
		set.ensureCapacity(reports.length);
		for (Report report : reports) {
			report.getTaskRunDescriptor().markReportLocallyAvailable();
			set.add(report);
		}
	}

	@Override
	public int size() {
		return set.size();
	}

	@Override
	public int getMaxElementsPerBucket() {
		return set.getMaxElementsPerBucket();
	}

	/**
	 * Rejects partitioned runs and SSD activities. The module run is registered first, then the
	 * report goes into the set and the pending queue, so get can find it before it is stored.
	 */
	public Report add(TaskRunDescriptor desc, ModuleInstanceDescriptor moduleInstanceDesc, boolean temporary, byte[] unsavedBlob) throws DataStoreException {
		Arguments.require.notNull(desc)
				.notNull(moduleInstanceDesc)
				.notNull(unsavedBlob)
				.not(desc.getSystemActivityDescriptor().isPartitionedRun())
				.notSame(SystemActivityType.SSD, desc.getSystemActivityDescriptor().getType());

		if (!temporary) desc.markReportLocallyAvailable();
		moduleRunDescriptors.addIfAbsent(desc, moduleInstanceDesc, Ensemble.ONLY_MAIN, null, temporary);

		// Temporary reports get no expiry time, others expire no later than the task run's default expiry time
		long expiryTime = temporary ? Long.MIN_VALUE : Math.min(System.currentTimeMillis() + expiryTimeSpanMillis, desc.getRunTime().getDefaultExpiryTime(true));
		Report report = new Report(desc, moduleInstanceDesc, newId(), expiryTime, storage, unsavedBlob);
		set.extend(report);
		addToUnsaved(report);
		return report;
	}

	private void addToUnsaved(Report report) throws DataStoreException {
		// The size check runs before the offer, so the queue can reach 101 reports before the next
		// add flushes it; that flush writes the earlier batch, not this report.
		if (unsavedReports.size() > FLUSH_MAX_COUNT || unsavedBytes.get() > FLUSH_MAX_BYTES) flush();
		unsavedReports.offer(report);
		unsavedBytes.addAndGet(report.getUnsavedBlob().length);
	}

	private synchronized int newId() {
		return newId++;
	}

	/**
	 * Module run descriptors are flushed before the reports that refer to them; writeLock keeps
	 * two report flushes from writing at the same time.
	 */
	public void flush() throws DataStoreException {
		moduleRunDescriptors.flush();
		writeLock.lock(() -> {
			RunUtils.flush(unsavedReports, Report::getTaskRunDescriptor, Report.clasz, unsaved -> {
				// The written reports are marked saved only after addAll succeeds. If it throws, they
				// stay pending and the next flush retries them.
				long bytes = 0;
				for (Report report : unsaved) bytes += report.getUnsavedBlob().length;
				storage.addAll(unsaved);
				unsavedBytes.addAndGet(-bytes);
				ObjectArrayUtils.forEach(unsaved, Report::markSaved);
			});
		});
	}

	@Override
	public Iterator<Report> iterator() {
		return set.iterator();
	}

	@Nullable
	public Report get(TaskRunDescriptor desc, int index, ModuleInstanceDescriptor moduleInstanceDesc) {
		// Buckets are keyed on the same hash that Report computes for itself, and appliesTo
		// resolves collisions within the bucket.
		int hash = Report.calculateHashCode(desc, index, moduleInstanceDesc);
		return set.get(hash, report -> report.appliesTo(desc, index, moduleInstanceDesc));
	}

	@Nullable
	public Report get(TaskRunDescriptor desc, int index, String moduleInstanceDescId) {
		int hash = Report.calculateHashCode(desc, index, moduleInstanceDescId);
		return set.get(hash, report -> report.appliesTo(desc, index, moduleInstanceDescId));
	}

	private Report[] getReports(TaskRunDescriptor[] descriptors) {
		// A HashSet keeps each membership test constant-time while every report is scanned.
		HashSet<TaskRunDescriptor> descr = new HashSet<>(Arrays.asList(descriptors));
		return toArrayWhere(r -> descr.contains(r.getTaskRunDescriptor()));
	}

	public void updateExpiryTime(TaskRunDescriptor desc, long newExpiryTime) throws DataStoreException {
		try {
			storage.updateExpiryTime(desc, newExpiryTime);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void deleteTemporaryReports(TaskRunDescriptor desc) throws DataStoreException {
		// Order is pending queue, then in-memory set, then storage; if the storage call throws,
		// the reports are already gone from memory.
		synchronized (unsavedReports) {
			removeTemporary(unsavedReports, desc);
		}
		removeTemporary(set, desc);
		try {
			storage.deleteTemporary(desc);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	private static void removeTemporary(Iterable<Report> reports, TaskRunDescriptor taskRunDescriptor) {
		for (Iterator<Report> it = reports.iterator(); it.hasNext(); ) {
			Report report = it.next();
			// Identity comparison: only reports that hold this exact descriptor instance are
			// removed.
			if (report.getTaskRunDescriptor() == taskRunDescriptor && report.isTemporary()) {
				it.remove();
			}
		}
	}

	public void deleteTemporaryRuns(TaskRunDescriptorSelection temporaryRuns) throws DataStoreException {
		// Every selected run must be temporary, or the argument check fails before anything is
		// removed.
		Arguments.require.notNull(temporaryRuns).isTrueForEach(TaskRunDescriptor::isTemporary, temporaryRuns);
		synchronized (unsavedReports) {
			TaskRunDescriptor.removeTaskRuns(unsavedReports, temporaryRuns);
		}
		TaskRunDescriptor.removeTaskRuns(set, temporaryRuns);
		for (TaskRunDescriptor d : temporaryRuns) {
			try {
				// Stops at the first run whose storage delete throws; earlier runs stay deleted
				// and later ones remain in storage, though all were already removed from memory.
				storage.deleteTemporaryRun(d);
			} catch (Exception e) {
				throw DataStoreException.convert(e);
			}
		}
	}

	public void delete(Report[] reports) throws DataStoreException {
		List<Report> reportsList = Arrays.asList(reports);
		synchronized (unsavedReports) {
			unsavedReports.removeAll(reportsList);
		}
		reportsList.forEach(set::remove);
		try {
			storage.delete(reports);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	@Override
	public long getMemorySize() {
		// Returns 0 when this object was already counted in the current measurement, so shared
		// references are not summed twice.
		if (MemorySizeUtils.isAlreadyCounted(this))
			return 0;
		long memUsage = clasz.getShallowMemorySize() + set.getShallowMemUsage();
		for (Report r : set)
			memUsage += r.getMemorySize();
		return memUsage;
	}

	/**
	 * Falls back to a dialog listing all task runs sorted by id only when the given selection has
	 * no reports; the reports of the runs picked there are returned.
	 */
	private Report[] getAndAskReports(TaskRunDescriptor[] selectedTaskRuns) {
		Report[] reports = getReports(selectedTaskRuns);
		if (reports.length == 0) {
			TaskRunDescriptor[] taskRuns = taskRunDescriptors.toArray();
			Arrays.sort(taskRuns, Comparator.comparing(TaskRunDescriptor::getId));
			taskRuns = ListDialog.showListDialog(App.getMainWindow(), "Select TaskRuns", "Select TaskRun",
					"Cancel", "Select TaskRun(s)", taskRuns, null, 2, TaskRunDescriptor.class);
			reports = getReports(taskRuns);
		}
		return reports;
	}

	public void exportAllReportsAsZip(TaskRunDescriptor[] selectedTaskRuns, File outputDir) throws IOException {
		ExceptionUtils.ioExceptionWhen(!outputDir.exists(), "Directory already exists %s", outputDir);
		ExceptionUtils.ioExceptionWhen(!outputDir.isDirectory(), "!outputDir.isDirectory()%s", outputDir);
		Report[] reports = getAndAskReports(selectedTaskRuns);
		// Writing runs on a new thread, so the method returns before any file exists; a report
		// that fails is logged and skipped.
		ThreadUtils.newThread("_exportAllReportsAsZip", () -> {
			log.info("Started writing %d zip-reports", reports.length);
			for (int i = 0, reportsLength = reports.length; i < reportsLength; i++) {
				Report report = reports[i];
				// File name is taskRunId_moduleInstanceId_reportId.zip, with characters invalid in
				// file names replaced by underscores.
				String exportedReportName = String.format("%s_%s_%d.zip", report.getTaskRunDescriptor().getId(), report.getModuleInstanceId(), report.getId());
				File exportedReport = new File(outputDir, FileUtils.replaceInvalidFileNameChars(exportedReportName, '_'));
				try {
					report.consume(is -> FileUtils.writeBytes(exportedReport, is));
					log.info("Written %d %s", i + 1, exportedReport);
				} catch (DataStoreException | IOException e) {
					log.error("Could not write %s %s", exportedReportName, e);
				}
			}
			log.info("Finished writing %d reports", reports.length);
		}).start();
	}

	public void exportAndExtractAllReports(TaskRunDescriptor[] selectedTaskRuns, File outputDir) throws IOException {
		ExceptionUtils.ioExceptionWhen(!outputDir.exists(), "Directory already exists %s", outputDir);
		ExceptionUtils.ioExceptionWhen(!outputDir.isDirectory(), "!outputDir.isDirectory()%s", outputDir);
		Report[] reports = getAndAskReports(selectedTaskRuns);
		ThreadUtils.newThread("_exportAndExtractAllReports", () -> {
			log.info("Started writing %d reports", reports.length);
			for (Report report : reports) {
				String exportedReportName = String.format("%s_%s_%d.zip", report.getTaskRunDescriptor().getId(), report.getModuleInstanceId(), report.getId());
				File exportedReport = new File(outputDir, FileUtils.replaceInvalidFileNameChars(exportedReportName, '_'));
				try {
					report.consume(is -> {
						try (ZipInputStream zip = new ZipInputStream(is)) {
							// Entries are unzipped under the path built from the .zip name rather
							// than written as a single file.
							ZipUtils.unzipFiles(zip, exportedReport);
						}
					});
				} catch (DataStoreException | IOException e) {
					log.error("Could not write %s %s", exportedReportName, e);
				}
			}
			log.info("Finished writing %d reports", reports.length);
		}).start();
	}

	/**
	 * Moves the reports of an IFD run out of temporary storage: each blob is read into memory and
	 * queued, so the next flush stores it while the run is not flagged temporary; the temporary
	 * copy is then deleted.
	 */
	public void saveIfdRun(TaskRunDescriptor desc) throws DataStoreException {
		Arguments.require.notNull(desc).same(SystemActivityType.IFD, desc.getSystemActivityDescriptor().getType());
		SystemActivityDescriptor sysActDesc = desc.getSystemActivityDescriptor();
		Report[] reports;
		// The temporary flag is set only around each storage access and always cleared in finally,
		// so these accesses see the run as temporary while everything else, including the later
		// flush, sees it as not temporary.
		sysActDesc.setTemporary(true);
		try {
			reports = getReports(new TaskRunDescriptor[]{desc});
		} finally {
			sysActDesc.setTemporary(false);
		}
		for (Report report : reports) {
			// Reports of an IFD run are expected to have a real expiry time
			assert report.getExpiryTime() != Long.MIN_VALUE;
			sysActDesc.setTemporary(true);
			try {
				report.consume(is -> {
					report.setUnsavedBytes(is.readAllBytes());
				});
			} catch (IOException e) {
				throw new DataStoreException(e);
			} finally {
				sysActDesc.setTemporary(false);
			}
			addToUnsaved(report);
		}
		sysActDesc.setTemporary(true);
		try {
			storage.deleteTemporaryRun(desc);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		} finally {
			sysActDesc.setTemporary(false);
		}
	}

	/**
	 * First phase of deletion: saved, non-temporary reports are marked unavailable, storage marks
	 * each report it still holds available, and any report left unavailable is marked deleted.
	 * Returns the storage scan's result; the lock keeps two scans from overlapping.
	 */
	public boolean detectDeleted(boolean continueAfterScanEnd, boolean scanWriteCache) throws DataStoreException {
		try (AutoLock ignore = detectDeletedLock.lock()) {
			CollectionUtils.forEachWhere(set,
					report -> report.isSaved() && !report.getTaskRunDescriptor().getSystemActivityDescriptor().isTemporary(),
					Report::markUnavailable);
			boolean done = storage.forEach(this, taskRunDescriptors, Report::markAvailable, continueAfterScanEnd, scanWriteCache);
			if (CollectionUtils.forEachNot(this, Report::isAvailable, Report::markDeleted)) {
				deletionsPending.set(true);
			}
			return done;
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	void removeDeletedFromMemory() {
		// getAndSet clears the flag atomically, so each detection that marked deletions triggers
		// one removal pass.
		if (!deletionsPending.getAndSet(false)) return;
		set.removeIf(Report::isDeleted);
	}

	void close() {
		storage.close();
	}

	@Override
	public Clasz<Report> getElementClasz() {
		return Report.clasz;
	}
}
