/*
 * Gives the SynchProcessor base a WarmStateManipulater and turns a two-part key into a primarykey
 * element holding the task run id and the state id.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.forecastdata.WarmStateManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WarmStateProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = true;

    public WarmStateProcessor() throws MCException {
        super(new WarmStateManipulater(), HAS_TASKRUN);
    }

    /**
     * A key length other than two throws IllegalArgumentException. {"12","1"} gives taskrunid="12"
     * stateid="1" on an element that theDoc creates but leaves unattached.
     */
    protected Element getPKElement(Document theDoc, RecordPrimaryKey thePrimaryKey) throws MCException {
        final String[] aKey = thePrimaryKey.getStringPrimaryKey();
        if (aKey.length != 2)
            throw new IllegalArgumentException(
                    "Primary key specifier for WarmState should have 2 elements.");

        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("taskrunid", aKey[0]);
        aPK.setAttribute("stateid", aKey[1]);
        return aPK;
    }

}
