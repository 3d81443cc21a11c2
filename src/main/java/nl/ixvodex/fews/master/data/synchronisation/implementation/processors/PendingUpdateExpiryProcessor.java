/*
 * Supplies a RecordUpdateExpiryManipulater and a false flag to the SynchProcessor base, and turns
 * a one-part key into a primarykey element.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.recordupdateexpirydata.RecordUpdateExpiryManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PendingUpdateExpiryProcessor extends SynchProcessor {

    /**
     * Handed unchanged to the superclass constructor.
     */
    private static final boolean HAS_TASKRUN = false;

    public PendingUpdateExpiryProcessor() throws MCException {
        super(new RecordUpdateExpiryManipulater(), HAS_TASKRUN);
    }

    /**
     * A key of any length but one throws IllegalArgumentException before anything is built. {"17"}
     * becomes pendingupdateexpiryid="17" on a fresh element that the caller still has to attach.
     */
    protected Element getPKElement(Document theDoc, RecordPrimaryKey primaryKey) throws MCException {
        final String[] key = primaryKey.getStringPrimaryKey();
        if (key.length != 1)
            throw new IllegalArgumentException("Primary key specifier for RecordsPendingUpdateExpiry should have 1 element.");

        Element pkElement = theDoc.createElement("primarykey");
        pkElement.setAttribute("pendingupdateexpiryid", key[0]);
        return pkElement;
    }

}
