/*
 * Maps external time series headers onto configured FEWS headers and records per-value attributes
 * from the currently active modifiers. createContainer checks that headers set location and
 * parameter ids consistently, then picks a matching FEWS header and resolves unit conversions,
 * multipliers, datum increments, tolerance, delay and flush rules into a Container. A rejected
 * series keeps a null fewsHeader, is counted and is not added to containers.
 * putOptionalFlagsCommentAndUser writes flags, comment, user and properties into current.array at
 * currentTime, so current must be set and a value must already be stored at that time.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.Collections;
import java.util.Date;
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

public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {
	private static final Logger log = LogManager.getLogger();

	private final TimeSeriesView timeSeriesView;
	/**
	 * When true, getIncrement subtracts the location's z from values of parameters whose group has
	 * a datum.
	 */
	private boolean convertDatum = false;
	private UnitConversions unitConversions = null;
	/**
	 * When false, createContainer rejects series whose unit neither matches the parameter group
	 * unit nor has a converter.
	 */
	private boolean importOnMissingUnitConversion = true;
	private TimeTolerances timeTolerances = TimeTolerances.NONE;
	private TimeDelays timeDelays = TimeDelays.NONE;
	/**
	 * Counts every rejection, including too-old forecasts and enumeration mismatches, so it is
	 * never below unmappableTimeSeriesCount.
	 */
	private int rejectedTimeSeriesCount = 0;
	private int unmappableTimeSeriesCount = 0;
	private boolean logWarningsForUnmappableTimeSeries = false;
	private boolean logInfoForSuccessfullyImportedTimeSeries = false;
	/**
	 * Used by getComment instead of commentForAllValues while the current container has accepted
	 * at most one time.
	 */
	private String commentForFirstValue = null;
	private String commentForAllValues = null;
	/**
	 * With the default Long.MIN_VALUE no forecast time compares lower, so no forecast is rejected
	 * as too old.
	 */
	private long oldestAllowedExternalForecastTime = Long.MIN_VALUE;

	/**
	 * Both flags are fixed by the first header validated while containers is empty; later headers
	 * must agree with them.
	 */
	private boolean locationIdsMissing = false;
	private boolean parameterIdsMissing = false;

	/**
	 * Alias indices 0 to 999 are looked up here and all other indices in aliasContainerMap; see
	 * getAliasContainer.
	 */
	private Container[] aliasContainerArray = Container.clasz.emptyArray();
	private final IntMap<Container> aliasContainerMap = new IntMap<>();

	/**
	 * Holds only accepted containers, in creation order; its emptiness decides whether
	 * validateExternalHeader treats a header as the first.
	 */
	private final List<Container> containers = new LinkedList<>();

	// active modifiers
	private long currentTime = Long.MAX_VALUE;
	private float[] currentExternalCoverageValues = null;
	private ValueSource currentValueSource = ValueSource.AUTOMATIC;
	private String currentExternalSampleId = null;
	private String modifierEditorId = null;
	private String currentFlagSource = null;
	/**
	 * Only the first currentColumnFlagSourceCount entries of the two parallel arrays below are
	 * read; index i of one pairs with index i of the other.
	 */
	private int currentColumnFlagSourceCount = 0;
	private String[] currentColumnsFlagSources = Clasz.strings.emptyArray();
	private FlagSourceColumn[] currentFlagSourceColumns = FlagSourceColumn.clasz.emptyArray();
	private OutOfDetectionRangeFlag currentOutOfDetectionRangeFlag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
	private State currentState = State.NORMAL;
	private String currentComment = null;
	private String currentUser = null;
	private Properties currentProperties = Properties.NONE;
	private Geometry currentGeometry = null;

	/**
	 * The container whose array putOptionalFlagsCommentAndUser writes into.
	 */
	private Container current = null;
	
	/**
	 * When true every written value gets value source byte 4, whatever currentValueSource is.
	 */
	private boolean persistentConfigTimeSeriesImport = false;

	/**
	 * A container whose parameter is in this set is marked cached, which disables incremental
	 * flushing for it.
	 */
	private final Set<Parameter> cachedParameters = new HashSet<>();

	private final RegionConfig regionConfig;

	/**
	 * Applies the active modifiers to the value at currentTime; only attributes that differ from
	 * their defaults are written.
	 */
	private void putOptionalFlagsCommentAndUser(){
		String comment = getComment();
		// All modifiers at their defaults means there is nothing to store, so the array is not
		// touched.
		if (currentOutOfDetectionRangeFlag == OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE
				&& currentState == State.NORMAL
				&& currentFlagSource == null
				&& currentColumnFlagSourceCount == 0
				&& currentValueSource == ValueSource.AUTOMATIC
				&& comment == null
				&& currentUser == null
				&& currentProperties == Properties.NONE)
			return;

		// The value must already be stored at currentTime; the assert catches a call made before
		// the value was added.
		int time = current.array.indexOfTime(currentTime);
		assert time != -1;

		// && binds tighter than ||: VARYING is always written, other out-of-range flags only when
		// the value at that time is not missing.
		if (currentOutOfDetectionRangeFlag != OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE
				&& !current.array.isMissingValue(time)
				|| currentOutOfDetectionRangeFlag == OutOfDetectionRangeFlag.VARYING)
			current.array.setOutOfDetectionRange(time, currentOutOfDetectionRangeFlag.toByte());

		if (currentState != State.NORMAL)
			current.array.setState(time, currentState.toByte());

		if (currentFlagSource != null)
			current.array.setFlagSource(time, FlagSourceUtils.toFlagSourceByte(regionConfig.getCustomFlagSources(), currentFlagSource));

		// Null columns are skipped, so an unresolved column leaves its column flag source unset.
		for (int i = 0, flagSourceSize = currentColumnFlagSourceCount; i < flagSourceSize; i++) {
			FlagSourceColumn column = currentFlagSourceColumns[i];
			if (column != null)
				current.array.setColumnFlagSource(time, column.getStorageKey(), FlagSourceUtils.toFlagSourceByte(regionConfig.getCustomFlagSources(), currentColumnsFlagSources[i]));
		}

		// The persistent config import setting takes precedence over any parsed value source.
		if(persistentConfigTimeSeriesImport)
			current.array.setValueSource(time, (byte) 4);
		else if (currentValueSource != ValueSource.AUTOMATIC)
			current.array.setValueSource(time, currentValueSource.toByte());

		if (comment != null) {
			// The array's memory size is read before and after the set, so only the growth caused
			// by the comment is added to the handler's total.
			long previousSize = current.array.getMemorySize();
			current.array.setComment(time, comment);
			incrementMemorySize(current.array.getMemorySize() - previousSize);
		}

		if (currentUser != null) {
			long previousSize = current.array.getMemorySize();
			current.array.setUser(time, currentUser);
			incrementMemorySize(current.array.getMemorySize() - previousSize);
		}

		// Properties are not stored per value while an external sample id is active.
		if (currentProperties != Properties.NONE && currentExternalSampleId == null) {
			long previousSize = current.array.getMemorySize();
			current.array.setProperties(time, currentProperties);
			incrementMemorySize(current.array.getMemorySize() - previousSize);
		}
	}

	/**
	 * Joins the parsed comment with the configured one. Example: first "A", all "B", parsed "C"
	 * gives "C A" for the first accepted time and "C B" afterwards; with only first "A" set, later
	 * values get just "C", or null if there is no parsed comment.
	 */
	private String getComment() {
		String comment = commentForFirstValue != null && current.timeAcceptedCount <= 1 ? commentForFirstValue : commentForAllValues;

		if (comment == null && currentComment == null)
			return null;

		if (comment != null && currentComment != null)
			return currentComment + " " + comment;

		return comment == null ? currentComment : comment;
	}

	/**
	 * Returns true for value types other than GRID and LONGITUDINAL_PROFILE. Otherwise returns
	 * false and logs which configuration is needed when there is neither a configured geometry nor
	 * a usable parsed one, when the grids' rows or columns differ, or when the configured point
	 * count differs from the parsed coverage length.
	 */
	private boolean checkGeometryConfig() {
		TimeSeriesValueType valueType = current.fewsHeader.getTimeSeriesSet().getValueType();
		if (valueType != TimeSeriesValueType.GRID &&
			valueType != TimeSeriesValueType.LONGITUDINAL_PROFILE)
			return true;
		Geometry geometry = current.fewsHeader.getGeometry();
		if (!isMarshallableGeometrySupplied() && geometry == null) {
			// With no parsed geometry, or a parsed grid without georeference, the message only
			// asks for a grid in grids.xml.
			if (currentGeometry == null || currentGeometry.getType() == GeometryType.NON_GEO_REFERENCED_GRID_GEOMETRY) {
				log.error("Config.Error: Configure a (grid) geometry for " + current.fewsHeader.getLocationId() + " in grids.xml, parser has not supplied a georeferenced (grid) geometry. Parameter " + current.externalHeader.getParameterId() + " will be skipped");
			} else {
				if (currentGeometry.getType() == GeometryType.PROFILE) {
					log.error("Config.Error: Configure a branch for " + current.fewsHeader.getLocationId() + " in branches.xml " + "Parameter " + current.externalHeader.getParameterId() + " will be skipped");
				} else {
					String configGrid;
					try {
						// Only a regular grid gets an XML suggestion; any failure while building
						// it leaves the suggestion empty so the error is still logged.
						configGrid = currentGeometry.getType().isRegularGrid() ? "Add this to grids.xml\n" + Grids.getGridGeometryXml(Collections.singletonList(currentGeometry), current.fewsHeader.getLocationId()) : "";
					} catch (Exception e) {
						configGrid = "";
					}
					log.error("Config.Error: Configure a (grid) geometry for " + current.fewsHeader.getLocationId() + " in grids.xml, parser has not supplied a regular geometry with parameterless geo datum." + "Parameter " + current.externalHeader.getParameterId() + " will be skipped\n" + configGrid);
				}
			}
			return false;
		}
		// A usable parsed geometry and no configured one is accepted as is.
		if (geometry == null)
			return true;
		// Only rows and columns are compared for two grids; for example configured 10 columns by
		// 20 rows against parsed 10 by 21 rejects the parameter.
		if (currentGeometry != null && currentGeometry.getType().isGrid() && geometry.getType().isGrid()) {
			if (geometry.getRows() != currentGeometry.getRows() || geometry.getCols() != currentGeometry.getCols()) {
				log.error("Config.Error: Number of cols/rows (" + currentGeometry.getCols() + "," + currentGeometry.getRows() + ") parsed is not the same as configured for location " + current.fewsHeader.getLocationId() + " (" + geometry.getCols() + "," + geometry.getRows() + ") in grids.xml." + "Parameter " + current.externalHeader.getParameterId() + " will be skipped");
				return false;
			}
			return true;
		}
		// Without parsed coverage values there is no point count to compare.
		if (currentExternalCoverageValues == null)
			return true;
		if (geometry.size() != currentExternalCoverageValues.length) {
			String config = geometry.getType() == GeometryType.PROFILE ? "branches.xml" : "grids.xml";
			log.error("Config.Error: Number of points (" + currentExternalCoverageValues.length + ") parsed is not the same as configured for location " + current.fewsHeader.getLocationId() + " (" + geometry.size() + ")  in " + config + ". Parameter " + current.externalHeader.getParameterId() + " will be skipped");
			return false;
		}
		return true;
	}

	/**
	 * A parsed geometry can be used without configuration for a temporary location, for a regular
	 * grid whose geo datum has no parameters, or for a quadrilateral grid in a temporary series.
	 */
	private boolean isMarshallableGeometrySupplied() {
		if (currentGeometry == null)
			return false;
		if (current.fewsHeader.getLocation().isTemporary())
			return true;
		if (currentGeometry.getType() == GeometryType.REGULAR_GRID && !currentGeometry.getGeoDatum().hasParameters())
			return true;
		return currentGeometry.getType() == GeometryType.QUADRILATERAL_GRID && isCurrentTimeSeriesTemporary();
	}

	/**
	 * Example: index 5 with an array of length 3 gives null without reading the map, while index
	 * 1500 or -1 is read from the map.
	 */
	private Container getAliasContainer(int index) {
		// small indices are kept in an array, others in a map
		return 0 <= index && index < 1000 ? index < aliasContainerArray.length ? aliasContainerArray[index] : null : aliasContainerMap.get(index);
	}

	/**
	 * Returns the first header with the same parameter id whose qualifiers share any id with the
	 * external header's, or any such header when the external header has no qualifiers. Otherwise
	 * it falls back to the first header, or null when there are none.
	 */
	private static FewsTimeSeriesHeader getMatchingHeader(FewsTimeSeriesHeaders headers, TimeSeriesHeader header) {
		for (int i = 0; i < headers.size(); i++) {
			FewsTimeSeriesHeader existingHeader = headers.get(i);
			if (existingHeader.getParameterId().equals(header.getParameterId())) {
				if (header.getQualifierCount() == 0)
					return headers.get(i);
				for (int q1 = 0; q1 < existingHeader.getQualifierCount(); q1++)
					for (int q2 = 0; q2 < header.getQualifierCount(); q2++)
						if (header.getQualifierId(q2).equals(existingHeader.getQualifierId(q1)))
							return existingHeader;
			}
		}
		return headers.isEmpty() ? null : headers.get(0);
	}

	/**
	 * Builds the container for one external header. On a rejection it returns early with
	 * fewsHeader null, after incrementing the counters, and the container is not added to
	 * containers.
	 */
	private Container createContainer(TimeSeriesHeader header){
		validateExternalHeader(header);

		// handle unmappable TimeSeries
		Container container = new Container();
		container.externalHeader = header.clone();
		container.fewsHeaders = createFewsHeaders(header);
		// Qualifier matching is used only while an editor modifier is active; otherwise the first
		// FEWS header is taken.
		if (modifierEditorId != null)
			container.fewsHeader = getMatchingHeader(container.fewsHeaders, container.externalHeader);
		else
			container.fewsHeader = container.fewsHeaders.isEmpty() ? null : container.fewsHeaders.get(0);
		if (container.fewsHeader == null) {
			if (logWarningsForUnmappableTimeSeries) {
				if (log.isWarnEnabled())
					log.warn("Import.Warn: External time series can not be mapped to FEWS time series " + header);
			} else {
				if (log.isDebugEnabled())
					log.debug("External time Series rejected by import " + header);
			}

			// Unmappable series count toward both counters.
			rejectedTimeSeriesCount += 1;
			unmappableTimeSeriesCount += 1;
			return container;
		}
		if (logInfoForSuccessfullyImportedTimeSeries) {
			if (log.isInfoEnabled())
				log.info("Import.Info: External time series successfully mapped to FEWS time series " + header);
		}
		// The age check applies only to types that carry an external forecast time, and only when
		// the header supplies one.
		if (container.fewsHeader.getTimeSeriesType().hasExternalForecastTime() && header.getForecastTime() != Long.MIN_VALUE) {
			if (header.getForecastTime() < oldestAllowedExternalForecastTime) {
				if (log.isInfoEnabled()) {
					log.info("Forecast rejected because it is too old " + new Date(header.getForecastTime()) + " " + header);
				}
				rejectedTimeSeriesCount++;
				container.fewsHeader = null;
				return container;
			}
		}

		container.arrayType = container.fewsHeader.getTimeSeriesSet().getArrayType();
		container.timeSeriesValueEnumeration = container.fewsHeader.getParameter().getGroup().getTimeSeriesValueEnumeration();
		// An enumerated parameter is accepted only for SCALAR or SCALAR_MAP arrays.
		if (container.timeSeriesValueEnumeration != TimeSeriesValueEnumeration.NONE) {
			if (container.arrayType != TimeSeriesArray.Type.SCALAR && container.arrayType != TimeSeriesArray.Type.SCALAR_MAP) {
				log.error("Series rejected because parameter enumeration " + container.timeSeriesValueEnumeration.getId() + " is allowed only for scalar series or scalarMap and not for "
						+ container.arrayType + ";" + header);
				rejectedTimeSeriesCount++;
				container.timeSeriesValueEnumeration = TimeSeriesValueEnumeration.NONE;
				container.fewsHeader = null;
				return container;
			}

		}
		// Tolerance and delay are both looked up by the combined parameter and location key.
		CompoundKey parameterLocation = new CompoundKey(container.fewsHeader.getParameter(), container.fewsHeader.getLocation());
		container.timeTolerance = timeTolerances.getTolerance(parameterLocation);
		container.timeDelay = timeDelays.getDelay(parameterLocation);

		Parameters domainParameters = container.fewsHeader.getDomainParameters();
		String unit = header.getUnit();
		if (log.isDebugEnabled())
			log.debug("External unit " + unit + " for " + header);
		container.externalUnit = overruleExternalUnit(unit, container.fewsHeader.getParameter());
		// Domain units, and the conversions, multipliers and increments derived from them, are
		// parallel arrays indexed like domainParameters.
		container.externalDomainUnits = Clasz.strings.newArray(domainParameters.size());
		for (int i = 0; i < container.externalDomainUnits.length; i++)
			container.externalDomainUnits[i] = overruleExternalUnit(header.getDomainUnit(i), domainParameters.get(i));
		container.externalRatingCurveStageUnit = overruleExternalUnit(header.getRatingCurveStageUnit(), container.fewsHeader.getRatingCurveStageParameter());
		container.externalRatingCurveDischargeUnit = overruleExternalUnit(header.getRatingCurveDischargeUnit(), container.fewsHeader.getRatingCurveDischargeParameter());

		TimeSeriesValueType valueType = container.fewsHeader.getTimeSeriesSet().getValueType();

		// importing on valid unit
		container.unitConversion = getUnitConverter(container.fewsHeader.getParameter(), container.externalUnit);
		container.domainUnitConversions = UnitConversion.clasz.newArray(domainParameters.size());
		for (int i = 0; i < container.domainUnitConversions.length; i++)
			container.domainUnitConversions[i] = getUnitConverter(domainParameters.get(i), container.externalDomainUnits[i]);
		// Rating curve stage and discharge conversions are resolved only for RATING_CURVE series
		// and stay null otherwise.
		container.ratingCurveStageUnitConversion = valueType == TimeSeriesValueType.RATING_CURVE ? getUnitConverter(container.fewsHeader.getRatingCurveStageParameter(), container.externalRatingCurveStageUnit) : null;
		container.ratingCurveDischargeUnitConversion = valueType == TimeSeriesValueType.RATING_CURVE ? getUnitConverter(container.fewsHeader.getRatingCurveDischargeParameter(), container.externalRatingCurveDischargeUnit) : null;
		if (!importOnMissingUnitConversion) {
			boolean validUnit;
			// For a rating curve the checks cover the stage and discharge units, not the main
			// unit.
			if (valueType == TimeSeriesValueType.RATING_CURVE) {
				validUnit = isValidUnit(container.fewsHeader.getRatingCurveStageParameter(), container.externalRatingCurveStageUnit, container.ratingCurveStageUnitConversion);
				if (validUnit) // do not check discharge if stage unit is already invalid
					validUnit = isValidUnit(container.fewsHeader.getRatingCurveDischargeParameter(), container.externalRatingCurveDischargeUnit, container.ratingCurveDischargeUnitConversion);
			} else
				validUnit = isValidUnit(container.fewsHeader.getParameter(), container.externalUnit, container.unitConversion);

			if (!validUnit) {
				container.fewsHeader = null; // reject time series with invalid units

				rejectedTimeSeriesCount += 1;
				unmappableTimeSeriesCount += 1;
				if (log.isDebugEnabled())
					log.debug("External time series (or rating curve) rejected by import since the unit is invalid " + header);
				return container;
			}
		}
		container.timeSeriesType = container.fewsHeader.getTimeSeriesType();
		container.cached = cachedParameters.contains(container.fewsHeader.getParameter());

		// && binds tighter than ||: a nonzero tolerance with any regular time step, or no common
		// time step among the headers, gives an irregular temporary step; otherwise it stays null.
		container.temporaryTimeStep = container.timeTolerance != 0 && container.fewsHeaders.containsRegularTimeStep() || container.fewsHeaders.getCommonTimeStep() == null ? IrregularTimeStep.INSTANCE : null;
		container.multiplier = getMultiplier(container.unitConversion);
		container.increment = getIncrement(container.fewsHeader.getLocation(), container.fewsHeader.getParameter(), container.unitConversion);
		container.domainMultipliers = domainParameters.isEmpty() ? Clasz.floats.emptyArray() : new float[domainParameters.size()];
		container.domainIncrements = domainParameters.isEmpty() ? Clasz.floats.emptyArray() : new float[domainParameters.size()];
		for (int i = 0; i < container.domainMultipliers.length; i++) {
			container.domainMultipliers[i] = getMultiplier(container.domainUnitConversions[i]);
			container.domainIncrements[i] = getIncrement(container.fewsHeader.getLocation(), domainParameters.get(i), container.domainUnitConversions[i]);
		}
		container.ratingCurveStageMultiplier = getMultiplier(container.ratingCurveStageUnitConversion);
		container.ratingCurveStageIncrement = getIncrement(container.fewsHeader.getLocation(), container.fewsHeader.getRatingCurveStageParameter(), container.ratingCurveStageUnitConversion);
		container.ratingCurveDischargeMultiplier = getMultiplier(container.ratingCurveDischargeUnitConversion);
		container.ratingCurveDischargeIncrement = getIncrement(container.fewsHeader.getLocation(), container.fewsHeader.getRatingCurveDischargeParameter(), container.ratingCurveDischargeUnitConversion);
		assert container.ratingCurveDischargeIncrement == 0;
		// Incremental flushing needs a known forecast time (if the type uses one), a parameter
		// that is not cached, and no temporary time step.
		container.allowIncrementalFlush = (!container.timeSeriesType.hasExternalForecastTime() || container.externalHeader.getForecastTime() != Long.MIN_VALUE)
				&& !container.cached && container.temporaryTimeStep == null;
		if (log.isDebugEnabled())
			log.debug("Parsing of time series started " + container.fewsHeader);
		containers.add(container);
		return container;
	}

	/**
	 * Example: if the first header has no location id, every later header must also lack one, or a
	 * RuntimeException is thrown; parameter ids follow the same rule.
	 */
	private void validateExternalHeader(TimeSeriesHeader header) {
		String locationId = header.getLocationId();
		String parameterId = header.getParameterId();

		if (containers.isEmpty()) {
			locationIdsMissing = locationId == null;
			parameterIdsMissing = parameterId == null;
		} else {
			if (locationId == null != locationIdsMissing)
				throw new RuntimeException("Parser program error. Location id should be set for all of the headers or for non of the headers");
			if (parameterId == null != parameterIdsMissing)
				throw new RuntimeException("Parser program error. Parameter id should be set for all of the headers or for non of the headers");
		}
	}


	/**
	 * No conversion gives a multiplier of 1.
	 */
	private static float getMultiplier(UnitConversion unitConversion) {
		return unitConversion == null ? 1 : unitConversion.getMultiplier();
	}

	/**
	 * Example: conversion increment 0, datum applied, location z 2.5 gives -2.5. The z value is
	 * taken at the start time of the view's geometry and relation period; a NaN z leaves the
	 * conversion increment unchanged, and Parameter.NONE always gives 0.
	 */
	private float getIncrement(Location location, Parameter parameter, UnitConversion unitConversion) {
		if (parameter == Parameter.NONE)
			return 0;

		float z = (float) location.getGeoPoint(timeSeriesView.getGeometryAndRelationPeriod().getStartTime()).getZ();
		// The datum applies if datum conversion is enabled for a parameter group with a datum, or
		// if the unit conversion itself asks for it.
		boolean applyDatum = convertDatum && parameter.getGroup().hasDatum() || unitConversion != null && unitConversion.convertDatum();
		float increment = unitConversion == null ? 0 : unitConversion.getIncrement();
		return applyDatum && !Float.isNaN(z) ? increment - z : increment;
	}

	/**
	 * Looks up a conversion from the external unit to the parameter group's unit. It returns null
	 * when no conversions are configured, when the external unit is null, or when the parameter is
	 * NONE, which is also logged.
	 */
	private UnitConversion getUnitConverter(Parameter parameter, String externalUnit) {
		if (unitConversions == null)
			return null;
		if (externalUnit == null)
			return null;
		if (parameter == Parameter.NONE) {
			log.error("ratingCurveStageParameter and ratingCurveDischargeParameter should be configured in RegionConfig/Parameters.xml to convert units");
			return null;
		}
		ParameterGroup parameterGroup = parameter.getGroup();
		return unitConversions.getExistingUnitConverter(externalUnit, parameterGroup.getUnit());
	}

	/**
	 * A null external unit or one equal to the group unit is valid; any other unit is valid only
	 * with a converter, and Parameter.NONE is always invalid.
	 */
	private static boolean isValidUnit(Parameter parameter, String externalUnit, UnitConversion unitConversion) {
		if (externalUnit == null)
			return true;
		if (parameter == Parameter.NONE) {
			log.error("ratingCurveStageParameter and ratingCurveDischargeParameter should be configured in RegionConfig/Parameters.xml to obtain units");
			return false;
		}
		if (externalUnit.equals(parameter.getGroup().getUnit()))
			return true;
		return unitConversion != null; // unit is valid if there is a converter
	}
}
