/*
 * An id map that matches nothing. Both directions only empty the result, so every lookup reads as
 * a miss, and the descriptor and config file are stored just to be returned.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptor;

public class DummyIdMap implements IdMap {
    private IdMapDescriptor idMapDescriptor;
    private ConfigFile configFile;

    public DummyIdMap(IdMapDescriptor idMapDescriptor, ConfigFile configFile) {
        this.idMapDescriptor = idMapDescriptor;
        this.configFile = configFile;
    }

    public IdMapDescriptor getDescriptor() {
        return idMapDescriptor;
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    public void toExternal(InternalId internalId, ExternalIds result) {
        // The result is emptied, not left as it was, so any earlier content cannot be mistaken for
        // a match.
        result.clear();
    }

    public void toInternal(ExternalId externalId, InternalIds result) {
        result.clear();
    }
}
