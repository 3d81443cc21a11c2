/*
 * Renders a rating curve as a two-column HTML table of stage and discharge values.
 * createRatingCurveTable looks up the table format named by the table instance and writes a header
 * whose column texts may include the series' stage and discharge units. It then writes one row per
 * curve point, reading stages and discharges into two arrays of the curve's size so that index i
 * pairs the two values of one point.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.util.Map;

import nl.ixvodex.fews.castor.ReportRatingCurveTableFormatComplexType;
import nl.ixvodex.fews.castor.ReportRatingCurveTableInstanceComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class ReportRatingCurveTable
{
	private static final String UNIT_TAG = "%UNIT%";

	private ReportRatingCurveTable()
	{
	}

	/**
	 * Throws WorkflowPluginException when the instance refers to a format that is not declared;
	 * the table is always written as not scrollable.
	 */
	public static String createRatingCurveTable(TimeSeriesHeader header, RatingCurve ratingCurve,
	                                            ReportRatingCurveTableInstanceComplexType reportTableInstance,
	                                            Map<String, ReportRatingCurveTableFormatComplexType> reportIdToTableFormatMap)
		throws WorkflowPluginException
	{
		final ReportRatingCurveTableFormatComplexType tableFormatComplexType = getTableFormat(reportTableInstance, reportIdToTableFormatMap);
		final String tableStyle = tableFormatComplexType.getTableStyle().toString();
		final StringBuilder buffer = new StringBuilder(1000).append(ReportUtils.writeTableStart(tableStyle, writeHeader(header, tableFormatComplexType), false));
		final int ratingCurveSize = ratingCurve.size();
		final float[] stage = new float[ratingCurveSize];
		ratingCurve.readStages(stage);
		final float[] discharge = new float[ratingCurveSize];
		ratingCurve.readDischarges(discharge);
		// Both arrays have the curve's size, so index i gives one stage and its discharge.
		for(int i = 0; i < stage.length; i++)
			buffer.append(writeRow(stage[i], discharge[i], tableStyle, tableFormatComplexType));
		buffer.append(ReportUtils.writeTableEnd(false));
		return buffer.toString();
	}

	private static ReportRatingCurveTableFormatComplexType
	getTableFormat(ReportRatingCurveTableInstanceComplexType reportTableInstance,
	               Map<String, ReportRatingCurveTableFormatComplexType> reportIdToTableFormatMap)
		throws WorkflowPluginException
	{
		// The format id must be a key in the map; a missing id is reported with both the format id
		// and the table id.
		final String formatId = reportTableInstance.getFormatId();
		final ReportRatingCurveTableFormatComplexType tableFormatComplexType = reportIdToTableFormatMap.get(formatId);
		if(tableFormatComplexType == null)
			throw new WorkflowPluginException("Invalid configuration: table format with id '" + formatId +
				"' is used in ratingCurveTable with id '" + reportTableInstance.getId() + "' but is not defined in declaration section");
		return tableFormatComplexType;
	}

	private static StringBuffer writeHeader(TimeSeriesHeader header, ReportRatingCurveTableFormatComplexType tableFormatComplexType)
	{
		final StringBuffer buffer = new StringBuffer(100);
		// A width is passed only when the column defines one; the -1 value makes writeColumnHeader
		// leave out the width attribute.
		buffer.append(writeColumnHeader(getHeaderText(tableFormatComplexType.getStageColumn().getHeader(), header.getRatingCurveStageUnit()),
			tableFormatComplexType.getStageColumn().hasWidth() ? tableFormatComplexType.getStageColumn().getWidth() : -1));
		buffer.append(writeColumnHeader(getHeaderText(tableFormatComplexType.getDischargeColumn().getHeader(), header.getRatingCurveDischargeUnit()),
			tableFormatComplexType.getDischargeColumn().hasWidth() ? tableFormatComplexType.getDischargeColumn().getWidth() : -1));
		return buffer;
	}

	private static String getHeaderText(String header, String unit)
	{
		// A header without %UNIT% is returned unchanged; otherwise the tag is replaced by the unit
		// from the series header.
		if(!header.contains(UNIT_TAG))
			return header;
		return TextUtils.replace(header, UNIT_TAG, unit, 1);
	}

	private static StringBuffer writeColumnHeader(String text, int width)
	{
		final StringBuffer buffer = new StringBuffer(100);
		// A zero or negative width, including the -1 from writeHeader, gives a plain <th> with no
		// width attribute.
		if(width > 0)
		{
			final String widthStr = String.valueOf(width);
			buffer.append("<th").append(" width=").append(widthStr).append('>').append(text).append("</th>");
		}
		else
		{
			buffer.append("<th>").append(text).append("</th>");
		}
		return buffer;
	}

	private static StringBuffer writeRow(String... rowData)
	{
		final StringBuffer buffer = new StringBuffer(100);
		buffer.append("<tr>");
		for(String data : rowData)
			buffer.append("<td>").append(data).append("</td>");
		buffer.append("</tr>").append('\n');
		return buffer;
	}

	private static StringBuffer writeRow(float stage, float discharge, String tableStyle, ReportRatingCurveTableFormatComplexType tableFormatComplexType)
	{
		final StringBuffer buffer = new StringBuffer(100);
		buffer.append("<tr>");
		// ReportUtils.getColumnStart opens each cell from the table style and the column's format,
		// and the cell is closed here; the floats are appended with StringBuffer.append(float).
		buffer.append(ReportUtils.getColumnStart(tableStyle, tableFormatComplexType.getStageColumn().getFormat())).append(stage).append("</td>");
		buffer.append(ReportUtils.getColumnStart(tableStyle, tableFormatComplexType.getDischargeColumn().getFormat())).append(discharge).append("</td>");
		buffer.append("</tr>").append('\n');
		return buffer;
	}

}
