/*
 * Chooses the pairing algorithm for one forecast time step by reading three string properties
 * stored on that step of the forecast series and by looking up a threshold with the prediction
 * level as key. The checks run top to bottom, and the first matching pair of hydrograph type and
 * level type decides the implementation. Any combination left unmatched yields the default
 * algorithm, and so does a missing property.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing;

import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.runs.FloodPeriod;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Forecast Pairing algorithm Factory , which decides the algorithm to be used which are based on
 * hydrograph type and hydrograph level type
 *
 */
public final class ForecastPairingAlgorithmFactory {

    /**
     * Keys of the per-time-step properties on the forecast series; lookups use these exact
     * strings.
     */
    private static final String PARAMETER_HYDROGRAPH_TYPE = "Hydrograph_Type";
    private static final String PARAMETER_PREDICTION_LEVEL_TYPE = "Prediction_Level_Type";
    private static final String PARAMETER_PREDICTION_LEVEL = "Prediction_Level";

    private ForecastPairingAlgorithmFactory() {
    }

    /**
     * Returns the string value of one property on the given time step. It returns null when the
     * series is null or empty, when the step has no properties, or when the key is absent. Callers
     * rely on that null making every equalsIgnoreCase check below false.
     */
    private static String getForecastProperty(String propertyId, TimeSeriesArray timeSeries, int index) {
        if (timeSeries != null && !timeSeries.isEmpty()) {
            Properties properties = timeSeries.getProperties(index);
            if (properties == Properties.NONE) {
                return null;
            }
            int propertyIndex = properties.indexOf(propertyId);
            if (propertyIndex == -1) {
                return null;
            }
            return properties.getString(propertyIndex);
        }
        return null;
    }

    public static ForecastParingAlgorithm createForecastPairingAlgorithm(TimeSeriesArray observedTimeSeriesArray,
                                                                         TimeSeriesArray forecastTimeSeriesArray,
                                                                         int forecastTimeSeriesArrayIndex,
                                                                         Map<String, Threshold> thresholds,
                                                                         FloodPeriod floodPeriod) {

        String hydrographType = getForecastProperty(PARAMETER_HYDROGRAPH_TYPE, forecastTimeSeriesArray,
                forecastTimeSeriesArrayIndex);
        String hydrographLevelType = getForecastProperty(PARAMETER_PREDICTION_LEVEL_TYPE, forecastTimeSeriesArray,
                forecastTimeSeriesArrayIndex);
        String predictionLevel = getForecastProperty(PARAMETER_PREDICTION_LEVEL, forecastTimeSeriesArray,
                forecastTimeSeriesArrayIndex);
        // The prediction level is also the key into the threshold map, so a missing property or an
        // unknown level leaves floodClass null, and the branches that need a threshold then cannot
        // match.
        Threshold floodClass = null;
        if (thresholds != null) {
            floodClass = thresholds.get(predictionLevel);
        }
        // Order matters because the first true condition wins. EXCEED with FLOOD_CLASS matches
        // only when a threshold was found; without one it fails every later check and reaches the
        // default.
        if (ForecastFloodPredictionType.EXCEED.getName().equalsIgnoreCase(hydrographType) &&
                ForecastFloodLevelType.FLOOD_CLASS.getName().equalsIgnoreCase(hydrographLevelType) &&
                floodClass != null) {
            return new ExceedFloodClassPairingAlgorithm(observedTimeSeriesArray, forecastTimeSeriesArray, floodClass);
        }
        // FALL_BELOW with FLOOD_CLASS needs no threshold. It passes the forecast's own value at
        // this step and the raw prediction level string instead.
        if (ForecastFloodPredictionType.FALL_BELOW.getName().equalsIgnoreCase(hydrographType) &&
                ForecastFloodLevelType.FLOOD_CLASS.getName().equalsIgnoreCase(hydrographLevelType)) {
            float forecastValue = forecastTimeSeriesArray.getValue(forecastTimeSeriesArrayIndex);
            return new FallBelowFloodClassPairingAlgorithm(observedTimeSeriesArray, forecastTimeSeriesArray,
                    forecastValue, floodPeriod, predictionLevel);

        }
        // This check matches on hydrograph type alone, so REACH and PEAK accept any level type or
        // none, and both pass the PEAK name as the characteristics label.
        if (ForecastFloodPredictionType.REACH.getName().equalsIgnoreCase(hydrographType) ||
                ForecastFloodPredictionType.PEAK.getName().equalsIgnoreCase(hydrographType)) {
            return new ReachPeakPairingAlgorithm(observedTimeSeriesArray, floodPeriod, ForecastFloodPredictionType.PEAK.getName());
        }
        if (ForecastFloodPredictionType.EXCEED.getName().equalsIgnoreCase(hydrographType) &&
                ForecastFloodLevelType.VALUE.getName().equalsIgnoreCase(hydrographLevelType)) {
            return new ExceedValuePairingAlgorithm(observedTimeSeriesArray, forecastTimeSeriesArray, forecastTimeSeriesArrayIndex);
        }
        // REMAIN_BELOW with VALUE or FLOOD_CLASS builds the same algorithm as EXCEED with VALUE,
        // and so does REMAIN_BELOW with VALUE_BELOW in the next check.
        if (ForecastFloodPredictionType.REMAIN_BELOW.getName().equalsIgnoreCase(hydrographType) &&
                (ForecastFloodLevelType.VALUE.getName().equalsIgnoreCase(hydrographLevelType) ||
                        ForecastFloodLevelType.FLOOD_CLASS.getName().equalsIgnoreCase(hydrographLevelType))) {

            return new ExceedValuePairingAlgorithm(observedTimeSeriesArray, forecastTimeSeriesArray, forecastTimeSeriesArrayIndex);
        }
        if (ForecastFloodPredictionType.REMAIN_BELOW.getName().equalsIgnoreCase(hydrographType) &&
                ForecastFloodLevelType.VALUE_BELOW.getName().equalsIgnoreCase(hydrographLevelType)) {
            return new ExceedValuePairingAlgorithm(observedTimeSeriesArray, forecastTimeSeriesArray, forecastTimeSeriesArrayIndex);
        }
        // FALL_BELOW with VALUE_BELOW, or with VALUE below, gets the value-based fall-below
        // algorithm; FALL_BELOW with FLOOD_CLASS was already taken above.
        if (ForecastFloodPredictionType.FALL_BELOW.getName().equalsIgnoreCase(hydrographType) &&
                ForecastFloodLevelType.VALUE_BELOW.getName().equalsIgnoreCase(hydrographLevelType)) {
            return new FallBelowValuePairingAlgorithm(observedTimeSeriesArray, forecastTimeSeriesArray, forecastTimeSeriesArrayIndex);
        }
        if (ForecastFloodPredictionType.FALL_BELOW.getName().equalsIgnoreCase(hydrographType) &&
                ForecastFloodLevelType.VALUE.getName().equalsIgnoreCase(hydrographLevelType)) {
            return new FallBelowValuePairingAlgorithm(observedTimeSeriesArray, forecastTimeSeriesArray, forecastTimeSeriesArrayIndex);
        }

        // Because && binds tighter than ||, this reads as REMAIN_ABOVE with either FLOOD_CLASS or
        // VALUE, each needing a non-null floodClass. With no threshold found, it falls through to
        // the default.
        if (ForecastFloodPredictionType.REMAIN_ABOVE.getName().equalsIgnoreCase(hydrographType) &&
                (ForecastFloodLevelType.FLOOD_CLASS.getName().equalsIgnoreCase(hydrographLevelType) &&
                        floodClass != null ||
                        ForecastFloodLevelType.VALUE.getName().equalsIgnoreCase(hydrographLevelType) &&
                                floodClass != null)) {
            return new FallBelowValuePairingAlgorithm(observedTimeSeriesArray, forecastTimeSeriesArray, forecastTimeSeriesArrayIndex);
        }
        // Reached for any unmatched combination. Examples are a null hydrographType when the
        // property is absent, or EXCEED with VALUE_BELOW, which no check above accepts.
        return new DefaultForecastParingAlgorithm();
    }


}
