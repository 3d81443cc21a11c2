// Stand-in for MyDoggy docking: a tab of a tool window.
package org.branofen.xing.mydoggy.plaf;

import org.branofen.xing.mydoggy.Dockable;
import org.branofen.xing.mydoggy.ToolWindow;
import org.branofen.xing.mydoggy.ToolWindowTab;

public class MyDoggyToolWindowTab extends MyDoggyDockable implements ToolWindowTab {
    private final MyDoggyToolWindow owner;
    private final Dockable dockableDelegator;
    private boolean closeable = true;

    public MyDoggyToolWindowTab(MyDoggyToolWindow owner, Dockable dockableDelegator) {
        super(dockableDelegator == null ? owner.getId() : dockableDelegator.getId(),
                dockableDelegator == null ? owner.getTitle() : dockableDelegator.getTitle(),
                dockableDelegator == null ? owner.getIcon() : dockableDelegator.getIcon(),
                dockableDelegator == null ? owner.getComponent() : dockableDelegator.getComponent());
        this.owner = owner;
        this.dockableDelegator = dockableDelegator;
    }

    public ToolWindow getOwner() {
        return owner;
    }

    public Dockable getDockableDelegator() {
        return dockableDelegator;
    }

    public boolean isCloseable() {
        return closeable;
    }

    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) owner.tabSelected(this);
    }
}
