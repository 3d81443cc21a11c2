/*
 * Describes one modifier type read from configuration: its id, display name, class name, default
 * modifier and the flags for multiple parameters, multiple module instances, the apply-to button
 * and injecting data over the whole forecast period. Equality and hashing rely on the id alone, so
 * instances with the same id are interchangeable in sets and maps whatever their other fields
 * hold. A shared NONE instance stands for "no modifier type"; isNone and toString recognise it by
 * identity.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.ModifierBaseComplexType;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

public final class OptionModifiersType implements ModifierType, None {
    /**
     * Sentinel built by the private constructor, so its id, name, class name and default modifier
     * are null and every flag is false.
     */
    private static final OptionModifiersType NONE = new OptionModifiersType();
    private final String id;
    private final String name;
    private final String className;
    private final boolean multipleModuleInstances;
    private final boolean multipleParameters;
    private final boolean enableApplyToButton;
    private ModifierBaseComplexType modifierBaseComplexType;
    private final Object defaultModifier;
    private boolean injectDataForEntireForecastPeriod = false;

    @Override
    public int hashCode() {
        // Uses only the id so that it stays consistent with equals.
        return id.hashCode();
    }

    @Override
    public boolean equals(final Object o) {
        // Names, class name, default modifier and flags are ignored, so two configured types with
        // the same id compare equal.
        return o instanceof OptionModifiersType && TextUtils.equals(((OptionModifiersType) o).id, id);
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
    private OptionModifiersType() {
        this.id = null;
        this.name = null;
        this.className = null;
        this.defaultModifier = null;
        this.multipleParameters = false;
        this.multipleModuleInstances = false;
        this.enableApplyToButton = false;
    }

    public OptionModifiersType(
            final String id,
            final String name,
            final String className,
            final Object defaultModifier,
            final boolean multipleParameters,
            final boolean multipleModuleInstances,
            final boolean enableApplyToButton,
            final boolean injectDataForEntireForecastPeriod) {
        this.id = id;
        this.name = name;
        this.className = className;
        this.defaultModifier = defaultModifier;
        this.multipleParameters = multipleParameters;
        this.multipleModuleInstances = multipleModuleInstances;
        this.enableApplyToButton = enableApplyToButton;
        this.injectDataForEntireForecastPeriod = injectDataForEntireForecastPeriod;
    }

    @Override
    public String getClassName() {
        return className;
    }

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

    @Override
    public String toString() {
        // Checked first because NONE has a null name and id and would otherwise print as null.
        if (this == NONE)
            return "NONE";
        // Falls back to the id when no display name is configured.
        return name != null ? name : id;
    }

    public boolean isNone() {
        // Identity test, not equals, so a regular instance can never count as NONE.
        return this == NONE;
    }

}
