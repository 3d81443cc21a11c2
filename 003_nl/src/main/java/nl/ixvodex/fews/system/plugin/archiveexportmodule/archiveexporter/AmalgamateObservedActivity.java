/*
 * Runs an amalgamation of observed archive data over a relative period for the configured areas.
 * The period is resolved against the task run's time zero and split into month periods, and every
 * configured area is mapped to that same month array. An ElasticSearch client built from the
 * archive URL supplies observed metadata records through a callback. ArchiveAmalgamate then uses
 * that callback per period and area.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import nl.ixvodex.archive.client.ElasticSearchClient;
import nl.ixvodex.fews.castor.AmalgamateActivityComplexType;
import nl.ixvodex.fews.castor.AmalgamateObservedComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.archiveamalgamate.ArchiveAmalgamate;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ArchiveExportUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.function.BiFunction;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AmalgamateObservedActivity implements ArchiveExporter {
	private static final Logger log = LogManager.getLogger();

	private final AmalgamateObservedComplexType complexType;

	public AmalgamateObservedActivity(AmalgamateObservedComplexType complexType) {
		this.complexType = complexType;

	}

	@Override
	public void exportArchive(final DataStore store, final TaskRunDescriptor taskRunDescriptor,
							  final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble,
							  final ConfigFile taskRunFile) throws Exception {

		// This check comes first, so with no archive configured nothing is built and no client is
		// created.
		if (store.getConfig().getSystemConfig().getArchives().getArchive() == Archive.NONE) {
			log.error(
					"There is no archive configured in the SystemConfigFiles, the amalgamate cannot be started");
			return;
		}

		String archiveFolder = complexType.getGeneral().getArchiveFolder();
		boolean allowMerge = complexType.getGeneral().getAllowMerge();
		ArrayList<String> areaIds = new ArrayList<>();
		AmalgamateActivityComplexType[] amalgamateActivityComplexTypeObs = complexType.getActivities().getAmalgamateObservedData();
		// Area ids are copied in configuration order, and duplicates stay in this list.
		for (AmalgamateActivityComplexType amalgamateObservedData : amalgamateActivityComplexTypeObs)
		{
			areaIds.add(amalgamateObservedData.getAreaId());
		}

		// The relative period from the configuration is made absolute at the task run's time zero.
		Period period = CastorUtils.createRelativePeriodFromCastor(complexType.getGeneral().getRelativePeriod(),
				"relativePeriod", taskRunFile).getPeriod(taskRunDescriptor.getTime0());
		Period[] monthPeriods = ArchiveExportUtils.createMonthPeriods(period);

		ElasticSearchClient client = new ElasticSearchClient(
				store.getConfig().getSystemConfig().getArchives().getArchive().getElasticSearchURL());
		// Each call asks the archive for the observed metadata records of one period and one area.
		// It passes an empty set and null as the remaining arguments.
		BiFunction<Period, String, List> callback = (Period datePeriod, String areaId) ->
				client.getObservedMetaDataRecords(datePeriod, areaId, new HashSet<>(), null);
		ArchiveAmalgamate archiveAmalgamate = new ArchiveAmalgamate();

		Map<String, Period[]> periods = new HashMap<>();
		// Every area shares the same monthPeriods array instance. putIfAbsent keeps a repeated
		// area id as a single map entry.
		for (String areaId : areaIds) {
			periods.putIfAbsent(areaId, monthPeriods);
		}
		// The region's parameters from the task run's run time are passed along with the folder,
		// merge flag and area-to-period map.
		archiveAmalgamate.amalgamate(callback, archiveFolder, allowMerge, periods,
				taskRunDescriptor.getRunTime().getRegionConfig().getParameters());
	}

}
