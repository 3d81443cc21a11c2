/*
 * Gives the SynchProcessor base a RecordPendingDeletionManipulater and a false flag, and renders
 * its single-part key as a primarykey element.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.recorddeletiondata.RecordPendingDeletionManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PendingDeletionProcessor extends SynchProcessor {

    /**
     * False here, whereas several sibling processors pass true.
     */
    private static final boolean HAS_TASKRUN = false;

    public PendingDeletionProcessor() throws MCException {
        super(new RecordPendingDeletionManipulater(), HAS_TASKRUN);
    }

    /**
     * The key must hold exactly one string, otherwise IllegalArgumentException is thrown. {"42"}
     * yields <primarykey pendingdeletionid="42"/>, created by theDoc but not inserted into it.
     */
    protected Element getPKElement(Document theDoc, RecordPrimaryKey thePrimaryKey) throws MCException {
        final String[] aKey = thePrimaryKey.getStringPrimaryKey();
        if (aKey.length != 1)
            throw new IllegalArgumentException(
                    "Primary key specifier for RecordPendingDeletion should have 1 elements.");

        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("pendingdeletionid", aKey[0]);
        return aPK;
    }

}
