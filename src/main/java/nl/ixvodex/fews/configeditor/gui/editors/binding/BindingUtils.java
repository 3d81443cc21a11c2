package nl.ixvodex.fews.configeditor.gui.editors.binding;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import nl.ixvodex.fews.configeditor.gui.editors.Field;

/**
 * Contains utility methods to work with fields.
 */
public class BindingUtils
{
	/**
	 * @param fields The fields that need to change width
	 * @param width The width
	 */
	public static void setFieldWidth ( List<Field> fields, int width )
	{
		for ( Field field : fields )
		{
			// Replaces only the preferred width and keeps the component's current preferred
			// height.
			Component component = field.getEditor().getComponent();
			Dimension dimension = component.getPreferredSize();
			dimension.width = width;
			component.setPreferredSize( dimension );
		} 
	}

}
