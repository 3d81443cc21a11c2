package nl.ixvodex.fews.util.swing;

import java.util.ArrayList;

import javax.swing.Icon;

import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.util.Enabled;
import nl.ixvodex.util.IconListItem;
import nl.ixvodex.util.TextUtils;

/**
 * A ParameterListItem is a parameter that can be shown but not edited in the list.
 *
 */
public class ParameterListItem implements Comparable, IconListItem, Enabled
{
	/**
	 * Backing parameter, fixed for the item's lifetime.
	 */
	private final Parameter parameter;
	private boolean visible;
	/**
	 * The text is built once and reused until setIdVisible or setNameVisible clears it.
	 */
	private String toString;
	private boolean nameVisible;
	private Icon icon;
	private boolean enabled;
	private boolean idVisible;

	/**
	 * Initializes a new instance of the ParameterListItem class.
	 *
	 * @param parameter the backing parameter
	 */
	public ParameterListItem(Parameter parameter)
	{
		// Every item must have a parameter.
		if (parameter == null) throw new IllegalArgumentException("parameter missing");
		this.parameter = parameter;
		this.visible = true;
		this.enabled = true;
		// By default only the name is shown.
		this.idVisible = false;
		this.nameVisible = true;
	}

	/**
	 * Get the visible property.
	 *
	 * @return true if the item is visible,
	 * false otherwise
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
			// Parts are joined with ';' in the order id, name; with both visible, id "Q" and name
			// "Discharge" give "Q;Discharge".
			ArrayList list = new ArrayList(4);
			if (idVisible)
				list.add(parameter.getId());
			if (nameVisible)
				list.add(parameter.getName());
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
		// Orders by parameter name only, case-sensitively. Any argument that is not a
		// ParameterListItem throws ClassCastException.
		ParameterListItem parameterListItem = (ParameterListItem) o;
		return parameter.getName().compareTo(parameterListItem.parameter.getName());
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

	public Parameter getParameter()
	{
		return parameter;
	}
}
