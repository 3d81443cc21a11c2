/*
 * Shows one set of time series as a table and a chart side by side in a split pane, with a toolbar
 * above them. The constructor builds both beans, and initialize passes the same TimeSeriesArrays
 * to each and sets the chart's display-time marker. The two listener fields drive the toolbar
 * toggles: one moves the divider to show only the table or only the chart, the other switches
 * chart editing and external table editing together. Both the listeners and setEditable find their
 * buttons with toolBar.get(listener), and those buttons are registered only in addTableToggel.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBeanListener;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class SimpleTimeSeriesFloatArraysViewPanel extends JPanel {
	private JToolBarPlus toolBar = new JToolBarPlus();
	private TimeSeriesTableBean timeSeriesTableBean;
	private TimeSeriesChartBean timeSeriesChartBean;
	private JSplitPane splitPane;
	private static Messages messages = Messages.initLanguage(SimpleTimeSeriesFloatArraysViewPanel.class.getPackage()
		.getName(), "messages");

	public SimpleTimeSeriesFloatArraysViewPanel(long timeZero) {
		this(timeZero, "local datum", "global datum");
	}

	public SimpleTimeSeriesFloatArraysViewPanel(long timeZero, String localDatumName, String globalDatumName) {
		setLayout(new BorderLayout());
		toolBar.setIconResource(this.getClass(), "icons");
		add(toolBar, BorderLayout.NORTH);

		splitPane = new JSplitPane();
		splitPane.setOneTouchExpandable(false);
		splitPane.setDividerLocation(0.0);
		add(splitPane, BorderLayout.CENTER);

		timeSeriesTableBean = new TimeSeriesTableBean(timeZero, DateFormat.getInstance(), messages
			.getString("TimeSeriesTableModel.date/time"));
		timeSeriesTableBean.initContextMenu();

		timeSeriesChartBean = new TimeSeriesChartBean(localDatumName, globalDatumName);

		// Saves the divider position before the two components are added and restores it
		// afterwards, so the position set above is kept.
		int location = splitPane.getDividerLocation();
		splitPane.add(timeSeriesTableBean, "left");
		splitPane.add(timeSeriesChartBean, "right");
		splitPane.setDividerLocation(location);

		// A proportional divider location is converted to pixels from the pane's current size, so
		// the 0.0 or 1.0 position is applied again after every resize.
		addComponentListener(new ComponentListener() {
			public void componentResized(ComponentEvent e) {
				// Passes a null event, which the listener never reads.
				tableButtonActionListener.actionPerformed(null);
			}

			public void componentMoved(ComponentEvent e) {
			}

			public void componentShown(ComponentEvent e) {
			}

			public void componentHidden(ComponentEvent e) {
			}
		});
	}

	public void setEditableSeries(TimeSeriesArrays editSeries) {
		// Editing is enabled only for a non-null, non-empty series; an empty TimeSeriesArrays
		// disables it.
		setEditable(editSeries != null && editSeries.size() > 0);
		timeSeriesTableBean.setEditableSeries(editSeries);
		// Rebuilds the context menu after the editable series changes.
		timeSeriesTableBean.initContextMenu();
	}

	public void addTableToggel() {
		toolBar.add("table.png", messages.getString("Global.Table"), tableButtonActionListener, false);
		toolBar.add("chart_curve_edit.png", messages.getString("Global.ChartEdit"),
			chartEditingActionListener, false);
		// Fetches the chart-editing toggle, which starts disabled until setEditable(true) enables
		// it.
		AbstractButton tableButton = toolBar.get(chartEditingActionListener);
		tableButton.setEnabled(false);
	}

	public void initialize(long time0, TimeSeriesArrays timeSeriesArrays) {
		// Keeps the table's current editing state.
		initialize(time0, timeSeriesArrays, timeSeriesTableBean.isEditingEnabled());
	}

	public void initialize(long time0, TimeSeriesArrays timeSeriesArrays, boolean isEditable) {
		timeSeriesTableBean.setEditingEnabled(isEditable);
		timeSeriesChartBean.putTimeMarker("displayTime", time0);
		timeSeriesChartBean.setVerticalLegend(false);
		// With null arrays, the editing flag and time marker are still applied, but the table and
		// chart keep their previous data.
		if (timeSeriesArrays != null) {
			timeSeriesTableBean.init(timeSeriesArrays);
			timeSeriesChartBean.init(timeSeriesArrays);
		}
	}

	public TimeSeriesChartBean getChartBean() {
		return timeSeriesChartBean;
	}

	public TimeSeriesTableBean getTableBean() {
		return timeSeriesTableBean;
	}

	public TimeSeriesArrays getChangedTimeSeriesArrays() {
		// Returns null while editing is off, even if edits were made earlier.
		if (timeSeriesTableBean.isEditingEnabled())
			return timeSeriesTableBean.getChangedTimeSeriesArrays();
		else
			return null;
	}

	public void setDateFormat(DateFormat format) {
		timeSeriesTableBean.setDateFormat(format);
		// The cast requires a SimpleDateFormat; any other DateFormat subclass throws
		// ClassCastException.
		timeSeriesChartBean.setDateFormat((SimpleDateFormat) format);
	}

	public void addTableBeanListener(TimeSeriesTableBeanListener tableListener) {
		timeSeriesTableBean.addListener(tableListener);
	}

	public void addChartBeanListener(TimeSeriesChartBeanListener chartBeanListener) {
		timeSeriesChartBean.addListener(chartBeanListener);
	}

	public void setDisplayPeriod(Period displayPeriod) {
		timeSeriesChartBean.setUnzoomedPeriod(displayPeriod);
	}

	public void setTitle(String title) {
		timeSeriesChartBean.setTitle(title);
	}

	public void setEditable(boolean editable) {
		AbstractButton tableButton = toolBar.get(chartEditingActionListener);
		// If editing is being turned off while the chart-edit toggle is on, doClick unselects it
		// and fires chartEditingActionListener. That switches off chart and external table editing
		// before the button is disabled.
		if (!editable && tableButton.isSelected()) {
			tableButton.doClick();
		}
		tableButton.setEnabled(editable);
		timeSeriesTableBean.setEditingEnabled(editable);
		timeSeriesTableBean.setValueEditingEnabled(editable);
		timeSeriesChartBean.repaint();
	}

	private ActionListener tableButtonActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			AbstractButton tableButton = toolBar.get(tableButtonActionListener);
			// Selected puts the divider at the far right, giving the whole width to the table on
			// the left; unselected collapses the table so the chart fills the pane.
			if (tableButton.isSelected())
				splitPane.setDividerLocation(1.0);
			else
				splitPane.setDividerLocation(0.0);
		}
	};

	private ActionListener chartEditingActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			AbstractButton tableButton = toolBar.get(chartEditingActionListener);
			// The chart and the table both follow the same button state, so the two editing modes
			// stay in step.
			timeSeriesChartBean.setChartEditingEnabled(tableButton.isSelected());
			timeSeriesTableBean.setExternalEditingEnabled(tableButton.isSelected());
		}
	};
}
