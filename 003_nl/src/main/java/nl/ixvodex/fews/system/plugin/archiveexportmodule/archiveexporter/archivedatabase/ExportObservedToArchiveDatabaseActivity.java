/*
 * Exports external historical (observed) time series to an archive database, as described by the
 * configuration object given to the constructor. exportArchive builds settings from the general
 * section and loads an exporter plugin with them. It then resolves the configured relative period
 * against the task run's time0 and creates one time series view over that period. Each activity,
 * taken in order, is exported under its area id as the station id and its source id as the
 * observed id. Series come either from explicit time series sets, read per parameter, or from
 * workflow selections resolved by ExportToArchiveDatabaseUtil. In both cases only series of type
 * EXTERNAL_HISTORICAL with a non-null module instance id are inserted.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.archivedatabase;

import nl.ixvodex.fews.castor.ExportObservedToArchiveDatabaseComplexType;
import nl.ixvodex.fews.castor.OpenDatabaseObservedExportActivityComplexType;
import nl.ixvodex.fews.castor.OpenDatabaseObservedExportActivityComplexTypeChoice;
import nl.ixvodex.fews.castor.WorkflowTimeSeriesSelectionComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ExportArchiveWorkflowSettings;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseTimeSeriesExporter;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.ArchiveExporter;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ExportObservedToArchiveDatabaseActivity implements ArchiveExporter {

	/**
	 * Read on every exportArchive call. It supplies the general section, including the relative
	 * period, and the list of activities.
	 */
	private final ExportObservedToArchiveDatabaseComplexType
			exportObservedToOpenDatabaseComplexType;

	public ExportObservedToArchiveDatabaseActivity(
			final ExportObservedToArchiveDatabaseComplexType
					exportObservedToOpenDatabaseComplexType) {
		this.exportObservedToOpenDatabaseComplexType = exportObservedToOpenDatabaseComplexType;
	}

	/**
	 * The plugin, the workflow settings and the view are built once and shared by all activities.
	 * Any exception propagates and stops the activities that follow.
	 */
	@Override
	public void exportArchive(DataStore dataStore, TaskRunDescriptor taskRunDescriptor,
							  ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, final ConfigFile exportedXmlConfigFile)
			throws Exception {

		//Load plugin and run all activities
		final ArchiveDatabaseTimeSeriesExporter archiveDatabaseTimeSeriesExporter =
				ExportToArchiveDatabaseUtil.loadTimeSeriesExporterPlugin(dataStore, taskRunDescriptor,
						ExportToArchiveDatabaseUtil.createGeneralExportToArchiveDatabaseSettings(exportObservedToOpenDatabaseComplexType
								.getGeneral().getGeneralExportToArchiveDatabaseSection()
								, exportedXmlConfigFile), getClass().getClassLoader());

		final ExportArchiveWorkflowSettings exportArchiveWorkflowSettings = new ExportArchiveWorkflowSettings(
				dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble,
				exportedXmlConfigFile);

		// The relative period is named "relativePeriod" for the parse, then converted into an
		// absolute period anchored at the task run's time0. Because the view is created before the
		// loop, every activity reads over the same window.
		final TimeSeriesView timeSeriesView =
				ExportToArchiveDatabaseUtil.createTimeSeriesView(dataStore, taskRunDescriptor, CastorUtils.createRelativePeriodFromCastor(exportObservedToOpenDatabaseComplexType.getGeneral()
						.getRelativePeriod(), "relativePeriod", exportedXmlConfigFile)
						.toPeriod(taskRunDescriptor.getTime0()));
		for (OpenDatabaseObservedExportActivityComplexType openDatabaseObservedExportActivityComplexType :
				exportObservedToOpenDatabaseComplexType.getActivities()) {

			// These ids stay the same for every insert of this activity.
			final String stationExportId = openDatabaseObservedExportActivityComplexType.getAreaId();
			final String observedExportId = openDatabaseObservedExportActivityComplexType.getSourceId();

			final OpenDatabaseObservedExportActivityComplexTypeChoice
					openDatabaseObservedExportActivityComplexTypeChoice =
					openDatabaseObservedExportActivityComplexType.getOpenDatabaseObservedExportActivityComplexTypeChoice();
			// A non-empty set array selects the explicit-set path. Otherwise the workflow
			// selection is used.
			if (openDatabaseObservedExportActivityComplexTypeChoice.getTimeSeriesSet().length > 0) {

				final TimeSeriesSets timeSeriesSets =
						TimeSeriesSet.createFromCastor(openDatabaseObservedExportActivityComplexTypeChoice.getTimeSeriesSet()
								, taskRunDescriptor, ConfigFile.NONE);

				final Parameters parameters = timeSeriesSets.getParameters();

				// One read and one insert per parameter; for example, sets covering 2 parameters
				// give 2 insert calls.
				for (int i = 0; i < parameters.size(); i++) {
					// Reads the subsets for this parameter directly, with no read-mode copy, over
					// the view's period.
					final TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesSets.createSubSets((Parameter) parameters.get(i)));
					// Keeps only external historical series that have a module instance id. The
					// result may be empty and is still passed to the exporter.
					final TimeSeriesArrays timeSeriesArrays1 = timeSeriesArrays
							.getByHeaderFilter(timeSeriesHeader -> {
								FewsTimeSeriesHeader fewsTimeSeriesHeader =
										(FewsTimeSeriesHeader) timeSeriesHeader;
								return fewsTimeSeriesHeader.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL
										&& fewsTimeSeriesHeader.getModuleInstanceId() != null;
							});
					archiveDatabaseTimeSeriesExporter.insertExternalHistoricalTimeSeries(timeSeriesArrays1, stationExportId, observedExportId);
				}
			} else {

				WorkflowTimeSeriesSelectionComplexType[] workflowTimeSeriesSelectionComplexTypes =
						openDatabaseObservedExportActivityComplexTypeChoice.getWorkflowTimeSeriesSelection();
				// Requests only EXTERNAL_HISTORICAL. The callback casts each returned object to
				// TimeSeriesArrays, which throws ClassCastException for any other type, then
				// filters and inserts it like the set branch.
				ExportToArchiveDatabaseUtil.writeToArchiveDatabaseWithWorkflowSelection(new TimeSeriesType[]{TimeSeriesType.EXTERNAL_HISTORICAL},
						object -> {
							TimeSeriesArrays timeSeriesArrays = (TimeSeriesArrays) object;
							archiveDatabaseTimeSeriesExporter.insertExternalHistoricalTimeSeries(
									timeSeriesArrays.getByHeaderFilter(
											timeSeriesHeader -> {
										FewsTimeSeriesHeader fewsTimeSeriesHeader =
												(FewsTimeSeriesHeader) timeSeriesHeader;
										return fewsTimeSeriesHeader.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL
												&& fewsTimeSeriesHeader.getModuleInstanceId() != null;
									}),
									stationExportId, observedExportId);
						}, exportArchiveWorkflowSettings,
						timeSeriesView, workflowTimeSeriesSelectionComplexTypes);

			}
		}
	}
}
