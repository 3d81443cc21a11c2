/*
 * An immutable ModifierType that, besides an id, name, class name, default modifier object and
 * three flags, holds a map from float values to text. getEnumerationValue looks a value up in that
 * map. Equality and the hash use only the id. A private NONE instance has null references,
 * including a null map, and false flags; isNone tests for it by identity. Injection over the
 * entire forecast period is always reported as false.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Map;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NullForNone;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

public final class EnumerationModifierType implements ModifierType, None {
    private static final EnumerationModifierType NONE = new EnumerationModifierType();
    @NullForNone
    private final String id;
    private final String name;
    private final String className;
    private final boolean multipleModuleInstances;
    private final boolean multipleParameters;
    private final boolean enableApplyToButton;
    private final Object defaultModifier;
    /**
     * Keys are boxed Float, so lookups follow Float.equals: 0.0f and -0.0f are different keys,
     * while NaN does match a NaN key.
     */
    private final Map<Float, String> enumerationValues;

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object that) {
        // An object of another ModifierType class is never equal, even when it has the same id.
        if (that instanceof EnumerationModifierType) {
            EnumerationModifierType other = (EnumerationModifierType) that;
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
    private EnumerationModifierType() {
        id = null;
        name = null;
        className = null;
        defaultModifier = null;
        multipleParameters = false;
        multipleModuleInstances = false;
        enableApplyToButton = false;
        // NONE holds no map at all, not an empty one.
        enumerationValues = null;
    }

    /**
     * Only the id is required. The map is kept by reference, so later changes the caller makes to
     * it are visible through getEnumerationValue.
     */
    public EnumerationModifierType(String id, String name, String className, Object defaultModifier,
                                   boolean multipleParameters, boolean multipleModuleInstances, boolean enableApplyToButton, Map<Float, String> enumerationValues) {
        Arguments.require.notNull(id);
        this.id = id;
        this.name = name;
        this.className = className;
        this.defaultModifier = defaultModifier;
        this.multipleParameters = multipleParameters;
        this.multipleModuleInstances = multipleModuleInstances;
        this.enableApplyToButton = enableApplyToButton;
        this.enumerationValues = enumerationValues;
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

    /**
     * The float is boxed for Map.get, and the result is null when it is not a key. NONE has no
     * map, so this is meant only for instances built with the public constructor.
     */
    public String getEnumerationValue(float value) {
        return enumerationValues.get(value);
    }

    @Override
    public String toString() {
        if (this == NONE) return "NONE";
        // Falls back to the id when no name was given.
        return name != null ? name : id;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
