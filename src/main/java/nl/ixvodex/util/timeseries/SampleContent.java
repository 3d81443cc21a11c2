package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.Properties;

/**
 * One sample handed to a serializer: the values that several time series (one per parameter)
 * have at the sample time, with their attributes by series index.
 */
public interface SampleContent {

    String getSampleId();

    long getTime();

    int getTimeSeriesCount();

    TimeSeriesHeader getTimeSeriesHeader(int index);

    float getValue(int index);

    String getDetectionSymbol(int index);

    String getStringFlag(int index);

    String getFlagSource(int index);

    int getFlagSourceColumnsCount(int index);

    String getFlagSourceColumnId(int index, int columnIndex);

    String getColumnFlagSource(int index, int columnIndex);

    State getState(int index);

    String getComment(int index);

    String getUser(int index);

    // the attributes the PI samples serializer writes as well (the value text null when missing)
    String getTime(java.util.TimeZone timeZone, String format);
    String getValue(int index, char decimalSeparator);
    ValueSource getValueSource(int timeSeriesIndex);
    int getFlag(int timeSeriesIndex);
    String getFlagName(int index);
    int getFlagSourceColumnIndex(int index, String flagSourceColumn);
    Flag getEnumFlag(int timeSeriesIndex);
    OutOfDetectionRangeFlag getOutOfDetectionRangeFlag(int timeSeriesIndex);
    Properties getProperties(int oIndex);
    Properties getSampleProperties();
    boolean isEmptyTimeSeries(int index);
}
