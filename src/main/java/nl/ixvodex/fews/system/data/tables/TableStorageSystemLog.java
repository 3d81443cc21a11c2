package nl.ixvodex.fews.system.data.tables;

import nl.ixvodex.util.DateUtils;

import org.apache.log4j.Logger;

/**
 * Limits error and warning output for one table. It logs at most 10 messages, then one "more than
 * 10" notice, then nothing more until 15 minutes pass after the last message that was logged.
 */
class TableStorageSystemLog {
	private final Logger log;
	private final String tableName;

	private int warningCount = 0;
	private long lastWarningTime = DateUtils.YEAR1000;
	private int errorCount = 0;
	private long lastErrorTime = DateUtils.YEAR1000;
	private boolean errorLogDisabled = false;
	private boolean warnLogDisabled = false;

	public TableStorageSystemLog(Logger log, String tableName) {
		this.log = log;
		this.tableName = tableName;
	}

	/**
	 * handler for messages on error level
	 * 
	 * @param s
	 * @param cause
	 */
	void logErrorSystemEvent(final String s, Throwable cause) {
		if (errorLogDisabled) {
			return;
		}
		// lastErrorTime changes only when a message is actually logged. Once suppression starts,
		// the 15-minute (900000 ms) window counts from the tenth logged error. The first error
		// after that window is logged with the count reset to 1.
		if (System.currentTimeMillis() - lastErrorTime > 900000L) {
			// reset if more than 15 minutes since last error
			errorCount = 1;
		} else {
			errorCount++;
		}
		// The 11th error logs the notice with its cause, but its own message text is dropped.
		if (errorCount == 11) {
			// log only 1 error if there are too many errors
			log.error("TableStorage.Error: More than 10 errors found in " + tableName, cause);
		}
		if (errorCount > 10) {
			return;
		}
		log.error("TableStorage.Error: " + s, cause);
		lastErrorTime = System.currentTimeMillis();
	}

	/**
	 * handler for messages on warning level
	 * 
	 * @param s
	 */
	void logWarnSystemEvent(final String s) {
		if (warnLogDisabled) {
			return;
		}
		// Warnings follow the same rules as errors, with their own counter and timestamp.
		if (System.currentTimeMillis() - lastWarningTime > 900000L) {
			// reset if more than 15 minutes since lastwarning
			warningCount = 1;
		} else {
			warningCount++;
		}
		if (warningCount == 11) {
			// log only 1 warning if there are too many warnings
			log.warn("TableStorage.Warn: More than 10  warns found in " + tableName);
		}
		if (warningCount > 10) {
			return;
		}
		log.warn("TableStorage.Warn: " + s);
		lastWarningTime = System.currentTimeMillis();
	}

	/**
	 * handler for messages on info level
	 * 
	 * @param s
	 */
	void logInfoSystemEvent(final String s) {
		log.info("TableStorage.Info: " + s);
	}

	public boolean isErrorLogDisabled() {
		return errorLogDisabled;
	}

	public void setErrorLogDisabled(boolean errorLogDisabled) {
		this.errorLogDisabled = errorLogDisabled;
	}

	public boolean isWarnLogDisabled() {
		return warnLogDisabled;
	}

	public void setWarnLogDisabled(boolean warnLogDisabled) {
		this.warnLogDisabled = warnLogDisabled;
	}
	
}
