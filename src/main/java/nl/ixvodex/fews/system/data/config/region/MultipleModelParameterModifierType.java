/*
 * A modifier type whose equality and hash depend only on its id. It carries a parameter list and a
 * MultipleModuleParameterModifierConfig, and answers fixed constants for its capability flags.
 * Both auto-calibration time-series requests are forwarded to that config, so they return whatever
 * filters were set there, or null if none were set.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.List;

import nl.ixvodex.util.TextUtils;

public final class MultipleModelParameterModifierType implements ModifierType, OverwriteParameterValuesProvider, AutoCalibrationTimeSeriesProvider {
    private final String id;
    private final String name;
    private final String className;
    private final MultipleModuleParameterModifierConfig multipleModuleParameterModifierConfig;
    private final List<String> parameterIds;

    public MultipleModelParameterModifierType(String id, String name, String className, MultipleModuleParameterModifierConfig multipleModuleParameterModifierConfig, List<String> parameterIds) {
        this.id = id;
        this.name = name;
        this.className = className;
        this.multipleModuleParameterModifierConfig = multipleModuleParameterModifierConfig;
        this.parameterIds = parameterIds;

    }

    /**
     * Uses only id, matching equals, so two instances with the same id but different configs
     * collapse to one entry in a hash set; a null id makes this throw NullPointerException.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false; because the class is final
        // this accepts only this exact type.
        if (o instanceof MultipleModelParameterModifierType) {
            MultipleModelParameterModifierType type = (MultipleModelParameterModifierType) o;
            return TextUtils.equals(type.id, id);
        }

        return false;
    }

    public List<String> getParameterIds() {
        return parameterIds;
    }

    public MultipleModuleParameterModifierConfig getMultipleModuleParameterModifierConfig() {
        return multipleModuleParameterModifierConfig;
    }

    /**
     * These flags are constants and do not consult the config or the parameter list.
     */
    public boolean isOverwriteParameterValues() {
        return true;
    }

    public boolean isInjectDataForEntireForecastPeriod() {
        return true;
    }

    public boolean isEnableApplyToButton() {
        return false;
    }

    public boolean hasMultipleParameters() {
        return false;
    }

    public boolean hasMultipleModuleInstances() {
        return false;
    }

    public String getClassName() {
        return className;
    }

    public String getId() {
        return id;
    }
    public String getName()
    {
        return name;
    }

    /**
     * There is no default modifier for this type, so callers always get null.
     */
    public Object getDefaultModifier() {
        return null;
    }

    @Override
    public TimeSeriesFilter provideAutoCalibrationObservedTimeSeries() {
        // Fails with NullPointerException if the config passed to the constructor was null;
        // otherwise null until the config's setter has been called.
        return multipleModuleParameterModifierConfig.getCalibrationObservedTimeSeries();
    }

    @Override
    public TimeSeriesFilter provideAutoCalibrationSimulationTimeSeries() {
        return multipleModuleParameterModifierConfig.getCalibrationSimulationTimeSeries();
    }
}
