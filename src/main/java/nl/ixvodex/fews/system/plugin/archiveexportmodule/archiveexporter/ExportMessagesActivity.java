/*
 * Exports forecaster notes and log messages from the local store to the archive, one export per
 * day of a relative period. exportArchive builds the daily periods and archives forecaster notes
 * before log messages. Each part is skipped when its activity is not configured. Both parts read
 * log entries through a LogEntriesTable over a local SQL data source that is closed when its try
 * block ends.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.fews.castor.ExportMessagesComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ArchiveExportUtils;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.GeneralArchiveSettings;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.messages.ExportLogMessagesActivities;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.messages.ForecasterNotesWriter;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

public class ExportMessagesActivity implements ArchiveExporter {

	private ExportMessagesComplexType complexType;

	public ExportMessagesActivity(ExportMessagesComplexType complexType) {
		this.complexType = complexType;
	}

	@Override public void exportArchive(DataStore dataStore
		, TaskRunDescriptor taskRunDescriptor
		, ModuleInstanceDescriptor moduleInstanceDescriptor
		, Ensemble ensemble
		, ConfigFile configFile) throws Exception {

		// Without a configured relative period, and as the default passed to the conversion, the
		// period runs from minus one day (the maximum step length of the DAY time step) to zero.
		final RelativePeriod relativePeriod = complexType.getGeneral().getRelativePeriod() != null
			? CastorUtils.createRelativePeriodFromCastor(complexType.getGeneral().getRelativePeriod(), "forecastSearchPeriod", new RelativePeriod(-1L * SimpleEquidistantTimeStep.DAY.getMaximumStepMillis(), 0L), configFile)
			: (new RelativePeriod(-1L * SimpleEquidistantTimeStep.DAY.getMaximumStepMillis(), 0L));

		final Period[] periods = ArchiveExportUtils.createDailyExportPeriod(
			taskRunDescriptor
			, relativePeriod);

		// Notes are archived before logs, so an exception in the notes part also stops the logs
		// part.
		archiveForecasterNotes(dataStore, periods
			, GeneralArchiveSettings.createFromCastor(complexType.getGeneral(), taskRunDescriptor.getRunTime()));
		archiveLogs(dataStore, periods);
	}



	private void archiveLogs(DataStore dataStore,  Period[] periods) throws Exception {
		if(complexType.getActivities().getLogMessagesExportActivities() == null) {
			return;
		}

		// The log entries table reads the local store through an SQL data source of its own, open for all periods.
		try (nl.ixvodex.sql.ExtendedDataSource dataSource = dataStore.createLocalSqlDataSource()) {
			LogEntriesTable logEntriesTable = new LogEntriesTable(dataSource);

			String archiveFolder = complexType.getGeneral().getSharedGeneralSettingsGroup().getArchiveFolder();
			File archiveFolderFile = new File(archiveFolder);

			// Area ids come from a second ForecasterNotesWriter built from the forecaster notes
			// config, or are an empty array when that activity is absent.
			ExportLogMessagesActivities exportLogMessagesActivities = ExportLogMessagesActivities.createFromCastor(complexType
				.getActivities().getLogMessagesExportActivities(), logEntriesTable, archiveFolderFile, complexType.getActivities().getForecasterNotesExportActivities() == null
				? new String[0] : ForecasterNotesWriter.createFromCastor(complexType.getActivities().getForecasterNotesExportActivities()).getAreaIds());
			for (Period period : periods) {
				exportLogMessagesActivities.exportLogMessages(period);
			}
		}
	}


	private void archiveForecasterNotes(DataStore dataStore, Period[] periods, GeneralArchiveSettings generalArchiveSettings) throws Exception {

		// Without a forecaster notes activity, nothing is read or written.
		if(complexType.getActivities().getForecasterNotesExportActivities() != null) {
			ForecasterNotesWriter forecasterNotesWriter = ForecasterNotesWriter.createFromCastor(complexType
				.getActivities().getForecasterNotesExportActivities());

			for (Period period : periods) {
				archivePeriod(forecasterNotesWriter, dataStore, generalArchiveSettings, period);
			}
		}
	}





	/**
	 * Opens a fresh data source for each period and closes it before writing. An empty note map
	 * means nothing is written for that period.
	 */
	private static void archivePeriod(ForecasterNotesWriter forecasterNotesWriter, DataStore dataStore, GeneralArchiveSettings generalArchiveSettings, Period period) throws Exception {
		final Map<String, ArrayList<LogEntry>> sortedForecasterNotes;
		try (nl.ixvodex.sql.ExtendedDataSource dataSource = dataStore.createLocalSqlDataSource()) {
			sortedForecasterNotes = new LogEntriesTable(dataSource).getSortedForecasterNotes(forecasterNotesWriter.getAreaIds(), period);
		}

		if (sortedForecasterNotes.isEmpty()) {
			return;
		}

		forecasterNotesWriter.write(sortedForecasterNotes
			, generalArchiveSettings.getArchiveFolder(), period, generalArchiveSettings);
	}

}
