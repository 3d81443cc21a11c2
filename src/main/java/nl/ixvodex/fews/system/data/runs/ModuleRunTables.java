/*
 * Keeps the in-memory set of module run tables backed by a ModuleRunTablesStorage. refresh interns
 * tables scanned from storage, while add creates tables with unsaved blobs and queues them, and
 * queued tables are written in batches by flush. detectDeleted marks saved tables missing from
 * storage as deleted, and removeDeletedFromMemory later drops them from the set. Whether a table
 * is current is decided by the module run registry, with module instance runs as a fallback.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ModuleRunTables implements ExtendedIterable<ModuleRunTable>, CollectionMemorySizeProvider {

	private static final Clasz<ModuleRunTables> clasz = Clasz.get(ModuleRunTables.class);
	public static final Logger log = LogManager.getLogger();

	// unsaved tables are flushed when either of these is exceeded
	private static final int UNSAVED_ITEMS_THRESHOLD = 100;
	private static final long UNSAVED_BYTES_THRESHOLD = 2 * 1024 * 1024;

	private final TaskRunDescriptors taskRunDescriptors;
	private final ModuleRunDescriptors moduleRunDescriptors;
	/**
	 * The module instance runs of the local store, with their currents; null when only the module
	 * run registry is used.
	 */
	private final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors;
	private final ModuleRunTablesStorage storage;
	/**
	 * Serializes flushes so that two batches are not written at once.
	 */
	private final AutoLock writeLock = new AutoLock("moduleRunTableWrite");
	private final ConcurrentEntrySet<ModuleRunTable> set = new ConcurrentEntrySet<>(ModuleRunTable.clasz);
	private final ConcurrentLinkedQueue<ModuleRunTable> unsavedModuleRunTables = new ConcurrentLinkedQueue<>();
	/**
	 * Sum of the unsaved blob lengths of queued tables; flush lowers it only after storage accepts
	 * a batch.
	 */
	private final AtomicLong unsavedBytes = new AtomicLong(0);
	/**
	 * File ids handed out by add, counting up from 0 for each instance.
	 */
	private final AtomicInteger newId = new AtomicInteger(0);
	private final AutoLock detectDeletedLock = new AutoLock("detectDeleted");
	/**
	 * Set by detectDeleted and consumed by removeDeletedFromMemory, so that the set is walked only
	 * when something was marked deleted.
	 */
	private final AtomicBoolean deletionsPending = new AtomicBoolean(false);

	public ModuleRunTables(final ModuleRunTablesStorage storage, final ModuleRunDescriptors moduleRunDescriptors) {
		this(storage, moduleRunDescriptors, null);
	}

	/**
	 * The module run registry (moduleRunDescriptors) of this layer holds the module runs of this
	 * session only; the runs of the store and their currents are the module instance runs. A table
	 * whose module run the registry does not know is current when its module instance run is.
	 */
	public ModuleRunTables(final ModuleRunTablesStorage storage, final ModuleRunDescriptors moduleRunDescriptors,
						   final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors) {
		Arguments.require.notNull(storage).notNull(moduleRunDescriptors);
		this.storage = storage;
		this.taskRunDescriptors = moduleRunDescriptors.getTaskRunDescriptors();
		this.moduleRunDescriptors = moduleRunDescriptors;
		this.moduleInstanceRunDescriptors = moduleInstanceRunDescriptors;
	}

	/**
	 * Each scanned table marks its task run as locally available. When an equal table is already
	 * in the set and has been modified, the existing instance is updated in place, so the set
	 * keeps a single interned object per table.
	 */
	void refresh(long modificationTime, final boolean chronological) throws Exception {
		ModuleRunTable[] moduleRunTables = storage.continueScan(moduleRunDescriptors, modificationTime, chronological);
		set.ensureCapacity(moduleRunTables.length);
		for (ModuleRunTable moduleRunTable : moduleRunTables) {
			moduleRunTable.getTaskRunDescriptor().markModuleRunTableLocallyAvailable();
			ModuleRunTable old = set.intern(moduleRunTable);
			if (old != moduleRunTable && old.isModified(moduleRunTable)) old.updateWith(moduleRunTable);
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
	 * Requires a non-null descriptor and blob and rejects SSD activities. The run is registered
	 * first, then the table is created with the run time's default expiry, which the task run's
	 * expiry is extended to, and the next file id. The table is added to the set and then queued,
	 * which may first trigger a flush of the older tables.
	 */
	public ModuleRunTable add(final TaskRunDescriptor taskRunDescriptor,
							  final ModuleInstanceDescriptor moduleInstanceDescriptor,
							  final Ensemble ensemble, final byte[] unsavedBlob, final String internalModuleInstanceId) throws DataStoreException {
		Arguments.require.notNull(moduleInstanceDescriptor).notNull(unsavedBlob)
			.notSame(SystemActivityType.SSD, taskRunDescriptor.getSystemActivityDescriptor().getType());
		moduleRunDescriptors.addIfAbsent(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		// The store keeps the module instance runs (as for reports), so the run of the table is
		// known, and made current, in other sessions too.
		if (moduleInstanceRunDescriptors != null)
			moduleInstanceRunDescriptors.addIfAbsent(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		taskRunDescriptor.markModuleRunTableLocallyAvailable();
		final long expiryTime = taskRunDescriptor.getRunTime().getDefaultExpiryTime(true);
		taskRunDescriptor.extendExpiryTimeTo(expiryTime);
		ModuleRunTable moduleRunTable = new ModuleRunTable(taskRunDescriptor, moduleInstanceDescriptor, newId
				.getAndIncrement(), internalModuleInstanceId, expiryTime, storage, unsavedBlob);
		set.extend(moduleRunTable);
		addToUnsaved(moduleRunTable);
		return moduleRunTable;
	}

	/**
	 * Looks up by the combined hash of task run and file id, then matches both values.
	 */
	public
	@Nullable
	ModuleRunTable get(final TaskRunDescriptor taskRunDescriptor, final int fileId) {
		return set
			.get(ModuleRunTable.calculateHashCode(taskRunDescriptor, fileId), ModuleRunTable::getTaskRunDescriptor, taskRunDescriptor, ModuleRunTable::getFileId, fileId);
	}

	/**
	 * The flush happens before this table is queued, so the new table always waits for a later
	 * flush.
	 */
	private void addToUnsaved(ModuleRunTable moduleRunTable) throws DataStoreException {
		if (unsavedModuleRunTables.size() > UNSAVED_ITEMS_THRESHOLD || unsavedBytes.get() > UNSAVED_BYTES_THRESHOLD)
			flush();
		unsavedModuleRunTables.offer(moduleRunTable);
		unsavedBytes.addAndGet(moduleRunTable.getUnsavedBlob().length);
	}

	/**
	 * Returns early when nothing is queued, so the descriptor registries are not flushed either.
	 * When tables are queued, the run descriptors are flushed before the tables are written.
	 */
	public void flush() throws DataStoreException {
		if (unsavedModuleRunTables.isEmpty()) return;
		moduleRunDescriptors.flush();
		if (moduleInstanceRunDescriptors != null) moduleInstanceRunDescriptors.flush();
		// Flushes are serialized. unsavedBytes is reduced by the batch's bytes and tables are marked
		// saved only after storage.addAll returns. If it throws, the tables stay unsaved.
		writeLock.lock(() -> {
			RunUtils.flush(unsavedModuleRunTables, ModuleRunTable::getTaskRunDescriptor, ModuleRunTable.clasz
				, moduleRunTables -> {
					// The batch size is taken before addAll, so that exactly these bytes are
					// subtracted afterwards.
					long bytes = 0;
					for (ModuleRunTable moduleRunTable : moduleRunTables) bytes += moduleRunTable.getUnsavedBlob().length;
					storage.addAll(moduleRunTables);
					unsavedBytes.addAndGet(-bytes);
					ObjectArrayUtils.forEach(moduleRunTables, ModuleRunTable::markSaved);
				}
			);
		});
	}

	@Override
	public Iterator<ModuleRunTable> iterator() {
		return set.iterator();
	}

	/**
	 * Matches the task run descriptor by identity and sorts the result by the tables' natural
	 * order.
	 */
	public ModuleRunTable[] getModuleRunTables(TaskRunDescriptor taskRunDescriptor) {
		ModuleRunTable[] result = ModuleRunTable.clasz.newArrayFromWhere(set, mt -> mt.getTaskRunDescriptor() == taskRunDescriptor);
		Arrays.sort(result);
		return result;
	}

	public ModuleRunTable[] getCurrentModuleRunTables() {
		ModuleRunTable[] result = ModuleRunTable.clasz.newArrayFromWhere(set, this::isCurrent);
		Arrays.sort(result);
		return result;
	}

	/**
	 * The session registry decides when it knows the run. Only when it returns null and module
	 * instance runs exist does the instance run's current flag decide. A table unknown to both is
	 * not current.
	 */
	private boolean isCurrent(ModuleRunTable x) {
		ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptors
			.getByInternModuleInstanceIdOrPrefixedGroupId(x.getTaskRunDescriptor(), x.getModuleInstanceId(), null);
		if (moduleRunDescriptor == null && moduleInstanceRunDescriptors != null) {
			ModuleInstanceRunDescriptor moduleInstanceRunDescriptor = moduleInstanceRunDescriptors
				.getByModuleInstanceIdOrPrefixedGroupId(x.getTaskRunDescriptor(), x.getModuleInstanceId(), null);
			return moduleInstanceRunDescriptor != null && moduleInstanceRunDescriptor.isCurrent();
		}
		return moduleRunDescriptor != null && moduleRunDescriptor.isCurrent();
	}

	@Override
	public long getMemorySize() {
		// Sums the shallow size of this object and the set with the memory size of every table.
		long result = clasz.getShallowMemorySize() + set.getShallowMemUsage();
		for (final ModuleRunTable item : set)
			result += item.getMemorySize();
		return result;
	}

	/**
	 * Only for IFD runs. The temporary flag is raised around each storage access and always
	 * cleared in finally. Tables already queued are skipped; the others have their stored bytes
	 * read back as unsaved bytes and are queued again. The temporary copy is deleted from storage
	 * only after every table has been re-queued.
	 */
	public void saveIfdRun(final TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
		Arguments.require.notNullAndNotNone(taskRunDescriptor).same(SystemActivityType.IFD, taskRunDescriptor.getSystemActivityDescriptor().getType());
		SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
		systemActivityDescriptor.setTemporary(true);
		ModuleRunTable[] moduleRunTables;
		try {
			moduleRunTables = getModuleRunTables(taskRunDescriptor);
		} finally {
			systemActivityDescriptor.setTemporary(false);
		}
		for (ModuleRunTable moduleRunTable : moduleRunTables) {
			if (unsavedModuleRunTables.contains(moduleRunTable)) continue;
			systemActivityDescriptor.setTemporary(true);
			try {
				moduleRunTable.consume(is -> moduleRunTable.setUnsavedBytes(is.readAllBytes()));
			} catch (Exception e) {
				throw DataStoreException.convert(e);
			} finally {
				systemActivityDescriptor.setTemporary(false);
			}
			addToUnsaved(moduleRunTable);
		}
		systemActivityDescriptor.setTemporary(true);
		try {
			storage.deleteTemporaryRun(taskRunDescriptor);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		} finally {
			systemActivityDescriptor.setTemporary(false);
		}
	}

	/**
	 * Runs in three phases under its own lock. Saved tables of non-temporary runs are first marked
	 * unavailable; storage then marks every table it still finds as available. Whatever is still
	 * unavailable, outside temporary runs, is marked deleted. The return value is the storage
	 * scan's success flag.
	 */
	public boolean detectDeleted(boolean performFullScan, boolean midnight) throws Exception {
		try (AutoLock ignored = detectDeletedLock.lock()) {

			// pre-mark all saved as unavailable
			CollectionUtils.forEachWhere(set, item -> item.isSaved() && !item.getTaskRunDescriptor()
					.getSystemActivityDescriptor().isTemporary(),
				ModuleRunTable::markUnavailable);

			boolean success = storage.forEach(this, taskRunDescriptors, ModuleRunTable::markAvailable
				, performFullScan, midnight);

			// When forEachWhere reports true, deletionsPending is set so that the next
			// removeDeletedFromMemory call walks the set.
			if (CollectionUtils.forEachWhere(this, item -> !item.isAvailable() && !item.getTaskRunDescriptor()
					.getSystemActivityDescriptor().isTemporary(),
				ModuleRunTable::markDeleted)) {
				deletionsPending.set(true);
			}
			return success;
		}
	}

	void removeDeletedFromMemory() {
		// Clears the flag atomically, so concurrent callers do not both walk the set.
		if (!deletionsPending.getAndSet(false)) return;
		for (Iterator<ModuleRunTable> it = iterator(); it.hasNext(); ) {
			ModuleRunTable moduleRunTable = it.next();
			if (!moduleRunTable.isDeleted()) continue;
			it.remove();
		}
	}

	/**
	 * Every run must be temporary. Its tables leave the queue, under the queue's monitor, and the
	 * set before storage is touched. The first storage failure is converted and stops the loop, so
	 * later runs are left in storage.
	 */
	public void deleteTemporaryRuns(TaskRunDescriptorSelection taskRunDescriptors) throws DataStoreException {
		Arguments.require.notNull(taskRunDescriptors).isTrueForEach(TaskRunDescriptor::isTemporary, taskRunDescriptors);
		synchronized (unsavedModuleRunTables) {
			TaskRunDescriptor.removeTaskRuns(unsavedModuleRunTables, taskRunDescriptors);
		}
		TaskRunDescriptor.removeTaskRuns(set, taskRunDescriptors);
		for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
			try {
				storage.deleteTemporaryRun(taskRunDescriptor);
			} catch (Exception e) {
				throw DataStoreException.convert(e);
			}
		}
	}

	public Clasz<ModuleRunTable> getElementClasz() {
		return ModuleRunTable.clasz;
	}

	/**
	 * Updates the stored expiry only; any storage exception is converted to DataStoreException.
	 */
	public void updateExpiryTime(final TaskRunDescriptor taskRunDescriptor, final long expiryTime) throws DataStoreException {
		try {
			storage.updateExpiryTime(taskRunDescriptor, expiryTime);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}
}
