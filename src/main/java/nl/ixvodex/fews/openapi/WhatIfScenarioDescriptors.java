package nl.ixvodex.fews.openapi;

/**
 * What-if scenario descriptors looked up by id; add and update both take an id, name, scenario and
 * a forPdc flag, and can throw DataStoreException.
 */
public interface WhatIfScenarioDescriptors {

    WhatIfScenarioDescriptor get(String id);

    WhatIfScenarioDescriptor add(String id, String name, WhatIfScenario whatIfScenario, boolean forPdc) throws DataStoreException;

    WhatIfScenarioDescriptor update(String id, String name, WhatIfScenario whatIfScenario, boolean forPdc) throws DataStoreException;

}
