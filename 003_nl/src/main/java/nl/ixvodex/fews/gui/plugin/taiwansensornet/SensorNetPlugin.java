/*
 * Opens a video window for each camera parameter that has data at a location selected in the
 * explorer. run walks every selected location and builds that location's time series sets for the
 * selected parameters. For each parameter in the Camera group that those sets contain, it opens a
 * VideoWindow titled with the location's short name. Each new window is placed 10 pixels right of
 * and below the previously opened one. That window is remembered in a static field, so the offset
 * carries across runs and plugin instances.
 */
package nl.ixvodex.fews.gui.plugin.taiwansensornet;

import java.awt.Point;
import java.util.HashMap;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.App;

@SuppressWarnings ({"PublicMethod"})
public class SensorNetPlugin implements FewsExplorerPlugin {

    @Override
    public boolean isAlive() {
        return false;
    }

    @Override
    public void toFront() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void run(FewsEnvironment fewsGui, String id) {
        FewsExplorerSelection Selection = fewsGui.getSelection();

        Parameters parameters2show = Selection.getParameters();
        Locations locations = Selection.getLocations();

        HashMap parameterGroups = new HashMap();

        int locationCount = locations.size();

        for (int i = 0; i < locationCount; i++) {
            Location pLoc = locations.get(i);

            // The same parameterGroups map is passed in for every location of this run.
            TimeSeriesSets TimeSeries = Selection.getFilters().createTimeSeriesSets(parameters2show, pLoc, parameterGroups);

            int n = parameters2show.size();
            for (int p = 0; p < n; p++) {
                Parameter pPar = parameters2show.get(p);
                if (pPar.getGroup().getId().equals("Camera")) {

                    if (TimeSeries.containParameter(pPar)) {

                        // The camera number is the part of the parameter id after its first six
                        // characters, so a remainder of 3 gives camera 3. A remainder that is not
                        // an integer throws NumberFormatException and ends the run.
                        int camera = Integer.parseInt(pPar.getId().substring(6));


                        VideoWindow vw = new VideoWindow(App.getMainWindow(), pLoc.getShortName(), pLoc.getId(), camera);
                        if(previousWindow!=null){
                            Point loc=previousWindow.getLocation();
                            vw.setLocation((int)loc.getX()+10,(int)loc.getY()+10);

                        }
                        vw.setVisible(true);
                        previousWindow=vw;
                    }

                }
            }

        }
    }

    private static VideoWindow previousWindow=null;
}
