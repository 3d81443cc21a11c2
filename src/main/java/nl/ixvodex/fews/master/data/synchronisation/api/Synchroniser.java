package nl.ixvodex.fews.master.data.synchronisation.api;

import java.util.Date;
import java.util.Map;

import nl.ixvodex.fews.master.common.root.MCException;

import org.w3c.dom.Node;

/**
 * One synchronisation run sends and receives table data as XML keyed by time, and reports what
 * happens to registered observers.
 */
public interface Synchroniser
{
    /**
     * Process incoming data for a table.
     *
     * @param theSynchTime     the time of synch operation beginning.
     * @param theTableName     the name of the table whose data is being returned.
     * @param theDataXMLByTime the XMLs representing the data being returned.
     * @throws MCException if an exception occurs.
     */
    void doIncoming(Date theSynchTime, String theTableName, Map<String,? extends Node> theDataXMLByTime) throws MCException;


    /**
     * Process an outgoing request for a table.
     *
     * @param theOldSynchTime  the old synch time.
     * @param theNewSynchTime  the new synch time.
     * @param theTableName     the name of the table whose data is being requested.
     * @param theDataXMLByTime the XMLs representing the data being sent.
     * @throws MCException if an exception occurs.
     */
    void doOutgoing(Date theOldSynchTime, Date theNewSynchTime,
                    String theTableName, Map<String, ? extends Node> theDataXMLByTime) throws MCException;

    /**
     * Does any post synchronisation operation which is needed by the implementation.
     *
     * @throws MCException if an exception occured.
     */
    void close() throws MCException;

    /**
     * Registers an observer to receive every SynchEvent raised from now on.
     */
    void registerObserver(SynchObserver observer);

    /**
     * Removes an observer so that it no longer receives SynchEvents.
     */
    void removeObserver(SynchObserver observer);
}
