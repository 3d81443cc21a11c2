/*
 * A Swing dialog that shows a set of time series twice, as a table on the left and a chart on the
 * right of a split pane. The constructor only sets up the split pane. The table and chart beans
 * are built in initialize, so that method must run before the dialog has content. An edit in the
 * table is passed to the chart through TableBeanListener.changed, which keeps both views in step.
 * Chart colour, marker, line style and axis range come from the optional display options, looked
 * up by the series parameter and whether its time step is equidistant. Fixed defaults apply when
 * there are no options or the header is not a FEWS header.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultTimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBeanListener;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class TypicalProfileViewDialog extends FewsDialog
{

	/**
	 * Created in initialize and null until then, like the chart bean below.
	 */
	private TimeSeriesTableBean timeSeriesTableBean;

	private TimeSeriesChartBean timeSeriesChartBean;

	private JSplitPane splitPane = new JSplitPane();

	/**
	 * Set by initialize and returned by isColumnEditable for every column and time alike.
	 */
	private boolean isEditable;

	/**
	 * Read each time the chart listener is asked, so options set after initialize still apply to
	 * later lookups; null selects the defaults in ChartBeanListener.
	 */
	private TimeSeriesDisplayOptions displayOptions = null;

	private class TableBeanListener implements TimeSeriesTableBeanListener
	{
		public String getColumnCaption(TimeSeriesArray array)
		{
			TimeSeriesHeader header = array.getHeader();
			String parameterId = header.getParameterId();
			// Headers without a parameter id fall back to their string form as the caption.
			if (parameterId == null)
				return header.toString();
			return parameterId;
		}

		public Color getColumnHeaderColor(TimeSeriesArray floatArray)
		{
			return null;
		}

		public boolean isColumnEditable(TimeSeriesArray array, long time)
		{
			return TypicalProfileViewDialog.this.isEditable;
		}

		public void selectionChanged(TimeSeriesArray array)
		{
		}

		public void changed(TimeSeriesArray array)
		{
			// Pushes the edited series to the chart so it is redrawn with the new values.
			TypicalProfileViewDialog.this.timeSeriesChartBean.update(array);
		}

		public Integer getPrecision(TimeSeriesArray array)
		{
			// Every column is shown with two decimals.
			return new Integer(2);
		}
	}

	private class ChartBeanListener extends DefaultTimeSeriesChartBeanListener
	{

		public Color getPreferredSeriesColor(TimeSeriesArray array)
		{
			TimeSeriesHeader header = array.getHeader();
			Color preferredColor = null;

			// Only FEWS headers carry a parameter to look options up by, so other headers get a
			// null colour.
			if (!(header instanceof FewsTimeSeriesHeader))
				return preferredColor;

			FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
			Parameter parameter = fewsHeader.getParameter();

			if (TypicalProfileViewDialog.this.displayOptions != null)
				preferredColor = TypicalProfileViewDialog.this.displayOptions.getColor(parameter, array.getTimeStep().isEquidistant());
			return preferredColor;
		}

		public Shape getSeriesShape(TimeSeriesArray array)
		{
			TimeSeriesHeader header = array.getHeader();
			// Default marker is style "none" at size 6, used when the header is not a FEWS header
			// or no options are set.
			Shape markerShape = SeriesShapes.getShape("none", 6);

			if (!(header instanceof FewsTimeSeriesHeader))
				return markerShape;

			FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
			Parameter parameter = fewsHeader.getParameter();

			if (TypicalProfileViewDialog.this.displayOptions != null)
			{
				String markerStyle = TypicalProfileViewDialog.this.displayOptions.getMarker(parameter, array.getTimeStep()
						.isEquidistant());
				int markerSize = TypicalProfileViewDialog.this.displayOptions.getMarkerSize(parameter, array.getTimeStep().isEquidistant());
				markerShape = SeriesShapes.getShape(markerStyle, markerSize);
			}
			return markerShape;
		}

		public String getSeriesLineStyle(TimeSeriesArray array)
		{
			TimeSeriesHeader header = array.getHeader();
			// Series are drawn as bars unless the display options name another line style.
			String lineStyle = "bar";
			if (!(header instanceof FewsTimeSeriesHeader))
				return lineStyle;

			FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
			Parameter parameter = fewsHeader.getParameter();

			if (TypicalProfileViewDialog.this.displayOptions != null)
			{
				lineStyle = TypicalProfileViewDialog.this.displayOptions.getLineStyle(parameter, array.getTimeStep().isEquidistant());
			}
			return lineStyle;
		}

		public Boolean isSeriesValueAxisInverted(TimeSeriesArray aTimeSeriesArray)
		{
			// The value axis is never inverted for any series.
			Boolean isInverted = Boolean.FALSE;
			return isInverted;
		}

		public Double getSeriesMax(TimeSeriesArray aTimeSeriesArray)
		{
			TimeSeriesHeader header = aTimeSeriesArray.getHeader();
			// Stays null, giving no fixed maximum, unless options exist and the header is a FEWS
			// header; getSeriesMin follows the same rule.
			Double max = null;

			if (header instanceof FewsTimeSeriesHeader)
			{
				FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
				Parameter parameter = fewsHeader.getParameter();

				if (TypicalProfileViewDialog.this.displayOptions != null)
				{
					max = TypicalProfileViewDialog.this.displayOptions.getMax(parameter, aTimeSeriesArray.getTimeStep().isEquidistant());
				}
			}
			return max;
		}

		public Double getSeriesMin(TimeSeriesArray aTimeSeriesArray)
		{
			TimeSeriesHeader header = aTimeSeriesArray.getHeader();
			Double min = null;

			if (header instanceof FewsTimeSeriesHeader)
			{
				FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
				Parameter parameter = fewsHeader.getParameter();

				if (TypicalProfileViewDialog.this.displayOptions != null)
				{
					min = TypicalProfileViewDialog.this.displayOptions.getMin(parameter, aTimeSeriesArray.getTimeStep().isEquidistant());
				}
			}
			return min;
		}

		public String getSeriesCaption(TimeSeriesArray array)
		{
			TimeSeriesHeader header = array.getHeader();
			if (header instanceof FewsTimeSeriesHeader)
			{
				FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
				Parameter parameter = fewsHeader.getParameter();
				// Uses the parameter id, so a FEWS header must have a non-null parameter here.
				return parameter.getId();
			}
			else
				return header.toString();
		}

		/**
		 * FEWS series with the same parameter group share one plot, while any other series is
		 * keyed by its own header.
		 */
		public Object getPlotKey(TimeSeriesArray array)
		{
			TimeSeriesHeader header = array.getHeader();
			if (header instanceof FewsTimeSeriesHeader)
			{
				FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
				return fewsHeader.getParameter().getGroup();
			}
			else
				return header;
		}

		/**
		 * A FEWS header key shows its caption and a String key is shown as is; any other key type
		 * gets an empty caption.
		 */
		public String getAxisCaption(Object verticalAxiskey)
		{
			String caption = "";
			if (verticalAxiskey instanceof FewsTimeSeriesHeader)
			{
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) verticalAxiskey;
				caption = header.getCaption();
			}
			else if (verticalAxiskey instanceof String)
			{
				caption = (String) verticalAxiskey;
			}
			return caption;
		}

		public void seriesDoubleClicked(TimeSeriesArray array, long time, float value)
		{
		}

		public String getDomainMarkerLineStyle(Object key)
		{
			// Expects a String key; any other key type throws ClassCastException at this cast, and
			// getDomainMarkerColor casts the same way.
			String fewsTimeSeriesHeaderKey = (String) key;
			String lineStyle = null;
			if (TypicalProfileViewDialog.this.displayOptions != null)
			{
				lineStyle = TypicalProfileViewDialog.this.displayOptions.getLineStyle(fewsTimeSeriesHeaderKey);
			}
			return lineStyle;
		}

		public Color getDomainMarkerColor(Object key)
		{
			String fewsTimeSeriesHeaderKey = (String) key;
			Color preferredColor = null;
			if (TypicalProfileViewDialog.this.displayOptions != null)
				preferredColor = TypicalProfileViewDialog.this.displayOptions.getColor(fewsTimeSeriesHeaderKey);
			return preferredColor;
		}

		public ThresholdValueSet getSeriesThresholds(TimeSeriesArray aTimeSeriesArray)
		{
			return null;
		}
	}

	/**
	 * One listener instance is created with the dialog and registered on the chart in initialize.
	 */
	private ChartBeanListener chartBeanListener = new ChartBeanListener();

	private static final long serialVersionUID = 1L;

	public TypicalProfileViewDialog(JFrame frame, String title, boolean modal)
	{
		super(frame, title, modal);
		try
		{
			jbInit();
			pack();
		}
		catch (Exception ex)
		{
			// Exceptions thrown while building and packing the dialog are rethrown unchecked.
			throw new RuntimeException(ex);
		}
		// The dialog is centred on its owner only when a top window can be found.
		if (WindowUtils.findTopWindow() != null)
			WindowUtils.centerToOwner(this);
	}

	public void setDisplayOptions(TimeSeriesDisplayOptions displayOptions)
	{
		this.displayOptions = displayOptions;
	}

	public JComponent getUI()
	{
		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(splitPane, BorderLayout.CENTER);
		// Minimum and preferred size are both fixed at 725 by 350 pixels.
		contentPanel.setMinimumSize(new Dimension(725, 350));
		contentPanel.setPreferredSize(new Dimension(725, 350));
		return contentPanel;
	}

	public JComponent getStatusBar()
	{
		return null;
	}

	public void helpAction()
	{
	}

	public JToolBar getCommandRow()
	{
		return super.getStandardCommandRow();
	}

	public JButton getDefaultButton()
	{
		return null;
	}

	private void jbInit()
	{
		splitPane.setDividerSize(5);
		splitPane.setDividerLocation(0.5);
		// Each setDividerLocation call replaces the previous one, so the 300-pixel position is the
		// one that takes effect.
		splitPane.setDividerLocation(300);
		splitPane.setOneTouchExpandable(false);
		splitPane.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				splitPanePropertyChange(e);
			}
		});
	}

	/**
	 * Receives every property change of the split pane but does nothing with it.
	 */
	private void splitPanePropertyChange(PropertyChangeEvent e)
	{
	}

	/**
	 * Builds a new table bean and a new chart bean on each call, wires them to the listeners and
	 * adds them to the split pane.
	 */
	public void initialize(long systemTime, TimeSeriesArrays timeSeriesArrays, boolean isEditable, DateFormat dateFormat)
	{

		this.isEditable = isEditable;

		timeSeriesTableBean = new TimeSeriesTableBean(systemTime);
		timeSeriesTableBean.addListener(new TableBeanListener());
		// With null arrays both beans are created but left without data.
		if (timeSeriesArrays != null)
		{
			timeSeriesTableBean.init(timeSeriesArrays);
		}

		// The two string arguments are the local and global datum labels handed to the chart.
		timeSeriesChartBean = new TimeSeriesChartBean(null, dateFormat, "local datum", "global datum");
		// System time and display time markers both start at the given system time.
		timeSeriesChartBean.putTimeMarker("systemTime", systemTime);
		timeSeriesChartBean.putTimeMarker("displayTime", systemTime);
		timeSeriesChartBean.setVerticalLegend(false);
		timeSeriesChartBean.addListener(chartBeanListener);
		if (timeSeriesArrays != null)
			timeSeriesChartBean.init(timeSeriesArrays);

		// Table goes in the left pane and chart in the right, matching the divider set in jbInit.
		splitPane.add(timeSeriesTableBean, "left");
		splitPane.add(timeSeriesChartBean, "right");
		// Editing is switched on for the table as a whole, but whether a cell can be edited is
		// still decided by isColumnEditable.
		timeSeriesTableBean.setEditingEnabled(true);
		timeSeriesTableBean.initContextMenu();
	}
}
