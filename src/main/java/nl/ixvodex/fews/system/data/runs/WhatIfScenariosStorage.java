/*
 * Abstracts persistence of what-if scenario descriptors: continueScan supplies descriptors for
 * refresh to merge, addAll writes new ones and updateAll rewrites replaced ones.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.DataStoreException;

public interface WhatIfScenariosStorage {

    WhatIfScenarioDescriptor[] continueScan(SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException;

    String getXml(WhatIfScenarioDescriptor whatIfScenarioDescriptor) throws DataStoreException;

    void addAll(WhatIfScenarioDescriptor[] whatIfScenarioDescriptors) throws DataStoreException;

    void updateAll(WhatIfScenarioDescriptor[] whatIfScenarioDescriptors) throws DataStoreException;
}
