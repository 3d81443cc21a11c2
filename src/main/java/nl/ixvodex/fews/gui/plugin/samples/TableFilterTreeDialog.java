/*
 * Shows a hideable dialog holding a check-box tree with one group per table column and one check
 * box per distinct value. Checking boxes rewrites filterValuesPerColumn and then notifies change
 * listeners. The RowFilter from getRowFilter keeps a row only if, in every filtered column, its
 * value is among the checked ones. The tree is empty until rebuild is called. The filter array is
 * sized once from the model's column count at construction.
 */
package nl.ixvodex.fews.gui.plugin.samples;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SelectableWrapper;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableDialog;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

public class TableFilterTreeDialog extends JDisposableDialog {

    private TableModel model = null;
    /**
     * A null entry marks a column left out of the tree. updateSelection skips such columns, so
     * their filter stays as it was.
     */
    private SelectableWrapper<Object>[][] selectableValues = new SelectableWrapper[0][];

    private final Listeners<TableFilterTreeDialog> changeListeners = new Listeners<TableFilterTreeDialog>();
    private CheckBoxGroupTreeNode rootNode = new CheckBoxGroupTreeNode("root");
    /**
     * Holds the checked values for each column. An empty array means the column is not filtered.
     * Entries are never null, because the constructor fills them all.
     */
    private final Object[][] filterValuesPerColumn;
    private final JCheckBoxTree tree;
    // nulls first; for mixed types Integer values sort before the others
    private static final Comparator<Object> VALUE_COMPARATOR = (left, right) -> {
        if (left == null && right == null)
            return 0;
        if (left == null)
            return -1;
        if (right == null)
            return 1;
        if (left.getClass() != right.getClass())
            return left.getClass() == Integer.class ? -1 : 1;
        return ((Comparable) left).compareTo(right);
    };

    private final RowFilter rowFilter = new RowFilter() {

        // Columns are combined with AND and values within a column with OR. For example, a filter
        // {"X", "Y"} on column 2 keeps rows whose column-2 value is X or Y. Entry values are
        // indexed by model column, matching the filter array.
        public boolean include(final Entry entry) {
            for (int i = 0; i < filterValuesPerColumn.length; i++) {
                final Object[] columnFilterValues = filterValuesPerColumn[i];
                if (columnFilterValues.length == 0)
                    continue;
                if (!ObjectArrayUtils.contains(columnFilterValues, entry.getValue(i))) return false;
            }

            return true;
        }
    };


    public RowFilter getRowFilter() {
        return rowFilter;
    }

    public void addChangeListener(final Listener<TableFilterTreeDialog> listener) {
        changeListeners.add(listener);
    }


    public TableFilterTreeDialog(final Window parent, final TableModel model) {
        super(parent);
        this.model = model;

        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setTitle("Filter");

        setLayout(new BorderLayout());

        final JScrollPane pane = new JScrollPane();
        tree = new JCheckBoxTree(rootNode);
        pane.getViewport().add(tree, null);
        // Setting any tool tip text registers the tree with the tool tip manager, so tool tips for
        // individual nodes can appear.
        tree.setToolTipText("dummy");
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        // Every change to a check box goes through treeSelectionListener.
        tree.addSelectionListener(selectedTree -> treeSelectionListener(selectedTree));
        tree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));

        tree.setRootVisible(false);
        tree.setLeafIcon(null);
        tree.setShowsRootHandles(true);
        // A toggle click count of zero stops clicks from expanding or collapsing nodes.
        tree.setToggleClickCount(0);
        add(pane, BorderLayout.CENTER);

        filterValuesPerColumn = new Object[model.getColumnCount()][];
        // Entries are replaced and never written into, so a single shared empty array can serve
        // every column.
        Arrays.fill(filterValuesPerColumn, Clasz.objects.emptyArray());

        pack();
    }


    /**
     * Builds a fresh root and fresh wrappers from the model's current values, restoring check
     * states from filterValuesPerColumn. A column is left out if it has only one distinct value
     * and no filter. A column that has a filter is always kept, so its filter can still be
     * unchecked.
     */
    public void rebuild() {
        rootNode = new CheckBoxGroupTreeNode("invisible text");

        selectableValues = new SelectableWrapper[model.getColumnCount()][];

        for (int i = 0; i < selectableValues.length; i++) {
            // getColumnValues also returns the filter values, so a checked value no longer present
            // in the data stays visible and can be unchecked.
            final Object[] columnValues = getColumnValues(model, i);

            if (columnValues.length > 1 || filterValuesPerColumn[i].length != 0) {

                Arrays.sort(columnValues, VALUE_COMPARATOR);

                final SelectableWrapper<Object>[] wrappers = createSelectableValues(i, columnValues);
                selectableValues[i] = wrappers;

                final String columnName = model.getColumnName(i);
                final CheckBoxGroupTreeNode attributeNode = createAttributeNode(columnName, wrappers);

                rootNode.add(attributeNode);
            } else {
                selectableValues[i] = null;
            }
        }

        tree.setModel(new DefaultTreeModel(rootNode));
    }

    private SelectableWrapper<Object>[] createSelectableValues(final int column, final Object[] columnValues) {
        // A wrapper starts checked exactly when its value is in the column's current filter.
        final Object[] filterValues = filterValuesPerColumn[column];
        final SelectableWrapper<Object>[] wrappers = new SelectableWrapper[columnValues.length];

        for (int index = 0; index < columnValues.length; index++) {
            final Object value = columnValues[index];
            final SelectableWrapper<Object> wrapper = new SelectableWrapper<Object>(value);
            wrapper.setSelected(ObjectArrayUtils.contains(filterValues, value));
            wrappers[index] = wrapper;
        }

        return wrappers;
    }

    private static CheckBoxGroupTreeNode createAttributeNode(final String name, final SelectableWrapper<Object>[] wrappers) {
        final CheckBoxGroupTreeNode node = new CheckBoxGroupTreeNode(name);
        for (final SelectableWrapper wrapper : wrappers)
            node.add(new CheckBoxTreeNode(wrapper));
        return node;
    }

    private void treeSelectionListener(final JCheckBoxTree tree) {
        // The filters are updated before listeners fire, so listeners that re-apply the row filter
        // see the new selection.
        updateSelection();
        changeListeners.fire(this);
    }

    private void updateSelection() {
        for (int column = 0; column < filterValuesPerColumn.length; column++) {
            final SelectableWrapper[] wrappers = selectableValues[column];

            if (wrappers != null) {
                // For example, wrappers [a checked, b, c checked] give the filter {a, c}.
                // Unchecking every box gives an empty array, which clears the filter.
                final Object[] selected = new Object[SelectableWrapper.countSelected(wrappers)];
                SelectableWrapper.copySelected(wrappers, selected);
                filterValuesPerColumn[column] = selected;
            }
        }
    }

    public boolean isColumnFiltered(final int column) {
        return filterValuesPerColumn[column].length > 0;
    }

    /**
     * Fires no change event. While the dialog is hidden, the tree keeps its old check states until
     * rebuild is called.
     */
    public void removeFilter(final int column) {
        filterValuesPerColumn[column] = Clasz.objects.emptyArray();
        if (isVisible()) rebuild();
    }

    /**
     * Replaces any existing filter on the column with this single value.
     */
    public void setColumnFilter(final int column, final Object value) {
        filterValuesPerColumn[column] = new Object[]{value};
        if (isVisible()) rebuild();
    }

    public Object[] getColumnValues(final TableModel model, final int column) {
        // The HashSet collapses duplicates and may include null. Its order is unspecified, which
        // is why rebuild sorts the result.
        final Set<Object> set = new HashSet<Object>();
        for (int i = 0, rowCount = model.getRowCount(); i < rowCount; i++) {
            set.add(model.getValueAt(i, column));
        }
        Collections.addAll(set, filterValuesPerColumn[column]);
        return set.toArray();
    }

}
