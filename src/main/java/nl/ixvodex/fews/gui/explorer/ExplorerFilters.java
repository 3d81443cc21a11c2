/*
 * Holds the explorer's filters keyed by id and applies bulk operations to them. These operations
 * are selection queries, deselection, id, name and description display flags, and passing
 * parameters and locations through the selected filters' apply. Every bulk method walks the same
 * map iteration, so results follow the order in which ids were first added.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;

public class ExplorerFilters implements Iterable<ExplorerFilter>
{
	/**
	 * LinkedHashMap keeps first-insertion order; adding a filter whose id is already present
	 * replaces the stored filter but keeps its original position.
	 */
	private Map<String,ExplorerFilter> items = new LinkedHashMap<String,ExplorerFilter>();

	public ExplorerFilter get(String id)
	{
		return items.get(id);
	}

	public void add(ExplorerFilter filter)
	{
		items.put(filter.getId(),filter);
	}
	
	public Iterator<ExplorerFilter> iterator()
	{
		return items.values().iterator();		
	}

	public ExplorerFilter getFirstSelected() {
		for(ExplorerFilter item:this) if(item.isSelected()) return item;
		return null;
		}

	public int getSelectedCount() {
		int ret=0;
		for(ExplorerFilter item:this)
			{
			if(item.isSelected()) ret++;
			}
		return ret;
		}

	public void deselectAll()
	{
		for(ExplorerFilter item:this) item.setSelected(false);
	}

	public void clear()
	{
		items.clear();
	}

	public void apply(ExplorerParameters parameters,ExplorerLocations locations, long currentTime)
	{
		// Only selected filters act, in insertion order, and each receives the same parameters,
		// locations and time.
		for(ExplorerFilter item:this) if(item.isSelected()) item.apply(parameters,locations, currentTime);
	}

	public void deselectInvisible()
	{
		for(ExplorerFilter item:this)
			{
			if(!item.isVisible()) item.setSelected(false);
			}
	}

	public Filters getFilters() {
		// The array is sized from the map, and the loop fills exactly one slot per stored filter.
		Filter[] res = new Filter[size()];
		int j=0;
		for (ExplorerFilter item : this)  res[j++]=item.getFilter();
		return new Filters(res);
		}

	public int size() {
		return items.size();
	}

	public ExplorerFilters getSelection() {
		ExplorerFilters res = new ExplorerFilters();
		for (ExplorerFilter item : this) 
			{
			// The result holds the same filter objects, not copies, so changing a filter through
			// it changes this collection too.
			if(item.isSelected()) res.add(item);
			}
		return res;
	}

	public ExplorerFilters getExplicitSelection() {
			ExplorerFilters res = new ExplorerFilters();
			for (ExplorerFilter item : this) 
				{
				if(!item.isExplicitSelected()) continue;
				res.add(item);
				}
		return res;
	}

	public boolean isValidationsIconsVisible() {
		for (ExplorerFilter item : this) 
			{
			// Returns true for an empty collection; a single filter that hides validation icons
			// makes the whole answer false.
			if(!item.getFilter().isValidationIconsVisible()) return false;
			}
		return true;
	}

	public ExplorerFilters copy() {
	ExplorerFilters fltrs = new ExplorerFilters();
		for (ExplorerFilter item : this)
		{
		// Each filter is copied through its own copy method, so the new collection does not share
		// filter objects with this one.
		fltrs.add(item.copy());
		}
	return fltrs;
	}

	public void setIdsVisible(boolean idVisible) {
	for (ExplorerFilter item : this)
		{
		item.setIdVisible(idVisible);
		}
	}

public void setNamesVisible(boolean nameVisible) {
		for (ExplorerFilter item : this)
			{
			item.setNameVisible(nameVisible);
		}
	}

	public void setDescriptionsVisible(boolean descriptionsVisible)
	{
		for (ExplorerFilter item : this)
		{
			item.setDescriptionVisible(descriptionsVisible);
		}
	}
}
