package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesHeaderFactory;

public class ExportRatingCurvesActivity implements ArchiveExporter {

	@Override public void exportArchive(DataStore dataStore
		, TaskRunDescriptor taskRunDescriptor
		, ModuleInstanceDescriptor moduleInstanceDescriptor
		, Ensemble ensemble
		, ConfigFile configFile) throws Exception {

		// With a relative period, the view is limited to series whose blobs were saved locally
		// within that period. Without one, the view period is overruled to any time.
		if (relativePeriod != RelativePeriod.ANY_TIME) {
			RowIdSet localModificationPeriodSavedRowIds = dataStore.getRuns()
				.getTimeSeriesBlobs()
				.getLocalModificationPeriodSavedRowIds(period);
			timeSeriesView.setHeaderFactoryFilter(new TimeSeriesHeaderFactory.FactoryFilter(localModificationPeriodSavedRowIds
				, true));
		}
	}
}
