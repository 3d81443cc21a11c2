/*
 * Produces the primary-key element for module parameter modifier records. A new
 * ModuleParameterModifierManipulater with the task-run flag set goes to the superclass, and
 * getPKElement maps a two-part key to attributes.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.forecastdata.ModuleParameterModifierManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ModuleParameterModifierProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = true;

    public ModuleParameterModifierProcessor() throws MCException {
           super(new ModuleParameterModifierManipulater(), HAS_TASKRUN);
       }

    protected Element getPKElement( Document theDoc, RecordPrimaryKey thePrimaryKey )
        throws MCException
    {
        String[] key = thePrimaryKey.getStringPrimaryKey();
        // Any key length other than two throws IllegalArgumentException.
        if(key.length != 2){
            throw new IllegalArgumentException("Primary key specifier for ModuleParameterModifiers should have 2 elements.");
        }

        // The attribute names match those in ModifierProcessor, so key {"5","mod7"} again yields
        // <primarykey taskrunid="5" modifierid="mod7"/>; only the manipulater differs between the
        // two processors.
        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("taskrunid", key[0]);
        aPK.setAttribute("modifierid", key[1]);
        return aPK;
    }
}
