/*
 * Opens a grid display when an SVG object gets the configured mouse button and click count,
 * passing the plot id and the scada panel's slider time at the moment of the click. The launch
 * runs later on the Swing event thread. First the stored SpatialDisplay group and plot settings
 * are deleted. Then a new GridDisplay is launched from the given display file with the grid icon,
 * set to the plot and time, and registered with the scada display.
 */
package nl.ixvodex.fews.gui.plugin.scada.listeners;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.gui.explorer.ExplorerPluginLauncher;
import nl.ixvodex.fews.gui.plugin.grid.GridDisplay;
import nl.ixvodex.fews.gui.plugin.scada.ScadaDisplay;
import nl.ixvodex.fews.gui.plugin.scada.ScadaPanel;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.IconUtils;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MouseEvent;

public final class OpenGridDisplayEventListener implements EventListener {
    private final short requiredMouseButton;
    private final int requiredClickCount;
    private final String title;
    private final ScadaPanel scadaPanel;
    private final ScadaDisplay scadaDisplay;
    private final String gridDisplayFile;
    private final String gridPlotId;
    private final ImageIcon icon;


    public OpenGridDisplayEventListener(short requiredMouseButton, int requiredClickCount,
                                        String gridDisplayFile, String gridPlotId, String title,
                                        ScadaPanel scadaPanel, ScadaDisplay scadaDisplay) {
        // Every argument except the mouse button is checked; the icon is looked up once here and
        // reused for each launch.
        if (requiredClickCount < 1) throw new IllegalArgumentException("requiredClickCount should be >= 1, was " + requiredClickCount);
        if (gridDisplayFile == null) throw new IllegalArgumentException("gridDisplayFile is null");
        if (gridPlotId == null) throw new IllegalArgumentException("gridPlotId is null");
        if (title == null) throw new IllegalArgumentException("title is null");
        if (scadaPanel == null) throw new IllegalArgumentException("scadaPanel is null");
        if (scadaDisplay == null) throw new IllegalArgumentException("scadaDisplay is null");
        this.requiredMouseButton = requiredMouseButton;
        this.requiredClickCount = requiredClickCount;
        this.title = title;
        this.scadaPanel = scadaPanel;
        this.scadaDisplay = scadaDisplay;
        this.gridDisplayFile = gridDisplayFile;
        this.gridPlotId = gridPlotId;
        icon = IconUtils.getIcon(GridDisplay.class, "icons", "grid.gif");
    }

    public void handleEvent(Event currentEvent) {
        // Null and non-mouse events are ignored, and a mouse event matches only when both its
        // button and its click count equal the configured ones.
        if (currentEvent == null || !(currentEvent instanceof MouseEvent))
            return;
        short button = ((MouseEvent)currentEvent).getButton();
        int detail = ((MouseEvent)currentEvent).getDetail();
        // The slider time is read here at click time, not later when the queued Runnable runs.
        if (button == requiredMouseButton && detail == requiredClickCount)
            displayGridDisplay(title, scadaPanel.getSliderTime());
    }

    private void displayGridDisplay(final String title, final long time) {
        // Swing components are created and launched on the event dispatch thread, so the work is
        // queued there.
        SwingUtilities.invokeLater(() -> {
            // Always remove the stored groupName/plotName user settings before launching
            UserSettings.deleteValue("SpatialDisplay", "groupName");
            UserSettings.deleteValue("SpatialDisplay", "plotName");

            GridDisplay gridDisplay = new GridDisplay();
            ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
            // Without a launcher the GridDisplay is still set to the plot and time and added to
            // the scada display, but never launched.
            if (launcher != null)
                launcher.launchFewsExplorerPlugin(gridDisplay, gridDisplayFile, title, icon, false);
            gridDisplay.setSelectedGridPlotById(gridPlotId); // to be set after launching
            gridDisplay.setSelectedTime(time);
            scadaDisplay.addOpenedDisplay(gridDisplay);
        });
    }
}
