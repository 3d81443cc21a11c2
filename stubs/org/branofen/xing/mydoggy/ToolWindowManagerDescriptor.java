// Stand-in for MyDoggy docking: global settings of a tool window manager.
package org.branofen.xing.mydoggy;

public interface ToolWindowManagerDescriptor {
    boolean isNumberingEnabled();

    void setNumberingEnabled(boolean numberingEnabled);
}
