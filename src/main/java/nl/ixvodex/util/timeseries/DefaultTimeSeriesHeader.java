/*
 * Holds the descriptive metadata of one time series: location, parameter, domain axes, units,
 * ensemble, time stamps, validation limits and thresholds. A nested immutable threshold type
 * carries the thresholds. A header starts empty, is copied from any TimeSeriesHeader with its
 * strings trimmed to null, or is copied field by field from another instance, and setters then
 * change single fields. Most setters reset a cached hash code to zero so that hashCode recomputes
 * it on the next call, and equals checks those hash codes before comparing fields. The
 * date-parsing forecast-time setters reuse transient calendar and format objects. On bad input
 * they store Long.MAX_VALUE and log a capped number of warnings, tagged with the line of an
 * optional reader given through setCurrentReader.
 */
package nl.ixvodex.util.timeseries;

import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoPoint;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DefaultTimeSeriesHeader implements TimeSeriesHeader {

    private static final Logger log = LogManager.getLogger();

    private String locationId = null;
    private String locationName = null;
    private String locationDescription = null;
    private String parentLocationId = null;
    private Geometry geometry = null;
    /**
     * NaN marks an unset height. This field takes no part in equals or hashCode, so setHeight has
     * no cached hash to reset.
     */
    private double height = Double.NaN;
    private double layerSigmaCoordinate = Double.NaN;
    private String parameterId = null;
    private String parameterName = null;
    private String parameterDescription = null;
    /**
     * The array fields start as shared empty arrays rather than null, so the counting, hashing and
     * toString loops can read their lengths without null checks.
     */
    private String[] domainParameterIds = Clasz.strings.emptyArray();
    private String[] domainParameterNames = Clasz.strings.emptyArray();
    private String[] qualifierIds = Clasz.strings.emptyArray();
    private ParameterType parameterType;
    private StandardName standardName;
    private StandardName[] domainStandardNames = StandardName.clasz.emptyArray();
    private StandardNameModifier standardNameModifier;
    private StandardNameModifier[] domainStandardNameModifiers = StandardNameModifier.clasz.emptyArray();
    private VerticalPositiveDirection[] domainVerticalPositiveDirections = VerticalPositiveDirection.clasz.emptyArray();
    private CellMethod cellMethod;
    private String unit = null;
    private String[] domainUnits = Clasz.strings.emptyArray();
    private String chainageUnit = null;
    private String ratingCurveStageUnit = null;
    private String ratingCurveDischargeUnit = null;
    /**
     * Defaults to the irregular step instead of null; setTimeStep and clear keep that default, and
     * equals and hashCode call methods on this field directly.
     */
    private TimeStep timeStep = IrregularTimeStep.INSTANCE;
    private RelativePeriod aggregationPeriod = null;
    private String ensembleId = null;
    private String ensembleMemberId = null;
    /**
     * -1 means no ensemble member index; setEnsembleMemberIndex maps -1 back to a null member id.
     */
    private int ensembleMemberIntId = -1;
    private Properties attributes = Properties.NONE;
    /**
     * Long.MIN_VALUE marks an unset time in this field and the three below; toString leaves out
     * the forecast time while it still holds this value.
     */
    private long forecastTime = Long.MIN_VALUE;
    private long forecastCreationTime = Long.MIN_VALUE;
    private long creationTime = Long.MIN_VALUE;
    private long approvedTime = Long.MIN_VALUE;
    /**
     * The infinite defaults leave values unbounded until setValidationHardLimits or
     * setValidationSoftLimits narrows them.
     */
    private float validationHardMin = Float.NEGATIVE_INFINITY;
    private float validationHardMax = Float.POSITIVE_INFINITY;
    private float validationSoftMin = Float.NEGATIVE_INFINITY;
    private float validationSoftMax = Float.POSITIVE_INFINITY;
    private DefaultThreshold[] highLevelThresholds = DefaultThreshold.clasz.emptyArray();
    private int[] enumerationValues = Clasz.ints.emptyArray();
    private String[] enumerationMeanings = Clasz.strings.emptyArray();
    private String moduleInstanceId = null;
    // Transient
    private transient int cachedHashCode = 0;
    /**
     * Kept between calls to the parsing forecast-time setters and handed back to getInstance so
     * the object can be reused; transient, and not copied by the copy constructor.
     */
    private transient FastDateFormat dateFormat = null;
    private transient FastGregorianCalendar calendar = null;
    // Error handling
    private transient int warningCount = 0;
    /**
     * Optional reader whose line number and text logWarn add to warning messages; null leaves
     * messages without line information.
     */
    private transient LineNumberReader currentReader = null;

    /**
     * Threshold value with parallel groupIds and groupNames arrays, where entry i of each
     * describes one group. It has no setters, and newValue and newId return a new instance instead
     * of changing this one.
     */
    public static class DefaultThreshold implements Threshold {
        public static final Clasz<DefaultThreshold> clasz = Clasz.get(DefaultThreshold.class);
        private final String id;
        private final String name;
        private final float value;
        private final String label;
        private final String[] groupIds;
        private final String[] groupNames;

        public DefaultThreshold(String id, String name, float value) {
            this.id = id;
            this.name = name;
            this.value = value;
            this.label = null;
            this.groupIds = Clasz.strings.emptyArray();
            this.groupNames = Clasz.strings.emptyArray();
        }

        /**
         * When both raw group strings trim to null, the threshold gets no groups. Otherwise it
         * gets exactly one group, whose id or name may still be null; for example (" ", "North")
         * yields groupIds [null] and groupNames ["North"].
         */
        public DefaultThreshold(String id, String name, float value, String rawGroupId, String rawGroupName) {
            this.id = id;
            this.name = name;
            this.value = value;
            this.label = null;
            String groupId = TextUtils.trimToNull(rawGroupId);
            String groupName = TextUtils.trimToNull(rawGroupName);
            if (groupId == null && groupName == null) {
                this.groupIds = Clasz.strings.emptyArray();
                this.groupNames = Clasz.strings.emptyArray();
            } else {
                this.groupIds = new String[]{groupId};
                this.groupNames = new String[]{groupName};
            }
        }

        public DefaultThreshold(String id, String name, float value, String[] groupIds, String[] groupNames) {
            this(id, name, null, value, groupIds, groupNames);
        }

        /**
         * Stores the group arrays it is given, which the other constructors and newValue and newId
         * rely on to share arrays between instances.
         */
        public DefaultThreshold(String id, String name, String label,
                                float value, String[] groupIds, String[] groupNames) {
            this.id = id;
            this.name = name;
            this.value = value;
            this.groupIds = groupIds;
            this.groupNames = groupNames;
            this.label = label;
        }

        /**
         * Rebuilds a threshold from any Threshold, trimming the id, name and each group id and
         * name to null. For example, two groups whose ids are " a " and "" become ["a", null]. The
         * label is copied without trimming.
         */
        public DefaultThreshold(Threshold threshold) {
            this.id = trimToNull(threshold.getId());
            this.name = trimToNull(threshold.getName());
            this.value = threshold.getValue();
            groupIds = threshold.getGroupCount() == 0 ? Clasz.strings.emptyArray() : new String[threshold.getGroupCount()];
            groupNames = threshold.getGroupCount() == 0 ? Clasz.strings.emptyArray() : new String[threshold.getGroupCount()];
            for (int i = 0; i < groupIds.length; i++) {
                groupIds[i] = trimToNull(threshold.getGroupId(i));
                groupNames[i] = trimToNull(threshold.getGroupName(i));
            }
            this.label = threshold.getLabel();
        }

        /**
         * Returns this when the float value is unchanged. Because == on floats is false for NaN, a
         * NaN value always produces a new instance.
         */
        public DefaultThreshold newValue(float newValue) {
            if (value == newValue) return this;
            return new DefaultThreshold(id, name, label, newValue, groupIds, groupNames);
        }

        public DefaultThreshold newId(String newId) {
            // Compares references, so a new instance is built unless newId is the identical String
            // object or both ids are null.
            if (id == newId) return this;
            return new DefaultThreshold(newId, name, label, value, groupIds, groupNames);
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public float getValue() {
            return value;
        }

        @Override
        public int getGroupCount() {
            return groupIds.length;
        }

        @Override
        public String getGroupId(int index) {
            // The index must be below getGroupCount; otherwise the array access throws
            // ArrayIndexOutOfBoundsException, and getGroupName behaves the same way.
            return groupIds[index];
        }

        @Override
        public String getGroupName(int index) {
            return groupNames[index];
        }

        @Override
        public String getLabel() {
            return this.label;
        }

        /**
         * A default threshold carries no comment or description.
         */
        @Override
        public String getComment() {
            return null;
        }

        @Override
        public String getDescription() {
            return null;
        }
    }

    // constructor
    public DefaultTimeSeriesHeader() {
        // Starts with an instantaneous parameter type and NONE for the standard name, modifier and
        // cell method, whereas clear sets these four to null.
        parameterType = ParameterType.INSTANTANEOUS;
        standardName = StandardName.NONE;
        standardNameModifier = StandardNameModifier.NONE;
        cellMethod = CellMethod.NONE;
    }

    /**
     * Copies any TimeSeriesHeader through its interface methods, trimming most strings to null so
     * that blank values are stored as null. The ensemble member id, qualifier ids, parent location
     * id and enumeration meanings are copied untrimmed.
     */
    public DefaultTimeSeriesHeader(TimeSeriesHeader header) {
        moduleInstanceId = trimToNull(header.getModuleInstanceId());
        locationId = trimToNull(header.getLocationId());
        locationName = trimToNull(header.getLocationName());
        locationDescription = trimToNull(header.getLocationDescription());
        geometry = header.getGeometry();
        this.height = header.getHeight();
        this.layerSigmaCoordinate = header.getLayerSigmaCoordinate();
        parameterId = trimToNull(header.getParameterId());
        int domainParameterCount = header.getDomainParameterCount();
        // With no domain parameters all six domain arrays get the shared empty arrays; otherwise
        // each array is sized to the source's count and filled index by index.
        if (domainParameterCount == 0) {
            domainParameterIds = Clasz.strings.emptyArray();
            domainParameterNames = Clasz.strings.emptyArray();
            domainUnits = Clasz.strings.emptyArray();
            domainStandardNames = StandardName.clasz.emptyArray();
            domainStandardNameModifiers = StandardNameModifier.clasz.emptyArray();
            domainVerticalPositiveDirections = VerticalPositiveDirection.clasz.emptyArray();
        } else {
            domainParameterIds = new String[domainParameterCount];
            domainParameterNames = new String[domainParameterCount];
            domainUnits = new String[domainParameterCount];
            domainStandardNames = new StandardName[domainParameterCount];
            domainStandardNameModifiers = new StandardNameModifier[domainParameterCount];
            domainVerticalPositiveDirections = new VerticalPositiveDirection[domainParameterCount];
            for (int i = 0; i < domainParameterCount; i++) {
                domainParameterIds[i] = trimToNull(header.getDomainParameterId(i));
                domainParameterNames[i] = trimToNull(header.getDomainParameterName(i));
                domainUnits[i] = trimToNull(header.getDomainUnit(i));
                domainStandardNames[i] = header.getDomainStandardName(i);
                domainStandardNameModifiers[i] = header.getDomainStandardModifier(i);
                domainVerticalPositiveDirections[i] = header.getDomainVerticalPositiveDirection(i);
            }
        }
        parameterName = trimToNull(header.getParameterName());
        parameterDescription = trimToNull(header.getParameterDescription());
        if (header.getQualifierCount() == 0) qualifierIds = Clasz.strings.emptyArray();
        else {
            qualifierIds = new String[header.getQualifierCount()];
            for (int i = 0; i < qualifierIds.length; i++) qualifierIds[i] = header.getQualifierId(i);
        }
        parameterType = header.getParameterType();
        unit = trimToNull(header.getUnit());
        chainageUnit = trimToNull(header.getChainageUnit());
        ratingCurveStageUnit = trimToNull(header.getRatingCurveStageUnit());
        ratingCurveDischargeUnit = trimToNull(header.getRatingCurveDischargeUnit());
        timeStep = header.getTimeStep();
        aggregationPeriod = header.getAggregationPeriod();
        ensembleId = trimToNull(header.getEnsembleId());
        ensembleMemberId = header.getEnsembleMemberId();
        ensembleMemberIntId = header.getEnsembleMemberIndex();
        attributes = header.getAttributes();
        forecastTime = header.getForecastTime();
        forecastCreationTime = header.getForecastCreationTime();
        creationTime = header.getCreationTime();
        approvedTime = header.getApprovedTime();

        // The source limits are read with Long.MAX_VALUE as the forecast time and pass through the
        // setters, so they get the same NaN and ordering checks as direct calls.
        setValidationHardLimits(header.getValidationHardMin(Long.MAX_VALUE), header.getValidationHardMax(Long.MAX_VALUE));
        setValidationSoftLimits(header.getValidationSoftMin(Long.MAX_VALUE), header.getValidationSoftMax(Long.MAX_VALUE));

        standardName = header.getStandardName();
        standardNameModifier = header.getStandardNameModifier();
        cellMethod = header.getCellMethod();
        // With zero thresholds the field keeps its empty default; otherwise each source threshold
        // is rebuilt as a trimmed DefaultThreshold.
        if (header.getHighLevelThresholdCount() > 0) {
            highLevelThresholds = new DefaultThreshold[header.getHighLevelThresholdCount()];
            for (int i = 0; i < highLevelThresholds.length; i++) {
                highLevelThresholds[i] = new DefaultThreshold(header.getHighLevelThreshold(i));
            }
        }
        parentLocationId = header.getParentLocationId();

        determineEnumerationValues(header);
    }

    /**
     * Copies the source's enumeration into parallel value and meaning arrays of the same size, or
     * leaves the empty defaults when the source has none.
     */
    private void determineEnumerationValues(TimeSeriesHeader header) {
        if (header.getEnumerationSize() > 0) {
            int enumerationSize = header.getEnumerationSize();
            int[] values = new int[enumerationSize];
            String[] meanings = new String[enumerationSize];
            for (int i = 0; i < enumerationSize; i++) {
                values[i] = header.getEnumerationValue(i);
                meanings[i] = header.getEnumerationMeaning(i);
            }

            this.enumerationValues = values;
            this.enumerationMeanings = meanings;
        }
    }

    /**
     * Copies field by field from another instance without trimming, since that instance's values
     * already passed through this class. The array fields go through copyOfArray, while references
     * such as geometry, timeStep and attributes are shared. Transient state is not copied, so the
     * new header starts with an empty hash cache, no reader and a zero warning count.
     */
    public DefaultTimeSeriesHeader(DefaultTimeSeriesHeader header) {
        moduleInstanceId = header.moduleInstanceId;
        locationId = header.locationId;
        locationName = header.locationName;
        locationDescription = header.locationDescription;
        parentLocationId = header.parentLocationId;
        geometry = header.geometry;
        height = header.height;
        layerSigmaCoordinate = header.layerSigmaCoordinate;
        parameterId = header.parameterId;
        domainParameterIds = Clasz.strings.copyOfArray(header.domainParameterIds);
        domainParameterNames = Clasz.strings.copyOfArray(header.domainParameterNames);
        domainUnits = Clasz.strings.copyOfArray(header.domainUnits);
        domainStandardNames = StandardName.clasz.copyOfArray(header.domainStandardNames);
        domainStandardNameModifiers = StandardNameModifier.clasz.copyOfArray(header.domainStandardNameModifiers);
        domainVerticalPositiveDirections = VerticalPositiveDirection.clasz.copyOfArray(header.domainVerticalPositiveDirections);
        parameterName = header.parameterName;
        parameterDescription = header.parameterDescription;
        qualifierIds = Clasz.strings.copyOfArray(header.qualifierIds);
        parameterType = header.parameterType;
        unit = header.unit;
        chainageUnit = header.chainageUnit;
        ratingCurveStageUnit = header.ratingCurveStageUnit;
        ratingCurveDischargeUnit = header.ratingCurveDischargeUnit;
        timeStep = header.timeStep;
        aggregationPeriod = header.aggregationPeriod;
        ensembleId = header.ensembleId;
        ensembleMemberId = header.ensembleMemberId;
        ensembleMemberIntId = header.ensembleMemberIntId;
        attributes = header.attributes;
        forecastTime = header.forecastTime;
        forecastCreationTime = header.forecastCreationTime;
        creationTime = header.creationTime;
        approvedTime = header.approvedTime;
        validationHardMin = header.validationHardMin;
        validationHardMax = header.validationHardMax;
        validationSoftMin = header.validationSoftMin;
        validationSoftMax = header.validationSoftMax;

        standardName = header.standardName;
        standardNameModifier = header.standardNameModifier;
        cellMethod = header.cellMethod;
        highLevelThresholds = DefaultThreshold.clasz.copyOfArray(header.highLevelThresholds);
        moduleInstanceId = header.moduleInstanceId;

        enumerationMeanings = Clasz.strings.copyOfArray(header.enumerationMeanings);
        enumerationValues = Clasz.ints.copyOfArray(header.enumerationValues);
    }

    // setters / getters
    public void setModuleInstanceId(String moduleInstanceId) {
        this.moduleInstanceId = moduleInstanceId;
    }

    @Override
    public String getModuleInstanceId() {
        return this.moduleInstanceId;
    }

    @Override
    public String getLocationId() {
        return locationId;
    }

    @Override
    public boolean locationIdEquals(String id) {
        return TextUtils.equals(this.locationId, id);
    }

    /**
     * Allows null, but trims any other id and rejects one that trims to empty with
     * IllegalArgumentException. The name and description setters instead store blank input as
     * null.
     */
    public void setLocationId(String locationId) {
        if (locationId != null) {
            locationId = locationId.trim();
            if (locationId.isEmpty()) throw new IllegalArgumentException("Location id only contains white space");
        }
        this.locationId = locationId;
        this.cachedHashCode = 0;
    }

    @Override
    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String name) {
        locationName = trimToNull(name);
        this.cachedHashCode = 0;
    }

    @Override
    public String getLocationDescription() {
        return locationDescription;
    }

    public void setLocationDescription(String description) {
        locationDescription = trimToNull(description);
        this.cachedHashCode = 0;
    }

    @Override
    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
        this.cachedHashCode = 0;
    }

    @Override
    public double getHeight() {
        return height;
    }

    /**
     * Leaves the hash cache alone, because height is not used by hashCode or equals.
     */
    public void setHeight(double height) {
        this.height = height;
    }

    @Override
    public double getLayerSigmaCoordinate() {
        return layerSigmaCoordinate;
    }

    /**
     * Leaves the hash cache alone. layerSigmaCoordinate is compared in equals but is not part of
     * hashCode.
     */
    public void setLayerSigmaCoordinate(double sigmaOffset) {
        this.layerSigmaCoordinate = sigmaOffset;
    }

    @Override
    public String getParameterId() {
        return parameterId;
    }

    @Override
    public boolean parameterIdEquals(String id) {
        return TextUtils.equals(this.parameterId, id);
    }

    /**
     * The domain count is the longest of the six domain arrays, because they can be set separately
     * and may differ in length. For example, two ids and three units give a count of 3; the
     * shorter arrays are then read as null at the missing positions by the name, standard-name,
     * modifier, direction and unit getters.
     */
    @Override
    public int getDomainParameterCount() {
        return Math.max(Math.max(Math.max(Math.max(Math.max(
                domainParameterIds.length, domainParameterNames.length),
                domainUnits.length), domainStandardNames.length), domainStandardNameModifiers.length),
                domainVerticalPositiveDirections.length);
    }

    @Override
    public String getDomainParameterId(int index) {
        return domainParameterIds[index];
    }

    @Override
    public String getDomainParameterName(int index) {
        // The index must lie within domainParameterIds, checked through Arguments.require. A valid
        // index beyond a shorter names array yields null; for example, with ids ["a","b"] and
        // names ["A"], index 1 returns null.
        Arguments.require.inRange(0, domainParameterIds.length - 1, index);
        if (index >= domainParameterNames.length) return null;
        return domainParameterNames[index];
    }

    @Override
    public int getQualifierCount() {
        return qualifierIds.length;
    }

    @Override
    public String getQualifierId(int index) {
        return qualifierIds[index];
    }

    @Override
    public int getHighLevelThresholdCount() {
        return highLevelThresholds.length;
    }

    @Override
    public Threshold getHighLevelThreshold(int index) {
        return highLevelThresholds[index];
    }

    public void setParameterId(String parameterId) {
        if (parameterId != null) {
            parameterId = parameterId.trim();
            if (parameterId.isEmpty()) throw new IllegalArgumentException("Parameter id only contains white space");
        }
        this.parameterId = parameterId;
        this.cachedHashCode = 0;
    }

    @Override
    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String name) {
        parameterName = trimToNull(name);
        this.cachedHashCode = 0;
    }

    @Override
    public String getParameterDescription() {
        return parameterDescription;
    }

    public void setParameterDescription(String description) {
        parameterDescription = trimToNull(description);
        this.cachedHashCode = 0;
    }

    /**
     * Stores the ids through copyOfArray without trimming, unlike setQualifierIds.
     */
    public void setDomainParameterIds(String... ids) {
        domainParameterIds = Clasz.strings.copyOfArray(ids);
        this.cachedHashCode = 0;
    }

    public void setDomainParameterNames(String... names) {
        domainParameterNames = Clasz.strings.copyOfArray(names);
        this.cachedHashCode = 0;
    }

    /**
     * Trims each id, drops blank and null entries and packs the rest to the front. For example, ["
     * a ", "", null, "b"] leaves i at 2, and the array is resized to ["a","b"]. When nothing
     * remains, the shared empty array is used.
     */
    public void setQualifierIds(String... ids) {
        qualifierIds = new String[ids.length];
        int i = 0;
        for (String id : ids) {
            final String trimmed = trimToNull(id);
            if (trimmed != null) qualifierIds[i++] = trimmed;
        }
        if (i == 0) qualifierIds = Clasz.strings.emptyArray();
        else if (i != ids.length) qualifierIds = Clasz.strings.resizeArray(qualifierIds, i);
        this.cachedHashCode = 0;
    }

    /**
     * Both bounds pass the Arguments.require checks (not NaN, and a min check on the pair) before
     * either field is assigned. The bounds are compared in equals but not in hashCode.
     */
    public void setValidationHardLimits(float validationHardMin, float validationHardMax) {
        Arguments.require.notNaN(validationHardMin).notNaN(validationHardMax).min(validationHardMin, validationHardMax);
        this.validationHardMin = validationHardMin;
        this.validationHardMax = validationHardMax;
        cachedHashCode = 0;
    }

    public void setValidationSoftLimits(float validationSoftMin, float validationSoftMax) {
        Arguments.require.notNaN(validationSoftMin).notNaN(validationSoftMax).min(validationSoftMin, validationSoftMax);
        this.validationSoftMin = validationSoftMin;
        this.validationSoftMax = validationSoftMax;
        cachedHashCode = 0;
    }

    /**
     * Rebuilds each entry with the trimming DefaultThreshold copy constructor. A
     * DefaultThreshold[] argument picks the more specific overload below, which copies the array
     * without rebuilding its entries.
     */
    public void setHighLevelThresholds(Threshold[] thresholds) {
        highLevelThresholds = new DefaultThreshold[thresholds.length];
        for (int i = 0; i < thresholds.length; i++) {
            highLevelThresholds[i] = new DefaultThreshold(thresholds[i]);
        }
    }

    /**
     * Does not reset the hash cache; thresholds are compared in equals but do not affect hashCode.
     */
    public void setHighLevelThresholds(DefaultThreshold[] thresholds) {
        highLevelThresholds = DefaultThreshold.clasz.copyOfArray(thresholds);
    }

    @Override
    public ParameterType getParameterType() {
        return parameterType;
    }

    public void setParameterType(ParameterType parameterType) {
        this.parameterType = parameterType;
        this.cachedHashCode = 0;
    }

    @Override
    public StandardName getStandardName() {
        return standardName;
    }

    @Override
    public StandardName getDomainStandardName(int index) {
        // Positions beyond the array return null, matching the padding used by
        // getDomainParameterCount, equals and hashCode; a negative index still throws.
        if (index >= domainStandardNames.length) return null;
        return domainStandardNames[index];
    }

    public void setStandardName(StandardName standardName) {
        this.standardName = standardName;
        cachedHashCode = 0;
    }

    public void setDomainStandardNames(StandardName... names) {
        // Copies the names into a new array of the same length through ObjectArrayUtils.copy.
        domainStandardNames = ObjectArrayUtils.copy(names, new StandardName[names.length]);
        this.cachedHashCode = 0;
    }

    @Override
    public StandardNameModifier getStandardNameModifier() {
        return standardNameModifier;
    }

    @Override
    public StandardNameModifier getDomainStandardModifier(int index) {
        if (index >= domainStandardNameModifiers.length) return null;
        return domainStandardNameModifiers[index];
    }

    public void setStandardNameModifier(StandardNameModifier standardNameModifier) {
        this.standardNameModifier = standardNameModifier;
        cachedHashCode = 0;
    }

    @Override
    public VerticalPositiveDirection getDomainVerticalPositiveDirection(int index) {
        if (index >= domainVerticalPositiveDirections.length) return null;
        return domainVerticalPositiveDirections[index];
    }

    /**
     * Stores the modifiers through copyOfArray, and the setter below stores directions through
     * VerticalPositiveDirection.copyOf; both reset the hash cache.
     */
    public void setDomainsStandardNameModifier(StandardNameModifier[] modifiers) {
        domainStandardNameModifiers = StandardNameModifier.clasz.copyOfArray(modifiers);
        this.cachedHashCode = 0;
    }

    public void setDomainsVerticalPositiveDirections(VerticalPositiveDirection[] directions) {
        domainVerticalPositiveDirections = VerticalPositiveDirection.copyOf(directions);
        this.cachedHashCode = 0;
    }



    @Override
    public CellMethod getCellMethod() {
        return cellMethod;
    }

    public void setCellMethod(CellMethod cellMethod) {
        this.cellMethod = cellMethod;
        this.cachedHashCode = 0;
    }

    @Override
    public String getUnit() {
        return unit;
    }

    @Override
    public String getDomainUnit(int index) {
        // As with the other domain getters, an index past the units array returns null.
        if(index>=domainUnits.length) return null;
        return domainUnits[index];
    }

    public void setUnit(String unit) {
        this.unit = trimToNull(unit);
        this.cachedHashCode = 0;
    }

    public void setDomainUnits(String... units) {
        domainUnits = Clasz.strings.copyOfArray(units);
        this.cachedHashCode = 0;
    }

    @Override
    public String getChainageUnit() {
        return chainageUnit;
    }

    @Override
    public String getRatingCurveStageUnit() {
        return ratingCurveStageUnit;
    }

    public void setRatingCurveStageUnit(String unit) {
        this.ratingCurveStageUnit = trimToNull(unit);
        this.cachedHashCode = 0;
    }

    @Override
    public String getRatingCurveDischargeUnit() {
        return ratingCurveDischargeUnit;
    }

    public void setRatingCurveDischargeUnit(String unit) {
        this.ratingCurveDischargeUnit = trimToNull(unit);
        this.cachedHashCode = 0;
    }

    @Override
    public TimeStep getTimeStep() {
        return timeStep;
    }

    public void setTimeStep(TimeStep step) {
        // A null step is stored as the irregular step, which keeps timeStep usable by equals and
        // hashCode.
        this.timeStep = step == null ? IrregularTimeStep.INSTANCE : step;
        this.cachedHashCode = 0;
    }

    @Override
    public RelativePeriod getAggregationPeriod() {
        return aggregationPeriod;
    }

    public void setAggregationPeriod(RelativePeriod aggregationPeriod) {
        this.aggregationPeriod = aggregationPeriod;
        this.cachedHashCode = 0;
    }

    @Override
    public String getEnsembleId() {
        return ensembleId;
    }

    public void setEnsembleId(String ensembleId) {
        if (ensembleId != null) {
            ensembleId = ensembleId.trim();
            if (ensembleId.isEmpty()) throw new IllegalArgumentException("Ensemble id only contains white space");
        }
        this.ensembleId = ensembleId;
        this.cachedHashCode = 0;
    }

    @Override
    public String getEnsembleMemberId() {
        return ensembleMemberId;
    }

    /**
     * Trims the id, rejects an id that is only white space, and derives the integer index from it
     * through TimeSeriesHeaderUtils, so the string and index fields change together.
     */
    public void setEnsembleMemberId(String ensembleMemberId) {
        if (ensembleMemberId != null) {
            ensembleMemberId = ensembleMemberId.trim();
            if (ensembleMemberId.isEmpty()) throw new IllegalArgumentException("Ensemble member id only contains white space");
        }
        this.ensembleMemberId = ensembleMemberId;
        ensembleMemberIntId = TimeSeriesHeaderUtils.getEnsembleMemberIntId(this.ensembleMemberId);
        this.cachedHashCode = 0;
    }

    @Override
    public int getEnsembleMemberIndex() {
        return ensembleMemberIntId;
    }

    /**
     * Goes the other way: -1 clears the string id, and any other index stores its text form from
     * TextUtils.toString, so index 3 gives member id "3".
     */
    public void setEnsembleMemberIndex(int ensembleMemberIntId) {
        this.ensembleMemberIntId = ensembleMemberIntId;
        ensembleMemberId = ensembleMemberIntId == -1 ? null : TextUtils.toString(ensembleMemberIntId);
        this.cachedHashCode = 0;
    }

    @Override
    public long getForecastTime() {
        return forecastTime;
    }

    @Override
    public long getForecastCreationTime() {
        return forecastCreationTime;
    }

    public void setForecastTime(long forecastTime) {
        this.forecastTime = forecastTime;
        this.cachedHashCode = 0;
    }

    public void setApprovedTime(long approvedTime) {
        this.approvedTime = approvedTime;
        this.cachedHashCode = 0;
    }

    /**
     * Takes a 1-based month and subtracts one for the Calendar field. Leniency is turned off, so
     * fields out of range are not rolled over into a later date.
     */
    public void setForecastTime(TimeZone zone, int year, int month, int day, int hour, int minute, int second, int millisecond) {
        Arguments.require.notNull(zone);
        calendar = FastGregorianCalendar.getInstance(zone, Locale.US, calendar);
        calendar.setLenient(false);
        calendar.set(year, month - 1, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        // Any exception from computing the millis is logged with zero-padded fields, so hour 7,
        // minute 5, second 0 and millisecond 9 print as 07:05:00.009, and the forecast time
        // becomes Long.MAX_VALUE instead of the call failing.
        try {
            setForecastTime(calendar.getTimeInMillis());
        } catch (Exception e) {
            logWarn("Not a valid forecast date time " + year + "/" + month + "/" + day + " " +
                    TextUtils.padLeft(TextUtils.toString(hour), 2, '0') + ":" +
                    TextUtils.padLeft(TextUtils.toString(minute), 2, '0') + ":" +
                    TextUtils.padLeft(TextUtils.toString(second), 2, '0') + "." +
                    TextUtils.padLeft(TextUtils.toString(millisecond), 3, '0'));
            setForecastTime(Long.MAX_VALUE);
        }
    }

    public void setForecastTime(TimeZone zone, String pattern, String dateTime) {
        Arguments.require.notNull(zone).notNull(pattern);
        // Blank or null text is reported as missing and stored as Long.MAX_VALUE without any parse
        // attempt.
        if (TextUtils.trimToNull(dateTime) == null) {
            logWarn("Date time " + dateTime + " missing");
            setForecastTime(Long.MAX_VALUE);
            return;
        }
        // The previous format is passed to getInstance so it can be reused when the pattern and
        // zone allow it; a parse failure stores Long.MAX_VALUE before logging.
        dateFormat = FastDateFormat.getInstance(pattern, zone, Locale.US, dateFormat);
        try {
            setForecastTime(dateFormat.parseToMillis(dateTime));
        } catch (Exception e) {
            setForecastTime(Long.MAX_VALUE);
            logWarn("Date time " + dateTime + " violates with pattern " + pattern);
        }
    }

    /**
     * Works like the single-pattern variant but parses the date and time texts as separate parts;
     * either part blank stops the call early with its own warning.
     */
    public void setForecastTime(TimeZone zone, String datePattern, String date, String timePattern, String time) {
        Arguments.require.notNull(datePattern).notNull(timePattern).notNull(zone);
        if (TextUtils.trimToNull(date) == null) {
            logWarn("Date with pattern " + datePattern + " missing");
            setForecastTime(Long.MAX_VALUE);
            return;
        }
        if (TextUtils.trimToNull(time) == null) {
            logWarn("Time with pattern " + timePattern + " missing");
            setForecastTime(Long.MAX_VALUE);
            return;
        }
        dateFormat = FastDateFormat.getInstance(datePattern, timePattern, zone, Locale.US, dateFormat);
        try {
            setForecastTime(dateFormat.parseToMillis(date, time));
        } catch (Exception e) {
            setForecastTime(Long.MAX_VALUE);
            logWarn("Date time " + date + " " + time + " violates with pattern " + datePattern + " " + timePattern);
        }
    }

    @Override
    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public long getApprovedTime() {
        return approvedTime;
    }

    /**
     * The forecast time argument is ignored here and in the three getters below; each returns the
     * fixed limit set by the limit setters.
     */
    @Override
    public float getValidationHardMin(long forecastTime) {
        return validationHardMin;
    }

    @Override
    public float getValidationHardMax(long forecastTime) {
        return validationHardMax;
    }

    @Override
    public float getValidationSoftMin(long forecastTime) {
        return validationSoftMin;
    }

    @Override
    public float getValidationSoftMax(long forecastTime) {
        return validationSoftMax;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
        cachedHashCode = 0;
    }

    /**
     * Resets most fields to their unset values. The parameter type, standard name, modifier and
     * cell method become null, not the defaults of the no-arg constructor. Height, module
     * instance, parent location, attributes and enumeration are left unchanged, and so are the
     * transient reader and warning count.
     */
    public void clear() {
        locationId = null;
        locationName = null;
        locationDescription = null;
        geometry = null;
        this.layerSigmaCoordinate = Double.NaN;
        parameterId = null;
        domainParameterIds = Clasz.strings.emptyArray();
        parameterName = null;
        parameterDescription = null;
        domainParameterNames = Clasz.strings.emptyArray();
        qualifierIds = Clasz.strings.emptyArray();
        parameterType = null;
        unit = null;
        domainUnits = Clasz.strings.emptyArray();
        timeStep = IrregularTimeStep.INSTANCE;
        aggregationPeriod = null;
        ensembleId = null;
        ensembleMemberId = null;
        forecastTime = Long.MIN_VALUE;
        forecastCreationTime = Long.MIN_VALUE;
        creationTime = Long.MIN_VALUE;
        approvedTime = Long.MIN_VALUE;
        standardName = null;
        domainStandardNames = StandardName.clasz.emptyArray();
        standardNameModifier = null;
        domainStandardNameModifiers = StandardNameModifier.clasz.emptyArray();
        domainVerticalPositiveDirections = VerticalPositiveDirection.clasz.emptyArray();
        cellMethod = null;
        chainageUnit = null;
        ratingCurveStageUnit = null;
        ratingCurveDischargeUnit = null;
        ensembleMemberIntId = -1;
        validationHardMin = Float.NEGATIVE_INFINITY;
        validationHardMax = Float.POSITIVE_INFINITY;
        validationSoftMin = Float.NEGATIVE_INFINITY;
        validationSoftMax = Float.POSITIVE_INFINITY;
        highLevelThresholds = DefaultThreshold.clasz.emptyArray();
        cachedHashCode = 0;
    }

    /**
     * Requires the exact same class and returns early when the cached hash codes differ, which is
     * sound because every field in hashCode is also compared here. Equals also compares fields
     * that hashCode leaves out: layerSigmaCoordinate, the validation limits and the thresholds.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (this.hashCode() != o.hashCode()) return false;

        DefaultTimeSeriesHeader header = (DefaultTimeSeriesHeader)o;

        if (creationTime != header.creationTime) return false;
        if (forecastTime != header.forecastTime) return false;
        if (!TextUtils.equals(ensembleId, header.ensembleId)) return false;
        if (!TextUtils.equals(ensembleMemberId, header.ensembleMemberId)) return false;
        // Geometries are equal when both are null or when this geometry's equals accepts the other
        // one.
        if (this.geometry != null && !this.geometry.equals(header.geometry) || geometry == null && header.geometry != null) return false;
        if (!MathUtils.equals(layerSigmaCoordinate, header.layerSigmaCoordinate)) return false;
        if (!TextUtils.equals(locationId, header.locationId)) return false;
        if (!TextUtils.equals(locationName, header.locationName)) return false;
        if (!TextUtils.equals(locationDescription, header.locationDescription)) return false;
        if (!TextUtils.equals(parameterId, header.parameterId)) return false;
        if (!TextUtils.equals(parameterName, header.parameterName)) return false;
        if (!TextUtils.equals(parameterDescription, header.parameterDescription)) return false;
        if (!Arrays.equals(qualifierIds, header.qualifierIds)) return false;
        if (parameterType != header.parameterType) return false;
        if (!timeStep.equals(header.timeStep)) return false;
        if (aggregationPeriod != null ? !aggregationPeriod.equals(header.aggregationPeriod) : header.aggregationPeriod != null)
            return false;
        if (!TextUtils.equals(unit, header.unit)) return false;
        if (!TextUtils.equals(chainageUnit, header.chainageUnit)) return false;
        if (!TextUtils.equals(ratingCurveStageUnit, header.ratingCurveStageUnit)) return false;
        if (!TextUtils.equals(ratingCurveDischargeUnit, header.ratingCurveDischargeUnit)) return false;
        if (validationHardMin != header.validationHardMin) return false;
        if (validationHardMax != header.validationHardMax) return false;
        if (validationSoftMin != header.validationSoftMin) return false;
        if (validationSoftMax != header.validationSoftMax) return false;
        if (standardName != header.standardName) return false;
        if (standardNameModifier != header.standardNameModifier) return false;
        if (cellMethod != header.cellMethod) return false;
        if (approvedTime != header.approvedTime) return false;
        // Domain arrays are compared up to the shared domain count, with missing positions treated
        // as null. For example, ids ["a"] and ["a", null] are equal when both headers also have
        // two-element units arrays.
        int domainsSize = getDomainParameterCount();
        if (domainsSize != header.getDomainParameterCount()) return false;
        if (!equals(domainParameterIds, header.domainParameterIds, domainsSize)) return false;
        if (!equals(domainParameterNames, header.domainParameterNames, domainsSize)) return false;
        if (!equals(domainStandardNames, header.domainStandardNames, domainsSize)) return false;
        if (!equals(domainStandardNameModifiers, header.domainStandardNameModifiers, domainsSize)) return false;
        if (!equals(domainUnits, header.domainUnits, domainsSize)) return false;
        if (!equals(domainVerticalPositiveDirections, header.domainVerticalPositiveDirections, domainsSize)) return false;
        // Thresholds are compared element by element with DefaultThreshold's equals.
        return Arrays.equals(highLevelThresholds, header.highLevelThresholds);
    }

    /**
     * Computes the hash once and caches it until a setter resets the cache, so any new field that
     * affects this hash needs a cache reset in its setter.
     */
    @Override
    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0) return h;

        h = locationId != null ? locationId.hashCode() : 0;
        h = 31 * h + (locationName != null ? locationName.hashCode() : 0);
        h = 31 * h + (locationDescription != null ? locationDescription.hashCode() : 0);
        h = 31 * h + (geometry != null ? geometry.hashCode() : 0);
        h = 31 * h + (parameterId != null ? parameterId.hashCode() : 0);
        h = 31 * h + (parameterName != null ? parameterName.hashCode() : 0);
        h = 31 * h + (parameterDescription != null ? parameterDescription.hashCode() : 0);
        h = 31 * h + Arrays.hashCode(qualifierIds);
        h = 31 * h + (parameterType != null ? parameterType.hashCode() : 0);
        h = 31 * h + (unit != null ? unit.hashCode() : 0);
        h = 31 * h + (chainageUnit != null ? chainageUnit.hashCode() : 0);
        h = 31 * h + (ratingCurveStageUnit != null ? ratingCurveStageUnit.hashCode() : 0);
        h = 31 * h + (ratingCurveDischargeUnit != null ? ratingCurveDischargeUnit.hashCode() : 0);
        h = 31 * h + timeStep.hashCode();
        h = 31 * h + (aggregationPeriod != null ? aggregationPeriod.hashCode() : 0);
        h = 31 * h + (ensembleId != null ? ensembleId.hashCode() : 0);
        h = 31 * h + (ensembleMemberId != null ? ensembleMemberId.hashCode() : 0);
        h = 31 * h + (standardName != null ? standardName.hashCode() : 0);
        h = 31 * h + (standardNameModifier != null ? standardNameModifier.hashCode() : 0);
        h = 31 * h + (cellMethod != null ? cellMethod.hashCode() : 0);
        // Each long time is folded into an int by XOR-ing its upper and lower 32 bits.
        h = 31 * h + (int)(forecastTime ^ (forecastTime >>> 32));
        h = 31 * h + (int)(creationTime ^ (creationTime >>> 32));
        h = 31 * h + (int)(approvedTime ^ (approvedTime >>> 32));
        // The domain arrays are hashed only when at least one of them is non-empty, each padded
        // with nulls up to the count so the result matches the padded comparison in equals.
        int domainsSize = getDomainParameterCount();
        if (domainsSize > 0) {
            h = 31 * h + hashCode(domainParameterIds, domainsSize);
            h = 31 * h + hashCode(domainParameterNames, domainsSize);
            h = 31 * h + hashCode(domainStandardNames, domainsSize);
            h = 31 * h + hashCode(domainStandardNameModifiers, domainsSize);
            h = 31 * h + hashCode(domainVerticalPositiveDirections, domainsSize);
            h = 31 * h + hashCode(domainUnits, domainsSize);
        }
        // A result of zero is replaced by 1, since zero marks the cache as empty.
        if (h == 0) h = 1;
        cachedHashCode = h;
        return h;
    }

    /**
     * Builds a short label from the set fields, skipping null values, NONE standard names and
     * modifiers, and an unset forecast time, and joins the parts with spaces.
     */
    @Override
    public String toString() {
        List list = new ArrayList(9);
        if (locationId != null) list.add(locationId);
        if (parameterId != null) list.add(parameterId);
        addNonNull(list, domainParameterIds);
        if (standardName != StandardName.NONE) list.add(standardName);
        addNonNull(list, domainStandardNames);
        if (standardNameModifier != StandardNameModifier.NONE) list.add(standardNameModifier);
        addNonNull(list, domainStandardNameModifiers);
        addNonNull(list, domainVerticalPositiveDirections);
        if (unit != null) list.add("(" + unit + ")");
        addNonNull(list, domainUnits);
        if (qualifierIds.length > 0) list.add(TextUtils.join(qualifierIds, '.'));
        if (timeStep != null) list.add(timeStep);
        if (aggregationPeriod != null) list.add(aggregationPeriod);
        if (ensembleId != null) list.add(ensembleId);
        if (ensembleMemberId != null) list.add(ensembleMemberId);
        if (forecastTime != Long.MIN_VALUE) list.add(new Date(forecastTime));
        // A height is shown only when the geometry is a GeoPoint and the center height of its
        // first cell is not NaN.
        if (this.geometry instanceof GeoPoint) {
            if (!Double.isNaN(geometry.getCellCenterHeight(0))) {
                list.add("z=" + geometry.getCellCenterHeight(0));
            }
        }
        // The sigma coordinate is added only when set and is formatted through TextUtils.format
        // with a '.' separator.
        if (!Double.isNaN(this.layerSigmaCoordinate)) list.add("layerSigmaCoordinate=" + TextUtils.format(this.layerSigmaCoordinate, '.', 0, 4, new char[10]));
        return TextUtils.join(list.toArray(), ' ', '\0');
    }

    /**
     * Adds only the non-null entries, so gaps in the domain arrays do not appear in toString.
     */
    private static void addNonNull(List list, Object[] objects) {
        for (Object o : objects) if (o != null) list.add(o);
    }

    /**
     * Turns blank text into null and trims the rest, so " a " becomes "a" and "  " becomes null.
     */
    protected static String trimToNull(String s) {
        if (s == null) return null;
        s = s.trim();
        return s.isEmpty() ? null : s;
    }

    /**
     * Uses the copy constructor. The assertions, which run only when assertions are enabled, check
     * that the copy has the same hash code and is equal to this header.
     */
    @Override
    public DefaultTimeSeriesHeader clone() {
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader(this);
        assert this.hashCode() == header.hashCode();
        assert this.equals(header);
        return header;
    }

    @Override
    public String getParentLocationId() {
        return this.parentLocationId;
    }

    @Override
    public int getEnumerationSize() {
        // Values and meanings are parallel arrays of equal length, so this size also bounds
        // getEnumerationMeaning.
        return this.enumerationValues.length;
    }

    @Override
    public int getEnumerationValue(int index) {
        return this.enumerationValues[index];
    }

    @Override
    public String getEnumerationMeaning(int index) {
        return this.enumerationMeanings[index];
    }

    /**
     * The first five warnings are logged with the reader's line number when a reader is set, and
     * the very first also includes the reader's toString. The sixth call logs a single "too many
     * warnings" message, and later calls only increase the count. For example, counts 0 to 4 log
     * the message, count 5 logs the summary, and counts from 6 log nothing.
     */
    private void logWarn(String message) {
        if (warningCount >= 5) {
            if (warningCount == 5) log.warn("Too many warnings for " + currentReader);
            warningCount++;
            return;
        }
        if (currentReader != null) message += " at line " + currentReader.getLineNumber();
        if (warningCount == 0 && currentReader != null) message += '\n' + currentReader.toString();
        log.warn(message);
        warningCount++;
    }

    public void setParentLocationId(String parentLocationId) {
        this.parentLocationId = parentLocationId;
    }

    /**
     * Set this before parsing forecast times so that warnings can report the reader's current
     * line; null turns that off.
     */
    public void setCurrentReader(LineNumberReader currentReader) {
        this.currentReader = currentReader;
    }

    /**
     * Positions at or past an array's length hash as null. This lets arrays of different lengths
     * produce the same hash when they differ only in trailing nulls, matching the equals helper
     * below.
     */
    private static int hashCode(Object objects[], int size) {
        int h = 0;
        for (int i = 0; i < size; i++) {
            Object o = i < objects.length ? objects[i] : null;
            h = 31 * h + (o == null ? 0 : o.hashCode());
        }
        return h;
    }

    /**
     * Compares position by position up to size with ObjectUtils.equals, treating positions past
     * either array's end as null.
     */
    private static boolean equals(Object[] objects1, Object[] objects2, int size) {
        for (int i = 0; i < size; i++) {
            Object o1 = i < objects1.length ? objects1[i] : null;
            Object o2 = i < objects2.length ? objects2[i] : null;
            if (!ObjectUtils.equals(o1, o2)) return false;
        }
        return true;
    }

    @Override
    public Properties getAttributes() {
        return attributes;
    }

    /**
     * Stores the given properties without resetting the hash cache; attributes take no part in
     * equals or hashCode.
     */
    public void setAttributes(Properties attributes) {
        this.attributes = attributes;
    }
}
