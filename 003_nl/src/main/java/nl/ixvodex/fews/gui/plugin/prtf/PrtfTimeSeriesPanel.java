/*
 * Shows time series read through a data store view as a chart, with an optional editable table in
 * a closable internal frame docked on one side of a split pane. A caller first invokes one of the
 * run overloads. run records the environment, time zero and task run selection, builds a
 * TimeSeriesView and calls loadTimeSeries. loadTimeSeries reads the arrays, merges in any caller
 * arrays, optionally fills gaps, snapshots them into changedTimeSeriesArrays and calls initialize,
 * which numbers the forecasts and pushes the arrays into both beans. Table edits reach the chart
 * through tableChangeListener; Apply stores the table's changed arrays for
 * getUpdatedTimeSeriesArrays, and Cancel restores the stored ones. The option callbacks read
 * displayOptions, which stays NONE until run replaces it.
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
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDisplayUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.ChartClickEvent;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.ChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.ColumnType;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TableOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableSelection;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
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
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.VerticalAlignment;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.log4j.Logger;

/**
 * Owns one table bean and one chart bean and keeps them in step: table edits update the chart,
 * chart double clicks move the table selection, and reload refreshes both from a new view.
 */
public class PrtfTimeSeriesPanel extends JPanel {
    private static final Logger log = Logger.getLogger(PrtfTimeSeriesPanel.class);

    /**
     * Stays null until run sets it; reload and the view creation in run dereference it, so run
     * must come first.
     */
    private FewsEnvironment environment = null;
    /**
     * Comes from the constructor and is null for the one-argument constructor; the domain marker
     * callbacks consult it before the general display options.
     */
    private DisplayOptions prtfDisplayOptions;

    /**
     * fillGaps returns at once when this is null, so gap filling also needs setTimeSeriesFiller to
     * have been called before the load.
     */
    private TimeSeriesArrayFiller filler = null;
    /**
     * Only the six-argument run sets this from its argument; the other overloads pass false.
     */
    private boolean fillGaps = false;

    private TimeSeriesTableBean timeSeriesTableBean;
    private TimeSeriesChartBean timeSeriesChartBean;

    /**
     * Read by isColumnEditable each time the table asks, and even then only VALUE columns are
     * editable.
     */
    private boolean editable = false;

    /**
     * The sets that loadTimeSeries and reload hand to the view's read.
     */
    private TimeSeriesSets timeSeriesSets = null;
    private TaskRunDescriptorSelection taskRunDescriptors = null;
    /**
     * Stays 0 until run sets it, so the table bean and the displayTime marker created in jbInit
     * start from 0.
     */
    private long time0 = 0;

    /**
     * Stays null until run finds display options other than NONE; initialize skips the initial
     * selection and the unzoomed period while it is null, but the Cancel listener dereferences it.
     */
    private Period chartViewPeriod = null;
    /**
     * jbInit passes the initial value to the chart; run overwrites the field from the display
     * options.
     */
    private boolean datumLocal = true;
    /**
     * Keys are TaskRunDescriptor objects or a string key for the current forecast. Insertion order
     * decides the [n] numbers, so the map must stay a LinkedHashMap. updateForecasts and then
     * updateForecastNames each replace it within initialize.
     */
    private Map<Object, String> forecastNames = new LinkedHashMap<Object, String>();
    /**
     * Non-null only when forecastNames holds more than one entry; getSeriesCaption prefixes series
     * captions with a run number only while it is set.
     */
    private String forecastLegend = null;
    /**
     * Index 0 for runs the data store reports as current, and 1, 2, ... for the other runs in
     * new-to-old order.
     */
    private Map<TaskRunDescriptor, Integer> forecastIndices = null;
    /**
     * The distinct task runs referenced by the loaded arrays, ordered newest first.
     */
    private TaskRunDescriptorSelection visibleForecasts = null;
    /**
     * Built by updateForecasts and passed to the chart in initialize.
     */
    private String legendNote = null;
    /**
     * Replaced by each run and reload; the popup menu handler calls setViewMode on it, so that
     * handler requires a previous run.
     */
    private TimeSeriesView timeSeriesView = null;
    private DataStore dataStore = null;
    /**
     * The divider position last seen in each orientation, used by the rotate and table listeners.
     * A position saved while the split is HORIZONTAL_SPLIT is stored in verticalDividerLocation,
     * and one saved while vertical is stored in horizontalDividerLocation; both listeners follow
     * that pairing.
     */
    private int horizontalDividerLocation = 250;
    private int verticalDividerLocation = 250;

    private JToolBar toolBar = new JToolBar();
    private JButton cancelButton = new JButton();
    private JButton applyButton = new JButton();
    private JButton rotateSplitterButton = new JButton();
    private JButton rotateLegendButton = new JButton();
    private JButton multipleChartButton = new JButton();
    private JSplitPane splitPane = new JSplitPane();


    /**
     * Toggled by multipleChartButton and read by getPlotKey.
     */
    private boolean multipleChart = false;
    /**
     * The arrays last read from the view; null until the first successful read.
     */
    private TimeSeriesArrays timeSeriesArrays = null;
    /**
     * A separate collection filled from timeSeriesArrays at each load and overwritten by the
     * table's changed arrays on Apply. Cancel pushes it back into the table and the chart, and
     * getUpdatedTimeSeriesArrays returns its contents.
     */
    private TimeSeriesArrays changedTimeSeriesArrays = null;

    private JToggleButton tableButton = new JToggleButton();
    private JInternalFrame tableFrame = new JInternalFrame();
    private JDesktopPane desktopPane = new JDesktopPane();
    private JToolBar tableToolBar = new JToolBar();
    /**
     * Selected by default in jbInit; when it is deselected, getSeriesThresholds returns null for
     * every series.
     */
    private JToggleButton thresholdsButton = new JToggleButton();
    private final FastDateFormat dateFormat;


    /**
     * Starts as NONE so the option callbacks return their fallback values until run loads the real
     * options.
     */
    private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;

    /**
     * Each orientation gets back its own last divider position. Example: horizontal split at 300
     * with both saved values at 250 gives verticalDividerLocation = 300, and the pane turns
     * vertical at 250. Rotating back saves the vertical position into horizontalDividerLocation
     * and restores 300.
     */
    private ActionListener rotateSplitterActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            int orientation = splitPane.getOrientation();
            int location = splitPane.getDividerLocation();
            if (orientation == JSplitPane.HORIZONTAL_SPLIT) {
                verticalDividerLocation = location;
                location = horizontalDividerLocation;
            } else {
                horizontalDividerLocation = location;
                location = verticalDividerLocation;
            }
            // The orientation is changed before the location is set, so the pixel location applies
            // to the new orientation.
            splitPane.setOrientation(orientation == JSplitPane.HORIZONTAL_SPLIT ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
            splitPane.setDividerLocation(location);
        }
    };

    private ActionListener rotateLegendButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            timeSeriesChartBean.setVerticalLegend(!timeSeriesChartBean.isVerticalLegend());
            timeSeriesChartBean.rebuild();
        }
    };

    /**
     * Shows or hides the table frame to match tableButton. doClick on a JToggleButton flips the
     * selection before it fires, so the constructor's click shows the table, while a close of the
     * frame or setTableButton hides it.
     */
    private ActionListener tableButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            int savePaneLocation = splitPane.getDividerLocation();
            int orientation = splitPane.getOrientation();
            // When the table is being shown, the location saved for the current orientation is
            // restored. When it is being hidden, the current location is saved under the same
            // pairing the rotate listener uses.
            if (tableButton.isSelected()) {
                savePaneLocation = orientation == JSplitPane.HORIZONTAL_SPLIT ? verticalDividerLocation : horizontalDividerLocation;
            } else {
                if (JSplitPane.HORIZONTAL_SPLIT == orientation)
                    verticalDividerLocation = savePaneLocation;
                else
                    horizontalDividerLocation = savePaneLocation;
            }

            // Both removals happen first so the frame and the desktop pane are never added twice;
            // removing a component that is not a child does nothing.
            desktopPane.remove(tableFrame);
            splitPane.remove(desktopPane);

            JInternalFrame internalFrame = null;
            // The table is shown only when tableButton itself is the source and is selected; any
            // other source also forces the button off.
            if (e.getSource() == tableButton && tableButton.isSelected()) {
                internalFrame = tableFrame;
            } else {
                tableButton.setSelected(false);
            }

            if (internalFrame != null) {
                desktopPane.add(internalFrame);
                // The desktop pane takes the left or top side; the chart added in jbInit stays on
                // the other side.
                splitPane.add(desktopPane, JSplitPane.LEFT);

                internalFrame.setVisible(true);
                try {
                    // Maximizing makes the frame fill the desktop pane. The change can be vetoed,
                    // and a veto is only logged.
                    internalFrame.setMaximum(true);
                } catch (PropertyVetoException ex) {
                    log.warn("Can not maximize internal frame", ex);
                }

                // A saved location of 1 or less, such as the 0 set in jbInit or a collapsed
                // one-touch divider, would leave the table invisible, so 250 is used instead.
                if (savePaneLocation > 1) {
                    splitPane.setDividerLocation(savePaneLocation);
                } else {
                    splitPane.setDividerLocation(250);
                }
                // Rotation is enabled only while the table occupies one side of the split.
                rotateSplitterButton.setEnabled(true);
            } else {
                rotateSplitterButton.setEnabled(false);
            }

        }
    };
    private ActionListener thresholdButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            timeSeriesChartBean.rebuild();
        }
    };
    /**
     * getPlotKey reads the flipped flag when rebuild is called.
     */
    private ActionListener multipleChartButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            multipleChart = !multipleChart;
            timeSeriesChartBean.rebuild();
        }
    };
    /**
     * Every divider move re-runs updateButtons.
     */
    private PropertyChangeListener splitPanePropertyChangeListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
                updateButtons();
            }
        }
    };
    /**
     * Closing the frame with its close box clicks tableButton, which deselects it, removes the
     * frame and disables rotation.
     */
    private InternalFrameAdapter tableFrameInternalFrameListener = new InternalFrameAdapter() {
        public void internalFrameClosed(InternalFrameEvent e) {
            tableButton.doClick();
        }
    };

    /**
     * The table bean calls this when a cell edit starts, so pending work can be applied or
     * cancelled before the value is committed.
     */
    private void startEditActionListener(ActionEvent e) {
        applyButton.setEnabled(true);
        cancelButton.setEnabled(true);
    }

    /**
     * Discards table edits since the last Apply or load by pushing changedTimeSeriesArrays back
     * into the table and chart. Any open cell editor is stopped first so its value does not
     * survive the reset. This needs a prior load and a non-null chartViewPeriod, which selects the
     * row at the start of the view period.
     */
    private ActionListener cancelButtonActonListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (timeSeriesTableBean.isEditing()) {
                timeSeriesTableBean.stopCellEditing();
            }
            applyButton.setEnabled(false);
            cancelButton.setEnabled(false);
            timeSeriesTableBean.updateTimeSeriesArrays(changedTimeSeriesArrays, changedTimeSeriesArrays.getPeriod());
            timeSeriesTableBean.setSelection(timeSeriesTableBean.getSelection().forTime(chartViewPeriod.getStartTime()), VerticalAlignment.NONE);

            timeSeriesChartBean.updateTimeSeriesArrays(changedTimeSeriesArrays);
        }
    };
    /**
     * When stopCellEditing returns false the open edit is not committed, so Apply stops here and
     * both buttons stay enabled.
     */
    private ActionListener applyButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (timeSeriesTableBean.isEditing()) {
                boolean successfull = timeSeriesTableBean.stopCellEditing();
                if (!successfull) return;
            }
            apply();
        }
    };

    /**
     * Builds a new TimeSeriesArrays from the contents of changedTimeSeriesArrays. The caller sees
     * the state as of the last Apply or load, not any edit pending in the table.
     */
    public TimeSeriesArrays getUpdatedTimeSeriesArrays() {
        return new TimeSeriesArrays(changedTimeSeriesArrays.toArray());
    }

    private TableOptions tableOptions = new TableOptions() {
        // Historical event series get a one-line caption. All others get a multi-line caption:
        // parameter, unit, optional qualifier, location name and id, module instance name, an
        // optional forecast code, the forecast time one word per line, and an optional ensemble
        // member.
        public String getColumnCaption(TimeSeriesArray array) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            Parameter parameter = header.getParameter();
            Location location = header.getLocation();
            if (header.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT) {
                String eventName = "Historical Event";
                return parameter.getShortName() + " - " + location.getShortName() + " - " + eventName;
            }

            String moduleInstanceId;

            // When the group index is -1, the module instance id comes from the set's first module
            // instance descriptor instead of the group.
            if (header.getTimeSeriesGroup().getIndex() == -1) {
                moduleInstanceId = header.getTimeSeriesSet().getModuleInstanceDescriptors().get(0).getId();
            } else {
                moduleInstanceId = header.getTimeSeriesGroup().getModuleInstanceId();
            }

            // The display options description wins; otherwise the descriptor name from the set is
            // used. An empty name becomes a single space so the caption still has a line for it.
            String moduleInstanceName = displayOptions.getModuleInstanceDescription(moduleInstanceId);
            if (moduleInstanceName == null) {
                moduleInstanceName = header.getTimeSeriesSet().getModuleInstanceDescriptors().get(moduleInstanceId).getName();
            }
            if (moduleInstanceName.isEmpty()) moduleInstanceName = " ";

            StringBuilder res = new StringBuilder(20);
            res.append(parameter.getShortName());
            res.append('\n').append('(').append(header.getUnit()).append(")\r");
            if (header.getQualifierSet() != QualifierSet.NONE) {
                res.append(header.getQualifierSet().getShortName()).append('\r');
            }
            res.append(location.getName()).append('\n').append(location.getId()).append('\r');
            String forecastCode = null;
            // The code is added only when more than one forecast name exists. Keys here come from
            // updateForecastNames, which stores current runs under "CURRENT" and not under their
            // descriptor. A current run therefore misses the lookup and gets "[0]", matching its
            // index 0. Other runs get the first space-separated word of their name plus a space.
            if (header.getModuleRunDescriptor() != ModuleRunDescriptor.NONE && forecastNames.size() > 1) {
                TaskRunDescriptor taskRunDescriptor = header.getModuleRunDescriptor().getTaskRunDescriptor();
                String forecastName = forecastNames.get(taskRunDescriptor);
                if (forecastName != null) {
                    forecastCode = forecastName.split(" ")[0]+' ';  // first word
                } else {
                    forecastCode = "[0]";
                }
            }

            // Only external forecasting series show a forecast time, read from the loaded array
            // with the same header; Long.MIN_VALUE marks that no time line is added.
            final long time;
            if (header.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
                time = timeSeriesArrays.get(header).getForecastTime();
            } else {
                time = Long.MIN_VALUE;
            }
            res.append(moduleInstanceName).append('\n');
            if (forecastCode != null) {
                res.append(forecastCode).append('\n');
            }
            if (time != Long.MIN_VALUE) {
                String timeText = dateFormat.format(new Date(time));
                // The formatted time is split on spaces so each part gets its own caption line.
                String[] strings = TextUtils.split(timeText, ' ');
                for (int i = 0; i < strings.length; i++) {
                    res.append(strings[i]).append('\n');
                }
            }
            if (header.getEnsembleMember() != EnsembleMember.MAIN) {
                res.append('(').append(header.getEnsembleMember()).append(')').append('\n');
            }
            // Every path above ends with a newline, at the latest the one after the module
            // instance name, so dropping the last character removes the trailing separator.
            return res.substring(0, res.length() - 1);
        }

        // The header uses the same colour the chart gives this series, which ties each column to
        // its line.
        public Color getColumnHeaderColor(TimeSeriesArray floatArray) {
            return timeSeriesChartBean.getTimeSeriesArrayColor(floatArray);
        }

        public boolean isColumnEditable(TimeSeriesArray array, ColumnType columnType, int flagSourceColumnIndex) {
            return editable && columnType == ColumnType.VALUE;
        }

        // Integer.MAX_VALUE is returned when no display options are loaded; otherwise precision is
        // looked up per parameter, qualifier set, regularity and ensemble member.
        public int getPrecision(TimeSeriesArray array) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            Parameter parameter = header.getParameter();
            if (displayOptions == TimeSeriesDisplayOptions.NONE) {
                return Integer.MAX_VALUE;
            } else {
                return displayOptions.getPrecision(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember());
            }
        }
    };

    /**
     * Receives each array the table changes. A validation failure is only logged; the chart is
     * still updated and Apply/Cancel are enabled.
     */
    private void tableChangeListener(TimeSeriesArray array) {
        try {
            timeSeriesView.validate(new TimeSeriesArrays(array), false);
        } catch (Exception e) {
            log.error("LocalDataStore.Error: can not validate time series float array", e);
        }
        timeSeriesChartBean.update(array);
        applyButton.setEnabled(true);
        cancelButton.setEnabled(true);
    }

    /**
     * Every style lookup depends on displayOptions. While it is NONE, colour, shape and line style
     * return null, min and max return NaN, and inversion returns false.
     */
    private ChartOptions chartOptions = new DefaultChartOptions() {
        public Color getPreferredSeriesColor(TimeSeriesArray array) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            Parameter parameter = header.getParameter();
            EnsembleMember ensembleMember = header.getEnsembleMember();

            Color preferredColor = null;
            if (displayOptions != TimeSeriesDisplayOptions.NONE) {
                preferredColor = displayOptions.getColor(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), ensembleMember);
            }

            return preferredColor;
        }

        public Shape getSeriesShape(TimeSeriesArray array) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            Parameter parameter = header.getParameter();
            EnsembleMember ensembleMember = header.getEnsembleMember();

            Shape markerShape = null;
            if (displayOptions != TimeSeriesDisplayOptions.NONE) {
                ParameterDisplayMarker marker = displayOptions.getParameterDisplayMarker(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), ensembleMember);
                markerShape = SeriesShapes.getShape(marker);
            }
            return markerShape;
        }

        public String getSeriesLineStyle(TimeSeriesArray array) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            Parameter parameter = header.getParameter();
            EnsembleMember ensembleMember = header.getEnsembleMember();

            String lineStyle = null;
            if (displayOptions != TimeSeriesDisplayOptions.NONE) {
                lineStyle = displayOptions.getLineStyle(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), ensembleMember);
            }
            return lineStyle;
        }

        public boolean isSeriesValueAxisInverted(TimeSeriesArray array) {
            if (displayOptions == TimeSeriesDisplayOptions.NONE)
                return false;
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            Parameter parameter = header.getParameter();
            return displayOptions.isInverted(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember());
        }

        public double getSeriesMax(TimeSeriesArray array) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            Parameter parameter = header.getParameter();
            if (displayOptions == TimeSeriesDisplayOptions.NONE)
                return Double.NaN;
            return displayOptions.getMax(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember());
        }

        public double getSeriesMin(TimeSeriesArray array) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            Parameter parameter = header.getParameter();
            if (displayOptions == TimeSeriesDisplayOptions.NONE)
                return Double.NaN;
            return displayOptions.getMin(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember());
        }

        // Only the series with ensemble member index 0 gets a caption; every other member returns
        // an empty string.
        public String getSeriesCaption(TimeSeriesArray array) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            ArrayList<String> res = new ArrayList<String>();

            if (header.getEnsembleMemberIndex() != 0) {
                return "";
            }

            // The run prefix appears only for simulated series and only while forecastLegend is
            // set. Example: with runs A (not current), B (current) and C in new-to-old order, a
            // series from C gets "[2]", one from B gets "[0]", and a series without a task run
            // gets "[0]".
            if (forecastLegend != null && header.getTimeSeriesSet().getTimeSeriesType().isSimulated()) {
                final TaskRunDescriptor runDescriptor = header.getModuleRunDescriptor().getTaskRunDescriptor();
                if (runDescriptor == TaskRunDescriptor.NONE) {
                    res.add("[0]");
                } else {
                    res.add("[" + forecastIndices.get(runDescriptor) + ']');
                }
            }
            res.add(header.getParameter().getShortName());
            if (header.getQualifierSet() != QualifierSet.NONE) {
                res.add(header.getQualifierSet().getShortName());
            }
            res.add(header.getLocation().getShortName());

            String moduleInstanceId;

            if (header.getTimeSeriesGroup().getIndex() != -1) {
                moduleInstanceId = header.getTimeSeriesGroup().getModuleInstanceId();
            } else {
                moduleInstanceId = header.getTimeSeriesSet().getModuleInstanceDescriptors().get(0).getId();
            }

            // Unlike the column caption there is no fallback to the descriptor name; a missing or
            // empty description is left out.
            String moduleInstanceName = displayOptions.getModuleInstanceDescription(moduleInstanceId);
            if (moduleInstanceName != null && !moduleInstanceName.isEmpty()) {
                res.add(moduleInstanceName);
            }
            if (header.getEnsembleMember() != EnsembleMember.MAIN) {
                // The ensemble id is added with its own leading space, so the join gives a double
                // space before it.
                res.add(" (" + header.getEnsembleId() + ')');
            }

            return TextUtils.join(res.toArray(), " ");
        }

        // The key is the ParameterGroup returned by getLeftAxisKey, so the caption is the group
        // name with its display unit in brackets.
        public String getAxisCaption(Object axiskey) {
            ParameterGroup group = (ParameterGroup) axiskey;
            return group.getName() + " (" + group.getDisplayUnit() + ')';
        }

        // Ensemble members are keyed by their ensemble id in both modes. For main series,
        // multiple-chart mode keys by the header itself, so each series gets a distinct key.
        // Otherwise it keys by parameter group, so main series of one group share a key.
        public Object getPlotKey(TimeSeriesArray array) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();

            if (multipleChart) {
                if (header.getEnsembleMember() != EnsembleMember.MAIN) {
                    return ((FewsTimeSeriesHeader) header).getEnsembleId();
                }
                return array.getHeader();
            } else {
                if (header.getEnsembleMember() != EnsembleMember.MAIN) {
                    return header.getEnsembleId();
                }
                return header.getParameter().getGroup();
            }
        }

        public Object getLeftAxisKey(TimeSeriesArray array) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            return header.getParameter().getGroup();
        }

        // Lookup order: the panel-specific options if present, then the general display options,
        // then "solid" for the keys "rainfall" and "flow". Any other key can end up null. The key
        // must be a String because of the cast.
        public String getDomainMarkerLineStyle(Object key) {
            final String name = (String) key;
            String lineStyle = null;
            if (prtfDisplayOptions != null) {
                lineStyle = prtfDisplayOptions.getLineStyle(name);
            }
            if (lineStyle == null) {
                lineStyle = displayOptions.getLineStyle(name);
            }
            if (lineStyle == null && key.equals("rainfall")) {
                lineStyle = "solid";
            } else if (lineStyle == null && key.equals("flow")) {
                lineStyle = "solid";
            }
            return lineStyle;
        }

        // Same lookup order as the line style, with the predefined rain and flow marker colours as
        // the final fallback for those two keys.
        public Color getDomainMarkerColor(Object key) {
            final String name = (String) key;
            Color preferredColor = null;
            if (prtfDisplayOptions != null) {
                preferredColor = prtfDisplayOptions.getColor(name);
            }
            if (preferredColor == null) {
                preferredColor = displayOptions.getColor(name);
            }
            if (preferredColor == null && key.equals("rainfall")) {
                preferredColor = PredefinedColor.RAIN_DOMAIN_MARKER.getColor();
            } else if (preferredColor == null && key.equals("flow")) {
                preferredColor = PredefinedColor.FLOW_DOMAIN_MARKER.getColor();
            }
            return preferredColor;
        }

        public String getThresholdLineStyle(Object key) {
            return displayOptions.getThresholdLineStyle((String) key);
        }

        public Color getThresholdColor(Object key) {
            return displayOptions.getThresholdColor((String) key);
        }

        // Returns no thresholds while the toggle is off; the toggle's listener calls rebuild after
        // each change.
        public ThresholdValueSet getSeriesThresholds(TimeSeriesArray array) {
            if (!thresholdsButton.isSelected())
                return null;
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            return header.getThresholdValueSet();
        }
    };

    /**
     * A click that hit no series moves only the table's time, keeping its current column. A click
     * on a series also selects that series' column. In both cases the chart cursor moves to the
     * clicked time.
     */
    private void chartDoubleClickListener(ChartClickEvent event) {
        long time = event.getTime();
        TimeSeriesArray array = event.getTimeSeriesArray();
        TimeSeriesTableSelection selection = array == null ?
                timeSeriesTableBean.getSelection().forTime(time) :
                timeSeriesTableBean.getSelection().forSeriesAndTime(array, time);
        timeSeriesTableBean.setSelection(selection, VerticalAlignment.NONE);
        timeSeriesChartBean.setCursorTime(time);
    }

    private static Messages messages = PrtfMessages.getLanguage();
    /**
     * Action command strings that tie the three view-mode menu items in jbInit to
     * popupMenu_actionPerformed, which compares them with equals.
     */
    private static String currentSelectedRuns = "currentSelectedRuns";
    private static String selectedRuns = "selectedRuns";
    private static String currentRuns = "currentRuns";

    private ActionListener popupMenuActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            popupMenu_actionPerformed(e);
        }
    };

    /**
     * Builds the panel without panel-specific display options, so domain markers fall back to the
     * general display options.
     */
    public PrtfTimeSeriesPanel(FastDateFormat dateFormat) {
        this(null, dateFormat);
    }

    /**
     * The doClick after jbInit selects the initially unselected tableButton, so the table is shown
     * from the start. Checked exceptions from the setup are rethrown unchecked.
     */
    public PrtfTimeSeriesPanel(DisplayOptions displayOptions, FastDateFormat dateFormat) {
        prtfDisplayOptions = displayOptions;
        this.dateFormat = dateFormat;
        try {
            jbInit();
            tableButton.doClick();
        }
        catch(Exception e) {
            throw new RuntimeException(e);
        }
    }
    //Component initialization
    private void jbInit() throws Exception {
       // Creates the table and chart beans before run has set time0 or chartViewPeriod; initialize
       // later fills in the real values. The popup items are added last because addPopupMenuItems
       // needs the chart bean.
       this.setLayout(new BorderLayout());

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
        thresholdsButton.setSelected(true);
        thresholdsButton.addActionListener(thresholdButtonActionListener);

        multipleChartButton.setMinimumSize(new Dimension(90, 27));
        multipleChartButton.setPreferredSize(new Dimension(90, 27));
        multipleChartButton.setText(messages.getString("PRTFTimeSeriesEditor.ToggleGraph"));
        multipleChartButton.setMnemonic(messages.getMnemonic("PRTFTimeSeriesEditor.ToggleGraph"));
        multipleChartButton.addActionListener(multipleChartButtonActionListener);

        // The divider starts at 0 with nothing on the left; the table listener replaces this with
        // a saved position when it shows the table.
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

        this.add(splitPane, BorderLayout.CENTER);

        timeSeriesTableBean = new TimeSeriesTableBean(time0, tableOptions);
        // Method references route table changes and edit starts to the private handlers above.
        timeSeriesTableBean.addChangeListener(this::tableChangeListener);
        timeSeriesTableBean.setStartEditActionListener(this::startEditActionListener);
        timeSeriesTableBean.setDateFormat(dateFormat);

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

        // chartViewPeriod is still null here; initialize sets the unzoomed period once run has
        // computed it.
        timeSeriesChartBean = new TimeSeriesChartBean(chartViewPeriod, dateFormat, "local datum", "global datum", chartOptions);
        timeSeriesChartBean.addSeriesDoubleClickedListener(this::chartDoubleClickListener);
        timeSeriesChartBean.putTimeMarker("displayTime", time0);
        timeSeriesChartBean.setVerticalLegend(true);
        timeSeriesChartBean.setDatumLocal(datumLocal);
        timeSeriesChartBean.setMaxLowerThresholdsIncluded(1);
        timeSeriesChartBean.setMaxUpperThresholdsIncluded(1);
        splitPane.add(timeSeriesChartBean, JSplitPane.RIGHT);

        JRadioButtonMenuItem currentAndSelectedRuns = new JRadioButtonMenuItem(messages.getString("PrtfTimeSeriesPanel.currentAndSelectedRuns"));
        JRadioButtonMenuItem currentRuns = new JRadioButtonMenuItem(messages.getString("PrtfTimeSeriesPanel.currentRuns"));
        JRadioButtonMenuItem selectedRuns = new JRadioButtonMenuItem(messages.getString("PrtfTimeSeriesPanel.selectedRuns"));

        currentAndSelectedRuns.setActionCommand(PrtfTimeSeriesPanel.currentSelectedRuns);
        selectedRuns.setActionCommand(PrtfTimeSeriesPanel.selectedRuns);
        currentRuns.setActionCommand(PrtfTimeSeriesPanel.currentRuns);

        currentAndSelectedRuns.setMnemonic(messages.getMnemonic("PrtfTimeSeriesPanel.currentAndSelectedRuns"));
        currentRuns.setMnemonic(messages.getMnemonic("PrtfTimeSeriesPanel.currentRuns"));
        selectedRuns.setMnemonic(messages.getMnemonic("PrtfTimeSeriesPanel.selectedRuns"));

        currentAndSelectedRuns.addActionListener(this.popupMenuActionListener);
        selectedRuns.addActionListener(this.popupMenuActionListener);
        currentRuns.addActionListener(this.popupMenuActionListener);

        // The current-and-selected item starts selected, matching the default view mode that run
        // uses for a new view.
        currentAndSelectedRuns.setSelected(true);
        addPopupMenuItems(new JMenuItem[]{currentAndSelectedRuns, selectedRuns, currentRuns}, true);
    }

    /**
     * Maps the menu item's command to a view mode and reloads. Passing null means the arrays given
     * to run are not merged in again. Visibility is then toggled off and on. An unknown command
     * still reloads with the mode unchanged.
     */
    private void popupMenu_actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        if (actionCommand == null)
            return;
        if (actionCommand.equals(currentSelectedRuns))
            this.timeSeriesView.setViewMode(TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS);
        else if (actionCommand.equals(selectedRuns))
            this.timeSeriesView.setViewMode(TimeSeriesViewMode.SELECTED_RUNS);
        else if (actionCommand.equals(currentRuns))
            this.timeSeriesView.setViewMode(TimeSeriesViewMode.CURRENT_RUNS);

        loadTimeSeries(null);
        setVisible(false);
        setVisible(true);
    }

    /**
     * Order matters. updateVisibleForecasts feeds both updateForecastIndices and
     * updateForecastNames. updateForecasts builds legendNote and a forecastNames map that
     * updateForecastNames then replaces, and that step needs forecastIndices. updateForecastLegend
     * reads the final map.
     */
    private void initialize() {
        updateVisibleForecasts();
        updateForecasts();
        updateForecastIndices();
        updateForecastNames();
        updateForecastLegend();

        if (this.timeSeriesArrays.isEmpty() && log.isDebugEnabled()) {
            log.debug(messages.getString("PRTFTimeSeriesEditor.NoTimeSeries"));
        }

        this.timeSeriesTableBean.init(this.timeSeriesArrays);
        // The initial selection is the first array at the start of the view period, made only when
        // both exist.
        if (!timeSeriesArrays.isEmpty() && this.chartViewPeriod != null) {
            timeSeriesTableBean.setSelection(timeSeriesTableBean.getSelection().forSeriesAndTime(this.timeSeriesArrays.get(0), this.chartViewPeriod.getStartTime()), VerticalAlignment.NONE);
        }
        timeSeriesChartBean.putTimeMarker("displayTime", time0);
        if (this.chartViewPeriod != null) this.timeSeriesChartBean.setUnzoomedPeriod(this.chartViewPeriod);
        this.timeSeriesChartBean.setDateFormat(dateFormat);
        this.timeSeriesChartBean.updateTimeSeriesArrays(timeSeriesArrays, null, legendNote);

        // Sizes the panel to the screen width and the screen height less 100 pixels, at the
        // origin.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        this.setSize((int) screenSize.getWidth(), (int) screenSize.getHeight() - 100);
        setLocation(0, 0);
        timeSeriesTableBean.initContextMenu();
        timeSeriesChartBean.updateUI();
        timeSeriesTableBean.updateUI();
        updateButtons();
    }

    /**
     * Offered only when there is more than one array.
     */
    private void updateButtons() {
        multipleChartButton.setEnabled(timeSeriesArrays != null && timeSeriesArrays.size() > 1);
    }

    /**
     * Copies the table's changed arrays into the existing changedTimeSeriesArrays collection.
     * clear and addAll keep the same collection object, and the wait cursor shows during the copy.
     */
    private void apply() {
        if ( timeSeriesTableBean.isEditing())
            this.timeSeriesTableBean.stopCellEditing();

        applyButton.setEnabled(false);
        cancelButton.setEnabled(false);

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // This local shadows the field; the following lines reach the field through this.
        TimeSeriesArrays changedTimeSeriesArrays = this.timeSeriesTableBean.getChangedTimeSeriesArrays();
        this.changedTimeSeriesArrays.clear();
        this.changedTimeSeriesArrays.addAll(changedTimeSeriesArrays);
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Uses the environment's system time as time zero; the null check comes before that call.
     */
    public void run(FewsEnvironment environment, TimeSeriesSets timeSeriesSets,
                    TimeSeriesArrays arrays,
                    TaskRunDescriptorSelection taskRunDescriptors) {

        if (environment == null)
            throw new IllegalArgumentException("Argument 'environment' is null.");

        run(environment, timeSeriesSets, arrays, taskRunDescriptors, environment.getSystemTime());
    }

    /**
     * Both the environment and the sets must be non-null. A null run selection becomes
     * TaskRunDescriptorSelection.NONE.
     */
    public void run(FewsEnvironment environment, TimeSeriesSets timeSeriesSets,
                    TimeSeriesArrays arrays,
                    TaskRunDescriptorSelection taskRunDescriptors, long timeZero, boolean fillGaps) {
        if (environment == null)
            throw new IllegalArgumentException("Argument 'environment' is null.");
        if (timeSeriesSets == null)
            throw new IllegalArgumentException("Argument 'timeSeriesSets' is null");

        this.environment = environment;
        this.dataStore = environment.getDataStore();

        if (taskRunDescriptors == null) {
            this.taskRunDescriptors = TaskRunDescriptorSelection.NONE;
        } else {
            this.taskRunDescriptors = taskRunDescriptors;
        }
        this.time0 = timeZero;
        this.fillGaps = fillGaps;
        this.timeSeriesSets = timeSeriesSets;

        // Combines each set's relative view period, resolved at time zero, with join. With no sets
        // the result stays Period.NEVER, and the overrule flag below turns false.
        Period timeSeriesViewPeriod = Period.NEVER;
        for (int i = 0; i < timeSeriesSets.size(); i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            if (timeSeriesViewPeriod == Period.NEVER)
                timeSeriesViewPeriod = timeSeriesSet.getRelativeViewPeriod().getPeriod(time0);
            else
                timeSeriesViewPeriod = timeSeriesViewPeriod.join(timeSeriesSet.getRelativeViewPeriod().getPeriod(time0));
        }
        boolean overrulePeriod = !timeSeriesViewPeriod.equals(Period.NEVER);
        this.timeSeriesChartBean.setDateFormat(dateFormat);
        this.timeSeriesTableBean.setDateFormat(dateFormat);

        // chartViewPeriod and datumLocal change only when display options exist, so with NONE they
        // keep their earlier values, which is null and true on a first run.
        displayOptions = TimeSeriesDisplayOptions.getInstance(this.dataStore);
        if (displayOptions != TimeSeriesDisplayOptions.NONE) {
            chartViewPeriod = displayOptions.getViewPeriod().getPeriod(this.time0);
            datumLocal = this.displayOptions.isLocalDatum();
        }

        try {
            // The view mode is taken from the old view before it is replaced, so a mode chosen in
            // the popup menu survives repeated run calls.
            TimeSeriesViewMode viewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;
            if (timeSeriesView != null) {
                viewMode = this.timeSeriesView.getViewMode();
            }
            timeSeriesView = dataStore.createTimeSeriesView(environment.getSystemActivityDescriptor(), this.time0);
            timeSeriesView.setOverrulingViewPeriod(timeSeriesViewPeriod);
            timeSeriesView.setOverruleViewPeriodAlways(overrulePeriod);
            timeSeriesView.setThresholdsVisible(true);
            timeSeriesView.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
            timeSeriesView.setExtendIrregularTimeStepPeriod(true);
            timeSeriesView.setViewMode(viewMode);
            timeSeriesView.setTaskRunSelection(this.taskRunDescriptors);
            // The caller's arrays are passed on so their values are merged into the freshly read
            // ones.
            loadTimeSeries(arrays);
        } catch (DataStoreException e) {
            log.error("LocalDataStore.Error: " + ExceptionUtils.getMessage(e), e);
        }
    }

    public void run(FewsEnvironment environment, TimeSeriesSets timeSeriesSets,
                    TimeSeriesArrays arrays,
                    TaskRunDescriptorSelection taskRunDescriptors, long timeZero) {
         run(environment, timeSeriesSets, arrays, taskRunDescriptors, timeZero, false);
    }

    /**
     * timeSeriesArrays is assigned only when read succeeds. After a failure the previous arrays
     * are reused, or the method returns if there were none.
     */
    private void loadTimeSeries(TimeSeriesArrays arrays) {
        try {
            timeSeriesArrays = timeSeriesView.read(timeSeriesSets);
        } catch (Exception e) {
            log.error("LocalDataStore.Error: " + ExceptionUtils.getMessage(e), e);
        }
        if (timeSeriesArrays == null) return;
        updateArrays(arrays, timeSeriesArrays);
        if (fillGaps) {
           fillGaps(timeSeriesArrays);
        }
        // A new collection is created on every load, so earlier applied edits are discarded in
        // favour of what was just read.
        changedTimeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), timeSeriesArrays.size());
        changedTimeSeriesArrays.addAll(timeSeriesArrays);
       this.initialize();

    }

    /**
     * Changes each array in place in four steps: a fully empty array, then the leading gap, the
     * inner gaps and the trailing gap.
     */
    private void fillGaps(TimeSeriesArrays timeSeriesArrays) {
        if (filler == null) return;
        if (timeSeriesArrays == null) return;
       for (int i = 0; i < timeSeriesArrays.size(); i++) {
           TimeSeriesArray existingArray = timeSeriesArrays.get(i);
           TimeSeriesUtils.fillCompleteGap(existingArray, filler);
           TimeSeriesUtils.fillStartGap(existingArray, filler);
           TimeSeriesUtils.fillInnerGaps(existingArray, filler);
           TimeSeriesUtils.fillEndGap(existingArray, filler);
        }
    }

    /**
     * For each source array, values are put into every destination array that matches. When both
     * headers are FewsTimeSeriesHeader, a match needs an equal time series group and an equal
     * module run descriptor. If either header is another type, every destination array receives
     * the values. Example: one source and three destinations, one sharing group and run, means
     * only that one is updated.
     */
    private static void updateArrays(TimeSeriesArrays srcArrays, TimeSeriesArrays destArrays) {
        if (srcArrays == null) return;
        if (destArrays == null) return;
        for (int i = 0; i < srcArrays.size(); i++) {
            TimeSeriesArray existingArray = srcArrays.get(i);
            TimeSeriesHeader existHeader = existingArray.getHeader();
            for (int j = 0; j < destArrays.size(); j++) {
                final TimeSeriesArray destArray = destArrays.get(j);
                TimeSeriesHeader destHeader = destArray.getHeader();
                TimeSeriesArray srcArray = srcArrays.get(i);
                if (existHeader instanceof FewsTimeSeriesHeader &&
                        destHeader instanceof FewsTimeSeriesHeader) {
                    FewsTimeSeriesHeader fewsExistsHeader = (FewsTimeSeriesHeader) existHeader;
                    FewsTimeSeriesHeader fewsDestHeader = (FewsTimeSeriesHeader) destHeader;
                    if (!fewsExistsHeader.getTimeSeriesGroup().equals(fewsDestHeader.getTimeSeriesGroup()) ||
                            !fewsExistsHeader.getModuleRunDescriptor().equals(((FewsTimeSeriesHeader)destHeader).getModuleRunDescriptor()))
                         continue;
                }
                // The source values are given the destination header before putAll, so the
                // destination keeps its own header.
                destArray.putAll(new TimeSeriesArray(destHeader, srcArray));

           }
        }
    }

    /**
     * The first pass adds the current-forecast entry before any other, so it gets number 0. The
     * second pass adds one name per non-current run, in array order and without repeating a
     * descriptor. A name is the formatted time zero (when positive), the workflow id and an
     * indented scenario description.
     */
    private void updateForecasts() {
        this.forecastNames = new LinkedHashMap<Object, String>();
        for (int i = 0, n = this.timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = this.timeSeriesArrays.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            TaskRunDescriptor runDescriptor = header.getModuleRunDescriptor().getTaskRunDescriptor();
            if (runDescriptor != TaskRunDescriptor.NONE) {
                if (this.dataStore.getRuns().getModuleRunDescriptors().isAnyTaskRunChildCurrent(runDescriptor)) {
                    forecastNames.put(messages.getString("Global.CurrentForecast"), messages.getString("Global.CurrentForecast"));
                }
            }
        }
        String forecastName;
        for (int i = 0, n = this.timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = this.timeSeriesArrays.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            TaskRunDescriptor runDescriptor = header.getModuleRunDescriptor().getTaskRunDescriptor();
            if (runDescriptor != TaskRunDescriptor.NONE) {
                forecastName = "";
                if (runDescriptor.getTime0() > 0) {
                    forecastName += dateFormat.format(new Date(runDescriptor.getTime0())) + ' ';
                }
                WhatIfScenarioDescriptor scenarioDescriptor = runDescriptor.getTaskDescriptor()
                        .getWhatIfScenarioDescriptor();
                forecastName += runDescriptor.getTaskDescriptor().getWorkflowId();
                if (scenarioDescriptor != WhatIfScenarioDescriptor.NONE) {
                    forecastName += "\n     ";
                    forecastName += scenarioDescriptor.getDescription();
                }


                if (runDescriptor != TaskRunDescriptor.NONE) {
                    if (this.dataStore.getRuns().getModuleRunDescriptors().isAnyTaskRunChildCurrent(runDescriptor)) {
                        forecastNames.put(messages.getString("Global.CurrentForecast"),
                                messages.getString("Global.CurrentForecast"));
                    } else if (!forecastName.isEmpty() && !forecastNames.containsKey(runDescriptor)) {
                        assert !header.getModuleRunDescriptor().isCurrent();
                        forecastNames.put(runDescriptor, forecastName);
                    }
                }
            }
        }
        this.legendNote = null;
        // Numbering only happens with more than one name. Example: a current run and two older
        // runs give legendNote "[0] <current>  [1] <first name>  [2] <second name>", joined with
        // two spaces.
        if (forecastNames.size() > 1) {
            int j = 0;
            for (Map.Entry<Object, String> entry : forecastNames.entrySet()) {
                String name = "[" + (j++) + "] " + entry.getValue();
                entry.setValue(name);
                legendNote = (legendNote == null ? name : (legendNote  + "  " + name));

            }
        }

    }
    /**
     * Rebuilds the names from visibleForecasts. Runs with index 0 collapse into one "CURRENT"
     * entry placed first, and the others follow newest first. Here the time is formatted without a
     * positive check, and the scenario's name is used, not its description.
     */
    private void updateForecastNames() {
        boolean anyForecastCurrent = this.forecastIndices.containsValue(new Integer(0));
        this.forecastNames = new LinkedHashMap<Object, String>(this.visibleForecasts.size());
        if (anyForecastCurrent)
            this.forecastNames.put("CURRENT", messages.getString("Global.CurrentForecast"));
        for (TaskRunDescriptor taskRunDescriptor : this.visibleForecasts) {
            // Never null, because updateForecastIndices gives an index to every descriptor in the
            // same visibleForecasts selection.
            boolean forecastCurrent = this.forecastIndices.get(taskRunDescriptor).equals(new Integer(0));
            if (forecastCurrent)
                continue;
            String forecastName = dateFormat.format(new Date(taskRunDescriptor.getTime0())) + ' '
                    + taskRunDescriptor.getTaskDescriptor().getWorkflowId();
            WhatIfScenarioDescriptor scenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
            if (scenarioDescriptor != WhatIfScenarioDescriptor.NONE) {
                forecastName += "\n     " + scenarioDescriptor.getName();
            }
            this.forecastNames.put(taskRunDescriptor, forecastName);
        }
    }

    /**
     * Example: three names give "[0] <current> [1] <first> [2] <second>", joined with single
     * spaces; with one name or none the legend is cleared.
     */
    private void updateForecastLegend() {
        if (this.forecastNames.size() <= 1) {
            this.forecastLegend = null;
            return;
        }
        List<String> list = new ArrayList<String>(forecastNames.size() * 2);
        int forecastIndex = 0;
        for (String forcastName : forecastNames.values()) {
            list.add("[" + (forecastIndex++) + ']');
            list.add(forcastName);
        }
        this.forecastLegend = TextUtils.join(list.toArray(), " ");
    }

    /**
     * Walks visibleForecasts newest first. Example: A (not current), B (current), C (not current)
     * give A=1, B=0, C=2; several current runs would all get 0.
     */
    private void updateForecastIndices() {
        this.forecastIndices = new HashMap<TaskRunDescriptor, Integer>(visibleForecasts.size());
        ModuleRunDescriptors moduleRunDescriptors = dataStore.getRuns().getModuleRunDescriptors();
        int forecastIndex;
        boolean forecastCurrent;
        int j = 1;
        for (TaskRunDescriptor taskRunDescriptor : this.visibleForecasts) {
            forecastCurrent = moduleRunDescriptors.isForecastCurrent(taskRunDescriptor);
            if (forecastCurrent) {
                forecastIndex = 0;
            } else {
                forecastIndex = j;
                j++;
            }
            this.forecastIndices.put(taskRunDescriptor, new Integer(forecastIndex));
        }
    }

    private void updateVisibleForecasts() {
        // The TreeSet with the new-to-old comparator both removes duplicate runs and orders them
        // newest first.
        Set<TaskRunDescriptor> set = new TreeSet<TaskRunDescriptor>(TaskRunDescriptor.NEW_TO_OLD_COMPARATOR);
        for (int i = 0, n = this.timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = this.timeSeriesArrays.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            TaskRunDescriptor runDescriptor = header.getModuleRunDescriptor().getTaskRunDescriptor();
            if (runDescriptor != TaskRunDescriptor.NONE) {
                set.add(runDescriptor);
            }
        }
        this.visibleForecasts = TaskRunDescriptorSelection.asSelection(set);
    }

    public TimeSeriesChartBean getTimeSeriesChartBean() {
        return timeSeriesChartBean;
    }

    /**
     * Re-reads with a view at the given display time, always overruling with chartViewPeriod and
     * hiding missing forecast and simulated series. It refreshes the time markers and both beans.
     * It does not merge caller arrays, fill gaps, renumber forecasts or reset
     * changedTimeSeriesArrays. It needs a prior run for the environment and data store.
     */
    public void reload(long displayTime) {

        try {
            timeSeriesView = dataStore.createTimeSeriesView(environment.getSystemActivityDescriptor(), displayTime);
            timeSeriesView.setOverrulingViewPeriod(this.chartViewPeriod);
            timeSeriesView.setOverruleViewPeriodAlways(true);
            timeSeriesView.setThresholdsVisible(true);
            timeSeriesView.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
            timeSeriesView.setExtendIrregularTimeStepPeriod(true);
            timeSeriesView.setMissingExternalForecastVisible(false);
            timeSeriesView.setMissingSimulatedHistoricalVisible(false);
            timeSeriesView.setMissingSimulatedForecastVisible(false);
            timeSeriesView.setTaskRunSelection(taskRunDescriptors);
        } catch (DataStoreException e) {
            log.error("LocalDataStore.Error: " + e.getMessage(), e);
        }

        try {
            timeSeriesArrays = timeSeriesView.read(timeSeriesSets);
            long[] forecastStartTimes = TimeSeriesDisplayUtils.getForecastStartTimes(timeSeriesArrays);
            timeSeriesChartBean.putTimeMarker("forecastStartTime", forecastStartTimes);
            timeSeriesChartBean.putTimeMarker("displayTime", displayTime);
            timeSeriesChartBean.putTimeMarker("timeZero",  time0 );
            timeSeriesChartBean.putTimeMarker("systemTime",  environment.getSystemTime() );
            timeSeriesChartBean.setUnzoomedPeriod(this.chartViewPeriod);
            timeSeriesChartBean.updateTimeSeriesArrays(timeSeriesArrays);
            timeSeriesTableBean.updateTimeSeriesArrays(timeSeriesArrays,
                    timeSeriesArrays.getPeriod());
        } catch (Exception e) {
            log.error("LocalDataStore.Error: " + e.getMessage(), e);
        }
    }

    /**
     * Used only by loads where fillGaps is true.
     */
    public void setTimeSeriesFiller(TimeSeriesArrayFiller filler) {
        this.filler = filler;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
    /**
     * doClick flips the toggle, so it is called only when the current state differs from the
     * requested one.
     */
    public void setTableButton(boolean selected) {
       if (tableButton.isSelected() != selected) {
           tableButton.doClick();
       }
    }
    /**
     * The constructor uses this to add the view-mode items to the chart's popup menu.
     */
    public void addPopupMenuItems(JMenuItem[] menuItems, boolean newSeparator) {
        timeSeriesChartBean.addPopupMenuItems(menuItems, newSeparator);
    }

    /**
     * The chart cursor time, which a chart double click also moves.
     */
    public long getCursorTime() {
        return timeSeriesChartBean.getCursorTime();
    }
}
