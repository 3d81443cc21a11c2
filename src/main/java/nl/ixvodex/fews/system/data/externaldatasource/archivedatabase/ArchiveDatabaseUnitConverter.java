/*
 * Converts float values from a named unit and maps an input unit type to its output unit type.
 */
package nl.ixvodex.fews.system.data.externaldatasource.archivedatabase;

public interface ArchiveDatabaseUnitConverter {
	
	float[] convert(String unitIdToBeConverted, float[] valuesToBeConverted);
	
	String getOutputUnitType(String inputUnitType);
}
