/*
 * Hosts a dashboard: a desktop pane of internal frames, each holding one explorer plugin, with
 * shared top and bottom toolbars that take over the toolbars of whichever plugin is active.
 * Dashboard and frame settings live in an ini file under the subjects "Dashboard_<id>" and
 * "Dashboard_<id>_<frameId>"; run rebuilds the frames from these subjects by reflection, and
 * dispose writes bounds back. Activating a frame moves its toolbars into the dashboard and wires
 * time synchronisation, and a map extent change in any frame can be copied to the others. Explorer
 * calls such as setTime, setMapExtent, product info and clipboard changes are passed on to every
 * frame. run must come before any frame is added, because it creates the dashboard button that
 * adding a frame refreshes.
 */
package nl.ixvodex.fews.gui.plugin.dashboard;

import com.bbn.openmap.omGraphics.OMRect;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.InternalFrameEvent;

import nl.ixvodex.fews.gui.explorer.FewsClipBoardContentType;
import nl.ixvodex.fews.gui.explorer.FewsClipBoardListener;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerGuiEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerGuiEnvironmentConsumer;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.ProductInfoConsumer;
import nl.ixvodex.fews.gui.explorer.SpatialModifierModeListener;
import nl.ixvodex.fews.gui.plugin.map.MapDisplay;
import nl.ixvodex.fews.gui.plugin.product.DisplayableProductInfos;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.BiPredicate;
import nl.ixvodex.util.function.BooleanSupplier;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.IniFile;
import nl.ixvodex.util.swing.InternalFrameActivatedAdapter;
import nl.ixvodex.util.swing.InternalFrameClosedAdapter;
import nl.ixvodex.util.swing.JDropDownButton;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.dropdownbutton.DropDownButtonModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DashboardPanel extends JPanel implements FewsExplorerPlugin, FewsExplorerGuiEnvironmentConsumer, FewsClipBoardListener, SpatialModifierModeListener, ProductInfoConsumer
{
	private static final Logger log = LogManager.getLogger();
	private static final Messages MESSAGES = Messages.initLanguage(DashboardPanel.class.getPackageName(), "messages");
	public static final Clasz<DashboardPanel> clasz = Clasz.get(DashboardPanel.class);

	// state
	private boolean alive = true;

	// gui
	private final JDesktopPane desktopPane = new JDesktopPane();
	/**
	 * Only filled for the SA client type, see initDebugMenu.
	 */
	private final JPopupMenuPlus debugPopupMenu = new JPopupMenuPlus();

	private final JToolBarPlus topToolBar = new JToolBarPlus();
	private final JToolBarPlus bottomToolBar = new JToolBarPlus();
	/**
	 * The plugin of the selected frame, whose toolbars currently sit in topToolBar and
	 * bottomToolBar; null when no frame is active.
	 */
	private FewsExplorerPlugin activePlugin = null;
	private JDropDownButton dashboardButton = null;
	private JToggleButton synchMapExtentButton = null;
	private JToggleButton synchTimesButton = null;

	/**
	 * Headers shown by each frame, keyed by the frame's settings subject, merged and published by
	 * updateSelectedHeadersConsumers.
	 */
	private final Map<String, FewsTimeSeriesHeaders> displayedHeaders = new HashMap<>();

	// dashboard
	private static int newDashboardIntId = 0;
	/**
	 * Next frame id; loadFrames raises it past every stored frame id, and addFrame takes and
	 * increments it.
	 */
	private int newInternalFrameIntId = 0;
	private final int intId;
	private final String title;
	/**
	 * Either the user settings file or the predefined dashboards file; isPredefinedDashboard tells
	 * the two apart by this file's path.
	 */
	private final IniFile iniFile;

	// environment
	private FewsExplorerGuiEnvironment guiEnvironment = null;
	private FewsEnvironment environment = null;

	/*
	constructor for creating a new dashboard
	 */
	public DashboardPanel(String title)
	{
		// Takes the next free id and records the name at once, so the dashboard's subject exists
		// in the user settings before any frame is added.
		intId = newDashboardIntId++;
		this.title = title;
		iniFile = UserSettings.getIniFile();
		UserSettings.setString(getUserSettingsSubjectPrefix(intId), "name", title);
	}

	/*
	constructor for loading an existing dashboard
	 */
	public DashboardPanel(IniFile iniFile, int id)
	{
		intId = id;
		// The name written by the other constructor; the assert expects the subject to have one.
		title = iniFile.getString(getUserSettingsSubjectPrefix(id), "name");
		this.iniFile = iniFile;

		assert title != null;
	}

	@Override
	public void run(FewsEnvironment environment, String displayName)
	{
		// Order matters: initTopToolBar creates dashboardButton, which refreshDashboardButton and
		// the deferred refresh from addFrameToDeskTop both use, so it must run before loadFrames.
		this.environment = environment;
		setLayout(new BorderLayout());
		initTopToolBar();
		add(topToolBar, BorderLayout.NORTH);
		add(desktopPane, BorderLayout.CENTER);
		initBottomToolBar();
		add(bottomToolBar, BorderLayout.SOUTH);

		loadFrames();
		refreshDashboardButton();
		addComponentShownListener();

		// init debug menu
		initDebugMenu();
	}

	private void initDebugMenu()
	{
		// The debug items are offered to the SA client type only, and each is enabled only for the
		// dashboard kind it converts from.
		if(ClientType.getByName(environment.getClientTypeId()) != ClientType.SA) return;
		debugPopupMenu.setInvoker(this);
		debugPopupMenu.registerAsDebugMenu();
		debugPopupMenu.add("turn user-defined dashboard into predefined", this::changeUserDefinedToPredefined).setEnabled(isUserDefinedDashboard());
		debugPopupMenu.add("turn predefined dashboard into user-defined", this::changePredefinedToUserDefined).setEnabled(isPredefinedDashboard());
	}

	private void addComponentShownListener()
	{
		// Each time the dashboard becomes visible it republishes the merged headers of its frames,
		// so header consumers follow the dashboard now on screen.
		SwingUtils.addComponentShownListener(this, event -> {
			if(!alive) return; // disposed before dashboard was shown
			updateSelectedHeadersConsumers();
		});
	}

	/**
	 * Rebuilds the stored frames and fits their saved bounds to the current size. The offset is
	 * stored.x minus current.x and the scale is current size over stored size; with a stored width
	 * of 1000 and a current width of 500, scaleX is 0.5 and a frame saved at x 200, width 400
	 * comes back at x 100, width 200. Frames without saved bounds keep the 300 by 300 default from
	 * addFrameToDeskTop. The ids come from a HashSet, so frames are added in no set order.
	 */
	private void loadFrames()
	{
		// get the frame int ids
		Set<Integer> frameIntIds = getFrameIntIds();
		if(frameIntIds.isEmpty()) return;

		// if bounds has been saved then transform all frame bounds to the current size of this component
		final Rectangle originalBounds = getBounds();
		// Not laid out yet (the explorer's plugin frame runs the plugin before it shows it): the frames keep their stored bounds.
		final Rectangle storedBounds = originalBounds.isEmpty() ? null : readBounds(getUserSettingsSubjectPrefix(intId));
		final int transformX = storedBounds == null ? 0 : (int) (storedBounds.getX() - originalBounds.getX());
		final int transformY = storedBounds == null ? 0 : (int) (storedBounds.getY() - originalBounds.getY());
		final double scaleX = storedBounds == null ? 1.0 : originalBounds.getWidth() / storedBounds.getWidth();
		final double scaleY = storedBounds == null ? 1.0 : originalBounds.getHeight() / storedBounds.getHeight();

		for(int frameIntId : frameIntIds)
		{
			FewsExplorerPlugin plugin = initFramePlugin(frameIntId);
			// Raised even when the plugin fails to load, so a new frame never takes the id of a
			// stored but broken subject.
			if(frameIntId >= newInternalFrameIntId) newInternalFrameIntId = frameIntId + 1;
			if(plugin == null) continue;
			DashboardInternalFrame frame = addFrameToDeskTop(frameIntId, (JComponent) plugin);

			// read bounds of frame
			Rectangle frameBounds = readBounds(getUserSettingsSubjectPrefix(intId) + "_" + frameIntId);
			if (frameBounds == null) continue;
			frame.setBounds(transformBounds(frameBounds, transformX, transformY, scaleX, scaleY));
		}
	}

	/*
	gets the int ids of all user defined frame configurations
	 */
	private Set<Integer> getFrameIntIds()
	{
		// Lower case on both sides makes the match ignore case; the trailing underscore keeps
		// dashboard 1 from matching the subjects of dashboard 12.
		String subjectPrefix = "dashboard_" + intId + "_";
		Set<Integer> frameIntIds = new HashSet<>();
		for(String subject : iniFile.getSubjects())
		{
			if(!subject.toLowerCase().startsWith(subjectPrefix)) continue; // subjects are matched ignoring case
			// The asserts expect text after the first underscore, so two calls peel
			// "Dashboard_3_7" down to "3_7" and then to "7".
			String dashboardIntIdAndFrameIntId = TextUtils.rightFrom(subject, '_');
			assert dashboardIntIdAndFrameIntId != null && dashboardIntIdAndFrameIntId.startsWith(String.valueOf(intId));
			String frameIntIdString = TextUtils.rightFrom(dashboardIntIdAndFrameIntId, '_');
			assert frameIntIdString != null;
			// A subject whose last part is not a number makes parseInt throw out of loadFrames.
			frameIntIds.add(Integer.parseInt(frameIntIdString));
		}
		return frameIntIds;
	}

	/**
	 * Subtracts the offset from the position and then scales; width and height are only scaled, so
	 * a shift never changes size.
	 */
	private static Rectangle transformBounds(Rectangle rectangle, int offsetX, int offsetY, double scaleX, double scaleY)
	{
		int x = transform(rectangle.getX(), offsetX, scaleX);
		int y = transform(rectangle.getY(), offsetY, scaleY);
		int width = transform(rectangle.getWidth(), 0, scaleX);
		int height = transform(rectangle.getHeight(), 0, scaleY);
		return new Rectangle(x, y, width, height);
	}

	private static int transform(double value, int offset, double scalefactor)
	{
		// Truncates toward zero, so scaled sizes can lose up to one pixel.
		return (int) ((value - offset) * scalefactor);
	}

	// events

	private void initTopToolBar()
	{
		topToolBar.setIconResource(getClass(), "icons");
		topToolBar.setFloatable(false);
		topToolBar.setBorderPainted(false);
		// The drop-down lists the frames plus arrange, rename and delete entries, rebuilt by
		// refreshDashboardButton.
		dashboardButton = topToolBar.addDropDownButton("dashboard-menu.png", MESSAGES.getString("Dashboard.Frames"), null, event -> dashboardButton.showDropDown());
		// The toggle state is restored from the dashboard subject, true by default; pressing it
		// copies the active plugin's extent to the other frames at once.
		synchMapExtentButton = topToolBar.add("synchronize.png", MESSAGES.getString("Dashboard.SynchronizeMapExtent"), null, event -> synchronizeMapExtents(activePlugin), iniFile.getBoolean(getUserSettingsSubjectPrefix(intId), "synchMapExtents", true), "synchMapExtents");
		topToolBar.addSeparator();
	}

	private void refreshDashboardButton()
	{
		// Rebuilds the whole menu from the frames now in the desktop pane, so it is called after
		// frames are added, closed, activated or renamed.
		DropDownButtonModel ddbm = dashboardButton.getDropDownButtonModel();
		ddbm.getPopupMenu().removeAll();
		forEachFrame((frame, plugin) -> ddbm.addNonSelectableMenu(null, frame.getTitle(), null, event -> selectFrame(frame.getIntId())));
		ddbm.addSeparator();
		ddbm.addNonSelectableMenu("dashboard-horizontally.png", MESSAGES.getString("Dashboard.ArrangeHorizontally"), null, event -> arrangeHorizontally());
		ddbm.addNonSelectableMenu("dashboard-vertically.png", MESSAGES.getString("Dashboard.ArrangeVertically"), null, event -> arrangeVertically());
		ddbm.addNonSelectableMenu("dashboard-automatic.png", MESSAGES.getString("Dashboard.AutoArrange"), null, event -> arrangeAutomatically());
		ddbm.addSeparator();
		// Rename and delete act on the user settings, so they are disabled for predefined
		// dashboards.
		ddbm.addNonSelectableMenu("dashboard-rename.png", MESSAGES.getString("Dashboard.Rename"), null, event -> renameActiveFrame()).setEnabled(isUserDefinedDashboard());
		ddbm.addNonSelectableMenu("dashboard-delete.png", MESSAGES.getString("Dashboard.Delete"), null, event -> delete()).setEnabled(isUserDefinedDashboard());
	}

	private void selectFrame(int frameIntId)
	{
		forEachFrame((frame, plugin) -> {
			if(frame.getIntId() != frameIntId) return;
			try
			{
				// Selecting a frame activates it, which runs internalFrameActivatedListener; a
				// vetoed selection is ignored and leaves the active frame unchanged.
				frame.setSelected(true);
			}
			catch (PropertyVetoException e)
			{/* ignore */ }
		});
	}

	private void initBottomToolBar()
	{
		bottomToolBar.setIconResource(getClass(), "icons");
		bottomToolBar.setFloatable(false);
		bottomToolBar.setBorderPainted(false);
		// Restored from the same subject that dispose writes the synchTimes flag to.
		synchTimesButton = bottomToolBar.add("synchronize.png", MESSAGES.getString("Dashboard.SynchronizeTimes"), null, event -> synchronizeTimes(), iniFile.getBoolean(getUserSettingsSubjectPrefix(intId), "synchTimes", true), "synchTimes");
		bottomToolBar.addSeparator();
	}

	/**
	 * Called with the plugin whose extent changed, from each frame's extent listener or the
	 * toolbar button; returns when the toggle is off or the source has no extent, and skips the
	 * source itself.
	 */
	private void synchronizeMapExtents(FewsExplorerPlugin source)
	{
		// get the extent of the source display
		if(source == null) return;
		if(!synchMapExtentButton.isSelected()) return;
		OMRect extent = source.getMapExtent();
		if(extent == null) return;

		// set same extent for all other internal frames
		forEachFrame(((frame, plugin) -> {
			if(plugin != source) plugin.setMapExtent(extent);
		}));
	}

	private void synchronizeTimes()
	{
		if(activePlugin == null) return;
		if(!synchTimesButton.isSelected()) return;
		long newTime = activePlugin.getTime();
		// Long.MIN_VALUE stands for no time set, in which case the other frames keep theirs.
		if(newTime == Long.MIN_VALUE) return;

		// set same time for all other internal frames
		forEachFrame((frame, plugin) -> {
			if(plugin != activePlugin) plugin.setTime(newTime);
		});
	}

	// gui

	private void displayedHeadersChangedListener(String subject, FewsTimeSeriesHeaders newHeaders)
	{
		// A frame reporting again replaces its earlier entry, so each frame is counted once.
		displayedHeaders.put(subject, newHeaders);
		updateSelectedHeadersConsumers();
	}

	private void updateSelectedHeadersConsumers()
	{
		// All frames' headers are merged into one collection and handed to the launcher together
		// with this panel.
		FewsTimeSeriesHeaders selectedHeaders = new FewsTimeSeriesHeaders(10);
		for(FewsTimeSeriesHeaders headers : displayedHeaders.values()) selectedHeaders.add(headers);
		FewsInstance.getLauncher().updateSelectedHeadersConsumers(selectedHeaders, this);
	}

	// component

	@Override
	public void setTime(long millisUTC)
	{
		forEachFrame(((frame, plugin) -> plugin.setTime(millisUTC)));
	}


	@Override
	public void setMapExtent(OMRect extent)
	{
		forEachFrame(((frame, plugin) -> plugin.setMapExtent(extent)));
	}

	/**
	 * Both helpers walk the internal frames of the desktop pane through DashboardUtils, handing
	 * each frame with its plugin.
	 */
	private void forEachFrame(BiConsumer<DashboardInternalFrame, FewsExplorerPlugin, Error> consumer)
	{
		DashboardUtils.forEachFrame(desktopPane, consumer);
	}

	private Box<DashboardInternalFrame, FewsExplorerPlugin> getFrameWhere(BiPredicate<DashboardInternalFrame, FewsExplorerPlugin, Error> condition)
	{
		return DashboardUtils.getFrameWhere(desktopPane, condition);
	}

	@Override
	public boolean isAlive()
	{
		return alive;
	}

	@Override
	public void toFront()
	{}

	@Override
	public void dispose()
	{
		// A second call returns here; otherwise the dashboard bounds, synchTimes flag and every
		// frame's bounds are written before the plugins are disposed, so the next loadFrames can
		// restore the layout.
		if(!alive) return;
		storeBounds(getUserSettingsSubjectPrefix(intId), getBounds());
		iniFile.setBoolean(getUserSettingsSubjectPrefix(intId), "synchTimes", synchTimesButton.isSelected());
		forEachFrame(((frame, plugin) -> {
			// save bounds of this frame
			storeBounds(plugin.getUserSettingsSubject(), frame.getBounds());
		}));

		disposeFrames();
		alive = false;
	}

	// dashboard stuff

	public void renameActiveFrame()
	{
		// The assert ties renaming to user-defined dashboards, matching the menu entry being
		// disabled otherwise.
		assert isUserDefinedDashboard();
		// check if there is an active plugin
		if(activePlugin == null)
		{
			JOptionPane.showMessageDialog(desktopPane, MESSAGES.getString("InfoMessage.NoActiveFrame"), MESSAGES.getString("InfoTitle.NoActiveFrame"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// activePlugin is always the content of one of the frames, so the search finds its frame.
		Box<DashboardInternalFrame, FewsExplorerPlugin> box = getFrameWhere((frame, plugin) -> plugin == activePlugin);
		DashboardInternalFrame frame = box.getObject0();
		FewsExplorerPlugin plugin = box.getObject1();

		// ask for new name
		String oldName = frame.getTitle();
		String newName = JOptionPane.showInputDialog(frame, MESSAGES.getString("Input.RenamePrompt"), oldName);
		newName = TextUtils.trimToNull(newName);
		// A blank or unchanged name leaves the frame and its settings as they are.
		if(newName == null || newName.equals(oldName)) return;

		// rename frame
		UserSettings.setString(plugin.getUserSettingsSubject(), "customFrameTitle", newName);
		frame.setTitle(newName);
		refreshDashboardButton();
	}

	public void delete()
	{
		assert isUserDefinedDashboard();
		// The environment drops the dashboard first; the frame subjects are then gathered while
		// the frames are still in the pane, and removed from the ini file after the plugins are
		// disposed.
		environment.deleteDashboard(intId);
		// delete from iniFile
		List<String> frameSubjects = new ArrayList<>(getComponentCount());
		forEachFrame(((frame, plugin) -> frameSubjects.add(plugin.getUserSettingsSubject())));
		disposeFrames();
		deleteFromIniFile(frameSubjects, iniFile);
		alive = false;
	}

	private void deleteFromIniFile(List<String> frameSubjects, IniFile iniFile)
	{
		// Deletes the dashboard subject and each frame subject passed in, on the given file, which
		// copyToIniFile callers use to clear the source file.
		iniFile.deleteSubject(getUserSettingsSubjectPrefix(intId));
		for(String frameSubject : frameSubjects) iniFile.deleteSubject(frameSubject);
	}

	private void disposeFrames()
	{
		forEachFrame(((frame, plugin) -> ExceptionUtils.dispose(plugin)));
	}

	private void storeBounds(String subject, Rectangle bounds)
	{
		iniFile.setInt(subject, "bounds_x", (int) bounds.getX());
		iniFile.setInt(subject, "bounds_y", (int) bounds.getY());
		iniFile.setInt(subject, "bounds_width", (int) bounds.getWidth());
		iniFile.setInt(subject, "bounds_height", (int) bounds.getHeight());
	}

	/**
	 * Any of the four values missing gives null; Integer.MIN_VALUE marks a missing value, so a
	 * stored position of exactly that value also counts as missing.
	 */
	private Rectangle readBounds(String subject)
	{
		int x = iniFile.getInt(subject, "bounds_x", Integer.MIN_VALUE);
		int y = iniFile.getInt(subject, "bounds_y", Integer.MIN_VALUE);
		int width = iniFile.getInt(subject, "bounds_width", Integer.MIN_VALUE);
		int height = iniFile.getInt(subject, "bounds_height", Integer.MIN_VALUE);
		if(x == Integer.MIN_VALUE || y == Integer.MIN_VALUE || width == Integer.MIN_VALUE || height == Integer.MIN_VALUE) return null;
		return new Rectangle(x, y, width, height);
	}

	// frame

	public void addFrame(JComponent component)
	{
		assert isUserDefinedDashboard();
		// The id is taken before the component is built, so a failed copy still uses it up.
		int frameIntId = newInternalFrameIntId++;
		component = initNewComponent(component, frameIntId);
		if (component == null) return;
		DashboardInternalFrame frame = addFrameToDeskTop(frameIntId, component);
		try
		{
			// Selecting the new frame activates it, so its toolbars move into the dashboard at
			// once.
			frame.setSelected(true);
		}
		catch(PropertyVetoException e)
		{ /* ignore */ }
	}

	/**
	 * Wraps a component in a closable, resizable, maximizable internal frame; the component is the
	 * first child of the content pane, which frameDisposedListener, internalFrameActivatedListener
	 * and isPaintFinished read back.
	 */
	private DashboardInternalFrame addFrameToDeskTop(int frameIntId, JComponent component)
	{
		// create frame
		DashboardInternalFrame frame = new DashboardInternalFrame(frameIntId);
		frame.setFrameIcon(null);

		// listen for closing and activating events
		frame.addInternalFrameListener(new InternalFrameClosedAdapter(event -> frameDisposedListener(event)));
		frame.addInternalFrameListener(new InternalFrameActivatedAdapter(event -> internalFrameActivatedListener(event)));

		// define size
		frame.setLayout(new BorderLayout());
		frame.add(component, BorderLayout.CENTER);
		frame.setSize(300, 300);
		frame.setFrameIcon(null);
		frame.setResizable(true);
		frame.setClosable(true);
		frame.setMaximizable(true);
		frame.doLayout();

		// add to desktopPane
		frame.setVisible(true);
		desktopPane.add(frame);
		// The menu refresh is put on the event queue rather than run in place.
		EventQueue.invokeLater(this::refreshDashboardButton);

		if(component instanceof FewsExplorerPlugin)
			((FewsExplorerPlugin) component).setMapExtentChangedListener(plugin -> synchronizeMapExtents(plugin));

		return frame;
	}

	/**
	 * A plugin source is copied as a fresh instance of its class with its settings copied from the
	 * source subject; any other component is replaced by a new MapDisplay with no source subject.
	 * Returns null, and logs, when instantiation or run fails.
	 */
	private JComponent initNewComponent(JComponent source, int frameIntId)
	{
		assert isUserDefinedDashboard();
		JComponent component;
		String sourceSubject;
		if (source instanceof FewsExplorerPlugin)
		{
			// create new component based on existing plugin
			try
			{
				Class<JComponent> klass = (Class<JComponent>) source.getClass();
				component = klass.getDeclaredConstructor().newInstance();
			}
			catch (Exception ex)
			{
				log.error("Unable to copy display to dashboard, error instantiating display.", ex);
				return null;
			}
			if(component instanceof FewsExplorerGuiEnvironmentConsumer)
				((FewsExplorerGuiEnvironmentConsumer) component).setFewsExplorerGuiEnvironment(guiEnvironment);
			sourceSubject = ((FewsExplorerPlugin) source).getUserSettingsSubject();
		}
		else
		{
			MapDisplay mapDisplay = new MapDisplay();
			mapDisplay.setFewsExplorerGuiEnvironment(guiEnvironment);
			component = mapDisplay;
			sourceSubject = null;
		}

		// setup copied plugin
		String destinationSubject = getUserSettingsSubjectPrefix(intId) + "_" + frameIntId;
		// The class name is what initFramePlugin reads to recreate this frame on the next load.
		UserSettings.setString(destinationSubject, "class", component.getClass().getName());
		// Copies the source plugin's settings into the frame's own subject so the copy starts like
		// the original but is saved apart from it.
		UserSettings.copySubject(sourceSubject, destinationSubject);
		((FewsExplorerPlugin) component).setUserSettings(UserSettings.getIniFile(), destinationSubject);
		((FewsExplorerPlugin) component).setDisplayedHeadersChangedListener(headers -> displayedHeadersChangedListener(destinationSubject, headers));
		try
		{
			((FewsExplorerPlugin) component).run(environment, "");
		}
		catch (Exception ex)
		{
			log.error("Unable to copy display to dashboard, error running copied display.", ex);
			return null;
		}

		return component;
	}

	/**
	 * Recreates a stored frame's plugin by reflection from the class named in its subject, using
	 * the no-argument constructor; a missing subject or class name, or any failure while building
	 * or running it, gives null and the frame is skipped.
	 */
	private FewsExplorerPlugin initFramePlugin(int frameIntId)
	{
		String frameSubject = getUserSettingsSubjectPrefix(intId) + "_" + frameIntId;
		if(!iniFile.subjectExists(frameSubject)) return null;

		String className = iniFile.getString(frameSubject, "class");
		if(className == null) return null;

		try
		{
			Class<? extends FewsExplorerPlugin> klass = (Class<? extends FewsExplorerPlugin>) Class.forName(className);
			FewsExplorerPlugin plugin = klass.getDeclaredConstructor().newInstance();
			plugin.setUserSettings(iniFile, frameSubject);
			if(plugin instanceof FewsExplorerGuiEnvironmentConsumer)
				((FewsExplorerGuiEnvironmentConsumer) plugin).setFewsExplorerGuiEnvironment(guiEnvironment);
			plugin.setDisplayedHeadersChangedListener(headers -> displayedHeadersChangedListener(frameSubject, headers));
			plugin.run(environment, "");
			// The plugin's toolbars are detached here; only the active frame's toolbars are added
			// to the dashboard, by internalFrameActivatedListener.
			plugin.detachTopToolbar();
			plugin.detachBottomToolbar();
			return plugin;
		}
		catch(Exception ex)
		{
			log.error("Unable to instantiate frame " + frameIntId + " for dashboard " + intId +".", ex);
			return null;
		}
	}

	/**
	 * Runs when a frame closes: it releases the active state, drops the frame's headers, disposes
	 * its plugin and deletes its subject, so the closed frame is not rebuilt on the next load.
	 */
	private void frameDisposedListener(InternalFrameEvent event)
	{
		JInternalFrame closedInternalFrame = event.getInternalFrame();
		FewsExplorerPlugin plugin = (FewsExplorerPlugin) closedInternalFrame.getRootPane().getContentPane().getComponent(0);
		if(plugin == activePlugin) deactivateActivePlugin();
		String frameSubject = plugin.getUserSettingsSubject();
		displayedHeaders.remove(frameSubject);
		refreshDashboardButton();
		ExceptionUtils.dispose(plugin);
		iniFile.deleteSubject(frameSubject);
	}

	private void internalFrameActivatedListener(InternalFrameEvent event)
	{
		refreshDashboardButton();
		// The previous plugin's toolbars and listeners are released before the new one takes over,
		// so only one plugin's toolbars sit in the dashboard at a time.
		deactivateActivePlugin();
		activePlugin = (FewsExplorerPlugin) event.getInternalFrame().getRootPane().getContentPane().getComponent(0);

		JComponent top = activePlugin.detachTopToolbar();
		if(top != null)
		{
			topToolBar.add(top);
			topToolBar.doLayout();
			topToolBar.repaint();
		}

		JComponent bottom = activePlugin.detachBottomToolbar();
		if(bottom != null)
		{
			bottomToolBar.add(bottom);
			bottomToolBar.doLayout();
			bottomToolBar.repaint();
		}

		// Only the active plugin drives time synchronisation; its time changes are copied to the
		// others by synchronizeTimes.
		activePlugin.setTimeChangedListener(p -> synchronizeTimes());
		// With time synchronisation on, the active plugin is told painting is finished only once
		// every frame has finished painting; with it off it always gets true.
		activePlugin.setDashboardPanelsPaintFinishedSupplier(() -> !synchTimesButton.isSelected() || isPaintFinished());
	}

	private void deactivateActivePlugin()
	{
		if(activePlugin == null) return;
		// Removes whatever component detachTopToolbar and detachBottomToolbar return now, and
		// resets the listeners to no-ops so an inactive plugin no longer drives synchronisation.
		if(activePlugin.detachTopToolbar() != null) topToolBar.remove(activePlugin.detachTopToolbar());
		if(activePlugin.detachBottomToolbar() != null) bottomToolBar.remove(activePlugin.detachBottomToolbar());
		activePlugin.setTimeChangedListener(Consumer.NONE);
		activePlugin.setDashboardPanelsPaintFinishedSupplier(BooleanSupplier.TRUE);
		activePlugin = null;
	}

	@Override
	public boolean isPaintFinished()
	{
		// True only when every DashboardInternalFrame whose content is a plugin has finished
		// painting; other components are not checked, and an empty pane gives true.
		for(int i = 0, n = desktopPane.getComponentCount(); i < n; i++)
		{
			JInternalFrame internalFrame = (JInternalFrame) desktopPane.getComponent(i);
			if(internalFrame instanceof DashboardInternalFrame)
			{
				Component component = internalFrame.getRootPane().getContentPane().getComponent(0);
				if(component instanceof FewsExplorerPlugin && !((FewsExplorerPlugin) component).isPaintFinished())
					return false;
			}
		}
		return true;
	}

	public int getIntId()
	{
		return intId;
	}

	public String getTitle()
	{
		return title;
	}

	@Override
	public String toString()
	{
		return title;
	}

	@Override
	public void spatialModifierModeChanged()
	{
		// Passes the mode change on to each frame whose content listens for it.
		for(int i = 0, n = desktopPane.getComponentCount(); i < n; i++)
		{
			JInternalFrame internalFrame = (JInternalFrame) desktopPane.getComponent(i);
			Component component = internalFrame.getRootPane().getContentPane().getComponent(0);
			if(component instanceof SpatialModifierModeListener)
				((SpatialModifierModeListener) component).spatialModifierModeChanged();
		}
	}

	@Override
	public void setFewsExplorerGuiEnvironment(FewsExplorerGuiEnvironment guiEnvironment)
	{
		this.guiEnvironment = guiEnvironment;
	}

	private static String getUserSettingsSubjectPrefix(int dashboardIntId)
	{
		// Dashboard subjects are "Dashboard_<id>" and frame subjects append "_<frameId>";
		// getFrameIntIds relies on this layout.
		return "Dashboard_" + dashboardIntId;
	}

	public static String getDashboardTitle(IniFile iniFile, int dashboardIntId)
	{
		// Gives null when the dashboard has no subject or no name; for a found id it also raises
		// newDashboardIntId past it, so later new dashboards get fresh ids.
		if(!iniFile.subjectExists(getUserSettingsSubjectPrefix(dashboardIntId)) || !iniFile.variableExists(getUserSettingsSubjectPrefix(dashboardIntId), "name")) return null;
		if(newDashboardIntId <= dashboardIntId) newDashboardIntId = dashboardIntId + 1;
		return iniFile.getString(getUserSettingsSubjectPrefix(dashboardIntId), "name");
	}

	@Override
	public void setProductInfo(DisplayableProductInfos dpis)
	{
		// Product info and clipboard changes reach only frames whose plugin accepts them.
		forEachFrame((frame, plugin) -> {
			if(plugin instanceof ProductInfoConsumer) ((ProductInfoConsumer) plugin).setProductInfo(dpis);
		});
	}

	@Override
	public void fewsClipBoardChanged(FewsClipBoardContentType type)
	{
		forEachFrame((frame, plugin) -> {
			if(plugin instanceof FewsClipBoardListener) ((FewsClipBoardListener) plugin).fewsClipBoardChanged(type);
		});
	}

	/* functionality to copy dashboard subject from one ini file to another */

	public boolean isPredefinedDashboard()
	{
		// decided by the ini file path alone: the predefined dashboards file
		return iniFile.getFile().getPath().contains("dashboards.ini");
	}

	/**
	 * Always the opposite of isPredefinedDashboard, decided by the same path test.
	 */
	public boolean isUserDefinedDashboard()
	{
		return !iniFile.getFile().getPath().contains("dashboards.ini");
	}

	/**
	 * Copies this predefined dashboard into the user settings under a new id, removes it from the
	 * dashboards file, saves that file and exits the explorer so the change is read again at
	 * start.
	 */
	private void changePredefinedToUserDefined(ActionEvent event)
	{
		assert isPredefinedDashboard();
		assert ClientType.getByName(environment.getClientTypeId()) == ClientType.SA;
		assert environment instanceof FewsExplorerEnvironment;
		List<String> frameSubjects = copyToIniFile(newDashboardIntId++, UserSettings.getIniFile());
		IniFile dashboardIniFile = DashboardUtils.getDashboardIniFile(false);
		assert dashboardIniFile != null;
		deleteFromIniFile(frameSubjects, dashboardIniFile);
		dashboardIniFile.saveFile();
		((FewsExplorerEnvironment) environment).exit(true, false);
	}

	private void changeUserDefinedToPredefined(ActionEvent event)
	{
		assert isUserDefinedDashboard();
		assert ClientType.getByName(environment.getClientTypeId()) == ClientType.SA;
		// dispose runs first so the current bounds are written to the source subjects before they
		// are copied.
		dispose();
		IniFile deIniFile = DashboardUtils.getDashboardIniFile(false);
		assert deIniFile != null;
		// Gets a free id within the dashboards file, then saves the copy there before removing the
		// source subjects from the user settings and exiting.
		List<String> frameSubjects = copyToIniFile(DashboardUtils.getNewDashboardIntId(deIniFile), deIniFile);
		deIniFile.saveFile();
		deleteFromIniFile(frameSubjects, iniFile);
		((FewsExplorerEnvironment) environment).exit(true, false);
	}

	/**
	 * Copies the dashboard subject and each frame subject, keeping each frame's suffix: with a
	 * target id of 5, "Dashboard_3_7" becomes "Dashboard_5_7". Returns the source frame subjects
	 * so the caller can delete them.
	 */
	private List<String> copyToIniFile(int targetDashboardIntId, IniFile targetIniFile)
	{
		final String subjectPrefix = getUserSettingsSubjectPrefix(intId);
		DashboardUtils.copySubject(iniFile, subjectPrefix, targetIniFile, getUserSettingsSubjectPrefix(targetDashboardIntId));
		List<String> frameSubjects = new ArrayList<>(getComponentCount());
		forEachFrame((frame, plugin) -> {
			String frameSubject = plugin.getUserSettingsSubject();
			assert frameSubject.startsWith(subjectPrefix);
			frameSubjects.add(frameSubject);
			String suffix = frameSubject.substring(subjectPrefix.length());
			DashboardUtils.copySubject(iniFile, frameSubject, targetIniFile, getUserSettingsSubjectPrefix(targetDashboardIntId) + suffix);
		});

		return frameSubjects;
	}

	/*
	arranging frames
	 */

	private void arrangeHorizontally()
	{
		int frameCount = desktopPane.getComponentCount();
		if(frameCount == 0) return;
		// Frames are ordered left to right by their current x, so the tiling keeps their
		// left-to-right order.
		DashboardInternalFrame[] frames = getSortedFrames(Comparator.comparing(f -> f.getBounds().getX()));
		assert frames.length == frameCount;

		// define cell
		Rectangle bounds = desktopPane.getBounds();
		// The last frame takes what division leaves over: a 1000 pixel wide pane with three frames
		// gives x 0, 333 and 666 and widths 333, 333 and 334, since for the third frame i becomes
		// 3 and the width is 1000 - 333 * 2.
		int cellWidth = (int) (bounds.getWidth() / frameCount);

		// move
		int i = 0;
		for(DashboardInternalFrame frame : frames)
			frame.setBounds(cellWidth * i, 0, i++ == frameCount - 1 ? (int) bounds.getWidth() - cellWidth * (i - 1) : cellWidth, (int) bounds.getHeight());
	}

	private void arrangeVertically()
	{
		int frameCount = desktopPane.getComponentCount();
		if(frameCount == 0) return;
		// Same as arrangeHorizontally on the other axis, ordered top to bottom by y.
		DashboardInternalFrame[] frames = getSortedFrames(Comparator.comparing(f -> f.getBounds().getY()));
		assert frames.length == frameCount;

		// define cell
		Rectangle bounds = desktopPane.getBounds();
		int cellHeight = (int) (bounds.getHeight() / frameCount);

		// move
		int i = 0;
		for(DashboardInternalFrame frame : frames)
			frame.setBounds((int) bounds.getX(), cellHeight * i, (int) bounds.getWidth(), i++ == frameCount - 1 ? (int) bounds.getHeight() - cellHeight * (i - 1) : cellHeight);
	}

	private void arrangeAutomatically()
	{
		// function does not work for a single frame
		final int frameCount = desktopPane.getComponentCount();
		// One frame simply fills the pane; with two or more, the frames are first scaled to fill
		// the pane, overlaps are removed in z-order, and then each frame grows into free space.
		if(frameCount == 0) return;
		if(frameCount == 1)
		{
			Rectangle bounds = desktopPane.getBounds();
			desktopPane.getComponent(0).setBounds(0, 0, (int) bounds.getWidth(), (int) bounds.getHeight());
			return;
		}

		// align frames with desktopPane
		Map<DashboardInternalFrame, Rectangle> frameRectangles = alignFramesWithDesktop();
		// Sorted by z-order index, so removeOverlap treats frames in that order and shrinks the
		// later one of each overlapping pair.
		DashboardInternalFrame[] frames = getSortedFrames(Comparator.comparing(desktopPane::getComponentZOrder));

		// remove overlap
		removeOverlap(frameRectangles, frames);

		// adjust heights and widths of the frames in such a way
		// that e.g. the top of a bottom frame connects with the bottom of the top frame.
		// note that the frames are not allowed to overlap!!
		for(DashboardInternalFrame frame : frames)
		{
			Rectangle bounds = gobbleVerticalSpace(frame, frameRectangles.get(frame), frames, frameRectangles);
			bounds = gobbleHorizontalSpace(frame, bounds, frames, frameRectangles);
			// The grown bounds replace the old ones before the next frame is handled, so later
			// frames only grow into space not yet taken.
			CollectionUtils.replace(frameRectangles, frame, bounds);
		}
		// Bounds are applied to the frames only after all of them are computed.
		frameRectangles.forEach(Component::setBounds);
	}

	// arrange automatically auxiliary functions

	private Rectangle gobbleVerticalSpace(DashboardInternalFrame frame, Rectangle rectangle, DashboardInternalFrame[] frames, Map<DashboardInternalFrame, Rectangle> frameRectangles)
	{
		final double paneMinY = 0;
		final double paneMaxY = desktopPane.getBounds().getHeight();
		// first initialize as the absolute boundaries
		double minY = paneMinY;
		double maxY = paneMaxY;

		// for all other rectangles determine how much space there is available
		for(DashboardInternalFrame f : frames)
		{
			if(f == frame) continue;
			Rectangle r = frameRectangles.get(f);

			// check if they overlap in the x direction
			if(r.getMaxX() <= rectangle.getMinX() || rectangle.getMaxX() <= r.getMinX()) continue;

			// check for new min or max
			if(r.getMinY() < rectangle.getMinY()) minY = Math.max(minY, r.getMaxY());
			if (rectangle.getMaxY() < r.getMaxY()) maxY = Math.min(maxY, r.getMinY());
		}
		// cut off at the original values (it should already be a box with these dimensions)
		minY = Math.min(minY, rectangle.getMinY());
		maxY = Math.max(maxY, rectangle.getMaxY());

		return new Rectangle((int) rectangle.getX(), (int) minY, (int) rectangle.getWidth(), (int) (maxY - minY));
	}

	/**
	 * The same as gobbleVerticalSpace on the other axis: stretches left and right to the nearest
	 * frame sharing some of its y range, or to the pane edges.
	 */
	private Rectangle gobbleHorizontalSpace(DashboardInternalFrame frame, Rectangle rectangle, DashboardInternalFrame[] frames, Map<DashboardInternalFrame, Rectangle> frameRectangles)
	{
		final double paneMinX = 0;
		final double paneMaxX = desktopPane.getBounds().getWidth();
		// first initialize as the absolute boundaries
		double minX = paneMinX;
		double maxX = paneMaxX;

		// for all other rectangles determine how much space there is available
		for(DashboardInternalFrame f : frames)
		{
			if(f == frame) continue;
			Rectangle r = frameRectangles.get(f);

			// check if they overlap in the y direction
			if(r.getMaxY() <= rectangle.getMinY() || rectangle.getMaxY() <= r.getMinY()) continue;

			// check for new min or max
			if(r.getMinX() < rectangle.getMinX()) minX = Math.max(minX, r.getMaxX());
			if (rectangle.getMaxX() < r.getMaxX()) maxX = Math.min(maxX, r.getMinX());
		}
		// cut off at the original values (it should already be a box with these dimensions)
		minX = Math.min(minX, rectangle.getMinX());
		maxX = Math.max(maxX, rectangle.getMaxX());

		return new Rectangle((int) minX, (int) rectangle.getY(), (int) (maxX - minX), (int) rectangle.getHeight());
	}

	/**
	 * For each overlapping pair the later frame in the array is cut by removeIntersection. When
	 * the cut leaves it empty or under its minimum size, it is instead grown back to that minimum
	 * and the earlier frame is cut by it, then the earlier frame is grown to its own minimum if
	 * needed.
	 */
	private static void removeOverlap(Map<DashboardInternalFrame, Rectangle> internalFrames, DashboardInternalFrame[] frames)
	{
		// check for each frame if it overlaps with any other frame
		for(int i = 0; i < frames.length; i++)
		{
			final DashboardInternalFrame ipf = frames[i];
			final Rectangle ipfBounds = internalFrames.get(ipf);
			for(int j = i + 1; j < frames.length; j++)
			{
				final DashboardInternalFrame jpf = frames[j];
				final Rectangle jpfBounds = internalFrames.get(jpf);
				if(!ipfBounds.intersects(jpfBounds)) continue;

				// there is overlap -> remove overlap from one of the frames (this is the 'jpf' for 'reasons of simplicity')
				Rectangle newRectangle = removeIntersection(ipfBounds, jpfBounds);
				Dimension jpfMinimumSize = jpf.getMinimumSize();

				// check if the resulting jpfBounds meet the requirement of the minimum dimensions
				if(newRectangle.isEmpty() || newRectangle.getWidth() < jpfMinimumSize.getWidth() || newRectangle.getHeight() < jpfMinimumSize.getHeight())
				{
					// try removing overlap from left frame
					Rectangle newIpfBounds = correctToMinimumSize(jpfBounds, newRectangle, jpfMinimumSize);
					newRectangle = removeIntersection(newIpfBounds, ipfBounds);

					// if it is still not big enough, then try expanding the ipf bounds to meet minimal the ipf minimum size
					Dimension ipfMinimumSize = ipf.getMinimumSize();
					if(newRectangle.isEmpty() || newRectangle.getWidth() < ipfMinimumSize.getWidth() || newRectangle.getHeight() < ipfMinimumSize.getHeight())
						newRectangle = correctToMinimumSize(ipfBounds, newRectangle, ipfMinimumSize);

					CollectionUtils.replace(internalFrames, jpf, newIpfBounds);
					CollectionUtils.replace(internalFrames, ipf, newRectangle);
				}
				else CollectionUtils.replace(internalFrames, jpf, newRectangle);
			}
		}
	}

	/**
	 * Grows the second rectangle to at least the minimum size; it grows leftward or upward when
	 * its origin differs from the first rectangle's, otherwise rightward or downward. With a
	 * minimum of 80 by 80, bounds (100,0,50,100) and an original x of 50, deltaWidth is 30 and the
	 * result is (70,0,80,100).
	 */
	private static Rectangle correctToMinimumSize(Rectangle original, Rectangle jpfBounds, Dimension jpfMinimumSize)
	{
		int deltaWidth = Math.max(MathUtils.ceil(jpfMinimumSize.getWidth() - jpfBounds.getWidth()), 0);
		int deltaHeight = Math.max(MathUtils.ceil(jpfMinimumSize.getHeight() - jpfBounds.getHeight()), 0);
		int newX = original.getX() == jpfBounds.getX() ? (int) jpfBounds.getX() : (int) (jpfBounds.getX() - deltaWidth);
		int newY = original.getY() == jpfBounds.getY() ? (int) jpfBounds.getY() : (int) (jpfBounds.getY() - deltaHeight);
		int newWidth = (int) (jpfBounds.getWidth() + deltaWidth);
		int newHeight = (int) (jpfBounds.getHeight() + deltaHeight);
		return new Rectangle(newX, newY, newWidth, newHeight);
	}

	/**
	 * Shrinks rect1 by the overlap's width and height, moving its origin past the overlap on each
	 * axis where the overlap starts at rect1's edge. rect0 (0,0,100,100) and rect1 (50,50,100,100)
	 * overlap in (50,50,50,50), giving (100,100,50,50). Without overlap rect1 is returned
	 * unchanged.
	 */
	private static Rectangle removeIntersection(Rectangle rect0, Rectangle rect1)
	{
		Rectangle overlap = rect0.intersection(rect1);

		if(overlap.isEmpty()) return rect1;
		int  x = rect1.getX() == overlap.getX() ? (int) (rect1.getX()+overlap.getWidth()) : (int) rect1.getX();
		int y  = rect1.getY() == overlap.getY() ? (int) (rect1.getY()+overlap.getHeight()) : (int) rect1.getY();
		int width = (int) (rect1.getWidth() - overlap.getWidth()) ;
		int height = (int) (rect1.getHeight() - overlap.getHeight());

		return new Rectangle(x, y, width, height);
	}

	private Map<DashboardInternalFrame, Rectangle> alignFramesWithDesktop()
	{
		// get bounds
		Rectangle desktopBounds = desktopPane.getBounds();
		// Starts from the first component's bounds and unites every frame's bounds into the box
		// they cover together.
		Rectangle bounds = desktopPane.getComponent(0).getBounds();
		forEachFrame(((frame, plugin) -> bounds.add(frame.getBounds())));
		Map<DashboardInternalFrame, Rectangle> internalFrames = new HashMap<>(desktopPane.getComponentCount());
		// if the bounds are equal -> return map of originals
		if(bounds.equals(desktopBounds))
		{
			forEachFrame((frame, plugin) -> CollectionUtils.extend(internalFrames, frame, frame.getBounds()));
			return internalFrames;
		}

		// transform rectangles to align with desktop pane
		int transX = (int) bounds.getX();
		int transY = (int) bounds.getY();
		double scaleX = desktopBounds.getWidth() / bounds.getWidth();
		double scaleY = desktopBounds.getHeight() / bounds.getHeight();
		forEachFrame((frame, plugin) -> CollectionUtils.extend(internalFrames, frame, transformBounds(frame.getBounds(), transX, transY, scaleX, scaleY)));
		return internalFrames;
	}

	/** returns the frames sorted according to the given comparator */
	private DashboardInternalFrame[] getSortedFrames(Comparator<DashboardInternalFrame> comparator)
	{
		// Collects the frames and sorts them; Arrays.sort on objects keeps equal frames in the
		// order the pane holds them.
		ArrayBuilder<DashboardInternalFrame> split = DashboardInternalFrame.clasz.newArrayBuilder();
		forEachFrame((f,p) -> split.add(f));
		DashboardInternalFrame[] frames = split.build();
		Arrays.sort(frames, comparator);
		return frames;
	}
}
