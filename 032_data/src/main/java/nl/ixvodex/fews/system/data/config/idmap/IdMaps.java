/*
 * Builds id maps from configuration files and keeps the set of maps for a region, keyed by
 * descriptor. createFromConfigFiles looks up the file for each descriptor of the region and calls
 * createFromConfigFile. That method unmarshals the file, picks a compact, full or combined map,
 * and stores the result in a static cache keyed by config file. Instances look maps up by
 * descriptor, iterate them in the order they were given, and cache their hash code. clearCache
 * empties the static cache, so later calls parse the files again.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.IdMapComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptor;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;

import org.exolab.castor.xml.ValidationException;

public final class IdMaps {
    /**
     * An empty set, built through the private constructor.
     */
    public static final IdMaps NONE = new IdMaps();
    /**
     * Keyed by config file only, so a later call for the same file gets the cached map even if it
     * passes a different descriptor or region config.
     */
    private static final Map<ConfigFile, IdMap> cachedIdMaps = new HashMap<ConfigFile, IdMap>();

    private final Map<IdMapDescriptor, IdMap> map;
    /**
     * Zero means "not computed yet". Being transient, it is zero after deserialization and is
     * computed again on first use.
     */
    private transient int cachedHashCode;

    // /////////////////////////////////////////////////////////////////////////
    // static helper methods
    // /////////////////////////////////////////////////////////////////////////

    public static IdMaps createFromConfigFiles(ConfigFileSelection<IdMapDescriptor> configFiles,
                                               RegionConfig regionConfig)
            throws ValidationException, IOException, DataStoreException {
        // The array is sized by the descriptor count and filled in iteration order. Any descriptor
        // without a file in the selection aborts with IOException. Duplicate descriptors are
        // rejected by the IdMaps constructor.
        IdMapDescriptors descriptors = regionConfig.getIdMapDescriptors();
        IdMap[] idMaps = new IdMap[descriptors.size()];
        int i = 0;
        Iterator<IdMapDescriptor> iterator = descriptors.iterator();
        while (iterator.hasNext()) {
            final IdMapDescriptor descriptor = iterator.next();
            ConfigFile configFile = configFiles.get(descriptor);
            if (configFile == null)
                throw new IOException("Id map descriptor is not a valid IdMap file: " + descriptor.getId());
            final IdMap idMap = createFromConfigFile(configFile, descriptor, regionConfig);
            idMaps[i++] = idMap;
        }
        return new IdMaps(idMaps);
    }

    public static IdMap createFromConfigFile(ConfigFile configFile,
                                             IdMapDescriptor descriptor,
                                             RegionConfig regionConfig)
            throws DataStoreException, ValidationException {

        IdMap idMap = cachedIdMaps.get(configFile);
        if (idMap == null) {
            // A file with only a compact sequence, or only a full sequence, yields that map
            // directly. Any other mix is combined. For example, a compact sequence plus
            // enableOneToOneMapping gives a CombinedIdMap of the compact map, a dummy full map and
            // a one-to-one map.
            IdMapComplexType idMapComplexType = configFile.unmarshal(IdMapComplexType.class);
            // test which type of map contained, or a combination of those
            if (idMapComplexType.getCompactIdMapSequence() != null &&
                    idMapComplexType.getEnableOneToOneMapping() == null &&
                    idMapComplexType.getFullIdMapSequence() == null)
                // only a compact map
                idMap = CompactIdMap.createFromCastor(descriptor, idMapComplexType.getCompactIdMapSequence(), regionConfig, configFile);

            else if (idMapComplexType.getFullIdMapSequence() != null &&
                    idMapComplexType.getCompactIdMapSequence() == null &&
                    idMapComplexType.getEnableOneToOneMapping() == null)
                // only a full map
                idMap = FullIdMap.createFromCastor(descriptor, idMapComplexType.getFullIdMapSequence(), regionConfig, configFile);

            else {
                // all other combinations, missing parts are filled with a dummy map
                DummyIdMap dummyIdMap = new DummyIdMap(descriptor, configFile);
                IdMap compactIdMap = idMapComplexType.getCompactIdMapSequence() != null ? CompactIdMap.createFromCastor(descriptor, idMapComplexType.getCompactIdMapSequence(), regionConfig, configFile) : dummyIdMap;
                IdMap fullIdMap = idMapComplexType.getFullIdMapSequence() != null ? FullIdMap.createFromCastor(descriptor, idMapComplexType.getFullIdMapSequence(), regionConfig, configFile) : dummyIdMap;
                // The one-to-one map is built from the region's locations, parameters and
                // qualifiers, not from entries in the file.
                IdMap oneToOneMap = idMapComplexType.getEnableOneToOneMapping() != null ? new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(), regionConfig.getQualifiers()) : dummyIdMap;
                idMap = CombinedIdMap.createCombinedIdMap(compactIdMap, fullIdMap, oneToOneMap, descriptor, configFile);
            }
            // Only freshly built maps are stored; a cache hit skips unmarshalling entirely.
            cachedIdMaps.put(configFile, idMap);
        }

        return idMap;
    }

    private IdMaps() {
        this.map = new HashMap<IdMapDescriptor, IdMap>(0);
    }

    /**
     * LinkedHashMap keeps the argument order for iterator(). Two maps whose descriptors are equal
     * cause IllegalArgumentException.
     */
    public IdMaps(final IdMap[] idMaps) {
        if (idMaps == null) throw new NullPointerException("argument idMaps");
        map = new LinkedHashMap<IdMapDescriptor, IdMap>(idMaps.length);
        for (int i = 0; i < idMaps.length; i++) {
            final IdMap idMap = idMaps[i];
            final IdMap previousIdMap = map.put(idMap.getDescriptor(), idMap);
            if (previousIdMap != null)
                throw new IllegalArgumentException("Duplicate id map descriptor found in argument id maps");
        }
    }

    public IdMap get(final IdMapDescriptor descriptor) {
        if (descriptor == null) throw new NullPointerException("argument descriptor");
        return map.get(descriptor);
    }

    public Iterator<IdMap> iterator() {
        return map.values().iterator();
    }

    public int size() {
        return map.size();
    }

    public boolean contains(final IdMapDescriptor descriptor) {
        if (descriptor == null) throw new NullPointerException("argument descriptor");
        return map.containsKey(descriptor);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o)  return true;
        if (o == null) return false;
        // Unequal hash codes reject cheaply before the exact class check and the map comparison.
        if (hashCode() != o.hashCode()) return false;
        if (IdMaps.class != o.getClass()) return false;
        return equals((IdMaps) o);
    }

    public boolean equals(final IdMaps o) {
        if (this == o)  return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;

        if (!map.equals(o.map)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The map hash is computed once and then reused. A real hash of 0 is stored as 1, so 0 can
        // keep meaning "not computed"; an empty map, whose hash is 0, therefore gets 1.
        int h = cachedHashCode;
        if (h != 0) return h;

        h = map.hashCode();
        if (h == 0) h = 1;
        cachedHashCode = h;

        return h;
    }

    /**
     * Only the static per-file cache is cleared. IdMaps instances that already exist keep the maps
     * they hold.
     */
    public static void clearCache() {
        cachedIdMaps.clear();
    }
}
