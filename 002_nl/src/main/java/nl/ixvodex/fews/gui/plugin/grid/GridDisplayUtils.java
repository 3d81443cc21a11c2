/*
 * Static helpers for the grid display plugin, with no shared state beyond a message bundle and a
 * logger. They find group and plot nodes in the display tree and pick the defaults block that
 * applies to a plot. They build a plot's time series sets and derive aggregation time steps and
 * labels from its configuration. They export the current frame, sketches, contours and grid
 * geometry to shape, ASCII grid or PNG files, and create, rescale and recolor class breaks. Every
 * export goes through a file chooser first and shows write failures in a message dialog instead of
 * throwing. The input dialogs loop until the entries parse or the user cancels.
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
import java.util.Set;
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
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.castor.AnimatedLayerChoice;
import nl.ixvodex.fews.castor.GeoMapComplexType;
import nl.ixvodex.fews.castor.GridDisplayComplexType;
import nl.ixvodex.fews.castor.GridDisplayDefaultsComplexType;
import nl.ixvodex.fews.castor.GridPlotComplexType;
import nl.ixvodex.fews.castor.GridPlotComplexTypeChoice;
import nl.ixvodex.fews.castor.GridPlotComplexTypeChoice2;
import nl.ixvodex.fews.castor.LogoComplexType;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.pi.EsriAsciiGridSerializer;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.libx.openmap.CornerLabelLayer;
import nl.ixvodex.libx.openmap.CoverageLayer;
import nl.ixvodex.libx.openmap.LogoLayer;
import nl.ixvodex.libx.openmap.SketchLayer;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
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
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils.AggregationType;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;
import org.jdesktop.swingx.VerticalLayout;

import static nl.ixvodex.fews.common.config.CastorUtils.createTimeSpansFromCastor;
import static nl.ixvodex.fews.util.MapBeanCastorUtils.addLayersIfAbsent;
import static nl.ixvodex.fews.util.MapBeanCastorUtils.createCoverageLayerTimeSeries;
import static nl.ixvodex.fews.util.MapBeanCastorUtils.toCornerLabelLayerPosition;
import static nl.ixvodex.fews.util.language.Messages.initLanguage;
import static nl.ixvodex.util.ColorUtils.TRANSPARENT_COLOR;
import static nl.ixvodex.util.ColorUtils.createAlphaColor;
import static nl.ixvodex.util.ExceptionUtils.getMessage;
import static nl.ixvodex.util.FileUtils.getFileWithOtherExtension;
import static nl.ixvodex.util.FloatArrayUtils.isAscending;
import static nl.ixvodex.util.MathUtils.getReciprocalResolution;
import static nl.ixvodex.util.MathUtils.roundToReciprocalResolution;
import static nl.ixvodex.util.TextUtils.format;
import static nl.ixvodex.util.TextUtils.leftFrom;
import static nl.ixvodex.util.TextUtils.parseFloat;
import static nl.ixvodex.util.TextUtils.removeCharacters;
import static nl.ixvodex.util.timeseries.CoverageUtils.write;
import static org.jdesktop.swingx.graphics.GraphicsUtilities.loadCompatibleImage;

public final class GridDisplayUtils {
	/**
	 * Bundle for this package, loaded once when the class initialises. Most methods read their
	 * strings from GridDisplay.MESSAGES instead; the AddPoint and EnterClassBreaksRange keys come
	 * from this one.
	 */
	static final Messages MESSAGES = initLanguage(GridDisplayUtils.class.getPackage().getName(), "messages");

	private static final Logger log = Logger.getLogger(GridDisplayUtils.class);

	/**
	 * Static-only holder; the private constructor keeps it from being instantiated.
	 */
	private GridDisplayUtils() {
		super();
	}

	/**
	 * Depth-first, pre-order search for a plot named plotName that sits directly under a group
	 * named groupName. It returns the first match in child order, or null when none exists.
	 * Example: root group "A" holds group "B", which holds plot "p". getNodeByName(root, "B", "p")
	 * fails the name test at "A", recurses into "B" and returns the "p" node.
	 */
	static DefaultMutableTreeNode getNodeByName(DefaultMutableTreeNode rootNode, String groupName, String plotName) {
		// First search the group and then the plot
		if (rootNode.getUserObject() instanceof GridDisplay.Group && ((GridDisplay.Group)rootNode.getUserObject()).getName().equals(groupName)) {
			// Only direct children of the matching group are checked here. Nested groups are
			// reached by the loop below and match only if they also carry groupName.
			for (int i = 0; i < rootNode.getChildCount(); ++i) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode)rootNode.getChildAt(i);
				if (child.getUserObject() instanceof GridDisplay.GridPlot && ((GridDisplay.GridPlot)child.getUserObject()).getName().equals(plotName)) {
					return child;
				}
			}
		}

		// How deeper
		for (int i = 0; i < rootNode.getChildCount(); ++i) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)rootNode.getChildAt(i);
			// Only group children are descended into; plot children cannot contain further nodes
			// to search.
			if (child.getUserObject() instanceof GridDisplay.Group) {
				DefaultMutableTreeNode node = getNodeByName(child, groupName, plotName);
				if (node != null) {
					return node;
				}
			}
		}

		// Not found
		return null;
	}

	/**
	 * Unwraps a tree value, as passed to renderers and listeners, into its GridDisplay.Node, or
	 * returns null for other user objects. The value must be a DefaultMutableTreeNode, otherwise
	 * the cast throws ClassCastException.
	 */
	static GridDisplay.Node getNode(Object value) {
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)value;
		if (!(treeNode.getUserObject() instanceof GridDisplay.Node)) {
			return null;
		}
		return (GridDisplay.Node)treeNode.getUserObject();
	}

	/**
	 * Scans the defaults blocks in document order and returns the first geo map found. It returns
	 * null when no block has one, including when there are no blocks.
	 */
	public static GeoMapComplexType getFirstGeoMap(GridDisplayComplexType gridDisplay) {
		for (int i = 0, n = gridDisplay.getDefaultsCount(); i < n; ++i) {
			GeoMapComplexType geoMap = gridDisplay.getDefaults(i).getGeoMap();
			if (geoMap != null) {
				return geoMap;
			}
		}
		return null;
	}

	/**
	 * Decides whether one defaults block applies to a plot. A block that lists no parameter group,
	 * plot group or plot ids applies to every plot. Otherwise a match in any of the three lists is
	 * enough, so the lists combine as OR. A null plot never matches, not even an unrestricted
	 * block.
	 */
	private static boolean isActive(GridDisplayDefaultsComplexType defaults, GridDisplay.GridPlot plot) {
		if (plot == null) return false;
		if (defaults.getParameterGroupIdCount() == 0 &&
				defaults.getPlotGroupIdCount() == 0 &&
				defaults.getPlotIdCount() == 0) {
			return true;
		}

		ParameterGroup parameterGroup = plot.getParameterGroup();
		for (int i = 0, n = defaults.getParameterGroupIdCount(); i < n; ++i) {
			String id = defaults.getParameterGroupId(i);
			assert id != null;
			if (id.equals(parameterGroup.getId())) {
				return true;
			}
		}

		for (int i = 0, n = defaults.getPlotGroupIdCount(); i < n; ++i) {
			String parentId = defaults.getPlotGroupId(i);
			// A plot group id counts when it is in the plot's parentPlotGroupIds set.
			if (plot.parentPlotGroupIds.contains(parentId)) {
				return true;
			}
		}

		for (int i = 0, n = defaults.getPlotIdCount(); i < n; ++i) {
			if (TextUtils.equals(plot.getId(), defaults.getPlotId(i))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Maps an aggregation type to its localized label; only AVERAGE and ACCUMULATION have one.
	 * MAXIMUM and NONE throw, so callers must rule out NONE first, for example through
	 * getAggregationType.
	 */
	static String getAggregationTypeString(AggregationType aggregationType) {
		switch (aggregationType) {
			case AVERAGE:
				return GridDisplay.MESSAGES.getString("GridDisplay.average");
			case ACCUMULATION:
				return GridDisplay.MESSAGES.getString("GridDisplay.accumulation");
			case MAXIMUM:
				throw new UnsupportedOperationException("aggregationType MAXIMUM not supported in GridDisplay.");
			case NONE:
				throw new IllegalStateException("getAggregationTypeString should never be called when aggregationType == NONE");
			default:
				throw new IllegalArgumentException("Unknown aggregationType " + aggregationType);
		}
	}

	/**
	 * Returns null when nothing is selected or the selected node carries a user object that is not
	 * a GridDisplay.Node.
	 */
	static GridDisplay.Node getSelectedNode(JTree tree) {
		TreePath treePath = tree.getSelectionPath();
		if (treePath == null) {
			return null;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)treePath.getLastPathComponent();
		if (node == null) {
			return null;
		}
		if (!(node.getUserObject() instanceof GridDisplay.Node)) {
			return null;
		}
		return (GridDisplay.Node)node.getUserObject();
	}

	/**
	 * Collects the time series a grid plot draws. Coverage layer series come from the plot
	 * configuration, resolved in GMT and filtered by remainCoverageLayerTimeSeriesVisibleInSD.
	 * Track layer series come from the plot choice, with a Period created from timeZeroMillis.
	 * Both kinds end up in one TimeSeriesSets.
	 */
	public static TimeSeriesSets getTimeSeriesSets(RegionConfig regionConfig, ConfigFile configFile, GridPlotComplexType gridPlot, long timeZeroMillis) throws ValidationException {
		CoverageLayerTimeSeries[] coverageLayerTimeSerieses = createCoverageLayerTimeSeries(gridPlot, regionConfig, TimeZoneUtils.GMT, configFile);
		coverageLayerTimeSerieses = CoverageLayerTimeSeries.remainCoverageLayerTimeSeriesVisibleInSD(coverageLayerTimeSerieses);
		TrackLayerTimeSeries[] trackLayerTimeSerieses =
				MapBeanCastorUtils.createTrackLayerTimeSeries(gridPlot.getGridPlotComplexTypeChoice(), regionConfig, TimeZoneUtils.GMT, configFile, Period.create(timeZeroMillis));

		// The branches skip the join when one kind is empty. When both are empty, the empty track
		// array is the one passed to create.
		if (coverageLayerTimeSerieses.length == 0) {
			return TimeSeriesSets.create(trackLayerTimeSerieses);
		} else {
			if (trackLayerTimeSerieses.length == 0) {
				return TimeSeriesSets.create(coverageLayerTimeSerieses);
			} else {
				// Both kinds present: they are joined in one provider array, coverage providers
				// first.
				TimeSeriesSetsProvider[] tss = TimeSeriesSetsProvider.clasz.join(new TimeSeriesSetsProvider[][]{
						coverageLayerTimeSerieses,
						trackLayerTimeSerieses
				});
				return TimeSeriesSets.create(tss);
			}
		}
	}

	/**
	 * Returns the first defaults block in document order that passes the predicate and is active
	 * for the plot, or null. The predicate runs first, so blocks lacking the wanted element are
	 * skipped even when they match the plot. Example: defaults[0] has no comment positioning and
	 * applies to all plots, and defaults[1] has one for plot "p". For "p" this returns
	 * defaults[1]; for any other plot it returns null.
	 */
	static GridDisplayDefaultsComplexType getActiveDefaults(GridDisplayComplexType gridDisplay, GridDisplay.GridPlot plot, Predicate<GridDisplayDefaultsComplexType> predicate) {
		for (int i = 0, n = gridDisplay.getDefaultsCount(); i < n; ++i) {
			GridDisplayDefaultsComplexType defaults = gridDisplay.getDefaults(i);
			if (predicate.test(defaults)) {
				if (isActive(defaults, plot)) {
					return defaults;
				}
			}
		}
		return null;
	}

	/**
	 * Marks every node's time series info as stale and hides the node. The three fields are reset
	 * together so a later recomputation starts from a consistent state.
	 */
	static void clearTimeSeriesInfos(List<GridDisplay.Node> nodes) {
		for (GridDisplay.Node node : nodes) {
			node.timeSeriesInfo = null;
			node.timeInfoAppliedToParents = false;
			node.visible = false;
		}
	}

	/**
	 * Selective reset. Only grid plots that have info and time series sets, and whose sets the
	 * view reports dirty for the given groups and series ids, are reset. Group nodes and plots
	 * without sets keep their state.
	 */
	static void clearTimeSeriesInfos(List<GridDisplay.Node> nodes, Set<TimeSeriesGroup> timeSeriesGroups, Set<String> seriesIds, TimeSeriesView timeSeriesView) {
		for (GridDisplay.Node node : nodes) {
			if (node.timeSeriesInfo == null) continue;
			if (node instanceof GridDisplay.GridPlot) {
				TimeSeriesSets tss = ((GridDisplay.GridPlot)node).timeSeriesSets;
				if (tss == null) continue;
				if (timeSeriesView.isDirty(tss, timeSeriesGroups, seriesIds)) {
					node.timeSeriesInfo = null;
					node.timeInfoAppliedToParents = false;
					node.visible = false;
				}
			}
		}
	}

	/**
	 * Disposes frames that are no longer visible and removes them through the iterator, which
	 * avoids a ConcurrentModificationException while the list is walked. Visible frames stay in
	 * the list.
	 */
	static void removeInvisibleTimeSeriesDialogs(List<FewsExplorerPluginFrame> timeSeriesDialogs) {
		for (Iterator<FewsExplorerPluginFrame> i = timeSeriesDialogs.iterator(); i.hasNext();) {
			FewsExplorerPluginFrame f = i.next();
			if (f.isVisible()) {
				continue;
			}
			f.dispose();
			i.remove();
		}
	}

	/**
	 * Disposes every frame but leaves them all in the list.
	 */
	static void disposeTimeSeriesDialogs(List<FewsExplorerPluginFrame> timeSeriesDialogs) {
		for (int i = 0, n = timeSeriesDialogs.size(); i < n; ++i) {
			FewsExplorerPluginFrame f = timeSeriesDialogs.get(i);
			f.dispose();
		}
	}

	/**
	 * Returns true at the first location whose cached visibility differs from its visibility at
	 * time. The arrays are parallel, and renderLocationVisibility must be at least as long as
	 * modelLocations.
	 */
	static boolean isLocationVisibilityChanged(Location[] modelLocations, boolean[] renderLocationVisibility, long time) {
		for (int i = 0; i < modelLocations.length; ++i) {
			Location modelLocation = modelLocations[i];
			if (renderLocationVisibility[i] != modelLocation.isVisible(time)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens a chooser with a single filter for fileType. It returns null when the user cancels,
	 * otherwise the chooser's selected file.
	 */
	static File showOpenDialog(Component component, final String fileType, final String documentType) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new SimpleFileFilter(new String[] {fileType}, documentType));
		if (chooser.showOpenDialog(component) == JFileChooser.CANCEL_OPTION) {
			return null;
		}
		File selectedFile = chooser.getSelectedFile();
		return selectedFile;
	}

	/**
	 * Paints text on a background box whose right and bottom edges sit 10 px inside (right,
	 * bottom). Example: a 80x14 text with right 800 and bottom 600 gives a box at (710, 576).
	 * Drawing the baseline at y + height - maxDescent keeps descenders inside the box.
	 */
	static void drawLabel(Graphics2D graphics, int right, int bottom, String text) {
		graphics.setFont(SwingUtils.getScaledDefaultFont());
		FontMetrics fm = graphics.getFontMetrics();
		Rectangle2D textBounds = fm.getStringBounds(text, graphics);
		int width = (int)textBounds.getWidth();
		int height = (int)textBounds.getHeight();
		graphics.setColor(PredefinedColor.TABLE_CELL_BACKGROUND.getColor());
		int x = right - width - 10;
		int y = bottom - height - 10;
		graphics.fillRect(x, y, width, height);
		graphics.setColor(PredefinedColor.TABLE_CELL_FOREGROUND.getColor());
		graphics.drawString(text, x, y + height - fm.getMaxDescent());
	}

	/**
	 * Preselects filename, returns null on cancel, and passes the chosen file through
	 * getFileWithOtherExtension with fileExtension so the saved name carries the requested
	 * extension.
	 */
	private static File showSaveDialog(Component component, String fileExtension, String description, String filename) {
		JFileChooser chooser = new JFileChooser();
		chooser.addChoosableFileFilter(new SimpleFileFilter(new String[] {fileExtension}, description));
		chooser.setSelectedFile(new File(filename));
		if (chooser.showSaveDialog(component) == JFileChooser.CANCEL_OPTION) {
			return null;
		}
		return getFileWithOtherExtension(chooser.getSelectedFile(), fileExtension);
	}

	/**
	 * Writes one coverage as an ESRI ASCII grid next to file. A null coverage is skipped silently,
	 * so optional direction, u and v coverages can be passed unchecked. A failure is shown in a
	 * dialog and not rethrown, so the caller's remaining writes still run.
	 */
	private static void writeAsciiGrid(Component component, File file, String postFix, Coverage coverage) {
		if (coverage == null) return;
		// The appended dot makes sure a name without an extension still contains the separator
		// leftFrom looks for.
		String defaultName = leftFrom(file.getName() + '.', '.');
		assert postFix.isEmpty() || postFix.contains(".");
		// Example: file frame.asc with postFix ".2.u" gives frame.2.u.asc in the same directory.
		File asciiGridFile = new File(file.getParentFile(), defaultName + postFix + ".asc");
		try {
			write(asciiGridFile, coverage, new EsriAsciiGridSerializer(), Float.NaN);
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(component, asciiGridFile + "\n" + getMessage(e),
					GridDisplay.MESSAGES.getString("GridDisplayErrorTitle.ErrorWritingAsciiGrid"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Exports each coverage layer that has polygon geometry as its own shapefile; layers without
	 * geometry or polygons are skipped. coverageLayers and coverageLayerTimeSerieses are parallel
	 * arrays.
	 */
	static void saveFrameAsEsriShapeFile(
			Component component,
			CoverageLayer[] coverageLayers,
			CoverageLayerTimeSeries[] coverageLayerTimeSerieses,
			final RegionLocations regionLocations,
			final TextAttributeFunction attributeFunction,
			final long time,
			GeoDatum withinGeoDatum,
			final String filename) {

		File file = showSaveDialog(component, "shp", "Shape Files", filename);
		if (file == null) return;
		for (int i = 0, n = coverageLayers.length; i < n; ++i) {
			CoverageLayer coverageLayer = coverageLayers[i];
			Geometry geometry = coverageLayers[i].getGeometry();
			if (geometry == null) continue;
			if (!geometry.getType().hasPolygons()) continue;
			// With several layers, the 0-based layer index is appended to the base name. Example:
			// map.shp becomes map0.shp and map2.shp when layer 1 is skipped. A single layer uses
			// the chosen file unchanged.
			File fileWithPostfix = n == 1 ? file :
					new File(file.getParent(), FileUtils.getNameWithoutExt(file) + i + '.' + FileUtils.getFileExt(file));
			TimeSeriesValueType valueType = coverageLayerTimeSerieses[i].getValueType();
			// Attribute text is produced only when a function is given and the layer's value type
			// is scalar or sample. The lambda looks up each location id and evaluates the function
			// at the frame time; null or unknown ids give null text.
			final Function textFunction = attributeFunction == null || !valueType.isScalarOrSample() ? null : locationId -> {
				if (locationId == null) return null;
				Location location = regionLocations.get(locationId);
				if (location == null) return null;
				return attributeFunction.getText(location, time);
			};
			try {
				coverageLayer.writeShapeFile(fileWithPostfix, withinGeoDatum, textFunction);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(component,
						GridDisplay.MESSAGES.getString("GridDisplayError.WritingToFileFailed") + '\n' + file + '\n' + getMessage(e),
						GridDisplay.MESSAGES.getString("GridDisplayErrorTitle.Error"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Exports every grid-typed coverage layer as ASCII grids: the main coverage plus direction, u
	 * and v companions when they exist. With several layers the postfix is 1-based: frame.1.asc,
	 * frame.1.dir.asc, frame.2.u.asc and so on. A single layer gives frame.asc, frame.dir.asc and
	 * so on.
	 */
	static void saveFrameAsAsciiGrid(Component component, String filename, CoverageLayer[] coverageLayers) {
		File file = showSaveDialog(component, "asc", "Ascii Grid Files", filename);
		if (file == null) return;
		for (int i = 0; i < coverageLayers.length; ++i) {
			String postFix = coverageLayers.length == 1 ? "" : "." + (i+1);
			CoverageLayer coverageLayer = coverageLayers[i];
			Geometry geometry = coverageLayers[i].getGeometry();
			if (geometry == null) continue;
			if (!geometry.getType().isGrid()) continue;
			writeAsciiGrid(component, file, postFix, coverageLayer.getCoverage());
			writeAsciiGrid(component, file, postFix + ".dir", coverageLayer.getDirectionCoverage());
			writeAsciiGrid(component, file, postFix + ".u", coverageLayer.getUCoverage());
			writeAsciiGrid(component, file, postFix + ".v", coverageLayer.getVCoverage());
		}
	}

	/**
	 * Builds a default 30-class gradient between the two predefined colors over the
	 * reliable-or-doubtful data range. An empty array, or a NaN bound, falls back to 0 for min and
	 * 1 for max. Example: values from 2 to 5 give 30 classes spanning 2..5, and a NaN min with max
	 * 4 gives 0..4.
	 */
	public static ClassBreaks createBlueToRedClassBreaks(TimeSeriesArrays tsa) {
		float min, max;
		if(tsa.isEmpty()) {
			min = 0f;
			max = 1f;
		}
		else {
			min = tsa.getMinReliableOrDoubtful();
			max = tsa.getMaxReliableOrDoubtful();
		}

		if (Float.isNaN(min)) {
			min = 0f;
		}

		if (Float.isNaN(max)) {
			max = 1f;
		}

		// The 0.3 and 0.7 fractions reach ClassBreaks as the ints 30 and 70.
		final float MOUNTAIN_RANGE = 0.3f;
		final float PASTURE_RANGE = 0.7f;

		// Equal bounds get a single class, so the range is not split into zero-width classes.
		int numberOfClasses = min == max ? 1 : 30;

		return new ClassBreaks(numberOfClasses, min, max,
				PredefinedColor.CLASS_BREAK_DEFAULT_GRAD1.getColor(),
				PredefinedColor.CLASS_BREAK_DEFAULT_GRAD2.getColor(),
				(int)(MOUNTAIN_RANGE * 100), (int)(PASTURE_RANGE * 100),
				TRANSPARENT_COLOR, TRANSPARENT_COLOR, TRANSPARENT_COLOR);
	}

	/**
	 * Does nothing, and shows no dialog, when there is no sketch layer or the sketch has no
	 * points.
	 */
	static void saveSketchAsShapeFileActionListener(Component component, SketchLayer sketchLayer, GeoDatum geoDatum, String filename) {
		if (sketchLayer == null || sketchLayer.isGeoMultiPointEmpty()) {
			return;
		}

		File file = showSaveDialog(component, "shp", "Shape Files", filename);
		if(file == null) {
			return;
		}

		try {
			sketchLayer.writeShapeFile(file, geoDatum);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(component,
					GridDisplay.MESSAGES.getString("GridDisplayError.WritingToFileFailed") + '\n' + file + '\n' + e.getMessage(),
					GridDisplay.MESSAGES.getString("GridDisplayErrorTitle.Error"),
					JOptionPane.ERROR_MESSAGE);
		}
	}


	/**
	 * Loads the chosen shape file into the sketch layer in the given datum. A load failure is
	 * shown in a dialog; the layer's state after a failure depends on loadShapeFile.
	 */
	static void loadSketchFromShapeFile(Component component, SketchLayer sketchLayer, GeoDatum datum) {
		if (sketchLayer == null) {
			return;
		}

		File sketchFile = showOpenDialog(component, "shp", "Shape Files");
		if (sketchFile == null) {
			return;
		}

		try {
			sketchLayer.loadShapeFile(sketchFile, datum);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(component,
					GridDisplay.MESSAGES.getString("GridDisplayError.LoadingFromFileFailed") + '\n' + sketchFile + '\n' +
							getMessage(e),
					GridDisplay.MESSAGES.getString("GridDisplayErrorTitle.Error"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Writes the contours of all layers as one polyline shapefile in WGS 1984, with each contour's
	 * class value as its attribute. The contours and values come from the same layers, and the
	 * writer pairs them by index.
	 */
	static void saveContourAsShapeFile(Component component, CoverageLayer[] layers, String filename) {
		File file = showSaveDialog(component, "shp", "Shape Files", filename);
		if(file == null) {
			return;
		}

		GeoMultiPoint[] contour = CoverageLayer.getContours(layers);
		float[] classValues = CoverageLayer.getContourValues(layers);

		try {
			ShapeFileUtils.writeShapeFile(file, ShapeFileType.POLYLINE, new GeoMultiPoints(GeoDatum.WGS_1984, contour), classValues, true);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(component,
					GridDisplay.MESSAGES.getString("GridDisplayError.WritingToFileFailed") + '\n' + file + '\n' + getMessage(e),
					GridDisplay.MESSAGES.getString("GridDisplayErrorTitle.Error"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Suggests "<location id>-lines" from the first grid location at the selected time, or
	 * "grid-lines" when there is none.
	 */
	static void saveGridLinesAsShapeFile(
			Component component,
			CoverageLayerTimeSeries[] coverageLayerTimeSerieses,
			CoverageLayer[] coverageLayers,
			GridDisplayTimeSelection timeSelection) {
		Location location = CoverageLayerTimeSeries.getFirstGridLocation(coverageLayerTimeSerieses, Period.create(timeSelection.getTime()));
		File file = showSaveDialog(component, "shp", "Shape Files",
				location == null ? "grid-lines" : location.getId() + "-lines");
		if(file == null) {
			return;
		}

		GeoMultiPoints gridLines = CoverageLayer.getGridLines(coverageLayers);

		try {
			// Each line gets a sequential index from 0 to size - 1 as its attribute value.
			ShapeFileUtils.writeShapeFile(file, ShapeFileType.POLYLINE, gridLines, ArrayConversionUtils.toFloatArray(IntArrayUtils.create(0, gridLines.size() - 1)), true);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(component,
					GridDisplay.MESSAGES.getString("GridDisplayError.WritingToFileFailed") + '\n' + file + '\n' + getMessage(e),
					GridDisplay.MESSAGES.getString("GridDisplayErrorTitle.Error"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Same flow as saveGridLinesAsShapeFile, but writes grid cell outlines as polygons under a
	 * "-polygons" name.
	 */
	static void saveGridCellPolygonsAsShapeFile(
			Component component,
			CoverageLayerTimeSeries[] coverageLayerTimeSerieses,
			CoverageLayer[] coverageLayers,
			GridDisplayTimeSelection timeSelection) {
		Location location = CoverageLayerTimeSeries.getFirstGridLocation(coverageLayerTimeSerieses, Period.create(timeSelection.getTime()));
		File file = showSaveDialog(component, "shp", "Shape Files",
				location == null ? "grid-polygons" : location.getId() + "-polygons");
		if (file == null) {
			return;
		}

		GeoMultiPoints gridCellPolygons = CoverageLayer.getGridCellPolygons(coverageLayers);

		try {
			ShapeFileUtils.writeShapeFile(file, ShapeFileType.POLYGON, gridCellPolygons, ArrayConversionUtils.toFloatArray(IntArrayUtils.create(0, gridCellPolygons.size() - 1)), true);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(component,
					GridDisplay.MESSAGES.getString("GridDisplayError.WritingToFileFailed") + '\n' + file + '\n' + getMessage(e),
					GridDisplay.MESSAGES.getString("GridDisplayErrorTitle.Error"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Paints the map bean into an RGB image of the bean's current size, stamps filename in the
	 * bottom-right corner and writes a PNG. A zero width or height makes the BufferedImage
	 * constructor throw IllegalArgumentException.
	 */
	static void saveFrameAsBitmap(final Component component, BufferedMapBeanx bufferedMapBean, String filename) {
		File file = showSaveDialog(component, "png", "Png Files", filename);
		if (file == null) {
			return;
		}
		final int imageHeight = bufferedMapBean.getHeight();
		final int imageWidth = bufferedMapBean.getWidth();
		BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
		try {
			Graphics2D g = image.createGraphics();
			// The inner finally disposes the graphics even if painting throws. The outer finally
			// flushes the image whether or not the write succeeds.
			try {
				bufferedMapBean.paint(g);
				// The stamp uses the suggested filename, not the file the user picked.
				drawLabel(g, imageWidth, imageHeight, filename);
			}
			finally {
				g.dispose();
			}
			try {
				ImageIO.write(image, "png", file);
			}
			catch (IOException e) {
				JOptionPane.showMessageDialog(component,
						GridDisplay.MESSAGES.getString("GridDisplayError.WritingToFileFailed") + '\n' + file + '\n' + getMessage(e),
						GridDisplay.MESSAGES.getString("GridDisplayErrorTitle.Error"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
		finally {
			image.flush();
		}
	}

	/**
	 * Moves the class lower values onto the visible data range [viewMin, viewMax], keeping colors,
	 * symbols and the other class settings. Infinite bounds mean no grid cells are in view, so the
	 * method warns and returns the original breaks.
	 */
	public static ClassBreaks rescaleClassBreakLowerValues(Component component, ClassBreaks classBreaks, float viewMin, float viewMax, float boundedResolution) {
		if (Float.isInfinite(viewMin) || Float.isInfinite(viewMax)) {
			JOptionPane.showMessageDialog(component, GridDisplay.MESSAGES.getString("GridDisplayWarning.NoGridCellsWithinViewExtent"),
					GridDisplay.MESSAGES.getString("GridDisplayWarningTitle.CannotRescaleClassification"),
					JOptionPane.WARNING_MESSAGE);
			return classBreaks;
		}
		// classMax is the lower bound of the last class, so the first and last lower bounds are
		// what get mapped onto viewMin and viewMax.
		final float classMin = classBreaks.getLowerValue(0);
		final float classMax = classBreaks.getLowerValue(classBreaks.size() - 1);
		final float ordinalValue = classBreaks.getOrdinalValue();
		final float[] classValues = classBreaks.getLowerValues();
		float[] rescaledRawValues = new float[classValues.length];

		// Without an ordinal value the mapping is linear. Example: lower values 0, 10, 20 with
		// view 5..45 give scaling 40 / 20 = 2 and results 5, 25, 45. Equal view bounds warn but
		// still go on with scaling 1, so the breaks only shift: with view 7..7 the values become
		// 7, 17, 27.
		if (Float.isNaN(ordinalValue)) {
			if (viewMax == viewMin) {
				JOptionPane.showMessageDialog(component, GridDisplay.MESSAGES.getString("GridDisplayWarning.AllGridCellsWithinViewExtentHaveTheSameValue"),
						GridDisplay.MESSAGES.getString("GridDisplayWarningTitle.CannotRescaleClassification"),
						JOptionPane.WARNING_MESSAGE);
			}

			float scaling = 1;
			if (viewMax != viewMin && classMax != classMin) {
				scaling = (viewMax - viewMin) / (classMax - classMin);
			}
			for (int i = 0; i < rescaledRawValues.length; ++i) {
				rescaledRawValues[i] = (classValues[i] - classMin) * scaling + viewMin;
			}
		}
		else {
			// With an ordinal value, each side of it is scaled separately, so the ordinal itself
			// stays fixed. Example: ordinal 0, values -10, 0, 10, 20, view -5..40. Upper scaling
			// is 40 / 20 = 2 and lower scaling is -5 / -10 = 0.5, giving -5, 0, 20, 40. A side
			// whose view or class range does not reach past the ordinal keeps scaling 1.
			if (viewMax == ordinalValue && viewMin == ordinalValue) {
				JOptionPane.showMessageDialog(component, GridDisplay.MESSAGES.getString("GridDisplayWarning.AllGridCellsWithinViewExtentHaveValuesEqualToTheConfiguredOrdinalValue"),
						GridDisplay.MESSAGES.getString("GridDisplayWarningTitle.CannotRescaleClassification"),
						JOptionPane.WARNING_MESSAGE);
			}

			float upperScaling = 1;
			if (viewMax > ordinalValue && classMax > ordinalValue) {
				upperScaling = (viewMax - ordinalValue) / (classMax - ordinalValue);
			}
			float lowerScaling = 1;
			if (viewMin < ordinalValue && classMin < ordinalValue) {
				lowerScaling = (viewMin - ordinalValue) / (classMin - ordinalValue);
			}
			for (int i = 0; i < rescaledRawValues.length; ++i) {
				if (classValues[i] > ordinalValue) {
					rescaledRawValues[i] = (classValues[i] - ordinalValue) * upperScaling + ordinalValue;
				}
				else if (classValues[i] < ordinalValue) {
					rescaledRawValues[i] = (classValues[i] - ordinalValue) * lowerScaling + ordinalValue;
				}
				else {
					rescaledRawValues[i] = classValues[i];
				}
			}
		}

		// A NaN resolution is treated as 1.
		if (Float.isNaN(boundedResolution)) {
			boundedResolution = 1;
		}

		// Values are rounded to the resolution. If rounding breaks the ascending order, for
		// example 0.2 and 0.4 both becoming 0 at resolution 1, the reciprocal resolution is
		// multiplied by 10 and rounding is redone, up to 100 times. In the example one refinement
		// restores 0.2 and 0.4.
		float reciprocalResolution = getReciprocalResolution(boundedResolution);
		float[] resultValues = new float[rescaledRawValues.length];
		for (int i = 0; i < resultValues.length; ++i) {
			resultValues[i] = roundToReciprocalResolution(rescaledRawValues[i], reciprocalResolution);
		}
		int j = 0;
		while (!isAscending(resultValues) && j++ < 100) {
			// Increase resolution
			reciprocalResolution = reciprocalResolution * 10;
			for (int i = 0; i < resultValues.length; ++i) {
				resultValues[i] = roundToReciprocalResolution(rescaledRawValues[i], reciprocalResolution);
			}
		}
		// When all 100 refinements are used up, the original breaks are returned unchanged.
		if (j >= 100) {
			return classBreaks;
		}

		// The new breaks take the rescaled values and copy every other property from the original;
		// the fifth constructor argument is passed as null.
		Color[] colors = new Color[classBreaks.size()];
		for (int i = 0; i < colors.length; ++i) {
			colors[i] = classBreaks.getColor(i);
		}
		int[] symbolSizes = classBreaks.getSymbolSizes();
		boolean unitVisible = classBreaks.isUnitVisible();
		return new ClassBreaks(
				resultValues,
				classBreaks.getColorSmoothingEnabled(),
				colors,
				symbolSizes,
				null,
				classBreaks.getMissingValueColor(),
				classBreaks.getBelowRangeColor(),
				classBreaks.getAboveRangeColor(),
				unitVisible,
				ordinalValue,
				classBreaks.getUnit(),
				classBreaks.getIcons(),
				classBreaks.getDescription());
	}

	/**
	 * A double left click in column 0 of the class break table opens a color chooser for the
	 * clicked row. Any other click, a non-zero column or a cancelled chooser returns the original
	 * unchanged. The event source must be a JTable.
	 */
	static ClassBreaks editClassBreakColorOnMouseEvent(ClassBreaks original, MouseEvent mouseEvent) {
		if (!SwingUtilities.isLeftMouseButton(mouseEvent)) return original;

		int clickCount = mouseEvent.getClickCount();
		if (clickCount != 2) return original;

		Point point = mouseEvent.getPoint();
		JTable jtable = (JTable)mouseEvent.getSource();

		int row = jtable.rowAtPoint(point);
		int column = jtable.columnAtPoint(point);

		if (column != 0) return original;

		Color oldColor = original.getColor(row);

		Color newColor = JColorChooser.showDialog(mouseEvent.getComponent(),
				GridDisplay.MESSAGES.getString("GridDisplay.ChooseColor"),
				oldColor);

		if (newColor == null) return original;

		Color[] colors = new Color[original.size()];
		for (int i = 0; i < colors.length; ++i) {
			colors[i] = original.getColor(i);
		}

		// The chosen color keeps the row's old alpha, so the class keeps its transparency level. A
		// row with no color becomes transparent instead.
		colors[row] = oldColor == null ? TRANSPARENT_COLOR : createAlphaColor(newColor, oldColor.getAlpha());

		return original.newColors(colors);
	}

	/**
	 * Hides the previous comment layer first. If no active defaults block has comment positioning
	 * for the plot, it returns null and that layer stays hidden. Otherwise the layer named
	 * "commentLayer" is obtained through addLayersIfAbsent, positioned from the defaults, shown
	 * and returned.
	 */
	static CornerLabelLayer initCommentLayer(GridDisplayComplexType gridDisplay, BufferedMapBeanx bufferedMapBean, GridDisplay.GridPlot currentPlot, CornerLabelLayer currentCommentLayer) {
		if (currentCommentLayer != null) {
			currentCommentLayer.setVisible(false);
		}

		GridDisplayDefaultsComplexType defaults = getActiveDefaults(gridDisplay, currentPlot, e -> e.getCommentPositioning() != null);
		if (defaults == null) {
			return null;
		}

		String commentLayerName = "commentLayer";
		// The one-element array fixes the layer type and count requested; element 0 is the layer
		// used.
		CornerLabelLayer commentLayer = addLayersIfAbsent(bufferedMapBean, commentLayerName, new CornerLabelLayer[1])[0];
		commentLayer.setPosition(toCornerLabelLayerPosition(defaults.getCommentPositioning()));
		commentLayer.setVisible(true);

		return commentLayer;
	}

	/**
	 * Same pattern as initCommentLayer. The timeDisplayLabels element both selects the defaults
	 * block and gives the layer's position.
	 */
	static CornerLabelLayer initTimeLabelsLayer(GridDisplayComplexType gridDisplay, BufferedMapBeanx bufferedMapBean, GridDisplay.GridPlot currentPlot, CornerLabelLayer currentTimeLabelsLayer) {
		if (currentTimeLabelsLayer != null) {
			currentTimeLabelsLayer.setVisible(false);
		}

		GridDisplayDefaultsComplexType defaults = getActiveDefaults(gridDisplay, currentPlot, e -> e.getTimeDisplayLabels() != null);
		if (defaults == null) {
			return null;
		}

		String timeLabelsLayerName = "timeLabelsLayer";
		CornerLabelLayer timeLabelsLayer = addLayersIfAbsent(bufferedMapBean, timeLabelsLayerName, new CornerLabelLayer[1])[0];
		timeLabelsLayer.setPosition(toCornerLabelLayerPosition(defaults.getTimeDisplayLabels()));
		timeLabelsLayer.setVisible(true);

		return timeLabelsLayer;
	}

	/**
	 * Hides the previous logo layer, then configures a logo only when the plot itself has a logo
	 * element. The layer is obtained and positioned before the image is resolved. A missing image
	 * file or a load failure is logged with the config file and returns null, and the layer is not
	 * made visible.
	 */
	static LogoLayer initLogoLayer(GridPlotComplexType gridPlot, BufferedMapBeanx bufferedMapBean, LogoLayer currentLogoLayer, ConfigFileSelection<MapLayerDescriptor> mapLayerDescriptors, ConfigFile configFile) {
		if (currentLogoLayer != null) {
			currentLogoLayer.setVisible(false);
		}

		LogoComplexType logos = gridPlot.getLogo();
		if (logos == null) {
			return null;
		}

		LogoLayer layer = addLayersIfAbsent(bufferedMapBean, "logoLayer", new LogoLayer[1])[0];
		layer.setPosition(toCornerLabelLayerPosition(logos.getPosition()));

		// The image file is looked up among the map layer descriptor files, not as a file path.
		ConfigFile logoFile = mapLayerDescriptors.get(logos.getImageFile());
		if (logoFile == null) {
			log.error("Config.Error: Logo file does not exist" + '\n' + logos.getImageFile() + '\n' + configFile);
			return null;
		}

		// Try-with-resources closes the stream whether or not the image loads.
		try (InputStream input = logoFile.createInputStream()) {
			layer.setLogo(loadCompatibleImage(input));
		}
		catch (IOException e) {
			log.error("Config.Error: Failed to load" + '\n' + logoFile + '\n' + configFile);
			return null;
		}

		layer.setVisible(true);
		return layer;
	}

	/**
	 * Caps the footer label height at a fifth of the plot panel height, and never below 25 px.
	 * Clearing the preferred size first lets the label report its natural size, so an earlier cap
	 * does not persist. Example: a 300 px panel allows 60, so a label wanting 80 is cut to 60; a
	 * 100 px panel allows 25.
	 */
	static void resizeFooter(JPanel mPlotPanel, JLabel mLabelFooter) {
		mLabelFooter.setPreferredSize(null);
		mLabelFooter.validate();

		Dimension size = mLabelFooter.getPreferredSize();
		int maxHeight = Math.max(mPlotPanel.getHeight() / 5, 25);
		if (size.getHeight() <= maxHeight) {
			return;
		}

		mLabelFooter.setPreferredSize(new Dimension(size.width, maxHeight));
	}

	/**
	 * The checkbox is visible unless the configuration explicitly sets hideLastValueCheckBox to
	 * true.
	 */
	static boolean getLastValueCheckBoxVisible(GridPlotComplexTypeChoice2 gridPlotElements) {
		if (gridPlotElements != null && gridPlotElements.hasHideLastValueCheckBox()) {
			return !gridPlotElements.getHideLastValueCheckBox();
		}
		return true;
	}

	/**
	 * Builds the selectable aggregation steps. The list starts with the series' own step, followed
	 * by the configured steps ending at lastValueTime. With no choice element, or with
	 * hideLastValueCheckBox set, the result is empty. All sets must share one equidistant step,
	 * otherwise an error is logged and the result is empty.
	 */
	static TimeStep[] getAggregationTimeSteps(GridPlotComplexTypeChoice2 gridPlotElements, long lastValueTime, TimeSteps timeSteps, TimeZone timeZone, TimeSeriesSets timeSeriesSets, Period maximumLookBackPeriod, ConfigFile configFile) {
		if (gridPlotElements == null || gridPlotElements.hasHideLastValueCheckBox()) {
			return TimeStep.clasz.emptyArray();
		}

		TimeStep timeSeriesTimeStep = timeSeriesSets.getTimeStep();
		if (timeSeriesTimeStep == null) {
			log.error("Config.Error: All time series should share the same time step when aggregation time spans configured" + '\n' + configFile);
			return TimeStep.clasz.emptyArray();
		}
		if (timeSeriesTimeStep == IrregularTimeStep.INSTANCE) {
			log.error("Config.Error: Non equidistant time step not allowed when aggregation time spans configured" + '\n' + configFile);
			return TimeStep.clasz.emptyArray();
		}
		else if (!timeSeriesTimeStep.isValidTime(lastValueTime)) {
			// An unaligned lastValueTime is moved back to the previous valid time of the series
			// step.
			lastValueTime = timeSeriesTimeStep.previousTime(lastValueTime);
		}

		TimeStep[] configuredTimeSteps = getConfiguredTimeSteps(gridPlotElements, lastValueTime, timeSteps, timeZone, configFile);

		List<TimeStep> result = new ArrayList<>();
		result.add(timeSeriesTimeStep);
		boolean movingTimeStepsExcluded = false;
		for (TimeStep timeStep : configuredTimeSteps) {
			// With Period.NEVER every configured step is kept. Otherwise a step survives only if
			// its length beyond the base step is shorter than the look-back duration.
			if (maximumLookBackPeriod == Period.NEVER || timeStep.getMinimumStepMillis() - timeSeriesTimeStep.getMinimumStepMillis() < maximumLookBackPeriod.getDuration()) {
				result.add(timeStep);
			} else {
				movingTimeStepsExcluded = true;
			}
		}
		if (movingTimeStepsExcluded) {
			// Dropped steps are replaced by one relative step of base step plus look-back, ending
			// at the look-back end. Example: base 1 h, look-back 24 h, configured 6 h and 48 h.
			// The 6 h step is kept (5 h is under 24 h) and the 48 h step is dropped (47 h), so a
			// 25 h step is added: [1 h, 6 h, 25 h].
			result.add(RelativeEquidistantTimeStep.getInstance(timeSeriesTimeStep.getMinimumStepMillis() + maximumLookBackPeriod.getDuration(), maximumLookBackPeriod.getEndTime()));
		}

		return TimeStep.clasz.newArrayFrom(result);
	}

	/**
	 * Checks the configuration forms in a fixed order: moving average spans, moving accumulation
	 * spans, accumulation spans, then accumulation time steps. The first non-empty form wins. Span
	 * forms become relative steps ending at lastValueTime. A ValidationException is logged and
	 * gives an empty result, and no matching form throws.
	 */
	private static TimeStep[] getConfiguredTimeSteps(GridPlotComplexTypeChoice2 gridPlotElements, long lastValueTime, TimeSteps timeSteps, TimeZone timeZone, ConfigFile configFile) {
		try {
			if (gridPlotElements.getMovingAverageTimeSpanCount() > 0) {
				return toRelativeTimeSteps(createTimeSpansFromCastor(gridPlotElements.getMovingAverageTimeSpan()), lastValueTime);
			}
			else if (gridPlotElements.getMovingAccumulationTimeSpanCount() > 0) {
				return toRelativeTimeSteps(createTimeSpansFromCastor(gridPlotElements.getMovingAccumulationTimeSpan()), lastValueTime);
			}
			else if (gridPlotElements.getAccumulationTimeSpanCount() > 0) {
				return toRelativeTimeSteps(createTimeSpansFromCastor(gridPlotElements.getAccumulationTimeSpan()), lastValueTime);
			}
			else if (gridPlotElements.getAccumulationTimeStepCount() > 0) {
				return DataStoreCastorUtils.createTimeStepsFromCastor(gridPlotElements.getAccumulationTimeStep(), timeSteps, timeZone);
			}
			else if (gridPlotElements.hasHideLastValueCheckBox()) {
				return TimeStep.clasz.emptyArray();
			}
		}
		catch (ValidationException e) {
			log.error("Config.Error: " + e.getMessage() + '\n' + configFile);
			return TimeStep.clasz.emptyArray();
		}
		throw new RuntimeException("invalid xsd");
	}

	/**
	 * Uses the same order as getConfiguredTimeSteps so the type matches the steps. Only moving
	 * average spans give AVERAGE; every other form gives ACCUMULATION.
	 */
	static AggregationType getAggregationType(GridPlotComplexTypeChoice2 gridPlotElements) {
		if (gridPlotElements == null || gridPlotElements.hasHideLastValueCheckBox()) {
			return AggregationType.NONE;
		}
		else if (gridPlotElements.getMovingAverageTimeSpanCount() > 0) {
			return AggregationType.AVERAGE;
		}
		else if (gridPlotElements.getMovingAccumulationTimeSpanCount() > 0) {
			return AggregationType.ACCUMULATION;
		}
		else if (gridPlotElements.getAccumulationTimeSpanCount() > 0) {
			return AggregationType.ACCUMULATION;
		}
		else if (gridPlotElements.getAccumulationTimeStepCount() > 0) {
			return AggregationType.ACCUMULATION;
		}
		throw new RuntimeException("invalid xsd");
	}

	/**
	 * Only the two moving span forms count; accumulation spans or time steps give false.
	 */
	static boolean isMovingAggregationTimeConfigured(GridPlotComplexTypeChoice2 left) {
		if (left == null) {
			return false;
		}

		if (left.getMovingAverageTimeSpanCount() > 0) {
			return true;
		}
		else if (left.getMovingAccumulationTimeSpanCount() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Creates one relative equidistant step per span, all ending at endTime.
	 */
	private static RelativeEquidistantTimeStep[] toRelativeTimeSteps(long[] timeSpans, long endTime) {
		RelativeEquidistantTimeStep[] timeSteps = new RelativeEquidistantTimeStep[timeSpans.length];
		for (int i = 0; i < timeSteps.length; i++) {
			timeSteps[i] = RelativeEquidistantTimeStep.getInstance(timeSpans[i], endTime);
		}
		return timeSteps;
	}

	/**
	 * Divides the step's maximum length by the unit chosen through getLargestUnit using integer
	 * division, so any remainder is dropped. With hours chosen, 7200000 ms gives 2 followed by the
	 * localized unit name.
	 */
	static String getAggregationLabelText(TimeStep timeStep) {
		long millis = timeStep.getMaximumStepMillis();
		TimeUnit largestTimeUnit = TimeUnit.getLargestUnit(millis, TimeUnit.SECOND);
		int largestTimeUnitAmount = (int)(millis / largestTimeUnit.getMillis());
		return largestTimeUnitAmount + " " + largestTimeUnit.getLocaleName();
	}

	/**
	 * Maps the value to a slider position from 0 to 10000. Example: range 10..20 and value 12.5
	 * give 2500. Out-of-range values are clamped. A zero extent gives 10000 above the lower value
	 * and 0 at or below it, through the float-to-int conversion of infinity and NaN.
	 */
	static int calculateLayerReferenceSliderPosition(float selectedReferenceValue, FloatRange referenceValueRange) {
		int result = (int)((selectedReferenceValue - referenceValueRange.getLowerValue()) / referenceValueRange.getExtent() * 10000);
		if (result < 0) return 0;
		if (result > 10000) return 10000;
		return result;
	}

	/**
	 * Reshows the same panel after unparsable input, so the entered text stays in place. Returns
	 * the point converted to WGS 1984, or null on cancel.
	 */
	static Wgs1984Point showCoordinateDialog(final Component component, final GeoDatum geoDatum) {
		List<JTextField> xFields = new ArrayList<>();
		List<JTextField> yFields = new ArrayList<>();
		final JPanel panel = createXYPanel(geoDatum, xFields, yFields);
		while (JOptionPane.showConfirmDialog(component, panel, GridDisplay.MESSAGES.getString("GridDisplay.EnterCoordinates"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)
				== JOptionPane.OK_OPTION) {
			try {
				return parsePoint(geoDatum, xFields, yFields, 0);
			} catch(NumberFormatException e) {
				log.warn("Unable to interpret input values as a number, expected decimal separator: " + TextUtils.getDecimalSeparator());
			}
		}
		return null;
	}

	/**
	 * Starts with one prefilled row per default point, or two empty rows when there are none. Rows
	 * are shown with 2 decimals for datums in meters and 4 otherwise. Add appends a row and
	 * reopens the dialog. OK parses every row, and any unparsable row reopens it. Cancel or
	 * closing returns null.
	 */
	static GeoMultiPoint showProfilesCoordinatesDialog(final Component component, final GeoDatum geoDatum, final GeoMultiPoint defaultPoints) {
		JPanel xyPanels = new JPanel();
		xyPanels.setLayout(new VerticalLayout());

		List<JTextField> xFields = new ArrayList<>();
		List<JTextField> yFields = new ArrayList<>();
		if (defaultPoints.isEmpty()) {
			xyPanels.add(createXYPanel(geoDatum, xFields, yFields));
			xyPanels.add(createXYPanel(geoDatum, xFields, yFields));
		}
		else {
			for (int i = 0, size = defaultPoints.size(); i < size; i++) {
				xyPanels.add(createXYPanel(geoDatum, xFields, yFields));
			}
			final int maxDecimals = geoDatum.isUsingMeters() ? 2 : 4;
			for (int i = 0, size = defaultPoints.size(); i < size; i++) {
				xFields.get(i).setText(format(defaultPoints.getX(i), TextUtils.getDecimalSeparator(), maxDecimals, maxDecimals, new char[100]));
				yFields.get(i).setText(format(defaultPoints.getY(i), TextUtils.getDecimalSeparator(), maxDecimals, maxDecimals, new char[100]));
			}
		}

		String addText = MESSAGES.getString("GridDisplay.AddPoint");
		String okText = UIManager.getString("OptionPane.okButtonText");
		String cancelText = UIManager.getString("OptionPane.cancelButtonText");
		while (true) {
			int option = JOptionPane.showOptionDialog(component, xyPanels, GridDisplay.MESSAGES.getString("GridDisplay.EnterCoordinates"), JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE, null,
					new Object[]{addText, okText, cancelText},
					okText);
			// Option indexes follow the button array: 0 is Add and 1 is OK. Cancel, or closing the
			// dialog (-1), returns null.
			if (option == 0) {
				xyPanels.add(createXYPanel(geoDatum, xFields, yFields));
				continue;
			}
			if (option != 1) {
				return null;
			}
			try {
				List<Wgs1984Point> points = new ArrayList<>();
				for (int i = 0, size = xFields.size(); i < size; i++) {
					points.add(parsePoint(geoDatum, xFields, yFields, i));
				}
				return new LargeGeoMultiPoint(GeoDatum.WGS_1984, points.toArray(new Wgs1984Point[points.size()]));
			}
			catch (NumberFormatException e) {
				log.warn("Unable to interpret input values as a number, expected decimal separator: " + TextUtils.getDecimalSeparator());
			}
		}
	}

	/**
	 * Builds one coordinate row and appends its fields to the lists, so index i in xFields and
	 * yFields always belongs to row i. For geographic datums the latitude label goes with yField
	 * and the longitude label with xField, both shown in that order.
	 */
	private static JPanel createXYPanel(GeoDatum geoDatum, List<JTextField> xFields, List<JTextField> yFields) {
		final JTextField xField = new JTextField(5);
		final JTextField yField = new JTextField(5);
		// Only the first row gets the focus listener. On resize, after the field is laid out in
		// the dialog, invokeLater focuses the field shown first.
		if (xFields.isEmpty()) {
			(geoDatum.isUsingMeters() ? xField : yField).addComponentListener(new ComponentResizedAdapter(a -> EventQueue.invokeLater(geoDatum.isUsingMeters() ? xField::requestFocus : yField::requestFocus)));
		}
		xFields.add(xField);
		yFields.add(yField);

		JPanel panel = new JPanel();
		panel.add(new JLabel(geoDatum.isUsingMeters() ? "x:" : "latitude"));
		panel.add(geoDatum.isUsingMeters() ? xField : yField);
		panel.add(Box.createHorizontalStrut(15));
		panel.add(new JLabel(geoDatum.isUsingMeters() ? "y:" : "longitude"));
		panel.add(geoDatum.isUsingMeters() ? yField : xField);
		return panel;
	}

	/**
	 * Parses row i with the locale decimal separator in the given datum and converts the result to
	 * WGS 1984. A NumberFormatException reaches the callers, which reopen their dialogs.
	 */
	private static Wgs1984Point parsePoint(final GeoDatum geoDatum, List<JTextField> xFields, List<JTextField> yFields, int i) {
		return (Wgs1984Point)GeoPointUtils.ensureGeoDatum(geoDatum.createXYZ(
				TextUtils.parseDouble(xFields.get(i).getText(), TextUtils.getDecimalSeparator()),
				TextUtils.parseDouble(yFields.get(i).getText(), TextUtils.getDecimalSeparator()),
				0),
				GeoDatum.WGS_1984);
	}

	/**
	 * Shows the current range formatted with numberFormat and loops until max is strictly greater
	 * than min. Equal or reversed values simply reopen the dialog, and unparsable values are
	 * logged first. Cancel returns null.
	 */
	public static FloatRange showRescaleClassBreaksDialog(Component parent, FloatRange currentRange, final DecimalFormat numberFormat) {
		final JTextField lowerField = new JTextField(10);
		final JTextField upperField = new JTextField(10);
		lowerField.setText(numberFormat.format(currentRange.getLowerValue()));
		upperField.setText(numberFormat.format(currentRange.getUpperValue()));

		JPanel panel = new JPanel();
		panel.add(new JLabel("min"));
		panel.add(lowerField);
		panel.add(Box.createHorizontalStrut(15));
		panel.add(new JLabel("max"));
		panel.add(upperField);
		lowerField.addComponentListener(new ComponentResizedAdapter(a -> EventQueue.invokeLater(lowerField::requestFocus)));
		while (JOptionPane.showConfirmDialog(parent, panel, MESSAGES.getString("GridDisplay.EnterClassBreaksRange"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)
				== JOptionPane.OK_OPTION) {

			try {
				float min = getValue(lowerField, numberFormat);
				float max = getValue(upperField, numberFormat);

				if (max > min) {
					return new FloatRange(min, max);
				}
			}
			catch (NumberFormatException e) {
				log.warn("Unable to interpret " + lowerField.getText() + ", or " + upperField.getText() + " as a number.");
			}
		}
		return null;
	}

	/**
	 * Removes grouping separators, then parses with the format's decimal separator. Example: with
	 * '.' for grouping and ',' for decimals, "1.234,5" becomes "1234,5", which is 1234.5.
	 */
	private  static float getValue(JTextField textField, DecimalFormat decimalFormat) {
		String text = textField.getText();
		char groupingSeparator = decimalFormat.getDecimalFormatSymbols().getGroupingSeparator();
		if(text.indexOf(groupingSeparator) != -1) {
			text = removeCharacters(text, new char[]{groupingSeparator});
		}
		return parseFloat(text, decimalFormat.getDecimalFormatSymbols().getDecimalSeparator());
	}

	/**
	 * Returns true only when the plot has at least one WMS layer and no data, quad tree or track
	 * layer, and no obsolete time series set choice. Other layer kinds neither block the result
	 * nor count toward it, and a plot without layers gives false.
	 */
	public static boolean containsOnlyWmsLayers(GridPlotComplexType gridPlot) {
		boolean containsWmsLayer = false;
		GridPlotComplexTypeChoice choice = gridPlot.getGridPlotComplexTypeChoice();
		if (choice.getObsoleteTimeSeriesSetChoice() != null) {
			return false;
		}
		for (int j = 0; j < choice.getAnimatedLayerChoiceCount(); ++j) {
			AnimatedLayerChoice animatedLayerChoice = choice.getAnimatedLayerChoice(j);
			if (animatedLayerChoice.getDataLayer() != null) {
				return false;
			}
			if (animatedLayerChoice.getQuadTreeLayerSequence() != null) {
				return false;
			}
			if (animatedLayerChoice.getTrackLayer() != null) {
				return false;
			}
			if (animatedLayerChoice.getWmsLayer() != null) {
				containsWmsLayer = true;
			}
		}
		return containsWmsLayer;
	}
}
