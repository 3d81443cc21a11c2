// Stand-in for MyDoggy docking: the bar along one border that holds the docked tool windows.
package org.branofen.xing.mydoggy;

public interface ToolWindowBar {
    ToolWindowAnchor getAnchor();

    ToolWindow[] getToolWindows();
}
