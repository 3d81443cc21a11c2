/*
 * Keeps an in-memory set of reports tied to task runs, fed both by storage scans and by new report
 * bytes, and holds newly added reports in a queue until they are written to storage in batches.
 * add creates a report with a fresh id and expiry, puts it in the set and queues it. addToUnsaved
 * flushes once the queue passes its count or byte limit, and flush writes the queued batch through
 * storage and marks each report saved. Temporary reports and runs are removed from the queue and
 * the set before storage deletes them. The export methods pick reports for given task runs, asking
 * the user through a list dialog when none match, and write them on a background thread.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipInputStream;

import javax.swing.ListSelectionModel;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.swing.ListDialog;

import org.apache.log4j.Logger;

public final class Reports implements Iterable<Report>, CollectionMemorySizeProvider {
	/**
	 * Shallow size of one instance; getMemorySize starts from this value.
	 */
	public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(Reports.class);
	public static final Logger log = Logger.getLogger(Reports.class);
	
	private final TaskRunDescriptors taskRunDescriptors;
	private final ModuleRunDescriptors moduleRunDescriptors;
	private final ReportsStorage storage;
	/**
	 * Added to the current virtual time to get the expiry of non-temporary reports; see
	 * getExpiryTime.
	 */
	private final long expiryTimeSpanMillis;
	/**
	 * Every report known in memory; get finds entries by a precomputed hash plus a matching
	 * predicate.
	 */
	private final ConcurrentEntrySet<Report> set = new ConcurrentEntrySet<Report>();

	/**
	 * Reports added or re-queued but not yet written; unsavedBytes holds the summed length of
	 * their unsaved blobs, and flush lowers both only after a write succeeds.
	 */
	private final ConcurrentLinkedQueue<Report> unsavedReports = new ConcurrentLinkedQueue<Report>();
	private final AtomicLong unsavedBytes = new AtomicLong(0);

	/**
	 * Next report id; it starts at 0 per instance and is only advanced through the synchronized
	 * newId.
	 */
	private int newId = 0;

	public Reports(final ReportsStorage storage,
				   final TaskRunDescriptors taskRunDescriptors,
				   final ModuleRunDescriptors moduleRunDescriptors,
				   long expiryTimeSpanMillis) {
		Arguments.require.notNull(storage)
						 .notNull(taskRunDescriptors)
						 .notNull(moduleRunDescriptors);
		this.storage = storage;
		this.taskRunDescriptors = taskRunDescriptors;
		this.moduleRunDescriptors = moduleRunDescriptors;
		this.expiryTimeSpanMillis = expiryTimeSpanMillis;
	}

	/**
	 * Takes the reports the storage scan has newly found, marks each owning task run as having a
	 * locally available report, and adds them to the set; ensureCapacity sizes the set for the
	 * whole batch first.
	 */
	void refresh() {
		final Report[] reports = storage.continueScan(taskRunDescriptors, moduleRunDescriptors);
		set.ensureCapacity(reports.length);
		for (final Report report : reports) {
			report.getTaskRunDescriptor().markReportLocallyAvailable();
			set.add(report);
		}
	}

	public int size() {
		return set.size();
	}

	public Report add(
			TaskRunDescriptor creatorTaskRunDescriptor,
			ModuleInstanceDescriptor creatorModuleInstanceDescriptor,
			boolean temporary, byte[] bytes)
			throws DataStoreException {

		// Only the module instance and the bytes are null-checked; creatorTaskRunDescriptor is
		// dereferenced directly, so null there ends in a NullPointerException.
		if (creatorModuleInstanceDescriptor == null) throw new IllegalArgumentException("creatorModuleInstanceDescriptor == null");
		if (bytes == null) throw new IllegalArgumentException("bytes == null");
		if (creatorTaskRunDescriptor.getSystemActivityDescriptor().isPartitionedEnsembleRun()) throw new IllegalStateException("Report module can not be started from FSS partitioned ensemble run");
		if (creatorTaskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) throw new IllegalStateException("creatorTaskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD");
		// Temporary reports leave the task run unmarked; the module run is registered as temporary
		// in the next step as well.
		if (!temporary) creatorTaskRunDescriptor.markReportLocallyAvailable();
		moduleRunDescriptors.addIfAbsent(creatorTaskRunDescriptor, creatorModuleInstanceDescriptor, Ensemble.ONLY_MAIN, null, temporary);

		final long expiryTime = getExpiryTime(creatorTaskRunDescriptor, temporary);
		final Report res = new Report(creatorTaskRunDescriptor, creatorModuleInstanceDescriptor, newId(), expiryTime, storage, bytes);
		// A duplicate gives a DataStoreException and the report is not queued, though the module
		// run registered above stays.
		final boolean successful = set.add(res);
		if (!successful) throw new DataStoreException("Internal error. " + res + " already exists");
		addToUnsaved(res);
		return res;
	}

	/**
	 * Temporary reports get Long.MIN_VALUE. Otherwise the expiry is now plus the span, rounded to
	 * whole seconds, capped at the task run's own expiry; with a computed 86,410,000 and a run
	 * expiring at 50,000,000, the result is 50,000,000.
	 */
	private long getExpiryTime(final TaskRunDescriptor creatorTaskRunDescriptor, final boolean temporary) {
		if (temporary) return Long.MIN_VALUE;
		final long expiryTime = DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis() + expiryTimeSpanMillis);
		return Math.min(expiryTime, creatorTaskRunDescriptor.getExpiryTime());
	}

	private void addToUnsaved(final Report report) throws DataStoreException {
		// The check runs before the new report is queued, so it is not part of this flush; with
		// 101 reports or more than 2,097,152 bytes queued, flush runs first, and if that flush
		// throws, the new report is not queued.
		if (unsavedReports.size() > 100 || unsavedBytes.get() > 2*1024*1024) flush();
		unsavedReports.offer(report);
		unsavedBytes.addAndGet(report.getUnsavedBlob().length);
	}

	/**
	 * Synchronized so concurrent adds never receive the same id.
	 */
	private synchronized int newId() {
		return newId++;
	}

	public void flush() throws DataStoreException {
		// Module run descriptors are flushed first, ahead of the reports that add registered
		// against them.
		moduleRunDescriptors.flush();
		RunUtils.flush(unsavedReports, list -> {
			storage.addAll(list.toArray(new Report[list.size()]));
			// The written reports and their bytes are taken off the queue and byte counter only
			// after storage.addAll returns, so a failing write leaves the reports queued.
			unsavedReports.removeAll(list);
			for (final Report report : list) {
				unsavedBytes.addAndGet(-report.getUnsavedBlob().length);
				report.markSaved();
			}
		});
	}

	@Override
	public Iterator<Report> iterator() {
		return set.iterator();
	}

	/**
	 * The hash is calculated from the same triple the report was built from, and appliesTo
	 * confirms the match, comparing the module instance by id.
	 */
	public Report get(final TaskRunDescriptor taskRunDescriptor, final int id, final ModuleInstanceDescriptor moduleInstanceDescriptor) {
		return set.get(
				Report.calculateHashCode(taskRunDescriptor, id, moduleInstanceDescriptor),
				value -> value.appliesTo(taskRunDescriptor, id, moduleInstanceDescriptor.getId()));
	}

	/**
	 * Scans the whole set and keeps reports whose task run is in the given array; the HashSet
	 * gives constant-time membership. The local set shadows the field, so the field is reached as
	 * this.set. An empty array yields an empty result.
	 */
	private Report[] getReports(final TaskRunDescriptor[] taskRunDescriptors) {
		final List<Report> res = new ArrayList<Report>(16);
		final Set<TaskRunDescriptor> set = new HashSet<TaskRunDescriptor>(
									Arrays.asList(taskRunDescriptors));
		for (final Report report : this.set) {
			if (!set.contains(report.getTaskRunDescriptor())) continue;
			res.add(report);
		}
		return res.toArray(new Report[res.size()]);
	}

	/**
	 * Drops reports whose task run is deleted from memory only; storage is not touched.
	 */
	public void removeOrphansFromMemory() {
		Iterator<Report> iterator = set.iterator();
		while (iterator.hasNext()) {
			Report report = iterator.next();
			if (!report.getTaskRunDescriptor().isDeleted()) continue;
			iterator.remove();
		}
	}

	public void deleteTemporaryReports(
			final TaskRunDescriptor taskRunDescriptor)
			throws DataStoreException {
		// The queue is iterated under its own monitor, the same lock deleteTemporaryRuns and
		// afterStorageReplaced take.
		synchronized (unsavedReports) {
			removeTemporary(unsavedReports, taskRunDescriptor);
		}
		removeTemporary(set, taskRunDescriptor);
		storage.deleteTemporary(taskRunDescriptor);
	}

	private static void removeTemporary(final Iterable<Report> list, final TaskRunDescriptor removedTaskRunDescriptor) {
		final Iterator<Report> iterator = list.iterator();
		while (iterator.hasNext()) {
			final Report report = iterator.next();
			final TaskRunDescriptor taskRunDescriptor = report.getTaskRunDescriptor();
			// Task runs are compared by identity, so only reports holding the same descriptor
			// instance are removed, and only if they are temporary.
			if (taskRunDescriptor != removedTaskRunDescriptor || !report.isTemporary()) continue;
			iterator.remove();
		}
	}

	public void deleteTemporaryRuns(
			final TaskRunDescriptorSelection taskRunDescriptors)
			throws DataStoreException {
		// Every selected run is checked before anything is removed, so an IllegalArgumentException
		// leaves queue, set and storage untouched.
		for (final TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
			if (!taskRunDescriptor.isTemporary())
				throw new IllegalArgumentException("!taskRunDescriptor.isTemporary()");
		}
		synchronized (unsavedReports) {
			// The raw Iterable cast lets the report queue be passed to removeTaskRuns.
			TaskRunDescriptor
					.removeTaskRuns((Iterable) unsavedReports, taskRunDescriptors);
		}
		TaskRunDescriptor.removeTaskRuns(set, taskRunDescriptors);
		for (final TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
			storage.deleteTemporaryRun(taskRunDescriptor);
		}
	}

	/**
	 * Drops all queued reports and resets the byte count under the queue lock, empties the set,
	 * then lets storage react under the instance lock also used by newId and close.
	 */
	void afterStorageReplaced() {
		synchronized (unsavedReports) {
			unsavedReports.clear();
			unsavedBytes.set(0);
		}
		set.clear();
		synchronized (this) {
			storage.afterStorageReplaced();
		}
	}

	/**
	 * Adds each report's own size to the shallow sizes, so the cost grows with the number of
	 * reports.
	 */
	public long getMemorySize() {
		long res = SHALLOW_MEMORY_SIZE;
		res += set.getShallowMemUsage();
		for (final Report report : set) res += report.getMemorySize();
		return res;
	}

	/**
	 * When none of the given task runs has a report, shows a multi-select list of all task run
	 * descriptors sorted by id and returns the reports of the chosen ones.
	 */
	private Report[] getAndAskReports(
			final TaskRunDescriptor[] taskRunDescriptors) {
		Report[] tmpReports = this.getReports(taskRunDescriptors);
		if (tmpReports.length == 0) {
			TaskRunDescriptor[] array = TaskRunDescriptor[].class
					.cast(ObjectArrayUtils.toArray(this.taskRunDescriptors,
							TaskRunDescriptor.class));
			Arrays.sort(array, (o1, o2) -> {
				return o1.getId().compareTo(o2.getId());
			});
			final TaskRunDescriptor[] taskRunDescriptors2 = TaskRunDescriptor[].class
					.cast(ListDialog.showListDialog(App.getMainWindow(),
							"Select TaskRuns", "Select TaskRun", "Cancel",
							"Select TaskRun(s)", array, null,
							ListSelectionModel.MULTIPLE_INTERVAL_SELECTION,
							TaskRunDescriptor.class));
			return this.getReports(taskRunDescriptors2);
		}
		return tmpReports;
	}

	/**
	 * Selection, and any dialog, happens on the calling thread; the bytes are then written
	 * unchanged on a new thread, so the method returns at once. Files are named
	 * taskRunId_moduleInstanceId_reportId.zip with invalid characters replaced by '_', and a
	 * failing report is logged and skipped.
	 */
	public void exportAllReportsAsZip(
			final TaskRunDescriptor[] taskRunDescriptors, final File outputDir)
			throws IOException {
		if (!outputDir.exists())
			throw new IOException("Directory already exists " + outputDir);
		if (!outputDir.isDirectory())
			throw new IOException("!outputDir.isDirectory()" + outputDir);

		final Report[] reports = getAndAskReports(taskRunDescriptors);

		final Thread thread = new Thread() {
			@Override
			public void run() {
				log.info(
						"Started writing " + reports.length + " zip-reports");
				int i = 0;
				for (final Report report : reports) {
					final String outputFilename = report.getTaskRunDescriptor()
							.getId() + '_' + report.getModuleInstanceId() + '_'
							+ report.getId() + ".zip";
					final File toFile = new File(outputDir,
							FileUtils.replaceInvalidFileNameChars(outputFilename, '_'));
					// try-with-resources closes the report stream even when the write fails.
					try (final InputStream source = new BufferedInputStream(
							report.createInputStream())) {
						FileUtils.writeBytes(toFile, source);
						log.info("Written " + i++ + ' ' + toFile);
					} catch (final DataStoreException | IOException e) {
						log.error("Could not write " + outputFilename + ' '
								+ e.getMessage(), e);
					}
				}
				log.info("Finished writing " + reports.length + " reports");
			}
		};
		thread.start();
	}

	/**
	 * Uses the same selection and naming, but reads each report as a zip and unzips its entries to
	 * a target named like the zip file.
	 */
	public void exportAndExtractAllReports(
			final TaskRunDescriptor[] taskRunDescriptors, final File outputDir)
			throws IOException {
		if (!outputDir.exists())
			throw new IOException("Directory already exists " + outputDir);
		if (!outputDir.isDirectory())
			throw new IOException("!outputDir.isDirectory()" + outputDir);

		final Report[] reports = getAndAskReports(taskRunDescriptors);

		final Thread thread = new Thread() {
			@Override
			public void run() {
				log.info("Started writing " + reports.length + " reports");
				for (final Report report : reports) {
					final String outputFilename = report.getTaskRunDescriptor()
							.getId() + '_' + report.getModuleInstanceId() + '_'
							+ report.getId() + ".zip";
					final File toFile = new File(outputDir,
							FileUtils.replaceInvalidFileNameChars(outputFilename, '_'));
					try (final ZipInputStream zipInputStream = new ZipInputStream(
							new BufferedInputStream(
									report.createInputStream()))) {
						ZipUtils.unzipFiles(zipInputStream, toFile);
					} catch (final DataStoreException | IOException e) {
						log.error("Could not write " + outputFilename + ' '
								+ e.getMessage(), e);
					}
				}
				log.info("Finished writing " + reports.length + " reports");
			}
		};
		thread.start();
	}

	/**
	 * Turns the reports of an IFD run into saved ones: each is read while the activity is flagged
	 * temporary, its bytes are re-queued as unsaved for the next flush, then the temporary run is
	 * deleted from storage.
	 */
	public void saveIfdRun(final TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
		final SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
		if (systemActivityDescriptor.getType() != SystemActivityType.IFD)
			throw new IllegalArgumentException("taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.IFD");

		final Report[] reports;
		// Each lookup, read and delete runs while the activity is flagged temporary; finally
		// restores the non-temporary flag even when the step throws.
		systemActivityDescriptor.setTemporary(true);
		try {
			reports = getReports(new TaskRunDescriptor[] {taskRunDescriptor});
		} finally {
			systemActivityDescriptor.setTemporary(false);
		}

		for (final Report report : reports) {
			// Only checked when assertions are enabled.
			assert report.getExpiryTime() != Long.MIN_VALUE;
			systemActivityDescriptor.setTemporary(true);
			try (final InputStream inputStream = report.createInputStream()) {
				report.setUnsavedBytes(IOUtils.readBytes(inputStream));
			} catch (IOException e) {
				throw new DataStoreException(e);
			} finally {
				systemActivityDescriptor.setTemporary(false);
			}
			// May flush earlier queued reports before queuing this one.
			addToUnsaved(report);
		}

		systemActivityDescriptor.setTemporary(true);
		try {
			storage.deleteTemporaryRun(taskRunDescriptor);
		} finally {
			systemActivityDescriptor.setTemporary(false);
		}
	}

	/**
	 * Synchronized on the instance, the same lock newId and afterStorageReplaced use.
	 */
	synchronized void close() throws DataStoreException {
		storage.close();
	}
}
