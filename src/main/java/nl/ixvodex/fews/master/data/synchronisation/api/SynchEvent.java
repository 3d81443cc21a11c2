package nl.ixvodex.fews.master.data.synchronisation.api;

import java.util.Date;

/**
 * The interface describing a synch event received by a SynchObserver.
 */
public interface SynchEvent
{
    // The event types.

    /**
    * An event indicating that the synchronisation has started.
    */
    public final static int EVENT_SYNCHSTARTED = 0;

    /**
    * An event indicating that the synchronisation has finished.
    */
    public final static int EVENT_SYNCHFINISHED = 1;

    /**
    * An event indicating that the synchronisation of a specific table has started.
    */
    public final static int EVENT_TABLESTARTED = 2;

    /**
    * An event indicating that the synchronisation of a specific table has finished.
    */
    public final static int EVENT_TABLEFINISHED = 3;

    /**
    * An event indicating the general progress of the synchronisation.
    */
    public final static int EVENT_PROGRESS = 4;

    /**
    * An event indicating general info from the synchronisation.
    */
    public final static int EVENT_MISC = 5;

    // Levels

    /**
    * A fatal error occurred.
    */
    public final static int LEVEL_FATAL_ERROR = 50000;

    /**
    * An error occurred.
    */
    public final static int LEVEL_ERROR = 40000;

    /**
    * A warning.
    */
    public final static int LEVEL_WARNING = 30000;

    /**
     * An information message.
     */
    public final static int LEVEL_INFO = 20000;

    /**
    * A debug message.
    */
    public final static int LEVEL_DEBUG = 10000;

    /**
     * Gets the type of the event, which can be one of the EVENT_* types above.
     *
     * @return the type of the event.
     */
    int getEventType();

    /**
     * Gets the severity of the event, which can be one of the LEVEL_ constants in this API.
     *
     * @return the severity of the event.
     */
    int getSeverity();

    /**
     * Gets the message related to the event, if any.  The message may be <code>null</code>.
     *
     * @return the message associated to the event.
     */
    String getMessage();

    /**
     * Gets the current synch time of this event.  Should be set for
     * synch start events only.
     *
     * @return the synch time.
     */
    Date getSynchTime();

    /**
     * Gets the table being synched at the time of this event (if any).
     *
     * @return the table being synched.
     */
    String getTable();

    /**
     * Gets the number of records for the work set of this operation.
     *
     * @return the total number of records to be synched.
     */
    int getTarget();

    /**
     * Gets the number of records processed for the work set of this operation.
     *
     * @return the number of records already processed.
     */
    int getProgress();

    /**
     * Gets the time of creation of the event.
     *
     * @return the time of creation of the event.
     */
    Date getTimestamp();
}
