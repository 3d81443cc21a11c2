package nl.ixvodex.netcdf;

/**
 * A serializer that can write the thresholds of the series.
 */
public interface ThresholdExportConsumer {
    void setExportThresholds(boolean exportThresholds);
}
