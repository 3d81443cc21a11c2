/*
 * Wraps one cold-state config file as a State whose module instance and cold-state group are
 * parsed from the file's name, with the state time supplied by the caller. Reading goes straight
 * to the file's raw bytes, the ensemble member is fixed to the main member and no task run is
 * attached. Equality and hashing combine the file, the time and both parsed ids.
 */
package nl.ixvodex.fews.system.data.states;

import java.io.IOException;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class ColdState implements State {

    private static final Logger log = LogManager.getLogger();

    private final ConfigFile configFile;
    private final long time;
    @Nullable
    private final String moduleInstanceId;
    @Nullable
    private final String groupId;

    /**
     * The name must split on single spaces into exactly two parts. "A B" gives module instance "A"
     * and group "B", while "A", "A B C" or "A  B" (three parts, the middle one empty) log an error
     * and leave both ids null, so the getters can return null.
     */
    public ColdState(final ConfigFile configFile, final long time) {
        this.configFile = configFile;
        // config file name is "<moduleInstanceId> <groupId>"
        final String[] parts = configFile.getName().split(" ");
        if (parts.length == 2) {
            moduleInstanceId = parts[0];
            groupId = parts[1];
        } else {
            log.error("ColdStateWrapper around configFle %s should consist of ModuleConfigId + space + groupId", configFile);
            moduleInstanceId = null;
            groupId = null;
        }
        this.time = time;
    }

    @Override
    public <E extends Throwable> void consume(final Consumer<FastBufferedInputStream, E> consumer) throws E, DataStoreException {
        try {
            configFile.consumeRaw(consumer);
        } catch (IOException e) {
            throw new DataStoreException(e);
        }
    }

    @Override
    public long getTime() {
        return time;
    }

    @Nullable
    @Override
    public String getModuleInstanceId() {
        return moduleInstanceId;
    }

    @Override
    public EnsembleMember getEnsembleMember() {
        return EnsembleMember.MAIN;
    }

    @Override
    public boolean isCold() {
        return true;
    }

    @Override
    public TaskRunDescriptor getTaskRunDescriptor() {
        // No task run backs a cold state, so callers should check isCold before asking for one.
        throw new UnsupportedOperationException("Not supported for cold state");
    }

    @Nullable
    @Override
    public String getColdStateGroupId() {
        return groupId;
    }

    @Override
    public String toString() {
        // A null group, which comes from a name that did not split into two parts, prints as
        // $DEFAULT$, and %tc renders the long time as a full date-time.
        final String group = groupId == null ? "$DEFAULT$" : groupId;
        return String.format("Cold State for %s for %s group at %tc", moduleInstanceId, group, time);
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        return o instanceof ColdState && this.fastEquals((ColdState) o);
    }

    private boolean fastEquals(@Nullable final ColdState o) {
        if (this == o) return true;
        if (o == null) return false;
        if (time != o.time) return false;
        if (!configFile.fastEquals(o.configFile)) return false;
        if (!TextUtils.equals(moduleInstanceId, o.moduleInstanceId)) return false;
        return TextUtils.equals(groupId, o.groupId);
    }

    @Override
    public int hashCode() {
        int result = configFile.hashCode();
        // Folds the 64-bit time into an int by XOR of its upper and lower halves, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + (moduleInstanceId != null ? moduleInstanceId.hashCode() : 0);
        result = 31 * result + (groupId != null ? groupId.hashCode() : 0);
        return result;
    }

}
