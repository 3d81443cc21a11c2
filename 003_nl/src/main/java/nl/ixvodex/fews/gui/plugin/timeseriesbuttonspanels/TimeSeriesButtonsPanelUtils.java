/*
 * Static helpers for the time series buttons panel, covering layout, button selection and time
 * series filtering. Layout works on a flat array of row * columns cells: getRows and getColumns
 * size the grid, sortButtonComplexTypes fills it, and detectSeparators, createAxis and
 * getMaxPreferredSize turn it into pixel positions. The selection helpers enforce group rules on
 * the toggle buttons. createFilters, getSelectedFiltersPerGroup and getSelectedTimeSeries turn
 * selected buttons into time series sets: a header must match at least one selected filter in each
 * group.
 */
package nl.ixvodex.fews.gui.plugin.timeseriesbuttonspanels;

import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

import nl.ixvodex.fews.castor.ButtonComplexType;
import nl.ixvodex.fews.castor.TimeSeriesButtonsPanelComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.MultiHashMap;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WildcardPattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Helper functions related to buttons in a timeseriesbutton panel.
 */
final class TimeSeriesButtonsPanelUtils {

  private static final Logger log = LogManager.getLogger();

  private TimeSeriesButtonsPanelUtils() {
  }

  /**
   * Returns the largest 1-based row number, which equals the row count, or 0 for a panel without
   * buttons.
   */
  static int getRows(final TimeSeriesButtonsPanelComplexType panel) {
    int maxRow = 0;
    for (int i = 0, n = panel.getButtonCount(); i < n; i++) {
      final int row = panel.getButton(i).getRow();
      if (row >= maxRow) maxRow = row;
    }
    return maxRow;
  }

  /**
   * Same approach as getRows, applied to the column numbers.
   */
  static int getColumns(final TimeSeriesButtonsPanelComplexType panel) {
    int maxColumn = 0;
    for (int i = 0, n = panel.getButtonCount(); i < n; i++) {
      final int column = panel.getButton(i).getColumn();
      if (column >= maxColumn) maxColumn = column;
    }
    return maxColumn;
  }

  /**
   * Null entries are skipped; with no buttons the result is 0 by 0.
   */
  static Dimension getMaxPreferredSize(JComponent[] components) {
    int preferredWidth = 0;
    int preferredHeight = 0;
    for (JComponent button : components)
      if (button != null) {
        final Dimension buttonPreferredSize = button.getPreferredSize();
        preferredWidth = Math.max(preferredWidth, buttonPreferredSize.width);
        preferredHeight = Math.max(preferredHeight, buttonPreferredSize.height);
      }
    return new Dimension(preferredWidth, preferredHeight);
  }

  /**
   * The column count comes from the length of separatorsForColumns, so the array must have exactly
   * one entry per column. A flag is set when any button has a non-null neighbour directly above or
   * to its left with a different group id; empty neighbour cells never cause a separator.
   */
  static void detectSeparators(ButtonComplexType[] buttonComplexTypes, boolean[] separatorsForRows, boolean[] separatorsForColumns) {
    final int columns = separatorsForColumns.length;
    for (int i = 0; i < buttonComplexTypes.length; i++) {
      final ButtonComplexType buttonComplexType = buttonComplexTypes[i];
      if (buttonComplexType == null) continue;
      final String groupId = buttonComplexType.getGroupId();

      final int row = i / columns;
      if (row > 0) {
        final ButtonComplexType typeAbove = buttonComplexTypes[i - columns];
        if (typeAbove != null && !TextUtils.equals(groupId, typeAbove.getGroupId()))
          separatorsForRows[row] = true;
      }

      final int column = i % columns;
      if (column > 0) {
        final ButtonComplexType typeBefore = buttonComplexTypes[i - 1];
        if (typeBefore != null && !TextUtils.equals(groupId, typeBefore.getGroupId()))
          separatorsForColumns[column] = true;
      }
    }
  }

  /**
   * Each cell is placed one cell size after the previous one, plus separatorSize when a separator
   * is flagged before it; size 80, separator 10 and flags false, false, true give 0, 80, 170.
   */
  static int[] createAxis(final int maxPreferredSize, final int separatorSize, final boolean[] separators) {
    final int[] positions = new int[separators.length];
    int position = 0;
    for (int i = 0; i < positions.length; i++) {
      if (separators[i]) position += separatorSize;
      positions[i] = position;
      position += maxPreferredSize;
    }
    return positions;
  }

  static void sortButtonComplexTypes(TimeSeriesButtonsPanelComplexType panel, ButtonComplexType[] buttons,
      final int columns, final ConfigFile configFile) {
    for (int i = 0, n = panel.getButtonCount(); i < n; i++) {
      final ButtonComplexType type = panel.getButton(i);
      // Converts 1-based row and column to a flat index; row 2, column 3 in a 4-column grid gives
      // index 6.
      final int k = (type.getRow() - 1) * columns + type.getColumn() - 1;
      // The first button configured for a cell keeps it; later duplicates are only logged.
      if (buttons[k] != null) {
        log.error("Config.Error: Two buttons for same position configured (row=" + type.getRow() + ", column=" + type.getColumn() + ") for panel " + panel.getId() + "\n" + configFile);
      } else {
        buttons[k] = type;
      }
    }
  }

  public static TimeSeriesFilter[] createFilters(final ButtonComplexType[] buttonComplexTypes, RegionConfig config, ConfigFile configFile) {
    final TimeSeriesFilter[] filters = new TimeSeriesFilter[buttonComplexTypes.length];
    for (int i = 0; i < buttonComplexTypes.length; i++) {
      final ButtonComplexType buttonType = buttonComplexTypes[i];
      if (buttonType == null) continue;
      try {
        // Filters are evaluated in GMT. If creation fails, the error is logged and the cell's
        // filter stays null.
        filters[i] = TimeSeriesFilter.createFromCastor(buttonType.getTimeSeriesFilterGroup(), config, TimeZoneUtils.GMT, configFile);
      } catch (Exception e) {
        log.error(e);
      }
    }
    return filters;
  }

  /**
   * Collects the filters of selected buttons by group id, giving one TimeSeriesFilters per group
   * that has at least one selected button with a filter.
   */
  static TimeSeriesFilters[] getSelectedFiltersPerGroup(boolean[] selected, ButtonComplexType[] buttonComplexTypes,
      TimeSeriesFilter[] filters) {
    final MultiHashMap<TimeSeriesFilter> filtersPerGroup = new MultiHashMap<TimeSeriesFilter>(10);
    for (int i = 0; i < buttonComplexTypes.length; i++)
      if (selected[i]) {
        final TimeSeriesFilter filter = filters[i];
        if (filter != null) {
          final String groupId = buttonComplexTypes[i].getGroupId();
          filtersPerGroup.add(groupId, filter);
        }
      }
    final Set<String> ids = filtersPerGroup.keySet();
    final TimeSeriesFilters[] idsPerGroup = new TimeSeriesFilters[ids.size()];
    int i = 0;
    for (String key : ids)
      idsPerGroup[i++] = new TimeSeriesFilters(filtersPerGroup.values(key));
    return idsPerGroup;
  }

  static TimeSeriesSets getSelectedTimeSeries(final FewsTimeSeriesHeaders allTimeSeries, final TimeSeriesFilters[] idsPerGroup) {
    // No group selected means nothing is selected, not everything.
    if (idsPerGroup.length == 0) return TimeSeriesSets.NONE;
    final List<TimeSeriesSet> selectedTimeSeries = new ArrayList<>();
    final int n = allTimeSeries.size();
    for (int i = 0; i < n; i++) {
      final FewsTimeSeriesHeader header = allTimeSeries.get(i);
      if (TimeSeriesButtonsPanelUtils.isHeaderSelected(header, idsPerGroup)) {
        final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        // Each matching header adds its set limited to the header's original location.
        selectedTimeSeries.add(timeSeriesSet.createForOriginalLocations(header.getOriginalLocation()));
      }
    }
    return new TimeSeriesSets(selectedTimeSeries);
  }

  static boolean isAnyHeaderVisible(final FewsTimeSeriesHeaders allTimeSeries, final TimeSeriesFilter filter) {
    final int n = allTimeSeries.size();
    for (int i = 0; i < n; i++) {
      final FewsTimeSeriesHeader header = allTimeSeries.get(i);
      // Each header is tested with its set for any location plus its own location.
      if (filter.appliesTo(header.getTimeSeriesSet().forAnyLocation(), header.getLocation())) return true;
    }
    return false;
  }

  /**
   * A header is selected only when every group has at least one filter that applies to it; within
   * a group one match is enough.
   */
  static boolean isHeaderSelected(final FewsTimeSeriesHeader header, final TimeSeriesFilters[] idsPerGroup) {
    if (idsPerGroup.length == 0) return false;
    for (TimeSeriesFilters timeSeriesFilters : idsPerGroup) {
      if (!timeSeriesFilters.appliesToAny(header.getTimeSeriesSet().forAnyLocation(), header.getLocation())) return false;
    }
    return true;
  }

  static void updateFonts(JToggleButton[] buttons) {
    for (JToggleButton button : buttons) {
      if (button == null) continue;
      final Font font = button.getFont();
      // Parsed as (style is bold) != selected, so the font is replaced only when its boldness does
      // not match the selection.
      if (font.getStyle() == Font.BOLD != button.isSelected()) {
        button.setFont(font.deriveFont(button.isSelected() ? Font.BOLD : Font.PLAIN));
      }
    }
  }

  /**
   * The first loop records groups that have a selected button, even a disabled one. The second
   * loop selects the first enabled button, in grid order, of each group still without a selection;
   * a group whose buttons are all disabled stays empty.
   */
  static void ensureAtLeastOneButtonSelectedPerGroup(JToggleButton[] buttons, ButtonComplexType[] buttonComplexTypes) {
    final Set<String> selectedGroupIds = new HashSet<>();
    for (int i = 0; i < buttons.length; i++) {
      final JToggleButton button = buttons[i];
      if (button == null || !button.isSelected()) continue;
      selectedGroupIds.add(buttonComplexTypes[i].getGroupId());
    }

    for (int i = 0; i < buttons.length; i++) {
      final JToggleButton button = buttons[i];
      if (button == null || !button.isEnabled()) continue;
      if (selectedGroupIds.add(buttonComplexTypes[i].getGroupId())) button.setSelected(true);
    }
  }

  /**
   * Only selects, never deselects; each enabled button whose pattern matches the node id is turned
   * on, and others keep their current state.
   */
  static void selectButtons(JToggleButton[] buttons, WildcardPattern[] autoSelectForTopologyNodeIdPatterns, final SegmentNode segmentNode) {
    for (int i = 0; i < buttons.length; i++) {
      final JToggleButton button = buttons[i];
      if (button != null && button.isEnabled()) {
        final WildcardPattern autoSelectForTopologyNodeIdPattern = autoSelectForTopologyNodeIdPatterns[i];
        if (autoSelectForTopologyNodeIdPattern != null && autoSelectForTopologyNodeIdPattern.matches(segmentNode.getNode().getId()))
          button.setSelected(true);
      }
    }
  }
}
