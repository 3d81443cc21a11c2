/*
 * Defines the five standard flood location table columns, each with a localized display name, a
 * numeric id, a width, an editable flag, a value class and an icon. Every icon here is null, so
 * the cell renderer left-aligns these columns.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.locations;

import javax.swing.ImageIcon;

import nl.ixvodex.fews.gui.plugin.verificationanalysis.VerificationAnalysisDisplay;
import nl.ixvodex.fews.util.language.Messages;

public enum FloodLocationTableColumnType implements FloodLocationTableColumn
{
    NAME       ("ColumnName.FloodLocationName", 0, 100, false, String.class, null),
    NUMBER_OF_WARNINGS       ("ColumnName.FloodLocationNumberOfWarnings", 1, 100, false, Long.class, null),
    NUMBER_OF_CHECKED_FORECASTS       ("ColumnName.FloodLocationNumberOfCheckedForecasts", 2, 100, false, Long.class, null),
    FORECAST_SEVERITY       ("ColumnName.FloodLocationForecastSeverity",3, 100, false, String.class, null),
    OBSERVED_SEVERITY       ("ColumnName.FloodLocationObservedSeverity",4, 100, false, String.class, null);

    /**
     * Lookup table indexed by intId, filled by the static block below.
     */
    private static final FloodLocationTableColumnType[] TYPES;

    static
    {
        FloodLocationTableColumnType[] types = FloodLocationTableColumnType.class.getEnumConstants();
        TYPES = new FloodLocationTableColumnType[types.length];
        for (FloodLocationTableColumnType type: types)
        {
            // Each constant goes to the slot of its intId, so ids must be distinct and lie in 0 to
            // length - 1: an id of 5 here would throw ArrayIndexOutOfBoundsException, and a
            // repeated id would leave a slot null.
            TYPES[type.intId] = type;
        }
    }

    private final Class clazz;
    private final boolean editable;
    private final String name;
    private final int intId;
    private final int width;
    private final ImageIcon icon;

    FloodLocationTableColumnType(String propName, int intId, int width, boolean editable, Class clazz, ImageIcon icon)
    {
        // The display name is read once, when the enum initialises, from the messages bundle of
        // VerificationAnalysisDisplay's package; toString returns it.
        this.name = Messages.initLanguage(VerificationAnalysisDisplay.class.getPackage().getName(), "messages").getString(propName);
        this.intId = intId;
        this.width = width;
        this.editable = editable;
        this.clazz = clazz;
        this.icon = icon;
    }

    public static int getLength ( )
    {
        return TYPES.length;
    }

    public int getIntId()
    {
        return intId;
    }

    public int getWidth()
    {
        return width;
    }

    public boolean isEditable()
    {
        return editable;
    }

    public Class getClazz()
    {
        return clazz;
    }

    @Override
    public ImageIcon getIcon()
    {
        return icon;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
