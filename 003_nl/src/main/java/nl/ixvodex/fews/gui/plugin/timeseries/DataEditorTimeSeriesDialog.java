/*
 * Opens the inherited time series dialog on the "table" tab, whatever tabName the caller passes.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;

public class DataEditorTimeSeriesDialog extends TimeSeriesDialog {

    @Override
    public void run(final FewsEnvironment environment, final String tabName) throws Exception {
        super.run(environment, "table");
    }
}
