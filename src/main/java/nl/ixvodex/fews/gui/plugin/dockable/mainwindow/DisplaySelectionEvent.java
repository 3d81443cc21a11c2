/*
 * Immutable event that carries the selected component to DisplaySelectionListener callbacks.
 */
package nl.ixvodex.fews.gui.plugin.dockable.mainwindow;

import java.awt.Component;

public class DisplaySelectionEvent {

    private final Component selection;

    public DisplaySelectionEvent(Component selection) {
        this.selection = selection;
    }

    public Component getSelection() {
        return selection;
    }
}
