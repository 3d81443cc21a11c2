/*
 * Pairs a TaskRunCompletionManipulater with the SynchProcessor base and identifies each record by
 * the task run id alone, written into a primarykey element.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.forecastdata.TaskRunCompletionManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaskRunCompletionProcessor extends SynchProcessor {

    /**
     * True, passed straight to the superclass.
     */
    private static final boolean HAS_TASKRUN = true;

    public TaskRunCompletionProcessor() throws MCException {
        super(new TaskRunCompletionManipulater(), HAS_TASKRUN);
    }

    /**
     * Any key length but one throws IllegalArgumentException. {"21"} gives taskrunid="21", the
     * same attribute TaskRunProcessor writes, on an element left for the caller to insert.
     */
    protected Element getPKElement(Document theDoc, RecordPrimaryKey thePrimaryKey) throws MCException {
        final String[] aKey = thePrimaryKey.getStringPrimaryKey();
        if (aKey.length != 1)
            throw new IllegalArgumentException(
                    "Primary key specifier for TaskRunCompletion should have 1 element.");

        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("taskrunid", aKey[0]);
        return aPK;
    }

}
