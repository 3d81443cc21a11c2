package nl.ixvodex.webservice.fewspiservicerest.embedded;

import java.util.TimeZone;

import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.ExplorerDateTimeSettingsComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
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
	 * unchecked ValidationException. Without one (an Explorer file without date time settings, or
	 * none: WebserviceInstance logs "Setting cardinal timeStep to 1 HOUR") the explorer's hour.
	 */
	public static TimeStep getTimeStep(TimeStepComplexType cardinalTimeStep, TimeZone timeZone) {
		if (cardinalTimeStep == null) return SimpleEquidistantTimeStep.HOUR;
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

	/**
	 * The date time settings (with the cardinal time step) of the region's active Explorer file;
	 * null when there is no Explorer file or it has no date time settings. An unreadable file is
	 * an unchecked DataStoreException.
	 */
	public static ExplorerDateTimeSettingsComplexType initExplorerTimeStep(DataStore dataStore) {
		ConfigFile explorerConfigFile = dataStore.getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER);
		if (explorerConfigFile == null) return null;
		ExplorerComplexType explorerComplexType = ExceptionUtils.uncheck(() -> explorerConfigFile.unmarshal(ExplorerComplexType.class));
		return explorerComplexType.getDateTime();
	}
}
