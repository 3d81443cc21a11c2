package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

import nl.ixvodex.util.Period;

/**
 * Extract multiple forecasts from the forecast search period.
 *
 */
public interface MultipleForecastsInputFunction {

    /**
     * Return number of forecasts to use
     *
     * @return number of forecasts to use
     */
    int getNumberOfForecasts();

    /**
     * Return the forecast search period
     *
     * @return forecast search period
     */
    Period getForecastSearchPeriod();

    /**
     * Defines whether forecast search period start may be overruled by warm state start time
     *
     * @return whether forecast search period start may be overruled by warm state start time
     */
    default boolean isStartOverrulable() {
        // With the default false, the forecast search period start is kept unless an implementor
        // overrides this method.
        return false;
    }

    /**
     * Defines whether forecast search period end may be overruled by warm state start time
     *
     * @return whether forecast search period end may be overruled by warm state start time
     */
    default boolean isEndOverrulable() {
        // With the default false, the forecast search period end is kept unless an implementor
        // overrides this method.
        return false;
    }

}
