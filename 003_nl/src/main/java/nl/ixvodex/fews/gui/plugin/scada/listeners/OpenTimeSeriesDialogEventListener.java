/*
 * Opens a time-series dialog when a configured mouse button is clicked a configured number of
 * times on an element of a SCADA display. Each constructor fills exactly one data source: a
 * TimeSeriesSets object, a display id, or a display group plus display name. The other source
 * fields stay null, and handleEvent tests them in that order. On a matching click the listener
 * reads the panel's slider time and passes it to a static helper. The helper builds the dialog on
 * the Swing event thread, launches it as an explorer plugin and registers it with the
 * ScadaDisplay.
 */
package nl.ixvodex.fews.gui.plugin.scada.listeners;

import javax.swing.SwingUtilities;

import nl.ixvodex.fews.gui.explorer.ExplorerPluginLauncher;
import nl.ixvodex.fews.gui.plugin.scada.ScadaDisplay;
import nl.ixvodex.fews.gui.plugin.scada.ScadaPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.RelativePeriod;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MouseEvent;

public final class OpenTimeSeriesDialogEventListener implements EventListener {
	/**
	 * DOM button code compared as-is with MouseEvent.getButton(). It is not validated, so any
	 * short value is accepted, and a value no event carries means the listener never fires.
	 */
	private final short requiredMouseButton;
	/**
	 * Matched exactly against the event's detail, which the DOM sets to the click count. With 2,
	 * only the second click of a double click fires; the first click has detail 1 and is ignored.
	 */
	private final int requiredClickCount;
	private final TimeSeriesSets timeSeriesSets;
	private final String title;
	private final ScadaPanel scadaPanel;
	private final ScadaDisplay scadaDisplay;
	private final boolean showGraph;
	private final boolean showTable;
	private final String displayId;
	private final String displayGroupName;
	private final String displayName;
	/**
	 * Used only by the display-id and display-group paths and may be null there, since no
	 * constructor checks it.
	 */
	private final RelativePeriod relativePeriod;

	/**
	 * Display-group variant. Both names are required because handleEvent writes them into the
	 * descriptor whenever displayId is null.
	 */
	public OpenTimeSeriesDialogEventListener(short requiredMouseButton, int requiredClickCount, String displayGroupName, String displayName, RelativePeriod relativePeriod, String title, ScadaPanel scadaPanel, ScadaDisplay scadaDisplay, boolean showGraph, boolean showTable) {
		if(requiredClickCount < 1) throw new IllegalArgumentException("requiredClickCount should be >= 1, was " + requiredClickCount);
		if(displayGroupName == null) throw new IllegalArgumentException("displayGroupName is null");
		if(title == null) throw new IllegalArgumentException("title is null");
		if(scadaPanel == null) throw new IllegalArgumentException("scadaPanel is null");
		if(scadaDisplay == null) throw new IllegalArgumentException("scadaDisplay is null");
		if(displayName == null) throw new IllegalArgumentException("displayName == null");
		this.requiredMouseButton = requiredMouseButton;
		this.requiredClickCount = requiredClickCount;
		this.timeSeriesSets = null;
		this.title = title;
		this.scadaPanel = scadaPanel;
		this.scadaDisplay = scadaDisplay;
		this.showGraph = showGraph;
		this.showTable = showTable;
		this.displayGroupName = displayGroupName;
		this.displayName = displayName;
		this.relativePeriod = relativePeriod;
		this.displayId = null;
	}

	/**
	 * Display-id variant. It leaves displayGroupName and displayName null, which is safe because
	 * handleEvent checks displayId first.
	 */
	public OpenTimeSeriesDialogEventListener(short requiredMouseButton, int requiredClickCount, String displayId, RelativePeriod relativePeriod, String title, ScadaPanel scadaPanel, ScadaDisplay scadaDisplay, boolean showGraph, boolean showTable) {
		if(requiredClickCount < 1) throw new IllegalArgumentException("requiredClickCount should be >= 1, was " + requiredClickCount);
		if(displayId == null) throw new IllegalArgumentException("displayId is null");
		if(title == null) throw new IllegalArgumentException("title is null");
		if(scadaPanel == null) throw new IllegalArgumentException("scadaPanel is null");
		if(scadaDisplay == null) throw new IllegalArgumentException("scadaDisplay is null");
		this.requiredMouseButton = requiredMouseButton;
		this.requiredClickCount = requiredClickCount;
		this.timeSeriesSets = null;
		this.title = title;
		this.scadaPanel = scadaPanel;
		this.scadaDisplay = scadaDisplay;
		this.showGraph = showGraph;
		this.showTable = showTable;
		this.displayId = displayId;
		this.relativePeriod = relativePeriod;
		this.displayGroupName = null;
		this.displayName = null;
	}

	/**
	 * Time-series-sets variant. relativePeriod stays null because the helper takes the period from
	 * the sets themselves.
	 */
	public OpenTimeSeriesDialogEventListener(short requiredMouseButton, int requiredClickCount, TimeSeriesSets timeSeriesSets, String title, ScadaPanel scadaPanel, ScadaDisplay scadaDisplay, boolean showGraph, boolean showTable) {
		if(requiredClickCount < 1) throw new IllegalArgumentException("requiredClickCount should be >= 1");
		if(timeSeriesSets == null) throw new IllegalArgumentException("timeSeriesSets is null");
		if(title == null) throw new IllegalArgumentException("title is null");
		if(scadaPanel == null) throw new IllegalArgumentException("scadaPanel is null");
		if(scadaDisplay == null) throw new IllegalArgumentException("scadaDisplay is null");
		this.requiredMouseButton = requiredMouseButton;
		this.requiredClickCount = requiredClickCount;
		this.timeSeriesSets = timeSeriesSets;
		this.title = title;
		this.scadaPanel = scadaPanel;
		this.scadaDisplay = scadaDisplay;
		this.showGraph = showGraph;
		this.showTable = showTable;
		this.displayId = null;
		this.displayGroupName = null;
		this.displayName = null;
		this.relativePeriod = null;
	}

	public void handleEvent(Event event) {
		// Any other event type is ignored without error, including a null event.
		if(event == null || !(event instanceof MouseEvent)) return;
		short button = ((MouseEvent)event).getButton();
		int detail = ((MouseEvent)event).getDetail();
		if(button == requiredMouseButton && detail == requiredClickCount) {
			if (timeSeriesSets != null) {
				// The slider time is read here, on the dispatching thread, so the dialog opens at
				// the time shown when the click happened rather than when the queued Swing task
				// runs.
				displayTimeSeriesDialog(timeSeriesSets, title, scadaPanel.getSliderTime(), scadaDisplay, showGraph, showTable);
			} else {
				// The descriptor is "scadapanel" followed by either the display id or the group
				// and display name in quotes. It is passed to the launcher as the plugin
				// descriptor.
				StringBuilder builder = new StringBuilder("scadapanel ");
				if (displayId != null) {
					builder.append(" displayId '");
					builder.append(displayId);
					builder.append('\'');
				} else {
					builder.append(" displayGroup '");
					builder.append(displayGroupName);
					builder.append("' display '");
					builder.append(displayName);
					builder.append('\'');
				}
				displayTimeSeriesDialog(builder.toString(), relativePeriod, title, scadaPanel.getSliderTime(), scadaDisplay, showGraph, showTable);
			}
		}
	}

	/**
	 * All construction is queued with invokeLater so the Swing dialog is created and changed only
	 * on the event thread. The dialog is locked before it is initialised. If no launcher exists,
	 * the dialog is still configured and registered with the ScadaDisplay, but it is never
	 * launched.
	 */
	private static void displayTimeSeriesDialog(String descriptor, final RelativePeriod relativePeriod, final String title, final long displayTime, final ScadaDisplay scadaDisplay, final boolean showGraph, final boolean showTable) {
		SwingUtilities.invokeLater(() -> {
			TimeSeriesDialog timeSeriesDialog = new TimeSeriesDialog(title);
			timeSeriesDialog.setLockedForChange(true);
			timeSeriesDialog.initTimeDialog(scadaDisplay.getFewsEnvironment());
			timeSeriesDialog.setDisplayTime(displayTime);
			timeSeriesDialog.setConfiguredUnzoomedRelativePeriod(relativePeriod);
			ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
			if (launcher != null) {
				launcher.launchFewsExplorerPlugin(timeSeriesDialog, descriptor, title, timeSeriesDialog.getImageIcon(), false);
			}
			timeSeriesDialog.showChart(showGraph);
			timeSeriesDialog.showTable(showTable);
			// This registration runs whether or not a launcher was found.
			scadaDisplay.addOpenedDisplay(timeSeriesDialog);
		});
	}

	/**
	 * Same sequence as the descriptor helper, with three differences. The sets are selected first,
	 * the unzoomed period comes from them, and the plugin is launched under the fixed descriptor
	 * "chart".
	 */
	private static void displayTimeSeriesDialog(final TimeSeriesSets timeSeriesSets, final String title, final long displayTime, final ScadaDisplay scadaDisplay, final boolean showGraph, final boolean showTable) {
		SwingUtilities.invokeLater(() -> {
			TimeSeriesDialog timeSeriesDialog = new TimeSeriesDialog(title);
			timeSeriesDialog.setSelectedTimeSeriesSets(timeSeriesSets, false);
			timeSeriesDialog.setLockedForChange(true);
			timeSeriesDialog.initTimeDialog(scadaDisplay.getFewsEnvironment());
			timeSeriesDialog.setDisplayTime(displayTime);
			timeSeriesDialog.setConfiguredUnzoomedRelativePeriod(timeSeriesSets.getRelativePeriod());
			ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
			if (launcher != null) {
				launcher.launchFewsExplorerPlugin(timeSeriesDialog, "chart", title, timeSeriesDialog.getImageIcon(), false);
			}
			timeSeriesDialog.showChart(showGraph);
			timeSeriesDialog.showTable(showTable);
			scadaDisplay.addOpenedDisplay(timeSeriesDialog);
		});
	}
}
