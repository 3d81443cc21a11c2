/*
 * Registry of flag conversion descriptors keyed by id, kept in configuration order.
 * createFromCastor builds each descriptor, logs and drops any that fails or repeats an earlier id,
 * and passes the rest to the constructor. An empty registry answers every lookup with a newly made
 * descriptor rather than null.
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
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;

public class FlagConversionsDescriptors implements Iterable<FlagConversionsDescriptor> {

    private static final Logger log = Logger.getLogger(FlagConversionsDescriptors.class);
    /**
     * LinkedHashMap keeps insertion order, which iterator follows.
     */
    private Map<String, FlagConversionsDescriptor> map = new LinkedHashMap<String, FlagConversionsDescriptor>();

    public static FlagConversionsDescriptors createFromCastor(final FlagConversionsDescriptorsComplexType castor,
            final ConfigFile configFile) {

        final FlagConversionsDescriptor[] unitConversionsDescriptors =
            new FlagConversionsDescriptor[castor.getFlagConversionsDescriptorCount()];

        // Ids seen so far: the first descriptor with an id is kept and later ones are logged as
        // duplicates.
        final Set<String> set = new HashSet<String>(unitConversionsDescriptors.length);

        int j = 0;
        for (int i = 0, n = castor.getFlagConversionsDescriptorCount(); i < n; i++) {
            final FlagConversionsDescriptorComplexType descriptorComplexType = castor.getFlagConversionsDescriptor(i);
            try {
                final FlagConversionsDescriptor descriptor = FlagConversionsDescriptor.createFromCastor(descriptorComplexType);

                final boolean successful = set.add(descriptor.getId());
                if (!successful) throw new Exception("duplicate flag conversion id");

                // j counts only accepted descriptors; the array is trimmed to j before
                // construction.
                unitConversionsDescriptors[j++] = descriptor;
            } catch (final Exception e) {
                log.error("Config.Error: flag conversion id " + descriptorComplexType.getId() +
                          ' ' +
                          ExceptionUtils.getMessage(e) + '\n' + configFile, e);
            }
        }
        return new FlagConversionsDescriptors(ObjectArrayUtils.resize(unitConversionsDescriptors, j));
    }

    /**
     * No duplicate check here: a later descriptor with the same id replaces the earlier one, and a
     * null element fails on getId.
     */
    public FlagConversionsDescriptors(final FlagConversionsDescriptor[] unitConversionsDescriptors) {
        if (unitConversionsDescriptors == null) {
            throw new NullPointerException("argument unitConversionsDescriptors");
        }
        for (int i = 0; i < unitConversionsDescriptors.length; i++) {
            final FlagConversionsDescriptor unitConversionsDescriptor = unitConversionsDescriptors[i];
            map.put(unitConversionsDescriptor.getId(), unitConversionsDescriptor);
        }
    }

    /**
     * Empty registry, for which get makes up a descriptor for any id.
     */
    public FlagConversionsDescriptors() {
    }

    /**
     * With no descriptors, returns a new descriptor with empty description and the id as name;
     * once any exist, an unknown id gives null. Example: an empty registry returns a descriptor X
     * named X, while one holding only A returns null for X.
     */
    public FlagConversionsDescriptor get(final String id) {
        if (id == null) throw new NullPointerException("argument id");
        if (map.isEmpty()) {
            return new FlagConversionsDescriptor("", id, id);
        } else {
            return map.get(id);
        }
    }

    public Iterator<FlagConversionsDescriptor> iterator() {
        return map.values().iterator();
    }

    public int size() {
        return map.size();
    }
}
