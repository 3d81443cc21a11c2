/*
 * Lists forecast task runs in a single-selection list and shows the chosen forecast, plus a
 * location set name and an addition, in a bold label. Pressing Open hands the selected run's task
 * run descriptor to the threshold overview environment. initialize must be called after
 * construction: it loads the runs, selects one, pushes it to the environment, registers the data
 * store and synch listeners and starts a 300 ms timer. Those listeners only raise a volatile dirty
 * flag, and each timer tick reloads the list when the flag is set and no compacting is running.
 * dispose stops the timer and removes the listeners.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastListBox;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRun;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRuns;
import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.tables.ForecastsTable;
import nl.ixvodex.fews.system.synch.SynchEvent;
import nl.ixvodex.fews.system.synch.SynchListener;
import nl.ixvodex.fews.system.synch.SynchManager;

public class ForecastDescriptorPanel extends JPanel {
    private ForecastListBox table;
    private JLabel currentSelectionsLabel;
    private JButton openButton;

    // Set by the data store and synch listeners, read and cleared by the refresh timer.
    private volatile boolean guiDirty = false;

    /**
     * Stays null until initialize, which is why dispose checks it before stopping.
     */
    private Timer refreshTimer;
    private SynchManager synchManager = null;

    private FewsEnvironment fewsEnvironment;
    private ThresholdOverviewEnvironment dialogEnvironment;
    private DataStore dataStore;
    /**
     * Created only when the session type id is not 2, and loadTaskRuns reads it only in that same
     * case.
     */
    private ForecastsTable forecastsTable = null;
    private WorkflowDescriptors workflowDescriptors;
    private SimpleDateFormat dateFormat;

    /**
     * Replaced by a new instance on every load, so it always holds the runs from the latest
     * reload.
     */
    private ForecastTaskRuns forecastTaskRuns = null;

    /**
     * These three strings build the label text, and an empty string leaves its part out.
     */
    private String currentLocationSetName = "";
    private String currentLocationSetNameAddition = "";
    private String currentForecastName = "";
    /**
     * Keys are workflow ids. Set by initialize and reused on every timer-driven reload.
     */
    private HashMap forecastFilter;

    public ForecastDescriptorPanel(FewsEnvironment fewsEnvironment,
                                   ThresholdOverviewEnvironment dialogEnvironment) {
        if (fewsEnvironment == null)
            throw new IllegalArgumentException("Argument 'fewsEnvironment' is null.");
        if (dialogEnvironment == null)
            throw new IllegalArgumentException("Argument 'dialogEnvironment' is null.");

        this.fewsEnvironment = fewsEnvironment;
        this.dialogEnvironment = dialogEnvironment;
        this.dataStore = this.fewsEnvironment.getDataStore();
        this.synchManager = this.fewsEnvironment.getSynchManager();
        // The cast throws ClassCastException if the environment returns a DateFormat that is not a
        // SimpleDateFormat.
        this.dateFormat = (SimpleDateFormat) this.fewsEnvironment.getDateFormat();

        // Read once here and reused by every later reload.
        this.workflowDescriptors = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors();

        // Only builds the components, so the list stays empty until initialize loads it.
        init();
    }

    private void init() {
        setLayout(new BorderLayout(1, 10));
        setPreferredSize(new Dimension(120, 120));

        table = new ForecastListBox(dateFormat);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        currentSelectionsLabel = new JLabel();

        this.openButton = new JButton("Open");
        openButton.setPreferredSize(new Dimension(80, 23));
        openButton.setMnemonic('O');

        openButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openButtonActionPerformed();
            }
        });


        // Create bold font
        Font boldFont = currentSelectionsLabel.getFont().deriveFont(Font.BOLD);
        currentSelectionsLabel.setFont(boldFont);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setPreferredSize(new Dimension(120, 120));
        buttonPanel.add(openButton);

        // The button sits on the right, the list fills the centre and the selection label runs
        // along the bottom.
        add(buttonPanel, BorderLayout.EAST);
        add(table, BorderLayout.CENTER);
        add(currentSelectionsLabel, BorderLayout.SOUTH);
    }


    private ActionListener refreshTimerListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (!guiDirty)
                return;
            // While compacting, the flag stays set, so the reload happens on a later tick instead
            // of being lost.
            if (fewsEnvironment.isCompacting())
                return;
            // The flag is cleared before reloading, so a change reported during the reload raises
            // it again and causes one more reload.
            guiDirty = false;

            refreshTaskRuns();
        }
    };

    private ChangeListener dataStoreChangeListener = new ChangeListener() {
        public void changed() {
            // Sets only the flag, so several changes within one 300 ms tick lead to a single
            // reload.
            guiDirty = true;
        }
    };

    private SynchListener synchListener = new SynchListener() {
        public void synchStarted(SynchEvent synchEvent) {
        }

        public void synchProgressed(SynchEvent synchEvent) {
        }

        public void synchFailed(SynchEvent synchEvent) {
        }

        public void synchFinished(SynchEvent synchEvent) {
            // Only a finished synch triggers a reload; started, progressed and failed synchs are
            // ignored.
            guiDirty = true;
        }


    };

    public void dispose() {
        if (refreshTimer != null)
            refreshTimer.stop();

        dataStore.getRuns().getTaskRunDescriptors().removeChangeListener(dataStoreChangeListener);
        dataStore.getRuns().getModuleInstanceRunDescriptors().removeCurrentsChangeListener(dataStoreChangeListener);

        if (synchManager != null)
            synchManager.removeSynchListener(synchListener);
    }

    private void openButtonActionPerformed() {
        ForecastTaskRun[] taskRuns = table.getSelectedItems();

        // With no selection, the label and the dialog environment keep the previous forecast.
        if (taskRuns.length > 0) {
            String[] taskDescriptions = table.getItemRowText(taskRuns[0]);
            setSelectedForecastName(taskDescriptions);
            dialogEnvironment.setTaskRunDescriptor(taskRuns[0].getTaskRunDescriptor());
        }
    }

    public void initialize(HashMap forecastFilter) {
        if (forecastFilter == null)
            throw new IllegalArgumentException("Argument 'forecastFilter' is null.");

        this.forecastFilter = forecastFilter;


        int sessionType = fewsEnvironment.getSessionManager().getSession().getSessionTypeId();

        // For session type id 2 no forecasts table is opened, and loads then skip the downloaded
        // marking.
        if (sessionType != 2) {
            try {
                this.forecastsTable = new ForecastsTable(this.dataStore.getDataSource());
            } catch (SQLException e) {
                // A failing database connection surfaces as an unchecked exception from
                // initialize.
                throw new RuntimeException(e);
            }
        }
        loadTaskRuns(this.forecastFilter);
        // The selection is made before the Open handler is called, so the environment gets that
        // run; if the list is empty nothing is pushed.
        table.selectFirstCurrent();

        // Update the dialog environment with the first from the list
        openButtonActionPerformed();

        refreshTimer = new Timer(300, refreshTimerListener);

        // Changes reported between registration and timer start only set the flag, which is then
        // picked up on the first tick.
        dataStore.getRuns().getTaskRunDescriptors().addChangeListener(dataStoreChangeListener);
        dataStore.getRuns().getModuleInstanceRunDescriptors().addCurrentsChangeListener(dataStoreChangeListener);

        if (synchManager != null)
            synchManager.addSynchListener(synchListener);

        refreshTimer.start();


    }


    private void setSelectedForecastName(String[] forecastDescriptions) {
        this.currentForecastName = "";
        // Each part is followed by two spaces, so {"A", "B"} becomes "A  B  " with a trailing gap.
        for (int i = 0; i < forecastDescriptions.length; i++) {
            this.currentForecastName += forecastDescriptions[i] + "  ";
        }

        updateCurrentSelectionsLabel();
    }

    public void setSelectedObjectName(String name) {
        this.currentLocationSetName = name;
        updateCurrentSelectionsLabel();
    }

    public void setAdditionToSelectedLocationSetName(String addition) {
        this.currentLocationSetNameAddition = addition;
        updateCurrentSelectionsLabel();
    }

    /**
     * Joins the forecast name, nine spaces, the location set name, one space and the addition;
     * null or empty parts are skipped, e.g. "F  " plus "Set" and "x" gives "F           Set x".
     */
    private void updateCurrentSelectionsLabel() {
        String text = this.currentForecastName;
        if (this.currentLocationSetName != null && this.currentLocationSetName.length() > 0)
            text += "         " + this.currentLocationSetName;

        if (this.currentLocationSetNameAddition != null && this.currentLocationSetNameAddition.length() > 0)
            text += " " + this.currentLocationSetNameAddition;

        this.currentSelectionsLabel.setText(text);
    }


    private void refreshTaskRuns() {
        loadTaskRuns(this.forecastFilter);
    }

    private void loadTaskRuns(HashMap forecastFilter) {
        this.forecastTaskRuns = new ForecastTaskRuns(dataStore, workflowDescriptors, dateFormat);

        ForecastTaskRun[] forecastTaskRuns = this.forecastTaskRuns.toArray();

        ForecastTaskRun[] taskRunsLocal;

        // Mark the downloaded ones, except for session type 2
        if (fewsEnvironment.getSessionManager().getSession().
                getSessionTypeId() == 2) {
            // Session type id 2 shows every run and leaves the downloaded flags untouched.
            taskRunsLocal = this.forecastTaskRuns.toArray();
        } else {

            // The assert runs only with assertions enabled; initialize creates the table for these
            // sessions.
            assert (forecastsTable != null);
            String[] dowloadedTaskRunIds;
            try {

                dowloadedTaskRunIds = forecastsTable.getAllForecasts();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
            // A set of downloaded ids, matched against each run's system activity descriptor id.
            Set set = new HashSet(Arrays.asList(dowloadedTaskRunIds));

            // Flag the task runs that have been downloaded.
            for (int i = 0; i < forecastTaskRuns.length; i++) {
                ForecastTaskRun forecastTaskRun = forecastTaskRuns[i];
                String id = forecastTaskRun.getTaskRunDescriptor().getSystemActivityDescriptor().getId();
                forecastTaskRun.setDownloaded(set.contains(id));
            }
            // Taken after the loop, so getDownloadedAndLocallyRunnedTaskRuns sees the flags just
            // set.
            taskRunsLocal = this.forecastTaskRuns.getDownloadedAndLocallyRunnedTaskRuns();
        }

        // An empty filter shows the unfiltered runs.
        if (forecastFilter.size() > 0) {
            ForecastTaskRun[] filteredTaskRunsLocal = applyForecastFilter(forecastFilter, taskRunsLocal);
            table.setItems(filteredTaskRunsLocal);
        } else {
            table.setItems(taskRunsLocal);
        }
    }

    /**
     * Keeps runs in their original order when their workflow id maps to a non-null value; a key
     * mapped to null drops the run, and empty input gives an empty array.
     */
    public ForecastTaskRun[] applyForecastFilter(HashMap forecastFilter, ForecastTaskRun[] taskRun) {

        ArrayList res = new ArrayList(0);
        for (int i = 0; i < taskRun.length; i++) {
            ForecastTaskRun item = taskRun[i];
            String workflowId = item.getTaskRunDescriptor().getTaskDescriptor().getWorkFlowId();
            if (forecastFilter.get(workflowId) != null)
                res.add(item);
        }
        return (ForecastTaskRun[]) res.toArray(new ForecastTaskRun[res.size()]);
    }
}
