/*
 * Works out, from a workflow's XML configuration, which time series, locations, rating curves and
 * parameter files a run of that workflow would touch, without running it. getScanResult reads the
 * workflow file and follows its activities depth first: nested workflows go back through
 * parseWorkflowFile, and module config files are scanned by parseModuleConfigFile and
 * parseTimeSeriesSet. Everything found is packed into one ScanResult and cached under the region
 * config, properties, workflow descriptor and module instance list that produced it. Each public
 * query calls getScanResult and reads or filters that cached result, wrapping any failure in
 * DataStoreException. getScanResult is synchronized because the instance flag
 * stateSelectionConfiguredInGeneralAdapter is scratch state shared by the parse methods during one
 * scan.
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

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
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
import nl.ixvodex.util.io.AutoCloseableXMLStreamReader;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModuleConfigQuickScanner implements MemorySizeProvider {

  /**
   * Scratch flag for the scan in progress. getScanResult resets it to false before parsing,
   * parseModuleConfigFile sets it when any scanned module config file has a stateSelection
   * element, and its value is then copied into the ScanResult. Outside a scan it only holds what
   * the last uncached scan left, so queries read the flag from the cached result instead.
   */
  private boolean stateSelectionConfiguredInGeneralAdapter = false;

  /**
   * Type handle used by getMemorySize to report this scanner's shallow size.
   */
  public static final Clasz<ModuleConfigQuickScanner> clasz = Clasz.get(ModuleConfigQuickScanner.class);

  private static final Logger log = LogManager.getLogger();

  /**
   * Holds one ScanResult per combination of the four scan inputs. clearCache empties it, and
   * getScanResult empties it whenever the global properties report a new last-modified time.
   */
  private final Cache<QuadKey<RegionConfig, Properties, WorkflowDescriptor, ModuleInstanceDescriptors>, ScanResult> persistentCache;
  /**
   * Last global-properties modification time seen by getScanResult. It starts at Long.MIN_VALUE,
   * so unless GlobalProperties reports that very value, the first scan clears the cache and
   * records the current time.
   */
  private final AtomicLong globalPropertiesModifiedTime = new AtomicLong(Long.MIN_VALUE);
  private final Config config;

  /**
   * The cache is registered with the supplied Caches; config supplies the active workflow, module
   * config and module parameter files that the scan looks up by name.
   */
  public ModuleConfigQuickScanner(Config config, Caches caches) {
    this.config = config;
    this.persistentCache = caches.add();
  }

  /**
   * Drops all scan results; the next query for any workflow parses its XML again.
   */
  public void clearCache() {
    persistentCache.clear();
  }

  /**
   * Gathers the locations of every time series set found in the scan, restricted to loopLocations
   * and the period, plus the attribute locations from general adapter activities. Duplicates
   * across time series sets collapse because everything goes into one HashSet.
   */
  public Locations getLocations(
      Properties properties,
      WorkflowDescriptor workflowDescriptor,
      ModuleInstanceDescriptors moduleInstanceDescriptors,
      RegionConfig regionConfig,
      Locations loopLocations,
      Period period) throws DataStoreException {

    ScanResult scanResult;
    try {
      // Any parse or validation failure, including the IllegalArgumentException from
      // validateRegionConfigInstance, reaches the caller as a DataStoreException.
      scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
    } catch (Exception e) {
      throw new DataStoreException(e);
    }
    TimeSeriesFilter timeSeriesFilter = new TimeSeriesFilter(loopLocations);
    Set<Location> set = new HashSet<>();

    // Keys and locations are parallel arrays: index i of one belongs to index i of the other, as
    // built in getScanResult.
    TimeSeriesSetKey[] timeSeriesSetKeys = scanResult.timeSeriesKeys;
    TimeSeriesLocations[] timeSeriesLocationsArray = scanResult.timeSeriesLocations;

    // The candidate set is passed into every getLocations call and kept across consecutive keys
    // that share a location relation; it is emptied only when the relation differs from the
    // previous key's, so its contents carry over between keys of one relation.
    Set<Locations> configFileCandidates = new HashSet<>();
    // Starting at NONE means a first key without a relation keeps the empty set, while a first key
    // with a relation clears a set that is still empty.
    LocationRelation currentLocationRelation = LocationRelation.NONE;
    for (int i = 0; i < timeSeriesLocationsArray.length; i++) {
      LocationRelation keyLocationRelation = timeSeriesSetKeys[i].getLocationRelation();
      if (currentLocationRelation != keyLocationRelation) {
        configFileCandidates.clear();
      }
      currentLocationRelation = keyLocationRelation;
      TimeSeriesLocations timeSeriesLocations = timeSeriesLocationsArray[i];
      timeSeriesLocations.getLocations(timeSeriesFilter, currentLocationRelation, period, configFileCandidates)
          .addTo(set, Constraint.ALWAYS_VALID_CONSTRAINT.cast());
    }
    // Attribute locations are not checked against the period; a null loopLocations lets all of
    // them through, otherwise only those in the loop set are kept.
    for (Location location : scanResult.attributeLocations) {
      if (loopLocations == null || loopLocations.contains(location)) {
        set.add(location);
      }
    }
    // HashSet order is undefined, so the returned list has no guaranteed order.
    return LocationUtils.asList(set);
  }

  /**
   * Returns only the locations gathered from custom run file activities and template location
   * looping, with no loop or period filtering.
   */
  public Locations getAttributeLocations(
      Properties properties,
      WorkflowDescriptor workflowDescriptor,
      ModuleInstanceDescriptors moduleInstanceDescriptors,
      RegionConfig regionConfig) throws DataStoreException {
    ScanResult scanResult;
    try {
      scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
    } catch (Exception e) {
      throw new DataStoreException(e);
    }
    return LocationUtils.asList(scanResult.attributeLocations);
  }

  /**
   * For each filter in turn, every key the filter applies to contributes its locations for the
   * period. The candidate set is emptied at the start of each filter and whenever the location
   * relation changes between matching keys; the last relation seen carries over into the next
   * filter but the set is emptied anyway.
   */
  public Locations getLocationsByFilter(Properties properties,
                                        WorkflowDescriptor workflowDescriptor,
                                        ModuleInstanceDescriptors moduleInstanceDescriptors,
                                        RegionConfig regionConfig,
                                        TimeSeriesFilters filter,
                                        Period period) throws DataStoreException {
    ScanResult scanResult;
    try {
      scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
    } catch (Exception e) {
      throw new DataStoreException(e);
    }
    Set<Location> locations = new HashSet<>();
    TimeSeriesSetKey[] keys = scanResult.timeSeriesKeys;
    TimeSeriesLocations[] timeSeriesLocationsArray = scanResult.timeSeriesLocations;
    Set<Locations> candidateLocations = new HashSet<>();
    LocationRelation currentLocationRelation = LocationRelation.NONE;
    // filter must not be null; an empty TimeSeriesFilters yields an empty list.
    int filterSize = filter.size();
    for (int i = 0; i < filterSize; i++) {
      candidateLocations.clear();
      TimeSeriesFilter timeSeriesFilter = filter.get(i);
      for (int j = 0; j < keys.length; j++) {
        TimeSeriesSetKey key = keys[j];
        if (timeSeriesFilter.appliesTo(key)) {
          final LocationRelation keyLocationRelation = key.getLocationRelation();
          if (currentLocationRelation != keyLocationRelation) {
            candidateLocations.clear();
          }
          currentLocationRelation = keyLocationRelation;
          final TimeSeriesLocations timeSeriesLocations = timeSeriesLocationsArray[j];
          timeSeriesLocations.getLocations(timeSeriesFilter, currentLocationRelation, period, candidateLocations)
              .addTo(locations, Constraint.ALWAYS_VALID_CONSTRAINT.cast());
        }
      }
    }
    return LocationUtils.asList(locations);
  }

  /**
   * Returns the module instances that the workflow tree runs, each paired with its ensemble id or
   * null. The array held in the cached ScanResult is returned itself, not a copy.
   */
  @SuppressWarnings("unchecked")
  public Box<ModuleInstanceDescriptor, String>[] getWorkflowModuleInstanceDescriptors(
      Properties properties,
      WorkflowDescriptor workflowDescriptor,
      ModuleInstanceDescriptors moduleInstanceDescriptors,
      RegionConfig regionConfig) throws DataStoreException {
    Arguments.require.notNull(properties);
    try {
      // Config-file cache listeners are switched off for the duration of the scan; the finally
      // block switches them on again whether the scan succeeds or throws, regardless of their
      // state before the call.
      config.enableConfigFileCacheListeners(false);
      ScanResult scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
      return scanResult.workflowModuleInstanceDescriptors;
    } catch (Exception e) {
      throw new DataStoreException(e);
    } finally {
      config.enableConfigFileCacheListeners(true);
    }
  }

  /**
   * Returns the module instances named by exportStateActivity elements in the scanned general
   * adapter files; like the method above it hands out the cached array and suspends config-file
   * cache listeners while scanning.
   */
  public ModuleInstanceDescriptor[] getExportStateModuleInstanceDescriptors(
      Properties properties,
      WorkflowDescriptor workflowDescriptor,
      ModuleInstanceDescriptors moduleInstanceDescriptors,
      RegionConfig regionConfig) throws DataStoreException {
    Arguments.require.notNull(properties);
    try {
      config.enableConfigFileCacheListeners(false);
      ScanResult scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
      return scanResult.exportStateModuleInstanceDescriptors;
    } catch (Exception e) {
      throw new DataStoreException(e);
    } finally {
      config.enableConfigFileCacheListeners(true);
    }
  }

  /**
   * Reports whether any module config file reached by the workflow contains a stateSelection
   * element, read from the cached result rather than the scratch field.
   */
  public boolean stateSelectionConfiguredForGeneralAdapter(
      Properties properties,
      WorkflowDescriptor workflowDescriptor,
      ModuleInstanceDescriptors moduleInstanceDescriptors,
      RegionConfig regionConfig) throws DataStoreException {
    Arguments.require.notNull(properties);
    try {
      return getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors).stateSelectionConfiguredInGeneralAdapter;
    } catch (Exception e) {
      throw new DataStoreException(e);
    }
  }

  /**
   * Returns the location and qualifier pairs collected by RatingCurveScanner while scanning the
   * module config files; this is the cached array itself.
   */
  public CompoundKey<Location, Qualifier>[] getRatingCurves(
      RegionConfig regionConfig,
      Properties properties,
      WorkflowDescriptor workflowDescriptor,
      ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
    Arguments.require.notNull(properties);
    ScanResult scanResult;
    try {
      scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
    } catch (Exception e) {
      throw new DataStoreException(e);
    }
    return scanResult.ratingCurves;
  }

  /**
   * Scans several workflows and appends the time series sets of each into one collection. The
   * three arrays are read in parallel up to workflowDescriptors.length, so properties and
   * moduleInstanceDescriptors must be at least that long. Sets found by more than one workflow are
   * not merged; an empty result is returned as TimeSeriesSets.NONE.
   */
  public TimeSeriesSets getTimeSeriesSets(
      TimeSeriesFilters timeSeriesFilter,
      Period period,
      RegionConfig regionConfig,
      Properties[] properties,
      WorkflowDescriptor[] workflowDescriptors,
      ModuleInstanceDescriptors[] moduleInstanceDescriptors) throws DataStoreException {
    ArrayBuilder<TimeSeriesSet> timeSeriesSets = TimeSeriesSet.clasz.newArrayBuilder();
    for (int i = 0; i < workflowDescriptors.length; i++) {
      findTimeSeriesSets(
          timeSeriesFilter, period,
          regionConfig,
          properties[i],
          workflowDescriptors[i],
          moduleInstanceDescriptors[i],
          timeSeriesSets,
          null);
    }
    return timeSeriesSets.isEmpty() ? TimeSeriesSets.NONE : new TimeSeriesSets(timeSeriesSets);
  }

  /**
   * Single-workflow form; the workflow descriptor must be neither null nor NONE.
   */
  public TimeSeriesSets getTimeSeriesSets(
      TimeSeriesFilters timeSeriesFilter,
      Period period,
      RegionConfig regionConfig,
      Properties properties,
      WorkflowDescriptor workflowDescriptor,
      ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
    Arguments.require.notNull(properties).notNullAndNotNone(workflowDescriptor);
    ArrayBuilder<TimeSeriesSet> timeSeriesSets = TimeSeriesSet.clasz.newArrayBuilder();
    findTimeSeriesSets(timeSeriesFilter, period, regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors, timeSeriesSets, null);
    return timeSeriesSets.isEmpty() ? TimeSeriesSets.NONE : new TimeSeriesSets(timeSeriesSets);
  }

  /**
   * Passing a null set builder makes findTimeSeriesSets collect only the config files that
   * contribute to matching time series; the HashSet removes files reached through several keys.
   */
  public ConfigFile[] getConfigFiles(
      TimeSeriesFilters timeSeriesFilter,
      Period period,
      RegionConfig regionConfig,
      Properties properties,
      WorkflowDescriptor workflowDescriptor,
      ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
    Arguments.require.notNull(properties);
    Set<ConfigFile> configFiles = new HashSet<>(16);
    findTimeSeriesSets(timeSeriesFilter, period, regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors, null, configFiles);
    return ConfigFile.clasz.newArrayFrom(configFiles);
  }

  /**
   * Looks up the smallest regular time step recorded for a module config file. It is null when the
   * file held only irregular or no time series sets, or when the file was not reached by the
   * workflow, since Map.get returns null for a missing key.
   */
  public TimeStep getConfigFileSmallestRegularTimeStep(
      ConfigFile configFile,
      RegionConfig regionConfig,
      Properties properties,
      WorkflowDescriptor workflowDescriptor,
      ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
    Arguments.require.notNull(properties);
    try {
      ScanResult scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
      return scanResult.smallestTimeSteps.get(configFile);
    } catch (Exception e) {
      throw new DataStoreException(e);
    }
  }

  /**
   * Returns the module parameter file linked through an exportParameterActivity in the given
   * config file, or null when there is none. If one config file has several such activities, the
   * last one parsed is the one stored.
   */
  public ConfigFile getGeneralAdapterModuleParameterFile(
      ConfigFile configFile,
      RegionConfig regionConfig,
      Properties properties,
      WorkflowDescriptor workflowDescriptor,
      ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
    Arguments.require.notNull(properties);
    try {
      ScanResult scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
      return scanResult.generalAdapterModelParameterFiles.get(configFile);
    } catch (Exception e) {
      throw new DataStoreException(e);
    }
  }

  /**
   * Hands out a new HashMap so callers can change the map without touching the cache, though the
   * Locations values are shared. Failures here become RuntimeException rather than
   * DataStoreException.
   */
  public Map<ConfigFile, Locations> getTemplateLocations(
      RegionConfig regionConfig,
      Properties properties,
      WorkflowDescriptor workflowDescriptor,
      ModuleInstanceDescriptors moduleInstanceDescriptors) {
    try {
      ScanResult scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
      return new HashMap<>(scanResult.templateLocationLoopingMap);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Selects module parameter files whose parameter ids include every requested id; an empty
   * request selects all of them. Example: requesting a and b matches a file with ids a, b, c but
   * not one with only a.
   */
  public List<ConfigFile> getModuleParameterFiles(
      List<String> moduleParameterIds,
      RegionConfig regionConfig,
      Properties properties,
      WorkflowDescriptor workflowDescriptor,
      ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
    Arguments.require.notNull(properties);

    String[] ids = Clasz.strings.newArrayFrom(moduleParameterIds);
    try {
      ScanResult scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
      // moduleParameterFiles and moduleParameterIds are parallel arrays, built in that order by
      // getScanResult, so index i of the ids belongs to file i.
      ConfigFile[] matchingFiles = scanResult.moduleParameterFiles;
      String[][] configFileIds = scanResult.moduleParameterIds;
      List<ConfigFile> configFiles = new ArrayList<>();
      for (int i = 0; i < configFileIds.length; ++i) {
        if (StringArrayUtils.containsAll(configFileIds[i], ids) || moduleParameterIds.isEmpty()) {
          configFiles.add(matchingFiles[i]);
        }
      }

      return configFiles;

    } catch (Exception e) {
      throw new DataStoreException(e);
    }
  }

  /**
   * Returns all module parameter files of the scan as a read-only list backed by the cached array.
   */
  public List<ConfigFile> getModuleParameterFiles(
      RegionConfig regionConfig,
      Properties properties,
      WorkflowDescriptor workflowDescriptor,
      ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
    Arguments.require.notNull(properties);
    try {
      ScanResult scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
      ConfigFile[] matchingFiles = scanResult.moduleParameterFiles;
      return Collections.unmodifiableList(Arrays.asList(matchingFiles));
    } catch (Exception e) {
      throw new DataStoreException(e);
    }
  }

  /**
   * Tests every key of the scan against every filter, in key order, and fills whichever of
   * timeSeriesSets and configFiles is non-null. All created sets share one builder from the region
   * config.
   */
  private void findTimeSeriesSets(
      TimeSeriesFilters timeSeriesFilters,
      Period period,
      RegionConfig regionConfig,
      Properties properties,
      WorkflowDescriptor workflowDescriptor,
      ModuleInstanceDescriptors moduleInstanceDescriptors,
      ArrayBuilder<TimeSeriesSet> timeSeriesSets,
      Set<ConfigFile> configFiles) throws DataStoreException {
    Arguments.require.notNull(properties);

    ScanResult scanResult;
    try {
      scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
    } catch (Exception e) {
      throw new DataStoreException(e);
    }
    TimeSeriesSetKey[] timeSeriesSetKeys = scanResult.timeSeriesKeys;
    TimeSeriesLocations[] timeSeriesLocationsArray = scanResult.timeSeriesLocations;
    Set<Locations> candidateLocations = new HashSet<>();
    TimeSeriesSet.Builder builder = regionConfig.getTimeSeriesSetBuilderFactory().create();

    for (int i = 0; i < timeSeriesSetKeys.length; i++) {
      for (int j = 0, size = timeSeriesFilters.size(); j < size; j++) {
        findTimeSeriesSets(period, timeSeriesSets, configFiles, candidateLocations, builder, timeSeriesSetKeys[i], timeSeriesLocationsArray[i], timeSeriesFilters.get(j));
      }
    }
  }

  /**
   * Handles one key and one filter. Nothing is added when the filter does not apply or when no
   * locations remain for the key's relation and the period.
   */
  private static void findTimeSeriesSets(
      Period period,
      ArrayBuilder<TimeSeriesSet> timeSeriesSets,
      Set<ConfigFile> configFiles,
      Set<Locations> candidateLocations,
      TimeSeriesSet.Builder builder,
      TimeSeriesSetKey key, TimeSeriesLocations timeSeriesLocations, TimeSeriesFilter filter) {
    if (!filter.appliesTo(key)) return;
    // Cleared for every key and filter pair, unlike getLocations, so no candidates carry over
    // between keys here.
    candidateLocations.clear();
    Locations locations = timeSeriesLocations.getLocations(filter, key.getLocationRelation(), period, candidateLocations);

    if (locations.isEmpty()) {
      return;
    }

    if (timeSeriesSets != null) {
      // parseTimeSeriesSet substitutes "main" for a missing ensemble id, so keys built there
      // always satisfy this assertion.
      String key1 = key.getEnsembleId();
      assert key1 != null;
      // Temporary time series types are left out of the returned sets. This return also skips the
      // config-file step below, but callers pass only one of the two outputs, so getConfigFiles
      // still sees temporary series.
      if (key.getTimeSeriesType().isTemporary()) return;
      // The key's relation was handed to getLocations above; the set itself is built with
      // LocationRelation.NONE and the location list that call returned, with fixed values for the
      // settings a key does not carry.
      timeSeriesSets.add(new TimeSeriesSet(
          "resolved",
          key.getModuleInstanceDescriptors(),
          key.getValueType(),
          key.getParameter(),
          key.getDomainParameters(),
          key.getQualifierSet(),
          LocationRelation.NONE,
          locations,
          key.getTimeSeriesType(),
          key.getTimeStep(),
          key.getAggregationPeriod(),
          key.getCycle(),
          key.getAggregationPeriod(),
          0,
          RelativePeriod.NEVER,
          RelativePeriod.TO_ZERO,
          null,
          IrregularTimeStep.INSTANCE,
          TimeSeriesReadWriteMode.ADD_ORIGINALS,
          Long.MIN_VALUE,
          key.getSynchLevel(),
          ReadTransformation.NONE,
          EnsembleSelection.createFor(key1, null),
          -1,
          builder
      ));
    }

    if (configFiles != null) {
      // Adds the config files that supplied locations for this filter, relation and period.
      timeSeriesLocations.getConfigFiles(filter, key.getLocationRelation(), period, configFiles);
    }
  }

  /**
   * Builds the input time series sets of the transformation that uses a module parameter file. The
   * boxes were recorded in parseModuleConfigFile in the order of the transformation's input
   * variables.
   */
  public TimeSeriesSets findInputTimeSeriesSetsForModuleParameterFile(
      ConfigFile configFile,
      Period period,
      RegionConfig regionConfig,
      Properties properties,
      WorkflowDescriptor workflowDescriptor,
      ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
    Arguments.require.notNull(properties);
    ScanResult scanResult;
    try {
      scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
    } catch (Exception e) {
      throw new DataStoreException(e);
    }


    final Box<TimeSeriesSetKey, Locations>[] boxes = scanResult.transformationParameterFileInputTimeSeriesKeys.get(configFile);
    // No entry means no transformation with input variables referred to this file.
    if (boxes == null || boxes.length < 1) {
      return TimeSeriesSets.NONE;
    }
    TimeSeriesSetKey key;
    TimeSeriesSet.Builder builder = regionConfig.getTimeSeriesSetBuilderFactory().create();
    ArrayBuilder<TimeSeriesSet> setArrayBuilder = TimeSeriesSet.clasz.newArrayBuilder();
    for (Box<TimeSeriesSetKey, Locations> box : boxes) {
      // A box is null when an input variable id had no output time series set recorded under it.
      // Unlike getTimeSeriesSets, a result left empty after skipping is returned as a new
      // TimeSeriesSets rather than NONE.
      if (box != null) {
        key = box.getObject0();
        Locations locations = box.getObject1();
        if (locations.isEmpty()) {
          continue;
        }
        String key1 = key.getEnsembleId();
        assert key1 != null;
        if (key.getTimeSeriesType().isTemporary()) continue;
        setArrayBuilder.add(new TimeSeriesSet(
            "resolved",
            key.getModuleInstanceDescriptors(),
            key.getValueType(),
            key.getParameter(),
            key.getDomainParameters(),
            key.getQualifierSet(),
            LocationRelation.NONE,
            locations,
            key.getTimeSeriesType(),
            key.getTimeStep(),
            key.getAggregationPeriod(),
            key.getCycle(),
            key.getAggregationPeriod(),
            0,
            RelativePeriod.NEVER,
            RelativePeriod.TO_ZERO,
            null,
            IrregularTimeStep.INSTANCE,
            TimeSeriesReadWriteMode.ADD_ORIGINALS,
            Long.MIN_VALUE,
            key.getSynchLevel(),
            ReadTransformation.NONE,
            EnsembleSelection.createFor(key1, null),
            -1,
            builder
        ));
      }
    }
    return new TimeSeriesSets(setArrayBuilder);
  }


  /**
   * Returns the cached scan for the four inputs or performs it. The method is synchronized so that
   * the shared flag field and the cache check-then-fill are not interleaved between threads.
   */
  private synchronized ScanResult getScanResult(
      RegionConfig regionConfig,
      Properties workflowProperties,
      WorkflowDescriptor workflowDescriptor,
      ModuleInstanceDescriptors moduleInstanceDescriptors
  ) throws Exception {
    // Throws IllegalArgumentException when the descriptors are not the very objects held by
    // regionConfig.
    validateRegionConfigInstance(regionConfig, workflowDescriptor, moduleInstanceDescriptors);
    QuadKey<RegionConfig, Properties, WorkflowDescriptor, ModuleInstanceDescriptors> key =
        new QuadKey<>(regionConfig, workflowProperties, workflowDescriptor, moduleInstanceDescriptors);
    final long lastModifiedTime = globalPropertiesModifiedTime.get();
    // Any change in the global properties time drops every cached scan, since file content read
    // through properties may differ; the new time is then recorded.
    if (lastModifiedTime != GlobalProperties.getLastModifiedTime()) {
      persistentCache.clear();
      globalPropertiesModifiedTime.set(GlobalProperties.getLastModifiedTime());
    }
    ScanResult scanResult = persistentCache.get(key);
    if (scanResult != null) {
      return scanResult;
    }
    // Reset before parsing because parseModuleConfigFile only ever sets the flag to true.
    stateSelectionConfiguredInGeneralAdapter = false;
    Set<Box<ModuleInstanceDescriptor, String>> moduleInstanceBoxes = new HashSet<>();
    Map<TimeSeriesSetKey, TimeSeriesLocations> timeSeriesLocationsMap = new HashMap<>();
    Set<Location> attributeLocations = new HashSet<>();
    Set<ConfigFile> configFiles = new HashSet<>();
    Set<CompoundKey<Location, Qualifier>> ratingCurves = new HashSet<>();
    Map<ConfigFile, TimeStep> smallestTimeSteps = new HashMap<>();
    Map<ConfigFile, ConfigFile> generalAdapterModelParameterFiles = new HashMap<>();
    Map<ConfigFile, Locations> templateLocationLoopingMap = new HashMap<>();
    Map<ConfigFile, Box<TimeSeriesSetKey, Locations>[]> transformationParameterFileInputTimeSeriesKeys = new HashMap<>();
    Set<ModuleInstanceDescriptor> exportStateModuleInstanceDescriptors = new HashSet<>();

    // A missing workflow file is logged and the scan continues with all collections empty; that
    // empty result is cached like any other.
    ConfigFile workflowFile = config.getDefaultConfigFiles().getActiveWorkflowFiles().get(workflowDescriptor.getWorkflowFileName());
    if (workflowFile == null) {
      log.error("Config.Error. Workflow file %s not found", workflowDescriptor.getName());
    } else {
      // The root reference has no module instance descriptor, which parseWorkflowFile treats as a
      // workflow file; it starts with no ensemble selection and no loop locations.
      parseWorkflowFile(
          new Reference(workflowFile, null, workflowProperties, EnsembleSelection.NONE, Location.NONE),
          moduleInstanceDescriptors, moduleInstanceBoxes, regionConfig,
          workflowDescriptor, timeSeriesLocationsMap, attributeLocations,
          configFiles, ratingCurves, smallestTimeSteps, generalAdapterModelParameterFiles, exportStateModuleInstanceDescriptors, templateLocationLoopingMap,
          transformationParameterFileInputTimeSeriesKeys);
    }
    ModuleInstanceDescriptor[] moduleInstanceDescriptorArray = ModuleInstanceDescriptor.clasz.newArrayFrom(exportStateModuleInstanceDescriptors);

    // An unchanged HashMap iterates keySet and values in the same order, so index i of these two
    // arrays forms one key and its locations, which all query methods rely on.
    TimeSeriesSetKey[] timeSeriesSetKeys = TimeSeriesSetKey.clasz.newArrayFrom(timeSeriesLocationsMap.keySet());
    TimeSeriesLocations[] timeSeriesLocations = TimeSeriesLocations.clasz.newArrayFrom(timeSeriesLocationsMap.values());
    // Each TimeSeriesLocations is frozen once every config file has been added, before the result
    // is cached and shared.
    for (TimeSeriesLocations locations : timeSeriesLocations) {
      locations.freeze();
    }
    // Parameter files linked from exportParameterActivity elements are counted as module parameter
    // files as well; the set removes duplicates.
    configFiles.addAll(generalAdapterModelParameterFiles.values());
    ConfigFile[] moduleParameterFiles = ConfigFile.clasz.newArrayFrom(configFiles);

    // Each module parameter file is read again to list its parameter ids, giving an array parallel
    // to moduleParameterFiles.
    String[][] moduleParameterIds = Clasz.stringArrays.newArrayFromMapped(moduleParameterFiles,
        (mapper) -> parseModuleParameterFile(mapper, workflowDescriptor, regionConfig));

    Location[] locations = Location.clasz.newArrayFrom(attributeLocations);

    // Each requested module instance that the workflow tree never runs is logged as a topology
    // error; the scan still succeeds.
    if (!moduleInstanceDescriptors.isNone()) {
      Set<ModuleInstanceDescriptor> workflowDescriptors = new HashSet<>();
      for (Box<ModuleInstanceDescriptor, String> box : moduleInstanceBoxes) {
        workflowDescriptors.add(box.getObject0());
      }
      for (int i = 0, size = moduleInstanceDescriptors.size(); i < size; i++) {
        final ModuleInstanceDescriptor descriptor = moduleInstanceDescriptors.get(i);
        if (!workflowDescriptors.contains(descriptor)) {
          log.error("Config.Error: Topology. Module instance %s not part of workflow %s", descriptor.getId(), workflowDescriptor.getId());
        }
      }
    }

    // Empty maps are swapped for the shared immutable empty map; the result only reads these maps
    // afterwards.
    if (generalAdapterModelParameterFiles.isEmpty()) {
      generalAdapterModelParameterFiles = Collections.emptyMap();
    }
    if (transformationParameterFileInputTimeSeriesKeys.isEmpty()) {
      transformationParameterFileInputTimeSeriesKeys = Collections.emptyMap();
    }
    CompoundKey<Location, Qualifier>[] ratingCurvesArray = (CompoundKey<Location, Qualifier>[]) CompoundKey.clasz.newArrayFrom(ratingCurves);
    Box<ModuleInstanceDescriptor, String>[] workflowModuleInstanceDescriptors = Box.clasz.newArrayFrom(moduleInstanceBoxes);
    final ScanResult result = new ScanResult(
        stateSelectionConfiguredInGeneralAdapter,
        workflowModuleInstanceDescriptors,
        timeSeriesSetKeys,
        timeSeriesLocations,
        locations,
        smallestTimeSteps,
        moduleInstanceDescriptorArray,
        moduleParameterFiles,
        moduleParameterIds,
        generalAdapterModelParameterFiles,
        ratingCurvesArray,
        templateLocationLoopingMap,
        transformationParameterFileInputTimeSeriesKeys
    );
    // When cache returns a non-null result, that one is handed back instead of the one just built.
    final ScanResult cachedScanResult = persistentCache.cache(key, result, result.getMemorySize());
    if (cachedScanResult != null) {
      return cachedScanResult;
    }
    return result;
  }

  /**
   * Rejects descriptors that are merely equal to those of regionConfig: both checks compare
   * identity with !=, so a descriptor from another region config instance with the same id fails.
   * A NONE module instance list skips the per-instance check.
   */
  private static void validateRegionConfigInstance(RegionConfig regionConfig, WorkflowDescriptor workflowDescriptor,
                                                   ModuleInstanceDescriptors moduleInstanceDescriptors) {
    Arguments.require.notNull(regionConfig).notNull(workflowDescriptor).notNull(moduleInstanceDescriptors);
    if (regionConfig.getWorkflowDescriptors().get(workflowDescriptor.getId()) != workflowDescriptor) {
      throw new IllegalArgumentException("Specified workflow descriptor belongs to different region config instance");
    }
    if (moduleInstanceDescriptors.isNone()) {
      return;
    }
    for (int i = 0, size = moduleInstanceDescriptors.size(); i < size; i++) {
      final ModuleInstanceDescriptor descriptor = moduleInstanceDescriptors.get(i);
      if (regionConfig.getModuleInstanceDescriptors().get(descriptor.getId()) != descriptor) {
        throw new IllegalArgumentException("Specified workflow descriptor belongs to different region config instance");
      }
    }
  }

  /**
   * Reads one workflow file in two phases. First it streams the XML, turning each activity into a
   * child reference with the properties in force at that point. After the reader is closed it
   * records the module instances and recurses depth first: children without a descriptor are
   * nested workflows, the rest are module config files. A failure in one child is logged and the
   * remaining children are still scanned.
   */
  private void parseWorkflowFile(
      Reference reference,
      ModuleInstanceDescriptors moduleInstanceDescriptors,
      Set<Box<ModuleInstanceDescriptor, String>> moduleInstanceBoxes, RegionConfig regionConfig,
      WorkflowDescriptor workflowDescriptor,
      Map<TimeSeriesSetKey, TimeSeriesLocations> timeSeriesLocationsMap,
      Set<Location> attributeLocations, Set<ConfigFile> configFiles,
      Set<CompoundKey<Location, Qualifier>> ratingCurves,
      Map<ConfigFile, TimeStep> smallestTimeSteps,
      Map<ConfigFile, ConfigFile> generalAdapterModelParameterFiles,
      Set<ModuleInstanceDescriptor> exportStateModuleInstanceDescriptors,
      Map<ConfigFile, Locations> templateLocationLoopingMap,
      Map<ConfigFile, Box<TimeSeriesSetKey, Locations>[]> transformationParameterFileInputTimeSeriesKeys) throws Exception {
    List<Reference> childReferences = new ArrayList<>();
    Properties properties = reference.properties;
    // The file is read with the reference's properties; try-with-resources closes this reader
    // before any child file is opened.
    try (AutoCloseableXMLStreamReader reader = reference.configFile.createXmlStreamReader(regionConfig, workflowDescriptor, properties, Properties.NONE)) {
      int eventType;
      while ((eventType = reader.next()) != XMLStreamReader.END_DOCUMENT) {
        if (eventType != XMLStreamReader.START_ELEMENT) continue;
        // A properties element replaces the properties used for the activities that follow it in
        // this file; parseProperties merges in the outer ones.
        if (reader.getName().getLocalPart().equals("properties")) {
          properties = parseProperties(reader, properties);
        }
        if (reader.getName().getLocalPart().equals("activity")) {
          parseActivity(moduleInstanceDescriptors, reader, regionConfig,
              reference.ensembleSelection, properties, config.getDefaultConfigFiles(), childReferences::add);
        }
      }
    }

    // Only module activities are recorded; their ensemble id is null when the activity has no
    // ensemble selection.
    childReferences.forEach(childReference -> {
      if (childReference.moduleInstanceDescriptor == null) {
        return;
      }
      String ensembleId = childReference.ensembleSelection == EnsembleSelection.NONE ? null : childReference.ensembleSelection.getEnsembleId();
      moduleInstanceBoxes.add(new Box<>(childReference.moduleInstanceDescriptor, ensembleId));
    });

    for (Reference childReference : childReferences) {
      try {
        if (childReference.moduleInstanceDescriptor == null) {
          parseWorkflowFile(childReference, moduleInstanceDescriptors,
              moduleInstanceBoxes, regionConfig, workflowDescriptor, timeSeriesLocationsMap, attributeLocations, configFiles, ratingCurves,
              smallestTimeSteps, generalAdapterModelParameterFiles, exportStateModuleInstanceDescriptors, templateLocationLoopingMap,
              transformationParameterFileInputTimeSeriesKeys);
        } else {
          parseModuleConfigFile(childReference, timeSeriesLocationsMap, attributeLocations, configFiles,
              generalAdapterModelParameterFiles, exportStateModuleInstanceDescriptors, smallestTimeSteps, regionConfig, workflowDescriptor, ratingCurves, templateLocationLoopingMap,
              transformationParameterFileInputTimeSeriesKeys);
        }
      } catch (Exception e) {
        log.error("Config.Error: %s", e);
      }
    }
  }

  /**
   * Substitutes the first $name$ token in a module instance id with the matching property value.
   * Example: mi_$AREA$ with property AREA=north gives mi_north. Without a closing $ or a matching
   * key the id is returned unchanged; String.replace swaps every occurrence of that same token.
   */
  private static String replacePropertiesInModuleinstanceId(String moduleInstanceId, Properties activityProperties) {
    int startIndex = moduleInstanceId.indexOf("$");
    if (startIndex == -1) {
      return moduleInstanceId;
    }
    int endIndex = moduleInstanceId.indexOf("$", startIndex + 1);
    if (endIndex == -1) {
      return moduleInstanceId;
    }
    String toReplace = moduleInstanceId.substring(startIndex + 1, endIndex);
    for (int i = 0; i < activityProperties.size(); i++) {
      String key = activityProperties.getKey(i);
      if (key.equals(toReplace)) {
        final String property = activityProperties.getString(i);
        return moduleInstanceId.replace(moduleInstanceId.substring(startIndex, endIndex + 1), property);
      }
    }
    return moduleInstanceId;
  }

  /**
   * Reads one activity element whose children must appear in the order checked here, each optional
   * one being skipped by reading its text and moving on. It hands at most one child reference to
   * the consumer. An unknown target element throws, which aborts the root workflow's scan or, in a
   * nested file, is logged by parseWorkflowFile.
   */
  private void parseActivity(
      ModuleInstanceDescriptors moduleInstanceDescriptors,
      AutoCloseableXMLStreamReader reader,
      RegionConfig regionConfig,
      EnsembleSelection ensembleSelection,
      Properties properties,
      ActiveConfigFiles activeConfigFiles,
      nl.ixvodex.util.function.Consumer<Reference, Error> child) throws Exception {
    // Moves from the activity start tag to its first child.
    reader.nextTag();
    // Properties local to this activity override the file's properties for this activity only,
    // since the parameter is a local copy.
    if (reader.getName().getLocalPart().equals("properties")) {
      properties = parseProperties(reader, properties);
    }
    ModuleInstanceDescriptor moduleInstanceDescriptor;
    ConfigFile configFile;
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
      final String moduleInstanceId = replacePropertiesInModuleinstanceId(reader.getElementText(), properties);
      // The resolved id is made available to the module config file as the MODULE_INSTANCE_ID
      // property.
      properties = new Properties.Builder().addAll(properties).addString("MODULE_INSTANCE_ID", moduleInstanceId).build();
      moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors().get(moduleInstanceId);
      // An unknown module instance id is logged; its config file then resolves to null, so no
      // child reference is created.
      if (moduleInstanceDescriptor == null) {
        log.error("Config.Error. Module instance with id %s not found%n%s", moduleInstanceId, reader);
      }
      reader.nextTag();
      String configFileName;
      if (reader.getName().getLocalPart().equals("moduleConfigFileName")) {
        configFileName = reader.getElementText();
        reader.nextTag();
      } else {
        // Example: moduleInstanceId ImportRain with no moduleConfigFileName looks up the module
        // config file named ImportRain.
        configFileName = moduleInstanceId;
      }
      // The config file name defaults to the module instance id. An unknown or NONE descriptor gets
      // no config file.
      configFile = moduleInstanceDescriptor == null || moduleInstanceDescriptor.isNone() ? null : activeConfigFiles.getActiveModuleConfigFiles().get(configFileName);
      if (configFile == null && moduleInstanceDescriptor != null) {
        log.error("Config.Error. Module config file with name %s not found%n%s", configFileName, reader);
      }
    } else if (reader.getName().getLocalPart().equals("workflowId")) {
      final String workflowId = reader.getElementText();
      // A null descriptor marks the reference as a nested workflow for parseWorkflowFile.
      moduleInstanceDescriptor = null;
      configFile = activeConfigFiles.getActiveWorkflowFiles().get(workflowId);
      if (configFile == null) {
        log.error("Config.Error. Workflow config file with name %s not found%n%s", workflowId, reader);
      }
      reader.nextTag();
    } else if (reader.getName().getLocalPart().equals("predefinedActivity") ||
        reader.getName().getLocalPart().equals("defaultFlagSource")) {
      // Predefined activities and flag sources name no file, so configFile stays null and nothing
      // is scanned for them.
      reader.getElementText();
      moduleInstanceDescriptor = null;
      configFile = null;
      reader.nextTag();
    } else {
      throw new RuntimeException("Schema contains unexpected element " + reader.getName().getLocalPart());
    }
    if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "ensemble")) {
      // The enclosing ensemble selection serves as the default for values the activity's ensemble
      // element does not set.
      reader.nextTag();
      ensembleSelection = EnsembleSelection.parseEnsembleSelection(reader, ensembleSelection);
    }

    Locations loopLocations;
    if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "loopLocationSetId")) {
      String loopLocationSetId = reader.getElementText();
      LocationSet loopLocationSet = regionConfig.getLocationSets().get(loopLocationSetId);
      // An unknown location set becomes Location.NONE and is logged.
      loopLocations = ObjectUtils.defaultIfNull(loopLocationSet, Location.NONE);
      if (loopLocations.isNone()) {
        log.error("Config.Error: Unknown location set %s%n%s", loopLocationSetId, reader);
      }
      // The property value is the placeholder name itself; parseTimeSeriesSet,
      // getAttributeLocations and parseLocationModelLoop compare element text with that literal
      // name.
      properties = new Properties.Builder().addAll(properties).addString("LOOP_LOCATION_ID", "LOOP_LOCATION_ID").build();
      reader.nextTag();
    } else if (ensembleSelection.isRunInLoop()) {
      // The same self-mapping for ensemble member loops; parseTimeSeriesSet skips location ids
      // containing this placeholder when the selection runs in a loop.
      properties = new Properties.Builder().addAll(properties).addString("LOOP_ENSEMBLE_MEMBER_ID", "LOOP_ENSEMBLE_MEMBER_ID").build();
      loopLocations = Location.NONE;
    } else {
      loopLocations = Location.NONE;
    }

    if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "skipNonExistingLoopLocationSet")) {
      reader.getElementText();
      reader.nextTag();
    }

    // Nested workflows are always accepted; a module is accepted when no module instance
    // restriction was given (NONE) or when it is in the requested list.
    boolean acceptChild = moduleInstanceDescriptor == null || moduleInstanceDescriptors.isNone() || moduleInstanceDescriptors.contains(moduleInstanceDescriptor);
    if (configFile != null && acceptChild) {
      child.accept(new Reference(configFile, moduleInstanceDescriptor, properties, ensembleSelection, loopLocations));
    }
  }

  /**
   * Scans one module config file element by element, reacting to names by exact match or suffix so
   * that prefixed variants are handled too. It tracks variable ids to link output time series sets
   * to transformations that read them, records the smallest regular time step, and collects rating
   * curves and general adapter details. Any exception ends the scan of this file but keeps what
   * was collected so far.
   */
  private void parseModuleConfigFile(
      Reference reference,
      Map<TimeSeriesSetKey, TimeSeriesLocations> timeSeriesLocationsMap, Set<Location> attributeLocations,
      Set<ConfigFile> configFiles,
      Map<ConfigFile, ConfigFile> generalAdapterModelParameterFiles,
      Set<ModuleInstanceDescriptor> exportStateDescriptors,
      Map<ConfigFile, TimeStep> smallestTimeSteps, RegionConfig regionConfig, WorkflowDescriptor workflowDescriptor, Set<CompoundKey<Location, Qualifier>> ratingCurves,
      Map<ConfigFile, Locations> templateLocationLoopingMap,
      Map<ConfigFile, Box<TimeSeriesSetKey, Locations>[]> transformationParameterFileInputTimeSeriesKeys) {
    TimeStep smallestTimeStep = null;
    final RatingCurveScanner ratingCurveScanner = new RatingCurveScanner(ratingCurves);
    boolean inputVariable = false;
    String variableId = null;
    // Maps a variable id to the key and locations of the time series set that defines it, across
    // the whole file.
    Map<String, Box<TimeSeriesSetKey, Locations>> variableLocations = new HashMap<>(20);
    List<String> moduleInputVariableOrder = new ArrayList<>(5);
    // Collects ids of location sets that were referenced but not found, reported after the scan.
    final ArrayBuilder<String> locationSetIds = Clasz.strings.newArrayBuilder();
    boolean ignoreNonExistingLoopLocations = false;
    try (AutoCloseableXMLStreamReader reader = reference.configFile.createXmlStreamReader(regionConfig, workflowDescriptor,
        reference.properties, Properties.NONE)) {
      int eventType;
      while ((eventType = reader.next()) != XMLStreamReader.END_DOCUMENT) {
        if (eventType != XMLStreamReader.START_ELEMENT) continue;
        if (reader.getName().getLocalPart().equals("transformation")) {
          // Each transformation starts a fresh input-variable order, while variableLocations keeps
          // entries from earlier transformations so their outputs can be inputs later.
          moduleInputVariableOrder = new ArrayList<>(5);
        }
        if (reader.getName().getLocalPart().equals("inputVariable")) {
          inputVariable = false;
        }
        // Any element whose name ends in inputVariable marks the following variableId elements as
        // inputs of the current transformation.
        if (reader.getName().getLocalPart().endsWith("inputVariable")) {
          inputVariable = true;
        }
        if (reader.getName().getLocalPart().equals("ignoreNonExistingLocationSets")) {
          // The |= means one true value anywhere in the file suppresses the missing-location-set
          // report for the whole file, because that report runs after the loop.
          ignoreNonExistingLoopLocations |= Boolean.parseBoolean(reader.getElementText());
        }
        if (reader.getName().getLocalPart().endsWith("variableId")) {
          variableId = reader.getElementText();
          // The rating curve scanner is told the variable id so that locations it receives next
          // belong to this variable.
          ratingCurveScanner.setVariableId(variableId);
          if (inputVariable) {
            moduleInputVariableOrder.add(variableId);
          }
        }
        // The suffix matches timeSeriesSet as well as longer names ending in TimeSeriesSet.
        if (reader.getName().getLocalPart().endsWith("imeSeriesSet")) {
          final ParseTimeSeriesSetResult parseTimeSeriesSetResult = parseTimeSeriesSet(
              reference, ratingCurveScanner, timeSeriesLocationsMap, regionConfig, reader, workflowDescriptor, locationSetIds
          );
          if (parseTimeSeriesSetResult != null) {
            // Irregular steps are ignored and the smallest maximum step length wins. Example: sets
            // with 1-hour and 15-minute steps leave the 15-minute step as smallest.
            if (parseTimeSeriesSetResult.timeStep != IrregularTimeStep.INSTANCE
                && (smallestTimeStep == null || parseTimeSeriesSetResult.timeStep.getMaximumStepMillis() < smallestTimeStep.getMaximumStepMillis())) {
              smallestTimeStep = parseTimeSeriesSetResult.timeStep;
            }
            // Only output sets are recorded per variable id; a later set with the same id replaces
            // the earlier entry.
            if (!inputVariable && variableId != null && parseTimeSeriesSetResult.timeSeriesSetKey != null) {
              variableLocations.put(variableId, new Box<>(parseTimeSeriesSetResult.timeSeriesSetKey, parseTimeSeriesSetResult.locations));
            }
          }
        }
        if (reader.getName().getLocalPart().endsWith("exportParameterActivity")) {
          final ConfigFile modelParameterFile = parseGeneralAdapterExportParameterActivity(
              reader, reference.configFile, templateLocationLoopingMap, attributeLocations, regionConfig, reference.loopLocations, locationSetIds);
          if (modelParameterFile != null) {
            // One parameter file is kept per config file; a later exportParameterActivity
            // overwrites an earlier one.
            generalAdapterModelParameterFiles.put(reference.configFile, modelParameterFile);
          }
        }
        if (reader.getName().getLocalPart().endsWith("exportStateActivity")) {
          final ModuleInstanceDescriptor descriptor = parseGeneralAdapterExportStateActivity(reader, regionConfig.getModuleInstanceDescriptors());
          if (descriptor != null) {
            exportStateDescriptors.add(descriptor);
          }
        }

        if (TextUtils.equals(reader.getName().getLocalPart(), "stateSelection")) {
          // Sets the shared scan flag; getScanResult copies it into the result once parsing ends.
          stateSelectionConfiguredInGeneralAdapter = true;
        }
        if (TextUtils.equals(reader.getName().getLocalPart(), "exportCustomFormatRunFileActivity")) {
          parseGeneralAdapterExportCustomRunFileActivity(reader, regionConfig, attributeLocations);
        }
        // A moduleParameterFile element ties the current transformation's input variables to that
        // parameter file, in input order. Example: inputs Q and H where only Q has a recorded
        // output set give boxes [Q's box, null].
        if (reader.getName().getLocalPart().endsWith("moduleParameterFile")) {
          String parameterFileId = reader.getElementText();
          ConfigFile parameterFile = config.getDefaultConfigFiles().getActiveModuleParFiles().get(parameterFileId);
          if (parameterFile != null) {
            configFiles.add(parameterFile);
            Box<TimeSeriesSetKey, Locations>[] boxes = new Box[moduleInputVariableOrder.size()];
            // A transformation without input variables records no boxes, but the parameter file is
            // still listed.
            if (boxes.length > 0) {
              for (int i = 0; i < moduleInputVariableOrder.size(); i++) {
                boxes[i] = variableLocations.get(moduleInputVariableOrder.get(i));
              }
              transformationParameterFileInputTimeSeriesKeys.put(parameterFile, boxes);
            }
          }
        }
        if (reader.getName().getLocalPart().endsWith("ratingCurve")) {
          parseRatingCurveTransformation(ratingCurveScanner, reader, regionConfig, reference.configFile.getName());
        }
      }
    } catch (Exception e) {
      // The exception is logged and the file's partial results are kept; the steps below still
      // run.
      log.error("Error has occurred while parsing module config file %s \n %s", reference.configFile.getName(), e);
    }

    // Missing location sets are reported once per reference, after the whole file has been read.
    if (!ignoreNonExistingLoopLocations) {
      ObjectArrayUtils.forEach(locationSetIds.build(), locationSetId -> {
        log.error("Config.Error:Location set with id %s does not exist but is defined in file %s", locationSetId, reference.configFile);
      });
    }
    // Called after the loop, also when parsing ended early, so the scanner can complete its last
    // scan.
    ratingCurveScanner.finalizeLastScan();

    // Stores null when the file had no regular time step.
    smallestTimeSteps.put(reference.configFile, smallestTimeStep);
  }

  /**
   * Reads the first child of a rating curve element: discharge or stage switches the scanner into
   * collecting locations from the following time series sets, while locationId with an optional
   * qualifierId adds an overruling curve. An unknown location id is logged.
   */
  private static void parseRatingCurveTransformation(
      RatingCurveScanner ratingCurveScanner,
      XMLStreamReader reader,
      RegionConfig regionConfig,
      String configFileName) throws XMLStreamException {

    reader.nextTag();
    reader.require(XMLStreamReader.START_ELEMENT, null, null);
    String localName = reader.getLocalName();
    if (TextUtils.equals("discharge", localName) || TextUtils.equals("stage", localName)) {
      ratingCurveScanner.setScanningForRatingCurves(true);
    } else if (TextUtils.equals("locationId", localName)) {
      String locationId = reader.getElementText();
      reader.nextTag();
      String nextLocalName = reader.getLocalName();
      final Location location = regionConfig.getLocations().get(locationId);
      if (location == null) {
        log.error("Config.Error: non existing rating curve location id %s configured in config file %s", locationId, configFileName);
      }
      if (TextUtils.equals("qualifierId", nextLocalName)) {
        final String qualifierId = reader.getElementText();
        final Qualifier qualifier = regionConfig.getQualifiers().get(qualifierId);
        ratingCurveScanner.addOverrulingRatingCurve(location, qualifier);
      } else {
        ratingCurveScanner.addOverrulingRatingCurve(location, Qualifier.NONE);
      }
    }
  }

  /**
   * Reads one time series set element child by child in schema order, using require to enforce the
   * mandatory ones. Recoverable configuration errors are logged and give null; an invalid value
   * type, time series type or time step throws. Modifiable sets are stored with their locations in
   * timeSeriesLocationsMap, while input sets produce a key returned to the caller.
   */
  private static ParseTimeSeriesSetResult parseTimeSeriesSet(
      Reference reference,
      RatingCurveScanner ratingCurveScanner,
      Map<TimeSeriesSetKey, TimeSeriesLocations> timeSeriesLocationsMap,
      RegionConfig regionConfig,
      AutoCloseableXMLStreamReader reader,
      WorkflowDescriptor workflowDescriptor,
      ArrayBuilder<String> locationSetIds
  ) throws Exception {

    RegionParameters regionParameters = regionConfig.getParameters();
    RegionLocations regionLocations = regionConfig.getLocations();
    LocationSets regionLocationSets = regionConfig.getLocationSets();
    RegionQualifiers regionQualifiers = regionConfig.getQualifiers();
    regionConfig.getModuleInstanceDescriptors();

    reader.nextTag();
    reader.require(XMLStreamReader.START_ELEMENT, null, null);

    if (TextUtils.equals(reader.getLocalName(), "description")) {
      reader.getElementText();
      reader.nextTag();
    }
    // Decides which module instances the set belongs to, either as a module that writes it or one
    // that reads it.
    final ParseModuleInstanceResult parseModuleInstanceResult = parseTimeSeriesSetModuleInstanceChoice(reference, regionConfig, reader);

    reader.require(XMLStreamReader.START_ELEMENT, null, "valueType");
    String valueTypeId = reader.getElementText();
    reader.nextTag();
    TimeSeriesValueType valueType = TimeSeriesValueType.get(valueTypeId);
    // An unregistered spectrum value type is treated as scalar and then needs domain parameters,
    // checked below.
    if (valueType == null && TextUtils.equals(valueTypeId, "spectrum")) {
      valueType = TimeSeriesValueType.SCALAR;
    }
    if (valueType == null) {
      throw reader.configError("Invalid value type %s", valueTypeId);
    }

    reader.require(XMLStreamReader.START_ELEMENT, null, "parameterId");
    String parameterId = reader.getElementText();
    reader.nextTag();
    Parameter parameter = regionParameters.get(parameterId);
    if (parameter == null) {
      log.error("Config.Error: Parameter with id %s does not exist%n%s", parameterId, reader);
      return null;
    }

    reader.require(XMLStreamReader.START_ELEMENT, null, null);
    Parameter[] domainParameterArray = Parameter.clasz.emptyArray();
    // Each domainParameterId grows the array by one; unknown ids are logged and left out.
    while (TextUtils.equals(reader.getLocalName(), "domainParameterId")) {
      String domainParameterId = reader.getElementText();
      reader.nextTag();
      Parameter domainParameter = regionParameters.get(domainParameterId);
      if (domainParameter == null) {
        log.error("Config.Error: Domain parameter with id %s does not exist%n%s", domainParameterId, reader);
      } else {
        domainParameterArray = Parameter.clasz.resizeArray(domainParameterArray, domainParameterArray.length + 1);
        domainParameterArray[domainParameterArray.length - 1] = domainParameter;
      }
    }
    Parameters domainParameters = ParameterUtils.asList(domainParameterArray);
    // A spectrum set without domain parameters falls back to the region's default spectrum domain
    // parameter; the set is dropped when none is configured.
    if (TextUtils.equals(valueTypeId, "spectrum") && domainParameters.isEmpty()) {
      domainParameters = regionConfig.getParameters().getDefaultSpectrumDomainParameter();
      if (domainParameters.isEmpty()) {
        log.error("Config.Error: Domain parameter not configured%n%s", reader);
        return null;
      }
    }

    reader.require(XMLStreamReader.START_ELEMENT, null, null);
    Qualifier[] qualifierArray = Qualifier.clasz.emptyArray();
    while (TextUtils.equals(reader.getLocalName(), "qualifierId")) {
      String qualifierId = reader.getElementText();
      reader.nextTag();
      // Empty qualifier ids are ignored.
      if (qualifierId.isEmpty()) {
        continue;
      }
      Qualifier qualifier = regionQualifiers.get(qualifierId);
      if (qualifier == null) {
        // When undefined qualifiers may be referenced, an unknown id becomes a temporary
        // qualifier; an id the builder rejects is logged and skipped.
        if (regionQualifiers.isReferencingUndefinedAllowed()) {
          try {
            qualifier = regionQualifiers.createTemporaryQualifierBuilder().setId(qualifierId).build();
          } catch (IllegalArgumentException e) {
            log.error("Config.Error: Invalid qualifier id %s in time series set%n%s", qualifierId, reader);
            continue;
          }
        } else {
          log.error("Config.Error: Qualifier with id %s does not exist%n%s", qualifierId, reader);
          continue;
        }
      }
      qualifierArray = Qualifier.clasz.resizeArray(qualifierArray, qualifierArray.length + 1);
      qualifierArray[qualifierArray.length - 1] = qualifier;
    }

    QualifierSet qualifiers;
    try {
      // getQualifierSet throws IllegalArgumentException for an invalid combination; the catch
      // tries to name the cause and drops the set in every case.
      qualifiers = regionConfig.getQualifiers().getQualifierSet(qualifierArray);
    } catch (IllegalArgumentException e) {
      final String[] qualifierIds = Qualifier.getIds(qualifierArray);
      // Sorting puts equal ids next to each other for the duplicate check. Example: b, a, a sorts
      // to a, a, b and is reported as duplicate qualifiers.
      Arrays.sort(qualifierIds);
      if (ObjectArrayUtils.containsDuplicates(qualifierIds)) {
        log.error("Config.Error:Duplicate qualifiers in time series set %s%n%s", TextUtils.join(qualifierArray, ','), reader);
        return null;
      } else if (QualifierSetId.getUtfLength(qualifierIds) > 64) {
        log.error("Config.Error:Concatenated qualifier ids contain too many characters (max=64) %s%n%s", TextUtils.join(qualifierArray, '*'), reader);
        return null;
      }
      log.error(e);
      return null;
    }

    reader.require(XMLStreamReader.START_ELEMENT, null, null);
    // Gathers explicit location ids, loop locations and members of loop-substituted location sets.
    final List<Location> locationFullSpecificationRelationLocations = new ArrayList<>();
    locationFullSpecificationRelationLocations.clear();

    LocationRelation locationRelation;
    if (TextUtils.equals(reader.getLocalName(), "locationRelationId")) {
      String locationRelationId = reader.getElementText();
      reader.nextTag();
      locationRelation = regionConfig.getLocations().getRelations().get(locationRelationId);
      // An unknown relation is logged and the set is treated as having no relation.
      if (locationRelation == null) {
        log.error("Config.Error:LocationRelation with id %s does not exist%n%s", locationRelationId, reader);
        locationRelation = LocationRelation.NONE;
      }
    } else {
      locationRelation = LocationRelation.NONE;
    }

    while (TextUtils.equals(reader.getLocalName(), "locationId")) {
      // After getElementText the reader sits on the locationId end tag, whose local name is still
      // locationId, so this branch moves past it; the empty-id continue below relies on the same
      // step.
      if (!reader.isStartElement()) {
        reader.nextTag();
        continue;
      }
      final String locationId = reader.getElementText();
      if (locationId.isEmpty()) {
        continue;
      }
      reader.nextTag();

      // The placeholder expands to all loop locations of the activity. Without loop locations it
      // is looked up as an ordinary id below.
      if (TextUtils.equals(locationId, "LOOP_LOCATION_ID") && !reference.loopLocations.isNone()) {
        reference.loopLocations.addTo(locationFullSpecificationRelationLocations, Constraint.ALWAYS_VALID_CONSTRAINT.cast());
        continue;
      }

      // Location ids built from the ensemble member placeholder cannot be resolved while scanning,
      // so they are skipped.
      if (TextUtils.contains(locationId, "LOOP_ENSEMBLE_MEMBER_ID") && reference.ensembleSelection.isRunInLoop()) {
        continue;
      }

      final Location location = regionLocations.get(locationId);
      if (location == null) {
        log.error("Config.Error:Location with id %s does not exist%n%s", locationId, reader);
        continue;
      }
      locationFullSpecificationRelationLocations.add(location);
    }

    reader.require(XMLStreamReader.START_ELEMENT, null, null);
    LocationSet locationSet = null;
    if (TextUtils.equals(reader.getLocalName(), "locationSetId")) {
      String locationSetId = reader.getElementText();
      reader.nextTag();
      // A location set id containing the placeholder is expanded once per loop location by
      // addLocationsFromLocationLoop.
      if (locationSetId.contains("LOOP_LOCATION_ID")) {
        addLocationsFromLocationLoop(reference.loopLocations, regionLocationSets, locationFullSpecificationRelationLocations, locationSetId);
      } else {
        LocationSet set = regionLocationSets.get(locationSetId);
        if (set == null) {
          // A missing set is recorded for the deferred report and the whole time series set is
          // dropped.
          locationSetIds.add(locationSetId);
          return null;
        }
        locationSet = set;
      }
    }

    // While a rating curve transformation is being scanned, the set's locations are handed to the
    // rating curve scanner; a location set takes precedence over explicit ids.
    if (ratingCurveScanner.isScanning()) {
      if (locationSet != null) {
        ratingCurveScanner.addLocations(locationSet.getSorted());
      } else if (!locationFullSpecificationRelationLocations.isEmpty()) {
        ratingCurveScanner.addLocations(LocationUtils.asList(locationFullSpecificationRelationLocations));
      }
    }

    reader.require(XMLStreamReader.START_ELEMENT, null, "timeSeriesType");
    String timeSeriesTypeId = reader.getElementText();
    reader.nextTag();

    TimeSeriesType timeSeriesType = TimeSeriesType.get(timeSeriesTypeId);
    if (timeSeriesType == null) {
      throw reader.configError("Invalid timeSeriesType %s", timeSeriesTypeId);
    }

    TimeStep timeStep;
    reader.require(XMLStreamReader.START_ELEMENT, null, "timeStep");
    try {
      // Time steps are resolved against the region's named time steps in the workflow's time zone.
      timeStep = TimeStepParser.parse(reader, regionConfig.getTimeSteps(), workflowDescriptor.getTimeZone());
      reader.nextTag();
      reader.nextTag();
    } catch (ParseException e) {
      // A parse error is rethrown as XMLStreamException; any other failure becomes a configuration
      // error naming the time step.
      throw new XMLStreamException(e.getMessage(), e);
    } catch (Exception e) {
      throw reader.configError("Invalid time step %s", e);
    }

    if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "relativeViewPeriod")) {
      reader.getElementText();
      reader.nextTag();
    }

    RelativePeriod aggregationPeriod;
    if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "aggregationPeriod")) {
      // The period is read from the start tag by RelativePeriodParser; getElementText then
      // consumes the element.
      aggregationPeriod = RelativePeriodParser.parse(reader);
      reader.getElementText();
      reader.nextTag();
    } else {
      aggregationPeriod = RelativePeriod.NEVER;
    }
    TimeSpan cycle;
    if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "cycle")) {
      cycle = TimeSpanParser.parse(reader);
      reader.getElementText();
      reader.nextTag();
    } else {
      cycle = TimeSpan.NONE;
    }

    if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "externalForecastMaxAge")) {
      reader.getElementText();
      reader.nextTag();
    }
    if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "externalForecastTimeCardinalTimeStep")) {
      reader.getElementText();
      reader.nextTag();
    }
    if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "readWriteMode")) {
      reader.getElementText();
      reader.nextTag();
    }
    int synchLevel = 0;
    if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "synchLevel")) {
      // Non-numeric text throws NumberFormatException, which ends the scan of the whole module
      // config file in parseModuleConfigFile.
      synchLevel = Integer.parseInt(reader.getElementText());
      reader.nextTag();
    }
    if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "expiryTime")) {
      reader.getElementText();
      reader.nextTag();
    }
    if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "delay")) {
      reader.getElementText();
      reader.nextTag();
    }
    if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "multiplier")) {
      reader.getElementText();
      reader.nextTag();
    }
    if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "divider")) {
      reader.getElementText();
      reader.nextTag();
    }
    if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "incrementer")) {
      reader.getElementText();
      reader.nextTag();
    }

    // Values the set's own ensemble element does not give are taken from the activity's ensemble
    // selection.
    EnsembleSelection ensembleSelection = EnsembleSelection.parseEnsembleSelection(reader, reference.ensembleSelection);

    // A set without any locations is dropped here, after all its elements were consumed, so its
    // time step is not counted either.
    if (locationFullSpecificationRelationLocations.isEmpty() && locationSet == null) {
      return null;
    }

    String ensembleId = ensembleSelection.getEnsembleId();
    if (ensembleId == null) {
      ensembleId = "main";
    }
    // A named location set wins; explicit location ids given alongside it are not used.
    Locations locations = locationSet != null ? locationSet : LocationUtils.asList(locationFullSpecificationRelationLocations);

    if (parseModuleInstanceResult.descriptorsForModifiableTimeSeries != null) {
      final TimeSeriesSetKey timeSeriesSetKey = new TimeSeriesSetKey(
          parseModuleInstanceResult.descriptorsForModifiableTimeSeries,
          valueType,
          parameter, domainParameters,
          qualifiers, locationRelation, timeSeriesType, timeStep,
          aggregationPeriod, cycle, ensembleId, synchLevel
      );
      // The same key from several config files accumulates one TimeSeriesLocations holding each
      // file's locations.
      timeSeriesLocationsMap.computeIfAbsent(timeSeriesSetKey, key -> new TimeSeriesLocations())
          .add(locations, reference.configFile);
    }

    if (parseModuleInstanceResult.descriptorsForInputTimeSeries == null) {
      // Without reading module instances no key is returned, but the time step still counts for
      // the smallest-step search.
      return new ParseTimeSeriesSetResult(timeStep, null, Location.NONE);
    } else {
      final TimeSeriesSetKey timeSeriesSetKey = new TimeSeriesSetKey(
          parseModuleInstanceResult.descriptorsForInputTimeSeries,
          valueType,
          parameter, domainParameters,
          qualifiers, locationRelation, timeSeriesType, timeStep,
          aggregationPeriod, cycle, ensembleId, synchLevel
      );

      return new ParseTimeSeriesSetResult(timeStep, timeSeriesSetKey, locations);
    }

  }

  /**
   * Substitutes each loop location id into the set id and adds the members of every set that
   * exists. Example: set_LOOP_LOCATION_ID with loop locations A and B reads set_A and set_B.
   * Missing sets are skipped without being reported, and members found twice are added twice.
   */
  private static void addLocationsFromLocationLoop(Locations loopLocations, LocationSets regionLocationSets, List<Location> locationFullSpecificationRelationLocations, String locationSetId) {
    for (int i = 0; i < loopLocations.size(); i++) {
      String referencedLocationSetId = locationSetId.replace("LOOP_LOCATION_ID", loopLocations.get(i).getId());
      LocationSet set = regionLocationSets.get(referencedLocationSetId);
      if (set == null) {
        continue;
      }
      for (int j = 0; j < set.size(); j++) {
        locationFullSpecificationRelationLocations.add(set.get(j));
      }
    }
  }

  /**
   * Resolves the module instance part of a time series set. A module instance set makes every
   * member a reader, and the current module the writer only when it is in the set. One
   * moduleInstanceId serves as both writer and reader, even when it is not the current module.
   * Several ids resolve to the current module for both only when one of them names it; otherwise,
   * and for unknown ids or sets, both are null.
   */
  private static ParseModuleInstanceResult parseTimeSeriesSetModuleInstanceChoice(
      Reference reference,
      RegionConfig regionConfig,
      XMLStreamReader reader
  ) throws XMLStreamException {
    reader.require(XMLStreamReader.START_ELEMENT, null, null);
    if (TextUtils.equals(reader.getLocalName(), "moduleInstanceSetId")) {
      String moduleInstanceSetId = reader.getElementText();
      reader.nextTag();
      ModuleInstanceSet moduleInstanceSet = regionConfig.getModuleInstanceSets().get(moduleInstanceSetId);
      if (moduleInstanceSet == null) {
        log.error("Config.Error: Module instance set with id %s does not exist%n%s", moduleInstanceSetId, reader);
        return new ParseModuleInstanceResult(null, null);
      }
      ModuleInstanceDescriptor descriptor = moduleInstanceSet.contains(reference.moduleInstanceDescriptor) ? reference.moduleInstanceDescriptor : null;
      ArrayList<ModuleInstanceDescriptor> descriptorArray = new ArrayList<>(moduleInstanceSet.size());
      moduleInstanceSet.forEach(descriptorArray::add);
      final ModuleInstanceDescriptors timeSeriesDescriptors = ModuleInstanceUtils.asList(descriptorArray);
      return new ParseModuleInstanceResult(descriptor, timeSeriesDescriptors);
    } else {
      ModuleInstanceDescriptor descriptor = parseTimeSeriesModuleInstance(reader, regionConfig.getModuleInstanceDescriptors());
      if (descriptor == null) {
        return new ParseModuleInstanceResult(null, null);
      }
      if (!TextUtils.equals(reader.getLocalName(), "moduleInstanceId")) {
        return new ParseModuleInstanceResult(descriptor, descriptor);
      }
      // The first id was already read above, so it is checked before the loop reads the rest.
      boolean accepted = descriptor == reference.moduleInstanceDescriptor;
      do {
        final ModuleInstanceDescriptor fromTs = parseTimeSeriesModuleInstance(reader, regionConfig.getModuleInstanceDescriptors());
        if (fromTs == reference.moduleInstanceDescriptor) {
          accepted = true;
        }
      }
      while (TextUtils.equals(reader.getLocalName(), "moduleInstanceId"));
      if (!accepted) {
        return new ParseModuleInstanceResult(null, null);
      }
      return new ParseModuleInstanceResult(reference.moduleInstanceDescriptor, reference.moduleInstanceDescriptor);
    }
  }

  /**
   * Reads a required moduleInstanceId element and advances to the next tag; an unknown id is
   * logged and gives null.
   */
  private static ModuleInstanceDescriptor parseTimeSeriesModuleInstance(
      XMLStreamReader reader,
      RegionModuleInstanceDescriptors regionModuleInstanceDescriptors)
      throws XMLStreamException {

    reader.require(XMLStreamReader.START_ELEMENT, null, "moduleInstanceId");
    String instanceId = reader.getElementText();
    reader.nextTag();
    ModuleInstanceDescriptor moduleInstanceDescriptor = regionModuleInstanceDescriptors.get(instanceId);
    if (moduleInstanceDescriptor != null) return moduleInstanceDescriptor;
    log.error("Config.Error: Module instance with id %s does not exist%n%s", instanceId, reader);
    return null;
  }

  /**
   * Parses a properties element. Properties of the enclosing scope are added when their key is not defined here.
   */
  private static Properties parseProperties(AutoCloseableXMLStreamReader reader, Properties properties)
      throws Exception {
    Properties.Builder builder = new Properties.Builder();
    reader.require(XMLStreamReader.START_ELEMENT, null, "properties");
    // Steps past the properties start tag and an optional description.
    reader.nextTag();
    if (reader.getEventType() == XMLStreamReader.START_ELEMENT && TextUtils.equals(reader.getLocalName(), "description")) {
      reader.getElementText();
      reader.nextTag();
    }
    builder.clear();
    // Reads property elements until the closing properties tag; the element name is the type and
    // the attributes hold key, value and, for dates, date and time.
    while (!TextUtils.equals(reader.getLocalName(), "properties")) {
      if (reader.getEventType() != XMLStreamReader.START_ELEMENT) {
        reader.nextTag();
      } else if (TextUtils.equals(reader.getLocalName(), "description")) {
        reader.getElementText();
        reader.nextTag();
      } else {
        String key = null;
        String value = null;
        String date = null;
        String time = null;
        for (int i = 0, n = reader.getAttributeCount(); i < n; i++) {
          String name = reader.getAttributeLocalName(i);
          String val = reader.getAttributeValue(i);
          switch (name) {
            case "key":
              key = val;
              break;
            case "value":
              value = val;
              break;
            case "date":
              date = val;
              break;
            case "time":
              time = val;
              break;
            default:
              log.error("unknown attribute %s%n%s", name, reader);
          }
        }
        try {
          addProperty(builder, reader.getLocalName(), key, value, date, time, reader);
        } catch (DuplicateException e) {
          // A duplicate key is logged and the loop continues with the next property.
          log.error("Config.Error: Duplicate property key %s%n%s", key, reader);
        }
        // Property elements carry no content, so this moves to the property's end tag, which the
        // non-start branch above then steps past.
        reader.nextTag();
      }
    }

    builder.addWhenKeyNotExists(properties);
    // Leaves the reader after the properties end tag, so the caller sees the next sibling element.
    reader.nextTag();
    return builder.build();
  }

  /**
   * Adds one typed property, the type being the element name. Example: an int element with key n
   * and value 3 adds int property n = 3. A dateTime is parsed as yyyy-MM-dd plus HH:mm:ss in GMT.
   * An unknown type or bad date throws a configuration error, which parseProperties does not
   * catch.
   */
  private static void addProperty(Properties.Builder builder, String type, String key, String value, String date, String time, AutoCloseableXMLStreamReader reader) throws Exception {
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
          FastDateFormat format = FastDateFormat.getInstance("yyyy-MM-dd", "HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
          builder.addDateTime(key, format.parseToMillis(date, time));
        } catch (ParseException e) {
          throw reader.configError("Invalid dateTime %s %s", date, time);
        }
        break;
      default:
        throw reader.configError("Invalid property type %s", type);
    }
  }

  /**
   * Skips an optional description and returns the descriptor named by the required
   * moduleInstanceId, or null for an unknown id without logging.
   */
  private static ModuleInstanceDescriptor parseGeneralAdapterExportStateActivity(
      XMLStreamReader reader,
      RegionModuleInstanceDescriptors moduleInstanceDescriptors) throws XMLStreamException {

    reader.nextTag();
    reader.require(XMLStreamReader.START_ELEMENT, null, null);

    if (TextUtils.equals(reader.getLocalName(), "description")) {
      reader.getElementText();
      reader.nextTag();
    }

    reader.require(XMLStreamReader.START_ELEMENT, null, "moduleInstanceId");
    String moduleInstanceId = reader.getElementText();
    reader.nextTag();
    ModuleInstanceDescriptor descriptor = moduleInstanceDescriptors.get(moduleInstanceId);
    return descriptor;
  }

  /**
   * Steps through a custom run file activity in schema order; only an optional locationId is kept,
   * as an attribute location, the template, export file and formatting elements being skipped.
   */
  private static void parseGeneralAdapterExportCustomRunFileActivity(
      XMLStreamReader reader,
      RegionConfig regionConfig,
      Set<Location> attributeLocations) throws XMLStreamException {
    reader.nextTag();
    reader.require(XMLStreamReader.START_ELEMENT, null, null);

    if (TextUtils.equals(reader.getLocalName(), "description")) {
      reader.getElementText();
      reader.nextTag();
    }

    reader.require(XMLStreamReader.START_ELEMENT, null, "templateFile");
    reader.getElementText();
    reader.nextTag();

    reader.require(XMLStreamReader.START_ELEMENT, null, "exportFile");
    reader.getElementText();
    reader.nextTag();

    if (TextUtils.equals(reader.getLocalName(), "locationId")) {
      getAttributeLocations(reader, regionConfig, attributeLocations);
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
   * Adds the location named by the current element to attributeLocations; an unknown id is logged.
   * The loop placeholder returns before the reader advances.
   */
  private static void getAttributeLocations(XMLStreamReader reader, RegionConfig regionConfig, Set<Location> attributeLocations) throws XMLStreamException {
    String locationId = reader.getElementText();
    if (locationId.equals("LOOP_LOCATION_ID")) {
      // loop location placeholder, not a configured location
      return;
    }
    Location location = regionConfig.getLocations().get(locationId);
    if (location != null) {
      attributeLocations.add(location);
    } else {
      log.error("Config.Error. Location with id %s not found for parameter model loop%n%s", locationId, reader);
    }
    reader.nextTag();
  }

  /**
   * Reads an exportParameterActivity and returns the module parameter file it names, falling back
   * to the config file's own name when no moduleInstanceId is given. Template looping locations
   * are added to attributeLocations and merged into the map entry of that parameter file.
   */
  private ConfigFile parseGeneralAdapterExportParameterActivity(
      XMLStreamReader reader,
      ConfigFile configFile,
      Map<ConfigFile, Locations> templateLocationLoopingMap,
      Set<Location> attributeLocations,
      RegionConfig regionConfig,
      Locations loopLocations,
      ArrayBuilder<String> locationSetIds) throws XMLStreamException {

    reader.nextTag();
    reader.require(XMLStreamReader.START_ELEMENT, null, null);

    if (TextUtils.equals(reader.getLocalName(), "description")) {
      reader.getElementText();
      reader.nextTag();
    }

    if (TextUtils.equals(reader.getLocalName(), "fileName")) {
      reader.getElementText();
      reader.nextTag();
    }

    String loopTag = "templateLocationLooping";

    final ArrayList<Location> locationsFromModelLoop = new ArrayList<>();
    // Only the templateLocationLooping element is parsed; it is identified by exact name.
    if (TextUtils.equals(loopTag, reader.getLocalName())) {
      parseLocationModelLoop(reader, attributeLocations, locationsFromModelLoop, regionConfig, loopLocations, locationSetIds);
      // parseLocationModelLoop stops on the looping end tag; these calls, together with the check
      // below, move to the next start element.
      reader.next();  // past the end of templateLocationLooping
      reader.next();
    }
    if (reader.getEventType() != XMLStreamReader.START_ELEMENT) {
      reader.next();
    }
    String moduleInstanceId;
    if (TextUtils.equals(reader.getLocalName(), "moduleInstanceId")) {
      moduleInstanceId = reader.getElementText();
      reader.nextTag();
    } else {
      moduleInstanceId = configFile.getName();
    }
    ConfigFile modelParameterFile = config.getDefaultConfigFiles().getActiveModuleParFiles().get(moduleInstanceId);
    if (!locationsFromModelLoop.isEmpty()) {
      // A missing parameter file is reported only when looping locations were configured; without
      // them null is returned silently.
      if (modelParameterFile == null) {
        log.error("Config.Error: Module parameter file:%s not found. Please correct your template looping config in file:%s", moduleInstanceId, configFile.getOriginalFileName());
      } else {
        // Looping locations from earlier activities for the same parameter file are appended after
        // the new ones. Example: existing A and new B give the list B, A.
        if (templateLocationLoopingMap.containsKey(modelParameterFile)) {
          Locations locations = templateLocationLoopingMap.get(modelParameterFile);
          for (int i = 0; i < locations.size(); i++) {
            locationsFromModelLoop.add(locations.get(i));
          }
        }
        templateLocationLoopingMap.put(modelParameterFile, LocationUtils.asList(locationsFromModelLoop));
      }
    }
    return modelParameterFile;
  }

  /**
   * Walks the template looping element until its end tag. The loop placeholder adds the activity's
   * loop locations directly to attributeLocations; other location ids and the members of named
   * location sets go to locationsFromModelLoop, which is also copied into attributeLocations at
   * the end. Missing location sets are recorded for the deferred report.
   */
  private static void parseLocationModelLoop(XMLStreamReader reader, Set<Location> attributeLocations, ArrayList<Location> locationsFromModelLoop, RegionConfig regionConfig, Locations loopLocations, final ArrayBuilder<String> locationSetIds) throws XMLStreamException {
    while (reader.hasNext() && !(reader.isEndElement() && reader.getLocalName().endsWith("templateLocationLooping"))) {
      if (!reader.isStartElement()) {
        reader.next();
        continue;
      }
      String elementText;
      String localName = reader.getLocalName();
      if (TextUtils.equals(localName, "locationId")) {
        elementText = reader.getElementText();
        if (TextUtils.equals(elementText, "LOOP_LOCATION_ID")) {
          loopLocations.addTo(attributeLocations, Constraint.ALWAYS_VALID_CONSTRAINT.cast());
        } else {
          Location location = regionConfig.getLocations().get(elementText);
          if (location == null) {
            log.error("Config.Error: Location %s is referenced in %s but this location is not found in the configuration", elementText, reader);
          } else {
            locationsFromModelLoop.add(location);
          }
        }
      } else if (TextUtils.equals(localName, "locationSetId")) {
        elementText = reader.getElementText();
        LocationSet set = regionConfig.getLocationSets().get(elementText);
        if (set == null) {
          locationSetIds.add(elementText);
        } else {
          for (int i = 0, locationSetSize = set.size(); i < locationSetSize; i++) {
            locationsFromModelLoop.add(set.get(i));
          }
        }
      }
      // After getElementText the reader is on an end tag, so this single step moves on.
      reader.next();
    }
    attributeLocations.addAll(locationsFromModelLoop);
  }

  /**
   * Lists the id attribute of every parameter element in document order, reading the file with no
   * properties. Only the first id attribute of an element is taken; elements without one add
   * nothing.
   */
  private static String[] parseModuleParameterFile(ConfigFile moduleParameterFile, WorkflowDescriptor workflowDescriptor, RegionConfig regionConfig) throws XMLStreamException, DataStoreException {
    List<String> ids = new ArrayList<>();
    try (AutoCloseableXMLStreamReader reader = moduleParameterFile.createXmlStreamReader(regionConfig, workflowDescriptor, Properties.NONE, Properties.NONE)) {
      int eventType;
      while ((eventType = reader.next()) != XMLStreamReader.END_DOCUMENT) {
        if (eventType != XMLStreamReader.START_ELEMENT) continue;
        if (TextUtils.equals(reader.getLocalName(), "parameter")) {
          for (int i = 0, n = reader.getAttributeCount(); i < n; i++) {
            if (TextUtils.equals(reader.getAttributeLocalName(i), "id")) {
              ids.add(reader.getAttributeValue(i));
              break;
            }
          }
        }
      }
    }
    return Clasz.strings.newArrayFrom(ids);
  }

  @Override
  public long getMemorySize() {
    return clasz.getShallowMemorySize();
  }

  /**
   * Returns the same flag as stateSelectionConfiguredForGeneralAdapter; this variant does not call
   * Arguments.require on properties.
   */
  public boolean isStateSelectionConfiguredInGeneralAdapter(Properties properties, WorkflowDescriptor workflowDescriptor,
                                                            ModuleInstanceDescriptors moduleInstanceDescriptors,
                                                            RegionConfig regionConfig) throws DataStoreException {
    try {
      return getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors).stateSelectionConfiguredInGeneralAdapter;
    } catch (Exception e) {
      throw new DataStoreException(e);
    }
  }

  /**
   * Outcome of a time series set for parseModuleConfigFile: timeStep is always set, while the key
   * is null and the locations are Location.NONE when no module reads the set.
   */
  private static final class ParseTimeSeriesSetResult {
    final TimeStep timeStep;
    final TimeSeriesSetKey timeSeriesSetKey;
    final Locations locations;

    private ParseTimeSeriesSetResult(TimeStep timeStep, TimeSeriesSetKey timeSeriesSetKey, Locations locations) {
      this.timeStep = timeStep;
      this.timeSeriesSetKey = timeSeriesSetKey;
      this.locations = locations;
    }
  }

  /**
   * descriptorsForModifiableTimeSeries selects a key stored in the scan's location map;
   * descriptorsForInputTimeSeries selects a key returned for input variable tracking. Both null
   * means neither key is built.
   */
  private static final class ParseModuleInstanceResult {
    final ModuleInstanceDescriptors descriptorsForModifiableTimeSeries;
    final ModuleInstanceDescriptors descriptorsForInputTimeSeries;

    private ParseModuleInstanceResult(ModuleInstanceDescriptors descriptorsForModifiableTimeSeries, ModuleInstanceDescriptors descriptorsForInputTimeSeries) {
      this.descriptorsForModifiableTimeSeries = descriptorsForModifiableTimeSeries;
      this.descriptorsForInputTimeSeries = descriptorsForInputTimeSeries;
    }
  }

  /**
   * One activity target: a null descriptor marks a workflow file, otherwise a module config file.
   * It carries the properties the file is read with, and the ensemble selection and loop locations
   * that time series sets in that file inherit.
   */
  private static final class Reference {
    private final ConfigFile configFile;
    private final ModuleInstanceDescriptor moduleInstanceDescriptor;
    private final Properties properties;
    private final EnsembleSelection ensembleSelection;
    private final Locations loopLocations;

    private Reference(ConfigFile configFile, ModuleInstanceDescriptor moduleInstanceDescriptor, Properties properties, EnsembleSelection ensembleSelection, Locations loopLocations) {
      this.moduleInstanceDescriptor = moduleInstanceDescriptor;
      this.configFile = configFile;
      this.properties = properties;
      this.ensembleSelection = ensembleSelection;
      this.loopLocations = loopLocations;
    }
  }

}
