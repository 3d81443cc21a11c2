/*
 * Builds, starts and stops a camera video panel for a location.
 */
package nl.ixvodex.fews.gui.plugin.taiwansensornet;

import javax.swing.JPanel;

public interface VideoPanelAccessor {
    JPanel construct(String locationId, int camera);

    void play(JPanel videoPanel);

    void stop(JPanel videoPanel);
}
