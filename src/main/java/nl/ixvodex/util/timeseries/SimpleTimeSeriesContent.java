package nl.ixvodex.util.timeseries;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.TimeZone;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.scalars.ScalarMap;

/**
 * Time series content over time series arrays. The content times are all times of all arrays, so
 * serializers that write the series side by side see one time axis; a series has a value at a
 * content time when its array holds that time (and, with omitMissingValues, the value is not
 * missing).
 */
public class SimpleTimeSeriesContent implements TimeSeriesContent {
    private final TimeSeriesArrays<?> timeSeriesArrays;
    private final long[] contentTimes;

    private TimeZone defaultTimeZone = DateUtils.GMT;
    private String defaultMissingValue = "NaN";
    private float missingValue = Float.NaN;
    private boolean omitMissingValues = false;
    private boolean requireEnsembleMemberIndices = false;

    private TimeSeriesArray<?> array = null;
    private int contentTimeIndex = -1;
    /**
     * Index in the current array of the current content time, -1 when it does not hold it.
     */
    private int index = -1;

    public SimpleTimeSeriesContent(TimeSeriesArrays<?> timeSeriesArrays) {
        if (timeSeriesArrays == null) throw new IllegalArgumentException("timeSeriesArrays == null");
        this.timeSeriesArrays = timeSeriesArrays;
        this.contentTimes = timeSeriesArrays.toAllTimesArray();
    }

    @Override
    public TimeZone getDefaultTimeZone() {
        return defaultTimeZone;
    }

    public void setDefaultTimeZone(TimeZone defaultTimeZone) {
        if (defaultTimeZone == null) throw new IllegalArgumentException("defaultTimeZone == null");
        this.defaultTimeZone = defaultTimeZone;
    }

    @Override
    public String getDefaultMissingValue(char decimalSeparator) {
        return defaultMissingValue.replace('.', decimalSeparator);
    }

    /**
     * The text written for missing values, e.g. "-999.0"; missing values read as its number, or
     * NaN when it is no number.
     */
    public void setDefaultMissingValue(String defaultMissingValue) {
        if (defaultMissingValue == null) throw new IllegalArgumentException("defaultMissingValue == null");
        this.defaultMissingValue = defaultMissingValue;
        try {
            missingValue = Float.parseFloat(defaultMissingValue);
        } catch (NumberFormatException e) {
            missingValue = Float.NaN;
        }
    }

    public void setDefaultMissingValue(float defaultMissingValue) {
        setDefaultMissingValue(format(defaultMissingValue));
    }

    @Override
    public float getDefaultMissingValue() {
        return missingValue;
    }

    @Override
    public void setMissingValue(float missingValue) {
        this.missingValue = missingValue;
    }

    /**
     * When set, missing values are left out: a series has no value at a time where it is missing.
     */
    public void setOmitMissingValues(boolean omitMissingValues) {
        this.omitMissingValues = omitMissingValues;
    }

    @Override
    public void setRequireEnsembleMemberIndices(boolean requireEnsembleMemberIndices) {
        this.requireEnsembleMemberIndices = requireEnsembleMemberIndices;
    }

    @Override
    public int getTimeSeriesCount() {
        return timeSeriesArrays.size();
    }

    @Override
    public void setTimeSeriesIndex(int index) {
        TimeSeriesArray<?> array = timeSeriesArrays.get(index);
        TimeSeriesHeader header = array.getHeader();
        if (requireEnsembleMemberIndices && header.getEnsembleMemberId() != null && header.getEnsembleMemberIndex() == -1)
            throw new IllegalStateException("Ensemble member id " + header.getEnsembleMemberId() + " is not an index: " + header);
        this.array = array;
        this.index = contentTimeIndex == -1 ? -1 : array.indexOfTime(contentTimes[contentTimeIndex]);
    }

    private TimeSeriesArray<?> getArray() {
        if (array == null) throw new IllegalStateException("First call setTimeSeriesIndex");
        return array;
    }

    @Override
    public TimeSeriesHeader getTimeSeriesHeader() {
        return getArray().getHeader();
    }

    @Override
    public boolean isTimeSeriesEmpty() {
        TimeSeriesArray<?> array = getArray();
        return array.isEmpty() || omitMissingValues && array.isCompletelyMissing();
    }

    @Override
    public Period getTimeSeriesPeriod() {
        return getArray().getPeriod();
    }

    /**
     * Arrays belong to no product.
     */
    @Override
    public Product getProduct() {
        return Product.NONE;
    }

    /**
     * Arrays carry no statistics.
     */
    @Override
    public boolean hasStatistics() {
        return false;
    }

    @Override
    public Statistics getStatistics() {
        return null;
    }

    @Override
    public int getContentTimeCount() {
        return contentTimes.length;
    }

    @Override
    public void setContentTimeIndex(int contentTimeIndex) {
        if (contentTimeIndex < 0 || contentTimeIndex >= contentTimes.length)
            throw new IndexOutOfBoundsException("contentTimeIndex " + contentTimeIndex + ", count " + contentTimes.length);
        this.contentTimeIndex = contentTimeIndex;
        // Before a series is chosen only the time is set; setTimeSeriesIndex then finds its index.
        this.index = array == null ? -1 : array.indexOfTime(contentTimes[contentTimeIndex]);
    }

    @Override
    public boolean isTimeAvailable() {
        if (index == -1) return false;
        return !omitMissingValues || !array.isMissingValue(index);
    }

    private int getIndex() {
        if (index == -1) throw new IllegalStateException("No value at the current time, check isTimeAvailable");
        return index;
    }

    @Override
    public long getTime() {
        if (contentTimeIndex == -1) throw new IllegalStateException("First call setContentTimeIndex");
        return contentTimes[contentTimeIndex];
    }

    /**
     * The values of arrays stand for their time itself.
     */
    @Override
    public long getRangeStartTime() {
        return getTime();
    }

    @Override
    public long getRangeEndTime() {
        return getTime();
    }

    @Override
    public boolean isValueMissing() {
        return array.isMissingValue(getIndex()) || unreliablesAsMissings && array.isValueUnreliable(index);
    }

    @Override
    public float getValue() {
        if (isValueMissing()) return missingValue;
        return array.getValue(index);
    }

    @Override
    public String getValue(char decimalSeparator) {
        if (isValueMissing()) return getDefaultMissingValue(decimalSeparator);
        return format(array.getValue(index)).replace('.', decimalSeparator);
    }

    /**
     * Arrays keep no value range, so the minimum is the value.
     */
    @Override
    public float getMinValue() {
        return getValue();
    }

    @Override
    public String getMinValue(char decimalSeparator) {
        return getValue(decimalSeparator);
    }

    @Override
    public float getMaxValue() {
        return getValue();
    }

    @Override
    public String getMaxValue(char decimalSeparator) {
        return getValue(decimalSeparator);
    }

    @Override
    public String getDetectionSymbol() {
        switch (array.getOutOfDetectionRangeFlag(getIndex())) {
            case OutOfDetectionRangeFlag.Bytes.BELOW_DETECTION_RANGE:
                return "<";
            case OutOfDetectionRangeFlag.Bytes.ABOVE_DETECTION_RANGE:
                return ">";
            case OutOfDetectionRangeFlag.Bytes.VARYING:
                return "~";
            default:
                return "";
        }
    }

    /**
     * Only scalar map arrays have domain axes; they are those of the value at the current time.
     */
    @Override
    public int getDomainAxisValueCount(int domainAxisIndex) {
        return getScalarMap(domainAxisIndex).getDomainAxisValueCount(domainAxisIndex);
    }

    @Override
    public void readDomainAxisValues(int domainAxisIndex, float[] buffer) {
        getScalarMap(domainAxisIndex).readDomainAxisValues(domainAxisIndex, buffer);
    }

    /**
     * Missing values, also all values of a missing scalar map, are read as the missing value.
     */
    @Override
    public void readValues(float[] buffer) {
        if (array.getType() != TimeSeriesArray.Type.SCALAR_MAP)
            throw new IllegalStateException("No domain axes in " + getTimeSeriesHeader());
        ScalarMap scalarMap = array.getScalarMap(getIndex());
        if (scalarMap == null) {
            Arrays.fill(buffer, missingValue);
            return;
        }
        scalarMap.readValues(buffer);
        if (!Float.isNaN(missingValue)) FloatArrayUtils.replaceNaN(buffer, missingValue);
    }

    private ScalarMap getScalarMap(int domainAxisIndex) {
        ScalarMap scalarMap = array.getType() == TimeSeriesArray.Type.SCALAR_MAP ? array.getScalarMap(getIndex()) : null;
        if (scalarMap == null)
            throw new IllegalStateException("No domain axis " + domainAxisIndex + " in " + getTimeSeriesHeader());
        return scalarMap;
    }

    /**
     * The geometry of a coverage value; for other values the geometry of the series header.
     */
    @Override
    public Geometry getGeometry() {
        if (array.getType() != TimeSeriesArray.Type.COVERAGE) return getTimeSeriesHeader().getGeometry();
        return array.getCoverage(getIndex()).getGeometry();
    }

    @Override
    public void readCoverageValues(float[] buffer) throws IOException {
        array.getCoverage(getIndex()).read(buffer);
        if (!Float.isNaN(missingValue)) FloatArrayUtils.replaceNaN(buffer, missingValue);
    }

    @Override
    public float getValueResolution() {
        return array.getCoverage(getIndex()).getValueResolution();
    }

    @Override
    public byte getFlag() {
        return array.getFlag(getIndex());
    }

    @Override
    public Flag getEnumFlag() {
        return Flag.get(getFlag());
    }

    @Override
    public String getStringFlag() {
        return Integer.toString(getFlag());
    }

    @Override
    public String getFlagName() {
        return Integer.toString(getFlag());
    }

    @Override
    public String getFlagSource() {
        return null;
    }

    @Override
    public int getFlagSourceColumnsCount() {
        return 0;
    }

    @Override
    public String getFlagSourceColumnId(int index) {
        throw new IndexOutOfBoundsException("No flag source columns");
    }

    @Override
    public String getColumnFlagSource(int index) {
        throw new IndexOutOfBoundsException("No flag source columns");
    }

    @Override
    public State getState() {
        return State.NORMAL;
    }

    @Override
    public ValueSource getValueSource() {
        return ValueSource.get(array.getValueSource(getIndex()));
    }

    @Override
    public String getUser() {
        return null;
    }

    @Override
    public String getComment() {
        return array.getComment(getIndex());
    }

    @Override
    public Properties getProperties() {
        return Properties.NONE;
    }

    /**
     * Plain notation with the fewest digits that read back as value, e.g. 0.001 and 1500.0.
     */
    private static String format(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) return Float.toString(value);
        String text = new BigDecimal(Float.toString(value)).toPlainString();
        return text.indexOf('.') == -1 ? text + ".0" : text;
    }

    // (used by MenyanthesTimeSeriesSerializer): unreliable values count as missing in isValueMissing
    private boolean unreliablesAsMissings = false;

    @Override
    public void setUnreliablesAsMissings(boolean unreliablesAsMissings) {
        this.unreliablesAsMissings = unreliablesAsMissings;
    }

    // (used by MenyanthesTimeSeriesSerializer)
    @Override
    public Period getContentPeriod() {
        if (contentTimes.length == 0) return Period.NEVER;
        return new Period(contentTimes[0], contentTimes[contentTimes.length - 1]);
    }

    // S5b (IbeverTimeSeriesSerializer)
    @Override
    public OutOfDetectionRangeFlag getOutOfDetectionRangeFlag() {
        return OutOfDetectionRangeFlag.get(array.getOutOfDetectionRangeFlag(getIndex()));
    }
}
