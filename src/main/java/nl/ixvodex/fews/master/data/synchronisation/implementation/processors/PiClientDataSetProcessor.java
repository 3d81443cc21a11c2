/*
 * Connects a PiClientDataSetManipulater and a false flag to the SynchProcessor base, and maps a
 * two-part key to a primarykey element whose data set id precedes the client id.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.forecastdata.PiClientDataSetManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PiClientDataSetProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = false;

    public PiClientDataSetProcessor() throws MCException {
        super(new PiClientDataSetManipulater(), HAS_TASKRUN);
    }

    /**
     * Exactly two strings are required, or IllegalArgumentException follows. {"ds1","c2"} gives
     * datasetid="ds1" clientid="c2" on an element not yet placed in theDoc.
     */
    protected Element getPKElement(Document theDoc, RecordPrimaryKey thePrimaryKey) throws MCException {
        final String[] aKey = thePrimaryKey.getStringPrimaryKey();
        if (aKey.length != 2)
            throw new IllegalArgumentException(
                    "Primary key specifier for PiClientDataSets should have 2 elements.");

        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("datasetid", aKey[0]);
        aPK.setAttribute("clientid", aKey[1]);
        return aPK;
    }
}
