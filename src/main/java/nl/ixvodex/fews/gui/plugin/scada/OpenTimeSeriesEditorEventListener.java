/*
 * A DOM event listener that opens the configured time series sets as a table when a mouse event
 * with the required button and click count reaches it. handleEvent only filters the event; the
 * dialog is built afterwards on the Swing event thread. The steps match the chart listener: a
 * non-dockable TimeSeriesDialog with the sets as selection, the environment's time zero as display
 * time and the sets' relative period as unzoomed period. It is handed to the explorer launcher
 * under the "table" view.
 */
package nl.ixvodex.fews.gui.plugin.scada;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.gui.explorer.ExplorerPluginLauncher;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MouseEvent;

public class OpenTimeSeriesEditorEventListener implements EventListener
{
	private final short requiredMouseButton;
	/**
	 * Compared exactly with the DOM detail value; a required count of 1 also fires on the first
	 * click of a double click.
	 */
	private final int requiredClickCount;
	private final TimeSeriesSets timeSeriesSets;
	private final String title;
	private final FewsEnvironment environment;

	public OpenTimeSeriesEditorEventListener(short requiredMouseButton,
			int requiredClickCount,
			TimeSeriesSets timeSeriesSets,
			String title,
			FewsEnvironment environment)
	{
		// All arguments are checked up front because they are used later, inside the deferred
		// runnable.
		if (requiredClickCount < 1)
			throw new IllegalArgumentException("requiredClickCount should be >= 1");
		if (timeSeriesSets == null)
			throw new IllegalArgumentException("timeSeriesSets is null");
		if (title == null)
			throw new IllegalArgumentException("title is null");
		if (environment == null)
			throw new IllegalArgumentException("environment is null");
		this.requiredMouseButton = requiredMouseButton;
		this.requiredClickCount = requiredClickCount;
		this.timeSeriesSets = timeSeriesSets;
		this.title = title;
		this.environment = environment;
	}

	public void handleEvent(Event e)
	{
		// Check if the event satisfies all conditions
		if (e != null && e instanceof MouseEvent)
		{
			final short mouseButton = ((MouseEvent)e).getButton();
			final int clickCount = ((MouseEvent)e).getDetail();
			// A mouse event whose button or click count differs is ignored.
			if (mouseButton == requiredMouseButton && clickCount == requiredClickCount)
				displayTimeSeriesEditor(timeSeriesSets, title, environment);
		}
	}


	private static void displayTimeSeriesEditor(final TimeSeriesSets timeSeriesSets,
			final String title,
			final FewsEnvironment environment)
	{
		// The editor is built later on the Swing event thread, not inside DOM event handling.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				// Create table view.
				TimeSeriesDialog timeSeriesDialog = new TimeSeriesDialog(title);
				timeSeriesDialog.markAsNonDockableDialog();
				timeSeriesDialog.setSelection(timeSeriesSets, null, null, null);
				timeSeriesDialog.setDisplayTime(environment.getTimeZero());
				// The unzoomed period comes from the configured time series sets.
				timeSeriesDialog.setConfiguredUnzoomedRelativePeriod(timeSeriesSets.getRelativePeriod());

				ExplorerPluginLauncher explorerPluginLauncher = FewsInstance.getLauncher();
				// When no launcher is available the dialog is built but not displayed.
				if (explorerPluginLauncher != null)
				{
					Icon icon = timeSeriesDialog.getImageIcon();
					// "table" is the view name passed to the launcher; it is the only difference
					// from the chart listener.
					explorerPluginLauncher.launchFewsExplorerPlugin(timeSeriesDialog, "table", title, icon, false);
				}
			}
		});

	}

}
