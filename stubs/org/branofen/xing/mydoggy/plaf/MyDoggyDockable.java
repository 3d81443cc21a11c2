// Stand-in for MyDoggy docking: shared state and property events of tool windows, tabs and contents.
package org.branofen.xing.mydoggy.plaf;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Icon;

import org.branofen.xing.mydoggy.Dockable;

public abstract class MyDoggyDockable implements Dockable {
    protected final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final String id;
    private String title;
    private Icon icon;
    private final Component component;
    private boolean maximized;
    private boolean minimized;
    private boolean detached;
    private boolean selected;
    private boolean flashing;

    protected MyDoggyDockable(String id, String title, Icon icon, Component component) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.component = component;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        String old = this.title;
        this.title = title;
        changeSupport.firePropertyChange("title", old, title);
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        Icon old = this.icon;
        this.icon = icon;
        changeSupport.firePropertyChange("icon", old, icon);
    }

    public Component getComponent() {
        return component;
    }

    public boolean isMaximized() {
        return maximized;
    }

    public void setMaximized(boolean maximized) {
        boolean old = this.maximized;
        this.maximized = maximized;
        changeSupport.firePropertyChange("maximized", old, maximized);
    }

    public boolean isMinimized() {
        return minimized;
    }

    public void setMinimized(boolean minimized) {
        boolean old = this.minimized;
        this.minimized = minimized;
        changeSupport.firePropertyChange("minimized", old, minimized);
    }

    public boolean isDetached() {
        return detached;
    }

    public void setDetached(boolean detached) {
        boolean old = this.detached;
        this.detached = detached;
        changeSupport.firePropertyChange("detached", old, detached);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        boolean old = this.selected;
        this.selected = selected;
        changeSupport.firePropertyChange("selected", old, selected);
    }

    public boolean isFlashing() {
        return flashing;
    }

    public void setFlashing(boolean flashing) {
        boolean old = this.flashing;
        this.flashing = flashing;
        changeSupport.firePropertyChange("flashing", old, flashing);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public String toString() {
        return getClass().getSimpleName() + '[' + id + ']';
    }
}
