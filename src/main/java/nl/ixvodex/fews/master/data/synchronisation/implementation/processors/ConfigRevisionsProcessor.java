/*
 * Builds the primary-key element for config revisions records. The superclass receives a new
 * ConfigRevisionsManipulater with the task-run flag off, and getPKElement copies the single
 * revision id into an attribute.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.configdata.ConfigRevisionsManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConfigRevisionsProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = false;

    public ConfigRevisionsProcessor() throws MCException
       {
           super(new ConfigRevisionsManipulater(), HAS_TASKRUN);
       }

    protected Element getPKElement( Document theDoc, RecordPrimaryKey thePrimaryKey )
        throws MCException
    {
        String[] aKey = thePrimaryKey.getStringPrimaryKey();
        // Any key length other than one throws IllegalArgumentException.
        if(aKey.length != 1){
            throw new IllegalArgumentException("Primary key specifier for ConfigRevisions should have 1 elements.");
        }

        // Key {"17"} gives <primarykey revisionid="17"/>, left unattached for the caller to
        // insert.
        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("revisionid", aKey[0]);
        return aPK;
    }

}
