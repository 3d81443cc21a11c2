/*
 * Looks up a ParameterGroup by id and gives the unit conversions from configuration.
 */
package nl.ixvodex.fews.openapi;

public interface ParameterGroups {

    ParameterGroup getParameterGroup(final String id);

    UnitConversions getConfigUnitConversions();
}
