/*
 * Receives events from the synchronisation API, logs each message at debug level, and passes
 * progress events on through the SynchManager as SynchEvents for the activity given at
 * construction.
 */
package nl.ixvodex.fews.system.synch;

import nl.ixvodex.fews.master.data.synchronisation.api.SynchObserver;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 
 * Class to implement the <code>SynchObserver</code> method <code>notifyEvent</code>:
 * logs synchronisation API events and forwards progress events to the <code>SynchManager</code>.
 *
 *
 */
public class SynchProgressObserver implements SynchObserver {
	private static final Logger log = Logger.getLogger(SynchProgressObserver.class);
	
	private SynchManager synchManager;
	private SynchActivity synchActivity;
	
	public SynchProgressObserver(SynchManager synchManager, SynchActivity synchActivity){
		this.synchManager = synchManager;
		this.synchActivity = synchActivity;
	}

	public void notifyEvent(nl.ixvodex.fews.master.data.synchronisation.api.SynchEvent event) {
		logSynchEvent(event);
		fireSynchProgressEvent(event);
	}
	
	private void logSynchEvent (nl.ixvodex.fews.master.data.synchronisation.api.SynchEvent event) {
		
		// An unknown severity code keeps this default.
		Level level = Level.DEBUG;
		
		// severity codes of the synchronisation API
		switch (event.getSeverity()) {
			case 10000: level = Level.DEBUG;break;
			case 20000: level = Level.INFO;break; 
			case 30000: level = Level.WARN;break; 
			case 40000: level = Level.ERROR;break; 
			case 50000: level = Level.ERROR;break; 
			default: break;
		}
		
		// The mapped level only appears in the message text. Every event is logged at debug level,
		// so nothing is written unless debug logging is on.
		if (log.isDebugEnabled()) {
			log.debug(level + " :" + event.getMessage());
		}
		
	}
	
	private void fireSynchProgressEvent (nl.ixvodex.fews.master.data.synchronisation.api.SynchEvent event) {
		
		// event type 4: synchronisation progressed
		if (event.getEventType() == 4) {
			// Carries the table, progress and target from the API event to the manager's
			// listeners.
			SynchEvent synchEvent = new SynchEvent(this, 
						SynchEvent.EventType.TYPE_SYNCH_PROGRESSED, 
						synchActivity, 
						event.getTable(),
						event.getProgress(), 
						event.getTarget());	
			synchManager.fireSynchEvent(synchEvent);
		}
		
	}

}
