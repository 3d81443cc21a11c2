/*
 * Writes events to the Windows Application event log through JNA's Advapi32 bindings. A source
 * name set by setSource is registered lazily: start, or the first append without a handle,
 * releases any old handle and calls RegisterEventSource, creating a registry key first for a new
 * source. append reports each event with a type and category derived from its level, the wrapper's
 * event id when present, the process user's SID, and the formatted message as the single insertion
 * string. stop deregisters the handle.
 */
package nl.ixvodex.fews.system.log;

import com.sun.jna.platform.win32.Advapi32;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.platform.win32.WinReg;

import nl.ixvodex.util.ExceptionUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;

public class WinNTEventLogAppender extends AbstractAppender
{
	private static final String MESSAGE_FILE = "%SystemRoot%\\System32\\EventCreate.exe";
	private static final WinReg.HKEY HKLM = WinReg.HKEY_LOCAL_MACHINE;

	private final WinNT.PSID psid;
	private String source = null;
	private WinNT.HANDLE handle = null;

	public WinNTEventLogAppender()
	{
		super( "WinNTEventLogAppender", null, PatternLayout.newBuilder().withPattern( "%m" ).build() );
		WinNT.PSID psid = null;
		try
		{
			// SID of the account running the process; it stays null when the lookup throws, and
			// ReportEvent then gets no user.
			psid = new WinNT.PSID( Advapi32Util.getAccountByName( Advapi32Util.getUserName() ).sid );
		}
		catch ( Exception e )
		{
			// ignore
		}
		this.psid = psid;
	}

	public void setSource( String source )
	{
		this.source = source;
	}

	@Override
	public void stop()
	{
		if ( handle != null )
		{
			if ( !Advapi32.INSTANCE.DeregisterEventSource( handle ) )
			{
				System.err.println( "Could not deregister event source, " + Kernel32.INSTANCE.GetLastError() );
			}
			handle = null;
		}
	}

	private void registerEventSource()
	{
		// Releases the handle for any previous source first, so re-registering after setSource
		// does not keep the old one open.
		stop();
		try
		{
			handle = registerEventSource( this.source );
		}
		catch ( Exception e )
		{
			System.err.println( "Could not register event source " + source + ", " + e.getMessage() );
			stop();
		}
	}

	@Override
	public void start()
	{
		registerEventSource();
	}

	public String getRenderedMessage( LogEvent loggingEvent )
	{
		if ( loggingEvent.getMessage() != null )
		{
			return loggingEvent.getMessage().getFormattedMessage();
		}
		// Falls back to the throwable's message when the event carries no message object.
		return ExceptionUtils.getMessage( loggingEvent.getThrown() );
	}

	@Override
	public void append( LogEvent loggingEvent )
	{
		if ( handle == null )
		{
			// Registers on demand when start was never called or an earlier registration failed.
			registerEventSource();
		}
		String renderedMessage = getRenderedMessage( loggingEvent );
		int eventId = 1;
		if ( loggingEvent instanceof EventLogAppender.FewsLoggingEvent )
			eventId = ( (EventLogAppender.FewsLoggingEvent)loggingEvent ).getEventId();
		// The category is passed as is: ERROR gives 1, WARN gives 2 and anything else gives 4.
		// One insertion string is passed and no raw data.
		if ( !Advapi32.INSTANCE.ReportEvent(
			handle,
			getEventLogType( loggingEvent.getLevel() ),
			getEventLogCategory( loggingEvent.getLevel() ),
			eventId,
			psid,
			1,
			0,
			new String[]{ renderedMessage },
			null ) )
		{

			System.err.println( "Could not report event, " + renderedMessage + new Win32Exception( Kernel32.INSTANCE.GetLastError() ) );
		}
	}

	private static WinNT.HANDLE registerEventSource( String source )
	{
		// Create registry entries so that some resource strings are included
		// in the event viewer.
		String source_path = "SYSTEM\\CurrentControlSet\\Services\\EventLog\\Application\\" + source;
		// Values are written only when the key is newly created, so an existing source keeps its
		// settings. Writing under HKEY_LOCAL_MACHINE needs permission on that hive; a failure
		// throws and is printed by the calling method.
		if ( Advapi32Util.registryCreateKey( HKLM, source_path ) )
		{
			Advapi32Util.registrySetIntValue( HKLM, source_path, "TypesSupported", 7 );
			Advapi32Util.registrySetIntValue( HKLM, source_path, "CategoryCount", 6 );
			Advapi32Util.registrySetStringValue( HKLM, source_path, "EventMessageFile", MESSAGE_FILE );
			Advapi32Util.registrySetStringValue( HKLM, source_path, "CategoryMessageFile", MESSAGE_FILE );
		}

		// register the source
		WinNT.HANDLE handle = Advapi32.INSTANCE.RegisterEventSource( null, source );
		if ( handle == null )
			System.err.println( "Could not register event source " + source + ", " + Kernel32.INSTANCE.GetLastError() );

		return handle;
	}

	private static int getEventLogType( Level level )
	{
		// A lower intLevel means more severe. FATAL (100) and ERROR (200) give the error type,
		// WARN (300) the warning type, INFO (400) the information type, and DEBUG or TRACE the
		// success type.
		if ( level.intLevel() <= Level.ERROR.intLevel() )
		{
			return WinNT.EVENTLOG_ERROR_TYPE;
		}
		else if ( level.intLevel() <= Level.WARN.intLevel() )
		{
			return WinNT.EVENTLOG_WARNING_TYPE;
		}
		else if ( level.intLevel() <= Level.INFO.intLevel() )
		{
			return WinNT.EVENTLOG_INFORMATION_TYPE;
		}
		else
		{
			return WinNT.EVENTLOG_SUCCESS;
		}
	}

	private static int getEventLogCategory( Level level )
	{
		// FATAL also falls into category 1, because its intLevel is below ERROR's.
		if ( level.intLevel() <= Level.ERROR.intLevel() )
		{
			return 1;
		}

		if ( level.intLevel() <= Level.WARN.intLevel() )
		{
			return 2;
		}

		return 4;
	}
}
