/*
 * Describes a table column by id, editability, value class, width and icon; clasz supplies the
 * typed array helpers the builder uses.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodevent;

import javax.swing.ImageIcon;

import nl.ixvodex.util.Clasz;

interface FloodPeriodEventTableColumn {
	
	Clasz<FloodPeriodEventTableColumn> clasz = Clasz.get(FloodPeriodEventTableColumn.class);
	
	int getIntId();
	boolean isEditable();
	Class getClazz();
	int getWidth();
	ImageIcon getIcon();
}
