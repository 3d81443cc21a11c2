/*
 * Implemented by editors whose editable flag is set from outside.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

interface Editable {
	void setEditable(boolean editable);
}
