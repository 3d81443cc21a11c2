/*
 * Pairs a ReportManipulater with the SynchProcessor base and maps a three-part key onto a
 * primarykey element in which the report id leads, ahead of the task run id and module instance
 * id.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.forecastdata.ReportManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ReportProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = true;

    public ReportProcessor() throws MCException {
        super(new ReportManipulater(), HAS_TASKRUN);
    }

    /**
     * Three strings are required, or IllegalArgumentException is thrown. {"r","9","m"} maps in
     * array order to reportid, taskrunid and moduleinstanceid on an element that is returned
     * detached.
     */
    protected Element getPKElement(Document theDoc, RecordPrimaryKey thePrimaryKey) throws MCException {
        final String[] aKey = thePrimaryKey.getStringPrimaryKey();
        if (aKey.length != 3)
            throw new IllegalArgumentException(
                    "Primary key specifier for Report should have 3 elements.");

        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("reportid", aKey[0]);
        aPK.setAttribute("taskrunid", aKey[1]);
        aPK.setAttribute("moduleinstanceid", aKey[2]);
        return aPK;
    }

}
