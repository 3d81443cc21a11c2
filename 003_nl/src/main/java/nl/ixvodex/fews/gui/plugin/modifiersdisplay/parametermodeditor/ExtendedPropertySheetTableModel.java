/*
 * Extends the property sheet table model with a third column that shows each parameter's original
 * value next to its modified one. For property rows, the value comes from the parent property,
 * which ParameterPropertiesPanel fills with the original value. A row without a parent shows its
 * own value instead. Non-property rows return the row item itself.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertySheetTableModel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.Messages;

public class ExtendedPropertySheetTableModel extends PropertySheetTableModel {
	public static final int ORIGINAL_VALUE_COLUMN = 2;
	public static final String[] columnNames = {
        Messages.get("ModuleParameterEditor.Id"),
        Messages.get("ModuleParameterEditor.ModifiedValue"),
        Messages.get("ModuleParameterEditor.OriginalValue")
    };
	

	@Override
	public int getColumnCount() {
		// One column beyond the superclass count, matching the three names in columnNames.
		return super.getColumnCount() + 1;
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		if (columnIndex == ORIGINAL_VALUE_COLUMN) {
			PropertySheetTableModel.Item element = getPropertySheetElement(rowIndex);
			if (element.isProperty()) {
				Property property = element.getProperty();
				Property parent=property.getParentProperty();
				if (parent!=null)
					return parent.getValue();
				else
					return property.getValue();
			}
			return element;
		}
		return super.getValueAt(rowIndex, columnIndex);
	}

	@Override
	public String getColumnName(final int column) {
		return columnNames[column];
	}

	@Override
	public Class<?> getColumnClass(final int column) {
		if (column == ORIGINAL_VALUE_COLUMN)
			return super.getColumnClass(1);
		return super.getColumnClass(column);
	}
}
