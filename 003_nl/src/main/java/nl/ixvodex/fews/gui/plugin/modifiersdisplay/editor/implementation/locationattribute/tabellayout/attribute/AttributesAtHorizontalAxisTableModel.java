/*
 * Holds the editable grid: values and originalValues have one row per location, with column 0 for
 * the location and column c for the attribute of config c-1. Edits arrive through setValueAt,
 * toggleCheckBoxColumn, applyOperationToAllEditableValues and setStateSelectionStartTime, each
 * writing into values. getResults later compares each attribute cell's string form with the
 * original and turns every difference into a modifier entry. Column widths come from the layout
 * config or are measured from the text. The edited flag is set by edits and never cleared here.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.attribute;

import java.awt.FontMetrics;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.AttributeTimeSeries;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeOperation;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.Messages;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.LocationAttributeModifierModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.TableLayoutUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.LocationAttributeEditorResults;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierTableLayoutConfig;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.util.TextUtils;

/**
 * This is the data model for the AttributeTable editor. The attributes that
 * should be displayed have columns; the rows are the locations.
 */
public class AttributesAtHorizontalAxisTableModel extends AbstractTableModel implements LocationAttributeModifierModel {

	private final AttributeTimeSeries attributeTimeSeries;
	/**
	 * The arrays are stored as given. The column count is read from values[0], so values needs at
	 * least one row.
	 */
	private final Object[][] values;
	/**
	 * Same shape as values; the renderer and getResults compare against it.
	 */
	private final Object[][] originalValues;
	private final Locations locations;
	private boolean edited = false;
	private final SingleModifiableLocationAttributeConfig[] singleModifiableLocationAttributeConfigs;
	private final FontMetrics fontMetrics;
	private final LocationAttributeModifierTableLayoutConfig locationAttributeModifierTableLayoutConfig;
	/**
	 * One header check flag per column; entry 0 belongs to the location column and is never
	 * toggled.
	 */
	private boolean[] checkBoxHeader;

	/**
	 * Flips the header flag and writes it into every editable cell of a boolean column. For
	 * example, flipping false to true sets all editable cells to true, while non-editable cells
	 * keep their values. Column 0 and non-boolean columns are ignored.
	 */
	public void toggleCheckBoxColumn(int column) {
		if (column == 0)
			return;
		AttributeDef.Type type = singleModifiableLocationAttributeConfigs[column - 1].getAttributeDef().getType();
		if (type != AttributeDef.Type.BOOLEAN)
			return;
		checkBoxHeader[column] = !checkBoxHeader[column];
		for (int row = 0; row < values.length; row++) {
			if (isCellEditable(row, column))
				values[row][column] = checkBoxHeader[column];
		}

		edited = true;
		fireTableDataChanged();
	}

	public boolean isHeaderCheckBoxSelected(int column) {
		return checkBoxHeader[column];
	}

	/**
	 * Returns false for every column, so applyOperationToAllEditableValues skips none.
	 */
	public boolean isOriginalColumn(int columnIndex) {
		return false;
	}

	/**
	 * Copies each attribute's value at selectionStartTime from the attribute time series into
	 * values. The loop runs over configs, so config i writes model column i + 1. A NaN value
	 * leaves the existing cell unchanged, and this method sets no edited flag and fires no event.
	 */
	public void setStateSelectionStartTime(final long selectionStartTime) {
		for (int column = 0; column < singleModifiableLocationAttributeConfigs.length; column++) {
			final SingleModifiableLocationAttributeConfig config = singleModifiableLocationAttributeConfigs[column];
			final AttributeDef attributeDef = config.getAttributeDef();

			// only attributes with a time series set have values in the attribute time series
			if (config.getAttributeTimeSeriesSet() == TimeSeriesSet.NONE)
				continue;

			for (int row = 0; row < locations.size(); row++) {
				final Location location = (Location) locations.get(row);

				final float valueAtSelectionStartTime = attributeTimeSeries.getValue(attributeDef, location,
						selectionStartTime);
				if (!Float.isNaN(valueAtSelectionStartTime))
					values[row][column + 1] = valueAtSelectionStartTime;
			}
		}
	}

	/**
	 * Get the result set.
	 * 
	 * @return {@link LocationAttributeEditorResults}
	 */
	public LocationAttributeEditorResults getResults() {
		// Cells are compared as strings. For example, an original 2.0 and a current 2.0 are equal
		// and skipped, while 2.5 adds one modifier with the text "2.5" for that location.
		final LocationAttributeEditorResults results = new LocationAttributeEditorResults();
		for (int row = 0; row < locations.size(); row++) {
			for (int column = 1; column < values[0].length; column++) {
				final String stringValue = String.valueOf(values[row][column]);
				if (!TextUtils.equals(String.valueOf(originalValues[row][column]), stringValue)) {
					TableLayoutUtil.addAttributeModifierToEditorResults(
							singleModifiableLocationAttributeConfigs[column - 1], results, stringValue,
							(Location) locations.get(row));
				}
			}
		}
		return results;
	}

	public boolean isEdited() {
		return edited;
	}

	public void setValueAt(final Object aValue, final int row, final int column) {
		// TableLayoutUtil.setValue returns false when nothing was stored, and then neither the
		// edited flag nor a change event follows.
		if (!TableLayoutUtil.setValue(aValue, row, column, getAttributeDef(column), this.values))
			return;

		edited = true;
		fireTableDataChanged();
	}

	/**
	 * Applies the given operation to each editable cell value in the table.
	 * 
	 * @param operation
	 *            {@link LocationAttributeOperation} not <code>null</code>
	 */
	public void applyOperationToAllEditableValues(final LocationAttributeOperation operation) {
		final int rowCount = getRowCount();
		for (int row = 0; row < rowCount; row++) {
			final int columnCount = getColumnCount();
			for (int column = 1; column < columnCount; column++) {
				if (isOriginalColumn(column))
					continue;
				if (isCellEditable(row, column)) {
					// The operation receives the current value. A change event fires after the
					// loop whenever edited is true, which includes edits made earlier.
					final Object value = operation.applyTo(getValueAt(row, column));
					if (TableLayoutUtil.setValue(value, row, column, getAttributeDef(column), values)) {
						edited = true;
					}
				}
			}
		}
		if (edited)
			fireTableDataChanged();
	}

	/**
	 * Integer.MIN_VALUE means no width is configured. Column 0 takes the default width; other
	 * columns take their own width and fall back to the default.
	 */
	private int getConfiguredWidth(final int column) {
		if (locationAttributeModifierTableLayoutConfig == null)
			return Integer.MIN_VALUE;
		if (column == 0)
			return locationAttributeModifierTableLayoutConfig.getDefaultColumnWidth();
		final int width = locationAttributeModifierTableLayoutConfig.getWidth(column - 1);
		if (width != Integer.MIN_VALUE)
			return width;
		return locationAttributeModifierTableLayoutConfig.getDefaultColumnWidth();
	}

	/**
	 * Get width of the column {@code col}.
	 * 
	 * @param col
	 *            column index (required)
	 * @return column width
	 */
	public int getColumnWidth(final int col) {
		final int configuredWidth = getConfiguredWidth(col);
		if (configuredWidth != Integer.MIN_VALUE)
			return configuredWidth;

		// Without a configured width, the widest measured entry is used, then widened for the
		// header and the option texts.
		int width = TableLayoutUtil.getLargestEntry(col, 0, values, fontMetrics);

		final String headerTitle = getColumnName(col);

		int widthHeader = fontMetrics.stringWidth(headerTitle);
		if (col > 0
				&& singleModifiableLocationAttributeConfigs[col - 1].getAttributeDef().getType() == AttributeDef.Type.BOOLEAN) {
			// Adds room for the header check box on boolean columns.
			widthHeader += 25;
		}
		if (widthHeader > width)
			width = widthHeader;

		if (col > 0) {
			final SingleModifiableLocationAttributeConfig config = singleModifiableLocationAttributeConfigs[col - 1];
			if (config.getSelectionOptions() != null) {
				for (String option : config.getSelectionOptions()) {
					// Each option adds 30 pixels. For example, an option 80 pixels wide makes the
					// width at least 110.
					if (width < fontMetrics.stringWidth(option) + 30)
						width = fontMetrics.stringWidth(option) + 30;
				}
			}
			width = TableLayoutUtil.getLargestEntryForOptionAttribute(locations, fontMetrics, width, config);
		}

		// Padding of 10 is added, so a measured 110 returns 120.
		return width + 10;
	}

	/**
	 * Constructor
	 * 
	 * @param locationAttributeModifierTableLayoutConfig
	 *            the table layout config
	 * @param values
	 *            values
	 * @param originalValues
	 *            original values, so the items which will be changed in a
	 *            different color than the normal values
	 * @param locations
	 *            locations: will be the first column
	 * @param attributeConfigs
	 *            configuration of the attributes: the column headers
	 * @param fontMetrics
	 *            {@link FontMetrics}
	 * @param attribTimeSeries
	 *            {@link AttributeTimeSeries}
	 */
	public AttributesAtHorizontalAxisTableModel(
			final LocationAttributeModifierTableLayoutConfig locationAttributeModifierTableLayoutConfig,
			final Object[][] values, final Object[][] originalValues, final Locations locations,
			final SingleModifiableLocationAttributeConfig[] attributeConfigs, final FontMetrics fontMetrics,
			final AttributeTimeSeries attribTimeSeries) {
		this.values = values;
		this.originalValues = originalValues;
		this.attributeTimeSeries = attribTimeSeries;
		this.locations = locations;
		this.singleModifiableLocationAttributeConfigs = attributeConfigs;
		this.fontMetrics = fontMetrics;
		this.locationAttributeModifierTableLayoutConfig = locationAttributeModifierTableLayoutConfig;
		// Sized to the column count, with every flag starting false.
		this.checkBoxHeader = new boolean[values[0].length];
	}

	public int getRowCount() {
		return values.length;
	}

	public int getColumnCount() {
		return values[0].length;
	}

	public Object getValueAt(final int row, final int col) {
		return values[row][col];
	}

	/**
	 * The first column (the locations) is never editable; other cells are
	 * editable unless empty, disabled by a conditional selection or read-only.
	 */
	public boolean isCellEditable(final int row, final int col) {
		if (col == 0)
			return false;

		// A null cell is never editable, so the renderer also gives it the configured color.
		if (values[row][col] == null)
			return false;

		final AttributeDef attributeDef = getAttributeDef(col);
		// Conditional selection can disable a cell based on other values in the same row.
		if (TableLayoutUtil.disableByConditionalSelection(values, singleModifiableLocationAttributeConfigs, attributeDef,
				row, false))
			return false;

		final boolean readOnly = singleModifiableLocationAttributeConfigs[col - 1].isReadOnly();
		return !readOnly;
	}

	public Object getOriginalValueAt(final int row, final int column) {
		return originalValues[row][column];
	}

	/**
	 * Get the headlines for the table.
	 */
	public String getColumnName(final int column) {
		if (column == 0) {
			return Messages.get("LocationAttributeEditor.locationColumnName");
		} else {
			// Attribute columns are titled by their AttributeDef name, and column 0 by a localized
			// message.
			return getAttributeDef(column).getName();
		}
	}

	/**
	 * @param col
	 *            column number
	 * @return {@link AttributeDef}
	 */
	private AttributeDef getAttributeDef(final int col) {
		return singleModifiableLocationAttributeConfigs[col - 1].getAttributeDef();
	}
}
