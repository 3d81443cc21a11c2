/*
 * Supplies a TaskRunManipulater to the SynchProcessor base and writes its one-part key as a
 * primarykey element carrying only the task run id.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.forecastdata.TaskRunManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaskRunProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = true;

    public TaskRunProcessor() throws MCException {
        super(new TaskRunManipulater(), HAS_TASKRUN);
    }

    /**
     * A key that does not have exactly one element throws IllegalArgumentException. {"30"} becomes
     * taskrunid="30" on a new element that is not yet part of theDoc.
     */
    protected Element getPKElement(Document theDoc, RecordPrimaryKey thePrimaryKey) throws MCException {
        final String[] aKey = thePrimaryKey.getStringPrimaryKey();
        if (aKey.length != 1)
            throw new IllegalArgumentException(
                    "Primary key specifier for TaskRun should have 1 element.");

        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("taskrunid", aKey[0]);
        return aPK;
    }

}
