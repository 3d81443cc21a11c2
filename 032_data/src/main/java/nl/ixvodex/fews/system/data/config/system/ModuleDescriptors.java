package nl.ixvodex.fews.system.data.config.system;

import java.util.HashMap;
import java.util.Iterator;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.ModuleDescriptorComplexType;
import nl.ixvodex.fews.castor.ModuleDescriptorsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
@Deprecated
public final class ModuleDescriptors implements Iterable<ModuleDescriptor>, None {
    private static final Logger log = LogManager.getLogger();

    private static final ModuleDescriptors NONE = new ModuleDescriptors();
    private final HashMap<String, ModuleDescriptor> map = new HashMap<String, ModuleDescriptor>();

    @NoneConstructor(ReferencesOtherNones.NO)
    private ModuleDescriptors() {}

    /**
     * Returns the shared NONE when the modules file is absent or cannot be unmarshalled. The
     * latter is logged as an error.
     */
    static ModuleDescriptors create(final ConfigFileSelection<SystemConfigType> group) {
        Arguments.require.notNull(group);
        final ConfigFile configFile = group.get(SystemConfigType.MODULES);
        if (configFile == null) return NONE;
        final ModuleDescriptorsComplexType data;
        try {
            data = configFile.unmarshal(ModuleDescriptorsComplexType.class);
        } catch (DataStoreException e) {
            log.error("Config.Error: %s", e);
            return NONE;
        }
        return new ModuleDescriptors(data, configFile);
    }

    /**
     * A descriptor that throws while being created or added to the map is logged with its id and
     * config file, then skipped. The remaining descriptors are still loaded.
     */
    private ModuleDescriptors(final ModuleDescriptorsComplexType data, final ConfigFile configFile) {
        final int count = data.getModuleDescriptorCount();
        for (int i = 0; i < count; i++) {
            final ModuleDescriptorComplexType md = data.getModuleDescriptor(i);
            try {
                final ModuleDescriptor moduleDescriptor = ModuleDescriptor.createModuleDescriptor(md);
                CollectionUtils.extend(map, moduleDescriptor.getId(), moduleDescriptor);
            } catch (Exception e) {
                log.error("Config.Error: module id %s %s%n%s", md.getId(), e, configFile);
            }
        }
    }

    public int size() { return map.size(); }

    /**
     * Returns null for an unknown id.
     */
    public ModuleDescriptor get(final String id) {
        Arguments.require.notNull(id);
        return map.get(id);
    }

    @Override
    public Iterator<ModuleDescriptor> iterator() { return map.values().iterator(); }

    public boolean isNone() { return this == NONE; }

}
