/*
 * Provides a Swing panel where the user picks an archive area, a time series type, a period and
 * one or more sources, then narrows the search by time step, parameter and module instance before
 * asking the archive database reader for a summary or importing the matching time series into the
 * local data store. Event listeners on the Swing thread only raise "data dirty" flags. A
 * background thread polls those flags every 100 ms and runs the blocking reader calls, storing
 * results in volatile fields and raising "gui dirty" flags. A Swing timer polls those flags on the
 * same interval and copies the results into the components. Selecting a type loads the sources,
 * and selecting a source, area or time reloads the filter lists. dispose stops both loops.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.searchevent;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.sql.Date;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.archive.config.Area;
import nl.ixvodex.archive.config.Areas;
import nl.ixvodex.archive.config.Source;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.event.ArchiveModulePanel;
import nl.ixvodex.fews.gui.plugin.event.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.system.Archives;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseFilterOptions;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseLoader;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseReadResult;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseResultSearchParameters;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseSummary;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseTimeSeriesReader;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.HeaderProvider;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXLabel;
import org.jetbrains.annotations.NotNull;

import static java.awt.BorderLayout.CENTER;
import static java.util.stream.Collectors.toMap;
import static java.util.stream.Collectors.toSet;
import static javax.swing.SpringLayout.EAST;
import static javax.swing.SpringLayout.NORTH;
import static javax.swing.SpringLayout.SOUTH;
import static javax.swing.SpringLayout.WEST;
import static nl.ixvodex.archive.catalogue.ArchiveServer.getArchiveServer;
import static nl.ixvodex.fews.system.data.timeseries.TimeSeriesType.EXTERNAL_FORECASTING;
import static nl.ixvodex.fews.system.data.timeseries.TimeSeriesType.EXTERNAL_HISTORICAL;
import static nl.ixvodex.fews.system.data.timeseries.TimeSeriesType.SIMULATED_FORECASTING;
import static nl.ixvodex.fews.system.data.timeseries.TimeSeriesType.SIMULATED_HISTORICAL;
import static nl.ixvodex.util.ThreadUtils.newThread;
import static nl.ixvodex.util.swing.MnemonicUtils.createLabel;
import static nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep.DAY;

/**
 * Works as a two-stage pipeline. Listeners set the data flags, the worker thread consumes them and
 * sets the matching gui flags, and the timer consumes those. Each flag is cleared with
 * getAndSet(false) before its work runs, so several requests raised between two polls collapse
 * into one query.
 */
public class DatabaseSearchPanel extends JPanel implements Disposable {
    private final static Logger log = LogManager.getLogger();
    /**
     * Built while the fields are initialised but started only at the end of the constructor, after
     * every component the loop reads exists.
     */
    private final Thread updateDataThread = newThread("_DataSearch Panel", this::updateDataRunnable);
    /**
     * Written by dispose and read by the worker loop on each pass; volatile so the worker sees the
     * change without other synchronisation.
     */
    private volatile boolean alive = true;

    /**
     * Source-list pair: the data flag is set when the time series type changes, and the gui flag
     * is set by the worker once sourceIds has been reloaded.
     */
    private final AtomicBoolean sourceListDataDirty = new AtomicBoolean(false);
    private final AtomicBoolean sourceListGuiDirty = new AtomicBoolean(false);

    /**
     * Filter-list pair: the data flag is set by the area, time and source listeners, and the gui
     * flag is set once archiveDatabaseFilterOptions holds the new options.
     */
    private final AtomicBoolean filterListDataDirty = new AtomicBoolean(false);
    private final AtomicBoolean filterListGuiDirty = new AtomicBoolean(false);

    /**
     * Summary pair: the data flag is set by the search button, and the gui flag is set after
     * databaseSummary has been replaced.
     */
    private final AtomicBoolean summaryDataDirty = new AtomicBoolean(false);
    private final AtomicBoolean summaryGuiDirty = new AtomicBoolean(false);

    /**
     * One-shot request from the download-and-import button, consumed by the worker. It has no gui
     * partner because the import reports through infoLabel.
     */
    private final AtomicBoolean importData = new AtomicBoolean(false);

    /**
     * These three are written by the worker thread and read by the timer on the Swing thread. The
     * worker always writes the value before raising the matching gui flag, so the timer reads the
     * new value once it sees the flag.
     */
    private volatile ArchiveDatabaseFilterOptions archiveDatabaseFilterOptions = null;
    private volatile ArchiveDatabaseSummary databaseSummary = null;
    private volatile Set<String> sourceIds = new HashSet<>();
    private final ArchiveDatabaseTimeSeriesReader archiveDataBaseTimeSeriesReader;
    private final FewsEnvironment environment;
    /**
     * Maps a source id to its archive configuration so the source list can show a name instead of
     * a bare id.
     */
    private final Map<String, Source> sourceMap;

    /*
    * UI components
    * */
    private JPanel componentsPanel = null;
    private JLabel startTimeLabel = null;
    private JDateChooser startTimeChooser = null;
    private JDateChooser endTimeChooser = null;
    private JLabel areaLabel = null;
    private JComboBox<Area> areaComboBox = null;
    private JLabel timeSeriesLabel = null;
    private JComboBox<TimeSeriesType> timeSeriesTypeJComboBox = null;
    private JLabel sourceIdLabel = null;
    private final JList<SourceListItem> sourceIdJList = new JList<>();
    private JScrollPane sourceIdScrollPane = null;
    private JLabel parametersLabel = null;
    private final JList<ParameterListItem> parameterIdJList = new JList<>();
    private JScrollPane parameterIdScrollPane = null;
    private JLabel moduleInstanceIdLabel = null;
    private final JList<ModuleInstanceDescriptorListItem> moduleInstanceJList = new JList<>();
    private JScrollPane moduleInstanceScrollPane = null;
    private JLabel timeStepLabel = null;
    private final JList<TimeStepListItem> timeStepJList = new JList<>();
    private JScrollPane timeStepScrollPane = null;
    private JTextField summaryTextField;
    private volatile JXLabel infoLabel;


    /**
     * Builds the archive reader and the source lookup, lays out the components, and only then
     * starts the timer and the worker. Starting them earlier would let them read components that
     * do not exist yet. Any failure while loading the reader or contacting the archive server
     * escapes as an exception, and the panel is not built.
     */
    public DatabaseSearchPanel(FewsEnvironment environment) throws Exception {
        this.environment = environment;
        Archives archives = environment.getDataStore().getConfig().getSystemConfig().getArchives();
        boolean isSoSession = environment.getSession().getType() == SystemActivityType.SO;
        // In an SO session the session itself is the activity descriptor. Otherwise the data
        // store's archive integration descriptor is used. The same descriptor is given to both the
        // header provider and the reader.
        SystemActivityDescriptor descriptor = environment.getSession().getType() == SystemActivityType.SO ?
                environment.getSession() :
                environment.getDataStore().getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor();
        HeaderProvider provider = new HeaderProvider(environment.getRegionConfig(), environment.getDataStore(),
                descriptor, isSoSession);

        this.archiveDataBaseTimeSeriesReader = ArchiveDatabaseLoader.loadReader(archives.getArchiveDatabaseSettings(),
                this.getClass().getClassLoader(), environment.getDataStore(), environment.getRegionConfig(), provider, isSoSession, descriptor);

        final ArchiveServer archiveServer = getArchiveServer(archives.getArchive().getElasticSearchURL(),
                archives.getArchive().getBaseUrlServer());
        // Collectors.toMap throws IllegalStateException on a duplicate key, so construction fails
        // if the archive configuration lists the same source id twice.
        sourceMap = Arrays.stream(archiveServer.getArchiveConfig().getSources().toArray()).collect(toMap(
                Source::getSourceId, Function.identity()));
        initLayout(environment.getDateFormat(), environment.getSystemTime(), archiveServer);
        updateUiTimer.start();
        updateDataThread.start();
    }


    /**
     * Worker loop. It wakes every 100 ms and does nothing while the panel is off screen; raised
     * flags stay set until it is shown again. On each pass it handles filter options, then the
     * summary, then the source list, then the import. An exception is logged and the loop goes on,
     * but the flag it came from is already cleared, so that request is dropped rather than
     * retried.
     */
    private void updateDataRunnable() {
        while (alive) {
            try {
                ThreadUtils.sleep(100);
                if (!isShowing()) continue;
                if (filterListDataDirty.getAndSet(false)) loadFilterOptions();
                if (summaryDataDirty.getAndSet(false)) loadSummary();
                if (sourceListDataDirty.getAndSet(false)) loadSourceList();
                if (importData.getAndSet(false)) importData();
            } catch (Exception e) {
                log.error(e);
            }
        }
    }

    /**
     * Runs on the Swing thread every 100 ms. While the panel is hidden it returns before touching
     * any flag, so pending updates wait for it to be shown.
     */
    private final Timer updateUiTimer = new Timer(100, e -> {
        if (!isShowing()) return;
        // The flag is consumed even when no filter options have been loaded yet, and in that case
        // nothing is repopulated.
        if (filterListGuiDirty.getAndSet(false) && archiveDatabaseFilterOptions != null) {
            populateLists();
        }
        if (summaryGuiDirty.getAndSet(false)) {
            summaryTextField.setText(Messages.get("Summary.NumberOfTimeSeries") + databaseSummary.numberOfTimeSeries() +
                    "\n" + Messages.get("Summary.NumberOfParameters") + databaseSummary.numberOfParameters());
        }
        if (sourceListGuiDirty.getAndSet(false)) {
            sourceIdJList.setModel(getsourceIdListModel(sourceIds));
        }
    });


    /**
     * Components are created first because every SpringLayout constraint refers to them. The left
     * column stacks area, type, start time, end time and the info label. Four list columns follow
     * to its right, each anchored to the one before. The toolbar goes on the west and the summary
     * panel at the bottom.
     */
    private void initLayout(FastDateFormat format, long now, ArchiveServer archiveServer) {
        setLayout(new BorderLayout());
        componentsPanel = new JPanel();
        componentsPanel.setBorder(BorderFactory.createTitledBorder(Messages.get("DataSetSelectionPanel.title")));
        SpringLayout layout = new SpringLayout();
        componentsPanel.setLayout(layout);

        createTimeChoosers(format, now);
        createTimeSeriesTypeComboBox();
        createAreaComboBox(archiveServer.getArchiveConfig().getAreas());
        createScrollPanes();
        loadLabels();

        layout.putConstraint(WEST, areaLabel, 5, WEST, componentsPanel);
        layout.putConstraint(NORTH, areaLabel, 5, NORTH, componentsPanel);
        componentsPanel.add(areaLabel);
        putComponentUnderLabel(layout, areaComboBox, areaLabel);

        layout.putConstraint(WEST, timeSeriesLabel, 5, WEST, componentsPanel);
        layout.putConstraint(NORTH, timeSeriesLabel, 10, SOUTH, areaComboBox);
        componentsPanel.add(timeSeriesLabel);
        putComponentUnderLabel(layout, timeSeriesTypeJComboBox, timeSeriesLabel);

        layout.putConstraint(WEST, startTimeLabel, 5, WEST, componentsPanel);
        layout.putConstraint(NORTH, startTimeLabel, 10, SOUTH, timeSeriesTypeJComboBox);
        componentsPanel.add(startTimeLabel);
        putComponentUnderLabel(layout, startTimeChooser, startTimeLabel);

        // The end chooser has no label of its own. It sits 10 px under the start chooser at the
        // same left edge, and pinning its east edge 200 px from its own west edge fixes its width
        // at 200 px.
        layout.putConstraint(WEST, endTimeChooser, 0, WEST, startTimeLabel);
        layout.putConstraint(EAST, endTimeChooser, 200, WEST, endTimeChooser);
        layout.putConstraint(NORTH, endTimeChooser, 10, SOUTH, startTimeChooser);
        componentsPanel.add(endTimeChooser);

        addMessageLabels(layout);

        // The first list column starts 20 px right of the start chooser, which
        // putComponentUnderLabel makes 250 px wide. Column order is sources, time steps,
        // parameters, then module instances.
        placeScrollPaneAndLabelNextToComponent(layout, sourceIdLabel, sourceIdScrollPane, startTimeChooser);
        placeScrollPaneAndLabelNextToComponent(layout, timeStepLabel, timeStepScrollPane, sourceIdScrollPane);
        placeScrollPaneAndLabelNextToComponent(layout, parametersLabel, parameterIdScrollPane, timeStepScrollPane);
        placeScrollPaneAndLabelNextToComponent(layout, moduleInstanceIdLabel, moduleInstanceScrollPane, parameterIdScrollPane);
        addPanels(createToolbar(), crateSummaryPanel());
    }

    /**
     * The label wraps its text and is 200 px wide under the end chooser. Both the worker and the
     * button listeners write status and warning text into it.
     */
    private void addMessageLabels(SpringLayout layout) {
        infoLabel = new JXLabel("");
        infoLabel.setLineWrap(true);
        layout.putConstraint(WEST, infoLabel, 0, WEST, startTimeLabel);
        layout.putConstraint(EAST, infoLabel, 200, WEST, infoLabel);
        layout.putConstraint(NORTH, infoLabel, 10, SOUTH, endTimeChooser);
        componentsPanel.add(infoLabel);
    }

    /**
     * The label is aligned 5 px below the top of the panel rather than under anything in the left
     * column, so all four list columns start at the same height.
     */
    private void placeScrollPaneAndLabelNextToComponent(SpringLayout layout, JLabel label, JScrollPane scrollPane1, JComponent component) {
        layout.putConstraint(WEST, label, 20, EAST, component);
        layout.putConstraint(NORTH, label, 5, NORTH, componentsPanel);
        componentsPanel.add(label);
        placeScrollPaneBetweenLabelAndPanelBottom(layout, scrollPane1, label);
    }

    private void loadLabels() {
        areaLabel = createLabel(Messages.get("Global.Area"));
        timeSeriesLabel = createLabel(Messages.get("Global.TimeSeries"));
        sourceIdLabel = createLabel(Messages.get("Global.SourceId"));
        parametersLabel = createLabel(Messages.get("Global.Parameters"));
        timeStepLabel = createLabel(Messages.get("Global.TimeStep"));
        moduleInstanceIdLabel = createLabel(Messages.get("Global.ModuleInstanceId"));
    }

    /**
     * Adding items to a JComboBox selects the first one, so the selection is reset to null
     * afterwards and the user has to pick an area. That reset fires the listener, but no source is
     * selected yet, so no query is queued.
     */
    private void createAreaComboBox(Areas areas) {
        areaComboBox = new JComboBox<>();
        Arrays.stream(areas.toArray()).forEach(a -> areaComboBox.addItem(a));
        areaComboBox.addActionListener(this::areaComboBoxActionListener);
        areaComboBox.setSelectedItem(null);
    }

    /**
     * The start time defaults to ten times the DAY step's maximum length before the system time
     * passed in, and the end time defaults to that system time. Both spinner models step in
     * fifteen-minute units. The change listeners are attached to the spinner editors, not to the
     * choosers.
     */
    private void createTimeChoosers(FastDateFormat format, long now) {
        final String timeSeriesText = Messages.get("DataSet.TimeSeries");
        startTimeLabel = new JLabel(timeSeriesText + " " + Messages.get("DataSet.searchFrom"));
        FewsSpinnerDateEditor startTimeEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(
                SimpleEquidistantTimeStep.FIFTEEN_MINUTES), format);
        startTimeChooser = new JDateChooser(null, null, format.toPattern(), startTimeEditor);
        startTimeChooser.setDate(new Date(now - DAY.getMaximumStepMillis() * 10));
        startTimeEditor.addChangeListener(this::timeSpinnerChangeListener);

        FewsSpinnerDateEditor endTimeEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(
                SimpleEquidistantTimeStep.FIFTEEN_MINUTES), format);
        endTimeChooser = new JDateChooser(null, null, format.toPattern(), endTimeEditor);
        endTimeChooser.setDate(new Date(now));
        endTimeEditor.addChangeListener(this::timeSpinnerChangeListener);
    }

    /**
     * The four types are added in a fixed order, then the selection is reset to null so none is
     * preselected. The listener ignores that null event.
     */
    private void createTimeSeriesTypeComboBox() {
        timeSeriesTypeJComboBox = new JComboBox<>();
        timeSeriesTypeJComboBox.addItem(TimeSeriesType.EXTERNAL_HISTORICAL);
        timeSeriesTypeJComboBox.addItem(TimeSeriesType.EXTERNAL_FORECASTING);
        timeSeriesTypeJComboBox.addItem(TimeSeriesType.SIMULATED_FORECASTING);
        timeSeriesTypeJComboBox.addItem(TimeSeriesType.SIMULATED_HISTORICAL);
        timeSeriesTypeJComboBox.addActionListener(this::timeSeriesTypeComboBoxListener);
        timeSeriesTypeJComboBox.setSelectedItem(null);
    }

    /**
     * Only the source list gets a selection listener, because only a source change invalidates the
     * filter lists. Every list starts with an empty model until the worker fills it.
     */
    private void createScrollPanes() {
        sourceIdJList.addListSelectionListener(this::sourceListSelectionListener);
        sourceIdJList.clearSelection();
        sourceIdJList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        sourceIdScrollPane = createScrollableList(new DefaultListModel<>(), sourceIdJList);
        parameterIdScrollPane = createScrollableList(new DefaultListModel<>(), parameterIdJList);
        moduleInstanceScrollPane = createScrollableList(new DefaultListModel<>(), moduleInstanceJList);
        timeStepScrollPane = createScrollableList(new DefaultListModel<>(), timeStepJList);
    }

    /**
     * Places the component 5 px below the label at the label's left edge and fixes its width at
     * 250 px by pinning its east edge to its own west edge.
     */
    private void putComponentUnderLabel(SpringLayout layout, JComponent component, JLabel label) {
        layout.putConstraint(WEST, component, 0, WEST, label);
        layout.putConstraint(EAST, component, 250, WEST, component);
        layout.putConstraint(NORTH, component, 5, SOUTH, label);
        componentsPanel.add(component);
    }

    /**
     * Pinning the south edge 10 px above the panel bottom makes the scroll pane stretch vertically
     * when the panel is resized.
     */
    private void placeScrollPaneBetweenLabelAndPanelBottom(SpringLayout layout, JScrollPane scrollPane1, JLabel label) {
        putComponentUnderLabel(layout, scrollPane1, label);
        layout.putConstraint(SOUTH, scrollPane1, -10, SOUTH, componentsPanel);
    }

    /**
     * The WEST and SOUTH used here are the static SpringLayout imports. Their string values match
     * BorderLayout's "West" and "South", so the toolbar lands on the left and the summary panel at
     * the bottom.
     */
    private void addPanels(JToolBarPlus toolbar, JPanel summarySearchResultPanel) {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(toolbar, WEST);
        panel.add(componentsPanel, CENTER);
        this.add(panel, CENTER);
        this.add(summarySearchResultPanel, SOUTH);
    }

    /**
     * Holds the text field that the timer fills with the time series and parameter counts of the
     * last summary.
     */
    private JPanel crateSummaryPanel() {
        JPanel global = new JPanel();
        global.setPreferredSize(new Dimension(180, 50));
        summaryTextField = new JTextField("");
        summaryTextField.setPreferredSize(new Dimension(180, 50));
        global.setPreferredSize(new Dimension(180, 50));
        global.setLayout(new BorderLayout());
        global.add(summaryTextField, CENTER);
        return global;
    }

    @NotNull
    private JToolBarPlus createToolbar() {
        JToolBarPlus toolbar = new JToolBarPlus();
        toolbar.setIconResource(ArchiveModulePanel.class, "icons");
        toolbar.add("search.png", Messages.get("ToolTip.searchDataSets"), null, this::summarySearchButtonActionListener);
        toolbar.add("download_and_run.png", Messages.get("ToolTip.downloadAndImport"), null, this::downloadAndImportButtonActionListener);
        return toolbar;
    }

    @NotNull
    private static <E> DefaultListModel<E> getListModel(List<E> data) {
        DefaultListModel<E> listModel = new DefaultListModel<>();
        for (int i = 0; i < data.size(); i++) {
            listModel.add(i, data.get(i));
        }
        return listModel;
    }

    @NotNull
    private DefaultListModel<SourceListItem> getsourceIdListModel(Set<String> sourceIds) {
        DefaultListModel<SourceListItem> listModel = new DefaultListModel<>();
        listModel.add(0, new SourceListItem(Messages.get("Global.All"), null));
        int i = 1;
        for (String sourceId : sourceIds) {
            listModel.add(i, new SourceListItem(sourceId, sourceMap.get(sourceId)));
            i++;
        }
        return listModel;
    }

    @NotNull
    private static <E> JScrollPane createScrollableList(DefaultListModel<E> listModel, JList<E> jList) {
        jList.setModel(listModel);
        jList.setVisibleRowCount(5);
        jList.addMouseMotionListener(new MouseMotionListener() {
            public void mouseDragged(MouseEvent e) {
            }

            public void mouseMoved(MouseEvent e) {
                ListModel model = jList.getModel();
                int index = jList.locationToIndex(e.getPoint());
                if (index > -1) {
                    jList.setToolTipText(model.getElementAt(index).toString());
                }
            }
        });
        return new JScrollPane(jList);
    }

    /**
     * Area changes queue a filter reload only when a source, a type and an area are all set.
     */
    private void areaComboBoxActionListener(ActionEvent e) {
        if (allQueryParametersAreSelected()) filterListDataDirty.set(true);
    }

    /**
     * Fires for either spinner editor and queues a filter reload under the same three-selection
     * condition.
     */
    private void timeSpinnerChangeListener(ChangeEvent changeEvent) {
        if (allQueryParametersAreSelected()) filterListDataDirty.set(true);
    }

    public void sourceListSelectionListener(ListSelectionEvent listSelectionEvent) {
        // Filter options are requeried only for selection events that report the value as no
        // longer adjusting, and only once source, type and area are all set.
        if (allQueryParametersAreSelected() && !listSelectionEvent.getValueIsAdjusting()) filterListDataDirty.set(true);
    }

    /**
     * Validates on the Swing thread and only raises the summary flag. The worker runs the query on
     * a later poll, within about 100 ms if the panel is visible.
     */
    private void summarySearchButtonActionListener(ActionEvent e) {
        infoLabel.setText("");
        if (!allQueryParametersAreSelected()) {
            infoLabel.setText(Messages.get("Warning.NotAllQueryParamsSelected"));
            log.info(Messages.get("Warning.NotAllQueryParamsSelected"));
            return;
        }
        summaryDataDirty.set(true);
    }

    /**
     * Same validation as the search button, but it raises the one-shot import flag that the worker
     * consumes.
     */
    private void downloadAndImportButtonActionListener(ActionEvent e) {
        infoLabel.setText("");
        if (!allQueryParametersAreSelected()) {
            infoLabel.setText(Messages.get("Warning.NotAllQueryParamsSelected"));
            log.info(Messages.get("Warning.NotAllQueryParamsSelected"));
            return;
        }
        importData.set(true);

    }

    /**
     * The start label switches between the plain time series text for external historical data and
     * the creation time text for the other three types. A source reload is queued, and the three
     * filter lists are emptied at once because their contents belonged to the previous type. The
     * source list keeps its old entries until the reload arrives.
     */
    private void timeSeriesTypeComboBoxListener(ActionEvent e) {
        if (timeSeriesTypeJComboBox.getSelectedItem() == null) return;
        TimeSeriesType timeSeriesType = (TimeSeriesType) timeSeriesTypeJComboBox.getSelectedItem();
        if (EXTERNAL_HISTORICAL == timeSeriesType) {
            startTimeLabel.setText(Messages.get("DataSet.TimeSeries"));
        } else if (EXTERNAL_FORECASTING == timeSeriesType ||
                SIMULATED_FORECASTING == timeSeriesType ||
                SIMULATED_HISTORICAL == timeSeriesType) {
            startTimeLabel.setText(Messages.get("DataSet.CreationTime"));
        }
        sourceListDataDirty.set(true);
        clearFilterOptions();
    }

    /**
     * Installs new empty models instead of clearing the existing ones, which also drops any
     * selection in those lists.
     */
    private void clearFilterOptions() {
        parameterIdJList.setModel(new DefaultListModel<>());
        timeStepJList.setModel(new DefaultListModel<>());
        moduleInstanceJList.setModel(new DefaultListModel<>());
    }

    /**
     * The minimum for any query is a selected source entry (the "All" entry counts), a type and an
     * area. Time step, parameter and module instance selections are optional.
     */
    private boolean allQueryParametersAreSelected() {
        return sourceIdJList.getSelectedIndex() != -1 && timeSeriesTypeJComboBox.getSelectedItem() != null && areaComboBox.getSelectedItem() != null;
    }

    /**
     * Runs on the worker thread. The type is read straight from the combo box, the field is
     * replaced with the reader's result, and only then is the gui flag raised.
     */
    private void loadSourceList() {
        infoLabel.setText(Messages.get("Warning.QuerySent"));
        sourceIds = archiveDataBaseTimeSeriesReader.getSourceIds((TimeSeriesType) timeSeriesTypeJComboBox.getSelectedItem());
        sourceListGuiDirty.set(true);
        infoLabel.setText("");
    }


    /**
     * Runs on the worker thread and reads the current selections directly. The local sourceIds
     * hides the field of the same name. Choosing "All" alongside any other sources still clears
     * the set, so the query is not restricted by source. If the reader throws, the error is logged
     * and the info label keeps its "query sent" text.
     */
    private void loadFilterOptions() {
        try {
            infoLabel.setText(Messages.get("Warning.QuerySent"));
            Area areaId = (Area) areaComboBox.getSelectedItem();
            Set<String> sourceIds = sourceIdJList.getSelectedValuesList().stream().map(s -> s.sourceId).collect(toSet());
            if (sourceIds.contains(Messages.get("Global.All"))) sourceIds.clear();
            if (areaId == null) {
                infoLabel.setText("Selected area is null");
                return;
            }
            archiveDatabaseFilterOptions = archiveDataBaseTimeSeriesReader.getFilterOptions(
                    areaId.getAreaId(),
                    (TimeSeriesType) timeSeriesTypeJComboBox.getSelectedItem(),
                    sourceIds);
            filterListGuiDirty.set(true);
            infoLabel.setText("");
        } catch (Exception e) {
            log.error(e);
        }
    }


    /**
     * Runs on the worker thread. Exceptions are not caught here, so they reach the loop's handler
     * and the info label keeps its "query sent" text.
     */
    private void loadSummary() {
        infoLabel.setText(Messages.get("Warning.QuerySent"));
        ArchiveDatabaseResultSearchParameters archiveDatabaseResultSearchParameters = getArchiveDatabaseResultSearchParameters();
        databaseSummary = archiveDataBaseTimeSeriesReader.getSummary(archiveDatabaseResultSearchParameters);
        summaryGuiDirty.set(true);
        infoLabel.setText("");
    }

    /**
     * Reads the result lazily. Each item pairs time series arrays with the activity descriptor
     * they were written under, and a data store view is created for each item with that
     * descriptor. A failure on one item is logged and skipped without being counted. For example,
     * three items where the second throws report two imported sets and the parameters of the first
     * and third only.
     */
    private void importData() {
        infoLabel.setText(Messages.get("Warning.QuerySent"));
        ArchiveDatabaseResultSearchParameters archiveDatabaseResultSearchParameters = getArchiveDatabaseResultSearchParameters();
        final ArchiveDatabaseReadResult read = archiveDataBaseTimeSeriesReader.read(archiveDatabaseResultSearchParameters);
        int importedTimeSeriesSet = 0;
        Set<String> importedParameters = new HashSet<>();
        while (read.hasNext()) {
            try {
                Box<TimeSeriesArrays, SystemActivityDescriptor> next = read.next();
                TimeSeriesArrays timeSeriesArrays = next.getObject0();
                TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(next.getObject1(), environment.getRegionConfig(), environment.getSystemTime());
                // Dummy module runs are allowed on the view before the arrays are written.
                timeSeriesView.setAllowDummyModuleRuns(true);
                timeSeriesView.write(timeSeriesArrays);
                // Holds the parameters of this item only, for the per-item log line.
                // importedParameters builds the union across all items for the final status text.
                Set<String> parameters = new HashSet<>();
                for (int i = 0; i < timeSeriesArrays.size(); i++) {
                    parameters.add(timeSeriesArrays.get(i).getHeader().getParameterId());
                    importedParameters.add(timeSeriesArrays.get(i).getHeader().getParameterId());
                }
                log.info("Importing {} time series with the following parameters: {}", timeSeriesArrays.size(), parameters);
                importedTimeSeriesSet++;
            } catch (Exception e) {
                log.error(e);
            }
        }
        infoLabel.setText(String.format("Imported %s time series sets with the following parameters: %s", importedTimeSeriesSet, importedParameters));
    }

    @NotNull
    private ArchiveDatabaseResultSearchParameters getArchiveDatabaseResultSearchParameters() {
        String areaId = ((Area) areaComboBox.getSelectedItem()).getAreaId();
        TimeSeriesType timeSeriesType = (TimeSeriesType) timeSeriesTypeJComboBox.getSelectedItem();
        // The period runs from the start chooser's date to the end chooser's date.
        Period period = new Period(startTimeChooser.getDate(), endTimeChooser.getDate());
        Set<String> sourceIds = sourceIdJList.getSelectedValuesList().stream().map(s -> s.sourceId).collect(toSet());
        if (sourceIds.contains(Messages.get("Global.All"))) sourceIds.clear();
        List<TimeStepListItem> timeSteps1 = timeStepJList.getSelectedValuesList();
        if (timeSteps1.contains(TimeStepListItem.ALL)) timeSteps1.clear();
        Set<TimeStep> timeSteps = timeSteps1.stream().map(TimeStepListItem::getTimeStep).collect(toSet());
        List<ParameterListItem> parameterListItems = parameterIdJList.getSelectedValuesList();
        if (parameterListItems.contains(ParameterListItem.ALL))
            parameterListItems.clear();
        Set<String> parameters = parameterListItems.stream().map(pli -> pli.parameter.getId()).collect(toSet());
        List<ModuleInstanceDescriptorListItem> moduleInstanceDescriptorListItems = moduleInstanceJList.getSelectedValuesList();
        if (moduleInstanceDescriptorListItems.contains(ModuleInstanceDescriptorListItem.ALL))
            moduleInstanceDescriptorListItems.clear();
        Set<String> moduleInstanceIds = moduleInstanceDescriptorListItems.stream().map(pli -> pli.moduleInstanceDescriptor.getId()).collect(toSet());

        return new ArchiveDatabaseResultSearchParameters(
                areaId,
                timeSeriesType,
                period,
                sourceIds,
                timeSteps,
                parameters,
                moduleInstanceIds);
    }

    /**
     * Runs on the Swing thread from the timer. The three list models are rebuilt from the latest
     * filter options, which also clears any earlier selection in those lists.
     */
    private void populateLists() {
        DefaultListModel<ModuleInstanceDescriptorListItem> populateModuleInstanceIdList = getListModel(getModuleInstanceDescriptorListItems(archiveDatabaseFilterOptions));
        moduleInstanceJList.setModel(populateModuleInstanceIdList);
        List<TimeStepListItem> timeStepListItems = getTimeStepListItems(archiveDatabaseFilterOptions);
        moduleInstanceJList.setModel(populateModuleInstanceIdList);
        DefaultListModel<TimeStepListItem> populateTimeStepList = getListModel(timeStepListItems);
        timeStepJList.setModel(populateTimeStepList);
        DefaultListModel<ParameterListItem> populateParameterIdList = getListModel(getParameterListItems(archiveDatabaseFilterOptions));
        parameterIdJList.setModel(populateParameterIdList);
    }

    @NotNull
    private List<ParameterListItem> getParameterListItems(ArchiveDatabaseFilterOptions options) {
        RegionParameters parameters = environment.getRegionConfig().getParameters();
        List<ParameterListItem> parameterListItems = options.getParameterIds().stream().
                map(parameters::get).
                filter(Objects::nonNull).
                map(ParameterListItem::new).collect(Collectors.toList());
        if (!parameterListItems.isEmpty()) parameterListItems.add(0, ParameterListItem.ALL);
        return parameterListItems;
    }

    @NotNull
    private static List<TimeStepListItem> getTimeStepListItems(ArchiveDatabaseFilterOptions options) {
        List<TimeStepListItem> timeStepListItems = options.getTimeSteps().stream().
                map(TimeStepListItem::new).
                collect(Collectors.toList());
        if (!timeStepListItems.isEmpty()) timeStepListItems.add(0, TimeStepListItem.ALL);
        return timeStepListItems;
    }

    @NotNull
    private List<ModuleInstanceDescriptorListItem> getModuleInstanceDescriptorListItems(ArchiveDatabaseFilterOptions options) {
        RegionModuleInstanceDescriptors moduleInstanceDescriptors = environment.getRegionConfig().getModuleInstanceDescriptors();
        List<ModuleInstanceDescriptorListItem> moduleInstanceDescriptorListItems = options.getModuleInstanceIds().stream().
                map(moduleInstanceDescriptors::get).
                filter(Objects::nonNull).
                map(ModuleInstanceDescriptorListItem::new).
                collect(Collectors.toList());
        if (!moduleInstanceDescriptorListItems.isEmpty())
            moduleInstanceDescriptorListItems.add(0, ModuleInstanceDescriptorListItem.ALL);
        return moduleInstanceDescriptorListItems;
    }


    /**
     * Clears alive first, so the worker exits after its current sleep or step, and stops the
     * timer. The worker is then interrupted and joined for at most one second. If it is still
     * running after that, the failure is only logged.
     */
    @Override
    public void dispose() {
        alive = false;
        updateUiTimer.stop();
        ThreadUtils.interrupt(updateDataThread);
        ThreadUtils.join(updateDataThread, Timeout.start(1000));
        if (updateDataThread.isAlive())
            log.error("Stopping archive database panel update thread failed due time out, possible deadlock");
    }

    /**
     * List entry for a time step. The null-payload ALL instance stands for "no restriction" and
     * displays as the localized "All".
     */
    private static final class TimeStepListItem {
        private final TimeStep timeStep;
        private static final TimeStepListItem ALL = new TimeStepListItem(null);

        private TimeStepListItem(TimeStep timeStep) {
            this.timeStep = timeStep;
        }

        public TimeStep getTimeStep() {
            return timeStep;
        }

        @Override
        public String toString() {
            if (timeStep == null) return Messages.get("Global.All");
            return timeStep.toString();
        }

        /**
         * Two entries with null payloads are equal, which is what lets contains(ALL) find the
         * "All" row. hashCode agrees with this because Objects.hash treats null consistently.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            TimeStepListItem that = (TimeStepListItem) o;
            if (timeStep == null && that.timeStep == null) return true;
            if (timeStep == null || that.timeStep == null) return false;
            return Objects.equals(timeStep, that.timeStep);
        }

        @Override
        public int hashCode() {
            return Objects.hash(timeStep);
        }
    }

    /**
     * List entry for a module instance descriptor. Its ALL sentinel, equality and display follow
     * the same null-payload rules as the time step entry.
     */
    private static final class ModuleInstanceDescriptorListItem {
        private final ModuleInstanceDescriptor moduleInstanceDescriptor;
        private static final ModuleInstanceDescriptorListItem ALL = new ModuleInstanceDescriptorListItem(null);

        private ModuleInstanceDescriptorListItem(ModuleInstanceDescriptor moduleInstanceDescriptor) {
            this.moduleInstanceDescriptor = moduleInstanceDescriptor;
        }

        @Override
        public String toString() {
            if (moduleInstanceDescriptor == null) return Messages.get("Global.All");
            return moduleInstanceDescriptor.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ModuleInstanceDescriptorListItem that = (ModuleInstanceDescriptorListItem) o;
            if (this.moduleInstanceDescriptor == null && that.moduleInstanceDescriptor == null) return true;
            if (this.moduleInstanceDescriptor == null || that.moduleInstanceDescriptor == null) return false;
            return moduleInstanceDescriptor.equals(that.moduleInstanceDescriptor);
        }

        @Override
        public int hashCode() {
            return Objects.hash(moduleInstanceDescriptor);
        }
    }

    /**
     * List entry for a region parameter. Its ALL sentinel, equality and display follow the same
     * null-payload rules as the time step entry.
     */
    private static final class ParameterListItem {
        private final Parameter parameter;
        private static final ParameterListItem ALL = new ParameterListItem(null);

        private ParameterListItem(Parameter parameter) {
            this.parameter = parameter;
        }

        @Override
        public String toString() {
            if (parameter == null) return Messages.get("Global.All");
            return parameter.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ParameterListItem that = (ParameterListItem) o;
            if (parameter == null && that.parameter == null) return true;
            if (parameter == null || that.parameter == null) return false;
            return parameter.equals(that.parameter);
        }

        @Override
        public int hashCode() {
            return Objects.hash(parameter);
        }
    }

    /**
     * Source list entry. It has no equals override, so entries compare by identity, and the query
     * builders use the sourceId field rather than the entry itself.
     */
    private static final class SourceListItem {
        private final String sourceId;
        private final Source source;

        private SourceListItem(String sourceId, Source source) {
            Arguments.require.notNullAndNotEmpty(sourceId);
            this.sourceId = sourceId;
            this.source = source;
        }

        @Override
        public String toString() {
            // Displays the configured source name when the source is known and has one, and the
            // raw id otherwise. The "All" entry has a null source, so it displays its localized
            // text.
            if (source == null || source.getSourceName() == null) return sourceId;
            return source.getSourceName();
        }
    }

}
