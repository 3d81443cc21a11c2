/*
 * Pairs a ModuleRunManipulater with the SynchProcessor base and maps a two-part string key onto a
 * primarykey element, with the task run id first and the module instance id second.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.forecastdata.ModuleRunManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ModuleRunProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = true;

    public ModuleRunProcessor() throws MCException {
        super(new ModuleRunManipulater(), HAS_TASKRUN);
    }

    /**
     * Any key length other than two throws an unchecked IllegalArgumentException. Keys {"5","3"}
     * give taskrunid="5" and moduleinstanceid="3" on a new element that theDoc creates but does
     * not attach.
     */
    protected Element getPKElement(Document theDoc, RecordPrimaryKey thePrimaryKey) throws MCException {
        final String[] aKey = thePrimaryKey.getStringPrimaryKey();
        if (aKey.length != 2)
            throw new IllegalArgumentException(
                    "Primary key specifier for ModuleRun should have 2 elements.");

        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("taskrunid", aKey[0]);
        aPK.setAttribute("moduleinstanceid", aKey[1]);
        return aPK;
    }

}
