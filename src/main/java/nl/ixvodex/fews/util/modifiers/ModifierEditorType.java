package nl.ixvodex.fews.util.modifiers;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.ModifierBaseComplexType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.DisplayParameterModifierSummary;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.DisplayTimeSeriesModifierSummary;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.OperationType;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.OperationTypeProvider;
import nl.ixvodex.util.ClassUtils;

/**
 * Registry of modifier editor types keyed by name. Each type holds its editor settings and lazily
 * caches the display summaries of the class named by className.
 */
public class ModifierEditorType
{
	private static final String TYPEVALUES = "tschng";
	private static final String DISPLAY_PACKAGE = "nl.ixvodex.fews.gui.plugin.modifiersdisplay.";
	private static final String EDITOR_PACKAGE = DISPLAY_PACKAGE + "editor.";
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

	/**
	 * Registers an editor type for each time series modifier type of the region (a type with time
	 * series filters) and each module parameter modifier type, under the type's id. The region names the editors of the newer display
	 * (package editor.implementation.*); the editors of this display with the same simple names are (getEditorClassName)
	 * in package editor. Their series come from the plots of the selected segment (createInChart).
	 */
	public static void addTypes(ModifierTypes modifierTypes)
	{
		for (nl.ixvodex.fews.system.data.config.region.ModifierType type : modifierTypes.getModifierTypesTimeSeriesFilters().keySet())
		{
			if (MAP.containsKey(type.getId())) continue;
			String editorClassName = getEditorClassName(type.getClassName());
			OperationType operationType = null;
			if (type instanceof OperationTypeProvider && ((OperationTypeProvider) type).getOperationType() != null)
				operationType = OperationType.valueOf(((OperationTypeProvider) type).getOperationType().name());
			addType(new ModifierEditorType(type.getId(), type.getName(), true, false, editorClassName, operationType,
					type.getDefaultModifier(), false, type.hasMultipleParameters(), type.hasMultipleModuleInstances(),
					type.isEnableApplyToButton(), modifierTypes.getModifierBaseComplexType(type)));
		}
		// Module parameter types: edited on a module parameter file of the segment's workflow (not in a chart, not
		// on time series parameters), by the ModelParameterEditor of this display with the same simple name.
		for (String id : modifierTypes.getModuleParameterModifiers())
		{
			if (MAP.containsKey(id)) continue;
			nl.ixvodex.fews.system.data.config.region.ModifierType type = modifierTypes.getModifierType(id);
			addType(new ModifierEditorType(id, type.getName(), false, true, getEditorClassName(type.getClassName()), null,
					type.getDefaultModifier(), false, type.hasMultipleParameters(), type.hasMultipleModuleInstances(),
					type.isEnableApplyToButton(), modifierTypes.getModifierBaseComplexType(type)));
		}
	}

	/**
	 * The editor of this display for the region's editor class name: the class of the same simple name in package
	 * editor, or in the package of this display named as the last package of the region's name
	 * (statemodeditor.StateModEditor) when that class is there; else the region's class itself when it is built (the
	 * newer editors of editor.framework.api.ModelParameterEditor, such as DisableAdjustQPanel).
	 */
	private static String getEditorClassName(String regionClassName)
	{
		String simpleName = regionClassName.substring(regionClassName.lastIndexOf('.') + 1);
		String packageName = regionClassName.substring(0, regionClassName.lastIndexOf('.'));
		String ownClassName = DISPLAY_PACKAGE + packageName.substring(packageName.lastIndexOf('.') + 1) + '.' + simpleName;
		try
		{
			Class.forName(ownClassName, false, ModifierEditorType.class.getClassLoader());
			return ownClassName;
		}
		catch (ClassNotFoundException e)
		{
			try
			{
				Class.forName(regionClassName, false, ModifierEditorType.class.getClassLoader());
				return regionClassName;
			}
			catch (ClassNotFoundException e2)
			{
				return EDITOR_PACKAGE + simpleName;
			}
		}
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
				ClassUtils.getStaticFinalFieldValues(cls, DisplayTimeSeriesModifierSummary.class);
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
				ClassUtils.getStaticFinalFieldValues(cls, DisplayParameterModifierSummary.class);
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
