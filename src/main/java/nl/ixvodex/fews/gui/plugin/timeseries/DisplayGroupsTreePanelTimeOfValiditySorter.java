/*
 * Reorders the children in a Swing tree by the time of validity of their display-group nodes.
 * sortTree must run on the event dispatch thread with a non-null root, and it sorts the children
 * of each non-leaf node. Each sort is a selection sort that compares only nodes whose user objects
 * are display-group nodes with info present in the sparse array.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.EventQueue;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.util.AtomicSparseArray;

public final class DisplayGroupsTreePanelTimeOfValiditySorter
{
	private DisplayGroupsTreePanelTimeOfValiditySorter()
	{
	}

	public static void sortTree(final DefaultMutableTreeNode rootNode, final AtomicSparseArray<TimeSeriesInfo> timeSeriesInfos)
	{
		if(!EventQueue.isDispatchThread())
		{
			throw new IllegalStateException("!EventQueue.isDispatchThread()");
		}
		if(rootNode == null)
		{
			throw new IllegalStateException("Cannot sort an empty tree!");
		}

		// Depth-first order lists children before their parent, so every internal node is sorted
		// exactly once.
		final Enumeration enumeration = rootNode.depthFirstEnumeration();
		while(enumeration.hasMoreElements())
		{
			final DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
			if(!node.isLeaf())
			{
				sort(node, timeSeriesInfos);
			}
		}
	}

	/**
	 * Sorts the children of the node by time of validity. Note: a time of validity of {@link Long#MIN_VALUE} is treated as {@link Long#MAX_VALUE}.
	 */
	public static void sort(DefaultMutableTreeNode parentNode, AtomicSparseArray<TimeSeriesInfo> treeItems)
	{
		int nrOfLeveItesm = parentNode.getChildCount();
		// Selection sort: each pass finds the smallest remaining child and moves it to position
		// itemIndex.
		for(int itemIndex = 0; itemIndex < nrOfLeveItesm -1; itemIndex++)
		{
			int indexOfTheMinimumValue = itemIndex;

			// find the index of the smallest value
			for(int iPosition = itemIndex+1; iPosition < nrOfLeveItesm; iPosition++)
			{
				DefaultMutableTreeNode treeNode1 = ((DefaultMutableTreeNode)parentNode.getChildAt(indexOfTheMinimumValue));
				DefaultMutableTreeNode treeNode2 = ((DefaultMutableTreeNode)parentNode.getChildAt(iPosition));
				if(treeNode1.getUserObject() instanceof DisplayGroups.Node && treeNode2.getUserObject() instanceof DisplayGroups.Node)
				{
					DisplayGroups.Node node1 = (DisplayGroups.Node)treeNode1.getUserObject();
					DisplayGroups.Node node2 = (DisplayGroups.Node)treeNode2.getUserObject();
					// If either node has no info, the pair is skipped, so that node neither
					// becomes nor replaces the current minimum.
					if(treeItems.get(node2.getIndex()) != null && treeItems.get(node1.getIndex()) != null)
					{
						long time1 = treeItems.get(node1.getIndex()).getTimeOfValidity();
						if(time1 == Long.MIN_VALUE)
						{
							// An unset time sorts after every real time.
							time1 = Long.MAX_VALUE;
						}
						long time2 = treeItems.get(node2.getIndex()).getTimeOfValidity();
						if(time2 == Long.MIN_VALUE)
						{
							time2 = Long.MAX_VALUE;
						}
						// Equal times fall back to the node index, so the lower index comes first.
						if(time1 > time2)
						{
							indexOfTheMinimumValue = iPosition; // item is bigger
						}
						else if(time1 == time2 && node1.getIndex() > node2.getIndex())
						{
							indexOfTheMinimumValue = iPosition; // use the real order
						}
					}
				}
			}

			// swap values
			if(itemIndex != indexOfTheMinimumValue)
			{
				MutableTreeNode tmpTreeNodeItem1 = (MutableTreeNode) parentNode.getChildAt(itemIndex);

				MutableTreeNode temporaryValue = (MutableTreeNode) parentNode.getChildAt(indexOfTheMinimumValue);
				// insert detaches a child that is already present before adding it: [A,B,C] with
				// minimum at 2 becomes [C,A,B], and inserting A at 2 then gives [C,B,A].
				parentNode.insert(temporaryValue, itemIndex);
				parentNode.insert(tmpTreeNodeItem1, indexOfTheMinimumValue);
			}
		}
	}
}
