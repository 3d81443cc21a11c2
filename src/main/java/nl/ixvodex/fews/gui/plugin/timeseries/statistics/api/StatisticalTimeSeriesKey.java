/*
 * Identifies a statistical time series by parameter and location, optionally narrowed by a season
 * and a year. The year uses Integer.MIN_VALUE to mean no year, and the name builders leave out a
 * null season, UNMAPPED_SEASON and a missing year. Equality needs the same presence of season and
 * year on both sides, then compares parameter and location with fastEquals, season by label and
 * year by value. Ordering is by equality first, then by the id string.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api;

import nl.ixvodex.fews.gui.plugin.timeseries.SeasonalStatisticsUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.Season;

public class StatisticalTimeSeriesKey implements Comparable<StatisticalTimeSeriesKey> {
   private final Parameter parameter;
   private final Location location;
   private final Season season;
   /**
    * Integer.MIN_VALUE means no year; every name builder and equals checks for this marker.
    */
   private final int year;

   /**
    * Key for a season without a year.
    */
   public StatisticalTimeSeriesKey(Parameter parameter, Location location, Season season) {
      this(parameter, location, season, Integer.MIN_VALUE);
   }

   /**
    * Key with neither season nor year.
    */
   public StatisticalTimeSeriesKey(Parameter parameter, Location location) {
      this(parameter, location, null, Integer.MIN_VALUE);
   }

   /**
    * Parameter and location are required and throw IllegalArgumentException when null; season may
    * be null and year may be the MIN_VALUE marker.
    */
   public StatisticalTimeSeriesKey(Parameter parameter, Location location, Season season, int year) {
      if (parameter == null) throw new IllegalArgumentException("parameter is null");
      if (location == null) throw new IllegalArgumentException("location is null");
      this.parameter = parameter;
      this.location = location;
      this.season = season;
      this.year = year;
   }

   /**
    * Joins parameter id and location id with " - ", then appends the season label and the year
    * when present; for example, ids P and L with no season and no year give "P - L".
    */
   public String getId() {
      StringBuilder id = new StringBuilder(parameter.getId() + " - " + location.getId());
      if (season != null && season != SeasonalStatisticsUtils.UNMAPPED_SEASON)
         id.append(" - " + season.getLabel());
      if (year != Integer.MIN_VALUE)
         id.append(" - " + year);
      return id.toString();
   }

   /**
    * Equal keys give 0; other keys order lexicographically on their getId strings, so parameter id
    * decides first.
    */
   public int compareTo(StatisticalTimeSeriesKey key) {
      if (equals(key)) return 0;
      else return getId().compareTo(key.getId());
   }

   /**
    * Same layout as getId, built from short names.
    */
   public String getShortName() {
      StringBuilder name = new StringBuilder(parameter.getShortName() + " - " + location.getShortName());
      if (season != null && season != SeasonalStatisticsUtils.UNMAPPED_SEASON)
         name.append(" - " + season.getLabel());
      if (year != Integer.MIN_VALUE)
         name.append(" - " + year);
      return name.toString();
   }

   /**
    * Same layout as getId, built from full names; toString returns this.
    */
   public String getLongName() {
      StringBuilder name = new StringBuilder(parameter.getName() + " - " + location.getName());
      if (season != null && season != SeasonalStatisticsUtils.UNMAPPED_SEASON)
         name.append(" - " + season.getLabel());
      if (year != Integer.MIN_VALUE)
         name.append(" - " + year);
      return name.toString();
   }

   public Parameter getParameter() {
      return parameter;
   }

   public Location getLocation() {
      return location;
   }

   public Season getSeason() {
      return season;
   }

   public int getYear() {
      return year;
   }

   @Override
   public String toString() {
      return getLongName();
   }

   @Override
   public boolean equals(Object obj) {
      // A null argument fails instanceof, so equals(null) is false.
      if (!(obj instanceof StatisticalTimeSeriesKey)) return false;

      StatisticalTimeSeriesKey otherKey = (StatisticalTimeSeriesKey) obj;

      // These four checks reject keys whose season or year presence differs before any field is
      // compared.
      if (season == null) {
         if (otherKey.season != null) return false;
      }
      if (otherKey.season == null) {
         if (season != null) return false;
      }

      if (year == Integer.MIN_VALUE) {
         if (otherKey.year != Integer.MIN_VALUE) return false;
      }
      if (otherKey.year == Integer.MIN_VALUE) {
         if (year != Integer.MIN_VALUE) return false;
      }

      // Season is matched by label, not by identity, so two Season objects with the same label
      // count as equal.
      if (year != Integer.MIN_VALUE && season != null) {
         return (parameter.fastEquals(otherKey.parameter) &&
            location.fastEquals(otherKey.location) &&
            season.getLabel().equals(otherKey.season.getLabel()) &&
            year == otherKey.year);
      } else if (season != null) {
         return (parameter.fastEquals(otherKey.parameter) &&
            location.fastEquals(otherKey.location) &&
            season.getLabel().equals(otherKey.season.getLabel()));
      } else return (parameter.fastEquals(otherKey.parameter) &&
         location.fastEquals(otherKey.location));
   }

   @Override
   public int hashCode() {
      // Only parameter and location feed the hash, so keys that share those objects hash alike
      // whatever their season or year.
      return parameter.hashCode() * 31 + location.hashCode();
   }
}
