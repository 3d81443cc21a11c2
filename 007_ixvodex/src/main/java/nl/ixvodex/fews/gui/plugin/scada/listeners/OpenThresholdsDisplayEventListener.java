/*
 * Brings up the threshold events table viewer when an SVG object gets the configured mouse button
 * and click count, focusing an already running viewer instead of launching a second one. The icon
 * is resolved once at construction from the default icon files in the data store config. The title
 * comes from the constructor or, if that is null, from the first viewer this listener launches.
 * Launching and focusing run on the Swing event thread, and nothing happens when there is no
 * launcher.
 */
package nl.ixvodex.fews.gui.plugin.scada.listeners;

import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.gui.explorer.ExplorerPluginLauncher;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.scada.ScadaDisplay;
import nl.ixvodex.fews.gui.plugin.scada.ScadaPanel;
import nl.ixvodex.fews.gui.plugin.thresholdeventsviewer.ThresholdEventsTableViewer;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.IconUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MouseEvent;

public final class OpenThresholdsDisplayEventListener implements EventListener {
    private static final Logger log = LogManager.getLogger();
    private final short requiredMouseButton;
    private final int requiredClickCount;
    private final ScadaPanel scadaPanel;
    private final ScadaDisplay scadaDisplay;
    /**
     * When null, the viewer's own title is used; it is filled in on the first launch and reused
     * for later clicks.
     */
    private String title = null;
    private ImageIcon icon = null;

    public OpenThresholdsDisplayEventListener(short requiredMouseButton, int requiredClickCount, String title, String iconName, ScadaPanel scadaPanel, ScadaDisplay scadaDisplay) {
        this.requiredMouseButton = requiredMouseButton;
        this.requiredClickCount = requiredClickCount;
        this.scadaPanel = scadaPanel;
        this.scadaDisplay = scadaDisplay;
        this.title = title;
        // Depends on scadaDisplay being assigned first, because the lookup goes through its
        // environment's data store config.
        getIcon(iconName);
    }

    public void handleEvent(Event currentEvent) {
        // Every event is cast to MouseEvent without a type check, so this listener expects to be
        // registered for mouse events only.
        short button = ((MouseEvent) currentEvent).getButton();
        int detail = ((MouseEvent) currentEvent).getDetail();
        if (button == requiredMouseButton && detail == requiredClickCount)
            displayThresholdsDisplay();
    }

    /**
     * A null iconName leaves icon null without logging. A missing entry, or any exception while
     * reading the stream, leaves it null and logs a config error.
     */
    private void getIcon(String iconName) {
        if (iconName != null) {
            ConfigFile iconFile = scadaDisplay.getFewsEnvironment().getDataStore().getConfig().getIconFiles().getDefaults().get(iconName);
            if (iconFile != null) {
                try (InputStream inputStream = iconFile.createInputStream()) {
                    icon = IconUtils.createIcon(inputStream, iconName);
                } catch (Exception e) {
                    icon = null;
                }
            }
            if (icon == null)
                log.error("Config.Error: icon for scada display not found: " + iconName);
        }
    }

    private void displayThresholdsDisplay() {
        SwingUtilities.invokeLater(() -> {
            ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
            if (launcher != null) {
                // Make display singular
                FewsExplorerPlugin runningPlugin = launcher.getRunningPlugin(ThresholdEventsTableViewer.class);
                // A running viewer is found by class and only gets focus, so repeated clicks do
                // not open extra viewers.
                if (runningPlugin != null)
                    launcher.requestFocus(runningPlugin.getClass());
                else {
                    ThresholdEventsTableViewer thresholdEventsTableViewer = new ThresholdEventsTableViewer();
                    if (title == null)
                        title = thresholdEventsTableViewer.getTitle();
                    // The icon passed here may be null if the lookup at construction failed.
                    launcher.launchFewsExplorerPlugin(thresholdEventsTableViewer, "", title, icon, false);
                }
            }
        });
    }
}
