/*
 * Chains the commands that put the location sets and the export candidate list into a Commons
 * Chain context, then acts as a filter that adds an export candidate for the location sets config
 * file to that list. The constructor takes both check commands from the catalog. postprocess reads
 * the two context values they placed and appends a candidate whose text is the location sets
 * marshalled to XML on demand. The done flag limits this to one candidate per instance, and
 * getConfigFile lets the review dialog list the file.
 */
package nl.ixvodex.fews.configeditor.command;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import nl.ixvodex.fews.castor.LocationSetsComplexType;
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
 * <code>LocationSetsComplexType</code> in the context into Xml and add it to the
 * export candidate list.
 */
public class SaveLocationSetsCommand extends ChainBase implements Filter,
        SaveCommandMetaData
{
    private static Logger logger = Logger
            .getLogger(SaveLocationSetsCommand.class);
    /**
     * Its text gives the schema location of the generated XML, and getConfigFile returns it.
     */
    private ConfigFile locationSetsConfigFile;
    /**
     * Becomes true once a candidate has been added; later postprocess calls on this instance add
     * nothing, even for another context.
     */
    private boolean done = false;

    /**
     * The catalog must already hold CheckLocationSetsCommand and CheckExportCandidatesCommand. They
     * run in that order when this chain executes, before postprocess is reached.
     */
    public SaveLocationSetsCommand(ConfigFile locationSetsConfigFile,
            Catalog catalog)
    {
        this.locationSetsConfigFile = locationSetsConfigFile;

        // Commands are looked up under their class's toString, which is "class " followed by the
        // full class name, so they must have been registered under that same key.
        Command checkLocationsCommand = catalog
                .getCommand(CheckLocationSetsCommand.class.toString());
        if (checkLocationsCommand == null)
        {
            throw new IllegalStateException(
                    "CheckLocationSetsCommand not available in Command Catalog");
        }
        // Adding a command here does not run it; both run in this order each time the chain
        // executes.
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
     * <code>LocationSetsComplexType</code> in the context. The ExportCandidate is
     * added to the List<ExportCandidate> in the context.
     */
    public boolean postprocess(Context context, Exception exception)
    {
        // Only do this once
        if (!done && exception == null)
        {
            // Read when postprocess runs, so it sees whatever the check commands or later commands
            // left in the context.
            final LocationSetsComplexType locationSets = (LocationSetsComplexType) context
                    .get(LocationSetsComplexType.class);
            if (locationSets == null)
                throw new IllegalStateException(
                        "Context should contain LocationSetsComplexType.");

            @SuppressWarnings("unchecked")
            final List<ExportCandidate> candidates = (List<ExportCandidate>) context
                    .get(ExportCandidate.class);
            if (candidates == null)
                throw new IllegalStateException(
                        "Context should contain List<ExportCandidate>.");

            // Add the location sets resource to the export candidates
            logger.debug("Adding location sets configuration to import candidate list.");
            // The XML is built only when getTextContent is called, from the location sets object
            // captured here. Edits made to that object before export still appear, and every call
            // marshals again.
            candidates.add(new ExportCandidate(locationSetsConfigFile)
            {
                public byte[] getBinaryContent()
                {
                    // This candidate provides text content only.
                    return null;
                }

                // Builds a new Marshaller on each call; any failure is logged and gives a null
                // result instead of an exception.
                public String getTextContent()
                {
                    StringWriter writer = new StringWriter();
                    try
                    {
                        Marshaller marshaller = new Marshaller(writer);
                        marshaller.setRootElement("locationSets");
                        // Reuses the schema location found in the config file's current text, so
                        // the written XML points to the same schema; reading that text can raise
                        // the DataStoreException caught below.
                        String schemaLocation = XmlUtils
                                .getSchemaLocationString(locationSetsConfigFile
                                        .getText());
                        marshaller.setSchemaLocation(schemaLocation);
                        marshaller.marshal(locationSets);
                        return writer.toString();
                    }
                    catch (MarshalException e)
                    {
                        logger
                                .error(
                                        "Failed to add location sets resource to export list due to marshal exception: "
                                                + e.getMessage(), e);
                    }
                    catch (ValidationException e)
                    {
                        logger
                                .error(
                                        "Failed to add location sets resource to export list due to validation exception: "
                                                + e.getMessage(), e);
                    }
                    catch (IOException e)
                    {
                        logger
                                .error(
                                        "Failed to add location sets resource to export list because a Marshaller could not be created: "
                                                + e.getMessage(), e);
                    }
                    catch (DataStoreException e)
                    {
                        logger
                                .error(
                                        "Failed to add location sets resource to export list because of a DataStore exception: "
                                                + e.getMessage(), e);
                    }

                    return null;
                }
            });

            // Set only after the candidate is in the list; if a missing context value threw above,
            // done stays false and a later call can try again.
            done = true;

            // We're done processing this context so return false.
            return false;
        }
        else
        {
            // Also reached when the chain ended with an exception: nothing is added and done is
            // left unchanged.
            return false;
        }
    }

    /**
     * @return the <code>ConfigFile</code> this command saves.
     */
    public ConfigFile getConfigFile()
    {
        return locationSetsConfigFile;
    }
}
