/*
 * Opens a time-series dialog in editor form when a configured mouse button is clicked a configured
 * number of times on a SCADA display element. It mirrors the dialog listener's three sources:
 * time-series sets, display id, or display group with display name. Each constructor sets one
 * source and nulls the rest. handleEvent picks the first non-null source in that order, reads the
 * panel's slider time, and hands everything to a static helper that runs on the Swing event
 * thread. Unlike the dialog listener, both helpers lock the dialog against change only as the last
 * step before registering it with the ScadaDisplay.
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

public final class OpenTimeSeriesEditorEventListener implements EventListener {
	/**
	 * Compared unchanged with the DOM MouseEvent button code, and not range-checked.
	 */
	private final short requiredMouseButton;
	/**
	 * Must equal the event's detail (click count) exactly. For example, 1 fires on the first click
	 * of a double click but not on the second, whose detail is 2.
	 */
	private final int requiredClickCount;
	private final TimeSeriesSets timeSeriesSets;
	private final String title;
	private final ScadaPanel scadaPanel;
	private final ScadaDisplay scadaDisplay;
	private final boolean showGraph;
	private final boolean showTable;
	private final String displayId;
	/**
	 * Null for the time-series-sets constructor, and unchecked (possibly null) in the other two.
	 */
	private final RelativePeriod relativePeriod;
	private final String displayGroupName;
	private final String displayName;

	/**
	 * Group-and-name variant. Both names are rejected when null because handleEvent writes them
	 * into the descriptor when displayId is null.
	 */
	public OpenTimeSeriesEditorEventListener(short requiredMouseButton, int requiredClickCount, String displayGroupName, String displayName, RelativePeriod relativePeriod, String title, ScadaPanel scadaPanel, ScadaDisplay scadaDisplay, boolean showGraph, boolean showTable) {
		if(requiredClickCount < 1) throw new IllegalArgumentException("requiredClickCount should be >= 1");
		if(title == null) throw new IllegalArgumentException("title is null");
		if(scadaPanel == null) throw new IllegalArgumentException("scadaPanel is null");
		if(scadaDisplay == null) throw new IllegalArgumentException("scadaDisplay is null");
		if(displayGroupName == null) throw new IllegalArgumentException("displayGroupName is null");
		if(displayName == null) throw new IllegalArgumentException("displayName == null");
		this.requiredMouseButton = requiredMouseButton;
		this.requiredClickCount = requiredClickCount;
		this.timeSeriesSets = null;
		this.title = title;
		this.scadaPanel = scadaPanel;
		this.scadaDisplay = scadaDisplay;
		this.showGraph = showGraph;
		this.showTable = showTable;
		this.displayId = null;
		this.relativePeriod = relativePeriod;
		this.displayGroupName = displayGroupName;
		this.displayName = displayName;

	}

	/**
	 * Display-id variant, with the group and name fields left null.
	 */
	public OpenTimeSeriesEditorEventListener(short requiredMouseButton, int requiredClickCount, String displayId, RelativePeriod relativePeriod, String title, ScadaPanel scadaPanel, ScadaDisplay scadaDisplay, boolean showGraph, boolean showTable) {
		if(requiredClickCount < 1) throw new IllegalArgumentException("requiredClickCount should be >= 1, was " + requiredClickCount);
		if(title == null) throw new IllegalArgumentException("title is null");
		if(scadaPanel == null) throw new IllegalArgumentException("scadaPanel is null");
		if(scadaDisplay == null) throw new IllegalArgumentException("scadaDisplay is null");
		if(displayId == null) throw new IllegalArgumentException("displayId is null");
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
	 * Sets variant. The period is later read from timeSeriesSets, so relativePeriod is nulled.
	 */
	public OpenTimeSeriesEditorEventListener(short requiredMouseButton, int requiredClickCount, TimeSeriesSets timeSeriesSets, String title, ScadaPanel scadaPanel, ScadaDisplay scadaDisplay, boolean showGraph, boolean showTable) {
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
		this.relativePeriod = null;
		this.displayGroupName = null;
		this.displayName = null;
	}

	public void handleEvent(Event event) {
		// Non-mouse events and null are dropped without any action.
		if(event == null || !(event instanceof MouseEvent)) return;
		short button = ((MouseEvent)event).getButton();
		int detail = ((MouseEvent)event).getDetail();
		if(button == requiredMouseButton && detail == requiredClickCount) {
			if (timeSeriesSets != null) {
				// The slider time is captured on the calling thread, before the Swing task is
				// queued, so the editor uses the time current at the click.
				displayTimeSeriesEditor(timeSeriesSets, title, scadaPanel.getSliderTime(), scadaDisplay, showGraph, showTable);
			} else {
				// The descriptor starts with "table". A display id of X gives: table displayId
				// 'X'. A group G with display D gives: table displayGroup 'G' display 'D'.
				StringBuilder builder = new StringBuilder("table");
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
				displayTimeSeriesEditor(builder.toString(), relativePeriod, title, scadaPanel.getSliderTime(), scadaDisplay, showGraph, showTable);
			}
		}
	}

	/**
	 * Queued on the Swing event thread. It selects the sets, initialises the time settings from
	 * the display's environment, launches under the fixed descriptor "table", applies the graph
	 * and table flags, and only then locks the dialog.
	 */
	private static void displayTimeSeriesEditor(final TimeSeriesSets timeSeriesSets, final String title, final long displayTime, final ScadaDisplay scadaDisplay,
		final boolean showGraph, final boolean showTable) {
		SwingUtilities.invokeLater(() -> {
			TimeSeriesDialog timeSeriesDialog = new TimeSeriesDialog(title);
			timeSeriesDialog.setSelectedTimeSeriesSets(timeSeriesSets, false);
			timeSeriesDialog.initTimeDialog(scadaDisplay.getFewsEnvironment());
			timeSeriesDialog.setDisplayTime(displayTime);
			timeSeriesDialog.setConfiguredUnzoomedRelativePeriod(timeSeriesSets.getRelativePeriod());
			ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
			// With no launcher, the steps below still run, so the dialog is configured and
			// registered but not shown as a plugin.
			if (launcher != null) {
				launcher.launchFewsExplorerPlugin(timeSeriesDialog, "table", title, timeSeriesDialog.getImageIcon(), false);
			}
			timeSeriesDialog.showChart(showGraph);
			timeSeriesDialog.showTable(showTable);
			timeSeriesDialog.setLockedForChange(true);
			scadaDisplay.addOpenedDisplay(timeSeriesDialog);
		});
	}

	/**
	 * Unlike the sets helper, this one selects no time series itself; the content is identified
	 * only by the descriptor handed to the launcher.
	 */
	private static void displayTimeSeriesEditor(String descriptor, RelativePeriod relativePeriod, String title, long displayTime, ScadaDisplay scadaDisplay, boolean showGraph, boolean showTable) {
		SwingUtilities.invokeLater(() -> {
			TimeSeriesDialog timeSeriesDialog = new TimeSeriesDialog(title);
			timeSeriesDialog.initTimeDialog(scadaDisplay.getFewsEnvironment());
			timeSeriesDialog.setDisplayTime(displayTime);
			timeSeriesDialog.setConfiguredUnzoomedRelativePeriod(relativePeriod);
			ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
			if (launcher != null) {
				launcher.launchFewsExplorerPlugin(timeSeriesDialog, descriptor, title, timeSeriesDialog.getImageIcon(), false);
			}
			timeSeriesDialog.showChart(showGraph);
			timeSeriesDialog.showTable(showTable);
			// Locked after the chart and table flags are applied, matching the sets helper.
			timeSeriesDialog.setLockedForChange(true);
			scadaDisplay.addOpenedDisplay(timeSeriesDialog);
		});
	}
}
