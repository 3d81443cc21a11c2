/*
 * Installs the MC event log appender to match the configuration. It first creates the delegates,
 * then registers an appender on Windows when Windows logging is enabled, or on Linux when a syslog
 * facility name is configured.
 */
package nl.ixvodex.fews.common.mc.logging;

import nl.ixvodex.fews.common.mc.config.McConfig;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.SystemUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.net.Facility;

public final class McLoggingUtils {

	private static final Logger log = LogManager.getLogger();

	private McLoggingUtils() {
	}

	public static void initLogging(final McConfig mcConfig) {
		McEventLogAppender.createAppender(mcConfig.getLinuxSysLogFacility() != null,
				mcConfig.isWindowsSysLoggerEnabled());
		// The lookup keeps a second Windows appender from being registered when this runs again.
		if (SystemUtils.IS_MS_WINDOWS) {
			if (mcConfig.isWindowsSysLoggerEnabled()) {
				if (LogUtils.getAppender(McEventLogAppender.class) != null) {
					return;
				}
				final McEventLogAppender mcEventLogAppender = new McEventLogAppender();
				LogUtils.addAppender(mcEventLogAppender);
			}
		} else {
			if (SystemUtils.IS_LINUX) {
				final String linuxSysLogFacility = mcConfig.getLinuxSysLogFacility();
				if (linuxSysLogFacility != null) {
					// A facility name that doesn't resolve is logged and then thrown as a
					// RuntimeException, before any appender is added.
					final Facility facility = Facility.toFacility(linuxSysLogFacility);
					if (facility == null || facility.getCode() == -1) {
						log.error("Unsupported logging.linuxSyslogFacility " + linuxSysLogFacility);
						throw new RuntimeException("Unsupported logging.linuxSyslogFacility " + linuxSysLogFacility);
					}
					LogUtils.addAppender(new McEventLogAppender());
					// This runs after createAppender, because setFacility changes nothing when the
					// syslog delegate is null.
					McEventLogAppender.setFacility(Facility.toFacility(linuxSysLogFacility));
				}
			}
		}
	}

}
