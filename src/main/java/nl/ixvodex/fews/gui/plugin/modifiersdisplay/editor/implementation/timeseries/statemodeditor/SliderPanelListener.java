/*
 * Receives value changes from a panel under its key, and gives a colour for each key.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.statemodeditor;

import java.awt.Color;

public interface SliderPanelListener {
	/**
	 * Gets SliderPanel's float values through widening to double.
	 */
	void valueChanged(Object key, double value);
	void valueChanged(Object key, int value);
	Color getColor(Object key);
}
