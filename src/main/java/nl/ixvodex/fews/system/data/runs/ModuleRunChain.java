/*
 * Builds and queries a chain of module runs. Starting from a leaf run, it follows each run's
 * previous system activity back through its task run to the earlier run of the same module
 * instance or prefixed group and ensemble, and stores the runs leaf first. The constructor then
 * indexes the chain's system activities by main int id. When every activity has sub id -1 and the
 * same id prefix, it keeps only that prefix and no hash set, so contains(SystemActivityDescriptor)
 * stays cheap. NONE is a shared empty sentinel. getInfoText renders a readable report of the
 * branch and the warm states of each run.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastEquals;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IdentityKeyProvider;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ModuleRunChain implements MemorySizeProvider, IdentityKeyProvider, None, FastEquals<ModuleRunChain>, nl.ixvodex.util.UnmodifiableList<ModuleRunDescriptor> {

	public static final Clasz<ModuleRunChain> clasz = Clasz.get(ModuleRunChain.class);

	private static final Logger log = LogManager.getLogger();

	@NoneConstructor(ReferencesOtherNones.NO)
	private ModuleRunChain() {
		array = Clasz.get(ModuleRunDescriptor.class).emptyArray();
		// No set is needed here: the main-id set is empty, so contains(SystemActivityDescriptor)
		// returns false before it reaches the prefix or the set.
		set = null;
		systemActivityDescriptorMainIntIdsSet = new IntSet(0);
		constantIdPrefix = "none";
	}

	public static final ModuleRunChain NONE = new ModuleRunChain();

	private final long identityKey = IdentityKey.next();
	private final ModuleRunDescriptor[] array;
	private final Set<SystemActivityDescriptor> set;
	private final IntSet systemActivityDescriptorMainIntIdsSet;
	@Nullable
	private final String constantIdPrefix;

	public static ModuleRunChain create(ModuleRunDescriptor moduleRun, ModuleRunDescriptors moduleRunDescriptors) {
		ModuleRunDescriptor[] array = getChainArray(moduleRun, moduleRunDescriptors);
		return new ModuleRunChain(array);
	}

	private static ModuleRunDescriptor[] getChainArray(ModuleRunDescriptor leaf, ModuleRunDescriptors moduleRunDescriptors) {
		// The starting capacity of 10 grows through ensureCapacity, and every exit trims the array
		// to the filled size with resizeArray.
		ModuleRunDescriptor[] chain = new ModuleRunDescriptor[10];
		ModuleRunDescriptor moduleRun = leaf;
		// The leaf's id is reused for every lookup, so the chain never leaves this module instance
		// or group.
		String moduleInstanceIdOrPrefixedGroupId = leaf.getModuleInstanceIdOrPrefixedGroupId();
		TaskRunDescriptors taskRunDescriptors = moduleRunDescriptors.getTaskRunDescriptors();
		chain[0] = leaf;
		int size = 1;
		Set<ModuleRunDescriptor> visited = null;
		while (true) {
			// A run with no previous activity is the root, and the walk ends there.
			SystemActivityDescriptor sad = moduleRun.getPreviousSystemActivityDescriptor();
			if (sad.isNone()) {
				return ModuleRunDescriptor.clasz.resizeArray(chain, size);
			}
			// The walk also stops on an unknown task run, or one that links back to the current
			// run's own task run.
			TaskRunDescriptor taskRun = taskRunDescriptors.get(sad);
			if (taskRun == null)
				return ModuleRunDescriptor.clasz.resizeArray(chain, size);
			if (taskRun == moduleRun.getTaskRunDescriptor())
				return ModuleRunDescriptor.clasz.resizeArray(chain, size);

			// The ensemble id carries forward from the current run, so each step stays in one
			// ensemble member.
			moduleRun = moduleRunDescriptors.getByInternModuleInstanceIdOrPrefixedGroupId(taskRun, moduleInstanceIdOrPrefixedGroupId, moduleRun.getEnsembleId());
			if (moduleRun == null)
				return ModuleRunDescriptor.clasz.resizeArray(chain, size);

			// only check for cyclic links once the chain gets suspiciously long
			if (size > 1000) {
				if (visited == null)
					visited = CollectionUtils.addAll(new HashSet<ModuleRunDescriptor>(size), chain, 0, size);
				if (visited.contains(moduleRun)) {
					log.warn("Module runs are linked recursive for {}", moduleInstanceIdOrPrefixedGroupId);
					return ModuleRunDescriptor.clasz.resizeArray(chain, size);
				}
				visited.add(moduleRun);
			}

			chain = ModuleRunDescriptor.clasz.ensureCapacity(chain, size + 1);
			chain[size++] = moduleRun;
		}
	}

	private ModuleRunChain(ModuleRunDescriptor[] array) {
		this.array = array;
		this.constantIdPrefix = getConstantIdPrefix(array);
		// The set is built only when the activities have no single common prefix; otherwise
		// constantIdPrefix alone answers membership.
		this.set = constantIdPrefix == null ? new HashSet<SystemActivityDescriptor>(array.length) : null;
		this.systemActivityDescriptorMainIntIdsSet = new IntSet(array.length);
		for (ModuleRunDescriptor moduleRun : array) {
			SystemActivityDescriptor systemActivityDescriptor = moduleRun.getTaskRunDescriptor().getSystemActivityDescriptor();
			if (set != null)
				set.add(systemActivityDescriptor);
			// Main int ids are always recorded, because both lookup paths first filter on them.
			systemActivityDescriptorMainIntIdsSet.add(systemActivityDescriptor.getMainIntId());
		}
	}

	@Nullable
	private static String getConstantIdPrefix(ModuleRunDescriptor[] array) {
		// An empty chain yields the same marker that NONE uses.
		if (array.length == 0) return "none";
		SystemActivityDescriptor systemActivityDescriptor = array[0].getTaskRunDescriptor().getSystemActivityDescriptor();
		// Any activity with a sub id other than -1 turns off the prefix shortcut.
		if (systemActivityDescriptor.getSubIntId() != -1) return null;
		String idPrefix = systemActivityDescriptor.getIdPrefix();
		for (int i = 1; i < array.length; i++) {
			SystemActivityDescriptor systemActivityDescriptor2 = array[i].getTaskRunDescriptor().getSystemActivityDescriptor();
			if (systemActivityDescriptor2.getSubIntId() != -1) return null;
			String idPrefix2 = systemActivityDescriptor2.getIdPrefix();
			// Prefixes are compared with internEquals, so any one mismatch returns null.
			if (TextUtils.internEquals(idPrefix2, idPrefix)) continue;
			return null;
		}
		return idPrefix;
	}

	boolean containsDeleted() {
		for (ModuleRunDescriptor moduleRun : array)
			if (moduleRun.getTaskRunDescriptor().isDeleted())
				return true;
		return false;
	}

	public boolean contains(SystemActivityDescriptor systemActivityDescriptor) {
		// This int lookup rejects most non-members before any string or hash comparison.
		if (!systemActivityDescriptorMainIntIdsSet.contains(systemActivityDescriptor.getMainIntId()))
			return false;
		if (constantIdPrefix != null)
			return TextUtils.internEquals(systemActivityDescriptor.getIdPrefix(), constantIdPrefix);
		// A null constantIdPrefix always means the constructor built the set.
		assert set != null;
		return set.contains(systemActivityDescriptor);
	}

	public ModuleRunDescriptor get_2(int index) {
		return array[index];
	}

	@Override
	public ModuleRunDescriptor get(int index) {
		return array[index];
	}

	@Override
	public boolean contains(ModuleRunDescriptor moduleRunDescriptor) {
		for (ModuleRunDescriptor run : array) {
			if (run == moduleRunDescriptor || run.equals(moduleRunDescriptor)) return true;
		}
		return false;
	}

	@Override
	public int size() {
		return array.length;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		return obj instanceof ModuleRunChain && fastEquals((ModuleRunChain) obj);
	}

	@Override
	public boolean fastEquals(@Nullable ModuleRunChain obj) {
		if (this == obj) return true;
		// NONE matches only itself, and this check runs before array[0] is read, since NONE's
		// array is empty.
		if (this == NONE || obj == NONE) return false;
		if (obj == null) return false;
		// Chains count as equal when their leaf runs match and their lengths agree; the middle
		// entries are not compared. hashCode agrees with this by hashing only the leaf.
		if (!array[0].fastEquals(obj.array[0])) return false;
		return array.length == obj.array.length;
	}

	@Override
	public int hashCode() {
		return this == NONE ? 0 : array[0].hashCode();
	}

	@Override
	public long getMemorySize() {
		// Returns 0 when MemorySizeUtils reports this instance as already counted, so shared
		// chains add their size once.
		if (MemorySizeUtils.isAlreadyCounted(this))
			return 0;
		return clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(array) + MemorySizeUtils.getShallowSizeOf(set) +
				systemActivityDescriptorMainIntIdsSet.getMemorySize();
	}

	public boolean containsAny(TaskRunDescriptor[] taskRunDescriptors) {
		for (ModuleRunDescriptor moduleRun : array)
			if (ObjectArrayUtils.containsReference(taskRunDescriptors, moduleRun.getTaskRunDescriptor()))
				return true;
		return false;
	}

	public String getInfoText(WarmStates warmStates, ModuleInstanceDescriptor moduleInstance, EnsembleMember ensembleMember, long requestTime, long discardBefore) {
		if (this == ModuleRunChain.NONE)
			return "NONE";

		String[] infos = Clasz.strings.newArray(array.length);
		// Holds the earliest state time among the more recent runs, meaning the lower indices. A
		// state at or after it is marked hidden; for example, if run 1's minimum is 100, a state
		// of run 2 at 120 is HIDDEN.
		long previousMinTime = Long.MAX_VALUE;
		for (int i = 0; i < infos.length; i++) {
			ModuleRunDescriptor moduleRunDescriptor = array[i];
			TaskRunDescriptor taskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor();
			WarmState[] states = warmStates.getStates(moduleRunDescriptor, moduleInstance, ensembleMember);
			StringJoiner joiner = StringJoiner.newSkipMissing(" ")
				.add(Integer.valueOf(i + 1))
				.add(taskRunDescriptor.getTaskDescriptor().getWorkflowId())
				.format("T0=%tc", taskRunDescriptor.getTime0())
				.format("Dispatch=%tc", taskRunDescriptor.getDispatchTime())
				.format("written time series period=%s", taskRunDescriptor.getTimeSeriesOutputPeriod());
			infos[i] = String.format("%s%n%s", joiner, getStateInfo(states, previousMinTime, requestTime, discardBefore));
			previousMinTime = Math.min(previousMinTime, WarmState.getMinTime(states));
		}
		// The last entry is the root. If it still names a previous activity, the walk stopped on a
		// link it could not follow, which is reported as a deleted rest of branch.
		ModuleRunDescriptor rootRun = array[array.length - 1];
		SystemActivityDescriptor sad = rootRun.getPreviousSystemActivityDescriptor();
		String usedInfo = sad.isNone() ? rootRun.getTaskRunDescriptor().getUsedStateInfo() : String.format("rest of branch is deleted (deleted module run %s %s)", sad.getId(), rootRun.getModuleInstanceIdOrPrefixedGroupId());
		return String.format("Branch for %s%n%s%n%s", moduleInstance, TextUtils.join(infos, '\n', '\0'), usedInfo);
	}

	private static String getStateInfo(WarmState[] states, long previousMinTime, long requestTime, long discardBefore) {
		// The indentation matches the state lines below, so the report stays aligned.
		if (states.length == 0)
			return "       no states produced";
		// Sorts the given array in place, newest state first.
		Arrays.sort(states, Collections.reverseOrder(Comparator.comparingLong(WarmState::getTime)));
		StringJoiner joiner = StringJoiner.newSkipMissing("\n");
		for (WarmState state : states)
			joiner.add(StringJoiner.newSkipMissing(" ")
				.format("state time=%s %tc", DateUtils.formatRelativeMillis(state.getTime() - requestTime), state.getTime())
				.format("expiry time=%tc", state.getExpiryTime())
				.addIf(state.getExpiryTime() < discardBefore, "EXPIRED")
				.addIf(state.isTransient(), "TRANSIENT")
				.addIf(state.getTime() >= previousMinTime, "HIDDEN by more recent run"));
		return String.format("       %s", joiner);
	}

	@Override
	public String toString() {
		if (this == NONE)
			return "NONE";
		// Only the length is printed, which keeps log output short for long chains.
		return String.format("size=%d", array.length);
	}

	@Override
	public boolean isNone() {
		return this == NONE;
	}

	public TaskRunDescriptorSelection toTaskRunDescriptors() {
		// Task runs come out in chain order, from the leaf's task run to the root's.
		return TaskRunDescriptorSelection.asSelection(TaskRunDescriptor.clasz.newArrayFromMapped(array, ModuleRunDescriptor::getTaskRunDescriptor));
	}

	@Override
	public long getIdentityKey() {
		return identityKey;
	}
}
