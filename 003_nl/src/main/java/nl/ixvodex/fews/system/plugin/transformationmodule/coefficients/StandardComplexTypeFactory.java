/*
 * Builds, by reflection, a converter from a "functions" object into the standard class whose name
 * is the same with every "Functions" removed. The functions object's getters hold
 * attribute-function expressions as strings, or nested functions objects. The constructor visits
 * each public getter that has a matching setter and reads its current value. It files each
 * non-null value under the standard class's setter in one of nine maps, by kind (number function,
 * text function, nested factory) and by shape (single, one expression yielding several values, or
 * array). createStandardComplexType then makes a fresh standard instance and fills it by
 * evaluating those maps at a location and time. getPeriodCount, getPeriods and getValueCount
 * search the same maps, including nested factories, recursively.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.AttributeFunctionUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Period;

/**
 * Standard complex type factory. Instance to convert an Object of type &lt;type&gt;Functions into an Object of type &lt;type&gt;.
 */
public class StandardComplexTypeFactory
{
    /**
     * Source object given to the constructor; it is read only during construction and is returned
     * unchanged by getFunctionsComplexType.
     */
    private final Object functionsComplexType;
    /**
     * Resolved once from the source object's class name; createStandardComplexType instantiates it
     * anew on every call.
     */
    private Class<?> standardComplexTypeClass = null;

    /**
     * Setters of a scalar number property, each fed by one expression evaluated at the caller's
     * time-series index.
     */
    private final Map<Method, NumberAttributeFunction> setMethodNumberFunctionMap = new HashMap<Method, NumberAttributeFunction>();
    /**
     * Setters of an array property fed by a single expression; the array is filled at value
     * indexes 0 to getValueCount minus 1 instead of at a time-series index.
     */
    private final Map<Method, NumberAttributeFunction> setMethodNumberFunctionWithMultipleValuesMap = new HashMap<Method, NumberAttributeFunction>();
    /**
     * Setters of an array property where each element has its own expression, all evaluated at the
     * same time-series index.
     */
    private final Map<Method, NumberAttributeFunction[]> setMethodNumberFunctionArrayMap = new HashMap<Method, NumberAttributeFunction[]>();
    /**
     * Text counterparts of the three number maps above; "text" covers String, boolean, Boolean and
     * types whose name ends in "EnumStringType".
     */
    private final Map<Method, TextAttributeFunction> setMethodTextFunctionMap = new HashMap<Method, TextAttributeFunction>();
    private final Map<Method, TextAttributeFunction> setMethodTextFunctionWithMultipleValuesMap = new HashMap<Method, TextAttributeFunction>();
    private final Map<Method, TextAttributeFunction[]> setMethodTextFunctionArrayMap = new HashMap<Method, TextAttributeFunction[]>();
    /**
     * Nested factories for properties that are themselves complex types, split into the same three
     * shapes as the function maps.
     */
    private final Map<Method, StandardComplexTypeFactory> setMethodFactoryMap = new HashMap<Method, StandardComplexTypeFactory>();
    private final Map<Method, StandardComplexTypeFactory> setMethodFactoryWithMultipleValuesMap = new HashMap<Method, StandardComplexTypeFactory>();
    private final Map<Method, StandardComplexTypeFactory[]> setMethodFactoryArrayMap = new HashMap<Method, StandardComplexTypeFactory[]>();

    /**
     * Throws IllegalArgumentException unless the descriptor is NONE or is RUNNING. Nested
     * functions objects are handled by recursive construction with the same descriptor, so the
     * whole tree is built eagerly here.
     */
    public StandardComplexTypeFactory(TaskRunDescriptor taskRunDescriptor, Object functionsComplexType) throws Exception
    {
        // NONE bypasses the status check entirely, so getStatus is never called on it.
        if (taskRunDescriptor != TaskRunDescriptor.NONE)
            if (taskRunDescriptor.getStatus() != TaskRunStatus.RUNNING)
                throw new IllegalArgumentException("taskRunDescriptor.getStatus() != TaskRunStatus.RUNNING");
        this.functionsComplexType = functionsComplexType;

        // With NONE there is no run time to ask, so every attribute function built below receives
        // a null region config.
        RegionConfig regionConfig = (taskRunDescriptor == TaskRunDescriptor.NONE ? null : taskRunDescriptor.getRunTime().getRegionConfig());
        standardComplexTypeClass = getCorrespondingStandardComplexTypeClass(functionsComplexType);

        // Get all get methods
        Method getMethod;
        String getMethodName;
        Class<?> returnType, standardReturnType;
        String setMethodName, getMethodNameCorrespondingStandard, setMethodNameCorrespondingStandard;
        Method setMethod;
        Object coefficientSetFx;
        Object[] coefficientSetFxArray;
        // The getter's value is read once per property here; later evaluations use the functions
        // built from it and do not read the source object again.
        for (Method curMethod : functionsComplexType.getClass().getMethods())
        {
            // Only getters are considered, and getters ending in "Count" (for example
            // getValueCount) are skipped, so they never become properties.
            if (!curMethod.getName().startsWith("get") || curMethod.getName().endsWith("Count"))
                continue;

            getMethod = curMethod;
            returnType = getMethod.getReturnType(); // Type of function object
            getMethodName = getMethod.getName();
            // The name starts with "get", so replaceFirst swaps only that prefix, e.g.
            // getThresholdFunctions becomes setThresholdFunctions.
            setMethodName = getMethodName.replaceFirst("get", "set");

            // Getters without a setter of the getter's own return type on the functions object are
            // skipped.
            if (!TransformationModuleUtils.objectHasMethod(functionsComplexType, setMethodName, returnType))
                continue;

            // Every occurrence of "Functions" is removed, e.g. getThresholdFunctions becomes
            // getThreshold on the standard class; the same rule names the standard class itself.
            getMethodNameCorrespondingStandard = getMethodName.replaceAll("Functions", "");
            setMethodNameCorrespondingStandard = setMethodName.replaceAll("Functions", "");
            // The standard getter's return type decides both the setter's parameter type and
            // whether the property is handled as an array.
            standardReturnType = TransformationModuleUtils.getMethodForClass(standardComplexTypeClass, getMethodNameCorrespondingStandard).getReturnType(); // Type of standard object
            setMethod = TransformationModuleUtils.getMethodForClass(standardComplexTypeClass, setMethodNameCorrespondingStandard, standardReturnType);
            coefficientSetFx = TransformationModuleUtils.invokeMethodWithoutArgs(functionsComplexType, getMethod);

            // If either the function or the standard type is an array.
            if (returnType.isArray() || standardReturnType.isArray())
            {
                // A single expression on the functions side and an array on the standard side: one
                // function produces all the elements.
                if (!returnType.isArray() && standardReturnType.isArray())
                {
                    // Single function producing multiple values.
                    if (coefficientSetFx != null)
                        // Note: coefficientSetFx may be null for optional elements.
                        // This prevents NullPointerExceptions.

                        if (returnType == String.class)
                        {
                            // If return type is String: create attribute function
                            if (typeNeedsTextAttribute(standardReturnType.getComponentType())) // If standard type contains meaningful String.
                            {
                                // The expression string is the only input that varies here; the
                                // remaining constructor arguments are the same at every
                                // construction in this class.
                                TextAttributeFunction textAttributeFunction = new TextAttributeFunction(regionConfig, taskRunDescriptor, (String)coefficientSetFx, null, "", new Object[]{});
                                setMethodTextFunctionWithMultipleValuesMap.put(setMethod, textAttributeFunction);
                            }
                            else // If standard type does not contain meaningful String.
                            {
                                NumberAttributeFunction numberAttributeFunction = new NumberAttributeFunction(regionConfig, taskRunDescriptor, (String)coefficientSetFx, null, "", new Object[]{});
                                setMethodNumberFunctionWithMultipleValuesMap.put(setMethod, numberAttributeFunction);
                            }
                        }
                        else
                        {
                            // No String type, hence it is a Coefficient set function. Recursion.
                            StandardComplexTypeFactory coefficientSetFactory = new StandardComplexTypeFactory(taskRunDescriptor, coefficientSetFx);
                            // The nested factory is later evaluated once per value index to fill
                            // the standard array.
                            setMethodFactoryWithMultipleValuesMap.put(setMethod, coefficientSetFactory);
                        }

                }
                else if (returnType.isArray() && standardReturnType.isArray())
                {
                    coefficientSetFxArray = (Object[])coefficientSetFx;

                    // A null or empty array leaves the standard property unset, because no map
                    // entry is made for its setter.
                    if (coefficientSetFxArray == null || coefficientSetFxArray.length == 0)
                        // Note: coefficientSetFx may be null or empty for optional elements.
                        continue;

                    // Only the first element's class is checked; every element is then cast to
                    // String, so the array is treated as homogeneous.
                    if (coefficientSetFxArray[0].getClass() == String.class)
                    {
                        // If return type is String: create attribute function array
                        if (typeNeedsTextAttribute(standardReturnType.getComponentType())) // If standard type contains meaningful String.
                        {
                            TextAttributeFunction[] textAttributeFunctions = new TextAttributeFunction[coefficientSetFxArray.length];

                            // One function per element, kept in the source order so element i of
                            // the result comes from element i of the source.
                            for (int i = 0; i < coefficientSetFxArray.length; i++)
                                textAttributeFunctions[i] = new TextAttributeFunction(regionConfig, taskRunDescriptor, (String)coefficientSetFxArray[i], null, "", new Object[]{});

                            setMethodTextFunctionArrayMap.put(setMethod, textAttributeFunctions);
                        }
                        else // If standard type does not contain meaningful String.
                        {
                            NumberAttributeFunction[] numberAttributeFunctions = new NumberAttributeFunction[coefficientSetFxArray.length];

                            for (int i = 0; i < coefficientSetFxArray.length; i++)
                                numberAttributeFunctions[i] = new NumberAttributeFunction(regionConfig, taskRunDescriptor, (String)coefficientSetFxArray[i], null, "", new Object[]{});

                            setMethodNumberFunctionArrayMap.put(setMethod, numberAttributeFunctions);
                        }
                    }
                    else
                    {
                        // No String type, hence it is a Coefficient set function. Recursion.
                        StandardComplexTypeFactory[] coefficientSetFactories = new StandardComplexTypeFactory[coefficientSetFxArray.length];

                        // One nested factory per element, in the source order.
                        for (int i = 0; i < coefficientSetFxArray.length; i++)
                            coefficientSetFactories[i] = new StandardComplexTypeFactory(taskRunDescriptor, coefficientSetFxArray[i]);

                        setMethodFactoryArrayMap.put(setMethod, coefficientSetFactories);
                    }
                }
                else
                    throw new Exception("Invalid xsd schema for transformation coefficientSetFunctions. " +
                                        "If " + functionsComplexType.getClass().getSimpleName() + "." + getMethodName + " returns an array, " +
                                        "then the corresponding element in the corresponding standard complexType must also be of type array.");
            }
            else
            {
                // Both methods take no arrays

                // Note: coefficientSetFx may be null for optional elements.
                // This check prevents NullPointerException.
                if (coefficientSetFx == null)
                    continue;

                // A String getter holds an expression; any other type is taken to be a nested
                // functions object and handled recursively.
                if (returnType == String.class)
                {
                    // If return type is String: create attribute function
                    if (typeNeedsTextAttribute(standardReturnType)) // If standard type contains meaningful String.
                    {
                        TextAttributeFunction textAttributeFunction = new TextAttributeFunction(regionConfig, taskRunDescriptor, (String)coefficientSetFx, null, "", new Object[]{});
                        setMethodTextFunctionMap.put(setMethod, textAttributeFunction);
                    }
                    else // If standard type does not contain meaningful String.
                    {
                        NumberAttributeFunction numberAttributeFunction = new NumberAttributeFunction(regionConfig, taskRunDescriptor, (String)coefficientSetFx, null, "", new Object[]{});
                        setMethodNumberFunctionMap.put(setMethod, numberAttributeFunction);
                    }
                }
                else
                {
                    // No String type, hence it is a Coefficient set function. Recursion.
                    StandardComplexTypeFactory coefficientSetFactory = new StandardComplexTypeFactory(taskRunDescriptor, coefficientSetFx);
                    setMethodFactoryMap.put(setMethod, coefficientSetFactory);
                }
            }
        }
    }

    /**
     * Chooses text over number evaluation; the accepted types are exactly those
     * convertTextToRequiredType can produce, and anything else is evaluated as a number.
     */
    private boolean typeNeedsTextAttribute(Class<?> standardReturnType)
    {
        return  standardReturnType == String.class ||
                standardReturnType == boolean.class ||
                standardReturnType == Boolean.class ||
                standardReturnType.getName().endsWith("EnumStringType");
    }


    /**
     * Creates standard complexType, evaluating the time series at index 0.
     */
    public Object createStandardComplexType(Location location, long time) throws Exception
    {
        // Index 0 is passed down; nested factories receive the same index unless they fill
        // multiple values, which use indexes 0 to n minus 1.
        return createStandardComplexType(location, time, 0);
    }

    /**
     * Creates standard complexType, evaluating the time series at index <code>timeSeriesIndex</code>.
     */
    private Object createStandardComplexType(Location location, long time, int timeSeriesIndex) throws Exception
    {
        // A new instance per call, so results of separate calls share no standard objects.
        Object standardComplexType = TransformationModuleUtils.createNewInstanceForClass(standardComplexTypeClass);

        // Each pass writes a different set of setters, because each setter was filed in exactly
        // one map by the constructor. The multiple-values passes take no time-series index because
        // they iterate value indexes instead.
        setValuesForNumberFunctions(location, time, timeSeriesIndex, standardComplexType);
        setValuesForNumberFunctionsWithMultipleValues(location, time, standardComplexType);
        setValuesForNumberFunctionArrays(location, time, timeSeriesIndex, standardComplexType);
        setValuesForTextFunctions(location, time, timeSeriesIndex, standardComplexType);
        setValuesForTextFunctionsWithMultipleValues(location, time, standardComplexType);
        setValuesForTextFunctionArrays(location, time, timeSeriesIndex, standardComplexType);
        setComplexTypesForFactories(location, time, timeSeriesIndex, standardComplexType);
        setComplexTypesForFactoriesWithMultipleValues(location, time, standardComplexType);
        setComplexTypesForFactoryArrays(location, time, timeSeriesIndex, standardComplexType);

        return standardComplexType;
    }

    private void setValuesForNumberFunctions(Location location, long time, int timeSeriesIndex, Object standardComplexType) throws Exception
    {
        //NumberAttributeFunctions
        for (Map.Entry<Method, NumberAttributeFunction> curMethodNumberFunctionEntry : setMethodNumberFunctionMap.entrySet())
        {
            Method setMethod = curMethodNumberFunctionEntry.getKey();
            NumberAttributeFunction numberAttributeFunction = curMethodNumberFunctionEntry.getValue();
            double value = numberAttributeFunction.getNumber(location, time, timeSeriesIndex);

            // The number is converted by the setter's first parameter type. A double is passed as
            // is. An int is truncated toward zero, e.g. 2.7 becomes 2 and -2.7 becomes -2. Every
            // other type receives a float.
            if (setMethod.getParameterTypes()[0] == double.class)
            {
                TransformationModuleUtils.invokeMethodWithArguments(standardComplexType, setMethod, value);
            }
            else if (setMethod.getParameterTypes()[0] == int.class)
            {
                TransformationModuleUtils.invokeMethodWithArguments(standardComplexType, setMethod, (int)value);
            }
            else
            {
                TransformationModuleUtils.invokeMethodWithArguments(standardComplexType, setMethod, (float)value);
            }
        }
    }

    private void setValuesForNumberFunctionsWithMultipleValues(Location location, long time, Object standardComplexType)
            throws Exception
    {
        //NumberAttributeFunctions with multiple values
        for (Map.Entry<Method, NumberAttributeFunction> curMethodNumberFunctionEntry : setMethodNumberFunctionWithMultipleValuesMap.entrySet())
        {
            Method setMethod = curMethodNumberFunctionEntry.getKey();
            NumberAttributeFunction numberAttributeFunction = curMethodNumberFunctionEntry.getValue();
            // The value count is taken at this location and time, and each value index goes in the
            // argument slot that the other passes use for the time-series index. E.g. a count of 3
            // yields calls with indexes 0, 1 and 2.
            float[] rawValues = new float[numberAttributeFunction.getValueCount(location, time)];

            for (int valueIndex = 0; valueIndex < rawValues.length; valueIndex++)
                rawValues[valueIndex] = (float)numberAttributeFunction.getNumber(location, time, valueIndex);

            // The primitive array is wrapped so that it is the single argument of the setter.
            TransformationModuleUtils.invokeMethodWithArguments(standardComplexType, setMethod, new Object[]{rawValues});
        }
    }

    private void setValuesForNumberFunctionArrays(Location location, long time, int timeSeriesIndex, Object standardComplexType) throws Exception
    {
        //NumberAttributeFunction arrays
        for (Map.Entry<Method, NumberAttributeFunction[]> curMethodNumberFunctionArray : setMethodNumberFunctionArrayMap.entrySet())
        {
            Method setMethod = curMethodNumberFunctionArray.getKey();
            NumberAttributeFunction[] numberFxArray = curMethodNumberFunctionArray.getValue();
            // Always builds a float array, whatever the setter's element type, and casts each
            // double result to float.
            float[] rawValues = new float[numberFxArray.length];

            for (int i = 0; i < numberFxArray.length; i++)
                rawValues[i] = (float)numberFxArray[i].getNumber(location, time, timeSeriesIndex);

            TransformationModuleUtils.invokeMethodWithArguments(standardComplexType, setMethod, new Object[]{rawValues});
        }
    }

    private void setValuesForTextFunctions(Location location, long time, int timeSeriesIndex, Object standardComplexType) throws Exception
    {
        //TextAttributeFunctions
        for (Map.Entry<Method, TextAttributeFunction> curMethodTextFunctionEntry : setMethodTextFunctionMap.entrySet())
        {
            Method setMethod = curMethodTextFunctionEntry.getKey();
            TextAttributeFunction textAttributeFunction = curMethodTextFunctionEntry.getValue();
            String value = textAttributeFunction.getText(location, time, timeSeriesIndex);

            // A null text becomes "", which reaches a String setter as "" and a boolean setter as
            // false.
            if (value == null)
                value = "";

            Object convertedTextValue = convertTextToRequiredType(value, setMethod.getParameterTypes()[0]);

            TransformationModuleUtils.invokeMethodWithArguments(standardComplexType, setMethod, convertedTextValue);
        }
    }

    private void setValuesForTextFunctionsWithMultipleValues(Location location, long time, Object standardComplexType) throws Exception
    {
        //TextAttributeFunctions with multiple values
        for (Map.Entry<Method, TextAttributeFunction> curMethodTextFunctionEntry : setMethodTextFunctionWithMultipleValuesMap.entrySet())
        {
            Method setMethod = curMethodTextFunctionEntry.getKey();
            TextAttributeFunction textAttributeFunction = curMethodTextFunctionEntry.getValue();
            int valueCount = textAttributeFunction.getValueCount(location, time);
            // The array is created with the setter's own element type, such as String or an enum
            // type, so the reflective call matches the parameter type.
            Class<?> elementType = setMethod.getParameterTypes()[0].getComponentType();
            // Each element is produced by its own value-index evaluation, then converted like a
            // single text value.
            Object[] rawValues = (Object[])Array.newInstance(elementType, valueCount);

            for (int valueIndex = 0; valueIndex < valueCount; valueIndex++)
            {
                String value = textAttributeFunction.getText(location, time, valueIndex);

                if (value == null)
                    value = "";

                rawValues[valueIndex] = convertTextToRequiredType(value, elementType);
            }

            // Wrapped in Object[] so the whole typed array forms the setter's one argument.
            TransformationModuleUtils.invokeMethodWithArguments(standardComplexType, setMethod, new Object[]{rawValues});
        }
    }

    private void setValuesForTextFunctionArrays(Location location, long time, int timeSeriesIndex, Object standardComplexType) throws Exception
    {
        //TextAttributeFunction arrays
        for (Map.Entry<Method, TextAttributeFunction[]> curMethodTextFunctionArray : setMethodTextFunctionArrayMap.entrySet())
        {
            Method setMethod = curMethodTextFunctionArray.getKey();
            TextAttributeFunction[] textFxArray = curMethodTextFunctionArray.getValue();
            Class<?> elementType = setMethod.getParameterTypes()[0].getComponentType();
            // One element per stored function, typed by the setter's array component.
            Object[] rawValues = (Object[])Array.newInstance(elementType, textFxArray.length);

            for (int i = 0; i < textFxArray.length; i++)
            {
                String value = textFxArray[i].getText(location, time, timeSeriesIndex);

                if (value == null)
                    value = "";

                rawValues[i] = convertTextToRequiredType(value, elementType);
            }

            TransformationModuleUtils.invokeMethodWithArguments(standardComplexType, setMethod, new Object[]{rawValues});
        }
    }

    /**
     * @throws Exception If elementType is not one of the supported classes.
     */
    private Object convertTextToRequiredType(String value, Class<?> elementType) throws Exception
    {
        // Boolean.parseBoolean yields true only for "true" in any letter case, so "yes", "1" or ""
        // give false. Enum-like types are converted by calling their static valueOf(String) with
        // the class as target.
        if (elementType == String.class)
            return value;
        else if (elementType == boolean.class || elementType == Boolean.class)
            return Boolean.parseBoolean(value);
        else if (elementType.getName().endsWith("EnumStringType"))
            // Invoke static method of elementType: valueOf(String)
            return TransformationModuleUtils.invokeMethodWithArguments(
                    elementType,
                    TransformationModuleUtils.getMethodForClass(elementType, "valueOf", String.class),
                    value);
        else
            throw new Exception("Attribute function type " + elementType.getSimpleName() + " not supported.");
    }

    /**
     * The nested standard object is built with the same location, time and time-series index as
     * its parent.
     */
    private void setComplexTypesForFactories(Location location, long time, int timeSeriesIndex, Object standardComplexType) throws Exception
    {
        //StandardComplexTypeFactories
        for (Map.Entry<Method, StandardComplexTypeFactory> curMethodFactoryEntry : setMethodFactoryMap.entrySet())
        {
            Method setMethod = curMethodFactoryEntry.getKey();
            StandardComplexTypeFactory standardComplexTypeFactory = curMethodFactoryEntry.getValue();
            Object functionObject = standardComplexTypeFactory.createStandardComplexType(location, time, timeSeriesIndex);

            TransformationModuleUtils.invokeMethodWithArguments(standardComplexType, setMethod, functionObject);
        }
    }

    private void setComplexTypesForFactoriesWithMultipleValues(Location location, long time, Object standardComplexType) throws Exception
    {
        //StandardComplexTypeFactory with multiple values
        for (Map.Entry<Method, StandardComplexTypeFactory> curMethodFactoryEntry : setMethodFactoryWithMultipleValuesMap.entrySet())
        {
            Method setMethod = curMethodFactoryEntry.getKey();
            StandardComplexTypeFactory complexTypeFactory = curMethodFactoryEntry.getValue();
            int valueCount = complexTypeFactory.getValueCount(location, time);
            // A value count of 0 is raised to 1, so the array always holds at least one element,
            // built at index 0. E.g. count 0 gives one element, while count 3 gives elements built
            // at indexes 0, 1 and 2.
            int replacedValueCount0 = (valueCount == 0 ? 1 : valueCount);
            // The element array is created with the setter's component type so the nested objects
            // fit the parameter.
            Class<?> elementType = setMethod.getParameterTypes()[0].getComponentType();
            Object[] rawValues = (Object[])Array.newInstance(elementType, replacedValueCount0);

            for (int i = 0; i < replacedValueCount0; i++)
                rawValues[i] = complexTypeFactory.createStandardComplexType(location, time, i);

            TransformationModuleUtils.invokeMethodWithArguments(standardComplexType, setMethod, new Object[]{rawValues});
        }
    }

    private void setComplexTypesForFactoryArrays(Location location, long time, int timeSeriesIndex, Object standardComplexType) throws Exception
    {
        //StandardComplexTypeFactory arrays
        for (Map.Entry<Method, StandardComplexTypeFactory[]> curMethodFactoryArrayEntry : setMethodFactoryArrayMap.entrySet())
        {
            Method setMethod = curMethodFactoryArrayEntry.getKey();
            StandardComplexTypeFactory[] factoriesArray = curMethodFactoryArrayEntry.getValue();
            Class<?> elementType = setMethod.getParameterTypes()[0].getComponentType();
            // One nested standard object per factory, each evaluated at the caller's time-series
            // index.
            Object[] rawValues = (Object[])Array.newInstance(elementType, factoriesArray.length);

            for (int i = 0; i < factoriesArray.length; i++)
                rawValues[i] = factoriesArray[i].createStandardComplexType(location, time, timeSeriesIndex);

            TransformationModuleUtils.invokeMethodWithArguments(standardComplexType, setMethod, new Object[]{rawValues});
        }
    }

    /**
     * Package-private accessor for the source object captured in the constructor.
     */
    Object getFunctionsComplexType()
    {
        return functionsComplexType;
    }

    /**
     * A count of 1 means time-independent and is ignored. The first other count is kept, and any
     * later count that is neither 1 nor the kept count throws. E.g. counts 1, 4, 1, 4 give 4,
     * while counts 4 then 3 throw. The search covers every map and recurses into nested factories.
     */
    public int getPeriodCount(Location location) throws Exception
    {
        int periodCount = 1;
        // All time-dependent functions (period count other than 1) must have the same period count.

        for (NumberAttributeFunction numberFunction : getAllNumberFunctionList())
        {
            int curPeriodCount = numberFunction.getTimeCount(location);

            if (curPeriodCount == 1)
                continue;

            // While periodCount is still 1, any differing count is accepted only if it is larger,
            // so a count of 0 seen then is ignored. Once periodCount is above 1, that same 0
            // throws.
            if (curPeriodCount != periodCount && periodCount != 1)
                throw new Exception("Period count of time-dependent attributes for location '" + location.getId() + "' should be the same.");
            else if (curPeriodCount > periodCount)
                periodCount = curPeriodCount;
        }

        for (TextAttributeFunction textFunction : getAllTextFunctionList())
        {
            int curPeriodCount = textFunction.getTimeCount(location);

            if (curPeriodCount == 1)
                continue;

            if (curPeriodCount != periodCount && periodCount != 1)
                throw new Exception("Period count of time-dependent attributes for location '" + location.getId() + "' should be the same.");
            else if (curPeriodCount > periodCount)
                periodCount = curPeriodCount;
        }

        for (StandardComplexTypeFactory factory : getAllFactoryList())
        {
            int curPeriodCount = factory.getPeriodCount(location);

            if (curPeriodCount == 1)
                continue;

            if (curPeriodCount != periodCount && periodCount != 1)
                throw new Exception("Period count of time-dependent attributes for location '" + location.getId() + "' should be the same.");
            else if (curPeriodCount > periodCount)
                periodCount = curPeriodCount;
        }

        return periodCount;
    }

    /**
     * Returns the periods of the first entry with more than one time: number functions first, then
     * text functions, then nested factories recursively. With none, it returns a single ANY_TIME
     * period. Agreement between entries is not checked here.
     */
    public Period[] getPeriods(Location location) throws Exception
    {
        // Note that if periodCount of the current attributeFunction is different from 1, all the others should be the same or equal to 1. Otherwise, an Exception is thrown by getPeriodCount.

        for (NumberAttributeFunction numberFunction : getAllNumberFunctionList())
            if (numberFunction.getTimeCount(location) > 1)
                return AttributeFunctionUtils.toPeriods(numberFunction.getTimes(location));

        for (TextAttributeFunction textFunction : getAllTextFunctionList())
            if (textFunction.getTimeCount(location) > 1)
                return AttributeFunctionUtils.toPeriods(textFunction.getTimes(location));

        for (StandardComplexTypeFactory factory : getAllFactoryList())
            if (factory.getPeriodCount(location) > 1)
                return factory.getPeriods(location);

        return new Period[]{Period.ANY_TIME};
    }

    /**
     * Uses the same agreement rule as getPeriodCount, but only over the single and array maps; the
     * multiple-values maps are not consulted. It is called on a nested factory to size the array
     * in setComplexTypesForFactoriesWithMultipleValues.
     */
    private int getValueCount(Location location, long time) throws Exception
    {
        int valueCount = 1;
        // All functions with more than one value must have the same value count.

        ArrayList<NumberAttributeFunction> numberFxList = new ArrayList<NumberAttributeFunction>();
        numberFxList.addAll(setMethodNumberFunctionMap.values());

        for (NumberAttributeFunction[] numberFxArray : setMethodNumberFunctionArrayMap.values())
            numberFxList.addAll(Arrays.asList(numberFxArray));

        for (NumberAttributeFunction numberFx : numberFxList)
        {
            int curValueCount = numberFx.getValueCount(location, time);

            if (curValueCount == 1)
                continue;

            // If the first count differing from 1 is smaller than 1, e.g. 0, it does not replace
            // valueCount, so the method can still return 1.
            if (curValueCount != valueCount && valueCount != 1)
                throw new Exception("Value count of attributes with more than one value for location '" + location.getId() + "' should be the same.");
            else if (curValueCount > valueCount)
                valueCount = curValueCount;
        }

        ArrayList<TextAttributeFunction> textFxList = new ArrayList<TextAttributeFunction>();
        textFxList.addAll(setMethodTextFunctionMap.values());

        for (TextAttributeFunction[] textFxArray : setMethodTextFunctionArrayMap.values())
            textFxList.addAll(Arrays.asList(textFxArray));

        for (TextAttributeFunction textFx : textFxList)
        {
            int curValueCount = textFx.getValueCount(location, time);

            if (curValueCount == 1)
                continue;

            if (curValueCount != valueCount && valueCount != 1)
                throw new Exception("Value count of attributes with more than one value for location '" + location.getId() + "' should be the same.");
            else if (curValueCount > valueCount)
                valueCount = curValueCount;
        }

        ArrayList<StandardComplexTypeFactory> coefSetFxList = new ArrayList<StandardComplexTypeFactory>();
        coefSetFxList.addAll(setMethodFactoryMap.values());

        for (StandardComplexTypeFactory[] coefSetFxArray : setMethodFactoryArrayMap.values())
            coefSetFxList.addAll(Arrays.asList(coefSetFxArray));

        // Recursion covers nested single and array factories, whose own counts must agree with the
        // counts found in this factory.
        for (StandardComplexTypeFactory coefSetFx : coefSetFxList)
        {
            int curValueCount = coefSetFx.getValueCount(location, time);

            if (curValueCount == 1)
                continue;

            if (curValueCount != valueCount && valueCount != 1)
                throw new Exception("Value count of attributes with more than one value for location '" + location.getId() + "' should be the same.");
            else if (curValueCount > valueCount)
                valueCount = curValueCount;
        }

        return valueCount;
    }

    /**
     * Gets corresponding standard complexType class of complexTypeFunctions parameter.
     */
    private static Class<?> getCorrespondingStandardComplexTypeClass(Object complexTypeFunctions) throws Exception
    {
        // Every "Functions" in the fully qualified name is removed, package included, e.g.
        // a.b.ThresholdFunctions becomes a.b.Threshold.
        String correspondingClassName = complexTypeFunctions.getClass().getName().replaceAll("Functions", "");

        try
        {
            return Class.forName(correspondingClassName);
        }
        catch (ClassNotFoundException e)
        {
            // Keeps the ClassNotFoundException as the cause and adds the derived class name to the
            // message.
            throw new Exception("Error while instantiating class " + correspondingClassName + ".", e);
        }
    }

    /**
     * Builds a fresh list on every call from the single, multiple-values and array number maps,
     * flattening the arrays.
     */
    private ArrayList<NumberAttributeFunction> getAllNumberFunctionList()
    {
        ArrayList<NumberAttributeFunction> allFunctionList = new ArrayList<NumberAttributeFunction>();

        allFunctionList.addAll(setMethodNumberFunctionMap.values());
        allFunctionList.addAll(setMethodNumberFunctionWithMultipleValuesMap.values());

        for (NumberAttributeFunction[] numberFunctionArray : setMethodNumberFunctionArrayMap.values())
            allFunctionList.addAll(Arrays.asList(numberFunctionArray));

        return allFunctionList;
    }

    /**
     * Same collection as for number functions, but over the three text maps.
     */
    private ArrayList<TextAttributeFunction> getAllTextFunctionList()
    {
        ArrayList<TextAttributeFunction> allFunctionList = new ArrayList<TextAttributeFunction>();

        allFunctionList.addAll(setMethodTextFunctionMap.values());
        allFunctionList.addAll(setMethodTextFunctionWithMultipleValuesMap.values());

        for (TextAttributeFunction[] textFunctionArray : setMethodTextFunctionArrayMap.values())
            allFunctionList.addAll(Arrays.asList(textFunctionArray));

        return allFunctionList;
    }

    /**
     * Collects direct nested factories of all three shapes; deeper levels are reached only by the
     * callers' recursion.
     */
    private ArrayList<StandardComplexTypeFactory> getAllFactoryList()
    {
        ArrayList<StandardComplexTypeFactory> allFactoryList = new ArrayList<StandardComplexTypeFactory>();

        allFactoryList.addAll(setMethodFactoryMap.values());
        allFactoryList.addAll(setMethodFactoryWithMultipleValuesMap.values());

        for (StandardComplexTypeFactory[] factoryArray : setMethodFactoryArrayMap.values())
            allFactoryList.addAll(Arrays.asList(factoryArray));

        return allFactoryList;
    }
}
