/*
 * Holds the travel times sets of a region, keyed by descriptor in the order the descriptors were
 * given, and builds them from config files. createFromConfigFiles walks the descriptors, finds
 * each one's config file and turns it into a TravelTimes through createFromConfigFile. That method
 * unmarshals a file only once and keeps the result in a static cache keyed by the file. The list
 * does not change after construction; its hash code is computed lazily and cached, and equality
 * compares the descriptor-to-travel-times maps.
 */
package nl.ixvodex.fews.system.data.config.traveltimes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.TravelTimesComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.TravelTimesDescriptor;
import nl.ixvodex.fews.system.data.config.region.TravelTimesDescriptors;

public final class TravelTimesList {

    /**
     * Empty list; its hash code comes out as 1, since an empty map hashes to 0.
     */
    public static final TravelTimesList NONE = new TravelTimesList();



    public static TravelTimesList createFromConfigFiles(ConfigFileSelection<TravelTimesDescriptor> configFiles, TravelTimesDescriptors descriptors)
            throws IOException, DataStoreException {

        // The array is sized from descriptors.size(), so each descriptor fills exactly one slot; a
        // descriptor without a config file throws IOException with its id instead of leaving a
        // null slot.
        final TravelTimes[] travelTimesList = new TravelTimes[descriptors.size()];
        int index = 0;
        for (Iterator iterator = descriptors.iterator(); iterator.hasNext();) {
            final TravelTimesDescriptor descriptor = (TravelTimesDescriptor) iterator.next();
            final ConfigFile configFile = configFiles.get(descriptor);
            if (configFile == null) {
                throw new IOException("Travel times descriptor is not a valid TravelTimes file: " + descriptor.getId());
            }
            final TravelTimes travelTimes = createFromConfigFile(configFile, descriptor);
            travelTimesList[index++] = travelTimes;
        }
        return new TravelTimesList(travelTimesList);
    }
    /**
     * Shared by all callers and keyed by ConfigFile; nothing here removes entries, so a file that
     * is asked for again returns the same TravelTimes object.
     */
    private static final Map cachedTravelTimes = new HashMap();

    public static TravelTimes createFromConfigFile(ConfigFile configFile, TravelTimesDescriptor descriptor) throws DataStoreException {
        // On a cache hit the descriptor argument is not used, so the returned object carries the
        // descriptor given on the first call for that file.
        TravelTimes travelTimes = (TravelTimes)cachedTravelTimes.get(configFile);
        if (travelTimes == null) {
            final TravelTimesComplexType castor = configFile.unmarshal(TravelTimesComplexType.class);
            travelTimes = TravelTimes.createFromCastor(descriptor, castor);
            cachedTravelTimes.put(configFile, travelTimes);
        }
        return travelTimes;
    }
    /**
     * LinkedHashMap from descriptor to TravelTimes; insertion order makes iterator() follow the
     * order of the constructor's array.
     */
    private final Map map;
    /**
     * Zero means not yet computed; hashCode never stores 0.
     */
    private transient int cachedHashCode = 0;



    @SuppressWarnings({"ConstantConditions"})
    private TravelTimesList() {
        this.map = new LinkedHashMap(0);
    }

    public TravelTimesList(TravelTimes[] travelTimesList) {
        if (travelTimesList == null) throw new NullPointerException("argument travelTimesList");
        this.map = new LinkedHashMap(travelTimesList.length);
        for (int index = 0; index < travelTimesList.length; index++) {
            final TravelTimes travelTimes = travelTimesList[index];
            // Keys come from each element's own descriptor, so two elements with equal descriptors
            // throw rather than one replacing the other; a null element throws
            // NullPointerException here.
            final Object previous = map.put(travelTimes.getDescriptor(), travelTimes);
            if (previous != null)
                throw new IllegalArgumentException("Duplicate travel times descriptor found in argument travel times list");
        }
    }

    public TravelTimes get(TravelTimesDescriptor descriptor) {
        if (descriptor == null) throw new NullPointerException("argument descriptor");
        return (TravelTimes) map.get(descriptor);
    }

    public Iterator iterator() {
        return map.values().iterator();
    }

    public int size() {
        return map.size();
    }

    public boolean contains(TravelTimesDescriptor descriptor) {
        if (descriptor == null) throw new NullPointerException("argument descriptor");
        return map.containsKey(descriptor);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Comparing the cached hash codes first is a cheap rejection before the class check and
        // the full map comparison.
        if (this.hashCode() != o.hashCode()) return false;
        if (TravelTimesList.class != o.getClass()) return false;
        return this.equals((TravelTimesList) o);
    }

    @SuppressWarnings({"RedundantIfStatement"})
    public boolean equals(TravelTimesList o) {
        if (this == o) return true;
        if (o == null) return false;
        if (this.hashCode() != o.hashCode()) return false;

        if (!map.equals(o.map)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0) return h;

        h = this.map.hashCode();

        // A map hash of 0 is remapped to 1 so the cache field can tell computed from not computed;
        // NONE, for example, would otherwise recompute on every call.
        if (h == 0) h = 1;

        cachedHashCode = h;
        return h;
    }



}
