/*
 * Hosts several display plugins as internal frames on a desktop pane and keeps their layout in an
 * ini file, under a subject "Dashboard_<id>" for the dashboard and "Dashboard_<id>_<frameId>" for
 * each frame. run builds the layout, recreates saved frames by reflection from their stored class
 * names and wires listeners. Activating a frame mounts that plugin's detached top and bottom
 * toolbars in this panel's north and south slots and carries the dashboard's own buttons along
 * with them. When the matching toggle is on, map extent, time and set-times dialog changes from
 * one plugin are pushed to the others, and an AutoOff guard stops the re-fired events from echoing
 * back. dispose writes bounds and toggle states back, delete and the predefined/user-defined
 * conversions remove or move the subjects, and the arrange actions tile, stack or auto-fit the
 * frames.
 */
package nl.ixvodex.fews.gui.plugin.dashboard;

import com.bbn.openmap.omGraphics.OMRect;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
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
import javax.swing.JToolBar;
import javax.swing.border.LineBorder;
import javax.swing.event.InternalFrameEvent;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.explorer.FewsClipBoardContentType;
import nl.ixvodex.fews.gui.explorer.FewsClipBoardListener;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerGuiEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerGuiEnvironmentConsumer;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.ProductInfoConsumer;
import nl.ixvodex.fews.gui.explorer.RestartChoice;
import nl.ixvodex.fews.gui.explorer.SpatialModifierModeListener;
import nl.ixvodex.fews.gui.plugin.map.MapDisplay;
import nl.ixvodex.fews.gui.plugin.product.DisplayableProductInfos;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.BiPredicate;
import nl.ixvodex.util.function.BooleanSupplier;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.IniFile;
import nl.ixvodex.util.swing.ComponentResizedAdapter;
import nl.ixvodex.util.swing.InternalFrameActivatedAdapter;
import nl.ixvodex.util.swing.InternalFrameClosedAdapter;
import nl.ixvodex.util.swing.JDropDownButton;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.dropdownbutton.DropDownButtonModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements the plugin interfaces itself so it can be hosted like a single display: setTime,
 * setMapExtent, setProductInfo, fewsClipBoardChanged and spatialModifierModeChanged each fan out
 * to the plugins in the frames.
 */
public class DashboardPanel extends JPanel implements FewsExplorerPlugin, FewsExplorerGuiEnvironmentConsumer,
                                                      FewsClipBoardListener, SpatialModifierModeListener,
                                                      ProductInfoConsumer {

    private static final Logger log = LogManager.getLogger();
    public static final Clasz<DashboardPanel> clasz = Clasz.get(DashboardPanel.class);

    /**
     * Cleared by dispose and delete. The shown-listener checks it so a dashboard that has been
     * shut down stops publishing headers, and dispose checks it so a second call does nothing.
     */
    private boolean alive = true;

    private final JDesktopPane desktopPane = new JDesktopPane();

    private final JPopupMenuPlus debugPopupMenu = new JPopupMenuPlus();

    private final JToolBarPlus topToolBar = new JToolBarPlus();
    private final JToolBarPlus bottomToolBar = new JToolBarPlus();
    private final JToolBar.Separator topToolBarSeparator = new JToolBar.Separator(
        new Dimension(SwingUtils.scale(10), SwingUtils.scale(25)));
    private final JToolBar.Separator bottomToolBarSeparator = new JToolBar.Separator(
        new Dimension(SwingUtils.scale(10), SwingUtils.scale(25)));

    /**
     * Plugin of the frame that was activated last, or null. Its toolbars are the ones mounted in
     * the north and south slots, and it is the source for time and set-times synchronization.
     */
    private FewsExplorerPlugin activePlugin = null;
    private JDropDownButton dashboardButton = null;
    private JToggleButton synchMapExtentButton = null;
    private JToggleButton synchTimesButton = null;
    /**
     * Keyed by the frame's ini subject. Each entry holds that frame's latest displayed headers;
     * all entries are merged before being sent to the launcher. An entry is removed when its frame
     * closes.
     */
    private final Map<String, FewsTimeSeriesHeaders> displayedHeaders = new HashMap<>();

    /**
     * While runOn executes, isSet is true. The apply and save handlers check it, so events fired
     * on the other frames' dialogs during synchronization are not propagated a second time.
     */
    private final AutoOff disableEvents = new AutoOff();

    /**
     * Shared by all instances. The title constructor takes ids from it, and getDashboardTitle and
     * changePredefinedToUserDefined push it past ids already in use, so a new dashboard does not
     * take an existing id.
     */
    private static int newDashboardIntId = 0;
    /**
     * Next frame id within this dashboard. loadFrames raises it above every loaded frame id, and
     * addFrame takes it and then increments it.
     */
    private int newInternalFrameIntId = 0;

    private final int intId;
    private final String title;
    /**
     * Either the user settings file or the predefined dashboards file; isPredefinedDashboard tells
     * them apart by the file path.
     */
    private IniFile iniFile;

    private FewsExplorerGuiEnvironment guiEnvironment = null;
    private FewsEnvironment environment = null;

    private boolean allowStoring = true;

    /**
     * Takes the id from the text after the last underscore, so "Dashboard_7" gives 7. With no
     * underscore the whole name is parsed, and a non-numeric tail throws NumberFormatException.
     * With dialog set, the entries go to the dashboard ini file from DashboardUtils; otherwise
     * they go to the user settings file.
     */
    public DashboardPanel(String uiProviderName, String dashboardTitle, boolean dialog) {
        int lastUnderScore = uiProviderName.lastIndexOf("_");
        this.intId = Integer.parseInt(uiProviderName.substring(lastUnderScore + 1, uiProviderName.length()));
        this.title = dashboardTitle;
        String userName = UserSettings.getString("General", "user", SystemUtils.USER_NAME);
        this.iniFile = dialog ? DashboardUtils.getDashboardIniFile(false) : UserSettings.getIniFile();
        iniFile.setString(uiProviderName, "name", title);
        iniFile.setBoolean(uiProviderName, "public", false);
        iniFile.setString(uiProviderName, "username", userName);
    }

    /**
     * Allocates the next shared id and registers the dashboard in the user settings as not public,
     * owned by the configured user.
     */
    public DashboardPanel(String title) {
        this.intId = newDashboardIntId++;
        this.title = title;
        this.iniFile = UserSettings.getIniFile();
        UserSettings.setString("Dashboard_" + intId, "name", title);
        UserSettings.setBoolean("Dashboard_" + intId, "public", false);
        String userName = UserSettings.getString("General", "user", SystemUtils.USER_NAME);
        UserSettings.setString("Dashboard_" + intId, "username", userName);
    }

    /**
     * Always writes to the user settings for the given id, whichever ini file this instance uses.
     */
    public void saveDashboardSaveLayoutIndex(int dashboardId, int saveLayoutIndex) {
        UserSettings.setInt("Dashboard_" + dashboardId, "saveLayoutIndex", saveLayoutIndex);
    }

    /**
     * Used for a dashboard that already exists in the given file; its frames are read from the
     * same file later, in run.
     */
    public DashboardPanel(IniFile iniFile, int dashboardIntId) {
        this.intId = dashboardIntId;
        this.title = iniFile.getString("Dashboard_" + dashboardIntId, "name");
        assert (this.title != null);
        this.iniFile = iniFile;
    }

    /**
     * The order matters. environment must be set before loadFrames, because adding a frame reads
     * its date format. initTopToolBar creates dashboardButton, which refreshDashboardButton fills.
     * loadFrames runs first so the menu lists the loaded frames.
     */
    @Override
    public void run(FewsEnvironment environment, String parameters) throws Exception {
        this.environment = environment;

        setLayout(new BorderLayout());
        add(desktopPane, BorderLayout.CENTER);

        initTopToolBar();
        add(topToolBar, BorderLayout.NORTH);

        initBottomToolBar();
        add(bottomToolBar, BorderLayout.SOUTH);

        loadFrames();
        refreshDashboardButton();
        addComponentShownListener();
        initDebugMenu();

        // Selects the first frame and also calls the activation handler directly with a synthetic
        // event, so that frame's toolbars are mounted and it becomes activePlugin.
        if (desktopPane.getComponentCount() > 0) {
            JInternalFrame first = (JInternalFrame)desktopPane.getComponent(0);
            first.setSelected(true);
            internalFrameActivatedListener(new InternalFrameEvent(first, 0));
        }

        // Every resize of the panel re-runs the automatic arrangement, so the frames keep filling
        // the desktop.
        addComponentListener(new ComponentResizedAdapter(e -> windowResizedListener(e)));
    }

    private void windowResizedListener(ComponentEvent e) {
        arrangeAutomatically();
    }

    private void initDebugMenu() {
        // The conversion items appear only for stand-alone clients. Each item is enabled only when
        // this dashboard is of the kind it converts from.
        if (!environment.getClientType().isStandAlone()) {
            return;
        }
        debugPopupMenu.setInvoker(this);
        debugPopupMenu.registerAsDebugMenu();
        debugPopupMenu.add("turn user-defined dashboard into predefined",
                           this::changeUserDefinedToPredefined
        ).setEnabled(isUserDefinedDashboard());
        debugPopupMenu.add("turn predefined dashboard into user-defined",
                           this::changePredefinedToUserDefined
        ).setEnabled(isPredefinedDashboard());
    }

    private void addComponentShownListener() {
        // When the panel becomes visible, the merged headers of its frames are published again so
        // the launcher reflects this dashboard.
        SwingUtils.addComponentShownListener(this, event -> {
            if (!isAlive()) {
                return;
            }
            updateSelectedHeadersConsumers();
        });
    }

    /**
     * Recreates each saved frame and maps its stored bounds from the saved dashboard geometry onto
     * the panel's current bounds. Example: saved dashboard x=100, width 1000; current x=0, width
     * 500. This gives xOffset 100 and xFactor 0.5, so a frame saved at x=300 with width 400 is
     * placed at x=100 with width 200.
     */
    private void loadFrames() {
        Set<Integer> internalFrameIntIds = getFrameIntIds();
        if (internalFrameIntIds.isEmpty()) {
            return;
        }

        Rectangle internalFrameBounds = getBounds();
        Rectangle dashboardBounds = readBounds("Dashboard_" + intId);

        // With no saved dashboard bounds, offset 0 and factor 1 leave the frame bounds unchanged.
        int xOffset = dashboardBounds == null ? 0 : (int)(dashboardBounds.getX() - internalFrameBounds.getX());
        int yOffset = dashboardBounds == null ? 0 : (int)(dashboardBounds.getY() - internalFrameBounds.getY());
        double xFactor = dashboardBounds == null ? 1.0 : internalFrameBounds.getWidth() / dashboardBounds.getWidth();
        double yFactor = dashboardBounds == null ? 1.0 : internalFrameBounds.getHeight() / dashboardBounds.getHeight();

        for (int internalFrameIntId : internalFrameIntIds) {

            // Keeps the next id above every loaded one, so addFrame never reuses a saved frame's
            // subject.
            if (internalFrameIntId >= newInternalFrameIntId) {
                newInternalFrameIntId = internalFrameIntId + 1;
            }

            FewsExplorerPlugin plugin = initFramePlugin(internalFrameIntId);
            // A frame whose subject or class entry is missing, or whose plugin fails to start, is
            // skipped.
            if (plugin == null) {
                continue;
            }

            DashboardInternalFrame frame = addFrameToDeskTop(internalFrameIntId, (JComponent)plugin);

            Rectangle bounds = readBounds("Dashboard_" + intId + "_" + internalFrameIntId);
            // A frame without all four bounds keys keeps the default 300x300 size set in
            // addFrameToDeskTop.
            if (bounds == null) {
                continue;
            }
            frame.setBounds(transformBounds(bounds, xOffset, yOffset, xFactor, yFactor));
        }
    }

    /**
     * Matches subjects case-insensitively against "dashboard_<id>_". The trailing underscore keeps
     * dashboard 3 from picking up the frames of dashboard 31. The asserts expect rightFrom to
     * return the text after the first underscore, so "Dashboard_3_12" gives "3_12" and then 12. A
     * non-numeric tail throws NumberFormatException.
     */
    private Set<Integer> getFrameIntIds() {
        String s = "dashboard_" + intId + "_";
        Set<Integer> intIds = new HashSet<>();
        for (String subject : iniFile.getSubjects()) {
            if (subject.toLowerCase().startsWith(s)) {
                String suffix = TextUtils.rightFrom(subject, '_');
                assert suffix != null;
                assert suffix.startsWith(String.valueOf(intId));
                String maybeIntId = TextUtils.rightFrom(suffix, '_');
                assert maybeIntId != null;
                intIds.add(Integer.parseInt(maybeIntId));
            }
        }
        return intIds;
    }

    /**
     * The offset is subtracted from the position only; width and height are only scaled. Each
     * result is truncated toward zero when cast to int.
     */
    private static Rectangle transformBounds(Rectangle bounds, int xOffset, int yOffset, double xFactor, double yFactor) {
        int x = transform(bounds.getX(), xOffset, xFactor);
        int y = transform(bounds.getY(), yOffset, yFactor);
        int width = transform(bounds.getWidth(), 0, xFactor);
        int height = transform(bounds.getHeight(), 0, yFactor);
        return new Rectangle(x, y, width, height);
    }

    private static int transform(double value, int offset, double factor) {
        // Example: value 300, offset 100, factor 0.5 gives (300-100)*0.5 = 100.
        return (int)((value - offset) * factor);
    }

    private void initTopToolBar() {
        topToolBar.setIconResource(getClass(), "icons");

        // This button, the map-extent toggle and the separator are moved into the active plugin's
        // toolbar while a frame is active, and moved back on deactivation.
        dashboardButton = topToolBar.addDropDownButton("dashboard-menu.png",
            Messages.get("Dashboard.Frames"),
            null,
            e -> dashboardButton.showDropDown()
        );

        // Toggle state starts from the stored "synchMapExtents" value (default true). dispose
        // writes it back.
        synchMapExtentButton = topToolBar.add("synchronize.png",
            Messages.get("Dashboard.SynchronizeMapExtent"),
            e -> synchronizeMapExtents(activePlugin),
            iniFile.getBoolean("Dashboard_" + intId, "synchMapExtents", true), "synchMapExtents");
        topToolBar.addSeparator();
    }

    /**
     * Rebuilds the popup from scratch each time. It holds one entry per frame that selects that
     * frame, then the three arrange actions, then rename and delete, which are enabled only for
     * user-defined dashboards. It is called on each activation, on frame close and on rename, and
     * is queued after each frame is added.
     */
    private void refreshDashboardButton() {
        DropDownButtonModel dropDownButtonModel = dashboardButton.getDropDownButtonModel();
        dropDownButtonModel.getPopupMenu().removeAll();

        forEachFrame((frame, plugin) -> dropDownButtonModel.addNonSelectableMenu(null,
            frame.getTitle(),
            null,
            e -> selectFrame(frame.getIntId())
        ));
        dropDownButtonModel.addSeparator();

        dropDownButtonModel.addNonSelectableMenu("dashboard-horizontally.png",
            Messages.get("Dashboard.ArrangeHorizontally"),
            null,
            e -> arrangeHorizontally()
        );
        dropDownButtonModel.addNonSelectableMenu("dashboard-vertically.png",
            Messages.get("Dashboard.ArrangeVertically"),
            null,
            e -> arrangeVertically()
        );
        dropDownButtonModel.addNonSelectableMenu("dashboard-automatic.png",
            Messages.get("Dashboard.AutoArrange"),
            null,
            e -> arrangeAutomatically()
        );

        dropDownButtonModel.addSeparator();

        dropDownButtonModel.addNonSelectableMenu("dashboard-rename.png",
            Messages.get("Dashboard.Rename"),
            null,
            e -> renameActiveFrame()
        ).setEnabled(isUserDefinedDashboard());
        dropDownButtonModel.addNonSelectableMenu("dashboard-delete.png",
            Messages.get("Dashboard.Delete"),
            null,
            e -> delete()
        ).setEnabled(isUserDefinedDashboard());
    }

    /**
     * Selects the frame with the given id. If a veto stops the selection, the frame simply stays
     * unselected.
     */
    private void selectFrame(int intId) {
        forEachFrame((frame, plugin) -> {
            if (frame.getIntId() != intId) {
                return;
            }
            try {
                frame.setSelected(true);
            } catch (PropertyVetoException ignore) {}
        });
    }

    /**
     * The bottom toolbar is fixed and borderless; its times toggle is moved into the active
     * plugin's bottom toolbar while a frame is active.
     */
    private void initBottomToolBar() {
        bottomToolBar.setIconResource(getClass(), "icons");
        bottomToolBar.setFloatable(false);
        bottomToolBar.setBorderPainted(false);

        // Clicking the toggle immediately pushes the active plugin's set-times dialog settings to
        // the other frames (this happens only when the toggle ends up selected).
        synchTimesButton = bottomToolBar.add("synchronize.png",
            Messages.get("Dashboard.SynchronizeTimes"),
            e -> synchronizeSetTimesDialog(),
            iniFile.getBoolean("Dashboard_" + intId, "synchTimes", true), "synchTimes");
    }

    /**
     * The source is passed explicitly: either activePlugin from the toolbar button, or whichever
     * plugin reported a change through its extent listener. Nothing happens when the toggle is off
     * or the source has no extent. The extent and its id are copied to every other frame's plugin.
     */
    private void synchronizeMapExtents(FewsExplorerPlugin plugin) {
        if (plugin == null) {
            return;
        }
        if (!synchMapExtentButton.isSelected()) {
            return;
        }
        OMRect extent = plugin.getMapExtent();
        if (extent == null) {
            return;
        }
        String id = plugin.getMapExtentId();
        forEachFrame((frame, p) -> {
            if (p != plugin) {
                p.setMapExtent(extent, id);
            }
        });
    }

    /**
     * Pushes the active plugin's time to the other frames. It is called from the active plugin's
     * time listener inside disableEvents.runOn.
     */
    private void synchronizeTimes() {
        if (activePlugin == null) {
            return;
        }

        if (!synchTimesButton.isSelected()) {
            return;
        }

        long time = activePlugin.getTime();
        // Long.MIN_VALUE means the active plugin has no current time, so nothing is propagated.
        if (time == Long.MIN_VALUE) {
            return;
        }

        SetTimesDialog setTimesDialog = activePlugin.getSetTimesDialog();

        forEachFrame((frame, p) -> {
            if (p == activePlugin) {
                frame.setTime(time);
                return;
            }
            // Each other frame shows the time its plugin returns from setTime, which may differ
            // from the requested time.
            frame.setTime(p.setTime(time));
        });
    }

    /**
     * Copies the active dialog's settings into each other frame's dialog and applies them. Firing
     * apply under the guard makes those dialogs' apply listeners, which also call this method,
     * return at the isSet check instead of synchronizing again from the middle of the loop.
     */
    private void synchronizeSetTimesDialog() {
        if (disableEvents.isSet()) {
            return;
        }
        if (activePlugin == null) {
            return;
        }
        if (!synchTimesButton.isSelected()) {
            return;
        }
        SetTimesDialog activeSetTimesDialog = activePlugin.getSetTimesDialog();
        assert activeSetTimesDialog != null;
        forEachFrame((frame, p) -> {
            if (p == activePlugin) {
                return;
            }
            SetTimesDialog otherSetTimesDialog = p.getSetTimesDialog();
            if (otherSetTimesDialog == null) {
                return;
            }
            otherSetTimesDialog.updateFrom(activeSetTimesDialog);
            disableEvents.runOn(otherSetTimesDialog::fireApplyActionEvent);
        });
    }

    /**
     * Works like synchronizeSetTimesDialog but for save. A save on the active dialog triggers save
     * on every other dialog, and the guard stops each of those from re-triggering this method.
     */
    private void fireSetTimeDialogsSaveActionEvent() {
        if (disableEvents.isSet()) {
            return;
        }
        if (activePlugin == null) {
            return;
        }
        if (!synchTimesButton.isSelected()) {
            return;
        }
        SetTimesDialog activeSetTimesDialog = activePlugin.getSetTimesDialog();
        assert activeSetTimesDialog != null;
        forEachFrame((frame, plugin) -> {
            if (plugin == activePlugin) {
                return;
            }
            SetTimesDialog setTimesDialog = plugin.getSetTimesDialog();
            if (setTimesDialog == null) {
                return;
            }
            disableEvents.runOn(setTimesDialog::fireSaveActionEvent);
        });
    }

    /**
     * Replaces the previous headers of that frame's subject, then republishes the merged set.
     */
    private void displayedHeadersChangedListener(String subject, FewsTimeSeriesHeaders headers) {
        displayedHeaders.put(subject, headers);
        updateSelectedHeadersConsumers();
    }

    /**
     * Builds a fresh collection from the headers of all frames and hands it to the launcher with
     * this panel as the source.
     */
    private void updateSelectedHeadersConsumers() {
        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(10);
        for (FewsTimeSeriesHeaders h : displayedHeaders.values()) {
            headers.add(h);
        }
        FewsInstance.getLauncher().updateSelectedHeadersConsumers(headers, this);
    }

    @Override
    public long setTime(long time) {
        // Each plugin's time is set under the guard so their time listeners do not start
        // synchronizeTimes. The returned time is the value passed in, not any plugin's adjusted
        // time.
        forEachFrame((frame, plugin) -> disableEvents.runOn(() -> frame.setTime(plugin.setTime(time))));
        return time;
    }

    @Override
    public void setMapExtent(OMRect mapExtent, String id) {
        // Unlike synchronizeMapExtents, this applies to every frame, with no toggle check.
        forEachFrame((frame, plugin) -> plugin.setMapExtent(mapExtent, id));
    }

    private void forEachFrame(BiConsumer<DashboardInternalFrame, FewsExplorerPlugin, Error> consumer) {
        DashboardUtils.forEachFrame(desktopPane, consumer);
    }

    private Box<DashboardInternalFrame, FewsExplorerPlugin> getFrameWhere(BiPredicate<DashboardInternalFrame, FewsExplorerPlugin, Error> predicate) {
        return DashboardUtils.getFrameWhere(desktopPane, predicate);
    }

    @Override
    public boolean isAlive() {
        return alive;
    }

    @Override
    public void toFront() {
    }

    @SuppressWarnings("unused")
    public void setStoringAllowed(boolean allowStoring) {
        this.allowStoring = allowStoring;
    }

    /**
     * If storing is disallowed, the dashboard is only marked dead, and allowStoring is reset to
     * true for later. Nothing is written and no plugin is disposed in that case. Otherwise the
     * dashboard bounds, both toggle states and each frame's bounds (under its plugin subject) are
     * written before the plugins are disposed.
     */
    @Override
    public void dispose() {
        if (!isAlive()) {
            return;
        }
        if (!allowStoring) {
            alive = false;
            allowStoring = true;
            return;
        }
        storeBounds("Dashboard_" + intId, getBounds());
        iniFile.setBoolean("Dashboard_" + intId, "synchMapExtents", synchMapExtentButton.isSelected());
        iniFile.setBoolean("Dashboard_" + intId, "synchTimes", synchTimesButton.isSelected());
        forEachFrame((frame, plugin) -> {
            storeBounds(plugin.getUserSettingsSubject(), frame.getBounds());
        });
        disposeFrames();
        alive = false;
    }

    /**
     * Shows an info dialog when no frame is active. Otherwise it looks up the frame that holds the
     * active plugin. A cancelled, blank or unchanged title changes nothing. A new title is stored
     * as "customFrameTitle" in the user settings, applied to the frame and shown in the menu.
     */
    public void renameActiveFrame() {
        assert isUserDefinedDashboard();

        if (activePlugin == null) {
            JOptionPane.showMessageDialog(desktopPane,
                Messages.get("InfoMessage.NoActiveFrame"),
                Messages.get("InfoTitle.NoActiveFrame"),
                JOptionPane.INFORMATION_MESSAGE
            );
            return;
        }

        Box<DashboardInternalFrame, FewsExplorerPlugin> frameWhere = getFrameWhere((frame, plugin) -> plugin == activePlugin);

        DashboardInternalFrame activeFrame = frameWhere.getObject0();
        FewsExplorerPlugin activeFramePlugin = frameWhere.getObject1();

        String oldCustomFrameTitle = activeFrame.getTitle();
        String newCustomFrameTitle = TextUtils
            .trimToNull(JOptionPane.showInputDialog(activeFrame,
                Messages.get("Input.RenamePrompt"),
                oldCustomFrameTitle
            ));
        if (newCustomFrameTitle == null || newCustomFrameTitle.equals(oldCustomFrameTitle)) {
            return;
        }
        UserSettings.setString(activeFramePlugin.getUserSettingsSubject(), "customFrameTitle", newCustomFrameTitle);
        activeFrame.setTitle(newCustomFrameTitle);
        refreshDashboardButton();
    }

    /**
     * Notifies the environment first. It collects the frame subjects before the plugins are
     * disposed, then removes the dashboard subject and every frame subject from the ini file. The
     * file is not saved here.
     */
    public void delete() {
        assert isUserDefinedDashboard();

        environment.deleteDashboard(intId);

        List<String> userSettingsSubjects = new ArrayList<>(getComponentCount());
        forEachFrame((frame, plugin) -> userSettingsSubjects.add(plugin.getUserSettingsSubject()));

        disposeFrames();

        deleteFromIniFile(userSettingsSubjects, iniFile);

        alive = false;
    }

    /**
     * Used for both the user file and the predefined file. It always removes this instance's own
     * dashboard subject as well as the listed frame subjects.
     */
    private void deleteFromIniFile(List<String> userSettingsSubjects, IniFile iniFile) {
        iniFile.deleteSubject("Dashboard_" + intId);
        for (String subject : userSettingsSubjects) {
            iniFile.deleteSubject(subject);
        }
    }

    /**
     * Disposes only the plugins; the internal frames stay on the desktop.
     */
    private void disposeFrames() {
        forEachFrame((frame, plugin) -> ExceptionUtils.dispose(plugin));
    }

    private void storeBounds(String subject, Rectangle bounds) {
        iniFile.setInt(subject, "bounds_x", (int)bounds.getX());
        iniFile.setInt(subject, "bounds_y", (int)bounds.getY());
        iniFile.setInt(subject, "bounds_width", (int)bounds.getWidth());
        iniFile.setInt(subject, "bounds_height", (int)bounds.getHeight());
    }

    /**
     * Integer.MIN_VALUE marks a missing key. If any of the four is missing the result is null, so
     * partial bounds are never used.
     */
    private Rectangle readBounds(String subject) {
        int x = iniFile.getInt(subject, "bounds_x", Integer.MIN_VALUE);
        int y = iniFile.getInt(subject, "bounds_y", Integer.MIN_VALUE);
        int width = iniFile.getInt(subject, "bounds_width", Integer.MIN_VALUE);
        int height = iniFile.getInt(subject, "bounds_height", Integer.MIN_VALUE);
        if ((x == Integer.MIN_VALUE) || (y == Integer.MIN_VALUE) || (width == Integer.MIN_VALUE) ||
            (height == Integer.MIN_VALUE)) {
            return null;
        }
        return new Rectangle(x, y, width, height);
    }

    /**
     * The frame id is taken before initialization. If initialization fails, that id is not reused
     * and a gap remains in the numbering.
     */
    public void addFrame(JComponent component) {
        assert isUserDefinedDashboard();

        int internalFrameIntId = newInternalFrameIntId++;
        JComponent newComponent = initNewComponent(component, internalFrameIntId);
        if (newComponent == null) {
            return;
        }

        DashboardInternalFrame frame = addFrameToDeskTop(internalFrameIntId, newComponent);

        try {
            frame.setSelected(true);
        } catch (PropertyVetoException ignore) {}
    }

    /**
     * Wraps the component in a closable, resizable, maximizable frame with a default size of
     * 300x300. The closed listener removes the frame's settings and the activated listener swaps
     * toolbars. Content added to a JInternalFrame goes to its content pane, so component 0 of that
     * pane is the plugin. frameDisposedListener, internalFrameActivatedListener and
     * isPaintFinished all rely on that.
     */
    private DashboardInternalFrame addFrameToDeskTop(int internalFrameIntId, JComponent newComponent) {

        DashboardInternalFrame frame = new DashboardInternalFrame(internalFrameIntId, environment.getDateFormat());

        frame.setFrameIcon(null);
        frame.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
        frame.addInternalFrameListener(new InternalFrameClosedAdapter(e -> DashboardPanel.this.frameDisposedListener(e)));
        frame.addInternalFrameListener(new InternalFrameActivatedAdapter(e -> DashboardPanel.this.internalFrameActivatedListener(e)));
        frame.setLayout(new BorderLayout());
        frame.add(newComponent, BorderLayout.CENTER);
        frame.setSize(300, 300);
        frame.setFrameIcon(null);
        frame.setResizable(true);
        frame.setClosable(true);
        frame.setMaximizable(true);
        frame.doLayout();
        frame.setVisible(true);
        frame.setBorder(new LineBorder(PredefinedColor.BORDER.getColor()));
        desktopPane.add(frame);

        // The rebuild is queued on the event thread rather than run now. During loadFrames this
        // queues one rebuild per frame, all run after the current call returns.
        EventQueue.invokeLater(this::refreshDashboardButton);

        // The listener passes the plugin whose extent changed, so any frame, not only the active
        // one, can drive extent synchronization.
        if (newComponent instanceof FewsExplorerPlugin) {
            ((FewsExplorerPlugin)newComponent).setMapExtentChangedListener(
                p -> synchronizeMapExtents((FewsExplorerPlugin)p));
        }
        return frame;
    }

    /**
     * A plugin is copied by creating a new instance of its class through its no-argument
     * constructor and copying the source's ini subject into "Dashboard_<id>_<frameId>". Any other
     * component becomes a new map display with no source subject. A failure to construct or run
     * the copy is logged and yields null.
     */
    private JComponent initNewComponent(JComponent component, int internalFrameIntId) {
        assert isUserDefinedDashboard();
        JComponent newComponent;
        String subject;
        if (component instanceof FewsExplorerPlugin) {
            try {
                //noinspection ConstantConditions
                newComponent = (JComponent)component.getClass().getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                log.error("Unable to copy display to dashboard, error instantiating display. %s", e);
                return null;
            }
            if ((newComponent instanceof FewsExplorerGuiEnvironmentConsumer)) {
                ((FewsExplorerGuiEnvironmentConsumer)newComponent).setFewsExplorerGuiEnvironment(guiEnvironment);
            }
            subject = ((FewsExplorerPlugin)component).getUserSettingsSubject();
        } else {
            //when we add a map, use the subject "DashBoard_<dashboardId>_<frameId> directly
            MapDisplay mapDisplay = new MapDisplay();
            mapDisplay.setFewsExplorerGuiEnvironment(guiEnvironment);
            newComponent = mapDisplay;
            subject = null;
        }
        String newSubject = "Dashboard_" + intId + "_" + internalFrameIntId;

        // The class name is stored so initFramePlugin can recreate this frame by reflection when
        // the dashboard is loaded again.
        UserSettings.setString(newSubject, "class", newComponent.getClass().getName());

        UserSettings.copySubject(subject, newSubject);
        // Safety: delete subjects which are not used or previously user settings which contain non serializable objects
        UserSettings.deleteValue(newSubject, "dataViewerSelected");
        UserSettings.deleteValue(newSubject, "encodedInvisibleTimeSeriesSets");
        UserSettings.deleteValue(newSubject, "tableColumnIndices");
        UserSettings.deleteValue(newSubject, "tableColumnWidths");
        UserSettings.deleteValue(newSubject, "displayPlotNodePath");
        UserSettings.deleteValue(newSubject, "encodedTimeSeriesSets");

        ((FewsExplorerPlugin)newComponent).setIniFile(iniFile, newSubject);
        ((FewsExplorerPlugin)newComponent).setDisplayedHeadersChangedListener(h -> displayedHeadersChangedListener(newSubject, h));
        ((FewsExplorerPlugin)newComponent).switchToDashboardMode();
        // run happens only after the plugin has its ini subject, its headers listener and
        // dashboard mode, so it starts with the copied settings.
        try {
            //noinspection ConstantConditions
            ((FewsExplorerPlugin)newComponent).run(environment, "");
        } catch (Exception e) {
            log.error("Unable to copy display to dashboard, error running copied display. %s",
                e
            );
            return null;
        }

        // Both apply and save on this frame's dialog are hooked so a change made in it reaches the
        // other frames while this frame is active.
        SetTimesDialog setTimesDialog = ((FewsExplorerPlugin)newComponent).getSetTimesDialog();
        if (setTimesDialog != null) {
            setTimesDialog.addApplyListener(e -> synchronizeSetTimesDialog());
            setTimesDialog.addSaveListener(e -> fireSetTimeDialogsSaveActionEvent());
        }
        return newComponent;
    }

    /**
     * Rebuilds one saved frame from its "class" entry. It returns null when the subject or class
     * is missing. Any exception from loading the class, constructing it or running it is logged
     * and also yields null, so one broken frame does not stop the others from loading.
     */
    private FewsExplorerPlugin initFramePlugin(int internalFrameIntId) {
        String subject = "Dashboard_" + intId + "_" + internalFrameIntId;
        if (!(iniFile.subjectExists(subject))) {
            return null;
        }

        String className = iniFile.getString(subject, "class");
        if (className == null) {
            return null;
        }

        try {
            FewsExplorerPlugin plugin = (FewsExplorerPlugin)Class.forName(className).getDeclaredConstructor().newInstance();
            plugin.setIniFile(iniFile, subject);

            if (plugin instanceof FewsExplorerGuiEnvironmentConsumer) {
                ((FewsExplorerGuiEnvironmentConsumer)plugin).setFewsExplorerGuiEnvironment(guiEnvironment);
            }

            // The listener captures the subject, so this frame's headers are stored under its own
            // key in displayedHeaders.
            plugin.setDisplayedHeadersChangedListener(h -> displayedHeadersChangedListener(subject, h));
            plugin.switchToDashboardMode();
            plugin.run(environment, "");
            plugin.detachTopToolbar();

            SetTimesDialog setTimesDialog = plugin.getSetTimesDialog();
            if (setTimesDialog != null) {
                setTimesDialog.addApplyListener(e -> synchronizeSetTimesDialog());
                setTimesDialog.addSaveListener(e -> fireSetTimeDialogsSaveActionEvent());
            }

            plugin.detachBottomToolbar();

            return plugin;

        } catch (Exception e) {
            log.error("Unable to instantiate frame %d for dashboard %d. %s",
                internalFrameIntId,
                intId,
                e
            );
            return null;
        }
    }

    private void frameDisposedListener(InternalFrameEvent event) {
        // The plugin is component 0 of the frame's content pane, as placed by addFrameToDeskTop.
        FewsExplorerPlugin plugin = (FewsExplorerPlugin)event.getInternalFrame().getRootPane().getContentPane().getComponent(0);
        // Deactivation happens first, so the dashboard's buttons are moved back to its own
        // toolbars before the plugin and its toolbars are disposed.
        if (plugin == activePlugin) {
            deactivateActivePlugin();
        }
        String subject = plugin.getUserSettingsSubject();
        displayedHeaders.remove(subject);
        refreshDashboardButton();
        ExceptionUtils.dispose(plugin);
        // Deleting the subject means a closed frame is not recreated the next time the dashboard
        // loads.
        iniFile.deleteSubject(subject);
    }

    private void internalFrameActivatedListener(InternalFrameEvent e) {
        refreshDashboardButton();
        // Read before deactivation, because deactivation stops the old plugin's animation.
        boolean wasAnimating = (activePlugin != null && activePlugin.isAnimating());

        deactivateActivePlugin();
        activePlugin = (FewsExplorerPlugin)e.getInternalFrame().getRootPane().getContentPane().getComponent(0);
        JComponent topComponent = activePlugin.detachTopToolbar();
        if (topComponent != null) {
            remove(topToolBar);
            topToolBar.removeAll();
            remove(topToolBar);
            // Each insert goes at index 0, so after the three inserts the order is dashboard
            // button, map-extent toggle, separator, then the plugin's own items.
            topComponent.add(topToolBarSeparator, 0);
            topComponent.add(synchMapExtentButton, 0);
            topComponent.add(dashboardButton, 0);
            add(topComponent, BorderLayout.NORTH);
            topComponent.repaint();
        }

        JComponent bottomComponent = activePlugin.detachBottomToolbar();
        if (bottomComponent != null) {
            bottomToolBar.removeAll();
            remove(bottomToolBar);
            bottomComponent.add(bottomToolBarSeparator, 0);
            bottomComponent.add(synchTimesButton, 0);
            add(bottomComponent, BorderLayout.SOUTH);
            bottomComponent.repaint();
        }
        // Time changes of the active plugin are propagated under the guard so they do not re-enter
        // through the other frames' listeners.
        activePlugin.setTimeChangedListener(plugin -> disableEvents.runOn(this::synchronizeTimes));
        // When times are synchronized, the active plugin is told painting is finished only once
        // every frame has finished. When they are not, it is always told true.
        activePlugin.setDashboardPanelsPaintFinishedSupplier(() -> !synchTimesButton.isSelected() || isPaintFinished());
        // An animation running in the previously active frame continues in the new one, but only
        // when times are synchronized.
        if (wasAnimating && synchTimesButton.isSelected()) {
            activePlugin.startAnimation();
        }
    }

    /**
     * Undoes the swap made on activation. The dashboard's buttons are taken out of the plugin's
     * toolbars and re-inserted at index 0 of its own toolbars, in reverse, so the dashboard button
     * comes first again. It also stops animation, hides the set-times dialog and resets the
     * listeners to no-ops.
     */
    private void deactivateActivePlugin() {
        if (activePlugin == null) {
            return;
        }
        JComponent topComponent = activePlugin.detachTopToolbar();
        if (topComponent != null) {
            topComponent.remove(dashboardButton);
            topComponent.remove(synchMapExtentButton);
            topComponent.remove(topToolBarSeparator);
            remove(topComponent);
            topToolBar.add(synchMapExtentButton, 0);
            topToolBar.add(dashboardButton, 0);
            add(topToolBar, BorderLayout.NORTH);
        }

        JComponent bottomComponent = activePlugin.detachBottomToolbar();
        if (bottomComponent != null) {
            bottomComponent.remove(synchTimesButton);
            bottomComponent.remove(bottomToolBarSeparator);
            remove(bottomComponent);
            bottomToolBar.add(synchTimesButton, 0);
            add(bottomToolBar, BorderLayout.SOUTH);
        }

        activePlugin.stopAnimation();

        SetTimesDialog setTimesDialog = activePlugin.getSetTimesDialog();
        if (setTimesDialog != null) {
            if (setTimesDialog.isVisible()) {
                setTimesDialog.setVisible(false);
            }
        }

        // The no-op time listener and the always-true paint supplier keep a plugin that is no
        // longer active from driving the other frames.
        activePlugin.setTimeChangedListener(Consumer.none());
        activePlugin.setDashboardPanelsPaintFinishedSupplier(BooleanSupplier.alwaysTrue());
        activePlugin = null;
    }

    /**
     * Returns false as soon as one dashboard frame's plugin is still painting. Frames of other
     * types and non-plugin content are ignored, and an empty desktop counts as finished.
     */
    @Override
    public boolean isPaintFinished() {
        int count = desktopPane.getComponentCount();
        for (int i = 0; i < count; i++) {
            JInternalFrame jInternalFrame = (JInternalFrame)desktopPane.getComponent(i);
            if ((jInternalFrame instanceof DashboardInternalFrame)) {
                Component component = jInternalFrame.getRootPane().getContentPane().getComponent(0);
                if (component instanceof FewsExplorerPlugin) {
                    if (!((FewsExplorerPlugin)component).isPaintFinished()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public int getIntId() {
        return intId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public void spatialModifierModeChanged() {
        // Every desktop component is cast to JInternalFrame, and the event is forwarded to each
        // content that listens for it.
        int count = desktopPane.getComponentCount();
        for (int i = 0; i < count; i++) {
            JInternalFrame jInternalFrame = (JInternalFrame)desktopPane.getComponent(i);
            Component component = jInternalFrame.getRootPane().getContentPane().getComponent(0);
            if ((component instanceof SpatialModifierModeListener)) {
                ((SpatialModifierModeListener)component).spatialModifierModeChanged();
            }
        }
    }

    @Override
    public void setFewsExplorerGuiEnvironment(FewsExplorerGuiEnvironment guiEnvironment) {
        this.guiEnvironment = guiEnvironment;
    }

    /**
     * Returns null when the subject is missing or its name is empty. When a title is returned, the
     * shared id counter is also pushed past this id, so dashboards created later with the title
     * constructor do not collide with it.
     */
    public static String getDashboardTitle(IniFile iniFile, int intId) {
        if (!iniFile.subjectExists("Dashboard_" + intId)) {
            return null;
        }
        if (!iniFile.variableExistsAndNotEmpty("Dashboard_" + intId, "name")) {
            return null;
        }
        if (newDashboardIntId <= intId) {
            newDashboardIntId = intId + 1;
        }
        return iniFile.getString("Dashboard_" + intId, "name");
    }

    @Override
    public void setProductInfo(DisplayableProductInfos displayableProductInfos) {
        forEachFrame((frame, plugin) -> {
            if (plugin instanceof ProductInfoConsumer) {
                ((ProductInfoConsumer)plugin).setProductInfo(displayableProductInfos);
            }
        });
    }

    @Override
    public void fewsClipBoardChanged(FewsClipBoardContentType type) {
        forEachFrame((frame, plugin) -> {
            if (plugin instanceof FewsClipBoardListener) {
                ((FewsClipBoardListener)plugin).fewsClipBoardChanged(type);
            }
        });
    }

    /**
     * The two predicates are exact complements; both test whether the ini file's path contains
     * "dashboards.ini".
     */
    public boolean isPredefinedDashboard() {
        return iniFile.getFile().getPath().contains("dashboards.ini");
    }

    public boolean isUserDefinedDashboard() {
        return !iniFile.getFile().getPath().contains("dashboards.ini");
    }


    /**
     * Copies this dashboard under a fresh id into the user settings, removes it and its frames
     * from the predefined file, saves that file and restarts the application.
     */
    @SuppressWarnings("unused")
    private void changePredefinedToUserDefined(ActionEvent e) {
        assert isPredefinedDashboard();
        assert environment.getClientType().isStandAlone();
        assert environment instanceof FewsExplorerEnvironment;

        List<String> copied = copyToIniFile(newDashboardIntId++, UserSettings.getIniFile());

        IniFile dashboardIniFile = DashboardUtils.getDashboardIniFile(false);
        assert dashboardIniFile != null;

        deleteFromIniFile(copied, dashboardIniFile);
        dashboardIniFile.saveFile();

        ((FewsExplorerEnvironment)environment).exit(RestartChoice.RESTART);
    }

    @SuppressWarnings("unused")
    private void changeUserDefinedToPredefined(ActionEvent event) {
        assert isUserDefinedDashboard();
        assert environment.getClientType().isStandAlone();

        // dispose runs first so the current dashboard bounds, toggle states and frame bounds are
        // written to the user file before they are copied.
        dispose();

        IniFile dashboardIniFile = DashboardUtils.getDashboardIniFile(false);
        assert dashboardIniFile != null;

        // The target id comes from the predefined file, so the copy does not overwrite an existing
        // predefined dashboard. The predefined file is saved before the user entries are removed.
        List<String> copied = copyToIniFile(DashboardUtils.getNewDashboardIntId(dashboardIniFile), dashboardIniFile);
        dashboardIniFile.saveFile();
        deleteFromIniFile(copied, iniFile);
        ((FewsExplorerEnvironment)environment).exit(RestartChoice.RESTART);
    }

    /**
     * Copies the dashboard subject and each frame subject to the target file under the new id. It
     * returns the source frame subjects, so deleteFromIniFile can then remove them together with
     * the source dashboard subject.
     */
    private List<String> copyToIniFile(int dashboardId, IniFile dashboardIniFile) {
        String sourceDashboardSubjectId = "Dashboard_" + intId;
        String targetDashboardSubjectId = "Dashboard_" + dashboardId;
        DashboardUtils.copySubject(iniFile,
            sourceDashboardSubjectId,
            dashboardIniFile,
            targetDashboardSubjectId
        );

        List<String> copied = new ArrayList<>(getComponentCount());
        forEachFrame((frame, plugin) -> {
            String sourceFrameSubjectId = plugin.getUserSettingsSubject();
            assert sourceFrameSubjectId.startsWith(sourceDashboardSubjectId);
            copied.add(sourceFrameSubjectId);
            // Keeps the frame part of the subject, so "Dashboard_3_5" copied to dashboard 8
            // becomes "Dashboard_8_5".
            String suffix = sourceFrameSubjectId.substring(sourceDashboardSubjectId.length());
            String targetFrameSubjectId = targetDashboardSubjectId + suffix;
            DashboardUtils.copySubject(iniFile, sourceFrameSubjectId, dashboardIniFile, targetFrameSubjectId);
        });
        return copied;
    }

    /**
     * Places the frames side by side in order of their current x, each at full desktop height. The
     * width is truncated and the last frame takes the remainder. Example: desktop width 1000 with
     * 3 frames gives widths 333, 333 and 334 at x 0, 333 and 666.
     */
    private void arrangeHorizontally() {
        int count = desktopPane.getComponentCount();
        if (count == 0) {
            return;
        }
        DashboardInternalFrame[] frames = getSortedFrames(Comparator.comparing(frame -> frame.getBounds().getX()));
        assert frames.length == count;

        Rectangle desktopBounds = desktopPane.getBounds();
        int width = (int)(desktopBounds.getWidth() / count);
        int index = 0;
        for (DashboardInternalFrame frame : frames) {
            frame.setBounds(width * index,
                0,
                index == count - 1 ? (int)desktopBounds.getWidth() - width * index : width,
                (int)desktopBounds.getHeight()
            );
            index++;
        }
    }

    /**
     * Stacks the frames in order of their current y, each at full desktop width. The height is
     * truncated and the last frame takes the remainder. Example: desktop height 700 with 3 frames
     * gives heights 233, 233 and 234 at y 0, 233 and 466.
     */
    private void arrangeVertically() {
        int count = desktopPane.getComponentCount();
        if (count == 0) {
            return;
        }
        DashboardInternalFrame[] frames = getSortedFrames(Comparator.comparing(frame -> frame.getBounds().getY()));
        assert frames.length == count;

        Rectangle desktopBounds = desktopPane.getBounds();
        int height = (int)(desktopBounds.getHeight() / count);
        int index = 0;
        for (DashboardInternalFrame frame : frames) {
            frame.setBounds((int)desktopBounds.getX(),
                height * index,
                (int)desktopBounds.getWidth(),
                index == count - 1 ? (int)desktopBounds.getHeight() - height * index : height
            );
            index++;
        }
    }

    /**
     * A single frame fills the desktop. Otherwise the union of the frames is scaled onto the
     * desktop, overlaps are resolved, each frame grows first vertically then horizontally into
     * free space, and only then are the new bounds applied.
     */
    private void arrangeAutomatically() {
        int count = desktopPane.getComponentCount();
        if (count == 0) {
            return;
        }
        if (count == 1) {
            Rectangle bounds = desktopPane.getBounds();
            desktopPane.getComponent(0).setBounds(0, 0, (int)bounds.getWidth(), (int)bounds.getHeight());
            return;
        }
        Map<DashboardInternalFrame, Rectangle> bounds = alignFramesWithDesktop();
        // In Swing, z-order index 0 is the topmost component, so frames in front are handled first
        // and keep their area when overlaps are removed.
        DashboardInternalFrame[] frames = getSortedFrames(Comparator.comparing(desktopPane::getComponentZOrder));
        removeOverlap(bounds, frames);

        for (DashboardInternalFrame frame : frames) {
            Rectangle current = bounds.get(frame);
            Rectangle gobbledVertically = gobbleVerticalSpace(frame, current, frames, bounds);
            Rectangle gobbledHorizontally = gobbleHorizontalSpace(frame, gobbledVertically, frames, bounds);
            // The grown bounds replace the old ones in the map right away, so frames processed
            // later see the space this frame now occupies.
            CollectionUtils.replace(bounds, frame, gobbledHorizontally);
        }
        bounds.forEach(Component::setBounds);
    }

    /**
     * Only frames that overlap this one horizontally are considered. The top edge can move up to
     * the lowest bottom of the frames that start above it; the bottom edge can move down to the
     * highest top of the frames that end below it, or to the desktop height. The result never
     * shrinks. Example: a frame at y 100 to 300 with one frame above ending at 80, on a desktop
     * 600 high, becomes y 80 with height 520.
     */
    private Rectangle gobbleVerticalSpace(DashboardInternalFrame frame,
                                          Rectangle bounds,
                                          DashboardInternalFrame[] frames,
                                          Map<DashboardInternalFrame, Rectangle> frameBounds) {
        double minY = 0;
        double maxY = desktopPane.getBounds().getHeight();
        for (DashboardInternalFrame otherFrame : frames) {
            if (otherFrame == frame) {
                continue;
            }
            Rectangle otherBounds = frameBounds.get(otherFrame);
            if ((otherBounds.getMaxX() <= bounds.getMinX()) || (bounds.getMaxX() <= otherBounds.getMinX())) {
                continue;
            }
            if (otherBounds.getMinY() < bounds.getMinY()) {
                minY = Math.max(minY, otherBounds.getMaxY());
            }
            if (bounds.getMaxY() < otherBounds.getMaxY()) {
                maxY = Math.min(maxY, otherBounds.getMinY());
            }
        }
        // Clamping to the frame's own edges means an overlapping neighbour can never cut the frame
        // smaller.
        minY = Math.min(minY, bounds.getMinY());
        maxY = Math.max(maxY, bounds.getMaxY());
        return new Rectangle((int)bounds.getX(), (int)minY, (int)bounds.getWidth(), (int)(maxY - minY));
    }

    /**
     * Horizontal counterpart of gobbleVerticalSpace. It considers only frames that overlap
     * vertically and grows the left and right edges toward the nearest neighbours or the desktop
     * edges, never shrinking.
     */
    private Rectangle gobbleHorizontalSpace(DashboardInternalFrame frame,
                                            Rectangle bounds,
                                            DashboardInternalFrame[] frames,
                                            Map<DashboardInternalFrame, Rectangle> frameBounds) {
        double minX = 0;
        double maxX = desktopPane.getBounds().getWidth();
        for (DashboardInternalFrame otherFrame : frames) {
            if (otherFrame == frame) {
                continue;
            }
            Rectangle otherBounds = frameBounds.get(otherFrame);
            if ((otherBounds.getMaxY() <= bounds.getMinY()) || (bounds.getMaxY() <= otherBounds.getMinY())) {
                continue;
            }
            if (otherBounds.getMinX() < bounds.getMinX()) {
                minX = Math.max(minX, otherBounds.getMaxX());
            }
            if (bounds.getMaxX() < otherBounds.getMaxX()) {
                maxX = Math.min(maxX, otherBounds.getMinX());
            }
        }
        minX = Math.min(minX, bounds.getMinX());
        maxX = Math.max(maxX, bounds.getMaxX());
        return new Rectangle((int)minX, (int)bounds.getY(), (int)(maxX - minX), (int)bounds.getHeight());
    }

    /**
     * For each pair in the given order, the earlier frame keeps its area and the later one is
     * trimmed. If the trimmed frame would be empty or below its minimum size, it is grown back to
     * that minimum. The earlier frame is then trimmed instead and, if needed, also grown to its
     * own minimum, so some overlap can remain when both minimums cannot fit.
     */
    private static void removeOverlap(Map<DashboardInternalFrame, Rectangle> intFrameBounds, DashboardInternalFrame[] frames) {
        for (int i = 0; i < frames.length; i++) {
            DashboardInternalFrame frame1 = frames[i];
            Rectangle bounds1 = intFrameBounds.get(frame1);
            for (int j = i + 1; j < frames.length; j++) {
                DashboardInternalFrame frame2 = frames[j];
                Rectangle bounds2 = intFrameBounds.get(frame2);
                if (!bounds1.intersects(bounds2)) {
                    continue;
                }
                Rectangle restrictedBounds2 = removeIntersection(bounds1, bounds2);
                Dimension minimumSize2 = frame2.getMinimumSize();
                if (restrictedBounds2.isEmpty() ||
                    restrictedBounds2.getWidth() < minimumSize2.getWidth() ||
                    restrictedBounds2.getHeight() < minimumSize2.getHeight()) {
                    Rectangle extendedBounds2 = correctToMinimumSize(bounds2, restrictedBounds2, minimumSize2);
                    Rectangle restrictedBounds1 = removeIntersection(extendedBounds2, bounds1);
                    Dimension minimumSize1 = frame1.getMinimumSize();
                    if (restrictedBounds1.isEmpty() ||
                        restrictedBounds1.getWidth() < minimumSize1.getWidth() ||
                        restrictedBounds1.getHeight() < minimumSize1.getHeight()) {
                        restrictedBounds1 = correctToMinimumSize(bounds1, restrictedBounds1, minimumSize1);
                    }
                    CollectionUtils.replace(intFrameBounds, frame2, extendedBounds2);
                    CollectionUtils.replace(intFrameBounds, frame1, restrictedBounds1);
                } else {
                    CollectionUtils.replace(intFrameBounds, frame2, restrictedBounds2);
                }
            }
        }
    }

    /**
     * Grows the bounds by how far they fall short of the minimum size. The edge that still lines
     * up with topBounds stays put and the opposite edge moves. Example: bounds x=200 width 50,
     * minimum width 120, topBounds x=100 gives delta 70, so x becomes 130 and width 120.
     */
    private static Rectangle correctToMinimumSize(Rectangle topBounds, Rectangle bounds, Dimension minimumSize) {
        int minWidth = MathUtils.ceil(minimumSize.getWidth() - bounds.getWidth());
        int deltaWidth = Math.max(minWidth, 0);
        int minHeight = MathUtils.ceil(minimumSize.getHeight() - bounds.getHeight());
        int deltaHeight = Math.max(minHeight, 0);
        int x = topBounds.getX() == bounds.getX() ? (int)bounds.getX() : (int)(bounds.getX() - deltaWidth);
        int y = topBounds.getY() == bounds.getY() ? (int)bounds.getY() : (int)(bounds.getY() - deltaHeight);
        int width = (int)(bounds.getWidth() + deltaWidth);
        int height = (int)(bounds.getHeight() + deltaHeight);
        return new Rectangle(x, y, width, height);
    }

    /**
     * Cuts the intersection from bounds2, reducing both width and height by the intersection size.
     * Each edge of bounds2 that starts the intersection moves past it. Example: bounds1
     * (0,0,100,100) and bounds2 (60,80,100,100) give the intersection (60,80,40,20) and the result
     * (100,100,60,80). An overlap that spans the full height of bounds2 leaves height 0, an empty
     * result.
     */
    private static Rectangle removeIntersection(Rectangle bounds1, Rectangle bounds2) {
        Rectangle intersection = bounds1.intersection(bounds2);
        if (intersection.isEmpty()) {
            return bounds2;
        }
        int x = bounds2.getX() == intersection.getX() ? (int)(bounds2.getX() + intersection.getWidth()) : (int)bounds2.getX();
        int y = bounds2.getY() == intersection.getY() ? (int)(bounds2.getY() + intersection.getHeight()) : (int)bounds2.getY();
        int width = (int)(bounds2.getWidth() - intersection.getWidth());
        int height = (int)(bounds2.getHeight() - intersection.getHeight());
        return new Rectangle(x, y, width, height);
    }

    /**
     * Takes the union of all frame bounds. If it already equals the desktop bounds, the frame
     * bounds are copied unchanged. Otherwise each frame is scaled so that the union maps onto the
     * desktop. Example: union (50,20,500,400) on a desktop of 1000x800 gives factor 2, so a frame
     * at (50,20,250,200) becomes (0,0,500,400).
     */
    private Map<DashboardInternalFrame, Rectangle> alignFramesWithDesktop() {
        Rectangle desktopBounds = desktopPane.getBounds();
        Rectangle currentBounds = desktopPane.getComponent(0).getBounds();
        forEachFrame((frame, plugin) -> currentBounds.add(frame.getBounds()));
        Map<DashboardInternalFrame, Rectangle> bounds = new HashMap<>(desktopPane.getComponentCount());
        if (currentBounds.equals(desktopBounds)) {
            forEachFrame((frame, plugin) -> CollectionUtils.extend(bounds, frame, frame.getBounds()));
            return bounds;
        }
        int xOffset = (int)currentBounds.getX();
        int yOffset = (int)currentBounds.getY();
        double xFactor = desktopBounds.getWidth() / currentBounds.getWidth();
        double yFactor = desktopBounds.getHeight() / currentBounds.getHeight();
        forEachFrame((frame, plugin) -> CollectionUtils.extend(bounds,
            frame,
            transformBounds(frame.getBounds(), xOffset, yOffset, xFactor, yFactor)
        ));
        return bounds;
    }

    /**
     * Arrays.sort on objects is stable, so frames with equal keys keep the order in which
     * forEachFrame visits them.
     */
    private DashboardInternalFrame[] getSortedFrames(Comparator<DashboardInternalFrame> comparator) {
        ArrayBuilder<DashboardInternalFrame> builder = DashboardInternalFrame.clasz.newArrayBuilder();
        forEachFrame((frame, plugin) -> builder.add(frame));
        DashboardInternalFrame[] frames = builder.build();
        Arrays.sort(frames, comparator);
        return frames;
    }
}
