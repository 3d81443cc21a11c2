/*
 * Shows a modal checkbox tree where the user picks which columns of the time series table are
 * visible. The dialog copies the model's visible columns into a working set, and every leaf node
 * reads and writes that set directly, so the tree holds no selection state of its own. Copy puts
 * the set's column names on the clipboard, one per line. Paste replaces the set with the clipboard
 * names the model recognises and pushes it to the model at once. OK writes the set to the model
 * and clears the canceled flag; Cancel or closing the window only disposes.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeCellRenderer;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.WindowClosingAdapter;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

public class TimeSeriesInfoVisibilityDialog extends JDisposableDialog
{
    private final TimeSeriesInfoModel model;
    private final CheckBoxGroupTreeNode root = new CheckBoxGroupTreeNode("root");
    private final Set<Column> visibles;
    private final JCheckBoxTree tree;
    private final JButtonPanel buttonPanel;

    /**
     * Starts true so that every way of closing except OK reports the dialog as canceled.
     */
    private boolean canceled = true;

    public TimeSeriesInfoVisibilityDialog(final JFrame frame, final TimeSeriesInfoModel model, final FlagSourceColumn calculatedColumnsFilter)
    {
        super(frame, true);
        this.model = model;
        // Working copy of the visible columns; the model sees edits only when OK or Paste calls
        // setVisibleColumns.
        visibles = new HashSet<>(Arrays.asList(model.getVisibleColumns()));
        createNodes(calculatedColumnsFilter);
        JScrollPane scrollPane = new JScrollPane();
        tree = new JCheckBoxTree(root);
        scrollPane.getViewport().add(tree, null);
        ((CheckBoxTreeCellRenderer)tree.getCellRenderer()).setLeafIcon(null);
        tree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
        // Hiding the root makes the group nodes appear as the top-level entries.
        tree.setRootVisible(false);
        setTitle(Messages.get("TimeSeriesLister.SelectColumns"));
        buttonPanel = new JButtonPanel(super.rootPane);
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.addButton(this::copyButtonActionListener, Messages.get("TimeSeriesInfoVisibilityDialog.CopySelection"));
        buttonPanel.addButton(this::pasteButtonActionListener, Messages.get("TimeSeriesInfoVisibilityDialog.PasteSelection"));
        buttonPanel.addOkButton(this::okButtonActionListener);
        buttonPanel.addCancelButton(new WindowClosingAdapter(event -> { dispose(); }));
        addWindowListener(new WindowClosingAdapter(event -> { dispose(); }));
        setSize(800, 800);
    }

    /**
     * Starts a new group node whenever a column's group is not the same object as the previous
     * kept column's group, so only runs of consecutive columns are merged. For example, kept
     * columns with groups A, A, B, A give three group nodes: A with two leaves, B with one, then a
     * second A with one. Interval statistic columns are always left out, and the time of validity
     * column is left out when the filter is NONE.
     */
    private void createNodes(final FlagSourceColumn calculatedColumnsFilter)
    {
        CheckBoxGroupTreeNode group = null;
        for (int i = 0, size = model.getColumnCount(); i < size; i++)
        {
            Column column = model.getColumn(i);
            if (!(column instanceof IntervalStatisticColumn ||
                    column == FixedColumn.TIME_OF_VALIDITY && calculatedColumnsFilter == FlagSourceColumn.NONE))
            {
                if (group == null || group.getUserObject() != column.getGroup())
                {
                    group = new CheckBoxGroupTreeNode(column.getGroup());
                    root.add(group);
                }
                group.add(new TimeSeriesInfoNode(column));
            }
        }
    }

    private void copyButtonActionListener(final ActionEvent event)
    {
        // The names come out in HashSet order, not in table order.
        String[] words = new String[visibles.size()];
        int index = 0;
        for (Column column : visibles)
            words[index++] = column.name();

        ClipboardUtils.setText(TextUtils.join(words, '\n'));
    }

    private void pasteButtonActionListener(final ActionEvent event)
    {
        // Names that the model cannot resolve throw IllegalArgumentException and are skipped, so a
        // partly valid list still applies. A clipboard with no recognised names leaves the set
        // empty.
        String[]  words = TextUtils.splitToWords(ClipboardUtils.getText());
        visibles.clear();
        for (String word : words)
        {
            try
            {
                visibles.add(model.getColumn(word));
            }
            catch (IllegalArgumentException ignore) { }
        }
        model.setVisibleColumns(visibles);
        // Leaves read their state from the shared set, so only the group checkboxes need
        // recomputing before the repaint.
        tree.updateParentCheckBoxes();
        tree.repaint();
    }

    private void okButtonActionListener(final ActionEvent event)
    {
        model.setVisibleColumns(visibles);
        canceled = false;
        dispose();
    }

    public boolean isCanceled() { return canceled; }

    private final class TimeSeriesInfoNode extends CheckBoxGroupTreeNode
    {
        private final Column column;

        private TimeSeriesInfoNode(final Column column)
        {
            super(column);
            this.column = column;
        }

        /**
         * Reads the shared set, so a paste changes what a leaf shows without touching the node
         * itself.
         */
        public boolean isSelected()
        {
            return visibles.contains(column);
        }

        @Override
        public void setSelected(final boolean selected)
        {
            if (selected)
                visibles.add(column);
            else
                visibles.remove(column);
            // Updates the set first and then lets the base node run its own selection handling.
            super.setSelected(selected);
        }
    }
}
