/*
 * Keeps module run tables in a concurrent in-memory set, filled from storage by refresh and by add
 * for newly produced tables. New tables go into an unsaved queue whose byte total is tracked;
 * flush writes module run descriptors first and then hands the queued tables to storage under a
 * write lock. detectDeleted marks saved tables unavailable, lets storage mark back the ones it
 * still holds, and flags the rest as deleted; removeDeletedFromMemory later drops them from the
 * set. Temporary IFD runs are copied into regular unsaved tables by saveIfdRun and discarded by
 * deleteTemporaryRuns.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static nl.ixvodex.fews.system.data.runs.ModuleRunTable.calculateHashCode;
import static nl.ixvodex.fews.system.data.runs.TaskRunDescriptor.removeTaskRuns;
import static nl.ixvodex.util.Arguments.require;

public final class ModuleRunTables implements ExtendedIterable<ModuleRunTable>, CollectionMemorySizeProvider {
	public static final Clasz<ModuleRunTables> clasz = Clasz.get(ModuleRunTables.class);
	public static final Logger log = LogManager.getLogger();

	private final TaskRunDescriptors taskRunDescriptors;
	private final ModuleRunDescriptors moduleRunDescriptors;
	private final ModuleRunTablesStorage storage;

	private final AutoLock writeLock = new AutoLock();
	private final ConcurrentEntrySet<ModuleRunTable> set = new ConcurrentEntrySet<>(ModuleRunTable.clasz);
	/**
	 * Tables added but not yet stored; unsavedBytes sums the lengths of their unsaved blobs and
	 * decides, together with the queue size, when addToUnsaved forces a flush.
	 */
	private final ConcurrentLinkedQueue<ModuleRunTable> unsavedModuleRunTables = new ConcurrentLinkedQueue<>();
	private final AtomicLong unsavedBytes = new AtomicLong(0);
	/**
	 * Source of file ids for tables created by add, handed out in order from 0 by this instance.
	 */
	private final AtomicInteger newId = new AtomicInteger(0);

	private final AutoLock detectDeletedLock = new AutoLock();
	/**
	 * Set by detectDeleted when at least one table was marked deleted, so removeDeletedFromMemory
	 * only walks the set when there is something to remove.
	 */
	private final AtomicBoolean deletionsPending = new AtomicBoolean(false);

	public ModuleRunTables(ModuleRunTablesStorage storage, ModuleRunDescriptors moduleRunDescriptors) {
		require.notNull(storage).notNull(moduleRunDescriptors);
		this.storage = storage;
		this.taskRunDescriptors = moduleRunDescriptors.getTaskRunDescriptors();
		this.moduleRunDescriptors = moduleRunDescriptors;
	}

	void refresh(long sinceTime, boolean supressDataStoreNotInitializedExceptions) throws Exception {
		// Scanned tables may already be in the set; intern keeps the instance already there, and
		// that instance is updated in place from the scanned copy only when isModified reports a
		// difference.
		ModuleRunTable[] moduleRunTables = storage.continueScan(moduleRunDescriptors, sinceTime, supressDataStoreNotInitializedExceptions);

		set.ensureCapacity(moduleRunTables.length);

		for (ModuleRunTable tmp : moduleRunTables) {
			tmp.getTaskRunDescriptor().markModuleRunTableLocallyAvailable();
			ModuleRunTable mrt = set.intern(tmp);
			if (mrt != tmp && mrt.isModified(tmp))
				mrt.updateWith(tmp);
		}
	}

	public int size() {
		return set.size();
	}

	public int getMaxElementsPerBucket() {
		return set.getMaxElementsPerBucket();
	}

	public ModuleRunTable add(
			TaskRunDescriptor taskRunDescriptor,
			ModuleInstanceDescriptor moduleInstanceDescriptor,
			Ensemble ensemble,
			byte[] blob,
			String baseName
	) throws DataStoreException {
		// Tables for SSD activities are rejected here; a null blob or module instance descriptor
		// fails before any state changes.
		require.notNull(moduleInstanceDescriptor).notNull(blob).notSame(SystemActivityType.SSD, taskRunDescriptor.getSystemActivityDescriptor().getType());

		// The module run descriptor is registered before the table exists, so the later flush,
		// which stores descriptors first, finds it.
		moduleRunDescriptors.addIfAbsent(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		taskRunDescriptor.markModuleRunTableLocallyAvailable();

		// The task run's expiry is extended to the table's default expiry, so the run does not
		// expire before the table it now owns.
		long expiryTime = taskRunDescriptor.getRunTime().getDefaultExpiryTime(true);
		taskRunDescriptor.extendExpiryTimeTo(expiryTime);

		ModuleRunTable moduleRunTable = new ModuleRunTable(taskRunDescriptor, moduleInstanceDescriptor, newId.getAndIncrement(), baseName, expiryTime, storage, blob);
		set.extend(moduleRunTable);
		addToUnsaved(moduleRunTable);
		return moduleRunTable;
	}

	public ModuleRunTable get(TaskRunDescriptor taskRunDescriptor, int fileId) {
		// Looks up by the same hash ModuleRunTable computes, then matches on both task run
		// descriptor and file id.
		return set.get(
				calculateHashCode(taskRunDescriptor, fileId),
				ModuleRunTable::getTaskRunDescriptor, taskRunDescriptor,
				ModuleRunTable::getFileId, fileId);
	}

	private void addToUnsaved(ModuleRunTable moduleRunTable) throws DataStoreException {
		// The flush happens before queueing, so the new table always starts the next batch; for
		// example, with 101 tables queued, the next add flushes all 101 and leaves only the new
		// one. The byte limit is 2 * 1024 * 1024 = 2,097,152 bytes.
		if (unsavedModuleRunTables.size() > 100 || unsavedBytes.get() > 2 * 1024 * 1024)
			flush();
		unsavedModuleRunTables.offer(moduleRunTable);
		unsavedBytes.addAndGet(moduleRunTable.getUnsavedBlob().length);
	}

	public void flush() throws DataStoreException {
		if (unsavedModuleRunTables.isEmpty())
			return;

		moduleRunDescriptors.flush(); // make sure module run descriptors are stored before module run tables

		writeLock.lockInterruptibly(() -> RunUtils.flush(
				unsavedModuleRunTables, ModuleRunTable::getTaskRunDescriptor, ModuleRunTable.clasz,
				moduleRunTables -> {
					storage.addAll(moduleRunTables);
					unsavedBytes.set(0);
					ObjectArrayUtils.forEach(moduleRunTables, ModuleRunTable::markSaved);
				}));
	}

	@Override
	public Iterator<ModuleRunTable> iterator() {
		return set.iterator();
	}

	public ModuleRunTable[] getModuleRunTables(final TaskRunDescriptor taskRunDescriptor) {
		// Matches by reference, so only tables holding this exact descriptor instance are
		// returned, in the tables' natural order.
		ModuleRunTable[] result = toArrayWhere(mrt -> mrt.getTaskRunDescriptor() == taskRunDescriptor);
		Arrays.sort(result);
		return result;
	}

	public ModuleRunTable[] getCurrentModuleRunTables() {
		ModuleRunTable[] result = toArrayWhere(this::isCurrent);
		Arrays.sort(result);
		return result;
	}

	private boolean isCurrent(ModuleRunTable input) {
		// A table with no matching module run descriptor counts as not current.
		ModuleRunDescriptor descriptor = moduleRunDescriptors.getByInternModuleInstanceIdOrPrefixedGroupId(input.getTaskRunDescriptor(), input.getModuleInstanceId(), null);
		return descriptor != null && descriptor.isCurrent();
	}

	@Override
	public long getMemorySize() {
		// Shallow sizes of this object and the set, plus each table's own reported size.
		long result = clasz.getShallowMemorySize() + set.getShallowMemUsage();
		for (ModuleRunTable moduleRunTable : set) {
			result += moduleRunTable.getMemorySize();
		}
		return result;
	}


	// TODO why here??
	public void saveIfdRun(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
		require.notNullAndNotNone(taskRunDescriptor).same(SystemActivityType.IFD, taskRunDescriptor.getSystemActivityDescriptor().getType());

		SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();

		// The temporary flag is set only while reading the temporary data and cleared in finally,
		// so an exception never leaves the activity marked temporary.
		systemActivityDescriptor.setTemporary(true);
		ModuleRunTable[] moduleRunTables;
		try {
			moduleRunTables = getModuleRunTables(taskRunDescriptor);
		} finally {
			systemActivityDescriptor.setTemporary(false);
		}
		for (ModuleRunTable moduleRunTable : moduleRunTables) {
			systemActivityDescriptor.setTemporary(true);
			try {
				moduleRunTable.consume(
						(InputStream inputStream) -> moduleRunTable.setUnsavedBytes(IOUtils.readBytes(inputStream)));
			} catch (Exception e) {
				throw DataStoreException.convert(e);
			} finally {
				systemActivityDescriptor.setTemporary(false);
			}
			// Queued while the flag is off, so the copied table is saved as part of the regular
			// run.
			addToUnsaved(moduleRunTable);
		}

		// delete temporary data
		systemActivityDescriptor.setTemporary(true);
		try {
			// Removed only after every table's bytes have been copied into unsaved tables.
			storage.deleteTemporaryRun(taskRunDescriptor);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		} finally {
			systemActivityDescriptor.setTemporary(false);
		}
	}

	public boolean detectDeleted(boolean all, boolean mayScanVolatileTaskRuns) throws Exception {
		// The lock stops two detections from interleaving their unavailable and available marks.
		try (AutoLock ctx = detectDeletedLock.lockInterruptibly()) {
			CollectionUtils.forEachWhere(
					set,
					mrt -> mrt.isSaved() && !mrt.getTaskRunDescriptor().getSystemActivityDescriptor().isTemporary(),
					ModuleRunTable::markUnavailable);

			// Storage marks each table it still holds as available again; its boolean result is
			// returned to the caller unchanged.
			boolean result = storage.forEach(this, taskRunDescriptors, ModuleRunTable::markAvailable, all, mayScanVolatileTaskRuns);

			// Tables still unavailable, except those of temporary runs, are marked deleted but
			// stay in memory until removeDeletedFromMemory.
			if (CollectionUtils.forEachWhere(this, mrt -> !mrt.isAvailable() && !mrt.getTaskRunDescriptor().isTemporary(), ModuleRunTable::markDeleted))
				deletionsPending.set(true);

			return result;
		}
	}

	void removeDeletedFromMemory() {
		// getAndSet clears the flag, so each detection that found deletions triggers at most one
		// removal pass.
		if (!deletionsPending.getAndSet(false))
			return;

		Iterator<ModuleRunTable> it = iterator();
		while (it.hasNext()) {
			ModuleRunTable moduleRunTable = it.next();
			if (!moduleRunTable.isDeleted())
				continue;

			it.remove();
		}
	}

	public void deleteTemporaryRuns(TaskRunDescriptorSelection taskRunDescriptors) throws DataStoreException {
		// Every selected run must be temporary, otherwise nothing is removed.
		require.notNull(taskRunDescriptors).isTrueForEach(TaskRunDescriptor::isTemporary, taskRunDescriptors);

		synchronized (unsavedModuleRunTables) {
			removeTaskRuns(unsavedModuleRunTables, taskRunDescriptors);
		}
		// Tables are removed from the unsaved queue and the in-memory set before storage deletes
		// their data.
		removeTaskRuns(set, taskRunDescriptors);

		for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
			try {
				storage.deleteTemporaryRun(taskRunDescriptor);
			} catch (Exception e) {
				throw DataStoreException.convert(e);
			}
		}
	}

	@Override
	public Clasz<ModuleRunTable> getElementClasz() {
		return ModuleRunTable.clasz;
	}

	public void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long expiryTime) throws DataStoreException {
		try {
			// Any failure from storage is rethrown as a DataStoreException.
			storage.updateExpiryTime(taskRunDescriptor, expiryTime);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}
}
