/*
 * Holds a named parameter whose items are keyed by item key in input order, plus an optional
 * default item. createFromCastor builds it from the Castor type and picks the default by index
 * into the item array. Equality, hash code and ordering go by the key alone.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import java.util.LinkedHashMap;

import nl.ixvodex.fews.castor.PRTFItemComplexType;
import nl.ixvodex.fews.castor.PRTFParameterComplexType;

public class PrtfParameter implements Comparable
{
	private final String key;
	/**
	 * This is null when the parameter has no default.
	 */
	private final PrtfItem defaulItem;
	/**
	 * Keyed by PrtfItem.getKey(). A repeated key keeps its first position but holds the later
	 * item.
	 */
	private LinkedHashMap itemMap = new LinkedHashMap();

	public static PrtfParameter createFromCastor(PRTFParameterComplexType castor)
	{
		PRTFItemComplexType[] castorItems = castor.getItem();
		PrtfItem[] items = new PrtfItem[castorItems.length];
		for (int i = 0; i < castorItems.length; i++)
		{
			items[i] = PrtfItem.createFromCastor(castorItems[i]);
		}
		PrtfItem defaultItem = null;
		if (castor.hasDefault())
		{
			int defaultIndex = castor.getDefault();
			// The default is a zero-based index. With items [a, b, c], default 1 picks b. An index
			// outside the array throws ArrayIndexOutOfBoundsException.
			defaultItem = items[defaultIndex];
		}

		return new PrtfParameter(castor.getName(), items, defaultItem);
	}

	public PrtfParameter(String key, PrtfItem[] items, PrtfItem defaultItem)
	{
		if (key == null) throw new IllegalArgumentException("key missing");
		if (items == null) throw new IllegalArgumentException("items missing");

		this.key = key;
		this.defaulItem = defaultItem;
		for (int i = 0; i < items.length; i++)
		{
			PrtfItem item = items[i];
			// A null element in items fails here with NullPointerException.
			itemMap.put(item.getKey(), item);
		}

	}

	public String getKey()
	{
		return key;
	}

	public String[] getItemKeys()
	{
		String[] strings = (String[])itemMap.keySet().toArray(new String[itemMap.size()]);
		return strings;
	}

	public PrtfItem[] getItems()
	{
		PrtfItem[] prtfItems = (PrtfItem[])itemMap.values().toArray(new PrtfItem[itemMap.size()]);
		return prtfItems;
	}

	public Object getItemValue(String itemKey)
	{
		PrtfItem item = (PrtfItem)itemMap.get(itemKey);
		if (item == null)
		{
			return null;
		}
		return item.getData();
	}

	/**
	 * Returns either a String or null, despite the Object return type.
	 */
	public Object getItemTextValue(String itemKey)
	{
		Object itemValue = getItemValue(itemKey);
		if (itemValue == null)
		{
			return null;
		}
		return itemValue.toString();
	}

	public String toString()
	{
		return key;
	}
	
	public int compareTo(Object o)
	{
		// Compares with o.toString(), which for another PrtfParameter is its key, so any object is
		// ordered by its string form.
		return key.compareTo(o.toString());
	}

	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		// Comparing hash codes first is a cheap early exit, since equal keys always have equal
		// hashes.
		if (o == null || getClass() != o.getClass() || hashCode() != o.hashCode())
		{
			return false;
		}

		final PrtfParameter that = (PrtfParameter)o;

		if (!key.equals(that.key))
		{
			return false;
		}

		return true;
	}

	public int hashCode()
	{
		return key.hashCode();
	}

	public PrtfItem getDefaultItem()
	{
		return defaulItem;
	}
}
