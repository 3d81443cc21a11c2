/*
 * Hands a ThresholdEventManipulater to the SynchProcessor base and expresses its two-part key as a
 * primarykey element holding the task run id and the event entry id.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.forecastdata.ThresholdEventManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ThresholdEventProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = true;

    public ThresholdEventProcessor() throws MCException {
        super(new ThresholdEventManipulater(), HAS_TASKRUN);
    }

    /**
     * Lengths other than two throw IllegalArgumentException. {"4","2"} becomes taskrunid="4"
     * evententryid="2", and the element is returned detached so the caller decides where it goes.
     */
    protected Element getPKElement(Document theDoc, RecordPrimaryKey thePrimaryKey) throws MCException {
        final String[] aKey = thePrimaryKey.getStringPrimaryKey();
        if (aKey.length != 2)
            throw new IllegalArgumentException(
                    "Primary key specifier for ThresholdEvent should have 2 elements.");

        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("taskrunid", aKey[0]);
        aPK.setAttribute("evententryid", aKey[1]);
        return aPK;
    }

}
