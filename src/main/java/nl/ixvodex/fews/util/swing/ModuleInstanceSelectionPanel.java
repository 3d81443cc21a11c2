/*
 * Shows the module instance descriptors as a scrollable list under the header "Module Instances"
 * and reports each completed user selection to the time series selection controller. The
 * controller can narrow the choice through updateSelectable, which disables items outside the
 * given set and keeps a selection only on items that stay enabled. The disableEvents flag is
 * raised around these programmatic selection changes, so the listener does not send them back to
 * the controller.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.GridLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ToolTippedListCellRenderer;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.util.Enabled;
import nl.ixvodex.util.IconListCellRenderer;
import nl.ixvodex.util.IntArrayList;

public class ModuleInstanceSelectionPanel extends HeaderPanel {

	private JList list = new JList();
	private TimeSeriesSelectionController context;

	/**
	 * Determines if the context is currently updating the selection from another
	 * panel.
	 */
	private boolean disableEvents = false;

	/**
	 * Creates a stand alone list panel. The panel context cannot be null. In
	 * addition, a list of module instances will be need to load the list.
	 *
	 * @param panelContext
	 *          the time series selection controller (aka, context).
	 * @param moduleInstanceList
	 *          a valid module instance list. It cannot be null.
	 * @exception IllegalArgumentException
	 *              is thrown if panelContext is null Precondition: panelContext !=
	 *              null
	 * @exception IllegalArgumentException
	 *              is thrown if moduleInstanceList is null Precondition: moduleInstanceList != null
	 * @param selectAll
	 *          if true, selects all items in the list.
	 */
	public ModuleInstanceSelectionPanel(TimeSeriesSelectionController panelContext,
																			ModuleInstanceDescriptors moduleInstanceList,
																			boolean selectAll) {
		if (panelContext == null) {
			throw new IllegalArgumentException("panelContext == null");
		}
		if (moduleInstanceList == null) {
			throw new IllegalArgumentException("moduleInstanceList == null");
		}
		this.context = panelContext;
		// The list is filled and optionally fully selected before the selection listener is added,
		// so the initial selection sends no update to the controller.
		loadList(moduleInstanceList, selectAll);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getViewport().add(list, null);
		getContainerPanel().add(scrollPane);
		// A one-row GridLayout lets the single scroll pane take the whole container area that
		// HeaderPanel stretches below the header.
		getContainerPanel().setLayout(new GridLayout(1, 0));
		setHeaderText("Module Instances");
		list.setCellRenderer(new ToolTippedListCellRenderer(new IconListCellRenderer(list.getCellRenderer())));
		list.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent evt) {
				// Skips intermediate events, for example while the mouse drags over items, so the
				// controller sees only the final selection.
				if (evt.getValueIsAdjusting()) {
					return;
				}
				if (disableEvents) {
					return;
				}
				// getSelection returns null when nothing is selected, so clearing the list passes
				// null to the controller.
				context.updateForSelected(getSelection());
			}
		});

	}

	/**
	 * Keeps a selected item selected only if it is also in the selectable set. Example: with four
	 * items, items 1 and 2 selected and a set holding items 0 and 2, items 0 and 2 are enabled, 1
	 * and 3 are disabled, and only item 2 stays selected.
	 */
	public void updateSelectable(ModuleInstanceDescriptors selectableModuleInstances) {
		disableEvents = true;
		ListModel listModel = list.getModel();
		IntArrayList selectedIndices = new IntArrayList();
		for (int i = 0; i < listModel.getSize(); i++) {
			ListItemDescriptor listItem = (ListItemDescriptor) listModel.getElementAt(i);
			if (selectableModuleInstances.contains(listItem.getModuleInstanceDescriptor())) {
				if (list.isSelectedIndex(i)) {
					selectedIndices.add(i);
				}
				listItem.setEnabled(true);
			} else {
				listItem.setEnabled(false);
			}
		}
		list.clearSelection();
		list.setSelectedIndices(selectedIndices.toArray());
		// Changing an item's enabled flag fires no list model event, so the list is repainted
		// explicitly to show the new states.
		list.repaint();
		disableEvents = false;
	}

	public ModuleInstanceDescriptors getSelection() {
		Object[] objects = list.getSelectedValues();
		if (objects == null || objects.length < 1) {
			return null;
		}
		ModuleInstanceDescriptor[] modInstDescriptors = new ModuleInstanceDescriptor[objects.length];
		for (int i = 0, n = objects.length; i < n; i++) {
			ListItemDescriptor descriptor = (ListItemDescriptor) objects[i];
			modInstDescriptors[i] = descriptor.getModuleInstanceDescriptor();
		}
		// Descriptors come back in the order of getSelectedValues, which is ascending list index.
		return ModuleInstanceUtils.asList(modInstDescriptors);
	}

	private void loadList(ModuleInstanceDescriptors moduleInstanceList, boolean selectAll) {
		DefaultListModel listModel = new DefaultListModel();
		for (int i = 0; i < moduleInstanceList.size(); i++) {
			ListItemDescriptor listItem = new ListItemDescriptor(moduleInstanceList.get(i));
			listModel.addElement(listItem);
		}
		list.setModel(listModel);
		if (!selectAll) {
			return;
		}
		// For an empty descriptor list the interval is (0, -1), which the Swing selection model
		// treats as selecting nothing.
		list.setSelectionInterval(0, moduleInstanceList.size() - 1);
	}

	/**
	 * Wraps one descriptor so the list shows its id through toString and holds the enabled flag
	 * that updateSelectable sets.
	 */
	private class ListItemDescriptor implements Enabled {

		private boolean enabled = true;
		private ModuleInstanceDescriptor descriptor;

		ListItemDescriptor(ModuleInstanceDescriptor descriptor) {
			if (descriptor == null) {
				throw new IllegalArgumentException("descriptor == null");
			}
			this.descriptor = descriptor;
		}

		public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
			return descriptor;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public String toString() {
			return descriptor.getId();
		}

	}
}
