/*
 * Supplies a colour; NONE is the placeholder that reports isNone as true, returns a null colour
 * and prints as NONE.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.utils;

import java.awt.Color;

import nl.ixvodex.util.NotNone;

public interface ColorProvider extends NotNone {
	final ColorProvider NONE = new ColorProvider() {
		@Override
		public boolean isNone() {
			return true;
		}

		@Override
		public Color getColor() {
			return null;
		}

		@Override
		public String toString() {
			return "NONE";
		}
	};

	Color getColor();
}
