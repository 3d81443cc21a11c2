/*
 * Filters log4j events down to those carrying a dotted event code and forwards them, wrapped with
 * a numeric event id, to the Windows event log or to local syslog, depending on the operating
 * system. createAppender must run first: it builds the platform sink and stores the process id and
 * machine name in static state. The constructor then records the user name. append extracts the
 * event code, asks EventIdUtils for the id and hands a FewsLoggingEvent to the sink, whose
 * getMessage renders multi-line text from the shared static fields. The source name is rebuilt
 * lazily whenever a setter marks it dirty.
 */
package nl.ixvodex.fews.system.log;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Secur32.EXTENDED_NAME_FORMAT;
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
import org.apache.logging.log4j.message.Message;
import org.apache.logging.log4j.message.SimpleMessage;

public final class EventLogAppender extends AbstractAppender
{
	private static final String OS_NAME = System.getProperty( "os.name" );
	/**
	 * At most one of the two flags holds; on any other operating system append writes nothing.
	 */
	private static final boolean IS_MS_WINDOWS = OS_NAME.startsWith( "Windows" );
	private static final boolean IS_LINUX = OS_NAME.startsWith( "Linux" );
	private static final String SEPARATOR = System.getProperty( "line.separator" );

	// setting this to true will completely suppress the events to the event log
	// this is only intended for development
	private static final boolean eventLogToConsole = "true".equalsIgnoreCase( System.getProperty( "eventLogToConsole" ) );

	/**
	 * Set once by createAppender; stays null off Linux or when the syslog builder throws.
	 */
	private static SyslogAppender SYSLOG_APPENDER;
	private static WinNTEventLogAppender WIN_NT_EVENT_LOG_APPENDER;
	/**
	 * Volatile, so a thread that reads true also sees the sink fields assigned before it in
	 * createAppender.
	 */
	private static volatile boolean createdAppender = false;

	private static String component = null;
	private static String mcId = null;
	private static String fssId = null;
	/**
	 * Cached result of getSource, valid only while sourceDirty is false.
	 */
	private static String source = "Delft-FEWS";
	/**
	 * Starts true so the first getSource call builds the name and registers it with the Windows
	 * sink.
	 */
	private static boolean sourceDirty = true;

	private static String userName = null;
	/**
	 * 0 until createAppender runs, and -1 afterwards when the runtime name has no numeric prefix.
	 */
	private static int processId;
	private static String localMachine;

	/**
	 * Carries the event id chosen in append alongside the original event. Level, time, throwable
	 * and caller class are delegated, while getMessage replaces the text with the full rendering.
	 */
	static class FewsLoggingEvent extends AbstractLogEvent
	{
		private static final long serialVersionUID = 1L;

		private final LogEvent logEvent;
		private final int eventId;

		public FewsLoggingEvent( int eventId, LogEvent logEvent )
		{
			this.eventId = eventId;
			this.logEvent = logEvent;
		}

		public int getEventId()
		{
			return eventId;
		}

		@Override
		public Level getLevel()
		{
			return logEvent.getLevel();
		}

		@Override
		public long getTimeMillis()
		{
			return logEvent.getTimeMillis();
		}

		@Override
		public Throwable getThrown()
		{
			return logEvent.getThrown();
		}

		@Override
		public String getLoggerFqcn()
		{
			return logEvent.getLoggerFqcn();
		}

		@Override
		public Message getMessage()
		{
			StringBuilder buffer = new StringBuilder( 1024 );
			// On Linux the source name and a space are prepended, so each syslog line shows which
			// instance sent it.
			buffer.append( IS_LINUX ? EventLogAppender.getSource() + " " + EventLogAppender.getMessage( logEvent ) : EventLogAppender.getMessage( logEvent ) );
			return new SimpleMessage( buffer );
		}
	}

	public static void createAppender()
	{
		// Later calls return at once, so the sinks and process fields are fixed by the first call.
		if ( createdAppender ) return;

		SyslogAppender syslogAppender = null;
		if ( IS_LINUX )
		{
			try
			{
				// sends to syslog on localhost port 514 with facility LOCAL6
				syslogAppender = SyslogAppender.newSyslogAppenderBuilder().withName( source ).withHost( "localhost" ).withPort( 514 )
						.setFacility( org.apache.logging.log4j.core.net.Facility.LOCAL6 ).withLayout( PatternLayout.newBuilder().withPattern( "%m%n" ).build() ).build();
			}
			catch ( Exception e )
			{
				// A failed build leaves syslog output disabled, and append then drops Linux
				// events.
				syslogAppender = null;
			}
		}
		SYSLOG_APPENDER = syslogAppender;

		WinNTEventLogAppender appender = null;
		if ( IS_MS_WINDOWS )
		{
			appender = new WinNTEventLogAppender();
		}
		WIN_NT_EVENT_LOG_APPENDER = appender;

		createdAppender = true;

		// initialise
		String[] parts = ManagementFactory.getRuntimeMXBean().getName().split( "@" );
		String localMachine = null;
		int processId = -1;
		// The runtime name is split at '@'. For example, "1234@host1" gives process id 1234 and
		// machine host1. A non-numeric first part leaves -1, and a name without '@' leaves the
		// machine null.
		if ( parts.length > 0 )
		{
			try
			{
				processId = Integer.parseInt( parts[0] );
			}
			catch ( Exception e )
			{
				// ignore
			}
			if ( parts.length > 1 )
			{
				localMachine = parts[1];
			}
		}
		EventLogAppender.processId = processId;
		EventLogAppender.localMachine = localMachine;
	}

	public EventLogAppender()
	{
		// The INFO threshold keeps only INFO and more severe events; append narrows these further
		// to coded events.
		super( "EventLogAppender", ThresholdFilter.createFilter( Level.INFO, null, null ), null );
		// Stored in a static field, so the most recently constructed instance decides the user
		// written into every message.
		userName = getUserDisplayName();
	}

	private static String getUserDisplayName()
	{
		// Tries the user.display.name property first, then user.name. On Windows a successful
		// Secur32 display-name lookup overrides both, and a failed lookup keeps the property
		// value.
		String userName = System.getProperty( "user.display.name" );

		if ( userName == null ) userName = System.getProperty( "user.name" );
		if ( IS_MS_WINDOWS )
		{
			try
			{
				userName = Secur32Util.getUserNameEx( EXTENDED_NAME_FORMAT.NameDisplay );
			}
			catch ( Exception e )
			{
				// ignore
			}
		}
		return userName;
	}

	public static void setFacility( Facility facility )
	{
		if ( facility == null )
			throw new IllegalArgumentException( "facility == null" );
		if ( SYSLOG_APPENDER != null )
		{
		}
	}

	public static enum Facility
	{
		USER( 1, "user" ); // RFC3164

		private final String facility;
		private final int facilityNumber;

		private Facility( final int facilityNumber, final String facility )
		{
			this.facilityNumber = facilityNumber;
			this.facility = facility;
		}

		public String getFacilityName()
		{
			return facility;
		}

		public int getFacilityNumber()
		{
			return facilityNumber;
		}
	}

	public static void setLoggingComponent( String component )
	{
		// Only the first non-null component is kept. This setter does not mark the source dirty,
		// so the component appears in the source only when a later rebuild runs, such as the first
		// getSource call or one after setMcId or setFssId changes a value.
		if ( EventLogAppender.component != null ) return;
		EventLogAppender.component = component;
	}

	public static String getLoggingComponent()
	{
		return component;
	}

	public static void setMcId( String mcId )
	{
		// The check compares references, so an equal but distinct String still marks the source
		// dirty. The next getSource call then rebuilds the name and, on Windows, re-registers it.
		if ( EventLogAppender.mcId == mcId ) return;
		EventLogAppender.mcId = mcId;
		sourceDirty = true;
	}

	public static String getFssId()
	{
		return fssId;
	}

	public static void setFssId( String fssId )
	{
		if ( EventLogAppender.fssId == fssId ) return;
		EventLogAppender.fssId = fssId;
		sourceDirty = true;
	}

	/**
	 * Returns the text before the first colon when it is non-empty, contains a dot and has no
	 * space. For example, "Abc.Def: started" gives "Abc.Def", while "Abc: started" (no dot), "A
	 * b.c: x" (space) and ": x" (colon at index 0) give null.
	 */
	private static String getEventCode( final String message )
	{
		if ( message == null ) return null;
		//need at least one character + ':' for event code
		int index = message.indexOf( ':' );
		if ( index <= 0 ) return null;
		String eventCode = message.substring( 0, index );

		if ( eventCode.indexOf( ' ' ) != -1 ) return null;
		if ( eventCode.indexOf( '.' ) == -1 ) return null;
		return eventCode;
	}

	private static String getLogEventCode( LogEvent record )
	{
		String message = record.getMessage().getFormattedMessage();
		if ( message == null ) return null;
		String eventCode = getEventCode( message );
		if ( eventCode == null ) return null;
		// Coded messages are forwarded if they start with LOGIN. or LOGOUT., are marked SYSLOG,
		// have a code ending in .SYSLOG, or are ERROR or FATAL. Other coded messages return null
		// and are dropped. Log4j gives more severe levels a lower intLevel (ERROR 200, WARN 300),
		// hence the <= test.
		String messageUpperCase = message.toUpperCase();
		if ( messageUpperCase.startsWith( "LOGIN." ) || messageUpperCase.startsWith( "LOGOUT." ) ) return eventCode;
		if ( messageUpperCase.startsWith( "SYSLOG:" ) || messageUpperCase.startsWith( "SYSLOG." ) ) return eventCode;
		if ( eventCode.toUpperCase().endsWith( ".SYSLOG" ) ) return eventCode;
		if ( record.getLevel().intLevel() <= Level.ERROR.intLevel() ) return eventCode;
		return null;
	}

	@Override
	public Layout getLayout()
	{
		Layout layout = super.getLayout();
		if ( layout == null )
		{
			// Default pattern used only when no layout was configured on this appender.
			layout = PatternLayout.newBuilder().withPattern( "%p - %C{1}.%M - %m%n" ).build();
		}
		return layout;
	}

	private static String getMessage( final LogEvent record )
	{
		String message = "Timestamp: {" + new Date( System.currentTimeMillis() ) + "}" + SEPARATOR;

		String log4jMessage = record.getMessage().getFormattedMessage();
		if ( log4jMessage != null )
		{
			int index = log4jMessage.indexOf( ':' );
			// Drops the event code prefix, so "Abc.Def: started" becomes "started"; a message with
			// no colon is kept whole.
			if ( index != -1 ) log4jMessage = log4jMessage.substring( index + 1 ).trim();
			message += "Message: {" + log4jMessage + "}" + SEPARATOR;
		}
		// Stays 1 unless the record passed in is itself a FewsLoggingEvent.
		int eventId = 1;
		if ( record instanceof FewsLoggingEvent )
		{
			eventId = ( (FewsLoggingEvent)record ).getEventId();
		}

		// Priority is log4j's numeric level, for example 200 for ERROR and 400 for INFO.
		message += "Priority: {" + record.getLevel().intLevel() + "}" + SEPARATOR;
		message += "EventId: {" + eventId + "}" + SEPARATOR;
		message += "Severity: {" + record.getLevel() + "}" + SEPARATOR;

		if ( component != null ) message += "Title: {" + component + "}" + SEPARATOR;
		if ( localMachine != null ) message += "Machine: {" + localMachine + "}" + SEPARATOR;

		message += "ProcessId: {" + processId + "}" + SEPARATOR;
		message += "Process Name: {" + getSource() + "}" + SEPARATOR;
		message += "Thread Name: {" + Thread.currentThread().getName() + "}" + SEPARATOR;
		if ( IS_MS_WINDOWS )
		{
			message += "Win32 ThreadId: {" + Kernel32.INSTANCE.GetCurrentThreadId() + "}" + SEPARATOR;
		}

		message += "Extended Properties: {" + "\r\n" + "dictionary(" + SEPARATOR;
		if ( userName != null ) message += "{" + "user" + "} - {" + userName + "}" + SEPARATOR;
		message += ")}" + SEPARATOR;

		return message;
	}

	// return the source
	private static String getSource()
	{
		// Rebuilds only after a setter marks the source dirty. For example, mcId "MC00", fssId
		// "F1" and component "Ops" append ".MC00.F1.Ops" to the fixed prefix, and null parts are
		// skipped.
		if ( sourceDirty )
		{
			String source = "Delft-FEWS";
			if ( mcId != null ) source += "." + mcId;
			if ( fssId != null ) source += "." + fssId;
			if ( component != null ) source += "." + component;
			EventLogAppender.source = source;

			// update windows appender
			if ( WIN_NT_EVENT_LOG_APPENDER != null )
			{
				WIN_NT_EVENT_LOG_APPENDER.setSource( source );
				// Restarting the Windows sink deregisters the old handle and registers the new
				// name, so later events land under the new source.
				WIN_NT_EVENT_LOG_APPENDER.start();
			}

			sourceDirty = false;
		}
		return source;
	}

	public void setThreshold( Level threshold )
	{
		if ( WIN_NT_EVENT_LOG_APPENDER != null )
		{
		}
		if ( SYSLOG_APPENDER != null )
		{
		}
	}

	@Override
	public void append( LogEvent event )
	{
		// separate out event log events that require an event code from all other messages
		String eventCode = getLogEventCode( event );
		if ( eventCode == null ) return;

		// override of event log entries (for debug purposes)
		if ( eventLogToConsole ) return;

		// Maps the code and level to the numeric id carried by the wrapper.
		int eventId = EventIdUtils.getClientEventId( eventCode, event.getLevel() );

		if ( IS_MS_WINDOWS )
		{
			if ( WIN_NT_EVENT_LOG_APPENDER != null )
			{
				// The sink is shared, and getSource may re-register it. Locking keeps another
				// thread from switching the source between setting it and appending.
				synchronized ( EventLogAppender.class )
				{
					WIN_NT_EVENT_LOG_APPENDER.setSource( getSource() );
					WIN_NT_EVENT_LOG_APPENDER.append( new FewsLoggingEvent( eventId, event ) );
				}
			}
		}
		else if ( IS_LINUX )
		{
			if ( SYSLOG_APPENDER != null )
			{
				SYSLOG_APPENDER.append( new FewsLoggingEvent( eventId, event ) );
			}
		}
	}
}
