/*
 * Parameter group with id, name, unit, display unit and whether it has a datum.
 */
package nl.ixvodex.fews.openapi;

public interface ParameterGroup {

    String getId();

    String getName();

    String getDisplayUnit();

    String getUnit();

    boolean hasDatum();
}
