/*
 * Keeps correlation event sets keyed by id in configuration order, built from a selection of
 * config files. createFromConfigFiles asks createFromConfigFile for each file; that method reuses
 * a cached parse keyed by the config file or unmarshals the file and caches the result. The
 * constructor then indexes the results by id and rejects duplicate ids. Equality compares the
 * maps, and the hash code is computed once and kept.
 */
package nl.ixvodex.fews.system.plugin.correlation;

import java.util.Iterator;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.castor.CorrelationEventSetsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.CorrelationEventsSetsDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression.CorrelationEventSets;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.None;

public final class CorrelationEventSetsList implements None {
    /**
     * Shared empty instance; isNone recognises it by identity only.
     */
    final public static CorrelationEventSetsList NONE = new CorrelationEventSetsList();
    private final LinkedHashMap<String, CorrelationEventSets> map;
    /**
     * 0 means "not computed yet"; hashCode never stores 0 itself.
     */
    private int cachedHashCode = 0;

    public static CorrelationEventSetsList createFromConfigFiles(RegionConfig regionConfig,
                                                                 long time0,
                                                                 ConfigFileSelection<CorrelationEventsSetsDescriptor> selection,
                                                                 Caches caches) throws Exception {
        CorrelationEventSets[] events = new CorrelationEventSets[selection.size()];

        for (int i = 0; i < selection.size(); i++) {
            events[i] = createFromConfigFile(regionConfig, time0, selection.get(i), caches);
        }
        return new CorrelationEventSetsList(events);
    }

    public static CorrelationEventSets createFromConfigFile(RegionConfig regionConfig, long time0,
                                                            ConfigFile configFile, Caches caches) throws Exception {
        // A cache hit returns the stored object without reparsing. On a miss the file is
        // unmarshalled, and the new object is stored with its memory size; the method returns
        // whatever object the cache hands back.
        Cache cache = caches.addIfAbsent(CorrelationEventSetsList.class);
        CorrelationEventSets cached = (CorrelationEventSets) cache.get(configFile);
        if (cached != null) return cached;

        CorrelationEventSetsComplexType type = (CorrelationEventSetsComplexType) configFile
                .unmarshal(CorrelationEventSetsComplexType.class);
        CorrelationEventSets correlationEventSets = new CorrelationEventSets(regionConfig, time0,
                configFile.getName(), type, configFile);
        return (CorrelationEventSets) cache.cache(configFile, correlationEventSets,
                correlationEventSets.getMemorySize());
    }

    private CorrelationEventSetsList() {
        map = new LinkedHashMap<>(0);
    }

    /**
     * Keeps the array's order. A null array or element throws NullPointerException, and a second
     * set with an already used id throws IllegalArgumentException.
     */
    public CorrelationEventSetsList(final CorrelationEventSets[] eventsSetsList) {
        if (eventsSetsList == null)
            throw new NullPointerException("argument eventsSetsList");
        map = new LinkedHashMap<>(eventsSetsList.length);
        for (CorrelationEventSets correlationEventSets : eventsSetsList) {
            if (map.put(correlationEventSets.getId(), correlationEventSets) != null)
                throw new IllegalArgumentException("Duplicate correlation events sets descriptor found in argument correlation events sets list");
        }
    }

    /**
     * A null id is rejected; an unknown id yields null, which CorrelationController turns into an
     * exception.
     */
    public CorrelationEventSets get(String eventSetsId) {
        if (eventSetsId == null) throw new IllegalArgumentException("eventSetsId == null");
        return map.get(eventSetsId);
    }

    public Iterator iterator() {
        return map.values().iterator();
    }

    public int size() {
        return map.size();
    }

    public boolean contains(String eventSetsId) {
        // An unknown id, or a null id, yields false.
        return map.get(eventSetsId) != null;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // A different hash rejects quickly before the class check and the full map comparison.
        if (hashCode() != obj.hashCode()) return false;
        if (CorrelationEventSetsList.class != obj.getClass()) return false;
        CorrelationEventSetsList otherCorrelationEventSetsList = (CorrelationEventSetsList) obj;
        return map.equals(otherCorrelationEventSetsList.map);
    }


    @Override
    public int hashCode() {
        // The map is filled only in the constructor, so a computed hash stays valid.
        if (cachedHashCode != 0) return cachedHashCode;
        int hash = map.hashCode();
        if (hash == 0) ++hash; // 0 marks a hash code that is not computed yet
        cachedHashCode = hash;
        return hash;
    }

    public boolean isNone() {
        return this == NONE;
    }
}
