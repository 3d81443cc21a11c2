/*
 * Builds the XML primary-key element for archive records. A new ArchiveManipulater and a true
 * task-run flag go to the superclass, and getPKElement maps a two-part string key onto attributes
 * of a new DOM element.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.forecastdata.ArchiveManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ArchiveProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = true;

    public ArchiveProcessor() throws MCException {
           super(new ArchiveManipulater(), HAS_TASKRUN);
       }

    protected Element getPKElement( Document theDoc, RecordPrimaryKey thePrimaryKey )
        throws MCException
    {
        String[] aKey = thePrimaryKey.getStringPrimaryKey();
        // The key must have exactly two parts, in the order task-run id then subject task-run id;
        // any other count throws IllegalArgumentException.
        if(aKey.length != 2){
            throw new IllegalArgumentException("Primary key specifier for Archive should have 2 elements.");
        }

        // Key {"5","9"} gives <primarykey taskrunid="5" subjecttaskrunid="9"/>, created by theDoc
        // but left unattached for the caller.
        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("taskrunid", aKey[0]);
        aPK.setAttribute("subjecttaskrunid", aKey[1]);
        return aPK;
    }

}
