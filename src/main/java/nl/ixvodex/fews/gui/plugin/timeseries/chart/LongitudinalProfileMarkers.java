/*
 * Builds vertical, labelled x-axis markers for a longitudinal profile chart, one for each
 * described branch point. The constructor asks the listeners for each series' object, reads its
 * branch points and appends the markers to a single array in series order, then branch-point
 * order. The no-argument constructor leaves the array empty. getXAxisMarkers returns the array
 * itself, so callers share it with this object.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.BasicStroke;
import java.util.ArrayList;

import nl.ixvodex.fews.gui.plugin.timeseries.longitudinalprofile.LongitudinalProfileSeries;
import nl.ixvodex.fews.system.data.config.region.BranchPoint;
import nl.ixvodex.libx.jfreechart.ValueMarkerPlus;
import nl.ixvodex.util.HtmlColor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.jfree.chart.plot.ValueMarker;

public class LongitudinalProfileMarkers {
	private ValueMarkerPlus[] xAxisMarkers;

	public LongitudinalProfileMarkers(TimeSeriesArrays series, ChartListeners listeners) {
		// Both arguments are required; an empty series collection is allowed and produces no
		// markers.
		if (series == null) throw new IllegalArgumentException("argument arrays == null");
		if (listeners == null) throw new IllegalArgumentException("argument listeners == null");
		this.xAxisMarkers = new ValueMarkerPlus[0];

		if (series.size() > 0) {
			for (int i = 0; i < series.size(); i++) {
				ValueMarkerPlus[] markers = createValueMarkers(series.get(i), listeners);
				// join returns a new array on each pass, so markers accumulate in the order the
				// series and their points are visited.
				xAxisMarkers = ObjectArrayUtils.join(xAxisMarkers, markers);
			}
		}
	}

	public LongitudinalProfileMarkers() {
		xAxisMarkers = new ValueMarkerPlus[0];
	}

	public ValueMarker[] getXAxisMarkers() {
		return xAxisMarkers;
	}

	private ValueMarkerPlus[] createValueMarkers(TimeSeriesArray timeSeries, ChartListeners listeners) {
		ArrayList<ValueMarker> list = new ArrayList<ValueMarker>();
		// A null object means the series has no profile and contributes nothing. Any other object
		// must be a LongitudinalProfileSeries, or the cast below throws ClassCastException.
		Object object = listeners.fireGetSeriesObject(timeSeries);
		if(object== null){
			return new ValueMarkerPlus[0];
		}
        LongitudinalProfileSeries profileSeries = (LongitudinalProfileSeries)object;
		BranchPoint[] points = profileSeries.getBranchPoints();
        for (BranchPoint point : points) {
            String description = point.getDescription();
            // The chainage is the marker's position on the x-axis.
            double x = point.getChainage();
            // Points without a description are skipped, so only named points get a marker and a
            // vertical label.
            if (description != null) {
                ValueMarkerPlus marker = new ValueMarkerPlus(x, HtmlColor.ORANGE, new BasicStroke(0.5f));
                marker.setLabel(description);
                marker.setLabelOrientation(ValueMarkerPlus.LabelOrientation.VERTICAL);
                list.add(marker);
            }
        }
		return list.toArray(new ValueMarkerPlus[list.size()]);
	}
}
