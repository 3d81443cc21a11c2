package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

import nl.ixvodex.util.Period;

/**
 * Interface for module run type in which the forecast loop start and end
 * dates are determined using forecast search period(s)
 *
 */

public interface ForecastLoopFunction {

    /**
     * Return the forecast loop search period
     *
     * @return forecast loop search period
     * @throws Exception
     */
    Period getForecastLoopSearchPeriod() throws Exception;

    /**
     * Returns whether different number of input forecasts is allowed (default=false)
     *
     * @return whether different number of input forecasts is allowed
     */
    default boolean allowDifferentNumberOfInputForecasts() { return false; }

    /**
     * Returns whether output forecast time should be set to most recent input forecast time (default=true)
     *
     * @return whether output forecast time should be set to most recent input forecast time
     */
    default boolean isSetOutputForecastTimeToMostRecentInputForecastTime() { return true; }

    /**
     * Returns whether start time should be overruled with warm state start time
     *
     * @return whether start time should be overruled with warm state start time
     */
    default boolean isStartOverrulable() { return false; }

    /**
     * Returns isEndOverrulable
     *
     * @return isEndOverrulable
     */
    default boolean isEndOverrulable() { return false; }

    /**
     * Returns input element id for output forecast time (default=null)
     *
     * @return input element id for output forecast time
     */
    default String getInputElementIdForOutputForecastTime() { return null; }

    /**
     * Returns whether loop over input forecasts (true) or loops over the forecast loop period (false) (default=true)
     *
     * @return whether loop over input forecasts or loops over forecast loop period
     */
    default boolean isLoopOverInput() { return true; }
}
