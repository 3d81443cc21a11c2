/*
 * Converts a Calendar date into the year, month and ten-day (decade) indices used in Ribasim time
 * steps.
 */
package nl.ixvodex.fews.adapter.ribasim;

import java.util.Calendar;

public final class RibasimAdapterUtil{
		private RibasimAdapterUtil() {
		}
		
		/**
		 * Months are split at days 10 and 20, giving 36 decades a year, 1 to 36; for example, Feb
		 * 15 has month 1 (zero-based) and decade 2, so 1*3+2 = 5.
		 */
		public static int getDecade(Calendar calendar) {
			int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			int month = calendar.get(Calendar.MONTH);
			int decMonth = 1; // first decade
			if (dayOfMonth > 10) {
				decMonth = 2; // second decade
				if (dayOfMonth > 20) decMonth = 3; // third decade
			}
			return month * 3 + decMonth;
		}
		
		/**
		 * Day within its decade: day 25 gives 5; days 29 to 31 give 9 to 11, because the third
		 * decade runs to month end.
		 */
		public static int getDecadeDay(Calendar calendar) {
			int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			int theDecDay = dayOfMonth;
	
			if (dayOfMonth > 10) 
			{
				theDecDay = dayOfMonth-10;
				if (dayOfMonth > 20)
				{
					theDecDay = dayOfMonth-20; 
				}
			}
			return theDecDay;
		}		
		
		public static int getYear(Calendar calendar) {
			return calendar.get(Calendar.YEAR);
		}
		
		public static int getMonth(Calendar calendar) {
			return calendar.get(Calendar.MONTH) + 1;
		}
		
		public static int getMonthDay(Calendar calendar) {
			return calendar.get(Calendar.DAY_OF_MONTH);
		}
}
