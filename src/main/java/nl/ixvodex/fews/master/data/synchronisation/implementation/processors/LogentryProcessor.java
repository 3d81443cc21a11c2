/*
 * Builds the primary-key element for log entry records. The superclass receives a new
 * LogDataManipulater with the task-run flag set, and getPKElement maps a two-part key to
 * attributes.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.logdata.LogDataManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LogentryProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = true;

    public LogentryProcessor() throws MCException {
           super(new LogDataManipulater(), HAS_TASKRUN);
       }

    protected Element getPKElement( Document theDoc, RecordPrimaryKey thePrimaryKey )
        throws MCException
    {
        String[] aKey = thePrimaryKey.getStringPrimaryKey();
        // Part 0 is the task-run id and part 1 the log entry id; any other count throws
        // IllegalArgumentException.
        if(aKey.length != 2){
            throw new IllegalArgumentException("Primary key specifier for log entry should have 2 elements.");
        }

        // Key {"5","1001"} yields <primarykey taskrunid="5" logentryid="1001"/>, not yet attached
        // to theDoc.
        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("taskrunid", aKey[0]);
        aPK.setAttribute("logentryid", aKey[1]);
        return aPK;
    }

}
