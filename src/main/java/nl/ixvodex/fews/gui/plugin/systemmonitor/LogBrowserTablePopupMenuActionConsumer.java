/*
 * Callbacks for the log table popup menu; showLogFile does nothing unless an implementer overrides
 * it.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

public interface LogBrowserTablePopupMenuActionConsumer {
    void showMessageDetails();
    
    void acknowledgeMessages();

    void saveMessages();
    
    default void showLogFile() {}
    
    void setHaltRefreshing(boolean isHaltRefreshing);

    void setFilterChanged();
}
