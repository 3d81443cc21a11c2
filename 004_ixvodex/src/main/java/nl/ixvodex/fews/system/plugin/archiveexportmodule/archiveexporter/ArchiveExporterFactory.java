/*
 * Turns a parsed export archive module configuration into an array of ArchiveExporter objects, one
 * per choice entry and at the same index. Each entry is matched against its possible child
 * elements in a fixed order, and the first one that is non-null chooses the activity class, which
 * receives that child as its configuration. Time series entries are split once more on a nested
 * choice, so time series, simulated, observed and external forecast exports each get their own
 * activity. An entry that matches no case throws, and the exporters built so far are discarded.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import nl.ixvodex.fews.castor.ExportArchiveModuleComplexType;
import nl.ixvodex.fews.castor.ExportArchiveModuleComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.ExportTimeSeriesChoice;
import nl.ixvodex.fews.castor.TimeSeriesChoice;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.archivedatabase.ExportExternalForecastToArchiveDatabaseActivity;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.archivedatabase.ExportObservedToArchiveDatabaseActivity;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.archivedatabase.ExportSimulatedToArchiveDatabaseActivity;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.archivedatabase.OpenArchiveToArchiveDatabaseMigrationPlugin;

public final class ArchiveExporterFactory {

    private ArchiveExporterFactory() {}

    public static ArchiveExporter[] createArchiveExporters(final ExportArchiveModuleComplexType exportArchiveModuleComplexType) {
        // The array length equals the number of configured choices, so a configuration with none
        // yields an empty array without entering the loop.
        final ArchiveExporter[] archiveExporters = new ArchiveExporter[exportArchiveModuleComplexType.getExportArchiveModuleComplexTypeChoiceCount()];

        for (int i = 0; i < archiveExporters.length; i++) {
            final ExportArchiveModuleComplexTypeChoiceItem child =
                    exportArchiveModuleComplexType.getExportArchiveModuleComplexTypeChoice()[i].getExportArchiveModuleComplexTypeChoiceItem();

            if (child.getExportTimeSeriesChoice() != null) {
                final ExportTimeSeriesChoice exportTimeSeries = child.getExportTimeSeriesChoice();
                final TimeSeriesChoice simulated = child.getExportTimeSeriesChoice().getTimeSeriesChoice();

                // A plain time series export is checked before the nested simulated, observed and
                // external forecast variants, so it wins if more than one is set.
                if (exportTimeSeries.getExportTimeSeries() != null) {
                    archiveExporters[i] = new ExportTimeSeriesActivity(exportTimeSeries.getExportTimeSeries());
                } else if (simulated.getExportSimulated() != null) {
                    archiveExporters[i] = new ExportForecastActivity(simulated.getExportSimulated());
                } else if (simulated.getExportObserved() != null) {
                    archiveExporters[i] = new ExportObservedActivity(simulated.getExportObserved());
                } else if (simulated.getExportExternalForecast() != null) {
                    archiveExporters[i] = new ExportExternalForecastActivity(simulated.getExportExternalForecast());
                }
            } else if (child.getExportMessages() != null) {
                archiveExporters[i] = new ExportMessagesActivity(child.getExportMessages());
            } else if (child.getExportRatingCurves() != null) {
                archiveExporters[i] = new ExportRatingCurvesActivity(child.getExportRatingCurves());
            } else if (child.getExportSnapShot() != null) {
                archiveExporters[i] = new ExportSnapShotActivity(child.getExportSnapShot());
            } else if (child.getExportConfig() != null) {
                archiveExporters[i] = new ExportConfigActivity(child.getExportConfig());
            } else if (child.getExportProducts() != null) {
                archiveExporters[i] = new ExportProductsActivity(child.getExportProducts());
            } else if (child.getAmalgamateObserved() != null) {
                archiveExporters[i] = new AmalgamateObservedActivity(child.getAmalgamateObserved());
            } else if (child.getExportExternalHistoricalTimeSeriesToArchiveDatabase() != null){
                archiveExporters[i] = new ExportObservedToArchiveDatabaseActivity(child.getExportExternalHistoricalTimeSeriesToArchiveDatabase());
            } else if (child.getExportSimulatedTimeSeriesToArchiveDatabase() != null){
                archiveExporters[i] = new ExportSimulatedToArchiveDatabaseActivity(child.getExportSimulatedTimeSeriesToArchiveDatabase());
            } else if (child.getExportExternalForecastingTimeSeriesToArchiveDatabase() != null){
                archiveExporters[i] = new ExportExternalForecastToArchiveDatabaseActivity(child.getExportExternalForecastingTimeSeriesToArchiveDatabase());
            } else if (child.getMigrateOpenArchiveToArchiveDatabase() != null) {
                archiveExporters[i] = new OpenArchiveToArchiveDatabaseMigrationPlugin(child.getMigrateOpenArchiveToArchiveDatabase());
            } else {
                // Any entry with none of the known children stops construction with a
                // RuntimeException, so the caller gets either a full array or nothing.
                throw new RuntimeException("this archive export is not supported yet!");
            }
        }

        return archiveExporters;
    }
}
