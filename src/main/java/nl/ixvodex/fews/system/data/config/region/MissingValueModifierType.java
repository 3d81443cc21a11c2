/*
 * Holds the settings of a modifier type for missing values: id, name, class name, operation type,
 * default modifier and several flags, including whether to resolve in a chart and whether to
 * resolve in a workflow. Every field is set once by the package-private constructor, and each
 * getter returns a stored value. Equality and hashing use only the id, so two instances with the
 * same id are the same key in hash sets and maps, whatever their other fields are.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.TextUtils;

public final class MissingValueModifierType implements ModifierType, ResolveInChartProvider, ResolveInWorkflowProvider, OperationTypeProvider {

    private final String id;
    private final String name;
    private final String className;
    private final boolean resolveInChart;
    private final boolean resolveInWorkflow;
    private final boolean multipleModuleInstances;
    private final boolean multipleParameters;
    private final OperationType operationType;
    private final boolean enableApplyToButton;
    private final Object defaultModifier;
    /**
     * The false initializer is always replaced by the constructor argument.
     */
    private boolean injectDataForEntireForecastPeriod = false;

    /**
     * Parameter order matters: multipleModuleInstances comes before multipleParameters, and
     * resolveInWorkflow comes last, after injectDataForEntireForecastPeriod. No argument checks
     * are made.
     */
    MissingValueModifierType(final String id,
                             final String name,
                             final String className,
                             final boolean resolveInChart,
                             final boolean multipleModuleInstances,
                             final boolean multipleParameters,
                             final OperationType operationType,
                             final boolean enableApplyToButton,
                             final Object defaultModifier,
                             final boolean injectDataForEntireForecastPeriod,
                             final boolean resolveInWorkflow) {
        this.id = id;
        this.name = name;
        this.className = className;
        this.resolveInChart = resolveInChart;
        this.multipleModuleInstances = multipleModuleInstances;
        this.multipleParameters = multipleParameters;
        this.operationType = operationType;
        this.enableApplyToButton = enableApplyToButton;
        this.defaultModifier = defaultModifier;
        this.injectDataForEntireForecastPeriod = injectDataForEntireForecastPeriod;
        this.resolveInWorkflow = resolveInWorkflow;
    }

    @Override
    public boolean resolveInWorkflow() {
        return resolveInWorkflow;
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
    public boolean isResolveInChart() {
        return resolveInChart;
    }

    @Override
    public OperationType getOperationType() {
        return operationType;
    }

    @Override
    public Object getDefaultModifier() {
        return defaultModifier;
    }

    @Override
    public int hashCode() {
        // Based on the id alone, so it stays consistent with equals.
        return id.hashCode();
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof MissingValueModifierType) {
            final MissingValueModifierType type = (MissingValueModifierType) o;
            // Only the ids are compared; the resolve flags and other settings are ignored.
            return TextUtils.equals(type.id, id);
        } else {
            return false;
        }
    }
}
