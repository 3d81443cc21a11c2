package nl.ixvodex.fews.system.plugin.report;

import java.awt.Color;
import java.util.Set;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.ColorUtils;

class ReportHtmlTableUtils {

	private ReportHtmlTableUtils() {
	}


	/**
	 * String that is added to the CSS styling when (optional) css styling needs to be applied to
	 * the ReportHtmlTableComplexType
	 */
	final static String DAY_OF_WEEK_COLOR_STYLE = "dayOfWeekColor_";

	static final String closeTag = ">";

	static StringBuffer generateTableStringBuffer(ReportHtmlTable.TableModel tableModel, String tableId,
	                                              boolean tableScrollable) throws WorkflowPluginException {

		StringBuffer stringBuffer = new StringBuffer(64);

		// table start:
		stringBuffer.append(writeTableStart(tableModel, tableId));

		boolean tableHasBeenSplit = false;
		for (int i = 0; i < tableModel.getRowCount(); i++) {

			StringBuilder sb = new StringBuilder(64);
			for (int j = 0; j < tableModel.getColumnCount(); j++) {
				sb.append(tableModel.getFormatedValueAt(i, j));
			}
			// do not add empty table rows
			if (sb.length() > 0) {
				stringBuffer.append(tableModel.getRowStart());
				stringBuffer.append(sb);
				stringBuffer.append(tableModel.getRowEnd());
			}
			// if table is scrollable:
			if (i == 0 && tableScrollable) {
				stringBuffer.append(tableModel.getTableEnd());
				stringBuffer.append("<div").append(" id=\"" + tableId + "_scrollable\">").append('\n');
				stringBuffer.append(writeTableStart(tableModel, tableId));
				tableHasBeenSplit = true;
			}
		}
		// table end:
		stringBuffer.append(tableModel.getTableEnd());
		if (tableHasBeenSplit) {
			stringBuffer.append("</div>");
		}

		return stringBuffer;
	}

	//builds the table body: per column the values of all rows except the header row
	static StringBuffer generateTableRowsBuffer(ReportHtmlTable.TableModel tableModel)
			throws WorkflowPluginException {

		StringBuffer stringBuffer = new StringBuffer(64);

		stringBuffer.append(tableModel.getRowStart());
		for (int j = 0; j < tableModel.getColumnCount(); j++) {

			StringBuilder sb = new StringBuilder(64);
			for (int i = 1; i < tableModel.getRowCount(); i++) {
				sb.append(tableModel.getFormatedValueAt(i, j));
			}
			if (sb.length() > 0) {

				stringBuffer.append(tableModel.getStartFormatAt(1, j, false));
				stringBuffer.append(sb);
				stringBuffer.append(tableModel.getEndFormatAt(1, j, false));
			}

		}

		stringBuffer.append(tableModel.getRowEnd());

		return stringBuffer;
	}


	//builds the header row of the table
	static StringBuffer generateTableHeaderBuffer(ReportHtmlTable.TableModel tableModel)
			throws WorkflowPluginException {

		StringBuffer stringBuffer = new StringBuffer(1024);
		int headerRows = 1; //at the moment, only one header row

		stringBuffer.append(tableModel.getRowStart());
		for (int j = 0; j < tableModel.getColumnCount(); j++) {

			StringBuilder sb = new StringBuilder(64);
			for (int i = 0; i < headerRows; i++) {
				sb.append(tableModel.getFormatedValueAt(i, j));
			}
			if (sb.length() > 0) {

				stringBuffer.append(tableModel.getStartFormatAt(0, j, false));
				stringBuffer.append(sb);
				stringBuffer.append(tableModel.getEndFormatAt(0, j, false));
			}
		}

		stringBuffer.append(tableModel.getRowEnd());

		return stringBuffer;
	}

	/**
	 * @param colors a set of colors to create StyleSheets for
	 * @return generates CSS StyleSheets for TD elements for a set of given colors. Sets the background color for each TD element
	 */
	static StringBuffer generateTableColorStyleSheets(Set<Color> colors) {
		StringBuffer stringBuffer = new StringBuffer(64);

		if (!colors.isEmpty()) {
			stringBuffer.append("<style>\n");

			for (Color c : colors) {
				stringBuffer.append("td." + escapeCssIdentifier(DAY_OF_WEEK_COLOR_STYLE + c.toString()) + " { background-color: #" +
						ColorUtils.toHexStringWithoutAlpha(c) + " ; }\n");
			}
			stringBuffer.append("</style>");
		}
		return stringBuffer;
	}

	private static String escapeCssIdentifier(String s) {
		StringBuilder sb = new StringBuilder(s.length() * 2);
		for (char ch : s.toCharArray()) {
			if (Character.isLetterOrDigit(ch) || ch == '_' || ch == '-') {
				sb.append(ch);
			} else {
				sb.append('\\').append(ch);
			}
		}
		return sb.toString();
	}

	static StringBuffer writeTableStart(ReportHtmlTable.TableModel tableModel, String tableId) {
		StringBuffer stringBuffer = new StringBuffer(64);

		stringBuffer.append(tableModel.getTableStart());
		//add id attribute:
		stringBuffer.append("id=\"").append(tableId).append('"');

		stringBuffer.append(ReportHtmlTableUtils.closeTag);

		return stringBuffer;
	}
}
