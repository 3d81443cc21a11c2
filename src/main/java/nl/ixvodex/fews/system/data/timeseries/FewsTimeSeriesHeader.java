/*
 * Describes one stored time series by combining its configured time series set, location, module
 * instance, module instance run, ensemble member and several periods, and answers the generic
 * TimeSeriesHeader queries by delegating to those objects. Most fields are fixed at construction.
 * Variants come from the createCopy methods, which pass the remaining fields to a private
 * constructor that checks nothing; the public constructor is the one that validates its arguments.
 * Identity is the time series group plus the module instance run, and equals also compares the
 * external forecast time; the hash is cached. The three group fields can later be swapped for
 * equal indexed groups, and threshold and validation-limit objects can be attached after
 * construction; neither changes equality.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.config.region.ExtremeValuesValidationLimits;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.VerticalPositiveDirection;
import nl.ixvodex.util.timeseries.StandardNameModifier;
import nl.ixvodex.util.timeseries.StandardName;
import nl.ixvodex.util.timeseries.CellMethod;
import nl.ixvodex.util.Properties;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.util.timeseries.TimeStep;

public class FewsTimeSeriesHeader implements TimeSeriesHeader {

	/**
	 * Not final because the internalize methods replace each group with an equal instance that
	 * carries an index. The simulated historical and simulated forecast groups may be null: the
	 * public constructor does not check them, and createCopyNewTimeSeriesSetAndLocation passes
	 * null for both.
	 */
	private TimeSeriesGroup timeSeriesGroup;
	private TimeSeriesGroup simulatedHistoricalTimeSeriesGroup;
	private TimeSeriesGroup simulatedForecastTimeSeriesGroup;
	private final TimeSeriesSet timeSeriesSet;
	private final RatingCurveParameters ratingCurveParameters;
	private final Location location;
	private final ModuleInstanceDescriptor moduleInstanceDescriptor;
	private final ModuleInstanceRunDescriptor moduleInstanceRunDescriptor;
	private final ModuleInstanceRunDescriptor simulatedHistoricalModuleInstanceRunDescriptor;
	private final TaskRunDescriptor taskRunDescriptor;
	private final EnsembleMember ensembleMember;
	/**
	 * The stored view periods can differ from viewPeriod. createCopyNewViewPeriod derives them
	 * from the new view period with the set's delay, while createHistoryDescriptor and
	 * createCopyNewViewPeriodAndExpiryTime set the stored view period equal to the view period.
	 */
	private final Period storedViewPeriod;
	private final Period irregularTimeStepStoredViewPeriod;
	private final Period lastAvailableCyclePeriod;
	private final Period viewPeriod;
	/**
	 * Returned by getForecastTime only for external forecasting series; equals compares it but
	 * hashCode leaves it out.
	 */
	private final long externalForecastTime;
	private final String sampleId;
	/**
	 * Milliseconds rounded to whole seconds, or Long.MIN_VALUE, as the public constructor
	 * enforces.
	 */
	private final long creationTime;
	private final long expiryTime;
	/**
	 * Chooses between the parameter group's display unit and its unit in getUnit, and switches on
	 * display-unit conversion of threshold values.
	 */
	private final boolean displayUnitUsed;
    /**
     * When true, isDatumConversionRequired returns false whatever the location height.
     */
    private final boolean localDatum;
    /**
     * Attached after construction through setters. Headers built by either of the other two
     * constructors start with null here, and neither field takes part in equals or hashCode.
     */
    private ThresholdValueSet thresholdValueSet = null;
    private ExtremeValuesValidationLimits extremeValuesValidationLimits = null;

	/**
	 * Zero means not yet computed; hashCode stores a computed zero as 1 so the cache still hits.
	 * Being transient, it is recomputed after deserialization.
	 */
	private transient int cachedHashCode = 0;

	/**
	 * Copies every constructor field; the threshold set, the validation limits and the cached hash
	 * start unset. Apart from the null header it checks nothing, and it is available to
	 * subclasses.
	 */
	protected FewsTimeSeriesHeader(final FewsTimeSeriesHeader header) {
		if(header == null) throw new IllegalArgumentException("header == null");
		this.timeSeriesSet = header.timeSeriesSet;
        this.ratingCurveParameters = header.ratingCurveParameters;
		this.location = header.location;
		this.moduleInstanceDescriptor = header.moduleInstanceDescriptor;
		this.externalForecastTime = header.externalForecastTime;
		this.sampleId = header.sampleId;
		this.creationTime = header.creationTime;
		this.expiryTime = header.expiryTime;
		this.moduleInstanceRunDescriptor = header.moduleInstanceRunDescriptor;
		this.simulatedHistoricalModuleInstanceRunDescriptor = header.simulatedHistoricalModuleInstanceRunDescriptor;
		this.taskRunDescriptor = header.taskRunDescriptor;
		this.ensembleMember = header.ensembleMember;
		this.viewPeriod = header.viewPeriod;
		this.storedViewPeriod = header.storedViewPeriod;
		this.irregularTimeStepStoredViewPeriod = header.irregularTimeStepStoredViewPeriod;
		this.lastAvailableCyclePeriod = header.lastAvailableCyclePeriod;
        this.timeSeriesGroup = header.timeSeriesGroup;
        this.simulatedHistoricalTimeSeriesGroup=header.simulatedHistoricalTimeSeriesGroup;
        this.simulatedForecastTimeSeriesGroup=header.simulatedForecastTimeSeriesGroup;
		this.displayUnitUsed = header.displayUnitUsed;
        this.localDatum=header.localDatum;
	}
	
	/**
	 * Takes the simulated forecast group before the simulated historical group, which is the
	 * reverse of the field order. It also takes the task run explicitly instead of deriving it
	 * from the module run. It performs no checks, so callers must keep the rules the public
	 * constructor enforces.
	 */
	private FewsTimeSeriesHeader(final TimeSeriesGroup timeSeriesGroup, 
			final TimeSeriesGroup simulatedForecastTimeSeriesGroup,
			final TimeSeriesGroup simulatedHistoricalTimeSeriesGroup, 
			final TimeSeriesSet timeSeriesSet, 
			final RatingCurveParameters ratingCurveParameters,
			final Location location,
			final ModuleInstanceDescriptor moduleInstanceDescriptor,
			final ModuleInstanceRunDescriptor moduleInstanceRunDescriptor,
			final ModuleInstanceRunDescriptor simulatedHistoricalModuleInstanceRunDescriptor,
			final TaskRunDescriptor taskRunDescriptor,
			final EnsembleMember ensembleMember,
			final Period storedViewPeriod, 
            final Period irregularTimeStepStoredViewPeriod,
            final Period lastAvailableCyclePeriod,
			final Period viewPeriod, 
			final long externalForecastTime,
			final String sampleId,
			final long creationTime,
			final long expiryTime,
			final boolean displayUnitUsed, 
			final boolean localDatum) {
		this.timeSeriesGroup = timeSeriesGroup;
		this.simulatedHistoricalTimeSeriesGroup = simulatedHistoricalTimeSeriesGroup;
		this.simulatedForecastTimeSeriesGroup = simulatedForecastTimeSeriesGroup;
        this.timeSeriesSet = timeSeriesSet;
		this.ratingCurveParameters = ratingCurveParameters;
		this.location = location;
		this.moduleInstanceDescriptor = moduleInstanceDescriptor;
		this.moduleInstanceRunDescriptor = moduleInstanceRunDescriptor;
		this.simulatedHistoricalModuleInstanceRunDescriptor = simulatedHistoricalModuleInstanceRunDescriptor;
		this.taskRunDescriptor = taskRunDescriptor;
		this.ensembleMember = ensembleMember;
		this.storedViewPeriod = storedViewPeriod;
        this.irregularTimeStepStoredViewPeriod = irregularTimeStepStoredViewPeriod;
        this.lastAvailableCyclePeriod = lastAvailableCyclePeriod;
		this.viewPeriod = viewPeriod;
		this.externalForecastTime = externalForecastTime;
		this.sampleId = sampleId;
		this.creationTime = creationTime;
		this.expiryTime = expiryTime;
		this.displayUnitUsed = displayUnitUsed;
        this.localDatum=localDatum;
	}

    /**
     * The only constructor that validates its input. It derives the task run from the module
     * instance run. The simulated historical run descriptor, both simulated groups and the sample
     * id are not checked and may be null.
     */
    public FewsTimeSeriesHeader(final TimeSeriesSet timeSeriesSet,
                                final RatingCurveParameters ratingCurveParameters,
                                final Location location,
                                final ModuleInstanceDescriptor moduleInstanceDescriptor,
                                final long externalForecastTime,
                                final String sampleId,
                                final ModuleInstanceRunDescriptor moduleInstanceRunDescriptor,
                                final ModuleInstanceRunDescriptor simulatedHistoricalModuleInstanceRunDescriptor,
                                final EnsembleMember ensembleMember,
                                final Period viewPeriod,
                                final Period storedViewPeriod,
                                final Period irregularTimeStepStoredViewPeriod,
                                final Period lastAvailableCyclePeriod,
                                final TimeSeriesGroup timeSeriesGroup,
                                final TimeSeriesGroup simulatedHistoricalTimeSeriesGroup,
                                final TimeSeriesGroup simulatedForecastTimeSeriesGroup,
                                final long creationTime,
                                final long expiryTime,
                                final boolean displayUnitUsed,
                                final boolean localDatum) {

		if(timeSeriesSet == null) throw new IllegalArgumentException("timeSeriesSet == null");
        if(ratingCurveParameters == null) throw new IllegalArgumentException("ratingCurveParameters == null");
		if(location == null) throw new IllegalArgumentException("lo == null");
		if(moduleInstanceDescriptor == null) throw new IllegalArgumentException("moduleInstanceDescriptor == null");
		// The run, ensemble member and view period throw NullPointerException; the other required
		// arguments throw IllegalArgumentException.
		if(moduleInstanceRunDescriptor == null) throw new NullPointerException("argument taskRunDescriptor");
		if(ensembleMember == null) throw new NullPointerException("argument ensembleMember");
		if(viewPeriod == null) throw new NullPointerException("argument viewPeriod");
		if(storedViewPeriod == null) throw new IllegalArgumentException("storedViewPeriod == null");
        if(irregularTimeStepStoredViewPeriod == null) throw new IllegalArgumentException("irregularTimeStepStoredViewPeriod == null");
        if(lastAvailableCyclePeriod == null) throw new IllegalArgumentException("lastAvailableCyclePeriod == null");
		if(timeSeriesGroup == null) throw new IllegalArgumentException("timeSeriesGroup == null");
		// A header stands for exactly one series, so a group that reports isPlural is refused.
		if(timeSeriesGroup.isPlural()) throw new IllegalArgumentException("timeSeriesGroup.isPlural()");
		// External series may only use ModuleInstanceRunDescriptor.NONE as their run; any other
		// run is rejected.
		if(timeSeriesGroup.getTimeSeriesType().isExternal() && moduleInstanceRunDescriptor != ModuleInstanceRunDescriptor.NONE)
			throw new IllegalArgumentException("External series can not reference to a module instance run");
        // Long.MIN_VALUE is exempt from the check. Otherwise 5000 passes, while 5500 leaves
        // remainder 500 and is refused; a negative -1500 leaves -500 and is refused too.
        if(creationTime != Long.MIN_VALUE && creationTime % 1000L != 0)
            throw new IllegalArgumentException("creationTime not rounded to whole seconds");

		this.timeSeriesSet = timeSeriesSet;
		this.ratingCurveParameters = ratingCurveParameters;
		this.location = location;
		this.moduleInstanceDescriptor = moduleInstanceDescriptor;
		this.externalForecastTime = externalForecastTime;
		this.sampleId = sampleId;
		this.creationTime = creationTime;
		this.expiryTime = expiryTime;
		this.moduleInstanceRunDescriptor = moduleInstanceRunDescriptor;
		this.simulatedHistoricalModuleInstanceRunDescriptor = simulatedHistoricalModuleInstanceRunDescriptor;
		// Derived so that getTaskRunDescriptor matches the run; for NONE it is whatever task run
		// NONE reports.
		this.taskRunDescriptor = moduleInstanceRunDescriptor.getTaskRunDescriptor();
		this.ensembleMember = ensembleMember;
        this.viewPeriod = viewPeriod;
        this.storedViewPeriod = storedViewPeriod;
        this.irregularTimeStepStoredViewPeriod = irregularTimeStepStoredViewPeriod;
        this.lastAvailableCyclePeriod = lastAvailableCyclePeriod;
        this.timeSeriesGroup = timeSeriesGroup;
        this.simulatedHistoricalTimeSeriesGroup = simulatedHistoricalTimeSeriesGroup;
        this.simulatedForecastTimeSeriesGroup = simulatedForecastTimeSeriesGroup;
		this.displayUnitUsed = displayUnitUsed;
        this.localDatum=localDatum;
    }

	public TimeSeriesGroup getSimulatedForecastTimeSeriesGroup() {
		return simulatedForecastTimeSeriesGroup;
	}

    public final TimeSeriesSet getTimeSeriesSet() {
		return timeSeriesSet;
	}

	public final Location getLocation() {
		return location;
	}

	public final boolean locationEquals(final Location location) {
		return this.location.equals(location);
	}

    public final Parameter getParameter() {
        return timeSeriesSet.getParameter();
    }

	public final boolean parameterEquals(final Parameter parameter) {
        return timeSeriesSet.parameterEquals(parameter);
	}

    public final Parameter getRatingCurveStageParameter() {
        return ratingCurveParameters.getRatingCurveStageParameter();
    }

    public final Parameter getRatingCurveDischargeParameter() {
        return ratingCurveParameters.getRatingCurveDischargeParameter();
    }

    public QualifierSet getQualifierSet() {
        return timeSeriesSet.getQualifierSet();
    }

    public final long getExternalForecastTime() {
        return externalForecastTime;
    }

    public String getSampleId() {
        return sampleId;
    }

    public final String getLocationId() {
		return location.getId();
	}

	/**
	 * Guards against a missing location before comparing the ids with TextUtils.equals.
	 */
	public final boolean locationIdEquals(final String locationId) {
		if(location == null) return false;
		return TextUtils.equals(location.getId(), locationId);
	}

	public final String getLocationName() {
		return location.getName();
	}

	public final String getLocationDescription() {
		return location.getDescription();
	}

	/**
	 * A copy whose set carries the post-processing. The sets hold a type and one
	 * multipoint, which the view applies on read, so the first multipoint is used; the amplitude,
	 * direction and z parameters, the shape name and the grid cell resolver are not kept. A
	 * header whose type resolves through child locations and whose location has no children moves
	 * to the parent location. NONE gives this header.
	 */
	public final FewsTimeSeriesHeader createForPostProcessingType(final nl.ixvodex.fews.system.data.config.region.CoveragePostProcessing postProcessing) {
		// NONE post-processing leaves the header as it is and returns this same instance.
		if (postProcessing.isNone()) return this;
		Location newLocation = location;
		// Example: under a type resolved by child locations, a location without children whose
		// parent is P is replaced by P. A location with children, or one whose parent is null or
		// NONE, stays.
		if (postProcessing.getType().isResolvedByChildLocations() && location.getChildLocations().isEmpty() && location.getParentLocation() != null && location.getParentLocation() != Location.NONE)
			newLocation = location.getParentLocation();
		final nl.ixvodex.util.geodatum.GeoMultiPoints points = postProcessing.getGeoMultiPoints();
		// An empty multipoint becomes an empty point in the same geodatum, so the set still
		// receives a point; otherwise only point 0 is passed on.
		final TimeSeriesSet newTimeSeriesSet = timeSeriesSet.createForPostProcessingType(points.isEmpty() ? nl.ixvodex.util.geodatum.EmptyGeoMultiPoint.getInstance(points.getGeoDatum()) : points.get(0), postProcessing.getType());
		// The new location is passed twice because createCopyNewTimeSeriesSetAndLocation refuses
		// an original location that differs from it.
		return createCopyNewTimeSeriesSetAndLocation(newTimeSeriesSet, newLocation, newLocation);
	}

	public final nl.ixvodex.fews.system.data.config.region.Parameters getDomainParameters() {
		return timeSeriesSet.getDomainParameters();
	}

	public final Geometry getGeometry() {
		// The geometry depends on the value type of the set, not only on the location. The header
		// has no system time, so the latest definition of the location is used.
		return location.getDefaultGeometry(timeSeriesSet.getValueType(), Long.MAX_VALUE);
	}

	/**
	 * Read from the time series group, not from the set, whereas getParameterName reads the set's
	 * parameter; parameterIdEquals compares the same group value.
	 */
	public final String getParameterId() {
        return timeSeriesGroup.getParameterId();
    }

    public String getParameterName() {
        return timeSeriesSet.getParameter().getName();
    }

    public final boolean parameterIdEquals(final String parameterId) {
		// Returns false when no group is present, before comparing ids with TextUtils.equals.
		if(timeSeriesGroup == null) return false;
		return TextUtils.equals(timeSeriesGroup.getParameterId(), parameterId);
	}

	public int getQualifierCount() {
		return timeSeriesSet.getQualifierSet().size();
	}

	/**
	 * Pairs with getQualifierCount: valid indexes run from 0 to that count minus 1.
	 */
	public String getQualifierId(final int index) {
		return timeSeriesSet.getQualifierSet().get(index).getId();
	}

	public final ParameterType getParameterType() {
		return timeSeriesSet.getParameter().getGroup().getParameterType();
	}

	/**
	 * With displayUnitUsed true, the group's display unit is returned; otherwise its unit.
	 * Threshold values follow the same switch in getHighLevelThresholdValue.
	 */
	public final String getUnit() {
		final ParameterGroup group = timeSeriesSet.getParameter().getGroup();
		return displayUnitUsed ? group.getDisplayUnit() : group.getUnit();
	}

    /**
     * Rating curve units always come from the group's unit; the display-unit flag is not applied
     * here.
     */
    public String getRatingCurveStageUnit() {
        final ParameterGroup group = ratingCurveParameters.getRatingCurveStageParameter().getGroup();
        return group.getUnit();
    }

    public String getRatingCurveDischargeUnit() {
        final ParameterGroup group = ratingCurveParameters.getRatingCurveDischargeParameter().getGroup();
        return group.getUnit();
    }

	public final TimeStep getTimeStep() {
		return timeSeriesSet.getTimeStep();
	}
	
	public RelativePeriod getAggregationPeriod() {
		return timeSeriesSet.getAggregationPeriod();
	}

	/**
	 * The ensemble id comes from the member object, but the member index comes from the time
	 * series group.
	 */
	public final String getEnsembleId() {
		return ensembleMember.getEnsembleId();
	}

	public final int getEnsembleMemberIndex() {
		return timeSeriesGroup.getEnsembleMemberIndex();
	}

	/**
	 * Chosen by the group's type. External historical and annotation series give Long.MIN_VALUE,
	 * and external forecasting series give the stored external forecast time. Any other type gives
	 * Long.MIN_VALUE without a run, or else the time0 of the run's own task run. That task run can
	 * differ from the taskRunDescriptor field after createCopyNewTaskRunDescriptor.
	 */
	public final long getForecastTime() {
		if(timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL || timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.ANNOTATION) {
			return Long.MIN_VALUE;
		}
		if(timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
			return externalForecastTime;
		}
		if(moduleInstanceRunDescriptor == ModuleInstanceRunDescriptor.NONE) {
			return Long.MIN_VALUE;
		}
		return moduleInstanceRunDescriptor.getTaskRunDescriptor().getTime0();
	}


    public final long getCreationTime() {
		return creationTime;
	}

    /**
     * With no limits set, or a NaN limit, the bound becomes infinite so that no value fails it.
     * Only entry 0 of the limits is read.
     */
    public float getValidationHardMin(long time){
        if (null==extremeValuesValidationLimits) {
            return Float.NEGATIVE_INFINITY;
        }
        float res = extremeValuesValidationLimits.getHardMin(0, timeSeriesSet.getParameter(), location, time);
        if (Float.isNaN(res)){
            return Float.NEGATIVE_INFINITY;
        }
        return res;
    }

    /**
     * Follows the same null and NaN rule as getValidationHardMin, with positive infinity as the
     * open bound.
     */
    public float getValidationHardMax(long time){
        if (null==extremeValuesValidationLimits) {
            return Float.POSITIVE_INFINITY;
        }
        float res = extremeValuesValidationLimits.getHardMax(0, timeSeriesSet.getParameter(), location, time);
        if (Float.isNaN(res)){
            return Float.POSITIVE_INFINITY;
        }
        return res;
    }

    /**
     * The soft bounds use the same null and NaN fallback as the hard ones, each reading entry 0
     * for the set's parameter, this location and the given time.
     */
    public float getValidationSoftMin(long time){
        if (null==extremeValuesValidationLimits) {
            return Float.NEGATIVE_INFINITY;
        }
        float res = extremeValuesValidationLimits.getSoftMin(0, timeSeriesSet.getParameter(), location, time);
        if (Float.isNaN(res)){
            return Float.NEGATIVE_INFINITY;
        }
        return res;
    }

    public float getValidationSoftMax(long time){
        if (null==extremeValuesValidationLimits) {
            return Float.POSITIVE_INFINITY;
        }
        float res = extremeValuesValidationLimits.getSoftMax(0, timeSeriesSet.getParameter(), location, time);
        if (Float.isNaN(res)){
            return Float.POSITIVE_INFINITY;
        }
        return res;
    }

    /**
     * Zero when no threshold set is attached, so loops over the index-based threshold getters run
     * zero times.
     */
    public int getHighLevelThresholdCount(){
        if(null == thresholdValueSet){
            return 0;
        }
        return thresholdValueSet.getLevelThresholdValuesCount();
    }

    /**
     * Needs an attached threshold set; callers bound the index with getHighLevelThresholdCount. In
     * display-unit mode the stored value goes through the group's display unit conversion, which
     * matches the unit reported by getUnit.
     */
    public float getHighLevelThresholdValue(int index){
        float value=thresholdValueSet.getLevelThresholdValue(index).getValue();
        if(displayUnitUsed){
            return timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion().convert(value);
        }
        return value;
    }

    public String getHighLevelThresholdId( int index){
        return thresholdValueSet.getLevelThresholdValue(index).getLevelThreshold().getId();
    }

    public String getHighLevelThresholdName( int index){
        return thresholdValueSet.getLevelThresholdValue(index).getLevelThreshold().getName();
    }

    /**
     * This header reports no version other than 0.
     */
    public final int getVersion() {
		return 0;
	}

	/**
	 * Returns the same instance instead of a copy; changed variants come from the createCopy
	 * methods.
	 */
	public TimeSeriesHeader clone() {
		return this;
	}

	public final long getExpiryTime() {
		return expiryTime;
	}

	public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
		return moduleInstanceDescriptor;
	}
	
	/**
	 * Normally the module run's task run, but createCopyNewTaskRunDescriptor can set a different
	 * one.
	 */
	public final TaskRunDescriptor getTaskRunDescriptor() {
		return taskRunDescriptor;
	}
		
	public final EnsembleMember getEnsembleMember() {
		return ensembleMember;
	}

	public final Period getStoredViewPeriod() {
		return storedViewPeriod;
	}

    public Period getLastAvailableCyclePeriod() {
        return lastAvailableCyclePeriod;
    }

    public Period getIrregularTimeStepStoredViewPeriod() {
        return irregularTimeStepStoredViewPeriod;
    }

    public boolean isDisplayUnitUsed() {
		return displayUnitUsed;
	}

    public boolean isLocalDatum() {
		return localDatum;
	}
    /**
     * True only for a non-local datum, a parameter group that has a datum and a location height
     * that is neither 0.0 nor NaN. For example, height 2.5 with hasDatum true and localDatum false
     * gives true, while height 0.0 gives false.
     */
    public boolean isDatumConversionRequired(){
        if(localDatum) return false;
        if(!getParameter().getGroup().hasDatum()) {
            return false;
        }
        double height= location.getGeoPoint().getZ();
        if(height == 0.0){
            return false;
        }
        if(Double.isNaN(height)){
            return false;
        }
        return true;
    }


	public final Period getViewPeriod() {
		return viewPeriod;
	}

	@Override
    public boolean equals(final Object o) {
		// Compares hash codes before the class check as a cheap reject, which calls hashCode on
		// both objects.
		if (this == o) return true;
		if (o == null) return false;
		if (hashCode() != o.hashCode()) return false;
		if (getClass() != o.getClass()) return false;

		final FewsTimeSeriesHeader that = (FewsTimeSeriesHeader) o;
		// Delegates to the typed overload, which repeats the identity, class and hash checks
		// before comparing fields.
		return equals(that);
	}
	
	/**
	 * (used by the forecast mixer) The same series apart from the location, the module run
	 * and the forecast time: same module instance, same ensemble member and the same time series set
	 * without its locations.
	 */
	public boolean timeSeriesEqualsIgnoreLocationAndForecast(final FewsTimeSeriesHeader o) {
		if (this == o) return true;
		if (o == null) return false;
		if (getClass() != o.getClass()) return false;
		if (!getModuleInstanceDescriptor().equals(o.getModuleInstanceDescriptor())) return false;
		// Compares member indexes taken from the groups rather than the EnsembleMember objects.
		if (getEnsembleMemberIndex() != o.getEnsembleMemberIndex()) return false;
		return getTimeSeriesSet().forAnyLocation().equals(o.getTimeSeriesSet().forAnyLocation());
	}

	/**
	 * Equality rests on the time series group, the external forecast time and the module instance
	 * run only. Copies that keep all three, such as those with a new view period, time step or
	 * sample id, therefore equal the original.
	 */
	public boolean equals(final FewsTimeSeriesHeader that) {
		if (this == that) return true;
		if (that == null) return false;
		if (getClass() != that.getClass()) return false;
		// A hash mismatch proves inequality, because both the group and the run feed the hash.
		if (hashCode() != that.hashCode()) return false;

		if (!timeSeriesGroup.equals(that.timeSeriesGroup)) return false;
		if (this.externalForecastTime != that.externalForecastTime) return false;
		if (!moduleInstanceRunDescriptor.equals(that.moduleInstanceRunDescriptor)) return false;
		return true;
	}

	@Override
    public int hashCode() {
		// Lazy cache in which 0 means not computed. The hash is 31 times the group hash plus the
		// run hash, without the external forecast time. For example, group hash 2 and run hash 5
		// give 67.
		int h = cachedHashCode;
		if(h != 0) return h;
		
		h = timeSeriesGroup.hashCode();
		h = 31 * h + moduleInstanceRunDescriptor.hashCode();

		// A computed 0 is stored as 1; otherwise it would look uncomputed and be recomputed on
		// every call.
		if(h == 0) h = 1;
		cachedHashCode = h;
		return h;
	}

	/**
	 * Parameter short name and location name, separated by one space.
	 */
	public final String getCaption() {
		return timeSeriesSet.getParameter().getShortName() + ' ' + location.getName();
	}

	@Override
    public String toString() {
		// Collects up to seven parts: location id, parameter id, unit in parentheses, qualifiers,
		// time step, aggregation period and ensemble member. The unit is dropped when null, the
		// qualifiers when NONE, the aggregation period when NEVER and the member when MAIN. The
		// parts are joined with single spaces.
		final List<Object> res = new ArrayList<Object>(7);
		res.add(getLocationId());
		res.add(getParameterId());
		if (getUnit() != null) res.add('(' + getUnit() + ')');
		if(getQualifierSet() != QualifierSet.NONE) res.add(getQualifierSet());
		res.add(getTimeStep());
		if(getAggregationPeriod() != RelativePeriod.NEVER) res.add(getAggregationPeriod());
		if(ensembleMember != EnsembleMember.MAIN) res.add(ensembleMember);

		return TextUtils.join(res.toArray(), ' ');
	}

	/**
	 * The history period becomes both the stored view period and the view period, and the
	 * irregular and last-cycle periods come from the arguments. The new external forecast time
	 * changes equals but not the hash. Groups, runs, creation and expiry times are kept.
	 */
	public final FewsTimeSeriesHeader createHistoryDescriptor(final Period historyPeriod,
                                                              final Period irregularTimeStepHistoryPeriod,
                                                              final Period lastAvailableHistoryCyclePeriod,
                                                              final long externalForecastTime) {
		return new FewsTimeSeriesHeader(
                this.timeSeriesGroup,
                this.simulatedForecastTimeSeriesGroup,
                this.simulatedHistoricalTimeSeriesGroup,
                timeSeriesSet,
                ratingCurveParameters,
                location,
				moduleInstanceDescriptor,
				moduleInstanceRunDescriptor,
				simulatedHistoricalModuleInstanceRunDescriptor,
				taskRunDescriptor,
				ensembleMember,
				historyPeriod,
				irregularTimeStepHistoryPeriod,
				lastAvailableHistoryCyclePeriod,
				historyPeriod,
				externalForecastTime,
				sampleId,
				this.creationTime,
				this.expiryTime,
                displayUnitUsed,
                this.isLocalDatum());
	}
	
	public final TimeSeriesGroup getTimeSeriesGroup() {
		return timeSeriesGroup;
	}
	
	public TimeSeriesGroup getSimulatedHistoricalTimeSeriesGroup() {
		return simulatedHistoricalTimeSeriesGroup;
	}

	public final ModuleInstanceRunDescriptor getModuleInstanceRunDescriptor() {
		return moduleInstanceRunDescriptor;
	}
	
	public ModuleInstanceRunDescriptor getSimulatedHistoricalModuleInstanceRunDescriptor() {
		return simulatedHistoricalModuleInstanceRunDescriptor;
	}

	/**
	 * True when the view period is Period.NEVER, or when the set is simulated and the run is NONE.
	 * An external set with no run is not counted as never stored unless its view period is NEVER.
	 */
	public final boolean isNeverStored() {
		if(viewPeriod == Period.NEVER) return true;

        return timeSeriesSet.getTimeSeriesType().isSimulated()
				&& moduleInstanceRunDescriptor == ModuleInstanceRunDescriptor.NONE;
	}

	/**
	 * Flag 1 is display units used, flag 2 local datum. The headers hold no other
	 * flags (such as 8, from archive), so for those this header is returned, as it is when the
	 * flag already has the value.
	 */
	public final FewsTimeSeriesHeader createCopyNewFlag(final int flag, final boolean value) {
		// For example, flag 1 with value true on a header without display units gives
		// newDisplayUnitUsed true, so a new header is built. Flag 8 leaves both booleans
		// unchanged, so the next check returns this.
		final boolean newDisplayUnitUsed = flag == 1 ? value : this.displayUnitUsed;
		final boolean newLocalDatum = flag == 2 ? value : this.localDatum;
		if (newDisplayUnitUsed == this.displayUnitUsed && newLocalDatum == this.localDatum) return this;
		return new FewsTimeSeriesHeader(this.timeSeriesGroup,
				this.simulatedForecastTimeSeriesGroup,
				this.simulatedHistoricalTimeSeriesGroup,
				this.timeSeriesSet,
				ratingCurveParameters,
				this.location,
				this.moduleInstanceDescriptor,
				this.moduleInstanceRunDescriptor,
				this.simulatedHistoricalModuleInstanceRunDescriptor,
				this.taskRunDescriptor,
				this.ensembleMember,
				this.storedViewPeriod,
				this.irregularTimeStepStoredViewPeriod,
				this.lastAvailableCyclePeriod,
				this.viewPeriod,
				this.externalForecastTime,
				this.sampleId,
				this.creationTime,
				this.expiryTime,
				newDisplayUnitUsed,
				newLocalDatum);
	}

	/**
	 * Both stored view periods are derived from the new view period by shiftToPast with the set's
	 * delay in milliseconds; the last available cycle period is kept. The group and run are
	 * unchanged, so the copy equals this header.
	 */
	public final FewsTimeSeriesHeader createCopyNewViewPeriod(final Period viewPeriod) {
		return new FewsTimeSeriesHeader(this.timeSeriesGroup,
                this.simulatedForecastTimeSeriesGroup,
                this.simulatedHistoricalTimeSeriesGroup,
                this.timeSeriesSet,
                ratingCurveParameters,
                this.location,
				this.moduleInstanceDescriptor,
				this.moduleInstanceRunDescriptor,
				this.simulatedHistoricalModuleInstanceRunDescriptor,
				this.taskRunDescriptor,
				this.ensembleMember,
				viewPeriod.shiftToPast(this.timeSeriesSet.getDelayMillis()),
				viewPeriod.shiftToPast(this.timeSeriesSet.getDelayMillis()),
				this.lastAvailableCyclePeriod,
				viewPeriod,
				this.externalForecastTime,
				this.sampleId,
				this.creationTime,
				this.expiryTime,
                this.displayUnitUsed,
                this.localDatum);
	}

	/**
	 * Only the set receives the new time step. The time series group is reused, so the copy has
	 * the same hash and equals this header.
	 */
	public final FewsTimeSeriesHeader createCopyNewTimeStep(final TimeStep timeStep) {
		return new FewsTimeSeriesHeader(this.timeSeriesGroup,
				this.simulatedForecastTimeSeriesGroup,
				this.simulatedHistoricalTimeSeriesGroup,
				this.timeSeriesSet.newTimeStep(timeStep),
                this.ratingCurveParameters,
                this.location,
				this.moduleInstanceDescriptor,
				this.moduleInstanceRunDescriptor,
				this.simulatedHistoricalModuleInstanceRunDescriptor,
				this.taskRunDescriptor,
				this.ensembleMember,
				this.storedViewPeriod,
                this.irregularTimeStepStoredViewPeriod,
                this.lastAvailableCyclePeriod,
				this.viewPeriod,
				this.externalForecastTime,
				this.sampleId,
				this.creationTime,
				this.expiryTime,
                this.displayUnitUsed,
                this.localDatum);
	}

	/**
	 * The duration of the aggregation period, 0 when the set has none.
	 */
	public final long getAggregationMillis() {
		RelativePeriod aggregationPeriod = timeSeriesSet.getAggregationPeriod();
		if (aggregationPeriod == null || aggregationPeriod == RelativePeriod.NEVER) return 0L;
		// For example, a period from -86400000 to 0 relative milliseconds gives 86400000. A null
		// period is treated like NEVER.
		return aggregationPeriod.getRelativeEndTime() - aggregationPeriod.getRelativeStartTime();
	}

	/**
	 * A copy for another set and location. Headers of this version have no location relation, so
	 * the original location must be the location. The group is made for the new set and location
	 * with the same module instance, ensemble member and modifier flag; the simulated historical
	 * and forecast groups are kept (moved to the new location) only when the set stays the same.
	 */
	public final FewsTimeSeriesHeader createCopyNewTimeSeriesSetAndLocation(final TimeSeriesSet newTimeSeriesSet, final Location newLocation, final Location newOriginalLocation) {
		if (newTimeSeriesSet == null) throw new IllegalArgumentException("newTimeSeriesSet == null");
		if (newLocation == null || newLocation == Location.NONE) throw new IllegalArgumentException("newLocation == null or NONE");
		// Reference comparison: the original location must be the very same object as the new
		// location.
		if (newOriginalLocation != newLocation) throw new IllegalArgumentException("newOriginalLocation != newLocation");
		if (newTimeSeriesSet == this.timeSeriesSet) {
			if (newLocation == this.location) return this;
			return createCopyNewLocation(newLocation);
		}
		// The new group takes the module instance id and the modifier flag from the current group,
		// this header's ensemble member, and every other property from the new set.
		final TimeSeriesGroup group = new TimeSeriesGroup(this.timeSeriesGroup.getModuleInstanceId(),
				newTimeSeriesSet.getParameter(), newTimeSeriesSet.getQualifierSet(), newLocation,
				newTimeSeriesSet.getTimeStep(), newTimeSeriesSet.getAggregationPeriod(), newTimeSeriesSet.getCycle(),
				newTimeSeriesSet.getTimeSeriesType(), newTimeSeriesSet.getValueType(), this.ensembleMember, this.timeSeriesGroup.isModifier());
		// Runs, periods, times and flags are carried over unchanged. Because the group is new, the
		// copy generally no longer equals this header.
		return new FewsTimeSeriesHeader(group,
				null,
				null,
				newTimeSeriesSet,
				ratingCurveParameters,
				newLocation,
				this.moduleInstanceDescriptor,
				this.moduleInstanceRunDescriptor,
				this.simulatedHistoricalModuleInstanceRunDescriptor,
				this.taskRunDescriptor,
				this.ensembleMember,
				this.storedViewPeriod,
				this.irregularTimeStepStoredViewPeriod,
				this.lastAvailableCyclePeriod,
				this.viewPeriod,
				this.externalForecastTime,
				this.sampleId,
				this.creationTime,
				this.expiryTime,
				this.displayUnitUsed,
				this.localDatum);
	}

	/**
	 * The system activity of the task run the series belongs to; NONE when no task run is
	 * associated with this header.
	 */
	public final nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor getSingleSystemActivityDescriptor() {
		if (taskRunDescriptor == null || taskRunDescriptor == TaskRunDescriptor.NONE) return nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor.NONE;
		return taskRunDescriptor.getSystemActivityDescriptor();
	}

	/**
	 * A copy for the same set with another parameter (and its group).
	 */
	public final FewsTimeSeriesHeader createCopyNewParameter(final Parameter parameter) {
		if (parameter == null) throw new IllegalArgumentException("parameter == null");
		// Identity check against the set's parameter. A different parameter goes through
		// createForParameter and then the set-and-location copy with the current location, which
		// rebuilds the group.
		if (parameter == timeSeriesSet.getParameter()) return this;
		return createCopyNewTimeSeriesSetAndLocation(timeSeriesSet.createForParameter(parameter), location, location);
	}

	/**
	 * The location is not checked against the set; the groups are made for the new location.
	 */
	public final FewsTimeSeriesHeader createCopyNewLocation(final Location location) {
		// Each present group is rebuilt for the new location id, and null simulated groups stay
		// null. A null location argument fails at location.getId().
		return new FewsTimeSeriesHeader(this.timeSeriesGroup.createForLocation(location.getId()),
				this.simulatedForecastTimeSeriesGroup == null ? null : this.simulatedForecastTimeSeriesGroup.createForLocation(location.getId()),
				this.simulatedHistoricalTimeSeriesGroup == null ? null : this.simulatedHistoricalTimeSeriesGroup.createForLocation(location.getId()),
				this.timeSeriesSet,
                ratingCurveParameters,
                location,
				this.moduleInstanceDescriptor,
				this.moduleInstanceRunDescriptor,
				this.simulatedHistoricalModuleInstanceRunDescriptor,
				this.taskRunDescriptor,
				this.ensembleMember,
				this.storedViewPeriod,
                this.irregularTimeStepStoredViewPeriod,
                this.lastAvailableCyclePeriod,
				this.viewPeriod,
				this.externalForecastTime,
				this.sampleId,
				this.creationTime,
				this.expiryTime,
                this.displayUnitUsed,
                this.localDatum);
	}

	public final FewsTimeSeriesHeader createCopyNewEnsembleMember(final EnsembleMember ensembleMember) {
		// The main group is rebuilt for the member through create, while the two simulated groups
		// are passed on unchanged; the member field is replaced as well.
		return new FewsTimeSeriesHeader(this.timeSeriesGroup.create(ensembleMember),
				this.simulatedForecastTimeSeriesGroup,
				this.simulatedHistoricalTimeSeriesGroup,
				this.timeSeriesSet,
                ratingCurveParameters,
                this.location,
				this.moduleInstanceDescriptor,
				this.moduleInstanceRunDescriptor,
				this.simulatedHistoricalModuleInstanceRunDescriptor,
				this.taskRunDescriptor,
				ensembleMember,
				this.storedViewPeriod,
                this.irregularTimeStepStoredViewPeriod,
                this.lastAvailableCyclePeriod,
				this.viewPeriod,
				this.externalForecastTime,
				this.sampleId,
				this.creationTime,
				this.expiryTime,
                this.displayUnitUsed,
                this.localDatum);
	}

	public final FewsTimeSeriesHeader createCopyNewTaskRunDescriptor(final TaskRunDescriptor taskRunDescriptor) {
		// Reference comparison: passing the very same descriptor returns this.
		if(taskRunDescriptor == this.taskRunDescriptor) {
			return this;
		}
		// The type is read from the group. Simulated series throw here. For other types the module
		// run is kept and only the task run field changes, so equality and the hash stay the same.
		// getForecastTime and getApprovedTime keep reading the run's own task run.
		if(timeSeriesGroup.getTimeSeriesType().isSimulated()) {
			throw new IllegalStateException("taskRunDescriptor for simulated can not be changed");
		}
		else {
			return new FewsTimeSeriesHeader(this.timeSeriesGroup,
					this.simulatedForecastTimeSeriesGroup,
					this.simulatedHistoricalTimeSeriesGroup,
					this.timeSeriesSet,
                    ratingCurveParameters,
                    this.location,
					this.moduleInstanceDescriptor,
					this.moduleInstanceRunDescriptor,
					this.simulatedHistoricalModuleInstanceRunDescriptor,
					taskRunDescriptor,
					this.ensembleMember,
					this.storedViewPeriod,
                    this.irregularTimeStepStoredViewPeriod,
                    this.lastAvailableCyclePeriod,
					this.viewPeriod,
					this.externalForecastTime,
					this.sampleId,
					this.creationTime,
					this.expiryTime,
                    this.displayUnitUsed,
                    this.localDatum);
		}
	}

	/**
	 * The same header for another module instance run; the task run becomes that run's task run.
	 */
	public final FewsTimeSeriesHeader createCopyNewModuleInstanceRunDescriptor(final ModuleInstanceRunDescriptor moduleInstanceRunDescriptor) {
		// Reference comparison decides the early return. The new run changes both equality and the
		// hash, and the task run is taken from the new run.
		if (moduleInstanceRunDescriptor == this.moduleInstanceRunDescriptor) return this;
		return new FewsTimeSeriesHeader(this.timeSeriesGroup,
				this.simulatedForecastTimeSeriesGroup,
				this.simulatedHistoricalTimeSeriesGroup,
				this.timeSeriesSet,
				ratingCurveParameters,
				this.location,
				this.moduleInstanceDescriptor,
				moduleInstanceRunDescriptor,
				this.simulatedHistoricalModuleInstanceRunDescriptor,
				moduleInstanceRunDescriptor.getTaskRunDescriptor(),
				this.ensembleMember,
				this.storedViewPeriod,
				this.irregularTimeStepStoredViewPeriod,
				this.lastAvailableCyclePeriod,
				this.viewPeriod,
				this.externalForecastTime,
				this.sampleId,
				this.creationTime,
				this.expiryTime,
				this.displayUnitUsed,
				this.localDatum);
	}

	/**
	 * Only the external forecast time changes; equals sees the difference while hashCode does not.
	 */
	public final FewsTimeSeriesHeader createCopyNewExternalForecastTime(final long externalForecastTime) {
		return new FewsTimeSeriesHeader(this.timeSeriesGroup,
				this.simulatedForecastTimeSeriesGroup,
				this.simulatedHistoricalTimeSeriesGroup,
				this.timeSeriesSet,
                ratingCurveParameters,
                this.location,
				this.moduleInstanceDescriptor,
				this.moduleInstanceRunDescriptor,
				this.simulatedHistoricalModuleInstanceRunDescriptor,
				this.taskRunDescriptor,
				this.ensembleMember,
				this.storedViewPeriod,
                this.irregularTimeStepStoredViewPeriod,
                this.lastAvailableCyclePeriod,
				this.viewPeriod,
				externalForecastTime,
				this.sampleId,
				this.creationTime,
				this.expiryTime,
                this.displayUnitUsed,
                this.localDatum);
	}

	/**
	 * The sample id is not part of equality, so the copy equals this header.
	 */
	public final FewsTimeSeriesHeader createCopyNewSampleId(final String sampleId) {
		return new FewsTimeSeriesHeader(this.timeSeriesGroup,
				this.simulatedForecastTimeSeriesGroup,
				this.simulatedHistoricalTimeSeriesGroup,
				this.timeSeriesSet,
                ratingCurveParameters,
                this.location,
				this.moduleInstanceDescriptor,
				this.moduleInstanceRunDescriptor,
				this.simulatedHistoricalModuleInstanceRunDescriptor,
				this.taskRunDescriptor,
				this.ensembleMember,
				this.storedViewPeriod,
                this.irregularTimeStepStoredViewPeriod,
                this.lastAvailableCyclePeriod,
				this.viewPeriod,
				this.externalForecastTime,
				sampleId,
				this.creationTime,
				this.expiryTime,
                this.displayUnitUsed,
                this.localDatum);
	}

	/**
	 * Unlike createCopyNewViewPeriod, the stored view period takes the new view period as it is,
	 * with no delay shift, and the irregular stored view period is kept.
	 */
	public final FewsTimeSeriesHeader createCopyNewViewPeriodAndExpiryTime(final Period viewPeriod, final long expiryTime) {
		return new FewsTimeSeriesHeader(this.timeSeriesGroup,
				this.simulatedForecastTimeSeriesGroup,
				this.simulatedHistoricalTimeSeriesGroup,
				this.timeSeriesSet,
                ratingCurveParameters,
                this.location,
				this.moduleInstanceDescriptor,
				this.moduleInstanceRunDescriptor,
				this.simulatedHistoricalModuleInstanceRunDescriptor,
				this.taskRunDescriptor,
				this.ensembleMember,
				viewPeriod,
				this.irregularTimeStepStoredViewPeriod,
                this.lastAvailableCyclePeriod,
				viewPeriod,
				this.externalForecastTime,
				this.sampleId,
				this.creationTime,
				expiryTime,
                this.displayUnitUsed,
                this.localDatum);
	}

	/**
	 * Swaps in an equal group whose index is not -1. Because the new group must equal the old one,
	 * equals and the cached hash stay consistent.
	 */
	public final void internalizeTimeSeriesGroup(final TimeSeriesGroup timeSeriesGroup) {
		if(timeSeriesGroup == null) throw new IllegalArgumentException("timeSeriesGroup == null");
		if(!timeSeriesGroup.equals(this.timeSeriesGroup)) throw new IllegalArgumentException("!timeSeriesGroup.equals(this.timeSeriesGroup)");
		if(timeSeriesGroup.getIndex() == -1) throw new IllegalArgumentException("timeSeriesGroup.getIndex() == -1");
		this.timeSeriesGroup = timeSeriesGroup;
	}
	
	public final void internalizeSimulatedHistoricalTimeSeriesGroup(final TimeSeriesGroup timeSeriesGroup) {
		if(timeSeriesGroup == null) throw new IllegalArgumentException("timeSeriesGroup == null");
		// When this header has no simulated historical group, equals(null) is false under the
		// Object.equals contract, so the call throws.
		if(!timeSeriesGroup.equals(simulatedHistoricalTimeSeriesGroup)) throw new IllegalArgumentException("!timeSeriesGroup.equals(this.simulatedHistoricalTimeSeriesGroup)");
		if(timeSeriesGroup.getIndex() == -1) throw new IllegalArgumentException("timeSeriesGroup.getIndex() == -1");
		simulatedHistoricalTimeSeriesGroup = timeSeriesGroup;
	}
	
	public final void internalizeSimulatedForecastTimeSeriesGroup(final TimeSeriesGroup timeSeriesGroup) {
		if(timeSeriesGroup == null) throw new IllegalArgumentException("timeSeriesGroup == null");
		// Same rule as for the simulated historical group: a header without a simulated forecast
		// group always throws here.
		if(!timeSeriesGroup.equals(simulatedForecastTimeSeriesGroup)) throw new IllegalArgumentException("timeSeriesGroup.equals(this.simulatedForecastTimeSeriesGroup)");
		if(timeSeriesGroup.getIndex() == -1) throw new IllegalArgumentException("timeSeriesGroup.getIndex() == -1");
		simulatedForecastTimeSeriesGroup = timeSeriesGroup;
	}

    public ThresholdValueSet getThresholdValueSet() {
        return thresholdValueSet;
    }

    /**
     * Read by the threshold getters. It is not part of equality and is not passed into headers
     * built by the copy methods.
     */
    public void setThresholdValueSet(ThresholdValueSet thresholdValueSet) {
        this.thresholdValueSet = thresholdValueSet;
    }

    /**
     * Read by the four validation getters; null brings back the infinite bounds.
     */
    public void setExtremeValuesValidationLimits(ExtremeValuesValidationLimits extremeValuesValidationLimits){
        this.extremeValuesValidationLimits=extremeValuesValidationLimits;
    }

    public final String getModuleInstanceId() {
        return moduleInstanceDescriptor.getId();
    }

    /**
     * The same z value that isDatumConversionRequired tests against 0.0 and NaN.
     */
    public final double getHeight() {
        return location.getGeoPoint().getZ();
    }

    public final double getLayerSigmaCoordinate() {
        return location.getLayerSigmaCoordinate();
    }

    public final String getParameterDescription() {
        return timeSeriesSet.getParameter().getDescription();
    }

    /**
     * Time series sets of this version have no domain parameters, so the domain getters have no
     * valid index.
     */
    public final int getDomainParameterCount() {
        return 0;
    }

    public final String getDomainParameterId(int index) {
        throw new IndexOutOfBoundsException("No domain parameters: " + index);
    }

    public final String getDomainParameterName(int index) {
        throw new IndexOutOfBoundsException("No domain parameters: " + index);
    }

    public final String getDomainUnit(int index) {
        throw new IndexOutOfBoundsException("No domain parameters: " + index);
    }

    public final StandardName getDomainStandardName(int index) {
        throw new IndexOutOfBoundsException("No domain parameters: " + index);
    }

    public final StandardNameModifier getDomainStandardModifier(int index) {
        throw new IndexOutOfBoundsException("No domain parameters: " + index);
    }

    public final VerticalPositiveDirection getDomainVerticalPositiveDirection(int index) {
        throw new IndexOutOfBoundsException("No domain parameters: " + index);
    }

    public final StandardName getStandardName() {
        return timeSeriesSet.getParameter().getStandardName();
    }

    public final StandardNameModifier getStandardNameModifier() {
        return timeSeriesSet.getParameter().getStandardNameModifier();
    }

    public final CellMethod getCellMethod() {
        return timeSeriesSet.getParameter().getCellMethod();
    }

    /**
     * Time series sets of this version have no chainage parameter.
     */
    public final String getChainageUnit() {
        return null;
    }

    public final String getEnsembleMemberId() {
        return ensembleMember.getId();
    }

    public final Properties getAttributes() {
        // Always the empty NONE properties; this header carries no attributes.
        return Properties.NONE;
    }

    /**
     * External historical series and series without a module run have no forecast; otherwise the
     * dispatch time of the task run that made them.
     */
    public final long getForecastCreationTime() {
        // Checks the set's type, whereas getForecastTime checks the group's type. For example, an
        // annotation set with a run still gives Long.MIN_VALUE here.
        if (timeSeriesSet.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL || timeSeriesSet.getTimeSeriesType() == TimeSeriesType.ANNOTATION) return Long.MIN_VALUE;
        if (moduleInstanceRunDescriptor == ModuleInstanceRunDescriptor.NONE) return Long.MIN_VALUE;
        return moduleInstanceRunDescriptor.getTaskRunDescriptor().getDispatchTime();
    }

    public final long getApprovedTime() {
        // Long.MIN_VALUE without a run, or when the run's task run status is not approved;
        // otherwise that task run's approved time.
        if (moduleInstanceRunDescriptor == ModuleInstanceRunDescriptor.NONE) return Long.MIN_VALUE;
        TaskRunDescriptor taskRunDescriptor = moduleInstanceRunDescriptor.getTaskRunDescriptor();
        if (!taskRunDescriptor.getStatus().isApproved()) return Long.MIN_VALUE;
        return taskRunDescriptor.getApprovedTime();
    }

    public final TimeSeriesType getTimeSeriesType() {
        return timeSeriesSet.getTimeSeriesType();
    }

    /**
     * Headers of this version carry no location relation, so the original location is the location.
     */
    public final Location getOriginalLocation() {
        return location;
    }

    public final String getParentLocationId() {
        Location parent = location.getParentLocation();
        // Null when the location has no parent.
        return parent == null ? null : parent.getId();
    }

    /**
     * The parameter group's enumeration; the three enumeration getters below index into it, from 0
     * to getEnumerationSize minus 1.
     */
    private TimeSeriesValueEnumeration getValueEnumeration() {
        return timeSeriesSet.getParameter().getGroup().getTimeSeriesValueEnumeration();
    }

    public final int getEnumerationSize() {
        return getValueEnumeration().size();
    }

    public final int getEnumerationValue(int index) {
        return getValueEnumeration().get(index).getCode();
    }

    public final String getEnumerationMeaning(int index) {
        // Long.MAX_VALUE asks for the label at the latest time, in the same way getGeometry asks
        // for the latest geometry.
        return getValueEnumeration().get(index).getLabel(location, Long.MAX_VALUE);
    }

    public final TimeSeriesHeader.Threshold getHighLevelThreshold(final int index) {
        // Throws IndexOutOfBoundsException when no set is attached, which agrees with a threshold
        // count of 0.
        if (thresholdValueSet == null) throw new IndexOutOfBoundsException();
        final LevelThresholdValue levelThresholdValue = thresholdValueSet.getLevelThresholdValue(index);
        // The value, converted to display units when that mode is on, is computed once here and
        // captured by the returned object.
        final float value = getHighLevelThresholdValue(index);
        return new TimeSeriesHeader.Threshold() {
            public String getId() {
                return levelThresholdValue.getLevelThreshold().getId();
            }

            public String getName() {
                return levelThresholdValue.getLevelThreshold().getName();
            }

            public float getValue() {
                return value;
            }

            public String getLabel() {
                return levelThresholdValue.getLabel();
            }

            // Comments and groups are not exposed: the comment is null, the group count is 0, and
            // both group getters throw for any index.
            public String getComment() {
                return null;
            }

            public String getDescription() {
                return levelThresholdValue.getDescription();
            }

            public int getGroupCount() {
                return 0;
            }

            public String getGroupId(int groupIndex) {
                throw new IndexOutOfBoundsException();
            }

            public String getGroupName(int groupIndex) {
                throw new IndexOutOfBoundsException();
            }
        };
    }
}
