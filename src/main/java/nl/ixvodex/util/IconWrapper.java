package nl.ixvodex.util;

import javax.swing.Icon;

/**
 * A label with an icon, as the user object of a tree node: the tree shows the label (toString)
 * with the icon (IconProvider).
 */
public class IconWrapper implements IconProvider {
    private final String label;
    private final Icon icon;

    public IconWrapper(String label, Icon icon) {
        this.label = label;
        this.icon = icon;
    }

    public Icon getIcon() {
        return icon;
    }

    public String toString() {
        return label;
    }
}
