// Stand-in for MyDoggy docking.
package org.branofen.xing.mydoggy.event;

import java.util.EventObject;

import org.branofen.xing.mydoggy.ToolWindow;
import org.branofen.xing.mydoggy.ToolWindowManager;

public class ToolWindowManagerEvent extends EventObject {
    public enum ActionId {
        TOOL_REGISTERED, TOOL_UNREGISTERED
    }

    private final ActionId actionId;
    private final ToolWindow toolWindow;

    public ToolWindowManagerEvent(ToolWindowManager source, ActionId actionId, ToolWindow toolWindow) {
        super(source);
        this.actionId = actionId;
        this.toolWindow = toolWindow;
    }

    public ToolWindowManager getToolWindowManager() {
        return (ToolWindowManager) getSource();
    }

    public ActionId getId() {
        return actionId;
    }

    public ToolWindow getToolWindow() {
        return toolWindow;
    }
}
