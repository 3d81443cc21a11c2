/*
 * Groups integer synchronisation-level constants, valued 0, 1 and 2, inside nested interfaces.
 */
package nl.ixvodex.fews.system.data.tabledefs;

public interface FewsTableConstants {
    @SuppressWarnings("PointlessArithmeticExpression")
	public interface SynchLevel {
        /**
         * Multiplying by one leaves each value unchanged.
         */
        int EVERYTHING = 1 * 0;
        int EXCLUDE_INUNDATION_MAPS = 1 * 1;
        int EXCLUDE_INUNDATION_MAPS_AND_RAW_DATA = 1 * 2;
    }
}
