/*
 * Lists the column groups of the time series table viewer. Each group gets a display name, looked
 * up in this package's message bundle under the constant's own name, and a color from the
 * predefined color set. Both values are read once, when the enum is initialized, and kept in final
 * fields. toString gives the display name with underscores turned into spaces, while getLocalName
 * returns it unchanged.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import java.awt.Color;

import nl.ixvodex.fews.common.colors.PredefinedColor;

public enum ColumnGroup
{
   GENERAL(Messages.get("GENERAL"),
      PredefinedColor.TIME_SERIES_GROUP_GENERAL.getColor()),

   /**
    * Uses the GENERAL group's color, so both groups are drawn alike.
    */
   LOCATION_ATTRIBUTE(Messages.get("LOCATION_ATTRIBUTE"),
      PredefinedColor.TIME_SERIES_GROUP_GENERAL.getColor()),
   BASIS_STATISTICS(Messages.get("BASIS_STATISTICS"),
      PredefinedColor.TIME_SERIES_GROUP_BASIS_STATISTICS.getColor()),
   MISSING(Messages.get("MISSING"),
      PredefinedColor.TIME_SERIES_GROUP_MISSING.getColor()),

   ORIGINAL_RELIABLE(Messages.get("ORIGINAL_RELIABLE"),
      PredefinedColor.TIME_SERIES_GROUP_ORIGINAL_RELIABLE.getColor()),
   CORRECTED_RELIABLE(Messages.get("CORRECTED_RELIABLE"),
      PredefinedColor.TIME_SERIES_GROUP_CORRECTED_RELIABLE.getColor()),
   COMPLETED_RELIABLE(Messages.get("COMPLETED_RELIABLE"),
      PredefinedColor.TIME_SERIES_GROUP_COMPLETED_RELIABLE.getColor()),

   ORIGINAL_DOUBTFUL(Messages.get("ORIGINAL_DOUBTFUL"),
      PredefinedColor.TIME_SERIES_GROUP_ORIGINAL_DOUBTFUL.getColor()),
   CORRECTED_DOUBTFUL(Messages.get("CORRECTED_DOUBTFUL"),
      PredefinedColor.TIME_SERIES_GROUP_CORRECTED_DOUBTFUL.getColor()),
   COMPLETED_DOUBTFUL(Messages.get("COMPLETED_DOUBTFUL"),
      PredefinedColor.TIME_SERIES_GROUP_COMPLETED_DOUBTFUL.getColor()),

   ORIGINAL_UNRELIABLE(Messages.get("ORIGINAL_UNRELIABLE"),
      PredefinedColor.TIME_SERIES_GROUP_ORIGINAL_UNRELIABLE.getColor()),
   CORRECTED_UNRELIABLE(Messages.get("CORRECTED_UNRELIABLE"),
      PredefinedColor.TIME_SERIES_GROUP_CORRECTED_UNRELIABLE.getColor()),
   COMPLETED_UNRELIABLE(Messages.get("COMPLETED_UNRELIABLE"),
      PredefinedColor.TIME_SERIES_GROUP_COMPLETED_UNRELIABLE.getColor()),

   SOFT_MIN(Messages.get("SOFT_MIN"),
      PredefinedColor.TIME_SERIES_GROUP_SOFT_MIN.getColor()),
   SOFT_MAX(Messages.get("SOFT_MAX"),
      PredefinedColor.TIME_SERIES_GROUP_SOFT_MAX.getColor()),
   HARD_MIN(Messages.get("HARD_MIN"),
      PredefinedColor.TIME_SERIES_GROUP_HARD_MIN.getColor()),
   HARD_MAX(Messages.get("HARD_MAX"),
      PredefinedColor.TIME_SERIES_GROUP_HARD_MAX.getColor()),

   SAME_READING(Messages.get("SAME_READING"),
      PredefinedColor.TIME_SERIES_GROUP_SAME_READING.getColor()),
   RATE_OF_CHANGE(Messages.get("RATE_OF_CHANGE"),
      PredefinedColor.TIME_SERIES_GROUP_RATE_OF_CHANGE.getColor()),
   TEMPORARY_SHIFT(Messages.get("TEMPORARY_SHIFT"),
      PredefinedColor.TIME_SERIES_GROUP_TEMPORARY_SHIFT.getColor()),
   OSCILLATION(Messages.get("OSCILLATION"),
      PredefinedColor.TIME_SERIES_GROUP_OSCILLATION.getColor()),
   SERIES_COMPARISON(Messages.get("SERIES_COMPARISON"),
      PredefinedColor.TIME_SERIES_GROUP_SERIES_COMPARISON.getColor()),
   FLAG_COMPARISON(Messages.get("FLAG_COMPARISON"),
      PredefinedColor.TIME_SERIES_GROUP_FLAG_COMPARISON.getColor()),
   SPATIAL_HOMOGENEITY(Messages.get("SPATIAL_HOMOGENEITY"),
      PredefinedColor.TIME_SERIES_GROUP_SPATIAL_HOMOGENEITY.getColor()),
   /**
    * The lone semicolon ends the constant list so that the fields and the constructor can follow.
    */
   ;

   private final String localName;
   private final Color color;

   /**
    * Takes the name and color already looked up; an enum constructor runs once per constant during
    * class initialization.
    */
   ColumnGroup(String localName, Color color)
   {
      this.color = color;
      this.localName = localName;
   }

   /**
    * Returns the name exactly as the bundle gave it, underscores included.
    */
   public String getLocalName()
   {
      return localName;
   }

   /**
    * Each underscore in the looked-up name becomes a space, so a name such as SOFT_MIN would show
    * as SOFT MIN.
    */
   @Override
   public String toString()
   {
      return localName.replace('_', ' ');
   }

   /**
    * Returns the color read when the enum was initialized.
    */
   public Color getColor()
   {
      return color;
   }

}
