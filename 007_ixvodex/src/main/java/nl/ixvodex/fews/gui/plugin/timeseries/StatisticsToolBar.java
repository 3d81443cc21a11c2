/*
 * Toolbar that lets the user pick a statistical function, an optional sample function, a combining
 * function and a span, step or sample option, and computes statistics for the series shown in the
 * time series dialog. calculateSelectedFunction runs off the Event Dispatch Thread: it creates and
 * initializes the function, computes the result and raises the uiDirty flag. A 100 ms Swing timer
 * on the EDT picks up that flag and rebuilds the combo boxes, series colours and user settings
 * panel. Selections are saved in previousStatisticalSelection when quick-view or overwrite mode
 * starts and restored when it ends. User actions only forward to the external action listener,
 * which must be set through setActionListener before any combo box event can reach it.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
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
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.MaxValueConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ZoomPeriodConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.ChartComponentProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.ClipboardValueProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.InputValidationProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentUpdateProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.table.BoxAndWhiskerDatasetTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.DatasetTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.DatasetTableBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.table.XYDatasetTableBean;
import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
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
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JDropDownToggleButton;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.jfree.data.general.Dataset;
import org.jfree.data.statistics.BoxAndWhiskerCategoryDataset;
import org.jfree.data.xy.IntervalXYDataset;

/**
 * Statistic function specific code for TimeSeriesDialog
 */
public class StatisticsToolBar extends JToolBarPlus implements Disposable {
    /**
     * Strings come from the "messages" bundle in the package of TimeSeriesDialog, so this toolbar
     * shares the dialog's translations.
     */
    private static final Messages MESSAGES = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");
    /**
     * Sentinel entry for "no statistic": createFunction compares by identity and returns null for
     * it, and both getStatisticalFunction lookups return this instance when nothing matches. Its
     * description is set in the static block further down.
     */
    private static final TimeSeriesDisplayConfiguredStatisticalFunction NONE_FUNCTION = new TimeSeriesDisplayConfiguredStatisticalFunction(null, false);
    private final List<CombinedTimeSeriesStatisticalFunction> combinedTimeSeriesStatisticalFunctions;
    /**
     * Set on the calculation thread just before the warning dialog is queued and cleared on the
     * EDT after the modal dialog closes, so repeated calculations never stack more than one
     * duration-curve warning.
     */
    private volatile boolean warningDisplayed = false;
    private final Collection<TimeSeriesDisplayConfiguredStatisticalFunction> statisticalFunctions;
    /**
     * Configured quick-view functions keyed by the string passed to
     * setActiveQuickViewStatisticalFunction; loadQuickViewFunction looks the active key up here.
     */
    private final Map<String, TimeSeriesDisplayConfiguredQuickViewStatisticalFunction> configuredQuickViewStatisticalFunctions;
    private TimeSeriesDisplayConfiguredQuickViewStatisticalFunction configuredQuickViewStatisticalFunction = null;
    /**
     * A non-null key makes the next calculation load that quick-view function; setting it back to
     * null makes the next calculation unload it and restore the earlier selection.
     */
    private String quickViewStatisticalFunctionKey = null;
    private final Collection<Function> sampleFunctions;
    /**
     * The three maps below are keyed by comboBox index: determineComboBoxValues fills exactly one
     * of them with keys 0, 1, 2 and so on, and getSelectedTimeSpan, getSelectedTimeStep and
     * getSelectedSample read them with comboBox.getSelectedIndex().
     */
    private final Map<Integer, Long> timeSpansMap = new HashMap<Integer, Long>();
    private final Map<Integer, TimeStep> timeStepsMap = new HashMap<Integer, TimeStep>();
    private final Map<Integer, Long> sampleSpansMap = new HashMap<Integer, Long>();
    private final JComboBox statisticalFunctionsComboBox = new JComboBox();
    private final JComboBox sampleFunctionsComboBox = new JComboBox();
    /**
     * One-shot value from setInitialSampleFunction; it wins over the combo box until
     * selectItemInSampleBox selects it in the list and clears it.
     */
    private Function initialSampleFunction = null;
    /**
     * One-shot value from setInitialStatisticalFunction; each calculation adopts it as the current
     * function until selectItemInStatisticalFunctionComboBox clears it on the EDT.
     */
    private TimeSeriesStatisticalFunction initialStatisticalFunction = null;
    private ActionListener actionListener = null;
    private final JLabel comboBoxLabel = new JLabel();
    private final JComboBox comboBox = new JComboBox();
    private JPanel userSettingsComponent;
    /**
     * Raised while combo boxes are filled or selected by code, because removeAllItems, addItem and
     * setSelectedItem fire the same events as user clicks; every listener returns early while it
     * is true.
     */
    private boolean disableEvents = false;
    /**
     * True while overwriteComboBoxSelectedStatisticalFunction has forced a function type; then
     * createFunction skips the configured lookup, combo values are not recomputed and both
     * function combo boxes are disabled.
     */
    private boolean overwriteSelectedStatisticalFunction = false;
    private boolean quickViewFunctionLoaded = false;
    private TimeSeriesStatisticalFunction currentStatisticalFunction = null;
    /**
     * Raised whenever currentStatisticalFunction is replaced; calculateSelectedFunction consumes
     * it to inject the combo values and call init on the new function before calculating.
     */
    private boolean initializeFunction = false;
    /**
     * Raised on the calculation thread after a function is initialized and consumed on the EDT in
     * updateUserSettingsPanel, which then rebuilds the settings panel once.
     */
    private final AtomicBoolean initializeUserSettingsComponent = new AtomicBoolean(false);
    /**
     * Both selections start as the NONE type; previousStatisticalSelection is the one restored
     * when quick-view or overwrite mode ends.
     */
    private SelectedStatisticalFunction currentStatisticalSelection = new SelectedStatisticalFunction(NONE_FUNCTION.getFunctionType(), NONE_FUNCTION.getDescription());
    private SelectedStatisticalFunction previousStatisticalSelection = new SelectedStatisticalFunction(NONE_FUNCTION.getFunctionType(), NONE_FUNCTION.getDescription());
    /**
     * Written by the calculation thread and read by the refresh timer and the table listener on
     * the EDT, hence volatile.
     */
    private volatile TimeSeriesArrays currentTimeSeriesArrays = null;
    private final RegionConfig regionConfig;
    private final FewsEnvironment fewsEnvironment;
    private UniqueColorReleaser uniqueColorReleaser = null; // only accessed from calculation background thread, no need for synchronisation
    /**
     * Filled by createColors in series order; createStatisticalChart and the table column colours
     * read it.
     */
    private final HashMap<FewsTimeSeriesHeader, Color> colors = new LinkedHashMap<FewsTimeSeriesHeader, Color>();
    private Timer refreshUITimer = null;
    /**
     * Raised after each calculation and cleared by the refresh timer with getAndSet, so several
     * calculations between two ticks cause a single UI rebuild.
     */
    private final AtomicBoolean uiDirty = new AtomicBoolean(false);
    private final TSDChartOptions chartOptions;
    /**
     * Decides in getResultTimeSeries whether statistical results are appended to the original
     * series or replace them.
     */
    private boolean originalTimeSeriesVisible = true;
    /**
     * Passed to functions implementing ConfiguredStatisticalFunctionConsumer; reset to EMPTY when
     * the overwrite is reverted and read by visibleByConfig.
     */
    private StatisticalFunctionDisplayInfo statisticalFunctionDisplayInfo = StatisticalFunctionDisplayInfo.EMPTY;
    private DisplayGroups.PlotNode selectedDisplayGroupPlotNode = null;
    /**
     * Remembered choice from the combining drop-down menu;
     * getActiveCombinedTimeSeriesStatisticFunction returns it only while the toggle button is
     * selected.
     */
    private CombinedTimeSeriesStatisticalFunction selectedCombiningFunction = CombinedTimeSeriesStatisticalFunction.NONE;
    private JDropDownToggleButton combiningFunctionsDropDownToggleButton = null;
    /**
     * Raised by markTimeSeriesUpdated and cleared when combo values are recomputed, so spans,
     * steps and samples are redetermined once per series update.
     */
    private boolean timeSeriesUpdated;

    /**
     * Reads the configured statistical, quick-view, sample and combining functions from the chart
     * display options once, starts the refresh timer and builds the Swing components; the lists
     * are not reread later.
     */
    StatisticsToolBar(TSDChartOptions chartOptions, FewsEnvironment fewsEnvironment) {
        if (chartOptions == null) {
            throw new IllegalArgumentException("chartOptions == null");
        }
        this.regionConfig = fewsEnvironment.getRegionConfig();
        this.fewsEnvironment = fewsEnvironment;
        this.statisticalFunctions = chartOptions.getDisplayOptions().getStatisticalFunctions();
        this.configuredQuickViewStatisticalFunctions = chartOptions.getDisplayOptions().getQuickViewStatisticalFunctions();
        this.sampleFunctions = chartOptions.getDisplayOptions().getSampleFunctions();
        this.combinedTimeSeriesStatisticalFunctions = chartOptions.getDisplayOptions().getCombinedTimeSeriesStatisticalFunctions();
        this.chartOptions = chartOptions;
        // Runs on the EDT at each timer tick and rebuilds the UI only when the toolbar is showing,
        // a calculation has stored series and uiDirty was raised; getAndSet clears the flag in the
        // same step that tests it.
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (!isShowing()) {
                    return;
                }
                if (currentTimeSeriesArrays == null) {
                    return;
                }
                if (!uiDirty.getAndSet(false)) {
                    return;
                }
                updateUiForTimeseries(currentTimeSeriesArrays);
            }
        };
        // javax.swing.Timer repeats by default, so this ticks every 100 ms until dispose stops it.
        refreshUITimer = new Timer(100, listener);
        refreshUITimer.start();
        initSwing();
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Reacts to a user pick in the function combo box: re-selecting the current type does nothing,
     * otherwise the old function is disposed, the old selection is saved as previous, a new
     * function is created with the current combo values and marked for initialization, and a
     * recalculation is requested.
     */
    private final ActionListener statisticsListActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            if (disableEvents) {
                return;
            }
            TimeSeriesDisplayConfiguredStatisticalFunction selectedItem = (TimeSeriesDisplayConfiguredStatisticalFunction) statisticalFunctionsComboBox.getSelectedItem();
            if (currentStatisticalSelection.getFunctionType() == selectedItem.getFunctionType()) {
                return;
            }
            if (currentStatisticalFunction != null && currentStatisticalFunction instanceof Disposable) {
                ((Disposable) currentStatisticalFunction).dispose();
            }
            previousStatisticalSelection = currentStatisticalSelection;
            currentStatisticalSelection = new SelectedStatisticalFunction(selectedItem.getFunctionType(), selectedItem.getDescription());
            currentStatisticalFunction = createFunction(currentStatisticalSelection);
            initializeFunction = true;
            // The span, step or sample entries belong to the old function and are emptied before
            // the recalculation.
            comboBox.removeAllItems();
            actionListener.actionPerformed(null);
        }
    };

    /**
     * The sample combo box is read by getSampleFunction at calculation time, so a change only
     * needs to request a recalculation.
     */
    private final ActionListener sampleFunctionListActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            if (disableEvents) {
                return;
            }
            actionListener.actionPerformed(null);
        }
    };

    /**
     * Toggling the combining button on or off changes what
     * getActiveCombinedTimeSeriesStatisticFunction returns, so only a recalculation is needed.
     */
    private final ActionListener combiningFunctionsActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            if (disableEvents) {
                return;
            }
            actionListener.actionPerformed(null);
        }
    };

    /**
     * The "none" entry is a String, so the instanceof check makes it yield null just like an empty
     * selection.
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

    CombinedTimeSeriesStatisticalFunction getActiveCombinedTimeSeriesStatisticFunction() {
        if (combiningFunctionsDropDownToggleButton != null && combiningFunctionsDropDownToggleButton.isSelected()) {
            return selectedCombiningFunction;
        }
        return CombinedTimeSeriesStatisticalFunction.NONE;
    }

    /**
     * Runs the sample function as a transformation on each series into a new array with the same
     * header, so the result has as many series as the input. A failing transformation is rethrown
     * unchecked and aborts the whole sampling. Without a sample function the input object itself
     * is returned.
     */
    TimeSeriesArrays sampleTimeSeries(final TimeSeriesArrays arrays, long time) {
        final Function sampleFunction = getSampleFunction();
        if (sampleFunction != null) {
            // apply sampling function if it is specified
            TimeSeriesArrays sampled = new TimeSeriesArrays(arrays.getHeaderClass(), arrays.size());
            for (int i = 0; i < arrays.size(); i++) {
                TimeSeriesArray array = arrays.get(i);
                TimeSeriesArray sampledArray = new TimeSeriesArray(array.getHeader());
                sampled.add(sampledArray);
                try {
                    TransformationModuleUtils.runTransformation(array, sampleFunction, sampledArray, time);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            return sampled;
        }
        return arrays;
    }

    /**
     * Matches the enum name ignoring case; the loop does not stop at a match, so if several
     * configured entries have that type the last one sets the selection. An unknown name leaves
     * everything unchanged.
     */
    void setInitialStatisticalFunction(String name) {
        for (TimeSeriesDisplayConfiguredStatisticalFunction function : statisticalFunctions) {
            if (!TextUtils.equalsIgnoreCase(function.getFunctionType().name(), name)) {
                continue;
            }
            initialStatisticalFunction = createFunction(function.getFunctionType());
            currentStatisticalSelection = new SelectedStatisticalFunction(function.getFunctionType(), function.getDescription());
        }
    }

    /**
     * Exact name match; every configured sample function is cast to SampleFunction, and the last
     * match wins.
     */
    void setInitialSampleFunction(String name) {
        for (Function function : sampleFunctions) {
            if (TextUtils.equals(((SampleFunction) function).getName(), name)) {
                initialSampleFunction = function;
            }
        }
    }

    /**
     * Must run off the EDT. Steps in order: store the series for the UI, load or unload a
     * quick-view function, adopt the initial function, recompute combo values, initialize the
     * function, warn about duration curves, calculate and mark the UI dirty. Combo values come
     * before initialization because injectConfiguration copies them into the function. Returns
     * null when the series contain no scalars or no function is selected.
     */
    StatisticsResult calculateSelectedFunction(TimeSeriesArrays currentTimeSeriesArrays, TimeSeriesArrays arrays,
                                               Set<TimeSeriesSet> primarySets,
                                               Set<TimeSeriesSet> secondarySets,
                                               Set<TimeSeriesSet> tertiarySets,
                                               Period period) throws Exception {
        assert !EventQueue.isDispatchThread();
        this.currentTimeSeriesArrays = currentTimeSeriesArrays;
        if (!currentTimeSeriesArrays.containsScalars()) {
            return null;
        }
        if (quickViewStatisticalFunctionConfigured()) {
            if (quickViewStatisticalFunctionKey != null) {
                loadQuickViewFunction();
            }
            // Unloads only when no key is active but a quick-view function is still loaded,
            // restoring the selection saved at load time.
            if (quickViewStatisticalFunctionKey == null && quickViewFunctionLoaded) {
                unloadQuickViewFunction();
            }
        }
        // The UI is still marked dirty so the combo boxes get refreshed for the new series.
        if (currentStatisticalFunction == null && initialStatisticalFunction == null) {
            // no function selected, nothing to do
            uiDirty.set(true);
            return null;
        }
        // A loaded quick-view function takes precedence over the initial function.
        if (initialStatisticalFunction != null && !quickViewFunctionLoaded) {
            // we have an initial selection made
            currentStatisticalFunction = initialStatisticalFunction;
            initializeFunction = true;
        }
        if (isUpdateComboBoxValues()) {
            timeSeriesUpdated = false;
            // Combo values come from the quick-view configuration when loaded, otherwise from the
            // configured entry for the current function type.
            determineComboBoxValues(currentTimeSeriesArrays, quickViewFunctionLoaded ?
                    configuredQuickViewStatisticalFunction.getFunction() : getStatisticalFunction(currentStatisticalFunction.getFunctionType()));
            initializeFunction = true;
        }
        if (initializeFunction) {
            initializeFunction = false;
            initializeStatisticalFunction(currentTimeSeriesArrays);
        }
        // Shown for duration curves when the series do not all cover the same period and no
        // primary sets are given; the dialog is queued on the EDT because this method runs on the
        // calculation thread.
        if (!warningDisplayed && isDurationCurveSelected() && !this.currentTimeSeriesArrays.periodEqualsForAll() && primarySets.isEmpty()) {
            warningDisplayed = true;
            EventQueue.invokeLater(
                    new Runnable() {
                        @Override
                        public void run() {
                            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(),
                                    MESSAGES.getString("Warning.DurationCurve"),
                                    MESSAGES.getString("Global.Warning"), JOptionPane.WARNING_MESSAGE);
                            warningDisplayed = false;
                        }
                    }
            );
        }
        StatisticsResult result = determineStatisticalResults(currentTimeSeriesArrays, arrays, primarySets, secondarySets, tertiarySets, period);
        uiDirty.set(true);
        return result;
    }

    /**
     * Overwrite mode never recomputes; an active quick-view key always does; otherwise only after
     * markTimeSeriesUpdated and only for functions consuming spans, steps or samples. Example: a
     * ConfiguredTimeStepsConsumer after markTimeSeriesUpdated gives true, the same function
     * without new series gives false.
     */
    private boolean isUpdateComboBoxValues() {
        if (overwriteSelectedStatisticalFunction) {
            return false;
        }
        if (quickViewStatisticalFunctionKey != null) {
            return true;
        }
        if (!timeSeriesUpdated) {
            return false;
        }
        if (currentStatisticalFunction instanceof ConfiguredTimeSpanConsumer) {
            return true;
        }
        if (currentStatisticalFunction instanceof ConfiguredTimeStepsConsumer) {
            return true;
        }
        if (currentStatisticalFunction instanceof ConfiguredSamplesConsumer) {
            return true;
        }
        return false;
    }

    /**
     * injectConfiguration does nothing for a null function because each branch tests instanceof;
     * init only runs on a real function, while the settings panel flag is raised either way.
     */
    private void initializeStatisticalFunction(TimeSeriesArrays currentTimeSeriesArrays) {
        if (quickViewFunctionLoaded || currentStatisticalFunction != null) {
            injectConfiguration(currentStatisticalFunction);
        }
        if (currentStatisticalFunction != null) {
            currentStatisticalFunction.init(currentTimeSeriesArrays);
        }
        this.initializeUserSettingsComponent.set(true);
    }

    /**
     * Remove the statistical series from the selected series
     *
     * @param selectedArrays the selected time series & statistical time series
     * @return the selected time series with the statistical time series removed.
     */
    private static TimeSeriesArrays removeStatisticalSeriesFromSelection(TimeSeriesArrays selectedArrays) {
        // A null selection is passed through as null, which the calculation helpers treat like an
        // empty selection.
        if (selectedArrays == null) {
            return null;
        }
        List<TimeSeriesArray> series = new ArrayList<TimeSeriesArray>();
        for (int i = 0; i < selectedArrays.size(); i++) {
            TimeSeriesArray array = selectedArrays.get(i);
            // Series with a FewsStatisticHeader are results of earlier statistics; dropping them
            // keeps results from being fed back in as input.
            if (!(array.getHeader() instanceof FewsStatisticHeader)) {
                series.add(array);
            }
        }
        return new TimeSeriesArrays(series.toArray(new TimeSeriesArray[series.size()]));
    }

    /**
     * Picks the calculation by the interface of the current function, checking the dataset kind
     * first, so a function implementing several kinds takes the dataset path. With no function, or
     * one matching none of the three, both result fields stay null. The comboBox value is passed
     * as text, or "" when nothing is selected.
     */
    private StatisticsResult determineStatisticalResults(TimeSeriesArrays arrays,
                                                         TimeSeriesArrays selectedArrays,
                                                         Set<TimeSeriesSet> primarySets,
                                                         Set<TimeSeriesSet> secondarySets,
                                                         Set<TimeSeriesSet> tertiarySets,
                                                         Period period) throws Exception {
        String comboBoxValue = comboBox != null && comboBox.getSelectedItem() != null ? comboBox.getSelectedItem().toString() : "";
        StatisticsResult result = new StatisticsResult();

        if (currentStatisticalFunction instanceof ZoomPeriodConsumer) {
            ((ZoomPeriodConsumer) currentStatisticalFunction).setZoomPeriod(period);
        }

        if (currentStatisticalFunction instanceof DataSetBasedStatisticalFunction) {
            // Dataset functions only see the series visible for the primary and secondary sets.
            result.dataset = ((DataSetBasedStatisticalFunction) currentStatisticalFunction).calculateStatistics(
                    FewsUtils.getVisibleTimeSeries(arrays, primarySets, secondarySets, false),
                    comboBoxValue);
        } else if (currentStatisticalFunction instanceof SingleTimeSeriesBasedStatisticalFunction) {
            String quickViewLabel = quickViewFunctionLoaded ? configuredQuickViewStatisticalFunction.getLabel() : null;
            result.timeSeriesArrays = getResultTimeSeries(arrays,
                    determineSingleTimeSeriesBasedStatisticalResults(arrays,
                            removeStatisticalSeriesFromSelection(selectedArrays), comboBoxValue, quickViewLabel, secondarySets, tertiarySets));
        } else if (currentStatisticalFunction instanceof MultipleTimeSeriesBasedStatisticalFunction) {
            result.timeSeriesArrays = getResultTimeSeries(arrays,
                    determineMultipleTimeSeriesBasedStatisticalResults(arrays,
                            removeStatisticalSeriesFromSelection(selectedArrays)));
        }

        return result;
    }

    /**
     * Uses the selected series when there are any and otherwise all series.
     */
    private TimeSeriesArrays determineSingleTimeSeriesBasedStatisticalResults(TimeSeriesArrays arrays,
                                                                              TimeSeriesArrays selectedTimeSeries,
                                                                              String comboBoxValue,
                                                                              String quickViewLabel,
                                                                              Set<TimeSeriesSet> primarySets,
                                                                              Set<TimeSeriesSet> secondarySets) {
        TimeSeriesArrays result;
        if (selectedTimeSeries == null || selectedTimeSeries.isEmpty()) {
            result = currentStatisticalFunction.calculate(arrays, comboBoxValue, quickViewLabel, primarySets, secondarySets);
        } else {
            result = currentStatisticalFunction.calculate(selectedTimeSeries, comboBoxValue, quickViewLabel, primarySets, secondarySets);
        }
        return result;
    }

    /**
     * Same fallback as the single-series variant: an empty or null selection means all series.
     */
    private TimeSeriesArrays determineMultipleTimeSeriesBasedStatisticalResults(TimeSeriesArrays arrays, TimeSeriesArrays selectedTimeSeries) {
        TimeSeriesArrays result;
        if (selectedTimeSeries == null || selectedTimeSeries.isEmpty()) {
            result = ((MultipleTimeSeriesBasedStatisticalFunction) currentStatisticalFunction).calculate(arrays);
        } else {
            result = ((MultipleTimeSeriesBasedStatisticalFunction) currentStatisticalFunction).calculate(selectedTimeSeries);
        }
        return result;
    }

    private boolean quickViewStatisticalFunctionConfigured() {
        return !configuredQuickViewStatisticalFunctions.isEmpty();
    }

    /**
     * Skips work when the same label is already loaded. The earlier selection is saved only on the
     * first load, so switching between quick-view functions still restores the user's own choice
     * on unload. The key must exist in the map, because the looked-up entry is dereferenced
     * directly.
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
        currentStatisticalSelection = new SelectedStatisticalFunction(configuredQuickViewStatisticalFunction.getFunction().getFunctionType(), configuredQuickViewStatisticalFunction.getFunction().getDescription());

        currentStatisticalFunction = createFunction(configuredQuickViewStatisticalFunction.getFunction());
        initializeFunction = true;
    }

    /**
     * Re-enables the function combo box and rebuilds the function from the selection saved when
     * the quick view was loaded.
     */
    private void unloadQuickViewFunction() {
        quickViewFunctionLoaded = false;
        statisticalFunctionsComboBox.setEnabled(true);
        currentStatisticalSelection = previousStatisticalSelection;
        currentStatisticalFunction = createFunction(previousStatisticalSelection);
        initializeFunction = true;
    }

    /**
     * No result: the original series, or an empty set when originals are hidden. A result with
     * originals hidden replaces them; with originals visible it is appended to the passed arrays
     * object itself, which is then returned.
     */
    private TimeSeriesArrays getResultTimeSeries(TimeSeriesArrays arrays, TimeSeriesArrays timeSeries) {
        if (timeSeries == null) {
            return originalTimeSeriesVisible ? arrays : new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
        } else {
            // add function to existing series or replace depending on state original series
            if (!originalTimeSeriesVisible) {
                return timeSeries;
            } else {
                arrays.addAll(timeSeries);
                return arrays;
            }
        }
    }

    /**
     * In overwrite mode the type need not be configured, so a fresh configuration entry is built
     * for it instead of being looked up.
     */
    private TimeSeriesStatisticalFunction createFunction(SelectedStatisticalFunction selection) {
        TimeSeriesDisplayConfiguredStatisticalFunction function;
        if (overwriteSelectedStatisticalFunction) {
            function = new TimeSeriesDisplayConfiguredStatisticalFunction(selection.getFunctionType(), Boolean.TRUE);
        } else {
            function = getStatisticalFunction(selection);
        }
        return createFunction(function);
    }


    private TimeSeriesStatisticalFunction createFunction(TimeSeriesStatisticalFunction.FunctionType functionType) {
        TimeSeriesDisplayConfiguredStatisticalFunction function;
        if (overwriteSelectedStatisticalFunction) {
            function = new TimeSeriesDisplayConfiguredStatisticalFunction(functionType, Boolean.TRUE);
        } else {
            function = getStatisticalFunction(functionType);
        }
        return createFunction(function);
    }

    /**
     * Lookups return the shared NONE_FUNCTION instance when nothing matches, so an unconfigured
     * selection yields a null function; otherwise the current combo values are used.
     */
    private TimeSeriesStatisticalFunction createFunction(TimeSeriesDisplayConfiguredStatisticalFunction function) {
        if (function == NONE_FUNCTION) {
            return null;
        }
        return createFunction(function, getSelectedSample(), getSelectedTimeSpan(), getSelectedTimeStep());
    }

    /**
     * Returns null when the factory reports it cannot build the type with the given span, step and
     * sample, for example when a span-based type gets span 0 because nothing is selected.
     * Otherwise the new function receives optional settings through whichever consumer interfaces
     * it implements; a configured date format wins over the environment's format.
     */
    private TimeSeriesStatisticalFunction createFunction(TimeSeriesDisplayConfiguredStatisticalFunction
                                                                 timeSeriesDisplayConfiguredStatisticalFunction, long selectedSample, long selectedTimeSpan,
                                                         TimeStep selectedTimeStep) {
        Parameters simulated = getParameters(timeSeriesDisplayConfiguredStatisticalFunction
                .getSimulatedParameterIds());
        Parameters observed = getParameters(timeSeriesDisplayConfiguredStatisticalFunction
                .getObservedParameterIds());
        TimeSeriesStatisticalFunction.FunctionType functionType = timeSeriesDisplayConfiguredStatisticalFunction
                .getFunctionType();
        if (!TimeSeriesStatisticalFunctionFactory.canCreateTimeSeriesStatisticalFunction(functionType, selectedTimeSpan,
                selectedTimeStep, selectedSample)) {
            return null;
        }
        TimeSeriesStatisticalFunction timeSeriesStatisticalFunction = TimeSeriesStatisticalFunctionFactory
                .createTimeSeriesStatisticalFunction(functionType,
                        selectedTimeSpan,
                        timeSeriesDisplayConfiguredStatisticalFunction.getIgnoreMissings(),
                        timeSeriesDisplayConfiguredStatisticalFunction.isAggregateByParameterType(),
                        selectedTimeStep,
                        selectedSample,
                        simulated,
                        observed,
                        timeSeriesDisplayConfiguredStatisticalFunction.getHistoricalSeasons(),
                        timeSeriesDisplayConfiguredStatisticalFunction.getStartForwardLookingPeriods(),
                        timeSeriesDisplayConfiguredStatisticalFunction.getColoredSeasons());
        if (timeSeriesStatisticalFunction instanceof MaxValueConsumer) {
            ((MaxValueConsumer) timeSeriesStatisticalFunction).setMaxValue(timeSeriesDisplayConfiguredStatisticalFunction.getMaxValue());
        }
        if (timeSeriesStatisticalFunction instanceof ConfiguredLineStyleConsumer) {
            ((ConfiguredLineStyleConsumer) timeSeriesStatisticalFunction).setLineStyle(timeSeriesDisplayConfiguredStatisticalFunction.getLineStyle());
        }
        if (timeSeriesStatisticalFunction instanceof DateFormatConsumer) {
            DateFormat format = timeSeriesDisplayConfiguredStatisticalFunction.getDateFormat() != null ?
                    timeSeriesDisplayConfiguredStatisticalFunction.getDateFormat() :
                    fewsEnvironment.getDateFormat();
            ((DateFormatConsumer) timeSeriesStatisticalFunction).setConfiguredDateFormat(format);
        }
        if (timeSeriesStatisticalFunction instanceof TimeZeroConsumer) {
            ((TimeZeroConsumer) timeSeriesStatisticalFunction).setTimeZero(fewsEnvironment.getSystemTime());
        }
        if (timeSeriesStatisticalFunction instanceof ConfiguredStatisticalFunctionConsumer) {
            ((ConfiguredStatisticalFunctionConsumer) timeSeriesStatisticalFunction).setStatisticalFunctionDisplayInfo(statisticalFunctionDisplayInfo);
        }
        if (timeSeriesStatisticalFunction instanceof DisplayGroupsPlotNodeConsumer) {
            ((DisplayGroupsPlotNodeConsumer) timeSeriesStatisticalFunction).setDisplayGroupPlotNode(selectedDisplayGroupPlotNode);
        }
        if (timeSeriesStatisticalFunction instanceof ConfiguredAreaFunctionConsumer) {
            ((ConfiguredAreaFunctionConsumer) timeSeriesStatisticalFunction).
                    setAreaFunction(new NumberAttributeFunction(
                            regionConfig,
                            TaskRunDescriptor.NONE,
                            timeSeriesDisplayConfiguredStatisticalFunction.getAreaFunction(),
                            null,
                            "",
                            new Object[0]));
        }
        if (timeSeriesStatisticalFunction instanceof ConfiguredParameterConsumer) {
            ((ConfiguredParameterConsumer) timeSeriesStatisticalFunction).
                    setParameter(regionConfig.getParameters().get(timeSeriesDisplayConfiguredStatisticalFunction.getParameterId()));
        }
        if (timeSeriesStatisticalFunction instanceof ConfiguredParameterConsumer) {
            ((ConfiguredParameterConsumer) timeSeriesStatisticalFunction).
                    setParameter(regionConfig.getParameters().get(timeSeriesDisplayConfiguredStatisticalFunction.getParameterId()));
        }
        if (timeSeriesStatisticalFunction instanceof ConfiguredAllowedInputParametersConsumer) {
            // Parameter ids are resolved against the region configuration in their configured
            // order.
            Parameters allowedInputParameters = getParameters(timeSeriesDisplayConfiguredStatisticalFunction.getAllowedInputParameterIds());
            ((ConfiguredAllowedInputParametersConsumer) timeSeriesStatisticalFunction).
                    setAllowedInputParameters(allowedInputParameters);
        }
        return timeSeriesStatisticalFunction;
    }

    /**
     * Copies the values of each combo map into an array of the same size; an empty map gives an
     * empty array.
     */
    private void injectConfiguration(TimeSeriesStatisticalFunction statisticalFunction) {
        if (statisticalFunction instanceof ConfiguredSamplesConsumer) {
            long[] samples = new long[sampleSpansMap.size()];
            int i = 0;
            for (long sampleSpan : sampleSpansMap.values()) {
                samples[i++] = sampleSpan;
            }
            ((ConfiguredSamplesConsumer) statisticalFunction).setConfiguredSamples(samples);
        }
        if (statisticalFunction instanceof ConfiguredTimeSpanConsumer) {
            long[] timeSpans = new long[timeSpansMap.size()];
            int i = 0;
            for (long timeSpan : timeSpansMap.values()) {
                timeSpans[i++] = timeSpan;
            }
            ((ConfiguredTimeSpanConsumer) statisticalFunction).setConfiguredTimeSpans(timeSpans);
        }
        if (statisticalFunction instanceof ConfiguredTimeStepsConsumer) {
            TimeStep[] timeSteps = new TimeStep[timeStepsMap.size()];
            int i = 0;
            for (TimeStep timeStep : timeStepsMap.values()) {
                timeSteps[i++] = timeStep;
            }
            ((ConfiguredTimeStepsConsumer) statisticalFunction).setConfiguredTimeSteps(timeSteps);
        }
    }

    /**
     * Only functions that provide a clipboard value store it, stamped with the current virtual
     * time and the function type.
     */
    void saveAdviseValueToCllipboard(SegmentSelection segmentSelection) {
        if (currentStatisticalFunction instanceof ClipboardValueProvider) {
            float value = ((ClipboardValueProvider) currentStatisticalFunction).getClipBoardValue();
            segmentSelection.saveStatisticalAdviseValue(VirtualTime.currentTimeMillis(), value, currentStatisticalFunction.getFunctionType());
        }
    }

    /**
     * Returns null when nothing is selected (index -1) or the index has no step.
     */
    private TimeStep getSelectedTimeStep() {
        return timeStepsMap.get(comboBox.getSelectedIndex());
    }

    /**
     * Fills exactly one map with precedence samples, then time steps, then time spans. A step is
     * kept when at least one series can be aggregated to it. A span is kept when some series has a
     * regular step whose minimum equals its maximum and divides the span: 86400000 with hourly
     * 3600000 steps leaves remainder 0 and is kept, while 5400000 leaves 1800000 and is skipped.
     */
    private void determineComboBoxValues(TimeSeriesArrays arrays, TimeSeriesDisplayConfiguredStatisticalFunction function) {
        timeSpansMap.clear();
        timeStepsMap.clear();
        sampleSpansMap.clear();
        int i = 0;
        if (!function.getSamples().isEmpty()) {
            for (Long sampleSpan : (Collection<Long>) (Collection) function.getSamples()) {
                sampleSpansMap.put(i++, sampleSpan);
            }
            return;
        }
        if (!function.getTimeSteps().isEmpty()) {
            for (TimeStep timeStep : (Collection<TimeStep>) (Collection) function.getTimeSteps()) {
                for (int j = 0, timeSeriesArraysSize = arrays.size(); j < timeSeriesArraysSize; j++) {
                    if (TimeStepUtils.canAggregate(timeStep, arrays.get(j).getTimeStep())) {
                        timeStepsMap.put(i++, timeStep);
                        break; // no need to check for more matches, we have one already
                    }
                }
            }
            return;
        }
        for (Long timeSpan : (Collection<Long>) (Collection) function.getTimeSpans()) {

            for (int j = 0, timeSeriesArraysSize = arrays.size(); j < timeSeriesArraysSize; j++) {
                TimeStep timeStep = arrays.get(j).getTimeStep();
                if (timeStep.isRegular() && timeSpan % timeStep.getMinimumStepMillis() == 0) { // span is multiple of series timestep
                    if (timeStep.getMaximumStepMillis() == timeStep.getMinimumStepMillis()) { // delta t is constant
                        timeSpansMap.put(i++, timeSpan);
                        break; // no need to check for more matches, we have one already
                    }
                }
            }
        }
    }

    /**
     * Events stay disabled while items and listeners are added. When neither statistical nor
     * combining functions are configured the toolbar is hidden and the method returns with
     * disableEvents still true, so the listeners stay inert.
     */
    private void initSwing() {
        disableEvents = true;
        setLayout(new BorderLayout());
        JPanel statisticsPanel = new JPanel(new GridBagLayout());
        statisticalFunctionsComboBox.addItem(NONE_FUNCTION);
        statisticalFunctionsComboBox.setSelectedItem(NONE_FUNCTION);
        if (!sampleFunctions.isEmpty()) {
            sampleFunctionsComboBox.addItem(MESSAGES.getString("Samples.Function.NONE"));
        }
        statisticalFunctionsComboBox.addActionListener(statisticsListActionListener);
        sampleFunctionsComboBox.addActionListener(sampleFunctionListActionListener);
        if (statisticalFunctions.isEmpty() && combinedTimeSeriesStatisticalFunctions.isEmpty()) {
            // don't show pane if no items are available
            setVisible(false);
            return;
        }
        comboBoxLabel.setBorder(new EmptyBorder(2, 2, 2, 2));
        JPanel sliderPanel = createSliderPanel();
        userSettingsComponent = new JPanel();
        initGridBagLayout(statisticsPanel, sliderPanel, new JLabel(MESSAGES.getString("Statistics.Samples")));
        add(statisticsPanel, BorderLayout.WEST);
        disableEvents = false;
    }

    /**
     * Columns shift right by two when sample functions exist: combining button, function combo,
     * combo value panel and settings panel then sit in columns 2 to 5 instead of 0 to 3. The value
     * panel and settings panel get the larger 0.9 weight.
     */
    private void initGridBagLayout(JPanel statisticsPanel, JPanel sliderPanel, JLabel samplesComboBoxLabel) {
        boolean samplesFunctionsAvailable = !sampleFunctions.isEmpty();

        // the samples label and combo box take the first two columns
        int x = samplesFunctionsAvailable ? 2 : 0;

        GridBagConstraints constraints = new GridBagConstraints();

        constraints.insets = new Insets(0, 5, 0, 0);
        constraints.anchor = GridBagConstraints.LINE_START;
        if (samplesFunctionsAvailable) {
            addSampleComboBox(statisticsPanel, samplesComboBoxLabel, constraints);
        }
        constraints.weightx = 0.1;
        constraints.gridx = 0 + x;
        constraints.gridy = 0;
        if (!combinedTimeSeriesStatisticalFunctions.isEmpty()) {
            initCombiningFunctionsDropDownToggleButton(statisticsPanel, constraints);
        }
        constraints.gridx = 1 + x;
        constraints.weightx = 0.1;
        statisticsPanel.add(statisticalFunctionsComboBox, constraints);
        constraints.gridx = 2 + x;
        constraints.weightx = 0.9;
        statisticsPanel.add(sliderPanel, constraints);
        constraints.gridx = 3 + x;
        statisticsPanel.add(userSettingsComponent, constraints);
    }

    /**
     * Each combining function becomes a radio menu item whose listener records the choice, selects
     * the toggle so the choice takes effect, and requests a recalculation.
     */
    private void initCombiningFunctionsDropDownToggleButton(JPanel statisticsPanel, GridBagConstraints constraints) {
        setIconResource(TimeSeriesDialog.class, "icons");
        combiningFunctionsDropDownToggleButton = addToggleDropDownToggleButton("combiningFunctions.png", MESSAGES.getString("CombinedTimeSeriesStatisticalFunction.none"), null,
                combiningFunctionsActionListener, false, "combiningFunctions");
        for (final CombinedTimeSeriesStatisticalFunction combinedTimeSeriesStatisticalFunction : combinedTimeSeriesStatisticalFunctions) {
            String resourceKey = combinedTimeSeriesStatisticalFunction.getType().getResourceKey();
            final String actionKey = MESSAGES.getString(resourceKey);
            final ActionListener combiningFunctionListener = new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    if (disableEvents) {
                        return;
                    }
                    selectedCombiningFunction = combinedTimeSeriesStatisticalFunction;
                    combiningFunctionsDropDownToggleButton.setSelected(true);
                    actionListener.actionPerformed(null);
                }
            };
            combiningFunctionsDropDownToggleButton.getDropDownButtonModel().addRadioButtonMenuItem(null, actionKey, null, combiningFunctionListener,
                    false, "functions", actionKey);
        }
        statisticsPanel.add(combiningFunctionsDropDownToggleButton, constraints);
    }

    /**
     * Sample label goes in column 0 and its combo box in column 1, the two columns reserved by
     * initGridBagLayout.
     */
    private void addSampleComboBox(JPanel statisticsPanel, JLabel samplesComboBoxLabel, GridBagConstraints constraints) {
        constraints.weightx = 0.1;
        constraints.gridx = 0;
        constraints.gridy = 0;
        statisticsPanel.add(samplesComboBoxLabel, constraints);
        constraints.gridx = 1;
        constraints.weightx = 0.1;

        statisticsPanel.add(sampleFunctionsComboBox, constraints);
    }

    /**
     * The value combo box and its label start hidden. An item listener receives both the deselect
     * and the select event of one change, so one user pick can request two recalculations.
     */
    private JPanel createSliderPanel() {
        JPanel sliderPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        sliderPanel.add(comboBox);
        comboBox.addItemListener(
                new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        if (disableEvents) {
                            return;
                        }
                        actionListener.actionPerformed(null);
                    }
                }
        );
        sliderPanel.add(comboBoxLabel);
        sliderPanel.setVisible(false);
        return sliderPanel;
    }

    /**
     * Handed to functions implementing ActionListenerConsumer so their own input components can
     * request a recalculation.
     */
    private final ActionListener applyButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (disableEvents) {
                return;
            }
            actionListener.actionPerformed(null);
        }
    };

    private Parameters getParameters(ArrayList<String> simulatedParameterIds) {
        Parameter[] parameters = new Parameter[simulatedParameterIds.size()];
        for (int i = 0; i < simulatedParameterIds.size(); i++) {
            parameters[i] = regionConfig.getParameters().get(simulatedParameterIds.get(i));
        }
        return ParameterUtils.asList(parameters);
    }

    /**
     * Returns 0 when nothing is selected or the index has no sample.
     */
    private long getSelectedSample() {
        Long timeSpan = sampleSpansMap.get(comboBox.getSelectedIndex());
        return (timeSpan == null) ? 0 : timeSpan;
    }

    /**
     * Returns 0 when nothing is selected or the index has no span.
     */
    private long getSelectedTimeSpan() {
        Long timeSpan = timeSpansMap.get(comboBox.getSelectedIndex());
        return (timeSpan == null) ? 0 : timeSpan;
    }

    /**
     * Falls back to the type of NONE_FUNCTION when no function exists.
     */
    TimeSeriesStatisticalFunction.FunctionType getSelectedFunctionType() {
        return currentStatisticalFunction == null ? NONE_FUNCTION.getFunctionType() : currentStatisticalFunction.getFunctionType();
    }

    boolean isDurationCurveSelected() {
        final TimeSeriesStatisticalFunction.FunctionType functionType = getSelectedFunctionType();
        return functionType == TimeSeriesStatisticalFunction.FunctionType.DURATIONEXCEEDENCE ||
                functionType == TimeSeriesStatisticalFunction.FunctionType.DURATIONNONEXCEEDENCE;
    }

    /**
     * EDT only. The sample and function combo boxes are rebuilt for the new series before colours
     * and the settings panel. Nothing is updated when no statistical functions are configured,
     * even if combining functions are.
     */
    private void updateUiForTimeseries(TimeSeriesArrays arrays) {
        assert EventQueue.isDispatchThread();
        if (statisticalFunctions.isEmpty()) {
            return;
        }
        updateSampleComboBox(arrays);
        updateStatisticsComboBox(arrays);
        updateColors(arrays);
        updateUserSettingsPanel(arrays);
    }

    /**
     * The releaser is reset and the map cleared before every rebuild; explicit and preferred
     * colours are reserved first so the unique colours handed out afterwards avoid them.
     */
    private void updateColors(TimeSeriesArrays arrays) {
        if (uniqueColorReleaser == null) {
            uniqueColorReleaser = new UniqueColorReleaser();
        } else {
            uniqueColorReleaser.reset();
        }
        colors.clear();
        if (arrays == null || arrays.isEmpty()) {
            return;
        }
        reservePreferredColors(arrays, uniqueColorReleaser);
        createColors(arrays, uniqueColorReleaser);
    }

    /**
     * Rebuilds the panel when the function reports its input component changed or after a new
     * function was initialized; functions without an input component get an empty, hidden panel.
     */
    private void updateUserSettingsPanel(TimeSeriesArrays arrays) {
        // if the function has an user input component, check if we need to rebuild the settings panel

        if (currentStatisticalFunction != null && currentStatisticalFunction instanceof UserInputComponentProvider) {
            boolean changed = false;
            if (currentStatisticalFunction instanceof UserInputComponentUpdateProvider) {
                changed = ((UserInputComponentUpdateProvider) currentStatisticalFunction).
                        updateUserInputComponent(arrays);
            }
            if (changed || initializeUserSettingsComponent.getAndSet(false)) {
                clearUserSettingsPanel();
                buildUserSettingsPanel(arrays);
            }
        } else {
            clearUserSettingsPanel();
        }
    }

    /**
     * The apply listener is attached before the component is built, so the component can request
     * recalculations from the start.
     */
    private void buildUserSettingsPanel(TimeSeriesArrays arrays) {
        if (currentStatisticalFunction instanceof ActionListenerConsumer) {
            ((ActionListenerConsumer) currentStatisticalFunction).setActionListener(applyButtonActionListener);
        }
        if (currentStatisticalFunction instanceof UserInputComponentProvider) {
            JComponent component = ((UserInputComponentProvider) currentStatisticalFunction).provideUserInputComponent(arrays);
            userSettingsComponent.add(component);
        }
        userSettingsComponent.setVisible(true);
    }

    /**
     * Detaching the listener keeps a removed panel from requesting further recalculations.
     */
    private void clearUserSettingsPanel() {
        if (currentStatisticalFunction instanceof ActionListenerConsumer) {
            ((ActionListenerConsumer) currentStatisticalFunction).removeActionListener(applyButtonActionListener);
        }
        userSettingsComponent.removeAll();
        userSettingsComponent.setVisible(false);
    }

    /**
     * Explicit series colours are remapped and reserved; otherwise a unique colour is taken, near
     * the preferred colour when there is one. Ensemble members other than the main one use the
     * remapped preferred colour directly. Duplicate headers keep the first colour.
     */
    private void createColors(TimeSeriesArrays arrays, UniqueColorReleaser uniqueColorReleaser) {
        for (int i = 0, arraysSize = arrays.size(); i < arraysSize; i++) {
            TimeSeriesArray array = arrays.get(i);
            FewsTimeSeriesHeader key = (FewsTimeSeriesHeader) array.getHeader();
            Color color = chartOptions.getSeriesColor(array);
            if (color == null) {
                Color preferredColor = chartOptions.getPreferredSeriesColor(array);
                if (preferredColor == null) {
                    color = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(
                            uniqueColorReleaser.getUniqueColor());
                } else {
                    // determine unique color based on preferred color
                    color = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(
                            uniqueColorReleaser.getUniqueColor(preferredColor));
                    if (key.getEnsembleMember() != EnsembleMember.MAIN) {
                        // no fancy shading for ensemble members
                        color = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(preferredColor);
                    }
                }
            } else {
                color = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(color);
                uniqueColorReleaser.reserveColor(color);
            }
            colors.putIfAbsent(key, color);
        }
    }

    /**
     * Reserves explicit colours, or preferred colours when no explicit one exists, before any
     * unique colour is handed out.
     */
    private void reservePreferredColors(TimeSeriesArrays arrays, UniqueColorReleaser uniqueColorReleaser) {
        for (int i = 0, arraysSize = arrays.size(); i < arraysSize; i++) {
            Color color = chartOptions.getSeriesColor(arrays.get(i));
            if (color != null) {
                uniqueColorReleaser.reserveColor(color);
                continue;
            }
            // reserve unique colors based on preferred ones
            Color preferredColor = chartOptions.getPreferredSeriesColor(arrays.get(i));
            if (preferredColor != null) {
                uniqueColorReleaser.reserveColor(preferredColor);
            }
        }
    }

    /**
     * Rebuilt at each UI refresh: the "none" entry first, then each sample function that accepts
     * the current series. When the previous item is no longer listed, the first entry added stays
     * selected.
     */
    private void updateSampleComboBox(TimeSeriesArrays arrays) {
        assert EventQueue.isDispatchThread();
        Object previousSelected = sampleFunctionsComboBox.getSelectedItem();
        disableEvents = true;
        sampleFunctionsComboBox.removeAllItems();
        sampleFunctionsComboBox.addItem(MESSAGES.getString("Samples.Function.NONE"));
        for (Function sampleFunction : sampleFunctions) {
            if (sampleFunction instanceof ValidateInputVariables) {
                if (!((ValidateInputVariables) sampleFunction).validateInput(arrays)) {
                    continue;
                }
            }
            sampleFunctionsComboBox.addItem(sampleFunction);
        }
        selectItemInSampleBox(previousSelected);
        sampleFunctionsComboBox.setEnabled(!overwriteSelectedStatisticalFunction);
        disableEvents = false;
    }

    /**
     * The initial sample function is matched by name against the new list and then cleared, so it
     * applies to one rebuild only.
     */
    private void selectItemInSampleBox(Object previousSelected) {
        if (initialSampleFunction != null) {
            for (int i = 0; i < sampleFunctionsComboBox.getItemCount(); i++) {
                Object sampleFunctionItem = sampleFunctionsComboBox.getItemAt(i);
                if (sampleFunctionItem instanceof SampleFunction) {
                    SampleFunction sampleFunction = (SampleFunction) sampleFunctionItem;
                    if (TextUtils.equals(sampleFunction.getName(),
                            ((SampleFunction) initialSampleFunction).getName())) {
                        sampleFunctionsComboBox.setSelectedItem(sampleFunction);
                    }
                }
            }
            initialSampleFunction = null;
        } else {
            sampleFunctionsComboBox.setSelectedItem(previousSelected);
        }
    }

    /**
     * With a quick view loaded only its function is listed. Otherwise NONE plus each configured
     * function available for the series. The finally block re-enables events on both paths.
     */
    private void updateStatisticsComboBox(TimeSeriesArrays arrays) {
        assert EventQueue.isDispatchThread();
        disableEvents = true;
        try {
            statisticalFunctionsComboBox.removeAllItems();
            if (quickViewFunctionLoaded) {
                statisticalFunctionsComboBox.addItem(configuredQuickViewStatisticalFunction.getFunction());
                return;
            }
            statisticalFunctionsComboBox.addItem(NONE_FUNCTION);
            TimeSeriesDisplayConfiguredStatisticalFunction selectedStatistic = null;
            for (TimeSeriesDisplayConfiguredStatisticalFunction function : statisticalFunctions) {
                if (!isAvailable(arrays, function.getFunctionType())) {
                    continue;
                }
                if (currentStatisticalSelection.matches(function)) {
                    selectedStatistic = function;
                }
                statisticalFunctionsComboBox.addItem(function);
            }
            selectItemInStatisticalFunctionComboBox(selectedStatistic);
            statisticalFunctionsComboBox.setEnabled(!overwriteSelectedStatisticalFunction);
        } finally {
            disableEvents = false;
        }
    }

    /**
     * The initial function is matched by type and then cleared; otherwise the entry matching the
     * current selection is chosen, else NONE.
     */
    private void selectItemInStatisticalFunctionComboBox(TimeSeriesDisplayConfiguredStatisticalFunction selectedStatistic) {
        if (initialStatisticalFunction != null) {
            for (int i = 0; i < statisticalFunctionsComboBox.getItemCount(); i++) {
                TimeSeriesDisplayConfiguredStatisticalFunction statisticalFunctionItem = (TimeSeriesDisplayConfiguredStatisticalFunction) statisticalFunctionsComboBox.getItemAt(i);

                TimeSeriesStatisticalFunction.FunctionType functionType = statisticalFunctionItem.getFunctionType();
                if (functionType != null && functionType.equals(initialStatisticalFunction.getFunctionType())) {
                    statisticalFunctionsComboBox.setSelectedItem(statisticalFunctionItem);
                }
            }
            initialStatisticalFunction = null;
        } else if (selectedStatistic != null) {
            statisticalFunctionsComboBox.setSelectedItem(selectedStatistic);
        } else {
            statisticalFunctionsComboBox.setSelectedItem(NONE_FUNCTION);
        }
    }

    /**
     * Builds a throwaway function to validate the series; a type the factory cannot build gives
     * null, which fails the instanceof test and counts as available.
     */
    private boolean isAvailable(TimeSeriesArrays arrays, TimeSeriesStatisticalFunction.FunctionType functionType) {
        TimeSeriesStatisticalFunction function = createFunction(functionType);
        if (function instanceof InputValidationProvider) {
            return ((InputValidationProvider) function).validateInputTimeSeries(arrays);
        }
        return true;
    }

    /**
     * Supplies table column captions, header colours and number precision; column keys are first
     * resolved by the function when it implements ColumnKeyResolver.
     */
    private final DatasetTableBeanListener datasetTableBeanListener = new DatasetTableBeanListener() {
        public String getColumnCaption(Comparable columnKey) {
            if (currentTimeSeriesArrays != null && currentStatisticalFunction != null) {
                if (currentStatisticalFunction instanceof ColumnKeyResolver) {
                    columnKey = ((ColumnKeyResolver) currentStatisticalFunction).resolveColumnKey(columnKey);
                }
                TimeSeriesHeader header = null;
                TimeSeriesArray array = getTimeSeriesArray(columnKey, currentTimeSeriesArrays);
                if (array != null) {
                    header = array.getHeader();
                }
                return currentStatisticalFunction.getColumnCaption(columnKey, header);
            }
            // Without series or function the raw key text is the caption.
            return columnKey.toString();
        }

        public Color getColumnHeaderColor(Comparable columnKey) {
            if (currentStatisticalFunction instanceof ColumnKeyResolver) {
                columnKey = ((ColumnKeyResolver) currentStatisticalFunction).resolveColumnKey(columnKey);
            }
            if (currentStatisticalFunction instanceof ColumnColorResolver) {
                return ((ColumnColorResolver) currentStatisticalFunction).resolveColumnColor(columnKey);
            } else {
                return getTimeSeriesArraySeriesColor(columnKey);
            }
        }

        // Precision is 2 without series; when no series matches the key, the first series sets the
        // precision.
        public Integer getPrecision(Comparable columnKey) {
            if (currentTimeSeriesArrays == null) {
                return 2;
            }
            if (currentStatisticalFunction instanceof ColumnKeyResolver) {
                columnKey = ((ColumnKeyResolver) currentStatisticalFunction).resolveColumnKey(columnKey);
            }
            TimeSeriesArray array = getTimeSeriesArray(columnKey, currentTimeSeriesArrays);
            if (array == null) {
                array = currentTimeSeriesArrays.get(0);
            }
            return chartOptions.getPrecision(array);
        }
    };

    static {
        // The description cannot be passed to the field initializer, so it is set once when the
        // class is initialized.
        NONE_FUNCTION.setDescription(TimeSeriesStatisticalFunction.getFunctionName(TimeSeriesStatisticalFunction.FunctionType.NONE));
    }

    /**
     * Returns null without series, without a matching series, or when no colour was created for
     * its header.
     */
    private Color getTimeSeriesArraySeriesColor(Comparable columnKey) {
        if (currentTimeSeriesArrays == null) {
            return null;
        }
        TimeSeriesArray timeSeriesArray = getTimeSeriesArray(columnKey, currentTimeSeriesArrays);
        if (timeSeriesArray == null) {
            return null;
        }
        return colors.get(timeSeriesArray.getHeader());
    }

    /**
     * Returns the first series whose statistical key, or that key's id, equals the column key.
     */
    private static TimeSeriesArray getTimeSeriesArray(Comparable columnKey, TimeSeriesArrays arrays) {
        if (arrays == null) {
            return null;
        }
        for (int i = 0; i < arrays.size(); i++) {
            TimeSeriesArray array = arrays.get(i);
            StatisticalTimeSeriesKey timeSeriesKey =
                    TimeSeriesStatisticalFunction.getKey((FewsTimeSeriesHeader) array.getHeader());
            if (columnKey.equals(timeSeriesKey) || columnKey.equals(timeSeriesKey.getId())) {
                return array;
            }
        }
        return null;
    }

    /**
     * A null or interval XY dataset gets an XY table and a box-and-whisker dataset a
     * box-and-whisker table; any other type is rejected with an exception.
     */
    DatasetTableBean createDatasetTable(Dataset dataset) {
        DatasetTableBean datasetTable;
        if (dataset != null && !IntervalXYDataset.class.isInstance(dataset)) {
            if (!BoxAndWhiskerCategoryDataset.class.isInstance(dataset)) {
                throw new IllegalArgumentException("Dataset type not supported " + dataset.getClass().getName());
            }
            datasetTable = new BoxAndWhiskerDatasetTableBean();
        } else {
            datasetTable = new XYDatasetTableBean();
        }
        datasetTable.addListener(datasetTableBeanListener);
        return datasetTable;
    }

    /**
     * Rekeys the series colours by statistical key for the chart. The cast requires a function for
     * which isSelectedFunctionIsCustomChartProvider is true.
     */
    JComponent createStatisticalChart(Dataset dataset, int seriesCount) {
        Map<StatisticalTimeSeriesKey, Color> lineColors = new HashMap<StatisticalTimeSeriesKey, Color>();
        for (Map.Entry<FewsTimeSeriesHeader, Color> entry : colors.entrySet()) {
            lineColors.put(TimeSeriesStatisticalFunction.getKey(entry.getKey()), entry.getValue());
        }
        return ((ChartComponentProvider) currentStatisticalFunction).provideChartComponent(dataset, lineColors, seriesCount);
    }

    static StatisticalChartBean createStatisticalChartBean() {
        return new StatisticalChartBean();
    }

    /**
     * Stops the refresh timer and disposes the current function when it is Disposable.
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
     * Returns NONE_FUNCTION when no configured entry matches, which createFunction turns into a
     * null function.
     */
    private TimeSeriesDisplayConfiguredStatisticalFunction getStatisticalFunction(SelectedStatisticalFunction selectedStatisticalFunction) {
        for (TimeSeriesDisplayConfiguredStatisticalFunction function : statisticalFunctions) {
            if (selectedStatisticalFunction.matches(function)) {
                return function;
            }
        }
        return NONE_FUNCTION;
    }

    /**
     * Compares types by identity and returns the first configured match, else NONE_FUNCTION.
     */
    TimeSeriesDisplayConfiguredStatisticalFunction getStatisticalFunction(TimeSeriesStatisticalFunction.FunctionType functionType) {
        for (TimeSeriesDisplayConfiguredStatisticalFunction function : statisticalFunctions) {
            if (function.getFunctionType() == functionType) {
                return function;
            }
        }
        return NONE_FUNCTION;
    }

    // Java 'struct'
    static class StatisticsResult {
        /**
         * Dataset functions fill dataset, time series functions fill timeSeriesArrays; the other
         * field stays null.
         */
        org.jfree.data.general.Dataset dataset = null;
        TimeSeriesArrays timeSeriesArrays = null;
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
        return currentStatisticalFunction instanceof SingleTimeSeriesBasedStatisticalFunction ||
                currentStatisticalFunction instanceof MultipleTimeSeriesBasedStatisticalFunction;
    }

    boolean isSelectedFunctionIsCustomChartProvider() {
        if (currentStatisticalFunction == null) {
            return false;
        }
        return currentStatisticalFunction instanceof ChartComponentProvider;
    }

    /**
     * Restores the selection saved when the overwrite began, clears the display info, and rebuilds
     * the function from the loaded quick view or the restored selection; the next calculation
     * initializes it.
     */
    void revertToComboBoxSelectedStatisticalFunction() {
        if (overwriteSelectedStatisticalFunction) {
            currentStatisticalSelection = previousStatisticalSelection;
        }
        overwriteSelectedStatisticalFunction = false;
        statisticalFunctionDisplayInfo = StatisticalFunctionDisplayInfo.EMPTY;
        if (quickViewFunctionLoaded) {
            currentStatisticalFunction = createFunction(configuredQuickViewStatisticalFunction.getFunction());
        } else {
            currentStatisticalFunction = createFunction(currentStatisticalSelection);
        }
        initializeFunction = true;
    }

    /**
     * The user's selection is saved only on the first overwrite, so consecutive overwrites still
     * revert to it. The function is built from the type alone because createFunction skips the
     * configured lookup in this mode.
     */
    void overwriteComboBoxSelectedStatisticalFunction(TimeSeriesStatisticalFunction.FunctionType functionType,
                                                      StatisticalFunctionDisplayInfo statisticalFunctionDisplayInfo) {
        if (!overwriteSelectedStatisticalFunction) {
            previousStatisticalSelection = currentStatisticalSelection;
        }
        overwriteSelectedStatisticalFunction = true;
        currentStatisticalSelection = new SelectedStatisticalFunction(functionType, null);
        this.statisticalFunctionDisplayInfo = statisticalFunctionDisplayInfo;
        currentStatisticalFunction = createFunction(currentStatisticalSelection);
        initializeFunction = true;
    }

    /**
     * More than one combining function always shows the toolbar; otherwise the display info
     * decides, and a null display info hides it.
     */
    boolean visibleByConfig() {
        if (combinedTimeSeriesStatisticalFunctions.size() > 1) {
            return true;
        }
        if (statisticalFunctionDisplayInfo == null) {
            return false;
        }
        return statisticalFunctionDisplayInfo.isToolBarVisible();
    }

    boolean isComboBoxSelectedStatisticalFunctionOverwritten() {
        return overwriteSelectedStatisticalFunction;
    }

    void setOriginalTimeSeriesVisible(boolean originalTimeSeriesVisible) {
        this.originalTimeSeriesVisible = originalTimeSeriesVisible;
    }

    /**
     * Takes effect at the next calculateSelectedFunction, which loads or unloads the quick-view
     * function.
     */
    void setActiveQuickViewStatisticalFunction(String quickViewStatisticalFunctionKey) {
        this.quickViewStatisticalFunctionKey = quickViewStatisticalFunctionKey;
    }

    void setSelectedDisplayGroupPlotNode(DisplayGroups.PlotNode selectedDisplayGroup) {
        this.selectedDisplayGroupPlotNode = selectedDisplayGroup;
    }

    /**
     * False when no function is selected; otherwise the function decides whether original series
     * are hidden.
     */
    public boolean isHideOriginalTimeSeries() {
        if (currentStatisticalFunction == null) {
            return false;
        }
        return currentStatisticalFunction.isHideOriginalTimeSeries();
    }

    /**
     * Active when a function is selected, an initial function is pending, or a sample function is
     * chosen.
     */
    public boolean isActive() {
        return currentStatisticalFunction != null || initialStatisticalFunction != null || getSampleFunction() != null;
    }

    public void markTimeSeriesUpdated() {
        // after timeseries have been updated
        // configuration of statistic function and sample function is ready
        // make it possible to update combo box values
        timeSeriesUpdated = true;
    }

}
