/*
 * Static helpers for a Swing tree whose nodes are DefaultMutableTreeNode objects, each wrapping a
 * WorkflowNavigatorTreeNode. markPathWithUserObject searches below a node for objects equal to a
 * given one. It enables and bolds each hit and its ancestors, enables without bolding nodes that
 * share a location with it, and records a header's location and module instance descriptors on
 * matching NavigatorTimeSeriesSet objects. clearNavigatorTimeSeriesSetPreferences resets those
 * sets, getTimeSeriesPreferences gathers them from enabled nodes, and findNextBold and
 * findPreviousBold search for the bold flags that marking set. The remaining methods compare time
 * series descriptions field by field and filter time series infos against configured sets.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.system.data.config.region.RegionConfigUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;

/**
 * Workflow navigator utility methods.
 *
 */
public final class WorkflowNavigatorUtils
{
	private WorkflowNavigatorUtils()
	{
	}

	/**
	 * Maps each selected path to its last node's WorkflowNavigatorTreeNode, in the order
	 * getSelectionPaths returns them. With no selection, getSelectionPaths returns null and the
	 * result is an empty array.
	 */
	public static WorkflowNavigatorTreeNode[] getSelection(final JTree tree,final boolean excludeRoot)
	{
		final List list = new ArrayList();
		final TreePath[] paths = tree.getSelectionPaths();
		if (paths != null)
			for (TreePath path : paths)
			{
				final DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
				// A node is kept unless it is the root and excludeRoot is true.
				if (!node.isRoot() || !excludeRoot)
					list.add((WorkflowNavigatorTreeNode)node.getUserObject());
			}
		return (WorkflowNavigatorTreeNode[])list.toArray(new WorkflowNavigatorTreeNode[list.size()]);
	}

	/**
	 * Sets both flags on the node and its whole subtree by recursion. Unlike markNode, this
	 * overwrites bold in both directions, so passing false clears bold that marking had set.
	 */
	public static void setTreeFont(final DefaultMutableTreeNode node,final boolean enabled,final boolean bold)
	{
	    final WorkflowNavigatorTreeNode userObject = (WorkflowNavigatorTreeNode)node.getUserObject();
		userObject.setEnabled(enabled);
		userObject.setFontBold(bold);
	     
		final int childCount = node.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			final DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)node.getChildAt(i);
			final WorkflowNavigatorTreeNode childObject = (WorkflowNavigatorTreeNode)childNode.getUserObject();
			childObject.setEnabled(enabled);
			childObject.setFontBold(bold);
			setTreeFont(childNode,enabled,bold);
		}
	}

	/**
	 * The node itself is never compared, only its descendants. On an exact match the child and all
	 * its ancestors become enabled and bold, and the search does not go below that child.
	 * Otherwise a child that shares a location is enabled without bold, and the search continues
	 * into it either way. Each child's getObject must be non-null because equals is called on it.
	 */
	public static void markPathWithUserObject(final DefaultMutableTreeNode node,final Object userObject)
	{
		final int childCount = node.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			final DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)node.getChildAt(i);
			final WorkflowNavigatorTreeNode childObject = (WorkflowNavigatorTreeNode)childNode.getUserObject();
            final Object object = childObject.getObject();
			if (object.equals(userObject))
			{
				// Preferences are recorded before the path is marked. The helper does nothing
				// unless the match is a NavigatorTimeSeriesSet and userObject is a
				// NavigatorTimeSeriesHeader.
				putHeaderLocationToNavigatorTimeSeriesSet(object, userObject);
				markPath(childNode,true,true);
			}
			else
			{
				if (object instanceof TimeSeriesDescriptionProvider && ((TimeSeriesDescriptionProvider)object).hasAnyCommonLocation(userObject))
					markPath(childNode,true,false);
				markPathWithUserObject(childNode,userObject);
			}
		}
	}

    /**
     * getPath runs from the root down to this node, so every ancestor receives the same enabled
     * and bold flags.
     */
    private static void markPath(final DefaultMutableTreeNode node, final boolean enabled, final boolean bold)
	{
        markNode(node, enabled, bold);
		final TreeNode[] nodes = node.getPath();
	    for (TreeNode treeNode : nodes)
		    markNode((DefaultMutableTreeNode)treeNode, enabled, bold);
	}

    /**
     * The enabled flag is always overwritten, but bold can only be raised here. For example, a
     * node bolded by an exact match stays bold when a later location-only match passes bold=false
     * through it.
     */
    private static void markNode(final DefaultMutableTreeNode currentNode, final boolean enabled, final boolean bold)
    {
        final WorkflowNavigatorTreeNode object = (WorkflowNavigatorTreeNode) currentNode.getUserObject();
        object.setEnabled(enabled);
        if (!object.isFontBold()) // keep an existing bold font
            object.setFontBold(bold);
    }

    private static void putHeaderLocationToNavigatorTimeSeriesSet(final Object object,final Object userObject)
    {
        if (!(object instanceof NavigatorTimeSeriesSet)) return;
        if (!(userObject instanceof NavigatorTimeSeriesHeader)) return;
        ((NavigatorTimeSeriesSet)object).addPreferredLocation(((NavigatorTimeSeriesHeader)userObject).getLocation());
        ((NavigatorTimeSeriesSet)object).addPreferredModuleInstanceDescriptors(((NavigatorTimeSeriesHeader)userObject).getModuleInstanceDescriptors());
    }

    /**
     * Calls clearPreferences on every NavigatorTimeSeriesSet object in the node's subtree, the
     * node included.
     */
    public static void clearNavigatorTimeSeriesSetPreferences(final DefaultMutableTreeNode node)
    {
        final WorkflowNavigatorTreeNode userObject = (WorkflowNavigatorTreeNode)node.getUserObject();
        if (userObject.getObject() instanceof NavigatorTimeSeriesSet)
            ((NavigatorTimeSeriesSet)userObject.getObject()).clearPreferences();

        final int childCount = node.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			final DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)node.getChildAt(i);
            final WorkflowNavigatorTreeNode childUserObject = (WorkflowNavigatorTreeNode)childNode.getUserObject();
            if (childUserObject.getObject() instanceof NavigatorTimeSeriesSet)
                ((NavigatorTimeSeriesSet)childUserObject.getObject()).clearPreferences();
            clearNavigatorTimeSeriesSetPreferences(childNode);
        }
    }

	/**
	 * Collection starts at the root's children, so the root's own object is never inspected. The
	 * result holds locations and descriptors from enabled set nodes only.
	 */
	public static NavigatorTimeSeriesSelection getTimeSeriesPreferences(JTree tree)
    {
		final NavigatorTimeSeriesSelection navigatorTimeSeriesPreferences = new NavigatorTimeSeriesSelection();
		final DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)tree.getModel().getRoot();
	     
		for (int i = 0, childCount = rootNode.getChildCount(); i < childCount; i++)
	    	 collectPreferencesOfChildNodes((DefaultMutableTreeNode)rootNode.getChildAt(i),navigatorTimeSeriesPreferences);
	     
		return navigatorTimeSeriesPreferences;
    }
  
	private static void collectPreferencesOfChildNodes(final DefaultMutableTreeNode node, final NavigatorTimeSeriesSelection navigatorTimeSeriesPreferences)
    {   
	    final WorkflowNavigatorTreeNode menuNode = (WorkflowNavigatorTreeNode)node.getUserObject();
	    // A disabled node prunes its whole subtree, even if some descendants are enabled.
	    if (!menuNode.isEnabled())
	    	return;
	     
	    if (menuNode.getObject() instanceof NavigatorTimeSeriesSet)
	    {
		    navigatorTimeSeriesPreferences.addAllLocations(((NavigatorTimeSeriesSet)menuNode.getObject()).getTimeSeriesSelection().getLocations());
		    navigatorTimeSeriesPreferences.addAllModuleInstanceDescriptors(((NavigatorTimeSeriesSet)menuNode.getObject()).getTimeSeriesSelection().getModuleInstanceDescriptors());
	    }
	     
	    // Children are visited depth first in index order, so values are added in the order they
	    // appear in the tree.
	    for (int i = 0; i < node.getChildCount(); i++) //Do not change order of for loop.
		    collectPreferencesOfChildNodes((DefaultMutableTreeNode)node.getChildAt(i),navigatorTimeSeriesPreferences);
    }

	/**
	 * Returns the first node after current in the treePaths array whose object is bold. It does
	 * not wrap around. It returns null if current is not in the array, if current is the last
	 * entry, or if no later node is bold. For example, with paths [a, b, c], current a, b not bold
	 * and c bold, the result is c's node.
	 */
	public static TreeNode findNextBold(TreePath[] treePaths, TreePath current)
	{
		Arguments.require.notNull(current);
		if (treePaths.length < 1)
			return null;

		boolean currentFound = false;
		for (int i = 0; i < treePaths.length; i++)
		{
			final TreePath path = treePaths[i];
			if (!currentFound)
				currentFound = path.equals(current); 
			else
			{
				final DefaultMutableTreeNode pathNode = (DefaultMutableTreeNode)path.getLastPathComponent();
				final WorkflowNavigatorTreeNode node = (WorkflowNavigatorTreeNode)pathNode.getUserObject();
				if (node.isFontBold())
					return pathNode;
			}
		}
		return null;
	}

	/**
	 * Mirrors findNextBold by scanning the array backward from its end. Fewer than two paths can
	 * give no predecessor, so null is returned at once. For example, with [a, b, c], current c and
	 * only a bold, the result is a's node.
	 */
	public static TreeNode findPreviousBold(TreePath[] treePaths, TreePath current)
	{
		Arguments.require.notNull(current);
		if (treePaths.length < 2)
			return null;

		boolean currentFound = false;
		for (int i = treePaths.length-1; i >= 0; i--)
		{
			final TreePath path = treePaths[i];
			if (!currentFound)
				currentFound = path.equals(current); 
			else
			{
				final DefaultMutableTreeNode pathNode = (DefaultMutableTreeNode)path.getLastPathComponent();
				final WorkflowNavigatorTreeNode node = (WorkflowNavigatorTreeNode)pathNode.getUserObject();
				if (node.isFontBold())
					return pathNode;
			}
		}
		return null;
	}

    /**
     * Two descriptions have something in common only if all of these hold. Their module instances
     * overlap. Their parameter, qualifier set, time step and aggregation period are equal. Their
     * value type and time series type are the identical instance. Their locations overlap. Their
     * ensemble selections are compatible. The location overlap is tested after all the field
     * checks.
     */
    public static boolean hasAnyCommon(final TimeSeriesDescriptionProvider A, final TimeSeriesDescriptionProvider B)
    {
        // fast reject a good part ...
        if (!RegionConfigUtils.hasAnyCommon(A.getModuleInstanceDescriptors(), B.getModuleInstanceDescriptors()))
            return false;
        if (!A.getParameter().fastEquals((Entry) B.getParameter()))
            return false;
        if (!A.getQualifierSet().fastEquals(B.getQualifierSet()))
            return false;
        if (A.getValueType() != B.getValueType())
            return false;
        if (!A.getTimeStep().equals(B.getTimeStep()))
            return false;
        if (!A.getAggregationPeriod().equals(B.getAggregationPeriod()))
            return false;
        if (A.getTimeSeriesType() != B.getTimeSeriesType())
            return false;

        return RegionConfigUtils.hasAnyCommon(A.getLocations(), B.getLocations()) &&
            hasAnyCommon(A.getEnsembleSelection(), B.getEnsembleSelection());
    }

    /**
     * Equal selections are compatible, and NONE is compatible with ONLY_MAIN in either order.
     * Otherwise NONE against anything else fails, and different ensemble ids fail. With the same
     * id, at least one side must have no member range, no member pattern and a fixed member count
     * below 1. For example, a member range on A with no restriction on B gives true, while member
     * ranges on both sides give false.
     */
    private static boolean hasAnyCommon(final EnsembleSelection ensembleA, final EnsembleSelection ensembleB)
    {
        if (ensembleA.equals(ensembleB))
            return true;

        if (ensembleA == EnsembleSelection.NONE && ensembleB == EnsembleSelection.ONLY_MAIN) return true;
        if (ensembleA == EnsembleSelection.ONLY_MAIN && ensembleB == EnsembleSelection.NONE) return true;
        if (ensembleA == EnsembleSelection.NONE && ensembleB == EnsembleSelection.NONE) return true;

        if (ensembleA == EnsembleSelection.NONE || ensembleB == EnsembleSelection.NONE)
            return false;

        if (!ensembleA.getEnsembleId().equals(ensembleB.getEnsembleId()))
            return false;

        return  ensembleA.getMemberRange() == null && ensembleA.getMemberIdPattern() == null && ensembleA.getFixedMemberIdCount() < 1 ||
                ensembleB.getMemberRange() == null && ensembleB.getMemberIdPattern() == null && ensembleB.getFixedMemberIdCount() < 1;
    }

    /**
     * The output keeps the input order. An info is kept when its value type is one of valueTypes
     * and it passes matchesInfo. The array is sized to the full input and then trimmed to n. For
     * example, 5 infos with 2 passing give a 2-element array. With none passing, the shared
     * TimeSeriesInfos.NONE is returned.
     */
    public static TimeSeriesInfos filterTimeSeriesInfos(final TimeSeriesInfos timeSeriesInfos, final TimeSeriesSets timeSeriesSets, final TimeSeriesValueType... valueTypes)
    {
        final TimeSeriesInfo[] filtered = new TimeSeriesInfo[timeSeriesInfos.size()];
        int n = 0;
        for (int i = 0, size = timeSeriesInfos.size(); i < size; ++i)
        {
            final TimeSeriesInfo tsi = timeSeriesInfos.get(i);
            // containsReference compares by identity, so the value type must be the same instance
            // as one passed in valueTypes.
            if (ObjectArrayUtils.containsReference(valueTypes, tsi.getValueType()))
                if (matchesInfo(timeSeriesSets, tsi))
                    filtered[n++] = tsi;
        }
        if (n == 0)
            return TimeSeriesInfos.NONE;
        return new TimeSeriesInfos(TimeSeriesInfo.clasz.resizeArray(filtered, n));
    }

    /**
     * An info matches only if its location (over any time), parameter and module instance
     * descriptor are each contained in the sets' collections. No other field is checked.
     */
    public static boolean matchesInfo(final TimeSeriesSets timeSeriesSets, final TimeSeriesInfo timeSeriesInfo)
    {
        if (!timeSeriesSets.getLocations(Period.ANY_TIME).contains(timeSeriesInfo.getLocation())) return false;
        if (!timeSeriesSets.getParameters().contains(timeSeriesInfo.getParameter())) return false;
        if (!timeSeriesSets.getModuleInstanceDescriptors().contains(timeSeriesInfo.getModuleInstanceDescriptor())) return false;
        return true;
    }
}
