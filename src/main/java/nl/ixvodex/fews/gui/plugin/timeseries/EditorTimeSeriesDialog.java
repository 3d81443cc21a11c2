/*
 * Runs the time series dialog with empty arguments, whatever arguments are passed.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;

public class EditorTimeSeriesDialog extends TimeSeriesDialog
{
	@Override
	public void run(FewsEnvironment environment, String arguments2)
	{
		super.run(environment, "");
	}

}
