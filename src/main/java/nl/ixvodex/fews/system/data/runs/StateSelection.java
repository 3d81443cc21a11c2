/*
 * Defines how a run selects its initial model state, with NONE as a shared instance for runs that
 * use no state. NONE answers only its type, transient-state search (true), expiry
 * (Long.MAX_VALUE), toString and isNone. Every other method on NONE throws
 * UnsupportedOperationException, so callers must check isNone or getType before asking for times,
 * periods or cold-state settings.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.util.NotNone;
import nl.ixvodex.util.RelativePeriod;

public interface StateSelection extends NotNone {
    /**
     * A single shared instance, so checking isNone is enough to tell it apart before calling
     * methods that throw.
     */
    StateSelection NONE = new StateSelection() {

        @Override
        public StateSelectionType getType() {
            return StateSelectionType.NONE;
        }

        @Override
        public RelativePeriod getWarmStateRelativeSearchPeriod() {
            throw new UnsupportedOperationException("this == NONE");
        }

        @Override
        public boolean isSearchForTransientStates() {
            return true;
        }

        @Override
        public long getTransientStateExpiryTimeMillis() {
            return Long.MAX_VALUE;
        }

        @Override
        public long getColdStateTime(long time0) {
            throw new UnsupportedOperationException("this == NONE");
        }

        @Override
        public long getEarliestStateTime(long time0) {
            throw new UnsupportedOperationException("this == NONE");
        }

        @Override
        public long getLatestStateTime(long time0) {
            throw new UnsupportedOperationException("this == NONE");
        }

        @Override
        public boolean isInsertColdState() {
            throw new UnsupportedOperationException("this == NONE");
        }

        @Override
        public String getColdStateGroupId() {
            throw new UnsupportedOperationException("this == NONE");
        }

        @Override
        public String toString() {
            return "none";
        }

        @Override
        public boolean isNone() {
            return true;
        }
    };

    StateSelectionType getType();

    RelativePeriod getWarmStateRelativeSearchPeriod();

    boolean isSearchForTransientStates();

    long getTransientStateExpiryTimeMillis();

    long getColdStateTime(long time0);

    long getEarliestStateTime(long time0);

    long getLatestStateTime(long time0);

    boolean isInsertColdState();

    @Nullable String getColdStateGroupId();
}
