/*
 * Identifies a task run by a text prefix, a main int id, a sub int id and a partition count. The
 * prefix and the two ids form the plain id string through TaskRunIdDecorationUtils, which both
 * toString and forEachDecorated use. forEachDecorated expands that id into one string per
 * partition. equals compares all four fields, while hashCode and compareTo use only the prefix and
 * the two ids; compareTo orders by main id, then sub id, then prefix.
 */
package nl.ixvodex.fews.common.sql;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.function.Consumer;

public final class TaskRunId implements Comparable<TaskRunId> {
    public static final Clasz<TaskRunId> clasz = Clasz.get(TaskRunId.class);
    private final String idPrefix;
    private final int mainIntId;
    private final int subIntId;
    private final int partitionCount;

    public TaskRunId(final String idPrefix, final int mainIntId, final int subIntId, final int partitionCount) {
        // Rejects a null prefix, a prefix ending in a digit from 1 to 9 (an empty prefix or one
        // ending in 0 passes), ids below -1, and a partition count outside 0 to 32767.
        Arguments.require
                .notNull(idPrefix)
                .isTrue(idPrefix.isEmpty() || idPrefix.charAt(idPrefix.length() - 1) < '1' || idPrefix.charAt(idPrefix.length() - 1) > '9')
                .min(-1, mainIntId)
                .min(-1, subIntId)
                .notNegative(partitionCount).max(Short.MAX_VALUE, partitionCount);

        this.idPrefix = idPrefix;
        this.mainIntId = mainIntId;
        this.subIntId = subIntId;
        this.partitionCount = partitionCount;
    }

    public <E extends Throwable> void forEachDecorated(final Consumer<String, E> c) throws E {
        final String id = TaskRunIdDecorationUtils.getId(idPrefix, mainIntId, subIntId);
        // A count of 0 or 1 yields the plain id once. Otherwise the consumer gets the id decorated
        // for each partition from 1 to partitionCount, for example three calls for a count of 3.
        // An exception thrown by the consumer ends the loop.
        if (partitionCount <= 1) c.accept(id);
        else for (int i = 1; i <= partitionCount; i++)
            c.accept(TaskRunIdDecorationUtils.decorate(id, i, partitionCount));
    }

    public String getIdPrefix() { return idPrefix; }

    public int getMainIntId() {
        return mainIntId;
    }

    public int getSubIntId() {
        return subIntId;
    }

    public int getPartitionCount() {
        return partitionCount;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        return o instanceof TaskRunId taskRunId && fastEquals(taskRunId);
    }

    private boolean fastEquals(@Nullable final TaskRunId that) {
        if (this == that) return true;
        if (that == null) return false;
        if (this.mainIntId != that.mainIntId) return false;
        if (this.subIntId != that.subIntId) return false;
        if (this.partitionCount != that.partitionCount) return false;
        return this.idPrefix.equals(that.idPrefix);
    }

    @Override
    public int hashCode() {
        int result = idPrefix.hashCode();
        result = 31 * result + mainIntId;
        result = 31 * result + subIntId;
        return  result;
    }

    @Override
    public String toString() {
        return TaskRunIdDecorationUtils.getId(idPrefix, mainIntId, subIntId);
    }

    @Override
    public int compareTo(final TaskRunId o) {
        // partitionCount plays no part in this ordering, so two ids that differ only in it compare
        // as 0 while equals returns false.
        int compare = Integer.compare(this.mainIntId, o.mainIntId);
        if (compare != 0) return compare;
        compare = Integer.compare(this.subIntId, o.subIntId);
        if (compare != 0) return compare;
        if (ObjectUtils.same(idPrefix, o.idPrefix)) return 0;
        return idPrefix.compareTo(o.idPrefix);
    }
}
