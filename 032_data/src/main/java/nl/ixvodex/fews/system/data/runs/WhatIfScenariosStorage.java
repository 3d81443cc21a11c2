/*
 * Persistence contract that WhatIfScenarioDescriptors uses to scan, add, update, extend expiry and
 * mark pending deletion of descriptors. Every method may throw any Exception, which that class
 * converts into DataStoreException, and forEach returns the flag detectDeleted passes on.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.Reader;

import javax.annotation.Nullable;

import nl.ixvodex.util.function.Consumer;

public interface WhatIfScenariosStorage {
    WhatIfScenarioDescriptor[] continueScan(long since, boolean pending) throws Exception;
    @Nullable Reader getXml(WhatIfScenarioDescriptor whatIfScenarioDescriptor) throws Exception;
    long getRowId(WhatIfScenarioDescriptor whatIfScenarioDescriptor) throws Exception;
    boolean forEach(WhatIfScenarioDescriptors whatIfScenarioDescriptors, Consumer<WhatIfScenarioDescriptor, Exception> consumer, boolean allcids, boolean allpending) throws Exception;
    void addAll(WhatIfScenarioDescriptor[] whatIfScenarioDescriptors) throws Exception;
    void updateAll(WhatIfScenarioDescriptor[] whatIfScenarioDescriptors) throws Exception;
    void updateExpiryTime(WhatIfScenarioDescriptor[] whatIfScenarioDescriptors) throws Exception;
    void markPendingDeletion(WhatIfScenarioDescriptor[] whatIfScenarioDescriptor) throws Exception;
}
