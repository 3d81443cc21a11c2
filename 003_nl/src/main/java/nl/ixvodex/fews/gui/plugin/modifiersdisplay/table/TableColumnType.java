/*
 * Defines the fixed table columns. Each carries its localized header, a numeric id, a width, an
 * editable flag, the cell class given to the table and an optional icon file name. The static
 * block indexes the constants by id into TYPES, so ids must stay unique and within 0 to the
 * constant count minus one.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.table;

import java.util.Date;

import javax.swing.ImageIcon;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.Messages;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.util.IconUtils;

public enum TableColumnType implements ModifierTableColumn {
    MOD_TYPE(Messages.get("ColumnName.ModType"), 0,30,false, Object.class,null),
    WHAT_IF(Messages.get("ColumnName.Scenario"), 1,50,false, Object.class,null),
    NAME(Messages.get("ColumnName.Name"), 2,100, false, Object.class,null),
    SUMMARY(Messages.get("ColumnName.Summary"), 3,100, false, Object.class,null),
    LOCATIONS(Messages.get("ColumnName.Locations"), 4,100, false, Object.class,null),
    START(Messages.get("ColumName.Start"), 5,80, false, Date.class,null),
    END(Messages.get("ColumnName.End"), 6,80, false, Date.class,null),
    VALID(Messages.get("ColumnName.Valid"), 7,80, false, Date.class,null),
    USERID(Messages.get("ColumnName.User"), 8,40, false, Object.class,null),
    CREATORUSERID(Messages.get("ColumnName.Creator"), 9,40,false, Object.class,null),
    CREATIONTIME(Messages.get("ColumnName.CreationTime"), 10,80, false, Date.class,null),
    /**
     * ACTIVE is the only editable enum column, so it is the only place where the model allows cell
     * editing.
     */
    ACTIVE(Messages.get("ColumnName.Active"), 11,5, true, Boolean.class,null),
    /**
     * Only DELETE and COPY name an icon; every other column returns null from getIcon.
     */
    DELETE(Messages.get("ColumName.Delete"), 12,5, false, Object.class, "del.png"),
    COPY(Messages.get("ColumName.Copy"), 13,5, false, Object.class, "copy.png"),
    PRIORITY(Messages.get("ColumnName.Priority"), 14,10, false, Integer.class,null);


    private final String name;
    private final int intId;
    private final int width;
    private final boolean editable;
    private final Class clazz;
    /**
     * Slot i holds the constant whose intId is i once the static block runs. It is sized from the
     * constant count, so an id outside that range fails class initialization.
     */
    private static final TableColumnType[] TYPES=new TableColumnType[TableColumnType.class.getEnumConstants().length];
    private final String iconName;

    static {
        for (TableColumnType type:TableColumnType.class.getEnumConstants())
            TYPES[type.getIntId()]=type;
    }

    public static int getLength(){
        return TYPES.length;
    }

    private TableColumnType(String name,int intId,int width, boolean editable,Class clazz,String iconName) {
        this.name = name;
        this.intId = intId;
        this.width = width;
        this.editable = editable;
        this.clazz = clazz;
        this.iconName=iconName;
    }

    @Override
    public int getIntId() {
        return intId;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    @Override
    public Class getClazz() {
        return clazz;
    }

    @Override
    public ImageIcon getIcon() {
        // Loads the icon from the icons folder beside ModifiersPanel on every call rather than
        // keeping it.
        return iconName == null ? null : IconUtils.getIcon(ModifiersPanel.class,"icons",iconName);
    }

    /**
     * Returns the localized header, which the model also uses as the column id, so ids differ
     * between languages.
     */
    public String toString() {
        return name;
    }
}
