/*
 * Dialog with a check-box tree that filters table time rows by the user, comment and validation
 * flag source stored in each time series. update stores the arrays and rebuilds the tree: one
 * group per series, with a child group per Column holding one sorted check box per distinct value.
 * Changing the selection calls the times-changed listener. filterTimes turns the selected wrappers
 * into per-series arrays and drops any time that some series rejects. Wrappers are reused across
 * rebuilds, keyed by set, column and value, so check states survive a refresh.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntValueMap;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SelectableWrapper;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.KeyPressedAdapter;
import nl.ixvodex.util.swing.WindowClosingAdapter;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

public class TimeSeriesFilterTreeDialog extends JDisposableDialog
{

    /**
     * Indexed as [series][column ordinal][value]. It is filled by rebuild and read by the
     * getSelected methods using the same series index as timeSeriesArrays.
     */
    private SelectableWrapper<Object>[][][] selectableValues = new SelectableWrapper[0][][];

    private ActionListener timesChangedActionListener = null;
    /**
     * True while the selection listener runs. An update that arrives during that notification
     * stores the arrays but skips rebuild, which would otherwise replace the tree model under the
     * click.
     */
    private boolean updatingSelection = false;

    private CheckBoxGroupTreeNode rootNode = new CheckBoxGroupTreeNode("root");

    private final JCheckBoxTree tree;

    /**
     * The ordinals index the second dimension of selectableValues.
     */
    private enum Column
    {
        user,
        comment,
        validation
    }

    private TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);

    private final TableOptions tableOptions;

    /**
     * Maps each flag-source label back to its byte, so selected label strings can be turned into
     * flag bytes; -1 is passed as the default on put and get.
     */
    private final IntValueMap<String> validationTextMap = new IntValueMap<>();

    private static final Column[] COLUMNS = Column.class.getEnumConstants();

    /**
     * Keyed by set, column and value, so a rebuild hands back the same SelectableWrapper, with its
     * selected state, for any value that still appears.
     */
    private Map<TripleKey<TimeSeriesSet, Column, Object>, SelectableWrapper<Object>> recycleBin = new HashMap<>();

    /**
     * Nulls sort first. If the classes differ, an Integer sorts before the other value; otherwise
     * natural order applies. Example: ["b", null, "a"] sorts to [null, "a", "b"].
     */
    private static final Comparator<Object> VALUE_COMPARATOR = (o1, o2) -> {
        if (o1 == null && o2 == null)
            return 0;
        if (o1 == null)
            return -1;
        if (o2 == null)
            return 1;
        if (o1.getClass() != o2.getClass())
            return o1.getClass() == Integer.class ? -1 : 1;
        //noinspection unchecked,rawtypes
        return ((Comparable) o1).compareTo(o2);
    };

    /**
     * Hiding rather than disposing keeps the tree state. The listener is then called, and because
     * filterTimes returns rows unchanged once hidden, any refresh it triggers shows all rows.
     */
    private void windowClosingListener(WindowEvent e)
    {
        setVisible(false);
        timesChangedActionListener.actionPerformed(null);
    }

    /**
     * Escape disposes the dialog, then notifies the listener, so filterTimes stops filtering.
     */
    private void keyPressed(KeyEvent e)
    {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
        {
            dispose();
            timesChangedActionListener.actionPerformed(null);
        }
    }

    public TimeSeriesFilterTreeDialog(Window parent, TableOptions tableOptions, ActionListener timesChangedActionListener)
    {
        super(parent);
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        addWindowListener(new WindowClosingAdapter(this::windowClosingListener));
        this.tableOptions = tableOptions;
        this.timesChangedActionListener = timesChangedActionListener;
        setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane();
        tree = new JCheckBoxTree(rootNode);
        scrollPane.getViewport().add(tree, null);
        tree.setToolTipTextProvider(this::getToolTip);
        // Non-null tooltip text registers the tree with Swing's tooltip manager; the provider set
        // above supplies the real text.
        tree.setToolTipText("dummy");
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        tree.addSelectionListener(tree -> {
            updatingSelection = true;
            this.timesChangedActionListener.actionPerformed(null);
            updatingSelection = false;
        });
        tree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
        tree.addKeyListener(new KeyPressedAdapter(this::keyPressed));
        tree.setRootVisible(false);
        tree.setLeafIcon(null);
        tree.setShowsRootHandles(true);
        // A toggle click count of zero stops double clicks from expanding or collapsing nodes.
        tree.setToggleClickCount(0);
        add(scrollPane, BorderLayout.CENTER);
        setTitle("Filter");
        setMaximumSize(new Dimension(Integer.MAX_VALUE, 800));
        pack();
    }

    public void update(TimeSeriesArrays timeSeriesArrays)
    {
        this.timeSeriesArrays = timeSeriesArrays;
        if (!updatingSelection)
            rebuild();
    }

    /**
     * Only nodes whose user object is an AttributeDef get a tooltip, shown as type and
     * description. Other nodes, and points off any row, yield null.
     */
    private String getToolTip(MouseEvent event)
    {
        if (event == null)
            return null;
        Point p = event.getPoint();
        int selRow = tree.getRowForLocation(p.x, p.y);
        TreePath selPath = tree.getPathForRow(selRow);
        if (selPath == null)
            return null;
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)selPath.getLastPathComponent();
        if (treeNode == null)
            return null;
        Object userObject = treeNode.getUserObject();
        if (!(userObject instanceof AttributeDef))
            return null;
        AttributeDef attributeDef = (AttributeDef)userObject;
        return attributeDef.getType() + ": " + attributeDef.getDescription();
    }

    @SuppressWarnings("unchecked")
    private void rebuild()
    {
        // A fresh root is built each time. The old nodes are discarded, but their wrappers come
        // back from recycleBin.
        rootNode = new CheckBoxGroupTreeNode("invisible text");
        selectableValues = new SelectableWrapper[timeSeriesArrays.size()][COLUMNS.length][];
        for (int ta = 0, selectableValuesLength = timeSeriesArrays.size(); ta < selectableValuesLength; ta++)
        {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(ta);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            TimeSeriesSet set = header.getTimeSeriesSet();
            // Uses the table's column caption and falls back to the header's text when none is
            // configured.
            String columnHeader = tableOptions.getColumnCaption(timeSeriesArray);
            if (columnHeader == null)
                columnHeader = header.toString();
            CheckBoxGroupTreeNode columnNode = new CheckBoxGroupTreeNode(columnHeader);
            rootNode.add(columnNode);
            for (int c = 0; c < COLUMNS.length; c++)
            {
                Column column = COLUMNS[c];
                Object[] values = getValues(timeSeriesArray, column);
                // Sorted in place before wrapping, so check boxes appear in VALUE_COMPARATOR
                // order.
                Arrays.sort(values, VALUE_COMPARATOR);
                SelectableWrapper<Object>[] selectableWrapper = createSelectableValues(set, column, values);
                selectableValues[ta][c] = selectableWrapper;
                columnNode.add(createColumnNode(column, selectableWrapper));
            }
        }
        tree.setModel(new DefaultTreeModel(rootNode));
        JTreeUtils.expandAll(tree);
        pack();
    }

    private Object[] getValues(TimeSeriesArray timeSeriesArray, Column column)
    {
        switch (column)
        {
            case user:
                return TimeSeriesUtils.getUniqueUsers(timeSeriesArray);
            case comment:
                return TimeSeriesUtils.getUniqueComments(timeSeriesArray);
            case validation:
                // Flag sources across the whole array are turned into labels here, which also
                // records the label-to-byte mapping used when the selection is read back.
                return flagSourceBytesToString(TimeSeriesUtils.getUniqueFlagSources(timeSeriesArray, 0, timeSeriesArray.size()));
            default:
                throw new RuntimeException("unknown switch");
        }
    }

    /**
     * Empty input returns the shared empty string array. As a side effect, each label is stored in
     * validationTextMap with its byte.
     */
    private String[] flagSourceBytesToString(byte[] flagSources)
    {
        if (flagSources.length == 0)
            return (String[]) Clasz.strings.emptyArray();
        String[] names = new String[flagSources.length];
        for (int i = 0; i < flagSources.length; i++)
        {
            byte flagSource = flagSources[i];
            String name = tableOptions.getFlagSourceLabel(flagSource);
            validationTextMap.put(name, flagSource, -1);
            names[i] = name;
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private SelectableWrapper<Object>[] createSelectableValues(TimeSeriesSet set, Column column, Object[] values)
    {
        SelectableWrapper<Object>[] result = new SelectableWrapper[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = createSelectableValue(set, column, values[i]);
        return result;
    }

    /**
     * Returns the cached wrapper for the (set, column, value) key, or creates and caches one.
     * Because the key holds the set rather than the series index, two series from the same set
     * share wrappers for equal values.
     */
    private SelectableWrapper<Object> createSelectableValue(TimeSeriesSet set, Column column, Object value)
    {
        TripleKey<TimeSeriesSet, Column, Object> key = new TripleKey<>(set, column, value);
        SelectableWrapper<Object> wrapper = recycleBin.get(key);
        if (wrapper != null)
            return wrapper;
        wrapper = new SelectableWrapper<>(value);
        recycleBin.put(key, wrapper);
        return wrapper;
    }

    private static CheckBoxGroupTreeNode createColumnNode(Column column, SelectableWrapper<Object>[] values)
    {
        CheckBoxGroupTreeNode node = new CheckBoxGroupTreeNode(column);
        for (SelectableWrapper<Object> wrapper : values)
            node.add(new CheckBoxTreeNode(wrapper));
        return node;
    }

    /**
     * Returns one array of selected comment strings per series, in series order; an empty array
     * means nothing is selected for that series.
     */
    private String[][] getSelectedComments()
    {
        String[][] comments = new String[timeSeriesArrays.size()][];
        for (int t = 0, n = timeSeriesArrays.size(); t < n; t++)
        {
            SelectableWrapper<Object>[] commentValues = selectableValues[t][Column.comment.ordinal()];
            comments[t] = getSelectedStrings(commentValues);
        }
        return comments;
    }

    private String[][] getSelectedUsers()
    {
        String[][] users = new String[timeSeriesArrays.size()][];
        for (int t = 0, timeSeriesArraysSize = timeSeriesArrays.size(); t < timeSeriesArraysSize; t++)
        {
            SelectableWrapper<Object>[] userValues = selectableValues[t][Column.user.ordinal()];
            users[t] = getSelectedStrings(userValues);
        }
        return users;
    }

    /**
     * Selected labels are mapped back to bytes through validationTextMap; a label not found gives
     * the default -1, cast to byte.
     */
    private byte[][] getSelectedValidation()
    {
        byte[][] validation = new byte[timeSeriesArrays.size()][];
        for (int t = 0, n = timeSeriesArrays.size(); t < n; t++)
        {
            SelectableWrapper<Object>[] flagValues = selectableValues[t][Column.validation.ordinal()];
            String[] flagStrings = getSelectedStrings(flagValues);
            byte[] flags = new byte[flagStrings.length];
            for (int i = 0, flagsLength = flags.length; i < flagsLength; i++)
            {
                String name = flagStrings[i];
                int flag = validationTextMap.get(name, -1);
                //noinspection NumericCastThatLosesPrecision
                flags[i] = (byte) flag;
            }
            validation[t] = flags;
        }
        return validation;
    }

    /**
     * Counts first to size the result exactly, then copies the selected values into a String
     * array, so every wrapped value read here must be a String.
     */
    private static String[] getSelectedStrings(SelectableWrapper<Object>[] values)
    {
        int nrSelected = SelectableWrapper.countSelected(values);
        String[] strings = (String[]) Clasz.strings.newArray(nrSelected);
        SelectableWrapper.copySelected(values, strings);
        return strings;
    }

    /**
     * Returns the input when the dialog is hidden or no box is selected in any series. Otherwise a
     * time is kept only if no series rejects it; kept times are compacted into rows, which is then
     * trimmed to the kept count. Example: [t1, t2, t3] with t2 rejected gives [t1, t3].
     */
    public long[] filterTimes(long[] timeRows)
    {
        if (!isVisible())
            return timeRows;

        String[][] comments = getSelectedComments();
        String[][] users = getSelectedUsers();
        byte[][] validation = getSelectedValidation();

        if (ObjectArrayUtils.countElements(comments) == 0 && ObjectArrayUtils.countElements(users) == 0 && ByteArrayUtils.countElements(validation) == 0)
            return timeRows;

        TimeSeriesArray[] tas = timeSeriesArrays.toArray();
        long[] rows = new long[timeRows.length];
        int i = 0;

        for (long time : timeRows)
        {
            boolean keepTime = !isRejected(tas, time, comments, users, validation);
            if (keepTime)
                rows[i++] = time;
        }
        return LongArrayUtils.resize(rows, i);
    }

    private static boolean isRejected(TimeSeriesArray[] timeSeriesArrays, long time, String[][] comments, String[][] users, byte[][] validations)
    {
        for (int i = 0; i < timeSeriesArrays.length; i++)
        {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays[i];
            if (isRejected(timeSeriesArray, time, comments[i], users[i], validations[i]))
                return true;
        }
        return false;
    }

    private static boolean isRejected(TimeSeriesArray array, long time, String[] comments, String[] users, byte[] validations)
    {
        // A series with no value at this time never rejects it. For each of the three criteria, an
        // empty selection means no restriction; otherwise the value at that time must be among
        // those selected. Example: if users {a} is selected and the value was entered by b, the
        // time is rejected.
        int index = array.indexOfTime(time);
        if (index == -1)
            return false;
        if (users.length > 0 && !StringArrayUtils.contains(users, array.getUser(index)))
            return true;
        if (comments.length > 0 && !StringArrayUtils.contains(comments, array.getComment(index)))
            return true;
        return validations.length > 0 && !ByteArrayUtils.contains(validations, array.getFlagSource(index));
    }
}
