package nl.ixvodex.fews.system.data.externaldatasource.opendatabase;

import nl.ixvodex.util.Properties;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * This interface defines the methods that must be implemented by the client
 * application that wants to export data to the archive database.
 */
public interface ArchiveDatabase<T extends TimeSeriesHeader> {
    /**
     * Insert observed historical data for a time series. Loads only the dates
     * that are not yet in the database.
     *
     * @param timeSeries the time series array which will be used.
     * @param locationId the location id.
     * @param parameterId the parameter id.
     */
    void insertExternalHistoricalTimeSeries(
        final TimeSeriesArrays<T> timeSeries, final String locationId, final String parameterId);

    /**
     * Insert simulated historical data for a time series. Loads only the dates
     * that are not yet in the database. I.e. To create a new simulation for this
     * location parameter combination, use insertSimulatedForecastingTimeSeries.
     *
     * @param timeSeries the time series array which will be used.
     * @param locationId the location id.
     * @param parameterId the parameter id.
     */
    void insertSimulatedHistoricalTimeSeries(
        final TimeSeriesArrays<T> timeSeries, final String locationId, final String parameterId);

    /**
     * Insert simulated forecast data for a time series array. Loads only the
     * dates that are not yet in the database.
     *
     * @param timeSeries the time series array which will be used.
     * @param locationId used when storing the data in the archive database.
     * @param parameterId used when storing the data in the archive database.
     */
    void insertSimulatedForecastingTimeSeries(
        final TimeSeriesArrays<T> timeSeries, final String locationId, final String parameterId);

    /**
     * Insert external forecasting data for a time series array. Loads only the
     * dates that are not yet in the database.
     *
     * @param timeSeries the time series array which will be used.
     * @param locationId the location id.
     * @param parameterId the parameter id.
     */
    void insertExternalForecastingTimeSeries(
        final TimeSeriesArrays<T> timeSeries, final String locationId, final String parameterId);

    /**
     * Set the unit converter that is used for converting the value of a parameter to
     * its unit specified in the parameter definition
     *
     * @param unitConverter the unit converter to use
     */
    void setUnitConverter(final ArchiveDatabaseUnitConverter unitConverter);

    /**
     * Set the time converter that is used for converting the timestamps of
     * time series arrays from UTC to local time
     *
     * @param timeConverter the time converter to use
     */
    void setTimeConverter(final ArchiveDatabaseTimeConverter timeConverter);

    /**
     * Sets the external data source properties as set in the FEWS export configuration
     *
     * @param exportConfigExtension the external data source properties
     */
    void setProperties(final Properties exportConfigExtension);

    /**
     * Sets the url used to connect to the archive database
     *
     * @param archiveDatabaseUrl a string containing the url
     */
    void setArchiveDatabaseUrl(final String archiveDatabaseUrl);

    /**
     * Sets the user name and password used to connect to the archive database
     *
     * @param userName a string containing the user name
     * @param password a string containing the password
     */
    void setUserNamePassword(final String userName, final String password);

    /**
     * Set the configuration revision, to identify the experiment series
     * where data is added to or updated.
     * @param configRevision  a string containing the configuration revision
     */
    void setConfigRevision(final String configRevision);
    
    /**
     * Set the simulated export settings from the fews export configuration
     *
     * @param simulatedExportSettings the simulated export settings to use
     */
    void setSimulatedExportSettings(final SimulatedExportConfigSettings simulatedExportSettings);    
}
