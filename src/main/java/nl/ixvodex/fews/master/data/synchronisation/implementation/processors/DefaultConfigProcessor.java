/*
 * Creates the primary-key element for default config file records of the type given at
 * construction. That type goes into a new DefaultConfigFileManipulater with the task-run flag off,
 * and the key holds only an id, unlike ConfigProcessor, which also carries a version.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.configdata.DefaultConfigFileManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DefaultConfigProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = false; 

    public DefaultConfigProcessor(String theConfigFileType) throws MCException {
        super(new DefaultConfigFileManipulater(theConfigFileType), HAS_TASKRUN);
    }

    protected Element getPKElement( Document theDoc, RecordPrimaryKey thePrimaryKey )
        throws MCException
    {
        String[] aKey = thePrimaryKey.getStringPrimaryKey();
        // A one-part key is required; the message includes the type returned by the inherited
        // getRecordType().
        if(aKey.length != 1){
            throw new IllegalArgumentException("Primary key specifier for config file: " + getRecordType() + " should have 1 elements.");
        }

        // Key {"Locations"} gives <primarykey id="Locations"/>.
        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("id", aKey[0]);
        return aPK;
    }

}
