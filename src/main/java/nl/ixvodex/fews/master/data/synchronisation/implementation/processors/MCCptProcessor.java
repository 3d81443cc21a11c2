/*
 * Builds the primary-key element for MCCpt records from a one-part key holding the task-run id. A
 * new MCCptManipulater goes to the superclass with the task-run flag set.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.forecastdata.MCCptManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MCCptProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = true;

    public MCCptProcessor() throws MCException {
           super(new MCCptManipulater(), HAS_TASKRUN);
       }

    protected Element getPKElement( Document theDoc, RecordPrimaryKey thePrimaryKey )
        throws MCException
    {
        String[] aKey = thePrimaryKey.getStringPrimaryKey();
        // A key of any length other than one throws IllegalArgumentException.
        if(aKey.length != 1){
            throw new IllegalArgumentException("Primary key specifier for MCCpt should have 1 element.");
        }

        // Key {"42"} gives <primarykey taskrunid="42"/>, which theDoc creates and leaves for the
        // caller to attach.
        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("taskrunid", aKey[0]);
        return aPK;
    }
}
