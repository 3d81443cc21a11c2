/*
 * Supplies per-series styling, axis settings and plot layout to a time series chart, answering
 * each callback from the header of the TimeSeriesArray it is given. Answers come from two sources.
 * One is the shared TimeSeriesDisplayOptions, looked up by parameter, qualifier set, time step
 * regularity and ensemble member. The other is an optional PlotNode installed with setDisplayNode,
 * whose per-set color, line style and subplot entries are cached in three maps. While a node is
 * set, its subplot values are checked first for line style, range and scale, with display options
 * as the fallback. Without a node, series are grouped into plots by parameter group. Double clicks
 * on a series are passed to an optional table bean, which edits the values.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.Color;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultTimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.system.data.config.region.HistoricalEventHeader;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.DisplayGroups.PlotNode;
import nl.ixvodex.fews.util.display.DisplayGroups.SubPlot;
import nl.ixvodex.fews.util.display.DisplayGroups.SubPlotArea;
import nl.ixvodex.fews.util.display.ParameterDisplayMarker;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class ChartBeanListener extends DefaultTimeSeriesChartBeanListener{

    /**
     * May be null; each method that reads it checks for null and then returns null, false or a
     * fixed default instead.
     */
    private final TimeSeriesDisplayOptions displayOptions;
    /**
     * Null until setTableBean is called; while null, double clicks are ignored and no series is
     * editable.
     */
    private TimeSeriesTableBean tableBean = null;
    private PlotNode plotNode;
    /**
     * Set only by setDisplayNode as plotNode != null; it defaults to false, so methods that test
     * it never read plotNode or the still-null subplot map before a node has been set.
     */
    private boolean displayGroupDisplayed;
    /**
     * Rebuilt on each setDisplayNode call; it maps each set to the node's subplot object, which
     * getPlotKey returns as the plot key and other methods cast to SubPlot. Unlike the two maps
     * below, it matches keys by equals.
     */
    private HashMap<TimeSeriesSet, Object> timeSeriesSetToSubPlotKeyMap;

    /**
     * Keyed by object identity, so a lookup only succeeds for the very TimeSeriesSet instance
     * taken from the node; an equal but distinct set finds nothing.
     */
    private final IdentityHashMap<TimeSeriesSet, String> lineStylesPerTimeSeriesSet = new IdentityHashMap<TimeSeriesSet, String>();
    private final IdentityHashMap<TimeSeriesSet, Color> colorsPerTimeSeriesSet = new IdentityHashMap<TimeSeriesSet, Color>();

    public ChartBeanListener(final TimeSeriesDisplayOptions theDisplayOptions) {
        displayOptions = theDisplayOptions;
    }

    public void setTableBean(final TimeSeriesTableBean tableBean) {
        this.tableBean = tableBean;
    }

    @Override
    public Color getPreferredSeriesColor(final TimeSeriesArray array) {
        // Like every header cast in this class, this assumes the array carries a
        // FewsTimeSeriesHeader; any other header type throws ClassCastException.
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        Parameter parameter = header.getParameter();
        EnsembleMember ensembleMember=header.getEnsembleMember();
        Color preferredColor = null;
        if (displayOptions != null) {
            preferredColor = displayOptions.getColor(parameter,header.getQualifierSet(), array.getTimeStep().isRegular(),ensembleMember);
        }
        return preferredColor;
    }

    @Override
    public Shape getSeriesShape(final TimeSeriesArray array) {

        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        Parameter parameter = header.getParameter();
        EnsembleMember ensembleMember=header.getEnsembleMember();
        Shape markerShape = null;
        if (displayOptions != null) {
            ParameterDisplayMarker marker = displayOptions.getParameterDisplayMarker(parameter,header.getQualifierSet(), array.getTimeStep().isRegular(),ensembleMember);
            // SeriesShapes turns the configured marker into the Shape the chart draws.
            markerShape = SeriesShapes.getShape(marker);

        }
        return markerShape;
    }

    @Override
    public String getSeriesLineStyle(final TimeSeriesArray array) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        // A display group line style wins; a null style from the node, or a set the node does not
        // hold, falls through to the display options lookup.
        if (displayGroupDisplayed){
           Object lineStyle = lineStylesPerTimeSeriesSet.get(header.getTimeSeriesSet())  ;
            if (lineStyle != null)
                return (String) lineStyle;
        }

        String lineStyle = null;
        Parameter parameter = header.getParameter();
        EnsembleMember ensembleMember=header.getEnsembleMember();
        if (displayOptions != null) {
            lineStyle = displayOptions.getLineStyle(parameter,header.getQualifierSet(), array.getTimeStep().isRegular(),ensembleMember);
        }
        return lineStyle;
    }

    @Override
    public Boolean isSeriesValueAxisInverted(final TimeSeriesArray array) {
        if (displayOptions == null) {
            return false;
        }
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        Parameter parameter = header.getParameter();
        return displayOptions.isInverted(parameter,header.getQualifierSet(), array.getTimeStep().isRegular(),header.getEnsembleMember());
    }

    @Override
    public String getAxisCaption(final Object axiskey) {
        // The axis key is the Parameter given by getLeftAxisKey. For example, a group named "Water
        // level" with display unit "m" gives the caption "Water level (m)".
        ParameterGroup group = ((Parameter) axiskey).getGroup();
        return group.getName() + " (" + group.getDisplayUnit() + ")";
    }

    @Override
    public String getSeriesCaption(final TimeSeriesArray array) {
        return composeSeriesCaption(array);
    }

    private String composeSeriesCaption(final TimeSeriesArray array) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        ArrayList<String> res = new ArrayList<String>();
        Parameter parameter = header.getParameter();
        Location location = header.getLocation();
        // Historical event headers get a fixed caption of parameter, location and event name, and
        // skip the ensemble filter below.
        if (header instanceof HistoricalEventHeader) {
            res.add(parameter.getShortName());
            res.add(location.getShortName());
            res.add(((HistoricalEventHeader) header).getName());
            return TextUtils.join(res.toArray()," ");
        }
        // Only ensemble member index 0 gets a caption; every other member returns an empty string,
        // so just one member of an ensemble is labelled.
        if (header.getEnsembleMemberIndex() != 0) return "";
        res.add(parameter.getShortName());
        if (header.getQualifierSet() != QualifierSet.NONE) {
            res.add(header.getQualifierSet().getShortName());
        }
        res.add(location.getShortName());
        String moduleInstanceId;

        // When the group index is -1, the id comes from the first module instance descriptor of
        // the set instead; that list must be non-empty or get(0) throws.
        if (header.getTimeSeriesGroup().getIndex() != -1) {
            moduleInstanceId = header.getTimeSeriesGroup().getModuleInstanceId();
        } else {
            moduleInstanceId = ((ModuleInstanceDescriptor) header.getTimeSeriesSet().getModuleInstanceDescriptors().get(0)).getId();
        }
        String moduleInstanceName = displayOptions == null ? "" : displayOptions.getModuleInstanceDescription(moduleInstanceId);
        // A null or empty description is left out of the caption.
        if (moduleInstanceName !=null && moduleInstanceName.length() > 0) {
            res.add(moduleInstanceName);
        }
        // Members other than the main one get their ensemble id in parentheses appended as the
        // last part.
        if (header.getEnsembleMember() != EnsembleMember.MAIN) {
            res.add(" (" + header.getEnsembleId() + ")");
        }
        return TextUtils.join(res.toArray()," ");
    }

    @Override
    public Object getLeftAxisKey(final TimeSeriesArray array) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        // Series sharing a parameter share an axis; the caption, margin and scale callbacks cast
        // this key back to Parameter.
        return header.getParameter();
    }

    @Override
    public String getDomainMarkerLineStyle(Object key) {
        String name = (String) key;
        String lineStyle = null;
        if (displayOptions != null) {
            lineStyle = displayOptions.getLineStyle(name);
        }
        return lineStyle;
    }

    @Override
    public Object getPlotKey(TimeSeriesArray array) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        // With a display group, the key is the subplot object mapped for the set, or null if the
        // node lacks the set; otherwise it is the parameter group.
        if (displayGroupDisplayed) {
            TimeSeriesSet set = header.getTimeSeriesSet();
            Object timeSeriesKey = timeSeriesSetToSubPlotKeyMap.get(set);
            return timeSeriesKey;
        }
        return header.getParameter().getGroup();
    }

    @Override
    public String getThresholdLineStyle(Object key) {
        String lineStyle = null;
        if (displayOptions != null) {
            lineStyle = displayOptions.getThresholdLineStyle((String) key);
        }
        return lineStyle;
    }

    @Override
    public Color getThresholdColor(Object key) {
        Color color = null;
        if (displayOptions != null) {
            color = displayOptions.getThresholdColor((String) key);
        }
        return color;
    }

    @Override
    public Color getDomainMarkerColor(final Object key) {
        String name = (String) key;
        Color preferredColor = null;
        if (displayOptions != null) {
            preferredColor = displayOptions.getColor(name);
        }
        return preferredColor;
    }

    @Override
    public Color getSeriesColor(TimeSeriesArray array) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        // Colors come only from the display node map, so this is null without a node or for a set
        // the node does not hold; the options-based color is given separately by
        // getPreferredSeriesColor.
        return colorsPerTimeSeriesSet.get(header.getTimeSeriesSet());
    }

    @Override
    public String getDomainMarkerTooltipText(final Object key) {
        if (displayOptions == null) return null;
        return displayOptions.getLabel((String) key);
    }

    @Override
    public void seriesDoubleClicked(final TimeSeriesArray array, final long time, final float value) {
        if (tableBean == null) return;
        
        TimeSeriesArray theArray = array;
        // A double click that hits no series targets the table's first editable array; if there is
        // none either, only the table cursor moves to the clicked time.
        if (theArray == null) {
            theArray = tableBean.getFirstEditableArray();
        }

        if (theArray == null) {
            tableBean.setCursorAt(time, null);
        } else {
            // The old value is read before the write so that a missing value can be detected; in
            // that case the gap around the new value is then filled linearly.
            Object valueAt = tableBean.getValueAt(time, theArray);
            tableBean.setValueAt(value, time, theArray);
            if (valueAt == null) {
                // previous value was missing: fill the gap around it linearly
                tableBean.fillGapLinear(time, theArray);
            }
            tableBean.setCursorAt(time, theArray.getHeader());
        }
    }

    @Override
    public boolean isSeriesEditable(TimeSeriesArray array) {
        // False when either the bean or the array is null, so this never passes null to the table
        // bean.
        return tableBean != null && array != null && tableBean.isSeriesEditable(array);
    }

    @Override
    public double getAxisUpperMargin(Object axisKey){
        // Defaults to 0.05 (5%) without a display group or when no subplot exists for the
        // parameter group; otherwise the subplot percentage is divided by 100, so 10 becomes 0.10.
        if (!displayGroupDisplayed) {
            return 0.05;
        }
        Parameter par = (Parameter) axisKey;
        ParameterGroup group = par.getGroup();
        SubPlot firstPlot = plotNode.getFirstPlot(group);
        if (firstPlot == null)
            return 0.05D;
        return firstPlot.getUpperMarginPercentage() / 100D;
    }
    
    @Override
    public double getAxisLowerMargin(Object axisKey){
        // Same lookup and defaults as the upper margin, using the lower percentage.
        if (!displayGroupDisplayed) {
            return 0.05;
        }
        Parameter par = (Parameter) axisKey;
        ParameterGroup group = par.getGroup();
        SubPlot firstPlot = plotNode.getFirstPlot(group);
        if (firstPlot == null)
            return 0.05D;
        return firstPlot.getLowerMarginPercentage() / 100D;
    }

    @Override
    public int getPlotWeight(TimeSeriesArray array) {
        // Weight 1 is used without a display group or when the set has no subplot.
        if (!displayGroupDisplayed) return 1;
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        TimeSeriesSet set = header.getTimeSeriesSet();
        SubPlot subPlot = (SubPlot) timeSeriesSetToSubPlotKeyMap.get(set);
        if (subPlot == null) return 1;
        return subPlot.getPlotWeight();
    }

    @Override
    public double getAxisScaleUnit(Object axisKey){
        Parameter par = (Parameter) axisKey;
        // Order of choice: the subplot's unit if it is not NaN, then a positive unit from display
        // options, then the parameter's display resolution, or 0.001 when that resolution is NaN.
        if (displayGroupDisplayed){
            SubPlot firstPlot = plotNode.getFirstPlot(par.getGroup());
            if  (firstPlot!=null && !Double.isNaN(firstPlot.getAxisScaleUnit()))
                return firstPlot.getAxisScaleUnit();
        }
        // Options are queried with no qualifier, a regular time step and a null ensemble member,
        // so the result depends on the parameter alone.
        if (displayOptions != null && displayOptions.getScaleUnit(par,QualifierSet.NONE,true,null)>0){
            return displayOptions.getScaleUnit(par,QualifierSet.NONE,true,null);
        } else {
            return Float.isNaN(par.getDisplayValueResolution())?0.001:par.getDisplayValueResolution();
        }
    }

    @Override
    public Double getSeriesMax(TimeSeriesArray array){
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        Double max = null;
        // A null max from the subplot, or no subplot, falls back to display options; the result
        // stays null if neither gives a value.
        if (displayGroupDisplayed){
            TimeSeriesSet set = header.getTimeSeriesSet();
            SubPlot subPlot = (SubPlot) timeSeriesSetToSubPlotKeyMap.get(set);
            if (subPlot!=null)
                max =  subPlot.getMax();
        }
        if (max == null){
            Parameter parameter = header.getParameter();
            if (displayOptions != null) {
                max = displayOptions.getMax(parameter,header.getQualifierSet(), array.getTimeStep().isRegular(),header.getEnsembleMember());
            }
        }
        return max;
    }

    @Override
    public Boolean isOverrulingGlobalDatum(TimeSeriesArray array){
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        // Null without a display group or subplot; only a subplot's own setting is ever returned.
        Boolean datum = null;
        if (displayGroupDisplayed){
            TimeSeriesSet set = header.getTimeSeriesSet();
            SubPlot subPlot = (SubPlot) timeSeriesSetToSubPlotKeyMap.get(set);
            if (subPlot!=null)
                datum =  subPlot.getConvertDatum();
        }
        return datum;
    }

    @Override
    public boolean isStackPlot(TimeSeriesArray array) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        // Stacking is only possible inside a display group; otherwise this stays false.
        boolean stackPlot = false;
        if (displayGroupDisplayed){
            TimeSeriesSet set = header.getTimeSeriesSet();
            SubPlot subPlot = (SubPlot) timeSeriesSetToSubPlotKeyMap.get(set);
            if (subPlot!=null)
                stackPlot =  subPlot.getStackPlot();
        }
        return stackPlot;
    }

    @Override
    public Double getSeriesMin(TimeSeriesArray array){
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        Double min = null;
        if (displayGroupDisplayed){
            TimeSeriesSet set = header.getTimeSeriesSet();
            SubPlot subPlot = (SubPlot) timeSeriesSetToSubPlotKeyMap.get(set);
            if  (subPlot!=null)
                min=subPlot.getMin();
        }
        // Same fallback order as getSeriesMax: subplot first, then display options, else null.
        if (min == null) {
            Parameter parameter = header.getParameter();
            if (displayOptions != null) {
                min = displayOptions.getMin(parameter,header.getQualifierSet(), array.getTimeStep().isRegular(),header.getEnsembleMember());
            }
        }
        return min;
    }

    @Override
    public Object getAreaKey(final TimeSeriesArray array) {
        // Areas exist only in display group mode; the node resolves the area for the series' set.
        if  (!displayGroupDisplayed) return null;
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        return plotNode.getArea(header.getTimeSeriesSet());
    }

    @Override
    public Color getAreaColor(final TimeSeriesArray array) {
        if  (!displayGroupDisplayed) return null;
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        Object area = plotNode.getArea(header.getTimeSeriesSet());
        // A non-null area is assumed to be a SubPlotArea, whose color shades the area.
        if (area != null) {
            SubPlotArea subPlotArea = (SubPlotArea) area;
            return subPlotArea.getColor();
        }
        return null;
    }

    public void setDisplayNode(final PlotNode node) {
        this.plotNode = node;
        // Passing null clears all cached mappings and turns off display group mode; a non-null
        // node refills them below.
        this.displayGroupDisplayed = plotNode != null;
        timeSeriesSetToSubPlotKeyMap = new HashMap<TimeSeriesSet, Object>();
        lineStylesPerTimeSeriesSet.clear();
        colorsPerTimeSeriesSet.clear();
        
        if (!displayGroupDisplayed) return;

        // Walks the node's entries by index; if a set appears twice, the later entry's subplot,
        // color and style replace the earlier ones.
        for (int i = 0; i < node.size(); i++) {
            TimeSeriesSet set = node.getSet(i);
            Object key = node.getSubPlot(i);
            Color color = node.getColor(i);
            String lineStyle = node.getLineStyle(i);
            
            lineStylesPerTimeSeriesSet.put(set, lineStyle);
            colorsPerTimeSeriesSet.put(set, color);
            timeSeriesSetToSubPlotKeyMap.put(set, key);
        }
    }
}
