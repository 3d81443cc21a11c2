/*
 * Opens the time series dialog always in table mode, ignoring the arguments it is given.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;

public class DataEditorTimeSeriesDialog extends TimeSeriesDialog {

	public void run(FewsEnvironment environment, String arguments) {
		super.run(environment, "table");
	}
}
