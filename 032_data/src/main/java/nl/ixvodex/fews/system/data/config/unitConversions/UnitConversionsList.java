/*
 * Holds the UnitConversions for a set of descriptors in a map keyed by descriptor, in insertion
 * order. createFromConfigFiles looks up each descriptor's config file and gets its UnitConversions
 * from createFromConfigFile. That method checks a per-class cache in Caches before unmarshalling
 * the file. get looks up one descriptor. equals compares the maps and uses a lazily cached hash
 * code to reject unequal lists early.
 */
package nl.ixvodex.fews.system.data.config.unitConversions;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.UnitConversionsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.UnitConversionsDescriptor;
import nl.ixvodex.fews.system.data.config.region.UnitConversionsDescriptors;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;

public final class UnitConversionsList {
    /**
     * An empty shared instance; toString tells it apart by identity.
     */
    public static final UnitConversionsList NONE = new UnitConversionsList();

    private final Map map;

    /**
     * 0 means the hash code is not yet computed. hashCode never stores 0, so the cache is filled
     * after one call.
     */
    private transient int cachedHashCode = 0;

    public static UnitConversionsList createFromConfigFiles(ConfigFileSelection<UnitConversionsDescriptor> configFiles,
                                                            UnitConversionsDescriptors descriptors,
                                                            Caches caches)
        throws IOException, DataStoreException {

        // The array is sized from descriptors.size(), so the iterator must yield exactly that many
        // descriptors.
        UnitConversions[] unitConvertersList = new UnitConversions[descriptors.size()];

        int index = 0;

        for (Iterator descriptorIterator = descriptors.iterator(); descriptorIterator.hasNext();) {
            UnitConversionsDescriptor descriptor = (UnitConversionsDescriptor)descriptorIterator.next();

            ConfigFile configFile = configFiles.get(descriptor);
            // One descriptor without a config file aborts the whole build.
            if (configFile == null)
                throw new IOException("Unit conversion descriptor is not a valid UnitConversion file: " + descriptor.getId());

            UnitConversions unitConverters = createFromConfigFile(configFile, descriptor, caches);
            unitConvertersList[index++] = unitConverters;
        }

        return new UnitConversionsList(unitConvertersList);
    }

    public static UnitConversions createFromConfigFile(ConfigFile configFile, UnitConversionsDescriptor descriptor, Caches caches) throws DataStoreException {
        // The cache is keyed by ConfigFile. On a hit the descriptor argument is ignored, and the
        // cached object keeps the descriptor it was built with.
        Cache<ConfigFile, UnitConversions> cache = caches.addIfAbsent(UnitConversionsList.class);
        UnitConversions res = cache.get(configFile);
        if (res != null) return res;

        UnitConversionsComplexType unitConversionsComplexType = configFile.unmarshal(UnitConversionsComplexType.class);
        res = new UnitConversions(descriptor, unitConversionsComplexType, configFile);
        // The object's memory size is passed as its cache weight, and the value returned by
        // cache.cache is handed back to the caller.
        return cache.cache(configFile, res, res.getMemorySize());
    }

    private UnitConversionsList() {
        map = new LinkedHashMap(0);
    }

    private UnitConversionsList(UnitConversions[] unitConvertersList) {


        if (unitConvertersList == null)
            throw new NullPointerException("argument unitConvertersList");

        map = new LinkedHashMap(unitConvertersList.length);

        for (UnitConversions unitConverters : unitConvertersList) {
            // Two UnitConversions with equal descriptors cause an IllegalArgumentException, so
            // each descriptor maps to exactly one entry.
            Object previous = map.put(unitConverters.getDescriptor(), unitConverters);

            if (previous != null)
                throw new IllegalArgumentException("Duplicate id map descriptor found in argument id maps");
        }
    }

    public UnitConversions get(UnitConversionsDescriptor descriptor) {
        if (descriptor == null)
            throw new NullPointerException("argument descriptor");

        return (UnitConversions)map.get(descriptor);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;

        // Unequal hash codes rule out equality before the class check and the map comparison run.
        if (hashCode() != o.hashCode())
            return false;

        if (UnitConversionsList.class != o.getClass()) return false;

        return equals((UnitConversionsList)o);
    }

    public boolean equals(UnitConversionsList o) {
        if (this == o) return true;
        if (o == null) return false;

        if (hashCode() != o.hashCode())
            return false;

        // Map equality compares descriptor and UnitConversions pairs and ignores insertion order.
        return map.equals(o.map);
    }

    public int hashCode() {
        int h = cachedHashCode;

        if (h != 0)
            return h;

        h = map.hashCode();

        // An empty map hashes to 0, so NONE's hash code becomes 1. This lets 0 keep meaning "not
        // computed".
        if (h == 0)
            h =  1;

        cachedHashCode =  h;

        return h;
    }

    public String toString() {
        // Only the NONE instance prints "NONE"; any other empty list prints "size=0".
        if (this == NONE)
            return "NONE";
        else
            return "size=" + map.size();
    }
}
