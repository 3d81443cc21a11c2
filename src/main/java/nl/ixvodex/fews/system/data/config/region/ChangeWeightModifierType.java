/*
 * Describes one configured change-weight modifier type: its id, display name, class name, default
 * modifier and three boolean flags, all fixed at construction and read through the ModifierType
 * getters. Identity rests on the id alone. Equality compares ids through TextUtils and the hash
 * uses the id's hash, so two instances with the same id but different names or flags count as
 * equal. A NONE singleton, with every field null or false, stands for the absent type, and isNone
 * and toString recognise it by reference.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.ModifierBaseComplexType;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

public final class ChangeWeightModifierType implements ModifierType, None
{
	/**
	 * Being private, this placeholder is reachable from outside only indirectly, through isNone
	 * and the "NONE" text of toString.
	 */
	private static final ChangeWeightModifierType NONE = new ChangeWeightModifierType();

	private final String id;
	private final String name;
	private final String className;
	private final boolean multipleModuleInstances;
	private final boolean multipleParameters;
	private final boolean enableApplyToButton;
	private ModifierBaseComplexType modifierBaseComplexType;
	private final Object defaultModifier;
	private final boolean injectDataForEntireForecastPeriod = false; // Always false for this modifier type

	@Override
	public int hashCode()
	{
		return id.hashCode();
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (obj instanceof ChangeWeightModifierType)
		{
			ChangeWeightModifierType other = (ChangeWeightModifierType) obj;
			// The instanceof test above limits equality to this class, so another modifier type
			// class with the same id is never equal to this one.
			return TextUtils.equals(other.id, id);
		}
		return false;
	}

	@Override
	public boolean isInjectDataForEntireForecastPeriod()
	{
		return injectDataForEntireForecastPeriod;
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

	/**
	 * The annotation marks this as the constructor that builds the NONE placeholder, leaving every
	 * reference null and every flag false.
	 */
	@NoneConstructor(ReferencesOtherNones.NO)
	private ChangeWeightModifierType()
	{
		id = null;
		name = null;
		className = null;
		defaultModifier = null;
		multipleParameters = false;
		multipleModuleInstances = false;
		enableApplyToButton = false;
	}

	public ChangeWeightModifierType(final String id, final String name, final String className, final Object defaultModifier, final boolean multipleParameters,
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
		// This is a reference check rather than equals, because NONE carries a null id and must
		// print as "NONE" instead of null.
		if (this == NONE)
			return "NONE";

		// Falls back to the id when no name is configured; with name null and id "w1" this returns
		// "w1".
		return name != null ? name : id;
	}

	public boolean isNone()
	{
		return this == NONE;
	}
}
