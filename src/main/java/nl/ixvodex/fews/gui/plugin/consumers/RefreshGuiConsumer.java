/*
 * Declares a single deprecated no-argument callback, refreshGui, for implementers to receive.
 */
package nl.ixvodex.fews.gui.plugin.consumers;

@Deprecated
public interface RefreshGuiConsumer {
    void refreshGui();
}
