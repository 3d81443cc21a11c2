/*
 * Runs the time-series dialog with its argument fixed to "chart", ignoring the arguments passed
 * in.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;

public class PlotsTimeSeriesDialog extends TimeSeriesDialog {

    @Override
    public void run(FewsEnvironment environment, String arguments) {
        super.run(environment, "chart");
    }

}
