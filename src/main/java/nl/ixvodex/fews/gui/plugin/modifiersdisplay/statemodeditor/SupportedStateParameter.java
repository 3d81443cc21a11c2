package nl.ixvodex.fews.gui.plugin.modifiersdisplay.statemodeditor;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of 'state' parameters supported by the state modifier editor,
 * and their names used internally by the model.
 *
 * Parameters not in this registry get no max value.
 *
 */
public class SupportedStateParameter
{
	private static final Map<String, SupportedStateParameter> supportedStateParameters = new HashMap<String, SupportedStateParameter>();
	/** Parameter name ,  corresponding
	 * to the modified state parameter */
	private final String name;
	/** Parameter name used internally by the model. */
	private final String modelParameterName;

	SupportedStateParameter(String name,  String modelParameterName)
	{
		this.name = name;
		this.modelParameterName = modelParameterName;
		// Each instance registers itself under its name; a later instance with the same name
		// replaces the earlier one in lookups.
		supportedStateParameters.put(name, this);
	}
	public String getName()
	{
		return name;
	}

	public String getModelParameterName()
	{
		return modelParameterName;
	}

	/**
	 * Looks up given parameter name in the list of all supported state parameters.
	 * @param name
	 * @return  the parameter or null if not found.
	 */
	public static SupportedStateParameter get(String name)
	{
		// Null for names never registered; setMaxValues then logs an error and sets no maximum.
		return supportedStateParameters.get(name);
	}

	@Override
	public String toString()
	{
		return name +  "-" + modelParameterName;
	}

}
