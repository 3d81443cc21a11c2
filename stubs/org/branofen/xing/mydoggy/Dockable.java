// Stand-in for MyDoggy docking (org.branofen.xing.mydoggy): something that can be docked, a tool window, tab or content.
package org.branofen.xing.mydoggy;

import java.awt.Component;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;

public interface Dockable {
    String getId();

    String getTitle();

    Icon getIcon();

    Component getComponent();

    boolean isMaximized();

    void setMaximized(boolean maximized);

    boolean isMinimized();

    void setMinimized(boolean minimized);

    boolean isDetached();

    void setDetached(boolean detached);

    boolean isSelected();

    void setSelected(boolean selected);

    void setFlashing(boolean flashing);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
