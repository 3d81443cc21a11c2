package nl.ixvodex.util.timeseries;

/**
 * A parser that reads a table whose columns are described by table metadata; the import hands it
 * each configured table description in turn before parsing.
 */
public interface TimeSeriesTableMetadataConsumer {
    void setTimeSeriesTableMetadata(TimeSeriesTableMetadata timeSeriesTableMetadata);
}
