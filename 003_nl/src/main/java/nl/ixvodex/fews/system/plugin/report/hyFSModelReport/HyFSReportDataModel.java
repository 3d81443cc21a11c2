/*
 * Holds everything one catchment report needs, built once from the report configuration, the task
 * run, precomputed report data and the region's locations. Every field is final and read through a
 * getter. The constructor turns configuration parts into helper objects for flood classes, site
 * figures, the background map and the catchment viewport. The serializer and HyFSModelReport then
 * read these objects.
 */
package nl.ixvodex.fews.system.plugin.report.hyFSModelReport;

import java.util.List;

import nl.ixvodex.fews.castor.HyFSModelReportComplexType;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.report.hyFSModelReport.modelClasses.CatchmentLocationAttributes;
import nl.ixvodex.fews.system.plugin.report.hyFSModelReport.modelClasses.HyFSFloodClasses;
import nl.ixvodex.fews.system.plugin.report.hyFSModelReport.modelClasses.HyFSModelReportBackgroundMap;
import nl.ixvodex.fews.system.plugin.report.hyFSModelReport.modelClasses.HyFSModelReportData;
import nl.ixvodex.fews.system.plugin.report.hyFSModelReport.modelClasses.HyFSSiteFigure;

public class HyFSReportDataModel {

	private final HyFSFloodClasses hyFSFloodClasses;
	private final List<HyFSSiteFigure> siteFigures;
	private final String catchmentId;
	private final String catchmentName;
	private final String fileName;
	/**
	 * Number of hours per aggregation period; the serializer multiplies it by 3600 × 1000 to get
	 * milliseconds and writes it as the time-step.
	 */
	private final int aggregation;
	private final int timeStepsInForecast;
	/**
	 * Copied from the task run descriptor at construction, so the descriptor must not be null.
	 */
	private final long time0;
	private final TaskRunDescriptor taskRunDescriptor;
	private final HyFSModelReportBackgroundMap backgroundMap;
	private final CatchmentLocationAttributes catchmentLocationAttributes;
	private final HyFSModelReportData hyFSModelReportData;

	public HyFSReportDataModel(HyFSModelReportComplexType modelReport, TaskRunDescriptor taskRunDescriptor, HyFSModelReportData hyFSModelReportData,
			RegionLocations regionLocations) {
		hyFSFloodClasses = new HyFSFloodClasses(modelReport.getFloodClasses(), modelReport.getAdditionalThresholds());
		siteFigures = HyFSSiteFigure.getHyFSSiteFiguresFromComplexType(modelReport.getSiteFigures());
		fileName = modelReport.getFileName();
		aggregation = modelReport.getTimeStepsAggregation();
		this.timeStepsInForecast = modelReport.getTimeStepsInForecast();
		// Assigned before the viewport is built, because that step reads this field to look up the
		// catchment location in regionLocations.
		catchmentId = modelReport.getCatchmentId();
		catchmentName = modelReport.getCatchmentName();
		backgroundMap = new HyFSModelReportBackgroundMap(modelReport.getBackgroundMap());
		this.taskRunDescriptor = taskRunDescriptor;
		this.time0 = taskRunDescriptor.getTime0();
		// Combines the configured viewport, the background map and the catchment's location into
		// the mapping the serializer uses for each site's x and y on the image.
		this.catchmentLocationAttributes = new CatchmentLocationAttributes(
				modelReport.getCatchmentViewportAttribute(), modelReport.getBackgroundMap(), regionLocations.get(catchmentId), taskRunDescriptor);
		this.hyFSModelReportData = hyFSModelReportData;
	}

	public HyFSFloodClasses getHyFSFloodClasses() {
		return hyFSFloodClasses;
	}

	public List<HyFSSiteFigure> getSiteFigures() {
		return siteFigures;
	}

	public CatchmentLocationAttributes getCatchmentLocationAttributes() {
		return catchmentLocationAttributes;
	}

	public int getAggregation() {
		return aggregation;
	}

	public int getTimeStepsInForecast() {
		return timeStepsInForecast;
	}

	public HyFSModelReportBackgroundMap getBackgroundMap() {
		return backgroundMap;
	}

	public HyFSModelReportData getHyFSModelReportData() {
		return hyFSModelReportData;
	}

	public String getCatchmentId() {
		return catchmentId;
	}

	/**
	 * May be null, in which case the serializer names the catchment by its id.
	 */
	public String getCatchmentName() {
		return catchmentName;
	}

	public long getTime0() {
		return time0;
	}

	public TaskRunDescriptor getTaskRunDescriptor() {
		return taskRunDescriptor;
	}

	public String getFileName() {
		return fileName;
	}
}
