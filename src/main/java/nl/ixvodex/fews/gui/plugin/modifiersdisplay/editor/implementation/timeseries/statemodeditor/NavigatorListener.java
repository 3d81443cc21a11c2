/*
 * Receives a 1-based page number each time navigation moves to another page.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.statemodeditor;

public interface NavigatorListener
{
    void step(int pageNumber);
}
