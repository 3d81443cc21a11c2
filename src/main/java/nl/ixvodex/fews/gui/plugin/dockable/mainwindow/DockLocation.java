/*
 * Places a display can be docked, with NONE for no location.
 */
package nl.ixvodex.fews.gui.plugin.dockable.mainwindow;

public enum DockLocation {
    TOP,
    LEFT,
    BOTTOM,
    RIGHT,
    DOCUMENT,
    NONE;
}
