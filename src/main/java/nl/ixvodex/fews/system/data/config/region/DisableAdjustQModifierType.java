/*
 * An immutable ModifierType whose id, name, class name, default modifier object and three flags
 * are fixed by the package-private constructor and returned unchanged by the getters. Its identity
 * is its id alone: equals and hashCode look only at the id. A private NONE instance has every
 * reference field null and every flag false, and isNone tests for it by identity. Injection over
 * the entire forecast period is always reported as false.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NullForNone;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

@Immutable
public final class DisableAdjustQModifierType implements ModifierType, None {
    /**
     * The only instance with a null id; it can be reached only from inside this class.
     */
    private final static DisableAdjustQModifierType NONE = new DisableAdjustQModifierType();
    @NullForNone
    private final String id;
    private final String name;
    private final String className;
    private final boolean multipleModuleInstances;
    private final boolean multipleParameters;
    private final boolean enableApplyToButton;
    private final Object defaultModifier;

    @Override
    public int hashCode() {
        // A null id occurs only on NONE, which hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object that) {
        // The instanceof check means an object of another ModifierType class is never equal, even
        // when it has the same id.
        if (that instanceof DisableAdjustQModifierType) {
            DisableAdjustQModifierType other = (DisableAdjustQModifierType)that;
            return TextUtils.equals(other.id, id);
        }
        return false;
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
    private DisableAdjustQModifierType() {
        id = null;
        name = null;
        className = null;
        defaultModifier = null;
        multipleParameters = false;
        multipleModuleInstances = false;
        enableApplyToButton = false;
    }

    /**
     * Only the id is required. The other references may be null, and applyToButton is stored as
     * enableApplyToButton.
     */
    DisableAdjustQModifierType(String id, String name, String className, Object defaultModifier, boolean multipleParameters, boolean multipleModuleInstances, boolean applyToButton) {
        Arguments.require.notNull(id);
        this.id = id;
        this.name = name;
        this.className = className;
        this.defaultModifier = defaultModifier;
        this.multipleParameters = multipleParameters;
        this.multipleModuleInstances = multipleModuleInstances;
        this.enableApplyToButton = applyToButton;
    }

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    @NullForNone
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

    @Override
    public String toString() {
        if (this==NONE) return "NONE";
        // Falls back to the id when no name was given.
        return name != null ? name : id;
    }

    @Override
    public boolean isNone() {
        return this==NONE;
    }
}
