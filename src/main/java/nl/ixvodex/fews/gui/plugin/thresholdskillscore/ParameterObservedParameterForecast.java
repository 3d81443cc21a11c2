/*
 * Immutable pairing of an observed parameter with its forecast parameter, used to decide which
 * observed and forecast series belong together.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import nl.ixvodex.fews.system.data.config.region.Parameter;

//Pairs of parameters
//Pair will be constructed of all configured parameter-pairs for the module
public class ParameterObservedParameterForecast {

    private final Parameter parameterObserved;
    private final Parameter parameterForecast;

    /**
     * At least one side must be given. Either side alone may be null, so callers reading a side
     * must allow for null.
     */
    public ParameterObservedParameterForecast(Parameter parameterObserved, Parameter parameterForecast) {
        if (parameterObserved == null && parameterForecast == null) {
            throw new IllegalArgumentException(
                    "Both arguments parameterObserved and parameterForecast are null !");
        }
        this.parameterObserved = parameterObserved;
        this.parameterForecast = parameterForecast;
    }

    public Parameter getParameterObserved() {
        return parameterObserved;
    }

    public Parameter getParameterForecast() {
        return parameterForecast;
    }
}
