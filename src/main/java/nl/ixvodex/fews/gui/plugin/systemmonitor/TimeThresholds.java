/*
 * Maps a period length to a colour through ascending thresholds, each paired with the colour that
 * applies from that threshold up to the next one.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.Color;

import nl.ixvodex.util.LongArrayUtils;

public class TimeThresholds
{
   private final int size;
   private final long[] periodLength;
   private final Color[] colors;

   private final long minPeriodLength;
   private final long maxPeriodLength;

   public TimeThresholds(long[] periodLength, Color[] colors)
   {
      if (!LongArrayUtils.isAscending(periodLength, 0, periodLength.length))
         throw new IllegalArgumentException("periodLength's should be ascending !");
      if (periodLength.length != colors.length)
         throw new IllegalArgumentException("periodLength.length != colors.length");

      this.periodLength = periodLength;
      this.colors = colors;

      size = periodLength.length;

      minPeriodLength = this.periodLength[0];
      maxPeriodLength = this.periodLength[this.periodLength.length - 1];
   }

   public final Color getLastColor()
   {
      return colors[size-1];
   }

   /**
    * With thresholds 0, 60 and 120 and colours A, B and C, 30 gives A, 60 gives B and 200 gives C.
    * A value of -5 also gives A, because the smallest threshold is 0. If the smallest threshold
    * were 10, a value of 5 would give null.
    */
   public final Color getColor(long searchedPeriodLength)
   {
      Color color = colors[size-1];
      if (searchedPeriodLength < minPeriodLength) {
         if (minPeriodLength == 0)
            color = colors[0];
         else
            color = null;
      } else if (searchedPeriodLength >= maxPeriodLength) {
         // beyond the largest threshold: keep the last color
         ;
      } else {
         for (int i=1; i<periodLength.length; i++) {
            if (searchedPeriodLength < periodLength[i]) {
               color = colors[i-1];
               break;
            }
         }
      }
      return color;
   }
}
