package nl.ixvodex.fews.system.plugin.dataImport;

/**
 * A field (column) of an IPF file: its 0-based position, its name and the value that stands for a missing value
 * (NaN when the file gives none).
 */
class IPFField
{
	final int index;
	final String name;
	final float missingValue;

	IPFField(int index, String name, float missingValue)
	{
		this.index = index;
		this.name = name;
		this.missingValue = missingValue;
	}
}
