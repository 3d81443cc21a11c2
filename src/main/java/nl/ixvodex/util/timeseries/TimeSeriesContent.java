package nl.ixvodex.util.timeseries;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.ratingcurve.RatingCurve;

/**
 * Time series handed to a serializer as a cursor: select a series with setTimeSeriesIndex, then a
 * time with setContentTimeIndex, and read the value and its attributes at that time. The content
 * times run over the times of all series, so a series need not have a value at every content
 * time (isTimeAvailable).
 */
public interface TimeSeriesContent {

    TimeZone getDefaultTimeZone();

    /**
     * The text written for a missing value, with the given decimal separator.
     */
    String getDefaultMissingValue(char decimalSeparator);

    /**
     * The number written for a missing value.
     */
    float getDefaultMissingValue();

    /**
     * The value that missing values get from now on; NaN keeps them NaN.
     */
    void setMissingValue(float missingValue);

    /**
     * When set, series must carry ensemble member indices instead of ids.
     */
    void setRequireEnsembleMemberIndices(boolean requireEnsembleMemberIndices);

    int getTimeSeriesCount();

    void setTimeSeriesIndex(int index);

    TimeSeriesHeader getTimeSeriesHeader();

    boolean isTimeSeriesEmpty();

    /**
     * From the first to the last time of the current series; Period.NEVER when it has none.
     */
    Period getTimeSeriesPeriod();

    Product getProduct();

    boolean hasStatistics();

    Statistics getStatistics();

    int getContentTimeCount();

    void setContentTimeIndex(int index);

    /**
     * True when the current series has a value at the current content time.
     */
    boolean isTimeAvailable();

    long getTime();

    /**
     * The current content time formatted with the pattern in the time zone.
     */
    default String getTime(TimeZone timeZone, String dateTimePattern) {
        SimpleDateFormat format = new SimpleDateFormat(dateTimePattern, Locale.US);
        format.setTimeZone(timeZone);
        return format.format(new Date(getTime()));
    }

    /**
     * The start of the period the current value stands for; the time itself when it stands for
     * an instant.
     */
    long getRangeStartTime();

    long getRangeEndTime();

    boolean isValueMissing();

    /**
     * The current value; a missing value gives the missing value.
     */
    float getValue();

    String getValue(char decimalSeparator);

    float getMinValue();

    String getMinValue(char decimalSeparator);

    float getMaxValue();

    String getMaxValue(char decimalSeparator);

    /**
     * "<" below, ">" above the detection range, "~" varying, "" inside it.
     */
    String getDetectionSymbol();

    int getDomainAxisValueCount(int domainAxisIndex);

    void readDomainAxisValues(int domainAxisIndex, float[] buffer);

    /**
     * The rating curve of the current time; null when the series holds no rating curves.
     */
    default RatingCurve getRatingCurve() {
        return null;
    }

    /**
     * Reads the values of the current multi dimensional value into buffer.
     */
    void readValues(float[] buffer);

    /**
     * The geometry of the current coverage value.
     */
    Geometry getGeometry();

    /**
     * Reads the current coverage value into buffer, one value per cell; missing cells get the
     * missing value.
     */
    void readCoverageValues(float[] buffer) throws IOException;

    /**
     * The step between the values of the current coverage that is still told apart.
     */
    float getValueResolution();

    byte getFlag();

    Flag getEnumFlag();

    String getStringFlag();

    String getFlagName();

    String getFlagSource();

    int getFlagSourceColumnsCount();

    String getFlagSourceColumnId(int index);

    String getColumnFlagSource(int index);

    State getState();

    ValueSource getValueSource();

    String getUser();

    String getComment();

    Properties getProperties();

    // (used by MenyanthesTimeSeriesSerializer): values flagged unreliable count as missing
    void setUnreliablesAsMissings(boolean unreliablesAsMissings);

    // (used by MenyanthesTimeSeriesSerializer): from the first to the last content time, NEVER when
    // there are none
    Period getContentPeriod();

    /**
     * S5b (IbeverTimeSeriesSerializer): whether the current value lies inside the detection range.
     */
    OutOfDetectionRangeFlag getOutOfDetectionRangeFlag();
}
