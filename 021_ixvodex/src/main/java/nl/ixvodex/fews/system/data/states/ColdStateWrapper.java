/*
 * Presents a stored cold state as a State at a chosen time: blob, module instance id and group id
 * come from the wrapped cold state, while the time is the one given at construction. It always
 * reports itself as cold.
 */
package nl.ixvodex.fews.system.data.states;

import java.util.Date;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;

public class ColdStateWrapper implements State {
    private final ColdModuleInstanceState coldState;
    private final long time;

    public ColdStateWrapper(ColdModuleInstanceState coldState, long time) {
        this.coldState = coldState;
        this.time = time;
    }

    public byte[] getBlob() throws DataStoreException {
        return coldState.getBlob();
    }

    public long getTime() {
        return time;
    }

    public String getModuleInstanceId() {
        return coldState.getModuleInstanceId();
    }

    public boolean isCold() {
        return true;
    }

    public ModuleInstanceRunDescriptor getModuleInstanceRunDescriptor() {
        // A cold state belongs to no module instance run, so asking for one always throws.
        throw new UnsupportedOperationException("Not supported for cold state");
    }

    public String getColdStateGroupId() {
        return coldState.getGroupId();
    }

    public String toString() {
        // A null group id is printed as a placeholder.
        final String groupId = getColdStateGroupId() == null ? "$DEFAULT$" : getColdStateGroupId();
        return "Cold State for " + getModuleInstanceId() +  " for " + groupId + "group at " + new Date(time);
    }
}
