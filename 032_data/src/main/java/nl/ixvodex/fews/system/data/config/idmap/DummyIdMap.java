/*
 * An IdMap that maps nothing: both lookups only empty the result container, and the getters return
 * the descriptor and config file it was built with. IdMaps uses it to fill the parts of a combined
 * map that the file does not define.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptor;

public final class DummyIdMap implements IdMap {
    private IdMapDescriptor idMapDescriptor;
    private ConfigFile configFile;

    public DummyIdMap(final IdMapDescriptor idMapDescriptor, final ConfigFile configFile) {

        this.idMapDescriptor = idMapDescriptor;
        this.configFile = configFile;
    }

    @Override
    public IdMapDescriptor getDescriptor() {
        return idMapDescriptor;
    }

    @Override
    public ConfigFile getConfigFile() {
        return configFile;
    }

    @Override
    public void toExternal(final InternalId internalId,
                           final ExternalIds result) {
        // The result is cleared rather than left as it is, so a reused container never carries ids
        // over from an earlier lookup.
        result.clear();
    }

    @Override
    public void toInternal(final ExternalId externalId,
                           final InternalIds result) {
        result.clear();
    }
}
