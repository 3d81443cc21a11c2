/*
 * Receives the state selection to use, through a single setter.
 */
package nl.ixvodex.fews.system.data.runs;

public interface StateSelectionConsumer {
    void setStateSelection(StateSelection stateSelection);
}
