package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.highlowsurgeselection;

import java.awt.Color;

import javax.swing.border.LineBorder;

/**
 * Border of a value cell of the surge tables while it is edited.
 */
public class TableValueCellBorder extends LineBorder {

	public TableValueCellBorder(final Color color) {
		super(color);
	}
}
