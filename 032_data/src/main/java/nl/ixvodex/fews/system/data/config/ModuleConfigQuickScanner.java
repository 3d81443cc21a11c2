/*
 * Reads a workflow's XML configuration, and every module config file its activities point to, in
 * one streaming pass per file. From these it collects time series set keys with their locations,
 * attribute-loop locations, rating curves, module parameter files and per-file details into one
 * ScanResult per workflow. The synchronized getScanResult builds that result by recursing through
 * nested workflow files with parseWorkflowFile, then hands each module config file to
 * parseModuleConfigFile and its element parsers, which all fill the same maps and sets passed down
 * as arguments. Results are cached per SegmentWorkflow, and the cache is dropped whenever the
 * GlobalProperties modification time changes. The public query methods fetch the cached result and
 * filter it, wrapping failures in DataStoreException. The element parsers depend on the schema's
 * element order: each consumes its own elements and leaves the reader on the next tag.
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
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributesProvider;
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
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.QualifierSetId;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.region.SegmentWorkflow;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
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
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.function.IntConsumer;
import nl.ixvodex.util.io.AutoCloseableXMLStreamReader;
import nl.ixvodex.util.output.BooleanOutput;
import nl.ixvodex.util.output.Output;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Scans the configuration files of a workflow for selected information.
 */
public final class ModuleConfigQuickScanner implements MemorySizeProvider
{
	/**
	 * Scratch flag for the scan in progress. getScanResult resets it to false before building a
	 * result, parseModuleConfigFile sets it to true on any stateSelection element, and its final
	 * value is copied into the new ScanResult. Sharing it across calls only works because
	 * getScanResult is synchronized.
	 */
	private boolean stateSelectionConfiguredInGeneralAdapter = false;
	public static final Clasz<ModuleConfigQuickScanner> clasz = Clasz.get(ModuleConfigQuickScanner.class);
	private static final Logger log = LogManager.getLogger();

	/**
	 * Per-thread reusable builder for the private findTimeSeriesSets overload, created lazily from
	 * the region config's factory. clearCache drops it together with the persistent cache.
	 */
	private final ThreadLocalCache<TimeSeriesSet.Builder> timeSeriesSetBuilderThreadLocalCache = new ThreadLocalCache<>();
	/**
	 * Holds one ScanResult per SegmentWorkflow. It is registered with the shared Caches in the
	 * constructor, and each entry is stored with its estimated memory size.
	 */
	private final Cache<SegmentWorkflow, ScanResult> persistentCache;
	/**
	 * Last GlobalProperties modification time seen by getScanResult. Starting at Long.MIN_VALUE
	 * makes the first scan clear the cache and record the real time.
	 */
	private final AtomicLong globalPropertiesModifiedTime = new AtomicLong(Long.MIN_VALUE);

	private final Config config;

	public ModuleConfigQuickScanner(final Config config, final Caches caches)
	{
		this.config = config;
		this.persistentCache = caches.add();
	}

	/**
	 * Forces the next query for every workflow to rescan its files.
	 */
	public void clearCache()
	{
		persistentCache.clear();
		timeSeriesSetBuilderThreadLocalCache.clear();
	}

	/**
	 * Collects the locations of every scanned time series set that pass the optional location
	 * filter and the period, then adds the attribute locations from general adapter activities.
	 * The keys and location arrays of the ScanResult are parallel, so index i of one belongs to
	 * index i of the other.
	 */
	public Locations getLocations(final SegmentWorkflow workflow, final RegionConfig regionConfig, final @Nullable Locations filter, final Period period) throws DataStoreException
	{
		final ScanResult scanResult;
		try
		{
			scanResult = getScanResult(regionConfig, workflow);
		}
		catch (final Exception e)
		{
			throw new DataStoreException(e);
		}

		// The filter may be null. Attribute locations below then use the same null meaning: no
		// restriction.
		final TimeSeriesFilter timeSeriesFilter = new TimeSeriesFilter(filter);

		final Set<Location> locations = new HashSet<>();

		final TimeSeriesSetKey[] timeSeriesKeys = scanResult.timeSeriesKeys;
		final TimeSeriesLocations[] timeSeriesLocations = scanResult.timeSeriesLocations;

		// One buffer is reused for all keys. It is cleared only when a key's location relation
		// differs from the previous key's, so consecutive keys with the same relation share its
		// contents.
		final LongSet timeSeriesRelationKeyBuffer = new LongSet();
		LocationRelation lastKeyLocationRelation = LocationRelation.NONE;

		for (int i = 0; i < timeSeriesLocations.length; i++)
		{
			final LocationRelation keyLocationRelation = timeSeriesKeys[i].getLocationRelation();
			if (lastKeyLocationRelation != keyLocationRelation)
				timeSeriesRelationKeyBuffer.clear();
			lastKeyLocationRelation = keyLocationRelation;

			timeSeriesLocations[i].getLocations(timeSeriesFilter, lastKeyLocationRelation, period, timeSeriesRelationKeyBuffer)
				.addTo(locations, Constraint.ALWAYS_VALID_CONSTRAINT.cast());
		}

		// Attribute locations are checked against the filter only, not against the period.
		for (final Location location : scanResult.attributeLocations)
			if (filter == null || filter.contains(location))
				locations.add(location);

		// Going through a HashSet removes duplicates from keys that resolve to the same location.
		// The order of the result is therefore not defined by the scan order.
		return LocationUtils.asList(locations);
	}


	/**
	 * Returns only the locations found in general adapter template-looping and custom run file
	 * activities, unfiltered.
	 */
	public Locations getAttributeLocations(final SegmentWorkflow workflow, final RegionConfig regionConfig) throws DataStoreException
	{
		final ScanResult scanResult;
		try
		{
			scanResult = getScanResult(regionConfig, workflow);
		}
		catch (final Exception e)
		{
			throw new DataStoreException(e);
		}

		return LocationUtils.asList(scanResult.attributeLocations);
	}

	/**
	 * For each filter, resolves only the keys that filter applies to and unions all their
	 * locations. A location matched by several filters appears once.
	 */
	public Locations getLocationsByFilter(final SegmentWorkflow workflow, final RegionConfig regionConfig, final TimeSeriesFilters timeSeriesFilters, final Period period) throws DataStoreException
	{
		final ScanResult scanResult;
		try
		{
			scanResult = getScanResult(regionConfig, workflow);
		}
		catch (final Exception e)
		{
			throw new DataStoreException(e);
		}

		final Set<Location> locations = new HashSet<>();

		final TimeSeriesSetKey[] timeSeriesKeys = scanResult.timeSeriesKeys;
		final TimeSeriesLocations[] timeSeriesLocations = scanResult.timeSeriesLocations;

		final LongSet timeSeriesRelationKeyBuffer = new LongSet();
		LocationRelation lastKeyLocationRelation = LocationRelation.NONE;

		final int filterCount = timeSeriesFilters.size();
		for (int f = 0; f < filterCount; f++)
		{
			// The relation buffer starts empty for every filter. Within one filter it is also
			// cleared whenever the location relation changes between matching keys.
			timeSeriesRelationKeyBuffer.clear();
			final TimeSeriesFilter timeSeriesFilter = timeSeriesFilters.get(f);
			for (int i = 0; i < timeSeriesKeys.length; i++)
			{
				final TimeSeriesSetKey timeSeriesKey = timeSeriesKeys[i];
				if (timeSeriesFilter.appliesTo(timeSeriesKey))
				{
					final LocationRelation keyLocationRelation = timeSeriesKey.getLocationRelation();
					if (lastKeyLocationRelation != keyLocationRelation)
						timeSeriesRelationKeyBuffer.clear();
					lastKeyLocationRelation = keyLocationRelation;
					timeSeriesLocations[i].getLocations(timeSeriesFilter, lastKeyLocationRelation, period, timeSeriesRelationKeyBuffer)
						.addTo(locations, Constraint.ALWAYS_VALID_CONSTRAINT.cast());
				}
			}
		}

		return LocationUtils.asList(locations);
	}

	/**
	 * Config file cache listeners are switched off for the duration of the scan and switched back
	 * on in the finally block, also when the scan fails. Each Box pairs a module instance found in
	 * the workflow with its ensemble member id, which is null when the activity has no ensemble
	 * selection.
	 */
	public Box<ModuleInstanceDescriptor, String>[] getWorkflowModuleInstanceDescriptors(final SegmentWorkflow workflow, final RegionConfig regionConfig) throws DataStoreException
	{
		try
		{
			config.enableConfigFileCacheListeners(false);
			final ScanResult scanResult = getScanResult(regionConfig, workflow);
			return ObjectUtils.unsafe(scanResult.workflowModuleInstanceDescriptors);
		}
		catch (final Exception e)
		{
			throw new DataStoreException(e);
		}
		finally
		{
			config.enableConfigFileCacheListeners(true);
		}
	}

	/**
	 * Returns the module instances named by exportStateActivity elements in any scanned module
	 * config file. Unknown ids were dropped during the scan. Listeners are handled as in
	 * getWorkflowModuleInstanceDescriptors.
	 */
	public ModuleInstanceDescriptor[] getExportStateModuleInstanceDescriptors(final SegmentWorkflow workflow, final RegionConfig regionConfig) throws DataStoreException
	{
		try
		{
			config.enableConfigFileCacheListeners(false);
			final ScanResult scanResult = getScanResult(regionConfig, workflow);
			return ObjectUtils.unsafe(scanResult.exportStateModuleInstanceDescriptors);
		}
		catch (final Exception e)
		{
			throw new DataStoreException(e);
		}
		finally
		{
			config.enableConfigFileCacheListeners(true);
		}
	}

	/**
	 * True when any module config file scanned for this workflow contains a stateSelection
	 * element.
	 */
	public boolean isStateSelectionConfiguredInGeneralAdapter(RegionConfig regionConfig, SegmentWorkflow workflow) throws DataStoreException
	{
		try
		{
			final ScanResult scanResult = getScanResult(regionConfig, workflow);
			return scanResult.stateSelectionConfiguredInGeneralAdapter;
		}
		catch (final Exception e)
		{
			throw new DataStoreException(e);
		}

	}

	/**
	 * Location and qualifier pairs recorded by the rating curve scanning of each module config
	 * file. The qualifier is Qualifier.NONE when a ratingCurve transformation gives a location
	 * without a qualifierId.
	 */
	public CompoundKey<Location, Qualifier>[] getRatingCurves(final RegionConfig regionConfig, final SegmentWorkflow workflow) throws DataStoreException
	{
		final ScanResult scanResult;
		try
		{
			scanResult = getScanResult(regionConfig, workflow);
		}
		catch (final Exception e)
		{
			throw new DataStoreException(e);
		}

		return ObjectUtils.unsafe(scanResult.ratingCurves);
	}

	/**
	 * Appends the matches of all workflows into one builder, so a set found in several workflows
	 * appears once per workflow. Returns the shared NONE instance when nothing matched.
	 */
	public TimeSeriesSets getTimeSeriesSets(final TimeSeriesFilters timeSeriesFilters, final Period period, final RegionConfig regionConfig,
		final SegmentWorkflow[] workflows) throws DataStoreException
	{
		final ArrayBuilder<TimeSeriesSet> resultBuilder = TimeSeriesSet.clasz.newArrayBuilder();
		for (final SegmentWorkflow workflow : workflows)
			findTimeSeriesSets(timeSeriesFilters, period, regionConfig, workflow, resultBuilder, null);
		if (resultBuilder.isEmpty())
			return TimeSeriesSets.NONE;
		return new TimeSeriesSets(resultBuilder);
	}

	public TimeSeriesSets getTimeSeriesSets(final TimeSeriesFilters timeSeriesFilters, final Period period, final RegionConfig regionConfig,
		final SegmentWorkflow workflow) throws DataStoreException
	{
		final ArrayBuilder<TimeSeriesSet> resultBuilder = TimeSeriesSet.clasz.newArrayBuilder();
		findTimeSeriesSets(timeSeriesFilters, period, regionConfig, workflow, resultBuilder, null);
		if (resultBuilder.isEmpty())
			return TimeSeriesSets.NONE;
		return new TimeSeriesSets(resultBuilder);
	}

	/**
	 * Passing a null result builder makes the shared search collect only config files. The HashSet
	 * removes files reached through several keys or filters.
	 */
	public ConfigFile[] getConfigFiles(final TimeSeriesFilters timeSeriesFilters, final Period period, final RegionConfig regionConfig,
		final SegmentWorkflow workflow) throws DataStoreException
	{
		final Set<ConfigFile> resultBuilder = new HashSet<>(16);
		findTimeSeriesSets(timeSeriesFilters, period, regionConfig, workflow, null, resultBuilder);
		return ConfigFile.clasz.newArrayFrom(resultBuilder);
	}

	/**
	 * Returns null when the file was not scanned or all its time series sets use an irregular time
	 * step. Otherwise returns the step with the smallest maximum length in milliseconds, as chosen
	 * in parseModuleConfigFile.
	 */
	public TimeStep getConfigFileSmallestRegularTimeStep(final ConfigFile configFile, final RegionConfig regionConfig, final SegmentWorkflow segmentWorkflow) throws DataStoreException
	{
		try
		{
			return getScanResult(regionConfig, segmentWorkflow).smallestTimeSteps.get(configFile);
		}
		catch (final Exception e)
		{
			throw new DataStoreException(e);
		}
	}

	/**
	 * Looks up the module parameter file linked to a general adapter module config file by an
	 * exportParameterActivity. Returns null when there is none.
	 */
	public ConfigFile getGeneralAdapterModuleParameterFile(final ConfigFile configFile, final RegionConfig regionConfig, final SegmentWorkflow segmentWorkflow) throws DataStoreException
	{
		try
		{
			return getScanResult(regionConfig, segmentWorkflow).generalAdapterModelParameterFiles.get(configFile);
		}
		catch (final Exception e)
		{
			throw new DataStoreException(e);
		}
	}

	/**
	 * Returns a copy of the cached map, so callers cannot change the shared ScanResult. Unlike its
	 * siblings, it wraps failures in an unchecked RuntimeException.
	 */
	public Map<ConfigFile, Locations> getTemplateLocations(final RegionConfig regionConfig, final SegmentWorkflow segmentWorkflow)
	{
		try
		{
			final ScanResult scanResult = getScanResult(regionConfig, segmentWorkflow);
			return new HashMap<>(scanResult.templateLocationLoopingMap);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * moduleParameterFiles and moduleParameterIds are parallel arrays: index i holds a file and
	 * the id attributes of its parameter elements, as built in getScanResult. A file is returned
	 * when its ids contain the requested category ids. An empty request list returns every file.
	 */
	public  ConfigFile[] getModuleParameterFiles(final List<String> moduleParFileCategoryIds, final RegionConfig regionConfig, final SegmentWorkflow segmentWorkflow) throws DataStoreException
	{
		final String[] moduleParFileCategoryIdStrings = Clasz.strings.newArrayFrom(moduleParFileCategoryIds);
		try
		{
			final ScanResult scanResult = getScanResult(regionConfig, segmentWorkflow);
			final ConfigFile[] moduleParameterFiles = scanResult.moduleParameterFiles;
			final String[][] moduleParameterIds = scanResult.moduleParameterIds;
			final ArrayBuilder<ConfigFile> result = ConfigFile.clasz.newArrayBuilder();

			for (int i = 0; i < moduleParameterIds.length; i++)
			{
				if (StringArrayUtils.containsAll(moduleParameterIds[i], moduleParFileCategoryIdStrings) || moduleParFileCategoryIds.isEmpty())
					result.add(moduleParameterFiles[i]);
			}
			return result.build();
		}
		catch (Exception e)
		{
			throw new DataStoreException(e);
		}
	}

	/**
	 * List.of gives an unmodifiable list backed by the cached array's elements.
	 */
	public  List<ConfigFile> getModuleParameterFiles(final RegionConfig regionConfig, final SegmentWorkflow segmentWorkflow) throws DataStoreException
	{
		try
		{
			final ScanResult scanResult = getScanResult(regionConfig, segmentWorkflow);
			return List.of(scanResult.moduleParameterFiles);
		}
		catch (Exception e)
		{
			throw new DataStoreException(e);
		}
	}


	/**
	 * Tries every scanned key against every filter. Either output may be null, and the caller
	 * decides whether time series sets, config files or both are collected.
	 */
	private void findTimeSeriesSets(final TimeSeriesFilters timeSeriesFilters, final Period period, final RegionConfig regionConfig,
		final SegmentWorkflow workflow,
		@Nullable final ArrayBuilder<TimeSeriesSet> resultBuilder, @Nullable final Set<ConfigFile> configFileBuffer) throws DataStoreException
	{
		final ScanResult scanResult;
		try
		{
			scanResult = getScanResult(regionConfig, workflow);
		}
		catch (final Exception e)
		{
			throw new DataStoreException(e);
		}

		final TimeSeriesSetKey[] timeSeriesKeys = scanResult.timeSeriesKeys;
		final TimeSeriesLocations[] timeSeriesLocations = scanResult.timeSeriesLocations;

		// A single buffer serves all key and filter pairs. The inner overload clears it before
		// every use.
		final LongSet timeSeriesRelationKeyBuffer = new LongSet();
		for (int i = 0; i < timeSeriesKeys.length; i++)
		{
			for (int f = 0, n = timeSeriesFilters.size(); f < n; f++)
				findTimeSeriesSets(period, resultBuilder, configFileBuffer, timeSeriesRelationKeyBuffer,
					timeSeriesKeys[i], timeSeriesLocations[i], timeSeriesFilters.get(f), regionConfig);
		}
	}

	/**
	 * Handles one key with one filter. It stops when the filter does not apply or no location
	 * survives the filter, relation and period.
	 */
	private void findTimeSeriesSets(final Period period, @Nullable final ArrayBuilder<TimeSeriesSet> resultBuilder,
		@Nullable final Set<ConfigFile> configFileBuffer,
		final LongSet timeSeriesRelationKeyBuffer,
		final TimeSeriesSetKey key, final TimeSeriesLocations locations, final TimeSeriesFilter filter, final RegionConfig regionConfig)
	{
		if(!filter.appliesTo(key))
			return;

		timeSeriesRelationKeyBuffer.clear();
		final Locations resolvedLocations = locations.getLocations(filter, key.getLocationRelation(), period, timeSeriesRelationKeyBuffer);
		if(resolvedLocations.isEmpty())
			return;

		if (resultBuilder != null)
		{
			final String ensembleMemberId = key.getEnsembleId();
			assert ensembleMemberId != null;

			// Temporary time series types are left out of the result sets. Because this return
			// comes before the config file step, a call that also collects config files skips them
			// too. A call with a null result builder, such as getConfigFiles, still collects their
			// files.
			if (key.getTimeSeriesType().isTemporary())
				return;

			// The builder is reused per thread, so every field is set again on each call before
			// build. The assert only runs with assertions enabled and checks that the cached
			// builder came from this region config's factory.
			TimeSeriesSet.Builder timeSeriesSetBuilder = timeSeriesSetBuilderThreadLocalCache.get();
			if (timeSeriesSetBuilder == null)
			{
				timeSeriesSetBuilder = regionConfig.getTimeSeriesSetBuilderFactory().create();
				timeSeriesSetBuilderThreadLocalCache.set(timeSeriesSetBuilder, TimeSeriesSet.Builder.clasz.getShallowMemorySize());
			}
			assert timeSeriesSetBuilder.createBy(regionConfig.getTimeSeriesSetBuilderFactory());

			// The ensemble id is never null here, because parseTimeSeriesSet stores "main" when no
			// ensemble was given. The relative view period is filled from the key's aggregation
			// period.
			resultBuilder.add(timeSeriesSetBuilder
				.setDescription("resolved")
				.setModuleInstanceDescriptors(key.getModuleInstanceDescriptors())
				.setValueType(key.getValueType())
				.setParameter(key.getParameter())
				.setDomainParameters(key.getDomainParameters())
				.setQualifierSet(key.getQualifierSet())
				.setOriginalLocations(resolvedLocations)
				.setTimeSeriesType(key.getTimeSeriesType())
				.setTimeStep(key.getTimeStep())
				.setAggregationPeriod(key.getAggregationPeriod())
				.setCycle(key.getCycle())
				.setRelativeViewPeriod(key.getAggregationPeriod())
				.setReadWriteMode(TimeSeriesReadWriteMode.ADD_ORIGINALS) // writable
				.setEnsembleSelection(EnsembleSelection.createFor(ensembleMemberId, null))
				.build()
			);
		}

		// Adds the config files that contributed locations to this key under the same filter,
		// relation and period.
		if (configFileBuffer != null)
			locations.getConfigFiles(filter, key.getLocationRelation(), period, configFileBuffer);
	}

	/**
	 * Builds time series sets for the transformation inputs recorded against a module parameter
	 * file: one per input variable whose time series set was found. Array entries are null for
	 * variable ids without a matching set, and those are skipped. Sets with no locations or a
	 * temporary type are also skipped. Returns NONE when the file has no recorded inputs.
	 */
	public TimeSeriesSets findInputTimeSeriesSetsForModuleParameterFile(final ConfigFile configFile, final Period period, final RegionConfig regionConfig, final SegmentWorkflow workflow)
				throws DataStoreException
	{
		final ScanResult scanResult;
		try
		{
			scanResult = getScanResult(regionConfig, workflow);
		}
		catch (final Exception e)
		{
			throw new DataStoreException(e);
		}

		final Box<TimeSeriesSetKey, Locations>[] inputTimeSeriesKeys = scanResult.transformationParameterFileInputTimeSeriesKeys.get(configFile);
		if (inputTimeSeriesKeys == null || inputTimeSeriesKeys.length < 1)
			return TimeSeriesSets.NONE;

		// A fresh builder per call, not the thread-local one. Unlike the search above, this one
		// sets the synch level to 0 explicitly.
		final TimeSeriesSet.Builder timeSeriesSetBuilder = regionConfig.getTimeSeriesSetBuilderFactory().create();
		final ArrayBuilder<TimeSeriesSet> resultBuilder = TimeSeriesSet.clasz.newArrayBuilder();
		for (final Box<TimeSeriesSetKey, Locations> timeSeriesSetKeyLocationsBox : inputTimeSeriesKeys)
		{
			if (timeSeriesSetKeyLocationsBox == null)
				continue;

			final TimeSeriesSetKey inputTimeSeriesKey = timeSeriesSetKeyLocationsBox.getObject0();
			final Locations inputLocations = timeSeriesSetKeyLocationsBox.getObject1();

			if (inputLocations.isEmpty())
				continue;

			final String ensembleMemberId = inputTimeSeriesKey.getEnsembleId();
			assert ensembleMemberId != null;

			if (inputTimeSeriesKey.getTimeSeriesType().isTemporary())
				continue;

			resultBuilder.add(timeSeriesSetBuilder
				.setDescription("resolved")
				.setModuleInstanceDescriptors(inputTimeSeriesKey.getModuleInstanceDescriptors())
				.setValueType(inputTimeSeriesKey.getValueType())
				.setParameter(inputTimeSeriesKey.getParameter())
				.setDomainParameters(inputTimeSeriesKey.getDomainParameters())
				.setQualifierSet(inputTimeSeriesKey.getQualifierSet())
				.setOriginalLocations(inputLocations)
				.setTimeSeriesType(inputTimeSeriesKey.getTimeSeriesType())
				.setTimeStep(inputTimeSeriesKey.getTimeStep())
				.setAggregationPeriod(inputTimeSeriesKey.getAggregationPeriod())
				.setCycle(inputTimeSeriesKey.getCycle())
				.setRelativeViewPeriod(inputTimeSeriesKey.getAggregationPeriod())
				.setReadWriteMode(TimeSeriesReadWriteMode.ADD_ORIGINALS) // writable
				.setSynchLevel(0)
				.setEnsembleSelection(EnsembleSelection.createFor(ensembleMemberId, null))
				.build()
			);
		}
		return new TimeSeriesSets(resultBuilder);
	}

	/**
	 * Validates the arguments on every call, including cache hits, then returns the cached result
	 * or builds a new one. Being synchronized, two scans never run at once on this instance, which
	 * keeps the shared stateSelectionConfiguredInGeneralAdapter field consistent. Building starts
	 * from a root Reference for the workflow file, parses recursively into the local collections,
	 * and then freezes them into arrays for the ScanResult.
	 */
	private synchronized ScanResult getScanResult(final RegionConfig regionConfig, final SegmentWorkflow workflow) throws Exception
	{
		validateRegionConfigInstance(regionConfig, workflow); // always validate

		// Any reload of GlobalProperties may change resolved file contents, so all cached
		// workflows are dropped, not only the one requested.
		if (globalPropertiesModifiedTime.get() != GlobalProperties.getLastModifiedTime())
		{
			persistentCache.clear(); // clear cache, because GlobalProperties have been reloaded
			globalPropertiesModifiedTime.set(GlobalProperties.getLastModifiedTime());
		}

		final ScanResult cachedResult = persistentCache.get(workflow);
		if (cachedResult != null)
			return cachedResult;

		// ScanResult is not in cache, so create new one:
		stateSelectionConfiguredInGeneralAdapter = false;
		final Set<Box<ModuleInstanceDescriptor, String>> moduleInstanceDescriptorBoxFilter = new HashSet<>();

		final Map<TimeSeriesSetKey, TimeSeriesLocations> timeSeriesToLocations = new HashMap<>();
		final IntSet attributeLocationIds = new IntSet();
		final Set<ConfigFile> configFileSet = new HashSet<>();
		final Set<CompoundKey<Location, Qualifier>> ratingCurveSet = new HashSet<>();

		final Map<ConfigFile, TimeStep> minimumTimeStepMap = new HashMap<>();
		Map<ConfigFile, ConfigFile> generalAdapterModelParameterFileMap = new HashMap<>();
		final Map<ConfigFile, Locations> templateLocationLoopingMap = new HashMap<>();
		Map<ConfigFile, Box<TimeSeriesSetKey, Locations>[]> transformationParameterFileInputTimeSeriesKeys = new HashMap<>();
		final Set<ModuleInstanceDescriptor> exportStateModuleInstanceDescriptors = new HashSet<>();

		// Per the existing comment, these properties are used in file names. They are attached to
		// the root reference and so become the starting properties of the top workflow file.
		final Properties workflowFilePreregisteredProperties = ResolvePropertyUtils.addUnknownPredefinedTemplateProperties(
			workflow.getProperties()); // use registered properties of workflow and module config in file names

		final WorkflowDescriptor workflowDescriptor = workflow.getWorkflowDescriptor();
		// A root reference with ModuleInstanceDescriptor.NONE marks a workflow file rather than a
		// module config file. It has no ensemble selection and no loop locations.
		final Reference workflowReference = new Reference(
			workflowDescriptor.getWorkflowFile(), ModuleInstanceDescriptor.NONE,
			workflowFilePreregisteredProperties, EnsembleSelection.NONE, Location.NONE);

		parseWorkflowFile(
			workflowReference,
			moduleInstanceDescriptorBoxFilter,
			regionConfig,
			workflowDescriptor,
			workflow.getModuleInstanceDescriptors(),
			timeSeriesToLocations,
			attributeLocationIds,
			configFileSet,
			ratingCurveSet,
			minimumTimeStepMap,
			generalAdapterModelParameterFileMap,
			exportStateModuleInstanceDescriptors,
			templateLocationLoopingMap,
			transformationParameterFileInputTimeSeriesKeys
		);

		final ModuleInstanceDescriptor[] exportStateModuleInstanceDescriptorArray = ModuleInstanceDescriptor.clasz.newArrayFrom(
			exportStateModuleInstanceDescriptors);
		// Keys and values come from the same unmodified HashMap, so their iteration orders match.
		// That is what makes the two arrays parallel by index.
		final TimeSeriesSetKey[] timeSeriesKeys = TimeSeriesSetKey.clasz.newArrayFrom(timeSeriesToLocations.keySet());
		final TimeSeriesLocations[] timeSeriesLocationsArray = TimeSeriesLocations.clasz.newArrayFrom(timeSeriesToLocations.values());
		// Freezes every TimeSeriesLocations before it is shared through the cache.
		ObjectArrayUtils.forEach(timeSeriesLocationsArray, TimeSeriesLocations::freeze);

		// Parameter files reached through exportParameterActivity elements are added to the module
		// parameter files. Their parameter ids are then read below as well.
		configFileSet.addAll(generalAdapterModelParameterFileMap.values());
		final ConfigFile[] configFiles = ConfigFile.clasz.newArrayFrom(configFileSet);
		// Reads the parameter ids of each file in the same order as configFiles, keeping the two
		// arrays parallel.
		final String[][] configFileIdsArray = Clasz.stringArrays.newArrayFromMapped(configFiles, configFile -> parseModuleParameterFile(configFile, workflowDescriptor, regionConfig));

		final ArrayBuilder<Location> attributeLocationsBuilder = Location.clasz.newArrayBuilder();
		final RegionLocations locations = regionConfig.getLocations();
		// The IntSet holds Location.getIndex values, which are mapped back to Location objects
		// through the region's locations.
		attributeLocationIds.forEach((IntConsumer)value -> attributeLocationsBuilder.add(locations.get(value)));
		final Location[] attributeLocations = attributeLocationsBuilder.build();

		// Validate if configured segment moduleInstanceDescriptors actually occur in workflow
		validateConfiguredSegmentModuleInstanceDescriptors(workflowDescriptor, workflow.getModuleInstanceDescriptors(), moduleInstanceDescriptorBoxFilter);

		// Empty maps are replaced by the shared empty map before the result is cached.
		if (generalAdapterModelParameterFileMap.isEmpty())
			generalAdapterModelParameterFileMap = Collections.emptyMap();

		if (transformationParameterFileInputTimeSeriesKeys.isEmpty())
			transformationParameterFileInputTimeSeriesKeys = Collections.emptyMap();

		final CompoundKey<Location, Qualifier>[] ratingCurves = CompoundKey.clasz.newArrayFrom(ratingCurveSet);
		final Box<ModuleInstanceDescriptor, String>[] workflowModuleInstanceDescriptors = Box.clasz.newArrayFrom(moduleInstanceDescriptorBoxFilter);
		final ScanResult newResult = new ScanResult(stateSelectionConfiguredInGeneralAdapter,
			workflowModuleInstanceDescriptors,
			timeSeriesKeys,
			timeSeriesLocationsArray,
			attributeLocations,
			minimumTimeStepMap,
			exportStateModuleInstanceDescriptorArray,
			configFiles,
			configFileIdsArray,
			generalAdapterModelParameterFileMap,
			ratingCurves,
			templateLocationLoopingMap, transformationParameterFileInputTimeSeriesKeys);
		// If another result is already cached for this workflow, that one is returned instead of
		// the new one.
		final ScanResult previouslyCachedResult = persistentCache.cache(workflow, newResult, newResult.getMemorySize());
		if (previouslyCachedResult != null)
			return previouslyCachedResult; // cached result has preference over own result

		return newResult;
	}

	/**
	 * Logs one error for each module instance configured on the segment that no activity of the
	 * scanned workflow, or of its nested workflows, refers to. Does nothing when the segment
	 * restricts no module instances.
	 */
	private static void validateConfiguredSegmentModuleInstanceDescriptors(final WorkflowDescriptor workflowDescriptor, final ModuleInstanceDescriptors segmentModuleInstanceDescriptors,
		final Set<Box<ModuleInstanceDescriptor, String>> foundModuleInstanceDescriptors)
	{
		if (segmentModuleInstanceDescriptors.isNone())
			return;

		final HashSet<ModuleInstanceDescriptor> allOfWorkflowMidDescriptors = new HashSet<>();
		for (Box<ModuleInstanceDescriptor, String> foundModuleInstanceDescriptor : foundModuleInstanceDescriptors)
			allOfWorkflowMidDescriptors.add(foundModuleInstanceDescriptor.getObject0());

		// make sure all stated boxes are within workflow
		segmentModuleInstanceDescriptors.forEachWhere(
			moduleInstanceDescriptor -> !allOfWorkflowMidDescriptors.contains(moduleInstanceDescriptor),
			moduleInstanceDescriptor -> log.error("Config.Error: Topology. Module instance %s not part of workflow %s",
				moduleInstanceDescriptor.getId(), workflowDescriptor.getId()));
	}

	/**
	 * Uses identity comparison, so a workflow descriptor or segment module instance descriptor
	 * must be the very instance registered in this region config. An equal-looking descriptor from
	 * another RegionConfig instance, with the same id, fails with IllegalArgumentException.
	 */
	private static void validateRegionConfigInstance(final RegionConfig regionConfig, final SegmentWorkflow workflow)
	{
		Arguments.require.notNull(regionConfig).notNull(workflow);

		final WorkflowDescriptor workflowDescriptor = workflow.getWorkflowDescriptor();
		if (regionConfig.getWorkflowDescriptors().get(workflowDescriptor.getId()) != workflowDescriptor)
			throw new IllegalArgumentException("Specified workflow descriptor belongs to different region config instance");

		// Map segment ModuleInstanceDescriptors to regionConfig and test they are still registered instances:
		final ModuleInstanceDescriptors segmentModuleInstanceDescriptors = workflow.getModuleInstanceDescriptors();
		if (segmentModuleInstanceDescriptors.isNone())
			return;
		for (int i = 0, n = segmentModuleInstanceDescriptors.size(); i < n; i++)
		{
			final ModuleInstanceDescriptor descriptor = segmentModuleInstanceDescriptors.get(i);
			if (regionConfig.getModuleInstanceDescriptors().get(descriptor.getId()) != descriptor)
				throw new IllegalArgumentException("Specified workflow descriptor belongs to different region config instance");
		}
	}


	/**
	 * Streams one workflow file and collects its activity references first. A properties element
	 * replaces the properties used by the activities that follow it. After streaming, each module
	 * instance reference is recorded with its ensemble member id. Then each reference is handled
	 * in document order: workflow files recursively, module config files through
	 * parseModuleConfigFile. All of them write into the same collections. A failure in one
	 * referenced file is logged and the rest are still parsed.
	 */
	private void parseWorkflowFile(final Reference reference,
		final Set<Box<ModuleInstanceDescriptor, String>> moduleInstanceDescriptorBoxSet,
		final RegionConfig regionConfig,
		final WorkflowDescriptor workflowDescriptor,
		final ModuleInstanceDescriptors segmentModuleInstanceDescriptors,
		final Map<TimeSeriesSetKey, TimeSeriesLocations> timeSeriesToLocations,
		final IntSet attributeLocationIds,
		final Set<ConfigFile> configFileSet,
		final Set<CompoundKey<Location, Qualifier>> ratingCurveSet,
		final Map<ConfigFile, TimeStep> minimumTimeStepMap,
		final Map<ConfigFile, ConfigFile> generalAdapterModelParameterFileMap,
		final Set<ModuleInstanceDescriptor> exportStateModuleInstanceDescriptors,
		final Map<ConfigFile, Locations> templateLocationLoopingMap,
		final Map<ConfigFile, Box<TimeSeriesSetKey, Locations>[]> transformationParameterFileInputTimeSeriesKeys) throws Exception
	{
		final List<Reference> references = new ArrayList<>();
		Properties properties = reference.properties;

		// The resolver is built from the properties this reference came with. Properties elements
		// read inside the file only affect the references created from it.
		final PropertyResolver propertyResolver = new PropertyResolver(
			Properties.NONE,
			Properties.NONE,
			properties,
			workflowDescriptor.getModuleConfigProperties(),
			regionConfig.getModuleConfigProperties()
		);

		try (AutoCloseableXMLStreamReader reader = reference.configFile.createXmlStreamReader(propertyResolver))
		{

			int eventType;
			while ((eventType = reader.next()) != XMLStreamReader.END_DOCUMENT)
				switch (eventType)
				{
					case XMLStreamReader.START_ELEMENT:

						// parseProperties leaves the reader on the tag after the properties end
						// element. If that tag is an activity start, the next check handles it in
						// the same step.
						if (TextUtils.equals(reader.getName().getLocalPart(), "properties"))
							properties = parseProperties(reader, properties, regionConfig);

						if (TextUtils.equals(reader.getName().getLocalPart(), "activity"))
						{
							parseActivity(
								reader,
								regionConfig,
								reference.ensembleSelection,
								properties,
								config.getDefaultConfigFiles(),
								(final Reference moduleReference) -> {
									// A reference is kept when the segment restricts no module
									// instances, when it is a nested workflow (module instance
									// NONE), or when its module instance is one of the segment's.
									if (segmentModuleInstanceDescriptors.isNone() || moduleReference.moduleInstanceDescriptor.isNone() ||
										segmentModuleInstanceDescriptors.contains(moduleReference.moduleInstanceDescriptor))
										references.add(moduleReference);
								}
							);
						}

						break;
				}
		}
		references
			.forEach((final Reference activityReference) -> {
				// Nested workflow references are not recorded here. Their own module activities
				// are recorded when the recursion below parses that workflow file.
				if (activityReference.moduleInstanceDescriptor.isNone()) // don't add config files of nested workflow config files!
					return;
				final String ensembleMemberId = activityReference.ensembleSelection == EnsembleSelection.NONE ? null : activityReference.ensembleSelection.getEnsembleId();
				moduleInstanceDescriptorBoxSet.add(new Box<>(activityReference.moduleInstanceDescriptor, ensembleMemberId));
			});

		// Nested workflows are parsed depth first, in activity order, into the same accumulators
		// as their parent.
		for (final Reference ref : references)
			try
			{
				if (ref.moduleInstanceDescriptor.isNone())
					parseWorkflowFile(
						ref,
						moduleInstanceDescriptorBoxSet,
						regionConfig,
						workflowDescriptor,
						segmentModuleInstanceDescriptors,
						timeSeriesToLocations,
						attributeLocationIds,
						configFileSet,
						ratingCurveSet,
						minimumTimeStepMap,
						generalAdapterModelParameterFileMap,
						exportStateModuleInstanceDescriptors,
						templateLocationLoopingMap, transformationParameterFileInputTimeSeriesKeys);
				else
					parseModuleConfigFile(
						ref,
						timeSeriesToLocations,
						attributeLocationIds,
						configFileSet,
						generalAdapterModelParameterFileMap, exportStateModuleInstanceDescriptors, minimumTimeStepMap,
						regionConfig, workflowDescriptor,
						ratingCurveSet,
						templateLocationLoopingMap, transformationParameterFileInputTimeSeriesKeys);
			}
			catch (final Exception e)
			{
				log.error("Config.Error: %s", e);
			}

	}

	/**
	 * Reads one activity's children in schema order: optional properties, skipped flags, the
	 * config reference, optional ensemble, optional loopLocationSetId, and a legacy element. All
	 * children are consumed even when no config file is found, so the workflow reader stays in
	 * step. Only activities that resolve to a config file are passed to the consumer.
	 */
	private static void parseActivity(
		final AutoCloseableXMLStreamReader reader,
		final RegionConfig regionConfig,
		final EnsembleSelection ensembleSelection,
		final Properties parentProperties,
		final ActiveConfigFiles activeConfigFiles,
		final nl.ixvodex.util.function.Consumer<Reference, Error> activityReferenceConsumer) throws Exception
	{
		reader.nextTag();
		final Properties mergedProperties;

		// Activity properties override the inherited ones, because parseProperties only adds
		// parent keys that are missing.
		if (TextUtils.equals(reader.getName().getLocalPart(), "properties"))
			mergedProperties = parseProperties(reader, parentProperties, regionConfig);
		else
			mergedProperties = parentProperties;

		skipOptionalElement(reader, "enable");
		skipOptionalElement(reader, "enabled");
		skipOptionalElement(reader, "runIndependent");
		skipOptionalElement(reader, "downloadMissingDataFromArchive");
		skipOptionalElement(reader, "downloadMissingStatesFromArchive");

		final Output<ModuleInstanceDescriptor> moduleInstanceDescriptorOutput = Output.of(ModuleInstanceDescriptor.NONE);
		final ConfigFile configFile = parseConfigFileReference(reader, regionConfig, activeConfigFiles, moduleInstanceDescriptorOutput);
		Properties activityProperties;
		if (!moduleInstanceDescriptorOutput.get().isNone())
		{
			assert moduleInstanceDescriptorOutput.get().getId() != null;
			// Makes MODULE_INSTANCE_ID available when resolving the module config file.
			activityProperties = new Properties.Builder()
				.addAll(mergedProperties)
				.addString("MODULE_INSTANCE_ID", moduleInstanceDescriptorOutput.get().getId())
				.build();
		}
		else
			activityProperties = mergedProperties;

		final EnsembleSelection activityEnsembleSelection;
		if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "ensemble"))
		{
			reader.nextTag();
			activityEnsembleSelection = EnsembleSelection.parseEnsembleSelection(reader, ensembleSelection);
		}
		else
			activityEnsembleSelection = ensembleSelection;

		final Locations loopLocations;
		if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "loopLocationSetId"))
		{
			final String loopLocationSetId = reader.getElementText();
			// An unknown location set is logged and gives no loop locations. The LOOP_LOCATION_ID
			// property below is still added.
			loopLocations = ObjectUtils.defaultIfNull(regionConfig.getLocationSets().get(loopLocationSetId), Location.NONE);
			if (loopLocations.isNone())
				log.error("Config.Error: Unknown location set %s%n%s", loopLocationSetId, reader);
			// The property keeps the placeholder text LOOP_LOCATION_ID as its value.
			// parseLocationIds, parseLocationSet and the template looping parsers then match that
			// literal text and expand it against the loop locations.
			activityProperties = new Properties.Builder()
				.addAll(activityProperties)
				.addString("LOOP_LOCATION_ID", "LOOP_LOCATION_ID")
				.build();
			reader.nextTag();
		}
		else if (activityEnsembleSelection.isRunInLoop())
		{
			// Ensemble loops keep the placeholder LOOP_ENSEMBLE_MEMBER_ID the same way.
			// parseLocationIds skips location ids containing it when the selection runs in a loop.
			activityProperties = new Properties.Builder()
				.addAll(activityProperties)
				.addString(
					"LOOP_ENSEMBLE_MEMBER_ID",
					"LOOP_ENSEMBLE_MEMBER_ID")
				.build();
			loopLocations = Location.NONE;
		}
		else
			loopLocations = Location.NONE;

		// legacy element, can be ignored:
		skipOptionalElement(reader, "skipNonExistingLoopLocationSet");

		// NONE covers unknown module instances or workflows, missing module config files, and
		// predefinedActivity or defaultFlagSource activities. Those activities are dropped.
		if (configFile.isNone())
			return;

		activityReferenceConsumer.accept(new Reference(configFile, moduleInstanceDescriptorOutput.get(), activityProperties, activityEnsembleSelection, loopLocations));
	}

	/**
	 * Decides whether a NONE config file is worth a Config.Error. It is true only when the module
	 * instance is known and either has no obsolete class name or has one other than the threshold
	 * event crossing class named below. A known file, or an unknown module instance that was
	 * already logged, gives false.
	 */
	private static boolean isModuleConfigFileMissing(final ModuleInstanceDescriptor moduleInstanceDescriptor, final ConfigFile configFile)
	{
		if (!configFile.isNone()) return false; // not missing

		if (moduleInstanceDescriptor.isNone()) return false; // missing config file but not expected

		final String obsoleteClassName = moduleInstanceDescriptor.getObsoleteClassName();
		if (obsoleteClassName == null) return true;  // missing and not renamed by obsolete

		return !TextUtils.equals("nl.ixvodex.fews.system.plugin.threshold.ThresholdEventCrossingModule", obsoleteClassName);
	}

	/**
	 * Streams one module config file and dispatches on element local names, mostly by suffix so
	 * that prefixed variants also match. Besides filling the shared collections, it tracks the
	 * last variableId seen, whether an inputVariable element has appeared, and which time series
	 * set belongs to each variable id, so that transformation parameter files can be linked to
	 * their inputs. Parse failures are logged, not thrown. Unknown location sets, rating curve
	 * finalisation and the smallest time step are still processed afterwards.
	 */
	private void parseModuleConfigFile(final Reference reference,
		final Map<TimeSeriesSetKey, TimeSeriesLocations> timeSeriesToLocations,
		final IntSet attributeLocationIds,
		final Set<ConfigFile> configFileSet,
		final Map<ConfigFile, ConfigFile> generalAdapterModelParameterFileMap,
		final Set<ModuleInstanceDescriptor> exportStateModuleInstanceDescriptors,
		final Map<ConfigFile, TimeStep> minimumTimeStepMap,
		final RegionConfig regionConfig,
		final WorkflowDescriptor workflowDescriptor,
		final Set<CompoundKey<Location, Qualifier>> ratingCurveSet,
		final Map<ConfigFile, Locations> templateLocationLoopingMap,
		final Map<ConfigFile, Box<TimeSeriesSetKey, Locations>[]> transformationParameterFileInputTimeSeriesKeys)
	{
		TimeStep minimumTimeStep = null;
		final RatingCurveScanner ratingCurveScanner = new RatingCurveScanner(ratingCurveSet);
		final ArrayBuilder<String> unknownLocationSetIdsBuilder = Clasz.strings.newArrayBuilder();
		boolean ignoreNonExistingLocationSets = false;

		final PropertyResolver propertyResolver = new PropertyResolver(
			Properties.NONE,
			Properties.NONE,
			reference.properties,
			workflowDescriptor.getModuleConfigProperties(),
			regionConfig.getModuleConfigProperties()
		);
		try (AutoCloseableXMLStreamReader reader = reference.configFile.createXmlStreamReader(propertyResolver))
		{
			// This becomes true at the first element whose name ends with inputVariable and is not
			// reset in this method. Variable ids read after that point are treated as
			// transformation input ids for the rest of the file.
			boolean isPossibleInputVariable = false;
			String lastVariableId = null;
			// Maps a variable id to the key and locations of a time series set read after it,
			// outside input variables. Input variable ids are looked up here when a
			// moduleParameterFile element is reached.
			final HashMap<String, Box<TimeSeriesSetKey, Locations>> transformationInputsMap = new HashMap<>(20);
			final ArrayBuilder<String> transformationVariableIds = Clasz.strings.newArrayBuilder();

			int eventType;
			while ((eventType = reader.next()) != XMLStreamReader.END_DOCUMENT)
				switch (eventType)
				{
					case XMLStreamReader.START_ELEMENT:
						final String name = reader.getName().getLocalPart();

						if (TextUtils.equals(name, "transformation"))
						{
							// Each transformation starts with an empty list of input variable ids,
							// so a parameter file only gets the ids of its own transformation.
							transformationVariableIds.clear();
						}

						if (name.endsWith("inputVariable"))
						{
							isPossibleInputVariable = true;
						}

						if (TextUtils.equals(name, "ignoreNonExistingLocationSets"))
						{
							// Combined with or, so a single true value anywhere in the file turns
							// off the report of unknown location sets.
							ignoreNonExistingLocationSets |= Boolean.parseBoolean(reader.getElementText());
						}

						if (name.endsWith("variableId"))
						{
							lastVariableId = reader.getElementText();
							ratingCurveScanner.setVariableId(lastVariableId);
							if (isPossibleInputVariable)
							{
								transformationVariableIds.add(lastVariableId);
							}
						}

						// The suffix matches timeSeriesSet as well as names ending in
						// TimeSeriesSet.
						if (name.endsWith("imeSeriesSet"))
						{
							final ParseTimeSeriesSetResult parseTimeSeriesSetResult = parseTimeSeriesSet(
								reference,
								ratingCurveScanner,
								timeSeriesToLocations,
								regionConfig,
								reader,
								workflowDescriptor,
								unknownLocationSetIdsBuilder
							);
							if (parseTimeSeriesSetResult != null)
							{
								// Irregular steps are ignored. Otherwise the step with the
								// smallest maximum length wins; for example, with an hourly set
								// followed by a 15-minute set, the 15-minute step replaces the
								// hourly one.
								if (parseTimeSeriesSetResult.timeStep != IrregularTimeStep.INSTANCE &&
									(minimumTimeStep == null || parseTimeSeriesSetResult.timeStep.getMaximumStepMillis() < minimumTimeStep.getMaximumStepMillis()))
								{
									minimumTimeStep = parseTimeSeriesSetResult.timeStep;
								}
								// The set is tied to the most recent variable id, and a later set
								// for the same id replaces it.
								if (!isPossibleInputVariable && lastVariableId != null && parseTimeSeriesSetResult.timeSeriesSetKey != null)
								{
									transformationInputsMap.put(lastVariableId, new Box(parseTimeSeriesSetResult.timeSeriesSetKey, parseTimeSeriesSetResult.locations));
								}
							}
						}

						if (name.endsWith("exportParameterActivity"))
						{
							parseGeneralAdapterExportParameterActivity(
								reader, reference.configFile,
								templateLocationLoopingMap,
								attributeLocationIds,
								regionConfig,
								reference.loopLocations,
								unknownLocationSetIdsBuilder,
								generalAdapterModelParameterFileMap);
						}

						if (name.endsWith("exportStateActivity"))
						{
							parseGeneralAdapterExportStateActivity(reader, regionConfig.getModuleInstanceDescriptors(), exportStateModuleInstanceDescriptors);
						}

						if (TextUtils.equals(name, "stateSelection"))
						{
							stateSelectionConfiguredInGeneralAdapter = true;
						}

						if (TextUtils.equals(name, "exportCustomFormatRunFileActivity"))
							parseGeneralAdapterExportCustomRunFileActivity(reader, regionConfig, attributeLocationIds);


						if (name.endsWith("moduleParameterFile"))
						{
							// The variable ids are frozen into an array at this point, so they
							// cover the transformation up to here.
							final boolean transformationParFileHandled = parseModuleParFileReference(
								configFileSet,
								transformationParameterFileInputTimeSeriesKeys,
								reader,
								transformationInputsMap,
								(String[]) transformationVariableIds.build());
							// When the parameter file was found and there are no input variable
							// ids, the loop moves on to the next event without the ratingCurve
							// check or the break.
							if (transformationParFileHandled)
								continue;
						}

						if (name.endsWith("ratingCurve"))
						{
							parseRatingCurveTransformation(ratingCurveScanner, reader, regionConfig, reference.configFile);
						}

						break;
				}

		}
		catch (final Exception e)
		{
			// Messages that already carry Config.Error are logged with the file. Other failures
			// get a message that names the file.
			if (ExceptionUtils.messageContains(e, "Config.Error"))
				log.error("%s%n%s", e, reference.configFile);
			else
				log.error("Error has occurred while parsing module config file %s%n%s", reference.configFile, e);
		}

		// Unknown location set ids are gathered during the pass and reported once afterwards,
		// unless the file asked to ignore them.
		if (!ignoreNonExistingLocationSets)
			ObjectArrayUtils.forEach(
				(String[]) unknownLocationSetIdsBuilder.build(),
				nonExistingLocationSetId -> log.error("Config.Error:Location set with id %s does not exist but is defined in file %s", nonExistingLocationSetId, reference.configFile));

		// Runs after the pass, also when parsing failed partway.
		ratingCurveScanner.finalizeLastScan();
		// Stays null when the file has no time series set or only irregular ones. The map then
		// keeps no entry for this file.
		if (minimumTimeStep != null) // null is possible
			CollectionUtils.replace(minimumTimeStepMap, reference.configFile, minimumTimeStep);
	}

	/**
	 * Reads the schema choice that tells what an activity runs. A moduleInstanceId, with an
	 * optional moduleConfigFileName that defaults to the module instance id, gives a module config
	 * file. A workflowId gives a workflow file. predefinedActivity and defaultFlagSource give
	 * NONE. Any other element throws. The module instance is reported through the output, which
	 * stays NONE for workflow and predefined choices. The reader is left on the tag after the
	 * choice.
	 */
	private static ConfigFile parseConfigFileReference(
		final AutoCloseableXMLStreamReader reader,
		final RegionConfig regionConfig,
		final ActiveConfigFiles activeConfigFiles,
		final Output<ModuleInstanceDescriptor> moduleInstanceDescriptor) throws XMLStreamException
	{
		if (TextUtils.equals(reader.getName().getLocalPart(), "moduleInstanceId"))
		{
			final String moduleInstanceId = reader.getElementText();
			moduleInstanceDescriptor.set(ObjectUtils.defaultIfNull(regionConfig.getModuleInstanceDescriptors().get(moduleInstanceId), ModuleInstanceDescriptor.NONE));
			if (moduleInstanceDescriptor.get().isNone())
				log.error("Config.Error. Module instance with id %s not found%n%s", moduleInstanceId, reader);

			reader.nextTag();

			final String configFileName;
			if (TextUtils.equals(reader.getName().getLocalPart(), "moduleConfigFileName"))
			{
				configFileName = reader.getElementText();
				reader.nextTag();
			}
			else
				configFileName = moduleInstanceId;

			// An unknown module instance gives NONE without looking up its file. For example,
			// moduleInstanceId X without moduleConfigFileName looks up the active module config
			// file named X.
			final ConfigFile configFile = moduleInstanceDescriptor.get().isNone() ? ConfigFile.NONE : ObjectUtils.defaultIfNull(activeConfigFiles.getActiveModuleConfigFiles().get(
				configFileName), ConfigFile.NONE);
			if (isModuleConfigFileMissing(moduleInstanceDescriptor.get(), configFile))
				log.error("Config.Error. Module config file with name %s not found%n%s", configFileName, reader);

			return configFile;
		}

		if (TextUtils.equals(reader.getName().getLocalPart(), "workflowId"))
		{
			final String workflowId = reader.getElementText();
			reader.nextTag();
			final ConfigFile configFile = activeConfigFiles.getActiveWorkflowFiles().get(workflowId);
			if (configFile != null)
				return configFile;
			log.error("Config.Error. Workflow config file with name %s not found%n%s", workflowId, reader);
			return ConfigFile.NONE;
		}

		// These choices carry no config file to scan. Their text is consumed and the activity is
		// dropped.
		if (reader.getName().getLocalPart().equals("predefinedActivity") || reader.getName().getLocalPart().equals("defaultFlagSource"))
		{
			reader.getElementText();
			reader.nextTag();
			return ConfigFile.NONE;
		}

		if (reader.getName().getLocalPart().equals("predefinedActivity") || reader.getName().getLocalPart().equals("defaultFlagSource"))
		{
			reader.getElementText();
			reader.nextTag();
			return ConfigFile.NONE;
		}

		throw new RuntimeException("Schema contains unexpected element " + reader.getName().getLocalPart());
	}

	/**
	 * @return Returns true if the parameter file exists and no transformation input variables are configured.
	 * Otherwise, returns false.
	 */
	private boolean parseModuleParFileReference(Set<ConfigFile> configFileSet,
		Map<ConfigFile, Box<TimeSeriesSetKey, Locations>[]> transformationParameterFileInputTimeSeriesKeys,
		AutoCloseableXMLStreamReader reader,
		HashMap<String, Box<TimeSeriesSetKey, Locations>> transformationInputsMap,
		String[] transformationVariableIds) throws XMLStreamException
	{
		// The element text is a module parameter file id. An unknown id records nothing and
		// returns false. A known file is always added to the module parameter files. It returns
		// true when the current transformation has no input variable ids. Otherwise it stores one
		// Box per input variable id, null where no time series set was seen for that id, and
		// returns false.
		final String id = reader.getElementText();
		final ConfigFile parFile = config.getDefaultConfigFiles().getActiveModuleParFiles().get(id);
		if (parFile == null)
			return false;


		configFileSet.add(parFile);

		//noinspection unchecked
		final Box<TimeSeriesSetKey, Locations>[] boxes = Box.clasz.clasz().newArray(transformationVariableIds.length);
		if (boxes.length == 0)
			return true;

		for (int i = 0; i < transformationVariableIds.length; i++)
		{
			boxes[i] = transformationInputsMap.get(transformationVariableIds[i]);
		}
		CollectionUtils.replace(transformationParameterFileInputTimeSeriesKeys, parFile, boxes);
		return false;
	}

	/**
	 * Looks at the first child of a ratingCurve element. discharge or stage turns on rating curve
	 * scanning for later time series sets. A locationId, optionally followed by a qualifierId,
	 * records that location as an overruling rating curve. Any other first child is ignored.
	 * Unknown locations or qualifiers are logged and nothing is recorded.
	 */
	private static void parseRatingCurveTransformation(final RatingCurveScanner ratingCurveScanner, final XMLStreamReader reader, final RegionConfig regionConfig,
		final ConfigFile configFile) throws XMLStreamException
	{
		reader.nextTag(); // go to first child element within transformation element
		reader.require(XMLStreamReader.START_ELEMENT, null, null);

		final String headerTagName = reader.getLocalName();

		if (TextUtils.equals("discharge", headerTagName) || TextUtils.equals("stage", headerTagName))
		{
			ratingCurveScanner.setScanningForRatingCurves(true); // not predefined or location attribute rating curve
			return;
		}
		if (!TextUtils.equals("locationId", headerTagName))
			return;

		final String locationId = reader.getElementText();
		reader.nextTag();

		final String elementTagNameExpectedQualifierId = reader.getLocalName();
		final Location location = regionConfig.getLocations().get(locationId);
		if (location == null)
			log.error("Config.Error: non existing rating curve location id %s configured in config file %s", locationId, configFile);

		if (TextUtils.equals("qualifierId", elementTagNameExpectedQualifierId))
		{
			final String qualifierId = reader.getElementText();
			final Qualifier qualifier = regionConfig.getQualifiers().get(qualifierId);
			if (qualifier == null)
			{
				log.error("Config.Error unknown qualifier id %s%n%s", qualifierId, configFile);
				return;
			}
			if (location == null)
				return; // error logged

			ratingCurveScanner.addOverrulingRatingCurve(location, qualifier);
		}
		else
		{
			if (location == null)
				return; // error logged
			ratingCurveScanner.addOverrulingRatingCurve(location, Qualifier.NONE);
		}
	}

	/**
	 * Reads one timeSeriesSet element's children in schema order. The key and locations for
	 * descriptors whose time series may be modified go into timeSeriesToLocations, and the key for
	 * input descriptors is returned to the caller. Missing parameters, domain parameters,
	 * qualifiers or location sets return null after logging. Invalid value types, time series
	 * types and time steps throw a config error, which aborts the rest of the file in
	 * parseModuleConfigFile.
	 */
	private static @Nullable ParseTimeSeriesSetResult parseTimeSeriesSet(final Reference reference, final RatingCurveScanner ratingCurveScanner,
		final Map<TimeSeriesSetKey, TimeSeriesLocations> timeSeriesToLocations, final RegionConfig regionConfig,
		final AutoCloseableXMLStreamReader reader, final WorkflowDescriptor workflowDescriptor, final ArrayBuilder<String> unknownLocationSetIdBuilder) throws Exception
	{
		final RegionParameters parameters = regionConfig.getParameters();
		final RegionLocations locations = regionConfig.getLocations();
		final LocationSets locationSets = regionConfig.getLocationSets();
		final RegionQualifiers qualifiers = regionConfig.getQualifiers();

		reader.nextTag(); // go to next element after timeSeriesSet element
		reader.require(XMLStreamReader.START_ELEMENT, null, null);

		if (TextUtils.equals(reader.getLocalName(), "description"))
		{
			reader.getElementText();
			reader.nextTag();
		}

		final ParseModuleInstanceResult moduleInstances = parseTimeSeriesSetModuleInstanceChoice(reference, regionConfig, reader);

		// parse valueType:
		reader.require(XMLStreamReader.START_ELEMENT, null, "valueType");
		final String valueTypeStr = reader.getElementText();
		reader.nextTag();
		TimeSeriesValueType valueType = TimeSeriesValueType.get(valueTypeStr);
		// TimeSeriesValueType has no entry for spectrum, so such sets are keyed as SCALAR and
		// their spectral domain parameters are added below.
		if (valueType == null && TextUtils.equals(valueTypeStr, "spectrum"))
			valueType = TimeSeriesValueType.SCALAR;
		if (valueType == null)
			throw reader.configError("Invalid value type %s", valueTypeStr);

		reader.require(XMLStreamReader.START_ELEMENT, null, "parameterId");
		final String parameterId = reader.getElementText();
		reader.nextTag();
		final Parameter parameter = parameters.get(parameterId);
		if (parameter == null)
		{
			log.error("Config.Error: Parameter with id %s does not exist%n%s", parameterId, reader);
			// Returning null here leaves the reader inside the set. Its remaining children are
			// then seen by the main loop of parseModuleConfigFile as ordinary elements.
			return null;
		}

		final Parameters spectralDomainParameters = parserDomainParameters(regionConfig, reader, parameters, valueTypeStr);
		if (spectralDomainParameters == null)
			return null; // error already logged

		final QualifierSet qualifierSet = parseQualifierSet(regionConfig, reader, qualifiers);
		if (qualifierSet == null)
			return null;

		final LocationRelation locationRelation = parseLocationRelation(regionConfig, reader);

		final ArrayList<Location> locationBuffer = parseLocationIds(reference, reader, locations);
		final BooleanOutput errorLoggedOutput = Output.of(false);
		final LocationSet locationSet = parseLocationSet(reference, reader, unknownLocationSetIdBuilder, locationSets, locationBuffer, errorLoggedOutput);

		// An unknown location set id was queued for the report at the end of the file. The whole
		// set is skipped.
		if (errorLoggedOutput.get())
			return null; // error already logged

		if (ratingCurveScanner.isScanning()) // only scan used locations when discharge rating curve is possibly selected
		{
			if (locationSet != null)
				ratingCurveScanner.addLocations(locationSet.getSorted());
			else if (!locationBuffer.isEmpty())
				ratingCurveScanner.addLocations(LocationUtils.asList(locationBuffer));
		}

		reader.require(XMLStreamReader.START_ELEMENT, null, "timeSeriesType");
		final String timeSeriesTypeStr = reader.getElementText();
		reader.nextTag();
		final TimeSeriesType timeSeriesType = TimeSeriesType.get(timeSeriesTypeStr);
		if (timeSeriesType == null) // reject invalid
			throw reader.configError("Invalid timeSeriesType %s", timeSeriesTypeStr);


		// parse timeStep:
		reader.require(XMLStreamReader.START_ELEMENT, null, "timeStep");
		final TimeStep timeStep;
		try
		{
			// TimeStepParser leaves the reader inside the timeStep element, hence the two nextTag
			// calls. A ParseException is rethrown as XMLStreamException, and any other failure as
			// a config error naming the time step.
			timeStep = TimeStepParser.parse(reader, regionConfig.getTimeSteps(), workflowDescriptor.getTimeZone());
			reader.nextTag(); // skip TimeStep end element
			reader.nextTag(); // skip TimeStep sequence element
		}
		catch (final ParseException e)
		{
			throw new XMLStreamException(e.getMessage(), e);
		}
		catch (final Exception e)
		{
			throw reader.configError("Invalid time step %s", e);
		}
		final TimeSpan cycle;
		if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "cycle"))
		{
			cycle = TimeSpanParser.parse(reader);
			reader.getElementText(); // no actions needed
			reader.nextTag();
		}
		else
			cycle = TimeSpan.NONE;

		// skip optional relativeViewPeriod:
		skipOptionalElement(reader, "relativeViewPeriod");

		final RelativePeriod aggregationPeriod;
		if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "aggregationPeriod"))
		{
			aggregationPeriod = RelativePeriodParser.parse(reader);
			reader.getElementText(); // no actions needed
			reader.nextTag();
		}
		else
			aggregationPeriod = RelativePeriod.NEVER;

		skipOptionalElement(reader, "externalForecastMaxAge");
		skipOptionalElement(reader, "externalForecastTimeCardinalTimeStep");

		skipOptionalElement(reader, "readWriteMode");

		// Defaults to 0 when synchLevel is absent. It becomes part of both keys.
		int synchLevel = 0;
		if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "synchLevel"))
		{
			synchLevel = Integer.parseInt(reader.getElementText());
			reader.nextTag();
		}

		skipOptionalElement(reader, "expiryTime");
		skipOptionalElement(reader, "delay");
		skipOptionalElement(reader, "multiplier");
		skipOptionalElement(reader, "divider");
		skipOptionalElement(reader, "incrementer");

		// The set's own ensemble element, if present, overrides the ensemble selection of the
		// activity.
		final EnsembleSelection localEnsembleSelection = EnsembleSelection.parseEnsembleSelection(reader, reference.ensembleSelection);


		// Checked only after all elements are consumed, so the reader ends past the set. A set
		// whose ids were all skipped or unknown, or whose loop placeholder expanded to nothing,
		// contributes nothing.
		if(locationBuffer.isEmpty() && locationSet == null)
			return null;

		final String ensembleId = localEnsembleSelection.getEnsembleId();

		// A named location set is used as is. Otherwise the individually listed and loop-expanded
		// locations are used.
		final Locations dataStoreTimeSeriesSetFilter = (locationSet != null) ? locationSet : LocationUtils.asList(locationBuffer);
		if (!moduleInstances.descriptorsForModifiableTimeSeries.isNone())
		{
			timeSeriesToLocations
				.computeIfAbsent(
					new TimeSeriesSetKey(
						moduleInstances.descriptorsForModifiableTimeSeries,
						valueType,
						parameter,
						spectralDomainParameters,
						qualifierSet,
						locationRelation,
						timeSeriesType,
						timeStep,
						aggregationPeriod,
						cycle,
						ensembleId == null ? "main" : ensembleId,
						synchLevel
					),
					key -> new TimeSeriesLocations()
				)
				.add(dataStoreTimeSeriesSetFilter, reference.configFile);
		}

		// Without input descriptors only the time step is reported back. A null key makes the
		// caller skip the transformation input bookkeeping.
		if (moduleInstances.descriptorsForInputTimeSeries.isNone())
			return new ParseTimeSeriesSetResult(timeStep, null, Location.NONE);

		final TimeSeriesSetKey timeSeriesSetKey = new TimeSeriesSetKey(
			moduleInstances.descriptorsForInputTimeSeries,
			valueType, parameter, spectralDomainParameters, qualifierSet,
			locationRelation, timeSeriesType, timeStep, aggregationPeriod, cycle,
			ensembleId == null ? "main" : ensembleId, synchLevel);

		return new ParseTimeSeriesSetResult(timeStep, timeSeriesSetKey, dataStoreTimeSeriesSetFilter);
	}

	/**
	 * Handles an optional locationSetId. An id containing LOOP_LOCATION_ID is expanded once per
	 * loop location into the buffer, and null is returned. A known id returns its set. An unknown
	 * id is queued for reporting and flagged, which makes the caller drop the set.
	 */
	private static @Nullable LocationSet parseLocationSet(
		final Reference reference, final AutoCloseableXMLStreamReader reader, final ArrayBuilder<String> unknownLocationSetId,
		final LocationSets locationSets, final ArrayList<Location> locationBuffer, final BooleanOutput errorLoggedOutput) throws XMLStreamException
	{
		reader.require(XMLStreamReader.START_ELEMENT, null, null);

		if(!TextUtils.equals(reader.getLocalName(), "locationSetId"))
			return null;

		final String locationSetId = reader.getElementText();
		reader.nextTag();

		if(locationSetId.contains("LOOP_LOCATION_ID"))
			addLocationsFromLocationLoop(reference.loopLocations, locationSets, locationBuffer, locationSetId);
		else
		{
			final LocationSet locationSet = locationSets.get(locationSetId);
			if (locationSet != null)
				return locationSet;
			else
			{
				unknownLocationSetId.add(locationSetId);
				errorLoggedOutput.set(true);
			}
		}

		return null;
	}

	/**
	 * Loops while the reader's local name is locationId, on both start and end events. After
	 * getElementText the reader sits on the locationId end element, whose name keeps the loop
	 * going, and the end branch then advances it. For example, two locationId elements produce
	 * start, end, start, end before another element name ends the loop.
	 */
	private static ArrayList<Location> parseLocationIds(final Reference reference, final AutoCloseableXMLStreamReader reader, final RegionLocations locations) throws XMLStreamException
	{
		final ArrayList<Location> locationBuffer = new ArrayList<>();

		// parse location(s):
		while(TextUtils.equals(reader.getLocalName(), "locationId"))
		{
			if (!reader.isStartElement()) // skip end elements
			{
				reader.nextTag();
				continue;
			}
			final String locationId = reader.getElementText();

			if (locationId.isEmpty())
				continue;

			reader.nextTag();

			// if locationSet loop messaging:
			if (TextUtils.equals(locationId, "LOOP_LOCATION_ID") && !reference.loopLocations.isNone())
			{
				reference.loopLocations.addTo(locationBuffer, Constraint.ALWAYS_VALID_CONSTRAINT.cast());
				continue;
			}
			// if ensemble loop messaging:
			else if (TextUtils.contains(locationId, "LOOP_ENSEMBLE_MEMBER_ID") && reference.ensembleSelection.isRunInLoop())
				continue; // skip loop ensemble member read filter

			final Location location = locations.get(locationId);
			if (location == null)
			{
				log.error("Config.Error:Location with id %s does not exist%n%s", locationId, reader);
				continue;
			}
			locationBuffer.add(location);
		}

		return locationBuffer;
	}

	/**
	 * Returns LocationRelation.NONE when no locationRelationId is given or its id is unknown. The
	 * optional skipLocationsWithoutRelation element is consumed.
	 */
	private static LocationRelation parseLocationRelation(final RegionConfig regionConfig, final AutoCloseableXMLStreamReader reader) throws XMLStreamException
	{
		reader.require(XMLStreamReader.START_ELEMENT, null, null);

		LocationRelation locationRelation;
		if (TextUtils.equals(reader.getLocalName(), "locationRelationId"))
		{
			final String locationRelationId = reader.getElementText();
			reader.nextTag();
			locationRelation = regionConfig.getLocations().getRelations().get(locationRelationId);
			if (locationRelation == null)
			{
				log.error("Config.Error:LocationRelation with id %s does not exist%n%s", locationRelationId, reader);
				locationRelation = LocationRelation.NONE;
			}
			if (TextUtils.equals(reader.getLocalName(), "skipLocationsWithoutRelation"))
			{
				reader.getElementText();
				reader.nextTag();
			}
		}
		else
			locationRelation = LocationRelation.NONE;
		return locationRelation;
	}

	/**
	 * Collects the qualifierId elements in order and turns them into the region's QualifierSet.
	 * Empty ids are ignored. Unknown ids are logged and skipped, unless undefined qualifiers are
	 * allowed, in which case a temporary qualifier is built. A null result means the set must be
	 * skipped. Duplicates and concatenated ids longer than 64 characters get their own messages.
	 */
	private static @Nullable QualifierSet parseQualifierSet(final RegionConfig regionConfig, final AutoCloseableXMLStreamReader reader,
		final RegionQualifiers qualifiers) throws XMLStreamException
	{
		reader.require(XMLStreamReader.START_ELEMENT, null, null);
		// parse qualifier(s):
		Qualifier[] qualifierBuffer = Qualifier.clasz.emptyArray();
		while (TextUtils.equals(reader.getLocalName(), "qualifierId"))
		{
			final String qualifierId = reader.getElementText();
			reader.nextTag();

			if(qualifierId.isEmpty())
				continue;

			Qualifier qualifier = qualifiers.get(qualifierId);
			if (qualifier == null)
			{
				if (!qualifiers.isReferencingUndefinedAllowed())
				{
					log.error("Config.Error: Qualifier with id %s does not exist%n%s", qualifierId, reader);
					continue;
				}

				try
				{
					qualifier = qualifiers.createTemporaryQualifierBuilder()
						.setId(qualifierId)
						.build();
				}
				catch (final IllegalArgumentException e)
				{
					log.error("Config.Error: Invalid qualifier id %s in time series set%n%s", qualifierId, reader);
					continue;
				}
			}

			// The array grows by one per qualifier, which keeps the qualifiers in document order.
			qualifierBuffer = Qualifier.clasz.resizeArray(qualifierBuffer, qualifierBuffer.length + 1);
			qualifierBuffer[qualifierBuffer.length - 1] = qualifier;
		}

		final QualifierSet qualifierSet;
		try
		{
			qualifierSet = regionConfig.getQualifiers().getQualifierSet(qualifierBuffer);
		}
		catch (final IllegalArgumentException e)
		{
			final String[] ids = Qualifier.getIds(qualifierBuffer);
			Arrays.sort(ids);
			if (ObjectArrayUtils.containsDuplicates(ids))
			{
				final String qualifierSetName = TextUtils.join(qualifierBuffer, ',');
				log.error("Config.Error:Duplicate qualifiers in time series set %s%n%s", qualifierSetName, reader);
				return null;
			}

			if (QualifierSetId.getUtfLength(ids) > 64)
			{
				final String qualifierSetName = TextUtils.join(qualifierBuffer, '*');
				log.error("Config.Error:Concatenated qualifier ids contain too many characters (max=64) %s%n%s",
					qualifierSetName, reader);
				return null;
			}

			log.error(e);
			return null;
		}
		return qualifierSet;
	}

	/**
	 * Reads the domainParameterId elements, skipping unknown ids after logging them. For value
	 * types other than spectrum, the list is returned as read, possibly empty. For spectrum with
	 * no valid ids, the region's default spectrum domain parameter is used. If there is none
	 * either, null is returned and the set is skipped.
	 */
	private static @Nullable Parameters parserDomainParameters(final RegionConfig regionConfig, final AutoCloseableXMLStreamReader reader,
		final RegionParameters parameters, final String valueType) throws XMLStreamException
	{
		reader.require(XMLStreamReader.START_ELEMENT, null, null);
		// parse domain parameter(s):
		Parameter[] spectralDomainParametersBuffer = Parameter.clasz.emptyArray();
		while (TextUtils.equals(reader.getLocalName(), "domainParameterId"))
		{
			final String parameterDomainId = reader.getElementText();
			reader.nextTag();
			final Parameter domainParameter = parameters.get(parameterDomainId);
			if (domainParameter == null)
			{
				log.error("Config.Error: Domain parameter with id %s does not exist%n%s", parameterDomainId, reader);
				continue;
			}

			spectralDomainParametersBuffer = Parameter.clasz.resizeArray(spectralDomainParametersBuffer, spectralDomainParametersBuffer.length + 1);
			spectralDomainParametersBuffer[spectralDomainParametersBuffer.length - 1] = domainParameter;
		}

		final Parameters spectralDomainParameters = ParameterUtils.asList(spectralDomainParametersBuffer);
		if (!TextUtils.equals(valueType, "spectrum") || !spectralDomainParameters.isEmpty())
			return spectralDomainParameters;

		final Parameters defaultDomainParameter = regionConfig.getParameters().getDefaultSpectrumDomainParameter();
		if (!defaultDomainParameter.isEmpty())
			return defaultDomainParameter;

		log.error("Config.Error: Domain parameter not configured%n%s", reader);
		return null;
	}

	/**
	 * Consumes the element only when the reader is on a start element with that name. In both
	 * cases the reader ends on the next tag to examine.
	 */
	private static void skipOptionalElement(final AutoCloseableXMLStreamReader reader, final String optionalElementName) throws XMLStreamException
	{
		if(!reader.isStartElement())
			return;
		if (!TextUtils.equals(reader.getLocalName(), optionalElementName))
			return;
		reader.getElementText();
		reader.nextTag();
	}

	/**
	 * Replaces the placeholder with each loop location's id and adds the members of each resulting
	 * set. For example, with loop locations A and B, the id sets_LOOP_LOCATION_ID reads sets_A and
	 * sets_B. Missing sets are logged per loop location and skipped.
	 */
	private static void addLocationsFromLocationLoop(final Locations loopLocations, final LocationSets locationSets, final List<Location> buffer, final String locationSetId)
	{
		for (int j = 0; j < loopLocations.size(); j++)
		{
			final LocationSet locationSet = locationSets.get(locationSetId.replace("LOOP_LOCATION_ID", Objects.requireNonNull(
				loopLocations.get(j).getId())));
			if (locationSet == null)
			{
				log.error("Config.Error:Location set with id %s does not exist for loop location %s", locationSetId, loopLocations.get(j).getId());
				continue;
			}

			for (int i = 0; i < locationSet.size(); i++)
				buffer.add(locationSet.get(i));
		}
	}

	/**
	 * Reads either a moduleInstanceSetId or one or more moduleInstanceId elements. For a set,
	 * modifiable keys use the activity's module instance only if the set contains it, while the
	 * input key uses the whole set. A single id is used for both. With several ids, both become
	 * the activity's module instance if any listed id matches it, and NONE otherwise. Unknown sets
	 * or a first unknown id give NONE for both.
	 */
	private static ParseModuleInstanceResult parseTimeSeriesSetModuleInstanceChoice(final Reference reference, final RegionConfig regionConfig, final XMLStreamReader reader)
		throws XMLStreamException
	{
		reader.require(XMLStreamReader.START_ELEMENT, null, null);
		if (TextUtils.equals(reader.getLocalName(), "moduleInstanceSetId"))
		{
			final String moduleInstanceSetId = reader.getElementText();
			reader.nextTag();
			final ModuleInstanceSet moduleInstanceSet = regionConfig.getModuleInstanceSets().get(moduleInstanceSetId);
			if (moduleInstanceSet == null)
			{
				log.error("Config.Error: Module instance set with id %s does not exist%n%s", moduleInstanceSetId, reader);
				return new ParseModuleInstanceResult(ModuleInstanceDescriptor.NONE, ModuleInstanceDescriptor.NONE);
			}

			ModuleInstanceDescriptor mid = moduleInstanceSet.contains(reference.moduleInstanceDescriptor) ? reference.moduleInstanceDescriptor : ModuleInstanceDescriptor.NONE;

			return new ParseModuleInstanceResult(mid, moduleInstanceSet);
		}
		else
		{
			ModuleInstanceDescriptor validModuleInstance = ModuleInstanceDescriptor.NONE;
			final ModuleInstanceDescriptor modifiableTimeSeriesModuleInstanceDescriptor = parseTimeSeriesModuleInstance(reader, regionConfig.getModuleInstanceDescriptors());
			if (modifiableTimeSeriesModuleInstanceDescriptor.isNone())
				return new ParseModuleInstanceResult(ModuleInstanceDescriptor.NONE, ModuleInstanceDescriptor.NONE);
			validModuleInstance = modifiableTimeSeriesModuleInstanceDescriptor;

			if (!TextUtils.equals(reader.getLocalName(), "moduleInstanceId"))
				return new ParseModuleInstanceResult(modifiableTimeSeriesModuleInstanceDescriptor, modifiableTimeSeriesModuleInstanceDescriptor);

			boolean foundModuleInstanceInWorkflow = (modifiableTimeSeriesModuleInstanceDescriptor == reference.moduleInstanceDescriptor);
			do
			{
				final ModuleInstanceDescriptor next = parseTimeSeriesModuleInstance(reader, regionConfig.getModuleInstanceDescriptors());
				if (next == reference.moduleInstanceDescriptor)
					foundModuleInstanceInWorkflow = true;
			}
			while (TextUtils.equals(reader.getLocalName(), "moduleInstanceId"));

			if (foundModuleInstanceInWorkflow)
				validModuleInstance = reference.moduleInstanceDescriptor;
			else
				return new ParseModuleInstanceResult(ModuleInstanceDescriptor.NONE, ModuleInstanceDescriptor.NONE);

			return new ParseModuleInstanceResult(validModuleInstance, validModuleInstance);
		}
	}

	/**
	 * Returns ModuleInstanceDescriptor.NONE for an unknown id after logging it. The reader is
	 * always left on the next tag.
	 */
	private static ModuleInstanceDescriptor parseTimeSeriesModuleInstance(final XMLStreamReader reader, final RegionModuleInstanceDescriptors moduleInstances)
		throws XMLStreamException
	{
		reader.require(XMLStreamReader.START_ELEMENT, null, "moduleInstanceId");
		final String moduleInstanceId = reader.getElementText();
		reader.nextTag();
		final ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstances.get(moduleInstanceId);
		if (moduleInstanceDescriptor != null)
			return moduleInstanceDescriptor;

		log.error("Config.Error: Module instance with id %s does not exist%n%s", moduleInstanceId, reader);
		return ModuleInstanceDescriptor.NONE;
	}

	/**
	 * Reads all properties.
	 * @param parentProperties Parent properties for delegating lookups
	 * @return Properties including nested parents.
	 */
	private static Properties parseProperties(final AutoCloseableXMLStreamReader reader, final Properties parentProperties, final RegionConfig regionConfig) throws Exception
	{
		// Builds a Properties from the children of a properties element, skipping description
		// elements and end events. A value comes from the value attribute or, failing that, from
		// an attribute definition. Parent keys are added only where the child has not defined
		// them, so for a parent A=1 and children A=2 and B=3 the result is A=2, B=3. The reader
		// ends on the tag after the properties end element.
		final Properties.Builder builder = new Properties.Builder();
		reader.require(XMLStreamReader.START_ELEMENT, null, "properties");
		reader.nextTag();

		if (reader.getEventType() == XMLStreamReader.START_ELEMENT)
		{
			if (TextUtils.equals(reader.getLocalName(), "description"))
			{
				reader.getElementText(); // no actions needed
				reader.nextTag();
			}
		}

		builder.clear();
		// The loop stops at the properties end element, the only event with that local name inside
		// the element.
		while (!TextUtils.equals(reader.getLocalName(), "properties"))
		{
			if (reader.getEventType() != XMLStreamReader.START_ELEMENT)
			{
				reader.nextTag();
				continue;
			}

			if (TextUtils.equals(reader.getLocalName(), "description"))
			{
				reader.getElementText();
				reader.nextTag();
				continue;
			}

			String key = null;
			String value = null;
			String date = null;
			String time = null;
			String locationId = null;
			String qualifierId = null;
			String parameterId = null;
			String moduleInstanceId = null;
			String attributeId = null;
			String defaultValue = null;

			final int attributeCount = reader.getAttributeCount();
			for (int i = 0; i < attributeCount; i++)
			{
				final String localName = reader.getAttributeLocalName(i);
				final String attributeValue = reader.getAttributeValue(i);
				switch (localName)
				{
					case "key":
						key = attributeValue;
						break;
					case "value":
						value = attributeValue;
						break;
					case "date":
						date = attributeValue;
						break;
					case "time":
						time = attributeValue;
						break;
					case "locationId":
						locationId = attributeValue;
						break;
					case "qualifierId":
						qualifierId = attributeValue;
						break;
					case "parameterId":
						parameterId = attributeValue;
						break;
					case "moduleInstanceId":
						moduleInstanceId = attributeValue;
						break;
					case "attributeId":
						attributeId = attributeValue;
						break;
					case "defaultValue":
						defaultValue = attributeValue;
						break;
					default:
						log.error("unknown attribute %s%n%s", localName, reader);
				}

			}


			// Without a value attribute, the element must reference an attribute definition.
			// getAttributeValue throws IllegalStateException when attributeId is missing.
			if(value == null)
			{
				value = getAttributeValue(reader, regionConfig, key, locationId, parameterId, moduleInstanceId, qualifierId, attributeId, defaultValue);
			}

			// An unresolved value was already logged, and the property is left out.
			if (value == null)
			{
				reader.nextTag();
				continue;
			}

			try
			{
				assert key != null;
				// The element's local name decides the property type.
				addProperty(builder, reader.getLocalName(), key, value, date, time, reader);
			}
			catch (DuplicateException e)
			{
				log.error("Config.Error: Duplicate property key %s%n%s", key, reader);
			}
			reader.nextTag();
		}
		builder.addWhenKeyNotExists(parentProperties);
		reader.nextTag();
		return builder.build();
	}

	/**
	 * Resolves an attribute-based property value. Loop location and activity module instance
	 * attributes get fixed placeholder strings, because their subject is only known later. Other
	 * attributes are read from the location, parameter, module instance or qualifier named on the
	 * element, falling back to defaultValue and then the empty string. An unknown attribute
	 * definition or subject returns null after logging.
	 */
	private static @Nullable String getAttributeValue(
		final AutoCloseableXMLStreamReader reader, final RegionConfig regionConfig, final String key,
		@Nullable final String locationId,
		@Nullable final String parameterId,
		@Nullable final String moduleInstanceId,
		@Nullable final String qualifierId,
		@Nullable final String attributeId,
		@Nullable final String defaultValue)
	{
		ExceptionUtils.illegalStateWhen(attributeId == null);

		final AttributeDef attributeDef = regionConfig.getAttributeDefs().get(attributeId);
		if (attributeDef == null)
		{
			log.error("Config.Error: Attribute def %s not found key %s%n%s", attributeId, key, reader);
			return null;
		}

		if (TextUtils.equals(reader.getLocalName(), "loopLocationAttribute"))
		{ // can be resolved later in ModuleConfigModifier when loopLocationId is known / defined:
			return "@loopLocationAttribute@";
		}

		if (TextUtils.equals(reader.getLocalName(), "activityModuleInstanceAttribute"))
		{ // can be resolved later in ModuleConfigModifier when activityModuleInstanceId is known / defined:
			return "@activityModuleInstanceAttribute@";
		}

		final AttributesProvider attributesProvider = getAttributesProvider(reader, regionConfig, key, locationId, parameterId,
			moduleInstanceId, qualifierId);

		if (attributesProvider == null)
			return null; // error logged

		return ObjectUtils.defaultIfNull(attributesProvider.getAttributes(Long.MAX_VALUE).getText(TaskRunDescriptor.NONE, attributeDef), defaultValue, "");
	}

	/**
	 * Picks the subject of an attribute property by the first non-null id, in the order location,
	 * parameter, module instance, qualifier. An unknown id returns null after logging. No id at
	 * all throws IllegalStateException.
	 */
	private static @Nullable AttributesProvider getAttributesProvider(final AutoCloseableXMLStreamReader reader, final RegionConfig regionConfig, final String key,
		@Nullable final String locationId, @Nullable final String parameterId, @Nullable final String moduleInstanceId, @Nullable final String qualifierId)
	{
		if (locationId != null)
		{
			final Location location = regionConfig.getLocations().get(locationId);
			if (location == null)
			{
				log.error("Config.Error: Location %s not found key %s%n%s", locationId, key, reader);
				return null;
			}
			return location;
		}

		if (parameterId != null)
		{
			final Parameter parameter = regionConfig.getParameters().get(parameterId);
			if (parameter == null)
			{
				log.error("Config.Error: Parameter %s not found key %s%n%s", parameterId, key, reader);
				return null;
			}
			return parameter;
		}

		if (moduleInstanceId != null)
		{
			final ModuleInstanceDescriptor moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors().get(moduleInstanceId);
			if (moduleInstanceDescriptor == null)
			{
				log.error("Config.Error: Module instance %s not found key %s%n%s", moduleInstanceId, key, reader);
				return null;
			}
			return moduleInstanceDescriptor;
		}

		if (qualifierId != null)
		{
			final Qualifier qualifier = regionConfig.getQualifiers().get(qualifierId);
			if (qualifier == null)
			{
				log.error("Config.Error: Qualifier %s not found key %s%n%s", qualifierId, key, reader);
				return null;
			}
			return qualifier;
		}

		throw new IllegalStateException("Schema is not valid");
	}

	/**
	 * Adds one typed property. The attribute element types and string store text. int, float,
	 * double and bool parse the value. dateTime combines the date and time attributes in the
	 * formats yyyy-MM-dd and HH:mm:ss in GMT. An unparsable dateTime or an unknown element type
	 * throws a config error. A key already in the builder throws DuplicateException, which
	 * parseProperties logs.
	 */
	private static void addProperty(final Properties.Builder builder, final String localName, final String key, @Nullable final String value,
		@Nullable final String date,
		@Nullable final String time,
		final AutoCloseableXMLStreamReader reader) throws Exception
	{
		switch (localName)
		{
			case "locationAttribute":
			case "loopLocationAttribute":
			case "qualifierAttribute":
			case "parameterAttribute":
			case "moduleInstanceAttribute":
			case "activityModuleInstanceAttribute":
			case "string":
				assert value != null;
				builder.addString(key, value);
				return;
			case "int":
				builder.addInt(key, TextUtils.parseInt(value));
				return;
			case "float":
				builder.addFloat(key, TextUtils.parseFloat(value));
				return;
			case "double":
				builder.addDouble(key, TextUtils.parseDouble(value));
				return;
			case "bool":
				builder.addBoolean(key, Boolean.parseBoolean(value));
				return;
			case "dateTime":
				try
				{
					builder.addDateTime(key, FastDateFormat.getInstance("yyyy-MM-dd", "HH:mm:ss", TimeZoneUtils.GMT, Locale.US,
						null).parseToMillis(date, time));
				}
				catch (ParseException e)
				{
					throw reader.configError("Invalid dateTime %s %s", date, time);
				}
				return;
			default:
				throw reader.configError("Invalid property type %s", localName);
		}
	}

	/**
	 * Records the module instance named by an exportStateActivity. An unknown id is dropped
	 * without logging.
	 */
	private static void parseGeneralAdapterExportStateActivity(final XMLStreamReader reader, final RegionModuleInstanceDescriptors moduleInstanceDescriptors, final Set<ModuleInstanceDescriptor> exportStateModuleInstanceDescriptors)
		throws XMLStreamException
	{
		reader.nextTag(); // go to next element after exportStateActivity start element

		reader.require(XMLStreamReader.START_ELEMENT, null, null);
		if (TextUtils.equals(reader.getLocalName(), "description"))
		{
			reader.getElementText();
			reader.nextTag();
		}

		reader.require(XMLStreamReader.START_ELEMENT, null, "moduleInstanceId");
		final String moduleInstanceId = reader.getElementText();
		reader.nextTag();
		final ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(moduleInstanceId);
		if (moduleInstanceDescriptor != null)
			exportStateModuleInstanceDescriptors.add(moduleInstanceDescriptor);
	}

	/**
	 * Walks the fixed sequence of a custom format run file activity. Only the optional locationId
	 * is used: its location is added to the attribute locations. The other elements are consumed
	 * and ignored.
	 */
	private static void parseGeneralAdapterExportCustomRunFileActivity(final XMLStreamReader reader, final RegionConfig regionConfig,
		final IntSet attributeLocationIds) throws XMLStreamException
	{
		reader.nextTag(); // go to first element within exportCustomFormatRunFileActivity

		reader.require(XMLStreamReader.START_ELEMENT, null, null);

		if (TextUtils.equals(reader.getLocalName(), "description"))
		{
			reader.getElementText();
			reader.nextTag();
		}

		reader.require(XMLStreamReader.START_ELEMENT, null, "templateFile");
		reader.getElementText(); // ignore element
		reader.nextTag();

		reader.require(XMLStreamReader.START_ELEMENT, null, "exportFile");
		reader.getElementText(); // ignore element
		reader.nextTag();

		if (TextUtils.equals(reader.getLocalName(), "locationId"))
			getAttributeLocations(reader, regionConfig, attributeLocationIds);

		if (TextUtils.equals(reader.getLocalName(), "fixedWidth"))
		{
			reader.getElementText();// ignore element
			reader.nextTag();
		}

		if (TextUtils.equals(reader.getLocalName(), "numberOfDecimals"))
		{
			reader.getElementText(); // ignore element
			reader.nextTag();
		}

		if (TextUtils.equals(reader.getLocalName(), "minNumberOfDecimals"))
		{
			reader.getElementText(); // ignore element
			reader.nextTag();
		}

		if (TextUtils.equals(reader.getLocalName(), "maxNumberOfDecimals"))
		{
			reader.getElementText(); // ignore element
			reader.nextTag();
		}
		reader.nextTag(); // go to end element of custom format run file activity
	}

	/**
	 * The LOOP_LOCATION_ID placeholder adds nothing here and returns early. An unknown id is
	 * logged. A known location's index goes into the attribute location set.
	 */
	private static void getAttributeLocations(final XMLStreamReader reader, final RegionConfig regionConfig, final IntSet attributeLocationIds)
		throws XMLStreamException
	{
		final String locationId = reader.getElementText();

		if (TextUtils.equals(locationId, "LOOP_LOCATION_ID"))
			return;

		final Location location = regionConfig.getLocations().get(locationId);

		if (location == null)
			log.error("Config.Error. Location with id %s not found for parameter model loop%n%s", locationId, reader);
		else
			attributeLocationIds.add(location.getIndex());

		reader.nextTag();
	}

	/**
	 * Links a general adapter module config file to the module parameter file named by its
	 * moduleInstanceId element, or by the config file's own name when that element is absent.
	 * Locations from templateLocationLooping are accumulated per parameter file across all
	 * activities. They require the parameter file to exist, and an error is logged when it does
	 * not.
	 */
	private void parseGeneralAdapterExportParameterActivity(final XMLStreamReader reader,
		final ConfigFile configFile,
		final Map<ConfigFile, Locations> templateLocationLoopingMap, final IntSet attributeLocationIds,
		final RegionConfig regionConfig,
		final Locations loopLocations,
		final ArrayBuilder<String> unknownLocationSetIdsBuilder,
		final Map<ConfigFile, ConfigFile> generalAdapterModelParameterFileMap) throws XMLStreamException
	{
		reader.nextTag(); // go next after exportParameterActivity start element
		reader.require(XMLStreamReader.START_ELEMENT, null, null);

		if (TextUtils.equals(reader.getLocalName(), "description"))
		{
			reader.getElementText();
			reader.nextTag();
		}

		if (TextUtils.equals(reader.getLocalName(), "fileName"))
		{
			reader.getElementText(); // ignore element
			reader.nextTag();
		}

		final String templateLocationLoopingElementName = "templateLocationLooping";
		final ArrayList<Location> locationList = new ArrayList<>();

		if (TextUtils.equals(templateLocationLoopingElementName, reader.getLocalName()))
		{
			parseLocationModelLoop(reader, attributeLocationIds, locationList, regionConfig, loopLocations, unknownLocationSetIdsBuilder);
			// parseLocationModelLoop stops on the templateLocationLooping end element. These steps
			// and the check below move the reader on to the next start element.
			reader.next(); // from start to end templateLocationLooping element.
			reader.next();
		}

		if (reader.getEventType() != XMLStreamReader.START_ELEMENT)
			reader.next();

		final String modelParameterFileName;
		if (TextUtils.equals(reader.getLocalName(), "moduleInstanceId"))
		{
			modelParameterFileName = reader.getElementText();
			reader.nextTag();
		}
		else
		{
			modelParameterFileName = configFile.getName();
		}

		final ConfigFile moduleParFile = config.getDefaultConfigFiles().getActiveModuleParFiles().get(modelParameterFileName);
		if (moduleParFile != null) // not always exist
			CollectionUtils.replace(generalAdapterModelParameterFileMap, configFile, moduleParFile);

		if (locationList.isEmpty())
			return;

		if (moduleParFile == null)
		{
			log.error("Config.Error: Module parameter file:%s not found. Please correct your template looping config in file:%s", modelParameterFileName, configFile.getOriginalFileName());
			return;
		}

		// Locations from earlier activities for the same parameter file are appended after the new
		// ones. For example, an earlier [A, B] and a new [C] give [C, A, B]. Duplicates are kept.
		if (templateLocationLoopingMap.containsKey(moduleParFile))
		{
			final Locations previousLocations = templateLocationLoopingMap.get(moduleParFile);
			for (int i = 0; i < previousLocations.size(); i++)
				locationList.add(previousLocations.get(i));
		}

		CollectionUtils.replace(templateLocationLoopingMap, moduleParFile, LocationUtils.asList(locationList));
	}

	/**
	 * Walks the children of templateLocationLooping until its end element, collecting locationId
	 * and locationSetId entries into the list. Unknown set ids are queued for the file's report.
	 * The LOOP_LOCATION_ID placeholder adds the loop locations to the attribute locations only,
	 * not to the list. Every listed location is also added to the attribute locations at the end.
	 */
	private static void parseLocationModelLoop(
		final XMLStreamReader reader,
		final IntSet attributeLocationIds,
		final ArrayList<Location> locationList,
		final RegionConfig regionConfig,
		final Locations loopLocations,
		final ArrayBuilder<String> unknownLocationSetIdsBuilder) throws XMLStreamException
	{
		while (reader.hasNext() && (!reader.isEndElement() || !reader.getLocalName().endsWith("templateLocationLooping")))
		{
			if (!reader.isStartElement())
			{
				reader.next();
				continue;
			}
			final String localName = reader.getLocalName();
			if (TextUtils.equals(localName, "locationId"))
			{
				final String locationId = reader.getElementText();
				if (TextUtils.equals(locationId, "LOOP_LOCATION_ID"))
				{
					loopLocations
						.forEach(location -> attributeLocationIds.add(((Location)(location)).getIndex()));
				}
				else
				{
					final Location location = regionConfig.getLocations().get(locationId);
					if (location == null)
						log.error("Config.Error: Location %s is referenced in %s but this location is not found in the configuration", locationId, reader);
					else
						locationList.add(location);
				}
			}
			else if (TextUtils.equals(localName, "locationSetId"))
			{
				final String locationSetId = reader.getElementText();
				final LocationSet locationSet = regionConfig.getLocationSets().get(locationSetId);
				if (locationSet != null)
					for (int i = 0; i < locationSet.size(); i++)
						locationList.add(locationSet.get(i));
				else
				{
					unknownLocationSetIdsBuilder.add(locationSetId);
				}
			}
			reader.next();
		}
		locationList.forEach(location -> attributeLocationIds.add(location.getIndex()));
	}


	/**
	 * Returns the id attribute of each parameter element in the file, in document order. The
	 * resolver carries no workflow or activity properties, only the module config properties of
	 * the workflow descriptor and the region.
	 */
	private static String[] parseModuleParameterFile(
		final ConfigFile configFile,
		final WorkflowDescriptor workflowDescriptor,
		final RegionConfig regionConfig) throws XMLStreamException, DataStoreException
	{
		final ArrayBuilder<String> result = Clasz.strings.newArrayBuilder();

		final PropertyResolver propertyResolver = new PropertyResolver(
			Properties.NONE,
			Properties.NONE,
			Properties.NONE,
			workflowDescriptor.getModuleConfigProperties(),
			regionConfig.getModuleConfigProperties()
		);

		try (final AutoCloseableXMLStreamReader reader = configFile.createXmlStreamReader(propertyResolver))
		{
			int eventType;
			while ((eventType = reader.next()) != XMLStreamReader.END_DOCUMENT)
				switch (eventType)
				{
					case XMLStreamReader.START_ELEMENT:
						if (!TextUtils.equals(reader.getLocalName(), "parameter"))
							continue;
						parseModuleParameters(reader, result);
						break;
				}
		}
		return  result.build();
	}

	/**
	 * Takes the first id attribute of the element. A parameter element without one adds nothing.
	 */
	private static void parseModuleParameters(
		final AutoCloseableXMLStreamReader reader,
		final ArrayBuilder<String> result)
	{
		final int attributeCount = reader.getAttributeCount();
		for (int i = 0; i < attributeCount; i++)
			if (TextUtils.equals(reader.getAttributeLocalName(i), "id"))
			{
				result.add(reader.getAttributeValue(i));
				break;
			}
	}

	/**
	 * Counts only the scanner object itself. Cached results are sized separately when they are
	 * stored.
	 */
	@Override
	public long getMemorySize()
	{
		return MemorySizeUtils.isAlreadyCounted(this) ? 0 : clasz.getShallowMemorySize();
	}

	// -------------------------------------------------------------------------------------------
	// INNER CLASSES:
	// -------------------------------------------------------------------------------------------
	private record ScanResult(
		boolean stateSelectionConfiguredInGeneralAdapter,
		Box<ModuleInstanceDescriptor, String>[] workflowModuleInstanceDescriptors,
		TimeSeriesSetKey[] timeSeriesKeys,
		TimeSeriesLocations[] timeSeriesLocations,
		Location[] attributeLocations,
		Map<ConfigFile, TimeStep> smallestTimeSteps,
		ModuleInstanceDescriptor[] exportStateModuleInstanceDescriptors,
		ConfigFile[] moduleParameterFiles,
		String[][] moduleParameterIds,
		Map<ConfigFile, ConfigFile> generalAdapterModelParameterFiles,
		CompoundKey<Location, Qualifier>[] ratingCurves,
		Map<ConfigFile, Locations> templateLocationLoopingMap,
		Map<ConfigFile, Box<TimeSeriesSetKey, Locations>[]> transformationParameterFileInputTimeSeriesKeys)
		implements MemorySizeProvider
	{

		static final Clasz<ScanResult> clasz = Clasz.get(ScanResult.class);



		/**
		 * Estimates the entry's weight for the cache. It returns 0 when the result was already
		 * counted in the current measurement.
		 */
		@Override
		public long getMemorySize()
		{
			if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
			long size = clasz.getShallowMemorySize() +
				MemorySizeUtils.getShallowSizeOf(workflowModuleInstanceDescriptors) +
				workflowModuleInstanceDescriptors.length * 16L +
				MemorySizeUtils.sizeOf(timeSeriesKeys) +
				MemorySizeUtils.sizeOf(timeSeriesLocations) +
				MemorySizeUtils.getShallowSizeOf(attributeLocations) +
				MemorySizeUtils.getShallowSizeOf(smallestTimeSteps) +
				MemorySizeUtils.getShallowSizeOf(exportStateModuleInstanceDescriptors) +
				MemorySizeUtils.getShallowSizeOf(moduleParameterFiles) +
				MemorySizeUtils.getShallowSizeOf(moduleParameterIds);
			for (String[] parameterId : moduleParameterIds)
				size += MemorySizeUtils.getShallowSizeOf(parameterId);

			return size +
				MemorySizeUtils.getShallowSizeOf(generalAdapterModelParameterFiles) +
				MemorySizeUtils.getShallowSizeOf(ratingCurves) +
				ratingCurves.length * CompoundKey.clasz.getShallowMemorySize();
		}
	}

	/**
	 * timeStep feeds the smallest-time-step calculation. timeSeriesSetKey is null when the set has
	 * no input descriptors, and locations then is Location.NONE.
	 */
	private record ParseTimeSeriesSetResult(TimeStep timeStep, @Nullable TimeSeriesSetKey timeSeriesSetKey,
		Locations locations)
	{
	}

	/**
	 * The first field keys the entries stored in timeSeriesToLocations. The second field builds
	 * the key returned for transformation input bookkeeping.
	 */
	private record ParseModuleInstanceResult(
		ModuleInstanceDescriptors descriptorsForModifiableTimeSeries, ModuleInstanceDescriptors descriptorsForInputTimeSeries)
	{
	}

	/**
	 * One file to scan with its context. The module instance is NONE for workflow files. The
	 * properties resolve the file's contents. The ensemble selection is the default for its time
	 * series sets. The loop locations replace LOOP_LOCATION_ID placeholders.
	 */
	private record Reference(
		ConfigFile configFile,
		ModuleInstanceDescriptor moduleInstanceDescriptor,
		Properties properties,
		EnsembleSelection ensembleSelection,
		Locations loopLocations)
	{
	}
}
