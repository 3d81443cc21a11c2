/*
 * Handles the MINTIME key, the minimum counterpart of MAXTIME. It formats the time at which a
 * series reaches its smallest reliable, non-NaN value using the template's date format. A leading
 * ClosestToT0 keyword moves the variable id to the second argument and sends ties to the
 * occurrence nearest the settings' T0. Without the keyword, the series type decides between the
 * earliest and the latest occurrence. The keyword is removed before the date format is chosen.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.util.Date;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class MinTimeFunction implements TemplateFunction, VariableIdProvider {
	private static final Logger log = LogManager.getLogger();
	private final Template template;

	MinTimeFunction(Template template) {
		this.template = template;
	}

	@Override
	public String getVariableId(String[] args) {
		// With the keyword, the variable id is the second argument. A keyword given alone is
		// logged and then used itself as the id.
		if (!isKeyword(args[0])) return args[0];
		if (args.length > 1) return args[1];
		
		log.error("Keyword 'ClosestToT0' should be followed by variableId or date format");
		return args[0];
	}

	public String getKey() {
		return "MINTIME";
	}

	public String parse(String[] args) throws Exception {
		final TimeSeriesArray timeSeriesArray = FunctionUtils.getTimeSeriesArray(template, getVariableId(args));
		if (timeSeriesArray == null || timeSeriesArray.isEmpty())
			return template.getSettingsProvider().getNoDataAvailableText();

		final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		float minValue = Float.POSITIVE_INFINITY;
		// minTime keeps 0 only when no value qualifies, and the POSITIVE_INFINITY check below
		// catches that case.
		long minTime = 0;
		final TimeSeriesType timeSeriesType = header.getTimeSeriesType();
		if (isKeyword(args[0])) {
			long time0 = template.getSettingsProvider().getTime0();
			long minimumTimeDiff = Long.MAX_VALUE;
			for (int i1 = 0, size = timeSeriesArray.size(); i1 < size; i1++) {
				if (timeSeriesArray.isValueUnreliable(i1))
					continue;
				final float v = timeSeriesArray.getValue(i1);
				// NaN values and values above the current minimum are skipped. A value equal to
				// the minimum falls through to the tie branch.
				if (Float.isNaN(v) || v > minValue)
					continue;
				if (v < minValue) {
					minValue = v;
					minTime = timeSeriesArray.getTime(i1);
					minimumTimeDiff = Math.abs(minTime - time0);
				} else {
					final long timeDiff = Math.abs(timeSeriesArray.getTime(i1) - time0);
					// Because the test is <=, a tie at equal distance goes to the later time. For
					// example, with T0 = 10 and the minimum -2 at times 7 and 13, both distances
					// are 3, so 13 is kept.
					if (timeDiff <= minimumTimeDiff) {
						minimumTimeDiff = timeDiff;
						minTime = timeSeriesArray.getTime(i1);
					}
				}
			}
		} else if (timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL && timeSeriesType != TimeSeriesType.SIMULATED_HISTORICAL) {
			// For non-historical series the scan runs forward with a strict <, so the earliest
			// occurrence of the minimum wins.
			for (int i = 0, size = timeSeriesArray.size(); i < size; i++) {
				if (timeSeriesArray.isValueUnreliable(i)) continue;
				final float v = timeSeriesArray.getValue(i);
				if (!Float.isNaN(v) && v < minValue) {
					minValue = v;
					minTime = timeSeriesArray.getTime(i);
				}
			}
		} else {
			// For historical series the scan runs backward with a strict <, so the latest
			// occurrence of the minimum wins.
			for (int i = timeSeriesArray.size() - 1; i >= 0; i--) {
				if (!timeSeriesArray.isValueUnreliable(i)) {
					final float v = timeSeriesArray.getValue(i);
					if (!Float.isNaN(v) && v < minValue) {
						minValue = v;
						minTime = timeSeriesArray.getTime(i);
					}
				}
			}
		}

		// Still POSITIVE_INFINITY means no reliable, non-NaN value lowered the minimum.
		if (minValue == Float.POSITIVE_INFINITY)
			return template.getSettingsProvider().getNoDataAvailableText();

		return FunctionUtils.getDateFormat(template, getArgsWithoutKeyword(args)).format(new Date(minTime));
	}

	private static boolean isKeyword(String string) {
		return string.equalsIgnoreCase("ClosestToT0");
	}

	/**
	 * Drops a leading keyword so the date format arguments keep the positions they have without
	 * it.
	 */
	private static String[] getArgsWithoutKeyword(String[] args) {
		if (!isKeyword(args[0])) return args;
		final String[] argsWithoutKeyword = new String[args.length - 1];
		ObjectArrayUtils.arraycopy(args, 1, argsWithoutKeyword, 0, args.length - 1);
		return argsWithoutKeyword;
	}

	public int minArgCount() {
		return 1;
	}

	public int maxArgCount() {
		return 3;
	}
}
