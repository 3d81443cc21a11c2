/*
 * Adapts a MyDoggy tool window manager to the application's Displays interface, placing each
 * display either as a tool window docked at one of four edges or as a tabbed document content.
 * Calls to add, show, hide and remove go into the manager, and the manager's registration,
 * selection, detach and removal events come back out to the registered DisplaysChangeListener and
 * DisplaySelectionListener lists. Removal of a document content can be refused by any change
 * listener, and a lastClosedContent marker keeps the same content from being put to the listeners
 * twice. Most public methods assert that they run on the Swing event dispatch thread, and the
 * listener lists and the id-to-component map are shared with no locking.
 */
package nl.ixvodex.fews.gui.plugin.dockable.mydoggy;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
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
import nl.ixvodex.util.App;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.branofen.xing.mydoggy.Content;
import org.branofen.xing.mydoggy.ContentManagerListener;
import org.branofen.xing.mydoggy.ContentManagerUIListener;
import org.branofen.xing.mydoggy.Dockable;
import org.branofen.xing.mydoggy.FloatingTypeDescriptor;
import org.branofen.xing.mydoggy.TabbedContentManagerUI;
import org.branofen.xing.mydoggy.ToolWindow;
import org.branofen.xing.mydoggy.ToolWindowAnchor;
import org.branofen.xing.mydoggy.ToolWindowManagerListener;
import org.branofen.xing.mydoggy.ToolWindowType;
import org.branofen.xing.mydoggy.event.ContentManagerEvent;
import org.branofen.xing.mydoggy.event.ContentManagerUIEvent;
import org.branofen.xing.mydoggy.event.ToolWindowManagerEvent;
import org.branofen.xing.mydoggy.plaf.MyDoggyContentManager;
import org.branofen.xing.mydoggy.plaf.MyDoggyToolWindow;
import org.branofen.xing.mydoggy.plaf.MyDoggyToolWindowManager;
import org.branofen.xing.mydoggy.plaf.ui.DockableDescriptor;
import org.branofen.xing.mydoggy.plaf.ui.ResourceManager;
import org.branofen.xing.mydoggy.plaf.ui.content.MyDoggyTabbedContentManagerUI;
import org.branofen.xing.mydoggy.plaf.ui.look.MyDoggyResourceManager;

public class MyDoggyDisplays implements Displays {
    private static final Logger log = LogManager.getLogger();
    /**
     * Change listeners are called in the order they were added; for document removals each one can
     * refuse the close, see fireDisplayRemoved.
     */
    private List<DisplaysChangeListener> changeListeners;
    private ArrayList<DisplaySelectionListener> selectionListeners;

    /**
     * Maps display ids to titles and is installed as the resource manager's user bundle, so the
     * manager can resolve a title by display id.
     */
    private DisplayResourceBundle resourceBundle = new DisplayResourceBundle();

    /**
     * Loaded from the class's own package; add uses it whenever the caller passes a null icon.
     */
    private Icon defaultIcon = new ImageIcon(getClass().getResource("fews.png"));

    /**
     * Tool windows made invisible by hideAllOpenToolWindows, kept so that showAllHiddenToolWindows
     * can reopen exactly those.
     */
    private List<ToolWindow> hiddenOpenToolWindows = new ArrayList<>();

    /**
     * Id to component for tool windows only; document contents are looked up through the content
     * manager. getDisplay reads this map first.
     */
    private final Map<String, Component> toolWindows = new HashMap<>();

    /**
     * The manager is itself the Swing panel that getWindowManager hands out, and its content
     * manager and resource manager are customised by the two overrides below.
     */
    private final MyDoggyToolWindowManager toolWindowManager = new MyDoggyToolWindowManager(Locale.getDefault(), null) {
        // Set when the tab UI has already had listeners approve closing this content, so the
        // removeContent call that follows for the same object skips the second approval round.
        private Content lastClosedContent = null;

        @Override protected void initContentManager() {
            contentManager = new MyDoggyContentManager(this) {
                // Every content removal passes through here, whether it comes from the remove
                // method or from the tab UI.
                @Override public boolean removeContent(Content content) {
                    // Identity check: the content was already approved in contentUIRemoving, so
                    // asking the listeners again would notify them twice.
                    if(lastClosedContent == content) return super.removeContent(content);

                    // Returning false leaves the content in place when any change listener
                    // refuses, for example when a display wants to keep itself open.
                    if(!fireDisplayRemoved(content)) return false;

                    // Prevent errors if a content is closed
                    try {
                        return super.removeContent(content);
                    }
                    catch (Exception e) {
                        // Errors are logged only when the build type is missing or equals
                        // development; in other builds they are dropped without a trace.
                        if(App.getManifest().getBuildType() == null || TextUtils.equals(App.getManifest().getBuildType(), "development"))
                            log.error(e);
                        // Reports success even though the superclass threw, so callers treat the
                        // content as removed.
                        return true;
                    }
                }
            };

            // The tabbed UI must be installed here, because the constructor casts
            // getContentManagerUI to MyDoggyTabbedContentManagerUI.
            contentManager.setContentManagerUI(new MyDoggyTabbedContentManagerUI());
            contentManager.addPropertyChangeListener(this);
            contentManager.addContentManagerListener(new InternalContentMananagerListener(){});
            contentManager.getContentManagerUI().addContentManagerUIListener(new ContentManagerUIListener() {
                // Called when a tab is being closed from the UI; a false result keeps the tab
                // open.
                @Override public boolean contentUIRemoving(ContentManagerUIEvent contentManagerUIEvent) {
                    Content content = contentManagerUIEvent.getContentUI().getContent();
                    boolean fireDisplayRemoved = fireDisplayRemoved(content);
                    if (fireDisplayRemoved) {
                        // The component is cleared from the content only after every listener
                        // agreed, so a refused close leaves the content fully intact.
                        content.setComponent(null);

                        lastClosedContent = content;
                    }

                    return fireDisplayRemoved;
                }

                @Override public void contentUIDetached(ContentManagerUIEvent contentManagerUIEvent) {
                }
            });
        }

        @Override protected void initUI(Locale locale) {
            setResourceManager(new MyDoggyResourceManager(){
                // Every icon the look loads is passed through IconUtils.createIcon; the cast
                // assumes the superclass returns an ImageIcon, and an IOException is rethrown
                // unchecked.
                @Override protected Icon loadIcon(String iconName) {
                    Icon icon = super.loadIcon(iconName);
                    try {
                        return IconUtils.createIcon((ImageIcon)icon);
                    }
                    catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            resourceManager.setLocale(locale);

            // Border and active-background colours for the look's RAB keys; the light grey is
            // applied to both the mouse-in border and the active-background start.
            resourceManager.putColor("RAB_MOUSE_IN_BORDER", new Color(212,212,212));
            resourceManager.putColor("RAB_MOUSE_OUT_BORDER", Color.WHITE);
            resourceManager.putColor("RAB_BACKGROUND_ACTIVE_START",new Color(212,212,212));

            // Integer arithmetic with the multiply done first: at 150 percent scaling 12 * 150 /
            // 100 gives 18, and at 125 percent it gives 15; Linux always gets 14.
            int fontSize = SystemUtils.IS_LINUX ? 14 : (12 * SwingUtils.getDisplayScalingPercentage()) / 100;
            resourceManager.putFloat("toolwindow.title.font.size", fontSize);

            // Each of the four tool window bars gets the same thickness, 23 pixels passed through
            // the display scaling.
            resourceManager.putInt("toolwindowbar.left.length", SwingUtils.scale(23));
            resourceManager.putInt("toolwindowbar.right.length", SwingUtils.scale(23));
            resourceManager.putInt("toolwindowbar.top.length", SwingUtils.scale(23));
            resourceManager.putInt("toolwindowbar.bottom.length", SwingUtils.scale(23));
        }
    };


    /**
     * Must be built on the event dispatch thread; the assert is checked only when assertions are
     * enabled.
     */
    public MyDoggyDisplays() {
        assert ThreadUtils.isEventDispatchThread();

        MyDoggyTabbedContentManagerUI contentManagerUI = (MyDoggyTabbedContentManagerUI) toolWindowManager.getContentManager().getContentManagerUI();
        // Tabs stay visible even when only one content is open, and they sit at the bottom of the
        // document area.
        contentManagerUI.setShowAlwaysTab(true);
        contentManagerUI.setTabPlacement(TabbedContentManagerUI.TabPlacement.BOTTOM);
        ResourceManager resourceManager = toolWindowManager.getResourceManager();
        // Turns off the resource manager's dialog owner option.
        resourceManager.putBoolean("dialog.owner.enabled", false);

        resourceManager.setUserBundle(resourceBundle);
        changeListeners = new ArrayList<>();
        selectionListeners = new ArrayList<>();

        // Registration and unregistration of tool windows are reported as displayAdded and
        // displayRemoved; group events are ignored. The visible property listener on the next
        // statement turns a tool window becoming visible into a tool selection.
        toolWindowManager.addToolWindowManagerListener(new ToolWindowManagerListener() {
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
        // for tool windows
        toolWindowManager.addInternalPropertyChangeListener("visible", this::selectedPropertyChange);
        // For contents
        toolWindowManager.getContentManager().addContentManagerListener(new ContentManagerListener() {
            // A new document content is reported to the change listeners as added.
            public void contentAdded(ContentManagerEvent event) {
                fireContentAdded(event);
            }

            // Left empty because removals are already announced, with the chance to refuse,
            // through fireDisplayRemoved before the content is removed.
            public void contentRemoved(ContentManagerEvent event) {
            }

            public void contentSelected(ContentManagerEvent event) {
                fireDockableSelected(event.getContent());
            }
        });
    }

    /**
     * Compares by identity with Boolean.TRUE, so a tool window turning invisible produces no
     * selection event.
     */
    private void selectedPropertyChange(PropertyChangeEvent event) {
        if (event.getNewValue() == Boolean.TRUE)
            fireDockableSelected(((DockableDescriptor) event.getSource()).getDockable());
    }

    /**
     * Forwards a detach or reattach of a content to its component as a window state change, but
     * only when the component implements WindowStateListener.
     */
    private static void fireContentDetachedStateChanged(Object source, Object newValue) {
        Content content = ((Content) source);
        Component component = content.getComponent();
        if (component instanceof WindowStateListener) {
            // The new state carries the hash code of the opposite boolean: detached true yields
            // Boolean.FALSE.hashCode(), and reattached yields Boolean.TRUE.hashCode().
            int eventId = (Boolean) newValue ? (Boolean.FALSE.hashCode()) : (Boolean.TRUE.hashCode());
            // The event source is the window that currently contains the component, which is a
            // separate window while the content is detached.
            Window window = WindowUtils.getContainingWindow(component);
            WindowEvent windowEvent = new WindowEvent(window, 209 /*WindowEvent.WINDOW_STATE_CHANGED*/, 0, eventId);
            ((WindowStateListener) component).windowStateChanged(windowEvent);
        }
    }


    /**
     * Documents and tool windows go to different listener methods, displaySelectionChanged and
     * toolSelectionChanged, with the same event carrying the selected component.
     */
    private void fireDockableSelected(Dockable dockable) {
        Component component = dockable.getComponent();
        DisplaySelectionEvent e = new DisplaySelectionEvent(component);
        for (DisplaySelectionListener selectionListener : selectionListeners) {
            if (dockable instanceof Content) {
                selectionListener.displaySelectionChanged(e);

                // focusGained is called with a null event inside the listener loop, so with two
                // selection listeners the component gets it twice, and with none it gets it not at
                // all.
                if (component instanceof FocusListener)
                    ((FocusListener)component).focusGained(null);
            }
            else {
                selectionListener.toolSelectionChanged(e);
            }
        }
    }

    /**
     * Stops at the first listener that returns false, so later listeners are not asked; with no
     * listeners the removal is always allowed.
     */
    private boolean fireDisplayRemoved(Content content) {
        DisplaysChangeEvent e = new DisplaysChangeEvent(content.getComponent(), content.getId(), this);
        for (DisplaysChangeListener listener : changeListeners)
            if(!listener.displayRemoved(e)) return false;
        return true;
    }

    private void fireContentAdded(ContentManagerEvent event) {
        DisplaysChangeEvent e = new DisplaysChangeEvent(event.getContent().getComponent(), event.getContent().getId(), this);
        for (DisplaysChangeListener listener : changeListeners)
            listener.displayAdded(e);
    }

    private void fireToolWindowRegistered(Dockable dockable) {
        DisplaysChangeEvent e = new DisplaysChangeEvent(dockable.getComponent(), dockable.getId(), this);
        for (DisplaysChangeListener listener : changeListeners)
            listener.displayAdded(e);
    }

    /**
     * The listeners' return values are ignored here, so a tool window's unregistration cannot be
     * refused.
     */
    private void fireToolWindowUnRegistered(Dockable dockable) {
        DisplaysChangeEvent e = new DisplaysChangeEvent(dockable.getComponent(), dockable.getId(), this);
        for (DisplaysChangeListener listener : changeListeners)
            listener.displayRemoved(e);
    }

    /**
     * Document location lists the contents' components; the four edge locations list the tool
     * windows registered at that anchor.
     */
    @Override public Component[] getDisplaysForDockLocation(DockLocation location) {
        assert ThreadUtils.isEventDispatchThread();

        if(location == DockLocation.DOCUMENT) {
            Content[] contents = toolWindowManager.getContentManager().getContents();
            Component[] components = new Component[contents.length];
            for (int i = 0; i < contents.length; i++)
                components[i] = contents[i].getComponent();
            return components;
        }

        // Any other location, null included, ends with an empty array, unlike getDisplays, which
        // treats null as all locations.
        ToolWindow[] toolWindows;
        if(location == DockLocation.TOP)
            toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.TOP);
        else if (location == DockLocation.LEFT)
            toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.LEFT);
        else if (location == DockLocation.BOTTOM)
            toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.BOTTOM);
        else if (location == DockLocation.RIGHT)
            toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.RIGHT);
        else
            return (Component[]) Clasz.components.emptyArray();
        Component[] components = new Component[toolWindows.length];
        for (int i = 0; i < toolWindows.length; i++)
            components[i] = toolWindows[i].getComponent();
        return components;
    }

    /**
     * The id is required and is the key for later lookups; title falls back to the id and icon to
     * the default icon.
     */
    @Override public void add(Component panel, DockLocation location, String id, String title, Icon icon) {
        assert ThreadUtils.isEventDispatchThread();
        if(id == null) throw new IllegalArgumentException("id == null");
        if(title == null) title = id;
        if(icon == null) icon = defaultIcon;

        // The title is recorded before dispatching, so it is kept in the bundle even when the
        // location turns out to be unsupported and only a warning is logged.
        resourceBundle.put(id, title);

        if(location == DockLocation.TOP)
            addToolWindow(id, title, icon, panel, ToolWindowAnchor.TOP);
        else if (location == DockLocation.LEFT)
            addToolWindow(id, title, icon, panel, ToolWindowAnchor.LEFT);
        else if (location == DockLocation.BOTTOM)
            addToolWindow(id, title, icon, panel, ToolWindowAnchor.BOTTOM);
        else if (location == DockLocation.RIGHT)
            addToolWindow(id, title, icon, panel, ToolWindowAnchor.RIGHT);
        else if (location == DockLocation.DOCUMENT) {
            // Document displays become tabs, and adding one fires contentAdded, which tells the
            // change listeners.
            addContent(id, title, icon, panel);
        }
        else
            log.warn("Unsupported dockablePanel location ! " + location);
    }

    /**
     * Throws when a tool window with this id is already registered; the check covers tool windows
     * only.
     */
    private void addToolWindow(String id, String title, Icon icon, Component component, ToolWindowAnchor anchor) {
        if(toolWindowManager.getToolWindow(id) != null) throw new IllegalArgumentException("Display with id " + id + " already exists!");

        // Registering fires toolWindowRegistered, which reports the display as added before the
        // map entry and property listener below are in place.
        ToolWindow toolWindow = toolWindowManager.registerToolWindow(id, title, icon, component, anchor);
        ((FloatingTypeDescriptor)toolWindow.getTypeDescriptor(ToolWindowType.FLOATING)).setAddToTaskBar(true);
        // This entry lets getDisplay find the component by id; remove deletes it again.
        toolWindows.put(id, component);
        toolWindow.addPropertyChangeListener(MyDoggyDisplays::propertyChanged);
    }

    /**
     * Shared by all tool windows, so the window is taken from the event source.
     */
    private static void propertyChanged(PropertyChangeEvent event) {
        String propertyName = event.getPropertyName();
        // A switch to the EXTERN type is turned straight back into DOCKED.
        if(propertyName.equals("type") && event.getNewValue().equals(ToolWindowType.EXTERN))
            ((ToolWindow) event.getSource()).setType(ToolWindowType.DOCKED);

        // On any visibility change the component's windowStateChanged gets a null event, so such
        // components must accept null.
        if(propertyName.equals("visible")) {
            Component component = ((MyDoggyToolWindow) event.getSource()).getComponent();
            if (component instanceof WindowStateListener)
                ((WindowStateListener)component).windowStateChanged(null);
        }
    }

    /**
     * Throws when a content with this id already exists; the content is closeable, shown in the
     * task bar when detached, and reports detach changes.
     */
    private void addContent(String id, String title, Icon icon, Component component) {
        if(toolWindowManager.getContentManager().getContent(id) != null) throw new IllegalArgumentException("Display with id " + id + " already exists!");

        Content content = toolWindowManager.getContentManager().addContent(id, title, icon, component);
        content.getContentUI().setCloseable(true);
        content.getContentUI().setAddToTaskBarWhenDetached(true);
        content.addPropertyChangeListener(MyDoggyDisplays::detachPropertyChange);
    }

    private static void detachPropertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("detached"))
            fireContentDetachedStateChanged(event.getSource(), event.getNewValue());
    }

    /**
     * Only document contents can be made closeable or not; for a tool window or an unknown
     * component this does nothing.
     */
    @Override public void setCloseable(Component component, boolean closeable) {
        assert ThreadUtils.isEventDispatchThread();
        Content content = getContent(component);
        if (content != null)
            content.getContentUI().setCloseable(closeable);
    }

    /**
     * Puts a detached document content back into the tab area; tool windows and unknown components
     * are ignored.
     */
    @Override public void attachComponent(Component component) {
        assert ThreadUtils.isEventDispatchThread();
        Content content = getContent(component);
        if (content == null)
            return;

        content.setDetached(false);
    }

    /**
     * Tool windows are checked first; a component that is neither a tool window nor a content is
     * ignored.
     */
    @Override public void showComponent(Component component) {
        assert ThreadUtils.isEventDispatchThread();
        ToolWindow window = getToolWindow(component);
        if (window != null) {
            window.setAvailable(true);
            window.setVisible(true);
            window.setActive(true);
            return ;
        }
        Content content = getContent(component);
        if (content == null)
            return;
        
        // Deselecting first makes the next select a real change even when the tab was already
        // selected, so the manager reports the selection again and the selection listeners run.
        content.setSelected(false);
        content.setSelected(true);
        // Raises the window holding the component, which for a detached content is its own window.
        Window containingWindow = WindowUtils.getContainingWindow(component);
        if (containingWindow != null)
            containingWindow.toFront();
    }

    /**
     * A tool window is only made unavailable, which showComponent reverses; a content is disabled
     * and minimized instead.
     */
    @Override public void hideComponent(Component component) {
        assert ThreadUtils.isEventDispatchThread();
        ToolWindow window = getToolWindow(component);
        if (window != null) {
            window.setAvailable(false);
            return ;
        }
        Content content = getContent(component);
        if(content != null) {
            content.setEnabled(false);
            content.setMinimized(true);
        }
    }

    /**
     * A tool window is unregistered, which fires displayRemoved with no chance to refuse; validate
     * then lays the manager out again.
     */
    @Override public void remove(Component component) {
        assert ThreadUtils.isEventDispatchThread();
        ToolWindow window = getToolWindow(component);
        if (window != null) {
            toolWindows.remove(window.getId());
            toolWindowManager.unregisterToolWindow(window.getId());
            toolWindowManager.validate();
            return;
        }
        
        // Content removal goes through the overridden removeContent, so change listeners can still
        // refuse it and the content then stays.
        Content content = getContent(component);
        if (content != null)
            toolWindowManager.getContentManager().removeContent(content);
    }

    /**
     * Tool windows are found through the id map, then document contents by id; null when the id
     * belongs to neither.
     */
    @Override public Component getDisplay(String id) {
        assert ThreadUtils.isEventDispatchThread();
        Component component = toolWindows.get(id);
        if(component != null) return component;

        Content content = toolWindowManager.getContentManager().getContent(id);
        if(content != null) return content.getComponent();

        return null;
    }

    /**
     * Tool window titles are checked before content titles; true on the first match.
     */
    @Override public boolean containsTitle(String title) {
        assert ThreadUtils.isEventDispatchThread();
        ToolWindow[] toolWindows = toolWindowManager.getToolWindows();
        for (ToolWindow toolWindow : toolWindows)
            if(TextUtils.equals(toolWindow.getTitle(), title)) return true;

        Content[] contents = toolWindowManager.getContentManager().getContents();
        for (Content content : contents)
            if(TextUtils.equals(content.getTitle(), title)) return true;

        return false;
    }

    /**
     * A null location gathers every display, in the order left, bottom, right, top and then
     * document contents.
     */
    @Override public List<Component> getDisplays(DockLocation dockLocation) {
        assert ThreadUtils.isEventDispatchThread();
        List<Component> displays = new ArrayList();
        if(dockLocation == null || dockLocation == DockLocation.LEFT) {
            ToolWindow[] toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.LEFT);
            for (ToolWindow toolWindow : toolWindows)
                displays.add(toolWindow.getComponent());
        }
        if(dockLocation == null || dockLocation == DockLocation.BOTTOM) {
            ToolWindow[] toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.BOTTOM);
            for (ToolWindow toolWindow : toolWindows)
                displays.add(toolWindow.getComponent());
        }
        if(dockLocation == null || dockLocation == DockLocation.RIGHT) {
            ToolWindow[] toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.RIGHT);
            for (ToolWindow toolWindow : toolWindows)
                displays.add(toolWindow.getComponent());
        }
        if(dockLocation == null || dockLocation == DockLocation.TOP) {
            ToolWindow[] toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.TOP);
            for (ToolWindow toolWindow : toolWindows)
                displays.add(toolWindow.getComponent());
        }
        if(dockLocation == null || dockLocation == DockLocation.DOCUMENT) {
            Content[] contents = toolWindowManager.getContentManager().getContents();
            for (Content content : contents)
                displays.add(content.getComponent());
        }
        return displays;
    }

    /**
     * Contents come before tool windows in the result, and duplicate titles give several entries;
     * an empty list means no match.
     */
    @Override public List<Component> getDisplaysByTitle(String title) {
        assert ThreadUtils.isEventDispatchThread();
        List<Component> displays = new ArrayList();
        Content[] contents = toolWindowManager.getContentManager().getContents();

        for (Content content : contents)
            if(TextUtils.equals(content.getTitle(), title)) displays.add(content.getComponent());

        ToolWindow[] toolWindows = toolWindowManager.getToolWindows();
        for (ToolWindow toolWindow : toolWindows)
            if(TextUtils.equals(toolWindow.getTitle(), title)) displays.add(toolWindow.getComponent());

        return displays;
    }

    /**
     * Duplicates are not filtered, so a listener added twice is called twice.
     */
    @Override public void addDisplaysChangeListener(DisplaysChangeListener listener) {
        changeListeners.add(listener);
    }

    @Override public void removeDisplaysChangeListener(DisplaysChangeListener listener) {
        changeListeners.remove(listener);
    }

    /**
     * Returns an array built from the current list contents.
     */
    @Override public DisplaysChangeListener[] getDisplaysChangeListeners() {
        return DisplaysChangeListener.clasz.newArrayFrom(changeListeners);
    }

    @Override public void addDisplaySelectionListener(DisplaySelectionListener listener) {
        selectionListeners.add(listener);
    }

    @Override public void removeDisplaySelectionListener(DisplaySelectionListener listener) {
        selectionListeners.remove(listener);
    }

    @Override public DisplaySelectionListener[] getDisplaySelectionListeners() {
        return DisplaySelectionListener.clasz.newArrayFrom(selectionListeners);
    }

    /**
     * Cleans up the manager first, then forgets all listeners; later events reach no one.
     */
    @Override public void dispose() {
        toolWindowManager.cleanup();
        changeListeners.clear();
        selectionListeners.clear();
    }

    /**
     * Contents are searched before tool windows; null when the component is neither.
     */
    @Override public String getTitle(Component component) {
        assert ThreadUtils.isEventDispatchThread();
        Content content = getContent(component);
        if(content != null)
            return content.getTitle();

        ToolWindow toolWindow = toolWindowManager.getToolWindow(component);
        if(toolWindow != null)
            return toolWindow.getTitle();

        return null;
    }

    /**
     * Linear scan by identity over all contents; null when the component belongs to none.
     */
    private Content getContent(Component component) {
        assert ThreadUtils.isEventDispatchThread();
        Content content = null;
        Content[] contents = toolWindowManager.getContentManager().getContents();
        for (Content c : contents) {
            if (c.getComponent() == component) {
                content = c;
                break;
            }
        }
        return content;
    }

    /**
     * Pair this with showAllHiddenToolWindows: a second call before showing clears the list and,
     * since the windows are already hidden, records none, so the later show reopens nothing.
     */
    public void hideAllOpenToolWindows() {
        assert ThreadUtils.isEventDispatchThread();
        hiddenOpenToolWindows.clear();
        for (ToolWindow toolWindow : toolWindowManager.getToolWindows())
            if (toolWindow.isVisible()) {
                hiddenOpenToolWindows.add(toolWindow);
                toolWindow.setVisible(false);
            }
    }

    /**
     * Reopens only the windows recorded by the last hide, then forgets them, so a second call does
     * nothing.
     */
    public void showAllHiddenToolWindows() {
        assert ThreadUtils.isEventDispatchThread();
        for (ToolWindow toolWindow : hiddenOpenToolWindows)
            toolWindow.setVisible(true);

        hiddenOpenToolWindows.clear();
    }

    /**
     * Linear scan by identity over all tool windows; null when none holds the component.
     */
    public ToolWindow getToolWindow(Component component) {
        assert ThreadUtils.isEventDispatchThread();
        ToolWindow res = null;
        for (ToolWindow toolWindow : toolWindowManager.getToolWindows()) {
            if (toolWindow.getComponent() == component) {
                res = toolWindow;
                break;
            }
        }
        return res;
    }

    @Override public JPanel getWindowManager() {
        return toolWindowManager;
    }

    /**
     * Targets running plugins whose exact class is DashboardPanel, so subclasses are skipped, and
     * only user-defined dashboards qualify.
     */
    @Override public void addPanelToDashboard(Component component) {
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
        // With no dashboard the user gets a message; with one it is used directly; with several
        // the user picks one, and cancelling the dialog yields null.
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

        if (dashboardPanel == null)
            return;

        // Brings the chosen dashboard forward before the frame is added.
        showComponent(dashboardPanel);
        // The component must be a JComponent or the cast fails when the timer fires; the frame is
        // added at least 200 ms after the timer starts.
        Timer timer = new Timer(200, event -> dashboardPanel.addFrame((JComponent)component)); // async
        timer.setRepeats(false);
        // The timer is started from a later event on the queue, so the delay runs only after
        // events already queued, such as those from showComponent, have been handled.
        EventQueue.invokeLater(timer::start);
    }

    /**
     * The toolbars go to the tabbed content UI of the document area.
     */
    @Override public void setToolBars(JComponent jComponent) {
        toolWindowManager.getContentManager().getContentManagerUI().setToolBars(jComponent);
    }

    /**
     * Only document contents get the new icon; tool windows and unknown components are ignored.
     */
    @Override public void setIcon(Component component, Icon icon) {
        Content content = getContent(component);
        if (content == null)
            return;

        content.setIcon(icon);
    }

    /**
     * Holds display titles keyed by id, filled by add, and serves them to the resource manager as
     * its user bundle.
     */
    private static class DisplayResourceBundle extends ResourceBundle {
        private HashMap<String, String> idNameMap = new HashMap<>();

        public void put(String id, String name) {
            idNameMap.put(id, name);
        }

        /**
         * Unknown ids give null here, which ResourceBundle.getObject turns into a parent lookup or
         * a MissingResourceException.
         */
        @Override protected Object handleGetObject(String s) {
            return idNameMap.get(s);
        }

        /**
         * Lists only this bundle's own ids, wrapping an iterator over the map's keys; entries
         * added while it is in use can make the iterator fail.
         */
        @Override public Enumeration<String> getKeys() {
            final Iterator<String> iterator = idNameMap.keySet().iterator();
            return new Enumeration<String>() {
                @Override public boolean hasMoreElements() {
                    return iterator.hasNext();
                }

                @Override public String nextElement() {
                    return iterator.next();
                }
            };
        }
    }
}
