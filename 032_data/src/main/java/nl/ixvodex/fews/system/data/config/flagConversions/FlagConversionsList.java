/*
 * Holds the flag conversion sets of a configuration, keyed by descriptor and kept in descriptor
 * order. createFromConfigFiles walks the descriptors, finds each one's config file and loads it
 * through createFromConfigFile. That method unmarshals only on a cache miss, so lists built from
 * the same Caches share FlagConversions instances. The constructor rejects duplicate descriptors.
 * Equality compares the conversion sets in order, and the hash is computed once and cached.
 */
package nl.ixvodex.fews.system.data.config.flagConversions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.FlagConversionsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.FlagConversionsDescriptor;
import nl.ixvodex.fews.system.data.config.region.FlagConversionsDescriptors;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;

public final class FlagConversionsList {
    private final Map<FlagConversionsDescriptor, FlagConversions> map;
    /**
     * Zero means the hash has not been computed yet.
     */
    private transient int cachedHashCode;

    public static FlagConversionsList createFromConfigFiles(
        final ConfigFileSelection<FlagConversionsDescriptor> configFiles,
        final FlagConversionsDescriptors descriptors, Caches caches) throws IOException, DataStoreException {
        // Each slot is filled in descriptor order; a descriptor without a config file aborts with
        // an IOException, so no null slot reaches the constructor.
        FlagConversions[] flagConvertersList = new FlagConversions[descriptors.size()];

        int index = 0;
        for (FlagConversionsDescriptor descriptor : descriptors) {
            ConfigFile configFile = configFiles.get(descriptor);
            if (configFile == null)
                throw new IOException("Flag conversion descriptor is not a valid FlagConversion file: " + descriptor.getId());
            FlagConversions flagConverters = createFromConfigFile(configFile, descriptor, caches);
            flagConvertersList[index++] = flagConverters;
        }

        return new FlagConversionsList(flagConvertersList);
    }

    public static FlagConversions createFromConfigFile(ConfigFile configFile, FlagConversionsDescriptor descriptor, Caches caches) throws DataStoreException {
        // The cache is keyed by ConfigFile alone, so the same file yields the cached instance even
        // when a different descriptor is passed.
        Cache<ConfigFile,FlagConversions> cache = caches.addIfAbsent(FlagConversionsList.class);
        FlagConversions res = cache.get(configFile);
        if (res != null) return res;
        FlagConversionsComplexType flagConversionsComplexType = configFile.unmarshal(FlagConversionsComplexType.class);
        res = new FlagConversions(descriptor, flagConversionsComplexType);
        // Stores the result with its memory size as weight and returns whatever instance the cache
        // hands back.
        return cache.cache(configFile, res, res.getMemorySize());
    }

    public FlagConversionsList(FlagConversions[] flagConvertersList) {
        if (flagConvertersList == null)
            throw new NullPointerException("argument flagConvertersList");

        map = new LinkedHashMap<FlagConversionsDescriptor, FlagConversions>(flagConvertersList.length);

        for (FlagConversions flagConverters: flagConvertersList) {
            // put returns the previous value for the descriptor, so a non-null result means a
            // repeat: for descriptors [A, B, A] the third entry throws.
            FlagConversions o = map.put(flagConverters.getDescriptor(), flagConverters);
            if (o != null) {
                throw new IllegalArgumentException("Duplicate id map descriptor found in argument id maps");
            }
        }
    }

    public FlagConversions get(FlagConversionsDescriptor descriptor) {
        if (descriptor == null)
            throw new NullPointerException("argument descriptor");

        return map.get(descriptor);
    }

    public int size() {
        return map.size();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Comparing hashes first is a cheap rejection before the class check and the full
        // comparison.
        if (this.hashCode() != o.hashCode()) return false;
        if (FlagConversionsList.class != o.getClass()) return false;
        return equals((FlagConversionsList) o);
    }

    public boolean equals(final FlagConversionsList o) {
        if (this == o) return true;
        if (o == null) return false;
        if (this.hashCode() != o.hashCode()) return false;
        // The comparison is order-sensitive and looks only at the values: two lists holding the
        // same conversions in a different order are unequal.
        return new ArrayList<FlagConversions>(map.values()).equals(new ArrayList<FlagConversions>(o.map.values()));
    }

    @Override
    public int hashCode() {
        // Caching is sound because the map is filled only in the constructor. A map hash of 0 is
        // reported as 1 but stays uncached, so it is recomputed on each call.
        int h = cachedHashCode;
        if (h != 0) return h;
        h = map.hashCode();
        cachedHashCode = h;
        return h != 0 ? h : 1;
    }
}
