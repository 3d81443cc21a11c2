/*
 * Describes a table column showing one user-defined descriptor property. The id selects the
 * property in the model and in getColumnIndex, and the description is the header text.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.table;

import javax.swing.ImageIcon;

public class UserDefinedDescriptionTableColumn implements ModifierTableColumn {
    private final String userDefinedColumnId;
    private final String userDefinedDescription;

    /**
     * Package-private; the model's Builder creates one from each key pair.
     */
    UserDefinedDescriptionTableColumn(final String userDefinedColumnId, final String userDefinedDescription) {
        this.userDefinedColumnId = userDefinedColumnId;
        this.userDefinedDescription = userDefinedDescription;
    }

    public String getUserDefinedColumnId() {
        return userDefinedColumnId;
    }

    public String toString() {
        return userDefinedDescription;
    }

    /**
     * Cells are always read-only strings with width 50 and no icon, and getIntId returns 10 for
     * every instance.
     */
    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public Class getClazz() {
        return String.class;
    }

    @Override
    public int getWidth() {
        return 50;
    }

    @Override
    public ImageIcon getIcon() {
        return null;
    }

    @Override
    public int getIntId() {
        return 10;
    }
}
