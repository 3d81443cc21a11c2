/*
 * Produces the primary-key element used when synchronising attribute modifier records. The
 * superclass receives a new AttributeModifierManipulater with the task-run flag on, and
 * getPKElement checks a two-part string key and maps it to attributes.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.forecastdata.AttributeModifierManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AttributeModifierProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = true;

    public AttributeModifierProcessor() throws MCException {
           super(new AttributeModifierManipulater(), HAS_TASKRUN);
       }

    protected Element getPKElement( Document theDoc, RecordPrimaryKey thePrimaryKey )
        throws MCException
    {
        String[] key = thePrimaryKey.getStringPrimaryKey();
        // Part order matters: index 0 is the task-run id and index 1 the attribute modifier id,
        // and a key of any other length throws IllegalArgumentException.
        if(key.length != 2){
            throw new IllegalArgumentException("Primary key specifier for AttributeModifiers should have 2 elements.");
        }

        // Key {"5","m1"} produces <primarykey taskrunid="5" attributemodifierid="m1"/>, which is
        // not yet inserted into theDoc.
        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("taskrunid", key[0]);
        aPK.setAttribute("attributemodifierid", key[1]);
        return aPK;
    }
}
