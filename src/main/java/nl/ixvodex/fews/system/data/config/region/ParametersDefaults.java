package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.UnmodifiableList;

/**
 * The default methods of Parameters. They live here so that Parameters declares none: a class is
 * initialised together with its superinterfaces that declare default methods, and Parameters.NONE,
 * which is Parameter.NONE, would then be read while Parameter is still being initialised and stay
 * null.
 */
public interface ParametersDefaults extends UnmodifiableList<Parameter> {

    /**
     * The unit conversions from the stored to the display units; null when there are none (only
     * the parameters of a region have them).
     */
    default nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions getDisplayUnitConversions() {
        return null;
    }

    /**
     * The unit conversions of the configuration files; null when there are none.
     */
    default nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions getConfigUnitConversions() {
        return null;
    }

    /**
     * The parameter for chainages; NONE when there is none (only the parameters of a region have
     * one).
     */
    default Parameter getChainageParameter() {
        return Parameter.NONE;
    }

    default RatingCurveParameters getRatingCurveParameters() {
        return RatingCurveParameters.NONE;
    }

    /**
     * The parameter with this id, null when there is none. RegionParameters finds it by hash.
     */
    default Parameter get(String id) {
        for (int i = 0, n = size(); i < n; i++) {
            Parameter parameter = get(i);
            if (parameter.getId().equals(id)) return parameter;
        }
        return null;
    }

    default boolean containsId(String parameterId) {
        if (parameterId == null) throw new NullPointerException("argument parameterId");
        return get(parameterId) != null;
    }

    @Override
    boolean contains(Parameter parameter);
}
