/*
 * Bridges events from the synchronisation API back into this package: each event is written to the
 * debug log, prefixed with a level name derived from its severity. Events of type 4 are then
 * re-published through the SynchManager as progress events for the activity given at construction.
 */
package nl.ixvodex.fews.system.synch;

import nl.ixvodex.fews.master.data.synchronisation.api.SynchObserver;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SynchProgressObserver implements SynchObserver {

    private static final Logger log = Logger.getLogger(SynchProgressObserver.class);

    private final SynchManager synchManager;
    private final SynchActivity synchActivity;

    public SynchProgressObserver(SynchManager synchManager, SynchActivity synchActivity) {
        this.synchManager = synchManager;
        this.synchActivity = synchActivity;
    }

    public void notifyEvent(nl.ixvodex.fews.master.data.synchronisation.api.SynchEvent event) {
        logSynchEvent(event);
        fireSynchProgressEvent(event);
    }

    /**
     * The mapped level is only used as a text prefix: the message itself is always logged at
     * DEBUG, and only when debug is enabled. Severities 40000 and 50000 both print as ERROR, and
     * any other value keeps DEBUG.
     */
    private static void logSynchEvent(nl.ixvodex.fews.master.data.synchronisation.api.SynchEvent event) {
        Level level = Level.DEBUG;
        switch (event.getSeverity()) {
            case 10000:
                level = Level.DEBUG;
                break;
            case 20000:
                level = Level.INFO;
                break;
            case 30000:
                level = Level.WARN;
                break;
            case 40000:
                level = Level.ERROR;
                break;
            case 50000:
                level = Level.ERROR;
                break;
            default:
                break;
        }
        if (log.isDebugEnabled()) {
            log.debug(level + " :" + event.getMessage());
        }
    }

    private void fireSynchProgressEvent(nl.ixvodex.fews.master.data.synchronisation.api.SynchEvent event) {
        // event type 4 is a progress event
        if (event.getEventType() == 4) {

            // The new event has this observer as its source and copies table, progress and target
            // from the API event.
            SynchEvent synchEvent = new SynchEvent(
                    this,
                    SynchEvent.EventType.TYPE_SYNCH_PROGRESSED,
                    synchActivity,
                    event.getTable(),
                    event.getProgress(),
                    event.getTarget());
            synchManager.fireSynchEvent(synchEvent);
        }
    }
}
