/*
 * A modifier type for sample historical modifiers, carrying an id, a display name, a class name, a
 * default modifier and three behaviour switches. Equality and hashing use only the id. A private
 * NONE instance with all-null fields stands for the absent type and is recognised by identity.
 * Entire-forecast-period injection is always reported as false.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.ModifierBaseComplexType;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NullForNone;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

public final class SampleHistoricalModifierType implements ModifierType, None {
	private static final SampleHistoricalModifierType NONE = new SampleHistoricalModifierType();

	private final String id;
	private final String name;
	private final String className;
	private final boolean multipleModuleInstances;
	private final boolean multipleParameters;
	private final boolean enableApplyToButton;
	
	private ModifierBaseComplexType modifierBaseComplexType;
	private final Object defaultModifier;
	private final boolean injectDataForEntireForecastPeriod = false;

	/**
	 * The NONE instance has a null id and hashes to 0, matching equals, which compares ids only.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		// Two instances with the same id are equal even when their names, class names or switches
		// differ.
		if (o instanceof SampleHistoricalModifierType) {
			SampleHistoricalModifierType other = (SampleHistoricalModifierType) o;
			return TextUtils.equals(other.id, id);
		} else {
			return false;
		}
	}

	@Override
	public boolean isInjectDataForEntireForecastPeriod() {
		return injectDataForEntireForecastPeriod;
	}

	@Override
	public boolean isEnableApplyToButton() {
		return enableApplyToButton;
	}

	@Override
	public boolean hasMultipleParameters() {
		return multipleParameters;
	}

	@Override
	public boolean hasMultipleModuleInstances() {
		return multipleModuleInstances;
	}

	/**
	 * Only used to build NONE: every reference field is null and every switch is false.
	 */
	@NoneConstructor(ReferencesOtherNones.NO)
	private SampleHistoricalModifierType() {
		this.id = null;
		this.name = null;
		this.className = null;
		this.defaultModifier = null;
		this.multipleParameters = false;
		this.multipleModuleInstances = false;
		this.enableApplyToButton = false;
	}

	public SampleHistoricalModifierType(String id, String name, String className, Object defaultModifier, 
			boolean multipleParameters, boolean multipleModuleInstances, boolean enableApplyToButton) {
		this.id = id;
		this.name = name;
		this.className = className;
		this.defaultModifier = defaultModifier;
		this.multipleParameters = multipleParameters;
		this.multipleModuleInstances = multipleModuleInstances;
		this.enableApplyToButton = enableApplyToButton;
	}

	@Override
	public String getClassName() {
		return className;
	}
	
	@NullForNone
	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object getDefaultModifier() {
		return defaultModifier;
	}
	
	/**
	 * Prints NONE for the sentinel; otherwise prints the name, or the id when no name is set.
	 */
	@Override
	public String toString() {
		if (this == NONE)
			return "NONE";
		return name != null ? name : id;
	}

	public boolean isNone() {
		return this == NONE;
	}
}
