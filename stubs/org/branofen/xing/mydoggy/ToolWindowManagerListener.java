// Stand-in for MyDoggy docking.
package org.branofen.xing.mydoggy;

import java.util.EventListener;

import org.branofen.xing.mydoggy.event.ToolWindowManagerEvent;

public interface ToolWindowManagerListener extends EventListener {
    void toolWindowRegistered(ToolWindowManagerEvent event);

    void toolWindowUnregistered(ToolWindowManagerEvent event);

    void toolWindowGroupAdded(ToolWindowManagerEvent event);

    void toolWindowGroupRemoved(ToolWindowManagerEvent event);
}
