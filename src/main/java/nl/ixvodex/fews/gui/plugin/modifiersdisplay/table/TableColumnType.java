/*
 * Defines the columns of the modifiers table: each has a header name, a model index (intId), a
 * preferred width, an editable flag, a column class and an optional icon. A static array indexed
 * by intId lets the model, renderer and panel look up a column by its index. The static helpers
 * return defaults for an index outside 0 to getLength()-1: width 10, not editable, Object.class
 * and no icon.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.table;

import javax.swing.ImageIcon;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;

public enum TableColumnType {
    MOD_TYPE("Mod type", 0, 80, false, Object.class, null),
    NAME("Name", 1, 130, false, Object.class, null),
    SUMMARY("Summary", 2, 40, false, Object.class, null),
    START("Start", 3, 100, false, Object.class, null),
    END("End", 4, 100, false, Object.class, null),
    VALID("Valid", 5, 100, false, Object.class, null),
    USERID("User", 6, 100, false, Object.class, null),
    CREATIONTIME("Creation time", 7, 100, false, Object.class, null),
    ACTIVE("Active", 8, 10, true, Boolean.class, null),
    /**
     * Icons are loaded as resources relative to ModifiersPanel's class; the renderer centers the
     * cells of any column that has an icon.
     */
    DELETE("Delete", 9, 10, false, Object.class, new ImageIcon(ModifiersPanel.class.getResource("icons/del.png"))),
    COPY("Copy", 10, 10, false, Object.class, new ImageIcon(ModifiersPanel.class.getResource("icons/copy.png")));


    private static final TableColumnType[] TYPES;

    static {
        TableColumnType[] constants = TableColumnType.class.getEnumConstants();
        TYPES = new TableColumnType[constants.length];
        for (TableColumnType constant : constants)
            TYPES[constant.intId] = constant;
    }

    private final Class clazz;
    private final boolean editable;
    private final String name;
    private final int intId;
    private final int width;
    private final ImageIcon icon;

    private TableColumnType(String name, int intId, int width, boolean editable, Class clazz, ImageIcon icon) {
        this.name = name;
        this.intId = intId;
        this.width = width;
        this.editable = editable;
        this.clazz = clazz;
        this.icon = icon;
    }

    public static TableColumnType getByIntId(int intId) {
        if (intId < 0)
            return null;
        if (intId >= TYPES.length)
            return null;
        return TYPES[intId];
    }

    public static int getLength() {
        return TYPES.length;
    }

    public static int getWidth(int intId) {
        TableColumnType type = getByIntId(intId);
        if (type == null)
            return 10;
        return type.width;
    }

    public static boolean isEditable(int intId) {
        TableColumnType type = getByIntId(intId);
        if (type == null)
            return false;
        return type.editable;
    }

    public static Class getClass(int intId) {
        TableColumnType type = getByIntId(intId);
        if (type == null)
            return Object.class;
        return type.clazz;
    }

    public static ImageIcon getIcon(int intId) {
        TableColumnType type = getByIntId(intId);
        if (type == null)
            return null;
        return type.icon;
    }

    public String getName() {
        return name;
    }

    public int getIntId() {
        return intId;
    }

    public ImageIcon getIcon() {
        return icon;
    }

    /**
     * Returns the header text, which ModifiersTableModel.getColumnName uses as the column title.
     */
    @Override
    public String toString() {
        return name;
    }
}
