/*
 * Log4j appender that forwards selected log events to the operating system's event log: the
 * Windows event log through WinNTEventLogAppender, or a syslog on localhost through SyslogAppender
 * on Linux. append keeps only events whose message starts with a dotted event code before a colon
 * and that are login, logout or syslog marked, or at ERROR or worse. For those it looks up a
 * client event id with EventIdUtils and wraps the event in FewsLoggingEvent, whose message is the
 * multi-line block built by getMessage. createAppender must run before events can reach either
 * backend; component, mcId and fssId feed a cached source name that getSource rebuilds lazily.
 */
package nl.ixvodex.fews.system.log;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Secur32;
import com.sun.jna.platform.win32.Secur32Util;

import java.lang.management.ManagementFactory;
import java.util.Date;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.AbstractLogEvent;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.SyslogAppender;
import org.apache.logging.log4j.core.filter.ThresholdFilter;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.core.net.Facility;
import org.apache.logging.log4j.message.Message;
import org.apache.logging.log4j.message.SimpleMessage;

public final class EventLogAppender extends AbstractAppender
{
	private static final String OS_NAME = System.getProperty("os.name");
	/**
	 * The OS is read once from the os.name prefix; it decides which backend createAppender builds
	 * and which one append uses.
	 */
	private static final boolean IS_MS_WINDOWS = OS_NAME.startsWith("Windows");
	private static final boolean IS_LINUX = OS_NAME.startsWith("Linux");
	private static final String SEPARATOR = System.getProperty("line.separator");
	/**
	 * Any casing of "true" turns on console mode; a missing property gives false.
	 */
	private static final boolean eventLogToConsole = "true".equalsIgnoreCase(System.getProperty("eventLogToConsole"));

	/**
	 * Set only by createAppender on Linux and replaced by setFacility; stays null on other systems
	 * or when building the syslog appender throws.
	 */
	private static SyslogAppender SYSLOG_APPENDER = null;
	private static WinNTEventLogAppender WIN_NT_EVENT_LOG_APPENDER = null;

	/**
	 * Once true, createAppender returns immediately, so the backends and process details are built
	 * once.
	 */
	private static volatile boolean createdAppender = false;

	private static String component = null;
	private static String mcId = null;
	private static String fssId = null;
	/**
	 * Used as the syslog appender name at build time; getSource replaces it with the full dotted
	 * name.
	 */
	private static String source = "Delft-FEWS";
	/**
	 * Makes getSource rebuild the source name on its next call. It is set again whenever the
	 * component, mcId or fssId changes.
	 */
	private static boolean sourceDirty = true;

	/**
	 * Parsed from the runtime name by createAppender; -1 when that name has no numeric part before
	 * "@".
	 */
	private static int processId;
	private static String localMachine;
	private static String userName = null;

	/**
	 * Wraps an event with its client event id so both backends can read the id; level, time,
	 * thrown and logger class delegate to the wrapped event, while the message is rebuilt.
	 */
	static class FewsLoggingEvent extends AbstractLogEvent
	{
		private static final long serialVersionUID = 1L;

		private final LogEvent logEvent;
		private final int eventId;

		public FewsLoggingEvent(final int eventId, final LogEvent logEvent)
		{
			this.eventId = eventId;
			this.logEvent = logEvent;
		}
		
		public int getEventId()
		{
			return this.eventId;
		}
		
		@Override
		public Level getLevel()
		{
			return this.logEvent.getLevel();
		}

		@Override
		public long getTimeMillis()
		{
			return this.logEvent.getTimeMillis();
		}

		@Override
		public Throwable getThrown()
		{
			return this.logEvent.getThrown();
		}

		@Override
		public String getLoggerFqcn()
		{
			return this.logEvent.getLoggerFqcn();
		}

		@Override
		public Message getMessage()
		{
			final StringBuilder builder = new StringBuilder(1024);
			// On Linux the source name is put in front of the text, since the syslog layout prints
			// only the message; on Windows the source reaches the event log through setSource
			// instead.
			builder.append(IS_LINUX
				? getSource() + " " + EventLogAppender.getMessage(this.logEvent, this.eventId)
				: EventLogAppender.getMessage(this.logEvent, this.eventId));
			// Each call returns a new message with the built text.
			return new SimpleMessage(builder);
		}
	}

	public static void createAppender()
	{
		if(createdAppender)
		{
			return; // already made Appenders
		}

		SyslogAppender syslogAppender = null;
		if(IS_LINUX)
		{
			try
			{
				// With "%m%n" each syslog record is the FewsLoggingEvent text followed by a
				// newline.
				final PatternLayout layout = PatternLayout.newBuilder().withPattern("%m%n").build();

				// The appender takes the source name as it stands now and uses facility LOCAL6
				// until setFacility replaces it; any exception from building leaves syslog off.
				syslogAppender =
					SyslogAppender.newSyslogAppenderBuilder()
						.withName(source)
						.withHost("localhost")
						.withPort(514)
						.setFacility(Facility.LOCAL6)
						.withLayout(layout)
						.build();
			}
			catch(final Exception e)
			{
				syslogAppender = null;
			}
		}
		SYSLOG_APPENDER = syslogAppender;

		WinNTEventLogAppender winNTAppender = null;
		if (IS_MS_WINDOWS)
		{
			winNTAppender = new WinNTEventLogAppender();
		}
		WIN_NT_EVENT_LOG_APPENDER = winNTAppender;

		createdAppender = true;

		// The runtime name is split at "@": for example "1234@host" gives process id 1234 and
		// machine "host"; without "@" the machine stays null.
		String[] split = ManagementFactory.getRuntimeMXBean().getName().split("@");
		String machine = null;
		int processId = -1;
		if(split.length > 0)
		{
			try
			{
				processId = Integer.parseInt(split[0]);
			}
			catch (final Exception ignored) {}
			if(split.length > 1)
			{
				machine = split[1];
			}
		}

		EventLogAppender.processId = processId;
		EventLogAppender.localMachine = machine;
	}

	public EventLogAppender()
	{
		// The INFO threshold drops DEBUG and TRACE events before append; no layout is given, so
		// getLayout supplies the default.
		super("EventLogAppender", ThresholdFilter.createFilter(Level.INFO, null, null), null);

		// The user name is static, so each new appender sets it again for all of them.
		EventLogAppender.userName = getUserDisplayName();
	}

	private static String getUserDisplayName()
	{
		// user.display.name is preferred over user.name; on Windows both are replaced by the
		// Secur32 display name when that call succeeds, and a failure keeps the property value.
		String name = System.getProperty("user.display.name");
		if(name == null)
		{
			name = System.getProperty("user.name");
		}

		if(IS_MS_WINDOWS)
		{
			try
			{
				int nameFormat = Secur32.EXTENDED_NAME_FORMAT.NameDisplay;
				name = Secur32Util.getUserNameEx(nameFormat);
			}
			catch (final Exception ignored) {}
		}

		return name;
	}

	public static void setFacility(final Facility facility)
	{
		// A null facility is rejected even when no syslog appender exists.
		if (facility == null)
		{
			throw new IllegalArgumentException("facility == null");
		}
		else
		{
			// Only an existing syslog appender is replaced: the old one is stopped and a new one
			// built with the given facility and the current source name.
			if (SYSLOG_APPENDER != null)
			{
				final PatternLayout layout =
					PatternLayout.newBuilder()
							.withPattern("%m%n")
							.build();
				/**
				 * TODO: this calls a new appender is that really necessary?
				 */
				SYSLOG_APPENDER.stop();
				SYSLOG_APPENDER =
					SyslogAppender.newSyslogAppenderBuilder()
						.withName(source)
						.withHost("localhost")
						.withPort(514)
						.setFacility(facility)
						.withLayout(layout)
						.build();
			}
		}
	}

	/**
	 * @param component the component name, appended to the event source; only the first one set is kept
	 */
	public static void setLoggingComponent(String component)
	{
		// Only the first non-null component is kept; later calls are ignored, so the source name
		// keeps the first component.
		if (EventLogAppender.component != null)
		{
			return;
		}
		EventLogAppender.component = component;
		EventLogAppender.sourceDirty = true;
	}

	public static String getLoggingComponent()
	{
		return EventLogAppender.component;
	}

	public static void setMcId(final String mcId)
	{
		// Passing the same reference again returns early, so the cached source is not rebuilt.
		if (EventLogAppender.mcId == mcId) {return;}
		EventLogAppender.mcId = mcId;
		EventLogAppender.sourceDirty = true;
	}

	public static String getFssId()
	{
		return EventLogAppender.fssId;
	}

	public static void setFssId(final String fssId)
	{
		if (EventLogAppender.fssId == fssId) {return;}
		EventLogAppender.fssId = fssId;
		EventLogAppender.sourceDirty = true;
	}

	/**
	 * Rejects event codes that contain a space or no dot.
	 * 
	 * @param message of type String matching the pattern "LogCode:....."
	 * @return The eventCode string or null.
	 */
	private static String getEventCode(final String message)
	{
		if (message == null) {return null;}
		final int index = message.indexOf(':');
		// For "Login.Ok: user" the colon is at 8 and the code is "Login.Ok"; ": x" is rejected
		// because the colon is at 0, "Error: x" because there is no dot, and "a b.c: x" because of
		// the space.
		if (index <= 0) {return null;}
		final String eventCode = message.substring(0, index);
		if (eventCode.indexOf(' ') != -1) {return null;}
		if (eventCode.indexOf('.') == -1) {return null;}
		return eventCode;
	}

	/**
	 * @param event the event to inspect
	 * @return The eventCode string to log a LogEvent on or null.
	 */
	private static String getLogEventCode(final LogEvent event)
	{
		final String message = event.getMessage().getFormattedMessage();
		if (message == null) {return null;}
		final String eventCode = getEventCode(message);
		if (eventCode == null) {return null;}
		final String messageUpperCase = message.toUpperCase();
		// These prefixes are checked on the whole message, case-insensitively, so "login.user:
		// ..." is forwarded at any level.
		if (messageUpperCase.startsWith("LOGIN.") ||
			messageUpperCase.startsWith("LOGOUT.") ||
			messageUpperCase.startsWith("SYSLOG:") ||
			messageUpperCase.startsWith("SYSLOG.")
			)
		{
			return eventCode;
		}
		else if (eventCode.toUpperCase().endsWith(".SYSLOG"))
		{
			return eventCode;
		}
		// In Log4j a smaller intLevel is more severe, so only ERROR and FATAL pass here; WARN and
		// INFO events without a marker are dropped.
		if (event.getLevel().intLevel() <= Level.ERROR.intLevel())
		{
			return eventCode;
		}
		return null;
	}

	@Override
	public Layout getLayout()
	{
		final Layout layout = super.getLayout();
		if (layout == null)
		{
			// A new default layout is built on each call while none is configured.
			return PatternLayout.newBuilder().withPattern("%p - %C{1}.%M - %m%n").build();
		}
		else
		{
			return layout;
		}
	}

	private static String getMessage(final LogEvent event)
	{
		// Default event id 1, used on the console path where events are not wrapped.
		return getMessage(event, 1);
	}

	private static String getMessage(final LogEvent event, final int defaultEventId)
	{
		// The timestamp is the time of formatting, not the event's own time.
		String message = "Timestamp: {"+new Date(System.currentTimeMillis())+"}"+SEPARATOR;

		final String logMessage = event.getMessage().getFormattedMessage();
		if (logMessage != null)
		{
			String shortMessage = logMessage;
			// Only the text after the first colon is kept and trimmed: "Login.Ok: user x" becomes
			// "user x"; a message without a colon is kept whole.
			final int colonIndex = shortMessage.indexOf(':');
			if (colonIndex != -1)
			{
				shortMessage = shortMessage.substring(colonIndex + 1).trim();
			}
			message += "Message: {"+shortMessage+"}"+SEPARATOR;
		}

		int eventId = defaultEventId;
		// A wrapped event's looked-up id overrides the default id.
		if(event instanceof FewsLoggingEvent)
		{
			eventId = ((FewsLoggingEvent)event).getEventId();
		}

		// Priority is the numeric Log4j level, for example 200 for ERROR.
		message += "Priority: {"+event.getLevel().intLevel()+"}"+SEPARATOR;

		// EventId
		message += "EventId: {"+eventId+"}"+SEPARATOR;

		// Severity
		message += "Severity: {"+event.getLevel()+"}"+SEPARATOR;

		// Title
		if(component != null)
		{
			message += "Title: {"+component+"}"+SEPARATOR;
		}

		// Machine
		{
			if(localMachine != null)
			{
				message += "Machine: {"+localMachine+"}"+SEPARATOR;
			}
		}

		// ProcessId
		{
			message += "ProcessId: {"+processId+"}"+SEPARATOR;
		}

		// ProcessName
		message += "Process Name: {"+getSource()+"}"+SEPARATOR;

		// ThreadName
		message += "Thread Name: {"+Thread.currentThread().getName()+"}"+SEPARATOR;

		// Win32ThreadId
		if(IS_MS_WINDOWS)
		{
			// The native Windows thread id is read through JNA from Kernel32.
			message += "Win32 ThreadId: {" + Kernel32.INSTANCE.GetCurrentThreadId() + "}" + SEPARATOR;
		}

		// Extended properties
		message += "Extended Properties: {\r\ndictionary(" + SEPARATOR;
		// The user line is left out when no user name is known, leaving an empty dictionary.
		if (userName != null)
		{
			message += "{user} - {" + userName + "}" + SEPARATOR;
		}
		message += ")}" + SEPARATOR;
		return message;
	}

	private static String getSource()
	{
		// The name is rebuilt only after a setter has marked it dirty: "Delft-FEWS" followed by
		// mcId, fssId and component joined with dots, each skipped when null; for example mcId
		// "A", no fssId and component "B" give "Delft-FEWS.A.B".
		if (sourceDirty)
		{
			String source = "Delft-FEWS";
			if (mcId != null) {source = source + "." + mcId;}
			if (fssId != null) {source = source + "." + fssId;}
			if (component != null) {source = source + "." + component;}

			EventLogAppender.source = source;
			if (WIN_NT_EVENT_LOG_APPENDER != null)
			{
				WIN_NT_EVENT_LOG_APPENDER.setSource(source);
				// start registers a new event source under the new name, so a name change reaches
				// the Windows log only through this call.
				WIN_NT_EVENT_LOG_APPENDER.start();
			}
			sourceDirty = false;
		}
		return EventLogAppender.source;
	}

	public void setThreshold(final Level newThreshold)
	{
		if (WIN_NT_EVENT_LOG_APPENDER != null) {}
		if (SYSLOG_APPENDER != null) {}
	}

	public void append(final LogEvent event)
	{
		// Events without a qualifying event code are dropped before any output.
		final String logEventCode = getLogEventCode(event);
		if (logEventCode == null) {return;}

		if (eventLogToConsole)
		{
			// isMoreSpecificThan includes the level itself: ERROR and FATAL go to stderr, INFO and
			// WARN to stdout.
			if(event.getLevel().isMoreSpecificThan(Level.INFO))
			{
				if(event.getLevel().isMoreSpecificThan(Level.ERROR))
				{
					System.err.println(getSource()+": "+getMessage(event));
				}
				else
				{
					System.out.println(getSource()+": "+getMessage(event));
				}
			}
			// Console mode returns here, so in that mode nothing is sent to the Windows log or
			// syslog.
			return;
		}

		// EventIdUtils returns its default id when the properties file or the key is missing or
		// the value is not a number.
		final int clientEventId = EventIdUtils.getClientEventId(logEventCode, event.getLevel());
		if (IS_MS_WINDOWS)
		{
			if (WIN_NT_EVENT_LOG_APPENDER != null)
			{
				// setSource only stores the name; the reporter is registered again only through
				// getSource's start call or when no reporter exists yet.
				WIN_NT_EVENT_LOG_APPENDER.setSource(getSource());
				WIN_NT_EVENT_LOG_APPENDER.append(new FewsLoggingEvent(clientEventId, event));
			}
		}
		else if (IS_LINUX)
		{
			if (SYSLOG_APPENDER != null)
			{
				SYSLOG_APPENDER.append(new FewsLoggingEvent(clientEventId, event));
			}
		}
	}
}
