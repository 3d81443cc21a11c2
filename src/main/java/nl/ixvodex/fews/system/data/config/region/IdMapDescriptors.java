/*
 * Collects id map descriptors keyed by id in a LinkedHashMap, so iteration keeps the input order.
 * createFromCastor converts each castor element, logs and skips any that fail conversion or repeat
 * an earlier id, and then trims the array to the accepted entries before building the map. get
 * synthesizes a descriptor when none are configured at all.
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
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;

/**
 * Provides functions for handling IdMapDescriptors elements.
 * 
 */
public class IdMapDescriptors {

    private static final Logger log = Logger.getLogger(IdMapDescriptors.class);

    public static IdMapDescriptors createFromCastor(IdMapDescriptorsComplexType castor, ConfigFile configFile) {
        // Example: three elements where the third repeats the first id give j = 2, so the array is
        // resized to two descriptors and the third is only logged.
        IdMapDescriptor[] idMapDescriptors = new IdMapDescriptor[castor.getIdMapDescriptorCount()];
        Set<String> set = new HashSet<String>(idMapDescriptors.length);
        int j = 0;
        for (int i = 0, n = castor.getIdMapDescriptorCount(); i < n; i++) {
            IdMapDescriptorComplexType descriptorComplexType = castor.getIdMapDescriptor(i);
            try {
                IdMapDescriptor descriptor = IdMapDescriptor.createFromCastor(descriptorComplexType);
                boolean successful = set.add(descriptor.getId());
                if (!successful) {
                    // Thrown only so the duplicate is reported through the same catch block that
                    // logs conversion errors.
                    throw new Exception("duplicate id map id");
                }
                idMapDescriptors[j++] = descriptor;
            } catch (Exception e) {
                log.error("Config.Error: id map id " + descriptorComplexType.getId() + ' '
                        + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
            }
        }

        return new IdMapDescriptors(ObjectArrayUtils.resize(idMapDescriptors, j));
    }

    private Map<String, IdMapDescriptor> map;

    public IdMapDescriptors(IdMapDescriptor[] idMapDescriptors) {
        if (idMapDescriptors == null) {
            throw new NullPointerException("argument idMapDescriptors");
        }
        this.map = new LinkedHashMap<String, IdMapDescriptor>();
        // A repeated id in the array replaces the earlier descriptor's value but keeps its
        // original position; a null element fails on getId.
        for (int i = 0; i < idMapDescriptors.length; i++) {
            IdMapDescriptor idMapDescriptor = idMapDescriptors[i];
            map.put(idMapDescriptor.getId(), idMapDescriptor);
        }
    }

    public IdMapDescriptors() {
        this.map = new LinkedHashMap<String, IdMapDescriptor>();
    }

    public IdMapDescriptor get(String id) {
        if (id == null) {
            throw new NullPointerException("argument id");
        }
        // With no descriptors configured, any id is accepted and gets a new descriptor with an
        // empty description and the id as name; once the map has entries, an unknown id returns
        // null instead.
        if (this.map.isEmpty()) {
            return new IdMapDescriptor("", id, id);
        }
        return this.map.get(id);
    }

    public Iterator<IdMapDescriptor> iterator() {
        return this.map.values().iterator();
    }

    public int size() {
        return this.map.size();
    }
}
