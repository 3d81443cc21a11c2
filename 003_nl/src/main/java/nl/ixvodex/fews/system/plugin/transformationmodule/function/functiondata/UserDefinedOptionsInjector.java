/*
 * Copies option values configured for a user-defined transformation into the function's @Input
 * fields. Each configured property choice carries one typed value (bool, float, int or string)
 * under a key. The key names the field, the field's declared type must match the value's type, and
 * the parsed value is written by reflection. Check functionSupportsUserDefinedOptionsInjection
 * before calling injectUserDefinedOptions, which throws for any other kind of configuration.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.functiondata;

import java.lang.reflect.Field;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.PropertiesChoice;
import nl.ixvodex.fews.castor.PropertiesComplexType;
import nl.ixvodex.fews.castor.UserDefinedTransformationComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserDefinedOptionsInjector {

    private final static Logger log = LogManager.getLogger();

    private FunctionBaseComplexType functionBaseComplexType;
    private Function function;

    /**
     * Both arguments are required; null is rejected immediately rather than failing later during
     * injection.
     */
    public UserDefinedOptionsInjector(FunctionBaseComplexType functionBaseComplexType, Function function) {
        if (functionBaseComplexType == null) {
            throw new IllegalArgumentException("functionBaseComplexType == null");
        }
        if (function == null) {
            throw new IllegalArgumentException("function == null");
        }
        this.functionBaseComplexType = functionBaseComplexType;
        this.function = function;
    }

    public boolean functionSupportsUserDefinedOptionsInjection() {
        // Only UserDefinedTransformationComplexType configurations carry an options element that
        // can be injected.
        return functionBaseComplexType instanceof UserDefinedTransformationComplexType;
    }

    public boolean injectUserDefinedOptions() throws Exception {
        if (!functionSupportsUserDefinedOptionsInjection()) {
            throw new Exception("Function does not support injection of custom options");
        }

        // getDeclaredFields excludes superclass fields, so an @Input field inherited from a parent
        // class is never matched.
        Field[] fields = function.getClass().getDeclaredFields();
        logAvailableFields(fields);
        
        final PropertiesComplexType properties = ((UserDefinedTransformationComplexType) functionBaseComplexType).getOptions();
        // A missing options element is treated as success with nothing to inject.
        if (properties == null) {
            return true;
        }
        
        // Choices are applied in order, and the first failure aborts the loop, leaving the earlier
        // values already written into the function.
        for (int config = 0; config < properties.getPropertiesChoiceCount(); config++) {
            PropertiesChoice value = properties.getPropertiesChoice(config);
            
            String fieldName = getFieldName(value);
            Field field = findMatchingField(fields, fieldName);
            // verifyType must pass before injectValue runs, because the setBoolean, setFloat and
            // setInt calls need the matching primitive field type.
            verifyType(field, value);
            injectValue(value, field, function);
        }
        return true;
    }

    private void verifyType(Field field, PropertiesChoice value) throws Exception {
        // Only primitive int, float and boolean fields or String fields qualify. For example, an
        // Integer field configured with an int value fails this check.
        final boolean fieldisInt = field.getType().equals(int.class) && value.getInt() != null;
        final boolean fieldisFloat = field.getType().equals(float.class) && value.getFloat() != null;
        final boolean fieldisString = field.getType().equals(String.class) && value.getString() != null;
        final boolean fieldisBoolean = field.getType().equals(boolean.class) && value.getBool() != null;

        if (!fieldisBoolean && !fieldisFloat && !fieldisInt && !fieldisString) {
            throw new Exception("Configuration error " + field.getName() + "  is defined as type " + field.getType().getSimpleName() + " in the function:" +
                function.getClass().getSimpleName() + " but has a different type in the configuration");
        }
    }

    private void logAvailableFields(Field[] fields) {
        if (log.isDebugEnabled()) {
            log.debug("The following field are available in the function:" + function.getClass().getSimpleName());
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                log.debug("Field:" + field.getName());
            }
        }
    }

    private static void injectValue(PropertiesChoice propertyChoice, Field field, Function function) throws Exception {

        try {
            // The checks run in the order bool, float, int, string, the same order as
            // getFieldName, so the key and the value come from the same element.
            if (propertyChoice.getBool() != null) {
                // Boolean.parseBoolean gives true only for "true" in any letter case; any other
                // text becomes false without an error.
                boolean booleanValue = Boolean.parseBoolean(propertyChoice.getBool().getValue());
                field.setBoolean(function, booleanValue);
                if (log.isDebugEnabled()) {
                    log.debug("injected boolean value:" + booleanValue + " in field:" + field.getName());
                }
                return;
            }

            if (propertyChoice.getFloat() != null) {
                // A NumberFormatException from a malformed number is not caught here, so it
                // reaches the caller unwrapped; for example "1.5" given as an int fails at
                // Integer.parseInt.
                float floatValue = Float.parseFloat(propertyChoice.getFloat().getValue());
                field.setFloat(function, floatValue);
                if (log.isDebugEnabled()) {
                    log.debug("injected float value:" + floatValue + " in field:" + field.getName());
                }
                return;
            }

            if (propertyChoice.getInt() != null) {
                int intValue = Integer.parseInt(propertyChoice.getInt().getValue());
                field.setInt(function, intValue);
                if (log.isDebugEnabled()) {
                    log.debug("injected integer value:" + intValue + " in field:" + field.getName());
                }
                return;
            }

            if (propertyChoice.getString() != null) {
                field.set(function, propertyChoice.getString().getValue());
                if (log.isDebugEnabled()) {
                    log.debug("injected string value:" + propertyChoice.getString().getValue() + " in field:" + field.getName());
                }
                return;
            }
        } catch (IllegalAccessException illegalAccessException) {
            log.error("Error when trying to inject a value for field:" + field + " in function:" +
                function.getClass().getSimpleName());
            throw new Exception("Fatal error when trying to inject a custom defined option to a user defined function");
        }
        // Reached only when the choice holds none of the four value types.
        throw new Exception("No matching type found when trying to inject a value for custom defined option, add a type to the UserDefinedOptionsInjector");
    }

    /**
     * The key of whichever typed value is present, checked in the same precedence, is taken as the
     * target field name.
     */
    private static String getFieldName(PropertiesChoice propertyChoice) throws Exception {
        if (propertyChoice.getBool() != null) {
            return propertyChoice.getBool().getKey();
        }

        if (propertyChoice.getFloat() != null) {
            return propertyChoice.getFloat().getKey();
        }

        if (propertyChoice.getInt() != null) {
            return propertyChoice.getInt().getKey();
        }

        if (propertyChoice.getString() != null) {
            return propertyChoice.getString().getKey();
        }
        throw new Exception("No matching type found when to get the field name for custom defined option, add a type to the UserDefinedOptionsInjector");
    }

    private Field findMatchingField(Field[] fields, String fieldName) throws Exception {
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            // A field matches only when it carries @Input and its name equals the key as compared
            // by TextUtils.equals; setAccessible lets private fields be written.
            if (field.getAnnotation(Input.class)!=null && TextUtils.equals(field.getName(), fieldName)) {
                field.setAccessible(true);
                return field;
            }
        }
        // A configured key with no matching annotated field stops injection with an error, rather
        // than being ignored.
        throw new Exception("Field name:" + fieldName + " is defined in the configuration but not in the function:" + function.getClass().getSimpleName() + ", correct your configuration or your function, ensure the field is annotated with @Input");
    }
}
