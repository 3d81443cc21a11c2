package nl.ixvodex.fews.configeditor.command;

import nl.ixvodex.fews.castor.ExtremeValuesComplexType;
import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.RateOfChangeComplexType;
import nl.ixvodex.fews.castor.RateOfChangeValidationLimitComplexType;
import nl.ixvodex.fews.castor.SameReadingComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexType;
import nl.ixvodex.fews.configeditor.chain.ReadableChain;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.Command;

/**
 * Base class for all ValidationRule Set commands. Chain
 * implementation and basic setters and getters are already filled for the individual ValidationRule commands.
 *
 */
public abstract class ValidationRuleSetCommand extends ReadableChain {
	
	final LocationComplexType location;
	final TimeSeriesSetComplexType dependentTimeSeriesSet;
	final ExtremeValuesComplexType extremeValues;
	final RateOfChangeComplexType rocValue;
	final SameReadingComplexType sameReadingValue;
	final ValidationRuleSetComplexType validationRuleSet;

	/**
	 * Each public constructor sets exactly one of extremeValues, rocValue and sameReadingValue and
	 * leaves the other two null. The null getters are how callers tell which rule type this
	 * command holds.
	 */
	public ValidationRuleSetCommand(SameReadingComplexType sameReadingValue, ValidationRuleSetComplexType validationRuleSet,
								  LocationComplexType location, TimeSeriesSetComplexType timeSeriesSet, Catalog catalog) {
		this(null, null, sameReadingValue, validationRuleSet, location, timeSeriesSet, catalog);
	}
	
	public ValidationRuleSetCommand(RateOfChangeComplexType rocValue, ValidationRuleSetComplexType validationRuleSet,
			  LocationComplexType location, TimeSeriesSetComplexType timeSeriesSet, Catalog catalog) {
		this(null, rocValue, null, validationRuleSet, location, timeSeriesSet, catalog);
	}
	
	public ValidationRuleSetCommand(ExtremeValuesComplexType extremeValues, ValidationRuleSetComplexType validationRuleSet,
			  LocationComplexType location, TimeSeriesSetComplexType timeSeriesSet, Catalog catalog) {
		this(extremeValues, null, null, validationRuleSet, location, timeSeriesSet, catalog);
	}
	
	private ValidationRuleSetCommand(ExtremeValuesComplexType extremeValues, RateOfChangeComplexType rocValue, SameReadingComplexType sameReadingValue,
			ValidationRuleSetComplexType validationRuleSet, LocationComplexType location, TimeSeriesSetComplexType timeSeriesSet, Catalog catalog) {
		// These are checked only when assertions are enabled. timeSeriesSet may be null, since the
		// dependent set is optional.
		assert validationRuleSet != null;
		assert location != null;
		this.extremeValues = extremeValues;
		this.rocValue = rocValue;
		this.sameReadingValue = sameReadingValue;
		this.validationRuleSet = validationRuleSet;
		this.location = location;
		this.dependentTimeSeriesSet = timeSeriesSet;

		// in all cases add SaveValidationRuleSetsCommand as final command
		Command saveValidationRuleSetsCommand = catalog.getCommand(SaveValidationRuleSetsCommand.class.toString());
        if (saveValidationRuleSetsCommand == null) throw new IllegalStateException("SaveValidationRuleSetsCommand not available in Command Catalog");
        super.addCommand(saveValidationRuleSetsCommand);
	}
	
	
	/**
	 * Returns the extremeValues of this command.
	 *
	 * Returns null when the command is based on another 
	 * type of rule
	 *
	 * @return extremeValues
	 */
	public ExtremeValuesComplexType getExtremeValues() {
		return extremeValues;
	}
	
	/**
	 * Returns the rocValue of this command.
	 *
	 * Returns null when the command is based on another 
	 * type of rule
	 *
	 * @return rateOfChangeValues
	 */
	public RateOfChangeComplexType getRateOfChangeValues() {
		return rocValue;
	}

	/**
	 * Returns the SameReadingValue of this command.
	 *
	 * Returns null when the command is based on another 
	 * type of rule
	 *
	 * @return SameReadingValue
	 */
	public SameReadingComplexType getSameReadingValue() {
		return sameReadingValue;
	}
	
	/**
	 * Returns the ValidationRuleSet of this command.
	 * @return ValidationRuleSet
	 */
	public ValidationRuleSetComplexType getValidationRuleSet() {
		return validationRuleSet;
	}

	/**
	 * Returns the Location of this command.
	 * @return Location
	 */
	public LocationComplexType getLocation() {
		return location;
	}

	/**
	 * Returns the optional dependentTimeSeriesSet of this command.
	 * @return dependentTimeSeriesSet
	 */
	public TimeSeriesSetComplexType getDependentTimeSeriesSet() {
		return dependentTimeSeriesSet;
	}

	/**
	 * NaN limits count as unset and are cleared on the bean itself. Returns true only if both
	 * deviation and period remain; for example, deviation 0.5 with period NaN clears the period
	 * and returns false. Null input gives false.
	 */
	protected static boolean checkData(final SameReadingComplexType sameReadingValue) {
		if (sameReadingValue == null) return false;
		if (sameReadingValue.getSameReadingDeviaton() != null && Float.isNaN(sameReadingValue.getSameReadingDeviaton().getConstantLimit())){
			sameReadingValue.setSameReadingDeviaton(null);
		}
		if (sameReadingValue.getSameReadingPeriod() != null && Float.isNaN(sameReadingValue.getSameReadingPeriod().getConstantLimit())){
			sameReadingValue.setSameReadingPeriod(null);
		}
		if (sameReadingValue.getSameReadingDeviaton() != null && sameReadingValue.getSameReadingPeriod() != null){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * This mutates the bean: NaN limits are cleared, and a rise/fall pair with one NaN side
	 * becomes a single same limit. Returns true if either form remains, and false for null input.
	 */
	protected static boolean checkData(final RateOfChangeComplexType rocValue) {
		if (rocValue == null) return false;
		if (rocValue.getRateOfRiseFallSame() != null && Float.isNaN(rocValue.getRateOfRiseFallSame().getConstantLimit())){
			rocValue.setRateOfRiseFallSame(null);
		}
		// This runs after the NaN check on the same limit, so a one-sided pair replaces any
		// existing same limit. For example, rise 2.0 and fall NaN gives RateOfRiseFallSame 2.0 and
		// no different pair. Both NaN just clears the pair.
		if (rocValue.getRateofRiseFallDifferent() != null){
			float ror = rocValue.getRateofRiseFallDifferent().getRateOfRise().getConstantLimit();
			float rof  = rocValue.getRateofRiseFallDifferent().getRateOfFall().getConstantLimit();
			RateOfChangeValidationLimitComplexType samevaluelimit = new RateOfChangeValidationLimitComplexType();
			if (Float.isNaN(ror) && Float.isNaN(rof)){
				rocValue.setRateofRiseFallDifferent(null);
			}	
			else if (Float.isNaN(ror) || Float.isNaN(rof)){
				//In this case only one of the two is NaN, and we use the other value as the same value for rise and fall
				if (!Float.isNaN(ror)){
					samevaluelimit.setConstantLimit(ror);
					rocValue.setRateofRiseFallDifferent(null);
					rocValue.setRateOfRiseFallSame(samevaluelimit);
				}else {
					samevaluelimit.setConstantLimit(rof);
					rocValue.setRateofRiseFallDifferent(null);
					rocValue.setRateOfRiseFallSame(samevaluelimit);
				}
			} 
		}
		
		if (rocValue.getRateofRiseFallDifferent() == null && rocValue.getRateOfRiseFallSame() == null){
			return false;
		}else {
			return true;
		}
	}

	/**
	 * Clears each of the four limits that is NaN and returns true if at least one is left. For
	 * example, only softMax 10.0 set returns true, and all four NaN returns false.
	 */
	protected static boolean checkData(final ExtremeValuesComplexType extremeValues) {
		if (extremeValues == null) return false;
		if (extremeValues.getHardMax() != null && Float.isNaN(extremeValues.getHardMax().getConstantLimit())){
			extremeValues.setHardMax(null);
		}
		if (extremeValues.getHardMin() != null && Float.isNaN(extremeValues.getHardMin().getConstantLimit())){
			extremeValues.setHardMin(null);
		}
		if (extremeValues.getSoftMax() != null && Float.isNaN(extremeValues.getSoftMax().getConstantLimit())){
			extremeValues.setSoftMax(null);
		}
		if (extremeValues.getSoftMin() != null && Float.isNaN(extremeValues.getSoftMin().getConstantLimit())){
			extremeValues.setSoftMin(null);
		}
		if (extremeValues.getHardMax() == null && extremeValues.getHardMin() == null && extremeValues.getSoftMax() == null && extremeValues.getSoftMin() == null){
			return false;
		}else {
			return true;
		}
	}
}
