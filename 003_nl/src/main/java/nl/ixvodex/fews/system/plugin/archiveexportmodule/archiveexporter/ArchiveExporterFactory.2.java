/*
 * Fills one exporter slot per configured export choice, picking the exporter type from whichever
 * choice element is set. Legacy exportTimeSeriesChoice entries prefer the generic exportTimeSeries
 * element. Failing that, they fall back to the simulated, observed and external forecast elements,
 * in that order. Other entries map to the snapshot exporter, the three archive-database exporters
 * or the open-archive migration plugin.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import nl.ixvodex.fews.castor.ExportTimeSeriesChoice;
import nl.ixvodex.fews.castor.TimeSeriesChoice;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.archivedatabase.ExportExternalForecastToArchiveDatabaseActivity;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.archivedatabase.ExportObservedToArchiveDatabaseActivity;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.archivedatabase.ExportSimulatedToArchiveDatabaseActivity;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.archivedatabase.OpenArchiveToArchiveDatabaseMigrationPlugin;

public final class ArchiveExporterFactory {

	public static ArchiveExporter[] createArchiveExporters(final ExportArchiveModuleComplexType exporterconfigObj) {
		// Slot i is filled from the choice item for the same position. When no branch matches, the
		// slot is not assigned.
		for (int i = 0; i < exporters.length; i++) {
			// This legacy branch is tested before every other element, so it wins whenever it is
			// set.
			if (exportArchiveModuleComplexTypeChoiceItem.getExportTimeSeriesChoice() != null) {
				// this is the old choice it is replaced by the more generic exportTimeSeries method
				final ExportTimeSeriesChoice exportTimeSeriesChoice =
						exportArchiveModuleComplexTypeChoiceItem.getExportTimeSeriesChoice();
				// The nested choice is read up front, but it is used only when exportTimeSeries is
				// absent.
				final TimeSeriesChoice timeSeriesChoice =
						exportArchiveModuleComplexTypeChoiceItem.getExportTimeSeriesChoice().getTimeSeriesChoice();
				// Branch order sets precedence. If exportTimeSeries and exportSimulated are both
				// set, only ExportTimeSeriesActivity is created.
				if (exportTimeSeriesChoice.getExportTimeSeries() != null)   //first check if exportTimeSeries is defined
				{
					exporters[i] = new ExportTimeSeriesActivity(exportTimeSeriesChoice.getExportTimeSeries());
				} else if (timeSeriesChoice.getExportSimulated() != null)   //else check on old methodes
				{
					exporters[i] = new ExportForecastActivity(timeSeriesChoice.getExportSimulated());
				} else if (timeSeriesChoice.getExportObserved() != null) {
					exporters[i] = new ExportObservedActivity(timeSeriesChoice.getExportObserved());
				} else if (timeSeriesChoice.getExportExternalForecast() != null) {
					exporters[i] = new ExportExternalForecastActivity(timeSeriesChoice.getExportExternalForecast());
				}
			} else if (exportArchiveModuleComplexTypeChoiceItem.getExportSnapShot() != null) {
				exporters[i] =
						new ExportSnapShotActivity(exportArchiveModuleComplexTypeChoiceItem.getExportSnapShot());
			} else if (exportArchiveModuleComplexTypeChoiceItem
					.getExportExternalHistoricalTimeSeriesToArchiveDatabase() != null) {
				exporters[i] = new ExportObservedToArchiveDatabaseActivity(
						exportArchiveModuleComplexTypeChoiceItem.getExportExternalHistoricalTimeSeriesToArchiveDatabase());
			} else if (exportArchiveModuleComplexTypeChoiceItem.getExportSimulatedTimeSeriesToArchiveDatabase() !=
					   null) {
				exporters[i] = new ExportSimulatedToArchiveDatabaseActivity(
						exportArchiveModuleComplexTypeChoiceItem.getExportSimulatedTimeSeriesToArchiveDatabase());
			} else if (exportArchiveModuleComplexTypeChoiceItem
					.getExportExternalForecastingTimeSeriesToArchiveDatabase() != null) {
				exporters[i] = new ExportExternalForecastToArchiveDatabaseActivity(
						exportArchiveModuleComplexTypeChoiceItem.getExportExternalForecastingTimeSeriesToArchiveDatabase());
			} else if (exportArchiveModuleComplexTypeChoiceItem.getMigrateOpenArchiveToArchiveDatabase() != null) {
				exporters[i] = new OpenArchiveToArchiveDatabaseMigrationPlugin(
						exportArchiveModuleComplexTypeChoiceItem.getMigrateOpenArchiveToArchiveDatabase());
			}
		}
	}
}
