/*
 * Config editor controller for non-interactive script use: commit runs commit_nodialog, and
 * commitWithReview is refused by logging an error and doing nothing else.
 */
package nl.ixvodex.fews.system.plugin.configupdatescript;

import nl.ixvodex.fews.configeditor.export.ExportHandler;
import nl.ixvodex.fews.configeditor.main.ConfigEditorController;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ConfigUpdateScriptController extends ConfigEditorController {
	
	private static final Logger log = Logger.getLogger(ConfigUpdateScriptController.class);
	
	public ConfigUpdateScriptController(DataStore dataStore,
			ExportHandler exportHandler) throws DataStoreException,
			ValidationException {
		super(dataStore, exportHandler);
	}	

	@Override
	public boolean commit() {
		// Any exception is logged with its stack trace and turned into false, so script callers
		// learn of failure from the return value rather than from a thrown exception.
		try {
			return commit_nodialog();
		} catch (Exception e) {
			log.error("ConfigUpdate.CommitError:" + ExceptionUtils.getMessage(e), e); //$NON-NLS-1$
		}
		return false;
	}
	
	@Override
	public void commitWithReview() {
		log.error("ConfigUpdate.NotSupportedError: ConfigUpdateScriptController does not support method 'commitWithReview!"); //$NON-NLS-1$
	}
}
