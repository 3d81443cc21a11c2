/*
 * An immutable configuration record for one modifier type: the package-private constructor stores
 * each flag, name, class name and default modifier once, and the getters return them unchanged. It
 * serves the ModifierType, ResolveInChartProvider and ResolveInWorkflowProvider contracts from a
 * single object. Identity is by id alone, so two instances with equal ids are equal and hash
 * alike, whatever their other settings.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.TextUtils;

public final class HighLowSurgeSelectionModifierType implements ModifierType, ResolveInChartProvider, ResolveInWorkflowProvider {
	
	private final String id;
	private final String name;
	private final String className;
	private final boolean resolveInChart;
	private final boolean resolveInWorkflow;
	private final boolean multipleModuleInstances;
	private final boolean multipleParameters;
	private final boolean enableApplyToButton;
	private final Object defaultModifier;
	/**
	 * The only non-final field. Its false initializer is always overwritten by the constructor, so
	 * the stored value is whatever the caller passed.
	 */
	private boolean injectDataForEntireForecastPeriod = false;
	private final boolean onlyApplyLastModifier;
	
	HighLowSurgeSelectionModifierType(String id,
			String description,
			String className,
			boolean resolveInChart,
			boolean allowMultipleModuleInstances,
			boolean allowMultipleParameter,
			boolean showApplyToButton,
			Object defaultModifier,
			boolean injectDataForEntireForecastPeriod,
			boolean resolveInWorkflow,
			boolean onlyApplyLastModifier) {

		this.id = id;
		// The description argument is what getName returns.
		this.name = description;
		this.className = className;
		this.resolveInChart = resolveInChart;
		this.multipleModuleInstances = allowMultipleModuleInstances;
		this.multipleParameters = allowMultipleParameter;
		this.enableApplyToButton = showApplyToButton;
		this.defaultModifier = defaultModifier;
		this.injectDataForEntireForecastPeriod = injectDataForEntireForecastPeriod;
		this.resolveInWorkflow = resolveInWorkflow;
		this.onlyApplyLastModifier = onlyApplyLastModifier;
	}

	@Override
	public boolean isOnlyApplyLastModifier() {
		return onlyApplyLastModifier;
	}

	@Override
	public boolean showSelectionPanel() {
		// Fixed for this type: no constructor argument can make it true.
		return false;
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
	public Object getDefaultModifier() {
		return defaultModifier;
	}
	
	@Override
	public int hashCode() {
		// Uses only id, matching equals, so instances can serve as hash keys.
		return id.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof HighLowSurgeSelectionModifierType) {
			HighLowSurgeSelectionModifierType that = (HighLowSurgeSelectionModifierType) obj;
			// Other fields are ignored. Two types that differ only in flags or default modifier
			// compare equal.
			return TextUtils.equals(that.id, id);
		}
		return false;
	}
}
