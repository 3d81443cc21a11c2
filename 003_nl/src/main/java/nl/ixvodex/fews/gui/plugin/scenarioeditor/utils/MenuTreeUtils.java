/*
 * Builds the Swing tree for the scenario editor's filter menu from its configuration.
 * createFilterRootNode makes a root labelled with a localized message and adds one node per
 * top-level editor filter, each node holding a FilterInfo. appendFilterChildNodes then recurses
 * through each filter's nested filters, so the tree follows the configured nesting to any depth,
 * with children kept in configuration order.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import nl.ixvodex.fews.castor.EditorFilterComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioEditorComplexType;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.FilterInfo;

import org.apache.log4j.Logger;

public class MenuTreeUtils{
    public static MutableTreeNode createFilterRootNode(WhatIfScenarioEditorComplexType config){
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Menu"));
        for (EditorFilterComplexType editorFilter : config.getEditorFilters()) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(new FilterInfo(editorFilter));
            rootNode.add(node);
            appendFilterChildNodes(node, editorFilter);
        }
        return rootNode;
    }
    /**
     * Depth-first; recursion stops at a filter that has no nested filters.
     */
    private static void appendFilterChildNodes (DefaultMutableTreeNode node, EditorFilterComplexType displayGroup){
        for (EditorFilterComplexType child : displayGroup.getEditorFilter()) {
            DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(new FilterInfo(child));
            node.add(childNode);
            appendFilterChildNodes(childNode, child);
        }
    }

    private static Logger  logger = Logger.getLogger(MenuTreeUtils.class.getName());
}
