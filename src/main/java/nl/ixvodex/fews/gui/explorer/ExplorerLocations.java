/*
 * Indexes explorer locations by id and keeps a lazily built array of them sorted by name, which
 * most queries walk. Building that array also links each wrapper to its parent and child wrappers
 * from the configured location hierarchy, so related locations should be added before the first
 * query. A second cache of visible items is refreshed only by hideAll and clone, and the
 * index-based selection methods use it. Location lists and tree paths are produced in the sorted
 * array's order.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;

public class ExplorerLocations
{
	/**
	 * Id-keyed store; adding a location with an existing id replaces the old wrapper.
	 */
	private HashMap<String,ExplorerLocation> items = new HashMap<String,ExplorerLocation>(100);
	/**
	 * Visible wrappers in name order as of the last refresh; setSelectedIndices and getItemIndex
	 * use positions in this array, not in array.
	 */
	private Object[] visibleItems = null;
	/**
	 * Name-sorted snapshot of items; null means stale, and ensureArray rebuilds it.
	 */
	private ExplorerLocation[] array = null;
	
	public boolean itemExists(String aKey)
	{
		return items.containsKey(aKey);
	}

	public ExplorerLocation get(String aKey)
	{
		return items.get(aKey);
	}

	public ExplorerLocation[] getAll(String[] keys) {
		ExplorerLocation[] res=new ExplorerLocation[keys.length];
		// Unknown keys leave null entries at their positions, so the result always has keys.length
		// elements.
		for(int i=0;i<res.length;i++) res[i]=get(keys[i]);
		return res;
	}
	
	public void add(ExplorerLocation aLocation)
	{
		items.put(aLocation.getId(),aLocation);
		// Invalidates the sorted snapshot so the new wrapper is included and linked on the next
		// query.
		array= null;
	}

	public void addAll(ExplorerLocation[] locations) {
		for(int i=0;i<locations.length;i++) add(locations[i]);
	}
	
	public ExplorerLocation getFirstSelected()
	{
		ensureArray();
		for(int i=0;i<array.length;i++)
		{
			ExplorerLocation item = array[i];
			if(item.isSelected()) return item;
		}
		return null;
	}

	public void deselectAll()
	{
		ensureArray();
		for(int i=0;i<array.length;i++) 
		{
			ExplorerLocation item = array[i];
			item.setSelected(false);
		}
	}

	public void deselectInvisible()
	{
		ensureArray();
		for(int i=0;i<array.length;i++)
		{
			ExplorerLocation item = array[i];
			if(!item.isVisible()) item.setSelected(false);
		}
	}

	private void ensureArray(){
		if(array!=null) return;
		Collection<ExplorerLocation> collection = items.values();
		array = collection.toArray(new ExplorerLocation[collection.size()]);
		for(int i=0;i<array.length;i++)
		{
			ExplorerLocation explorerLocation = array[i];
			// Wrappers that already have a parent or children were linked by an earlier build and
			// are skipped here.
			if(explorerLocation.getParentLocation() == null && explorerLocation.getChildLocations() == null)
			{
				Location parentLocation = explorerLocation.getLocation().getParentLocation();
				if(parentLocation != null)
				{
					ExplorerLocation explorerParentLocation = get(parentLocation.getId());
					// The parent wrapper is expected to be in this collection already; with
					// assertions off, a missing one just leaves a null link.
					assert explorerParentLocation != null;
					explorerLocation.setParentLocation(explorerParentLocation);
				}

				Locations locationList = explorerLocation.getLocation().getChildLocations();
				if(locationList != null)
				{
					ExplorerLocation[] childLocations = new ExplorerLocation[locationList.size()];
					for(int j = 0; j < childLocations.length; j++)
					{
						// Children keep the configured order, not name order.
						childLocations[j] = get(locationList.get(j).getId());
						assert childLocations[j] != null;
					}
					explorerLocation.setChildLocations(childLocations);
				}
			}
		}
		// Sorting comes after linking and uses ExplorerLocation's name comparison.
		Arrays.sort(array);
	}

	public void hideAll()
	{
		ensureArray();
		for(int i=0;i<array.length;i++)
		{
			ExplorerLocation item = array[i];
			item.setVisible(false);
		}
		// The visible list is empty once everything is hidden.
		visibleItems = new Object[0];
	}

	public void setIdsVisible(boolean idVisible)
	{
		ensureArray();
		for(int i=0;i<array.length;i++)
		{
			ExplorerLocation item = array[i];
			item.setIdVisible(idVisible);
		}
	}

	public void setNamesVisible(boolean nameVisible)
	{
		ensureArray();
		for(int i=0;i<array.length;i++) 
		{
			ExplorerLocation item = array[i];
			item.setNameVisible(nameVisible);
		}
	}

	public void setDescriptionsVisible(boolean descriptionsVisible)
	{
		ensureArray();
		for(int i=0;i<array.length;i++)
		{
			ExplorerLocation item = array[i];
			item.setDescriptionVisible(descriptionsVisible);
		}
	}

	public int getVisibleItemCount()
	{
		int ret=0;
		ensureArray();
		for(int i=0;i<array.length;i++)
		{
			ExplorerLocation item = array[i];
			if(item.isVisible()) ret++;
		}
		return ret;
	}

	public int getCount()
	{
		return items.values().size();
	}

	public int getSelectedCount()
	{
		int ret=0;
		ensureArray();
		for(int i=0;i<array.length;i++) 
		{
			ExplorerLocation item = array[i];
			if(item.isSelected()) ret++;
		}
		return ret;
	}

	public int getSelectedCountIncludingChildrenFromSelectedParents()
	{
		int ret=0;
		ensureArray();
		for(int i=0;i<array.length;i++)
		{
			ExplorerLocation item = array[i];
			// A location counts if it or any ancestor is selected; with parent P selected and its
			// child C not, both count, giving 2.
			if(item.isSelected() || item.isAnyParentSelected()) ret++;
		}
		return ret;
	}

	public ExplorerLocation get(int index)
	{
		ensureArray();
		return array[index];
	}

	private void refreshVisibleItems()
	{
		List<ExplorerLocation> list = new ArrayList<ExplorerLocation>();
		ensureArray();
		for(int i=0;i<array.length;i++)
		{
			ExplorerLocation item = array[i];
			if(item.isVisible()) list.add(item);
		}
		Collections.sort(list);
		visibleItems = list.toArray();
	}
	
	public void removeAllIcons() 
	{
		ensureArray();
		for(int i=0;i<array.length;i++)
		{
			ExplorerLocation item = array[i];
			item.setIcon(null);
		}
	}

	public void setSelectedIndices(int[] indices)
	{
		for(int i=0;i<indices.length;i++)
		{
			// Indices refer to the visibleItems snapshot; this only turns selection on and never
			// clears other items.
			ExplorerLocation item = (ExplorerLocation)visibleItems[indices[i]];
			item.setSelected(true);
		}
	}

	public int getItemIndex(ExplorerLocation item)
	{
		int ret=-1;
		for(int i=0;i<visibleItems.length;i++)
		{
			// Identity comparison, so an equal but different wrapper is not found; returns -1 when
			// absent.
			if(visibleItems[i]==item) { ret=i; break; }
		}
		return ret;
	}

	public void clear()
	{
		items.clear();
		// the cached array must match the now empty map
		array = new ExplorerLocation[0];
	}

	public Locations getSelectionIncludingChildrenFromSelectedParents()
	{
		ensureArray();
		// Sized by the same test the loop uses, so every slot is filled.
		Location[] res=new Location[getSelectedCountIncludingChildrenFromSelectedParents()];
		int j = 0;
		for (int i = 0; i < array.length; i++)
		{
			ExplorerLocation item = array[i];
			if(item.isSelected() || item.isAnyParentSelected()) res[j++] = item.getLocation();
		}
		return LocationUtils.asList(res);
	}

	public Locations getVisibleItems2()
	{
		ensureArray();
		Location[] res=new  Location[getVisibleItemCount()];
		int j = 0;
		for (int i = 0; i < array.length; i++)
		{
			ExplorerLocation item = array[i];
			if(item.isVisible()) res[j++] = item.getLocation();
		}
		// Only the first j entries are passed, and j equals the visible count taken just before.
		return LocationUtils.asList(res,0,j);
	}

	public Locations getLocations()
	{
		Location[] res=new Location[getCount()];
		int index = 0;
		ensureArray();
		for(int i=0;i<array.length;i++)
		{
			ExplorerLocation item = array[i];
			res[index] = item.getLocation();
			index++;
		}
		return LocationUtils.asList(res);
	}

	public Object clone() throws CloneNotSupportedException
	{
		ExplorerLocations res = new ExplorerLocations();
		ensureArray();
		for(int i=0;i<array.length;i++)
		{
			ExplorerLocation item = array[i];
			// Each wrapper is shallow-cloned, so the copies still share tree nodes and parent and
			// child links with the originals.
			res.add((ExplorerLocation)item.clone());
		}
		// The copy gets its own visible snapshot built from the cloned visibility flags.
		res.refreshVisibleItems();
		return res;
	}

	public DefaultMutableTreeNode createRootTreeNode()
	{
		DefaultMutableTreeNode res = new DefaultMutableTreeNode();
		// Relies on array having been built by an earlier ensureArray call; only visible top-level
		// wrappers are attached here, and their children come from updateVisibleChildren.
		for (int i = 0; i < array.length; i++)
		{
			ExplorerLocation item = array[i];
			if(item.isVisible() && item.getParentLocation() == null)
			{
				res.add(item.getTreeNode());
			}
		}
		return res;
	}

	public TreePath[] getTreeNodeSelection()
	{
		ensureArray();
		TreePath[] res = new TreePath[getSelectedCount()];
		int j = 0;
		for(int i = 0; i < array.length; i++)
		{
			ExplorerLocation item = array[i];
			// getPath runs from the topmost ancestor node down to this wrapper's node.
			if(item.isSelected()) res[j++] = new TreePath(item.getTreeNode().getPath());
		}
		return res;
	}

	public void updateVisibleChildren()
	{
		ensureArray();
		for(int i=0;i<array.length;i++) array[i].updateVisibleChildren();
	}

	public boolean isAnyParentVisible()
	{
		for(int i=0;i<array.length;i++)
		{
			ExplorerLocation item = array[i];
			// A node allows children only after updateVisibleChildren found a visible child, so
			// this reports whether any tree node currently shows children.
			if(item.getTreeNode().getAllowsChildren()) return true;
		}
		return false;
	}

	public int getMaxVisibleIconImportanceLevel()
	{
		int res = 0;
		for(int i=0;i<array.length;i++)
		{
			ExplorerLocation item = array[i];
			if(item.isVisible())
			{
				int importanceLevel = item.getIconImportanceLevel();
				// Hidden locations are ignored; when none is visible, or all levels are at most 0,
				// the result is 0.
				if(importanceLevel > res) res = importanceLevel;
			}
		}
		return res;
	}

}
