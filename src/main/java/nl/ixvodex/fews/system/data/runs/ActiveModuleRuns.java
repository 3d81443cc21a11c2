/*
 * Tracks the current run for each module run id in two concurrent maps: a main map, and a map of
 * temporary local currents that take precedence over the main map on lookup. put decides from
 * approved times and three flags whether a run replaces the main entry. putTemporaryLocalCurrent
 * adds an overlay, and the rollback methods drain overlays and return them. equals and hashCode
 * look at the main map only, while duplicate copies both maps. getLatest picks a winner among the
 * overlays and reads the main map only when none is chosen.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Duplicable;
import nl.ixvodex.util.FastEquals;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.function.Consumer;

public final class ActiveModuleRuns implements Duplicable<ActiveModuleRuns>, FastEquals<ActiveModuleRuns> {
	/**
	 * Main id-to-run map; it is the only map that equals, hashCode and forEachNonTemporaryCurrent
	 * read.
	 */
	private final ConcurrentMap<CharSequence, ModuleRunDescriptor> map = new ConcurrentHashMap<>();
	/**
	 * Overlay runs keyed by the same ids; get, isActive, toArray and getLatest prefer them over
	 * the main map.
	 */
	private final ConcurrentMap<CharSequence, ModuleRunDescriptor> temporaryLocalCurrentsMap = new ConcurrentHashMap<>();

	public ActiveModuleRuns() {
	}

	public ActiveModuleRuns(final ModuleRunDescriptor[] activeModuleRuns) {
		for (ModuleRunDescriptor activeModuleRun : activeModuleRuns) {
			CollectionUtils.extend(map, activeModuleRun.getId(), activeModuleRun);
		}
	}

    /**
     * Rejects a null or NONE module instance and a null ensemble, builds the decorated id and
     * looks it up through get(CharSequence).
     */
    public ModuleRunDescriptor get(final ModuleInstanceDescriptor moduleInstance, final Ensemble ensemble) {
		Arguments.require.notNullAndNotNone(moduleInstance).notNull(ensemble);
		return get(ModuleInstanceIdDecorationUtils.createId(moduleInstance, ensemble));
	}

	ModuleRunDescriptor get(final CharSequence activeModuleRunId) {
		Arguments.require.notNull(activeModuleRunId);
		// The overlay is checked first; if neither map has the id, NONE is returned instead of
		// null.
		final ModuleRunDescriptor temporaryLocalModuleRunDescriptor = temporaryLocalCurrentsMap.get(activeModuleRunId);
		if (temporaryLocalModuleRunDescriptor != null) {
			return temporaryLocalModuleRunDescriptor;
		}
		return map.getOrDefault(activeModuleRunId, ModuleRunDescriptor.NONE);
	}

	/**
	 * Looks in the main map only, so overlays are skipped.
	 */
	ModuleRunDescriptor getIgnoreLocalRuns(final CharSequence activeModuleRunId) {
		return map.getOrDefault(activeModuleRunId, ModuleRunDescriptor.NONE);
	}

	/**
	 * @return <code>true</code> if active module run is replaced or added,
	 * <code>false</code> otherwise
	 */
	public boolean put(final ModuleRunDescriptor moduleRunDescriptor, final boolean removeFromTemporaries, final boolean ignoreNonArchivedModuleRun,
					   final boolean ignoreIfExists) {
		// Checked only when the JVM runs with assertions on.
		assert !moduleRunDescriptor.getTaskRunDescriptor().isDeleted();
		final long approvedTime = moduleRunDescriptor.getApprovedTime();
		// With ignoreNonArchivedModuleRun set, a run whose approved time is Long.MIN_VALUE is
		// refused before anything changes, and any overlay for its id stays.
		if (ignoreNonArchivedModuleRun && approvedTime == Long.MIN_VALUE) {
			return false;
		}
		final CharSequence activeModuleRunId = moduleRunDescriptor.getId();
		// Done before the existing-entry checks, so the overlay is dropped even when put then
		// returns false, for example under ignoreIfExists.
		if (removeFromTemporaries) {
			temporaryLocalCurrentsMap.remove(activeModuleRunId);
		}

		final ModuleRunDescriptor existingModuleRunDescriptor = map.get(activeModuleRunId);
		if (existingModuleRunDescriptor != null) {
			if (ignoreIfExists) {
				return false;
			}
			// Putting the very same instance again changes nothing.
			if (existingModuleRunDescriptor == moduleRunDescriptor) {
				return false;
			}
			// Example: existing approved at 2000, new at 1000 with the flag set gives false; an
			// equal time of 2000 passes and replaces.
			if (ignoreNonArchivedModuleRun && approvedTime < existingModuleRunDescriptor.getApprovedTime()) {
				return false;
			}
		}
		CollectionUtils.replace(map, activeModuleRunId, moduleRunDescriptor);
		return true;
	}

	void removeNonTemporary() {
		// Clears the main map only; overlays are kept.
		map.clear();
	}

	void putTemporaryLocalCurrent(final ModuleRunDescriptor moduleRunDescriptor) {
		// Overlays any earlier temporary run under the same id.
		CollectionUtils.replace(temporaryLocalCurrentsMap, moduleRunDescriptor.getId(), moduleRunDescriptor);
	}

	boolean isOverruledByTemporaryLocalCurrent(final CharSequence activeModuleRunId) {
		return temporaryLocalCurrentsMap.containsKey(activeModuleRunId);
	}

	ModuleRunDescriptor[] rollbackTemporaryLocalCurrents() {
		// Takes a snapshot of the overlays and then empties the map, so the returned runs are the
		// ones that stopped shadowing the main map.
		final ModuleRunDescriptor[] moduleRunDescriptors = ModuleRunDescriptor.clasz.newArrayFrom(temporaryLocalCurrentsMap.values());
		temporaryLocalCurrentsMap.clear();
		return moduleRunDescriptors;
	}

	ModuleRunDescriptor[] rollbackTemporaryLocalCurrents(TaskRunDescriptorSelection selection) {
		// Returns early without building anything when there are no overlays.
		if (temporaryLocalCurrentsMap.isEmpty()) {
			return ModuleRunDescriptor.clasz.emptyArray();
		}
		ArrayBuilder<ModuleRunDescriptor> builder = ModuleRunDescriptor.clasz.newArrayBuilder();
		Iterator<Map.Entry<CharSequence, ModuleRunDescriptor>> iterator = temporaryLocalCurrentsMap.entrySet().iterator();
		while (iterator.hasNext()) {
			ModuleRunDescriptor moduleRunDescriptor = iterator.next().getValue();
			// Only overlays whose task run is in the selection are returned and removed; the rest
			// stay in force.
			if (selection.contains(moduleRunDescriptor.getTaskRunDescriptor())) {
				builder.add(moduleRunDescriptor);
				iterator.remove();
			}
		}
		return builder.build();
	}

	@Override
	public boolean equals(final @Nullable Object o) {
		return o instanceof ActiveModuleRuns && fastEquals((ActiveModuleRuns) o);
	}

	@Override
	public boolean fastEquals(final @Nullable ActiveModuleRuns o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		// Unequal hashes reject quickly; overlays are never compared, so instances that differ
		// only in overlays are equal.
		if (this.hashCode() != o.hashCode()) {
			return false;
		}
		return map.equals(o.map);
	}

	@Override
	public int hashCode() {
		return map.hashCode();
	}

	@Override
	public ActiveModuleRuns duplicate() {
		ActiveModuleRuns activeModuleRuns = new ActiveModuleRuns();
		// Copies references, so both instances share the same descriptor objects.
		activeModuleRuns.map.putAll(map);
		activeModuleRuns.temporaryLocalCurrentsMap.putAll(temporaryLocalCurrentsMap);
		return activeModuleRuns;
	}

	public ModuleRunDescriptor[] toArray() {
		if (temporaryLocalCurrentsMap.isEmpty()) {
			return ModuleRunDescriptor.clasz.newArrayFrom(map.values());
		} else {
			// Overlays are put second so they win for a shared id: main {a→r1, b→r2} with overlay
			// {a→r3} yields r3 and r2.
			HashMap<CharSequence, ModuleRunDescriptor> moduleRunDescriptors = new HashMap<>(map.size());
			moduleRunDescriptors.putAll(map);
			moduleRunDescriptors.putAll(temporaryLocalCurrentsMap);
			return ModuleRunDescriptor.clasz.newArrayFrom(moduleRunDescriptors.values());
		}
	}

	public <E extends Throwable> void forEachNonTemporaryCurrent(final Consumer<ModuleRunDescriptor, E> consumer) throws E {
		for (final ModuleRunDescriptor activeModuleRun : map.values()) {
			consumer.accept(activeModuleRun);
		}
	}

	/**
	 * Unlike toArray, shadowed runs are kept: an id in both maps appears twice, with main-map
	 * entries first.
	 */
	ModuleRunDescriptor[] getLocalAndCentralCurrentRuns() {
		ModuleRunDescriptor[] globalModuleDescriptors = ModuleRunDescriptor.clasz.newArrayFrom(map.values());
		ModuleRunDescriptor[] localModuleDescriptors = ModuleRunDescriptor.clasz.newArrayFrom(temporaryLocalCurrentsMap.values());
		ModuleRunDescriptor[] moduleDescriptors = ModuleRunDescriptor.clasz.newArray(globalModuleDescriptors.length + localModuleDescriptors.length);
		ObjectArrayUtils.arraycopy(globalModuleDescriptors, 0, moduleDescriptors, 0, globalModuleDescriptors.length);
		ObjectArrayUtils.arraycopy(localModuleDescriptors, 0, moduleDescriptors, globalModuleDescriptors.length, localModuleDescriptors.length);
		return moduleDescriptors;
	}

	public @Nullable ModuleRunDescriptor getLatest(
			final WorkflowDescriptor moduleLastActiveInWorkflow,
			final Properties preferredTaskRuns,
            final RegionModuleInstanceDescriptors descriptors,
            final ModuleInstanceDescriptors moduleInstanceDescriptors
	) {
		ModuleRunDescriptor latest = null;
		// A candidate becomes latest whenever verifyTaskRunDescriptor accepts it against the
		// current latest, which is null for the first candidate.
		for (ModuleRunDescriptor candidate : temporaryLocalCurrentsMap.values()) {
			if (TaskRunDescriptorFinder.verifyTaskRunDescriptor(
					candidate.getTaskRunDescriptor(),
					latest != null ? latest.getTaskRunDescriptor() : null,
					moduleLastActiveInWorkflow,
					preferredTaskRuns,
					moduleInstanceDescriptors,
                    descriptors
			)) {
				latest = candidate;
			}
		}
		// Any overlay winner is returned without looking at the main map.
		if (latest != null) {
			return latest;
		}
		for (ModuleRunDescriptor candidate : map.values()) {
			if (TaskRunDescriptorFinder.verifyTaskRunDescriptor(candidate.getTaskRunDescriptor(),
					latest != null ? latest.getTaskRunDescriptor() : null, moduleLastActiveInWorkflow, preferredTaskRuns,
                    moduleInstanceDescriptors, descriptors
			)) {
				latest = candidate;
			}
		}
		return latest;
	}

	public boolean isActive(final ModuleRunDescriptor moduleRunDescriptor) {
		// Identity check against what get returns, so a main-map run shadowed by an overlay counts
		// as inactive.
		return get(moduleRunDescriptor.getId()) == moduleRunDescriptor;
	}

	void clear() {
		map.clear();
		temporaryLocalCurrentsMap.clear();
	}

	/**
	 * Removes by reference from both maps; equal but distinct descriptors stay. Returns true if at
	 * least one entry was removed.
	 */
	public boolean remove(final ModuleRunDescriptor[] moduleRunDescriptors) {
		boolean activeRunRemoved = false;
		Iterator<ModuleRunDescriptor> moduleRunDescriptorIterator = map.values().iterator();
		while (moduleRunDescriptorIterator.hasNext()) {
			ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptorIterator.next();
			if (ObjectArrayUtils.containsReference(moduleRunDescriptors, moduleRunDescriptor)) {
				moduleRunDescriptorIterator.remove();
				activeRunRemoved = true;
			}
		}
		Iterator<ModuleRunDescriptor> temporaryLocalTemporaryModuleRunDescriptorIterator = temporaryLocalCurrentsMap.values().iterator();
		while (temporaryLocalTemporaryModuleRunDescriptorIterator.hasNext()) {
			ModuleRunDescriptor moduleRunDescriptor = temporaryLocalTemporaryModuleRunDescriptorIterator.next();
			if (ObjectArrayUtils.containsReference(moduleRunDescriptors, moduleRunDescriptor)) {
				temporaryLocalTemporaryModuleRunDescriptorIterator.remove();
				activeRunRemoved = true;
			}
		}
		return activeRunRemoved;
	}
}
