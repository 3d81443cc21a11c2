/*
 * Shows a set of time series as one or more TimeSeriesObjectTable views inside a Swing panel.
 * Callers pass arrays to updateTimeSeriesArrays, which validates them against the viewer type and
 * groups them either by location or by the object the listener maps each series to. It builds one
 * table per group. A single group is placed directly in the panel, and several groups go into a
 * tabbed pane whose tab changes are reported to the selection listeners. Datum, corner text and
 * date settings are kept in fields and pushed to the tables already built.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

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

public class TimeSeriesObjectTableBean extends JPanel implements TimeSeriesDisplayTableBean {

    /**
     * Passed unchanged to every TimeSeriesObjectTable built by update.
     */
    private final NumberFormat firstColumnNumberFormat;
    private TableOptions tableOptions;
    /**
     * Handed to each table and, in CATEGORY mode, used to map each series to its grouping key; it
     * must be non-null when that mode is used.
     */
    private final TimeSeriesObjectListener timeSeriesObjectListener;
    private final Listeners<TimeSeriesArrays> selectionChangeListeners = new Listeners<TimeSeriesArrays>();
    private CustomViewerType viewerType = CustomViewerType.STANDARD;
    private TimeSeriesArrays timeSeriesArrays = null;
    private boolean datumLocal = true;
    /**
     * One table per group from the last update, in map order; rebuilt from scratch on each update.
     */
    private ArrayList<TimeSeriesObjectTable> tabs = new ArrayList<TimeSeriesObjectTable>(0);
    private long displayTime;
    /**
     * Defaults to "x" when the constructor gets a null corner text.
     */
    private String cornerText = "x";
    private JTabbedPane tabbedPane = new JTabbedPane();
    private boolean useShortTabCaptions = false;

    /**
     * tableOptions is required and rejected when null. Tabs are placed on the right with
     * scrolling, so many locations don't wrap into extra rows.
     */
    public TimeSeriesObjectTableBean(long displayTime,
        String cornerText,
        NumberFormat firstColumnNumberFormat,
        TableOptions tableOptions,
        TimeSeriesObjectListener timeSeriesObjectListener) {
        if (tableOptions ==null)
            throw new IllegalArgumentException("tableOptions == null");
        this.displayTime = displayTime;

        this.tableOptions = tableOptions;
        this.timeSeriesObjectListener = timeSeriesObjectListener;
        if (cornerText != null)
            this.cornerText = cornerText;
        this.firstColumnNumberFormat = firstColumnNumberFormat;
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        tabbedPane.setTabPlacement(JTabbedPane.RIGHT);
        setLayout(new BorderLayout());
    }

    public void setViewerType(CustomViewerType viewerType){
        this.viewerType = viewerType;
    }

    public void setUseShortTabCaptions(boolean useShortTabCaptions){
        this.useShortTabCaptions = useShortTabCaptions;
    }

    /**
     * In CATEGORY mode a non-empty set must not hold coverages or rating curves. In other modes it
     * must hold at least one coverage, rating curve or scalar map. An empty set passes either
     * check and leaves the panel empty, because no groups are made.
     */
    private void update(TimeSeriesArrays timeSeriesArrays) {
        if (timeSeriesArrays == null)
            throw new NullPointerException("argument timeSeriesArrays");
        
        if (viewerType == CustomViewerType.CATEGORY){
            if (!timeSeriesArrays.isEmpty() && (timeSeriesArrays.containsCoverages() || timeSeriesArrays.containsRatingCurve()) )
                throw new IllegalStateException("argument timeSeriesArrays should contain SCALAR timeseries !");
        } else {
            if (!timeSeriesArrays.isEmpty() &&  !timeSeriesArrays.containsCoverages() && !timeSeriesArrays.containsRatingCurve() && !timeSeriesArrays.containsScalarMaps())
                throw new IllegalStateException("argument timeSeriesArrays should contain NON-scalar timeseries !");
        }

        this.timeSeriesArrays =timeSeriesArrays;
        // The change listener is detached while the tabs are cleared and refilled, so removing and
        // adding tabs doesn't fire selection events with half-built state. It is attached again at
        // the end.
        if(tabbedPaneChangeListener!=null)
            tabbedPane.removeChangeListener(tabbedPaneChangeListener);
        removeAll();
        tabbedPane.removeAll();
        tabs.clear();
        LinkedHashMap<Object, TimeSeriesArrays> map;
        if (viewerType == CustomViewerType.CATEGORY)
            map =  groupTimeSeriesArraysPerModel( this.timeSeriesArrays);
        else    map =  groupTimeSeriesArraysPerLocation( this.timeSeriesArrays);

        for ( Map.Entry<Object, TimeSeriesArrays> entry : map.entrySet()){
            TimeSeriesArrays tabTimeSeriesArrays = entry.getValue();
            TimeSeriesObjectTable timeSeriesObjectTable = new TimeSeriesObjectTable(viewerType, cornerText, firstColumnNumberFormat,  tableOptions,  timeSeriesObjectListener);
            timeSeriesObjectTable.setDatumLocal(datumLocal);
            timeSeriesObjectTable.updateTimeSeriesArrays( tabTimeSeriesArrays);
            tabs.add(timeSeriesObjectTable);
            // With two or more groups, each table becomes a tab: the tooltip always shows the full
            // caption, and the visible label is short only when useShortTabCaptions is set. With
            // one group, the table fills the panel with no tabs.
            if (map.size() > 1 ){
                tabbedPane.add(timeSeriesObjectTable);
                tabbedPane.setToolTipTextAt(tabbedPane.getTabCount()-1 ,  getTabCaption ( entry.getKey() , false));
                JLabel label =new JLabel( getTabCaption ( entry.getKey() , useShortTabCaptions ));
                tabbedPane.setTabComponentAt(tabbedPane.getTabCount()-1, label);
            } else {
                add(timeSeriesObjectTable);
            }
        }
        if (map.size() > 1 )
            add(tabbedPane);

        initContextMenu();
        if(tabbedPaneChangeListener!=null)
            tabbedPane.addChangeListener(tabbedPaneChangeListener);
        revalidate();
        repaint();
    }

    /**
     * Locations give their short or full name, category models their name, and any other key falls
     * back to the fixed text "Tab".
     */
    private static String getTabCaption(Object object, boolean compactTab) {
        if ( object instanceof Location){
            Location loc = (Location)object;
            return compactTab ? loc.getShortName(): loc.getName();
        } else if ( object instanceof TimeSeriesCategoryModel){
            return ((TimeSeriesCategoryModel)object).getName();
        } else return "Tab";
    }

    private ChangeListener tabbedPaneChangeListener =  new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            tabbedPaneStateChange(e);
        }
    };

    /**
     * Reports the arrays of the newly selected tab to the selection listeners. It does nothing if
     * the selected component is not a table or the table holds no arrays.
     */
    private void  tabbedPaneStateChange(ChangeEvent e) {
        JTabbedPane tabbedPane = (JTabbedPane) e.getSource();

        Component selectedComponent = tabbedPane.getSelectedComponent();
        if (!( selectedComponent instanceof TimeSeriesObjectTable))
            return;
        TimeSeriesArrays arrays = ( (TimeSeriesObjectTable)selectedComponent).getTimeSeriesArrays();
        if (arrays == null)
            return;
        selectionChangeListeners.fire(arrays );
    }

    /**
     * The LinkedHashMap keeps groups in the order their location first appears. For example,
     * series at A, B, A give {A: [s1, s3], B: [s2]}, which becomes two tabs. When the first
     * header's coverage post-processing is a longitudinal profile, the whole set is kept as one
     * group under that header's location.
     */
    private static LinkedHashMap<Object,TimeSeriesArrays> groupTimeSeriesArraysPerLocation( TimeSeriesArrays timeSeriesArrays) {
        LinkedHashMap<Object,TimeSeriesArrays> map = new LinkedHashMap<Object, TimeSeriesArrays>(0);
        if (timeSeriesArrays.isEmpty())
            return map ;
        FewsTimeSeriesHeader h = (FewsTimeSeriesHeader)timeSeriesArrays.get(0).getHeader();
        if (h.getTimeSeriesSet().getCoveragePostProcessing().getType() == TimeSeriesPostProcessingType.LONGITUDINAL_PROFILE){
            map.put (  h.getLocation() , timeSeriesArrays);
            return map;
        }
        int n = timeSeriesArrays.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
            Location location = header.getLocation();
            TimeSeriesArrays arrays = map.get( location);
            if (arrays == null) {
                map.put(location, new TimeSeriesArrays(timeSeriesArray));
            } else {
                arrays.add(timeSeriesArray);
            }
        }
        return map;
    }

    /**
     * Groups by the object the listener returns for each series, in first-seen order. Series
     * mapping to equal objects share one table.
     */
    private  LinkedHashMap<Object,TimeSeriesArrays> groupTimeSeriesArraysPerModel(TimeSeriesArrays timeSeriesArrays) {
        LinkedHashMap<Object,TimeSeriesArrays> map = new LinkedHashMap<Object, TimeSeriesArrays>(0);

        int n = timeSeriesArrays.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            Object model = timeSeriesObjectListener.getSeriesObject(timeSeriesArray.getHeader(),timeSeriesArray);
            TimeSeriesArrays arrays = map.get( model);
            if (arrays == null) {
                map.put(model, new TimeSeriesArrays(timeSeriesArray));
            } else {
                arrays.add(timeSeriesArray);
            }
        }
        return map;
    }

    /**
     * Rebuilds the view through update. The offset argument is not used here.
     */
    public void updateTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays,Period timeZoneOffset) {
        update(timeSeriesArrays);
    }

    /**
     * This bean does no editing, so this and getOriginalChangedTimeSeriesArrays both return the
     * arrays last passed to update.
     */
    public TimeSeriesArrays getChangedTimeSeriesArrays() {
        return timeSeriesArrays;
    }

    public TimeSeriesArrays getOriginalChangedTimeSeriesArrays() {
        return timeSeriesArrays;
    }

    public boolean isEditing() {
        return false;
    }

    /**
     * With no editing in progress, there is never a pending edit to stop, so it reports success.
     */
    public boolean stopCellEditing() {
        return true;
    }

    public void setStartEditActionListener(ActionListener actionListener) {
    }

    public TimeSeriesArrays getTimeSeriesArrays() {
        return timeSeriesArrays;
    }

    /**
     * Delegates to every table built by the last update; it is also called at the end of update.
     */
    public void initContextMenu() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).initContextMenu();
        }
    }

    public void setSelection(TimeSeriesTableSelection selection,VerticalAlignment valign){
        
    }

    public boolean isDatumLocal() {
        return datumLocal;
    }

    /**
     * The value is stored for tables built by later updates and pushed to the current ones at
     * once.
     */
    public void setDatumLocal(boolean datumLocal) {
        this.datumLocal = datumLocal;
        if ( tabs == null)
            return;
        int n  = tabs.size();
        for ( int i = 0; i < n; i++)
            tabs.get(i).setDatumLocal(datumLocal);
    }

    public TimeSeriesTableSelection getSelection() {
        return TimeSeriesTableSelection.NONE;
    }

    public void forgetChanges() {
    }

    /**
     * The stored text seeds tables made by later updates. The loop forwards it to
     * TimeSeriesObjectTable components that are direct children of this panel.
     */
    public void setCornerText(String cornerText) {
        this.cornerText = cornerText;
        for (int i = 0; i < getComponentCount(); i++) {
            Component component = getComponent(i);
            if (component instanceof TimeSeriesObjectTable)
                ((TimeSeriesObjectTable)component).setCornerText(cornerText);
        }
    }

    /**
     * Forwards the text to TimeSeriesObjectTable components that are direct children of this
     * panel; the value is not stored for later updates.
     */
    public void setDateString(String dateString){
        for (int i = 0; i < getComponentCount(); i++) {
            Component component = getComponent(i);
            if (component instanceof TimeSeriesObjectTable)
                ((TimeSeriesObjectTable)component).setDateString(dateString);
        }
    }

    /**
     * Listeners receive the arrays of the selected tab whenever the tab selection changes.
     */
    public void addSelectionChangeListener(Listener<TimeSeriesArrays> listener)
    {
        selectionChangeListeners.add(listener);
    }
}
