// Stand-in for MyDoggy docking: registers tool windows around a central content area.
package org.branofen.xing.mydoggy;

import java.awt.Component;

import javax.swing.Icon;

public interface ToolWindowManager {
    ToolWindow registerToolWindow(String id, String title, Icon icon, Component component, ToolWindowAnchor anchor);

    void unregisterToolWindow(String id);

    void unregisterAllToolWindow();

    /** By id, or by the component the tool window shows. */
    ToolWindow getToolWindow(Object key);

    ToolWindow[] getToolWindows();

    ToolWindow[] getToolsByAnchor(ToolWindowAnchor anchor);

    /** A tool window, a tool window tab or a content, by id. */
    Dockable getDockable(Object id);

    ToolWindowBar getToolWindowBar(ToolWindowAnchor anchor);

    ContentManager getContentManager();

    ToolWindowManagerDescriptor getToolWindowManagerDescriptor();

    PersistenceDelegate getPersistenceDelegate();

    void addToolWindowManagerListener(ToolWindowManagerListener listener);

    void removeToolWindowManagerListener(ToolWindowManagerListener listener);
}
