package nl.ixvodex.util.timeseries;

/**
 * Statistics of one time series as a serializer writes them next to its header: each item is
 * written only when the statistics have it.
 */
public interface Statistics {

    boolean hasFirstValueTime();

    long getFirstValueTime();

    boolean hasLastValueTime();

    long getLastValueTime();

    boolean hasMaxValue();

    String getMaxValue(char decimalSeparator);

    boolean hasMinValue();

    String getMinValue(char decimalSeparator);

    boolean hasValueCount();

    long getValueCount();

    boolean hasMaxWarningLevelName();

    String getMaxWarningLevelName();
}
