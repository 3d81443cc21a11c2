/*
 * Receives parsed time series content one value at a time and stores it in per-header containers
 * of time series arrays, creating or reusing samples and modifier descriptors as needed. A parser
 * fills the current* fields (header, time, value or coverage values, optional sample id, geometry
 * and modifier data) and then calls applyCurrentFields. That method checks the call order and
 * configuration, resolves the sample and the internal time, and may flush. It then writes the
 * value into the current container's array according to its value type and accounts for any
 * capacity growth in memory. Rejected and created external sample ids are collected in sets that
 * callers empty through the two clear methods.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ConstantValueModifierType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.MarkUnreliableModifierType;
import nl.ixvodex.fews.system.data.config.region.MissingValueModifierType;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SampleMetadataPropertyDef;
import nl.ixvodex.fews.system.data.config.region.SampleMetadataValueType;
import nl.ixvodex.fews.system.data.config.region.SingleValueModifierType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SamplesQuery;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyType;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.DeprecatedContentHandlerWithModifiers;
import nl.ixvodex.util.timeseries.Quality;
import nl.ixvodex.util.timeseries.QualityTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesModifierType;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All per-value input is kept in mutable fields that applyCurrentFields reads, so the parser must
 * set them before each call.
 */
public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {

  private static final Logger log = LogManager.getLogger();
  private final DataStore dataStore;
  private final TimeSeriesView timeSeriesView;
  private TimeSeriesSets timeSeriesSets = null;
  /**
   * When true, putScalarValue drops NaN scalar values instead of writing them.
   */
  private boolean skipMissingValues = false;
  /**
   * When true, createSample accepts a repeated external sample id and keeps samples with that id
   * at other times or locations. Property checks then compare against the stored sample's
   * properties.
   */
  private boolean mergeWithExistingSampleData = false;
  /**
   * When true, a value whose container has no fewsHeader marks its external sample id as rejected.
   */
  private boolean rejectCompleteSampleOnUnmappableId = true;
  /**
   * Latest internal time of a non-NaN value written by putValue; stays Long.MIN_VALUE until one is
   * written.
   */
  private long maxTimeNonMissingWritten = Long.MIN_VALUE;
  /**
   * Largest external-header forecast time among containers that received a non-NaN value.
   */
  private long maxImportedForecastTime = Long.MIN_VALUE;

  /**
   * External time
   */
  private long currentExternalTime = Long.MAX_VALUE;

  /**
   * External value
   */
  private float currentExternalValue = Float.NaN;
  /**
   * Only a resolution other than positive infinity is considered. The NaN default never lowers the
   * container's finest resolution, because the less-than comparison with NaN is false.
   */
  private float currentExternalValueResolution = Float.NaN;
  /**
   * A NaN minimum or maximum falls back to the value itself in putValue, so no range is stored for
   * it.
   */
  private float currentExternalMinValue = Float.NaN;
  private float currentExternalMaxValue = Float.NaN;
  /**
   * When non-null, this string is converted instead of currentExternalValue, with NaN as the
   * second argument.
   */
  private String currentExternalStringValue = null;
  /**
   * The string minimum and maximum are converted with the scalar value as the second argument.
   */
  private String currentExternalStringMinValue = null;
  private String currentExternalStringMaxValue = null;
  /**
   * When a geometry is also set, the length of this array must equal the number of geometry
   * points, or applyCurrentFields throws.
   */
  private float[] currentExternalCoverageValues = null;
  /**
   * Null means the value belongs to no sample. It is required for time series sets of value type
   * SAMPLE.
   */
  private String currentExternalSampleId = null;
  /**
   * Collects samples that were made invisible or deleted because the same external sample id was
   * found at another time or location.
   */
  private final List<Sample> overwrittenSamples = new ArrayList<>();
  /**
   * Sample.NONE is the sentinel for "no sample". The query in createSample can leave this field
   * null until a new sample is added.
   */
  private Sample currentSample = Sample.NONE;
  /**
   * True when createSample found no matching sample and had to add one.
   */
  private boolean currentSampleNewlyCreated = false;
  /**
   * Properties captured when the sample was resolved; later values compare against them when not
   * merging.
   */
  private Properties currentSampleProperties = Properties.NONE;
  /**
   * Both id sets are allocated lazily on first use.
   */
  private Set<String> rejectedExternalSampleIds = null;
  private Set<String> createdExternalSampleIds = null;
  /**
   * Null until a value setter runs; applyCurrentFields throws while it is null.
   */
  private TimeSeriesArray.Type currentValueType = null;

  /**
   * Modifier
   */
  private String modifierName = null;
  /**
   * The start and end default to an unbounded interval and are combined into the modifier's
   * enabled Period.
   */
  private long modifierValidTime = Long.MAX_VALUE;
  private long modifierStartTime = Long.MIN_VALUE;
  private long modifierEndTime = Long.MAX_VALUE;
  /**
   * Null until ensureModifier builds it; set to ModifierDescriptor.NONE when the editor id has no
   * configured modifier type.
   */
  private ModifierDescriptor modifierDescriptor = null;
  private String modifierEditorId = null;
  /**
   * Null means the value is plain data. A modifier name without a type defaults to VALUES in
   * applyCurrentFields.
   */
  private TimeSeriesModifierType modifierType = null;
  private final Quality modifierChangeQuality = null;
  /**
   * Properties of the current value; these are validated and stored as the sample's properties.
   */
  private Properties currentProperties = Properties.NONE;
  /**
   * Optional geometry that overrules the header geometry for coverages and grids.
   */
  private Geometry currentGeometry = null;

  /**
   * Null until a header is set; applyCurrentFields throws while it is null.
   */
  private Container current = null;
  private final RegionConfig regionConfig;

  /**
   * The steps run in a fixed order. First the call order and configuration are checked. Then the
   * sample, the time and the geometry configuration are resolved, with early returns that may
   * reject the sample id. After that come the flush and modifier handling, the type-specific
   * write, and the flags and memory accounting.
   */
  @Override
  public void applyCurrentFields() {
    if (current == null) throw new IllegalStateException("Parser programming error: First call setHeader(...)");
    if (currentExternalTime == Long.MAX_VALUE) throw new IllegalStateException("Parser programming error: First call setTime(...)");
    if (currentValueType == null) throw new IllegalStateException("Parser programming error: First call setValue(...) or setCoverageValues(...)");
    // A container without a fewsHeader could not be mapped to a configured series, so the value is
    // dropped.
    if (current.fewsHeader == null) {
      if (rejectCompleteSampleOnUnmappableId) rejectCurrentExternalSampleId();
      return;
    }

    // these checks only apply when time series sets are configured
    if (timeSeriesSets != null) {
      // The value's type must match the type of the container's array.
      if (currentValueType != current.arrayType) {
        throw new IllegalStateException("Parser programming error: Can not put " + currentValueType + " into " + current.fewsHeader);
      }
      if (current.fewsHeader.getTimeSeriesSet().getValueType() == TimeSeriesValueType.SAMPLE && currentExternalSampleId == null) {
        throw new IllegalStateException("Parser programming error: First call setSampleId() for samples " + current.fewsHeader);
      }
      if (currentValueType == TimeSeriesArray.Type.COVERAGE && currentGeometry == null && current.fewsHeader.getGeometry() == null) {
        throw new IllegalStateException("Parser programming error: When there is no overruling geometry first call setGeometry");
      }
    }
    // The point count check applies to coverages, and to every value type when no time series sets
    // are configured.
    if ((currentValueType == TimeSeriesArray.Type.COVERAGE || timeSeriesSets == null) && currentGeometry != null && currentExternalCoverageValues != null && currentGeometry.size() != currentExternalCoverageValues.length) {
      throw new IllegalStateException("Parser programming error: Number of values (" + currentExternalCoverageValues.length + ") passed with setCoverageValues(...) should equal number of points (" + currentGeometry.size() + ") passed with setGeometry(...)");
    }
    // For a grid on a non-temporary location without a configured geometry, a supplied geometry is
    // accepted only if it is a regular grid, or a quadrilateral grid for a temporary series. An
    // irregular geometry here always throws.
    if (current.fewsHeader.getTimeSeriesSet().getValueType() == TimeSeriesValueType.GRID && !current.fewsHeader.getLocation().isTemporary() && current.fewsHeader.getGeometry() == null && currentGeometry != null
      && (currentGeometry.getType() != GeometryType.REGULAR_GRID
      && (currentGeometry.getType() != GeometryType.QUADRILATERAL_GRID || !isCurrentTimeSeriesTemporary()))) {
      throw new IllegalStateException("Config.Error: Grid is missing for "
        + current.fewsHeader.getLocationId()
        + " in grids.xml, geometry in grids.xml is only optional for regular grids or quadrilateral grids for temporary time series.");

    }
    // Even an otherwise accepted geometry needs a configured grid when its geo datum has
    // parameters.
    if (currentGeometry != null
      && current.fewsHeader.getTimeSeriesSet().getValueType() == TimeSeriesValueType.GRID
      && !current.fewsHeader.getLocation().isTemporary()
      && current.fewsHeader.getGeometry() == null && currentGeometry.getGeoDatum().hasParameters()) {
      throw new IllegalStateException("Config.Error: Grid is missing for "
        + current.fewsHeader.getLocationId()
        + " in grids.xml, geometry in grids.xml is required when geo datum contains parameters.");
    }
    if (current.fewsHeader == null) {
      if (rejectCompleteSampleOnUnmappableId) rejectCurrentExternalSampleId();
      return;
    }
    if (!checkSample()) {
      rejectCurrentExternalSampleId();
      return;
    }
    // A false result means the external time is Long.MIN_VALUE or the container does not accept
    // the computed time.
    if (!checkTime()) {
      rejectCurrentExternalSampleId();
      return;
    }
    if (!checkGeometryConfig()) return; // no values are written when there is no config for the corresponding geometry
    {
      // A property mismatch rejects the sample id and logs the differences, but the value is still
      // written below.
      checkSamplePropertiesAreUnchanged();
    }
    if (isFlushRequired()) flush();
    if (modifierName != null && modifierType == null) modifierType = TimeSeriesModifierType.VALUES;
    if (modifierType == null) ensureTimeSeriesArray();
    else {
      // A descriptor that is not yet built means a new modifier begins, so pending data is flushed
      // before the array and descriptor are attached.
      if (modifierDescriptor == null) flush();
      ensureTimeSeriesArray();
      ensureModifier();
      // For modifier types other than VALUES only the descriptor is attached, and no value is
      // stored.
      if (modifierType != TimeSeriesModifierType.VALUES) return;
    }

    if (log.isDebugEnabled()) {
      if (isValueAlreadySet()) log.debug("Time/Value parsed twice " + formatCurrentTime());
      else log.debug((String) null);
    }

    // Capacity is recorded before writing so that only growth caused by this value is charged to
    // memory.
    final int capacityPrevious = current.array.getCapacity();
    ensureExtraCapacityDescendingTimes();

    switch (currentValueType) {
      case SCALAR:
        // A rejected scalar stops here, with no flags and no memory accounting.
        if (!putScalarValue()) return;
        break;
      case SCALAR_MAP:
        putScalarMapValue();
        break;
      case COVERAGE:
        putCoverage();
        break;
      case RATING_CURVE:
        putRatingCurve();
        break;
      default:
        throw new RuntimeException("unknown type");
    }

    putOptionalFlagsCommentAndUser();
    // Each added slot costs 17 for scalar arrays, or the shallow non-scalar size otherwise. For
    // example, scalar capacity growing from 100 to 150 adds 50 * 17 = 850.
    long memorySize = current.array.isScalar() ? 17L : TimeSeriesArray.SHALLOW_NON_SCALAR_VALUE_MEMORY_SIZE;

    // after extra capacity is allocated, we can get an increased capacity
    incrementMemorySize((current.array.getCapacity() - capacityPrevious) * memorySize);
  }

  /**
   * Does nothing when the set was never allocated or is already empty; the set object is kept for
   * reuse.
   */
  public void clearCreatedSampleIds() {
    if (createdExternalSampleIds == null || createdExternalSampleIds.isEmpty()) return;
    createdExternalSampleIds.clear();
  }

  public void clearRejectedSampleIds() {
    if (rejectedExternalSampleIds == null || rejectedExternalSampleIds.isEmpty()) return;
    rejectedExternalSampleIds.clear();
  }

  /**
   * First flushes a previous sample that no longer matches the current fields. Non-sample values
   * and already resolved samples pass at once. Otherwise the method may flush, then creates or
   * looks up the sample and reports whether one was obtained.
   */
  private boolean checkSample() {
    if (isFlushSampleRequired()) flushSample();
    if (currentExternalSampleId == null) return true;
    if (currentSample != Sample.NONE) return true;
    if (isFlushRequired()) {
      // With more than 1000 containers and no alias containers, containers that allow incremental
      // flushing are closed before the flush.
      if (containers.size() > 1000 && aliasContainerArray.length == 0) {
        closeIncrementalFlushContainers();
      }
      flush();
    }
    createSample();
    return currentSample != Sample.NONE;
  }

  /**
   * Closes every container except the current one that allows incremental flushing, and removes
   * those containers from openContainers. The containers list itself is not changed here.
   */
  private void closeIncrementalFlushContainers() {
    for (Container container : containers) {
      if (container == current || !container.allowIncrementalFlush) continue;
      closeContainer(container);
    }
    // Removing through the iterator avoids a ConcurrentModificationException on the map.
    for (Iterator<Container> iterator = openContainers.values().iterator(); iterator.hasNext();) {
      Container container = iterator.next();
      if (container == current || !container.allowIncrementalFlush) continue;
      iterator.remove();
    }
  }

  /**
   * Sample values use the sample's time; other values use the external time plus the container's
   * time delay. For example, external 1000 with a delay of 3600000 gives 3601000.
   */
  private boolean checkTime() {
    assert currentExternalTime != Long.MAX_VALUE;
    if (currentExternalTime == Long.MIN_VALUE) return false;
    assert currentSample == Sample.NONE || currentSample.getExternalTime() == currentExternalTime;

    currentTime = currentSample != Sample.NONE ? currentSample.getTime() : currentExternalTime + current.timeDelay;
    // The container time is updated only when it changes, and that update decides timeAccepted.
    if (current.time != currentTime) updateContainerTime();

    if (!current.timeAccepted) return false;
    return true;
  }

  /**
   * A slot counts as set when the time exists in the array and its flag is not 8.
   */
  private boolean isValueAlreadySet() {
    int index = current.array.indexOfTime(currentTime);
    if (index == -1) return false;
    byte flag = current.array.getFlag(index);
    return flag != 8;
  }

  /**
   * The internal time of the current value; the start and end times feed the range in putValue,
   * and Long.MAX_VALUE means unset.
   */
  private long currentTime = Long.MAX_VALUE;
  private long currentStartTime = Long.MAX_VALUE;
  private long currentEndTime = Long.MAX_VALUE;

  /**
   * Non-sample values have nothing to reject.
   */
  private void rejectCurrentExternalSampleId() {
    if (currentExternalSampleId == null) return;
    if (rejectedExternalSampleIds == null) rejectedExternalSampleIds = new HashSet<String>();
    rejectedExternalSampleIds.add(currentExternalSampleId);
  }

  /**
   * Assumes a sample id is set and no sample is resolved yet. On a duplicate id without merging,
   * currentSample stays NONE, so checkSample returns false.
   */
  private void createSample() {
    assert currentExternalSampleId != null;
    assert currentSample == Sample.NONE;
    if (createdExternalSampleIds == null) createdExternalSampleIds = new HashSet<String>();
    if (currentExternalTime == Long.MIN_VALUE) return; // Cannot create a sample without a valid time
    // Set.add returns false when the id was already created in this import; merging lets that
    // repeat through.
    boolean ok = createdExternalSampleIds.add(currentExternalSampleId) || mergeWithExistingSampleData;
    if (!ok) {
      logSampleAlreadyCreated(currentExternalSampleId, 1);
      return;
    }

    // validate the sample properties, invalid ones are logged
    for (int i = 0, size = currentProperties.size(); i < size; i++) {
      ok &= validateSampleProperty(currentProperties, i);
    }

    // Invalid properties reject the id, but the sample is still looked up or created.
    if (!ok) rejectCurrentExternalSampleId();
    // check if sample already exists
    final Location location = current.fewsHeader.getLocation();
    SamplesQuery query = new SamplesQuery();
    query.setLocation(location);
    query.setExternalTime(currentExternalTime);
    query.setExternalSampleId(currentExternalSampleId);
    query.setOnlyVisible(true);
    // Only visible samples match, and the result is null when none exists.
    currentSample = dataStore.getRuns().getSamples().get(query);

    // check if sample with same sample id but a different time or location (so not found with query above)
    if (currentSample == null && !mergeWithExistingSampleData) {
      try {
        deleteOrMakeInvisibleSamplesWithCurrentExternalSampleId();
      } catch (DataStoreException e) {
        throw new RuntimeException(e.getMessage());
      }
    }
    currentSampleNewlyCreated = currentSample == null;
    currentSampleProperties = currentProperties;

    // An existing sample is reused and not added again.
    if (currentSample != null) return;

    try {
      currentSample = dataStore.getRuns().getSamples().add(
        timeSeriesView.getCreatorSystemActivityDescriptor(),
        currentExternalSampleId, currentExternalTime, location, currentProperties, regionConfig);
    } catch (Exception e) {
      currentSample = Sample.NONE;
      throw new RuntimeException(e.getMessage(), e); //NOSONAR
    }
  }

  private void deleteOrMakeInvisibleSamplesWithCurrentExternalSampleId() throws DataStoreException {
    final Samples samples = dataStore.getRuns().getSamples();
    // The cheap id check avoids iterating over all samples when no visible sample has this id.
    if (!samples.containsVisibleExternalSampleId(currentExternalSampleId)) return;
    for (Sample sample : samples) {
      if (!sample.isVisible() || sample.isDeleted()) continue;
      if (!TextUtils.equals(sample.getExternalSampleId(), currentExternalSampleId)) continue;
      log.info("Delete sample with same external sample id but different time or location "
        + currentExternalSampleId);
      overwrittenSamples.add(sample);
      // Saved samples are made invisible; unsaved ones are deleted outright.
      if (sample.isSaved()) samples.makeInvisible(sample);
      else samples.deleteUnsaved(sample);
    }
  }

  /**
   * A flush is needed when the external time, sample id, value type or location differs from the
   * resolved sample. It returns false when the header is unmapped.
   */
  private boolean isFlushSampleRequired() {
    if (currentSample == Sample.NONE) return false;
    if (currentSample.getExternalTime() != currentExternalTime) return true;
    if (!TextUtils.equals(currentSample.getExternalSampleId(), currentExternalSampleId)) return true;
    if (current.fewsHeader == null) return false;
    if (current.fewsHeader.getTimeSeriesSet().getValueType() != TimeSeriesValueType.SAMPLE) return true;
    if (!TextUtils.equals(currentSample.getLocationId(), current.fewsHeader.getLocationId())) return true;
    return false;
  }

  /**
   * When merging, properties are compared with the stored sample; otherwise with those captured
   * when the sample was resolved in this import.
   */
  private void checkSamplePropertiesAreUnchanged() {
    if (currentSample == Sample.NONE) return;
    Properties properties = currentSample.getProperties();
    if (mergeWithExistingSampleData && currentProperties != null && properties.equals(currentProperties)) return;
    if (!mergeWithExistingSampleData && currentSampleProperties != null && currentSampleProperties.equals(currentProperties)) return;
    rejectCurrentExternalSampleId();
    logPropertiesDifferences(mergeWithExistingSampleData ? properties : currentSampleProperties);
  }

  /**
   * Logs keys that are missing or have different values in both directions between the two
   * property sets.
   */
  private void logPropertiesDifferences(Properties properties) {
    logWarn("Import.Warn: Sample properties should be the same for all values with the same sample id");
    for (int i = 0, size = properties.size(); i < size; i++) {
      String key = properties.getKey(i);
      int index = currentProperties.indexOf(key);
      String value = properties.getString(key);
      if (index == -1) {
        logWarn("Import.Warn: Property " + key + " with value " + value + " not present in current sample properties");
      } else {
        String value2 = currentProperties.getString(key);
        if (!TextUtils.equals(value, value2)) {
          logWarn("Import.Warn: Property " + key + " has different value " + value + " than in current sample properties " + value2);
        }
      }
    }
    for (int i = 0, size = currentProperties.size(); i < size; i++) {
      String key = currentProperties.getKey(i);
      int index = properties.indexOf(key);
      if (index == -1) {
        logWarn("Import.Warn: Property " + key + " missing, but present in current sample properties with value " + currentProperties.getString(key));
      }
    }
  }

  /**
   * Returns false for a key missing from the schema, or for an enumeration property whose value is
   * not a string or not a listed value. Other value types pass unchecked.
   */
  private boolean validateSampleProperty(Properties properties, int index) {
    String key = properties.getKey(index);
    PropertyType type = properties.getType(index);
    SampleMetadataPropertyDef propertyDef = regionConfig.getSampleMetadataSchema().getPropertyDef(key);
    if (propertyDef == null) {
      logWarn("Import.Warn: Sample property key " + key + " not found in SampleMetadataSchema.xml");
      return false;
    }
    if (propertyDef.getValueType().getType() == SampleMetadataValueType.ValueType.ENUMERATION) {
      if (type != PropertyType.STRING) {
        logWarn("Import.Warn: String expected for " + key);
        return false;
      }
      String value = properties.getString(index);
      if (propertyDef.getValueType().getEnumerationValue(value) == null) {
        logWarn("Import.Warn: Enumeration value " + value + " for property " + key + " not found in SampleMetadataSchema.xml");
        return false;
      }
    }
    return true;
  }

  /**
   * The descriptor is built once per modifier and reused. With an unconfigured editor id it
   * becomes NONE, and the first call returns before touching the container.
   */
  private void ensureModifier() {
    if (modifierDescriptor == null) {
      ModifierType modifierType = regionConfig.getModifierTypes().getModifierType(modifierEditorId);
      if (modifierType == null) {
        modifierDescriptor = ModifierDescriptor.NONE;
        log.warn("Import warn: Modifier type " + modifierEditorId
          + " not in configuration, import modifier skipped");
        return;
      }

      ModifierDescriptor modifierDescriptor = new ModifierDescriptor(modifierType);
      modifierDescriptor.setName(modifierName);
      modifierDescriptor.setValidTime(modifierValidTime);
      modifierDescriptor.setEnabledPeriod(Period.create(modifierStartTime, modifierEndTime));
      this.modifierDescriptor = modifierDescriptor;
    }

    current.modifierDescriptor = modifierDescriptor;
    // Containers holding a modifier are skipped by closeIncrementalFlushContainers.
    current.allowIncrementalFlush = false;
  }

  /**
   * Constant, single-value and missing-value types use the array's first value, mark-unreliable
   * uses a quality, and other types wrap the whole array. Returns null when the container already
   * has a modifier.
   */
  private TimeSeriesModifier createModifier(TimeSeriesArray array) {
    Period period = Period.create(modifierStartTime, modifierEndTime);
    ModifierType modifierType = regionConfig.getModifierTypes().getModifierType(modifierEditorId);
    if (current.modifier == null) {
      if (modifierType instanceof ConstantValueModifierType || modifierType instanceof SingleValueModifierType
          || modifierType instanceof MissingValueModifierType)
        return new ConstantValueTimeSeriesModifier(period, array.getValue(0));
      if (modifierType instanceof MarkUnreliableModifierType)
        return new QualityTimeSeriesModifier(period, modifierChangeQuality);
      return new TimeValueTimeSeriesModifier(array);
    }
    return null;
  }

  /**
   * When a value precedes the start of a non-empty regular array, a completed missing value is put
   * 50 steps earlier. For an hourly step and 10:00 that is 50 hours earlier, so the array already
   * extends past the next descending times.
   */
  private void ensureExtraCapacityDescendingTimes() {
    if (current.array.isEmpty()) return;
    if (this.currentTime >= current.array.getStartTime()) return;

    TimeStep timeStep = current.array.getTimeStep();
    if (!timeStep.isRegular()) return;

    long missingTime = this.currentTime;
    for (int i = 0; i < 50; i++) {
      missingTime = timeStep.previousTime(missingTime);
    }

    current.array.putCompletedMissingValue(missingTime);
  }

  // returns false if there was anything wrong with the value
  private boolean putScalarValue() {
    if (currentExternalValueResolution != Float.POSITIVE_INFINITY) {
      float resolution = current.unitConversion == null ? currentExternalValueResolution : currentExternalValueResolution * Math.abs(current.unitConversion.getMultiplier());
      if (resolution < current.finestValueResolution) current.finestValueResolution = resolution;
    }
    byte flag = getCurrentInternalFlag();
    // A string value, when given, overrides the float value.
    float value = currentExternalStringValue == null ? getInternalValue(currentExternalValue) : getInternalValue(currentExternalStringValue, Float.NaN);
    float minValue = currentExternalStringMinValue == null ? getInternalValue(currentExternalMinValue) : getInternalValue(
        currentExternalStringMinValue, value);
    float maxValue = currentExternalStringMaxValue == null ? getInternalValue(currentExternalMaxValue) : getInternalValue(
        currentExternalStringMaxValue, value);
    // Positive infinity from conversion marks a bad value, which is not written.
    if (value == Float.POSITIVE_INFINITY) {
      return false;
    }
    if (flag == 9) value = Float.NaN;
    if (skipMissingValues && Float.isNaN(value)) return false;

    putValue(value, minValue, maxValue, flag);
    return true;
  }

  private void putValue(float value, float minValue, float maxValue, byte flag) {
    long time = currentTime;

    // Unreliable flags other than 9 use the longer putValue with fixed extra bytes and no
    // properties.
    if (!TimeSeriesArray.isReliable(flag) && flag != 9) current.array.putValue(time, value, flag, (byte)0, (byte)2, (byte)0, (byte)0, null, null, Properties.NONE);
    else current.array.putValue(time, value, flag);

    // NaN values do not move the maximum times or set a range.
    if (Float.isNaN(value)) return;

    if (currentTime > maxTimeNonMissingWritten) maxTimeNonMissingWritten = currentTime;
    if (current.externalHeader.getForecastTime() > maxImportedForecastTime) maxImportedForecastTime = current.externalHeader.getForecastTime();

    // x != x is true only for NaN, so an unset minimum or maximum becomes the value itself.
    if (minValue != minValue) minValue = value;
    if (maxValue != maxValue) maxValue = value;

    long startTime = currentStartTime;
    long endTime = currentEndTime;
    // Unset start and end times default to the value's time. A range is stored only when it
    // differs from that single point. For example, value 2.0 with a NaN minimum and a maximum of
    // 3.5 stores the range 2.0 to 3.5.
    if (startTime == Long.MIN_VALUE || startTime == Long.MAX_VALUE) startTime = time;
    if (endTime == Long.MIN_VALUE || endTime == Long.MAX_VALUE) endTime = time;
    if (minValue != value || maxValue != value || startTime != time || endTime != time) {
      current.array.setRange(current.array.indexOfTime(time), startTime, endTime, minValue, maxValue);
    }
  }

  /**
   * An empty alias array is one condition for closing incremental-flush containers in checkSample.
   */
  private Container[] aliasContainerArray = Container.clasz.emptyArray();
  /**
   * Open containers keyed by header; closeIncrementalFlushContainers removes entries from it.
   */
  private final Map<TimeSeriesHeader, Container> openContainers = new HashMap<>();
  /**
   * Every container; its size is compared with the 1000 threshold in checkSample.
   */
  private final List<Container> containers = new LinkedList<>();

}
