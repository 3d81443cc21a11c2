package nl.ixvodex.webservice.common.utils;

import java.util.Date;

import nl.ixvodex.util.Period;

/**
 * Search periods of web service requests (time, forecast time or creation time ranges).
 */
public final class WebserviceSearchPeriodUtils {

	private WebserviceSearchPeriodUtils() {
	}

	/**
	 * A missing start or end leaves that side open; neither gives Period.ANY_TIME. An end before
	 * the start is an IllegalArgumentException.
	 */
	public static Period getSearchPeriod(Date startTime, Date endTime) {
		long start = startTime == null ? Long.MIN_VALUE : startTime.getTime();
		long end = endTime == null ? Long.MAX_VALUE : endTime.getTime();
		return Period.create(start, end);
	}
}
