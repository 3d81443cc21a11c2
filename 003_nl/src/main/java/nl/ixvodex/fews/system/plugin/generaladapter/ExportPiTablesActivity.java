/*
 * Exports PI tables for the configured time series sets to one file. Per location, it keeps only
 * the last table at or before the run's effective T0. The constructor builds those sets: each
 * configured set is narrowed by the task's location selection and then by its location
 * constraints, and all sets are combined. run() reads with the view period reaching back without
 * limit to the run end and trims every location's series. If any location lacks a table, it
 * re-reads using the period first returned and trims again with warnings, then serializes the
 * result in the adapter's PI version.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import nl.ixvodex.fews.castor.ExportPiTablesActivityComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType;
import nl.ixvodex.fews.pi.PiTableSerializer;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.ConstraintUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportPiTablesActivity extends ExportActivity implements TimeSeriesSetsProvider {
	private static final Logger log = LogManager.getLogger();

	private final PiVersion piVersion;
	/**
	 * Built from the adapter's PI version and used as the serializer when run() writes the file.
	 */
	private final PiTableSerializer piTableSerializer;
	private final String exportFileName;
	/**
	 * Combined subsets from every configured set, also returned through getTimeSeriesSets.
	 */
	private final TimeSeriesSets timeSeriesSets;

	public ExportPiTablesActivity(final ExportPiTablesActivityComplexType activityConfig, final GeneralAdapter generalAdapter)
			throws Exception {
		super(activityConfig.getDescription(), generalAdapter);

		exportFileName = activityConfig.getExportFile();
		TaskProperties properties = generalAdapter.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties();
		TimeSeriesSetsWithConstraintsComplexType[] subSetCastorObjects = activityConfig.getTimeSeriesSets();
		TimeSeriesSets[] timeSeriesSetsArray = new TimeSeriesSets[subSetCastorObjects.length];
		RegionConfig regionConfig = generalAdapter.getRegionConfig();
		AttributeDefs attributeDefs = regionConfig.getAttributeDefs();
		RegionLocations allValidLocations = regionConfig.getLocations();
		// A single map is passed to createSubSets for every configured set, so all subsets share
		// it.
		HashMap filteredExternalLocationIds2ExternalLocationIds = new HashMap<>();
		for (int i = 0; i < subSetCastorObjects.length; i++){
			TimeSeriesSets timesSeriesSets = TimeSeriesSet.createFromCastor(subSetCastorObjects[i].getTimeSeriesSet(), generalAdapter.getTaskRunDescriptor(), getGeneralAdapter().getConfigFile());
			// Location constraints are built against all valid region locations.
			Constraint intersectionOfLocationConstraintWithAllValidLocations = ConstraintUtils.createAllValidConstraintFromCastor(attributeDefs, allValidLocations.getRelations(), subSetCastorObjects[i].getLocationConstraints(), generalAdapter.getConfigFile().getBareName(), RegionConfigType.LOCATION_SETS, ConfigFile.NONE);
			TimeSeriesSets filteredTimeSeriesSets;
			// The task properties' location selection filters the series before the constraint
			// subset is taken.
			filteredTimeSeriesSets = GeneralAdapterUtils.filterTaskPropertiesLocationSelection(false, properties, timesSeriesSets, generalAdapter.getTaskRunDescriptor().getTime0(), allValidLocations);
			timeSeriesSetsArray[i] = filteredTimeSeriesSets.createSubSets(intersectionOfLocationConstraintWithAllValidLocations, filteredExternalLocationIds2ExternalLocationIds);
		}
		timeSeriesSets = new TimeSeriesSets(timeSeriesSetsArray);
		// At most one error is logged, however many sets configure a relative view period.
		for (int i = 0, n = timeSeriesSets.size(); i < n; i++)
			if (timeSeriesSets.get(i).getRelativeViewPeriod() != RelativePeriod.NEVER) {
				log.error("Config.Error: Don't configure a period in the time series for exporting. " +
						"The last available pi table before or at the time 0 is exported");
				break;
			}

		piVersion = generalAdapter.getPiVersion();
		piTableSerializer = new PiTableSerializer(piVersion);
	}

	@Override
	public void run() throws Exception {
		final GeneralAdapter adapter = getGeneralAdapter();
		final File exportFile = getExportFile();
		adapter.ensureDirExists(exportFile.getParentFile());

		final TaskRunDescriptor taskRunDescriptor = adapter.getTaskRunDescriptor();
		final long t0 = taskRunDescriptor.getTime0();
		final TimeSeriesView dataStoreView = adapter.getDataStore().createTimeSeriesView(adapter.getTaskRunDescriptor(), t0);
		Period viewPeriod = adapter.getRunPeriod();
		// Without a run period the view is the single instant T0.
		if (viewPeriod == null) viewPeriod = Period.create(t0);
		log.debug("Exporting PiTables for run period %s", viewPeriod);
		dataStoreView.setOverrulingViewPeriod(viewPeriod);
		dataStoreView.setExtendIrregularTimeStepPeriod(true);
		// The maximum view period starts at Long.MIN_VALUE, so tables from long before the run
		// period can still be read, up to the run end.
		dataStoreView.setMaximumViewPeriod(Period.create(Long.MIN_VALUE, viewPeriod.getEndTime()));
		dataStoreView.setOverruleViewPeriodAlways(true);

		final FewsTimeSeriesHeaders piTableHeaders = dataStoreView.createTimeSeriesHeaders(timeSeriesSets);
		TimeSeriesArrays piTables = dataStoreView.read(piTableHeaders);
		// Period of the tables actually read; the second read uses it as the overruling view
		// period.
		Period initialViewPeriod = piTables.getPeriod();
		long firstT0 = getRunT0(adapter);

		//Reduce pi tables to only contain the last pi table before or at the first runT0
		boolean foundAllPiTables = true;
		final Locations allLocations = piTableHeaders.getLocations();
		// The non-short-circuit &= still trims every location after one has failed.
		for (int i = 0, n = allLocations.size(); i < n; i++)
			foundAllPiTables &= truncatePeriodForLocation(allLocations.get(i), piTables, firstT0, false);
		// On the retry pass, locations still without a table are cleared and logged as warnings.
		if (!foundAllPiTables) {
			dataStoreView.setOverrulingViewPeriod(initialViewPeriod);
			piTables = dataStoreView.read(piTableHeaders);
			for (int i = 0, n = allLocations.size(); i < n; i++)
				truncatePeriodForLocation(allLocations.get(i), piTables, firstT0, true);
		}

		FileUtils.write(exportFile, adapter.createTimeSeriesContent(piTables, false, Collections.emptyMap()), (Serializer) piTableSerializer);
	}

	/**
	 * Clamps T0 into the run period. With T0 12:00: run 14:00–18:00 gives 14:00, run 06:00–10:00
	 * gives 10:00, and a run period containing 12:00 gives 12:00.
	 */
	private static long getRunT0(final GeneralAdapter adapter) {
		final long t0 = adapter.getTaskRunDescriptor().getTime0();
		final Period runPeriod = adapter.getRunPeriod();
		if (runPeriod == null) return t0;
		final long runStart = runPeriod.getStartTime();
		if (runStart > t0) return runStart; //re-setting run start time has priority
		final long runEnd = runPeriod.getEndTime();
		if (runEnd < t0) return runEnd; //re-setting run end time has priority
		return t0;
	}

	/**
	 * Uses the first series whose location id matches. With tables at 08:00 and 11:00 and t0
	 * 10:00, it keeps 08:00–10:00 and returns true.
	 */
	private static boolean truncatePeriodForLocation(final Location location, final TimeSeriesArrays piTables,
													 long t0, final boolean warn) {
		TimeSeriesArrays piTable = piTables.getByHeaderFilter(header ->
				location.idEquals(((FewsTimeSeriesHeader)header).getLocationId()));
		TimeSeriesArray timeSeriesArray = piTable.get(0);
		int i = timeSeriesArray.lastIndexBeforeOrAtTime(t0);
		// No table at or before t0: the series is cleared only when warn is set, and false is
		// returned either way.
		if (i == -1) {
			if (warn) {
				log.warn("No (complete) PiTable found before or at " + new Date(t0) + " (=T0 of the run) " +
						" for location " + location);
				piTable.remainPeriod(Period.NEVER);
			}
			return false;
		}
		final Period viewPeriod = Period.create(timeSeriesArray.getTime(i), t0);
		piTable.remainPeriod(viewPeriod);
		return true;
	}

	@Override
	public File getExportFile() {
		return getGeneralAdapter().resolveExportFile(exportFileName);
	}

	@Override
	public FileType getExportFileType() {
		return FileType.PI_TABLES;
	}

	@Override
	public boolean isRunEnsembleMemberLoopRequired() {
		// True when the adapter finds an ensemble member index tag in the configured export file
		// name.
		return getGeneralAdapter().exportFileContainsEnsembleMemberIndexTag(exportFileName);
	}

	@Override
	public TimeSeriesSets getTimeSeriesSets() {
		return timeSeriesSets;
	}

	@Override
	public String toString() {
		return StringJoiner.newSkipMissing(" ")
				.add("ExportPiTablesActivity:")
				.add(getExportFile())
				.add(super.toString())
				.toString();
	}
}
