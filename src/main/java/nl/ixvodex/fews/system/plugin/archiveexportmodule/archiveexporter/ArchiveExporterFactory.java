/*
 * Turns the unmarshalled export-module configuration into an array of exporters, one per
 * configured choice and in the same order. Each choice item is tested against the supported export
 * kinds in a fixed order, and the first element that is set decides the exporter type. An
 * unrecognised kind throws, so no array is returned at all.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import nl.ixvodex.fews.castor.ExportArchiveModuleComplexType;
import nl.ixvodex.fews.castor.ExportArchiveModuleComplexTypeChoiceItem;

public final class ArchiveExporterFactory {

	/**
	 * Not instantiable; only the static factory method is used.
	 */
	private ArchiveExporterFactory() {
	}

	public static ArchiveExporter[] createArchiveExporters(final ExportArchiveModuleComplexType exporterconfigObj) {

		// The array length equals the number of choices, so an empty configuration yields an empty
		// array.
		final ArchiveExporter[] exporters =
				new ArchiveExporter[exporterconfigObj.getExportArchiveModuleComplexTypeChoiceCount()];
		for (int i = 0; i < exporters.length; i++) {
			// Each position reads its own choice item from the configuration array by the same
			// index.
			final ExportArchiveModuleComplexTypeChoiceItem exportArchiveModuleComplexTypeChoiceItem =
					exporterconfigObj.getExportArchiveModuleComplexTypeChoice()[i]
							.getExportArchiveModuleComplexTypeChoiceItem();
			// Only the observed, external forecast, simulated, messages, rating curves, config, snapshot, products and amalgamate exports are supported;
			// any other kind of export fails.
			if (exportArchiveModuleComplexTypeChoiceItem.getExportObserved() != null) {
				// Earlier checks take precedence. An item with several elements set gets only the
				// exporter for the first one in this chain.
				exporters[i] = new ExportObservedActivity(exportArchiveModuleComplexTypeChoiceItem.getExportObserved());
			} else if (exportArchiveModuleComplexTypeChoiceItem.getExportExternalForecast() != null) {
				exporters[i] = new ExportExternalForecastActivity(exportArchiveModuleComplexTypeChoiceItem.getExportExternalForecast());
			} else if (exportArchiveModuleComplexTypeChoiceItem.getExportSimulated() != null) {
				exporters[i] = new ExportForecastActivity(exportArchiveModuleComplexTypeChoiceItem.getExportSimulated());
			} else if (exportArchiveModuleComplexTypeChoiceItem.getExportMessages() != null) {
				exporters[i] = new ExportMessagesActivity(exportArchiveModuleComplexTypeChoiceItem.getExportMessages());
			} else if (exportArchiveModuleComplexTypeChoiceItem.getExportRatingCurves() != null) {
				exporters[i] =
						new ExportRatingCurvesActivity(exportArchiveModuleComplexTypeChoiceItem.getExportRatingCurves());
			} else if (exportArchiveModuleComplexTypeChoiceItem.getExportConfig() != null) {
				exporters[i] = new ExportConfigActivity(exportArchiveModuleComplexTypeChoiceItem.getExportConfig());
			} else if (exportArchiveModuleComplexTypeChoiceItem.getExportSnapShot() != null) {
				exporters[i] =
						new ExportSnapShotActivity(exportArchiveModuleComplexTypeChoiceItem.getExportSnapShot());
			} else if (exportArchiveModuleComplexTypeChoiceItem.getExportProducts() != null) {
				exporters[i] = new ExportProductsActivity(exportArchiveModuleComplexTypeChoiceItem.getExportProducts());
			} else if (exportArchiveModuleComplexTypeChoiceItem.getAmalgamateObserved() != null) {
				// The amalgamate exporter keeps the complex type and reads its settings only when
				// the export runs.
				exporters[i] =
						new AmalgamateObservedActivity(exportArchiveModuleComplexTypeChoiceItem.getAmalgamateObserved());
			} else {
				throw new RuntimeException("this archive export is not supported yet!");
			}
		}
		// Every slot is filled here, because any unmatched item has already thrown.
		return exporters;
	}
}
