package nl.ixvodex.fews.master.data.synchronisation.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.ixvodex.fews.master.data.synchronisation.api.SynchEvent;
import nl.ixvodex.fews.master.data.synchronisation.api.SynchObserver;

// this class is intended to provide a simple synchronisation status determination
// based on the SynchEvents received.
public class SynchStatusObserver implements SynchObserver
{
	// constants
	// ---------
	public static final int STATUS_OK = 0;
	/**
	 * Levels are ordered OK < WARN < ERROR, and notifyEvent relies on that ordering to only ever
	 * raise the status.
	 */
	public static final int STATUS_WARN = 1;
	public static final int STATUS_ERROR = 2;
	
	// data members
	// ------------
	private int myStatus = 0;
	private final List<String> myMessages;
	private Date mySynchTime;
	
	// this variable will be set to true when data transfer to/from the server is detected
	// i.e. when a PROGRESS event with positive data size is received.
	// it is cleared again by reset(), which also happens on SYNCH_STARTED.
	private boolean myDataTransferredFlag = false;
	
	// constructor
	// -----------
	public SynchStatusObserver() { myMessages = new ArrayList<String>(); }
	
	// public methods
	// --------------

	// clear all messages and reset the status to OK
	public void reset()
	{
		myMessages.clear();
		myStatus = SynchStatusObserver.STATUS_OK;
		mySynchTime = null;
		myDataTransferredFlag = false;
	}
	
	@Override
	public void notifyEvent(SynchEvent theEvent)
	{
		// Only severities 30000 and 40000 are recorded; status events with any other severity add
		// no message and leave the status unchanged.
		if (theEvent.getEventType() == 5)
		{
			if (theEvent.getSeverity() == 30000)
			{
				myMessages.add(theEvent.getMessage());
				// A warning after an error keeps ERROR, since the status is never lowered within a
				// session.
				if (myStatus < SynchStatusObserver.STATUS_WARN)
					myStatus = SynchStatusObserver.STATUS_WARN;
			}
			else if (theEvent.getSeverity() == 40000)
			{
				myMessages.add(theEvent.getMessage());
				if (myStatus < SynchStatusObserver.STATUS_ERROR)
					myStatus = SynchStatusObserver.STATUS_ERROR;
			}
		}
		else if (theEvent.getEventType() == 0)
		{
			// a new synch session starts with a clean status
			reset();
			// Must follow reset(), which clears the synch time.
			mySynchTime = theEvent.getSynchTime();
		}
		else if (!myDataTransferredFlag && (theEvent.getEventType() == 4) && (theEvent.getProgress() > 0))
			myDataTransferredFlag = true;
	}
	
	// public getters
	// --------------
	
	// getSynchTime returns the time of the master controller when the current SYNCH 
	// session started, or null if reset() has been called without any subsequent notifyEvent()
	// with a SYNCH_STARTED event.
	public Date getSynchTime() { return mySynchTime; }
	
	public boolean wasDataTransferred() { return myDataTransferredFlag; }
	
	public int getSynchStatus() { return myStatus; }
	
	/**
	 * Returns a new array, empty when no warnings or errors were received since the last reset.
	 */
	public String[] getSynchMessages() { return myMessages.toArray(new String[myMessages.size()]); }
}
