/*
 * Describes one configured constant-value modifier type: id, display name, class name, default
 * modifier and three boolean flags set at construction. Equality and hashing rest on the id alone.
 * Injecting data for the entire forecast period is hard-wired off, with no field behind it. A
 * public NONE singleton, with every reference null and every flag false, stands for the absent
 * type, and isNone and toString recognise it by reference.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

public final class ConstantValueModifierType implements ModifierType, None
{
	public static final ConstantValueModifierType NONE = new ConstantValueModifierType();

	private final String id;
	private final String name;
	private final String className;
	private final boolean multipleModuleInstances;
	private final boolean multipleParameters;
	private final boolean enableApplyToButton;
	private final Object defaultModifier;

	@Override
	public int hashCode()
	{
		// A null id hashes to 0, so the NONE placeholder can be put in hash-based collections
		// without an exception.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (obj instanceof ConstantValueModifierType)
		{
			ConstantValueModifierType other = (ConstantValueModifierType) obj;
			// TextUtils.equals compares the ids, so two instances with the same id are equal
			// whatever their other fields hold.
			return TextUtils.equals(other.id, id);
		}
		return false;
	}

	@Override
	public boolean isInjectDataForEntireForecastPeriod()
	{
		// This is a constant rather than a stored flag, so no constructor argument can turn it on
		// for this type.
		return false;
	}

	@Override
	public boolean isEnableApplyToButton()
	{
		return enableApplyToButton;
	}

	@Override
	public boolean hasMultipleParameters()
	{
		return multipleParameters;
	}

	@Override
	public boolean hasMultipleModuleInstances()
	{
		return multipleModuleInstances;
	}

	@NoneConstructor(ReferencesOtherNones.NO)
	private ConstantValueModifierType()
	{
		id = null;
		name = null;
		className = null;
		defaultModifier = null;
		multipleParameters = false;
		multipleModuleInstances = false;
		enableApplyToButton = false;
	}

	public ConstantValueModifierType(final String id, final String name, final String className, final Object defaultModifier, final boolean multipleParameters,
			final boolean multipleModuleInstances, final boolean enableApplyToButton)
	{
		this.id = id;
		this.name = name;
		this.className = className;
		this.defaultModifier = defaultModifier;
		this.multipleParameters = multipleParameters;
		this.multipleModuleInstances = multipleModuleInstances;
		this.enableApplyToButton = enableApplyToButton;
	}

	@Override
	public String getClassName()
	{
		return className;
	}

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public Object getDefaultModifier()
	{
		return defaultModifier;
	}

	@Override
	public String toString()
	{
		if (this == NONE)
			return "NONE";

		// Returns the name when one is configured and otherwise the id.
		return name != null ? name : id;
	}

	public boolean isNone()
	{
		return this == NONE;
	}
}
