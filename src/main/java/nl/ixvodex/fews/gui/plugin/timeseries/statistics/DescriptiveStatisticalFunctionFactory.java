/*
 * Maps a descriptive function type to its concrete subclass, passing on only the arguments that
 * class takes.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

public class DescriptiveStatisticalFunctionFactory {


	/**
	 * value and ignoreMissings reach only some classes; the count, time, minimum and maximum
	 * functions take just the group name.
	 */
	public static DescriptiveStatisticalFunction createDescriptiveStatisticalFunction(String groupName, DescriptiveStatisticalFunction.FunctionType functionType, Double value, Boolean ignoreMissings) {
		switch (functionType) {
			case COMPLETED:
			    return new CountCompletedFunction(groupName);
		    case CORRECTED:
				return new CountCorrectedFunction(groupName);
			case COUNT:
				return new CountAllFunction(groupName);
			case DOUBTFULS :
				return new CountDoubtfulsFunction(groupName);
			case ENDTIME:
				return new EndTimeFunction(groupName);
			// All six INFO types share InfoFunction, which is given the type so it can tell them
			// apart.
			case INFO:
			case INFOLOCATIONID:
			case INFOLOCATIONNAME:
			case INFOMODULEINSTANCE:
			case INFOPARAMETERID:
			case INFOPARAMETERNAME:
				return new InfoFunction(groupName, functionType);
			case MAX:
				return new MaximumFunction(groupName);
			case MEAN:
				return new MeanFunction(groupName, ignoreMissings);
			case MIN:
				return new MinimumFunction(groupName);
			case MISSINGS:
				return new CountMissingsFunction(groupName);
			// The three percentile variants share PercentileFunction, which receives the requested
			// value and the type.
			case PERCENTILE:
			case PERCENTILEEXCEEDENCE:
			case PERCENTILENONEXCEEDENCE:
				return new PercentileFunction(groupName, functionType, value, ignoreMissings);
			case RELIABLES:
				return new CountReliablesFunction(groupName);
			case STANDARDDEVIATION:
				return new StandardDeviationFunction(groupName, ignoreMissings);
			case STARTTIME:
				return new StartTimeFunction(groupName);
			case SUM:
				return new SumFunction(groupName, ignoreMissings);
			case UNRELIABLES :
				return new CountUnreliablesFunction(groupName);
			// MOVINGACCUMULATIONMAX and TIMELENGTH have no case and end up here, so callers get
			// null for them; a null type throws NullPointerException at the switch.
			default:
				return null;
		}
	}
}
