/*
 * Builds a Swing tree of editor filters from the scenario editor configuration. The root is
 * labelled with a localised menu string, and each filter becomes a node wrapping its FilterInfo.
 * Nested filters are added depth-first, keeping the order in which the configuration lists them.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import nl.ixvodex.fews.castor.EditorFilterComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioEditorComplexType;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.FilterInfo;

public class MenuTreeUtils
{
	public static MutableTreeNode createFilterRootNode(WhatIfScenarioEditorComplexType config)
	{
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Menu"));
		for( EditorFilterComplexType editorFilter : config.getEditorFilters() )
		{
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(new FilterInfo(editorFilter));
			rootNode.add(node);
			appendFilterChildNodes(node, editorFilter);
		}
		return rootNode;
	}

	/**
	 * Recurses once per nesting level, so a filter with two children that each have one child gets
	 * two child nodes, each holding one grandchild.
	 */
	private static void appendFilterChildNodes(DefaultMutableTreeNode node, EditorFilterComplexType displayGroup)
	{
		for( EditorFilterComplexType child : displayGroup.getEditorFilter() )
		{
			DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(new FilterInfo(child));
			node.add(childNode);
			appendFilterChildNodes(childNode, child);
		}
	}
}
