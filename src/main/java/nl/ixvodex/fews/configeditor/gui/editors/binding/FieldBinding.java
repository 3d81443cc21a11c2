package nl.ixvodex.fews.configeditor.gui.editors.binding;

import java.util.List;

import nl.ixvodex.fews.configeditor.gui.editors.Field;

/**
 *  Interface for editors that display fields in their views.
 */
public interface FieldBinding
{
	/**
	 * @return a list of fields
	 */
	List<Field> getFields();
	
	/**
	 * @return the title.
	 */
	String getTitle();
}
