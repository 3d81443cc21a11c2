/*
 * A Swing panel for choosing the reference level that statistics are compared against: a typed
 * number, a named high-level threshold, another run of the same series, or another series. Each
 * combo box item is a key into levels, whose value is a Float, a TimeSeriesArray or a
 * TaskRunDescriptor, and currentIndex records which item's value the text field holds. update
 * rebuilds the items from the shown series, saveOldSelection and loadNewSelection move the value
 * between the field and levels when the selection changes, and getReferenceLevel turns the current
 * item into a ReferenceLevel for one series. Registered update listeners are told after each
 * change; getLabelForDropdown reads moduleRunDescriptors and dateFormat, so both setters must run
 * before an update that compares runs.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.ReferenceLevel;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.StatisticalTimeSeriesKey;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.FewsStatisticHeader;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.swing.JToolBarComboBox;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class ReferenceLevelSelectionPanel extends JPanel {
    //Components
    private final String enterValueText = Messages.get("Statistics.EnterValue");
    /**
     * Built as a JFormattedTextField on numberFormat; it shows the user value, a Float level
     * read-only, or the enterValueText prompt.
     */
    private final JTextField referenceField;
    private final JCheckBox relativeDifferenceCheckBox =
            MnemonicUtils.createCheckBox(Messages.get("Statistics.RelativeDifference"));

    /**
     * Optional extra listener told about checkbox changes before the update listeners; null means
     * none.
     */
    private ActionListener relativeDifferenceCheckBoxListener = null;
    /**
     * Items in order: the user reference level at index 0, threshold names, then run comparisons,
     * then series keys.
     */
    private final JComboBox<Comparable> functionComboBox;
    /**
     * Not cleared by update, so a typed reference value survives each rebuild of the combo box.
     */
    private final HashMap<Comparable, Object> levels = new HashMap<Comparable, Object>();
    private final NumberFormat numberFormat = NumberFormat.getNumberInstance();
    private FastDateFormat dateFormat = null;
    private ModuleRunDescriptors moduleRunDescriptors = null;


    /**
     * Index of the item whose value the text field currently shows; -1 after reset makes update
     * select item 0.
     */
    private int currentIndex = 0;
    /**
     * Notified by fireUpdateEvent on every change; addUpdateActionListener keeps each listener in
     * it only once.
     */
    private final ArrayList<ActionListener> updateListeners = new ArrayList<ActionListener>();

    /**
     * Disable firing events of the combobox
     */
    private boolean disableEvents = false;

    /**
     * Map with, for each time series set and locations, a list of all time series (for different forecast runs).
     */
    private Map<Box<TimeSeriesSet, Location>, List<TimeSeriesArray>> timeSeriesGroupedByTimeSeriesSetAndLocation =
            new HashMap<>();


    public ReferenceLevelSelectionPanel() {
        this.setLayout(new GridBagLayout());
        referenceField = new JFormattedTextField(numberFormat);
        initReferenceField();

        functionComboBox = new JToolBarComboBox();
        // Shared by the combo box and the Apply button. The typed text is stored under the old
        // item before switching, so a value entered for item 0 is not lost; from Apply the index
        // stays the same, so the text is stored and shown again, reformatted.
        ActionListener updateAction = e -> {
            // Set by update while it selects an item itself, so rebuilding does not save, reload
            // or notify.
            if (disableEvents)
                return;
            saveOldSelection();
            currentIndex = functionComboBox.getSelectedIndex();
            loadNewSelection();
            fireUpdateEvent();
        };
        functionComboBox.addActionListener(updateAction);
        functionComboBox.setRenderer(new TimeSeriesListCellRenderer());

        JButton apply = new JButton();
        nl.ixvodex.util.swing.MnemonicUtils.setTextAndMnemonic(apply, Messages.get("Global.Apply"));
        apply.addActionListener(updateAction);

        // The extra listener runs first so its reaction is in place before the update listeners
        // redraw.
        relativeDifferenceCheckBox.addActionListener(e -> {
            if (relativeDifferenceCheckBoxListener != null) {
                relativeDifferenceCheckBoxListener.actionPerformed(new ActionEvent(
                        this,
                        0,
                        "checkbox selected"));
            }
            fireUpdateEvent();
        });

        // One row of four cells (field, combo, Apply, checkbox); the same constraints object is
        // reused with only gridx changed.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = 0.5;
        constraints.weighty = 0.5;
        constraints.anchor = GridBagConstraints.LINE_END;
        constraints.insets = new Insets(0, 2, 0, 2);

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(referenceField, constraints);
        constraints.gridx = 1;
        add(functionComboBox, constraints);
        constraints.gridx = 2;
        add(apply, constraints);
        constraints.gridx = 3;
        add(relativeDifferenceCheckBox, constraints);
    }


    private void initReferenceField() {
        // Width in columns equals the prompt length, so the prompt fits.
        referenceField.setColumns(enterValueText.toCharArray().length);
        referenceField.setHorizontalAlignment(JTextField.RIGHT);
        referenceField.setText(enterValueText);
        // Selecting all text on focus lets typing replace the prompt or old value at once.
        referenceField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                referenceField.setCaretPosition(0);
                referenceField.setSelectionEnd(referenceField.getText().length());
            }
        });
        referenceField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Enter stores the typed value and notifies listeners without changing the
                // selection; the event is consumed so it goes no further.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    e.consume();
                    saveOldSelection();
                    fireUpdateEvent();
                }
            }
        });
        referenceField.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double click empties the field so a new value can be typed.
                if (e.getClickCount() != 2)
                    return;
                referenceField.setText(null);
            }
        });
    }

    /**
     * With currentIndex at -1 and no series, update leaves only the reference level item, selected
     * at index 0.
     */
    public void reset() {
        currentIndex = -1;
        update(null, false);
    }

    /**
     * Only index 0 is editable. A Float level is shown formatted (a threshold of 3.5 shows "3.5",
     * read-only); item 0 with no value shows the prompt; a series or run hides the field.
     */
    private void loadNewSelection() {
        referenceField.setEditable(currentIndex == 0); //user defined value
        Comparable item = functionComboBox.getItemAt(currentIndex);
        Object level = levels.get(item);
        if (level instanceof Float) {
            referenceField.setText(numberFormat.format(level));
            referenceField.setVisible(true);
        } else if (referenceField.isEditable()) {
            referenceField.setText(enterValueText);
            referenceField.setVisible(true);
        } else {
            referenceField.setText(null);
            referenceField.setVisible(false);
        }
    }

    /**
     * Only item 0 is ever stored. NumberFormat.parse reads a leading number, so "12abc" stores
     * 12f, while the prompt or empty text throws ParseException and keeps the earlier value.
     */
    private void saveOldSelection() {
        String s = referenceField.getText();
        if (currentIndex == 0) {
            Comparable item = functionComboBox.getItemAt(currentIndex);
            try {
                Number value = numberFormat.parse(s);
                levels.put(item, value.floatValue());
            } catch (ParseException ignored) {
            }
        }
    }

    public void addUpdateActionListener(ActionListener listener) {
        if (updateListeners.contains(listener))
            return;
        updateListeners.add(listener);
    }

    public void removeUpdateActionListener(ActionListener listener) {
        updateListeners.remove(listener);
    }

    /**
     * Chooses by the type stored for the current item. For a run it expects a series with a
     * FewsTimeSeriesHeader whose set and location were grouped by the last update, and takes the
     * first series in that group from the chosen run; with no match or no stored value it returns
     * a "nan" level of NaN.
     */
    public ReferenceLevel getReferenceLevel(TimeSeriesArray timeSeries) {
        Comparable item = functionComboBox.getItemAt(currentIndex);
        Object level = levels.get(item);
        if (level instanceof Float) {
            return new ReferenceLevel(item, (Float) level);
        } else if (level instanceof TimeSeriesArray) {
            return new ReferenceLevel(item, (TimeSeriesArray) level, 0L);
        } else if (level instanceof TaskRunDescriptor) {
            TaskRunDescriptor referenceTaskRunDescriptor = (TaskRunDescriptor) level;

            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
            Box<TimeSeriesSet, Location> key = new Box<>(header.getTimeSeriesSet(), header.getLocation());

            List<TimeSeriesArray> referenceTimeSeriesArray = timeSeriesGroupedByTimeSeriesSetAndLocation.get(key)
                    .stream().filter(x -> referenceTaskRunDescriptor.equals(((FewsTimeSeriesHeader) x.getHeader())
                            .getTaskRunDescriptor()))
                    .collect(Collectors.toList());

            if (!referenceTimeSeriesArray.isEmpty()) {
                return new ReferenceLevel(item, referenceTimeSeriesArray.get(0), 0L);
            }
        }
        return new ReferenceLevel("nan", Float.NaN);
    }


    /**
     * Combo action listeners are removed for the rebuild, because removing and adding items can
     * change the selection and fire them, and put back at the end.
     */
    public void update(TimeSeriesArrays timeSeriesArrays, boolean addForecasts) {
        TimeSeriesArrays timeSeriesArraysSafe = timeSeriesArrays == null
                ? new TimeSeriesArrays(TimeSeriesHeader.class, 0) : timeSeriesArrays;
        timeSeriesGroupedByTimeSeriesSetAndLocation.clear();
        ActionListener[] actionListeners = functionComboBox.getActionListeners();
        for (ActionListener actionListener : actionListeners)
            functionComboBox.removeActionListener(actionListener);

        functionComboBox.removeAllItems();
        String referenceLevel = Messages.get("Statistics.ReferenceLevel");
        // Reuses the stored user value; null if none was typed, so the prompt is shown.
        addItem(referenceLevel, levels.get(referenceLevel));
        // Threshold names seen so far; if two series both have a threshold named "Alarm", only the
        // first one's value is listed. Statistic series and NaN thresholds are skipped.
        Set<Comparable> thresholdIds = new HashSet<Comparable>();
        for (int k = 0; k < timeSeriesArraysSafe.size(); k++) {
            TimeSeriesHeader header = timeSeriesArraysSafe.get(k).getHeader();
            if (header instanceof FewsStatisticHeader)
                continue;
            if (header instanceof FewsTimeSeriesHeader) {
                FewsTimeSeriesHeader headerTS = (FewsTimeSeriesHeader) header;
                for (int i = 0; i < headerTS.getHighLevelThresholdCount(); i++) {
                    TimeSeriesHeader.Threshold threshold = headerTS.getHighLevelThreshold(i);
                    float value = threshold.getValue();
                    if (!Float.isNaN(value) && !thresholdIds.contains(threshold.getName())) {
                        addItem(threshold.getName(), value);
                        thresholdIds.add(threshold.getName());
                    }
                }
            }
        }

        // Series are grouped by time series set and location. comparingRuns holds only if every
        // group has more than one series, e.g. two runs each for locations A and B; if B has one,
        // it is false. With no groups allMatch is true.
        if (addForecasts) {
            timeSeriesGroupedByTimeSeriesSetAndLocation = Arrays.stream(timeSeriesArraysSafe.toArray())
                    .filter(x -> x.getHeader() instanceof FewsTimeSeriesHeader)
                    .collect(Collectors.groupingBy(x -> {
                        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) x.getHeader();
                        return new Box<>(header.getTimeSeriesSet(), header.getLocation());
                    }, Collectors.toCollection(ArrayList::new)));

            boolean comparingRuns = timeSeriesGroupedByTimeSeriesSetAndLocation.values().stream()
                    .allMatch(arrayList -> arrayList.size() > 1);

            if (!comparingRuns) {
                // Cleared so getReferenceLevel finds no run series when runs are not compared.
                timeSeriesGroupedByTimeSeriesSetAndLocation.clear();
            }

            // First load all Task Run descriptors, so they are at top of list
            if (comparingRuns) {
                // One item per distinct task run, labelled by getLabelForDropdown.
                Arrays.stream(timeSeriesArraysSafe.toArray())
                        .filter(timeSerie -> timeSerie.getHeader() instanceof FewsTimeSeriesHeader)
                        .map(timeSerie -> ((FewsTimeSeriesHeader) timeSerie.getHeader()).getTaskRunDescriptor())
                        .distinct()
                        .forEach(taskRunDescriptor -> addItem(getLabelForDropdown(taskRunDescriptor),
                                                              taskRunDescriptor));
            }
            // Then load the remaining 'ordinary' statistics
            for (int k = 0; k < timeSeriesArraysSafe.size(); k++) {
                TimeSeriesArray array = timeSeriesArraysSafe.get(k);
                TimeSeriesHeader header = array.getHeader();
                // We don't want stats to be nested
                if (header instanceof FewsStatisticHeader)
                    continue;
                if (header instanceof FewsTimeSeriesHeader) {
                    FewsTimeSeriesHeader headerTS = (FewsTimeSeriesHeader) header;
                    // When runs are compared the run is added to the label, so the same key from
                    // different runs makes distinct items.
                    StatisticalTimeSeriesKey statKey = TimeSeriesStatisticalFunction.getKey(headerTS);
                    if (comparingRuns) {
                        TaskRunDescriptor taskRun = headerTS.getTaskRunDescriptor();
                        // Uses the task run id, preceded by the task description when that is not
                        // null or empty, so runs of the same task get distinct entries.
                        String description = taskRun.getTaskDescriptor().getDescription() != null &&
                                             !taskRun.getTaskDescriptor().getDescription().isEmpty() ?
                                taskRun.getTaskDescriptor().getDescription() + " " + taskRun.getId() : taskRun.getId();
                        addItem(statKey + " " + description, array);
                    } else {
                        addItem(statKey, array);
                    }
                }
            }
        }

        // Keeps the old index if the new list still has it, else falls back to item 0; with
        // currentIndex 5 and three items, item 0 is chosen.
        disableEvents = true;
        if (currentIndex != -1 && functionComboBox.getItemCount() >= currentIndex + 1)
            functionComboBox.setSelectedIndex(currentIndex);
        else {
            functionComboBox.setSelectedIndex(0);
            currentIndex = 0;
        }
        disableEvents = false;
        loadNewSelection();
        for (ActionListener actionListener : actionListeners)
            functionComboBox.addActionListener(actionListener);
    }

    /**
     * The label is the compare-runs text, the task description, the run's time0 (left out for
     * NONE), then a Local suffix for a current temporary IFD run or a Current suffix for another
     * current forecast.
     */
    private String getLabelForDropdown(TaskRunDescriptor taskRun) {
        String taskRunLabel;
        if (moduleRunDescriptors.isForecastCurrent(taskRun) && taskRun.isTemporaryIfdRun()) {
            taskRunLabel = " " + Messages.get("Statistics.Local");
        } else if (moduleRunDescriptors.isForecastCurrent(taskRun)) {
            taskRunLabel = " " + Messages.get("Statistics.Current");
        } else {
            taskRunLabel = "";
        }

        String timeLabel = taskRun.equals(TaskRunDescriptor.NONE) ? "" : " " + dateFormat.format(taskRun.getTime0());

        return Messages.get("Statistics.CompareRuns") + " " + taskRun
                .getTaskDescriptor().getDescription() + " " + timeLabel + taskRunLabel;
    }

    /**
     * The value is stored before the item is added, so any listener fired by the add already finds
     * it.
     */
    private void addItem(Comparable id, Object value) {
        levels.put(id, value);
        functionComboBox.addItem(id);
    }

    /**
     * Each listener gets the same event, with this panel as source.
     */
    private void fireUpdateEvent() {
        // Send the ActionEvent to our listeners
        ActionEvent actionEvent = new ActionEvent(this, 0, "threshold updated");
        for (ActionListener updateListener : updateListeners) {
            updateListener.actionPerformed(actionEvent);
        }
    }

    /**
     * NaN is ignored. The value goes under the key update uses for item 0, so the next update
     * shows it there; it also appends an item to the current list.
     */
    public void setReferenceLevel(float referenceLevel) {
        if (!Float.isNaN(referenceLevel))
            addItem(Messages.get("Statistics.ReferenceLevel"), referenceLevel);
    }

    public boolean isRelativeDifference() {
        return relativeDifferenceCheckBox.isSelected();
    }

    public void setRelativeDifferenceCheckBoxListener(ActionListener relativeDifferenceCheckBoxListener) {
        this.relativeDifferenceCheckBoxListener = relativeDifferenceCheckBoxListener;
    }

    public void setDateFormat(FastDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setModuleRunDescriptors(ModuleRunDescriptors moduleRunDescriptors) {
        this.moduleRunDescriptors = moduleRunDescriptors;
    }

}
