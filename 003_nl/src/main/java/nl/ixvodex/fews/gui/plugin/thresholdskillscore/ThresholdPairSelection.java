/*
 * Holds the selected location together with an optional observed side and an optional forecast
 * side, where each side is a parameter paired with a module instance descriptor. Each setter
 * replaces both values of its side at once, and each getter returns null until that side has been
 * set. The location is fixed at construction.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;

/**
 * Class for holding the parameters and locations that are selected for a threshold pair.
 * A threshold pair consists of thresholds from observed data and forecasts.
 */
public class ThresholdPairSelection
{
    private final Location location;
    /**
     * A null side means it has not been chosen yet; the getters turn that into a null result
     * instead of throwing.
     */
    private ParameterSelection parameterObserved = null;
    private ParameterSelection parameterForecast = null;

    public ThresholdPairSelection(Location location)
    {
        this.location = location;
    }

    /**
     * The parameter and the module are replaced together, so the parameter and module of one side
     * always come from the same call.
     */
    public void setParameterSelectionForecast(Parameter parameter, ModuleInstanceDescriptor moduleInstanceDescriptor)
    {
        parameterForecast = new ParameterSelection(parameter, moduleInstanceDescriptor);
    }

    public void setParameterSelectionObserved(Parameter parameter, ModuleInstanceDescriptor moduleInstanceDescriptor)
    {
        parameterObserved = new ParameterSelection(parameter, moduleInstanceDescriptor);
    }

    public Location getLocation()
    {
        return location;
    }

    public Parameter getParameterObserved()
    {
        Parameter pObserved = null;
        if (parameterObserved != null)
        {
            pObserved = parameterObserved.parameter;
        }
        return pObserved;
    }

    public Parameter getParameterForecast()
    {
        Parameter pForecast = null;
        if (parameterForecast != null)
        {
            pForecast = parameterForecast.parameter;
        }
        return pForecast;
    }

    // The ModuleInstanceDescriptor is maintained for both observations and forecasts.

    public ModuleInstanceDescriptor getModuleInstanceDescriptorObserved()
    {
        // If the observed side was never set, this returns null.
        ModuleInstanceDescriptor moduleInstanceDescriptor = null;
        if (parameterObserved != null)
        {
            moduleInstanceDescriptor = parameterObserved.module;
        }
        return moduleInstanceDescriptor;
    }

    public ModuleInstanceDescriptor getModuleInstanceDescriptorForecast()
    {
        ModuleInstanceDescriptor moduleInstanceDescriptor = null;
        if (parameterForecast != null)
        {
            moduleInstanceDescriptor = parameterForecast.module;
        }
        return moduleInstanceDescriptor;
    }

    /**
     * Keeps a parameter and its module instance as one unit that cannot be changed after
     * construction; a side is updated only by building a new one.
     */
    private class ParameterSelection
    {
        private final Parameter parameter;
        private final ModuleInstanceDescriptor module;

        ParameterSelection(Parameter parameter, ModuleInstanceDescriptor module)
        {

            this.parameter = parameter;
            this.module = module;
        }
    }

}
