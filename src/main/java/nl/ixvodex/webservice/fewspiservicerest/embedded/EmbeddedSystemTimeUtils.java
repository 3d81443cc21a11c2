package nl.ixvodex.webservice.fewspiservicerest.embedded;

import java.util.TimeZone;

import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * The system time (time zero) of the web services: the current time rounded down to the cardinal
 * time step of the explorer (embedded in an explorer) or of the web services configuration.
 */
public final class EmbeddedSystemTimeUtils {

	private EmbeddedSystemTimeUtils() {
	}

	/**
	 * The time step of the castor cardinal time step in the time zone; an invalid time step is an
	 * unchecked ValidationException.
	 */
	public static TimeStep getTimeStep(TimeStepComplexType cardinalTimeStep, TimeZone timeZone) {
		return ExceptionUtils.uncheck(() -> CastorUtils.createTimeStepFromCastorIgnoreId(cardinalTimeStep, timeZone));
	}

	/**
	 * The current time (the water coach time when set) rounded down to a valid time of the time
	 * step, as the explorer sets its time zero: with an hourly step 10:37 becomes 10:00, a valid
	 * time is kept.
	 */
	public static long getTimeZero(TimeStep timeStep) {
		long time = VirtualTime.currentTimeMillis();
		if (timeStep.isValidTime(time)) return time;
		return timeStep.previousTime(time);
	}
}
