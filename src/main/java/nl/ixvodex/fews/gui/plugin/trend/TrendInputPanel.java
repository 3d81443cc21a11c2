/*
 * Shows the trend groups as a tree, with subgroups nested under their parents, plus a spinner for
 * the catchment responding time in hours. initialize() must be called before the tree is used: it
 * stores the groups, sets the spinner and fills the tree while events are muted. Selecting nodes
 * marks the chosen groups and all their subgroups as selected and hands the merged
 * location-parameter map to the environment. Editing the hours asks the environment to
 * recalculate.
 */
package nl.ixvodex.fews.gui.plugin.trend;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.util.swing.NumberField;

/**
 * Panel determining which group(s) of parameters/locations to show. 
 */
public class TrendInputPanel extends JPanel
{
	private JTree trendSetList;
	private NumberField periodField;
	private TrendEnvironment environment;
	private TrendGroups trendGroups = null;
	/**
	 * Set while initialize() fills the controls, so the spinner change and the tree reload do not
	 * reach the environment.
	 */
	private boolean disableEvents = false;
	
	public TrendInputPanel(TrendEnvironment environment)
	{
		if(environment == null)
			throw new IllegalArgumentException("Argument 'environment' is null !");
		this.environment = environment;
		init();
	}
	
	private void init()
	{
		// The root is hidden, so each top-level group appears as a first-level node.
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("TrendSets");
		trendSetList = new JTree(rootNode);
		DefaultTreeCellRenderer treeRenderer = new DefaultTreeCellRenderer();
		treeRenderer.setLeafIcon(FewsIcons.getIcon(47));
		treeRenderer.setOpenIcon(FewsIcons.getIcon(46));
		treeRenderer.setClosedIcon(FewsIcons.getIcon(45));
		trendSetList.setCellRenderer(treeRenderer);
		trendSetList.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				trendSetListValueChanged(e);
			}
		});
		
		trendSetList.setRootVisible(false);
		
		this.setLayout(new BorderLayout());
		setBorder(FewsDialogUtil.getTitledRaisedBorder(""));
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setAutoscrolls(true);
		scrollPane.setBorder(null);
		trendSetList.setBorder(FewsDialogUtil.getTitledRaisedBorder(""));
		scrollPane.getViewport().add(trendSetList);
		add(scrollPane, BorderLayout.CENTER);
		
		JPanel bottomPanel = new JPanel();
		bottomPanel.setMinimumSize(new Dimension(1, 1020));
		bottomPanel.setMaximumSize(new Dimension(1, 100));
		bottomPanel.setPreferredSize(new Dimension(1, 100));
		
		JLabel periodLabel = new JLabel("Responding time of catchments (hours):");
		periodField = new NumberField(1, 1, 2400, 1);
		periodField.setMinimumSize(new Dimension(80,23));
		periodField.setMaximumSize(new Dimension(80,23));
		periodField.setPreferredSize(new Dimension(80,23));
		
		bottomPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3,4,3,4);
		c.anchor = GridBagConstraints.LINE_START;
		c.weightx = 0.5;
		c.gridx = 0;
		c.gridy = 0;
		bottomPanel.add(periodLabel, c);
		c.gridx = 0;
		c.gridy = 1;
		bottomPanel.add(periodField, c);
		
		add(bottomPanel, BorderLayout.SOUTH);
		
		// Recalculate when the model has been changed.
		JFormattedTextField formattedTextField = getTextField(periodField);
		// Listens to the editor's formatted text field, which fires when its value changes; the
		// event is ignored while disableEvents is set.
		formattedTextField.addPropertyChangeListener("value", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				if (!disableEvents)
					environment.recalculate();
			}
		});
	}
	
	/**
	 * Returns null for any editor other than a JSpinner.DefaultEditor.
	 */
	private JFormattedTextField getTextField(JSpinner spinner)
	{
		JComponent editor = spinner.getEditor();
		if (editor instanceof JSpinner.DefaultEditor)
		{
			return ((JSpinner.DefaultEditor)editor).getTextField();
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Converts hours to milliseconds: 24 hours gives 1000 × 3600 × 24 = 86,400,000.
	 */
	public long getPeriodLength()
	{
		return 1000L * 3600L * periodField.getIntNumber();
	}
	
	public void initialize(long periodLength, TrendGroups trendGroups)
	{
		disableEvents = true;
		if(trendGroups == null)
			throw new IllegalArgumentException("Argument 'trendGroups' is null.");
		this.trendGroups = trendGroups;
		// Integer division truncates to whole hours: 5,400,000 ms (1.5 h) becomes 1.
		int numHours = (int)(periodLength / (1000 * 3600));
		periodField.setValue(new Integer(numHours));
		loadTrendSetList();
		disableEvents = false;
	}
	
	/**
	 * Only groups not flagged as subgroups are added at the root; subgroups are reached through
	 * createGroupNode(). This relies on TrendGroups.validate() having set the flags. reload()
	 * tells the tree its model changed.
	 */
	private void loadTrendSetList()
	{
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)trendSetList.getModel().getRoot();
		for(Iterator i = trendGroups.iterator(); i.hasNext();)
		{
			TrendGroup group = (TrendGroup)i.next();
			if(!group.getIsSubGroup())
			{
				MutableTreeNode node = this.createGroupNode(group);
				if (node != null)
					rootNode.add(node);
			}
		}
		((javax.swing.tree.DefaultTreeModel) trendSetList.getModel()).reload();
	}
	
	/**
	 * Builds one node per subgroup id, recursively, so a group listed under two parents gets a
	 * node under each.
	 */
	private MutableTreeNode createGroupNode(TrendGroup group)
	{
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(group, true);
		for(Iterator i = group.subGroupIterator(); i.hasNext();)
		{
			String id = (String)i.next();
			TrendGroup subGroup = trendGroups.get(id);
			MutableTreeNode subnode = createGroupNode(subGroup);
			if (subnode != null)
				node.add(subnode);
		}
		return node;
	}
	
	private void trendSetListValueChanged(TreeSelectionEvent e)
	{
		assert e != null;
		if (disableEvents)
			return;
		// Selection is rebuilt on each change: all groups are cleared, then each selected node's
		// group and its whole subtree are marked. Picking a parent therefore includes every
		// descendant's location-parameter pairs.
		trendGroups.deselectAll();
		TreePath[] treePaths = trendSetList.getSelectionPaths();
		if(treePaths != null)
		{
			for(int i = 0; i < treePaths.length; i++)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)treePaths[i].getLastPathComponent();
				TrendGroup group = (TrendGroup)node.getUserObject();
				group.setSelected(true);
				setSelectedSubGroups(group);
			}
		}
		LinkedHashMap selectedParLocs = trendGroups.getSelectedParameterLocation();
		environment.displayParametersLocationsData(selectedParLocs);
	}

	private void setSelectedSubGroups(TrendGroup group)
	{
		for(Iterator i = group.subGroupIterator(); i.hasNext();)
		{
			String id = (String)i.next();
			TrendGroup subGroup = trendGroups.get(id);
			subGroup.setSelected(true);
			setSelectedSubGroups(subGroup);
		}
	}
	
	/**
	 * Lists the names of the directly selected nodes only, in selection path order; subgroups
	 * included through a parent are not listed.
	 */
	public String[] getSelectedGroupNames()
	{
		ArrayList list = new ArrayList();
		TreePath[] treePaths = trendSetList.getSelectionPaths();
		if(treePaths != null)
		{
			for(int i = 0; i < treePaths.length; i++)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)treePaths[i].getLastPathComponent();
				TrendGroup group = (TrendGroup)node.getUserObject();
				list.add(group.getName());
			}
		}
		return (String[])list.toArray(new String[list.size()]);
	}
}
