/*
 * Keeps the location and parameter pairs read from an import file's metadata header. It records
 * each pair's position in the order it was added. A list holds every added pair, duplicates
 * included, and a map from pair to list index makes lookups constant time. Lookups compare
 * location and parameter ids only, so a pair added with a unit is found by a lookup without one,
 * and its stored entry supplies the unit.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is designed to provide metadata information about locations and parameters from the metadata header of
 * the ImportTimeSeries file
 */
public class TimeSeriesReaderMetadata {
    /**
     * Holds all pairs in the order they were added, so its size also counts repeated pairs.
     */
    private ArrayList locationsParameters = new ArrayList();
    /**
     * Maps a pair to the Integer index in the list, keyed by location and parameter equality.
     */
    private Map indices = new HashMap();

    /**
     * Each pair gets its position in the list; a repeated pair maps to its latest position.
     */
    public void addLocationParameter(String locationId, String parameterId) {
        LocationParameter locPar = new LocationParameter(locationId, parameterId);
        locationsParameters.add(locPar);
        // The first pair gets 0, the second 1, and so on.
        indices.put(locPar, new Integer(locationsParameters.size() - 1));
    }

    /**
     * Same as the two-argument form, but the stored entry also carries a unit that
     * getParameterUnit returns later.
     */
    public void addLocationParameter(String locationId, String parameterId, String unit) {
        LocationParameter locPar = new LocationParameter(locationId, parameterId, unit);
        locationsParameters.add(locPar);
        indices.put(locPar, new Integer(locationsParameters.size() - 1));

    }

    /**
     * Counts every add call, so adding one pair twice gives 2.
     */
    public int getLocationParameterCount() {
        return locationsParameters.size();
    }

    /**
     * Does a location parameter combination exist in a preparsed timeSeriesImport file header
     *
     * @param locationID  identifier of location
     * @param parameterID identifier of the parameter
     * @return true if combination exits
     */
    public boolean locationParameterExists(String locationID, String parameterID) {
        return indexOf(locationID, parameterID) != -1;
    }

    /**
     * Gives a 1-based position, with 0 when the pair is unknown; the third pair added yields 3.
     */
    public int getLocationParameterDataSequence(String locationID, String parameterID) {
        int index = indexOf(locationID, parameterID);
        if (index == -1)
            return 0;
        else return index + 1;
    }

    /**
     * Returns null both for an unknown pair and for a pair added without a unit.
     */
    public String getParameterUnit(String locationID, String parameterID) {
        LocationParameter res = findLocationParameter(locationID, parameterID);
        if (res == null)
            return null;
        return res.getUnit();
    }

    private LocationParameter findLocationParameter(String locationID, String parameterID) {
        int index = indexOf(locationID, parameterID);
        if (index == -1)
            return null;
        return (LocationParameter) locationsParameters.get(index);
    }

    private int indexOf(String locationID, String parameterID) {
        // A throwaway two-argument key is enough because equals and hashCode ignore the unit.
        Integer res = (Integer) indices.get(new LocationParameter(locationID, parameterID));
        if (res == null)
            return -1;
        return res;
    }

    /**
     * Used as the map key. Its unit is carried data only and takes no part in equality.
     */
    private class LocationParameter {
        private String locationId = null;
        private String parameterId = null;
        private String unit = null;
        private int result = 0;

        LocationParameter(String locationId, String parameterId) {
            this.locationId = locationId;
            this.parameterId = parameterId;
        }

        LocationParameter(String locationId, String parameterId, String unit) {
            this.locationId = locationId;
            this.parameterId = parameterId;
            this.unit = unit;
        }

        public String getLocationId() {
            return locationId;
        }

        public String getParameterId() {
            return parameterId;
        }

        public String getUnit() {
            return unit;
        }

        @Override
		public boolean equals(Object o) {
            // Two entries are equal when both ids match, with null equal to null, whatever their
            // units.
            if (this == o)
                return true;
            if (!(o instanceof LocationParameter))
                return false;

            LocationParameter locationParameter = (LocationParameter) o;
            if (locationId != null ? !locationId.equals(locationParameter.locationId) : locationParameter.locationId != null)
                return false;
            if (parameterId != null ? !parameterId.equals(locationParameter.parameterId) : locationParameter.parameterId != null)
                return false;
            return true;
        }

        @Override
		public int hashCode() {
            // The hash is cached only when positive, so a zero or negative hash is recomputed on
            // each call. It is 29 times the location hash plus the parameter hash.
            if (result > 0)
                return result;
            result = (locationId != null ? locationId.hashCode() : 0);
            result = 29 * result + (parameterId != null ? parameterId.hashCode() : 0);
            return result;
        }
    }
}
