/*
 * Calendar helpers that express a date as the year, month, decade and day numbers used in Ribasim
 * timestep fields.
 */
package nl.ixvodex.fews.adapter.ribasim;

import java.util.Calendar;

public final class RibasimAdapterUtil{

	private RibasimAdapterUtil() {}

	/**
	 * Numbers decades 1 to 36 through the year, where days 1-10, 11-20 and 21 onward are decades
	 * 1-3 of a month. Example: 15 March gives 2*3 + 2 = 8.
	 */
	public static int getDecade(Calendar calendar) {
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		int decade = 0;

		if (day > 20)
			decade = 3;
		else if (day > 10 )
			decade = 2;
		else
			decade = 1;

		return month*3 + decade;
	}

	/**
	 * Gives the day within the decade: 25 gives 5, and 31 gives 11 because the last decade runs to
	 * month end.
	 */
	public static int getDecadeDay(Calendar calendar) {
		int day = calendar.get(Calendar.DAY_OF_MONTH) ;

		if ( day > 20)
			day -= 20;
		else if (day > 10)
			day -= 10;

		return day;
	}

	public static int getYear(Calendar calendar) {
		return calendar.get(Calendar.YEAR);
	}

	public static int getMonth(Calendar calendar) {
		return calendar.get(Calendar.MONTH) + 1; // Fields in calendar start at 0
	}

	public static int getMonthDay(Calendar calendar) {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
}
