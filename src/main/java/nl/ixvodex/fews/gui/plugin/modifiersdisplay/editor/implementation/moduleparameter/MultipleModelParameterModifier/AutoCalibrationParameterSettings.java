/*
 * Describes the auto-calibration setting of one parameter at one location: whether it is selected,
 * its lower and upper boundary, and its current value. Only the value can change after
 * construction, through setValue.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier;

import nl.ixvodex.util.Clasz;

public class AutoCalibrationParameterSettings {

    /**
     * Static Clasz handle for this class, obtained once through Clasz.get.
     */
    public static final Clasz<AutoCalibrationParameterSettings> clasz = Clasz.get(AutoCalibrationParameterSettings.class);
    private final String parameterName;
    private final String locationId;
    private final boolean selected;
    private final double parseLowerBoundary;
    private final double parseUpperBoundary;
    /**
     * Neither the constructor nor setValue checks the value against the two boundaries, so it can
     * lie outside them.
     */
    private double value;

    public AutoCalibrationParameterSettings(String parameterName, String locationId, boolean selected, double parseLowerBoundary, double parseUpperBoundary, double value) {
        this.parameterName = parameterName;
        this.locationId = locationId;
        this.selected = selected;
        this.parseLowerBoundary = parseLowerBoundary;
        this.parseUpperBoundary = parseUpperBoundary;
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public double getParseLowerBoundary() {
        return parseLowerBoundary;
    }

    public double getParseUpperBoundary() {
        return parseUpperBoundary;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getParameterName() {
        return parameterName;
    }

    public String getLocationId() {
        return locationId;
    }
}
