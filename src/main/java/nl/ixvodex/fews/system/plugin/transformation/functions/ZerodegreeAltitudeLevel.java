/*
 * Finds, for every input time, the altitude where temperature changes sign, with each input series
 * standing for one altitude taken from its location. getAltitudeZones wraps each series with that
 * altitude and sorts the zones from low to high. compute then walks the input times,
 * getZeroDegreesAltitude reads one temperature per zone at each time, and
 * calculateZeroDegreeAltitude scans upward for the first zone on the other side of zero. The
 * result is the altitude of that zone, not an interpolated one, and falls back to minAlt or maxAlt
 * when no sign change is found.
 */
package nl.ixvodex.fews.system.plugin.transformation.functions;

import java.util.ArrayList;
import java.util.Collections;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ZerodegreeAltitudeLevel {

    public static void compute(TimeSeriesArrays inputSeriesArrays, TimeSeriesArray outputSeriesArray, float minAlt, float maxAlt) {
        AltitudeZone[] zones = getAltitudeZones(inputSeriesArrays);
        long[] times = inputSeriesArrays.toAllTimesArray();
        for (int iTime = 0; iTime < times.length; iTime++) {
            // Each zone is read at the output time; a zone without a value at that time gives NaN
            // there.
            float value = getZeroDegreesAltitude(zones, times[iTime], minAlt, maxAlt);
            outputSeriesArray.putValue(times[iTime], value);
        }
    }

    private static AltitudeZone[] getAltitudeZones(TimeSeriesArrays inputSeriesFloatArrays) {
        ArrayList list = new ArrayList();
        int nSeries = inputSeriesFloatArrays.size();
        for (int iSeries = 0; iSeries < nSeries; iSeries++) {
            TimeSeriesArray seriesFloatArray = inputSeriesFloatArrays.get(iSeries);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) seriesFloatArray.getHeader();
            // The zone altitude is the Z coordinate of the series' location, cast to float; a
            // header that is not a FewsTimeSeriesHeader fails the cast above with
            // ClassCastException.
            float height = (float) header.getLocation().getGeoPoint().getZ();
            list.add(new AltitudeZone(seriesFloatArray, height));
        }
        // Sorting by compareTo puts zones in ascending altitude, which calculateZeroDegreeAltitude
        // relies on: index 0 is the lowest zone and the default minAlt, and the last index is the
        // default maxAlt.
        Collections.sort(list);
        return (AltitudeZone[]) list.toArray(new AltitudeZone[list.size()]);
    }

    private static float getZeroDegreesAltitude(AltitudeZone[] zones, long time, float minAlt, float maxAlt) {
        float[] temperatures = new float[zones.length];
        float[] altitude = new float[zones.length];
        for (int i = 0; i < zones.length; i++){
            AltitudeZone zone = zones[i];
            temperatures[i] = zone.getTemperature(time);
            altitude[i] = zone.getAltitude();
        }
        return calculateZeroDegreeAltitude(minAlt, maxAlt, temperatures, altitude);
    }

    public static float calculateZeroDegreeAltitude(float minAlt, float maxAlt, float[] temperatures, float[] altitude) {
        // NaN bounds default to the first and last altitude, so callers of this public method must
        // pass altitudes in ascending order; with empty arrays and a NaN bound these indexes throw
        // ArrayIndexOutOfBoundsException.
        if (Float.isNaN(minAlt)) minAlt = altitude[0];
        if (Float.isNaN(maxAlt)) maxAlt = altitude[altitude.length - 1];

        // The lowest zone with a temperature decides the side; a temperature of exactly zero
        // counts as not positive.
        float firstZone = Float.NaN;
        for (int iZone = 0; iZone < temperatures.length && Float.isNaN(firstZone); iZone++) firstZone = temperatures[iZone];
        boolean isPositive = firstZone > 0;
        // Zones whose temperature is NaN fail both comparisons and are skipped. Example: altitudes
        // {100, 500, 900} with temperatures {3, 1, -2} start positive and return 900; {-1, -3, 2}
        // start non-positive and also return 900; a lowest temperature of 0 returns 100 at once.
        for (int iZone = 0; iZone < temperatures.length; iZone++) {
            float temperature = temperatures[iZone];
            if (isPositive) {
                if (temperature <= 0) {
                    return altitude[iZone];
                }
            } else {
                if (temperature >= 0) {
                    return altitude[iZone];
                }
            }
        }
        // When every zone stays on one side, warm columns return maxAlt and cold ones minAlt;
        // all-NaN temperatures leave isPositive false and so return minAlt.
        if (isPositive) {
            return maxAlt;
        } else {
            return minAlt;
        }
    }

    private static class AltitudeZone implements Comparable {

        private final TimeSeriesArray temperatures;
        private final float altitude;

        public AltitudeZone(TimeSeriesArray temperatures, float altitude) {
            this.temperatures = temperatures;
            this.altitude = altitude;
        }

        /**
         * Orders by altitude ascending and treats equal altitudes as equal; Collections.sort is
         * stable, so zones at the same height keep their input order.
         */
        public int compareTo(Object o) {
            AltitudeZone i = (AltitudeZone) o;
            if (altitude < i.altitude) return -1;
            if (altitude > i.altitude) return 1;
            return 0;
        }

        public float getAltitude() {
            return altitude;
        }

        public float getTemperature(long time) {
            int index = temperatures.indexOfTime(time);
            if (index == -1) return Float.NaN;
            return temperatures.getValue(index);
        }
    }
}
