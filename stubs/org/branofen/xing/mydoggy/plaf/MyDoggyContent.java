// Stand-in for MyDoggy docking: a content of the central area, with its presentation flags.
package org.branofen.xing.mydoggy.plaf;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.Icon;

import org.branofen.xing.mydoggy.Content;
import org.branofen.xing.mydoggy.ContentUI;

public class MyDoggyContent extends MyDoggyDockable implements Content, ContentUI {
    private final MyDoggyContentManager contentManager;
    private boolean enabled = true;
    private boolean closeable = true;
    private boolean minimizable = true;
    private boolean detachable = true;
    private boolean addToTaskBarWhenDetached;
    private Rectangle detachedBounds;

    public MyDoggyContent(MyDoggyContentManager contentManager, String id, String title, Icon icon, Component component) {
        super(id, title, icon, component);
        this.contentManager = contentManager;
    }

    public void setIcon(javax.swing.Icon icon) {
        super.setIcon(icon);
        contentManager.contentChanged(this);
    }

    public ContentUI getContentUI() {
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        boolean old = this.enabled;
        this.enabled = enabled;
        changeSupport.firePropertyChange("enabled", old, enabled);
        contentManager.contentChanged(this);
    }

    public void setSelected(boolean selected) {
        if (selected == isSelected()) return;
        super.setSelected(selected);
        if (selected) contentManager.contentSelected(this);
    }

    public void setMinimized(boolean minimized) {
        super.setMinimized(minimized);
        contentManager.contentChanged(this);
    }

    public boolean isCloseable() {
        return closeable;
    }

    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    public boolean isMinimizable() {
        return minimizable;
    }

    public void setMinimizable(boolean minimizable) {
        this.minimizable = minimizable;
    }

    public boolean isDetachable() {
        return detachable;
    }

    public void setDetachable(boolean detachable) {
        this.detachable = detachable;
    }

    public boolean isAddToTaskBarWhenDetached() {
        return addToTaskBarWhenDetached;
    }

    public void setAddToTaskBarWhenDetached(boolean addToTaskBarWhenDetached) {
        this.addToTaskBarWhenDetached = addToTaskBarWhenDetached;
    }

    public Rectangle getDetachedBounds() {
        return detachedBounds == null ? null : new Rectangle(detachedBounds);
    }

    public void setDetachedBounds(Rectangle bounds) {
        this.detachedBounds = bounds == null ? null : new Rectangle(bounds);
    }
}
