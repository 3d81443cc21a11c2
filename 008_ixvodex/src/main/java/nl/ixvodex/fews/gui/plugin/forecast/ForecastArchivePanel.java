/*
 * Shows two lists of forecast runs in a vertical split pane: the top list holds runs found in an
 * archive for a time period, and the bottom list holds task runs handed in by the caller. A
 * background thread polls three atomic flags every 100 ms. A reload request fetches simulated
 * metadata from the archive server and then forces a filter pass. The filter pass writes the
 * filtered runs and marks the GUI dirty. A Swing timer, also running every 100 ms, picks up the
 * dirty flag on the event thread and redraws the top title and list. The constructor starts both
 * the thread and the timer, so dispose must be called to stop them.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.archive.config.ArchiveConfig;
import nl.ixvodex.archive.harvest.util.OpenArchiveMetaDataWrapper;
import nl.ixvodex.archive.util.metadata.MetaDataRecord;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.colors.TimeThresholds;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.VerticalFlowLayout;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ForecastArchivePanel extends JPanel {
    private static final Logger log = LogManager.getLogger();
    /**
     * Message bundle looked up by the package name of ForecastDialog; it supplies the title,
     * loading and no-results texts for the top list.
     */
    private Messages MESSSAGES = Messages.initLanguage(ForecastDialog.class.getPackage().getName(), "messages");

    /**
     * Loop condition of the data thread; it is set true just before the thread starts and false in
     * dispose.
     */
    private boolean alive;

    /**
     * Shows the runs passed to bottomListSetItems.
     */
    ForecastListBox bottomListBox;
    /**
     * Shows either the filtered archive runs or one message entry built by setMessageInTopListBox.
     */
    ForecastArchiveListBox topListBox;
    private ForecastDialogEnvironment environment;

    /**
     * Search window for the archive query and the range shown in the top title; the constructor
     * sets a default and loadDataFromArchive replaces it.
     */
    private Period period;

    private DateFormat dateFormat = DateFormat.getDateInstance();

    JButton bottomButton1 = new JButton();
    JButton bottomButton2 = new JButton();
    JButton bottomButton3 = new JButton();
    JButton bottomAddFilterButton = new JButton();
    JButton bottomRemoveFilterButton = new JButton();

    JButton topButton1 = new JButton();
    JButton topButton2 = new JButton();
    JButton topAddFilterButton = new JButton();
    JButton topAddBranchFilterButton ;
    JButton topRemoveFilterButton = new JButton();

    private final JLabel topLabel = new JLabel(ForecastDialog.getLanguage().getString("ForecastPanel.0"));
    private final JLabel bottomLabel = new JLabel(ForecastDialog.getLanguage().getString("ForecastPanel.1"));

    /**
     * These three flags hand work between caller threads, the data thread and the UI timer. Each
     * consumer clears its flag with getAndSet(false), so several requests made between two polls
     * collapse into one pass.
     */
    private final AtomicBoolean guiDirty = new AtomicBoolean();
    private final AtomicBoolean reloadDataFromArchive = new AtomicBoolean();
    private final AtomicBoolean applyFiltersToArchiveData = new AtomicBoolean();

    /**
     * Replaced by a new list on each successful reload; it is only read and written on the data
     * thread.
     */
    private ArrayList<ForecastArchiveTaskRun> loadedForecastArchiveTaskRuns = new ArrayList<>();

    private ArchiveConfig archiveConfig;

    /**
     * Loaded forecast runs, filtered by the filters on the grid and with the current filter
     */
    private volatile ForecastArchiveTaskRun[] filteredForecastArchiveTaskRuns = null;


    /**
     * Only raises the flag; the data thread reruns the filters within about 100 ms and leaves the
     * loaded data as it is.
     */
    public void applyFilters() {
        applyFiltersToArchiveData.set(true);
    }

    /**
     * The loading message appears at once, but the search itself runs later on the data thread,
     * and that pass also reapplies the filters.
     */
    public void loadDataFromArchive(Period period){
        this.period = period;
        setMessageInTopListBox(MESSSAGES.getString("ForecastArchivePanel.LoadingDataMessage"));
        reloadDataFromArchive.set(true);
    }

    public void setArchiveConfig(ArchiveConfig archiveConfig){
        this.archiveConfig = archiveConfig;
    }

    /**
     * Builds the archive server from the URLs in the system config and refreshes archiveConfig
     * from it. If no config comes back it returns early, and the previously loaded runs stay as
     * they were.
     */
    private void updateForecastArchivePanel(){
        Archive archive = environment.getFewsEnvironment().getDataStore().getConfig().getSystemConfig().getArchives().getArchive();
        try {
            ArchiveServer archiveServer = ArchiveServer.getArchiveServer(archive.getElasticSearchURL(), archive.getBaseUrlServer());
            this.archiveConfig = archiveServer.getArchiveConfig();
            if (archiveConfig == null) return;

            // Queries simulated metadata whose times fall within the current period; the two null
            // arguments are passed through unchanged.
            List<MetaDataRecord> metaDataRecords= archiveServer.searchForMetaData(null, OpenArchiveMetaDataWrapper.MetaDataType.simulated, period.getStartTime(), period.getEndTime(), null);

            loadedForecastArchiveTaskRuns = new ArrayList<>();
            for (MetaDataRecord record : metaDataRecords) {
                // The search asked for the simulated type, so each record is used as a
                // SimulatedMetaDataRecord, and its ids, time zero, dispatch time and relative URLs
                // become one run.
                SimulatedMetaDataRecord simulatedMetaDataRecord = (SimulatedMetaDataRecord) record;
                ForecastArchiveTaskRun forecastTaskRun = new ForecastArchiveTaskRun(simulatedMetaDataRecord.getUserId(), simulatedMetaDataRecord.getTaskRunId(), simulatedMetaDataRecord.getAreaId(), simulatedMetaDataRecord.getSourceId(), simulatedMetaDataRecord.getWorkflowId(), simulatedMetaDataRecord.getTimeZero(), simulatedMetaDataRecord.getDispatchTime(), record.getRelativeUrls());
                loadedForecastArchiveTaskRuns.add(forecastTaskRun);
            }

        }catch (IOException e){
            // The failure is only logged. The reload flag is already cleared, so nothing retries
            // until the next loadDataFromArchive, and the caller still runs a filter pass over the
            // current list.
            log.error(e);
        }
    }

    // every 100ms, refresh the top list if the dirty flag is set
    private final Timer updateUiTimer = new Timer(100, e->{
        // Returning early leaves guiDirty set, so the pending refresh happens on the first tick
        // after the panel is shown again.
        if (!isShowing())
            return;

        if (guiDirty.getAndSet(false)){
            // The title is built from the period start and end in the current dateFormat, so it
            // follows setDateFormat on the next refresh.
            String topTitle = MESSSAGES.getString("ForecastDialog.16") + " " + dateFormat.format(period.getStartTime()) + " - " + dateFormat.format(period.getEndTime());
            topLabel.setText(topTitle);

            // An empty filter result is shown as a single no-results message rather than an empty
            // list.
            if (filteredForecastArchiveTaskRuns.length == 0)
                setMessageInTopListBox(MESSSAGES.getString("ForecastArchivePanel.NoResultsMessage"));
            else
                topListBox.setItems(filteredForecastArchiveTaskRuns, this.archiveConfig);
        }
    });


    /**
     * The updating of the upper panel is centralized in this archive data updating thread.
     */
    private final Thread updateDataThread = new Thread("_ForecastArchivePanel") {
        @Override
        public void run() {
            while (alive) {
                try {
                    // A reload always raises the filter flag, so fresh data is filtered in the
                    // same pass before the GUI is marked dirty.
                    if (reloadDataFromArchive.getAndSet(false)) {
                        updateForecastArchivePanel();
                        applyFiltersToArchiveData.set(true);
                    }

                    if (applyFiltersToArchiveData.getAndSet(false)) {
                        ForecastArchiveTaskRunList forecastArchiveTaskRunList = new ForecastArchiveTaskRunList(loadedForecastArchiveTaskRuns, 0);
                        // The result goes into a volatile field, which lets the timer on the event
                        // thread see the new array. The filters come from the run filter list of
                        // the forecast archive proxy.
                        filteredForecastArchiveTaskRuns = environment.getForecastManager().getForecastArchiveProxy().getRunFilterList().applyFiltersToRuns(forecastArchiveTaskRunList).toArray(new ForecastArchiveTaskRun[0]);
                        // The flag is raised only after the array is assigned, so the timer never
                        // reads the field while it is still null.
                        guiDirty.set(true);
                        // The environment receives the same filtered array on this background
                        // thread.
                        environment.setRuns(filteredForecastArchiveTaskRuns);
                    }

                    // Sets the polling interval; a request waits at most about 100 ms plus the
                    // duration of any work already running.
                    Thread.sleep(100);

                } catch (InterruptedException e) {
                    // An interrupt from dispose arrives after alive is cleared and ends the loop.
                    // Any other interrupt is logged and polling goes on.
                    if (alive)
                        log.error(e);
                    else
                        break;
                }
            }
        }
    };

    /**
     * The order matters: clearing alive first makes the interrupt end the loop instead of being
     * logged, and the interrupt wakes the thread from its sleep. The join then waits at most one
     * second, and the timer is stopped last.
     */
    public void dispose(){
        alive = false;
        updateDataThread.interrupt();
        ThreadUtils.join(updateDataThread, 1000);
        updateUiTimer.stop();
    }

    /**
     * Builds the layout, sets the default period, and then starts the data thread and the UI
     * timer.
     */
    ForecastArchivePanel(ForecastDialogEnvironment environment, TimeThresholds thresholds, Box<Set<String>,TimeThresholds>[] boxes) {
        this.environment = environment;
        TitledBorder titledBorder1 = new TitledBorder(ForecastDialog.getLanguage().getString("ForecastPanel.4"));
        JSplitPane jSplitPane = new JSplitPane();
        jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPane.setBorder(null);
        jSplitPane.setDividerSize(30);
        this.bottomListBox = new ForecastListBox(dateFormat, true, thresholds, boxes, true);
        // The top list gets the workflow descriptors of the region config and the task run
        // descriptors of the data store.
        this.topListBox = new ForecastArchiveListBox(dateFormat, environment.getFewsEnvironment().getRegionConfig().getWorkflowDescriptors(), environment.getFewsEnvironment().getDataStore().getRuns().getTaskRunDescriptors());
        BorderLayout borderLayout1 = new BorderLayout();
        this.setLayout(borderLayout1);
        BorderLayout borderLayout2 = new BorderLayout();
        final JPanel topJPanel = new JPanel();
        topJPanel.setLayout(borderLayout2);
        JPanel jPanel3 = new JPanel();
        jPanel3.setMinimumSize(new Dimension(180, 1));
        jPanel3.setPreferredSize(new Dimension(180, 1));
        jPanel3.setLayout(new VerticalFlowLayout());
        topJPanel.setMinimumSize(new Dimension(200, 1));
        topJPanel.setPreferredSize(new Dimension(200, 1));
        BorderLayout borderLayout3 = new BorderLayout();
        final JPanel bottomJPanel = new JPanel();
        bottomJPanel.setLayout(borderLayout3);
        JPanel jPanel4 = new JPanel();
        jPanel4.setMinimumSize(new Dimension(180, 1));
        jPanel4.setPreferredSize(new Dimension(180, 1));
        jPanel4.setLayout(new VerticalFlowLayout());
        bottomButton1.setText("jButton1");
        bottomButton1.setBounds(new Rectangle(7, 0, 100, 23));
        bottomButton1.addActionListener(ForecastArchivePanel.this::buttonActionPerformed);
        bottomButton2.setText("jButton2");
        bottomButton2.setBounds(new Rectangle(7, 40, 100, 23));
        bottomButton2.addActionListener(ForecastArchivePanel.this::buttonActionPerformed);
        bottomButton3.setText("jButton3");
        bottomButton3.setBounds(new Rectangle(7, 80, 100, 23));
        bottomButton3.addActionListener(ForecastArchivePanel.this::buttonActionPerformed);
        bottomAddFilterButton.setText("jButton");
        bottomAddFilterButton.setBounds(new Rectangle(7, 120, 100, 23));
        bottomAddFilterButton.addActionListener(ForecastArchivePanel.this::buttonActionPerformed);
        // The bottom branch filter button bypasses buttonActionPerformed and adds a branch filter
        // to the bottom list directly.
        JButton bottomAddBranchFilterButton = new JButton();
        bottomAddBranchFilterButton.setText(ForecastDialog.getLanguage().getString("Global.FilterByBranch"));
        bottomAddBranchFilterButton.setMnemonic(ForecastDialog.getLanguage().getMnemonic("Global.FilterByBranch"));
        bottomAddBranchFilterButton.setBounds(new Rectangle(7, 120, 100, 23));
        bottomAddBranchFilterButton.addActionListener(event-> addBranchFilter(bottomListBox,bottomRemoveFilterButton));
        bottomRemoveFilterButton.setText("jButton");
        bottomRemoveFilterButton.setBounds(new Rectangle(7, 160, 100, 23));
        bottomRemoveFilterButton.addActionListener(ForecastArchivePanel.this::buttonActionPerformed);
        topButton1.setText("jButton1");
        topButton1.setBounds(new Rectangle(7, 86, 100, 23));
        topButton1.addActionListener(ForecastArchivePanel.this::buttonActionPerformed);
        topButton2.setText("jButton2");
        topButton2.setBounds(new Rectangle(7, 86, 100, 23));
        topButton2.addActionListener(ForecastArchivePanel.this::buttonActionPerformed);
        topAddFilterButton.setText("jButton");
        topAddFilterButton.setBounds(new Rectangle(7, 126, 100, 23));
        topAddFilterButton.addActionListener(ForecastArchivePanel.this::buttonActionPerformed);
        topAddBranchFilterButton = new JButton();
        topAddBranchFilterButton.setText(ForecastDialog.getLanguage().getString("Global.FilterByBranch"));
        topAddBranchFilterButton.setMnemonic(ForecastDialog.getLanguage().getMnemonic("Global.FilterByBranch"));
        topAddBranchFilterButton.setBounds(new Rectangle(7, 126, 100, 23));
        topRemoveFilterButton.setText("jButton");
        topRemoveFilterButton.setBounds(new Rectangle(7, 166, 100, 23));
        topRemoveFilterButton.addActionListener(ForecastArchivePanel.this::buttonActionPerformed);
        JPanel jPanel7 = new JPanel();
        jPanel7.setBorder(titledBorder1);
        jPanel7.setBounds(new Rectangle(5, 0, 168, 81));
        jPanel7.setLayout(null);
        topLabel.setForeground(PredefinedColor.FORECAST_LIST_BOX_TITLE.getColor());
        bottomLabel.setForeground(PredefinedColor.FORECAST_LIST_BOX_TITLE.getColor());
        borderLayout1.setHgap(5);
        borderLayout1.setVgap(5);

        add(jSplitPane, BorderLayout.CENTER);
        topLabel.setMinimumSize(new Dimension(1, 25));
        topLabel.setPreferredSize(new Dimension(1, 25));
        bottomLabel.setMinimumSize(new Dimension(1, 25));
        bottomLabel.setPreferredSize(new Dimension(1, 25));
        topJPanel.add(topLabel, BorderLayout.NORTH);
        bottomJPanel.add(bottomLabel, BorderLayout.NORTH);
        topJPanel.add(topListBox, BorderLayout.CENTER);
        bottomJPanel.add(bottomListBox, BorderLayout.CENTER);
        jSplitPane.add(topJPanel, JSplitPane.TOP);
        topJPanel.add(jPanel3, BorderLayout.EAST);
        jPanel3.add(jPanel7, null);
        jPanel3.add(topButton1, null);
        jPanel3.add(topButton2, null);
        jPanel3.add(topAddFilterButton, null);
        jPanel3.add(topAddBranchFilterButton, null);
        jPanel3.add(topRemoveFilterButton, null);
        jSplitPane.add(bottomJPanel, JSplitPane.BOTTOM);
        bottomJPanel.add(jPanel4, BorderLayout.EAST);
        jPanel4.add(bottomButton1, null);
        jPanel4.add(bottomButton2, null);
        jPanel4.add(bottomButton3, null);
        jPanel4.add(bottomAddFilterButton, null);
        jPanel4.add(bottomAddBranchFilterButton, null);
        jPanel4.add(bottomRemoveFilterButton, null);
        jSplitPane.setDividerLocation(200);

        //initialize time period
        long start = System.currentTimeMillis() - (100*SimpleEquidistantTimeStep.DAY.getStepMillis());
        long end = System.currentTimeMillis();
        this.period = new Period(SimpleEquidistantTimeStep.DAY.previousTime(start),SimpleEquidistantTimeStep.DAY.nextTime(end));
        // alive must be true before start, or the thread's loop would exit at once.
        this.alive = true;
        // Priority 4 is just below Thread.NORM_PRIORITY, which is 5.
        this.updateDataThread.setPriority(4);
        this.updateDataThread.start();
        this.updateUiTimer.start();
    }

    public Period getPeriod(){
        return period;
    }

    /**
     * Passes the button's action command string to the environment, which decides what to do; the
     * commands come from setButtonActionCommands and setFilterButtonActionCommands.
     */
    private void buttonActionPerformed(ActionEvent e) {
        environment.buttonActionPerform(e.getActionCommand());
    }

    /**
     * A message is shown as one ForecastArchiveTaskRun built from the text, so the list needs no
     * separate message mode. Callers include loadDataFromArchive on the caller's thread and the UI
     * timer.
     */
    public void setMessageInTopListBox(String message) {
        ForecastArchiveTaskRun forecastArchiveTaskRun = new ForecastArchiveTaskRun(message);
        topListBox.setItems(new ForecastArchiveTaskRun[]{forecastArchiveTaskRun}, archiveConfig);
    }

    /**
     * Both lists switch formats at once, but the top title keeps its old text until the next dirty
     * refresh.
     */
    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
        this.bottomListBox.setDateFormat(dateFormat);
        this.topListBox.setDateFormat(dateFormat);
    }

    public void setButtonActionCommands(String bottomButton1ActionCommand, String bottomButton2ActionCommand, String bottomButton3ActionCommand, String topButton1ActionCommand) {
        this.bottomButton1.setActionCommand(bottomButton1ActionCommand);
        this.bottomButton2.setActionCommand(bottomButton2ActionCommand);
        this.bottomButton3.setActionCommand(bottomButton3ActionCommand);
        this.topButton1.setActionCommand(topButton1ActionCommand);
    }

    public void setFilterButtonActionCommands(String bottomAddFilterActionCommand, String bottomRemoveFilterActionCommand, String topAddFilterActionCommand, String topRemoveFilterActionCommand) {
        this.bottomAddFilterButton.setActionCommand(bottomAddFilterActionCommand);
        this.bottomRemoveFilterButton.setActionCommand(bottomRemoveFilterActionCommand);
        this.topAddFilterButton.setActionCommand(topAddFilterActionCommand);
        this.topRemoveFilterButton.setActionCommand(topRemoveFilterActionCommand);
    }

    /**
     * Buttons are only ever enabled here; a null or empty array leaves them in their current
     * state.
     */
    public void bottomListSetItems(ForecastTaskRun[] items) {
        this.bottomListBox.setItems(items);
        if (items != null && items.length > 0) {
            this.bottomButton2.setEnabled(true);
            this.bottomButton3.setEnabled(true);
            this.bottomAddFilterButton.setEnabled(true);
        }
    }


    public ForecastArchiveTaskRun[] topListGetSelectedItems() {
        return this.topListBox.getSelectedItems();
    }

    public void setBottomListTitle(String title) {
        this.bottomLabel.setText(title);
    }

    public void setTopListTitle(String title) {
        this.topLabel.setText(title);
    }

    /**
     * A null filter from BranchFilterUtils returns with nothing changed. Otherwise the filter is
     * added to the list, the matching remove button is enabled, and the forecast manager is
     * refreshed.
     */
    private void addBranchFilter(ForecastListBox listBox, JButton removeFilter) {
        ForecastTaskRunFilter filter = BranchFilterUtils.createBranchFilter(listBox.getSelectedItems(), environment.getFewsEnvironment(),listBox);
        if (filter == null)
            return;
        listBox.addFilter(filter);
        removeFilter.setEnabled(true);
        environment.refreshForecastManager();
    }
}
