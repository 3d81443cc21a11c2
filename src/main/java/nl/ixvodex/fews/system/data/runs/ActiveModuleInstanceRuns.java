/*
 * Keeps the current module instance run for each pair of module instance id (or prefixed group id)
 * and ensemble id, in two concurrent maps. One map holds committed entries and the other holds
 * temporary local currents. Callers add committed entries with put and provisional ones with
 * putTemporaryLocalCurrent. getCurrent checks the temporary map first, then the committed map, and
 * falls back to ModuleInstanceRunDescriptor.NONE. Temporary entries can be dropped all at once or
 * per workflow without touching the committed map. Equality and hash code depend only on the
 * committed map, while clone and toArray also carry the temporary entries.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.util.CompoundKey;

public final class ActiveModuleInstanceRuns {

	/**
	 * Used only by the constructor check and by clone, which hands the same reference to the copy.
	 */
	private ModuleInstanceRunDescriptors allModuleInstanceRunDescriptors;
	/**
	 * Committed currents keyed by (moduleInstanceIdOrPrefixedGroupId, ensembleId). Public lookups
	 * use a null ensemble id for the main ensemble, so a main entry is only found if its
	 * descriptor reports a null ensemble id.
	 */
	private ConcurrentMap<CompoundKey<String, String>, ModuleInstanceRunDescriptor> map = new ConcurrentHashMap<CompoundKey<String, String>, ModuleInstanceRunDescriptor>();
	// temporary currents, these overrule the currents in map
	private ConcurrentMap<CompoundKey<String, String>, ModuleInstanceRunDescriptor> temporaryLocalCurrentsMap = new ConcurrentHashMap<CompoundKey<String, String>, ModuleInstanceRunDescriptor>();

	public ActiveModuleInstanceRuns(final ModuleInstanceRunDescriptors allModuleInstanceRunDescriptors) {
		// Fails at construction rather than later in clone, which passes this reference on.
		if (allModuleInstanceRunDescriptors == null) {
			throw new NullPointerException("Argument allModuleInstanceRunDescriptors missing");
		}
		this.allModuleInstanceRunDescriptors = allModuleInstanceRunDescriptors;
	}

	/**
	 * Returns the current {@link ModuleInstanceRunDescriptor} for a specific {@link ModuleInstanceDescriptor} and {@link Ensemble}.
	 *
	 * @param moduleInstanceDescriptor an existing module instance descriptor
	 * @param ensemble ensemble parameter which is non-null
	 * @return {@link ModuleInstanceRunDescriptor} for a specific {@link ModuleInstanceDescriptor} and {@link Ensemble};
	 * {@link ModuleInstanceRunDescriptor#NONE} if there is no current
	 * @throws IllegalArgumentException if {@code moduleInstanceDescriptor == null || ensemble == null}
	 */
	public ModuleInstanceRunDescriptor getCurrent(final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble) {
		if (moduleInstanceDescriptor == null) {
			throw new IllegalArgumentException("moduleInstanceDescriptor == null");
		}
		// The NONE sentinel is rejected in the same way as null.
		if (moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE) {
			throw new IllegalArgumentException("moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE");
		}
		if (ensemble == null) {
			throw new IllegalArgumentException("ensemble == null");
		}
		// ONLY_MAIN becomes a null ensemble id, so its key is (id, null) rather than (id, "main").
		// Any other ensemble uses only its id: ensemble "E" with members 0..9 looks up (id, "E"),
		// and the member list plays no part.
		String ensembleId = ensemble == Ensemble.ONLY_MAIN ? null : ensemble.getEnsembleId();
		return getCurrent(moduleInstanceDescriptor.getIdOrPrefixedGroupId(), ensembleId);
	}

	/**
	 * Shared lookup for the public overload; ensembleId may be null for the main ensemble.
	 */
	ModuleInstanceRunDescriptor getCurrent(final String moduleInstanceIdOrPrefixedGroupId, final String ensembleId) {

		if (moduleInstanceIdOrPrefixedGroupId == null) {
			throw new IllegalArgumentException("moduleInstanceIdOrPrefixedGroupId == null");
		}

		final CompoundKey<String, String> key = new CompoundKey<String, String>(moduleInstanceIdOrPrefixedGroupId, ensembleId);
		// The temporary map is consulted first, so a temporary current for the same key hides the
		// committed one.
		ModuleInstanceRunDescriptor res = temporaryLocalCurrentsMap.get(key);
		if (res != null) {
			return res;
		}
		res = map.get(key);
		// Returns the NONE sentinel instead of null, so callers can compare against NONE without a
		// null check.
		if (res == null) {
			return ModuleInstanceRunDescriptor.NONE;
		} else {
			return res;
		}
	}

	/**
	 * Replaces any committed entry with the same key and returns the previous one, or null if
	 * there was none. A temporary current for that key still wins in getCurrent.
	 */
	public ModuleInstanceRunDescriptor put(final ModuleInstanceRunDescriptor moduleInstanceRunDescriptor) {
		final String moduleInstanceIdOrPrefixedGroupId = moduleInstanceRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
		final String ensembleId = moduleInstanceRunDescriptor.getEnsembleId();
		final CompoundKey<String, String> key = new CompoundKey<String, String>(moduleInstanceIdOrPrefixedGroupId, ensembleId);
		return map.put(key, moduleInstanceRunDescriptor);
	}

	/**
	 * Returns the previous temporary entry for the key, or null. The committed map is left as it
	 * is.
	 */
	public ModuleInstanceRunDescriptor putTemporaryLocalCurrent(final ModuleInstanceRunDescriptor moduleInstanceRunDescriptor) {
		final String moduleInstanceIdOrPrefixedGroupId = moduleInstanceRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
		final String ensembleId = moduleInstanceRunDescriptor.getEnsembleId();
		final CompoundKey<String, String> key = new CompoundKey<String, String>(moduleInstanceIdOrPrefixedGroupId, ensembleId);
		return temporaryLocalCurrentsMap.put(key, moduleInstanceRunDescriptor);
	}

	/**
	 * Removes only the committed entry. A temporary current for the same key stays, and getCurrent
	 * keeps returning it.
	 */
	public ModuleInstanceRunDescriptor remove(String moduleInstanceIdOrPrefixedGroupId, String ensembleId) {
		return map.remove(new CompoundKey<String, String>(moduleInstanceIdOrPrefixedGroupId, ensembleId));
	}

	public boolean isOverruledByTemporaryLocalCurrent(String moduleInstanceIdOrPrefixedGroupId, String ensembleId) {
		return temporaryLocalCurrentsMap.containsKey(new CompoundKey<String, String>(moduleInstanceIdOrPrefixedGroupId, ensembleId));
	}

	/**
	 * Drops every temporary current, so lookups fall back to the committed map.
	 */
	public void rollbackTemporaryLocalCurrents() {
		temporaryLocalCurrentsMap.clear();
	}

	/**
	 * Drops the temporary currents whose task run's workflow is in the list, matched with equals
	 * through contains. The ConcurrentHashMap iterator allows removing entries during the walk.
	 */
	public void rollbackTemporaryLocalCurrents(ArrayList<WorkflowDescriptor> workflowDescriptorArrayList) {
		final Iterator<Map.Entry<CompoundKey<String, String>, ModuleInstanceRunDescriptor>> it = temporaryLocalCurrentsMap.entrySet().iterator();
		while (it.hasNext()) {
			final Map.Entry<CompoundKey<String, String>, ModuleInstanceRunDescriptor> entry = it.next();
			final ModuleInstanceRunDescriptor moduleInstanceDescriptor = entry.getValue();
			final WorkflowDescriptor workflowDescriptor = moduleInstanceDescriptor.getTaskRunDescriptor().getWorkflowDescriptor();
			if (workflowDescriptorArrayList.contains(workflowDescriptor)) {
				it.remove();
			}
		}
	}
	/**
	 * Compares hash codes before the class check as a quick reject. Both depend only on the
	 * committed map.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		if (hashCode() != o.hashCode()) return false;
		if (ActiveModuleInstanceRuns.class != o.getClass()) return false;
		return equals((ActiveModuleInstanceRuns) o);
	}

	public boolean equals(ActiveModuleInstanceRuns o) {
		if (this == o) return true;
		if (o == null) return false;
		if (hashCode() != o.hashCode()) return false;
		// Temporary currents are ignored, so two instances that differ only in temporary entries
		// are equal.
		if (!map.equals(o.map)) return false;
		return true;
	}
	@Override
	public int hashCode() {
		return map.hashCode();
	}

	@Override
	public ActiveModuleInstanceRuns clone() {
		// Both maps are copied into new ConcurrentHashMaps, so later puts or removals on either
		// object do not affect the other. The descriptors themselves are shared.
		final ActiveModuleInstanceRuns res = new ActiveModuleInstanceRuns(allModuleInstanceRunDescriptors);
		res.map = new ConcurrentHashMap<CompoundKey<String, String>, ModuleInstanceRunDescriptor>(map);
		res.temporaryLocalCurrentsMap = new ConcurrentHashMap<CompoundKey<String, String>, ModuleInstanceRunDescriptor>(temporaryLocalCurrentsMap);
		return res;
	}

	public ModuleInstanceRunDescriptor[] toArray() {
		// With no temporary currents, the committed values are returned directly.
		if (temporaryLocalCurrentsMap.isEmpty()) {
			return map.values().toArray(new ModuleInstanceRunDescriptor[map.size()]);
		}
		// The copy is made first and putAll second, so temporary entries overwrite committed ones
		// with the same key. For example, committed A and B with a temporary B' give A and B'. The
		// order of the array is unspecified.
		final HashMap<CompoundKey<String, String>, ModuleInstanceRunDescriptor> res = new HashMap<CompoundKey<String, String>, ModuleInstanceRunDescriptor>(map);
		res.putAll(temporaryLocalCurrentsMap);
		return res.values().toArray(new ModuleInstanceRunDescriptor[res.size()]);
	}
}
