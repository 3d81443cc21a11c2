package nl.ixvodex.webservice.fewspiservicerest.plots;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.ixvodex.fews.gui.plugin.timeseries.XmlChartBuilder;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.exolab.castor.xml.ValidationException;

/**
 * The plots (displays) of the display groups for the PI REST service: a plot by display group and
 * display id, the plots of a topology node, and a plot drawn as an image (as the FEWS JDBC graph
 * command draws its series).
 */
public final class DisplayGroupPlotUtils {

	private DisplayGroupPlotUtils() {
	}

	/**
	 * The display with the id directly in the display group with the id, in the display groups at
	 * timeZero; null when there is none or when the permissions do not allow to view the display or
	 * one of its groups (no permissions object: allowed).
	 */
	public static DisplayGroups.PlotNode getPlotNode(DataStore dataStore, long timeZero, String displayGroupId, String displayId,
													 Permissions permissions) {
		RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
		DisplayGroups displayGroups = DisplayGroups.getInstance(dataStore, regionConfig, true, timeZero, true);
		DisplayGroups.Node groupNode = displayGroups.getNode(displayGroupId);
		if (!(groupNode instanceof DisplayGroups.GroupNode)) return null;
		for (int i = groupNode.getIndex() + 1, n = displayGroups.getNodeCount(); i < n; i++) {
			DisplayGroups.Node node = displayGroups.getNode(i);
			if (node.getParent() != groupNode || !(node instanceof DisplayGroups.PlotNode)) continue;
			if (!node.getId().equals(displayId)) continue;
			DisplayGroups.PlotNode plotNode = (DisplayGroups.PlotNode) node;
			return isViewAllowed(plotNode, permissions) ? plotNode : null;
		}
		return null;
	}

	/**
	 * The displays of the display groups of the topology node that the permissions allow to view, in
	 * the order of the groups and their displays.
	 */
	public static List<DisplayGroups.PlotNode> getTopologyPlotNodes(SegmentNode segmentNode, DisplayGroups displayGroups, Permissions permissions) {
		List<DisplayGroups.PlotNode> res = new ArrayList<>();
		for (DisplayGroups.GroupNode groupNode : displayGroups.getDisplayGroups(segmentNode)) {
			for (int i = groupNode.getIndex() + 1, n = displayGroups.getNodeCount(); i < n; i++) {
				DisplayGroups.Node node = displayGroups.getNode(i);
				if (node.getParent() != groupNode || !(node instanceof DisplayGroups.PlotNode)) continue;
				if (isViewAllowed((DisplayGroups.PlotNode) node, permissions)) res.add((DisplayGroups.PlotNode) node);
			}
		}
		return res;
	}

	/**
	 * The series of the display, with thresholds, read for startTime - endTime, drawn as a chart of
	 * width x height pixels zoomed to that period, the times in the time zone of the date format;
	 * null when the display has no series.
	 */
	public static BufferedImage getPlotImage(DataStore dataStore, int width, int height, DisplayGroups.PlotNode plotNode, long startTime,
											 long endTime, FastDateFormat dateFormat) throws DataStoreException, WorkflowPluginException, ValidationException {
		RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
		Period period = new Period(startTime, endTime);
		TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(regionConfig, System.currentTimeMillis());
		timeSeriesView.setOverrulingViewPeriod(period);
		timeSeriesView.setOverruleViewPeriodAlways(true);
		timeSeriesView.setThresholdsVisible(true);
		TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(plotNode.getTimeSeriesSets());
		if (timeSeriesArrays.isEmpty()) return null;
		TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig);
		XmlChartBuilder xmlChartBuilder = new XmlChartBuilder(displayOptions, regionConfig.getThresholdGroups(), regionConfig.getBranches(),
				Locale.getDefault(), dateFormat.getTimeZone());
		TimeSeriesChartBean chartBean = xmlChartBuilder.createChartBean(timeSeriesArrays, width, height);
		chartBean.setZoomedPeriod(period);
		return chartBean.createBufferedImage(width, height);
	}

	private static boolean isViewAllowed(DisplayGroups.PlotNode plotNode, Permissions permissions) {
		if (permissions == null) return true;
		if (plotNode.getViewPermission() != null && !permissions.hasPermission(plotNode.getViewPermission())) return false;
		for (DisplayGroups.GroupNode parent = plotNode.getParent(); parent != null; parent = parent.getParent()) {
			if (parent.getViewPermission() != null && !permissions.hasPermission(parent.getViewPermission())) return false;
		}
		return true;
	}
}
