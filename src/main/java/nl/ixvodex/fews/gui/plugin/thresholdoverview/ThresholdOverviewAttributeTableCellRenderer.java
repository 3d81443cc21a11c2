/*
 * Renders threshold overview table cells with one shared, opaque, centred label: numeric cell
 * values are looked up in the given ValueAttributeMap and shown as the configured description when
 * one exists. Other values are shown as their string form, and null shows as an empty cell.
 * Selection is shown only by a blue border, since the background is always white.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;

/**
 * A <code>TableCellRenderer</code> that shows the description that corresponds
 * with the cell value as configured in a ValueAttributeMap.
 *
 */
public class ThresholdOverviewAttributeTableCellRenderer implements TableCellRenderer {

    private JLabel label;
    private Border selectionBorder;

    /**
     * The {@link nl.ixvodex.fews.system.data.config.region.ValueAttributeMap} that is used to look up the description of a cell value
     */
    ValueAttributeMap valueAttributeMap = null;

    private HashMap crossings = null;
    
    /**
     * A null map is rejected, because every numeric cell is looked up in it.
     */
    public ThresholdOverviewAttributeTableCellRenderer( ValueAttributeMap valueAttributeMap ) {
        this.label = new JLabel();
        this.selectionBorder = new LineBorder( Color.blue, 1 );
        if( valueAttributeMap == null ) {
            throw new IllegalArgumentException( "Argument 'valueAttributeMap' is null." );
        }
        this.label.setOpaque(true);
        this.label.setHorizontalAlignment(SwingConstants.CENTER);
        this.valueAttributeMap = valueAttributeMap;
    }

    /**
     * The same label instance is reconfigured and returned for every cell, so each setting that
     * can vary is reset on every call.
     */
    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
                                                    boolean hasFocus, int row, int column ) 
    {
        if( isSelected ) {
            label.setBorder( selectionBorder );                                   
        } else {
            label.setBorder(null);
        }

        Color color = Color.white;
        String text = "";
        if( value != null ) {
            text = String.valueOf( value );
            // Only Integer and Float values can be looked up; any other type yields NaN and keeps
            // its string form.
            float floatValue = getFloatRepresentation(value);
            if( !Float.isNaN(floatValue) ) {
                ValueAttributeMap.Attributes attributes = null;
                attributes = this.valueAttributeMap.getAttributes( floatValue );
                if( attributes != null && attributes.getDescription() != null ) {
                    text = attributes.getDescription();
                }                
            }                               
        }
        label.setBackground(color);
        label.setText( text );
        return label;
    }  
    
    /**
     * Returns NaN as the marker for values that are not Integer or Float.
     */
    private float getFloatRepresentation( Object object ) {
        float value;    
        if( object instanceof Integer ) {
            value = ( (Integer)object ).floatValue();
        } else if( object instanceof Float ) {
            value = ( (Float)object ).floatValue();
        } else { 
            value = Float.NaN;
        }       
        return value;
    }    

}
