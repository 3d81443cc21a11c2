/*
 * Supplies what a template's functions need, each item looked up by a description string taken
 * from the template. It provides date and number formats, table, summary and status text, file
 * names of generated charts, animations and images, time series, threshold groups and resource
 * contents.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.text.DateFormat;
import java.text.MessageFormat;

import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public interface TemplateSettingsProvider {
    DateFormat getDateFormat(String description) throws Exception;

    MessageFormat getNumberFormat(String description) throws Exception;
    
    String getTableContents(String description) throws Exception;

    String getTableHeaders(String description) throws Exception;

    String getTableWithoutHeaders(String description) throws Exception;

    String getChartFilename(String description) throws Exception;

    String getAviFilename(String description) throws Exception;

    String getGifFilename(String description) throws Exception;

    String getSpatialPlotSnapshotFilename(String description) throws Exception;
    
    TimeSeriesArrays getTimeSeriesArrays(String description) throws Exception;

    TimeSeriesArray getTimeSeriesArray();
    
    ThresholdGroups getThresholdGroups() throws Exception;

    String getResourceFilename(String resourceName) throws Exception;

    String getStringDefinition(String description) throws Exception;

    String getSummaryContents(String description) throws Exception;

    String getStatusContents(String description) throws Exception;

    long getTime0();

    String getResourceFileContents(String source) throws Exception;

    String getNoDataAvailableText();

    /**
     * Implementations that do not override this throw UnsupportedOperationException for every key,
     * so templates that use properties need a provider that overrides it.
     */
    default String getProperty(String key) throws Exception {
        throw new UnsupportedOperationException();
    }
}
