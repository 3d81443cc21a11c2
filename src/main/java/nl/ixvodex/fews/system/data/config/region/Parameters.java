/*
 * Read-only parameter list that finds a parameter's position, selects a subset by constraint and
 * adds its attribute ids to a flag array; its NONE is Parameter.NONE.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.NotNone;
import nl.ixvodex.util.UnmodifiableList;

public interface Parameters
    extends MemorySizeProvider, ParametersDefaults, NotNone
{
    /**
     * The empty list: Parameter.NONE, which holds no parameter.
     */
    Parameters NONE = Parameter.NONE;

    int indexOf(Parameter parameter);

    Parameters getSubSet(Constraint<Parameter> constraint);

    void addTo(long[] attributeIdsFlag);
}
