package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

/**
 * Extract <i>n</i> forecasts from the extended forecast search period
 */
public interface MultipleForecastsInputWithExtensionFunction extends MultipleForecastsInputFunction {

    /**
     * Return number of forecasts to use in the extension
     *
     * @return number of forecasts to use in the extension
     */
    int getNumberOfForecastsInExtension();

    /**
     * Return the forecast search period extension duration. If equal to zero, no extension is applied.
     *
     * @return forecast search period extension duration.
     */
    long getForecastSearchPeriodExtension();
}
