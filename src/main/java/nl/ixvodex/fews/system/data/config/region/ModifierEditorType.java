/*
 * Holds the settings of one modifier type behind the ModifierType interface. These are its id,
 * display name, implementing class name, default modifier, and flags for multiple parameters,
 * multiple module instances and the apply-to button. Equality and hashing depend on the id alone,
 * so two instances with the same id are interchangeable as map keys or set members whatever their
 * other fields hold. The NONE sentinel carries null in every reference field and false in every
 * flag. toString and isNone recognise it by identity.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.ModifierBaseComplexType;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

/**
 * Modifier type configuration
 *
 */
public final class ModifierEditorType implements ModifierType, None {
    public static final ModifierEditorType NONE = new ModifierEditorType();
    private final String id;
    private final String name;
    private final String className;

    private final boolean multipleModuleInstances;
    private final boolean multipleParameters;
    private final boolean enableApplyToButton;

    private final ModifierBaseComplexType modifierBaseComplexType;
    private final Object defaultModifier;
    /**
     * Fixed at false by its initializer, so isInjectDataForEntireForecastPeriod returns false for
     * every instance, NONE included.
     */
    private final boolean injectDataForEntireForecastPeriod = false;

    public int hashCode() {
        // Kept consistent with equals, which compares ids only; a null id, as in NONE, hashes to
        // 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) return false;
        // Requires exactly this class, so another ModifierType implementation never compares equal
        // even when it has the same id.
        if (that.getClass() != ModifierEditorType.class) return false;
        return TextUtils.equals(((ModifierEditorType) that).id, id);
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

    @NoneConstructor(ReferencesOtherNones.NO)
    private ModifierEditorType() {
        id = null;
        name = null;
        className = null;
        defaultModifier = null;
        multipleParameters = false;
        multipleModuleInstances = false;
        this.enableApplyToButton = false;
        this.modifierBaseComplexType = null;
    }

    /**
     * Stores every value as given, without null checks or defaults.
     */
    private ModifierEditorType(final String id,
                               final String name,
                               final String className,
                               final Object defaultModifier,
                               final boolean multipleParameters,
                               final boolean multipleModuleInstances,
                               final boolean enableApplyToButton,
                               final ModifierBaseComplexType modifierBaseComplexType) {
        this.id = id;
        this.name = name;
        this.className = className;
        this.defaultModifier = defaultModifier;
        this.multipleParameters = multipleParameters;
        this.multipleModuleInstances = multipleModuleInstances;
        this.enableApplyToButton = enableApplyToButton;
        this.modifierBaseComplexType = modifierBaseComplexType;
    }

    public String getClassName() {
        return className;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Object getDefaultModifier() {
        return defaultModifier;
    }

    @Override
    public String toString() {
        // Checked first because NONE has neither name nor id to show.
        if (this == NONE) return "NONE";
        // Falls back to the id when no name is set, so an unnamed type still prints its
        // identifier.
        return name != null ? name : id;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }

}
