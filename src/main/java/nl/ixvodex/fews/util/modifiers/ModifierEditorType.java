package nl.ixvodex.fews.util.modifiers;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.ModifierBaseComplexType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.DisplayParameterModifierSummary;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.DisplayTimeSeriesModifierSummary;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.OperationType;
import nl.ixvodex.util.ClassUtils;

/**
 * Registry of modifier editor types keyed by name. Each type holds its editor settings and lazily
 * caches the display summaries of the class named by className.
 */
public class ModifierEditorType
{
	private static final String TYPEVALUES = "tschng";
	public static ModifierEditorType[] ALL = new ModifierEditorType[0];
	private static final Map<String, ModifierEditorType> MAP = new HashMap<String, ModifierEditorType>();
	private final String name;
	private final String description;
	private final String className;
	private final boolean createInChart;
	private final boolean editInTemplate;
	private final boolean multipleModuleInstances;
	private final boolean multipleParameters;
	private final boolean showOriginals;
	private final OperationType operationType;
	private final boolean enableApplyToButton;
	private ModifierBaseComplexType modifierBaseComplexType;

	private final Object defaultModifier;
	private DisplayTimeSeriesModifierSummary displayTimeSeriesModifierSummary = null;
	private DisplayParameterModifierSummary displayParameterModifierSummary = null;

	public static void addType(ModifierEditorType modifierEditorType)
	{
		MAP.put(modifierEditorType.getName(), modifierEditorType);
		ALL = MAP.values().toArray(new ModifierEditorType[MAP.size()]);
	}

	public boolean isEnableApplyToButton() {
		return enableApplyToButton;
	}

	public boolean isShowOriginals() {
		return showOriginals;
	}

	public boolean hasMultipleParameters()
	{
		return multipleParameters;
	}

	public boolean hasMultipleModuleInstances()
	{
		return multipleModuleInstances;
	}

	public ModifierEditorType(String name,
							  String description,
							  boolean createInChart,
							  boolean editInTemplate,
							  String className,
							  OperationType operationType,
							  Object defaultModifier,
							  boolean showOriginals,
							  boolean multipleParameters,
							  boolean multipleModuleInstances,
							  boolean enableApplyToButton,
							  ModifierBaseComplexType modifierBaseComplexType) {
		this.name = name;
		this.description = description;
		this.createInChart = createInChart;
		this.editInTemplate = editInTemplate;
		this.className = className;
		this.operationType = operationType;
		this.defaultModifier = defaultModifier;
		this.showOriginals = showOriginals;
		this.multipleParameters = multipleParameters;
		this.multipleModuleInstances = multipleModuleInstances;
		this.enableApplyToButton = enableApplyToButton;
		this.modifierBaseComplexType = modifierBaseComplexType;
	}

	public static ModifierEditorType getByName(String name)
	{
		if (MAP.containsKey(name))
		{
			return MAP.get(name);
		}
		return null;
	}

	public ModifierBaseComplexType getModifierBaseComplexType() {
		return modifierBaseComplexType;
	}

	public String getClassName()
	{
		return className;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public boolean isCreateInChart()
	{
		return createInChart;
	}

	public boolean isCreateInTemplate()
	{
		return editInTemplate;
	}

	public boolean isTimeSeriesModifierTypeValues()
	{
		return name.equals(TYPEVALUES);
	}

	public OperationType getOperationType()
	{
		return operationType;
	}

	public Object getDefaultModifier()
	{
		return defaultModifier;
	}

	@Override
	public String toString()
	{
		return name;
	}

	public DisplayTimeSeriesModifierSummary getDisplayTimeSeriesModifierSummary()
	{
		DisplayTimeSeriesModifierSummary res = displayTimeSeriesModifierSummary;
		if (res != null) return res;
		try
		{
			Class cls = Class.forName(className);
			final DisplayTimeSeriesModifierSummary[] summaries =
				(DisplayTimeSeriesModifierSummary[]) ClassUtils.getStaticFinalFieldValues(cls, DisplayTimeSeriesModifierSummary.class);
			res = summaries.length == 0 ? DisplayTimeSeriesModifierSummary.NONE : summaries[0];
			displayTimeSeriesModifierSummary = res;
			return res;
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
	}

	public DisplayParameterModifierSummary getDisplayParameterModifierSummary()
	{
		DisplayParameterModifierSummary res = displayParameterModifierSummary;
		if (res != null) return res;
		try
		{
			Class cls = Class.forName(className);
			final DisplayParameterModifierSummary[] summaries =
				(DisplayParameterModifierSummary[]) ClassUtils.getStaticFinalFieldValues(cls, DisplayParameterModifierSummary.class);
			res = summaries.length == 0 ? DisplayParameterModifierSummary.NONE : summaries[0];
			displayParameterModifierSummary = res;
			return res;
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
	}
}
