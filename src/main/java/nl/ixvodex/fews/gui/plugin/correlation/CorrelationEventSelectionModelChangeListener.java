/*
 * Declares one no-argument callback for reporting a correlation event selection model change.
 */
package nl.ixvodex.fews.gui.plugin.correlation;

public interface CorrelationEventSelectionModelChangeListener {
	void correlationEventSelectionModelChanged();
}
