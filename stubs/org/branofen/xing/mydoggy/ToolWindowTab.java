// Stand-in for MyDoggy docking: one tab of a tool window, optionally showing another dockable.
package org.branofen.xing.mydoggy;

public interface ToolWindowTab extends Dockable {
    ToolWindow getOwner();

    /** The dockable shown by this tab, null for the tool window's own tab. */
    Dockable getDockableDelegator();

    void setTitle(String title);

    boolean isCloseable();

    void setCloseable(boolean closeable);
}
