package nl.ixvodex.fews.gui.plugin.modifiersdisplay.statemodeditor;

/**
 * Receives the page numbers fired by NavigatorToolBar through NavigatorListeners.
 */
public interface NavigatorListener {

    /** Move to the specified page,
     * @param page page number in range 1..N (inclusive)
     */
    void step(int page);
}
