package nl.ixvodex.fews.gui.plugin.trend;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import nl.ixvodex.fews.castor.RelativeTimeComplexType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.util.CastorUtils;

import org.exolab.castor.xml.ValidationException;

/**
 * Trend util class
 */
public class TrendUtil
{
	private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Static helpers only, so no instances are made.
	 */
	private TrendUtil()
	{
	}

	/**
	 * Get period length
	 *
	 * @param relativeTimeComplexType   relative time configuration
	 * @return period length            period length
	 * @throws ValidationException      if (periodLength less than 1 hour) or (periodLength length more than 100 days)
	 */
	public static long getPeriodLength(RelativeTimeComplexType relativeTimeComplexType)
		throws ValidationException
	{
		long periodLength = CastorUtils.getRelativeTimeFromCastor( relativeTimeComplexType );

		// Bounds are in milliseconds: 3600000 is one hour and 8640000000 is 100 days (100 × 24 ×
		// 3600 × 1000). Both ends are accepted.
		if ( periodLength < 3600000L )
		{
			throw new ValidationException("Period length (" + periodLength + " millis) is not valid, it is shorter than 1 hour ! '");
		}

		if ( periodLength > 8640000000L )
		{
			throw new ValidationException("Period length (" + periodLength + " millis) is not valid, it is longer than 100 hours ! '");
		}

		return periodLength;
}

	/**
	 * Returns the long time as the first incident of an hour less than (or equal to) this
	 * long time.
	 * The time 00:01:00 will be changed into 00:00:00
	 * @param time to adjust
	 * @return the time rounded down to the whole hour
	 */
	public static long timeToWholeHour(long time)
	{
		// Rounds to whole hours counted from the epoch, e.g. 5400000 leaves remainder 1800000 and
		// gives 3600000.
		long mod   = time % 3600000L;
		long time00 = time - mod;
		return time00;
	}
	
	/**
	 * @return location and parameter info of the time series set
	 */
	public static String getTimeSeriesSetInfo(TimeSeriesSet timeSeriesSet)
	{
		String info = "location,parameter ";
		// Only the first location of the set is reported.
		info = info + timeSeriesSet.getLocations().get(0).getId() + " ";
		info = info + timeSeriesSet.getParameter().getId();
		return info;
	}

}
