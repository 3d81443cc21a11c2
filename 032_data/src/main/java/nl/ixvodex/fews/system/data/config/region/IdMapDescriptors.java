/*
 * Loads id map descriptors from a region's config file selection into a map keyed by id that keeps
 * file order. The create method unmarshals the file and turns each entry into a descriptor. It
 * logs and skips entries that fail to convert or reuse an earlier id, and gives the rest to the
 * private constructor. A missing or unreadable file returns the shared NONE. The get method falls
 * back to a newly made descriptor only when nothing was loaded, and iterator and size expose the
 * stored entries.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.IdMapDescriptorComplexType;
import nl.ixvodex.fews.castor.IdMapDescriptorsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;

@Deprecated
public final class IdMapDescriptors {

    private static final Logger log = Logger.getLogger(IdMapDescriptors.class);
    /**
     * Empty shared instance for a missing or failed file.
     */
    public static final IdMapDescriptors NONE = new IdMapDescriptors();
    private final Map<String, IdMapDescriptor> map = new LinkedHashMap<String, IdMapDescriptor>();

    static IdMapDescriptors create(ConfigFileSelection<RegionConfigType> configFiles) {
        if (configFiles == null)
            throw new IllegalArgumentException("configFiles == null");

        ConfigFile configFile = configFiles.get(RegionConfigType.ID_MAP_DESCRIPTORS);
        if (configFile == null)
            return NONE;

        IdMapDescriptorsComplexType castor;
        try {
            castor = configFile.unmarshal(IdMapDescriptorsComplexType.class);
        } catch (Exception e) {
            log.error("Config.Error:" + e.getMessage(), e);
            return NONE;
        }
        // One slot per entry in the file; j counts how many are really filled.
        IdMapDescriptor[] idMapDescriptors = new IdMapDescriptor[castor.getIdMapDescriptorCount()];

        Set<String> set = new HashSet<String>(idMapDescriptors.length);
        int j = 0;
        for (int i = 0, n = castor.getIdMapDescriptorCount(); i < n; i++) {
            IdMapDescriptorComplexType descriptorComplexType = castor.getIdMapDescriptor(i);
            try {
                IdMapDescriptor descriptor = IdMapDescriptor.createFromCastor(descriptorComplexType);
                // The id set rejects a second entry whose id was seen before, so only the first
                // entry with that id is stored.
                boolean successful = set.add(descriptor.getId());
                if (!successful)
                    throw new Exception("duplicate id map id");
                idMapDescriptors[j++] = descriptor;
            } catch (Exception e) {
                log.error("Config.Error: id map id " + descriptorComplexType.getId() + ' ' + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
            }
        }

        // Trims to the first j entries; with four entries of which one failed, j is 3 and three
        // descriptors reach the constructor.
        return new IdMapDescriptors((IdMapDescriptor[]) ObjectArrayUtils.resize(idMapDescriptors, j));
    }

    private IdMapDescriptors(IdMapDescriptor[] idMapDescriptors) {
        if (idMapDescriptors == null)
            throw new NullPointerException("argument idMapDescriptors");

        for (IdMapDescriptor idMapDescriptor : idMapDescriptors)
            map.put(idMapDescriptor.getId(), idMapDescriptor);
    }

    private IdMapDescriptors() {
    }

    public IdMapDescriptor get(String id) {
        if (id == null)
            throw new NullPointerException("argument id");
        // An empty map means no id maps were configured, so every id gets a fresh descriptor;
        // otherwise an unknown id returns null.
        if (map.isEmpty())
            return new IdMapDescriptor(id);
        return map.get(id);
    }

    public Iterator<IdMapDescriptor> iterator() {
        return map.values().iterator();
    }

    public int size() {
        return map.size();
    }
}
