/*
 * Immutable record of a module instance that received a cold state when a warm one was expected,
 * together with the relative period the warm search covered. A shared NONE instance stands for the
 * absent case.
 */
package nl.ixvodex.fews.system.data.states;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.RelativePeriod;

@Immutable
public final class UnexpectedColdState implements MemorySizeProvider, None {

    public static final Clasz<UnexpectedColdState> clasz = Clasz.get(UnexpectedColdState.class);

    /**
     * Sentinel with id "none" and an any-time period. isNone compares by identity, so only this
     * instance counts as none, even if another instance holds the same values.
     */
    public static final UnexpectedColdState NONE = new UnexpectedColdState();

    private final String moduleInstanceId;
    private final RelativePeriod stateSearchRelativePeriod;

    @NoneConstructor(ReferencesOtherNones.NO)
    private UnexpectedColdState() {
        this.moduleInstanceId = "none";
        this.stateSearchRelativePeriod = RelativePeriod.ANY_TIME;
    }

    public UnexpectedColdState(final String moduleInstanceId, final RelativePeriod stateSearchRelativePeriod) {
        this.moduleInstanceId = moduleInstanceId;
        this.stateSearchRelativePeriod = stateSearchRelativePeriod;
    }

    public String getModuleInstanceId() {
        return moduleInstanceId;
    }

    public RelativePeriod getStateSearchRelativePeriod() {
        return stateSearchRelativePeriod;
    }

    @Override
    public long getMemorySize() {
        // Returns 0 once this object has been counted, so shared references are not counted twice,
        // and otherwise sums the shallow sizes of this class and of Period.
        if (MemorySizeUtils.isAlreadyCounted(this)) {
            return 0;
        }
        return
            clasz.getShallowMemorySize() +
            Period.clasz.getShallowMemorySize();
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
