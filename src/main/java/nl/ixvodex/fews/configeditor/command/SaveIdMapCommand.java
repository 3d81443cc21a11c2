/*
 * A chain that runs the catalog's CheckExportCandidatesCommand and then, in its Filter
 * postprocess, adds one export candidate that writes the given id map as idMap XML for the id map
 * config file. The catalog lookup happens in the constructor, so a missing command fails when the
 * object is built, not when the chain executes. postprocess expects the context to hold a
 * List<ExportCandidate> under the ExportCandidate.class key. The XML itself is produced later,
 * each time getTextContent is called, from the idMap field.
 */
package nl.ixvodex.fews.configeditor.command;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import nl.ixvodex.fews.castor.IdMapComplexType;
import nl.ixvodex.fews.configeditor.chain.SaveCommandMetaData;
import nl.ixvodex.fews.configeditor.export.ExportCandidate;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.XmlUtils;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.apache.commons.chain.Filter;
import org.apache.commons.chain.impl.ChainBase;
import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Command to transform one id map into Xml and add it to the export candidate list. The id map is
 * the loaded instance that the id map commands edit, so it is not taken from the context.
 */
public class SaveIdMapCommand extends ChainBase implements Filter, SaveCommandMetaData {

    private static final Logger logger = Logger.getLogger(SaveIdMapCommand.class);
    private final IdMapComplexType idMap;
    private final ConfigFile idMapConfigFile;
    /**
     * Set after the first successful postprocess, so one instance adds at most one export
     * candidate.
     */
    private boolean done = false;

    public SaveIdMapCommand(IdMapComplexType idMap, ConfigFile idMapConfigFile, Catalog catalog) {
        this.idMap = idMap;
        this.idMapConfigFile = idMapConfigFile;

        // The lookup uses the Class.toString() text of the command class, so a catalog that
        // registers the command under any other key makes this constructor throw.
        Command checkExportCandidatesCommand = catalog.getCommand(CheckExportCandidatesCommand.class.toString());
        if (checkExportCandidatesCommand == null) {
            throw new IllegalStateException("CheckExportCandidatesCommand not available in Command Catalog");
        }
        super.addCommand(checkExportCandidatesCommand);
    }

    public boolean postprocess(Context context, Exception exception) {
        // Returning false after an exception leaves that exception unhandled, so the chain
        // rethrows it.
        if (done || exception != null) return false;

        @SuppressWarnings("unchecked")
        final List<ExportCandidate> candidates = (List<ExportCandidate>) context.get(ExportCandidate.class);
        // The missing list raises an exception before done is set, so done stays false and a later
        // run can try again.
        if (candidates == null)
            throw new IllegalStateException("Context should contain List<ExportCandidate>.");

        logger.debug("Adding id map configuration to import candidate list.");
        candidates.add(new ExportCandidate(idMapConfigFile) {
            // No binary form is offered; this candidate is text only.
            public byte[] getBinaryContent() {
                return null;
            }

            public String getTextContent() {
                // Each call marshals again, so edits made to idMap after postprocess still appear
                // in the exported text.
                StringWriter writer = new StringWriter();
                try {
                    Marshaller marshaller = new Marshaller(writer);
                    marshaller.setRootElement("idMap");
                    // Keeps the schema reference of the stored file.
                    marshaller.setSchemaLocation(XmlUtils.getSchemaLocationString(idMapConfigFile.getText()));
                    marshaller.marshal(idMap);
                    return writer.toString();
                } catch (MarshalException | ValidationException | IOException | DataStoreException e) {
                    logger.error("Failed to add id map resource to export list: " + e.getMessage(), e);
                }
                return null;
            }
        });
        done = true;
        return false;
    }

    public ConfigFile getConfigFile() {
        return idMapConfigFile;
    }
}
