/*
 * Paints the cells of a table whose rows are attributes and whose columns after the first
 * alternate, location by location, between edited and original values. The first column and cells
 * that cannot be edited take the colour passed in. An edited value gets the changed foreground
 * when it differs from the value in the next model column. Boolean rows are drawn as centred check
 * boxes, NaN numbers as blank text, and each cell's tooltip comes from its row's attribute
 * definition.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.location;

import com.sun.java.swing.plaf.windows.WindowsBorders;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.swing.CompoundBorder;

public class LocationOrientedCellRenderer
	extends DefaultTableCellRenderer
{
	private Color color;
	private Border focusCellHighlightBorder = null;
	private SingleModifiableLocationAttributeConfig[] attributeConfigs;
	private boolean showOriginalValues;

	public LocationOrientedCellRenderer(Color color, SingleModifiableLocationAttributeConfig[] attributeConfigs, boolean showOriginalValues)
	{
		this.color = color;
		this.attributeConfigs = attributeConfigs;
		this.showOriginalValues = showOriginalValues;
		// The focus border is built once here and reused for every focused cell: a one-pixel line
		// border combined with a dashed border.
		Border lineBorder = new LineBorder(PredefinedColor.TABLE_CELL_LINE_BORDER.getColor(), 1);
		Border dashedBorder = new WindowsBorders.DashedBorder(PredefinedColor.TABLE_CELL_DASHED_BORDER.getColor(), 1);
		focusCellHighlightBorder = new CompoundBorder(new Border[]{lineBorder, dashedBorder});
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The cast means this renderer only works on a table backed by LocationOrientedTableModel.
		// Editability is asked with the model column so that reordered view columns still map to
		// the right cell.
		LocationOrientedTableModel locationOrientedTableModel = (LocationOrientedTableModel) table.getModel();
		int modelColumn = table.convertColumnIndexToModel(column);

		boolean editable = locationOrientedTableModel.isCellEditable(row, modelColumn);

		Color backGroundColor = null;
		Color foreGroundColor = null;

		if (column == 0)
		{
			backGroundColor = color;
			foreGroundColor = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
		}
		else if (editable && value != null)
		{
			// (column + 2) % 2 is just the parity of the view column: column 2 gives 0 and column
			// 3 gives 1.
			int mod = ((column + 2) % 2);
			if (mod == 0 && showOriginalValues)
			{
				foreGroundColor = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
				setBackground(color);
			}
			else
			{
				try
				{
					backGroundColor = PredefinedColor.TABLE_CELL_BACKGROUND.getColor();
					// The original value sits one model column to the right of the edited one,
					// e.g. model column 3 is compared with column 4. A differing or null original
					// selects the changed foreground.
					Object originalValue = table.getModel().getValueAt(row, modelColumn + 1);
					if (originalValue != null && originalValue.equals(value))
					{
						foreGroundColor = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
					}
					else
					{
						foreGroundColor = PredefinedColor.TABLE_CELL_CHANGED_FOREGROUND.getColor();
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		else
		{
			backGroundColor = color;
			foreGroundColor = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
		}

		// Rows index attributeConfigs directly, so the config array needs one entry per table row.
		AttributeDef def = attributeConfigs[row].getAttributeDef();
		if (def.getType() == AttributeDef.Type.BOOLEAN && column != 0)
		{
			// A new check box is created on every call for boolean rows. It returns before the
			// label path, so no border, tooltip or selection inversion is applied to it.
			JCheckBox checkBox = new JCheckBox();
			if (backGroundColor != null) checkBox.setBackground(backGroundColor);
			if (foreGroundColor != null) checkBox.setForeground(foreGroundColor);
			if (value != null && (((Boolean) value).booleanValue()))
			{
				checkBox.setSelected(true);
			}
			checkBox.setHorizontalAlignment(JTextField.CENTER);
			return checkBox;
		}

		JLabel res = (JLabel) super.getTableCellRendererComponent(table,
																  value, isSelected, hasFocus, row, column);

		// NaN marks an empty number in the model, so it is shown as blank rather than as the text
		// NaN.
		if ((value instanceof Float && ((Float) value).isNaN()) || value instanceof Double && ((Double) value).isNaN()) res.setText("");
		res.setBorder(getCustomBorder(hasFocus));

		// Colours are inverted only when the column is selected and the cell lacks focus, so the
		// focused cell keeps its normal colours.
		if (!hasFocus && isSelected && table.isColumnSelected(column))
		{
            foreGroundColor = ColorUtils.invertColor(foreGroundColor);
            backGroundColor = ColorUtils.invertColor(backGroundColor);
		}
		if (backGroundColor != null) res.setBackground(backGroundColor);
		if (foreGroundColor != null) res.setForeground(foreGroundColor);

		// The id is prefixed only when the description does not already contain it, e.g. id lvl
		// with description Water level gives the tooltip lvl Water level.
		if (def.getDescription().contains(def.getId())) res.setToolTipText(def.getDescription());
		else res.setToolTipText(def.getId() + ' ' + def.getDescription());

		// Numbers are right-aligned except in the first column, which holds the attribute name.
		if (def.getType() == AttributeDef.Type.NUMBER && column != 0)
		{
			setHorizontalAlignment(JTextField.TRAILING);
		}
		else
		{
			setHorizontalAlignment(JTextField.LEADING);
		}
		return res;
	}

	private Border getCustomBorder(boolean hasFocus)
	{
		if (hasFocus)
		{
			return focusCellHighlightBorder;
		}
		else
		{
			return noFocusBorder;
		}
	}
}
