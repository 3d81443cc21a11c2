/*
 * Builds the primary-key element for current module instance run records. A new
 * CurrentModInstManipulater and a false task-run flag go to the superclass, and getPKElement emits
 * only the module instance id.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.forecastdata.CurrentModInstManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CurrentModuleInstanceRunProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = false;

    public CurrentModuleInstanceRunProcessor() throws MCException {
           super(new CurrentModInstManipulater(), HAS_TASKRUN);
       }

    protected Element getPKElement( Document theDoc, RecordPrimaryKey thePrimaryKey )
        throws MCException
    {
        String[] aKey = thePrimaryKey.getStringPrimaryKey();
        // The key must have exactly two parts; any other length throws IllegalArgumentException.
        if(aKey.length != 2){
            throw new IllegalArgumentException("Primary key specifier for CurrentModuleInstanceRun should have 1 element.");
        }

        // Only part 0 is written: key {"mi1","x"} yields <primarykey moduleinstanceid="mi1"/>, and
        // part 1 does not appear in the element.
        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("moduleinstanceid", aKey[0]);
        return aPK;
    }

}
