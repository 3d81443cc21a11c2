/*
 * Checked exception for time series export failures, carrying a message and an optional cause; the
 * shorter constructors pass a null cause.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;

public class TimeSeriesExportException extends Exception {

    public TimeSeriesExportException(String message) {
        this(message, null);
    }

    public TimeSeriesExportException(String message, Throwable cause) {
        this(message, null, cause);
    }

    public TimeSeriesExportException(String message, ModuleInstanceDescriptor descriptor, Throwable cause) {
        super(message, cause);
    }

}
