/*
 * Supplies chart styling and captions for time series shown in the objective analyzer, on top of
 * the default chart listener. Colors, marker shapes and line styles all come from the display
 * options passed in. Per-series lookups first reduce the series header to a parameter, qualifier
 * set and ensemble member, falling back to placeholders for headers that are not FEWS headers.
 * Captions come from the parameter and qualifier short names, or from fixed labels for the target
 * series. If no display options were given, every styling lookup returns null.
 */
package nl.ixvodex.fews.gui.plugin.objectiveanalyzer;

import java.awt.Color;
import java.awt.Shape;
import java.util.ArrayList;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultTimeSeriesChartBeanListener;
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

public class ObjectiveAnalyzerChartBeanListener extends DefaultTimeSeriesChartBeanListener {
	/**
	 * May be null; each styling override then skips the lookup and returns null.
	 */
	private TimeSeriesDisplayOptions displayOptions = null;

	public ObjectiveAnalyzerChartBeanListener(TimeSeriesDisplayOptions displayOptions) {
		this.displayOptions = displayOptions;
	}

	/**
	 * Override to customize lineStyle of domain marker.
	 * @param key name of the domain marker, a String
	 * @return lineStyle
	 */
public String getDomainMarkerLineStyle(Object key) {
		// The key is cast directly, so a non-String marker key fails with a ClassCastException.
		final String name = (String)key;
		String lineStyle = null;
		if (displayOptions != null) {
			lineStyle = displayOptions.getLineStyle(name);
		}
		return lineStyle;
	}

	/**
		Override to customize color of domain marker.
	@param key name of the domain marker, a String
	@return Color
	 */
public Color getDomainMarkerColor(Object key) {
		// Same lookup as the line style above, but for the marker's color, keyed by the same
		// marker name.
		final String name = (String)key;
		Color preferredColor = null;
		if (displayOptions != null) {
			preferredColor =  displayOptions.getColor(name);
		}
		return preferredColor;
	}

	/**
		Override to use the custom color defined in the displayConfig for this series.
	@param array TimeSeriesArray
	@return Color
	 */
	public Color getPreferredSeriesColor(TimeSeriesArray array) {
		// The header is reduced to parameter, qualifier set and ensemble member, and the
		// regularity of the series' time step is passed along with them, so regular and
		// non-regular series of the same parameter can get different colors.
		Color preferredColor = null;
		final TimeSeriesHeader header = array.getHeader();
		final Parameter parameter = getParameterFromKey(header);
		final EnsembleMember ensembleMember = getEnsembleMemberFromKey(header);
		if (displayOptions != null) {
			preferredColor = displayOptions
					.getColor(parameter, getQualifierSetFromKey(header), array.getTimeStep().isRegular(), ensembleMember);
		}
		return preferredColor;
	}

	/**
		Override to use the custom shape defined in the displayConfig for this series.
	@param array TimeSeriesArray
	@return Shape
	 */
	public Shape getSeriesShape(TimeSeriesArray array) {
		// Resolves the configured marker for the series and turns it into a drawable shape through
		// SeriesShapes.
		Shape markerShape = null;
		final TimeSeriesHeader header = array.getHeader();
		final Parameter parameter = getParameterFromKey(header);
		final EnsembleMember ensembleMember = getEnsembleMemberFromKey(header);
		if (displayOptions != null) {
			ParameterDisplayMarker marker = displayOptions
					.getParameterDisplayMarker(parameter, getQualifierSetFromKey(header), array.getTimeStep().isRegular(), ensembleMember);
			markerShape = SeriesShapes.getShape(marker);
		}
		return markerShape;
	}

	/**
		Override to use the custom lineStyle defined in the displayConfig for this series.
	@param array TimeSeriesArray
	@return String
	 */
	public String getSeriesLineStyle(TimeSeriesArray array) {
		// Uses the same four keys as the color lookup, so a series' color and line style are
		// looked up from the same configuration entry.
		String lineStyle = null;
		final TimeSeriesHeader header = array.getHeader();
		final Parameter parameter = getParameterFromKey(header);
		final EnsembleMember ensembleMember = getEnsembleMemberFromKey(header);
		if (displayOptions != null) {
				lineStyle = displayOptions
						.getLineStyle(parameter, getQualifierSetFromKey(header), array.getTimeStep().isRegular(), ensembleMember);
		}
		return lineStyle;
	}

	/**
		Override to get a meaningfull caption from the series header.
	@param array TimeSeriesArray
	@return String
	 */
	public String getSeriesCaption(TimeSeriesArray array) {
		// For a FEWS header the caption joins parameter and qualifier short names with " - ", for
		// example parameter "H" and qualifier "max" give "H - max". Without a qualifier it is just
		// "H".
		TimeSeriesHeader header = array.getHeader();
		if (header instanceof FewsTimeSeriesHeader) {
			FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader)header;
			final ArrayList<String> res = new ArrayList<>(2);
			res.add(fewsHeader.getParameter().getShortName());
			// Compared by reference against the NONE constant; only then is the qualifier's short
			// name appended.
			if (fewsHeader.getQualifierSet() != QualifierSet.NONE) {
				res.add(fewsHeader.getQualifierSet().getShortName());
			}
			return TextUtils.join(res.toArray(), " - ");
		}
		else {
			// Other headers are identified by their text. The three target names are matched
			// ignoring case and get readable labels, for example "targetlimitup" becomes "Target
			// limit up", while any other text is used unchanged.
			final String strKey = header.toString();
			String caption = strKey;
			if (strKey.equalsIgnoreCase("Target")) {
				caption = "Target";
			}
			else if (strKey.equalsIgnoreCase("TargetLimitUp")) {
				caption = "Target limit up";
			}
			else if (strKey.equalsIgnoreCase("TargetLimitDown")) {
				caption = "Target limit down";
			}
			return caption;
		}
	}

	private Parameter getParameterFromKey(TimeSeriesHeader header) {
		// Headers that are neither FEWS nor text headers get a placeholder parameter with id
		// "unknown", so the display option lookups always receive a non-null parameter.
		Parameter parameter = Parameter.createForUnitTest("unknown");
		if (header instanceof FewsTimeSeriesHeader) {
			FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
			parameter = fewsHeader.getParameter();
		} else if (header instanceof TextHeader) {
			// A text header's own text becomes the parameter id, which lets display options style
			// series such as "Target" by that name.
			parameter = Parameter.createForUnitTest(header.toString());
		}
		return parameter;
	}

	private QualifierSet getQualifierSetFromKey(TimeSeriesHeader header) {
		// Defaults to NONE for headers that are not FEWS headers.
		QualifierSet qualifierSet = QualifierSet.NONE;
		if (header instanceof FewsTimeSeriesHeader) {
			FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
			qualifierSet = fewsHeader.getQualifierSet();
		}
		return qualifierSet;
	}

	private EnsembleMember getEnsembleMemberFromKey(TimeSeriesHeader header) {
			// Defaults to the main ensemble member for headers that are not FEWS headers.
			EnsembleMember ensembleMember = EnsembleMember.MAIN;
			if (header instanceof FewsTimeSeriesHeader) {
				FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
				ensembleMember = fewsHeader.getEnsembleMember();
			}
			return ensembleMember;
	}

       /**
        * Every array gets the same plot key "plot", so no series is set apart from another by its
        * plot key.
        */
       public Object getPlotKey(TimeSeriesArray array) {
                return "plot";
        }
}
