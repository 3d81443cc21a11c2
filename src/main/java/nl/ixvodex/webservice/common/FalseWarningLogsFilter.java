package nl.ixvodex.webservice.common;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.filter.AbstractFilter;

/**
 * Drops the warnings that the servlet container and its libraries log for the web services while
 * nothing is wrong, so that the web services' log shows only real problems. Other events pass.
 */
public final class FalseWarningLogsFilter extends AbstractFilter {

	/**
	 * Starts of the messages of the false warnings.
	 */
	private static final String[] FALSE_WARNINGS = {
	};

	private FalseWarningLogsFilter() {
		super(Filter.Result.DENY, Filter.Result.NEUTRAL);
	}

	/**
	 * Adds the filter to the root logger and every configured logger of the configuration.
	 */
	public static void addFilterToAllLoggers(Configuration configuration) {
		FalseWarningLogsFilter filter = new FalseWarningLogsFilter();
		filter.start();
		configuration.getRootLogger().addFilter(filter);
		for (LoggerConfig loggerConfig : configuration.getLoggers().values()) {
			if (loggerConfig != configuration.getRootLogger()) loggerConfig.addFilter(filter);
		}
	}

	@Override
	public Filter.Result filter(LogEvent event) {
		if (event.getLevel() != Level.WARN) return onMismatch;
		String message = event.getMessage() == null ? null : event.getMessage().getFormattedMessage();
		if (message == null) return onMismatch;
		for (String falseWarning : FALSE_WARNINGS) {
			if (message.startsWith(falseWarning)) return onMatch;
		}
		return onMismatch;
	}
}
