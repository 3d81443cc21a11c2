/*
 * Wraps another content handler and forwards every call to it, changing only times. setTime adds
 * the delay to each time except Long.MIN_VALUE and Long.MAX_VALUE, and setEstimatedPeriod moves
 * both ends of a period except Period.ANY_TIME and Period.NEVER. Everything else, from header
 * selection through values and flags to applyCurrentFields, passes on unchanged. The inherited
 * setTime overloads that parse text and putValue call the methods of this object, so parsed times
 * are shifted too, and stored values reach the wrapped handler.
 */
package nl.ixvodex.util.timeseries;

import java.util.TimeZone;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;

/**
 * Hands everything on to another content handler, with every time a parser sets moved by the
 * delay (negative: earlier), e.g. to undo a time shift of an external model.
 */
public class TimeSeriesContentHandlerDelay implements TimeSeriesContentHandler {
    /**
     * The handler that receives every call; the constructor rejects null, so it is never null.
     */
    private final TimeSeriesContentHandler contentHandler;
    /**
     * Milliseconds added to each time, e.g. 3600000 moves 12:00 to 13:00 and -3600000 moves it to
     * 11:00.
     */
    private final long delay;

    public TimeSeriesContentHandlerDelay(TimeSeriesContentHandler contentHandler, long delay) {
        if (contentHandler == null) throw new IllegalArgumentException("contentHandler == null");
        this.contentHandler = contentHandler;
        this.delay = delay;
    }

    /**
     * With delay -500, a time of 1000 reaches the wrapped handler as 500.
     */
    @Override
    public void setTime(long time) {
        // Long.MIN_VALUE and Long.MAX_VALUE mark a missing time and stay as they are
        if (time == Long.MIN_VALUE || time == Long.MAX_VALUE) {
            contentHandler.setTime(time);
            return;
        }
        contentHandler.setTime(time + delay);
    }

    @Override
    public void setEstimatedPeriod(Period period) {
        // The two special periods are compared by identity and stay as they are; any other period
        // becomes a new Period with both ends moved, so its length stays the same, e.g.
        // 0..86400000 with delay 3600000 becomes 3600000..90000000.
        if (period == Period.ANY_TIME || period == Period.NEVER) {
            contentHandler.setEstimatedPeriod(period);
            return;
        }
        contentHandler.setEstimatedPeriod(new Period(period.getStartTime() + delay, period.getEndTime() + delay));
    }

    /**
     * The time zone is not shifted; the delay applies to times after a parser has turned them into
     * milliseconds.
     */
    @Override
    public TimeZone getDefaultTimeZone() {
        return contentHandler.getDefaultTimeZone();
    }

    @Override
    public GeoDatum getDefaultGeoDatum() {
        return contentHandler.getDefaultGeoDatum();
    }

    @Override
    public Geometry getOverrulingGeometry() {
        return contentHandler.getOverrulingGeometry();
    }

    @Override
    public void addMissingValue(float missingValue) {
        contentHandler.addMissingValue(missingValue);
    }

    @Override
    public void addMissingValue(String missingValue) {
        contentHandler.addMissingValue(missingValue);
    }

    @Override
    public void addMissingValueRange(float minMissingValue, float maxMissingValue) {
        contentHandler.addMissingValueRange(minMissingValue, maxMissingValue);
    }

    @Override
    public void setNewTimeSeriesHeader(TimeSeriesHeader header) {
        contentHandler.setNewTimeSeriesHeader(header);
    }

    @Override
    public void setTimeSeriesHeader(TimeSeriesHeader header) {
        contentHandler.setTimeSeriesHeader(header);
    }

    @Override
    public void createTimeSeriesHeaderAlias(int index, TimeSeriesHeader header) {
        contentHandler.createTimeSeriesHeaderAlias(index, header);
    }

    @Override
    public void setTimeSeriesHeader(int index) {
        contentHandler.setTimeSeriesHeader(index);
    }

    @Override
    public boolean isCurrentTimeSeriesHeaderForAllTimesRejected() {
        return contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected();
    }

    /**
     * The wrapped handler answers for its current time, which is the shifted time set by setTime.
     */
    @Override
    public boolean isCurrentTimeSeriesHeaderForCurrentTimeRejected() {
        return contentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected();
    }

    @Override
    public void setValue(float value) {
        contentHandler.setValue(value);
    }

    @Override
    public void setValue(char decimalSeparator, String value) {
        contentHandler.setValue(decimalSeparator, value);
    }

    @Override
    public void setFlag(int flag) {
        contentHandler.setFlag(flag);
    }

    @Override
    public void setFlag(Flag flag) {
        contentHandler.setFlag(flag);
    }

    @Override
    public void setOutOfDetectionRangeFlag(OutOfDetectionRangeFlag flag) {
        contentHandler.setOutOfDetectionRangeFlag(flag);
    }

    @Override
    public void setComment(String comment) {
        contentHandler.setComment(comment);
    }

    @Override
    public void setSampleId(String sampleId) {
        contentHandler.setSampleId(sampleId);
    }

    @Override
    public void setValueSource(ValueSource valueSource) {
        contentHandler.setValueSource(valueSource);
    }

    @Override
    public void setGeometry(Geometry geometry) {
        contentHandler.setGeometry(geometry);
    }

    @Override
    public void setValueResolution(float valueResolution) {
        contentHandler.setValueResolution(valueResolution);
    }

    @Override
    public void setCoverageValues(float[] values) {
        contentHandler.setCoverageValues(values);
    }

    @Override
    public void setCoverageValues(double[] values) {
        contentHandler.setCoverageValues(values);
    }

    @Override
    public void setValues(float[] values) {
        contentHandler.setValues(values);
    }

    @Override
    public void setDomainAxesValues(float[]... domainAxesValues) {
        contentHandler.setDomainAxesValues(domainAxesValues);
    }

    /**
     * The wrapped handler stores the current value at the shifted time passed on by setTime.
     */
    @Override
    public void applyCurrentFields() {
        contentHandler.applyCurrentFields();
    }
}
