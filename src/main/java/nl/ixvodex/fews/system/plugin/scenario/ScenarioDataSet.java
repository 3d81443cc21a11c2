/*
 * Holds the what-if scenarios as a map from scenario name to a list of
 * WhatIfScenarioTransformationDataSet, kept in configuration order. createFromCastor converts the
 * unmarshalled scenarios configuration. For each variable it builds a TimeSeriesSet, takes the
 * transformation type as an operator string and copies the default values into a double array. The
 * constructor rejects a null or empty map and records the scenario names in key order, so
 * getScenarioName(i) and getScenario(name) address the same entries.
 */
package nl.ixvodex.fews.system.plugin.scenario;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.ScenarioComplexType;
import nl.ixvodex.fews.castor.ScenarioVariableComplexType;
import nl.ixvodex.fews.castor.ScenariosComplexType;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioTransformationDataSet;

import org.exolab.castor.xml.ValidationException;

public class ScenarioDataSet
{
    private LinkedHashMap scenarios;
    private ArrayList scenariosNames;
    private String description;

    public static ScenarioDataSet createFromCastor(
        ScenariosComplexType scenariosComplexType,
        RegionConfig regionConfig,
        TimeZone defaultTimeStepTimeZone
    ) throws ValidationException
    {
        // LinkedHashMap keeps the configuration order. A repeated scenario name replaces the
        // earlier list but keeps the position where that name was first inserted.
        LinkedHashMap map = new LinkedHashMap();
        String description = scenariosComplexType.getDescription();
        Enumeration enScenario = scenariosComplexType.enumerateScenario();

        while (enScenario.hasMoreElements())
        {
            ScenarioComplexType scenarioComplexType = (ScenarioComplexType) enScenario.nextElement();
            String name = scenarioComplexType.getName();
            ArrayList transformationSetList = new ArrayList();
            Enumeration enScenariovariable = scenarioComplexType.enumerateScenarioVariable();
            while (enScenariovariable.hasMoreElements())
            {
                ScenarioVariableComplexType scenarioVariableComplexType = (ScenarioVariableComplexType)enScenariovariable.nextElement();
                // A single variable without a time series set aborts the whole conversion with a
                // ValidationException.
                if (scenarioVariableComplexType.getVariable().getTimeSeriesSet() == null)
                {
                    throw new ValidationException("input data at present should only be as given Time Series Set ");
                }
                String variable =  scenarioVariableComplexType.getVariable().getVariableId();
                TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(scenarioVariableComplexType.getVariable().getTimeSeriesSet(), regionConfig,
                    defaultTimeStepTimeZone);
                String operator = scenarioVariableComplexType.getTransformationType().toString();
                // The array has one slot per default value and may be empty, which leaves the
                // transformation without a start value.
                double[] value = new double [scenarioVariableComplexType.getDefaultValueCount()];
                for (int iValue = 0; iValue < value.length; iValue++)
                    value[iValue] = scenarioVariableComplexType.getDefaultValue()[iValue];
                WhatIfScenarioTransformationDataSet transformationDataSet  =
                    new WhatIfScenarioTransformationDataSet(variable, operator, value, timeSeriesSet, true);
                transformationSetList.add(transformationDataSet);
            }
            map.put(name, transformationSetList);
        }
        // A configuration with no scenarios makes the constructor throw an
        // IllegalArgumentException here, not a ValidationException.
        return new ScenarioDataSet(description, map);
    }


    public ScenarioDataSet(String description, LinkedHashMap scenarioVariables)
    {
        if ( (scenarioVariables==null) || (scenarioVariables.size()<=0) )
            throw new IllegalArgumentException("no scenarios defined");
        
        this.description = description;
        // The given map itself is stored, while the name list is built once below. Entries added
        // to the map afterwards change size() but not the name list.
        this.scenarios = scenarioVariables;

        this.scenariosNames = new ArrayList();
        Iterator iKeys = scenarioVariables.keySet().iterator();
        while (iKeys.hasNext()) {
            String ScenarioName = (String) iKeys.next();
            scenariosNames.add(ScenarioName);
        }
    }

    public int size()
    {
        return this.scenarios.size();
    }

    public String getDescription()
    {
        return this.description;
    }

    /**
     * Unknown names give null rather than an exception.
     */
    public ArrayList getScenario(String scenarioName)
    {
        if (this.scenarios.containsKey(scenarioName))
            return (ArrayList) this.scenarios.get(scenarioName);
        else
            return null;
    }

    public String getScenarioName(int idx){
        // Only the upper bound is checked, for example with 3 scenarios idx 3 returns null, while
        // idx 0 to 2 return names in insertion order.
        if (idx < this.scenarios.size())
            return (String) this.scenariosNames.get(idx);
        else
            return null;
    }
}
