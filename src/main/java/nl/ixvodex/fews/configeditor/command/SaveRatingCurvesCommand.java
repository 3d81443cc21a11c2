/*
 * Adds a rating-curves save step to a commons-chain chain. When executed, it first runs its two
 * check commands taken from the catalog. Afterwards, in the filter's postprocess call, it adds the
 * rating-curves bean from the context to the context's export-candidate list. The candidate is not
 * marshalled until its text is requested, and it takes its schema location from the config file's
 * current text. Only the first postprocess on this instance that sees no exception adds a
 * candidate.
 */
package nl.ixvodex.fews.configeditor.command;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import nl.ixvodex.fews.castor.RatingCurvesComplexType;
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
 * Final command in a chain that saves the rating curves.
 *
 */
public class SaveRatingCurvesCommand extends ChainBase implements Filter, SaveCommandMetaData {
	private static final Logger log = Logger.getLogger(SaveRatingCurvesCommand.class);

	/**
	 * The file being saved; it becomes the export candidate's target and supplies the schema
	 * location used when marshalling.
	 */
	private ConfigFile ratingCurvesConfigFile;

	/**
	 * Flag to make sure we only save the ratingCurves once.
	 */
	private boolean done = false;

	/**
	 * Constructor.
	 * @param ratingCurvesConfigFile to save
	 */
	public SaveRatingCurvesCommand(ConfigFile ratingCurvesConfigFile, Catalog catalog) {
		this.ratingCurvesConfigFile = ratingCurvesConfigFile;

		// add the check commands from the catalog
		Command checkRatingCurvesCommand = catalog.getCommand(CheckRatingCurvesCommand.class.toString());
		// Commands are looked up by the class's toString() form, so the check must be registered
		// under exactly that string, or construction fails here.
		if (checkRatingCurvesCommand == null) throw new IllegalStateException("CheckRatingCurvesCommand not available in Command Catalog");
		// Child commands run in the order added: the rating-curves check, then the
		// export-candidates check.
		super.addCommand(checkRatingCurvesCommand);

		Command checkExportCandidatesCommand = catalog.getCommand(CheckExportCandidatesCommand.class.toString());
		if (checkExportCandidatesCommand == null) throw new IllegalStateException("CheckExportCandidatesCommand not available in Command Catalog");
		super.addCommand(checkExportCandidatesCommand);
	}

	/**
	 * Commit the ratingCurves in the context.
	 * 
	 * @param context in which we should have a {@link RatingCurvesComplexType} and a list of {@link ExportCandidate}s.
	 * @param exception to check if a failure has occurred so this action can be canceled.
	 * @return always false.
	 */
	public boolean postprocess(Context context, Exception exception) {
		// Skipped when the chain reported an exception or a candidate was already added, so a
		// failed run queues nothing and repeated calls add no duplicates.
		if (!done && exception == null) {
			// get rating curves bean
			RatingCurvesComplexType ratingCurves = (RatingCurvesComplexType)context.get(RatingCurvesComplexType.class);
			// A missing bean or list means the context was not prepared, and this throws rather
			// than silently skipping the save.
			if (ratingCurves == null) throw new IllegalStateException("Context should contain RatingCurvesComplexType.");

			// add to export candidates list
			List<ExportCandidate> candidates = (List<ExportCandidate>)context.get(ExportCandidate.class);
			if (candidates == null) throw new IllegalStateException("Context should contain List<ExportCandidate>.");
			if (log.isDebugEnabled()) log.debug("Adding rating curves configuration to import candidate list.");
			// The anonymous candidate keeps a reference to the bean and marshals it only when its
			// text is read, so changes made to the bean before then are included.
			candidates.add(new ExportCandidate(ratingCurvesConfigFile) {
				/**
				 * @return bytes
				 */
				@Override
				public byte[] getBinaryContent() {
					// Only a text form exists for this candidate, so no binary form is offered.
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
						marshaller.setRootElement("ratingCurves");
						// Reading the config file text can throw DataStoreException, which is
						// handled below together with the marshalling errors.
						String schemaLocation = XmlUtils.getSchemaLocationString(SaveRatingCurvesCommand.this.ratingCurvesConfigFile.getText());
						marshaller.setSchemaLocation(schemaLocation);
						marshaller.marshal(ratingCurves);
						return writer.toString();
					} catch (MarshalException e) {
						SaveRatingCurvesCommand.log.error("Failed to add ratingCurves resource to export list due to marshal exception: " + ExceptionUtils.getMessage(e), e);
					} catch (ValidationException e) {
						SaveRatingCurvesCommand.log.error("Failed to add ratingCurves resource to export list due to validation exception: " + ExceptionUtils.getMessage(e), e);
					} catch (IOException e) {
						SaveRatingCurvesCommand.log.error("Failed to add ratingCurves resource to export list because a Marshaller could not be created: " + ExceptionUtils.getMessage(e), e);
					} catch (DataStoreException e) {
						SaveRatingCurvesCommand.log.error("Failed to add ratingCurves resource to export list because of a DataStore exception: " + ExceptionUtils.getMessage(e), e);
					}
					// Reached only after one of the errors above has been logged; callers receive
					// null as the text instead of an exception.
					return null;
				}
			});
			done = true;
			// Returning false leaves any exception unhandled, so the enclosing chain will still
			// rethrow it.
			return false;
		} else {
			return false;
		}
	}

	@Override
	public ConfigFile getConfigFile() {
		return ratingCurvesConfigFile;
	}

}
