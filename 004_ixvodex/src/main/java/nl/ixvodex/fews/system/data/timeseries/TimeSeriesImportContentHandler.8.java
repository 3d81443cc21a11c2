/*
 * Maps incoming external time series onto configured FEWS time series headers and writes the
 * optional per-value attributes of the value being parsed. createContainer checks each external
 * header, picks a FEWS header and either rejects the series or precomputes its unit conversions,
 * multipliers, datum increments, tolerance and delay, then registers the container. The mutable
 * current* fields describe the value being parsed. putOptionalFlagsCommentAndUser needs current
 * and currentTime set, with a value already stored at currentTime. checkGeometryConfig decides
 * whether a grid or profile series matches the configured geometry before it is imported.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.FlagSourceUtils;
import nl.ixvodex.fews.system.data.config.region.Grids;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.timeDelays.TimeDelays;
import nl.ixvodex.fews.system.data.config.timetolerance.TimeTolerances;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.VersionProvider;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.timeseries.DeprecatedContentHandlerWithModifiers;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.State;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.ValueSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Enum constants such as State, ValueSource and OutOfDetectionRangeFlag are compared with ==
 * throughout.
 */
@SuppressWarnings({"ObjectEquality"})
public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {
	private static final Logger log = LogManager.getLogger();

	private final RegionConfig regionConfig;

	private final TimeSeriesView timeSeriesView;

	private boolean convertDatum = false;
	private UnitConversions unitConversions = null;
	private boolean importOnMissingUnitConversion = true;
	private TimeTolerances timeTolerances = TimeTolerances.NONE;
	private TimeDelays timeDelays = TimeDelays.NONE;
	// Counts every rejection made in createContainer, including forecasts that are too old and
	// enumeration conflicts.
	private int rejectedTimeSeriesCount = 0;
	// Counts only series that could not be mapped or had an invalid unit, so it is never larger
	// than rejectedTimeSeriesCount.
	private int unmappableTimeSeriesCount = 0;
	private boolean logWarningsForUnmappableTimeSeries = false;
	private boolean logInfoForSuccessfullyImportedTimeSeries = false;
	private String commentForFirstValue = null;
	private String commentForAllValues = null;
	// Long.MIN_VALUE means no forecast is rejected for its age.
	private long oldestAllowedExternalForecastTime = Long.MIN_VALUE;
	// Set from the first header seen while no container has been accepted, then enforced against
	// later headers by validateExternalHeader.
	private boolean locationIdsMissing = false;
	private boolean parameterIdsMissing = false;

	// Aliases 0 to 999 are looked up in this array; any other alias goes to aliasContainerMap.
	private Container[] aliasContainerArray = Container.clasz.emptyArray();
	private final IntMap<Container> aliasContainerMap = new IntMap<>();
	private final List<Container> containers = new LinkedList<>();
	// Time of the value being parsed; putOptionalFlagsCommentAndUser looks up the array index with
	// it.
	private long currentTime = Long.MAX_VALUE;
	private float[] currentExternalCoverageValues = null;
	private ValueSource currentValueSource = ValueSource.AUTOMATIC;
	private String modifierEditorId = null;
	private String currentFlagSource = null;
	// Only the first currentColumnFlagSourceCount entries of the two arrays below are used; they
	// are parallel by index.
	private int currentColumnFlagSourceCount = 0;
	private String[] currentColumnsFlagSources = Clasz.strings.emptyArray();
	private FlagSourceColumn[] currentFlagSourceColumns = FlagSourceColumn.clasz.emptyArray();
	private OutOfDetectionRangeFlag currentOutOfDetectionRangeFlag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
	private State currentState = State.NORMAL;
	private String currentComment = null;
	private String currentUser = null;
	// Package-private, unlike the other state; isNone() means no per-value properties are written.
	Properties splitValueProperties = Properties.NONE;
	private Geometry currentGeometry = null;
	private Container current = null;
	// When true, every value written with optional attributes gets value source byte 4, overriding
	// currentValueSource.
	private boolean persistentConfigTimeSeriesImport = false;
	// Containers whose FEWS parameter is in this set are marked cached, which disables incremental
	// flushing for them.
	private final Set<Parameter> cachedParameters = new HashSet<Parameter>();

	// Writes flags, flag sources, value source, comment, user and properties for currentTime into
	// current.array. The early return skips the index lookup when every attribute still has its
	// default.
	private void putOptionalFlagsCommentAndUser() {
		String comment = getComment();
		if (currentOutOfDetectionRangeFlag == OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE &&
				currentState == State.NORMAL &&
				currentFlagSource == null &&
				currentColumnFlagSourceCount == 0 &&
				currentValueSource == ValueSource.AUTOMATIC &&
				comment == null && currentUser == null
				&& splitValueProperties.isNone()
		) {
			return; // nothing to do
		}
		// The value must already be in the array at currentTime; the assert documents that
		// precondition.
		int index = current.array.indexOfTime(currentTime);
		assert index != -1;
		// && binds tighter than ||. A non-inside flag is stored only on a non-missing value, but
		// VARYING is stored even on a missing value.
		if (currentOutOfDetectionRangeFlag != OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE && !current.array.isMissingValue(index) || currentOutOfDetectionRangeFlag == OutOfDetectionRangeFlag.VARYING) {
			current.array.setOutOfDetectionRange(index, currentOutOfDetectionRangeFlag.toByte());
		}
		if (currentState != State.NORMAL) {
			current.array.setState(index, currentState.toByte());
		}
		if (currentFlagSource != null) {
			current.array.setFlagSource(index, FlagSourceUtils.toFlagSourceByte(regionConfig.getCustomFlagSources(),
					currentFlagSource));
		}
		// The local copy of the count shadows the field. Columns that resolved to null are
		// skipped, so their flag source string is never converted.
		for (int i = 0, currentColumnFlagSourceCount = this.currentColumnFlagSourceCount; i < currentColumnFlagSourceCount; i++) {
			FlagSourceColumn column = currentFlagSourceColumns[i];
			if (column != null) {
				current.array.setColumnFlagSource(index, column.getStorageKey(), FlagSourceUtils.toFlagSourceByte(regionConfig.getCustomFlagSources(),
						currentColumnsFlagSources[i]));
			}
		}

		// The persistent-config import takes precedence, so currentValueSource is ignored in that
		// mode.
		if (persistentConfigTimeSeriesImport) {
			current.array.setValueSource(index, (byte) 4);
		} else if (currentValueSource != ValueSource.AUTOMATIC) {
			current.array.setValueSource(index, currentValueSource.toByte());
		}
		// Comment, user and properties can grow the array, so the size difference before and after
		// each set is reported to incrementMemorySize.
		if (comment != null) {
			long beforeSize = current.array.getMemorySize();
			current.array.setComment(index, comment);
			incrementMemorySize(current.array.getMemorySize() - beforeSize);
		}
		if (currentUser != null) {
			long beforeSize = current.array.getMemorySize();
			current.array.setUser(index, currentUser);
			incrementMemorySize(current.array.getMemorySize() - beforeSize);
		}
		if (!splitValueProperties.isNone()) {
			long beforeSize = current.array.getMemorySize();
			current.array.setProperties(index, splitValueProperties);
			incrementMemorySize(current.array.getMemorySize() - beforeSize);
		}
	}

	// Joins the parsed comment with the configured date-range comment. Example: first-value
	// comment "a", all-values comment "b", parsed comment "c" gives "c a" while timeAcceptedCount
	// is at most 1, and "c b" afterwards.
	private String getComment() {
		String dateRangeComment = commentForFirstValue != null && current.timeAcceptedCount <= 1 ? commentForFirstValue : commentForAllValues;
		if (dateRangeComment == null && currentComment == null) return null;
		if (dateRangeComment != null && currentComment != null) return currentComment + ' ' + dateRangeComment;
		return dateRangeComment == null ? currentComment : dateRangeComment;
	}

	// Returns false when the current grid or profile series must be skipped, after logging a
	// configuration error. Every other value type passes.
	private boolean checkGeometryConfig() {
		TimeSeriesValueType valueType = current.fewsHeader.getTimeSeriesSet().getValueType();
		if (valueType != TimeSeriesValueType.GRID && valueType != TimeSeriesValueType.LONGITUDINAL_PROFILE)
			return true; // only check for grids and profiles
		Geometry fewsGeometry = current.fewsHeader.getGeometry();
		// The parser supplied no geometry usable on its own and nothing is configured. The error
		// message depends on what was parsed.
		if (!isMarshallableGeometrySupplied() && fewsGeometry == null) {
			if (currentGeometry == null || currentGeometry.getType() == GeometryType.NON_GEO_REFERENCED_GRID_GEOMETRY) {
				log.error(String.format(
					"Config.Error: Configure a (grid) geometry for %s in grids.xml, parser has not supplied a georeferenced (grid) geometry. Parameter %s will be skipped",
					current.fewsHeader.getLocationId(), current.externalHeader.getParameterId()));
			} else if (currentGeometry.getType() == GeometryType.PROFILE) {
				log.error("Config.Error: Configure a branch for %s in branches.xml Parameter %s will be skipped",
					current.fewsHeader.getLocationId(), current.externalHeader.getParameterId());
			} else {
				String gridAddCmd;
				try {
					// The grids.xml snippet is built only for regular grids. Any failure while
					// building it leaves the hint empty, so the error is still logged.
					gridAddCmd = currentGeometry.getType().isRegularGrid() ?
					String.format("Add this to grids.xml%n" +
						"%s", Grids.getGridGeometryXml(Collections.singletonList(currentGeometry), current.fewsHeader.getLocationId())) : "";
				} catch (Exception e) {
					// ignore
					gridAddCmd = "";
				}
				log.error("Config.Error: Configure a (grid) geometry for %s in grids.xml, " +
					"parser has not supplied a regular geometry with parameterless geo datum." +
					"Parameter %s will be skipped%n" +
					"%s", current.fewsHeader.getLocationId(), current.externalHeader.getParameterId(), gridAddCmd);
			}
			return false;
		} else if (fewsGeometry == null) {
			return true;
		}

		// check geometry for grids
		if (currentGeometry != null && currentGeometry.getType().isGrid() && fewsGeometry.getType().isGrid()) {
			if (fewsGeometry.getRows() != currentGeometry.getRows() || fewsGeometry.getCols() != currentGeometry.getCols()) {
				log.error(
					"Config.Error: Number of cols/rows (%d,%d) parsed is not the same as configured for location %s (%d,%d) in grids.xml." +
						"Parameter %s will be skipped",
					currentGeometry.getCols(), currentGeometry.getRows(), current.fewsHeader.getLocationId(), fewsGeometry.getCols(),
					fewsGeometry.getRows(), current.externalHeader.getParameterId());
				return false;
			}
			return true; // geometry looks alright
		} else if (currentExternalCoverageValues == null) {
			return true;
		}

		// Check number of values for other geometries.
		if (fewsGeometry.size() != currentExternalCoverageValues.length) {
			String configFileName = fewsGeometry.getType() == GeometryType.PROFILE ? "branches.xml" : "grids.xml";
			log.error(
				"Config.Error: Number of points (%d) parsed is not the same as configured for location %s (%d)  in %s. Parameter %s will be skipped",
				currentExternalCoverageValues.length, current.fewsHeader.getLocationId(), fewsGeometry.size(), configFileName,
				current.externalHeader.getParameterId());
			return false;
		}
		return true;
	}

	// The parsed geometry is usable without configuration if the location is temporary, or it is a
	// regular grid whose geo datum has no parameters, or it is a quadrilateral grid of a temporary
	// series.
	private boolean isMarshallableGeometrySupplied() {
		if (currentGeometry == null) return false;
		if (current.fewsHeader.getLocation().isTemporary()) return true;
		if (currentGeometry.getType() == GeometryType.REGULAR_GRID && !currentGeometry.getGeoDatum().hasParameters()) return true;
		if (currentGeometry.getType() == GeometryType.QUADRILATERAL_GRID && isCurrentTimeSeriesTemporary()) return true;
		return false;
	}

	// Example: alias 5 with an array of length 3 gives null without touching the map, and alias
	// 1500 or -1 is looked up in aliasContainerMap.
	private Container getAliasContainer(int alias) {
		return 0 <= alias && alias < 1000 ?
		alias >= aliasContainerArray.length ? null : aliasContainerArray[alias] :
		aliasContainerMap.get(alias);
	}

	// Returns the first header with the same parameter id. If the external header has qualifiers,
	// a shared qualifier id is also needed. If nothing matches it falls back to the first header,
	// so fewsHeaders must not be empty.
	private static FewsTimeSeriesHeader getMatchingHeader(FewsTimeSeriesHeaders fewsHeaders, TimeSeriesHeader externalHeader) {
		for (int i = 0; i < fewsHeaders.size(); i++) {
			FewsTimeSeriesHeader fewsHeader = fewsHeaders.get(i);
			if (!fewsHeader.getParameterId().equals(externalHeader.getParameterId())) continue;
			if (externalHeader.getQualifierCount() == 0) return fewsHeaders.get(i);
			for (int k = 0; k < fewsHeader.getQualifierCount(); k++) {
				for (int l = 0; l < externalHeader.getQualifierCount(); l++) {
					if (externalHeader.getQualifierId(l).equals(fewsHeader.getQualifierId(k))) {
						return fewsHeader;
					}
				}
			}
		}
		return fewsHeaders.get(0);
	}

	/**
	 * @return container with fewsHeader==null in case of rejection
	 */
	private Container createContainer(TimeSeriesHeader externalHeader) {
		// Throws before any counter changes when location or parameter id presence differs from
		// earlier headers.
		validateExternalHeader(externalHeader);

		Container container = new Container();
		// The copy is used from here on. The original reference and its version are kept as the
		// identity of the external header.
		container.externalHeader = externalHeader.duplicate();
		container.externalHeaderIdentity = externalHeader;
		// Headers that are not a VersionProvider get version 0.
		container.externalHeaderVersion = externalHeader instanceof VersionProvider ? ((VersionProvider)externalHeader).getVersion() : 0;
		container.fewsHeaders = createFewsHeaders(externalHeader);

		// When values are being edited, the header is chosen by parameter and qualifier match,
		// otherwise the first mapped header is used.
		if (modifierEditorId != null) {
			container.fewsHeader = container.fewsHeaders.isEmpty() ? null : getMatchingHeader(container.fewsHeaders, container.externalHeader);
		} else {
			container.fewsHeader = container.fewsHeaders.isEmpty() ? null : container.fewsHeaders.get(0);
		}
		if (container.fewsHeader == null) {
			if (logWarningsForUnmappableTimeSeries) {
				log.warn("Import.Warn: External time series can not be mapped to FEWS time series %s", externalHeader);
			} else {
				log.debug("External time Series rejected by import %s", externalHeader);
			}
			rejectedTimeSeriesCount++;
			unmappableTimeSeriesCount++;
			return container;
		}
		if (logInfoForSuccessfullyImportedTimeSeries)
			log.info("Import.Info: External time series successfully mapped to FEWS time series %s", externalHeader);
		// Only applies to types with an external forecast time and a set forecast time. It does
		// not count as unmappable.
		if (container.fewsHeader.getTimeSeriesType().hasExternalForecastTime() && externalHeader.getForecastTime() != Long.MIN_VALUE && externalHeader.getForecastTime() < oldestAllowedExternalForecastTime) {
			log.info("Forecast rejected because it is too old %tc %s", externalHeader.getForecastTime(), externalHeader);
			rejectedTimeSeriesCount++;
			container.fewsHeader = null;
			return container;
		}
		container.arrayType = container.fewsHeader.getTimeSeriesSet().getArrayType();
		container.timeSeriesValueEnumeration = container.fewsHeader.getParameter().getGroup().getTimeSeriesValueEnumeration();
		// An enumeration parameter is accepted only for SCALAR and SCALAR_MAP arrays. The
		// enumeration is reset to NONE before the rejection is returned.
		if (!container.timeSeriesValueEnumeration.isNone() && container.arrayType != TimeSeriesArray.Type.SCALAR && container.arrayType != TimeSeriesArray.Type.SCALAR_MAP) {
			log.error("Series rejected because parameter enumeration %s is allowed only for scalar series or scalarMap and not for %s;%s", container.timeSeriesValueEnumeration.getId(), container.arrayType, externalHeader);
			rejectedTimeSeriesCount++;
			container.timeSeriesValueEnumeration = TimeSeriesValueEnumeration.NONE;
			container.fewsHeader = null;
			return container;
		}
		// Tolerance and delay are looked up per parameter and location pair.
		CompoundKey key = new CompoundKey(container.fewsHeader.getParameter(), container.fewsHeader.getLocation());
		container.timeTolerance = timeTolerances.getTolerance(key);
		container.timeDelay = timeDelays.getDelay(key);
		Parameters domainParameters = container.fewsHeader.getDomainParameters();
		String externalUnit = externalHeader.getUnit();
		log.debug("External unit %s for %s", externalUnit, externalHeader);
		container.externalUnit = overruleExternalUnit(externalUnit, container.fewsHeader.getParameter());
		container.externalDomainUnits = Clasz.strings.newArray(domainParameters.size());
		for (int i = 0; i < container.externalDomainUnits.length; i++) {
			container.externalDomainUnits[i] = overruleExternalUnit(externalHeader.getDomainUnit(i),  domainParameters.get(i));
		}
		container.externalRatingCurveStageUnit = overruleExternalUnit(externalHeader.getRatingCurveStageUnit(),
			container.fewsHeader.getRatingCurveStageParameter());
		container.externalRatingCurveDischargeUnit = overruleExternalUnit(externalHeader.getRatingCurveDischargeUnit(),
			container.fewsHeader.getRatingCurveDischargeParameter());
		TimeSeriesValueType valueType = container.fewsHeader.getTimeSeriesSet().getValueType();
		container.unitConversion = getUnitConverter(container.fewsHeader.getParameter(),
			container.externalUnit);
		container.domainUnitConversions = UnitConversion.clasz.newArray(domainParameters.size());
		for (int i = 0; i < container.domainUnitConversions.length; i++) {
			container.domainUnitConversions[i] = getUnitConverter(domainParameters.get(i), container.externalDomainUnits[i]);
		}
		// Rating curve stage and discharge conversions exist only for RATING_CURVE series;
		// otherwise they stay null and their multipliers become 1.
		container.ratingCurveStageUnitConversion = valueType == TimeSeriesValueType.RATING_CURVE ? getUnitConverter(
			container.fewsHeader.getRatingCurveStageParameter(), container.externalRatingCurveStageUnit) : null;
		container.ratingCurveDischargeUnitConversion = valueType == TimeSeriesValueType.RATING_CURVE ? getUnitConverter(
			container.fewsHeader.getRatingCurveDischargeParameter(), container.externalRatingCurveDischargeUnit) : null;
		// Strict mode: a rating curve needs valid stage and discharge units, and any other series
		// needs a valid value unit, or it is rejected as unmappable.
		if (importOnMissingUnitConversion == false) {
			boolean ok;
			if (valueType == TimeSeriesValueType.RATING_CURVE) {
				ok = isValidUnit(container.fewsHeader.getRatingCurveStageParameter(), container.externalRatingCurveStageUnit,
					container.ratingCurveStageUnitConversion);
				if (ok) {
					ok = isValidUnit(container.fewsHeader.getRatingCurveDischargeParameter(), container.externalRatingCurveDischargeUnit,
						container.ratingCurveDischargeUnitConversion);
				}
			} else {
				ok = isValidUnit(container.fewsHeader.getParameter(), container.externalUnit, container.unitConversion);
			}
			if (!ok) {
				container.fewsHeader = null;
				rejectedTimeSeriesCount++;
				unmappableTimeSeriesCount++;
				log.debug("External time series (or rating curve) rejected by import since the unit is invalid %s",
					externalHeader);
				return container;
			}
		}
		container.timeSeriesType = container.fewsHeader.getTimeSeriesType();
		container.cached = cachedParameters.contains(container.fewsHeader.getParameter());
		// The ternary covers the whole condition. Irregular stepping is used when a tolerance
		// meets a regular time step, or when the headers share no common time step.
		container.temporaryTimeStep = container.timeTolerance != 0 && container.fewsHeaders.containsRegularTimeStep() ||
			container.fewsHeaders.getCommonTimeStep() == null ? IrregularTimeStep.INSTANCE : null;
		container.multiplier = getMultiplier(container.unitConversion);
		container.increment = getIncrement(container.fewsHeader.getLocation(), container.fewsHeader.getParameter(), container.unitConversion);
		container.domainMultipliers = domainParameters.isEmpty() ? Clasz.floats.emptyArray() : new float[domainParameters.size()];
		container.domainIncrements = domainParameters.isEmpty() ? Clasz.floats.emptyArray() : new float[domainParameters.size()];
		for (int i = 0; i < container.domainMultipliers.length; i++) {
			container.domainMultipliers[i] = getMultiplier(container.domainUnitConversions[i]);
			container.domainIncrements[i] = getIncrement(container.fewsHeader.getLocation(), domainParameters.get(i), container.domainUnitConversions[i]);
		}
		container.ratingCurveStageMultiplier = getMultiplier(
			container.ratingCurveStageUnitConversion);
		container.ratingCurveStageIncrement = getIncrement(container.fewsHeader.getLocation(),
			container.fewsHeader.getRatingCurveStageParameter(), container.ratingCurveStageUnitConversion);
		container.ratingCurveDischargeMultiplier = getMultiplier(container.ratingCurveDischargeUnitConversion);
		container.ratingCurveDischargeIncrement = getIncrement(container.fewsHeader.getLocation(),
			container.fewsHeader.getRatingCurveDischargeParameter(), container.ratingCurveDischargeUnitConversion);
		assert container.ratingCurveDischargeIncrement == 0;
		// Incremental flush is off for cached parameters, for temporary time steps, and for
		// forecast types whose forecast time is still unset.
		container.allowIncrementalFlush =
			!(container.timeSeriesType.hasExternalForecastTime() && container.externalHeader.getForecastTime() == Long.MIN_VALUE) && !container.cached &&
				container.temporaryTimeStep == null;

		log.debug("Parsing of time series started %s", container.fewsHeader);
		// Only accepted containers are added, so validateExternalHeader keeps resetting its flags
		// until a series is accepted.
		containers.add(container);
		return container;
	}

	private void validateExternalHeader(TimeSeriesHeader externalHeader) {
		String timeSeriesLocationId = externalHeader.getLocationId();
		String timeSeriesParameterId = externalHeader.getParameterId();

		// With no accepted container yet, the current header sets whether ids are missing. After
		// that, any header that differs throws.
		if (containers.isEmpty()) {
			locationIdsMissing = timeSeriesLocationId == null;
			parameterIdsMissing = timeSeriesParameterId == null;
		} else {
			if (timeSeriesLocationId == null != locationIdsMissing) {
				throw new RuntimeException("Parser program error. Location id should be set for all of the headers or for non of the headers");
			}
			if (timeSeriesParameterId == null != parameterIdsMissing) {
				throw new RuntimeException("Parser program error. Parameter id should be set for all of the headers or for non of the headers");
			}
		}
	}

	// Without a converter values are not scaled, so the multiplier is 1.
	private static float getMultiplier(UnitConversion converter) {
		if (converter == null) return 1f;
		return converter.getMultiplier();
	}

	// Increment added during conversion. Example: converter increment 0, datum 2.5 and datum
	// conversion required gives -2.5. A NaN datum leaves the increment unchanged, and a NONE
	// parameter gives 0.
	private float getIncrement(Location location, Parameter parameter, UnitConversion converter) {
		if (parameter.isNone()) return 0f;
		// The datum is the location's z at the start of the view's geometry and relation period.
		float datum = (float)location.getGeoPoint(timeSeriesView.getGeometryAndRelationPeriod().getStartTime()).getZ();
		// Datum subtraction is needed when datum conversion is on and the parameter group has a
		// datum, or when the converter itself asks for it.
		boolean mustSubtractDatum = convertDatum && parameter.getGroup().hasDatum() ||
			converter != null && converter.convertDatum();
		float increment = converter == null ? 0f : converter.getIncrement();
		return mustSubtractDatum && !Float.isNaN(datum) ? increment - datum : increment;
	}

	// Returns null when no conversions are configured, no external unit is known, or the parameter
	// is NONE. Otherwise it looks up a converter from the external unit to the unit of the
	// parameter's group.
	private UnitConversion getUnitConverter(Parameter parameter, String externalUnit) {
		if (unitConversions == null) return null;
		if (externalUnit == null) return null;
		if (parameter.isNone()) {
			log.error("ratingCurveStageParameter and ratingCurveDischargeParameter should be configured in RegionConfig/Parameters.xml to convert units");
			return null;
		}
		ParameterGroup parameterGroup = parameter.getGroup();
		return unitConversions.getExistingUnitConverter(externalUnit, parameterGroup.getUnit());
	}


}
