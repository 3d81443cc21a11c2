/*
 * Forwards selected log4j events to the operating system's event log: on Windows through a
 * WinNTEventLogAppender, on Linux through a SyslogAppender sending to localhost, with one static
 * instance of each made by createAppender when the OS name matches. append keeps only events whose
 * message carries a qualifying first-word code, then wraps each in a FewsLoggingEvent whose
 * message is a block of Key: {value} lines built by getMessage. The static setters mark a cached
 * source name dirty, and getSource rebuilds it on next use. When the eventLogToConsole property is
 * true, kept events go to standard output or error instead.
 */
package nl.ixvodex.fews.master.common.logging;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Secur32Util;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.util.Date;

import org.apache.log4j.Category;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.net.SyslogAppender;
import org.apache.log4j.spi.LoggingEvent;

public final class EventLogAppender extends WriterAppender {
	private static final String OS_NAME = System.getProperty( "os.name" );
	private static final boolean IS_MS_WINDOWS = OS_NAME.startsWith( "Windows" );
	private static final boolean IS_LINUX = OS_NAME.startsWith( "Linux" );
	private static final String SEPARATOR = System.getProperty( "line.separator" );
	/**
	 * Any casing of "true" turns on console mode; any other value, or no property, leaves events
	 * going to the event log.
	 */
	private static final boolean eventLogToConsole = "true".equalsIgnoreCase( System.getProperty( "eventLogToConsole" ) );

	public enum Facility {
		/**
		 * Each number is the standard syslog facility code times 8, the form it takes inside a
		 * syslog priority value, so USER is code 1 and LOCAL6 is code 22, giving 176.
		 */
		USER( 8, "user" ), DAEMON( 24, "daemon" ), LOCAL0( 128, "LOCAL0" ), LOCAL1( 136, "LOCAL1" ), LOCAL2( 144 ,"LOCAL2" ),
		LOCAL3( 152 ,"LOCAL3" ), LOCAL4( 160, "LOCAL4" ), LOCAL5( 168, "LOCAL5" ), LOCAL6( 176, "LOCAL6" ),
		LOCAL7( 184, "LOCAL7" );

		private final String facility;
		private final int facilityNumber;

		Facility( final int facilityNumber, final String facility ) {
			this.facilityNumber = facilityNumber;
			this.facility = facility;
		}

		public String getFacilityName() {
			return facility;
		}

		public int getFacilityNumber() {
			return facilityNumber;
		}
	}

	/**
	 * Either delegate is null when the OS does not match or, for syslog, when construction threw;
	 * every use below checks for null first.
	 */
	private static SyslogAppender SYSLOG_APPENDER;
	private static WinNTEventLogAppender WIN_NT_EVENT_LOG_APPENDER;
	private static String component;
	private static String mcId;
	private static String fssId;
	private static String source = "Delft-FEWS";
	/**
	 * Starts dirty so the first getSource call builds the name and pushes it to the Windows
	 * delegate.
	 */
	private static boolean sourceDirty = true;
	private static String userName;
	private static int processId;
	private static String localMachine;
	/**
	 * Reflective handle on LoggingEvent's private "logger" field, used to copy the original logger
	 * into a FewsLoggingEvent; it stays null if the lookup failed.
	 */
	private static Field DECLARED_FIELD;


	static class FewsLoggingEvent extends LoggingEvent {
		private static final long serialVersionUID = 1L;

		private final int eventId;

		public FewsLoggingEvent( final int eventId, final LoggingEvent event )
			throws IllegalArgumentException, IllegalAccessException {
			// Copies the original event's category, timestamp, level and throwable, but replaces
			// the message with the getMessage block. On Linux the source name is put in front,
			// since the syslog layout "%m%n" prints only the message.
			super(
				event.fqnOfCategoryClass,
				(Category)DECLARED_FIELD.get( event ),
				event.timeStamp,
				event.getLevel(),
				IS_LINUX ? getSource() + ' ' + EventLogAppender.getMessage( event, eventId ) : EventLogAppender.getMessage( event, eventId ), 
				event.getThrowableInformation() == null ? null : event.getThrowableInformation().getThrowable() );
			this.eventId = eventId;
		}

		public int getEventId() {
			return eventId;
		}
	}

	static {
		// Runs once at class load, so the delegates, process id and machine name exist before any
		// instance is built.
		createAppender();
	}

	public static void createAppender() {
		Field declaredField = null;
		try {
			declaredField = LoggingEvent.class.getDeclaredField( "logger" );
			declaredField.setAccessible( true );
		}
		catch ( final Exception ignore ) {
		}
		DECLARED_FIELD = declaredField;
		SyslogAppender syslogAppender = null;
		if ( IS_LINUX ) {
			try {
				// Any failure here leaves syslogAppender null, so Linux events are then silently
				// dropped by append.
				syslogAppender = new SyslogAppender( new PatternLayout( "%m%n" ), "localhost", Facility.LOCAL6.getFacilityNumber() );
			}
			catch ( final Exception ignore ) {
			}
		}
		SYSLOG_APPENDER = syslogAppender;
		WinNTEventLogAppender winNTEventLogAppender = null;
		if (IS_MS_WINDOWS) {
			winNTEventLogAppender = new WinNTEventLogAppender();
		}
		WIN_NT_EVENT_LOG_APPENDER = winNTEventLogAppender;

		// runtime name has the form "pid@host"
		final String pidName = ManagementFactory.getRuntimeMXBean().getName();
		final String[] splitName = pidName.split("@");
		String localMachine = null;
		int processId = -1;
		if ( splitName.length > 0 ) {
			try {
				// A non-numeric first part leaves processId at -1, which getMessage then prints as
				// is.
				processId = Integer.parseInt( splitName[0] );
			}
			catch ( final Exception ignore ) {
			}
			if ( splitName.length > 1 ) {
				localMachine = splitName[1];
			}
		}
		EventLogAppender.processId = processId;
		EventLogAppender.localMachine = localMachine;
	}

	public EventLogAppender() {
		setName( "EventLogAppender" );
		// Goes through the overridden setThreshold, so both delegates also get INFO.
		setThreshold( Level.INFO );
		// userName is static, so each new instance overwrites it for all instances.
		userName = getUserDisplayName();
	}

	private static String getUserDisplayName() {
		String res = System.getProperty("user.display.name");
		if ( res == null ) {
			res = System.getProperty("user.name");
		}
		if ( IS_MS_WINDOWS ) {
			try {
				// On Windows a successful lookup replaces whatever the system properties gave; if
				// it throws, the property value is kept.
				res = Secur32Util.getUserNameEx(3);
			}
			catch ( final Exception ignore ) {
			}
		}
		return res;
	}

	public static void setFacility( final Facility facility ) {
		if ( facility == null ) {
			throw new IllegalArgumentException( "facility == null" );
		}
		if ( SYSLOG_APPENDER != null ) {
			// Only the syslog delegate has a facility, so on Windows this has no effect beyond the
			// null check.
			SYSLOG_APPENDER.setFacility( facility.getFacilityName() );
		}
	}

	public static void setLoggingComponent( final String component ) {
		// Only the first non-null component is kept; later calls with another value are ignored.
		if ( EventLogAppender.component != null ) {
			return;
		}
		EventLogAppender.component = component;
		sourceDirty = true;
	}

	public static String getLoggingComponent() {
		return component;
	}

	public static void setMcId( final String mcId ) {
		// Compared by reference: the same String object returns early, while an equal but distinct
		// string still marks the source dirty.
		if ( EventLogAppender.mcId == mcId ) {
			return;
		}
		EventLogAppender.mcId = mcId;
		sourceDirty = true;
	}

	public static void setFssId( final String fssId ) {
		if ( EventLogAppender.fssId == fssId ) {
			return;
		}
		EventLogAppender.fssId = fssId;
		sourceDirty = true;
	}

	private static String getEventCode( final String s ) {
		if ( s == null ) {
			return null;
		}
		final int pos = s.indexOf( ' ' );
		// A result of -1 (no space) or 0 (leading space) gives null, so "E1 disk full" yields "E1"
		// but " E1 x" and "E1" yield nothing.
		if ( pos <= 0 ) {
			return null;
		}
		return s.substring( 0, pos );
	}

	private static String getLogEventCode( final LoggingEvent event ) {
		final String renderedMessage = event.getRenderedMessage();
		if ( renderedMessage == null ) {
			return null;
		}
		final String eventCode = getEventCode( renderedMessage );
		if ( eventCode == null ) {
			return null;
		}
		final String upperCaseMessage = renderedMessage.toUpperCase();
		// Events are kept on content or severity: login/logout and SYSLOG-prefixed messages, a
		// code ending in ".SYSLOG", or any ERROR or FATAL event. A WARN "E1 disk full" is
		// therefore dropped, while the same text at ERROR is kept.
		if ( upperCaseMessage.startsWith( "LOGIN." ) || upperCaseMessage.startsWith( "LOGOUT." ) ) {
			return eventCode;
		}
		if ( upperCaseMessage.startsWith( "SYSLOG:" ) || upperCaseMessage.startsWith( "SYSLOG." ) ) {
			return eventCode;
		}
		if ( eventCode.toUpperCase().endsWith( ".SYSLOG" ) ) {
			return eventCode;
		}
		if ( event.getLevel().isGreaterOrEqual( Level.ERROR ) ) {
			return eventCode;
		}
		return null;
	}

	@Override
	public Layout getLayout() {
		Layout layout = super.getLayout();
		if ( layout == null ) {
			// Built lazily and stored, so the default pattern is made once and later calls return
			// the same layout.
			layout = new PatternLayout( "%p - %C{1}.%M - %m%n" );
			super.setLayout( layout );
		}
		return layout;
	}

	/**
	 * The timestamp is the time of formatting, not event.timeStamp. A first word that holds a ':' is
	 * cut up to it, so "X1: disk full" gives "disk full". Plain events get EventId 1.
	 */
	private static String getMessage( final LoggingEvent event ) {
		return getMessage( event, 1 );
	}

	private static String getMessage( final LoggingEvent event, final int defaultEventId ) {
		String res = "Timestamp: {" + new Date( System.currentTimeMillis() ) + '}' + SEPARATOR;
		String message = event.getRenderedMessage();
		if ( message != null ) {
			final int index = message.indexOf( ':' );
			// Only a colon with no space before it counts, so "Disk full: retry" is left whole.
			if ( index != -1 && message.lastIndexOf( ' ', index ) == -1 ) {
				message = message.substring( index + 1 ).trim();
			}
			res += "Message: {" + message + '}' + SEPARATOR;
		}
		int eventId = defaultEventId;
		// An id already carried by a FewsLoggingEvent wins over the default.
		if ( event instanceof FewsLoggingEvent ) {
			eventId = ((FewsLoggingEvent)event).getEventId();
		}
		res += "Category: {" + event.categoryName + '}' + SEPARATOR;
		res += "Priority: {" + event.getLevel().toInt() + '}' + SEPARATOR;
		res += "EventId: {" + eventId + '}' + SEPARATOR;
		res += "Severity: {" + event.getLevel() + '}' + SEPARATOR;
		if ( component != null ) {
			res += "Title: {" + component + '}' + SEPARATOR;
		}
		if (localMachine != null) {
			res += "Machine: {" + localMachine + '}' + SEPARATOR;
		}
		res += "ProcessId: {" + processId + '}' + SEPARATOR;
		res += "Process Name: {" + getSource() + '}' + SEPARATOR;
		final Thread currentThread = Thread.currentThread();
		res += "Thread Name: {" + currentThread.getName() + '}' + SEPARATOR;
		if ( IS_MS_WINDOWS ) {
			res += "Win32 ThreadId: {" + Kernel32.INSTANCE.GetCurrentThreadId() + '}' + SEPARATOR;
		}
		// The break inside the opening brace is a literal "\r\n", whatever SEPARATOR is.
		res += "Extended Properties: {\r\ndictionary(" + SEPARATOR;
		if ( userName != null ) {
			res += "{user} - {" + userName + '}' + SEPARATOR;
		}
		res += ")}" + SEPARATOR;
		return res;
	}

	private static String getSource() {
		// Example: mcId "MC00" and component "Admin" give "Delft-FEWS.MC00.Admin"; with both null
		// the name is just "Delft-FEWS".
		if ( sourceDirty ) {
			String source = "Delft-FEWS";
			if ( mcId != null ) {
				source = source + '.' + mcId;
			}
			if ( component != null ) {
				source = source + '.' + component;
			}
			EventLogAppender.source = source;
			// activateOptions is called after the source changes, so the Windows delegate picks up
			// the new name.
			if ( WIN_NT_EVENT_LOG_APPENDER != null ) {
				WIN_NT_EVENT_LOG_APPENDER.setSource( source );
				WIN_NT_EVENT_LOG_APPENDER.activateOptions();
			}
			sourceDirty = false;
		}
		return source;
	}

	@Override
	public void setThreshold( final Priority priority ) {
		super.setThreshold( priority );
		// The delegates get the same threshold, so they drop nothing that this appender passed.
		if ( WIN_NT_EVENT_LOG_APPENDER != null ) {
			WIN_NT_EVENT_LOG_APPENDER.setThreshold( priority );
		}
		if ( SYSLOG_APPENDER != null ) {
			SYSLOG_APPENDER.setThreshold( priority );
		}
	}

	@Override
	public void append( final LoggingEvent event ) {
		final String logEventCode = getLogEventCode( event );
		// Events with no qualifying code are dropped before any console or event-log output.
		if ( logEventCode == null ) {
			return;
		}
		if ( eventLogToConsole ) {
			// In console mode the threshold is checked here, and the event id lookup and delegates
			// are skipped entirely.
			if ( event.getLevel().isGreaterOrEqual( this.getThreshold() ) ) {
				final String message = getSource() + ": " + getMessage( event );
				if ( event.getLevel().isGreaterOrEqual( Level.ERROR ) ) {
					System.err.println( message );
				}
				else {
					System.out.println( message );
				}
			}
			return;
		}
		final int eventId = EventIdUtils.getMCEventId( logEventCode, event.getLevel() );
		if ( IS_MS_WINDOWS ) {
			if ( WIN_NT_EVENT_LOG_APPENDER != null ) {
				// The source is set on every event, so a name rebuilt after a setter call is used
				// at once.
				WIN_NT_EVENT_LOG_APPENDER.setSource( getSource() );
				try {
					WIN_NT_EVENT_LOG_APPENDER.doAppend( new FewsLoggingEvent( eventId, event ) );
				}
				catch ( final IllegalArgumentException | IllegalAccessException e ) {
					System.err.println( "Could not append error message " + event.getMessage() );
				}
			}
			// Returns even when the Windows delegate is null, so the syslog branch is never
			// reached on Windows.
			return;
		}
		if ( IS_LINUX && SYSLOG_APPENDER != null ) {
			try {
				// Calls append directly rather than doAppend, so the syslog delegate's own
				// threshold and filters are not applied here.
				SYSLOG_APPENDER.append( new FewsLoggingEvent( eventId, event ) );
			}
			catch ( final IllegalArgumentException | IllegalAccessException e ) {
				System.err.println( "Could not append error message " + event.getMessage() );
			}
		}
	}

}
