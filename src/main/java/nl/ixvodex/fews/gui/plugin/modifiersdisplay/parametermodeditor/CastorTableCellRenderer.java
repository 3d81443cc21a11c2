package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * A renderer to show the castor table
 *
 */
public class CastorTableCellRenderer extends DefaultTableCellRenderer{
	
	
	/**
	 * Renderers are reused across cells, so null must still set an empty text, or the previous
	 * cell's text stays visible.
	 */
	protected void setValue(Object unmashalledobj){
		setText(unmashalledobj == null ? "" : unmashalledobj.getClass().getSimpleName());
	}
}
