package nl.ixvodex.fews.system.plugin.dataExport;

import java.util.TimeZone;

import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * This interface defines the behaviour when passing a set of TimeSeriesArrays to
 * a third party format. The third party format is defined by the specific
 * implementation of the interface.
 *
 */
@Deprecated
public interface TimeSeriesWriter {
    /**
     * Tells the TimeSeriesWriter in which time zone the dates should be
     * written.
     *
     * @param timeZone the time zone to use
     */
    void setTimeZone(TimeZone timeZone);

    /**
     * This method tells the TimeSeriesWriter which type of missingValue is used.
     *
     * @param missingValue the missing value
     */
    void setMissingValue(Object missingValue);

    /**
     * Should the TimeSeriesWriter validate the TimeSeriesArrays and throw an
     * Exception if the format specifications are not respected.
     *
     * @param validate true if validation should be done
     */
    void setValidate(boolean validate);

    /**
     * Writes the content of the TimeSeriesArrays to the underlying third-party format.
     *
     * @param timeSeriesArrays array with data to write
     * @throws TimeSeriesExportException in case something went wrong.
     */
    void write(TimeSeriesArrays timeSeriesArrays) throws TimeSeriesExportException;

    /**
     * Simple getter for the file name.
     *
     * @return filename as a string
     */
    String getFilename();

    /**
     * @return Timezone used for any time related items in the file.
     */
    TimeZone getTimeZone();
}
