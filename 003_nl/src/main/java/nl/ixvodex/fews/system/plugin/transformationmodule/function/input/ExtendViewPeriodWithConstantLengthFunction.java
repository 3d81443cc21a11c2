package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * <p/>
 * Implement this interface if you can use an absolute extension of the view period.
 * <p/>
 *
 */
public interface ExtendViewPeriodWithConstantLengthFunction extends ExtendViewPeriodInputFunction {

    /**
     * Return extension in milliseconds
     */
    long getAbsoluteExtensionViewPeriod(TimeSeriesHeader[] timeSeriesHeaders);

}
