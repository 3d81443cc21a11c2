/*
 * Static helpers that build, combine and convert Parameters lists. Every asList variant returns
 * Parameter.NONE for zero elements and the single Parameter itself for one, so an
 * UnmodifiableParameterList only results for two or more. join, toParameters, get and intersection
 * all build their results through asList. The remaining helpers map lists to arrays of ids,
 * resolutions or attributes, collect distinct groups, and fill each parameter's CSV_EXPORT_*
 * attributes.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;

public final class ParameterUtils {
	private ParameterUtils() {
	}

	public static Parameters asList(final Collection<Parameter> collection) {
		final int size = collection.size();
		if (size == 0) {
			return Parameter.NONE;
		} else if (size == 1) {
			return collection.iterator().next();
		}
		// Two or more elements are copied into a new array, in the collection's iteration order,
		// before wrapping.
		return new UnmodifiableParameterList(Parameter.clasz.newArrayFrom(collection));
	}

	public static Parameters asList(final List<Parameter> list) {
		final int size = list.size();
		if (size == 0) return Parameter.NONE;
		else if (size == 1) return list.get(0);
		else
			return new UnmodifiableParameterList(Parameter.clasz.newArrayFrom(list));
	}


	public static Parameters asList(final Parameter... parameters) {
		final int length = parameters.length;
		if (length == 0) {
			return Parameter.NONE;
		} else if (length == 1) {
			return parameters[0];
		}
		return new UnmodifiableParameterList(parameters);
	}

	public static Parameters asList(final Parameter[] array, final int startIndex, final int length) {
		if (length == 0) {
			return Parameter.NONE;
		} else if (length == 1) {
			return array[startIndex];
		} else if (startIndex == 0 && array.length == length) {
			return new UnmodifiableParameterList(array);
		}
		return new UnmodifiableParameterList(Parameter.clasz.copyOfArrayRange(array, startIndex, length));
	}

	public static Parameters join(final Parameters list1, final Parameters list2) {
		// Elements keep their order, list1 first. Sizes 2 and 1 give a 3-element list, while sizes
		// 0 and 1 come back from asList as the single Parameter.
		if(list1.isEmpty() && list2.isEmpty()) return Parameter.NONE;
		final Parameter[] daqTimeParameters = new Parameter[list1.size() + list2.size()];
		int i = 0;
		final int length1 = list1.size();
		for(int j = 0; j < length1; j++) {
			daqTimeParameters[i++] = list1.get(j);
		}
		final int length2 = list2.size();
		for(int j = 0; j < length2; j++) {
			daqTimeParameters[i++] = list2.get(j);
		}
		return asList(daqTimeParameters);
	}

	public static String[] toIds(final Parameters parameters) {
		// The cast needs the runtime object to implement UnmodifiableList, so this and the other
		// casting helpers throw ClassCastException for any Parameters that does not.
		return Clasz.strings.newArrayFromMapped((UnmodifiableList<Parameter>) parameters, Parameter::getId);
	}

	public static String[] toPersistentIds(final Parameters parameters) {
		return Clasz.strings.newArrayFromMapped((UnmodifiableList<Parameter>) parameters, Parameter::getPersistentId);
	}

	public static boolean containsEnumerationValues(final Parameters parameters) {
		// This is true as soon as one parameter's group has an enumeration other than
		// TimeSeriesValueEnumeration.NONE.
		return parameters.anyMatch(p -> p.getGroup().getTimeSeriesValueEnumeration() != TimeSeriesValueEnumeration.NONE);
	}

	public static Parameters toParameters(final RegionParameters parameterById, final Collection<String> ids) {
		if (ids.isEmpty()) {
			return Parameter.NONE;
		}
		// Ids are resolved in the collection's iteration order through parameterById.get.
		return asList(Parameter.clasz.newArrayFromMapped(ids, parameterById::get));
	}

	public static float[] toValueResolutions(final Parameters parameters) {
		return parameters.toFloatArray(Parameter::getValueResolution);
	}

	public static float[] toDisplayValueResolutions(final Parameters parameters) {
		return parameters.toFloatArray(Parameter::getDisplayValueResolution);
	}

	public static Attributes[] getAttributes(final Parameters parameters) {
		return Attributes.clasz.newArrayFromMapped((UnmodifiableList<Parameter>) parameters, Parameter::getAttributes);
	}

	public static void createCsvExportColumns(final AttributeDefs attributeDefs,
	                                          final Parameters parameters) {
		// addIfAbsent makes repeated calls reuse the existing definitions, so the thirteen
		// CSV_EXPORT_* columns are registered once per AttributeDefs.
		final AttributeDef ID = attributeDefs.addIfAbsent("CSV_EXPORT_ID", AttributeDef.Type.TEXT);
		final AttributeDef NAME = attributeDefs.addIfAbsent("CSV_EXPORT_NAME", AttributeDef.Type.TEXT);
		final AttributeDef SHORT_NAME = attributeDefs.addIfAbsent("CSV_EXPORT_SHORT_NAME", AttributeDef.Type.TEXT);
		final AttributeDef DESCRIPTION = attributeDefs.addIfAbsent("CSV_EXPORT_DESCRIPTION", AttributeDef.Type.TEXT);
		final AttributeDef SIMULATED_HISTORICAL_PARAMETER_ID = attributeDefs.addIfAbsent("CSV_EXPORT_SIMULATED_HISTORICAL_PARAMETER_ID", AttributeDef.Type.TEXT);
		final AttributeDef GROUP = attributeDefs.addIfAbsent("CSV_EXPORT_GROUP", AttributeDef.Type.TEXT);
		final AttributeDef TYPE = attributeDefs.addIfAbsent("CSV_EXPORT_TYPE", AttributeDef.Type.TEXT);
		final AttributeDef UNIT = attributeDefs.addIfAbsent("CSV_EXPORT_UNIT", AttributeDef.Type.TEXT);
		final AttributeDef DISPLAY_UNIT = attributeDefs.addIfAbsent("CSV_EXPORT_DISPLAY_UNIT", AttributeDef.Type.TEXT);
		final AttributeDef VALUE_RESOLUTION = attributeDefs.addIfAbsent("CSV_EXPORT_VALUE_RESOLUTION", AttributeDef.Type.NUMBER);
		final AttributeDef ALLOW_MISSING = attributeDefs.addIfAbsent("CSV_EXPORT_ALLOW_MISSING", AttributeDef.Type.BOOLEAN);
		final AttributeDef STANDARD_NAME = attributeDefs.addIfAbsent("CSV_EXPORT_STANDARD_NAME", AttributeDef.Type.TEXT);
		final AttributeDef CELL_METHOD = attributeDefs.addIfAbsent("CSV_EXPORT_CELL_METHOD", AttributeDef.Type.TEXT);

		final int length = parameters.size();
		for (int i = 0; i < length; i++) {
			final Parameter parameter = parameters.get(i);
			// Each parameter's attributes are unfrozen against the extended definitions, written
			// at value index 0, and frozen again at the end of the iteration.
			final Attributes attributes = parameter.unfreezeAttributes(attributeDefs);
			attributes.initText(ID, 0, parameter.getId(), ConfigFile.NONE);
			// These == tests compare String references. A name, short name or display unit that is
			// the same instance as the id or unit is left unset, as is a description that
			// trimToNull reduces to null.
			attributes.initText(NAME, 0, parameter.getName() == parameter.getId() ? null : parameter.getName(), ConfigFile.NONE);
			attributes.initText(DESCRIPTION, 0, TextUtils.trimToNull(parameter.getDescription()), ConfigFile.NONE);
			if (parameter.getShortName() != parameter.getId()) {
				attributes.initText(SHORT_NAME, 0, parameter.getShortName(), ConfigFile.NONE);
			}

			if (parameter.getSimulatedHistoricalParameter() != null) {
				attributes.initText(SIMULATED_HISTORICAL_PARAMETER_ID, 0, parameter.getSimulatedHistoricalParameter().getId(), ConfigFile.NONE);
			}

			attributes.initText(GROUP, 0, parameter.getGroup().getId(), ConfigFile.NONE);
			attributes.initText(TYPE, 0, parameter.getGroup().getParameterType().toString(), ConfigFile.NONE);
			attributes.initText(UNIT, 0, parameter.getGroup().getUnit(), ConfigFile.NONE);
			if (parameter.getGroup().getUnit() != parameter.getGroup().getDisplayUnit()) {
				attributes.initText(DISPLAY_UNIT, 0, parameter.getGroup().getDisplayUnit(), ConfigFile.NONE);
			}
			attributes.initNumber(VALUE_RESOLUTION, 0, parameter.getValueResolution(), ConfigFile.NONE);
			attributes.initBoolean(ALLOW_MISSING, 0, parameter.isAllowMissing(), ConfigFile.NONE);
			attributes.initText(STANDARD_NAME, 0, parameter.getStandardName().toString(), ConfigFile.NONE);
			attributes.initText(CELL_METHOD, 0, parameter.getCellMethod().toString(), ConfigFile.NONE);
			attributes.freeze();
		}
	}

	public static Parameters get(RegionParameters parameterById, String[] ids) {
		// Unlike toParameters there is no early empty check, but a zero-length array still ends up
		// as Parameter.NONE through asList.
		return asList(Parameter.clasz.newArrayFromMapped(ids, parameterById::get));
	}

	public static Parameters intersection(Parameters parameters1, Parameters parameters2) {
		// A RegionParameters object, matched by exact class only, stands for the whole set, so the
		// other argument is returned unchanged.
		if(parameters1.getClass() == RegionParameters.class) return parameters2;
		if(parameters2.getClass() == RegionParameters.class) return parameters1;

		// Otherwise parameters1 is filtered by membership in parameters2 and keeps its own order;
		// e.g. [a, b, c] with [c, a] gives [a, c]. If nothing was dropped, the original
		// parameters1 object is returned rather than a new list.
		final Parameter[] array = Parameter.clasz.newArrayFromWhere((UnmodifiableList<Parameter>) parameters1,
				parameter -> parameters2.contains(parameter));
		if(array.length == parameters1.size()) return parameters1;
		return asList(array);
	}

	public static LinkedHashSet<ParameterGroup> getGroups(Parameters parameters) {
		// A LinkedHashSet keeps each distinct group once, in the order its first parameter
		// appears.
		LinkedHashSet<ParameterGroup> groups = new LinkedHashSet<>();
		parameters.forEach((p) -> groups.add(p.getGroup()));
		return groups;
	}
}
