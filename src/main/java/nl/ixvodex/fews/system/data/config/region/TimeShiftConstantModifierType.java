/*
 * Holds the settings of one modifier type: id, display name, class name, a default modifier and
 * three behaviour flags, exposed through ModifierType. Identity rests on the id alone: equals
 * compares ids with TextUtils.equals and hashCode uses the id's hash, so two instances with the
 * same id are interchangeable in sets and maps whatever their other fields. A private NONE
 * instance with null fields and false flags exists; toString shows "NONE" for it, otherwise the
 * name, or the id when the name is null.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NullForNone;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

public final class TimeShiftConstantModifierType   implements ModifierType, None {

	/**
	 * Private, so within this file only toString and isNone refer to it.
	 */
	private static final TimeShiftConstantModifierType NONE = new TimeShiftConstantModifierType();

	
	/**
	 * Null only in NONE.
	 */
	private final @NullForNone String id;
    private final String name;
    private final String className;
    private final boolean multipleModuleInstances;
    private final boolean multipleParameters;
    private final boolean enableApplyToButton;
    private final Object defaultModifier;   

    @Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		 if (other instanceof TimeShiftConstantModifierType) {
			 TimeShiftConstantModifierType obj = (TimeShiftConstantModifierType)other;
	            return TextUtils.equals(obj.id, id);
	        } else {
	            return false;
	        }
	}

	@Override
	public boolean isInjectDataForEntireForecastPeriod() {
		return false;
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
	
	@NoneConstructor(ReferencesOtherNones.NO)
	private TimeShiftConstantModifierType() {
		this.id = null;
		this.name = null;
		this.className = null;
		this.defaultModifier = null;
		this.multipleParameters = false;
		this.multipleModuleInstances = false;
		this.enableApplyToButton = false;
	}
	
	
	/**
	 * Argument order differs from the getters: defaultModifier comes before the flags, and
	 * multipleParameters before multipleModuleInstances, so adjacent booleans are easy to swap.
	 */
	public TimeShiftConstantModifierType(String id, String name, String className, Object defaultModifier, boolean multipleParameters, boolean multipleModuleInstances, boolean enableApplyToButton) {
		this.id = id;
		this.name = name;
		this.className = className;
		this.defaultModifier = defaultModifier;
		this.multipleParameters = multipleParameters;
		this.multipleModuleInstances = multipleModuleInstances;
		this.enableApplyToButton = enableApplyToButton;
	}

	public String getClassName() {
		return className;
	}

	public @NullForNone String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Object getDefaultModifier() {
		return defaultModifier;
	}

	public String toString() {
		if (this==NONE)
			return "NONE";
		// Falls back to the id when no name was given.
		return name!=null?name:id;
	}

	public boolean isNone() {
		return this==NONE;
	}
}
