// Stand-in for MyDoggy docking: a window docked on one border of the tool window manager.
package org.branofen.xing.mydoggy;

public interface ToolWindow extends Dockable {
    boolean isAvailable();

    void setAvailable(boolean available);

    boolean isVisible();

    void setVisible(boolean visible);

    boolean isActive();

    void setActive(boolean active);

    ToolWindowAnchor getAnchor();

    void setAnchor(ToolWindowAnchor anchor);

    void setAnchor(ToolWindowAnchor anchor, int index);

    int getIndex();

    void setIndex(int index);

    ToolWindowType getType();

    void setType(ToolWindowType type);

    ToolWindowTypeDescriptor getTypeDescriptor(ToolWindowType type);

    boolean isAutoHide();

    void setAutoHide(boolean autoHide);

    boolean isAggregateMode();

    void setAggregateMode(boolean aggregateMode);

    boolean isRepresentativeAnchorButtonVisible();

    void setRepresentativeAnchorButtonVisible(boolean visible);

    ToolWindowTab[] getToolWindowTabs();

    ToolWindowTab addToolWindowTab(Dockable dockable);

    boolean removeToolWindowTab(ToolWindowTab tab);
}
