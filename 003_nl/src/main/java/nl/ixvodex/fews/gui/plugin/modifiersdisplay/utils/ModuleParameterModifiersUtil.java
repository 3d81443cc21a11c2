/*
 * Static helpers that work out which module parameter ids a modifier needs, and that write
 * predefined default values into module parameter XML. One overload maps a ModifierType to
 * parameter names through a chain of instanceof checks. For some modifier kinds it returns fixed
 * name lists; for others it returns ids read from the modifier itself. The other overload reads
 * the ids from the filter of a ModuleParameterModifierComplexType. createDefaultModuleParameters
 * parses the XML into PiModuleParameters, lets setDefaultValue write each predefined value whose
 * kind matches the target parameter, and serializes the result again only if something changed.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.ixvodex.fews.castor.ModuleParameterModifierComplexType;
import nl.ixvodex.fews.castor.PredefinedModuleParameterComplexType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;
import nl.ixvodex.fews.system.data.config.region.AdjustQBlendingStepsModifierType;
import nl.ixvodex.fews.system.data.config.region.ChangeOrdinatesModifierType;
import nl.ixvodex.fews.system.data.config.region.ChangeWeightModifierType;
import nl.ixvodex.fews.system.data.config.region.DisableAdjustQModifierType;
import nl.ixvodex.fews.system.data.config.region.MergeSimpleReverseOrderModifierType;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModuleParameterModifierType;
import nl.ixvodex.fews.system.data.config.region.MultipleModelParameterModifierType;
import nl.ixvodex.fews.system.data.config.region.SampleHistoricalModifierType;
import nl.ixvodex.fews.system.data.config.region.TableModuleParameterModifierType;
import nl.ixvodex.fews.system.data.config.region.TimeShiftConstantModifierType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ModuleParameterModifiersUtil
{
	private static final Logger log = LogManager.getLogger();

	private ModuleParameterModifiersUtil()
	{
	}

	/**
	 * Fixed parameter names for each modifier kind, held in shared static lists that are wrapped
	 * unmodifiable so no caller can alter them.
	 */
	private static final List<String> BLENDING_STEPS_PARAMETER_NAMES =
			Collections.unmodifiableList(Arrays.asList("blendingSteps", "interpolationType"));

	private static final List<String> DISABLE_ADJUSTMENT_PARAMETER_NAMES =
			Collections.unmodifiableList(Collections.singletonList("disableAdjustment"));

	private static final List<String> SAMPLE_YEARS_PARAMETER_NAMES =
			Collections.unmodifiableList(Arrays.asList("startYear", "ensembleMemberCount"));

	private static final List<String> REVERSE_ORDER_PARAMETER_NAMES =
			Collections.unmodifiableList(Collections.singletonList("reverseOrderInputTimeSeries"));

	private static final List<String> TIME_SHIFT_CONSTANT_PARAMETER_NAMES =
			Collections.unmodifiableList(Collections.singletonList("numberOfTimeSteps"));

	private static final List<String> CHANGE_ORDINATES_PARAMETER_NAMES =
			Collections.unmodifiableList(
					Arrays.asList("UHG_DURATION", "UNIT", "UHG_INTERVAL", "DRAINAGE_AREA", "CONSTANT_BASE_FLOW", "UHG_ORDINATES"));

	private static final List<String> CHANGE_WEIGHT_TIMES_PARAMETER_NAMES =
			Collections.unmodifiableList(Arrays.asList("relativeTimeUnit", "relativeTimeValue", "weight"));

	/**
	 * The checks run in order and the first match wins, so a type that matches several checks gets
	 * the earlier result. The fixed-name kinds get an unmodifiable list. The multiple-model and
	 * module-parameter kinds return the list that the modifier itself holds. The table kind gets a
	 * new one-element list with its single parameter id. Any other type gets an empty list, and so
	 * does null, because instanceof is false for null.
	 */
	public static List<String> getRequiredModuleParameters(final ModifierType type)
	{
		if (type instanceof AdjustQBlendingStepsModifierType)
			return Collections.unmodifiableList(BLENDING_STEPS_PARAMETER_NAMES);

		if (type instanceof DisableAdjustQModifierType)
			return Collections.unmodifiableList(DISABLE_ADJUSTMENT_PARAMETER_NAMES);

		if (type instanceof SampleHistoricalModifierType)
			return Collections.unmodifiableList(SAMPLE_YEARS_PARAMETER_NAMES);

		if (type instanceof MergeSimpleReverseOrderModifierType)
			return Collections.unmodifiableList(REVERSE_ORDER_PARAMETER_NAMES);

		if (type instanceof TimeShiftConstantModifierType)
			return Collections.unmodifiableList(TIME_SHIFT_CONSTANT_PARAMETER_NAMES);

		if (type instanceof ChangeOrdinatesModifierType)
			return Collections.unmodifiableList(CHANGE_ORDINATES_PARAMETER_NAMES);

		if (type instanceof ChangeWeightModifierType)
			return Collections.unmodifiableList(CHANGE_WEIGHT_TIMES_PARAMETER_NAMES);

		if (type instanceof MultipleModelParameterModifierType) {
			return ((MultipleModelParameterModifierType) type).getParameterIds();
		}

		if (type instanceof ModuleParameterModifierType) {
			return ((ModuleParameterModifierType) type).getModuleParameterIds();
		}

		if (type instanceof TableModuleParameterModifierType) {
			TableModuleParameterModifierType tableType = (TableModuleParameterModifierType) type;
			final ArrayList<String> list = new ArrayList<>(1);
			list.add(tableType.getParameterId());
			return list;
		}

		return Collections.emptyList();
	}

	/**
	 * There are three cases. No filter gives an empty list. A filter without a predefined group
	 * gives a fixed-size one-element list holding the filter's module parameter id. Otherwise the
	 * result is the ids of the group's parameters in array order; for example, a group with ids a
	 * and b gives [a, b]. type must not be null.
	 */
	public static List<String> getRequiredModuleParameters(final ModuleParameterModifierComplexType type)
	{
		if (type.getFilter() == null) return Collections.emptyList();
		if (type.getFilter().getPredefinedModuleParameterGroup() == null)
			return Arrays.asList(type.getFilter().getModuleParameterId());

		final PredefinedModuleParameterComplexType[] moduleParameter =
				type.getFilter().getPredefinedModuleParameterGroup().getModuleParameter();

		final ArrayList<String> list = new ArrayList<>();
		for (PredefinedModuleParameterComplexType predefinedParameter : moduleParameter) {
			list.add(predefinedParameter.getId());
		}

		return list;
	}

	/**
	 * Returns parametersXml unchanged when there is no filter or no predefined group. It is also
	 * returned unchanged when no predefined value could be applied. Otherwise the result is the
	 * XML regenerated from the edited parameters.
	 */
	public static String createDefaultModuleParameters(final ModuleParameterModifierComplexType type,
													   final String parametersXml)
	{
		if (type.getFilter() == null || type.getFilter().getPredefinedModuleParameterGroup() == null) {
			return parametersXml;
		}

		final PredefinedModuleParameterComplexType[] moduleParameter =
				type.getFilter().getPredefinedModuleParameterGroup().getModuleParameter();

		PiModuleParameters parameters;
		try {
			parameters = new PiModuleParameters(parametersXml);
		}
		catch (IOException e) {
			// A parse failure reaches the caller as an unchecked exception that keeps the
			// IOException as its cause.
			throw new RuntimeException(e.getMessage(), e);
		}

		boolean changed = false;
		// Every predefined parameter is tried, and one that fails does not stop the rest; changed
		// only records whether at least one was applied.
		for (PredefinedModuleParameterComplexType predefinedParameter : moduleParameter) {
			if (setDefaultValue(parameters, predefinedParameter)) {
				changed = true;
			}
		}

		// Keeping the original string when nothing changed avoids re-serializing XML that was not
		// edited.
		if (!changed) return parametersXml;
		return parameters.getXml();
	}

	/**
	 * Writes the predefined value into the parameter with the same id and reports whether it did.
	 * Value kinds are tried in the fixed order bool, int, double, string. A kind applies only if
	 * the predefined value has it and the existing parameter is of that kind. For example, a
	 * predefined int value for a double parameter matches nothing, unless the predefined value
	 * also carries a double. A missing id, or no matching kind, returns false and leaves the
	 * parameters untouched.
	 */
	private static boolean setDefaultValue(final PiModuleParameters parameters,
										   final PredefinedModuleParameterComplexType type)
	{
		final int index = parameters.getIndex(type.getId());
		if (index == -1) {
			// The isDebugEnabled guard avoids building the message string when debug logging is
			// off.
			if (log.isDebugEnabled()) {
				log.debug("Predefined parameter " + type.getId() + " does not exist");
			}
			return false;
		}

		if (type.hasBoolValue() && parameters.isBoolean(index)) {
			parameters.setParameterValue(index, type.getBoolValue());
		} else if (type.hasIntValue() && parameters.isInteger(index)) {
			parameters.setParameterValue(index, type.getIntValue());
		} else if (type.hasDblValue() && parameters.isDouble(index)) {
			parameters.setParameterValue(index, type.getDblValue());
		} else if (type.getStringValue() != null && parameters.isString(index)) {
			parameters.setParameterValue(index, type.getStringValue());
		} else {
			if (log.isDebugEnabled()) {
				log.debug("Value type of predefined parameter " + type.getId() +
						" does not match value type specified in original PiModuleParameters");
			}
			return false;
		}
		return true;
	}

}
