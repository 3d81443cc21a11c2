/*
 * Accumulates the task runs, module runs and modifiers a task run uses, then turns them into an
 * ArchiveMetaData with build. The sets, the map and the expiry are concurrent types, so the add
 * methods can be called from several threads, and set membership drops duplicates. Runs belonging
 * to the creator task run itself are never recorded. The NONE instance ignores every call and
 * builds ArchiveMetaData.NONE.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.SystemUtils;

public final class ArchiveMetaDataBuilder implements None {
	public static final ArchiveMetaDataBuilder NONE = new ArchiveMetaDataBuilder();

	private final TaskRunDescriptor creatorTaskRunDescriptor;

	private String configVersion = ArchiveMetaData.UNKNOWN_CONFIGURATION_VERSION;
	/**
	 * Starts at Long.MAX_VALUE and only ever decreases; if nothing is added, build passes
	 * MAX_VALUE on.
	 */
	private final AtomicLong earliestExpiryTime = new AtomicLong(Long.MAX_VALUE);

	private final Map<String, Long> latestAvailableMap = new ConcurrentHashMap<>();

	// Both the used module runs and the task runs they belong to are tracked for archiving.
	private final Set<ModuleRunDescriptor> moduleRunDescriptors = Collections.newSetFromMap(new ConcurrentHashMap<>());
	private final Set<TaskRunDescriptor> taskRunDescriptors = Collections.newSetFromMap(new ConcurrentHashMap<>());
	private final Set<ModifierDescriptor> modifierDescriptors = Collections.newSetFromMap(new ConcurrentHashMap<>());

	public ArchiveMetaDataBuilder(final TaskRunDescriptor creatorTaskRunDescriptor) {
		this.creatorTaskRunDescriptor = creatorTaskRunDescriptor;
	}

	@NoneConstructor(ReferencesOtherNones.YES)
	private ArchiveMetaDataBuilder() {
		this.creatorTaskRunDescriptor = TaskRunDescriptor.NONE;
	}

	public void setConfigVersion(final String configVersion) {
		if (isNone())
			return;
		this.configVersion = configVersion;
	}

	public void addModifierDescriptor(final ModifierDescriptor modifierDescriptor) {
		if (isNone())
			return;

		Arguments.require.notNullAndNotNone(modifierDescriptor);
		modifierDescriptors.add(modifierDescriptor);
	}

	public void addTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
		if (isNone())
			return;

		if (taskRunDescriptor.isNone())
			return;

		if (taskRunDescriptor == creatorTaskRunDescriptor)
			return;

		// The expiry is applied before the duplicate check, which is harmless, since taking the
		// minimum again changes nothing.
		addExpiryTime(taskRunDescriptor.getExpiryTime());
		if (!this.taskRunDescriptors.add(taskRunDescriptor))
			return;

		// Register the dispatch time per forecasting shell; unpartitioned activities use partition -1.
		SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
		// Ensures at least one pass. Partition count 0 gives one pass asking for partition -1, and
		// count 3 gives partitions 1 to 3.
		short partitionCount = MathUtils.max(systemActivityDescriptor.getPartitionCount(), (short) 1);
		for (short i = 1; i <= partitionCount; i++) {
			String forecastingShellId = taskRunDescriptor.getForecastingShellId(systemActivityDescriptor.getPartitionCount() == 0 ? (short)-1 : i);
			if (forecastingShellId == null)
				continue;
			addAvailableTime(forecastingShellId, taskRunDescriptor.getDispatchTime());
		}
	}

	public void addModuleRunDescriptor(final ModuleRunDescriptor moduleRunDescriptor) {
		if (isNone())
			return;

		if (moduleRunDescriptor.isNone())
			return;

		if (moduleRunDescriptor.getTaskRunDescriptor() == creatorTaskRunDescriptor)
			return;

		// Don't track same ModuleRunDescriptor multiple times.
		if (!moduleRunDescriptors.add(moduleRunDescriptor))
			return;

		addExpiryTime(moduleRunDescriptor.getTaskRunDescriptor().getExpiryTime());
		// Also records the owning task run, which adds its forecasting shell times;
		// addTaskRunDescriptor applies the same expiry again, without effect.
		this.addTaskRunDescriptor(moduleRunDescriptor.getTaskRunDescriptor());
	}

	private void addAvailableTime(final String forecastingShellId, final long dispatchTime) {
		if (isNone())
			return;

		if (forecastingShellId.isEmpty()) {
			return;
		}

		// Keeps the later of the stored and new dispatch times; example: 500 then 300 leaves 500.
		latestAvailableMap.merge(forecastingShellId, dispatchTime, Math::max);
	}

	private void addExpiryTime(final long expiryTime) {
		MathUtils.setWhenSmaller(earliestExpiryTime, expiryTime);
	}

	/**
	 * Apart from the None checks, this only records the given module run through
	 * addModuleRunDescriptor.
	 */
	public void addChainForModuleRun(final ModuleRunDescriptor moduleRunDescriptor) {
		if (isNone())
			return;

		if (moduleRunDescriptor.isNone())
			return;

		addModuleRunDescriptor(moduleRunDescriptor);
	}

	public ArchiveMetaData build() {
		if (isNone())
			return ArchiveMetaData.NONE;

		// The build version comes from the manifest; a missing version, or one starting with
		// "svn:", is recorded as unknown.
		String manifestVersion = App.getManifest().getSourcesVersion();
		if (manifestVersion == null || manifestVersion.startsWith("svn:")) {
			manifestVersion = ArchiveMetaData.UNKNOWN_CONFIGURATION_VERSION;
		}
		return new ArchiveMetaData(
			creatorTaskRunDescriptor,
			earliestExpiryTime.get(),
			latestAvailableMap,
			SystemUtils.JAVA_VERSION,
			manifestVersion,
			configVersion,
			ModuleRunDescriptor.clasz.newArrayFrom(moduleRunDescriptors),
			TaskRunDescriptor.clasz.newArrayFrom(taskRunDescriptors),
			ModifierDescriptor.clasz.newArrayFrom(modifierDescriptors));
	}

	@Override
	public boolean isNone() {
		return this == NONE;
	}

}
