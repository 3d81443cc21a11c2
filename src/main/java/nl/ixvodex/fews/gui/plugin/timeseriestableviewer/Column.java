/*
 * Describes one column of the time series table viewer by its aggregation, type, group, localized
 * name, calculation flag and visibility. The nested enums list the allowed aggregations and
 * visibility classes, and clasz is a shared Clasz handle.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import nl.ixvodex.util.Clasz;

public interface Column
{
   public enum Aggregation
   {
      NONE,
      NON_NULL_COUNT,
      UNIQUE,
      MEAN,
      MIN,
      MAX,
      SUM
   }

   public enum Visibility
   {
      OPTIONAL,
      DEFAULT,
      SAMPLE,
      INTERVAL_STATISTIC
   }

   public abstract Aggregation getAggregation();

   public abstract Type getType();

   public abstract ColumnGroup getGroup();

   public abstract String getLocalName();

   public abstract long getCalculationFlag();

   public abstract Visibility getVisibility();

   public abstract String name();

   public static final Clasz<Column> clasz = Clasz.get(Column.class);
}
