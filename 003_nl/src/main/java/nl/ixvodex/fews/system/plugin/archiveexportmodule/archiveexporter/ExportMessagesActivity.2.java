package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import java.io.File;

import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.messages.ExportLogMessagesActivities;
import nl.ixvodex.util.Period;

public class ExportMessagesActivity implements ArchiveExporter {

	/**
	 * Returns without touching the data source when no log message activities are configured.
	 */
	private void archiveLogs(DataStore dataStore,  Period[] periods) {
		if(complexType.getActivities().getLogMessagesExportActivities() == null) {
			return;
		}

		LogEntriesTable logEntriesTable = new LogEntriesTable(dataStore.getDataSource());

		// Logs go to the archive folder of the shared general settings group. Notes use the folder
		// held by GeneralArchiveSettings.
		String archiveFolder = complexType.getGeneral().getSharedGeneralSettingsGroup().getArchiveFolder();
		File archiveFolderFile = new File(archiveFolder);

		ExportLogMessagesActivities exportLogMessagesActivities = ExportLogMessagesActivities.createFromCastor(complexType
			.getActivities().getLogMessagesExportActivities(), logEntriesTable, archiveFolderFile);
		// One LogEntriesTable and one activities object serve all periods.
		for (Period period : periods) {
			exportLogMessagesActivities.exportLogMessages(period);
		}
	}


}
