// Stand-in for MyDoggy docking: how a tool window is shown.
package org.branofen.xing.mydoggy;

public enum ToolWindowType {
    DOCKED, SLIDING, FLOATING, FLOATING_LIVE, FLOATING_FREE, EXTERN
}
