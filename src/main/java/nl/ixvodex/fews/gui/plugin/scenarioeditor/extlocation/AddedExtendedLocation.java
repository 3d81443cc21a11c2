/*
 * Wraps a map of PiParameters keyed by name and reads an added location's values from it on each
 * call. X and Y come from the "x_cellcentre" and "y_cellcentre" entries, and the name from the
 * "name" entry.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.extlocation;

import java.util.Map;

import nl.ixvodex.fews.pi.PiParameter;

public final class AddedExtendedLocation
{
    private final Map<String, PiParameter> piParameterMap;

    public AddedExtendedLocation(final Map<String, PiParameter> piParameterMap)
    {
        this.piParameterMap = piParameterMap;
    }

    public double getX()
    {
        // If the key is missing, get returns null and the getValue call throws a
        // NullPointerException.
        final Object x = piParameterMap.get("x_cellcentre").getValue();
        // Any Number subtype is accepted, for example an Integer 5 becomes 5.0. Any other value
        // type throws.
        if (x instanceof Number)
            return ((Number)x).doubleValue();
        else
            throw new RuntimeException("'X' PiParameter is not a Number");
    }

    public double getY()
    {
        final Object y = piParameterMap.get("y_cellcentre").getValue();
        if (y instanceof Number)
            return ((Number)y).doubleValue();
        else
            throw new RuntimeException("'Y' PiParameter is not a Number");
    }

    public String getName()
    {
        // A null value becomes the text "null" rather than a null result.
        return String.valueOf(piParameterMap.get("name").getValue());
    }

    public Map<String, PiParameter> getPiParameterMap()
    {
        return piParameterMap;
    }
}
