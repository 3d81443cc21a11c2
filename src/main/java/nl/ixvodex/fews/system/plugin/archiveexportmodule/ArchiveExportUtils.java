/*
 * Static helpers for archive export runs. One checks whether an export folder received any files
 * and deletes it when it did not. The other two split the run's relative period into export
 * periods: whole calendar months in GMT, or consecutive days aligned to the DAY time step. Each
 * period ends one millisecond before the next one starts, so the periods never overlap.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.log4j.Logger;

public final class ArchiveExportUtils {

	private static final Logger log = Logger.getLogger(ArchiveExportUtils.class);

	private ArchiveExportUtils() {
	}

	/**
	 * Returns false and removes the folder when it holds nothing. listFiles also gives null when
	 * the path is not a directory or cannot be read, and that case is handled as empty too.
	 */
	public static boolean verifyExportBeforeWritingMetaData(File folder) {

		File[] files = folder.listFiles();
		if (files == null || files.length == 0) {

			log.error("No data was exported to the archive during this run, the export folder will be deleted!");
			if (!folder.delete()) {
				log.error("Error when trying to delete folder " + folder );
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The start is moved back to the first of its month at midnight GMT.
	 */
	public static Period[] createMonthPeriods(TaskRunDescriptor taskRunDescriptor, RelativePeriod relativePeriod) {
		Period runPeriod = relativePeriod.getPeriod(taskRunDescriptor.getTime0());
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		calendar.setTimeInMillis(runPeriod.getStartTime());
		// Seconds and milliseconds are reset here as well, so nothing is carried over from the
		// period start.
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		ArrayList<Period> periods = new ArrayList<Period>();
		// A month is taken only while its start plus 31 days lies before the run end. For example,
		// a run from 15 Jan to 20 Mar gives January (1 Feb is before 20 Mar) and February (4 Mar
		// is before 20 Mar), but stops at March because 1 Apr is later.
		while (calendar.getTime().getTime() + SimpleEquidistantTimeStep.DAY.getMaximumStepMillis() * 31L < runPeriod
				.getEndTime()) {
			long startTime = calendar.getTime().getTime();
			calendar.add(Calendar.MONTH, 1);
			long endTime = calendar.getTime().getTime();
			// A month whose end is still in the future is skipped with a warning; the loop still
			// advances, so later months are skipped the same way.
			if (calendar.getTime().getTime() > System.currentTimeMillis()) {
				log.warn("You cannot amalgamate a current month, please change your configuration settings");
			} else {
				Period monthPeriod = new Period(startTime, endTime - 1);
				periods.add(monthPeriod);
			}
		}

		return periods.toArray(new Period[periods.size()]);
	}

	/**
	 * Both ends are snapped back to day boundaries and the span is cut into whole days. For
	 * example, 3 Jan 06:00 to 6 Jan 12:00 becomes 3 Jan 00:00 to 6 Jan 00:00, which gives three
	 * periods. Equal ends give an empty array.
	 */
	public static Period[] createDailyExportPeriod(TaskRunDescriptor taskRunDescriptor,
			RelativePeriod relativeExportPeriod) throws Exception {
		Period period = relativeExportPeriod.getPeriod(taskRunDescriptor.getTime0());
		long startTime = period.getStartTime();
		if (!SimpleEquidistantTimeStep.DAY.isValidTime(startTime)) {
			startTime = SimpleEquidistantTimeStep.DAY.previousTime(period.getStartTime());
		}
		long endTime = period.getEndTime();
		if (!SimpleEquidistantTimeStep.DAY.isValidTime(endTime)) {
			endTime = SimpleEquidistantTimeStep.DAY.previousTime(endTime);
		}
		if (endTime < startTime) {
			throw new Exception("the starttime cannot be later than the endtime");
		}
		int periodCount = (int) ((endTime - startTime) / SimpleEquidistantTimeStep.DAY.getMaximumStepMillis());
		Period[] periods = new Period[periodCount];
		long time = startTime;
		for (int i = 0; i < periodCount; i++) {
			// The inclusive end is one millisecond before the next day starts.
			periods[i] = new Period(time, time + SimpleEquidistantTimeStep.DAY.getMaximumStepMillis() - 1);
			time += SimpleEquidistantTimeStep.DAY.getMaximumStepMillis();
		}
		return periods;
	}

}
