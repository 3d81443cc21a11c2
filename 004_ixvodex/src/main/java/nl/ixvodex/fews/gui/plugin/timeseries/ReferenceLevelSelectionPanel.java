/*
 * Builds a Swing row for choosing a reference level for statistics: a number field, a combo box of
 * choices, an Apply button and, optionally, a relative-difference check box. Each combo item is a
 * key into `levels`, whose value is a Float (typed value or threshold), a TimeSeriesArray (a
 * specific series) or a TaskRunDescriptor (a run to compare against). `update` rebuilds the items
 * from the shown series, and `getReferenceLevel` turns the current key into a ReferenceLevel.
 * Changing the selection saves the typed value, loads the new entry into the field and notifies
 * the update listeners. `setModuleRunDescriptors` and `setDateFormat` need to be called before
 * `update` adds run entries, because their labels use both.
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
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.swing.JToolBarComboBox;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class ReferenceLevelSelectionPanel extends JPanel
{
  private static final Messages MESSAGES = Messages.initLanguage(ReferenceLevelSelectionPanel.class.getPackage().getName(), "messages");

  /**
   * Placeholder shown while no value has been typed; its length also sets the field width.
   */
  private final String enterValueText = MESSAGES.getString("Statistics.EnterValue");
  private final JCheckBox relativeDifferenceCheckBox;
  /**
   * Optional outside listener, called before the update listeners each time the check box is
   * toggled.
   */
  private ActionListener relativeDifferenceCheckBoxListener = null;

  private final JTextField referenceField;
  /**
   * After `update`, index 0 always holds the manually typed reference-level key; only that entry
   * is editable.
   */
  private final JComboBox<Comparable> functionComboBox;
  /**
   * `update` never clears this map, so a typed value stored under the reference-level key survives
   * rebuilds and is restored as the first item.
   */
  private final HashMap<Comparable, Object> levels = new HashMap<Comparable, Object>();
  private final NumberFormat numberFormat = NumberFormat.getNumberInstance();

  private FastDateFormat dateFormat = null;
  private ModuleRunDescriptors moduleRunDescriptors = null;

  /**
   * Index whose value the field currently shows; -1, set by `reset`, forces `update` to select
   * index 0.
   */
  private int currentIndex = 0;
  private final ArrayList<ActionListener> updateListeners = new ArrayList<ActionListener>();
  /**
   * Set while `update` selects programmatically, so the combo listener does not save or load field
   * text mid-rebuild.
   */
  private boolean disableEvents = false;

  /**
   * Series grouped by time series set and location; filled only when run comparison is offered,
   * and read by `getReferenceLevel` for run entries.
   */
  private Map<Box<TimeSeriesSet, Location>, List<TimeSeriesArray>> timeSeriesGroupedByTimeSeriesSetAndLocation = new HashMap<Box<TimeSeriesSet, Location>, List<TimeSeriesArray>>();

  public ReferenceLevelSelectionPanel(boolean withRelativeDifference) {
    setLayout(new GridBagLayout());

    referenceField = new JFormattedTextField(numberFormat);
    initReferenceField();

    functionComboBox = new JToolBarComboBox();
    // Shared by the combo box and Apply. Saving must come before the index changes, because
    // `loadNewSelection` overwrites the field text with the new entry's value.
    ActionListener actionListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (disableEvents) return;
        saveOldSelection();
        currentIndex = functionComboBox.getSelectedIndex();
        loadNewSelection();
        fireUpdateEvent();
      }
    };
    functionComboBox.addActionListener(actionListener);
    functionComboBox.setRenderer(new TimeSeriesListCellRenderer());

    JButton applyButton = new JButton();
    applyButton.setMnemonic(MESSAGES.getMnemonic("Global.Apply"));
    applyButton.setText(MESSAGES.getString("Global.Apply"));
    // With the selection unchanged, Apply just stores the typed value again and notifies
    // listeners.
    applyButton.addActionListener(actionListener);

    if(withRelativeDifference) {
      relativeDifferenceCheckBox = new JCheckBox(MESSAGES.getString("Statistics.RelativeDifference"));
      relativeDifferenceCheckBox.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // The outside listener runs first, then the update listeners, so they see its effects.
          if(relativeDifferenceCheckBoxListener != null)
            relativeDifferenceCheckBoxListener.actionPerformed(new ActionEvent(ReferenceLevelSelectionPanel.this, 0, "checkbox selected"));
          fireUpdateEvent();
        }
      });
    }
    else
      relativeDifferenceCheckBox = null;

    // All components sit in one row, left to right, sharing these constraints.
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.weightx = .5;
    gridBagConstraints.weighty = .5;
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(0, 2, 0, 2);

    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    add(referenceField, gridBagConstraints);
    gridBagConstraints.gridx = 1;
    add(functionComboBox, gridBagConstraints);
    gridBagConstraints.gridx = 2;
    add(applyButton, gridBagConstraints);
    if(withRelativeDifference) {
      gridBagConstraints.gridx = 3;
      add(relativeDifferenceCheckBox, gridBagConstraints);
    }
  }

  private void initReferenceField() {
    referenceField.setColumns(enterValueText.toCharArray().length);
    referenceField.setHorizontalAlignment(JTextField.RIGHT);
    referenceField.setText(enterValueText);
    referenceField.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        // Selecting the whole text on focus lets typing replace the placeholder or old value.
        referenceField.setCaretPosition(0);
        referenceField.setSelectionEnd(referenceField.getText().length());
      }
    });
    referenceField.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        // Enter stores the typed value and notifies without changing the selection.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          e.consume();
          saveOldSelection();
          fireUpdateEvent();
        }
      }
    });
    referenceField.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() != 2) return;
        // A double click empties the field for a new value.
        referenceField.setText(null);
      }
    });
  }

  /**
   * Rebuilds with no series, leaving only the reference-level entry, selected at index 0.
   */
  public void reset() {
    currentIndex = -1;
    update(null, false);
  }

  private void loadNewSelection() {
    // Only the manual entry at index 0 may be edited; thresholds are shown read-only.
    referenceField.setEditable(currentIndex == 0);
    Comparable key = (Comparable)functionComboBox.getItemAt(currentIndex);
    Object entry = levels.get(key);
    // A Float entry shows its value; an editable entry with no saved value shows the placeholder;
    // series and run entries hide the field.
    if (entry instanceof Float) {
      referenceField.setText(numberFormat.format(entry));
      referenceField.setVisible(true);
    }
    else if (referenceField.isEditable()) {
      referenceField.setText(enterValueText);
      referenceField.setVisible(true);
    }
    else {
      referenceField.setText(null);
      referenceField.setVisible(false);
    }
  }

  private void saveOldSelection() {
    String text = referenceField.getText();
    // Only index 0 is stored. NumberFormat parses a leading number, so "12.5abc" stores 12.5,
    // while the placeholder text fails to parse and the previous value stays.
    if (currentIndex == 0) {
      Comparable key = (Comparable)functionComboBox.getItemAt(currentIndex);
      try {
        Number number = numberFormat.parse(text);
        levels.put(key, number.floatValue());
      }
      catch (ParseException ignored) {
      }
    }
  }

  public void addUpdateActionListener(ActionListener actionListener) {
    if (updateListeners.contains(actionListener)) return;
    updateListeners.add(actionListener);
  }

  public void removeUpdateActionListener(ActionListener actionListener) {
    updateListeners.remove(actionListener);
  }

  /**
   * The argument is used only for run entries, to find the matching series in its own set and
   * location group.
   */
  public ReferenceLevel getReferenceLevel(TimeSeriesArray timeSeriesArray) {
    Comparable key = (Comparable)functionComboBox.getItemAt(currentIndex);
    Object entry = levels.get(key);
    if (entry instanceof Float)
      return new ReferenceLevel(key, (Float)entry);
    else if (entry instanceof TimeSeriesArray)
      return new ReferenceLevel(key, (TimeSeriesArray)entry, 0);
    else if (entry instanceof TaskRunDescriptor) {
      TaskRunDescriptor taskRunDescriptor = (TaskRunDescriptor) entry;

      // The argument's header is cast to FewsTimeSeriesHeader; the first series of its group
      // produced by the selected run is returned.
      FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
      final Box<TimeSeriesSet, Location> timeSeriesSetAndLocation = new Box<TimeSeriesSet, Location>(fewsTimeSeriesHeader.getTimeSeriesSet(), fewsTimeSeriesHeader.getLocation());
      List<TimeSeriesArray> timeSeriesArraysToTakeAlternativeRefTimeSeriesFrom = timeSeriesGroupedByTimeSeriesSetAndLocation.get(timeSeriesSetAndLocation);

      List<TimeSeriesArray> timeSeriesArrays = timeSeriesArraysToTakeAlternativeRefTimeSeriesFrom.stream()
              .filter(timeSeriesArrayWithTaskRunDescriptor -> taskRunDescriptor.equals(((FewsTimeSeriesHeader) timeSeriesArrayWithTaskRunDescriptor.getHeader()).getTaskRunDescriptor()))
              .collect(Collectors.toList());

      if (!timeSeriesArrays.isEmpty()) {
        return new ReferenceLevel(key, timeSeriesArrays.get(0), 0);
      }
    }
    // Fallback when the key has no value or the group has no series from the selected run.
    return new ReferenceLevel("nan", Float.NaN);
  }

    public void update(TimeSeriesArrays timeSeriesList, boolean alsoAddSpecificTimeSeries) {
    // Null is treated as an empty list, which is how `reset` clears everything but the
    // reference-level entry.
    if (timeSeriesList == null) timeSeriesList = new TimeSeriesArrays(TimeSeriesHeader.class, 0);

      timeSeriesGroupedByTimeSeriesSetAndLocation.clear();
      // Listeners are detached so that clearing and refilling the items cannot run save/load with
      // a stale index; they are reattached at the end.
      ActionListener[] listeners = functionComboBox.getActionListeners();
    for (ActionListener listener : listeners)
      functionComboBox.removeActionListener(listener);

    functionComboBox.removeAllItems();
    String key = MESSAGES.getString("Statistics.ReferenceLevel");
    // Restores the typed value, if any; on first use the value is null and the field shows the
    // placeholder.
    addItem(key, levels.get(key));

    Set<String> thresholdsAdded = new HashSet<String>();
    for (int t = 0; t < timeSeriesList.size(); t++) {
      TimeSeriesArray timeSeriesArray = timeSeriesList.get(t);
      TimeSeriesHeader header = timeSeriesArray.getHeader();
      // Statistic headers are skipped here and in the specific-series loop below.
      if (header instanceof FewsStatisticHeader) continue;
      if (header instanceof FewsTimeSeriesHeader) {
        FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
        for (int i = 0; i < fewsHeader.getHighLevelThresholdCount(); i++) {
          TimeSeriesHeader.Threshold threshold = fewsHeader.getHighLevelThreshold(i);
          float value = threshold.getValue();
          if (Float.isNaN(value)) continue;
          // Thresholds are merged by name across series, first non-NaN value wins: "Alarm" at 3.2
          // then 3.5 yields one "Alarm" item worth 3.2.
          if (!thresholdsAdded.contains(threshold.getName())) {
            addItem(threshold.getName(), value);
            thresholdsAdded.add(threshold.getName());
          }
        }
      }
    }

    if (alsoAddSpecificTimeSeries) {
      // One group per pair of time series set and location, holding every FEWS series of that
      // pair.
      timeSeriesGroupedByTimeSeriesSetAndLocation = Arrays.stream(timeSeriesList.toArray())
              .filter(timeSeriesArray -> timeSeriesArray.getHeader() instanceof FewsTimeSeriesHeader)
              .collect(Collectors.groupingBy(timeSeriesArray -> {
                FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
                return new Box<TimeSeriesSet, Location>(timeSeriesHeader.getTimeSeriesSet(), timeSeriesHeader.getLocation());
              }, Collectors.toCollection(ArrayList::new)));

      /* alternative reference runs are only offered when every set/location group holds more than one series */
      final boolean allowingAddingAlternativeReferenceTimeSeries = timeSeriesGroupedByTimeSeriesSetAndLocation.values().stream()
              .allMatch(ts -> ts.size() > 1);

      // If any group holds a single series, run comparison is dropped and the grouping cleared;
      // with no groups at all, allMatch is true.
      if(!allowingAddingAlternativeReferenceTimeSeries) {
        timeSeriesGroupedByTimeSeriesSetAndLocation.clear();
      }

      if (allowingAddingAlternativeReferenceTimeSeries) {
        // One comparison item per distinct task run among the series.
        Arrays.stream(timeSeriesList.toArray())
                .filter(timeSeriesArray -> timeSeriesArray.getHeader() instanceof FewsTimeSeriesHeader)
                .map(timeSeriesArray -> ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getTaskRunDescriptor())
                .distinct()
                .forEach(taskRunDescriptor -> addItem(getLabelForDropdown(taskRunDescriptor), taskRunDescriptor));
      }

      for (int t = 0; t < timeSeriesList.size(); t++) {
        TimeSeriesArray timeSeriesArray = timeSeriesList.get(t);
        TimeSeriesHeader header = timeSeriesArray.getHeader();
        if (header instanceof FewsStatisticHeader) continue;
        if (header instanceof FewsTimeSeriesHeader) {
            FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
            StatisticalTimeSeriesKey rowKey = TimeSeriesStatisticalFunction.getKey(fewsHeader);
          if (allowingAddingAlternativeReferenceTimeSeries) {
            String dropdownLabel = null;

            // The task description, or the run id when it is empty, is appended so equal row keys
            // from different runs get distinct items.
            if (fewsHeader.getTaskRunDescriptor().getTaskDescriptor().getDescription() != null &&
                    !fewsHeader.getTaskRunDescriptor().getTaskDescriptor().getDescription().isEmpty())
              dropdownLabel = fewsHeader.getTaskRunDescriptor().getTaskDescriptor().getDescription();
            else
              dropdownLabel = fewsHeader.getTaskRunDescriptor().getId();

            addItem(rowKey + " " + dropdownLabel, timeSeriesArray);
          } else
            addItem(rowKey, timeSeriesArray);
        }
      }
    }
    disableEvents = true;
    // The previous index is kept if it still exists: with 3 items, index 2 stays but index 5 falls
    // back to 0.
    if (currentIndex == -1 || functionComboBox.getItemCount() < currentIndex + 1) {
      functionComboBox.setSelectedIndex(0);
      currentIndex = 0;
    }
    else
      functionComboBox.setSelectedIndex(currentIndex);
    disableEvents = false;
    // Syncs the field with the final selection once events are enabled again.
    loadNewSelection();

    for (ActionListener listener : listeners)
      functionComboBox.addActionListener(listener);
  }

  /**
   * Label is the compare-runs text, task description and formatted time zero (omitted for NONE),
   * then a Local suffix for a current temporary IFD run or Current for another current run.
   */
  private String getLabelForDropdown(TaskRunDescriptor taskRunDescriptor) {
    String current = "";
    if(moduleRunDescriptors.isForecastCurrent(taskRunDescriptor) && taskRunDescriptor.isTemporaryIfdRun())
      current = " " + MESSAGES.getString("Statistics.Local");
     else if(moduleRunDescriptors.isForecastCurrent(taskRunDescriptor))
      current = " " + MESSAGES.getString("Statistics.Current");

    String dateDescription = taskRunDescriptor.equals(TaskRunDescriptor.NONE) ? "" : " " + dateFormat.format(taskRunDescriptor.getTime0());

    return MESSAGES.getString("Statistics.CompareRuns") + " " + taskRunDescriptor.getTaskDescriptor().getDescription() + " " + dateDescription + current;
  }

  /**
   * The value is stored before the item is added, so it is already in `levels` when the combo box
   * reacts. Re-adding a key replaces its value but adds a second item.
   */
  private void addItem(Comparable key, Object value) {
    levels.put(key, value);
    functionComboBox.addItem(key);
  }

  private void fireUpdateEvent() {
    // Every update listener gets the same event, with this panel as source.
    ActionEvent event = new ActionEvent(this, 0, "threshold updated");
    for (ActionListener listener : updateListeners)
      listener.actionPerformed(event);
  }

  /**
   * NaN is ignored. Otherwise the value is stored under the reference-level key, which index 0
   * also uses, and an item with that key is appended.
   */
  public void setReferenceLevel(float reference) {
    if (!Float.isNaN(reference))
      addItem(MESSAGES.getString("Statistics.ReferenceLevel"), reference);
  }

  public boolean isRelativeDifference() {
    // False when the panel was built without the check box.
    return relativeDifferenceCheckBox == null ? false : relativeDifferenceCheckBox.isSelected();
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
