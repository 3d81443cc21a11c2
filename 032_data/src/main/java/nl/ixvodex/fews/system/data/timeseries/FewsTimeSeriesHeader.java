/*
 * Describes one time series by its location, original location and ensemble member, plus a Shared
 * record holding the time-series set, rating-curve and chainage parameters, descriptors, four
 * periods, times and flags, and answers header queries from that data. Almost all configuration is
 * immutable, so each change of view period, flag, year tag, time step, location, parameter or read
 * mode yields a new header from a createCopy or createFor method, which usually returns this when
 * nothing would change. Shared.getInstance reuses the record it built last when every component
 * matches, so chains of copies often share one record. Resolved groups, filter result, thresholds,
 * validation limits and creation times stay mutable and are set by callers after construction.
 */
package nl.ixvodex.fews.system.data.timeseries;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.CoveragePostProcessing;
import nl.ixvodex.fews.system.data.config.region.ExtremeValuesValidationLimits;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.CachedHashCode;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.CellMethod;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.StandardName;
import nl.ixvodex.util.timeseries.StandardNameModifier;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.VerticalPositiveDirection;

/**
 * The hash code is cached by the base class and computed once by calculateHashCode. fastEquals and
 * keyEquals are two separate notions of sameness, and each compares a different subset of the
 * fields.
 */
public class FewsTimeSeriesHeader extends CachedHashCode<FewsTimeSeriesHeader> implements TimeSeriesHeader {

	/**
	 * Used by getMemorySize for the shallow size of one header object.
	 */
	public static final Clasz<FewsTimeSeriesHeader> clasz = Clasz.get(FewsTimeSeriesHeader.class);

	/**
	 * The value -1 means no resolution has been recorded. setResolvedTimeSeriesGroup refuses a
	 * version equal to the current one, so each new resolution must carry a different number.
	 */
	private int resolvedTimeSeriesGroupsVersion = -1;
	/**
	 * Holds whatever resolved group was last set. getResolvedTimeSeriesGroup picks the main group
	 * for this series from it.
	 */
	@Nullable private TimeSeriesGroup resolvedTimeSeriesGroups = null;

	/**
	 * Can differ from originalLocation when the time-series set uses a location relation. toString
	 * then prints both ids.
	 */
	private final Location location;
	private final Location originalLocation;
	private final EnsembleMember ensembleMember;
	/**
	 * Starts as NONE and changes only through the package-private setter. Copies made by the
	 * private constructor start again at NONE.
	 */
	private FilterModuleInstanceSetResult filterModuleInstanceSetResult = FilterModuleInstanceSetResult.NONE;
	/**
	 * When null, getHighLevelThresholdCount returns 0 and getHighLevelThreshold throws
	 * IndexOutOfBoundsException.
	 */
	@Nullable private ThresholdValueSet thresholdValueSet = null;
	/**
	 * When null, every getValidation method returns an infinite bound. The private constructor
	 * does not take this field, so copies built through it start without limits.
	 */
	@Nullable private ExtremeValuesValidationLimits extremeValuesValidationLimits = null;
	/**
	 * Starts at Long.MIN_VALUE in both building constructors. Only the copy constructor carries it
	 * over from the source header.
	 */
	private long creationTime;
	/**
	 * Starts at Long.MAX_VALUE in both building constructors and changes only through
	 * setEarliestTaskRunCompletionTime.
	 */
	private long earliestTaskRunCompletionTime;

	/**
	 * All configuration that copies may share. Many header instances can point at one record, so
	 * it must never be changed in place.
	 */
	private final Shared s;

	/**
	 * Orders headers by location id, then parameter id, then qualifier set, then ensemble member,
	 * each by its own compareTo. Both ids must be non-null. The asserts check that only when
	 * assertions are on; otherwise a null id throws NullPointerException at compareTo.
	 */
	public static int comparator(FewsTimeSeriesHeader first, FewsTimeSeriesHeader second) {
		assert first.getLocationId() != null;
		assert second.getLocationId() != null;
		assert first.getParameterId() != null;
		assert second.getParameterId() != null;
		int locationCompare = first.getLocationId().compareTo(second.getLocationId());
		if (locationCompare != 0) return locationCompare;
		int parameterCompare = first.getParameterId().compareTo(second.getParameterId());
		if (parameterCompare != 0) return parameterCompare;
		int qualifierCompare = first.getQualifierSet().compareTo(second.getQualifierSet());
		if (qualifierCompare != 0) return qualifierCompare;
		return first.ensembleMember.compareTo(second.ensembleMember);
	}

	/**
	 * Main constructor. It validates the argument combination, then packs the shared part through
	 * Shared.getInstance with no expiry time (Long.MIN_VALUE) and synch level -1. Resolved groups
	 * start unset and no thresholds are attached. simulatedHistoricalModuleRunDescriptor is not in
	 * the null checks, but it is dereferenced in the last check.
	 */
	public FewsTimeSeriesHeader(
			TimeSeriesSet timeSeriesSet,
			RatingCurveParameters ratingCurveParameters,
			Parameter chainageParameter,
			Location location,
			Location originalLocation,
			ModuleInstanceDescriptor moduleInstanceDescriptor,
			long externalForecastTime,
			SystemActivityDescriptor singleSystemActivityDescriptor,
			ModuleRunDescriptor moduleRunDescriptor,
			ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor,
			EnsembleMember ensembleMember,
			Period viewPeriod,
			Period storedViewPeriod,
			Period irregularTimeStepStoredViewPeriod,
			Period lastAvailableCyclePeriod,
			long systemTime,
			int flags) {

		// Besides null checks, it enforces these rules. A module run is allowed only for simulated
		// types. The display-unit flag needs an available conversion. An external forecast time
		// other than Long.MIN_VALUE needs a type that has one. Without LOCAL_DATUM there must be a
		// datum parameter. READ_COMPLETE_FORECAST mode forbids a simulated-historical run.
		Arguments.require.notNull(timeSeriesSet)
				.notNull(ratingCurveParameters)
				.notNull(chainageParameter)
				.notNull(originalLocation)
				.notNull(location)
				.notNull(moduleInstanceDescriptor)
				.notNull(singleSystemActivityDescriptor)
				.notNull(moduleRunDescriptor)
				.notNull(ensembleMember)
				.notNull(viewPeriod)
				.notNull(storedViewPeriod)
				.notNull(irregularTimeStepStoredViewPeriod)
				.notNull(lastAvailableCyclePeriod)
				.isTrue(timeSeriesSet.getTimeSeriesType().isSimulated() || moduleRunDescriptor.isNone())
				.not((flags & Flags.DISPLAY_UNIT_USED) != 0 && !TimeSeriesViewUtils.isDisplayUnitConversionAvailable(timeSeriesSet, ratingCurveParameters))
				.isTrue(timeSeriesSet.getTimeSeriesType().hasExternalForecastTime() || externalForecastTime == Long.MIN_VALUE)
				.isTrue((flags & Flags.LOCAL_DATUM) != 0 || TimeSeriesViewUtils.hasDatumParameter(timeSeriesSet, ratingCurveParameters))
				.not(timeSeriesSet.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST && !simulatedHistoricalModuleRunDescriptor.isNone())
		;
		this.location = location;
		this.originalLocation = originalLocation;
		this.ensembleMember = ensembleMember;
		creationTime = Long.MIN_VALUE;
		earliestTaskRunCompletionTime = Long.MAX_VALUE;
		// Both fresh headers and copies go through this factory, so an identical configuration
		// built right after another one reuses that Shared record instead of allocating a new one.
		s = Shared.getInstance(
				timeSeriesSet,
				ratingCurveParameters,
				chainageParameter,
				moduleInstanceDescriptor,
				moduleRunDescriptor,
				simulatedHistoricalModuleRunDescriptor,
				singleSystemActivityDescriptor,
				storedViewPeriod,
				irregularTimeStepStoredViewPeriod,
				lastAvailableCyclePeriod,
				viewPeriod,
				systemTime,
				externalForecastTime,
				Long.MIN_VALUE,
				-1,
				flags
		);
	}

	/**
	 * Used by every copy method that keeps the shared record or derives it from the old one. The
	 * caller decides whether resolved groups and thresholds survive. Creation and completion times
	 * reset to their initial values, and validation limits and the filter result start empty.
	 */
	private FewsTimeSeriesHeader(
			int resolvedTimeSeriesGroupsVersion,
			@Nullable TimeSeriesGroup resolvedTimeSeriesGroups,
			Location location,
			Location originalLocation,
			EnsembleMember ensembleMember,
			@Nullable ThresholdValueSet thresholdValueSet,
			Shared s) {
		Arguments.require.notNull(location);
		this.resolvedTimeSeriesGroupsVersion = resolvedTimeSeriesGroupsVersion;
		this.resolvedTimeSeriesGroups = resolvedTimeSeriesGroups;
		this.location = location;
		this.originalLocation = originalLocation;
		this.ensembleMember = ensembleMember;
		this.thresholdValueSet = thresholdValueSet;
		creationTime = Long.MIN_VALUE;
		earliestTaskRunCompletionTime = Long.MAX_VALUE;
		this.s = s;
		// Without LOCAL_DATUM the set must have a datum parameter and the location must offer a Z
		// value. This is checked only when assertions are enabled.
		assert ((s.flags & Flags.LOCAL_DATUM) != 0) || hasDatumParameter() && location.isAnyZAvailable();
	}

	/**
	 * Takes over the same Shared record, locations, resolved groups, thresholds, validation limits
	 * and both times. filterModuleInstanceSetResult is not copied and stays NONE.
	 */
	protected FewsTimeSeriesHeader(FewsTimeSeriesHeader other) {
		Arguments.require.notNull(other);
		s = other.s;
		location = other.location;
		originalLocation = other.originalLocation;
		ensembleMember = other.ensembleMember;
		resolvedTimeSeriesGroupsVersion = other.resolvedTimeSeriesGroupsVersion;
		resolvedTimeSeriesGroups = other.resolvedTimeSeriesGroups;
		extremeValuesValidationLimits = other.extremeValuesValidationLimits;
		creationTime = other.creationTime;
		earliestTaskRunCompletionTime = other.earliestTaskRunCompletionTime;
		thresholdValueSet = other.thresholdValueSet;
	}

	public final TimeSeriesSet getTimeSeriesSet() {
		return s.timeSeriesSet;
	}

	public final Location getLocation() {
		return location;
	}

	/**
	 * Compares by the location's fastEquals, unlike locationAndParameterEquals, which requires the
	 * very same Location and Parameter instances.
	 */
	public final boolean locationEquals(Location location) {
		return this.location.fastEquals(location);
	}

	public final boolean locationAndParameterEquals(Location location, Parameter parameter) {
		return this.location == location && getParameter() == parameter;
	}

	public final Location getOriginalLocation() {
		return originalLocation;
	}

	public final Parameter getParameter() {
		return s.timeSeriesSet.getParameter();
	}

	public final TimeSeriesType getTimeSeriesType() {
		return s.timeSeriesSet.getTimeSeriesType();
	}

	public final boolean parameterEquals(Parameter parameter) {
		return s.timeSeriesSet.parameterEquals(parameter);
	}

	public final Parameters getDomainParameters() {
		return s.timeSeriesSet.getDomainParameters();
	}

	public final Parameter getChainageParameter() {
		return s.chainageParameter;
	}

	public final Parameter getRatingCurveStageParameter() {
		return s.ratingCurveParameters.getRatingCurveStageParameter();
	}

	/**
	 * True when the set and rating-curve parameters allow conversion to a datum. The constructors
	 * require either this or LOCAL_DATUM.
	 */
	final boolean hasDatumParameter() {
		return TimeSeriesViewUtils.hasDatumParameter(s.timeSeriesSet, s.ratingCurveParameters);
	}
	public final Parameter getRatingCurveDischargeParameter() {
		return s.ratingCurveParameters.getRatingCurveDischargeParameter();
	}

	public final QualifierSet getQualifierSet() {
		return s.timeSeriesSet.getQualifierSet();
	}

	@Nullable
	public final CharSequence getQualifierSetId() {
		return s.timeSeriesSet.getQualifierSet().getId();
	}

	final CharSequence getPersistentQualifierSetId() {
		return s.timeSeriesSet.getQualifierSet().getPersistentId();
	}


	/**
	 * Returns the period for which the data is to be displayed.
	 */
	public final Period getViewPeriod() {
		return s.viewPeriod;
	}

	public final long getExternalForecastTime() {
		return s.externalForecastTime;
	}

	/**
	 * Returns Long.MIN_VALUE unless the type is simulated and a module run is attached. In that
	 * case it returns time0 of the run's task.
	 */
	final long getSimulatedForecastTime() {
		if (!s.timeSeriesSet.getTimeSeriesType().isSimulated()) return Long.MIN_VALUE;
		if (s.moduleRunDescriptor.isNone()) return Long.MIN_VALUE;
		return s.moduleRunDescriptor.getTaskRunDescriptor().getTime0();
	}

	/**
	 * Rejects early on class or cached hash mismatch, then compares ensemble member, both
	 * locations, external forecast time, module run and time-series set. Periods, flags and the
	 * other shared parts are not compared, so headers differing only in view period are equal
	 * here. Every part of the hash is compared, so equal headers also hash alike.
	 */
	@Override
	public boolean fastEquals(@Nullable FewsTimeSeriesHeader other) {
		if (this == other) return true;
		if (other == null) return false;
		if (getClass() != other.getClass()) return false;
		if (hashCode() != other.hashCode()) return false;

		if (!ensembleMember.fastEquals(other.ensembleMember)) return false;
		if (!originalLocation.fastEquals(other.originalLocation)) return false;
		if (!location.fastEquals(other.location)) return false;
		if (s.externalForecastTime != other.s.externalForecastTime) return false;
		if (!s.moduleRunDescriptor.fastEquals(other.s.moduleRunDescriptor)) return false;
		if (!s.timeSeriesSet.fastEquals(other.s.timeSeriesSet)) return false;
		return true;
	}

	@Override @Nullable public final String getLocationId() {
		return location.getId();
	}

	public final boolean locationIdEquals(@Nullable String locationId) {
		return TextUtils.equals(getLocationId(), locationId);
	}

	/**
	 * A shape name from the coverage post-processing, when present, replaces the location name.
	 */
	public final String getLocationName() {
		String shapeName = s.timeSeriesSet.getCoveragePostProcessing().getShapeName();
		if (shapeName != null) return shapeName;
		return location.getName();
	}

	public final String getLocationDescription() {
		return location.getDescription();
	}

	/**
	 * Returns null for vertical profiles, whether configured or on the fly. On-the-fly
	 * longitudinal profiles get the point geometry of all the set's locations at the shared system
	 * time. Otherwise it uses the location's default geometry for the value type, then its
	 * parent's, and finally null when there is no parent.
	 */
	@Override @Nullable public final Geometry getGeometry() {
		if (getTimeSeriesSet().getCoveragePostProcessing().getType() == TimeSeriesPostProcessingType.VERTICAL_PROFILE) return null;
		if (getTimeSeriesSet().isOnThyFlyVerticalProfile()) return null;
		if (getTimeSeriesSet().isOnTheFlyLongitudinalProfile())
			return getTimeSeriesSet().getLocations(Period.ANY_TIME).getPointsGeometry(s.systemTime);

		Location location = this.location;
		Geometry geometry = location.getDefaultGeometry(s.timeSeriesSet.getValueType(), s.systemTime);
		if (geometry != null) return geometry;

		// fall back to the geometry of the parent location
		Location parent = location.getParentLocation();
		if (parent.isNone()) return null;
		return parent.getDefaultGeometry(s.timeSeriesSet.getValueType(), s.systemTime);
	}

	public final double getHeight() {
		return location.getGeoPoint().getZ();
	}

	public final double getBedLevel() {
		return location.getBedLevel();
	}

	@Override
	public final double getLayerSigmaCoordinate() {
		return location.getLayerSigmaCoordinate();
	}

	@Override @Nullable
	public final String getParameterId() {
		return getParameter().getId();
	}

	public final String getParameterName() {
		return s.timeSeriesSet.getParameter().getName();
	}

	public final String getParameterDescription() {
		return s.timeSeriesSet.getParameter().getDescription();
	}

	public final boolean parameterIdEquals(@Nullable String parameterId) {
		return TextUtils.equals(getParameterId(), parameterId);
	}

	@Override public final int getDomainParameterCount() {
		return s.timeSeriesSet.getDomainParameters().size();
	}

	@Override
	public final String getDomainParameterId(int i) {
		return s.timeSeriesSet.getDomainParameters().get(i).getId();
	}

	public final String getDomainParameterName(int i) {
		return s.timeSeriesSet.getDomainParameters().get(i).getName();
	}

	@Override
	public final int getQualifierCount() {
		return s.timeSeriesSet.getQualifierSet().size();
	}

	@Override
	public final String getQualifierId(int i) {
		return s.timeSeriesSet.getQualifierSet().get(i).getId();
	}

	public final ParameterType getParameterType() {
		return s.timeSeriesSet.getParameter().getGroup().getParameterType();
	}

	@Override
	public final StandardName getStandardName() {
		return s.timeSeriesSet.getParameter().getStandardName();
	}

	public final StandardName getDomainStandardName(int domainIndex) {
		return s.timeSeriesSet.getDomainParameters().get(domainIndex).getStandardName();
	}

	public final StandardNameModifier getStandardNameModifier() {
		return s.timeSeriesSet.getParameter().getStandardNameModifier();
	}

	public final StandardNameModifier getDomainStandardModifier(int domainIndex) {
		return s.timeSeriesSet.getDomainParameters().get(domainIndex).getStandardNameModifier();
	}

	public final VerticalPositiveDirection getDomainVerticalPositiveDirection(int domainIndex) {
		return s.timeSeriesSet.getDomainParameters().get(domainIndex).getVerticalPositiveDirection();
	}

	public final CellMethod getCellMethod() {
		return s.timeSeriesSet.getParameter().getCellMethod();
	}

	/**
	 * Chooses between the display unit and the storage unit of the parameter group by the
	 * DISPLAY_UNIT_USED flag. The domain, chainage and rating-curve unit getters below follow the
	 * same rule.
	 */
	@Override
	public final String getUnit() {
		final ParameterGroup group = s.timeSeriesSet.getParameter().getGroup();
		return isDisplayUnitUsed() ? group.getDisplayUnit() : group.getUnit();
	}

	@Override
	public final String getDomainUnit(int domainIndex) {
		final ParameterGroup group = s.timeSeriesSet.getDomainParameters().get(domainIndex).getGroup();
		return isDisplayUnitUsed() ? group.getDisplayUnit() : group.getUnit();
	}

	public final String getChainageUnit() {
		final ParameterGroup group = s.chainageParameter.getGroup();
		return isDisplayUnitUsed() ? group.getDisplayUnit() : group.getUnit();
	}

	@Override
	public final String getRatingCurveStageUnit() {
		final ParameterGroup group = s.ratingCurveParameters.getRatingCurveStageParameter().getGroup();
		return isDisplayUnitUsed() ? group.getDisplayUnit() : group.getUnit();
	}

	@Override
	public final String getRatingCurveDischargeUnit() {
		final ParameterGroup group = s.ratingCurveParameters.getRatingCurveDischargeParameter().getGroup();
		return isDisplayUnitUsed() ? group.getDisplayUnit() : group.getUnit();
	}

	@Override
	public final TimeStep getTimeStep() {
		return s.timeSeriesSet.getTimeStep();
	}

	public final RelativePeriod getAggregationPeriod() {
		return s.timeSeriesSet.getAggregationPeriod();
	}

	public final long getAggregationMillis() {
		return s.timeSeriesSet.getAggregationMillis();
	}

	@Override
	public final String getEnsembleId() {
		return ensembleMember.getEnsembleId();
	}

	@Override
	public final String getEnsembleMemberId() {
		return ensembleMember.getId();
	}

	public final int getEnsembleMemberIndex() {
		return ensembleMember.getIntId();
	}

	/**
	 * Always empty for this header type.
	 */
	public final Properties getAttributes() {
		return Properties.NONE;
	}

	public final int getHighLevelThresholdCount() {
		if (thresholdValueSet == null) return 0;
		return thresholdValueSet.getLevelThresholdValuesCount();
	}

	/**
	 * Builds a live view on threshold i. Each call to getValue reads the level value for the set's
	 * aggregation length, then converts it to the display unit when that flag is on. The groups of
	 * the view are computed once, when the view is created.
	 */
	public final TimeSeriesHeader.Threshold getHighLevelThreshold(int i) {
		ThresholdValueSet thresholdValueSet = this.thresholdValueSet;
		// No thresholds are attached, so every index is out of range.
		if (thresholdValueSet == null) throw new IndexOutOfBoundsException();
		LevelThresholdValue levelThresholdValue = thresholdValueSet.getLevelThresholdValue(i);
		LevelThreshold levelThreshold = levelThresholdValue.getLevelThreshold();
		ThresholdGroup[] thresholdGroups = getThresholdGroups(thresholdValueSet.getLevelThresholdValue(i).getLevelThreshold());
		return new TimeSeriesHeader.Threshold() {
			public String getId() {
				return levelThreshold.getId();
			}

			public String getName() {
				return levelThreshold.getName();
			}

			public float getValue() {
				float value = levelThresholdValue.getValue(FewsTimeSeriesHeader.this.s.timeSeriesSet.getAggregationMillis());
				if (!FewsTimeSeriesHeader.this.isDisplayUnitUsed()) return value;
				UnitConversion displayUnitConversion = FewsTimeSeriesHeader.this.s.timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion();
				// Setting DISPLAY_UNIT_USED requires a conversion in the constructors,
				// createCopyNewFlag and the Shared factories, so the conversion is expected to
				// exist here.
				assert displayUnitConversion != null;
				return displayUnitConversion.convert(value);
			}

			@Nullable
			public String getLabel() {
				return levelThresholdValue.getLabel();
			}

			@Nullable
			public String getComment() {
				return levelThresholdValue.getComment();
			}

			@Nullable
			public String getDescription() {
				return levelThresholdValue.getDescription();
			}

			public int getGroupCount() {
				return thresholdGroups.length;
			}

			public String getGroupId(int groupIndex) {
				return thresholdGroups[groupIndex].getId();
			}

			public String getGroupName(int groupIndex) {
				return thresholdGroups[groupIndex].getName();
			}
		};
	}

	/**
	 * Keeps those threshold groups applicable at this header's location that contain the given
	 * threshold. It requires thresholdValueSet to be non-null, which the caller has already
	 * checked.
	 */
	private ThresholdGroup[] getThresholdGroups(nl.ixvodex.fews.system.data.config.region.Threshold threshold) {
		assert thresholdValueSet != null;
		return ThresholdGroup.clasz.newArrayFromWhere(thresholdValueSet.getApplicableThresholdGroups(location),
				group -> group.contains(threshold));
	}

	/**
	 * Returns the same instance, so the mutable fields (thresholds, times, resolved groups) are
	 * shared with whoever received the "duplicate".
	 */
	@Override
	public final FewsTimeSeriesHeader duplicate() {
		return this;
	}

	/**
	 * Synchronization level of the data.
	 */
	public final int getSynchLevel() {
		return s.synchLevel;
	}

	public final long getExpiryTime() {return s.expiryTime;}

	public final ModuleInstanceDescriptor getModuleInstanceDescriptor() {
		return s.moduleInstanceDescriptor;
	}
	/**
	 * could be none if no task run associated with this descriptor
	 */
	public final SystemActivityDescriptor getSingleSystemActivityDescriptor() {
		return s.singleSystemActivityDescriptor;
	}
	/**
	 * Returns the taskRunDescriptor of the module run descriptor.
	 */
	public final TaskRunDescriptor getTaskRunDescriptor() {
		return s.moduleRunDescriptor.getTaskRunDescriptor();
	}

	public final EnsembleMember getEnsembleMember() {
		return ensembleMember;
	}
	/**
	 * Returns {@link EnsembleMember#MAIN} when the group is not an ensemble, otherwise the ensemble member of this header.
	 */
	public final EnsembleMember getEnsembleMember(TimeSeriesGroup timeSeriesGroup) {
		// Non-ensemble groups always map to MAIN, so per-member headers collapse onto one member
		// for them.
		return !timeSeriesGroup.isEnsemble() ? EnsembleMember.MAIN : ensembleMember;
	}

	public final FilterModuleInstanceSetResult getFilterModuleInstanceSetResult() {
		return filterModuleInstanceSetResult;
	}

	/**
	 * Package-private, so only code in this package can record the filter outcome.
	 */
	final void setFilterModuleInstanceSetResult(FilterModuleInstanceSetResult filterModuleInstanceSetResult) {
		this.filterModuleInstanceSetResult = filterModuleInstanceSetResult;
	}

	public final Period getStoredViewPeriod() {
		return s.storedViewPeriod;
	}

	/**
	 * For time series in last file mode the reading is limited to the last received cycle.
	 */
	public final Period getLastAvailableCyclePeriod() {
		return s.lastAvailableCyclePeriod;
	}

	public final Period getIrregularTimeStepStoredViewPeriod() {
		return s.irregularTimeStepStoredViewPeriod;
	}

	/**
	 * The flag getters below each test one bit of the shared flags word, which is also why they
	 * return the same value for every header sharing a record.
	 */
	public final boolean isDisplayUnitUsed() {
		return (s.flags & Flags.DISPLAY_UNIT_USED) != 0;
	}

	public final boolean isDownloadFromArchive() {
		return (s.flags & Flags.FROM_ARCHIVE) != 0;
	}

	/**
	 * This flag is set when the data can be modified (imported) in its own local datum and cannot be transformed into the global datum.
	 * When flag is not set then assuming TimeSeriesViewUtils.hasDatumParameter to return true.
	 */
	public final boolean isLocalDatum() {
		return (s.flags & Flags.LOCAL_DATUM) != 0;
	}

	final boolean isDisapprovedExternalForecast() {
		return (s.flags & Flags.DISAPPROVED_EXTERNAL_FORECAST) != 0;
	}

	/**
	 * Combines the time-series set, original location, module run and ensemble member in the usual
	 * 31-multiplier chain. fastEquals compares each of these, so headers it calls equal get the
	 * same hash. Location and periods are left out.
	 */
	@Override
	protected int calculateHashCode() {
		int h = s.timeSeriesSet.hashCode();
		h = 31 * h + originalLocation.hashCode();
		h = 31 * h + s.moduleRunDescriptor.hashCode();
		h = 31 * h + ensembleMember.hashCode();
		return h;
	}

	/**
	 * Sameness as a storage key: current location, module instance, ensemble member and the set
	 * ignoring location and ensemble. Unlike fastEquals, it ignores module run and forecast time.
	 */
	public final boolean keyEquals(@Nullable FewsTimeSeriesHeader other) {
		if (this == other) return true;
		if (other == null) return false;
		if (getClass() != other.getClass()) return false;
		if (!location.fastEquals(other.location)) return false;
		if (!s.moduleInstanceDescriptor.fastEquals(other.s.moduleInstanceDescriptor)) return false;
		if (!ensembleMember.fastEquals(other.ensembleMember)) return false;
		if (!s.timeSeriesSet.keyEqualsIgnoreLocationAndEnsembleMember(other.s.timeSeriesSet)) return false;
		return true;
	}

	/**
	 * Compares module instance, the ensemble member instance by identity, and the set ignoring
	 * location and ensemble member. Location, original location and forecast time play no part.
	 */
	public final boolean timeSeriesEqualsIgnoreLocationAndForecast(@Nullable FewsTimeSeriesHeader other) {
		if (this == other) return true;
		if (other == null) return false;
		if (getClass() != other.getClass()) return false;
		if (!s.moduleInstanceDescriptor.fastEquals(other.s.moduleInstanceDescriptor)) return false;
		if (ensembleMember != other.ensembleMember) return false;
		return s.timeSeriesSet.timeSeriesEqualsIgnoreLocationAndEnsembleMember(other.s.timeSeriesSet);
	}

	/**
	 * Builds a space-separated summary. With no location relation it shows the location id alone,
	 * otherwise it shows the id followed by the original location id in parentheses. Then come
	 * parameter, unit in parentheses, qualifiers and time step. The aggregation period is added
	 * only when it is not NEVER, then the module instance, and the ensemble member only when it is
	 * not MAIN.
	 */
	@Override public String toString() {
		return StringJoiner.newSkipMissing(" ")
				.addIf(s.timeSeriesSet.getLocationRelation().isNone(), getLocationId()) //
				.addIf(!s.timeSeriesSet.getLocationRelation().isNone(), String.format("%s (%s)", getLocationId(), originalLocation.getId())) //
				.add(getParameterId()).format("(%s)", getUnit())
				.add(getQualifierSet()).add(getTimeStep())
				.addIfNotSame(RelativePeriod.NEVER, getAggregationPeriod())
				.add(s.moduleInstanceDescriptor)
				.addIfNotSame(EnsembleMember.MAIN, ensembleMember)
				.toString();
	}

	public final String getCaption() {
		return s.timeSeriesSet.getParameter().getShortName() + " " + location.getName();
	}

	/**
	 * Copy for reading history. The time0 period serves as both view and stored view, the original
	 * view period becomes the irregular-step stored period, and there is no last cycle
	 * (Period.NEVER). Resolved groups and thresholds are kept.
	 */
	final FewsTimeSeriesHeader createHistoryDescriptor(Period originalTime0TimePeriod, Period originalViewPeriod, long originalSystemTime) {
		return new FewsTimeSeriesHeader(
				resolvedTimeSeriesGroupsVersion,
				resolvedTimeSeriesGroups,
				location,
				originalLocation,
				ensembleMember,
				thresholdValueSet,
				s.createForPeriod(
						originalTime0TimePeriod,
						originalTime0TimePeriod, //view and stored view are same for history
						originalViewPeriod,
						Period.NEVER, //no last available cycle for history
						originalSystemTime
				)
		);
	}

	/**
	 * Returns null for a NONE location. Otherwise it returns the resolved main group, or an
	 * unresolved group built from this header when nothing is resolved.
	 */
	@Nullable
	public final TimeSeriesGroup getTimeSeriesGroup() {
		if (location.isNone()) return null;
		TimeSeriesGroup timeSeriesGroup = getResolvedTimeSeriesGroup();
		return timeSeriesGroup != null ? timeSeriesGroup : TimeSeriesGroup.createUnresolvedTimeSeriesGroup(this);
	}

	@Nullable
	public final TimeSeriesGroup getResolvedTimeSeriesGroup() {
		return TimeSeriesViewUtils.getMainTimeSeriesGroup(resolvedTimeSeriesGroups, s.timeSeriesSet);
	}

	final int getResolvedTimeSeriesGroupsVersion() {
		return resolvedTimeSeriesGroupsVersion;
	}

	@Nullable
	public final TimeSeriesGroup getResolvedTimeSeriesGroups() {
		return resolvedTimeSeriesGroups;
	}

	/**
	 * After this reset any next version other than -1 passes the check in
	 * setResolvedTimeSeriesGroup.
	 */
	final void resetResolvedTimeSeriesGroupsVersion() {
		this.resolvedTimeSeriesGroupsVersion = -1;
	}

	/**
	 * Fails when the version equals the current one or when the given group is not resolved
	 * according to TimeSeriesGroup::isResolved.
	 */
	final void setResolvedTimeSeriesGroup(int resolvedTimeSeriesGroupsVersion, @Nullable TimeSeriesGroup resolvedTimeSeriesGroups) {
		Arguments.require.notEquals(this.resolvedTimeSeriesGroupsVersion, resolvedTimeSeriesGroupsVersion)
				.isTrue(TimeSeriesGroup::isResolved, resolvedTimeSeriesGroups);
		this.resolvedTimeSeriesGroupsVersion = resolvedTimeSeriesGroupsVersion;
		this.resolvedTimeSeriesGroups = resolvedTimeSeriesGroups;
	}

	public final ModuleRunDescriptor getModuleRunDescriptor() {
		return s.moduleRunDescriptor;
	}
	public final ModuleRunDescriptor getSimulatedHistoricalModuleRunDescriptor() {
		return s.simulatedHistoricalModuleRunDescriptor;
	}

	/**
	 * Modifier groups get no module run. A simulated-historical group asked about a header of
	 * another type gets the simulated-historical run. All other cases get the main run.
	 */
	public final ModuleRunDescriptor getModuleRunDescriptor(TimeSeriesGroup timeSeriesGroup) {
		if (timeSeriesGroup.isModifier()) return ModuleRunDescriptor.NONE;
		TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
		return timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL && getTimeSeriesType() != timeSeriesType ? s.simulatedHistoricalModuleRunDescriptor : s.moduleRunDescriptor;
	}

	/**
	 * A NEVER view period is never stored. Otherwise keepIt forces storage. Without it, a
	 * simulated series with no module run is not stored.
	 */
	final boolean isNeverStored(boolean keepIt) {
		if (s.viewPeriod == Period.NEVER) return true;
		if (keepIt) return false;
		return s.timeSeriesSet.getTimeSeriesType().isSimulated() && s.moduleRunDescriptor.isNone();
	}

	/**
	 * Validates the period against the time step, then returns this when it equals the current
	 * view period. The stored and irregular stored periods both become the view period shifted
	 * back by the read transformation's delay. For example, a view of 10:00–12:00 with a 1-hour
	 * delay stores 09:00–11:00.
	 */
	public final FewsTimeSeriesHeader createCopyNewViewPeriod(Period newViewPeriod) {
		Arguments.require.notNull(newViewPeriod).validPeriodAllowNoStartOrNoEnd(getTimeStep(), newViewPeriod);

		if (s.viewPeriod.fastEquals(newViewPeriod)) return this;

		Period time0Period = newViewPeriod.shiftToPast(s.timeSeriesSet.getReadTransformation().getDelayMillis());
		return new FewsTimeSeriesHeader(
				resolvedTimeSeriesGroupsVersion,
				resolvedTimeSeriesGroups,
				location,
				originalLocation,
				ensembleMember,
				thresholdValueSet,
				s.createForPeriod(newViewPeriod, time0Period, time0Period, s.lastAvailableCyclePeriod, s.externalForecastTime)
		);
	}

	/**
	 * Sets all three periods explicitly without an equality shortcut, so it always allocates a
	 * header. Only the view and stored periods are validated against the time step.
	 */
	public final FewsTimeSeriesHeader createCopyNewViewPeriod(
			Period newViewPeriod, Period newStoredViewPeriod, Period newIrregularTimeStepStoredPeriod) {
		Arguments.require.notNull(newViewPeriod).validPeriodAllowNoStartOrNoEnd(getTimeStep(), newViewPeriod)
				.notNull(newStoredViewPeriod).validPeriodAllowNoStartOrNoEnd(getTimeStep(), newStoredViewPeriod);

		return new FewsTimeSeriesHeader(
				resolvedTimeSeriesGroupsVersion,
				resolvedTimeSeriesGroups,
				location,
				originalLocation,
				ensembleMember,
				thresholdValueSet,
				s.createForPeriod(newViewPeriod, newStoredViewPeriod, newIrregularTimeStepStoredPeriod,
						s.lastAvailableCyclePeriod, s.externalForecastTime)
		);
	}

	/**
	 * Refuses to switch DISPLAY_UNIT_USED on when no conversion exists. It also refuses to clear
	 * LOCAL_DATUM when the set has no datum parameter. An unchanged flags word returns this.
	 */
	public final FewsTimeSeriesHeader createCopyNewFlag(int flag, boolean value) {
		Arguments.require
				.not(flag == Flags.DISPLAY_UNIT_USED && value && !TimeSeriesViewUtils.isDisplayUnitConversionAvailable(s.timeSeriesSet, s.ratingCurveParameters))
				.not(flag == Flags.LOCAL_DATUM && !value && !TimeSeriesViewUtils.hasDatumParameter(s.timeSeriesSet, s.ratingCurveParameters))
		;

		int newFlags = BinaryUtils.setFlag(s.flags, flag, value);
		if (s.flags == newFlags) return this;

		return new FewsTimeSeriesHeader(
				resolvedTimeSeriesGroupsVersion,
				resolvedTimeSeriesGroups,
				location,
				originalLocation,
				ensembleMember,
				thresholdValueSet,
				s.createCopyNewFlags(newFlags)
		);
	}
	/**
	 * Returns this when the tag is unchanged. Asking for Integer.MIN_VALUE on a header without a
	 * tag also returns this, because getYearTag reports MIN_VALUE then.
	 */
	public final FewsTimeSeriesHeader createCopyNewYearTag(int yearTag) {
		if (getYearTag() == yearTag) return this;

		// The year tag goes into bits 16..31 as a signed 16-bit value, so only -32768..32767 fit.
		// Example: tag 2020 (0x07E4) ORs 0x40 | 0x07E40000 into bits 0..15 of the existing flags.
		int newFlags = ((s.flags & 0xffff) | Flags.YEAR_TAG | (MathUtils.toShortExact(yearTag) & 0xffff) << 16);

		return new FewsTimeSeriesHeader(
				resolvedTimeSeriesGroupsVersion,
				resolvedTimeSeriesGroups,
				location,
				originalLocation,
				ensembleMember,
				thresholdValueSet,
				s.createCopyNewFlags(newFlags)
		);
	}

	public final int getFlags() {
		return s.flags;
	}
	/**
	 * Without the YEAR_TAG bit it returns Integer.MIN_VALUE. For example, tag -1 is stored as
	 * 0xFFFF in the high half; the unsigned shift yields 0xFFFF and the cast back to short
	 * restores -1.
	 */
	public final int getYearTag() {
		int flags = s.flags;
		if ((flags & Flags.YEAR_TAG) == 0) return Integer.MIN_VALUE;
		return (short)((flags>>>16)&0xffff); // use short to get sign extension bit of yearTag into int sign extension bit
	}

	/**
	 * The time step is compared with equals. A new step rebuilds the set through newTimeStep while
	 * keeping resolved groups and thresholds.
	 */
	public final FewsTimeSeriesHeader createCopyNewTimeStep(TimeStep timeStep) {
		Arguments.require.notNull(timeStep);
		if (s.timeSeriesSet.getTimeStep().equals(timeStep)) return this;
		return new FewsTimeSeriesHeader(
				resolvedTimeSeriesGroupsVersion,
				resolvedTimeSeriesGroups,
				location,
				originalLocation,
				ensembleMember,
				thresholdValueSet,
				s.createCopyNewTimeSeriesSet(
						s.timeSeriesSet.newTimeStep(timeStep)
				)
		);
	}

	/**
	 * Rebuilds the set with an ensemble selection naming the new member's ensemble and id, so the
	 * set and the header member stay in step. Flags are re-checked by createCopyNewTimeSeriesSet.
	 * There is no shortcut for the same member.
	 */
	public final FewsTimeSeriesHeader createCopyNewEnsembleMember(EnsembleMember newEnsembleMember) {
		Arguments.require.notNull(newEnsembleMember);
		Shared shared = s.createCopyNewTimeSeriesSet(
				s.timeSeriesSet.toBuilder()
						.setEnsembleSelection(EnsembleSelection.createFor(newEnsembleMember.getEnsembleId(), newEnsembleMember.getId()))
						.build()
		);
		return new FewsTimeSeriesHeader(
				-1, null, //clear resolvedTimeSeriesGroups since creating a copy must change ensembleMember
				location,
				originalLocation,
				newEnsembleMember,
				thresholdValueSet,
				shared
		);
	}

	/**
	 * Keeps the shared record and original location. It does not check that the new location
	 * matches the set or relation, unlike createCopyNewTimeSeriesSetAndLocation. Only the private
	 * constructor's null check applies.
	 */
	public final FewsTimeSeriesHeader createCopyNewLocation(Location location) {
		return new FewsTimeSeriesHeader(
				-1, null, //clear resolvedTimeSeriesGroups since creating a copy must change location
				location,
				originalLocation,
				ensembleMember,
				thresholdValueSet,
				s
		);
	}


	/**
	 * Compares the descriptor by identity, so an equal but distinct descriptor still produces a
	 * copy.
	 */
	public final FewsTimeSeriesHeader createCopyNewSingleSystemActivityDescriptor(SystemActivityDescriptor systemActivityDescriptor) {
		if (systemActivityDescriptor == s.singleSystemActivityDescriptor) return this;
		return new FewsTimeSeriesHeader(
				resolvedTimeSeriesGroupsVersion,
				resolvedTimeSeriesGroups,
				location,
				originalLocation,
				ensembleMember,
				thresholdValueSet,
				s.createCopyNewSingleSystemActivityDescriptor(systemActivityDescriptor)
		);
	}

	/**
	 * Always allocates a copy. The Shared constructor's assertion requires Long.MIN_VALUE unless
	 * the type has an external forecast time.
	 */
	public final FewsTimeSeriesHeader createCopyNewExternalForecastTime(long externalForecastTime) {
		return new FewsTimeSeriesHeader(
				resolvedTimeSeriesGroupsVersion,
				resolvedTimeSeriesGroups,
				location,
				originalLocation,
				ensembleMember,
				thresholdValueSet,
				s.createCopyNewExternalForecastTime(externalForecastTime)
		);
	}

	/**
	 * Goes through the public constructor, so every precondition there is checked again.
	 * Rating-curve and chainage parameters reset to NONE, and resolved groups, thresholds and the
	 * shared expiry time and synch level are dropped.
	 */
	public final FewsTimeSeriesHeader createCopyNewParameter(Parameter parameter) {
		if (parameter == getParameter()) return this;
		TimeSeriesSet timeSeriesSet = getTimeSeriesSet().createForParameter(parameter);
		// DISPLAY_UNIT_USED survives only when it was set and the new parameter's group has a
		// display conversion; otherwise it is cleared, so the constructor check cannot fail on it.
		int flags = BinaryUtils.setFlag(s.flags, Flags.DISPLAY_UNIT_USED, isDisplayUnitUsed() && parameter.getGroup().getDisplayUnitConversion() != null);
		return new FewsTimeSeriesHeader(
				timeSeriesSet,
				RatingCurveParameters.NONE,
				Parameter.NONE,
				location,
				originalLocation,
				getModuleInstanceDescriptor(),
				getExternalForecastTime(),
				getSingleSystemActivityDescriptor(),
				getModuleRunDescriptor(),
				getSimulatedHistoricalModuleRunDescriptor(),
				ensembleMember,
				getViewPeriod(),
				getStoredViewPeriod(),
				getIrregularTimeStepStoredViewPeriod(),
				getLastAvailableCyclePeriod(),
				s.systemTime,
				flags
		);
	}
	/**
	 * newLocation must not be NONE. All three values being the same instances returns this.
	 */
	public final FewsTimeSeriesHeader createCopyNewTimeSeriesSetAndLocation(TimeSeriesSet newTimeSeriesSet, Location newLocation, Location newOriginalLocation) {
		Arguments.require.notSame(Location.NONE, newLocation);
		if (s.timeSeriesSet == newTimeSeriesSet && location == newLocation && originalLocation == newOriginalLocation) return this;

		// The original location must belong to the new set.
		if (!newTimeSeriesSet.getOriginalLocations().contains(newOriginalLocation))
			throw new IllegalArgumentException("!timeSeriesSet.getOriginalLocations().contains(originalLocation)");

		// With a location relation that is constant over all time, newLocation must be among the
		// original location's related locations, looked up at Long.MAX_VALUE. Time-varying
		// relations skip this check.
		if (!newTimeSeriesSet.getLocationRelation().isNone() && newOriginalLocation.isRelationConstant(newTimeSeriesSet.getLocationRelation(), Period.ANY_TIME)
				&& !LocationUtils.contains(newOriginalLocation.getRelatedLocations(Long.MAX_VALUE).getAll(newTimeSeriesSet.getLocationRelation()), newLocation))
			throw new IllegalArgumentException("timeSeriesSet.getLocationRelation().notNone() && originalLocation.getRelatedLocations().get(timeSeriesSet.getLocationRelation()) != location");
		return new FewsTimeSeriesHeader(
				-1, null, //clear resolvedTimeSeriesGroups since creating a copy must change location
				newLocation,
				newOriginalLocation,
				ensembleMember,
				thresholdValueSet,
				s.createCopyNewTimeSeriesSet(newTimeSeriesSet)
		);
	}

	/**
	 * Creates the set for the value type inside the Shared factory, which also re-checks
	 * DISPLAY_UNIT_USED against the new set.
	 */
	public final FewsTimeSeriesHeader createCopyNewValueType(TimeSeriesValueType valueType) {
		if (s.timeSeriesSet.getValueType() == valueType) return this;
		return new FewsTimeSeriesHeader(
				-1, null, //clear resolvedTimeSeriesGroups since the time series set changes
				location,
				originalLocation,
				ensembleMember,
				thresholdValueSet,
				s.createCopyNewTimeSeriesValueType(valueType)
		);
	}

	/**
	 * Package-private. The given view period also becomes the stored view period, while the
	 * irregular stored and last cycle periods are kept. It keeps resolved groups and thresholds.
	 */
	final FewsTimeSeriesHeader createCopyNewPeriodExpiryTimeSynchLevelAndTimeSeriesSet(Period viewPeriod, long expiryTime, int synchLevel, TimeSeriesSet timeSeriesSet) {
		return new FewsTimeSeriesHeader(
				resolvedTimeSeriesGroupsVersion,
				resolvedTimeSeriesGroups,
				location,
				originalLocation,
				ensembleMember,
				thresholdValueSet,
				s.createCopyNewPeriodExpiryTimeSynchLevelAndTimeSeriesSet(viewPeriod, expiryTime, synchLevel, timeSeriesSet)
		);
	}

	public final boolean isHistorical() {
		return s.timeSeriesSet.getTimeSeriesType().isHistorical();
	}
	public final boolean isExternal() {
		return s.timeSeriesSet.getTimeSeriesType().isExternal();
	}

	/**
	 * External historical and event series have no forecast time (Long.MIN_VALUE). Types with an
	 * external forecast time return the stored value. Others return time0 of the module run's
	 * task, or Long.MIN_VALUE when there is no run.
	 */
	@Override
	public final long getForecastTime() {
		TimeSeriesType timeSeriesType = s.timeSeriesSet.getTimeSeriesType();
		if (timeSeriesType.isExternalHistoricalOrEvent()) return Long.MIN_VALUE;

		if (timeSeriesType.hasExternalForecastTime()) return s.externalForecastTime;

		if (s.moduleRunDescriptor.isNone()) return Long.MIN_VALUE;
		return s.moduleRunDescriptor.getTaskRunDescriptor().getTime0();
	}
	/** dispatch time of the task run that created the forecast */
	public final long getForecastCreationTime() {
		if (s.timeSeriesSet.getTimeSeriesType().isExternalHistoricalOrEvent()) return Long.MIN_VALUE;
		if (s.moduleRunDescriptor.isNone()) return Long.MIN_VALUE;
		return s.moduleRunDescriptor.getTaskRunDescriptor().getDispatchTime();
	}

	public final long getCreationTime() {
		return creationTime;
	}

	public final long getEarliestTaskRunCompletionTime() {
		return earliestTaskRunCompletionTime;
	}

	@Override @Nullable
	public final String getModuleInstanceId() {
		return s.moduleInstanceDescriptor.getId();
	}

	/**
	 * Returns 0 when this header was already counted. Otherwise it adds the shallow sizes of the
	 * header and its Shared record, plus one Period size for each of the stored, view and
	 * irregular stored periods not yet counted. The Shared size is added even when another header
	 * already counted the same record.
	 */
	public final long getMemorySize() {
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0l;
		long size = clasz.getShallowMemorySize() + Shared.clasz.getShallowMemorySize();
		if (!MemorySizeUtils.isAlreadyCounted(s.storedViewPeriod)) size += Period.clasz.getShallowMemorySize();
		if (!MemorySizeUtils.isAlreadyCounted(s.viewPeriod)) size += Period.clasz.getShallowMemorySize();
		if (!MemorySizeUtils.isAlreadyCounted(s.irregularTimeStepStoredViewPeriod)) size += Period.clasz.getShallowMemorySize();
		return size;
	}

	public final void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	final void setEarliestTaskRunCompletionTime(long earliestTaskRunCompletionTime) {
		this.earliestTaskRunCompletionTime = earliestTaskRunCompletionTime;
	}

	/**
	 * Without limits, or when the limit is NaN, it returns negative infinity, so comparisons
	 * against it never reject a value. The other three validation getters follow the same pattern
	 * with their own infinite bound.
	 */
	public final float getValidationHardMin(long time) {
		ExtremeValuesValidationLimits validationLimits = extremeValuesValidationLimits;
		if (validationLimits == null)
			return Float.NEGATIVE_INFINITY;
		float result = validationLimits.getHardMin(0, getParameter(), location, time);
		if (Float.isNaN(result))
			return Float.NEGATIVE_INFINITY;
		return result;
	}

	public final float getValidationHardMax(long time) {
		ExtremeValuesValidationLimits validationLimits = extremeValuesValidationLimits;
		if (validationLimits == null) {
			return Float.POSITIVE_INFINITY;
		}
		float result = validationLimits.getHardMax(0, getParameter(), location, time);
		if (Float.isNaN(result)) {
			return Float.POSITIVE_INFINITY;
		}
		return result;
	}

	public final float getValidationSoftMin(long time) {
		ExtremeValuesValidationLimits validationLimits = extremeValuesValidationLimits;
		if (validationLimits == null) {
			return Float.NEGATIVE_INFINITY;
		}
		float result = validationLimits.getSoftMin(0, getParameter(), location, time);
		if (Float.isNaN(result)) {
			return Float.NEGATIVE_INFINITY;
		}
		return result;
	}

	public final float getValidationSoftMax(long time) {
		ExtremeValuesValidationLimits validationLimits = extremeValuesValidationLimits;
		if (validationLimits == null) {
			return Float.POSITIVE_INFINITY;
		}
		float result = validationLimits.getSoftMax(0, getParameter(), location, time);
		if (Float.isNaN(result)) {
			return Float.POSITIVE_INFINITY;
		}
		return result;
	}

	@Nullable
	public final ThresholdValueSet getThresholdValueSet() {
		return thresholdValueSet;
	}
	public final void setThresholdValueSet(@Nullable ThresholdValueSet thresholdValueSet) {
		this.thresholdValueSet = thresholdValueSet;
	}

	final void setExtremeValuesValidationLimits(ExtremeValuesValidationLimits extremeValuesValidationLimits) {
		this.extremeValuesValidationLimits = extremeValuesValidationLimits;
	}

	/**
	 * Post-processing types resolved by child locations need children. For a childless location
	 * both the location and the original location become its parent. Resolved groups are cleared,
	 * because the location may change.
	 */
	public final FewsTimeSeriesHeader createForPostProcessingType(CoveragePostProcessing postProcessing) {
		Location location = this.location;
		Location originalLocation = this.originalLocation;
		if (postProcessing.getType().isResolvedByChildLocations() && location.getChildLocations().isEmpty()) {
			location = location.getParentLocation();
			originalLocation = location;
		}
		TimeSeriesSet timeSeriesSet = s.timeSeriesSet.createForCoveragePostProcessing(postProcessing);
		return new FewsTimeSeriesHeader(
				-1, null, //clear resolvedTimeSeriesGroups since creating a copy may change location
				location,
				originalLocation,
				ensembleMember,
				thresholdValueSet,
				s.createCopyNewTimeSeriesSet(timeSeriesSet)
		);
	}


	/**
	 * Restricts the set to the one domain parameter and forces a SCALAR value type. Resolved
	 * groups are kept.
	 */
	public final FewsTimeSeriesHeader createForDomainParameter(Parameter domainParameter) {
		TimeSeriesSet timeSeriesSet = s.timeSeriesSet.toBuilder().setDomainParameters(domainParameter).setValueType(TimeSeriesValueType.SCALAR).build();
		return new FewsTimeSeriesHeader(
				resolvedTimeSeriesGroupsVersion,
				resolvedTimeSeriesGroups,
				location,
				originalLocation,
				ensembleMember,
				thresholdValueSet,
				s.createCopyNewTimeSeriesSet(timeSeriesSet)
		);
	}

	/**
	 * Only the read/write mode changes. An unchanged mode returns this.
	 */
	public final FewsTimeSeriesHeader createForReadWriteMode(TimeSeriesReadWriteMode readWriteMode) {
		if (s.timeSeriesSet.getReadWriteMode() == readWriteMode) return this;

		TimeSeriesSet timeSeriesSet = s.timeSeriesSet.toBuilder().setReadWriteMode(readWriteMode).build();
		return new FewsTimeSeriesHeader(
				resolvedTimeSeriesGroupsVersion,
				resolvedTimeSeriesGroups,
				location,
				originalLocation,
				ensembleMember,
				thresholdValueSet,
				s.createCopyNewTimeSeriesSet(timeSeriesSet)
		);
	}
	/**
	 * Compared by identity. Unlike createCopyNewParameter, it keeps the rating-curve and chainage
	 * parameters, resolved groups and all shared state. It forces a SCALAR value type.
	 */
	public final FewsTimeSeriesHeader createForParameter(Parameter parameter) {
		if (s.timeSeriesSet.getParameter() == parameter) return this;

		TimeSeriesSet timeSeriesSet = s.timeSeriesSet.toBuilder().setParameter(parameter).setValueType(TimeSeriesValueType.SCALAR).build();
		return new FewsTimeSeriesHeader(
				resolvedTimeSeriesGroupsVersion,
				resolvedTimeSeriesGroups,
				location,
				originalLocation,
				ensembleMember,
				thresholdValueSet,
				s.createCopyNewTimeSeriesSet(timeSeriesSet)
		);
	}
	public final String getParentLocationId() {
		return location.getParentLocation().getId();
	}

	/**
	 * Reads the enumeration of the parameter's group. The getters below index it directly, so an
	 * index outside 0..size-1 fails there.
	 */
	private TimeSeriesValueEnumeration getValueEnumeration() {
		return s.timeSeriesSet.getParameter().getGroup().getTimeSeriesValueEnumeration();
	}
	public final int getEnumerationSize() {
		return getValueEnumeration().size();
	}
	public final int getEnumerationValue(int i) {
		return getValueEnumeration().get(i).getCode();
	}

	public final String getEnumerationMeaning(int i) {
		// Labels are taken for this location at time Long.MAX_VALUE.
		return getValueEnumeration().get(i).getLabel(location, Long.MAX_VALUE);
	}

	/**
	 * The key uses the set made location-independent, together with the original location, member
	 * id, external forecast time and task run.
	 */
	public final TimeSeriesKey toKey() {
		return new TimeSeriesKey(getTimeSeriesSet().forAnyLocation(), originalLocation, ensembleMember.getId(), getExternalForecastTime(), getTaskRunDescriptor());
	}

	/**
	 * Bits 0 to 6 hold single flags. When YEAR_TAG is set, bits 16 to 31 hold the tag as a signed
	 * 16-bit value.
	 */
	public interface Flags {
		int DISPLAY_UNIT_USED                  =     1<<0;
		int LOCAL_DATUM                        =     1<<1;
		int DISAPPROVED_EXTERNAL_FORECAST      =     1<<2;
		int FROM_ARCHIVE                       =     1<<3;
		int MAX_LEVEL                          =     1<<4; // flag to specify that data is an envelope of the maximums over a given period
		int LEVEL_CROSSING                     =     1<<5; // flag to specify that data is letting you know when there was a crossing of a threshold level by the max level
		/** If provided the 16 most significant bits (16..31) hold the year tag */
		int YEAR_TAG                           =      1<<6 ;// flag to specify that data was constructed with a year tag
	}




	/*
		Shared creation involves complexity, use factories.
 	 */
	private record Shared (
			TimeSeriesSet timeSeriesSet,
			RatingCurveParameters ratingCurveParameters,
			Parameter chainageParameter,
			ModuleInstanceDescriptor moduleInstanceDescriptor,
			ModuleRunDescriptor moduleRunDescriptor,
			ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor,
			SystemActivityDescriptor singleSystemActivityDescriptor,
			Period storedViewPeriod,
			Period irregularTimeStepStoredViewPeriod,
			Period lastAvailableCyclePeriod,
			Period viewPeriod,
			long systemTime,
			long externalForecastTime,
			long expiryTime,
			int synchLevel,
			int flags) {

		/**
		 * Used by getMemorySize for the shallow size of one record.
		 */
		private static final Clasz<FewsTimeSeriesHeader.Shared> clasz = Clasz.get(FewsTimeSeriesHeader.Shared.class);

		/**
		 * A single-entry cache, so only a record identical to the one built last is ever reused.
		 */
		@Nullable private static Shared lastInstance = null;

		/**
		 * Restates two constructor rules as assertions. DISPLAY_UNIT_USED needs an available
		 * conversion, and a real external forecast time needs a type that has one.
		 */
		private Shared {
			assert (flags & Flags.DISPLAY_UNIT_USED) == 0 || TimeSeriesViewUtils.isDisplayUnitConversionAvailable(timeSeriesSet, ratingCurveParameters);
			assert externalForecastTime == Long.MIN_VALUE || timeSeriesSet.getTimeSeriesType().hasExternalForecastTime();
		}

		/**
		 * Overrides the record's default equals, so records are equal exactly when fastEquals
		 * holds.
		 */
		@Override
		public boolean equals(@Nullable Object other) {
			return other instanceof Shared && fastEquals(((Shared)other));
		}

		/**
		 * Compares the primitive fields first, as the cheapest step, then every reference
		 * component with fastEquals.
		 */
		private boolean fastEquals(@Nullable Shared other) {
			if (this == other) return true;
			if (other == null) return false;
			if (systemTime != other.systemTime) return false;
			if (externalForecastTime != other.externalForecastTime) return false;
			if (expiryTime != other.expiryTime) return false;
			if (synchLevel != other.synchLevel) return false;
			if (flags != other.flags) return false;

			if (!timeSeriesSet.fastEquals(other.timeSeriesSet)) return false;
			if (!ratingCurveParameters.fastEquals(other.ratingCurveParameters)) return false;
			if (!chainageParameter.fastEquals(other.chainageParameter)) return false;

			if (!moduleInstanceDescriptor.fastEquals(other.moduleInstanceDescriptor)) return false;
			if (!moduleRunDescriptor.fastEquals(other.moduleRunDescriptor)) return false;
			if (!simulatedHistoricalModuleRunDescriptor.fastEquals(other.simulatedHistoricalModuleRunDescriptor)) return false;
			if (!singleSystemActivityDescriptor.fastEquals(other.singleSystemActivityDescriptor)) return false;

			if (!storedViewPeriod.fastEquals(other.storedViewPeriod)) return false;
			if (!irregularTimeStepStoredViewPeriod.fastEquals(other.irregularTimeStepStoredViewPeriod)) return false;
			if (!lastAvailableCyclePeriod.fastEquals(other.lastAvailableCyclePeriod)) return false;
			if (!viewPeriod.fastEquals(other.viewPeriod)) return false;

			return true;
		}

		/**
		 * Used by getInstance to test the cached record against raw arguments. Sets, rating curves
		 * and periods are compared with fastEquals. The chainage parameter and the three
		 * descriptors must be the same instances.
		 */
		private boolean equals(
				TimeSeriesSet timeSeriesSet,
				RatingCurveParameters ratingCurveParameters,
				Parameter chainageParameter,
				ModuleInstanceDescriptor moduleInstanceDescriptor,
				ModuleRunDescriptor moduleRunDescriptor,
				ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor,
				SystemActivityDescriptor singleSystemActivityDescriptor,
				Period storedViewPeriod,
				Period irregularTimeStepStoredViewPeriod,
				Period lastAvailableCyclePeriod,
				Period viewPeriod,
				long systemTime,
				long externalForecastTime,
				long expiryTime,
				int synchLevel,
				int flags) {
			if (systemTime != this.systemTime) return false;
			if (externalForecastTime != this.externalForecastTime) return false;
			if (expiryTime != this.expiryTime) return false;
			if (synchLevel != this.synchLevel) return false;
			if (flags != this.flags) return false;

			if (!timeSeriesSet.fastEquals(this.timeSeriesSet)) return false;
			if (!ratingCurveParameters.fastEquals(this.ratingCurveParameters)) return false;
			if (chainageParameter != this.chainageParameter) return false;

			if (moduleInstanceDescriptor != this.moduleInstanceDescriptor) return false;
			if (moduleRunDescriptor != this.moduleRunDescriptor) return false;
			if (simulatedHistoricalModuleRunDescriptor != this.simulatedHistoricalModuleRunDescriptor) return false;
			if (singleSystemActivityDescriptor != this.singleSystemActivityDescriptor) return false;

			if (!storedViewPeriod.fastEquals(this.storedViewPeriod)) return false;
			if (!irregularTimeStepStoredViewPeriod.fastEquals(this.irregularTimeStepStoredViewPeriod)) return false;
			if (!lastAvailableCyclePeriod.fastEquals(this.lastAvailableCyclePeriod)) return false;
			if (!viewPeriod.fastEquals(this.viewPeriod)) return false;

			return true;
		}

		/**
		 * Copies everything except the view, stored, irregular stored and last cycle periods and
		 * the external forecast time.
		 */
		private Shared createForPeriod(
				Period viewPeriod,
				Period storedViewPeriod,
				Period irregularTimeStepStoredViewPeriod,
				Period lastAvailableCyclePeriod,
				long externalForecastTime) {
			return Shared.getInstance(timeSeriesSet, ratingCurveParameters, chainageParameter,
					moduleInstanceDescriptor, moduleRunDescriptor, simulatedHistoricalModuleRunDescriptor, singleSystemActivityDescriptor,
					storedViewPeriod, irregularTimeStepStoredViewPeriod, lastAvailableCyclePeriod, viewPeriod, systemTime,
					externalForecastTime, expiryTime, synchLevel, flags);
		}


		private Shared createCopyNewFlags(int flags) {
			return Shared.getInstance(timeSeriesSet, ratingCurveParameters, chainageParameter,
					moduleInstanceDescriptor, moduleRunDescriptor, simulatedHistoricalModuleRunDescriptor, singleSystemActivityDescriptor,
					storedViewPeriod, irregularTimeStepStoredViewPeriod, lastAvailableCyclePeriod, viewPeriod, systemTime,
					externalForecastTime, expiryTime, synchLevel, flags);
		}

		/**
		 * Recomputes DISPLAY_UNIT_USED for the new set. It stays on only when it was on and the
		 * new set still supports the conversion. For example, flags 0b11 become 0b10 when the new
		 * set has no conversion.
		 */
		private Shared createCopyNewTimeSeriesSet(TimeSeriesSet timeSeriesSet) {
			boolean viewUnitConversionAvailable = ((flags & Flags.DISPLAY_UNIT_USED) != 0) && TimeSeriesViewUtils.isDisplayUnitConversionAvailable(timeSeriesSet, ratingCurveParameters);

			return Shared.getInstance(timeSeriesSet, ratingCurveParameters, chainageParameter,
					moduleInstanceDescriptor, moduleRunDescriptor, simulatedHistoricalModuleRunDescriptor, singleSystemActivityDescriptor,
					storedViewPeriod, irregularTimeStepStoredViewPeriod, lastAvailableCyclePeriod, viewPeriod, systemTime,
					externalForecastTime, expiryTime, synchLevel,
					BinaryUtils.setFlag(flags, Flags.DISPLAY_UNIT_USED, viewUnitConversionAvailable));
		}

		/**
		 * Builds the set for the value type, then recomputes DISPLAY_UNIT_USED in the same way as
		 * createCopyNewTimeSeriesSet.
		 */
		private Shared createCopyNewTimeSeriesValueType(TimeSeriesValueType valueType) {
			TimeSeriesSet cloneTimeSeriesSet = timeSeriesSet.createForValueType(valueType);
			boolean viewUnitConversionAvailable = ((flags & Flags.DISPLAY_UNIT_USED) != 0) && TimeSeriesViewUtils.isDisplayUnitConversionAvailable(cloneTimeSeriesSet, ratingCurveParameters);
			return Shared.getInstance(cloneTimeSeriesSet, ratingCurveParameters, chainageParameter,
					moduleInstanceDescriptor, moduleRunDescriptor, simulatedHistoricalModuleRunDescriptor, singleSystemActivityDescriptor,
					storedViewPeriod, irregularTimeStepStoredViewPeriod, lastAvailableCyclePeriod, viewPeriod, systemTime,
					externalForecastTime, expiryTime, synchLevel,
					BinaryUtils.setFlag(flags, Flags.DISPLAY_UNIT_USED, viewUnitConversionAvailable));
		}

		private Shared createCopyNewSingleSystemActivityDescriptor(SystemActivityDescriptor newSingleSystemActivityDescriptor) {
			return Shared.getInstance(timeSeriesSet, ratingCurveParameters, chainageParameter,
					moduleInstanceDescriptor, moduleRunDescriptor, simulatedHistoricalModuleRunDescriptor, newSingleSystemActivityDescriptor,
					storedViewPeriod, irregularTimeStepStoredViewPeriod, lastAvailableCyclePeriod, viewPeriod, systemTime,
					externalForecastTime, expiryTime, synchLevel, flags);
		}

		private Shared createCopyNewExternalForecastTime(long externalForecastTime) {
			return Shared.getInstance(timeSeriesSet, ratingCurveParameters, chainageParameter,
					moduleInstanceDescriptor, moduleRunDescriptor, simulatedHistoricalModuleRunDescriptor, singleSystemActivityDescriptor,
					storedViewPeriod, irregularTimeStepStoredViewPeriod, lastAvailableCyclePeriod, viewPeriod, systemTime,
					externalForecastTime, expiryTime, synchLevel, flags);
		}

		/**
		 * The given view period fills both the stored view and view slots.
		 */
		private Shared createCopyNewPeriodExpiryTimeSynchLevelAndTimeSeriesSet(Period viewPeriod, long expiryTime, int synchLevel, TimeSeriesSet timeSeriesSet) {
			return Shared.getInstance(timeSeriesSet, ratingCurveParameters, chainageParameter,
					moduleInstanceDescriptor, moduleRunDescriptor, simulatedHistoricalModuleRunDescriptor, singleSystemActivityDescriptor,
					viewPeriod, irregularTimeStepStoredViewPeriod, lastAvailableCyclePeriod, viewPeriod, systemTime,
					externalForecastTime, expiryTime, synchLevel, flags);
		}

		/**
		 * Combines every component except systemTime. Records equal under fastEquals therefore
		 * still hash alike. Each long is folded by xor-ing its high and low 32 bits.
		 */
		@Override
		public int hashCode() {
			int result = timeSeriesSet.hashCode();
			result = 31 * result + ratingCurveParameters.hashCode();
			result = 31 * result + chainageParameter.hashCode();

			result = 31 * result + moduleInstanceDescriptor.hashCode();
			result = 31 * result + moduleRunDescriptor.hashCode();
			result = 31 * result + simulatedHistoricalModuleRunDescriptor.hashCode();
			result = 31 * result + singleSystemActivityDescriptor.hashCode();

			result = 31 * result + storedViewPeriod.hashCode();
			result = 31 * result + irregularTimeStepStoredViewPeriod.hashCode();
			result = 31 * result + lastAvailableCyclePeriod.hashCode();
			result = 31 * result + viewPeriod.hashCode();

			result = 31 * result + (int)(externalForecastTime ^ (externalForecastTime >>> 32));
			result = 31 * result + (int)(expiryTime 		  ^ (expiryTime >>>32));
			result = 31 * result + synchLevel;
			result = 31 * result + flags;
			return result;
		}

		/**
		 * Returns the previous record when its set is the same instance and all components match
		 * under equals(...). Otherwise it builds a new record and remembers it, which replaces the
		 * earlier one.
		 */
		private static Shared getInstance(TimeSeriesSet timeSeriesSet,
										  RatingCurveParameters ratingCurveParameters,
										  Parameter chainageParameter,
										  ModuleInstanceDescriptor moduleInstanceDescriptor,
										  ModuleRunDescriptor moduleRunDescriptor,
										  ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor,
										  SystemActivityDescriptor singleSystemActivityDescriptor,
										  Period storedViewPeriod,
										  Period irregularTimeStepStoredViewPeriod,
										  Period lastAvailableCyclePeriod,
										  Period viewPeriod,
										  long systemTime,
										  long externalForecastTime,
										  long expiryTime,
										  int synchLevel,
										  int flags) {
			Shared lastInstance = Shared.lastInstance;
			if (lastInstance != null && lastInstance.timeSeriesSet == timeSeriesSet &&
					lastInstance.equals(timeSeriesSet, ratingCurveParameters, chainageParameter, moduleInstanceDescriptor,
							moduleRunDescriptor, simulatedHistoricalModuleRunDescriptor, singleSystemActivityDescriptor,
							storedViewPeriod, irregularTimeStepStoredViewPeriod, lastAvailableCyclePeriod, viewPeriod, systemTime,
							externalForecastTime, expiryTime, synchLevel, flags)) {
				return lastInstance;
			} else {
				Shared newInstance = new Shared(timeSeriesSet, ratingCurveParameters, chainageParameter, moduleInstanceDescriptor,
						moduleRunDescriptor, simulatedHistoricalModuleRunDescriptor, singleSystemActivityDescriptor, storedViewPeriod,
						irregularTimeStepStoredViewPeriod, lastAvailableCyclePeriod, viewPeriod, systemTime, externalForecastTime,
						expiryTime, synchLevel, flags);
				Shared.lastInstance = newInstance;
				return newInstance;
			}
		}
	}
}
