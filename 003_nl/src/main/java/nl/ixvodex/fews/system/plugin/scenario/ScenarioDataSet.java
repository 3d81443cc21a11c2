/*
 * Holds what-if scenarios read from configuration as an insertion-ordered map from scenario name
 * to its list of transformation data sets, plus a description. createFromCastor walks the
 * configured scenarios in order, converts each variable's time series set and default values, and
 * hands the map to the constructor, which rejects an empty map and records the names in map order.
 * Callers then walk the scenarios by index with size and getScenarioName, and fetch each list by
 * name with getScenario.
 */
package nl.ixvodex.fews.system.plugin.scenario;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.ScenarioComplexType;
import nl.ixvodex.fews.castor.ScenarioVariableComplexType;
import nl.ixvodex.fews.castor.ScenariosComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioTransformationDataSet;

import org.exolab.castor.xml.ValidationException;

/**
 * Its one constructor guarantees that every instance holds at least one scenario.
 */
public class ScenarioDataSet {

    /**
     * Insertion-ordered, so iteration and the name list follow configuration order; the field
     * holds the map passed to the constructor, not a copy.
     */
    private LinkedHashMap<String, ArrayList<WhatIfScenarioTransformationDataSet>> scenarios;
    /**
     * Names in map order, captured once at construction, so index i maps to the i-th scenario.
     */
    private ArrayList<String> scenariosNames;
    private String description;

    /**
     * create data object from configuration
     *
     * @param scenariosComplexType the scenarios configuration
     * @param regionConfig the region configuration
     * @param timeZone the time zone for the time series sets
     * @return the scenario data set
     * @throws ValidationException when a scenario variable is not given as a time series set
     */
    public static ScenarioDataSet createFromCastor(final ScenariosComplexType scenariosComplexType, final RegionConfig regionConfig
            , TimeZone timeZone)
            throws Exception {


        // A repeated scenario name replaces the earlier list but keeps its first position, as
        // LinkedHashMap does on re-insertion.
        final LinkedHashMap<String, ArrayList<WhatIfScenarioTransformationDataSet>> scenars =
                new LinkedHashMap<String, ArrayList<WhatIfScenarioTransformationDataSet>>();
        final String description = scenariosComplexType.getDescription();

        Enumeration eScenariosComplexType = scenariosComplexType.enumerateScenario();
        while (eScenariosComplexType.hasMoreElements()) {

            ScenarioComplexType scenario = (ScenarioComplexType) eScenariosComplexType.nextElement();
            String name = scenario.getName();
            ArrayList scars = new ArrayList();
            Enumeration e = scenario.enumerateScenarioVariable();
            while (e.hasMoreElements()) {
                ScenarioVariableComplexType scenarioVariableComplexType = (ScenarioVariableComplexType) e.nextElement();
                // Each variable must be given as a time series set; the first one without it fails
                // the whole load with a ValidationException.
                if (scenarioVariableComplexType.getVariable().getTimeSeriesSet() == null) {

                    throw new ValidationException("input data at present should only be as given Time Series Set ");
                } else {

                    String id = scenarioVariableComplexType.getVariable().getVariableId();
                    TimeSeriesSet tsa = TimeSeriesSet.createFromCastor(scenarioVariableComplexType.getVariable().getTimeSeriesSet(),
                            regionConfig, timeZone, ConfigFile.NONE );
                    String type = scenarioVariableComplexType.getTransformationType().toString();
                    // Default values are converted from Float to double one by one; for example
                    // three configured values give a three-element array in the same order.
                    double[] value = new double[scenarioVariableComplexType.getDefaultValueCount()];
                    for (int v = 0; v < value.length; v++) {
                        final Float aFloat = scenarioVariableComplexType.getDefaultValue()[v];
                        value[v] = aFloat;
                    }
                    scars.add( new WhatIfScenarioTransformationDataSet(id, type, value, tsa,true));


                }
            }
            // A scenario with no variables is still stored, with an empty list.
            scenars.put(name,scars);
        }
        return new ScenarioDataSet(description,scenars);
    }

    public ScenarioDataSet(final String description,LinkedHashMap<String,
            ArrayList<WhatIfScenarioTransformationDataSet>> scenarios){

        // Null or empty maps are rejected with IllegalArgumentException, so size never returns
        // zero.
        if(scenarios==null || scenarios.size()<=0 )
            throw new IllegalArgumentException("no scenarios defined");
        this.description = description;
        this.scenarios= scenarios;
        this.scenariosNames = new ArrayList<String>();
        for(String scenName: scenarios.keySet()){
            this.scenariosNames.add(scenName);

        }

    }


    public int size(){
        return this.scenarios.size();
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns null for an unknown name; otherwise the stored list itself is returned, so changes
     * made through it affect this data set.
     */
    public ArrayList <WhatIfScenarioTransformationDataSet> getScenario(final String name){
        if(scenarios.containsKey(name))
            return this.scenarios.get(name);
        return null;
    }

    public String getScenarioName(final int index){
        // Only the upper bound is checked: an index at or above the count returns null, while a
        // negative index reaches ArrayList.get and throws IndexOutOfBoundsException.
        if(index<scenarios.size()){
            return this.scenariosNames.get(index);
        }
        return null;
    }

}
