/*
 * Enumerates the post-processing kinds for time series, each with a postfix text. Helper
 * predicates sort the kinds into vertical-profile, child-location-resolved and sigma-reference
 * groups.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.None;

public enum TimeSeriesPostProcessingType implements None {
    NONE,
    LONGITUDINAL_PROFILE,
    LONGITUDINAL_SIGMA_REFERENCE,
    LONGITUDINAL_2D_PROFILE,
    VERTICAL_PROFILE,

    AREA_MASS_BALANCE,

    GRID_CELLS_AVERAGE("mean"),
    GRID_CELLS_MIN("min"),
    GRID_CELLS_MAX("max"),
    GRID_CELLS_AREA_TIMES_AVERAGE,
    GRID_CELLS_SUMMATION,

    GRID_SIGMA_REFERENCE,
    GRID_SIGMA_POINT;

    private final String postFix;

    TimeSeriesPostProcessingType(String postFix) {
        this.postFix = postFix;
    }

    /**
     * Used by every constant without an argument, which leaves an empty postfix; only the mean,
     * min and max grid-cell kinds have a non-empty one.
     */
    TimeSeriesPostProcessingType() {
        this.postFix = "";
    }

    public String getPostFix() {
        return postFix;
    }

    public boolean isVerticalProfile() {
        return this == VERTICAL_PROFILE || this == GRID_SIGMA_POINT;
    }

    public boolean isResolvedByChildLocations() {
        // This adds LONGITUDINAL_2D_PROFILE to the two kinds that isVerticalProfile accepts.
        return this == VERTICAL_PROFILE || this == GRID_SIGMA_POINT || this == LONGITUDINAL_2D_PROFILE;
    }

    public boolean isSigmaReference() {
        return this == GRID_SIGMA_REFERENCE || this == LONGITUDINAL_SIGMA_REFERENCE;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
