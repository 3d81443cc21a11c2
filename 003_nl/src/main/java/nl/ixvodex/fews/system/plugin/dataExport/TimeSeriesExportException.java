/*
 * Checked exception raised when exporting time series fails; the one- and two-argument
 * constructors chain to the three-argument one, which hands message and cause to Exception.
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

    public TimeSeriesExportException(String message, ModuleInstanceDescriptor moduleInstanceDescriptor, Throwable cause) {
        super(message, cause);
    }
}
