/*
 * Holds the settings of a modifier type that marks data unreliable: id, name, class name,
 * behaviour flags, operation type and a default modifier. Every field is set once by the
 * package-private constructor. Equality and hashing use only the id, so two instances with the
 * same id count as the same key in hash sets and maps, whatever their other fields are.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.TextUtils;

public final class MarkUnreliableModifierType implements ModifierType, OperationTypeProvider {

    private final String id;
    private final String name;
    private final String className;
    private final boolean multipleModuleInstances;
    private final boolean multipleParameters;
    private final OperationType operationType;
    private final boolean enableApplyToButton;
    /**
     * Typed as Object; it is stored and returned as given.
     */
    private final Object defaultModifier;
    /**
     * The false initializer is always replaced by the constructor argument.
     */
    private boolean injectDataForEntireForecastPeriod = false;

    /**
     * No argument checks are made; the parameter order differs from the other modifier types, so
     * match arguments carefully.
     */
    MarkUnreliableModifierType(final String id,
                               final String name,
                               final String className,
                               final boolean multipleModuleInstances,
                               final boolean multipleParameters,
                               final OperationType operationType,
                               final boolean enableApplyToButton,
                               final Object defaultModifier,
                               final boolean injectDataForEntireForecastPeriod) {
        this.id = id;
        this.name = name;
        this.className = className;
        this.multipleModuleInstances = multipleModuleInstances;
        this.multipleParameters = multipleParameters;
        this.operationType = operationType;
        this.enableApplyToButton = enableApplyToButton;
        this.defaultModifier = defaultModifier;
        this.injectDataForEntireForecastPeriod = injectDataForEntireForecastPeriod;
    }

    @Override
    public int hashCode() {
        // Based on the id alone, so it stays consistent with equals.
        return id.hashCode();
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof MarkUnreliableModifierType) {
            final MarkUnreliableModifierType type = (MarkUnreliableModifierType) o;
            // Only the ids are compared; name, flags and operation type are ignored.
            return TextUtils.equals(type.id, id);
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
    public OperationType getOperationType() {
        return operationType;
    }

    @Override
    public Object getDefaultModifier() {
        return defaultModifier;
    }

}
