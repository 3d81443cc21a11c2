/*
 * Shows one tab per configured forecast mixing and writes the mixed output series as a new
 * forecast task run. The run method must come first: it parses the display configuration into
 * Mixing entries, lays out the panel and starts a 100 ms timer. Header updates only set a dirty
 * flag, and the next timer tick rebuilds every tab from the headers, filters and system time.
 * Saving reads the tabs' weights, re-reads their inputs, combines them through ForecastMixerUtils
 * and stores the result under a fresh task run, which is temporary unless approved. Dispose stops
 * the timer and reports the plug-in as no longer alive.
 */
package nl.ixvodex.fews.gui.plugin.forecastmixer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.sql.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.Timer;

import nl.ixvodex.fews.castor.ForecastMixerComplexType;
import nl.ixvodex.fews.castor.ForecastMixingComplexType;
import nl.ixvodex.fews.castor.types.ForecastMixerWeightsEnumStringType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.consumers.TimeSeriesSetsSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.SetExternalForecastTimeDialog;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ButtonUtils;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ForecastMixer extends JPanel implements FewsExplorerPlugin, ConfigFileConsumer,
        TitleProvider, TimeSeriesHeadersConsumer, TimeSeriesSetsSelectionConsumer, WindowStateListener {

    private static final Logger log = LogManager.getLogger();
    /**
     * Set by setTimeSeriesHeaders and cleared atomically by the timer, so a burst of header
     * updates between two ticks causes one rebuild.
     */
    private final AtomicBoolean timeSeriesDirty = new AtomicBoolean(false);
    /**
     * A javax.swing.Timer fires on the event dispatch thread, so the refresh it triggers may touch
     * Swing components directly; it is started only at the end of runConfigured.
     */
    private final Timer updateGuiTimer = new Timer(100, this::updateGuiActionListener);
    private final JToolBarPlus toolBar = new JToolBarPlus();
    /**
     * Each tab holds a ForecastMixerTab; saveAsSimulated casts every tab back to that type, so
     * nothing else may be added here.
     */
    JTabbedPane tabbedPane = new JTabbedPane();
    private ConfigFile displayConfigFile = null;
    /**
     * Stays null until runConfigured succeeds; refreshGui iterates it, so a timer tick before
     * configuration would fail.
     */
    private ForecastMixer.Mixing[] mixingList = null;

    private JButton saveTemporaryButton = null;
    private volatile boolean alive = true;
    private FastDateFormat dateFormat = null;
    private FewsEnvironment environment = null;
    /**
     * Reset by each refresh to run from the system time with no end, and also used when inputs are
     * re-read at save time.
     */
    private Period maxMixingPeriod = Period.ANY_TIME;
    private TimeSeriesHeader[] timeSeriesHeaders = null;
    private TimeSeriesSets timeSeriesSets = null;
    /**
     * The last run written by this panel, kept so that the next write can delete it when it was
     * temporary.
     */
    private TaskRunDescriptor taskRunDescriptor = null;

    @Override
    public void setConfigFile(ConfigFile displayConfigFile) {
        this.displayConfigFile = displayConfigFile;
    }

    @Override
    public void run(FewsEnvironment environment, String args) {
        // The plug-in interface's run throws no checked exception; the launcher logs what this throws.
        ExceptionUtils.uncheck(() -> runConfigured(environment, args));
    }

    private void runConfigured(FewsEnvironment environment, String args) throws Exception {
        Arguments.require.notNull(environment);
        // Rejects the OC client whose data source is an embedded ExtendedDataSource; every other
        // combination passes.
        if (ClientType.getByName(environment.getClientTypeId()) == ClientType.OC
                && environment.getDataSource() instanceof nl.ixvodex.sql.ExtendedDataSource
                && ((nl.ixvodex.sql.ExtendedDataSource) environment.getDataSource()).isEmbedded()) {
            throw new IllegalStateException("ForecastMixer is supported only on SA and on OC DDA so far!");
        }

        // The explorer sets no config file: the display instance named by the argument gives it.
        if (displayConfigFile == null) displayConfigFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, args, getClass());
        if (displayConfigFile == null) {
            throw new IllegalStateException("DisplayConfigFile 'ForecastMixed.xml' not set. " +
                    " Configure in Explorer.xml : <displayConfigFileName>ForecastMixer</displayConfigFileName>");
        }
        this.environment = environment;
        this.dateFormat = FastDateFormat.get(environment.getDateFormat());

        // Unmarshalling and the duplicate-id check both throw, which leaves the panel without a
        // layout or a running timer.
        ForecastMixerComplexType config = displayConfigFile.unmarshal(
                ForecastMixerComplexType.class);

        // The array keeps the configured order, and that order becomes the tab order.
        mixingList = new ForecastMixer.Mixing[config.getMixingCount()];
        Set ids = new HashSet();
        for(int i = 0, n = config.getMixingCount(); i < n; i++) {
            // Mixing is an inner class whose constructor reads environment and displayConfigFile,
            // so both fields must be assigned before this loop.
            ForecastMixer.Mixing mixing = new ForecastMixer.Mixing(config.getMixing(i));
            // The set holds ids as plain objects; a second mixing with, for example, id "A" makes
            // add return false and aborts with a config error.
            if(!ids.add(mixing.id)) {
                throw displayConfigFile.error("Duplicated mixing id : %s", new Object[]{mixing.id});
            }
            mixingList[i] = mixing;
        }

        this.setSize(500,500);
        this.setLayout(new BorderLayout());
        initToolBar();
        add(toolBar, BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);

        updateGuiTimer.start();
    }

    @Override
    public void windowStateChanged(WindowEvent e) {
    }

    @Override
    public String getTitle() {
        return "Forecast Mixer";
    }

    @Override
    public boolean isAlive() {
        return alive;
    }

    @Override
    public void toFront() {
        setVisible(true);
    }

    @Override
    public void dispose() {
        updateGuiTimer.stop();
        alive = false;
    }

    @Override
    public void setTimeSeriesHeaders(TimeSeriesHeader[] timeSeriesHeaders) {
        this.timeSeriesHeaders = timeSeriesHeaders;
        timeSeriesDirty.set(true);
    }

    @Override
    public void setTimeSeriesSets(TimeSeriesSets timeSeriesSets) {
        this.timeSeriesSets = timeSeriesSets;
    }

    /**
     * The save button starts disabled, and refreshGui enables it only when some mixing has output
     * sets.
     */
    private void initToolBar() {
        toolBar.setRootPane(this);
        toolBar.setIconResource(this.getClass(), "icons");

        this.saveTemporaryButton = toolBar.add("save.png", "Generate temporary mixed time series",
                KeyStrokes.CTRL_T.getKeyStroke().toString(), this::saveTemporaryActionListener);
        saveTemporaryButton.setFocusPainted(false);
        ButtonUtils.setEnabled(saveTemporaryButton, false);

    }

    private void saveTemporaryActionListener(ActionEvent actionEvent) {
        // The temporary save skips approval, so its run is replaced by the next save.
        saveAsSimulated(false);
    }

    private void saveActionListener(ActionEvent e) {
        saveAsSimulated(true);
    }

    /**
     * Tabs with no weights or no valid simulated forecasting output are skipped. Each remaining
     * tab's inputs are read again for the external forecast times and forecast time zeros found in
     * its shown headers, so the mix uses those same runs. The results of all tabs are merged
     * before one write.
     */
    private void saveAsSimulated(boolean approve) {
        int n = tabbedPane.getComponentCount();
        TimeSeriesArrays resultArrays = null;
        for (int i = 0; i < n; i++) {
            ForecastMixerTab subPane = (ForecastMixerTab) tabbedPane.getComponentAt(i);
            TimeSeriesArrays weightsArray = subPane.getWeightsTimeSeriesArrays();
            if (weightsArray.isEmpty()) {
                continue;
            }
            TimeSeriesArrays outputTimeSeriesArrays = createEmptyOutputTimeSeriesArrays(subPane.getOutputTimeSeriesSets());
            if (outputTimeSeriesArrays.isEmpty()) {
                continue;
            }
            TimeSeriesArrays inputArrays = subPane.getInputTimeSeriesArrays();
            FewsTimeSeriesHeaders inputHeaders = FewsTimeSeriesHeaders.getHeaders(inputArrays);
            TimeSeriesSets inputSets = ForecastMixerUtils.getBaseTimeSeriesSets(inputHeaders);
            // An empty array leaves the view's run selection unchanged; readInputTimeSeriesArrays
            // only applies non-empty selections.
            long[] externalForecastTimes = inputHeaders.getUniqueExternalForecastTimes();
            long[] forecastTimeZeros = inputHeaders.getUniqueSimulatedForecastTimes();
            TimeSeriesArrays result = ForecastMixerUtils.createOutputArrays(
                    readInputTimeSeriesArrays(inputSets, externalForecastTimes, forecastTimeZeros)
                    , weightsArray, outputTimeSeriesArrays);
            if (result != null) {
                if (resultArrays == null) {
                    // The first result is copied into a new container, so the later addAll calls
                    // extend that copy and leave the tab's arrays unchanged.
                    resultArrays = new TimeSeriesArrays(result.toArray());
                } else {
                    resultArrays.addAll(result);
                }
            }
        }
        if (resultArrays == null || resultArrays.isEmpty()) {
            log.error("ForecastMixer cannot  create any time series,  no time series are saved !");
            return;
        }
        FewsTimeSeriesHeaders resultHeaders = FewsTimeSeriesHeaders.getHeaders(resultArrays);
        // Only results with external forecast series need a forecast time from the user;
        // simulated-only results are written directly.
        if (resultHeaders.containsExternalForecast()) {
            long externalForecastTime = getExternalForecastTime(resultHeaders);
            // Long.MIN_VALUE means the user cancelled, and nothing is written.
            if (externalForecastTime == Long.MIN_VALUE) return;
            ForecastMixerUtils.setExternalForecastTime(resultArrays, externalForecastTime);
        }
        writeTimeSeriesArrays(resultArrays, approve);
    }

    /**
     * A hidden panel or a running repair and defrag skips the tick without clearing the flag, so
     * the pending refresh runs on a later tick.
     */
    private void updateGuiActionListener(ActionEvent actionEvent) {
        if (!isShowing()) return;
        if (environment.isRepairAndDefragRunning()) {
            return;
        }
        if (timeSeriesDirty.getAndSet(false)) {
            refreshGui();
        }
    }

    private void refreshGui() {
        // Every tab is rebuilt from scratch, so weights edited in the old tabs are lost.
        tabbedPane.removeAll();
        if (timeSeriesHeaders == null || timeSeriesHeaders.length < 1) {
            ButtonUtils.setEnabled(saveTemporaryButton, false);
            return;
        }
        FewsTimeSeriesHeader[] fewsTimeSeriesHeaders = getFewsTimeSeriesHeaders(timeSeriesHeaders);
        // The mixing period starts at the system time and has no end, so only data from the system
        // time onward is read for mixing.
        maxMixingPeriod = new Period(environment.getSystemTime(), Long.MAX_VALUE);
        boolean saveButtonEnabled = false;
        // For each mixing, the explorer headers that pass its input filters are read over the
        // mixing period. Its output filters are applied to the selected sets, and default weights
        // are built over the input period.
        for (ForecastMixer.Mixing mixing : mixingList) {
            ForecastMixerTab subPane = new ForecastMixerTab(dateFormat);
            tabbedPane.add(subPane, mixing.id);
            TimeSeriesFilters inputFilters = new TimeSeriesFilters(mixing.inputFilters);
            TimeSeriesArrays inputArrays =
                    readInputTimeSeriesArrays(
                            ForecastMixerUtils.createHeadersForNewViewPeriod(
                                    ForecastMixerUtils.getTimeSeries(new FewsTimeSeriesHeaders(fewsTimeSeriesHeaders),
                                            new TimeSeriesFilters[]{inputFilters}), maxMixingPeriod));
            TimeSeriesFilters outputFilters = new TimeSeriesFilters(mixing.outputFilters);
            TimeSeriesSets outputSets = ForecastMixerUtils.filterOutputTimeSeriesSets(timeSeriesSets,
                    new TimeSeriesFilters[]{outputFilters}, environment.getSystemTime());
            TimeSeriesArrays editWeightsArrays = ForecastMixerUtils.createWeightsTimeSeriesArrays(inputArrays,
                    inputArrays.getPeriod());
            Period guiPeriod;
            // With no weights or a NEVER period there is no data to span, so the tab gets a
            // two-hour window centred on the system time. With system time T the window is
            // T-3600000 to T+3600000 ms. Disabling the button here is overridden by the state set
            // after the loop.
            if (editWeightsArrays.isEmpty() || editWeightsArrays.getPeriod() == Period.NEVER) {
                ButtonUtils.setEnabled(saveTemporaryButton, false);
                // one hour around the system time
                guiPeriod = new Period(environment.getSystemTime() - 3600000L,
                        environment.getSystemTime() + 3600000L);
            } else {
                guiPeriod = editWeightsArrays.getPeriod();
            }
            // Only mixings configured with user-defined weights get editable weights.
            subPane.initialize(mixing.isEditable(), guiPeriod, inputArrays, outputSets, editWeightsArrays);
            // One mixing with output sets is enough to enable saving for the whole panel.
            if (!outputSets.isEmpty()) {
                saveButtonEnabled = true;
            }
        }
        ButtonUtils.setEnabled(saveTemporaryButton, saveButtonEnabled);
    }

    /**
     * Every header must be a FewsTimeSeriesHeader; any other type throws ClassCastException at the
     * cast.
     */
    private static FewsTimeSeriesHeader[] getFewsTimeSeriesHeaders(TimeSeriesHeader[] timeSeriesHeaders) {
        FewsTimeSeriesHeader[] result = new FewsTimeSeriesHeader[timeSeriesHeaders.length];
        for (int i = 0, n = timeSeriesHeaders.length; i < n; i++) {
            result[i] = (FewsTimeSeriesHeader) timeSeriesHeaders[i];
        }
        return result;
    }

    /**
     * Asks the user for the external forecast time; returns Long.MIN_VALUE when the user cancels.
     */
    private long getExternalForecastTime(FewsTimeSeriesHeaders resultHeaders) {
        // The dialog offers the environment's equidistant time step and date format, and the
        // finally block disposes it on every exit.
        SetExternalForecastTimeDialog dialog = new SetExternalForecastTimeDialog(WindowUtils.getParentFrame(this),
                environment.getSimpleEquidistantTimeStep(), dateFormat);
        long externalForecastTime = Long.MIN_VALUE;
        try {
            WindowUtils.centerToOwner(dialog);
            // Each round resets the dialog to the system time. For a time before the latest
            // existing external forecast time, Yes goes on to the next check, No reopens the
            // dialog and Cancel aborts. For a time after the system time, No reopens the dialog,
            // Cancel aborts, and any other answer accepts.
            do {
                dialog.setForecastTime(environment.getSystemTime());
                dialog.setVisible(true);
                if (!dialog.isOkButtonPressed()) {
                    return Long.MIN_VALUE;
                } else {
                    externalForecastTime = dialog.getForecastTime();
                    if (externalForecastTime < resultHeaders.getLatestExternalForecastTime()) {
                        int answer = JOptionPane.showConfirmDialog(this,
                                "Time is before existing forecast time, continue?", "Warning",
                                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                        // Closing the confirm window returns CLOSED_OPTION, which here counts like
                        // Yes.
                        if (answer == JOptionPane.CANCEL_OPTION) {
                            return Long.MIN_VALUE;
                        } else if (answer == JOptionPane.NO_OPTION) {
                            continue;
                        }
                    }
                    if (externalForecastTime > environment.getSystemTime()) {
                        int answer = JOptionPane.showConfirmDialog(this,
                                "Time is after current system time, continue?", "Warning",
                                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                        if (answer == JOptionPane.CANCEL_OPTION) {
                            return Long.MIN_VALUE;
                        } else if (answer != JOptionPane.NO_OPTION) {
                            break;
                        }

                    } else {
                        break;
                    }
                }
            } while (true);
        } finally {
            dialog.dispose();
        }
        return externalForecastTime;
    }

    /**
     * The view is created at the system time and shows current and selected runs, with its view
     * period always overruled by the headers. Invalid content or a read failure is logged and
     * yields an empty FewsTimeSeriesHeader container, never null.
     */
    private TimeSeriesArrays readInputTimeSeriesArrays(FewsTimeSeriesHeaders headers) {
        try {
            TimeSeriesView view = environment.createTimeSeriesView(environment.getSystemTime());
            view.setViewMode(TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS);
            view.setOverruleViewPeriodAlways(true);
            // Whatever checkTimeSeriesArrays returns decides whether the arrays are kept; a
            // non-null text is logged as the reason.
            TimeSeriesArrays inputArrays = view.read(headers);
            String errorCause = checkTimeSeriesArrays(inputArrays);
            if (errorCause == null) {
                return inputArrays;
            } else {
                log.error("ForecastMixer :  provided time series arrays are not valid since they contain " + errorCause);
            }
        } catch (Exception e) {
            log.error("Cannot read time series arrays from dataStore ! %s", e);
        }

        return new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
    }

    /**
     * Builds headers for the sets from a view limited to the given runs, then moves them to the
     * mixing period before reading. Any exception gives an empty container.
     */
    private TimeSeriesArrays readInputTimeSeriesArrays(TimeSeriesSets timeSeriesSet, long[] externalForecastTimes,
                                                       long[] forecastTimeZeros) {
        try {
            TimeSeriesView view = environment.createTimeSeriesView(environment.getSystemTime());
            if (externalForecastTimes.length > 0) {
                view.setSelectedExternalForecastTimes(externalForecastTimes);
            }
            if (forecastTimeZeros.length > 0) {
                view.setSelectedForecastTimeZeros(forecastTimeZeros);
            }
            view.setViewMode(TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS);
            view.setOverruleViewPeriodAlways(true);
            FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(timeSeriesSet);
            ForecastMixerUtils.createHeadersForNewViewPeriod(headers, maxMixingPeriod);
            TimeSeriesArrays inputArrays = view.read(ForecastMixerUtils.createHeadersForNewViewPeriod(headers,
                    maxMixingPeriod));
            return inputArrays;
        } catch (Exception e) {
            log.error(e);
        }
        return new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
    }

    /**
     * The output is only a frame of empty arrays taken from the sets. It is accepted only when it
     * passes the checks and contains simulated forecasting series alone; otherwise it is logged
     * and an empty container is returned so the caller skips the tab.
     */
    private TimeSeriesArrays createEmptyOutputTimeSeriesArrays(TimeSeriesSets timeSeries) {
        try {
            TimeSeriesArrays outputArrays = environment.createTimeSeriesView(environment.getSystemTime())
                    .createEmptyTimeSeriesArrays(timeSeries);

            String errorCause = checkTimeSeriesArrays(outputArrays);
            if (errorCause == null) {
                if (FewsTimeSeriesHeaders.getHeaders(outputArrays).containsOnlyTimeSeriesType(
                        TimeSeriesType.SIMULATED_FORECASTING)) {
                    return outputArrays;
                } else {
                    log.error("Output time series should be configured as simulated forecasting series. " +
                            "This time series will be not saved: " +
                            FewsTimeSeriesHeaders.getHeaders(outputArrays).getTimeSeriesSets().get(0));
                }
            } else {
                log.error("Configured output time series arrays are not valid since they contain " + errorCause);
            }
        } catch (Exception e) {
            log.error("Cannot create empty output time series arrays ! %s", e);
        }
        return new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
    }


    /**
     * The checks run in a fixed order and the first match wins. The returned text is appended to a
     * log message, and null means valid. Empty arrays pass even without a common time step.
     */
    private static String checkTimeSeriesArrays(TimeSeriesArrays arrays) {
        if (arrays.containsScalarsAndCoverages()) {
            return "coverage";
        }
        if (arrays.containsScalarMaps()) {
            return "scalar maps ";
        }
        if (arrays.containsIrregularTimeStep()) {
            return "irregular time step";
        }
        if (arrays.getCommonTimeStep() == null && !arrays.isEmpty()) {
            return " different time steps";
        }
        return null;
    }

    private void writeTimeSeriesArrays(TimeSeriesArrays resultArrays, boolean approve) {
        try {
            DataStore dataStore = environment.getDataStore();
            // Deleting the previous temporary run's descriptors and blobs makes repeated temporary
            // saves replace the earlier output.
            if (taskRunDescriptor != null && taskRunDescriptor.isTemporary()) {
                dataStore.getRuns().getModuleRunDescriptors().deleteTemporaryRuns((TaskRunDescriptorSelection.asSelection(taskRunDescriptor)));
                dataStore.getRuns().getTimeSeriesBlobs().deleteTemporaryRuns(taskRunDescriptor.getSystemActivityDescriptor());
            }
            try {
                // Without a task run nothing can be written, so a failure here is logged and the
                // save ends.
                taskRunDescriptor = environment.getLocalTaskDispatcher().createTaskRunDescriptor(
                        createTaskProperties(), SystemActivityType.IFD, environment.getRegionConfig());

            } catch (Exception e) {
                log.error(e);
                return;
            }
            taskRunDescriptor.setForecastMixerRunTime(new TaskRunTime(taskRunDescriptor,
                    environment.getRegionConfig(), dataStore));

            // Writing through a view bound to the new run's system activity descriptor stores the
            // series under that run.
            TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(
                    taskRunDescriptor.getSystemActivityDescriptor(), environment.getSystemTime());
            timeSeriesView.setOverruleViewPeriodAlways(true);
            timeSeriesView.setThresholdsVisible(true);
            timeSeriesView.setUnreliablesVisible(true);
            timeSeriesView.write(resultArrays);

            // The status always counts as fully successful; only the approve flag selects between
            // the approved and completed states.
            taskRunDescriptor.setStatus(getStatus(true, approve));
            if (approve) {
                // An approved save records the run as an IFD run and approves it at the current
                // virtual time.
                dataStore.getRuns().getModuleRunTables().saveIfdRun(taskRunDescriptor);
                taskRunDescriptor.approve(VirtualTime.currentTimeMillis());
            } else {
                // A temporary save marks the run's children as temporary local current runs.
                dataStore.getRuns().getModuleInstanceRunDescriptors().makeAllTaskRunChildrenTemporaryLocalCurrent(
                        taskRunDescriptor);
            }
            // The flush persists the writes; a DataStoreException from any step is logged and
            // skips the success message.
            environment.getDataStore().flush();
        } catch (DataStoreException e) {
            log.error("ForecastMixer: cannot write time series to dataStore. %s", e);
            return;
        }
        log.info("ForecastMixer has saved the following time series: " + "  " + ForecastMixerUtils.timeSeriesHeadersToString(resultArrays));
    }

    /**
     * Maps the two flags to a status. For example, fully successful and approved gives APPROVED,
     * while partly successful and not approved gives COMPLETED_PARTLY_SUCCESSFUL.
     */
    private static TaskRunStatus getStatus(boolean fullySuccessful, boolean approved) {
        if (approved) {
            return fullySuccessful ? TaskRunStatus.APPROVED : TaskRunStatus.APPROVED_PARTLY_SUCCESSFUL;
        } else {
            return fullySuccessful ?
                    TaskRunStatus.COMPLETED_FULLY_SUCCESSFUL : TaskRunStatus.COMPLETED_PARTLY_SUCCESSFUL;
        }
    }


    private TaskProperties createTaskProperties() {
        // expiry of 100 days
        TaskProperties taskProperties = new TaskProperties("forecast mixer", 8640000000L);
        // The task is a single task dated at the system time, converted from milliseconds to a
        // Date.
        taskProperties.setTaskType(new SingleTask(new Date(environment.getSystemTime())));
        return taskProperties;
    }

    /**
     * One configured mixing: its id, which becomes the tab title, its weighting method, and the
     * input and output filters resolved against the region configuration.
     */
    private class Mixing {
        private final String id;
        private final ForecastMixerWeightsEnumStringType weightingMethod;
        private final TimeSeriesFilter[] inputFilters;
        private final TimeSeriesFilter[] outputFilters;

        Mixing(ForecastMixingComplexType mixingComplexType) {
            id = mixingComplexType.getId();
            weightingMethod = mixingComplexType.getWeightingMethod();
            inputFilters = ForecastMixerUtils.createFilters(mixingComplexType.getInputTimeSeries(),
                    environment.getRegionConfig(), displayConfigFile);
            outputFilters =
                    ForecastMixerUtils.createFilters(mixingComplexType.getOutputTimeSeries(),
                            environment.getRegionConfig(), displayConfigFile);
        }

        boolean isEditable() {
            // Only the user-defined weights method makes a tab's weights editable.
            return weightingMethod == ForecastMixerWeightsEnumStringType.USERDEFINEDWEIGHTS;
        }
    }
}
