/*
 * Produces the primary-key element for config revision store records, which are keyed by three
 * parts. A new ConfigRevisionStoreManipulater goes to the superclass with the task-run flag off.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.configdata.ConfigRevisionStoreManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConfigRevisionStoreProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = false;

    public ConfigRevisionStoreProcessor() throws MCException
       {
           super(new ConfigRevisionStoreManipulater(), HAS_TASKRUN);
       }

    protected Element getPKElement( Document theDoc, RecordPrimaryKey thePrimaryKey )
        throws MCException
    {
        String[] aKey = thePrimaryKey.getStringPrimaryKey();
        // Exactly three parts are required, read by position as table name, config type id and
        // revision id.
        if(aKey.length != 3){
            throw new IllegalArgumentException("Primary key specifier for ConfigRevisionStore should have 3 elements.");
        }

        // Key {"tbl","type1","17"} gives <primarykey configtablename="tbl" configtypeid="type1"
        // revisionid="17"/>. Nothing checks the content of the parts, so swapping them in the key
        // swaps the attribute values.
        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("configtablename", aKey[0]);
        aPK.setAttribute("configtypeid", aKey[1]);
        aPK.setAttribute("revisionid", aKey[2]);
        return aPK;
    }

}
