/*
 * Supplies chart styling for the objective analyzer by looking up colours, line styles, marker
 * shapes and threshold settings in a TimeSeriesDisplayOptions object. For each series, three
 * private helpers reduce the header to a parameter, a qualifier set and an ensemble member. When
 * the header is not a FewsTimeSeriesHeader, they fall back to an "unknown" parameter,
 * QualifierSet.NONE and EnsembleMember.MAIN. With TimeSeriesDisplayOptions.NONE, the series
 * colour, shape and line style all come back null. Captions and the plot key are worked out
 * without the display options.
 */
package nl.ixvodex.fews.gui.plugin.objectiveanalyzer;

import java.awt.Color;
import java.awt.Shape;
import java.util.ArrayList;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.ParameterDisplayMarker;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * Chart options for the Objective Analyzer.
 */

public class ObjectiveAnalyzerChartOptions extends DefaultChartOptions {
	/**
	 * NONE is the default until the constructor replaces it. The series methods compare against
	 * NONE before doing any lookup.
	 */
	private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;

	public ObjectiveAnalyzerChartOptions(TimeSeriesDisplayOptions displayOptions) {
		this.displayOptions = displayOptions;
	}

	@Override
	public String getDomainMarkerLineStyle(Object key) {
		return displayOptions.getLineStyle((String) key);
	}

	@Override
	public Color getDomainMarkerColor(Object key) {
		return displayOptions.getColor((String) key);
	}

	@Override
	public String getThresholdLineStyle(Object key) {
		return displayOptions.getThresholdLineStyle((String) key);
	}

	@Override
	public Color getThresholdColor(Object key) {
		return displayOptions.getThresholdColor((String) key);
	}

	@Override
	public String getThresholdLabelAlignment(Object key) {
		return displayOptions.getThresholdLabelAlignment((String) key);
	}

	@Override
	public Color getPreferredSeriesColor(TimeSeriesArray array) {
		Color preferredColor = null;
		TimeSeriesHeader header = array.getHeader();
		Parameter parameter = getParameterFromKey(header);
		EnsembleMember ensembleMember = getEnsembleMemberFromKey(header);
		if (displayOptions != TimeSeriesDisplayOptions.NONE) {
			// Colour, marker and line style are all looked up with the same four inputs:
			// parameter, qualifier set, time step regularity and ensemble member. This keeps the
			// three settings of one series resolved from one key.
			preferredColor = displayOptions.getColor(parameter, getQualifierSetFromKey(header),
					array.getTimeStep().isRegular(), ensembleMember);
		}
		return preferredColor;
	}

	@Override
	public Shape getSeriesShape(TimeSeriesArray array) {
		Shape markerShape = null;
		TimeSeriesHeader header = array.getHeader();
		Parameter parameter = getParameterFromKey(header);
		EnsembleMember ensembleMember = getEnsembleMemberFromKey(header);
		if (displayOptions != TimeSeriesDisplayOptions.NONE) {
			ParameterDisplayMarker marker = displayOptions.getParameterDisplayMarker(parameter,
					getQualifierSetFromKey(header), array.getTimeStep().isRegular(), ensembleMember);
			// SeriesShapes turns the marker from the options into a drawable shape.
			markerShape = SeriesShapes.getShape(marker);
		}
		return markerShape;
	}

	@Override
	public String getSeriesLineStyle(TimeSeriesArray array) {
		String lineStyle = null;
		TimeSeriesHeader header = array.getHeader();
		Parameter parameter = getParameterFromKey(header);
		EnsembleMember ensembleMember = getEnsembleMemberFromKey(header);
		if (displayOptions != TimeSeriesDisplayOptions.NONE) {
			lineStyle = displayOptions.getLineStyle(parameter, getQualifierSetFromKey(header),
					array.getTimeStep().isRegular(), ensembleMember);
		}
		return lineStyle;
	}

	@Override
	public String getSeriesCaption(TimeSeriesArray array) {
		TimeSeriesHeader header = array.getHeader();
		// FEWS headers are captioned with the parameter short name, followed by the qualifier
		// set's short name when one is set, joined by " - ". A parameter "H" with qualifiers "max"
		// gives "H - max", and without qualifiers just "H".
		if (header instanceof FewsTimeSeriesHeader) {
			FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
			ArrayList<String> res = new ArrayList<String>(2);
			res.add(fewsHeader.getParameter().getShortName());
			if (fewsHeader.getQualifierSet() != QualifierSet.NONE) {
				res.add(fewsHeader.getQualifierSet().getShortName());
			}
			return TextUtils.join(res.toArray(), " - ");
		} else {
			// Other headers are captioned by their text. Three target names are matched ignoring
			// case and given readable captions, so "targetlimitup" becomes "Target limit up",
			// while any other text is shown unchanged.
			String strKey = header.toString();
			String caption = strKey;
			if (strKey.equalsIgnoreCase("Target")) {
				caption = "Target";
			} else if (strKey.equalsIgnoreCase("TargetLimitUp")) {
				caption = "Target limit up";
			} else if (strKey.equalsIgnoreCase("TargetLimitDown")) {
				caption = "Target limit down";
			}
			return caption;
		}
	}

	private Parameter getParameterFromKey(TimeSeriesHeader header) {
		// Starts from a parameter named "unknown". A TextHeader instead yields a parameter named
		// after its text, so a "Target" header is looked up under the parameter name "Target".
		Parameter parameter = Parameter.createForUnitTest("unknown");
		if (header instanceof FewsTimeSeriesHeader) {
			FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
			parameter = fewsHeader.getParameter();
		} else if (header instanceof TextHeader) {
			parameter = Parameter.createForUnitTest(header.toString());
		}
		return parameter;
	}

	private QualifierSet getQualifierSetFromKey(TimeSeriesHeader header) {
		QualifierSet qualifierSet = QualifierSet.NONE;
		if (header instanceof FewsTimeSeriesHeader) {
			FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
			qualifierSet = fewsHeader.getQualifierSet();
		}
		return qualifierSet;
	}

	private EnsembleMember getEnsembleMemberFromKey(TimeSeriesHeader header) {
		// Headers that carry no ensemble member are styled as the main member.
		EnsembleMember ensembleMember = EnsembleMember.MAIN;
		if (header instanceof FewsTimeSeriesHeader) {
			FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
			ensembleMember = fewsHeader.getEnsembleMember();
		}
		return ensembleMember;
	}

	@Override
	public Object getPlotKey(TimeSeriesArray array) {
		// Returns one constant key for every array, so all series share the same plot key.
		return "plot";
	}

}
