/*
 * Shows the available warm state times in a combo box and reports the chosen time as a
 * WarmModuleInstanceStateSelection. That selection covers the one-day period ending at the chosen
 * time, relative to timeZero. setStateTimes repopulates the list with events suppressed, and only
 * a later user or programmatic selection notifies the registered listeners. The closest-match and
 * exact-match setters map a relative time onto an item in the list.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

import nl.ixvodex.fews.system.data.runs.ModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.WarmModuleInstanceStateSelection;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;

public class WarmStateSelectionPanel extends TaskPropertiesComponentPanel {
    /**
     * Items are Long state times, formatted by the TimeListCellRenderer.
     */
    private JComboBox stateComboBox = new JComboBox<>();
    private DateFormat dateFormat = null;
    /**
     * False until setStateTimes or copy enables it, so selections made before any list is loaded
     * notify no one.
     */
    private boolean enableEvents = false;
    private long timeZero;

    public WarmStateSelectionPanel() {
        init();
    }

    /**
     * Nothing to commit: a chosen state time is reported at once.
     */
    public void commitEdit() {
    }

    private void init() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(PropertiesUtils.getLanguage()
                .getString("stateselection.warmstateselection")));
        add(stateComboBox, BorderLayout.CENTER);
        stateComboBox.setRenderer(new TimeListCellRenderer(new SimpleDateFormat("d-MM-yyyy HH:mm")));
        stateComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Deselection events are ignored; only a newly selected item triggers a report.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    comboBoxActionPerformed();
                }
            }
        });
    }

    public void setTimeZero(long timeZero) {
        this.timeZero = timeZero;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (Component component : getComponents())
            component.setEnabled(enabled);
    }

    /**
     * Events stay off while the list is rebuilt, because removing and inserting items changes the
     * selection. Inserting each time at index 0 reverses the input, so ascending [10, 20, 30] is
     * shown as [30, 20, 10].
     */
    public void setStateTimes(long[] times) {
        enableEvents = false;
        stateComboBox.removeAllItems();
        if (times.length > 0) {
            // most recent state time ends up first
            for (long time : times) {
                stateComboBox.insertItemAt(time, 0);
            }
        }
        enableEvents = true;
    }

    private void comboBoxActionPerformed() {
        if (!enableEvents) {
            return;
        }
        fireTaskPropertyChanged();
    }

    @Override
    void fireTaskPropertyChanged() {
        // Long.MIN_VALUE is the no-selection marker returned by getSelectedStateTime.
        long time = getSelectedStateTime();
        if (time == Long.MIN_VALUE) {
            return;
        }
        // For a chosen time T, the selection covers T−86400000 ms to T, expressed as offsets from
        // timeZero.
        Period period = new Period(time - 86400000L, time);
        RelativePeriod relativePeriod = period.toRelativePeriod(timeZero);
        WarmModuleInstanceStateSelection stateSelection = new WarmModuleInstanceStateSelection(relativePeriod);
        for (TaskPropertiesComponentListener listener : getTaskPropertiesComponentListeners()) {
            listener.setStateSelection(stateSelection);
        }
    }

    public boolean isTimeSelected() {
        return stateComboBox.getSelectedItem() != null;
    }

    private long getSelectedStateTime() {
        Object item = stateComboBox.getSelectedItem();
        if (item != null) {
            return (Long) stateComboBox.getSelectedItem();
        }
        return Long.MIN_VALUE;
    }

    /**
     * Copies the items, the selection index, the date format and the enabled state. Events are
     * turned on only after the items and selection are in place.
     */
    WarmStateSelectionPanel copy() {
        WarmStateSelectionPanel panel = new WarmStateSelectionPanel();
        panel.timeZero = timeZero;
        for (int i = 0; i < stateComboBox.getModel().getSize(); i++) {
            panel.stateComboBox.addItem(stateComboBox.getModel().getElementAt(i));
        }
        panel.stateComboBox.setSelectedIndex(stateComboBox.getSelectedIndex());
        panel.enableEvents = true;
        panel.setDateFormat(dateFormat);
        panel.setEnabled(isEnabled());
        return panel;
    }

    public boolean setSelectedRelativeStateTime(long relativeTime) {
        // The selection is cleared first, so a time missing from the list leaves nothing selected
        // and the method returns false.
        stateComboBox.setSelectedIndex(-1);
        stateComboBox.setSelectedItem(timeZero + relativeTime);
        return isTimeSelected();
    }

    /**
     * Selects the item nearest timeZero + relativeTime. A tie goes to the later index, because the
     * index is also updated when the new difference equals the best so far. For example, items
     * [30, 20, 10] with a target of 25 select 20. An empty list leaves nothing selected.
     */
    public void setClosestRelativeStateTime(long relativeTime) {
        stateComboBox.setSelectedIndex(-1);
        long diff = Long.MAX_VALUE;
        int diffIndex = -1;
        long stateTime = timeZero + relativeTime;
        for (int i = 0; i < stateComboBox.getItemCount(); i++) {
            long newdiff = Math.abs(((Long) stateComboBox.getItemAt(i)).longValue() - stateTime);
            diff = Math.min(diff, newdiff);
            if (diff == newdiff) {
                diffIndex = i;
            }
        }
        stateComboBox.setSelectedIndex(diffIndex);
    }

    /**
     * Same period as the notification, but returned directly; null when nothing is selected.
     */
    public ModuleInstanceStateSelection getWarmModuleInstanceStateSelection() {
        long time = getSelectedStateTime();
        if (time == Long.MIN_VALUE) {
            return null;
        }
        Period period = new Period(time - 86400000L, time);
        RelativePeriod relativePeriod = period.toRelativePeriod(timeZero);
        return new WarmModuleInstanceStateSelection(relativePeriod);
    }

    /**
     * Kept so that copy can hand the format to the new panel; the renderer is replaced to use it.
     */
    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
        stateComboBox.setRenderer(new TimeListCellRenderer(dateFormat));
    }
}
