/*
 * Decides whether one cell value passes the viewer's filter.
 */
package nl.ixvodex.fews.gui.plugin.thresholdeventsviewer;

public interface Filter {

	boolean isVisible(Object value);
}
