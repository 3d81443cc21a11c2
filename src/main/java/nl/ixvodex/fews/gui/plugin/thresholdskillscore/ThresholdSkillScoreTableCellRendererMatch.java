/*
 * Renders a cell of the match table, colouring it by what the row's ThresholdPair holds and
 * formatting the cell value as text. The superclass renderer runs first. This method then sets the
 * background, text and tooltip on itself and returns itself as the component. Four colours from
 * the constructor mark matching pairs, a missing forecast, a missing observation, and a missing
 * observation whose forecast T0 is out of criteria.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * CellRenderer class used in ThresholdSkillScoreMatchTable
 */
public class ThresholdSkillScoreTableCellRendererMatch extends BorderCellRenderer
{
    private SimpleDateFormat              dateFormat;
    /**
     * This is the caller's formatter; each non-NaN Float cell sets it to three fraction digits
     * before formatting.
     */
    private NumberFormat                  numberFormat;

    private Color                         colorMatching;
    private Color                         colorMissingObserved;
    private Color                         colorMissingForecast;
    private Color                         colorNoFalseAlarm;


    public ThresholdSkillScoreTableCellRendererMatch( SimpleDateFormat dateFormat, 
                                                      NumberFormat numberFormat,
                                                      Color colorMatching,
                                                      Color colorMissingObserved,
                                                      Color colorMissingForecast,
                                                      Color colorNoFalseAlarm)
    {
        setHorizontalAlignment( JLabel.CENTER );
        
        this.dateFormat = dateFormat;
        this.numberFormat = numberFormat;
        this.colorMatching = colorMatching;
        this.colorMissingObserved = colorMissingObserved;
        this.colorMissingForecast = colorMissingForecast;
        this.colorNoFalseAlarm = colorNoFalseAlarm;
    }

    public Component getTableCellRendererComponent( JTable table, Object value, 
                                                    boolean isSelected, boolean hasFocus,
                                                    int row, int column )
    {
        // The colour, text and tooltip below are set after this call, so on each call they replace
        // whatever the superclass set for those properties.
        super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
        
        // The cast requires a ThresholdSkillScoreMatchTableModel. The row index from the table is
        // passed to getTableRowData unchanged.
        ThresholdSkillScoreMatchTableModel tabModel = ( ThresholdSkillScoreMatchTableModel ) table.getModel();
        ThresholdPair tableRowData = tabModel.getTableRowData( row );

        // set background color
        if ( tableRowData.getForecast()==null )
            // missing forecast
            setBackground( colorMissingForecast );
        else
            if ( tableRowData.getObserved()==null )
                // missing observed
                // unless out of criteria
                if ( tableRowData.isForecastT0OutOfCriteria() )
                {
                    setBackground( colorNoFalseAlarm );                    
                }
                else
                {
                    setBackground( colorMissingObserved );
                }
            else
                // if exist, criteria met
                setBackground( colorMatching );
                
        if ( value != null )
        {
            if ( value instanceof Float )
            {
                float fltValue = ((Float) value).floatValue();
                // NaN gives an empty cell; any other Float is shown with three fraction digits,
                // for example 2.5f as 2.500.
                if ( Float.isNaN( fltValue ) )
                    setText( "" );
                else
                {
                    int precision = 3;
                    
                    numberFormat.setMinimumFractionDigits( precision );
                    numberFormat.setMaximumFractionDigits( precision );
                    
                    setText( numberFormat.format( fltValue ) );
                }
            }
            else
                // if object is Long, print the period
                if ( value instanceof Long )
                {
                    // print as hh:mm
                    long lngValue = ((Long) value).longValue();
                    // Long values are treated as periods and passed to
                    // ThresholdSkillScoreUtil.relativeTimeToHHMMString. They are tested before
                    // Date and the generic fallback.
                    setText( ThresholdSkillScoreUtil.relativeTimeToHHMMString(lngValue));
                }
                else
                // if object is a Date, print the date
                if ( value instanceof Date )
                {
                    setText( dateFormat.format( value ) );
                }
                else
                {
                    setText( String.valueOf( value ) );
                }
        }
        else
            setText( "---" );

        // The tooltip comes from the row's pair, so it is the same for every cell in the row.
        setToolTipText( tableRowData.getToolTipText() );

        return this;
    }
    
}
