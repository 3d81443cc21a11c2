/*
 * Exposes the statistics of one time series as Statistics, reading each value from a
 * TimeSeriesInfo. Each has* method reports whether the matching getter holds a real value or a
 * sentinel. The min and max values can also be returned as text. For that text, missing or NaN
 * values become the configured missing-value text, and other values are passed through the
 * optional unit conversion and then formatted.
 */
package nl.ixvodex.fews.system.data.timeseries;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.Statistics;

final class TimeSeriesStatistic implements Statistics {
    private final TimeSeriesInfo info;
    private final int minNumberOfDecimals;
    private final int maxNumberOfDecimals;
    private final String missingValueText;
    private final float missingValue;
    private final boolean missingValueContainsDecimalSeparator;
    /**
     * Scratch buffer reused by every TextUtils.format call, so concurrent formatting on one
     * instance would share it.
     */
    private final char[] charBuffer = new char[40];
    @Nullable private final UnitConversion unitConversion;

    TimeSeriesStatistic(
        final TimeSeriesInfo info,
        final int minNumberOfDecimals,
        final int maxNumberOfDecimals,
        final String missingValueText,
        final float missingValue,
        @Nullable final UnitConversion unitConversion) {
        this.info = info;
        this.missingValueText = missingValueText;
        this.missingValue = missingValue;
        this.minNumberOfDecimals = minNumberOfDecimals;
        this.maxNumberOfDecimals = maxNumberOfDecimals;
        // Computed once so getValue only rewrites the missing-value text when it actually has a
        // '.' to replace.
        this.missingValueContainsDecimalSeparator = missingValueText.indexOf('.') != -1;
        this.unitConversion = unitConversion;
    }

    public boolean hasFirstValueTime() {
        // The long time is widened to float to be compared with this float constant, so any time
        // that rounds to it counts as absent.
        return info.getFirstValueTime() != -9.223372E18F;
    }

    public long getFirstValueTime() {
        return info.getFirstValueTime();
    }

    public boolean hasLastValueTime() {
        return info.getLastValueTime() != -9.223372E18F;
    }

    public long getLastValueTime() {
        return info.getLastValueTime();
    }

    public boolean hasMaxValue() {
        return !Float.isNaN(info.getMaxValue());
    }

    public float getMaxValue() {
        return info.getMaxValue();
    }

    public boolean hasMinValue() {
        return !Float.isNaN(info.getMinValue());
    }

    public float getMinValue() {
        return info.getMinValue();
    }

    public boolean hasValueCount() {
        return info.getValueCount() != -1;
    }

    public long getValueCount() {
        return info.getValueCount();
    }

    public boolean hasMaxWarningLevelName() {
        return !info.getMaxWarningLevel().isNone();
    }

    public String getMaxWarningLevelName() {
        return info.getMaxWarningLevel().getName();
    }

    public String getMaxValue(final char decimalSeparator) {
        return getValue(getMaxValue(), decimalSeparator);
    }

    public String getMinValue(final char decimalSeparator) {
        return getValue(getMinValue(), decimalSeparator);
    }

    private String getValue(final float value, final char decimalSeparator) {
        // Missing values are reported as text and never converted. For example, with missing text
        // "-999.0" and separator ',', a NaN value returns "-999,0".
        if(Float.isNaN(value) || value == missingValue) {
            return missingValueContainsDecimalSeparator && decimalSeparator != '.' ?
                missingValueText.replace('.', decimalSeparator) :
                missingValueText;
        }

        float v = value;
        // Only real values pass through the unit conversion, and the conversion happens before
        // rounding, so the decimal limits apply to the converted value.
        if(unitConversion != null) v = unitConversion.convert(v);

        // Above 8 decimals the full Float.toString form is used with its '.' swapped. For example,
        // 1.5f with ',' gives "1,5".
        if(maxNumberOfDecimals > 8) return Float.toString(v).replace('.', decimalSeparator);

        return TextUtils.format(v, decimalSeparator, minNumberOfDecimals, maxNumberOfDecimals, charBuffer);
    }
}
