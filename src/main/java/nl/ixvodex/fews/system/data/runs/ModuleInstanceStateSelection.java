/*
 * Gives the settings for choosing a module instance state: a relative search period for warm
 * states, a cold state time and group id, an earliest and latest relative state time, and whether
 * a cold state is inserted. In the NONE constant every getter throws UnsupportedOperationException
 * and only toString works, giving "NONE", so callers must check for NONE before they read any
 * setting.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.RelativePeriod;

public interface ModuleInstanceStateSelection {
    ModuleInstanceStateSelection NONE = new ModuleInstanceStateSelection() {
        public RelativePeriod getWarmStateRelativeSearchPeriod() { throw new UnsupportedOperationException("this == NONE"); }
        public long getRelativeColdStateTime() { throw new UnsupportedOperationException("this == NONE"); }
        public long getEarliestRelativeStateTime() { throw new UnsupportedOperationException("this == NONE"); }
        public long getLatestRelativeStateTime() { throw new UnsupportedOperationException("this == NONE"); }
        public boolean isInsertColdState() { throw new UnsupportedOperationException("this == NONE"); }
        public String getColdStateGroupId() { throw new UnsupportedOperationException("this == NONE"); }
        public String toString() { return "NONE"; }
    };

    RelativePeriod getWarmStateRelativeSearchPeriod();

    long getRelativeColdStateTime();

    long getEarliestRelativeStateTime();

    long getLatestRelativeStateTime();

    boolean isInsertColdState();

    String getColdStateGroupId();
}
