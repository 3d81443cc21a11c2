/*
 * Shows forecast time series in a chart beside an optional, editable table in a split pane, with a
 * toolbar that rotates the splitter, flips the legend, toggles per-series plots and thresholds,
 * and shows or hides the table. A caller invokes one of the run methods, which builds a
 * TimeSeriesView from the data store, reads the arrays and calls initialize to push them into both
 * beans. The two anonymous bean listeners read the shared displayOptions and forecast maps to
 * choose captions, colours, shapes, axes and plot grouping. Table edits stay pending until Apply
 * copies them into changedTimeSeriesArrays; Cancel restores both beans from that copy.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultTimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBeanListener;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.HistoricalEventHeader;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.util.display.DisplayOptions;
import nl.ixvodex.fews.util.display.ParameterDisplayMarker;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public class PrtfTimeSeriesPanel extends JPanel
{
	private static final Logger log = Logger.getLogger(PrtfTimeSeriesPanel.class);

	/**
	 * Action commands that link the three run-selection popup items to the branches in
	 * popupMenu_actionPerformed.
	 */
	private static String CURRENT_SELECTED_RUNS = "CURRENT_SELECTED_RUNS";
	private static String SELECTED_RUNS = "SELECTED_RUNS";
	private static String CURRENT_RUNS = "CURRENT_RUNS";

	private FewsEnvironment environment;
	private DisplayOptions prtfDisplayOptions;
	private TimeSeriesArrayFiller filler;
	private boolean fillGaps = false;
	private TimeSeriesTableBean timeSeriesTableBean;
	private TimeSeriesChartBean timeSeriesChartBean;
	private boolean editable = false;
	private TimeSeriesSets timeSeriesSets;
	private TaskRunDescriptors taskRunDescriptors;
	private long time0;
	private Period chartViewPeriod;
	private boolean datumLocal = true;
	/**
	 * Legend label per forecast, kept in insertion order so the numbering in legends and column
	 * captions follows the order the keys were added; keys are task run descriptors or plain
	 * strings for the current forecast.
	 */
	private Map<Object, String> forecastNames = new LinkedHashMap<Object, String>();
	/**
	 * Non-null only when more than one forecast name exists; getSeriesCaption uses it as the
	 * switch for prefixing simulated series with their forecast index.
	 */
	private String forecastLegend = null;
	/**
	 * Index per visible task run: 0 for a current forecast, then 1, 2, ... for the others in
	 * visibleForecasts order.
	 */
	private Map<TaskRunDescriptor, Integer> forecastIndices = null;
	private TaskRunDescriptors visibleForecasts = null;
	/**
	 * Single-line summary such as "[0] A  [1] B" built by updateForecasts and passed to the chart
	 * with the arrays; stays null when there is at most one forecast.
	 */
	private String legendNote = null;
	private TimeSeriesView timeSeriesView;
	private DataStore dataStore = null;
	/**
	 * Divider positions remembered for each splitter orientation, so rotating back returns the
	 * divider to where it was in that orientation.
	 */
	private int horizontalDividerLocation;
	private int verticalDividerLocation;

	private JToolBar toolBar = new JToolBar();
	private JButton cancelButton = new JButton();
	private JButton applyButton = new JButton();
	private JButton rotateSplitterButton = new JButton();
	private JButton rotateLegendButton = new JButton();
	private JButton multipleChartButton = new JButton();
	private JSplitPane splitPane = new JSplitPane();
	private boolean multipleChart = false;

	private TimeSeriesArrays timeSeriesArrays;
	/**
	 * Last applied state of the arrays: seeded with the read arrays, replaced by the table's
	 * edited arrays on Apply, and used by Cancel to restore both beans.
	 */
	private TimeSeriesArrays changedTimeSeriesArrays;
	private JToggleButton tableButton = new JToggleButton();
	private JInternalFrame tableFrame = new JInternalFrame();
	private JDesktopPane desktopPane = new JDesktopPane();
	private JToolBar tableToolBar = new JToolBar();
	private JToggleButton thresholdsButton = new JToggleButton();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private TimeSeriesDisplayOptions displayOptions = null;

  /**
   * Swaps the split orientation while saving the current divider position for the old orientation
   * and restoring the saved one for the new. Example: horizontal with divider at 400 stores 400 in
   * horizontalDividerLocation, switches to vertical and moves the divider to
   * verticalDividerLocation.
   */
  private ActionListener rotateSplitterActionListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      int orientation = splitPane.getOrientation();
      int location = splitPane.getDividerLocation();

      if (orientation == JSplitPane.HORIZONTAL_SPLIT)
      {
        horizontalDividerLocation = location;
        location = verticalDividerLocation;
      }
      else
      {
        verticalDividerLocation = location;
        location = horizontalDividerLocation;
      }
      splitPane.setOrientation(orientation == JSplitPane.HORIZONTAL_SPLIT ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);

      splitPane.setDividerLocation(location);
    }
  };

  /**
   * Flips the legend between vertical and horizontal; rebuild is needed because the chart applies
   * the legend layout only when it is rebuilt.
   */
  private ActionListener rotateLegendButtonActionListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      timeSeriesChartBean.setVerticalLegend(!timeSeriesChartBean.isVerticalLegend());
      timeSeriesChartBean.rebuild();
    }
  };

  /**
   * Removes the table frame and its desktop pane and puts them back only when the table toggle
   * itself is now selected; any other source, such as the frame being closed, clears the toggle.
   * Rotating the splitter is enabled only while the table is shown.
   */
  private ActionListener tableButtonActionListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      // Captured before removal because taking the desktop pane out of the split pane can move the
      // divider.
      int savePaneLocation = splitPane.getDividerLocation();

      desktopPane.remove(tableFrame);
      splitPane.remove(desktopPane);

      JInternalFrame internalFrame = null;
      if ((e.getSource() == tableButton) && tableButton.isSelected())
      {
        internalFrame = tableFrame;
      }
      else
      {
        tableButton.setSelected(false);
      }
      if (internalFrame != null)
      {

        desktopPane.add(internalFrame);
        splitPane.add(desktopPane, JSplitPane.LEFT);
        internalFrame.setVisible(true);
        try
        {
          internalFrame.setMaximum(true);
        }
        catch (PropertyVetoException e1)
        {
          log.warn("Can not maximize internal frame", e1);
        }
        // A saved position of 0 or 1 means the divider sat at the edge (jbInit starts it at 0), so
        // the table then gets 35% of the width instead.
        if (savePaneLocation > 1)
        {
          splitPane.setDividerLocation(savePaneLocation);
        }
        else
        {
          splitPane.setDividerLocation(0.35);
        }
        rotateSplitterButton.setEnabled(true);
      }
      else
      {
        rotateSplitterButton.setEnabled(false);
      }
    }
  };

  /**
   * The chart asks getSeriesThresholds on rebuild, which reads this toggle, so a rebuild alone
   * shows or hides the threshold lines.
   */
  private ActionListener thresholdButtonActionListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      timeSeriesChartBean.rebuild();
    }
  };

  /**
   * Toggling multipleChart changes what getPlotKey returns, and rebuild makes the chart regroup
   * its plots with the new keys.
   */
  private ActionListener multipleChartButtonActionListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      multipleChart = !multipleChart;
      timeSeriesChartBean.rebuild();
    }
  };

  /**
   * Refreshes the enabled state of the toolbar buttons whenever the divider moves.
   */
  private PropertyChangeListener splitPanePropertyChangeListener = new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent e) {
      if (e.getPropertyName().equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
        updateButtons();
      }
    }
  };

  /**
   * Closing the table frame clicks the toggle, which deselects it and runs
   * tableButtonActionListener down its hide branch so the split pane and toggle stay in step.
   */
  private InternalFrameAdapter tableFrameInternalFrameListener = new InternalFrameAdapter()
  {
    public void internalFrameClosed(InternalFrameEvent e)
    {
      tableButton.doClick();
    }
  };

  /**
   * The table calls this when a cell edit starts, so Apply and Cancel become available before the
   * edit is committed.
   */
  private ActionListener startEditActionListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      applyButton.setEnabled(true);
      cancelButton.setEnabled(true);
    }
  };

  /**
   * Ends any open cell edit, then reloads table and chart from changedTimeSeriesArrays, throwing
   * away every edit since the last Apply, and moves the table cursor back to the start of the view
   * period.
   */
  private ActionListener cancelButtonActonListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      if (timeSeriesTableBean.isEditing())
      {
        timeSeriesTableBean.stopCellEditing();
      }
      applyButton.setEnabled(false);
      cancelButton.setEnabled(false);
      timeSeriesTableBean.updateTimeSeriesArrays(changedTimeSeriesArrays, changedTimeSeriesArrays.getPeriod());
      if (chartViewPeriod != null) timeSeriesTableBean.setCursorAt(chartViewPeriod.getStartTime(), null);

      timeSeriesChartBean.updateTimeSeriesArrays(changedTimeSeriesArrays);
    }
  };

  /**
   * If the open cell cannot be committed, for example because its value is rejected, Apply is
   * abandoned so no half-edited value is stored.
   */
  private ActionListener applyButtonActionListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      if (timeSeriesTableBean.isEditing())
      {
        boolean successfull = timeSeriesTableBean.stopCellEditing();
        if (!successfull) return;
      }
      apply();
    }
  };

  /**
   * Returns a fresh collection holding the arrays of the last applied state, so the caller's list
   * is separate from changedTimeSeriesArrays.
   */
  public TimeSeriesArrays getUpdatedTimeSeriesArrays()
	{
		return new TimeSeriesArrays(changedTimeSeriesArrays.toArray());
	}

	/**
	 * Supplies the table with column captions, colours, editability, precision and the reaction to
	 * edited values, mostly from displayOptions and the chart's colours.
	 */
	private TimeSeriesTableBeanListener tableBeanListener = new TimeSeriesTableBeanListener()
	{
		// Historical events get a one-line "parameter - location - event" caption. Other series
		// get a multi-line header with parameter, unit, optional qualifier, location name and id,
		// module instance name, forecast code when several forecasts are shown, the forecast time
		// split into date and time lines for external forecasts, and the ensemble member if it is
		// not the main one.
		public String getColumnCaption(TimeSeriesArray array)
		{
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
			Parameter parameter = header.getParameter();
			Location location = header.getLocation();
			if (header instanceof HistoricalEventHeader)
			{
				String eventName = ((HistoricalEventHeader)header).getName();
				return parameter.getShortName() + " - " + location.getShortName() + " - " + eventName;
			}
			else
			{
				String moduleInstanceId = null;
				// A group index of -1 means the series is not tied to a group, so the first module
				// instance of its set is used.
				if (header.getTimeSeriesGroup().getIndex() == -1)
				{
					moduleInstanceId = header.getTimeSeriesSet().getModuleInstanceDescriptors().get(0).getId();
				}
				else
				{
					moduleInstanceId = header.getTimeSeriesGroup().getModuleInstanceId();
				}
				String moduleInstanceName = null;
				if (displayOptions != null)
				{
					moduleInstanceName = displayOptions.getModuleInstanceDescription(moduleInstanceId);
				}
				// Falls back to the module instance's configured name when display options are
				// missing or have no description for it.
				if (moduleInstanceName == null)
				{
					moduleInstanceName = header.getTimeSeriesSet().getModuleInstanceDescriptors().get(moduleInstanceId).getName();
				}

				// An empty name is replaced by a space so the caption still gets a line for it.
				if (moduleInstanceName.length() == 0)
				{
					moduleInstanceName = " ";
				}
				StringBuffer res = new StringBuffer(20);
				res.append(parameter.getShortName() + "\n");
				res.append("(" + header.getUnit() + ")\r");
				if (header.getQualifierSet() != QualifierSet.NONE)
				{
					res.append(header.getQualifierSet().getShortName() + "\r");
				}
				res.append(location.getName() + "\n");
				res.append(location.getId() + "\r");

				long time;

				String forecastCode = null;

				// The forecast code is the text before the first space of the numbered name from
				// forecastNames, e.g. "[2] ..." gives "[2] "; runs missing from the map get "[0]".
				if (header.getModuleInstanceRunDescriptor() != ModuleInstanceRunDescriptor.NONE && forecastNames.size() > 1)
				{
					TaskRunDescriptor taskRunDescriptor = header.getModuleInstanceRunDescriptor().getTaskRunDescriptor();
					String forecastName = forecastNames.get(taskRunDescriptor);
					if (forecastName != null)
						forecastCode = forecastName.split(" ")[0] + " ";

					else
						forecastCode = "[0]";
				}

				if (header.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING)
				{
					time = timeSeriesArrays.get(header).getForecastTime();
				}
				else
				{
					// Long.MIN_VALUE marks "no forecast time" so the time lines are skipped below.
					time = Long.MIN_VALUE;
				}
				res.append(moduleInstanceName + "\n");
				if (forecastCode != null)
				{
					res.append(forecastCode + "\n");
				}
				if (time != Long.MIN_VALUE)
				{
					String timeText = dateFormat.format(new Date(time));
					String[] strings = TextUtils.split(timeText, ' ');
					for (int i = 0; i < strings.length; i++)
					{
						res.append(strings[i] + "\n");
					}
				}
				if (header.getEnsembleMember() != EnsembleMember.MAIN)
					res.append("(" + header.getEnsembleMember() + ")\n");
				// Every branch ends the buffer with a line separator, so dropping the last
				// character removes the trailing one.
				return res.substring(0, res.length() - 1);
			}
		}


		// Column headers take the series colour from the chart so table and chart match.
		public Color getColumnHeaderColor(TimeSeriesArray floatArray)
		{
			return timeSeriesChartBean.getTimeSeriesArrayColor(floatArray);
		}

		// One flag for the whole table, set by setEditable; column and time are not looked at.
		public boolean isColumnEditable(TimeSeriesArray array, long time)
		{
			return editable;
		}

		public void selectionChanged(TimeSeriesArrays arrays)
		{
		}

		// Called after a value is edited: validates just that array through the view with
		// validation event logging turned off, redraws it in the chart and enables Apply and
		// Cancel. A failing validation is only logged and the chart is still updated.
		public void changed(TimeSeriesArray array)
		{
			try
			{
				timeSeriesView.setValidationEventLogged(false);
				timeSeriesView.validate(new TimeSeriesArrays(array));
			}
			catch (DataStoreException e)
			{
				log.error("LocalDataStore.Error: can not validate time series float array", e);
			}
			timeSeriesChartBean.update(array);
			applyButton.setEnabled(true);
			cancelButton.setEnabled(true);
		}

		// Returns null when there are no display options, leaving the table to its own default
		// precision.
		public Integer getPrecision(TimeSeriesArray array)
		{
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
			Parameter parameter = header.getParameter();
			Integer precision = null;

			if (displayOptions != null)
			{
				precision = displayOptions.getPrecision(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember());
			}
			return precision;
		}
	};

  /**
   * Chart styling and layout come from displayOptions keyed by parameter, qualifier set,
   * regularity of the time step and ensemble member; each style method returns null, or a fixed
   * default, when display options are missing.
   */
  private TimeSeriesChartBeanListener chartBeanListener = new DefaultTimeSeriesChartBeanListener() {
    public Color getPreferredSeriesColor(TimeSeriesArray array) {
      FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
      Parameter parameter = header.getParameter();
      EnsembleMember ensembleMember = header.getEnsembleMember();
      Color preferredColor = null;

      if (displayOptions != null) {
        preferredColor = displayOptions.getColor(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), ensembleMember);
      }

      return preferredColor;
    }

    public Shape getSeriesShape(TimeSeriesArray array) {
      FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
      Parameter parameter = header.getParameter();
      EnsembleMember ensembleMember = header.getEnsembleMember();
      Shape markerShape = null;

      if (displayOptions != null) {
        ParameterDisplayMarker marker =
          displayOptions.getParameterDisplayMarker(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), ensembleMember);

        markerShape = SeriesShapes.getShape(marker);
      }

      return markerShape;
    }

    public String getSeriesLineStyle(TimeSeriesArray array) {
      FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
      Parameter parameter = header.getParameter();
      EnsembleMember ensembleMember = header.getEnsembleMember();
      String lineStyle = null;

      if (displayOptions != null) {
        lineStyle = displayOptions.getLineStyle(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), ensembleMember);
      }

      return lineStyle;
    }

    // Without display options the value axis is never inverted.
    public Boolean isSeriesValueAxisInverted(TimeSeriesArray array) {
      if (displayOptions == null) return new Boolean(false);
      FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
      Parameter parameter = header.getParameter();
      return new Boolean(displayOptions.isInverted(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember()));
    }

    // NaN leaves the axis scale unit to the chart.
    public double getAxisScaleUnit(Object axisKey) {
      return Double.NaN;
    }

    public Double getSeriesMax(TimeSeriesArray array) {
      FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
      Double max = null;

      Parameter parameter = header.getParameter();

      if (displayOptions != null) {
        max = displayOptions.getMax(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember());
      }

      return max;
    }

    public Double getSeriesMin(TimeSeriesArray array) {
      FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
      Double min = null;
      Parameter parameter = header.getParameter();
      if (displayOptions != null) {
        min = displayOptions.getMin(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember());
      }

      return min;
    }

    // Only the first ensemble member gets a caption, so an ensemble appears once in the legend.
    // When several forecasts are shown, simulated series are prefixed with their forecast index, 0
    // for series without a task run. The parts are joined with spaces: index, parameter,
    // qualifier, location, module instance description and ensemble id.
    public String getSeriesCaption(TimeSeriesArray array) {
      FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();

      ArrayList<String> res = new ArrayList<String>();


      if (header.getEnsembleMemberIndex() != 0)  return "";

      if (forecastLegend != null && header.getTimeSeriesSet().getTimeSeriesType().isSimulated())
      {
        TaskRunDescriptor runDescriptor = header.getModuleInstanceRunDescriptor().getTaskRunDescriptor();
    		if (runDescriptor == TaskRunDescriptor.NONE)
            res.add("[0]");
          else
            res.add("[" + forecastIndices.get(runDescriptor) + "]");
      }

      res.add(header.getParameter().getShortName());
		 if (header.getQualifierSet() != QualifierSet.NONE) res.add(header.getQualifierSet().getShortName());
		res.add(header.getLocation().getShortName());
       String moduleInstanceId;
       if (header.getTimeSeriesGroup().getIndex() != -1)
			{
				moduleInstanceId = header.getTimeSeriesGroup().getModuleInstanceId();
			}
			else
			{
				moduleInstanceId = header.getTimeSeriesSet().getModuleInstanceDescriptors().get(0).getId();
			}
      String moduleInstanceName = displayOptions == null ? "" : displayOptions.getModuleInstanceDescription(moduleInstanceId);

		if (moduleInstanceName != null && moduleInstanceName.length() > 0)
			res.add(moduleInstanceName);
		if (header.getEnsembleMember() != EnsembleMember.MAIN)
			res.add(" (" + header.getEnsembleId() + ")");

        return TextUtils.join(res.toArray(), " ");
    }

    // Axis keys are the parameter groups returned by getLeftAxisKey, so the cast holds for every
    // left axis.
    public String getAxisCaption(Object axiskey) {
      ParameterGroup group = (ParameterGroup)axiskey;

      return group.getName() + " (" + group.getDisplayUnit() + ")";
    }

    // Ensemble members always share a plot per ensemble id. Other series share a plot per
    // parameter group, or get a plot each, keyed by their own header, when multipleChart is on.
    // Example: water level and flow at one location share one plot if both parameters belong to
    // one group, and get two plots after the toggle.
    public Object getPlotKey(TimeSeriesArray array) {
      FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
      if (multipleChart) {
        if (header.getEnsembleMember() != EnsembleMember.MAIN)
          return header.getEnsembleId();
        else
          return array.getHeader();
      } else if (header.getEnsembleMember() != EnsembleMember.MAIN) {
        return header.getEnsembleId();
      } else {
        return header.getParameter().getGroup();
      }

    }

    public Object getLeftAxisKey(TimeSeriesArray array) {
      FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
      return header.getParameter().getGroup();
    }

    // A double click on empty chart space moves only the cursor time; on a series it also selects
    // that series' column in the table.
    public void seriesDoubleClicked(TimeSeriesArray array, long time, float value) {
      if (array == null) {
        timeSeriesTableBean.setCursorAt(time, null);
        timeSeriesChartBean.setCursorTime(time);
        return;
      }
      TimeSeriesHeader header = array.getHeader();

      // The chart's index is used to look the array up in timeSeriesArrays, which relies on both
      // holding the arrays in the same order.
      int index = (timeSeriesChartBean.getTimeSeriesArrays()).indexOf(header);

      timeSeriesTableBean.setCursorAt(time, timeSeriesArrays.get(index).getHeader());
      timeSeriesChartBean.setCursorTime(time);
    }

    // Marker style comes from the panel's own display options first, then the general ones, then a
    // solid line for the keys "rainfall" and "flow"; any other key with no configured style gets
    // null.
    public String getDomainMarkerLineStyle(Object key) {
      String name = (String)key;

      String lineStyle = null;

      if (prtfDisplayOptions != null) {
        lineStyle = prtfDisplayOptions.getLineStyle(name);
      }

      if (displayOptions !=null && lineStyle == null) {
        lineStyle = displayOptions.getLineStyle(name);
      }

      if (lineStyle == null && key.equals("rainfall")) {
        lineStyle = "solid";
      } else if (lineStyle == null && key.equals("flow")) {
        lineStyle = "solid";
      }

      return lineStyle;
    }

    // Same lookup order as the line style, with yellow for "rainfall" and pink for "flow" as the
    // last fallback.
    public Color getDomainMarkerColor(Object key) {
      String name = (String)key;

      Color preferredColor = null;

      if (prtfDisplayOptions != null) {
        preferredColor = prtfDisplayOptions.getColor(name);
      }

      if (displayOptions != null && preferredColor == null) {
        preferredColor = displayOptions.getColor(name);
      }

      if (preferredColor == null && key.equals("rainfall")) {
        preferredColor = Color.YELLOW;
      } else if (preferredColor == null && key.equals("flow")) {
        preferredColor = Color.PINK;
      }

      return preferredColor;
    }

    // Returning null when the thresholds toggle is off is how the toggle hides threshold lines.
    public ThresholdValueSet getSeriesThresholds(TimeSeriesArray array) {
      if (!thresholdsButton.isSelected()) return null;
      FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
      return header.getThresholdValueSet();
    }

    public boolean isSeriesAnnotated(TimeSeriesArray array) {
      return false;
    }

    public void zoomPeriodChanged(Period newPeriod) {
    }
  };
	/**
	 * Shared language resource used for every caption, mnemonic and log text in this panel.
	 */
	private static Messages messages = PrtfMessages.getLanguage();
	private ActionListener popupMenuActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			popupMenu_actionPerformed(e);
		}
	};

	/**
	 * Both constructors build the whole UI; a failure while building is wrapped in a
	 * RuntimeException, so a panel is never left half built.
	 */
	public PrtfTimeSeriesPanel()
	{
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * These display options take precedence over the general ones for domain marker colours and
	 * line styles.
	 */
	public PrtfTimeSeriesPanel(DisplayOptions displayOptions)
	{
		this.prtfDisplayOptions = displayOptions;
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds the toolbar, the table inside a closable internal frame, the chart in the right side
	 * of the split pane, and the run-selection popup items. time0 and chartViewPeriod still hold
	 * their defaults here; initialize later pushes the real display time and period into the
	 * beans.
	 */
	private void jbInit() throws Exception
	{

		this.setLayout(new BorderLayout());
		{
			cancelButton.setMnemonic(messages.getMnemonic("PRTFTimeSeriesEditor.Cancel"));
			cancelButton.setText(messages.getString("PRTFTimeSeriesEditor.Cancel"));
			cancelButton.addActionListener(cancelButtonActonListener);
			cancelButton.setEnabled(false);

			applyButton.setMnemonic(messages.getMnemonic("PRTFTimeSeriesEditor.Apply"));
			applyButton.setText(messages.getString("PRTFTimeSeriesEditor.Apply"));
			applyButton.addActionListener(applyButtonActionListener);
			applyButton.setEnabled(false);

			rotateSplitterButton.setMinimumSize(new Dimension(90, 27));
			rotateSplitterButton.setPreferredSize(new Dimension(90, 27));
			rotateSplitterButton.setMnemonic(messages.getMnemonic("PRTFTimeSeriesEditor.RotateSplitter"));
			rotateSplitterButton.setText(messages.getString("PRTFTimeSeriesEditor.RotateSplitter"));
			rotateSplitterButton.addActionListener(rotateSplitterActionListener);

			rotateLegendButton.setMinimumSize(new Dimension(90, 27));
			rotateLegendButton.setPreferredSize(new Dimension(90, 27));
			rotateLegendButton.setMnemonic(messages.getMnemonic("PRTFTimeSeriesEditor.RotateLegend"));
			rotateLegendButton.setText(messages.getString("PRTFTimeSeriesEditor.RotateLegend"));
			rotateLegendButton.addActionListener(rotateLegendButtonActionListener);

			tableButton.setMaximumSize(new Dimension(90, 27));
			tableButton.setMinimumSize(new Dimension(90, 27));
			tableButton.setPreferredSize(new Dimension(90, 27));
			tableButton.setMnemonic(messages.getMnemonic("PRTFTimeSeriesEditor.Table"));
			tableButton.setText(messages.getString("PRTFTimeSeriesEditor.Table"));
			tableButton.setSelected(false);
			tableButton.addActionListener(tableButtonActionListener);

			thresholdsButton.setMaximumSize(new Dimension(90, 27));
			thresholdsButton.setMinimumSize(new Dimension(90, 27));
			thresholdsButton.setPreferredSize(new Dimension(90, 27));
			thresholdsButton.setMnemonic(messages.getMnemonic("PRTFTimeSeriesEditor.Thresholds"));
			thresholdsButton.setText(messages.getString("PRTFTimeSeriesEditor.Thresholds"));
			// Thresholds start visible, matching getSeriesThresholds returning the header's
			// thresholds.
			thresholdsButton.setSelected(true);
			thresholdsButton.addActionListener(thresholdButtonActionListener);

			multipleChartButton.setMinimumSize(new Dimension(90, 27));
			multipleChartButton.setPreferredSize(new Dimension(90, 27));

			multipleChartButton.setText(messages.getString("PRTFTimeSeriesEditor.ToggleGraph"));
			multipleChartButton.setMnemonic(messages.getMnemonic("PRTFTimeSeriesEditor.ToggleGraph"));
			multipleChartButton.addActionListener(multipleChartButtonActionListener);

			// The divider starts at 0 with no table in the left side; tableButtonActionListener
			// treats this as "no saved position".
			splitPane.setDividerLocation(0);
			splitPane.setOneTouchExpandable(true);
			splitPane.addPropertyChangeListener(splitPanePropertyChangeListener);

			toolBar.setFloatable(false);
			this.add(toolBar, BorderLayout.NORTH);

			toolBar.add(rotateSplitterButton);
			toolBar.add(rotateLegendButton);

			toolBar.add(multipleChartButton);

			toolBar.addSeparator();

			toolBar.add(tableButton);
			toolBar.add(thresholdsButton);
			tableToolBar.add(cancelButton);
			tableToolBar.add(applyButton);
			tableToolBar.setFloatable(false);
		}
		{
			add(splitPane, BorderLayout.CENTER);
			timeSeriesTableBean = new TimeSeriesTableBean(time0);
			{
				timeSeriesTableBean.addListener(tableBeanListener);
				timeSeriesTableBean.setCornerText(messages.getString("PRTFTimeSeriesEditor.datetime"));
				timeSeriesTableBean.setStartEditActionListener(startEditActionListener);
				timeSeriesTableBean.setDateFormat(dateFormat);
				// Editing is enabled on the bean itself, but isColumnEditable still returns false
				// until setEditable(true) is called.
				timeSeriesTableBean.setEditingEnabled(true);
			}
			{
				tableFrame.getContentPane().add(tableToolBar, BorderLayout.NORTH);
				tableFrame.getContentPane().add(timeSeriesTableBean, BorderLayout.CENTER);
				tableFrame.setVisible(true);
				tableFrame.setBorder(BorderFactory.createEmptyBorder());
				tableFrame.setIconifiable(false);
				tableFrame.setClosable(true);
				tableFrame.setResizable(false);
				tableFrame.setFrameIcon(null);
				tableFrame.setTitle(messages.getString("PRTFTimeSeriesEditor.TimeSeriesTable"));
				tableFrame.addInternalFrameListener(tableFrameInternalFrameListener);
			}
		}
		{
			timeSeriesChartBean = new TimeSeriesChartBean(chartViewPeriod, dateFormat, "local datum", "global datum");
			timeSeriesChartBean.putTimeMarker("displayTime", time0);
			timeSeriesChartBean.setVerticalLegend(true);
			timeSeriesChartBean.addListener(chartBeanListener);
			timeSeriesChartBean.setDatumLocal(datumLocal);
			// At most one lower and one upper threshold are drawn per series.
			timeSeriesChartBean.setMaxLowerThresholdsIncluded(1);
			timeSeriesChartBean.setMaxUpperThresholdsIncluded(1);
			splitPane.add(timeSeriesChartBean, JSplitPane.RIGHT);
		}
		JRadioButtonMenuItem currentAndSelectedRuns = new JRadioButtonMenuItem(messages.getString("PrtfTimeSeriesPanel.currentAndSelectedRuns"));
		JRadioButtonMenuItem currentRuns = new JRadioButtonMenuItem(messages.getString("PrtfTimeSeriesPanel.currentRuns"));
		JRadioButtonMenuItem selectedRuns = new JRadioButtonMenuItem(messages.getString("PrtfTimeSeriesPanel.selectedRuns"));
		currentAndSelectedRuns.setActionCommand(CURRENT_SELECTED_RUNS);
		selectedRuns.setActionCommand(SELECTED_RUNS);
		currentRuns.setActionCommand(CURRENT_RUNS);

		currentAndSelectedRuns.setMnemonic(messages.getMnemonic("PrtfTimeSeriesPanel.currentAndSelectedRuns"));
		currentRuns.setMnemonic(messages.getMnemonic("PrtfTimeSeriesPanel.currentRuns"));
		selectedRuns.setMnemonic(messages.getMnemonic("PrtfTimeSeriesPanel.selectedRuns"));

		currentAndSelectedRuns.addActionListener(popupMenuActionListener);
		selectedRuns.addActionListener(popupMenuActionListener);
		currentRuns.addActionListener(popupMenuActionListener);

		// This default item matches the CURRENT_AND_SELECTED_RUNS mode that run uses when no view
		// exists yet.
		currentAndSelectedRuns.setSelected(true);

		addPopupMenuItems(new JMenuItem[]{currentAndSelectedRuns, selectedRuns, currentRuns}, true);
	}

	/**
	 * Switches the view's run selection mode and rereads everything; passing null skips copying
	 * caller-supplied values. Requires run to have created timeSeriesView first. Hiding and
	 * showing the panel afterwards makes it lay out and paint again with the new content.
	 */
	private void popupMenu_actionPerformed(ActionEvent e)
	{
		String actionCommand = e.getActionCommand();
		if (actionCommand == null) return;
		if (actionCommand.equals(CURRENT_SELECTED_RUNS))
		{
			timeSeriesView.setViewMode(TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS);
		}
		else if (actionCommand.equals(SELECTED_RUNS))
		{
			timeSeriesView.setViewMode(TimeSeriesViewMode.SELECTED_RUNS);
		}
		else if (actionCommand.equals(CURRENT_RUNS))
		{
			timeSeriesView.setViewMode(TimeSeriesViewMode.CURRENT_RUNS);
		}
		loadTimeSeries(null);
		setVisible(false);
		setVisible(true);
	}


	/**
	 * Order matters: the visible forecasts feed the indices, and updateForecastNames reads those
	 * indices and replaces the map that updateForecasts built, while keeping the legendNote that
	 * updateForecasts set. Only then are the beans filled, so their listeners see the finished
	 * forecast maps.
	 */
	private void initialize()
	{
		updateVisibleForecasts();
		updateForecasts();
		updateForecastIndices();
		updateForecastNames();
		updateForecastLegend();
		if (timeSeriesArrays.size() == 0)
		{
			if (log.isDebugEnabled()) log.debug(messages.getString("PRTFTimeSeriesEditor.NoTimeSeries"));
		}
		timeSeriesTableBean.init(timeSeriesArrays);
		if (chartViewPeriod != null) timeSeriesTableBean.setCursorAt(chartViewPeriod.getStartTime(), null);
		timeSeriesChartBean.putTimeMarker("displayTime", time0);
		if (chartViewPeriod != null) timeSeriesChartBean.setUnzoomedPeriod(chartViewPeriod);
		timeSeriesChartBean.setDateFormat(dateFormat);
		timeSeriesChartBean.updateTimeSeriesArrays(timeSeriesArrays, null, legendNote);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Sizes the panel to the screen width and 100 pixels less than its height.
		setSize((int)screenSize.getWidth(), (int)screenSize.getHeight() - 100);
		setLocation(0, 0);
		tableButton.setSelected(false);
		// Both orientations start from the same remembered divider position.
		horizontalDividerLocation = splitPane.getDividerLocation();
		verticalDividerLocation = horizontalDividerLocation;
		timeSeriesTableBean.initContextMenu();
		updateUi();
	}


	private void updateUi()
	{
		timeSeriesChartBean.updateUI();
		timeSeriesTableBean.updateUI();
		updateButtons();
	}

	/**
	 * Separate plots only make sense for two or more arrays.
	 */
	private void updateButtons()
	{
		multipleChartButton.setEnabled(timeSeriesArrays != null && timeSeriesArrays.size() > 1);
	}

	/**
	 * Commits the edits: the table's changed arrays replace the contents of
	 * changedTimeSeriesArrays in place, which becomes the state Cancel returns to.
	 */
	private void apply()
	{
		if (timeSeriesTableBean.isEditing())
		{
			timeSeriesTableBean.stopCellEditing();
		}
		applyButton.setEnabled(false);
		cancelButton.setEnabled(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		TimeSeriesArrays changedTimeSeriesArrays = timeSeriesTableBean.getChangedTimeSeriesArrays();
		this.changedTimeSeriesArrays.clear();
		this.changedTimeSeriesArrays.addAll(changedTimeSeriesArrays);
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Uses the environment's time zero as display time; the null check comes first because that
	 * time is read from the environment.
	 */
	public void run(FewsEnvironment environment, TimeSeriesSets timeSeriesSets, TimeSeriesArrays arrays, TaskRunDescriptors taskRunDescriptors)
	{
		if (environment == null)
		{
			throw new IllegalArgumentException("Argument 'environment' is null.");
		}
		this.run(environment, timeSeriesSets, arrays, taskRunDescriptors, environment.getTimeZero());
	}

	/**
	 * Stores the environment, task runs and display time, loads display options, creates a view
	 * and reads the series. A null task run selection becomes TaskRunDescriptors.NONE. If display
	 * options fail to load they become null and every styling callback falls back to defaults. A
	 * data store failure while creating the view or reading is only logged.
	 */
	public void run(FewsEnvironment environment, TimeSeriesSets timeSeriesSets, TimeSeriesArrays arrays, TaskRunDescriptors taskRunDescriptors, long timeZero, boolean fillGaps)
	{
		if (environment == null)
		{
			throw new IllegalArgumentException("Argument 'environment' is null.");
		}
		if (timeSeriesSets == null)
		{
			throw new IllegalArgumentException("Argument 'timeSeriesSets' is null");
		}
		this.environment = environment;
		dataStore = environment.getDataStore();
		if (taskRunDescriptors == null)
		{
			this.taskRunDescriptors = TaskRunDescriptors.NONE;
		}
		else
		{
			this.taskRunDescriptors = taskRunDescriptors;
		}
		this.time0 = timeZero;
    this.fillGaps = fillGaps;
		Date systemTime = new Date();
		systemTime.setTime(time0);
		this.timeSeriesSets = timeSeriesSets;
		// Period.NEVER means "no set gave a view period"; the first set's relative view period,
		// resolved against time0, starts the value and later sets are joined to it.
		Period timeSeriesViewPeriod = Period.NEVER;
		for (int i = 0; i < timeSeriesSets.size(); i++)
		{
			TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
			if (timeSeriesViewPeriod == Period.NEVER)
			{
				timeSeriesViewPeriod = timeSeriesSet.getRelativeViewPeriod().getPeriod(time0);
			}
			else
			{
				timeSeriesViewPeriod.join(timeSeriesSet.getRelativeViewPeriod().getPeriod(time0));
			}
		}
		// The view period is overruled only when some set supplied a view period.
		boolean overrulePeriod = timeSeriesViewPeriod.equals(Period.NEVER) ? false : true;
		this.dateFormat = (SimpleDateFormat)environment.getDateFormat();
		this.timeSeriesChartBean.setDateFormat(this.dateFormat);
		this.timeSeriesTableBean.setDateFormat(this.dateFormat);
		try
		{
			displayOptions = new TimeSeriesDisplayOptions(dataStore);
			this.chartViewPeriod = displayOptions.getViewPeriod().getPeriod(time0);
			datumLocal = displayOptions.isLocalDatum();
		}
		catch (MarshalException e)
		{
			displayOptions = null;
			log.warn(messages.getString("Exception.displayOptions"), e);
		}
		catch (ValidationException e)
		{
			displayOptions = null;
			log.warn(messages.getString("Exception.displayOptions"), e);
		}
		catch (IOException e)
		{
			displayOptions = null;
			log.warn(messages.getString("Exception.displayOptions"), e);
		}
		catch (DataStoreException e)
		{
			displayOptions = null;
			log.warn(messages.getString("Exception.displayOptions"), e);
		}
		try
		{
			// Reruns keep the mode the user picked in the popup instead of resetting it.
			TimeSeriesViewMode viewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;
			if (timeSeriesView != null)
			{
				viewMode = timeSeriesView.getViewMode();
			}
			timeSeriesView = dataStore.createTimeSeriesView(environment.getSystemActivityDescriptor(), time0);
			timeSeriesView.setOverrulingViewPeriod(timeSeriesViewPeriod);
			timeSeriesView.setOverruleViewPeriodAlways(overrulePeriod);
			timeSeriesView.setThresholdsVisible(true);
			timeSeriesView.setDisplayUnitsUsed(true);
			timeSeriesView.setExtendIrregularTimeStepPeriod(true);
			timeSeriesView.setViewMode(viewMode);
			timeSeriesView.setTaskRunSelection(this.taskRunDescriptors);
			// Caller-supplied arrays are copied into the arrays just read, see updateArrays.
			loadTimeSeries(arrays);
		}
		catch (DataStoreException e)
		{
			log.error("LocalDataStore.Error: " + ExceptionUtils.getMessage(e), e);
		}
	}

	public void run(FewsEnvironment environment, TimeSeriesSets timeSeriesSets, TimeSeriesArrays arrays, TaskRunDescriptors taskRunDescriptors, long timeZero)
	{
		run(environment, timeSeriesSets, arrays, taskRunDescriptors, timeZero, false);
	}

	/**
	 * Reads the arrays through the current view, overlays the caller's arrays, optionally fills
	 * gaps, seeds changedTimeSeriesArrays and initializes the beans. On a read failure it stops
	 * only if nothing was read before; otherwise it carries on with the previously read arrays.
	 */
	private void loadTimeSeries(TimeSeriesArrays arrays)
	{
		try
		{
			timeSeriesArrays = timeSeriesView.read(timeSeriesSets);
		}
		catch (DataStoreException e)
		{
			log.error("LocalDataStore.Error: " + ExceptionUtils.getMessage(e), e);
			if (timeSeriesArrays == null) return;
		}
		updateArrays(arrays, timeSeriesArrays);
    if (fillGaps) {
      fillGaps(timeSeriesArrays);
    }

		changedTimeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), timeSeriesArrays.size());
		changedTimeSeriesArrays.addAll(timeSeriesArrays);
		initialize();
	}

  /**
   * Does nothing unless a filler was set with setTimeSeriesFiller; each array is filled whole-gap,
   * start, inner and end gaps, in that order.
   */
  private void fillGaps(TimeSeriesArrays timeSeriesArrays) {
    if (filler == null) {
      return;
    }
    if (timeSeriesArrays == null) {
      return;
    }
    
    for (int i = 0; i < timeSeriesArrays.size(); i++) {
      TimeSeriesArray existingArray = timeSeriesArrays.get(i);
      
        TimeSeriesUtils.fillCompleteGap(existingArray, filler);
        TimeSeriesUtils.fillStartGap(existingArray, filler);
        TimeSeriesUtils.fillInnerGaps(existingArray, filler);
        TimeSeriesUtils.fillEndGap(existingArray, filler);
      
    }
  }


  /**
   * Copies values from each source array into destination arrays, keeping the destination headers.
   * When both headers are FEWS headers, values go only to destinations with the same time series
   * group and module instance run; otherwise the source is copied into every destination. Null on
   * either side does nothing.
   */
  private void updateArrays(TimeSeriesArrays srcArrays, TimeSeriesArrays destArrays)
	{
		if (srcArrays == null) return;
		if (destArrays == null) return;
		for (int i = 0; i < srcArrays.size(); i++)
		{
			TimeSeriesArray existingArray = srcArrays.get(i);
			TimeSeriesHeader existHeader = existingArray.getHeader();
			for (int j = 0; j < destArrays.size(); j++)
			{
				TimeSeriesArray destArray = destArrays.get(j);
				TimeSeriesHeader destHeader = destArray.getHeader();
				TimeSeriesArray srcArray = srcArrays.get(i);
				if (existHeader instanceof FewsTimeSeriesHeader && destHeader instanceof FewsTimeSeriesHeader)
				{
					FewsTimeSeriesHeader fewsExistsHeader = ((FewsTimeSeriesHeader)existHeader);
					FewsTimeSeriesHeader fewsDestHeader = ((FewsTimeSeriesHeader)destHeader);
					if (!fewsExistsHeader.getTimeSeriesGroup().equals(fewsDestHeader.getTimeSeriesGroup())) continue;
					if (!fewsExistsHeader.getModuleInstanceRunDescriptor().equals(((FewsTimeSeriesHeader)destHeader).getModuleInstanceRunDescriptor())) continue;
				}
				destArray.putAll(new TimeSeriesArray(destHeader, srcArray));
			}
		}
	}

	/**
	 * First loop puts the current-forecast label first if any array belongs to a current run. The
	 * second adds one name per other task run: its time zero if positive, its workflow id and an
	 * indented what-if description. With more than one entry every name is prefixed with its
	 * position, e.g. "[0] ..." and "[1] ...", and legendNote joins them.
	 */
	private void updateForecasts()
	{
		forecastNames = new LinkedHashMap<Object, String>();
		TaskRunDescriptor runDescriptor;
		String forecastName = "";

		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++)
		{
			TimeSeriesArray array = timeSeriesArrays.get(i);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
			runDescriptor = header.getModuleInstanceRunDescriptor().getTaskRunDescriptor();
			if (runDescriptor != TaskRunDescriptor.NONE && dataStore.getRuns().getModuleInstanceRunDescriptors().isAnyTaskRunChildCurrent(runDescriptor))
			{
				forecastNames.put(messages.getString("Global.CurrentForecast"), messages.getString("Global.CurrentForecast"));
			}
		}


		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++)
		{
			TimeSeriesArray array = timeSeriesArrays.get(i);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
			runDescriptor = header.getModuleInstanceRunDescriptor().getTaskRunDescriptor();
			if (runDescriptor != TaskRunDescriptor.NONE)
			{
				forecastName = "";
				final long time0 = runDescriptor.getTime0();
				if (time0 > 0)
				{
					forecastName += dateFormat.format(new Date(time0)) + " ";
				}

				WhatIfScenarioDescriptor scenarioDescriptor = runDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
				forecastName += runDescriptor.getTaskDescriptor().getWorkFlowId();
				if (scenarioDescriptor != null)
				{
					forecastName += "\n     " + scenarioDescriptor.getDescription();
				}

				if (runDescriptor != TaskRunDescriptor.NONE && dataStore.getRuns().getModuleInstanceRunDescriptors().isAnyTaskRunChildCurrent(runDescriptor))
				{
					forecastNames.put(messages.getString("Global.CurrentForecast"), messages.getString("Global.CurrentForecast"));
				}

				else
					if (forecastName.length() > 0 && !forecastNames.containsKey(runDescriptor))
					{
						assert header.getModuleInstanceRunDescriptor().isCurrent() == false;
						forecastNames.put(runDescriptor, forecastName);
					}
			}
		}
		int j = 0;
		this.legendNote = null;
		if (forecastNames.size() > 1)
		{
			for (Map.Entry<Object, String> entry : forecastNames.entrySet())
			{
				String name = "[" + j++ + "] " + entry.getValue();
				entry.setValue(name);
				legendNote = legendNote == null ? name : legendNote + "  " + name;
			}
		}
	}

	/**
	 * Rebuilds forecastNames from visibleForecasts and forecastIndices: one "CURRENT" entry if any
	 * run has index 0, then a date, workflow id and optional scenario name for every non-current
	 * run, in newest-to-oldest order. Needs updateForecastIndices to have run, since every visible
	 * run is looked up there.
	 */
	private void updateForecastNames()
	{
		boolean anyForecastCurrent = forecastIndices.containsValue(new Integer(0));
		forecastNames = new LinkedHashMap<Object, String>(visibleForecasts.size());
		if (anyForecastCurrent)
		{
			forecastNames.put("CURRENT", messages.getString("Global.CurrentForecast"));
		}
		for (final TaskRunDescriptor taskRunDescriptor : visibleForecasts)
		{
			boolean forecastCurrent = forecastIndices.get(taskRunDescriptor).equals(new Integer(0));
			if (forecastCurrent)
			{
				continue;
			}
			String forecastName = dateFormat.format(new Date(taskRunDescriptor.getTime0())) + " " + taskRunDescriptor.getTaskDescriptor().getWorkFlowId();
			WhatIfScenarioDescriptor scenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
			if (scenarioDescriptor != null)
			{
				forecastName += "\n     " + scenarioDescriptor.getName();
			}
			forecastNames.put(taskRunDescriptor, forecastName);
		}
	}

	/**
	 * Example: names A and B give "[0] A [1] B"; with zero or one name there is no legend and
	 * series captions carry no index.
	 */
	private void updateForecastLegend()
	{
		if (forecastNames.size() <= 1)
		{
			forecastLegend = null;
			return;
		}
		List<String> list = new ArrayList<String>(forecastNames.size() * 2);
		int forecastIndex = 0;
		for (String forcastName : forecastNames.values())
		{
			list.add("[" + forecastIndex++ + "]");
			list.add(forcastName);
		}
		forecastLegend = TextUtils.join(list.toArray(), " ");
	}

	/**
	 * Example: three visible runs from newest to oldest where only the middle one is current get
	 * 1, 0 and 2. A failing currency check is logged and the run is treated as not current.
	 */
	private void updateForecastIndices()
	{
		int j = 1;
		forecastIndices = new HashMap<TaskRunDescriptor, Integer>(visibleForecasts.size());
		ModuleInstanceRunDescriptors moduleInstanceRunDescriptors = dataStore.getRuns().getModuleInstanceRunDescriptors();
		for (final TaskRunDescriptor taskRunDescriptor : visibleForecasts)
		{
			boolean forecastCurrent = false;
			try
			{
				forecastCurrent = moduleInstanceRunDescriptors.isForecastCurrent(taskRunDescriptor);
			}
			catch (DataStoreException e)
			{
				log.error("LocalDataStore.Error: " + ExceptionUtils.getMessage(e), e);
			}
			final int i;
			if (forecastCurrent)
			{
				i = 0;
			}
			else
			{
				i = j;
				j++;
			}
			final int forecastIndex = i;
			forecastIndices.put(taskRunDescriptor, new Integer(forecastIndex));
		}
	}

	/**
	 * Collects the distinct task runs behind the arrays, sorted newest first by the comparator;
	 * arrays without a task run are left out.
	 */
	private void updateVisibleForecasts()
	{
		Set<TaskRunDescriptor> set = new TreeSet<TaskRunDescriptor>(TaskRunDescriptor.NEW_TO_OLD_COMPARATOR);
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++)
		{
			TimeSeriesArray array = timeSeriesArrays.get(i);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
			TaskRunDescriptor runDescriptor = header.getModuleInstanceRunDescriptor().getTaskRunDescriptor();
			if (runDescriptor != TaskRunDescriptor.NONE)
			{
				set.add(runDescriptor);
			}
		}
		TaskRunDescriptor[] array = set.toArray(new TaskRunDescriptor[set.size()]);
		visibleForecasts = new TaskRunDescriptors(array);
	}

	public TimeSeriesChartBean getTimeSeriesChartBean()
	{
		return timeSeriesChartBean;
	}

	/**
	 * Rereads the series for a new display time, always overruling with chartViewPeriod and hiding
	 * missing external, simulated historical and simulated forecast series. It updates markers and
	 * both beans but does not rerun initialize, gap filling or the caller overlay, and leaves
	 * changedTimeSeriesArrays as it was. If creating the view fails, the previous view is read
	 * instead.
	 */
	public void reload(long displayTime)
	{
		try
		{
			timeSeriesView = dataStore.createTimeSeriesView(environment.getSystemActivityDescriptor(), displayTime);
			timeSeriesView.setOverrulingViewPeriod(chartViewPeriod);
			timeSeriesView.setOverruleViewPeriodAlways(true);
			timeSeriesView.setThresholdsVisible(true);
			timeSeriesView.setDisplayUnitsUsed(true);
			timeSeriesView.setExtendIrregularTimeStepPeriod(true);
			timeSeriesView.setMissingExternalForecastVisible(false);
			timeSeriesView.setMissingSimulatedHistoricalVisible(false);
			timeSeriesView.setMissingSimulatedForecastVisible(false);
			timeSeriesView.setTaskRunSelection(taskRunDescriptors);
		}
		catch (DataStoreException e)
		{
			log.error("LocalDataStore.Error: " + messages.getString("Global.EXCEPTIONTHROWN") + this, e);
		}
		try
		{
			timeSeriesArrays = timeSeriesView.read(timeSeriesSets);
			timeSeriesChartBean.putTimeMarker("displayTime", displayTime);
			// Markers for the display time, the panel's time zero and the environment's time zero
			// can differ after a reload.
			timeSeriesChartBean.putTimeMarker("timeZero", time0);
			timeSeriesChartBean.putTimeMarker("systemTime", environment.getTimeZero());
			timeSeriesChartBean.setUnzoomedPeriod(chartViewPeriod);

			timeSeriesChartBean.updateTimeSeriesArrays(timeSeriesArrays);
			timeSeriesTableBean.updateTimeSeriesArrays(timeSeriesArrays, timeSeriesArrays.getPeriod());
		}
		catch (DataStoreException e)
		{
			log.error("LocalDataStore.Error: " + messages.getString("Global.EXCEPTIONTHROWN") + this, e);
		}
	}

  /**
   * Must be set before run for fillGaps to have an effect; without it gap filling is skipped.
   */
  public void setTimeSeriesFiller(TimeSeriesArrayFiller filler) {
    this.filler = filler;
  }

  /**
   * Read by the table for every cell, so it can be changed at any time.
   */
  public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	/**
	 * Goes through doClick so the same listener shows or hides the table as a user click would.
	 */
	public void setTableButton(boolean selected)
	{
		if (tableButton.isSelected() != selected)
		{
			tableButton.doClick();
		}
	}

	public void addPopupMenuItems(final JMenuItem[] menuItems, boolean newSeparator)
	{
		timeSeriesChartBean.addPopupMenuItems(menuItems, newSeparator);
	}

	public long getCursorTime()
	{
		return timeSeriesChartBean.getCursorTime();
	}
}
