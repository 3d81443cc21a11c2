package nl.ixvodex.fews.gui.plugin.modifiersdisplay.table;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.Messages;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeCellRenderer;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableDialog;

/**
 * This class produces a dialog which allows the user to select which column should be hidden and which column should be displayed
 */
class ModifiersTableColumnSelectionPanel extends JDisposableDialog {

    /**
     * Stays -1 when the dialog is closed through the window, since only the buttons set OK_OPTION
     * or CANCEL_OPTION.
     */
    private int option = -1;
    private final CheckBoxGroupTreeNode root = new CheckBoxGroupTreeNode("root");
    /**
     * Model indices of hidden columns. Node.setSelected keeps this in step with the check boxes.
     */
    private final Set<Integer> invisibleColumns = new HashSet<>();

    /**
     * Constructs the graphical representation with all regular columns and all
     * user defined description columns (one on each line) with all columns which
     * are visible being selected.
     * One can select items and de-select items by clicking on them.
     * Two buttons 'OK' and 'Cancel' are added.
     *
     * @param parent owner window of the dialog
     * @param table  the table whose columns are listed
     */
    public ModifiersTableColumnSelectionPanel(Window parent, JTable table) {
        super(parent, Dialog.ModalityType.APPLICATION_MODAL);
        this.getContentPane().setLayout(new BorderLayout());
        createNodes(table);
        final JCheckBoxTree tree = new JCheckBoxTree(root);
        final JScrollPane scrollPane = new JScrollPane(tree);
        ((CheckBoxTreeCellRenderer) tree.getCellRenderer()).setLeafIcon(null);
        tree.setRootVisible(false);
        this.add(scrollPane, BorderLayout.CENTER);
        final JButtonPanel buttonPanel = new JButtonPanel(this.rootPane);
        buttonPanel.addOkButton(event -> {
            option = JOptionPane.OK_OPTION;
            dispose();
        });
        buttonPanel.addCancelButton(event -> {
            option = JOptionPane.CANCEL_OPTION;
            dispose();
        });
        this.add(buttonPanel, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Packing, title and centring happen only when there is an owner window.
        if (parent != null) {
            this.pack();
            this.setTitle(Messages.get("ColumnSelection.header"));
            WindowUtils.centerToOwner(this);
        }
    }

    /**
     * Adds two group tree nodes (regular columns and user defined description columns) to the root node.
     * Each column gets one check box tree node, which is selected when the column is visible.
     * All invisible columns are added to the invisibleColumns set.
     * The description columns group is only added when it contains columns.
     *
     * @param table The JTable for which the column selection must be made.
     */
    private void createNodes(JTable table) {
        final CheckBoxGroupTreeNode regularColumnsNode = new CheckBoxGroupTreeNode(Messages.get("ColumnSelection.regularColumn"));
        final CheckBoxGroupTreeNode descriptionColumnsNode = new CheckBoxGroupTreeNode(Messages.get("ColumnSelection.descriptionColumn"));

        ModifiersTableModel model = (ModifiersTableModel) table.getModel();

        for (int i = 0; i < model.getColumnCount(); ++i) {
            // convertColumnIndexToView returns -1 for a model column absent from the column model,
            // which is how hidden columns are detected.
            boolean visible = table.convertColumnIndexToView(i) != -1;
            if (!visible) invisibleColumns.add(i);
            (model.isUserDefinedDescriptionColumn(i) ? descriptionColumnsNode : regularColumnsNode)
                    .add(new CheckBoxTreeNode(new Node(i, model.getColumnName(i), visible)));
        }

        root.add(regularColumnsNode);
        // An empty description group is left out, so no empty branch is shown.
        if (descriptionColumnsNode.getChildCount() > 0) root.add(descriptionColumnsNode);
    }

    // selectable entry for a single column
    private final class Node implements Selectable {
        private final int modelIndex;
        private final String name;
        private boolean selected;

        private Node(final int modelIndex, final String name, final boolean selected) {
            this.modelIndex = modelIndex;
            this.name = name;
            this.selected = selected;
        }

        public String toString() {
            return name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(final boolean selected) {
            this.selected = selected;
            // Set semantics make repeated selects or deselects of the same column harmless.
            if (selected) invisibleColumns.remove(modelIndex);
            else invisibleColumns.add(modelIndex);
        }
    }

    public int getOption() {
        return option;
    }

    public Set<Integer> getInvisibleColumns() {
        return (Set) ObjectUtils.unsafe(invisibleColumns);
    }
}
