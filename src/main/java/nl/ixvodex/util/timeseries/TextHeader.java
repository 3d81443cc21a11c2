/*
 * Implements TimeSeriesHeader for a series known only by a piece of text. Equality and hash depend
 * on that text alone, so two instances with the same text select the same column in
 * SimpleTimeSeriesContentHandler. Most other properties report absence: null ids and units, NaN
 * heights, Long.MIN_VALUE times, -1 or zero counts and NONE enums, and validation limits are
 * infinite. Indexed getters for domain parameters, qualifiers, thresholds and enumerations throw
 * UnsupportedOperationException, since their counts are zero.
 */
package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.coverage.Geometry;

public class TextHeader implements TimeSeriesHeader {
    private final String text;

    public TextHeader(String text) {
        if (text == null)
            throw new IllegalArgumentException("text == null");
        this.text = text;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The hash check is a cheap early exit; equal texts always have equal hashes, so it never
        // rejects a real match.
        if (hashCode() != o.hashCode()) return false;
        final TextHeader that = (TextHeader) o;
        if (!text.equals(that.text)) return false;
        return true;
    }

    public int hashCode() {
        return text.hashCode();
    }

    public String toString() {
        return text;
    }

    // Location

    public String getLocationId() {
        return null;
    }

    public boolean locationIdEquals(final String locationId) {
        // Matches only null, because a text header has no location id; parameterIdEquals works the
        // same way.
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


    // Parameter

    public String getParameterId() {
        return null;
    }

    public String getParameterName() {
        return null;
    }

    public boolean parameterIdEquals(final String parameterId) {
        return parameterId == null;
    }

    public String getParameterQualifier() {
        return null;
    }

    public ParameterType getParameterType() {
        return null;
    }

    public String getUnit() {
        return null;
    }

    public TimeStep getTimeStep() {
        return null;
    }


    // Qualifier

    public String getEnsembleId() {
        return null;
    }

    public int getEnsembleMemberIndex() {
        // -1 stands for no ensemble member.
        return -1;
    }

    public long getForecastTime() {
        return Long.MIN_VALUE;
    }

    public long getCreationTime() {
        return Long.MIN_VALUE;
    }

    public int getVersion() {
        return 0;
    }

    public boolean isStatisticsResult() {
        return false;
    }

    // The other fields: a text header has none of them

    public String getModuleInstanceId() {
        return null;
    }

    public double getHeight() {
        return Double.NaN;
    }

    public double getLayerSigmaCoordinate() {
        return Double.NaN;
    }

    public String getParameterDescription() {
        return null;
    }

    public int getDomainParameterCount() {
        return 0;
    }

    /**
     * getDomainParameterCount is 0, so no index is valid and the indexed domain getters throw.
     */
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

    public StandardName getStandardName() {
        return StandardName.NONE;
    }

    public StandardName getDomainStandardName(final int index) {
        throw new UnsupportedOperationException();
    }

    public StandardNameModifier getStandardNameModifier() {
        return StandardNameModifier.NONE;
    }

    /**
     * Unlike the indexed getters that throw, this one and the next two return NONE or null for any
     * index.
     */
    public StandardNameModifier getDomainStandardModifier(final int index) {
        return StandardNameModifier.NONE;
    }

    public VerticalPositiveDirection getDomainVerticalPositiveDirection(final int index) {
        return VerticalPositiveDirection.NONE;
    }

    public CellMethod getCellMethod() {
        return CellMethod.NONE;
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

    public RelativePeriod getAggregationPeriod() {
        return null;
    }

    public String getEnsembleMemberId() {
        return null;
    }

    public Properties getAttributes() {
        return Properties.NONE;
    }

    public long getForecastCreationTime() {
        return Long.MIN_VALUE;
    }

    public long getApprovedTime() {
        return Long.MIN_VALUE;
    }

    /**
     * Infinite bounds, so no value ever falls outside these validation limits.
     */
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
        // getHighLevelThresholdCount is 0, so there is no threshold to return.
        throw new UnsupportedOperationException();
    }

    /**
     * A text header never changes, so it is its own clone.
     */
    public TimeSeriesHeader clone() {
        return this;
    }

    public String getParentLocationId() {
        return null;
    }

    public int getEnumerationSize() {
        return 0;
    }

    /**
     * getEnumerationSize is 0, so both enumeration getters throw for every index.
     */
    public int getEnumerationValue(final int index) {
        throw new UnsupportedOperationException("Only available for DefaultTimeSeriesHeader and FewsTimeSeriesHeader");
    }

    public String getEnumerationMeaning(final int index) {
        throw new UnsupportedOperationException("Only available for DefaultTimeSeriesHeader and FewsTimeSeriesHeader");
    }
}
