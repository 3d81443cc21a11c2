/*
 * Produces the primary-key element used to synchronise historical event records. A new
 * HistoricalEventManipulater with the task-run flag set goes to the superclass, and getPKElement
 * maps a two-part key to attributes.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.forecastdata.HistoricalEventManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HistoricalEventProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = true; 

    public HistoricalEventProcessor() throws MCException {
           super(new HistoricalEventManipulater(), HAS_TASKRUN);
       }

    protected Element getPKElement( Document theDoc, RecordPrimaryKey thePrimaryKey )
        throws MCException
    {
        String[] key = thePrimaryKey.getStringPrimaryKey();
        // Part 0 is the task-run id and part 1 the event id; any other length throws
        // IllegalArgumentException.
        if(key.length != 2){
            throw new IllegalArgumentException("Primary key specifier for HistoricalEvents should have 2 elements.");
        }

        // Key {"5","ev3"} gives <primarykey taskrunid="5" eventid="ev3"/>, not yet attached to
        // theDoc.
        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("taskrunid", key[0]);
        aPK.setAttribute("eventid", key[1]);
        return aPK;
    }
}
