package nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties;

/**
 * Listener for changes of the state selection period. Used by: WarmStateSelectionPanel, WarmStatePanel.
 */

public interface StateSelectionListener
{
    /**
     * Implementations receive the new start of the state search period as a long.
     */
    public void setStartTime(long time);
}
