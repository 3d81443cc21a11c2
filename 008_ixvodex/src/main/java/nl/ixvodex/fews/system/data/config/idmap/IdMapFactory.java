/*
 * Builds an IdMap from an id-map config file and a region config, choosing the kind of map from
 * which mapping sections the unmarshalled config contains. Both public overloads that take a
 * ConfigFile unmarshal it and pass it to the overload that takes the unmarshalled type. That
 * overload looks up a factory-wide cache before calling the private builder. The private builder
 * returns a one-to-one map, a compact map, a full map, or a combined map that puts the parts
 * together in a fixed order.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import nl.ixvodex.fews.castor.IdMapComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.TripleKey;

import org.exolab.castor.xml.ValidationException;

public final class IdMapFactory {
    public static IdMap createFromConfigFile(ConfigFile file,
                                              RegionConfig config,
                                              boolean addTemporaryForMissingLocationParametersAndQualifiers,
                                              long time0) throws DataStoreException, ValidationException {

        // Unmarshalled without a run descriptor, and no cache is used: the caller supplies time0
        // directly and Caches.NONE is passed on.
        IdMapComplexType complexType = file.unmarshal(IdMapComplexType.class);
        return createFromConfigFile(complexType, file, config, addTemporaryForMissingLocationParametersAndQualifiers, time0, Caches.NONE);
    }

    public static IdMap createFromConfigFile(ConfigFile file,
                                              RegionConfig config,
                                              boolean addTemporaryForMissingLocationParametersAndQualifiers,
                                              TaskRunDescriptor runDescriptor) throws DataStoreException, ValidationException {
        // A dummy run has no usable run time, so it gets Caches.NONE instead of the run time's
        // caches; time0 still comes from the descriptor.
        Caches cache = runDescriptor.isDummy()? Caches.NONE : runDescriptor.getRunTime().getCaches();
        IdMapComplexType complexType = file.unmarshal(IdMapComplexType.class, runDescriptor);
        return createFromConfigFile(complexType, file, config, addTemporaryForMissingLocationParametersAndQualifiers, runDescriptor.getTime0(), cache);
    }

    public static IdMap createFromConfigFile(IdMapComplexType complexType, ConfigFile file, RegionConfig config, boolean addTemporaryForMissingLocationParametersAndQualifiers,
                                             long time0, Caches caches) throws ValidationException {
        // The key holds only the unmarshalled type, the temporary flag and the region config. Two
        // calls that differ only in time0 or file therefore get the map built by the first call.
        TripleKey cacheKey = new TripleKey(complexType, addTemporaryForMissingLocationParametersAndQualifiers, config);
        // There is one cache slot per factory class, created on first use and shared by every call
        // that passes the same Caches.
        Cache idMapCache = caches.addIfAbsent(IdMapFactory.class);
        IdMap idMap = (IdMap) idMapCache.get(cacheKey);
        if (idMap != null) {
            return idMap;
        }
        idMap = createFromConfigFile(complexType, file, config, addTemporaryForMissingLocationParametersAndQualifiers, time0);
        // Callers receive the value returned by cache(), not the freshly built local. The map's
        // memory size is passed along for the cache's accounting.
        return (IdMap) idMapCache.cache(cacheKey, idMap, idMap.getMemorySize());
    }

    private static IdMap createFromConfigFile(IdMapComplexType complexType, ConfigFile file, RegionConfig config, boolean addTemporaryForMissingLocationParametersAndQualifiers, long time0) throws ValidationException {
        // Only the presence of the element counts here, not its content; the other optional flags
        // below are tested the same way.
        boolean enableCaseInsensitivity = complexType.getEnableCaseInsensitivity() != null;
        // -- if no id maps defined default to one to one
        if (complexType.getFullIdMapSequence() == null && complexType.getCompactIdMapSequence() == null && complexType.getThresholdIdMapSequence() == null) {
            // No mapping section at all, so ids pass through unchanged against the region's own
            // locations, parameters and qualifiers.
            return new OneToOneIdMap(config.getLocations(), config.getParameters(), config.getQualifiers(), enableCaseInsensitivity, addTemporaryForMissingLocationParametersAndQualifiers);
        } else if (complexType.getCompactIdMapSequence() != null && complexType.getFullIdMapSequence() == null && complexType.getThresholdIdMapSequence() == null) {
            // -- if only the compact id map is defined then we may not use combined mapping
            return CompactIdMap.createFromCastor(complexType.getCompactIdMapSequence(),
                    config,
                    complexType.getEnableOneToOneMapping() != null,
                    enableCaseInsensitivity, complexType.getIgnoreExternalQualifiersWhenMappingToInternal() != null, addTemporaryForMissingLocationParametersAndQualifiers, time0, file);
        } else if (complexType.getCompactIdMapSequence() == null && complexType.getEnableOneToOneMapping() == null && complexType.getThresholdIdMapSequence() == null) {
            // To reach this branch, the compact and threshold sections and the one-to-one flag
            // must all be absent. The full section must then be present, or the first branch would
            // have matched.
            return FullIdMap.createFromCastor(complexType.getFullIdMapSequence(), config, enableCaseInsensitivity, addTemporaryForMissingLocationParametersAndQualifiers, file, time0);
        } else {
            // Every other combination lands here, for example full plus compact, full with
            // one-to-one enabled, or any threshold section. One EmptyIdMap instance fills every
            // absent slot.
            EmptyIdMap empty = new EmptyIdMap(file); // used as default for optional types

            // Inside a combination, the compact map is built with its own one-to-one and
            // ignore-external-qualifiers options off. One-to-one mapping becomes a separate part,
            // present only when its flag is set.
            return CombinedIdMap.createCombinedIdMap(
                    complexType.getCompactIdMapSequence() != null ? CompactIdMap.createFromCastor(complexType.getCompactIdMapSequence(), config, false, enableCaseInsensitivity, false, addTemporaryForMissingLocationParametersAndQualifiers, time0, file) : empty,
                    complexType.getFullIdMapSequence() != null ? FullIdMap.createFromCastor(complexType.getFullIdMapSequence(), config, enableCaseInsensitivity, addTemporaryForMissingLocationParametersAndQualifiers, file, time0) : empty,
                    complexType.getEnableOneToOneMapping() != null ? new OneToOneIdMap(config.getLocations(), config.getParameters(), config.getQualifiers(), enableCaseInsensitivity, addTemporaryForMissingLocationParametersAndQualifiers) : empty,
                    complexType.getThresholdIdMapSequence() != null ? ThresholdIdMap.createFromCastor(complexType.getThresholdIdMapSequence(), config, file) : empty,
                    file
            );
        }
    }

    /**
     * Private constructor, because the class is used only through its static methods.
     */
    private IdMapFactory() {
    }
}
