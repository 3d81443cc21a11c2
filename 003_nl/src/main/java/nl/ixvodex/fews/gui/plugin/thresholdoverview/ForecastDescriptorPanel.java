/*
 * Lists the locally available, visible forecast task runs in a single-selection list box with an
 * Open button, and passes the chosen run's task run descriptor to the threshold overview
 * environment. After construction, initialize loads and filters the runs, selects the first
 * current one and opens it. It then registers data store listeners that only set a dirty flag and
 * starts a 300 ms Swing timer that reloads the list while the flag is set, the panel is showing
 * and no repair/defrag is running. The bottom label joins the opened forecast's row text with a
 * location set name and addition set from outside, and dispose stops the timer and removes the
 * listeners.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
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

public class ForecastDescriptorPanel extends JPanel
{
    private ForecastListBox table;
    private JLabel currentSelectionsLabel;

    /**
     * Volatile so that a flag set inside a data store listener is seen by the timer callback on
     * the Swing event thread.
     */
    private volatile boolean guiDirty = false;
    private Timer refreshTimer = null;

    private final FewsEnvironment fewsEnvironment;
    private final ThresholdOverviewEnvironment dialogEnvironment;

    private final DataStore dataStore;
    private final WorkflowDescriptors workflowDescriptors;
    private final SimpleDateFormat dateFormat;

    /**
     * Empty defaults let the label text be built by plain concatenation before any name has been
     * set.
     */
    private String currentLocationSetName = "";
    private String currentLocationSetNameAddition = "";
    private String currentForecastName = "";

    /**
     * Set by initialize; the timer that calls refreshTaskRuns is only started after this has a
     * value, because loadTaskRuns needs a non-null filter.
     */
    private Set<String> forecastFilter = null;


    public ForecastDescriptorPanel(FewsEnvironment fewsEnvironment,
                                   ThresholdOverviewEnvironment dialogEnvironment)
    {
        if (fewsEnvironment == null) throw new IllegalArgumentException("Argument " +
                "'fewsEnvironment' is null.");

        if (dialogEnvironment == null) throw new IllegalArgumentException("Argument " +
                "'dialogEnvironment' is null.");

        this.fewsEnvironment = fewsEnvironment;
        this.dialogEnvironment = dialogEnvironment;

        dataStore = this.fewsEnvironment.getDataStore();
        dateFormat = this.fewsEnvironment.getDateFormat();
        workflowDescriptors = this.fewsEnvironment.getRegionConfig().getWorkflowDescriptors();

        // Builds the components only; the list stays empty until initialize loads task runs.
        init();
    }


    private void init()
    {
        setLayout(new BorderLayout(1, 10));
        setPreferredSize(new Dimension(120, 120));

        // Table
        table = new ForecastListBox(dateFormat);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        currentSelectionsLabel = new JLabel();

        JButton button = new JButton("Open");
        button.setPreferredSize(new Dimension(80, 23));
        button.setMnemonic('O');

        button.addActionListener(event -> {
            openButtonActionPerformed();
        });

        Font font = currentSelectionsLabel.getFont().deriveFont(Font.BOLD);
        currentSelectionsLabel.setFont(font);

        JPanel panel = new JPanel();
        panel.setPreferredSize(new Dimension(120, 120));
        panel.add(button);
        add(panel, BorderLayout.EAST);
        add(table, BorderLayout.CENTER);
        add(currentSelectionsLabel, BorderLayout.SOUTH);
    }


    /**
     * The dirty flag is cleared only when a reload actually happens, so changes that arrive while
     * hidden or during repair are applied on the first tick after those conditions end.
     */
    private void refreshTimerListener(ActionEvent event)
    {
        if (!isShowing()) return;

        if (!guiDirty) return;

        if (fewsEnvironment.isRepairAndDefragRunning()) return;

        // Cleared before reloading, so a change that arrives during the reload sets it again and
        // causes another reload on the next tick.
        guiDirty = false;

        refreshTaskRuns();
    }


    /**
     * Clean up all allocations and listeners when the dialog is closed.
     */
    public void dispose()
    {
        // The timer is still null if initialize was never called.
        if (refreshTimer != null) refreshTimer.stop();

        // Both listeners were registered with this panel as owner, and that owner is what the
        // removal is called with.
        dataStore.removeListeners(this);
    }


    private void openButtonActionPerformed()
    {
        // With single selection there is at most one item; when nothing is selected, neither the
        // label nor the environment changes.
        ForecastTaskRun[] selectedItems = table.getSelectedItems();

        if (selectedItems.length > 0)
        {
            setSelectedForecastName(table.getItemRowText(selectedItems[0]));
            
            dialogEnvironment.setTaskRunDescriptor(selectedItems[0].getTaskRunDescriptor());
        }
    }


    public void initialize(Set<String> forecastFilter)
    {
        if (forecastFilter == null) throw new IllegalArgumentException("Argument " +
                "'forecastFilter' is null.");

        this.forecastFilter = forecastFilter;

        loadTaskRuns(this.forecastFilter);

        // Select the first current item by default
        table.selectFirstCurrent();

        // Opens the default selection at once so the overview starts with a task run; if no item
        // got selected, this does nothing.
        openButtonActionPerformed();

        refreshTimer = new Timer(300, this::refreshTimerListener);

        // The listeners only mark the panel dirty; the reload itself waits for the timer, so a
        // burst of changes collapses into at most one reload per 300 ms tick.
        dataStore.getRuns().getTaskRunDescriptors().addChangeListener(this, taskRunDescriptors -> guiDirty = true);
        dataStore.getRuns().getModuleRunDescriptors().addCurrentsChangeListener(this, moduleRunDescriptors -> guiDirty = true);

        refreshTimer.start();
    }


    /**
     * Each part is followed by two spaces, e.g. {"A", "B"} becomes "A  B  ".
     */
    private void setSelectedForecastName(String[] name)
    {
        currentForecastName = "";

        for (int i = 0; i < name.length; i++)
        {
            currentForecastName += name[i] + "  ";
        }

        updateCurrentSelectionsLabel();
    }


    public void setSelectedObjectName(String name)
    {
        currentLocationSetName = name;

        updateCurrentSelectionsLabel();
    }


    public void setAdditionToSelectedLocationSetName(String name)
    {
        currentLocationSetNameAddition = name;

        updateCurrentSelectionsLabel();
    }


    /**
     * The result is the forecast text, then nine spaces and the location set name, then one space
     * and the addition; null or empty parts are left out, e.g. only a forecast opened shows just
     * its text.
     */
    private void updateCurrentSelectionsLabel()
    {
        String completeName = currentForecastName;

        if (currentLocationSetName != null &&
            !currentLocationSetName.isEmpty())
        {
            completeName += "         " + currentLocationSetName;
        }

        if (currentLocationSetNameAddition != null &&
            !currentLocationSetNameAddition.isEmpty())
        {
            completeName += " " + currentLocationSetNameAddition;
        }

        currentSelectionsLabel.setText(completeName);
    }


    private void refreshTaskRuns()
    {
        loadTaskRuns(forecastFilter);
    }


    private void loadTaskRuns(Set<String> filter)
    {
        // A new ForecastTaskRuns is built on every load, so the list reflects the data store as it
        // is at that moment.
        ForecastTaskRuns forecastTaskRuns = new ForecastTaskRuns(dataStore, workflowDescriptors, dateFormat);

        ForecastTaskRun[] taskRuns = forecastTaskRuns.getLocalAvailableVisibleTaskRuns();

        // An empty filter means no filtering: every locally available visible run is listed.
        if (!filter.isEmpty())
        {
            taskRuns = applyForecastFilter(filter, taskRuns);
            table.setItems(taskRuns);
        }
        else
        {
            table.setItems(taskRuns);
        }
    }


    /**
     * Keeps only runs whose task's workflow id is in the filter; the raw Set type lets contains
     * take the id without a generic check.
     */
    private static ForecastTaskRun[] applyForecastFilter(final Set filter, ForecastTaskRun[] taskRuns)
    {
        return ForecastTaskRun.clasz.newArrayFromWhere(taskRuns, taskRun -> filter.contains(taskRun.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId()));
    }
}
