/*
 * Holds one column group of the threshold table. It stores the group's absolute period, its
 * relative period and its column headers. The relative period can be shown as "<start> to <end>"
 * text, each end formatted by DateUtils.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.util.ArrayList;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;

public class ThresholdTableColumnGroupHeaderData {
	public static final Clasz<ThresholdTableColumnGroupHeaderData> clasz = Clasz.get(ThresholdTableColumnGroupHeaderData.class);

	private Period period;
	private RelativePeriod relativePeriod;
	/**
	 * The list passed to the constructor is held by reference, so later changes by the caller show
	 * up in getColumnHeaderDataArray.
	 */
	private ArrayList<ThresholdTableColumnHeaderData> columnDataList;

	public ThresholdTableColumnGroupHeaderData(Period period,
											   RelativePeriod relativePeriod,
											   ArrayList<ThresholdTableColumnHeaderData> columnDataList) {
		this.period = period;
		this.relativePeriod = relativePeriod;
		this.columnDataList = columnDataList;
	}

	public String getRelativePeriodText() {
		StringBuffer buffer = new StringBuffer();
		long startTime = relativePeriod.getRelativeStartTime();
		long endTime = relativePeriod.getRelativeEndTime();
		// For example, the output has the shape "<relative start> to <relative end>".
		buffer.append(DateUtils.relativeTimeToString(startTime)).append(" to ").append(DateUtils.relativeTimeToString(endTime));
		return buffer.toString();
	}

	public Period getPeriod() {
		return period;
	}

	public RelativePeriod getRelativePeriod() {
		return relativePeriod;
	}

	/**
	 * Builds a new array on each call, sized to the list's current length.
	 */
	public ThresholdTableColumnHeaderData[] getColumnHeaderDataArray() {
		return columnDataList.toArray( new ThresholdTableColumnHeaderData[ columnDataList.size() ] );
	}
}
