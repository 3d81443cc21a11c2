/*
 * Builds the primary-key element for config revision set records. The superclass gets a new
 * ConfigRevisionSetManipulater without the task-run flag, and getPKElement wraps the single
 * revision id in a DOM element.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.configdata.ConfigRevisionSetManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConfigRevisionSetProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = false;

    public ConfigRevisionSetProcessor() throws MCException
    {
        super(new ConfigRevisionSetManipulater(), HAS_TASKRUN);
    }

    protected Element getPKElement(Document theDoc, RecordPrimaryKey thePrimaryKey) throws MCException
    {
        String[] key = thePrimaryKey.getStringPrimaryKey();
        // Only a one-part key is valid; an empty or longer key throws IllegalArgumentException.
        if(key.length != 1){
            throw new IllegalArgumentException("Primary key specifier for ConfigRevisionSets should have 1 element.");
        }

        // Key {"17"} yields <primarykey revisionid="17"/>, which theDoc creates but does not
        // append.
        Element pkElement = theDoc.createElement("primarykey");
        pkElement.setAttribute("revisionid", key[0]);
        return pkElement;
    }

}
