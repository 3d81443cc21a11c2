/*
 * Produces the primary-key element for failover priority records, which are keyed by a single
 * priority value. A new McFailoverPriorityManipulater and a false task-run flag go to the
 * superclass.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.forecastdata.McFailoverPriorityManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class McFailoverPriorityProcessor extends SynchProcessor
{
    private static final boolean HAS_TASKRUN = false;

    public McFailoverPriorityProcessor() throws MCException
    {
        super(new McFailoverPriorityManipulater(), HAS_TASKRUN);
    }

    protected Element getPKElement(Document doc, RecordPrimaryKey primaryKey) throws MCException
    {
        String[] key = primaryKey.getStringPrimaryKey();
        // The unbraced if covers only the throw, so a key of any length but one is rejected with
        // IllegalArgumentException.
        if (key.length != 1)
            throw new IllegalArgumentException("Primary key specifier for McFailoverPriorities should have 1 element.");

        // Key {"1"} gives <primarykey priority="1"/>; the value is copied as a string and is not
        // parsed as a number.
        Element pk = doc.createElement("primarykey");
        pk.setAttribute("priority", key[0]);
        return pk;
    }

}
