/*
 * Log4j appender that passes selected log events on to the Windows event log or to a local syslog,
 * as a multi-line block of "Key: {value}" fields. All of its state is static and shared by every
 * instance. createAppender must run before append, because it sets the platform delegates, the
 * process ID and the host; without a delegate, append drops the event. getSource builds the source
 * name from the MC ID and the component on demand and passes it to the Windows delegate.
 * McEventIdUtils supplies the event ID, which travels to the delegates inside a FewsLoggingEvent
 * wrapper.
 */
package nl.ixvodex.fews.common.mc.logging;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Secur32;
import com.sun.jna.platform.win32.Secur32Util;

import java.lang.management.ManagementFactory;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.logging.UnitTestAppenderFilter;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.AbstractLogEvent;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.SyslogAppender;
import org.apache.logging.log4j.core.impl.MutableLogEvent;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.core.net.Facility;
import org.apache.logging.log4j.core.net.Priority;
import org.apache.logging.log4j.message.Message;

public final class McEventLogAppender extends AbstractAppender {
	/**
	 * Read once at class load; when true, events go to stdout or stderr instead of the event log
	 * or syslog.
	 */
	private static final boolean eventLogToConsole = "true".equalsIgnoreCase(System.getProperty("eventLogToConsole"));
	private static SyslogAppender SYSLOG_APPENDER = null;
	private static McWinNTEventLogAppender WIN_NT_EVENT_LOG_APPENDER = null;
	private static String component = null;
	private static String mcId = null;
	private static String source = "Delft-FEWS";
	/**
	 * Starts true, so the first getSource call builds the name even if setMcId is never called.
	 */
	private static boolean sourceDirty = true;
	private static String userName = null;
	private static int processId;
	private static String localMachine = null;

	/**
	 * Wraps a log event with an event ID, forwarding level, time, throwable and caller class to
	 * the wrapped event.
	 */
	static final class FewsLoggingEvent extends AbstractLogEvent {
		private static final long serialVersionUID = 1L;
		private final LogEvent logEvent;
		private final int eventId;

		public FewsLoggingEvent(final int eventId, final LogEvent logEvent) {
			this.eventId = eventId;
			this.logEvent = logEvent;
		}

		public int getEventId() {
			return eventId;
		}

		@Override
		public Level getLevel() {
			return logEvent.getLevel();
		}

		@Override
		public long getTimeMillis() {
			return logEvent.getTimeMillis();
		}

		@Override
		public Throwable getThrown() {
			return logEvent.getThrown();
		}

		@Override
		public String getLoggerFqcn() {
			return logEvent.getLoggerFqcn();
		}

		/**
		 * Returns a MutableLogEvent, used as a Message, whose text is the formatted field block.
		 * On Linux the source goes in front, because the syslog layout is just "%m%n".
		 */
		@Override
		public Message getMessage() {
			final StringBuilder content = new StringBuilder(1024);
			content.append(SystemUtils.IS_LINUX ? McEventLogAppender.getSource() + " " + McEventLogAppender.getMessage(logEvent) : McEventLogAppender.getMessage(logEvent));
			MutableLogEvent mutableLogEvent = new MutableLogEvent(content, null);
			mutableLogEvent.initFrom(logEvent);
			return mutableLogEvent;
		}
	}

	/**
	 * Replaces both delegates on each call; a failed syslog build or a disabled platform leaves
	 * that delegate null.
	 */
	public static void createAppender(final boolean linuxSysLogAvailable, final boolean winSysLogEnabled) {
		SyslogAppender syslogAppender = null;
		if (SystemUtils.IS_LINUX && linuxSysLogAvailable) {
			try {
				PatternLayout layout = PatternLayout.newBuilder().withPattern("%m%n").build();
				syslogAppender = SyslogAppender.newSyslogAppenderBuilder().withName(source).withHost("localhost").
						withPort(514).setFacility(Facility.LOCAL6).withLayout(layout).
						withFilter(UnitTestAppenderFilter.create()).build();
			} catch (final Exception e) {
				syslogAppender = null;
			}
		}
		SYSLOG_APPENDER = syslogAppender;

		McWinNTEventLogAppender winNTEventLogAppender = null;
		if (SystemUtils.IS_MS_WINDOWS && winSysLogEnabled) {
			winNTEventLogAppender = new McWinNTEventLogAppender();
		}
		WIN_NT_EVENT_LOG_APPENDER = winNTEventLogAppender;

		// runtime name has the form <pid>@<host>
		final String runtimeName = ManagementFactory.getRuntimeMXBean().getName();
		// For example "1234@host1" gives process ID 1234 and machine "host1". An ID that is not
		// numeric stays -1, and a name with no "@" leaves the machine null.
		final String[] runtimeNameParts = runtimeName.split("@");
		String localMachine = null;
		int processId = -1;
		if (runtimeNameParts.length > 0) {
			try {
				processId = Integer.parseInt(runtimeNameParts[0]);
			} catch (Exception e) {
				//no value was available
			}
			if (runtimeNameParts.length > 1) {
				localMachine = runtimeNameParts[1];
			}
		}
		McEventLogAppender.processId = processId;
		McEventLogAppender.localMachine = localMachine;
	}

	public McEventLogAppender() {
		super("EventLogAppender", UnitTestAppenderFilter.create(), null);
		// Each new instance overwrites the shared user name, which getMessage then uses for every
		// event.
		McEventLogAppender.userName = getUserDisplayName();
	}

	private static String getUserDisplayName() {
		String displayName = System.getProperty("user.display.name");
		if (displayName == null) {
			displayName = System.getProperty("user.name");
		}
		// On Windows a display name from Secur32 takes priority over both system properties; if
		// that call fails, the property value stays.
		if (SystemUtils.IS_MS_WINDOWS) {
			try {
				displayName = Secur32Util.getUserNameEx(Secur32.EXTENDED_NAME_FORMAT.NameDisplay);
			} catch (final Exception ignored) {
			}
		}
		return displayName;
	}

	public static void setFacility(final Facility facility) {
		if (facility == null) {
			throw new IllegalArgumentException("facility == null");
		}
		// With no syslog delegate, the facility is ignored. Otherwise the delegate is rebuilt on
		// localhost:514, named with the current source.
		if (SYSLOG_APPENDER != null) {
			PatternLayout layout = PatternLayout.newBuilder().withPattern("%m%n").build();
			SYSLOG_APPENDER = SyslogAppender.newSyslogAppenderBuilder().withName(source).withHost("localhost").
					withPort(514).setFacility(facility).withLayout(layout).build();
		}
	}

	public static void setLoggingComponent(final String component) {
		// Only the first call has an effect. It does not mark the source dirty, so the component
		// reaches the source only if it is set before the source is first built or before a later
		// MC ID change.
		if (McEventLogAppender.component != null)
			return;
		McEventLogAppender.component = component;
	}

	public static String getLoggingComponent() {
		return component;
	}

	public static void setMcId(final String mcId) {
		if (TextUtils.equals(McEventLogAppender.mcId, mcId))
			return;
		McEventLogAppender.mcId = mcId;
		sourceDirty = true;
	}

	/**
	 * Takes the text up to the first space and strips one trailing colon, so "SYSLOG: disk full"
	 * gives "SYSLOG". Text starting with "{", or with no space after the first character, gives
	 * null.
	 */
	private static String getEventCode(final String message) {
		if (message == null)
			return null;
		if (message.startsWith("{"))
			return null;

		final int colonIndex = message.indexOf(' ');
		if (colonIndex <= 0) {
			return null;
		}
		String eventCode = message.substring(0, colonIndex);
		if (eventCode.endsWith(":")) {
			eventCode = eventCode.substring(0, colonIndex - 1);
		}
		return eventCode;
	}

	/**
	 * Decides which events are forwarded: messages starting with LOGIN., LOGOUT., SYSLOG: or
	 * SYSLOG. (in any case), codes ending in .SYSLOG, or any event at ERROR or more severe. For
	 * example, WARN "Foo.Bar happened" returns null, and append drops it.
	 */
	private static String getLogEventCode(final LogEvent logEvent) {
		final String message = logEvent.getMessage().getFormattedMessage();
		if (message == null)
			return null;

		// eventcode is the first whitespace separated word
		final String eventCode = getEventCode(message);
		if (eventCode == null)
			return null;

		final String uppercaseMessage = message.toUpperCase();
		if (uppercaseMessage.startsWith("LOGIN.") ||
				uppercaseMessage.startsWith("LOGOUT."))
			return eventCode;

		if (uppercaseMessage.startsWith("SYSLOG:") ||
				uppercaseMessage.startsWith("SYSLOG."))
			return eventCode;

		if (eventCode.toUpperCase().endsWith(".SYSLOG"))
			return eventCode;

		// Log4j gives more severe levels smaller intLevel values, so this admits ERROR and FATAL.
		if (logEvent.getLevel().intLevel() <= Level.ERROR.intLevel())
			return eventCode;

		return null;
	}

	@Override
	public Layout getLayout() {
		Layout layout = super.getLayout();
		if (layout == null) {
			layout = PatternLayout.newBuilder().withPattern("%p - %C{1}.%M - %m%n").build();
		}

		return layout;
	}

	/**
	 * The timestamp is the current time when formatting runs, not the event time. The thread name
	 * is that of the thread that formats.
	 */
	private static String getMessage(final LogEvent logEvent) {
		final StringBuilder message = new StringBuilder(100);

		message.append("Timestamp: {").append(DateUtils.toString(System.currentTimeMillis())).append('}').append(System.lineSeparator());

		final String originalMessage = logEvent.getMessage().getFormattedMessage();
		if (originalMessage != null) {
			// Keeps only the text after the first colon, trimmed, so "SYSLOG: disk full" is shown
			// as "disk full".
			final int colonIndex = originalMessage.indexOf(':');
			String formattedMessage = originalMessage;
			if (colonIndex != -1) {
				formattedMessage = originalMessage.substring(colonIndex + 1).trim();
			}
			message.append("Message: {").append(formattedMessage).append('}').append(System.lineSeparator());
		}

		// Events not wrapped in FewsLoggingEvent report event ID 1.
		int eventId = 1;
		if (logEvent instanceof FewsLoggingEvent) {
			eventId = ((FewsLoggingEvent) logEvent).getEventId();
		}
		message.append("Priority: {").append(logEvent.getLevel().intLevel()).append('}').append(System.lineSeparator());
		message.append("EventId: {").append(eventId).append('}').append(System.lineSeparator());
		message.append("Severity: {").append(logEvent.getLevel()).append('}').append(System.lineSeparator());

		if (component != null) {
			message.append("Title: {").append(component).append('}').append(System.lineSeparator());
		}

		if (localMachine != null) {
			message.append("Machine: {").append(localMachine).append('}').append(System.lineSeparator());
		}

		message.append("ProcessId: {").append(processId).append('}').append(System.lineSeparator());

		message.append("Process Name: {").append(getSource()).append('}').append(System.lineSeparator());

		final Thread currentThread = Thread.currentThread();

		message.append("Thread Name: {").append(currentThread.getName()).append('}').append(System.lineSeparator());

		if (SystemUtils.IS_MS_WINDOWS) {
			message.append("Win32 ThreadId: {").append(Kernel32.INSTANCE.GetCurrentThreadId()).append('}').append(System.lineSeparator());
		}

		message.append("Extended Properties: {\r\ndictionary(").append(System.lineSeparator());

		if (userName != null) {
			message.append("{user} - {" + userName).append('}').append(System.lineSeparator());
		}

		message.append(")}").append(System.lineSeparator());

		return message.toString();
	}

	/**
	 * Rebuilds "Delft-FEWS" plus ".mcId" and ".component" where set. With MC ID "mc1" and
	 * component "Admin" this gives "Delft-FEWS.mc1.Admin". The name is pushed to the Windows
	 * delegate, which re-registers its event source.
	 */
	private static String getSource() {
		if (sourceDirty) {
			String newSource = "Delft-FEWS";
			if (mcId != null)
				newSource += "." + mcId;
			if (component != null)
				newSource += "." + component;
			source = newSource;
			if (WIN_NT_EVENT_LOG_APPENDER != null) {
				WIN_NT_EVENT_LOG_APPENDER.setSource(newSource);
				WIN_NT_EVENT_LOG_APPENDER.activateOptions();
			}
			sourceDirty = false;
		}
		return source;
	}

	public void setThreshold(Priority priority) {
		if (WIN_NT_EVENT_LOG_APPENDER != null) {
		}
		if (SYSLOG_APPENDER != null) {
		}
	}

	@Override
	public void append(final LogEvent logEvent) {
		final Level level = logEvent.getLevel();
		// Only INFO and more severe levels pass; DEBUG and TRACE return here.
		if (!level.isMoreSpecificThan(Level.INFO))
			return;

		String eventCode = getLogEventCode(logEvent);
		if (eventCode == null)
			return;

		final String source = getSource();
		// Console mode returns before the event ID lookup and never reaches the delegates.
		if (eventLogToConsole) {
			if (level.isMoreSpecificThan(Level.DEBUG)) {
				final String msg = source + ": " + getMessage(logEvent);
				// Only levels more severe than ERROR, such as FATAL, go to stderr; ERROR itself
				// goes to stdout.
				if (!level.isLessSpecificThan(Level.ERROR)) {
					System.err.println(msg);
				} else {
					System.out.println(msg);
				}
			}
			return;
		}
		final int eventId = McEventIdUtils.getMCEventId(eventCode, level);

		if (SystemUtils.IS_MS_WINDOWS) {
			if (WIN_NT_EVENT_LOG_APPENDER != null) {
				// The source is set again before each Windows event, which makes the delegate
				// register a new reporter.
				WIN_NT_EVENT_LOG_APPENDER.setSource(source);
				WIN_NT_EVENT_LOG_APPENDER.append(new FewsLoggingEvent(eventId, logEvent));
			}
		} else if (SystemUtils.IS_LINUX) {
			if (SYSLOG_APPENDER != null) {
				SYSLOG_APPENDER.append(new FewsLoggingEvent(eventId, logEvent));
			}
		}
	}
}
