/*
 * Shows a modeless dialog with a scrollable list of strings from which the user picks items and
 * confirms with OK. The list model and the allItems copy are filled together by the constructor or
 * setItems, and init preselects entries by looking them up in allItems. The OK button copies the
 * list's selection into selectedItems, notifies the optional listener and closes the dialog. When
 * the dialog is built as read-only, a custom selection model swallows plain click selections and
 * no Cancel button is offered. Callers read the result afterwards through getSelectedItems.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.contentarchive;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;

public class SelectionPanel extends JDisposableDialog {

    /**
     * Filled only when OK is pressed and emptied only by init, so repeated OK presses without init
     * accumulate entries.
     */
    private final ArrayList<String> selectedItems = new ArrayList<String>();
    private final ArrayList<String> allItems = new ArrayList<String>();
    private final JList<String> selectionList;
    private final DefaultListModel<String> defaultListModel;
    private final boolean editable;

    /**
     * Only setSelectionInterval is gated; addSelectionInterval, which JList.setSelectedIndices
     * uses in init, is not, so preselection still shows in read-only mode.
     */
    private final DefaultListSelectionModel defaultListSelectionModel = new DefaultListSelectionModel()
    {
        @Override
        public void setSelectionInterval(int i, int i1) {
            if (editable) {
                super.setSelectionInterval(i, i1);
            } else {
                // The base model ignores an interval whose ends are -1, so in read-only mode a
                // plain click leaves the current selection as it is.
                super.setSelectionInterval(-1, -1);
            }
        }
    };

    private ActionListener actionListener = null;

    public SelectionPanel(JFrame parent, String title, String[] items, boolean editable)
    {
        super(parent, Dialog.ModalityType.MODELESS);
        this.editable = editable;

        defaultListModel = new DefaultListModel<String>();
        for(String item : items)
        {
            allItems.add(item);
            defaultListModel.addElement(item);
        }

        selectionList = new JList<String>(defaultListModel);
        selectionList.setSelectionModel(defaultListSelectionModel);
        JPanel selectionPanel = new JPanel();
        selectionPanel.setLayout(new BorderLayout());
        JScrollPane sp = new JScrollPane(selectionList);
        selectionPanel.add(sp, BorderLayout.CENTER);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(selectionPanel, BorderLayout.CENTER);

        this.setLayout(new BorderLayout());
        this.add(mainPanel, BorderLayout.CENTER);

        JButtonPanel buttonPanel = new JButtonPanel(rootPane);
        buttonPanel.addOkButton(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Values come back in ascending list index order and are appended after whatever
                // selectedItems already holds.
                for (Object selectedItem : selectionList.getSelectedValues())
                {
                    selectedItems.add((String) selectedItem);
                }
                if (actionListener != null) {
                    // The event's source is this anonymous listener, not the dialog, and its
                    // command is empty, so receivers fetch the result through getSelectedItems.
                    actionListener.actionPerformed(new ActionEvent(this, 0, ""));
                }
                dispose();
            }
        });
        // Read-only dialogs get only OK, which still runs the listener with whatever is selected.
        if (editable) {
            buttonPanel.addCancelButton(e -> dispose());
        }
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        pack();
        // The fixed 300 by 400 size replaces the size pack computed; pack still lays the
        // components out first.
        setSize(new Dimension(300, 400));
        setTitle(title);
        WindowUtils.centerToOwner(this);
    }

    public void setActionListener(ActionListener actionListener)
    {
        this.actionListener = actionListener;
    }

    /**
     * Replaces the visible list and allItems in the same order, so positions in allItems keep
     * matching list rows; any selection on the old rows is lost.
     */
    public void setItems(String[] items)
    {
        allItems.clear();
        defaultListModel.clear();
        for(String item : items)
        {
            defaultListModel.addElement(item);
            allItems.add(item);
        }
    }

    /**
     * Does nothing if either array is null. The indices are positions in the given allItems array
     * but are applied to the rows already shown, so both are expected to share order. A name not
     * found yields -1, which JList skips. Example: allItems {"a","b","c"} and selected {"c","a"}
     * give indices {2,0}, selecting rows 0 and 2.
     */
    public void init(String[] selectedItems, String[] allItems)
    {
        if (selectedItems == null || allItems == null)
        {
            return;
        }
        this.allItems.clear();

        Collections.addAll(this.allItems, allItems);

        // Clearing here discards any earlier OK result before the new preselection.
        this.selectedItems.clear();

        int[] indices = new int[selectedItems.length];
        for (int i = 0; i < selectedItems.length; i++)
        {
            indices[i] = this.allItems.indexOf(selectedItems[i]);
        }
        selectionList.setSelectedIndices(indices);
    }


    /**
     * Returns the items collected by the OK button, passed through Clasz.strings.newArrayFrom;
     * empty until OK has been pressed after the last init.
     */
    public String[] getSelectedItems()
    {
        return Clasz.strings.newArrayFrom(selectedItems);
    }

}
