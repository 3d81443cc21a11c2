/*
 * Renders each cell of the modifiers table by looking up the modifier behind the viewed row and
 * setting the cell's icon alignment, background, tooltip, font and enabled state. Only the
 * modifier type column gets a status colour and tooltip, based on visibility, commit state, column
 * filters and overlap with the current forecast period. Date values are shown with the supplied
 * format, and sentinel times are shown as "--". The two setters change state that is read again on
 * every render call.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.MergeableModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZeroProvider;

public class ModifiersTableCellRenderer extends DefaultTableCellRenderer {

	private static final Messages MESSAGES = Messages.initLanguage(ModifiersPanel.class.getPackage().getName(), "messages");
	private final Font defaultFont;
	private final Font strikeThroughFont;
	/**
	 * When true, copy cells are enabled only where the model allows restore; when false, copy
	 * cells of mergeable modifiers are disabled.
	 */
	private boolean onlyCopyInvisibleMods = false;

	private final ModifiersTableModel modifiersTableModel;
	/**
	 * While null, the type column shows the committed colour for visible modifiers without any
	 * period check.
	 */
	private SegmentNode modifiersNode = null;

	private final SimpleDateFormat dateFormat;

	private TimeZeroProvider timeZeroProvider = null;
	private final ModifiersTableRowFilter modifiersTableRowFilter;

	public void setOnlyCopyInvisibleMods(boolean onlyCopyInvisibleMods) {
		this.onlyCopyInvisibleMods = onlyCopyInvisibleMods;
	}

	public void setModifiersNode(final SegmentNode modifiersNode) {
		this.modifiersNode = modifiersNode;
	}

	/**
	 * The table's model must be a ModifiersTableModel or the cast below throws; dateFormat is not
	 * checked and is used only when a Date cell is formatted.
	 */
	public ModifiersTableCellRenderer(final JTable table, final ModifiersTableRowFilter modifiersTableRowFilter, final SimpleDateFormat dateFormat,
			final TimeZeroProvider timeZeroProvider) {
		Arguments.require.notNull(table);
		Arguments.require.notNull(modifiersTableRowFilter);
		Arguments.require.notNull(timeZeroProvider);

		this.timeZeroProvider = timeZeroProvider;
		this.modifiersTableRowFilter = modifiersTableRowFilter;
		this.dateFormat = dateFormat;
		this.modifiersTableModel = (ModifiersTableModel) table.getModel();
		// The strike-through font copies the renderer's current font attributes and adds
		// strikethrough, so both fonts differ only in that attribute.
		defaultFont = getFont();
		final Map attributes = defaultFont.getAttributes();
		attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		strikeThroughFont = new Font(attributes);
	}

	@Override
	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column) {

		// Sorting or filtering reorders view rows, so every model lookup below uses the converted
		// model row.
		final int modelRow = table.convertRowIndexToModel(row);
		final Modifier modifier = modifiersTableModel.getModifier(modelRow);
		if (modifier == null)
			return null;

		// Column type lookups use the model index, while the filter checks below receive the view
		// column index.
		final int realColumnNumber = table.convertColumnIndexToModel(column);

		final ImageIcon icon = modifiersTableModel.getTableColumnType(realColumnNumber).getIcon();
		this.setIcon(icon);
		if (icon != null) {
			setHorizontalAlignment(SwingConstants.CENTER);
		} else {
			setHorizontalAlignment(SwingConstants.LEFT);
		}
		// An invisible descriptor gives a struck-through font and, in the type column, the locked
		// colour.
		boolean containsIncludedModifier = modifier.getDescriptor().isVisible();

		final ModifierTableColumn tableColumnType = modifiersTableModel.getTableColumnType(realColumnNumber);

		if (tableColumnType == TableColumnType.MOD_TYPE) {
			setBackground(getBackgroundColor(column, modelRow, containsIncludedModifier));
			setToolTipText(getToolTipText(modelRow));
		} else {
			if (modifiersTableRowFilter.columnHasFilter(column)) {
				setBackground(PredefinedColor.TIME_SERIES_FILTERED_BACKGROUND.getColor());
			} else {
				setBackground(PredefinedColor.TABLE_CELL_BACKGROUND.getColor());
			}
			// The tooltip is cleared because the renderer component is reused for every cell.
			setToolTipText(null);
		}

		if (value instanceof Date) {
			// The formatted string replaces the Date so the superclass only sets it as text.
			value = formatStartTime(((Date) value).getTime());
		}

		// For unselected cells the superclass uses the background set above; selected cells get
		// the table's selection colours.
		final JLabel tableCellRendererComponent = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		tableCellRendererComponent.setFont(getFont(containsIncludedModifier));

		// Example: a mergeable modifier's copy cell is disabled, unless copy-invisible mode is on,
		// where the model's restore rule decides instead.
		if (tableColumnType == TableColumnType.COPY && onlyCopyInvisibleMods) {
			tableCellRendererComponent.setEnabled(modifiersTableModel.isRestoreAllowed(modelRow));
		} else if (tableColumnType == TableColumnType.COPY && modifier instanceof MergeableModifier) {
			tableCellRendererComponent.setEnabled(false);
		} else {
			tableCellRendererComponent.setEnabled(true);
		}

		return tableCellRendererComponent;
	}

	private String formatStartTime(final long time) {
		// Year sentinels mean an open start and show as "--"; other times pass on to formatTime.
		if (time == DateUtils.YEAR1000 || time == DateUtils.YEAR1800 || time == DateUtils.YEAR3000)
			return "--";
		return formatTime(time);
	}

	private String formatTime(final long time) {
		if ((time == Long.MIN_VALUE) || (time == Long.MAX_VALUE))
			return "--";
		return dateFormat.format(time);
	}

	private String getToolTipText(int row) {
		final Modifier modifier = modifiersTableModel.getModifier(row);
		// A deleted modifier gets the deleted tooltip even if it is also uncommitted.
		if (modifier.getDescriptor().isDeleted())
			return MESSAGES.getString("TablePanelToolTip.ModifierIsDeleted");
		// synch level 98 marks a modifier that has not been committed yet
		else if (modifier.getDescriptor().getSynchLevel() == 98)
			return MESSAGES.getString("TablePanelToolTip.ModifierNotCommitted");
		else
			return MESSAGES.getString("TablePanelToolTip.ModifierIsCommitted");

	}

	private Font getFont(final boolean visible) {
		if (visible)
			return defaultFont;
		return strikeThroughFont;
	}

	/**
	 * Checks run in order: filtered column, invisible modifier, missing node, incomplete initial
	 * synch, then forecast period overlap.
	 */
	private Color getBackgroundColor(final int column, final int modelRow, final boolean visible) {

		if (modifiersTableRowFilter.columnHasFilter(column))
			return PredefinedColor.TIME_SERIES_FILTERED_BACKGROUND.getColor();

		if (!visible)
			return PredefinedColor.MODIFIER_LOCKED.getColor();

		if (modifiersNode == null)
			return PredefinedColor.TABLE_CELL_CHANGED_AND_COMMITTED.getColor();

		final Modifier modifier = modifiersTableModel.getModifier(modelRow);
		if (!FewsInstance.getEnvironment().isInitialSynchCompleted())
			return PredefinedColor.MODIFIER_LOCKED.getColor();

		final Period currentForecastPeriod = FewsInstance.getEnvironment().getSegmentSelection().getCurrentForecastPeriod();

		// Example: with a forecast of 10:00 to 20:00 and an enabled period of 05:00 to 12:00 both
		// bounds match; an enabled period starting at 22:00 fails the first test and ends as
		// locked. The second bound is skipped when the node's workflow is NONE or not a forecast.
		if ((currentForecastPeriod.getEndTime() >= modifier.getEnabledPeriod().getStartTime())
			&& ((currentForecastPeriod.getStartTime() <= modifier.getEnabledPeriod().getEndTime()) || (modifiersNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE)
				|| !modifiersNode.getWorkflowDescriptor().isForecast())) {
			if (modifier.getDescriptor().getSynchLevel() == 98)
				return PredefinedColor.TABLE_CELL_CHANGED_AND_UNCOMMITTED.getColor();
			// A committed modifier valid before system time whose period ends after it is shown as
			// partly active.
			if ((modifier.getDescriptor().getValidTime() < timeZeroProvider.getSystemTime())
				&& (modifier.getModifierPeriod().getEndTime() > timeZeroProvider.getSystemTime()))
				return PredefinedColor.MODIFIER_PARTLY_ACTIVE.getColor();
			else
				return PredefinedColor.TABLE_CELL_CHANGED_AND_COMMITTED.getColor();
		}

		return PredefinedColor.MODIFIER_LOCKED.getColor();

	}
}
