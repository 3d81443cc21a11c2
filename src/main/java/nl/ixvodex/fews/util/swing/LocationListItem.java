package nl.ixvodex.fews.util.swing;

import java.util.ArrayList;

import javax.swing.Icon;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.util.TextUtils;

/**
 * A LocationListItem has a location and can be shown but not edited in the list.
 *
 */
public class LocationListItem
{
	private final Location location;
	private boolean visible;
	/**
	 * The text is built once and reused until a visibility setter clears it. Setters that do not
	 * affect the text leave it intact.
	 */
	private String toString;
	private boolean nameVisible;
	private Icon icon;
	private boolean enabled;
	private boolean descriptionVisible;
	private boolean idVisible;

	/**
	 * Initializes a new instance of the LocationListItem class.
	 *
	 * @param location the backing location for this item
	 */
	public LocationListItem(Location location)
	{
		// Every item must have a location.
		if (location == null) throw new IllegalArgumentException("location missing");
		this.location = location;
		this.enabled = true;
		this.visible = true;
		this.nameVisible = true;
		// By default only the name is shown.
		this.idVisible = false;
		this.descriptionVisible = false;
	}

	/**
	 * Get the visible property.
	 *
	 * @return true if the item is visible,
	 *         false otherwise
	 */
	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * Set the visible property.
	 *
	 * @param newVisible the new value
	 */
	public void setVisible(boolean newVisible)
	{
		visible = newVisible;
	}

	/**
	 * Is the id itself visible in the composed toString() method or is it hidden?
	 *
	 * @return true if the Id is visible in the toString() method
	 */
	public boolean isIdVisible() { return idVisible; }

	/**
	 * Set visibility of the id part in the toString() method.
	 *
	 * @param visible
	 */
	public void setIdVisible(boolean visible)
	{
		this.idVisible = visible;
		toString = null;
	}

	/**
	 * Returns a string to render for the item in an editable list.
	 *
	 * @return a string to render for the item in an editable list
	 */
	public String toString()
	{
		if (toString == null)
		{
			// Parts are joined with ';' in the order id, name, description; with id visible, id
			// "H1" and name "Bridge" give "H1;Bridge". A null or empty description is left out.
			ArrayList list = new ArrayList(4);
			if (idVisible)
				list.add(location.getId());
			if (nameVisible)
				list.add(location.getName());
			if (descriptionVisible && location.getDescription() != null && location.getDescription().length() > 0)
				list.add(location.getDescription());
			toString = TextUtils.join(list.toArray(), ';');
		}
		return toString;
	}

	/**
	 * Compares this object with the specified object for order.  Returns a negative integer,
	 * zero, or a positive integer as this object is less than, equal to, or
	 * greater than the specified object.
	 *
	 * @param o the object to be compared
	 * @return a negative integer, zero, or a positive integer
	 */
	public int compareTo(Object o)
	{
		// Orders by location name only, case-sensitively. Any argument that is not a
		// LocationListItem throws ClassCastException.
		LocationListItem locationListItem = (LocationListItem) o;
		return location.getName().compareTo(locationListItem.location.getName());
	}

	/**
	 * @return icon the associated icon
	 */
	public Icon getIcon()
	{
		return icon;
	}

	/**
	 * @param icon to associate
	 */
	public void setIcon(Icon icon)
	{
		this.icon = icon;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setNameVisible(boolean nameVisible)
	{
		this.nameVisible = nameVisible;
		toString = null;
	}

	public boolean isNameVisible()
	{
		return nameVisible;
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

	public Location getLocation()
	{
		return location;
	}
}
