/*
 * Shows a dialog where the user ticks target time steps and resampling methods for time series,
 * plus two options, and keeps the last confirmed choice. The time step list comes from the
 * caller's configured steps or, when there are none, from a built-in list of fixed steps plus
 * month and year in the default zone. The method tree lists each resampling method, with the
 * percentile method expanded into a group of fixed percentile values. OK copies the on-screen
 * state into the fields the getters return, and Cancel rebuilds the screen from those fields; both
 * hide the dialog and call the registered listener with a null event. Reset changes only the
 * screen, and the constructor shows the dialog, so the listener is set after construction.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntUnmodifiableList;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxListEntry;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JCheckBoxList;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import static java.lang.Math.min;
import static javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION;
import static nl.ixvodex.fews.gui.plugin.timeseries.Messages.get;
import static nl.ixvodex.util.ColorUtils.TRANSPARENT_COLOR;
import static nl.ixvodex.util.IconUtils.createRectangleIcon;
import static nl.ixvodex.util.swing.SwingUtils.scale;

/**
 * Dialog for aggregation of time series.
 */
public final class TimeSeriesResamplingDialog extends JDisposableDialog
{
	/**
	 * Nine percentile values; each becomes one checkable child under the percentile group in the
	 * method tree.
	 */
	public static final IntUnmodifiableList PERCENTILES = Clasz.ints.list(new int[] {1, 5, 10, 25, 50, 75, 90, 95, 99});
	/**
	 * A zero-size transparent icon, used for the tree's open, closed and leaf icons so that rows
	 * show only their check boxes.
	 */
	public static final Icon EMPTY_ICON = createRectangleIcon(TRANSPARENT_COLOR, TRANSPARENT_COLOR,
																										0, 0);

	private final JCheckBox showOriginalTimeStepCheckBox = MnemonicUtils.createCheckBox(get("TimeSeriesResamplingDialog.ShowOriginalTimeStep"));
	private final JCheckBox ignoreMissingsCheckBox = MnemonicUtils.createCheckBox(get("TimeSeriesResamplingDialog.IgnoreMissings"));
	/**
	 * Copy of the caller's configured steps. When it is empty, the dialog falls back to
	 * TIME_STEP_LIST, and both list building and selection restore test this length to choose the
	 * same source.
	 */
	private final TimeStep[] configuredTimeSteps;
	/**
	 * Committed option values, written only on OK or by setShowOriginalTimeStep. The check boxes
	 * hold the uncommitted on-screen state, and Cancel copies these values back into them.
	 */
	private        boolean   showOriginalTimeStep = true;
	private        boolean   ignoreMissings       = true;

	private final JCheckBoxList                   timeStepList      = new JCheckBoxList();
	/**
	 * Committed selections, cleared and refilled on each OK. The getters return these same list
	 * instances, so a caller holding one sees it change after the next OK.
	 */
	private final List<TimeStep>                  selectedTimeSteps = new ArrayList<>();
	private final List<ResamplingMethodObject>    selectedMethods   = new ArrayList<>();
	private final JCheckBoxTree                   methodTree        = new JCheckBoxTree();

	/**
	 * Called with a null event after OK and after Cancel, and set to null on dispose.
	 */
	private ActionListener actionListener = null;

	/**
	 * Built-in time steps offered when no steps are configured: twelve equidistant steps from one
	 * minute to one week, followed by month and year.
	 */
	private static final TimeStep[] TIME_STEP_LIST;
	static
	{
		final TimeZone zone = TimeZone.getDefault();
		// This array and the label array below are paired by index, so both must keep the same
		// length and order; the loop reads tmp2[i] for each tmp[i].
		TimeStep[] tmp = new TimeStep[] {
			SimpleEquidistantTimeStep.MINUTE,
			SimpleEquidistantTimeStep.FIVE_MINUTES,
			SimpleEquidistantTimeStep.TEN_MINUTES,
			SimpleEquidistantTimeStep.FIFTEEN_MINUTES,
			SimpleEquidistantTimeStep.THIRTY_MINUTES,
			SimpleEquidistantTimeStep.HOUR,
			SimpleEquidistantTimeStep.TWO_HOURS,
			SimpleEquidistantTimeStep.THREE_HOURS,
			SimpleEquidistantTimeStep.SIX_HOURS,
			SimpleEquidistantTimeStep.TWELVE_HOURS,
			SimpleEquidistantTimeStep.DAY,
			SimpleEquidistantTimeStep.WEEK
		};

		String[] tmp2 = new String[] {
			TimeUnit.MINUTE.getLocaleName(),
			"5 " + TimeUnit.MINUTE.getLocalizedPluralName(),
			"10 " + TimeUnit.MINUTE.getLocalizedPluralName(),
			"15 " + TimeUnit.MINUTE.getLocalizedPluralName(),
			"30 " + TimeUnit.MINUTE.getLocalizedPluralName(),
			TimeUnit.HOUR.getLocaleName(),
			"2 " + TimeUnit.HOUR.getLocaleName(),
			"3 " + TimeUnit.HOUR.getLocaleName(),
			"6 " + TimeUnit.HOUR.getLocaleName(),
			"12 " + TimeUnit.HOUR.getLocaleName(),
			TimeUnit.DAY.getLocaleName(),
			TimeUnit.WEEK.getLocaleName()
		};

		List<TimeStep> timeSteps = new ArrayList<>();
		for (int i = 0; i < tmp.length; i++)
		{
			// Each step is recreated with its step length, the default zone's raw offset (the
			// standard offset without daylight saving) and a localized label. For example, the
			// one-hour entry gets the label from TimeUnit.HOUR.
			timeSteps.add(SimpleEquidistantTimeStep.getInstance(tmp[i].getStepMillis(), zone.getRawOffset(), tmp2[i]));
		}
		// Month and year steps are built from a time span and the zone itself rather than a fixed
		// millisecond step.
		timeSteps.add(TimeStepUtils.createEquidistant(TimeSpan.MONTH, zone, TimeUnit.MONTH.getLocaleName()));
		timeSteps.add(TimeStepUtils.createEquidistant(TimeSpan.YEAR, zone, TimeUnit.YEAR.getLocaleName()));
		TIME_STEP_LIST = timeSteps.toArray(new TimeStep[timeSteps.size()]);
	}


	public TimeSeriesResamplingDialog(JFrame parent, final String title, UnmodifiableList<TimeStep> configuredTimeSteps)
	{
		super(parent, false);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
// Initialize
		setTitle(title);
		addWindowListener(new WindowClosingAdapter(e -> setVisible(false)));
		Container contentPane = getContentPane();
		JLabel timeStepLabel = MnemonicUtils.createLabel(get("TimeSeriesResamplingDialog.TimeStep"));
		contentPane.add(timeStepLabel);

		// The configured steps are copied into an array before initTimeStepList runs, because that
		// method reads this field.
		this.configuredTimeSteps = TimeStep.clasz.newArrayFrom(configuredTimeSteps);

// Make lists of available time steps and methods
		int timeStepRows = initTimeStepList();

		JPanel timeStepPnl = new JPanel();
		JScrollPane scrollPane = new JScrollPane();
		// Shows at most 13 rows plus one spare. For example, the 14 built-in steps give 14 visible
		// rows, and 5 configured steps give 6.
		timeStepList.setVisibleRowCount(min(timeStepRows, 13) + 1);
		scrollPane.getViewport().add(timeStepList, null);
		scrollPane.setBorder(new EmptyBorder(scale(3), scale(3), scale(3), scale(3)));
		timeStepPnl.add(scrollPane);
		initPanelLayout(timeStepPnl, scrollPane);
		contentPane.add(timeStepPnl);

		JLabel calculationMethodLabel = MnemonicUtils.createLabel(get("TimeSeriesResamplingDialog.CalculationMethod"));
		contentPane.add(calculationMethodLabel);

		int methodRows = initMethodList();

		JScrollPane scrollPane2 = new JScrollPane();
		// One visible row per top-level tree entry; the percentile group counts as a single row.
		methodTree.setVisibleRowCount(methodRows);
		scrollPane2.getViewport().add(methodTree, null);
		scrollPane2.setBorder(new EmptyBorder(scale(3), scale(3), scale(3), scale(3)));
		JPanel methodPnl = new JPanel();
		methodPnl.add(scrollPane2);
		initPanelLayout(methodPnl, scrollPane2);
		contentPane.add(methodPnl);
// Add checkboxes
		contentPane.add(showOriginalTimeStepCheckBox);
		// Both options start checked, matching the committed defaults of true in the fields.
		showOriginalTimeStepCheckBox.setSelected(true);
		contentPane.add(ignoreMissingsCheckBox);
		ignoreMissingsCheckBox.setSelected(true);
// Make button panel
		JButtonPanel buttonPnl = new JButtonPanel(getRootPane());
		buttonPnl.addOkButton(this::okActionListener);
		buttonPnl.addButton(this::resetActionListener, get("TimeSeriesResamplingDialog.Reset"));
		buttonPnl.addCancelButton(this::cancelActionListener);

		contentPane.add(buttonPnl);
// Layout
		setSpringLayout(contentPane, timeStepLabel, timeStepPnl, timeStepRows, calculationMethodLabel, methodPnl, methodRows, buttonPnl);

		pack();
		WindowUtils.centerToOwner(this);
		// The dialog shows itself as the last step of construction.
		setVisible(true);
	}

	/**
	 * Lays out a panel around its single scroll pane. The east and south constraints place the
	 * panel's edges 5 pixels past the scroll pane's, which gives the panel a preferred size that
	 * wraps it.
	 */
	private static void initPanelLayout(JPanel panel, JScrollPane scrollPane)
	{
		SpringLayout layout = new SpringLayout();
		layout.putConstraint(SpringLayout.WEST,  panel, 5,  SpringLayout.WEST,  scrollPane);
		layout.putConstraint(SpringLayout.EAST,  panel, 5,  SpringLayout.EAST,  scrollPane);
		layout.putConstraint(SpringLayout.NORTH, panel, 5,  SpringLayout.NORTH, scrollPane);
		layout.putConstraint(SpringLayout.SOUTH, panel, 5,  SpringLayout.SOUTH, scrollPane);
		panel.setLayout(layout);
	}

	/**
	 * Places the time step column on the left and the method column to its right, each under its
	 * label, with the two check boxes and the button panel stacked below. The content pane's south
	 * and east edges are tied to the button panel and the method panel, so pack() sizes the window
	 * from them.
	 */
	private void setSpringLayout(Container contentPane, JLabel timeStepLabel, JPanel timeStepPnl, int timeStepRows, JLabel calculationMethodLabel,
															 JPanel methodPnl, int methodRows, JButtonPanel buttonPnl)
	{
		SpringLayout layout = new SpringLayout();
		layout.putConstraint(SpringLayout.WEST,  timeStepLabel, scale( 15), SpringLayout.WEST, contentPane);
		layout.putConstraint(SpringLayout.WEST,  timeStepPnl,   scale( 10), SpringLayout.WEST, contentPane);
		// Fixes each column's width by tying its east edge to its own west edge: 150 scaled units
		// for time steps and 225 for methods.
		layout.putConstraint(SpringLayout.EAST,  timeStepPnl,   scale(150), SpringLayout.WEST, timeStepPnl);
		layout.putConstraint(SpringLayout.NORTH, timeStepLabel, scale( 10), SpringLayout.NORTH, contentPane);
		layout.putConstraint(SpringLayout.NORTH, timeStepPnl,   scale(  2), SpringLayout.SOUTH, timeStepLabel);
		layout.putConstraint(SpringLayout.WEST,  calculationMethodLabel, scale( 15), SpringLayout.EAST, timeStepPnl);
		layout.putConstraint(SpringLayout.WEST,  methodPnl,      scale( 10), SpringLayout.EAST, timeStepPnl);
		layout.putConstraint(SpringLayout.NORTH, calculationMethodLabel, scale( 10), SpringLayout.NORTH, contentPane);
		layout.putConstraint(SpringLayout.NORTH, methodPnl,      scale(  2),  SpringLayout.SOUTH, calculationMethodLabel);
		layout.putConstraint(SpringLayout.EAST,  methodPnl,     scale(225), SpringLayout.WEST,  methodPnl);
		// The column with more rows sets the bottom, and the other panel's south edge is stretched
		// to match. For example, 14 time steps against 8 methods puts the method panel's bottom at
		// the time step panel's bottom.
		if(timeStepRows > methodRows)
		{
			layout.putConstraint(SpringLayout.SOUTH, methodPnl,    0,  SpringLayout.SOUTH, timeStepPnl);
		}
		else
		{
			layout.putConstraint(SpringLayout.SOUTH, timeStepPnl,  0,  SpringLayout.SOUTH, methodPnl);
		}
		// The check boxes hang below the time step panel, which after the rule above ends level
		// with the method panel.
		layout.putConstraint(SpringLayout.NORTH, showOriginalTimeStepCheckBox, 0, SpringLayout.SOUTH, timeStepPnl);
		layout.putConstraint(SpringLayout.WEST,  showOriginalTimeStepCheckBox, 10, SpringLayout.WEST, contentPane);
		layout.putConstraint(SpringLayout.NORTH, ignoreMissingsCheckBox, 0, SpringLayout.SOUTH, showOriginalTimeStepCheckBox);
		layout.putConstraint(SpringLayout.WEST,  ignoreMissingsCheckBox, 0, SpringLayout.WEST,  showOriginalTimeStepCheckBox);
		layout.putConstraint(SpringLayout.NORTH, buttonPnl,  0, SpringLayout.SOUTH, ignoreMissingsCheckBox);
		layout.putConstraint(SpringLayout.SOUTH, contentPane,  0, SpringLayout.SOUTH, buttonPnl);
		layout.putConstraint(SpringLayout.EAST,  contentPane,  scale(5),  SpringLayout.EAST,  methodPnl);
		contentPane.setLayout(layout);
	}

	/**
	 * Fills the list with one unchecked entry per time step, in source order.
	 * restoreTimeStepSelection relies on this order when it maps a step back to its row by array
	 * index. Returns the number of entries.
	 */
	private int initTimeStepList()
	{
		final DefaultListModel listModel = new DefaultListModel<>();
		if (configuredTimeSteps.length == 0)
		{
			for (TimeStep step : TIME_STEP_LIST)
			{
				listModel.addElement(new CheckBoxListEntry(step, step.toString(), false));
			}
		}
		else
		{
			for (TimeStep step : configuredTimeSteps)
			{
				listModel.addElement(new CheckBoxListEntry(step, step.toString(), false));
			}
		}
		timeStepList.setModel(listModel);
		return listModel.size();
	}

	/**
	 * Builds the method tree under a hidden root. Each method becomes a checkable leaf, except the
	 * method whose localized name equals the percentile message, which becomes a group. Returns
	 * the number of top-level entries, which sets the visible row count.
	 */
	private int initMethodList()
	{
		final CheckBoxGroupTreeNode root = new CheckBoxGroupTreeNode("root");
		for(final TimeSeriesResamplingUtils.Method method : TimeSeriesResamplingUtils.Method.values())
		{
			if(method.getLocalName().equals(get("TimeSeriesResampling.percentile")))
			{
				addPercentileNode(root, method);
			}
			else
			{
				root.add(new CheckBoxTreeNode(new ResamplingMethodObject(method, method.getLocalName())));
			}
		}

		methodTree.setToggleClickCount(0);
		methodTree.getSelectionModel().setSelectionMode(SINGLE_TREE_SELECTION);
		methodTree.setOpenIcon(EMPTY_ICON);
		methodTree.setClosedIcon(EMPTY_ICON);
		methodTree.setLeafIcon(EMPTY_ICON);
		methodTree.setModel(new DefaultTreeModel(root));
		// Hiding the root makes its children appear as the top level of the tree.
		methodTree.setRootVisible(false);

		return root.getChildCount();
	}

	/**
	 * Adds a group node for the percentile method whose children carry the same method, the
	 * percentile as label text and the percentile as value. For example, 25 gives a child labelled
	 * "25" with value 25.
	 */
	private static void addPercentileNode(final CheckBoxGroupTreeNode root, final TimeSeriesResamplingUtils.Method method)
	{
		final CheckBoxGroupTreeNode percentileRoot = new CheckBoxGroupTreeNode(
				new ResamplingMethodObject(method, method.getLocalName()));
		PERCENTILES.forEach(percentile -> percentileRoot.add(
				new CheckBoxTreeNode(new ResamplingMethodObject(method, String.valueOf(percentile), percentile))));
		root.add(percentileRoot);
	}

	/**
	 * Assign a listener to the action event which instructs to update aggregation.
	 * The listener is called when the user clicks OK or Cancel.
	 */
	public void setActionListener(ActionListener actionListener)
	{
		this.actionListener = actionListener;
	}

	/**
	 * Closes the dialog. The state of the checkboxes is restored to the previously chosen settings.
	 */
	private void cancelActionListener(ActionEvent actionEvent)
	{
		// Unchecks all entries first, then checks the previously committed entries again.
		clearTimeSteps();
		clearMethods();
		restoreCheckBoxes();
		restoreTimeStepSelection();
		restoreMethodSelection();
		setVisible(false);
		actionListener.actionPerformed(null);
	}

	/**
	 * Puts the committed option values back into the check boxes.
	 */
	private void restoreCheckBoxes()
	{
		showOriginalTimeStepCheckBox.setSelected(showOriginalTimeStep);
		ignoreMissingsCheckBox.setSelected(ignoreMissings);
	}

	/**
	 * Rechecks each committed step by finding its index in the array the list was built from. A
	 * step not found there is skipped.
	 */
	private void restoreTimeStepSelection()
	{
		ListModel model = timeStepList.getModel();
		for (TimeStep step : selectedTimeSteps)
		{
			int i = (configuredTimeSteps.length == 0) ? ObjectArrayUtils.indexOf(TIME_STEP_LIST, step) : ObjectArrayUtils.indexOf(configuredTimeSteps, step);
			if (i == -1) continue;
			CheckBoxListEntry checkBoxListEntry = (CheckBoxListEntry)model.getElementAt(i);
			checkBoxListEntry.setSelected(true);
		}
	}

	/**
	 * Rechecks each committed method by comparing its label text with the text of each top-level
	 * child, and then, if none matched, with the children of the percentile group.
	 */
	private void restoreMethodSelection()
	{
		final CheckBoxGroupTreeNode rootNode = (CheckBoxGroupTreeNode) methodTree.getModel().getRoot();

		for(int i = 0; i < selectedMethods.size(); i++)
		{
			String selectedMethodName = selectedMethods.get(i).toString();
			// Despite its name, found stays true only when no top-level child matched. In that
			// case the method is searched for among the percentile children.
			boolean found = true;
			int percentileChildIdx = -1;
			for(int j = 0; j < rootNode.getChildCount(); j++)
			{
				TreeNode child = rootNode.getChildAt(j);

				if((selectedMethodName).equals(child.toString()))
				{
					((CheckBoxTreeNode)child).setSelected(true);
					found = false;
				}

				// The group is located by its localized name, as in initMethodList.
				if(child.toString().equals(get("TimeSeriesResampling.percentile")))
				{
					percentileChildIdx = j;
				}
			}

			if(found)
			{
				// Assumes a percentile group was seen during the top-level scan.
				TreeNode percentile = rootNode.getChildAt(percentileChildIdx);

				for(int j = 0; j < percentile.getChildCount(); j++)
				{
					TreeNode child = percentile.getChildAt(j);

					if((selectedMethodName).equals(child.toString()))
					{
						((CheckBoxTreeNode)child).setSelected(true);
						break;
					}
				}
			}
		}
	}

	/**
	 * If the user changes the aggregation settings and clicks OK.
	 */
	private void okActionListener(ActionEvent actionEvent)
	{
		applyCheckBoxes();
		selectTimeSteps();
		selectMethods();
		setVisible(false);
		actionListener.actionPerformed(null);
	}

	/**
	 * Commits the on-screen option values.
	 */
	private void applyCheckBoxes()
	{
		showOriginalTimeStep = showOriginalTimeStepCheckBox.isSelected();
		ignoreMissings = ignoreMissingsCheckBox.isSelected();
	}

	/**
	 * Replaces the committed methods with the user objects of the selected paths. Only paths
	 * ending in a CheckBoxTreeNode count. A null result leaves the list empty.
	 */
	private void selectMethods()
	{
		final TreePath[] paths = methodTree.getUserObjectSelectionPaths();
		selectedMethods.clear();
		if(paths == null) return;
		for(final TreePath path : paths)
		{
			if(path.getLastPathComponent() instanceof CheckBoxTreeNode)
			{
				final CheckBoxTreeNode treeNode = (CheckBoxTreeNode)path.getLastPathComponent();
				final ResamplingMethodObject methodObject = (ResamplingMethodObject)treeNode.getUserObject();
				selectedMethods.add(methodObject);
			}
		}
	}


	/**
	 * Replaces the committed steps with the values of the currently checked list entries.
	 */
	private void selectTimeSteps()
	{
		List<CheckBoxListEntry> checkedItems = (List) timeStepList.getCheckedItems();
		selectedTimeSteps.clear();
		for (CheckBoxListEntry entry : checkedItems)
		{
			TimeStep value = (TimeStep)entry.getValue();
			selectedTimeSteps.add(value);
		}
	}

	/**
	 * If the user clicks on Reset.
	 */
	private void resetActionListener(ActionEvent actionEvent)
	{
		// Only the screen is reset: both options checked and nothing selected. The committed
		// values stay unchanged until OK, so a later Cancel brings them back.
		resetCheckBoxes();
		clearTimeSteps();
		clearMethods();
	}


	private void resetCheckBoxes()
	{
		showOriginalTimeStepCheckBox.setSelected(true);
		ignoreMissingsCheckBox.setSelected(true);
	}

	/**
	 * Unchecks every checked entry directly on the entry objects, then refreshes the list so the
	 * change is painted.
	 */
	private void clearTimeSteps()
	{
		for (CheckBoxListEntry entry : (List<CheckBoxListEntry>) (List) timeStepList.getCheckedItems())
		{
			entry.setSelected(false);
		}
		timeStepList.updateUI();
	}

	private void clearMethods()
	{
		// Takes the same selection paths that selectMethods reads. Only CheckBoxTreeNode path ends
		// are unchecked, and the tree UI is refreshed afterwards.
		final TreePath[] paths = methodTree.getUserObjectSelectionPaths();
		if(paths == null) return;

		for(final TreePath path : paths)
		{
			if(path.getLastPathComponent() instanceof CheckBoxTreeNode)
			{
				final CheckBoxTreeNode treeNode = (CheckBoxTreeNode)path.getLastPathComponent();
				treeNode.setSelected(false);
			}
		}

		methodTree.updateUI();
	}

	public List<TimeStep> getSelectedTimeSteps() {
		return selectedTimeSteps;
	}

	List<ResamplingMethodObject> getSelectedMethods()
	{
		return selectedMethods;
	}

	public boolean getIgnoreMissings()
	{
		return ignoreMissings;
	}

	boolean getShowOriginalTimeStep()
	{
		return showOriginalTimeStep;
	}

	/**
	 * Sets both the committed value and the check box, so a later Cancel does not revert it.
	 */
	public void setShowOriginalTimeStep(final boolean showOriginalTimeStep) {
		this.showOriginalTimeStep = showOriginalTimeStep;
		this.showOriginalTimeStepCheckBox.setSelected(showOriginalTimeStep);
	}

	@Override
	public void dispose()
	{
		// Drops the listener reference before the dialog is disposed.
		actionListener = null;
		super.dispose();
	}

	/**
	 * User object of a method tree node: the method, the label text shown and compared by
	 * restoreMethodSelection, and a percentile value that is -1 for entries that are not
	 * percentiles.
	 */
	public static class ResamplingMethodObject implements Selectable
	{
		private TimeSeriesResamplingUtils.Method method;
		private String resourceKey;
		private int percentileValue;
		/**
		 * Selection flag required by Selectable, kept on the object itself.
		 */
		private boolean selected = false;

		public ResamplingMethodObject(final TimeSeriesResamplingUtils.Method method)
		{
			this.method = method;
			resourceKey = null;
			percentileValue = -1;
		}

		ResamplingMethodObject(final TimeSeriesResamplingUtils.Method method, final String resourceKey)
		{
			this.method = method;
			this.resourceKey = resourceKey;
			percentileValue = -1;
		}

		ResamplingMethodObject(final TimeSeriesResamplingUtils.Method method, final String resourceKey, final int percentileValue)
		{
			this.method = method;
			this.resourceKey = resourceKey;
			this.percentileValue = percentileValue;
		}

		public TimeSeriesResamplingUtils.Method getMethod()
		{
			return method;
		}

		public String getResourceKey()
		{
			return resourceKey;
		}

		public int getValue()
		{
			return percentileValue;
		}

		public boolean isSelected()
		{
			return selected;
		}

		public void setSelected(final boolean selected)
		{
			this.selected = selected;
		}

		@Override public String toString()
		{
			// Shows the number only for a "percentile" label with a set value, for example
			// ("percentile", 25) gives "25". Otherwise it shows the label, so the dialog's
			// percentile children, labelled "5", "10" and so on, show their own text.
			return (resourceKey.equals("percentile") && getValue() != -1) ? String.valueOf(getValue()) : resourceKey;
		}
	}
}
