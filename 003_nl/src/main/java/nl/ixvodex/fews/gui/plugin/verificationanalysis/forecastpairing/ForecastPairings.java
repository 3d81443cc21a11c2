/*
 * Holds pairing results in two levels: flood periods map to their flood locations, and each flood
 * location maps to its forecast pairings. Callers walk from getFloodPeriods to getFloodLocations
 * to getFloodLocationForecastList.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.FloodLocationData;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodperiod.FloodPeriodData;

public class ForecastPairings {
    private final Map<FloodPeriodData, List<FloodLocationData>> floodPeriodsMap;
    private final Map<FloodLocationData, List<ForecastPairing>> floodLocationsMap;

    public List<FloodPeriodData> getFloodPeriods() {
        // Returns a new list in the map's iteration order. The two getters below return the stored
        // lists themselves, and null for an unknown key.
        return new ArrayList<FloodPeriodData>(floodPeriodsMap.keySet());
    }

    public List<FloodLocationData> getFloodLocations(FloodPeriodData floodPeriod) {
        return floodPeriodsMap.get(floodPeriod);
    }

    public List<ForecastPairing> getFloodLocationForecastList(FloodLocationData floodLocationData) {
        return floodLocationsMap.get(floodLocationData);
    }

    /**
     * Keeps the given maps by reference, so later changes to them show through this object.
     */
    public ForecastPairings(final Map<FloodPeriodData, List<FloodLocationData>> floodPeriodsMap,
                            final Map<FloodLocationData, List<ForecastPairing>> floodLocationsMap) {
        this.floodLocationsMap = floodLocationsMap;
        this.floodPeriodsMap = floodPeriodsMap;
    }

}
