/*
 * Immutable holder for a parameter's id, name, short name and unit, stored as given with no
 * checks, so any of them may be null.
 */
package nl.ixvodex.fews.system.data.externaldatasource.archivedatabase;

/**
 * Holds parameter id, name, short name and unit
 */
public class ParameterInfo {

    private final String parameterId;
    private final String name;
    private final String shortName;
    private final String unit;

    public ParameterInfo(String parameterId, String name, String shortName, String unit) {

        this.parameterId = parameterId;
        this.name = name;
        this.shortName = shortName;
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    public String getParameterId() {
        return parameterId;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }
}
