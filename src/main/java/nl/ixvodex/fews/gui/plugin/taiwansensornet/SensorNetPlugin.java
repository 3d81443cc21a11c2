/*
 * Opens a video dialog for each selected location paired with each selected parameter of group
 * "Camera" that the explorer filters yield for that location. The camera number is parsed from the
 * parameter id. Each new window is placed relative to the last one opened, which a static field
 * remembers across runs and instances.
 */
package nl.ixvodex.fews.gui.plugin.taiwansensornet;

import java.awt.Point;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.App;

public class SensorNetPlugin  implements FewsExplorerPlugin
{
    /**
     * Holds the most recently shown window even after it has been closed, so later windows still
     * cascade from its position.
     */
    private static VideoWindow previousWindow = null;

    public void run(FewsEnvironment environment, String arguments)
    {
        FewsExplorerSelection selection = environment.getSelection();
        Parameters parameters = selection.getParameters();
        Locations locations = selection.getLocations();

        int n = locations.size();
        for (int i = 0; i < n; i++) {
            Location location = locations.get(i);
            // The sets are built for this location alone, so a camera parameter opens a window
            // only where the filters give it a series there.
            TimeSeriesSets timeSeriesSets = selection.getFilters().createTimeSeriesSets(parameters,location.asList());
            int m = parameters.size();
            for (int j = 0; j < m; j++) {
                Parameter  parameter  = parameters.get(j);
                if (parameter.getGroup().getId().equals("Camera")) {
                    if ( timeSeriesSets.containParameter(parameter) ) {
                        // Everything after the sixth character must be an integer: an id abcdef12
                        // gives camera 12. A shorter id or non-numeric suffix throws out of run.
                        int camera = Integer.parseInt(parameter.getId().substring(6));
                        VideoWindow  videoWindow = new VideoWindow(App.getMainWindow(), location.getShortName(), location.getId(), camera);
                        if (previousWindow != null) {
                            Point loc = previousWindow.getLocation();
                            // Each window goes 10 pixels right and down from the previous one,
                            // cascading them.
                            videoWindow.setLocation( (int)loc.getX() + 10, (int)loc.getY() + 10);
                        }
                        videoWindow.setVisible(true);
                        previousWindow = videoWindow;
                    }
                }
            }
        }
    }

    /**
     * Reports false regardless of open windows. The dialogs manage themselves, and toFront and
     * dispose do nothing.
     */
    public boolean isAlive()
    {
        return false;
    }

    public void toFront()
    {
    }

    public void dispose()
    {
    }
}
