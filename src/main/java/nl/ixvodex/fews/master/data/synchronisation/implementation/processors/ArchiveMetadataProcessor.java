/*
 * Builds the XML primary-key element for archive metadata records during synchronisation. The
 * constructor hands the superclass a new ArchiveMetadataManipulater with the task-run flag set,
 * and getPKElement turns a one-part string key into a DOM element.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.forecastdata.ArchiveMetadataManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ArchiveMetadataProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = true;

    public ArchiveMetadataProcessor() throws MCException {
           super(new ArchiveMetadataManipulater(), HAS_TASKRUN);
       }

    protected Element getPKElement( Document theDoc, RecordPrimaryKey thePrimaryKey )
        throws MCException
    {
        String[] aKey = thePrimaryKey.getStringPrimaryKey();
        // Exactly one key part is accepted; any other count raises an unchecked
        // IllegalArgumentException rather than an MCException.
        if(aKey.length != 1){
            throw new IllegalArgumentException("Primary key specifier for ArchiveMetadata should have 1 element.");
        }

        // Key {"123"} yields <primarykey taskrunid="123"/>; theDoc creates the element but does
        // not attach it, so the caller must place it.
        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("taskrunid", aKey[0]);
        return aPK;
    }
}
