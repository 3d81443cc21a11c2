/*
 * Immutable pair of display flags for a tab: whether original values are shown and whether
 * locations run as columns.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

@Immutable
final class TabConfig {
    private final boolean showOriginalValues;
    private final boolean locationsAreColumnOriented;

    TabConfig(boolean showOriginalValues, boolean locationsAreColumnOriented) {
        this.showOriginalValues = showOriginalValues;
        this.locationsAreColumnOriented = locationsAreColumnOriented;
    }

    public boolean isShowOriginalValues() {
        return showOriginalValues;
    }

    /**
     * Package-private, while isShowOriginalValues is public, so only this package can read the
     * orientation.
     */
    boolean isLocationsAreColumnOriented() {
        return locationsAreColumnOriented;
    }
}
