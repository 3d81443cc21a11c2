/*
 * Carries a set of check configurations, one field per check type, with a getter and setter for
 * each and no other logic. The constructor leaves every field null, and nothing here ties the
 * fields to one another. A setter replaces only its own field, so any number of checks can be set
 * at the same time, and a getter returns null for a check that was never set.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

public class SecondaryValidationComplexTypeChoiceItem implements Serializable {

	/**
	 * Each field stays null until its setter is called; a setter passed null stores null again, so
	 * passing null clears that check.
	 */
	private MinimumNumberOfValuesCheckComplexType _minNumberOfValuesCheck;

	private MinimumNumberOfNonMissingValuesCheckComplexType _minNonMissingValuesCheck;

	private MinimumNumberOfReliableOrDoubtfulValuesCheckComplexType _minReliableOrDoubtfulValuesCheck;

	private MinimumNumberOfReliableValuesCheckComplexType _minReliableValuesCheck;

	private SeriesComparisonCheckComplexType _seriesComparisonCheck;

	private FlagsComparisonCheckComplexType _flagsComparisonCheck;

	private SpatialHomogeneityCheckComplexType _spatialHomogeneityCheck;

	private MannKendallCheckComplexType _mannKendallCheck;

	private FlagPersistencyCheckComplexType _flagPersistencyCheck;

	public SecondaryValidationComplexTypeChoiceItem()
	{
		super();
	}

	/**
	 * Returns the stored reference itself, so changes made through the returned object show up in
	 * this one.
	 */
	public FlagPersistencyCheckComplexType getFlagPersistencyCheck()
	{
		return _flagPersistencyCheck;
	}

	public FlagsComparisonCheckComplexType getFlagsComparisonCheck()
	{
		return _flagsComparisonCheck;
	}

	public MannKendallCheckComplexType getMannKendallCheck()
	{
		return _mannKendallCheck;
	}

	public MinimumNumberOfNonMissingValuesCheckComplexType getMinNonMissingValuesCheck()
	{
		return _minNonMissingValuesCheck;
	}

	public MinimumNumberOfValuesCheckComplexType getMinNumberOfValuesCheck()
	{
		return _minNumberOfValuesCheck;
	}

	public MinimumNumberOfReliableOrDoubtfulValuesCheckComplexType getMinReliableOrDoubtfulValuesCheck()
	{
		return _minReliableOrDoubtfulValuesCheck;
	}

	public MinimumNumberOfReliableValuesCheckComplexType getMinReliableValuesCheck()
	{
		return _minReliableValuesCheck;
	}

	public SeriesComparisonCheckComplexType getSeriesComparisonCheck()
	{
		return _seriesComparisonCheck;
	}

	public SpatialHomogeneityCheckComplexType getSpatialHomogeneityCheck()
	{
		return _spatialHomogeneityCheck;
	}
	/**
	 * Stores the argument as given, without copying it and without touching the other eight check
	 * fields.
	 */
	public void setFlagPersistencyCheck(FlagPersistencyCheckComplexType vFlagPersistencyCheck)
	{
		_flagPersistencyCheck = vFlagPersistencyCheck;
	}

	public void setFlagsComparisonCheck(FlagsComparisonCheckComplexType vFlagsComparisonCheck)
	{
		_flagsComparisonCheck = vFlagsComparisonCheck;
	}

	public void setMannKendallCheck(MannKendallCheckComplexType vMannKendallCheck)
	{
		_mannKendallCheck = vMannKendallCheck;
	}

	public void setMinNonMissingValuesCheck(MinimumNumberOfNonMissingValuesCheckComplexType vMinNonMissingValuesCheck)
	{
		_minNonMissingValuesCheck = vMinNonMissingValuesCheck;
	}

	public void setMinNumberOfValuesCheck(MinimumNumberOfValuesCheckComplexType vMinNumberOfValuesCheck)
	{
		_minNumberOfValuesCheck = vMinNumberOfValuesCheck;
	}

	public void setMinReliableOrDoubtfulValuesCheck(MinimumNumberOfReliableOrDoubtfulValuesCheckComplexType vMinReliableOrDoubtfulValuesCheck)
	{
		_minReliableOrDoubtfulValuesCheck = vMinReliableOrDoubtfulValuesCheck;
	}

	public void setMinReliableValuesCheck(MinimumNumberOfReliableValuesCheckComplexType vMinReliableValuesCheck)
	{
		_minReliableValuesCheck = vMinReliableValuesCheck;
	}

	public void setSeriesComparisonCheck(SeriesComparisonCheckComplexType vSeriesComparisonCheck)
	{
		_seriesComparisonCheck = vSeriesComparisonCheck;
	}

	public void setSpatialHomogeneityCheck(SpatialHomogeneityCheckComplexType vSpatialHomogeneityCheck)
	{
		_spatialHomogeneityCheck = vSpatialHomogeneityCheck;
	}
}
