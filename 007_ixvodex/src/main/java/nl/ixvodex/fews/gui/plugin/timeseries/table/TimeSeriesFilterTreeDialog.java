/*
 * Shows a tool dialog with a checkbox tree that filters table times by user, comment and
 * validation source. For each time series, rebuild lists the distinct values of each column as
 * checkable nodes. filterTimes then drops every time at which a series holds a value outside a
 * non-empty selection for that series. The selection state is kept in SelectableWrapper objects,
 * which are reused across rebuilds, so checks survive new data. Selection changes and window
 * closing call the owner's ActionListener, which can call update and filterTimes in turn.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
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
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

public class TimeSeriesFilterTreeDialog extends JDialog
{
	/**
	 * Indexed as [series][column ordinal][value], in the same series order as timeSeriesArrays and
	 * the same column order as COLUMNS.
	 */
	private SelectableWrapper[][][] selectableValues = new SelectableWrapper[0][][];
	private ActionListener timesChangedActionListener = null;
	/**
	 * Set while a selection change notifies the owner, so the update that follows does not rebuild
	 * the tree the user is clicking in.
	 */
	private boolean updatingSelection = false;
	private CheckBoxGroupTreeNode rootNode = new CheckBoxGroupTreeNode("root");
	private final JCheckBoxTree tree;
	private TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
	private final TableOptions tableOptions;
	/**
	 * Maps each validation label shown in the tree back to its flag-source byte.
	 */
	private final IntValueMap<String> validationTextMap = new IntValueMap();
	private static final Column[] COLUMNS = Column.class.getEnumConstants();
	/**
	 * Keyed by series set, column and value, so a value that is shown again after a rebuild gets
	 * the same wrapper and keeps its checked state.
	 */
	private Map<TripleKey<TimeSeriesSet, Column, Object>, SelectableWrapper<Object>> recycleBin = new HashMap<TripleKey<TimeSeriesSet, Column, Object>, SelectableWrapper<Object>>();
	/**
	 * Sorts null first; when the classes differ, an Integer sorts before the other value, and
	 * otherwise natural ordering applies.
	 */
	private static final Comparator<Object> VALUE_COMPARATOR = (o1, o2) -> {
	if (o1 == null && o2 == null)
		return 0;
	else if (o1 == null)
		return -1;
	else if (o2 == null)
		return 1;
	if (o1.getClass() != o2.getClass())
		return (o1.getClass() == Integer.class) ? -1 : 1;
	return ((Comparable) o1).compareTo(o2);
	};

	/**
	 * Hiding the dialog turns filtering off, because filterTimes returns times unchanged while the
	 * dialog is not visible; the notification lets the owner refresh.
	 */
	private void windowClosingListener(final WindowEvent windowEvent) {
		setVisible(false);
		timesChangedActionListener.actionPerformed(null);
	}

	public TimeSeriesFilterTreeDialog(final Window owner, final TableOptions tableOptions, final ActionListener timesChangedActionListener) {
		super(owner);
		WindowUtils.changeToToolWindow(this);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		addWindowListener(new WindowClosingAdapter(this::windowClosingListener));
		this.tableOptions = tableOptions;
		this.timesChangedActionListener = timesChangedActionListener;
		setLayout(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane();
		tree = new JCheckBoxTree(rootNode);

		scrollPane.getViewport().add(tree, null);
		tree.setToolTipTextProvider(mouseEvent -> getToolTip(mouseEvent));

		// A non-null tooltip text registers the tree with Swing's ToolTipManager; the text
		// actually shown comes from the provider set above.
		tree.setToolTipText("dummy");

		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		// Each check change asks the owner to refilter while updatingSelection suppresses the
		// rebuild that would otherwise follow.
		tree.addSelectionListener(tree -> {
			updatingSelection = true;
			timesChangedActionListener.actionPerformed(null);
			updatingSelection = false;
		});
		tree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
		tree.setRootVisible(false);
		tree.setLeafIcon(null);
		tree.setShowsRootHandles(true);
		// A toggle click count of 0 stops clicks from expanding or collapsing nodes, so clicks
		// only toggle checkboxes.
		tree.setToggleClickCount(0);
		add(scrollPane, BorderLayout.CENTER);
		setTitle("Filter");
		// Caps the height that pack can give the dialog at 800 pixels, while leaving the width
		// free.
		setMaximumSize(new Dimension(Integer.MAX_VALUE, 800));
		pack();
	}

	/**
	 * Passes a reference to the correct time series arrays
	 * @param newTimeSeriesArrays
	 */
	public void update(final TimeSeriesArrays newTimeSeriesArrays) {
		// The reference is always replaced; only rebuilding is skipped during a selection
		// callback.
		timeSeriesArrays = newTimeSeriesArrays;
		if (!updatingSelection)
			rebuild();
	}

	/**
	 * Gives a tooltip only for nodes whose user object is an AttributeDef, showing its type and
	 * description; rows without a path get none.
	 */
	private String getToolTip(final MouseEvent mouseEvent) {
		if (mouseEvent == null)
			return null;

		Point pos = mouseEvent.getPoint();
		int row = tree.getRowForLocation(pos.x, pos.y);
		TreePath path = tree.getPathForRow(row);
		if (path == null)
			return null;

		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		if (node == null)
			return null;

		Object nodeInfo = node.getUserObject();
		if (!(nodeInfo instanceof AttributeDef))
			return null;

		AttributeDef def = (AttributeDef)nodeInfo;
		return def.getType() + ": " + def.getDescription();
	}

	private void rebuild() {
		// Builds a fresh root each time; checked states come back through recycleBin, not through
		// the old nodes.
		rootNode = new CheckBoxGroupTreeNode("invisible text");
		selectableValues = new SelectableWrapper[timeSeriesArrays.size()][COLUMNS.length][];
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			TimeSeriesSet timeSeriesSet = ((FewsTimeSeriesHeader)timeSeriesArray.getHeader()).getTimeSeriesSet();

			String caption = tableOptions.getColumnCaption(timeSeriesArray);
			// Falls back to the header's own text when the table options give no caption for the
			// series.
			if (caption == null)
				caption = timeSeriesArray.getHeader().toString();

			CheckBoxGroupTreeNode seriesNode = new CheckBoxGroupTreeNode(caption);
			rootNode.add(seriesNode);

			for (int j = 0; j < COLUMNS.length; j++) {
				Column column = COLUMNS[j];
				Object[] values = getValues(timeSeriesArray, column);
				// Sorting makes the child order stable between rebuilds, whatever order the unique
				// values arrive in.
				Arrays.sort(values, VALUE_COMPARATOR);
				SelectableWrapper[] selectableValues = createSelectableValues(timeSeriesSet, column, values);
				this.selectableValues[i][j] = selectableValues;
				seriesNode.add(createColumnNode(column, selectableValues));
			}
		}
		tree.setModel(new DefaultTreeModel(rootNode));
		JTreeUtils.expandAll(tree);
		pack();
	}


	/**
	 * Any Column constant without a case here throws, so a new constant needs a matching branch.
	 */
	private Object[] getValues(final TimeSeriesArray timeSeriesArray, final Column column) {
		switch (column) {
			case user: return TimeSeriesUtils.getUniqueUsers(timeSeriesArray);
			case comment: return TimeSeriesUtils.getUniqueComments(timeSeriesArray);
			// The unique flag sources are collected over the whole series, from index 0 to size,
			// and are shown as labels.
			case validation: return flagSourceBytesToString(TimeSeriesUtils.getUniqueFlagSources(timeSeriesArray, 0, timeSeriesArray.size()));
			default: throw new RuntimeException("unknown switch");
		}
	}

	private String[] flagSourceBytesToString(final byte[] flagSources) {
		if (flagSources.length == 0)
			return Clasz.strings.emptyArray();

		String[] strings = new String[flagSources.length];
		for (int i = 0; i < flagSources.length; i++) {
			final byte flagSource = flagSources[i];
			String string = tableOptions.getFlagSourceLabel(flagSource);
			// Records the reverse mapping so that getSelectedValidation can turn checked labels
			// back into bytes.
			validationTextMap.put(string, flagSource, -1);
			strings[i] = string;
		}

		return strings;
	}

	private SelectableWrapper<Object>[] createSelectableValues(final TimeSeriesSet timeSeriesSet, final Column column, final Object[] values) {
		SelectableWrapper[] selectableValues = new SelectableWrapper[values.length];
		for (int i = 0; i < values.length; i++)
			selectableValues[i] = createSelectableValue(timeSeriesSet, column, values[i]);
		return selectableValues;
	}

	private SelectableWrapper<Object> createSelectableValue(final TimeSeriesSet timeSeriesSet, final Column column, final Object value) {
		// Looks up a wrapper for this series set, column and value, and creates and stores one
		// only when none exists.
		final TripleKey<TimeSeriesSet, Column, Object> tripleKey = new TripleKey(timeSeriesSet, column, value);
		SelectableWrapper<Object> selectableWrapper = recycleBin.get(tripleKey);
		if (selectableWrapper != null)
			return selectableWrapper;
		selectableWrapper = new SelectableWrapper<Object>(value);
		recycleBin.put(tripleKey, selectableWrapper);
		return selectableWrapper;
	}

	private static CheckBoxGroupTreeNode createColumnNode(final Column column, final SelectableWrapper[] selectableValues) {
		CheckBoxGroupTreeNode columnNode = new CheckBoxGroupTreeNode(column);
		for (SelectableWrapper value : selectableValues)
			columnNode.add(new CheckBoxTreeNode(value));
		return columnNode;
	}

	private String[][] getSelectedComments() {
		String[][] selectedComments = new String[timeSeriesArrays.size()][];
		// Row i belongs to series i, matching the parallel arrays that isRejected walks.
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++)
			selectedComments[i] = getSelectedStrings(selectableValues[i][Column.comment.ordinal()]);
		return selectedComments;
	}

	private String[][] getSelectedUsers()
	{
		String[][] selectedUsers = new String[timeSeriesArrays.size()][];
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++)
			selectedUsers[i] = getSelectedStrings(selectableValues[i][Column.user.ordinal()]);
		return selectedUsers;
	}

	private byte[][] getSelectedValidation()
	{
		byte[][] selectedValidation = new byte[timeSeriesArrays.size()][];
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
			String[] selectedStrings = getSelectedStrings(selectableValues[i][Column.validation.ordinal()]);
			byte[] bytes = new byte[selectedStrings.length];
			for (int j = 0; j < bytes.length; j++)
				bytes[j] = (byte)validationTextMap.get(selectedStrings[j], -1);
			selectedValidation[i] = bytes;
		}
		return selectedValidation;
	}

	private static String[] getSelectedStrings(final SelectableWrapper[] selectableWrappers)
	{
		// The array is sized by the selected count before copySelected fills it, so an unchecked
		// column gives an empty array.
		final int selectedCount = SelectableWrapper.countSelected(selectableWrappers);
		final String[] selected = Clasz.strings.newArray(selectedCount);
		SelectableWrapper.copySelected(selectableWrappers, selected);
		return selected;
	}

	public long[] filterTimes(final long[] times) {
		// The filter applies only while the dialog is shown, and with nothing checked in any
		// column of any series the input array itself is returned.
		if (!isVisible())
			return times;
		final String[][] comments = getSelectedComments();
		final String[][] users = getSelectedUsers();
		final byte[][] validation = getSelectedValidation();
		if ((ObjectArrayUtils.countElements(comments) == 0) && (ObjectArrayUtils.countElements(users) == 0) && (ByteArrayUtils.countElements(validation) == 0))
			return times;
		TimeSeriesArray[] timeSeriesArray = timeSeriesArrays.toArray();
		long[] filteredTimes = new long[times.length];
		int index = 0;
		// A time is kept unless some series rejects it; the kept times are compacted to the front
		// and the array is then trimmed to their count.
		for (long time : times)
			if (!isRejected(timeSeriesArray, time, comments, users, validation))
				filteredTimes[index++] = time;
		return LongArrayUtils.resize(filteredTimes, index);
	}

	private static boolean isRejected(final TimeSeriesArray[] timeSeriesArray, final long time, final String[][] comments, final String[][] users, final byte[][] validation)
	{
		// Rejection by any single series is enough to drop the time across the whole table.
		for (int i = 0; i < timeSeriesArray.length; i++)
			if (isRejected(timeSeriesArray[i], time, comments[i], users[i], validation[i]))
				return true;
		return false;
	}

	private static boolean isRejected(final TimeSeriesArray timeSeriesArray, final long time, final String[] comments, final String[] users, final byte[] validation)
	{
		final int index = timeSeriesArray.indexOfTime(time);
		// A series with no value at this time never rejects it.
		if (index == -1)
			return false;

		// A column restricts only when it has checks; for example, with users {"a"} checked, a
		// value entered by "b" is rejected.
		if (users.length > 0 && !StringArrayUtils.contains(users, timeSeriesArray.getUser(index)))
			return true;

		if (comments.length > 0 && !StringArrayUtils.contains(comments, timeSeriesArray.getComment(index)))
			return true;

		if (validation.length > 0 && !ByteArrayUtils.contains(validation, timeSeriesArray.getFlagSource(index)))
			return true;

		return false;
	}

	/**
	 * Ordinals index the second dimension of selectableValues, so reordering these constants
	 * changes that indexing.
	 */
	private enum Column
	{
		user, comment, validation
	}
}
