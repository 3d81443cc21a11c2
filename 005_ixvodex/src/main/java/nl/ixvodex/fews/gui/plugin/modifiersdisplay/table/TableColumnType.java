/*
 * Enumerates the standard modifier table columns. Each column has a localized header from the
 * messages bundle of the ModifiersPanel package, an integer id, a width, an editable flag, a cell
 * value class and an optional icon file name. A static block fills TYPES indexed by intId, so the
 * ids must be distinct and run from 0 to the constant count minus one. toString yields the header,
 * which ModifiersTableModel uses as both column name and column id.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.table;

import java.util.Date;

import javax.swing.ImageIcon;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.IconUtils;

/**
 * This class defines the column types that can be shown in the modifiers table. <br/>
 * It keeps track of the width of the column and if it is editable.
 */
public enum TableColumnType implements ModifierTableColumn {

    MOD_TYPE("ColumnName.ModType", 0, 30, false, Object.class, null),
    WHAT_IF("ColumnName.Scenario", 1, 30, false, Object.class, null),
    NAME("ColumnName.Name", 2, 100, false, Object.class, null),
    SUMMARY("ColumnName.Summary", 3, 100, false, Object.class, null),
    LOCATIONS("ColumnName.Locations", 4, 100, false, Object.class, null),
    START("ColumName.Start", 5, 80, false, Date.class, null),
    END("ColumnName.End", 6, 80, false, Date.class, null),
    VALID("ColumnName.Valid", 7, 80, false, Date.class, null),
    USERID("ColumnName.User", 8, 40, false, Object.class, null),
    CREATORUSERID("ColumnName.Creator", 9, 40, false, Object.class, null),
    CREATIONTIME("ColumnName.CreationTime", 10, 80, false, Date.class, null),
    /**
     * ACTIVE is the only editable column.
     */
    ACTIVE("ColumnName.Active", 11, 10, true, Boolean.class, null),
    DELETE("ColumName.Delete", 12, 10, false, Object.class, "del.png"),
    COPY("ColumName.Copy", 13, 10, false, Object.class, "copy.png"),
    PRIORITY("ColumnName.Priority", 14, 10, false, Integer.class, null);

    private static final TableColumnType[] TYPES;

    static {
        final TableColumnType[] enumConstants = TableColumnType.class.getEnumConstants();
        TYPES = new TableColumnType[enumConstants.length];
        for (TableColumnType type : enumConstants) {
            // A duplicate intId would overwrite a slot and leave another null, and an id at or
            // above the constant count throws during class initialization.
            TYPES[type.intId] = type;
        }
    }

    private final String name;
    private final int intId;
    private final int width;
    private final boolean editable;
    private final Class clazz;
    private final String iconName;

    TableColumnType(final String nameKey, final int intId, final int width,
            final boolean editable, final Class clazz, String iconName) {

        // The header text is looked up once, when each constant is created, and kept for the
        // lifetime of the enum.
        this.name = Messages.initLanguage(ModifiersPanel.class.getPackage().getName(),
                "messages").getString(nameKey);
        this.intId = intId;
        this.width = width;
        this.editable = editable;
        this.clazz = clazz;
        this.iconName = iconName;
    }

    public static int getLength() {
        return TYPES.length;
    }

    public int getIntId() {
        return intId;
    }
    
    public int getWidth() {
        return width;
    }
    
    public boolean isEditable() {
        return editable;
    }
    
    public Class getClazz() {
        return clazz;
    }
    
    /**
     * Only DELETE and COPY have an icon name; the icon is loaded from the icons folder next to
     * ModifiersPanel on each call.
     */
    public ImageIcon getIcon(){
        if (iconName == null){
            return null;
        }
        return IconUtils.getIcon(ModifiersPanel.class, "icons", iconName);
    }
    
    public String toString() {
        return this.name;
    }

}
