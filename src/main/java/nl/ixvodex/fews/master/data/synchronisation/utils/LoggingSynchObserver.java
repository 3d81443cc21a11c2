/*
 * Forwards synchronisation events to the request context's logger. Each event type becomes a
 * "SYNCHAPI:..." log code. Status events (type 5) take their level from the event's severity, and
 * every other event logs at 10000. The log type is fixed at construction, can be changed later
 * through the setter, and is passed with every entry. After each log entry it calls doHeartbeat.
 * If either call throws MCException, the code and message are printed to standard output instead.
 */
package nl.ixvodex.fews.master.data.synchronisation.utils;

import nl.ixvodex.fews.master.common.requestcontext.RequestContext;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.datarequestcontext.AggregatingDataRequestContext;
import nl.ixvodex.fews.master.data.synchronisation.api.SynchEvent;
import nl.ixvodex.fews.master.data.synchronisation.api.SynchObserver;

public class LoggingSynchObserver implements SynchObserver
{
    private final RequestContext myContext;
    private int myLogType;

	public LoggingSynchObserver(RequestContext theContext) throws MCException
	{
		// Log type 0 is chosen when the source type equals "MC" exactly (case-sensitive) or when
		// the context is an AggregatingDataRequestContext; any other source gives 1.
		myLogType = theContext.getSource().getSourceType().equals("MC") || theContext instanceof AggregatingDataRequestContext 
									? 0 : 1;
		myContext = theContext;		
	}
	
	@Override
	public void notifyEvent(SynchEvent theEvent)
	{
		String logCode = getCode(theEvent.getEventType());
		// This is the level for every non-status event; only type 5 replaces it.
		int aLevel = 10000;
		// status events carry their own severity level
		if (theEvent.getEventType() == 5)
		{
			// Only the five levels 10000 to 50000 are accepted, and they are copied unchanged. Any
			// other value, such as 25000, throws IllegalArgumentException before anything is
			// logged.
			switch (theEvent.getSeverity())
			{
				case 10000:
					aLevel = 10000;
					break;
				case 20000:
					aLevel = 20000;
					break;
				case 30000:
					aLevel = 30000;
					break;
				case 40000:
					aLevel = 40000;
					break;
				case 50000:
					aLevel = 50000;
					break;
				default:
					throw new IllegalArgumentException("Miscellaneous SynchEvent received with invalid severity level: " + theEvent.getSeverity());
			}
		}

		try
		{
			myContext.getLogger().logEntry(myLogType, logCode, aLevel, theEvent.getMessage());
            // The heartbeat is skipped when logEntry throws, because control jumps straight to the
            // catch block.
            myContext.doHeartbeat();
		}
		catch (MCException e)
		{
			// this should never happen, but just in case the logger is not on-line (!)
			System.out.println("Logger failure: " + e.getMessage());
			System.out.println("Failed log message follows: \n");
			System.out.println(logCode + ": " + theEvent.getMessage());
		}
	}
	/**
	 * getCode is called before the severity check, so an unknown event type throws
	 * IllegalArgumentException and nothing is logged.
	 */
	private String getCode(int theType)
	{
		switch (theType)
		{
			case 0: return "SYNCHAPI:SYNCHSTARTED";
			case 1: return "SYNCHAPI:SYNCHCOMPLETE";
			case 2: return "SYNCHAPI:TABLESTARTED";
			case 3: return "SYNCHAPI:TABLECOMPLETE";
			case 4: return "SYNCHAPI:PROGRESS";
			case 5: return "SYNCHAPI:STATUS";
			default: throw new IllegalArgumentException("Synch observer notification received with invalid code.");
		}
	}

	// getters and setters
	// -------------------
	public int getLogType() { return myLogType; }
	public void setLogType(int logType) { myLogType = logType; }
}
