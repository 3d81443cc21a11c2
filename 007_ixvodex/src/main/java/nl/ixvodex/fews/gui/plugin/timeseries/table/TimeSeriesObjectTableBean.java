/*
 * Shows a set of time series in one or more TimeSeriesObjectTable components inside this panel.
 * updateTimeSeriesArrays checks that the kind of series suits the viewer type, then groups the
 * series: by location for most viewer types, or by the object the TimeSeriesObjectListener returns
 * for CATEGORY. It builds one table per group and puts a single table straight into the panel, or
 * several tables into a tabbed pane whose tab selection fires the selection listeners with that
 * tab's arrays. Viewer type, short captions and datum setting are stored and used on the next
 * update. The editing and selection methods of TimeSeriesDisplayTableBean do nothing or return
 * fixed values.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.ixvodex.fews.gui.plugin.timeseries.CustomViewerType;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesCategoryModel;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.swing.VerticalAlignment;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class TimeSeriesObjectTableBean extends JPanel
implements TimeSeriesDisplayTableBean {

      /**
       * Passed unchanged to every table built in update; the constructor does not check it for
       * null.
       */
      private final NumberFormat firstColumnNumberFormat;
      private TableOptions tableOptions;

      private final TimeSeriesObjectListener timeSeriesObjectListener;

      //not allowed to be changed!
      private final Listeners<TimeSeriesArrays> selectionChangeListeners = new Listeners<TimeSeriesArrays>();

      /**
       * Decides both the validation and the grouping in update, so a change made through
       * setViewerType only shows after the next update.
       */
      private CustomViewerType viewerType = CustomViewerType.STANDARD;


      /**
       * The set last passed to update; it stays null until then and all three getters return it.
       */
      private TimeSeriesArrays timeSeriesArrays = null;
      private boolean datumLocal = true;

      /**
       * Tables built by the last update, in group order; cleared and refilled on every update, so
       * it is never null.
       */
      private ArrayList<TimeSeriesObjectTable> tabs = new ArrayList<TimeSeriesObjectTable>(0);

      private long displayTime;
      /**
       * Default kept when the constructor gets null; setCornerText stores any value, null
       * included.
       */
      private String cornerText = "x";
      private JTabbedPane tabbedPane = new JTabbedPane();
      private boolean useShortTabCaptions = false;

      /**
       * Kept in a field so the same instance can be removed before the tabs are rebuilt and added
       * again after. Adding the first tab changes the selection, and this keeps that from firing
       * the selection listeners halfway through a rebuild.
       */
      private ChangeListener tabbedPaneChangeListener = new ChangeListener() {
          public void stateChanged(ChangeEvent e) {
              tabbedPaneStateChange(e);
          }
      };

      /*Constructors */
      public TimeSeriesObjectTableBean(long displayTime,
                String cornerText,
                NumberFormat firstColumnNumberFormat,
                TableOptions tableOptions,
                TimeSeriesObjectListener timeSeriesObjectListener) {

        // Only tableOptions is required; the other arguments may be null.
        if (tableOptions == null) {
          throw new IllegalArgumentException("tableOptions == null");
        }

        this.displayTime = displayTime;
        this.tableOptions = tableOptions;
        this.timeSeriesObjectListener = timeSeriesObjectListener;
        if (cornerText != null) {
          this.cornerText = cornerText;
        }
        this.firstColumnNumberFormat = firstColumnNumberFormat;

        // Tabs sit on the right edge and scroll in one run instead of wrapping into rows.
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        tabbedPane.setTabPlacement(JTabbedPane.RIGHT);
        // Components are added without a constraint, so BorderLayout puts the single table or the
        // tabbed pane in CENTER, where it fills the panel.
        this.setLayout(new BorderLayout());
      }

      public void setViewerType(CustomViewerType viewerType) {
            this.viewerType = viewerType;
      }

      public void setUseShortTabCaptions(boolean value) {
              useShortTabCaptions = value;
      }

      //update without considering vertical or horizontal alignment
      private void update(TimeSeriesArrays timeSeriesArrays) {
            if (timeSeriesArrays == null) {
                throw new NullPointerException("argument timeSeriesArrays");
            }

            // CATEGORY accepts only sets with no coverages and no rating curves. Every other
            // viewer type needs at least one coverage, rating curve or scalar map. An empty set
            // passes both checks.
            if (viewerType==CustomViewerType.CATEGORY){
                  if (!timeSeriesArrays.isEmpty() && (timeSeriesArrays.containsCoverages()|| timeSeriesArrays.containsRatingCurve())) {
                        throw new IllegalStateException("argument timeSeriesArrays should contain SCALAR timeseries !");
                  }
            }
            else {
                  if (!timeSeriesArrays.isEmpty() && !timeSeriesArrays.containsCoverages() && !timeSeriesArrays.containsRatingCurve()&& !timeSeriesArrays.containsScalarMaps()) {
                        throw new IllegalStateException("argument timeSeriesArrays should contain NON-scalar timeseries !");
                  }
            }

            this.timeSeriesArrays = timeSeriesArrays;


            if (tabbedPaneChangeListener != null){
                  tabbedPane.removeChangeListener(tabbedPaneChangeListener);
            }
            // Drops the previous single table or tabbed pane from this panel before new content is
            // added.
            this.removeAll();
            tabbedPane.removeAll();
            tabs.clear();

           LinkedHashMap timeSeriesSetByLocation;
            if (viewerType == CustomViewerType.CATEGORY){
                timeSeriesSetByLocation = groupTimeSeriesArraysPerModel(this.timeSeriesArrays);
            } else {
                timeSeriesSetByLocation=  groupTimeSeriesArraysPerLocation(this.timeSeriesArrays);
            }

            // Both grouping methods return a LinkedHashMap, so groups, and therefore tabs, follow
            // the order in which each key first appears in the input.
            for (Map.Entry<Object, TimeSeriesArrays> locationEntry: (Set<Map.Entry>) timeSeriesSetByLocation.entrySet()) {
                  final TimeSeriesArrays filteredTimeSeriesArrays = locationEntry.getValue();
                  TimeSeriesObjectTable t = new TimeSeriesObjectTable(viewerType, cornerText , firstColumnNumberFormat, tableOptions, timeSeriesObjectListener );
                  t.setDatumLocal(datumLocal);
                  t.updateTimeSeriesArrays(filteredTimeSeriesArrays);
                  tabs.add(t);
                  // With one group the table goes straight into the panel with no tab. With no
                  // groups, from empty input, the panel stays empty.
                  if (timeSeriesSetByLocation.size() > 1){
                          tabbedPane.add(t);
                          // The tooltip always shows the full caption, while the label may show
                          // the short name.
                          tabbedPane.setToolTipTextAt(tabbedPane.getTabCount()-1, getTabCaption(locationEntry.getKey(),false));
                          JLabel tabLabel = new JLabel(getTabCaption(locationEntry.getKey(),useShortTabCaptions));
                          tabbedPane.setTabComponentAt(tabbedPane.getTabCount() - 1, tabLabel);
                  } else  { //size==1
                          this.add(t);
                  }
            }

            if (timeSeriesSetByLocation.size() > 1) {
                 this.add(tabbedPane);
            }
            // Runs after all tables exist, because it only reaches tables already in tabs.
            this.initContextMenu();

            if (tabbedPaneChangeListener != null) {
                tabbedPane.addChangeListener(tabbedPaneChangeListener);
            }
            // The children were replaced, possibly while the panel is already visible, so layout
            // and painting must be redone.
            this.revalidate();
            this.repaint();
      }

      /**
       * A Location gives its short or full name, a TimeSeriesCategoryModel gives its name, and any
       * other key, such as an object from the listener, gives "Tab".
       */
      private static String getTabCaption(Object key, boolean shortIfAvailable) {
              if (key instanceof Location) {
                      Location l = (Location) key;
                      if (shortIfAvailable) {
                        return l.getShortName();
                      } else {
                        return l.getName();
                      }
              } else if (key instanceof TimeSeriesCategoryModel) {
                      return ((TimeSeriesCategoryModel)key).getName();
              }
              return "Tab";
      }

      private void tabbedPaneStateChange(ChangeEvent e) {
              final JTabbedPane source = ((JTabbedPane)e.getSource());
              Component selTab = source.getSelectedComponent();
              // The selected component is null once the tabs are cleared, so no listener is fired
              // then.
              if (!(selTab instanceof TimeSeriesObjectTable)){
                      return;
              }

              TimeSeriesArrays arrays = ((TimeSeriesObjectTable)selTab).getTimeSeriesArrays();
              if (arrays == null){
                      return;
              }

              selectionChangeListeners.fire(arrays);
      }

      /*To divide the timeseriesArrays into several timeseriesArrays based on location */
       private static LinkedHashMap<Object, TimeSeriesArrays> groupTimeSeriesArraysPerLocation(TimeSeriesArrays in) {
            // Returns an empty map for empty input, which leaves the panel without tables.
            LinkedHashMap<Object,TimeSeriesArrays> ret = new LinkedHashMap<Object,TimeSeriesArrays>(0);
            if (in.isEmpty()) {
              return ret;
            }

            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)in.get(0).getHeader();
            // The first series decides the mode. Under longitudinal-profile post-processing, the
            // whole input becomes one group keyed by the first series' location, so it shows as
            // one table. Otherwise each series joins the group for its own location; for example,
            // series at A, B, A give {A:[1st,3rd], B:[2nd]}.
            if (header.getTimeSeriesSet().getCoveragePostProcessing().getType() == TimeSeriesPostProcessingType.LONGITUDINAL_PROFILE) {
              ret.put(header.getLocation(), in);
            }
            else{
                  for (int i = 0, n= in.size(); i < n; i++) {
                        TimeSeriesArray tsa = in.get(i);
                        final FewsTimeSeriesHeader header1 = (FewsTimeSeriesHeader)tsa.getHeader();
                        final Location location = header1.getLocation();
                        TimeSeriesArrays tsas = ret.get(location);
                        if (tsas == null){
                              tsas = new TimeSeriesArrays(tsa);
                              ret.put(location, tsas);
                        } else {
                              tsas.add(tsa);
                        }
                  }
            }
            return ret;
      }

      /*Group the multiple TimeSeries into multiple Arrays by series object*/
      private LinkedHashMap<Object, TimeSeriesArrays> groupTimeSeriesArraysPerModel(TimeSeriesArrays in) {
            LinkedHashMap<Object,TimeSeriesArrays> ret = new LinkedHashMap<Object,TimeSeriesArrays>(0);

            for (int i = 0, n = in.size(); i < n; i++) {
                TimeSeriesArray tsa = in.get(i);
                // The listener gives the grouping key, and keys are matched by equals/hashCode, so
                // series that return equal objects share one tab.
                Object key = timeSeriesObjectListener.getSeriesObject(tsa.getHeader(),tsa);
                TimeSeriesArrays tsas = ret.get(key);
                if (tsas == null) {
                      tsas = new TimeSeriesArrays(tsa);
                      ret.put(key, tsas);
                } else{
                      tsas.add(tsa);
                }
            }
            return ret;
      }

      /**
       * The validation period is ignored.
       */
      public void updateTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, Period validation) {
           update(timeSeriesArrays);
      }

      //TimeSeriesDisplayTableBean
      public TimeSeriesArrays getChangedTimeSeriesArrays() {
            return timeSeriesArrays;
      }

      public TimeSeriesArrays getOriginalChangedTimeSeriesArrays() {
            return timeSeriesArrays;
      }

      public boolean isEditing(){
             return false;
      }

      public boolean stopCellEditing() {
            return true;
      }

      public void setStartEditActionListener(ActionListener l) {
      }

      public TimeSeriesArrays getTimeSeriesArrays() {
            return timeSeriesArrays;
      }

      /**
       * Public, but also called by update after each rebuild.
       */
      public void initContextMenu() {
              for (int i = 0; i < tabs.size(); i++) {
                      tabs.get(i).initContextMenu();
              }
      }

      public void setSelection(TimeSeriesTableSelection selection, VerticalAlignment alignment) {
      }

      public boolean isDatumLocal() {
            return datumLocal;
      }

      /**
       * Applies the value to the current tables and keeps it for tables built by later updates.
       */
      public void setDatumLocal(boolean datumIsLocal) {
            this.datumLocal = datumIsLocal;
            if (tabs == null) {
              return;
            }
            for (int i = 0, n = tabs.size(); i < n; i++) {
              tabs.get(i).setDatumLocal(datumIsLocal);
            }
      }

      public TimeSeriesTableSelection getSelection() {
            return TimeSeriesTableSelection.NONE;
      }
      public void forgetChanges() {
      }

      /**
       * Only tables that are direct children of this panel are reached, which is the single-table
       * case. Tables inside the tabbed pane get the new text only when update rebuilds them.
       */
      public void setCornerText(String text) {
            cornerText = text;
            int i, n = getComponentCount();
            for (i = 0; i < n; i++) {
              Component c = getComponent(i);
              if (c instanceof TimeSeriesObjectTable) {
                ((TimeSeriesObjectTable)c).setCornerText(text);
              }
            }

      }

      /**
       * Reaches only direct child tables, like setCornerText, and the value is not stored for
       * later rebuilds.
       */
      public void setDateString(String dateString) {
            int i, n = getComponentCount();
            for (i = 0; i < n; i++) {
              Component c = getComponent(i);
              if (c instanceof TimeSeriesObjectTable) {
                ((TimeSeriesObjectTable)c).setDateString(dateString);
              }
            }
          }

      /**
       * These listeners fire only when the selected tab changes, never from update itself.
       */
      public void addSelectionChangeListener(Listener<TimeSeriesArrays> selectionChangeListener) {
            selectionChangeListeners.add(selectionChangeListener);
      }
}
