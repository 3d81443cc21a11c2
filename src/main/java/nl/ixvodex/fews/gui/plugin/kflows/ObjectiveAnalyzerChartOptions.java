/*
 * Chart settings for the analyzer charts, built on DefaultChartOptions and driven by a
 * TimeSeriesDisplayOptions instance. Series are grouped into plots by parameter group, each axis
 * is captioned with the group ID and unit, and every series minimum is reported as 0. Colour, line
 * style and marker are looked up in the display options for the main ensemble member, and with
 * NONE the colour and line style come back null. Domain markers with the ID "TIDAL" are dotted and
 * red; other marker IDs and all threshold IDs are looked up in the display options.
 */
package nl.ixvodex.fews.gui.plugin.kflows;

import java.awt.Color;
import java.awt.Shape;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultChartOptions;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class ObjectiveAnalyzerChartOptions extends DefaultChartOptions {

	private final TimeSeriesDisplayOptions displayOptions;
	/**
	 * Chooses the group's display unit over its plain unit in axis captions; it must be set before
	 * captions are requested.
	 */
	private boolean displayUnitsUsed = false;

	ObjectiveAnalyzerChartOptions(TimeSeriesDisplayOptions displayOptions) {
		this.displayOptions = displayOptions;
	}

	public void setDisplayUnitsUsed(boolean displayUnitsUsed) {
		this.displayUnitsUsed = displayUnitsUsed;
	}

	@Override public Object getPlotKey(TimeSeriesArray timeSeriesArray) {
		// The key is the parameter group, so series of one group share a plot and getAxisCaption
		// is handed that group.
		return ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getParameter().getGroup();
	}

	@Override public String getAxisCaption(Object key) {
		// Keys that are not parameter groups get no caption.
		if (!(key instanceof ParameterGroup))
			return null;
		ParameterGroup group = (ParameterGroup)key;
		String unit = displayUnitsUsed ? group.getDisplayUnit() : group.getUnit();
		// A group with ID "Q" and unit "m3/s" gives "Q (m3/s)".
		return group.getId() + " (" + unit + ")";
	}

	@Override
	public double getSeriesMin(TimeSeriesArray series) {
		// Returns 0 for every series, whatever values it holds.
		return 0;
	}

	@Override public String getDomainMarkerLineStyle(Object obj) {
		// Marker objects are taken to be String IDs; any other type causes a ClassCastException in
		// the cast.
		String domainMarkerId = (String)obj;
		if (domainMarkerId.equals("TIDAL"))
			return "dotted";
		return displayOptions.getLineStyle(domainMarkerId);
	}

	@Override public Color getDomainMarkerColor(Object obj) {
		String domainmMarkerId = (String)obj;
		if (domainmMarkerId.equals("TIDAL"))
			return Color.RED;
		return displayOptions.getColor(domainmMarkerId);
	}

	@Override public String getThresholdLineStyle(Object obj) {
		String thresholdId = (String)obj;
		return displayOptions.getThresholdLineStyle(thresholdId);
	}

	@Override public Color getThresholdColor(Object obj) {
		String thresholdId = (String)obj;
		return displayOptions.getThresholdColor(thresholdId);
	}

	@Override public String getThresholdLabelAlignment(Object obj) {
		String labelAlignmentId = (String)obj;
		return displayOptions.getThresholdLabelAlignment(labelAlignmentId);
	}

	@Override public Color getPreferredSeriesColor(TimeSeriesArray series) {
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) series.getHeader();
		// With the NONE display options no colour is looked up and null is returned.
		if (displayOptions != TimeSeriesDisplayOptions.NONE) {
			return displayOptions.getColor(
					header.getParameter(),
					header.getQualifierSet(),
					series.getTimeStep().isRegular(),
					EnsembleMember.MAIN);
		} else {
			return null;
		}
	}

	@Override public Shape getSeriesShape(TimeSeriesArray series) {
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) series.getHeader();
		// Unlike colour and line style, the marker is looked up even when the display options are
		// NONE.
		return SeriesShapes.getShape(
				displayOptions.getParameterDisplayMarker(
						header.getParameter(),
						header.getQualifierSet(),
						series.getTimeStep().isRegular(),
						EnsembleMember.MAIN));
	}

	@Override public String getSeriesLineStyle(TimeSeriesArray series) {
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) series.getHeader();
		if (displayOptions != TimeSeriesDisplayOptions.NONE) {
			return displayOptions.getLineStyle(
					header.getParameter(),
					header.getQualifierSet(),
					series.getTimeStep().isRegular(),
					EnsembleMember.MAIN);
		} else {
			return null;
		}
	}

	/**
	 * Parameter ID followed by each qualifier ID after a space; parameter "P" with qualifiers "a"
	 * and "b" gives "P a b".
	 */
	@Override public String getSeriesCaption(TimeSeriesArray series) {
		TimeSeriesHeader header = series.getHeader();
		StringBuilder builder = new StringBuilder(100);
		builder.append(header.getParameterId());

		if (header.getQualifierCount() > 0) {
			for (int i = 0; i < header.getQualifierCount(); i++) {
				builder.append(" " + header.getQualifierId(i));
			}
		}
		return builder.toString();
	}
}
