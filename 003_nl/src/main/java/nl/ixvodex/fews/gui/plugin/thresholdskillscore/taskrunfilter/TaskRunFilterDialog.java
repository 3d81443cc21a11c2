/*
 * Shows a dialog in which the user includes or excludes task runs and their threshold crossing
 * events, and hands the result to an external apply listener. The upper table lists the task runs.
 * Selecting rows there fills the lower table with the events of those runs. The include flags live
 * on the descriptor and event objects themselves. storeCurrentSettings snapshots them into arrays
 * indexed by task run position and event position. OK and Apply compare the flags against that
 * snapshot, Cancel or closing restores it, and Save and Load exchange the identifiers of excluded
 * items with a text file.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore.taskrunfilter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.fews.gui.plugin.thresholdskillscore.Messages;
import nl.ixvodex.fews.gui.plugin.thresholdskillscore.SkillScoreTaskRunDescriptor;
import nl.ixvodex.fews.gui.plugin.thresholdskillscore.ThresholdSkillScoreEvent;
import nl.ixvodex.fews.gui.plugin.thresholdskillscore.ThresholdSkillScoreUtil;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;

public class TaskRunFilterDialog extends JDisposableDialog {
    /**
     * Save and Load both build identifiers with this format and compare them as plain strings, so
     * it is pinned to GMT and the US locale to make the same run give the same text on both sides.
     */
    private final SimpleDateFormat filterSaveLoadDateFormat = FastDateFormat.getInstance
        ("dd/MM/yyyy HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
    /**
     * Three decimals with a '.' separator; for example 1.23456 is written as "1.235" in event
     * identifiers.
     */
    private final DecimalFormat filterSaveLoadDecimalFormat = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));

    private static final String includeAllCaption = Messages.get("TaskRunFilterDialogButton.IncludeAll");
    private static final String excludeAllCaption = Messages.get("TaskRunFilterDialogButton.ExcludeAll");

    private final JTable taskRunTable;
    private final JTable thresholdCrossingEventsTable;

    private final TaskRunTableModel taskRunTableModel;
    private final ThresholdCrossingEventsTableModel thresholdCrossingEventsTableModel;

    /**
     * Snapshot of include flags: index i is the position in taskRunTableModel.getTaskRuns() and j
     * the position in that run's event list. The arrays stay null until storeCurrentSettings runs,
     * which setTaskRuns does.
     */
    private boolean previousTaskRunSettings[] = null;
    private boolean previousEventSettings[][] = null;
    /**
     * Called by OK and Apply, and only when haveSettingsChanged reports a difference; supplied
     * through setApplyListener.
     */
    private ActionListener applyListener = null;

    private JButtonPanel buttonPanel;
    private JButton okButton;
    private JButton applyButton;
    private JButton saveButton;
    private JButton loadButton;
    private JButton includeOrExcludeAllButton;

    // by default, all descriptors and events are included, i.e. nothing is filtered
    private boolean initialIncludeAll = true; // the state of includeAll when the settings are stored
    private boolean includeAll = true;  // current state of includeAll; can be changed in TaskRunFilterDialog (by the Include/ExcludeAll button)

    /**
     * OK applies changed settings but does not snapshot them, because the dialog is disposed right
     * after.
     */
    private ActionListener okButtonActionListener = new ActionListener() {
        public void actionPerformed(final ActionEvent event) {
            if (haveSettingsChanged()) {
                setOkApplyLoadSaveButtonsEnabled(false);
                applyListener.actionPerformed(new ActionEvent(this, 0, "Apply"));
                setOkApplyLoadSaveButtonsEnabled(true);
            }
            dispose();
        }
    };

    /**
     * Apply re-snapshots after applying, so a later Cancel reverts only to the state last applied,
     * not to the state the dialog opened with.
     */
    private ActionListener applyButtonListener = new ActionListener() {
        public void actionPerformed(final ActionEvent event) {
            if (haveSettingsChanged()) {
                setOkApplyLoadSaveButtonsEnabled(false);
                applyListener.actionPerformed(new ActionEvent(this, 0, "Apply"));
                storeCurrentSettings();
                setOkApplyLoadSaveButtonsEnabled(true);
            }
        }
    };

    /**
     * Save only writes the current flags to file; neither the snapshot nor the applied state
     * changes.
     */
    private ActionListener saveButtonListener = new ActionListener() {
        public void actionPerformed(final ActionEvent event) {
            setOkApplyLoadSaveButtonsEnabled(false);
            saveExcludedTaskRunsAndEvents();    // Note: does not apply the settings
            setOkApplyLoadSaveButtonsEnabled(true);
        }
    };

    /**
     * Load changes the flags but does not call the apply listener; the change is applied by a
     * later OK or Apply, which see it through haveSettingsChanged.
     */
    private ActionListener loadButtonListener = new ActionListener() {
        public void actionPerformed(final ActionEvent event) {
            setOkApplyLoadSaveButtonsEnabled(false);
            loadAndApplyExcludedTaskRunsAndEvents();
            setOkApplyLoadSaveButtonsEnabled(true);
        }
    };

    private void setOkApplyLoadSaveButtonsEnabled(boolean enabled) {
        okButton.setEnabled(enabled);
        applyButton.setEnabled(enabled);
        saveButton.setEnabled(enabled);
        loadButton.setEnabled(enabled);
    }

    /**
     * Serves both as the window listener and as the Cancel button listener. Because the default
     * close operation is DO_NOTHING_ON_CLOSE, closing the window always goes through this
     * revert-then-dispose path.
     */
    private WindowListener windowClosingAndCancelButtonListener = new WindowAdapter() {
        public void windowClosing(WindowEvent event) {
            revertSettings();
            dispose();
        }
    };

    /**
     * The first click, with includeAll true, excludes everything and switches the caption to the
     * include-all text; the next click includes everything again.
     */
    private ActionListener includeAllButtonActionListener = new ActionListener() {
        public void actionPerformed(final ActionEvent event) {
            // swap includeAll flag
            includeAll = !includeAll;

            // set include flag of all descriptors and events on the local "includeAll" flag
            setAllIncluded(includeAll);

            // change button caption accordingly
            setAllButtonCaption(includeAll);
        }
    };

    /**
     * The caption names the action the next click performs: while everything is included, the
     * button offers exclude-all.
     */
    private void setAllButtonCaption(boolean includeAll) {
        if (includeAll) {
            includeOrExcludeAllButton.setText(excludeAllCaption);
        } else {
            includeOrExcludeAllButton.setText(includeAllCaption);
        }
    }

    /**
     * Cascades to every event of every run, not just the selected ones. Both models are notified
     * so the checkbox columns repaint.
     */
    private void setAllIncluded(boolean include) {
        // set include flag of all descriptors and events on the given flag
        for (SkillScoreTaskRunDescriptor descriptor : taskRunTableModel.getTaskRuns()) {
            descriptor.setIncluded(include);
            for (ThresholdSkillScoreEvent event : descriptor.getEvents()) {
                event.setIncluded(include);
            }
        }
        taskRunTableModel.fireTableDataChanged();
        thresholdCrossingEventsTableModel.fireTableDataChanged();
    }

    /**
     * Rebuilds the lower table from the events of all selected runs, concatenated in selection
     * order.
     */
    private ListSelectionListener taskRunSelectionListener = new ListSelectionListener() {
        public void valueChanged(final ListSelectionEvent event) {
            final int[] selectedRows = taskRunTable.getSelectedRows();
            ArrayList<ThresholdSkillScoreEvent> eventList = new ArrayList<ThresholdSkillScoreEvent>();
            for (int row : selectedRows) {
                // The sorter can reorder view rows, so view row 0 may be model row 3 after sorting
                // by T0; without this conversion the wrong run's events would be shown.
                int modelRow = taskRunTable.convertRowIndexToModel(row);
                final SkillScoreTaskRunDescriptor selectedTaskRun = taskRunTableModel.getTaskRun(modelRow);
                eventList.addAll(selectedTaskRun.getEvents());
            }
            // TODO: filter duplicates
            final ThresholdSkillScoreEvent[] eventArray = eventList.toArray(new ThresholdSkillScoreEvent[eventList.size()]);
            thresholdCrossingEventsTableModel.setEvents(eventArray);
        }
    };

    /**
     * The models must exist before the tables and initTables before initGUI, because initGUI
     * places the table headers. Integer arithmetic sizes the dialog: a 1000x600 parent gives
     * 1000*4/5 = 800 by 600*2/3 = 400.
     */
    public TaskRunFilterDialog(JFrame parentWindow, boolean modal) {
        super(parentWindow, modal);
        taskRunTableModel = new TaskRunTableModel(this);
        taskRunTable = new JTable(taskRunTableModel);
        thresholdCrossingEventsTableModel = new ThresholdCrossingEventsTableModel();
        thresholdCrossingEventsTable = new JTable(thresholdCrossingEventsTableModel);
        initTables();
        initGUI();
        pack();
        if (parentWindow != null) {
            setSize((int) parentWindow.getSize().getWidth() * 4/5, (int) parentWindow.getSize().getHeight() * 2/3);
            setResizable(true);
            WindowUtils.centerToOwner(this);
        }
    }

    /**
     * Installs one shared renderer and per-column widths on both tables and adds a row sorter to
     * each.
     */
    private void initTables() {
        // general renderer for TableModels.
        DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer() {
            // Dates are formatted through ThresholdSkillScoreUtil.formatTime; a null cell shows
            // the literal text "null".
            protected void setValue(Object value) {
                String stringValue;
                if (value != null) {
                    if (value instanceof Date) stringValue = ThresholdSkillScoreUtil.formatTime(((Date) value).getTime());
                    else                       stringValue = value.toString();
                } else {
                    stringValue = "null";
                }
                this.setText(stringValue);
            }
        };
        defaultRenderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);

        // TaskRunTable
        taskRunTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        taskRunTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        taskRunTable.setShowGrid(false);
        taskRunTable.getSelectionModel().addListSelectionListener(taskRunSelectionListener);
        // Relies on column index i equalling the enum intId, so the widths and the renderer choice
        // follow the enum's order.
        for (int i=0; i < taskRunTable.getColumnModel().getColumnCount(); i++) {
            TableColumn column = taskRunTable.getColumnModel().getColumn(i);
            TaskRunTableColumnType columnType =  TaskRunTableColumnType.getByIntId(i);
            assert columnType != null;
            column.setMinWidth(40);
            column.setPreferredWidth(TaskRunTableColumnType.getWidth(i));
            column.setMaxWidth(600);
            // The INCLUDED column keeps JTable's default renderer, which draws a checkbox for a
            // Boolean column class.
            if (columnType != TaskRunTableColumnType.INCLUDED) {
                column.setCellRenderer(defaultRenderer);
            }
        }

        // add a sorter
        TableRowSorter<TaskRunTableModel> taskRunTableSorter = new TableRowSorter<TaskRunTableModel>(taskRunTableModel);
        taskRunTable.setRowSorter(taskRunTableSorter);

        // EventsTable
        thresholdCrossingEventsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        thresholdCrossingEventsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        thresholdCrossingEventsTable.setShowGrid(false);
        for (int i=0; i < thresholdCrossingEventsTable.getColumnModel().getColumnCount(); i++) {
            TableColumn column = thresholdCrossingEventsTable.getColumnModel().getColumn(i);
            ThresholdCrossingEventsTableColumnType columnType =  ThresholdCrossingEventsTableColumnType.getByIntId(i);
            assert columnType != null;
            column.setMinWidth(40);
            column.setPreferredWidth(ThresholdCrossingEventsTableColumnType.getWidth(i));
            column.setMaxWidth(600);
            if (columnType != ThresholdCrossingEventsTableColumnType.INCLUDED) {
                column.setCellRenderer(defaultRenderer);
            }
        }

        // EventsTable
        TableRowSorter<ThresholdCrossingEventsTableModel> eventsTableRowSorter = new TableRowSorter<ThresholdCrossingEventsTableModel>(thresholdCrossingEventsTableModel);
        thresholdCrossingEventsTable.setRowSorter(eventsTableRowSorter);
    }

    /**
     * Builds the layout: a vertical split with the task runs above and the events below, and the
     * button row at the south edge.
     */
    private void initGUI() {
        setTitle(Messages.get("TaskRunFilterDialog.Title"));
        // Closing the window must not dispose it directly, so that windowClosing can revert the
        // settings first.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(windowClosingAndCancelButtonListener);

        Container rootContainer = this.getContentPane();
        this.getContentPane().setLayout(new BorderLayout());

        this.buttonPanel = new JButtonPanel(getRootPane());
        this.okButton = this.buttonPanel.addOkButton(okButtonActionListener);
        this.buttonPanel.addCancelButton(windowClosingAndCancelButtonListener);
        this.applyButton = this.buttonPanel.addApplyButton(applyButtonListener);
        // The initial caption is the exclude-all text, matching includeAll starting as true.
        this.includeOrExcludeAllButton = this.buttonPanel.addButton(includeAllButtonActionListener, excludeAllCaption);
        this.saveButton   = this.buttonPanel.addButton(saveButtonListener,  Messages.get("TaskRunFilterDialogButton.SaveFilters"));
        this.loadButton    = this.buttonPanel.addButton(loadButtonListener, Messages.get("TaskRunFilterDialogButton.LoadFilters"));

        JScrollPane taskRunScrollPane = new JScrollPane();
        taskRunScrollPane.setBorder(null);
        taskRunScrollPane.setAutoscrolls(true);
        taskRunScrollPane.getViewport().add(taskRunTable);
        taskRunScrollPane.setColumnHeaderView(taskRunTable.getTableHeader());

        JScrollPane eventsScrollPane = new JScrollPane();
        eventsScrollPane.setBorder(null);
        eventsScrollPane.setAutoscrolls(true);
        eventsScrollPane.getViewport().add(thresholdCrossingEventsTable);
        eventsScrollPane.setColumnHeaderView(thresholdCrossingEventsTable.getTableHeader());

        JSplitPane taskRunAndEventsSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        taskRunAndEventsSplitPane.add(taskRunScrollPane, JSplitPane.TOP);
        taskRunAndEventsSplitPane.add(eventsScrollPane, JSplitPane.BOTTOM);
        taskRunAndEventsSplitPane.setDividerSize(15);
        // The task run table initially gets 200 pixels of height; the events table gets the rest.
        taskRunAndEventsSplitPane.setDividerLocation(200);

        rootContainer.add(taskRunAndEventsSplitPane, BorderLayout.CENTER);
        rootContainer.add(buttonPanel, BorderLayout.SOUTH);

        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    /**
     * Re-centres the dialog on its owner each time it is brought forward, and shows it if it was
     * hidden.
     */
    public void toFront() {
        WindowUtils.centerToOwner(this);
        super.toFront();
        if (!isVisible()) {
            setVisible(true);
        }
    }

    /**
     * Snapshots right after the runs are replaced, so the incoming flags become the baseline and
     * OK or Apply do nothing until the user edits something.
     */
    public void setTaskRuns(SkillScoreTaskRunDescriptor taskRuns[]) {
        this.taskRunTableModel.setTaskRuns(taskRuns);
        this.storeCurrentSettings();
    }

    public void setApplyListener(ActionListener applyListener) {
        this.applyListener = applyListener;
    }

    /**
     * Repaints the events currently shown without replacing them.
     */
    public void updateThresholdCrossingEventsTable() {
        this.thresholdCrossingEventsTableModel.fireTableDataChanged();
    }

    public void clearThresholdCrossingEventsTable() {
        // Empties the lower table, for example when no run is selected.
        this.thresholdCrossingEventsTableModel.setEvents(ThresholdSkillScoreEvent.clasz.emptyArray());
    }

    /**
     * Also records the Include/ExcludeAll state, so that Cancel can restore the button caption
     * together with the flags.
     */
    public void storeCurrentSettings() {
        // the Include/ExcludeAll button is a temporary button for clearing all current filtering before (re)applying the filter
        initialIncludeAll = includeAll;

        // update the button caption to the stored state
        this.setAllButtonCaption(initialIncludeAll);

        SkillScoreTaskRunDescriptor taskRuns[] = taskRunTableModel.getTaskRuns();
        // One row per task run, sized to that run's current event count; the later comparisons
        // assume the same runs and event lists in the same order.
        previousTaskRunSettings = new boolean[taskRuns.length];
        previousEventSettings = new boolean[taskRuns.length][];
        for (int i=0; i < taskRuns.length; i++) {
            previousTaskRunSettings[i] = taskRuns[i].isIncluded();
            ArrayList<ThresholdSkillScoreEvent> events = taskRuns[i].getEvents();
            previousEventSettings[i] = new boolean[events.size()];
            for (int j=0; j < events.size(); j++) {
                previousEventSettings[i][j] = events.get(j).isIncluded();
            }
        }
    }

    /**
     * Returns at the first difference. Toggling Include/ExcludeAll twice restores every flag, so
     * this returns false and OK or Apply skip the listener.
     */
    private boolean haveSettingsChanged() {
        SkillScoreTaskRunDescriptor taskRuns[] = taskRunTableModel.getTaskRuns();
        for (int i=0; i < taskRuns.length; i++) {
            if (taskRuns[i].isIncluded() != previousTaskRunSettings[i]) {
                return true;
            }
            ArrayList<ThresholdSkillScoreEvent> events = taskRuns[i].getEvents();
            for (int j=0; j < events.size(); j++) {
                if (events.get(j).isIncluded() != previousEventSettings[i][j]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Restores the flags by position from the snapshot.
     */
    private void revertSettings() {
        // Note: the Include/ExcludeAll button is a temporary button for clearing all current filtering
        // before (re)applying the filter;
        // the button should keep the state of its previous chosen state (unless the filters are applied);
        // when the filter settings are reverted, so should the Include/ExcludeAll button

        includeAll = initialIncludeAll;
        this.setAllButtonCaption(includeAll);

        SkillScoreTaskRunDescriptor taskRuns[] = this.taskRunTableModel.getTaskRuns();
        for (int i=0; i < taskRuns.length; i++) {
            taskRuns[i].setIncluded(previousTaskRunSettings[i]);
            ArrayList<ThresholdSkillScoreEvent> events = taskRuns[i].getEvents();
            for (int j=0; j < events.size(); j++) {
                events.get(j).setIncluded(previousEventSettings[i][j]);
            }
        }
    }

    /**
     * Writes a header line "excluded task runs:", one identifier per excluded run, then "excluded
     * events:" and one identifier per excluded event. Events of an excluded run are listed too
     * when their own flag is false.
     */
    private void saveExcludedTaskRunsAndEvents() {
        // Note: does not apply the settings:
        File file = ThresholdSkillScoreUtil.chooseFile(this, true,
            "Save threshold crossing event filters", "csv", "csv files");
        // A null file means the chooser was cancelled, so nothing is written.
        if (file == null) return;
        if ((file.exists()) && (JOptionPane.showConfirmDialog(this,
            "File '" + file.getAbsolutePath() + "' already exists. Do you want to replace it?", "Save threshold crossing event filters",
            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)) return;

        ArrayList<String> filterString = new ArrayList<String>();

        // write the excluded task run descriptors
        filterString.add("excluded task runs:");
        for (SkillScoreTaskRunDescriptor taskRun : taskRunTableModel.getTaskRuns()) {
            if (!taskRun.isIncluded()) {
                filterString.add(taskRun.getUniqueIdentifier(filterSaveLoadDateFormat));
            }
        }

        // write the excluded events
        filterString.add("excluded events:");
        for (SkillScoreTaskRunDescriptor taskRun : taskRunTableModel.getTaskRuns()) {
            for (ThresholdSkillScoreEvent event : taskRun.getEvents()) {
                if (!event.isIncluded()) {
                    filterString.add(event.getUniqueIdentifier(filterSaveLoadDateFormat, filterSaveLoadDecimalFormat));
                }
            }
        }

        PrintWriter printer = null;
        try {
            try {
                printer = new PrintWriter(new FileWriter(file));
                for (String item : filterString) {
                    printer.println(item);
                }

                // PrintWriter reports write failures only through checkError. The catch below
                // handles the FileWriter constructor failing to open the file.
                if (printer.checkError()) {
                    JOptionPane.showMessageDialog(this,  "Error while writing file " + file.getAbsolutePath(),
                        "Cannot save filters", JOptionPane.WARNING_MESSAGE);
                }
            } finally {
                if (printer != null) printer.close();
            }
        } catch (IOException exception) {
            JOptionPane.showMessageDialog(this,  "Error while opening, writing or closing file " + file.getAbsolutePath(),
                "Cannot save filters", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Asks for confirmation, reads every line of the chosen file, then rebuilds all flags from it.
     */
    private void loadAndApplyExcludedTaskRunsAndEvents() {
        if ((JOptionPane.showConfirmDialog(this, "This will overwrite the current filter settings." + " " +
            "Do you want to continue?", "Load threshold crossing event filters",
            JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) != JOptionPane.YES_OPTION)) return;

        File file = ThresholdSkillScoreUtil.chooseFile(this, false,
            "Load threshold crossing event filters", "csv", "csv files");
        if (file == null) {
            return;
        }
        if (!file.exists()) {
            JOptionPane.showMessageDialog(this, "The file to load is not found: " + file.getAbsolutePath(),
                "Load threshold crossing event filters", JOptionPane.WARNING_MESSAGE);
            return;
        }

        ArrayList<String> filterStrings = new ArrayList<String>();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            try {
                String line = reader.readLine();
                while (line != null) {
                    // Header lines are kept in the list too; they simply never match an
                    // identifier.
                    filterStrings.add(line);
                    line = reader.readLine();
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        } catch (FileNotFoundException exception) {
            JOptionPane.showMessageDialog(this,  "Cannot open file " + file.getAbsolutePath(),
                "Cannot load filters", JOptionPane.WARNING_MESSAGE);
            return;
        } catch (java.io.IOException exception) {
            JOptionPane.showMessageDialog(this,  "Error while writing or closing file " + file.getAbsolutePath(),
                "Cannot save filters", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // set all to "include", as previous settings are overwritten
        this.setAllIncluded(true);

        for (SkillScoreTaskRunDescriptor taskRunDescriptor : taskRunTableModel.getTaskRuns()) {
            String taskRunDescriptorID = taskRunDescriptor.getUniqueIdentifier(filterSaveLoadDateFormat);
            // A listed run excludes all of its events whether or not they are listed; only for
            // runs not listed is each event matched by its own identifier.
            if (filterStrings.contains(taskRunDescriptorID)) {
                taskRunDescriptor.setIncluded(false);
                for (ThresholdSkillScoreEvent event : taskRunDescriptor.getEvents()) {
                    event.setIncluded(false);
                }
            } else {
                for (ThresholdSkillScoreEvent event : taskRunDescriptor.getEvents()) {
                    String eventID = event.getUniqueIdentifier(filterSaveLoadDateFormat, filterSaveLoadDecimalFormat);
                    if (filterStrings.contains(eventID)) {
                        event.setIncluded(false);
                    }
                }
            }
        }
        // setAllIncluded already notified the tables, but the per-item changes made since need
        // another refresh.
        taskRunTableModel.fireTableDataChanged();
        thresholdCrossingEventsTableModel.fireTableDataChanged();
    }
}
