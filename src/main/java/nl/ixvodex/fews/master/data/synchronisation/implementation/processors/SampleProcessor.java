/*
 * Feeds a SampleManipulater to the SynchProcessor base and converts a two-part key into a
 * primarykey element, with the task run id first and the sample id second.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.forecastdata.SampleManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SampleProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = true;

    public SampleProcessor() throws MCException {
        super(new SampleManipulater(), HAS_TASKRUN);
    }

    /**
     * Keys whose length is not two throw IllegalArgumentException. {"3","11"} produces
     * taskrunid="3" sampleid="11", returned unattached for the caller to insert.
     */
    protected Element getPKElement(Document doc, RecordPrimaryKey PrimaryKey) throws MCException {
        final String[] key = PrimaryKey.getStringPrimaryKey();
        if (key.length != 2)
            throw new IllegalArgumentException("Primary key specifier for Samples should have 2 elements.");

        Element pkElement = doc.createElement("primarykey");
        pkElement.setAttribute("taskrunid", key[0]);
        pkElement.setAttribute("sampleid", key[1]);
        return pkElement;
    }

}
