/*
 * Describes one run of a module instance inside a task run, for one ensemble, along with a link to
 * the module's previous run. Identity is the task run, the undecorated module instance or group
 * id, and the ensemble id, where null stands for the main ensemble. These three feed both
 * calculateHashCode and equals. The first public constructor validates and derives everything from
 * live descriptors, while the second takes stored field values as given. Currentness and chain
 * queries are delegated to the shared Currents object, and the temporary, saved and partition
 * markers are volatile mutable state that equality ignores.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;

public final class ModuleRunDescriptor extends Entry implements TaskRunDescriptorProvider, MemorySizeProvider {
	public static final Clasz<ModuleRunDescriptor> clasz = Clasz.get(ModuleRunDescriptor.class);

	/**
	 * Orders descriptors by their task runs only, so descriptors of different module instances in
	 * one task run compare as equal.
	 */
	public static int newToOldComparator(ModuleRunDescriptor o1, ModuleRunDescriptor o2) {
		return TaskRunDescriptor.newToOldComparator(o1.taskRunDescriptor, o2.taskRunDescriptor);
	}

	/**
	 * The sentinel passes 0 as its hash, has id "none", has no Currents and refers to
	 * TaskRunDescriptor.NONE.
	 */
	public static final ModuleRunDescriptor NONE = new ModuleRunDescriptor();

	private final Currents currents;//dummy descriptor has currents == null

	private final TaskRunDescriptor taskRunDescriptor ;
	private final String moduleInstanceIdOrPrefixedGroupId;
	private final String ensembleId; //null for main ensemble

	/**
	 * These three fields hold the previous run's id prefix and int ids, or null and -1 when there
	 * is no previous run.
	 */
	private final String previousTaskRunIdPrefix;
	private final int previousMainIntId;
	private final int previousSubIntId;

	// following two members not included in equals and hashcode
	private volatile boolean temporary;
	private volatile boolean saved;

	/**
	 * Short.MAX_VALUE means not yet marked for any partition.
	 */
	private volatile short runningFssPartition;

	private ModuleRunDescriptor() {
		super(0);
		taskRunDescriptor = TaskRunDescriptor.NONE;
		moduleInstanceIdOrPrefixedGroupId = "none";
		ensembleId = null;

		previousTaskRunIdPrefix=null;
		previousMainIntId=-1;
		previousSubIntId=-1;

		temporary = false;
		saved = false;

		runningFssPartition = Short.MAX_VALUE;
		currents = null;
	}

	public ModuleRunDescriptor(TaskRunDescriptor taskRunDescriptor,
							   ModuleInstanceDescriptor moduleInstanceDescriptor,
							   Ensemble ensemble,
							   ModuleRunDescriptor previousRunDescriptor,//can be NONE
							   Currents currents) {
		// The hash is computed before the argument checks because super must be called first, so
		// calculateHashCode must tolerate a null descriptor or ensemble.
		super(calculateHashCode(taskRunDescriptor, moduleInstanceDescriptor, ensemble));
		// Besides the null and NONE checks, this rejects linking a run to itself, that is, a
		// previous descriptor with the same task run, module instance and ensemble.
		// previousRunDescriptor itself must not be null, because it is dereferenced here.
		Arguments.require.notNullAndNotSame(TaskRunDescriptor.NONE, taskRunDescriptor)
			.not(taskRunDescriptor.isDummy())
			.notNullAndNotSame(ModuleInstanceDescriptor.NONE, moduleInstanceDescriptor)
			.notNull(ensemble)
			.not(previousRunDescriptor.taskRunDescriptor==taskRunDescriptor &&
					previousRunDescriptor.appliesTo(moduleInstanceDescriptor, ensemble));

		// ONLY_MAIN maps to null, matching how appliesTo and calculateHashCode treat the main
		// ensemble.
		final String ensembleId = ensemble == Ensemble.ONLY_MAIN ? null : ensemble.getEnsembleId();
		// The id decorated with ensemble and partition must fit in 64 as measured by getUtfLen,
		// but only the undecorated id is stored.
		final String prefixedId = ModuleInstanceIdDecorationUtils.decorate(moduleInstanceDescriptor.getIdOrPrefixedGroupId(),
				ensembleId, TaskRunTime.getPartitionIndex(),
				taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
		if (TextUtils.getUtfLen(prefixedId) > 64)
			throw new IllegalArgumentException("TextUtils.getUtfLen(" + prefixedId + ") > 64");

		//sanity check: a non ifd task run can not be linked to a previous ifd run
		final SystemActivityType thisType = taskRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor().getType();
		final SystemActivityType previousType = previousRunDescriptor.taskRunDescriptor.getSystemActivityDescriptor().getType();
		if (thisType != SystemActivityType.IFD && previousType == SystemActivityType.IFD)
			throw new IllegalArgumentException("Can not link non ifd (" + previousRunDescriptor.taskRunDescriptor + ") run " +
					"to ifd run (" + taskRunDescriptor + ") for module instance " + moduleInstanceDescriptor);

		this.taskRunDescriptor = taskRunDescriptor;
		this.moduleInstanceIdOrPrefixedGroupId = moduleInstanceDescriptor.getIdOrPrefixedGroupId();
		this.ensembleId = ensembleId;

		final SystemActivityDescriptor previousSystemActivityDescriptor = previousRunDescriptor.taskRunDescriptor.getSystemActivityDescriptor();
		// A NONE previous run leaves the same null and -1 link values as the sentinel.
		if (previousSystemActivityDescriptor == SystemActivityDescriptor.NONE) {
			previousTaskRunIdPrefix = null;
			previousMainIntId = previousSubIntId = -1;
		} else {
			previousTaskRunIdPrefix = previousSystemActivityDescriptor.getIdPrefix();
			previousMainIntId = previousSystemActivityDescriptor.getMainIntId();
			previousSubIntId = previousSystemActivityDescriptor.getSubIntId();
		}

		this.currents = currents;

		// A freshly built run starts temporary and unsaved, unlike the field-based constructor
		// below.
		temporary = true;
		saved = false;

		runningFssPartition = Short.MAX_VALUE;
	}

	public ModuleRunDescriptor(TaskRunDescriptor taskRunDescriptor,
							   String moduleInstanceIdOrPrefixedGroupId,
							   String ensembleId,
							   String previousTaskRunIdPrefix,
							   int previousMainIntId,
							   int previousSubIntId,
							   Currents currents) {
		// This uses the same hash formula as the other constructor, so both forms built from the
		// same values compare equal.
		super(calculateHashCode(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId));
		// The link fields and ensembleId are not checked here.
		Arguments.require.notNullAndNotSame(TaskRunDescriptor.NONE, taskRunDescriptor)
			.notNull(moduleInstanceIdOrPrefixedGroupId)
			.not(taskRunDescriptor.isDummy());
		this.taskRunDescriptor = taskRunDescriptor;
		this.moduleInstanceIdOrPrefixedGroupId = moduleInstanceIdOrPrefixedGroupId;
		this.ensembleId = ensembleId;

		this.previousTaskRunIdPrefix = previousTaskRunIdPrefix;
		this.previousMainIntId = previousMainIntId;
		this.previousSubIntId = previousSubIntId;

		this.currents = currents;

		temporary = false;
		saved = true;

		runningFssPartition = Short.MAX_VALUE;
	}

	public TaskRunDescriptor getTaskRunDescriptor() {
		return taskRunDescriptor;
	}

	public String getModuleInstanceIdOrPrefixedGroupId() {
		return moduleInstanceIdOrPrefixedGroupId;
	}

	public String getEnsembleId() {
		return ensembleId;
	}

	public boolean appliesTo(ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) {
		return appliesTo(moduleInstanceDescriptor, ensemble == Ensemble.ONLY_MAIN ? null : ensemble.getEnsembleId());
	}

	/**
	 * This matches on id only, ignoring ensemble and task run, and an empty list yields false.
	 */
	public boolean appliesTo(ModuleInstanceDescriptors moduleInstanceDescriptors) {
		for (int i = 0, l = moduleInstanceDescriptors.size(); i < l; i++) {
			ModuleInstanceDescriptor idescr = moduleInstanceDescriptors.get(i);
			if (TextUtils.equals(idescr.getIdOrPrefixedGroupId(), moduleInstanceIdOrPrefixedGroupId))
					return true;
		}
		return false;
	}

	public boolean appliesTo(ModuleInstanceDescriptor moduleInstanceDescriptor, String ensembleId) {
		// The main ensemble must be passed as null, because the literal "main" would never match
		// the stored null.
		Arguments.require.notEquals("main", ensembleId);
		if (!TextUtils.equals(moduleInstanceIdOrPrefixedGroupId, moduleInstanceDescriptor.getIdOrPrefixedGroupId()))
			return false;
		return TextUtils.equals(this.ensembleId, ensembleId);
	}
    /*package*/ boolean appliesToModuleInstanceIdOrPrefixedGroupId(final TaskRunDescriptor td, final String id, final String ensembleId) {
		Arguments.require.notEquals("main", ensembleId);

        // Unlike appliesTo, this also requires the same task run.
        if (!taskRunDescriptor.equals(td)) return false;
        if (!TextUtils.equals(moduleInstanceIdOrPrefixedGroupId, id)) return false;
        return TextUtils.equals(this.ensembleId, ensembleId);
    }

	@Override
	public String toString() {
		if (this == NONE) return "NONE";
		// Produces, for example, "<taskRun>;id" for the main ensemble or "<taskRun>;id;ens"
		// otherwise.
		if (ensembleId == null) return taskRunDescriptor + ";"  + moduleInstanceIdOrPrefixedGroupId;
		else                    return taskRunDescriptor + ";"  + moduleInstanceIdOrPrefixedGroupId + ";" + ensembleId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// NONE is equal only to itself. The hash comparison runs before the class check as a cheap
		// early exit.
		if (this == NONE || o == NONE) return false;
		if (o == null) return false;
		if (hashCode() != o.hashCode()) return false;
		if (ModuleRunDescriptor.class != o.getClass()) return false;
		return equals((ModuleRunDescriptor) o);
	}

	public boolean equals(ModuleRunDescriptor desc) {
		if (this == desc) return true;
		if (this == NONE || desc == NONE) return false;
		if (desc == null) return false;
		// The cached hashes are compared before the strings, and the task run is compared last.
		if (hashCode() != desc.hashCode()) return false;
		if (!TextUtils.equals(moduleInstanceIdOrPrefixedGroupId, desc.moduleInstanceIdOrPrefixedGroupId)) return false;
		if (!TextUtils.equals(ensembleId, desc.ensembleId)) return false;
		return taskRunDescriptor.equals(desc.taskRunDescriptor);
	}

	private static int calculateHashCode(TaskRunDescriptor taskRunDescriptor,
										 ModuleInstanceDescriptor moduleInstanceDescriptor,
										 Ensemble ensemble) {
		return calculateHashCode(taskRunDescriptor,
								 moduleInstanceDescriptor == null ? null : moduleInstanceDescriptor.getIdOrPrefixedGroupId(),
								 ensemble == null || ensemble == Ensemble.ONLY_MAIN ? null : ensemble.getEnsembleId());
	}

	public static int calculateHashCode(TaskRunDescriptor taskRunDescriptor,
										String moduleInstanceIdOrPrefixedGroupId,
										String ensembleId) {
		//a null ensembleId (main ensemble) is left out of the hash
        int hash = 31 * ObjectUtils.hashCode(taskRunDescriptor) + TextUtils.hash32(moduleInstanceIdOrPrefixedGroupId);
		if (ensembleId != null) hash = 31 * hash + TextUtils.hash32(ensembleId);
		return hash(hash);
	}

	/**
	 * Consider calling descriptor.getChain().isCurrent() or descriptor.getChain().isCurrentIgnoreLocalRuns();
	 *
	 * @return whether this descriptor is current
	 */
	public boolean isCurrent() {
		// Only a descriptor built without Currents, such as NONE, throws here.
		if (currents == null)
			throw new UnsupportedOperationException("Not supported for dummy descriptor");
		return currents.isCurrent(this);
	}

	public boolean isCurrentIgnoreLocalRuns() {
		if (currents == null)
			throw new UnsupportedOperationException("Not supported for dummy descriptor");
		return currents.isCurrentIgnoreLocalRuns(this);
	}

	public String getPreviousTaskRunIdPrefix() {
		return previousTaskRunIdPrefix;
	}

	public int getPreviousMainIntId() {
		return previousMainIntId;
	}

	public int getPreviousSubIntId() {
		return previousSubIntId;
	}

	public ModuleRunChain getChain() {
		// NONE returns the empty chain instead of dereferencing its null currents.
		if (this == NONE) return ModuleRunChain.NONE;
		return currents.getChain(this);
	}

	/**
	 * Changing this flag does not affect equality or hashing.
	 */
	public void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}

	public boolean isTemporary() {
		return temporary;
	}

	public boolean isSaved() {
		return saved;
	}

	public void markSaved() {
		saved = true;
	}

	public void markUnsaved() {
		saved = false;
	}

	public boolean isAddedForCurrentFssPartition() {
		return runningFssPartition == TaskRunTime.getPartitionIndex();
	}

	/**
	 * Returns true only for the one caller that moves the marker to the current partition index.
	 * The unsynchronized read is a fast path, and the re-check under the lock keeps two racing
	 * callers from both getting true.
	 */
	public boolean markAddedForCurrentFssPartition() {
		final int currentRunningFssPartition = TaskRunTime.getPartitionIndex();
		if (runningFssPartition == currentRunningFssPartition) return false;
		synchronized (this) {
			if (runningFssPartition == currentRunningFssPartition) return false;
			// The partition index is narrowed to short, so it must fit in a short.
			runningFssPartition = (short)currentRunningFssPartition;
			return true;
		}
	}

	public short getRunningFssPartition() {
		return runningFssPartition;
	}


	@Override
	public long getMemorySize() {
		// The sentinel reports zero, so it adds nothing to memory totals.
		if (this == NONE)
			return 0;

		// This is the shallow size only, without the strings or descriptors it references.
		return clasz.getShallowMemorySize();
	}

	/**
	 * Compacts the array in place, keeping the first of each group of adjacent entries with equal
	 * time0. Non-adjacent duplicates survive, so the input should be grouped by time0. For
	 * example, time0 values [5,5,3,3,5] give [5,3,5] with pos ending at 3. The input array is
	 * overwritten, and it is returned itself when nothing was dropped.
	 */
	public static ModuleRunDescriptor[] removeDuplicateTimeZeros(ModuleRunDescriptor[] moduleRunDescriptors) {
		if (moduleRunDescriptors.length == 0)
			return moduleRunDescriptors;

		long prevTime0 = moduleRunDescriptors[0].taskRunDescriptor.getTime0();
		int pos = 1;
		for (int i = 1; i < moduleRunDescriptors.length; i++) {
			ModuleRunDescriptor descriptor = moduleRunDescriptors[i];
			long time0 = descriptor.taskRunDescriptor.getTime0();
			if (time0 != prevTime0) {
				// Entries are only shifted once something has been dropped, because before that
				// pos equals i.
				if (pos != i)
					moduleRunDescriptors[pos] = descriptor;

				prevTime0 = time0;
				pos++;
			}
		}

		if (pos == moduleRunDescriptors.length)
			return moduleRunDescriptors;

		// A shorter array of length pos is returned, and the tail of the input array is left
		// unchanged.
		return ModuleRunDescriptor.clasz.resizeArray(moduleRunDescriptors, pos);
	}
}
