package nl.ixvodex.fews.system.data.config.idmap;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;

/**
 * The part of a combined id map that is not configured: it maps nothing and leaves the results as
 * they are, so the other parts decide.
 */
final class EmptyIdMap implements IdMap {
    private final ConfigFile configFile;

    EmptyIdMap(ConfigFile configFile) {
        this.configFile = configFile;
    }

    @Override
    public ConfigFile getConfigFile() {
        return configFile;
    }

    @Override
    public void toExternal(InternalId id, ExternalIds result) {
        // maps nothing
    }

    @Override
    public void toInternal(ExternalId id, InternalIds result) {
        // maps nothing
    }
}
