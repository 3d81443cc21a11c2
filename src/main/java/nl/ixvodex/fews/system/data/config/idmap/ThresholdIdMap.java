/*
 * Translates internal threshold ids to external ones using a configured list of pairs, and does
 * nothing for time series ids: toExternal and both toInternal variants leave their output
 * untouched. createFromCastor builds the internal-to-external map and checks each internal id
 * against the region's threshold groups. It throws for the first invalid entry after logging any
 * further ones.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.ThresholdIdMapSequence;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class ThresholdIdMap implements IdMap {
    public static final Clasz<ThresholdIdMap> clasz = Clasz.get(ThresholdIdMap.class);

    private static final Logger log = LogManager.getLogger();

    /**
     * Keyed by internal threshold id; each value is the external id.
     */
    private final Map<String, String> map;
    private final ConfigFile configFile;

    private ThresholdIdMap(Map<String, String> map, ConfigFile configFile) {
        this.map = map;
        this.configFile = configFile;
    }

    static IdMap createFromCastor(ThresholdIdMapSequence castorSequence, RegionConfig regionConfig, ConfigFile configFile) throws Exception {
        Arguments.require.notNull(castorSequence)
                .notNull(regionConfig)
                .notNull(configFile);

        // A one-element array, because the lambda below cannot assign a local variable; it holds
        // the first error message so it can be thrown after all entries have been checked.
        final String[] firstError = {null};

        Map<String, String> map = createThresholdsMap(castorSequence, configFile, error -> {
            if (firstError[0] == null) {
                firstError[0] = error;
            } else {
                // Errors after the first are only logged, so one load reports every bad entry
                // while throwing only once.
                log.error("Config.Error: %s%n%s", error, configFile);
            }
        }, regionConfig.getThresholdGroups());

        if (firstError[0] != null)
            throw configFile.error(firstError[0]);

        return new ThresholdIdMap(map, configFile);
    }

    private static Map<String, String> createThresholdsMap(ThresholdIdMapSequence castorSequence,
                                                           ConfigFile configFile,
                                                           ErrorLog errorLog,
                                                           ThresholdGroups thresholdGroups) {
        int thresholdCount = castorSequence.getThresholdCount();
        // An empty sequence returns the shared immutable empty map instead of a new HashMap.
        if (thresholdCount == 0) return Collections.emptyMap();
        Map<String, String> result = new HashMap<>(thresholdCount);
        for (int i = 0; i < thresholdCount; i++) {
            String external = castorSequence.getThreshold(i).getExternal();
            String internal = castorSequence.getThreshold(i).getInternal();

            // An internal id for which getLevelThreshold returns null is reported and left out of
            // the map.
            if (thresholdGroups.getLevelThreshold(internal) == null) {
                errorLog.log(String.format("Config.Error: Threshold %s does not exist.%n%s", internal, configFile));
                continue;
            }

            String previousExternal = result.put(internal, external);
            // With assertions enabled, a repeated internal id fails here; without them, the later
            // external id replaces the earlier one.
            assert previousExternal == null;
        }
        return result;
    }

    @Override
    public ConfigFile getConfigFile() {
        return configFile;
    }

    @Override
    @SuppressWarnings("EmptyMethod")
    public void toExternal(InternalId internalId, ExternalIds externalIds) {
        // this idmap does nothing with internal ids
    }

    @Override
    public void toInternal(ExternalId externalId, InternalIds internalIds) {
        // Delegates with a null fallback unit, which the target method ignores.
        toInternal(externalId, null, internalIds);
    }

    @Override
    @SuppressWarnings("EmptyMethod")
    public void toInternal(ExternalId externalId, String fallbackUnit, InternalIds internalIds) {
        // this idmap does nothing with external ids
    }

    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        long memorySize = clasz.getShallowMemorySize();
        memorySize += MemorySizeUtils.sizeOf(map);
        return memorySize;
    }

    @Override
    public @Nullable String toExternalThresholdId(String internal) {
        // Returns null for an internal threshold id that has no mapping.
        return map.get(internal);
    }

}
