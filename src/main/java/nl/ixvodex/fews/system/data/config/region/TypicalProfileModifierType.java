/*
 * Holds the settings of a typical-profile modifier type: id, name, class name, operation type, a
 * default modifier and flags for chart and workflow resolution, multiple parameters and module
 * instances, the apply-to button and injecting data for the entire forecast period. It answers
 * ModifierType plus the chart, workflow and operation-type provider interfaces from these stored
 * values. Equality rests on the id alone, as equals compares ids with TextUtils.equals and
 * hashCode uses the id's hash. The constructor is package-private, so instances are created only
 * from within this package.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.TextUtils;

public final class TypicalProfileModifierType implements ModifierType, ResolveInChartProvider, ResolveInWorkflowProvider, OperationTypeProvider {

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
     * The false initializer is always overwritten by the constructor; the field is not final, but
     * no code here changes it afterwards.
     */
    private boolean injectDataForEntireForecastPeriod = false;

    /**
     * Eleven positional arguments, mostly booleans, in an order unlike the fields:
     * multipleModuleInstances precedes multipleParameters and resolveInWorkflow comes last, so
     * callers must match positions exactly.
     */
    TypicalProfileModifierType(String id, String name, String className, boolean resolveInChart, boolean multipleModuleInstances, boolean multipleParameters, OperationType operationType, boolean enableApplyToButton, Object defaultModifier, boolean injectDataForEntireForecastPeriod, boolean resolveInWorkflow)  {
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
        // Depends only on id, matching equals, so instances that differ only in flags or operation
        // type collapse into one entry in hash-based collections.
        return id.hashCode();
    }

    @Override
    public boolean equals(final Object other) {
        if (other instanceof TypicalProfileModifierType) {
            TypicalProfileModifierType obj = (TypicalProfileModifierType)other;
            // TextUtils.equals is used for the comparison, so the check goes through that helper
            // and not through a direct call on either id.
            return TextUtils.equals(obj.id, id);
        } else {
            return false;
        }
    }
    
}
