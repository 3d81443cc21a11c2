/*
 * Registers location/parameter pairs in the order they arrive and finds them again by value. Each
 * pair is appended to a list and mapped, in a hash map, to its list position. Every lookup builds
 * a probe pair and asks indexOf, which answers UNDEFINED (-1) when the map has no entry. Pair
 * equality ignores the unit, so a probe without a unit finds a pair stored with one, and the
 * stored pair then supplies the unit. Positions are 0-based internally but exposed as 1-based data
 * sequences.
 */
package nl.ixvodex.visalmo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TimeSeriesReaderMetadata
{
    private ArrayList locationsParameters = new ArrayList();
    private Map indices = new HashMap();

    public TimeSeriesReaderMetadata()
    {

    }

    public void addLocationParameter(String locationId, String parameterId)
    {
        LocationParameter locPar = new LocationParameter(locationId, parameterId);
        locationsParameters.add(locPar);

        // The new index is the pair's list position: the third pair added gets 2. A repeated
        // pair maps to its latest list position.
        indices.put(locPar, new Integer(locationsParameters.size() - 1));
    }

    public void addLocationParameter(String locationId, String parameterId, String unit)
    {
        LocationParameter locPar = new LocationParameter(locationId, parameterId, unit);
        locationsParameters.add(locPar);

        // Same indexing as the two-argument form; the unit is stored but plays no part in
        // matching.
        indices.put(locPar, new Integer(locationsParameters.size() - 1));
    }

    public int getLocationParameterCount()
    {
        // Counts every add, so a repeated pair is counted once per add even though lookups reach
        // only its latest position.
        return locationsParameters.size();
    }

    public boolean locationParameterExists(String locationID, String parameterID)
    {
        return (indexOf(locationID, parameterID) != TimeSeriesReader.UNDEFINED);
    }

    // Data sequences are 1-based; 0 means the location/parameter pair is unknown.
    public int getLocationParameterDataSequence(String locationID, String parameterID)
    {
        int index = indexOf(locationID, parameterID);

        // The literal -1 is the same value as UNDEFINED; for example, the first registered pair
        // gives sequence 1 and the third gives 3.
        if(index == -1)
        {
            return 0;
        }
        else
        {
            return index + 1;
        }
    }

    public String getParameterUnit(String locationID, String parameterID)
    {
        LocationParameter locPar = findLocationParameter(locationID, parameterID);

        if(locPar == null)
            return null;
        else
            return locPar.getUnit();
    }

    private LocationParameter findLocationParameter(String locationID, String parameterID)
    {
        int index = indexOf(locationID, parameterID);

        if(index == TimeSeriesReader.UNDEFINED)
        {
            return null;
        }
        else
        {
            return (LocationParameter) locationsParameters.get(index);
        }
    }

    private int indexOf(String locationID, String parameterID)
    {
        // The probe has no unit, which does not matter because equals and hashCode use only the
        // location and parameter ids.
        Integer res = (Integer) indices.get(new LocationParameter(locationID, parameterID));

        if(res == null)
            return TimeSeriesReader.UNDEFINED;

        return res.intValue();
    }

    /**
     * Non-static inner class, so each pair also keeps a reference to its enclosing metadata
     * object.
     */
    private class LocationParameter
    {
        private String locationId = null;
        private String parameterId = null;
        private String unit = null;

        /**
         * Cached hash; 0 stands for not yet computed.
         */
        private int result = 0;

        LocationParameter(String locationId, String parameterId)
        {
            this.locationId = locationId;
            this.parameterId = parameterId;
        }

        LocationParameter(String locationId, String parameterId, String unit)
        {
            this.locationId = locationId;
            this.parameterId = parameterId;
            this.unit = unit;
        }

        public String getLocationId()
        {
            return locationId;
        }

        public String getParameterId()
        {
            return parameterId;
        }

        public String getUnit()
        {
            return unit;
        }

        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (!(o instanceof LocationParameter)) return false;

            final LocationParameter locationParameter = (LocationParameter) o;

            if (locationId != null ? !locationId.equals(locationParameter.locationId) : locationParameter.locationId != null)
                return false;
            if (parameterId != null ? !parameterId.equals(locationParameter.parameterId) : locationParameter.parameterId != null)
                return false;

            return true;
        }

        public int hashCode()
        {
            // Only a positive cached hash is reused; a zero or negative hash is recomputed on each
            // call with the same outcome, since nothing changes the ids after construction.
            if (result > 0) return result;

            result = (locationId != null ? locationId.hashCode() : 0);
            result = 29 * result + (parameterId != null ? parameterId.hashCode() : 0);

            return result;
        }
    }
}
