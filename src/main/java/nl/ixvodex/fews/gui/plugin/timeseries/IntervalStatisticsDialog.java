/*
 * Swing panel plugin that computes interval statistics for the time series selected in the
 * explorer and shows them in a TimeSeriesInfoTablePanel. run builds the GUI, then starts a 100 ms
 * Swing timer and a background load thread. Apply turns the start and end choosers, interval
 * combo, checked statistics and threshold into a period list and applied* snapshot fields, then
 * raises timeSeriesInfosDirty. While the panel is showing, the load thread consumes that flag,
 * reads one TimeSeriesInfos per applied statistic through a TimeSeriesView, combines them into
 * infos and raises infoTablePanelDirty. The timer consumes that flag on the event thread to fill
 * the table, and explorer selection changes raise timeSeriesInfosDirty as well.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.timeseriestableviewer.IntervalStatistic;
import nl.ixvodex.fews.gui.plugin.timeseriestableviewer.TimeSeriesInfoTablePanel;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.swing.CheckBoxListEntry;
import nl.ixvodex.util.swing.Cursors;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JCheckBoxList;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

/**
 * Lifecycle is run once, which starts the timer and the load thread, then dispose, which stops
 * both; isAlive reports false from dispose on.
 */
public class IntervalStatisticsDialog extends JPanel implements FewsExplorerPlugin, FewsExplorerSelectionConsumer {
    /**
     * TimeSeriesDialog is referenced without an import, so it shares this package and the bundle
     * loaded is this package's "messages".
     */
    public static final Messages MESSAGES = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");
    /**
     * Captured once at class load, so getCorrectedTime keeps using this zone even if the JVM
     * default changes later, while initIntervalBox asks TimeZone.getDefault() afresh.
     */
    private static final TimeZone DEFAULT_TIME_ZONE = TimeZone.getDefault();

    private JCheckBoxList statisticsMethodList = null;
    private JDateChooser startTimeChooser = null;
    private JDateChooser endTimeChooser = null;
    private JComboBox<IntervalComboItem> intervalBox = null;
    /**
     * Swing Timer, so its listener runs on the event thread every 100 ms; it is the only place
     * load results reach the table.
     */
    private final Timer refreshGuiTimer = new Timer(100, this::refreshGuiTimerActionListener);
    private FewsEnvironment environment = null;
    private TimeSeriesInfoTablePanel timeSeriesInfoTablePanel = null;
    /**
     * Periods built by applyPeriods from the choosers and read by the load thread when it
     * configures the view; empty until the first successful Apply.
     */
    private Period[] periods = Period.clasz.emptyArray();
    /**
     * Request flag set by Apply and by selection changes and cleared by the load thread with
     * getAndSet, so several requests before a load collapse into a single reload.
     */
    private final AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(false);
    /**
     * True for the whole of each load-thread pass; the timer keeps the wait cursor while this or
     * the request flag is set.
     */
    private boolean loadingTimeSeriesInfos = false;
    /**
     * Raised by the load thread after a successful load and cleared by the timer, which hands the
     * new infos to the table on the event thread.
     */
    private final AtomicBoolean infoTablePanelDirty = new AtomicBoolean(false);
    /**
     * Holds the OR of the checked statistic flags after Apply, then during a load is overwritten
     * with the single flag of the statistic being read.
     */
    private final AtomicLong intervalStatistics = new AtomicLong(0L);
    /**
     * Latest combined result of the load thread; starts as NONE so the table can be filled before
     * any load.
     */
    private volatile TimeSeriesInfos infos = TimeSeriesInfos.NONE;
    private boolean alive = true;
    private JFormattedTextField thresholdValueField = null;
    private volatile TimeSeriesSets timeSeriesSets = TimeSeriesSets.NONE;
    private volatile QualifierGroups sumQualifierGroups = QualifierGroups.NONE;
    /**
     * The applied* fields are snapshots of the GUI choices at the last successful Apply (initGui
     * seeds the interval and period), so the load thread reads these instead of touching Swing
     * widgets and edits made without Apply have no effect.
     */
    private volatile Period appliedPeriodForTimestep = null;
    private volatile IntervalComboItem appliedIntervalItem = null;
    private volatile List<CheckBoxListEntry> appliedStatisticsMethods = new ArrayList<>();
    /**
     * NaN stands for no threshold, used until Apply and whenever the threshold field holds no
     * value.
     */
    private volatile float appliedThreshold = Float.NaN;

    /**
     * Returns early while hidden, so a loaded result waits in infoTablePanelDirty until the panel
     * shows again.
     */
    private void refreshGuiTimerActionListener(ActionEvent event) {
        if (!isShowing()) return;
        if (infoTablePanelDirty.getAndSet(false))
            timeSeriesInfoTablePanel.setTimeSeriesInfos(infos, TimeSeriesViewMode.SELECTED_RUNS, false);
        // Clears the wait cursor only when no request is pending and no load pass is running,
        // covering the cursor the load thread set.
        if (!timeSeriesInfosDirty.get() && !loadingTimeSeriesInfos) setCursor(null);
    }

    /**
     * Created with the instance but started only in run; a Thread can be started once, so a second
     * run call fails at loadThread.start().
     */
    private final Thread loadThread = new Thread(this::loadThreadRunnable, "_IntervalStatisticsDialog.loadThread");

    /**
     * Runs on the load thread: waits for the data store's initial run refresh, builds one
     * TimeSeriesView, then polls for reload requests until an Interruption arrives after dispose.
     */
    private void loadThreadRunnable() {
        try {
            while (!environment.getDataStore().getRuns().isInitialRefreshFinished()) ThreadUtils.sleep(1000);
            // The view is created once and reused for every load; loadTimeSeriesInfos reconfigures
            // its period and statistics each time.
            final TimeSeriesView view = environment.createTimeSeriesView();
            view.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
            view.setRemoveDuplicateTimeSeries(true);
            view.setOverruleViewPeriodAlways(true);
            while (true) try {
                while (!isShowing() || environment.isRepairAndDefragRunning()) ThreadUtils.sleep(150);
                loadingTimeSeriesInfos = true;
                try {
                    // getAndSet clears the request before loading, so a request arriving during
                    // the load is kept for the next pass, and a failed load is not retried on its
                    // own.
                    if (timeSeriesInfosDirty.getAndSet(false)) {
                        setCursor(Cursors.ARROW_WAIT);
                        loadTimeSeriesInfos(view);
                        setCursor(null);
                    }
                }
                finally {
                    loadingTimeSeriesInfos = false;
                }
                // 100 ms pause between passes bounds how quickly a new request is picked up.
                ThreadUtils.sleep(100);
            }
            catch (Interruption ignored) {
                // An Interruption while still alive is swallowed and the loop resumes; after
                // dispose it ends the thread.
                if (!alive) break;
            }
            catch (DataStoreException e) {
                // A failed load is dropped and the next request loads again.
                if (!alive) throw e;
            }
        }
        catch (DataStoreException e) {
            // A data store failure outside a load, or after dispose, ends the load thread.
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads one TimeSeriesInfos per applied statistic for the current time series sets and
     * combines them into infos; called only from the load thread with its own view.
     */
    private void loadTimeSeriesInfos(final TimeSeriesView view) throws DataStoreException {
        // The database-reading mark is paired with the finally below, so it is released even when
        // a read throws.
        environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReading();
        try {
            // The view period is the applied period widened to time-step boundaries, not the raw
            // chooser times.
            view.setOverrulingViewPeriod(appliedPeriodForTimestep);
            // Local copies of the applied list and threshold keep one load consistent even if
            // Apply replaces them meanwhile.
            List<CheckBoxListEntry> statisticsMethodList = appliedStatisticsMethods;
            TimeSeriesInfos[] statisticInfos = new TimeSeriesInfos[statisticsMethodList.size()];
            float threshold = appliedThreshold;
            for (int i = 0; i < statisticsMethodList.size(); i++) {
                CheckBoxListEntry entry = statisticsMethodList.get(i);
                IntervalStatistic statistic = (IntervalStatistic) entry.getValue();
                // Each statistic is read separately with only its own flag; for example three
                // checked statistics give three readInfos calls and three array slots.
                intervalStatistics.set(statistic.getIntervalStatisticFlag());
                IntervalComboItem selectedItem = appliedIntervalItem;
                view.setSumQualifierGroups(sumQualifierGroups);
                // The same periods, time step, threshold and calendar flag apply to every
                // statistic; only the flag changes between iterations.
                view.setIntervalStatistics(intervalStatistics.get(), periods, selectedItem.getTimeStep(), threshold, selectedItem.isCalendarUnits());
                statisticInfos[i] = view.readInfos(timeSeriesSets);
            }
            // With no applied statistics, as before the first Apply, the array is empty and infos
            // becomes an empty combination.
            infos = new TimeSeriesInfos(statisticInfos);
        }
        finally {
            environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReadingFinished();
        }
        // Set only after a load without exception, so a failed load leaves the table showing the
        // previous result.
        infoTablePanelDirty.set(true);
    }

    /**
     * Builds the widgets, seeds the applied interval and period from the defaults, and places the
     * header above the result table.
     */
    private void initGui(final FewsEnvironment environment) {
        final JPanel headerPanel = new JPanel();
        final JPanel timeAndMethodsPanel = new JPanel();
        final JPanel inputPanel = new JPanel();
        final JLabel startTextField = new JLabel(MESSAGES.getString("IntervalStatisticsDialog.start"));
        final JLabel endTextField = new JLabel(MESSAGES.getString("IntervalStatisticsDialog.end"));
        final JLabel intervalTextField = new JLabel(MESSAGES.getString("IntervalStatisticsDialog.interval"));
        final JLabel currentDateTextField = new JLabel(MESSAGES.getString("IntervalStatisticsDialog.currentDate"));
        final JLabel statisticsTextField = new JLabel(MESSAGES.getString("IntervalStatisticsDialog.statistic"));
        final JLabel thresholdTextField = new JLabel(MESSAGES.getString("IntervalStatisticsDialog.threshold"));
        // Shows the system time at the moment the GUI is built; the field is disabled and never
        // updated.
        final JTextField currentDateField = new JTextField(environment.getDateFormat().format(environment.getSystemTime()));
        currentDateField.setEnabled(false);
        timeAndMethodsPanel.add(currentDateField);
        thresholdValueField = new JFormattedTextField(NumberFormat.getNumberInstance());
        inputPanel.add(thresholdValueField);
        initStartTimeChooser(environment);
        initEndTimeChooser(environment);
        initIntervalBox();
        final JPanel statisticsPanel = initStatisticMethodPanel();
        timeAndMethodsPanel.add(startTextField);
        timeAndMethodsPanel.add(endTextField);
        timeAndMethodsPanel.add(currentDateTextField);
        timeAndMethodsPanel.add(endTimeChooser);
        timeAndMethodsPanel.add(startTimeChooser);
        inputPanel.add(intervalTextField);
        inputPanel.add(statisticsTextField);
        inputPanel.add(intervalBox);
        inputPanel.add(statisticsPanel);
        inputPanel.add(thresholdTextField);
        final JButtonPanel buttonPanel = new JButtonPanel(inputPanel);
        buttonPanel.addButton(this::applyActionListener, MESSAGES.getString("IntervalStatisticsDialog.apply"), MESSAGES.getMnemonic("IntervalStatisticsDialog.apply"));
        buttonPanel.addCloseButton(this::closeActionListener);
        inputPanel.add(buttonPanel);
        timeSeriesInfoTablePanel = new TimeSeriesInfoTablePanel(environment, "IntervalStatisticsDialog");
        // The first combo item, the non-calendar day step, is selected by default, and its step
        // shapes the initial columns.
        IntervalComboItem selectedItem = (IntervalComboItem) intervalBox.getSelectedItem();
        // periods is still the empty initial array here, so no interval columns exist until the
        // first Apply.
        timeSeriesInfoTablePanel.makeIntervalStatisticColumnsVisible(periods, selectedItem.getTimeStep(), true);
        // Seeding these lets the load thread configure its view before any Apply, e.g. on a
        // selection change.
        appliedIntervalItem = selectedItem;
        appliedPeriodForTimestep = getPeriodForTimestep();
        timeSeriesInfoTablePanel.setTimeSeriesInfos(infos, TimeSeriesViewMode.SELECTED_RUNS, false);
        timeSeriesInfoTablePanel.setFooterVisible(false);

        add(headerPanel);
        add(timeSeriesInfoTablePanel);
        // Both panels were added before this layout is set, so they are registered with it
        // explicitly; otherwise BorderLayout would not know their positions.
        final BorderLayout layout = new BorderLayout();
        layout.addLayoutComponent(headerPanel, BorderLayout.NORTH);
        layout.addLayoutComponent(timeSeriesInfoTablePanel, BorderLayout.CENTER);
        setLayout(layout);
        // The argument order puts headerPanel in the container slot, the date panel in the
        // headerPanel slot and the input panel in the timeAndMethodsPanel slot, which matches the
        // components each panel holds.
        applyLayout(headerPanel, timeAndMethodsPanel, inputPanel, startTextField, endTextField, intervalTextField, currentDateTextField, statisticsTextField, thresholdTextField, currentDateField, thresholdValueField, statisticsPanel, buttonPanel);
    }

    /**
     * Builds a check-box list with one unchecked entry per IntervalStatistic value, wrapped in a
     * scroll pane inside a panel.
     */
    private JPanel initStatisticMethodPanel() {
        this.statisticsMethodList = new JCheckBoxList();
        final DefaultListModel model = new DefaultListModel();
        final IntervalStatistic[] values = IntervalStatistic.values();
        for (IntervalStatistic value : values)
            model.addElement(new CheckBoxListEntry(value, MESSAGES.getString(value.getKey()), false));
        this.statisticsMethodList.setModel(model);
        JPanel statisticsPanel = new JPanel();
        JScrollPane statisticScrollPane = new JScrollPane();
        statisticScrollPane.getViewport().add(this.statisticsMethodList, null);
        // Visible row count equals the number of statistics, so the list's preferred height shows
        // every entry without scrolling.
        this.statisticsMethodList.setVisibleRowCount(IntervalStatistic.values().length);
        statisticsPanel.add(statisticScrollPane);

        // Tying the panel's edges to the scroll pane's makes the panel take the scroll pane's
        // size.
        final SpringLayout layout = new SpringLayout();
        layout.putConstraint(SpringLayout.WEST, statisticsPanel, 0, SpringLayout.WEST, statisticScrollPane);
        layout.putConstraint(SpringLayout.EAST, statisticsPanel, 0, SpringLayout.EAST, statisticScrollPane);
        layout.putConstraint(SpringLayout.NORTH, statisticsPanel, 0, SpringLayout.NORTH, statisticScrollPane);
        layout.putConstraint(SpringLayout.SOUTH, statisticsPanel, 0, SpringLayout.SOUTH, statisticScrollPane);
        statisticsPanel.setLayout(layout);
        return statisticsPanel;
    }

    /**
     * Fills the interval combo with five choices: day and month each as non-calendar and calendar,
     * plus calendar year; the first becomes the default selection.
     */
    private void initIntervalBox() {
        // Month and year steps are built in the default time zone, while both day items share
        // SimpleEquidistantTimeStep.DAY.
        final TimeStep monthTimeStep = TimeStepUtils.createEquidistant(TimeSpan.MONTH, TimeZone.getDefault(), TimeUnit.MONTH.getLocaleName());
        final TimeStep yearTimeStep = TimeStepUtils.createEquidistant(TimeSpan.YEAR, TimeZone.getDefault(), TimeUnit.YEAR.getLocaleName());
        final IntervalComboItem[] allIntervals = new IntervalComboItem[]{
                new IntervalComboItem(SimpleEquidistantTimeStep.DAY, false, MESSAGES.getString("IntervalStatisticsDialog.weekDay"), null),
                new IntervalComboItem(SimpleEquidistantTimeStep.DAY, true, MESSAGES.getString("IntervalStatisticsDialog.calendarDay"), null),
                new IntervalComboItem(monthTimeStep, false, MESSAGES.getString("IntervalStatisticsDialog.month"), null),
                new IntervalComboItem(monthTimeStep, true, MESSAGES.getString("IntervalStatisticsDialog.calendarMonth"), null),
                new IntervalComboItem(yearTimeStep, true, MESSAGES.getString("IntervalStatisticsDialog.year"), null)
        };
        intervalBox = new JComboBox<>();
        for (IntervalComboItem interval : allIntervals)
            intervalBox.addItem(interval);
    }

    /**
     * The spinner editor steps by one minute; the end defaults to the environment's system time.
     */
    private void initEndTimeChooser(FewsEnvironment environment) {
        final FewsSpinnerDateEditor dateEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.MINUTE), environment.getDateFormat());
        // The environment's DateFormat is cast to SimpleDateFormat to get its pattern, so any
        // other DateFormat type throws ClassCastException here.
        endTimeChooser = new JDateChooser(null, null, ((java.text.SimpleDateFormat) environment.getDateFormat()).toPattern(), dateEditor);
        endTimeChooser.setDateFormatString(((java.text.SimpleDateFormat) environment.getDateFormat()).toPattern());
        endTimeChooser.setDate(new Date(environment.getSystemTime()));
    }

    private void initStartTimeChooser(FewsEnvironment environment) {
        final FewsSpinnerDateEditor dateEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.MINUTE), environment.getDateFormat());
        startTimeChooser = new JDateChooser(null, null, ((java.text.SimpleDateFormat) environment.getDateFormat()).toPattern(), dateEditor);
        startTimeChooser.setDateFormatString(((java.text.SimpleDateFormat) environment.getDateFormat()).toPattern());
        // 1000 * 3600 * 24 * 7 = 604,800,000 ms, seven days, which still fits in int arithmetic,
        // so the start defaults to one week before system time.
        startTimeChooser.setDate(new Date(environment.getSystemTime() - 1000 * 3600 * 24 * 7));
    }

    /**
     * Lays out three SpringLayout levels: the date rows, the input column, and the two side by
     * side in the outer container.
     */
    private void applyLayout(final Container container, final JPanel headerPanel, final JPanel timeAndMethodsPanel, final JLabel startTextField, final JLabel endTextField, final JLabel intervalTextField, final JLabel currentDateTextField, final JLabel statisticsTextField, final JLabel thresholdTextField, final JTextField currentDateField, final JTextField thresholdValueField, final JPanel statisticsPanel, final JButtonPanel buttonPanel) {
        final SpringLayout headerLayout = new SpringLayout();
        // Start label sits 80 px from the left; the end and current-date labels below are
        // right-aligned to it, and each field starts 5 px to its right.
        headerLayout.putConstraint(SpringLayout.WEST, startTextField, 80, SpringLayout.WEST, headerPanel);
        headerLayout.putConstraint(SpringLayout.NORTH, startTextField, 8, SpringLayout.NORTH, headerPanel);
        headerLayout.putConstraint(SpringLayout.NORTH, startTimeChooser, 5, SpringLayout.NORTH, headerPanel);
        headerLayout.putConstraint(SpringLayout.WEST, startTimeChooser, 5, SpringLayout.EAST, startTextField);

        headerLayout.putConstraint(SpringLayout.NORTH, endTextField, 5, SpringLayout.SOUTH, startTimeChooser);
        headerLayout.putConstraint(SpringLayout.NORTH, endTimeChooser, 5, SpringLayout.SOUTH, startTimeChooser);
        headerLayout.putConstraint(SpringLayout.EAST, endTextField, 0, SpringLayout.EAST, startTextField);
        headerLayout.putConstraint(SpringLayout.WEST, endTimeChooser, 5, SpringLayout.EAST, endTextField);
        headerLayout.putConstraint(SpringLayout.EAST, endTimeChooser, 0, SpringLayout.EAST, startTimeChooser);

        headerLayout.putConstraint(SpringLayout.EAST, currentDateTextField, 0, SpringLayout.EAST, startTextField);
        headerLayout.putConstraint(SpringLayout.NORTH, currentDateTextField, 5, SpringLayout.SOUTH, endTimeChooser);
        headerLayout.putConstraint(SpringLayout.WEST, currentDateField, 5, SpringLayout.EAST, currentDateTextField);
        headerLayout.putConstraint(SpringLayout.EAST, currentDateField, 0, SpringLayout.EAST, endTimeChooser);
        headerLayout.putConstraint(SpringLayout.NORTH, currentDateField, 5, SpringLayout.SOUTH, endTimeChooser);

        // These two constraints give the date panel its preferred size: 20 px past the
        // current-date field and 5 px below it.
        headerLayout.putConstraint(SpringLayout.EAST, headerPanel, 20, SpringLayout.EAST, currentDateField);
        headerLayout.putConstraint(SpringLayout.SOUTH, headerPanel, 5, SpringLayout.SOUTH, currentDateField);
        headerPanel.setLayout(headerLayout);

        final SpringLayout springLayout = new SpringLayout();
        springLayout.putConstraint(SpringLayout.NORTH, intervalTextField, 8, SpringLayout.NORTH, timeAndMethodsPanel);
        // Labels are right-aligned to the threshold label, which is 15 px from the left, and
        // inputs start 5 px right of it.
        springLayout.putConstraint(SpringLayout.EAST, intervalTextField, 0, SpringLayout.EAST, thresholdTextField);
        springLayout.putConstraint(SpringLayout.NORTH, intervalBox, 5, SpringLayout.NORTH, timeAndMethodsPanel);
        springLayout.putConstraint(SpringLayout.WEST, intervalBox, 5, SpringLayout.EAST, thresholdTextField);
        springLayout.putConstraint(SpringLayout.EAST, intervalBox, 0, SpringLayout.EAST, statisticsPanel);
        springLayout.putConstraint(SpringLayout.EAST, statisticsTextField, 0, SpringLayout.EAST, thresholdTextField);
        springLayout.putConstraint(SpringLayout.NORTH, statisticsTextField, 5, SpringLayout.SOUTH, intervalBox);
        springLayout.putConstraint(SpringLayout.WEST, statisticsPanel, 0, SpringLayout.WEST, intervalBox);
        springLayout.putConstraint(SpringLayout.NORTH, statisticsPanel, 5, SpringLayout.SOUTH, intervalBox);
        springLayout.putConstraint(SpringLayout.EAST, statisticsPanel, 0, SpringLayout.EAST, buttonPanel);
        springLayout.putConstraint(SpringLayout.NORTH, thresholdTextField, 5, SpringLayout.SOUTH, statisticsPanel);
        springLayout.putConstraint(SpringLayout.WEST, thresholdTextField, 15, SpringLayout.WEST, timeAndMethodsPanel);
        springLayout.putConstraint(SpringLayout.WEST, thresholdValueField, 0, SpringLayout.WEST, statisticsPanel);
        springLayout.putConstraint(SpringLayout.NORTH, thresholdValueField, 5, SpringLayout.SOUTH, statisticsPanel);
        springLayout.putConstraint(SpringLayout.EAST, thresholdValueField, 0, SpringLayout.EAST, buttonPanel);
        springLayout.putConstraint(SpringLayout.NORTH, buttonPanel, 2, SpringLayout.SOUTH, thresholdValueField);
        springLayout.putConstraint(SpringLayout.WEST, buttonPanel, 0, SpringLayout.WEST, thresholdValueField);
        // The input panel extends 500 px past the button panel's right edge and 5 px below it.
        springLayout.putConstraint(SpringLayout.EAST, timeAndMethodsPanel, 500, SpringLayout.EAST, buttonPanel);
        springLayout.putConstraint(SpringLayout.SOUTH, timeAndMethodsPanel, 5, SpringLayout.SOUTH, buttonPanel);
        timeAndMethodsPanel.setLayout(springLayout);

        container.add(headerPanel);
        container.add(timeAndMethodsPanel);
        // Both panels start 5 px from the top; the input panel sits 5 px right of the date panel,
        // and the container's size follows the input panel.
        final SpringLayout containerLayout = new SpringLayout();
        containerLayout.putConstraint(SpringLayout.NORTH, headerPanel, 5, SpringLayout.NORTH, container);
        containerLayout.putConstraint(SpringLayout.WEST, headerPanel, 5, SpringLayout.WEST, container);
        containerLayout.putConstraint(SpringLayout.NORTH, timeAndMethodsPanel, 5, SpringLayout.NORTH, container);
        containerLayout.putConstraint(SpringLayout.WEST, timeAndMethodsPanel, 5, SpringLayout.EAST, headerPanel);
        containerLayout.putConstraint(SpringLayout.SOUTH, container, 5, SpringLayout.SOUTH, timeAndMethodsPanel);
        containerLayout.putConstraint(SpringLayout.EAST, container, 5, SpringLayout.EAST, timeAndMethodsPanel);
        container.setLayout(containerLayout);
    }

    /**
     * Hides the panel and then disposes it, which also ends the timer and load thread.
     */
    private void closeActionListener(ActionEvent event) {
        setVisible(false);
        dispose();
    }

    /**
     * The steps run in order and stop at the first warning; periods and columns are already
     * updated before the statistic check, and only a full pass raises the reload request.
     */
    private void applyActionListener(ActionEvent event) {
        if (!applyPeriods()) return;
        if (!applyStatisticMethods()) return;
        // getValue is null when the field holds no committed number, which maps to NaN.
        Number value = (Number) thresholdValueField.getValue();
        appliedThreshold = value == null ? Float.NaN : value.floatValue();
        timeSeriesInfosDirty.set(true);
    }

    /**
     * Splits the widened chooser range at time-step boundaries into periods, rejects more than 500
     * calendar-unit boundaries, and updates the table columns.
     */
    private boolean applyPeriods() {
        final Period periodForTimestep = getPeriodForTimestep();
        final IntervalComboItem selectedItem = (IntervalComboItem) intervalBox.getSelectedItem();
        final TimeStep ts = selectedItem.getTimeStep();
        // Boundary times of the selected step across the widened period; n boundaries give n − 1
        // periods.
        final long[] startTimes = ts.createTimesArray(periodForTimestep);
        // The limit applies only to calendar intervals; for example calendar days over two years
        // give about 731 boundaries and are rejected.
        if (startTimes.length > 500 && selectedItem.isCalendarUnits()) {
            JOptionPane.showMessageDialog(null, "Too many columns to show: >500. Please select smaller time window, a larger interval or a non calendar interval", "Interval statistics", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        this.periods = new Period[startTimes.length - 1];
        for (int i = 0; i < startTimes.length - 1; i++) {
            // The first period starts at the user's exact start time, not at the widened boundary;
            // later ones start at a boundary shifted by getCorrectedTime.
            final long periodStartTime = (i == 0) ? startTimeChooser.getDate().getTime() : getCorrectedTime(startTimes[i]);
            // Interior periods end 1 ms before the next boundary so neighbours never overlap; the
            // last ends at the exact chosen end time. With a one-day step, zero offset, a start at
            // 10:00 on day one and an end at 12:00 on day three, boundaries at midnight on days
            // one to four give three periods ending at day two minus 1 ms, day three minus 1 ms
            // and 12:00 on day three.
            final long periodEndTime = (i + 1 == startTimes.length - 1) ? endTimeChooser.getDate().getTime() : getCorrectedTime(startTimes[i + 1]) - 1;
            // Periods whose start falls after their end, possible at the clipped first or last
            // slot, stay null and are removed below.
            if (periodStartTime <= periodEndTime)
                this.periods[i] = new Period(periodStartTime, periodEndTime);
        }
        this.periods = Period.clasz.removeNull(this.periods);
        this.appliedPeriodForTimestep = periodForTimestep;
        this.appliedIntervalItem = selectedItem;
        // The table columns follow the new periods right away, before the load thread has produced
        // values for them.
        this.timeSeriesInfoTablePanel.makeIntervalStatisticColumnsVisible(this.periods, ts, selectedItem.isCalendarUnits());
        return true;
    }

    /**
     * Widens the chooser range, after getCorrectedTime, to boundaries of the selected time step,
     * so the result starts at or before the start and ends at or after the end.
     */
    private Period getPeriodForTimestep() {
        final long startTime = this.startTimeChooser.getDate().getTime();
        final long correctedStartTime = getCorrectedTime(startTime);
        final long endTime = this.endTimeChooser.getDate().getTime();
        final long correctedEndTime = getCorrectedTime(endTime);
        final IntervalComboItem selectedItem = (IntervalComboItem) intervalBox.getSelectedItem();
        final TimeStep ts = selectedItem.getTimeStep();
        final long expandedEndTime = ts.nearestTime(correctedEndTime);
        long expandedStartTime = ts.nearestTime(correctedStartTime);
        // When the nearest boundary lies after the start, the boundary before the start is used
        // instead, so the period never begins later than the selection.
        if (expandedStartTime > correctedStartTime) expandedStartTime = ts.previousTime(correctedStartTime);
        long resultEndTime = expandedEndTime;
        // Likewise, an end boundary before the end is replaced by the next boundary, so the period
        // never ends early.
        if (expandedEndTime < correctedEndTime) resultEndTime = ts.nextTime(correctedEndTime);
        return new Period(expandedStartTime, resultEndTime);
    }

    // shifts the time by the offset of the default time zone at that moment
    private static long getCorrectedTime(final long time) {
        // With an offset of +1 hour, 3,600,000 ms, a time of 00:00 UTC becomes 23:00 UTC of the
        // day before, which is 00:00 in that zone.
        return time - DEFAULT_TIME_ZONE.getOffset(time);
    }

    /**
     * ORs the flags of all checked statistics; a zero mask, from nothing checked, is rejected with
     * a warning.
     */
    private boolean applyStatisticMethods() {
        long result = 0L;
        final List<CheckBoxListEntry> checkedItems = (List<CheckBoxListEntry>) this.statisticsMethodList.getCheckedItems();
        for (CheckBoxListEntry entry : checkedItems) {
            IntervalStatistic statistic = (IntervalStatistic) entry.getValue();
            result |= statistic.getIntervalStatisticFlag();
        }
        if (result == 0L) {
            JOptionPane.showMessageDialog(null, "Please select statistic method", "Interval statistics", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        this.intervalStatistics.set(result);
        // Copying the checked entries fixes the set the load thread will read, so later ticks
        // without Apply leave it unchanged.
        this.appliedStatisticsMethods = new ArrayList<>(checkedItems);
        return true;
    }

    /**
     * Clearing alive before stopping the thread makes any Interruption the load thread catches
     * afterwards end its loop instead of resuming it.
     */
    public void dispose() {
        alive = false;
        if (timeSeriesInfoTablePanel != null) timeSeriesInfoTablePanel.dispose();
        refreshGuiTimer.stop();
        ThreadUtils.stop(loadThread);
    }

    /**
     * Entry point: takes the current explorer selection, builds the GUI, then starts the timer and
     * the load thread.
     */
    public void run(FewsEnvironment environment, String id) {
        this.environment = environment;
        // Only scalar and sample time series sets of the selection are used, both here and on
        // later selection changes.
        timeSeriesSets = environment.getSelection().getTimeSeriesSets(true, TimeSeriesValueType.SCALAR, TimeSeriesValueType.SAMPLE);
        sumQualifierGroups = environment.getSelection().getSumQualifierGroups();
        initGui(environment);
        refreshGuiTimer.start();
        // initGui runs before the thread starts, so environment and the seeded applied fields are
        // set before the thread reads them.
        loadThread.setPriority(Thread.NORM_PRIORITY - 1);
        loadThread.start();
    }

    public boolean isAlive() {
        return alive;
    }

    public void toFront() {
    }

    /**
     * Replaces the time series sets and sum qualifier groups and requests a reload that uses the
     * last applied interval, periods and statistics.
     */
    public void setFewsExplorerSelection(FewsExplorerSelection fewsExplorerSelection) {
        timeSeriesSets = fewsExplorerSelection.getTimeSeriesSets(true, TimeSeriesValueType.SCALAR, TimeSeriesValueType.SAMPLE);
        sumQualifierGroups = fewsExplorerSelection.getSumQualifierGroups();
        timeSeriesInfosDirty.set(true);
    }
}
