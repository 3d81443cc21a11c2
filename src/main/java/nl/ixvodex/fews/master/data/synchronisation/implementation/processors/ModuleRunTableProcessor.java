/*
 * Hands a ModuleRunTableManipulater to the SynchProcessor base and writes its two-part key as a
 * primarykey element carrying a task run id and a file id, in array order.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.processors;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.forecastdata.ModuleRunTableManipulater;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.RecordPrimaryKey;
import nl.ixvodex.fews.master.data.synchronisation.implementation.core.SynchProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ModuleRunTableProcessor extends SynchProcessor {

    private static final boolean HAS_TASKRUN = true;

    public ModuleRunTableProcessor() throws MCException {
        super(new ModuleRunTableManipulater(), HAS_TASKRUN);
    }

    /**
     * Only a two-element key is accepted, and anything else throws IllegalArgumentException.
     * {"8","14"} becomes taskrunid="8" fileid="14", and the returned element stays detached until
     * the caller adds it somewhere.
     */
    protected Element getPKElement(Document document, RecordPrimaryKey recordPrimaryKey) throws MCException {
        final String[] key = recordPrimaryKey.getStringPrimaryKey();
        if (key.length != 2)
            throw new IllegalArgumentException(
                    "Primary key specifier for ModuleRunTable should have 2 elements.");

        Element primaryKeyElement = document.createElement("primarykey");
        primaryKeyElement.setAttribute("taskrunid", key[0]);
        primaryKeyElement.setAttribute("fileid", key[1]);
        return primaryKeyElement;
    }

}
