/*
 * Swing panel that lists the forecast task runs available locally, newest dispatch first,
 * optionally limited to certain workflow ids. The Open button passes the selected run's descriptor
 * to the threshold overview environment and writes its name into a bold status label, which also
 * shows a location set name and an addition to it. Data store listeners set a dirty flag on
 * changes to task runs or current module runs, and a 300 ms timer reloads the list only when that
 * flag is set. initialize must run before the timer and listeners exist; dispose stops the timer
 * and removes the listeners.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Arrays;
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
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;

public class ForecastDescriptorPanel extends JPanel {

    private  ForecastListBox table;
    private JLabel currentSelectionsLabel;

    /**
     * Volatile because the data store listeners may set it from another thread, while the timer's
     * Swing thread reads and clears it.
     */
    private volatile boolean guiDirty = false;
    private Timer refreshTimer = null;
    private final FewsEnvironment fewsEnvironment;
    private final ThresholdOverviewEnvironment dialogEnvironment;
    private final DataStore dataStore;
    private final WorkflowDescriptors workflowDescriptors;
    private final SimpleDateFormat dateFormat;
    private String currentLocationSetName = "";
    private String currentLocationSetNameAddition = "";
    private String currentForecastName = "";
    /**
     * Stays null until initialize, so refreshTaskRuns and loadTaskRuns depend on initialize having
     * run first.
     */
    private Set<String> forecastFilter = null;

    public ForecastDescriptorPanel(FewsEnvironment fewsEnvironment, ThresholdOverviewEnvironment dialogEnvironment) {
        super();
        if (fewsEnvironment == null) throw new IllegalArgumentException("Argument 'fewsEnvironment' is null.");
        if (dialogEnvironment == null) throw new IllegalArgumentException("Argument 'dialogEnvironment' is null.");

        this.fewsEnvironment = fewsEnvironment;
        this.dialogEnvironment  = dialogEnvironment;
        this.dataStore = this.fewsEnvironment.getDataStore();
        this.dateFormat = this.fewsEnvironment.getDateFormat();
        this.workflowDescriptors = this.fewsEnvironment.getRegionConfig().getWorkflowDescriptors();
        init();
    }

    private void init() {
        setLayout(new BorderLayout(1, 10));
        setPreferredSize(new Dimension(120, 120));
        table = new ForecastListBox(dateFormat);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        currentSelectionsLabel = new JLabel();
        JButton openButton = new JButton("Open");
        openButton.setPreferredSize(new Dimension(80, 23));
        openButton.setMnemonic('O');
        openButton.addActionListener(event -> openButtonActionPerformed());

        Font labelFont = currentSelectionsLabel.getFont();
        Font newLabelFont =labelFont.deriveFont(Font.BOLD);
        currentSelectionsLabel.setFont(newLabelFont);

        JPanel OpenButtonPanel = new JPanel();
        OpenButtonPanel.setPreferredSize(new Dimension(120, 120));
        OpenButtonPanel.add(openButton);

        add(OpenButtonPanel, BorderLayout.EAST);
        add(table, BorderLayout.CENTER);
        add(currentSelectionsLabel, BorderLayout.SOUTH);
    }

    /**
     * Any early return leaves guiDirty set, so a change that arrives while the panel is hidden or
     * while repair and defrag run is picked up on a later tick.
     */
    private void refreshTimerListener(ActionEvent actionEvent) {
        if (!isShowing()) return;
        if (!guiDirty) return;
        if (fewsEnvironment.isRepairAndDefragRunning()) return;
        // Clearing the flag before the reload means a change raised during the reload sets it
        // again and causes one more refresh.
        guiDirty = false;
        refreshTaskRuns();
    }

    public void dispose() {
        if (refreshTimer != null) {
            refreshTimer.stop();
        }
        // Removes every listener registered with this panel as owner, which is how initialize
        // registered both change listeners.
        dataStore.removeListeners(this);
    }

    private void openButtonActionPerformed() {
        ForecastTaskRun[] selectedItems = table.getSelectedItems();
        // Does nothing when no row is selected; otherwise it uses only the first item, which is
        // the only one possible under single selection.
        if (selectedItems.length > 0) {
            setSelectedForecastName(table.getItemRowText(selectedItems[0]));
            dialogEnvironment.setTaskRunDescriptor(selectedItems[0].getTaskRunDescriptor());
        }
    }

    public void initialize(Set<String> forecastFilter) {
        if (forecastFilter == null) throw new IllegalArgumentException("Argument 'forecastFilter' is null.");
        this.forecastFilter = forecastFilter;

        // Loads the list, selects a current run and opens it at once so the label and environment
        // start with a selection, then starts polling.
        loadTaskRuns(this.forecastFilter);
        table.selectFirstCurrent();
        openButtonActionPerformed();

        refreshTimer = new Timer(300, this::refreshTimerListener);
        // Both listeners only mark the list as dirty, so bursts of changes become at most one
        // reload per timer tick.
        dataStore.getRuns().getTaskRunDescriptors().addChangeListener(this, (TaskRunDescriptors taskRunDescriptors) -> guiDirty = true);
        dataStore.getRuns().getModuleRunDescriptors().addCurrentsChangeListener(this, (ModuleRunDescriptor[] moduleRunDescriptors) -> guiDirty = true);
        refreshTimer.start();
    }

    private void setSelectedForecastName(String[] forecastNames) {
        currentForecastName = "";
        for (int i = 0; i < forecastNames.length; i++) {
            // Each name is followed by two spaces, so ["A", "B"] becomes "A  B  ".
            currentForecastName += forecastNames[i] + "  ";
        }
        updateCurrentSelectionsLabel();
    }

    public void setSelectedObjectName(String locationSetName) {
        currentLocationSetName = locationSetName;
        updateCurrentSelectionsLabel();
    }

    public void setAdditionToSelectedLocationSetName(String locationSetNameAddition) {
        currentLocationSetNameAddition = locationSetNameAddition;
        updateCurrentSelectionsLabel();
    }

    private void updateCurrentSelectionsLabel() {
        String forecastAndObjectText = currentForecastName;
        // The label is the forecast text, then nine spaces and the location set name, then one
        // space and the addition; null or empty parts are left out.
        if (currentLocationSetName != null && !currentLocationSetName.isEmpty()) {
            forecastAndObjectText += "         " + currentLocationSetName;
        }
        if (currentLocationSetNameAddition != null && !currentLocationSetNameAddition.isEmpty()) {
            forecastAndObjectText += " " + currentLocationSetNameAddition;
        }
        currentSelectionsLabel.setText(forecastAndObjectText);
    }

    private void refreshTaskRuns() {
        loadTaskRuns(this.forecastFilter);
    }

    private void loadTaskRuns(Set<String> forecastFilter) {
        ForecastTaskRuns forecastTaskRuns = new ForecastTaskRuns(dataStore, workflowDescriptors, dateFormat);
        ForecastTaskRun[] activeTaskRuns = forecastTaskRuns.getLocalAvailableVisibleTaskRuns();
        // newest dispatch time first
        Arrays.sort(activeTaskRuns, (o1, o2) -> {
            long dt1 = o1.getTaskRunDescriptor().getDispatchTime();
            long dt2 = o2.getTaskRunDescriptor().getDispatchTime();
            int result = Long.compare(dt1, dt2);
            if (result == 0) {
                return 0;
            } else {
                return -result;
            }
        });
        // An empty filter means no filtering, so every available visible run is shown.
        if (!forecastFilter.isEmpty()) {
            ForecastTaskRun[] taskRunsToShow = applyForecastFilter(forecastFilter, activeTaskRuns);
            table.setItems(taskRunsToShow);
        } else {
            table.setItems(activeTaskRuns);
        }
    }

    private static ForecastTaskRun[] applyForecastFilter(Set<String> forecastFilter, ForecastTaskRun[] activeTaskRuns) {
        // Keeps only runs whose task's workflow id is in the filter, keeping the newest-first
        // order of the input array.
        return ForecastTaskRun.clasz.newArrayFromWhere(
                activeTaskRuns,
                forecastTaskRun -> forecastFilter.contains(forecastTaskRun.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId()));

    }
}
