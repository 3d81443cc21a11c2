/*
 * Converts values for archive database export using the unit conversion found by id in the set
 * given at construction. Each call looks the conversion up again. convert writes results into a
 * new array, leaving the input untouched.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.archivedatabase;

import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseUnitConverter;
import nl.ixvodex.util.Arguments;

/**
 * {@link ArchiveDatabaseUnitConverter} used while exporting.
 *
 * @see ArchiveDatabaseUnitConverter
 */
public class ExportArchiveDatabaseUnitConverter implements ArchiveDatabaseUnitConverter {

	private UnitConversions unitConversions;

	/**
	 * Rejects null, so later lookups always have a conversion set to search.
	 */
	public ExportArchiveDatabaseUnitConverter(final UnitConversions unitConversions) {
		Arguments.require.notNull(unitConversions);
		this.unitConversions = unitConversions;
	}

	@Override
	public String getOutputUnitType(final String unitConversionId) {
		return unitConversions.getUnitConverter(unitConversionId).getOutputUnitType();
	}

	@Override
	public float[] convert(final String unitConversionId, final float[] values) {
		final UnitConversion unitConverter = unitConversions.getUnitConverter(unitConversionId);
		final float[] result = new float[values.length];
		// The result matches the input length element for element. Empty input gives an empty
		// array, although the lookup still runs first.
		for (int i = 0; i < result.length; i++) {
			result[i] = unitConverter.convert(values[i]);
		}
		return result;
	}
}
