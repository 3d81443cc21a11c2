/*
 * Describes one change-ordinates modifier type as fixed values handed in by the caller and read
 * back through the modifier type and overwrite parameter value interfaces. NONE is a sentinel with
 * null id, name, class name and default modifier and all flags false, and isNone and toString
 * recognise it by identity. Equality and hashing use the id alone, so two types with the same id
 * but different flags are equal.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

/**
 * Class to hold changed ordinates modifier type info.
 *
 */
public final class ChangeOrdinatesModifierType implements ModifierType, OverwriteParameterValuesProvider, None
{
	public static final ChangeOrdinatesModifierType NONE = new ChangeOrdinatesModifierType();

	private final String id;
	private final String name;
	private final String className;
	private final boolean multipleModuleInstances;
	private final boolean multipleParameters;
	private final boolean enableApplyToButton;
	private final boolean overwriteParameterValues;
	private final Object defaultModifier;
	private final boolean useAttributeModifiers;

	/**
	 * A null id hashes to 0, which covers NONE.
	 */
	@Override public int hashCode()
	{
		return this.id == null ? 0 : this.id.hashCode();
	}

	@Override public boolean equals(final Object obj)
	{
		if(obj instanceof ChangeOrdinatesModifierType)
		{
			final ChangeOrdinatesModifierType that = (ChangeOrdinatesModifierType) obj;
			return TextUtils.equals(that.id, this.id);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Always false for this type, whatever the constructor was given.
	 */
	@Override public boolean isInjectDataForEntireForecastPeriod()
	{
		return  false;
	}

	@Override public boolean isEnableApplyToButton()
	{
		return enableApplyToButton;
	}

	@Override public boolean hasMultipleParameters()
	{
		return multipleParameters;
	}

	@Override public boolean hasMultipleModuleInstances()
	{
		return multipleModuleInstances;
	}

	@NoneConstructor(ReferencesOtherNones.NO)
	private ChangeOrdinatesModifierType()
	{
		this.id = null;
		this.name = null;
		this.className = null;
		this.defaultModifier = null;
		this.multipleParameters = false;
		this.multipleModuleInstances = false;
		this.enableApplyToButton = false;
		this.overwriteParameterValues = false;
		this.useAttributeModifiers = false;
	}

	/**
	 * Stores the values as given, with no checks.
	 */
	public ChangeOrdinatesModifierType(
		final String id, final String name, final String className,
		final Object defaultModifier, final boolean multipleParameters,
		final boolean multipleModuleInstances, final boolean enableApplyToButton,
		final boolean overwriteParameterValues, final boolean useAttributeModifiers)
	{
		this.id = id;
		this.name = name;
		this.className = className;
		this.defaultModifier = defaultModifier;
		this.multipleParameters = multipleParameters;
		this.multipleModuleInstances = multipleModuleInstances;
		this.enableApplyToButton = enableApplyToButton;
		this.overwriteParameterValues = overwriteParameterValues;
		this.useAttributeModifiers = useAttributeModifiers;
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

	/**
	 * Falls back to the id when name is null; for NONE it returns the text NONE rather than null.
	 */
	public String toString()
	{
		if(this == NONE) return "NONE";
		return name != null ? name : id;
	}

	@Override
	public boolean isOverwriteParameterValues()
	{
		return overwriteParameterValues;
	}

	public boolean isUseAttributeModifiers()
	{
		return useAttributeModifiers;
	}

	public boolean isNone()
	{
		return this == NONE;
	}
}
