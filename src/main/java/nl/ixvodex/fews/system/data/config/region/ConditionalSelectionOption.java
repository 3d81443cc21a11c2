/*
 * Pairs one selectable value with the attributes that choosing it disables. contains matches by
 * reference (==), so only the very same AttributeDef instance counts, not an equal one. The count
 * and index accessors expose the list, and an index outside 0 to count-1 throws
 * ArrayIndexOutOfBoundsException.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.Clasz;

public final class ConditionalSelectionOption
{

	public static final Clasz<ConditionalSelectionOption> clasz = Clasz.get(ConditionalSelectionOption.class);

	private final String value;
	private final AttributeDef[] disabledAttributes;

	public ConditionalSelectionOption(final String value, final AttributeDef[] disabledAttributes)
	{
		this.value = value;
		this.disabledAttributes = disabledAttributes;
	}

	public boolean contains(final AttributeDef attribute)
	{
		for (AttributeDef def : this.disabledAttributes)
		{
			if (def == attribute)
			{
				return true;
			}
		}
		return false;
	}

	public String getValue()
	{
		return value;
	}

	public int getAttributeCount()
	{
		return disabledAttributes.length;
	}

	public AttributeDef getAttributeDef(final int i)
	{
		return disabledAttributes[i];
	}
}
