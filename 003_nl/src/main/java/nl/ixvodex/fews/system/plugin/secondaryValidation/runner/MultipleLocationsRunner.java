/*
 * Runs a SecondaryValidator that works on whole TimeSeriesArrays rather than per location or time
 * step. Validator fields annotated Input or Output and typed TimeSeriesArrays or
 * TimeSeriesArrays[] are filled from storage by matching their lowercased names to the keys
 * SecondaryValidationProcess built. The validator's validate is then called, and afterwards the
 * arrays held by Output fields are written back to storage.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.runner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidationVariableStorage;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidator;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.Input;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Runs a validation for {@link SecondaryValidator validation methods} with access to multiple timeseries.
 * <p/>
 */
public class MultipleLocationsRunner implements SecondaryValidationProcessRunner {

    @Override
    public void validate(Map<String, TimeSeriesSets> map, Function function, SecondaryValidationVariableStorage secondaryValidationVariableStorage, Map<String, TimeSeriesSet> timeSeriesSetMap) throws Exception {
        // The function must implement SecondaryValidator; any other type fails here with a
        // ClassCastException.
        SecondaryValidator secondaryValidator = (SecondaryValidator) function;
        ArrayList<Field> injectableFields = getInjectableFieldsFromFunction(secondaryValidator);
        Map<String, TimeSeriesArrays> arraysMap = new HashMap<String, TimeSeriesArrays>();
        // A field whose name has no matching key aborts the run before validate is called; a key
        // whose sets are empty leaves the field at its current value and adds nothing to
        // arraysMap.
        for (Field injectableField : injectableFields) {
            String fieldName = injectableField.getName().toLowerCase();
            if (map.containsKey(fieldName)) {
                TimeSeriesSets timeSeriesSets = map.get(fieldName);
                // empty definitions are skipped
                if (!timeSeriesSets.isEmpty()) {
                    TimeSeriesArrays timeSeriesArrays = secondaryValidationVariableStorage.getTimeSeriesArrays(timeSeriesSets, injectableField.isAnnotationPresent(Output.class));
                    arraysMap.put(fieldName, timeSeriesArrays);
                    // An array-typed field receives a one-element array wrapping the loaded
                    // arrays.
                    injectableField.set(secondaryValidator, injectableField.getType().isArray() ? new TimeSeriesArrays[]{timeSeriesArrays} : timeSeriesArrays);
                }
            } else {
                throw new Exception("Field " + fieldName + " is annotated as injectable field but no matching element was found in the schema!");
            }

        }
        secondaryValidator.validate(secondaryValidationVariableStorage);
        // Only Output fields that were actually loaded are written, since skipped empty
        // definitions have no arraysMap entry.
        for (Field injectableField : injectableFields) {
            if (injectableField.isAnnotationPresent(Output.class)) {
                TimeSeriesArrays timeSeriesArrays = arraysMap.get(injectableField.getName().toLowerCase());
                if (timeSeriesArrays != null) {
                    secondaryValidationVariableStorage.writeTimeSeriesArrays(timeSeriesArrays);
                }
            }
        }
    }

    /**
     * Input fields come first in the returned list, then Output fields; each is made accessible so
     * private fields can be set by reflection.
     */
    private static ArrayList<Field> getInjectableFieldsFromFunction(Function transformationModule) throws Exception {
        ArrayList<Field> fields = TransformationModuleUtils.retrieveAllMatchingFields(transformationModule, TimeSeriesArrays.class, TimeSeriesArrays[].class, Input.class);

        for (Field field : fields) {
            field.setAccessible(true);
        }

        ArrayList<Field> output = TransformationModuleUtils.retrieveAllMatchingFields(transformationModule, TimeSeriesArrays.class, TimeSeriesArrays[].class, Output.class);

        for (Field field : output) {
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }
}
