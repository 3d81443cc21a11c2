/*
 * Describes the metadata of one time series: where it is measured, which parameter and unit it
 * holds, its domain parameters and qualifiers, its time step, its ensemble membership, its key
 * times, its validation limits, its high-level thresholds and its enumeration values. Indexed
 * accessors go with a matching count method, such as getDomainParameterCount or
 * getHighLevelThresholdCount. NONE is a shared, stateless header that callers can pass instead of
 * null. Threshold describes a single threshold together with the groups it belongs to.
 */
package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.coverage.Geometry;

public interface TimeSeriesHeader {
    Clasz<TimeSeriesHeader> clasz = Clasz.get(TimeSeriesHeader[]::new);

    /**
     * Answers every query with an empty value: null strings, NaN heights, Long.MIN_VALUE times,
     * zero counts, infinite validation limits, and NONE enum constants. Indexed accessors mostly
     * throw, because every count is zero. However, getDomainUnit, getDomainStandardModifier and
     * getDomainVerticalPositiveDirection return null or NONE for any index instead.
     */
    TimeSeriesHeader NONE = new TimeSeriesHeader() {
        public String getLocationId() {
            return null;
        }

        public String getModuleInstanceId() {
            return null;
        }

        // Matches only a null id, in line with getLocationId returning null:
        // NONE.locationIdEquals(null) is true, and any non-null id gives false.
        public boolean locationIdEquals(final String locationId) {
            return locationId == null;
        }

        public String getLocationName() {
            return null;
        }

        public String getLocationDescription() {
            return null;
        }

        public Geometry getGeometry() {
            return null;
        }

        // NaN marks a missing height; test for it with Double.isNaN, because NaN == NaN is false.
        public double getHeight() {
            return Double.NaN;
        }

        @Override
        public double getLayerSigmaCoordinate() {
            return Double.NaN;
        }

        public String getParameterId() {
            return null;
        }

        public String getParameterName() {
            return null;
        }

        public String getParameterDescription() {
            return null;
        }

        public boolean parameterIdEquals(final String parameterId) {
            return parameterId == null;
        }

        public int getDomainParameterCount() {
            return 0;
        }

        // Every index is out of range here because getDomainParameterCount returns 0, so this
        // always throws.
        public String getDomainParameterId(final int index) {
            throw new UnsupportedOperationException();
        }

        public String getDomainParameterName(final int index) {
            throw new UnsupportedOperationException();
        }

        public int getQualifierCount() {
            return 0;
        }

        public String getQualifierId(final int index) {
            throw new UnsupportedOperationException();
        }

        public ParameterType getParameterType() {
            return ParameterType.INSTANTANEOUS;
        }

        public StandardName getStandardName() {
            return StandardName.NONE;
        }

        public StandardName getDomainStandardName(final int index) {
            throw new UnsupportedOperationException();
        }

        public StandardNameModifier getStandardNameModifier() {
            return StandardNameModifier.NONE;
        }

        // Unlike getDomainParameterId or getDomainStandardName, this returns NONE for any index
        // instead of throwing.
        public StandardNameModifier getDomainStandardModifier(final int index) {
            return StandardNameModifier.NONE;
        }

        public VerticalPositiveDirection getDomainVerticalPositiveDirection(final int index) {
            return VerticalPositiveDirection.NONE;
        }

        public CellMethod getCellMethod() {
            return CellMethod.NONE;
        }

        public String getUnit() {
            return null;
        }

        public String getDomainUnit(final int index) {
            return null;
        }

        public String getChainageUnit() {
            return null;
        }

        public String getRatingCurveStageUnit() {
            return null;
        }

        public String getRatingCurveDischargeUnit() {
            return null;
        }

        // A header without data reports the irregular step singleton rather than null, so callers
        // can call methods on the result without a null check.
        public TimeStep getTimeStep() {
            return IrregularTimeStep.INSTANCE;
        }

        public RelativePeriod getAggregationPeriod() {
            return null;
        }

        public String getEnsembleId() {
            return null;
        }

        public String getEnsembleMemberId() {
            return null;
        }

        // -1 stands for "no ensemble member" and goes with the null ensemble ids above.
        public int getEnsembleMemberIndex() {
            return -1;
        }

        public Properties getAttributes() {
            return Properties.NONE;
        }

        // Long.MIN_VALUE marks an absent time; the same convention holds for the creation and
        // approval times below.
        public long getForecastTime() {
            return Long.MIN_VALUE;
        }

        public long getForecastCreationTime() {
            return Long.MIN_VALUE;
        }

        public long getCreationTime() {
            return Long.MIN_VALUE;
        }

        @Override
        public long getApprovedTime() {
            return Long.MIN_VALUE;
        }

        // Infinite limits accept every finite value, for example -1e30 >= NEGATIVE_INFINITY and
        // 1e30 <= POSITIVE_INFINITY, so nothing is rejected against NONE at any time.
        public float getValidationHardMin(final long time) {
            return Float.NEGATIVE_INFINITY;
        }

        public float getValidationHardMax(final long time) {
            return Float.POSITIVE_INFINITY;
        }

        public float getValidationSoftMin(final long time) {
            return Float.NEGATIVE_INFINITY;
        }

        public float getValidationSoftMax(final long time) {
            return Float.POSITIVE_INFINITY;
        }

        public int getHighLevelThresholdCount() {
            return 0;
        }

        public Threshold getHighLevelThreshold(final int index) {
            throw new UnsupportedOperationException();
        }

        // Returns the same instance, so NONE stays a single object and identity checks such as
        // header == NONE still hold on a clone.
        public TimeSeriesHeader clone() {
            return this;
        }

        public String getParentLocationId() {
            return null;
        }

        @Override
        public int getEnumerationSize() {
            return 0;
        }

        @Override
        public int getEnumerationValue(final int index) {
            // The enumeration size is 0, so no index is valid here, and the call always throws
            // with this message.
            throw new UnsupportedOperationException("Only available for DefaultTimeSeriesHeader and FewsTimeSeriesHeader");
        }

        @Override
        public String getEnumerationMeaning(final int index) {
            throw new UnsupportedOperationException("Only available for DefaultTimeSeriesHeader and FewsTimeSeriesHeader");
        }

        // Gives a readable marker in logs and debug output in place of the object's default
        // identity string.
        public String toString() {
            return "NO_HEADER";
        }
    };

    String getLocationId();

    String getModuleInstanceId();

    boolean locationIdEquals(String locationId);

    String getLocationName();

    String getLocationDescription();

    Geometry getGeometry();

    double getHeight();

    double getLayerSigmaCoordinate();

    String getParameterId();

    String getParameterName();

    String getParameterDescription();

    boolean parameterIdEquals(String parameterId);

    int getDomainParameterCount();

    String getDomainParameterId(int index);

    String getDomainParameterName(int index);

    int getQualifierCount();

    String getQualifierId(int index);

    ParameterType getParameterType();

    // (used by chart colours): the extension a user added to the label of the series, null when none
    default String getCustomLabelExtension() {
        return null;
    }

    String getUnit();

    String getDomainUnit(int index);

    StandardName getStandardName();

    StandardName getDomainStandardName(int index);

    StandardNameModifier getStandardNameModifier();

    StandardNameModifier getDomainStandardModifier(int index);

    VerticalPositiveDirection getDomainVerticalPositiveDirection(int index);

    CellMethod getCellMethod();

    String getChainageUnit();

    String getRatingCurveStageUnit();

    String getRatingCurveDischargeUnit();

    TimeStep getTimeStep();

    RelativePeriod getAggregationPeriod();

    String getEnsembleId();

    String getEnsembleMemberId();

    int getEnsembleMemberIndex();

    Properties getAttributes();

    long getForecastTime();

    long getForecastCreationTime();

    long getCreationTime();

    long getApprovedTime();

    float getValidationHardMin(long time);

    float getValidationHardMax(long time);

    float getValidationSoftMin(long time);

    float getValidationSoftMax(long time);

    int getHighLevelThresholdCount();

    Threshold getHighLevelThreshold(int index);

    /**
     * Redeclared as public with the interface type as the return type, so callers need no cast and
     * do not have to handle CloneNotSupportedException.
     */
    TimeSeriesHeader clone();

    String getParentLocationId();

    /**
     * Goes with getEnumerationValue and getEnumerationMeaning, which take an index counted by this
     * size; NONE reports 0 and throws from both.
     */
    int getEnumerationSize();

    int getEnumerationValue(int index);

    String getEnumerationMeaning(int index);

    /**
     * A single threshold with an id, a name, a float value and free-text fields, plus the groups
     * it belongs to; those groups are read by index and counted by getGroupCount.
     */
    interface Threshold {
        Clasz<Threshold> clasz = Clasz.get(Threshold[]::new);

        String getId();

        String getName();

        float getValue();

        String getLabel();

        String getComment();

        String getDescription();

        int getGroupCount();

        String getGroupId(int index);

        String getGroupName(int index);
    }
}
