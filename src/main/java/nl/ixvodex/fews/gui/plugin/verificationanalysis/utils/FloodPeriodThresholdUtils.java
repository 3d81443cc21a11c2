/*
 * Resolves threshold ids from a threshold property configuration into level thresholds of the
 * region, building a map from each configured value to its threshold. A value listed twice, or a
 * threshold id the region does not define, is turned into an error reported against the config
 * file.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.utils;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.ThresholdPropertyComplexType;
import nl.ixvodex.fews.castor.ThresholdPropertyValueMapComplexType;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ObjectUtils;

public final class FloodPeriodThresholdUtils {
    private FloodPeriodThresholdUtils() {

    }

    public static Map<String,Threshold> createThresholdMap(ThresholdPropertyComplexType thresholdProperty, RegionConfig regionConfig, ConfigFile configFile) throws Exception {
        Map<String,Threshold> thresholds = new HashMap();
        for (int i = 0 , mapCount = thresholdProperty.getMapCount();i< mapCount;i++){
            ThresholdPropertyValueMapComplexType valueMap = thresholdProperty.getMap(i);
            try {
                // The threshold lookup runs before the insert; a DuplicateException from
                // CollectionUtils.extend on a repeated value becomes a config error naming that
                // value.
                CollectionUtils.extend(thresholds, valueMap.getValue(),getThreshold(valueMap.getThresholdId(), regionConfig, configFile));
            } catch (DuplicateException e) {
                throw configFile.error("Specify every value only one %s", valueMap.getValue());
            }
        }
        return thresholds;
    }

    public static Threshold getThreshold(String thresholdId, RegionConfig regionConfig, ConfigFile configFile) throws Exception {
        // Only thresholds of type LEVEL_THRESHOLD are searched; a missing one is passed to
        // ObjectUtils.requireNonNull along with a config-file message naming the id.
        Threshold threshold = regionConfig.getThresholdGroups().getThreshold(thresholdId, ThresholdEvent.ThresholdType.LEVEL_THRESHOLD);
        return ObjectUtils.requireNonNull(threshold, configFile.message("Threshold with id %s not found", thresholdId));
    }
}
