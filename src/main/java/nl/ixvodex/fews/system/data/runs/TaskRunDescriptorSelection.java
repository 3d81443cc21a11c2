/*
 * An insertion-ordered set of task run descriptors, kept as a LinkedHashMap keyed by each
 * descriptor's system activity descriptor. Instances come only from the asSelection factories.
 * These return NONE for an empty array or collection, and the single-descriptor factory rejects
 * null and NONE, so every empty selection is NONE. Membership, lookup and equality all work on the
 * activity key and map contents rather than on descriptor identity.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.FastEquals;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;

/**
 * Ordered set of TaskRunDescriptors
 */
@Immutable
public final class TaskRunDescriptorSelection implements Iterable<TaskRunDescriptor>, None, FastEquals<TaskRunDescriptorSelection> {
	/**
	 * Shared empty selection. toString and isNone recognise it by reference.
	 */
	public static final TaskRunDescriptorSelection NONE = new TaskRunDescriptorSelection();

	private final LinkedHashMap<SystemActivityDescriptor, TaskRunDescriptor> map;

	@NoneConstructor(ReferencesOtherNones.NO)
	private TaskRunDescriptorSelection() {
		map = new LinkedHashMap<>();
	}

	private TaskRunDescriptorSelection(final TaskRunDescriptor taskRunDescriptor) {
		Arguments.require.notNullAndNotNone(taskRunDescriptor);
		map = new LinkedHashMap<>(1);
		CollectionUtils.extend(map, taskRunDescriptor.getSystemActivityDescriptor(), taskRunDescriptor);
	}

	private TaskRunDescriptorSelection(final TaskRunDescriptor[] taskRunDescriptors) {
		map = new LinkedHashMap<>(taskRunDescriptors.length);
		Arguments.require.notNull(taskRunDescriptors)
			   .notContainsNull(taskRunDescriptors)
			   .notContainsReference(TaskRunDescriptor.NONE, taskRunDescriptors);

		for (final TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
			// If two descriptors share an activity key, the later one replaces the earlier value
			// but keeps the first one's position. For example [a(x), b(y), c(x)] gives x→c, y→b,
			// with size 2.
			map.put(taskRunDescriptor.getSystemActivityDescriptor(), taskRunDescriptor);
		}
	}

	private TaskRunDescriptorSelection(final Collection<TaskRunDescriptor> taskRunDescriptors) {
		map = new LinkedHashMap<>(taskRunDescriptors.size());
		Arguments.require.notNull(taskRunDescriptors)
			   .notContainsReference(TaskRunDescriptor.NONE, taskRunDescriptors);
		for (final TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
			map.put(taskRunDescriptor.getSystemActivityDescriptor(), taskRunDescriptor);
		}
	}

	@Override
	public Iterator<TaskRunDescriptor> iterator() {
		return map.values().iterator();
	}

	public int size() {
		return map.size();
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public SystemActivityDescriptor[] getSystemActivityDescriptors() {
		return SystemActivityDescriptor.clasz.newArrayFrom(map.keySet());
	}

	public boolean contains(final TaskRunDescriptor taskRunDescriptor) {
		// The descriptor matches on its activity key alone, so a different descriptor object with
		// the same key counts as contained.
		return map.containsKey(taskRunDescriptor.getSystemActivityDescriptor());
	}

	public @Nullable TaskRunDescriptor get(final SystemActivityDescriptor systemActivityDescriptor) {
		return map.get(systemActivityDescriptor);
	}

	/**
	 * An empty selection has no run to fail the test and so returns true.
	 */
	boolean containsOnlyIfdRuns() {
		for (final TaskRunDescriptor taskRun : this){
			if (taskRun.getSystemActivityDescriptor().getType() != SystemActivityType.IFD) {
				return false;
			}
		}
		return true;
	}

	public boolean containsRunningTaskRuns() {
		for (final TaskRunDescriptor taskRunDescriptor : this) {
			if (taskRunDescriptor.getStatus() == TaskRunStatus.RUNNING) {
				return true;
			}
		}
		return false;
	}

	public static TaskRunDescriptorSelection asSelection(final TaskRunDescriptor[] taskRunDescriptors) {
		if (taskRunDescriptors.length == 0) {
			return NONE;
		}
		return new TaskRunDescriptorSelection(taskRunDescriptors);
	}

	public static TaskRunDescriptorSelection asSelection(final Collection<TaskRunDescriptor> taskRunDescriptors) {
		if (taskRunDescriptors.isEmpty()) {
			return NONE;
		}
		return new TaskRunDescriptorSelection(taskRunDescriptors);
	}

	public static TaskRunDescriptorSelection asSelection(final TaskRunDescriptor taskRunDescriptor) {
		return new TaskRunDescriptorSelection(taskRunDescriptor);
	}

	@Override
	public String toString() {
		if (this == NONE) {
			return "NONE";
		}
		return String.format("size %d", size());
	}

	@Override
	public boolean equals(final @Nullable Object o) {
		return o instanceof TaskRunDescriptorSelection && fastEquals((TaskRunDescriptorSelection) o);
	}

	@Override
	public boolean fastEquals(final @Nullable TaskRunDescriptorSelection o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		// LinkedHashMap equality ignores order, so two selections with the same entries in a
		// different order are equal, and hashCode agrees with this.
		return map.equals(o.map);
	}

	@Override
	public int hashCode() {
		return map.hashCode();
	}

	@Override
	public boolean isNone() {
		return this == NONE;
	}
}
