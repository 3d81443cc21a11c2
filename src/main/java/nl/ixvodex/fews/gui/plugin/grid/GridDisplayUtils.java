/*
 * Static helpers for the grid display plug-in. They cover finding plot nodes in the display's
 * group tree, choosing which configured defaults apply to a plot, and deriving aggregation time
 * steps, their labels and their aggregation type from a plot's configuration. They also rescale
 * and recolour class breaks, set up corner label and logo layers, and export the current frame as
 * shape files, ASCII grids or PNG. The file dialogs share one remembered directory in the user
 * settings. The coordinate and range dialogs reshow themselves until the input parses or the user
 * cancels.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.View;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.castor.AnimatedLayerChoice;
import nl.ixvodex.fews.castor.GeoMapComplexType;
import nl.ixvodex.fews.castor.GridDisplayComplexType;
import nl.ixvodex.fews.castor.GridDisplayDefaultsComplexType;
import nl.ixvodex.fews.castor.GridPlotComplexType;
import nl.ixvodex.fews.castor.GridPlotComplexTypeChoice;
import nl.ixvodex.fews.castor.GridPlotComplexTypeChoice3;
import nl.ixvodex.fews.castor.LogoComplexType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.pi.EsriAsciiGridSerializer;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.libx.openmap.CornerLabelLayer;
import nl.ixvodex.libx.openmap.CoverageLayer;
import nl.ixvodex.libx.openmap.LogoLayer;
import nl.ixvodex.libx.openmap.SketchLayer;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.geodatum.LargeGeoMultiPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileUtils;
import nl.ixvodex.util.swing.ComponentResizedAdapter;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.ComplexEquidistantTimeStep;
import nl.ixvodex.util.timeseries.CoverageUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;
import org.jdesktop.swingx.graphics.GraphicsUtilities;

public final class GridDisplayUtils {
    private static final Logger log = LogManager.getLogger();
    /**
     * The grid display's messages for callers that use getString (the same bundle as Messages.get).
     */
    static final nl.ixvodex.fews.util.language.Messages MESSAGES = nl.ixvodex.fews.util.language.Messages.initLanguage(GridDisplayUtils.class.getPackage().getName(), "messages");

    /**
     * Only static members are used, so no instance is ever created.
     */
    private GridDisplayUtils(){}

    /**
     * Depth-first search for a plot node. A plot matches only when it is a direct child of a group
     * node whose name equals groupName. The search descends only into children that hold groups,
     * and the first match in child order wins when names repeat. It returns null when nothing
     * matches.
     */
    static DefaultMutableTreeNode getNodeByName(DefaultMutableTreeNode root, String groupName, String gridPlotName)
    {
        // Checks this group's own children before recursing, so a match directly under root wins
        // over deeper matches.
        if (root.getUserObject() instanceof GridDisplay.Group && ((GridDisplay.Group) root.getUserObject()).getName().equals(groupName))
        {
            for (int i = 0; i < root.getChildCount(); i++)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
                if (node.getUserObject() instanceof GridDisplay.GridPlot && ((GridDisplay.GridPlot) node.getUserObject()).getName().equals(gridPlotName))
                    return node;
            }
        }
        // Recursion goes only through group nodes; plot nodes are leaves for this search.
        for (int i = 0; i < root.getChildCount(); i++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
            if (node.getUserObject() instanceof GridDisplay.Group)
            {
                DefaultMutableTreeNode result = getNodeByName(node, groupName, gridPlotName);
                if (result != null)
                    return result;
            }
        }
        return null;
    }

    /**
     * Same search as getNodeByName, but it compares ids instead of display names. The first match
     * in depth-first child order is returned, or null when nothing matches.
     */
    static DefaultMutableTreeNode getNodeById(DefaultMutableTreeNode root, String groupId, String gridPlotId)
    {
        if (root.getUserObject() instanceof GridDisplay.Group && ((GridDisplay.Group) root.getUserObject()).getId().equals(groupId))
        {
            for (int i = 0; i < root.getChildCount(); i++)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
                if (node.getUserObject() instanceof GridDisplay.GridPlot && ((GridDisplay.GridPlot) node.getUserObject()).getId().equals(gridPlotId))
                    return node;
            }
        }
        for (int i = 0; i < root.getChildCount(); i++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
            if (node.getUserObject() instanceof GridDisplay.Group)
            {
                DefaultMutableTreeNode result = getNodeById(node, groupId, gridPlotId);
                if (result != null)
                    return result;
            }
        }
        return null;
    }

    /**
     * The argument must be a DefaultMutableTreeNode, or the cast throws. It returns null when the
     * node carries something other than a GridDisplay.Node.
     */
    static GridDisplay.Node getNode(Object object) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) object;
        if (node.getUserObject() instanceof GridDisplay.Node)
            return (GridDisplay.Node) node.getUserObject();
        return null;
    }

    /**
     * Scans the defaults in configuration order and returns the first geo map found. It returns
     * null when no defaults entry has one or when there are no defaults.
     */
    public static GeoMapComplexType getFirstGeoMap(GridDisplayComplexType gridDisplayComplexType)
    {
        int n = gridDisplayComplexType.getDefaultsCount();
        for (int i = 0; i < n; i++) {
            GeoMapComplexType geoMapComplexType = gridDisplayComplexType.getDefaults(i).getGeoMap();
            if (geoMapComplexType != null) return geoMapComplexType;
        }
        return null;
    }

    /**
     * Decides whether a defaults entry applies to a plot. An entry with no parameter group, plot
     * group or plot ids applies to every non-null plot; otherwise one match in any of the three
     * lists is enough.
     */
    private static boolean isActive(GridDisplayDefaultsComplexType defaultsComplexType, GridDisplay.GridPlot gridPlot) {
        if (gridPlot == null) return false;
        if (defaultsComplexType.getParameterGroupIdCount() == 0 && defaultsComplexType.getPlotGroupIdCount() == 0 && defaultsComplexType.getPlotIdCount() == 0)
            return true;
        // The parameter group is dereferenced only when parameter group ids are configured.
        var group = gridPlot.getParameterGroup();
        for (int i = 0, n = defaultsComplexType.getParameterGroupIdCount(); i < n; i++)
        {
            var parameterGroupId = defaultsComplexType.getParameterGroupId(i);
            assert parameterGroupId != null;
            if (parameterGroupId.equals(group.getId())) return true;
        }
        // Plot groups match against every enclosing plot group id collected on the plot, not just
        // its direct parent.
        for (int i = 0, n = defaultsComplexType.getPlotGroupIdCount(); i < n; i++)
        {
            var plotGroupId = defaultsComplexType.getPlotGroupId(i);
            if (gridPlot.parentPlotGroupIds.contains(plotGroupId)) return true;
        }
        for (int i = 0, n = defaultsComplexType.getPlotIdCount(); i < n; i++)
        {
            if (TextUtils.equals(gridPlot.getId(), defaultsComplexType.getPlotId(i))) return true;
        }
        return false;
    }


    /**
     * Only AVERAGE and ACCUMULATION have display text. Callers must not pass NONE, and MAXIMUM is
     * rejected as unsupported.
     */
    static String getAggregationTypeString(TimeSeriesAggregationUtils.AggregationType aggregationType)
    {
        return switch ( aggregationType)
        {
            case AVERAGE -> Messages.get("GridDisplay.average");
            case ACCUMULATION -> Messages.get("GridDisplay.accumulation");
            case MAXIMUM -> throw new UnsupportedOperationException("aggregationType MAXIMUM not supported in GridDisplay.");
            case NONE -> throw new IllegalStateException("getAggregationTypeString should never be called when aggregationType == NONE");
            default -> throw new IllegalArgumentException("Unknown aggregationType " + aggregationType);
        };
    }
    /**
     * Returns null when nothing is selected or when the selected node's user object is not a
     * GridDisplay.Node.
     */
    static GridDisplay.Node getSelectedNode(JTree tree) {
        final TreePath path = tree.getSelectionPath();
        if (path == null) return null;
        final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        if (node == null) return null;
        if (!(node.getUserObject() instanceof GridDisplay.Node)) return null;
        return (GridDisplay.Node) node.getUserObject();
    }

    /**
     * Builds the time series sets behind a plot from its coverage layers and its track layers,
     * using GMT. Coverage series are filtered by remainCoverageLayerTimeSeriesVisibleInSD. Track
     * series get minimumStepMillis as their period. When both kinds exist they are joined,
     * coverage first.
     */
    public static TimeSeriesSets getTimeSeriesSets(RegionConfig regionConfig, ConfigFile configFile, GridPlotComplexType gridPlotComplexType, long minimumStepMillis) throws Exception {
        final CoverageLayerTimeSeries[] coverageLayerTimeSeries = CoverageLayerTimeSeries.remainCoverageLayerTimeSeriesVisibleInSD(MapBeanCastorUtils.createCoverageLayerTimeSeries(gridPlotComplexType, regionConfig, TimeZoneUtils.GMT, configFile));
        final TrackLayerTimeSeries[] trackLayerTimeSeries = MapBeanCastorUtils.createTrackLayerTimeSeries(gridPlotComplexType.getGridPlotComplexTypeChoice(), regionConfig, TimeZoneUtils.GMT, configFile, Period.create(minimumStepMillis));
        // With no coverage series the sets come from the track array alone, which may itself be
        // empty.
        if (coverageLayerTimeSeries.length == 0) return TimeSeriesSets.create(trackLayerTimeSeries);
        else if (trackLayerTimeSeries.length == 0) return TimeSeriesSets.create(coverageLayerTimeSeries);
        else return TimeSeriesSets.create(TimeSeriesSetsProvider.clasz.join(coverageLayerTimeSeries, trackLayerTimeSeries));
    }

    /**
     * Returns the first defaults entry, in configuration order, that passes the caller's condition
     * and applies to the plot (see isActive). It returns null when none does. The init*Layer
     * methods use the condition to pick the entry that configures their feature.
     */
    public static GridDisplayDefaultsComplexType getActiveDefaults(GridDisplayComplexType gridDisplayComplexType, GridDisplay.GridPlot gridPlot, Predicate<GridDisplayDefaultsComplexType> condition) {
        for (int i = 0, n = gridDisplayComplexType.getDefaultsCount(); i < n; i++) {
            final GridDisplayDefaultsComplexType defaultsComplexType = gridDisplayComplexType.getDefaults(i);
            if (condition.test(defaultsComplexType) && isActive(defaultsComplexType, gridPlot)) return defaultsComplexType;
        }
        return null;
    }

    /**
     * Resets every node unconditionally. Dropping the time series info, the parent-applied flag
     * and visibility makes each node count as not yet evaluated and hidden.
     */
    static void clearTimeSeriesInfos(List<GridDisplay.Node> nodes) {
        for (GridDisplay.Node node : nodes) {
            node.timeSeriesInfo = null;
            node.timeInfoAppliedToParents = false;
            node.visible = false;
        }
    }


    /**
     * Resets only plot nodes that hold time series info and sets for which the view reports a
     * change in the given series, filter or import ids. Nodes without info or sets are left as
     * they are.
     */
    static void clearTimeSeriesInfos(List<GridDisplay.Node> nodes, IntSet timeSeriesIds, IntSet timeSeriesFilterIds, IntSet importIds, TimeSeriesView timeSeriesView) {
        for (GridDisplay.Node node : nodes) {
            if (node.timeSeriesInfo == null) continue;
            if (!(node instanceof GridDisplay.GridPlot)) continue;
            final TimeSeriesSets timeSeriesSets = ((GridDisplay.GridPlot) node).timeSeriesSets;
            if (timeSeriesSets == null) continue;
            if (timeSeriesView.isDirty(timeSeriesSets, timeSeriesIds, timeSeriesFilterIds, importIds)) {
                node.timeSeriesInfo = null;
                node.timeInfoAppliedToParents = false;
                node.visible = false;
            }
        }
    }

    /**
     * As above for the change events that name the changed time series groups and module
     * instance ids (or prefixed group ids).
     */
    static void clearTimeSeriesInfos(List<GridDisplay.Node> nodes, java.util.Set<nl.ixvodex.fews.system.data.runs.TimeSeriesGroup> dirtyTimeSeriesGroups, java.util.Set<String> dirtyModuleKeys, TimeSeriesView timeSeriesView) {
        for (GridDisplay.Node node : nodes) {
            if (node.timeSeriesInfo == null) continue;
            if (!(node instanceof GridDisplay.GridPlot)) continue;
            final TimeSeriesSets timeSeriesSets = ((GridDisplay.GridPlot) node).timeSeriesSets;
            if (timeSeriesSets == null) continue;
            if (timeSeriesView.isDirty(timeSeriesSets, dirtyTimeSeriesGroups, dirtyModuleKeys)) {
                node.timeSeriesInfo = null;
                node.timeInfoAppliedToParents = false;
                node.visible = false;
            }
        }
    }

    /**
     * The explicit iterator lets hidden dialogs be removed from the list while looping. Each
     * hidden dialog is disposed before it is removed.
     */
    static void removeInvisibleTimeSeriesDialogs(List<FewsExplorerPluginFrame> timeSeriesDialogs) {
        for (Iterator<FewsExplorerPluginFrame> i = timeSeriesDialogs.iterator(); i.hasNext(); ) {
            FewsExplorerPluginFrame timeSeriesDialog = i.next();
            if (!timeSeriesDialog.isVisible()) {
                timeSeriesDialog.dispose();
                i.remove();
            }
        }
    }

    /**
     * Disposes every dialog but leaves the list itself unchanged; the caller owns clearing it.
     */
    static void disposeTimeSeriesDialogs(List<FewsExplorerPluginFrame> timeSeriesDialogs) {
        for (int i = 0, n = timeSeriesDialogs.size(); i < n; i++)
            timeSeriesDialogs.get(i).dispose();
    }

    /**
     * The two arrays are parallel, with entry i of locationVisibilities holding the visibility
     * last computed for locations[i]. It returns true at the first location whose visibility at
     * the given time differs.
     */
    static boolean isLocationVisibilityChanged(Location[] locations, boolean[] locationVisibilities, long time) {
        for (int i = 0; i < locations.length; i++) {
            Location location = locations[i];
            if (locationVisibilities[i] != location.isVisible(time)) return true;
        }
        return false;
    }

    static File showOpenDialog(Component ownerComponent, String fileExt, String desc) {
        // The start directory is read from the same settings key that showSaveDialog writes, so
        // open and save dialogs remember one shared folder. It defaults to the user's home
        // directory.
        File initDir = new File(UserSettings.getString("SpatialDisplay", "lastDir", System.getProperty("user.home")));
        JFileChooser fileChooser = new FastFileChooser();
        if (initDir.exists()) fileChooser.setCurrentDirectory(initDir);
        fileChooser.setFileFilter(new SimpleFileFilter(new String[]{fileExt}, desc));
        if (fileChooser.showOpenDialog(ownerComponent) == JFileChooser.CANCEL_OPTION) return null;
        // Stores the chosen file's folder so the next dialog opens there.
        UserSettings.setString("SpatialDisplay", "lastDir", fileChooser.getSelectedFile().getParentFile().getPath());
        return fileChooser.getSelectedFile();
    }

    /**
     * Paints the label in a filled box inset 10 pixels from the bottom-right corner of the given
     * area. It uses the scaled default font and the table cell colours.
     */
    static void drawLabel(Graphics2D graphics, int frameDisplayWidth, int frameDisplayHeight, String label) {
        graphics.setFont(SwingUtils.getScaledDefaultFont());
        FontMetrics fontMetrics = graphics.getFontMetrics();
        Rectangle2D stringBounds = fontMetrics.getStringBounds(label, graphics);
        int boxWidth = (int) stringBounds.getWidth();
        int boxHeight = (int) stringBounds.getHeight();
        graphics.setColor(PredefinedColor.TABLE_CELL_BACKGROUND.getColor());
        int dx = 10;
        int dy = 10;
        int boxX = frameDisplayWidth - boxWidth - dx;
        int boxY = frameDisplayHeight - boxHeight - dy;
        graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
        graphics.setColor(PredefinedColor.TABLE_CELL_FOREGROUND.getColor());
        int x = boxX;
        // Puts the baseline at the box bottom minus the font's maximum descent, so descenders stay
        // inside the filled box.
        int y = boxY + boxHeight - fontMetrics.getMaxDescent();
        graphics.drawString(label, x, y);
    }

    /**
     * Opens a save dialog in the remembered folder with initName preselected. The returned file is
     * forced to carry fileExt, whatever extension the user typed. It returns null on cancel.
     */
    private static File showSaveDialog(Component ownerComponent, String fileExt, String desc, String initName) {
        File initDir = new File(UserSettings.getString("SpatialDisplay", "lastDir", System.getProperty("user.home")));
        JFileChooser fileChooser = new FastFileChooser();
        fileChooser.addChoosableFileFilter(new SimpleFileFilter(new String[]{fileExt}, desc));
        fileChooser.setCurrentDirectory(initDir);
        fileChooser.setSelectedFile(new File(initName));
        if (fileChooser.showSaveDialog(ownerComponent) == JFileChooser.CANCEL_OPTION) return null;
        File selectedFile = fileChooser.getSelectedFile();
        UserSettings.setString("SpatialDisplay", "lastDir", selectedFile.getParentFile().getPath());
        return FileUtils.getFileWithOtherExtension(selectedFile, fileExt);
    }

    /**
     * Writes one coverage as an Esri ASCII grid next to baseFile, named from the part of the base
     * name before the first dot plus ext plus ".asc". For example, "frame.asc" with ext ".2.u"
     * gives "frame.2.u.asc". A null coverage writes nothing, and failures are shown in a dialog
     * instead of thrown.
     */
    private static void writeAsciiGrid(Component ownerComponent, File baseFile, String ext, Coverage coverage) {
        if (coverage == null) return;
        // The appended dot ensures leftFrom always finds a '.', so a name without an extension is
        // kept whole.
        String base = TextUtils.leftFrom(baseFile.getName() + ".", '.');
        assert ext.isEmpty() || ext.contains(".");
        File outFile = new File(baseFile.getParentFile(), base + ext + ".asc");
        try {
            final EsriAsciiGridSerializer serializer = new EsriAsciiGridSerializer();
            // Cell sizes that differ in x and y are allowed. Missing values are written from NaN.
            serializer.setDxDySupported(true);
            CoverageUtils.write(outFile, coverage, serializer, Float.NaN);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(ownerComponent, outFile + "\n" + ExceptionUtils.getMessage(e), Messages.get("GridDisplayErrorTitle.ErrorWritingAsciiGrid"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Exports every coverage layer with polygon geometry to a shape file. coverageLayerTimeSeries
     * must be parallel to coverageLayers. With several layers each file gets the layer's
     * zero-based index appended to the name. Write failures are reported per file and the loop
     * goes on.
     */
    static void saveFrameAsEsriShapeFile(Component ownerComponent, CoverageLayer[] coverageLayers, CoverageLayerTimeSeries[] coverageLayerTimeSeries, Locations regionLocations, TextAttributeFunction textFunction, long time, GeoDatum geoDatum, String id) {
        File file = GridDisplayUtils.showSaveDialog(ownerComponent, "shp", "Shape Files", id);
        if (file == null) return;

        int n = coverageLayers.length;
        for (int i = 0; i < n; i++) {
            CoverageLayer coverageLayer = coverageLayers[i];
            Geometry geometry = coverageLayers[i].getGeometry();
            if (geometry == null || !geometry.getType().hasPolygons()) continue;

            // For example, with two layers and "frame.shp" chosen, layer 1 is written to
            // "frame1.shp"; a single layer uses the chosen name as is.
            File outputFile = (n == 1) ? file : new File(file.getParent(), FileUtils.getNameWithoutExt(file) + i + "." + FileUtils.getFileExt(file));
            TimeSeriesValueType valueType = coverageLayerTimeSeries[i].getValueType();
            // Text attributes come from the text function only for scalar or sample series. They
            // are evaluated at the frame time for the location with the feature's id, and are null
            // when the id or the location is unknown.
            Function<String, String> textForId = (textFunction == null || !valueType.isScalarOrSample()) ? null : (locationId -> {
                if (locationId == null) return null;
                Location location = regionLocations.get(locationId);
                if (location == null) return null;
                return textFunction.getText(location, time);
            });
            try {
                coverageLayer.writeShapeFile(outputFile, geoDatum, textForId);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(ownerComponent, Messages.get("GridDisplayError.WritingToFileFailed") + "\n" + outputFile + "\n" + ExceptionUtils.getMessage(e), Messages.get("GridDisplayErrorTitle.Error"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Exports every grid coverage layer as ASCII grids. Each layer writes up to four files:
     * values, direction, u and v, and components that are null are skipped by writeAsciiGrid.
     * Non-grid layers are skipped.
     */
    static void saveFrameAsAsciiGrid(Component ownerComponent, String id, CoverageLayer[] coverageLayers) {
        File file = GridDisplayUtils.showSaveDialog(ownerComponent, "asc", "Ascii Grid Files", id);
        if (file == null) return;

        for (int i = 0; i < coverageLayers.length; i++) {
            // Numbering is one-based and only used when there are several layers. For example, the
            // second of three layers gets ".2", giving files such as "name.2.asc" and
            // "name.2.dir.asc".
            String baseFileName = coverageLayers.length == 1 ? "" : "." + (i + 1);
            CoverageLayer coverageLayer = coverageLayers[i];
            Geometry geometry = coverageLayers[i].getGeometry();
            if (geometry == null || !geometry.getType().isGrid()) continue;

            writeAsciiGrid(ownerComponent, file, baseFileName, coverageLayer.getCoverage());
            writeAsciiGrid(ownerComponent, file, baseFileName + ".dir", coverageLayer.getDirectionCoverage());
            writeAsciiGrid(ownerComponent, file, baseFileName + ".u", coverageLayer.getUCoverage());
            writeAsciiGrid(ownerComponent, file, baseFileName + ".v", coverageLayer.getVCoverage());
        }
    }

    /**
     * Builds a default gradient classification over the reliable or doubtful value range of the
     * arrays. Empty arrays use 0..1, and a NaN minimum or maximum is replaced by 0 or 1
     * respectively. The endpoints are never both NaN-derived at once without falling back to those
     * values.
     */
    public static ClassBreaks createBlueToRedClassBreaks(TimeSeriesArrays arrays) {
        float min, max;
        if (arrays.isEmpty()) {
            min = 0;
            max = 1;
        } else {
            min = arrays.getMinReliableOrDoubtful();
            max = arrays.getMaxReliableOrDoubtful();
        }
        if (Float.isNaN(min)) min = 0;
        if (Float.isNaN(max)) max = 1;
        // A flat range, where min equals max, gets a single class rather than 30 classes of zero
        // width.
        int classCount = (min == max) ? 1 : 30;
        return new ClassBreaks(classCount, min, max,
                PredefinedColor.CLASS_BREAK_DEFAULT_GRAD1.getColor(), PredefinedColor.CLASS_BREAK_DEFAULT_GRAD2.getColor(), 30, 70,
                ColorUtils.TRANSPARENT_COLOR, ColorUtils.TRANSPARENT_COLOR, ColorUtils.TRANSPARENT_COLOR, null);
    }

    /**
     * Returns before opening any dialog when there is no sketch layer or nothing has been drawn.
     */
    static void saveSketchAsShapeFileActionListener(Component ownerComponent, SketchLayer sketchLayer, GeoDatum geoDatum, String id) {
        if (sketchLayer == null || sketchLayer.isGeoMultiPointEmpty()) return;

        File file = GridDisplayUtils.showSaveDialog(ownerComponent, "shp", "Shape Files", id);
        if (file == null) return;

        try {
            sketchLayer.writeShapeFile(file, geoDatum);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(ownerComponent, Messages.get("GridDisplayError.WritingToFileFailed") + "\n" + file + "\n" + e.getMessage(), Messages.get("GridDisplayErrorTitle.Error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Lets the user pick a shape file and loads it into the sketch layer. Nothing happens without
     * a sketch layer, and load errors are shown in a dialog.
     */
    static void loadSketchFromShapeFile(Component ownerComponent, SketchLayer sketchLayer, GeoDatum geoDatum) {
        if (sketchLayer == null) return;

        File file = showOpenDialog(ownerComponent, "shp", "Shape Files");
        if (file == null) return;

        try {
            sketchLayer.loadShapeFile(file, geoDatum);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(ownerComponent, Messages.get("GridDisplayError.LoadingFromFileFailed") + "\n" + file + "\n" + ExceptionUtils.getMessage(e), Messages.get("GridDisplayErrorTitle.Error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Writes the contours of all coverage layers as WGS 1984 polylines, with one contour value per
     * line as the attribute.
     */
    static void saveContourAsShapeFile(Component ownerComponent, CoverageLayer[] coverageLayers, String id) {
        File file = GridDisplayUtils.showSaveDialog(ownerComponent, "shp", "Shape Files", id);
        if (file == null) return;

        GeoMultiPoint[] contours = CoverageLayer.getContours(coverageLayers);
        float[] values = CoverageLayer.getContourValues(coverageLayers);
        try {
            ShapeFileUtils.writeShapeFile(file, ShapeFileType.POLYLINE, new GeoMultiPoints(GeoDatum.WGS_1984, contours), values, true);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(ownerComponent, Messages.get("GridDisplayError.WritingToFileFailed") + "\n" + file + "\n" + ExceptionUtils.getMessage(e), Messages.get("GridDisplayErrorTitle.Error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The default file name is taken from the first grid location at the selected time, falling
     * back to "grid-lines". The line attributes are a plain numbering built by
     * IntArrayUtils.create(0, size - 1), not data values.
     */
    static void saveGridLinesAsShapeFile(Component ownerComponent, CoverageLayerTimeSeries[] coverageLayerTimeSeries, CoverageLayer[] coverageLayers, GridDisplayTimeSelection gridDisplayTimeSelection) {
        final Location location = CoverageLayerTimeSeries.getFirstGridLocation(coverageLayerTimeSeries, Period.create(gridDisplayTimeSelection.getTime()));
        File file = GridDisplayUtils.showSaveDialog(ownerComponent, "shp", "Shape Files", location == null ? "grid-lines" : location.getId() + "-lines");
        if (file == null) return;

        final GeoMultiPoints lineGeometry = CoverageLayer.getGridLines(coverageLayers);
        try {
            ShapeFileUtils.writeShapeFile(file, ShapeFileType.POLYLINE, lineGeometry, ArrayConversionUtils.toFloatArray(IntArrayUtils.create(0, lineGeometry.size() - 1)), true);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(ownerComponent, Messages.get("GridDisplayError.WritingToFileFailed") + "\n" + file + "\n" + ExceptionUtils.getMessage(e), Messages.get("GridDisplayErrorTitle.Error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Works like saveGridLinesAsShapeFile, but writes the grid cells as polygons with a sequence
     * number attribute.
     */
    static void saveGridCellPolygonsAsShapeFile(Component ownerComponent, CoverageLayerTimeSeries[] coverageLayerTimeSeries, CoverageLayer[] coverageLayers, GridDisplayTimeSelection gridDisplayTimeSelection) {
        final Location location = CoverageLayerTimeSeries.getFirstGridLocation(coverageLayerTimeSeries, Period.create(gridDisplayTimeSelection.getTime()));
        File file = GridDisplayUtils.showSaveDialog(ownerComponent, "shp", "Shape Files", location == null ? "grid-polygons" : location.getId() + "-polygons");
        if (file == null) return;

        final GeoMultiPoints polygonGeometry = CoverageLayer.getGridCellPolygons(coverageLayers);
        try {
            ShapeFileUtils.writeShapeFile(file, ShapeFileType.POLYGON, polygonGeometry, ArrayConversionUtils.toFloatArray(IntArrayUtils.create(0, polygonGeometry.size() - 1)), true);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(ownerComponent, Messages.get("GridDisplayError.WritingToFileFailed") + "\n" + file + "\n" + ExceptionUtils.getMessage(e), Messages.get("GridDisplayErrorTitle.Error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Renders the map at its current on-screen size into an RGB image, stamps the id in the
     * bottom-right corner and saves it as PNG.
     */
    static void saveFrameAsBitmap(Component ownerComponent, BufferedMapBeanx mapBean, String id) {
        File file = GridDisplayUtils.showSaveDialog(ownerComponent, "png", "Png Files", id);
        if (file == null) return;

        int height = mapBean.getHeight();
        int width = mapBean.getWidth();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        try {
            // The graphics context is disposed before writing, and the image is flushed in the
            // outer finally even when the write fails.
            Graphics2D graphics = image.createGraphics();
            try {
                mapBean.paint(graphics);
                GridDisplayUtils.drawLabel(graphics, width, height, id);
            } finally {
                graphics.dispose();
            }
            try {
                ImageIO.write(image, "png", file);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(ownerComponent, Messages.get("GridDisplayError.WritingToFileFailed") + "\n" + file + "\n" + ExceptionUtils.getMessage(e), Messages.get("GridDisplayErrorTitle.Error"), JOptionPane.ERROR_MESSAGE);
            }
        } finally {
            image.flush();
        }
    }

    /**
     * Stretches the class break lower values to the value range seen in the current view and
     * rounds them to a readable resolution. It returns the old breaks when the view range is
     * infinite, meaning no cells are in view, or when no rounding keeps the values ascending.
     */
    public static ClassBreaks rescaleClassBreakLowerValues(Component ownerComponent, ClassBreaks oldClassBreaks, float viewMinOrDoubtful, float viewMax, float resolution) {
        if (Float.isInfinite(viewMinOrDoubtful) || Float.isInfinite(viewMax)) {
            JOptionPane.showMessageDialog(ownerComponent, Messages.get("GridDisplayWarning.NoGridCellsWithinViewExtent"), Messages.get("GridDisplayWarningTitle.CannotRescaleClassification"), JOptionPane.WARNING_MESSAGE);
            return oldClassBreaks;
        }

        // When the first gap is more than twice the second, the first break is kept fixed and
        // rescaling starts at index 1. For example, lower values 0, 10, 12, 14 give gaps 10 and 2,
        // so k is 1 and 0 is kept.
        int k = 0;
        if (oldClassBreaks.size() > 2) {
            float firstDiff = oldClassBreaks.getLowerValue(1) - oldClassBreaks.getLowerValue(0);
            float secondDiff = oldClassBreaks.getLowerValue(2) - oldClassBreaks.getLowerValue(1);
            if (firstDiff > 2 * secondDiff) k = 1;
        }

        float oldMinOrDoubtful = oldClassBreaks.getLowerValue(k);
        float oldMax = oldClassBreaks.getLowerValue(oldClassBreaks.size() - 1);

        // A NaN ordinal value means a plain linear stretch. Otherwise, values above and below the
        // ordinal value are scaled separately and the ordinal value itself stays fixed.
        float classBreakOrdinalValue = oldClassBreaks.getOrdinalValue();
        float[] classValuesOld = oldClassBreaks.getLowerValues();
        float[] classValuesNew = new float[classValuesOld.length];

        if (Float.isNaN(classBreakOrdinalValue)) {
            if (viewMax == viewMinOrDoubtful)
                JOptionPane.showMessageDialog(ownerComponent, Messages.get("GridDisplayWarning.AllGridCellsWithinViewExtentHaveTheSameValue"), Messages.get("GridDisplayWarningTitle.CannotRescaleClassification"), JOptionPane.WARNING_MESSAGE);

            // For example, old values 10, 12, 14 and view range 20..40 give a factor of 20/4 = 5,
            // so the new values are 20, 30, 40. A zero-width old or view range uses factor 1,
            // which only shifts the values. The warning above is informational; rescaling still
            // goes on.
            float scaleFactor = (viewMax == viewMinOrDoubtful || oldMax == oldMinOrDoubtful) ? 1 : (viewMax - viewMinOrDoubtful) / (oldMax - oldMinOrDoubtful);
            for (int i = k; i < classValuesNew.length; i++) {
                classValuesNew[i] = (classValuesOld[i] - oldMinOrDoubtful) * scaleFactor + viewMinOrDoubtful;
            }
            if (k > 0) classValuesNew[0] = classValuesOld[0];
        } else {
            if (viewMax == classBreakOrdinalValue && viewMinOrDoubtful == classBreakOrdinalValue)
                JOptionPane.showMessageDialog(ownerComponent, Messages.get("GridDisplayWarning.AllGridCellsWithinViewExtentHaveValuesEqualToTheConfiguredOrdinalValue"), Messages.get("GridDisplayWarningTitle.CannotRescaleClassification"), JOptionPane.WARNING_MESSAGE);

            // For example, with ordinal 0, old values -4, -2, 0, 2, 4 and view range -8..2, the
            // upper factor is 2/4 = 0.5 and the lower factor is -8/-4 = 2. The new values are -8,
            // -4, 0, 1, 2. A side that does not extend past the ordinal value in both the old and
            // the view range keeps factor 1.
            float upperValueScaleFactor = (viewMax > classBreakOrdinalValue && oldMax > classBreakOrdinalValue) ? (viewMax - classBreakOrdinalValue) / (oldMax - classBreakOrdinalValue) : 1;
            float lowerValueScaleFactor = (viewMinOrDoubtful < classBreakOrdinalValue && oldMinOrDoubtful < classBreakOrdinalValue) ? (viewMinOrDoubtful - classBreakOrdinalValue) / (oldMinOrDoubtful - classBreakOrdinalValue) : 1;

            for (int i = 0; i < classValuesNew.length; i++) {
                if (classValuesOld[i] > classBreakOrdinalValue)
                    classValuesNew[i] = (classValuesOld[i] - classBreakOrdinalValue) * upperValueScaleFactor + classBreakOrdinalValue;
                else if (classValuesOld[i] < classBreakOrdinalValue)
                    classValuesNew[i] = (classValuesOld[i] - classBreakOrdinalValue) * lowerValueScaleFactor + classBreakOrdinalValue;
                else
                    classValuesNew[i] = classValuesOld[i];
            }
        }

        // A NaN resolution is treated as 1. The values are first rounded at that resolution, and
        // the loop below then multiplies the reciprocal by 10 on each retry, keeping more digits,
        // for at most 100 tries.
        float reciprocalResolution = MathUtils.getReciprocalResolution(Float.isNaN(resolution) ? 1 : resolution);
        float[] classRoundedValues = new float[classValuesNew.length];
        for (int i = 0; i < classRoundedValues.length; i++)
            classRoundedValues[i] = MathUtils.roundToReciprocalResolution(classValuesNew[i], reciprocalResolution);

        // refine the rounding until the rounded class values are ascending again
        int i = 0;
        while (!FloatArrayUtils.isAscending(classRoundedValues) && i < 100) {
            reciprocalResolution *= 10;
            for (int j = 0; j < classRoundedValues.length; j++)
                classRoundedValues[j] = MathUtils.roundToReciprocalResolution(classValuesNew[j], reciprocalResolution);
            i++;
        }
        if (i >= 100) return oldClassBreaks;

        // Only the lower values are replaced; the other class break settings are carried over by
        // newLowerValues.
        return oldClassBreaks.newLowerValues(classRoundedValues, null);
    }

    /**
     * A left double-click in the colour column (column 0) of the class break table opens a colour
     * chooser for that row. The event source must be a JTable. The original breaks are returned
     * unchanged for any other click or when the chooser is cancelled.
     */
    static ClassBreaks editClassBreakColorOnMouseEvent(ClassBreaks classBreaks, MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) return classBreaks;
        if (e.getClickCount() != 2) return classBreaks;

        Point cursor = e.getPoint();
        JTable table = (JTable) e.getSource();
        int row = table.rowAtPoint(cursor);
        int column = table.columnAtPoint(cursor);
        if (column != 0) return classBreaks;

        Color initialColor = classBreaks.getColor(row);
        Color newColor = JColorChooser.showDialog(e.getComponent(), Messages.get("GridDisplay.ChooseColor"), initialColor);
        if (newColor == null) return classBreaks;

        Color[] classColors = new Color[classBreaks.size()];
        for (int i = 0; i < classColors.length; i++)
            classColors[i] = classBreaks.getColor(i);
        // The chosen colour keeps the alpha of the row's previous colour. A row that had no colour
        // becomes transparent.
        classColors[row] = (initialColor == null) ? ColorUtils.TRANSPARENT_COLOR : ColorUtils.createAlphaColor(newColor, initialColor.getAlpha());
        return classBreaks.newColors(classColors);
    }

    /**
     * Hides any existing comment layer first, so it stays hidden and null is returned when no
     * active defaults configure comment positioning. Otherwise it obtains the map bean's
     * "commentLayer", places it in the configured corner and shows it. The caller must keep the
     * returned reference.
     */
    static CornerLabelLayer initCommentLayer(GridDisplayComplexType gridDisplayComplexType, BufferedMapBeanx mapBean, GridDisplay.GridPlot gridPlot, CornerLabelLayer commentLayer) {
        if (commentLayer != null) commentLayer.setVisible(false);
        GridDisplayDefaultsComplexType commentPositioning = GridDisplayUtils.getActiveDefaults(gridDisplayComplexType, gridPlot, gridDisplayDefaults -> gridDisplayDefaults.getCommentPositioning() != null);
        if (commentPositioning == null) return null;

        commentLayer = MapBeanCastorUtils.addLayersIfAbsent(mapBean, "commentLayer", new CornerLabelLayer[1])[0];
        commentLayer.setPosition(MapBeanCastorUtils.toCornerLabelLayerPosition(commentPositioning.getCommentPositioning()));
        commentLayer.setVisible(true);
        return commentLayer;
    }

    /**
     * Follows the same pattern as initCommentLayer for the "timeLabelsLayer". It is driven by the
     * first active defaults entry that has time display labels configured.
     */
    static CornerLabelLayer initTimeLabelsLayer(GridDisplayComplexType gridDisplayComplexType, BufferedMapBeanx mapBean, GridDisplay.GridPlot gridPlot, CornerLabelLayer timeLabelsLayer) {
        if (timeLabelsLayer != null) timeLabelsLayer.setVisible(false);
        GridDisplayDefaultsComplexType timeDisplayGridDisplayDefaults = GridDisplayUtils.getActiveDefaults(gridDisplayComplexType, gridPlot, gridDisplayDefaults -> gridDisplayDefaults.getTimeDisplayLabels() != null);
        if (timeDisplayGridDisplayDefaults == null) return null;

        timeLabelsLayer = MapBeanCastorUtils.addLayersIfAbsent(mapBean, "timeLabelsLayer", new CornerLabelLayer[1])[0];
        timeLabelsLayer.setPosition(MapBeanCastorUtils.toCornerLabelLayerPosition(timeDisplayGridDisplayDefaults.getTimeDisplayLabels()));
        timeLabelsLayer.setVisible(true);
        return timeLabelsLayer;
    }


    /**
     * Hides the previous logo layer and returns null when the plot has no logo. Otherwise it
     * positions the map bean's "logoLayer" and loads the image named in the plot from the map
     * layer files. A missing or unreadable file is logged as a configuration error and gives null
     * without showing the layer.
     */
    static LogoLayer initLogoLayer(GridPlotComplexType gridPlotComplexType, BufferedMapBeanx mapBean, LogoLayer logoLayer, ConfigFileSelection<MapLayerDescriptor> mapLayers, ConfigFile configFile) {
        if (logoLayer != null) logoLayer.setVisible(false);
        LogoComplexType gridPlotLogo = gridPlotComplexType.getLogo();
        if (gridPlotLogo == null) return null;

        logoLayer = MapBeanCastorUtils.addLayersIfAbsent(mapBean, "logoLayer", new LogoLayer[1])[0];
        logoLayer.setPosition(MapBeanCastorUtils.toCornerLabelLayerPosition(gridPlotLogo.getPosition()));
        ConfigFile logoFile = mapLayers.get(gridPlotLogo.getImageFile());
        if (logoFile == null) {
            log.error("Config.Error: Logo file does not exist\n" + gridPlotLogo.getImageFile() + "\n" + configFile);
            return null;
        } else {
            // try-with-resources closes the logo stream whether or not loading succeeds.
            try (InputStream logoInputStream = logoFile.createInputStream()) {
                logoLayer.setLogo(GraphicsUtilities.loadCompatibleImage(logoInputStream));
            } catch (IOException e) {
                log.error("Config.Error: Failed to load\n" + logoFile + "\n" + configFile);
                return null;
            }
        }
        logoLayer.setVisible(true);
        return logoLayer;
    }

    /**
     * Plain-text footers get a fixed height of 17 pixels scaled by the display scaling, for
     * example 25 pixels at 150 percent. HTML footers are laid out at the slider panel's width.
     * Their height is capped at a fifth of the panel's height, with the scaled 17 pixels as a
     * floor that wins over the cap.
     */
    static void resizeFooter(JPanel timeSliderPanel, JLabel footer) {
        View view = (View) footer.getClientProperty("html");
        if (view == null) {
            footer.setPreferredSize(new Dimension(timeSliderPanel.getWidth(), 17 * SwingUtils.getDisplayScalingPercentage() / 100));
        } else {
            // Setting the view's width first makes the preferred vertical span reflect line
            // wrapping at that width.
            view.setSize(timeSliderPanel.getWidth(), 0f);
            int prefHeight = Math.max(Math.min(MathUtils.ceil(view.getPreferredSpan(View.Y_AXIS)), timeSliderPanel.getHeight() / 5), 17 * SwingUtils.getDisplayScalingPercentage() / 100);
            footer.setPreferredSize(new Dimension(timeSliderPanel.getWidth(), prefHeight));
        }
    }

    /**
     * The last-value check box is shown unless the configuration explicitly sets the hide flag to
     * true.
     */
    static boolean getLastValueCheckBoxVisible(GridPlotComplexTypeChoice3 gridPlotComplexTypeChoice3) {
        return gridPlotComplexTypeChoice3 == null || !gridPlotComplexTypeChoice3.hasHideLastValueCheckBox() || !gridPlotComplexTypeChoice3.getHideLastValueCheckBox();
    }

    /**
     * As below with the length of the loaded period (before aggregation) as the animation step
     * hint; no period caps nothing.
     */
    static TimeStep[] getAggregationTimeSteps(GridPlotComplexTypeChoice3 gridPlotComplexTypeChoice3, TimeSteps timeSteps, TimeZone timeZone, TimeSeriesSets timeSeriesSets, Period loadedPeriod, ConfigFile configFile) {
        // Null, NEVER and ANY_TIME are compared by identity. They map to Long.MAX_VALUE, which the
        // overload below treats as no cap.
        long hint = loadedPeriod == null || loadedPeriod == Period.NEVER || loadedPeriod == Period.ANY_TIME ? Long.MAX_VALUE : loadedPeriod.getEndTime() - loadedPeriod.getStartTime();
        return getAggregationTimeSteps(gridPlotComplexTypeChoice3, timeSteps, timeZone, timeSeriesSets, hint, configFile);
    }

    /**
     * Returns the time steps the user can aggregate over, starting with the series' own step, or
     * an empty array when aggregation does not apply. The series must share one equidistant step.
     * Configured steps smaller than the series step are logged and dropped.
     */
    static TimeStep[] getAggregationTimeSteps(GridPlotComplexTypeChoice3 gridPlotComplexTypeChoice3, TimeSteps timeSteps, TimeZone timeZone, TimeSeriesSets timeSeriesSets, long animationStepHintMillis, ConfigFile configFile) {
        if (gridPlotComplexTypeChoice3 == null || gridPlotComplexTypeChoice3.hasHideLastValueCheckBox())
            return TimeStep.clasz.emptyArray();

        TimeStep timeSeriesTimeStep = timeSeriesSets.getTimeStep();
        if (timeSeriesTimeStep == null) {
            log.error("Config.Error: All time series should share the same time step when aggregation time spans configured\n" + configFile);
            return TimeStep.clasz.emptyArray();
        }
        if (timeSeriesTimeStep == IrregularTimeStep.INSTANCE) {
            log.error("Config.Error: Non equidistant time step not allowed when aggregation time spans configured\n" + configFile);
            return TimeStep.clasz.emptyArray();
        }

        TimeStep[] aggregatedTimeSteps = getConfiguredTimeSteps(gridPlotComplexTypeChoice3, timeSteps, timeZone, configFile);
        ArrayBuilder<TimeStep> timeStepSetBuilder = TimeStep.clasz.newArrayBuilder();
        timeStepSetBuilder.add(timeSeriesTimeStep);
        boolean moreThanAnimationStep = false;
        for (TimeStep aggregatedTimeStep : aggregatedTimeSteps) {
            // For example, with a 1 h series step, a 24 h hint and configured 3 h and 48 h steps:
            // 3 h is kept, and 48 h - 1 h = 47 h reaches the hint, so it is dropped. The result is
            // 1 h, 3 h, 24 h. A hint of 0 or Long.MAX_VALUE disables this cap.
            if (TimeStepUtils.compareByMillis(timeSeriesTimeStep, aggregatedTimeStep) > 0)
                log.error("Config.Error: configured aggregation time step '" + aggregatedTimeStep + "' is smaller than the timeStep of the configured time series for this grid plot: '" + timeSeriesTimeStep + "'.");
            else if (animationStepHintMillis != 0 && animationStepHintMillis != Long.MAX_VALUE && aggregatedTimeStep.getMinimumStepMillis() - timeSeriesTimeStep.getMinimumStepMillis() >= animationStepHintMillis)
                moreThanAnimationStep = true;
            else
                timeStepSetBuilder.add(aggregatedTimeStep);
        }
        // All steps dropped for exceeding the hint are replaced by one step equal to the hint
        // itself.
        if (moreThanAnimationStep)
            timeStepSetBuilder.add(RelativeEquidistantTimeStep.getInstance(animationStepHintMillis, 0));
        return timeStepSetBuilder.build();
    }

    /**
     * Reads the configured aggregation spans in a fixed order of precedence: moving average,
     * moving accumulation, accumulation spans, then accumulation time steps. Only the first kind
     * present is used, and the spans become relative equidistant steps. Any failure is logged and
     * gives an empty array.
     */
    private static TimeStep[] getConfiguredTimeSteps(GridPlotComplexTypeChoice3 complexTypeChoice3, TimeSteps timeSteps, TimeZone timeZone, ConfigFile configFile) {
        try {
            if (complexTypeChoice3.getMovingAverageTimeSpanCount() > 0)
                return toRelativeTimeSteps(CastorUtils.createTimeSpansFromCastor(complexTypeChoice3.getMovingAverageTimeSpan(), configFile));
            else if (complexTypeChoice3.getMovingAccumulationTimeSpanCount() > 0)
                return toRelativeTimeSteps(CastorUtils.createTimeSpansFromCastor(complexTypeChoice3.getMovingAccumulationTimeSpan(), configFile));
            else if (complexTypeChoice3.getAccumulationTimeSpanCount() > 0)
                return toRelativeTimeSteps(CastorUtils.createTimeSpansFromCastor(complexTypeChoice3.getAccumulationTimeSpan(), configFile));
            else if (complexTypeChoice3.getAccumulationTimeStepCount() > 0)
                return DataStoreCastorUtils.createTimeStepsFromCastor(complexTypeChoice3.getAccumulationTimeStep(), timeSteps, timeZone, configFile);
            else if (complexTypeChoice3.hasHideLastValueCheckBox()) return TimeStep.clasz.emptyArray();
            else throw new RuntimeException("invalid xsd");
        } catch (Exception e) {
            log.error(e);
            return TimeStep.clasz.emptyArray();
        }
    }

    /**
     * Uses the same precedence as getConfiguredTimeSteps, so the type matches the steps derived
     * from the same configuration. No configuration or a hide flag means NONE, and every kind
     * other than moving average counts as accumulation.
     */
    static TimeSeriesAggregationUtils.AggregationType getAggregationType(GridPlotComplexTypeChoice3 complexTypeChoice3) {
        if (complexTypeChoice3 == null || complexTypeChoice3.hasHideLastValueCheckBox()) return TimeSeriesAggregationUtils.AggregationType.NONE;
        if (complexTypeChoice3.getMovingAverageTimeSpanCount() > 0) return TimeSeriesAggregationUtils.AggregationType.AVERAGE;
        if (complexTypeChoice3.getMovingAccumulationTimeSpanCount() > 0) return TimeSeriesAggregationUtils.AggregationType.ACCUMULATION;
        if (complexTypeChoice3.getAccumulationTimeSpanCount() > 0) return TimeSeriesAggregationUtils.AggregationType.ACCUMULATION;
        if (complexTypeChoice3.getAccumulationTimeStepCount() > 0) return TimeSeriesAggregationUtils.AggregationType.ACCUMULATION;

        throw new RuntimeException("invalid xsd");
    }

    /**
     * Only the two moving kinds count. Plain accumulation spans and steps return false.
     */
    static boolean isMovingAggregationTimeConfigured(GridPlotComplexTypeChoice3 complexTypeChoice3) {
        if (complexTypeChoice3 == null)
            return false;
        if (complexTypeChoice3.getMovingAverageTimeSpanCount() > 0)
            return true;
        if (complexTypeChoice3.getMovingAccumulationTimeSpanCount() > 0)
            return true;

        return false;
    }

    /**
     * Each span becomes a relative equidistant step with offset 0, keeping the input order.
     */
    private static RelativeEquidistantTimeStep[] toRelativeTimeSteps(long[] timeSpanMillis) {
        final RelativeEquidistantTimeStep[] timeSteps = new RelativeEquidistantTimeStep[timeSpanMillis.length];
        for (int i = 0; i < timeSteps.length; i++)
            timeSteps[i] = RelativeEquidistantTimeStep.getInstance(timeSpanMillis[i], 0);
        return timeSteps;
    }

    /**
     * As getAggregationLabelText(timeStep, animationStepMillis) without an animation step.
     */
    static String getAggregationLabelText(TimeStep timeStep) {
        return getAggregationLabelText(timeStep, Long.MAX_VALUE);
    }

    /**
     * Produces a short label such as "3 hours" for an aggregation step. It returns "all" for an
     * unbounded step without an animation step and null when the step has its own label.
     * Non-equidistant steps fall back to the span of a complex step or to toString.
     */
    static String getAggregationLabelText(TimeStep timeStep, long animationStepMillis) {
        String labelText = null;
        long timeStepMillis = timeStep.getMaximumStepMillis();
        // The else binds to the inner if. An unbounded step with a bounded animation step is
        // therefore measured by the animation step length instead.
        if (timeStepMillis == Long.MAX_VALUE) if (animationStepMillis == Long.MAX_VALUE) return "all";
        else timeStepMillis = animationStepMillis;

        if (timeStep.getLabel() != null) return null;
        if (timeStep.isEquidistantMillis()) {
            TimeUnit timeUnit = TimeUnit.getLargestUnit(timeStepMillis, TimeUnit.SECOND);
            // The length is divided by the chosen unit and truncated to an int. For example, 10
            // 800 000 ms with an hour unit gives 3.
            int value = (int) (timeStepMillis / timeUnit.getMillis());
            labelText = value + " " + timeUnit.getLocaleName();
        } else if (timeStep instanceof ComplexEquidistantTimeStep) {
            TimeSpan span = ((ComplexEquidistantTimeStep) timeStep).getSpan();
            labelText = span.getMultiplier() + " " + span.getTimeUnit().getLocaleName();
        } else {
            labelText = timeStep.toString();
        }
        return labelText;
    }

    /**
     * Maps a value onto a 0..10000 slider over the range. For example, range 0..50 and value 12.5
     * give 0.25 * 10000 = 2500. Out-of-range values are clamped. With a zero extent the double
     * division gives infinity or NaN, which the int cast and the clamps turn into 0 or 10000.
     */
    static int calculateLayerReferenceSliderPosition(float layerReference, FloatRange valueRange) {
        final int layerRefPos = (int) ((double) (layerReference - valueRange.getLowerValue()) / valueRange.getExtent() * 10000d);
        if (layerRefPos < 0) return 0;
        if (layerRefPos > 10000) return 10000;
        return layerRefPos;
    }

    /**
     * Shows a single coordinate pair in the datum's own units and returns it converted to WGS
     * 1984. Input that does not parse is logged and the same panel, with the text kept, is shown
     * again. Cancel or close returns null.
     */
    static Wgs1984Point showCoordinateDialog(Component ownerComponent, GeoDatum geoDatum) {
        List<JTextField> xFields = new ArrayList<>();
        List<JTextField> yFields = new ArrayList<>();
        JPanel panel = createXYPanel(geoDatum, xFields, yFields);
        while (JOptionPane.showConfirmDialog(
                ownerComponent,
                panel,
                Messages.get("GridDisplay.EnterCoordinates"),
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            try {
                return parsePoint(geoDatum, xFields, yFields, 0);
            } catch (NumberFormatException e) {
                log.warn("Unable to interpret input values as a number, expected decimal separator: " + TextUtils.getDecimalSeparator());
            }
        }
        return null;
    }

    /**
     * Edits a list of profile points, starting from initPoints or from two empty rows. Each "Add
     * Point" press adds an empty row and reshows the dialog. OK parses every row into WGS 1984,
     * and a parse error reshows the dialog. Any other answer, including closing the dialog,
     * returns null.
     */
    static GeoMultiPoint showProfilesCoordinatesDialog(Component ownerComponent, GeoDatum geoDatum, GeoMultiPoint initPoints) {
        JPanel panel = new JPanel();
        panel.setLayout(new VerticalLayout());

        List<JTextField> xFields = new ArrayList<>();
        List<JTextField> yFields = new ArrayList<>();

        if (initPoints.isEmpty()) {
            panel.add(createXYPanel(geoDatum, xFields, yFields));
            panel.add(createXYPanel(geoDatum, xFields, yFields));
        } else {
            for (int i = 0, size = initPoints.size(); i < size; i++)
                panel.add(createXYPanel(geoDatum, xFields, yFields));

            // Meter-based datums are shown with 2 decimals and degree-based datums with 4, using
            // the locale's decimal separator.
            int fractionDigits = geoDatum.isUsingMeters() ? 2 : 4;
            for (int i = 0, size = initPoints.size(); i < size; i++) {
                xFields.get(i).setText(TextUtils.format(
                        initPoints.getX(i), TextUtils.getDecimalSeparator(),
                        fractionDigits, fractionDigits, new char[100]));

                yFields.get(i).setText(TextUtils.format(
                        initPoints.getY(i), TextUtils.getDecimalSeparator(),
                        fractionDigits, fractionDigits, new char[100]));
            }
        }

        while (true) {
            int answer = JOptionPane.showOptionDialog(
                    ownerComponent, panel,
                    Messages.get("GridDisplay.EnterCoordinates"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE,
                    null,
                    new Object[]{Messages.get("GridDisplay.AddPoint"),
                            UIManager.getString("OptionPane.okButtonText"),
                            UIManager.getString("OptionPane.cancelButtonText")},
                    UIManager.getString("OptionPane.okButtonText"));

            // The answer is the index in the options array: 0 is Add Point, 1 is OK, 2 is Cancel,
            // and -1 means the dialog was closed.
            if (answer == 0) { // "Add Point" button pressed
                panel.add(createXYPanel(geoDatum, xFields, yFields));
            } else if (answer == 1) { // "Ok" button pressed
                try {
                    List<Wgs1984Point> profilesGeoPoints = new ArrayList<>();
                    for (int i = 0, size = xFields.size(); i < size; i++)
                        profilesGeoPoints.add(parsePoint(geoDatum, xFields, yFields, i));

                    return new LargeGeoMultiPoint(GeoDatum.WGS_1984,
                            profilesGeoPoints.toArray(new Wgs1984Point[profilesGeoPoints.size()]));
                } catch (NumberFormatException e) {
                    log.warn("Unable to interpret input values as a number, expected decimal separator: " + TextUtils.getDecimalSeparator());
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Adds one row of x and y fields to the shared lists and returns its panel. Only the first row
     * registers a listener that moves focus into the first visible field once the dialog lays it
     * out.
     */
    private static JPanel createXYPanel(GeoDatum geoDatum, List<JTextField> xFields, List<JTextField> yFields) {
        JTextField xField = new JTextField(5);
        JTextField yField = new JTextField(5);
        if (xFields.isEmpty()) {
            JTextField focusField = geoDatum.isUsingMeters() ? xField : yField;
            focusField.addComponentListener(new ComponentResizedAdapter(
                    event -> EventQueue.invokeLater(focusField::requestFocusInWindow)));
        }

        xFields.add(xField);
        yFields.add(yField);

        JPanel panel = new JPanel();
        // Degree-based datums show latitude first, in the y field, and longitude second, in the x
        // field. Meter datums show x then y.
        panel.add(new JLabel(geoDatum.isUsingMeters() ? "x:" : "latitude"));
        panel.add(geoDatum.isUsingMeters() ? xField : yField);
        panel.add(Box.createHorizontalStrut(15));
        panel.add(new JLabel(geoDatum.isUsingMeters() ? "y:" : "longitude"));
        panel.add(geoDatum.isUsingMeters() ? yField : xField);
        return panel;
    }

    /**
     * Parses the row with the locale's decimal separator and converts it from the given datum to
     * WGS 1984 with z set to 0. A NumberFormatException from parsing reaches the caller.
     */
    private static Wgs1984Point parsePoint(GeoDatum geoDatum, List<JTextField> xFields, List<JTextField> yFields, int index) {
        return (Wgs1984Point) GeoPointUtils.ensureGeoDatum(geoDatum.createXYZ(
                TextUtils.parseDouble(xFields.get(index).getText(), TextUtils.getDecimalSeparator()),
                TextUtils.parseDouble(yFields.get(index).getText(), TextUtils.getDecimalSeparator()),
                0), GeoDatum.WGS_1984);
    }

    /**
     * Asks for a new class break range prefilled from the current one. It returns only when max is
     * strictly greater than min. Otherwise the dialog reappears, silently when the values parse
     * and with a log warning when they do not. Cancel returns null.
     */
    public static FloatRange showRescaleClassBreaksDialog(Component ownerComponent, FloatRange classBreakRange, DecimalFormat decimalFormat) {
        JTextField minField = new JTextField(10);
        JTextField maxField = new JTextField(10);
        minField.setText(decimalFormat.format(classBreakRange.getLowerValue()));
        maxField.setText(decimalFormat.format(classBreakRange.getUpperValue()));

        JPanel panel = new JPanel();
        panel.add(new JLabel("min"));
        panel.add(minField);
        panel.add(Box.createHorizontalStrut(15));
        panel.add(new JLabel("max"));
        panel.add(maxField);
        minField.addComponentListener(new ComponentResizedAdapter(
                event -> EventQueue.invokeLater(minField::requestFocusInWindow)));

        while (JOptionPane.showConfirmDialog(
                ownerComponent,
                panel,
                Messages.get("GridDisplay.EnterClassBreaksRange"),
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            try {
                float min = getValue(minField, decimalFormat);
                float max = getValue(maxField, decimalFormat);
                if (max > min) return new FloatRange(min, max);
            } catch (NumberFormatException e) {
                log.warn("Unable to interpret " + minField.getText() + ", or " + maxField.getText() + " as a number.");
            }
        }
        return null;
    }

    /**
     * Strips the format's grouping separators before parsing with its decimal separator. For
     * example, "1,234.5" with ',' grouping and '.' decimal parses as 1234.5.
     */
    private static float getValue(JTextField textField, DecimalFormat decimalFormat) {
        String displayValue = textField.getText();
        char groupingSeparator = decimalFormat.getDecimalFormatSymbols().getGroupingSeparator();
        if (displayValue.indexOf(groupingSeparator) != -1)
            displayValue = TextUtils.removeCharacters(displayValue, new char[]{groupingSeparator});
        return TextUtils.parseFloat(displayValue, decimalFormat.getDecimalFormatSymbols().getDecimalSeparator());
    }

    /**
     * True only when the plot has no obsolete time series set choice, no data, quad tree or track
     * layer, and at least one WMS layer. Animated layer choices of any other kind are ignored.
     */
    public static boolean containsOnlyWmsLayers(GridPlotComplexType gridPlotComplexType) {
        GridPlotComplexTypeChoice gridPlotComplexTypeChoice = gridPlotComplexType.getGridPlotComplexTypeChoice();
        if (gridPlotComplexTypeChoice.getObsoleteTimeSeriesSetChoice() != null) return false;

        boolean containsWmsLayer = false;
        for (int i = 0; i < gridPlotComplexTypeChoice.getAnimatedLayerChoiceCount(); i++) {
            AnimatedLayerChoice animatedLayerChoice = gridPlotComplexTypeChoice.getAnimatedLayerChoice(i);
            if (animatedLayerChoice.getDataLayer() != null) return false;
            else if (animatedLayerChoice.getQuadTreeLayerSequence() != null) return false;
            else if (animatedLayerChoice.getTrackLayer() != null) return false;
            else if (animatedLayerChoice.getWmsLayer() != null) containsWmsLayer = true;
        }
        return containsWmsLayer;
    }

    /**
     * Returns the class label for the value with a leading space so it can be appended to other
     * text. It returns an empty string when there are no class breaks, the value falls in no
     * class, or the class has no label.
     */
    static String getClassBreakLabel(CoverageLayer coverageLayer, float value) {
        final ClassBreaks classBreaks = coverageLayer.getClassBreaks();
        if (classBreaks == null) return "";
        int classIndex = classBreaks.getClassBreakIndex(value);
        if (classIndex == -1) return "";
        String classLabel = classBreaks.getLabel(classIndex);
        return (classLabel == null) ? "" : " " + classLabel;
    }

    /**
     * Picks a plot from the selection in four passes of falling specificity: the same parameter,
     * the same parameter group, the same unit, then any plot. It throws when the selection holds
     * no plot. From the second pass on, parameter and its group are dereferenced.
     */
    static GridDisplay.GridPlot getFirstGridPlot(List<GridDisplay.Node> selectedNodes, Parameter parameter) {
        for (GridDisplay.Node node : selectedNodes)
            if (node instanceof GridDisplay.GridPlot && ObjectUtils.same(parameter, ((GridDisplay.GridPlot) node).getParameter()))
                return (GridDisplay.GridPlot) node;

        for (GridDisplay.Node node : selectedNodes)
            if (node instanceof GridDisplay.GridPlot && ObjectUtils.same(parameter.getGroup(), ((GridDisplay.GridPlot) node).getParameter().getGroup()))
                return (GridDisplay.GridPlot) node;

        for (GridDisplay.Node node : selectedNodes)
            if (node instanceof GridDisplay.GridPlot && TextUtils.equals(parameter.getGroup().getUnit(), ((GridDisplay.GridPlot) node).getParameter().getGroup().getUnit()))
                return (GridDisplay.GridPlot) node;

        for (GridDisplay.Node node : selectedNodes)
            if (node instanceof GridDisplay.GridPlot) return (GridDisplay.GridPlot) node;

        throw new IllegalArgumentException("no plots");
    }
}
