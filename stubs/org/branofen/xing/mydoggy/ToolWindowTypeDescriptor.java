// Stand-in for MyDoggy docking: settings of a tool window for one ToolWindowType.
package org.branofen.xing.mydoggy;

public interface ToolWindowTypeDescriptor {
    ToolWindowType getType();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean isAutoHide();

    void setAutoHide(boolean autoHide);

    boolean isAnimating();

    void setAnimating(boolean animating);
}
