/*
 * Shows a grid of toggle buttons for the time series buttons panel that the selected topology node
 * refers to, and reports the selected button names whenever the selection changes. run reads every
 * configured panel into a map keyed by id, so setConfigFile must be called before run. setSegment,
 * the one-second timer and window state changes all lead to refresh, which waits until the runs
 * have finished their initial refresh, loads the time series available for the node and then
 * rebuilds or just re-enables the buttons. getTimeSeriesSets turns a panel id and a list of
 * selected names back into time series sets, without using the displayed buttons.
 */
package nl.ixvodex.fews.gui.plugin.timeseriesbuttonspanels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.Timer;

import nl.ixvodex.fews.castor.ButtonComplexType;
import nl.ixvodex.fews.castor.TimeSeriesButtonsPanelComplexType;
import nl.ixvodex.fews.castor.TimeSeriesButtonsPanelsComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.swing.MousePressedAdapter;
import nl.ixvodex.util.swing.MouseReleasedAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Panel that displays the time series buttons panel referenced by the currently selected topology node.
 */
public class TimeSeriesButtonsPanel extends JPanel implements FewsExplorerPlugin, SegmentSelectionConsumer, ConfigFileConsumer, WindowStateListener {

  private static final Logger log = LogManager.getLogger();

  /**
   * Volatile so that isAlive sees the value written by dispose even when called from another
   * thread.
   */
  private volatile boolean alive = true;
  private SegmentNode segmentNode = SegmentNode.NONE;
  private FewsEnvironment environment = null;

  private final JScrollPane scrollPane = new JScrollPane();
  private ConfigFile displayConfigFile = null;
  /**
   * Configured panels keyed by panel id; if two panels share an id, the one read later replaces
   * the earlier one.
   */
  private final Map<String, TimeSeriesButtonsPanelComplexType> map = new HashMap<>();
  private final JPanel panel = new JPanel();
  /**
   * This array and the next three are parallel, indexed by (row - 1) * columns + (column - 1) of
   * the configured button; grid cells without a configured button stay null in all of them.
   */
  private JToggleButton[] buttons = null;
  private ButtonComplexType[] buttonComplexTypes = null;
  private WildcardPattern[] autoSelectForTopologyNodeIdPatterns = null;
  private TimeSeriesFilter[] filters = null;
  private int columns = 0;
  private int rows = 0;
  /**
   * Id of the panel whose buttons are currently built; null when no buttons are shown.
   */
  private String panelId = null;
  /**
   * Whether Control was held at the last mouse press or release on a button; it decides whether a
   * click adds to the group selection or replaces it.
   */
  private boolean controlDown = false;
  /**
   * Headers of the time series available for the current node; enableButtons tests each button's
   * filter against them.
   */
  private FewsTimeSeriesHeaders availableHeaders = null;
  private Map<TimeSeriesSet, DisplayGroups.PlotNode> sourcePlotNodes = null;
  /**
   * True after a segment change until the next completed refresh has applied the configured
   * auto-select patterns, so the patterns are applied once per node change and do not override
   * later user clicks.
   */
  private final AtomicBoolean autoSelectButtons = new AtomicBoolean(true);

  // retries the refresh every second until the initial refresh of the runs has finished
  private final Timer timer = new Timer(1000, event -> refresh());

  public void run(FewsEnvironment environment, String args) throws Exception {
    this.environment = environment;
    setSize(500, 500);
    scrollPane.setAutoscrolls(true);
    scrollPane.setViewportView(panel);
    panel.setLayout(null);
    setLayout(new BorderLayout());
    add(scrollPane, BorderLayout.CENTER);
    // read the configured panels and store them by id
    final TimeSeriesButtonsPanelsComplexType panels = (TimeSeriesButtonsPanelsComplexType) displayConfigFile.unmarshal(TimeSeriesButtonsPanelsComplexType.class);
    for (int i = 0, n = panels.getPanelCount(); i < n; i++) {
      final TimeSeriesButtonsPanelComplexType panel = panels.getPanel(i);
      map.put(panel.getId(), panel);
    }
  }

  private void refresh() {
    // Returns before the timer is stopped, so a running timer keeps ticking while the panel is
    // hidden.
    if (!isShowing()) return;

    if (environment != null && environment.getDataStore().getRuns().isInitialRefreshFinished()) {
      timer.stop();
      try {
        // The keys of this map are the time series sets shown for the current node; they become
        // the available headers used to enable buttons.
        sourcePlotNodes = DisplayGroups.getInstance(
            environment.getDataStore(),
            environment.getRegionConfig(),
            environment.getSystemTime(),
            environment.isShowLocationsOutsideVisibilityPeriod()).
            getScalarsAndSamplesWithPlotNodesForTopologyNode(segmentNode);
        final TimeSeriesSets availableTimeSeries = new TimeSeriesSets(sourcePlotNodes.keySet());

        final TimeSeriesView view = environment.createTimeSeriesView();
        view.setRemoveDuplicateTimeSeries(true);
        availableHeaders = view.createTimeSeriesHeaders(availableTimeSeries);
      } catch (DataStoreException e) {
        // Any data store failure is rethrown unchecked, which aborts the refresh before any button
        // is changed.
        throw new RuntimeException(e);
      }

      final String panelId = segmentNode.getNode().getTimeSeriesButtonsPanelId();
      // Same panel as before, so the existing buttons are kept and only their enabled state and
      // selection are brought up to date for the new node.
      if (TextUtils.equals(this.panelId, panelId)) {
        // Both ids are null: the node references no panel, so there is nothing to update.
        if (this.panelId == null) return;
        enableButtons();
        if (autoSelectButtons.getAndSet(false)) {
          TimeSeriesButtonsPanelUtils.selectButtons(buttons, autoSelectForTopologyNodeIdPatterns, segmentNode);
        }
        TimeSeriesButtonsPanelUtils.ensureAtLeastOneButtonSelectedPerGroup(buttons, buttonComplexTypes);
        TimeSeriesButtonsPanelUtils.updateFonts(buttons);
        updateTimeSeriesDialogs();
        return;
      }

      // remove all previously displayed buttons
      panel.removeAll();
      // Resetting the viewport makes the scroll pane show the now empty panel.
      scrollPane.setViewportView(panel);

      // store current button panel id
      this.panelId = panelId;
      // do not display any buttons if no time series button panel is referenced
      if (panelId == null) return;

      final TimeSeriesButtonsPanelComplexType type = map.get(panelId);
      if (type == null) {
        log.error("Config.Error: Can not find time series button panel " + panelId + " referenced in topology node " + segmentNode.getNode().getId());
        // Clearing the id means every later refresh for this node finds a different id, tries the
        // lookup again and logs the error again.
        this.panelId = null;
        return;
      }

      // create buttons
      columns = TimeSeriesButtonsPanelUtils.getColumns(type);
      rows = TimeSeriesButtonsPanelUtils.getRows(type);
      buttons = new JToggleButton[rows * columns];
      buttonComplexTypes = new ButtonComplexType[rows * columns];
      autoSelectForTopologyNodeIdPatterns = new WildcardPattern[rows * columns];
      // Places each configured button in its grid cell; when two buttons share a cell, only the
      // first is kept.
      TimeSeriesButtonsPanelUtils.sortButtonComplexTypes(type, buttonComplexTypes, columns, displayConfigFile);
      this.filters = TimeSeriesButtonsPanelUtils.createFilters(buttonComplexTypes, environment.getRegionConfig(), displayConfigFile);
      // Buttons must exist before patterns are read, positions are computed from their preferred
      // sizes and enabling needs both buttons and filters, so this order matters.
      createButtons();
      createAutoSelectForTopologyNodeIdPatterns();
      addButtonsToPanel();
      enableButtons();

      // getAndSet clears the flag, so the patterns are applied only on the first refresh after
      // setSegment.
      if (autoSelectButtons.getAndSet(false))
        TimeSeriesButtonsPanelUtils.selectButtons(buttons, autoSelectForTopologyNodeIdPatterns, segmentNode);
      TimeSeriesButtonsPanelUtils.ensureAtLeastOneButtonSelectedPerGroup(buttons, buttonComplexTypes);
      TimeSeriesButtonsPanelUtils.updateFonts(buttons);

      // force scrollpane to look again at preferred size of panel
      scrollPane.setViewportView(panel);
      updateTimeSeriesDialogs();
    } else {
      if (!timer.isRunning()) timer.start();
    }
  }

  /**
   * Each button starts disabled; enableButtons later enables only those whose filter matches an
   * available header, and buttons without a filter stay disabled.
   */
  private void createButtons() {
    for (int i = 0; i < buttonComplexTypes.length; i++) {
      final ButtonComplexType buttonType = buttonComplexTypes[i];
      if (buttonType == null) continue;
      final String name = buttonType.getName();
      final JToggleButton button = new JToggleButton(name);
      // The component name holds the button's configured name, which updateTimeSeriesDialogs
      // reports for selected buttons.
      button.setName(name);
      button.setMargin(new Insets(2, 2, 2, 2));
      button.setEnabled(false);
      // Clicks do not move keyboard focus to the button.
      button.setRequestFocusEnabled(false);
      button.addActionListener(createActionListener(i));
      // Control is recorded on both press and release; the action event fires after the release,
      // so buttonClicked sees the state at release.
      button.addMouseListener(new MousePressedAdapter(event -> {
        controlDown = ((MouseEvent) event).isControlDown();
      }));
      button.addMouseListener(new MouseReleasedAdapter(event -> {
        controlDown = ((MouseEvent) event).isControlDown();
      }));
      button.setToolTipText(buttonType.getToolTip());
      // All buttons start bold; updateFonts switches unselected ones to plain.
      button.setFont(button.getFont().deriveFont(Font.BOLD));
      buttons[i] = button;
    }
  }

  private void createAutoSelectForTopologyNodeIdPatterns() {
    for (int i = 0; i < buttonComplexTypes.length; i++) {
      final ButtonComplexType buttonType = buttonComplexTypes[i];
      if (buttonType == null) continue;
      final String pattern = buttonType.getDefaultForTopologyNodeIdPattern();
      // Buttons without a pattern keep a null entry and are never auto-selected.
      if (pattern != null) autoSelectForTopologyNodeIdPatterns[i] = new WildcardPattern(pattern);
    }
  }

  private void enableButtons() {
    for (int i = 0; i < buttons.length; i++) {
      final JToggleButton button = buttons[i];
      if (button == null) continue;
      final TimeSeriesFilter filter = filters[i];
      if (filter == null) continue;
      final boolean headerVisible = TimeSeriesButtonsPanelUtils.isAnyHeaderVisible(availableHeaders, filter);
      button.setEnabled(headerVisible);
      // A disabled button is also deselected, so it cannot stay selected for a node where its
      // filter finds no time series.
      if (!headerVisible) button.setSelected(false);
    }
  }

  private ActionListener createActionListener(final int id) {
    return e -> buttonClicked(id);
  }

  private void addButtonsToPanel() {
    // A true entry means extra space before that row or column, because a button there has a
    // different group than its neighbour above or to the left.
    final boolean[] separatorsForRows = new boolean[rows];
    final boolean[] separatorsForColumns = new boolean[columns];
    TimeSeriesButtonsPanelUtils.detectSeparators(buttonComplexTypes, separatorsForRows, separatorsForColumns);
    // Every button gets the same cell size, the largest preferred width and height over all
    // buttons.
    final Dimension maxPreferredSize = TimeSeriesButtonsPanelUtils.getMaxPreferredSize(buttons);

    final int[] columnPositions = TimeSeriesButtonsPanelUtils.createAxis(maxPreferredSize.width, 10, separatorsForColumns);
    final int[] rowPositions = TimeSeriesButtonsPanelUtils.createAxis(maxPreferredSize.height, 10, separatorsForRows);
    // Preferred size is the last cell position plus one cell; for example, column positions 0, 80,
    // 170 with width 80 give a width of 250.
    panel.setPreferredSize(new Dimension(
        columnPositions[columnPositions.length - 1] + maxPreferredSize.width,
        rowPositions[rowPositions.length - 1] + maxPreferredSize.height));

    for (int i = 0; i < buttons.length; i++) {
      final JToggleButton button = buttons[i];
      if (button == null) continue;
      // With 4 columns, index 6 is column 2 and row 1, counted from zero.
      final int x = columnPositions[i % columns];
      final int y = rowPositions[i / columns];
      button.setBounds(x, y, maxPreferredSize.width, maxPreferredSize.height);
      panel.add(button);
    }
  }

  private void buttonClicked(int i) {
    // if selection is not appended, deselect other selected buttons in same group
    final boolean selected = buttons[i].isSelected();
    // Without Control, selecting a button clears the others in its group; with Control, several
    // buttons of a group can stay selected.
    if (!controlDown && selected) deselectOtherButtonsInSameGroup(i);

    // at least one button per group should be selected
    TimeSeriesButtonsPanelUtils.ensureAtLeastOneButtonSelectedPerGroup(buttons, buttonComplexTypes);

    // update button fonts
    TimeSeriesButtonsPanelUtils.updateFonts(buttons);

    updateTimeSeriesDialogs();
  }

  private void updateTimeSeriesDialogs() {
    // One entry per grid cell, null for empty cells and for buttons that are not both selected and
    // enabled.
    String[] names = Clasz.strings.newArrayFromMapped(buttons, object -> {
      JToggleButton button = (JToggleButton) object;
      return button != null && button.isSelected() && button.isEnabled() ? button.getName() : null;
    });
    FewsInstance.getLauncher().updateButtonPanelSelectionConsumers(segmentNode, panelId, names);
  }

  /**
   * Rebuilds the button grid and filters for the given panel from configuration and matches
   * buttons by name, so it works for any node and panel, not just the one on screen; an unknown
   * panel id gives TimeSeriesSets.NONE.
   */
  public TimeSeriesSets getTimeSeriesSets(SegmentNode node, String panelId, final String[] selectedButtonNames) throws DataStoreException {
    final TimeSeriesButtonsPanelComplexType panel = map.get(panelId);
    if (panel == null) return TimeSeriesSets.NONE;

    final int columns = TimeSeriesButtonsPanelUtils.getColumns(panel);
    final ButtonComplexType[] buttons = new ButtonComplexType[TimeSeriesButtonsPanelUtils.getRows(panel) * columns];
    TimeSeriesButtonsPanelUtils.sortButtonComplexTypes(panel, buttons, columns, displayConfigFile);

    // Set.of throws on null and on duplicate names.
    final Set selectedNames = Set.of(selectedButtonNames);
    final boolean[] selected = Clasz.booleans.newArrayFromMapped(buttons,
        object -> {
          ButtonComplexType button = (ButtonComplexType) object;
          return button != null && button.getName() != null && selectedNames.contains(button.getName());
        });

    final TimeSeriesFilter[] filters = TimeSeriesButtonsPanelUtils.createFilters(buttons, environment.getRegionConfig(), displayConfigFile);
    final TimeSeriesFilters[] selectedFiltersPerGroup = TimeSeriesButtonsPanelUtils.getSelectedFiltersPerGroup(selected, buttons, filters);
    // Headers are loaded again for the given node rather than taken from availableHeaders, which
    // belong to the displayed node.
    final TimeSeriesSets selectedTimeSeries = TimeSeriesButtonsPanelUtils.getSelectedTimeSeries(getAvailableHeaders(node), selectedFiltersPerGroup);
    if (!selectedTimeSeries.isEmpty()) {
      // If the selected sets have no single array type, they are narrowed with remain to the array
      // type of the first set.
      if (selectedTimeSeries.getCommonArrayType() == null) return selectedTimeSeries.remain(selectedTimeSeries.get(0).getArrayType());
    }
    return selectedTimeSeries;
  }

  /**
   * Same lookup as in refresh, but the view is built directly with no task run and no module
   * instance instead of through environment.createTimeSeriesView.
   */
  private FewsTimeSeriesHeaders getAvailableHeaders(SegmentNode segmentNode) throws DataStoreException {
    final DataStore dataStore = environment.getDataStore();
    final DisplayGroups displayGroups = DisplayGroups.getInstance(dataStore,
        environment.getRegionConfig(),
        environment.getSystemTime(),
        environment.isShowLocationsOutsideVisibilityPeriod());
    final Map<TimeSeriesSet, DisplayGroups.PlotNode> map = displayGroups.getScalarsAndSamplesWithPlotNodesForTopologyNode(segmentNode);

    final TimeSeriesSets availableTimeSeries = new TimeSeriesSets(map.keySet());
    final TimeSeriesView view = new TimeSeriesView(dataStore.getRuns(), dataStore.getExternalTables(),
        environment.getRegionConfig(), environment.getSession(), TaskRunDescriptor.NONE, ModuleInstanceDescriptor.NONE, environment.getSystemTime());
    view.setRemoveDuplicateTimeSeries(true);
    return view.createTimeSeriesHeaders(availableTimeSeries);
  }

  private void deselectOtherButtonsInSameGroup(final int k) {
    // Buttons with no group share the null group id, since TextUtils.equals compares the ids
    // directly.
    final String groupId = buttonComplexTypes[k].getGroupId();
    for (int i = 0; i < buttons.length; i++) {
      final JToggleButton button = buttons[i];
      if (button == null || i == k) continue;
      if (TextUtils.equals(groupId, buttonComplexTypes[i].getGroupId())) button.setSelected(false);
    }
  }

  // Implementation of FewsExplorerPlugin

  public boolean isAlive() {
    return alive;
  }

  public void toFront() {
    setVisible(true);
  }

  public void dispose() {
    alive = false;
    timer.stop();
  }

  // Implementation of SegmentSelectionConsumer

  @Override
  public void setSegment(final SegmentNode segmentNode) {
    // Compared by reference: only a different node object starts a refresh.
    if (this.segmentNode == segmentNode) return;
    this.segmentNode = segmentNode;

    // automatically select buttons at first occasion
    autoSelectButtons.set(true);

    // Deferred to the event queue, so the Swing components are only changed on the event dispatch
    // thread.
    EventQueue.invokeLater(this::refresh);
  }

  public void setConfigFile(final ConfigFile configFile) {
    this.displayConfigFile = configFile;
  }

  public void windowStateChanged(WindowEvent event) {
    refresh();
  }
}
