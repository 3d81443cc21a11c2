/*
 * Builds a Swing tree of display shortcuts from Castor-bound display-group configuration.
 * createRootNodeFromCastor indexes plots by id and pre-builds a TimeSeriesSet for each Castor time
 * series set those plots use. It then recurses through the display groups, wrapping GroupNode and
 * PlotNode objects in DefaultMutableTreeNodes, and appends every Node to the caller's list as it
 * is created. Each PlotNode collects rows of series set, SubPlot, colour, line style and optional
 * SubPlotArea, with the series narrowed to the display's location filter. Unresolvable ids are
 * logged through logError and skipped rather than aborting the build.
 */
package nl.ixvodex.fews.util.display;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import nl.ixvodex.fews.castor.DisplayComplexType;
import nl.ixvodex.fews.castor.DisplayComplexTypeChoice2Item;
import nl.ixvodex.fews.castor.DisplayComplexTypeChoice3Item;
import nl.ixvodex.fews.castor.DisplayComplexTypeChoice4;
import nl.ixvodex.fews.castor.DisplayComplexTypeChoice4Sequence;
import nl.ixvodex.fews.castor.DisplayComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.DisplayGroupComplexType;
import nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.DisplayGroupsComplexType;
import nl.ixvodex.fews.castor.PlotComplexType;
import nl.ixvodex.fews.castor.SubPlotAreaComplexType;
import nl.ixvodex.fews.castor.SubPlotComplexType;
import nl.ixvodex.fews.castor.SubPlotComplexTypeSequenceItem;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.types.ThresholdAxisScalingEnumStringType;
import nl.ixvodex.fews.system.data.config.region.ImmutableLocationList;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.UniqueColorReleaser;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class DisplayTemplates {
    private static final Logger log = Logger.getLogger(DisplayTemplates.class);

    private DisplayTemplates() {
    }

    /**
     * Base of the user objects placed in the tree nodes; the parent is null for top-level groups,
     * because createRootNodeFromCastor passes null for them.
     */
    public static abstract class Node {
        private final String name;
        private final GroupNode parent;
        /**
         * Starts false and is not changed anywhere in this class; only callers flip it through
         * setVisible.
         */
        private boolean visible = false;

        /**
         * Both fields are volatile, so a value written by one thread is seen by others without
         * locking; neither is set by the tree-building code here.
         */
        private volatile TimeSeriesInfo timeSeriesInfo = null;
        private volatile boolean timeInfoAppliedToParents = false;

        public Node(String name, GroupNode parent) {
            this.name = name;
            this.parent = parent;
        }

        public TimeSeriesInfo getTimeSeriesInfo() {
            return timeSeriesInfo;
        }

        public void setTimeSeriesInfo(TimeSeriesInfo timeSeriesInfo) {
            this.timeSeriesInfo = timeSeriesInfo;
        }

        public boolean isTimeInfoAppliedToParents() {
            return timeInfoAppliedToParents;
        }

        public void setTimeInfoAppliedToParents(boolean timeInfoAppliedToParents) {
            this.timeInfoAppliedToParents = timeInfoAppliedToParents;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public GroupNode getParent() {
            return parent;
        }

        /**
         * DefaultMutableTreeNode.toString delegates to its user object, so this name (possibly
         * "name;description") becomes the tree label.
         */
        @Override
		public String toString() {
            return name;
        }
    }

    /**
     * Marks a display group; it adds no state and exists so groups can be told apart from
     * displays.
     */
    public static class GroupNode extends Node {

        public GroupNode(String name, GroupNode parent) {
            super(name, parent);
        }
    }

    /**
     * One display; its rows are filled by createDisplayNodeFromCastor and addAreaTimeSeriesSets
     * through add.
     */
    public static class PlotNode extends Node {

        /**
         * Raw list of Object[5] rows laid out as {TimeSeriesSet, SubPlot, Color, line style
         * String, SubPlotArea}; the indexed getters read slots 0 to 3 and getArea reads slot 4, so
         * the slot order must stay fixed.
         */
        private final List plots;
        private RelativePeriod relativeViewPeriod = null;
        private Location explorerLocation = null;
        private Location firstLocation = null;
        /**
         * Stays 0 unless setNrOfRecentForecasts is called.
         */
        private int nrOfRecentForecasts = 0;
        private Locations thresholdLocations = null;
        /**
         * Defaults of 12, 12 and 10 survive only if the setters are never called, which here
         * happens only when a referenced plot id is not found.
         */
        private int legendFontSize = 12;
        private int axisTitleFontSize = 12;
        private int tickFontSize = 10;

        public PlotNode(String name, GroupNode parent) {
            super(name, parent);
            plots = new ArrayList();
        }

        public RelativePeriod getRelativeViewPeriod() {
            return relativeViewPeriod;
        }

        public void setRelativeViewPeriod(RelativePeriod relativeViewPeriod) {
            this.relativeViewPeriod = relativeViewPeriod;
        }

        public int getNrOfRecentForecasts() {
            return nrOfRecentForecasts;
        }

        public void setNrOfRecentForecasts(int nrOfRecentForecasts) {
            this.nrOfRecentForecasts = nrOfRecentForecasts;
        }

        public Location getExplorerLocation() {
            return explorerLocation;
        }

        public void setExplorerLocation(Location explorerLocation) {
            this.explorerLocation = explorerLocation;
        }

        public Locations getThresholdLocations() {
            return thresholdLocations;
        }

        public void setThresholdLocations(Locations thresholdLocations) {
            this.thresholdLocations = thresholdLocations;
        }

        public Location getFirstLocation() {
            return firstLocation;
        }

        public void add(TimeSeriesSet seriesSet, SubPlot subPlot, Color color, String lineStyle, SubPlotArea area) {
            // Records the first location of the first row ever added; get(0) needs a non-empty
            // set, which callers guarantee by checking the location count before calling add.
            if (firstLocation == null) firstLocation = seriesSet.getLocations().get(0);
            plots.add(new Object[]{seriesSet, subPlot, color, lineStyle, area});
        }

        /**
         * Linear scan in insertion order; returns the SubPlot of the first row whose parameter
         * belongs to the given group, or null if none does. Several rows share one SubPlot, so
         * this picks the earliest subplot with a matching series.
         */
        public SubPlot getFirstPlot(ParameterGroup parameterGroup) {
            for (int i = 0; i < plots.size(); i++) {
                Object[] objects = (Object[]) plots.get(i);
                TimeSeriesSet timeSeriesSet = (TimeSeriesSet) objects[0];
                if (timeSeriesSet.getParameter().getGroup().equals(parameterGroup)) {
                    return (SubPlot) objects[1];
                }
            }
            return null;
        }

        /**
         * Returns the area of the first row whose set equals the argument; yields null both when
         * no row matches and when the first match is a line row, whose area slot is null.
         */
        public SubPlotArea getArea(TimeSeriesSet set) {
            for (int i = 0; i < plots.size(); i++) {
                Object[] objects = (Object[]) plots.get(i);
                TimeSeriesSet timeSeriesSet = (TimeSeriesSet) objects[0];
                if (timeSeriesSet.equals(set)) {
                    return (SubPlotArea) objects[4];
                }
            }
            return null;
        }

        // Returns the highest maxThresholdsIncluded of all sub plots in this plot.
        public int getMaxThresholdsIncluded() {
            // Starting at 0 means an empty plot reports 0; a single subplot with Integer.MAX_VALUE
            // makes the result Integer.MAX_VALUE.
            int res = 0;
            for (int i = 0; i < plots.size(); i++) {
                Object[] objects = (Object[]) plots.get(i);
                SubPlot subPlot = (SubPlot) objects[1];
                if (subPlot.getMaxThresholdsIncluded() > res) {
                    res = subPlot.getMaxThresholdsIncluded();
                }
            }
            return res;
        }

        /**
         * Counts rows (series and area series), not subplots; valid indexes for the getters below
         * are 0 to size() - 1.
         */
        public int size() {
            return plots.size();
        }

        public TimeSeriesSet getSet(int index) {
            return (TimeSeriesSet) ((Object[]) plots.get(index))[0];
        }

        public SubPlot getSubPlot(int index) {
            return (SubPlot) ((Object[]) plots.get(index))[1];
        }

        public Color getColor(int index) {
            return (Color) ((Object[]) plots.get(index))[2];
        }

        public String getLineStyle(int index) {
            return (String) ((Object[]) plots.get(index))[3];
        }

        public int getLegendFontSize() {
            return legendFontSize;
        }

        public void setLegendFontSize(int legendFontSize) {
            this.legendFontSize = legendFontSize;
        }

        public int getAxisTitleFontSize() {
            return axisTitleFontSize;
        }

        public void setAxisTitleFontSize(int axisTitleFontSize) {
            this.axisTitleFontSize = axisTitleFontSize;
        }

        public int getTickFontSize() {
            return tickFontSize;
        }

        /**
         * The tick label setter stores into tickFontSize, which getTickFontSize returns.
         */
        public void setTickLabelFontSize(int tickFontSize) {
            this.tickFontSize = tickFontSize;
        }
    }

    /**
     * Axis settings of one subplot, read once from Castor. SubPlot does not override equals, so
     * rows share a subplot only when they hold the same instance.
     */
    public static class SubPlot {
        /**
         * Null min or max means the bound was not configured.
         */
        private Double min = null;
        private Double max = null;
        private double axisScaleUnit;
        private double lowerMarginPercentage;
        private double upperMarginPercentage;
        private int maxThresholdsIncluded;
        /**
         * Three states: null when not configured, otherwise the configured true or false.
         */
        private Boolean convertDatum = null;
        private boolean stackPlot = false;
        /**
         * Each span holds Long.MIN_VALUE when its Castor time span is absent.
         */
        private long forecastConfidenceTimeSpan1;
        private long forecastConfidenceTimeSpan2;
        private long forecastConfidenceTimeSpan3;

        public SubPlot(SubPlotComplexType castor) throws ValidationException {
            if (castor.hasMax()) {
                max = new Double(castor.getMax());
            }
            if (castor.hasMin()) {
                min = new Double(castor.getMin());
            }
            if (castor.hasConvertDatum()) {
                convertDatum = castor.getConvertDatum();
            }
            if (castor.hasStackPlot()) {
                stackPlot = castor.getStackPlot();
            }
            // NaN marks an absent axis scale unit; since NaN never equals itself, readers must
            // test it with Double.isNaN.
            axisScaleUnit = castor.hasAxisScaleUnit() ? castor.getAxisScaleUnit() : Double.NaN;
            // Margins default to 5 when not configured, so a subplot without a lower margin gets 5
            // here.
            lowerMarginPercentage = castor.hasLowerMarginPercentage() ? castor.getLowerMarginPercentage() : 5;
            upperMarginPercentage = castor.hasUpperMarginPercentage() ? castor.getUpperMarginPercentage() : 5;

            // VALUE_0 maps to 0 and VALUE_1 to Integer.MAX_VALUE; any other value, including null,
            // which fails both comparisons, maps to 1.
            if (castor.getThresholdAxisScaling() == ThresholdAxisScalingEnumStringType.VALUE_0) {
                maxThresholdsIncluded = 0;
            }
            else if (castor.getThresholdAxisScaling() == ThresholdAxisScalingEnumStringType.VALUE_1) {
                maxThresholdsIncluded = Integer.MAX_VALUE;
            }
            else {
                maxThresholdsIncluded = 1;
            }

            TimeSpanComplexType timeSpan1 = castor.getForecastConfidenceTimeSpan1();
            TimeSpanComplexType timeSpan2 = castor.getForecastConfidenceTimeSpan2();
            TimeSpanComplexType timeSpan3 = castor.getForecastConfidenceTimeSpan3();
            // Long.MIN_VALUE is the absent marker; otherwise the value comes from
            // CastorUtils.createTimeSpanFromCastor.
            forecastConfidenceTimeSpan1 = timeSpan1 == null ? Long.MIN_VALUE : CastorUtils.createTimeSpanFromCastor(timeSpan1);
            forecastConfidenceTimeSpan2 = timeSpan2 == null ? Long.MIN_VALUE : CastorUtils.createTimeSpanFromCastor(timeSpan2);
            forecastConfidenceTimeSpan3 = timeSpan3 == null ? Long.MIN_VALUE : CastorUtils.createTimeSpanFromCastor(timeSpan3);
        }

        public int getMaxThresholdsIncluded() {
            return maxThresholdsIncluded;
        }

        public Double getMin() {
            return min;
        }

        public Double getMax() {
            return max;
        }

        public Boolean getConvertDatum() {
            return convertDatum;
        }

        /**
         * Autoboxes the primitive field, so unlike getConvertDatum this never returns null.
         */
        public Boolean getStackPlot() {
            return stackPlot;
        }

        public long getForecastConfidenceTimeSpan1() {
            return forecastConfidenceTimeSpan1;
        }

        public long getForecastConfidenceTimeSpan2() {
            return forecastConfidenceTimeSpan2;
        }

        public long getForecastConfidenceTimeSpan3() {
            return forecastConfidenceTimeSpan3;
        }

        public double getAxisScaleUnit() {
            return axisScaleUnit;
        }

        public double getLowerMarginPercentage() {
            return lowerMarginPercentage;
        }

        public double getUpperMarginPercentage() {
            return upperMarginPercentage;
        }
    }

    /**
     * Fill settings for one area of a subplot; one instance is shared by all series rows of that
     * area.
     */
    public static class SubPlotArea {
        private Color color = null;
        private boolean includesZero = false;

        /**
         * Colour precedence is the area's own colour, then the subplot colour, then the generated
         * colour.
         */
        public SubPlotArea(SubPlotAreaComplexType castor, Color subPlotColor, Color generatedColor) throws ValidationException {
            if (castor.getColor() != null) {
                color = CastorUtils.createColorFromCastor(castor.getColor());
            }
            else if (subPlotColor != null) {
                color = subPlotColor;
            }
            else {
                color = generatedColor;
            }
            // Converts percent to an 0-255 alpha with truncation, e.g. 50 gives 127.5 and so 127,
            // and 100 gives 255; the null check skips this when no colour was resolved.
            if (castor.hasOpaquenessPercentage() && color != null) {
                int alpha = (int) (castor.getOpaquenessPercentage() / 100d * 255);
                color = ColorUtils.createAlphaColor(color, alpha);
            }
            // Defaults to false when the Castor value is absent.
            if (castor.hasIncludesZeros()) {
                includesZero = castor.getIncludesZeros();
            }
        }

        public Color getColor() {
            return color;
        }

        public boolean getIncludesZero() {
            return includesZero;
        }
    }

    /**
     * Returns null when no display groups are configured. The root's user object is the plain
     * string "Shortcuts", not a Node, and is not added to nodes. nodes receives each group and
     * display node in depth-first pre-order.
     */
    public static MutableTreeNode createRootNodeFromCastor(RegionConfig regionConfig,
                                                           DisplayGroupsComplexType displayGroups,
                                                           List<Node> nodes,
                                                           boolean descriptionsVisible)
            throws ValidationException {
        if (displayGroups == null) return null;

        // Create plot map on id as the display groups refer to the plots by id
        Map<String, PlotComplexType> plots = new HashMap<String, PlotComplexType>();
        for (int i = 0, n = displayGroups.getPlotCount(); i < n; i++) {
            PlotComplexType plot = displayGroups.getPlot(i);
            // With duplicate ids the later plot replaces the earlier one in the map, so displays
            // referring to that id get the later plot; the clash is only logged.
            Object o = plots.put(plot.getId(), plot);
            if (o != null) logError("Duplicate plot id found " + plot.getId() + " in display groups");
        }

        // Create on-the-fly time series sets for all castor timeseries sets used in plots
        Map<TimeSeriesSetComplexType, TimeSeriesSet> plotTimeSeriesSets = createTimeSeriesSets(plots.values(), regionConfig);

        // Construct root node
        DefaultMutableTreeNode res = new DefaultMutableTreeNode("Shortcuts");
        // Each top-level group is built with a null parent.
        for (int i = 0, n = displayGroups.getDisplayGroupCount(); i < n; i++) {
            DisplayGroupComplexType displayGroupComplexType = displayGroups.getDisplayGroup(i);
            res.add(createDisplayGroupNodeFromCastor(displayGroupComplexType, regionConfig,
                    plots, plotTimeSeriesSets, null, nodes, descriptionsVisible));
        }
        return res;
    }

    /**
     * Keys are compared by identity, so only the exact Castor instances held by these plots are
     * found later; inline subplots defined inside a display miss this map and are built on demand.
     * The capacity argument is only a sizing hint.
     */
    public static Map<TimeSeriesSetComplexType, TimeSeriesSet> createTimeSeriesSets(Collection<PlotComplexType> plots, RegionConfig regionConfig)
            throws ValidationException {
        Map<TimeSeriesSetComplexType, TimeSeriesSet> res = new IdentityHashMap<TimeSeriesSetComplexType, TimeSeriesSet>(plots.size() * 2);
        for (PlotComplexType plot : plots) {
            for (int i = 0, n = plot.getSubplotCount(); i < n; i++) {
                SubPlotComplexType subPlot = plot.getSubplot(i);
                for (int j = 0, m = subPlot.getSubPlotComplexTypeSequenceCount(); j < m; j++) {
                    SubPlotComplexTypeSequenceItem item = subPlot.getSubPlotComplexTypeSequence(j).getSubPlotComplexTypeSequenceItem();
                    // A ValidationException here propagates out and aborts the whole tree build.
                    TimeSeriesSet seriesSet = TimeSeriesSet.createFromCastor(item.getTimeSeriesSet(), regionConfig);
                    res.put(item.getTimeSeriesSet(), seriesSet);
                }
            }
        }
        return res;
    }

    private static DefaultMutableTreeNode createDisplayGroupNodeFromCastor(DisplayGroupComplexType displayGroupComplexType,
                                                                           RegionConfig regionConfig,
                                                                           Map plots,
                                                                           Map<TimeSeriesSetComplexType, TimeSeriesSet> plotTimeSeriesSets,
                                                                           GroupNode parent,
                                                                           List<Node> nodes, boolean descriptionsVisible)
            throws ValidationException {
        // The group is appended to nodes before its children, which yields the pre-order in nodes.
        GroupNode node = new GroupNode(displayGroupComplexType.getName(), parent);
        nodes.add(node);

        DefaultMutableTreeNode res = new DefaultMutableTreeNode(node);
        for (int i = 0, n = displayGroupComplexType.getDisplayGroupComplexTypeChoiceCount(); i < n; i++) {
            DisplayGroupComplexTypeChoiceItem choice = displayGroupComplexType.getDisplayGroupComplexTypeChoice(i).getDisplayGroupComplexTypeChoiceItem();
            // Each choice holds either a display or a nested display group; the else branch relies
            // on the group being present.
            if (choice.getDisplay() != null) {
                DisplayComplexType displayComplexType = choice.getDisplay();
                DefaultMutableTreeNode groupNode = createDisplayNodeFromCastor(displayComplexType,
                        regionConfig, plots, plotTimeSeriesSets, node, nodes, descriptionsVisible);
                if (groupNode != null) {
                    res.add(groupNode);
                }
            }
            else {
                // Recurses with this group as parent, so tree depth follows the configured
                // nesting.
                DisplayGroupComplexType displayGrpComplexType = choice.getDisplayGroup();
                DefaultMutableTreeNode groupNode = createDisplayGroupNodeFromCastor(displayGrpComplexType,
                        regionConfig, plots, plotTimeSeriesSets, node, nodes, descriptionsVisible);
                res.add(groupNode);
            }
        }
        return res;
    }

    private static DefaultMutableTreeNode createDisplayNodeFromCastor(DisplayComplexType displayComplexType,
                                                                      RegionConfig regionConfig,
                                                                      Map plots,
                                                                      Map<TimeSeriesSetComplexType, TimeSeriesSet> plotTimeSeriesSets,
                                                                      GroupNode parent,
                                                                      List<Node> nodes, boolean showDescriptions)
            throws ValidationException {
        String name = displayComplexType.getName();
        String description = displayComplexType.getDescription();
        // With descriptions shown, name "A" and description "B" give "A;B"; a null description or
        // one equal to the name gives just "A".
        String text = showDescriptions && description != null && !name.equals(description) ? name + ";" + description : name;
        PlotNode displayNode = new PlotNode(text, parent);
        // Added to nodes before the subplots are resolved, so a display whose plot id is missing
        // still appears in the list and tree with no rows.
        nodes.add(displayNode);

        DefaultMutableTreeNode res = new DefaultMutableTreeNode(displayNode);

        if (displayComplexType.getRelativeViewPeriod() != null) {
            RelativePeriod relativeViewPeriod = CastorUtils.createRelativePeriodFromCastor(displayComplexType.getRelativeViewPeriod());
            displayNode.setRelativeViewPeriod(relativeViewPeriod);
        }
        displayNode.setNrOfRecentForecasts(displayComplexType.getNrOfRecentForecasts());
        displayNode.setThresholdLocations(getThresholdLocations(displayComplexType, regionConfig));

        // An unknown explorer location id is logged and leaves the explorer location null.
        if (displayComplexType.getExplorerLocationId() != null) {
            Location location = regionConfig.getLocations().get(displayComplexType.getExplorerLocationId());
            if (location == null) logError("Location id not found " + displayComplexType.getExplorerLocationId() + " in display groups");
            else displayNode.setExplorerLocation(location);
        }

        // Null means no location filter was configured or resolved, and series sets are then used
        // unfiltered.
        Locations locations = getLocations(displayComplexType, regionConfig);

        // Take the sub plots either from the inline definition or from the referenced plot
        DisplayComplexTypeChoice4 choice = displayComplexType.getDisplayComplexTypeChoice4();
        SubPlotComplexType[] subPlots;
        // A null plot id selects the inline sequence and its font sizes; otherwise the subplots
        // and font sizes come from the referenced plot.
        if (choice.getPlotId() == null) {
            DisplayComplexTypeChoice4Sequence sequence = choice.getDisplayComplexTypeChoice4Sequence();
            displayNode.setTickLabelFontSize(sequence.getTickLabelFontSize());
            displayNode.setAxisTitleFontSize(sequence.getAxisTitleFontSize());
            displayNode.setLegendFontSize(sequence.getLegendFontSize());
            subPlots = new SubPlotComplexType[sequence.getSubplotCount()];
            for (int i = 0, n = sequence.getSubplotCount(); i < n; i++) {
                subPlots[i] = sequence.getSubplot(i);
            }
        }
        else {
            PlotComplexType plot = (PlotComplexType) plots.get(choice.getPlotId());
            // The node is returned with no rows and the default font sizes.
            if (plot == null) {
                logError("Plot id not found " + choice.getPlotId() + " in display groups");
                return res;
            }
            subPlots = new SubPlotComplexType[plot.getSubplotCount()];
            for (int i = 0, n = plot.getSubplotCount(); i < n; i++) {
                subPlots[i] = plot.getSubplot(i);
            }
            displayNode.setTickLabelFontSize(plot.getTickLabelFontSize());
            displayNode.setAxisTitleFontSize(plot.getAxisTitleFontSize());
            displayNode.setLegendFontSize(plot.getLegendFontSize());
        }

        // Add all sub plots of the plot
        for (int i = 0; i < subPlots.length; i++) {
            SubPlotComplexType subPlot = subPlots[i];
            // One SubPlot per Castor subplot, shared by all its line and area rows.
            SubPlot key = new SubPlot(subPlot);
            // Declared outside the item loop, so a colour carries over to later items that have
            // none, and the last one is passed to the areas. Items coloured red, none and blue get
            // red, red and blue, and the areas receive blue.
            Color color = null;
            for (int j = 0, m = subPlot.getSubPlotComplexTypeSequenceCount(); j < m; j++) {
                SubPlotComplexTypeSequenceItem item = subPlot.getSubPlotComplexTypeSequence(j).getSubPlotComplexTypeSequenceItem();
                if (item.getColor() != null) {
                    color = CastorUtils.createColorFromCastor(item.getColor());
                }
                // Reset for each item, so unlike the colour a line style does not carry over.
                String lineStyle = null;
                if (item.getLineStyle() != null) {
                    lineStyle = item.getLineStyle().toString();
                }
                // Identity lookup into the pre-built sets; a miss builds the set from Castor here.
                TimeSeriesSet seriesSet = plotTimeSeriesSets.get(item.getTimeSeriesSet());
                if (seriesSet == null) {
                    seriesSet = TimeSeriesSet.createFromCastor(item.getTimeSeriesSet(), regionConfig);
                }
                if (locations != null) {
                    seriesSet = seriesSet.createSubSet(locations);
                }
                // Series left with no locations after filtering are dropped, which keeps
                // PlotNode.add's get(0) from running on an empty list.
                if (seriesSet.getLocations().size() != 0) {
                    displayNode.add(seriesSet, key, color, lineStyle, null);
                }
            }

            // Also add plot areas
            if (subPlot.getAreaCount() > 0) {
                addAreaTimeSeriesSets(subPlot, displayNode, key, color, locations, regionConfig);
            }
        }
        return res;
    }

    private static void addAreaTimeSeriesSets(SubPlotComplexType subPlotComplexType, PlotNode displayNode, SubPlot subPlot, Color subPlotColor, Locations locations, RegionConfig regionConfig) throws ValidationException {
        // A fresh releaser per subplot, so generated colours start over for each subplot; one
        // colour is requested for every area whether or not it ends up used.
        UniqueColorReleaser uniqueColorReleaser = new UniqueColorReleaser();
        for (int iArea = 0; iArea < subPlotComplexType.getAreaCount(); iArea++) {
            SubPlotAreaComplexType areaComplexType = subPlotComplexType.getArea(iArea);
            Color generatedColor = uniqueColorReleaser.getUniqueColor();
            SubPlotArea area = new SubPlotArea(areaComplexType, subPlotColor, generatedColor);

            for (int iSet = 0; iSet < areaComplexType.getTimeSeriesSetCount(); iSet++) {
                // Area series are always built from Castor here rather than taken from the
                // pre-built map.
                TimeSeriesSet tmsSet = TimeSeriesSet.createFromCastor(areaComplexType.getTimeSeriesSet(iSet), regionConfig);
                if (locations != null) tmsSet = tmsSet.createSubSet(locations);
                if (tmsSet.getLocations().size() != 0) {
                    // Area rows carry the area's resolved colour (alpha included), a null line
                    // style and the area itself in the last slot.
                    displayNode.add(tmsSet, subPlot, area.getColor(), null, area);
                }
            }
        }
    }

    /**
     * Unions directly listed locations with the children of listed parents; the HashSet drops
     * duplicates, and the array follows hash order rather than configuration order. If nothing
     * resolves, including when every id is unknown, the result is null and no filtering is
     * applied.
     */
    private static Locations getLocations(DisplayComplexType displayComplexType, RegionConfig regionConfig) {
        Set res = new HashSet();
        retrieveLocations(displayComplexType, regionConfig, res);
        retrieveParentLocations(displayComplexType, regionConfig, res);
        return res.isEmpty() ? null : new Locations((Location[]) res.toArray(new Location[res.size()]));
    }

    /**
     * Adds each resolvable location id and every member of each resolvable location set to the
     * given set; unknown ids are logged.
     */
    private static void retrieveLocations(DisplayComplexType displayComplexType, RegionConfig regionConfig, Set list) {
        for (int i = 0, n = displayComplexType.getDisplayComplexTypeChoiceCount(); i < n; i++) {
            DisplayComplexTypeChoiceItem choice = displayComplexType.getDisplayComplexTypeChoice(i).getDisplayComplexTypeChoiceItem();
            if (choice.getLocationId() != null) {
                Location location = regionConfig.getLocations().get(choice.getLocationId());
                if (location == null) {
                    logError("Location id not found " + choice.getLocationId() + " in display groups");
                    continue;
                }
                list.add(location);
            }
            if (choice.getLocationSetId() != null) {
                LocationSet locationSet = regionConfig.getLocationSets().get(choice.getLocationSetId());
                if (locationSet == null) {
                    logError("Location set id not found " + choice.getLocationSetId() + " in display groups");
                    continue;
                }
                for (int j = 0, m = locationSet.size(); j < m; j++) {
                    Location location = locationSet.get(j);
                    list.add(location);
                }
            }
        }
    }

    /**
     * Expands each parent location, or each member of a parent location set, into its direct
     * children only; the parents themselves are not added.
     */
    private static void retrieveParentLocations(DisplayComplexType displayComplexType, RegionConfig regionConfig, Set list) {
        for (int i = 0, n = displayComplexType.getDisplayComplexTypeChoice2Count(); i < n; i++) {
            DisplayComplexTypeChoice2Item choice = displayComplexType.getDisplayComplexTypeChoice2(i).getDisplayComplexTypeChoice2Item();
            if (choice.getParentLocationId() != null) {
                Location parentLocation = regionConfig.getLocations().get(choice.getParentLocationId());
                if (parentLocation == null) {
                    logError("location id not found " + choice.getParentLocationId() + " in display groups");
                    continue;
                }
                retrieveChildLocations(parentLocation, list);
            }
            if (choice.getParentLocationSetId() != null) {
                LocationSet parentLocationSet = regionConfig.getLocationSets().get(choice.getParentLocationSetId());
                if (parentLocationSet == null) {
                    logError("location set id not found " + choice.getParentLocationSetId() + " in display groups");
                    continue;
                }
                for (int j = 0, m = parentLocationSet.size(); j < m; j++) {
                    Location parentLocation = parentLocationSet.get(j);
                    retrieveChildLocations(parentLocation, list);
                }
            }
        }
    }

    private static void retrieveChildLocations(Location location, Set list) {
        ImmutableLocationList childLocations = location.getChildLocations();
        // A location without children contributes nothing.
        if (childLocations == null) return;
        for (int i = 0, n = childLocations.size(); i < n; i++) {
            Location childLocation = childLocations.get(i);
            list.add(childLocation);
        }
    }

    /**
     * Same lookup as the direct locations but without parent expansion; returns null when no
     * threshold location resolves.
     */
    private static Locations getThresholdLocations(DisplayComplexType displayComplexType, RegionConfig regionConfig) {
        Set res = new HashSet();
        for (int i = 0, n = displayComplexType.getDisplayComplexTypeChoice3Count(); i < n; i++) {
            DisplayComplexTypeChoice3Item choice = displayComplexType.getDisplayComplexTypeChoice3(i).getDisplayComplexTypeChoice3Item();
            if (choice.getThresholdLocationId() != null) {
                Location location = regionConfig.getLocations().get(choice.getThresholdLocationId());
                if (location == null) {
                    logError("Location id not found " + choice.getThresholdLocationId() + " in display groups");
                    continue;
                }
                res.add(location);
            }
            if (choice.getThresholdLocationSetId() != null) {
                LocationSet locationSet = regionConfig.getLocationSets().get(choice.getThresholdLocationSetId());
                if (locationSet == null) {
                    logError("Location set id not found " + choice.getThresholdLocationSetId() + " in display groups");
                    continue;
                }
                for (int j = 0, m = locationSet.size(); j < m; j++) {
                    Location location = locationSet.get(j);
                    res.add(location);
                }
            }
        }
        return res.isEmpty() ? null : new Locations((Location[]) res.toArray(new Location[res.size()]));
    }

    /**
     * Logs at error level with a fixed prefix; used for configuration lookups that fail without
     * stopping the build.
     */
    public static void logError(String msg) {
        log.error("LocalDataStore.Error: " + msg);
    }
}
