package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

/**
 * Running total of a regular series. An irregular source gives an empty clone.
 */
public class CumulativeFunction extends TimeSeriesStatisticalFunction {

	private static final Logger log = Logger
			.getLogger(CumulativeFunction.class);

	public  CumulativeFunction(FunctionType functionType) {
		super(functionType, 0L, false);
	}

	@Override
	protected TimeSeriesArray calculate(TimeSeriesArray source) {
		TimeSeriesArray result = source.clone();
		result.clear();
		if (source.getTimeStep().isRegular()) {
			result = createCumulative(source);
		}
		return result;
	}

	private static TimeSeriesArray createCumulative(final TimeSeriesArray src) {
		// Also checked here because this helper rejects irregular input on its own.
		if (src.getTimeStep() == IrregularTimeStep.INSTANCE) {
			throw new IllegalArgumentException("array.timeStep == IrregularTimeStep.INSTANCE");
		}
		TimeSeriesArray res = new TimeSeriesArray(src.getType(), src.getHeader(), src.getTimeStep(), src.size());
		if (src.size() == 0)
			return res;

		long startTime = src.getTime(0);
		long endTime = src.getTime(src.size() - 1);
		res.ensurePeriod(new Period(startTime, endTime));
		float cumulativeValue = 0;
		for (int i = 0; i < src.size(); i++) {
			// Each value is added before it is written, so a point holds the sum of the values up
			// to and including it: 1, 2, 3 gives 1, 3, 6.
			// NaN values add nothing to the total.
			cumulativeValue += Float.isNaN(src.getValue(i)) ? 0: src.getValue(i);
			res.setValue(i, cumulativeValue);
		}
		return res;
	}
}
