/*
 * Shows a modal dialog with a check-box tree in which the user picks which columns of a
 * TimeSeriesInfoModel are visible. The tree is built once from the model's columns, with one group
 * node per run of consecutive columns sharing a group and one leaf per column. Each leaf reads and
 * writes its checked state directly in the shared visibles set, which starts as a copy of the
 * model's visible columns. Copy puts the set's column names on the clipboard, Paste rebuilds the
 * set from clipboard words and pushes it to the model at once, and OK pushes it and clears the
 * canceled flag.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeCellRenderer;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.WindowClosingAdapter;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

public class TimeSeriesInfoVisibilityDialog extends JDialog {
    public static final Messages MESSAGES = Messages.initLanguage(TimeSeriesInfoTablePanel.class.getPackage().getName(), "messages");

    private final TimeSeriesInfoModel model;
    private final CheckBoxGroupTreeNode root = new CheckBoxGroupTreeNode("root");
    private final Set<Column> visibles;
    private final JCheckBoxTree tree;
    private final JButtonPanel buttonPanel;
    /**
     * Starts true and is cleared only by OK, so closing the window or pressing Cancel leaves the
     * dialog reported as canceled.
     */
    private boolean canceled = true;

    public TimeSeriesInfoVisibilityDialog(JFrame owner, TimeSeriesInfoModel model, FlagSourceColumn flagSourceSetting) {
        super(owner, true);
        this.model = model;
        // Working copy of the visible columns; leaf nodes show and edit this set rather than the
        // model until OK or Paste writes it back.
        visibles = new HashSet<Column>(Arrays.asList(model.getVisibleColumns()));

        createNodes(flagSourceSetting);

        JScrollPane treeScrollPane = new JScrollPane();
        tree = new JCheckBoxTree(root);
        treeScrollPane.getViewport().add(tree, null);
        ((CheckBoxTreeCellRenderer)tree.getCellRenderer()).setLeafIcon(null);
        tree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
        tree.setRootVisible(false);
        setTitle(MESSAGES.getString("TimeSeriesLister.SelectColumns"));
        buttonPanel = new JButtonPanel(rootPane);

        setLayout(new BorderLayout());
        add(treeScrollPane, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        buttonPanel.addButton(this::copyButtonActionListener, MESSAGES.getString("TimeSeriesInfoVisibilityDialog.CopySelection"), MESSAGES.getMnemonic("TimeSeriesInfoVisibilityDialog.CopySelection"));
        buttonPanel.addButton(this::pasteButtonActionListener, MESSAGES.getString("TimeSeriesInfoVisibilityDialog.PasteSelection"), MESSAGES.getMnemonic("TimeSeriesInfoVisibilityDialog.PasteSelection"));
        buttonPanel.addOkButton(this::okButtonActionListener);
        buttonPanel.addCancelButton(new WindowClosingAdapter((WindowEvent e)->dispose()));

        addWindowListener(new WindowClosingAdapter((WindowEvent e)->dispose()));

        setSize(800, 800);        
    }

    private void createNodes(FlagSourceColumn flagSourceSetting) {
        CheckBoxGroupTreeNode groupNode = null;
        int columnCount = model.getColumnCount();
        for (int c=0; c<columnCount; c++) {
            Column column = model.getColumn(c);
            // The TIME_OF_VALIDITY column is left out of the tree when flagSourceSetting is NONE;
            // every other column gets a leaf.
            if (column != FixedColumn.TIME_OF_VALIDITY || flagSourceSetting != FlagSourceColumn.NONE) {
                // The group is compared by identity with the previous column's group, so a group
                // that reappears after a different group gets a second node.
                if (groupNode==null || groupNode.getUserObject()!=column.getGroup()) {
                    groupNode = new CheckBoxGroupTreeNode(column.getGroup());
                    root.add(groupNode);
                }
                groupNode.add(new TimeSeriesInfoNode(column));
            }
        }
    }

    private void copyButtonActionListener(ActionEvent e) {
        final String[] names = new String[visibles.size()];
        int i = 0;
        // HashSet iteration order, so the copied names need not follow column order.
        for (Column column : visibles) {
            names[i++] = column.name();
        }
        ClipboardUtils.setText(TextUtils.join(names, '\n'));
    }

    private void pasteButtonActionListener(ActionEvent e) {
        String[] words = TextUtils.splitToWords(ClipboardUtils.getText());

        visibles.clear();
        // Each word is looked up as a column name; words the model rejects with
        // IllegalArgumentException are skipped, so text with no known names leaves the set empty.
        for (String word : words) {
            try {
                visibles.add(model.getColumn(word));
            }
            catch (IllegalArgumentException ignore) {
            }
        }
        model.setVisibleColumns(visibles);
        // A repaint is enough because each leaf's isSelected reads the set directly.
        tree.repaint();
    }

    private void okButtonActionListener(ActionEvent event) {
        model.setVisibleColumns(visibles);
        canceled = false;
        dispose();
    }

    public boolean isCanceled() {
        return canceled;
    }

    private final class TimeSeriesInfoNode extends CheckBoxGroupTreeNode {

        private final Column column;

        private TimeSeriesInfoNode(final Column column) {
            super(column);
            this.column = column;
        }

        /**
         * Checked state comes from visibles rather than a field of the node, so changes made to
         * the set by Paste show on the next repaint.
         */
        public boolean isSelected() {
            return visibles.contains(column);
        }

        @Override
        public void setSelected(boolean selected) {
            if (selected) {
                visibles.add(column);
            }
            else {
                visibles.remove(column);
            }    
            // Keeps the shared set and the node's own selection state in step.
            super.setSelected(selected);
        }
    }
}
