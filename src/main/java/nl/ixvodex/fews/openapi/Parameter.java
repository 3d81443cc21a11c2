/*
 * Read-only parameter with names, description, value and display resolutions, a group, and whether
 * missing values are allowed; the display fraction digit count is computed from an int argument.
 */
package nl.ixvodex.fews.openapi;

public interface Parameter {

    String getId();

    String getName();

    String getShortName();

    String getDescription();

    float getValueResolution();

    float getDisplayValueResolution();

    int getDisplayFractionDigitCount(int value);

    boolean isAllowMissing();

    ParameterGroup getGroup();
}
