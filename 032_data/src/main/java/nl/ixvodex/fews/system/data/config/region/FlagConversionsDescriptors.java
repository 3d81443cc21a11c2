/*
 * Loads flag conversion descriptors from a region's config file selection and offers lookup by id,
 * iteration in file order and a count. The create method unmarshals the file and converts each
 * entry. It logs and skips any entry that fails or repeats an earlier id, then passes the trimmed
 * array to the constructor, which fills a LinkedHashMap. A missing or unreadable file gives NONE.
 * Lookups on an empty collection never return null, because get then makes a fresh descriptor for
 * the requested id.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.FlagConversionsDescriptorComplexType;
import nl.ixvodex.fews.castor.FlagConversionsDescriptorsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;

@Deprecated
public final class FlagConversionsDescriptors {

    private static final Logger log = Logger.getLogger(FlagConversionsDescriptors.class);
    /**
     * Empty instance returned when there is no usable file; get on it builds a descriptor for any
     * id.
     */
    public static final FlagConversionsDescriptors NONE = new FlagConversionsDescriptors();
    private final Map<String, FlagConversionsDescriptor> map = new LinkedHashMap<String, FlagConversionsDescriptor>();

    public static FlagConversionsDescriptors create(ConfigFileSelection<RegionConfigType> configFiles) {
        if (configFiles == null)
            throw new IllegalArgumentException("configFiles == null");

        ConfigFile configFile = configFiles.get(RegionConfigType.FLAG_CONVERSIONS_DESCRIPTORS);
        if (configFile == null)
            return NONE;

        FlagConversionsDescriptorsComplexType castor;
        try {
            castor = configFile.unmarshal(FlagConversionsDescriptorsComplexType.class);
        } catch (Exception e) {
            log.error("Config.Error:" + e.getMessage(), e);
            return NONE;
        }
        // Holds flag conversion descriptors despite its name; j below tracks how many slots are
        // filled.
        FlagConversionsDescriptor[] unitConversionsDescriptors = new FlagConversionsDescriptor[castor.getFlagConversionsDescriptorCount()];

        Set<String> set = new HashSet<String>(unitConversionsDescriptors.length);
        int j = 0;
        for (int i = 0, n = castor.getFlagConversionsDescriptorCount(); i < n; i++) {
            FlagConversionsDescriptorComplexType descriptorComplexType = castor.getFlagConversionsDescriptor(i);
            try {
                FlagConversionsDescriptor descriptor = FlagConversionsDescriptor.createFromCastor(descriptorComplexType);
                // A repeated id makes add return false and is reported like any other failing
                // entry; for ids X, Y, X only the first X is kept.
                boolean successful = set.add(descriptor.getId());
                if (!successful)
                    throw new Exception("duplicate flag conversion id");
                unitConversionsDescriptors[j++] = descriptor;
            } catch (Exception e) {
                log.error("Config.Error: flag conversion id " + descriptorComplexType.getId() + ' ' + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
            }
        }

        // Keeps only the first j descriptors, so failed entries leave no null slots for the
        // constructor to read.
        return new FlagConversionsDescriptors((FlagConversionsDescriptor[]) ObjectArrayUtils.resize(unitConversionsDescriptors, new FlagConversionsDescriptor[j]));
    }

    /**
     * A later descriptor with the same id replaces an earlier one in the map; create never passes
     * such duplicates.
     */
    public FlagConversionsDescriptors(FlagConversionsDescriptor[] unitConversionsDescriptors) {
        if (unitConversionsDescriptors == null)
            throw new NullPointerException("argument unitConversionsDescriptors");

        for (FlagConversionsDescriptor unitConversionsDescriptor : unitConversionsDescriptors)
            map.put(unitConversionsDescriptor.getId(), unitConversionsDescriptor);
    }

    private FlagConversionsDescriptors() {
    }

    public FlagConversionsDescriptor get(String id) {
        if (id == null)
            throw new NullPointerException("argument id");
        // With no descriptors at all, as in NONE or a file whose entries all failed, any id gets a
        // new descriptor; once some are loaded, an unknown id yields null from the map.
        if (map.isEmpty())
            return new FlagConversionsDescriptor(id);
        return map.get(id);
    }

    public Iterator<FlagConversionsDescriptor> iterator() {
        return map.values().iterator();
    }

    public int size() {
        return map.size();
    }

}
