/*
 * Hosts several explorer display plugins as internal frames on a desktop pane and keeps the
 * dashboard and each frame as ini subjects named "Dashboard_<id>" and "Dashboard_<id>_<frameId>".
 * run builds the toolbars, recreates the stored frames by reflection and activates the first one.
 * Activating a frame moves the dashboard's own buttons into that plugin's detached toolbars, and
 * deactivating moves them back. While the synchronize toggles are selected, the map extent and
 * time of one plugin are pushed to the others, and the disableEvents guard stops those pushes from
 * echoing. dispose, delete and the debug conversions write, remove or move the subjects, and the
 * arrange helpers tile frames or remove overlap and then grow frames into free space.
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
import javax.swing.WindowConstants;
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
import nl.ixvodex.fews.util.language.Messages;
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
 * Implements the plugin interfaces so the explorer can treat the whole dashboard as one display.
 * Incoming time, map extent, product info, clipboard and spatial-mode calls are passed on to the
 * hosted plugins.
 */
public class DashboardPanel
  extends JPanel
  implements FewsExplorerPlugin, FewsExplorerGuiEnvironmentConsumer, FewsClipBoardListener, SpatialModifierModeListener, ProductInfoConsumer
{
  private static final Logger log = LogManager.getLogger();
  private static final Messages MESSAGES = Messages.initLanguage(DashboardPanel.class.getPackageName(), "messages");
  public static final Clasz<DashboardPanel> clasz = Clasz.get(DashboardPanel.class);

  /**
   * Set to false by dispose and delete. dispose returns at once when it is already false, and the
   * component-shown listener stops updating headers.
   */
  private boolean alive = true;

  private final JDesktopPane desktopPane = new JDesktopPane();
  private final JPopupMenuPlus debugPopupMenu = new JPopupMenuPlus();
  private final JToolBarPlus topToolBar = new JToolBarPlus();
  private final JToolBarPlus bottomToolBar = new JToolBarPlus();
  /**
   * Placed between the dashboard buttons and a plugin's own buttons when the active plugin's
   * toolbars are adopted. The size is scaled for the screen through SwingUtils.scale.
   */
  private final JToolBar.Separator topToolBarSeparator = new JToolBar.Separator(new Dimension(SwingUtils.scale(10), SwingUtils.scale(25)));
  private final JToolBar.Separator bottomToolBarSeparator = new JToolBar.Separator(new Dimension(SwingUtils.scale(10), SwingUtils.scale(25)));

  /**
   * Plugin in the selected frame and the source for time and set-times synchronisation. It is null
   * before the first activation and briefly during each switch in internalFrameActivatedListener.
   */
  private FewsExplorerPlugin activePlugin = null;
  private JDropDownButton dashboardButton = null;
  private JToggleButton synchMapExtentButton = null;
  private JToggleButton synchTimesButton = null;
  /**
   * Headers last reported by each frame, keyed by the frame plugin's ini subject. An entry is
   * replaced on each report and removed when its frame closes.
   */
  private final Map<String, FewsTimeSeriesHeaders> displayedHeaders = new HashMap<>();
  /**
   * Guard around programmatic updates. The time and set-times handlers return early when isSet is
   * true, and updates pushed into other frames are run through runOn.
   */
  private final AutoOff disableEvents = new AutoOff();

  /**
   * Shared by every instance. The title constructor and changePredefinedToUserDefined take the
   * next value, and getDashboardTitle raises it above any id it reads from a file.
   */
  private static int newDashboardIntId = 0;
  /**
   * Next free frame id. loadFrames raises it past every loaded id, so addFrame never reuses the
   * subject of an existing frame.
   */
  private int newInternalFrameIntId = 0;

  private final int intId;
  private final String title;
  private IniFile iniFile;

  private FewsExplorerGuiEnvironment guiEnvironment = null;
  private FewsEnvironment environment = null;

  /**
   * When false, the next dispose skips persisting bounds and toggles, marks the panel dead and
   * resets this flag to true.
   */
  private boolean allowStoring = true;

  /**
   * Takes the dashboard id from the text after the last underscore of the subject. For example,
   * "Dashboard_7" gives 7, and a subject with no digits there throws NumberFormatException. Name,
   * public=false and user name are written to the predefined dashboard file when savePredefined is
   * set, and to the user settings file otherwise.
   */
  public DashboardPanel(String subject, String title, boolean savePredefined)
  {
    intId = Integer.parseInt(subject.substring(subject.lastIndexOf("_") + 1, subject.length()));
    this.title = title;
    String userName = UserSettings.getString("General", "user", SystemUtils.USER_NAME);
    iniFile = savePredefined ? DashboardUtils.getDashboardIniFile(false) : UserSettings.getIniFile();

    iniFile.setString(subject, "name", title);
    iniFile.setBoolean(subject, "public", false);
    iniFile.setString(subject, "username", userName);
  }

  /**
   * Uses the next value of the shared counter, so the id is only unique once getDashboardTitle has
   * seen every existing dashboard id.
   */
  public DashboardPanel(String title)
  {
    intId = newDashboardIntId++;
    this.title = title;
    iniFile = UserSettings.getIniFile();
    UserSettings.setString("Dashboard_" + intId, "name", title);
    UserSettings.setBoolean("Dashboard_" + intId, "public", false);
    String userName = UserSettings.getString("General", "user", SystemUtils.USER_NAME);
    UserSettings.setString("Dashboard_" + intId, "username", userName);
  }

  /**
   * Writes to the user settings under the given dashboard id, which need not be this panel's id.
   */
  public void saveDashboardSaveLayoutIndex(int dashboardIntId, int saveLayoutIndex)
  {
    UserSettings.setInt("Dashboard_" + dashboardIntId, "saveLayoutIndex", saveLayoutIndex);
  }

  /**
   * Opens an existing dashboard whose name is already stored in the given file. The assert only
   * checks this when assertions are enabled.
   */
  public DashboardPanel(IniFile iniFile, int dashboardIntId)
  {
    this.intId = dashboardIntId;
    this.title = iniFile.getString("Dashboard_" + dashboardIntId, "name");
    this.iniFile = iniFile;
    assert title != null;
  }

  /**
   * Order matters here. The toolbars must exist before loadFrames, because loadFrames reads
   * synchMapExtentButton. refreshDashboardButton runs after loading so the menu lists the loaded
   * frames.
   */
  public void run(FewsEnvironment environment, String s) throws Exception
  {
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

    // Selects the frame at index 0 and calls the activation handler directly with a synthetic
    // event, so that plugin's toolbars are adopted at once. A veto from setSelected is thrown out
    // of run.
    if (desktopPane.getComponentCount() > 0)
    {
      JInternalFrame frame = (JInternalFrame)desktopPane.getComponent(0);
      frame.setSelected(true);
      internalFrameActivatedListener(new InternalFrameEvent(frame, 0));
    }
    // Every resize reruns arrangeAutomatically, so the frames are refitted to the new desktop
    // size.
    addComponentListener(new ComponentResizedAdapter(e -> windowResizedListener(e)));
  }

  private void windowResizedListener(ComponentEvent event)
  {
    arrangeAutomatically();
  }

  /**
   * Offered only to standalone clients. Each conversion entry is enabled only for the kind of
   * dashboard it converts from, as decided by the ini file path.
   */
  private void initDebugMenu()
  {
    if (!environment.getClientType().isStandAlone())
    {
      return;
    }
    debugPopupMenu.setInvoker(this);
    debugPopupMenu.registerAsDebugMenu();
    debugPopupMenu.add("turn user-defined dashboard into predefined", this::changeUserDefinedToPredefined).setEnabled(isUserDefinedDashboard());
    debugPopupMenu.add("turn predefined dashboard into user-defined", this::changePredefinedToUserDefined).setEnabled(isPredefinedDashboard());
  }

  private void addComponentShownListener()
  {
    // Each time the panel becomes visible, the union of this dashboard's headers is sent to the
    // launcher again, unless the panel has been disposed.
    SwingUtils.addComponentShownListener(this, e ->
    {
      if (!alive)
      {
        return;
      }
      updateSelectedHeadersConsumers();
    });
  }

  /**
   * Maps the stored frame bounds from the panel bounds saved at the last dispose onto the current
   * panel bounds. For example, with stored (10,0,1000,800) and current (0,0,500,400), the offset
   * is 10 and the scale is 0.5. A frame stored at (210,100,400,300) is then placed at
   * (100,50,200,150).
   */
  private void loadFrames()
  {
    Set<Integer> frameIntIds = getFrameIntIds();
    if (frameIntIds.isEmpty())
    {
      return;
    }
    Rectangle currentBounds = getBounds();
    Rectangle storedBounds = readBounds("Dashboard_" + intId);
    int offsetX = storedBounds == null ? 0 : (int)(storedBounds.getX() - currentBounds.getX());
    int offsetY = storedBounds == null ? 0 : (int)(storedBounds.getY() - currentBounds.getY());
    double scaleX = storedBounds == null ? 1 : currentBounds.getWidth() / storedBounds.getWidth();
    double scaleY = storedBounds == null ? 1 : currentBounds.getHeight() / storedBounds.getHeight();

    // The map toggle is turned off while plugins start, so extent changes reported during their
    // run are not pushed to other frames. invokeLater restores it only after the events already
    // queued have been processed.
    boolean selected = synchMapExtentButton.isSelected();
    synchMapExtentButton.setSelected(false);

    for (int frameIntId : frameIntIds)
    {
      if (frameIntId >= newInternalFrameIntId)
      {
        newInternalFrameIntId = frameIntId + 1;
      }

      // init for empty frame, triggers run of all components
      FewsExplorerPlugin plugin = initFramePlugin(frameIntId);
      // A frame whose plugin cannot be created is skipped, and its subject stays in the ini file.
      if (plugin == null)
      {
        continue;
      }

      DashboardInternalFrame frame = addFrameToDeskTop(frameIntId, (JComponent)plugin);

      Rectangle frameBounds = readBounds("Dashboard_" + intId + "_" + frameIntId);
      // A frame without stored bounds keeps the 300x300 default size set in addFrameToDeskTop.
      if (frameBounds == null)
      {
        continue;
      }

      frame.setBounds(transformBounds(frameBounds, offsetX, offsetY, scaleX, scaleY));
    }
    EventQueue.invokeLater(() -> synchMapExtentButton.setSelected(selected));
  }

  /**
   * Matches subjects case-insensitively against "dashboard_<id>_". The trailing underscore keeps
   * "Dashboard_31_2" out of dashboard 3. For "Dashboard_3_12", the first rightFrom gives "3_12"
   * and the second gives "12". A HashSet removes duplicate ids but fixes no loading order.
   */
  private Set<Integer> getFrameIntIds()
  {
    String prefix = "dashboard_" + intId + "_";
    Set<Integer> frameIntIds = new HashSet<>();
    for (String subject : iniFile.getSubjects())
    {
      if (!subject.toLowerCase().startsWith(prefix))
      {
        continue;
      }
      String idString = TextUtils.rightFrom(subject, '_'); // dashboardIntId_frameIntId
      assert idString != null && idString.startsWith(String.valueOf(intId));
      idString = TextUtils.rightFrom(idString, '_'); // frameIntId
      assert idString != null;
      frameIntIds.add(Integer.parseInt(idString));
    }
    return frameIntIds;
  }

  /**
   * Positions are shifted by the offset and then scaled, while sizes are only scaled. Both use the
   * same truncating transform.
   */
  private static Rectangle transformBounds(Rectangle bounds, int offsetX, int offsetY, double scaleX, double scaleY)
  {
    int x = transform(bounds.getX(), offsetX, scaleX);
    int y = transform(bounds.getY(), offsetY, scaleY);
    int w = transform(bounds.getWidth(), 0, scaleX);
    int h = transform(bounds.getHeight(), 0, scaleY);
    return new Rectangle(x, y, w, h);
  }

  /**
   * The int cast truncates toward zero. For example, (210 - 10) * 0.333 = 66.6 becomes 66.
   */
  private static int transform(double bound, int offset, double factor)
  {
    return (int)((bound - offset) * factor);
  }

  private void initTopToolBar()
  {
    topToolBar.setIconResource(getClass(), "icons");
    // The drop-down opens the frame and arrange menu that refreshDashboardButton rebuilds.
    dashboardButton = topToolBar.addDropDownButton(
      "dashboard-menu.png", MESSAGES.getString("Dashboard.Frames"), null, e -> dashboardButton.showDropDown());

    // The initial toggle state is read from the dashboard subject, defaulting to true, and dispose
    // writes it back. Toggling it pushes the active plugin's extent at once.
    synchMapExtentButton = topToolBar.add(
      "synchronize.png", MESSAGES.getString("Dashboard.SynchronizeMapExtent"), e -> synchronizeMapExtents(activePlugin),
      iniFile.getBoolean("Dashboard_" + intId, "synchMapExtents", true), "synchMapExtents");

    topToolBar.addSeparator();
  }

  /**
   * Rebuilds the whole popup, so the frame list matches the desktop. It runs after frames are
   * added (deferred), activated, closed or renamed. Rename and delete are enabled only for
   * user-defined dashboards, matching the asserts in those methods.
   */
  private void refreshDashboardButton()
  {
    DropDownButtonModel model = dashboardButton.getDropDownButtonModel();
    model.getPopupMenu().removeAll();

    forEachFrame((f, p) -> model.addNonSelectableMenu(null, f.getTitle(), null, e -> selectFrame(f.getIntId())));
    model.addSeparator();

    model.addNonSelectableMenu("dashboard-horizontally.png", MESSAGES.getString("Dashboard.ArrangeHorizontally"), null, e -> arrangeHorizontally());
    model.addNonSelectableMenu("dashboard-vertically.png", MESSAGES.getString("Dashboard.ArrangeVertically"), null, e -> arrangeVertically());
    model.addNonSelectableMenu("dashboard-automatic.png", MESSAGES.getString("Dashboard.AutoArrange"), null, e -> arrangeAutomatically());
    model.addSeparator();

    model.addNonSelectableMenu("dashboard-rename.png", MESSAGES.getString("Dashboard.Rename"), null, e -> renameActiveFrame())
      .setEnabled(isUserDefinedDashboard());
    model.addNonSelectableMenu("dashboard-delete.png", MESSAGES.getString("Dashboard.Delete"), null, e -> delete())
      .setEnabled(isUserDefinedDashboard());
  }

  /**
   * Selects the frame with the given id. A vetoed selection is ignored and leaves the frame
   * unselected.
   */
  private void selectFrame(int frameIntId)
  {
    forEachFrame((f, p) ->
    {
      if (f.getIntId() != frameIntId)
      {
        return;
      }
      try
      {
        f.setSelected(true);
      }
      catch (PropertyVetoException ignore)
      {
      }
    });
  }

  private void initBottomToolBar()
  {
    bottomToolBar.setIconResource(getClass(), "icons");
    bottomToolBar.setFloatable(false);
    bottomToolBar.setBorderPainted(false);
    // The initial time toggle comes from the "synchTimes" key, defaulting to true.
    synchTimesButton = bottomToolBar.add("synchronize.png", MESSAGES.getString("Dashboard.SynchronizeTimes"), e -> synchronizeTimes(),
                                         iniFile.getBoolean("Dashboard_" + intId, "synchTimes", true), "synchTimes");
  }

  /**
   * Called with the plugin whose extent changed, or the active plugin when the toggle is pressed.
   * It does nothing without a source, with the toggle off, or when the source has no extent. Every
   * other frame then receives the source's extent and extent id.
   */
  private void synchronizeMapExtents(FewsExplorerPlugin mapDisplay)
  {
    if (mapDisplay == null)
    {
      return;
    }
    if (!synchMapExtentButton.isSelected())
    {
      return;
    }
    OMRect mapExtent = mapDisplay.getMapExtent();
    if (mapExtent == null)
    {
      return;
    }
    String mapExtentId = mapDisplay.getMapExtentId();
    forEachFrame((f, p) ->
    {
      if (p != mapDisplay)
      {
        p.setMapExtent(mapExtent, mapExtentId);
      }
    });
  }

  /**
   * Pushes the active plugin's time to every other plugin. Each frame shows the time that plugin
   * actually accepted, the value returned by its setTime, while the active frame shows the source
   * time.
   */
  private void synchronizeTimes()
  {
    if (activePlugin == null)
    {
      return;
    }
    if (!synchTimesButton.isSelected())
    {
      return;
    }
    long time = activePlugin.getTime();
    // Long.MIN_VALUE from getTime means the active plugin has no time, so nothing is pushed.
    if (time == Long.MIN_VALUE)
    {
      return;
    }

    activePlugin.getSetTimesDialog();

    forEachFrame((f, p) ->
    {
      if (p == activePlugin)
      {
        f.setTime(time);
      }
      else
      {
        f.setTime(p.setTime(time));
      }
    });
  }

  /**
   * Copies the active plugin's set-times dialog into every other plugin's dialog and fires their
   * apply actions. The other dialogs' apply listeners call this method too, so the fired applies
   * are wrapped in disableEvents.runOn, whose state the isSet check at the top reads.
   */
  private void synchronizeSetTimesDialog()
  {
    if (disableEvents.isSet())
    {
      return;
    }
    if (activePlugin == null)
    {
      return;
    }
    if (!synchTimesButton.isSelected())
    {
      return;
    }
    SetTimesDialog dialog = activePlugin.getSetTimesDialog();
    assert dialog != null;
    forEachFrame((f, p) ->
    {
      if (p == activePlugin)
      {
        return;
      }
      SetTimesDialog otherDialog = p.getSetTimesDialog();
      if (otherDialog == null)
      {
        return;
      }
      otherDialog.updateFrom(dialog);
      disableEvents.runOn(otherDialog::fireApplyActionEvent);
    });
  }

  /**
   * Mirrors a save in the active plugin's set-times dialog to the other frames' dialogs, under the
   * same guard used for apply.
   */
  private void fireSetTimeDialogsSaveActionEvent()
  {
    if (disableEvents.isSet())
    {
      return;
    }
    if (activePlugin == null)
    {
      return;
    }
    if (!synchTimesButton.isSelected())
    {
      return;
    }
    SetTimesDialog dialog = activePlugin.getSetTimesDialog();
    assert dialog != null;
    forEachFrame((f, p) ->
    {
      if (p == activePlugin)
      {
        return;
      }
      SetTimesDialog otherDialog = p.getSetTimesDialog();
      if (otherDialog == null)
      {
        return;
      }
      disableEvents.runOn(otherDialog::fireSaveActionEvent);
    });
  }

  /**
   * Replaces the frame's earlier headers, so only its latest set counts in the union.
   */
  private void displayedHeadersChangedListener(String pluginSubject, FewsTimeSeriesHeaders headers)
  {
    displayedHeaders.put(pluginSubject, headers);
    updateSelectedHeadersConsumers();
  }

  /**
   * Merges the headers of every frame into one collection and hands it to the launcher, with this
   * panel as the source.
   */
  private void updateSelectedHeadersConsumers()
  {
    FewsTimeSeriesHeaders selectedHeaders = new FewsTimeSeriesHeaders(10);
    for (FewsTimeSeriesHeaders headers : displayedHeaders.values())
    {
      selectedHeaders.add(headers);
    }
    FewsInstance.getLauncher().updateSelectedHeadersConsumers(selectedHeaders, this);
  }

  /**
   * Called when the dashboard itself is driven as a plugin. Every frame, including the active one,
   * gets the time under the guard, so the time listeners do not re-broadcast it. The input is
   * returned unchanged.
   */
  public long setTime(long time)
  {
    forEachFrame((f, p) -> disableEvents.runOn(() -> f.setTime(p.setTime(time))));
    return time;
  }

  public void setMapExtent(OMRect mapExtent, String mapExtentId)
  {
    forEachFrame((f, p) -> p.setMapExtent(mapExtent, mapExtentId));
  }

  /**
   * Iteration over the desktop's frames and their plugins is delegated to DashboardUtils and used
   * by most methods here.
   */
  private void forEachFrame(BiConsumer<DashboardInternalFrame, FewsExplorerPlugin, Error> consumer)
  {
    DashboardUtils.forEachFrame(desktopPane, consumer);
  }

  private Box<DashboardInternalFrame, FewsExplorerPlugin> getFrameWhere(BiPredicate<DashboardInternalFrame, FewsExplorerPlugin, Error> predicate)
  {
    return DashboardUtils.getFrameWhere(desktopPane, predicate);
  }

  public boolean isAlive()
  {
    return alive;
  }

  public void toFront()
  {
    // nothing to do
  }

  public void setStoringAllowed(boolean allowStoring)
  {
    this.allowStoring = allowStoring;
  }

  /**
   * Persists the panel bounds (read back by loadFrames for scaling), both toggle states and each
   * frame's bounds under its plugin subject, and then disposes the plugins. The ini file is
   * updated in memory here and not saved.
   */
  public void dispose()
  {
    if (!alive)
    {
      return;
    }
    if (!allowStoring)
    {
      alive = false;
      allowStoring = true;
      return;
    }

    storeBounds("Dashboard_" + intId, getBounds());
    iniFile.setBoolean("Dashboard_" + intId, "synchMapExtents", synchMapExtentButton.isSelected());
    iniFile.setBoolean("Dashboard_" + intId, "synchTimes", synchTimesButton.isSelected());

    forEachFrame((f, p) -> storeBounds(p.getUserSettingsSubject(), f.getBounds()));

    disposeFrames();
    alive = false;
  }

  /**
   * The custom title is stored in the user settings under the plugin's subject. A cancelled or
   * blank input becomes null through trimToNull and changes nothing, and so does an unchanged
   * title.
   */
  public void renameActiveFrame()
  {
    assert isUserDefinedDashboard();

    if (activePlugin == null)
    {
      JOptionPane.showMessageDialog(desktopPane,
                                    MESSAGES.getString("InfoMessage.NoActiveFrame"),
                                    MESSAGES.getString("InfoTitle.NoActiveFrame"),
                                    JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    Box<DashboardInternalFrame, FewsExplorerPlugin> frameAndPluginBox = getFrameWhere((f, p) -> p == activePlugin);
    DashboardInternalFrame frame = frameAndPluginBox.getObject0();
    FewsExplorerPlugin plugin = frameAndPluginBox.getObject1();

    String currentFrameTitle = frame.getTitle();
    String newFrameTitle = JOptionPane.showInputDialog(frame, MESSAGES.getString("Input.RenamePrompt"), currentFrameTitle);
    newFrameTitle = TextUtils.trimToNull(newFrameTitle);
    if (newFrameTitle == null)
    {
      return;
    }
    if (newFrameTitle.equals(currentFrameTitle))
    {
      return;
    }

    UserSettings.setString(plugin.getUserSettingsSubject(), "customFrameTitle", newFrameTitle);
    frame.setTitle(newFrameTitle);

    refreshDashboardButton();
  }

  /**
   * Frame subjects are collected before the plugins are disposed. Then the dashboard subject and
   * every frame subject are removed from this panel's ini file.
   */
  public void delete()
  {
    assert isUserDefinedDashboard();

    environment.deleteDashboard(intId);

    List<String> frameSubjects = new ArrayList<>(getComponentCount());
    forEachFrame((f, p) -> frameSubjects.add(p.getUserSettingsSubject()));
    disposeFrames();
    deleteFromIniFile(frameSubjects, iniFile);

    alive = false;
  }

  /**
   * Takes the target file as a parameter, so the conversions can delete from either the user file
   * or the predefined file.
   */
  private void deleteFromIniFile(List<String> frameSubjects, IniFile iniFile)
  {
    iniFile.deleteSubject("Dashboard_" + intId);
    for (String frameSubject : frameSubjects)
    {
      iniFile.deleteSubject(frameSubject);
    }
  }

  private void disposeFrames()
  {
    forEachFrame((f, p) -> ExceptionUtils.dispose(p));
  }

  /**
   * Stores whole-pixel bounds under the bounds_* keys that readBounds reads.
   */
  private void storeBounds(String subject, Rectangle bounds)
  {
    iniFile.setInt(subject, "bounds_x", (int)bounds.getX());
    iniFile.setInt(subject, "bounds_y", (int)bounds.getY());
    iniFile.setInt(subject, "bounds_width", (int)bounds.getWidth());
    iniFile.setInt(subject, "bounds_height", (int)bounds.getHeight());
  }

  /**
   * Integer.MIN_VALUE marks a missing key, and null is returned if any of the four keys is
   * missing. A coordinate stored as exactly Integer.MIN_VALUE also reads as missing.
   */
  private Rectangle readBounds(String subject)
  {
    int x = iniFile.getInt(subject, "bounds_x", Integer.MIN_VALUE);
    int y = iniFile.getInt(subject, "bounds_y", Integer.MIN_VALUE);
    int w = iniFile.getInt(subject, "bounds_width", Integer.MIN_VALUE);
    int h = iniFile.getInt(subject, "bounds_height", Integer.MIN_VALUE);
    if (x == Integer.MIN_VALUE || y == Integer.MIN_VALUE || w == Integer.MIN_VALUE || h == Integer.MIN_VALUE)
    {
      return null;
    }
    return new Rectangle(x, y, w, h);
  }

  /**
   * Copies the given display into a new frame with a fresh id and selects it. If the copy fails,
   * no frame is added but the id is still used up.
   */
  public void addFrame(JComponent component)
  {
    assert isUserDefinedDashboard();

    int frameIntId = newInternalFrameIntId++;
    JComponent frameComponent = initNewComponent(component, frameIntId);
    if (frameComponent == null)
    {
      return;
    }
    DashboardInternalFrame newFrame = addFrameToDeskTop(frameIntId, frameComponent);
    try
    {
      newFrame.setSelected(true);
    }
    catch (PropertyVetoException ignore)
    {
    }
  }

  /**
   * The intId parameter is the frame id and shadows the dashboard id field. The frame closes by
   * disposing, which triggers frameDisposedListener, and activation triggers
   * internalFrameActivatedListener.
   */
  private DashboardInternalFrame addFrameToDeskTop(int intId, JComponent pluginComponent)
  {
    DashboardInternalFrame newFrame = new DashboardInternalFrame(intId, environment.getDateFormat());

    newFrame.setFrameIcon(null);
    newFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    newFrame.addInternalFrameListener(new InternalFrameClosedAdapter(e -> frameDisposedListener(e)));
    newFrame.addInternalFrameListener(new InternalFrameActivatedAdapter(e -> internalFrameActivatedListener(e)));
    newFrame.setLayout(new BorderLayout());
    newFrame.add(pluginComponent, BorderLayout.CENTER);
    newFrame.setSize(300, 300);
    newFrame.setFrameIcon(null);
    newFrame.setResizable(true);
    newFrame.setClosable(true);
    newFrame.setMaximizable(true);
    newFrame.doLayout();
    newFrame.setVisible(true);
    newFrame.setBorder(new LineBorder(PredefinedColor.BORDER.getColor()));
    desktopPane.add(newFrame);

    // Deferred so the menu is rebuilt after the current event, when the new frame is already on
    // the desktop.
    EventQueue.invokeLater(this::refreshDashboardButton);

    // Only plugin components report extent changes, which feed synchronizeMapExtents with the
    // reporting plugin as the source.
    if (pluginComponent instanceof FewsExplorerPlugin)
    {
      ((FewsExplorerPlugin)pluginComponent).setMapExtentChangedListener(plugin -> synchronizeMapExtents((FewsExplorerPlugin)plugin));
    }

    return newFrame;
  }

  /**
   * For a plugin source, creates a new instance of the same class through its no-argument
   * constructor and copies the source's settings subject. Any other component becomes a fresh
   * MapDisplay with no settings to copy. The stored class name lets initFramePlugin recreate the
   * frame on the next load. Null is returned when creating or running the plugin fails.
   */
  private JComponent initNewComponent(JComponent fromComponent, int intId)
  {
    assert isUserDefinedDashboard();

    JComponent frameComponent;
    String fromSubject;
    if (fromComponent instanceof FewsExplorerPlugin)
    {
      try
      {
        frameComponent = (JComponent)fromComponent.getClass().getDeclaredConstructor().newInstance();
      }
      catch (Exception e)
      {
        log.error("Unable to copy display to dashboard, error instantiating display. %s", e);
        return null;
      }
      if (frameComponent instanceof FewsExplorerGuiEnvironmentConsumer)
      {
        ((FewsExplorerGuiEnvironmentConsumer)frameComponent).setFewsExplorerGuiEnvironment(guiEnvironment);
      }
      fromSubject = ((FewsExplorerPlugin)fromComponent).getUserSettingsSubject();
    }
    else
    {
      frameComponent = new MapDisplay();
      ((MapDisplay)frameComponent).setFewsExplorerGuiEnvironment(guiEnvironment);
      fromSubject = null;
    }

    // For example, dashboard 2 with frame 5 gives "Dashboard_2_5", which getFrameIntIds parses
    // back to frame id 5.
    String pluginSubject = "Dashboard_" + this.intId + "_" + intId;
    UserSettings.setString(pluginSubject, "class", frameComponent.getClass().getName());
    UserSettings.copySubject(fromSubject, pluginSubject);

    ((FewsExplorerPlugin)frameComponent).setIniFile(iniFile, pluginSubject);
    ((FewsExplorerPlugin)frameComponent).setDisplayedHeadersChangedListener(f -> displayedHeadersChangedListener(pluginSubject, f));
    ((FewsExplorerPlugin)frameComponent).switchToDashboardMode();
    try
    {
      ((FewsExplorerPlugin)frameComponent).run(environment, "");
    }
    catch (Exception e)
    {
      log.error("Unable to copy display to dashboard, error running copied display. %s", e);
      return null;
    }

    // Set-times dialog changes in this frame are mirrored to the other frames by the two sync
    // methods.
    SetTimesDialog dialog = ((FewsExplorerPlugin)frameComponent).getSetTimesDialog();
    if (dialog != null)
    {
      dialog.addApplyListener(e -> synchronizeSetTimesDialog());
      dialog.addSaveListener(e -> fireSetTimeDialogsSaveActionEvent());
    }

    return frameComponent;
  }

  /**
   * Recreates a stored frame from the class name in its subject and wires it as initNewComponent
   * does. It returns null when the subject or class is missing, and logs and returns null on any
   * exception. The detach calls discard their results, and the toolbars are detached again on
   * activation.
   */
  private FewsExplorerPlugin initFramePlugin(int frameIntId)
  {
    String subject = "Dashboard_" + intId + "_" + frameIntId;

    if (!iniFile.subjectExists(subject))
    {
      return null;
    }

    String className = iniFile.getString(subject, "class");
    if (className == null)
    {
      return null;
    }

    try
    {
      FewsExplorerPlugin plugin = (FewsExplorerPlugin)Class.forName(className).getDeclaredConstructor().newInstance();
      plugin.setIniFile(iniFile, subject);

      if (plugin instanceof FewsExplorerGuiEnvironmentConsumer)
      {
        ((FewsExplorerGuiEnvironmentConsumer)plugin).setFewsExplorerGuiEnvironment(guiEnvironment);
      }
      plugin.setDisplayedHeadersChangedListener(f -> displayedHeadersChangedListener(subject, f));
      plugin.switchToDashboardMode();

      plugin.run(environment, "");

      plugin.detachTopToolbar();
      SetTimesDialog dialog = plugin.getSetTimesDialog();
      if (dialog != null)
      {
        dialog.addApplyListener(e -> synchronizeSetTimesDialog());
        dialog.addSaveListener(e -> fireSetTimeDialogsSaveActionEvent());
      }
      plugin.detachBottomToolbar();

      return plugin;
    }
    catch (Exception e)
    {
      log.error("Unable to instantiate frame %d for dashboard %d. %s", frameIntId, intId, e);
      return null;
    }
  }

  /**
   * The plugin is the first child of the frame's content pane, as addFrameToDeskTop placed it. If
   * the plugin was active, it is deactivated first so the dashboard buttons return to the panel's
   * toolbars. Then its subject is deleted, so a closed frame is not reloaded.
   */
  private void frameDisposedListener(InternalFrameEvent e)
  {
    FewsExplorerPlugin panel = (FewsExplorerPlugin)e.getInternalFrame().getRootPane().getContentPane().getComponent(0);
    if (panel == activePlugin)
    {
      deactivateActivePlugin();
    }
    String pluginSubject = panel.getUserSettingsSubject();
    displayedHeaders.remove(pluginSubject);
    refreshDashboardButton();
    ExceptionUtils.dispose(panel);
    iniFile.deleteSubject(pluginSubject);
  }

  /**
   * Remembers whether the previous plugin was animating and deactivates it. Then the new plugin's
   * detached toolbars are adopted in place of the panel's own.
   */
  private void internalFrameActivatedListener(InternalFrameEvent e)
  {
    refreshDashboardButton();

    boolean animation = activePlugin != null && activePlugin.isAnimating();
    deactivateActivePlugin();

    activePlugin = (FewsExplorerPlugin)e.getInternalFrame().getRootPane().getContentPane().getComponent(0);
    JComponent topToolbar = activePlugin.detachTopToolbar();
    if (topToolbar != null)
    {
      remove(topToolBar);
      topToolBar.removeAll();
      remove(topToolBar);

      // Each insert goes to index 0, so the final order is dashboard button, map toggle,
      // separator, and then the plugin's buttons.
      topToolbar.add(topToolBarSeparator, 0);
      topToolbar.add(synchMapExtentButton, 0);
      topToolbar.add(dashboardButton, 0);
      add(topToolbar, BorderLayout.NORTH);
      topToolbar.repaint();
    }

    JComponent bottomToolbar = activePlugin.detachBottomToolbar();
    if (bottomToolbar != null)
    {
      bottomToolBar.removeAll();
      remove(bottomToolBar);

      bottomToolbar.add(bottomToolBarSeparator, 0);
      bottomToolbar.add(synchTimesButton, 0);
      add(bottomToolbar, BorderLayout.SOUTH);
      bottomToolbar.repaint();
    }

    // Time changes are ignored while the guard is set, for example while other frames are being
    // set. Otherwise they are broadcast under the guard.
    activePlugin.setTimeChangedListener(p -> { if (!disableEvents.isSet()) disableEvents.runOn(this::synchronizeTimes); });
    // While times are synchronised, the active plugin is told painting is finished only once every
    // frame has finished. With the toggle off, it gets true.
    activePlugin.setDashboardPanelsPaintFinishedSupplier(() -> !synchTimesButton.isSelected() || isPaintFinished());

    // The animation carries over to the new active plugin only when times are synchronised.
    if(animation && synchTimesButton.isSelected())
    {
      activePlugin.startAnimation();
    }
  }

  /**
   * Reverses the adoption done in internalFrameActivatedListener, stops the animation, hides a
   * visible set-times dialog and replaces the listeners with a no-op and an always-true supplier.
   * It does nothing when no plugin is active.
   */
  private void deactivateActivePlugin()
  {
    if (activePlugin == null)
    {
      return;
    }

    JComponent topToolbar = activePlugin.detachTopToolbar();
    if (topToolbar != null)
    {
      topToolbar.remove(dashboardButton);
      topToolbar.remove(synchMapExtentButton);
      topToolbar.remove(topToolBarSeparator);
      remove(topToolbar);

      topToolBar.add(synchMapExtentButton, 0);
      topToolBar.add(dashboardButton, 0);
      add(topToolBar, BorderLayout.NORTH);
    }

    JComponent bottomToolbar = activePlugin.detachBottomToolbar();
    if (bottomToolbar != null)
    {
      bottomToolbar.remove(synchTimesButton);
      bottomToolbar.remove(bottomToolBarSeparator);
      remove(bottomToolbar);

      bottomToolBar.add(synchTimesButton, 0);
      add(bottomToolBar, BorderLayout.SOUTH);
    }

    activePlugin.stopAnimation();

    SetTimesDialog setTimesDialog = activePlugin.getSetTimesDialog();
    if (setTimesDialog != null && setTimesDialog.isVisible())
    {
      setTimesDialog.setVisible(false);
    }

    activePlugin.setTimeChangedListener(Consumer.none());
    activePlugin.setDashboardPanelsPaintFinishedSupplier(BooleanSupplier.alwaysTrue());

    activePlugin = null;
  }

  /**
   * Returns false at the first DashboardInternalFrame whose plugin has not finished painting.
   * Content that is not a plugin is ignored, and an empty desktop gives true.
   */
  public boolean isPaintFinished()
  {
    int componentCount = desktopPane.getComponentCount();
    for(int index = 0; index < componentCount; index++)
    {
      JInternalFrame internalFrame = (JInternalFrame) desktopPane.getComponent(index);
      if(internalFrame instanceof DashboardInternalFrame)
      {
        Component frameContent = internalFrame.getRootPane().getContentPane().getComponent(0);
        if(frameContent instanceof FewsExplorerPlugin)
        {
          if(!((FewsExplorerPlugin)frameContent).isPaintFinished())
          {
            return false;
          }
        }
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

  public String toString()
  {
    return title;
  }

  /**
   * Forwarded to each frame content that listens for spatial modifier mode changes.
   */
  public void spatialModifierModeChanged()
  {
    int componentCount = desktopPane.getComponentCount();
    for (int i = 0; i < componentCount; i++)
    {
      Component ic = ((JInternalFrame)desktopPane.getComponent(i)).getRootPane().getContentPane().getComponent(0);
      if (ic instanceof SpatialModifierModeListener)
      {
        ((SpatialModifierModeListener)ic).spatialModifierModeChanged();
      }
    }
  }

  public void setFewsExplorerGuiEnvironment(FewsExplorerGuiEnvironment guiEnvironment)
  {
    this.guiEnvironment = guiEnvironment;
  }

  /**
   * Returns null when the subject or a non-empty name is missing. As a side effect, it raises the
   * shared id counter past the given id. For example, counter 2 and id 5 leave the counter at 6.
   */
  public static String getDashboardTitle(IniFile file, int dashboardIntId)
  {
    if (!file.subjectExists("Dashboard_" + dashboardIntId) || !file.variableExistsAndNotEmpty("Dashboard_" + dashboardIntId, "name"))
    {
      return null;
    }
    if (newDashboardIntId <= dashboardIntId)
    {
      newDashboardIntId = dashboardIntId + 1;
    }
    return file.getString("Dashboard_" + dashboardIntId, "name");
  }

  public void setProductInfo(DisplayableProductInfos productInfos)
  {
    forEachFrame((f, p) ->
    {
      if (p instanceof ProductInfoConsumer)
      {
        ((ProductInfoConsumer)p).setProductInfo(productInfos);
      }
    });
  }

  public void fewsClipBoardChanged(FewsClipBoardContentType contentType)
  {
    forEachFrame((f, p) ->
    {
      if (p instanceof FewsClipBoardListener)
      {
        ((FewsClipBoardListener)p).fewsClipBoardChanged(contentType);
      }
    });
  }

  /**
   * The kind is decided only by whether the ini file path contains "dashboards.ini", and
   * isUserDefinedDashboard is its exact complement.
   */
  public boolean isPredefinedDashboard()
  {
    return iniFile.getFile().getPath().contains("dashboards.ini");
  }

  public boolean isUserDefinedDashboard()
  {
    return !iniFile.getFile().getPath().contains("dashboards.ini");
  }

  /**
   * Copies the dashboard and its frames into the user settings under a new id, deletes them from
   * the predefined file, saves that file and restarts the explorer.
   */
  private void changePredefinedToUserDefined(ActionEvent e)
  {
    assert isPredefinedDashboard();
    assert environment.getClientType().isStandAlone();
    assert environment instanceof FewsExplorerEnvironment;

    int userIntId = newDashboardIntId++;
    List<String> frameSubjects = copyToIniFile(userIntId, UserSettings.getIniFile());
    IniFile predefinedIniFile = DashboardUtils.getDashboardIniFile(false);
    assert predefinedIniFile != null;
    deleteFromIniFile(frameSubjects, predefinedIniFile);
    predefinedIniFile.saveFile();
    ((FewsExplorerEnvironment)environment).exit(RestartChoice.RESTART);
  }

  /**
   * dispose runs first, so the current bounds and toggles are written into this panel's ini file
   * before copying. The local iniFile is the predefined file and shadows the field. The new id
   * comes from DashboardUtils, and the file is saved before the user copy is deleted and the
   * explorer restarts.
   */
  private void changeUserDefinedToPredefined(ActionEvent e)
  {
    assert isUserDefinedDashboard();
    assert environment.getClientType().isStandAlone();

    dispose();

    IniFile iniFile = DashboardUtils.getDashboardIniFile(false);
    assert iniFile != null;
    int predefinedIntId = DashboardUtils.getNewDashboardIntId(iniFile);
    List<String> frameSubjects = copyToIniFile(predefinedIntId, iniFile);
    iniFile.saveFile();

    deleteFromIniFile(frameSubjects, this.iniFile);

    ((FewsExplorerEnvironment)environment).exit(RestartChoice.RESTART);
  }

  /**
   * Copies the dashboard subject and renames each frame subject by swapping the dashboard prefix.
   * For example, "Dashboard_4_2" copied to id 9 keeps the extension "_2" and becomes
   * "Dashboard_9_2". The source frame subjects are returned so the caller can delete them.
   */
  private List<String> copyToIniFile(int toIntId, IniFile toIniFile)
  {
    String dashboardSubject = "Dashboard_" + intId;
    String toDashboardSubject = "Dashboard_" + toIntId;

    // Copy dashboard
    DashboardUtils.copySubject(iniFile, dashboardSubject, toIniFile, toDashboardSubject);

    // Copy frames
    List<String> frameSubjects = new ArrayList<>(getComponentCount());
    forEachFrame((f, p) ->
    {
      String from = p.getUserSettingsSubject();
      assert from.startsWith(dashboardSubject);
      frameSubjects.add(from);
      String extension = from.substring(dashboardSubject.length());
      String to = toDashboardSubject + extension;
      DashboardUtils.copySubject(iniFile, from, toIniFile, to);
    });
    return frameSubjects;
  }

  /**
   * Places the frames in columns ordered by their current x. The last column takes the rounding
   * remainder, so a 1000-pixel desktop with 3 frames gives widths 333, 333 and 334.
   */
  private void arrangeHorizontally()
  {
    int count = desktopPane.getComponentCount();
    if (count == 0)
    {
      return;
    }

    DashboardInternalFrame[] orderedFrames = getSortedFrames(Comparator.comparing(f -> f.getBounds().getX()));
    assert orderedFrames.length == count;
    Rectangle desktopBounds = desktopPane.getBounds();
    int width = (int)(desktopBounds.getWidth() / count);
    int index = 0;
    for (DashboardInternalFrame frame : orderedFrames)
    {
      frame.setBounds(width * index, 0, index == count - 1 ? (int)desktopBounds.getWidth() - width * index : width, (int)desktopBounds.getHeight());
      index++;
    }
  }

  /**
   * Places the frames in rows ordered by their current y. The last row takes the remainder, so an
   * 800-pixel height with 3 frames gives 266, 266 and 268.
   */
  private void arrangeVertically()
  {
    int count = desktopPane.getComponentCount();
    if (count == 0)
    {
      return;
    }

    DashboardInternalFrame[] orderedFrames = getSortedFrames(Comparator.comparing(f -> f.getBounds().getY()));
    assert orderedFrames.length == count;
    Rectangle desktopBounds = desktopPane.getBounds();
    int height = (int)(desktopBounds.getHeight() / count);
    int index = 0;
    for (DashboardInternalFrame frame : orderedFrames)
    {
      int y = height * index;
      int h = index == count - 1 ? (int)desktopBounds.getHeight() - height * index : height;
      frame.setBounds((int)desktopBounds.getX(), y, (int)desktopBounds.getWidth(), h);
      index++;
    }
  }

  /**
   * A single frame fills the desktop. With more frames, the layout is scaled to the desktop and
   * ordered by z-order, with Swing's index 0 frontmost. Overlap is then removed in favour of front
   * frames, and each frame grows into free space. All work is done on the map, which is applied at
   * the end.
   */
  private void arrangeAutomatically()
  {
    int count = desktopPane.getComponentCount();
    if (count == 0)
    {
      return;
    }
    else if (count == 1)
    {
      Rectangle desktopRectangle = desktopPane.getBounds();
      desktopPane.getComponent(0).setBounds(0, 0, (int)desktopRectangle.getWidth(), (int)desktopRectangle.getHeight());
      return;
    }

    Map<DashboardInternalFrame, Rectangle> framesBounds = alignFramesWithDesktop();
    DashboardInternalFrame[] orderedFrames = getSortedFrames(Comparator.comparing(f -> desktopPane.getComponentZOrder(f)));

    removeOverlap(framesBounds, orderedFrames);

    for (DashboardInternalFrame frame : orderedFrames)
    {
      Rectangle bounds = framesBounds.get(frame);
      bounds = gobbleVerticalSpace(frame, bounds, orderedFrames, framesBounds);
      bounds = gobbleHorizontalSpace(frame, bounds, orderedFrames, framesBounds);
      // The grown bounds are written back at once, so frames processed later see them as
      // obstacles.
      CollectionUtils.replace(framesBounds, frame, bounds);
    }

    framesBounds.forEach(DashboardInternalFrame::setBounds);
  }

  /**
   * Only frames overlapping the gobbler horizontally limit it. A frame starting higher caps the
   * top at its bottom edge, and a frame ending lower caps the bottom at its top edge. Min and max
   * with the current edges keep the frame from shrinking. For example, in an 800-high desktop, a
   * gobbler at y 200 to 400 with one frame above at y 0 to 150 grows to y 150 to 800.
   */
  private Rectangle gobbleVerticalSpace(DashboardInternalFrame gobbler, Rectangle gobblerBounds, DashboardInternalFrame[] orderedFrames,
                                        Map<DashboardInternalFrame, Rectangle> framesBounds)
  {
    double topBound = 0;
    double bottomBound = desktopPane.getBounds().getHeight();
    for (DashboardInternalFrame frame : orderedFrames)
    {
      if (frame == gobbler)
      {
        continue;
      }

      Rectangle frameBounds = framesBounds.get(frame);
      if (frameBounds.getMaxX() <= gobblerBounds.getMinX() || gobblerBounds.getMaxX() <= frameBounds.getMinX())
      {
        continue;
      }

      if (frameBounds.getMinY() < gobblerBounds.getMinY())
      {
        topBound = Math.max(topBound, frameBounds.getMaxY());
      }
      if (gobblerBounds.getMaxY() < frameBounds.getMaxY())
      {
        bottomBound = Math.min(bottomBound, frameBounds.getMinY());
      }
    }

    double minY = Math.min(topBound, gobblerBounds.getMinY());
    double maxY = Math.max(bottomBound, gobblerBounds.getMaxY());
    return new Rectangle((int)gobblerBounds.getX(), (int)minY, (int)gobblerBounds.getWidth(), (int)(maxY - minY));
  }

  /**
   * The horizontal counterpart of gobbleVerticalSpace. Only frames overlapping vertically limit
   * it, and the result never narrows the gobbler.
   */
  private Rectangle gobbleHorizontalSpace(DashboardInternalFrame gobbler, Rectangle gobblerBounds, DashboardInternalFrame[] orderedFrames,
                                          Map<DashboardInternalFrame, Rectangle> framesBounds)
  {
    double leftBound = 0;
    double rightBound = desktopPane.getBounds().getWidth();
    for (DashboardInternalFrame frame : orderedFrames)
    {
      if (frame == gobbler)
      {
        continue;
      }

      Rectangle frameBounds = framesBounds.get(frame);
      if (frameBounds.getMaxY() <= gobblerBounds.getMinY() || gobblerBounds.getMaxY() <= frameBounds.getMinY())
      {
        continue;
      }

      if (frameBounds.getMinX() < gobblerBounds.getMinX())
      {
        leftBound = Math.max(leftBound, frameBounds.getMaxX());
      }
      if (gobblerBounds.getMaxX() < frameBounds.getMaxX())
      {
        rightBound = Math.min(rightBound, frameBounds.getMinX());
      }
    }

    double minX = Math.min(leftBound, gobblerBounds.getMinX());
    double maxX = Math.max(rightBound, gobblerBounds.getMaxX());
    return new Rectangle((int)minX, (int)gobblerBounds.getY(), (int)(maxX - minX), (int)gobblerBounds.getHeight());
  }

  /**
   * Compares each pair in z-order, so the frame nearer the front keeps its area and the later
   * frame gives up the intersection. If the later frame becomes empty or smaller than its minimum
   * size, it is enlarged back to that minimum. The front frame then yields the new overlap,
   * clamped to its own minimum.
   */
  private static void removeOverlap(Map<DashboardInternalFrame, Rectangle> framesBounds, DashboardInternalFrame[] orderedFrames)
  {
    for (int i = 0; i < orderedFrames.length; i++)
    {
      DashboardInternalFrame top = orderedFrames[i];
      Rectangle topBounds = framesBounds.get(top);
      for (int j = i + 1; j < orderedFrames.length; j++)
      {
        DashboardInternalFrame bottom = orderedFrames[j];
        Rectangle bottomBounds = framesBounds.get(bottom);
        if (!topBounds.intersects(bottomBounds))
        {
          continue;
        }

        Rectangle newBottomBounds = removeIntersection(topBounds, bottomBounds);
        Dimension minimumSize = bottom.getMinimumSize();
        if (newBottomBounds.isEmpty() || newBottomBounds.getWidth() < minimumSize.getWidth() || newBottomBounds.getHeight() < minimumSize.getHeight())
        {
          newBottomBounds = correctToMinimumSize(bottomBounds, newBottomBounds, minimumSize);
          Rectangle newTopBounds = removeIntersection(newBottomBounds, topBounds);
          minimumSize = top.getMinimumSize();
          if (newTopBounds.isEmpty() || newTopBounds.getWidth() < minimumSize.getWidth() || newTopBounds.getHeight() < minimumSize.getHeight())
          {
            newTopBounds = correctToMinimumSize(topBounds, newTopBounds, minimumSize);
          }
          CollectionUtils.replace(framesBounds, bottom, newBottomBounds);
          CollectionUtils.replace(framesBounds, top, newTopBounds);
        }
        else
        {
          CollectionUtils.replace(framesBounds, bottom, newBottomBounds);
        }
      }
    }
  }

  /**
   * Grows newBounds to the minimum size. An edge that did not move keeps its position and the
   * frame extends the other way, otherwise it moves back. For example, existing x 0, new x 200
   * with width 100 and minimum width 150 give a delta of 50, so x becomes 150 and width 150.
   */
  private static Rectangle correctToMinimumSize(Rectangle existingBounds, Rectangle newBounds, Dimension minimumSize)
  {
    int deltaWidth = Math.max(MathUtils.ceil(minimumSize.getWidth() - newBounds.getWidth()), 0);
    int deltaHeight = Math.max(MathUtils.ceil(minimumSize.getHeight() - newBounds.getHeight()), 0);
    int x = existingBounds.getX() == newBounds.getX() ? (int)(newBounds.getX()) : (int)(newBounds.getX() - deltaWidth);
    int y = existingBounds.getY() == newBounds.getY() ? (int)(newBounds.getY()) : (int)(newBounds.getY() - deltaHeight);
    int w = (int)(newBounds.getWidth() + deltaWidth);
    int h = (int)(newBounds.getHeight() + deltaHeight);
    return new Rectangle(x, y, w, h);
  }

  /**
   * Shrinks the giver's width and height by the intersection's size and moves each edge the
   * intersection starts on. For example, giver (100,100,200,200) and taker (0,0,150,150) intersect
   * in (100,100,50,50), which gives (150,150,150,150). Without an intersection, the giver is
   * returned as is.
   */
  private static Rectangle removeIntersection(Rectangle takerBounds, Rectangle giverBounds)
  {
    Rectangle intersection = takerBounds.intersection(giverBounds);
    if (intersection.isEmpty())
    {
      return giverBounds;
    }
    int x = giverBounds.getX() == intersection.getX() ? (int)(giverBounds.getX() + intersection.getWidth()) : (int)giverBounds.getX();
    int y = giverBounds.getY() == intersection.getY() ? (int)(giverBounds.getY() + intersection.getHeight()) : (int)giverBounds.getY();
    int width = (int)(giverBounds.getWidth() - intersection.getWidth());
    int height = (int)(giverBounds.getHeight() - intersection.getHeight());
    return new Rectangle(x, y, width, height);
  }

  private Map<DashboardInternalFrame, Rectangle> alignFramesWithDesktop()
  {
    Rectangle desktopBounds = desktopPane.getBounds();
    // Seeding with the first frame's bounds keeps the origin out of the union, which an empty
    // starting rectangle would include.
    Rectangle framesBounds = desktopPane.getComponent(0).getBounds();
    forEachFrame((f, p) -> framesBounds.add(f.getBounds()));

    Map<DashboardInternalFrame, Rectangle> alignedFramesBounds = new HashMap<>(desktopPane.getComponentCount());
    if (framesBounds.equals(desktopBounds))
    {
      forEachFrame((f, p) -> CollectionUtils.extend(alignedFramesBounds, f, f.getBounds()));
      return alignedFramesBounds;
    }

    // Moves the union's corner to the origin and stretches it to the desktop. For example, union
    // (50,50,500,400) on a 1000x800 desktop has scale 2, so a frame at (50,50,250,200) becomes
    // (0,0,500,400).
    int offsetX = (int)framesBounds.getX();
    int offsetY = (int)framesBounds.getY();
    double scaleX = desktopBounds.getWidth() / framesBounds.getWidth();
    double scaleY = desktopBounds.getHeight() / framesBounds.getHeight();
    forEachFrame((f, p) -> CollectionUtils.extend(alignedFramesBounds, f, transformBounds(f.getBounds(), offsetX, offsetY, scaleX, scaleY)));
    return alignedFramesBounds;
  }

  /**
   * Collects every frame into an array and sorts it. Arrays.sort on objects is stable, so frames
   * that compare equal keep the desktop iteration order.
   */
  private DashboardInternalFrame[] getSortedFrames(Comparator<DashboardInternalFrame> comparator)
  {
    ArrayBuilder<DashboardInternalFrame> frames = DashboardInternalFrame.clasz.newArrayBuilder();
    forEachFrame((f, p) -> frames.add(f));
    DashboardInternalFrame[] orderedFrames = frames.build();
    Arrays.sort(orderedFrames, comparator);
    return orderedFrames;
  }
}
