/*
 * A mutable holder pairing a StateSelection with a flag telling whether a warm-state search period
 * was chosen. The flag starts false whatever selection is passed in and changes only through its
 * setter. Neither the constructor nor the setter checks the selection for null.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import nl.ixvodex.fews.system.data.runs.StateSelection;

public class StateSelectionProperties {
    private StateSelection stateSelection;
    private boolean warmStateSearchPeriodSelected;

    public StateSelectionProperties(StateSelection stateSelection) {
        this.stateSelection = stateSelection;
        this.warmStateSearchPeriodSelected = false;
    }

    public StateSelection getStateSelection() {
        return stateSelection;
    }

    public void setStateSelection(StateSelection stateSelection) {
        this.stateSelection = stateSelection;
    }

    public boolean isWarmStateSearchPeriodSelected() {
        return warmStateSearchPeriodSelected;
    }

    public void setWarmStateSearchPeriodSelected(boolean warmStateSearchPeriodSelected) {
        this.warmStateSearchPeriodSelected = warmStateSearchPeriodSelected;
    }
}
