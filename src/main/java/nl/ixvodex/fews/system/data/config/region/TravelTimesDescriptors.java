/*
 * Holds travel-time descriptors keyed by id, built from parsed configuration. createFromCastor
 * builds each descriptor, logs and skips any entry that fails or repeats an id, and hands the
 * accepted ones to the array constructor. The raw LinkedHashMap keeps descriptors in insertion
 * order, which iterator follows, and get casts values back to TravelTimesDescriptor.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.TravelTimesDescriptorComplexType;
import nl.ixvodex.fews.castor.TravelTimesDescriptorsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;

public class TravelTimesDescriptors {

    private static final Logger log = Logger.getLogger(TravelTimesDescriptors.class);
    private Map map;

    public static TravelTimesDescriptors createFromCastor(TravelTimesDescriptorsComplexType castor, ConfigFile configFile) {
        TravelTimesDescriptor[] descriptors = new TravelTimesDescriptor[castor.getTravelTimesDescriptorCount()];
        Set<String> set = new HashSet<String>(castor.getTravelTimesDescriptorCount());

        int j = 0;
        // j counts accepted descriptors; ids A, B, A keep A and B with j = 2, and the array is
        // resized to j.
        for (int i = 0, n = castor.getTravelTimesDescriptorCount(); i < n; i++) {
            TravelTimesDescriptorComplexType descriptorComplexType = castor.getTravelTimesDescriptor(i);
            try {
                TravelTimesDescriptor descriptor = TravelTimesDescriptor.createFromCastor(descriptorComplexType);
                boolean successful = set.add(descriptor.getId());
                if (!successful)
                    throw new Exception("duplicate travel times id");
                descriptors[j++] = descriptor;
            } catch (Exception e) {
                log.error("Config.Error: travel time id " + descriptorComplexType.getId() + " " + e.getMessage() + "\n" + configFile, e);
            }
        }
        return new TravelTimesDescriptors(ObjectArrayUtils.resize(descriptors, j));
    }

    /**
     * The map is created before the null check, and a null array throws NullPointerException. A
     * repeated id in the array replaces the value but keeps the position of the first insertion.
     */
    public TravelTimesDescriptors(TravelTimesDescriptor[] descriptors) {
        this.map = new LinkedHashMap();
        if (descriptors == null) {
            throw new NullPointerException("argument descriptors");
        }

        for (int i = 0; i < descriptors.length; i++) {
            TravelTimesDescriptor descriptor = descriptors[i];
            map.put(descriptor.getId(), descriptor);
        }
    }

    public TravelTimesDescriptors() {
        this.map = new LinkedHashMap();
    }

    /**
     * A null id throws instead of returning null; an unknown id returns null.
     */
    public TravelTimesDescriptor get(String id) {
        if (id == null) {
            throw new NullPointerException("argument id");
        }
        return (TravelTimesDescriptor) map.get(id);
    }

    /**
     * Iterates descriptors in insertion order; elements are untyped and need a cast.
     */
    public Iterator iterator() {
        return map.values().iterator();
    }

    public int size() {
        return map.size();
    }
}
