/*
 * A SynchEvent built only through static factories, one per event type. Each factory creates an
 * event stamped with the current time and fills only the fields that kind of event carries. Fields
 * a factory leaves alone keep their defaults, -1 for numbers and null for references, and the
 * getters return those defaults.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.core;

import java.util.Date;

import nl.ixvodex.fews.master.data.synchronisation.api.SynchEvent;

/**
 * A SynchEvent that can be received by a SynchObserver.
 */
public final class SynchEventImpl implements SynchEvent
{
    /**
     * Private so that events come only from the factories, and the timestamp is taken here at
     * creation.
     */
    private SynchEventImpl(int theEventType)
    {
        myEventType = theEventType;
        myTimestamp = new Date();
    }

    public static SynchEvent createSynchStartedEvent(final Date theSynchTime, final String theMessage)
    {
        // Only this kind sets the synch time, so getSynchTime returns null for every other kind.
        SynchEventImpl anEvent = new SynchEventImpl(EVENT_SYNCHSTARTED);
        anEvent.mySynchTime = theSynchTime;
        anEvent.myMessage = theMessage;
        return anEvent;
    }

    public static SynchEvent createSynchFinishedEvent(String theMessage)
    {
        // Carries just a message, so table, progress and target stay at their defaults.
        SynchEventImpl anEvent = new SynchEventImpl(EVENT_SYNCHFINISHED);
        anEvent.myMessage = theMessage;
        return anEvent;
    }

    public static SynchEvent createTableStartedEvent(int theProgress, int theTarget, String theTableName, String theMessage)
    {
        SynchEventImpl anEvent = new SynchEventImpl(EVENT_TABLESTARTED);
        anEvent.myTable = theTableName;
        anEvent.myProgress = theProgress;
        anEvent.myTarget = theTarget;
        anEvent.myMessage = theMessage;
        return anEvent;
    }

    public static SynchEvent createTableFinishedEvent(int theProgress, int theTarget, String theTableName, String theMessage)
    {
        SynchEventImpl anEvent = new SynchEventImpl(EVENT_TABLEFINISHED);
        anEvent.myTable = theTableName;
        anEvent.myMessage = theMessage;
        anEvent.myProgress = theProgress;
        anEvent.myTarget = theTarget;
        return anEvent;
    }

    public static SynchEvent createProgressEvent(int theProgress, int theTarget, String theTableName, String theMessage)
    {
        SynchEventImpl anEvent = new SynchEventImpl(EVENT_PROGRESS);
        anEvent.myProgress = theProgress;
        anEvent.myTarget = theTarget;
        anEvent.myTable = theTableName;
        anEvent.myMessage = theMessage;
        return anEvent;
    }

    public static SynchEvent createMiscEvent(int theSeverityLevel, String theTableName, String theMessage)
    {
        SynchEventImpl anEvent = new SynchEventImpl(EVENT_MISC);
        // The only factory that sets a severity, so getSeverity returns -1 for every other event
        // kind.
        anEvent.myLevel = theSeverityLevel;
        anEvent.myTable = theTableName;
        anEvent.myMessage = theMessage;
        return anEvent;
    }

    public int getEventType()
    {
        return myEventType;
    }

    public int getSeverity()
    {
        return myLevel;
    }

    public String getMessage()
    {
        return myMessage;
    }

    public Date getSynchTime()
    {
        return mySynchTime;
    }

    public String getTable()
    {
        return myTable;
    }

    public int getTarget()
    {
        return myTarget;
    }

    public int getProgress()
    {
        return myProgress;
    }

    public Date getTimestamp()
    {
        return myTimestamp;
    }

    private final int myEventType;
    private Date mySynchTime = null;
    /**
     * -1 marks progress or target as not set, as in started, finished and misc events.
     */
    private int myProgress = -1;
    private int myTarget = -1;
    private String myTable = null;
    private String myMessage = null;
    private int myLevel = -1;
    private final Date myTimestamp;
}
