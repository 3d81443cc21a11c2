/*
 * Chains several id maps into one. Each translation is tried on the full map, then the compact
 * map, then the optional one-to-one map, and stops at the first map that leaves the result
 * non-empty. Threshold ids go through a separate threshold map only when the first factory
 * supplied one; otherwise they pass through unchanged. The descriptor and config file are held
 * only to be reported back.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptor;

import org.apache.log4j.Logger;

public class CombinedIdMap implements IdMap {
    private static final Logger log = Logger.getLogger(CombinedIdMap.class);
    private IdMap compactIdMap;
    private IdMap fullIdMap;
    private IdMap oneToOneIdMap;
    private ConfigFile configFile;
    private IdMapDescriptor idMapDescriptor;
    private IdMap thresholdIdMap;

    /**
     * The form IdMapFactory uses: the threshold map only translates threshold ids.
     */
    public static IdMap createCombinedIdMap(IdMap compactIdMap, IdMap fullIdMap, IdMap oneToOneIdMap, IdMap thresholdIdMap, ConfigFile configFile) {
        // compactIdMap must not be null here. When its descriptor is null, fullIdMap's descriptor
        // is used instead, so fullIdMap must then be non-null too.
        final CombinedIdMap res = new CombinedIdMap(compactIdMap, fullIdMap, oneToOneIdMap, compactIdMap.getDescriptor() != null ? compactIdMap.getDescriptor() : fullIdMap.getDescriptor(), configFile);
        res.thresholdIdMap = thresholdIdMap;
        return res;
    }

    /**
     * No threshold map is set on this path, so toExternalThresholdId returns ids unchanged.
     */
    public static IdMap createCombinedIdMap(IdMap compactIdMap, IdMap fullIdMap, IdMap oneToOneIdMap, IdMapDescriptor idMapDescriptor, ConfigFile configFile) {
        return new CombinedIdMap(compactIdMap, fullIdMap, oneToOneIdMap, idMapDescriptor, configFile);
    }

    private CombinedIdMap(IdMap compactIdMap, IdMap fullIdMap, IdMap oneToOneIdMap, IdMapDescriptor idMapDescriptor, ConfigFile configFile) {
        this.compactIdMap = compactIdMap;
        this.fullIdMap = fullIdMap;
        this.configFile = configFile;
        this.idMapDescriptor = idMapDescriptor;
        this.oneToOneIdMap = oneToOneIdMap;
    }

    public IdMapDescriptor getDescriptor() {
        return idMapDescriptor;
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    /**
     * Because the result is checked after each map, a full mapping for an internal id takes
     * precedence over a compact one, and the one-to-one map is consulted only when both leave it
     * empty.
     */
    public void toExternal(InternalId internalId, ExternalIds result) {
        fullIdMap.toExternal(internalId, result);
        if (!result.isEmpty()) return;

        compactIdMap.toExternal(internalId, result);
        if (!result.isEmpty()) return;

        // The one-to-one map is optional. Without it, an id matched by neither map leaves the
        // result empty, and nothing is logged.
        if (oneToOneIdMap != null) {
            oneToOneIdMap.toExternal(internalId, result);
            if (result.isEmpty() && log.isDebugEnabled())
                log.debug(internalId + "  could not be mapped");
        }
    }

    /**
     * Uses the same precedence in the external-to-internal direction. The debug message names the
     * map that produced the match.
     */
    public void toInternal(ExternalId externalId, InternalIds result) {
        fullIdMap.toInternal(externalId, result);
        if (!result.isEmpty()) {
            if (log.isDebugEnabled()) log.debug(externalId + " was mapped to " + result.toString() + " by using full id mapping");
            return;
        }

        compactIdMap.toInternal(externalId, result);
        if (!result.isEmpty()) {
            if (log.isDebugEnabled()) log.debug(externalId + " was mapped to " + result.toString() + " by using compact id mapping");
            return;
        }

        if (oneToOneIdMap != null) {
            oneToOneIdMap.toInternal(externalId, result);
            if (!result.isEmpty()) {
                if (log.isDebugEnabled()) log.debug(externalId + " was mapped to " + result.toString() + " by using one to one mapping");
            }
            else {
                if (log.isDebugEnabled()) log.debug(externalId + "  could not be mapped");
            }
        }
    }

    @Override
    public String toExternalThresholdId(final String internalThresholdId) {
        // A null threshold map makes this an identity mapping.
        return thresholdIdMap == null ? internalThresholdId : thresholdIdMap.toExternalThresholdId(internalThresholdId);
    }
}
