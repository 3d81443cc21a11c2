/*
 * Holds one configured modifier type as an immutable set of settings: id, name, class name, a
 * default modifier and three feature switches. A shared NONE instance, built by the private
 * constructor with every field null or false, stands for the absence of a type, and isNone and
 * toString test for it by identity. Equality and hashing look only at the id, so two instances
 * with the same id but different settings count as the same type in sets and map keys.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.ModifierBaseComplexType;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NullForNone;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

public final class AdjustQBlendingStepsModifierType implements ModifierType, None {
	public static final AdjustQBlendingStepsModifierType NONE = new AdjustQBlendingStepsModifierType();

    @NullForNone private final String id;
    private final String name;
    private final String className;
    private final boolean multipleModuleInstances;
    private final boolean multipleParameters;
    private final boolean enableApplyToButton;
    private ModifierBaseComplexType modifierBaseComplexType;
    private final Object defaultModifier;
    /**
     * Set to false here and never assigned again, so isInjectDataForEntireForecastPeriod returns
     * false for every instance, NONE included.
     */
    private final boolean injectDataForEntireForecastPeriod = false;

    /**
     * Built from the id alone to stay consistent with equals; a null id, as in NONE, hashes to 0.
     */
    @Override public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Compares ids only; name, class name, default modifier and flags are ignored, and an object
     * of any other class is never equal.
     */
    @Override public boolean equals(Object o) {
        if (o instanceof AdjustQBlendingStepsModifierType) {
            AdjustQBlendingStepsModifierType type = (AdjustQBlendingStepsModifierType) o;
            return TextUtils.equals(type.id, id);
        } else return false;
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
     * Builds the NONE sentinel: id, name, class name and default modifier are null and every flag
     * is false.
     */
    @NoneConstructor(ReferencesOtherNones.NO)
	private AdjustQBlendingStepsModifierType() {
        this.id = null;
        this.name = null;
        this.className = null;
        this.defaultModifier = null;
        this.multipleParameters = false;
        this.multipleModuleInstances = false;
        this.enableApplyToButton = false;
	}
	
	public AdjustQBlendingStepsModifierType(String id, String name, String className, Object defaultModifier, boolean multipleParameters, boolean multipleModuleInstances, boolean enableApplyToButton) {
		this.id = id;
		this.name = name;
		this.className = className;
		this.defaultModifier = defaultModifier;
		this.multipleParameters = multipleParameters;
		this.multipleModuleInstances = multipleModuleInstances;
		this.enableApplyToButton = enableApplyToButton;
	}

	@Override public String getClassName() {
		return className;
	}

	@Override @NullForNone public String getId() {
		return id;
	}

	@Override public String getName() {
		return name;
	}

	@Override public Object getDefaultModifier() {
		return defaultModifier;
	}

	/**
	 * NONE prints as "NONE"; other instances print their name, or their id when the name is null.
	 */
	@Override public String toString() {
		return this == NONE ? "NONE" : name != null ? name : id;
	}

	public boolean isNone() {
		return this == NONE;
	}


}
