/*
 * Adds a validation-rule-sets save step to a commons-chain chain. On execution it runs the
 * rule-sets check and then the export-candidates check, both fetched from the catalog. After the
 * enclosing chain finishes, postprocess takes the rule-sets bean and the export-candidate list
 * from the context and appends one candidate for the config file. Marshalling to XML happens only
 * when that candidate's text is asked for. The done field stops the same instance from appending a
 * second candidate, and because the rule-set commands fetch this save step from the catalog, they
 * can share one instance.
 */
package nl.ixvodex.fews.configeditor.command;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import nl.ixvodex.fews.castor.ValidationRuleSetsComplexType;
import nl.ixvodex.fews.configeditor.chain.SaveCommandMetaData;
import nl.ixvodex.fews.configeditor.export.ExportCandidate;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.ExceptionUtils;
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
 * Final command in a chain that saves the ValidationRuleSets.
 *
 */
public class SaveValidationRuleSetsCommand extends ChainBase implements Filter, SaveCommandMetaData {
	private static final Logger log = Logger.getLogger(SaveValidationRuleSetsCommand.class);

	/**
	 * Target of the save; it is handed to the export candidate and read again for the schema
	 * location at marshal time.
	 */
	private ConfigFile validationRuleSetsConfigFile;

	/**
	 * Flag to make sure we only save the validationRuleSets once.
	 */
	private boolean done = false;

	/**
     * Constructor.
	 * @param validationRuleSetsConfigFile to save
     */
    public SaveValidationRuleSetsCommand(ConfigFile validationRuleSetsConfigFile, Catalog catalog) {
		this.validationRuleSetsConfigFile = validationRuleSetsConfigFile;

		// add the check commands from the catalog
		Command checkValidationRuleSetsCommand = catalog.getCommand(CheckValidationRuleSetsCommand.class.toString());
		// The catalog key is the Class.toString() string, so registration must use that same form;
		// an absent command aborts construction with IllegalStateException.
		if (checkValidationRuleSetsCommand == null) throw new IllegalStateException("CheckValidationRuleSetsCommand not available in Command Catalog");
		// Adding the command here makes the rule-set check run before the export-candidates check
		// added next.
		super.addCommand(checkValidationRuleSetsCommand);

		Command checkExportCandidatesCommand = catalog.getCommand(CheckExportCandidatesCommand.class.toString());
		if (checkExportCandidatesCommand == null) throw new IllegalStateException("CheckExportCandidatesCommand not available in Command Catalog");
		super.addCommand(checkExportCandidatesCommand);
    }

	/**
	 * Commit the validationRuleSets in the context.
	 * 
     * @param context in which we should have a {@link ValidationRuleSetsComplexType} and a list of {@link ExportCandidate}s.
     * @param exception to check if a failure has occurred so this action can be canceled.
     * @return always false.
     */
    public boolean postprocess(Context context, Exception exception) {
		// Nothing is queued if an earlier command in the chain failed, or if this instance already
		// queued its candidate.
		if (!done && exception == null) {
			// get validation rule sets bean
			ValidationRuleSetsComplexType validationRuleSets = (ValidationRuleSetsComplexType)context.get(ValidationRuleSetsComplexType.class);
			// Both lookups use class objects as context keys, so the commands that fill the
			// context must store the bean and the list under those same keys.
			if (validationRuleSets == null) throw new IllegalStateException("Context should contain ValidationRuleSetsComplexType.");

			// add to export candidates list
			List<ExportCandidate> candidates = (List<ExportCandidate>)context.get(ExportCandidate.class);
			if (candidates == null) throw new IllegalStateException("Context should contain List<ExportCandidate>.");
			if (log.isDebugEnabled()) log.debug("Adding validation rule sets configuration to import candidate list.");
			// The bean is captured by reference rather than serialized now, so the XML reflects
			// its state at the moment getTextContent is called.
			candidates.add(new ExportCandidate(validationRuleSetsConfigFile) {
				/**
				 * @return bytes
				 */
				@Override
				public byte[] getBinaryContent() {
					// The rule sets exist only as XML text, so there is no binary content.
					return null;
				}

				/**
				 * @return text
				 */
				@Override
				public String getTextContent() {
					StringWriter writer = new StringWriter();
					try {
						Marshaller marshaller = new Marshaller(writer);
						// The root element name must be set explicitly for the marshalled XML to
						// start with validationRuleSets.
						marshaller.setRootElement("validationRuleSets");
						// The existing file's schema location is reused so the written XML points
						// to the same schema; getText may throw DataStoreException.
						String schemaLocation = XmlUtils.getSchemaLocationString(SaveValidationRuleSetsCommand.this.validationRuleSetsConfigFile.getText());
						marshaller.setSchemaLocation(schemaLocation);
						marshaller.marshal(validationRuleSets);
						return writer.toString();
					} catch (MarshalException e) {
						SaveValidationRuleSetsCommand.log.error("Failed to add validationRuleSets resource to export list due to marshal exception: " + ExceptionUtils.getMessage(e), e);
					} catch (ValidationException e) {
						SaveValidationRuleSetsCommand.log.error("Failed to add validationRuleSets resource to export list due to validation exception: " + ExceptionUtils.getMessage(e), e);
					} catch (IOException e) {
						SaveValidationRuleSetsCommand.log.error("Failed to add validationRuleSets resource to export list because a Marshaller could not be created: " + ExceptionUtils.getMessage(e), e);
					} catch (DataStoreException e) {
						SaveValidationRuleSetsCommand.log.error("Failed to add validationRuleSets resource to export list because of a DataStore exception: " + ExceptionUtils.getMessage(e), e);
					}
					// Each caught error is logged and ends here, so a failed marshal shows up as
					// null text rather than a thrown exception.
					return null;
				}
			});
			// Once set, done is not cleared anywhere in this class, so any later postprocess call
			// on this instance takes the else branch.
			done = true;
			return false;
		} else {
			return false;
		}
	}

	@Override
	public ConfigFile getConfigFile() {
		// Part of SaveCommandMetaData; it reports which config file this save step writes.
		return validationRuleSetsConfigFile;
	}

}
