package nl.ixvodex.util.timeseries;

import java.text.ParseException;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;

/**
 * Receives parsed time series. A parser sets the header of the series that follows, then per
 * value the time, the value and its attributes, and calls applyCurrentFields to store them. The
 * attributes other than time and value stay in force for later values until set again.
 */
public interface TimeSeriesContentHandler {

    /**
     * The time zone of times that carry no zone of their own.
     */
    TimeZone getDefaultTimeZone();

    GeoDatum getDefaultGeoDatum();

    /**
     * A geometry that replaces the geometry a parser finds in its file, or null.
     */
    Geometry getOverrulingGeometry();

    /**
     * Values equal to missingValue are stored as missing.
     */
    void addMissingValue(float missingValue);

    /**
     * Value texts equal to missingValue, e.g. "-999.99" or "", are stored as missing.
     */
    void addMissingValue(String missingValue);

    void addMissingValueRange(float minMissingValue, float maxMissingValue);

    /**
     * The header of the values that follow, a header object that the parser will not change.
     */
    void setNewTimeSeriesHeader(TimeSeriesHeader header);

    void setTimeSeriesHeader(TimeSeriesHeader header);

    /**
     * Gives header the index, to be selected later with setTimeSeriesHeader(int).
     */
    void createTimeSeriesHeaderAlias(int index, TimeSeriesHeader header);

    void setTimeSeriesHeader(int index);

    /**
     * True when no value of the current series is wanted, so the parser can skip it.
     */
    boolean isCurrentTimeSeriesHeaderForAllTimesRejected();

    /**
     * True when the value of the current series at the current time is not wanted.
     */
    boolean isCurrentTimeSeriesHeaderForCurrentTimeRejected();

    void setTime(long time);

    void setValue(float value);

    /**
     * A value as text with the given decimal separator; a missing value text gives a missing
     * value.
     */
    void setValue(char decimalSeparator, String value);

    void setFlag(int flag);

    void setOutOfDetectionRangeFlag(OutOfDetectionRangeFlag flag);

    void setComment(String comment);

    void setGeometry(Geometry geometry);

    void setValueResolution(float valueResolution);

    /**
     * The values of a grid or other coverage on the current geometry.
     */
    void setCoverageValues(float[] values);

    void setCoverageValues(double[] values);

    /**
     * The values of a scalar map, one for every combination of the domain axes values, the last
     * axis varying fastest.
     */
    void setValues(float[] values);

    /**
     * The values of each domain axis of the scalar map values that follow; they stay in force
     * until set again.
     */
    void setDomainAxesValues(float[]... domainAxesValues);

    /**
     * Stores the current value with its attributes at the current time in the current series.
     */
    void applyCurrentFields();

    /**
     * (used by Mm3pCsvTimeSeriesParser, NRWWiskiParser): the time of dateTime read with the pattern in
     * the time zone (US locale, not lenient); IllegalArgumentException when it does not match.
     */
    default void setTime(TimeZone timeZone, String pattern, String dateTime) {
        try {
            setTime(FastDateFormat.getInstance(pattern, timeZone, Locale.US, null).parseToMillis(dateTime));
        } catch (ParseException e) {
            throw new IllegalArgumentException("Date time " + dateTime + " violates pattern " + pattern, e);
        }
    }

    /**
     * (used by LmwTimeSeriesServerParser): a flag given as text, the number of the flag.
     */
    default void setFlag(String flag) {
        setFlag(TextUtils.parseInt(flag));
    }

    /**
     * S5b (EvnTimeSeriesParser, MswTimeSeriesParser, KnmiCsvTimeSeriesParser): the time of a date
     * and a time text, each read with its own pattern in the time zone (US locale);
     * IllegalArgumentException when they do not match.
     */
    default void setTime(TimeZone timeZone, String datePattern, String date, String timePattern, String time) {
        try {
            setTime(FastDateFormat.getInstance(datePattern, timePattern, timeZone, Locale.US, null).parseToMillis(date, time));
        } catch (ParseException e) {
            throw new IllegalArgumentException("Date time " + date + ' ' + time + " violates pattern " + datePattern + ' ' + timePattern, e);
        }
    }

    /**
     * S5b (TmsiTimeSeriesParser): the period the parser expects its values in, known before they
     * are read; only a hint, a handler that has no use for it ignores it.
     */
    default void setEstimatedPeriod(nl.ixvodex.util.Period period) {
    }

    /**
     * (used by FewsDatabaseTimeSeriesParser): the flag as a Flag constant.
     */
    default void setFlag(Flag flag) {
        setFlag(flag.toByte());
    }

    /**
     * (used by FewsDatabaseTimeSeriesParser): where the flag of the following values comes from; a
     * handler that keeps no flag sources ignores it.
     */
    default void setFlagSource(FlagSource flagSource) {
    }

    /**
     * (used by WQCSVTimeSeriesParser): the id of the sample the following values were measured in; a
     * handler that keeps no sample ids ignores it.
     */
    default void setSampleId(String sampleId) {
    }

    /**
     * where the following values come from; a handler that keeps no value sources ignores it.
     */
    default void setValueSource(ValueSource valueSource) {
    }

    /**
     * (used by the dataImport text parsers written for the column/putValue calls): true when values of
     * the current series are wanted at all.
     */
    default boolean isHeaderWanted() {
        return !isCurrentTimeSeriesHeaderForAllTimesRejected();
    }

    default boolean isTimeWanted() {
        return !isCurrentTimeSeriesHeaderForCurrentTimeRejected();
    }

    /**
     * stores value with the current attributes at the current time in the current series.
     */
    default void putValue(float value) {
        setValue(value);
        applyCurrentFields();
    }

    /**
     * problems a parser reports and goes on; the import log receives them.
     */
    default void error(String message) {
        org.apache.log4j.Logger.getLogger(getClass()).error(message);
    }

    default void error(String message, Throwable t) {
        org.apache.log4j.Logger.getLogger(getClass()).error(message, t);
    }

    default void warn(String message) {
        org.apache.log4j.Logger.getLogger(getClass()).warn(message);
    }

    default void info(String message) {
        org.apache.log4j.Logger.getLogger(getClass()).info(message);
    }

    default void debug(String message) {
        org.apache.log4j.Logger.getLogger(getClass()).debug(message);
    }
}
