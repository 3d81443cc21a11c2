/*
 * Maps a function type to its statistic class and passes on only the settings that class takes.
 * The moving accumulation maximum gets period and ignoreMissings; mean, sum and standard deviation
 * get ignoreMissings. The three percentile kinds get the percentile and the type, and the info
 * kinds get the type. For the other types every setting except the name is dropped.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.descriptive;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.DescriptiveStatisticalFunction;

public class DescriptiveStatisticalFunctionFactory {
	
	public static DescriptiveStatisticalFunction createDescriptiveStatisticalFunction(final String name, final DescriptiveStatisticalFunction.FunctionType functionType, final Double percentile, final long movingAveragePeriod, final Boolean ignoreMissings) {
		// A null functionType throws NullPointerException at this switch.
		switch (functionType) {
		case COUNT:
			return new CountAllFunction(name);
		case COMPLETED:
			return new CountCompletedFunction(name);
		case CORRECTED:
			return new CountCorrectedFunction(name);
		case DOUBTFULS:
			return new CountDoubtfulsFunction(name);
		case MISSINGS:
			return new CountMissingsFunction(name);
		case RELIABLES:
			return new CountReliablesFunction(name);
		case UNRELIABLES:
			return new CountUnreliablesFunction(name);
		case MOVINGACCUMULATIONMAX:
			return new MovingAccumulationMaxFunction(name, movingAveragePeriod, ignoreMissings);
		case MAX:
			return new MaximumFunction(name);
		case MIN:
			return new MinimumFunction(name);
		case MEAN:
			return new MeanFunction(name, ignoreMissings);
		case SUM:
			return new SumFunction(name, ignoreMissings);
		// All three percentile kinds share one class, which tells them apart by the functionType
		// it receives.
		case PERCENTILE:
		case PERCENTILEEXCEEDENCE:
		case PERCENTILENONEXCEEDENCE:
			return new PercentileFunction(name, functionType, percentile,ignoreMissings);
		case STARTTIME:
			return new StartTimeFunction(name);
		case ENDTIME:
			return new EndTimeFunction(name);
		case TIMELENGTH:
			return new TimeLengthFunction(name);
		case STANDARDDEVIATION:
			return new StandardDeviationFunction(name, ignoreMissings);
		// All six info kinds share InfoFunction, which picks the field to return by type.
		case INFO:
		case INFOLOCATIONID:
		case INFOLOCATIONNAME:
		case INFOMODULEINSTANCE:
		case INFOPARAMETERID:
		case INFOPARAMETERNAME:
			return new InfoFunction(name, functionType);
		// Any type without a case gives null, so callers must check the result before using it.
		default: 
			return null;
		}
	}
}
