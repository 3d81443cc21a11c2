package nl.ixvodex.util.timeseries;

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
}
