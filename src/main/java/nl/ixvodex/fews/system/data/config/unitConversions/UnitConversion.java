/*
 * Linear conversion between two unit types: convert gives value * multiplier + increment and
 * invertConvert undoes it. For multiplier 1.8 and increment 32, convert(100) gives 212 and
 * invertConvert(212) gives (212 - 32) / 1.8 = 100.
 */
package nl.ixvodex.fews.system.data.config.unitConversions;

public class UnitConversion
{
	private String inputUnitType;
	private String outputUnitType;
	private float multiplier;
	private float increment;
	/**
	 * Only stored and returned; convert and invertConvert do not read it.
	 */
	private boolean convertDatum;

	public UnitConversion(String inputUnitType, String outputUnitType, float multiplier, float increment, boolean convertDatum)
	{
		this.inputUnitType = inputUnitType;
		this.outputUnitType = outputUnitType;
		this.multiplier = multiplier;
		this.increment = increment;
		this.convertDatum = convertDatum;
	}

	public String getInputUnitType()
	{
		return inputUnitType;
	}

	public float getMultiplier()
	{
		return multiplier;
	}

	public String getOutputUnitType()
	{
		return outputUnitType;
	}

	public float getIncrement()
	{
		return increment;
	}

	public float convert(float inputUnitTypeValue)
	{
		return inputUnitTypeValue * multiplier + increment;
	}

	public float invertConvert(float inputUnitTypeValue)
	{
		final float output = inputUnitTypeValue - increment;
		return output / multiplier;
	}

	public boolean convertDatum()
	{
		return convertDatum;
	}

	@Override
	public String toString()
	{
		return "Input unit: " + inputUnitType + ", output unit: " + outputUnitType;
	}
}
