/*
 * Turns the chart's current time series into statistics that the user selects on a toolbar: a
 * statistical function, an optional sample function, an optional combining function and a value
 * (time span, time step or sample) from a second combo box. The Swing listeners only record the
 * choice, swap the current function under statisticalFunctionLock and call the external
 * actionListener. The caller then runs calculateSelectedFunction off the event thread. That method
 * applies any quick-view or initial function, fills the value maps, initialises the function and
 * returns either a dataset or extra time series. It also raises uiDirty, and a 100 ms Swing timer
 * reacts by rebuilding the combo boxes, series colours and the function's settings panel on the
 * event thread. Quick views and forced (overwritten) selections store the user's previous
 * selection so that it can be restored later.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.StatisticalChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.TimeSeriesStatisticalFunctionFactory;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.ColumnColorResolver;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.ColumnKeyResolver;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.DataSetBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.ExtraDataSetColumnFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.MultipleTimeSeriesBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.SampleFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.SingleTimeSeriesBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.StatisticalTimeSeriesKey;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ActionListenerConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredAllowedInputParametersConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredAreaFunctionConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredLineStyleConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredParameterConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredSamplesConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredStatisticalFunctionConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredTimeSpanConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredTimeStepsConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.DateFormatConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.LongTermTimeSeriesConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.MaxValueConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ModuleRunDescriptorsConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ZoomPeriodConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.AllowHideEmptyTimeSeriesProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.ChartComponentProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.ClipboardValueProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.InputValidationProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.OverrulingYAxisLabelProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentUpdateProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.table.BoxAndWhiskerDatasetTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.DatasetTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.DatasetTableBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableSelection;
import nl.ixvodex.fews.gui.plugin.timeseries.table.XYDatasetTableBean;
import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ValidateInputVariables;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.fews.util.FewsStatisticHeader;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.fews.util.display.CombinedTimeSeriesStatisticalFunction;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.display.DisplayGroupsPlotNodeConsumer;
import nl.ixvodex.fews.util.display.RemappingColorFactory;
import nl.ixvodex.fews.util.display.StatisticalFunctionDisplayInfo;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayConfiguredQuickViewStatisticalFunction;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayConfiguredStatisticalFunction;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.OverrideEqualsWrapper;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JDropDownToggleButton;
import nl.ixvodex.util.swing.JToolBarComboBox;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.data.general.Dataset;
import org.jfree.data.statistics.BoxAndWhiskerCategoryDataset;
import org.jfree.data.xy.IntervalXYDataset;

/**
 * Calculates renders and saves statistics on time series Charts.
 */
public class StatisticsToolBar extends JToolBarPlus implements Disposable {
    private static final Logger log = LogManager.getLogger();
    /**
     * Sentinel for "no statistic". It is built with a null function type. createFunction compares
     * against it by identity and returns null, so selecting it leaves the current function null.
     * The getStatisticalFunction lookups return it when nothing configured matches.
     */
    private static final TimeSeriesDisplayConfiguredStatisticalFunction NONE_FUNCTION = new TimeSeriesDisplayConfiguredStatisticalFunction(null, false);

    static {
        // Gives the sentinel the localised NONE name, so the combo box can show it and the
        // description comparison in statisticsListActionListener has a non-null description to
        // compare.
        NONE_FUNCTION.setDescription(TimeSeriesStatisticalFunction.getFunctionName(TimeSeriesStatisticalFunction.FunctionType.NONE));
    }

    private final List<CombinedTimeSeriesStatisticalFunction> combinedTimeSeriesStatisticalFunctions;
    private final TimeSeriesDisplayOptions displayOptions;
    /**
     * Set on the calculation thread and cleared on the event thread after the dialog closes. At
     * most one duration-curve warning is queued at a time, but it can appear again on a later
     * calculation.
     */
    private volatile boolean warningDisplayed = false;
    private final Collection<TimeSeriesDisplayConfiguredStatisticalFunction> statisticalFunctions;
    /**
     * Quick-view functions keyed by label. loadQuickViewFunction looks them up with
     * quickViewStatisticalFunctionKey and compares that key with the loaded function's label.
     */
    private final Map<String, TimeSeriesDisplayConfiguredQuickViewStatisticalFunction> configuredQuickViewStatisticalFunctions;
    private TimeSeriesDisplayConfiguredQuickViewStatisticalFunction configuredQuickViewStatisticalFunction = null;
    /**
     * Requested quick view. A null value means none is requested. It is only acted on at the next
     * calculateSelectedFunction, which loads or unloads the function.
     */
    private String quickViewStatisticalFunctionKey = null;
    private final Collection<Function> sampleFunctions;
    /**
     * The three maps translate a comboBox index into a value. determineComboBoxValues clears all
     * three and fills one of them with consecutive keys from 0. The getSelected* methods therefore
     * look up comboBox.getSelectedIndex() directly.
     */
    private final Map<Integer, Long> timeSpansMap = new HashMap<Integer, Long>();
    private final Map<Integer, TimeStep> timeStepsMap = new HashMap<Integer, TimeStep>();
    private final Map<Integer, Long> sampleSpansMap = new HashMap<Integer, Long>();
    private final JComboBox statisticalFunctionsComboBox = new JToolBarComboBox();
    private final JComboBox sampleFunctionsComboBox = new JToolBarComboBox();
    /**
     * One-shot preset. getSampleFunction returns it ahead of the combo box until
     * selectItemInSampleBox has applied it to the combo box and cleared it.
     */
    private Function initialSampleFunction = null;
    /**
     * One-shot preset. While it is set, each calculation makes it the current function.
     * selectItemInStatisticalFunctionComboBox clears it after selecting the matching combo box
     * item.
     */
    private TimeSeriesStatisticalFunction initialStatisticalFunction = null;
    /**
     * External callback that every listener calls with a null event to request a recalculation.
     */
    private ActionListener actionListener = null;
    private final JLabel comboBoxLabel = new JLabel();
    /**
     * Value selector. Its selected index is the key into timeSpansMap, timeStepsMap and
     * sampleSpansMap. Index -1 (nothing selected) finds no entry in any of them.
     */
    private final JComboBox comboBox = new JToolBarComboBox();
    private JPanel userSettingsComponent;
    /**
     * Raised while the toolbar repopulates or preselects its own combo boxes. removeAllItems,
     * addItem and setSelectedItem fire the same events as a user choice, and each listener returns
     * early while this is set.
     */
    private boolean disableEvents = false;
    /**
     * True while an outside caller forces the function through
     * overwriteComboBoxSelectedStatisticalFunction. createFunction then builds a fresh
     * configuration from the type alone, and the combo boxes are disabled at each UI refresh.
     */
    private boolean overwriteSelectedStatisticalFunction = false;
    private boolean quickViewFunctionLoaded = false;
    private TimeSeriesStatisticalFunction currentStatisticalFunction = null;
    /**
     * Tells the next calculation to inject the configured values and call init on the current
     * function. calculateSelectedFunction consumes it.
     */
    private boolean initializeFunction = false;
    /**
     * Set on the calculation thread after init and consumed on the event thread. It makes
     * updateUserSettingsPanel rebuild the function's input panel.
     */
    private final AtomicBoolean initializeUserSettingsComponent = new AtomicBoolean(false);
    /**
     * Guards the current function and the selection state that is swapped both by event-thread
     * listeners and by the calculation thread.
     */
    private final Object statisticalFunctionLock = new Object();
    /**
     * Selections are identified by type, id and description. The previous selection is what
     * unloadQuickViewFunction and revertToComboBoxSelectedStatisticalFunction restore.
     */
    private SelectedStatisticalFunction currentStatisticalSelection = new SelectedStatisticalFunction(StatisticsToolBar.NONE_FUNCTION.getFunctionType(), StatisticsToolBar.NONE_FUNCTION.getId(), StatisticsToolBar.NONE_FUNCTION.getDescription());
    private SelectedStatisticalFunction previousStatisticalSelection = new SelectedStatisticalFunction(StatisticsToolBar.NONE_FUNCTION.getFunctionType(), StatisticsToolBar.NONE_FUNCTION.getId(), StatisticsToolBar.NONE_FUNCTION.getDescription());
    /**
     * Written by the calculation thread and read on the event thread by the refresh timer and the
     * table listener, hence volatile.
     */
    private volatile TimeSeriesArrays currentTimeSeriesArrays = null;
    private final RegionConfig regionConfig;
    private final FewsEnvironment fewsEnvironment;
    private UniqueColorReleaser uniqueColorReleaser = null;
    /**
     * Header-to-colour map rebuilt by updateColors. The table's header colours and
     * createStatisticalChart read it. The LinkedHashMap keeps the order in which the headers were
     * met.
     */
    private final HashMap<FewsTimeSeriesHeader, Color> colors = new LinkedHashMap<FewsTimeSeriesHeader, Color>();
    private Timer refreshUITimer = null;
    /**
     * Raised after every calculation and cleared by the timer with getAndSet, so each raise causes
     * at most one UI rebuild.
     */
    private final AtomicBoolean uiDirty = new AtomicBoolean(false);
    private final TSDChartOptions chartOptions;
    private StatisticalFunctionDisplayInfo statisticalFunctionDisplayInfo = StatisticalFunctionDisplayInfo.EMPTY;
    private DisplayGroups.PlotNode selectedDisplayGroupPlotNode = null;
    /**
     * Only takes effect while the combining toggle button is pressed (see
     * getActiveCombinedTimeSeriesStatisticFunction).
     */
    private CombinedTimeSeriesStatisticalFunction selectedCombiningFunction = CombinedTimeSeriesStatisticalFunction.NONE;
    private JDropDownToggleButton combiningFunctionsDropDownToggleButton = null;
    /**
     * Set through markTimeSeriesUpdated. It makes loadComboBoxValues recompute the value maps, and
     * is cleared when they are recomputed.
     */
    private boolean timeSeriesUpdated = false;
    /**
     * Table row selection. When it is non-empty, the statistics are computed on the selected
     * series only.
     */
    private TimeSeriesTableSelection timeSeriesTableSelection = TimeSeriesTableSelection.NONE;

    // Listeners
    private final ActionListener statisticsListActionListener = event -> {
        if (disableEvents)
            return;
        // The item's type and description are compared with the current selection. If both are
        // equal, the function is not recreated.
        TimeSeriesDisplayConfiguredStatisticalFunction selectedItem = (TimeSeriesDisplayConfiguredStatisticalFunction) statisticalFunctionsComboBox.getSelectedItem();

        if (currentStatisticalSelection.getFunctionType() == selectedItem.getFunctionType() && currentStatisticalSelection.getDescription().equals(selectedItem.getDescription()))
            return;
        // The old function is disposed and the new one stored under the lock, so the calculation
        // thread never sees a half-swapped state.
        synchronized (statisticalFunctionLock) {
            if (currentStatisticalFunction != null && currentStatisticalFunction instanceof Disposable) {
                ((Disposable) currentStatisticalFunction).dispose();
            }
            // The outgoing choice is remembered so a later quick view or overwrite can fall back
            // to it.
            previousStatisticalSelection = currentStatisticalSelection;
            currentStatisticalSelection = new SelectedStatisticalFunction(selectedItem.getFunctionType(), selectedItem.getId(), selectedItem.getDescription());

            // Can be null, for the NONE item or when the factory rejects the current span, step or
            // sample. calculateSelectedFunction then returns null.
            currentStatisticalFunction = createFunction(currentStatisticalSelection);
            initializeFunction = true;
        }
        // Empties the value combo box, which sets its selected index to -1. The old function's
        // indices then no longer select values from the maps.
        comboBox.removeAllItems();
        actionListener.actionPerformed(null);
    };

    /**
     * The sample function is not stored here. sampleTimeSeries reads it from the combo box through
     * getSampleFunction during the recalculation.
     */
    private final ActionListener sampleFunctionListActionListener = event -> {
        if (disableEvents)
            return;
        actionListener.actionPerformed(null);
    };

    /**
     * The toggle's pressed state is read later by getActiveCombinedTimeSeriesStatisticFunction, so
     * only a recalculation is requested.
     */
    private final ActionListener combiningFunctionsActionListener = event -> {
        if (disableEvents) {
            return;
        }
        actionListener.actionPerformed(null);
    };

    /**
     * Passed to functions that implement ActionListenerConsumer. The apply control in their
     * settings panel triggers a recalculation.
     */
    private final ActionListener applyButtonActionListener = event -> {
        if (disableEvents)
            return;
        actionListener.actionPerformed(null);
    };

    /**
     * Supplies the statistics table's column captions, header colours and precision. Each method
     * maps a column key, and sometimes a column index, back to a source series in
     * currentTimeSeriesArrays.
     */
    private final DatasetTableBeanListener datasetTableBeanListener = new DatasetTableBeanListener() {
        public String getColumnCaption(Comparable key, int columnIndex) {
            // Before the first calculation, or with no function, the raw key text is used.
            if (currentTimeSeriesArrays == null || currentStatisticalFunction == null)
                return key.toString();
            // Lets the function translate a derived column key into the key of the series it came
            // from.
            if (currentStatisticalFunction instanceof ColumnKeyResolver) {
                key = ((ColumnKeyResolver) currentStatisticalFunction).resolveColumnKey(key);
            }
            // These functions add one extra dataset column, so column n is matched with series n -
            // 1. For example, column 1 maps to series 0, and column 0 becomes -1, which makes
            // getTimeSeriesArray search by key instead.
            if (currentStatisticalFunction instanceof ExtraDataSetColumnFunction)
                columnIndex--;
            TimeSeriesHeader header = null;
            // Uses the index when it is in range and otherwise searches by key. A null result
            // gives the function a null header.
            TimeSeriesArray timeSeriesArray = getTimeSeriesArray(key, currentTimeSeriesArrays, columnIndex);
            if (timeSeriesArray != null)
                header = timeSeriesArray.getHeader();
            return currentStatisticalFunction.getColumnCaption(key, header);
        }

        // A ColumnColorResolver has priority. Otherwise the colour comes from the colors map built
        // by updateColors, or is null when no series matches.
        public Color getColumnHeaderColor(Comparable key) {
            if (currentStatisticalFunction instanceof ColumnKeyResolver) {
                key = ((ColumnKeyResolver) currentStatisticalFunction).resolveColumnKey(key);
            }
            if (currentStatisticalFunction instanceof ColumnColorResolver)
                return ((ColumnColorResolver) currentStatisticalFunction).resolveColumnColor(key);
            return getTimeSeriesArraySeriesColor(key);
        }

        public Integer getPrecision(Comparable key, int columnIndex) {
            // Two decimals are the default until data has been calculated.
            if (currentTimeSeriesArrays == null)
                return 2;

            if (currentStatisticalFunction instanceof ColumnKeyResolver) {
                key = ((ColumnKeyResolver) currentStatisticalFunction).resolveColumnKey(key);
            }

            TimeSeriesArray timeSeriesArray = getTimeSeriesArray(key, currentTimeSeriesArrays, columnIndex);
            // When neither the index nor the key identifies a series, the first series' precision
            // is used.
            if (timeSeriesArray == null) {
                timeSeriesArray = currentTimeSeriesArrays.get(0);
            }
            return chartOptions.getPrecision(timeSeriesArray);
        }
    };

    StatisticsToolBar(TSDChartOptions chartOptions, FewsEnvironment fewsEnvironment, TimeSeriesDisplayOptions displayOptions) {
        // All three arguments are required. Later code dereferences them without null checks.
        Arguments.require.notNull(chartOptions).notNull(fewsEnvironment).notNull(displayOptions);
        this.regionConfig = fewsEnvironment.getRegionConfig();
        this.displayOptions = displayOptions;
        this.fewsEnvironment = fewsEnvironment;
        this.statisticalFunctions = chartOptions.getDisplayOptions().getStatisticalFunctions();
        this.configuredQuickViewStatisticalFunctions = chartOptions.getDisplayOptions().getQuickViewStatisticalFunctions();
        this.sampleFunctions = chartOptions.getDisplayOptions().getSampleFunctions();
        this.combinedTimeSeriesStatisticalFunctions = chartOptions.getDisplayOptions().getCombinedTimeSeriesStatisticalFunctions();
        this.chartOptions = chartOptions;
        // Runs on the event thread every 100 ms. It skips while the toolbar is hidden, before any
        // data exists, or when no calculation has happened since the last rebuild.
        ActionListener listener = event -> {
            if (!isShowing())
                return;
            if (currentTimeSeriesArrays == null)
                return;
            // getAndSet consumes the flag, so a calculation is followed by exactly one rebuild
            // even if the timer fires again before the next calculation.
            if (!uiDirty.getAndSet(false))
                return;
            updateUiForTimeseries(currentTimeSeriesArrays);
        };
        this.refreshUITimer = new Timer(100, listener);
        this.refreshUITimer.start();
        // Runs last, because it reads the function collections assigned above.
        initSwing();
    }

    /**
     * Every listener calls this callback without a null check, so it has to be set before user
     * events reach them.
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * The preset wins until it is cleared. Otherwise only a Function item counts, and the NONE
     * entry, a message string, yields null.
     */
    Function getSampleFunction() {
        if (initialSampleFunction != null) {
            return initialSampleFunction;
        }
        if (sampleFunctionsComboBox.getSelectedItem() != null) {
            Object selectedItem = sampleFunctionsComboBox.getSelectedItem();
            if (selectedItem instanceof Function) {
                return (Function) selectedItem;
            }
        }
        return null;
    }

    /**
     * Returns NONE when no toggle button exists (no combining functions configured) or when it is
     * not pressed, whatever item was last chosen.
     */
    CombinedTimeSeriesStatisticalFunction getActiveCombinedTimeSeriesStatisticFunction() {
        if (combiningFunctionsDropDownToggleButton != null && combiningFunctionsDropDownToggleButton.isSelected()) {
            return selectedCombiningFunction;
        } else {
            return CombinedTimeSeriesStatisticalFunction.NONE;
        }
    }

    /**
     * Applies the sample function series by series. Each output array keeps its source header and
     * position, and zoomStart is passed to the transformation. One failure aborts the whole
     * sampling as a RuntimeException. Without a sample function, the input object itself is
     * returned.
     */
    TimeSeriesArrays sampleTimeSeries(TimeSeriesArrays arrays, long zoomStart) {
        Function sampleFunction = getSampleFunction();
        if (sampleFunction != null) {
            TimeSeriesArrays sampled = new TimeSeriesArrays(arrays.getHeaderClass(), arrays.size());
            for (int series = 0; series < arrays.size(); series++) {
                TimeSeriesArray timeSeriesArray = arrays.get(series);
                TimeSeriesArray array = new TimeSeriesArray(timeSeriesArray.getHeader());
                sampled.add(array);
                try {
                    TransformationModuleUtils.runTransformation(timeSeriesArray, sampleFunction, array, zoomStart);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            return sampled;

        } else {
            return arrays;
        }
    }

    /**
     * Matches the configured type name case-insensitively. The function is created from the first
     * configured entry of that type, but the selection takes id and description from the last
     * matching entry. With no match, nothing changes.
     */
    void setInitialStatisticalFunction(String statisticalFunction) {
        for (TimeSeriesDisplayConfiguredStatisticalFunction configuredFunction : statisticalFunctions) {
            if (TextUtils.equalsIgnoreCase(configuredFunction.getFunctionType().name(), statisticalFunction)) {
                initialStatisticalFunction = createFunction(configuredFunction.getFunctionType());
                currentStatisticalSelection = new SelectedStatisticalFunction(configuredFunction.getFunctionType(), configuredFunction.getId(), configuredFunction.getDescription());
            }
        }
    }

    /**
     * Every sample function is cast to SampleFunction for the exact name comparison. The last
     * entry with that name wins, and no match leaves the preset unset.
     */
    void setInitialSampleFunction(String sampleFunction) {
        for (Function function : sampleFunctions) {
            if (TextUtils.equals(((SampleFunction) function).getName(), sampleFunction)) {
                initialSampleFunction = function;
            }
        }
    }

    /**
     * Must run off the event thread. Returns null when the arrays hold no scalar values or no
     * function is active. Otherwise it returns a StatisticsResult with either a dataset or the
     * input arrays extended with statistic series.
     */
    StatisticsResult calculateSelectedFunction(TimeSeriesArrays<FewsTimeSeriesHeader> currentTimeSeriesArrays, Set<OverrideEqualsWrapper<TimeSeriesSet>> timeSeriesSets, Set<OverrideEqualsWrapper<TimeSeriesSet>> otherTimeSeriesSets, Set<OverrideEqualsWrapper<TimeSeriesSet>> excludedTimeSeriesSets, Period zoomPeriod, TimeSeriesArrays statisticsLongTermArrays, Set<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>> runKeys, TimeSeriesViewMode timeSeriesViewMode) throws Exception {
        assert !EventQueue.isDispatchThread();
        //region Check
        if (!currentTimeSeriesArrays.containsScalars())
            return null;
        // Stored for the table listener and the UI timer, which read it on the event thread.
        this.currentTimeSeriesArrays = currentTimeSeriesArrays;
        // A non-empty table selection restricts the input to the selected headers. An empty one
        // keeps every series.
        TimeSeriesArrays selectedTimeSeriesArrays = timeSeriesTableSelection.isEmpty()
                ? currentTimeSeriesArrays : currentTimeSeriesArrays.filterIfNeeded(array -> timeSeriesTableSelection.containsHeader(array.getHeader()));
        //endregion

        synchronized (statisticalFunctionLock) {
            //region Update Quick-View Function
            if (quickViewStatisticalFunctionConfigured()) {
                // A non-null key loads that quick view. Loading the label that is already loaded
                // returns at once.
                if (quickViewStatisticalFunctionKey != null) {
                    loadQuickViewFunction();
                }
                // The key was cleared while a quick view was loaded, so the user's earlier
                // selection is restored.
                if (quickViewStatisticalFunctionKey == null && quickViewFunctionLoaded) {
                    unloadQuickViewFunction();
                }
            }
            //endregion

            if (currentStatisticalFunction == null && initialStatisticalFunction == null) {
                // Nothing is computed, but the UI is still marked dirty so the combo boxes get
                // filled for the new data.
                uiDirty.set(true);
                return null;
            }

            // The preset replaces the current function and is re-initialised on every calculation
            // until the event thread clears it. An active quick view takes priority.
            if (initialStatisticalFunction != null && !quickViewFunctionLoaded) {
                currentStatisticalFunction = initialStatisticalFunction;
                initializeFunction = true;
            }

            //Recalculate combobox values if time series have changed or we are initializing.
            if (loadComboBoxValues()) {
                timeSeriesUpdated = false;
                // The value lists come from the quick view's configuration unless a forced
                // selection overrides it. Otherwise they come from the configured entry that
                // matches the current selection, or NONE_FUNCTION.
                determineComboBoxValues(currentTimeSeriesArrays, quickViewFunctionLoaded && !overwriteSelectedStatisticalFunction ? configuredQuickViewStatisticalFunction.getFunction() : getStatisticalFunction(currentStatisticalSelection));
                initializeFunction = true;
            }

            // Long-term consumers are initialised on every calculation with the long-term arrays
            // passed in.
            if (currentStatisticalFunction != null && currentStatisticalFunction instanceof LongTermTimeSeriesConsumer) {
                initializeFunction = true;
            }

            if (initializeFunction) {
                // Cleared before init, so a failing init is not retried automatically on the next
                // call.
                initializeFunction = false;
                initializeStatisticalFunction(currentTimeSeriesArrays, statisticsLongTermArrays);
            }

            // Warns when a duration curve is computed over series whose periods differ and
            // timeSeriesSets is empty. The dialog is posted to the event thread because this
            // method runs off it.
            if (!warningDisplayed && isDurationCurveSelected() && (!this.currentTimeSeriesArrays.periodEqualsForAll()) && timeSeriesSets.isEmpty()) {
                warningDisplayed = true;
                EventQueue.invokeLater(() -> {
                    JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), Messages.get("Warning.DurationCurve"), Messages.get("Global.Warning"), JOptionPane.WARNING_MESSAGE);
                    warningDisplayed = false;
                });
            }

            StatisticsResult statisticsResult = determineStatisticalResults(currentTimeSeriesArrays, selectedTimeSeriesArrays, timeSeriesSets, otherTimeSeriesSets, excludedTimeSeriesSets, zoomPeriod, runKeys, timeSeriesViewMode);
            uiDirty.set(true);
            return statisticsResult;
        }
    }

    /**
     * Decides whether the value maps must be rebuilt: always when a quick view is being
     * initialised, and otherwise only after a data change or re-initialisation, and only for
     * functions that consume configured spans, steps or samples. For other functions the maps keep
     * their contents.
     */
    private boolean loadComboBoxValues() {
        if (quickViewStatisticalFunctionKey != null && initializeFunction) {
            return true;
        }
        if (timeSeriesUpdated || initializeFunction) {
            if (currentStatisticalFunction instanceof ConfiguredTimeSpanConsumer) {
                return true;
            } else if (currentStatisticalFunction instanceof ConfiguredTimeStepsConsumer) {
                return true;
            } else {
                return currentStatisticalFunction instanceof ConfiguredSamplesConsumer;
            }
        }
        return false;
    }

    /**
     * Pushes the current value maps into the function before init. A long-term consumer is
     * initialised with the long-term arrays, and any other function with the current arrays. The
     * flag set at the end makes the event thread rebuild the settings panel.
     */
    private void initializeStatisticalFunction(TimeSeriesArrays currentTimeSeriesArrays, TimeSeriesArrays statisticsLongTermArrays) {
        if (quickViewFunctionLoaded || currentStatisticalFunction != null) {
            injectConfiguration(currentStatisticalFunction);
        }
        if (isLongTermTimeSeriesConsumerFunctionSelected()) {
            currentStatisticalFunction.init(statisticsLongTermArrays);
        } else {
            if (currentStatisticalFunction != null) {
                currentStatisticalFunction.init(currentTimeSeriesArrays);
            }
        }
        initializeUserSettingsComponent.set(true);
    }

    /**
     * @param allTimeSeriesArrays all time series arrays
     * @return arrays without statistical ones
     */
    private static TimeSeriesArrays removeStatisticalSeriesFromSelection(final TimeSeriesArrays allTimeSeriesArrays) {
        if (allTimeSeriesArrays == null) {
            return null;
        }

        // get selected arrays
        final List<TimeSeriesArray<FewsTimeSeriesHeader>> selectedTimeSeriesArrays = new ArrayList<>();
        for (int i = 0; i < allTimeSeriesArrays.size(); i++) {
            final TimeSeriesArray<FewsTimeSeriesHeader> currentTimeSeriesArray = allTimeSeriesArrays.get(i);
            if (!(currentTimeSeriesArray.getHeader() instanceof FewsStatisticHeader)) {
                selectedTimeSeriesArrays.add(currentTimeSeriesArray);
            }
        }

        // remove statistic selections
        return new TimeSeriesArrays(selectedTimeSeriesArrays.toArray(new TimeSeriesArray[selectedTimeSeriesArrays.size()]));
    }

    private StatisticsResult determineStatisticalResults(TimeSeriesArrays currentTimeSeriesArrays, TimeSeriesArrays selectedTimeSeriesArrays, Set<OverrideEqualsWrapper<TimeSeriesSet>> timeSeriesSets, Set<OverrideEqualsWrapper<TimeSeriesSet>> otherTimeSeriesSets, Set<OverrideEqualsWrapper<TimeSeriesSet>> excludedTimeSeriesSets, Period zoomPeriod, Set<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>> runKeys, TimeSeriesViewMode timeSeriesViewMode) throws Exception {
        // The value combo box's text is passed to the calculation as the selected statistical
        // series. When nothing is selected, an empty string is passed.
        String selectedStatisticalTimeSeries = (comboBox == null || comboBox.getSelectedItem() == null) ? "" : comboBox.getSelectedItem().toString();
        StatisticsResult statisticsResult = new StatisticsResult();
        // The zoom period is set before the calculation below reads it.
        if (currentStatisticalFunction instanceof ZoomPeriodConsumer) {
            ((ZoomPeriodConsumer) currentStatisticalFunction).setZoomPeriod(zoomPeriod);
        }
        // Dataset functions use the visible series chosen by FewsUtils.getVisibleTimeSeries from
        // the full arrays, not the table selection. Only the dataset field of the result is set.
        // The instanceof checks are tried in this order, and a function of none of the three kinds
        // leaves both result fields null.
        if (currentStatisticalFunction instanceof DataSetBasedStatisticalFunction) {
            statisticsResult.dataset = ((DataSetBasedStatisticalFunction) currentStatisticalFunction).calculateStatistics(FewsUtils.getVisibleTimeSeries(currentTimeSeriesArrays, timeSeriesSets, otherTimeSeriesSets, false, false, runKeys, regionConfig.getWorkflowDescriptors(), timeSeriesViewMode), selectedStatisticalTimeSeries);
        } else if (currentStatisticalFunction instanceof SingleTimeSeriesBasedStatisticalFunction) {
            // The quick-view label is passed only while a quick view is loaded, and null
            // otherwise.
            final String quickViewLabel = quickViewFunctionLoaded ? configuredQuickViewStatisticalFunction.getLabel() : null;
            statisticsResult.timeSeriesArrays = getResultTimeSeries(currentTimeSeriesArrays, determineSingleTimeSeriesBasedStatisticalResults(currentTimeSeriesArrays, removeStatisticalSeriesFromSelection(selectedTimeSeriesArrays), selectedStatisticalTimeSeries, quickViewLabel, otherTimeSeriesSets, excludedTimeSeriesSets));
        } else if (currentStatisticalFunction instanceof MultipleTimeSeriesBasedStatisticalFunction) {
            statisticsResult.timeSeriesArrays = getResultTimeSeries(currentTimeSeriesArrays, determineMultipleTimeSeriesBasedStatisticalResults(currentTimeSeriesArrays, removeStatisticalSeriesFromSelection(selectedTimeSeriesArrays), otherTimeSeriesSets));
        }
        return statisticsResult;
    }

    /**
     * Uses the selected series when there are any, and otherwise every current series.
     */
    private TimeSeriesArrays determineSingleTimeSeriesBasedStatisticalResults(TimeSeriesArrays currentTimeSeriesArrays, TimeSeriesArrays selectedTimeSeriesArrays, String selectedStatisticalTimeSeries, String quickViewLabel, Set<OverrideEqualsWrapper<TimeSeriesSet>> otherTimeSeriesSets, Set<OverrideEqualsWrapper<TimeSeriesSet>> excludedTimeSeriesSets) {
        TimeSeriesArrays resultTimeSeriesArrays;
        if (selectedTimeSeriesArrays == null || selectedTimeSeriesArrays.isEmpty()) {
            resultTimeSeriesArrays = currentStatisticalFunction.calculate(currentTimeSeriesArrays, selectedStatisticalTimeSeries, quickViewLabel, otherTimeSeriesSets, excludedTimeSeriesSets);
        } else {
            resultTimeSeriesArrays = currentStatisticalFunction.calculate(selectedTimeSeriesArrays, selectedStatisticalTimeSeries, quickViewLabel, otherTimeSeriesSets, excludedTimeSeriesSets);
        }
        return resultTimeSeriesArrays;
    }

    /**
     * Computes on the selection, or on all current series when the selection is empty. Each result
     * whose set, wrapped with its function label, is in the given sets is replaced by an empty
     * array that keeps only the header. Other results keep their values. Returns null when there
     * are no results.
     */
    private TimeSeriesArrays determineMultipleTimeSeriesBasedStatisticalResults(TimeSeriesArrays currentTimeSeriesArrays, TimeSeriesArrays selectedTimeSeriesArrays, Set<OverrideEqualsWrapper<TimeSeriesSet>> timeSeriesSets) {
        TimeSeriesArrays resultTimeSeriesArrays;
        if (selectedTimeSeriesArrays == null || selectedTimeSeriesArrays.isEmpty()) {
            resultTimeSeriesArrays = ((MultipleTimeSeriesBasedStatisticalFunction) currentStatisticalFunction).calculate(currentTimeSeriesArrays);
        } else {
            resultTimeSeriesArrays = ((MultipleTimeSeriesBasedStatisticalFunction) currentStatisticalFunction).calculate(selectedTimeSeriesArrays);
        }
        if (resultTimeSeriesArrays != null && !resultTimeSeriesArrays.isEmpty()) {
            // make sure that statistics are excluded if corresponding time series set is deselected
            final TimeSeriesArrays excludeFilteredTimeSeriesArrays = new TimeSeriesArrays(resultTimeSeriesArrays.getHeaderClass(), resultTimeSeriesArrays.size());
            for (int i = 0; i < resultTimeSeriesArrays.size(); i++) {
                final TimeSeriesArray<FewsStatisticHeader> currentTimeSeriesArray = resultTimeSeriesArrays.get(i);
                final FewsStatisticHeader fewsStatisticHeader = currentTimeSeriesArray.getHeader();
                final String functionLabel = fewsStatisticHeader.getFunctionLabel();
                if (timeSeriesSets.contains(FewsUtils.wrapTimeSeriesSetWithDescription(fewsStatisticHeader.getTimeSeriesSet(), functionLabel))) {
                    excludeFilteredTimeSeriesArrays.add(new TimeSeriesArray(fewsStatisticHeader));
                } else {
                    excludeFilteredTimeSeriesArrays.add(new TimeSeriesArray(fewsStatisticHeader, currentTimeSeriesArray));
                }
            }
            return excludeFilteredTimeSeriesArrays;
        }
        return null;
    }

    private boolean quickViewStatisticalFunctionConfigured() {
        return !configuredQuickViewStatisticalFunctions.isEmpty();
    }

    /**
     * Only the first load saves previousStatisticalSelection. Switching from one quick view to
     * another therefore still unloads back to the user's own choice. The statistics combo box is
     * disabled while a quick view is active, and the key must be present in the quick-view map.
     */
    private void loadQuickViewFunction() {
        if (quickViewFunctionLoaded && quickViewStatisticalFunctionKey.equals(configuredQuickViewStatisticalFunction.getLabel())) {
            return;
        }
        if (!quickViewFunctionLoaded) {
            previousStatisticalSelection = currentStatisticalSelection;
        }
        quickViewFunctionLoaded = true;
        statisticalFunctionsComboBox.setEnabled(false);
        configuredQuickViewStatisticalFunction = configuredQuickViewStatisticalFunctions.get(quickViewStatisticalFunctionKey);
        currentStatisticalSelection = new SelectedStatisticalFunction(configuredQuickViewStatisticalFunction.getFunction().getFunctionType(), configuredQuickViewStatisticalFunction.getFunction().getId(), configuredQuickViewStatisticalFunction.getFunction().getDescription());
        disposeCurrentStatisticalFunction();
        currentStatisticalFunction = createFunction(configuredQuickViewStatisticalFunction.getFunction());
        initializeFunction = true;
    }

    /**
     * Restores the saved selection and builds a fresh function for it. Initialisation happens on
     * the next calculation.
     */
    private void unloadQuickViewFunction() {
        quickViewFunctionLoaded = false;
        statisticalFunctionsComboBox.setEnabled(true);
        currentStatisticalSelection = previousStatisticalSelection;
        disposeCurrentStatisticalFunction();
        currentStatisticalFunction = createFunction(previousStatisticalSelection);
        initializeFunction = true;
    }

    /**
     * Skips the pending initial function, because calculateSelectedFunction assigns that same
     * instance again on each call until it is cleared.
     */
    private void disposeCurrentStatisticalFunction() {
        if (currentStatisticalFunction instanceof Disposable && currentStatisticalFunction != initialStatisticalFunction) {
            ((Disposable) currentStatisticalFunction).dispose();
        }
    }

    /**
     * Appends the results to the passed arrays in place and returns that same object. A null
     * result returns it unchanged.
     */
    private static TimeSeriesArrays getResultTimeSeries(TimeSeriesArrays currentTimeSeries, TimeSeriesArrays resultTimeSeriesArrays) {
        if (resultTimeSeriesArrays == null) {
            return currentTimeSeries;
        }
        currentTimeSeries.addAll(resultTimeSeriesArrays);
        return currentTimeSeries;
    }

    /**
     * A forced selection creates a fresh configuration from the type with the TRUE flag. Otherwise
     * the configured entry that matches type, id and description is used, and no match gives
     * NONE_FUNCTION and a null function.
     */
    private TimeSeriesStatisticalFunction createFunction(SelectedStatisticalFunction selectedStatisticalFunction) {
        TimeSeriesDisplayConfiguredStatisticalFunction statisticalFunction = null;
        if (overwriteSelectedStatisticalFunction) {
            statisticalFunction = new TimeSeriesDisplayConfiguredStatisticalFunction(selectedStatisticalFunction.getFunctionType(), Boolean.TRUE);
        } else {
            statisticalFunction = getStatisticalFunction(selectedStatisticalFunction);
        }
        return createFunction(statisticalFunction);
    }

    /**
     * Same as the selection-based variant, except that the first configured entry of this type is
     * used.
     */
    private TimeSeriesStatisticalFunction createFunction(TimeSeriesStatisticalFunction.FunctionType functionType) {
        TimeSeriesDisplayConfiguredStatisticalFunction statisticalFunction = null;
        if (overwriteSelectedStatisticalFunction) {
            statisticalFunction = new TimeSeriesDisplayConfiguredStatisticalFunction(functionType, Boolean.TRUE);
        } else {
            statisticalFunction = getStatisticalFunction(functionType);
        }
        return createFunction(statisticalFunction);
    }

    /**
     * Reads the value that is currently selected in the value combo box. A missing value arrives
     * as 0 or null.
     */
    private TimeSeriesStatisticalFunction createFunction(TimeSeriesDisplayConfiguredStatisticalFunction statisticalFunction) {
        if (statisticalFunction == NONE_FUNCTION)
            return null;
        return createFunction(statisticalFunction, getSelectedSample(), getSelectedTimeSpan(), getSelectedTimeStep());
    }

    /**
     * Returns null when the factory reports that it cannot build this type from the given span,
     * step and sample. Otherwise the function is built, and each optional interface it implements
     * receives its setting from the configuration or the environment.
     */
    private TimeSeriesStatisticalFunction createFunction(TimeSeriesDisplayConfiguredStatisticalFunction statisticalFunction, long sample, long timeSpan, TimeStep timeStep) {
        Parameters simulatedParameters = getParameters(statisticalFunction.getSimulatedParameterIds());
        Parameters observedParameters = getParameters(statisticalFunction.getObservedParameterIds());
        TimeSeriesStatisticalFunction.FunctionType functionType = statisticalFunction.getFunctionType();
        if (!TimeSeriesStatisticalFunctionFactory.canCreateTimeSeriesStatisticalFunction(functionType, timeSpan, timeStep, sample))
            return null;
        TimeSeriesStatisticalFunction statistic = TimeSeriesStatisticalFunctionFactory.createTimeSeriesStatisticalFunction(
                functionType,
                timeSpan,
                statisticalFunction.getIgnoreMissings(),
                statisticalFunction.isAggregateByParameterType(),
                timeStep,
                sample,
                simulatedParameters,
                observedParameters,
                statisticalFunction.getHistoricalSeasons(),
                statisticalFunction.getStartForwardLookingPeriods(),
                statisticalFunction.getColoredSeasons(),
                displayOptions
        );

        if (statistic instanceof MaxValueConsumer) {
            ((MaxValueConsumer) statistic).setMaxValue(statisticalFunction.getMaxValue());
        }

        if (statistic instanceof ConfiguredLineStyleConsumer) {
            ((ConfiguredLineStyleConsumer) statistic).setLineStyle(statisticalFunction.getLineStyle());
        }

        // A configured format gets a duplicate of the environment format's calendar, so it keeps
        // its own pattern while following the environment's calendar settings without sharing the
        // calendar instance.
        if (statistic instanceof DateFormatConsumer) {
            FastDateFormat simpleDateFormat;
            if (statisticalFunction.getDateFormat() == null) {
                simpleDateFormat = fewsEnvironment.getDateFormat();
            } else {
                simpleDateFormat = statisticalFunction.getDateFormat();
                simpleDateFormat.setCalendar(fewsEnvironment.getDateFormat().getCalendar().duplicate());
            }
            ((DateFormatConsumer) statistic).setConfiguredDateFormat(simpleDateFormat);
        }
        // Run descriptors, system time, display info and plot node are read when the function is
        // created. A later change only reaches a newly created function.
        if (statistic instanceof ModuleRunDescriptorsConsumer) {
            ((ModuleRunDescriptorsConsumer) statistic).setModuleRunDescriptors(fewsEnvironment.getDataStore().getRuns().getModuleRunDescriptors());
        }

        if (statistic instanceof TimeZeroConsumer) {
            ((TimeZeroConsumer) statistic).setTimeZero(fewsEnvironment.getSystemTime());
        }

        if (statistic instanceof ConfiguredStatisticalFunctionConsumer) {
            ((ConfiguredStatisticalFunctionConsumer) statistic).setStatisticalFunctionDisplayInfo(statisticalFunctionDisplayInfo);
        }

        if (statistic instanceof DisplayGroupsPlotNodeConsumer) {
            ((DisplayGroupsPlotNodeConsumer) statistic).setDisplayGroupPlotNode(selectedDisplayGroupPlotNode);
        }

        // The configured area function is wrapped in a NumberAttributeFunction evaluated against
        // the region configuration with TaskRunDescriptor.NONE.
        if (statistic instanceof ConfiguredAreaFunctionConsumer) {
            ((ConfiguredAreaFunctionConsumer) statistic).setAreaFunction(new NumberAttributeFunction(regionConfig, TaskRunDescriptor.NONE, statisticalFunction.getAreaFunction(), null, "", new Object[0]));
        }

        if (statistic instanceof ConfiguredParameterConsumer) {
            ((ConfiguredParameterConsumer) statistic).setParameter(regionConfig.getParameters().get(statisticalFunction.getParameterId()));
        }

        if (statistic instanceof ConfiguredParameterConsumer) {
            ((ConfiguredParameterConsumer) statistic).setParameter(regionConfig.getParameters().get(statisticalFunction.getParameterId()));
        }

        if (statistic instanceof LongTermTimeSeriesConsumer) {
            ((LongTermTimeSeriesConsumer) statistic).setStatisticFunction(statisticalFunction.getStatisticFunction());
        }

        if (statistic instanceof ConfiguredAllowedInputParametersConsumer) {
            // Each id is resolved through getParameters, keeping the configured order.
            Parameters allowedInputParameters = getParameters(statisticalFunction.getAllowedInputParameterIds());
            ((ConfiguredAllowedInputParametersConsumer) statistic).setAllowedInputParameters(allowedInputParameters);
        }

        return statistic;
    }

    /**
     * Copies the values of each value map into an array, one entry per available combo box index.
     * Only the interfaces the function implements are filled, and an empty map gives an empty
     * array.
     */
    private void injectConfiguration(TimeSeriesStatisticalFunction statistic) {
        if (statistic instanceof ConfiguredSamplesConsumer) {
            long[] l_samples = new long[sampleSpansMap.size()];
            int cc = 0;
            for (long i : sampleSpansMap.values()) {
                l_samples[cc++] = i;
            }
            ((ConfiguredSamplesConsumer) statistic).setConfiguredSamples(l_samples);
        }
        if (statistic instanceof ConfiguredTimeSpanConsumer) {
            long[] spans = new long[timeSpansMap.size()];
            int cc = 0;
            for (long i : timeSpansMap.values()) {
                spans[cc++] = i;
            }
            ((ConfiguredTimeSpanConsumer) statistic).setConfiguredTimeSpans(spans);
        }

        if (statistic instanceof ConfiguredTimeStepsConsumer) {
            TimeStep[] timeSteps = new TimeStep[timeStepsMap.size()];
            int cc = 0;
            for (TimeStep i : timeStepsMap.values()) {
                timeSteps[cc++] = i;
            }
            ((ConfiguredTimeStepsConsumer) statistic).setConfiguredTimeSteps(timeSteps);
        }
    }

    void saveAdviseValueToCllipboard(final SegmentSelection segmentSelection) {
        // Only functions that provide a clipboard value save anything. The value is stored with
        // the current virtual time and the function type.
        if (currentStatisticalFunction instanceof ClipboardValueProvider) {
            final float saveToClipboardValue = ((ClipboardValueProvider) currentStatisticalFunction).getClipBoardValue();
            segmentSelection.saveStatisticalAdviseValue(VirtualTime.currentTimeMillis(), saveToClipboardValue, currentStatisticalFunction.getFunctionType());
        }
    }

    /**
     * Returns null when nothing is selected or the current function uses no time steps.
     */
    private TimeStep getSelectedTimeStep() {
        int selectedIndex = comboBox.getSelectedIndex();
        return timeStepsMap.get(selectedIndex);
    }

    /**
     * Fills the combo box value maps: the configured samples if present, otherwise the configured time steps that can
     * aggregate at least one of the time series, otherwise the configured time spans that fit a regular, constant
     * time step of at least one of the time series.
     */
    private void determineComboBoxValues(TimeSeriesArrays currentTimeSeriesArrays, TimeSeriesDisplayConfiguredStatisticalFunction statisticalFunction) {
        timeSpansMap.clear();
        timeStepsMap.clear();
        sampleSpansMap.clear();
        // The index is shared across the branches and only advances for accepted values, so combo
        // box index n always means the nth accepted value.
        int index = 0;

        // Samples take priority over time steps, and time steps over time spans. Only the first
        // non-empty list is used.
        if (!statisticalFunction.getSamples().isEmpty()) {
            for (Long span : statisticalFunction.getSamples()) {
                sampleSpansMap.put(index, span);
                index++;
            }
        } else if (!statisticalFunction.getTimeSteps().isEmpty()) {
            for (TimeStep configuredTimeStep : statisticalFunction.getTimeSteps()) {
                int arraysSize = currentTimeSeriesArrays.size();
                for (int i = 0; i < arraysSize; i++) {
                    // A configured step is accepted once if at least one series can be aggregated
                    // to it. The break stops duplicates when several series qualify.
                    if (TimeStepUtils.canAggregate(configuredTimeStep, currentTimeSeriesArrays.get(i).getTimeStep())) {
                        timeStepsMap.put(index, configuredTimeStep);
                        index++;
                        break;
                    }
                }
            }
        } else {
            for (Long configuredTimeSpan : statisticalFunction.getTimeSpans()) {
                int arraysSize = currentTimeSeriesArrays.size();
                for (int i = 0; i < arraysSize; i++) {
                    TimeStep timeStep = currentTimeSeriesArrays.get(i).getTimeStep();
                    if (timeStep.isRegular()) {
                        // Worked example: a span of 86400000 ms against a regular hourly step of
                        // 3600000 ms leaves remainder 0 with equal minimum and maximum, so it is
                        // accepted. A step whose minimum and maximum differ never qualifies.
                        if (configuredTimeSpan % timeStep.getMinimumStepMillis() == 0 && timeStep.getMaximumStepMillis() == timeStep.getMinimumStepMillis()) {
                            timeSpansMap.put(index, configuredTimeSpan);
                            index++;
                            break;
                        }
                    }
                }
            }
        }
    }

    private void initSwing() {
        // Events are suppressed while the initial NONE items are added and selected.
        disableEvents = true;
        setFloatable(false);
        setBorder(null);
        setLayout(new BorderLayout());
        JPanel bothPanels = new JPanel(new GridBagLayout());
        statisticalFunctionsComboBox.addItem(NONE_FUNCTION);
        statisticalFunctionsComboBox.setSelectedItem(NONE_FUNCTION);
        // The sample combo box gets its NONE entry only when sample functions are configured.
        if (!sampleFunctions.isEmpty()) {
            sampleFunctionsComboBox.addItem(Messages.get("Samples.Function.NONE"));
        }
        statisticalFunctionsComboBox.addActionListener(statisticsListActionListener);
        sampleFunctionsComboBox.addActionListener(sampleFunctionListActionListener);
        // With neither statistical nor combining functions configured, the toolbar is hidden and
        // no layout is built, so userSettingsComponent stays null.
        if (statisticalFunctions.isEmpty() && combinedTimeSeriesStatisticalFunctions.isEmpty()) {
            setVisible(false);
            return;
        }
        comboBoxLabel.setBorder(new EmptyBorder(2, 2, 2, 2));
        JPanel jPanel = createSliderPanel();
        this.userSettingsComponent = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));

        initGridBagLayout(bothPanels, jPanel, MnemonicUtils.createLabel(Messages.get("Statistics.Samples")));

        add(bothPanels, BorderLayout.WEST);
        disableEvents = false;
    }

    /**
     * Columns with sample functions: label 0, sample box 1, combining toggle 2, statistics box 3,
     * value panel 4, settings 5. Without them everything shifts left by 2. One constraints object
     * is reused, which works because GridBagLayout copies the constraints on add. The 0.9 weight
     * also carries over to the settings column.
     */
    private void initGridBagLayout(JPanel bothPanels, JPanel jPanel, JLabel samplerLabel) {
        boolean showSampleFunctions = !sampleFunctions.isEmpty();
        int gridX = showSampleFunctions ? 2 : 0;

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        if (showSampleFunctions) {
            addSampleComboBox(bothPanels, samplerLabel, gridBagConstraints);
        }

        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.gridx = 0 + gridX;
        gridBagConstraints.gridy = 0;

        if (!combinedTimeSeriesStatisticalFunctions.isEmpty()) {
            initCombiningFunctionsDropDownToggleButton(bothPanels, gridBagConstraints);
        }
        gridBagConstraints.gridx = 1 + gridX;
        gridBagConstraints.weightx = 0.1;
        bothPanels.add(statisticalFunctionsComboBox, gridBagConstraints);
        gridBagConstraints.gridx = 2 + gridX;
        gridBagConstraints.weightx = 0.9;
        bothPanels.add(jPanel, gridBagConstraints);
        gridBagConstraints.gridx = 3 + gridX;
        bothPanels.add(userSettingsComponent, gridBagConstraints);
    }

    private void initCombiningFunctionsDropDownToggleButton(JPanel bothPanels, GridBagConstraints gridBagConstraints) {
        // Loads the toggle icon from the dialog's icon resources before the button is created.
        setIconResource(TimeSeriesDialog.class, "icons");
        combiningFunctionsDropDownToggleButton = addToggleDropDownToggleButton("combiningFunctions.png", Messages.get("CombinedTimeSeriesStatisticalFunction.none"), null, combiningFunctionsActionListener, false, "combiningFunctions", false);
        combiningFunctionsDropDownToggleButton.setBackground(getBackground());
        for (final CombinedTimeSeriesStatisticalFunction combinedTimeSeriesStatisticalFunction : combinedTimeSeriesStatisticalFunctions) {
            String text = combinedTimeSeriesStatisticalFunction.getType().getLocalName();
            // Choosing a menu item also presses the toggle, so the chosen combining function
            // becomes active at once.
            final ActionListener itemActionListener = event -> {
                if (disableEvents) {
                    return;
                }
                selectedCombiningFunction = combinedTimeSeriesStatisticalFunction;
                combiningFunctionsDropDownToggleButton.setSelected(true);
                actionListener.actionPerformed(null);
            };
            // The items share the "functions" radio group, so only one combining function is
            // checked at a time.
            combiningFunctionsDropDownToggleButton.getDropDownButtonModel().addRadioButtonMenuItem(null, text, null, itemActionListener, false, "functions", text);
        }
        bothPanels.add(combiningFunctionsDropDownToggleButton, gridBagConstraints);
    }

    /**
     * Puts the sample label and combo box in columns 0 and 1 of the first row.
     */
    private void addSampleComboBox(JPanel bothPanels, JLabel samplerLabel, GridBagConstraints gridBagConstraints) {
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        bothPanels.add(samplerLabel, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.weightx = 0.1;
        bothPanels.add(sampleFunctionsComboBox, gridBagConstraints);
    }


    /**
     * Holds the value combo box and its label, and starts hidden. An ItemListener is notified for
     * both the deselected and the selected item, so one change can request two recalculations.
     */
    private JPanel createSliderPanel() {
        JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        jPanel.add(comboBox);
        comboBox.addItemListener(e -> {
            if (disableEvents) {
                return;
            }
            actionListener.actionPerformed(null);
        });
        jPanel.add(comboBoxLabel);
        jPanel.setVisible(false);
        return jPanel;
    }

    /**
     * Resolves each id through the region configuration, one entry per id in list order. The same
     * helper serves the simulated, observed and allowed-input lists.
     */
    private Parameters getParameters(ArrayList<String> allowedInputParameterIds) {
        final Parameter[] p = new Parameter[allowedInputParameterIds.size()];
        for (int i = 0; i < allowedInputParameterIds.size(); i++) {
            p[i] = regionConfig.getParameters().get(allowedInputParameterIds.get(i));
        }
        return ParameterUtils.asList(p);
    }

    /**
     * A missing entry, including index -1, becomes 0, which is what the factory receives as "no
     * sample". getSelectedTimeSpan below uses the same rule.
     */
    private long getSelectedSample() {
        Long aLong = sampleSpansMap.get(comboBox.getSelectedIndex());
        return aLong == null ? 0 : aLong;
    }

    private long getSelectedTimeSpan() {
        Long aLong = timeSpansMap.get(comboBox.getSelectedIndex());
        return aLong == null ? 0 : aLong;
    }

    /**
     * Without a current function, NONE_FUNCTION's type is returned.
     */
    TimeSeriesStatisticalFunction.FunctionType getSelectedFunctionType() {
        if (currentStatisticalFunction == null)
            return NONE_FUNCTION.getFunctionType();
        return currentStatisticalFunction.getFunctionType();
    }

    boolean isDurationCurveSelected() {
        TimeSeriesStatisticalFunction.FunctionType functionType = getSelectedFunctionType();
        return functionType == TimeSeriesStatisticalFunction.FunctionType.DURATIONEXCEEDENCE || functionType == TimeSeriesStatisticalFunction.FunctionType.DURATIONNONEXCEEDENCE;
    }

    /**
     * Must run on the event thread. The combo boxes are rebuilt before the colours and the
     * settings panel, which read the current function.
     */
    private void updateUiForTimeseries(TimeSeriesArrays currentTimeSeries) {
        assert EventQueue.isDispatchThread();
        if (statisticalFunctions.isEmpty()) {
            return;
        }
        updateSampleComboBox(currentTimeSeries);
        updateStatisticsComboBox(currentTimeSeries);
        updateColors(currentTimeSeries);
        updateUserSettingsPanel(currentTimeSeries);
    }

    /**
     * Reuses the releaser after a reset, so each refresh assigns colours from scratch. Configured
     * colours are reserved first, so automatically chosen colours do not duplicate them.
     */
    private void updateColors(TimeSeriesArrays currentTimeSeriesArrays) {
        if (uniqueColorReleaser == null) {
            uniqueColorReleaser = new UniqueColorReleaser(chartOptions.getDefaultColors());
        } else {
            uniqueColorReleaser.reset();
        }
        colors.clear();
        if (currentTimeSeriesArrays == null || currentTimeSeriesArrays.isEmpty()) {
            return;
        }
        reservePreferredColors(currentTimeSeriesArrays, uniqueColorReleaser);
        createColors(currentTimeSeriesArrays, uniqueColorReleaser);
    }

    /**
     * Rebuilds the panel when the function asks for it or after an init. Because of the
     * short-circuit, a pending init flag survives a rebuild requested by the function and causes
     * one more rebuild on a later refresh.
     */
    private void updateUserSettingsPanel(TimeSeriesArrays currentTimeSeries) {
        if (currentStatisticalFunction != null && currentStatisticalFunction instanceof UserInputComponentProvider) {
            boolean updateUserInputComponentNeeded = ((currentStatisticalFunction instanceof UserInputComponentUpdateProvider) && ((UserInputComponentUpdateProvider) currentStatisticalFunction).updateUserInputComponent(currentTimeSeries));
            if (updateUserInputComponentNeeded || initializeUserSettingsComponent.getAndSet(false)) {
                clearUserSettingsPanel();
                buildUserSettingsPanel(currentTimeSeries);
            }
        } else {
            clearUserSettingsPanel();
        }
    }

    /**
     * Registers the apply listener before the component is built. A null component is logged and
     * the panel is still shown empty. The property change on the parent signals that toolbar
     * content changed, so the parent must exist.
     */
    private void buildUserSettingsPanel(TimeSeriesArrays currentTimeSeries) {
        if (currentStatisticalFunction instanceof ActionListenerConsumer) {
            ((ActionListenerConsumer) currentStatisticalFunction).setActionListener(applyButtonActionListener);
        }
        if (currentStatisticalFunction instanceof UserInputComponentProvider) {
            JComponent userInputComponent = ((UserInputComponentProvider) currentStatisticalFunction).provideUserInputComponent(currentTimeSeries);
            if (userInputComponent != null) {
                userSettingsComponent.add(userInputComponent);
            } else {
                log.error("{} failed to provide user input component for the statistics toolbar !", currentStatisticalFunction.getFunctionType());
            }
        }
        userSettingsComponent.setVisible(true);
        getParent().firePropertyChange("buttons.added", 0L, 1L);
    }

    /**
     * Unregisters the apply listener from the current function so the removed component cannot
     * trigger recalculations.
     */
    private void clearUserSettingsPanel() {
        if (currentStatisticalFunction instanceof ActionListenerConsumer) {
            ((ActionListenerConsumer) currentStatisticalFunction).removeActionListener(applyButtonActionListener);
        }
        userSettingsComponent.removeAll();
        userSettingsComponent.setVisible(false);
    }

    /**
     * An explicit series colour is used and reserved. A preferred colour is turned into a unique
     * variant, but non-main ensemble members keep the preferred colour itself. Otherwise the next
     * unique colour is taken. putIfAbsent keeps the first colour for a repeated header.
     */
    private void createColors(TimeSeriesArrays currentTimeSeriesArrays, UniqueColorReleaser uniqueColorReleaser) {
        int length = currentTimeSeriesArrays.size();
        for (int i = 0; i < length; i++) {
            // Get series info
            TimeSeriesArray<FewsTimeSeriesHeader> array = currentTimeSeriesArrays.get(i);
            FewsTimeSeriesHeader header = array.getHeader();

            // Assign the color
            Color c;
            Color seriesColor = chartOptions.getSeriesColor(array);
            if (seriesColor == null) {
                Color preferredColor = chartOptions.getPreferredSeriesColor(array);
                if (preferredColor == null) {
                    c = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(uniqueColorReleaser.getUniqueColor());
                } else {
                    c = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(uniqueColorReleaser.getUniqueColor(preferredColor));
                    if (header.getEnsembleMember() != EnsembleMember.MAIN) {
                        c = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(preferredColor);
                    }
                }
            } else {
                c = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(seriesColor);
                uniqueColorReleaser.reserveColor(c);
            }
            colors.putIfAbsent(header, c);
        }
    }

    /**
     * Reserves the explicit colour, or the preferred one when there is none, for every series
     * before any colour is handed out.
     */
    private void reservePreferredColors(TimeSeriesArrays currentTimeSeriesArrays, UniqueColorReleaser uniqueColorReleaser) {
        for (int i = 0, length = currentTimeSeriesArrays.size(); i < length; i++) {
            final TimeSeriesArray timeSeriesArray = currentTimeSeriesArrays.get(i);
            Color preferredColor = chartOptions.getSeriesColor(timeSeriesArray);
            if (preferredColor != null) {
                uniqueColorReleaser.reserveColor(preferredColor);
            } else {
                preferredColor = chartOptions.getPreferredSeriesColor(timeSeriesArray);
                if (preferredColor != null) {
                    uniqueColorReleaser.reserveColor(preferredColor);
                }
            }
        }
    }

    /**
     * Rebuilds the sample list with events suppressed. A function that validates its input is left
     * out when the current series fail validation. The previous choice is then reselected, and the
     * box is disabled during a forced selection.
     */
    private void updateSampleComboBox(TimeSeriesArrays currentTimeSeries) {
        assert EventQueue.isDispatchThread();
        Object selectedItem = sampleFunctionsComboBox.getSelectedItem();
        disableEvents = true;
        sampleFunctionsComboBox.removeAllItems();
        sampleFunctionsComboBox.addItem(Messages.get("Samples.Function.NONE"));
        for (Function sampleFunction : sampleFunctions) {
            if (sampleFunction instanceof ValidateInputVariables && !((ValidateInputVariables) sampleFunction).validateInput(currentTimeSeries)) {
                continue;
            }
            sampleFunctionsComboBox.addItem(sampleFunction);
        }
        selectItemInSampleBox(selectedItem);
        sampleFunctionsComboBox.setEnabled(!overwriteSelectedStatisticalFunction);
        disableEvents = false;
    }

    /**
     * A pending preset is selected by name and then dropped, so it applies to the first rebuild
     * only. Afterwards the item chosen before the rebuild is reselected.
     */
    private void selectItemInSampleBox(Object selectedItem) {
        if (initialSampleFunction != null) {
            for (int i = 0; i < sampleFunctionsComboBox.getItemCount(); i++) {
                Object item = sampleFunctionsComboBox.getItemAt(i);
                if (item instanceof SampleFunction) {
                    SampleFunction configuredSampleFunction = (SampleFunction) item;
                    if (TextUtils.equals(configuredSampleFunction.getName(), ((SampleFunction) initialSampleFunction).getName())) {
                        sampleFunctionsComboBox.setSelectedItem(configuredSampleFunction);
                    }
                }
            }
            initialSampleFunction = null;
        } else {
            sampleFunctionsComboBox.setSelectedItem(selectedItem);
        }
    }

    private void updateStatisticsComboBox(TimeSeriesArrays currentTimeSeries) {
        assert EventQueue.isDispatchThread();
        disableEvents = true;

        // The finally block resets disableEvents even on the quick-view early return.
        try {
            statisticalFunctionsComboBox.removeAllItems();
            // While a quick view is loaded, the box shows only that function, and it is disabled
            // by loadQuickViewFunction.
            if (quickViewFunctionLoaded) {
                statisticalFunctionsComboBox.addItem(configuredQuickViewStatisticalFunction.getFunction());
                return;
            }
            statisticalFunctionsComboBox.addItem(StatisticsToolBar.NONE_FUNCTION);

            TimeSeriesDisplayConfiguredStatisticalFunction configuredFunction = null;
            for (TimeSeriesDisplayConfiguredStatisticalFunction statisticalFunction : statisticalFunctions) {
                // Functions whose input validation rejects the current series are not offered.
                if (!isAvailable(currentTimeSeries, statisticalFunction.getFunctionType())) {
                    continue;
                }
                // Remembers the configured entry that matches the current selection so that it can
                // be reselected after the rebuild.
                if (currentStatisticalSelection.matches(statisticalFunction)) {
                    configuredFunction = statisticalFunction;
                }
                statisticalFunctionsComboBox.addItem(statisticalFunction);
            }
            selectItemInStatisticalFunctionComboBox(configuredFunction);
            statisticalFunctionsComboBox.setEnabled(!overwriteSelectedStatisticalFunction);
        } finally {
            disableEvents = false;
        }

    }

    /**
     * A preset is selected by type; if several items share the type, the last one wins. The NONE
     * item has a null type and is skipped. The preset is cleared afterwards. Without a preset, the
     * matching entry is selected, or NONE.
     */
    private void selectItemInStatisticalFunctionComboBox(TimeSeriesDisplayConfiguredStatisticalFunction configuredFunction) {
        if (initialStatisticalFunction != null) {
            for (int i = 0; i < statisticalFunctionsComboBox.getItemCount(); i++) {
                TimeSeriesDisplayConfiguredStatisticalFunction statisticalFunction = (TimeSeriesDisplayConfiguredStatisticalFunction) statisticalFunctionsComboBox.getItemAt(i);
                if (statisticalFunction.getFunctionType() != null && statisticalFunction.getFunctionType().equals(initialStatisticalFunction.getFunctionType())) {
                    statisticalFunctionsComboBox.setSelectedItem(statisticalFunction);
                }
            }
            initialStatisticalFunction = null;
        } else {
            if (configuredFunction != null) {
                statisticalFunctionsComboBox.setSelectedItem(configuredFunction);
            } else {
                statisticalFunctionsComboBox.setSelectedItem(StatisticsToolBar.NONE_FUNCTION);
            }
        }
    }

    /**
     * Builds a throwaway function for the check. Functions without input validation, and types
     * that yield no function, count as available.
     */
    private boolean isAvailable(TimeSeriesArrays currentTimeSeries, TimeSeriesStatisticalFunction.FunctionType functionType) {
        final TimeSeriesStatisticalFunction statisticalFunction = createFunction(functionType);
        if (statisticalFunction instanceof InputValidationProvider) {
            return ((InputValidationProvider) statisticalFunction).validateInputTimeSeries(currentTimeSeries);
        }
        return true;
    }

    /**
     * Looks the series up by key only, since index -1 disables the positional match.
     */
    private Color getTimeSeriesArraySeriesColor(Comparable key) {
        if (currentTimeSeriesArrays == null)
            return null;
        TimeSeriesArray timeSeriesArray = getTimeSeriesArray(key, currentTimeSeriesArrays, -1);
        if (timeSeriesArray == null)
            return null;
        return colors.get(timeSeriesArray.getHeader());
    }

    /**
     * A valid index is used directly. Otherwise the series whose statistical key, or its id,
     * equals the key is searched for, and null is returned when none matches.
     */
    private static TimeSeriesArray getTimeSeriesArray(Comparable key, TimeSeriesArrays timeSeriesArrays, int index) {
        if (timeSeriesArrays == null) {
            return null;
        }
        if (index != -1 && index < timeSeriesArrays.size()) {
            return timeSeriesArrays.get(index);
        }
        // determine correct serie
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = timeSeriesArrays.get(i);
            StatisticalTimeSeriesKey statisticalTimeSeriesKey = TimeSeriesStatisticalFunction.getKey(timeSeriesArray.getHeader());
            if (key.equals(statisticalTimeSeriesKey) || key.equals(statisticalTimeSeriesKey.getId())) {
                return timeSeriesArray;
            }
        }
        return null;
    }

    /**
     * Null and interval XY datasets get an XY table with the date format. Box-and-whisker datasets
     * get their own table, and any other dataset type raises an IllegalArgumentException. Every
     * table gets the shared listener.
     */
    DatasetTableBean createDatasetTable(Dataset dataset, FastDateFormat simpleDateFormat) {
        DatasetTableBean datasetTable;
        if (dataset != null && !IntervalXYDataset.class.isInstance(dataset)) {
            if (BoxAndWhiskerCategoryDataset.class.isInstance(dataset)) {
                datasetTable = new BoxAndWhiskerDatasetTableBean();
            } else {
                throw new IllegalArgumentException("Dataset type not supported " + dataset.getClass().getName());
            }
        } else {
            datasetTable = new XYDatasetTableBean(simpleDateFormat);
        }
        datasetTable.addListener(datasetTableBeanListener);
        return datasetTable;
    }

    /**
     * Re-keys the colours by statistical key for the chart. The cast requires that
     * isSelectedFunctionIsCustomChartProvider is true.
     */
    JComponent createStatisticalChart(Dataset dataset, int yAxisIndex) {
        HashMap<Comparable, Color> map = new HashMap<>();
        for (Map.Entry<FewsTimeSeriesHeader, Color> entry : colors.entrySet()) {
            map.put(TimeSeriesStatisticalFunction.getKey(entry.getKey()), entry.getValue());

        }
        return ((ChartComponentProvider) currentStatisticalFunction).provideChartComponent(dataset, map, yAxisIndex);
    }

    static StatisticalChartBean createStatisticalChartBean() {
        return new StatisticalChartBean();
    }

    /**
     * Stops the refresh timer and disposes the current function.
     */
    public void dispose() {
        if (refreshUITimer != null) {
            refreshUITimer.stop();
        }
        if (currentStatisticalFunction != null && currentStatisticalFunction instanceof Disposable) {
            ((Disposable) currentStatisticalFunction).dispose();
        }
    }

    /**
     * Returns the first configured entry matching type, id and description, or the NONE sentinel.
     */
    private TimeSeriesDisplayConfiguredStatisticalFunction getStatisticalFunction(SelectedStatisticalFunction selectedStatisticalFunction) {
        for (TimeSeriesDisplayConfiguredStatisticalFunction statisticalFunction : statisticalFunctions) {
            if (selectedStatisticalFunction.matches(statisticalFunction)) {
                return statisticalFunction;
            }
        }
        return NONE_FUNCTION;
    }

    /**
     * Returns the first configured entry of the type, or the NONE sentinel.
     */
    TimeSeriesDisplayConfiguredStatisticalFunction getStatisticalFunction(TimeSeriesStatisticalFunction.FunctionType functionType) {
        for (TimeSeriesDisplayConfiguredStatisticalFunction statisticalFunction : statisticalFunctions) {
            if (statisticalFunction.getFunctionType() == functionType) {
                return statisticalFunction;
            }
        }
        return NONE_FUNCTION;
    }

    boolean isSelectedFunctionDataSetBaseStatisticalFunction() {
        if (currentStatisticalFunction == null) {
            return false;
        }
        return currentStatisticalFunction instanceof DataSetBasedStatisticalFunction;
    }

    boolean isSelectedFunctionTimeSeriesBasedStatisticalFunction() {
        if (currentStatisticalFunction == null) {
            return false;
        }
        return currentStatisticalFunction instanceof SingleTimeSeriesBasedStatisticalFunction || currentStatisticalFunction instanceof MultipleTimeSeriesBasedStatisticalFunction;
    }

    boolean isSelectedFunctionIsCustomChartProvider() {
        if (currentStatisticalFunction == null) {
            return false;
        }
        return currentStatisticalFunction instanceof ChartComponentProvider;
    }


    /**
     * Restores the saved selection only if a forced selection was active. The display info is
     * reset, and an active quick view takes priority when the function is rebuilt under the lock.
     */
    void revertToComboBoxSelectedStatisticalFunction() {
        if (overwriteSelectedStatisticalFunction) {
            currentStatisticalSelection = previousStatisticalSelection;
        }
        overwriteSelectedStatisticalFunction = false;
        statisticalFunctionDisplayInfo = StatisticalFunctionDisplayInfo.EMPTY;
        synchronized (statisticalFunctionLock) {
            disposeCurrentStatisticalFunction();
            if (quickViewFunctionLoaded) {
                currentStatisticalFunction = createFunction(configuredQuickViewStatisticalFunction.getFunction());
            } else {
                currentStatisticalFunction = createFunction(currentStatisticalSelection);
            }
            initializeFunction = true;
        }
    }

    /**
     * Only the first forced selection saves the user's choice, so repeated overrides still revert
     * to it. The display info is stored before createFunction so that a
     * ConfiguredStatisticalFunctionConsumer receives it.
     */
    void overwriteComboBoxSelectedStatisticalFunction(TimeSeriesStatisticalFunction.FunctionType functionType, StatisticalFunctionDisplayInfo statisticalFunctionDisplayInfo) {
        if (!overwriteSelectedStatisticalFunction) {
            previousStatisticalSelection = currentStatisticalSelection;
        }
        overwriteSelectedStatisticalFunction = true;
        currentStatisticalSelection = new SelectedStatisticalFunction(functionType, statisticalFunctionDisplayInfo.getFunctionId(), statisticalFunctionDisplayInfo.getDescription());
        this.statisticalFunctionDisplayInfo = statisticalFunctionDisplayInfo;
        synchronized (statisticalFunctionLock) {
            disposeCurrentStatisticalFunction();
            currentStatisticalFunction = createFunction(currentStatisticalSelection);
            initializeFunction = true;
        }
    }

    /**
     * Visible when more than one combining function is configured. Otherwise the forced display
     * info decides, and with the default EMPTY info its flag applies.
     */
    boolean visibleByConfig() {
        if (combinedTimeSeriesStatisticalFunctions.size() > 1)
            return true;
        if (statisticalFunctionDisplayInfo == null)
            return false;
        return statisticalFunctionDisplayInfo.isToolBarVisible();
    }

    boolean isComboBoxSelectedStatisticalFunctionOverwritten() {
        return overwriteSelectedStatisticalFunction;
    }

    /**
     * Stored only. The quick view is loaded or unloaded at the next calculateSelectedFunction.
     */
    void setActiveQuickViewStatisticalFunction(String quickViewStatisticalFunctionKey) {
        this.quickViewStatisticalFunctionKey = quickViewStatisticalFunctionKey;
    }

    void setSelectedDisplayGroupPlotNode(DisplayGroups.PlotNode displayGroupPlotNode) {
        this.selectedDisplayGroupPlotNode = displayGroupPlotNode;
    }

    /**
     * Without configured functions, a current function (set by a forced selection) always hides
     * the original series. Otherwise the function decides.
     */
    public boolean isHideOriginalTimeSeries() {
        if (currentStatisticalFunction == null) {
            return false;
        }
        if (statisticalFunctions.isEmpty()) {
            return true;
        }
        return currentStatisticalFunction.isHideOriginalTimeSeries();
    }

    /**
     * Defaults to true unless the current function provides its own answer.
     */
    public boolean isAllowHideEmptyTimeSeries() {
        if (currentStatisticalFunction == null) {
            return true;
        }
        if (!(currentStatisticalFunction instanceof AllowHideEmptyTimeSeriesProvider)) {
            return true;
        }
        return ((AllowHideEmptyTimeSeriesProvider) currentStatisticalFunction).isAllowEmptyTimeSeries();
    }

    public boolean isHideLegend() {
        if (currentStatisticalFunction == null) {
            return false;
        }
        return currentStatisticalFunction.isHideLegend();
    }

    /**
     * Also counts a pending preset or a sample function, so the caller can tell whether any
     * processing is needed.
     */
    public boolean isActive() {
        return currentStatisticalFunction != null || initialStatisticalFunction != null || getSampleFunction() != null;
    }

    public void markTimeSeriesUpdated() {
        this.timeSeriesUpdated = true;
    }

    public String getOverrulingYAxisLabel() {
        if (currentStatisticalFunction instanceof OverrulingYAxisLabelProvider) {
            return ((OverrulingYAxisLabelProvider) currentStatisticalFunction).provideOverrulingYAxisLabel();

        }
        return null;
    }

    public boolean isLongTermTimeSeriesConsumerFunctionSelected() {
        if (currentStatisticalFunction == null) {
            return false;
        }
        return currentStatisticalFunction instanceof LongTermTimeSeriesConsumer;
    }

    /**
     * Ignored while a quick view is loaded, so the table selection cannot change that view's
     * input.
     */
    public void updateTimeSeriesTableSelection(TimeSeriesTableSelection timeSeriesTableSelection) {
        if (quickViewFunctionLoaded) {
            return;
        }
        this.timeSeriesTableSelection = timeSeriesTableSelection;
    }

    /**
     * A dataset function fills dataset, and a single or multiple time-series function fills
     * timeSeriesArrays. Both stay null otherwise.
     */
    static class StatisticsResult {
        Dataset dataset = null;
        TimeSeriesArrays timeSeriesArrays = null;
    }
}
