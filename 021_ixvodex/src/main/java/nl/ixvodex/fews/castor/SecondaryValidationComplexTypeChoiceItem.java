/*
 * Holds one secondary-validation choice entry as five optional check fields: minimum number of
 * values, minimum number of non-missing values, minimum number of reliable-or-doubtful values,
 * minimum number of reliable values, and a series comparison. Each getter returns its field
 * exactly as it was last set, or null if it was never set. Each setter replaces only its own
 * field, so this class lets several checks be non-null at once. Any rule that only one should be
 * set has to be kept by the callers.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

public class SecondaryValidationComplexTypeChoiceItem implements Serializable {
	/**
	 * All five check fields start as null, and no method here resets one field when another is
	 * assigned.
	 */
	private MinimumNumberOfValuesCheckComplexType _minNumberOfValuesCheck;
	private MinimumNumberOfNonMissingValuesCheckComplexType _minNonMissingValuesCheck;
	private MinimumNumberOfReliableOrDoubtfulValuesCheckComplexType _minReliableOrDoubtfulValuesCheck;
	private MinimumNumberOfReliableValuesCheckComplexType _minReliableValuesCheck;
	private SeriesComparisonCheckComplexType _seriesComparisonCheck;

	/**
	 * Leaves every check field null; callers must set the check they need before the entry is
	 * used.
	 */
	public SecondaryValidationComplexTypeChoiceItem() {
		super();

	}

	public MinimumNumberOfNonMissingValuesCheckComplexType getMinNonMissingValuesCheck() {
		return this._minNonMissingValuesCheck;
	}

	public MinimumNumberOfValuesCheckComplexType getMinNumberOfValuesCheck() {
		return this._minNumberOfValuesCheck;
	}

	public MinimumNumberOfReliableOrDoubtfulValuesCheckComplexType getMinReliableOrDoubtfulValuesCheck() {
		return this._minReliableOrDoubtfulValuesCheck;
	}

	public MinimumNumberOfReliableValuesCheckComplexType getMinReliableValuesCheck() {
		return this._minReliableValuesCheck;
	}

	public SeriesComparisonCheckComplexType getSeriesComparisonCheck() {
		return this._seriesComparisonCheck;
	}

	public void setMinNonMissingValuesCheck(
			final MinimumNumberOfNonMissingValuesCheckComplexType minNonMissingValuesCheck) {
		this._minNonMissingValuesCheck = minNonMissingValuesCheck;
	}

	public void setMinNumberOfValuesCheck(
			final MinimumNumberOfValuesCheckComplexType minNumberOfValuesCheck) {
		this._minNumberOfValuesCheck = minNumberOfValuesCheck;
	}

	public void setMinReliableOrDoubtfulValuesCheck(
			final MinimumNumberOfReliableOrDoubtfulValuesCheckComplexType minReliableOrDoubtfulValuesCheck) {
		this._minReliableOrDoubtfulValuesCheck = minReliableOrDoubtfulValuesCheck;
	}

	public void setMinReliableValuesCheck(
			final MinimumNumberOfReliableValuesCheckComplexType minReliableValuesCheck) {
		this._minReliableValuesCheck = minReliableValuesCheck;
	}

	public void setSeriesComparisonCheck(
			final SeriesComparisonCheckComplexType seriesComparisonCheck) {
		this._seriesComparisonCheck = seriesComparisonCheck;
	}
}
