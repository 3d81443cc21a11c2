// Stand-in for MyDoggy docking: the border a tool window is docked on.
package org.branofen.xing.mydoggy;

public enum ToolWindowAnchor {
    LEFT, RIGHT, TOP, BOTTOM
}
