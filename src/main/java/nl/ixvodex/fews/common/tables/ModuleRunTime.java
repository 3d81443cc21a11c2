/*
 * Immutable AutoValue record of the pending time and run time of a workflow's module instance over
 * a partition range, built through its Builder.
 */
package nl.ixvodex.fews.common.tables;

import com.google.auto.value.AutoValue;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntRange;

@AutoValue
public abstract class ModuleRunTime {
    public static final Clasz.AutoValue<ModuleRunTime, Builder> clasz = Clasz.get(ModuleRunTime.class, Builder.class, ModuleRunTime::defaults);

    public abstract String workflowId();

    public abstract String moduleInstanceId();

    public abstract long pendingMillis();

    public abstract long runTimeMillis();

    public abstract IntRange partitionRange();

    public abstract long modificationTime();

    @AutoValue.Builder
    public interface Builder {
        Builder workflowId(String value);

        Builder moduleInstanceId(String value);

        Builder pendingMillis(long value);

        Builder runTimeMillis(long value);

        Builder partitionRange(IntRange value);

        Builder modificationTime(long value);

        ModuleRunTime build();
    }

    /**
     * Hook handed to clasz: when it is applied to a builder, modificationTime starts at
     * Long.MIN_VALUE unless it is set later.
     */
    private static void defaults(final Builder builder) {
        builder.modificationTime(Long.MIN_VALUE);
    }
}
