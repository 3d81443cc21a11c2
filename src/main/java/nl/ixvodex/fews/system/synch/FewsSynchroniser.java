/*
 * Defines how one incoming or outgoing synchronisation pass runs for a task, given the last synch
 * date, a task run id, a map of per-table selections or modifiers, the tables involved and
 * observers to notify, plus stop() to end further work.
 */
package nl.ixvodex.fews.system.synch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.master.data.synchronisation.api.SynchObserver;

public interface FewsSynchroniser {

    /**
     * Direction codes: 1 means incoming and 2 means outgoing.
     */
    int TYPE_INCOMING = 1;
    int TYPE_OUTGOING = 2;

    void doIncoming(SynchTask synchTask, Date lastSynchDate, String taskRunId, Map dataSelectList, List incomingTables, ArrayList<SynchObserver> observers) throws SynchException;

    void doOutgoing(SynchTask synchTask, Date lastSynchDate, String taskRunId, Map modifiers, List outgoingTables, ArrayList<SynchObserver> observers) throws SynchException;

    void stop();
}
