/*
 * Subclass of the config editor controller that commits changes without user interaction. Commit
 * failures are logged and reported as false rather than thrown, and the review-based commit is
 * refused with only a log entry.
 */
package nl.ixvodex.fews.system.plugin.configupdatescript;

import nl.ixvodex.fews.configeditor.export.ExportHandler;
import nl.ixvodex.fews.configeditor.main.ConfigEditorController;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ConfigUpdateScriptController extends ConfigEditorController
{
	private static final Logger log = Logger.getLogger(ConfigUpdateScriptController.class);

	public ConfigUpdateScriptController(DataStore dataStore, ExportHandler exportHandler)
			throws DataStoreException, ValidationException
	{
		super(dataStore, exportHandler);
	}

	@Override
	public boolean commit()
	{
		try
		{
			// Delegates to the dialog-free commit; any Exception it throws is caught below, so
			// callers only ever see a boolean.
			return commit_nodialog();
		}
		catch(Exception e)
		{
			log.error("ConfigUpdate.Error:" + ExceptionUtils.getMessage(e), e);
			return false;
		}
	}

	@Override
	public void commitWithReview()
	{
		// Only logs an error; nothing is committed and no exception reaches the caller.
		log.error("ConfigUpdate.Error: ConfigUpdateScriptController does not support method 'commitWithReview!");
	}
}
