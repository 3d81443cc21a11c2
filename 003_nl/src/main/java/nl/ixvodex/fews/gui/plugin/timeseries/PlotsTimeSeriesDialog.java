/*
 * Runs the inherited time series dialog with " chart" appended to the plugin id.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;

public class PlotsTimeSeriesDialog extends TimeSeriesDialog {

    @Override
    public void run(FewsEnvironment fewsEnvironment, String pluginId) throws Exception {
        super.run(fewsEnvironment, pluginId + " chart");
    }
}
