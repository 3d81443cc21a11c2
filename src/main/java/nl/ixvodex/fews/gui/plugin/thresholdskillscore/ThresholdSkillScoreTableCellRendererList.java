/*
 * Renders every cell of the event list table with one shared JLabel. A selected cell gets a thin
 * blue outline, and Float, Date and other values are formatted as centred text. The tooltip for
 * every cell of a row comes from the ThresholdSkillScoreEvent behind that row.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

/**
 * ThresholdSkillScoreTableCellRenderer for rendering the event list table
 */
public class ThresholdSkillScoreTableCellRendererList implements TableCellRenderer
{
    /**
     * The same label is reused for every cell, so each call sets the border, text and tooltip
     * again; otherwise the previous cell's state would show.
     */
    private JLabel                        label           = new JLabel();
    private SimpleDateFormat              dateFormat;
    private NumberFormat                  numberFormat;

    private Border                        selectionBorder = new LineBorder( Color.blue,
                                                              1 );

    public ThresholdSkillScoreTableCellRendererList( SimpleDateFormat dateFormat, 
                                                     NumberFormat numberFormat )
    {
        label.setOpaque( true );
        label.setHorizontalAlignment( JLabel.CENTER );
        label.setBackground( Color.white );
        label.setBorder( BorderFactory.createEmptyBorder() );

        this.dateFormat = dateFormat;
        this.numberFormat = numberFormat;
    }

    public Component getTableCellRendererComponent( JTable table, Object value, 
                                                    boolean isSelected, boolean hasFocus,
                                                    int row, int column )
    {
        // On the unselected path, a null border replaces the empty border set in the constructor.
        if ( isSelected )
            label.setBorder( selectionBorder );
        else
            label.setBorder( null );
        // The cast requires the table's model to be a ThresholdSkillScoreListTableModel. The row
        // index from the table is passed to it unchanged.
        ThresholdSkillScoreListTableModel tabModel = ( ThresholdSkillScoreListTableModel ) table.getModel();
        ThresholdSkillScoreEvent tableRowData = ( ThresholdSkillScoreEvent ) tabModel.getObjectAtRow( row );
        
        if ( value != null )
        {
            if ( value instanceof Float )
            {
                float fltValue = ((Float) value).floatValue();
                // NaN shows as a blank cell rather than as the formatter's NaN symbol.
                if ( Float.isNaN( fltValue ) )
                    label.setText( "" );
                else
                {
                    int precision = 3;
                    
                    // Sets the caller's formatter to exactly three fraction digits, so 2.5f
                    // becomes 2.500 with the formatter's own decimal separator. The setting stays
                    // on that formatter after this call returns.
                    numberFormat.setMinimumFractionDigits( precision );
                    numberFormat.setMaximumFractionDigits( precision );
                    
                    label.setText( numberFormat.format( fltValue ) );
                }
            }
            else
                // if object is a Date, print the date
                if ( value instanceof Date )
                {
                    label.setText( dateFormat.format( value ) );
                }
                else
                {
                    label.setText( String.valueOf( value ) );
                }
        }
        else
            label.setText( "" );

        // The tooltip is set on every path, including a null value.
        label.setToolTipText( tableRowData.getToolTipText() );
        return label;
    }
    
}
