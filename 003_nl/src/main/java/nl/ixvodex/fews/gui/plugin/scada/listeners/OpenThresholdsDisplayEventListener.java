/*
 * Shows the threshold events table viewer when a DOM mouse event matches a configured button and
 * click count, and reuses a viewer that is already running. The constructor resolves the optional
 * icon name against the icon files in the display's configuration. If the icon cannot be found or
 * read, it logs the problem and leaves the icon null. handleEvent compares the button and click
 * count and passes a match to displayThresholdsDisplay. That method runs on the Swing event thread
 * and either focuses the running viewer or launches a new one with the configured or default
 * title.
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
     * Null means no title was configured; it is then filled in from the first viewer launched and
     * kept for later launches.
     */
    private String title = null;
    /**
     * Stays null when no icon name is given or the configured icon cannot be loaded, and the
     * launcher then receives a null icon.
     */
    private ImageIcon icon = null;

    public OpenThresholdsDisplayEventListener(short requiredMouseButton, int requiredClickCount, String title, String icon,
                                              ScadaPanel scadaPanel, ScadaDisplay scadaDisplay) {
        this.requiredMouseButton = requiredMouseButton;
        this.requiredClickCount = requiredClickCount;
        this.scadaPanel = scadaPanel;
        this.scadaDisplay = scadaDisplay;
        this.title = title;
        // Must come after scadaDisplay is assigned, because the icon lookup goes through that
        // display's environment and config.
        getIcon(icon);
    }

    @Override
    public void handleEvent(Event event) {
        short mouseButton = ((MouseEvent) event).getButton();
        int clickCount = ((MouseEvent) event).getDetail();

        // Requires an exact match on both button and click count, since detail holds the click
        // count of a DOM mouse event.
        if (mouseButton != requiredMouseButton || clickCount != requiredClickCount) return;
        displayThresholdsDisplay();
    }

    /**
     * Looks the name up in the default icon files; a null name skips both the lookup and the
     * logging.
     */
    private void getIcon(String icon) {
        if (icon != null) {
            ConfigFile iconConfigFile = scadaDisplay.getFewsEnvironment().getDataStore().getConfig().getIconFiles()
                    .getDefaults().get(icon);
            if (iconConfigFile != null) {
                // The try-with-resources block closes the config stream whether decoding succeeds
                // or fails.
                try (InputStream iconInputStream = iconConfigFile.createInputStream()) {
                    this.icon = IconUtils.createIcon(iconInputStream, icon);
                } catch (Exception e) {
                    // A read failure is logged with its cause and then treated like a missing icon
                    // by the check below.
                    log.error("Config.Error: failed to read icon for scada display: {}", icon, e);
                    this.icon = null;
                }
            }
            // Covers both a name absent from the config and a failed read, so an unknown name logs
            // one error and a read failure logs two.
            if (this.icon == null)
                log.error("Config.Error: icon for scada display not found: {}", icon);
        }
    }

    private void displayThresholdsDisplay() {
        SwingUtilities.invokeLater(() ->
        {
            ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
            // Without a launcher nothing can be shown or focused, so the click is dropped.
            if (launcher == null) return;

            // Only one viewer is opened from here: a running one is focused by its class instead
            // of launching a second.
            FewsExplorerPlugin plugin = launcher.getRunningPlugin(ThresholdEventsTableViewer.class);
            if (plugin != null) {
                launcher.requestFocus(plugin.getClass());
            } else {
                ThresholdEventsTableViewer thresholdEventsDisplay = new ThresholdEventsTableViewer();
                if (title == null)
                    title = thresholdEventsDisplay.getTitle();
                // Passes an empty string where OpenTaskRunDialogListener passes its display file
                // name.
                launcher.launchFewsExplorerPlugin(thresholdEventsDisplay, "", title, this.icon, false);
            }
        });
    }
}
