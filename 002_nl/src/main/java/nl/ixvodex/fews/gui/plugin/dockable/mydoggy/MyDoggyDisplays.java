/*
 * Adapts a docking tool-window manager to the Displays interface. Panels added at TOP, LEFT,
 * BOTTOM or RIGHT become anchored tool windows, and DOCUMENT panels become tabbed contents. The
 * constructor configures the manager and turns its registration, visibility and content events
 * into calls on two listener lists. All lookups by component scan the manager's current tool
 * windows and contents and compare them by identity. hideAllOpenToolWindows and
 * showAllHiddenToolWindows share one list of remembered windows, so they are meant to be called in
 * pairs.
 */
package nl.ixvodex.fews.gui.plugin.dockable.mydoggy;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaySelectionEvent;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaySelectionListener;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaysChangeEvent;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaysChangeListener;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;

import org.apache.log4j.Logger;
import org.branofen.xing.mydoggy.Content;
import org.branofen.xing.mydoggy.ContentManagerListener;
import org.branofen.xing.mydoggy.Dockable;
import org.branofen.xing.mydoggy.FloatingTypeDescriptor;
import org.branofen.xing.mydoggy.TabbedContentManagerUI;
import org.branofen.xing.mydoggy.ToolWindow;
import org.branofen.xing.mydoggy.ToolWindowAnchor;
import org.branofen.xing.mydoggy.ToolWindowManagerListener;
import org.branofen.xing.mydoggy.ToolWindowType;
import org.branofen.xing.mydoggy.event.ContentManagerEvent;
import org.branofen.xing.mydoggy.event.ToolWindowManagerEvent;
import org.branofen.xing.mydoggy.plaf.MyDoggyToolWindowManager;
import org.branofen.xing.mydoggy.plaf.ui.ResourceManager;
import org.branofen.xing.mydoggy.plaf.ui.content.MyDoggyTabbedContentManagerUI;

public class MyDoggyDisplays implements Displays {
    private static final Logger log = Logger.getLogger(MyDoggyDisplays.class);

    /**
     * Filled by addDisplaysChangeListener and emptied by dispose; listeners are notified in the
     * order they were added.
     */
    private List<DisplaysChangeListener> changeListeners;
    private ArrayList<DisplaySelectionListener> selectionListeners;

	/**
	 * Maps each added id to its title, because add puts the pair here. The constructor installs it
	 * as the manager's user bundle so the manager can resolve ids to titles.
	 */
	private DisplayResourceBundle resourceBundle = new DisplayResourceBundle(null);
    /**
     * Loaded from the resource fews.png beside this class; add uses it whenever it is given a null
     * icon.
     */
    private Icon DEFAULT_ICON = new ImageIcon(getClass().getResource("fews.png"));


    /**
     * Holds the tool windows that hideAllOpenToolWindows made invisible, so that
     * showAllHiddenToolWindows can restore exactly those.
     */
    private List<ToolWindow> hiddenOpenToolWindows = new ArrayList<ToolWindow>();

    /**
     * The override resolves resourceText with its parameters through the manager's own inherited
     * resourceManager. It then hands the finished string to the two-argument superclass method, so
     * aggregation labels are localized before they are set.
     */
    private final MyDoggyToolWindowManager toolWindowManager = new MyDoggyToolWindowManager(Locale.getDefault()) {
		public void setToolWindowAggregationText(final Integer count, final String resourceText, final String... parameters) {
			super.setToolWindowAggregationText(count, resourceManager.getString(resourceText, parameters));
		}

	};

    public MyDoggyDisplays() {
		assert ThreadUtils.isEventDispatchThread();

		// The cast relies on the content manager UI being the tabbed implementation. Tabs are
		// always shown, even for a single content, and they sit at the bottom.
		MyDoggyTabbedContentManagerUI contentManagerUI = (MyDoggyTabbedContentManagerUI) toolWindowManager.getContentManager().getContentManagerUI();
		contentManagerUI.setShowAlwaysTab(true);
		contentManagerUI.setTabPlacement(TabbedContentManagerUI.TabPlacement.BOTTOM);

		if (toolWindowManager == null)
			throw new IllegalArgumentException("toolWindowManager == null");
		final ResourceManager resourceManager = toolWindowManager.getResourceManager();
		resourceManager.putBoolean("dialog.owner.enabled", false);
		resourceManager.setUserBundle(resourceBundle);

		changeListeners = new ArrayList<DisplaysChangeListener>();
        selectionListeners = new ArrayList<DisplaySelectionListener>();

        // Registering or unregistering a tool window reaches change listeners as displayAdded or
        // displayRemoved; group events are ignored.
        toolWindowManager.addToolWindowManagerListener(new ToolWindowManagerListener() {
            public void toolWindowRegistered(final ToolWindowManagerEvent event) {
				fireToolWindowRegistered(event.getToolWindow());
            }

            public void toolWindowUnregistered(final ToolWindowManagerEvent event) {
				fireToolWindowUnRegistered(event.getToolWindow());
            }

            public void toolWindowGroupAdded(final ToolWindowManagerEvent event) {
            }

            public void toolWindowGroupRemoved(final ToolWindowManagerEvent event) {
            }
        });

		// The new value of this internal "visible" event is the ToolWindow itself. Selection fires
		// only when the window is both visible and available, so a window made unavailable by
		// hideComponent never reports a selection.
		toolWindowManager.addInternalPropertyChangeListener("visible", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				ToolWindow toolWindow = (ToolWindow)event.getNewValue();
				if (toolWindow.isVisible() && toolWindow.isAvailable()) {
					fireDockableSelected(toolWindow);
				}
			}
		});
        // Added contents reach change listeners as displayAdded, and selected contents reach
        // selection listeners. A content removal produces no notification from this listener.
        toolWindowManager.getContentManager().addContentManagerListener(new ContentManagerListener() {
            public void contentAdded(final ContentManagerEvent event) {
				fireContentAdded(event);
            }

            public void contentRemoved(final ContentManagerEvent event) {
            }

            public void contentSelected(final ContentManagerEvent event) {
				fireDockableSelected(event.getContent());
            }
        });
    }

    /**
     * Runs when a tool window's or content's "detached" property changes; the value must be a
     * Boolean. Only a component that implements WindowStateListener is told, through a synthetic
     * WINDOW_STATE_CHANGED event with old state 0 and its containing window as source. For
     * example, detached=true sends newState 1237 (Boolean.FALSE.hashCode()) and detached=false
     * sends 1231.
     */
    private void fireContentDetachedStateChanged(Object contentObj, Object value) {
        Component comp = ((Dockable)contentObj).getComponent();
        if (comp instanceof WindowStateListener) {
            // the new state is the hash code of the inverted detached flag
            int newState = ((Boolean) value).booleanValue() ? Boolean.FALSE.hashCode() : Boolean.TRUE.hashCode();
            Window window = WindowUtils.getContainingWindow(comp);
            WindowEvent event = new WindowEvent(window, WindowEvent.WINDOW_STATE_CHANGED, 0, newState);
            ((WindowStateListener)comp).windowStateChanged(event);
        }
    }

    /**
     * The event carries the dockable's component as its source. Contents go to
     * displaySelectionChanged and tool windows to toolSelectionChanged.
     */
    private void fireDockableSelected(Dockable dockable) {
        Component component = dockable.getComponent();
        DisplaySelectionEvent displaySelectionEvent = new DisplaySelectionEvent(component);
        for (DisplaySelectionListener listener : selectionListeners) {
            if (dockable instanceof Content)
                listener.displaySelectionChanged(displaySelectionEvent);
            else
                listener.toolSelectionChanged(displaySelectionEvent);
        }
    }

	/**
	 * Stops at the first listener that returns false, so later listeners are not asked. It returns
	 * true only when every listener agrees.
	 */
	private boolean fireDisplayRemoved(Content content) {
        DisplaysChangeEvent event = new DisplaysChangeEvent(content.getComponent(), content.getId(),  this);
        for (DisplaysChangeListener listener : changeListeners)
            if (!listener.displayRemoved(event))  // content changes are allowed to cancel the close operation. toolWindows don't
                return false;

		return true;
	}

	private void fireContentAdded(ContentManagerEvent event) {
		DisplaysChangeEvent displaysChangeEvent = new DisplaysChangeEvent(event.getContent().getComponent(), event.getContent().getId(), this);
		for (DisplaysChangeListener listener : changeListeners)
			listener.displayAdded(displaysChangeEvent);
	}

    /**
     * Builds the same component-and-id event as fireContentAdded does, so listeners cannot tell
     * from the event whether a tool window or a content arrived.
     */
    private void fireToolWindowRegistered(Dockable toolWindow) {
        DisplaysChangeEvent event = new DisplaysChangeEvent(toolWindow.getComponent(), toolWindow.getId(),  this);
        for (DisplaysChangeListener listener : changeListeners)
            listener.displayAdded(event);
    }

    /**
     * The boolean returned by displayRemoved is ignored here, and every listener is notified
     * regardless.
     */
    private void fireToolWindowUnRegistered(Dockable toolWindow) {
        DisplaysChangeEvent event = new DisplaysChangeEvent(toolWindow.getComponent(), toolWindow.getId(),  this);
        for (DisplaysChangeListener listener : changeListeners)
            listener.displayRemoved(event);
    }

	/**
	 * DOCUMENT returns the content components in the content manager's order, and each anchor
	 * returns its tool windows' components. Any other value, null included, gives an empty array,
	 * unlike getDisplays, where null means every location.
	 */
	public Component[] getDisplaysForDockLocation(DockLocation dockLocation) {
		assert ThreadUtils.isEventDispatchThread();

		ToolWindow[] toolWindows;
		if (dockLocation == DockLocation.DOCUMENT) {
			Content[] contents = toolWindowManager.getContentManager().getContents();
			Component[] comps = new Component[contents.length];
			for (int i = 0; i < contents.length; i++) {
				comps[i] = contents[i].getComponent();
			}
			return comps;
		}
		else if (dockLocation == DockLocation.TOP) {
			toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.TOP);
		}
		else if (dockLocation == DockLocation.LEFT) {
			toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.LEFT);
		}
		else if (dockLocation == DockLocation.BOTTOM) {
			toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.BOTTOM);
		}
		else if (dockLocation == DockLocation.RIGHT) {
			toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.RIGHT);
		}
		else {
			return Clasz.components.emptyArray();
		}
		Component[] comps = new Component[toolWindows.length];
		for (int i = 0; i < toolWindows.length; i++) {
			comps[i] = toolWindows[i].getComponent();
		}
		return comps;

	}

	/**
	 * The id is required, the title falls back to the id and the icon to DEFAULT_ICON. For
	 * example, add(panel, LEFT, "map", null, null) registers tool window "map" titled "map" with
	 * the fews.png icon. The title goes into the bundle before the location is checked, so an
	 * unsupported location is only logged.
	 */
	@Override
	public void add(Component dockablePanel, DockLocation location, String id, String title, Icon icon) {
		assert ThreadUtils.isEventDispatchThread();

		if (id == null)
			throw new IllegalArgumentException("id == null");
		if (title == null)
			title = id;
		if (icon == null)
			icon = DEFAULT_ICON;

		resourceBundle.put(id, title);
		if (location == DockLocation.TOP) {
			addToolWindow(id, title, icon, dockablePanel, ToolWindowAnchor.TOP);
		}
		else if (location == DockLocation.LEFT) {
			addToolWindow(id, title, icon, dockablePanel, ToolWindowAnchor.LEFT);
		}
		else if (location == DockLocation.BOTTOM) {
			addToolWindow(id, title, icon, dockablePanel, ToolWindowAnchor.BOTTOM);
		}
		else if (location == DockLocation.RIGHT) {
			addToolWindow(id, title, icon, dockablePanel, ToolWindowAnchor.RIGHT);
		}
		else if (location == DockLocation.DOCUMENT) {
			addContent(id, title, icon, dockablePanel);
		}
		else {
			log.warn("Unsupported dockablePanel location ! "+ location);
		}
	}

	/**
	 * Duplicate ids are checked only among tool windows, and addContent checks only among
	 * contents. The same id can therefore exist once as each, and getDisplay then returns the tool
	 * window.
	 */
	private void addToolWindow(String id, String title, Icon icon, Component dockablePanel, ToolWindowAnchor anchor) {
		if (toolWindowManager.getToolWindow(id) == null) {
			ToolWindow toolWindow = toolWindowManager.registerToolWindow(id, title, icon, dockablePanel, anchor);
            ((FloatingTypeDescriptor)toolWindow.getTypeDescriptor(ToolWindowType.FLOATING)).setAddToTaskBar(true);
            // Forwards detached changes so the panel can react to leaving or rejoining the main
            // window.
            toolWindow.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if ("detached".equals(evt.getPropertyName()))
                        fireContentDetachedStateChanged(evt.getSource(), evt.getNewValue());
                }
            });
        } else
			throw new IllegalArgumentException("Display with id " + id +" already exists!");

    }

	private void addContent(String id, String title, Icon icon, Component dockablePanel) {
		if (toolWindowManager.getContentManager().getContent(id) == null) {
			Content content = toolWindowManager.getContentManager().addContent(id, title, icon, dockablePanel);
			// New contents can be closed by the user and get a taskbar entry when detached.
			content.getContentUI().setCloseable(true);
			content.getContentUI().setAddToTaskBarWhenDetached(true);
            content.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if ("detached".equals(evt.getPropertyName()))
                        fireContentDetachedStateChanged(evt.getSource(), evt.getNewValue());
                }
            });
		} else
			throw new IllegalArgumentException("Display with id " + id +" already exists!");

	}

	/**
	 * Affects only contents; a component that belongs to a tool window or is unknown is left
	 * unchanged.
	 */
	public void setCloseable(Component comp, boolean closeable) {
		assert ThreadUtils.isEventDispatchThread();

		Content content = getContent(comp);
		if (content != null) {
			content.getContentUI().setCloseable(closeable);
		}
	}

	/**
	 * Contents take the given flag. For a tool window the argument is not used; the window is
	 * simply set to not detached.
	 */
	public void setDetachable(Component comp, boolean detachable) {
		assert ThreadUtils.isEventDispatchThread();

		Content content = getContent(comp);
		if (content != null)
			content.getContentUI().setDetachable(detachable);
        ToolWindow toolWindow = getToolWindow(comp);
        if (toolWindow != null)
            toolWindow.setDetached(false);
    }

	/**
	 * A tool window is made available first, because the visibility listener ignores unavailable
	 * windows, then shown and activated. A content is selected and its containing window is
	 * raised. A component known to neither is ignored.
	 */
	public void showComponent(Component comp) {
		assert ThreadUtils.isEventDispatchThread();

        ToolWindow toolWindow = getToolWindow(comp);
		if (toolWindow != null) {
            toolWindow.setAvailable(true);
            toolWindow.setVisible(true);
            toolWindow.setActive(true);
            return;
        }

        Content content = getContent(comp);

        if (content ==null)
            return;
        content.setSelected(true);

        Window window = WindowUtils.getContainingWindow(comp);
        if (window != null)
            window.toFront();
	}

	/**
	 * A tool window is made unavailable rather than unregistered, so showComponent can bring it
	 * back. A content is disabled and minimized but stays in the content manager.
	 */
	public void hideComponent(Component comp) {
		assert ThreadUtils.isEventDispatchThread();

		ToolWindow toolWindow = getToolWindow(comp);
		if (toolWindow != null) {
			toolWindow.setAvailable(false);
			return;
		}

		Content content = getContent(comp);
		if (content != null) {
			content.setEnabled(false);
            content.setMinimized(true);
		}
	}

	/**
	 * Unregistering fires toolWindowUnregistered, which notifies change listeners, and validate
	 * then lays the manager out again. Contents are removed through the content manager.
	 */
	public void remove(Component comp) {
		assert ThreadUtils.isEventDispatchThread();

		ToolWindow toolWindow = getToolWindow(comp);
		if (toolWindow != null) {
			toolWindowManager.unregisterToolWindow(toolWindow.getId());
			toolWindowManager.validate();
			return;
		}

		Content content = getContent(comp);
		if (content != null)
			toolWindowManager.getContentManager().removeContent(content);
	}

	/**
	 * Tool window ids are checked before content ids; it returns null when neither holds the id.
	 */
	public Component getDisplay(String id) {
		assert ThreadUtils.isEventDispatchThread();

		ToolWindow toolWindow = toolWindowManager.getToolWindow(id);
		if (toolWindow != null)
			return toolWindow.getComponent();

		Content content = toolWindowManager.getContentManager().getContent(id);
        if (content != null)
            return content.getComponent();

        return null;
	}

    /**
     * Searches tool window titles first and then content titles, returning at the first match.
     */
    public boolean containsTitle(String title) {
        assert ThreadUtils.isEventDispatchThread();

        for (ToolWindow toolWindow : toolWindowManager.getToolWindows()) {
            if (TextUtils.equals(toolWindow.getTitle(), title))
                return true;
        }
        for (Content content : toolWindowManager.getContentManager().getContents()) {
            if (TextUtils.equals(content.getTitle(), title))
                return true;
        }
        return false;
    }

	/**
	 * Null collects every location in the order LEFT, BOTTOM, RIGHT, TOP, DOCUMENT. For example,
	 * one left tool window and two contents give [left, content1, content2].
	 */
	public List<Component> getDisplays(DockLocation dockLocation) {
		assert ThreadUtils.isEventDispatchThread();

		List<Component> displays = new ArrayList<Component>();
		if (dockLocation == null || dockLocation ==  DockLocation.LEFT) {
			ToolWindow[] toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.LEFT);
			for (ToolWindow toolWindow : toolWindows)
				displays.add(toolWindow.getComponent());
		}
		if (dockLocation == null || dockLocation ==  DockLocation.BOTTOM) {
			ToolWindow[] toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.BOTTOM);
			for (ToolWindow toolWindow : toolWindows)
				displays.add(toolWindow.getComponent());
		}
		if (dockLocation == null || dockLocation ==  DockLocation.RIGHT) {
			ToolWindow[] toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.RIGHT);
			for (ToolWindow toolWindow : toolWindows)
				displays.add(toolWindow.getComponent());
		}
		if (dockLocation == null || dockLocation ==  DockLocation.TOP) {
			ToolWindow[] toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.TOP);
			for (ToolWindow toolWindow : toolWindows)
				displays.add(toolWindow.getComponent());
		}
		if (dockLocation == null || dockLocation ==  DockLocation.DOCUMENT) {
			for (Content content : toolWindowManager.getContentManager().getContents()) {
				displays.add(content.getComponent());
			}
		}
		return displays;

	}

	/**
	 * Every component whose title matches is returned, contents before tool windows; the list is
	 * empty when nothing matches.
	 */
	public List<Component> getDisplaysByTitle(String title) {
		assert ThreadUtils.isEventDispatchThread();

		List<Component> displays = new ArrayList<Component>();
		for (Content content : toolWindowManager.getContentManager().getContents()) {
			if (TextUtils.equals(content.getTitle(), title))
				displays.add(content.getComponent());
		}
		for (ToolWindow toolWindow : toolWindowManager.getToolWindows()) {
			if (TextUtils.equals(toolWindow.getTitle(), title))
				displays.add(toolWindow.getComponent());
		}
		return displays;
	}

    public void addDisplaysChangeListener(DisplaysChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeDisplaysChangeListener(DisplaysChangeListener listener) {
        changeListeners.remove(listener);
    }

    public DisplaysChangeListener[] getDisplaysChangeListeners() {
        return DisplaysChangeListener.clasz.newArrayFrom(changeListeners);
    }

    public void addDisplaySelectionListener(DisplaySelectionListener listener) {
        selectionListeners.add(listener);
    }

    public void removeDisplaySelectionListener(DisplaySelectionListener listener) {
        selectionListeners.remove(listener);
    }

    public DisplaySelectionListener[] getDisplaySelectionListeners() {
        return DisplaySelectionListener.clasz.newArrayFrom(selectionListeners);
    }

	/**
	 * Cleans up the manager before emptying both listener lists; unlike most methods it does not
	 * assert the event dispatch thread.
	 */
	public void dispose() {
        toolWindowManager.cleanup();

		changeListeners.clear();
        selectionListeners.clear();
	}

	/**
	 * Contents are checked before tool windows; it returns null for a component known to neither.
	 */
	public String getTitle(Component comp) {
		assert ThreadUtils.isEventDispatchThread();

		Content content = getContent(comp);
        if (content != null)
            return content.getTitle();

			ToolWindow toolWindow = getToolWindow(comp);
            if (toolWindow != null)
                return toolWindow.getTitle();

		return null;
	}

    /**
     * Scans linearly and compares by identity, so only the exact component instance passed to add
     * is found.
     */
    private Content getContent(Component component) {
		assert ThreadUtils.isEventDispatchThread();

        for (Content content : toolWindowManager.getContentManager().getContents()) {
            if (content.getComponent() == component)
                return content;
        }
        return null;
    }

    /**
     * The remembered list is cleared first, so call showAllHiddenToolWindows before calling this
     * again. A second call empties the list, and because the windows are already invisible none
     * are recorded again.
     */
    public void hideAllOpenToolWindows() {
		assert ThreadUtils.isEventDispatchThread();

        hiddenOpenToolWindows.clear();
        for (ToolWindow toolWindow : toolWindowManager.getToolWindows()) {
            if (toolWindow.isVisible()) {
                hiddenOpenToolWindows.add(toolWindow);
                toolWindow.setVisible(false);
            }
        }
    }

    /**
     * Restores only the remembered windows, then forgets them, so a repeated call does nothing.
     */
    public void showAllHiddenToolWindows() {
		assert ThreadUtils.isEventDispatchThread();

        for (ToolWindow toolWindow : hiddenOpenToolWindows)
            toolWindow.setVisible(true);
        hiddenOpenToolWindows.clear();
    }

    /**
     * Linear identity scan over the registered tool windows; it returns null when the component is
     * not the panel of any of them.
     */
    public ToolWindow getToolWindow(Component component) {
		assert ThreadUtils.isEventDispatchThread();

        for (ToolWindow toolWindow : toolWindowManager.getToolWindows()) {
            if (toolWindow.getComponent() == component)
                return toolWindow;
        }
        return null;
    }

	/**
	 * The manager is itself a JPanel; the caller places it in the main window to host all tool
	 * windows and contents.
	 */
	public JPanel getWindowManager() {
		return toolWindowManager;
	}
}
