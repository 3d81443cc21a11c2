/*
 * Builds a chain of two commands taken from a catalog: a locations check and an export-candidate
 * check. When an enclosing chain calls postprocess with no exception, it appends one export
 * candidate for the locations configuration file to the context's candidate list. It reads both
 * the LocationsComplexType and the List<ExportCandidate> from the context, keyed by their Class
 * objects. The candidate turns the locations object into XML with Castor only when its text
 * content is asked for. A done flag keeps this instance from adding a second candidate.
 */
package nl.ixvodex.fews.configeditor.command;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import nl.ixvodex.fews.castor.LocationsComplexType;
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
 * Command to transform the
 * <code>LocationsComplexType</code> in the context into Xml and add it to the
 * export candidate list.
 */
public class SaveLocationsCommand extends ChainBase implements Filter,
        SaveCommandMetaData
{
    private static Logger logger = Logger
            .getLogger(SaveLocationsCommand.class);
    private ConfigFile locationsConfigFile;
    /**
     * Once set, this flag is never cleared, so each instance adds at most one candidate over its
     * lifetime, however many times postprocess runs.
     */
    private boolean done = false;

    public SaveLocationsCommand(ConfigFile locationsConfigFile,
            Catalog catalog)
    {
        this.locationsConfigFile = locationsConfigFile;

        // Catalog keys are the class's toString() form, such as "class " followed by the fully
        // qualified name. A missing entry makes construction fail at once rather than during
        // execution.
        Command checkLocationsCommand = catalog
                .getCommand(CheckLocationsCommand.class.toString());
        if (checkLocationsCommand == null)
        {
            throw new IllegalStateException(
                    "CheckLocationsCommand not available in Command Catalog");
        }
        // The order of addCommand calls sets the execution order: the locations check runs before
        // the export candidates check.
        super.addCommand(checkLocationsCommand);

        Command checkExportCandidatesCommand = catalog
                .getCommand(CheckExportCandidatesCommand.class.toString());
        if (checkExportCandidatesCommand == null)
        {
            throw new IllegalStateException(
                    "CheckExportCandidatesCommand not available in Command Catalog");
        }
        super.addCommand(checkExportCandidatesCommand);
    }

    /**
     * Create a new ExportCandidate from the
     * <code>LocationsComplexType</code> in the context. The ExportCandidate is
     * added to the List<ExportCandidate> in the context.
     */
    public boolean postprocess(Context context, Exception exception)
    {
        // Only do this once
        if (!done && exception == null)
        {
            // A missing entry throws instead of quietly saving nothing, because the candidate
            // would have no content to write.
            final LocationsComplexType locations = (LocationsComplexType) context
                    .get(LocationsComplexType.class);
            if (locations == null)
                throw new IllegalStateException(
                        "Context should contain LocationsComplexType.");

            @SuppressWarnings("unchecked")
            final List<ExportCandidate> candidates = (List<ExportCandidate>) context
                    .get(ExportCandidate.class);
            if (candidates == null)
                throw new IllegalStateException(
                        "Context should contain List<ExportCandidate>.");

            // Add the locations resource to the export candidates
            logger.debug("Adding locations configuration to import candidate list.");
            // The anonymous candidate keeps a reference to the locations object and does not
            // marshal it yet, so the XML shows the object's state at the time getTextContent is
            // called.
            candidates.add(new ExportCandidate(locationsConfigFile)
            {
                public byte[] getBinaryContent()
                {
                    // This is a text-only candidate, so binary content is always null.
                    return null;
                }

                public String getTextContent()
                {
                    StringWriter writer = new StringWriter();
                    try
                    {
                        Marshaller marshaller = new Marshaller(writer);
                        // Castor is given an explicit root element, so the output always starts
                        // with a locations element.
                        marshaller.setRootElement("locations");
                        // The schema location is read from the config file's current text, so the
                        // new XML points to the same schema. Reading the text may throw
                        // DataStoreException, which is handled below.
                        String schemaLocation = XmlUtils
                                .getSchemaLocationString(locationsConfigFile
                                        .getText());
                        marshaller.setSchemaLocation(schemaLocation);
                        marshaller.marshal(locations);
                        return writer.toString();
                    }
                    catch (MarshalException e)
                    {
                        logger
                                .error(
                                        "Failed to add locations resource to export list due to marshal exception: "
                                                + e.getMessage(), e);
                    }
                    catch (ValidationException e)
                    {
                        logger
                                .error(
                                        "Failed to add locations resource to export list due to validation exception: "
                                                + e.getMessage(), e);
                    }
                    catch (IOException e)
                    {
                        logger
                                .error(
                                        "Failed to add locations resource to export list because a Marshaller could not be created: "
                                                + e.getMessage(), e);
                    }
                    catch (DataStoreException e)
                    {
                        logger
                                .error(
                                        "Failed to add locations resource to export list because of a DataStore exception: "
                                                + e.getMessage(), e);
                    }

                    // When any of the four failures occurs, the error is logged and null is
                    // returned, so the caller gets null instead of an exception.
                    return null;
                }
            });

            // The flag is set only after the candidate has been added, so a failed lookup above
            // leaves it false and a later call can try again.
            done = true;

            // We're done processing this context so return false.
            return false;
        }
        else
        {
            // When the candidate was already added or an exception was passed in, nothing is
            // added. In commons-chain, returning false means the exception was not handled here,
            // so it keeps propagating.
            return false;
        }
    }

    /**
     * @return the <code>ConfigFile</code> this command saves.
     */
    public ConfigFile getConfigFile()
    {
        return locationsConfigFile;
    }
}
