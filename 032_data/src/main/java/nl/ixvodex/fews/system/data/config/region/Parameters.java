package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.NotNone;
import nl.ixvodex.util.UnmodifiableList;

/**
 * Read-only list of parameters that also reports its memory size and has a none value.
 */
public interface Parameters
    extends MemorySizeProvider, UnmodifiableList<Parameter>, NotNone
{
    /**
     * The empty list: Parameter.NONE, which holds no parameter.
     */
    Parameters NONE = Parameter.NONE;

    int indexOf(Parameter parameter);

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

    Parameters getSubSet(Constraint<Parameter> constraint);

    void addTo(long[] attributeIdsFlag);

    @Override
    boolean contains(Parameter parameter);
}
