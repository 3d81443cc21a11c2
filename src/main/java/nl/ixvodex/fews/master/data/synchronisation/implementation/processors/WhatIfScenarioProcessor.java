/*
 * Supplies a WhatIfManipulater and a true flag to the SynchProcessor base, and identifies each
 * scenario by a single id written into a primarykey element.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.forecastdata.WhatIfManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WhatIfScenarioProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = true;

    public WhatIfScenarioProcessor() throws MCException {
        super(new WhatIfManipulater(), HAS_TASKRUN);
    }

    /**
     * Exactly one key string is required, or IllegalArgumentException is thrown. {"w3"} gives
     * <primarykey whatifid="w3"/>, returned detached for the caller to place.
     */
    protected Element getPKElement(Document theDoc, RecordPrimaryKey thePrimaryKey) throws MCException {
        final String[] aKey = thePrimaryKey.getStringPrimaryKey();
        if (aKey.length != 1)
            throw new IllegalArgumentException(
                    "Primary key specifier for WhatIfScenario should have 1 element.");

        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("whatifid", aKey[0]);
        return aPK;
    }

}
