/*
 * Builds a vertical split panel with a tree of skill-score groups and locations on top and a list
 * of threshold types below, and turns selections in either into calls to the environment's display
 * method. The constructor lays out the empty panes. initialize must run next to fill the threshold
 * list and build the tree, and enablePanel must follow it, because setList stays null until
 * initialize has run. A tree selection marks the chosen items selected in the shared groups object
 * and works out whether they all share one criteria value. A list selection expands the chosen
 * thresholds into up and, where allowed, down crossing types.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.system.data.config.region.ForecastAvailableThreshold;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.MaxThreshold;
import nl.ixvodex.fews.system.data.config.region.RateThreshold;
import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IconStack;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.swing.SmallMutableTreeNode;

public class ThresholdSkillScoreInputPanel extends JSplitPane
{
	/**
	 * Drawn by the tree renderer on top of the normal icon of any item whose criteria is not null.
	 */
	private final Icon criteriaIcon = IconUtils.getIcon(ThresholdSkillScoreInputPanel.class, "icons", "criteria.gif");
	/**
	 * Created only in initialize, so enablePanel and every method that reads the tree needs
	 * initialize to have run first.
	 */
	private JTree setList = null;
	private JList thresholdTypeList;
	private JScrollPane scrollPane1 = new JScrollPane();
	private ThresholdSkillScoreEnvironment environment;
	/**
	 * Decides whether list selections expand to up crossings only; each getSelectedThresholdTypes
	 * call replaces it, and later list events keep using the new value.
	 */
	private boolean showUpEventsOnly;
	private ThresholdSkillScoreGroups groups = null;
	/**
	 * True while initialize rebuilds the list and tree, so both selection handlers return without
	 * doing anything.
	 */
	private boolean disableEvents = false;
	/**
	 * Every threshold loaded by loadThresholdTypes, in list order; it stands in as the selection
	 * whenever nothing is selected in the list.
	 */
	private SkillScoreThreshold[] allThresholds = SkillScoreThreshold.clasz.emptyArray();
	/**
	 * Taken from groups on each tree selection and passed on unchanged when the list selection
	 * changes; null until the first tree selection.
	 */
	private LinkedHashMap selectedParLocMod = null;
	private SelectedThresholdCrossingTypes selectedThresholdTypes = null;
	/**
	 * The criteria shared by every selected tree item, or null when the selection is empty or the
	 * items differ.
	 */
	private SkillScorePeriods selectedSkillScorePeriods = null;
	/**
	 * Cleared when the selected tree items do not all carry the same criteria (null counts as a
	 * distinct value).
	 */
	private boolean criteriaEqual = true;

	public ThresholdSkillScoreInputPanel(ThresholdSkillScoreEnvironment environment, boolean showUpEventsOnly)
	{
		if (environment == null)
		{
			throw new IllegalArgumentException("Argument 'environment' is null !");
		}
		this.environment = environment;
		this.showUpEventsOnly = showUpEventsOnly;
		init();
	}

	private void init()
	{
		this.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// Places the divider 450 pixels from the top; a resize weight of 0.5 splits any extra
		// space evenly between the two panes.
		this.setDividerLocation(450);
		this.setResizeWeight(0.5D);
		this.setBorder(FewsDialogUtil.getTitledRaisedBorder(""));
		this.thresholdTypeList = new JList();
		this.scrollPane1.setAutoscrolls(true);
		this.scrollPane1.setBorder(null);
		JScrollPane scrollPane2 = new JScrollPane();
		scrollPane2.setAutoscrolls(true);
		scrollPane2.setBorder(null);
		scrollPane2.getViewport().add(this.thresholdTypeList);
		// "top" and "bottom" are the JSplitPane TOP and BOTTOM constraint strings.
		this.add(this.scrollPane1, "top");
		this.add(scrollPane2, "bottom");
	}

	public void initialize(ThresholdSkillScoreConfiguration cfg, ThresholdSkillScoreGroups tssgrps, ThresholdGroups thrshdgrps)
	{
		this.disableEvents = true;
		if (tssgrps == null)
		{
			throw new IllegalArgumentException("Argument 'groups' is null.");
		}
		else
		{
			this.groups = tssgrps;
			// Must run before the next line, because it fills allThresholds and sets the list data
			// the crossing types are built from.
			this.allThresholds = this.loadThresholdTypes(cfg, thrshdgrps);
			// The list has no selection yet, so the starting crossing types cover every loaded
			// threshold.
			this.selectedThresholdTypes = this.loadSelectedThresholdsTypes(this.showUpEventsOnly, this.allThresholds);
			DefaultMutableTreeNode rootNode = new SmallMutableTreeNode("ThresholdSkillScoreSets");
			Iterator iter = this.groups.iterator();

			while (iter.hasNext())
			{
				ThresholdSkillScoreGroup group = (ThresholdSkillScoreGroup) iter.next();
				// Only top-level groups hang off the root; createGroupNode reaches subgroups by
				// recursion, so each subgroup appears under its parent instead of at the top.
				if (!group.getIsSubGroup())
				{
					MutableTreeNode groupNode = this.createGroupNode(group);
					if (groupNode != null)
					{
						rootNode.add(groupNode);
					}
				}
			}

			this.setList = new JTree(rootNode);
			// Stacks the criteria icon onto the default icon for tree items with criteria. The
			// root's String user object is not a tree item, so it falls through unchanged.
			DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer()
			{
				public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
				{
					JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
					if (!(node.getUserObject() instanceof ThresholdSkillScoreTreeItem))
					{
						return label;
					}
					else
					{
						ThresholdSkillScoreTreeItem item = (ThresholdSkillScoreTreeItem) node.getUserObject();
						if (item.getCriteria() != null)
						{
							label.setIcon(new IconStack(new Icon[]{label.getIcon(), ThresholdSkillScoreInputPanel.this.criteriaIcon}));
						}

						return label;
					}
				}
			};
			this.setList.setCellRenderer(renderer);
			// With the root hidden, row 0 is the first top-level group, so the next line only
			// expands that one.
			this.setList.setRootVisible(false);
			this.setList.setBorder(FewsDialogUtil.getTitledRaisedBorder(""));
			this.setList.expandRow(0);
			this.scrollPane1.getViewport().add(this.setList);
			this.disableEvents = false;
		}
	}

	/**
	 * Needs setList to exist, so call it only after initialize. Both listeners just forward the
	 * events to the private handlers.
	 */
	public void enablePanel()
	{
		this.setList.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				ThresholdSkillScoreInputPanel.this.setListValueChanged(e);
			}
		});
		this.thresholdTypeList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				ThresholdSkillScoreInputPanel.this.thresholdTypeListValueChanged(e);
			}
		});
	}

	/**
	 * Saves the flag so later list-selection events also use it, then rebuilds the crossing types
	 * from the current list selection.
	 */
	public SelectedThresholdCrossingTypes getSelectedThresholdTypes(boolean upCrossingsOnly)
	{
		this.showUpEventsOnly = upCrossingsOnly;
		this.selectedThresholdTypes = this.filterSelectedThresholdTypes(this.showUpEventsOnly);
		return this.selectedThresholdTypes;
	}

	/**
	 * Builds crossing types for all loaded thresholds with down crossings included, whatever the
	 * list selection and showUpEventsOnly are.
	 */
	public SelectedThresholdCrossingTypes getThresholdTypes()
	{
		return this.loadSelectedThresholdsTypes(false, this.allThresholds);
	}

	public boolean getIsCriteriaEqual()
	{
		return this.criteriaEqual;
	}

	public SkillScorePeriods getSelectedSkillScorePeriods()
	{
		return this.selectedSkillScorePeriods;
	}

	/**
	 * Each key and value is the text of a selected node's user object. The linked map keeps
	 * selection order and folds duplicate names into one entry. With no selection it returns an
	 * empty map.
	 */
	public LinkedHashMap getSelectedGroupAndLocationNames()
	{
		LinkedHashMap groupAndLocationNames = new LinkedHashMap();
		TreePath[] selectedItems = this.setList.getSelectionPaths();
		if (selectedItems != null)
		{
			for (int t = 0; t < selectedItems.length; ++t)
			{
				DefaultMutableTreeNode node1 = (DefaultMutableTreeNode) selectedItems[t].getLastPathComponent();
				String name = node1.getUserObject().toString();
				if (groupAndLocationNames.get(name) == null)
				{
					groupAndLocationNames.put(name, name);
				}
			}
		}

		return groupAndLocationNames;
	}

	public void listLocations(LocationCallBack callback)
	{
		searchNodes((DefaultMutableTreeNode) ((DefaultTreeModel) this.setList.getModel()).getRoot(), callback);
	}

	/**
	 * Walks the tree depth first and reports every group and location below the given node, but
	 * not the node itself. It descends only into group nodes.
	 */
	private static void searchNodes(DefaultMutableTreeNode node, LocationCallBack callback)
	{
		int count = node.getChildCount();

		for (int i = 0; i < count; ++i)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			Object object = child.getUserObject();
			if (object instanceof ThresholdSkillScoreLocation)
			{
				callback.found((ThresholdSkillScoreLocation) object);
			}
			else if (object instanceof ThresholdSkillScoreGroup)
			{
				callback.found((ThresholdSkillScoreGroup) object);
				searchNodes(child, callback);
			}
		}

	}

	/**
	 * Puts the same criteria object on every selected item, then repaints so the renderer shows
	 * the criteria icon. It does not update selectedSkillScorePeriods or criteriaEqual; those are
	 * refreshed on the next tree selection.
	 */
	public void setCriteriaForSelectedItems(SkillScorePeriods criteria)
	{
		if (criteria == null)
		{
			throw new IllegalArgumentException("Criteria == null");
		}
		else
		{
			TreePath[] selectedItems = this.setList.getSelectionPaths();
			if (selectedItems == null)
			{
				return;
			}
			for (int t = 0; t < selectedItems.length; ++t)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedItems[t].getLastPathComponent();
				// This cast works for any visible node, since the only user object that is not a
				// tree item is the hidden root's String.
				ThresholdSkillScoreTreeItem skillScoreTreeItem = (ThresholdSkillScoreTreeItem) node.getUserObject();
				skillScoreTreeItem.setCriteria(criteria);
			}

			this.setList.updateUI();
		}
	}

	/**
	 * Both of these methods delegate to groups and then repaint the tree so criteria icons appear
	 * or disappear.
	 */
	public void restoreDefaultCriteria()
	{
		this.groups.restoreDefaultCriteria();
		this.setList.updateUI();
	}

	public void clearCriteria()
	{
		this.groups.clearCriteria();
		this.setList.updateUI();
	}

	/**
	 * Unlike filterSelectedThresholdTypes, this never adds down crossings. An empty list selection
	 * means every loaded threshold.
	 */
	public SelectedThresholdCrossingTypes getSelectedThresholdTypeNames(boolean paramAlertList)
	{
		Object[] selectedValues = this.thresholdTypeList.getSelectedValues();
		SelectedThresholdCrossingTypes thresholdCrossingTypes;
		if (selectedValues.length < 1)
		{
			thresholdCrossingTypes = this.loadSelectedThresholdsTypeNames(this.allThresholds, paramAlertList);
		}
		else
		{
			thresholdCrossingTypes = this.loadSelectedThresholdsTypeNames(selectedValues, paramAlertList);
		}
		return thresholdCrossingTypes;
	}

	/**
	 * If cfg configures no threshold ids at all, every level, rate and max threshold in thrshdgrps
	 * is taken; otherwise only the configured ids are looked up. Kinds are added in the order
	 * level, rate, max, then forecast-available. With the empty prefix, every label starts with a
	 * space, e.g. " Alarm".
	 */
	private SkillScoreThreshold[] loadThresholdTypes(ThresholdSkillScoreConfiguration cfg, ThresholdGroups thrshdgrps)
	{
		boolean allConfigured = !cfg.isAnyThresholdIdConfigured();
		ArrayList listTypes = new ArrayList();
		Iterator iter;
		LevelThreshold lt;
		String value;
		RateThreshold rt;
		MaxThreshold mt;
		if (thrshdgrps.getLevelThresholdsCount() > 0)
		{
			if (allConfigured)
			{
				// The for loop's update clause adds the entry after the body has assigned lt; the
				// rate and max loops below work the same way.
				for (iter = thrshdgrps.getAllLevelThresholdsList().iterator(); iter.hasNext(); listTypes.add(new SkillScoreThreshold(lt, "")))
				{
					lt = (LevelThreshold) iter.next();
				}
			}
			else
			{
				// If a lookup by configured id returns null, the SkillScoreThreshold constructor
				// throws IllegalArgumentException.
				for (iter = cfg.getLevelThresholdIds().values().iterator(); iter.hasNext(); listTypes.add(new SkillScoreThreshold(thrshdgrps.getLevelThreshold(value), "")))
				{
					value = (String) iter.next();
				}
			}
		}

		if (thrshdgrps.getRateThresholdsCount() > 0)
		{
			if (allConfigured)
			{
				for (iter = thrshdgrps.getAllRateThresholdsList().iterator(); iter.hasNext(); listTypes.add(new SkillScoreThreshold(rt, "")))
				{
					rt = (RateThreshold) iter.next();
				}
			}
			else
			{
				for (iter = cfg.getRateThresholdIds().values().iterator(); iter.hasNext(); listTypes.add(new SkillScoreThreshold(thrshdgrps.getRateThreshold(value), "")))
				{
					value = (String) iter.next();
				}
			}
		}

		if (thrshdgrps.getMaxThresholdsCount() > 0)
		{
			if (allConfigured)
			{
				for (iter = thrshdgrps.getAllMaxThresholdsList().iterator(); iter.hasNext(); listTypes.add(new SkillScoreThreshold(mt, "")))
				{
					mt = (MaxThreshold) iter.next();
				}
			}
			else
			{
				for (iter = cfg.getMaxThresholdIds().values().iterator(); iter.hasNext(); listTypes.add(new SkillScoreThreshold(thrshdgrps.getMaxThreshold(value), "")))
				{
					value = (String) iter.next();
				}
			}
		}

		if (thrshdgrps.getForecastAvailableThreshold() != null)
		{
			listTypes.add(new SkillScoreThreshold(thrshdgrps.getForecastAvailableThreshold(), ""));
		}

		// Fills the visible list as a side effect, then returns a second array holding the same
		// elements for allThresholds.
		this.thresholdTypeList.setListData(listTypes.toArray(new SkillScoreThreshold[listTypes.size()]));
		return (SkillScoreThreshold[]) listTypes.toArray(new SkillScoreThreshold[listTypes.size()]);
	}

	/**
	 * A leaf group gets one child per location, in the map's value order. Other groups get one
	 * child per subgroup id, resolved through groups and built recursively. It always returns a
	 * node, never null.
	 */
	private MutableTreeNode createGroupNode(ThresholdSkillScoreGroup group)
	{
		DefaultMutableTreeNode node = new SmallMutableTreeNode(group, true);
		if (group.isLeaf())
		{
			Map locations = group.getLocations();
			Iterator iter = locations.values().iterator();

			while (iter.hasNext())
			{
				ThresholdSkillScoreLocation location = (ThresholdSkillScoreLocation) iter.next();
				node.add(new SmallMutableTreeNode(location, false));
			}
		}
		else
		{

			Iterator iter = group.subGroupIterator();
			while(iter.hasNext())
			{
				String subgroupId = (String)iter.next();
				ThresholdSkillScoreGroup subgroup = this.groups.get(subgroupId);
				MutableTreeNode subgroupNode = this.createGroupNode(subgroup);
				if (subgroupNode != null)
				{
					node.add(subgroupNode);
				}
			}
		}

		return node;
	}

	/**
	 * Clears every selection flag in groups, then marks each selected item selected; a selected
	 * group also marks all its nested subgroups.
	 */
	private void setListValueChanged(TreeSelectionEvent e)
	{
		assert e != null;

		if (this.disableEvents)
		{
			return;
		}
		else
		{
			// For criteria, NONE means no item has been seen yet. The first item's criteria
			// becomes the reference, and any later mismatch clears criteriaEqual. Example: two
			// items both with P give P, while P and null give null.
			this.groups.deselectAll();
			TreePath[] selectedItems = this.setList.getSelectionPaths();
			this.selectedSkillScorePeriods = SkillScorePeriods.NONE;
			this.criteriaEqual = true;
			if (selectedItems != null)
			{
				for (int i = 0; i < selectedItems.length; ++i)
				{
					// Any user object that is not a location is taken to be a group.
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedItems[i].getLastPathComponent();
					Object object = node.getUserObject();
					SkillScorePeriods criteria;
					if (object instanceof ThresholdSkillScoreLocation)
					{
						ThresholdSkillScoreLocation tsl = (ThresholdSkillScoreLocation) object;
						criteria = tsl.getCriteria();
						tsl.setSelected(true);
					}
					else
					{
						ThresholdSkillScoreGroup tsg = (ThresholdSkillScoreGroup) object;
						criteria = tsg.getCriteria();
						tsg.setSelected(true);
						this.setSelectedSubGroups(tsg);
					}
					if (this.selectedSkillScorePeriods == SkillScorePeriods.NONE)
					{
						this.selectedSkillScorePeriods = criteria;
					}
					if (criteria != null && this.selectedSkillScorePeriods != null)
					{
						if (!this.selectedSkillScorePeriods.equals(criteria))
						{
							this.criteriaEqual = false;
						}
					}
					else if (criteria == null && this.selectedSkillScorePeriods != null || criteria != null && this.selectedSkillScorePeriods == null)
					{
						this.criteriaEqual = false;
					}
				}
			}

			// A mixed or empty selection ends with null, so callers get a value only when every
			// selected item agrees.
			if (!this.criteriaEqual || this.selectedSkillScorePeriods == SkillScorePeriods.NONE)
			{
				this.selectedSkillScorePeriods = null;
			}
			// Read only after the selected flags are set, so it reflects the new selection.
			this.selectedParLocMod = this.groups.getSelectedParameterLocationModule();
			this.environment.displayParametersLocationsData(this.selectedParLocMod, this.selectedThresholdTypes);
		}
	}

	/**
	 * Recursively marks every group below the given one as selected, resolving each subgroup id
	 * through groups.
	 */
	private void setSelectedSubGroups(ThresholdSkillScoreGroup group)
	{
		for (Iterator iter = group.subGroupIterator();iter.hasNext();)
		{
			String subGroupId = (String)iter.next();
			ThresholdSkillScoreGroup subGroup = this.groups.get(subGroupId);
			subGroup.setSelected(true);
			setSelectedSubGroups(subGroup);
		}
	}

	/**
	 * Rebuilds the crossing types and redisplays them with the parameter/location data from the
	 * last tree selection.
	 */
	private void thresholdTypeListValueChanged(ListSelectionEvent e)
	{
		assert e != null;

		if (this.disableEvents)
		{
			return;
		}
		else
		{
			this.selectedThresholdTypes = this.filterSelectedThresholdTypes(this.showUpEventsOnly);
			this.environment.displayParametersLocationsData(this.selectedParLocMod, this.selectedThresholdTypes);
		}
	}

	/**
	 * An empty list selection falls back to every loaded threshold.
	 */
	private SelectedThresholdCrossingTypes filterSelectedThresholdTypes(boolean alertList)
	{
		Object[] selectedValues = this.thresholdTypeList.getSelectedValues();
		SelectedThresholdCrossingTypes thresholdCrossingTypes;
		if (selectedValues.length < 1)
		{
			thresholdCrossingTypes = this.loadSelectedThresholdsTypes(alertList, this.allThresholds);
		}
		else
		{
			thresholdCrossingTypes = this.loadSelectedThresholdsTypes(alertList, selectedValues);
		}
		return thresholdCrossingTypes;
	}

	/**
	 * Every threshold gives an up crossing. Unless showUpEventsOnly is set, level and rate
	 * thresholds also give a down crossing. Example: one level and one max threshold with the flag
	 * false give three entries.
	 */
	private SelectedThresholdCrossingTypes loadSelectedThresholdsTypes(boolean showUpEventsOnly, Object[] objects)
	{
		ArrayList typesList = new ArrayList();

		for (int t = 0; t < objects.length; ++t)
		{
			SkillScoreThreshold tsst = (SkillScoreThreshold) objects[t];
			typesList.add(new SkillScoreThresholdCrossingType(tsst.getThresholdId(), tsst.getThresholdType(), ThresholdEvent.ThresholdCrossingDirection.UP_CROSSING, tsst.getName()));
			if (!showUpEventsOnly && tsst.getThresholdType() != ThresholdEvent.ThresholdType.MAX_THRESHOLD && tsst.getThresholdType() != ThresholdEvent.ThresholdType.FORECAST_AVAILABLE_THRESHOLD)
			{
				typesList.add(new SkillScoreThresholdCrossingType(tsst.getThresholdId(), tsst.getThresholdType(), ThresholdEvent.ThresholdCrossingDirection.DOWN_CROSSING, tsst.getName()));
			}
		}

		return new SelectedThresholdCrossingTypes(typesList);
	}

	/**
	 * With the flag set, each threshold gives one up crossing. Without it, forecast-available
	 * thresholds are left out and the rest still give only up crossings.
	 */
	private SelectedThresholdCrossingTypes loadSelectedThresholdsTypeNames(Object[] objects, boolean showUpEventsOnly)
	{
		ArrayList typesList = new ArrayList();

		for (int i = 0; i < objects.length; ++i)
		{
			SkillScoreThreshold thresh = (SkillScoreThreshold) objects[i];

			if (showUpEventsOnly)
			{
				typesList.add(new SkillScoreThresholdCrossingType(thresh.getThresholdId(), thresh.getThresholdType(), ThresholdEvent.ThresholdCrossingDirection.UP_CROSSING, thresh.getName()));
			}
			else
			{
				if (thresh.getThresholdType() != ThresholdEvent.ThresholdType.FORECAST_AVAILABLE_THRESHOLD)
				{
					typesList.add(new SkillScoreThresholdCrossingType(thresh.getThresholdId(), thresh.getThresholdType(), ThresholdEvent.ThresholdCrossingDirection.UP_CROSSING, thresh.getName()));
				}
			}
		}

		return new SelectedThresholdCrossingTypes(typesList);
	}

	/**
	 * A list entry built from a Threshold: its display label, its id, and a type enum chosen from
	 * the concrete class.
	 */
	private static class SkillScoreThreshold
	{
		/**
		 * Used to build the typed empty array that allThresholds holds before initialize.
		 */
		public static final Clasz<SkillScoreThreshold> clasz = Clasz.get(SkillScoreThreshold.class);
		private String name;
		private final String thresholdId;
		private final ThresholdEvent.ThresholdType thresholdType;

		/**
		 * Throws IllegalArgumentException for null and for any class other than the four threshold
		 * kinds.
		 */
		SkillScoreThreshold(Threshold thresh, String prefix)
		{
			if (thresh == null)
			{
				throw new IllegalArgumentException("argument thresh is null.");
			}
			else
			{
				this.name = this.setName(thresh.getName(), thresh.getId(), prefix);
				this.thresholdId = thresh.getId();
				if (thresh instanceof LevelThreshold)
				{
					this.thresholdType = ThresholdEvent.ThresholdType.LEVEL_THRESHOLD;
				}
				else if (thresh instanceof RateThreshold)
				{
					this.thresholdType = ThresholdEvent.ThresholdType.RATE_THRESHOLD;
				}
				else if (thresh instanceof MaxThreshold)
				{
					this.thresholdType = ThresholdEvent.ThresholdType.MAX_THRESHOLD;
				}
				else
				{
					if (!(thresh instanceof ForecastAvailableThreshold))
					{
						throw new IllegalArgumentException("Unkown Threshold class type " + thresh.getClass().getSimpleName());
					}

					this.thresholdType = ThresholdEvent.ThresholdType.FORECAST_AVAILABLE_THRESHOLD;
				}
			}
		}

		/**
		 * Returns the label rather than setting anything: prefix, a space, then the name, or the
		 * id when the name is empty. For example, name "" and id "H1" give " H1".
		 */
		private String setName(String threshName, String thresholdId, String typeName)
		{
			return threshName.length() > 0 ? typeName + " " + threshName : typeName + " " + thresholdId;
		}

		public String getName()
		{
			return this.name;
		}

		/**
		 * JList shows this text for the entry.
		 */
		public String toString()
		{
			return this.name;
		}

		public String getThresholdId()
		{
			return this.thresholdId;
		}

		public ThresholdEvent.ThresholdType getThresholdType()
		{
			return this.thresholdType;
		}
	}

	/**
	 * Called by listLocations once for every group or location node it reaches.
	 */
	public interface LocationCallBack
	{
		void found(ThresholdSkillScoreLocation location);

		void found(ThresholdSkillScoreGroup group);
	}
}
