/*
 * Maps externally parsed time series onto configured time series and records, per value, the
 * flags, comments, users and properties that go with each value. For each new external header,
 * createContainer checks it and picks a matching configured header. It rejects the series when no
 * header matches, when a forecast is too old, when an enumeration is not allowed or when a unit
 * cannot be converted. Otherwise it precomputes unit conversions, multipliers, datum increments,
 * tolerance, delay and flush policy into a Container that is added to the containers list. The
 * importer sets the per-value fields (time, flags, comment, user, geometry) before each value, and
 * putOptionalFlagsCommentAndUser and checkGeometryConfig read them for the container held in
 * current.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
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
import nl.ixvodex.util.TextUtils;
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

public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {
	private static final Logger log = LogManager.getLogger();

	private final TimeSeriesView timeSeriesView;
	/**
	 * When true, getIncrement subtracts the location's z from the increment for parameters whose
	 * group has a datum.
	 */
	private boolean convertDatum = false;
	@Nullable
	private UnitConversions unitConversions = null;
	/**
	 * When false, createContainer rejects series whose unit differs from the configured unit and
	 * has no conversion (see isValidUnit).
	 */
	private boolean importOnMissingUnitConversion = true;
	private TimeTolerances timeTolerances = TimeTolerances.NONE;
	private TimeDelays timeDelays = TimeDelays.NONE;
	/**
	 * Counts every rejection in createContainer: unmapped, too-old forecast, disallowed
	 * enumeration and invalid unit.
	 */
	private int rejectedTimeSeriesCount = 0;
	/**
	 * Counts only the subset of rejections caused by failed mapping or an invalid unit.
	 */
	private int unmappableTimeSeriesCount = 0;
	private boolean logWarningsForUnmappableTimeSeries = false;
	private boolean logInfoForSuccessfullyImportedTimeSeries = false;
	/**
	 * getComment uses this instead of commentForAllValues while the current container has accepted
	 * at most one time.
	 */
	@Nullable
	private String commentForFirstValue = null;
	@Nullable
	private String commentForAllValues = null;
	/**
	 * The default Long.MIN_VALUE lets every forecast pass the age check in createContainer.
	 */
	private long oldestAllowedExternalForecastTime = Long.MIN_VALUE;
	/**
	 * Set from the first header seen while containers is empty; validateExternalHeader requires
	 * every later header to agree.
	 */
	private boolean locationIdsMissing = false;
	private boolean parameterIdsMissing = false;

	// cache for containers with alias ids
	private Container[] aliasContainerArray = Container.clasz.emptyArray();
	private final IntMap<Container> aliasContainerMap = new IntMap<Container>();

	private final List<Container> containers = new LinkedList<Container>();

	/**
	 * putOptionalFlagsCommentAndUser looks up this time in the current array, so a value must
	 * already be stored at it.
	 */
	private long currentTime = Long.MAX_VALUE;
	@Nullable
	private float[] currentExternalCoverageValues = null;

	private ValueSource currentValueSource = ValueSource.AUTOMATIC;
	@Nullable
	private String modifierEditorId = null;
	@Nullable
	private String currentFlagSource = null;
	/**
	 * Number of valid leading entries in the two parallel arrays below; entries beyond it are
	 * ignored.
	 */
	private int currentColumnFlagSourceCount = 0;
	private String[] currentColumnsFlagSources = Clasz.strings.emptyArray();
	private FlagSourceColumn[] currentFlagSourceColumns = FlagSourceColumn.clasz.emptyArray();
	private OutOfDetectionRangeFlag currentOutOfDetectionRangeFlag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
	private State currentState = State.NORMAL;
	@Nullable
	private String currentComment = null;
	@Nullable
	private String currentUser = null;
	private Properties splitValueProperties = Properties.NONE;
	/**
	 * Current geometry as specified by the importer. Null if the current geometry is unknown.
	 */
	@Nullable
	private Geometry currentGeometry = null;

	@Nullable
	private Container current = null;

	/**
	 * When true, every value gets flags written and its value source is forced to PERSISTENT,
	 * whatever currentValueSource holds.
	 */
	private boolean persistentConfigTimeSeriesImport = false;

	/**
	 * Series of these parameters are marked cached in createContainer, which disables incremental
	 * flushing for them.
	 */
	private final Set<Parameter> cachedParameters = new HashSet<Parameter>();
	private final RegionConfig regionConfig;

	/**
	 * Writes the per-value flags, comment, user and properties for the value at currentTime in the
	 * current container. It returns early when all of them are at their defaults and the import is
	 * not a persistent config import, so a plain value leaves the array's flag and comment storage
	 * untouched.
	 */
	private void putOptionalFlagsCommentAndUser() {
		// The early return keeps plain values from allocating flag or comment storage in the
		// array.
		final String comment = getComment();
		// default flags
		if (!persistentConfigTimeSeriesImport &&
				currentOutOfDetectionRangeFlag == OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE &&
				currentState == State.NORMAL &&
				currentFlagSource == null &&
				currentColumnFlagSourceCount == 0 &&
				currentValueSource == ValueSource.AUTOMATIC &&
				comment == null &&
				currentUser == null &&
				splitValueProperties.isNone()) return; // nothing to add;
		// The value must already be stored at currentTime; the assert checks that the time was
		// found.
		int internalIndex = current.array.indexOfTime(currentTime);
		assert internalIndex != -1;

		// add the flags
		if (currentOutOfDetectionRangeFlag != OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE && !current.array.isMissingValue(internalIndex)
				|| currentOutOfDetectionRangeFlag == OutOfDetectionRangeFlag.VARYING)
			current.array.setOutOfDetectionRange(internalIndex, currentOutOfDetectionRangeFlag.toByte());

		if (currentState != State.NORMAL)
			current.array.setState(internalIndex, currentState.toByte());
		if (currentFlagSource != null)
			current.array.setFlagSource(internalIndex,
					FlagSourceUtils.toFlagSourceByte(regionConfig.getCustomFlagSources(), currentFlagSource));
		// Column flag sources are matched by position with their columns; null columns are
		// skipped.
		for (int i = 0, n = currentColumnFlagSourceCount; i < n; i++) {
			final FlagSourceColumn column = currentFlagSourceColumns[i];
			if (column != null) {
				current.array.setColumnFlagSource(internalIndex, column.getStorageKey(),
						FlagSourceUtils.toFlagSourceByte(regionConfig.getCustomFlagSources(), currentColumnsFlagSources[i]));
			}
		}

		// A persistent config import overrides any value source set by the importer.
		if (persistentConfigTimeSeriesImport)
			current.array.setValueSource(internalIndex, ValueSource.Bytes.PERSISTENT);
		else if (currentValueSource != ValueSource.AUTOMATIC)
			current.array.setValueSource(internalIndex, currentValueSource.toByte());

		// add comment from current element or static comment
		if (comment != null) {
			// The array's memory size is read before and after the write so that only the growth
			// is passed to incrementMemorySize; the same pattern repeats for user and properties.
			long totalCapacity = current.array.getMemorySize();
			current.array.setComment(internalIndex, comment);
			incrementMemorySize(current.array.getMemorySize() - totalCapacity);
		}
		if (currentUser != null) {
			long totalCapacity = current.array.getMemorySize();
			current.array.setUser(internalIndex, currentUser);
			incrementMemorySize(current.array.getMemorySize() - totalCapacity);
		}
		if (!splitValueProperties.isNone()) {
			long totalCapacity = current.array.getMemorySize();
			current.array.setProperties(internalIndex, splitValueProperties);
			incrementMemorySize(current.array.getMemorySize() - totalCapacity);
		}
	}

	@Nullable
	private String getComment() {
		// Picks the static comment: the first-value comment while at most one time has been
		// accepted, else the all-values comment. With currentComment "a" and static comment "b"
		// the result is "a b"; if only one exists it is returned alone, and null if neither
		// exists.
		String valueComment = this.commentForFirstValue != null && current.timeAcceptedCount <= 1 ? this.commentForFirstValue : this.commentForAllValues;

		if (valueComment != null || this.currentComment != null) {
			if (valueComment != null && this.currentComment != null)
				return this.currentComment + " " + valueComment;
			return valueComment == null ? this.currentComment : valueComment;
		}
		return null;
	}


	/**
	 * @return true accepted, false rejected
	 */
	private boolean checkGeometryConfig() {
		// Only grid and longitudinal profile series are checked; all other value types are
		// accepted at once.
		final TimeSeriesValueType valueType = current.fewsHeader.getTimeSeriesSet().getValueType();
		if (valueType != TimeSeriesValueType.GRID && valueType != TimeSeriesValueType.LONGITUDINAL_PROFILE) return true;

		final Geometry geometry = current.fewsHeader.getGeometry();
		// Accepts when either the importer gave a geometry that can be stored as is, or a geometry
		// is configured for the series.
		if (isMarshallableGeometrySupplied() || geometry != null) {
			// An importer-supplied geometry with nothing configured is accepted without
			// comparison.
			if (geometry == null) return true;

			// When both geometries are grids, rows and columns must match. A parsed 10 by 20 grid
			// against a configured 10 by 21 grid rejects the series.
			if (this.currentGeometry != null && currentGeometry.getType().isGrid() && geometry.getType().isGrid()) {
				if (geometry.getRows() != currentGeometry.getRows() ||
						geometry.getCols() != currentGeometry.getCols()) {
					log.error("Config.Error: Number of cols/rows (%d,%d) parsed is not the same as configured for location %s (%d,%d) in grids.xml." +
									"Parameter %s will be skipped",
							currentGeometry.getCols(), currentGeometry.getRows(), current.fewsHeader.getLocationId(), geometry.getCols(), geometry.getRows(),
							current.externalHeader.getParameterId());
					return false;
				}
			} else if (currentExternalCoverageValues != null &&
					geometry.size() != currentExternalCoverageValues.length) {
				final String configFile;
				if (geometry.getType() == GeometryType.PROFILE)
					configFile = "branches.xml";
				else
					configFile = "grids.xml";

				log.error("Config.Error: Number of points (%d) parsed is not the same as configured for location %s (%d)  in %s. Parameter %s will be skipped",
						currentExternalCoverageValues.length, current.fewsHeader.getLocationId(), geometry.size(), configFile,
						current.externalHeader.getParameterId());
				return false;
			}
			return true;
		} else {
			// No usable importer geometry and none configured: the error names the file to
			// configure, and the series is always rejected.
			if (this.currentGeometry == null || this.currentGeometry.getType() == GeometryType.NON_GEO_REFERENCED_GRID_GEOMETRY) {
				log.error("Config.Error: Configure a (grid) geometry for %s in grids.xml, parser has not supplied a georeferenced (grid) geometry. Parameter %s will be skipped",
						current.fewsHeader.getLocationId(), current.externalHeader.getParameterId());
			} else if (this.currentGeometry.getType() == GeometryType.PROFILE) {
				log.error("Config.Error: Configure a branch for %s in branches.xml Parameter %s will be skipped",
						current.fewsHeader.getLocationId(), current.externalHeader.getParameterId());
			} else {
				// For a regular grid the error suggests grid XML built from the parsed geometry;
				// any exception while building it leaves the snippet empty.
				String xmlSnippet = "";
				try {
					// should be safe but trap any error to show xml for debug
					if (this.currentGeometry.getType().isRegularGrid()) {
						final String fwsGridGeometryXml = Grids.getGridGeometryXml(new Geometry[]{currentGeometry}, new String[]{current.fewsHeader.getLocationId()});
						xmlSnippet = String.format("Add this to grids.xml%n%s", fwsGridGeometryXml);
					}
				} catch (Exception ignore) {
				}
				log.error("Config.Error: Configure a (grid) geometry for %s in grids.xml, parser has not supplied a regular geometry with parameterless geo datum." +
								"Parameter %s will be skipped%n%s",
						current.fewsHeader.getLocationId(), current.externalHeader.getParameterId(), xmlSnippet);
			}
			return false;
		}
	}

	/**
	 * True when the importer's geometry can be used without configuration: for a temporary
	 * location, for a regular grid whose geo datum has no parameters, or for a quadrilateral grid
	 * of a temporary series.
	 */
	private boolean isMarshallableGeometrySupplied() {
		if (this.currentGeometry == null)
			return false;
		if (current.fewsHeader.getLocation().isTemporary())
			return true;
		if (this.currentGeometry.getType() == GeometryType.REGULAR_GRID && !this.currentGeometry.getGeoDatum().hasParameters())
			return true;
		return this.currentGeometry.getType() == GeometryType.QUADRILATERAL_GRID && isCurrentTimeSeriesTemporary();
	}


	@Nullable
	private Container getAliasContainer(int alias) {
		// small aliases are kept in the array, the others in the map
		boolean inArray = 0 <= alias && alias < 1000;
		// Array aliases past the current array length have no container yet and yield null;
		// negative aliases and aliases of 1000 or more go to the map.
		if (inArray) {
			if (alias >= aliasContainerArray.length)
				return null;
			return aliasContainerArray[alias];
		} else
			return aliasContainerMap.get(alias);
	}

	/**
	 * Returns the first header with the same parameter id. If the external header has qualifiers,
	 * that header must also share at least one qualifier id. Falls back to the first header, so
	 * fewsHeaders must not be empty.
	 */
	private static FewsTimeSeriesHeader getMatchingHeader(final FewsTimeSeriesHeaders fewsHeaders, final TimeSeriesHeader externalHeader) {
		for (int i = 0; i < fewsHeaders.size(); i++) {
			FewsTimeSeriesHeader fewsHeader = fewsHeaders.get(i);
			if (TextUtils.equals(fewsHeader.getParameterId(), externalHeader.getParameterId())) {
				if (externalHeader.getQualifierCount() == 0)
					return fewsHeaders.get(i);
				else { // check qualifiers
					for (int fi = 0; fi < fewsHeader.getQualifierCount(); fi++) {
						for (int xi = 0; xi < externalHeader.getQualifierCount(); xi++)
							if (TextUtils.equals(externalHeader.getQualifierId(xi), fewsHeader.getQualifierId(fi)))
								return fewsHeader;
					}
				}

			}
		}
		return fewsHeaders.get(0); // none found, return first
	}

	private Container createContainer(final TimeSeriesHeader externalHeader) {
		// Throws before anything is created if this header's use of location or parameter ids
		// differs from earlier headers.
		validateExternalHeader(externalHeader);

		Container c = new Container();
		// The container keeps a duplicate of the header, plus the passed object and its version (0
		// if it is not a VersionProvider).
		c.externalHeader = (TimeSeriesHeader) externalHeader.duplicate();
		c.externalHeaderIdentity = externalHeader;
		c.externalHeaderVersion = externalHeader instanceof VersionProvider ? ((VersionProvider) externalHeader).getVersion() : 0;
		c.fewsHeaders = createFewsHeaders(externalHeader);
		// With a modifier editor id the header is chosen by parameter and qualifiers; otherwise
		// the first mapped header is used.
		if (this.modifierEditorId != null) {
			c.fewsHeader = c.fewsHeaders.isEmpty() ? null : getMatchingHeader(c.fewsHeaders, c.externalHeader);
		} else {
			c.fewsHeader = c.fewsHeaders.isEmpty() ? null : c.fewsHeaders.get(0);
		}

		// Rejected containers are returned with a null fewsHeader and are not added to containers;
		// later steps here need a non-null header.
		if (c.fewsHeader == null) {
			if (logWarningsForUnmappableTimeSeries)
				log.warn("Import.Warn: External time series can not be mapped to FEWS time series %s", externalHeader);
			else
				log.debug("External time Series rejected by import %s", externalHeader);
			rejectedTimeSeriesCount++;
			unmappableTimeSeriesCount++;
			return c;
		} else if (logInfoForSuccessfullyImportedTimeSeries) {
			log.info("Import.Info: External time series successfully mapped to FEWS time series %s", externalHeader);
		}

		// The age check applies only to series types with an external forecast time and to headers
		// that actually carry one.
		if (c.fewsHeader.getTimeSeriesType().hasExternalForecastTime() && externalHeader.getForecastTime() != Long.MIN_VALUE) {
			if (externalHeader.getForecastTime() < oldestAllowedExternalForecastTime) {
				log.info("Forecast rejected because it is too old %tc %s", externalHeader.getForecastTime(), externalHeader);
				rejectedTimeSeriesCount++;
				c.fewsHeader = null;
				return c;
			}
		}

		c.arrayType = c.fewsHeader.getTimeSeriesSet().getArrayType();

		c.timeSeriesValueEnumeration = c.fewsHeader.getParameter().getGroup().getTimeSeriesValueEnumeration();
		// Enumerated parameters are refused for rating curve and text arrays; the enumeration is
		// reset before the rejected container is returned.
		if (!c.timeSeriesValueEnumeration.isNone() && (c.arrayType == TimeSeriesArray.Type.RATING_CURVE || c.arrayType == TimeSeriesArray.Type.TEXT)) {
			log.error("Series rejected because parameter enumeration %s is not allowed for %s;%s", c.timeSeriesValueEnumeration.getId(), c.arrayType, externalHeader);
			rejectedTimeSeriesCount++;
			c.timeSeriesValueEnumeration = TimeSeriesValueEnumeration.NONE;
			c.fewsHeader = null;
			return c;
		}

		// Tolerance and delay are looked up per parameter and location pair.
		CompoundKey key = new CompoundKey(c.fewsHeader.getParameter(), c.fewsHeader.getLocation());
		c.timeTolerance = timeTolerances.getTolerance(key);
		c.timeDelay = timeDelays.getDelay(key);
		Parameters domainParameters = c.fewsHeader.getDomainParameters();
		final String externalUnit = externalHeader.getUnit();
		log.debug("External unit %s for %s", externalUnit, externalHeader);
		// Each external unit, including domain and rating curve units, passes through
		// overruleExternalUnit with its configured parameter before conversions are chosen.
		c.externalUnit = overruleExternalUnit(externalUnit, c.fewsHeader.getParameter());

		c.externalDomainUnits = Clasz.strings.newArray(domainParameters.size());
		for (int i = 0; i < c.externalDomainUnits.length; i++)
			c.externalDomainUnits[i] = overruleExternalUnit(externalHeader.getDomainUnit(i), domainParameters.get(i));

		c.externalRatingCurveStageUnit = overruleExternalUnit(externalHeader.getRatingCurveStageUnit(), c.fewsHeader.getRatingCurveStageParameter());
		c.externalRatingCurveDischargeUnit = overruleExternalUnit(externalHeader.getRatingCurveDischargeUnit(), c.fewsHeader.getRatingCurveDischargeParameter());
		final TimeSeriesValueType valueType = c.fewsHeader.getTimeSeriesSet().getValueType();

		c.unitConversion = getUnitConverter(c.fewsHeader.getParameter(), c.externalUnit);
		c.domainUnitConversions = UnitConversion.clasz.newArray(domainParameters.size());
		for (int i = 0; i < c.domainUnitConversions.length; i++)
			c.domainUnitConversions[i] = getUnitConverter(domainParameters.get(i), c.externalDomainUnits[i]);

		// Rating curve conversions exist only for rating curve series; for others they stay null,
		// which gives multiplier 1 and increment 0.
		c.ratingCurveStageUnitConversion = valueType == TimeSeriesValueType.RATING_CURVE ? getUnitConverter(c.fewsHeader.getRatingCurveStageParameter(), c.externalRatingCurveStageUnit) : null;
		c.ratingCurveDischargeUnitConversion = valueType == TimeSeriesValueType.RATING_CURVE ? getUnitConverter(c.fewsHeader.getRatingCurveDischargeParameter(), c.externalRatingCurveDischargeUnit) : null;

		// Rating curves need both stage and discharge units to be valid; other series check only
		// the main unit.
		if (!this.importOnMissingUnitConversion) {
			final boolean valid = valueType == TimeSeriesValueType.RATING_CURVE ?
					// rating curve
					isValidUnit(c.fewsHeader.getRatingCurveStageParameter(), c.externalRatingCurveStageUnit, c.ratingCurveStageUnitConversion)
							&& isValidUnit(c.fewsHeader.getRatingCurveDischargeParameter(), c.externalRatingCurveDischargeUnit, c.ratingCurveDischargeUnitConversion) :
					// standard
					isValidUnit(c.fewsHeader.getParameter(), c.externalUnit, c.unitConversion);

			if (!valid) {
				c.fewsHeader = null; // unable to determine unit datasets will be rejected.
				this.rejectedTimeSeriesCount++;
				this.unmappableTimeSeriesCount++;
				log.debug("External time series (or rating curve) rejected by import since the unit is invalid %s", externalHeader);
				return c;
			}
		}

		c.timeSeriesType = c.fewsHeader.getTimeSeriesType();

		c.cached = this.cachedParameters.contains(c.fewsHeader.getParameter());

		// if the individual timeSeries have varying timeSteps, settings are implicitly irregularTimeStep
		if (!(c.timeTolerance != 0L && c.fewsHeaders.containsRegularTimeStep()) && c.fewsHeaders.getCommonTimeStep() != null)
			c.temporaryTimeStep = null;
		else
			c.temporaryTimeStep = IrregularTimeStep.INSTANCE; // temporary irregular time step

		c.multiplier = getMultiplier(c.unitConversion);
		// The increment combines the conversion's increment with the datum shift, if any, for the
		// series location.
		c.increment = getIncrement(c.fewsHeader.getLocation(), c.fewsHeader.getParameter(), c.unitConversion);

		c.domainMultipliers = domainParameters.isEmpty() ? Clasz.floats.emptyArray() : new float[domainParameters.size()];
		c.domainIncrements = domainParameters.isEmpty() ? Clasz.floats.emptyArray() : new float[domainParameters.size()];
		for (int i = 0; i < c.domainMultipliers.length; i++) {
			c.domainMultipliers[i] = getMultiplier(c.domainUnitConversions[i]);
			c.domainIncrements[i] = getIncrement(c.fewsHeader.getLocation(), domainParameters.get(i), c.domainUnitConversions[i]);
		}

		c.ratingCurveStageMultiplier = getMultiplier(c.ratingCurveStageUnitConversion);
		c.ratingCurveStageIncrement = getIncrement(c.fewsHeader.getLocation(), c.fewsHeader.getRatingCurveStageParameter(), c.ratingCurveStageUnitConversion);

		c.ratingCurveDischargeMultiplier = getMultiplier(c.ratingCurveDischargeUnitConversion);
		c.ratingCurveDischargeIncrement = getIncrement(c.fewsHeader.getLocation(), c.fewsHeader.getRatingCurveDischargeParameter(), c.ratingCurveDischargeUnitConversion);
		// The discharge side is expected to carry no offset.
		assert c.ratingCurveDischargeIncrement == 0.0f;

		// series which require having all the values or time stored internally
		c.allowIncrementalFlush =
				!(c.timeSeriesType.hasExternalForecastTime() && c.externalHeader.getForecastTime() == Long.MIN_VALUE ||
						c.cached ||
						c.temporaryTimeStep != null
				);

		log.debug("Parsing of time series started %s", c.fewsHeader);
		// Only fully accepted containers are added, so a rejected header does not fix the id
		// baseline in validateExternalHeader.
		this.containers.add(c);

		return c;
	}

	private void validateExternalHeader(final TimeSeriesHeader externalHeader) {
		// issue error when part of the series has ids and other not
		final String locationId = externalHeader.getLocationId();
		final String parameterId = externalHeader.getParameterId();
		// While containers is empty, each header resets the baseline; later headers must match it
		// or a RuntimeException is thrown.
		if (this.containers.isEmpty()) {
			this.locationIdsMissing = locationId == null;
			this.parameterIdsMissing = parameterId == null;
		} else {
			if (locationId == null != this.locationIdsMissing) throw new RuntimeException("Parser program error. Location id should be set for all of the headers or for none of the headers");
			if (parameterId == null != this.parameterIdsMissing) throw new RuntimeException("Parser program error. Parameter id should be set for all of the headers or for none of the headers");
		}
	}

	private static float getMultiplier(@Nullable final UnitConversion unitConversion) {
		// A missing conversion leaves values unscaled.
		if (unitConversion == null) return 1;
		else return unitConversion.getMultiplier();
	}

	private float getIncrement(final Location location, final Parameter parameter, @Nullable final UnitConversion unitConversion) {
		// Unconfigured parameters, such as absent rating curve parameters, get no offset.
		if (parameter.isNone()) return 0;
		// The location's z is taken at the start of the view's geometry and relation period.
		float zOfLocation = (float) location.getGeoPoint(this.timeSeriesView.getGeometryAndRelationPeriod().getStartTime()).getZ();
		final boolean parameterConvertsDatum = convertDatum && parameter.getGroup().hasDatum();
		final boolean conversionConvertsDatum = unitConversion != null && unitConversion.convertDatum();
		final boolean applyDatum = parameterConvertsDatum || conversionConvertsDatum;

		final float increment = unitConversion == null ? 0 : unitConversion.getIncrement();
		// For example, a conversion increment of 0 with datum applied and z 2.5 gives -2.5; a NaN
		// z leaves the increment unchanged.
		if (applyDatum && !Float.isNaN(zOfLocation))
			return increment - zOfLocation;
		else
			return increment;
	}

	@Nullable
	private UnitConversion getUnitConverter(final Parameter parameter, @Nullable final String externalUnit) {
		// A null external unit means there is nothing to convert.
		if (unitConversions == null) return null;
		if (externalUnit == null) return null; // no conversion
		// Reaching here with an unconfigured parameter means a rating curve parameter is missing,
		// which is logged as an error.
		if (parameter.isNone()) {
			log.error("ratingCurveStageParameter and ratingCurveDischargeParameter should be configured in RegionConfig/Parameters.xml to convert units");
			return null;
		}
		final ParameterGroup parameterGroup = parameter.getGroup();
		final String fewsUnit = parameterGroup.getUnit();
		// can be null
		return unitConversions.getExistingUnitConverter(externalUnit, fewsUnit);
	}

	/**
	 * Returns true for a missing external unit, or a unit equal to the group unit, or a unit that
	 * has a conversion. For example, "cm" against a group unit "m" is valid only if a conversion
	 * exists.
	 */
	private static boolean isValidUnit(final Parameter parameter, @Nullable final String externalUnit, @Nullable final UnitConversion unitConversion) {
		if (externalUnit == null) return true;
		if (parameter.isNone()) {
			log.error("ratingCurveStageParameter and ratingCurveDischargeParameter should be configured in RegionConfig/Parameters.xml to obtain units");
			return false;
		}

		// equal units
		final String parameterGroupUnit = parameter.getGroup().getUnit();
		if (TextUtils.equals(externalUnit, parameterGroupUnit)) return true;
		return unitConversion != null;
	}

}
