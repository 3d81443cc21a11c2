/*
 * Presents application components as docked displays using a docking tool-window manager:
 * components placed at the four edge locations become tool windows, and document-location
 * components become tabbed contents in the central area. The anonymous manager subclass installs
 * the content manager and icon loading, and the constructor wires manager, tool-window and content
 * events into two listener lists: change listeners hear additions and removals, selection
 * listeners hear activation. The two listener lists and an id-to-title bundle are state shared by
 * the add helpers and the fire methods. Components are found again by identity scans over the
 * registered tool windows and contents. Nearly every public method asserts it runs on the event
 * dispatch thread.
 */
package nl.ixvodex.fews.gui.plugin.dockable.mydoggy;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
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
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;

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
import org.branofen.xing.mydoggy.plaf.MyDoggyToolWindow;
import org.branofen.xing.mydoggy.plaf.MyDoggyToolWindowManager;
import org.branofen.xing.mydoggy.plaf.ui.DockableDescriptor;
import org.branofen.xing.mydoggy.plaf.ui.ResourceManager;
import org.branofen.xing.mydoggy.plaf.ui.content.MyDoggyTabbedContentManagerUI;
import org.branofen.xing.mydoggy.plaf.ui.look.MyDoggyResourceManager;

/**
 * Implementation of the {@linkplain Displays} API based on the MyDoggy docking
 * framework, handling the presentation of {@linkplain Component}s at a
 * {@linkplain DockLocation}.
 * 
 * <p>
 * Components docked at the Left, Right, Top and Bottom locations are registered as
 * {@linkplain ToolWindow}s. Components docked at {@linkplain DockLocation#DOCUMENT}
 * are added as {@linkplain Content} to the main content area in the
 * {@link #add(Component, DockLocation, String, String, Icon)} method.
 * </p>
 */
public class MyDoggyDisplays implements Displays
{
	// ////////////////////////////////////////////////////////////////////////
	// Class variables
	// ////////////////////////////////////////////////////////////////////////

	private static final Messages MESSAGES = Messages.initLanguage(MyDoggyDisplays.class.getPackageName(), "MyDoggyDisplays");

	private static final Logger log = LogManager.getLogger();

	/**
	 * Notified of displays added and removed; a plain list, so a listener added twice is notified
	 * twice and remove drops only its first occurrence.
	 */
	private List<DisplaysChangeListener> changeListeners;

	/**
	 * Notified when a display or tool gains selection or becomes visible; same duplicate rules as
	 * the change listener list.
	 */
	private ArrayList<DisplaySelectionListener> selectionListeners;

	/**
	 * Small resource bundle mapping the ids of the different
	 * {@link Dockable}s (but mostly {@link Content}s) to their display names.
	 */
	private DisplayResourceBundle resourceBundle = new DisplayResourceBundle();

	/**
	 * A default icon for the different display tabs.
	 */
	private Icon DEFAULT_ICON = new ImageIcon(getClass().getResource("fews.png"));

	//List of tool windows that were open and have been hidden
	private List<ToolWindow> hiddenOpenToolWindows = new ArrayList<ToolWindow>();

    /**
     * Manager subclass that swaps in a custom content manager and icon-loading resource manager;
     * it is built as a field initializer, so it exists before the constructor body configures it.
     */
    private final MyDoggyToolWindowManager toolWindowManager = new MyDoggyToolWindowManager(Locale.getDefault(),null){
		
		// Set to the last content whose tab close was allowed by the change listeners, after its
		// component has been detached.
		private Content lastClosedContent = null;

		@Override
		protected void initContentManager() {
			// Installs the custom content manager and tab UI, then registers the manager itself
			// and a content listener on it.
			contentManager = new DisplayContentManager(this, this);
			contentManager.setContentManagerUI(new MyDoggyTabbedContentManagerUI());
			contentManager.addPropertyChangeListener(this);
			contentManager.addContentManagerListener(new DisplayContentManagerListener(this));
			// Gives change listeners a veto over closing a tab: returning false from this callback
			// keeps the content open.
			contentManager.getContentManagerUI().addContentManagerUIListener(new ContentManagerUIListener() {
				public boolean contentUIRemoving(ContentManagerUIEvent event) {
					 
					final Content content = event.getContentUI().getContent();
					// Any change listener answering false to displayRemoved stops the close; only
					// when all agree is the component cleared from the content.
					final boolean removable = fireDisplayRemoved(content);
					if(removable){
						content.setComponent(null);
						lastClosedContent = content;
					}
					return removable;
				} 
				public void contentUIDetached(ContentManagerUIEvent event) {
				}
			});
		}

        protected void initUI(Locale locale) {

        this.setResourceManager(new MyDoggyResourceManager() {
            @Override
            protected Icon loadIcon(String id) {
                // Every icon the library loads is rebuilt through IconUtils; the cast requires the
                // loaded icon to be an ImageIcon, and an IOException is rethrown unchecked so
                // loading cannot continue silently.
                Icon icon = super.loadIcon(id);
                try {
                    return IconUtils.createIcon((ImageIcon) icon);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        resourceManager.setLocale(locale);

        // Sets the two border colours the resource manager looks up under these keys.
        this.resourceManager.putColor("RAB_MOUSE_IN_BORDER", Color.ORANGE);
        this.resourceManager.putColor("RAB_MOUSE_OUT_BORDER", Color.WHITE);
    }
	};

	// ////////////////////////////////////////////////////////////////////////
	// Class constructors
	// ////////////////////////////////////////////////////////////////////////

	public MyDoggyDisplays()
	{
		// All setup touches Swing components, so it must run on the event dispatch thread.
		assert ThreadUtils.isEventDispatchThread();
		MyDoggyTabbedContentManagerUI contentManagerUI = (MyDoggyTabbedContentManagerUI)toolWindowManager.getContentManager().getContentManagerUI();
		// Tabs stay visible even with a single document, and sit below the content area.
		contentManagerUI.setShowAlwaysTab(true); 
		contentManagerUI.setTabPlacement(TabbedContentManagerUI.TabPlacement.BOTTOM);
		if (toolWindowManager == null)
		throw new IllegalArgumentException("toolWindowManager == null");

		ResourceManager resourceManager = toolWindowManager.getResourceManager();
		// Disables the dialog.owner.enabled option and makes the manager resolve ids to titles
		// through this class's own bundle.
		resourceManager.putBoolean("dialog.owner.enabled", false);
		resourceManager.setUserBundle(resourceBundle);

		// The lists are created before any listener is attached to the manager, so registration
		// events fired later always find them.
		changeListeners = new ArrayList<DisplaysChangeListener>();
		selectionListeners = new ArrayList<DisplaySelectionListener>();

		toolWindowManager.addToolWindowManagerListener(new ToolWindowManagerListener()
		{
			// Tool-window registration and unregistration are reported to change listeners as
			// display added and removed.
			public void toolWindowRegistered(final ToolWindowManagerEvent event)
			{
				fireToolWindowRegistered(event.getToolWindow());
			}

			public void toolWindowUnregistered(final ToolWindowManagerEvent event)
			{
				fireToolWindowUnRegistered(event.getToolWindow());
			}

			public void toolWindowGroupAdded(final ToolWindowManagerEvent event) { }

			public void toolWindowGroupRemoved(final ToolWindowManagerEvent event) { }
		});

		toolWindowManager.addInternalPropertyChangeListener("visible", new PropertyChangeListener()
		{
			@Override
            public void propertyChange(final PropertyChangeEvent event)
			{
				// Only a change to exactly Boolean.TRUE counts; hiding a dockable fires no
				// selection event.
				if (event.getNewValue() == Boolean.TRUE)
				{
					final DockableDescriptor source = (DockableDescriptor)event.getSource();
					fireDockableSelected(source.getDockable());
				}
			}
		});

		toolWindowManager.getContentManager().addContentManagerListener(new ContentManagerListener()
		{
			// Content removal is reported through the close veto in the manager subclass, so this
			// listener ignores contentRemoved.
			public void contentAdded(final ContentManagerEvent event)
			{
				fireContentAdded(event);
			}

			public void contentRemoved(final ContentManagerEvent event) { }

			public void contentSelected(final ContentManagerEvent event)
			{
				fireDockableSelected(event.getContent());
			}
		});
	}

	/**
	 * Tells a document component that implements WindowStateListener that its content was detached
	 * into, or docked back from, its own window.
	 */
	private void fireContentDetachedStateChanged(final Object source, final Object newValue)
	{
		final Component component = ((Content)source).getComponent();
		if (component instanceof WindowStateListener)
		{
			// The detached flag is passed inverted and encoded as a Boolean hash code rather than
			// a Frame state constant, so a receiver must compare newState against those hash
			// codes.
			final int newState = ((Boolean)newValue).booleanValue() ? Boolean.FALSE.hashCode() : Boolean.TRUE.hashCode();
			// The event source is the window currently holding the component, which differs after
			// detaching.
			final Window window = WindowUtils.getContainingWindow(component);
			final WindowEvent event = new WindowEvent(window, WindowEvent.WINDOW_STATE_CHANGED, Frame.NORMAL, newState);
			((WindowStateListener)component).windowStateChanged(event);
		}
	}

	/**
	 * Routes one shared event to each selection listener: contents go to displaySelectionChanged,
	 * tool windows to toolSelectionChanged.
	 */
	private void fireDockableSelected(final Dockable dockable)
	{
		final Component component = dockable.getComponent();
		final DisplaySelectionEvent displaySelectionEvent = new DisplaySelectionEvent(component);
		for (final DisplaySelectionListener listener : selectionListeners)
		{
			if (dockable instanceof Content)
			{
				listener.displaySelectionChanged(displaySelectionEvent);
			}
			else
			{
				listener.toolSelectionChanged(displaySelectionEvent);
			}
		}
	}

	/**
	 * Returns true only if every change listener accepts the removal; with no listeners the
	 * removal is always allowed.
	 */
	private boolean fireDisplayRemoved(Content content)
	{
		final DisplaysChangeEvent displaysChangeEvent = new DisplaysChangeEvent(content.getComponent(), content.getId(), this);
		for (DisplaysChangeListener listener : changeListeners)
		{
			// The first listener to refuse ends the loop, so listeners after it are not told about
			// the attempted removal.
			final boolean consumed = !listener.displayRemoved(displaysChangeEvent);
			if(consumed)
				return false;
		}
		return true;
	}

	/**
	 * Reports a newly added content to every change listener; no veto is possible on addition.
	 */
	private void fireContentAdded(final ContentManagerEvent event)
	{
		final DisplaysChangeEvent displaysChangeEvent = new DisplaysChangeEvent(event.getContent().getComponent(), event.getContent().getId(), this);
		for (final DisplaysChangeListener listener : changeListeners)
		{
			listener.displayAdded(displaysChangeEvent);
		}
	}

	private void fireToolWindowRegistered(final Dockable dockable)
	{
		final DisplaysChangeEvent displaysChangeEvent = new DisplaysChangeEvent(dockable.getComponent(), dockable.getId(), this);
		for (final DisplaysChangeListener listener : changeListeners)
		{
			listener.displayAdded(displaysChangeEvent);
		}
	}

	/**
	 * Unregistration cannot be vetoed: the listeners' answers to displayRemoved are ignored here.
	 */
	private void fireToolWindowUnRegistered(final Dockable dockable)
	{
		final DisplaysChangeEvent displaysChangeEvent = new DisplaysChangeEvent(dockable.getComponent(), dockable.getId(), this);
		for (final DisplaysChangeListener listener : changeListeners)
		{
			listener.displayRemoved(displaysChangeEvent);
		}
	}

	/**
	 * Returns the components at one location as a new array; DOCUMENT reads contents, the edges
	 * read tool windows by anchor, and any other value, including null, yields an empty array.
	 */
	public  Component[] getDisplaysForDockLocation(DockLocation dockLocation)
    {
		assert ThreadUtils.isEventDispatchThread();
		if (dockLocation == DockLocation.DOCUMENT)
		{
			final Content[] contents = toolWindowManager.getContentManager().getContents();
			final Component[] components = new Component[contents.length];
			for (int i = 0; i < contents.length; i++)
			{
				components[i] = contents[i].getComponent();
			}
			return components;
		}
		final ToolWindow[] toolWindows;
		if (dockLocation == DockLocation.TOP) 
			toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.TOP);
		else if (dockLocation == DockLocation.LEFT) 
			toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.LEFT);
		else if (dockLocation == DockLocation.BOTTOM) 
			toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.BOTTOM);
		else if (dockLocation == DockLocation.RIGHT) 
			toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.RIGHT);
		else 
			return Clasz.components.emptyArray();
		final Component[]  components = new Component[toolWindows .length];
		for (int i = 0; i < toolWindows .length; i++)
		{
			components[i] = toolWindows [i].getComponent();
		}
		return components;
	}

	/**
	 * Docks a component under a unique id. A null display name falls back to the id and a null
	 * icon to the default icon; an unsupported location, including null, is logged and nothing is
	 * added.
	 */
	@Override
	public void add(final Component componentToDock,
						   final DockLocation dockLocation,
						   String questId,
						   String displayName,
						   Icon icon)
	{
		assert ThreadUtils.isEventDispatchThread();
		// The id is the only lookup key for getDisplay and the title bundle, so it cannot be
		// absent.
		if (questId == null)
			throw new IllegalArgumentException("id == null");

		if (displayName == null)
			displayName = questId;
		
		if (icon == null)
			icon = DEFAULT_ICON;

		// The id to display name entry is stored by the add helpers just before registration,
		// because this bundle is the manager's user bundle and resolves ids to titles. A duplicate
		// id leaves the stored name untouched.

		if (dockLocation == DockLocation.TOP)
		{
			addToolWindow(questId, displayName, icon, componentToDock, ToolWindowAnchor.TOP);
		}
		else if (dockLocation == DockLocation.LEFT)
		{
			addToolWindow(questId, displayName, icon, componentToDock, ToolWindowAnchor.LEFT);
		}
		else if (dockLocation == DockLocation.BOTTOM)
		{
			addToolWindow(questId, displayName, icon, componentToDock, ToolWindowAnchor.BOTTOM);
		}
		else if (dockLocation == DockLocation.RIGHT)
		{
			addToolWindow(questId, displayName, icon, componentToDock, ToolWindowAnchor.RIGHT);
		}
		else if (dockLocation == DockLocation.DOCUMENT)
		{
			addContent(questId, displayName, icon, componentToDock);
		}
		else
		{
			log.warn("Unsupported dockablePanel location ! " + dockLocation);
		}
	}

	/**
	 * Registers a component as a tool window at the given edge. Uniqueness is checked only among
	 * tool windows, so an id already used by a document content is accepted here.
	 */
	private void addToolWindow(final String id, final  String displayName, final  Icon icon, final  Component component, final ToolWindowAnchor anchor)
	{
		if (toolWindowManager.getToolWindow(id) == null)
		{
			// The title is stored before registration so the manager can resolve it from the
			// bundle during registration.
			resourceBundle.put(id, displayName);
			final ToolWindow toolWindow = toolWindowManager.registerToolWindow(id, displayName, icon, component, anchor);
			
			((FloatingTypeDescriptor) toolWindow.getTypeDescriptor(ToolWindowType.FLOATING)).setAddToTaskBar(true);
			
			// Each registered tool window gets a listener that keeps it out of the external mode
			// and forwards visibility changes to its component.
			toolWindow.addPropertyChangeListener(new PropertyChangeListener()
			{
				@Override
                public void propertyChange(final PropertyChangeEvent event)
				{
					final String propertyName = event.getPropertyName();
					if (propertyName.equals("type"))
					{
						// A switch to EXTERN is reverted to DOCKED; the second type event carries
						// DOCKED, which does not match, so this does not recurse.
						if (event.getNewValue().equals(ToolWindowType.EXTERN))
							((ToolWindow)event.getSource()).setType(ToolWindowType.DOCKED);
					}
					if (propertyName.equals("visible"))
					{
						// Components that implement WindowStateListener must accept a null event
						// here, since visibility changes are forwarded without one.
						final Component component = ((MyDoggyToolWindow)event.getSource()).getComponent();
						if (component instanceof WindowStateListener)
						{
							((WindowStateListener) component).windowStateChanged(null);
						}
					}
				}
			});
		}
		else
		{
			// Registering the same tool-window id twice fails rather than replacing the first
			// window.
			throw new IllegalArgumentException("Display with id " +id+ " already exists!");
		}
	}

	/**
	 * Adds a component as a closable document tab; like addToolWindow it checks uniqueness only
	 * among contents, so one id can name both a tool window and a content.
	 */
	private void addContent(final String id, final String displayName, final  Icon icon, final Component component)
	{
		if (toolWindowManager.getContentManager().getContent(id) == null)
		{
			resourceBundle.put(id, displayName);
			final Content addedcontent = toolWindowManager.getContentManager().addContent(id, displayName, icon, component);
			// Contents start closable and show in the task bar once detached; setCloseable and
			// setDetachable can change this per component later.
			addedcontent.getContentUI().setCloseable(true);
			addedcontent.getContentUI().setAddToTaskBarWhenDetached(true);
			addedcontent.addPropertyChangeListener(new PropertyChangeListener()
			{
				@Override
                public void propertyChange(final PropertyChangeEvent event)
				{
					// Only changes of the detached property are forwarded; other content
					// properties are ignored.
					if (event.getPropertyName().equals("detached"))
					{
						fireContentDetachedStateChanged(event.getSource(), event.getNewValue());
					}
				}
			});
		}
		else
		{
			throw new IllegalArgumentException("Display with id " +id+ " already exists!");
		}
	}

	/**
	 * Affects document contents only; a tool window or unknown component is left unchanged.
	 */
	public void setCloseable(final Component component, final boolean closeable)
	{
		assert ThreadUtils.isEventDispatchThread();
		final Content content = getContent(component);
		if (content != null)
		{
			content.getContentUI().setCloseable(closeable);
		}
	}

	/**
	 * For a content this toggles whether it may be detached; for a tool window it always docks the
	 * window back, whatever value is passed.
	 */
	public void setDetachable(final Component component, final boolean detachable)
	{
		assert ThreadUtils.isEventDispatchThread();
		final Content content = getContent(component);
		if (content != null)
		{
			content.getContentUI().setDetachable(detachable);
		}
		final ToolWindow toolWindow = getToolWindow(component);
		if (toolWindow != null)
		{
			toolWindow.setDetached(false);
		}
	}

	/**
	 * Tool windows are made available before visible and active, since the library shows only
	 * available windows; contents are enabled, restored and selected.
	 */
	public void showComponent(final Component component)
	{
		assert ThreadUtils.isEventDispatchThread();
		ToolWindow toolWindow = getToolWindow(component);
		if (toolWindow != null)
		{
			toolWindow.setAvailable(true);
			toolWindow.setVisible(true);
			toolWindow.setActive(true);
		}
		else
		{
			final Content content = getContent(component);
			if (content == null)
			{
				return;
			}
			content.setEnabled(true);
			content.setMinimized(false);
			content.setSelected(true);
			// A detached content lives in its own window, so that window is raised as well; for a
			// docked content this raises the main window.
			final Window containingWindow = WindowUtils.getContainingWindow(component);
			if (containingWindow != null)
			{
				containingWindow.toFront();
			}
		}
	}

	/**
	 * Reverses showComponent: a tool window is only made unavailable, while a content is disabled
	 * and minimized but stays registered. Unknown components are ignored.
	 */
	public void hideComponent(final Component component)
	{
		assert ThreadUtils.isEventDispatchThread();
		final ToolWindow toolWindow = getToolWindow(component);
		if (toolWindow != null)
		{
			toolWindow.setAvailable(false);
		}
		else
		{
			final Content content = getContent(component);
			if (content != null)
			{
				content.setEnabled(false);
				content.setMinimized(true);
			}
		}
	}

	/**
	 * Tool windows are unregistered by id and the layout is validated so the freed edge space is
	 * reclaimed; contents are removed through the content manager; unknown components are ignored.
	 */
	@Override
	public void remove(final Component component)
	{
		assert ThreadUtils.isEventDispatchThread();
		final ToolWindow toolWindow = getToolWindow(component);
		if (toolWindow != null)
		{
			toolWindowManager.unregisterToolWindow(toolWindow.getId());
			toolWindowManager.validate();
		}
		else
		{
			final Content content = getContent(component);
			if (content != null)
			{	
				toolWindowManager.getContentManager().removeContent(content);
			}
		}
	}

	/**
	 * Tool windows are searched first, so if one id names both a tool window and a content, the
	 * tool window's component is returned; null when neither exists.
	 */
	@Override
	public Component getDisplay(final String id)
	{
		assert ThreadUtils.isEventDispatchThread();
		final ToolWindow toolWindow = toolWindowManager.getToolWindow(id);
		if (toolWindow != null)
		{
			return toolWindow.getComponent();
		}
		else
		{
			final Content content = toolWindowManager.getContentManager().getContent(id);
			if (content != null)
			{
				return content.getComponent();
			}
		}
		return null;
	}

	
	
	/**
	 * True when any tool window or content has a title equal to the given one, tool windows
	 * checked first.
	 */
	@Override
	public boolean containsTitle(String title)
	{
		assert ThreadUtils.isEventDispatchThread();
		ToolWindow[] toolWindows = toolWindowManager.getToolWindows();
		for (ToolWindow toolWindow : toolWindows)
		{
			if(TextUtils.equals(toolWindow.getTitle(),title))
				return true;
		}
		Content[] contents = toolWindowManager.getContentManager().getContents();
		for (Content content : contents)
		{
			if(TextUtils.equals(content.getTitle(),title))
				return true;
		}
		return false;
	}
	
	/**
	 * A null location collects every display, ordered as left, bottom, right and top tool windows
	 * followed by document contents; the returned list is new on each call.
	 */
	@Override
	public List<Component> getDisplays(DockLocation dockLocation)
	{
		assert ThreadUtils.isEventDispatchThread();
		
		final List<Component> components = new ArrayList<>();
		if (dockLocation == null || dockLocation==DockLocation.LEFT)
		{
			final ToolWindow[] toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.LEFT);
			for (ToolWindow toolWindow : toolWindows)
			{
				components.add(toolWindow.getComponent());
			}
		}
		if (dockLocation == null || dockLocation == DockLocation.BOTTOM)
		{
			final ToolWindow[] toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.BOTTOM);
			for (ToolWindow toolWindow : toolWindows)
			{
				components.add(toolWindow.getComponent());
			}
		}
		if (dockLocation == null || dockLocation == DockLocation.RIGHT)
		{
			final ToolWindow[] toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.RIGHT);
			for (ToolWindow toolWindow : toolWindows)
			{
				components.add(toolWindow.getComponent());
			}
		}
		if (dockLocation == null || dockLocation == DockLocation.TOP)
		{
			final ToolWindow[] toolWindows = toolWindowManager.getToolsByAnchor(ToolWindowAnchor.TOP);
			for (ToolWindow toolWindow : toolWindows)
			{
				components.add(toolWindow.getComponent());
			}
		}
		if (dockLocation == null || dockLocation == DockLocation.DOCUMENT)
		{
			final Content[] contents = toolWindowManager.getContentManager().getContents();
			for (Content content : contents)
			{
				components.add(content.getComponent());
			}
		}
		return components;
	}
	
	
	/**
	 * Unlike containsTitle this checks contents before tool windows and collects every match, so
	 * equal titles yield several components.
	 */
	public List<Component> getDisplaysByTitle(String title)
	{
		assert ThreadUtils.isEventDispatchThread();
		final List<Component> components = new ArrayList<>();
		for (Content content : toolWindowManager.getContentManager().getContents())
		{
			if (TextUtils.equals(content.getTitle(), title))
			{
				components.add(content.getComponent());
			}
		}
		for (ToolWindow toolWindow : toolWindowManager.getToolWindows())
		{
			if (TextUtils.equals(toolWindow.getTitle(), title))
			{
				components.add(toolWindow.getComponent());
			}
		}
		return components;
	}


	@Override
	public void addDisplaysChangeListener(final DisplaysChangeListener listener)
	{
		changeListeners.add(listener);
	}

	@Override
	public void removeDisplaysChangeListener(final DisplaysChangeListener listener)
	{
		changeListeners.remove(listener);
	}

	/**
	 * Exposes the registered change listeners as an array built from the current list.
	 */
	public DisplaysChangeListener[] getDisplaysChangeListeners()
	{
		return DisplaysChangeListener.clasz.newArrayFrom(changeListeners);
	}

	@Override
	public void addDisplaySelectionListener(final DisplaySelectionListener listener)
	{
		selectionListeners.add(listener);
	}

	@Override
	public void removeDisplaySelectionListener(final DisplaySelectionListener listener)
	{
		selectionListeners.remove(listener);
	}

	public DisplaySelectionListener[] getDisplaySelectionListeners()
	{
		return DisplaySelectionListener.clasz.newArrayFrom(selectionListeners);
	}

	/**
	 * Releases the manager's resources and drops all listeners, so no further change or selection
	 * events reach them.
	 */
	@Override
	public void dispose()
	{
		toolWindowManager.cleanup();
		changeListeners.clear();
		selectionListeners.clear();
	}

	/**
	 * A component's content title wins over a tool-window title; null when the component is
	 * neither.
	 */
	@Override
	public String getTitle(final Component component)
	{
		assert ThreadUtils.isEventDispatchThread();
		final Content content = getContent(component);
		if (content != null)
		{
			return content.getTitle();
		}

		final ToolWindow toolWindow = toolWindowManager.getToolWindow(component);
		if (toolWindow != null)
		{
			return toolWindow.getTitle();
		}

		return null;
	}

	/**
	 * Finds a content by component identity (==), not equals; returns the first match or null.
	 */
	private Content getContent(final Component component)
	{
		assert ThreadUtils.isEventDispatchThread();
		final Content[] contents = toolWindowManager.getContentManager().getContents();
		for (final Content content : contents)
		{
			if (content.getComponent() == component)
			{
				return content;
			}
		}
		return null;
	}

	/**
	 * Records and hides every visible tool window. The record is cleared first, so calling this
	 * twice before showAllHiddenToolWindows forgets the windows hidden by the first call.
	 */
	public void hideAllOpenToolWindows()
	{
		assert ThreadUtils.isEventDispatchThread();
		hiddenOpenToolWindows.clear();
		for(ToolWindow toolWindow : toolWindowManager.getToolWindows())
		{
			if(toolWindow.isVisible())
			{
				hiddenOpenToolWindows.add(toolWindow);
				toolWindow.setVisible(false);
			}
		}
	}
	
	/**
	 * Re-shows exactly the windows recorded by the last hideAllOpenToolWindows and empties the
	 * record, so a second call does nothing.
	 */
	public void showAllHiddenToolWindows()
	{
		assert ThreadUtils.isEventDispatchThread();
		for(ToolWindow toolWindow : hiddenOpenToolWindows)
		{
			toolWindow.setVisible(true);
		}
		hiddenOpenToolWindows.clear();
	}
	
	
	/**
	 * Finds a tool window by component identity, first match, or null; public so callers can reach
	 * library features this class does not wrap.
	 */
	public ToolWindow getToolWindow(final Component component)
	{
		assert ThreadUtils.isEventDispatchThread();
		final ToolWindow[] toolWindows = toolWindowManager.getToolWindows();
		for (final ToolWindow toolWindow : toolWindows)
		{
			if (toolWindow.getComponent() == component)
			{
				return toolWindow;
			}
		}
		return null;
	}

	// ////////////////////////////////////////////////////////////////////////
	// Private nested types
	// ////////////////////////////////////////////////////////////////////////

	/**
	 * Small resource bundle mapping the ids of the different
	 * {@link Dockable}s (but mostly {@link Content}s) to their display names.
	 */
	private static class DisplayResourceBundle extends ResourceBundle
	{
		private HashMap<String, String> idNameMap = new HashMap<String, String>();

		public void put(final String id, final String name)
		{
			idNameMap.put(id, name);
		}

		@Override
		protected Object handleGetObject(final String key)
		{
			// Null for an unknown id, which ResourceBundle treats as missing and passes on to a
			// parent bundle, none of which is set here.
			return idNameMap.get(key);
		}

		@Override
		public Enumeration<String> getKeys()
		{
			// The enumeration walks the live key set, so adding an id while it is in use breaks
			// the iteration.
			final Iterator iterator = idNameMap.keySet().iterator();
			return new Enumeration<String>()
			{
				@Override
				public boolean hasMoreElements()
				{
					return iterator.hasNext();
				}

				@Override
				public String nextElement()
				{
					return (String) iterator.next();
				}
			};
		}
	}

	/**
	 * The manager itself is the Swing panel holding all docked displays; callers must add it to a
	 * window for anything to appear.
	 */
	@Override
	public JPanel getWindowManager() {
		return this.toolWindowManager;
	}

	@Override
	public void addPanelToDashboard(final Component panel) {
		// Collects running plugins whose class is exactly DashboardPanel, so subclasses are
		// excluded, and that are user-defined dashboards.
		final ArrayBuilder builder = DashboardPanel.clasz.newArrayBuilder();
		FewsInstance.getLauncher().forEachRunningPlugin(plugin -> {
			if (plugin.getClass() != DashboardPanel.class)
				return;

			final DashboardPanel d = (DashboardPanel) plugin;
			if (!d.isUserDefinedDashboard())
				return;

			builder.add(d);
		});
		final DashboardPanel[] dashboards = (DashboardPanel[]) builder.build();

		// With no suitable dashboard the user is told so and the panel is not added anywhere.
		if (dashboards.length == 0) {
			JOptionPane.showMessageDialog(FewsInstance.getEnvironment().getExplorerFrame(), MESSAGES.getString("Dashboard.noOpenDashboard"));
			return;
		}

		// A single dashboard is used directly; with several the user picks one, the first
		// preselected, and cancelling yields null.
		final DashboardPanel dashboard = dashboards.length == 1 ? dashboards[0] : (DashboardPanel) JOptionPane.showInputDialog(FewsInstance.getEnvironment().getExplorerFrame(), null,
																														MESSAGES.getString("Dashboard.selectDashboard"),
																														JOptionPane.QUESTION_MESSAGE, null, dashboards, dashboards[0]);
		if (dashboard == null)
			return;

		// The chosen dashboard is brought forward first, so the panel lands in a visible
		// dashboard.
		showComponent(dashboard);

		//Timer: panel must be added after showing the component.
		Timer timer = new Timer(200, event -> dashboard.addFrame((JComponent) panel));
		// The timer fires once, 200 ms after start; starting it through invokeLater also lets
		// already-queued events, such as those from showComponent, run first.
		timer.setRepeats(false);
		EventQueue.invokeLater(timer::start);

	}
}
