/*
 * Writes Log4j events to the Windows Application event log through JNA calls into advapi32, rather
 * than by running a separate command. The constructor resolves the current user's SID once, and
 * setSource names the event source. The event-source handle is opened either by activateOptions or
 * lazily by the first append, and stop releases it. append maps each event's level to an event
 * type and a category, picks an event id, and reports the formatted message. Failures are written
 * to stderr and are never thrown to the logger.
 */
package nl.ixvodex.fews.master.common.logging;

import com.sun.jna.platform.win32.Advapi32;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.platform.win32.WinReg;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.logging.UnitTestAppenderFilter;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;

public class McWinNTEventLogAppender extends AbstractAppender {

	/**
	 * Builds the appender with a fixed name and a filter from UnitTestAppenderFilter. If the user
	 * or account lookup throws, psid stays null and events are reported without a user SID.
	 */
	public McWinNTEventLogAppender() {
		super("WinNTEventLogAppender", UnitTestAppenderFilter.create(), null);

		WinNT.PSID psid = null;
		try {
			final String userName = Advapi32Util.getUserName();
			final Advapi32Util.Account account = Advapi32Util.getAccountByName(userName);
			psid = new WinNT.PSID(account.sid);
		} catch (Exception ignored) {
		}
		this.psid = psid;
	}

	private static final WinReg.HKEY HKLM = WinReg.HKEY_LOCAL_MACHINE;
	private static final String MESSAGE_FILE = "%SystemRoot%\\System32\\EventCreate.exe";
	/**
	 * SID of the user running the process, resolved once and passed with every report.
	 */
	private final WinNT.PSID psid;
	/**
	 * Event source name used for the registry key and for RegisterEventSource. setSource does not
	 * re-register, so a new name only takes effect at the next registration.
	 */
	private String source = null;
	/**
	 * Open event-source handle, or null when it is not registered or has been released by stop.
	 */
	private WinNT.HANDLE handle = null;


	public void setSource(final String source) {
		this.source = source;
	}

	@Override
	public void stop() {
		if (handle != null) {
			if (!Advapi32.INSTANCE.DeregisterEventSource(handle))
				System.err.println("Could not deregister event source, " + Kernel32.INSTANCE.GetLastError());
			handle = null;
		}
	}

	private void registerEventSource() {
		// Releases any handle still held, so that registering again does not leave the previous
		// handle open.
		stop();
		try {
			handle = registerEventSource(source);
		} catch (Exception e) {
			System.err.println(String.format("Could not register event source %s, %s", source, e.getMessage()));
			// An access-denied message usually means the registry key could not be created, so the
			// required key path is printed as a hint.
			if ((e.getMessage() != null) && e.getMessage().contains("Access is denied")) {
				System.err.println("The Windows Registy should have the following key: " + source + " under: HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\EventLog\\Application");
			}
			stop();
		}
	}

	/**
	 * Registers eagerly. setSource must be called first, because the registry path and the source
	 * name come from source.
	 */
	public void activateOptions() {
		registerEventSource();
	}

	/**
	 * Uses the formatted message when there is one, and otherwise takes the text from the event's
	 * throwable through ExceptionUtils.
	 */
	public String getRenderedMessage(final LogEvent loggingEvent) {
		if (loggingEvent.getMessage() != null) {
			return loggingEvent.getMessage().getFormattedMessage();
		}
		return ExceptionUtils.getMessage(loggingEvent.getThrown());
	}

	@Override
	public void append(final LogEvent loggingEvent) {
		// Registration is tried again on each append until a handle is obtained.
		if (handle == null)
			registerEventSource();
		final String message = getRenderedMessage(loggingEvent);
		// Default event id, used unless the event is a FewsLoggingEvent that carries its own id.
		int eventId = 2900;
		if (loggingEvent instanceof McEventLogAppender.FewsLoggingEvent) {
			eventId = ((McEventLogAppender.FewsLoggingEvent) loggingEvent).getEventId();
		}
		// Categories are passed to the API as given, e.g. ERROR gives category 1.
		// A failure only goes to stderr, so logging never throws.
		if (!Advapi32.INSTANCE.ReportEvent(handle, getEventLogType(loggingEvent.getLevel()),
			getEventLogCategory(loggingEvent.getLevel()), eventId, psid, 1, 0,
			new String[]{message}, null))
			System.err.println("Could not report event, " + message  + Kernel32.INSTANCE.GetLastError());
	}

	private static WinNT.HANDLE registerEventSource(final String source) {
		final String KEY_PATH = "SYSTEM\\CurrentControlSet\\Services\\EventLog\\Application\\" + source;
		// registryCreateKey returns true only when it creates the key, so these values are written
		// on first creation and a key that already exists keeps its settings.
		if (Advapi32Util.registryCreateKey(HKLM, KEY_PATH)) {
			Advapi32Util.registrySetIntValue(HKLM, KEY_PATH, "TypesSupported", 7);
			Advapi32Util.registrySetIntValue(HKLM, KEY_PATH, "CategoryCount", 6);
			Advapi32Util.registrySetStringValue(HKLM, KEY_PATH, "EventMessageFile", MESSAGE_FILE);
			Advapi32Util.registrySetStringValue(HKLM, KEY_PATH, "CategoryMessageFile", MESSAGE_FILE);
		}
		WinNT.HANDLE handle = Advapi32.INSTANCE.RegisterEventSource(null, source);
		if (handle == null)
			System.err.println(String.format("Could not register event source %s, %s", source, Kernel32.INSTANCE.GetLastError()));
		return handle;
	}

	/**
	 * Log4j intLevel values get lower as severity rises, so "<=" also takes in the more severe
	 * levels. FATAL (100) falls under the ERROR (200) branch, and DEBUG (500) and TRACE (600) fall
	 * through to EVENTLOG_SUCCESS.
	 */
	private static int getEventLogType(Level level) {
		if (level.intLevel() <= Level.ERROR.intLevel())
			return WinNT.EVENTLOG_ERROR_TYPE;
		if (level.intLevel() <= Level.WARN.intLevel())
			return WinNT.EVENTLOG_WARNING_TYPE;
		if (level.intLevel() <= Level.INFO.intLevel())
			return WinNT.EVENTLOG_INFORMATION_TYPE;
		return WinNT.EVENTLOG_SUCCESS;
	}

	/**
	 * Uses the same thresholds as getEventLogType: ERROR and FATAL give 1, WARN gives 2, and INFO
	 * or anything less severe gives 4.
	 */
	private static int getEventLogCategory(Level level) {
		if (level.intLevel() <= Level.ERROR.intLevel())
			return 1;
		if (level.intLevel() <= Level.WARN.intLevel())
			return 2;
		return 4;
	}

}
