/*
 * Static helpers that build and convert Parameters lists. The asList overloads share one rule: no
 * parameters gives Parameter.NONE, one gives that Parameter itself as the list, and more give an
 * UnmodifiableParameterList over an array. join, toParameters, get and intersection all return
 * through asList and so follow the same rule. Other helpers map a list to ids, resolutions or
 * attributes, and createCsvExportColumns writes a fixed set of export attributes onto each
 * parameter.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Collection;
import java.util.List;

import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Index;
import nl.ixvodex.util.TextUtils;

public final class ParameterUtils {
    private ParameterUtils() {
        // prevent instantiation
    }

    /**
     * Each distinct value of the attribute at the time once, in no defined order.
     */
    public static Object[] getAttributeValues(Parameters parameters, AttributeDef attributeDef, long time) {
        // A set, so a value shared by several parameters, or repeated within one parameter, is
        // returned once.
        java.util.Set<Object> values = new java.util.HashSet<Object>();
        for (int i = 0, n = parameters.size(); i < n; i++) {
            Attributes attributes = parameters.get(i).getAttributes(time);
            for (int j = 0, m = attributes.getValueCount(nl.ixvodex.fews.system.data.runs.TaskRunDescriptor.NONE, attributeDef); j < m; j++) {
                values.add(AttributeUtils.getValue(attributes, attributeDef, j));
            }
        }
        return values.toArray();
    }

    public static Parameters asList(Collection<Parameter> parameters) {
        int size = parameters.size();
        if (size == 0) {
            return Parameter.NONE;
        }
        if (size == 1) {
            // A single Parameter is itself a Parameters, so it is returned without wrapping.
            return parameters.iterator().next();
        }

        //noinspection unchecked
        return new UnmodifiableParameterList(Parameter.clasz.newArrayFrom(parameters));
    }

    public static Parameters asList(ArrayBuilder<Parameter> parameters) {
        return asList(parameters.build());
    }

    public static Parameters asList(List<Parameter> parameters) {
        int size = parameters.size();
        if (size == 0) {
            return Parameter.NONE;
        }
        if (size == 1) {
            return parameters.get(0);
        }

        //noinspection unchecked
        return new UnmodifiableParameterList(Parameter.clasz.newArrayFrom(parameters));
    }

    /**
     * Unlike the collection overloads, this wraps the passed array itself, so the caller must not
     * change it afterwards.
     */
    public static Parameters asList(Parameter... parameters) {
        int size = parameters.length;
        if (size == 0) {
            return Parameter.NONE;
        }
        if (size == 1) {
            return parameters[0];
        }
        return new UnmodifiableParameterList(parameters);
    }

    public static Parameters asList(Parameter[] parameters, int index, int size) {
        if (size == 0) {
            return Parameter.NONE;
        }
        if (size == 1) {
            return parameters[index];
        }
        // The whole array is wrapped as is, and any narrower range is copied. Example: length 5,
        // index 1 and size 3 copies elements 1 to 3.
        if (index == 0 && parameters.length == size) {
            return new UnmodifiableParameterList(parameters);
        }
        return new UnmodifiableParameterList(Parameter.clasz.copyOfArrayRange(parameters, index, size));
    }

    /**
     * Concatenates a then b, keeping order and duplicates. The shared Index counter is needed
     * because the lambdas cannot update a local int. With a of size 2 and b of size 1, b's
     * parameter lands in slot 2.
     */
    public static Parameters join(Parameters a, Parameters b) {
        if (a.isEmpty() && b.isEmpty()) {
            return Parameter.NONE;
        }

        Parameter[] result = new Parameter[a.size() + b.size()];
        Index index = new Index();
        a.forEach(parameter -> result[index.next()] = parameter);
        b.forEach(parameter -> result[index.next()] = parameter);

        return asList(result);
    }

    public static String[] toIds(Parameters parameters) {
        return Clasz.strings.newArrayFromMapped(parameters, Parameter::getId);
    }

    public static String[] toPersistentIds(Parameters parameters) {
        // NONE is answered with an empty array without any mapping.
        if (parameters.isNone()) {
            return Clasz.strings.emptyArray();
        }
        return Clasz.strings.newArrayFromMapped(parameters, Parameter::getPersistentId);
    }

    public static boolean containsEnumerationValues(Parameters parameters) {
        // True when at least one parameter's group has a value enumeration that is not NONE.
        return parameters.anyMatch(parameter -> !parameter.getGroup().getTimeSeriesValueEnumeration().isNone());
    }

    /**
     * Each id is looked up in regionParameters in the given order. An empty collection returns
     * NONE without any lookups.
     */
    static Parameters toParameters(RegionParameters regionParameters, Collection<String> parameterIds) {
        if (parameterIds.isEmpty()) {
            return Parameter.NONE;
        }
        //noinspection unchecked
        return asList(Parameter.clasz.newArrayFromMapped(parameterIds, regionParameters::get));
    }

    public static float[] toValueResolutions(Parameters parameters) {
        return parameters.toFloatArray(Parameter::getValueResolution);
    }

    public static float[] toDisplayValueResolutions(Parameters parameters) {
        return parameters.toFloatArray(Parameter::getDisplayValueResolution);
    }

    public static Attributes[] getAttributes(Parameters parameters) {
        return Attributes.clasz.newArrayFromMapped(parameters, Parameter::getAttributes);
    }

    public static void createCsvExportColumns(AttributeDefs defs, Parameters parameters) {
        // addIfAbsent lets repeated calls reuse the same definitions instead of adding them twice.
        AttributeDef idColumn = defs.addIfAbsent("CSV_EXPORT_ID", AttributeDef.Type.TEXT);
        AttributeDef nameColumn = defs.addIfAbsent("CSV_EXPORT_NAME", AttributeDef.Type.TEXT);
        AttributeDef shortNameColumn = defs.addIfAbsent("CSV_EXPORT_SHORT_NAME", AttributeDef.Type.TEXT);
        AttributeDef descriptionColumn = defs.addIfAbsent("CSV_EXPORT_DESCRIPTION", AttributeDef.Type.TEXT);
        AttributeDef simulatedHistoricalParameterColumn = defs.addIfAbsent(
            "CSV_EXPORT_SIMULATED_HISTORICAL_PARAMETER_ID", AttributeDef.Type.TEXT
        );
        AttributeDef groupColumn = defs.addIfAbsent("CSV_EXPORT_GROUP", AttributeDef.Type.TEXT);
        AttributeDef typeColumn = defs.addIfAbsent("CSV_EXPORT_TYPE", AttributeDef.Type.TEXT);
        AttributeDef unitColumn = defs.addIfAbsent("CSV_EXPORT_UNIT", AttributeDef.Type.TEXT);
        AttributeDef displayUnitColumn = defs.addIfAbsent("CSV_EXPORT_DISPLAY_UNIT", AttributeDef.Type.TEXT);
        AttributeDef valueResolutionColumn = defs.addIfAbsent("CSV_EXPORT_VALUE_RESOLUTION", AttributeDef.Type.NUMBER);
        AttributeDef allowMissingColumn = defs.addIfAbsent("CSV_EXPORT_ALLOW_MISSING", AttributeDef.Type.BOOLEAN);
        AttributeDef standardNameColumn = defs.addIfAbsent("CSV_EXPORT_STANDARD_NAME", AttributeDef.Type.TEXT);
        AttributeDef cellMethodColumn = defs.addIfAbsent("CSV_EXPORT_CELL_METHOD", AttributeDef.Type.TEXT);

        parameters.forEach(parameter -> {
            // Each parameter's attributes are unfrozen, filled at value index 0, and frozen again
            // at the end of the loop body.
            Attributes attributes = parameter.unfreezeAttributes(defs);
            attributes.initText(idColumn, 0, parameter.getId());
            // The name is stored as null when it equals the id. Short name and display unit are
            // written only when they differ from the id and the unit. The simulated historical
            // parameter is written only when one is present.
            attributes.initText(nameColumn, 0, TextUtils.internEquals(parameter.getName(), parameter.getId()) ? null : parameter.getName());
            attributes.initText(descriptionColumn, 0, TextUtils.trimToNull(parameter.getDescription()));
            if (!TextUtils.internEquals(parameter.getShortName(), parameter.getId())) {
                attributes.initText(shortNameColumn, 0, parameter.getShortName());
            }
            if (!parameter.getSimulatedHistoricalParameter().isNone()) {
                attributes.initText(simulatedHistoricalParameterColumn, 0, parameter.getSimulatedHistoricalParameter().getId());
            }
            attributes.initText(groupColumn, 0, parameter.getGroup().getId());
            attributes.initText(typeColumn, 0, parameter.getGroup().getParameterType().toString());
            attributes.initText(unitColumn, 0, parameter.getGroup().getUnit());
            if (!TextUtils.internEquals(parameter.getGroup().getUnit(), parameter.getGroup().getDisplayUnit())) {
                attributes.initText(displayUnitColumn, 0, parameter.getGroup().getDisplayUnit());
            }
            attributes.initNumber(valueResolutionColumn, 0, parameter.getValueResolution());
            attributes.initBoolean(allowMissingColumn, 0, parameter.isAllowMissing());
            attributes.initText(standardNameColumn, 0, parameter.getStandardName().toString());
            attributes.initText(cellMethodColumn, 0, parameter.getCellMethod().toString());
            attributes.freeze();
        });
    }

    public static Parameters get(RegionParameters allParameters, String[] parameterIdFilter) {
        // No empty shortcut is needed here, as asList returns NONE for an empty mapped array.
        return ParameterUtils.asList(Parameter.clasz.newArrayFromMapped(parameterIdFilter, allParameters::get));
    }

    public static Parameters intersection(Parameters a, Parameters b) {
        //noinspection ObjectEquality
        if (a.getClass() == RegionParameters.class) {
            return b;
        }
        //noinspection ObjectEquality
        if (b.getClass() == RegionParameters.class) {
            return a;
        }
        //noinspection unchecked
        Parameter[] intersection = Parameter.clasz.newArrayFromWhere(a, p -> b.contains(p));
        // When every element of a is in b, a itself is returned instead of a new list. Example: a
        // = {A, B} and b = {B, C} give just B, returned as a one-element Parameters.
        if (intersection.length == a.size()) {
            return a;
        }
        return ParameterUtils.asList(intersection);
    }
}
