/*
 * Contract for one synchronisation run in either direction: doIncoming and doOutgoing each take
 * the task, the last synchronisation date, the run id, modifier nodes keyed by string, table names
 * and observers, and stop ends the synchroniser.
 */
package nl.ixvodex.fews.system.synch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.master.data.synchronisation.api.SynchObserver;

import org.w3c.dom.Node;

public interface FewsSynchroniser {
    int TYPE_INCOMING = 1;
    int TYPE_OUTGOING = 2;

    void doIncoming(SynchTask synchTask, Date lastSynchDate, String taskRunId, Map<String, ? extends Node> modifiers, List<String> incomingTables, ArrayList<SynchObserver> observers)
            throws SynchException;


    void doOutgoing(SynchTask synchTask, Date lastSynchDate, String taskRunId, Map<String, ? extends Node> modifiers, List<String> outgoingTables, ArrayList<SynchObserver> observers)
            throws SynchException;

    void stop();
}
