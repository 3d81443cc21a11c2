/*
 * Holds the settings of one time series modifier type, all given at construction and read through
 * getters. Equality and hashing use the id alone, so instances with the same id but different
 * settings count as equal in sets and maps.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.TextUtils;

public final class TimeSeriesModifierEditorType implements ModifierType, ResolveInChartProvider, ResolveInWorkflowProvider, OperationTypeProvider {

    private final String id;
    private final String name;
    private final String className;
    /**
     * The true default is always replaced by the constructor argument; the same holds for
     * graphicalEditing.
     */
    private boolean editInPlots = true;
    private boolean graphicalEditing = true;
    private final boolean resolveInChart;
    private final boolean multipleModuleInstances;
    private final boolean multipleParameters;
    private final OperationType operationType;
    private final boolean enableApplyToButton;
    private final Object defaultModifier;
    /**
     * Like createContinuousModifier below, this field is non-final and has a false initializer,
     * but the constructor sets it from its argument on every construction.
     */
    private boolean injectDataForEntireForecastPeriod = false;
    private boolean createContinuousModifier = false;
    private final boolean useLocationsLongName;
    private final boolean resolveInWorkflow;
    private final boolean perEnsembleMember;
    private final HardLimits hardLimits;
    private final boolean onlyApplyLastModifier;
    private final boolean mergeUnCommittedModifiers;

    /**
     * Arguments are positional and many are booleans, so callers must keep this exact order:
     * editInPlots and graphicalEditing come before id, unlike the field order. No argument is
     * checked for null.
     */
    public TimeSeriesModifierEditorType(
            boolean editInPlots,
            boolean graphicalEditing,
            String id, 
            String name, 
            String className, 
            boolean resolveInChart,
            boolean multipleModuleInstances,
            boolean multipleParameters,
            OperationType operationType,
            boolean enableApplyToButton,
            Object defaultModifier,
            boolean injectDataForEntireForecastPeriod,
            boolean createContinuousModifier,
            boolean useLocationsLongName ,
            boolean resolveInWorkflow,
            boolean perEnsembleMember,
            HardLimits hardLimits,
            boolean onlyApplyLastModifier,
            boolean mergeUnCommittedModifiers) {

        this.editInPlots = editInPlots;
        this.graphicalEditing = graphicalEditing;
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
        this.createContinuousModifier = createContinuousModifier;
        this.useLocationsLongName = useLocationsLongName;
        this.resolveInWorkflow = resolveInWorkflow;
        this.perEnsembleMember = perEnsembleMember;
        this.hardLimits = hardLimits;

        this.onlyApplyLastModifier = onlyApplyLastModifier;
        this.mergeUnCommittedModifiers = mergeUnCommittedModifiers;
    }

    public boolean isOnlyApplyLastModifier() {
        return onlyApplyLastModifier;
    }

    public HardLimits getHardLimits() {
        return hardLimits;
    }

    public boolean isPerEnsembleMember() {
        return perEnsembleMember;
    }

    /**
     * This getter lacks the is prefix that the other boolean getters use.
     */
    public boolean resolveInWorkflow() {
        return resolveInWorkflow;
    }

    public boolean isGraphicalEditing() {
        return graphicalEditing;
    }

    public boolean isEditInPlots() {
        return editInPlots;
    }

    public boolean isCreateContinuousModifier() {
        return createContinuousModifier;
    }

    public boolean isMergeUnCommittedModifiers() {

        return mergeUnCommittedModifiers;

    }

    public boolean isInjectDataForEntireForecastPeriod() {
        return injectDataForEntireForecastPeriod;
    }

    public boolean isEnableApplyToButton() {
        return enableApplyToButton;
    }

    public boolean hasMultipleParameters() {
        return multipleParameters;
    }

    public boolean hasMultipleModuleInstances() {
        return multipleModuleInstances;
    }

    public boolean isUseLocationsLongName() {
        return useLocationsLongName;
    }

    public String getClassName() {
        return this.className;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public boolean isResolveInChart() {
        return resolveInChart;
    }

    public OperationType getOperationType() {
        return operationType;
    }

    /**
     * Returned exactly as passed in; it may be null because the constructor does not check it.
     */
    public Object getDefaultModifier() {
        return defaultModifier;
    }

    /**
     * Only id is hashed, consistent with equals. A null id makes this throw NullPointerException.
     */
    public int hashCode() {
        return id.hashCode();
    }

    public boolean equals(final Object o) {
        // The class is final, so instanceof here is an exact type check. The ids are compared with
        // TextUtils.equals, and every other field is ignored.
        if (o instanceof TimeSeriesModifierEditorType) {
            return TextUtils.equals(((TimeSeriesModifierEditorType) o).id, id);
        }
        return false;
    }
}
