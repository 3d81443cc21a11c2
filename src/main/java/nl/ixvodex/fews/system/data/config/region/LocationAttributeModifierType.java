/*
 * Describes one location attribute modifier type by id, name and class name, and carries the
 * LocationAttributeModifierConfig it was built from. Its ModifierType answers are fixed: a single
 * parameter, a single module instance, no injection over the whole forecast period, the apply-to
 * button enabled and no default modifier. Equality and hashing use only the id.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.TextUtils;

public final class LocationAttributeModifierType implements ModifierType
{
	private LocationAttributeModifierConfig modifierTypeConfig = null;
	private final String id;
	private final String name;
	private final String className;
	
	public LocationAttributeModifierType(final LocationAttributeModifierConfig modifierTypeConfig
			, final String id
			, final String name
			, final String className
			)
	{
		this.modifierTypeConfig = modifierTypeConfig;
		this.id = id;
		this.name = name;
		this.className = className;
	}

	@Override
	public int hashCode()
	{
		// Uses only id, matching equals; a null id makes this throw NullPointerException.
		return id.hashCode();
	}
	
	@Override
	public boolean equals(final Object o)
	{
		if (o instanceof LocationAttributeModifierType)
		{
			final LocationAttributeModifierType type = (LocationAttributeModifierType)o;
			// Two types with the same id are equal even if their name, class name or config
			// differ.
			return TextUtils.equals(type.id, id);
		}
		return false;
	}

	@Override
	public boolean isInjectDataForEntireForecastPeriod()
	{
		return false;
	}
	@Override
	public boolean isEnableApplyToButton()
	{
		return true;
	}

	@Override
	public boolean hasMultipleParameters()
	{
		return false;
	}

	@Override
	public boolean hasMultipleModuleInstances()
	{
		return false;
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

	/**
	 * Always null, so callers must create a modifier themselves instead of copying a default.
	 */
	@Override
	public Object getDefaultModifier()
	{
		return null;
	}
	
	public LocationAttributeModifierConfig getModifierTypeConfig()
	{
		return modifierTypeConfig;
	}
}
