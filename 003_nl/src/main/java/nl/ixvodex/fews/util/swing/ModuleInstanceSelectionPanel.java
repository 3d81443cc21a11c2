/*
 * Shows module instance descriptors, identified by id, in a scrollable list under a "Module
 * Instances" header. It passes each settled selection change to a TimeSeriesSelectionController.
 * updateSelectable disables rows outside a given set and trims the selection to rows that are
 * still allowed. It raises disableEvents so that this change is not reported back. select and
 * getSelection let callers set and read the selection as descriptor sets.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.GridLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.util.ToolTippedListCellRenderer;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Enabled;
import nl.ixvodex.util.IconListCellRenderer;
import nl.ixvodex.util.IntArrayBuilder;

public class ModuleInstanceSelectionPanel extends DeprecatedHeaderPanel {
    private JList list = new JList();
    private TimeSeriesSelectionController context;
    /**
     * Raised only inside updateSelectable, to silence the listener while it rewrites the
     * selection.
     */
    private boolean disableEvents = false;

    public ModuleInstanceSelectionPanel(TimeSeriesSelectionController context,
                                        ModuleInstanceDescriptors descriptors,
                                        boolean selectAll) {
        super();
        if (context == null) {
            throw new IllegalArgumentException("panelContext == null");
        }
        if (descriptors == null) {
            throw new IllegalArgumentException("moduleInstanceList == null");
        }
        this.context = context;
        // Filled before the listener is attached, so an initial select-all is not reported.
        loadList(descriptors, selectAll);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(list, null);

        getContainerPanel().add(scrollPane);
        getContainerPanel().setLayout(new GridLayout(1, 0));
        setHeaderText("Module Instances");

        // Wraps the renderer the list already has, adding icon and tooltip layers on top.
        list.setCellRenderer(new ToolTippedListCellRenderer(new IconListCellRenderer(list.getCellRenderer())));
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                // Skips intermediate events while a drag is still changing the selection, and
                // changes made by updateSelectable; otherwise the controller gets the new
                // selection, or null when it is empty.
                if (event.getValueIsAdjusting()) {
                    return;
                }
                if (disableEvents) {
                    return;
                }
                context.updateForSelected(getSelection());
            }
        });
    }

    /**
     * For rows A, B, C with A and B selected and selectable {B}, A becomes disabled and only B
     * stays selected; the selection is cleared and rebuilt, then the list is repainted.
     */
    public void updateSelectable(ModuleInstanceDescriptors selectable) {
        disableEvents = true;
        ListModel listModel = list.getModel();
        IntArrayBuilder toSelect = Clasz.ints.newArrayBuilder();
        for (int i = 0; i < listModel.getSize(); i++) {
            ListItemDescriptor listItemDescriptor = (ListItemDescriptor) listModel.getElementAt(i);
            if (selectable.contains(listItemDescriptor.getModuleInstanceDescriptor())) {
                if (list.isSelectedIndex(i)) {
                    toSelect.add(i);
                }
                listItemDescriptor.setEnabled(true);
            } else {
                listItemDescriptor.setEnabled(false);
            }
        }
        list.clearSelection();
        list.setSelectedIndices(toSelect.build());
        list.repaint();
        disableEvents = false;
    }

    /**
     * Considers only rows that are enabled and contained in selected; this method does not raise
     * disableEvents, so its changes reach the controller.
     */
    public void select(ModuleInstanceDescriptors selected) {
        ListModel listModel = list.getModel();
        for (int i = 0; i < listModel.getSize(); i++) {
            ListItemDescriptor listItemDescriptor = (ListItemDescriptor) listModel.getElementAt(i);
            if (listItemDescriptor.isEnabled() && selected.contains(listItemDescriptor.getModuleInstanceDescriptor())) {
                list.setSelectedIndex(i);
            }
        }
    }


    /**
     * Returns the selected descriptors in list order, or null when nothing is selected.
     */
    public ModuleInstanceDescriptors getSelection() {
        Object[] selectedValues = list.getSelectedValues();
        if (selectedValues != null && selectedValues.length >= 1) {
            ModuleInstanceDescriptor[] selected = new ModuleInstanceDescriptor[selectedValues.length];
            for (int i = 0, selectedValuesLength = selectedValues.length; i < selectedValuesLength; i++) {
                ListItemDescriptor listItemDescriptor = (ListItemDescriptor) selectedValues[i];
                selected[i] = listItemDescriptor.getModuleInstanceDescriptor();
            }
            return ModuleInstanceUtils.asList(selected);
        } else {
            return null;
        }
    }

    /**
     * With selectAll the whole index range is selected under JList's default multiple-interval
     * mode; an empty list makes that call a no-op.
     */
    private void loadList(ModuleInstanceDescriptors moduleInstanceList, boolean selectAll) {
        DefaultListModel listModel = new DefaultListModel();
        for (int i = 0; i < moduleInstanceList.size(); i++) {
            listModel.addElement(new ListItemDescriptor((ModuleInstanceDescriptor) moduleInstanceList.get(i)));
        }
        list.setModel(listModel);
        if (!selectAll) {
            return;
        }
        list.setSelectionInterval(0, moduleInstanceList.size() - 1);
    }

    /**
     * Row wrapper whose toString returns the descriptor id; updateSelectable sets its enabled flag
     * and select checks it.
     */
    private class ListItemDescriptor implements Enabled {
        private ModuleInstanceDescriptor descriptor;
        private boolean enabled = true;

        ListItemDescriptor(ModuleInstanceDescriptor descriptor) {
            if (descriptor == null) {
                throw new IllegalArgumentException("descriptor == null");
            }
            this.descriptor = descriptor;
        }

        public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
            return descriptor;
        }

        public void setEnabled(boolean state) {
            enabled = state;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String toString() {
            return descriptor.getId();
        }
    }
}
