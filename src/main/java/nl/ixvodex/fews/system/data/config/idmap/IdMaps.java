/*
 * Loads the id maps that a region configuration lists and holds them keyed by descriptor.
 * createFromConfigFiles walks the region's descriptors in order, finds each one's config file and
 * builds its map through createFromConfigFile. That method parses a file once and keeps the result
 * in a static cache keyed by config file, so later calls for the same file get the same IdMap
 * instance. The array of maps then goes to the constructor, which rejects two maps with one
 * descriptor and keeps their order for iteration. Equality follows the descriptor-to-map contents,
 * and the hash code is computed once and cached.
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

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public final class IdMaps {
    /**
     * Holds no maps; built by the private constructor with an empty HashMap.
     */
    public final static IdMaps NONE = new IdMaps();

    /**
     * Shared by all callers; entries are added after a successful build and nothing here removes
     * them, so a file that was built once is not parsed again.
     */
    private static final Map<ConfigFile, IdMap> cachedIdMaps = new HashMap<ConfigFile, IdMap>();
    /**
     * Insertion-ordered when built from an array, so iterator() yields the maps in the order they
     * were given.
     */
    private final Map<IdMapDescriptor, IdMap> map;
    /**
     * 0 means not yet computed; hashCode turns a real 0 into 1 so the cache is filled after the
     * first call.
     */
    private transient int cachedHashCode = 0;

    public static IdMaps createFromConfigFiles(ConfigFileSelection<IdMapDescriptor> configFiles, RegionConfig regionConfig)
        throws ValidationException, MarshalException, IOException, DataStoreException {
        IdMapDescriptors descriptors = regionConfig.getIdMapDescriptors();
        // Sized to the descriptor count, with one map stored per descriptor by the loop below.
        IdMap idMaps[] = new IdMap[descriptors.size()];
        IdMapDescriptor descriptor;
        ConfigFile configFile;
        IdMap idMap;
        int i = 0;
        for (Iterator<IdMapDescriptor> j = descriptors.iterator(); j.hasNext(); ) {
            descriptor = j.next();
            configFile = configFiles.get(descriptor);
            // A descriptor without a matching file stops the whole load with an IOException rather
            // than leaving an empty slot in the array.
            if (configFile == null)
                throw new IOException("Id map descriptor is not a valid IdMap file: " + descriptor.getId());
            idMap = createFromConfigFile(configFile, descriptor, regionConfig);
            idMaps[i++] = idMap;
        }
        return new IdMaps(idMaps);
    }

    public static IdMap createFromConfigFile(ConfigFile configFile, IdMapDescriptor descriptor, RegionConfig regionConfig)
        throws DataStoreException, ValidationException {
        // The cache key is the file alone, so a second call with the same file but another
        // descriptor or region config gets the map built by the first call.
        IdMap idMap = cachedIdMaps.get(configFile);
        if (idMap == null) {
            IdMapComplexType idMapComplexType = configFile.unmarshal(IdMapComplexType.class);
            // Only a compact sequence, with neither a full sequence nor one-to-one mapping, gives
            // a plain CompactIdMap.
            if (idMapComplexType.getCompactIdMapSequence() != null && idMapComplexType.getEnableOneToOneMapping() == null && idMapComplexType.getFullIdMapSequence() == null) {
                idMap = CompactIdMap.createFromCastor(descriptor, idMapComplexType.getCompactIdMapSequence(), regionConfig, configFile);
            } else if (idMapComplexType.getFullIdMapSequence() != null && idMapComplexType.getCompactIdMapSequence() == null && idMapComplexType.getEnableOneToOneMapping() == null) {
                // Only a full sequence, with neither of the other two sections, gives a plain
                // FullIdMap.
                idMap = FullIdMap.createFromCastor(descriptor, idMapComplexType.getFullIdMapSequence(), regionConfig, configFile);
            } else {
                // Any other mix, including a file with none of the three sections, gives a
                // CombinedIdMap; a DummyIdMap takes the place of each missing section, e.g. a
                // compact sequence plus one-to-one mapping gives compact, dummy and one-to-one.
                DummyIdMap dummyIdMap = new DummyIdMap(descriptor, configFile);
                IdMap compactIdMap = idMapComplexType.getCompactIdMapSequence() != null ? CompactIdMap.createFromCastor(descriptor, idMapComplexType.getCompactIdMapSequence(), regionConfig, configFile) : dummyIdMap;
                IdMap fullIdMap = idMapComplexType.getFullIdMapSequence() != null ? FullIdMap.createFromCastor(descriptor, idMapComplexType.getFullIdMapSequence(), regionConfig, configFile) : dummyIdMap;
                // The one-to-one map is built from the region's locations, parameters and
                // qualifiers rather than from entries in the file.
                IdMap oneToOneMap = idMapComplexType.getEnableOneToOneMapping() != null ? new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(), regionConfig.getQualifiers()) : dummyIdMap;
                idMap = CombinedIdMap.createCombinedIdMap(compactIdMap, fullIdMap, oneToOneMap, descriptor, configFile);
            }
            // Only reached after a successful build, so a parse that throws is not cached and is
            // attempted again on the next call.
            cachedIdMaps.put(configFile, idMap);
        }
        return idMap;
    }

    private IdMaps() {
        map = new HashMap<IdMapDescriptor, IdMap>(0);
    }

    public IdMaps(IdMap[] idMaps) {
        if (idMaps == null)
            throw new NullPointerException("argument idMaps");
        map = new LinkedHashMap<IdMapDescriptor, IdMap>(idMaps.length);
        for (int i = 0; i < idMaps.length; i++) {
            IdMap idMap = idMaps[i];
            // put returns the map already stored under an equal descriptor, which is how a
            // duplicate is detected.
            IdMap previous = map.put(idMap.getDescriptor(), idMap);
            if (previous != null)
                throw new IllegalArgumentException("Duplicate id map descriptor found in argument id maps");

        }
    }

    public IdMap get(IdMapDescriptor descriptor) {
        if (descriptor == null)
            throw new NullPointerException("argument descriptor");
        return map.get(descriptor);
    }

    public Iterator<IdMap> iterator() {
        return map.values().iterator();
    }

    public int size() {
        return map.size();
    }

    public boolean contains(IdMapDescriptor descriptor) {
        if (descriptor == null)
            throw new NullPointerException("argument descriptor");
        return map.containsKey(descriptor);
    }


    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Cached hash codes give a cheap early reject before the class check and the full map
        // comparison.
        if (hashCode() != o.hashCode()) return false;
        if (IdMaps.class != o.getClass()) return false;

        return equals((IdMaps)o);
    }

    public boolean equals(IdMaps o) {
        if (this == o) return true;
        if (o == null) return false;

        if (hashCode() != o.hashCode()) return false;

        // Map equality compares descriptors and IdMap values through their own equals and ignores
        // insertion order.
        if (!map.equals(o.map)) return false;

        return true;
    }

    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0) return h;
        h = map.hashCode();
        // E.g. an empty map hashes to 0, which is stored as 1 so later calls return from the
        // cache.
        if (h == 0) h = 1;
        cachedHashCode = h;
        return h;
    }
}
