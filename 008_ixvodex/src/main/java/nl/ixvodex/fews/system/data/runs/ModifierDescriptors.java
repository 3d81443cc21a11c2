/*
 * Keeps an in-memory, concurrently readable set of modifier descriptors in step with a
 * ModifierDescriptorsStorage and tells registered listeners when descriptors change. New
 * descriptors are written to storage first and then added to memory. refresh merges scanned rows
 * into existing instances and links each descriptor to the one it replaces. Deletion takes two
 * steps: delete or detectDeleted marks descriptors and raises a pending flag, and
 * removeDeletedFromMemory later drops them from the set and fires one event. Id allocation keeps a
 * shared counter guarded by the object's monitor.
 */
package nl.ixvodex.fews.system.data.runs;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.TextUtils;

public final class ModifierDescriptors implements ExtendedIterable<ModifierDescriptor>, CollectionMemorySizeProvider {

	/**
	 * Class metadata whose shallow size is the starting point of getMemorySize.
	 */
	public static final Clasz<ModifierDescriptors> clasz = Clasz.get(ModifierDescriptors.class);

	private final ModifierDescriptorsStorage storage;
	private final SystemActivityDescriptors systemActivityDescriptors;
	private final WhatIfScenarioDescriptors whatIfScenarioDescriptors;

	/**
	 * Each entry is keyed by its system activity descriptor and modifier id; get finds it by
	 * hashing those two values.
	 */
	private final ConcurrentEntrySet<ModifierDescriptor> set = new ConcurrentEntrySet<>();

	/**
	 * Next id to hand out and the activity it was last computed for; only the synchronized
	 * createId reads or writes these.
	 */
	private int newIntId = 0;
	private SystemActivityDescriptor newIntIdSystemActivityDescriptor = null;

	/**
	 * Added to the current time when a caller passes Long.MIN_VALUE as the expiry span.
	 */
	private final long defaultExpiryTimeSpanMillis;


	private final Listeners<ModifierDescriptor[]> changeListeners;

	/**
	 * Serializes detectDeleted, because its unavailable-then-available marking would be mixed up
	 * by two scans running at once.
	 */
	private final AutoLock detectDeletedLock = new AutoLock();
	/**
	 * Set by delete and detectDeleted, and cleared atomically by removeDeletedFromMemory so that
	 * only one caller does the removal pass.
	 */
	private final AtomicBoolean deletionsPending = new AtomicBoolean(false);
	/**
	 * Lets refresh run its whole-set linking pass only once, on the first call.
	 */
	private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);

	public ModifierDescriptors(final ModifierDescriptorsStorage storage,
							   final SystemActivityDescriptors systemActivityDescriptors,
							   final WhatIfScenarioDescriptors whatIfScenarioDescriptors,
							   final long defaultExpiryTimeSpanMillis,
							   final ListenersFactory factory) {

		Arguments.require
				.notNull(storage)
				.notNull(systemActivityDescriptors)
				.notNull(whatIfScenarioDescriptors);

		this.storage = storage;
		this.systemActivityDescriptors = systemActivityDescriptors;
		this.whatIfScenarioDescriptors = whatIfScenarioDescriptors;
		this.defaultExpiryTimeSpanMillis = defaultExpiryTimeSpanMillis;

		this.changeListeners = factory.get();
	}

	void delete(final ModifierDescriptor[] descriptors) throws Exception {
		// An empty array returns before the argument checks and touches neither memory nor
		// storage.
		if (descriptors.length == 0)
			return;

		Arguments.require
				.notNullAndNotSameForEach(ModifierDescriptor.NONE, descriptors)
				.notForEach(ModifierDescriptor::isTemplate, descriptors);

		// Descriptors leave memory before the storage delete, so if that delete throws they are
		// already gone from the set.
		for (final ModifierDescriptor descriptor : descriptors) {
			descriptor.markDeleted();
			this.set.remove(descriptor);
		}

		this.deletionsPending.set(true);

		this.storage.delete(descriptors);
	}

	RowIdSet getGlobalRowIds(final ModifierDescriptor[] descriptors) throws SQLException {
		return storage.getGlobalRowIds(descriptors);
	}

	public ModifierDescriptor[] getModifiers(final String userId,
											 final ModifierType type,
											 final boolean enabledOnly) {

		// Null userId or null type means that filter is not applied.
		return toArrayWhere(modifier ->	applies(modifier, userId, type, enabledOnly));
	}

	private static boolean applies(final ModifierDescriptor descriptor,
								   final String userId,
								   final ModifierType type,
								   final boolean enabledOnly) {

		// Invisible descriptors, templates and any synch level other than 5 are rejected before
		// the user, enabled and type filters run.
		if (!descriptor.isVisible())
			return false;

		if (descriptor.isTemplate())
			return false;

		if (descriptor.getSynchLevel() != 5)
			return false;

		if (userId != null && !TextUtils.equals(userId, descriptor.getUserId()))
			return false;

		if (enabledOnly && !descriptor.isEnabled())
			return false;

		return type == null || TextUtils.equals(type.getId(), descriptor.getModType());
	}

	public ModifierDescriptor[] getBySynchLevel(final int synchLevel) {
		return toArrayWhere(descriptor -> descriptor.getSynchLevel() == synchLevel);
	}

	void refresh(final long since, boolean fullScan) throws Exception {
		// continueScan returns the rows seen since the given point, and fullScan is passed
		// through; ensureCapacity sizes the set up front for all of them.
		final ModifierDescriptor[] descriptors = storage.continueScan(systemActivityDescriptors, whatIfScenarioDescriptors, since, fullScan);

		this.set.ensureCapacity(descriptors.length);

		boolean changed = false;
		for (final ModifierDescriptor descriptor : descriptors) {
			// intern returns the instance already in memory, or the argument itself when it was
			// new; the identity test below relies on this.
			final ModifierDescriptor existing = this.set.intern(descriptor);
			// Linking runs before the merge, but get only finds a previous descriptor that is
			// already interned, so one later in this batch is not linked here.
			hidePreviousOriginatingCommitted(existing);
			if (existing == descriptor) {
				changed = true;
			} else {
				// Scanned values are copied onto the existing instance, so references held
				// elsewhere see the update.
				if (descriptor.getExpiryTime() != existing.getExpiryTime()) {
					existing.setExpiryTime(descriptor.getExpiryTime());
					changed = true;
				}
				if (descriptor.getSynchLevel() == 5 && existing.getSynchLevel() == 98) {
					ModifierDescriptor.setSynchLevel(new ModifierDescriptor[]{existing}, 5);
					changed = true;
				}
				if (!descriptor.isVisible() && existing.isVisible()) {
					ModifierDescriptor.setVisible(new ModifierDescriptor[] { existing }, false);
					changed = true;
				}
				// An invisible scanned row at synch level 5 also lifts an existing descriptor that
				// has a replacement to level 5, even when its level was not 98.
				if (!descriptor.isVisible()
						&& descriptor.getSynchLevel() == 5
						&& existing.getReplacedByModifierDescriptor() != null) {

					ModifierDescriptor.setSynchLevel(new ModifierDescriptor[] { existing }, 5);
					changed = true;
				}
			}
		}

		// on the first scan, link previous modifiers for all descriptors in memory
		if (!this.initialScanPerformed.getAndSet(true)) {
			// This pass over every descriptor in memory links predecessors that were missed
			// because they arrived later in the same batch.
			forEach(this::hidePreviousOriginatingCommitted);
		}

		// When anything changed, listeners get the whole scanned array, not just the descriptors
		// that changed.
		if (changed)
			this.changeListeners.fire(descriptors);
	}

	public int size() {
		return set.size();
	}

	public int getMaxElementsPerBucket() {
		return set.getMaxElementsPerBucket();
	}

	public Iterator<ModifierDescriptor> iterator() {
		return set.iterator();
	}

	public ModifierDescriptor get(final SystemActivityDescriptor systemActivityDescriptor,
								  final int modifierId) {
		return set.get(
				ModifierDescriptor.calculateHashCode(systemActivityDescriptor, modifierId),
				ModifierDescriptor::getSystemActivityDescriptor, systemActivityDescriptor,
				ModifierDescriptor::getModifierId, modifierId);
	}

	public ModifierDescriptor add(final SystemActivityDescriptor systemActivityDescriptor,
								  final int version,
								  final ModifierDescriptor template,
								  final long expiryTimeSpanMillis) throws DataStoreException {

		// The template must be a real template with a set valid time; that time is either
		// Long.MAX_VALUE or inside the storage's supported period.
		Arguments.require
				.notNullAndNotSame(SystemActivityDescriptor.NONE, systemActivityDescriptor)
				.notNullAndNotSame(ModifierDescriptor.NONE, template)
				.isTrue(ModifierDescriptor::isTemplate, template)
				.notEquals(Long.MIN_VALUE, template.getValidTime())
				.isTrue(template.getValidTime() == Long.MAX_VALUE || this.storage.getSupportedTimeStampPeriod().contains(template.getValidTime()));

		return privateAdd(systemActivityDescriptor, createId(systemActivityDescriptor), version, template, expiryTimeSpanMillis);
	}

	public ModifierDescriptor addArchivedIfAbsent(final String systemActivityId,
												  final int modifierId,
												  final int version,
												  final ModifierDescriptor template,
												  final long expiryTiemSpanMillis) throws DataStoreException {

		Arguments.require
				.notNullAndNotEmpty(systemActivityId)
				.notNullAndNotSame(ModifierDescriptor.NONE, template)
				.isTrue(ModifierDescriptor::isTemplate, template)
				.notEquals(Long.MIN_VALUE, template.getValidTime())
				.isTrue(template.getValidTime() == Long.MAX_VALUE || this.storage.getSupportedTimeStampPeriod().contains(template.getValidTime()));

		// An existing descriptor for this activity and id is returned as is, so repeated calls add
		// nothing.
		SystemActivityDescriptor systemActivityDescriptor = this.systemActivityDescriptors.get(systemActivityId);
		if (systemActivityDescriptor != null) {
			final ModifierDescriptor descriptor = get(systemActivityDescriptor, modifierId);
			if (descriptor != null) {
				return descriptor;
			}
		}

		if (systemActivityDescriptor == null) {

			// An unknown activity is created as an archived SO activity before the descriptor is
			// added.
			systemActivityDescriptor = this.systemActivityDescriptors
					.privateAddArchivedIfAbsent(systemActivityId, SystemActivityType.SO);
		}

		return privateAdd(systemActivityDescriptor, modifierId, version, template, expiryTiemSpanMillis);
	}

	private ModifierDescriptor privateAdd(final SystemActivityDescriptor systemActivityDescriptor,
										  final int modifierId,
										  final int version,
										  final ModifierDescriptor template,
										  final long expiryTimeSpanMillis) throws DataStoreException {

		final long currentTimeMillis = System.currentTimeMillis();

		final long expiryTime;
		// Example: with now = 1000 and a default span of 500, passing Long.MIN_VALUE gives an
		// expiry of 1500, while passing 200 gives 1200.
		if (expiryTimeSpanMillis == Long.MIN_VALUE)
			expiryTime = currentTimeMillis + defaultExpiryTimeSpanMillis;
		else
			expiryTime = currentTimeMillis + expiryTimeSpanMillis;

		final ModifierDescriptor modifier = new ModifierDescriptor(
				systemActivityDescriptor,
				modifierId,
				version,
				expiryTime,
				template);

		try {
			// The descriptor is written to storage before it joins memory, so a failed write
			// leaves the set and listeners untouched.
			this.storage.addAll(new ModifierDescriptor[] { modifier });
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}

		this.set.extend(modifier);
		this.changeListeners.fire(new ModifierDescriptor[] { modifier });

		return modifier;
	}

	/**
	 * Repeated calls for the same activity just increment the counter. A different activity raises
	 * the counter past its highest id in memory; it is never reset. Example: counter 0 and ids 0
	 * and 3 in memory give 4, then 5.
	 */
	private synchronized int createId(SystemActivityDescriptor systemActivityDescriptor) {
		if (this.newIntIdSystemActivityDescriptor != null &&
				this.newIntIdSystemActivityDescriptor.equals(systemActivityDescriptor)) {
			return newIntId++;
		}
		this.newIntIdSystemActivityDescriptor = systemActivityDescriptor;
		for (ModifierDescriptor descriptor : this) {
			if (descriptor.getSystemActivityDescriptor().equals(systemActivityDescriptor)
					&& descriptor.getModifierId() >= newIntId ) {
				newIntId = descriptor.getModifierId() + 1;
			}
		}
		return newIntId++;
	}

	void updateVisible(final ModifierDescriptor[] descriptors, final boolean visible) throws DataStoreException {
		Arguments.require
				.notNullAndNotSameForEach(ModifierDescriptor.NONE, descriptors)
				.notForEach(ModifierDescriptor::isTemplate, descriptors);

		// Memory flags change before the storage write, so a write that throws leaves them changed
		// and fires no event.
		ModifierDescriptor.setVisible(descriptors, visible);

		try {
			this.storage.updateVisible(descriptors, visible);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}

		this.changeListeners.fire(descriptors);
	}

	void updateSynchLevel(final ModifierDescriptor[] descriptors, final int synchLevel) throws DataStoreException {
		Arguments.require
				.notNullAndNotSameForEach(ModifierDescriptor.NONE, descriptors)
				.notForEach(ModifierDescriptor::isTemplate, descriptors);

		ModifierDescriptor.setSynchLevel(descriptors, synchLevel);

		// update the storage in batches grouped by system activity descriptor
		try {
			// groupBy calls storage.updateAll once for each distinct system activity descriptor,
			// with that group's descriptors.
			ModifierDescriptor.clasz.groupBy(descriptors,ModifierDescriptor::getSystemActivityDescriptor, storage::updateAll);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}

		this.changeListeners.fire(descriptors);
	}

	public void addChangeListener(final Object listener, final Listener<ModifierDescriptor[]> method) {
		this.changeListeners.add(listener, method);
	}

	public void fireChangeEvent(final ModifierDescriptor[] regionDescriptors) {
		changeListeners.fire(regionDescriptors);
	}

	public long getMemorySize() {
		// Estimate: shallow sizes of this object and the set, plus each descriptor's own size,
		// plus a CompoundKey shallow size and a fixed 16 for each entry.
		long memorySize = clasz.getShallowMemorySize() + set.getShallowMemUsage();
		for (ModifierDescriptor descriptor : set)
			memorySize += descriptor.getMemorySize();

		return memorySize +
				CompoundKey.clasz.getShallowMemorySize() * set.size() +
				16 * set.size();
	}

	/**
	 * Synchronizes the availability of the ModifierDescriptors in memory with the storage.
	 *
	 * All descriptors in memory are first marked as unavailable, the descriptors found in storage are
	 * marked as available and the descriptors that remain unavailable are marked as deleted.
	 *
	 * @return the result of the storage scan
	 */
	public boolean detectDeleted(
			final boolean includeInvisible,
			final boolean includeTemplates) throws DataStoreException {

		// lockInterruptibly lets a waiting thread be interrupted; that exception goes through the
		// same DataStoreException conversion.
		try (final AutoLock lock = detectDeletedLock.lockInterruptibly()) {
			this.set.forEach(ModifierDescriptor::markUnavailable);
			// scan the complete storage and mark all encountered descriptors as available
			final boolean result = storage.forEach(
					this,
					systemActivityDescriptors,
					ModifierDescriptor::markAvailable,
					includeInvisible, includeTemplates);
			// Descriptors still unavailable after the scan were not found in storage, and they are
			// marked deleted but stay in memory until removeDeletedFromMemory.
			if (CollectionUtils.forEachNot(this, ModifierDescriptor::isAvailable, ModifierDescriptor::markDeleted)) {
				deletionsPending.set(true);
			}
			return result;

		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	boolean removeDeletedFromMemory() {
		// Returns false at once when no deletion has been flagged since the last call.
		if (!deletionsPending.getAndSet(false))
			return false;
		Set<ModifierDescriptor> deleted = new HashSet<>();
		boolean found = false;
		// The iterator's remove takes each deleted descriptor out of the set during the walk, and
		// the removed ones are collected for the event.
		for (final Iterator<ModifierDescriptor> iterator = this.iterator(); iterator.hasNext();) {
			final ModifierDescriptor descriptor = iterator.next();
			if (descriptor.isDeleted()) {
				deleted.add(descriptor);
				iterator.remove();
				found = true;
			}
		}
		if (!found) {
			return false;
		}
		changeListeners.fire(ModifierDescriptor.clasz.newArrayFrom(deleted));
		return true;
	}

	public boolean containsUncommitted() {
		// Linear scan that stops at the first uncommitted descriptor.
		for (final ModifierDescriptor descriptor : this) {
			if (!descriptor.isCommitted()) {
				return true;
			}
		}

		return false;
	}

	private void hidePreviousOriginatingCommitted(ModifierDescriptor descriptor) {
		// A previous id of -1 means no predecessor; a predecessor not in memory is also skipped.
		if (descriptor.getPreviousModifierId() == -1)
			return;
		final ModifierDescriptor previous = get(descriptor.getPreviousSystemActivityDescriptor(), descriptor.getPreviousModifierId());
		if (previous == null)
			return;

		// Links both ways: the predecessor records its replacement, which refresh tests through
		// getReplacedByModifierDescriptor.
		ModifierDescriptor.saveReplacedByModifierDescriptor(previous, descriptor);
		ModifierDescriptor.savePreviousModifier(descriptor, previous);
	}

	public Clasz<ModifierDescriptor> getElementClasz() {
		return ModifierDescriptor.clasz;
	}
}
