/*
 * Supplies neutral defaults for every TimeSeriesChartBeanListener query. Colors, bounds,
 * thresholds and area and right-axis keys are null, styles are fixed, and the event callbacks do
 * nothing, so a subclass overrides only what it needs. Captions and plot keys come from a
 * FewsTimeSeriesHeader when the series has one, and otherwise from the header itself. The
 * left-axis key is the plot key, so series that share a plot also share its left axis. Threshold
 * style and color delegate to the domain-marker methods with the key "threshold", so overriding
 * those methods changes thresholds too.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Color;
import java.awt.Shape;
import java.text.NumberFormat;
import java.util.ArrayList;

import nl.ixvodex.fews.system.data.config.region.AxisTicksConverter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class DefaultTimeSeriesChartBeanListener implements TimeSeriesChartBeanListener {
	public Color getSeriesColor(TimeSeriesArray series) {
		return null;
	}

	public Color getPreferredSeriesColor(TimeSeriesArray series) {
		return null;
	}

	public Shape getSeriesShape(TimeSeriesArray series) {
		// "none" is not a shape name in the switch of SeriesShapes.getShape, so this yields
		// SHAPE_NONE, a fixed 6x6 square, and is never cached.
		Shape markerShape = SeriesShapes.getShape("none", 6);
		return markerShape;
	}

	public String getSeriesLineStyle(TimeSeriesArray series) {
		return "solid";
	}
	
	public double getSeriesLineWidth(TimeSeriesArray series) {
		return 1;
	}

	public Boolean isSeriesStatistic(TimeSeriesArray series) {
		return new Boolean(false);
	}

	public Boolean isSeriesValueAxisInverted(TimeSeriesArray series) {
		return new Boolean(false);
	}

	public Boolean isSeriesVisibleInLegend(TimeSeriesArray series) {
		return new Boolean(true);
	}

	public Double getSeriesMax(TimeSeriesArray series) {
		return null;
	}

	public Double getSeriesMin(TimeSeriesArray series) {
		return null;
	}

	public Boolean isOverrulingGlobalDatum(TimeSeriesArray series) {
		return null;
	}

	public boolean getSeriesIsStep(TimeSeriesArray series) {
		return false;
	}

	public boolean isStackPlot(TimeSeriesArray series) {
		return false;
	}

	public String getSeriesCaption(TimeSeriesArray series) {
		// Parameter short name, then the qualifier set's short name if it is not NONE, then the
		// location short name, joined by single spaces. For example, parameter "H" and location
		// "Gauge" with no qualifiers give "H Gauge".
		TimeSeriesHeader header = series.getHeader();
		if (header instanceof FewsTimeSeriesHeader) {
			FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
			ArrayList<String> res = new ArrayList<String>(3);
			res.add(fewsHeader.getParameter().getShortName());
			// NONE is compared by identity, so only that exact instance suppresses the qualifier
			// part.
			if (fewsHeader.getQualifierSet() != QualifierSet.NONE)
				res.add(fewsHeader.getQualifierSet().getShortName());
			res.add(fewsHeader.getLocation().getShortName());
			return TextUtils.join(res.toArray(), " ");
		} else {
			return header.toString();
		}
	}

	public Object getPlotKey(TimeSeriesArray series) {
		// Series whose parameters share a group return the same key and are drawn in one plot. A
		// header of any other type is its own key, giving that series a plot of its own.
		TimeSeriesHeader header = series.getHeader();
		if (header instanceof FewsTimeSeriesHeader) {
			FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
			return fewsHeader.getParameter().getGroup();
		} else {
			return header;
		}
	}

	public Object getAreaKey(TimeSeriesArray series) {
		return null;
	}

	public Color getAreaColor(TimeSeriesArray series) {
		return null;
	}

	public Object getLeftAxisKey(TimeSeriesArray series) {
		return getPlotKey(series);
	}

	public Object getRightAxisKey(TimeSeriesArray series) {
		return null;
	}

	public String getAxisCaption(Object plotKey) {
		// Keys from getPlotKey are a parameter group or a header. Only a FewsTimeSeriesHeader or a
		// String yields text; any other key gives an empty caption.
		String caption = "";
		if (plotKey instanceof FewsTimeSeriesHeader) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)plotKey;
			caption = header.getCaption();
		} else if (plotKey instanceof String) {
			caption = (String)plotKey;
		}
		return caption;
	}

	public double getAxisTickUnit(Object plotKey) {
		// NaN is returned instead of a number, and NaN never equals itself, so a caller has to
		// test it with Double.isNaN.
		return Double.NaN;
	}

	public double getAxisScaleUnit(Object plotKey) {
		return Double.NaN;
	}

	public double[] getAxisTickValues(Object plotKey) {
		return null;
	}

	public AxisTicksConverter getAxisRatingCurve(Object plotKey) {
		return null;
	}

	public NumberFormat getAxisTickNumberFormat(Object plotKey) {
		return null;
	}

	public double getAxisUpperMargin(Object plotKey) {
		return 0.05;
	}

	public double getAxisLowerMargin(Object plotKey) {
		return 0.05;
	}

	public int getPlotWeight(TimeSeriesArray series) {
		return 1;
	}

	public boolean isVerticalAxisAutoRange(Object plotKey) {
		return true;
	}

	public String getDomainMarkerLineStyle(Object key) {
		return null;
	}

	public String getThresholdLineStyle(Object key) {
		// Routes through getDomainMarkerLineStyle with the literal key "threshold", ignoring the
		// key passed in.
		return getDomainMarkerLineStyle("threshold");
	}

	public Color getThresholdColor(Object key) {
		// Same delegation as the line style: a subclass that overrides getDomainMarkerColor also
		// colors threshold lines.
		return getDomainMarkerColor("threshold");
	}

	public Color getDomainMarkerColor(Object key) {
		return null;
	}

	public String getDomainMarkerTooltipText(Object key) {
		return null;
	}

	public String getDomainMarkerLabel(Object key) {
		return null;
	}

	public int getPrecision(TimeSeriesArray series) {
		return Integer.MIN_VALUE;
	}

	/**
	 * Mouse, selection and zoom callbacks are empty hooks. A subclass overrides them to react to
	 * user actions.
	 */
	public void seriesDoubleClicked(TimeSeriesArray series, long datetime, float value) {
	}

	public boolean isSeriesEditable(TimeSeriesArray series) {
		return false;
	}

	public void selectionChanged(TimeSeriesArrays selectedSeries) {
	}

	public void seriesMousePressed(long datetime, float value) {
	}
	
	public void zoomPeriodChanged(Period zoomPeriod) {
	}

	public ThresholdValueSet getSeriesThresholds(TimeSeriesArray series) {
		return null;
	}

	public Object getSeriesObject(TimeSeriesArray series) {
		return null;
	}

	public Object getSeriesBranch(TimeSeriesArray series) {
		return null;
	}

	public boolean isSeriesAnnotated(TimeSeriesArray series) {
		return false;
	}

	public Integer getDateTickMarkPosition(Object timeUnit) {
		return null;
	}

	public Long getMaxTimeSpanMillis(TimeSeriesArray series) {
		return null;
	}
}
