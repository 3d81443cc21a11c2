// Stand-in for MyDoggy docking: a JPanel with the content area in the centre and one bar of docked tool windows per border.
package org.branofen.xing.mydoggy.plaf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.branofen.xing.mydoggy.ContentManager;
import org.branofen.xing.mydoggy.ContentManagerUI;
import org.branofen.xing.mydoggy.Dockable;
import org.branofen.xing.mydoggy.DockedTypeDescriptor;
import org.branofen.xing.mydoggy.PersistenceDelegate;
import org.branofen.xing.mydoggy.ToolWindow;
import org.branofen.xing.mydoggy.ToolWindowAnchor;
import org.branofen.xing.mydoggy.ToolWindowBar;
import org.branofen.xing.mydoggy.ToolWindowManager;
import org.branofen.xing.mydoggy.ToolWindowManagerDescriptor;
import org.branofen.xing.mydoggy.ToolWindowManagerListener;
import org.branofen.xing.mydoggy.ToolWindowTab;
import org.branofen.xing.mydoggy.ToolWindowType;
import org.branofen.xing.mydoggy.event.ToolWindowManagerEvent;
import org.branofen.xing.mydoggy.plaf.persistence.xml.XMLPersistenceDelegate;
import org.branofen.xing.mydoggy.plaf.ui.DockableDescriptor;
import org.branofen.xing.mydoggy.plaf.ui.ResourceManager;

public class MyDoggyToolWindowManager extends JPanel implements ToolWindowManager {
    private final Locale locale;
    private final ResourceManager resourceManager = new ResourceManager();
    private final List<MyDoggyToolWindow> toolWindows = new ArrayList<MyDoggyToolWindow>();
    private final List<ToolWindowManagerListener> listeners = new ArrayList<ToolWindowManagerListener>();
    private final Map<String, List<PropertyChangeListener>> internalListeners = new HashMap<String, List<PropertyChangeListener>>();
    private final Map<ToolWindowAnchor, AnchorBar> bars = new EnumMap<ToolWindowAnchor, AnchorBar>(ToolWindowAnchor.class);
    private final ToolWindowManagerDescriptor descriptor = new Descriptor();
    private final MyDoggyContentManager contentManager;
    private PersistenceDelegate persistenceDelegate;

    public MyDoggyToolWindowManager() {
        this(Locale.getDefault(), null);
    }

    public MyDoggyToolWindowManager(Locale locale, ClassLoader classLoader) {
        super(new BorderLayout());
        this.locale = locale == null ? Locale.getDefault() : locale;
        bars.put(ToolWindowAnchor.LEFT, new AnchorBar(ToolWindowAnchor.LEFT, BorderLayout.WEST));
        bars.put(ToolWindowAnchor.RIGHT, new AnchorBar(ToolWindowAnchor.RIGHT, BorderLayout.EAST));
        bars.put(ToolWindowAnchor.TOP, new AnchorBar(ToolWindowAnchor.TOP, BorderLayout.NORTH));
        bars.put(ToolWindowAnchor.BOTTOM, new AnchorBar(ToolWindowAnchor.BOTTOM, BorderLayout.SOUTH));
        contentManager = new MyDoggyContentManager(this);
    }

    public Locale getManagerLocale() {
        return locale;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public ToolWindow registerToolWindow(String id, String title, Icon icon, Component component, ToolWindowAnchor anchor) {
        if (id == null) throw new IllegalArgumentException("id == null");
        if (getToolWindow(id) != null) throw new IllegalArgumentException("Tool window with id " + id + " already registered");
        MyDoggyToolWindow toolWindow = new MyDoggyToolWindow(this, id, title, icon, component, anchor);
        toolWindows.add(toolWindow);
        relayout();
        fire(new ToolWindowManagerEvent(this, ToolWindowManagerEvent.ActionId.TOOL_REGISTERED, toolWindow));
        return toolWindow;
    }

    public void unregisterToolWindow(String id) {
        MyDoggyToolWindow toolWindow = (MyDoggyToolWindow) getToolWindow(id);
        if (toolWindow == null) throw new IllegalArgumentException("No tool window with id " + id);
        toolWindows.remove(toolWindow);
        relayout();
        fire(new ToolWindowManagerEvent(this, ToolWindowManagerEvent.ActionId.TOOL_UNREGISTERED, toolWindow));
    }

    public void unregisterAllToolWindow() {
        for (ToolWindow toolWindow : getToolWindows()) unregisterToolWindow(toolWindow.getId());
    }

    public ToolWindow getToolWindow(Object key) {
        if (key == null) return null;
        for (MyDoggyToolWindow toolWindow : toolWindows) {
            if (key.equals(toolWindow.getId()) || key == toolWindow.getComponent()) return toolWindow;
        }
        return null;
    }

    public ToolWindow[] getToolWindows() {
        return toolWindows.toArray(new ToolWindow[toolWindows.size()]);
    }

    public ToolWindow[] getToolsByAnchor(ToolWindowAnchor anchor) {
        List<ToolWindow> list = new ArrayList<ToolWindow>();
        for (MyDoggyToolWindow toolWindow : toolWindows) {
            if (toolWindow.getAnchor() == anchor) list.add(toolWindow);
        }
        // Windows with an index come first in index order; the others keep registration order.
        list.sort(Comparator.comparingInt(t -> t.getIndex() < 0 ? Integer.MAX_VALUE : t.getIndex()));
        return list.toArray(new ToolWindow[list.size()]);
    }

    public Dockable getDockable(Object id) {
        if (id == null) return null;
        ToolWindow toolWindow = getToolWindow(id);
        if (toolWindow != null) return toolWindow;
        for (MyDoggyToolWindow window : toolWindows) {
            for (ToolWindowTab tab : window.getToolWindowTabs()) {
                if (tab.getDockableDelegator() != null && id.equals(tab.getDockableDelegator().getId())) return tab.getDockableDelegator();
            }
        }
        return contentManager.getContent(id);
    }

    public ToolWindowBar getToolWindowBar(ToolWindowAnchor anchor) {
        return bars.get(anchor);
    }

    public ContentManager getContentManager() {
        return contentManager;
    }

    public ToolWindowManagerDescriptor getToolWindowManagerDescriptor() {
        return descriptor;
    }

    public PersistenceDelegate getPersistenceDelegate() {
        if (persistenceDelegate == null) persistenceDelegate = new XMLPersistenceDelegate(this);
        return persistenceDelegate;
    }

    public void addToolWindowManagerListener(ToolWindowManagerListener listener) {
        listeners.add(listener);
    }

    public void removeToolWindowManagerListener(ToolWindowManagerListener listener) {
        listeners.remove(listener);
    }

    /** Listens to internal changes of dockables; the event source is the dockable's DockableDescriptor. */
    public void addInternalPropertyChangeListener(String property, PropertyChangeListener listener) {
        internalListeners.computeIfAbsent(property, k -> new ArrayList<PropertyChangeListener>()).add(listener);
    }

    public void removeInternalPropertyChangeListener(String property, PropertyChangeListener listener) {
        List<PropertyChangeListener> list = internalListeners.get(property);
        if (list != null) list.remove(listener);
    }

    void fireInternalPropertyChange(String property, DockableDescriptor source, Object oldValue, Object newValue) {
        List<PropertyChangeListener> list = internalListeners.get(property);
        if (list == null) return;
        PropertyChangeEvent event = new PropertyChangeEvent(source, property, oldValue, newValue);
        for (PropertyChangeListener listener : new ArrayList<PropertyChangeListener>(list)) listener.propertyChange(event);
    }

    void toolWindowLayoutChanged(MyDoggyToolWindow toolWindow) {
        if (toolWindows.contains(toolWindow)) relayout();
    }

    void contentManagerUIChanged(ContentManagerUI oldUI, ContentManagerUI newUI) {
        if (oldUI != null) remove(oldUI.getContainer());
        add(newUI.getContainer(), BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    private void fire(ToolWindowManagerEvent event) {
        for (ToolWindowManagerListener listener : new ArrayList<ToolWindowManagerListener>(listeners)) {
            if (event.getId() == ToolWindowManagerEvent.ActionId.TOOL_REGISTERED)
                listener.toolWindowRegistered(event);
            else
                listener.toolWindowUnregistered(event);
        }
    }

    private void relayout() {
        for (AnchorBar bar : bars.values()) bar.rebuild();
        revalidate();
        repaint();
    }

    /** The visible tool windows of one border, as tabs. */
    private class AnchorBar extends JPanel implements ToolWindowBar, PropertyChangeListener {
        private final ToolWindowAnchor anchor;
        private final String constraint;
        private final JTabbedPane tabbedPane;

        AnchorBar(ToolWindowAnchor anchor, String constraint) {
            super(new BorderLayout());
            this.anchor = anchor;
            this.constraint = constraint;
            this.tabbedPane = new JTabbedPane(anchor == ToolWindowAnchor.TOP ? JTabbedPane.TOP : JTabbedPane.BOTTOM);
        }

        public ToolWindowAnchor getAnchor() {
            return anchor;
        }

        public ToolWindow[] getToolWindows() {
            return getToolsByAnchor(anchor);
        }

        public void propertyChange(PropertyChangeEvent event) {
            if ("dockLength".equals(event.getPropertyName())) rebuild();
        }

        /**
         * Each visible window of the border that is not EXTERN goes straight into the bar, alone
         * or as a tab, sized by the largest dock length. This stub draws no representative anchor
         * buttons, which MyDoggy's bars show for available tool windows.
         */
        void rebuild() {
            tabbedPane.removeAll();
            removeAll();
            int length = 0;
            List<MyDoggyToolWindow> shown = new ArrayList<MyDoggyToolWindow>();
            for (ToolWindow toolWindow : getToolsByAnchor(anchor)) {
                if (toolWindow.isVisible() && toolWindow.getType() != ToolWindowType.EXTERN) shown.add((MyDoggyToolWindow) toolWindow);
            }
            for (MyDoggyToolWindow toolWindow : shown) {
                length = Math.max(length, ((DockedTypeDescriptor) toolWindow.getTypeDescriptor(ToolWindowType.DOCKED)).getDockLength());
            }
            if (shown.size() == 1) {
                add(shown.get(0).getDisplayComponent(), BorderLayout.CENTER);
            } else if (!shown.isEmpty()) {
                for (MyDoggyToolWindow toolWindow : shown) {
                    tabbedPane.addTab(toolWindow.getTitle(), toolWindow.getIcon(), toolWindow.getDisplayComponent());
                }
                add(tabbedPane, BorderLayout.CENTER);
            }
            MyDoggyToolWindowManager.this.remove(this);
            if (!shown.isEmpty()) {
                boolean horizontal = anchor == ToolWindowAnchor.LEFT || anchor == ToolWindowAnchor.RIGHT;
                setPreferredSize(horizontal ? new Dimension(length, 0) : new Dimension(0, length));
                MyDoggyToolWindowManager.this.add(this, constraint);
            }
        }
    }

    private static class Descriptor implements ToolWindowManagerDescriptor {
        private boolean numberingEnabled = true;

        public boolean isNumberingEnabled() {
            return numberingEnabled;
        }

        public void setNumberingEnabled(boolean numberingEnabled) {
            this.numberingEnabled = numberingEnabled;
        }
    }
}
