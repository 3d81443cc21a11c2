/*
 * Exports external forecasting time series to an archive database, as described by the
 * configuration object given to the constructor. exportArchive first turns the general section
 * into settings and uses them to load an exporter plugin. It then handles each configured activity
 * in order, passing that activity's area id and source id to the exporter as the site id and the
 * forecast id. An activity either names time series sets, which are read one parameter at a time
 * as complete forecasts, or gives workflow time series selections, which
 * ExportToArchiveDatabaseUtil resolves. On both paths only series of type EXTERNAL_FORECASTING
 * with a non-null module instance id are inserted.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.archivedatabase;

import nl.ixvodex.fews.castor.ExportExternalForecastingTimeSeriesToArchiveDatabaseComplexType;
import nl.ixvodex.fews.castor.OpenDatabaseForecastExportActivityComplexType;
import nl.ixvodex.fews.castor.OpenDatabaseForecastExportActivityComplexTypeChoice;
import nl.ixvodex.fews.castor.WorkflowTimeSeriesSelectionComplexType;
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
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.ArchiveExporter;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ExportExternalForecastToArchiveDatabaseActivity implements ArchiveExporter {

	/**
	 * Read again on every exportArchive call. It supplies the general section, used once, and the
	 * activity list, which is walked in order.
	 */
	private final ExportExternalForecastingTimeSeriesToArchiveDatabaseComplexType
			exportForecastToOpenDatabaseComplexType;

	public ExportExternalForecastToArchiveDatabaseActivity(
			final ExportExternalForecastingTimeSeriesToArchiveDatabaseComplexType
					exportForecastToOpenDatabaseComplexType) {
		this.exportForecastToOpenDatabaseComplexType = exportForecastToOpenDatabaseComplexType;
	}


	/**
	 * The exporter plugin and the workflow settings are created once per call and shared by every
	 * activity. Any exception from loading, reading or inserting propagates and skips the
	 * remaining activities.
	 */
	@Override
	public void exportArchive(DataStore dataStore, TaskRunDescriptor taskRunDescriptor,
							  ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, final ConfigFile exportedXmlConfigFile)
			throws Exception {

		//Load plugin and run all activities
		final ArchiveDatabaseTimeSeriesExporter archiveDatabaseTimeSeriesExporter =
				ExportToArchiveDatabaseUtil.loadTimeSeriesExporterPlugin(dataStore, taskRunDescriptor,
						ExportToArchiveDatabaseUtil.createGeneralExportToArchiveDatabaseSettings(exportForecastToOpenDatabaseComplexType
								.getGeneral().getGeneralExportToArchiveDatabaseSection(), exportedXmlConfigFile), getClass().getClassLoader());

		final ExportArchiveWorkflowSettings exportArchiveWorkflowSettings = new ExportArchiveWorkflowSettings(
				dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble,
				exportedXmlConfigFile);

		for (OpenDatabaseForecastExportActivityComplexType activity :
				exportForecastToOpenDatabaseComplexType.getActivities()) {

			// Both ids stay fixed for every insert made by this activity, whichever branch below
			// runs.
			final String siteExportId = activity.getAreaId();
			final String exportForecastId = activity.getSourceId();


			// A fresh view is created for each activity, bound to this task run, module instance
			// and ensemble.
			final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);

			final OpenDatabaseForecastExportActivityComplexTypeChoice
					openDatabaseForecastExportActivityComplexTypeChoice = activity.getOpenDatabaseForecastExportActivityComplexTypeChoice();
			// If the choice holds at least one time series set, the sets are used and the workflow
			// selection is not consulted; with an empty set array the else branch runs.
			if (openDatabaseForecastExportActivityComplexTypeChoice.getTimeSeriesSet().length > 0) {

				final TimeSeriesSets timeSeriesSets =
						TimeSeriesSet.createFromCastor(openDatabaseForecastExportActivityComplexTypeChoice.getTimeSeriesSet()
								, taskRunDescriptor, ConfigFile.NONE);

				final Parameters parameters = timeSeriesSets.getParameters();

				// Reads and inserts once per parameter, so each exporter call carries series for a
				// single parameter. For example, sets covering 3 parameters produce 3 insert calls
				// for this activity.
				for (int i = 0; i < parameters.size(); i++) {
					// The headers for this parameter's subsets are copied with
					// READ_COMPLETE_FORECAST mode before reading, and the read uses that mode on
					// the copy.
					final TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesView.createTimeSeriesHeaders(
							timeSeriesSets.createSubSets((Parameter) parameters.get(i))
					).createCopyNewReadWriteMode(TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST));

					// Drops any series that is not an external forecast or that has no module
					// instance id. When nothing matches, the filtered result is still handed to
					// the exporter.
					final TimeSeriesArrays timeSeriesArrays1 = timeSeriesArrays.getByHeaderFilter(timeSeriesHeader -> {
						FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesHeader;
						return fewsTimeSeriesHeader.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING
								&& fewsTimeSeriesHeader.getModuleInstanceId() != null;
					});
					archiveDatabaseTimeSeriesExporter.insertExternalForecastingTimeSeries(timeSeriesArrays1,
							siteExportId, exportForecastId);
				}
			} else {
				WorkflowTimeSeriesSelectionComplexType[] workflowTimeSeriesSelectionComplexTypes = openDatabaseForecastExportActivityComplexTypeChoice
						.getWorkflowTimeSeriesSelection();
				// Only EXTERNAL_FORECASTING is requested. Each TimeSeriesArrays the utility
				// returns through the callback is filtered the same way as in the set branch, then
				// inserted under the same site and forecast ids.
				ExportToArchiveDatabaseUtil.writeToArchiveDatabaseWithWorkflowSelection(new TimeSeriesType[]{TimeSeriesType.EXTERNAL_FORECASTING},
						object -> {
							// The callback parameter is untyped, so it is cast; anything other
							// than TimeSeriesArrays would throw ClassCastException here.
							TimeSeriesArrays timeSeriesArrays = (TimeSeriesArrays) object;
							archiveDatabaseTimeSeriesExporter.insertExternalForecastingTimeSeries(
									timeSeriesArrays.getByHeaderFilter(
											timeSeriesHeader -> {
										FewsTimeSeriesHeader fewsTimeSeriesHeader =
												(FewsTimeSeriesHeader) timeSeriesHeader;
										return fewsTimeSeriesHeader.getTimeSeriesType()
												== TimeSeriesType.EXTERNAL_FORECASTING
												&& fewsTimeSeriesHeader.getModuleInstanceId() != null;
									}),
									siteExportId, exportForecastId);
						}, exportArchiveWorkflowSettings,
						timeSeriesView, workflowTimeSeriesSelectionComplexTypes);
			}

		}
	}
}
