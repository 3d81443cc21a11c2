/*
 * Renders a table cell through one shared opaque label whose text is the cell value formatted with
 * the date format given at construction. Selected cells get a one-pixel line border; a null value
 * is shown as the text "null".
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.Component;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;

/** 
 * Renders a date value with the given date format
 */
public class ThresholdOverviewDateTableCellRenderer implements TableCellRenderer
{
    /**
     * The same label is returned for every cell, so each call must reset its border and text or
     * values from the previous cell would carry over.
     */
    private JLabel label = new JLabel();
    private SimpleDateFormat dateFormat = null;
    private Border selectionBorder = new LineBorder( PredefinedColor.TABLE_CELL_SELECTION_BORDER.getColor(), 1 );

    public ThresholdOverviewDateTableCellRenderer( SimpleDateFormat dateFormat ) throws IllegalArgumentException 
    {
        if( dateFormat == null )
        {
            throw new IllegalArgumentException( "Argument 'dateFormat' is null." ); 
        } 

        this.dateFormat = dateFormat;
        label.setOpaque( true );
        label.setBackground( PredefinedColor.LABEL_BACKGROUND.getColor() );
    }

    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
    {
        if( isSelected )
        {
            label.setBorder( selectionBorder );
        }
        else
        {
            label.setBorder( null );
        }

        if( value != null )
        {
            // DateFormat.format accepts a Date or a Number of milliseconds; any other value type
            // throws an IllegalArgumentException.
            label.setText( this.dateFormat.format(value) );
        }
        else
        {
            label.setText( "null" );
        }

        return label;
    } 
}
