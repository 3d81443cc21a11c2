/*
 * Describes one configured compound modifier type: id, display name, class name, default modifier
 * and five boolean flags. Unlike the change-weight type, its constructor also sets whether data is
 * injected for the entire forecast period and whether the location long name is used. Equality and
 * hashing rest on the id alone. A public NONE singleton, with every reference null and every flag
 * false, stands for the absent type, and isNone and toString recognise it by reference.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.ModifierBaseComplexType;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

public final class CompoundModifierType implements ModifierType, None
{
	public static final CompoundModifierType NONE = new CompoundModifierType();


	private final String id;
	private final String name;
	private final String className;
	private final boolean multipleModuleInstances;
	private final boolean multipleParameters;
	private final boolean enableApplyToButton;
	private ModifierBaseComplexType modifierBaseComplexType;
	private final Object defaultModifier;
	/**
	 * These two fields are not final and start at false. The NONE constructor never assigns them,
	 * so both stay false for the placeholder.
	 */
	private boolean injectDataForEntireForecastPeriod = false;
	private boolean useLocationLongName = false;

	@Override
	public int hashCode()
	{
		return id.hashCode();
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (obj instanceof CompoundModifierType)
		{
			CompoundModifierType other = (CompoundModifierType) obj;
			// Only the ids are compared, so instances that differ in name, flags or default
			// modifier are still equal when their ids match.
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

	@NoneConstructor(ReferencesOtherNones.NO)
	private CompoundModifierType()
	{
		id = null;
		name = null;
		className = null;
		defaultModifier = null;
		multipleParameters = false;
		multipleModuleInstances = false;
		enableApplyToButton = false;
	}

	/**
	 * The parameter order differs from the other modifier types: useLocationLongName comes third
	 * and injectDataForEntireForecastPeriod last. Because several neighbouring parameters are
	 * boolean, swapping two of them still compiles.
	 */
	public CompoundModifierType(final String id, final String name, final boolean useLocationLongName, final String className, final Object defaultModifier,
			final boolean multipleParameters, final boolean multipleModuleInstances, final boolean enableApplyToButton, final boolean injectDataForEntireForecastPeriod)
	{
		this.id = id;
		this.name = name;
		this.className = className;
		this.defaultModifier = defaultModifier;
		this.multipleParameters = multipleParameters;
		this.multipleModuleInstances = multipleModuleInstances;
		this.enableApplyToButton = enableApplyToButton;
		this.injectDataForEntireForecastPeriod = injectDataForEntireForecastPeriod;
		this.useLocationLongName = useLocationLongName;
	}

	public boolean isUseLocationLongName()
	{
		return useLocationLongName;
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
		// NONE is detected by identity because its id and name are both null.
		if (this == NONE)
			return "NONE";

		// With name null and id "c1" this returns "c1"; with both set, the name wins.
		return name != null ? name : id;
	}

	public boolean isNone()
	{
		return this == NONE;
	}
}
