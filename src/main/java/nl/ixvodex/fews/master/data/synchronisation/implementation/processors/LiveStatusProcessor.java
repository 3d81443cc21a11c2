/*
 * Wires a new LiveStatusManipulater into the superclass with the task-run flag off, and refuses
 * primary-key lookups for live status records.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.data.statusdata.LiveStatusManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LiveStatusProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = false;

    public LiveStatusProcessor() throws MCException {
           super(new LiveStatusManipulater(), HAS_TASKRUN);
       }

    /**
     * Every call throws MCUnavailableException whatever the key, so this record type never gets a
     * primary-key element; callers must expect the exception rather than a returned element.
     */
    protected Element getPKElement( Document theDoc, RecordPrimaryKey thePrimaryKey )
        throws MCException
    {
        throw new MCUnavailableException("Illegal attempt made to specify primary " +
            "key search for LiveStatus records.");
    }
}
