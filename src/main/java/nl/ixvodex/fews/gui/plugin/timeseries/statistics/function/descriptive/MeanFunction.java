package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.descriptive;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.DescriptiveStatisticalFunction;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.commons.math.stat.StatUtils;

public class MeanFunction extends DescriptiveStatisticalFunction {

	protected MeanFunction(String name, Boolean ignoreMissings) {
		super(name, FunctionType.MEAN, 0.0, Long.MIN_VALUE, ignoreMissings);
	}

	@Override
	public Double calculate(TimeSeriesArray array) {
		return StatUtils.mean(array.toDoubleArray(getIgnoreMissings()));		
	}

}
