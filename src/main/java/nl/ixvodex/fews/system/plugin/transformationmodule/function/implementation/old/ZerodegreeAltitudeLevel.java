/*
 * Finds, for each time in the input series, the altitude at which temperature crosses zero
 * degrees, and writes it to one output series. Each input series is a temperature zone whose
 * altitude comes from its location. getAltitudeZones sorts the zones from lowest to highest
 * altitude. For each time, getZeroDegreesAltitude reads one temperature per zone and
 * calculateZeroDegreeAltitude scans them from the bottom up.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.old;

import java.util.ArrayList;
import java.util.Collections;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ZerodegreeAltitudeLevel {

   /**
    * The output gets a value at every time found in any input series, and zones with no value at a
    * time count as missing.
    */
   public static void compute(TimeSeriesArrays arrays, TimeSeriesArray array, float searchAltMinimum, float searchAltMaximum) {
      AltitudeZone[] altitudeZones = getAltitudeZones(arrays);

      long[] times = arrays.toAllTimesArray();
      // Every zone is read at the output time, so zone series are read by time, not by index.
      for (int timeIndex = 0; timeIndex < times.length; timeIndex++) {
         float zeroDegreesAltitude = getZeroDegreesAltitude(altitudeZones, times[timeIndex], searchAltMinimum, searchAltMaximum);
         array.putValue(times[timeIndex], zeroDegreesAltitude);
      }
   }

   private static AltitudeZone[] getAltitudeZones(TimeSeriesArrays arrays) {
      ArrayList list = new ArrayList();
      for (int i = 0, arrayss = arrays.size(); i < arrayss; i++) {
         TimeSeriesArray ts = arrays.get(i);
         FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) ts.getHeader();

         // The zone altitude is the Z coordinate of the location's point at time Long.MAX_VALUE.
         float altitude = (float) header.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
         list.add(new AltitudeZone(ts, altitude));
      }
      // The ascending order matters because calculateZeroDegreeAltitude takes its default search
      // bounds from the first and last altitudes.
      Collections.sort(list);
      return (AltitudeZone[]) list.toArray(new AltitudeZone[list.size()]);
   }

   private static float getZeroDegreesAltitude(AltitudeZone[] altitudeZones, long time, float searchAltMinimum, float searchAltMaximum) {
      float[] temperatures = new float[altitudeZones.length];
      float[] altitudes = new float[altitudeZones.length];
      for (int zoneIndex = 0; zoneIndex < altitudeZones.length; zoneIndex++) {
         AltitudeZone zone = altitudeZones[zoneIndex];
         temperatures[zoneIndex] = zone.getTemperature(time);
         altitudes[zoneIndex] = zone.getAltitude();
      }

      return calculateZeroDegreeAltitude(searchAltMinimum, searchAltMaximum, temperatures, altitudes);
   }

   /**
    * Returns the altitude of the first zone whose temperature reaches or passes zero, without
    * interpolating, e.g. temperatures 3, 1, -2 at altitudes 100, 500, 900 return 900.
    */
   public static float calculateZeroDegreeAltitude(float searchAltMinimum, float searchAltMaximum, float[] temperatures, float[] altitudes) {
      if (Float.isNaN(searchAltMinimum))
         searchAltMinimum = altitudes[0];
      if (Float.isNaN(searchAltMaximum))
         searchAltMaximum = altitudes[altitudes.length - 1];

      // The first non-missing temperature replaces this start value, and a first value of exactly
      // 0 sets above to false, so the next check returns that zone's own altitude.
      boolean above = temperatures[0] > 0;
      boolean nonMissing = false;
      for (int index = 0; index < temperatures.length; index++) {
         float temperature = temperatures[index];
         if (!Float.isNaN(temperature)) {
            if (!nonMissing)
               above = temperature > 0;
            nonMissing = true;
         }

         // Comparisons with NaN are false, so missing zones never end the scan.
         if (above) {
            if (temperature <= 0)
               return altitudes[index];
         } else {
            if (temperature >= 0)
               return altitudes[index];
         }
      }

      if (!nonMissing)
         return Float.NaN;

      // No crossing was found, so when every zone is above zero the upper bound is returned, and
      // otherwise the lower one.
      if (above)
         return searchAltMaximum;
      else
         return searchAltMinimum;
   }

   private static class AltitudeZone implements Comparable {

      private final TimeSeriesArray temperatures;
      private final float altitude;

      public AltitudeZone(TimeSeriesArray temperatures, float altitude) {
         this.temperatures = temperatures;
         this.altitude = altitude;
      }

      /**
       * Orders zones by ascending altitude, and equal altitudes compare as equal.
       */
      public int compareTo(Object object) {
         AltitudeZone zone = (AltitudeZone) object;
         if (altitude < zone.altitude)
            return -1;
         if (altitude > zone.altitude)
            return 1;
         return 0;
      }

      public float getAltitude() {
         return altitude;
      }

      /**
       * Zones without a value at the time report NaN for it.
       */
      public float getTemperature(long time) {
         int timeIndex = temperatures.indexOfTime(time);
         if (timeIndex == -1)
            return Float.NaN;

         return temperatures.getValue(timeIndex);
      }
   }

}
