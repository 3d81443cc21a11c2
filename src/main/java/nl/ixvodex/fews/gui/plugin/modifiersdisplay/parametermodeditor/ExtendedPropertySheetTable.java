package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

import com.l2fprod.common.propertysheet.PropertySheetTable;

/**
 * The property sheet table of the parameter properties panel.
 */
public class ExtendedPropertySheetTable extends PropertySheetTable {
}
