/*
 * Holds, for one location, the parameter and module instance chosen for the observed side and for
 * the forecast side of a threshold pair. Each side is set in one call that stores the parameter
 * and module together, and its getters return null until that call has been made.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;

public class ThresholdPairSelection {
    private final Location location;
    /**
     * Null means nothing has been selected for that side yet; the getters below turn this into
     * null results instead of throwing.
     */
    private ParameterSelection parameterObserved = null;
    private ParameterSelection parameterForecast = null;

    public ThresholdPairSelection(Location location) {
        this.location = location;
    }

    public void setParameterSelectionForecast(Parameter parameter, ModuleInstanceDescriptor module) {
        // A new selection replaces the previous one for this side as a whole, so the parameter and
        // the module always come from the same call.
        parameterForecast = new ParameterSelection(parameter, module);
    }


    public void setParameterSelectionObserved(Parameter parameter, ModuleInstanceDescriptor module) {
        parameterObserved = new ParameterSelection(parameter, module);
    }

    public Location getLocation() {
        return location;
    }

    public Parameter getParameterObserved() {
        if (parameterObserved != null) return parameterObserved.parameter;
        return null;
    }

    public Parameter getParameterForecast() {
        if (parameterForecast != null) return parameterForecast.parameter;
        return null;
    }

    public ModuleInstanceDescriptor getModuleInstanceDescriptorObserved() {
        if (parameterObserved != null) return parameterObserved.module;
        return null;
    }

    public ModuleInstanceDescriptor getModuleInstanceDescriptorForecast() {
        if (parameterForecast != null) return parameterForecast.module;
        return null;
    }


    /**
     * Keeps a parameter and its module instance as one value, so one side can never end up with a
     * parameter from one selection and a module from another.
     */
    private class ParameterSelection {
        private final Parameter parameter;
        private final ModuleInstanceDescriptor module;

        ParameterSelection(Parameter parameter, ModuleInstanceDescriptor module) {
            this.parameter = parameter;
            this.module = module;
        }
    }


}
