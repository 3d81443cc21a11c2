/*
 * Reads the correlation event sets descriptors config file from a region's config file selection
 * and indexes each descriptor by id in file order. The static create method unmarshals the file,
 * builds one descriptor per entry, logs and drops entries that fail or repeat an earlier id, and
 * hands the rest to the private constructor. A missing or unreadable file yields the shared empty
 * NONE instance instead of an exception. Only size is exposed to read the result.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.CorrelationEventSetsDescriptorComplexType;
import nl.ixvodex.fews.castor.CorrelationEventSetsDescriptorsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;

@Deprecated
public final class CorrelationEventsSetsDescriptors {

    private static final Logger log = Logger.getLogger(CorrelationEventsSetsDescriptors.class);
    /**
     * Shared empty result for a missing or unparsable file; it is built with the no-arg
     * constructor, so its map stays empty.
     */
    public static final CorrelationEventsSetsDescriptors NONE = new CorrelationEventsSetsDescriptors();
    /**
     * LinkedHashMap keeps descriptors in the order they appear in the file.
     */
    private final Map<String, CorrelationEventsSetsDescriptor> map = new LinkedHashMap<String, CorrelationEventsSetsDescriptor>();

    static CorrelationEventsSetsDescriptors create(ConfigFileSelection<RegionConfigType> configFiles) {
        if (configFiles == null)
            throw new IllegalArgumentException("configFiles == null");

        ConfigFile configFile = configFiles.get(RegionConfigType.CORRELATION_EVENT_SETS_DESCRIPTORS);
        if (configFile == null)
            return NONE;

        CorrelationEventSetsDescriptorsComplexType castor;
        try {
            castor = configFile.unmarshal(CorrelationEventSetsDescriptorsComplexType.class);
        } catch (Exception e) {
            log.error("Config.Error:" + e.getMessage(), e);
            return NONE;
        }
        // Sized for every entry in the file; j counts the entries that survive, so the tail may
        // stay unused.
        CorrelationEventsSetsDescriptor[] descriptors = new CorrelationEventsSetsDescriptor[castor.getCorrelationEventSetsDescriptorCount()];

        Set<String> set = new HashSet<String>(descriptors.length);
        int j = 0;
        for (int i = 0, n = castor.getCorrelationEventSetsDescriptorCount(); i < n; i++) {
            CorrelationEventSetsDescriptorComplexType descriptorComplexType = castor.getCorrelationEventSetsDescriptor(i);
            try {
                CorrelationEventsSetsDescriptor descriptor = CorrelationEventsSetsDescriptor.createFromCastor(descriptorComplexType);
                // Set.add returns false for an id already seen, so for ids A, B, A the third entry
                // is logged and skipped while the first A is kept.
                boolean successful = set.add(descriptor.getId());
                if (!successful)
                    throw new Exception("duplicate correlation event set id");
                descriptors[j++] = descriptor;
            } catch (Exception e) {
                log.error("Config.Error: correlation event set id " + descriptorComplexType.getId() + ' ' + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
            }
        }
        // When nothing was dropped the array is already full and is passed as is; otherwise only
        // the first j slots are kept.
        if (descriptors.length == j)
            return new CorrelationEventsSetsDescriptors(descriptors);
        else
            return new CorrelationEventsSetsDescriptors((CorrelationEventsSetsDescriptor[]) ObjectArrayUtils.resize(descriptors, new CorrelationEventsSetsDescriptor[j]));
    }

    private CorrelationEventsSetsDescriptors(CorrelationEventsSetsDescriptor[] descriptors) {
        if (descriptors == null)
            throw new NullPointerException("argument descriptors");

        // Ids are unique here because create has already rejected duplicates.
        for (CorrelationEventsSetsDescriptor descriptor : descriptors)
            map.put(descriptor.getId(), descriptor);
    }

    private CorrelationEventsSetsDescriptors() {
    }

    public int size() {
        return map.size();
    }
}
