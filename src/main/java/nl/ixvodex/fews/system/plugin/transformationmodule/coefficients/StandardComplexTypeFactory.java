/*
 * Builds instances of a plain "standard" class from a configuration object of a parallel class
 * whose properties hold attribute-function strings or nested such objects, using reflection. The
 * constructor walks the configuration object's getters once, pairs each with the setter of the
 * same property on the standard class, and files it in one of six maps keyed by that standard
 * setter. Strings become LocationNumberAttributeFunction instances and other objects become nested
 * factories, split into single-value, multiple-value and array cases. createStandardComplexType
 * later evaluates every stored function for a location, period index and value index and calls the
 * setters, recursing through nested factories. getPeriodCount and getPeriods report the period
 * layout that callers iterate over.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationNumberAttributeFunction;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Period;

public class StandardComplexTypeFactory
{

	/** Standard complex type class corresponding to the functions complex type (class name without "Functions"). */
	private Class<?> standardComplexTypeClass = null;

	/**
	 * Scalar string property mapped to a scalar standard property; evaluated at the current value
	 * index.
	 */
	private final Map<Method, LocationNumberAttributeFunction> setMethodFunctionMap = new HashMap<Method, LocationNumberAttributeFunction>();
	/**
	 * Scalar string property whose standard counterpart is an array; the setter receives every
	 * value of the function at once.
	 */
	private final Map<Method, LocationNumberAttributeFunction> setMethodFunctionWithMultipleValuesMap = new HashMap<Method, LocationNumberAttributeFunction>();
	/**
	 * Array of strings in the configuration; each element yields one entry of the float array
	 * passed to the setter.
	 */
	private final Map<Method, LocationNumberAttributeFunction[]> setMethodFunctionArrayMap = new HashMap<Method, LocationNumberAttributeFunction[]>();
	/**
	 * Nested configuration object mapped to a scalar standard property; the sub-factory's result
	 * is passed to the setter.
	 */
	private final Map<Method, StandardComplexTypeFactory> setMethodFactoryMap = new HashMap<Method, StandardComplexTypeFactory>();
	/**
	 * Nested configuration object whose standard counterpart is an array; one sub-instance is
	 * built per value index.
	 */
	private final Map<Method, StandardComplexTypeFactory> setMethodFactoryWithMultipleValuesMap = new HashMap<Method, StandardComplexTypeFactory>();
	/**
	 * Array of nested configuration objects; one sub-factory per element, all evaluated at the
	 * same value index.
	 */
	private HashMap<Method, StandardComplexTypeFactory[]> setMethodFactoryArrayMap = new HashMap<Method, StandardComplexTypeFactory[]>();

	//-------------------------------------------------------------
	// Constructor
	//-------------------------------------------------------------
	public StandardComplexTypeFactory(Object functionsComplexType) throws WorkflowPluginException
	{
		// Resolved first because every standard getter and setter below is looked up on this
		// class.
		standardComplexTypeClass = getCorrespondingStandardComplexTypeClass(functionsComplexType);
		Method [] methods = functionsComplexType.getClass().getMethods();
		for (Method method : methods)
		{
			// Getters ending in "Count" are skipped here; getters without a matching setter on the
			// configuration object are dropped by the check below.
			if ( method.getName().startsWith("get") && !method.getName().endsWith("Count") )
			{
				Method getMethod = method;
				Class<?> getMethodReturnType = getMethod.getReturnType();
				String getMethodName = getMethod.getName();
				// Since the name starts with "get", replaceFirst swaps that prefix, e.g. getAlpha
				// becomes setAlpha.
				String setMethodName = getMethodName.replaceFirst("get", "set");
				if ( TransformationModuleUtils.objectHasMethod(functionsComplexType, setMethodName, getMethodReturnType))
				{
					// The standard class must have a getter of the same name; its return type
					// selects the setter overload, which can differ from the configuration
					// getter's type.
					Method standardGetMethod = TransformationModuleUtils.getMethodForClass(standardComplexTypeClass, getMethodName);
					Class<?> standardGetMethodReturnType = standardGetMethod.getReturnType();
					Method standardSetMethod = TransformationModuleUtils.getMethodForClass(standardComplexTypeClass, setMethodName, standardGetMethodReturnType);
					// A null value adds no entry, so the standard instance keeps whatever the new
					// instance holds for that property.
					Object returnedObject = TransformationModuleUtils.invokeMethodWithoutArgs(functionsComplexType, getMethod);
					// Chosen case: configuration scalar with standard scalar goes to the
					// single-value maps; configuration scalar with standard array goes to the
					// multiple-value maps; any configuration array goes to the array maps whatever
					// the standard type is.
					if ( !getMethodReturnType.isArray() && !standardGetMethodReturnType.isArray() )
					{
						if (returnedObject != null)
						{
							if ( getMethodReturnType==String.class )
							{
								// Insert into single-value-map of functions
								LocationNumberAttributeFunction function = new LocationNumberAttributeFunction((String)returnedObject, null, "");
								setMethodFunctionMap.put(standardSetMethod, function);
							}
							else
							{
								// Insert into single-value-map of factories
								StandardComplexTypeFactory factory = new StandardComplexTypeFactory(returnedObject);
								setMethodFactoryMap.put(standardSetMethod, factory);
							}
						}
					}
					else if ( !getMethodReturnType.isArray() && standardGetMethodReturnType.isArray() )
					{
						if (returnedObject != null)
						{
							if ( getMethodReturnType==String.class )
							{
								// Insert into multiple-value-map of functions
								LocationNumberAttributeFunction function = new LocationNumberAttributeFunction((String)returnedObject, null, "");
								setMethodFunctionWithMultipleValuesMap.put(standardSetMethod, function);
							}
							else
							{
								// Insert into multiple-value-map of factories
								StandardComplexTypeFactory factory = new StandardComplexTypeFactory(returnedObject);
								setMethodFactoryWithMultipleValuesMap.put(standardSetMethod, factory);
							}
						}
					}
					else if ( getMethodReturnType.isArray() )
					{
						Object[] returnedArray = (Object[])returnedObject;
						if ( returnedArray != null && returnedArray.length != 0)
						{
							// The first element decides whether the whole array is treated as
							// strings or as nested objects; empty or null arrays add no entry.
							if ( returnedArray[0].getClass() == String.class )
							{
								// Insert into array-map of functions
								LocationNumberAttributeFunction [] functionArray = new LocationNumberAttributeFunction[returnedArray.length];
								for (int n=0; n<returnedArray.length; n++)
								{
									functionArray[n] = new LocationNumberAttributeFunction((String)returnedArray[n], null, "");
								}
								setMethodFunctionArrayMap.put(standardSetMethod, functionArray);
							}
							else
							{
								// Insert into array-map of factories
								StandardComplexTypeFactory[] factoryArray = new StandardComplexTypeFactory[returnedArray.length];
								for (int n=0; n<returnedArray.length; n++)
								{
									factoryArray[n] = new StandardComplexTypeFactory(returnedArray[n]);
								}
								setMethodFactoryArrayMap.put(standardSetMethod, factoryArray);
							}
						}
					}
				}
			}
		}
	}

	//-------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------
	public Object createStandardComplexType(Location location, int periodIndex) throws WorkflowPluginException
	{
		// Top-level instances always start at value index 0; other indices are reached only
		// through the multiple-value factory path.
		return createStandardComplexType(location, periodIndex, 0);
	}

	/**
	 * valueIndex selects which value a multi-valued function contributes to scalar properties, and
	 * is passed down unchanged to single and array sub-factories.
	 */
	private Object createStandardComplexType(Location location, int periodIndex, int valueIndex) throws WorkflowPluginException
	{
		Object standardComplexType = TransformationModuleUtils.createNewInstanceForClass(standardComplexTypeClass);
		// Single-value-map of functions
		for (Method setMethod : setMethodFunctionMap.keySet())
		{
			LocationNumberAttributeFunction function = setMethodFunctionMap.get(setMethod);
			float value;
			// Time-dependent functions are read at periodIndex; functions without periods ignore
			// it.
			if( function.getPeriodCount(location) > 0 )
			{
				value = function.getNumber(location,periodIndex,valueIndex);
			}
			else
			{
				value = function.getNumber(location,valueIndex);
			}
			TransformationModuleUtils.invokeMethodWithArguments(standardComplexType, setMethod, value);
		}
		// Multiple-value-map of functions
		for (Method setMethod : setMethodFunctionWithMultipleValuesMap.keySet())
		{
			LocationNumberAttributeFunction function = setMethodFunctionWithMultipleValuesMap.get(setMethod);
			int valueCount;
			if( function.getPeriodCount(location) > 0 )
			{
				valueCount = function.getValueCount(location,periodIndex);
			}
			else
			{
				valueCount = function.getValueCount(location);
			}
			// A count of 0 still produces one value, e.g. count 0 gives an array of length 1 read
			// at index 0, while count 3 gives indices 0, 1 and 2.
			int numberOfValues = valueCount == 0 ? 1 : valueCount;
			float[] values = new float[numberOfValues];
			for( int localValueIndex=0; localValueIndex<numberOfValues; localValueIndex++ )
			{
				if( function.getPeriodCount(location) > 0 )
				{
					values[localValueIndex] = function.getNumber(location,periodIndex,localValueIndex);
				}
				else
				{
					values[localValueIndex] = function.getNumber(location,localValueIndex);
				}
			}
			// The array is wrapped so it reaches the setter as its one argument.
			TransformationModuleUtils.invokeMethodWithArguments(standardComplexType, setMethod, new Object[]{values});
		}
		// Array-map of functions
		for (Method setMethod : setMethodFunctionArrayMap.keySet())
		{
			LocationNumberAttributeFunction [] functionArray = setMethodFunctionArrayMap.get(setMethod);
			// One float per function element, each read at the same value index as the scalar
			// properties.
			float[] values = new float[functionArray.length];
			for (int n=0; n<functionArray.length; n++)
			{
				if( functionArray[n].getPeriodCount(location) > 0 )
				{
					values[n] = functionArray[n].getNumber(location, periodIndex, valueIndex);
				}
				else
				{
					values[n] = functionArray[n].getNumber(location, valueIndex);
				}
			}
			TransformationModuleUtils.invokeMethodWithArguments(standardComplexType, setMethod, new Object[]{values});
		}
		// Single-value-map of factories
		for (Method setMethod : setMethodFactoryMap.keySet())
		{
			StandardComplexTypeFactory factory = setMethodFactoryMap.get(setMethod);
			Object newStandardComplexType = factory.createStandardComplexType(location, periodIndex, valueIndex);
			TransformationModuleUtils.invokeMethodWithArguments(standardComplexType, setMethod, newStandardComplexType);
		}
		// Multiple-value-map of factories
		for (Method setMethod : setMethodFactoryWithMultipleValuesMap.keySet())
		{
			StandardComplexTypeFactory factory = setMethodFactoryWithMultipleValuesMap.get(setMethod);
			// The sub-factory's agreed count across its multi-valued attributes decides how many
			// sub-instances to build; 0 or 1 gives a single element.
			int valueCount = factory.getValueCount(location, periodIndex);
			int numberOfValues = valueCount == 0 ? 1 : valueCount;
			Class<?>[] setMethodParameterTypes = setMethod.getParameterTypes();
			// The array is created with the setter parameter's component type so the reflective
			// call sees the exact array type the setter declares.
			Class<?> setMethodParameterTypeComponentClass = setMethodParameterTypes[0].getComponentType();
			Object[] newStandardComplexTypes = (Object[])Array.newInstance(setMethodParameterTypeComponentClass, numberOfValues);
			for( int currentValueIndex=0; currentValueIndex<numberOfValues; currentValueIndex++ )
			{
				// Each element is built with its own value index, so functions inside the
				// sub-factory yield their n-th value for element n.
				newStandardComplexTypes[currentValueIndex] = factory.createStandardComplexType(location, periodIndex, currentValueIndex);
			}
			// Wrapping in Object[] keeps the array as one argument instead of spreading its
			// elements as separate arguments.
			TransformationModuleUtils.invokeMethodWithArguments(standardComplexType, setMethod, new Object[]{newStandardComplexTypes});
		}
		// Array-map of factories
		for (Method setMethod : setMethodFactoryArrayMap.keySet())
		{
			StandardComplexTypeFactory[] factoryArray = setMethodFactoryArrayMap.get(setMethod);
			Class<?>[] setMethodParameterTypes = setMethod.getParameterTypes();
			Class<?> setMethodParameterTypeComponentClass = setMethodParameterTypes[0].getComponentType();
			Object[] newStandardComplexTypes = (Object[])Array.newInstance(setMethodParameterTypeComponentClass,factoryArray.length);
			for (int n=0; n<factoryArray.length; n++)
			{
				// All elements share the caller's value index, unlike the multiple-value factory
				// path.
				newStandardComplexTypes[n] = factoryArray[n].createStandardComplexType(location, periodIndex, valueIndex);
			}
			TransformationModuleUtils.invokeMethodWithArguments(standardComplexType, setMethod, new Object[]{newStandardComplexTypes});
		}
		return standardComplexType;
	}

	/** Gets the common period count of all time-dependent attributes; throws if they differ. */
	public int getPeriodCount(Location location) throws WorkflowPluginException
	{
		// Stays 0 when no attribute, here or in any nested factory, is time-dependent.
		int overallPeriodCount = 0;
		for (LocationNumberAttributeFunction function : getAllFunctionList() )
		{
			int functionPeriodCount = function.getPeriodCount(location);
			if (functionPeriodCount > 0)
			{
				// The first positive count is adopted and any later positive count must equal it,
				// e.g. counts 0, 4, 4 give 4 while 4 then 3 throws; functions with 0 periods never
				// take part.
				if (functionPeriodCount != overallPeriodCount && overallPeriodCount != 0)
					throw new WorkflowPluginException("Period count of time-dependent attributes for location '" + location.getId() + "' should be the same.");
				if(functionPeriodCount > overallPeriodCount)
					overallPeriodCount = functionPeriodCount;
			}
		}
		// Nested factories are checked recursively under the same rule, so a mismatch anywhere in
		// the tree throws.
		for (StandardComplexTypeFactory factory : getAllFactoryList() )
		{
			int factoryPeriodCount = factory.getPeriodCount(location);
			if (factoryPeriodCount > 0)
			{
				if (factoryPeriodCount != overallPeriodCount && overallPeriodCount != 0)
					throw new WorkflowPluginException("Period count of time-dependent attributes for location '"+location.getId()+"' should be the same.");
				if(factoryPeriodCount > overallPeriodCount)
					overallPeriodCount = factoryPeriodCount;
			}
		}
		return overallPeriodCount;
	}

	/** Gets the periods of the first time-dependent attribute, or null if there is none. */
	public Period[] getPeriods(Location location) throws WorkflowPluginException
	{
		// Functions are searched before nested factories, and the first time-dependent one found
		// supplies the periods; the order within each map follows HashMap iteration.
		for (LocationNumberAttributeFunction function : getAllFunctionList() )
		{
			if ( function.getPeriodCount(location) > 0 )
				return function.getPeriods(location);
		}
		for (StandardComplexTypeFactory factory : getAllFactoryList() )
		{
			if ( factory.getPeriodCount(location) > 0 )
				return factory.getPeriods(location);
		}
		// Null means no attribute in this tree has periods.
		return null;
	}

	private int getValueCount(Location location,int periodIndex) throws WorkflowPluginException
	{
		// Starts at 1 and only counts above 1 take part, so the result is 1 when nothing is
		// multi-valued; the multiple-value function map is left out because those functions are
		// consumed whole by one setter.
		int overallValueCount = 1;
		// Collect single-value and array functions
		ArrayList<LocationNumberAttributeFunction> functionList = new ArrayList<LocationNumberAttributeFunction>();
		functionList.addAll( setMethodFunctionMap.values() );
		for (LocationNumberAttributeFunction[] functionArray : setMethodFunctionArrayMap.values() )
		{
			functionList.addAll( Arrays.asList(functionArray) );
		}
		for (LocationNumberAttributeFunction function : functionList )
		{
			int functionValueCount;
			if( function.getPeriodCount(location) > 0 )
			{
				functionValueCount = function.getValueCount(location,periodIndex);
			}
			else
			{
				functionValueCount = function.getValueCount(location);
			}
			if(functionValueCount > 1)
			{
				// E.g. counts 1, 3, 3 give 3, while 2 then 3 throws.
				if (functionValueCount != overallValueCount && overallValueCount != 1)
					throw new WorkflowPluginException("Value count of attributes with more than one value for location '" + location.getId() + "' should be the same.");
				if(functionValueCount > overallValueCount)
					overallValueCount = functionValueCount;
			}
		}
		// Collect single-value and array factories
		ArrayList<StandardComplexTypeFactory> factoryList = new ArrayList<StandardComplexTypeFactory>();
		// Factories in the multiple-value map are left out, as their values are expanded by their
		// own setter.
		factoryList.addAll( setMethodFactoryMap.values() );
		for (StandardComplexTypeFactory[] factoryArray : setMethodFactoryArrayMap.values() )
		{
			factoryList.addAll( Arrays.asList(factoryArray) );
		}
		// Determine value count from factories that return multiple values
		for (StandardComplexTypeFactory factory : factoryList )
		{
			// Recursive; a nested mismatch raises the same exception from deeper in the tree.
			int factoryValueCount = factory.getValueCount(location,periodIndex);
			if(factoryValueCount > 1)
			{
				if (factoryValueCount != overallValueCount && overallValueCount != 1)
					throw new WorkflowPluginException("Value count of attributes with more than one value for location '" + location.getId() + "' should be the same.");
				if(factoryValueCount > overallValueCount)
					overallValueCount = factoryValueCount;
			}
		}
		return overallValueCount;
	}

	private static Class<?> getCorrespondingStandardComplexTypeClass(Object functionsComplexType) throws WorkflowPluginException
	{
		String className = functionsComplexType.getClass().getName();
		// replaceAll removes every occurrence, e.g. a.b.WindFunctions becomes a.b.Wind, including
		// any occurrence inside the package part.
		className = className.replaceAll("Functions", "");
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// A missing standard class aborts construction of this factory and of every enclosing
			// one.
			throw new WorkflowPluginException("Error while instantiating class "+className+".", e);
		}
	}

	private ArrayList<LocationNumberAttributeFunction> getAllFunctionList()
	{
		// Unlike getValueCount, all three function maps are included, because periods matter for
		// every attribute.
		ArrayList<LocationNumberAttributeFunction> allFunctionList = new ArrayList<LocationNumberAttributeFunction>();
		allFunctionList.addAll(setMethodFunctionMap.values());
		allFunctionList.addAll(setMethodFunctionWithMultipleValuesMap.values());
		for(LocationNumberAttributeFunction[] functionArray : setMethodFunctionArrayMap.values())
		{
			allFunctionList.addAll(Arrays.asList(functionArray));
		}
		return allFunctionList;
	}

	private ArrayList<StandardComplexTypeFactory> getAllFactoryList()
	{
		// Collects all three factory maps, flattening arrays, for the period checks and the period
		// lookup.
		ArrayList<StandardComplexTypeFactory> allFactoryList = new ArrayList<StandardComplexTypeFactory>();
		allFactoryList.addAll(setMethodFactoryMap.values());
		allFactoryList.addAll(setMethodFactoryWithMultipleValuesMap.values());
		for(StandardComplexTypeFactory[] factoryArray : setMethodFactoryArrayMap.values())
		{
			allFactoryList.addAll(Arrays.asList(factoryArray));
		}
		return allFactoryList;
	}
}
