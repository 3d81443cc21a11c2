/*
 * Lets the user pick one warm-state time from a combo box and reports the choice as a
 * WarmStateSelection covering the 24 hours that end at the chosen time, expressed relative to the
 * stored time zero. The owner fills the list with setStateTimes and sets time zero with
 * setTimeZero. User selections then reach the registered listeners through the item listener,
 * comboBoxActionPerformed and fireTaskPropertyChanged. The flag enableEvents silences this path
 * while the list is rebuilt, and getWarmStateSelection returns the same selection on demand.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeZoneUtils;

public class WarmStateSelectionPanel extends TaskPropertiesComponentPanel {
	private JComboBox stateComboBox = new JComboBox();
	private DateFormat dateFormat = null;
	/**
	 * Starts false, so selections made before the first setStateTimes call, or while the list is
	 * refilled, reach no listener.
	 */
	private boolean enableEvents = false;
	/**
	 * Absolute reference time in milliseconds; relative times passed in and periods sent out are
	 * offsets from it.
	 */
	private long timeZero;

	public WarmStateSelectionPanel() {
		init();
	}

	@Override
	public void commitEdit() {
	}

	private void init() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(Messages.get("stateselection.warmstateselection")));
		add(stateComboBox, BorderLayout.CENTER);
		// Default rendering in GMT until setDateFormat replaces the renderer.
		stateComboBox.setRenderer(new TimeListCellRenderer(FastDateFormat.getInstance("d-MM-yyyy HH:mm", TimeZoneUtils.GMT, Locale.US, null)));
		stateComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Only the SELECTED half of a change is handled, so one user choice notifies
				// listeners once and not also for the deselected item.
				if (e.getStateChange() == ItemEvent.SELECTED)
					comboBoxActionPerformed();
			}
		});
	}

	public void setTimeZero(long time0) {
		timeZero = time0;
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		Component[] components = getComponents();
		for (Component component : components)
			component.setEnabled(b);
	}

	public void setStateTimes(long[] stateTimes) {
		// Events are off while items are removed and added, so the rebuild itself sends no
		// selection to the listeners.
		enableEvents = false;
		Object selectedObject = stateComboBox.getSelectedItem();
		stateComboBox.removeAllItems();
		if (stateTimes.length > 0) {
			// Inserting each time at index 0 reverses the order: times {t1, t2, t3} appear as t3,
			// t2, t1.
			for (long stateTime : stateTimes)
				stateComboBox.insertItemAt(stateTime, 0);
		}
		// Restores the previous choice if that time is still present; otherwise the combo keeps
		// the selection it was left with after the rebuild.
		stateComboBox.setSelectedItem(selectedObject);
		enableEvents = true;
	}

	private void comboBoxActionPerformed() {
		if (!enableEvents)
			return;
		fireTaskPropertyChanged();
	}

	void fireTaskPropertyChanged() {
		long selectedStateTime = getSelectedStateTime();
		if (selectedStateTime == Long.MIN_VALUE)
			return;
		// 86400000 ms is one day; a selection 3 h before time zero gives a period from -27 h to -3
		// h.
		RelativePeriod relativePeriod = new Period(selectedStateTime - 86400000L, selectedStateTime).toRelativePeriod(timeZero);
		WarmStateSelection stateSelection = new WarmStateSelection(relativePeriod);
		TaskPropertiesComponentListener[] tpclArray = getTaskPropertiesComponentListeners();
		for (TaskPropertiesComponentListener listener : tpclArray)
			listener.setStateSelection(stateSelection);
	}

	public boolean isTimeSelected() {
		return stateComboBox.getSelectedItem() != null;
	}

	private long getSelectedStateTime() {
		if (stateComboBox.getSelectedItem() != null)
			return ((Long) stateComboBox.getSelectedItem()).longValue();
		return Long.MIN_VALUE;
	}

	/**
	 * Builds an independent panel with the same items in the same order, the same selection index,
	 * time zero, date format and enabled state, and with events already on.
	 */
	WarmStateSelectionPanel copy() {
		WarmStateSelectionPanel warmStateSelectionPanel = new WarmStateSelectionPanel();
		warmStateSelectionPanel.timeZero = timeZero;
		for (int i = 0; i < this.stateComboBox.getModel().getSize(); i++)
			warmStateSelectionPanel.stateComboBox.addItem(this.stateComboBox.getModel().getElementAt(i));
		warmStateSelectionPanel.stateComboBox.setSelectedIndex(this.stateComboBox.getSelectedIndex());
		warmStateSelectionPanel.enableEvents = true;
		warmStateSelectionPanel.setDateFormat(this.dateFormat);
		warmStateSelectionPanel.setEnabled(isEnabled());
		return warmStateSelectionPanel;
	}

	public boolean setSelectedRelativeStateTime(long relativeStateTime) {
		// Clearing first makes the result false when the absolute time is not one of the items,
		// because the combo does not select an item that is not in its list.
		stateComboBox.setSelectedIndex(-1);
		stateComboBox.setSelectedItem(timeZero + relativeStateTime);
		return isTimeSelected();
	}

	/**
	 * Picks, among items inside the absolute period, the one nearest that period's end; if none
	 * lies inside, the selection stays cleared.
	 */
	public void setClosestRelativeStateTime(RelativePeriod relativePeriod) {
		Period absolutePeriod = relativePeriod.getPeriod(timeZero);
		stateComboBox.setSelectedIndex(-1);
		long minDiff = Long.MAX_VALUE;
		int selectedIndex = -1;
		long relativeStateTime = timeZero + relativePeriod.getRelativeEndTime();
		for (int i = 0; i < stateComboBox.getItemCount(); i++) {
			Long item = (Long)stateComboBox.getItemAt(i);
			if (absolutePeriod.contains(item.longValue())) {
				long diff = Math.abs(item.longValue() - relativeStateTime);
				minDiff = Math.min(minDiff, diff);
				// On equal distance the later index wins, because the test also passes when diff
				// equals the earlier minimum.
				if (minDiff == diff) {
					selectedIndex = i;
				}
			}
		}
		stateComboBox.setSelectedIndex(selectedIndex);
	}

	public StateSelection getWarmStateSelection() {
		long selectedStateTime = getSelectedStateTime();
		// Null means no time is selected.
		if (selectedStateTime == Long.MIN_VALUE) return null;
		RelativePeriod relativePeriod = new Period(selectedStateTime - 86400000L, selectedStateTime).toRelativePeriod(timeZero);
		return new WarmStateSelection(relativePeriod);
	}

	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
		stateComboBox.setRenderer(new TimeListCellRenderer(dateFormat));
	}
}
