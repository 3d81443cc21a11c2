/*
 * Renders cells of the modifiers table, mapping each view row to its model row to fetch the
 * Modifier. Cells of the modifier-type column get a status colour and a tooltip, while other
 * columns get a highlight when their column is filtered. Dates are formatted with sentinel times
 * shown as "--", and hidden modifiers are drawn struck through. The copy column is enabled or
 * disabled per row, depending on the restore-only mode and on whether the modifier is mergeable.
 * Status colours also depend on the segment node set through setModifiersNode and on the global
 * modifiers display period.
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

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.Messages;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.MergeableModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZeroProvider;

public class ModifiersTableCellRenderer extends DefaultTableCellRenderer {
    private final Font defaultFont;
    private final Font strikeThroughFont;
    /**
     * When true, a copy cell is enabled only if the model allows restoring that row.
     */
    private boolean onlyCopyInvisibleMods = false;
    private final ModifiersTableModel modifiersTableModel;
    /**
     * Null until set. While null, any status colour that passes the filter and visibility checks
     * is the committed colour, with no synch or period checks.
     */
    private SegmentNode modifiersNode = null;
    private final SimpleDateFormat dateFormat;
    private TimeZeroProvider timeZeroProvider;
    private final ModifiersTableRowFilter modifiersTableRowFilter;

    public void setOnlyCopyInvisibleMods(boolean onlyCopyInvisibleMods) {
        this.onlyCopyInvisibleMods = onlyCopyInvisibleMods;
    }

    public void setModifiersNode(SegmentNode modifiersNode) {
        this.modifiersNode = modifiersNode;
    }

    public ModifiersTableCellRenderer(final JTable table, final ModifiersTableRowFilter modifiersTableRowFilter, final SimpleDateFormat dateFormat, final TimeZeroProvider timeZeroProvider) {
        Arguments.require.notNull(table);
        Arguments.require.notNull(modifiersTableRowFilter);
        Arguments.require.notNull(timeZeroProvider);


        this.timeZeroProvider = timeZeroProvider;
        this.modifiersTableRowFilter = modifiersTableRowFilter;
        this.dateFormat = dateFormat;
        // Assumes the table's model is a ModifiersTableModel; any other model fails here with a
        // ClassCastException.
        modifiersTableModel = (ModifiersTableModel) table.getModel();
        defaultFont = getFont();
        // Derives the struck-through font from the renderer's starting font by adding the
        // strikethrough attribute to its attribute map.
        final Map attributes = defaultFont.getAttributes();
        attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        strikeThroughFont = new Font(attributes);
    }


    // Implement table cell tool tips.
    public Component getTableCellRendererComponent(final JTable table, Object value, final boolean isSelected, final boolean hasFocus, final int rowIndex, final int columnIndex) {
        // Sorting or filtering makes view and model rows differ, so the modifier is fetched by
        // model row; a null modifier makes this method return null.
        final int modelRowIndex = table.convertRowIndexToModel(rowIndex);
        final Modifier modifier = modifiersTableModel.getModifier(modelRowIndex);
        if (modifier == null) return null;

        final int modelcolumnIndex = table.convertColumnIndexToModel(columnIndex);
        final ImageIcon columnIcon = modifiersTableModel.getTableColumnType(modelcolumnIndex).getIcon();
        setIcon(columnIcon);
        if (columnIcon != null) {
            setHorizontalAlignment(SwingConstants.CENTER);
        } else {
            setHorizontalAlignment(SwingConstants.LEFT);
        }
        final boolean isVisible = modifier.getDescriptor().isVisible();
        final ModifierTableColumn mtct = modifiersTableModel.getTableColumnType(modelcolumnIndex);
        if (mtct == TableColumnType.MOD_TYPE) {
            // The background is set before the super call because DefaultTableCellRenderer uses it
            // as the unselected background. A selected row still takes the table's selection
            // colour.
            setBackground(getBackgroundColor(columnIndex, modelRowIndex, isVisible));
            setToolTipText(getToolTipText(modelRowIndex));
        } else {
            // The filter check uses the view column index, not the model index.
            if (modifiersTableRowFilter.columnHasFilter(columnIndex))
                setBackground(PredefinedColor.TIME_SERIES_FILTERED_BACKGROUND.getColor());
            else
                setBackground(PredefinedColor.TABLE_CELL_BACKGROUND.getColor());
            setToolTipText(null);
        }

        // A Date passes through both sentinel checks. For example, a time of Long.MAX_VALUE or
        // DateUtils.YEAR3000 shows as "--" instead of a formatted date.
        if (value instanceof Date) value = formatStartTime((((Date) value).getTime()));

        final Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, modelRowIndex, columnIndex);
        final JLabel rendererComp = (JLabel) c;
        rendererComp.setFont(getFont(isVisible));

        // Restore-only mode is tested first, so while it is on, even a mergeable modifier's copy
        // cell is enabled when restore is allowed. Otherwise mergeable modifiers always get a
        // disabled copy cell.
        if (mtct == TableColumnType.COPY && onlyCopyInvisibleMods)
            rendererComp.setEnabled(modifiersTableModel.isRestoreAllowed(modelRowIndex));
        else if (mtct == TableColumnType.COPY && modifier instanceof MergeableModifier)
            rendererComp.setEnabled(false);
        else
            rendererComp.setEnabled(true);
        return rendererComp;
    }

    private String formatStartTime(long startTime) {
        if (startTime == DateUtils.YEAR1000 || startTime == DateUtils.YEAR1800 || startTime == DateUtils.YEAR3000)
            return "--";
        return formatTime(startTime);
    }

    private String formatTime(long time) {
        if (time == Long.MIN_VALUE || time == Long.MAX_VALUE)
            return "--";
        return dateFormat.format(time);
    }

    private String getToolTipText(int modelRowIndex) {
        final Modifier modifier = modifiersTableModel.getModifier(modelRowIndex);
        // Deleted takes precedence, so a deleted modifier with synch level 98 still gets the
        // deleted text.
        if (modifier.getDescriptor().isDeleted())
            return Messages.get("TablePanelToolTip.ModifierIsDeleted");
        else if (modifier.getDescriptor().getSynchLevel() == 98)
            return Messages.get("TablePanelToolTip.ModifierNotCommitted");
        else
            return Messages.get("TablePanelToolTip.ModifierIsCommitted");
    }

    private Font getFont(boolean isVisible) {
        if (isVisible) return defaultFont;
        else return strikeThroughFont;
    }

    /**
     * Checks run in a fixed order and the first match wins: column filter, hidden modifier,
     * missing segment node, incomplete initial synch, display period, then synch level and active
     * time.
     */
    private Color getBackgroundColor(final int columnIndex, final int modelRowIndex, final boolean isVisible) {
        if (modifiersTableRowFilter.columnHasFilter(columnIndex))
            return PredefinedColor.TIME_SERIES_FILTERED_BACKGROUND.getColor();

        if (!isVisible) return PredefinedColor.MODIFIER_LOCKED.getColor();

        if (modifiersNode == null) return PredefinedColor.TABLE_CELL_CHANGED_AND_COMMITTED.getColor();

        final Modifier modifier = modifiersTableModel.getModifier(modelRowIndex);

        if (!FewsInstance.getEnvironment().isInitialSynchCompleted())
            return PredefinedColor.MODIFIER_LOCKED.getColor();
        final Period modifiersDisplayPeriod = FewsInstance.getEnvironment().getSegmentSelection().getModifiersDisplayPeriod();
        // Example: with a display period of 10 to 20 and an enabled period of 25 to 30, the row is
        // locked because 20 < 25. An enabled period of 2 to 5 ends before the display period, and
        // it is locked only for a forecast workflow; otherwise it falls through to the status
        // colours.
        if (modifiersDisplayPeriod.getEndTime() < modifier.getEnabledPeriod().getStartTime()) {// modifier is after displayPeriod lock it
            return PredefinedColor.MODIFIER_LOCKED.getColor();
        } else if (modifiersDisplayPeriod.getStartTime() > modifier.getEnabledPeriod().getEndTime()
                && modifiersNode.getWorkflowDescriptor() != WorkflowDescriptor.NONE && modifiersNode.getWorkflowDescriptor().isForecast())//only lock for forecast workflows
        {// modifier is before displayPeriod lock it
            return PredefinedColor.MODIFIER_LOCKED.getColor();
        } else {
            // Synch level 98 is checked first and wins. Partly active then needs the valid time
            // before the system time and the modifier period ending after it.
            if (modifier.getDescriptor().getSynchLevel() == 98)
                return PredefinedColor.TABLE_CELL_CHANGED_AND_UNCOMMITTED.getColor();
            else if (modifier.getDescriptor().getValidTime() < timeZeroProvider.getSystemTime() && modifier.getModifierPeriod().getEndTime() > timeZeroProvider.getSystemTime())
                return PredefinedColor.MODIFIER_PARTLY_ACTIVE.getColor();
            else
                return PredefinedColor.TABLE_CELL_CHANGED_AND_COMMITTED.getColor();
        }
    }
}
