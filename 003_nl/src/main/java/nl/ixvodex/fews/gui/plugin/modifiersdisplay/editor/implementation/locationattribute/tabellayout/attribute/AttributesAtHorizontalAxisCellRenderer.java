/*
 * Renders the cells of a table whose first column lists locations and whose other model columns
 * each show one attribute from attributeConfigs. For each cell it first picks colors: the
 * configured color for the location column and for cells that are not editable or hold null, and a
 * changed foreground where an editable value differs from the model's original value. It then
 * returns the first component that fits the attribute: a date chooser with check box, a check box,
 * a date chooser, or a one-item combo box. Otherwise it falls back to the label from
 * DefaultTableCellRenderer. The table's model must be an AttributesAtHorizontalAxisTableModel,
 * because getOriginalValueAt and isCellEditable are read from it.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.attribute;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeEditorUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.TableLayoutUtil;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.swing.CompoundBorder;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * The cell renderer for the attribute table editor with the attributes on the
 * horizontal axis. The first column contains the locations, the other columns
 * contain the attribute values of these locations.
 */
public class AttributesAtHorizontalAxisCellRenderer extends DefaultTableCellRenderer {

	/**
	 * Background for the location column and for cells that are not editable or hold null.
	 */
	private final Color color;
	private final Border focusCellHighlightBorder;
	/**
	 * Indexed by model column minus one, because model column 0 is the location column and has no
	 * config.
	 */
	private final SingleModifiableLocationAttributeConfig[] attributeConfigs;
	private final FastDateFormat dateFormat;
	private final TimeStep timeStep;

	/**
	 * Constructor.
	 * 
	 * @param color
	 *            given color to be used for each table cell
	 * @param attributeConfigs
	 *            modifiable attributes
	 * @param dateFormat
	 *            FastDateFormat
	 * @param timeStep
	 *            TimeStep
	 */
	public AttributesAtHorizontalAxisCellRenderer(final Color color,
			final SingleModifiableLocationAttributeConfig[] attributeConfigs, final FastDateFormat dateFormat,
			final TimeStep timeStep) {
		this.color = color;
		this.attributeConfigs = attributeConfigs;
		this.dateFormat = dateFormat;
		this.timeStep = timeStep;

		final LineBorder border = new LineBorder(PredefinedColor.TABLE_CELL_LINE_BORDER.getColor(), 1);
		final Border dashedBorder = BorderFactory.createDashedBorder(PredefinedColor.TABLE_CELL_DASHED_BORDER.getColor());
		// Used only for the focused cell: a one-pixel line border combined with a dashed border.
		focusCellHighlightBorder = new CompoundBorder(new Border[]{border, dashedBorder});
	}

	public Component getTableCellRendererComponent(final JTable table, 
			final Object value,
			final boolean isSelected, 
			final boolean hasFocus, 
			final int row, 
			final int column) {
		// Row and column are converted to model indices so that sorting or reordering in the view
		// still reads the matching value, original value and config.
		final int rowModelIndex = table.convertRowIndexToModel(row);
		AttributesAtHorizontalAxisTableModel tableModel = (AttributesAtHorizontalAxisTableModel) table.getModel();
		final int columnModelIndex = table.convertColumnIndexToModel(column);
		final JLabel rendererComponent = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, 
				hasFocus, rowModelIndex, column);

		// A null background leaves the one set by super in place, unless a branch below assigns
		// one.
		Color tableCellBackgroundColor = null;
		Color tableCellForegroundColor = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();

		final Border customBorder = getCustomBorder(hasFocus);

		// This test uses the view column, so the leftmost displayed column gets the configured
		// color.
		if (column == 0) {
			tableCellBackgroundColor = color;
			tableCellForegroundColor = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
		} else {
			// An editable non-null cell gets the normal background, and its foreground switches to
			// the changed color once value no longer equals the original. For example, an original
			// of 1.0 edited to 2.5 shows the changed color.
			if (tableModel.isCellEditable(rowModelIndex, columnModelIndex) && value != null) {
				try {
					// If the original value is null, equals throws; the catch then leaves the
					// background set here and the default foreground.
					Object originalValue = tableModel.getOriginalValueAt(rowModelIndex, columnModelIndex);
					tableCellBackgroundColor = PredefinedColor.TABLE_CELL_BACKGROUND.getColor();
					if (originalValue.equals(value)) {
						tableCellForegroundColor = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
					} else
						tableCellForegroundColor = PredefinedColor.TABLE_CELL_CHANGED_FOREGROUND.getColor();
				} catch (Exception e) {
				}
			} else {
				tableCellBackgroundColor = color;
			}
		}

		if (columnModelIndex > 0) {
			// For example, model column 3 reads attributeConfigs[2].
			final SingleModifiableLocationAttributeConfig attributeConfig = attributeConfigs[columnModelIndex - 1];
			final AttributeDef attributeDef = attributeConfig.getAttributeDef();

			// This component ignores the colors and border computed above.
			if (attributeConfig.isDateTimeWithCheckBoxAttribute())
				return LocationAttributeEditorUtil.createDateChooserWithCheckBox(value, timeStep, dateFormat);

			// Colors are inverted only for a selected cell without focus whose column is also
			// selected, so the focused cell keeps its normal colors.
			if (!hasFocus) {
				if (isSelected) {
					if (table.isColumnSelected(column)) {
						tableCellForegroundColor = ColorUtils.invertColor(tableCellForegroundColor);
						tableCellBackgroundColor = ColorUtils.invertColor(tableCellBackgroundColor);
					}
				}
			}

			// TableLayoutUtil returns null when the attribute does not suit that component, so the
			// chain of null checks returns the first one that fits.
			Component booleanRenderer = TableLayoutUtil.createCheckBox(value, -1, tableCellBackgroundColor, 
					tableCellForegroundColor, attributeDef);
			if (booleanRenderer != null)
				return booleanRenderer;

			Component dateTimeRenderer = TableLayoutUtil.createDateChooser(value, -1, tableCellBackgroundColor, 
					tableCellForegroundColor, timeStep, dateFormat, attributeDef);
			if (dateTimeRenderer != null)
				return dateTimeRenderer;

			// The combo box holds only the current value as its single item and is built anew on
			// every call.
			if (attributeConfig.getSelectionOptions() != null) {
				final JComboBox comboBox = new JComboBox();
				comboBox.addItem(value);
				comboBox.setBorder(customBorder);
				comboBox.setForeground(tableCellForegroundColor);
				comboBox.setBackground(tableCellBackgroundColor);
				return comboBox;
			} else {
				// The id is prepended only when the description does not already contain it. For
				// an id "lvl" and description "Level", the tooltip reads "lvl Level".
				if (attributeDef.getDescription().contains(attributeDef.getId()))
					rendererComponent.setToolTipText(attributeDef.getDescription());
				else
					rendererComponent.setToolTipText(attributeDef.getId() + " " + attributeDef.getDescription());
				TableLayoutUtil.setValueNumberField(value, rendererComponent);
				// Numbers align to the trailing edge; all other attribute types align to the
				// leading edge.
				if (attributeDef.getType() == AttributeDef.Type.NUMBER)
					setHorizontalAlignment(SwingConstants.TRAILING);
				else
					setHorizontalAlignment(SwingConstants.LEADING);
			}
		} else {
			// The location column always aligns to the leading edge.
			setHorizontalAlignment(SwingConstants.LEADING);
		}

		// Set the color
		if (tableCellBackgroundColor != null)
			rendererComponent.setBackground(tableCellBackgroundColor);
		if (tableCellForegroundColor != null)
			rendererComponent.setForeground(tableCellForegroundColor);
		rendererComponent.setBorder(customBorder);
		return rendererComponent;
	}

	/**
	 * Returns the compound focus border when the cell has focus, otherwise noFocusBorder inherited
	 * from DefaultTableCellRenderer.
	 */
	private Border getCustomBorder(final boolean hasFocus) {
		final Border customBorder;
		if (hasFocus) {
			customBorder = focusCellHighlightBorder;
		} else {
			customBorder = noFocusBorder;
		}
		return customBorder;
	}
}
