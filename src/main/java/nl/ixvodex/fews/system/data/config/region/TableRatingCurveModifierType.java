/*
 * Modifier type for rating-curve tables, built from an id, a name, an editor class name, a default
 * modifier, three capability flags and an OperationType. The operation type is exposed through
 * OperationTypeProvider. The type never injects data over the whole forecast period. Equality and
 * hashing use only the id.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.TextUtils;

@Immutable
public final class TableRatingCurveModifierType implements ModifierType, OperationTypeProvider {
    private final String id;
    private final String name;
    private final String className;
    private final boolean multipleModuleInstances;
    private final boolean multipleParameters;
    private final boolean enableApplyToButton;
    private final Object defaultModifier;
    /**
     * Returned as given by getOperationType; the constructor does not check it.
     */
    private final OperationType operationType;

    @Override
    public OperationType getOperationType() {
        return operationType;
    }

    public int hashCode() {
        return id.hashCode();
    }

    public boolean equals(Object o) {
        // Instances with the same id under TextUtils.equals are equal regardless of operation
        // type, matching the id-based hashCode.
        if (o instanceof TableRatingCurveModifierType) {
            final TableRatingCurveModifierType type = (TableRatingCurveModifierType) o;
            return TextUtils.equals(type.id, id);
        }
        return false;
    }

    @Override public boolean isInjectDataForEntireForecastPeriod() {
        // Fixed false; unlike the flags below, no constructor argument controls it.
        return false;
    }

    @Override public boolean isEnableApplyToButton() {
        return enableApplyToButton;
    }

    @Override public boolean hasMultipleParameters() {
        return multipleParameters;
    }

    @Override public boolean hasMultipleModuleInstances() {
        return multipleModuleInstances;
    }

    /**
     * Package-private; fields are stored as passed, with no null checks.
     */
    TableRatingCurveModifierType(String id, String name, String className, Object defaultModifier,
                                 boolean multipleParameters, boolean multipleModuleInstances,
                                 boolean enableApplyToButton,  OperationType operationType) {
        this.id = id;
        this.name = name;
        this.className = className ;
        this.defaultModifier = defaultModifier;
        this.multipleParameters = multipleParameters;
        this.multipleModuleInstances = multipleModuleInstances;
        this.enableApplyToButton = enableApplyToButton;
        this.operationType = operationType;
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

}
