/*
 * Presents one row per edit action, with columns worked out once in the constructor from what the
 * actions contain. The arrays columnTypes, flagSourceColumns and propertyKeys run in parallel by
 * column index; the last two hold entries only at VALIDATION_COLUMN and PROPERTY indices.
 * getValueAt picks the row's action, switches on the column's type and calls a formatting helper.
 * Flag sources are shown either as built-in ids or as ids looked up in the custom flag sources.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.HeadlessException;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableSelection;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSource;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSources;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumns;
import nl.ixvodex.fews.system.data.timeseries.EditAction;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.State;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class HistoryModel extends AbstractTableModel {
	private final ColumnType[] columnTypes;
	private final String[] propertyKeys;
	private final FlagSourceColumn[] flagSourceColumns;
	private TimeSeriesTableSelection selection;
	private final DateFormat dateFormat;
	private final CustomFlagSources customFlagSources;
	private final EditAction[] actions;
	/**
	 * Used as both the minimum and the maximum number of decimals when values are formatted.
	 */
	private int precision;

	public enum ColumnType {
		MODIFICATION(Messages.get("MODIFICATION")),
		WORKFLOW_USER(Messages.get("WORKFLOW_USER")),
		VALUE(Messages.get("VALUE")),
		FLAG(Messages.get("FLAG")),
		VALIDATION(Messages.get("VALIDATION")),
		VALIDATION_COLUMN(Messages.get("VALIDATION_COLUMN")),
		COMMENTS(Messages.get("COMMENTS")),
		START(Messages.get("START")),
		TIME_SPAN(Messages.get("TIME_SPAN")),
		PROPERTY(Messages.get("PROPERTY"));

		private final String localName;

		ColumnType(String localName) {
			name();
			this.localName = localName;
		}

		/**
		 * Returning the localized name means the enum shows its label wherever it is turned into
		 * text.
		 */
		public String toString() {
			return localName;
		}

		public String getLocalName() {
			return localName;
		}
	}

	public HistoryModel(DateFormat dateFormat, CustomFlagSources customFlagSources,
	                    FlagSourceColumns flagSourceColumns, EditAction[] actions, int precision) throws HeadlessException {
		this.dateFormat = dateFormat;
		this.customFlagSources = customFlagSources;
		this.actions = ObjectUtils.unsafe(actions);
		this.precision = precision;
		// For single-time actions START and TIME_SPAN are left out. Example: 10 types minus 2
		// leaves 8; adding 2 flag source columns and 1 property key gives 11, or 9 when
		// single-time.
		boolean singleTime = EditAction.isSingleTime(actions);
		FlagSourceColumn[] flagSourceColumns1 =
				flagSourceColumns.getFlagSourceColumns(EditAction.getFlagSourceColumnStorageKeys(actions));
		String[] propertyKeys = EditAction.getPropertyKeys(actions);
		// VALIDATION_COLUMN and PROPERTY are replaced by one column per flag source column / property key
		int columnCount = ColumnType.values().length - 2 + flagSourceColumns1.length + propertyKeys.length;
		if (singleTime) columnCount -= 2;
		this.columnTypes = new ColumnType[columnCount];
		this.flagSourceColumns = new FlagSourceColumn[columnCount];
		this.propertyKeys = new String[columnCount];

		int i = 0;
		columnTypes[i++] = ColumnType.MODIFICATION;
		columnTypes[i++] = ColumnType.WORKFLOW_USER;
		columnTypes[i++] = ColumnType.VALUE;
		columnTypes[i++] = ColumnType.FLAG;
		columnTypes[i++] = ColumnType.VALIDATION;
		// Flag source columns are added in reverse of the order returned by getFlagSourceColumns.
		for (int j = flagSourceColumns1.length - 1; j >= 0; j--) {
			columnTypes[i] = ColumnType.VALIDATION_COLUMN;
			this.flagSourceColumns[i] = flagSourceColumns1[j];
			i++;
		}
		columnTypes[i++] = ColumnType.COMMENTS;
		if (!singleTime) {
			columnTypes[i++] = ColumnType.START;
			columnTypes[i++] = ColumnType.TIME_SPAN;
		}
		for (String propertyKey : propertyKeys) {
			columnTypes[i] = ColumnType.PROPERTY;
			this.propertyKeys[i] = propertyKey;
			i++;
		}
		// Checks that the fill order used exactly the counted number of columns.
		assert columnCount == i;
	}

	public int getRowCount() {
		return actions.length;
	}

	public int getColumnCount() {
		return columnTypes.length;
	}

	public String getColumnName(int columnIndex) {
		ColumnType type = columnTypes[columnIndex];
		// The header of a per-column or per-property column is its short name or key, not the enum
		// label.
		if (type == ColumnType.VALIDATION_COLUMN) return flagSourceColumns[columnIndex].getShortName();
		if (type == ColumnType.PROPERTY) return propertyKeys[columnIndex];
		return type.getLocalName();
	}

	public boolean isManualCorrected(int rowIndex, int columnIndex) {
		if (columnTypes[columnIndex] != ColumnType.VALUE) return false;
		EditAction action = actions[rowIndex];
		// Only the first flag is examined, and a non-VALUE column is never reported as corrected.
		return action.isManualValue() && TimeSeriesArray.isCorrected(action.getFlags()[0]);
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		EditAction action = actions[rowIndex];
		switch (columnTypes[columnIndex]) {
			case MODIFICATION:
				// Long.MIN_VALUE marks an action without an edit time, shown as an empty cell.
				return action.getEditTime() == Long.MIN_VALUE ?
						"" : dateFormat.format(action.getEditTime());
			case WORKFLOW_USER:
				return action.getWorkflowOrUserId();
			case VALUE:
				return getValueRangeText(action.getValueRange());
			case FLAG:
				// Flags and states share one cell, separated by a space.
				return getFlagsText(action.getFlags()) + " " + getStateText(action.getStates());
			case VALIDATION:
				return getFlagSourcesText(action.getFlagSources());
			case VALIDATION_COLUMN:
				return getFlagSourcesText(
						action.getColumnFlagSources(flagSourceColumns[columnIndex].getStorageKey()));
			case COMMENTS:
				// Several comments are joined with ';'.
				return TextUtils.join(action.getComments(), ';', '\0');
			case START:
				return dateFormat.format(action.getPeriod().getStartTime());
			case TIME_SPAN:
				return DateUtils.formatTimeSpanMillis(action.getPeriod().getDuration());
			case PROPERTY:
				return getPropertiesText(action, propertyKeys[columnIndex]);
			default:
				// Reached only by an enum constant without a case above.
				throw new RuntimeException();
		}
	}

	private Object getPropertiesText(EditAction action, String key) {
		Object[] values = action.getPropertyValues(key);
		for (int i = 0; i < values.length; i++) {
			Object value = values[i];
			// Date values become formatted text before joining; other values are joined as they
			// are.
			if (value instanceof Date) values[i] = dateFormat.format((Date) value);
		}
		return TextUtils.join(values, ';', '\0');
	}

	private String getValueRangeText(FloatRange valueRange) {
		float lowerValue = valueRange.getLowerValue();
		float upperValue = valueRange.getUpperValue();
		// Equal bounds show a single number. NaN never equals itself, so a NaN lower value always
		// falls through to the next check.
		if (lowerValue == upperValue) {
			return TextUtils.format(lowerValue,TextUtils.getDecimalSeparator(),precision,precision, new char[20]);
		}
		// Otherwise the two formatted bounds are joined by "..", e.g. a lower value of 1.5 and an
		// upper value of 2.25.
		return Float.isNaN(lowerValue) ? "missing" :
				TextUtils.format(lowerValue,TextUtils.getDecimalSeparator(),precision,precision, new char[20]) + ".." +
						TextUtils.format(upperValue,TextUtils.getDecimalSeparator(),precision,precision, new char[20]);
	}

	private static String getFlagsText(byte[] flags) {
		// A null flag array yields an empty cell.
		if (flags == null) return "";
		if (flags.length == 1) return Flag.get(flags[0]).getLocaleName();
		String[] strings = new String[flags.length];
		for (int i = 0; i < strings.length; i++) strings[i] = Flag.get(flags[i]).getLocaleName();
		return TextUtils.join(strings, ';', '\0');
	}

	private String getFlagSourcesText(byte[] flagSources) {
		if (flagSources == null) return "";
		if (flagSources.length == 1) {
			byte flagSource = flagSources[0];
			// A zero flag source means no source, so a single zero gives an empty cell.
			if (flagSource == 0) return "";
			return getFlagText(flagSource);
		}
		String[] strings = new String[flagSources.length];
		for (int i = 0; i < strings.length; i++) {
			byte flagSource = flagSources[i];
			// In a longer array a zero leaves that slot null when it is passed to join.
			if (flagSource == 0) continue;
			strings[i] = getFlagText(flagSource);
		}
		return TextUtils.join(strings, ';', '\0');
	}

	private String getFlagText(byte flagSource) {
		if (!CustomFlagSources.isCustomFlagSource(flagSource)) return FlagSource.get(flagSource).getId();
		CustomFlagSource customFlagSource = customFlagSources.get(flagSource);
		// A custom code with no configured source is shown as its number.
		if (customFlagSource == null) return Byte.toString(flagSource);
		else return customFlagSource.getId();
	}

	private static String getStateText(byte[] states) {
		// A single zero state gives an empty string, so FLAG cells then show only the flags.
		if (states.length == 1 && states[0] == 0) return "";
		if (states.length == 1) return State.get(states[0]).toString();
		String[] strings = new String[states.length];
		for (int i = 0; i < strings.length; i++) strings[i] = State.get(states[i]).toString();
		return TextUtils.join(strings, ';');
	}
}
