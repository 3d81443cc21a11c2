/*
 * Scans a workflow XML file, the workflows it calls and the module config files its activities
 * name, and reduces them to a ScanResult. The ScanResult holds time series set keys with their
 * locations, module parameter files and their parameter ids, rating curves, the smallest regular
 * time step per config file, export-state module instances and template looping locations. Each
 * public query first obtains the ScanResult through the synchronized getScanResult, which caches
 * it per region config, properties, workflow descriptor and module instance descriptors. The query
 * then filters or reshapes it. Scanning runs depth first: parseWorkflowFile collects activities,
 * parseModuleConfigFiles streams each referenced module config file through parseTimeSeriesSet and
 * related helpers, and parseWorkflowFiles then recurses into sub-workflows.
 */
package nl.ixvodex.fews.system.data.config;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceSet;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.QualifierSetId;
import nl.ixvodex.fews.system.data.config.region.ReadTransformation;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reports only its own shallow size as a MemorySizeProvider; each cached ScanResult is registered
 * with its own memory size when it is stored.
 */
public class ModuleConfigQuickScanner implements MemorySizeProvider {
	/**
	 * Scratch flag written while module config files are parsed. It is reset to false at the start
	 * of every uncached scan, set when a stateSelection element is met, and copied into the
	 * ScanResult at the end. It is only consistent because getScanResult, the only place a scan
	 * starts, is synchronized.
	 */
	private boolean stateSelectionConfiguredInGeneralAdapter = false;

	/**
	 * Class handle used by getMemorySize to obtain the shallow size of an instance.
	 */
	public static final Clasz<ModuleConfigQuickScanner> clasz = Clasz.get(ModuleConfigQuickScanner.class);

	private static final Logger log = LogManager.getLogger();

	/**
	 * One ScanResult per combination of the four scan inputs. A change in any one of them, for
	 * example other activity properties, gives a separate entry and a separate scan.
	 */
	private final Cache<QuadKey<RegionConfig, Properties, WorkflowDescriptor, ModuleInstanceDescriptors>, ScanResult> persistentCache;
	/**
	 * Last GlobalProperties modification time seen by getScanResult. It starts at Long.MIN_VALUE,
	 * so the first call that sees a real time clears the (still empty) cache and records that
	 * time.
	 */
	private final AtomicLong globalPropertiesModifiedTime = new AtomicLong(Long.MIN_VALUE);
	private final Config config;

	/**
	 * The cache is registered with the supplied Caches, which hands back the instance this scanner
	 * reads and writes.
	 */
	public ModuleConfigQuickScanner(final Config config, final Caches caches) {
		this.config = config;
		persistentCache = caches.add();
	}

	/**
	 * Drops every cached ScanResult, so the next query for any key rescans the workflow and its
	 * module config files.
	 */
	public void clearCache() {
		persistentCache.clear();
	}

	/**
	 * Collects the locations of every time series set in the scanned workflow, restricted to
	 * filteredLocations (null means no restriction) and to the period. It then adds the locations
	 * referenced by general adapter attributes. Scan failures of any kind are wrapped in
	 * DataStoreException.
	 */
	public Locations getLocations(final Properties properties,
								  WorkflowDescriptor workflowDescriptor,
								  final ModuleInstanceDescriptors moduleInstanceDescriptors,
								  final RegionConfig regionConfig,
								  final Locations filteredLocations,
								  final Period period) throws DataStoreException {

		final ScanResult scanResult;
		try {
			scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
		} catch (final Exception ex) {
			throw new DataStoreException(ex);
		}

		// A filter built from just the location list, so every key is asked for its locations
		// under the same location restriction.
		final TimeSeriesFilter timeSeriesFilter = new TimeSeriesFilter(filteredLocations);
		final Set<Location> result = new HashSet<>();
		// Keys and locations are parallel arrays: index i of timeSeriesKeys belongs to index i of
		// timeSeriesLocations, as built in getScanResult.
		final TimeSeriesSetKey[] timeSeriesSetKeys = scanResult.timeSeriesKeys;
		final TimeSeriesLocations[] allLocations = scanResult.timeSeriesLocations;
		// Scratch set handed to every TimeSeriesLocations.getLocations call. It is emptied
		// whenever the location relation differs from the previous key's, so what was gathered
		// under one relation is not carried into the next.
		final Set<Locations> resolvedLocationSetCache = new HashSet<>();

		// Starting with NONE means the first key with relation NONE does not clear the set, which
		// is empty at that point anyway.
		LocationRelation currentLocationRelation = LocationRelation.NONE;
		for (int i = 0; i < allLocations.length; i++) {
			final LocationRelation locationRelation = timeSeriesSetKeys[i].getLocationRelation();
			if (currentLocationRelation != locationRelation) {
				resolvedLocationSetCache.clear();
			}
			currentLocationRelation = locationRelation;

			final Locations locations = allLocations[i].getLocations(timeSeriesFilter, currentLocationRelation, period, resolvedLocationSetCache);
			// Locations are added to a HashSet, so a location contributed by several keys appears
			// once in the result.
			locations.addTo(result, Constraint.ALWAYS_VALID_CONSTRAINT.cast());
		}

		// Attribute locations come from exportCustomFormatRunFileActivity and template looping
		// elements. Only the location filter applies to them; the period plays no part.
		for (final Location location : scanResult.attributeLocations) {
			if (filteredLocations == null || filteredLocations.contains(location))
				result.add(location);
		}

		// The order of the returned list follows HashSet iteration, not configuration order.
		return LocationUtils.asList(result);
	}

	/**
	 * Like getLocations, but only keys that at least one of the given filters applies to
	 * contribute. Each filter applies its own location restriction to those keys, and locations
	 * matched by several filters are merged by the set.
	 */
	public Locations getLocationsByFilter(final Properties properties,
										  final WorkflowDescriptor workflowDescriptor,
										  final ModuleInstanceDescriptors moduleInstanceDescriptors,
										  final RegionConfig regionConfig,
										  final TimeSeriesFilters dataSourceFilter,
										  final Period period) throws DataStoreException {
		final ScanResult scanResult;
		try {
			scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
		} catch (final Exception ex) {
			throw new DataStoreException(ex);
		}

		final Set<Location> result = new HashSet<>();
		final TimeSeriesSetKey[] timeSeriesSetKeys = scanResult.timeSeriesKeys;
		final TimeSeriesLocations[] allLocations = scanResult.timeSeriesLocations;
		final Set<Locations> resolvedLocationSetCache = new HashSet<>();

		LocationRelation currentLocationRelation = LocationRelation.NONE;
		for (int k = 0, dataSourceFilterSize = dataSourceFilter.size(); k < dataSourceFilterSize; k++) {
			// The scratch set is emptied at the start of each filter, so nothing resolved under
			// one filter carries into the next.
			resolvedLocationSetCache.clear();
			final TimeSeriesFilter timeSeriesFilter = dataSourceFilter.get(k);
			for (int i = 0; i < timeSeriesSetKeys.length; i++) {
				final TimeSeriesSetKey timeSeriesSetKey = timeSeriesSetKeys[i];
				// A key that the current filter does not apply to is skipped for this filter but
				// may still match a later one.
				if (timeSeriesFilter.appliesTo(timeSeriesSetKey)) {
					final LocationRelation locationRelation = timeSeriesSetKey.getLocationRelation();
					if (currentLocationRelation != locationRelation) {
						resolvedLocationSetCache.clear();
					}
					currentLocationRelation = locationRelation;
					final Locations locations = allLocations[i].getLocations(timeSeriesFilter, currentLocationRelation, period, resolvedLocationSetCache);
					locations.addTo(result, Constraint.ALWAYS_VALID_CONSTRAINT.cast());
				}
			}
		}

		return LocationUtils.asList(result);
	}

	/**
	 * Returns each module instance run by the workflow or its sub-workflows, paired with its
	 * ensemble id. The id is null for a main-only selection.
	 */
	public Box<ModuleInstanceDescriptor, String>[] getWorkflowModuleInstanceDescriptors(final Properties properties,
																						final WorkflowDescriptor workflowDescriptor,
																						final ModuleInstanceDescriptors moduleInstanceDescriptors,
																						final RegionConfig regionConfig) throws DataStoreException {

		// Only properties are checked here; the other arguments are checked by
		// validateRegionConfigInstance inside getScanResult.
		Arguments.require.notNull(properties);

		final ScanResult scanResult;
		try {

			//Quickscan of module configfiles should not listen to config file cache manager.
			//Quickscan is used for fast parsing of module descriptor instances
			config.enableConfigFileCacheListeners(false);
			// The finally block turns the config file cache listeners back on even when the scan
			// throws, so a failed scan cannot leave them disabled.
			try {
				scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
			} finally {
				config.enableConfigFileCacheListeners(true);
			}

		} catch (final Exception ex) {
			throw new DataStoreException(ex);
		}
		// The cached array itself is returned, so callers share it with the cache.
		return scanResult.workflowModuleInstanceDescriptors;
	}

	/**
	 * Returns the module instances named in exportStateActivity elements of the scanned module
	 * config files. Listeners are disabled around the scan in the same way as for
	 * getWorkflowModuleInstanceDescriptors.
	 */
	public ModuleInstanceDescriptor[] getExportStateModuleInstanceDescriptors(final Properties properties,
																			  final WorkflowDescriptor workflowDescriptor,
																			  final ModuleInstanceDescriptors moduleInstanceDescriptors,
																			  final RegionConfig regionConfig) throws DataStoreException {

		Arguments.require.notNull(properties);

		final ScanResult scanResult;
		try {

			//Quickscan of module configfiles should not listen to config file cache manager.
			//Quickscan is used for fast parsing of exportState module instance descriptors
			config.enableConfigFileCacheListeners(false);
			// Restoring the listeners in finally keeps them enabled after any failure inside
			// getScanResult.
			try {
				scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
			} finally {
				config.enableConfigFileCacheListeners(true);
			}

		} catch (final Exception ex) {
			throw new DataStoreException(ex);
		}
		return scanResult.exportStateModuleInstanceDescriptors;
	}

	/**
	 * Tells whether any scanned module config file contains a stateSelection element. It is the
	 * same answer as isStateSelectionConfiguredInGeneralAdapter, but this variant rejects null
	 * properties first.
	 */
	public boolean stateSelectionConfiguredForGeneralAdapter(final Properties properties,
															 final WorkflowDescriptor workflowDescriptor,
															 final ModuleInstanceDescriptors moduleInstanceDescriptors,
															 final RegionConfig regionConfig) throws DataStoreException {

		Arguments.require.notNull(properties);

		final ScanResult scanResult;
		try {
			scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
		} catch (final Exception ex) {
			throw new DataStoreException(ex);
		}
		return scanResult.stateSelectionConfiguredInGeneralAdapter;
	}

	/**
	 * Returns the location and qualifier pairs gathered by the rating curve scanner across all
	 * scanned module config files.
	 */
	public CompoundKey<Location, Qualifier>[] getRatingCurves(final RegionConfig regionConfig,
															  final Properties properties,
															  final WorkflowDescriptor workflowDescriptor,
															  final ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {

		Arguments.require.notNull(properties);

		final ScanResult scanResult;
		try {
			scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
		} catch (final Exception ex) {
			throw new DataStoreException(ex);
		}
		return scanResult.ratingCurves;
	}

	/**
	 * Scans several workflows, pairing workflowDescriptor[i] with properties[i] and
	 * moduleInstanceDescriptors[i]. The other two arrays must therefore be at least as long as
	 * workflowDescriptor. The resolved sets of all workflows go into one list.
	 */
	public TimeSeriesSets getTimeSeriesSets(final TimeSeriesFilters timeSeriesFilters,
											final Period period,
											final RegionConfig regionConfig,
											final Properties[] properties,
											final WorkflowDescriptor[] workflowDescriptor,
											final ModuleInstanceDescriptors[] moduleInstanceDescriptors) throws DataStoreException {
		final List<TimeSeriesSet> timeSeriesSets = new ArrayList<>(1);
		for (int i = 0; i < workflowDescriptor.length; i++) {
			findTimeSeriesSets(timeSeriesFilters,
					period,
					regionConfig,
					properties[i],
					workflowDescriptor[i],
					moduleInstanceDescriptors[i],
					timeSeriesSets,
					null);
		}
		// Returning the shared NONE constant when nothing matched lets callers compare against it
		// instead of receiving a fresh empty instance.
		if (timeSeriesSets.isEmpty()) {
			return TimeSeriesSets.NONE;
		} else {
			return new TimeSeriesSets(timeSeriesSets);
		}
	}

	/**
	 * Single-workflow variant; it rejects a null or NONE workflow descriptor before scanning.
	 */
	public TimeSeriesSets getTimeSeriesSets(final TimeSeriesFilters timeSeriesFilters,
											final Period period,
											final RegionConfig regionConfig,
											final Properties properties,
											final WorkflowDescriptor workflowDescriptor,
											final ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
		Arguments.require.notNull(properties).notNullAndNotSame(WorkflowDescriptor.NONE, workflowDescriptor);
		final List<TimeSeriesSet> timeSeriesSets = new ArrayList<>(1);
		findTimeSeriesSets(timeSeriesFilters, period, regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors, timeSeriesSets, null);
		if (timeSeriesSets.isEmpty()) {
			return TimeSeriesSets.NONE;
		} else {
			return new TimeSeriesSets(timeSeriesSets);
		}
	}

	/**
	 * Runs the same matching as getTimeSeriesSets but passes a null list and a set, so only the
	 * config files behind the matching locations are gathered. The set removes duplicates.
	 */
	public ConfigFile[] getConfigFiles(final TimeSeriesFilters timeSeriesFilters,
									   final Period period,
									   final RegionConfig regionConfig,
									   final Properties properties,
									   final WorkflowDescriptor workflowDescriptor,
									   final ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
		Arguments.require.notNull(properties);

		final Set<ConfigFile> configFiles = new HashSet<>(16);
		findTimeSeriesSets(timeSeriesFilters, period, regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors, null, configFiles);
		return ConfigFile.clasz.newArrayFrom(configFiles);
	}

	/**
	 * Returns the smallest regular time step among the time series sets of one module config file.
	 * It yields null when the file was not scanned or when all of its sets had an irregular time
	 * step.
	 */
	public TimeStep getConfigFileSmallestRegularTimeStep(final ConfigFile configFile,
														 final RegionConfig regionConfig,
														 final Properties properties,
														 final WorkflowDescriptor workflowDescriptor,
														 final ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
		Arguments.require.notNull(properties);

		final ScanResult scanResult;
		try {
			scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
		} catch (final Exception ex) {
			throw new DataStoreException(ex);
		}
		return scanResult.smallestTimeSteps.get(configFile);
	}


	/**
	 * Returns the module parameter file named by an exportParameterActivity in the given module
	 * config file, or null when that file had none.
	 */
	public ConfigFile getGeneralAdapterModuleParameterFile(final ConfigFile configFile,
														   final RegionConfig regionConfig,
														   final Properties properties,
														   final WorkflowDescriptor workflowDescriptor,
														   final ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
		Arguments.require.notNull(properties);

		final ScanResult scanResult;
		try {
			scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
		} catch (final Exception ex) {
			throw new DataStoreException(ex);
		}
		return scanResult.generalAdapterModelParameterFiles.get(configFile);
	}

	/**
	 * Returns a copy of the template looping map, so callers can change it without touching the
	 * cached result. Scan failures surface here as RuntimeException rather than
	 * DataStoreException.
	 */
	public Map<ConfigFile, Locations> getTemplateLocations(final RegionConfig regionConfig, final Properties properties, final WorkflowDescriptor workflowDescriptor,
														   final ModuleInstanceDescriptors moduleInstanceDescriptors) {
		final ScanResult scanResult;
		try {
			scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
		} catch (final Exception ex) {
			throw new RuntimeException(ex);
		}
		return new HashMap<>(scanResult.templateLocationLoopingMap);
	}

	/**
	 * Selects the module parameter files whose parsed parameter ids include every requested id.
	 * For example, a file declaring a, b and c qualifies for [a, c] but not for [a, d]. An empty
	 * request list selects every file.
	 */
	public List<ConfigFile> getModuleParameterFiles(final List<String> parameterIds,
													final RegionConfig regionConfig,
													final Properties properties,
													final WorkflowDescriptor workflowDescriptor,
													final ModuleInstanceDescriptors moduleInstanceDescriptors)
			throws DataStoreException {
		Arguments.require.notNull(properties);

		final String[] ids = Clasz.strings.newArrayFrom(parameterIds);
		final ScanResult scanResult;
		try {
			scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
			// moduleParameterIds[i] holds the ids parsed from moduleParameterFiles[i]; both arrays
			// were built in the same order in getScanResult.
			final ConfigFile[] moduleParameterFiles = scanResult.moduleParameterFiles;
			final String[][] modulePArameterIds = scanResult.moduleParameterIds;
			final List<ConfigFile> result = new ArrayList<>();
			for (int i = 0; i < modulePArameterIds.length; i++) {
				if (StringArrayUtils.containsAll(modulePArameterIds[i], ids) || parameterIds.isEmpty()) {
					result.add(moduleParameterFiles[i]);
				}
			}
			return result;
		} catch (final Exception ex) {
			throw new DataStoreException(ex);
		}
	}

	/**
	 * Returns every module parameter file of the scan, including those named by
	 * exportParameterActivity elements, as a read-only list view over the cached array.
	 */
	public List<ConfigFile> getModuleParameterFiles(final RegionConfig regionConfig,
													final Properties properties,
													final WorkflowDescriptor workflowDescriptor,
													final ModuleInstanceDescriptors moduleInstanceDescriptors)
			throws DataStoreException {
		Arguments.require.notNull(properties);
		try {
			return Collections.unmodifiableList(Arrays.asList(getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors).moduleParameterFiles));
		} catch (final Exception ex) {
			throw new DataStoreException(ex);
		}
	}

	/**
	 * Matches every scanned key against every filter. Either output may be null to skip it:
	 * resolved time series sets go to timeSeriesSets and the config files behind the matched
	 * locations go to dependsOnConfigFiles. A key matched by several filters is handled once per
	 * matching filter.
	 */
	private void findTimeSeriesSets(final TimeSeriesFilters filters,
									final Period period,
									final RegionConfig regionConfig,
									final Properties properties,
									final WorkflowDescriptor workflowDescriptor,
									final ModuleInstanceDescriptors moduleInstanceDescriptors,
									final List<TimeSeriesSet> timeSeriesSets,
									final Set<ConfigFile> dependsOnConfigFiles) throws DataStoreException {
		Arguments.require.notNull(properties);

		final ScanResult scanResult;
		try {
			scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
		} catch (final Exception ex) {
			throw new DataStoreException(ex);
		}

		final TimeSeriesSetKey[] timeSeriesSetKeys = scanResult.timeSeriesKeys;
		final TimeSeriesLocations[] allLocations = scanResult.timeSeriesLocations;
		final Set<Locations> resolvedLocationSetCache = new HashSet<>();

		// One builder is created per call and shared by every TimeSeriesSet built during it.
		final TimeSeriesSet.Builder builder = regionConfig.getTimeSeriesSetBuilderFactory().create();
		for (int i = 0; i < timeSeriesSetKeys.length; i++) {

			for (int k = 0, timeSeriesFiltersSize = filters.size(); k < timeSeriesFiltersSize; k++) {
				findTimeSeriesSets(period,
						timeSeriesSets,
						dependsOnConfigFiles,
						resolvedLocationSetCache,
						builder,
						timeSeriesSetKeys[i],
						allLocations[i],
						filters.get(k));
			}
		}
	}

	/**
	 * Handles a single key and filter pair. It returns early when the filter does not apply or
	 * when no location survives the filter and the query period.
	 */
	private static void findTimeSeriesSets(final Period queryPeriod,
										   final List<TimeSeriesSet> timeSeriesSets,
										   final Set<ConfigFile> dependsOnConfigFiles,
										   final Set<Locations> resolvedLocationSetCache,
										   final TimeSeriesSet.Builder timeSeriesSetBuilder,
										   final TimeSeriesSetKey timeSeriesSetKey,
										   final TimeSeriesLocations timeSeriesLocations,
										   final TimeSeriesFilter filter) {
		if (!filter.appliesTo(timeSeriesSetKey))
			return;
		// Cleared for every pair, so each key starts its location resolution from an empty scratch
		// set.
		resolvedLocationSetCache.clear();
		final Locations locations = timeSeriesLocations.getLocations(filter, timeSeriesSetKey.getLocationRelation(), queryPeriod, resolvedLocationSetCache);
		if (locations.isEmpty())
			return;
		if (timeSeriesSets != null) {
			final String ensembleId = timeSeriesSetKey.getEnsembleId();
			// parseTimeSeriesSet replaces a missing ensemble id with "main", so every scanned key
			// carries one.
			assert ensembleId != null;

			// When a list is supplied, temporary series return here, which also skips the
			// config-file step below. getConfigFiles passes a null list, so its temporary keys
			// still contribute files.
			if (timeSeriesSetKey.getTimeSeriesType().isTemporary())
				return;

			// The key supplies the identity fields and the already resolved locations. The
			// relation is set to NONE because the locations were resolved through it above, and
			// the remaining arguments are fixed values.
			timeSeriesSets.add(new TimeSeriesSet("resolved",
					timeSeriesSetKey.getModuleInstanceDescriptors(),
					timeSeriesSetKey.getValueType(),
					timeSeriesSetKey.getParameter(),
					timeSeriesSetKey.getDomainParameters(),
					timeSeriesSetKey.getQualifierSet(),
					LocationRelation.NONE,
					locations,
					timeSeriesSetKey.getTimeSeriesType(),
					timeSeriesSetKey.getTimeStep(),
					timeSeriesSetKey.getAggregationPeriod(),
					timeSeriesSetKey.getCycle(),
					timeSeriesSetKey.getAggregationPeriod(),
					0,
					RelativePeriod.NEVER,
					RelativePeriod.TO_ZERO,
					null,
					IrregularTimeStep.INSTANCE,
					TimeSeriesReadWriteMode.ADD_ORIGINALS,
					Long.MIN_VALUE,
					timeSeriesSetKey.getSynchLevel(),
					ReadTransformation.NONE,
					EnsembleSelection.createFor(ensembleId, null),
					-1,
					timeSeriesSetBuilder));

		}
		if (dependsOnConfigFiles != null) {
			timeSeriesLocations.getConfigFiles(filter, timeSeriesSetKey.getLocationRelation(), queryPeriod, dependsOnConfigFiles);
		}
	}

	/**
	 * Rebuilds the input time series sets recorded for a module parameter file that a
	 * transformation used. They come from the input variables listed in the same transformation,
	 * with the locations stored at scan time. The query period is not applied here.
	 */
	public TimeSeriesSets findInputTimeSeriesSetsForModuleParameterFile(final ConfigFile configFile,
																		final Period queryPeriod,
																		final RegionConfig regionConfig,
																		final Properties properties,
																		final WorkflowDescriptor workflowDescriptor,
																		final ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
		Arguments.require.notNull(properties);

		final ScanResult scanResult;
		try {
			scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
		} catch (final Exception ex) {
			throw new DataStoreException(ex);
		}
		// The map is empty for files that no transformation with input variables referenced, which
		// leads to NONE.
		final Box<TimeSeriesSetKey, Locations>[] timeSeriesSetBoxArray = scanResult.transformationParameterFileInputTimeSeriesKeys.get(configFile);
		if (timeSeriesSetBoxArray == null || timeSeriesSetBoxArray.length < 1)
			return TimeSeriesSets.NONE;

		final TimeSeriesSet.Builder timeSeriesSetBuilder = regionConfig.getTimeSeriesSetBuilderFactory().create();
		final List<TimeSeriesSet> timeSeriesSets = new ArrayList<>();

		for (final Box<TimeSeriesSetKey, Locations> box : timeSeriesSetBoxArray) {
			// Null entries are input variables whose time series set was never recorded under that
			// variable id while the file was parsed.
			if (box != null) {
				final TimeSeriesSetKey timeSeriesSetKey = box.getObject0();
				final Locations locations = box.getObject1();
				if (locations.isEmpty())
					continue;
				final String ensembleId = timeSeriesSetKey.getEnsembleId();
				assert ensembleId != null;

				// Temporary series are left out, as in findTimeSeriesSets.
				if (timeSeriesSetKey.getTimeSeriesType().isTemporary())
					continue;

				timeSeriesSets.add(new TimeSeriesSet("resolved",
						timeSeriesSetKey.getModuleInstanceDescriptors(),
						timeSeriesSetKey.getValueType(),
						timeSeriesSetKey.getParameter(),
						timeSeriesSetKey.getDomainParameters(),
						timeSeriesSetKey.getQualifierSet(),
						LocationRelation.NONE,
						locations,
						timeSeriesSetKey.getTimeSeriesType(),
						timeSeriesSetKey.getTimeStep(),
						timeSeriesSetKey.getAggregationPeriod(),
						timeSeriesSetKey.getCycle(),
						timeSeriesSetKey.getAggregationPeriod(),
						0,
						RelativePeriod.NEVER,
						RelativePeriod.TO_ZERO,
						null,
						IrregularTimeStep.INSTANCE,
						TimeSeriesReadWriteMode.ADD_ORIGINALS,
						Long.MIN_VALUE,
						timeSeriesSetKey.getSynchLevel(),
						ReadTransformation.NONE,
						EnsembleSelection.createFor(ensembleId, null),
						-1,
						timeSeriesSetBuilder));
			}
		}

		// When every entry was skipped, the result is a new empty TimeSeriesSets, not the NONE
		// constant.
		return new TimeSeriesSets(timeSeriesSets);
	}

	/**
	 * Provides cached access to the ScanResult object for a specific workflow.<br>
	 * If the key does not yet exist in the cache, the workflow is parsed to create
	 * the ScanResult object.<br>
	 */
	private synchronized ScanResult getScanResult(final RegionConfig regionConfig,
									 final Properties properties,
									 final WorkflowDescriptor workflowDescriptor,
									 final ModuleInstanceDescriptors moduleInstanceDescriptors) throws Exception {
		// Validation runs before the cache lookup, so descriptors from another region config
		// instance are rejected even when a matching entry exists.
		validateRegionConfigInstance(regionConfig, workflowDescriptor, moduleInstanceDescriptors);
		final QuadKey<RegionConfig, Properties, WorkflowDescriptor, ModuleInstanceDescriptors> key = new QuadKey<>(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
		// Any change of the global properties' modification time invalidates all cached scans at
		// once, because config files may read those properties.
		if (globalPropertiesModifiedTime.get() != GlobalProperties.getLastModifiedTime()) {
			persistentCache.clear();
			globalPropertiesModifiedTime.set(GlobalProperties.getLastModifiedTime());
		}
		ScanResult result = persistentCache.get(key);
		if (result != null) {
			return (result);
		}
		// The flag is an instance field, so it has to be reset before parsing starts; otherwise a
		// previous scan's value would leak into this result.
		stateSelectionConfiguredInGeneralAdapter = false;
		// Data structure used to stored configuration as mapped from the config
		// files. At the end of this method, configuration details maintained
		// by ScanResult are collected from this data structure.
		final Set<Box<ModuleInstanceDescriptor, String>> parsedModuleInstanceDescriptors = new HashSet<>();
		final Map<TimeSeriesSetKey, TimeSeriesLocations> timeSeriesSetKeys = new HashMap<>();
		final Set<Location> attributeLocations = new HashSet<>();
		final Set<ConfigFile> moduleParameterFiles = new HashSet<>();
		final Set<CompoundKey<Location, Qualifier>> ratingCurves = new HashSet<>();
		final Map<ConfigFile, TimeStep> timeSteps = new HashMap<>();
		Map<ConfigFile, ConfigFile> generalAdapterModelParameterFiles = new HashMap<>();
		Map<ConfigFile, Box<TimeSeriesSetKey, Locations>[]> transformationParameterFileTimeSeriesKeys = new HashMap<>();
		final Map<ConfigFile, Locations> templateLocationLoopingMap = new HashMap<>();
		final Set<ModuleInstanceDescriptor> exportStateModuleInstanceDescriptors = new HashSet<>();

		// Holds the (workflow name, properties) pairs already parsed in this scan. A workflow
		// reached again with the same properties is skipped, which also stops workflows that call
		// each other from recursing without end.
		final Set<Box<String, Properties>> parsedWorkflows = new HashSet<>();
		// The root workflow starts without an ensemble selection of its own; activities and
		// sub-workflows refine it.
		parseWorkflowFile(workflowDescriptor.getWorkflowFileName(),
				EnsembleSelection.NONE,
				regionConfig,
				workflowDescriptor,
				moduleInstanceDescriptors,
				parsedModuleInstanceDescriptors,
				timeSeriesSetKeys,
				attributeLocations,
				moduleParameterFiles,
				ratingCurves,
				timeSteps,
				generalAdapterModelParameterFiles,
				exportStateModuleInstanceDescriptors,
				properties,
				templateLocationLoopingMap,
				parsedWorkflows,
				transformationParameterFileTimeSeriesKeys);

		final ModuleInstanceDescriptor[] exportStateModuleInstanceDescriptorArray = ModuleInstanceDescriptor.clasz.newArrayFrom(exportStateModuleInstanceDescriptors);
		// keySet and values of the same HashMap iterate in the same order, so index i of these two
		// arrays pairs each key with its own locations.
		final TimeSeriesSetKey[] timeSeriesSetKeyArray = TimeSeriesSetKey.clasz.newArrayFrom(timeSeriesSetKeys.keySet());
		final TimeSeriesLocations[] timeSeriesLocationsArray = TimeSeriesLocations.clasz.newArrayFrom(timeSeriesSetKeys.values());
		for (final TimeSeriesLocations locations : timeSeriesLocationsArray) {
			// Each TimeSeriesLocations is frozen once scanning is complete, before the arrays go
			// into the cached result.
			locations.freeze();
		}
		// Parameter files named by exportParameterActivity elements join the module parameter
		// files, so they are also parsed for their parameter ids.
		moduleParameterFiles.addAll(generalAdapterModelParameterFiles.values());

		final ConfigFile[] moduleParameterFileArray = ConfigFile.clasz.newArrayFrom(moduleParameterFiles);

		// Every module parameter file is read once per scan. Row i of the result holds the
		// parameter ids of moduleParameterFileArray[i].
		final String[][] parameterIds = Clasz.stringArrays.newArrayFromMapped(moduleParameterFileArray, configFile -> parseModuleParameterFile(configFile, workflowDescriptor, regionConfig));

		final Location[] attributeLocationsArray = Location.clasz.newArrayFrom(attributeLocations);

		//compare loaded configuration and passed module descriptor instances:
		if (moduleInstanceDescriptors != ModuleInstanceDescriptor.NONE) {
			final Set<ModuleInstanceDescriptor> parsedModuleInstancesDescriptors = new HashSet<>();
			for (final Box<ModuleInstanceDescriptor, String> parsedBox : parsedModuleInstanceDescriptors) {
				final ModuleInstanceDescriptor parsed = parsedBox.getObject0();
				parsedModuleInstancesDescriptors.add(parsed);
			}

			for (int moduleInstanceIndex = 0, moduleInstanceDescriptorsSize = moduleInstanceDescriptors.size(); moduleInstanceIndex < moduleInstanceDescriptorsSize; moduleInstanceIndex++) {
				final ModuleInstanceDescriptor instanceDescriptor = moduleInstanceDescriptors.get(moduleInstanceIndex);

				if (!parsedModuleInstancesDescriptors.contains(instanceDescriptor)) { //check if all passed descriptors present in config
					log.error("Config.Error: Topology. Module instance %s not part of workflow %s", instanceDescriptor.getId(), workflowDescriptor.getId());
				}
			}
			assert parsedModuleInstanceDescriptors.size() <= moduleInstanceDescriptors.size();
		}

		// Empty maps are replaced by the shared immutable empty map, so the stored result holds no
		// empty mutable HashMap.
		if (generalAdapterModelParameterFiles.isEmpty())
			generalAdapterModelParameterFiles = Collections.emptyMap();

		if (transformationParameterFileTimeSeriesKeys.isEmpty())
			transformationParameterFileTimeSeriesKeys = Collections.emptyMap();

		final CompoundKey<Location, Qualifier>[] ratingCurveArray = CompoundKey.clasz.newArrayFrom(ratingCurves);
		final Box<ModuleInstanceDescriptor, String>[] workflowModuleInstanceDescriptors = Box.clasz.newArrayFrom(parsedModuleInstanceDescriptors);
		result = new ScanResult(stateSelectionConfiguredInGeneralAdapter,
				workflowModuleInstanceDescriptors,
				timeSeriesSetKeyArray,
				timeSeriesLocationsArray,
				attributeLocationsArray,
				timeSteps,
				exportStateModuleInstanceDescriptorArray,
				moduleParameterFileArray,
				parameterIds, generalAdapterModelParameterFiles,
				ratingCurveArray,
				templateLocationLoopingMap,
				transformationParameterFileTimeSeriesKeys);
		// When cache() hands back a non-null result, that result is returned instead of the one
		// just built.
		final ScanResult suppliedResult = persistentCache.cache(key, result, result.getMemorySize());
		if (suppliedResult != null)
			return suppliedResult;
		return result;
	}

	/**
	 * Requires that the workflow descriptor, and every module instance descriptor unless NONE was
	 * passed, is the very instance registered under its id in this region config. The comparison
	 * is by identity, so an equal copy from another region config is rejected.
	 */
	private static void validateRegionConfigInstance(final RegionConfig regionConfig, final WorkflowDescriptor workflowDescriptor, final ModuleInstanceDescriptors moduleInstanceDescriptors) {
		Arguments.require.notNull(regionConfig).notNull(workflowDescriptor).notNull(moduleInstanceDescriptors);

		if (regionConfig.getWorkflowDescriptors().get(workflowDescriptor.getId()) != workflowDescriptor)
			throw new IllegalArgumentException("Specified workflow descriptor belongs to different region config instance");

		if (moduleInstanceDescriptors == ModuleInstanceDescriptor.NONE)
			return;

		for (int i = 0, moduleInstanceDescriptorsLength = moduleInstanceDescriptors.size(); i < moduleInstanceDescriptorsLength; i++) {
			final ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(i);
			if (regionConfig.getModuleInstanceDescriptors().get(moduleInstanceDescriptor.getId()) != moduleInstanceDescriptor)
				throw new IllegalArgumentException("Specified workflow descriptor belongs to different region config instance");
		}
	}

	/**
	 * Used to parse data from workflow file and referenced module config
	 * files. The data is stored in the data structures of this method.
	 * Later this data is transfered to the ScanResult object that
	 * is stored in the cache.
	 *
	 * @param workflowFileName           - The workflow file to be parsed
	 * @param ensembleSelection          - The ensemble selection for the current workflow file
	 * @param lparsedModuleInstances     - collects the module instances and ensemble ids of this workflow and its sub workflows.
	 * @param timeSeriesSetKeys          - parameter used to store the time series keys. It is kept as method
	 *                                   parameter because the data should be added while parsing multiple workflows.
	 * @param attributeLocations         - parameter used to store the locations that are referred to by attributes.
	 * @param moduleParameterFiles       - parameter used to store the names of the parameter files. It is kept as method
	 *                                   parameter because the data should be added while parsing multiple workflows.
	 * @param ratingCurves               - parameter used to store the rating curves that are referred by module config files.
	 * @param timeSteps                  - the smallest regular time step per module config file.
	 * @param exportStateModuleInstances - the module instances of which the state is exported
	 */
	private void parseWorkflowFile(final String workflowFileName,
								   final EnsembleSelection ensembleSelection,
								   final RegionConfig regionConfig,
								   final WorkflowDescriptor workflowDescriptor,
								   final ModuleInstanceDescriptors moduleInstanceDescriptors,
								   final Set<Box<ModuleInstanceDescriptor, String>> lparsedModuleInstances,
								   final Map<TimeSeriesSetKey, TimeSeriesLocations> timeSeriesSetKeys,
								   final Set<Location> attributeLocations,
								   final Set<ConfigFile> moduleParameterFiles,
								   final Set<CompoundKey<Location, Qualifier>> ratingCurves,
								   final Map<ConfigFile, TimeStep> timeSteps,
								   final Map<ConfigFile, ConfigFile> generalAdapterModelParameterFiles,
								   final Set<ModuleInstanceDescriptor> exportStateModuleInstances,
								   Properties properties,
								   final Map<ConfigFile, Locations> templateLocationLoopingMap,
								   final Set<Box<String, Properties>> parsedWorkflowFiles,
								   final Map<ConfigFile, Box<TimeSeriesSetKey, Locations>[]> transformationParameterFileTimeSeriesKeys) throws DataStoreException, XMLStreamException {

		Arguments.require
				.notNull(regionConfig)
				.notNull(workflowFileName)
				.notNull(moduleInstanceDescriptors)
				.notNull(properties)
				.notNull(templateLocationLoopingMap);

		// The name is looked up among the default workflow files only; an unknown name stops the
		// whole scan with a DataStoreException.
		final ConfigFile workflowFile = config.getWorkflowFiles().getDefaults().get(workflowFileName);

		if (workflowFile == null)
			throw new DataStoreException(String.format("Workflow file %s does not exist", workflowFileName));
		// Sub-workflows called by this file, keyed by workflow id and the activity's properties,
		// each with the ensemble selection to apply. A second call with the same key keeps the
		// last selection.
		final Map<Box<String, Properties>, EnsembleSelection> workflows = new HashMap<>();
		// Module instances run by this file, keyed by descriptor, module config file and
		// properties. Each entry holds every ensemble selection it was run with and the loop
		// locations of its first activity.
		final Map<TripleKey<ModuleInstanceDescriptor, ConfigFile, Properties>, Box<Set<EnsembleSelection>, Locations>> moduleInstances = new HashMap<>();
		// Active module config files, looked up either by module instance id or by an explicit
		// moduleConfigFileName.
		final ConfigFileSelection<ModuleInstanceDescriptor> adapterReplacements = config.getDefaultConfigFiles().getActiveModuleConfigFiles();
		final XMLStreamReader reader = workflowFile.createXmlStreamReader(regionConfig, workflowDescriptor, properties, Properties.NONE);
		try {
			int eventType;
			while ((eventType = reader.next()) != XMLStreamConstants.END_DOCUMENT) {

				if (eventType != XMLStreamConstants.START_ELEMENT) {
					continue;
				}


				// Parse activity properties, only of interest for replacing property values
				// in module instance ids.
				if (reader.getName().getLocalPart().equals("properties")) {
					properties = parseProperties(reader, properties, workflowFile);
				}

				// parseActivity reads the activity's children itself; the loop then continues from
				// wherever it left the reader.
				if (reader.getName().getLocalPart().equals("activity")) {
					parseActivity(reader, regionConfig, ensembleSelection, moduleInstanceDescriptors, properties, workflows, moduleInstances, adapterReplacements, workflowFile);
				}
			}
		} finally {
			// Closing in finally releases the reader even when an activity throws.
			reader.close();
		}

		//We always store module instance id and ensemble id per ensemble selection
		for (final Map.Entry<TripleKey<ModuleInstanceDescriptor, ConfigFile, Properties>, Box<Set<EnsembleSelection>, Locations>> entry : moduleInstances.entrySet()) {
			for (final EnsembleSelection selection : entry.getValue().getObject0()) {
				final TripleKey<ModuleInstanceDescriptor, ConfigFile, Properties> key = entry.getKey();
				final String ensembleId = selection == EnsembleSelection.ONLY_MAIN ? null : selection.getEnsembleId();
				lparsedModuleInstances.add(new Box<>(key.getKey0(), ensembleId));
			}
		}

		// Registered before the module config files and sub-workflows are parsed, so a
		// sub-workflow that leads back here with the same properties is skipped by
		// parseWorkflowFiles. The key uses the properties as they stand after any top-level
		// properties element.
		parsedWorkflowFiles.add(new Box<>(workflowFileName, properties));
		// This file's own module config files are parsed before its sub-workflows are visited, so
		// the traversal is depth first.
		parseModuleConfigFiles(moduleInstances,
				regionConfig,
				workflowDescriptor,
				timeSeriesSetKeys,
				attributeLocations,
				moduleParameterFiles,
				ratingCurves,
				timeSteps,
				generalAdapterModelParameterFiles,
				exportStateModuleInstances,
				templateLocationLoopingMap,
				transformationParameterFileTimeSeriesKeys);

		parseWorkflowFiles(parsedWorkflowFiles,
				workflows,
				regionConfig,
				workflowDescriptor,
				moduleInstanceDescriptors,
				lparsedModuleInstances,
				timeSeriesSetKeys,
				attributeLocations,
				moduleParameterFiles,
				ratingCurves,
				timeSteps,
				generalAdapterModelParameterFiles,
				exportStateModuleInstances,
				templateLocationLoopingMap,
				transformationParameterFileTimeSeriesKeys);
	}

	/** Replaces the first property reference enclosed in '$ $'
	 * for example 'NEWS_$LOCATION_ID$'.
	 */
	private static String replacePropertiesInModuleinstanceId(final String idv, final Properties properties) {
		// Example: "NEWS_$LOCATION_ID$" with LOCATION_ID set to H1 becomes "NEWS_H1". Without a
		// closing '$', or when no property has the enclosed key, the id is returned unchanged.
		final int startIndex = idv.indexOf("$");
		if (startIndex == -1) return idv;
		final int endIndex = idv.indexOf("$", startIndex + 1);
		if (endIndex == -1) return idv;
		final String propertyId = idv.substring(startIndex + 1, endIndex);
		for (int i = 0; i < properties.size(); i++) {
			if (properties.getKey(i).equals(propertyId)) {
				final String propertyValue = properties.getString(i);
				// String.replace swaps every occurrence of the "$KEY$" text, so "A_$X$_$X$" with X
				// set to 1 becomes "A_1_1". A second, different key is left in place.
				return idv.replace(idv.substring(startIndex, endIndex + 1), propertyValue);
			}
		}
		return idv;
	}

	/**
	 * Reads one activity element in the schema's fixed child order. The order is: optional
	 * properties; the skipped enabled, runIndependent and downloadMissingDataFromArchive; one of
	 * moduleInstanceId, workflowId, predefinedActivity or defaultFlagSource; then the optional
	 * ensemble and loopLocationSetId. The result is recorded either as a module instance run or as
	 * a sub-workflow call.
	 */
	private void parseActivity(final XMLStreamReader reader,
							   final RegionConfig regionConfig,
							   final EnsembleSelection ensembleSelection,
							   final ModuleInstanceDescriptors moduleInstanceDescriptors,
							   final Properties properties,
							   final Map<Box<String, Properties>, EnsembleSelection> workflows,
							   final Map<TripleKey<ModuleInstanceDescriptor, ConfigFile, Properties>, Box<Set<EnsembleSelection>, Locations>> moduleInstances,
							   final ConfigFileSelection<ModuleInstanceDescriptor> adapterReplacements,
							   final ConfigFile workflowFile) throws XMLStreamException {
		Properties resultProperties = properties;

		// Moves from the activity start tag to its first child.
		reader.nextTag();
		if (reader.getName().getLocalPart().equals("properties")) {
			resultProperties = parseProperties(reader, properties, workflowFile);
		}

		ModuleInstanceDescriptor moduleInstanceDescriptor = null;
		String workflowId = null;
		ConfigFile adapter = null;
		if (reader.getName().getLocalPart().equals("enabled")) {
			reader.getElementText();
			reader.nextTag();
		}
		if (reader.getName().getLocalPart().equals("runIndependent")) {
			reader.getElementText();
			reader.nextTag();
		}
		if (reader.getName().getLocalPart().equals("downloadMissingDataFromArchive")) {
			reader.getElementText();
			reader.nextTag();
		}

		if (reader.getName().getLocalPart().equals("moduleInstanceId")) {
			// Get the module instance descriptor that is modified by this activity.
			final String moduleInstanceId = replacePropertiesInModuleinstanceId(reader.getElementText(), resultProperties);

			// MODULE_INSTANCE_ID is added to the activity's properties, which become part of the
			// module instance key and the properties the module config file is read with.
			resultProperties = new Properties.Builder().addAll(resultProperties).addString("MODULE_INSTANCE_ID", moduleInstanceId).build();

			moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors().get(moduleInstanceId);
			if (moduleInstanceDescriptor == null) {
				log.error("Config.Error. Module instance with id %s not found%n%s", moduleInstanceId, workflowFile);
				// The NONE marker keeps parsing going; putWorkflowPlugin ignores it, so the
				// activity contributes nothing.
				moduleInstanceDescriptor = ModuleInstanceDescriptor.NONE;
			}

			// An explicit module config file name overrides the one named after the module instance.
			reader.nextTag();
			if (reader.getName().getLocalPart().equals("moduleConfigFileName")) {
				String adapterId = reader.getElementText();
				reader.nextTag();
				// An unknown file name yields null. parseModuleConfigFiles skips entries without a
				// config file, although the module instance is still listed as run.
				adapter = adapterReplacements.get(adapterId);
			} else {
				adapter = adapterReplacements.get(moduleInstanceId);
			}

		} else if (reader.getName().getLocalPart().equals("workflowId")) {
			workflowId = reader.getElementText();
			reader.nextTag();
		} else if (reader.getName().getLocalPart().equals("predefinedActivity") || reader.getName().getLocalPart().equals("defaultFlagSource")) {
			reader.getElementText();
			reader.nextTag();
		} else {
			// An unrecognised child aborts this workflow's parse with a RuntimeException, which
			// getScanResult's callers wrap.
			throw new RuntimeException("Schema contains unexpected element " + reader.getName().getLocalPart());
		}

		//Here we look for ensembles
		EnsembleSelection resultEnsembleSelection = ensembleSelection;
		if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "ensemble")) {
			reader.nextTag();
			// The activity's ensemble element refines the selection inherited from the calling
			// workflow.
			resultEnsembleSelection = EnsembleSelection.parseEnsembleSelection(reader, ensembleSelection);
		}

		//first look for loopsetID
		Locations locations = Location.NONE;
		// Loop locations feed LOOP_LOCATION_ID references in the module config file. An unknown
		// set id is logged and leaves the loop empty.
		if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "loopLocationSetId")) {
			final String loopId = reader.getElementText();
			locations = ObjectUtils.defaultIfNull(regionConfig.getLocationSets().get(loopId), Location.NONE);
			if (locations == Location.NONE) {
				log.error("Config.Error: Unknown location set %s%n%s", loopId, workflowFile);
			}
			// The property's value is the literal token LOOP_LOCATION_ID. This is the same text
			// that parseTimeSeriesSet, addLocationsFromLocationLoop and parseLocationModelLoop
			// compare against to splice in the loop locations.
			resultProperties = new Properties.Builder().addAll(resultProperties).addString("LOOP_LOCATION_ID", "LOOP_LOCATION_ID").build();
			reader.nextTag();
		}

		// Module instance activities take precedence. Workflow calls are parsed later by
		// parseWorkflowFiles, and predefined or flag-source activities record nothing.
		if (moduleInstanceDescriptor != null) {
			putWorkflowPlugin(moduleInstanceDescriptors, moduleInstances, workflowFile, resultProperties, moduleInstanceDescriptor, adapter, resultEnsembleSelection, locations);
		} else if (workflowId != null)

			workflows.put(new Box<>(workflowId, resultProperties), resultEnsembleSelection);
	}

	/**
	 * Records one module instance run under its (descriptor, config file, properties) key, adding
	 * the ensemble selection to that key's set.
	 */
	private static void putWorkflowPlugin(final ModuleInstanceDescriptors moduleInstanceDescriptors,
										  final Map<TripleKey<ModuleInstanceDescriptor, ConfigFile, Properties>, Box<Set<EnsembleSelection>, Locations>> moduleInstances,
										  final ConfigFile workflowFile,
										  final Properties resultProperties,
										  final ModuleInstanceDescriptor moduleInstanceDescriptor,
										  final ConfigFile adapter,
										  final EnsembleSelection ensembleSelection, final Locations locations) {
		// Activities whose module instance id could not be found contribute nothing.
		if (moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE) {
			return;
		}

		// Do not include module instance in workflow if descriptor is not part of the activated module instances.
		if (moduleInstanceDescriptors != null && moduleInstanceDescriptors != ModuleInstanceDescriptor.NONE
				&& !moduleInstanceDescriptors.contains(moduleInstanceDescriptor)) {
			return;
		}

		// The properties are part of the key, so different properties give a separate entry.
		final TripleKey<ModuleInstanceDescriptor, ConfigFile, Properties> key = new TripleKey<>(moduleInstanceDescriptor, adapter, resultProperties);
		// computeIfAbsent keeps the loop locations of the first activity with this key; later
		// activities with the same key only add ensemble selections.
		final Box<Set<EnsembleSelection>, Locations> stor = moduleInstances.computeIfAbsent(key, k -> new Box<>(new HashSet<>(), locations));
		try {
			// extend reports a DuplicateException when the same ensemble selection is recorded
			// twice for one key.
			CollectionUtils.extend(stor.getObject0(), ensembleSelection);
		} catch (final DuplicateException e) {
			// The duplicate is ignored without logging when there is no config file, when the file
			// uses the forecastLengthEstimator.xsd schema, or when its schema name cannot be read.
			// Otherwise it is logged as a configuration error.
			if (adapter == null) {
				return; //null adapter does not add anything anyway
			}
			try {
				if (adapter.getSchemaName().equals("forecastLengthEstimator.xsd")) {
					return;
				}
			} catch (final Exception ex) {
				return;
			}
			if (locations != Location.NONE) {
				final StringBuilder builder = new StringBuilder(100);
				for (int i = 0; i < locations.size(); i++) {
					builder.append(String.format("%s,", locations.get(i).getId()));
				}
			}
			log.error("Duplicate combination of module instance id '%s' and config file found when parsing config file:%s' and locations %s this will result in incorrect parsing of the workflow. Some time series may not be modifiable because of this problem", moduleInstanceDescriptor.getId(), workflowFile.getName(), locations);
		}
	}

	/**
	 * Parses each sub-workflow recorded by one workflow file, skipping any (name, properties) pair
	 * already parsed. Each sub-workflow gets its own ensemble selection and activity properties.
	 */
	private void parseWorkflowFiles(final Set<Box<String, Properties>> cache,
									final Map<Box<String, Properties>, EnsembleSelection> workflows,
									final RegionConfig regionConfig,
									final WorkflowDescriptor workflowDescriptor,
									final ModuleInstanceDescriptors moduleInstanceDescriptors,
									final Set<Box<ModuleInstanceDescriptor, String>> parsedModuleInstanceDescriptors,
									final Map<TimeSeriesSetKey, TimeSeriesLocations> timeSeriesSetKeys,
									final Set<Location> attributeLocations,
									final Set<ConfigFile> moduleParameterFiles,
									final Set<CompoundKey<Location, Qualifier>> ratingCurves,
									final Map<ConfigFile, TimeStep> timeSteps,
									final Map<ConfigFile, ConfigFile> generalAdapterModelParameterFiles,
									final Set<ModuleInstanceDescriptor> exportStateModuleInstances,
									final Map<ConfigFile, Locations> templateLocationLoopingMap,
									final Map<ConfigFile, Box<TimeSeriesSetKey, Locations>[]> transformationParameterFileTimeSeriesKeys) throws DataStoreException, XMLStreamException {
		for (final Map.Entry<Box<String, Properties>, EnsembleSelection> workflowEntry : workflows.entrySet()) {
			final String workflow = workflowEntry.getKey().getObject0();
			// The set is shared with the recursive calls and grows during them, so a workflow
			// reached through an earlier sibling is skipped here.
			if (cache.contains(workflowEntry.getKey())) continue;
			parseWorkflowFile(workflow,
					workflowEntry.getValue(),
					regionConfig,
					workflowDescriptor,
					moduleInstanceDescriptors,
					parsedModuleInstanceDescriptors,
					timeSeriesSetKeys,
					attributeLocations,
					moduleParameterFiles,
					ratingCurves,
					timeSteps,
					generalAdapterModelParameterFiles,
					exportStateModuleInstances,
					workflowEntry.getKey().getObject1(),
					templateLocationLoopingMap,
					cache,
					transformationParameterFileTimeSeriesKeys);
		}
	}

	/**
	 * Parses every recorded module config file once per ensemble selection, each pass with that
	 * selection, the key's properties and the loop locations stored for the key.
	 */
	private void parseModuleConfigFiles(final Map<TripleKey<ModuleInstanceDescriptor, ConfigFile, Properties>, Box<Set<EnsembleSelection>, Locations>> moduleInstances,
										final RegionConfig regionConfig,
										final WorkflowDescriptor workflowDescriptor,
										final Map<TimeSeriesSetKey, TimeSeriesLocations> timeSeriesSetKeys,
										final Set<Location> attributeLocations,
										final Set<ConfigFile> moduleParameterFiles,
										final Set<CompoundKey<Location, Qualifier>> ratingCurves,
										final Map<ConfigFile, TimeStep> timeSteps,
										final Map<ConfigFile, ConfigFile> generalAdapterModelParameterFiles,
										final Set<ModuleInstanceDescriptor> exportStateModuleInstances,
										final Map<ConfigFile, Locations> templateLocationLoopingMap,
										final Map<ConfigFile, Box<TimeSeriesSetKey, Locations>[]> transformationParameterFileTimeSeriesKeys) {
		for (final Map.Entry<TripleKey<ModuleInstanceDescriptor, ConfigFile, Properties>, Box<Set<EnsembleSelection>, Locations>> entry : moduleInstances.entrySet()) {

			final ModuleInstanceDescriptor moduleInstanceDescriptor = entry.getKey().getKey0();
			final ConfigFile moduleConfigFile = entry.getKey().getKey1();

			// A null config file means no active module config file matched the activity, so there
			// is nothing to parse.
			if (moduleConfigFile == null) {
				continue;
			}

			final Properties properties = entry.getKey().getKey2();
			final Locations locationsLoopSetId = entry.getValue().getObject1();
			for (final EnsembleSelection ensemble : entry.getValue().getObject0()) {
				try {
					parseModuleConfigFile(moduleConfigFile,
							properties,
							timeSeriesSetKeys,
							attributeLocations,
							moduleParameterFiles,
							generalAdapterModelParameterFiles,
							exportStateModuleInstances,
							timeSteps,
							moduleInstanceDescriptor,
							regionConfig,
							workflowDescriptor,
							ensemble,
							locationsLoopSetId,
							ratingCurves,
							templateLocationLoopingMap,
							transformationParameterFileTimeSeriesKeys);
				} catch (XMLStreamException e) {
					log.error("Config.Error: %s%n%s", moduleConfigFile, e);
				} catch (final Exception e) {
					log.error("Config.Error: Config cache corrupt %s%n%s", moduleConfigFile, e);
				}
			}
		}
	}

	/**
	 * Streams one module config file and dispatches on element names. Many names are matched by
	 * suffix, so prefixed variants are handled the same way. Time series sets, export activities,
	 * module parameter files and rating curves are read into the shared collections, and the
	 * smallest regular time step is recorded for the file.
	 */
	private void parseModuleConfigFile(final ConfigFile configFile,
									   final Properties properties,
									   final Map<TimeSeriesSetKey, TimeSeriesLocations> timeSeriesSetKeys,
									   final Set<Location> attributeLocations,
									   final Set<ConfigFile> moduleParameterFiles,
									   final Map<ConfigFile, ConfigFile> generalAdapterModelParameterFiles,
									   final Set<ModuleInstanceDescriptor> exportStateModuleInstances,
									   final Map<ConfigFile, TimeStep> timeSteps,
									   final ModuleInstanceDescriptor instanceToReplace,
									   final RegionConfig regionConfig,
									   final WorkflowDescriptor workflowDescriptor,
									   final EnsembleSelection ensemble,
									   final Locations loopLocations,
									   final Set<CompoundKey<Location, Qualifier>> ratingCurves,
									   final Map<ConfigFile, Locations> templateLocationLoopingMap,
									   final Map<ConfigFile, Box<TimeSeriesSetKey, Locations>[]> transformationParameterFileTimeSeriesKeys) throws XMLStreamException, DataStoreException {
		// Stays null when the file has no time series set with a regular time step.
		TimeStep smallestTimeStep = null;
		final RatingCurveScanner ratingCurveScanner = new RatingCurveScanner(ratingCurves);

		final XMLStreamReader reader = configFile.createXmlStreamReader(regionConfig,
				workflowDescriptor,
				properties,
				Properties.NONE);

		boolean ignoreNonExisting = false;
		// Non-zero once an element whose name ends in inputVariable has been seen; from then on,
		// variableId values are collected as input variable ids.
		int relatedToInputVariable = 0;
		String variableId = null;
		final ArrayBuilder<String> missingLocationSetIds = Clasz.strings.newArrayBuilder();
		// Maps each variable id of this file to the time series key and locations of the set read
		// after it. A later set under the same id replaces the earlier one.
		final Map<String, Box<TimeSeriesSetKey, Locations>> localInputTimeSeriesKeys = new HashMap<>(20);
		// Input variable ids of the current transformation; they are resolved when that
		// transformation names a module parameter file.
		List<String> localInputVaraibleIds = new ArrayList<>(5);

		try {
			int eventType;
			while ((eventType = reader.next()) != XMLStreamConstants.END_DOCUMENT) {
				if (eventType != XMLStreamConstants.START_ELEMENT) {
					continue;
				}

				if (reader.getName().getLocalPart().equals("transformation")) {
					// A fresh list per transformation keeps one transformation's inputs from being
					// attached to another transformation's parameter file.
					localInputVaraibleIds = new ArrayList<>(5);
				}

				if (reader.getName().getLocalPart().equals("inputVariable")) {
					relatedToInputVariable = 0;
				}

				if (reader.getName().getLocalPart().endsWith("inputVariable")) {
					relatedToInputVariable = 1;
				}

				if (reader.getName().getLocalPart().equals("ignoreNonExistingLocationSets")) {
					// Combined with OR, so a single true value anywhere in the file suppresses the
					// missing location set errors for the whole file.
					ignoreNonExisting |= Boolean.parseBoolean(reader.getElementText());
				}

				if (reader.getName().getLocalPart().endsWith("variableId")) {
					variableId = reader.getElementText();
					// The rating curve scanner is told each variable id as it is read.
					ratingCurveScanner.setVariableId(variableId);
					if (relatedToInputVariable != 0) {
						localInputVaraibleIds.add(variableId);
					}
				}

				// Matching the suffix without its first letter covers both timeSeriesSet and names
				// ending in TimeSeriesSet.
				if (reader.getName().getLocalPart().endsWith("imeSeriesSet")) {
					final ParseTimeSeriesSetResult parseTimeSeriesSetResult = parseTimeSeriesSet(
							properties,
							ratingCurveScanner,
							timeSeriesSetKeys,
							configFile,
							instanceToReplace, regionConfig, reader, workflowDescriptor, ensemble, loopLocations, missingLocationSetIds);
					if (parseTimeSeriesSetResult != null) {
						// Irregular steps are excluded by identity. Among regular ones, the step
						// with the smallest maximum length wins; a 15-minute and a one-hour set
						// give 15 minutes.
						if (!(parseTimeSeriesSetResult.timeStep == IrregularTimeStep.INSTANCE) && (smallestTimeStep == null || parseTimeSeriesSetResult.timeStep.getMaximumStepMillis() < smallestTimeStep.getMaximumStepMillis())) {
							smallestTimeStep = parseTimeSeriesSetResult.timeStep;
						}
						// Only sets that carry an input key, meaning sets with input module
						// instances, are remembered under the current variable id.
						if (relatedToInputVariable == 0 && variableId != null && parseTimeSeriesSetResult.timeSeriesSetKey != null) {
							localInputTimeSeriesKeys.put(variableId, new Box<>(parseTimeSeriesSetResult.timeSeriesSetKey, parseTimeSeriesSetResult.locations));
						}

					}
				}

				if (reader.getName().getLocalPart().endsWith("exportParameterActivity")) {
					final ConfigFile modelParameterFile = parseGeneralAdapterExportParameterActivity(reader, configFile, templateLocationLoopingMap, attributeLocations, regionConfig, loopLocations);
					if (modelParameterFile != null) {
						// A later exportParameterActivity in the same file replaces the earlier
						// mapping.
						generalAdapterModelParameterFiles.put(configFile, modelParameterFile);
					}
				}

				if (reader.getName().getLocalPart().endsWith("exportStateActivity")) {

					final ModuleInstanceDescriptor parseExportStateActivity = parseGeneralAdapterExportStateActivity(reader, regionConfig.getModuleInstanceDescriptors());
					if (parseExportStateActivity != null) {
						// Unknown module instance ids give null and are not recorded.
						exportStateModuleInstances.add(parseExportStateActivity);
					}
				}

				if (TextUtils.equals(reader.getName().getLocalPart(), "stateSelection")) {
					stateSelectionConfiguredInGeneralAdapter = true;
				}

				if (TextUtils.equals(reader.getName().getLocalPart(), "exportCustomFormatRunFileActivity")) {
					parseGeneralAdapterExportCustomRunFileActivity(reader, regionConfig, attributeLocations, configFile);
				}

				if (reader.getName().getLocalPart().endsWith("moduleParameterFile")) {
					final String moduleParameterFileName = reader.getElementText();
					// Names that match no active module parameter file are ignored without a
					// message.
					final ConfigFile moduleParameterFile = config.getDefaultConfigFiles().getActiveModuleParFiles().get(moduleParameterFileName);
					if (moduleParameterFile != null) {
						moduleParameterFiles.add(moduleParameterFile);

						// If parameter file is used in a transformation, resolve input variable names.
						Box<TimeSeriesSetKey, Locations>[] resolvedInputs = new Box[localInputVaraibleIds.size()];
						if (resolvedInputs.length > 0) {
							for (int i = 0; i < localInputVaraibleIds.size(); i++) {
								Box<TimeSeriesSetKey, Locations> resolved = localInputTimeSeriesKeys.get(localInputVaraibleIds.get(i));
								resolvedInputs[i] = resolved;
							}
							// Stored only when the transformation listed input variables; a later
							// transformation using the same parameter file replaces the array.
							transformationParameterFileTimeSeriesKeys.put(moduleParameterFile, resolvedInputs);
						}
					}
				}

				if (reader.getName().getLocalPart().endsWith("ratingCurve")) {
					parseRatingCurveTransformation(ratingCurveScanner, reader, regionConfig);
				}
			}
		} catch (Exception e) {
			log.error(e);
		} finally {
			reader.close();
		}

		// Missing location set ids are reported only after the whole file has been read, because
		// the suppressing element may appear anywhere in it.
		if (!ignoreNonExisting) {
			ObjectArrayUtils.forEach(missingLocationSetIds.build(), id -> log.error("Config.Error:Location set with id %s does not exist but is defined in file %s", id, configFile));
		}

		// Runs after the reader is closed, even when parsing stopped on an error.
		ratingCurveScanner.finalizeLastScan();
		// A null value is stored when no regular time step was found, so
		// getConfigFileSmallestRegularTimeStep returns null for that file.
		timeSteps.put(configFile, smallestTimeStep);
	}

	/**
	 * Inspects the first child of a rating curve element. A locationId child, with an optional
	 * qualifierId, registers an overruling rating curve. A discharge or stage child switches the
	 * scanner into collecting mode for the time series sets that follow.
	 */
	private static void parseRatingCurveTransformation(final RatingCurveScanner ratingCurveScanner, final XMLStreamReader reader, final RegionConfig regionConfig) throws XMLStreamException {
		// The two next() calls step from the ratingCurve start tag over one text event to the
		// first child's start tag, so they depend on exactly one whitespace event between tags.
		reader.next();
		reader.next();
		final String localPart = reader.getName().getLocalPart();
		if (TextUtils.equals("locationId", localPart)) {
			final String idv = reader.getElementText();
			final Location location = regionConfig.getLocations().get(idv);
			// Steps from the locationId end tag over one text event to the following start tag.
			reader.next();
			reader.next();
			if (TextUtils.equals("qualifierId", reader.getName().getLocalPart())) {
				final String qualifierId = reader.getElementText();
				ratingCurveScanner.addOverrulingRatingCurve(location, regionConfig.getQualifiers().get(qualifierId));
			} else {
				//if no qualifier is found use no qualifier...
				ratingCurveScanner.addOverrulingRatingCurve(location, Qualifier.NONE);
			}
		} else if (TextUtils.equals("discharge", localPart) || TextUtils.equals("stage", localPart)) {
			// While scanning is on, parseTimeSeriesSet passes each set's locations to the rating
			// curve scanner.
			ratingCurveScanner.setScanningForRatingCurves(true);
		}
	}

	/**
	 * Reads one time series set element in the schema's child order. It registers a key with its
	 * resolved locations for the modifiable and/or input module instances. It returns null when
	 * the set is dropped: unknown parameter, no domain parameter for a spectrum, bad qualifier
	 * combination, missing location set or no locations at all.
	 */
	private static ParseTimeSeriesSetResult parseTimeSeriesSet(final Properties properties,
															   final RatingCurveScanner ratingCurveScanner,
															   Map<TimeSeriesSetKey, TimeSeriesLocations> timeSeriesSetKeys,
															   final ConfigFile configFile,
															   final ModuleInstanceDescriptor currentModuleDescriptor,
															   final RegionConfig regionConfig,
															   final XMLStreamReader reader,
															   final WorkflowDescriptor workflowDescriptor,
															   final EnsembleSelection moduleEnsembleSelection,
															   final Locations loopLocations,
															   ArrayBuilder<String> missingLocationsSetIds)
			throws XMLStreamException, DataStoreException {
		assert moduleEnsembleSelection != null;
		final RegionParameters regionParameters = regionConfig.getParameters();
		final RegionLocations regionLocations = regionConfig.getLocations();
		final LocationSets locationSets = regionConfig.getLocationSets();
		final RegionQualifiers regionQualifiers = regionConfig.getQualifiers();
		final RegionModuleInstanceDescriptors moduleInstanceDescriptors = regionConfig.getModuleInstanceDescriptors();

		// Moves from the set's start tag to its first child.
		reader.nextTag();
		reader.require(XMLStreamConstants.START_ELEMENT, null, null);
		if (TextUtils.equals(reader.getLocalName(), "description")) {
			reader.getElementText();
			reader.nextTag();
		}

		// Decides which module instances the set belongs to; both results null means the set is
		// ignored for this module instance.
		final ParseModuleInstanceResult parseModuleInstanceResult = parseTimeSeriesSetModuleInstanceChoice(configFile, properties, currentModuleDescriptor, regionConfig, reader, moduleInstanceDescriptors);
		reader.require(XMLStreamConstants.START_ELEMENT, null, "valueType");
		final String valueTypeString = reader.getElementText();
		reader.nextTag();
		TimeSeriesValueType valueType = TimeSeriesValueType.get(valueTypeString);
		// Legacy "spectrum" value types are read as SCALAR; any other unknown value type is
		// treated as a schema violation.
		if (valueType == null) {
			//backward compatibility with old spectrum representation...
			if (TextUtils.equals(valueTypeString, "spectrum")) {
				//in old representation a scalar (f) was used to represent a spectrum
				valueType = TimeSeriesValueType.SCALAR;
			}
		}
		if (valueType == null) {
			throw new DataStoreException("Schema validation broken");
		}
		reader.require(XMLStreamConstants.START_ELEMENT, null, "parameterId");
		final String parameterId = reader.getElementText();
		reader.nextTag();
		final Parameter parameter = regionParameters.get(parameterId);
		if (parameter == null) {
			log.error("Config.Error: Parameter with id %s does not exist%n%s", parameterId, configFile);
			return null;
		}
		reader.require(XMLStreamConstants.START_ELEMENT, null, null);
		Parameter[] parsedDomainParameters = Parameter.clasz.emptyArray();
		// Unknown domain parameters are logged and left out, but the set itself is kept. The array
		// grows by one per accepted parameter.
		while (TextUtils.equals(reader.getLocalName(), "domainParameterId")) {
			final String domainParameterId = reader.getElementText();
			reader.nextTag();
			final Parameter domainParameter = regionParameters.get(domainParameterId);
			if (domainParameter == null) {
				log.error("Config.Error: Domain parameter with id %s does not exist%n%s", domainParameterId, configFile);
			} else {
				parsedDomainParameters = Parameter.clasz.resizeArray(parsedDomainParameters, parsedDomainParameters.length + 1);
				parsedDomainParameters[parsedDomainParameters.length - 1] = domainParameter;
			}
		}
		//handle parameters...
		Parameters parameters = ParameterUtils.asList(parsedDomainParameters);
		// Uses the original value type text, so only a legacy spectrum without its own domain
		// parameters gets the region's default spectrum domain parameters.
		if (TextUtils.equals(valueTypeString, "spectrum") && parameters.isEmpty()) {
			parameters = regionConfig.getParameters().getDefaultSpectrumDomainParameter();
			if (parameters.isEmpty()) {
				log.error("Config.Error: Domain parameter not configured%n%s", configFile);
				return null;
			}
		}

		reader.require(XMLStreamConstants.START_ELEMENT, null, null);
		Qualifier[] qualifiers = Qualifier.clasz.emptyArray();
		while (TextUtils.equals(reader.getLocalName(), "qualifierId")) {
			final String qualifierId = reader.getElementText();
			reader.nextTag();
			// Empty qualifier ids are skipped without a message.
			if (qualifierId.isEmpty())
				continue;
			Qualifier qualifier = regionQualifiers.get(qualifierId);
			if (qualifier == null) {
				// When the region allows undefined references, an unknown qualifier id becomes a
				// temporary qualifier instead of an error.
				if (regionQualifiers.isReferencingUndefinedAllowed()) {
					try {
						qualifier = regionQualifiers.
								createTemporaryQualifierBuilder().
								setId(qualifierId).
								build();
					} catch (IllegalArgumentException e) {
						log.error("Config.Error: Invalid qualifier id %s in time series set%n%s", qualifierId, configFile);
						continue;
					}
				} else {
					log.error("Config.Error: Qualifier with id %s does not exist%n%s", qualifierId, configFile);
					continue;
				}
			}
			qualifiers = Qualifier.clasz.resizeArray(qualifiers, qualifiers.length + 1);
			qualifiers[qualifiers.length - 1] = qualifier;
		}


		final QualifierSet qualifierSet;
		try {
			qualifierSet = regionConfig.getQualifiers().getQualifierSet(qualifiers);
		} catch (IllegalArgumentException e) {
			// Sorting places duplicate ids next to each other before the duplicate check; ids b,
			// a, b become a, b, b. If there are no duplicates and the ids fit within 64
			// characters, the original exception is logged.
			final String[] ids = Qualifier.getIds(qualifiers);
			Arrays.sort(ids);
			if (ObjectArrayUtils.containsDuplicates(ids)) {
				log.error("Config.Error:Duplicate qualifiers in time series set %s%n%s", TextUtils.join(qualifiers, ','), configFile);
				return null;
			}
			if (QualifierSetId.getUtfLength(ids) > 64) {
				log.error("Config.Error:Concatenated qualifier ids contain too many characters (max=64) %s%n%s", TextUtils.join(qualifiers, '*'), configFile);
				return null;
			}

			log.error(e);
			return null;
		}

		//determine locations

		reader.require(XMLStreamConstants.START_ELEMENT, null, null);
		List<Location> locations = new ArrayList<>();
		locations.clear();
		LocationRelation locationRelation;
		// The location relation is optional; an unknown id is logged and treated as no relation.
		if (TextUtils.equals(reader.getLocalName(), "locationRelationId")) {
			final String locationRelationId = reader.getElementText();
			reader.nextTag();
			locationRelation = regionConfig.getLocations().getRelations().get(locationRelationId);
			if (locationRelation == null) {
				log.error("Config.Error:LocationRelation with id %s does not exist%n%s", locationRelationId, configFile);
				locationRelation = LocationRelation.NONE;
			}
		} else {
			locationRelation = LocationRelation.NONE;
		}
		while (TextUtils.equals(reader.getLocalName(), "locationId")) {
			// This branch also skips empty ids. After getElementText the reader sits on the
			// locationId end tag, and this nextTag moves past it.
			if (!reader.isStartElement()) {
				//skip end elements
				reader.nextTag();
				continue;
			}
			final String locationId = reader.getElementText();
			if (locationId.isEmpty()) {
				continue;
			}
			reader.nextTag();
			// With loop locations, the token is replaced by every loop location. Without them, the
			// token is looked up as an ordinary location id.
			if (TextUtils.equals(locationId, "LOOP_LOCATION_ID") && loopLocations != Location.NONE) {
				loopLocations.addTo(locations, Constraint.ALWAYS_VALID_CONSTRAINT.cast());
			} else {
				final Location location = regionLocations.get(locationId);
				if (location == null) {
					log.error("Config.Error:Location with id %s does not exist%n%s", locationId, configFile);
				} else {
					locations.add(location);
				}
			}
		}

		reader.require(XMLStreamConstants.START_ELEMENT, null, null);
		LocationSet locationSet = null;
		if (TextUtils.equals(reader.getLocalName(), "locationSetId")) {
			final String locationSetId = reader.getElementText();
			reader.nextTag();

			// A set id containing the token is expanded once per loop location by
			// addLocationsFromLocationLoop.
			if (locationSetId.contains("LOOP_LOCATION_ID")) {
				addLocationsFromLocationLoop(loopLocations, locationSets, locations, locationSetId);
			} else {
				locationSet = locationSets.get(locationSetId);
				if (locationSet == null) {
					// The id is kept for the end-of-file report, and the whole set is dropped,
					// even if locationId elements were listed as well.
					missingLocationsSetIds.add(locationSetId);
					return null;
				}
			}
		}

		if (ratingCurveScanner.isScanning()) {
			if (locationSet != null) {
				// A named location set takes precedence over individually listed locations for the
				// rating curve scanner.
				ratingCurveScanner.addLocations(locationSet.getSorted());
			} else if (!locations.isEmpty()) {
				ratingCurveScanner.addLocations(LocationUtils.asList(locations));
			}
		}

		reader.require(XMLStreamConstants.START_ELEMENT, null, "timeSeriesType");
		final String timeSeriesTypeString = reader.getElementText();
		reader.nextTag();
		final TimeSeriesType timeSeriesType = TimeSeriesType.get(timeSeriesTypeString);
		if (timeSeriesType == null) {
			throw new DataStoreException("Schema validation broken");
		}

		reader.require(XMLStreamConstants.START_ELEMENT, null, "timeStep");
		TimeStep timeStep;
		try {
			// Parse errors become XMLStreamException and any other failure becomes
			// DataStoreException; either ends the scan of the current module config file.
			timeStep = TimeStepParser.parse(configFile, reader, regionConfig.getTimeSteps(), workflowDescriptor.getTimeZone());
			reader.nextTag();//timestep
			reader.nextTag();//move to relative view period
		} catch (final ParseException ex) {
			throw new XMLStreamException(ex.getMessage(), ex);
		} catch (Exception ex) {
			throw new DataStoreException(String.format("Schema validation broken %s", ex.getMessage()));
		}
		//skip relative view period
		if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "relativeViewPeriod")) {
			reader.getElementText();
			reader.nextTag();
		}
		//aggregation period
		RelativePeriod aggregationPeriod = RelativePeriod.NEVER;
		if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "aggregationPeriod")) {
			try {
				aggregationPeriod = RelativePeriodParser.parse(configFile, reader);
			} catch (final ParseException e) {
				throw new DataStoreException("Schema validation broken");
			}
			reader.getElementText();
			reader.nextTag();
		}

		//cycle
		TimeSpan cycle = TimeSpan.NONE;
		if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "cycle")) {
			try {
				cycle = TimeSpanParser.parse(configFile, reader);
			} catch (final ParseException e) {
				throw new DataStoreException("Schema validation broken");
			}
			reader.getElementText();
			reader.nextTag();
		}

		//skip external forecast max age
		if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "externalForecastMaxAge")) {
			reader.getElementText();
			reader.nextTag();
		}
		//skip externalForecastTimeCardinalTimeStep
		if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "externalForecastTimeCardinalTimeStep")) {
			reader.getElementText();
			reader.nextTag();
		}

		//skip readWriteMode
		if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "readWriteMode")) {
			reader.getElementText();
			reader.nextTag();
		}

		//synch level
		int synchLevel = 0;
		if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "synchLevel")) {
			// A non-integer synchLevel throws NumberFormatException, which parseModuleConfigFile
			// logs before ending the scan of that file.
			synchLevel = Integer.parseInt(reader.getElementText());
			reader.nextTag();
		}

		//skip expiry
		if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "expiryTime")) {
			reader.getElementText();
			reader.nextTag();
		}

		//skip delay
		if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "delay")) {
			reader.getElementText();
			reader.nextTag();
		}

		//skip multiplier
		if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "multiplier")) {
			reader.getElementText();
			reader.nextTag();
		}
		//skip divider
		if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "divider")) {
			reader.getElementText();
			reader.nextTag();
		}

		//skip incrementer
		if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "incrementer")) {
			reader.getElementText();
			reader.nextTag();
		}

		//parse ensemble selections...
		final EnsembleSelection parseEnsembleSelection = EnsembleSelection.parseEnsembleSelection(reader, moduleEnsembleSelection);
		// Checked after all children are read: a set without any resolved location contributes
		// nothing.
		if (locations.isEmpty() && locationSet == null) {
			return null;
		}
		String ensembleId = parseEnsembleSelection.getEnsembleId();
		if (ensembleId == null) {
			// A missing ensemble id is stored as "main", so every key carries a non-null ensemble
			// id.
			ensembleId = "main";
		}

		// A named location set wins over the individually listed locations.
		final Locations resolvedLoc = locationSet != null ? locationSet : LocationUtils.asList(locations);

		if (parseModuleInstanceResult.descriptorsForModifiableTimeSeries != null) {
			final TimeSeriesSetKey modifiableTimeSeriesSetKey = new TimeSeriesSetKey(parseModuleInstanceResult.descriptorsForModifiableTimeSeries,
					valueType,
					parameter,
					parameters,
					qualifierSet,
					locationRelation,
					timeSeriesType,
					timeStep,
					aggregationPeriod,
					cycle,
					ensembleId,
					synchLevel);

			// Keys that compare equal share one TimeSeriesLocations, which collects locations per
			// contributing config file.
			final TimeSeriesLocations nLocations = timeSeriesSetKeys.computeIfAbsent(modifiableTimeSeriesSetKey, newKey -> new TimeSeriesLocations());
			nLocations.add(resolvedLoc, configFile);
		}

		if (parseModuleInstanceResult.descriptorsForInputTimeSeries != null) {
			// Same fields as the modifiable key, but with the input module instances as owners.
			final TimeSeriesSetKey fromTimeSeriesSetKey = new TimeSeriesSetKey(parseModuleInstanceResult.descriptorsForInputTimeSeries,
					valueType,
					parameter,
					parameters,
					qualifierSet,
					locationRelation,
					timeSeriesType,
					timeStep,
					aggregationPeriod,
					cycle,
					ensembleId,
					synchLevel);
			final TimeSeriesLocations locations1 = timeSeriesSetKeys.computeIfAbsent(fromTimeSeriesSetKey, k -> new TimeSeriesLocations());
			locations1.add(resolvedLoc, configFile);
		}

		if (parseModuleInstanceResult.descriptorsForInputTimeSeries == null) {
			//not using input variables
			return new ParseTimeSeriesSetResult(timeStep, null, Location.NONE);
		} else {
			// Built from the same arguments as the input key, so it matches that registered entry
			// and can be recorded under the current variable id.
			final TimeSeriesSetKey timeSeriesSetKey = new TimeSeriesSetKey(parseModuleInstanceResult.descriptorsForInputTimeSeries,
					valueType,
					parameter,
					parameters,
					qualifierSet,
					locationRelation,
					timeSeriesType,
					timeStep,
					aggregationPeriod,
					cycle,
					ensembleId,
					synchLevel);
			return new ParseTimeSeriesSetResult(timeStep, timeSeriesSetKey, resolvedLoc);
		}
	}

	/**
	 * Expands a location set id containing LOOP_LOCATION_ID once per loop location. For example,
	 * SET_LOOP_LOCATION_ID with loop locations H1 and H2 reads sets SET_H1 and SET_H2. Missing
	 * sets are skipped silently, and an empty loop adds nothing.
	 */
	private static void addLocationsFromLocationLoop(final Locations loopLocations, final LocationSets locationSets, final List<Location> locations, final String locationSetId) {
		for (int i = 0; i < loopLocations.size(); i++) {
			LocationSet locationSet = locationSets.get(locationSetId.replace("LOOP_LOCATION_ID", loopLocations.get(i).getId()));
			if (locationSet == null)
				continue;
			for (int k = 0; k < locationSet.size(); k++) {
				locations.add(locationSet.get(k));
			}
		}
	}

	/**
	 * Works out from a set's moduleInstanceSetId or moduleInstanceId elements which module
	 * instances own its time series. With a module instance set, all members are input owners and
	 * the module being scanned is the modifiable owner only if it belongs to the set. A single id
	 * makes that instance both, whatever it is. Several ids are kept only when one of them is the
	 * module being scanned.
	 */
	private static ParseModuleInstanceResult parseTimeSeriesSetModuleInstanceChoice(ConfigFile configFile, Properties properties, ModuleInstanceDescriptor currentModuleDescriptor, RegionConfig regionConfig, XMLStreamReader reader, RegionModuleInstanceDescriptors moduleInstanceDescriptors) throws XMLStreamException {
		ModuleInstanceDescriptor descriptorForModifiableTimeSeries = null;
		ModuleInstanceDescriptors descriptorsForModifiableTimeSeries;
		ModuleInstanceDescriptors descriptorsForInputTimeSeries;

		reader.require(XMLStreamConstants.START_ELEMENT, null, null);
		if (TextUtils.equals(reader.getLocalName(), "moduleInstanceSetId")) {
			final String moduleInstanceSetId = reader.getElementText();
			reader.nextTag();

			final ModuleInstanceSet moduleInstanceSet = regionConfig.getModuleInstanceSets().get(moduleInstanceSetId);
			if (moduleInstanceSet == null) {
				log.error("Config.Error: Module instance set with id %s does not exist%n%s", moduleInstanceSetId, configFile);
				// An unknown set gives null for both owners, so parseTimeSeriesSet registers no
				// key for this set.
				return new ParseModuleInstanceResult(null, null);
			}
			if (moduleInstanceSet.contains(currentModuleDescriptor))
				descriptorForModifiableTimeSeries = currentModuleDescriptor;
			List<ModuleInstanceDescriptor> moduleInstances = new ArrayList<>(moduleInstanceSet.size());
			moduleInstanceSet.forEach(moduleInstances::add);
			descriptorsForModifiableTimeSeries = descriptorForModifiableTimeSeries;
			descriptorsForInputTimeSeries = ModuleInstanceUtils.asList(moduleInstances);

		} else {
			final ModuleInstanceDescriptor descriptorForInputTimeSeries = parseTimeSeriesModuleInstance(configFile, reader, moduleInstanceDescriptors);
			if (descriptorForInputTimeSeries == null) {
				return new ParseModuleInstanceResult(null, null);
			}

			//several module instance ids may be listed for one time series set
			if (!TextUtils.equals(reader.getLocalName(), "moduleInstanceId"))//single one is already handled
			{
				descriptorForModifiableTimeSeries = descriptorForInputTimeSeries;
				descriptorsForModifiableTimeSeries = descriptorForModifiableTimeSeries;
				descriptorsForInputTimeSeries = descriptorForInputTimeSeries;
			} else {
				//as modifiable we can set only series of our own module instance
				boolean descriptorForModifableTimeSeriesRead = descriptorForInputTimeSeries == currentModuleDescriptor;
				// Consumes every remaining moduleInstanceId. For example, ids A and B while
				// scanning B make B both owners, while ids A and C while scanning B drop the set.
				do {
					final ModuleInstanceDescriptor descriptor = parseTimeSeriesModuleInstance(configFile, reader, moduleInstanceDescriptors);
					if (descriptor == currentModuleDescriptor) {
						descriptorForModifableTimeSeriesRead = true;
					}
				} while (TextUtils.equals(reader.getLocalName(), "moduleInstanceId"));

				if (descriptorForModifableTimeSeriesRead) {
					descriptorForModifiableTimeSeries = currentModuleDescriptor;
					descriptorsForModifiableTimeSeries = descriptorForModifiableTimeSeries;
					descriptorsForInputTimeSeries = descriptorForModifiableTimeSeries;
				} else
				{
					//not of own module instance, ignore these time series
					return new ParseModuleInstanceResult(null, null);
				}
			}
		}

		return new ParseModuleInstanceResult(descriptorsForModifiableTimeSeries, descriptorsForInputTimeSeries);
	}

	/**
	 * Reads one moduleInstanceId element and moves to the next tag; an unknown id is logged and
	 * yields null.
	 */
	private static ModuleInstanceDescriptor parseTimeSeriesModuleInstance(final ConfigFile configFile,
																		  final XMLStreamReader reader,
																		  final RegionModuleInstanceDescriptors moduleInstanceDescriptors) throws XMLStreamException {
		reader.require(XMLStreamConstants.START_ELEMENT, null, "moduleInstanceId");
		final String moduleInstanceId = reader.getElementText();
		reader.nextTag();
		final ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(moduleInstanceId);
		if (moduleInstanceDescriptor != null) {
			return moduleInstanceDescriptor;
		} else {
			log.error("Config.Error: Module instance with id %s does not exist%n%s", moduleInstanceId, configFile);
			return null;
		}
	}

	/**
	 * Reads a properties element whose children are typed entries. The element name gives the type
	 * and the key, value, date and time attributes give the content. Entries defined here override
	 * the outer properties, and keys it lacks are copied from them. The reader ends up past the
	 * closing properties tag.
	 */
	private static Properties parseProperties(final XMLStreamReader reader,
											  final Properties globalProperties,
											  final ConfigFile configFile) throws XMLStreamException {
		final Properties.Builder builder = new Properties.Builder();
		reader.require(XMLStreamConstants.START_ELEMENT, null, "properties");
		reader.nextTag();
		if (reader.getEventType() == XMLStreamConstants.START_ELEMENT && TextUtils.equals(reader.getLocalName(), "description")) {
			reader.getElementText();
			reader.nextTag();
		}
		parsePropertyList:
		{
			builder.clear();
			// Ends on the closing properties tag, which is the first event named properties after
			// the start. After each entry, nextTag lands on that entry's end tag, and the
			// non-start branch steps past it.
			while (!TextUtils.equals(reader.getLocalName(), "properties")) { // iterate over elements below properties
				if (reader.getEventType() != XMLStreamConstants.START_ELEMENT) {
					reader.nextTag();
				} else {
					String id = null;
					String value = null;
					String date = null;
					String time = null;
					for (int i = 0, count = reader.getAttributeCount(); i < count; ++i) {
						final String key = reader.getAttributeLocalName(i);
						final String attval = reader.getAttributeValue(i);
						switch (key) {
							case "key":
								id = attval;
								break;
							case "value":
								value = attval;
								break;
							case "date":
								date = attval;
								break;
							case "time":
								time = attval;
								break;
							default:
								log.error("unknown attribute %s", key);
						}
					}
					try {
						addProperty(builder, reader.getLocalName(), id, value, date, time);
					} catch (DuplicateException ex) {
						log.error("Config.Error: Duplicate property key %s%n%s", id, configFile);
					}
					reader.nextTag();
				}
			}

			// Added last and only for missing keys, so a local entry with the same key as an outer
			// property wins.
			builder.addWhenKeyNotExists(globalProperties);
			reader.nextTag();
		}

		return builder.build();
	}


	/**
	 * Adds one typed property. string, int, float, double, bool and dateTime are accepted, and any
	 * other type name fails with XMLStreamException.
	 */
	private static void addProperty(final Properties.Builder builder, String type, final String key, final String value, final String date, final String time) throws XMLStreamException {
		switch (type) {
			case "string":
				builder.addString(key, value);
				break;
			case "int":
				builder.addInt(key, TextUtils.parseInt(value));
				break;
			case "float":
				builder.addFloat(key, TextUtils.parseFloat(value));
				break;
			case "double":
				builder.addDouble(key, TextUtils.parseDouble(value));
				break;
			case "bool":
				builder.addBoolean(key, Boolean.parseBoolean(value));
				break;
			case "dateTime":
				try {
					// Date and time are read separately as yyyy-MM-dd and HH:mm:ss in GMT and
					// combined into milliseconds.
					final FastDateFormat fastDateFormat = FastDateFormat.getInstance("yyyy-MM-dd", "HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
					builder.addDateTime(key, fastDateFormat.parseToMillis(date, time));
				} catch (final ParseException e) {
					throw new XMLStreamException(String.format("Invalid date time %s %s", date, time));
				}
				break;
			default:
				throw new XMLStreamException(String.format("Invalid property type %s", type));

		}
	}

	/**
	 * Returns the module instance named by an exportStateActivity, or null for an unknown id. The
	 * reader is left after the moduleInstanceId element for the caller's loop to continue.
	 */
	private static ModuleInstanceDescriptor parseGeneralAdapterExportStateActivity(final XMLStreamReader reader, final RegionModuleInstanceDescriptors moduleInstanceDescriptors)
			throws XMLStreamException {
		reader.nextTag();
		reader.require(XMLStreamConstants.START_ELEMENT, null, null);
		if (TextUtils.equals(reader.getLocalName(), "description")) {
			reader.getElementText();
			reader.nextTag();
		}

		reader.require(XMLStreamConstants.START_ELEMENT, null, "moduleInstanceId");
		final String moduleInstanceId = reader.getElementText();
		reader.nextTag();
		return moduleInstanceDescriptors.get(moduleInstanceId);
	}

	/**
	 * Steps over the fixed leading children of an exportCustomFormatRunFileActivity. Only one
	 * optional locationId is collected, into the attribute locations; the template and export file
	 * names are read and discarded.
	 */
	private static void parseGeneralAdapterExportCustomRunFileActivity(final XMLStreamReader reader,
																	   final RegionConfig regionConfig,
																	   final Set<Location> locations,
																	   final ConfigFile configFile) throws XMLStreamException {
		reader.nextTag();
		reader.require(XMLStreamConstants.START_ELEMENT, null, null);
		if (TextUtils.equals(reader.getLocalName(), "description")) {
			reader.getElementText();
			reader.nextTag();
		}
		reader.require(XMLStreamConstants.START_ELEMENT, null, "templateFile");
		reader.getElementText();
		reader.nextTag();
		reader.require(XMLStreamConstants.START_ELEMENT, null, "exportFile");
		reader.getElementText();
		reader.nextTag();
		if (TextUtils.equals(reader.getLocalName(), "locationId")) {
			getAttributeLocations(reader, regionConfig, locations, configFile);
		}

		if (TextUtils.equals(reader.getLocalName(), "fixedWidth")) {
			reader.getElementText();
			reader.nextTag();
		}

		if (TextUtils.equals(reader.getLocalName(), "numberOfDecimals")) {
			reader.getElementText();
			reader.nextTag();
		}
		reader.nextTag();
	}

	/**
	 * Adds the named location to the attribute locations; an unknown id is logged. For the loop
	 * token nothing is added, and the reader stays on the locationId end tag without the nextTag
	 * below.
	 */
	private static void getAttributeLocations(final XMLStreamReader reader,
											  final RegionConfig regionConfig,
											  final Set<Location> locations,
											  final ConfigFile configFile) throws XMLStreamException {
		final String locationId = reader.getElementText();
		if (locationId.equals("LOOP_LOCATION_ID"))
			return;
		final Location location = regionConfig.getLocations().get(locationId);
		if (location == null) {
			log.error("Config.Error. Location with id %s not found for parameter model loop%n%s",
					locationId, configFile);
		} else {
			locations.add(location);
		}
		reader.nextTag();

	}

	/**
	 * Reads an exportParameterActivity: it skips description and fileName, collects
	 * templateLocationLooping locations and resolves the module parameter file. The file is named
	 * by the moduleInstanceId text when present, otherwise by the module config file's own name.
	 * It returns that parameter file, or null when none is active under the name.
	 */
	private ConfigFile parseGeneralAdapterExportParameterActivity(final XMLStreamReader reader,
																  final ConfigFile configFile,
																  final Map<ConfigFile, Locations> templateLocations,
																  final Set<Location> locations,
																  final RegionConfig regionConfig,
																  final Locations loopLocationSetId) throws XMLStreamException {
		reader.nextTag();
		reader.require(XMLStreamConstants.START_ELEMENT, null, null);
		if (TextUtils.equals(reader.getLocalName(), "description")) {
			reader.getElementText();
			reader.nextTag();
		}
		if (TextUtils.equals(reader.getLocalName(), "fileName")) {
			reader.getElementText();
			reader.nextTag();
		}

		final ArrayList<Location> xLocations;
		String moduleParameterFileName;
		final String expectedTagName = "templateLocationLooping";
		xLocations = new ArrayList<>();
		if (TextUtils.equals(expectedTagName, reader.getLocalName())) {
			parseLocationModelLoop(reader, locations, xLocations, configFile, regionConfig, loopLocationSetId);
			// After the looping element, two next() calls, plus a third below when needed, are
			// meant to leave the reader on the next start tag.
			reader.next(); //close
			reader.next();
		}
		if (reader.getEventType() != XMLStreamConstants.START_ELEMENT)//if there is looping element look for new event.
		{
			reader.next();
		}

		if (TextUtils.equals(reader.getLocalName(), "moduleInstanceId")) {
			moduleParameterFileName = reader.getElementText();
			reader.nextTag();
		} else {
			moduleParameterFileName = configFile.getName();
		}

		final ConfigFile moduleParameterFile = config.getDefaultConfigFiles().getActiveModuleParFiles().get(moduleParameterFileName);
		// Template locations are stored only when the looping element yielded explicit locations.
		// They are merged with any locations already stored for the same parameter file from other
		// module config files.
		if (!xLocations.isEmpty()) {
			if (moduleParameterFile == null) {
				log.error("Config.Error: Module parameter file:%s not found. Please correct your template looping config in file:%s", moduleParameterFileName, configFile.getOriginalFileName());
			} else {
				if (templateLocations.containsKey(moduleParameterFile)) {
					final Locations parLocations = templateLocations.get(moduleParameterFile);
					for (int i = 0; i < parLocations.size(); i++) {
						xLocations.add(parLocations.get(i));
					}
				}
				templateLocations.put(moduleParameterFile, LocationUtils.asList(xLocations));
			}
		}
		return moduleParameterFile;
	}

	/**
	 * Walks the children of templateLocationLooping up to its end tag, collecting locationId and
	 * locationSetId references into the template list. The loop token adds the loop locations to
	 * the attribute locations only, not to the template list. Unknown ids are logged.
	 */
	private static void parseLocationModelLoop(final XMLStreamReader reader,
											   final Set<Location> attributeLocations,
											   final ArrayList<Location> locations,
											   final ConfigFile configFile,
											   final RegionConfig regionConfig,
											   final Locations loopLocationSetId) throws XMLStreamException {

		while (reader.hasNext() && (!(reader.isEndElement()) || !reader.getLocalName().endsWith("templateLocationLooping"))) {

			if (!reader.isStartElement()) {
				reader.next();
				continue;
			}
			final String localname = reader.getLocalName();

			if (TextUtils.equals(localname, "locationId")) {

				final String locationId = reader.getElementText();
				if (TextUtils.equals(locationId, "LOOP_LOCATION_ID")) {
					loopLocationSetId.addTo(attributeLocations, Constraint.ALWAYS_VALID_CONSTRAINT.cast());
				} else {
					final Location location = regionConfig.getLocations().get(locationId);
					if (location == null) {
						log.error("Config.Error: Location %s is referenced in config file %s but this location is not found in the configuration", locationId, configFile.getOriginalFileName());
					} else {
						locations.add(location);
					}
				}
			} else if (TextUtils.equals(localname, "locationSetId")) {
				final String locationSetId = reader.getElementText();
				final LocationSet ll = regionConfig.getLocationSets().get(locationSetId);
				if (ll != null) {
					for (int i = 0; i < ll.size(); i++) {
						locations.add(ll.get(i));
					}
				} else {
					log.error("Config.Error: Location set %s is referenced in config file %s but this location set is not found in the configuration", locationSetId, configFile.getOriginalFileName());
				}
			}
			reader.next();
		}
		// Every explicitly referenced location also becomes an attribute location, so getLocations
		// reports it.
		attributeLocations.addAll(locations);
	}

	/**
	 * Collects the id attribute of every parameter element, in document order and with duplicates
	 * kept. The file is read with empty properties.
	 */
	private static String[] parseModuleParameterFile(final ConfigFile moduleParameterFile, final WorkflowDescriptor descriptor, final RegionConfig config)
			throws XMLStreamException, DataStoreException {
		final List<String> parameters = new ArrayList<>();
		{
			final XMLStreamReader reader = moduleParameterFile.createXmlStreamReader(config, descriptor, Properties.NONE,Properties.NONE);
			try {
				int eventType;
				while ((eventType = reader.next()) != XMLStreamConstants.END_DOCUMENT) {
					if (eventType != XMLStreamConstants.START_ELEMENT) {
						continue;
					}
					if (TextUtils.equals(reader.getLocalName(), "parameter")) {
						for (int i = 0, count = reader.getAttributeCount(); i < count; ++i) {
							final String key = reader.getAttributeLocalName(i);
							final String attval = reader.getAttributeValue(i);
							if (TextUtils.equals(key, "id")) {
								parameters.add(attval);
								break;
							}
						}
					}
				}
			} finally {
				reader.close();
			}
		}
		return Clasz.strings.newArrayFrom(parameters);
	}

	@Override
	public long getMemorySize() {
		// Only the scanner object's own shallow size is reported; cached scan results are sized
		// when they are stored.
		return clasz.getShallowMemorySize();
	}

	/**
	 * @param properties          properties of currently executed activity (workflow)
	 * @param workflowDescriptor
	 * @param moduleInstanceDescriptors
	 * @param regionConfig        current config
	 * @return true if a state selection is configured in at least one General Adapter
	 * of the workflow.
	 */
	public boolean isStateSelectionConfiguredInGeneralAdapter(final Properties properties,
															  final WorkflowDescriptor workflowDescriptor,
															  final ModuleInstanceDescriptors moduleInstanceDescriptors,
															  final RegionConfig regionConfig) throws DataStoreException {
		try {
			// Unlike stateSelectionConfiguredForGeneralAdapter, this variant does not check
			// properties for null before scanning.
			return getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors).stateSelectionConfiguredInGeneralAdapter;
		} catch (final Exception ex) {
			throw new DataStoreException(ex);
		}
	}

	/**
	 * Per-set result handed back to parseModuleConfigFile: the set's time step for the
	 * smallest-step search and, for sets with input owners, the key and locations to record under
	 * the current variable id.
	 */
	private static final class ParseTimeSeriesSetResult {
		final TimeStep timeStep;
		final TimeSeriesSetKey timeSeriesSetKey; //null means that it is not used as inputvariable
		/**
		 * Location.NONE when the set has no input key.
		 */
		final Locations locations;

		private ParseTimeSeriesSetResult(final TimeStep timeStep,
										 final TimeSeriesSetKey timeSeriesSetKey,
										 final Locations locations) {
			this.timeStep = timeStep;
			this.timeSeriesSetKey = timeSeriesSetKey;
			this.locations = locations;
		}
	}

	/**
	 * Owners found for one time series set. Both null means the set is ignored. A null modifiable
	 * owner with input owners present arises from a module instance set that does not contain the
	 * module being scanned.
	 */
	private static final class ParseModuleInstanceResult {

		final ModuleInstanceDescriptors descriptorsForModifiableTimeSeries;
		final ModuleInstanceDescriptors descriptorsForInputTimeSeries;

		private ParseModuleInstanceResult(final ModuleInstanceDescriptors descriptorsForModifiableTimeSeries,
										  final ModuleInstanceDescriptors descriptorsForInputTimeSeries) {
			this.descriptorsForModifiableTimeSeries = descriptorsForModifiableTimeSeries;
			this.descriptorsForInputTimeSeries = descriptorsForInputTimeSeries;
		}
	}

}
