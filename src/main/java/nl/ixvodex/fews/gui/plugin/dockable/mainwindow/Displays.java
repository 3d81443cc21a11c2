package nl.ixvodex.fews.gui.plugin.dockable.mainwindow;

import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Dock container for display components, each added with a DockLocation, an id, a title and an
 * icon.
 */
public interface Displays {

    /**
     * Add new display to the dock with the specified dock location and  specified displayId
     * @param displayComponent display component
     * @param displayDockLocation dock location
     */
    void add(Component displayComponent, DockLocation displayDockLocation, String docId, String title, Icon icon);

    void remove(Component displayComponent);

    void attachComponent(Component component);

    Component getDisplay(String displayId);

    /**
     * Returns list of components that matches the title
     *
     * @param title title of the components to be returned
     * @return list of components, empty list if component of given title is not found
     */
    List<Component> getDisplaysByTitle(String title);

    /**
     * Matches titles the same way as getDisplaysByTitle, which returns an empty list rather than
     * null when nothing matches.
     */
    boolean containsTitle(String title);

    /**
     * List form of getDisplaysForDockLocation, which returns an empty array when the location
     * holds no components.
     */
    List<Component> getDisplays(DockLocation dockLocation);

    void showComponent(Component component);

    void hideComponent(Component component);

    /**
     * Sets whether the user may close the given component.
     */
    void setCloseable(Component component, boolean isCloseable);

    void addDisplaysChangeListener(DisplaysChangeListener displaysChangeListener);

    void removeDisplaysChangeListener(DisplaysChangeListener displaysChangeListener);

    DisplaysChangeListener[] getDisplaysChangeListeners();

    void addDisplaySelectionListener(DisplaySelectionListener displaySelectionListener);

    void removeDisplaySelectionListener(DisplaySelectionListener displaySelectionListener);

    DisplaySelectionListener[] getDisplaySelectionListeners();

    /**
     * Releases the container; listeners added above are held by it until removed.
     */
    void dispose();

    String getTitle(Component theDisplay);

    /**
     * Returns array of components in the specified <code>dockLocation</code> if any; otherwise empty array
     * is returned. List of location is defined by <code>DockLocation</code> class that contains a set of
     * constants for all possible dock locations.
     */
    Component[] getDisplaysForDockLocation(DockLocation dockLocation);

    JPanel   getWindowManager();

    void addPanelToDashboard(Component panel);

    void setToolBars(JComponent toolBar);

    void setIcon(Component component, Icon icon);

}
