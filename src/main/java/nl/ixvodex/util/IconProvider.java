package nl.ixvodex.util;

import javax.swing.Icon;

/**
 * An object that shows itself with its own icon, e.g. as the user object of a tree node.
 */
public interface IconProvider {
    Icon getIcon();
}
