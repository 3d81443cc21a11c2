/*
 * Modal dialog listing every column of the wrapped table model as a check-box node, where checked
 * means visible. Node state lives directly in hiddenColumns, seeded from the model's current
 * visibility. OK writes that set back through setHiddenColumns and clears canceled. Cancel or
 * closing only disposes, leaving canceled true. OK is disabled while every column is unchecked.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.table.TableModel;

import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeCellRenderer;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.WindowClosingAdapter;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

public class ColumnVisibilityDialog extends JDisposableDialog {
    private final JCheckBoxTree tree;
    private final Set<String> hiddenColumns = new HashSet<String>();
    /**
     * Starts true, so any way of closing other than OK reports a cancel.
     */
    private boolean canceled = true;
    private final JButton okButton;
    private final int columnCount;

    public ColumnVisibilityDialog(JFrame owner, String title, final ColumnVisibilityTableModel columnVisibilityTableModel) {
        super(owner, title, true);
        final TableModel originalTableModel = columnVisibilityTableModel.getTableModel();

        columnCount = originalTableModel.getColumnCount();
        // Columns are tracked by name, so columns sharing a name are hidden or shown together.
        for (int i = 0, originalColumnCount = originalTableModel.getColumnCount(); i < originalColumnCount; i++)
            if (!columnVisibilityTableModel.isColumnVisible(i)) hiddenColumns.add(originalTableModel.getColumnName(i));

        CheckBoxGroupTreeNode rootNode = new CheckBoxGroupTreeNode("root");
        for (int i = 0, n = originalTableModel.getColumnCount(); i < n; i++) rootNode.add(new ColumnNode(originalTableModel.getColumnName(i)));

        final JScrollPane scrollPane = new JScrollPane();
        tree = new JCheckBoxTree(rootNode);
        scrollPane.getViewport().add(tree, null);
        ((CheckBoxTreeCellRenderer)tree.getCellRenderer()).setLeafIcon(null);
        tree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
        tree.setRootVisible(false);

        JButtonPanel buttonPanel = new JButtonPanel(super.rootPane);

        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        okButton = buttonPanel.addOkButton(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                final ColumnVisibilityTableModel model = columnVisibilityTableModel;
                // With every column hidden, OK neither applies the change nor closes.
                if (hiddenColumns.size() == originalTableModel.getColumnCount()) return;
                model.setHiddenColumns(hiddenColumns.toArray(new String[hiddenColumns.size()]));
                canceled = false;
                dispose();
            }
        });
        buttonPanel.addCancelButton(new WindowClosingAdapter(event -> dispose()));
        setSize(800, 800);
        super.setDefaultCloseOperation(JDisposableDialog.DISPOSE_ON_CLOSE);
    }

    public boolean isCanceled() {
        return canceled;
    }

    private class ColumnNode extends CheckBoxGroupTreeNode {
        private final String column;

        private ColumnNode(String column) {
            super(column);
            this.column = column;
        }

        /**
         * Checked state is read from the shared set instead of being stored on the node.
         */
        public boolean isSelected() {
            return !hiddenColumns.contains(column);
        }

        @Override
        public void setSelected(boolean b) {
            if (b) hiddenColumns.remove(column);
            else hiddenColumns.add(column);
            // Example: with 4 columns, unchecking the fourth makes the set size 4, which is not
            // below 4, so OK is disabled.
            okButton.setEnabled(hiddenColumns.size() < columnCount);
        }
    }
}
