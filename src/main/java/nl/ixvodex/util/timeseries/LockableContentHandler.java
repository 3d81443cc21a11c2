package nl.ixvodex.util.timeseries;

import java.util.TimeZone;

import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;

/**
 * Hands everything on to another content handler, but while the header is locked every header a
 * parser sets is replaced by the locked header, so a parser reading part of a file (e.g. one grid
 * of a map stack) cannot change the series it goes to.
 */
public class LockableContentHandler implements TimeSeriesContentHandler {
    private final TimeSeriesContentHandler contentHandler;
    private TimeSeriesHeader lockedHeader = null;
    private boolean headerLocked = false;

    public LockableContentHandler(TimeSeriesContentHandler contentHandler) {
        if (contentHandler == null) throw new IllegalArgumentException("contentHandler == null");
        this.contentHandler = contentHandler;
    }

    public void setLockedHeader(TimeSeriesHeader lockedHeader) {
        this.lockedHeader = lockedHeader;
    }

    /**
     * (used by HymosTransferDbTimeSeriesParser): locked without a locked header, the headers a parser
     * sets are dropped, so the handler keeps the header it has.
     */
    public void setHeaderLocked(boolean headerLocked) {
        this.headerLocked = headerLocked;
    }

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
        if (headerLocked && lockedHeader == null) return;
        contentHandler.setNewTimeSeriesHeader(lock(header));
    }

    @Override
    public void setTimeSeriesHeader(TimeSeriesHeader header) {
        if (headerLocked && lockedHeader == null) return;
        contentHandler.setTimeSeriesHeader(lock(header));
    }

    @Override
    public void createTimeSeriesHeaderAlias(int index, TimeSeriesHeader header) {
        if (headerLocked && lockedHeader == null) return;
        contentHandler.createTimeSeriesHeaderAlias(index, lock(header));
    }

    @Override
    public void setTimeSeriesHeader(int index) {
        if (headerLocked && lockedHeader == null) return;
        contentHandler.setTimeSeriesHeader(index);
    }

    @Override
    public boolean isCurrentTimeSeriesHeaderForAllTimesRejected() {
        return contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected();
    }

    @Override
    public boolean isCurrentTimeSeriesHeaderForCurrentTimeRejected() {
        return contentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected();
    }

    @Override
    public void setTime(long time) {
        if (timeLocked) return;
        contentHandler.setTime(time);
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
    public void setOutOfDetectionRangeFlag(OutOfDetectionRangeFlag flag) {
        contentHandler.setOutOfDetectionRangeFlag(flag);
    }

    @Override
    public void setComment(String comment) {
        contentHandler.setComment(comment);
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

    @Override
    public void applyCurrentFields() {
        contentHandler.applyCurrentFields();
    }

    // (used by HymosTransferDbTimeSeriesParser): while locked, the times a parser sets are dropped, so
    // the handler keeps the time it has
    private boolean timeLocked = false;

    public void setTimeLocked(boolean timeLocked) {
        this.timeLocked = timeLocked;
    }

    // (used by TimeSeriesImport, forecast time from the file name): while the forecast time is locked,
    // every header a parser sets gets the forecast time of the locked header
    private boolean forecastTimeLocked = false;

    public void setForecastTimeLocked(boolean forecastTimeLocked) {
        this.forecastTimeLocked = forecastTimeLocked;
    }

    // (used by TimeSeriesImport): ends every lock before the next file
    public void unlock() {
        timeLocked = false;
        headerLocked = false;
        forecastTimeLocked = false;
        lockedHeader = null;
    }

    private TimeSeriesHeader lock(TimeSeriesHeader header) {
        if (headerLocked) return lockedHeader;
        if (!forecastTimeLocked || lockedHeader == null) return header;
        DefaultTimeSeriesHeader res = new DefaultTimeSeriesHeader(header);
        res.setForecastTime(lockedHeader.getForecastTime());
        return res;
    }

    // S5b (TmsiTimeSeriesParser)
    @Override
    public void setEstimatedPeriod(nl.ixvodex.util.Period period) {
        contentHandler.setEstimatedPeriod(period);
    }
}
