/*
 * Lets the user build an ordered list of attribute defs from a sorted single-choice list. Add
 * appends the chosen def to both the result list and a read-only comma-separated text field;
 * Remove All empties both. OK clears the canceled flag and disposes, while Cancel only disposes.
 * After the dialog closes the caller reads isCanceled and then getSelectedAttributes.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;

public class ListSelectionDialog extends JDisposableDialog {

    private final JList itemsList = new JList<>();
    private final JTextField jTextField;
    /**
     * Keeps the order of additions and allows the same def more than once, since Add does not
     * check for duplicates.
     */
    private final List<AttributeDef> selectedAttributes = new ArrayList<>();
    /**
     * Starts true, so any close other than OK reports the dialog as canceled.
     */
    private boolean canceled = true;

    private final ActionListener cancelListener = e -> dispose();

    private final ActionListener okListener = e -> {
        canceled = false;
        dispose();
    };

    private final ActionListener addListener = new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent e) {
            AttributeDef selectedDef = (AttributeDef) itemsList.getSelectedValue();
            // With single selection at most one value is chosen; null means nothing is selected
            // and nothing is added.
            if (selectedDef == null) return;
            selectedAttributes.add(selectedDef);
            String newDef = selectedDef.toString();
            String fullList = jTextField.getText();
            // The first entry is written without a leading comma; later entries are appended after
            // one.
            if (fullList == null || fullList.trim().isEmpty()) fullList = newDef;
            else fullList += "," + newDef;
            jTextField.setText(fullList);
        }
    };

    private final ActionListener removeAllListener = new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent e) {
            selectedAttributes.clear();
            jTextField.setText("");
        }
    };

    ListSelectionDialog(Window parent, String title, Set<AttributeDef> itemSet, AttributeDef[] initAttributeDefs) {
        super(parent, true);
        // The initial defs fill the result list, so OK with no changes returns them.
        selectedAttributes.addAll(Arrays.asList(initAttributeDefs));
        // Adds NAME and ID to the caller's own set, so they are always offered; being a set, it
        // ignores them if already present.
        itemSet.add(AttributeDef.Predefined.NAME);
        itemSet.add(AttributeDef.Predefined.ID);
        this.setTitle(title);
        this.setLayout(new BorderLayout());

        this.itemsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        Object[] items = itemSet.toArray();
        // Sorts by natural ordering, which needs the set's elements to be mutually comparable.
        Arrays.sort(items);
        this.itemsList.setListData(items);
        this.itemsList.setVisible(true);

        JScrollPane itemsScrollPane = new JScrollPane(itemsList);
        itemsScrollPane.setVisible(true);

        JButtonPanel jButtonPanel = new JButtonPanel(this.getRootPane());
        jButtonPanel.addButton(addListener, "Add");
        jButtonPanel.addButton(removeAllListener, "Remove All");
        jButtonPanel.addOkButton(okListener);
        jButtonPanel.addCancelButton(cancelListener);

        StringBuilder firstFilterDef = new StringBuilder(5);
        // Joins the initial defs with commas, the same format Add produces, so the field and the
        // list stay in step.
        for (AttributeDef initAttributeDef : initAttributeDefs) firstFilterDef.append(firstFilterDef.length() == 0 ? "" : ",").append(initAttributeDef.toString());
        jTextField = new JTextField(firstFilterDef.toString(), 35);
        // Neither editable nor enabled, so the text changes only through the Add and Remove All
        // buttons.
        jTextField.setEditable(false);
        jTextField.setEnabled(false);

        JPanel itemsPanel = new JPanel(new BorderLayout());
        itemsPanel.add(itemsScrollPane);

        JPanel textPanel = new JPanel(new BorderLayout());
        textPanel.add(jTextField);

        JPanel buttonsPanel = new JPanel(new BorderLayout());
        buttonsPanel.add(textPanel, BorderLayout.NORTH);
        buttonsPanel.add(jButtonPanel, BorderLayout.SOUTH);

        this.getContentPane().add(itemsPanel, BorderLayout.CENTER);
        this.getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

        this.pack();

        this.setDefaultCloseOperation(JDisposableDialog.DISPOSE_ON_CLOSE);
        WindowUtils.centerToOwner(this);
    }

    AttributeDef[] getSelectedAttributes() {
        // Never returns an empty array: after Remove All followed by OK the result is just NAME.
        if (selectedAttributes.isEmpty()) return new AttributeDef[]{AttributeDef.Predefined.NAME};
        return AttributeDef.clasz.newArrayFrom(selectedAttributes);
    }

    public boolean isCanceled() {
        return canceled;
    }
}
