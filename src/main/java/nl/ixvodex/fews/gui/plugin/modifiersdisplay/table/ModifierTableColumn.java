package nl.ixvodex.fews.gui.plugin.modifiersdisplay.table;

import javax.swing.ImageIcon;

import nl.ixvodex.util.Clasz;

/**
 * Describes one modifiers-table column: whether it is editable, its value class, width, optional
 * icon and integer id.
 */
public interface ModifierTableColumn {
    public static final Clasz<ModifierTableColumn> clasz = Clasz.get(ModifierTableColumn.class);

    boolean isEditable();

    Class getClazz();

    int getWidth();

    ImageIcon getIcon();

    int getIntId();

}
