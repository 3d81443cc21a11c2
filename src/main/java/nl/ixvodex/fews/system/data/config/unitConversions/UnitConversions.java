/*
 * Reads one unit conversions config into a two-level lookup, from input unit type to output unit
 * type to UnitConversion, and answers lookups against it. The constructor adds each configured
 * conversion and, when the config asks for inverses, its reverse as well. The getUnitConverter
 * methods fall back to an identity conversion when no match exists. The getExistingUnitConverter
 * methods return null instead, and the static getUnitConversion returns null and also logs a
 * config error.
 */
package nl.ixvodex.fews.system.data.config.unitConversions;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.UnitConversionComplexType;
import nl.ixvodex.fews.castor.UnitConversionsComplexType;
import nl.ixvodex.fews.system.data.config.region.UnitConversionsDescriptor;

import org.apache.log4j.Logger;

public class UnitConversions
{
	private static final Logger log = Logger.getLogger(UnitConversions.class);
	private final UnitConversionsDescriptor descriptor;
	/**
	 * Input unit type to a HashMap of output unit type to UnitConversion; filled only by the
	 * constructor.
	 */
	private final Map map = new HashMap();

	/**
	 * (used by region, RegionParameters): the conversions of one unit conversions file; its descriptor
	 * takes the file name as id. Nothing is cached.
	 */
	public static UnitConversions createFromConfigFile(nl.ixvodex.fews.system.data.config.files.ConfigFile configFile, nl.ixvodex.util.Caches caches) throws nl.ixvodex.fews.system.data.DataStoreException
	{
		return new UnitConversions(new UnitConversionsDescriptor(configFile.getName()), configFile.unmarshal(UnitConversionsComplexType.class));
	}

	public UnitConversions(UnitConversionsDescriptor descriptor, UnitConversionsComplexType unitConversionsComplexType)
	{
		if (unitConversionsComplexType == null) throw new IllegalArgumentException("Argument 'UnitConversionsComplexType' missing");
		this.descriptor = descriptor;
		// Each castor entry becomes a new UnitConversion, so the castor object is not kept after
		// construction.
		UnitConversionComplexType[] unitConversion = unitConversionsComplexType.getUnitConversion();
		for (int index = 0; index < unitConversion.length; index++)
		{
			UnitConversion unitConverter = new UnitConversion(unitConversion[index].getInputUnitType(), unitConversion[index].getOutputUnitType(),
				unitConversion[index].getMultiplier(), unitConversion[index].getIncrementer(), unitConversion[index].getConvertDatum());
			HashMap outputUnitMap = (HashMap) map.get(unitConverter.getInputUnitType());
			if (outputUnitMap == null)
			{
				outputUnitMap = new HashMap();
				map.put(unitConverter.getInputUnitType(), outputUnitMap);
			}
			// A second conversion for the same input and output pair replaces the earlier one; the
			// replacement is only logged as a warning.
			if (outputUnitMap.put(unitConverter.getOutputUnitType(), unitConverter) != null)
			{
				log.warn("Duplicate input and output unit type defined: " + unitConverter);
			}

			if (unitConversionsComplexType.getAddInverses())
			{
				// The inverse of y = x * m + i is x = y / m - i / m, so it gets multiplier 1 / m
				// and increment -i / m; for m = 1.8 and i = 32 that is about 0.5556 and -17.78,
				// turning 212 back into 100.
				unitConverter = new UnitConversion(unitConversion[index].getOutputUnitType(), unitConversion[index].getInputUnitType(),
					1.0f / unitConversion[index].getMultiplier(), -unitConversion[index].getIncrementer() / unitConversion[index].getMultiplier(),
					unitConversion[index].getConvertDatum());
				// The inverse is keyed by the original output unit, so it may land in a different
				// inner map than the forward conversion; it can also replace a configured
				// conversion for the same pair, again with only a warning.
				outputUnitMap = (HashMap) map.get(unitConverter.getInputUnitType());
				if (outputUnitMap == null)
				{
					outputUnitMap = new HashMap();
					map.put(unitConverter.getInputUnitType(), outputUnitMap);
				}
				if (outputUnitMap.put(unitConverter.getOutputUnitType(), unitConverter) != null)
				{
					log.warn("Duplicate input and output unit type defined: " + unitConverter);
				}
			}
		}
	}

	public UnitConversion getUnitConverter(String inputUnitType, String outputUnitType)
	{
		// A null output unit means any conversion from the input unit will do.
		if (outputUnitType == null)
			return getUnitConverter(inputUnitType);

		HashMap outputMap = (HashMap) map.get(inputUnitType);
		UnitConversion unitConversion = null;
		if (outputMap != null)
			unitConversion = (UnitConversion) outputMap.get(outputUnitType);
		if (unitConversion == null)
			return new UnitConversion(inputUnitType, outputUnitType, 1f, 0f, false);
		return unitConversion;
	}

	public UnitConversion getExistingUnitConverter(String inputUnitType, String outputUnitType)
	{
		if (inputUnitType == null) throw new IllegalArgumentException("inputUnitType == null");

		if (outputUnitType == null)
			return getExistingUnitConverter(inputUnitType);

		HashMap outputMap = (HashMap) map.get(inputUnitType);
		if (outputMap == null)
		{
			return null;
		}
		return (UnitConversion) outputMap.get(outputUnitType);
	}

	public UnitConversion getExistingUnitConverter(String inputUnitType)
	{

		if (inputUnitType == null) throw new IllegalArgumentException("inputUnitType == null");

		HashMap outputMap = (HashMap) map.get(inputUnitType);
		if (outputMap != null && outputMap.size() >= 1)
		{
			// HashMap values have no defined order, so with several output units for this input
			// the chosen conversion does not follow the config order.
			return (UnitConversion) outputMap.values().toArray()[0];
		}
		return null;
	}

	public UnitConversion getUnitConverter(String inputUnitType)
	{
		HashMap outputMap = (HashMap) map.get(inputUnitType);
		if (outputMap != null && outputMap.size() > 0)
			return (UnitConversion) outputMap.values().toArray()[0];
		else
			return new UnitConversion(inputUnitType, inputUnitType, 1f, 0f, false);
	}

	public UnitConversionsDescriptor getDescriptor()
	{
		return descriptor;
	}

	/**
	 * The conversion from the input to the output unit, null when none is needed (no output unit,
	 * or equal units). A missing conversion, or a missing unit conversions set, is logged as a
	 * config error and also gives null.
	 */
	public static UnitConversion getUnitConversion(UnitConversions unitConversions, String inputUnitType, String outputUnitType, String unitTypeClassName, nl.ixvodex.fews.system.data.config.files.ConfigFile configFile)
	{
		if (outputUnitType == null)
			return null;               // no unit conversion required

		if (nl.ixvodex.util.TextUtils.equals(inputUnitType, outputUnitType))
			return null;               // no unit conversion required

		if (unitConversions == null) {
			log.error(String.format("Config.Error: When specifying %s unit %s the %sUnitConversionsId should also be specified%n%s", unitTypeClassName, outputUnitType, unitTypeClassName, configFile));
			return null;
		}

		// Uses the lookup without identity fallback, so a missing pair reaches the error log below
		// instead of passing silently.
		UnitConversion unitConversion = unitConversions.getExistingUnitConverter(inputUnitType, outputUnitType);

		if (unitConversion != null)
			return unitConversion;

		log.error(String.format("Config.Error: Unit conversion from %s to %s not found in%n%s%n%s", inputUnitType, outputUnitType, unitConversions.descriptor, configFile));
		return null;
	}
}
