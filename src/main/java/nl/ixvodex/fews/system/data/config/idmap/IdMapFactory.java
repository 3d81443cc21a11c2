/*
 * Turns an id map configuration into an IdMap and caches the result. Both public entry points
 * unmarshal the config file: the time-based one uses Caches.NONE, and the task-run one takes its
 * caches from the run. Both pass into a cache lookup keyed on the parsed config, the case flag and
 * the region config. On a miss, the private builder picks the implementation by which config
 * sequences are present.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import nl.ixvodex.fews.castor.IdMapComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.TripleKey;

public final class IdMapFactory {

    public static IdMap createFromConfigFile(ConfigFile configFile, RegionConfig regionConfig, boolean caseInsensitive,
                                             long time) throws Exception {
        return createFromConfigFile(configFile.unmarshal(IdMapComplexType.class), configFile,
                regionConfig, caseInsensitive, time, Caches.NONE);
    }

    public static IdMap createFromConfigFile(ConfigFile configFile, RegionConfig regionConfig, boolean caseInsensitive,
                                             TaskRunDescriptor runDescriptor) throws Exception {
        // A dummy run gets Caches.NONE instead of the run-time caches.
        Caches caches = runDescriptor.isDummy()?Caches.NONE:runDescriptor.getRunTime().getCaches();
        return createFromConfigFile(configFile.unmarshal(IdMapComplexType.class, runDescriptor),
                configFile, regionConfig, caseInsensitive, runDescriptor.getTime0(), caches);
    }

    public static IdMap createFromConfigFile(IdMapComplexType castor, ConfigFile configFile, RegionConfig regionConfig,
                                             boolean caseInsensitive, long time, Caches caches) throws Exception {
        // The time and the configFile are not part of the key, so a map built at another time is
        // returned for the same config, case flag and region config.
        final TripleKey key = new TripleKey(castor, caseInsensitive, regionConfig);
        final Cache cache = caches.addIfAbsent(IdMapFactory.class);
        final IdMap idMap = (IdMap)cache.get(key);
        if(idMap != null){
            return idMap;
        }
        final IdMap instance = createFromConfigFile(castor, configFile, regionConfig, caseInsensitive, time);
        // Stores the new instance with its getMemorySize as its size and returns whatever
        // cache.cache hands back.
        return (IdMap)cache.cache(key, instance, instance.getMemorySize());
    }

    private static IdMap createFromConfigFile(final IdMapComplexType castor, final ConfigFile configFile, final RegionConfig config,
                                             final boolean caseInsensitive, final long time) throws Exception {
        // This flag comes from whether the element is present in the config and is separate from
        // the caller's caseInsensitive; both are passed on.
        final boolean enableCaseInsensitivity = castor.getEnableCaseInsensitivity() != null;
        // No full, compact or threshold sequence gives a one-to-one map, and a compact sequence
        // alone gives CompactIdMap with its own one-to-one and qualifier flags. A full sequence
        // without compact, one-to-one or threshold gives FullIdMap; the first branch already
        // caught the case where all are absent.
        if(castor.getFullIdMapSequence() == null && castor.getCompactIdMapSequence() == null && castor.getThresholdIdMapSequence() == null){
            return new OneToOneIdMap(config.getLocations(), config.getParameters(), config.getQualifiers(), enableCaseInsensitivity, caseInsensitive);
        } else if(castor.getCompactIdMapSequence() != null && castor.getFullIdMapSequence() == null && castor.getThresholdIdMapSequence() == null){
            return CompactIdMap.createFromCastor(castor.getCompactIdMapSequence(), config, castor.getEnableOneToOneMapping() != null,
                    enableCaseInsensitivity, castor.getIgnoreExternalQualifiersWhenMappingToInternal() != null,
                    caseInsensitive, time, configFile);
        } else if (castor.getCompactIdMapSequence() == null && castor.getEnableOneToOneMapping() == null && castor.getThresholdIdMapSequence() == null){
            return FullIdMap.createFromCastor(castor.getFullIdMapSequence(),config,enableCaseInsensitivity,caseInsensitive, configFile, time);
        } else {
            // One EmptyIdMap fills every absent slot; for example, a full sequence plus
            // enableOneToOneMapping combines empty, FullIdMap, OneToOneIdMap and empty. Here
            // CompactIdMap gets false for one-to-one and for ignoring external qualifiers, because
            // one-to-one is a separate member.
            final EmptyIdMap nullIdMap = new EmptyIdMap(configFile);
            return  CombinedIdMap.createCombinedIdMap( castor.getCompactIdMapSequence() != null ?
                            CompactIdMap.createFromCastor(castor.getCompactIdMapSequence(),config, false, enableCaseInsensitivity, false, caseInsensitive, time, configFile):nullIdMap,
                    castor.getFullIdMapSequence() !=null?FullIdMap.createFromCastor(castor.getFullIdMapSequence(),config,enableCaseInsensitivity,caseInsensitive, configFile, time):nullIdMap,
                    castor.getEnableOneToOneMapping() != null ? new OneToOneIdMap(config.getLocations(), config.getParameters(), config.getQualifiers(), enableCaseInsensitivity, caseInsensitive):nullIdMap,
                    castor.getThresholdIdMapSequence() !=null ? ThresholdIdMap.createFromCastor(castor.getThresholdIdMapSequence(),config,configFile):nullIdMap,
                    configFile);
        }
    }

    private IdMapFactory() {
        // Utility class
    }

}
