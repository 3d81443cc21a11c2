/*
 * Creates the primary-key element for config file records of one type. The type string chosen at
 * construction goes into a new ConfigFileManipulater with the task-run flag false, and
 * getPKElement maps id and version from a two-part key.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.configdata.ConfigFileManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConfigProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = false; 

    /**
     * Each instance is bound to the single config file type passed here through its manipulater.
     */
    public ConfigProcessor(String theConfigFileType) throws MCException {
        super(new ConfigFileManipulater(theConfigFileType), HAS_TASKRUN);
    }

    protected Element getPKElement( Document theDoc, RecordPrimaryKey thePrimaryKey )
        throws MCException
    {
        String[] aKey = thePrimaryKey.getStringPrimaryKey();
        if(aKey.length != 2){
            // The error message names the record type reported by the inherited getRecordType().
            throw new IllegalArgumentException("Primary key specifier for config file: " + getRecordType() + " should have 2 elements.");
        }

        // Key {"Locations","2"} becomes <primarykey id="Locations" version="2"/>.
        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("id", aKey[0]);
        aPK.setAttribute("version", aKey[1]);
        return aPK;
    }
}
