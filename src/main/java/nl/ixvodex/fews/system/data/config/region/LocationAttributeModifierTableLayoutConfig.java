/*
 * Holds the layout of one location attribute modifier table: a title, a modifier group id, the
 * panel size, a default column width, an orientation flag and an ordered list of attribute ids,
 * each paired with its own width. Code in this package builds it with the constructor and then
 * calls addAttributeId once per attribute. Readers walk the attributes by index from 0 to
 * getAttributeCount() - 1, passing the same index to getAttributeId and getWidth.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;

import nl.ixvodex.util.Box;

public final class LocationAttributeModifierTableLayoutConfig
{
	private final String id;
	private final String modifierGroupId;
	private final String title;
	/**
	 * Each entry pairs an attribute id with its column width, kept in the order they were added.
	 */
	private final ArrayList<Box<String,Integer>> attributes = new ArrayList<>();
	private final boolean locationsAreColumnOriented;
	private final int panelWidth;
	private final int panelHeight;
	private final int defaultColumnWidth;
	
	/**
	 * The arguments run title, modifierGroupId, id, which is not the field order, so callers must
	 * pass them in this order.
	 */
	LocationAttributeModifierTableLayoutConfig(final String title
			, final String modifierGroupId
			, final String id
			, final boolean locationsAreColumnOriented
			, final int panelWidth 
			, final int panelHeight 
			, final int defaultColumnWidth)
	{
		this.id = id;
		this.modifierGroupId = modifierGroupId;
		this.title = title;
		this.locationsAreColumnOriented = locationsAreColumnOriented;
		this.panelHeight = panelHeight;
		this.panelWidth = panelWidth;
		this.defaultColumnWidth = defaultColumnWidth;
	}

	public int getDefaultColumnWidth()
	{
		return defaultColumnWidth;
	}

	public int getPanelWidth()
 	{
		return panelWidth;
	}
	public int getPanelHeight()
	{
		return panelHeight;
	}

	public boolean isLocationsAreColumnOriented()
	{
		return locationsAreColumnOriented;
	}

	public String getModifierGroupId()
	{
		return modifierGroupId;
	}
	
	/**
	 * Each call appends, so call order sets the index later read back; a repeated id is stored
	 * again, not merged.
	 */
	void addAttributeId(String atributeId,int width)
	{
		attributes.add(new Box<>(atributeId,width));
	}
	public String getTitle()
	{
		return title;
	}

	public int getAttributeCount()
	{
		return attributes.size();
	}

	/**
	 * Like getWidth, this throws IndexOutOfBoundsException for an index outside 0 to
	 * getAttributeCount() - 1.
	 */
	public String getAttributeId(int index)
	{
		return attributes.get(index).getObject0();
	}

	public int getWidth(int index)
	{
		return attributes.get(index).getObject1();
	}
}
