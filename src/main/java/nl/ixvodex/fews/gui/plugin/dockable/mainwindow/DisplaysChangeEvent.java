/*
 * Immutable event passed to DisplaysChangeListener when a display is added or removed. It carries
 * the display component, its id and the Displays container that raised it.
 */
package nl.ixvodex.fews.gui.plugin.dockable.mainwindow;

import java.awt.Component;

public class DisplaysChangeEvent {
    private final Component displayComponent;
    private final String displayId;
    private final Displays source;

    public DisplaysChangeEvent(Component displayComponent, String displayId, Displays source) {
        this.displayComponent = displayComponent;
        this.displayId = displayId;
        this.source = source;
    }

    public Component getDisplayComponent() {
        return displayComponent;
    }

    public String getDisplayId() {
        return displayId;
    }

    public Displays getSource() {
        return source;
    }
}
