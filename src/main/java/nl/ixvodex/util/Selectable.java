package nl.ixvodex.util;

/**
 * Something with a check mark that can be set and read, such as a tree node or its user object.
 */
public interface Selectable {
    boolean isSelected();

    void setSelected(boolean selected);
}
