/*
 * Loads one CorrelationEventSets per correlation events sets descriptor and keeps them in an
 * insertion-ordered map keyed by descriptor. createFromConfigFiles walks the descriptors, finds
 * each one's config file and passes it to createFromConfigFile. That method parses a file only
 * once, because parsed results are kept in a static cache keyed by ConfigFile and shared by every
 * caller. Equality compares the descriptor maps, and the hash code is computed once and then
 * cached.
 */
package nl.ixvodex.fews.system.data.config.correlationeventsets;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.CorrelationEventSetsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.CorrelationEventsSetsDescriptor;
import nl.ixvodex.fews.system.data.config.region.CorrelationEventsSetsDescriptors;

public final class CorrelationEventSetsList {
    /**
     * Shared empty list, built by the private no-argument constructor.
     */
    public static final CorrelationEventSetsList NONE = new CorrelationEventSetsList();
    
    /**
     * A hit returns the instance stored at first load, so later calls for the same file get no new
     * parse.
     */
    private static final Map cachedEventsSets = new HashMap();    
    private final Map map;
    /**
     * Zero means the hash has not been computed yet; hashCode never stores zero, so the check
     * stays valid.
     */
    private transient int cachedHashCode = 0;
    
    /**
     * The array is sized to descriptors.size() and filled in iteration order. A descriptor with no
     * config file aborts the whole load with an IOException, and a duplicate descriptor makes the
     * constructor throw IllegalArgumentException.
     */
    public static CorrelationEventSetsList createFromConfigFiles(ConfigFileSelection<CorrelationEventsSetsDescriptor> configFiles, CorrelationEventsSetsDescriptors descriptors) throws IOException, DataStoreException {
        CorrelationEventSets[] eventsSetsList = new CorrelationEventSets[descriptors.size()];
        int i=0;
        for (Iterator j = descriptors.iterator(); j.hasNext();) {
            CorrelationEventsSetsDescriptor descriptor = (CorrelationEventsSetsDescriptor) j.next();

            ConfigFile configFile = configFiles.get(descriptor);
            if (configFile == null) {
                throw new IOException("Correlation events sets descriptor is not a valid CorrelationEventSets file: " + descriptor.getId());
            }
            
            CorrelationEventSets eventsSets = CorrelationEventSetsList.createFromConfigFile(configFile, descriptor);
            eventsSetsList[i++] = eventsSets;
        }
        return new CorrelationEventSetsList(eventsSetsList);
    }

    public static CorrelationEventSets createFromConfigFile(ConfigFile configFile, CorrelationEventsSetsDescriptor descriptor) throws DataStoreException {
        CorrelationEventSets eventsSets = (CorrelationEventSets) cachedEventsSets.get(configFile);
        if (eventsSets == null) {
            CorrelationEventSetsComplexType castor = configFile.unmarshal(CorrelationEventSetsComplexType.class);
            eventsSets = CorrelationEventSets.createFromCastor(descriptor, castor);
            cachedEventsSets.put(configFile, eventsSets);            
        }
        return eventsSets;        
    }
    
    private CorrelationEventSetsList() {
        this.map = new LinkedHashMap(0);
    }

    /**
     * A null element fails with a NullPointerException from getDescriptor. A repeated descriptor
     * is rejected after it has already replaced the earlier entry.
     */
    public CorrelationEventSetsList(CorrelationEventSets[] eventsSetsList) {
        if (eventsSetsList == null) throw new NullPointerException("argument eventsSetsList");
        this.map = new LinkedHashMap(eventsSetsList.length);
        for (int i=0; i<eventsSetsList.length; i++) {
            CorrelationEventSets eventsSets = eventsSetsList[i];
            Object o = this.map.put(eventsSets.getDescriptor(), eventsSets);
            if (o != null) {
                throw new IllegalArgumentException("Duplicate correlation events sets descriptor found in argument correlation events sets list");
            }
        }
    }

    /**
     * Returns null when the descriptor is not in this list.
     */
    public CorrelationEventSets get(CorrelationEventsSetsDescriptor descriptor) {
        if (descriptor == null) {
            throw new NullPointerException("argument descriptor");
        }
        return (CorrelationEventSets) this.map.get(descriptor);
    }
    
    public Iterator iterator() {
        return this.map.values().iterator();
    }
    
    public int size() {
        return this.map.size();
    }

    public boolean contains(CorrelationEventsSetsDescriptor descriptor) {
        if (descriptor == null) {
            throw new NullPointerException("argument descriptor");
        }
        return this.map.containsKey(descriptor);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Unequal hash codes are a cheap early reject, checked before the exact class test and the
        // full map comparison.
        if (this.hashCode() != o.hashCode()) {
            return false;
        }
        if (CorrelationEventSetsList.class != o.getClass()) {
            return false;
        }
        // The cast selects the typed overload below rather than recursing into this method.
        return this.equals((CorrelationEventSetsList)o);
    }
    
    public boolean equals(CorrelationEventSetsList o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (this.hashCode() != o.hashCode()) {
            return false;
        }
        // Map equality ignores insertion order. CorrelationEventSets does not override equals, so
        // values match only when they are the same instance.
        return this.map.equals(o.map);
    }

    @Override
    public int hashCode() {
        int h = this.cachedHashCode;
        if (h != 0) {
            return h;
        }
        h = this.map.hashCode();
        // A map hash of 0 is stored as 1, so that the value can be cached; equal lists still get
        // equal hashes.
        if (h == 0) {
            h = 1;
        }
        this.cachedHashCode = h;
        return h;
    }
}
