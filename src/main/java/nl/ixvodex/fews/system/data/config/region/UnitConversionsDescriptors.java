/*
 * Holds unit-conversion descriptors keyed by id, built from configuration. One createFromCastor
 * reads the config file itself and delegates to the other, which builds each descriptor, logs and
 * skips entries that fail or repeat an id, and passes the accepted ones to the array constructor.
 * A raw LinkedHashMap keeps them in insertion order for iterator, and get casts values back to
 * UnitConversionsDescriptor.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.UnitConversionsDescriptorComplexType;
import nl.ixvodex.fews.castor.UnitConversionsDescriptorsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;

public class UnitConversionsDescriptors {

    private static final Logger log = Logger.getLogger(UnitConversionsDescriptors.class);
    private Map map;

    /**
     * Reads the unit conversions descriptors file itself.
     */
    public static UnitConversionsDescriptors createFromCastor(ConfigFile configFile) throws nl.ixvodex.fews.system.data.DataStoreException {
        // Failures while unmarshalling the file propagate as DataStoreException; only
        // per-descriptor failures are logged and skipped further on.
        return createFromCastor(configFile.unmarshal(UnitConversionsDescriptorsComplexType.class), configFile);
    }

    public static UnitConversionsDescriptors createFromCastor(UnitConversionsDescriptorsComplexType castor, ConfigFile configFile) {
        UnitConversionsDescriptor[] unitConversionsDescriptors = new UnitConversionsDescriptor[castor.getUnitConversionsDescriptorCount()];
        Set<String> set = new HashSet<String>(unitConversionsDescriptors.length);

        int j = 0;
        // j counts accepted descriptors, filled from index 0; with ids A, B, A only A and B are
        // kept, j = 2, and the array is resized to j.
        for (int i = 0, n = castor.getUnitConversionsDescriptorCount(); i < n; i++) {
            UnitConversionsDescriptorComplexType descriptorComplexType = castor.getUnitConversionsDescriptor(i);
            try {
                UnitConversionsDescriptor descriptor = UnitConversionsDescriptor.createFromCastor(descriptorComplexType);
                // The set records ids already accepted, so the first descriptor with an id wins
                // and later ones are logged with the config file.
                boolean successful = set.add(descriptor.getId());
                if (!successful)
                    throw new Exception("duplicate unit conversions id ");
                unitConversionsDescriptors[j++] = descriptor;
            } catch (Exception e) {
                log.error("Config.Error: unit conversion id " + descriptorComplexType.getId() + " " + e.getMessage() + "\n" + configFile, e);
            }
        }
        return new UnitConversionsDescriptors(ObjectArrayUtils.resize(unitConversionsDescriptors, j));
    }

    /**
     * The map exists before the null check, which throws NullPointerException; a repeated id in
     * the array overwrites the value but keeps the first position.
     */
    public UnitConversionsDescriptors(UnitConversionsDescriptor[] unitConversionsDescriptors) {
        map = new LinkedHashMap();
        if (unitConversionsDescriptors == null)
            throw new NullPointerException("argument unitConversionsDescriptors");

        for (int i = 0; i < unitConversionsDescriptors.length; i++) {
            UnitConversionsDescriptor unitConversionsDescriptor = unitConversionsDescriptors[i];
            map.put(unitConversionsDescriptor.getId(), unitConversionsDescriptor);
        }
    }

    public UnitConversionsDescriptors() {
        this.map = new LinkedHashMap();
    }

    /**
     * A null id is rejected; an unknown id returns null.
     */
    public UnitConversionsDescriptor get(String id) {
        if (id == null)
            throw new NullPointerException("argument id");
        return (UnitConversionsDescriptor) map.get(id);
    }

    /**
     * Iterates descriptors in insertion order; elements are untyped.
     */
    public Iterator iterator() {
        return map.values().iterator();
    }

    public int size() {
        return map.size();
    }
}
