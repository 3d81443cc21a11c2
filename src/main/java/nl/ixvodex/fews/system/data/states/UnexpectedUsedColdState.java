/*
 * Immutable pair of a module instance id and a relative period for searching states; the
 * constructor stores both values and the getters return them unchanged.
 */
package nl.ixvodex.fews.system.data.states;

import nl.ixvodex.util.RelativePeriod;

public class UnexpectedUsedColdState {

    private final String moduleInstanceId;
    private final RelativePeriod stateSearchRelativePeriod;

    public UnexpectedUsedColdState(String moduleInstanceId, RelativePeriod stateSearchRelativePeriod) {
        this.moduleInstanceId = moduleInstanceId;
        this.stateSearchRelativePeriod = stateSearchRelativePeriod;
    }

    public String getModuleInstanceId() {
        return moduleInstanceId;
    }

    public RelativePeriod getStateSearchRelativePeriod() {
        return stateSearchRelativePeriod;
    }

}
