/*
 * Holds the options of a selection whose chosen value can disable attributes.
 * isDisabledByConditionalSelection scans the options in order and answers true as soon as one
 * option's value equals the selected value and that option lists the attribute. getOptions maps
 * each option to its value.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;

public final class ConditionalSelection
{
	private final ConditionalSelectionOption[] conditionalSelectionOptions;

	ConditionalSelection(final ConditionalSelectionOption[] conditionalSelectionOptions)
	{
		this.conditionalSelectionOptions = ObjectUtils.unsafe(conditionalSelectionOptions);
	}

	boolean isDisabledByConditionalSelection(final AttributeDef attribute, final String selectedValue)
	{
		for (ConditionalSelectionOption option : conditionalSelectionOptions)
		{
			// With no option matching the selected value, including a selected value absent from
			// all options, the attribute stays enabled.
			if (TextUtils.equals(selectedValue, option.getValue()) && option.contains(attribute))
			{
				return true;
			}
		}
		return false;
	}

	public String[] getOptions()
	{
		return Clasz.strings.newArrayFromMapped(conditionalSelectionOptions, ConditionalSelectionOption::getValue);
	}
}
