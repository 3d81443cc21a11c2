/*
 * A modal dialog shows a set of time series as a table on the left and a chart on the right of a
 * split pane. The constructor builds only the empty frame. initialize then fills both panes with
 * the same arrays and wires table edits to redraw the chart. Column and legend captions join the
 * parameter, the qualifier set when there is one, and the location short names with " - ". Whether
 * cells can be edited is decided by the dialog's isEditable flag, which the table options read on
 * every query.
 */
package nl.ixvodex.fews.system.plugin.supportStations;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.ColumnType;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TableOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class SupportStationTimeSeriesFloatArraysViewDialog extends FewsDialog {
	/**
	 * Both beans are created in initialize and stay null until then.
	 */
	private TimeSeriesTableBean timeSeriesTableBean = null;
	private TimeSeriesChartBean timeSeriesChartBean = null;
	/**
	 * Created once; initialize places the table on the left and the chart on the right.
	 */
	private final JSplitPane splitPane = new JSplitPane();
	/**
	 * true when time series need to be editable
	 */
	private boolean isEditable = false;

	/**
	 * The owner window is cast to JFrame, so any other Window type throws ClassCastException.
	 * Exceptions from setup are wrapped as RuntimeException, and the dialog is centred on its
	 * owner only when a top window is found.
	 */
	public SupportStationTimeSeriesFloatArraysViewDialog(final Window window, final String title,
														 final boolean modal) {
		super((JFrame) window, title, modal);

		try {
			jbInit();
			pack();
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
		if (WindowUtils.findTopWindow() != null) {
			WindowUtils.centerToOwner(this);
		}
	}

	/**
	 * A non-static inner class, so it reads the dialog's current isEditable on every call.
	 */
	private class SimpleTableOptions implements TableOptions {

		@Override
		public String getColumnCaption(final TimeSeriesArray timeSeries) {

			if (timeSeries.getHeader() instanceof FewsTimeSeriesHeader) {
				final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
				final ArrayList<String> captions = new ArrayList<String>(3);
				captions.add(header.getParameter().getShortName());

				// The qualifier part is left out when the set is NONE. For example, parameter H,
				// no qualifier and location L1 give "H - L1"; with qualifier Q the caption is "H -
				// Q - L1".
				if (header.getQualifierSet() != QualifierSet.NONE) {
					captions.add(header.getQualifierSet().getShortName());
				}

				captions.add(header.getLocation().getShortName());

				return TextUtils.join(captions.toArray(), " - ");

			} else {
				throw new IllegalArgumentException(" key is not of type FewsTimeSeriesHeader ");
			}
		}
		@Override
		public Period getColumnEditablePeriod(final TimeSeriesArray series, final ColumnType columnType,
											  final int seriesIndex) {


			// When editing is on, only the value and time columns are editable, at any time; all
			// other columns are never editable.
			if (!isEditable) {
				return Period.NEVER; // overall setting on dialog
			} else {
				if (columnType == ColumnType.VALUE) {
					return Period.ANY_TIME;
				} else if (columnType == ColumnType.TIME) {
					return Period.ANY_TIME;
				} else {
					return Period.NEVER;
				}
			}
		}

		@Override
		public int getPrecision(final TimeSeriesArray array) {
			// Every column is shown with two decimals.
			return 2;
		}


	}

	/**
	 * Redraws the edited series in the chart so that it matches the table.
	 */
	private void tableChangeListener(TimeSeriesArray timeSeries) {
		timeSeriesChartBean.update(timeSeries);
	}

	/**
	 * Builds legend captions the same way as the table's column captions.
	 */
	private static class ChartOptions extends DefaultChartOptions {

		@Override
		public String getSeriesCaption(TimeSeriesArray timeSeries) {
			if (timeSeries.getHeader() instanceof FewsTimeSeriesHeader) {
				final ArrayList<String> components = new ArrayList<String>();

				final FewsTimeSeriesHeader key = (FewsTimeSeriesHeader) timeSeries.getHeader();
				components.add(key.getParameter().getShortName());

				if (key.getQualifierSet() != QualifierSet.NONE) {
					components.add(key.getQualifierSet().getShortName());
				}

				components.add(key.getLocation().getShortName());

				return TextUtils.join(components.toArray(), " - ");
			} else {
				throw new IllegalArgumentException(" key is not of type FewsTimeSeriesHeader ");
			}
		}

		@Override
		public boolean isSeriesAnnotated(final TimeSeriesArray timeSeries) {
			// No series is drawn with annotations.
			return false;
		}
	}

	/**
	 * Provides the GUI of the dialog.
	 */
	@Override
	public JComponent getGUI() {
		// The panel is sized to the full screen, with a minimum of 725 by 350 pixels.
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(splitPane, BorderLayout.CENTER);
		panel.setMinimumSize(new Dimension(725, 350));
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		panel.setSize(screenSize.width, screenSize.height);
		panel.validate();
		return panel;
	}

	/**
	 * The dialog has no status bar and no default button.
	 */
	@Override
	public JComponent getStatusBar() {
		return null;
	}

	@Override
	public ActionListener createHelpTopicListener() {
		return FewsGuiUtil.createHelpTableOfContentsListener(this);
	}

	@Override
	public JToolBar getCommandRow() {
		// The dialog uses the standard command row from FewsDialog.
		return super.getStandardCommandRow();
	}

	@Override
	public JButton getDefaultButton() {
		return null;
	}

	/**
	 * The divider is 5 pixels wide and starts 1000 pixels from the left, so the table gets most of
	 * the width on wide screens.
	 */
	private void jbInit() {
		splitPane.setDividerSize(5);
		splitPane.setDividerLocation(1000);
		splitPane.setOneTouchExpandable(false);
	}


	/**
	 * Initialises the table and chart of the dialog.
	 *
	 * @param displayTime the display time
	 * @param outerSetArray the time series to show
	 * @param editable true if editing is allowed
	 */
	public void initialize(final long displayTime, final TimeSeriesArrays outerSetArray,
						   final boolean editable) {

		// The flag is stored before the table exists, because SimpleTableOptions consults it
		// whenever a column's editable period is requested.
		this.isEditable = editable;

		timeSeriesTableBean = new TimeSeriesTableBean(displayTime, new SimpleTableOptions());
		// The change listener casts the changed object to TimeSeriesArray before passing it on.
		timeSeriesTableBean.addChangeListener(o -> tableChangeListener((TimeSeriesArray) o) );
		// With null arrays, the table and chart are created but left empty.
		if (outerSetArray != null) {
			timeSeriesTableBean.init(outerSetArray);
		}
		timeSeriesTableBean.initContextMenu();

		// Chart times are formatted in GMT with the US locale.
		timeSeriesChartBean = new TimeSeriesChartBean(null,
													  FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss",
																				 TimeZoneUtils.GMT,
																				 Locale.US,
																				 null),
													  "local datum",
													  "global datum",
													  new SupportStationTimeSeriesFloatArraysViewDialog.ChartOptions());
		// A time marker named displayTime is placed at the display time.
		timeSeriesChartBean.putTimeMarker("displayTime", displayTime);
		timeSeriesChartBean.setLegendLocation(LegendTitlePlus.LegendLocation.HORIZONTAL);
		if (outerSetArray != null) {
			timeSeriesChartBean.init(outerSetArray);
		}


		splitPane.add(timeSeriesTableBean, JSplitPane.LEFT);
		splitPane.add(timeSeriesChartBean, JSplitPane.RIGHT);
	}







}
