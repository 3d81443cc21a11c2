package nl.ixvodex.fews.system.plugin.transformationmodule.function.periodic;

import nl.ixvodex.util.Period;

/**
 * Maps one selected output period to the input periods it needs, which may be several.
 */
public interface PeriodicFunction {

	/**
	 * Method to return the input period for a given period
	 * @param selectedPeriod the period for which an input period has to be calculated
	 * @param timeZoneOffSet the timezone used
	 * @return the inputperiod for the ouput period
	 * @throws Exception
	 */
    public Period[] getInputPeriods(Period selectedPeriod, long timeZoneOffSet) throws Exception;
}
