/*
 * Listens for DOM mouse events on a SCADA display and, when the configured button is clicked the
 * configured number of times, brings up the threshold events viewer in the explorer. The icon is
 * loaded once, at construction, from the configured icon files. The launch itself runs later on
 * the Swing event thread and reuses a running viewer when there is one.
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

import org.apache.log4j.Logger;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MouseEvent;

public final class OpenThresholdsDisplayEventListener implements EventListener
{
    private static final Logger log = Logger.getLogger(OpenThresholdsDisplayEventListener.class);
    private final short requiredMouseButton;
    private final int requiredClickCount;
    private final ScadaPanel scadaPanel;
    private final ScadaDisplay scadaDisplay;
    private String title = null;
    private ImageIcon icon = null;

    public OpenThresholdsDisplayEventListener(short requiredMouseButton, int requiredClickCount, String title, String iconName, ScadaPanel scadaPanel, ScadaDisplay scadaDisplay)
    {
        this.requiredMouseButton = requiredMouseButton;
        this.requiredClickCount = requiredClickCount;
        this.scadaPanel = scadaPanel;
        this.scadaDisplay = scadaDisplay;
        this.title = title;
        // Must run after scadaDisplay is assigned, since getIcon reads the icon files through it.
        getIcon(iconName);
    }

    public void handleEvent(Event e)
    {
        short button = ((MouseEvent)e).getButton();
            // For DOM mouse events the detail field holds the click count, so a double-click
            // trigger needs requiredClickCount 2.
            int clickCount = ((MouseEvent)e).getDetail();

            if(button==requiredMouseButton&&clickCount==requiredClickCount)
        {
            displayThresholdsDisplay();
        }
    }

    /**
     * Looks the name up among the default icon files. A missing file or any error while reading
     * leaves icon null; this is logged, and the viewer can still be launched without an icon.
     */
    private void getIcon(String iconName)
    {
        if(iconName!=null)
        {
            ConfigFile configFile = scadaDisplay.getFewsEnvironment().getDataStore().getConfig().getIconFiles().getDefaults().get(iconName);
            if(configFile!=null)
            {
                try
                {
                    try(InputStream stream = configFile.createInputStream())
                    {
                        icon = IconUtils.createIcon(stream, iconName);
                    }
                }
                catch(Exception e)
                {
                    icon = null;
                }
            }
            if(icon == null)
            {
                log.error("Config.Error: icon for scada display not found: " + iconName);
            }
        }
    }

    private void displayThresholdsDisplay()
    {
        // Posted to the Swing event thread with invokeLater, so the launch happens after the
        // current event handling returns.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
                if(launcher!=null)
                {
                    FewsExplorerPlugin thresholdDisplay = launcher.getRunningPlugin(ThresholdEventsTableViewer.class);
                    // A running viewer is only given focus rather than a second one being opened.
                    if(thresholdDisplay!=null)
                        launcher.requestFocus(thresholdDisplay.getClass());
                    else
                    {
                        ThresholdEventsTableViewer fewsExplorerPlugin = new ThresholdEventsTableViewer();
                        // Without a configured title, the viewer's own title is used and stored in
                        // the field, so later launches reuse it.
                        if(title==null)
                            title = fewsExplorerPlugin.getTitle();
                        launcher.launchFewsExplorerPlugin(fewsExplorerPlugin, "", title, icon, false);
                    }
                }
            }
        });
    }
}
