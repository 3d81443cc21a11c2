/*
 * Wraps a configured location for display in the explorer. It adds visibility, selection, icons,
 * time series info and a Swing tree node whose user object is this wrapper. Parent and child links
 * to other wrappers are set from outside; updateVisibleChildren then rebuilds the tree node's
 * children from the visible children only. The label text is built lazily and cached, and each
 * display-flag setter clears that cache so the next toString rebuilds it.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.util.Enabled;
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.TextUtils;

public class ExplorerLocation implements Comparable,IconProvider,Enabled,Cloneable
{
	private final Location location;
	private boolean visible = true;
	private boolean selected = false;
	private Icon icon = null;
	private Icon mapIcon = null;
	private TimeSeriesInfo timeSeriesInfo = null;
	private TimeSeriesInfo firstParameterTimeSeriesInfo = null;
	private int iconImportanceLevel = 0;
	private boolean enabled = false;
	
	private boolean idVisible = false;
	private boolean nameVisible = true;
	private boolean descriptionVisible = false;
	/**
	 * Cached label; null means it must be rebuilt on the next toString call.
	 */
	private transient String toString = null;
	
	/**
	 * A null parent marks a top-level wrapper; a null child array makes updateVisibleChildren
	 * leave the tree node untouched.
	 */
	private ExplorerLocation parentLocation = null;
	private ExplorerLocation[] childLocations = null;
	private final DefaultMutableTreeNode treeNode;

	public ExplorerLocation(Location location)
	{
		this.location = location;
		// The node starts out not allowing children; updateVisibleChildren switches this on only
		// when at least one child is visible.
		treeNode = new DefaultMutableTreeNode(this,false);
	}

	public void updateVisibleChildren()
	{
		if(childLocations == null) return;
		// Children must be allowed before add, because DefaultMutableTreeNode refuses inserts into
		// a node that disallows them; old children are removed so hidden ones drop out.
		treeNode.setAllowsChildren(true);
		treeNode.removeAllChildren();
		for(int i = 0; i < childLocations.length; i++)
		{
			ExplorerLocation explorerLocation = childLocations[i];
			if(explorerLocation.visible) treeNode.add(explorerLocation.treeNode);
		}
		// With three children of which none is visible, the count is 0 and the node is marked as a
		// leaf again.
		treeNode.setAllowsChildren(treeNode.getChildCount()>0);
	}
	
	public boolean isMapIconVisible()
	{
		if (!visible) return false;
			
		if (mapIcon == null) return false;
		
		// Only configured locations whose parent reports isNone get a map icon.
		if (!location.getParentLocation().isNone()) return false;
		
		return true;
	}
	
	public boolean isMapLabelVisible()
	{
		if(!isMapIconVisible()) return false;
		
		if(!enabled) return false;
		
		return true;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean newVisible)
	{
		visible = newVisible;
	}

	public void setSelected(boolean newSelected)
	{
		selected = newSelected;
	}
	
	public boolean isSelected()
	{
		return selected;
	}
	
	public boolean isAnyParentSelected() 
	{
		if(parentLocation == null) return false;
		// Walks up the whole chain, so a selected grandparent makes this true even when the direct
		// parent is unselected.
		return parentLocation.selected || parentLocation.isAnyParentSelected();
	}
	
	public boolean isThisOrAnyChildSelected()
	{
		if(selected) return true;
		if(childLocations == null) return false;
			
		for(int i = 0; i < childLocations.length; i++)
		{
			// Depth-first search that stops at the first selected descendant.
			if(childLocations[i].isThisOrAnyChildSelected()) return true;
		}
		return false;
	}
	
	public String toString()
	{
		if(toString == null)
		{
			ArrayList list = new ArrayList(4);
			
			if(idVisible) list.add(location.getId());
			if(nameVisible) list.add(location.getName());
			// The description counts only when it is non-null and non-empty, so an empty
			// description adds no extra part.
			if(descriptionVisible && location.getDescription() != null && location.getDescription().length() > 0) list.add(location.getDescription());
			
			// With id and name visible and no description, the label is the id, then ';', then the
			// name.
			toString = TextUtils.join(list.toArray(),';');
		}
		return toString;
	}
	
	public int compareTo(Object o)
	{
		ExplorerLocation loc = (ExplorerLocation)o;
		// Orders by location name alone; ids play no part.
		return location.getName().compareTo(loc.location.getName());
	}

	public Icon getIcon()
	{
		return icon;
	}

	public void setIcon(Icon icon)
	{
		this.icon = icon;
	}

	public Icon getMapIcon()
	{
		return mapIcon;
	}

	public void setMapIcon(Icon mapIcon)
	{
		this.mapIcon = mapIcon;
	}

	public TimeSeriesInfo getTimeSeriesInfo()
	{
		return timeSeriesInfo;
	}

	public void setTimeSeriesInfo(TimeSeriesInfo timeSeriesInfo)
	{
		this.timeSeriesInfo = timeSeriesInfo;
	}

	public TimeSeriesInfo getFirstParameterTimeSeriesInfo()
	{
		return firstParameterTimeSeriesInfo;
	}

	public void setFirstParameterTimeSeriesInfo(TimeSeriesInfo firstParameterTimeSeriesInfo)
	{
		this.firstParameterTimeSeriesInfo = firstParameterTimeSeriesInfo;
	}

	public Location getLocation()
	{
		return location;	
	}

	public String getId()
	{
		return location.getId();
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public int getIconImportanceLevel()
	{
		return iconImportanceLevel;
	}

	public void setIconImportanceLevel(int iconImportanceLevel)
	{
		this.iconImportanceLevel = iconImportanceLevel;
	}
	
	public Object clone() throws CloneNotSupportedException
	{
		// Object.clone makes a shallow copy, so the copy shares the Location, tree node, icons,
		// parent and child array with this instance.
		return super.clone();
	}

	public boolean isIdVisible()
	{
		return idVisible;
	}

	public void setIdVisible(boolean idVisible)
	{
		this.idVisible = idVisible;
		toString = null;		
	}

	public boolean isNameVisible()
	{
		return nameVisible;
	}

	public void setNameVisible(boolean nameVisible)
	{
		this.nameVisible = nameVisible;
		toString = null;		
	}

	public boolean isDescriptionVisible()
	{
		return descriptionVisible;
	}

	public void setDescriptionVisible(boolean descriptionVisible)
	{
		this.descriptionVisible = descriptionVisible;
		toString = null;		
	}

	public ExplorerLocation getParentLocation()
	{
		return parentLocation;
	}
	
	public void setParentLocation(ExplorerLocation parentLocation)
	{
		this.parentLocation = parentLocation;
	}

	public DefaultMutableTreeNode getTreeNode()
	{
		return treeNode;
	}

	public ExplorerLocation[] getChildLocations()
	{
		return childLocations;
	}

	public void setChildLocations(ExplorerLocation[] childLocations)
	{
		this.childLocations = childLocations;
	}
}
