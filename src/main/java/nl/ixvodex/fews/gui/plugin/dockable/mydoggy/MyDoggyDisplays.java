/*
 * Adapts one docking tool window manager to the Displays interface. A display added at TOP, LEFT,
 * BOTTOM or RIGHT becomes a tool window anchored on that side, and one added at DOCUMENT becomes a
 * tabbed content. An id-to-title bundle handed to the manager keeps each display's title under its
 * id. Listeners attached in the constructor turn the manager's registration, content and
 * visibility events into DisplaysChangeEvent and DisplaySelectionEvent calls on the listeners kept
 * here. Every operation that takes a Component finds its tool window or content by scanning the
 * manager's current arrays for that exact instance.
 */
package nl.ixvodex.fews.gui.plugin.dockable.mydoggy;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.plugin.dashboard.DashboardPanel;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaySelectionEvent;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaySelectionListener;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaysChangeEvent;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaysChangeListener;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;

import org.apache.log4j.Logger;
import org.branofen.xing.mydoggy.Content;
import org.branofen.xing.mydoggy.ContentManagerListener;
import org.branofen.xing.mydoggy.Dockable;
import org.branofen.xing.mydoggy.FloatingTypeDescriptor;
import org.branofen.xing.mydoggy.ToolWindow;
import org.branofen.xing.mydoggy.ToolWindowAnchor;
import org.branofen.xing.mydoggy.ToolWindowManagerListener;
import org.branofen.xing.mydoggy.ToolWindowType;
import org.branofen.xing.mydoggy.event.ContentManagerEvent;
import org.branofen.xing.mydoggy.event.ToolWindowManagerEvent;
import org.branofen.xing.mydoggy.plaf.MyDoggyToolWindowManager;
import org.branofen.xing.mydoggy.plaf.ui.DockableDescriptor;
import org.branofen.xing.mydoggy.plaf.ui.ResourceManager;

public class MyDoggyDisplays implements Displays {
    private static final Logger log = Logger.getLogger(MyDoggyDisplays.class);

    /**
     * Never null, because the constructor rejects null. Every query reads the manager's live state
     * rather than a copy kept here.
     */
    private final MyDoggyToolWindowManager toolWindowManager;
    /**
     * These are plain lists with no duplicate check, so a listener added twice is notified twice,
     * and a removal drops one occurrence. Listeners are notified in the order they were added.
     */
    private List<DisplaysChangeListener> changeListeners;
    private ArrayList<DisplaySelectionListener> selectionListeners;
    /**
     * Holds the id-to-title pairs put by addToolWindow and addContent; entries are only ever added
     * or overwritten.
     */
    private DisplayResourceBundel resourceBundel=new DisplayResourceBundel();

    public MyDoggyDisplays(MyDoggyToolWindowManager toolWindowManager) {
        if (toolWindowManager == null) {
            throw new IllegalArgumentException("toolWindowManager == null");
        }

        this.toolWindowManager = toolWindowManager;

        ResourceManager resourceManager = toolWindowManager.getResourceManager();
        // Both resource settings are applied before any listener is attached, so they are already
        // in place for the first display added.
        resourceManager.putBoolean("dialog.owner.enabled",false);
        resourceManager.setUserBundle(resourceBundel);



        changeListeners = new ArrayList<DisplaysChangeListener>();
        selectionListeners = new ArrayList<DisplaySelectionListener>();

        // Tool window registration and unregistration reach the change listeners as displayAdded
        // and displayRemoved, the same callbacks used for contents. Group events are ignored.
        this.toolWindowManager.addToolWindowManagerListener(new ToolWindowManagerListener() {
            public void toolWindowRegistered(ToolWindowManagerEvent toolWindowManagerEvent) {
                fireToolWindowRegistered(toolWindowManagerEvent.getToolWindow());
            }

            public void toolWindowUnregistered(ToolWindowManagerEvent toolWindowManagerEvent) {
                fireToolWindowUnRegistered(toolWindowManagerEvent.getToolWindow());
            }

            public void toolWindowGroupAdded(ToolWindowManagerEvent toolWindowManagerEvent) {

            }

            public void toolWindowGroupRemoved(ToolWindowManagerEvent toolWindowManagerEvent) {

            }
        });
         // Only a change to visible produces a selection event; a dockable becoming hidden is
         // ignored. The source is taken to be a DockableDescriptor, and its dockable decides, in
         // fireDockableSelected, which selection callback runs.
         this.toolWindowManager.addInternalPropertyChangeListener("visible", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getNewValue() == Boolean.TRUE) {
                    DockableDescriptor descriptor = (DockableDescriptor) evt.getSource();
                    fireDockableSelected(descriptor.getDockable());
                }
            }
        });
        // Content selection shares the selection path with tool window visibility, while additions
        // and removals go to the change listeners.
        this.toolWindowManager.getContentManager().addContentManagerListener(new ContentManagerListener() {
            public void contentAdded(ContentManagerEvent contentManagerEvent) {
                fireContentAdded(contentManagerEvent);
            }

            public void contentRemoved(ContentManagerEvent contentManagerEvent) {
                fireContentRemoved(contentManagerEvent);
            }

            public void contentSelected(ContentManagerEvent contentManagerEvent) {
                fireDockableSelected(contentManagerEvent.getContent());
            }
        });

    }
    /**
     * Called from the detached property listener set up in addContent. Components that do not
     * implement WindowStateListener are not told about the change. For those that do, a synthetic
     * WINDOW_STATE_CHANGED event is built with the containing window as its source and an old
     * state of 0.
     */
    private void fireContentDetachedStateChanged(Object source, Object newValue) {
        Content content = (Content) source;
        Component component = content.getComponent();
        if(component instanceof WindowStateListener){
            // The docked state is passed to the component as the new state of a window state event
            Boolean detached = (Boolean) newValue;
            // Boolean hash codes are fixed by the language: TRUE is 1231 and FALSE is 1237. So a
            // detached content gets a new state of 1237, and a re-docked content gets 1231.
            int dockedState=detached?Boolean.FALSE.hashCode():Boolean.TRUE.hashCode();
            Window containingWindow = WindowUtils.getContainingWindow(component);
            WindowEvent changeEvent = new WindowEvent(containingWindow,WindowEvent.WINDOW_STATE_CHANGED,0,dockedState);
            WindowStateListener stateListener = (WindowStateListener) component;
            stateListener.windowStateChanged(changeEvent);
        }
    }

    /**
     * One event object is shared by all listeners. A Content counts as a document display and goes
     * to displaySelectionChanged; any other dockable, such as a tool window, goes to
     * toolSelectionChanged. With no listeners, the event is built and then dropped.
     */
    private void fireDockableSelected(Dockable dockable){
        Component component = dockable.getComponent();
        DisplaySelectionEvent event = new DisplaySelectionEvent(component);
         for (DisplaySelectionListener selectionListener : selectionListeners) {
            if(dockable instanceof Content){
                selectionListener.displaySelectionChanged(event);
            }else {
                selectionListener.toolSelectionChanged(event);
            }

        }
    }
    /**
     * Additions, removals and tool window events all build the event the same way, from the
     * component, the id and this object.
     */
    private void fireContentRemoved(ContentManagerEvent contentManagerEvent) {
        DisplaysChangeEvent changeEvent = new DisplaysChangeEvent(contentManagerEvent.getContent().getComponent(), contentManagerEvent.getContent().getId(), this);
        for (DisplaysChangeListener changeListener : changeListeners) {
            changeListener.displayRemoved(changeEvent);
        }
    }

    private void fireContentAdded(ContentManagerEvent contentManagerEvent) {
        DisplaysChangeEvent changeEvent = new DisplaysChangeEvent(contentManagerEvent.getContent().getComponent(), contentManagerEvent.getContent().getId(), this);
        for (DisplaysChangeListener changeListener : changeListeners) {
            changeListener.displayAdded(changeEvent);
        }
    }

    /**
     * Tool windows are reported through the same displayAdded callback as document contents.
     */
    private void fireToolWindowRegistered(Dockable dockable) {
        DisplaysChangeEvent changeEvent = new DisplaysChangeEvent(dockable.getComponent(), dockable.getId(), this);
        for (DisplaysChangeListener changeListener : changeListeners) {
            changeListener.displayAdded(changeEvent);
        }
    }

    private void fireToolWindowUnRegistered(Dockable dockable) {
        DisplaysChangeEvent changeEvent = new DisplaysChangeEvent(dockable.getComponent(), dockable.getId(), this);
        for (DisplaysChangeListener changeListener : changeListeners) {
            changeListener.displayRemoved(changeEvent);
        }
    }

    /**
     * DOCUMENT returns the contents in the content manager's order, and each side returns the tool
     * windows anchored there. Any other value, null included, yields an empty array rather than an
     * exception. Unlike in getDisplays, null here does not mean all locations.
     */
    public Component[] getDisplaysForDockLocation(DockLocation location) {
        if(location==DockLocation.DOCUMENT){
            Content[] contents = toolWindowManager.getContentManager().getContents();
            Component[] components = new Component[contents.length];
            for (int i = 0; i < contents.length; i++) {
                components[i] = contents[i].getComponent();
            }
            return components;
        }

        ToolWindow[] toolWindows;
        if (location == DockLocation.TOP) {
            toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.TOP);
        } else if (location == DockLocation.LEFT) {
            toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.LEFT);
        } else if (location == DockLocation.BOTTOM) {
            toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.BOTTOM);
        } else if (location == DockLocation.RIGHT) {
            toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.RIGHT);
        } else {
            return new Component[0];
        }

        Component[] components = new Component[toolWindows.length];
        for (int i = 0; i < toolWindows.length; i++) {
            components[i] = toolWindows[i].getComponent();
        }
        return components;
    }



    /**
     * A null title falls back to the id. The title is stored in the bundle under the id just
     * before docking, so it can be looked up as soon as the display is registered.
     */
    public void add(Component display, DockLocation location, String id, String title, Icon icon) {
        // A null id is rejected before anything changes. A duplicate id makes the helper throw. A
        // location outside the five handled ones, null included, is only logged, so the display is
        // silently not added. Example: add(panel, LEFT, "map", null, icon) registers tool window
        // "map", titled "map", on the left anchor.
        if (id == null) throw new IllegalArgumentException("id == null");
        if (title == null) title = id;

        if (location == DockLocation.TOP) {
            addToolWindow(id, title, icon, display, ToolWindowAnchor.TOP);
        } else if (location == DockLocation.LEFT) {
            addToolWindow(id, title, icon, display, ToolWindowAnchor.LEFT);
        } else if (location == DockLocation.BOTTOM) {
            addToolWindow(id, title, icon, display, ToolWindowAnchor.BOTTOM);
        } else if (location == DockLocation.RIGHT) {
            addToolWindow(id, title, icon, display, ToolWindowAnchor.RIGHT);
        } else if (location == DockLocation.DOCUMENT) {
            addContent(id, title, icon, display);
        } else {
            log.warn("Unsupported dockablePanel location ! " + location);
        }

    }
    /**
     * The duplicate check looks only among tool windows, and addContent checks only among
     * contents, so the two kinds are checked separately.
     */
    private void addToolWindow(String id, String title, Icon icon, Component component, ToolWindowAnchor anchor){
           ToolWindow window = toolWindowManager.getToolWindow(id);
        if(window == null){
            resourceBundel.put(id,title);
            window = toolWindowManager.registerToolWindow(id, title, icon, component, anchor);
            // The cast assumes the FLOATING type descriptor is a FloatingTypeDescriptor; floating
            // windows are then added to the task bar.
            FloatingTypeDescriptor descriptor = (FloatingTypeDescriptor) window.getTypeDescriptor(ToolWindowType.FLOATING);
            descriptor.setAddToTaskBar(true);
            // Tool windows are not allowed to become external; switch them back to docked
            window.addPropertyChangeListener(new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        String propertyName = evt.getPropertyName();
                        // Runs on every property change of this window, but only a type change to
                        // EXTERN is reverted. If setType raises another type change, its DOCKED
                        // value fails this test, so the listener does not loop.
                        if(propertyName.equals("type")&&evt.getNewValue().equals(ToolWindowType.EXTERN)){
                            ToolWindow toolWindow = (ToolWindow) evt.getSource();
                            toolWindow.setType(ToolWindowType.DOCKED);
                        }
                    }
                });
        }else{
            throw new IllegalArgumentException("Display with id "+id+ " already exists!");
        }
    }
    /**
     * Mirrors addToolWindow for document contents: the title is put first, a detached content gets
     * its own task bar entry, and changes to the detached state are forwarded to the component.
     */
    private void addContent(String id, String title, Icon icon, Component component){
        Content window = toolWindowManager.getContentManager().getContent(id);
        if(window == null){
            resourceBundel.put(id,title);
            window = toolWindowManager.getContentManager().addContent(id, title, icon, component);
            window.getContentUI().setAddToTaskBarWhenDetached(true);
            window.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    String propertyName = evt.getPropertyName();
                    // Other property changes of the content are ignored.
                    if(propertyName.equals("detached")){
                        fireContentDetachedStateChanged(evt.getSource(),evt.getNewValue());
                    }

                }
            });
        }else{
            throw new IllegalArgumentException("Display with id "+id+ " already exists!");
        }

    }

    /**
     * Only document contents can be made closeable; a tool window or an unknown component is
     * ignored without error.
     */
    public void setCloseable(Component component, boolean closeable) {
        Content content = getContent(component);
        if (content != null) {
            content.getContentUI().setCloseable(closeable);
        }
    }

    /**
     * Both lookups run, although a component is normally only one kind. For a content the flag is
     * applied. For a tool window the flag is not used, and the window is always set to not
     * detached.
     */
    public void setDetachable(Component component, boolean undockable) {
        Content content = getContent(component);
        if (content != null) {
            content.getContentUI().setDetachable(undockable);
        }
        ToolWindow toolWindow = getToolWindow(component);
        if (toolWindow != null) {
            toolWindow.setDetached(false);
        }
    }

    /**
     * A tool window is only made available again. A content is enabled, restored and selected, and
     * its containing window is brought to the front so a detached content becomes visible too.
     */
    public void showComponent(Component component) {

        // The tool window lookup comes first, so the content branch runs only for components that
        // are not tool windows. An unknown component leaves everything unchanged.
        ToolWindow toolWindow = getToolWindow(component);
        if (toolWindow != null) {
            toolWindow.setAvailable(true);
        } else {
            Content content = getContent(component);
            if (content != null) {
                content.setEnabled(true);
                content.setMinimized(false);
                content.setSelected(true);
                Window w = WindowUtils.getContainingWindow(component);
                if (w != null) {
                    w.toFront();
                }
            }
        }
    }

    /**
     * Hiding keeps the display registered: a tool window is made unavailable, and a content is
     * disabled and minimized, so showComponent can bring either one back.
     */
    public void hideComponent(Component component) {
        ToolWindow toolWindow = getToolWindow(component);
        if (toolWindow != null) {
            toolWindow.setAvailable(false);
        } else {
            Content content = getContent(component);
            if (content != null) {
                content.setEnabled(false);
                content.setMinimized(true);
            }
        }
    }

    /**
     * Unlike hideComponent, this unregisters the display. Any unregistration or removal event the
     * manager raises then reaches the change listeners through the listeners attached in the
     * constructor. validate() lays out the manager again after a tool window leaves.
     */
    public void remove(Component component) {
        ToolWindow toolWindow = getToolWindow(component);
        if (toolWindow != null) {
            toolWindowManager.unregisterToolWindow(toolWindow.getId());
            toolWindowManager.validate();
        } else {
            Content content = getContent(component);
            if (content != null) {
                toolWindowManager.getContentManager().removeContent(content);
            }
        }
    }

    /**
     * Looks up by id rather than by component. A tool window wins over a content with the same id,
     * and null means neither exists.
     */
    public Component getDisplay(String displayId) {
        ToolWindow toolWindow = toolWindowManager.getToolWindow(displayId);
        if (toolWindow != null) {
            return toolWindow.getComponent();
        }
        Content content = toolWindowManager.getContentManager().getContent(displayId);
        if (content != null) {
            return content.getComponent();
        }
        return null;
    }

    /**
     * Unlike ids, titles are not checked for uniqueness in add, so several displays may share one
     * title; this only reports whether any display has it.
     */
    public boolean containsTitle(String title) {
        ToolWindow[] toolWindows = toolWindowManager.getToolWindows();
        for (ToolWindow toolWindow : toolWindows) {
            if (TextUtils.equals(toolWindow.getTitle(), title)) return true;
        }
        Content[] contents = toolWindowManager.getContentManager().getContents();
        for (Content content : contents) {
            if(TextUtils.equals(content.getTitle(),title))return true;
        }
        return false;
    }

    /**
     * A null location collects every display in a fixed order: the left, bottom, right and top
     * tool windows, then the contents. Example: with two left tools and one content, null gives
     * [left1, left2, content], and LEFT gives only the first two. Each call returns a new list.
     */
    public List<Component> getDisplays(DockLocation dockLocation) {
        List<Component> list = new ArrayList<Component>();
        if(dockLocation==null||dockLocation==DockLocation.LEFT){
            ToolWindow[] leftToolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.LEFT);
            for (ToolWindow leftToolWindow : leftToolWindows) {
                list.add(leftToolWindow.getComponent());
            }
        }
        if(dockLocation==null||dockLocation==DockLocation.BOTTOM){
            ToolWindow[] bottomToolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.BOTTOM);
            for (ToolWindow bottomToolWindow : bottomToolWindows) {
                list.add(bottomToolWindow.getComponent());
            }
        }
        if(dockLocation==null||dockLocation==DockLocation.RIGHT){
            ToolWindow[] rigtToolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.RIGHT);
            for (ToolWindow rigtToolWindow : rigtToolWindows) {
                list.add(rigtToolWindow.getComponent());
            }
        }
        if(dockLocation==null||dockLocation==DockLocation.TOP){
            ToolWindow[] topToolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.TOP);
            for (ToolWindow topToolWindow : topToolWindows) {
                list.add(topToolWindow.getComponent());
            }
        }
        if(dockLocation==null||dockLocation==DockLocation.DOCUMENT){
            Content[] docToolWindows = toolWindowManager.getContentManager().getContents();
            for (Content docToolWindow : docToolWindows) {
                list.add(docToolWindow.getComponent());
            }
        }

        return list;
    }

    public void addDisplaysChangeListener(DisplaysChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeDisplaysChangeListener(DisplaysChangeListener listener) {
        changeListeners.remove(listener);
    }

    /**
     * Returns a snapshot array, so a listener can remove itself while the caller iterates over the
     * result.
     */
    public DisplaysChangeListener[] getDisplaysChangeListeners() {
        return changeListeners.toArray(new DisplaysChangeListener[changeListeners.size()]);
    }

    public void addDisplaySelectionListener(DisplaySelectionListener listener) {
        selectionListeners.add(listener);
    }

    public void removeDisplaySelectionListener(DisplaySelectionListener listener) {
        selectionListeners.remove(listener);
    }

    public DisplaySelectionListener[] getDisplaySelectionListeners() {
        return selectionListeners.toArray(new DisplaySelectionListener[selectionListeners.size()]);
    }

    /**
     * Tool windows and contents are removed before the listener lists are cleared, so any removal
     * events raised synchronously during removal still reach the current listeners.
     */
    public void dispose() {
        toolWindowManager.removeAll();
        toolWindowManager.getContentManager().removeAllContents();
        changeListeners.clear();
        selectionListeners.clear();
    }

    /**
     * Contents are searched before tool windows, the reverse of the order in showComponent. An
     * unknown component gives null.
     */
    public String getTitle(Component component) {
        Content content = getContent(component);
        if(content!=null)return content.getTitle();
        ToolWindow toolWindow = getToolWindow(component);
        if(toolWindow!=null)return toolWindow.getTitle();
        return null;
    }
    /**
     * Only contents can be re-docked. If the detached flag changes, the listener from addContent
     * passes the new docked state to the component.
     */
    public void attachComponent(Component component) {
        Content content = getContent(component);
        if (content == null)
            return;

        content.setDetached(false);
    }

    /**
     * Contents come first in the result, then tool windows, each in the manager's order. An empty
     * list means no display has that title.
     */
    public List<Component> getDisplaysByTitle(String title) {
        List<Component> displays = new ArrayList<Component>();
        for (Content content : toolWindowManager.getContentManager().getContents())
            if (TextUtils.equals(content.getTitle(), title)) displays.add(content.getComponent());
        for (ToolWindow toolWindow : toolWindowManager.getToolWindows())
            if (TextUtils.equals(toolWindow.getTitle(), title)) displays.add(toolWindow.getComponent());
        return displays;
    }

    /**
     * Returns the live manager itself, the same panel that MyDoggyFrame places in its center, not
     * a wrapper.
     */
    public JPanel getWindowManager() {
        return toolWindowManager;
    }

    /** A copy of the display goes to an open user-defined dashboard, chosen by the user when several are open. */
    public void addPanelToDashboard(Component component) {
        // The class test is exact, so subclasses of DashboardPanel are skipped, and only
        // user-defined dashboards are collected.
        ArrayBuilder<DashboardPanel> dashboardPanelBuilder = DashboardPanel.clasz.newArrayBuilder();
        FewsInstance.getLauncher().forEachRunningPlugin(plugin -> {
                if (plugin.getClass() != DashboardPanel.class)
                    return;
                DashboardPanel dashboardPanel = (DashboardPanel)plugin;
                if (!dashboardPanel.isUserDefinedDashboard())
                    return;
                dashboardPanelBuilder.add(dashboardPanel);
            });

        DashboardPanel[] dashboardPanels = dashboardPanelBuilder.build();

        DashboardPanel dashboardPanel;
        // With no dashboards a message is shown and the request stops. With one, it is used
        // directly. With more, a choice list opens with the first one preselected.
        if (dashboardPanels.length == 0) {
            JOptionPane.showMessageDialog(FewsInstance.getEnvironment().getExplorerFrame(), Messages.get("Dashboard.noOpenDashboard"));
            return;
        } else if (dashboardPanels.length == 1) {
            dashboardPanel = dashboardPanels[0];
        } else {
            dashboardPanel = (DashboardPanel)JOptionPane.showInputDialog(FewsInstance.getEnvironment().getExplorerFrame(),
                null,
                Messages.get("Dashboard.selectDashboard"),
                JOptionPane.QUESTION_MESSAGE,
                null,
                dashboardPanels,
                dashboardPanels[0]);
        }

        // A cancelled choice dialog returns null, which ends the request.
        if (dashboardPanel == null)
            return;

        // The dashboard is shown first. A single-shot Swing timer, started through invokeLater,
        // adds the frame at least 200 ms later on the event thread. The component must be a
        // JComponent, or the cast in the timer action throws ClassCastException.
        showComponent(dashboardPanel);
        Timer timer = new Timer(200, event -> dashboardPanel.addFrame((JComponent)component)); // async
        timer.setRepeats(false);
        EventQueue.invokeLater(timer::start);
    }

    /**
     * One toolbar component is handed to the content manager's UI for the document area.
     */
    public void setToolBars(JComponent toolBar) {
        toolWindowManager.getContentManager().getContentManagerUI().setToolBars(toolBar);
    }

    /**
     * Only contents take an icon here; tool windows and unknown components are ignored.
     */
    public void setIcon(Component component, Icon icon) {
        Content content = getContent(component);
        if (content == null)
            return;

        content.setIcon(icon);
    }

    /**
     * Compares by identity rather than equals over the manager's current contents, and returns the
     * first match or null.
     */
    private Content getContent(Component component) {
        Content[] contents = toolWindowManager.getContentManager().getContents();
        for (Content content : contents) {
            if (content.getComponent() == component) return content;
        }
        return null;
    }

    /**
     * Same identity scan, over the registered tool windows.
     */
    private ToolWindow getToolWindow(Component component) {
        ToolWindow[] toolWindows = toolWindowManager.getToolWindows();
        for (ToolWindow toolWindow : toolWindows) {
            if (toolWindow.getComponent() == component) return toolWindow;
        }
        return null;
    }


    /**
     * Serves the titles stored by put. ResourceBundle lookups call handleGetObject, and when it
     * returns null with no parent bundle set, getObject and getString throw
     * MissingResourceException for the unknown id. Putting an id again replaces its title.
     */
    class DisplayResourceBundel  extends ResourceBundle {
        private HashMap<String,String> idNameMap=new HashMap<String,String>();
        public void put(String id,String name){
            idNameMap.put(id,name);
        }
        @Override
        protected Object handleGetObject(String key) {
            return idNameMap.get(key);
        }

        @Override
        public Enumeration<String> getKeys() {
            // The enumeration wraps a live iterator over the map's keys in hash order. A put while
            // it is in use makes the next step throw ConcurrentModificationException.
            final Iterator<String> iterator = idNameMap.keySet().iterator();

            return new Enumeration<String>() {
                        @Override
                        public boolean hasMoreElements() {
                            return iterator.hasNext();
                        }

                        @Override
                        public String nextElement() {
                            return  iterator.next();
                        }
                    };
        }
        }
    }
