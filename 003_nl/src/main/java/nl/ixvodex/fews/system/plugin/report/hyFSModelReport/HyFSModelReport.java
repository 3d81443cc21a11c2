package nl.ixvodex.fews.system.plugin.report.hyFSModelReport;

import java.io.File;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.system.plugin.report.ExportXmlReport;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;

public final class HyFSModelReport {

	private HyFSModelReport() {}

	/**
	 * @param timeZone    time zone used for the dates in the report
	 * @param outputFile
	 * @param template    of the xml file
	 * @param hyFSModelReportDataModel model contains the report data.
	 * @throws Exception when error in serializing of the report data occur.
	 */
	public static void createFHyFSModelReportXml(TimeZone timeZone, File outputFile, String template, HyFSReportDataModel hyFSModelReportDataModel) throws Exception {
		if (outputFile == null) throw new IllegalArgumentException("outputFile == null");

		final FastDateFormat df = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss", timeZone, Locale.US, null);

		// The serializer writes the catchment fragment as a full document; only the part after the
		// first line is put into the template.
		String exportXmlReport = ExportXmlReport.export(outputFile, new HyFSModelReportSerializer(timeZone), hyFSModelReportDataModel);
		// drop the xml declaration line
		int firstNewLine = exportXmlReport.indexOf('\n');
		// With no newline, indexOf gives -1 and substring(0) keeps the whole text.
		String modelCatchment = exportXmlReport.substring(firstNewLine + 1);

		String content = template
				.replace("%GENERATION_TIME%", df.format(new Date().getTime()))
				.replace("%FORECAST_START_TIME%"
						, hyFSModelReportDataModel.getHyFSModelReportData().getForecastStartTime() == Long.MIN_VALUE ?
								"NaN" : df.format(hyFSModelReportDataModel.getHyFSModelReportData().getForecastStartTime()))
				.replace("%REGION_MAP_WIDTH%", "" + hyFSModelReportDataModel.getBackgroundMap().getWidth())
				.replace("%REGION_MAP_HEIGHT%", "" + hyFSModelReportDataModel.getBackgroundMap().getHeight())
				.replace("%REGION_MAP_LEFT%", "" + hyFSModelReportDataModel.getBackgroundMap().getLeft())
				.replace("%REGION_MAP_TOP%", "" + hyFSModelReportDataModel.getBackgroundMap().getTop());
		// The task properties are read only when the template holds the placeholder.
		if (content.contains("%USER_NAME%"))
			content = content.replace(
				"%USER_NAME%", hyFSModelReportDataModel.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties().getUserId());

		// This goes last so that the inserted fragment is not itself scanned for the other
		// placeholders.
		content = content.replace("%MODELCATCHMENT%", modelCatchment);
		FileUtils.writeText(outputFile, content);
	}
}
