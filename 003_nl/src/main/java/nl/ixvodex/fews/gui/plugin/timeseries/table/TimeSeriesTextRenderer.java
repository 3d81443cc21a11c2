/*
 * Renders a plain text cell of the time series table. It looks up the cell's series and time index
 * through the model, then chooses foreground, background and border from the value source, the
 * flag and whether the cell is editable. Selected cells without focus get inverted colours.
 * getBackgroundColor is protected, so subclasses can change only the background choice.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.swing.CompoundBorder;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class TimeSeriesTextRenderer extends DefaultTableCellRenderer
{
    /**
     * Built once in the constructor and reused for every focused cell.
     */
    private Border focusCellHighlightBorder = null;
    protected TimeSeriesTableModel model = null;

    public TimeSeriesTextRenderer(TimeSeriesTableModel model)
    {
        super();
        LineBorder internalBorder = new LineBorder(PredefinedColor.TABLE_CELL_LINE_BORDER.getColor(), 1);
        Border externalBorder = BorderFactory.createDashedBorder(PredefinedColor.TABLE_CELL_DASHED_BORDER.getColor());
        focusCellHighlightBorder = new CompoundBorder(new Border[]{internalBorder, externalBorder});

        setHorizontalAlignment(SwingConstants.LEFT);
        this.model = model;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int viewRow, int viewColumn)
    {
        // View indices are converted to model indices before querying the model, so sorted rows or
        // moved columns still address the right series and time.
        int col = table.convertColumnIndexToModel(viewColumn);
        TimeSeriesArray timeSeriesArray = model.getTimeSeriesArray(col);
        int row = table.convertRowIndexToModel(viewRow);
        int index = model.getTimeIndex(row, col);

        if(hasFocus) setBorder(focusCellHighlightBorder);
        else setBorder(noFocusBorder);

        byte valueFlag = index == -1 ? (byte) 0 : timeSeriesArray.getValueSource(index);
        byte displayFlag = index == -1 ? (byte) 8 : timeSeriesArray.getFlag(index);
        // Editability is asked of the table with view indices, while the model lookups above use
        // model indices.
        boolean editableCell = table.isCellEditable(viewRow, viewColumn);

        if(displayFlag == 10) value = ""; //show nothing if flag is missing

        Color foregroundColor;
        // The cyclic colour applies only to editable cells; any other cell with value source 3
        // gets the normal foreground.
        if(editableCell && valueFlag == 3)
            foregroundColor = PredefinedColor.VALUE_SOURCE_CYCLIC_FOREGROUND.getColor();
        else foregroundColor = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
        Color backgroundColor = getBackgroundColor(timeSeriesArray, index, displayFlag, editableCell, col);

        // A focused cell keeps its normal colours and shows the dashed border instead of being
        // inverted.
        if(!hasFocus && isSelected)
        {
            foregroundColor = ColorUtils.invertColor(foregroundColor);
            backgroundColor = ColorUtils.invertColor(backgroundColor);
        }

        setValue(value);
        setForeground(foregroundColor);
        setBackground(backgroundColor);

        // The same component is returned for every cell, so border, value and colours must be set
        // on each call to avoid carrying over from the previous cell.
        return this;
    }

    /**
     * Editable cells without a time, or with flag 10, get the missing background. Other editable
     * cells get the editable background. Non-editable cells with a time get the not-editable
     * background, and the rest get the disabled background.
     */
    protected Color getBackgroundColor(TimeSeriesArray timeSeriesArray, int index, byte flag, boolean editableCell, int col)
    {
        Color backgroundColor;
        if(editableCell)
        {
            if(index < 0 || flag == 10)
                backgroundColor = PredefinedColor.TABLE_CELL_EDITABLE_MISSING_BACKGROUND.getColor();
            else backgroundColor = PredefinedColor.TABLE_CELL_EDITABLE_BACKGROUND.getColor();
        }
        else if (index >= 0)
        {
            backgroundColor = PredefinedColor.TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor();
        }
        else
        {
            backgroundColor = PredefinedColor.TABLE_CELL_DISABLED_BACKGROUND.getColor();
        }
        return backgroundColor;
    }
}
