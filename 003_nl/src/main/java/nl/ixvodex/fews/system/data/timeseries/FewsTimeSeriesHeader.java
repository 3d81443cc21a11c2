/*
 * Describes one time series: which configured series set, location, ensemble member, module run
 * and periods it belongs to. It answers questions about the series' parameter, units, thresholds,
 * validation limits and forecast time. Most configuration state sits in a nested Shared object.
 * Copies that change only the modifier group or the ensemble member reuse that object, and the
 * other copy methods that build a header create a new one. After construction only the time series
 * group (through internalizeTimeSeriesGroup), threshold value set, validation limits and creation
 * time can change. Equality and the cached hash rest on the series set, locations, module run and
 * ensemble member, and getMemorySize counts a Shared instance once across many headers.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;

import nl.ixvodex.fews.system.data.config.region.EnumerationValue;
import nl.ixvodex.fews.system.data.config.region.ExtremeValuesValidationLimits;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.MaxThreshold;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RateThreshold;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.Filter;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.timeseries.CellMethod;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.StandardName;
import nl.ixvodex.util.timeseries.StandardNameModifier;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

public class FewsTimeSeriesHeader implements nl.ixvodex.fews.openapi.FewsTimeSeriesHeader {
    /**
     * Size of one header object itself, excluding everything it references; getMemorySize starts
     * every count from this value.
     */
    public static final long SHALLOW_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(FewsTimeSeriesHeader.class);
    /**
     * Zero-length array that callers can return or pass instead of allocating a new empty array
     * each time.
     */
    public static final FewsTimeSeriesHeader[] EMPTY_ARRAY = new FewsTimeSeriesHeader[0];
    /**
     * Orders headers by location id, then parameter id, then qualifier set, then ensemble member,
     * and stops at the first difference. For example, two headers at the same location with the
     * same parameter are ordered by their qualifier sets, and the ensemble member decides only
     * when all three earlier keys match. The parameter id is read from the time series group and
     * the qualifier set from the series set.
     */
    public static final Comparator<FewsTimeSeriesHeader> FEWS_TIME_SERIES_HEADER_COMPARATOR = (a, b) -> {
        int compare = a.getLocationId().compareTo(b.getLocationId());
        if (compare != 0) return compare;
        compare = a.getParameterId().compareTo(b.getParameterId());
        if (compare != 0) return compare;
        compare = a.getQualifierSet().compareTo(b.getQualifierSet());
        if (compare != 0) return compare;
        return a.ensembleMember.compareTo(b.ensembleMember);
    };
    /**
     * The only group reference that is not final; internalizeTimeSeriesGroup may swap it for an
     * equal instance that carries an index. Every time series type check in this class reads this
     * group.
     */
    private TimeSeriesGroup timeSeriesGroup;
    /**
     * Group used to obtain simulated values for the historical part of the series; may be null,
     * and must be null when the set reads complete forecasts.
     */
    private final TimeSeriesGroup simulatedHistoricalTimeSeriesGroup;
    /**
     * Optional modifier group; when not null it must report isModifier, which the public
     * constructor checks and the other constructors assert.
     */
    private final TimeSeriesGroup modifierTimeSeriesGroup;
    /**
     * Optional modifier group tied to the ensemble member; when not null it must also report
     * isModifier.
     */
    private final TimeSeriesGroup specificEnsembleMemberModifierTimeSeriesGroup;
    /**
     * Location the series is shown at. equals, the location filters, getGeometry and the
     * enumeration labels all use this field rather than originalLocation.
     */
    private final Location location;
    /**
     * Location the series set was configured for. It differs from location when the set uses a
     * location relation, and toString then prints both ids. hashCode uses this field, not
     * location.
     */
    private final Location originalLocation;
    private final EnsembleMember ensembleMember;
    /**
     * Configuration and period state that may be the same object in several headers, so it must
     * not be mutated once built (its fields are all final).
     */
    private final Shared shared;
    /**
     * Null means the header has no thresholds, so getHighLevelThresholdCount returns 0.
     */
    private ThresholdValueSet thresholdValueSet = null;
    /**
     * Null means no limits, so the four validation getters return negative or positive infinity.
     */
    private ExtremeValuesValidationLimits extremeValuesValidationLimits = null;
    /**
     * Long.MIN_VALUE until setCreationTime is called; no constructor copies any other value except
     * the copy constructor.
     */
    private long creationTime = Long.MIN_VALUE;
    /**
     * Parallel to enumerationMeanings: entry i of both arrays describes the same enumeration
     * value. Both stay empty unless determineParameterEnumeration finds a non-empty enumeration.
     */
    private int[] enumerationValues = IntArrayUtils.EMPTY_ARRAY;
    private String[] enumerationMeanings = StringArrayUtils.EMPTY_ARRAY;
    /**
     * Zero means the hash has not been computed yet; hashCode never stores zero, so a computed
     * hash is never recomputed. Transient, so it is not part of any serialized form.
     */
    private transient int cachedHashCode;

    /**
     * Builds a header that reuses the very same Shared instance and copies the group, location and
     * ensemble member references of the given header. A null header is rejected before any field
     * is read.
     */
    protected FewsTimeSeriesHeader(final FewsTimeSeriesHeader header) {
        if (header == null) throw new IllegalArgumentException("header == null");
        this.shared = header.shared;
        this.location = header.location;
        this.originalLocation = header.originalLocation;
        this.ensembleMember = header.ensembleMember;
        this.timeSeriesGroup = header.timeSeriesGroup;
        this.simulatedHistoricalTimeSeriesGroup = header.simulatedHistoricalTimeSeriesGroup;
        this.modifierTimeSeriesGroup = header.modifierTimeSeriesGroup;
        this.specificEnsembleMemberModifierTimeSeriesGroup = header.specificEnsembleMemberModifierTimeSeriesGroup;
        this.extremeValuesValidationLimits = header.extremeValuesValidationLimits;
        this.creationTime = header.creationTime;
        // These assertions run only when assertions are enabled and restate the rules the public
        // constructor enforces with exceptions.
        assert !timeSeriesGroup.isModifier();
        assert modifierTimeSeriesGroup == null || modifierTimeSeriesGroup.isModifier();
    }

    /**
     * Full private constructor used by most copy methods: it performs no argument checks of its
     * own, only assertions, and always builds a fresh Shared from the passed values. Unlike the
     * public constructor it takes expiryTime, synchLevel and a threshold value set explicitly, so
     * copies keep whatever the source header had.
     */
    private FewsTimeSeriesHeader(final TimeSeriesGroup timeSeriesGroup,
            final TimeSeriesGroup simulatedHistoricalTimeSeriesGroup,
            final TimeSeriesGroup modifierTimeSeriesGroup,
            final TimeSeriesGroup specificEnsembleMemberModifierTimeSeriesGroup,
            final TimeSeriesSet timeSeriesSet,
            final RatingCurveParameters ratingCurveParameters,
            final Location location,
            final Location originalLocation,
            final ModuleInstanceDescriptor moduleInstanceDescriptor,
            final ModuleRunDescriptor moduleRunDescriptor,
            final ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor,
            final SystemActivityDescriptor singleSystemActivityDescriptor,
            final EnsembleMember ensembleMember,
            final Period storedViewPeriod,
            final Period irregularTimeStepStoredViewPeriod,
            final Period lastAvailableCyclePeriod,
            final Period viewPeriod,
            final long externalForecastTime,
            final long expiryTime,
            final int synchLevel,
            final boolean displayUnitUsed,
            final boolean localDatum,
            final ThresholdValueSet thresholdValueSet) {
        this.timeSeriesGroup = timeSeriesGroup;
        this.simulatedHistoricalTimeSeriesGroup = simulatedHistoricalTimeSeriesGroup;
        this.modifierTimeSeriesGroup = modifierTimeSeriesGroup;
        this.specificEnsembleMemberModifierTimeSeriesGroup = specificEnsembleMemberModifierTimeSeriesGroup;
        this.shared = Shared.create(timeSeriesSet,
                ratingCurveParameters,
                moduleInstanceDescriptor,
                moduleRunDescriptor,
                simulatedHistoricalModuleRunDescriptor,
                singleSystemActivityDescriptor,
                storedViewPeriod,
                irregularTimeStepStoredViewPeriod,
                lastAvailableCyclePeriod,
                viewPeriod,
                externalForecastTime,
                expiryTime,
                synchLevel,
                displayUnitUsed,
                localDatum);
        this.location = location;
        this.originalLocation = originalLocation;
        this.ensembleMember = ensembleMember;
        this.thresholdValueSet = thresholdValueSet;
        this.creationTime = Long.MIN_VALUE;
        // An external forecast time may only be set for EXTERNAL_FORECASTING series, and display
        // units are only allowed for rating curves or parameter groups that have a display unit
        // conversion.
        assert externalForecastTime == Long.MIN_VALUE || timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING;
        assert !displayUnitUsed
                || timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE
                || timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion() != null;
        assert !timeSeriesGroup.isModifier();
        assert modifierTimeSeriesGroup == null || modifierTimeSeriesGroup.isModifier();
    }

    /**
     * Private constructor that takes an existing Shared instead of building one;
     * createCopyNewEnsembleMember and createCopyNewModifiersTimeSeriesGroup use it so their copies
     * share all configuration state with the source header.
     */
    private FewsTimeSeriesHeader(final TimeSeriesGroup timeSeriesGroup,
            final TimeSeriesGroup simulatedHistoricalTimeSeriesGroup,
            final TimeSeriesGroup modifierTimeSeriesGroup,
            final TimeSeriesGroup specificEnsembleMemberModifierTimeSeriesGroup,
            final Location location,
            final Location originalLocation,
            final EnsembleMember ensembleMember,
            final ThresholdValueSet thresholdValueSet,
            final Shared shared) {
        this.timeSeriesGroup = timeSeriesGroup;
        this.simulatedHistoricalTimeSeriesGroup = simulatedHistoricalTimeSeriesGroup;
        this.modifierTimeSeriesGroup = modifierTimeSeriesGroup;
        this.specificEnsembleMemberModifierTimeSeriesGroup = specificEnsembleMemberModifierTimeSeriesGroup;
        this.location = location;
        this.originalLocation = originalLocation;
        this.ensembleMember = ensembleMember;
        this.thresholdValueSet = thresholdValueSet;
        this.creationTime = Long.MIN_VALUE;
        this.shared = shared;
        assert !timeSeriesGroup.isModifier();
        assert modifierTimeSeriesGroup == null || modifierTimeSeriesGroup.isModifier();
    }

    /**
     * Public entry point that validates its arguments before storing anything. A failed check
     * throws before any field is assigned, so no partly built header escapes. Expiry time and
     * synch level start at Long.MIN_VALUE and -1, and the threshold value set starts at null;
     * later copy methods or setters supply them.
     */
    public FewsTimeSeriesHeader(final TimeSeriesSet timeSeriesSet,
            final RatingCurveParameters ratingCurveParameters,
            final Location location,
            final Location originalLocation,
            final ModuleInstanceDescriptor moduleInstanceDescriptor,
            final long externalForecastTime,
            final SystemActivityDescriptor singleSystemActivityDescriptor,
            final ModuleRunDescriptor moduleRunDescriptor,
            final ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor,
            final EnsembleMember ensembleMember,
            final Period viewPeriod,
            final Period storedViewPeriod,
            final Period irregularTimeStepStoredViewPeriod,
            final Period lastAvailableCyclePeriod,
            final TimeSeriesGroup timeSeriesGroup,
            final TimeSeriesGroup simulatedHistoricalTimeSeriesGroup,
            final TimeSeriesGroup modifierTimeSeriesGroup,
            final TimeSeriesGroup specificEnsembleMemberModifierTimeSeriesGroup,
            final boolean displayUnitUsed,
            final boolean localDatum) {
        if (timeSeriesSet == null) throw new IllegalArgumentException("timeSeriesSet == null");
        if (ratingCurveParameters == null) throw new IllegalArgumentException("ratingCurveParameters == null");
        if (originalLocation == null) throw new IllegalArgumentException("originalLocation == null");
        if (moduleInstanceDescriptor == null) throw new IllegalArgumentException("moduleInstanceDescriptor == null");
        if (singleSystemActivityDescriptor == null)
            throw new IllegalArgumentException("singleSystemActivityDescriptor == null");
        if (moduleRunDescriptor == null) throw new IllegalArgumentException("moduleRunDescriptor == null");
        // These two checks throw NullPointerException while the surrounding checks throw
        // IllegalArgumentException, so callers catching only one kind see different exceptions
        // depending on which argument was null.
        if (ensembleMember == null) throw new NullPointerException("argument ensembleMember");
        if (viewPeriod == null) throw new NullPointerException("argument viewPeriod");
        if (storedViewPeriod == null) throw new IllegalArgumentException("storedViewPeriod == null");
        if (irregularTimeStepStoredViewPeriod == null)
            throw new IllegalArgumentException("irregularTimeStepStoredViewPeriod == null");
        if (lastAvailableCyclePeriod == null) throw new IllegalArgumentException("lastAvailableCyclePeriod == null");

        if (timeSeriesGroup == null) throw new IllegalArgumentException("timeSeriesGroup == null");
        // The group must describe exactly one series (not plural) and must not itself be a
        // modifier group; modifier groups belong in the two modifier parameters.
        if (timeSeriesGroup.isPlural()) throw new IllegalArgumentException("timeSeriesGroup.isPlural()");
        if (timeSeriesGroup.isModifier()) throw new IllegalArgumentException("timeSeriesGroup.isModifier()");
        // Only series whose type is simulated may point to a module run; for any other type the
        // run must be ModuleRunDescriptor.NONE.
        if (!timeSeriesGroup.getTimeSeriesType().isSimulated() && moduleRunDescriptor != ModuleRunDescriptor.NONE)
            throw new IllegalArgumentException("Only simulated series can reference to a module run");
        // Optional groups passed here must already carry an index; an index of -1 is rejected for
        // the simulated historical and modifier groups.
        if (simulatedHistoricalTimeSeriesGroup != null && simulatedHistoricalTimeSeriesGroup.getIndex() == -1)
            throw new IllegalArgumentException("simulatedHistoricalTimeSeriesGroup.getIndex() == -1");
        if (modifierTimeSeriesGroup != null && modifierTimeSeriesGroup.getIndex() == -1)
            throw new IllegalArgumentException("modifierTimeSeriesGroup.getIndex() == -1");
        if (modifierTimeSeriesGroup != null && !modifierTimeSeriesGroup.isModifier())
            throw new IllegalArgumentException(
                    "modifierTimeSeriesGroup != null && !modifierTimeSeriesGroup.isModifier()");
        if (specificEnsembleMemberModifierTimeSeriesGroup != null
                && !specificEnsembleMemberModifierTimeSeriesGroup.isModifier())
            throw new IllegalArgumentException(
                    "specificEnsembleMemberModifierTimeSeriesGroup != null && !specificEnsembleMemberModifierTimeSeriesGroup.isModifier()");

        // Display units may only be requested when the parameter group can convert to a display
        // unit, except for rating curve series, which take their units from the rating curve
        // parameters instead.
        if (displayUnitUsed
                && timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion() == null
                && timeSeriesSet.getValueType() != TimeSeriesValueType.RATING_CURVE)
            throw new IllegalArgumentException(
                    "displayUnitUsed && timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion() == null && timeSeriesSet.getValueType() != TimeSeriesValueType.RATING_CURVE");
        // For every type except EXTERNAL_FORECASTING the external forecast time must stay at its
        // Long.MIN_VALUE sentinel.
        if (timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING && externalForecastTime != Long.MIN_VALUE)
            throw new IllegalArgumentException(
                    "timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING && externalForecastTime != Long.MIN_VALUE");

        // Sets that read complete forecasts may not also refer to a simulated historical run; the
        // next check rules out the matching group in the same case.
        if (timeSeriesSet.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST
                && simulatedHistoricalModuleRunDescriptor != ModuleRunDescriptor.NONE)
            throw new IllegalArgumentException(
                    "timeSeriesSet.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST && simulatedHistoricalModuleRunDescriptor != ModuleRunDescriptor.NONE");
        if (timeSeriesSet.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST && simulatedHistoricalTimeSeriesGroup != null)
            throw new IllegalArgumentException(
                    "timeSeriesSet.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST && simulatedHistoricalTimeSeriesGroup != null");
        this.location = location;
        this.originalLocation = originalLocation;
        this.ensembleMember = ensembleMember;
        this.timeSeriesGroup = timeSeriesGroup;
        this.simulatedHistoricalTimeSeriesGroup = simulatedHistoricalTimeSeriesGroup;
        this.modifierTimeSeriesGroup = modifierTimeSeriesGroup;
        this.specificEnsembleMemberModifierTimeSeriesGroup = specificEnsembleMemberModifierTimeSeriesGroup;
        this.creationTime = Long.MIN_VALUE;
        // Expiry time is fixed at Long.MIN_VALUE and synch level at -1 here;
        // createCopyNewViewPeriodExpiryTimeAndSynchLevel is the copy method that replaces them.
        this.shared = Shared.create(timeSeriesSet,
                ratingCurveParameters,
                moduleInstanceDescriptor,
                moduleRunDescriptor,
                simulatedHistoricalModuleRunDescriptor,
                singleSystemActivityDescriptor,
                storedViewPeriod,
                irregularTimeStepStoredViewPeriod,
                lastAvailableCyclePeriod,
                viewPeriod,
                externalForecastTime,
                Long.MIN_VALUE,
                -1,
                displayUnitUsed,
                localDatum);
        // Must run after shared and location are assigned, because the enumeration labels are
        // looked up for this header's location through the shared series set.
        determineParameterEnumeration();
    }

    /**
     * Copies the codes and labels of the parameter group's value enumeration into the two parallel
     * arrays. Only the public constructor calls it, so headers built by the private constructors
     * keep the default empty arrays. If shared or its series set is null it returns at once.
     */
    private void determineParameterEnumeration() {
        if (shared == null || shared.timeSeriesSet == null) return;
        Parameter parameter = shared.timeSeriesSet.getParameter();
        ParameterGroup group = parameter.getGroup();
        TimeSeriesValueEnumeration timeSeriesValueEnumeration = group.getTimeSeriesValueEnumeration();
        // A missing or empty enumeration leaves both arrays at their shared empty defaults; only a
        // non-empty one allocates new arrays.
        if (timeSeriesValueEnumeration != null && timeSeriesValueEnumeration.size() != 0) {
            final int enumSize = timeSeriesValueEnumeration.size();
            int[] enumerationValues = new int[enumSize];
            String[] enumerationMeanings = new String[enumSize];
            // For an enumeration of three entries this fills indexes 0, 1 and 2 of both arrays in
            // the enumeration's own order, so getEnumerationValue(i) and getEnumerationMeaning(i)
            // stay aligned.
            for (int i = 0; i < enumSize; i++) {
                EnumerationValue enumerationValue = timeSeriesValueEnumeration.get(i);
                enumerationValues[i] = enumerationValue.getCode();
                // Labels are resolved for this header's location at time Long.MAX_VALUE, so a
                // label that depends on time is taken at the latest possible moment.
                enumerationMeanings[i] = enumerationValue.getLabel(location, Long.MAX_VALUE);
            }
            // The arrays are filled locally and assigned only after the loop finishes.
            this.enumerationValues = enumerationValues;
            this.enumerationMeanings = enumerationMeanings;
        }
    }

    /**
     * Returns the modifier group that is specific for the ensemble member, or null.
     */
    public TimeSeriesGroup getSpecificEnsembleMemberModifierTimeSeriesGroup() {
        return specificEnsembleMemberModifierTimeSeriesGroup;
    }

    /**
     * Returns the modifier group, or null.
     */
    public TimeSeriesGroup getModifierTimeSeriesGroup() {
        return modifierTimeSeriesGroup;
    }

    @Override
    public final TimeSeriesSet getTimeSeriesSet() {
        // The series set lives in Shared, so headers sharing one Shared instance also share this
        // set.
        return shared.timeSeriesSet;
    }

    @Override
    public final Location getLocation() {
        return location;
    }

    /**
     * Compares with the shown location using Location.equals, not the original location.
     */
    public final boolean locationEquals(Location location) {
        return this.location.equals(location);
    }

    public final Location getOriginalLocation() {
        return originalLocation;
    }

    @Override
    public final Parameter getParameter() {
        return shared.timeSeriesSet.getParameter();
    }

    /**
     * Delegates the comparison to the series set's parameterEquals.
     */
    public final boolean parameterEquals(Parameter parameter) {
        return shared.timeSeriesSet.parameterEquals(parameter);
    }

    /**
     * Domain parameters are the extra parameters of the series set; the index-based getters below
     * read the same list.
     */
    public final Parameters getDomainParameters() {
        return shared.timeSeriesSet.getDomainParameters();
    }

    /**
     * Read from the rating curve parameters; headers built by createCopyNewParameter carry
     * RatingCurveParameters.NONE.
     */
    public final Parameter getRatingCurveStageParameter() {
        return shared.ratingCurveParameters.getRatingCurveStageParameter();
    }

    public boolean hasDatumParameter() {
        // Whether a datum parameter exists is decided from the series set and the rating curve
        // parameters together; createCopyNewLocalDatum relies on the same test.
        return TimeSeriesViewUtils.hasDatumParameter(shared.timeSeriesSet, shared.ratingCurveParameters);
    }

    public final Parameter getRatingCurveDischargeParameter() {
        return shared.ratingCurveParameters.getRatingCurveDischargeParameter();
    }

    public QualifierSet getQualifierSet() {
        // The qualifier set comes from the series set, while the parameter id comes from the time
        // series group.
        return shared.timeSeriesSet.getQualifierSet();
    }

    public final long getExternalForecastTime() {
        // Long.MIN_VALUE unless the series type is EXTERNAL_FORECASTING, as the constructors
        // require.
        return shared.externalForecastTime;
    }

    @Override
    public final String getLocationId() {
        // Uses the shown location, so a series configured for one location and related to another
        // reports the related location's id.
        return location.getId();
    }

    public final boolean locationIdEquals(String locationId) {
        // Compares this header's location id with the given id through TextUtils.equals.
        return TextUtils.equals(getLocationId(), locationId);
    }

    @Override
    public final String getLocationName() {
        return location.getName();
    }

    @Override
    public final String getLocationDescription() {
        return location.getDescription();
    }

    @Override
    public final Geometry getGeometry() {
        // Asks the location for its default geometry for the set's value type at time
        // Long.MAX_VALUE. If it has none, the parent location is tried. If the location's parent
        // is Location.NONE the result is null. For example, a location without its own geometry
        // whose parent has one returns the parent's geometry.
        Location location = this.location;
        Geometry res = location.getDefaultGeometry(shared.timeSeriesSet.getValueType(), Long.MAX_VALUE);
        if (res != null) return res;
        final Location parentLocation = location.getParentLocation();
        if (parentLocation == Location.NONE) return null;
        return parentLocation.getDefaultGeometry(shared.timeSeriesSet.getValueType(), Long.MAX_VALUE);
    }

    @Override
    public final String getParameterId() {
        // Read from the time series group, not from the series set's parameter; getParameterName
        // below reads the series set instead.
        return timeSeriesGroup.getParameterId();
    }

    @Override
    public String getParameterName() {
        return shared.timeSeriesSet.getParameter().getName();
    }

    public final boolean parameterIdEquals(String parameterId) {
        // A null group yields false rather than an exception.
        if (timeSeriesGroup == null) return false;
        return TextUtils.equals(timeSeriesGroup.getParameterId(), parameterId);
    }

    @Override
    public int getDomainParameterCount() {
        return shared.timeSeriesSet.getDomainParameters().size();
    }

    @Override
    public String getDomainParameterId(int index) {
        // The domain parameter list is cast element by element to Parameter; the index must lie
        // between 0 and getDomainParameterCount() minus one.
        return ((Parameter) shared.timeSeriesSet.getDomainParameters().get(index)).getId();
    }

    public String getDomainParameterName(int index) {
        return ((Parameter) shared.timeSeriesSet.getDomainParameters().get(index)).getName();
    }

    @Override
    public int getQualifierCount() {
        // Number of qualifiers in the series set's qualifier set; valid indexes for getQualifierId
        // run from 0 to this count minus one.
        return shared.timeSeriesSet.getQualifierSet().size();
    }

    @Override
    public String getQualifierId(int index) {
        return shared.timeSeriesSet.getQualifierSet().get(index).getId();
    }

    @Override
    public final ParameterType getParameterType() {
        // The parameter type is taken from the parameter's group, not from the parameter itself.
        return shared.timeSeriesSet.getParameter().getGroup().getParameterType();
    }

    @Override
    public StandardName getStandardName() {
        return shared.timeSeriesSet.getParameter().getStandardName();
    }

    @Override
    public StandardName getDomainStandardName(int index) {
        return ((Parameter) shared.timeSeriesSet.getDomainParameters().get(index)).getStandardName();
    }

    @Override
    public StandardNameModifier getStandardNameModifier() {
        return shared.timeSeriesSet.getParameter().getStandardNameModifier();
    }

    @Override
    public StandardNameModifier getDomainStandardModifier(int index) {
        return ((Parameter) shared.timeSeriesSet.getDomainParameters().get(index)).getStandardNameModifier();
    }

    @Override
    public CellMethod getCellMethod() {
        return shared.timeSeriesSet.getParameter().getCellMethod();
    }

    @Override
    public final String getUnit() {
        ParameterGroup group = shared.timeSeriesSet.getParameter().getGroup();
        // The displayUnitUsed flag picks the group's display unit over its base unit. For example,
        // a group with unit "m" and display unit "cm" reports "cm" only when the header was
        // created or copied with display units on.
        return shared.displayUnitUsed ? group.getDisplayUnit() : group.getUnit();
    }

    @Override
    public String getDomainUnit(int index) {
        // Domain parameter units follow the same displayUnitUsed flag as the main parameter.
        ParameterGroup group = ((Parameter) shared.timeSeriesSet.getDomainParameters().get(index)).getGroup();
        return shared.displayUnitUsed ? group.getDisplayUnit() : group.getUnit();
    }

    @Override
    public String getRatingCurveStageUnit() {
        // Stage and discharge units come from the rating curve parameters' groups and also follow
        // the displayUnitUsed flag.
        ParameterGroup group = shared.ratingCurveParameters.getRatingCurveStageParameter().getGroup();
        return shared.displayUnitUsed ? group.getDisplayUnit() : group.getUnit();
    }

    @Override
    public String getRatingCurveDischargeUnit() {
        ParameterGroup group = shared.ratingCurveParameters.getRatingCurveDischargeParameter().getGroup();
        return shared.displayUnitUsed ? group.getDisplayUnit() : group.getUnit();
    }

    @Override
    public final TimeStep getTimeStep() {
        // The time step lives in the series set; createCopyNewTimeStep changes it by building a
        // new set.
        return shared.timeSeriesSet.getTimeStep();
    }

    public RelativePeriod getAggregationPeriod() {
        // Aggregation period and milliseconds both come from the series set; toString omits the
        // period when it is RelativePeriod.NEVER.
        return shared.timeSeriesSet.getAggregationPeriod();
    }

    public long getAggregationMillis() {
        return shared.timeSeriesSet.getAggregationMillis();
    }

    @Override
    public final String getEnsembleId() {
        // Ensemble id, member id and member index are all read from the single ensemble member of
        // this header.
        return ensembleMember.getEnsembleId();
    }

    @Override
    public final String getEnsembleMemberId() {
        return ensembleMember.getId();
    }

    @Override
    public final int getEnsembleMemberIndex() {
        return ensembleMember.getIntId();
    }

    @Override
    public Properties getAttributes() {
        // This header type never carries attributes; every call returns Properties.NONE.
        return Properties.NONE;
    }

    @Override
    public final long getForecastTime() {
        // The checks run in order. External historical or event series have no forecast time, and
        // external forecasts use the stored external forecast time. Any other series without a
        // module run also yields Long.MIN_VALUE. A series with a run takes time0 of that run's
        // task run.
        if (timeSeriesGroup.getTimeSeriesType().isExternalHistoricalOrEvent()) return Long.MIN_VALUE;
        if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) return shared.externalForecastTime;
        if (shared.moduleRunDescriptor == ModuleRunDescriptor.NONE) return Long.MIN_VALUE;
        return shared.moduleRunDescriptor.getTaskRunDescriptor().getTime0();
    }

    public final long getForecastCreationTime() {
        // Unlike getForecastTime there is no special case for external forecasts, so an external
        // forecast without a module run returns Long.MIN_VALUE here.
        if (timeSeriesGroup.getTimeSeriesType().isExternalHistoricalOrEvent()) return Long.MIN_VALUE;
        if (shared.moduleRunDescriptor == ModuleRunDescriptor.NONE) return Long.MIN_VALUE;
        return shared.moduleRunDescriptor.getTaskRunDescriptor().getCreationTime();
    }

    public final long getCreationTime() {
        // Stays at Long.MIN_VALUE until setCreationTime stores a value.
        return creationTime;
    }

    @Override
    public float getValidationHardMin() {
        // Without validation limits the hard minimum is unbounded. Otherwise the limit row for
        // this parameter and location is looked up, and column 0 of it is read. A NaN entry is
        // also treated as unbounded, so callers always get a comparable number.
        if (extremeValuesValidationLimits == null) return Float.NEGATIVE_INFINITY;

        final int index = extremeValuesValidationLimits.getIndex(getParameter(), location);
        final float res = extremeValuesValidationLimits.getHardMin(index, 0);
        if (Float.isNaN(res)) return Float.NEGATIVE_INFINITY;
        return res;
    }

    @Override
    public float getValidationHardMax() {
        // Same lookup as the hard minimum, but a missing or NaN maximum becomes positive infinity.
        if (extremeValuesValidationLimits == null) return Float.POSITIVE_INFINITY;

        final int index = extremeValuesValidationLimits.getIndex(getParameter(), location);
        final float res = extremeValuesValidationLimits.getHardMax(index, 0);
        if (Float.isNaN(res)) return Float.POSITIVE_INFINITY;
        return res;
    }

    public float getValidationSoftMin() {
        // Soft limits use the same row lookup and column 0, with the same NaN-to-infinity rule as
        // the hard limits.
        if (extremeValuesValidationLimits == null) return Float.NEGATIVE_INFINITY;

        final int index = extremeValuesValidationLimits.getIndex(getParameter(), location);
        final float res = extremeValuesValidationLimits.getSoftMin(index, 0);
        if (Float.isNaN(res)) return Float.NEGATIVE_INFINITY;
        return res;
    }

    public float getValidationSoftMax() {
        if (extremeValuesValidationLimits == null) return Float.POSITIVE_INFINITY;

        final int index = extremeValuesValidationLimits.getIndex(getParameter(), location);
        final float res = extremeValuesValidationLimits.getSoftMax(index, 0);
        if (Float.isNaN(res)) return Float.POSITIVE_INFINITY;
        return res;
    }

    public int getHighLevelThresholdCount() {
        // Without a threshold value set there are no thresholds, so callers iterating from 0 to
        // this count never call getHighLevelThreshold.
        if (thresholdValueSet == null) return 0;
        return thresholdValueSet.getLevelThresholdValuesCount();
    }

    /**
     * Builds a view of level threshold value number index. The index must lie between 0 and
     * getHighLevelThresholdCount() minus one. The applicable threshold groups are collected once
     * here, and the returned object reuses that list on every call.
     */
    public TimeSeriesHeader.Threshold getHighLevelThreshold(int index) {
        final LevelThresholdValue levelThresholdValue = thresholdValueSet.getLevelThresholdValue(index);
        final LevelThreshold threshold = levelThresholdValue.getLevelThreshold();
        final ArrayList<ThresholdGroup> thresholdGroups = getThresholdGroups(
                thresholdValueSet.getLevelThresholdValue(index).getLevelThreshold());
        // The returned object reads isDisplayUnitUsed of this header each time getUnit or getValue
        // is called, so unit and value always agree with each other.
        return new TimeSeriesHeader.Threshold() {
            public String getId() {
                return threshold.getId();
            }

            public String getName() {
                return threshold.getShortName();
            }

            public String getUnit() {
                // With display units on, the unit comes from the threshold's parameter group
                // display unit and the value from getDisplayUnitValue; otherwise the threshold's
                // own unit and plain value are used.
                return isDisplayUnitUsed() ? threshold.getParameterGroup().getDisplayUnit() : threshold.getUnit();
            }

            public float getValue() {
                return isDisplayUnitUsed() ? levelThresholdValue.getDisplayUnitValue()
                        : levelThresholdValue.getValue();
            }

            // Joins each group as short name, value separator, full name, with the group separator
            // between groups. For example, groups with short names W and A and names Warning and
            // Alarm, joined with ":" and ";", give "W:Warning;A:Alarm". With no groups the result
            // is the empty string.
            public String getGroupNames(String valueSeparator, String groupSeparator) {
                StringBuilder res = new StringBuilder(32);
                int n = thresholdGroups.size();
                for (int i = 0; i < n; i++) {
                    if (i != 0) res.append(groupSeparator);
                    ThresholdGroup thresholdGroup = thresholdGroups.get(i);
                    res.append(thresholdGroup.getShortName()).append(valueSeparator).append(thresholdGroup.getName());
                }
                return res.toString();
            }
        };
    }

    /**
     * Collects the applicable threshold groups of the threshold value set that contain a threshold
     * with the same id as the search threshold. The lookup uses the threshold's kind, so a level
     * threshold is only matched against level thresholds.
     */
    private ArrayList<ThresholdGroup> getThresholdGroups(final nl.ixvodex.fews.system.data.config.region.Threshold
            searchThreshold) {
        String id = searchThreshold.getId();
        final ThresholdGroupList groups = thresholdValueSet.getApplicableThresholdGroups();
        ArrayList<ThresholdGroup> applicableGroups = new ArrayList<ThresholdGroup>();
        final int n = groups.size();
        for (int i = 0; i < n; i++) {
            ThresholdGroup group = groups.get(i);
            Object o = null;
            // Only level, rate and max thresholds are looked up; for any other kind o stays null
            // and no group is added.
            if (searchThreshold instanceof LevelThreshold)
                o = group.getLevelThreshold(id);
            else if (searchThreshold instanceof RateThreshold)
                o = group.getRateThreshold(id);
            else if (searchThreshold instanceof MaxThreshold) o = group.getMaxThreshold(id);
            if (o != null) applicableGroups.add(group);
        }
        return applicableGroups;
    }

    @Override
    public TimeSeriesHeader clone() {
        // Returns this same instance instead of a new object, so changes made through the setters
        // are visible through the "clone" as well.
        return this;
    }

    public final long getExpiryTime() {
        // Long.MIN_VALUE and -1 are the values set by the public constructor for expiry time and
        // synch level; only createCopyNewViewPeriodExpiryTimeAndSynchLevel replaces them.
        return shared.expiryTime;
    }

    public int getSynchLevel() {
        return shared.synchLevel;
    }

    public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
        return shared.moduleInstanceDescriptor;
    }

    public SystemActivityDescriptor getSingleSystemActivityDescriptor() {
        return shared.singleSystemActivityDescriptor;
    }

    public final TaskRunDescriptor getTaskRunDescriptor() {
        // Reached through the module run descriptor, so it depends on what that descriptor returns
        // when the run is ModuleRunDescriptor.NONE.
        return shared.moduleRunDescriptor.getTaskRunDescriptor();
    }

    public final EnsembleMember getEnsembleMember() {
        return ensembleMember;
    }

    public final Period getStoredViewPeriod() {
        return shared.storedViewPeriod;
    }

    public Period getLastAvailableCyclePeriod() {
        return shared.lastAvailableCyclePeriod;
    }

    public Period getIrregularTimeStepStoredViewPeriod() {
        return shared.irregularTimeStepStoredViewPeriod;
    }

    public boolean isDisplayUnitUsed() {
        return shared.displayUnitUsed;
    }

    public boolean isLocalDatum() {
        return shared.localDatum;
    }

    public final Period getViewPeriod() {
        return shared.viewPeriod;
    }

    @Override
    public boolean equals(final Object o) {
        // The cached hash is compared before the class check, so most unequal objects are rejected
        // without any field comparisons.
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        if (getClass() != o.getClass()) return false;
        return equals((FewsTimeSeriesHeader) (o));
    }

    /**
     * The class and hash checks run again before the fields are compared, because this overload
     * can be called directly. Comparison order is ensemble member, original location, location,
     * external forecast time, module run and series set; location takes part here but not in
     * hashCode, which is allowed because equal headers still get equal hashes.
     */
    public boolean equals(final FewsTimeSeriesHeader o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        if (hashCode() != o.hashCode()) return false;

        if (!this.ensembleMember.equals(o.ensembleMember)) return false;
        if (!this.originalLocation.equals(o.originalLocation)) return false;
        if (!this.location.equals(o.location)) return false;

        if (shared.externalForecastTime != o.shared.externalForecastTime) return false;
        if (!shared.moduleRunDescriptor.equals(o.shared.moduleRunDescriptor)) return false;
        if (!shared.timeSeriesSet.equals(o.shared.timeSeriesSet)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Once computed the hash is reused, which is valid only because the fields it reads are
        // final or live in the immutable Shared.
        if (cachedHashCode != 0) return cachedHashCode;
        // Combines series set, original location, module run and ensemble member with the usual
        // factor 31, so these four must stay part of equals.
        int h = shared.timeSeriesSet.hashCode();
        h = 31 * h + originalLocation.hashCode();
        h = 31 * h + shared.moduleRunDescriptor.hashCode();
        h = 31 * h + ensembleMember.hashCode();
        // Zero is the "not computed" marker, so a real hash of 0 is stored as 1; without this a
        // header hashing to 0 would recompute on every call.
        if (h == 0) h = 1;
        return cachedHashCode = h;
    }

    /**
     * Returns caption of time series in format: parameter short name, space, location name.
     *
     * @return Caption of time series, contains the parameter short name and the location name.
     */
    public final String getCaption() {
        return shared.timeSeriesSet.getParameter().getShortName() + ' ' + location.getName();
    }

    @Override
    public String toString() {
        // Joins the parts with single spaces. For example, a header at location L1 related to
        // original location L0, parameter H, unit m, an unqualified set, time step ts, no
        // aggregation and the main member prints as "L1 (L0) H (m) ts". The qualifier set,
        // aggregation period and ensemble member are omitted when they are NONE, NEVER or MAIN.
        List<Object> res = new ArrayList<>(7);
        if (shared.timeSeriesSet.getLocationRelation() == LocationRelation.NONE) {
            res.add(getLocationId());
        } else {
            res.add(getLocationId() + " (" + originalLocation.getId() + ')');
        }
        res.add(getParameterId());
        // getUnit is evaluated twice, once for the null check and once for the text.
        if (getUnit() != null) res.add('(' + getUnit() + ')');
        if (getQualifierSet() != QualifierSet.NONE) res.add(getQualifierSet());
        res.add(getTimeStep());
        if (getAggregationPeriod() != RelativePeriod.NEVER) res.add(getAggregationPeriod());
        if (ensembleMember != EnsembleMember.MAIN) res.add(ensembleMember);
        return TextUtils.join(res, ' ');
    }

    /**
     * Builds a copy that uses historyPeriod both as stored view period and as view period, and has
     * no last available cycle period (Period.NEVER). The external forecast time is replaced by the
     * given value; all other state, including expiry time, synch level and thresholds, is kept.
     * Through the private constructor, the time-type assertion for the external forecast time
     * still applies when assertions are enabled.
     */
    public final FewsTimeSeriesHeader createHistoryDescriptor(final Period historyPeriod, final Period irregularTimeStepHistoryPeriod, final long externalForecastTime) {
        return new FewsTimeSeriesHeader(
                timeSeriesGroup,
                simulatedHistoricalTimeSeriesGroup,
                modifierTimeSeriesGroup,
                specificEnsembleMemberModifierTimeSeriesGroup,
                shared.timeSeriesSet,
                shared.ratingCurveParameters,
                location,
                originalLocation,
                shared.moduleInstanceDescriptor,
                shared.moduleRunDescriptor,
                shared.simulatedHistoricalModuleRunDescriptor,
                shared.singleSystemActivityDescriptor,
                ensembleMember,
                historyPeriod,
                irregularTimeStepHistoryPeriod,
                Period.NEVER,
                historyPeriod,
                externalForecastTime,
                shared.expiryTime,
                shared.synchLevel,
                shared.displayUnitUsed,
                shared.localDatum,
                thresholdValueSet);
    }

    public final TimeSeriesGroup getTimeSeriesGroup() {
        return timeSeriesGroup;
    }

    /**
     * Returns time series group that can be used to obtain simulated series for historical part of series.
     */
    public TimeSeriesGroup getSimulatedHistoricalTimeSeriesGroup() {
        return simulatedHistoricalTimeSeriesGroup;
    }

    public final ModuleRunDescriptor getModuleRunDescriptor() {
        return shared.moduleRunDescriptor;
    }

    public ModuleRunDescriptor getSimulatedHistoricalModuleRunDescriptor() {
        return shared.simulatedHistoricalModuleRunDescriptor;
    }

    public final boolean isNeverStored() {
        if (shared.viewPeriod == Period.NEVER) return true;
        return shared.timeSeriesSet.getTimeSeriesType().isSimulated() && shared.moduleRunDescriptor == ModuleRunDescriptor.NONE;
    }

    public final FewsTimeSeriesHeader createCopyNewViewPeriod(final Period viewPeriod) {
        if (viewPeriod == null) throw new IllegalArgumentException("viewPeriod == null");
        // The read transformation's delay moves the stored period away from the view period. Both
        // stored period slots get viewPeriod.shiftToPast(delayMillis), while the view period
        // itself is passed unchanged. With a delay of zero all three periods are built from the
        // same input.
        final long delayMillis = shared.timeSeriesSet.getReadTransformation().getDelayMillis();
        return new FewsTimeSeriesHeader(
                timeSeriesGroup,
                simulatedHistoricalTimeSeriesGroup,
                modifierTimeSeriesGroup,
                specificEnsembleMemberModifierTimeSeriesGroup,
                shared.timeSeriesSet,
                shared.ratingCurveParameters,
                location,
                originalLocation,
                shared.moduleInstanceDescriptor,
                shared.moduleRunDescriptor,
                shared.simulatedHistoricalModuleRunDescriptor,
                shared.singleSystemActivityDescriptor,
                ensembleMember,
                viewPeriod.shiftToPast(delayMillis),
                viewPeriod.shiftToPast(delayMillis),
                shared.lastAvailableCyclePeriod,
                viewPeriod,
                shared.externalForecastTime,
                shared.expiryTime,
                shared.synchLevel,
                shared.displayUnitUsed,
                shared.localDatum,
                thresholdValueSet);
    }

    /**
     * Variant that takes the stored periods from the caller instead of deriving them from a delay;
     * only viewPeriod is checked for null here.
     */
    public final FewsTimeSeriesHeader createCopyNewViewPeriod(final Period viewPeriod,
            final Period storedViewPeriod,
            final Period irregularTimeStepStoredViewPeriod) {
        if (viewPeriod == null) throw new IllegalArgumentException("viewPeriod == null");
        return new FewsTimeSeriesHeader(
                timeSeriesGroup,
                simulatedHistoricalTimeSeriesGroup,
                modifierTimeSeriesGroup,
                specificEnsembleMemberModifierTimeSeriesGroup,
                shared.timeSeriesSet,
                shared.ratingCurveParameters,
                location,
                originalLocation,
                shared.moduleInstanceDescriptor,
                shared.moduleRunDescriptor,
                shared.simulatedHistoricalModuleRunDescriptor,
                shared.singleSystemActivityDescriptor,
                ensembleMember,
                storedViewPeriod,
                irregularTimeStepStoredViewPeriod,
                shared.lastAvailableCyclePeriod,
                viewPeriod,
                shared.externalForecastTime,
                shared.expiryTime,
                shared.synchLevel,
                shared.displayUnitUsed,
                shared.localDatum,
                thresholdValueSet);
    }

    public final FewsTimeSeriesHeader createCopyNewDisplayUnitsUsed(final boolean displayUnitUsed) {
        // Returns this header unchanged when the flag already matches. Turning display units on
        // requires TimeSeriesViewUtils to confirm a conversion is available, while turning them
        // off is always allowed.
        if (shared.displayUnitUsed == displayUnitUsed) return this;
        if (displayUnitUsed && !TimeSeriesViewUtils.isDisplayUnitConversionAvailable(shared.timeSeriesSet, shared.ratingCurveParameters))
            throw new IllegalArgumentException(
                    "displayUnitUsed && !TimeSeriesViewUtils.isDisplayUnitConversionAvailable(timeSeriesSet, ratingCurveParameters)");
        return new FewsTimeSeriesHeader(
                timeSeriesGroup,
                simulatedHistoricalTimeSeriesGroup,
                modifierTimeSeriesGroup,
                specificEnsembleMemberModifierTimeSeriesGroup,
                shared.timeSeriesSet,
                shared.ratingCurveParameters,
                location,
                originalLocation,
                shared.moduleInstanceDescriptor,
                shared.moduleRunDescriptor,
                shared.simulatedHistoricalModuleRunDescriptor,
                shared.singleSystemActivityDescriptor,
                ensembleMember,
                shared.storedViewPeriod,
                shared.irregularTimeStepStoredViewPeriod,
                shared.lastAvailableCyclePeriod,
                shared.viewPeriod,
                shared.externalForecastTime,
                shared.expiryTime,
                shared.synchLevel,
                displayUnitUsed,
                shared.localDatum,
                thresholdValueSet);
    }

    public final FewsTimeSeriesHeader createCopyNewLocalDatum(final boolean localDatum) {
        // Returns this header when nothing changes. Switching local datum off is only allowed when
        // a datum parameter exists, while switching it on is always allowed.
        if (shared.localDatum == localDatum) return this;
        if (!localDatum && !TimeSeriesViewUtils.hasDatumParameter(shared.timeSeriesSet, shared.ratingCurveParameters))
            throw new IllegalArgumentException(
                    "!TimeSeriesViewUtils.hasDatumParameter(timeSeriesSet, location, ratingCurveParameters)");
        return new FewsTimeSeriesHeader(
                timeSeriesGroup,
                simulatedHistoricalTimeSeriesGroup,
                modifierTimeSeriesGroup,
                specificEnsembleMemberModifierTimeSeriesGroup,
                shared.timeSeriesSet,
                shared.ratingCurveParameters,
                location,
                originalLocation,
                shared.moduleInstanceDescriptor,
                shared.moduleRunDescriptor,
                shared.simulatedHistoricalModuleRunDescriptor,
                shared.singleSystemActivityDescriptor,
                ensembleMember,
                shared.storedViewPeriod,
                shared.irregularTimeStepStoredViewPeriod,
                shared.lastAvailableCyclePeriod,
                shared.viewPeriod,
                shared.externalForecastTime,
                shared.expiryTime,
                shared.synchLevel,
                shared.displayUnitUsed,
                localDatum,
                thresholdValueSet);
    }

    public final FewsTimeSeriesHeader createCopyNewTimeStep(final TimeStep timeStep) {
        if (timeStep == null) throw new IllegalArgumentException("timeStep == null");
        // The series set is rebuilt for the new time step and everything else, including all
        // periods, is kept.
        return new FewsTimeSeriesHeader(
                timeSeriesGroup,
                simulatedHistoricalTimeSeriesGroup,
                modifierTimeSeriesGroup,
                specificEnsembleMemberModifierTimeSeriesGroup,
                shared.timeSeriesSet.newTimeStep(timeStep),
                shared.ratingCurveParameters,
                location,
                originalLocation,
                shared.moduleInstanceDescriptor,
                shared.moduleRunDescriptor,
                shared.simulatedHistoricalModuleRunDescriptor,
                shared.singleSystemActivityDescriptor,
                ensembleMember,
                shared.storedViewPeriod,
                shared.irregularTimeStepStoredViewPeriod,
                shared.lastAvailableCyclePeriod,
                shared.viewPeriod,
                shared.externalForecastTime,
                shared.expiryTime,
                shared.synchLevel,
                shared.displayUnitUsed,
                shared.localDatum,
                thresholdValueSet);
    }

    public final FewsTimeSeriesHeader createCopyNewEnsembleMember(final EnsembleMember ensembleMember) {
        if (ensembleMember == null) throw new IllegalArgumentException("ensembleMember == null");
        // Reuses the same Shared object, so only the group, derived from the current group for the
        // new member, and the ensemble member itself change. Memory counting will then see the
        // Shared as already counted for the second header.
        return new FewsTimeSeriesHeader(
                timeSeriesGroup.create(ensembleMember),
                simulatedHistoricalTimeSeriesGroup,
                modifierTimeSeriesGroup,
                specificEnsembleMemberModifierTimeSeriesGroup,
                location,
                originalLocation,
                ensembleMember,
                thresholdValueSet,
                shared);
    }

    public final FewsTimeSeriesHeader createCopyNewSingleSystemActivityDescriptor(final SystemActivityDescriptor singleSystemActivityDescriptor) {
        // Identity comparison: an equal but distinct descriptor still yields a new header.
        if (singleSystemActivityDescriptor == shared.singleSystemActivityDescriptor) return this;
        return new FewsTimeSeriesHeader(
                timeSeriesGroup,
                simulatedHistoricalTimeSeriesGroup,
                modifierTimeSeriesGroup,
                specificEnsembleMemberModifierTimeSeriesGroup,
                shared.timeSeriesSet,
                shared.ratingCurveParameters,
                location,
                originalLocation,
                shared.moduleInstanceDescriptor,
                shared.moduleRunDescriptor,
                shared.simulatedHistoricalModuleRunDescriptor,
                singleSystemActivityDescriptor,
                ensembleMember,
                shared.storedViewPeriod,
                shared.irregularTimeStepStoredViewPeriod,
                shared.lastAvailableCyclePeriod,
                shared.viewPeriod,
                shared.externalForecastTime,
                shared.expiryTime,
                shared.synchLevel,
                shared.displayUnitUsed,
                shared.localDatum,
                thresholdValueSet);
    }

    public final FewsTimeSeriesHeader createCopyNewExternalForecastTime(final long externalForecastTime) {
        // Replaces only the external forecast time; the private constructor asserts that a value
        // other than Long.MIN_VALUE belongs to an EXTERNAL_FORECASTING series.
        return new FewsTimeSeriesHeader(
                timeSeriesGroup,
                simulatedHistoricalTimeSeriesGroup,
                modifierTimeSeriesGroup,
                specificEnsembleMemberModifierTimeSeriesGroup,
                shared.timeSeriesSet,
                shared.ratingCurveParameters,
                location,
                originalLocation,
                shared.moduleInstanceDescriptor,
                shared.moduleRunDescriptor,
                shared.simulatedHistoricalModuleRunDescriptor,
                shared.singleSystemActivityDescriptor,
                ensembleMember,
                shared.storedViewPeriod,
                shared.irregularTimeStepStoredViewPeriod,
                shared.lastAvailableCyclePeriod,
                shared.viewPeriod,
                externalForecastTime,
                shared.expiryTime,
                shared.synchLevel,
                shared.displayUnitUsed,
                shared.localDatum,
                thresholdValueSet);
    }

    public final FewsTimeSeriesHeader createCopyNewModuleRunDescriptor(final ModuleRunDescriptor moduleRunDescriptor) {
        // Replaces only the module run; the series set, groups and periods are kept as they are.
        return new FewsTimeSeriesHeader(
                timeSeriesGroup,
                simulatedHistoricalTimeSeriesGroup,
                modifierTimeSeriesGroup,
                specificEnsembleMemberModifierTimeSeriesGroup,
                shared.timeSeriesSet,
                shared.ratingCurveParameters,
                location,
                originalLocation,
                shared.moduleInstanceDescriptor,
                moduleRunDescriptor,
                shared.simulatedHistoricalModuleRunDescriptor,
                shared.singleSystemActivityDescriptor,
                ensembleMember,
                shared.storedViewPeriod,
                shared.irregularTimeStepStoredViewPeriod,
                shared.lastAvailableCyclePeriod,
                shared.viewPeriod,
                shared.externalForecastTime,
                shared.expiryTime,
                shared.synchLevel,
                shared.displayUnitUsed,
                shared.localDatum,
                thresholdValueSet);
    }

    public final FewsTimeSeriesHeader createCopyNewModifiersTimeSeriesGroup(final TimeSeriesGroup modifierTimeSeriesGroup) {
        // Identity comparison against the current modifier group; a different group is placed in a
        // copy that reuses the same Shared.
        if (modifierTimeSeriesGroup == this.modifierTimeSeriesGroup) return this;
        return new FewsTimeSeriesHeader(
                timeSeriesGroup,
                simulatedHistoricalTimeSeriesGroup,
                modifierTimeSeriesGroup,
                specificEnsembleMemberModifierTimeSeriesGroup,
                location,
                originalLocation,
                ensembleMember,
                thresholdValueSet,
                shared);
    }

    public final FewsTimeSeriesHeader createCopyNewParameter(final Parameter parameter) {
        // Returns this header when the very same parameter object is passed. Otherwise the series
        // set and every non-null group are rebuilt for the new parameter id, keeping each group's
        // qualifier set, location and ensemble members.
        if (parameter == getParameter()) return this;
        TimeSeriesSet newTimeSeriesSet = getTimeSeriesSet().createForParameter(parameter);
        TimeSeriesGroup newTimeSeriesGroup = timeSeriesGroup.createForParameterQualifierLocationEnsembleMember(parameter.getId(), timeSeriesGroup.getQualifierSetId(), timeSeriesGroup.getLocationId(), timeSeriesGroup.getEnsembleMembers());
        TimeSeriesGroup newSimulatedHistoricalTimeSeriesGroup = simulatedHistoricalTimeSeriesGroup == null ? null : simulatedHistoricalTimeSeriesGroup.createForParameterQualifierLocationEnsembleMember(parameter.getId(), simulatedHistoricalTimeSeriesGroup.getQualifierSetId(), simulatedHistoricalTimeSeriesGroup.getLocationId(), simulatedHistoricalTimeSeriesGroup.getEnsembleMembers());
        TimeSeriesGroup newModifierTimeSeriesGroup = modifierTimeSeriesGroup == null ? null : modifierTimeSeriesGroup.createForParameterQualifierLocationEnsembleMember(parameter.getId(), modifierTimeSeriesGroup.getQualifierSetId(), modifierTimeSeriesGroup.getLocationId(), modifierTimeSeriesGroup.getEnsembleMembers());
        TimeSeriesGroup newSpecificEnsembleMemberModifierTimeSeriesGroup = specificEnsembleMemberModifierTimeSeriesGroup == null ? null : specificEnsembleMemberModifierTimeSeriesGroup.createForParameterQualifierLocationEnsembleMember(parameter.getId(), specificEnsembleMemberModifierTimeSeriesGroup.getQualifierSetId(), specificEnsembleMemberModifierTimeSeriesGroup.getLocationId(), specificEnsembleMemberModifierTimeSeriesGroup.getEnsembleMembers());
        // Goes through the public constructor, so every argument check runs again and the
        // enumeration arrays are filled for the new parameter. As a result, rating curve
        // parameters become RatingCurveParameters.NONE, expiry time and synch level fall back to
        // Long.MIN_VALUE and -1, and the threshold value set is not carried over.
        return new FewsTimeSeriesHeader(newTimeSeriesSet,
                RatingCurveParameters.NONE,
                location, originalLocation,
                getModuleInstanceDescriptor(),
                getExternalForecastTime(), getSingleSystemActivityDescriptor(),
                getModuleRunDescriptor(),
                getSimulatedHistoricalModuleRunDescriptor(),
                ensembleMember,
                getViewPeriod(),
                getStoredViewPeriod(),
                getIrregularTimeStepStoredViewPeriod(),
                getLastAvailableCyclePeriod(),
                newTimeSeriesGroup,
                newSimulatedHistoricalTimeSeriesGroup,
                newModifierTimeSeriesGroup,
                newSpecificEnsembleMemberModifierTimeSeriesGroup,
                isDisplayUnitUsed(),
                isLocalDatum());
    }

    public final FewsTimeSeriesHeader createCopyNewTimeSeriesSetAndLocation(final TimeSeriesSet timeSeriesSet,
            final Location location,
            final Location originalLocation) {
        // A header must have a real location, so Location.NONE is rejected before anything else is
        // checked.
        if (location == Location.NONE) throw new IllegalArgumentException("location == Location.NONE");
        // When set and both locations are the identical objects already held, no copy is made.
        if (shared.timeSeriesSet == timeSeriesSet && this.location == location && this.originalLocation
                == originalLocation)
            return this;

        // The original location must be one of the set's configured original locations.
        if (!timeSeriesSet.getOriginalLocations().contains(originalLocation)) {
            throw new IllegalArgumentException("!timeSeriesSet.getOriginalLocations().contains(originalLocation)");
        }
        // When the set uses a location relation that stays constant over all time, the shown
        // location must be the identical object the original location relates to at time
        // Long.MAX_VALUE. Relations that change over time are not checked here.
        if (timeSeriesSet.getLocationRelation() != LocationRelation.NONE
                && originalLocation.isRelationConstant(timeSeriesSet.getLocationRelation(), Period.ANY_TIME)
                && originalLocation.getRelatedLocations(Long.MAX_VALUE).get(timeSeriesSet.getLocationRelation())
                != location) {
            throw new IllegalArgumentException(
                    "timeSeriesSet.getLocationRelation() != LocationRelation.NONE && originalLocation.getRelatedLocations().get(timeSeriesSet.getLocationRelation()) != location");
        }

        // The main group is rebuilt for the new location id, while the simulated historical and
        // modifier groups are carried over unchanged.
        return new FewsTimeSeriesHeader(
                timeSeriesGroup.createForLocationSequence(location.getId()),
                simulatedHistoricalTimeSeriesGroup,
                modifierTimeSeriesGroup,
                specificEnsembleMemberModifierTimeSeriesGroup,
                timeSeriesSet,
                shared.ratingCurveParameters,
                location,
                originalLocation,
                shared.moduleInstanceDescriptor,
                shared.moduleRunDescriptor,
                shared.simulatedHistoricalModuleRunDescriptor,
                shared.singleSystemActivityDescriptor,
                ensembleMember,
                shared.storedViewPeriod,
                shared.irregularTimeStepStoredViewPeriod,
                shared.lastAvailableCyclePeriod,
                shared.viewPeriod,
                shared.externalForecastTime,
                shared.expiryTime,
                shared.synchLevel,
                shared.displayUnitUsed,
                shared.localDatum,
                thresholdValueSet);
    }

    public final FewsTimeSeriesHeader createCopyNewViewPeriodExpiryTimeAndSynchLevel(final Period viewPeriod,
            final long expiryTime,
            final int synchLevel) {
        // The new view period also becomes the stored view period, while the irregular time step
        // stored view period is kept from the current header.
        if (viewPeriod == null) throw new IllegalArgumentException("viewPeriod == null");
        return new FewsTimeSeriesHeader(
                timeSeriesGroup,
                simulatedHistoricalTimeSeriesGroup,
                modifierTimeSeriesGroup,
                specificEnsembleMemberModifierTimeSeriesGroup,
                shared.timeSeriesSet,
                shared.ratingCurveParameters,
                location,
                originalLocation,
                shared.moduleInstanceDescriptor,
                shared.moduleRunDescriptor,
                shared.simulatedHistoricalModuleRunDescriptor,
                shared.singleSystemActivityDescriptor,
                ensembleMember,
                viewPeriod,
                shared.irregularTimeStepStoredViewPeriod,
                shared.lastAvailableCyclePeriod,
                viewPeriod,
                shared.externalForecastTime,
                expiryTime,
                synchLevel,
                shared.displayUnitUsed,
                shared.localDatum,
                thresholdValueSet);
    }

    /**
     * Replaces the group with an equal instance that has an index, typically one held by a shared
     * registry. The replacement must equal the current group and must not have index -1. Because
     * the groups are equal, the header's equality and ordering are not affected by the swap.
     */
    public final void internalizeTimeSeriesGroup(final TimeSeriesGroup timeSeriesGroup) {
        if (timeSeriesGroup == null) throw new IllegalArgumentException("timeSeriesGroup == null");
        if (!timeSeriesGroup.equals(this.timeSeriesGroup))
            throw new IllegalArgumentException("!timeSeriesGroup.equals(this.timeSeriesGroup)");
        if (timeSeriesGroup.getIndex() == -1) throw new IllegalArgumentException("timeSeriesGroup.getIndex() == -1");
        this.timeSeriesGroup = timeSeriesGroup;
    }

    public ThresholdValueSet getThresholdValueSet() {
        return thresholdValueSet;
    }

    public void setThresholdValueSet(final ThresholdValueSet thresholdValueSet) {
        // Setting null removes all thresholds, so getHighLevelThresholdCount returns 0 afterwards.
        this.thresholdValueSet = thresholdValueSet;
    }

    public void setExtremeValuesValidationLimits(final ExtremeValuesValidationLimits extremeValuesValidationLimits) {
        // Setting null makes all four validation limit getters return infinities again.
        this.extremeValuesValidationLimits = extremeValuesValidationLimits;
    }

    public FewsTimeSeriesHeader createForPostProcessingType(GeoMultiPoint geoMultiPoint,
            TimeSeriesPostProcessingType timeSeriesPostProcessingType) {
        // The series set is rebuilt for the given points and post-processing type. In the copy the
        // current view period also fills the stored view period slot, and the irregular and
        // last-cycle periods are kept.
        TimeSeriesSet newTimeSeriesSet = shared.timeSeriesSet.createForPostProcessingType(geoMultiPoint,
                timeSeriesPostProcessingType);
        return new FewsTimeSeriesHeader(
                timeSeriesGroup,
                simulatedHistoricalTimeSeriesGroup,
                modifierTimeSeriesGroup,
                specificEnsembleMemberModifierTimeSeriesGroup,
                newTimeSeriesSet,
                shared.ratingCurveParameters,
                location,
                originalLocation,
                shared.moduleInstanceDescriptor,
                shared.moduleRunDescriptor,
                shared.simulatedHistoricalModuleRunDescriptor,
                shared.singleSystemActivityDescriptor,
                ensembleMember,
                shared.viewPeriod,
                shared.irregularTimeStepStoredViewPeriod,
                shared.lastAvailableCyclePeriod,
                shared.viewPeriod,
                shared.externalForecastTime,
                shared.expiryTime,
                shared.synchLevel,
                shared.displayUnitUsed,
                shared.localDatum,
                thresholdValueSet);
    }

    public FewsTimeSeriesHeader addIncrementAndClearNegative(float increment) {
        // A NaN increment is rejected and an increment of zero returns this header without a copy.
        // Any other value adds the increment to the read transformation and then clears negative
        // values. The period handling matches createForPostProcessingType.
        if (Float.isNaN(increment)) throw new IllegalArgumentException("Float.isNaN(increment)");
        if (increment == 0) return this;
        TimeSeriesSet newTimeSeriesSet = shared.timeSeriesSet.createForReadTransformation(shared.timeSeriesSet
                .getReadTransformation()
                .addIncrement(increment)
                .clearNegativeValues());
        return new FewsTimeSeriesHeader(
                timeSeriesGroup,
                simulatedHistoricalTimeSeriesGroup,
                modifierTimeSeriesGroup,
                specificEnsembleMemberModifierTimeSeriesGroup,
                newTimeSeriesSet,
                shared.ratingCurveParameters,
                location,
                originalLocation,
                shared.moduleInstanceDescriptor,
                shared.moduleRunDescriptor,
                shared.simulatedHistoricalModuleRunDescriptor,
                shared.singleSystemActivityDescriptor,
                ensembleMember,
                shared.viewPeriod,
                shared.irregularTimeStepStoredViewPeriod,
                shared.lastAvailableCyclePeriod,
                shared.viewPeriod,
                shared.externalForecastTime,
                shared.expiryTime,
                shared.synchLevel,
                shared.displayUnitUsed,
                shared.localDatum,
                thresholdValueSet);
    }

    public boolean isHistorical() {
        // Historical and external flags come from the time series group's type, not from the
        // series set.
        return timeSeriesGroup.getTimeSeriesType().isHistorical();
    }

    public boolean isExternal() {
        return timeSeriesGroup.getTimeSeriesType().isExternal();
    }

    public String getModuleInstanceId() {
        return shared.moduleInstanceDescriptor.getId();
    }

    public long getMemorySize(final IdentityHashMap<Object, Object> alreadyCounted) {
        // Always counts the header object itself. If the Shared instance was already recorded in
        // alreadyCounted, nothing more is added. Otherwise Shared is counted, then each of its
        // stored view, view and irregular stored view periods that was not yet recorded. For
        // example, two headers with one common Shared cost two header sizes and one Shared size in
        // total.
        long res = SHALLOW_SIZE;
        if (alreadyCounted.put(shared, shared) != null) return res;
        res += Shared.SHALLOW_SIZE;
        if (alreadyCounted.put(shared.storedViewPeriod, shared.storedViewPeriod) == null) res += Period.SHALLOW_SIZE;
        if (alreadyCounted.put(shared.viewPeriod, shared.viewPeriod) == null) res += Period.SHALLOW_SIZE;
        if (alreadyCounted.put(shared.irregularTimeStepStoredViewPeriod, shared.irregularTimeStepStoredViewPeriod) == null)
            res += Period.SHALLOW_SIZE;
        return res;
    }

    public static Filter<FewsTimeSeriesHeader> getFilter(final Locations locations) {
        // The returned filter accepts headers whose shown location is contained in the given
        // locations; a null locations argument is rejected when the filter is created, not when it
        // runs.
        if (locations == null) throw new IllegalArgumentException("locations == null");
        return header -> locations.contains(header.location);
    }

    public static Filter<FewsTimeSeriesHeader> getFilter(final Location location, final Parameter parameter) {
        if (location == null) throw new IllegalArgumentException("location == null");
        if (parameter == null) throw new IllegalArgumentException("parameter == null");
        // Matches on the shown location and the series set's parameter, both by equals.
        return header -> location.equals(header.location) && parameter.equals(header.getTimeSeriesSet().getParameter());
    }

    public static Filter<FewsTimeSeriesHeader> getFilter(final Location location) {
        if (location == null) throw new IllegalArgumentException("location == null");
        // Matches only on the shown location.
        return header -> location.equals(header.location);
    }

    public void setCreationTime(final long creationTime) {
        // The only way the creation time leaves its Long.MIN_VALUE default, apart from the copy
        // constructor copying it.
        this.creationTime = creationTime;
    }

    public String getParentLocationId() {
        // Returns null when the location has no parent object; a parent equal to Location.NONE
        // yields that object's id.
        final Location parentLocation = location.getParentLocation();
        return parentLocation == null ? null : parentLocation.getId();
    }

    public int getEnumerationSize() {
        // Zero unless the public constructor found a non-empty enumeration for the parameter
        // group.
        return enumerationValues.length;
    }

    public int getEnumerationValue(final int index) {
        // Valid indexes run from 0 to getEnumerationSize() minus one; the code and meaning at the
        // same index belong together.
        return enumerationValues[index];
    }

    public String getEnumerationMeaning(final int index) {
        return enumerationMeanings[index];
    }

    /**
     * State shared between headers that differ only in group, location or ensemble member.
     */
    private static final class Shared {
        /**
         * Size of one Shared object itself; getMemorySize adds it only the first time a given
         * Shared is seen.
         */
        private static final long SHALLOW_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(Shared.class);
        /**
         * All fields are final, which lets several headers hold the same instance and keeps the
         * header's cached hash valid.
         */
        final TimeSeriesSet timeSeriesSet;
        final RatingCurveParameters ratingCurveParameters;
        final ModuleInstanceDescriptor moduleInstanceDescriptor;
        final SystemActivityDescriptor singleSystemActivityDescriptor;
        final ModuleRunDescriptor moduleRunDescriptor;
        final ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor;
        /**
         * Long.MIN_VALUE unless the series is an external forecast; getForecastTime returns it for
         * such series.
         */
        final long externalForecastTime;
        /**
         * Expiry time and synch level default to Long.MIN_VALUE and -1 when built by the public
         * header constructor.
         */
        final long expiryTime;
        final int synchLevel;
        final Period storedViewPeriod;
        final Period viewPeriod;
        final Period lastAvailableCyclePeriod;
        final Period irregularTimeStepStoredViewPeriod;
        /**
         * When true, every unit and threshold getter of the header switches to display units.
         */
        final boolean displayUnitUsed;
        final boolean localDatum;

        /**
         * Stores each argument as given; it performs no checks, so the header constructors are
         * responsible for validating the values.
         */
        private Shared(final TimeSeriesSet timeSeriesSet,
                final RatingCurveParameters ratingCurveParameters,
                final ModuleInstanceDescriptor moduleInstanceDescriptor,
                final ModuleRunDescriptor moduleRunDescriptor,
                final ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor,
                final SystemActivityDescriptor singleSystemActivityDescriptor,
                final Period storedViewPeriod,
                final Period irregularTimeStepStoredViewPeriod,
                final Period lastAvailableCyclePeriod,
                final Period viewPeriod,
                final long externalForecastTime,
                final long expiryTime,
                final int synchLevel,
                final boolean displayUnitUsed,
                final boolean localDatum) {
            this.timeSeriesSet = timeSeriesSet;
            this.ratingCurveParameters = ratingCurveParameters;
            this.moduleInstanceDescriptor = moduleInstanceDescriptor;
            this.moduleRunDescriptor = moduleRunDescriptor;
            this.simulatedHistoricalModuleRunDescriptor = simulatedHistoricalModuleRunDescriptor;
            this.singleSystemActivityDescriptor = singleSystemActivityDescriptor;
            this.storedViewPeriod = storedViewPeriod;
            this.irregularTimeStepStoredViewPeriod = irregularTimeStepStoredViewPeriod;
            this.lastAvailableCyclePeriod = lastAvailableCyclePeriod;
            this.viewPeriod = viewPeriod;
            this.externalForecastTime = externalForecastTime;
            this.displayUnitUsed = displayUnitUsed;
            this.localDatum = localDatum;
            this.expiryTime = expiryTime;
            this.synchLevel = synchLevel;
        }

        /**
         * Plain factory that makes a new Shared on every call; it neither looks up nor reuses
         * existing instances, so sharing happens only when a header passes its own Shared along.
         */
        private static Shared create(final TimeSeriesSet timeSeriesSet,
                final RatingCurveParameters ratingCurveParameters,
                final ModuleInstanceDescriptor moduleInstanceDescriptor,
                final ModuleRunDescriptor moduleRunDescriptor,
                final ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor,
                final SystemActivityDescriptor singleSystemActivityDescriptor,
                final Period storedViewPeriod,
                final Period irregularTimeStepStoredViewPeriod,
                final Period lastAvailableCyclePeriod,
                final Period viewPeriod,
                final long externalForecastTime,
                final long expiryTime,
                final int synchLevel,
                final boolean displayUnitUsed,
                final boolean localDatum) {
            return new Shared(timeSeriesSet,
                    ratingCurveParameters,
                    moduleInstanceDescriptor,
                    moduleRunDescriptor,
                    simulatedHistoricalModuleRunDescriptor,
                    singleSystemActivityDescriptor,
                    storedViewPeriod,
                    irregularTimeStepStoredViewPeriod,
                    lastAvailableCyclePeriod,
                    viewPeriod,
                    externalForecastTime,
                    expiryTime,
                    synchLevel,
                    displayUnitUsed,
                    localDatum);
        }
    }
}
