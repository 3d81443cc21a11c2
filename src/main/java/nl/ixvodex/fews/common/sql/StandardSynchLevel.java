/*
 * Fixes each standard synchronisation level to a stored integer id and resolves ids back to
 * constants through a compact int map. The numbering has gaps, such as 10 and 12 to 15.
 */
package nl.ixvodex.fews.common.sql;

import javax.annotation.Nullable;

import nl.ixvodex.util.CompactIntMap;

public enum StandardSynchLevel {
    SIMULATED_SCALAR               (0),
    EXTERNAL_SCALAR                (1),
    SIMULATED_GRIDS                (2),
    LARGE_EXTERNAL_SCALARS         (3),
    ASTRONOMICAL_AND_CLIMATOLOGICAL(4),
    MANUAL                         (5),
    EXTERNAL_GRIDS                 (6),
    INVISIBLE_EXTERNAL_FORECAST_GRIDS(7),
    PERFORMANCE_INDICATOR          (8),
    TEMPORARY                      (9),
    DEFAULT_CONFIG                 (11),
    LARGE_EXTERNAL_FORECAST_GRIDS  (16),
    IFD_WARM_STATES                (20);

    private static final CompactIntMap<StandardSynchLevel> INT_MAP = new CompactIntMap<>(StandardSynchLevel.values(), StandardSynchLevel::toInt);

    private final int synchLevel;

    StandardSynchLevel(
            final int synchLevel) {
        this.synchLevel = synchLevel;
    }

    public int toInt() {
        return synchLevel;
    }

    @Override
    public String toString() {
        // For example, SIMULATED_SCALAR prints as "simulated scalar".
        return name().toLowerCase().replace('_', ' ');
    }

    @Nullable
    public static StandardSynchLevel getByIntId(final int id) {
        return INT_MAP.get(id);
    }
}
