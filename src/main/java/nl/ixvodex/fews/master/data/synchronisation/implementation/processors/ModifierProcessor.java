/*
 * Builds the primary-key element for modifier records. A new ModifierManipulater with the task-run
 * flag set goes to the superclass, and getPKElement maps a two-part key to attributes.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.forecastdata.ModifierManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ModifierProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = true;

    public ModifierProcessor() throws MCException {
           super(new ModifierManipulater(), HAS_TASKRUN);
       }

    protected Element getPKElement( Document theDoc, RecordPrimaryKey thePrimaryKey )
        throws MCException
    {
        String[] aKey = thePrimaryKey.getStringPrimaryKey();
        // Part 0 is the task-run id and part 1 the modifier id; any other length throws
        // IllegalArgumentException.
        if(aKey.length != 2){
            throw new IllegalArgumentException("Primary key specifier for Modifiers should have 2 elements.");
        }

        // Key {"5","mod7"} gives <primarykey taskrunid="5" modifierid="mod7"/>, not yet attached
        // to theDoc.
        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("taskrunid", aKey[0]);
        aPK.setAttribute("modifierid", aKey[1]);
        return aPK;
    }

}
