package nl.ixvodex.util;

/**
 * A selectable list item with a title and an icon, as shown by IconListCellRenderer.
 */
public interface IconListItem extends IconProvider {
    String getTitle();

    boolean isSelected();

    void setSelected(boolean selected);
}
