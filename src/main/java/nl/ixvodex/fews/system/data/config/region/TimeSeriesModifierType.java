/*
 * Holds the settings of one kind of time series modifier: its id, name and class name, editing and
 * display flags, operation type, a default modifier and hard limits. Every value comes in through
 * the single constructor and is only read back by getters, which return it unchanged with no
 * validation or copying. The class serves as the ModifierType and the three provider interfaces it
 * declares.
 */
package nl.ixvodex.fews.system.data.config.region;

public class TimeSeriesModifierType implements ModifierType, ResolveInChartProvider, ResolveInWorkflowProvider, OperationTypeProvider {

	private final String id;
	private final String name;
	private final String className;
	/**
	 * The initial true and false values on these non-final flags have no effect, because the only
	 * constructor assigns every field.
	 */
	private boolean editInPlots = true;
	private boolean graphicalEditing = true;
	private boolean useExternalForecastTime = false;

	private final boolean resolveInChart;
	private final boolean multipleModuleInstances;
	private final boolean multipleParameters;
	private final OperationType operationType;
	private final boolean enableApplyToButton;
	/**
	 * Typed as Object, so a caller must cast it to the modifier class it expects; it is whatever
	 * the constructor received, null included.
	 */
	private final Object defaultModifier;
	private boolean injectDataForEntireForecastPeriod = false;
	private boolean createContinuousModifier = false;
	private final boolean useLocationsLongName;
	private final boolean resolveInWorkflow;
	private final boolean perEnsembleMember;
	private final HardLimits hardLimits;

	/**
	 * Parameters come in this order: three editing flags, then id, name and class name, then the
	 * remaining settings. Because many booleans sit next to each other, swapped arguments still
	 * compile, so keep positions matched when adding one.
	 */
	public TimeSeriesModifierType(boolean editInPlots, boolean graphicalEditing, boolean useExternalForecastTime, String id,
								  String name,
								  String className,
								  boolean resolveInChart, boolean multipleModuleInstances, boolean multipleParameters,
								  OperationType operationType,
								  boolean enableApplyToButton,
								  Object defaultModifier,
								  boolean injectDataForEntireForecastPeriod,
								  boolean createContinuousModifier,
								  boolean useLocationsLongName,
								  boolean resolveInWorkflow,
								  boolean perEnsembleMember,
								  HardLimits hardLimits) {
		this.editInPlots = editInPlots;
		this.graphicalEditing = graphicalEditing;
		this.useExternalForecastTime = useExternalForecastTime;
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
	}

	/**
	 * Returned exactly as given to the constructor, so it may be null.
	 */
	public HardLimits getHardLimits() {
		return hardLimits;
	}

	public boolean isPerEnsembleMember() {
		return perEnsembleMember;
	}

	/**
	 * Unlike the other flag getters it has no "is" prefix, but it likewise returns the constructor
	 * value unchanged.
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

	public boolean isUseExternalForecastTime() {
		return useExternalForecastTime;
	}

	public boolean isCreateContinuousModifier() {
		return createContinuousModifier;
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
		return className;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isResolveInChart() {
		return resolveInChart;
	}

	public OperationType getOperationType() {
		return operationType;
	}

	public Object getDefaultModifier() {
		return defaultModifier;
	}
}
