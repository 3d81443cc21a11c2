/*
 * Gives a modifier's short text summary for display.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier;

public interface SummaryModifier {
	String getSummary();
}
