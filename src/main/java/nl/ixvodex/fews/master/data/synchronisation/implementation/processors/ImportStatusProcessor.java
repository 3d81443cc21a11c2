/*
 * Builds the primary-key element for import status records, whose key carries no task-run
 * attribute. A new ImportStatusManipulater and a false task-run flag go to the superclass.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.forecastdata.ImportStatusManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ImportStatusProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = false;

    public ImportStatusProcessor() throws MCException {
           super(new ImportStatusManipulater(), HAS_TASKRUN);
       }

    protected Element getPKElement( Document theDoc, RecordPrimaryKey thePrimaryKey )
        throws MCException
    {
        String[] aKey = thePrimaryKey.getStringPrimaryKey();
        // Exactly two parts are needed: the importstatusmcid value first and the data feed id
        // second. Any other length throws IllegalArgumentException.
        if(aKey.length != 2){
            throw new IllegalArgumentException("Primary key specifier for ImportStatus should have 2 elements.");
        }
        
        // Key {"mc1","feedA"} gives <primarykey importstatusmcid="mc1" datafeedid="feedA"/>.
        Element aPK = theDoc.createElement("primarykey");
        aPK.setAttribute("importstatusmcid", aKey[0]);
        aPK.setAttribute("datafeedid", aKey[1]);
        return aPK;
    }

}
