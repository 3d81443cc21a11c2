/*
 * Gives the SynchProcessor base a TaskManipulater and a false flag, and turns a single-part key
 * into a primarykey element.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.forecastdata.TaskManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaskProcessor extends SynchProcessor {

    /**
     * Passed as false, the same setting the pending deletion processor uses.
     */
    private static final boolean HAS_TASKRUN = false;

    public TaskProcessor() throws MCException {
        super(new TaskManipulater(), HAS_TASKRUN);
    }

    /**
     * Exactly one key string is accepted, else IllegalArgumentException is thrown. {"6"} yields
     * <primarykey taskid="6"/>, which theDoc creates but does not attach.
     */
    protected Element getPKElement(Document theDoc, RecordPrimaryKey thePrimaryKey) throws MCException {
        final String[] aKey = thePrimaryKey.getStringPrimaryKey();
        if (aKey.length != 1)
            throw new IllegalArgumentException(
                    "Primary key specifier for task should have 1 element.");

        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("taskid", aKey[0]);
        return aPK;
    }

}
