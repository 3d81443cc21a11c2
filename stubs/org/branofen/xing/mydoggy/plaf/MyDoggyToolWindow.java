// Stand-in for MyDoggy docking: a registered tool window; its tabs are shown in a JTabbedPane when there are several.
package org.branofen.xing.mydoggy.plaf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.branofen.xing.mydoggy.Dockable;
import org.branofen.xing.mydoggy.ToolWindow;
import org.branofen.xing.mydoggy.ToolWindowAnchor;
import org.branofen.xing.mydoggy.ToolWindowTab;
import org.branofen.xing.mydoggy.ToolWindowType;
import org.branofen.xing.mydoggy.ToolWindowTypeDescriptor;
import org.branofen.xing.mydoggy.plaf.ui.DockableDescriptor;

public class MyDoggyToolWindow extends MyDoggyDockable implements ToolWindow, DockableDescriptor {
    private final MyDoggyToolWindowManager manager;
    private final Map<ToolWindowType, MyDoggyTypeDescriptor> descriptors = new EnumMap<ToolWindowType, MyDoggyTypeDescriptor>(ToolWindowType.class);
    private final List<MyDoggyToolWindowTab> tabs = new ArrayList<MyDoggyToolWindowTab>();
    private final JPanel displayPanel = new JPanel(new BorderLayout());
    private ToolWindowAnchor anchor;
    private int index = -1;
    private ToolWindowType type = ToolWindowType.DOCKED;
    /**
     * Windows start available and visible in this stub, so a registered window shows in its border
     * bar at once; in MyDoggy a newly registered tool window stays unavailable until
     * setAvailable(true) is called.
     */
    private boolean available = true;
    private boolean visible = true;
    private boolean active;
    private boolean autoHide;
    private boolean aggregateMode;
    private boolean representativeAnchorButtonVisible = true;

    public MyDoggyToolWindow(MyDoggyToolWindowManager manager, String id, String title, Icon icon, Component component, ToolWindowAnchor anchor) {
        super(id, title, icon, component);
        this.manager = manager;
        this.anchor = anchor == null ? ToolWindowAnchor.LEFT : anchor;
        for (ToolWindowType t : ToolWindowType.values()) descriptors.put(t, new MyDoggyTypeDescriptor(this, t));
        tabs.add(new MyDoggyToolWindowTab(this, null));
        updateDisplayPanel();
    }

    public Dockable getDockable() {
        return this;
    }

    /** The panel shown in the anchor bar: the component, or a tabbed pane when the window has tabs. */
    public Component getDisplayComponent() {
        return displayPanel;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        boolean old = this.available;
        this.available = available;
        changeSupport.firePropertyChange("available", old, available);
        layoutChanged();
    }

    public boolean isVisible() {
        return visible && available;
    }

    public void setVisible(boolean visible) {
        boolean old = this.visible;
        this.visible = visible;
        if (visible) available = true;
        changeSupport.firePropertyChange("visible", old, visible);
        if (old != visible) manager.fireInternalPropertyChange("visible", this, old, visible);
        layoutChanged();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        boolean old = this.active;
        this.active = active;
        if (active && !visible) setVisible(true);
        changeSupport.firePropertyChange("active", old, active);
    }

    public ToolWindowAnchor getAnchor() {
        return anchor;
    }

    public void setAnchor(ToolWindowAnchor anchor) {
        setAnchor(anchor, index);
    }

    public void setAnchor(ToolWindowAnchor anchor, int index) {
        if (anchor == null) return;
        ToolWindowAnchor old = this.anchor;
        this.anchor = anchor;
        this.index = index;
        changeSupport.firePropertyChange("anchor", old, anchor);
        layoutChanged();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
        layoutChanged();
    }

    public ToolWindowType getType() {
        return type;
    }

    public void setType(ToolWindowType type) {
        if (type == null) return;
        ToolWindowType old = this.type;
        this.type = type;
        changeSupport.firePropertyChange("type", old, type);
        layoutChanged();
    }

    public ToolWindowTypeDescriptor getTypeDescriptor(ToolWindowType type) {
        return descriptors.get(type);
    }

    public boolean isAutoHide() {
        return autoHide;
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    public boolean isAggregateMode() {
        return aggregateMode;
    }

    public void setAggregateMode(boolean aggregateMode) {
        this.aggregateMode = aggregateMode;
    }

    public boolean isRepresentativeAnchorButtonVisible() {
        return representativeAnchorButtonVisible;
    }

    /**
     * This stub only stores the flag and draws no button to hide. MyDoggy uses it to show or hide
     * the window's representative button on its anchor bar.
     */
    public void setRepresentativeAnchorButtonVisible(boolean visible) {
        this.representativeAnchorButtonVisible = visible;
    }

    public void setDetached(boolean detached) {
        super.setDetached(detached);
        setType(detached ? ToolWindowType.FLOATING : ToolWindowType.DOCKED);
    }

    public ToolWindowTab[] getToolWindowTabs() {
        return tabs.toArray(new ToolWindowTab[tabs.size()]);
    }

    public ToolWindowTab addToolWindowTab(Dockable dockable) {
        MyDoggyToolWindowTab tab = new MyDoggyToolWindowTab(this, dockable);
        tabs.add(tab);
        updateDisplayPanel();
        return tab;
    }

    public boolean removeToolWindowTab(ToolWindowTab tab) {
        if (tab.getDockableDelegator() == null || !tabs.remove(tab)) return false;
        updateDisplayPanel();
        return true;
    }

    void tabSelected(MyDoggyToolWindowTab selected) {
        for (MyDoggyToolWindowTab tab : tabs) {
            if (tab != selected && tab.isSelected()) tab.setSelected(false);
        }
        Component c = displayPanel.getComponentCount() > 0 ? displayPanel.getComponent(0) : null;
        if (c instanceof JTabbedPane && selected.getComponent() != null && ((JTabbedPane) c).indexOfComponent(selected.getComponent()) >= 0)
            ((JTabbedPane) c).setSelectedComponent(selected.getComponent());
    }

    void layoutChanged() {
        manager.toolWindowLayoutChanged(this);
    }

    private void updateDisplayPanel() {
        displayPanel.removeAll();
        if (tabs.size() == 1) {
            if (getComponent() != null) displayPanel.add(getComponent(), BorderLayout.CENTER);
        } else {
            JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
            for (MyDoggyToolWindowTab tab : tabs) {
                if (tab.getComponent() != null) tabbedPane.addTab(tab.getTitle(), tab.getIcon(), tab.getComponent());
            }
            displayPanel.add(tabbedPane, BorderLayout.CENTER);
        }
        displayPanel.revalidate();
        displayPanel.repaint();
    }
}
