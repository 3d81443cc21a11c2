/*
 * Entry interface: it gives configuration, object factory and runs, creates time series views for
 * a version, optionally for a system activity, and can be refreshed.
 */
package nl.ixvodex.fews.openapi;

public interface DataStore {

    Config getConfig();

    TimeSeriesView createTimeSeriesView(long version) throws DataStoreException;

    TimeSeriesView createTimeSeriesView(SystemActivityDescriptor descriptor, long version) throws DataStoreException;

    DataStoreObjectFactory getObjectFactory();

    Runs getRuns();

    void refresh() throws DataStoreException;
}
